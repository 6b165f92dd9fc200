// Stands in for the host application's controller of summaries.
package jalralio.smodulos.controller;

import java.util.Date;

import jalralio.smodulos.jpa.Resumen;

public class ResumenController extends Controlador<Resumen> {

    public ResumenController() {
        super(Resumen.class);
    }

    /**
     * Writes the summary of the period since the previous one; ResumenSync uploads it. The stand-in
     * keeps no sales, so its figures are empty.
     */
    public void crearResumenPeriodo() {
        tx(em -> {
            Date fin = new Date();
            Date ini = consulta(em, "SELECT MAX(e.fechaFin) FROM Resumen e", Date.class).getSingleResult();
            Resumen r = new Resumen(null, fin, ini == null ? fin : ini, fin, 1);
            em.persist(r);
            return r;
        });
    }
}
