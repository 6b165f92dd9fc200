// Stands in for the host application's controller of the local half of the cloud sync.
package jalralio.smodulos.controller;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;
import javax.persistence.EntityManager;

import jalralio.smodulos.Inventario;
import jalralio.smodulos.NubeEntidad;
import jalralio.smodulos.NubeHistorial;
import jalralio.smodulos.NubeHistorialEditar;
import jalralio.smodulos.jpa.Articulo;
import jalralio.smodulos.jpa.Compatible;
import jalralio.smodulos.jpa.Historial;
import jalralio.smodulos.jpa.Monedero;
import jalralio.smodulos.jpa.MovimientoMon;
import jalralio.smodulos.jpa.NubeAct;
import jalralio.smodulos.jpa.NubeId;
import jalralio.smodulos.jpa.NubeIdPK;
import jalralio.smodulos.jpa.NubeInc;
import jalralio.smodulos.jpa.Paquete;
import jalralio.smodulos.jpa.PaquetePK;
import jalralio.smodulos.jpa.ResumenCorteCaja;
import jalralio.smodulos.jpa.Tag;

/**
 * Links NubeId (clase, locId) -> nubId, pending local edits NubeAct, inconsistencies NubeInc.
 * Every count and its list are built from one clause (alias e for the row, a for its NubeAct),
 * so a row handled by a sync loop leaves the count.
 */
public class NubeController extends Controlador<Object> {

    /** An article that can be sent: category, both units, taxes and tags linked. */
    private static final String ARTICULO = " AND " + ligado("Categoria", "e.categoria.catId") + " AND " + ligado("Unidad", "e.unidad.uniId")
            + " AND " + ligado("Unidad", "e.unidad1.uniId")
            + " AND NOT EXISTS (SELECT i FROM Articulo x JOIN x.impuestoList i WHERE x = e AND NOT " + ligado("Impuesto", "i.impId") + ")"
            + " AND NOT EXISTS (SELECT t FROM Articulo x JOIN x.tagList t WHERE x = e AND NOT " + ligado("Tag", "t.tagId") + ")";
    private static final String SIMPLE = " AND NOT EXISTS (SELECT p FROM Paquete p WHERE p.paquetePK.paquete = e.artId)" + ARTICULO;
    /** A package whose components are linked. */
    private static final String PAQUETE = " AND EXISTS (SELECT p FROM Paquete p WHERE p.paquetePK.paquete = e.artId) AND NOT EXISTS (SELECT p FROM Paquete p WHERE p.paquetePK.paquete = e.artId AND NOT "
            + ligado("Articulo", "p.paquetePK.articulo") + ")" + ARTICULO;
    /** A linked article with compatibles, all of them linked. */
    private static final String COMPATIBLE = " AND EXISTS (SELECT c FROM Compatible c WHERE c.articulo = e) AND " + ligado("Articulo", "e.artId")
            + " AND NOT EXISTS (SELECT c FROM Compatible c WHERE c.articulo = e AND NOT " + ligado("Articulo", "c.articulo1.artId") + ")";
    private static final String INVENTARIO = " AND e.servicio = :no AND " + ligado("Articulo", "e.artId");
    /** Tags whose parent is root or linked: listing only these sends parents before children. */
    private static final String TAG = " AND NOT EXISTS (SELECT x FROM Tag x JOIN x.tag p WHERE x = e AND NOT " + ligado("Tag", "p.tagId") + ")";

    public NubeController() {
        super(Object.class);
    }

    // Families of clauses: rows without link of class k ("por subir"), pending NubeActs of
    // links of class k ("por editar").

    private static String porSubir(Class<?> t, String k, String id, String extra) {
        return "FROM " + t.getSimpleName() + " e WHERE NOT " + ligado(k, "e." + id) + extra;
    }

    private static String porEditar(Class<?> t, String k, String id, String extra) {
        return "FROM NubeAct a, " + t.getSimpleName() + " e WHERE a.actualizado = :no AND a.nubeId.nubeIdPK.clase = :" + k
                + " AND a.nubeId.nubeIdPK.locId = e." + id + extra;
    }

    private String porSubir(Class<?> t, String extra) {
        return porSubir(t, t.getSimpleName(), idDe(t), extra);
    }

    private String porEditar(Class<?> t, String extra) {
        return porEditar(t, t.getSimpleName(), idDe(t), extra);
    }

    private long cuenta(String from, Object... nv) {
        return contar("SELECT COUNT(e) " + from, nv);
    }

    private <T> List<T> filas(Class<T> t, String from, int max, Object... nv) {
        return leer(em -> consulta(em, "SELECT e " + from, t, nv).setMaxResults(max).getResultList());
    }

    private <T> List<NubeHistorial<T>> subidas(Class<T> t, String from, int max, Object... nv) {
        return leer(em -> consulta(em, "SELECT e " + from, t, nv).setMaxResults(max).getResultList().stream()
                .map(e -> new NubeHistorial<>(e, historialDe(em, e))).collect(Collectors.toList()));
    }

    private <T> List<NubeHistorialEditar<T>> ediciones(String from, int max, Function<Object, T> f) {
        return leer(em -> consulta(em, "SELECT a, e " + from, Object[].class).setMaxResults(max).getResultList().stream()
                .map(r -> new NubeHistorialEditar<>(f.apply(r[1]), (NubeAct) r[0])).collect(Collectors.toList()));
    }

    /** Latest audit row of the record that names a user, or null (the sync then says "admin"). */
    private Historial historialDe(EntityManager em, Object e) {
        return consulta(em, "SELECT h FROM Historial h WHERE h.clase = :c AND h.locId = :id AND h.usuario IS NOT NULL ORDER BY h.hisId DESC",
                Historial.class, "c", e.getClass().getSimpleName(), "id", id(e)).setMaxResults(1).getResultList().stream().findFirst().orElse(null);
    }

    /** The local id as the entity's id type. */
    private Object clave(Class<?> t, long id) {
        return emf.getMetamodel().entity(t).getIdType().getJavaType() == Integer.class ? (Object) (int) id : (Object) id;
    }

    private NubeId link(EntityManager em, Class<?> t, long nubId) {
        return consulta(em, "SELECT n FROM NubeId n WHERE n.nubeIdPK.clase = :c AND n.nubId = :id", NubeId.class, "c", t.getSimpleName(), "id", nubId)
                .setMaxResults(1).getResultList().stream().findFirst().orElse(null);
    }

    private static Inventario inventario(Object o) {
        Articulo a = (Articulo) o;
        return new Inventario(a.getArtId(), a.getExistencia(), BigDecimal.valueOf(a.getInvMin()), BigDecimal.valueOf(a.getInvMax()));
    }

    // Generic families.

    public long registrosPorSubir(Class<?> tipo) {
        return cuenta(porSubir(tipo, ""));
    }

    public <T> List<NubeHistorial<T>> listaRegistrosPorSubir(Class<T> tipo, int max) {
        return subidas(tipo, porSubir(tipo, ""), max);
    }

    public long registrosPorSubir(Class<?> tipo, long idExcluido) {
        return cuenta(porSubir(tipo, " AND e." + idDe(tipo) + " <> :x"), "x", idExcluido);
    }

    public <T> List<NubeHistorial<T>> listaRegistrosPorSubir(Class<T> tipo, long idExcluido, int max) {
        return subidas(tipo, porSubir(tipo, " AND e." + idDe(tipo) + " <> :x"), max, "x", idExcluido);
    }

    public long registrosPorEditar(Class<?> tipo) {
        return cuenta(porEditar(tipo, ""));
    }

    public <T> List<NubeHistorialEditar<T>> listaRegistrosPorEditar(Class<T> tipo, int max) {
        return ediciones(porEditar(tipo, ""), max, tipo::cast);
    }

    public long registrosPorEditar(Class<?> tipo, long idExcluido) {
        return cuenta(porEditar(tipo, " AND e." + idDe(tipo) + " <> :x"), "x", idExcluido);
    }

    // Articles, packages, compatibles, stock.

    public long articulosPorSubir() {
        return cuenta(porSubir(Articulo.class, SIMPLE));
    }

    public List<NubeHistorial<Articulo>> listaArticulosPorSubir(int max) {
        return subidas(Articulo.class, porSubir(Articulo.class, SIMPLE), max);
    }

    public long articulosPorEditar() {
        return cuenta(porEditar(Articulo.class, SIMPLE));
    }

    public List<NubeHistorialEditar<Articulo>> listaArticulosPorEditar(int max) {
        return ediciones(porEditar(Articulo.class, SIMPLE), max, Articulo.class::cast);
    }

    public long paquetesPorSubir() {
        return cuenta(porSubir(Articulo.class, PAQUETE));
    }

    public List<NubeHistorial<Articulo>> listaPaquetesPorSubir(int max) {
        return subidas(Articulo.class, porSubir(Articulo.class, PAQUETE), max);
    }

    public long paquetesPorEditar() {
        return cuenta(porEditar(Articulo.class, PAQUETE));
    }

    public List<NubeHistorialEditar<Articulo>> listaPaquetesPorEditar(int max) {
        return ediciones(porEditar(Articulo.class, PAQUETE), max, Articulo.class::cast);
    }

    public long compPorSubir() {
        return cuenta(porSubir(Articulo.class, "Compatible", "artId", COMPATIBLE));
    }

    public List<NubeHistorial<Articulo>> listaCompatiblesPorSubir(int max) {
        return subidas(Articulo.class, porSubir(Articulo.class, "Compatible", "artId", COMPATIBLE), max);
    }

    /** Pending NubeActs of "Compatible" links; their nubId is what subirCompatiblesNuevos stored. */
    public long compatiblesPorEditar() {
        return cuenta(porEditar(Articulo.class, "Compatible", "artId", COMPATIBLE));
    }

    public List<NubeHistorialEditar<Articulo>> listaCompatiblesPorEditar(int max) {
        return ediciones(porEditar(Articulo.class, "Compatible", "artId", COMPATIBLE), max, Articulo.class::cast);
    }

    public long inventarioPorSubir() {
        return cuenta(porSubir(Articulo.class, "Inventario", "artId", INVENTARIO));
    }

    public List<Inventario> listaInventarioPorSubir(int max) {
        return filas(Articulo.class, porSubir(Articulo.class, "Inventario", "artId", INVENTARIO), max).stream()
                .map(NubeController::inventario).collect(Collectors.toList());
    }

    public long inventarioPorEditar() {
        return cuenta(porEditar(Articulo.class, "Inventario", "artId", INVENTARIO));
    }

    public List<NubeHistorialEditar<Inventario>> listaInventarioPorEditar(int max) {
        return ediciones(porEditar(Articulo.class, "Inventario", "artId", INVENTARIO), max, NubeController::inventario);
    }

    // Tags (the count is the generic one).

    public List<NubeHistorial<Tag>> listaTagsPorSubir(int max) {
        return subidas(Tag.class, porSubir(Tag.class, TAG), max);
    }

    public List<NubeHistorialEditar<Tag>> listaTagsPorEditar(int max) {
        return listaRegistrosPorEditar(Tag.class, max);
    }

    /** A tag other than tagId named nombre under parent padTagId (null: a root tag), or null. */
    private Tag otroTag(Integer tagId, String nombre, Integer padTagId) {
        String from = "FROM Tag e WHERE e.nombre = :v AND e.tagId <> :t AND " + (padTagId == null ? "e.tag IS NULL" : "e.tag.tagId = :p");
        return filas(Tag.class, from, 1, padTagId == null ? new Object[]{"v", nombre, "t", tagId} : new Object[]{"v", nombre, "t", tagId, "p", padTagId})
                .stream().findFirst().orElse(null);
    }

    public Tag buscarTag(String nombre, Integer padTagId) {
        return otroTag(0, nombre, padTagId);
    }

    public boolean existeTag(Integer tagId, String nombre, Integer padTagId) {
        return otroTag(tagId, nombre, padTagId) != null;
    }

    // Wallets, wallet movements, cash cuts: only for linked clients.

    public long monederoPorSubir() {
        return cuenta(porSubir(Monedero.class, " AND " + ligado("Cliente", "e.cliId")));
    }

    public List<Monedero> listaMonederoPorSubir(int max) {
        return filas(Monedero.class, porSubir(Monedero.class, " AND " + ligado("Cliente", "e.cliId")), max);
    }

    public long monederoPorEditar() {
        return cuenta(porEditar(Monedero.class, " AND " + ligado("Cliente", "e.cliId")));
    }

    public List<NubeHistorialEditar<Monedero>> listaMonederoPorEditar(int max) {
        return ediciones(porEditar(Monedero.class, " AND " + ligado("Cliente", "e.cliId")), max, Monedero.class::cast);
    }

    public long movimientoMonPorSubir() {
        return cuenta(porSubir(MovimientoMon.class, " AND " + ligado("Cliente", "e.monedero.cliId")));
    }

    public List<NubeHistorial<MovimientoMon>> listaMovimientosMonPorSubir(int max) {
        return subidas(MovimientoMon.class, porSubir(MovimientoMon.class, " AND " + ligado("Cliente", "e.monedero.cliId")), max);
    }

    public long cortesCajaPorSubir() {
        return registrosPorSubir(ResumenCorteCaja.class);
    }

    public List<NubeHistorial<ResumenCorteCaja>> listaCortesCajaPorSubir(int max) {
        return listaRegistrosPorSubir(ResumenCorteCaja.class, max);
    }

    // Links.

    /** Writes (or rewrites) a link; this takes the row out of its "por subir" count. */
    public void crearNubeId(NubeId nubeId) {
        editar(nubeId);
    }

    /** The local row with its link, or null when the row is not linked. */
    public <T> NubeEntidad<T> findNubeEntidad(Class<T> tipo, long locId) {
        return leer(em -> {
            NubeId n = em.find(NubeId.class, new NubeIdPK(tipo.getSimpleName(), locId));
            return n == null ? null : new NubeEntidad<>(em.find(tipo, clave(tipo, locId)), n);
        });
    }

    /**
     * For a compatible article (local id): its "Articulo" link, whose nubId is what the cloud knows
     * it by, or null when it is not linked. The entity part is empty.
     */
    public <T> NubeEntidad<T> findNubeEntidadCompatible(Class<T> tipo, long locId) {
        NubeId n = find(NubeId.class, new NubeIdPK(Articulo.class.getSimpleName(), locId));
        return n == null ? null : new NubeEntidad<>(null, n);
    }

    /** The local row linked to cloud id nubId, or null. */
    public <T> T findEntidadLocal(Class<T> tipo, long nubId) {
        return leer(em -> {
            NubeId n = link(em, tipo, nubId);
            return n == null ? null : em.find(tipo, clave(tipo, n.getNubeIdPK().getLocId()));
        });
    }

    /** Local id linked to cloud id nubId, or null. */
    public Long buscarPorNubeId(Class<?> tipo, Long nubId) {
        return leer(em -> {
            NubeId n = link(em, tipo, nubId);
            return n == null ? null : n.getNubeIdPK().getLocId();
        });
    }

    /** First local row whose property equals valor, or null. */
    public <T> T getEntidadLocal(Class<T> tipo, String propiedad, Object valor) {
        return filas(tipo, "FROM " + tipo.getSimpleName() + " e WHERE e." + propiedad + " = :v", 1, "v", valor).stream().findFirst().orElse(null);
    }

    public <T> T find(Class<T> tipo, Object id) {
        return leer(em -> em.find(tipo, id));
    }

    // Inconsistencies: the cloud deleted a row that is active here.

    public void crearInconsistencia(Class<?> tipo, long locId) {
        crear(new NubeInc(tipo.getSimpleName(), locId, false));
    }

    public List<NubeInc> listaInconsistencias(Class<?> tipo) {
        return leer(em -> consulta(em, "SELECT i FROM NubeInc i WHERE i.clase = :c AND i.revisada = :no", NubeInc.class, "c", tipo.getSimpleName())
                .getResultList());
    }

    public void marcarInconsistenciaRevisada(NubeInc ni) {
        ni.setRevisada(true);
        editar(ni);
    }

    // Downloaded articles and packages (no audit row, nothing left to send back).

    public void editarArticulo(Articulo art) {
        editar(art);
    }

    /** Creates a package and its components (local article ids); the new artId is set on paq. */
    public void crearPaquete(Articulo paq, List<Integer> artIds, List<BigDecimal> cantidades) {
        tx(em -> {
            em.persist(paq);
            em.flush();
            return componentes(em, paq.getArtId(), artIds, cantidades);
        });
    }

    /** Updates a package and replaces its components. */
    public void editarPaquete(Articulo paq, List<Integer> artIds, List<BigDecimal> cantidades) {
        tx(em -> {
            em.merge(paq);
            em.createQuery("DELETE FROM Paquete p WHERE p.paquetePK.paquete = :id").setParameter("id", paq.getArtId()).executeUpdate();
            return componentes(em, paq.getArtId(), artIds, cantidades);
        });
    }

    private Object componentes(EntityManager em, int paq, List<Integer> artIds, List<BigDecimal> cantidades) {
        for (int i = 0; i < artIds.size(); i++) {
            em.persist(new Paquete(new PaquetePK(paq, artIds.get(i)), cantidades.get(i)));
        }
        return null;
    }

    /** Replaces the compatibles of art (found by its id; null entries are skipped). */
    public void editaCompatibles(Articulo art, List<Articulo> compatibles) {
        tx(em -> {
            Articulo a = em.find(Articulo.class, art.getArtId());
            em.createQuery("DELETE FROM Compatible c WHERE c.articulo = :a").setParameter("a", a).executeUpdate();
            compatibles.stream().filter(Objects::nonNull).forEach(c -> em.persist(new Compatible(a, em.find(Articulo.class, c.getArtId()))));
            return null;
        });
    }
}
