/*
 * Builds the client form of the DSyn dialog and turns its three-way answer into a VinCliente.
 */
package jalralio.secloud;

import java.awt.Frame;
import java.util.List;

import jalralio.secloud.util.VinCliente;
import jalralio.smodulos.jpa.Cliente;

/**
 * Asks what to do with a cloud client that resembles local ones (ClienteSync).
 */
public final class DClienteSyn extends DSyn<Cliente> {

    private DClienteSyn(Frame parent, boolean modal, jalralio.nube.ws.Cliente cliNub, List<Cliente> similares) {
        // The first table column binds the client's "clave" property under the header "Clave";
        // DSyn supplies the other columns.
        super(parent, modal, "Cliente", "clave", "Clave", cliNub, similares);
    }

    /**
     * Returns VinCliente(chosen, true) to link, VinCliente(null, false) to create a new client,
     * or null to decide later.
     */
    public static VinCliente abrir(Frame parent, boolean modal, jalralio.nube.ws.Cliente cliNub, List<Cliente> similares) {
        DClienteSyn d = new DClienteSyn(parent, modal, cliNub, similares);
        // mostrar gives null when the dialog was closed or postponed, true once a row was picked
        // and linked, and false for a new record.
        Boolean v = d.mostrar();
        // getElegido is read only on true, because cerrar sets elegido only for a link; on false
        // the entry is passed as null.
        return v == null ? null : new VinCliente(v ? d.getElegido() : null, v);
    }
}
