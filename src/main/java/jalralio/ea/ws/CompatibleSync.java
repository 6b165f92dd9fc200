/*
 * Synchronizes article compatibility lists between the local database and the cloud service
 * reached through JalralioEA.jalralioEA. sincronizar reads the sync permission and runs up to four
 * phases: upload local edits, apply cloud edits locally, download lists new to this side, and
 * register new local lists. Each phase reads a pending count and processes a batch. It then
 * re-reads the count and stops when the count reaches zero or a pass makes no progress. Local
 * lookups and link records go through the shared NubeController, and the two convertir overloads
 * translate an article between the local JPA entity and the service type.
 */
package jalralio.ea.ws;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.axis.AxisFault;

import jalralio.nube.ws.CompatibleArticulo;
import jalralio.nube.ws.NubeJalralioException;
import jalralio.smodulos.NubeEntidad;
import jalralio.smodulos.NubeHistorial;
import jalralio.smodulos.NubeHistorialEditar;
import jalralio.smodulos.controller.ArticuloController;
import jalralio.smodulos.controller.NubeController;
import jalralio.smodulos.controller.PermisoSyncController;
import jalralio.smodulos.jpa.Articulo;
import jalralio.smodulos.jpa.Compatible;
import jalralio.smodulos.jpa.NubeAct;
import jalralio.smodulos.jpa.NubeId;
import jalralio.smodulos.jpa.NubeIdPK;
import jalralio.smodulos.jpa.PermisoSync;

public class CompatibleSync {

    private NubeController nubeController;
    /**
     * Both helper controllers are built without an entity manager factory and become usable only
     * after the constructor gives them the factory of the NubeController, so all three work
     * against the same persistence unit.
     */
    private PermisoSyncController permisoSyncController = new PermisoSyncController();
    private ArticuloController articuloController = new ArticuloController();

    public CompatibleSync(NubeController nubeController) {
        this.nubeController = nubeController;

        // The NubeController and its entity manager must be non-null here, because the factory is
        // read from them for both helper controllers.
        permisoSyncController.setEntityManagerFactory(nubeController.getEntityManager().getEntityManagerFactory());
        articuloController.setEntityManagerFactory(nubeController.getEntityManager().getEntityManagerFactory());
    }

    public void sincronizar() throws NubeJalralioException, AxisFault, RemoteException, JalralioEAException {
        //Obtener permisos de Sincronizacion

        PermisoSync ps;
        // Compatibles follow the permission record stored under "Articulo", and when no such
        // record exists nothing is synchronized. The upload flag is checked twice: local edits go
        // out first, cloud edits and new cloud lists are applied next, and new local lists are
        // registered last.
        ps = permisoSyncController.buscarPermiso("Articulo");
        if (ps != null) {
            if (ps.getSubir()) {
                System.out.println("SUBIR");
                subirCompatiblesPorEditar();
            }
            if (ps.getBajar()) {
                System.out.println("BAJAR");
                bajarCompatiblesPorEditar();
                bajarCompatiblesNuevos();
            }
            if (ps.getSubir()) {
                System.out.println("SUBIR");
                subirCompatiblesNuevos();
            }
        }
    }

    /**
     * Uploads edited compatibility lists in batches of up to 10. The pending count is re-read
     * after each batch, and the loop repeats until it reaches zero or a batch marks none.
     */
    private void subirCompatiblesPorEditar() throws RemoteException, AxisFault, NubeJalralioException, JalralioEAException {
        // Compatibles
        long r = nubeController.compatiblesPorEditar();
        System.out.println("Compatibles por Editar por Subir: " + r);
        int i = 1;
        boolean avance;
        // The do-while runs only when something is pending. avance stays false if every item in a
        // pass fails, and that ends the loop instead of fetching the same batch again. Example:
        // with 25 pending and every call succeeding, the passes handle 10, 10 and 5, and the count
        // read after the third pass is 0.
        if (r > 0) {
            do {
                avance = false;
                System.out.println("Subiendo compatibles por editar proceso " + (i++));
                List<NubeHistorialEditar<Articulo>> lComp = nubeController.listaCompatiblesPorEditar(10);
                for (NubeHistorialEditar<Articulo> nh : lComp) {
                    Articulo art = nh.getEntidad();
                    NubeAct na = nh.getNubeAct();

                    System.out.println("Editando compatibles: " + art.getDescripcion());
                    List<Integer> lArt = new ArrayList<>();
                    // Each compatible article is mapped to the cloud id of its own Compatible
                    // link, looked up by its local article id. Compatibles without such a link are
                    // dropped instead of blocking the upload, so the list sent can be shorter than
                    // the local one. Ids are narrowed from long to int for the service.
                    art.getCompatibleList1().stream()
                            // filtra compatibles que tengan material asignado
                            .filter((comp) -> (comp.getArticulo1() != null))
                            // busca el material compatible en nubeEntidad
                            .map((comp) -> nubeController.findNubeEntidadCompatible(Compatible.class, (long) comp.getArticulo1().getArtId()))
                            // filtra materiales compatibles que encontro en la nube
                            .filter((neArt) -> (neArt != null))
                            // para cada material
                            .forEach((neArt) -> {
                                // encontro la contrapartida en la nube
                                // obtiene el id de la nube
                                lArt.add((int) neArt.getNubeId().getNubId());
                            });
                    // The article is sent under the cloud id held by the pending NubeAct record
                    // instead of being looked up again.
                    jalralio.nube.ws.Articulo artNub = convertir(art, (int) nh.getNubeAct().getNubeId().getNubId());
                    // With no history entry the change is sent as "admin"; otherwise the user of
                    // that history entry is sent.
                    String usuSic = (na.getHistorial() == null) ? "admin" : na.getHistorial().getUsuario().getUsuario();

                    // Only a true result sets actualizado, saves the NubeAct and sets avance. On
                    // false nothing is saved, so the record stays as it was, and the printed ids
                    // and description help trace the rejected article.
                    if (JalralioEA.jalralioEA.editarCompatible(artNub, lArt.toArray(new Integer[lArt.size()]), usuSic)) {
                        System.out.println("Marcando compatible como editado");
                        System.out.println("ACTUALIZADO: " + na.getActualizado());
                        na.setActualizado(true);
                        nubeController.editar(na);
                        avance = true;
                        System.out.println("ACTUALIZADO: " + na.getActualizado());
                    } else {
                        System.out.println("ART_NUB_id: " + artNub.getArtId());
                        System.out.println("lart: " + lArt.toString());
                        System.out.println("ART_NUB: " + artNub.getDescripcion());
                    }
                }
                r = nubeController.compatiblesPorEditar();
            } while (r > 0 && avance);
        }
    }

    /**
     * Applies compatibility lists edited in the cloud to the local articles, repeating while the
     * service reports pending edits and the last pass marked at least one.
     */
    private void bajarCompatiblesPorEditar() throws JalralioEAException, RemoteException {

        // Here the pending count comes from the service, not the local database, and it is read
        // from the service again after every pass.
        long r = JalralioEA.jalralioEA.compPorEditar();
        System.out.println("Compatible por editar por bajar: " + r);
        boolean avance;
        if (r > 0) {
            int i = 1;
            do {
                avance = false;
                System.out.println("Bajando compatibles a editar proceso " + (i++));
                // listaCompPorEditar takes no batch size, so the size of each pass is set by the
                // service.
                CompatibleArticulo[] lComp = JalralioEA.jalralioEA.listaCompPorEditar();
                for (CompatibleArticulo artCom : lComp) {
                    jalralio.nube.ws.Articulo artNub = artCom.getArticulo();
                    System.out.println("Buscando compatible: " + artNub.getDescripcion());
                    System.out.println("Display: " + artNub.getArtId());
                    // The cloud article id is resolved to the local article through its link.
                    // Without a local match the item is only printed and never marked, so it stays
                    // pending on the service.
                    Articulo artLoc = nubeController.findEntidadLocal(Articulo.class, artNub.getArtId());
                    if (artLoc != null) {
                        // A cloud status of -1 against any other local status is recorded as an
                        // inconsistency. Processing still continues, so the cloud values, status
                        // included, are applied below.
                        if (artNub.getStatus() == -1 && artLoc.getStatus()!=-1){//Inconsistencia
                            nubeController.crearInconsistencia(Articulo.class,artLoc.getArtId());
                        }
                        // artLoc is replaced by a new entity built from the cloud data that keeps
                        // only the local id. Local fields the cloud type does not carry receive
                        // the fixed values set in convertir.
                        artLoc = convertir(artNub, artLoc.getArtId());
                        List<Articulo> compatibles = new ArrayList<>();
                        // Each cloud compatible is resolved to a local article by its cloud
                        // article id. A null or empty cloud list leaves compatibles empty, and the
                        // empty list is still passed to editaCompatibles.
                        if(artCom.getListaCompatibles()!=null && artCom.getListaCompatibles().length>0){
                            for(jalralio.nube.ws.Compatible comp:artCom.getListaCompatibles())
                                compatibles.add(nubeController.findEntidadLocal(Articulo.class, comp.getArticulo1().getArtId()));
                        }
                        
                        //Guarda los nuevos compatibles
                        try {
                            // The service marks the item edited only after the local save returns,
                            // so a failed save leaves it pending. A failure in either call is
                            // logged, and avance is not set for this item.
                            nubeController.editaCompatibles(artLoc, compatibles);
                            System.out.println("Marcar como editado");
                            System.out.println("ID: " + artNub.getArtId());
                            JalralioEA.jalralioEA.marcarEditado(jalralio.nube.ws.Compatible.class, artNub.getArtId().longValue());
                            avance = true;
                        } catch (JalralioEAException | RemoteException ex) {
                            Logger.getLogger(CompatibleSync.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    } else {
                        System.out.println("No encontrador");
                    }
                }
                r = JalralioEA.jalralioEA.compPorEditar();
            } while (r > 0 && avance);
        }
    }

    /**
     * Downloads compatibility lists for articles new to this side and links them by cloud id,
     * repeating while the service reports pending items and the last pass linked at least one.
     */
    private void bajarCompatiblesNuevos() throws JalralioEAException, RemoteException {
        long r = JalralioEA.jalralioEA.compPorBajar();
        System.out.println("Compatibles por bajar: " + r);
        boolean avance;
        if (r > 0) {
            int i = 1;
            do {
                avance = false;
                System.out.println("Bajando compatibles proceso " + (i++));
                // As with the edit download, the batch size is decided by the service.
                CompatibleArticulo[] lComp = JalralioEA.jalralioEA.listaCompPorBajar();
                for (CompatibleArticulo artComp : lComp) {
                    jalralio.nube.ws.Articulo artNub = artComp.getArticulo();
                    System.out.println("Buscando articulo: " + artNub.getDescripcion());
                    List<Articulo> compatibles = new ArrayList<>();
                    if(artComp.getListaCompatibles()!=null && artComp.getListaCompatibles().length>0){
                        for(jalralio.nube.ws.Compatible ar : artComp.getListaCompatibles())
                            compatibles.add(
                                nubeController.findEntidadLocal(Articulo.class, ar.getArticulo1().getArtId())
                            );
                    }
                    // The local article is matched by clave, not by id. When buscarArticulo finds
                    // nothing, buscarArticuloEliminado is tried with the same clave.
                    Articulo artLoc = articuloController.buscarArticulo(artNub.getClave(), 0, 3);
                    if (artLoc == null) {
                        artLoc = articuloController.buscarArticuloEliminado(artNub.getClave(), 3);
                    }
                    // Any failure, including no local match, is logged and skips the link for this
                    // article, which stays pending.
                    try {
                        System.out.println("CREANDO COMPATIBLES");
                        nubeController.editaCompatibles(artLoc, compatibles);
                        // avance is set only when vincular returns true; otherwise the cloud item
                        // stays unlinked and pending.
                        if (JalralioEA.jalralioEA.vincular(jalralio.nube.ws.Compatible.class, artNub.getArtId().longValue(), artLoc.getArtId().longValue())) {
                            avance = true;
                        }
                    } catch (Exception ex) {
                        Logger.getLogger(CompatibleSync.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
                r = JalralioEA.jalralioEA.compPorBajar();
            } while (r > 0 && avance);
        }
    }

    /**
     * Registers new local compatibility lists in the cloud in batches of up to 10 until none are
     * pending or a batch registers none.
     */
    private void subirCompatiblesNuevos() throws RemoteException, AxisFault, NubeJalralioException, JalralioEAException {
        long r = nubeController.compPorSubir();
        System.out.println("Nuevos por subir: " + r);
        int i = 1;
        boolean avance;
        if (r > 0) {
            do {
                avance = false;
                System.out.println("Subiendo compatibles proceso " + (i++));
                // Skipped items stay pending and can be fetched again in the next pass. If every
                // item of a pass is skipped, avance stays false and the loop ends.
                List<NubeHistorial<Articulo>> lComp = nubeController.listaCompatiblesPorSubir(10);
                for (NubeHistorial<Articulo> nh : lComp) {
                    Articulo art = nh.getEntidad();
                    System.out.println("Subiendo compatibles: " + art.getDescripcion());
                    List<Integer> compatibles = new ArrayList<>();
                    // As in the edit upload, compatibles without an article are left out. Cloud
                    // ids are narrowed from long to int for the service; an article not yet in
                    // the cloud gives null, and its list is skipped and stays pending.
                    art.getCompatibleList1().stream()
                            .filter((a) -> (a.getArticulo1() != null))
                            .map((a) -> nubeController.findNubeEntidad(Articulo.class, (long) a.getArticulo1().getArtId()))
                            .forEach((neArt1) -> {
                                // para cada material
                                compatibles.add(neArt1 == null ? null : (int) neArt1.getNubeId().getNubId());
                            });
                    // The article itself must already have an Articulo cloud link. If it has none,
                    // or any compatible is unlinked, continue leaves the item for a later run.
                    NubeEntidad<Articulo> neArt = nubeController.findNubeEntidad(Articulo.class, (long) art.getArtId());
                    if (neArt == null || compatibles.contains(null)) {
                        continue;
                    }
                    jalralio.nube.ws.Articulo artNub = convertir(art, (int) neArt.getNubeId().getNubId());
                    String usuSic = (nh.getHistorial() == null) ? "admin" : nh.getHistorial().getUsuario().getUsuario();
                    //Registrar compatibles
                    JalralioEA.jalralioEA.registraCompatible(artNub, compatibles.toArray(new Integer[compatibles.size()]), art.getArtId(), usuSic);
                    // The Compatible link is keyed by the local article id and stores the article's
                    // cloud id, which the edit upload sends.
                    NubeId nu = new NubeId(new NubeIdPK(Compatible.class.getSimpleName(), art.getArtId()));
                    nu.setNubId(neArt.getNubeId().getNubId());
                    nubeController.crearNubeId(nu);
                    avance = true;
                }
                r = nubeController.compPorSubir();
            } while (r > 0 && avance);
        }
    }

    /**
     * Copies the local article field by field into the service type under the given cloud id; the
     * last three constructor arguments are sent as null.
     */
    private jalralio.nube.ws.Articulo convertir(Articulo artLoc, Integer nubId) {
        return new jalralio.nube.ws.Articulo(
                nubId,
                artLoc.getClave(),
                artLoc.getClaveAlterna(),
                artLoc.getDescripcion(),
                artLoc.getServicio(),
                artLoc.getFactor(),
                artLoc.getPrecioCompra(),
                artLoc.getMargen1(),
                artLoc.getMargen2(),
                artLoc.getMargen3(),
                artLoc.getMargen4(),
                artLoc.getPrecio1(),
                artLoc.getPrecio2(),
                artLoc.getPrecio3(),
                artLoc.getPrecio4(),
                artLoc.getMayoreo1(),
                artLoc.getMayoreo2(),
                artLoc.getMayoreo3(),
                artLoc.getMayoreo4(),
                artLoc.getCaracteristicas(),
                artLoc.getIepsActivo(),
                artLoc.getCuotaIeps(),
                artLoc.getCuentaPredial(),
                artLoc.getLote(),
                artLoc.getReceta(),
                artLoc.getGranel(),
                artLoc.getTipo(),
                artLoc.getPeso(),
                artLoc.getStatus(),
                null,
                null,
                null
        );
    }

    /**
     * Builds a local Articulo carrying the given local id from the cloud data. Constructor slots
     * the service type lacks get "", 0, 0 and BigDecimal.ZERO, getPrecioCompra fills two
     * consecutive slots, and boolean fields are read through the service type's is-getters.
     */
    private Articulo convertir(jalralio.nube.ws.Articulo artNub, Integer locId) {
        return new Articulo(
                locId,
                artNub.getClave(),
                artNub.getClaveAlterna(),
                artNub.getDescripcion(),
                artNub.isServicio(),
                "",
                0,
                0,
                artNub.getFactor(),
                artNub.getPrecioCompra(),
                artNub.getPrecioCompra(),
                artNub.getMargen1(),
                artNub.getMargen2(),
                artNub.getMargen3(),
                artNub.getMargen4(),
                artNub.getPrecio1(),
                artNub.getPrecio2(),
                artNub.getPrecio3(),
                artNub.getPrecio4(),
                artNub.getMayoreo1(),
                artNub.getMayoreo2(),
                artNub.getMayoreo3(),
                artNub.getMayoreo4(),
                BigDecimal.ZERO,
                artNub.getCaracteristicas(),
                artNub.isIepsActivo(),
                artNub.getCuotaIeps(),
                artNub.getCuentaPredial(),
                artNub.isLote(),
                artNub.isReceta(),
                artNub.isGranel(),
                artNub.getTipo(),
                artNub.getPeso(),
                artNub.getStatus());
    }

}
