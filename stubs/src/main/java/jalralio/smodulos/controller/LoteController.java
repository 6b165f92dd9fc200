// Stands in for the host application's controller of lots.
package jalralio.smodulos.controller;

import java.math.BigDecimal;
import javax.persistence.EntityManager;

import jalralio.smodulos.jpa.Lote;

public class LoteController extends Controlador<Lote> {

    public LoteController() {
        super(Lote.class);
    }

    /** Adds delta to the lot's current stock, in the caller's transaction. */
    public void updateExistenciaActual(Lote lote, BigDecimal delta, EntityManager em) {
        Lote l = em.find(Lote.class, lote.getLotId());
        l.setExisActual(l.getExisActual().add(delta));
    }
}
