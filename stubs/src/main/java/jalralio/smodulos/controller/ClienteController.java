// Stands in for the host application's controller of clients.
package jalralio.smodulos.controller;

import java.util.List;
import org.apache.commons.codec.binary.Hex;

import com.digitalpersona.onetouch.DPFPSample;
import jalralio.smodulos.jpa.Cliente;

public class ClienteController extends Controlador<Cliente> {

    public ClienteController() {
        super(Cliente.class);
    }

    /** Another client whose stored fingerprint sample (hex, as the cloud sends it) is this one, or null. */
    public Cliente buscarCliente(DPFPSample muestra, int cliIdExcluido) {
        String hex = Hex.encodeHexString(muestra.serializar());
        return leer(em -> consulta(em, "SELECT e FROM Cliente e WHERE e.muestra IS NOT NULL AND e.cliId <> :id", Cliente.class, "id", cliIdExcluido)
                .getResultList().stream().filter(c -> hex.equalsIgnoreCase(new String(c.getMuestra()))).findFirst().orElse(null));
    }

    /** Another client with this clave (id 0 excludes none), or null. */
    public Cliente buscarCliente(String clave, Integer cliIdExcluido) {
        return buscar("e.clave = :c AND e.cliId <> :id", "c", clave, "id", cliIdExcluido);
    }

    public List<Cliente> buscarPorRelevancia(String rfc, String nombre, String representante, int max) {
        return relevantes(rfc, nombre, representante, max);
    }

    /** Takes a clave the cloud assigned. */
    public void cambiarClave(Integer cliId, String clave) {
        tx(em -> {
            em.find(Cliente.class, cliId).setClave(clave);
            return null;
        });
    }

    /** True when the client has no wallet. */
    public boolean puedeRemoverse(Integer cliId) {
        return contar("SELECT COUNT(m) FROM Monedero m WHERE m.cliId = :id", "id", cliId) == 0;
    }
}
