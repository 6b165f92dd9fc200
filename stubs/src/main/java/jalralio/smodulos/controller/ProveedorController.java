// Stands in for the host application's controller of suppliers.
package jalralio.smodulos.controller;

import java.util.List;

import jalralio.smodulos.jpa.Proveedor;

public class ProveedorController extends Controlador<Proveedor> {

    public ProveedorController() {
        super(Proveedor.class);
    }

    public List<Proveedor> buscarPorRelevancia(String rfc, String nombre, String representante, int max) {
        return relevantes(rfc, nombre, representante, max);
    }

    /** Nothing in the local database refers to a supplier. */
    public boolean puedeRemoverse(Integer proId) {
        return true;
    }
}
