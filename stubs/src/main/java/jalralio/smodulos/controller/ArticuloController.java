// Stands in for the host application's controller of articles (packages are articles with components).
package jalralio.smodulos.controller;

import javax.persistence.EntityManager;

import jalralio.smodulos.jpa.Articulo;
import jalralio.smodulos.jpa.DetalleT;
import jalralio.smodulos.jpa.Historial;

/** The trailing tipo of the lookups (3 at every call) is not used by this stand-in. */
public class ArticuloController extends Controlador<Articulo> {

    public ArticuloController() {
        super(Articulo.class);
    }

    /** Another active article with this clave (id 0 excludes none), or null. */
    public Articulo buscarArticulo(String clave, Integer artIdExcluido, int tipo) {
        return buscar("e.clave = :c AND e.artId <> :id AND e.status <> :baja", "c", clave, "id", artIdExcluido);
    }

    public Articulo buscarArticuloEliminado(String clave, int tipo) {
        return buscar("e.clave = :c AND e.status = :baja", "c", clave);
    }

    /** Id of another active article whose alternate clave is this one, or null. */
    public Integer buscarArticuloClaveAlterna(String clave, Integer artIdExcluido, int tipo) {
        Articulo a = buscar("e.claveAlterna = :c AND e.artId <> :id AND e.status <> :baja", "c", clave, "id", artIdExcluido);
        return a == null ? null : a.getArtId();
    }

    public boolean existeArticuloClaveAlterna(String claveAlterna, Integer artIdExcluido, int tipo) {
        return buscarArticuloClaveAlterna(claveAlterna, artIdExcluido, tipo) != null;
    }

    /** Takes a clave the cloud assigned. */
    public void cambiarClave(Integer artId, String clave) {
        tx(em -> {
            em.find(Articulo.class, artId).setClave(clave);
            return null;
        });
    }

    public void ponerClaveAlternaEnBlanco(Integer artId) {
        tx(em -> {
            em.find(Articulo.class, artId).setClaveAlterna("");
            return null;
        });
    }

    /** Creates a downloaded article; its audit row names no user (the sync attributes it to "admin"). */
    public void crearConHisAdmin(Articulo art) {
        tx(em -> {
            em.persist(art);
            em.flush();
            return historial(em, art, null);
        });
    }

    /** True when the article is no package component and in no transfer. */
    public boolean puedeRemoverse(Integer artId) {
        return contar("SELECT COUNT(p) FROM Paquete p WHERE p.paquetePK.articulo = :id", "id", artId) == 0
                && contar("SELECT COUNT(d) FROM DetalleT d WHERE d.articulo.artId = :id", "id", artId) == 0;
    }

    /**
     * Undoes the stock effect of a cancelled transfer line, in the caller's transaction: the
     * destination gives the quantity back, the origin gets it back. The stock change is left
     * pending for the inventory upload.
     */
    public void updateExistenciaCancelar(DetalleT dt, boolean destino, Historial his, EntityManager em) {
        Articulo a = em.find(Articulo.class, dt.getArticulo().getArtId());
        if (!a.getServicio()) {
            a.setExistencia(a.getExistencia().add(destino ? dt.getCantidad().negate() : dt.getCantidad()));
            pendiente(em, "Inventario", a.getArtId(), his);
        }
    }
}
