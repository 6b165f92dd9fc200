/*
 * Synchronizes categories in both directions between the local JPA database and the cloud service
 * reached through JalralioEA.jalralioEA, only when a PermisoSync record named "Categoria" exists.
 * Local and cloud ids are tied together by NubeId rows created through the shared NubeController,
 * and department references are translated between local and cloud ids on each call. Edits travel
 * before new records, and cloud categories are downloaded before local ones are uploaded. A cloud
 * status of -1 against a local category that is not -1 becomes an inconsistency, which
 * revisarInconsistencias resolves later.
 */
package jalralio.ea.ws;

import java.math.BigInteger;
import java.rmi.RemoteException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.axis.AxisFault;

import jalralio.nube.ws.Categoria;
import jalralio.nube.ws.NubeJalralioException;
import jalralio.smodulos.NubeEntidad;
import jalralio.smodulos.NubeHistorial;
import jalralio.smodulos.NubeHistorialEditar;
import jalralio.smodulos.controller.CategoriaController;
import jalralio.smodulos.controller.NubeController;
import jalralio.smodulos.controller.PermisoSyncController;
import jalralio.smodulos.jpa.Departamento;
import jalralio.smodulos.jpa.NubeAct;
import jalralio.smodulos.jpa.NubeId;
import jalralio.smodulos.jpa.NubeIdPK;
import jalralio.smodulos.jpa.NubeInc;
import jalralio.smodulos.jpa.PermisoSync;

public class CategoriaSync {

    private NubeController nubeController;
    /**
     * Both controllers are created empty and only become usable once the constructor hands them
     * the NubeController's EntityManagerFactory, so every controller here works on the same
     * database.
     */
    private CategoriaController categoriaController = new CategoriaController();
    private PermisoSyncController permisoSyncController = new PermisoSyncController();

    public CategoriaSync(NubeController nubeController) {
        this.nubeController = nubeController;
        // Requires nubeController to already hold an EntityManager; a null one fails here with a
        // NullPointerException.
        categoriaController.setEntityManagerFactory(nubeController.getEntityManager().getEntityManagerFactory());
        permisoSyncController.setEntityManagerFactory(nubeController.getEntityManager().getEntityManagerFactory());
    }

    /**
     * Nothing happens when no permission record exists. Uploads of new categories come after
     * bajarCategoriasNuevas, so an unlinked local category whose name matches a cloud one is
     * linked to it rather than uploaded as a duplicate.
     */
    public void sincronizar() throws NubeJalralioException, AxisFault, RemoteException, JalralioEAException {
        PermisoSync ps = permisoSyncController.buscarPermiso("Categoria");
        if (ps != null) {
            if (ps.getSubir()) {
                System.out.println("SUBIR");
                // Subir
                subirCategoriasPorEditar();
            }
            if (ps.getBajar()) {
                System.out.println("BAJAR");
                // Bajar
                bajarCategoriasPorEditar();
                bajarCategoriasNuevas();
            }
            if (ps.getSubir()) {
                System.out.println("SUBIR");
                // Subir
                subirCategoriasNuevas();
            }
        }
    }

    /**
     * Builds the cloud form of a local category; nubId is null for a category not yet in the
     * cloud, and the department field stays null because callers pass the department's cloud id
     * separately.
     */
    private Categoria convertir(jalralio.smodulos.jpa.Categoria catLoc, Integer nubId) {
        return new Categoria(nubId, catLoc.getNombre(), catLoc.getStatus(), null);
    }

    /**
     * Builds a local entity from cloud data without a department; every caller sets it right
     * after.
     */
    private jalralio.smodulos.jpa.Categoria convertir(Categoria catNub, Integer locId) {
        return new jalralio.smodulos.jpa.Categoria(locId, catNub.getNombre(), catNub.getStatus());
    }

    /**
     * For each pending inconsistency, a category that puedeRemoverse rejects gets status 1 locally
     * and in the cloud; a removable one is left untouched. Either way the inconsistency is marked
     * revised, so it is handled once.
     */
    public void revisarInconsistencias() throws NubeJalralioException, RemoteException, AxisFault, JalralioEAException {
        List<NubeInc> lInc = nubeController.listaInconsistencias(jalralio.smodulos.jpa.Categoria.class);
        if (!lInc.isEmpty()) {
            System.out.println("Revisando Inconsistencias");
            NubeEntidad<Departamento> neDep;
            Categoria catNub;
            for (NubeInc ni : lInc) {
                System.out.println("Revisando Categorias");
                // The long id is narrowed to int to match the local primary key.
                Integer id = (int) ni.getId();
                if (!categoriaController.puedeRemoverse(id)) {
                    System.out.println("Modificar status");
                    NubeEntidad<jalralio.smodulos.jpa.Categoria> ne = nubeController.findNubeEntidad(jalralio.smodulos.jpa.Categoria.class, id.longValue());
                    jalralio.smodulos.jpa.Categoria catLoc = ne.getEntidad();
                    catLoc.setStatus(1);
                    nubeController.editar(catLoc);
                    // The cloud call identifies the department by its cloud id, so the
                    // department's NubeEntidad is loaded to read its nubId.
                    neDep = nubeController.findNubeEntidad(Departamento.class, catLoc.getDepartamento().getDepId().longValue());
                    catNub = convertir(catLoc, (int) ne.getNubeId().getNubId());
                    JalralioEA.jalralioEA.editarCategoria(catNub, (int) neDep.getNubeId().getNubId(), "adminNube");
                }
                nubeController.marcarInconsistenciaRevisada(ni);
            }
        } else {
            System.out.println("Lista de Inconsistencias Vacía");
        }
    }

    /**
     * Uploads local categories that have no cloud link yet, in batches of up to 10, repeating
     * until registrosPorSubir reports zero.
     */
    private void subirCategoriasNuevas() throws NubeJalralioException, RemoteException, AxisFault, JalralioEAException {
        long r = nubeController.registrosPorSubir(jalralio.smodulos.jpa.Categoria.class);
        int i = 1;
        if (r > 0) {
            List<NubeHistorial<jalralio.smodulos.jpa.Categoria>> lCat;
            jalralio.smodulos.jpa.Categoria c;
            NubeEntidad<Departamento> neDep;
            Categoria catNub;
            String usuSic;
            BigInteger nubId;
            do {
                System.out.println("Subiendo categorias proceso " + (i++));
                lCat = nubeController.listaRegistrosPorSubir(jalralio.smodulos.jpa.Categoria.class, 10);
                for (NubeHistorial<jalralio.smodulos.jpa.Categoria> nh : lCat) {
                    c = nh.getEntidad();
                    System.out.println("Subiendo categoria: " + c.getNombre());
                    neDep = nubeController.findNubeEntidad(Departamento.class, c.getDepartamento().getDepId().longValue());
                    catNub = convertir(c, null);
                    // The cloud records the user from the local history entry, falling back to
                    // "admin" when the entry has no history.
                    usuSic = nh.getHistorial()==null?"admin":nh.getHistorial().getUsuario().getUsuario();
                    // TODO quitar el usr que se asigna
                    nubId = JalralioEA.jalralioEA.crearCategoria(catNub, (int) neDep.getNubeId().getNubId(), c.getCatId().longValue(), usuSic);
                    System.out.println("Vinculando local");
                    // The returned cloud id is stored against the local catId, which links the
                    // category so later syncs treat it as existing.
                    nubeController.crearNubeId(new NubeId(new NubeIdPK(jalralio.smodulos.jpa.Categoria.class.getSimpleName(), c.getCatId()), nubId.longValue()));
                }
                r = nubeController.registrosPorSubir(jalralio.smodulos.jpa.Categoria.class);
            } while (r > 0);
        }
    }

    /**
     * Downloads cloud categories with no local link, matching them by name within the local
     * department or creating them locally.
     */
    private void bajarCategoriasNuevas() throws AxisFault, RemoteException, JalralioEAException {
        long r = JalralioEA.jalralioEA.catPorBajar();
        int i = 1;
        boolean avance;
        if (r > 0) {
            Categoria[] lCat;
            Departamento dep;
            jalralio.smodulos.jpa.Categoria catLoc;
            // A pass that links no category ends the loop; the ones still pending wait for the
            // next sync.
            do {
                avance = false;
                System.out.println("Bajando categorias proceso " + (i++));
                lCat = JalralioEA.jalralioEA.listaCatPorBajar();
                for (Categoria catNub : lCat) {
                    System.out.println("Buscando categoria: " + catNub.getNombre());
                    // The cloud category carries the cloud department id, which findEntidadLocal
                    // turns into the local department.
                    dep = nubeController.findEntidadLocal(Departamento.class, catNub.getDepartamento().getDepId());
                    catLoc = categoriaController.buscarCategoriaDep(catNub.getNombre(), 0, dep.getDepId());
                    NubeEntidad<jalralio.smodulos.jpa.Categoria> neCat;
                    boolean editarNube = false;
                    // A same-name local category with no NubeId is reused and simply linked; one
                    // that is already linked belongs to another cloud category, so the incoming
                    // one is renamed and created as a new local category.
                    if (catLoc != null) {
                        neCat = nubeController.findNubeEntidad(jalralio.smodulos.jpa.Categoria.class, catLoc.getCatId().longValue());
                        if (neCat != null) {
                            // Buscar nombre disponible
                            catLoc = null;
                            // The free name is written into catNub so both the local copy and the
                            // later cloud edit use it.
                            catNub.setNombre(generarNombreDeCategoria(catNub.getNombre(), dep.getDepId()));
                            editarNube = true;
                        }
                    }

                    if (catLoc == null) {
                        catLoc = convertir(catNub, null);
                        catLoc.setDepartamento(dep);
                        try {
                            System.out.println("Creando categoria en base local: " + catLoc.getNombre());
                            categoriaController.crearConHis(catLoc);
                        } catch (Exception ex) {
                            Logger.getLogger(CategoriaSync.class.getName()).log(Level.SEVERE, null, ex);
                            // On a failed local insert the category is neither linked nor counted
                            // as progress, so it stays pending in the cloud.
                            continue;
                        }
                    }
                    System.out.println("Vinculando remoto");
                    // The local NubeId is written only after the cloud accepts the link, so a
                    // refused link leaves both sides unlinked and the category pending.
                    boolean v = JalralioEA.jalralioEA.vincular(Categoria.class, catNub.getCatId().longValue(), catLoc.getCatId().longValue());
                    if (v) {
                        System.out.println("Vinculando local");
                        nubeController.crearNubeId(new NubeId(new NubeIdPK(jalralio.smodulos.jpa.Categoria.class.getSimpleName(), catLoc.getCatId()), catNub.getCatId()));
                        avance = true;
                    }
                    // A remote status of -1 against a live local category is not applied directly.
                    // Once linked, it is recorded as an inconsistency for revisarInconsistencias.
                    if (v && catNub.getStatus() == -1 && catLoc.getStatus() != -1) {
                        nubeController.crearInconsistencia(jalralio.smodulos.jpa.Categoria.class, catLoc.getCatId());
                    }
                    if (editarNube) {
                        // Sends the generated name back to the cloud so the renamed category
                        // matches its local copy.
                        JalralioEA.jalralioEA.editarCategoria(catNub,catNub.getDepartamento().getDepId(), "adminNube");
                    }
                }
                r = JalralioEA.jalralioEA.catPorBajar();
            } while (r > 0 && avance);
        }
    }

    /**
     * Uploads local edits recorded as NubeAct rows, in batches of up to 10; an accepted edit is
     * marked actualizado so it leaves the pending count.
     */
    private void subirCategoriasPorEditar() throws NubeJalralioException, RemoteException, AxisFault, JalralioEAException {
        long r = nubeController.registrosPorEditar(jalralio.smodulos.jpa.Categoria.class);
        int i = 1;
        List<NubeHistorialEditar<jalralio.smodulos.jpa.Categoria>> lCat;
        jalralio.smodulos.jpa.Categoria c;
        Categoria catNub;
        NubeEntidad<Departamento> neDep;
        NubeAct na;
        String usuSic;
        boolean avance;
        if (r > 0) {
            // A pass in which the cloud accepts no edit ends the loop; the rejected records stay
            // pending for the next sync.
            do {
                avance = false;
                System.out.println("Subiendo categorias por editar proceso " + (i++));
                lCat = nubeController.listaRegistrosPorEditar(jalralio.smodulos.jpa.Categoria.class, 10);
                for (NubeHistorialEditar<jalralio.smodulos.jpa.Categoria> nh : lCat) {
                    c = nh.getEntidad();
                    na = nh.getNubeAct();
                    System.out.println("Editando categoria: " + c.getNombre());
                    neDep = nubeController.findNubeEntidad(Departamento.class, c.getDepartamento().getDepId().longValue());
                    // The NubeAct's NubeId supplies the cloud id the edit is addressed to.
                    catNub = convertir(c, (int) nh.getNubeAct().getNubeId().getNubId());
                    usuSic = na.getHistorial()==null?"admin":na.getHistorial().getUsuario().getUsuario();
                    // TODO quitar el usr que se asigna
                    if (JalralioEA.jalralioEA.editarCategoria(catNub, (int) neDep.getNubeId().getNubId(), usuSic)) {
                        System.out.println("Marcando categoria como editada");
                        na.setActualizado(true);
                        nubeController.editar(na);
                        avance = true;
                    }
                }
                r = nubeController.registrosPorEditar(jalralio.smodulos.jpa.Categoria.class);
            } while (r > 0 && avance);
        }
    }

    /**
     * Applies cloud edits to linked local categories; a cloud category with no local link is
     * skipped and counts as no progress.
     */
    private void bajarCategoriasPorEditar() throws JalralioEAException, AxisFault, RemoteException {
        long r = JalralioEA.jalralioEA.catPorEditar();
        int i = 1;
        Categoria[] lCat;
        jalralio.smodulos.jpa.Categoria catLoc;
        Departamento dep;
        boolean avance;
        if (r > 0) {
            // A pass that marks no category edited ends the loop; the ones still pending wait for
            // the next sync.
            do {
                avance = false;
                System.out.println("Bajando categorias a editar proceso " + (i++));
                lCat = JalralioEA.jalralioEA.listaCatPorEditar();
                for (Categoria catNub : lCat) {
                    System.out.println("Buscando categoria: " + catNub.getNombre());
                    catLoc = nubeController.findEntidadLocal(jalralio.smodulos.jpa.Categoria.class, catNub.getCatId());
                    if (catLoc != null) {
                        dep = nubeController.findEntidadLocal(Departamento.class, catNub.getDepartamento().getDepId());
                        // The inconsistency is recorded before the edit, because the edit below
                        // copies the cloud status and the local category then takes -1 as well.
                        if (catNub.getStatus() == -1 && catLoc.getStatus() != -1) {
                            nubeController.crearInconsistencia(jalralio.smodulos.jpa.Categoria.class, catLoc.getCatId());
                        }

                        boolean editarNube = false;
                        // If buscarCategoriaDep, given this category's own id, finds the cloud
                        // name in the department, a free name is generated and later sent back to
                        // the cloud.
                        if (categoriaController.buscarCategoriaDep(catNub.getNombre(), catLoc.getCatId(), dep.getDepId()) != null) {
                            catNub.setNombre(generarNombreDeCategoria(catNub.getNombre(), dep.getDepId()));
                            editarNube = true;
                        }

                        // The local entity is rebuilt from cloud data under the existing local id,
                        // so every field convertir copies is overwritten by the cloud values.
                        catLoc = convertir(catNub, catLoc.getCatId());
                        catLoc.setDepartamento(dep);
                        try {
                            categoriaController.editarConHis(catLoc);
                        } catch (Exception ex) {
                            Logger.getLogger(CategoriaSync.class.getName()).log(Level.SEVERE, null, ex);
                            // Not marked edited, so the cloud change is applied again later.
                            continue;
                        }
                        System.out.println("Marcar como editado");
                        // Marking removes the category from the remote count.
                        JalralioEA.jalralioEA.marcarEditado(Categoria.class, catNub.getCatId().longValue());
                        avance = true;

                        if (editarNube) {
                            JalralioEA.jalralioEA.editarCategoria(catNub, catNub.getDepartamento().getDepId(), "adminNube");
                        }
                    }
                }
                r = JalralioEA.jalralioEA.catPorEditar();
            } while (r > 0 && avance);
        }
    }

    private String generarNombreDeCategoria(String nom, Integer depId) {
        // Nombre disponible
        StringBuilder nomGen = new StringBuilder(nom);
        boolean enc = false;
        for (int i = 0; i < nom.length(); i++) {
            nomGen.setCharAt(i, nom.charAt(i) == '@' ? '#' : '@');
            if (categoriaController.buscarCategoria(nomGen.toString(), depId) == null) {
                enc = true;
                break;
            }
        }

        // The appending loop has no upper bound and stops only when buscarCategoria returns null
        // for a candidate.
        if (!enc) {
            do {
                nomGen.append("@");
                if (categoriaController.buscarCategoria(nomGen.toString(), depId) == null) {
                    enc = true;
                }
            } while (!enc);
        }
        // fin nombre disponible
        return nomGen.toString();
    }
}
