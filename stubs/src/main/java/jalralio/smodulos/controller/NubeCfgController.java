// Stands in for the host application's controller of the cloud settings.
package jalralio.smodulos.controller;

import jalralio.smodulos.jpa.NubeCfg;

public class NubeCfgController extends Controlador<NubeCfg> {

    public NubeCfgController() {
        super(NubeCfg.class);
    }
}
