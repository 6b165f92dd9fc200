/*
 * Mutable holder pairing a Proveedor with a vincular flag; the constructor sets both, and each
 * accessor reads or replaces one field independently of the other.
 */
package jalralio.secloud.util;

import jalralio.smodulos.jpa.Proveedor;

public class VinProveedor {
    private Proveedor proveedor;
    private boolean vincular;

    /**
     * Neither argument is checked, so a null proveedor is stored as given.
     */
    public VinProveedor(Proveedor proveedor, boolean vincular) {
        this.proveedor = proveedor;
        this.vincular = vincular;
    }
    
    public boolean isVincular() {
        return vincular;
    }

    public void setVincular(boolean vincular) {
        this.vincular = vincular;
    }

    public Proveedor getProveedor() {
        return proveedor;
    }

    public void setProveedor(Proveedor proveedor) {
        this.proveedor = proveedor;
    }
    
    
}
