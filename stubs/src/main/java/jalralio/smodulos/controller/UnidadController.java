// Stands in for the host application's controller of units.
package jalralio.smodulos.controller;

import jalralio.smodulos.jpa.Unidad;

public class UnidadController extends Controlador<Unidad> {

    public UnidadController() {
        super(Unidad.class);
    }

    /** Another unit with this name (id 0 excludes none), or null. */
    public Unidad buscarUnidad(String nombre, Integer uniIdExcluido) {
        return buscar("e.nombre = :n AND e.uniId <> :id", "n", nombre, "id", uniIdExcluido);
    }

    /** True when no article uses the unit. */
    public boolean puedeRemoverse(Integer uniId) {
        return contar("SELECT COUNT(a) FROM Articulo a, Unidad u WHERE u.uniId = :id AND (a.unidad = u OR a.unidad1 = u)", "id", uniId) == 0;
    }
}
