// Stands in for the host application's common base of its JPA controllers.
package jalralio.smodulos.controller;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Parameter;
import javax.persistence.TypedQuery;
import javax.persistence.metamodel.EntityType;
import org.eclipse.persistence.config.HintValues;
import org.eclipse.persistence.config.QueryHints;
import org.eclipse.persistence.sessions.UnitOfWork;

import jalralio.smodulos.HistorialAuxiliar;
import jalralio.smodulos.jpa.Historial;
import jalralio.smodulos.jpa.NubeAct;
import jalralio.smodulos.jpa.NubeId;
import jalralio.smodulos.jpa.NubeIdPK;
import jalralio.smodulos.jpa.Usuario;

/**
 * Holds the EntityManagerFactory. Every call works on a fresh EntityManager, so one controller
 * can serve parallel streams. Methods taking an EntityManager run inside the caller's
 * transaction.
 */
public abstract class Controlador<E> {

    /** Values of the query parameters left unbound (see consulta). */
    private static final Map<String, Object> CONSTANTES = Map.of("no", false, "baja", -1, "vacio", "");

    protected EntityManagerFactory emf;
    private final Class<E> clase;

    protected Controlador(Class<E> clase) {
        this.clase = clase;
    }

    public void setEntityManagerFactory(EntityManagerFactory emf) {
        this.emf = emf;
    }

    public EntityManager getEntityManager() {
        return emf.createEntityManager();
    }

    protected <R> R leer(Function<EntityManager, R> f) {
        EntityManager em = getEntityManager();
        try {
            return f.apply(em);
        } finally {
            em.close();
        }
    }

    /** Runs f in a transaction of its own, rolled back when f throws. */
    protected <R> R tx(Function<EntityManager, R> f) {
        EntityManager em = getEntityManager();
        try {
            em.getTransaction().begin();
            R r = f.apply(em);
            em.getTransaction().commit();
            // The shared cache does not follow inverse collections (a package's components, a
            // client's accounts), so it is dropped after every write.
            emf.getCache().evictAll();
            return r;
        } finally {
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            em.close();
        }
    }

    /**
     * JPQL with named parameters given as name/value pairs. A parameter left unbound is a
     * constant (:no, :baja, :vacio), or is named after an entity class and takes that
     * class name, the key of its NubeId links. The queries carry no literals, and binding is
     * forced: EclipseLink would otherwise print the values of queries with subqueries into the
     * SQL, booleans as 0/1, which H2 rejects.
     */
    protected <T> TypedQuery<T> consulta(EntityManager em, String jpql, Class<T> c, Object... nv) {
        TypedQuery<T> q = em.createQuery(jpql, c).setHint(QueryHints.BIND_PARAMETERS, HintValues.TRUE);
        for (int i = 0; i < nv.length; i += 2) {
            q.setParameter((String) nv[i], nv[i + 1]);
        }
        for (Parameter<?> p : q.getParameters()) {
            if (!q.isBound(p)) {
                q.setParameter(p.getName(), CONSTANTES.getOrDefault(p.getName(), p.getName()));
            }
        }
        return q;
    }

    /** Condition: the row of class c with local id expr has a NubeId link. */
    protected static String ligado(String c, String expr) {
        return "EXISTS (SELECT n FROM NubeId n WHERE n.nubeIdPK.clase = :" + c + " AND n.nubeIdPK.locId = " + expr + ")";
    }

    protected String idDe(Class<?> t) {
        EntityType<?> et = emf.getMetamodel().entity(t);
        return et.getId(et.getIdType().getJavaType()).getName();
    }

    protected long id(Object entidad) {
        return ((Number) emf.getPersistenceUnitUtil().getIdentifier(entidad)).longValue();
    }

    /** First row of E meeting the condition on alias e, or null. */
    protected E buscar(String donde, Object... nv) {
        return leer(em -> consulta(em, "SELECT e FROM " + clase.getSimpleName() + " e WHERE " + donde, clase, nv)
                .setMaxResults(1).getResultList().stream().findFirst().orElse(null));
    }

    protected long contar(String jpql, Object... nv) {
        return leer(em -> consulta(em, jpql, Long.class, nv).getSingleResult());
    }

    /** Unlinked, not deleted rows like a cloud client or supplier, offered to the user for linking. */
    protected List<E> relevantes(String rfc, String nombre, String representante, int max) {
        String s = clase.getSimpleName();
        return leer(em -> consulta(em, "SELECT e FROM " + s + " e WHERE e.status <> :baja AND NOT " + ligado(s, "e." + idDe(clase))
                + " AND ((e.rfc <> :vacio AND e.rfc = :r) OR LOWER(e.nombre) = LOWER(:n) OR (e.representante <> :vacio AND e.representante = :p))",
                clase, "r", rfc, "n", nombre, "p", representante).setMaxResults(max).getResultList());
    }

    public E find(Object id) {
        return leer(em -> em.find(clase, id));
    }

    public void crear(E e) {
        tx(em -> {
            em.persist(e);
            return e;
        });
    }

    public void editar(E e) {
        tx(em -> em.merge(e));
    }

    public void crearConHis(E e) {
        tx(em -> crearConHis(e, em));
    }

    public void editarConHis(E e) {
        tx(em -> editarConHis(e, em));
    }

    /** Persists e, whose generated id is then set, and writes its audit row. */
    public Historial crearConHis(E e, EntityManager em) {
        em.persist(e);
        em.flush();
        return historial(em, e, HistorialAuxiliar.getUsuario());
    }

    /**
     * Merges e and writes its audit row. If the edit changed a row linked to the cloud, a pending
     * NubeAct is left for the edit upload (an edit that changes nothing is not sent back).
     */
    public Historial editarConHis(E e, EntityManager em) {
        E m = em.merge(e);
        boolean cambio = em.unwrap(UnitOfWork.class).hasChanges();
        Historial h = historial(em, m, HistorialAuxiliar.getUsuario());
        if (cambio) {
            pendiente(em, clase.getSimpleName(), id(m), h);
        }
        return h;
    }

    protected Historial historial(EntityManager em, Object e, Usuario u) {
        Usuario usu = u == null || u.getUsuId() == null ? null : em.find(Usuario.class, u.getUsuId());
        Historial h = new Historial(usu, clase.getSimpleName(), id(e), new Date());
        em.persist(h);
        return h;
    }

    /** Leaves a pending NubeAct on the link (clase, locId), if there is a link and none is pending. */
    protected void pendiente(EntityManager em, String clase, long locId, Historial h) {
        NubeId n = em.find(NubeId.class, new NubeIdPK(clase, locId));
        if (n != null && consulta(em, "SELECT COUNT(a) FROM NubeAct a WHERE a.nubeId = :n AND a.actualizado = :no",
                Long.class, "n", n).getSingleResult() == 0) {
            // An audit row without user is not attached: callers read its user's name.
            em.persist(new NubeAct(n, h.getUsuario() == null ? null : h, false));
        }
    }
}
