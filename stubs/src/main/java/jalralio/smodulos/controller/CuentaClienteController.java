// Stands in for the host application's controller of client bank accounts.
package jalralio.smodulos.controller;

import java.util.ArrayList;
import java.util.List;

import jalralio.smodulos.jpa.CuentaCliente;

public class CuentaClienteController extends Controlador<CuentaCliente> {

    public CuentaClienteController() {
        super(CuentaCliente.class);
    }

    /** The client's accounts, in a list the caller may change. */
    public List<CuentaCliente> obtenerCuentas(Integer cliId) {
        return new ArrayList<>(leer(em -> consulta(em, "SELECT e FROM CuentaCliente e WHERE e.cliente.cliId = :id",
                CuentaCliente.class, "id", cliId).getResultList()));
    }
}
