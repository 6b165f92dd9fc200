// Stands in for the host application's controller of transfers.
package jalralio.smodulos.controller;

import javax.persistence.EntityManager;

import jalralio.smodulos.HistorialAuxiliar;
import jalralio.smodulos.jpa.Historial;
import jalralio.smodulos.jpa.Traspaso;

public class TraspasoController extends Controlador<Traspaso> {

    public TraspasoController() {
        super(Traspaso.class);
    }

    public Traspaso buscarTraspaso(Integer folio, Integer sucOri, Integer sucDes) {
        return buscar("e.folio = :f AND e.sucOri = :o AND e.sucDes = :d", "f", folio, "o", sucOri, "d", sucDes);
    }

    /** Applies an edit that came from the cloud: audit row only, nothing is left to send back. */
    @Override
    public Historial editarConHis(Traspaso t, EntityManager em) {
        return historial(em, em.merge(t), HistorialAuxiliar.getUsuario());
    }

    /** A local edit that must reach the cloud: audit row and a pending NubeAct. */
    public void editarNubeConHis(Traspaso t, EntityManager em) {
        pendiente(em, "Traspaso", t.getTraId(), editarConHis(t, em));
    }
}
