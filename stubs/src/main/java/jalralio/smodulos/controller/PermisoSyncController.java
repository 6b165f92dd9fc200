// Stands in for the host application's controller of sync permissions.
package jalralio.smodulos.controller;

import jalralio.smodulos.jpa.PermisoSync;

public class PermisoSyncController extends Controlador<PermisoSync> {

    public PermisoSyncController() {
        super(PermisoSync.class);
    }

    /** The permission of a sync class ("Unidad", "Articulo"...), or null. */
    public PermisoSync buscarPermiso(String clase) {
        return buscar("e.clase = :c", "c", clase);
    }
}
