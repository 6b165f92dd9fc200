/*
 * Mutable holder pairing a Cliente with a vincular flag; the constructor sets both, and each
 * accessor reads or replaces one field independently.
 */
package jalralio.secloud.util;

import jalralio.smodulos.jpa.Cliente;

public class VinCliente {
    private Cliente cliente;
    private boolean vincular;

    /**
     * Neither argument is checked, so a null cliente is stored as given.
     */
    public VinCliente(Cliente cliente, boolean vincular) {
        this.cliente = cliente;
        this.vincular = vincular;
    }
    
    public boolean isVincular() {
        return vincular;
    }

    public void setVincular(boolean vincular) {
        this.vincular = vincular;
    }

    public Cliente getCliente() {
        return cliente;
    }

    public void setCliente(Cliente cliente) {
        this.cliente = cliente;
    }
    
    
}
