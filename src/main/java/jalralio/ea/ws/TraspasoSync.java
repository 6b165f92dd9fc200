/*
 * Keeps traspasos, with their detail lines, package lines and lots, in step between the local JPA
 * database and the cloud service reached through JalralioEA.jalralioEA. sincronizar runs up to
 * four passes, gated by the "Traspaso" sync permission: send local edits, fetch cloud edits, fetch
 * new cloud traspasos, then send new local ones. The paired convertir methods translate between
 * local entities and service types. They swap each article, request or traspaso key for its
 * counterpart through the id links that nubeController looks up. Each pass re-counts its pending
 * records after a batch and stops at zero; three of them also stop after a batch that makes no
 * progress.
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

import jalralio.nube.ws.DetallePaqT;
import jalralio.nube.ws.DetallePaqTLote;
import jalralio.nube.ws.DetallePaqTLotePK;
import jalralio.nube.ws.DetallePaqTPK;
import jalralio.nube.ws.DetalleT;
import jalralio.nube.ws.DetalleTLote;
import jalralio.nube.ws.DetalleTLotePK;
import jalralio.nube.ws.DetalleTPK;
import jalralio.nube.ws.Lote;
import jalralio.nube.ws.NubeJalralioException;
import jalralio.nube.ws.Traspaso;
import jalralio.nube.ws.TraspasoAuxiliar;
import jalralio.selemento.LazyElement;
import jalralio.smodulos.NubeEntidad;
import jalralio.smodulos.NubeHistorial;
import jalralio.smodulos.NubeHistorialEditar;
import jalralio.smodulos.controller.ArticuloController;
import jalralio.smodulos.controller.LoteController;
import jalralio.smodulos.controller.NubeController;
import jalralio.smodulos.controller.PermisoSyncController;
import jalralio.smodulos.controller.SolicitudTraspasoController;
import jalralio.smodulos.controller.TraspasoController;
import jalralio.smodulos.jpa.Articulo;
import jalralio.smodulos.jpa.Historial;
import jalralio.smodulos.jpa.NubeAct;
import jalralio.smodulos.jpa.NubeId;
import jalralio.smodulos.jpa.NubeIdPK;
import jalralio.smodulos.jpa.PermisoSync;
import jalralio.smodulos.jpa.SolicitudTraspaso;
import jalralio.system.NotificationSystem;

public class TraspasoSync {

    /**
     * Resolves local entities from cloud ids and back, lists local records waiting to go up,
     * stores new id links and hands out the EntityManagers used for each download transaction.
     */
    private NubeController nubeController;
    /**
     * These controllers start without a factory; they receive one only in the constructor.
     */
    private TraspasoController traspasoController = new TraspasoController();
    private SolicitudTraspasoController solicitudTraspasoController = new SolicitudTraspasoController();
    private ArticuloController articuloController = new ArticuloController();
    private PermisoSyncController permisoSyncController = new PermisoSyncController();
    private LoteController loteController = new LoteController();

    /**
     * Every controller gets the factory behind one nubeController EntityManager, so all of them
     * work on the same database. That EntityManager is then closed.
     */
    public TraspasoSync(NubeController nubeController) {
        this.nubeController = nubeController;
        EntityManager em = nubeController.getEntityManager();
        traspasoController.setEntityManagerFactory(em.getEntityManagerFactory());
        solicitudTraspasoController.setEntityManagerFactory(em.getEntityManagerFactory());
        articuloController.setEntityManagerFactory(em.getEntityManagerFactory());
        permisoSyncController.setEntityManagerFactory(em.getEntityManagerFactory());
        loteController.setEntityManagerFactory(em.getEntityManagerFactory());
        // Only this EntityManager is closed; under JPA its factory stays open, so the controllers
        // can keep using it.
        em.close();
    }

    /**
     * The order matters: local edits go up before cloud edits come down, and new cloud traspasos
     * are fetched and linked before new local ones are sent. With no permission row nothing runs,
     * and a false getSubir or getBajar skips its passes. An exception escaping one pass skips
     * every pass after it.
     */
    public void sincronizar() throws JalralioEAException, AxisFault, java.rmi.RemoteException, ParseException, Exception {
        PermisoSync ps = permisoSyncController.buscarPermiso("Traspaso");
        if (ps != null) {
            if (ps.getSubir()) {
                System.out.println("SUBIR");
                subirTraspasosPorEditar();
            }
            if (ps.getBajar()) {
                System.out.println("BAJAR");
                bajarTraspasosPorEditar();
                bajarTraspasosNuevos();
            }
            if (ps.getSubir()) {
                System.out.println("SUBIR");
                subirTraspasosNuevos();
            }
        }
    }

    /**
     * Builds the cloud copy of a local traspaso under the given cloud id, which is null when it
     * has never been uploaded. Dates become strings through JalralioEA.sdf. fecha is formatted
     * with no null check, so it must be set, while a null fechaApl or fechaCan simply stays null.
     * The last constructor argument is always passed as null.
     */
    private Traspaso convertir(jalralio.smodulos.jpa.Traspaso traLoc, Long nubId) {
        String fechaCan = null;
        if (traLoc.getFechaCan() != null) {
            fechaCan = JalralioEA.sdf.format(traLoc.getFechaCan());
        } else {
            fechaCan = null;
        }
        String fechaApl = null;
        if (traLoc.getFechaApl() != null) {
            fechaApl = JalralioEA.sdf.format(traLoc.getFechaApl());
        } else {
            fechaApl = null;
        }
        return new Traspaso(nubId,
                traLoc.getFolio(),
                traLoc.getSucOri(),
                traLoc.getSucDes(),
                traLoc.getAliasOri(),
                traLoc.getAliasDes(),
                JalralioEA.sdf.format(traLoc.getFecha()),
                traLoc.getTotal(),
                traLoc.getComentario(),
                traLoc.getStatus(),
                fechaApl,
                traLoc.getSucCan(),
                fechaCan,
                null
        );
    }

    /**
     * Builds a fresh local entity from a cloud traspaso instead of changing traLoc. Passing traLoc
     * reuses its traId, so the result stands for the same row; passing null leaves the id unset,
     * as for a new traspaso. Dates are parsed with JalralioEA.sdf, and a malformed string throws
     * ParseException.
     */
    private jalralio.smodulos.jpa.Traspaso convertir(Traspaso traNub, jalralio.smodulos.jpa.Traspaso traLoc) throws ParseException {
        jalralio.smodulos.jpa.Traspaso t = new jalralio.smodulos.jpa.Traspaso(traLoc != null ? traLoc.getTraId() : null,
                traNub.getFolio(),
                traNub.getSucOri(),
                traNub.getSucDes(),
                traNub.getAliasOri(),
                traNub.getAliasDes(),
                JalralioEA.sdf.parse(traNub.getFecha()),
                traNub.getTotal(),
                traNub.getComentario(),
                traNub.getStatus()
        );
        // The request is attached only if its cloud id maps to a local request; otherwise the link
        // stays unset and no error is raised.
        if (traNub.getSolicitudTraspaso() != null) {
            SolicitudTraspaso st = nubeController.findEntidadLocal(SolicitudTraspaso.class, traNub.getSolicitudTraspaso().getStrId());
            if (st != null) {
                t.setSolicitudTraspaso(st);
            }
        }
        // A null cloud date does not clear a local one: when traLoc is given, its own fechaApl or
        // fechaCan is kept. So a cloud copy with no apply date leaves an existing local apply date
        // in place.
        t.setFechaApl(traNub.getFechaApl()!=null ?
                JalralioEA.sdf.parse(traNub.getFechaApl())
                : traLoc!=null?traLoc.getFechaApl():null);
        t.setFechaCan(traNub.getFechaCan()!=null ? 
                JalralioEA.sdf.parse(traNub.getFechaCan())
                : traLoc!=null?traLoc.getFechaCan():null);
        
        // Unlike the dates, sucCan is copied exactly as sent, null included.
        t.setSucCan(traNub.getSucCan());
        return t;
    }

    /**
     * Maps each local detail line to a cloud line. The key keeps the local traId but swaps the
     * article id for the article's cloud id. Every article must already be linked, since ne is
     * used without a null check. The cloud id is a long cast to int, so values beyond int range
     * would wrap. A null list yields an empty array.
     */
    private DetalleT[] convertirDet(List<jalralio.smodulos.jpa.DetalleT> lDetT) {
        List<DetalleT> ldtn = new ArrayList<>();
        if (lDetT != null) {
            for (jalralio.smodulos.jpa.DetalleT dt : lDetT) {
                NubeEntidad<Articulo> ne = nubeController.findNubeEntidad(Articulo.class, dt.getArticulo().getArtId().longValue());
                ldtn.add(new DetalleT(new DetalleTPK(dt.getDetalleTPK().getTraId(), (int) ne.getNubeId().getNubId()),
                        dt.getClave(),
                        dt.getDescripcion(),
                        dt.getCantidad(),
                        dt.getUnidad(),
                        dt.getPrecioSin(),
                        dt.getPrecioCon(),
                        dt.getImporteSin(),
                        dt.getImporteCon(),
                        dt.getReceta(),
                        dt.getOrden(), 
                        dt.getMovTra(), 
                        dt.getMovTraC(),
                        null,
                        null
                ));
            }
        }
        return ldtn.toArray(new DetalleT[ldtn.size()]);
    }

    /**
     * Flattens the package lines of every detail into one array. In each key, both the package and
     * the article id are swapped for their cloud ids, in the order traId, package, article. An
     * article or package with no cloud link fails on the unchecked lookup.
     */
    private DetallePaqT[] convertirDetPaq(List<jalralio.smodulos.jpa.DetalleT> lDetT) {
        List<DetallePaqT> ldptn = new ArrayList<>();
        if (lDetT != null) {
            for (jalralio.smodulos.jpa.DetalleT dt : lDetT) {
                for (jalralio.smodulos.jpa.DetallePaqT dpt : dt.getDetallePaqTList()) {
                    NubeEntidad<Articulo> neArt = nubeController.findNubeEntidad(Articulo.class, (long) dpt.getDetallePaqTPK().getArticulo());
                    NubeEntidad<Articulo> nePaq = nubeController.findNubeEntidad(Articulo.class, (long) dpt.getDetallePaqTPK().getPaquete());
                    ldptn.add(new DetallePaqT(new DetallePaqTPK(dpt.getDetallePaqTPK().getTraId(),
                            (int) nePaq.getNubeId().getNubId(),
                            (int) neArt.getNubeId().getNubId()),
                            dpt.getClave(),
                            dpt.getDescripcion(),
                            dpt.getCantidad(),
                            dpt.getUnidad(),
                            dpt.getReceta(), 
                            dpt.getPaqTra(), 
                            dpt.getPaqTraC(),
                            null, null
                    ));
                }
            }
        }
        return ldptn.toArray(new DetallePaqT[ldptn.size()]);
    }

    /**
     * Collects the lots of all detail lines into two arrays of equal length, in the same order:
     * entry i of the DetalleTLote array goes with entry i of the Lote array. Details with an empty
     * lot list are skipped before their article is looked up. A null list gives two empty arrays.
     */
    private TraspasoSync.DetalleTLoteAux convertirDetLot(List<jalralio.smodulos.jpa.DetalleT> lDetT) {
        List<DetalleTLote> ldtl = new ArrayList<>();
        List<Lote> lotes = new ArrayList<>();
        if (lDetT != null) {
            for (jalralio.smodulos.jpa.DetalleT dt : lDetT) {
                if (!dt.getDetalleTLoteList().isEmpty()) {
                    NubeEntidad<Articulo> ne = nubeController.findNubeEntidad(Articulo.class, dt.getArticulo().getArtId().longValue());
                    for (jalralio.smodulos.jpa.DetalleTLote dtl : dt.getDetalleTLoteList()) {
                        // No id is sent for the lot. Both quantity fields take the quantity moved
                        // on this line, so a line moving 12 units yields a lot carrying 12 and 12
                        // beside 0.
                        Lote l = new Lote(null,
                                dtl.getLote().getNumLote(),
                                JalralioEA.sdf.format(dtl.getLote().getFechaFab()),
                                JalralioEA.sdf.format(dtl.getLote().getFechaCad()),
                                dtl.getCantidad(),
                                dtl.getCantidad(),
                                0,
                                null,
                                null
                        );
                        DetalleTLote d = new DetalleTLote(new DetalleTLotePK(-1L, (int) ne.getNubeId().getNubId(), -1L), //El -1 es para que no tome lo valores sino que se utilice la fk del objeto
                                dtl.getCantidad(),
                                null,
                                null
                        );
                        ldtl.add(d);
                        lotes.add(l);
                    }
                }
            }
        }
        return new TraspasoSync.DetalleTLoteAux(ldtl.toArray(new DetalleTLote[ldtl.size()]), lotes.toArray(new Lote[lotes.size()]));
    }

    /**
     * Same pairing as convertirDetLot, for the lots of package lines. Each lot adds exactly one
     * entry to both lists, so the arrays keep equal length and matching order, even though here
     * the lot is added first.
     */
    private TraspasoSync.DetallePaqTLoteAux convertirDetPaqLot(List<jalralio.smodulos.jpa.DetalleT> lDetT) {

        List<DetallePaqTLote> ldptl = new ArrayList<>();
        List<Lote> lotes = new ArrayList<>();
        if (lDetT != null) {
            for (jalralio.smodulos.jpa.DetalleT dt : lDetT) {
                for (jalralio.smodulos.jpa.DetallePaqT dpt : dt.getDetallePaqTList()) {
                    if (!dpt.getDetallePaqTLoteList().isEmpty()) {
                        NubeEntidad<Articulo> neArt = nubeController.findNubeEntidad(Articulo.class, (long) dpt.getDetallePaqTPK().getArticulo());
                        NubeEntidad<Articulo> nePaq = nubeController.findNubeEntidad(Articulo.class, (long) dpt.getDetallePaqTPK().getPaquete());
                        for (jalralio.smodulos.jpa.DetallePaqTLote dptl : dpt.getDetallePaqTLoteList()) {
                            Lote l = new Lote(null,
                                    dptl.getLote().getNumLote(),
                                    JalralioEA.sdf.format(dptl.getLote().getFechaFab()),
                                    JalralioEA.sdf.format(dptl.getLote().getFechaCad()),
                                    dptl.getCantidad(),
                                    dptl.getCantidad(),
                                    0,
                                    null,
                                    null
                            );
                            DetallePaqTLote d = new DetallePaqTLote(new DetallePaqTLotePK(-1L, //El -1 es para que no tome lo valores sino que se utilice las fk del objeto
                                    (int) nePaq.getNubeId().getNubId(),
                                    (int) neArt.getNubeId().getNubId(),
                                    -1L),
                                    dptl.getCantidad(),
                                    null,
                                    null
                            );
                            lotes.add(l);
                            ldptl.add(d);
                        }
                    }
                }
            }
        }
        return new TraspasoSync.DetallePaqTLoteAux(ldptl.toArray(new DetallePaqTLote[ldptl.size()]), lotes.toArray(new Lote[lotes.size()]));
    }

    /**
     * Reverses the upload mapping. Each cloud line's article id is resolved to a local Articulo,
     * and the key takes the given local traId. Every article must exist locally, since art is used
     * unchecked. A null array gives an empty list.
     */
    private List<jalralio.smodulos.jpa.DetalleT> convertirDet(DetalleT[] lDetT, long traId) {
        List<jalralio.smodulos.jpa.DetalleT> ldtn = new ArrayList<>();
        if (lDetT != null) {
            for (DetalleT dt : lDetT) {
                Articulo art = nubeController.findEntidadLocal(Articulo.class, dt.getDetalleTPK().getArtId());
                ldtn.add(new jalralio.smodulos.jpa.DetalleT(new jalralio.smodulos.jpa.DetalleTPK(traId, art.getArtId().intValue()),
                        dt.getClave(),
                        dt.getDescripcion(),
                        dt.getCantidad(),
                        dt.getUnidad(),
                        dt.getPrecioSin(),
                        dt.getPrecioCon(),
                        dt.getImporteSin(),
                        dt.getImporteCon(),
                        dt.isReceta(),
                        dt.getOrden(),
                        dt.getMovTra(),
                        dt.getMovTraC()));
            }
            return ldtn;
        }
        return ldtn;
    }

    /**
     * Resolves both the article and the package to local articles. The key order is traId,
     * package, article, matching convertirDetPaq.
     */
    private List<jalralio.smodulos.jpa.DetallePaqT> convertirDetPaq(DetallePaqT[] lDetPaqT, long traId) {
        List<jalralio.smodulos.jpa.DetallePaqT> ldptn = new ArrayList<>();
        if (lDetPaqT != null) {
            for (DetallePaqT dpt : lDetPaqT) {
                Articulo art = nubeController.findEntidadLocal(Articulo.class, dpt.getDetallePaqTPK().getArticulo());
                Articulo paq = nubeController.findEntidadLocal(Articulo.class, dpt.getDetallePaqTPK().getPaquete());
                ldptn.add(new jalralio.smodulos.jpa.DetallePaqT(new jalralio.smodulos.jpa.DetallePaqTPK(traId,
                        paq.getArtId().intValue(),
                        art.getArtId().intValue()),
                        dpt.getClave(),
                        dpt.getDescripcion(),
                        dpt.getCantidad(),
                        dpt.getUnidad(),
                        dpt.isReceta(),
                        dpt.getPaqTra(),
                        dpt.getPaqTraC()
                ));
            }
            return ldptn;
        }
        return ldptn;
    }

    /**
     * Each cloud lot line becomes a local line plus a new, unsaved local Lote for the same
     * article. The lot id in the key is -1 until the caller saves the lot and copies its id in.
     */
    private List<jalralio.smodulos.jpa.DetalleTLote> convertirDetLot(DetalleTLote[] lDetTLot, long traId) throws ParseException {
        List<jalralio.smodulos.jpa.DetalleTLote> ldtn = new ArrayList<>();
        if (lDetTLot != null) {
            for (DetalleTLote dtl : lDetTLot) {
                Articulo art = nubeController.findEntidadLocal(Articulo.class, dtl.getDetalleTLotePK().getArtId());
                jalralio.smodulos.jpa.DetalleTLote dtlLoc = new jalralio.smodulos.jpa.DetalleTLote(new jalralio.smodulos.jpa.DetalleTLotePK(traId,
                        art.getArtId(), -1L),
                        dtl.getCantidad());
                // A new local lot is built from the cloud lot, and its dates are parsed with
                // JalralioEA.sdf.
                Lote ln = dtl.getLote();
                jalralio.smodulos.jpa.Lote l = new jalralio.smodulos.jpa.Lote(null,
                        ln.getNumLote(),
                        JalralioEA.sdf.parse(ln.getFechaFab()),
                        JalralioEA.sdf.parse(ln.getFechaCad()),
                        ln.getExisInicial(),
                        ln.getExisActual(),
                        ln.getStatus());
                // Setting the article here ties the new lot to the local article that the line
                // refers to.
                l.setArticulo(art);
                dtlLoc.setLote(l);
                ldtn.add(dtlLoc);
            }
            return ldtn;
        }
        return ldtn;
    }

    /**
     * Works like the lot converter above, for package lots. The key holds traId, package, article
     * and a -1 lot id, which bajarTraspasosNuevos replaces once the lot is saved.
     */
    private List<jalralio.smodulos.jpa.DetallePaqTLote> convertirDetPaqLot(DetallePaqTLote[] lDetPaqTLot, long traId) throws ParseException {
        List<jalralio.smodulos.jpa.DetallePaqTLote> ldptn = new ArrayList<>();
        if (lDetPaqTLot != null) {
            for (DetallePaqTLote dptl : lDetPaqTLot) {
                Articulo art = nubeController.findEntidadLocal(Articulo.class, dptl.getDetallePaqTLotePK().getArticulo());
                Articulo paq = nubeController.findEntidadLocal(Articulo.class, dptl.getDetallePaqTLotePK().getPaquete());
                jalralio.smodulos.jpa.DetallePaqTLote dptlLoc = new jalralio.smodulos.jpa.DetallePaqTLote(new jalralio.smodulos.jpa.DetallePaqTLotePK(traId,
                        paq.getArtId(),
                        art.getArtId(),
                        -1L),
                        dptl.getCantidad());
                Lote ln = dptl.getLote();
                jalralio.smodulos.jpa.Lote l = new jalralio.smodulos.jpa.Lote(null,
                        ln.getNumLote(),
                        JalralioEA.sdf.parse(ln.getFechaFab()),
                        JalralioEA.sdf.parse(ln.getFechaCad()),
                        ln.getExisInicial(),
                        ln.getExisActual(),
                        ln.getStatus());
                l.setArticulo(art);
                dptlLoc.setLote(l);
                ldptn.add(dptlLoc);
            }
            return ldptn;
        }
        return ldptn;
    }

    /**
     * Uploads local traspasos that have no cloud link, ten per batch. Exceptions are not caught,
     * so one failure stops this pass and the rest of the sync. Unlike the other loops there is no
     * progress flag: it repeats for as long as registrosPorSubir returns more than zero.
     */
    private void subirTraspasosNuevos() throws NubeJalralioException, java.rmi.RemoteException, AxisFault, JalralioEAException {
        long r = nubeController.registrosPorSubir(jalralio.smodulos.jpa.Traspaso.class);
        int i = 1;
        if (r > 0) {
            do {
                System.out.println("Subiendo traspasos proceso " + (i++));
                List<NubeHistorial<jalralio.smodulos.jpa.Traspaso>> lTra = nubeController.listaRegistrosPorSubir(jalralio.smodulos.jpa.Traspaso.class, 10);
                for (NubeHistorial<jalralio.smodulos.jpa.Traspaso> nh : lTra) {
                    jalralio.smodulos.jpa.Traspaso t = nh.getEntidad();
                    System.out.println("Subiendo traspaso: " + t.getAliasOri());
                    Traspaso traNub = convertir(t, null);
                    // With no history row, the upload is attributed to "admin".
                    String usuSic = nh.getHistorial()==null?"admin":nh.getHistorial().getUsuario().getUsuario();
                    Long strId = null;
                    // A linked request is sent as its cloud id. An unlinked request, or no request
                    // at all, sends null.
                    if (t.getSolicitudTraspaso() != null) {
                        NubeEntidad<SolicitudTraspaso> neStr = nubeController.findNubeEntidad(SolicitudTraspaso.class, t.getSolicitudTraspaso().getStrId());
                        if (neStr != null) {
                            strId = neStr.getNubeId().getNubId();
                        }
                    }
                    // Each holder carries two arrays, which the service receives below as separate
                    // arguments.
                    TraspasoSync.DetalleTLoteAux dtla = convertirDetLot(t.getDetalleTList());
                    TraspasoSync.DetallePaqTLoteAux dptla = convertirDetPaqLot(t.getDetalleTList());

                    // The service receives the header, the plain, package and lot lines, the
                    // request's cloud id, the local traId and the user. It returns the new cloud
                    // id.
                    Long nubId = JalralioEA.jalralioEA.crearTraspaso(traNub,
                            convertirDet(t.getDetalleTList()),
                            convertirDetPaq(t.getDetalleTList()),
                            dtla.getListaDetalleTLote(),
                            dtla.getListaLotes(),
                            dptla.getListaDetallePaqTLote(),
                            dptla.getListaLotes(),
                            strId,
                            t.getTraId().longValue(),
                            usuSic);
                    System.out.println("Vinculando local");
                    // The link is keyed by the local class's simple name and the local id, and it
                    // stores the returned cloud id.
                    nubeController.crearNubeId(new NubeId(new NubeIdPK(jalralio.smodulos.jpa.Traspaso.class.getSimpleName(),
                            t.getTraId().longValue()),
                            nubId.longValue())
                    );
                }
                // Re-counted after each batch of up to ten, so records added meanwhile are picked
                // up in the same pass.
                r = nubeController.registrosPorSubir(jalralio.smodulos.jpa.Traspaso.class);
            } while (r > 0);
        }
    }

    /**
     * Creates local copies of cloud traspasos and links each one on both sides. A local match by
     * folio, origin and destination is only linked and not created again, so a traspaso whose
     * earlier link failed is not duplicated.
     */
    private void bajarTraspasosNuevos() throws AxisFault, RemoteException, JalralioEAException, ParseException, Exception {
        long r = JalralioEA.jalralioEA.traPorBajar();
        int i = 1;
        boolean avance;
        if (r > 0) {
            do {
                avance = false;
                System.out.println("Bajando traspasos proceso " + (i++));
                // Each pass fetches a fresh list from the service; nothing is paged locally.
                TraspasoAuxiliar[] lTra = JalralioEA.jalralioEA.listaTraPorBajar();
                for (TraspasoAuxiliar traNub : lTra) {
                    System.out.println("Buscando traspaso: " + traNub.getTraspaso().getAliasOri());
                    jalralio.smodulos.jpa.Traspaso traLoc = traspasoController.buscarTraspaso(traNub.getTraspaso().getFolio(), traNub.getTraspaso().getSucOri(), traNub.getTraspaso().getSucDes());
                    if (traLoc == null) {
                        traLoc = convertir(traNub.getTraspaso(), traLoc);
                        System.out.println("Creando traspaso en base local: " + traLoc.getAliasOri());
                        // Everything for one traspaso is written in one transaction. The header
                        // goes first, since its traId is read for every detail key. Plain and
                        // package lines follow, and each lot is saved before its line because the
                        // line's key needs the lot id. A failure rolls back, is logged and
                        // rethrown, ending the sync with this traspaso unlinked.
                        EntityManager em = nubeController.getEntityManager();
                        if (em != null) {
                            try {
                                em.getTransaction().begin();
                                traspasoController.crearConHis(traLoc, em);
                                List<jalralio.smodulos.jpa.DetalleT> lDetT = convertirDet(traNub.getListaDetalleT(), traLoc.getTraId());
                                for (jalralio.smodulos.jpa.DetalleT dt : lDetT) {
                                    em.persist(dt);
                                }
                                List<jalralio.smodulos.jpa.DetallePaqT> lDetPaqT = convertirDetPaq(traNub.getListaDetallePaqT(), traLoc.getTraId());
                                for (jalralio.smodulos.jpa.DetallePaqT dp : lDetPaqT) {
                                    em.persist(dp);
                                }

                                List<jalralio.smodulos.jpa.DetalleTLote> lDetLot = convertirDetLot(traNub.getListaDetalleTLote(), traLoc.getTraId());
                                for (jalralio.smodulos.jpa.DetalleTLote dtl : lDetLot) {
                                    // The lot is tied to this traspaso and saved with history
                                    // before its line, so getLotId is now set and replaces the -1
                                    // placeholder. For example, a saved lot id of 57 turns the key
                                    // into (traId, article, 57).
                                    dtl.getLote().setTraspaso(traLoc);
                                    loteController.crearConHis(dtl.getLote(), em);
                                    dtl.getDetalleTLotePK().setLotId(dtl.getLote().getLotId());
                                    em.persist(dtl);
                                }

                                List<jalralio.smodulos.jpa.DetallePaqTLote> lPaqLot = convertirDetPaqLot(traNub.getListaDetallePaqTLote(), traLoc.getTraId());
                                for (jalralio.smodulos.jpa.DetallePaqTLote dptl : lPaqLot) {
                                    dptl.getLote().setTraspaso(traLoc);
                                    loteController.crearConHis(dptl.getLote(), em);
                                    dptl.getDetallePaqTLotePK().setLotId(dptl.getLote().getLotId());
                                    em.persist(dptl);
                                }
                                    
                                em.getTransaction().commit();
                                // The notice is shown only after a successful commit; a failed
                                // write shows none.
                                NotificationSystem.show("Nuevo solicitud de traspaso por aplicar: Folio: "
                                        + traLoc.getFolio() + " Sucursal: "
                                        + traLoc.getAliasOri(),
                                        LazyElement.find("jalralio.setraspasosentc.PTraspasosEntC"),
                                        NotificationSystem.ALERTA_ICO);
                            } catch (Exception ex) {
                                try {
                                    em.getTransaction().rollback();
                                } catch (Exception e) {
                                    Logger.getLogger(TraspasoSync.class.getName()).log(Level.SEVERE, null, e);
                                }
                                Logger.getLogger(TraspasoSync.class.getName()).log(Level.SEVERE, null, ex);
                                throw ex;
                            } finally {
                                em.close();
                            }
                        }
                    }

                    //Vincular traspaso =======================================
                    System.out.println("Vinculando remoto");
                    // The remote link goes first. The local link is written and avance set only if
                    // the service accepts it, so a refused link leaves the traspaso to be offered
                    // again.
                    boolean v = JalralioEA.jalralioEA.vincular(Traspaso.class, traNub.getTraspaso().getTraId().longValue(), traLoc.getTraId().longValue());
                    if (v) {
                        System.out.println("Vinculando local");
                        nubeController.crearNubeId(new NubeId(new NubeIdPK(jalralio.smodulos.jpa.Traspaso.class.getSimpleName(),
                                traLoc.getTraId().longValue()),
                                traNub.getTraspaso().getTraId().longValue())
                        );
                        avance = true;
                    }
                }
                // The loop ends when the server stops counting these traspasos, which depends on
                // the vincular call above, or after a pass that links none: those wait for the
                // next sync.
                r = JalralioEA.jalralioEA.traPorBajar();
            } while (r > 0 && avance);
        }
    }

    /**
     * Sends local edits of traspasos that are already in the cloud, ten per batch, each under its
     * stored cloud id.
     */
    private void subirTraspasosPorEditar() throws NubeJalralioException, java.rmi.RemoteException, AxisFault, JalralioEAException {
        long r = nubeController.registrosPorEditar(jalralio.smodulos.jpa.Traspaso.class);
        int i = 1;
        boolean avance;
        if (r > 0) {
            do {
                avance = false;
                System.out.println("Subiendo traspasos por editar proceso " + (i++));
                List<NubeHistorialEditar<jalralio.smodulos.jpa.Traspaso>> lTra = nubeController.listaRegistrosPorEditar(jalralio.smodulos.jpa.Traspaso.class, 10);
                for (NubeHistorialEditar<jalralio.smodulos.jpa.Traspaso> nh : lTra) {
                    jalralio.smodulos.jpa.Traspaso t = nh.getEntidad();
                    NubeAct na = nh.getNubeAct();
                    System.out.println("Editando traspaso: " + t.getAliasOri());
                    // The cloud id comes from NubeAct, so the edit is sent for that existing cloud
                    // record.
                    Traspaso traNub = convertir(t, nh.getNubeAct().getNubeId().getNubId());
                    // The user comes from the NubeAct history rather than from the entity; with no
                    // history, "admin" is sent.
                    String usuSic = na.getHistorial()==null?"admin":na.getHistorial().getUsuario().getUsuario();
                    // A false reply leaves the record unmarked, so it is counted again by
                    // registrosPorEditar. A pass that marks none ends the loop; the next sync
                    // sends those again.
                    if (JalralioEA.jalralioEA.editarTraspaso(traNub,usuSic)) {
                        System.out.println("Marcando traspaso como editado");
                        // The pending edit is marked done locally, through nubeController.editar,
                        // only after the service returns true.
                        na.setActualizado(true);
                        nubeController.editar(na);
                        avance = true;
                    }
                }
                r = nubeController.registrosPorEditar(jalralio.smodulos.jpa.Traspaso.class);
            } while (r > 0 && avance);
        }
    }

    /**
     * Applies cloud edits to local traspasos. Unlike the download of new ones, errors are logged
     * and not rethrown, and the traspaso is not marked edited. A pass that marks none edited ends
     * the loop; those still pending wait for the next sync.
     */
    private void bajarTraspasosPorEditar() throws JalralioEAException, AxisFault, RemoteException {
        long r = JalralioEA.jalralioEA.traPorEditar();
        int i = 1;
        boolean avance;
        if (r > 0) {
            do {
                avance = false;
                System.out.println("Bajando traspasos a editar proceso " + (i++));
                Traspaso[] lTra = JalralioEA.jalralioEA.listaTraPorEditar();
                for (Traspaso traNub : lTra) {
                    System.out.println("Buscando traspaso: " + traNub.getAliasOri());
                    System.out.println("Nube Id: " + traNub.getTraId());
                    // Cloud edits for traspasos with no local link are skipped and not marked, so
                    // they come back in the next list. A batch made only of such records ends the
                    // loop.
                    jalralio.smodulos.jpa.Traspaso traLoc = nubeController.findEntidadLocal(jalralio.smodulos.jpa.Traspaso.class, traNub.getTraId());

                    if (traLoc != null) {
                        System.out.println("Nombre Traspaso: " + traLoc.getAliasOri());
                        System.out.println("Local Id: " + traLoc.getTraId());
                        EntityManager em = nubeController.getEntityManager();
                        try {
                            em.getTransaction().begin();
                            // The edited header is saved with history first, and the returned
                            // Historial is passed to the stock update below. convertir builds a
                            // new entity rather than changing traLoc, so the checks below compare
                            // traLoc's status with the incoming one.
                            Historial his = traspasoController.editarConHis(convertir(traNub, traLoc), em);
                            //Aqui se actualizan los demás datos referentes a las existencias y al comentario
                            if (traLoc.getStatus() != -1 && traNub.getStatus() == -1) { // Si a traspaso se le cambio el status a cancelado se actualizan las existencias
                                // Because && binds tighter than ||, this reads as status 2, or
                                // status 1 with this branch as origin. For example, status 1 seen
                                // at a destination branch reverses no stock here, but the
                                // cancellation notice below still shows.
                                if (traLoc.getStatus() == 2 //Si ya estaba aplicado solo se cancelar por edicion
                                        || traLoc.getStatus() == 1 && JalralioEA.jalralioEA.getSucId().intValue() == traLoc.getSucOri()) { //Si no estaba aplicado solo si es sucursal de salida aplica la cancelacion por edicion

                                    // On each line the cancellation flag is set to 0 for service
                                    // articles and 1 otherwise, on plain and package lines alike.
                                    // Every lot's current stock is lowered by the quantity the
                                    // line holds; a lot line of 4 units calls
                                    // updateExistenciaActual with -4.
                                    for (jalralio.smodulos.jpa.DetalleT dt : traLoc.getDetalleTList()) {
                                        dt.setMovTraC(dt.getArticulo().getServicio()? 0:1);
                                        em.merge(dt);

                                        for (jalralio.smodulos.jpa.DetallePaqT dp : dt.getDetallePaqTList()) {
                                            dp.setPaqTraC(dp.getArticulo1().getServicio()? 0:1);
                                            em.merge(dp);
                                            
                                            if (dp.getDetallePaqTLoteList() != null && !dp.getDetallePaqTLoteList().isEmpty()) {
                                                for (jalralio.smodulos.jpa.DetallePaqTLote dptl : dp.getDetallePaqTLoteList()) {
                                                    loteController.updateExistenciaActual(dptl.getLote(), dptl.getCantidad().negate(), em);
                                                }
                                            }
                                        }
                                        if (dt.getDetalleTLoteList() != null && !dt.getDetalleTLoteList().isEmpty()) {
                                            for (jalralio.smodulos.jpa.DetalleTLote dtl : dt.getDetalleTLoteList()) {
                                                loteController.updateExistenciaActual(dtl.getLote(), dtl.getCantidad().negate(), em);
                                            }
                                        }
                                        // Article stock is adjusted once per detail line. The call
                                        // is told whether this branch is the destination and
                                        // records the change under the edit's history.
                                        articuloController.
                                                updateExistenciaCancelar(dt,
                                                        JalralioEA.jalralioEA.getSucId().intValue() == traNub.getSucDes(),
                                                        his,
                                                        em);
                                    }

                                }
                                // The cancellation notice depends only on which branch this is,
                                // not on whether stock was reversed; a branch that is neither
                                // origin nor destination sees no notice.
                                if (JalralioEA.jalralioEA.getSucId().intValue() == traNub.getSucDes()) { //Si la sucursal local es destino
                                    NotificationSystem.show("Hay un traspaso de entrada cancelado: Folio: " + traLoc.getFolio() + " Sucursal:  " + traLoc.getAliasOri(),
                                            LazyElement.find("jalralio.setraspasosentc.PTraspasosEntC"),
                                            NotificationSystem.ALERTA_ICO);
                                } else if (JalralioEA.jalralioEA.getSucId().intValue() == traNub.getSucOri()) {
                                    NotificationSystem.show("Hay un traspaso de salida cancelado: Folio: " + traLoc.getFolio() + " Sucursal:  " + traLoc.getAliasOri(),
                                            LazyElement.find("jalralio.setraspasossalc.PTraspasosSalC"),
                                            NotificationSystem.ALERTA_ICO);
                                }
                            }
                            // A cancellation wins over a later apply. If the local copy is
                            // cancelled and the cloud says applied, the status is forced back to
                            // -1 and saved again through editarNubeConHis. Since traNub now holds
                            // -1, the applied notice below is skipped in that case.
                            if (traLoc.getStatus() == -1 && traNub.getStatus() == 2) { //Si ya fue cancelado y ahora se aplico, vuelve a su status anterior y se edita
                                traNub.setStatus(-1);
                                traspasoController.editarNubeConHis(convertir(traNub, traLoc), em);
                            }
                            // Only the origin branch is told, and only when the status changes to
                            // 2 from anything else.
                            if (traLoc.getStatus() != 2 && traNub.getStatus() == 2) {
                                if (JalralioEA.jalralioEA.getSucId().intValue() == traNub.getSucOri()) { //Si la sucursal local es origen
                                    NotificationSystem.show("El traspaso con Folio: " + traLoc.getFolio() + " Sucursal:  "
                                            + traLoc.getAliasOri() + " ha sido aplicado",
                                            LazyElement.find("jalralio.setraspasossalc.PTraspasosSalC"),
                                            NotificationSystem.ALERTA_ICO);
                                }
                            }
                            
                            // The cloud record is marked edited only after the local commit, so an
                            // edit that fails locally stays pending on the server.
                            em.getTransaction().commit();
                            System.out.println("Marcar como editado");
                            JalralioEA.jalralioEA.marcarEditado(Traspaso.class, traNub.getTraId().longValue());
                            avance = true;
                        } catch (Exception ex) {
                            // The failure is logged and swallowed: avance is not set for this
                            // record, and the loop goes on with the next one.
                            try {
                                em.getTransaction().rollback();
                            } catch (Exception exc) {
                                Logger.getLogger(TraspasoSync.class.getName()).log(Level.SEVERE, null, exc);
                            }
                            Logger.getLogger(TraspasoSync.class.getName()).log(Level.SEVERE, null, ex);
                        } finally {
                            em.close();
                        }
                    }
                }
                r = JalralioEA.jalralioEA.traPorEditar();
            } while (r > 0 && avance);
        }
    }

    /**
     * Returns convertirDetLot's two index-aligned arrays together: lot lines and the lots they
     * belong to. As a non-static inner class, each instance is tied to a TraspasoSync.
     */
    class DetalleTLoteAux {

        private DetalleTLote[] listaDetalleTLote;
        private Lote[] listaLotes;

        public DetalleTLoteAux(DetalleTLote[] listaDetalleTLote, Lote[] listaLotes) {
            this.listaDetalleTLote = listaDetalleTLote;
            this.listaLotes = listaLotes;
        }

        public DetalleTLote[] getListaDetalleTLote() {
            return listaDetalleTLote;
        }

        public void setListaDetalleTLote(DetalleTLote[] listaDetalleTLote) {
            this.listaDetalleTLote = listaDetalleTLote;
        }

        public Lote[] getListaLotes() {
            return listaLotes;
        }

        public void setListaLotes(Lote[] listaLotes) {
            this.listaLotes = listaLotes;
        }

    }

    /**
     * Plays the same role as DetalleTLoteAux for package-line lots, holding the two index-aligned
     * arrays built by convertirDetPaqLot.
     */
    class DetallePaqTLoteAux {

        private DetallePaqTLote[] listaDetallePaqTLote;
        private Lote[] listaLotes;

        public DetallePaqTLoteAux(DetallePaqTLote[] listaDetallePaqTLote, Lote[] listaLotes) {
            this.listaDetallePaqTLote = listaDetallePaqTLote;
            this.listaLotes = listaLotes;
        }

        public DetallePaqTLote[] getListaDetallePaqTLote() {
            return listaDetallePaqTLote;
        }

        public void setListaDetallePaqTLote(DetallePaqTLote[] listaDetallePaqTLote) {
            this.listaDetallePaqTLote = listaDetallePaqTLote;
        }

        public Lote[] getListaLotes() {
            return listaLotes;
        }

        public void setListaLotes(Lote[] listaLotes) {
            this.listaLotes = listaLotes;
        }

    }
}
