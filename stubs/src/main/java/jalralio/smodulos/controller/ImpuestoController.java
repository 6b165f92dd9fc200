// Stands in for the host application's controller of taxes.
package jalralio.smodulos.controller;

import java.util.List;

import jalralio.smodulos.jpa.Impuesto;

public class ImpuestoController extends Controlador<Impuesto> {

    public ImpuestoController() {
        super(Impuesto.class);
    }

    public List<Impuesto> buscarImpuestos(List<Integer> impIds) {
        return leer(em -> consulta(em, "SELECT e FROM Impuesto e WHERE e.impId IN :ids", Impuesto.class, "ids", impIds).getResultList());
    }

    /** True when no article carries the tax. */
    public boolean puedeRemoverse(Integer impId) {
        return contar("SELECT COUNT(a) FROM Articulo a JOIN a.impuestoList i WHERE i.impId = :id", "id", impId) == 0;
    }
}
