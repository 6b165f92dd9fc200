/*
 * Builds the two-branch fixture used by the sync tests. It starts the cloud server on a free port,
 * sets the history user and connects the shared JalralioEA. It then registers branch a as matrix
 * and branch b, each with its own in-memory H2 database and its own NubeCfg row 1.
 * JalralioEA.jalralioEA is a static shared instance, so every run goes through Rama.sync, which
 * points that instance at the branch's sucId and a new EntityManager first. The fixture is used in
 * a fixed order: construct it, sync, then cerrar.
 */
package jalralio.ea.ws;

import java.util.List;
import java.util.Map;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import jalralio.nube.servidor.ServidorNube;
import jalralio.nube.ws.Sucursal;
import jalralio.smodulos.HistorialAuxiliar;
import jalralio.smodulos.controller.NubeCfgController;
import jalralio.smodulos.controller.NubeController;
import jalralio.smodulos.jpa.NubeCfg;
import jalralio.smodulos.jpa.NubeId;
import jalralio.smodulos.jpa.Usuario;
import jalralio.ssicarws.JalralioWS;

/**
 * Test support: the cloud server stand-in on a free 127.0.0.1 port and two branches, each with
 * its own H2 database, registered on it and configured in their NubeCfg 1 as an activation leaves it.
 */
public class DosSucursales {

    /**
     * A test step that receives the branch's NubeController. It may throw, and any exception fails
     * the test.
     */
    public interface Paso {
        void correr(NubeController nc) throws java.lang.Exception;
    }

    /** One branch: its local database, its NubeController and its cloud branch id. */
    public static class Rama {
        public final EntityManagerFactory emf;
        /**
         * Each branch has its own NubeController bound to its own database, so lookups never cross
         * branches.
         */
        public final NubeController nc = new NubeController();
        public Integer sucId;

        Rama(String db) {
            // DB_CLOSE_DELAY=-1 keeps the H2 in-memory database alive while no connection is open,
            // so data survives between EntityManagers.
            emf = Persistence.createEntityManagerFactory("jalralioPU",
                    Map.of("javax.persistence.jdbc.url", "jdbc:h2:mem:" + db + ";DB_CLOSE_DELAY=-1"));
            nc.setEntityManagerFactory(emf);
        }

        /** A host controller on this branch's database. */
        public <C> C ctl(Class<C> c) throws java.lang.Exception {
            // By reflection, so the controller class must have a public no-argument constructor
            // and a setEntityManagerFactory method.
            C x = c.getConstructor().newInstance();
            c.getMethod("setEntityManagerFactory", EntityManagerFactory.class).invoke(x, emf);
            return x;
        }

        public <T> List<T> todos(Class<T> c) {
            EntityManager em = emf.createEntityManager();
            try {
                // The JPQL entity name is taken from the class's simple name. The full list is
                // read with a private EntityManager that is always closed.
                return em.createQuery("SELECT e FROM " + c.getSimpleName() + " e", c).getResultList();
            } finally {
                em.close();
            }
        }

        /** The cloud id this branch links to a local row, or null. */
        public Long nubId(Class<?> c, long locId) {
            // The link key is the class's simple name plus the local id, so each class has its own
            // id space.
            NubeId n = nc.find(NubeId.class, new jalralio.smodulos.jpa.NubeIdPK(c.getSimpleName(), locId));
            return n == null ? null : n.getNubId();
        }

        public NubeCfg cfg() {
            return nc.find(NubeCfg.class, 1);
        }

        /** Runs SucursalSync (which brings the permissions) and then the given steps as this branch. */
        public void sync(Paso... pasos) throws java.lang.Exception {
            // The shared instance is switched to this branch before any step. Otherwise the steps
            // would act as whichever branch synced last.
            JalralioEA.jalralioEA.setSucId(sucId);
            JalralioEA.jalralioEA.em = emf.createEntityManager();
            // SucursalSync always runs first, so the steps see up-to-date permissions.
            new SucursalSync(nc).sincronizar();
            for (Paso p : pasos) {
                p.correr(nc);
            }
        }
    }

    public final String login;
    public final Rama a, b;

    public DosSucursales(String nombre) throws java.lang.Exception {
        // start(0) picks a free port and returns it, and the login URL is built from it.
        login = "http://127.0.0.1:" + ServidorNube.start(0) + "/axis/services/LoginWSPort";
        Usuario u = new Usuario();
        u.setUsuario("cajero");
        // crearConHis and editarConHis run on behalf of this user.
        HistorialAuxiliar.setUsuario(u);
        JalralioEA.jalralioEA.crearConexion(login, "demo", "demo");
        // a is registered as the matrix and b is not. Their aliases also name their databases.
        a = registrar(nombre + "A", true);
        b = registrar(nombre + "B", false);
    }

    private Rama registrar(String alias, boolean matriz) throws java.lang.Exception {
        Rama r = new Rama(alias);
        Sucursal s = new Sucursal();
        s.setAlias(alias);
        s.setStatus(1);
        // The cloud returns the new branch id, which Rama.sync later sets on the shared instance.
        r.sucId = JalralioEA.jalralioEA.registrarSucursal(s, matriz);
        NubeCfgController ncc = r.ctl(NubeCfgController.class);
        // NubeCfg row 1 must already exist in the new database. It is edited in place to point at
        // this cloud and branch.
        NubeCfg c = ncc.find(1);
        c.setAlias(alias);
        c.setWsdl(login);
        c.setUser("demo");
        c.setPass("demo");
        c.setTipo(matriz);
        c.setSucId(r.sucId);
        c.setUpcId(JalralioWS.jalralioWS.getUpcId());
        ncc.editar(c);
        EntityManager em = r.emf.createEntityManager();
        em.getTransaction().begin();
        // Client and supplier sync are switched on directly in the table. A ClienteSyncTest test
        // switches them off the same way.
        em.createNativeQuery("UPDATE nubeCfg SET synCli = ?1, synPro = ?2 WHERE ncf_id = 1")
                .setParameter(1, true).setParameter(2, true).executeUpdate();
        em.getTransaction().commit();
        em.close();
        return r;
    }

    /** A cloud that refuses every link and fails to mark any download edited; tests add their own refusals. */
    public static class Rechazo extends JalralioEA {
        @Override
        public <T> boolean vincular(Class<T> tipo, Long nubId, Long locId) {
            return false;
        }

        @Override
        public <T> boolean marcarEditado(Class<T> tipo, Long nubId) throws java.rmi.RemoteException {
            // Every attempt to mark a download as edited fails with a remote error.
            throw new java.rmi.RemoteException("Sin respuesta");
        }
    }

    /** Runs the steps as branch r with ea, a JalralioEA whose answers the test overrides, as the shared instance. */
    public void con(JalralioEA ea, Rama r, Paso... pasos) throws java.lang.Exception {
        // The previous shared instance is saved, and the finally block restores it even when a
        // step throws.
        JalralioEA antes = JalralioEA.jalralioEA;
        JalralioEA.jalralioEA = ea;
        try {
            // The replacement instance gets its own connection before it acts as the shared one.
            ea.crearConexion(login, "demo", "demo");
            r.sync(pasos);
        } finally {
            JalralioEA.jalralioEA = antes;
        }
    }

    public void cerrar() {
        a.emf.close();
        b.emf.close();
        // Stopping the server lets the next fixture start its own on a new port.
        ServidorNube.stop();
    }
}
