/*
 * Keeps taxes in the local JPA database and the cloud service behind JalralioEA.jalralioEA in
 * step, with the same pass structure as the department sync. sincronizar reads the Impuesto sync
 * permission. It runs the edit upload, then the edit and new-record downloads, then the new-record
 * upload, each in batches repeated while a pending count stays above zero. NubeId rows, keyed by
 * entity simple name and local id and holding the cloud id, link the two sides. Cloud deletions of
 * taxes still active locally become NubeInc entries that revisarInconsistencias resolves, and
 * names are never rewritten.
 */
package jalralio.ea.ws;

import java.math.BigInteger;
import java.rmi.RemoteException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.apache.axis.AxisFault;

import jalralio.nube.ws.Impuesto;
import jalralio.nube.ws.NubeJalralioException;
import jalralio.smodulos.NubeEntidad;
import jalralio.smodulos.NubeHistorial;
import jalralio.smodulos.NubeHistorialEditar;
import jalralio.smodulos.controller.ImpuestoController;
import jalralio.smodulos.controller.NubeController;
import jalralio.smodulos.controller.PermisoSyncController;
import jalralio.smodulos.jpa.NubeAct;
import jalralio.smodulos.jpa.NubeId;
import jalralio.smodulos.jpa.NubeIdPK;
import jalralio.smodulos.jpa.NubeInc;
import jalralio.smodulos.jpa.PermisoSync;

public class ImpuestoSync {

    /**
     * Supplied by the caller. Its entity manager factory is shared with both controllers in the
     * constructor, so all three work through the same factory.
     */
    private NubeController nubeController;
    private ImpuestoController impuestoController = new ImpuestoController();
    private PermisoSyncController permisoSyncController = new PermisoSyncController();

    public ImpuestoSync(NubeController nubeController) {
        this.nubeController = nubeController;
        impuestoController.setEntityManagerFactory(nubeController.getEntityManager().getEntityManagerFactory());
        permisoSyncController.setEntityManagerFactory(nubeController.getEntityManager().getEntityManagerFactory());
    }

    public void sincronizar() throws NubeJalralioException, AxisFault, RemoteException, JalralioEAException {

        // With no permission row no pass runs. Otherwise getSubir and getBajar switch their passes
        // on separately.
        PermisoSync ps = permisoSyncController.buscarPermiso("Impuesto");
        if (ps != null) {
            //Subir Info
            if (ps.getSubir()) {
                System.out.println("SUBIR");
                subirImpuestosPorEditar();
            }
            //Bajar Info
            if (ps.getBajar()) {
                System.out.println("BAJAR");

                bajarImpuestosPorEditar();
                bajarImpuestosNuevos();
            }
            // New taxes are uploaded only after both download passes. With getBajar false, this
            // follows the edit upload directly.
            if (ps.getSubir()) {
                System.out.println("SUBIR");
                subirImpuestosNuevos();
            }

        }
    }

    /**
     * Local to cloud: copies name, the impuesto value, the impreso, tras, local and aplicarIVA
     * flags, orden and status. The nubId is null for a tax not yet in the cloud.
     */
    private Impuesto convertir(jalralio.smodulos.jpa.Impuesto impLoc, Integer nubId) {
        return new Impuesto(nubId, 
                            impLoc.getNombre(), 
                            impLoc.getImpuesto(), 
                            impLoc.getImpreso(), 
                            impLoc.getTras(), 
                            impLoc.getLocal(), 
                            impLoc.getAplicarIVA(),
                            impLoc.getOrden(), impLoc.getStatus());                
    }

    /**
     * Cloud to local with the same eight fields. A null locId builds a row to create, and a real
     * id builds a replacement for that row.
     */
    private jalralio.smodulos.jpa.Impuesto convertir(Impuesto impNub, Integer locId) {
        return new jalralio.smodulos.jpa.Impuesto(locId, 
                                                impNub.getNombre(), 
                                                impNub.getImpuesto(), 
                                                impNub.isImpreso(), 
                                                impNub.isTras(), 
                                                impNub.isLocal(), 
                                                impNub.isAplicarIVA(),
                                                impNub.getOrden(),
                                                impNub.getStatus());

    }

    /**
     * Handles the queued tax inconsistencies. A removable tax is only marked reviewed. A tax that
     * cannot be removed gets status 1 locally and, under adminNube, in the cloud, and is then
     * marked reviewed.
     */
    public void revisarInconsistencias() throws NubeJalralioException, RemoteException, AxisFault, JalralioEAException {

        List<NubeInc> lInc = nubeController.listaInconsistencias(jalralio.smodulos.jpa.Impuesto.class);
        if (!lInc.isEmpty()) {
            System.out.println("Revisando Inconsistencias");
            for (NubeInc ni : lInc) {
                System.out.println("Revisando Impuestos");
                // The entry id is the local tax id, narrowed from long to int.
                Integer id = (int) ni.getId();
                if (!impuestoController.puedeRemoverse(id)) {
                    System.out.println("Modificar status");
                    // The code expects the tax to be linked, because the cloud id for the edit is
                    // read from ne.getNubeId().
                    NubeEntidad<jalralio.smodulos.jpa.Impuesto> ne = nubeController.findNubeEntidad(jalralio.smodulos.jpa.Impuesto.class, id.longValue());
                    jalralio.smodulos.jpa.Impuesto impLoc = ne.getEntidad();
                    impLoc.setStatus(1);
                    nubeController.editar(impLoc);
                    Impuesto impNub = convertir(impLoc, (int) ne.getNubeId().getNubId());
                    JalralioEA.jalralioEA.editarImpuesto(impNub, "adminNube");
                }
                // Every entry is marked reviewed, whichever branch ran.
                nubeController.marcarInconsistenciaRevisada(ni);
            }
        } else {
            System.out.println("Lista de Inconsistencias Vacía");
        }
    }

    /**
     * Uploads unlinked local taxes, asking for 10 per batch. Example: 12 pending gives a pass of
     * 10, then a pass of 2.
     */
    private void subirImpuestosNuevos() throws NubeJalralioException, RemoteException, AxisFault, JalralioEAException {
        int i = 1;
        long r = nubeController.registrosPorSubir(jalralio.smodulos.jpa.Impuesto.class);
        if (r > 0) {
            do {
                System.out.println("Subiendo impuestos proceso " + i++);
                List<NubeHistorial<jalralio.smodulos.jpa.Impuesto>> lImp = nubeController.listaRegistrosPorSubir(jalralio.smodulos.jpa.Impuesto.class, 10);
                for (NubeHistorial<jalralio.smodulos.jpa.Impuesto> nh : lImp) {
                    jalralio.smodulos.jpa.Impuesto imp = nh.getEntidad();
                    System.out.println("Subiendo impuesto: " + imp.getNombre());

                    Impuesto impNub = convertir(imp, null);

                    // The history entry's user is sent as the author, or admin when there is no
                    // history.
                    String usuSic = nh.getHistorial() == null ? "admin" : nh.getHistorial().getUsuario().getUsuario();
                    // The cloud assigns the id and returns it; the local id is passed along with
                    // the record.
                    BigInteger nubId = JalralioEA.jalralioEA.crearImpuesto(impNub, imp.getImpId().longValue(), usuSic);
                    System.out.println("Vinculando local");
                    // This link removes the tax from registrosPorSubir. The loop has no progress
                    // check, so it runs until every pending tax is linked.
                    nubeController.crearNubeId(
                            new NubeId(new NubeIdPK(jalralio.smodulos.jpa.Impuesto.class.getSimpleName(),
                                            imp.getImpId()),
                                    nubId.longValue()));
                }
                r = nubeController.registrosPorSubir(jalralio.smodulos.jpa.Impuesto.class);
            } while (r > 0);
        }
    }

    /**
     * Unlike departments, there is no match by name. The cloud id is looked up directly as a local
     * primary key. A hit with no cloud link yet is overwritten with the cloud values. A miss, or a
     * hit already linked to another cloud tax, is created as a new local row.
     */
    private void bajarImpuestosNuevos() throws AxisFault, RemoteException, JalralioEAException {
        int i = 1;
        long r = JalralioEA.jalralioEA.impPorBajar();
        boolean avance;
        if (r > 0) {
            do {
                avance = false;
                System.out.println("Bajando impuestos proceso " + i++);
                Impuesto[] lImp = JalralioEA.jalralioEA.listaImpPorBajar();
                for (Impuesto impNub : lImp) {
                    System.out.println("Buscando impuesto: " + impNub.getNombre());
                    jalralio.smodulos.jpa.Impuesto impLoc = impuestoController.find(impNub.getImpId());
                    if (impLoc != null && nubeController.findNubeEntidad(jalralio.smodulos.jpa.Impuesto.class, impLoc.getImpId()) != null) {
                        impLoc = null;
                    }
                    // The local status before the cloud values overwrite it.
                    int staLoc = impLoc == null ? impNub.getStatus() : impLoc.getStatus();

                    // New rows go through nubeController.crear, not a history-writing controller
                    // call, and a failure here is not caught.
                    if (impLoc == null) {
                        impLoc = convertir(impNub, null);
                        System.out.println("Creando impuesto en base local: " + impLoc.getNombre());
                        nubeController.crear(impLoc);
                    } else {
                        impLoc = convertir(impNub, impLoc.getImpId());
                        // The existing row is changed with a native SQL UPDATE in its own
                        // transaction. Parameters ?1 to ?8 are the eight cloud fields, and ?9 is
                        // the local id that is kept.
                        EntityManager em = impuestoController.getEntityManager();
                        try { 
                            String sql = "UPDATE "+ "impuesto" +" SET nombre = ?1, impuesto = ?2, impreso =  ?3, tras = ?4, local = ?5, aplicarIVA = ?6, orden = ?7, status = ?8 WHERE imp_id = ?9";  
                            em.getTransaction().begin();
                            Query q = em.createNativeQuery(sql);
                            q.setParameter(1, impLoc.getNombre());
                            q.setParameter(2, impLoc.getImpuesto());
                            q.setParameter(3, impLoc.getImpreso());
                            q.setParameter(4, impLoc.getTras());
                            q.setParameter(5, impLoc.getLocal());
                            q.setParameter(6, impLoc.getAplicarIVA());
                            q.setParameter(7, impLoc.getOrden());
                            q.setParameter(8, impLoc.getStatus());
                            q.setParameter(9, impLoc.getImpId());                        
                            q.executeUpdate();                        
                            em.getTransaction().commit();

                        } catch (Exception ex) {
                            // On failure the update is rolled back and logged. The link below
                            // still goes ahead, and the local row keeps its earlier values.
                            em.getTransaction().rollback();
                            Logger.getLogger(ImpuestoSync.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }                    
                    System.out.println("Vinculando remoto");
                    boolean v = JalralioEA.jalralioEA.vincular(
                            Impuesto.class,
                            impNub.getImpId().longValue(),
                            impLoc.getImpId().longValue());
                    // The local NubeId is written only when the cloud accepts the link. Accepted
                    // links drain impPorBajar; a pass that links none ends the loop, and the
                    // ones still pending wait for the next sync.
                    if (v) {
                        System.out.println("Vinculando local");
                        nubeController.crearNubeId(
                                new NubeId(new NubeIdPK(jalralio.smodulos.jpa.Impuesto.class.getSimpleName(),
                                                impLoc.getImpId()),
                                        impNub.getImpId()));
                        avance = true;
                    }

                    // A linked record deleted in the cloud but still active locally is queued for
                    // revisarInconsistencias instead of being deleted.
                    if (v && impNub.getStatus() == -1 && staLoc != -1) {
                        // Example: a reused row with local status 0 and cloud status -1 gives
                        // staLoc 0, so it is queued. A newly created row takes staLoc from the
                        // cloud and is never queued.
                        nubeController.crearInconsistencia(
                                jalralio.smodulos.jpa.Impuesto.class,
                                impLoc.getImpId());
                    }
                }
                // Example: with 4 pending and 3 linked, r is 1 and another pass runs. A pass that
                // links none ends the loop.
                r = JalralioEA.jalralioEA.impPorBajar();
            } while (r > 0 && avance);
        }
    }

    /**
     * A record is marked actualizado only when the cloud accepts the edit. Rejected records stay
     * in registrosPorEditar and are fetched again on the next pass, unless the pass marked none:
     * that ends the loop.
     */
    private void subirImpuestosPorEditar() throws NubeJalralioException, RemoteException, AxisFault, JalralioEAException {
        int i = 1;
        long r = nubeController.registrosPorEditar(jalralio.smodulos.jpa.Impuesto.class);
        boolean avance;
        if (r > 0) {
            do {
                avance = false;
                System.out.println("Subiendo impuestos por editar proceso " + i++);
                List<NubeHistorialEditar<jalralio.smodulos.jpa.Impuesto>> lImp = nubeController.listaRegistrosPorEditar(jalralio.smodulos.jpa.Impuesto.class, 10);
                for (NubeHistorialEditar<jalralio.smodulos.jpa.Impuesto> nh : lImp) {
                    jalralio.smodulos.jpa.Impuesto imp = nh.getEntidad();
                    NubeAct na = nh.getNubeAct();
                    System.out.println("Editando impuesto: " + imp.getNombre());

                    // The cloud key comes from the NubeAct's NubeId, narrowed from long to int.
                    Impuesto imp_nube = convertir(imp, (int) nh.getNubeAct().getNubeId().getNubId());
                    // The edit is attributed to the NubeAct's history user, or to admin when there
                    // is no history.
                    String usuSic = na.getHistorial() == null ? "admin" : na.getHistorial().getUsuario().getUsuario();
                    if (JalralioEA.jalralioEA.editarImpuesto(imp_nube, usuSic)) {
                        System.out.println("Marcando impuesto como editado");
                        // Saving actualizado is what takes the tax out of registrosPorEditar.
                        na.setActualizado(true);
                        nubeController.editar(na);
                        avance = true;
                    }
                }
                r = nubeController.registrosPorEditar(jalralio.smodulos.jpa.Impuesto.class);
            } while (r > 0 && avance);
        }
    }

    /**
     * The local row is the one linked to the cloud id. Cloud records with no linked row are
     * skipped, and a pass that marks none edited ends the loop. There is no rename step here. An
     * exception from editar stops the whole pass.
     */
    private void bajarImpuestosPorEditar() throws JalralioEAException, AxisFault, RemoteException {
        int i = 1;
        long r = JalralioEA.jalralioEA.impPorEditar();
        boolean avance;
        if (r > 0) {
            do {
                avance = false;
                System.out.println("Bajando impuestos a editar proceso " + i++);

                Impuesto[] lImp = JalralioEA.jalralioEA.listaImpPorEditar();
                for (Impuesto impNub : lImp) {
                    System.out.println("Buscando impuesto: " + impNub.getNombre());
                    // The local row is looked up by cloud id through the NubeId link.
                    jalralio.smodulos.jpa.Impuesto impLoc = nubeController.findEntidadLocal(jalralio.smodulos.jpa.Impuesto.class, impNub.getImpId());
                    if (impLoc != null) {
                        // Compared with the local status before the overwrite below.
                        if (impNub.getStatus()== -1 && impLoc.getStatus() != -1) {
                            nubeController.crearInconsistencia(
                                    jalralio.smodulos.jpa.Impuesto.class,
                                    impLoc.getImpId());
                        }
                        // All local fields are replaced by the cloud values; only the local id is
                        // kept.
                        impLoc = convertir(impNub, impLoc.getImpId());
                        nubeController.editar(impLoc);
                        System.out.println("Marcar como editado");
                        // Reached only after the local edit returns without an exception. Marking
                        // the record edited in the cloud is what drains impPorEditar.
                        JalralioEA.jalralioEA.marcarEditado(Impuesto.class, impNub.getImpId().longValue());
                        avance = true;
                    }
                }
                r = JalralioEA.jalralioEA.impPorEditar();
            } while (r > 0 && avance);
        }
    }
}
