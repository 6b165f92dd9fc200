/*
 * Tests the department, category, tax and tag sync classes between two branches that share one
 * cloud server: branch a is the matrix and branch b is not. Each test creates or edits rows
 * through the host controllers on one branch, runs sync steps as that branch and then as the
 * other, and checks the result by following the cloud link with en. A record reaches the other
 * branch only after its owner uploads it and the other downloads it. So a syncs before b, and
 * edits made on b come back with b syncing first. Some tests run a step through d.con with a
 * JalralioEA that refuses calls, to check that refused records stay pending.
 */
package jalralio.ea.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import jalralio.smodulos.controller.CategoriaController;
import jalralio.smodulos.controller.DepartamentoController;
import jalralio.smodulos.controller.ImpuestoController;
import jalralio.smodulos.controller.PermisoSyncController;
import jalralio.smodulos.controller.TagController;
import jalralio.smodulos.jpa.Categoria;
import jalralio.smodulos.jpa.Departamento;
import jalralio.smodulos.jpa.Impuesto;
import jalralio.smodulos.jpa.PermisoSync;
import jalralio.smodulos.jpa.Tag;
import org.junit.After;
import org.junit.Test;

/** Departments, categories, taxes and tags between two branches. */
public class CatalogoSyncTest {

    /**
     * Each step builds a new sync object on the branch's NubeController and runs its whole cycle.
     * Tests list DEP before CAT because a category is created with its department set.
     */
    static final DosSucursales.Paso DEP = nc -> new DepartamentoSync(nc).sincronizar(),
            CAT = nc -> new CategoriaSync(nc).sincronizar(),
            IMP = nc -> new ImpuestoSync(nc).sincronizar(),
            TAG = nc -> new TagSync(nc).sincronizar();

    /**
     * Each test assigns this with its own name, which also names both branch databases, so tests
     * never reuse another test's in-memory data.
     */
    private DosSucursales d;

    @After
    public void cerrar() {
        // Closes both branch databases and stops the cloud server, so the next test starts its
        // own.
        d.cerrar();
    }

    /** The row of branch r linked to the same cloud record as row locA of branch a. */
    private <T> T en(DosSucursales.Rama r, Class<T> c, Integer locA) {
        // The lookup always uses branch a's link table, so locA must be an id of a row created on
        // a. The assertNotNull fails the test when a never uploaded that row.
        Long nub = d.a.nubId(c, locA);
        assertNotNull(nub);
        // This is null when branch r has no row linked to that cloud id, and tests use that to
        // check that a record did not arrive.
        return r.nc.findEntidadLocal(c, nub);
    }

    /** Runs the steps as a branch whose cloud permissions allow it only to upload these classes. */
    static DosSucursales.Paso soloSubir(DosSucursales.Rama r, DosSucursales.Paso paso, String... clases) {
        // The permission change runs inside the returned step, so it happens after Rama.sync has
        // run SucursalSync, which brings the permissions.
        return nc -> {
            PermisoSyncController psc = r.ctl(PermisoSyncController.class);
            for (String c : clases) {
                PermisoSync ps = psc.buscarPermiso(c);
                // Turning bajar off for each named class leaves upload allowed but stops the
                // download. The branch then pushes its own records without first pulling the other
                // branch's.
                ps.setBajar(false);
                psc.editar(ps);
            }
            // The wrapped step then runs with the reduced permissions.
            paso.correr(nc);
        };
    }

    @Test
    public void unDepartamentoCreadoYEditadoEnUnaSucursalLlegaALaOtra() throws java.lang.Exception {
        d = new DosSucursales("catDep");
        Departamento dep = new Departamento(null, "ABARROTES", false, BigDecimal.TEN, 1);
        d.a.ctl(DepartamentoController.class).crearConHis(dep);
        d.a.sync(DEP);
        d.b.sync(DEP);
        Departamento enB = en(d.b, Departamento.class, dep.getDepId());
        assertEquals("ABARROTES", enB.getNombre());
        // compareTo is used because BigDecimal.equals also compares scale, so 10 and 10.00 would
        // not be equal.
        assertEquals(0, BigDecimal.TEN.compareTo(enB.getPorcentaje()));

        // The edit uses b's local id, which need not match a's. It reaches a through the shared
        // cloud record.
        d.b.ctl(DepartamentoController.class).editarConHis(new Departamento(enB.getDepId(), "SEMILLAS", true, BigDecimal.ONE, 1));
        d.b.sync(DEP);
        d.a.sync(DEP);
        // a looks the row up by its own original id, because the downloaded edit lands on the row
        // linked to the same cloud record.
        Departamento enA = d.a.nc.find(Departamento.class, dep.getDepId());
        assertEquals("SEMILLAS", enA.getNombre());
        assertTrue(enA.getRestringido());
    }

    @Test
    public void unaCategoriaLlegaALaOtraSucursalEnSuDepartamento() throws java.lang.Exception {
        d = new DosSucursales("catCat");
        Departamento dep = new Departamento(null, "ABARROTES", false, BigDecimal.ZERO, 1);
        d.a.ctl(DepartamentoController.class).crearConHis(dep);
        Categoria cat = new Categoria(null, "GALLETAS", 1);
        cat.setDepartamento(dep);
        d.a.ctl(CategoriaController.class).crearConHis(cat);
        // Both branches run DEP before CAT, so the department is linked before its category goes
        // up or comes down.
        d.a.sync(DEP, CAT);
        d.b.sync(DEP, CAT);
        Categoria enB = en(d.b, Categoria.class, cat.getCatId());
        assertEquals("GALLETAS", enB.getNombre());
        // On b the category must point to b's copy of the department, which is found through the
        // cloud link and not through a's local id.
        assertEquals(en(d.b, Departamento.class, dep.getDepId()).getDepId(), enB.getDepartamento().getDepId());

        Categoria ed = new Categoria(enB.getCatId(), "PANES", 1);
        // Keeping b's department reference means the edit changes only the name.
        ed.setDepartamento(enB.getDepartamento());
        d.b.ctl(CategoriaController.class).editarConHis(ed);
        d.b.sync(DEP, CAT);
        d.a.sync(DEP, CAT);
        assertEquals("PANES", d.a.nc.find(Categoria.class, cat.getCatId()).getNombre());
    }

    @Test
    public void unImpuestoCreadoYEditadoEnUnaSucursalLlegaALaOtra() throws java.lang.Exception {
        d = new DosSucursales("catImp");
        Impuesto iva = new Impuesto(null, "IVA", new BigDecimal("16"), true, true, false, false, 1, 1);
        d.a.ctl(ImpuestoController.class).crearConHis(iva);
        d.a.sync(IMP);
        d.b.sync(IMP);
        Impuesto enB = en(d.b, Impuesto.class, iva.getImpId());
        assertEquals("IVA", enB.getNombre());
        // Compared with compareTo so that a change of scale in transit does not fail the check.
        assertEquals(0, new BigDecimal("16").compareTo(enB.getImpuesto()));

        d.b.ctl(ImpuestoController.class).editarConHis(new Impuesto(enB.getImpId(), "IVA 8", new BigDecimal("8"), true, true, false, false, 1, 1));
        d.b.sync(IMP);
        d.a.sync(IMP);
        Impuesto enA = d.a.nc.find(Impuesto.class, iva.getImpId());
        assertEquals("IVA 8", enA.getNombre());
        assertEquals(0, new BigDecimal("8").compareTo(enA.getImpuesto()));
    }

    /**
     * A cloud that refuses links and edits and fails to mark a download: the records stay pending
     * and every sync still ends.
     */
    @Test(timeout = 120000)
    public void losRechazosDeLaNubeQuedanPendientesYCadaSyncTermina() throws java.lang.Exception {
        d = new DosSucursales("catRech");
        Departamento dep = new Departamento(null, "ROPA", false, BigDecimal.ZERO, 1);
        d.a.ctl(DepartamentoController.class).crearConHis(dep);
        Categoria cat = new Categoria(null, "CAMISAS", 1);
        cat.setDepartamento(dep);
        d.a.ctl(CategoriaController.class).crearConHis(cat);
        Tag tag = new Tag(null, "VERANO", 1);
        d.a.ctl(TagController.class).crearConHis(tag);
        // a uploads all three records first, so they get cloud ids and the later changes count as
        // edits.
        d.a.sync(DEP, CAT, TAG);
        // Rechazo already refuses every link and throws on marcarEditado. This adds a refusal for
        // every department, category and tag edit.
        JalralioEA rechaza = new DosSucursales.Rechazo() {
            @Override
            public boolean editarDepartamento(jalralio.nube.ws.Departamento x, String usu) {
                return false;
            }

            @Override
            public boolean editarCategoria(jalralio.nube.ws.Categoria x, Integer depId, String usu) {
                return false;
            }

            @Override
            public boolean editarTag(Integer tagId, String nombre, int status, Integer padTagId, String usu) {
                return false;
            }
        };
        // b downloads departments and tags through the normal cloud but never runs CAT, so b never
        // gets the category.
        d.b.sync(DEP, TAG);
        // CALZADO and OTONO are new on a. Uploading them needs a link, and the refusing cloud
        // turns that down.
        Departamento calzado = new Departamento(null, "CALZADO", false, BigDecimal.ZERO, 1);
        d.a.ctl(DepartamentoController.class).crearConHis(calzado);
        Tag otono = new Tag(null, "OTONO", 1);
        d.a.ctl(TagController.class).crearConHis(otono);
        // Three edits to records that already have cloud ids, one for each class. The overrides
        // refuse all three.
        d.a.ctl(DepartamentoController.class).editarConHis(new Departamento(dep.getDepId(), "VESTIR", false, BigDecimal.ZERO, 1));
        Categoria ed = new Categoria(cat.getCatId(), "PLAYERAS", 1);
        ed.setDepartamento(dep);
        d.a.ctl(CategoriaController.class).editarConHis(ed);
        d.a.ctl(TagController.class).editarConHis(new Tag(tag.getTagId(), "INVIERNO", 1));
        // Running as a with every edit and link refused, the sync must still return, and the test
        // timeout enforces that.
        d.con(rechaza, d.a, DEP, CAT, TAG);
        // Each refused record stays pending: one department, one category and one tag.
        assertEquals(3, d.a.nc.registrosPorEditar(Departamento.class) + d.a.nc.registrosPorEditar(Categoria.class)
                + d.a.nc.registrosPorEditar(Tag.class));

        // a now syncs DEP and TAG normally, so the department and tag edits and the new records go
        // up. CAT is not run.
        d.a.sync(DEP, TAG);
        // b downloads through a cloud that refuses links. Edits to rows b already links (VESTIR,
        // INVIERNO) arrive, but rows that would need a new link on b are never found by en.
        d.con(rechaza, d.b, DEP, CAT, TAG);
        assertEquals("VESTIR", en(d.b, Departamento.class, dep.getDepId()).getNombre());
        assertEquals("INVIERNO", en(d.b, Tag.class, tag.getTagId()).getNombre());
        assertNull(en(d.b, Departamento.class, calzado.getDepId()));
        assertNull(en(d.b, Categoria.class, cat.getCatId()));
        assertNull(en(d.b, Tag.class, otono.getTagId()));
    }

    /** The child is older than its parent here, so only a parents-first upload keeps the link. */
    @Test
    public void unaTagLlegaALaOtraSucursalConSuPadre() throws java.lang.Exception {
        d = new DosSucursales("catTag");
        TagController tc = d.a.ctl(TagController.class);
        Tag hijo = new Tag(null, "CAMISAS", 1), padre = new Tag(null, "ROPA", 1);
        tc.crearConHis(hijo);
        tc.crearConHis(padre);
        // The parent is set by an edit after both tags exist, so the child's row predates its
        // parent's.
        hijo.setTag(padre);
        tc.editarConHis(hijo);
        d.a.sync(TAG);
        d.b.sync(TAG);
        Tag hijoB = en(d.b, Tag.class, hijo.getTagId());
        assertEquals("CAMISAS", hijoB.getNombre());
        // On b the child's parent must be b's own copy of ROPA, found through the cloud link.
        assertEquals(en(d.b, Tag.class, padre.getTagId()).getTagId(), hijoB.getTag().getTagId());

        Tag ed = new Tag(hijoB.getTagId(), "PLAYERAS", 1);
        // Setting the same parent again keeps the link while only the name changes.
        ed.setTag(hijoB.getTag());
        d.b.ctl(TagController.class).editarConHis(ed);
        d.b.sync(TAG);
        d.a.sync(TAG);
        Tag hijoA = d.a.nc.find(Tag.class, hijo.getTagId());
        assertEquals("PLAYERAS", hijoA.getNombre());
        // Back on a, the child still points to a's original parent id.
        assertEquals(padre.getTagId(), hijoA.getTag().getTagId());
    }

    /**
     * Branch b deletes (status -1) two departments and a parent tag; at a they become
     * inconsistencies, and the review brings back, locally and in the cloud, those that cannot
     * be removed there: the department with a category and the tag with a child.
     */
    @Test
    public void loBorradoEnLaNubeQueNoPuedeRemoverseSeReactiva() throws java.lang.Exception {
        d = new DosSucursales("catInc");
        DepartamentoController dca = d.a.ctl(DepartamentoController.class);
        Departamento lacteos = new Departamento(null, "LACTEOS", false, BigDecimal.ZERO, 1),
                varios = new Departamento(null, "VARIOS", false, BigDecimal.ZERO, 1);
        dca.crearConHis(lacteos);
        dca.crearConHis(varios);
        Categoria quesos = new Categoria(null, "QUESOS", 1);
        quesos.setDepartamento(lacteos);
        d.a.ctl(CategoriaController.class).crearConHis(quesos);
        TagController tca = d.a.ctl(TagController.class);
        Tag ropa = new Tag(null, "ROPA", 1), camisas = new Tag(null, "CAMISAS", 1);
        tca.crearConHis(ropa);
        camisas.setTag(ropa);
        tca.crearConHis(camisas);
        // a uploads DEP, CAT and TAG, but b downloads only DEP and TAG. So on b, LACTEOS has no
        // category under it.
        d.a.sync(DEP, CAT, TAG);
        d.b.sync(DEP, TAG);

        // Status -1 marks a deletion. b saves each change as an edit and then uploads it.
        for (Departamento x : new Departamento[]{lacteos, varios}) {
            Departamento enB = en(d.b, Departamento.class, x.getDepId());
            enB.setStatus(-1);
            d.b.ctl(DepartamentoController.class).editarConHis(enB);
        }
        Tag ropaB = en(d.b, Tag.class, ropa.getTagId());
        ropaB.setStatus(-1);
        d.b.ctl(TagController.class).editarConHis(ropaB);
        d.b.sync(DEP, TAG);

        // a does not apply the downloaded deletions directly. It lists them as inconsistencies:
        // two departments and one tag, since CAMISAS was not deleted.
        d.a.sync(DEP, TAG);
        assertEquals(2, d.a.nc.listaInconsistencias(Departamento.class).size());
        assertEquals(1, d.a.nc.listaInconsistencias(Tag.class).size());
        // Only the review step runs here, through revisarInconsistencias, and not the full sync.
        d.a.sync(nc -> new DepartamentoSync(nc).revisarInconsistencias(), nc -> new TagSync(nc).revisarInconsistencias());
        assertTrue(d.a.nc.listaInconsistencias(Departamento.class).isEmpty());
        assertTrue(d.a.nc.listaInconsistencias(Tag.class).isEmpty());
        // On a, LACTEOS holds QUESOS and so returns to status 1. VARIOS holds nothing and stays at
        // -1. ROPA is the parent of CAMISAS and returns to 1.
        assertEquals(1, d.a.nc.find(Departamento.class, lacteos.getDepId()).getStatus());
        assertEquals(-1, d.a.nc.find(Departamento.class, varios.getDepId()).getStatus());
        assertEquals(1, d.a.nc.find(Tag.class, ropa.getTagId()).getStatus());

        // b downloads the reactivation that the review sent to the cloud.
        d.b.sync(DEP, TAG);
        assertEquals(1, en(d.b, Departamento.class, lacteos.getDepId()).getStatus());
        assertEquals(-1, en(d.b, Departamento.class, varios.getDepId()).getStatus());
        assertEquals(1, en(d.b, Tag.class, ropa.getTagId()).getStatus());
        // b still has exactly its two tags, ROPA and CAMISAS, and the reactivation has created no
        // copy.
        assertEquals(2, d.b.todos(Tag.class).size());
    }

    /**
     * Both branches create the same names and upload them before either downloads; b then gets
     * a's records under generated names, and the new names reach a.
     */
    @Test
    public void unNombreRepetidoSeRenombraAlBajar() throws java.lang.Exception {
        d = new DosSucursales("catRen");
        Departamento depA = new Departamento(null, "ABARROTES", false, BigDecimal.ZERO, 1),
                depB = new Departamento(null, "ABARROTES", false, BigDecimal.ZERO, 1);
        Tag tagA = new Tag(null, "OFERTA", 1), tagB = new Tag(null, "OFERTA", 1);
        d.a.ctl(DepartamentoController.class).crearConHis(depA);
        d.a.ctl(TagController.class).crearConHis(tagA);
        d.b.ctl(DepartamentoController.class).crearConHis(depB);
        d.b.ctl(TagController.class).crearConHis(tagB);
        // a uploads first, so its ABARROTES and OFERTA are in the cloud before b acts.
        d.a.sync(DEP, TAG);
        // b uploads its own records with the same names without first downloading a's, so each
        // name now exists twice in the cloud.
        d.b.sync(soloSubir(d.b, nc -> {
            DEP.correr(nc);
            TAG.correr(nc);
        }, "Departamento", "Articulo"));
        // b now downloads a's records, whose names clash with b's own rows. They are stored with
        // the first letter replaced by "@", so ABARROTES becomes @BARROTES and OFERTA becomes
        // @FERTA, while b's own department keeps its name.
        d.b.sync(DEP, TAG);
        assertEquals("@BARROTES", en(d.b, Departamento.class, depA.getDepId()).getNombre());
        assertEquals("@FERTA", en(d.b, Tag.class, tagA.getTagId()).getNombre());
        assertEquals("ABARROTES", d.b.nc.find(Departamento.class, depB.getDepId()).getNombre());

        // a downloads the renamed versions of its own records together with b's originals.
        d.a.sync(DEP, TAG);
        assertEquals("@BARROTES", d.a.nc.find(Departamento.class, depA.getDepId()).getNombre());
        assertEquals("@FERTA", d.a.nc.find(Tag.class, tagA.getTagId()).getNombre());
        // b's records are found on a through b's link table, because their local ids belong to b.
        assertEquals("ABARROTES", d.a.nc.findEntidadLocal(Departamento.class, d.b.nubId(Departamento.class, depB.getDepId())).getNombre());
        assertEquals("OFERTA", d.a.nc.findEntidadLocal(Tag.class, d.b.nubId(Tag.class, tagB.getTagId())).getNombre());
    }

    /**
     * b's own ISR, linked to another cloud id, keeps its data when the cloud tax with ISR's local id
     * comes down, and that tax's edit reaches its own local row. A reused unlinked local tax that
     * the cloud deleted becomes an inconsistency.
     */
    @Test
    public void unImpuestoDeLaNubeNoPisaElImpuestoLigadoConSuIdLocal() throws java.lang.Exception {
        d = new DosSucursales("impIds");
        ImpuestoController ica = d.a.ctl(ImpuestoController.class), icb = d.b.ctl(ImpuestoController.class);
        Impuesto iva = new Impuesto(null, "IVA", new BigDecimal("16"), true, true, false, false, 1, 1),
                ieps = new Impuesto(null, "IEPS", new BigDecimal("8"), true, true, false, false, 2, -1),
                isr = new Impuesto(null, "ISR", BigDecimal.TEN, true, true, false, false, 1, 1),
                loc = new Impuesto(null, "LOCAL", BigDecimal.ONE, true, true, false, false, 3, 1);
        ica.crearConHis(iva);
        ica.crearConHis(ieps);
        // a uploads IVA and IEPS before b creates anything.
        d.a.sync(IMP);
        // ISR is created on b with the same local id as IVA on a, which the test asserts below.
        icb.crearConHis(isr);
        // b uploads ISR without downloading, so ISR gets its own cloud id.
        d.b.sync(soloSubir(d.b, IMP, "Impuesto"));
        // LOCAL is created after that upload, so it is still unlinked when b next downloads.
        icb.crearConHis(loc);
        d.b.sync(IMP);
        assertEquals(iva.getImpId(), isr.getImpId());
        // ISR keeps its data, and IVA lands in a different row on b that is reached through the
        // cloud link.
        assertEquals("ISR", d.b.nc.find(Impuesto.class, isr.getImpId()).getNombre());
        assertEquals("IVA", en(d.b, Impuesto.class, iva.getImpId()).getNombre());
        assertEquals(1, d.b.nc.listaInconsistencias(Impuesto.class).size());

        // a edits IVA. On b the edit must reach IVA's row and leave ISR untouched, even though
        // ISR's local id is the same.
        ica.editarConHis(new Impuesto(iva.getImpId(), "IVA 8", new BigDecimal("8"), true, true, false, false, 1, 1));
        d.a.sync(IMP);
        d.b.sync(IMP);
        assertEquals("ISR", d.b.nc.find(Impuesto.class, isr.getImpId()).getNombre());
        assertEquals("IVA 8", en(d.b, Impuesto.class, iva.getImpId()).getNombre());
    }

    /**
     * A cloud that refuses a tax edit and a link leaves both pending, an edit for a tax whose link
     * reached the cloud but not the branch is left pending too, and each sync still ends.
     */
    @Test(timeout = 120000)
    public void unImpuestoRechazadoQuedaPendienteYLaSyncTermina() throws java.lang.Exception {
        d = new DosSucursales("impRech");
        Impuesto iva = new Impuesto(null, "IVA", new BigDecimal("16"), true, true, false, false, 1, 1);
        d.a.ctl(ImpuestoController.class).crearConHis(iva);
        d.a.sync(IMP);
        // This instance performs the real link through super and then answers false, so the cloud
        // holds the link while b is told it failed.
        d.con(new JalralioEA() {
            @Override
            public <T> boolean vincular(Class<T> tipo, Long nubId, Long locId) throws JalralioEAException, org.apache.axis.AxisFault, java.rmi.RemoteException {
                super.vincular(tipo, nubId, locId);
                return false;
            }
        }, d.b, IMP);
        Impuesto enB = d.b.todos(Impuesto.class).get(0);
        // Even with the false answer, b's link table holds a cloud id for the downloaded row.
        assertNotNull(d.b.nubId(Impuesto.class, enB.getImpId()));

        d.a.ctl(ImpuestoController.class).editarConHis(new Impuesto(iva.getImpId(), "IVA 8", new BigDecimal("8"), true, true, false, false, 1, 1));
        // This extends JalralioEA and not Rechazo, so marcarEditado keeps its normal behaviour.
        // Only the tax edit and the links are refused.
        JalralioEA rechaza = new JalralioEA() {
            @Override
            public boolean editarImpuesto(jalralio.nube.ws.Impuesto imp, String usu) {
                return false;
            }

            @Override
            public <T> boolean vincular(Class<T> tipo, Long nubId, Long locId) {
                return false;
            }
        };
        // a's edit to IVA is refused and stays pending, and its links are refused too.
        d.con(rechaza, d.a, IMP);
        assertEquals(1, d.a.nc.registrosPorEditar(Impuesto.class));
        // a has no local row linked to the cloud id that b holds.
        assertNull(d.a.nc.findEntidadLocal(Impuesto.class, d.b.nubId(Impuesto.class, enB.getImpId())));
        d.a.sync(IMP);
        d.b.sync(IMP);
        // After both branches sync normally, b's row still reads IVA, so the pending edit has not
        // reached b.
        assertEquals("IVA", d.b.nc.find(Impuesto.class, enB.getImpId()).getNombre());
    }
}
