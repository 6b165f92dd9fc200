/*
 * Uploads local inventory records to the cloud service, but only when the sync permission found
 * under the remote Inventario class's simple name allows uploads. Each upload loop counts pending
 * records through `nubeController`, fetches a batch and sends every item in parallel through
 * `JalralioEA.jalralioEA`. For new records it then stores the returned cloud id as a `NubeId`
 * link; for edited records it marks their `NubeAct` as updated. Pending edits are always sent
 * before new records, and all three controllers share one `EntityManagerFactory`.
 */
package jalralio.ea.ws;

import java.math.BigInteger;
import java.rmi.RemoteException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.axis.AxisFault;

import jalralio.nube.ws.Inventario;
import jalralio.nube.ws.NubeJalralioException;
import jalralio.smodulos.NubeEntidad;
import jalralio.smodulos.NubeHistorialEditar;
import jalralio.smodulos.controller.ArticuloController;
import jalralio.smodulos.controller.NubeController;
import jalralio.smodulos.controller.PermisoSyncController;
import jalralio.smodulos.jpa.Articulo;
import jalralio.smodulos.jpa.NubeAct;
import jalralio.smodulos.jpa.NubeId;
import jalralio.smodulos.jpa.NubeIdPK;
import jalralio.smodulos.jpa.PermisoSync;

public class InventarioSync {

    /**
     * Supplies the pending counts and batches, the cloud-link lookups and the persistence of links
     * and update flags.
     */
    private NubeController nubeController;
    private ArticuloController articuloController = new ArticuloController();
    private PermisoSyncController permisoSyncController = new PermisoSyncController();

    public InventarioSync(NubeController nubeController) {
        this.nubeController = nubeController;
        // Both extra controllers get the factory behind `nubeController`, so they work on the same
        // persistence unit; this has to happen before `buscarPermiso` runs.
        articuloController.setEntityManagerFactory(nubeController.getEntityManager().getEntityManagerFactory());
        permisoSyncController.setEntityManagerFactory(nubeController.getEntityManager().getEntityManagerFactory());
    }

    public void sincronizar() throws NubeJalralioException, AxisFault, RemoteException, JalralioEAException {
        // A missing permission row, or one whose `getSubir` is false, skips both uploads entirely.
        PermisoSync ps = permisoSyncController.buscarPermiso(Inventario.class.getSimpleName());
        if (ps != null && ps.getSubir()) {
            System.out.println("SUBIR");
            subirInventariosPorEditar();
            subirInventariosNuevos();
        }
    }

    /**
     * Only existence, minimum and maximum are carried over, and the other three slots stay null;
     * the article link goes to the service separately as the article's cloud id.
     */
    private Inventario convertir(jalralio.smodulos.Inventario invLoc) {
        return new Inventario(
                null,
                invLoc.getExistencia(),
                invLoc.getInvMin(),
                invLoc.getInvMax(),
                null,
                null
        );
    }

    private void subirInventariosNuevos() throws NubeJalralioException, RemoteException, AxisFault, JalralioEAException {
        long r = nubeController.inventarioPorSubir();
        int i = 1;
        // It is an `AtomicBoolean` because it is set from lambdas running on several threads of
        // the parallel stream, where a plain local variable could not be assigned.
        AtomicBoolean avance = new AtomicBoolean();
        if (r > 0) {
            // A pass that links no item ends the loop; the ones still pending wait for the next sync.
            do {
                avance.set(false);
                System.out.println("Subiendo inventario proceso " + (i++));
                // Batches hold at most 25 items, and the pending count is run again after each
                // pass.
                List<jalralio.smodulos.Inventario> lInv = nubeController.listaInventarioPorSubir(25);
                try {
                    // Items run concurrently on the common pool in no fixed order, and null
                    // entries are dropped first.
                    lInv.parallelStream().filter(inv -> inv != null).forEach((jalralio.smodulos.Inventario inv) -> {
                        System.out.println("Subiendo inventario: "+inv.getArtId()+" - "+inv.getExistencia());
                        Inventario invNub = convertir(inv);

                        // The article must already have a cloud link, because its cloud id,
                        // narrowed to `int`, tells the service which article the inventory belongs
                        // to.
                        NubeEntidad<Articulo> ne = nubeController.findNubeEntidad(Articulo.class, inv.getArtId().longValue());
                        String usuSic = "adminNube";
                        BigInteger nubId = null;
                        try {
                            nubId = JalralioEA.jalralioEA.crearInventario(invNub, (int) ne.getNubeId().getNubId(), usuSic);
                        } catch (RemoteException | JalralioEAException ex) {
                            Logger.getLogger(InventarioSync.class.getName()).log(Level.SEVERE, null, ex);
                            // This `return` leaves only the current lambda, so the failed item
                            // gets no link and does not set `avance`.
                            return;
                        }

                        System.out.println("Vinculando local");
                        // The link key is the simple name "Inventario" plus the article id as an
                        // `int`, so each article has one inventory link.
                        nubeController.crearNubeId(new NubeId(
                                new NubeIdPK(jalralio.smodulos.Inventario.class.
                                        getSimpleName(), inv.getArtId().intValue()), 
                                nubId.longValue()));
                        // This is set only after the link is stored, so a pass counts as progress
                        // only for items that were fully linked.
                        avance.set(true);
                    });
                } catch (Exception e) {
                    Logger.getLogger(InventarioSync.class.getName()).log(Level.SEVERE, null, e);
                }
                r = nubeController.inventarioPorSubir();
            } while (r > 0 && avance.get());
        }
    }

    private void subirInventariosPorEditar() throws NubeJalralioException, RemoteException, AxisFault, JalralioEAException {
        long r = nubeController.inventarioPorEditar();
        int i = 1;
        AtomicBoolean avance = new AtomicBoolean();
        if (r > 0) {
            // A pass that marks no item edited ends the loop; the ones still pending wait for the next sync.
            do {
                avance.set(false);
                System.out.println("Subiendo inventario por editar proceso " + (i++));
                // Edit batches hold 10 items, and this stream has no surrounding catch, so a
                // runtime exception from an item leaves `sincronizar`.
                List<NubeHistorialEditar<jalralio.smodulos.Inventario>> lInv = nubeController.listaInventarioPorEditar(10);
                lInv.parallelStream().filter(nh -> nh != null).forEach((NubeHistorialEditar<jalralio.smodulos.Inventario> nh) -> {
                    jalralio.smodulos.Inventario inv = nh.getEntidad();
                    NubeAct na = nh.getNubeAct();
                    System.out.println("Editando Inventario: "+inv.getArtId()+" - "+inv.getExistencia());
                    Inventario invNub = convertir(inv);

                    NubeEntidad<Articulo> ne = nubeController.findNubeEntidad(Articulo.class, inv.getArtId().longValue());
                    String usuSic = "adminNube";
                    try {
                        // A false result leaves `na` unmarked, so the item stays pending; if every
                        // item in a pass returns false, `avance` stays false and the loop stops.
                        if(JalralioEA.jalralioEA.editarInventario(invNub, (int) ne.getNubeId().getNubId(), usuSic)){
                            System.out.println("Marcando inventario como editado");
                            na.setActualizado(true);
                            // Persisting the flag is the only local change an edit makes.
                            nubeController.editar(na);
                            avance.set(true);
                        }
                    } catch (RemoteException | JalralioEAException ex) {
                        Logger.getLogger(InventarioSync.class.getName()).log(Level.SEVERE, null, ex);
                    }
                });
                r = nubeController.inventarioPorEditar();
            } while (r > 0 && avance.get());
        }
    }
}
