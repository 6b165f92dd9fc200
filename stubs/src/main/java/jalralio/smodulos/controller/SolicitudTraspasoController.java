// Stands in for the host application's controller of transfer requests.
package jalralio.smodulos.controller;

import jalralio.smodulos.jpa.SolicitudTraspaso;

public class SolicitudTraspasoController extends Controlador<SolicitudTraspaso> {

    public SolicitudTraspasoController() {
        super(SolicitudTraspaso.class);
    }

    public SolicitudTraspaso buscarSolicitudTraspaso(Integer folio, Integer sucOri, Integer sucDes) {
        return buscar("e.folio = :f AND e.sucOri = :o AND e.sucDes = :d", "f", folio, "o", sucOri, "d", sucDes);
    }
}
