// Stands in for the host application's controller of the company data.
package jalralio.smodulos.controller;

import jalralio.smodulos.jpa.Empresa;

public class EmpresaController extends Controlador<Empresa> {

    public EmpresaController() {
        super(Empresa.class);
    }
}
