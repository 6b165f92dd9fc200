/*
 * Keeps package articles (articles with a component list) in step between the local database and a
 * remote service reached through JalralioEA.jalralioEA. sincronizar reads the "Paquete" permission
 * and runs up to four passes in a fixed order: upload local edits, download cloud edits, download
 * new cloud packages, then upload new local packages. Every pass translates ids at the boundary:
 * local ids become cloud ids through findNubeEntidad(...).getNubeId().getNubId(), and cloud ids
 * become local entities through findEntidadLocal. Clave clashes are settled by
 * generarClaveDePaquete, and each new pairing is recorded remotely with vincular and locally with
 * crearNubeId. revisarInconsistencias separately works through recorded status mismatches.
 */
package jalralio.ea.ws;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.axis.AxisFault;

import jalralio.nube.ws.Articulo;
import jalralio.nube.ws.CrearEditarClave;
import jalralio.nube.ws.NubeJalralioException;
import jalralio.nube.ws.PaqueteImpuestoTag;
import jalralio.smodulos.NubeEntidad;
import jalralio.smodulos.NubeHistorial;
import jalralio.smodulos.NubeHistorialEditar;
import jalralio.smodulos.controller.ArticuloController;
import jalralio.smodulos.controller.ImpuestoController;
import jalralio.smodulos.controller.NubeController;
import jalralio.smodulos.controller.PermisoSyncController;
import jalralio.smodulos.controller.TagController;
import jalralio.smodulos.jpa.Categoria;
import jalralio.smodulos.jpa.Impuesto;
import jalralio.smodulos.jpa.NubeAct;
import jalralio.smodulos.jpa.NubeId;
import jalralio.smodulos.jpa.NubeIdPK;
import jalralio.smodulos.jpa.NubeInc;
import jalralio.smodulos.jpa.Paquete;
import jalralio.smodulos.jpa.PermisoSync;
import jalralio.smodulos.jpa.Tag;
import jalralio.smodulos.jpa.Unidad;

/**
 * Holds no sync state of its own between calls; all progress is kept in the tables read through
 * the controllers, so a pass that stops early simply resumes from the pending counts on the next
 * call.
 */
public class PaqueteSync {

    /**
     * Supplied by the caller and used for id mapping, link records, pending counts and the local
     * create and edit of packages.
     */
    private NubeController nubeController;
    /**
     * The four controllers below are built in the constructor and share nubeController's
     * EntityManagerFactory.
     */
    private ArticuloController articuloController;
    private ImpuestoController impuestoController;
    private TagController tagController;
    private PermisoSyncController permisoSyncController;

    /**
     * Requires a nubeController whose getEntityManager() already returns a live entity manager,
     * because each controller is given that manager's factory right away.
     */
    public PaqueteSync(NubeController nubeController) {
        articuloController = new ArticuloController();
        impuestoController = new ImpuestoController();
        tagController = new TagController();
        permisoSyncController = new PermisoSyncController();

        this.nubeController = nubeController;
        // Giving every controller the same factory keeps their lookups and writes on the same
        // persistence unit that nubeController uses.
        articuloController.setEntityManagerFactory(nubeController.getEntityManager().getEntityManagerFactory());
        impuestoController.setEntityManagerFactory(nubeController.getEntityManager().getEntityManagerFactory());
        tagController.setEntityManagerFactory(nubeController.getEntityManager().getEntityManagerFactory());
        permisoSyncController.setEntityManagerFactory(nubeController.getEntityManager().getEntityManagerFactory());
    }

    /**
     * Local edits go up before cloud edits come down, and new cloud packages come down before new
     * local ones go up. So bajarPaquetesNuevos can adopt an unlinked local package with the same
     * clave and link it before subirPaquetesNuevos runs.
     */
    public void sincronizar() throws NubeJalralioException, AxisFault, RemoteException, JalralioEAException {
        // With no permission row nothing is synchronized; each flag then turns its passes on or
        // off on its own.
        PermisoSync ps = permisoSyncController.buscarPermiso("Paquete");
        if (ps != null) {
            // getSubir is read twice, so one flag controls both upload passes that surround the
            // download passes.
            if (ps.getSubir()) {
                System.out.println("SUBIR");
                subirPaquetesPorEditar();
            }

            // Both download passes depend on the same flag and always run as a pair, edits first.
            if (ps.getBajar()) {
                System.out.println("BAJAR");
                bajarPaquetesPorEditar();
                bajarPaquetesNuevos();
            }

            if (ps.getSubir()) {
                System.out.println("SUBIR");
                subirPaquetesNuevos();
            }
        }
    }

    /**
     * Builds the service DTO from a local article. nubId is the cloud id when it is known and null
     * for a package that the cloud has not seen yet. Category, units, taxes, tags and components
     * are not carried here; callers send them as separate id arrays.
     */
    private Articulo convertir(jalralio.smodulos.jpa.Articulo paqLoc, Integer nubId) {
        return new Articulo(
            nubId,
            paqLoc.getClave(),
            paqLoc.getClaveAlterna(),
            paqLoc.getDescripcion(),
            paqLoc.getServicio(),
            paqLoc.getFactor(),
            paqLoc.getPrecioCompra(),
            paqLoc.getMargen1(),
            paqLoc.getMargen2(),
            paqLoc.getMargen3(),
            paqLoc.getMargen4(),
            paqLoc.getPrecio1(),
            paqLoc.getPrecio2(),
            paqLoc.getPrecio3(),
            paqLoc.getPrecio4(),
            paqLoc.getMayoreo1(),
            paqLoc.getMayoreo2(),
            paqLoc.getMayoreo3(),
            paqLoc.getMayoreo4(),
            paqLoc.getCaracteristicas(),
            paqLoc.getIepsActivo(),
            paqLoc.getCuotaIeps(),
            paqLoc.getCuentaPredial(),
            paqLoc.getLote(),
            paqLoc.getReceta(),
            paqLoc.getGranel(),
            paqLoc.getTipo(),
            paqLoc.getPeso(),
            paqLoc.getStatus(),
            null,
            null,
            null);
    }

    /**
     * Builds a detached local article from the cloud DTO. locId null means a new row and a
     * non-null locId overwrites that row when it is saved. Several fields get fixed values ("", 0,
     * 0, BigDecimal.ZERO), and getPrecioCompra fills two adjacent constructor slots. Relations are
     * left unset and callers set category, units, taxes and tags afterwards.
     */
    private jalralio.smodulos.jpa.Articulo convertir(Articulo paqNub, Integer locId) {
        return new jalralio.smodulos.jpa.Articulo(
            locId,
            paqNub.getClave(),
            paqNub.getClaveAlterna(),
            paqNub.getDescripcion(),
            paqNub.isServicio(),
            "",
            0,
            0,
            paqNub.getFactor(),
            paqNub.getPrecioCompra(),
            paqNub.getPrecioCompra(),
            paqNub.getMargen1(),
            paqNub.getMargen2(),
            paqNub.getMargen3(),
            paqNub.getMargen4(),
            paqNub.getPrecio1(),
            paqNub.getPrecio2(),
            paqNub.getPrecio3(),
            paqNub.getPrecio4(),
            paqNub.getMayoreo1(),
            paqNub.getMayoreo2(),
            paqNub.getMayoreo3(),
            paqNub.getMayoreo4(),
            BigDecimal.ZERO,
            paqNub.getCaracteristicas(),
            paqNub.isIepsActivo(),
            paqNub.getCuotaIeps(),
            paqNub.getCuentaPredial(),
            paqNub.isLote(),
            paqNub.isReceta(),
            paqNub.isGranel(),
            paqNub.getTipo(),
            paqNub.getPeso(),
            paqNub.getStatus());
    }

    /**
     * Only entries whose local article has components are acted on; others are left unmarked. If
     * puedeRemoverse is true, the entry is marked reviewed with no change. Otherwise status is set
     * to 1 locally and in the cloud, and the entry is marked only if both edits finish without an
     * exception.
     */
    public void revisarInconsistencias() throws NubeJalralioException, RemoteException, AxisFault, JalralioEAException {
        // Inconsistencies are stored per entity class; here only those recorded for local Articulo
        // rows are read.
        List<NubeInc> lInc = nubeController.listaInconsistencias(jalralio.smodulos.jpa.Articulo.class);
        if (!lInc.isEmpty()) {
            System.out.println("Revisando Inconsistencias");
            for (NubeInc ni : lInc) {
                System.out.println("Revisando Paquetes");
                // The stored id is cast to int because the local controllers take Integer ids.
                Integer id = (int) ni.getId();
                jalralio.smodulos.jpa.Articulo paq = articuloController.find(id);
                // An entry whose article has no components is skipped without being marked, so it
                // is listed again on the next call.
                if (!paq.getPaqueteList1().isEmpty()) {
                    boolean error = false;
                    // When puedeRemoverse returns true, error stays false and the entry is marked
                    // reviewed below without any edit.
                    if (!articuloController.puedeRemoverse(id)) {
                        System.out.println("Modificar status");
                        // The NubeEntidad pairs the local article with its NubeId; the cloud id
                        // used for the remote edit comes from that pair.
                        NubeEntidad<jalralio.smodulos.jpa.Articulo> ne = nubeController.findNubeEntidad(jalralio.smodulos.jpa.Articulo.class, id.longValue());
                        jalralio.smodulos.jpa.Articulo paqLoc = ne.getEntidad();
                        // The new status is only in memory until editarPaquete saves it below.
                        paqLoc.setStatus(1);

                        // getUnidad maps to neUniCom and getUnidad1 to neUniVen, and the remote
                        // call takes them in that order.
                        NubeEntidad<Categoria> neCat = nubeController.findNubeEntidad(Categoria.class, paqLoc.getCategoria().getCatId().longValue());
                        NubeEntidad<Unidad> neUniCom = nubeController.findNubeEntidad(Unidad.class, paqLoc.getUnidad().getUniId().longValue());
                        NubeEntidad<Unidad> neUniVen = nubeController.findNubeEntidad(Unidad.class, paqLoc.getUnidad1().getUniId().longValue());

                        // Arma lista de impuestos remotos
                        List<Integer> lImpIds = new ArrayList<>();
                        // Every tax and tag must already be linked to the cloud, because
                        // getNubeId() is read from each lookup without a null check.
                        for (Impuesto imp : paqLoc.getImpuestoList()) {
                            NubeEntidad<Impuesto> neImp = nubeController.findNubeEntidad(Impuesto.class, imp.getImpId().longValue());
                            lImpIds.add((int) neImp.getNubeId().getNubId());
                        }

                        List<Integer> lTagIds = new ArrayList<>();
                        for (Tag tag : paqLoc.getTagList()) {
                            NubeEntidad<Tag> neTag = nubeController.findNubeEntidad(Tag.class, tag.getTagId().longValue());
                            lTagIds.add((int) neTag.getNubeId().getNubId());
                        }

                        // lArt and lCant are parallel: index k of each comes from the same Paquete
                        // row, pairing a component's cloud id with its quantity.
                        List<Integer> lArt = new ArrayList<>();
                        List<BigDecimal> lCant = new ArrayList<>();
                        for (Paquete p : paqLoc.getPaqueteList1()) {
                            NubeEntidad<jalralio.smodulos.jpa.Articulo> neArt = nubeController.findNubeEntidad(jalralio.smodulos.jpa.Articulo.class,
                                (long) p.getPaquetePK().getArticulo());
                            // Diagnostic output that prints each local component id next to its
                            // cloud id.
                            System.out.println("A: " + p.getPaquetePK().getArticulo() + " NEA: " + neArt.getNubeId().getNubId());
                            lArt.add((int) neArt.getNubeId().getNubId());
                            lCant.add(p.getCantidad());
                        }

                        // The local edit runs before the cloud edit. If only the cloud call fails,
                        // the local status is already 1 and the entry stays pending, so the whole
                        // edit is repeated next time.
                        try {
                            // Editar en locales
                            nubeController.editarPaquete(paqLoc, lArt, lCant);

                            // Editar en la Nube
                            Articulo paqNub = convertir(paqLoc, (int) ne.getNubeId().getNubId());
                            // The remote edit is attributed to the fixed user "adminNube" rather
                            // than to a history user.
                            JalralioEA.jalralioEA.editarPaquete(paqNub,
                                lArt.toArray(new Integer[lArt.size()]),
                                lCant.toArray(new BigDecimal[lCant.size()]),
                                (int) neCat.getNubeId().getNubId(),
                                (int) neUniCom.getNubeId().getNubId(),
                                (int) neUniVen.getNubeId().getNubId(),
                                lImpIds.toArray(new Integer[lImpIds.size()]),
                                lTagIds.toArray(new Integer[lTagIds.size()]),
                                "adminNube");
                        } catch (Exception e) {
                            // Any exception from either edit is swallowed here; its only effect is
                            // that the entry is not marked reviewed.
                            error = true;
                        }
                    }

                    // Also reached when puedeRemoverse was true, which clears the entry without
                    // touching the article.
                    if (!error) {
                        // Elimina de la tabla de inconsistencias
                        nubeController.marcarInconsistenciaRevisada(ni);
                    }
                }
            }
        } else {
            // Diagnostic output when there are no inconsistencies to review.
            System.out.println("Lista de Inconsistencias Vacía");
        }
    }

    /**
     * Takes pending local packages in batches of 10 and creates each one in the cloud, then
     * records the link locally. Unlike the other passes, this loop has no progress flag: it
     * repeats until paquetesPorSubir reports zero.
     */
    private void subirPaquetesNuevos() throws NubeJalralioException, RemoteException, AxisFault, JalralioEAException {
        // The count is read again after each batch; only a count of zero ends the loop.
        long r = nubeController.paquetesPorSubir();
        int i = 1;
        if (r > 0L) {
            do {
                System.out.println("Subiendo paquetes proceso " + i++);
                // Up to 10 pending packages per request, each paired with its history record.
                List<NubeHistorial<jalralio.smodulos.jpa.Articulo>> lPaq = nubeController.listaPaquetesPorSubir(10);
                for (NubeHistorial<jalralio.smodulos.jpa.Articulo> nh : lPaq) {
                    jalralio.smodulos.jpa.Articulo p = nh.getEntidad();
                    System.out.println("Subiendo paquete: " + p.getDescripcion());

                    // The category, both units, every tax, every tag and every component must
                    // already be linked, because each getNubeId() is read without a null check.
                    NubeEntidad<Categoria> neCat = nubeController.findNubeEntidad(Categoria.class, p.getCategoria().getCatId().longValue());
                    NubeEntidad<Unidad> neUniCom = nubeController.findNubeEntidad(Unidad.class, p.getUnidad().getUniId().longValue());
                    NubeEntidad<Unidad> neUniVen = nubeController.findNubeEntidad(Unidad.class, p.getUnidad1().getUniId().longValue());

                    // Taxes and tags are sent as cloud ids, so local ids are translated one by one
                    // through their link records.
                    List<Integer> lImpIds = new ArrayList<>();
                    for (Impuesto imp : p.getImpuestoList()) {
                        NubeEntidad<Impuesto> neImp = nubeController.findNubeEntidad(Impuesto.class, imp.getImpId().longValue());
                        lImpIds.add((int) neImp.getNubeId().getNubId());
                    }

                    List<Integer> lTagIds = new ArrayList<>();
                    for (Tag tag : p.getTagList()) {
                        NubeEntidad<Tag> neTag = nubeController.findNubeEntidad(Tag.class, tag.getTagId().longValue());
                        lTagIds.add((int) neTag.getNubeId().getNubId());
                    }

                    // Arma las listas para enviar al WS
                    List<Integer> lArt = new ArrayList<>();
                    List<BigDecimal> lCant = new ArrayList<>();
                    // Quantities are kept in the same order as the component cloud ids; the
                    // service gets them as two parallel arrays.
                    for (Paquete paq : p.getPaqueteList1()) {
                        NubeEntidad<jalralio.smodulos.jpa.Articulo> neArt = nubeController.findNubeEntidad(jalralio.smodulos.jpa.Articulo.class,
                            (long) paq.getPaquetePK().getArticulo());
                        System.out.println("A: " + paq.getPaquetePK().getArticulo() + " NEA: " + neArt.getNubeId().getNubId());
                        lArt.add((int) neArt.getNubeId().getNubId());
                        lCant.add(paq.getCantidad());
                    }

                    // A null id because the cloud assigns it; the assigned id comes back in the
                    // CrearEditarClave result.
                    Articulo paqNub = convertir(p, null);
                    // A package with no history record is credited to "admin"; otherwise it is
                    // credited to the user on its history record.
                    String usuSic = nh.getHistorial() == null ? "admin" : nh.getHistorial().getUsuario().getUsuario();

                    // Diagnostic output only; these two lines do not affect what is sent.
                    System.out.println("IMPIDS: " + (lImpIds.isEmpty()));
                    System.out.println("CAST: " + (lImpIds.toArray(new Integer[lImpIds.size()])));
                    // Besides the cloud ids, the call passes the local artId and the user.
                    CrearEditarClave cec = JalralioEA.jalralioEA.crearPaquete(paqNub, lArt.toArray(new Integer[lArt.size()]),
                        lCant.toArray(new BigDecimal[lCant.size()]), (int) neCat.getNubeId().getNubId(), (int) neUniCom.getNubeId().getNubId(),
                        (int) neUniVen.getNubeId().getNubId(), lImpIds.toArray(new Integer[lImpIds.size()]), lTagIds.toArray(new Integer[lTagIds.size()]),
                        p.getArtId().longValue(), usuSic);

                    // The cloud id returned here is the one stored in the local link record below.
                    Integer nubId = cec.getId();
                    // isEditar signals that the cloud stored the package under a different clave,
                    // so the local article takes cec.getClave() to keep both sides equal.
                    if (cec.isEditar()) {
                        // Cambia la clave en los locales
                        articuloController.cambiarClave(p.getArtId(), cec.getClave());
                    }

                    // Vincula en BD local
                    System.out.println("Vinculando local");
                    // The link key is the local class's simple name plus the local id, and it maps
                    // to the cloud id just returned.
                    nubeController.crearNubeId(new NubeId(new NubeIdPK(jalralio.smodulos.jpa.Articulo.class.getSimpleName(), p.getArtId().intValue()), nubId.longValue()));
                }
                // Packages linked in this batch are expected to drop out of the count; if the
                // count never reaches zero, the loop keeps requesting batches.
                r = nubeController.paquetesPorSubir();
            } while (r > 0L);
        }
    }

    /**
     * Downloads cloud packages that are not yet linked here. Each one is created locally, or
     * adopted when a usable local package already has the same clave. It is then linked on both
     * sides and any renamed clave is sent back to the cloud.
     */
    private void bajarPaquetesNuevos() throws AxisFault, RemoteException, JalralioEAException {
        // The pending count comes from the cloud; zero skips the pass entirely.
        long r = JalralioEA.jalralioEA.paqPorBajar();
        int i = 1;
        boolean avance;
        if (r > 0L) {
            // A pass that links no package ends the loop; the ones still pending wait for the next sync.
            do {
                avance = false;
                System.out.println("Bajando paquetes proceso " + i++);
                // Each element carries the package DTO together with its taxes, tags and
                // components, all with cloud ids.
                PaqueteImpuestoTag[] lPaq = JalralioEA.jalralioEA.listaPaqPorBajar();
                for (PaqueteImpuestoTag paqImpTag : lPaq) {
                    // paqNub is changed in place below (clave, clave alterna) and is later sent
                    // back to the cloud in that form.
                    Articulo paqNub = paqImpTag.getArticulo();
                    System.out.println("Buscando articulo: " + paqNub.getDescripcion());

                    // Buscar entidades foráneas
                    Categoria cat = nubeController.findEntidadLocal(Categoria.class, paqNub.getCategoria().getCatId().intValue());
                    // Cloud ids are turned into local entities; they must already be linked, or
                    // later use of the lookups fails.
                    Unidad uniCom = nubeController.findEntidadLocal(Unidad.class, paqNub.getUnidad().getUniId().intValue());
                    Unidad uniVen = nubeController.findEntidadLocal(Unidad.class, paqNub.getUnidad1().getUniId().intValue());

                    // Buscar impuestos
                    List<Impuesto> lImp = new ArrayList<>();
                    // Holds cloud tax ids for the optional re-send to the cloud.
                    List<Integer> lImpIds = new ArrayList<>();
                    List<Integer> lImpLocIds = new ArrayList<>();
                    // lImpIds keeps the tax ids exactly as received from the cloud and, if
                    // editarNube is set, is sent back to the cloud. The local buscarImpuestos
                    // lookup takes them mapped to local ids through findEntidadLocal.
                    if (paqImpTag.getListaImpuestos() != null && paqImpTag.getListaImpuestos().length > 0) {
                        // Each cloud tax id is mapped to its local id before the batch lookup.
                        for (jalralio.nube.ws.Impuesto imp : paqImpTag.getListaImpuestos()) {
                            lImpIds.add(imp.getImpId());
                            lImpLocIds.add(nubeController.findEntidadLocal(Impuesto.class, imp.getImpId().intValue()).getImpId());
                        }
                        lImp = impuestoController.buscarImpuestos(lImpLocIds);
                    }

                    // Buscar tag
                    List<Tag> lTag = new ArrayList<>();
                    // Local tag ids for buscarTags; the cloud tag ids are not kept here.
                    List<Integer> lTagIds = new ArrayList<>();
                    // Like taxes, tags are mapped to local ids through findEntidadLocal before
                    // buscarTags is called. The cloud ids are collected again into lNubTagIds when
                    // the package is sent back.
                    if (paqImpTag.getListaTags() != null && paqImpTag.getListaTags().length > 0) {
                        for (jalralio.nube.ws.Tag tag : paqImpTag.getListaTags()) {
                            Tag tl = nubeController.findEntidadLocal(Tag.class, tag.getTagId().intValue());
                            lTagIds.add(tl.getTagId());
                        }
                        lTag = tagController.buscarTags(lTagIds);
                    }

                    // Local component ids and their quantities, in the order the cloud sent them.
                    List<Integer> lArt = new ArrayList<>();
                    List<BigDecimal> lCant = new ArrayList<>();
                    if (paqImpTag.getListaPaquete() != null && paqImpTag.getListaPaquete().length > 0) {
                        for (jalralio.nube.ws.Paquete paq : paqImpTag.getListaPaquete()) {
                            // Each component must already exist locally and be linked, since
                            // getArtId() is read from the lookup directly.
                            lArt.add(nubeController.findEntidadLocal(jalralio.smodulos.jpa.Articulo.class, paq.getPaquetePK().getArticulo()).getArtId());
                            lCant.add(paq.getCantidad());
                        }
                    }

                    // Set when the cloud package must be renamed, which triggers a remote
                    // editarPaquete after the link.
                    boolean editarNube = false;
                    // Busca localmente un paquete con la misma clave
                    jalralio.smodulos.jpa.Articulo paqLoc = articuloController.buscarArticulo(paqNub.getClave(), 0, 3);
                    // A local article with the same clave is adopted only if it has components and
                    // is not yet linked. In either other case the cloud package gets a new clave
                    // and is created locally as a new row.
                    if (paqLoc != null) {
                        // Example: cloud clave "ABC" already used by a plain local article with no
                        // components. The new clave becomes "@BC" if that is free, and the package
                        // is created as a new local row.
                        if (paqLoc.getPaqueteList1().isEmpty()) {
                            // Esta mal el paquete
                            paqLoc = null;
                            // Genera nueva clave
                            paqNub.setClave(generarClaveDePaquete(paqNub.getClave(), 0));
                            // The new clave replaces the cloud one on both sides, so editarNube
                            // makes sure the cloud learns it.
                            editarNube = true;
                        }

                        // Revisa si el paquete local ya está vinculado con la nube
                        if (!editarNube) {
                            // A same-clave local package that is already linked belongs to a
                            // different cloud package and must not be taken over.
                            NubeEntidad<jalralio.smodulos.jpa.Articulo> neArt = nubeController.findNubeEntidad(
                                jalralio.smodulos.jpa.Articulo.class, paqLoc.getArtId().longValue());
                            if (neArt != null) {
                                // Esta mal el artículo
                                paqLoc = null;
                                // Genera nueva clave
                                paqNub.setClave(generarClaveDePaquete(paqNub.getClave(), 0));
                                editarNube = true;
                            }
                        }

                    }

                    // With a null id the package is created locally below. Otherwise the adopted
                    // local article is overwritten with the cloud values, so its status is kept
                    // first for the inconsistency check.
                    int stLoc = paqLoc == null ? paqNub.getStatus() : paqLoc.getStatus();
                    // A null id (no match, or match discarded) creates a new row below; an id
                    // keeps the adopted row and overwrites its fields with the cloud values.
                    paqLoc = convertir(paqNub, paqLoc == null ? null : paqLoc.getArtId());

                    // Agrega entidades foráneas, impuestos, tag, etc
                    paqLoc.setCategoria(cat);
                    // getUnidad1 receives uniVen, matching the order used on upload.
                    paqLoc.setUnidad(uniCom);
                    paqLoc.setUnidad1(uniVen);
                    paqLoc.setImpuestoList(lImp);
                    paqLoc.setTagList(lTag);

                    // Crea el artículo local
                    System.out.println("Creando paquete en base local: " + paqLoc.getDescripcion());

                    // Records that the clave alterna was dropped, so the cloud copy can be cleared
                    // after linking.
                    boolean elimClaAlt = false;
                    // A non-empty clave alterna is dropped if another local article already uses
                    // it as a clave alterna or as a clave. Both copies are cleared so that local
                    // and cloud agree.
                    if (!paqLoc.getClaveAlterna().equals("")) {
                        // Verifica que no exista esa clave alterna en local
                        if (articuloController.existeArticuloClaveAlterna(paqLoc.getClaveAlterna(),
                            paqLoc.getArtId() == null ? 0 : paqLoc.getArtId(), 3)
                            || articuloController.buscarArticulo(paqLoc.getClaveAlterna(),
                                paqLoc.getArtId() == null ? 0 : paqLoc.getArtId(), 3) != null) {
                            // Si existe se elimina
                            paqLoc.setClaveAlterna("");
                            // Only paqNub is changed here; the cloud itself is updated through
                            // ponerClaveAlternaEnBlanco after the link.
                            paqNub.setClaveAlterna("");
                            // This flag is read after the link step, whether or not vincular
                            // succeeded.
                            elimClaAlt = true;
                            System.out.println("Eliminando clave alterna local");
                        }
                    }

                    //verificamos si la clave que se recibe existe como clave alterna local
                    Integer artId = articuloController.buscarArticuloClaveAlterna(paqLoc.getClave(),
                        paqLoc.getArtId() == null ? 0 : paqLoc.getArtId(),
                        3);
                    //si se encontro un producto con clave alterna igual a la clave en local entramos a vaciar la clave alterna
                    if (artId != null) {
                        // Another local article uses this package's clave as its clave alterna.
                        // That clave alterna is blanked locally, and also in the cloud if that
                        // article is linked.
                        System.out.println("Eliminando clave alterna local");
                        // This changes a different article, identified by artId, not the package
                        // being downloaded.
                        articuloController.ponerClaveAlternaEnBlanco(artId);

                        // Verifica en la nube si esta clave esta sincronizada
                        NubeEntidad<jalralio.smodulos.jpa.Articulo> ne = nubeController.findNubeEntidad(
                            jalralio.smodulos.jpa.Articulo.class, artId.longValue());
                        // Only a linked article has a cloud copy to clear; unlinked ones are
                        // changed locally only.
                        if (ne != null) {
                            System.out.println("Eliminando clave alterna en la nube");
                            JalralioEA.jalralioEA.ponerClaveAlternaEnBlanco((int) ne.getNubeId().getNubId(), "adminNube");
                        }
                    }

                    // An exception from the local edit is logged and the package is skipped, so it
                    // is not linked and stays pending.
                    if (paqLoc.getArtId() == null) {
                        // An exception from local creation is not caught here and leaves the whole
                        // method.
                        System.out.println("CREANDO PAQUETE");
                        // paqLoc.getArtId() is read right after this call for the link, so the id
                        // assigned during creation is what gets linked.
                        nubeController.crearPaquete(paqLoc, lArt, lCant);
                    } else {
                        // Only the edit of an adopted package is guarded; creation is not.
                        try {
                            System.out.println("EDITANDO PAQUETE");
                            nubeController.editarPaquete(paqLoc, lArt, lCant);
                        } catch (Exception e) {
                            // The error is logged and the package is left unlinked; it stays
                            // pending in the cloud.
                            Logger.getLogger(PaqueteSync.class.getName()).log(Level.SEVERE, null, e);
                            // Skips the link, inconsistency check and clave updates for this
                            // package.
                            continue;
                        }
                    }
                    // The cloud records the pair of its id and the local id; a false result leaves
                    // the package unlinked locally too.
                    System.out.println("Vinculando remoto");
                    // paqNub.getArtId() is the cloud id here, and paqLoc.getArtId() is the local
                    // id of the created or adopted row.
                    boolean v = JalralioEA.jalralioEA.vincular(Articulo.class, paqNub.getArtId().longValue(), paqLoc.getArtId().longValue());

                    // The local link record and the progress flag depend only on the cloud
                    // accepting the link.
                    if (v) {
                        System.out.println("Vinculando local");
                        // The same key form as on upload, mapped to the cloud id of the downloaded
                        // package.
                        nubeController.crearNubeId(new NubeId(new NubeIdPK(jalralio.smodulos.jpa.Articulo.class.getSimpleName(), paqLoc.getArtId().intValue()), paqNub.getArtId().intValue()));
                        // One successful link in a pass is enough to request another batch.
                        avance = true;
                    }

                    // Si el status en la nube es -1 y localmente no
                    // Crea una inconsistencia
                    if (v && paqNub.getStatus() == -1
                        && stLoc != -1) {
                        // stLoc equals the cloud status for a new row, so only an adopted package
                        // whose local status was not -1 can trigger this. Example: cloud -1,
                        // adopted local status 0, so an entry is recorded.
                        nubeController.crearInconsistencia(jalralio.smodulos.jpa.Articulo.class, paqLoc.getArtId().intValue());
                    }

                    // Runs even when vincular returned false.
                    if (elimClaAlt) {
                        System.out.println("Eliminando clave alterna en la nube");
                        // Here the clave alterna of the downloaded package itself is cleared in
                        // the cloud, using its cloud id.
                        JalralioEA.jalralioEA.ponerClaveAlternaEnBlanco(paqNub.getArtId(), "adminNube");
                    }

                    // Edita el paquete en la nube con la nueva clave
                    if (editarNube) {

                        // Arma las listas para enviar al WS
                        List<Integer> lArtNub = new ArrayList<>();
                        // For the re-send, components are given by their cloud ids straight from
                        // the payload, not by the translated local ids.
                        for (jalralio.nube.ws.Paquete p : paqImpTag.getListaPaquete()) {
                            lArtNub.add(p.getPaquetePK().getArticulo());
                        }

                        // Cloud tag ids are collected afresh, because lTagIds holds local ids.
                        List<Integer> lNubTagIds = new ArrayList<>();
                        if (paqImpTag.getListaTags() != null && paqImpTag.getListaTags().length > 0) {
                            for (jalralio.nube.ws.Tag tag : paqImpTag.getListaTags()) {
                                lNubTagIds.add(tag.getTagId());
                            }
                        }

                        // Category and unit ids come from the DTO itself, so they are already
                        // cloud ids. lCant keeps the payload's component order and so lines up
                        // with lArtNub.
                        JalralioEA.jalralioEA.editarPaquete(paqNub,
                            lArtNub.toArray(new Integer[lArtNub.size()]),
                            lCant.toArray(new BigDecimal[lCant.size()]),
                            paqNub.getCategoria().getCatId(),
                            paqNub.getUnidad().getUniId(),
                            paqNub.getUnidad1().getUniId(),
                            lImpIds.toArray(new Integer[lImpIds.size()]),
                            lNubTagIds.toArray(new Integer[lNubTagIds.size()]),
                            "adminNube");
                    }
                }
                // A pass ends the loop when nothing is pending or when no package was linked.
                r = JalralioEA.jalralioEA.paqPorBajar();
            } while (r > 0L && avance);
        }
    }

    /**
     * A NubeAct is marked updated only when the cloud editarPaquete returns true. Otherwise it
     * stays unmarked and is read again by the count that drives this loop, unless the pass marked
     * none: that ends the loop.
     */
    private void subirPaquetesPorEditar() throws NubeJalralioException, RemoteException, AxisFault, JalralioEAException {
        // Local edits not yet sent, counted again after each batch.
        long r = nubeController.paquetesPorEditar();
        int i = 1;
        boolean avance;
        if (r > 0L) {
            do {
                avance = false;
                System.out.println("Subiendo paquetes por editar proceso " + i++);
                // Each entry pairs the edited article with its NubeAct update record.
                List<NubeHistorialEditar<jalralio.smodulos.jpa.Articulo>> lPaq = nubeController.listaPaquetesPorEditar(10);
                for (NubeHistorialEditar<jalralio.smodulos.jpa.Articulo> nh : lPaq) {
                    jalralio.smodulos.jpa.Articulo p = nh.getEntidad();
                    // np carries both the cloud id of the package and the flag that removes it
                    // from the pending count once set.
                    NubeAct np = nh.getNubeAct();
                    System.out.println("Editando paquete: " + p.getDescripcion());

                    // As on creation, every related entity must already be linked to the cloud for
                    // these lookups to yield a cloud id.
                    NubeEntidad<Categoria> neCat = nubeController.findNubeEntidad(Categoria.class, p.getCategoria().getCatId().longValue());
                    NubeEntidad<Unidad> neUniCom = nubeController.findNubeEntidad(Unidad.class, p.getUnidad().getUniId().longValue());
                    NubeEntidad<Unidad> neUniVen = nubeController.findNubeEntidad(Unidad.class, p.getUnidad1().getUniId().longValue());

                    // Arma lista de impuestos remotos
                    List<Integer> lImpIds = new ArrayList<>();
                    // Tax and tag ids are translated to cloud ids one by one.
                    for (Impuesto imp : p.getImpuestoList()) {
                        NubeEntidad<Impuesto> neImp = nubeController.findNubeEntidad(Impuesto.class, imp.getImpId().longValue());
                        lImpIds.add((int) neImp.getNubeId().getNubId());
                    }

                    List<Integer> lTagIds = new ArrayList<>();
                    for (Tag tag : p.getTagList()) {
                        NubeEntidad<Tag> neTag = nubeController.findNubeEntidad(Tag.class, tag.getTagId().longValue());
                        lTagIds.add((int) neTag.getNubeId().getNubId());
                    }

                    // Arma las listas para enviar al WS
                    List<Integer> lArt = new ArrayList<>();
                    // Parallel to lArt: a quantity at the same position as its component's cloud
                    // id.
                    List<BigDecimal> lCant = new ArrayList<>();
                    // The package's current component rows are sent in full, so the cloud receives
                    // the whole list rather than a change set.
                    for (Paquete paq : p.getPaqueteList1()) {
                        NubeEntidad<jalralio.smodulos.jpa.Articulo> neArt = nubeController.findNubeEntidad(jalralio.smodulos.jpa.Articulo.class,
                            (long) paq.getPaquetePK().getArticulo());
                        System.out.println("A: " + paq.getPaquetePK().getArticulo() + " NEA: " + neArt.getNubeId().getNubId());
                        lArt.add((int) neArt.getNubeId().getNubId());
                        lCant.add(paq.getCantidad());
                    }

                    // The cloud id comes from the NubeAct link, so the cloud edits the existing
                    // package instead of creating one.
                    Articulo paqNub = convertir(p, (int) nh.getNubeAct().getNubeId().getNubId());
                    // The edit is credited to the user on the NubeAct history record, or to
                    // "admin" when there is none.
                    String usuSic = np.getHistorial() == null ? "admin" : np.getHistorial().getUsuario().getUsuario();

                    // Only a true result marks the record; false or an exception leaves it
                    // pending.
                    if (JalralioEA.jalralioEA.editarPaquete(paqNub, lArt.toArray(new Integer[lArt.size()]),
                        lCant.toArray(new BigDecimal[lCant.size()]),
                        (int) neCat.getNubeId().getNubId(),
                        (int) neUniCom.getNubeId().getNubId(),
                        (int) neUniVen.getNubeId().getNubId(),
                        lImpIds.toArray(new Integer[lImpIds.size()]),
                        lTagIds.toArray(new Integer[lTagIds.size()]),
                        usuSic)) {
                        // Diagnostic output before the record is marked.
                        System.out.println("Marcando paquete como editado");
                        // Setting the flag and saving it through editar is what takes this package
                        // out of paquetesPorEditar.
                        np.setActualizado(true);
                        nubeController.editar(np);
                        // One success in the batch allows another round.
                        avance = true;
                    }
                }
                // The loop stops when nothing is pending or this pass marked nothing.
                r = nubeController.paquetesPorEditar();
            } while (r > 0L && avance);
        }
    }

    /**
     * Packages with no local match are skipped, and marcarEditado is not called for them. A pass
     * that marks no package edited ends the loop; the ones still pending wait for the next sync.
     */
    private void bajarPaquetesPorEditar() throws JalralioEAException, AxisFault, RemoteException {
        // The pending count of edits comes from the cloud.
        long r = JalralioEA.jalralioEA.paqPorEditar();
        int i = 1;
        boolean avance;
        if (r > 0L) {
            do {
                avance = false;
                System.out.println("Bajando paquetes a editar proceso " + i++);
                // Edited packages as cloud DTOs with their taxes, tags and components, all by
                // cloud id.
                PaqueteImpuestoTag[] lPaq = JalralioEA.jalralioEA.listaPaqPorEditar();
                for (PaqueteImpuestoTag paqImpTag : lPaq) {
                    // paqNub may get a new clave or a blank clave alterna below, and those changes
                    // are pushed back to the cloud.
                    Articulo paqNub = paqImpTag.getArticulo();
                    System.out.println("Buscando paquete: " + paqNub.getDescripcion());

                    // Buscar localmente
                    jalralio.smodulos.jpa.Articulo paqLoc = nubeController.findEntidadLocal(jalralio.smodulos.jpa.Articulo.class, paqNub.getArtId().intValue());
                    // A package not linked locally is skipped and does not count as progress.
                    if (paqLoc != null) {

                        // Si el status en la nube es -1 y localmente no
                        // Crea una inconsistencia
                        if (paqNub.getStatus() == -1
                            && paqLoc.getStatus() != -1) {
                            // The check uses the local status before it is overwritten by the
                            // cloud values below.
                            nubeController.crearInconsistencia(jalralio.smodulos.jpa.Articulo.class, paqLoc.getArtId().intValue());
                        }

                        // Set when the cloud clave clashes with a different local article, which
                        // triggers a remote rename after the local edit.
                        boolean editarNube = false;
                        // Buscar si existe otro artículo con esta clave de barras
                        jalralio.smodulos.jpa.Articulo artLocDup = articuloController.buscarArticulo(paqNub.getClave(), paqLoc.getArtId(), 3);
                        // The package's own local id is passed so that it does not count as a
                        // clash with itself; the same id is excluded when a free clave is sought.
                        if (artLocDup != null) {
                            // Genera nueva clave
                            paqNub.setClave(generarClaveDePaquete(paqNub.getClave(), paqLoc.getArtId()));
                            editarNube = true;
                        }

                        // The local row keeps its id but takes every field from the cloud DTO;
                        // relations are set again below.
                        paqLoc = convertir(paqNub, paqLoc.getArtId());

                        // Pasar el id de la nube a local
                        Categoria cat = nubeController.findEntidadLocal(Categoria.class, paqNub.getCategoria().getCatId().intValue());
                        // Cloud category and unit ids are mapped to local entities and must
                        // already be linked.
                        Unidad uniCom = nubeController.findEntidadLocal(Unidad.class, paqNub.getUnidad().getUniId().intValue());
                        Unidad uniVen = nubeController.findEntidadLocal(Unidad.class, paqNub.getUnidad1().getUniId().intValue());

                        // Obtener los impuestos
                        List<Impuesto> lImp = new ArrayList<>();
                        // Cloud tax ids are kept for the optional re-send, and local ids are used
                        // for the local lookup.
                        List<Integer> lImpIds = new ArrayList<>();
                        // Local tax ids are looked up once per cloud tax and fetched together by
                        // buscarImpuestos.
                        List<Integer> lImpLocIds = new ArrayList<>();
                        if (paqImpTag.getListaImpuestos() != null && paqImpTag.getListaImpuestos().length > 0) {
                            for (jalralio.nube.ws.Impuesto imp : paqImpTag.getListaImpuestos()) {
                                lImpIds.add(imp.getImpId());
                                lImpLocIds.add(nubeController.findEntidadLocal(Impuesto.class, imp.getImpId().intValue()).getImpId());
                            }
                            // Skipped when the payload has no taxes, which leaves the local
                            // package with an empty tax list.
                            lImp = impuestoController.buscarImpuestos(lImpLocIds);
                        }

                        // Buscar tag
                        List<Tag> lTag = new ArrayList<>();
                        // Local tag ids; the re-send collects cloud tag ids again.
                        List<Integer> lTagIds = new ArrayList<>();
                        if (paqImpTag.getListaTags() != null && paqImpTag.getListaTags().length > 0) {
                            for (jalralio.nube.ws.Tag tag : paqImpTag.getListaTags()) {
                                Tag tl = nubeController.findEntidadLocal(Tag.class, tag.getTagId().intValue());
                                lTagIds.add(tl.getTagId());
                            }
                            // As with taxes, an absent tag list leaves lTag empty, and it replaces
                            // the previous tags.
                            lTag = tagController.buscarTags(lTagIds);
                        }

                        // Buscar los artículos paquete
                        List<Integer> lArt = new ArrayList<>();
                        // Components are mapped to local ids; lCant follows the payload order.
                        List<BigDecimal> lCant = new ArrayList<>();
                        // With no components in the payload, the lists stay empty and are passed
                        // that way to the local edit.
                        if (paqImpTag.getListaPaquete() != null && paqImpTag.getListaPaquete().length > 0) {
                            for (jalralio.nube.ws.Paquete paq : paqImpTag.getListaPaquete()) {
                                // Each component must already be linked locally; a missing one
                                // fails on getArtId().
                                lArt.add(nubeController.findEntidadLocal(jalralio.smodulos.jpa.Articulo.class, paq.getPaquetePK().getArticulo()).getArtId());
                                lCant.add(paq.getCantidad());
                            }
                        }

                        // All relations are replaced, since convertir builds an article with none
                        // of them.
                        paqLoc.setCategoria(cat);
                        paqLoc.setUnidad(uniCom);
                        paqLoc.setUnidad1(uniVen);
                        paqLoc.setImpuestoList(lImp);
                        paqLoc.setTagList(lTag);

                        // Set when the clave alterna had to be dropped; the cloud is told after
                        // the edit attempt.
                        boolean elimClaAlt = false;
                        // Verifica que no exista esa clave alterna en local
                        if (!paqLoc.getClaveAlterna().equals("")) {
                            // A non-empty clave alterna already used by another local article as a
                            // clave alterna or as a clave is cleared on both copies.
                            if (articuloController.existeArticuloClaveAlterna(paqLoc.getClaveAlterna(),
                                paqLoc.getArtId() == null ? 0 : paqLoc.getArtId(), 3)
                                || articuloController.buscarArticulo(paqLoc.getClaveAlterna(),
                                    paqLoc.getArtId() == null ? 0 : paqLoc.getArtId(), 3) != null) {
                                // Si existe se elimina

                                paqLoc.setClaveAlterna("");
                                // The cleared value goes to the cloud through
                                // ponerClaveAlternaEnBlanco below and, if editarNube is set,
                                // through the remote edit.
                                paqNub.setClaveAlterna("");
                                System.out.println("Eliminando clave alterna local");
                                elimClaAlt = true;
                            }
                        }

                        //verificamos si la clave que se recibe existe como clave alterna local
                        Integer artId = articuloController.buscarArticuloClaveAlterna(paqLoc.getClave(),
                            paqLoc.getArtId() == null ? 0 : paqLoc.getArtId(),
                            3);
                        //si se encontro un producto con clave alterna igual a la clave en local entramos a vaciar la clave alterna
                        if (artId != null) {
                            // Another local article has this clave as its clave alterna, and that
                            // article gives it up.
                            System.out.println("Eliminando clave alterna local");
                            // Changes the other article locally; the cloud copy is cleared only if
                            // that article is linked.
                            articuloController.ponerClaveAlternaEnBlanco(artId);

                            // Verifica en la nube si esta clave esta sincronizada
                            NubeEntidad<jalralio.smodulos.jpa.Articulo> ne = nubeController.findNubeEntidad(
                                jalralio.smodulos.jpa.Articulo.class, artId.longValue());
                            // Unlinked articles have no cloud copy, so only the local change is
                            // made.
                            if (ne != null) {
                                System.out.println("Eliminando clave alterna en la nube");
                                JalralioEA.jalralioEA.ponerClaveAlternaEnBlanco((int) ne.getNubeId().getNubId(), "adminNube");
                            }
                        }

                        // The local edit, marcarEditado and the cloud edit with the new clave
                        // share one try block. An exception in any step is logged and skips the
                        // remaining ones. If the local edit throws, marcarEditado is never reached
                        // for this package.
                        try {
                            // Editar los paquetes en local
                            nubeController.editarPaquete(paqLoc, lArt, lCant);

                            // Marca como editado
                            System.out.println("Marcar como editado");
                            // marcarEditado runs only after the local edit succeeded, so a package
                            // that failed locally stays pending in the cloud.
                            JalralioEA.jalralioEA.marcarEditado(Articulo.class,
                                paqNub.getArtId().longValue());
                            // Progress is counted once the cloud was told, even if the remote
                            // rename below then fails.
                            avance = true;

                            // Editar PAQUETE en la Nube luego de cambiar su clave
                            if (editarNube) {

                                // Arma las listas para enviar al WS
                                List<Integer> lArtNub = new ArrayList<>();
                                // Components are re-sent as the cloud ids from the payload.
                                for (jalralio.nube.ws.Paquete p : paqImpTag.getListaPaquete()) {
                                    lArtNub.add(p.getPaquetePK().getArticulo());
                                }

                                // Cloud tag ids for the rename, taken straight from the payload.
                                List<Integer> lNubTagIds = new ArrayList<>();
                                if (paqImpTag.getListaTags() != null && paqImpTag.getListaTags().length > 0) {
                                    for (jalralio.nube.ws.Tag tag : paqImpTag.getListaTags()) {
                                        lNubTagIds.add(tag.getTagId());
                                    }
                                }
                                // Sends the renamed package back with cloud ids for every
                                // relation; lCant keeps the payload order and so lines up with
                                // lArtNub.
                                JalralioEA.jalralioEA.editarPaquete(paqNub,
                                    lArtNub.toArray(new Integer[lArtNub.size()]),
                                    lCant.toArray(new BigDecimal[lCant.size()]),
                                    paqNub.getCategoria().getCatId(),
                                    paqNub.getUnidad().getUniId(),
                                    paqNub.getUnidad1().getUniId(),
                                    lImpIds.toArray(new Integer[lImpIds.size()]),
                                    lNubTagIds.toArray(new Integer[lNubTagIds.size()]),
                                    "adminNube");
                            }
                        } catch (Exception e) {
                            // The exception is logged and the loop goes on with the next package.
                            Logger.getLogger(PaqueteSync.class.getName()).log(Level.SEVERE, null, e);
                        }

                        // Runs whether or not the try block completed.
                        if (elimClaAlt) {
                            System.out.println("Eliminando clave alterna en la nube");
                            JalralioEA.jalralioEA.ponerClaveAlternaEnBlanco(paqNub.getArtId(), "adminNube");
                        }
                    }
                }
                // Stops when nothing is pending or when no package in this pass was marked edited.
                r = JalralioEA.jalralioEA.paqPorEditar();
            } while (r > 0L && avance);
        }
    }

    private String generarClaveDePaquete(String clave, Integer id) {
        // Replacements build on each other: position i is changed while earlier positions keep
        // their substitutes.
        StringBuilder claGen = new StringBuilder(clave);

        // Sustituye cada caracter por @ (o # si ya era @) hasta encontrar una clave libre
        boolean enc = false;
        // At most clave.length() candidates are tried by substitution before falling back to
        // appending.
        for (int i = 0; i < clave.length(); i++) {
            // A '@' becomes '#' so that every step produces a clave different from the previous
            // one; for "@B" the first candidate is "#B".
            claGen.setCharAt(i, clave.charAt(i) == '@' ? '#' : '@');
            // The id is passed through so the lookup applies to that article the same way it does
            // for the callers' clash checks.
            if (articuloController.buscarArticulo(claGen.toString(), id, 3) == null) {
                enc = true;
                break;
            }
        }

        // Si no se encontró, añade @ al final hasta que quede libre
        if (!enc) {
            // Grows the candidate by one '@' per try until the lookup finds no article; the loop
            // has no other exit.
            do {
                claGen.append("@");
                // The same lookup and arguments as in the substitution phase.
                if (articuloController.buscarArticulo(claGen.toString(), id, 3) == null) {
                    enc = true;
                }
            } while (!enc);
        }
        // The result is applied by the caller to the cloud DTO, which then carries it to both
        // sides.
        return claGen.toString();
    }

}
