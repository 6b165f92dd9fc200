/*
 * Synchronizes client records in both directions between the local JPA database and the remote
 * service reached through JalralioEA.jalralioEA. sincronizar reads configuration row 1 and the
 * "Cliente" permission. It then uploads local edits, downloads remote edits, downloads new remote
 * clients, and uploads new local clients only if every remote one got linked. A downloaded client
 * is matched to a local one by fingerprint sample, then by a relevance search the user confirms in
 * a dialog, or it is created; each link is recorded remotely and as a local NubeId. The convertir
 * overloads map between the two models, and the loops share the avance flag and nubeCfg.
 */
package jalralio.ea.ws;

import com.digitalpersona.onetouch.DPFPGlobal;
import com.digitalpersona.onetouch.DPFPSample;

import java.awt.Frame;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.RollbackException;

import org.apache.axis.AxisFault;
import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.jasypt.util.text.BasicTextEncryptor;

import jalralio.nube.ws.Cliente;
import jalralio.nube.ws.ClienteCC;
import jalralio.nube.ws.CrearEditarClave;
import jalralio.nube.ws.CuentaCliente;
import jalralio.nube.ws.CuentaClienteAuxiliar;
import jalralio.nube.ws.NubeJalralioException;
import jalralio.secloud.DClienteSyn;
import jalralio.secloud.util.VinCliente;
import jalralio.smodulos.NubeEntidad;
import jalralio.smodulos.NubeHistorial;
import jalralio.smodulos.NubeHistorialEditar;
import jalralio.smodulos.controller.ClienteController;
import jalralio.smodulos.controller.CuentaClienteController;
import jalralio.smodulos.controller.NubeCfgController;
import jalralio.smodulos.controller.NubeController;
import jalralio.smodulos.controller.PermisoSyncController;
import jalralio.smodulos.jpa.NubeAct;
import jalralio.smodulos.jpa.NubeCfg;
import jalralio.smodulos.jpa.NubeId;
import jalralio.smodulos.jpa.NubeIdPK;
import jalralio.smodulos.jpa.NubeInc;
import jalralio.smodulos.jpa.PermisoSync;

/**
 * avance and nubeCfg are instance state written while sincronizar runs, so concurrent calls on one
 * instance would share them.
 */
public class ClienteSync {

    /**
     * Supplied by the caller; its EntityManagerFactory is handed to the other four controllers.
     */
    private NubeController nubeController;
    private ClienteController clienteController = new ClienteController();
    private CuentaClienteController cuentaClienteController = new CuentaClienteController();
    private NubeCfgController nubeCfgController = new NubeCfgController();
    private PermisoSyncController permisoSyncController = new PermisoSyncController();

    /**
     * Loaded at the start of sincronizar and read later by bajarClientesPorEditar, so it is null
     * until sincronizar has run.
     */
    private NubeCfg nubeCfg;

    // Set when a pass of a sync loop settles a record; a pass that settles none ends the loop.
    private boolean avance;

    public ClienteSync(NubeController nubeController) {
        this.nubeController = nubeController;

        // All four controllers get the same EntityManagerFactory as nubeController, so every read
        // and write in this class hits one database; before this runs they have no factory.
        clienteController.setEntityManagerFactory(nubeController.getEntityManager().getEntityManagerFactory());
        cuentaClienteController.setEntityManagerFactory(nubeController.getEntityManager().getEntityManagerFactory());
        nubeCfgController.setEntityManagerFactory(nubeController.getEntityManager().getEntityManagerFactory());
        permisoSyncController.setEntityManagerFactory(nubeController.getEntityManager().getEntityManagerFactory());
    }

    /**
     * Returns true only when the permission exists, synCli is on, downloads are allowed and
     * bajarClientesNuevos left nothing pending. For example, with subir true and bajar false,
     * continuar keeps its initial false, subirClientesNuevos never runs and the result is false.
     * Edits go up before remote edits come down, and new remote clients are settled before new
     * local ones go up.
     */
    public boolean sincronizar(Frame frame) throws NubeJalralioException, AxisFault, RemoteException, JalralioEAException, DecoderException {

        boolean continuar = false;

        nubeCfg = nubeCfgController.find(1);

        // The permission is looked up by the entity name "Cliente"; with no row, nothing is
        // transferred and the result is false.
        PermisoSync ps = permisoSyncController.buscarPermiso("Cliente");
        if (ps != null) {
            // The configuration switch wins over the permission: when it is off, sync ends before
            // any transfer.
            if (!nubeCfg.getSynCli()) {
                return false;
            }

            if (ps.getSubir()) {
                System.out.println("SUBIR");
                subirClientesPorEditar();
            }

            if (ps.getBajar()) {
                System.out.println("BAJAR");
                bajarClientesPorEditar();
                // This is the only place continuar changes, so only a permitted download can
                // enable the new-client upload below.
                continuar = bajarClientesNuevos(frame);
            }
            if (ps.getSubir()) {
                System.out.println("SUBIR");
                if (continuar) {
                    subirClientesNuevos();
                }
            }
            return continuar;
        } else {
            return continuar;
        }

    }


    /**
     * Builds the remote model from a local client, using nubId as its id (callers pass null for a
     * client with no remote link yet). The fingerprint goes to the constructor as null and is set
     * afterwards, decrypted, because the local copy is stored encrypted.
     */
    private Cliente convertir(jalralio.smodulos.jpa.Cliente cliLoc, Integer nubId) {
        Cliente c = new Cliente(nubId, cliLoc.getClave(), cliLoc.getNombre(), cliLoc.getRepresentante(),
                cliLoc.getDomicilio(), cliLoc.getNoExt(), cliLoc.getNoInt(), cliLoc.getLocalidad(),
                cliLoc.getCiudad(), cliLoc.getEstado(), cliLoc.getPais(), cliLoc.getCodigoPostal(),
                cliLoc.getColonia(), cliLoc.getRfc(), cliLoc.getCurp(), cliLoc.getTelefono(),
                cliLoc.getCelular(), cliLoc.getMail(), cliLoc.getComentario(), cliLoc.getStatus(),
                cliLoc.getLimite(), cliLoc.getPrecio(), cliLoc.getDiasCredito(), cliLoc.getRetener(),
                cliLoc.getDesglosarIEPS(), cliLoc.getFoto(), null, cliLoc.getMuestra());

        if (cliLoc.getHuella() != null) {
            BasicTextEncryptor bte = new BasicTextEncryptor();
            // The password is the decimal text of the local id, e.g. "42" for cliId 42; it must
            // equal the one used when the fingerprint was encrypted elsewhere in this class, or
            // decryption fails.
            bte.setPassword(cliLoc.getCliId() + "");
            String dec = bte.decrypt(new String(cliLoc.getHuella()));

            // The bytes come from the decrypted text in the platform default charset, the same
            // default used by new String when encrypting, so the round trip depends on both sides
            // sharing it.
            c.setHuella(dec.getBytes());
        }

        return c;
    }

    /**
     * Builds a local entity from a remote client. huella is first copied raw and is encrypted only
     * when locId is known, because the local id is the password. For a new client (locId null),
     * bajarClienteNuevo encrypts after creation assigns the id.
     */
    private jalralio.smodulos.jpa.Cliente convertir(Cliente cliNub, Integer locId) {
        jalralio.smodulos.jpa.Cliente c = new jalralio.smodulos.jpa.Cliente(locId, cliNub.getNombre(), cliNub.getRepresentante(),
                cliNub.getDomicilio(), cliNub.getNoExt(), cliNub.getNoInt(), cliNub.getLocalidad(),
                cliNub.getCiudad(), cliNub.getEstado(), cliNub.getPais(), cliNub.getCodigoPostal(),
                cliNub.getColonia(), cliNub.getRfc(), cliNub.getCurp(), cliNub.getTelefono(),
                cliNub.getCelular(), cliNub.getMail(), cliNub.getComentario(), cliNub.getStatus(),
                cliNub.getLimite(), cliNub.getPrecio(), cliNub.getDiasCredito(), cliNub.isRetener(),
                cliNub.isDesglosarIEPS());
        c.setClave(cliNub.getClave());
        c.setHuella(cliNub.getHuella());
        c.setFoto(cliNub.getFoto());
        c.setMuestra(cliNub.getMuestra());

        if (locId != null) {
            if (cliNub.getHuella() != null) {
                BasicTextEncryptor bte = new BasicTextEncryptor();
                bte.setPassword(c.getCliId() + "");
                String h = bte.encrypt(new String(c.getHuella()));
                c.setHuella(h.getBytes());
            }
        }

        return c;
    }

    /**
     * Only bank name and last four digits are sent; the id and owner slots are null. A null list
     * yields an empty array, never null.
     */
    private CuentaCliente[] convertir(List<jalralio.smodulos.jpa.CuentaCliente> lcc) {
        List<CuentaCliente> lccn = new ArrayList<>();
        if (lcc != null) {
            for (jalralio.smodulos.jpa.CuentaCliente cc : lcc) {
                lccn.add(new CuentaCliente(null, cc.getNombreBanco(), cc.getUltimosCuatro(), null));
            }
        }
        return lccn.toArray(new CuentaCliente[lccn.size()]);
    }

    /**
     * Returns an empty list for null or empty input. The new entities have no owning client yet,
     * so callers set cliente before persisting them.
     */
    private List<jalralio.smodulos.jpa.CuentaCliente> convertir(CuentaClienteAuxiliar[] lccn) {
        List<jalralio.smodulos.jpa.CuentaCliente> lcc = new ArrayList<>();
        if (lccn != null && lccn.length > 0) {
            for (CuentaClienteAuxiliar cc : lccn) {
                lcc.add(new jalralio.smodulos.jpa.CuentaCliente(null, cc.getNombreBanco(), cc.getUltimosCuatro()));
            }
        } else {
            return lcc;
        }
        return lcc;
    }

    /**
     * For each pending inconsistency, a client that cannot be removed is set back to status 1
     * locally, and the remote copy is then overwritten to match, attributed to "adminNube". Every
     * entry is then marked reviewed, whether or not the client was changed.
     */
    public void revisarInconsistencias() throws NubeJalralioException, RemoteException, AxisFault, JalralioEAException {
        //revisamos inconsistencias

        List<NubeInc> lInc = nubeController.listaInconsistencias(jalralio.smodulos.jpa.Cliente.class);
        if (!lInc.isEmpty()) {
            System.out.println("Revisando Inconsistencias");
            for (NubeInc ni : lInc) {
                System.out.println("Revisando Clientes");
                Integer id = (int) ni.getId();

                if (!clienteController.puedeRemoverse(id)) {
                    System.out.println("Modificar status");
                    NubeEntidad<jalralio.smodulos.jpa.Cliente> ne = nubeController.findNubeEntidad(jalralio.smodulos.jpa.Cliente.class, id);
                    jalralio.smodulos.jpa.Cliente cliLoc = ne.getEntidad();
                    cliLoc.setStatus(1);

                    // The local edit comes before the remote call. If editarCliente throws, the
                    // inconsistency stays unreviewed, and the next review repeats the same steps.
                    nubeController.editar(cliLoc);
                    Cliente cliNub = convertir(cliLoc, (int) ne.getNubeId().getNubId());
                    JalralioEA.jalralioEA.editarCliente(cliNub, convertir(cliLoc.getCuentaClienteList()),
                            "adminNube");
                }

                // Reached for removable clients too, so they leave the queue without any change to
                // the client.
                nubeController.marcarInconsistenciaRevisada(ni);
            }

        } else {
            System.out.println("Lista de Inconsistencias Vacía");
        }
    }

    /**
     * Uploads pending new local clients in batches of 10, re-reading the pending count after each
     * batch. Unlike the other loops it does not check avance, so it ends only when
     * registrosPorSubir reports zero.
     */
    private void subirClientesNuevos() throws NubeJalralioException, RemoteException, AxisFault, JalralioEAException {

        long r = nubeController.registrosPorSubir(jalralio.smodulos.jpa.Cliente.class, 1L);
        int i = 1;
        if (r > 0) {
            do {
                System.out.println("Subiendo clientes proceso " + (i++));
                List<NubeHistorial<jalralio.smodulos.jpa.Cliente>> lCli = nubeController.listaRegistrosPorSubir(
                        jalralio.smodulos.jpa.Cliente.class, 1L, 10);

                for (NubeHistorial<jalralio.smodulos.jpa.Cliente> nh : lCli) {
                    jalralio.smodulos.jpa.Cliente c = nh.getEntidad();
                    System.out.println("Subiendo cliente: " + c.getNombre());
                    Cliente cliNub = convertir(c, null);
                    // The uploading user comes from the record's history; a client without history
                    // is attributed to "admin".
                    String usuSic = nh.getHistorial() == null ? "admin" : nh.getHistorial().getUsuario().getUsuario();

                    // The remote model is built with a null id because the client has no remote
                    // link yet; the local id goes along as a long.
                    CrearEditarClave cec = JalralioEA.jalralioEA.crearCliente(cliNub,
                            convertir(c.getCuentaClienteList()), c.getCliId().longValue(), usuSic);

                    Integer nubId = cec.getId();

                    // When isEditar is set, the local clave is replaced with cec.getClave(), so
                    // both sides use the same clave.
                    if (cec.isEditar()) {
                        clienteController.cambiarClave(c.getCliId(), cec.getClave());
                    }

                    System.out.println("Vinculando local");
                    // The link key is the simple class name plus the local id, mapped to the
                    // remote id just returned.
                    nubeController.crearNubeId(new NubeId(new NubeIdPK(jalralio.smodulos.jpa.Cliente.class.getSimpleName(), c.getCliId()), nubId));
                }

                r = nubeController.registrosPorSubir(jalralio.smodulos.jpa.Cliente.class, 1L);
            } while (r > 0);
        }
    }

    /**
     * For each remote client waiting to come down, tries a fingerprint match, then a relevance
     * search confirmed by the user, and otherwise creates it locally. Closing the dialog without a
     * choice ends the whole download at once.
     */
    private boolean bajarClientesNuevos(Frame frame) throws AxisFault, RemoteException, JalralioEAException, DecoderException {

        long r = JalralioEA.jalralioEA.cliPorBajar();
        int i = 1;
        if (r > 0) {
            // A pass that links no client ends the loop; the ones still pending wait for the next sync.
            do {
                avance = false;
                System.out.println("Bajando clientes proceso " + (i++));
                ClienteCC[] lCliCC = JalralioEA.jalralioEA.listaCliPorBajar();

                for (ClienteCC cliCC : lCliCC) {
                    Cliente cliNub = cliCC.getCliente();

                    // A fingerprint match needs both fields; muestra holds the sample as hex text.
                    if (cliNub.getHuella() != null && cliNub.getMuestra() != null) {

                        // Hex.decodeHex throws DecoderException on an odd length or a non-hex
                        // character; nothing here catches it, so sincronizar ends with that
                        // exception.
                        DPFPSample sample = DPFPGlobal.getSampleFactory().createSample(Hex.decodeHex(new String(cliNub.getMuestra()).toCharArray()));

                        jalralio.smodulos.jpa.Cliente cli = clienteController.buscarCliente(sample, 0);

                        if (cli != null) {
                            System.out.println("Cliente encontrado: " + cli);
                            NubeEntidad<jalralio.smodulos.jpa.Cliente> nc = nubeController.findNubeEntidad(jalralio.smodulos.jpa.Cliente.class, cli.getCliId());
                            // A matching local client that already has a remote link is not linked
                            // again; the remote client falls through to the relevance search
                            // below. continue skips that search after a successful fingerprint
                            // link.
                            if (nc == null) {
                                System.out.println("Vincular Cliente por Huella");
                                bajarClienteNuevoVinculandolo(cliCC, cli);
                                continue;
                            }
                        }
                    }

                    System.out.println("Buscando clientes similares: " + cliNub.getNombre());
                    // Candidates are ranked by rfc, name and representative, at most 10 of them.
                    List<jalralio.smodulos.jpa.Cliente> lBusCli = clienteController.buscarPorRelevancia(cliNub.getRfc(), cliNub.getNombre(), cliNub.getRepresentante(), 10);

                    if (lBusCli != null && lBusCli.size() > 0) {

                        // Three outcomes: link to the chosen local client, create a new one, or
                        // null when the user defers.
                        VinCliente vinCli = DClienteSyn.abrir(frame, true, cliNub, lBusCli);
                        if (vinCli != null) {
                            if (vinCli.isVincular()) {
                                System.out.println("VINCULAR CLIENTE: " + vinCli.getCliente().getNombre());
                                //vincular cliente
                                bajarClienteNuevoVinculandolo(cliCC, vinCli.getCliente());
                            } else {
                                System.out.println("NUEVO REGISTRO");
                                //crear cliente
                                bajarClienteNuevo(cliCC);
                            }
                        } else {
                            System.out.println("OTRO MOMENTO");
                            // Clients linked earlier in this pass stay linked; the rest of the
                            // batch stays pending remotely.
                            return false;
                        }
                    } else {
                        System.out.println("NO EXISTE SIMILAR");
                        // With no candidates the user is not asked and the client is created
                        // directly.
                        bajarClienteNuevo(cliCC);
                    }
                }

                r = JalralioEA.jalralioEA.cliPorBajar();
            } while (r > 0 && avance);

        }

        // False while clients stay pending, as for "Otro momento": new local ones wait to go up.
        return r == 0;
    }

    private void bajarClienteNuevo(ClienteCC cliCC) throws JalralioEAException, AxisFault, RemoteException {

        Cliente cliNub = cliCC.getCliente();

        jalralio.smodulos.jpa.Cliente cliLoc = nubeController.getEntidadLocal(
                jalralio.smodulos.jpa.Cliente.class, "clave", cliNub.getClave());

        boolean editarNube = false;

        if (cliLoc != null) {
            System.out.println("Cliente: " + cliLoc.getNombre());
            // The found client only signals the collision; clearing it makes the creation block
            // below always run.
            cliLoc = null;
            System.out.println("Clave: " + cliNub.getClave());
            cliNub.setClave(generarClaveDeCliente(cliNub.getClave(), 0));
            System.out.println("Clave Nueva: " + cliNub.getClave());
            editarNube = true;
        }
        if (cliLoc == null) {
            cliLoc = convertir(cliNub, null);

            System.out.println("Creando cliente en base local: " + cliLoc.getNombre());
            // If creation fails, the error is logged and the method returns before linking, so the
            // client stays pending remotely and avance is not set by it.
            try {
                clienteController.crearConHis(cliLoc);
            } catch (Exception ex) {
                Logger.getLogger(ClienteSync.class.getName()).log(Level.SEVERE, null, ex);
                return;
            }

            // convertir left the fingerprint unencrypted because the id was unknown; it is
            // encrypted now with the assigned cliId and saved a second time.
            if (cliLoc.getHuella() != null) {
                BasicTextEncryptor bte = new BasicTextEncryptor();
                bte.setPassword(cliLoc.getCliId() + "");
                String h = bte.encrypt(new String(cliLoc.getHuella()));
                cliLoc.setHuella(h.getBytes());
                nubeController.editar(cliLoc);
            }

            // Accounts are created after the client so each can reference its persisted owner.
            List<jalralio.smodulos.jpa.CuentaCliente> lcc = convertir(cliCC.getListaCuentaCliente());

            for (jalralio.smodulos.jpa.CuentaCliente cc : lcc) {
                cc.setCliente(cliLoc);
                cuentaClienteController.crear(cc);
            }
        }

        System.out.println("Vinculando remoto");
        // The remote link comes first; the local NubeId is written, and progress counted, only if
        // the remote side accepted it.
        boolean v = JalralioEA.jalralioEA.vincular(Cliente.class, cliNub.getCliId().longValue(), cliLoc.getCliId().longValue());

        if (v) {
            System.out.println("Vinculando local");
            nubeController.crearNubeId(new NubeId(new NubeIdPK(jalralio.smodulos.jpa.Cliente.class.getSimpleName(), cliLoc.getCliId()), cliNub.getCliId()));
            avance = true;
        }

        if (v && cliNub.getStatus() == -1
                && cliLoc.getStatus() != -1) {
            nubeController.crearInconsistencia(jalralio.smodulos.jpa.Cliente.class, cliLoc.getCliId());
        }

        // Pushes the regenerated clave, with the accounts read back from the database.
        if (editarNube) {
            JalralioEA.jalralioEA.editarCliente(cliNub, convertir(cuentaClienteController.obtenerCuentas(cliLoc.getCliId())), "adminNube");
        }
    }

    /**
     * Merges a remote client into an existing local one. Non-empty text fields overwrite, retener
     * can only be switched on, and precio, limite and diasCredito keep the larger value. For
     * example, local precio 2 with remote 3 becomes 3, while remote 1 leaves 2. The merged state
     * is then linked and pushed back, so both sides end up equal.
     */
    private void bajarClienteNuevoVinculandolo(ClienteCC cliCC, jalralio.smodulos.jpa.Cliente cliLoc) throws JalralioEAException, AxisFault, RemoteException {

        Cliente cliNub = cliCC.getCliente();

        // Empty strings never overwrite local data; of these text fields, only clave is also
        // checked for null.
        if (!cliNub.getRfc().equals("")) {
            cliLoc.setRfc(cliNub.getRfc());
        }
        if (cliNub.getClave() != null && !cliNub.getClave().equals("")) {
            cliLoc.setClave(cliNub.getClave());
        }
        if (!cliNub.getNombre().equals("")) {
            cliLoc.setNombre(cliNub.getNombre());
        }
        if (!cliNub.getRepresentante().equals("")) {
            cliLoc.setRepresentante(cliNub.getRepresentante());
        }
        if (!cliNub.getCurp().equals("")) {
            cliLoc.setCurp(cliNub.getCurp());
        }
        if (!cliNub.getDomicilio().equals("")) {
            cliLoc.setDomicilio(cliNub.getDomicilio());
        }
        if (!cliNub.getNoExt().equals("")) {
            cliLoc.setNoExt(cliNub.getNoExt());
        }
        if (!cliNub.getNoInt().equals("")) {
            cliLoc.setNoInt(cliNub.getNoInt());
        }
        if (!cliNub.getColonia().equals("")) {
            cliLoc.setColonia(cliNub.getColonia());
        }
        if (!cliNub.getCodigoPostal().equals("")) {
            cliLoc.setCodigoPostal(cliNub.getCodigoPostal());
        }
        if (!cliNub.getLocalidad().equals("")) {
            cliLoc.setLocalidad(cliNub.getLocalidad());
        }
        if (!cliNub.getCiudad().equals("")) {
            cliLoc.setCiudad(cliNub.getCiudad());
        }
        if (!cliNub.getEstado().equals("")) {
            cliLoc.setEstado(cliNub.getEstado());
        }
        if (!cliNub.getPais().equals("")) {
            cliLoc.setPais(cliNub.getPais());
        }
        if (!cliNub.getTelefono().equals("")) {
            cliLoc.setTelefono(cliNub.getTelefono());
        }
        if (!cliNub.getCelular().equals("")) {
            cliLoc.setCelular(cliNub.getCelular());
        }
        if (!cliNub.getMail().equals("")) {
            cliLoc.setMail(cliNub.getMail());
        }
        if (!cliNub.getComentario().equals("")) {
            cliLoc.setComentario(cliNub.getComentario());
        }
        if (cliNub.isRetener()) {
            cliLoc.setRetener(cliNub.isRetener());
        }
        if (cliNub.getPrecio() > cliLoc.getPrecio()) {
            cliLoc.setPrecio(cliNub.getPrecio());
        }
        if (cliNub.getLimite().compareTo(cliLoc.getLimite()) > 0) {
            cliLoc.setLimite(cliNub.getLimite());
        }
        if (cliNub.getDiasCredito() > cliLoc.getDiasCredito()) {
            cliLoc.setDiasCredito(cliNub.getDiasCredito());
        }

        // A local fingerprint is never replaced. When one is taken from the remote side it is
        // encrypted with the local id, and muestra is copied with it so the pair stays consistent.
        if (cliLoc.getHuella() == null
                && cliNub.getHuella() != null) {
            BasicTextEncryptor bte = new BasicTextEncryptor();
            bte.setPassword(cliLoc.getCliId() + "");
            String h = bte.encrypt(new String(cliNub.getHuella()));
            cliLoc.setHuella(h.getBytes());

            cliLoc.setMuestra(cliNub.getMuestra());
        }

        // Status always follows the remote value; a change to -1 is recorded as an inconsistency
        // for revisarInconsistencias.
        if (cliNub.getStatus() != cliLoc.getStatus()) {
            cliLoc.setStatus(cliNub.getStatus());
            if (cliNub.getStatus() == -1) {
                nubeController.crearInconsistencia(jalralio.smodulos.jpa.Cliente.class, cliLoc.getCliId());
            }
        }

        // A non-null result means the merged clave is already taken, and a free variant is
        // generated for this client.
        if (clienteController.buscarCliente(cliLoc.getClave(), cliLoc.getCliId()) != null) {
            cliLoc.setClave(generarClaveDeCliente(cliLoc.getClave(), cliLoc.getCliId()));
        }

        nubeController.editar(cliLoc);

        // A remote account is added only if no local account has the same bank and last four
        // digits. Added ones are appended to lccl, so a repeat within the remote list is skipped
        // too, and the list pushed below includes them.
        List<jalralio.smodulos.jpa.CuentaCliente> lccl = cuentaClienteController.obtenerCuentas(cliLoc.getCliId());
        List<jalralio.smodulos.jpa.CuentaCliente> lcc = convertir(cliCC.getListaCuentaCliente());

        for (jalralio.smodulos.jpa.CuentaCliente cc : lcc) {
            boolean existe = false;
            System.out.println("CC: " + cc.getNombreBanco() + " - " + cc.getUltimosCuatro());
            for (jalralio.smodulos.jpa.CuentaCliente ccl : lccl) {
                if (cc.getNombreBanco().equals(ccl.getNombreBanco())
                        && cc.getUltimosCuatro().equals(ccl.getUltimosCuatro())) {
                    existe = true;
                    break;
                }
            }
            if (!existe) {
                cc.setCliente(cliLoc);
                cuentaClienteController.crear(cc);
                lccl.add(cc);
            }
        }

        System.out.println("Vinculando remoto");
        boolean v = JalralioEA.jalralioEA.vincular(Cliente.class, cliNub.getCliId().longValue(), cliLoc.getCliId().longValue());

        if (v) {
            System.out.println("Vinculando local");
            nubeController.crearNubeId(new NubeId(new NubeIdPK(jalralio.smodulos.jpa.Cliente.class.getSimpleName(), cliLoc.getCliId()), cliNub.getCliId()));
            avance = true;
        }

        // The push happens even when vincular returned false; the remote record takes the merged
        // local state under its own id.
        cliNub = convertir(cliLoc, cliNub.getCliId());

        System.out.println("Editando cliente en la nube...");
        JalralioEA.jalralioEA.editarCliente(cliNub, convertir(lccl), "adminNube");
        System.out.println("Cliente en la nube editado");
    }

    /**
     * Uploads pending local edits in batches of 10. An edit counts as done only after the remote
     * side accepts it and its NubeAct is marked actualizado.
     */
    private void subirClientesPorEditar() throws NubeJalralioException, RemoteException, AxisFault, JalralioEAException {
        long r = nubeController.registrosPorEditar(jalralio.smodulos.jpa.Cliente.class, 1L);
        int i = 1;
        if (r > 0) {
            // A pass that marks no client updated ends the loop; the ones still pending wait for the next sync.
            do {
                avance = false;
                System.out.println("Subiendo clientes por editar proceso " + (i++));
                //seleccionamos los clientes que fueron editados
                List<NubeHistorialEditar<jalralio.smodulos.jpa.Cliente>> lCli
                        = nubeController.listaRegistrosPorEditar(jalralio.smodulos.jpa.Cliente.class, 10);

                for (NubeHistorialEditar<jalralio.smodulos.jpa.Cliente> nh : lCli) {
                    jalralio.smodulos.jpa.Cliente c = nh.getEntidad();
                    NubeAct na = nh.getNubeAct();

                    System.out.println("Editando cliente: " + c.getNombre());
                    // The remote id comes from the NubeId linked to this pending edit.
                    Cliente cliNub = convertir(c, (int) nh.getNubeAct().getNubeId().getNubId());
                    String usuSic = na.getHistorial() == null ? "admin" : na.getHistorial().getUsuario().getUsuario();

                    boolean ed = JalralioEA.jalralioEA.editarCliente(cliNub,
                            convertir(c.getCuentaClienteList()), usuSic);

                    // A rejected edit leaves its NubeAct pending, to be retried in a later pass or
                    // sync.
                    if (ed) {
                        System.out.println("Marcando cliente como editado");
                        na.setActualizado(true);

                        nubeController.editar(na);
                        avance = true;
                    }
                }

                r = nubeController.registrosPorEditar(jalralio.smodulos.jpa.Cliente.class, 1L);
            } while (r > 0 && avance);
        }
    }

    /**
     * Applies remote edits to linked local clients. A remote client with no local entity is
     * skipped and stays pending remotely.
     */
    private void bajarClientesPorEditar() throws JalralioEAException, AxisFault, RemoteException {
        long r = JalralioEA.jalralioEA.cliPorEditar();
        int i = 1;
        if (r > 0) {
            // A pass that marks no client edited ends the loop; the ones still pending wait for the next sync.
            do {
                avance = false;
                System.out.println("Bajando clientes a editar proceso " + (i++));
                ClienteCC[] lCliCC = JalralioEA.jalralioEA.listaCliPorEditar();

                for (ClienteCC cliCC : lCliCC) {
                    Cliente cliNub = cliCC.getCliente();

                    System.out.println("Buscando cliente: " + cliNub.getNombre());

                    jalralio.smodulos.jpa.Cliente cliLoc = nubeController.findEntidadLocal(jalralio.smodulos.jpa.Cliente.class, cliNub.getCliId());

                    if (cliLoc != null) {

                        // The local price level is captured before the entity is rebuilt from
                        // remote data, so it can be restored when restringirNumPreCliente is on.
                        int numPre = cliLoc.getPrecio();

                        if (cliNub.getStatus() == -1
                                && cliLoc.getStatus() != -1) {
                            nubeController.crearInconsistencia(jalralio.smodulos.jpa.Cliente.class, cliLoc.getCliId());
                        }

                        boolean editarNube = false;

                        // A clave used by another local client is replaced; the new one is pushed
                        // back to the remote record after the local save.
                        if (clienteController.buscarCliente(cliNub.getClave(), cliLoc.getCliId()) != null) {
                            cliNub.setClave(generarClaveDeCliente(cliNub.getClave(), cliLoc.getCliId()));
                            editarNube = true;
                        }

                        // The whole local entity is rebuilt from the remote data, keeping only the
                        // local id.
                        cliLoc = convertir(cliNub, cliLoc.getCliId()); // local

                        // Any failure from here on is logged and the client is not marked edited
                        // remotely, so it comes back in a later pass or sync.
                        try {
                            if (nubeCfg.getRestringirNumPreCliente()) {
                                cliLoc.setPrecio(numPre);
                            }

                            clienteController.editarConHis(cliLoc);

                            List<jalralio.smodulos.jpa.CuentaCliente> lccl = cuentaClienteController.obtenerCuentas(cliLoc.getCliId());
                            List<jalralio.smodulos.jpa.CuentaCliente> lcc = convertir(cliCC.getListaCuentaCliente());

                            // Local accounts found in the remote list are removed from lccl, so
                            // what remains afterwards is deleted below. For example, local
                            // {A-1111, B-2222} with remote {A-1111, C-3333} creates C-3333 and
                            // deletes B-2222.
                            for (jalralio.smodulos.jpa.CuentaCliente cc : lcc) {
                                boolean existe = false;
                                System.out.println("CC: " + cc.getNombreBanco() + " - " + cc.getUltimosCuatro());
                                for (jalralio.smodulos.jpa.CuentaCliente ccl : lccl) {
                                    if (cc.getNombreBanco().equals(ccl.getNombreBanco())
                                            && cc.getUltimosCuatro().equals(ccl.getUltimosCuatro())) {
                                        // The break right after remove keeps the loop from
                                        // advancing the list it has just changed.
                                        lccl.remove(ccl);
                                        existe = true;
                                        break;
                                    }
                                }

                                if (!existe) {
                                    cc.setCliente(cliLoc);
                                    cuentaClienteController.crear(cc);
                                }
                            }

                            // The leftover accounts were loaded by another EntityManager, so each
                            // is merged into this one before removal, all in one transaction.
                            EntityManager em = cuentaClienteController.getEntityManager();
                            try {
                                em.getTransaction().begin();
                                for (jalralio.smodulos.jpa.CuentaCliente ccl : lccl) {
                                    em.remove(em.merge(ccl));
                                }
                                em.getTransaction().commit();

                            } catch (Exception ex) {
                                // Only a RollbackException triggers an explicit rollback; the
                                // exception is rethrown to the outer catch, which logs it.
                                if (ex instanceof RollbackException) {
                                    em.getTransaction().rollback();
                                }
                                throw ex;
                            } finally {
                                if (em != null) {
                                    em.close();
                                }
                            }

                            System.out.println("Marcar como editado");
                            // Marked only after the local save and the account changes have
                            // committed, so an earlier failure leaves the remote edit pending.
                            JalralioEA.jalralioEA.marcarEditado(Cliente.class, cliNub.getCliId().longValue());
                            avance = true;

                            if (editarNube) {
                                JalralioEA.jalralioEA.editarCliente(cliNub, convertir(cuentaClienteController.obtenerCuentas(cliLoc.getCliId())), "adminNube");
                            }
                        } catch (Exception e) {
                            Logger.getLogger(ClienteSync.class.getName()).log(Level.SEVERE, null, e);
                        }
                    }
                }

                r = JalralioEA.jalralioEA.cliPorEditar();

            } while (r > 0 && avance);
        }

    }

    // Busca una clave libre reemplazando caracteres por '@' o '#', y si no la hay agrega '@' al final
    private String generarClaveDeCliente(String cla, Integer id) {
        // Replacements build on each other: each step keeps the characters already changed, with
        // '@' turned into '#' and anything else into '@'. For "AB", the code tries "@B", then
        // "@@", then "@@@", "@@@@" and so on. An empty clave skips straight to appending. The loop
        // ends only once buscarCliente finds no client with the candidate.
        StringBuilder claGen = new StringBuilder(cla);

        boolean enc = false;
        for (int i = 0; i < cla.length(); i++) {

            claGen.setCharAt(i, cla.charAt(i) == '@' ? '#' : '@');
            if (clienteController.buscarCliente(claGen.toString(), id) == null) {
                enc = true;
                break;
            }
        }
        if (!enc) {
            do {
                claGen.append("@");
                if (clienteController.buscarCliente(claGen.toString(), id) == null) {
                    enc = true;
                }
            } while (!enc);
        }

        return claGen.toString();
    }

}
