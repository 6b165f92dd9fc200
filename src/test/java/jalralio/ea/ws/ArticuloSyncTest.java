/*
 * Runs the article-related sync steps between two branches, a and b, sharing one cloud through
 * DosSucursales. It checks that articles, packages, compatible lists and stock arrive at the other
 * branch with their unit, category, tax and tag links, and that edits travel back. Other tests
 * check that refused or failing cloud calls leave work pending while each sync still ends, with
 * the timeout catching a run that never finishes. Each test builds a fresh DosSucursales, fills
 * catalogues with catalogo and art, runs Rama.sync with PASOS or part of it, and compares cloud
 * ids through ligas, componentes and compatibles. After every test, cerrar releases d.
 */
package jalralio.ea.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import javax.persistence.EntityManager;
import jalralio.ea.ws.DosSucursales.Paso;
import jalralio.ea.ws.DosSucursales.Rama;
import jalralio.smodulos.controller.ArticuloController;
import jalralio.smodulos.controller.CategoriaController;
import jalralio.smodulos.controller.DepartamentoController;
import jalralio.smodulos.controller.ImpuestoController;
import jalralio.smodulos.controller.NubeController;
import jalralio.smodulos.controller.TagController;
import jalralio.smodulos.controller.UnidadController;
import jalralio.smodulos.jpa.Articulo;
import jalralio.smodulos.jpa.Categoria;
import jalralio.smodulos.jpa.Departamento;
import jalralio.smodulos.jpa.Impuesto;
import jalralio.smodulos.jpa.NubeAct;
import jalralio.smodulos.jpa.NubeId;
import jalralio.smodulos.jpa.NubeIdPK;
import jalralio.smodulos.jpa.NubeInc;
import jalralio.smodulos.jpa.Tag;
import jalralio.smodulos.jpa.Unidad;
import org.junit.After;
import org.junit.Test;

/** Articles, packages, compatibles and stock between two branches, steps in Sincronizador's order. */
public class ArticuloSyncTest {

    /**
     * The catalogue steps come first so articles can resolve linked cloud ids. Packages,
     * compatibles and stock follow articles because they refer to them, and revisarInconsistencias
     * is last. Tests index PASOS[3] for taxes and PASOS[5] for articles, and drop the last step
     * with copyOf(length - 1).
     */
    static final Paso[] PASOS = {nc -> new UnidadSync(nc).sincronizar(), nc -> new DepartamentoSync(nc).sincronizar(),
        nc -> new CategoriaSync(nc).sincronizar(), nc -> new ImpuestoSync(nc).sincronizar(), nc -> new TagSync(nc).sincronizar(),
        nc -> new ArticuloSync(nc).sincronizar(), nc -> new PaqueteSync(nc).sincronizar(), nc -> new CompatibleSync(nc).sincronizar(),
        nc -> new InventarioSync(nc).sincronizar(), nc -> new ArticuloSync(nc).revisarInconsistencias()};
    /**
     * Used as each article's stock and as a package quantity.
     */
    static final BigDecimal CINCO = new BigDecimal(5);

    private DosSucursales d;

    @After
    public void cerrar() {
        d.cerrar();
    }

    /**
     * One unit, department, category, tax and tag. art picks the first unit and category and every
     * tax and tag, so a branch must run catalogo before art.
     */
    private static void catalogo(Rama r) throws Exception {
        r.ctl(UnidadController.class).crearConHis(new Unidad(null, "PZA", 1));
        Departamento dep = new Departamento(null, "ABARROTES", false, BigDecimal.ZERO, 1);
        r.ctl(DepartamentoController.class).crearConHis(dep);
        Categoria cat = new Categoria(null, "GRANOS", 1);
        cat.setDepartamento(dep);
        r.ctl(CategoriaController.class).crearConHis(cat);
        r.ctl(ImpuestoController.class).crearConHis(new Impuesto(null, "IVA", new BigDecimal(16), true, true, false, false, 1, 1));
        r.ctl(TagController.class).crearConHis(new Tag(null, "OFERTA", 1));
    }

    /** An article of the branch's catalogue, with stock 5. */
    private static Articulo art(Rama r, String clave, String alterna) throws Exception {
        BigDecimal z = BigDecimal.ZERO, p = BigDecimal.TEN;
        Articulo a = new Articulo(null, clave, alterna, "Art " + clave, false, "", 0, 9, BigDecimal.ONE, p, p, z, z, z, z, p, p, p, p, z, z, z, z,
                CINCO, "", false, z, "", false, false, false, 1, z, 1);
        Unidad u = r.todos(Unidad.class).get(0);
        a.setCategoria(r.todos(Categoria.class).get(0));
        a.setUnidad(u);
        a.setUnidad1(u);
        // Fresh lists are built from the query results before they are attached to the new
        // article.
        a.setImpuestoList(new ArrayList<>(r.todos(Impuesto.class)));
        a.setTagList(new ArrayList<>(r.todos(Tag.class)));
        r.ctl(ArticuloController.class).crearConHis(a);
        return a;
    }

    private static Articulo local(Rama r, long nubId) {
        return r.nc.findEntidadLocal(Articulo.class, nubId);
    }

    private static Articulo find(Rama r, Articulo a) throws Exception {
        return r.ctl(ArticuloController.class).find(a.getArtId());
    }

    /** Cloud ids of the article and of its category, units, taxes and tags as this branch links them. */
    private static List<Long> ligas(Rama r, Articulo a) {
        // Order matters for list equality: article, category, sale unit and second unit, then
        // taxes and tags in list order. A branch's ids map to the shared cloud ids, so two
        // branches can be compared even when their local ids differ.
        List<Long> l = new ArrayList<>(List.of(r.nubId(Articulo.class, a.getArtId()), r.nubId(Categoria.class, a.getCategoria().getCatId()),
                r.nubId(Unidad.class, a.getUnidad().getUniId()), r.nubId(Unidad.class, a.getUnidad1().getUniId())));
        a.getImpuestoList().forEach(i -> l.add(r.nubId(Impuesto.class, i.getImpId())));
        a.getTagList().forEach(t -> l.add(r.nubId(Tag.class, t.getTagId())));
        return l;
    }

    /** A package's components as cloud id -> quantity. */
    private static Map<Long, Integer> componentes(Rama r, Articulo p) {
        // Components are keyed by cloud id. Collectors.toMap throws on a duplicate key, so a
        // component listed twice fails the test.
        return p.getPaqueteList1().stream().collect(Collectors.toMap(x -> r.nubId(Articulo.class, x.getPaquetePK().getArticulo()),
                x -> x.getCantidad().intValue()));
    }

    private static List<Long> compatibles(Rama r, Articulo a) {
        // Sorting makes the comparison independent of the order in which compatible rows were
        // stored.
        return a.getCompatibleList1().stream().map(c -> r.nubId(Articulo.class, c.getArticulo1().getArtId())).sorted().collect(Collectors.toList());
    }

    /** What the host leaves when it changes a linked row outside editarConHis: a pending edit of the link. */
    private static void pendiente(Rama r, String clase, long locId) {
        // The pending edit points at the branch's NubeId for that class and local id, so the next
        // sync uploads the change.
        r.nc.crear(new NubeAct(r.nc.find(NubeId.class, new NubeIdPK(clase, locId)), null, false));
    }

    /** A cloud that fails to create a stock and refuses a stock edit leaves both pending, and the sync ends. */
    @Test(timeout = 120000)
    public void unaExistenciaRechazadaQuedaPendienteYLaSyncTermina() throws Exception {
        d = new DosSucursales("invRech");
        catalogo(d.a);
        Articulo a = art(d.a, "I1", "");
        // The first sync links the article and uploads its stock, so the later stock change is an
        // edit rather than a create.
        d.a.sync(PASOS);
        a = find(d.a, a);
        a.setExistencia(new BigDecimal(7));
        d.a.nc.editarArticulo(a);
        // The change made by editarArticulo goes outside editarConHis, so the pending stock edit
        // is added by hand. I2 is then a new article whose stock still has to be created.
        pendiente(d.a, "Inventario", a.getArtId());
        art(d.a, "I2", "");
        JalralioEA rechaza = new JalralioEA() {
            @Override
            public BigInteger crearInventario(jalralio.nube.ws.Inventario inv, Integer artId, String usu) throws JalralioEAException {
                throw new JalralioEAException("sin respuesta");
            }

            @Override
            public boolean editarInventario(jalralio.nube.ws.Inventario inv, Integer artId, String usu) {
                return false;
            }
        };
        // Runs every step against a cloud whose stock create throws and whose stock edit returns
        // false.
        d.con(rechaza, d.a, PASOS);
        // One stock upload and one stock edit stay pending after the run.
        assertEquals(1, d.a.nc.inventarioPorSubir());
        assertEquals(1, d.a.nc.inventarioPorEditar());
    }

    @Test(timeout = 120000)
    public void unArticuloConSusLigasLlegaALaOtraSucursalYSuEdicionRegresa() throws Exception {
        d = new DosSucursales("artAlta");
        catalogo(d.a);
        Articulo a = art(d.a, "A1", "");
        d.a.sync(PASOS);
        d.b.sync(PASOS);
        // local maps a's cloud id to b's entity, which proves b downloaded and linked the article.
        Articulo enB = local(d.b, d.a.nubId(Articulo.class, a.getArtId()));
        assertEquals("A1", enB.getClave());
        assertEquals(ligas(d.a, find(d.a, a)), ligas(d.b, enB));

        enB.setClave("A1B");
        // Clearing the tags checks that removing a link also travels back to a.
        enB.setTagList(new ArrayList<>());
        d.b.ctl(ArticuloController.class).editarConHis(enB);
        d.b.sync(PASOS);
        d.a.sync(PASOS);
        a = find(d.a, a);
        assertEquals("A1B", a.getClave());
        assertEquals(List.of(), a.getTagList());
    }

    @Test(timeout = 120000)
    public void unPaqueteLlegaConSusComponentesYCantidadesYSuEdicionRegresa() throws Exception {
        d = new DosSucursales("paqAlta");
        catalogo(d.a);
        Articulo c1 = art(d.a, "C1", ""), c2 = art(d.a, "C2", ""), p = art(d.a, "P", "");
        // P gets C1 with quantity 2 and C2 with quantity 3.
        d.a.nc.editarPaquete(p, List.of(c1.getArtId(), c2.getArtId()), List.of(new BigDecimal(2), new BigDecimal(3)));
        d.a.sync(PASOS);
        d.b.sync(PASOS);
        Long n1 = d.a.nubId(Articulo.class, c1.getArtId());
        Articulo pb = local(d.b, d.a.nubId(Articulo.class, p.getArtId()));
        assertEquals("P", pb.getClave());
        // The expected map is {cloud id of C1 -> 2, cloud id of C2 -> 3}, as stored at b.
        assertEquals(Map.of(n1, 2, d.a.nubId(Articulo.class, c2.getArtId()), 3), componentes(d.b, pb));
        assertEquals(ligas(d.a, find(d.a, p)), ligas(d.b, pb));

        pb.setClave("P2");
        d.b.ctl(ArticuloController.class).editarConHis(pb);
        // At b the package is reduced to C1 alone with quantity 5, using b's local id for C1.
        d.b.nc.editarPaquete(find(d.b, pb), List.of(local(d.b, n1).getArtId()), List.of(CINCO));
        d.b.sync(PASOS);
        d.a.sync(PASOS);
        p = find(d.a, p);
        assertEquals("P2", p.getClave());
        assertEquals(Map.of(n1, 5), componentes(d.a, p));
    }

    @Test(timeout = 120000)
    public void unaListaDeCompatiblesLlegaALaOtraSucursalYSuEdicionTambien() throws Exception {
        d = new DosSucursales("comAlta");
        catalogo(d.a);
        Articulo x = art(d.a, "X", ""), y = art(d.a, "Y", ""), z = art(d.a, "Z", "");
        d.a.nc.editaCompatibles(x, List.of(y, z));
        d.a.sync(PASOS);
        d.b.sync(PASOS);
        Articulo xb = local(d.b, d.a.nubId(Articulo.class, x.getArtId()));
        assertEquals(compatibles(d.a, find(d.a, x)), compatibles(d.b, xb));
        assertEquals(2, compatibles(d.b, xb).size());
        // b holds a cloud link for x's compatible list, keyed by x's local id.
        assertNotNull(d.b.nubId(jalralio.smodulos.jpa.Compatible.class, xb.getArtId()));

        d.a.nc.editaCompatibles(x, List.of(y));
        // editaCompatibles goes outside editarConHis, so the pending edit is added by hand.
        // Otherwise the reduced list would not be uploaded.
        pendiente(d.a, "Compatible", x.getArtId());
        d.a.sync(PASOS);
        d.b.sync(PASOS);
        // After a uploads and b downloads, x's list at b holds only y's cloud id.
        assertEquals(List.of(d.a.nubId(Articulo.class, y.getArtId())), compatibles(d.b, find(d.b, xb)));
    }

    /** b's tax ids are one above the cloud's: a package and then its edit still arrive with the linked tax. */
    @Test(timeout = 120000)
    public void unPaqueteLlegaConSuImpuestoAunqueLosIdsLocalesDifieran() throws Exception {
        d = new DosSucursales("paqImp");
        catalogo(d.a);
        Articulo c = art(d.a, "C", ""), p = art(d.a, "P", "");
        d.a.nc.editarPaquete(p, List.of(c.getArtId()), List.of(BigDecimal.ONE));
        d.a.sync(PASOS);
        EntityManager em = d.b.emf.createEntityManager();
        em.getTransaction().begin();
        em.persist(new Impuesto(null, "X", BigDecimal.ONE, true, true, false, false, 1, 1));
        // Persisting one tax and then deleting every tax at b uses up a local id. The IVA
        // downloaded next therefore gets a local id that differs from the cloud's.
        em.createQuery("DELETE FROM Impuesto").executeUpdate();
        em.getTransaction().commit();
        em.close();
        d.b.sync(PASOS);
        Articulo pb = local(d.b, d.a.nubId(Articulo.class, p.getArtId()));
        // Even with shifted ids, b's package links the same cloud tax as a's.
        assertEquals(ligas(d.a, find(d.a, p)), ligas(d.b, pb));

        p = find(d.a, p);
        p.setClave("P2");
        d.a.ctl(ArticuloController.class).editarConHis(p);
        d.a.sync(PASOS);
        d.b.sync(PASOS);
        assertEquals("P2", find(d.b, pb).getClave());
        // The edit downloaded later keeps the tax link instead of falling back to a local id.
        assertEquals(ligas(d.a, find(d.a, p)), ligas(d.b, find(d.b, pb)));
    }

    /** At b the cloud refuses a package edit and local package saves fail: all stay pending, none is linked stale, the sync ends. */
    @Test(timeout = 120000)
    public void unPaqueteRechazadoOQueNoSeGuardaQuedaPendienteYLaSyncTermina() throws Exception {
        d = new DosSucursales("paqRech");
        catalogo(d.a);
        Articulo c = art(d.a, "C", ""), q = art(d.a, "Q", "");
        d.a.nc.editarPaquete(q, List.of(c.getArtId()), List.of(BigDecimal.ONE));
        d.a.sync(PASOS);
        d.b.sync(PASOS);
        // At b, P is a new package not yet uploaded, and qb is about to get the local edit QB.
        Articulo qb = local(d.b, d.a.nubId(Articulo.class, q.getArtId())), pb = art(d.b, "P", "");
        d.b.nc.editarPaquete(pb, List.of(local(d.b, d.a.nubId(Articulo.class, c.getArtId())).getArtId()), List.of(BigDecimal.ONE));
        qb.setClave("QB");
        d.b.ctl(ArticuloController.class).editarConHis(qb);
        Articulo p = art(d.a, "P", "");
        // At a, a package with the same key P is created and q is renamed QA, and both are
        // uploaded before b runs.
        d.a.nc.editarPaquete(p, List.of(c.getArtId()), List.of(BigDecimal.ONE));
        q = find(d.a, q);
        q.setClave("QA");
        d.a.ctl(ArticuloController.class).editarConHis(q);
        d.a.sync(PASOS);
        JalralioEA rechaza = new JalralioEA() {
            @Override
            public boolean editarPaquete(jalralio.nube.ws.Articulo paq, Integer[] lArtIds, BigDecimal[] lCant, Integer catId, Integer uniComId,
                    Integer uniVenId, Integer[] impIds, Integer[] tagIds, String usuSic) {
                return false;
            }
        };
        NubeController noGuarda = new NubeController() {
            @Override
            public void editarPaquete(Articulo paq, List<Integer> artIds, List<BigDecimal> cantidades) {
                throw new IllegalStateException("sin espacio");
            }
        };
        noGuarda.setEntityManagerFactory(d.b.emf);
        // Only the package step runs at b, with a cloud that refuses package edits and a
        // NubeController whose package save always throws.
        d.con(rechaza, d.b, nc -> new PaqueteSync(noGuarda).sincronizar());
        // b's QB edit stays pending because the cloud refused it.
        assertEquals(1, d.b.nc.paquetesPorEditar());
        // a's QA edit could not be saved locally, so b keeps its own name.
        assertEquals("QB", find(d.b, qb).getClave());
        // b's P is not linked to a's P of the same key, because saving it failed.
        assertNotEquals(d.a.nubId(Articulo.class, p.getArtId()), d.b.nubId(Articulo.class, pb.getArtId()));
    }

    /** At b the cloud refuses a list edit and a link and fails marking one edited: all stay pending and the sync ends. */
    @Test(timeout = 120000)
    public void unaListaDeCompatiblesRechazadaQuedaPendienteYLaSyncTermina() throws Exception {
        d = new DosSucursales("comRech");
        catalogo(d.a);
        Articulo x = art(d.a, "X", ""), y = art(d.a, "Y", ""), z = art(d.a, "Z", "");
        d.a.nc.editaCompatibles(x, List.of(y));
        d.a.sync(PASOS);
        d.b.sync(PASOS);
        Articulo xb = local(d.b, d.a.nubId(Articulo.class, x.getArtId()));
        // b's list for xb becomes only z, with a pending edit recorded by hand.
        d.b.nc.editaCompatibles(xb, List.of(local(d.b, d.a.nubId(Articulo.class, z.getArtId()))));
        pendiente(d.b, "Compatible", xb.getArtId());
        d.a.nc.editaCompatibles(x, List.of(z));
        pendiente(d.a, "Compatible", x.getArtId());
        // a uploads new lists for x and y that b has to download during the refused run.
        d.a.nc.editaCompatibles(y, List.of(z));
        d.a.sync(PASOS);
        // Only editarCompatible is overridden here, and it always refuses.
        JalralioEA rechaza = new DosSucursales.Rechazo() {
            @Override
            public boolean editarCompatible(jalralio.nube.ws.Articulo art, Integer[] lArtIds, String usuSic) {
                return false;
            }
        };
        d.con(rechaza, d.b, nc -> new CompatibleSync(nc).sincronizar());
        // Exactly one compatible-list edit stays pending at b.
        assertEquals(1, d.b.nc.compatiblesPorEditar());
    }

    @Test(timeout = 120000)
    public void laExistenciaSubidaLaConsultaLaOtraSucursal() throws Exception {
        d = new DosSucursales("invAlta");
        catalogo(d.a);
        Articulo a = art(d.a, "I1", "");
        d.a.sync(PASOS);
        int nub = d.a.nubId(Articulo.class, a.getArtId()).intValue();
        d.b.sync(PASOS);
        // compareTo is used because BigDecimal.equals also compares scale, and the value read back
        // may carry a different scale than 5.
        assertEquals(0, CINCO.compareTo(JalralioEA.jalralioEA.consultarInventarioEnSucursal(nub, d.a.sucId).getExistencia()));

        a = find(d.a, a);
        a.setExistencia(new BigDecimal(7));
        d.a.nc.editarArticulo(a);
        pendiente(d.a, "Inventario", a.getArtId());
        d.a.sync(PASOS);
        d.b.sync(PASOS);
        // After a's stock edit is uploaded, b reads 7 for a's branch.
        assertEquals(7, JalralioEA.jalralioEA.consultarInventarioEnSucursal(nub, d.a.sucId).getExistencia().intValue());
    }

    @Test(timeout = 120000)
    public void unaClaveRepetidaSeRenombra() throws Exception {
        d = new DosSucursales("artClave");
        catalogo(d.a);
        catalogo(d.b);
        Articulo c = art(d.a, "C", ""), pa = art(d.a, "K", "");
        d.a.nc.editarPaquete(pa, List.of(c.getArtId()), List.of(BigDecimal.ONE));
        Articulo kb = art(d.b, "K", "");
        d.a.sync(PASOS);
        // b uploads its own article K after a's package K: the cloud answers a new key, which b takes.
        d.b.sync(PASOS);
        String k1 = find(d.b, kb).getClave();
        // b's K collided with a's package K already in the cloud, so b's article took the new key
        // the cloud answered.
        assertNotEquals("K", k1);
        Long nubK1 = d.b.nubId(Articulo.class, kb.getArtId());
        assertNotNull(nubK1);
        // a's package, downloaded to b, keeps its original key K.
        assertEquals("K", local(d.b, d.a.nubId(Articulo.class, pa.getArtId())).getClave());

        // a, before downloading b's article, gives its linked article C that same key: the download renames.
        c = find(d.a, c);
        c.setClave(k1);
        d.a.ctl(ArticuloController.class).editarConHis(c);
        d.a.sync(PASOS);
        // a's C keeps the key it was given, and the article downloaded from b with the same key is
        // renamed.
        assertEquals(k1, find(d.a, c).getClave());
        assertNotEquals(k1, local(d.a, nubK1).getClave());
    }

    @Test(timeout = 120000)
    public void unArticuloBorradoEnLaNubeEsInconsistenciaEnLaOtraSucursal() throws Exception {
        d = new DosSucursales("artBaja");
        catalogo(d.a);
        Articulo da = art(d.a, "D", "");
        d.a.sync(PASOS);
        d.b.sync(PASOS);
        Articulo db = local(d.b, d.a.nubId(Articulo.class, da.getArtId()));
        // At b it becomes a package component, so the review cannot remove it.
        d.b.nc.editarPaquete(art(d.b, "PB", ""), List.of(db.getArtId()), List.of(BigDecimal.ONE));
        da = find(d.a, da);
        // Status -1 marks the article as deleted; the edit uploads that state.
        da.setStatus(-1);
        d.a.ctl(ArticuloController.class).editarConHis(da);
        d.a.sync(PASOS);
        // Without the review step, b applies the deletion and records an inconsistency because the
        // article is a package component.
        d.b.sync(Arrays.copyOf(PASOS, PASOS.length - 1));
        assertEquals(List.of((long) db.getArtId()), d.b.nc.listaInconsistencias(Articulo.class).stream().map(NubeInc::getId).collect(Collectors.toList()));
        // Until the review runs, b keeps the deleted status.
        assertEquals(-1, find(d.b, db).getStatus());

        d.b.sync(PASOS);
        assertEquals(List.of(), d.b.nc.listaInconsistencias(Articulo.class));
        // The full run, with the review, clears the inconsistency and restores status 1 at b. a
        // then gets status 1 back on its next sync.
        assertEquals(1, find(d.b, db).getStatus());
        d.a.sync(PASOS);
        assertEquals(1, find(d.a, da).getStatus());
    }

    @Test(timeout = 120000)
    public void unaClaveAlternaUsadaEnLaOtraSucursalSeBorraEnAmbas() throws Exception {
        d = new DosSucursales("artAlterna");
        catalogo(d.a);
        catalogo(d.b);
        // M's alternate key X equals b's own article key X.
        Articulo m = art(d.a, "M", "X");
        art(d.b, "X", "");
        d.a.sync(PASOS);
        d.b.sync(PASOS);
        // b clears M's alternate key on download, and a clears it after its next sync.
        assertEquals("", local(d.b, d.a.nubId(Articulo.class, m.getArtId())).getClaveAlterna());
        d.a.sync(PASOS);
        assertEquals("", find(d.a, m).getClaveAlterna());
    }

    /**
     * b uploads its own IVA before a's comes down, so a's tax has another local id at b. a's
     * article, deleted in the cloud, takes b's unlinked article of the same key with a's tax and is
     * an inconsistency there; a's later edit brings a's tax again.
     */
    @Test(timeout = 120000)
    public void unArticuloBajadoTomaLosImpuestosLigadosASusIdsDeNube() throws Exception {
        d = new DosSucursales("artImp");
        catalogo(d.a);
        catalogo(d.b);
        Articulo a = art(d.a, "D", ""), b = art(d.b, "D", "");
        // a's D is deleted before its first upload, so b cannot simply download it as a new
        // article.
        a.setStatus(-1);
        d.a.ctl(ArticuloController.class).editarConHis(a);
        Paso[] sinRevisar = Arrays.copyOf(PASOS, PASOS.length - 1);
        d.a.sync(sinRevisar);
        // Only the tax step runs at b, restricted to uploading, so b's IVA reaches the cloud
        // before a's.
        d.b.sync(CatalogoSyncTest.soloSubir(d.b, PASOS[3], "Impuesto"));
        d.b.sync(sinRevisar);
        // b's own D took a's links, including a's tax by its cloud id, and became an inconsistency
        // there.
        assertEquals(ligas(d.a, find(d.a, a)), ligas(d.b, find(d.b, b)));
        assertEquals(List.of((long) b.getArtId()), d.b.nc.listaInconsistencias(Articulo.class).stream().map(NubeInc::getId).collect(Collectors.toList()));

        a = find(d.a, a);
        a.setClave("D2");
        d.a.ctl(ArticuloController.class).editarConHis(a);
        d.a.sync(sinRevisar);
        d.b.sync(sinRevisar);
        // a's later rename reaches b's D, and the tax links still match.
        assertEquals("D2", find(d.b, b).getClave());
        assertEquals(ligas(d.a, find(d.a, a)), ligas(d.b, find(d.b, b)));
    }

    /** A cloud that fails or refuses article creates, edits, links and edit marks leaves them pending, and each sync still ends. */
    @Test(timeout = 120000)
    public void unArticuloRechazadoQuedaPendienteYLaSyncTermina() throws Exception {
        d = new DosSucursales("artRech");
        catalogo(d.a);
        Articulo x = art(d.a, "X", "");
        d.a.sync(PASOS);
        d.b.sync(PASOS);
        Articulo y = art(d.a, "Y", "");
        x = find(d.a, x);
        x.setClave("X2");
        d.a.ctl(ArticuloController.class).editarConHis(x);
        JalralioEA rechaza = new DosSucursales.Rechazo() {
            @Override
            public jalralio.nube.ws.CrearEditarClave crearArticulo(jalralio.nube.ws.Articulo a, Integer cat, Integer uc, Integer uv, Integer[] imp,
                    Integer[] tag, Long loc, String usu) throws java.rmi.RemoteException {
                throw new java.rmi.RemoteException("caida");
            }

            @Override
            public boolean editarArticulo(jalralio.nube.ws.Articulo a, Integer cat, Integer uc, Integer uv, Integer[] imp, Integer[] tag, String usu) {
                return false;
            }
        };
        // Only the article step runs at a: creates throw a remote error and edits are refused.
        d.con(rechaza, d.a, PASOS[5]);
        // Y gets no cloud link because its creation threw.
        assertNull(d.a.nubId(Articulo.class, y.getArtId()));
        // The X2 edit stays pending for the next run.
        assertEquals(1, d.a.nc.articulosPorEditar());
        // A normal run at a uploads both the pending create and the pending edit.
        d.a.sync(PASOS);
        d.con(rechaza, d.b, PASOS[5]);
        assertEquals("X2", local(d.b, d.a.nubId(Articulo.class, x.getArtId())).getClave());
        // b, under the refusing cloud, still takes the X2 edit, while Y is not present at b after
        // this run.
        assertNull(local(d.b, d.a.nubId(Articulo.class, y.getArtId())));
    }
}
