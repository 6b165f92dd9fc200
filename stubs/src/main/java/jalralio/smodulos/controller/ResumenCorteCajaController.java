// Stands in for the host application's controller of cash cut summaries.
package jalralio.smodulos.controller;

import jalralio.smodulos.jpa.ResumenCorteCaja;

public class ResumenCorteCajaController extends Controlador<ResumenCorteCaja> {

    public ResumenCorteCajaController() {
        super(ResumenCorteCaja.class);
    }
}
