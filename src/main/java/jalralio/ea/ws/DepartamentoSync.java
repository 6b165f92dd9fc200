/*
 * Keeps departments in the local JPA database and the cloud service behind JalralioEA.jalralioEA
 * in step, in both directions. sincronizar reads the Departamento sync permission and runs the
 * upload and download passes in a fixed order. Each pass works in batches and repeats while its
 * pending count stays above zero. A NubeId row, keyed by entity simple name and local id and
 * holding the cloud id, ties a local department to its cloud record. Cloud deletions of rows still
 * active locally become NubeInc entries that revisarInconsistencias settles later, and name
 * clashes are resolved by rewriting the name with generarNombreDeDepartamento.
 */
package jalralio.ea.ws;

import java.math.BigInteger;
import java.rmi.RemoteException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.axis.AxisFault;

import jalralio.nube.ws.Departamento;
import jalralio.nube.ws.NubeJalralioException;
import jalralio.smodulos.NubeEntidad;
import jalralio.smodulos.NubeHistorial;
import jalralio.smodulos.NubeHistorialEditar;
import jalralio.smodulos.controller.DepartamentoController;
import jalralio.smodulos.controller.NubeController;
import jalralio.smodulos.controller.PermisoSyncController;
import jalralio.smodulos.jpa.NubeAct;
import jalralio.smodulos.jpa.NubeId;
import jalralio.smodulos.jpa.NubeIdPK;
import jalralio.smodulos.jpa.NubeInc;
import jalralio.smodulos.jpa.PermisoSync;

public class DepartamentoSync {

    /**
     * Supplied by the caller. Its entity manager factory is also handed to both controllers in the
     * constructor, so all three work through the same factory.
     */
    private NubeController nubeController;
    private DepartamentoController departamentoController = new DepartamentoController();
    private PermisoSyncController permisoSyncController = new PermisoSyncController();

    public DepartamentoSync(NubeController nubeController) {
        this.nubeController = nubeController;
        // The factory comes from the caller's entity manager, so controller reads and writes go to
        // the same database that nubeController uses.
        departamentoController.setEntityManagerFactory(nubeController.getEntityManager().getEntityManagerFactory());
        permisoSyncController.setEntityManagerFactory(nubeController.getEntityManager().getEntityManagerFactory());
    }

    public void sincronizar() throws NubeJalralioException, AxisFault, RemoteException, JalralioEAException {

        // With no permission row the whole call does nothing. Otherwise getSubir and getBajar each
        // switch their passes on independently.
        PermisoSync ps = permisoSyncController.buscarPermiso("Departamento");
        if (ps != null) {
            // Subir Info
            if (ps.getSubir()) {
                System.out.println("SUBIR");
                subirDepartamentosPorEditar();

            }
            // Bajar Info
            if (ps.getBajar()) {
                System.out.println("BAJAR");
                bajarDepartamentosPorEditar();
                bajarDepartamentosNuevos();
            }
            // New local rows go up only after both download passes have run. With getBajar false,
            // this runs right after the edit upload.
            if (ps.getSubir()) {
                System.out.println("SUBIR");
                subirDepartamentosNuevos();

            }
        }

    }

    /**
     * Local to cloud: copies name, restringido, porcentaje and status, with nubId as the cloud
     * key. Null is passed for a record the cloud has not seen yet.
     */
    private Departamento convertir(jalralio.smodulos.jpa.Departamento depLoc, Integer nubId) {
        return new Departamento(nubId, depLoc.getNombre(), depLoc.getRestringido(), depLoc.getPorcentaje(), depLoc.getStatus());
    }

    /**
     * Cloud to local: copies the same four fields with locId as the local key. Null builds a row
     * to create, and a real id builds a replacement for that existing row.
     */
    private jalralio.smodulos.jpa.Departamento convertir(Departamento depNub, Integer locId) {
        return new jalralio.smodulos.jpa.Departamento(locId, depNub.getNombre(), depNub.isRestringido(), depNub.getPorcentaje(), depNub.getStatus());
    }

    /**
     * Works through the NubeInc entries that the download passes queue for departments. An entry
     * whose row can still be removed is only marked reviewed, with no change on either side. One
     * that cannot be removed is set to status 1 locally and, under user adminNube, in the cloud,
     * and is then marked reviewed.
     */
    public void revisarInconsistencias() throws NubeJalralioException, RemoteException, AxisFault, JalralioEAException {

        List<NubeInc> lInc = nubeController.listaInconsistencias(jalralio.smodulos.jpa.Departamento.class);
        if (!lInc.isEmpty()) {
            System.out.println("Revisando Inconsistencias");

            for (NubeInc ni : lInc) {

                System.out.println("Revisando Departamentos");
                // The entry id is the local department id, narrowed from long to int for the
                // controller.
                Integer id = (int) ni.getId();
                if (!departamentoController.puedeRemoverse(id)) {
                    System.out.println("Modificar status");
                    // The code expects every queued id to have a NubeId link, because the cloud id
                    // for the edit is read from ne.getNubeId().
                    NubeEntidad<jalralio.smodulos.jpa.Departamento> ne = nubeController.findNubeEntidad(jalralio.smodulos.jpa.Departamento.class, id.longValue());
                    jalralio.smodulos.jpa.Departamento depLoc = ne.getEntidad();
                    depLoc.setStatus(1);
                    nubeController.editar(depLoc);
                    Departamento depNub = convertir(depLoc, (int) ne.getNubeId().getNubId());
                    JalralioEA.jalralioEA.editarDepartamento(depNub, "adminNube");
                }

                // Reached for removable and non-removable entries alike, so each entry is handled
                // once.
                nubeController.marcarInconsistenciaRevisada(ni);
            }
        } else {
            System.out.println("Lista de Inconsistencias Vacía");
        }
    }

    /**
     * Pushes local departments that have no cloud link yet, asking for 10 per batch. Example: 25
     * pending gives passes of 10, 10 and 5, after which the count is 0.
     */
    private void subirDepartamentosNuevos() throws NubeJalralioException, RemoteException, AxisFault, JalralioEAException {
        int i = 1;
        long r = nubeController.registrosPorSubir(jalralio.smodulos.jpa.Departamento.class);
        if (r > 0) {
            do {
                System.out.println("Subiendo departamentos proceso " + i++);
                List<NubeHistorial<jalralio.smodulos.jpa.Departamento>> lDep = nubeController.listaRegistrosPorSubir(jalralio.smodulos.jpa.Departamento.class, 10);
                for (NubeHistorial<jalralio.smodulos.jpa.Departamento> nh : lDep) {
                    jalralio.smodulos.jpa.Departamento d = nh.getEntidad();
                    System.out.println("Subiendo departamento: " + d.getNombre());

                    // The nubId is null here; the cloud assigns the id and returns it from
                    // crearDepartamento along with the local id passed in.
                    Departamento depNub = convertir(d, null);

                    // The author sent to the cloud is the user on the local history entry, or
                    // admin when the row has no history.
                    String usuSic = nh.getHistorial() == null ? "admin" : nh.getHistorial().getUsuario().getUsuario();
                    BigInteger nubId = JalralioEA.jalralioEA.crearDepartamento(depNub, d.getDepId().longValue(), usuSic);
                    System.out.println("Vinculando local");
                    // Writing this link is what drops the record from registrosPorSubir. The loop
                    // has no progress check, so it ends only when every pending row has been
                    // linked.
                    nubeController.crearNubeId(
                            new NubeId(new NubeIdPK(jalralio.smodulos.jpa.Departamento.class.getSimpleName(),
                                            d.getDepId()),
                                    nubId.longValue()));
                }
                r = nubeController.registrosPorSubir(jalralio.smodulos.jpa.Departamento.class);
            } while (r > 0);
        }
    }

    /**
     * Pulls cloud departments that have no local link yet and matches them to local rows by name.
     */
    private void bajarDepartamentosNuevos() throws AxisFault, RemoteException, JalralioEAException {
        int i = 1;
        long r = JalralioEA.jalralioEA.depPorBajar();
        boolean avance;
        if (r > 0) {
            // A pass that links no department ends the loop; the ones still pending wait for the
            // next sync.
            do {
                avance = false;
                System.out.println("Bajando departamentos proceso " + i++);
                Departamento[] lDep = JalralioEA.jalralioEA.listaDepPorBajar();
                for (Departamento depNub : lDep) {
                    System.out.println("Buscando departamento: " + depNub.getNombre());
                    // A local department with the same name is reused only if it is not yet linked
                    // to any cloud record.
                    jalralio.smodulos.jpa.Departamento depLoc = nubeController.getEntidadLocal(jalralio.smodulos.jpa.Departamento.class, "nombre", depNub.getNombre());
                    boolean editarNube = false;
                    if (depLoc != null) {
                        NubeEntidad<jalralio.smodulos.jpa.Departamento> neDep = nubeController.findNubeEntidad(jalralio.smodulos.jpa.Departamento.class, depLoc.getDepId().longValue());
                        if (neDep != null) {
                            // The name already belongs to a linked row, so the cloud record gets a
                            // new name, searched with id 0, and a fresh local row.
                            depLoc = null;
                            depNub.setNombre(generarNombreDeDepartamento(depNub.getNombre(),0));//Cambiar el nombre
                            editarNube = true;
                        }
                    }
                    // Si no se encuentra localmente
                    if (depLoc == null) {
                        // The local id is null, so a new row is built. The link below reads its id
                        // from depLoc after crearConHis has run.
                        depLoc = convertir(depNub, null);
                        System.out.println("Creando departamento en base local: " + depLoc.getNombre());
                        try {
                            departamentoController.crearConHis(depLoc);
                        } catch (Exception ex) {
                            Logger.getLogger(DepartamentoSync.class.getName()).log(Level.SEVERE, null, ex);
                            // A failed create is logged and skipped with no link and no cloud
                            // rename, so the record stays pending in depPorBajar.
                            continue;
                        }
                    }
                    System.out.println("Vinculando remoto");
                    // The local NubeId is written only when the cloud accepts the link. The link
                    // is what takes the record out of depPorBajar.
                    boolean v = JalralioEA.jalralioEA.vincular(
                            Departamento.class,
                            depNub.getDepId().longValue(),
                            depLoc.getDepId().longValue());
                    if (v) {
                        System.out.println("Vinculando local");

                        nubeController.crearNubeId(
                                new NubeId(
                                        new NubeIdPK(jalralio.smodulos.jpa.Departamento.class.getSimpleName(),
                                                depLoc.getDepId()),
                                        depNub.getDepId()));
                        avance = true;
                    }

                    // A record deleted in the cloud (status -1) but still active locally is not
                    // deleted here. Once linked, it is queued for revisarInconsistencias.
                    if (v && depNub.getStatus() == -1 && depLoc.getStatus() != -1) {
                        // For a newly created row the local status was copied from the cloud, so
                        // both are -1 and nothing is queued. Only a reused row whose status
                        // differs is queued.
                        nubeController.crearInconsistencia(
                                jalralio.smodulos.jpa.Departamento.class,
                                depLoc.getDepId());
                    }
                    if (editarNube) {                        
                        // Runs even when vincular returned false, so a renamed cloud record is
                        // still updated under user adminNube.
                        JalralioEA.jalralioEA.editarDepartamento(depNub, "adminNube");//Si cambia de nombre se edita en nube
                    }
                }
                // Example: with 3 pending and 2 linked in a pass, r is 1 and avance is true, so
                // another pass runs. If that pass links none, avance stays false and the loop
                // stops.
                r = JalralioEA.jalralioEA.depPorBajar();
            } while (r > 0 && avance);
        }
    }

    /**
     * Pushes local edits of linked departments, asking for 10 per batch. The cloud id comes from
     * each record's NubeAct link.
     */
    private void subirDepartamentosPorEditar() throws NubeJalralioException, RemoteException, AxisFault, JalralioEAException {
        int i = 1;
        long r = nubeController.registrosPorEditar(jalralio.smodulos.jpa.Departamento.class);
        boolean avance;
        if (r > 0) {
            // A pass in which the cloud accepts no edit ends the loop; the rejected records stay
            // pending for the next sync.
            do {
                avance = false;
                System.out.println("Subiendo departamentos por editar proceso " + i++);
                List<NubeHistorialEditar<jalralio.smodulos.jpa.Departamento>> lDep = nubeController.listaRegistrosPorEditar(jalralio.smodulos.jpa.Departamento.class, 10);
                for (NubeHistorialEditar<jalralio.smodulos.jpa.Departamento> nh : lDep) {
                    jalralio.smodulos.jpa.Departamento d = nh.getEntidad();
                    NubeAct na = nh.getNubeAct();
                    System.out.println("Editando departamento: " + d.getNombre());

                    // The cloud key comes from the NubeAct's NubeId, narrowed from long to int.
                    Departamento depNub = convertir(d, (int) nh.getNubeAct().getNubeId().getNubId());
                    String usuSic = na.getHistorial() == null ? "admin" : na.getHistorial().getUsuario().getUsuario();
                    if (JalralioEA.jalralioEA.editarDepartamento(depNub, usuSic)) {
                        System.out.println("Marcando departamento como editada");
                        // Setting actualizado and saving the NubeAct is what removes the record
                        // from registrosPorEditar.
                        na.setActualizado(true);
                        nubeController.editar(na);
                        avance = true;
                    }
                }
                r = nubeController.registrosPorEditar(jalralio.smodulos.jpa.Departamento.class);
            } while (r > 0 && avance);
        }
    }

    /**
     * The local row is found through the cloud id. Cloud records with no local match are skipped.
     * A pass that marks no record edited ends the loop; the ones still pending wait for the next
     * sync.
     */
    private void bajarDepartamentosPorEditar() throws JalralioEAException, AxisFault, RemoteException {
        int i = 1;
        long r = JalralioEA.jalralioEA.depPorEditar();
        boolean avance;
        if (r > 0) {
            do {
                avance = false;
                System.out.println("Bajando departamentos a editar proceso " + i++);

                Departamento[] lDep = JalralioEA.jalralioEA.listaDepPorEditar();
                for (Departamento depNub : lDep) {
                    System.out.println("Buscando departamento: " + depNub.getNombre());
                    jalralio.smodulos.jpa.Departamento depLoc = nubeController.findEntidadLocal(jalralio.smodulos.jpa.Departamento.class, depNub.getDepId());

                    if (depLoc != null) {

                        // Checked against the local status before the row is overwritten below.
                        // The entry is queued even if the later edit fails.
                        if (depNub.getStatus() == -1 && depLoc.getStatus() != -1) {
                            nubeController.crearInconsistencia(
                                    jalralio.smodulos.jpa.Departamento.class,
                                    depLoc.getDepId());
                        }
                        boolean editarNube = false;
                        // A row returned for the cloud name together with this local id triggers a
                        // rename, so the local edit does not clash on name.
                        if (departamentoController.buscarDepartamento(depNub.getNombre(), depLoc.getDepId()) != null) {
                            depNub.setNombre(generarNombreDeDepartamento(depNub.getNombre(), depLoc.getDepId()));//Cambiar el nombre
                            editarNube = true;
                        }
                        // Every local field is replaced by the cloud values; only the local id is
                        // kept.
                        depLoc = convertir(depNub, depLoc.getDepId());                        
                        try {
                            departamentoController.editarConHis(depLoc);
                            System.out.println("Marcar como editado");
                            // The record is marked in the cloud only after editarConHis succeeds.
                            // On an exception it stays in depPorEditar and adds no progress.
                            JalralioEA.jalralioEA.marcarEditado(Departamento.class, depNub.getDepId().longValue());
                            avance = true;
                            if (editarNube) {
                                JalralioEA.jalralioEA.editarDepartamento(depNub, "adminNube");//Si cambia de nombre se edita en nube
                            }
                        } catch (Exception ex) {
                            Logger.getLogger(DepartamentoSync.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }              
                r = JalralioEA.jalralioEA.depPorEditar();
            } while (r > 0 && avance);
        }
    }
    
    private String generarNombreDeDepartamento(String nom, Integer id){
        StringBuilder nomGen = new StringBuilder(nom);
        boolean enc = false;
        for(int i = 0 ; i < nom.length() ; i++){
            nomGen.setCharAt(i, nom.charAt(i) == '@'? '#':'@');
            if(departamentoController.buscarDepartamento(nomGen.toString(), id) ==  null){
                enc = true;
                break;
            }            
        }
        if(!enc){
            // Reached when every candidate in the loop above was taken or the name was empty. One
            // '@' is appended at a time until buscarDepartamento finds nothing, for example @@@@@@
            // then @@@@@@@. There is no upper bound on the number of tries.
            do{
                nomGen.append("@");
                if(departamentoController.buscarDepartamento(nomGen.toString(), id) ==  null)
                    enc = true;
            }while(!enc);
        }
        
        return nomGen.toString();
        
    }        
}
