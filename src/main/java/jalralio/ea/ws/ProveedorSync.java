/*
 * Synchronizes provider records between the local JPA database and the cloud web service reached
 * through JalralioEA.jalralioEA. sincronizar checks the "Proveedor" permission and the provider
 * sync flag. It then uploads local edits, downloads cloud edits and downloads new cloud providers,
 * asking the user through a dialog whether to link each one to a similar local provider. New local
 * providers are uploaded only after every pending cloud provider has been settled. Links between
 * local and cloud ids are stored locally as NubeId rows and remotely through vincular. The avance
 * field is shared by the loops so that a pass settling nothing stops them.
 */
package jalralio.ea.ws;

import java.awt.Frame;
import java.math.BigInteger;
import java.rmi.RemoteException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.axis.AxisFault;

import jalralio.nube.ws.NubeJalralioException;
import jalralio.nube.ws.Proveedor;
import jalralio.secloud.DProveedorSyn;
import jalralio.secloud.util.VinProveedor;
import jalralio.smodulos.NubeEntidad;
import jalralio.smodulos.NubeHistorial;
import jalralio.smodulos.NubeHistorialEditar;
import jalralio.smodulos.controller.NubeCfgController;
import jalralio.smodulos.controller.NubeController;
import jalralio.smodulos.controller.PermisoSyncController;
import jalralio.smodulos.controller.ProveedorController;
import jalralio.smodulos.jpa.NubeAct;
import jalralio.smodulos.jpa.NubeId;
import jalralio.smodulos.jpa.NubeIdPK;
import jalralio.smodulos.jpa.NubeInc;
import jalralio.smodulos.jpa.PermisoSync;

public class ProveedorSync {

    /**
     * Supplies the EntityManager whose factory the other controllers share, and does the NubeId,
     * history and inconsistency bookkeeping.
     */
    private NubeController nubeController;
    /**
     * Created without a factory; the constructor gives it the one from nubeController, so it
     * cannot be used before construction finishes.
     */
    private ProveedorController proveedorController = new ProveedorController();
    private NubeCfgController nubeCfgController = new NubeCfgController();
    private PermisoSyncController permisoSyncController = new PermisoSyncController();
    // Set when a pass of a sync loop settles a provider; a pass that settles none ends the loop.
    private boolean avance;

    /**
     * 
     * Constructor de la clase 
     * @param nubeController
     */
    public ProveedorSync(NubeController nubeController) {
        this.nubeController = nubeController;
        // All three controllers get the same EntityManagerFactory as nubeController, so they all
        // work on one persistence unit.
        this.proveedorController.setEntityManagerFactory(
            this.nubeController.getEntityManager().getEntityManagerFactory());
        this.nubeCfgController.setEntityManagerFactory(
            this.nubeController.getEntityManager().getEntityManagerFactory());
        this.permisoSyncController.setEntityManagerFactory(
                nubeController.getEntityManager().getEntityManagerFactory());
    }

    /**
     * Proceso principal de la 
     * sincronizacion de proveedores
     */

    public boolean sincronizar(java.awt.Frame frame)
            throws NubeJalralioException, AxisFault, RemoteException,
            JalralioEAException {
        boolean continuar = false;
        // Permission is looked up by entity name; with no row the method returns false without
        // contacting the cloud.
        PermisoSync ps = permisoSyncController.buscarPermiso("Proveedor");
        if (ps != null) {
            // Config row 1 holds the global provider sync switch; when it is off nothing runs and
            // the result is false.
            if (!nubeCfgController.find(1).getSynPro()) {
                return false;
            }
            // Local edits go up first, so they are sent before bajarProveedoresPorEditar replaces
            // local records with the cloud versions.
            if (ps.getSubir()) {
                System.out.println("SUBIR");
                subirProveedoresPorEditar();
            }
            if (ps.getBajar()) {
                System.out.println("BAJAR");
                bajarProveedoresPorEditar();
                // False when the user postponed a link in the dialog or cloud providers are still
                // pending.
                continuar = bajarProveedoresNuevos(frame);
            }
            if (ps.getSubir()) {
                System.out.println("SUBIR");
                // When bajar is not permitted, continuar stays false, so new local providers never
                // go up and the method returns false.
                if (continuar) {
                    subirProveedoresNuevos();
                }
            }
        }
        return continuar;
    }

    /**
     * Builds the web service provider from the local one, with arguments in the order the
     * Proveedor constructor takes them; nubId is the cloud id, null for a provider the cloud has
     * not created yet.
     */
    private Proveedor convertir(jalralio.smodulos.jpa.Proveedor proLoc,
            Integer nubId) {
        Proveedor resProNub = new Proveedor(nubId, proLoc.getNombre(), proLoc
                .getRepresentante(), proLoc.getAlias(), proLoc.getDomicilio(),
                proLoc.getNoExt(), proLoc.getNoInt(), proLoc.getLocalidad(),
                proLoc.getCiudad(), proLoc.getEstado(),
                proLoc.getPais(), proLoc.getCodigoPostal(),
                proLoc.getColonia(), proLoc.getRfc(), 
                proLoc.getCurp(), proLoc.getTelefono(),
                proLoc.getCelular(), proLoc.getMail(),
                proLoc.getComentario(), 
                proLoc.getStatus(), 
                proLoc.getLimite(),
                proLoc.getDiasCredito()
        );
        return resProNub;
    }

    /**
     * Reverse of the method above; locId is the local id to keep, or null for a record not yet
     * stored locally.
     */
    private jalralio.smodulos.jpa.Proveedor convertir(Proveedor proNub,
            Integer locId) {
        jalralio.smodulos.jpa.Proveedor proveedor
                = new jalralio.smodulos.jpa.Proveedor(
                locId, proNub.getNombre(), proNub.getRepresentante(), 
                proNub.getAlias(), proNub.getDomicilio(),
                proNub.getNoExt(), proNub.getNoInt(), proNub.getLocalidad(),
                proNub.getCiudad(), proNub.getEstado(),
                proNub.getPais(), proNub.getCodigoPostal(),
                proNub.getColonia(), proNub.getRfc(), 
                proNub.getCurp(), proNub.getTelefono(),
                proNub.getCelular(), proNub.getMail(), 
                proNub.getComentario(), proNub.getStatus(), 
                proNub.getLimite(),
                proNub.getDiasCredito());
        return proveedor;
    }

    /**
     * Proceso que revisa si existen proveedores que deban ser removidos de
     * forma local y esto no es posible,
     * Si hay este caso se conserva el registro local
     * cambiando su status y se edita en la nube
     * 
     * @throws NubeJalralioException
     * @throws AxisFault
     * @throws RemoteException 
     */
    public void revisarInconsistencias()
            throws NubeJalralioException, RemoteException,
            AxisFault, JalralioEAException {
        // Pending inconsistencies for providers, queued by crearInconsistencia when the cloud
        // marks a provider removed (status -1) and the local copy is not.
        List<NubeInc> lInc = nubeController.listaInconsistencias(
                jalralio.smodulos.jpa.Proveedor.class);
        if (!lInc.isEmpty()) {
            System.out.println("Revisando Inconsistencias");
            for (NubeInc ni : lInc) {
                System.out.println("Revisando Proveedores");
                Integer id = (int) ni.getId();
                // A provider that cannot be removed locally is kept with status 1 and saved, and
                // the cloud copy is edited to the same values under user "adminNube". A removable
                // one gets no change here.
                if (!proveedorController.puedeRemoverse(id)) {
                    System.out.println("Modificar status");
                    NubeEntidad<jalralio.smodulos.jpa.Proveedor> ne = nubeController
                            .findNubeEntidad(
                                    jalralio.smodulos.jpa.Proveedor.class, id.longValue());
                    jalralio.smodulos.jpa.Proveedor proLoc = ne.getEntidad();
                    proLoc.setStatus(1);
                    nubeController.editar(proLoc);
                    Proveedor proNub = convertir(proLoc, 
                            (int) ne.getNubeId().getNubId());
                    JalralioEA.jalralioEA.editarProveedor(proNub, "adminNube");
                }
                // Marked revised in both branches, so each inconsistency is handled once.
                nubeController.marcarInconsistenciaRevisada(ni);
            }
        } else {
            System.out.println("Lista de Inconsistencias Vacía");
        }
    }

    /**
     * Sube proveedores nuevos en bloques de 10
     * 
     * @throws NubeJalralioException
     * @throws RemoteException
     * @throws AxisFault 
     */
    private void subirProveedoresNuevos()
            throws NubeJalralioException,
            RemoteException, AxisFault, JalralioEAException {
        // Count of local providers not yet created in the cloud.
        long r = nubeController.registrosPorSubir(
                jalralio.smodulos.jpa.Proveedor.class);
        int i = 1;
        if (r > 0) {
            // Unlike the other loops this one has no avance check, so it repeats until
            // registrosPorSubir returns 0 or a call throws.
            do {
                System.out.println("Subiendo clientes proceso " + i++);
                List<NubeHistorial<jalralio.smodulos.jpa.Proveedor>>
                        lPro = 
                                nubeController.listaRegistrosPorSubir(
                        jalralio.smodulos.jpa.Proveedor.class, 10);
                for (NubeHistorial<jalralio.smodulos.jpa.Proveedor> nh : lPro) {
                    jalralio.smodulos.jpa.Proveedor
                            p = nh.getEntidad();
                    System.out.println("Subiendo proveedor: " + p.getNombre());
                    Proveedor proNub = convertir(p, null);
                    // The uploading user comes from the record's history, falling back to "admin"
                    // when there is none.
                    String usuSic = 
                            nh.getHistorial() == null 
                            ? "admin" : nh.getHistorial().getUsuario()
                            .getUsuario();
                    // The cloud receives the local id and returns the new cloud id, which the
                    // NubeId below maps from the key ("Proveedor", local id).
                    BigInteger nubId =
                            JalralioEA.jalralioEA.crearProveedor(proNub, 
                            p.getProId().longValue(), usuSic);
                    System.out.println("Vinculando local");
                    nubeController.crearNubeId(
                            new NubeId(
                            new NubeIdPK(
                            jalralio.smodulos.jpa.Proveedor.class.getSimpleName(),
                            p.getProId().intValue()),
                            nubId.longValue()));
                }
                r = nubeController
                        .registrosPorSubir(
                        jalralio.smodulos.jpa.Proveedor.class);
            } while (r > 0);
        }
    }

    /**
     * Baja proveedores nuevos, preguntando si se vinculan con uno local similar
     * @return false si el usuario pospone la vinculación
     * @throws AxisFault
     * @throws RemoteException
     */
    private boolean bajarProveedoresNuevos(java.awt.Frame frame)
            throws AxisFault, RemoteException,
            JalralioEAException {
        // Count of cloud providers waiting to be downloaded.
        long r = JalralioEA.jalralioEA.proPorBajar();
        int i = 1;
        if (r > 0) {
            // A pass that links no provider ends the loop; the ones still pending wait for the next
            // sync.
            do {
                avance = false;
                System.out.println("Bajando proveedores proceso " + i++);
                for (Proveedor proNub 
                        : JalralioEA.jalralioEA
                        .listaProPorBajar()) {
                    System.out.println("Buscando proveedores similares: " 
                            + proNub.getNombre());
                    // Up to 10 local providers resembling the cloud one by RFC, name and
                    // representative are offered as link candidates.
                    List<jalralio
                            .smodulos
                            .jpa
                            .Proveedor> lBusPro = 
                            proveedorController
                            .buscarPorRelevancia(proNub.getRfc(),
                            proNub.getNombre(), proNub.getRepresentante(), 10);
                    if (lBusPro != null && lBusPro.size() > 0) {
                        // A null answer means the user chose to postpone; the method returns false
                        // at once, leaving this and all later providers pending.
                        VinProveedor vinPro = 
                                DProveedorSyn.abrir(frame, true, proNub, lBusPro);
                        if (vinPro == null) {
                            System.out.println("OTRO MOMENTO");
                            return false;
                        }
                        // The user either picks a local provider to merge into or asks for a new
                        // local record.
                        if (vinPro.isVincular()) {
                            System.out.println("VINCULAR PROVEEDOR: "
                                    + vinPro.getProveedor().getNombre());
                            bajarProveedorNuevoVinculandolo(
                                    proNub, vinPro.getProveedor());
                        } else {
                            System.out.println("NUEVO REGISTRO");
                            bajarProveedorNuevo(proNub);
                        }
                    } else {
                        System.out.println("NO EXISTE SIMILAR");
                        // With no candidates the provider is created locally without asking.
                        bajarProveedorNuevo(proNub);
                    }
                }
                // Recounted after each pass; linked providers should no longer be pending.
                r = JalralioEA.jalralioEA.proPorBajar();
            } while (r > 0 && avance);
            // False while providers stay pending, as for "Otro momento": new local ones wait to go up.
            return r == 0;
        }
        return true;
    }

    /**
     * Creates the local copy of a cloud provider and links the two ids. If crearConHis throws, the
     * error is logged and the method returns without linking, so the provider stays pending and
     * avance is not set.
     */
    private void bajarProveedorNuevo(Proveedor proNub)
            throws JalralioEAException, AxisFault, RemoteException {
        jalralio.smodulos.jpa.Proveedor proLoc = null;
        if (proLoc == null) {
            proLoc = convertir(proNub, null);
            System.out.println("Creando proveedor en base local: "
                    + proLoc.getNombre());
            try {
                proveedorController.crearConHis(proLoc);
            } catch (Exception ex) {
                Logger.getLogger(ProveedorSync.class.getName()).
                        log(Level.SEVERE, null, ex);
                return;
            }
        }
        System.out.println("Vinculando remoto");
        // vincular takes the cloud id, then the local id; only when it returns true are the local
        // NubeId stored and avance set.
        boolean v = JalralioEA
                .jalralioEA.vincular(
                Proveedor.class, proNub.getProId().longValue(),
                proLoc.getProId().longValue());
        if (v) {
            System.out.println("Vinculando local");
            nubeController.crearNubeId(
                    new NubeId(
                    new NubeIdPK(
                    jalralio.smodulos.jpa.Proveedor.class.getSimpleName(),
                    proLoc.getProId().intValue()),
                    proNub.getProId().intValue()));
            avance = true;
        }
        // A provider removed in the cloud (status -1) but not locally is queued as an
        // inconsistency for revisarInconsistencias once it is linked.
        if (v && proNub.getStatus() == -1 && proLoc.getStatus() != -1) {
            nubeController.crearInconsistencia(
                    jalralio.smodulos.jpa
                    .Proveedor.class, proLoc.getProId().intValue());
        }
    }

    /**
     * Merges a cloud provider into the chosen local one, links them, then pushes the merged record
     * back to the cloud.
     */
    private void bajarProveedorNuevoVinculandolo(
            Proveedor proNub, jalralio.smodulos.jpa.Proveedor proLoc)
            throws JalralioEAException, AxisFault, RemoteException {
        // Each text field overwrites the local value only when the cloud value is non-empty, so
        // blank cloud fields keep local data: cloud telefono "" leaves a local "555" untouched. A
        // null cloud field throws NullPointerException here.
        if (!proNub.getRfc().equals("")) {
            proLoc.setRfc(proNub.getRfc());
        }
        if (!proNub.getNombre().equals("")) {
            proLoc.setNombre(proNub.getNombre());
        }
        if (!proNub.getRepresentante().equals("")) {
            proLoc.setRepresentante(proNub.getRepresentante());
        }
        if (!proNub.getCurp().equals("")) {
            proLoc.setCurp(proNub.getCurp());
        }
        if (!proNub.getDomicilio().equals("")) {
            proLoc.setDomicilio(proNub.getDomicilio());
        }
        if (!proNub.getNoExt().equals("")) {
            proLoc.setNoExt(proNub.getNoExt());
        }
        if (!proNub.getNoInt().equals("")) {
            proLoc.setNoInt(proNub.getNoInt());
        }
        if (!proNub.getColonia().equals("")) {
            proLoc.setColonia(proNub.getColonia());
        }
        if (!proNub.getCodigoPostal().equals("")) {
            proLoc.setCodigoPostal(proNub.getCodigoPostal());
        }
        if (!proNub.getLocalidad().equals("")) {
            proLoc.setLocalidad(proNub.getLocalidad());
        }
        if (!proNub.getCiudad().equals("")) {
            proLoc.setCiudad(proNub.getCiudad());
        }
        if (!proNub.getEstado().equals("")) {
            proLoc.setEstado(proNub.getEstado());
        }
        if (!proNub.getPais().equals("")) {
            proLoc.setPais(proNub.getPais());
        }
        if (!proNub.getTelefono().equals("")) {
            proLoc.setTelefono(proNub.getTelefono());
        }
        if (!proNub.getCelular().equals("")) {
            proLoc.setCelular(proNub.getCelular());
        }
        if (!proNub.getMail().equals("")) {
            proLoc.setMail(proNub.getMail());
        }
        if (!proNub.getComentario().equals("")) {
            proLoc.setComentario(proNub.getComentario());
        }
        // Credit values keep the larger side: local limite 5000 and cloud 3000 keeps 5000; local
        // diasCredito 15 and cloud 30 becomes 30.
        if (proNub.getLimite().compareTo(proLoc.getLimite()) > 0) {
            proLoc.setLimite(proNub.getLimite());
        }
        if (proNub.getDiasCredito() > proLoc.getDiasCredito()) {
            proLoc.setDiasCredito(proNub.getDiasCredito());
        }
        // Status always follows the cloud; a cloud status of -1 also queues an inconsistency so
        // revisarInconsistencias can check whether the local record can really be removed.
        if (proNub.getStatus() != proLoc.getStatus()) {
            proLoc.setStatus(proNub.getStatus());
            if (proNub.getStatus() == -1) {
                nubeController.crearInconsistencia(
                        jalralio.smodulos.jpa
                        .Proveedor.class, proLoc.getProId().intValue());
            }
        }
        // The merged record is saved locally before linking, whether or not the link succeeds.
        nubeController.editar(proLoc);
        System.out.println("Vinculando remoto");
        boolean v = JalralioEA
                .jalralioEA
                .vincular(Proveedor.class,
                proNub.getProId().longValue(),
                proLoc.getProId().longValue());
        if (v) {
            System.out.println("Vinculando local");
            nubeController.crearNubeId(
                    new NubeId(
                    new NubeIdPK(
                    jalralio.smodulos.jpa.Proveedor.class.getSimpleName(),
                    proLoc.getProId().intValue()),
                    proNub.getProId().intValue()));
            avance = true;
        }
        // The merged values are converted back with the cloud id and sent to the cloud so both
        // sides match; this runs even when vincular returned false.
        proNub = convertir(proLoc, proNub.getProId());
        System.out.println("Editando proveedor en la nube...");
        JalralioEA.jalralioEA
                .editarProveedor(proNub, "adminNube");
        System.out.println("Proveedor en la nube editado");
    }

    /**
     * Sube proveedores a editar en bloques de 10
     * @throws NubeJalralioException
     * @throws RemoteException
     * @throws AxisFault 
     */
    private void subirProveedoresPorEditar()
            throws NubeJalralioException,
            RemoteException, AxisFault, JalralioEAException {
        // Count of local providers edited since their last upload.
        long r = nubeController.registrosPorEditar(
                jalralio.smodulos.jpa.Proveedor.class);
        int i = 1;
        if (r > 0) {
            do {
                avance = false;
                System.out.println(
                        "Subiendo proveedores por editar proceso " + i++);
                List<NubeHistorialEditar<jalralio.smodulos.jpa.Proveedor>>
                        lPro = 
                                nubeController.listaRegistrosPorEditar(
                        jalralio.smodulos.jpa.Proveedor.class, 10);
                for (NubeHistorialEditar<jalralio.smodulos.jpa.Proveedor> nh : lPro) {
                    jalralio.smodulos.jpa.Proveedor p = nh.getEntidad();
                    NubeAct na = nh.getNubeAct();
                    System.out.println("Editando proveedor: " + p.getNombre());
                    // The cloud id comes from the NubeId attached to the pending NubeAct.
                    Proveedor proNub = convertir(
                            p, (int) nh.getNubeAct().getNubeId().
                            getNubId());
                    // Editing user comes from the NubeAct's history, falling back to "admin".
                    String usuSic = na.
                            getHistorial() == null ? "admin" : na
                            .getHistorial().getUsuario().getUsuario();
                    // Only accepted edits are marked updated. A rejected one stays pending and is
                    // sent again in the next pass of this loop; a pass that marks none ends it.
                    if (JalralioEA.jalralioEA
                            .editarProveedor(
                            proNub, usuSic)) {
                        System.out.println("Marcando proveedor como editado");
                        // The NubeAct flag is saved through nubeController, which takes the record
                        // out of the pending edits.
                        na.setActualizado(true);
                        nubeController.editar(na);
                        avance = true;
                    }
                }
                r = nubeController
                        .registrosPorEditar(
                        jalralio.smodulos.jpa.Proveedor.class);
            } while (r > 0 && avance);
        }
    }

    /**
     * Baja proveedores a editar y los actualiza en la base local
     * 
     * @throws RemoteException
     * @throws AxisFault 
     */
    private void bajarProveedoresPorEditar()
            throws JalralioEAException, AxisFault, RemoteException {
        // Count of cloud providers edited and not yet applied locally.
        long r = JalralioEA.jalralioEA.proPorEditar();
        int i = 1;
        if (r > 0) {
            // A pass that marks no provider edited ends the loop; the ones still pending wait for the
            // next sync.
            do {
                avance = false;
                System.out.println(
                        "Bajando proveedores a editar proceso " + i++);
                for (Proveedor proNub : JalralioEA.jalralioEA
                        .listaProPorEditar()) {
                    System.out.println("Buscando proveedor: "
                            + proNub.getNombre());
                    // Looks up the local entity linked to this cloud id. A provider with no local
                    // link is skipped and never marked edited, so it stays pending.
                    jalralio.smodulos.jpa.Proveedor proLoc =
                            nubeController
                            .findEntidadLocal(
                            jalralio.smodulos.jpa.Proveedor.class,
                            proNub.getProId().intValue());
                    if (proLoc != null) {
                        // A cloud removal (status -1) that the local copy does not share is queued
                        // as an inconsistency before the local record is overwritten.
                        if (proNub.getStatus() == -1 && proLoc.getStatus() != -1) {
                            nubeController.crearInconsistencia(
                                    jalralio.smodulos.jpa.Proveedor.class,
                                    proLoc.getProId().intValue());
                        }
                        // The whole local record is replaced by the cloud data, keeping only the
                        // local id.
                        proLoc =
                                convertir(proNub,
                                proLoc.getProId());
                        // Any exception from the local edit or from marcarEditado is logged and
                        // the provider stays pending; avance is set only when both succeed.
                        try {
                            proveedorController.editarConHis(proLoc);
                            System.out.println("Marcar como editado");
                            JalralioEA.jalralioEA.marcarEditado(
                                    Proveedor.class,
                                    proNub.getProId().longValue());
                            avance = true;
                        } catch (Exception ex) {
                            Logger.getLogger(ProveedorSync.class.getName()).
                                    log(Level.SEVERE, null, ex);
                        }
                    }
                }
                r = JalralioEA
                        .jalralioEA
                        .proPorEditar();
            } while (r > 0 && avance);
        }
    }
}
