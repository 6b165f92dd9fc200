/*
 * Synchronizes transfer requests between the local JPA database and the remote service reached
 * through JalralioEA.jalralioEA. sincronizar reads the local PermisoSync row named
 * "SolicitudTraspaso": its upload flag gates pushing local edits and new local requests, and its
 * download flag gates pulling cloud edits and new cloud requests. The convertir methods translate
 * request headers, and the convertirDet methods translate detail and package rows, swapping
 * article ids between local and cloud through the nubeController id links and passing dates
 * through JalralioEA.sdf. Each transfer method works in batches while a pending count stays above
 * zero, and it records each local-to-cloud pairing as a NubeId row keyed by the simple class name
 * and local id.
 */
package jalralio.ea.ws;

import java.rmi.RemoteException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;

import org.apache.axis.AxisFault;

import jalralio.nube.ws.DetallePaqST;
import jalralio.nube.ws.DetallePaqSTPK;
import jalralio.nube.ws.DetalleST;
import jalralio.nube.ws.DetalleSTPK;
import jalralio.nube.ws.NubeJalralioException;
import jalralio.nube.ws.SolicitudTraspaso;
import jalralio.nube.ws.SolicitudTraspasoAuxiliar;
import jalralio.selemento.LazyElement;
import jalralio.smodulos.NubeEntidad;
import jalralio.smodulos.NubeHistorial;
import jalralio.smodulos.NubeHistorialEditar;
import jalralio.smodulos.controller.NubeController;
import jalralio.smodulos.controller.PermisoSyncController;
import jalralio.smodulos.controller.SolicitudTraspasoController;
import jalralio.smodulos.jpa.Articulo;
import jalralio.smodulos.jpa.NubeAct;
import jalralio.smodulos.jpa.NubeId;
import jalralio.smodulos.jpa.NubeIdPK;
import jalralio.smodulos.jpa.PermisoSync;
import jalralio.system.NotificationSystem;

public class SolicitudTraspasoSync {

    /**
     * Supplied by the caller; its entity manager's factory is also handed to both controllers
     * below, so they work against the same persistence unit.
     */
    private NubeController nubeController;
    private SolicitudTraspasoController solicitudTraspasoController = new SolicitudTraspasoController();
    private PermisoSyncController permisoSyncController = new PermisoSyncController();

    /**
     * nubeController and its getEntityManager() must be non-null here, or construction fails with
     * a NullPointerException.
     */
    public SolicitudTraspasoSync(NubeController nubeController) {
        this.nubeController = nubeController;
        solicitudTraspasoController.setEntityManagerFactory(nubeController.getEntityManager().getEntityManagerFactory());
        permisoSyncController.setEntityManagerFactory(nubeController.getEntityManager().getEntityManagerFactory());
    }

    /**
     * Runs in a fixed order: local edits up, cloud edits down, new cloud requests down, then new
     * local requests up. With no permission row for "SolicitudTraspaso", nothing is synced at all.
     */
    public void sincronizar() throws JalralioEAException, AxisFault, RemoteException, ParseException {
        PermisoSync ps = permisoSyncController.buscarPermiso("SolicitudTraspaso");
        if (ps != null) {
            if (ps.getSubir()) {
                System.out.println("SUBIR");
                subirSolicitudesTraspasoPorEditar();
            }
            if (ps.getBajar()) {
                System.out.println("BAJAR");
                bajarSolicitudesTraspasoPorEditar();
                bajarSolicitudesTraspasoNuevas();
            }
            if (ps.getSubir()) {
                System.out.println("SUBIR");
                subirSolicitudesTraspasoNuevas();
            }
        }
    }

    /**
     * Builds the cloud form of a local request. Pass a null nubId for a request not yet linked and
     * its cloud id for an edit. Dates become text through JalralioEA.sdf, and a null cancel date
     * stays null.
     */
    private SolicitudTraspaso convertir(jalralio.smodulos.jpa.SolicitudTraspaso strLoc, Long nubId) {
        String fechaCan = null;
        if (strLoc.getFechaCan()!=null) {
            fechaCan = JalralioEA.sdf.format(strLoc.getFechaCan());
        } else {
            fechaCan = null;
        }
        return new SolicitudTraspaso(
                nubId,
                strLoc.getFolio(),
                strLoc.getSucOri(),
                strLoc.getSucDes(),
                strLoc.getAliasOri(),
                strLoc.getAliasDes(),
                JalralioEA.sdf.format(strLoc.getFecha()),
                strLoc.getComentario(),
                strLoc.getStatus(),
                strLoc.getSucCan(),
                fechaCan
        );
    }

    /**
     * Reverse of the conversion above, using the same JalralioEA.sdf pattern. Text in any other
     * format throws ParseException. A null cancel date stays null.
     */
    private jalralio.smodulos.jpa.SolicitudTraspaso convertir(SolicitudTraspaso strNub, Long locId) throws ParseException {
        jalralio.smodulos.jpa.SolicitudTraspaso st = new jalralio.smodulos.jpa.SolicitudTraspaso(locId,
                strNub.getFolio(),
                strNub.getSucOri(),
                strNub.getSucDes(),
                strNub.getAliasOri(),
                strNub.getAliasDes(),
                JalralioEA.sdf.parse(strNub.getFecha()),
                strNub.getComentario(),
                strNub.getStatus());
                st.setFechaCan((strNub.getFechaCan()!=null)?JalralioEA.sdf.parse(strNub.getFechaCan()):null);
                st.setSucCan(strNub.getSucCan());
        return st;
    }

    /**
     * Local-to-cloud detail conversion. The request id in each key stays the local strId, while
     * the article id is replaced by that article's linked cloud id. A null list gives an empty
     * array.
     */
    private DetalleST[] convertirDet(List<jalralio.smodulos.jpa.DetalleST> lDetST) {
        List<DetalleST> ldstn = new ArrayList<DetalleST>();
        if (lDetST != null) {
            for (jalralio.smodulos.jpa.DetalleST ds : lDetST) {
                NubeEntidad<Articulo> ne = nubeController.findNubeEntidad(Articulo.class, ds.getArticulo().getArtId().longValue());
                // The cloud id is narrowed to int, so an id above Integer.MAX_VALUE would keep
                // only its low 32 bits. The last two constructor arguments are sent as null.
                ldstn.add(new DetalleST(new DetalleSTPK(
                        ds.getDetalleSTPK().getStrId(),
                        (int) ne.getNubeId().getNubId()),
                        ds.getClave(),
                        ds.getDescripcion(),
                        ds.getCantidad(),
                        ds.getUnidad(),
                        ds.getOrden(),
                        ds.getMovSolTra(),
                        ds.getMovSolTraC(),
                        null,
                        null));
            }
        }
        return ldstn.toArray(new DetalleST[ldstn.size()]);
    }

    /**
     * Flattens the package rows of every detail into one array. Both the package and the contained
     * article are mapped to cloud ids.
     */
    private DetallePaqST[] convertirDetPaq(List<jalralio.smodulos.jpa.DetalleST> lDetST) {
        List<DetallePaqST> ldpstn = new ArrayList<>();
        if (lDetST != null) {
            for (jalralio.smodulos.jpa.DetalleST ds : lDetST) {
                for (jalralio.smodulos.jpa.DetallePaqST dps : ds.getDetallePaqSTList()) {
                    NubeEntidad<Articulo> neArt = nubeController.findNubeEntidad(Articulo.class, (long) dps.getDetallePaqSTPK().getArticulo());
                    NubeEntidad<Articulo> nePaq = nubeController.findNubeEntidad(Articulo.class, (long) dps.getDetallePaqSTPK().getPaquete());
                    // The key takes the request id first, then the package, then the article, so
                    // nePaq comes before neArt even though they are looked up in the other order.
                    ldpstn.add(new DetallePaqST(new DetallePaqSTPK(
                            dps.getDetallePaqSTPK().getStrId(),
                            (int) nePaq.getNubeId().getNubId(),
                            (int) neArt.getNubeId().getNubId()),
                            dps.getClave(),
                            dps.getDescripcion(),
                            dps.getCantidad(),
                            dps.getUnidad(),
                            dps.getPaqSolTra(),
                            dps.getPaqSolTraC(),
                            null,
                            null));
                }
            }
        }
        return ldpstn.toArray(new DetallePaqST[ldpstn.size()]);
    }

    /**
     * Cloud-to-local detail conversion. The strId argument replaces the cloud request id, so rows
     * attach to the local request. Each cloud article id is resolved to its local Articulo, and
     * only that article's local id goes into the key.
     */
    private List<jalralio.smodulos.jpa.DetalleST> convertirDet(DetalleST[] lDetST, long strId) {
        List<jalralio.smodulos.jpa.DetalleST> ldstn = new ArrayList<jalralio.smodulos.jpa.DetalleST>();
        if (lDetST != null) {
            for (DetalleST ds : lDetST) {
                Articulo art = nubeController.findEntidadLocal(Articulo.class, ds.getDetalleSTPK().getArtId());
                ldstn.add(new jalralio.smodulos.jpa.DetalleST(
                        new jalralio.smodulos.jpa.DetalleSTPK(strId, art.getArtId().intValue()),
                        ds.getClave(),
                        ds.getDescripcion(),
                        ds.getCantidad(),
                        ds.getUnidad(),
                        ds.getOrden(),
                        ds.getMovSolTra(),
                        ds.getMovSolTraC()));
            }
        }
        return ldstn;
    }

    /**
     * Same mapping for package rows: the local key is (strId, local package id, local article id).
     */
    private List<jalralio.smodulos.jpa.DetallePaqST> convertirDetPaq(DetallePaqST[] lDetPaqST, long strId) {
        List<jalralio.smodulos.jpa.DetallePaqST> ldpstn = new ArrayList<jalralio.smodulos.jpa.DetallePaqST>();
        if (lDetPaqST != null) {
            for (DetallePaqST dps : lDetPaqST) {
                Articulo art = nubeController.findEntidadLocal(Articulo.class, dps.getDetallePaqSTPK().getArticulo());
                Articulo paq = nubeController.findEntidadLocal(Articulo.class, dps.getDetallePaqSTPK().getPaquete());
                ldpstn.add(new jalralio.smodulos.jpa.DetallePaqST(
                        new jalralio.smodulos.jpa.DetallePaqSTPK(strId, paq.getArtId().intValue(), art.getArtId().intValue()),
                        dps.getClave(),
                        dps.getDescripcion(),
                        dps.getCantidad(),
                        dps.getUnidad(),
                        dps.getPaqSolTra(),
                        dps.getPaqSolTraC()));
            }
        }
        return ldpstn;
    }

    /**
     * Uploads unlinked local requests 10 at a time, recounting after each batch. There is no
     * progress check, so the loop ends only once the count of records still to upload reaches
     * zero.
     */
    private void subirSolicitudesTraspasoNuevas() throws NubeJalralioException, RemoteException, AxisFault, JalralioEAException {
        long r = nubeController.registrosPorSubir(jalralio.smodulos.jpa.SolicitudTraspaso.class);
        int i = 1;
        if (r > 0) {
            do {
                System.out.println("Subiendo solicitudes traspaso proceso " + i++);
                List<NubeHistorial<jalralio.smodulos.jpa.SolicitudTraspaso>> lSol = nubeController.listaRegistrosPorSubir(jalralio.smodulos.jpa.SolicitudTraspaso.class, 10);
                for (NubeHistorial<jalralio.smodulos.jpa.SolicitudTraspaso> nh : lSol) {
                    jalralio.smodulos.jpa.SolicitudTraspaso st = nh.getEntidad();
                    System.out.println("Subiendo solicitud traspaso: " + st.getAliasOri());
                    SolicitudTraspaso strNub = convertir(st, null);
                    // Records with no history entry are sent as user "admin".
                    String usuSic = ((nh.getHistorial() == null) ? "admin" : nh.getHistorial().getUsuario().getUsuario());
                    // The local strId is sent along with the header and both detail arrays, and
                    // the call returns the cloud id assigned to the request.
                    Long nubId = JalralioEA.jalralioEA.crearSolicitudTraspaso(strNub, convertirDet(st.getDetalleSTList()), convertirDetPaq(st.getDetalleSTList()), st.getStrId(), usuSic);
                    System.out.println("Vinculando local");
                    // Links local id to cloud id; this link is what takes the request out of the
                    // count rechecked below.
                    nubeController.crearNubeId(new NubeId(new NubeIdPK(jalralio.smodulos.jpa.SolicitudTraspaso.class.getSimpleName(), st.getStrId()), nubId));
                }
                r = nubeController.registrosPorSubir(jalralio.smodulos.jpa.SolicitudTraspaso.class);
            } while (r > 0);
        }
    }

    /**
     * Downloads new cloud requests in batches until the service reports none left, or until a
     * pass links none: those wait for the next sync.
     */
    private void bajarSolicitudesTraspasoNuevas() throws AxisFault, RemoteException, JalralioEAException, ParseException {
        long r = JalralioEA.jalralioEA.solTraPorBajar();
        int i = 1;
        boolean avance;
        if (r > 0) {
            do {
                avance = false;
                System.out.println("Bajando solicitudes traspaso proceso " + i++);
                SolicitudTraspasoAuxiliar[] lSolTra = JalralioEA.jalralioEA.listaSolTraPorBajar();
                for (SolicitudTraspasoAuxiliar strNub : lSolTra) {
                    System.out.println("Buscando solicitud traspaso: " + strNub.getSolicitudTraspaso().getAliasOri());
                    // An existing local request is matched by folio plus origin and destination
                    // branch. If one is found it is not re-created; the code goes straight to
                    // linking.
                    jalralio.smodulos.jpa.SolicitudTraspaso strLoc = solicitudTraspasoController.buscarSolicitudTraspaso(strNub.getSolicitudTraspaso().getFolio(),
                            strNub.getSolicitudTraspaso().getSucOri(),
                            strNub.getSolicitudTraspaso().getSucDes());
                    if (strLoc == null) {
                        // Built with a null local id. strLoc.getStrId() is read only after
                        // crearConHis, so the details take whatever id that call left on strLoc.
                        strLoc = convertir(strNub.getSolicitudTraspaso(), null);
                        System.out.println("Creando solicitud traspaso en base local: " + strLoc.getAliasOri());
                        EntityManager em = nubeController.getEntityManager();
                        if (em != null) {
                            try {
                                // Header, detail rows and package rows are written in one
                                // transaction, so a failure in any of them rolls back the whole
                                // request. The notification is shown only after the commit.
                                em.getTransaction().begin();
                                solicitudTraspasoController.crearConHis(strLoc, em);
                                List<jalralio.smodulos.jpa.DetalleST> lDetST = convertirDet(strNub.getListaDetalleST(), strLoc.getStrId());
                                for (jalralio.smodulos.jpa.DetalleST ds : lDetST) {
                                    em.persist(ds);
                                }
                                List<jalralio.smodulos.jpa.DetallePaqST> lDetPaqST = convertirDetPaq(strNub.getListaDetallePaqST(), strLoc.getStrId());
                                for (jalralio.smodulos.jpa.DetallePaqST dps : lDetPaqST) {
                                    em.persist(dps);
                                }
                                em.getTransaction().commit();
                                NotificationSystem.show("Nueva solicitud de traspaso: Folio: " + strLoc.getFolio() + " Sucursal: " + strLoc.getAliasOri(), LazyElement.find("jalralio.setraspasossolc.PTraspasosSolC"), NotificationSystem.ALERTA_ICO);
                            } catch (Exception ex) {
                                try {
                                    em.getTransaction().rollback();                                    
                                } catch (Exception e) {
                                    Logger.getLogger(SolicitudTraspasoSync.class.getName()).log(Level.SEVERE, null, ex);
                                }
                                Logger.getLogger(SolicitudTraspasoSync.class.getName()).log(Level.SEVERE, null, ex);
                                continue;
                            } finally {
                                // Runs on every path, including the continue in the catch, so the
                                // entity manager obtained above is closed after each created
                                // request.
                                em.close();
                            }
                        } else {
                            // Without an entity manager the request is skipped unlinked.
                            continue;
                        }
                    }
                    System.out.println("Vinculando remoto");
                    // The remote link comes first. The local NubeId is written, and the pass
                    // counts as progress, only when the service accepts it.
                    boolean v = JalralioEA.jalralioEA.vincular(SolicitudTraspaso.class, strNub.getSolicitudTraspaso().getStrId(), strLoc.getStrId());
                    if (v) {
                        System.out.println("Vinculando local");
                        nubeController.crearNubeId(new NubeId(new NubeIdPK(jalralio.smodulos.jpa.SolicitudTraspaso.class.getSimpleName(), strLoc.getStrId()), strNub.getSolicitudTraspaso().getStrId()));
                        avance = true;
                    }
                }
                r = JalralioEA.jalralioEA.solTraPorBajar();
            } while (r > 0 && avance);
        }
    }

    /**
     * Pushes local edits in batches of 10. Each change record (NubeAct) carries the cloud id and
     * history used below.
     */
    private void subirSolicitudesTraspasoPorEditar() throws NubeJalralioException, RemoteException, AxisFault, JalralioEAException {
        long r = nubeController.registrosPorEditar(jalralio.smodulos.jpa.SolicitudTraspaso.class);
        int i = 1;
        boolean avance;
        if (r > 0) {
            do {
                avance = false;
                System.out.println("Subiendo solicitudes traspaso por editar proceso " + i++);
                List<NubeHistorialEditar<jalralio.smodulos.jpa.SolicitudTraspaso>> lSolTra = nubeController.listaRegistrosPorEditar(jalralio.smodulos.jpa.SolicitudTraspaso.class, 10);
                for (NubeHistorialEditar<jalralio.smodulos.jpa.SolicitudTraspaso> nh : lSolTra) {
                    jalralio.smodulos.jpa.SolicitudTraspaso  st = nh.getEntidad();
                    NubeAct na = nh.getNubeAct();
                    System.out.println("Editando solicitud traspaso: " + st.getAliasOri());
                    // The cloud id comes from the change record's NubeId, so the cloud side
                    // receives the edit under its own id.
                    SolicitudTraspaso strNub = convertir(st, nh.getNubeAct().getNubeId().getNubId());
                    // The user is taken from the change record's history, not from the entity's,
                    // with "admin" when there is none.
                    String usuSic = ((na.getHistorial() == null) ? "admin" : na.getHistorial().getUsuario().getUsuario());
                    // The change record is marked as updated only when the service accepts the
                    // edit. A rejected edit stays pending and is retried while the loop runs; a
                    // pass that marks none ends the loop, and the next sync sends them again.
                    if (JalralioEA.jalralioEA.editarSolicitudTraspaso(strNub, usuSic)) {
                        System.out.println("Marcando solicitud traspaso como editada");
                        na.setActualizado(true);
                        nubeController.editar(na);
                        avance = true;
                    }
                }
                r = nubeController.registrosPorEditar(jalralio.smodulos.jpa.SolicitudTraspaso.class);
            } while (r > 0 && avance);
        }
    }

    /**
     * Applies cloud edits to local requests, located by their cloud id. A pass that marks none
     * edited ends the loop; those still pending wait for the next sync.
     */
    private void bajarSolicitudesTraspasoPorEditar() throws JalralioEAException, AxisFault, RemoteException, ParseException {
        // Each listed cloud request carries its cloud strId, which is used to find the linked
        // local request.
        long r = JalralioEA.jalralioEA.solTraPorEditar();
        int i = 1;
        boolean avance;
        if (r > 0) {
            do {
                avance = false;
                System.out.println("Bajando solicitudes traspaso a editar proceso " + i++);
                SolicitudTraspaso[] lSolTra = JalralioEA.jalralioEA.listaSolTraPorEditar();
                for (SolicitudTraspaso strNub : lSolTra) {
                    System.out.println("Buscando solicitud traspaso: " + strNub.getAliasOri());
                    System.out.println("Nube Id: " + strNub.getStrId());
                    // Looks up the local entity linked to this cloud id. When there is no link,
                    // the request is skipped and never marked, so it stays pending.
                    jalralio.smodulos.jpa.SolicitudTraspaso strLoc = nubeController.findEntidadLocal(jalralio.smodulos.jpa.SolicitudTraspaso.class, strNub.getStrId());
                    if (strLoc != null) {
                        System.out.println("Nombre Solicitud Traspaso: " + strLoc.getAliasOri());
                        System.out.println("Local Id: " + strLoc.getStrId());
                        // A new entity carrying the existing local id and every cloud field
                        // replaces the loaded one, so editar overwrites all header fields. Details
                        // are not touched here.
                        strLoc = convertir(strNub, strLoc.getStrId());
                        try {
                            nubeController.editar(strLoc);
                            System.out.println("Marcar como editado");
                            // The cloud record is marked as edited only after the local edit
                            // succeeds. A failure in either call is logged, and the request stays
                            // unmarked for a later pass.
                            JalralioEA.jalralioEA.marcarEditado(SolicitudTraspaso.class, strNub.getStrId());
                            avance = true;
                        } catch (Exception ex) {
                            Logger.getLogger(SolicitudTraspasoSync.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
                r = JalralioEA.jalralioEA.solTraPorEditar();
            } while (r > 0 && avance);

        }
    }
}
