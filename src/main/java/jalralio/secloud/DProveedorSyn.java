/*
 * Builds the provider form of the DSyn dialog and turns its three-way answer into a VinProveedor.
 */
package jalralio.secloud;

import java.awt.Frame;
import java.util.List;

import jalralio.secloud.util.VinProveedor;
import jalralio.smodulos.jpa.Proveedor;

/**
 * Asks what to do with a cloud provider that resembles local ones (ProveedorSync).
 */
public final class DProveedorSyn extends DSyn<Proveedor> {

    private DProveedorSyn(Frame parent, boolean modal, jalralio.nube.ws.Proveedor proNub, List<Proveedor> similares) {
        // The first table column binds the provider's "alias" property under the header "Alias";
        // DSyn supplies the remaining columns.
        super(parent, modal, "Proveedor", "alias", "Alias", proNub, similares);
    }

    /**
     * Returns VinProveedor(chosen, true) to link, VinProveedor(null, false) to create a new
     * provider, or null to decide later.
     */
    public static VinProveedor abrir(Frame parent, boolean modal, jalralio.nube.ws.Proveedor proNub, List<Proveedor> similares) {
        DProveedorSyn d = new DProveedorSyn(parent, modal, proNub, similares);
        // mostrar gives null when the dialog was closed or postponed, true once a local row was
        // chosen to link, and false for a new record.
        Boolean v = d.mostrar();
        // The chosen provider is read only on true, since cerrar fills elegido for a link and
        // leaves it untouched otherwise.
        return v == null ? null : new VinProveedor(v ? d.getElegido() : null, v);
    }
}
