/*
 * Tests syncing transfer requests and transfers between two Ramas, including cancellations that
 * move stock back and clouds that refuse edits. Before each test, articulo builds a unit,
 * department, category and article at d.a, runs the catalog steps at d.a and then d.b, and records
 * the article's local id on each side. enviar creates and syncs a 4-piece transfer with one lot,
 * cambiar leaves a local status change pending, and tra runs the catalog steps followed by
 * TraspasoSync.
 */
package jalralio.ea.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import javax.persistence.EntityManager;
import jalralio.ea.ws.DosSucursales.Paso;
import jalralio.ea.ws.DosSucursales.Rama;
import jalralio.nube.ws.SolicitudTraspasoAuxiliar;
import jalralio.smodulos.controller.ArticuloController;
import jalralio.smodulos.controller.CategoriaController;
import jalralio.smodulos.controller.DepartamentoController;
import jalralio.smodulos.controller.SolicitudTraspasoController;
import jalralio.smodulos.controller.TraspasoController;
import jalralio.smodulos.controller.UnidadController;
import jalralio.smodulos.jpa.*;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Transfer requests and transfers from branch A to branch B, after the catalog steps brought the article to B. */
public class TraspasosSyncTest {

    /**
     * Z fills the many zero amounts; CUATRO is the quantity of every detail, later checked as +4
     * or -4 of stock.
     */
    private static final BigDecimal Z = BigDecimal.ZERO, CUATRO = new BigDecimal(4);
    private static int n;
    private DosSucursales d;
    /**
     * The same article's local id at d.a and at d.b, which can differ; details stored at d.b are
     * expected to point at artB.
     */
    private int artA, artB;

    @Before
    public void articulo() throws java.lang.Exception {
        d = new DosSucursales("tra" + n++); // in-memory databases outlive close(): one pair per test
        Unidad u = new Unidad(null, "PZA", 1);
        d.a.ctl(UnidadController.class).crearConHis(u);
        Departamento dep = new Departamento(null, "ABARROTES", false, Z, 1);
        d.a.ctl(DepartamentoController.class).crearConHis(dep);
        Categoria cat = new Categoria(null, "GRANOS", 1);
        cat.setDepartamento(dep);
        d.a.ctl(CategoriaController.class).crearConHis(cat);
        Articulo art = new Articulo(null, "A1", "", "ARROZ", false, "", 0, 0, BigDecimal.ONE, Z, Z, Z, Z, Z, Z, Z, Z, Z, Z, Z, Z, Z, Z,
                BigDecimal.TEN, "", false, Z, "", true, false, false, 0, Z, 1);
        // The article is linked to its category and to the unit in both unit fields, and gets
        // empty tax and tag lists before it is created.
        art.setCategoria(cat);
        art.setUnidad(u);
        art.setUnidad1(u);
        art.setImpuestoList(new ArrayList<>());
        art.setTagList(new ArrayList<>());
        d.a.ctl(ArticuloController.class).crearConHis(art);
        artA = art.getArtId();
        // d.a uploads before d.b downloads, so artB can be found through the article's cloud id
        // taken from d.a.
        sync(d.a, null);
        sync(d.b, null);
        artB = d.b.nc.findEntidadLocal(Articulo.class, d.a.nubId(Articulo.class, artA)).getArtId();
    }

    @After
    public void cerrar() {
        d.cerrar();
    }

    /** The catalog steps in Sincronizador's order, then the document step. */
    private static void sync(Rama r, Paso doc) throws java.lang.Exception {
        // The catalog steps run before the document step, so a document's article is already
        // synced; a null doc becomes an empty step.
        r.sync(nc -> new UnidadSync(nc).sincronizar(), nc -> new DepartamentoSync(nc).sincronizar(),
                nc -> new CategoriaSync(nc).sincronizar(), nc -> new ImpuestoSync(nc).sincronizar(),
                nc -> new TagSync(nc).sincronizar(), nc -> new ArticuloSync(nc).sincronizar(),
                doc == null ? nc -> { } : doc);
    }

    private static void tra(Rama r) throws java.lang.Exception {
        sync(r, nc -> new TraspasoSync(nc).sincronizar());
    }

    private interface Tx {
        void correr(EntityManager em) throws java.lang.Exception;
    }

    /**
     * Runs f in one transaction so a header and its details commit together.
     */
    private static void enTx(Rama r, Tx f) throws java.lang.Exception {
        EntityManager em = r.emf.createEntityManager();
        em.getTransaction().begin();
        f.correr(em);
        em.getTransaction().commit();
        em.close();
    }

    /**
     * compareTo ignores scale, so 4 and 4.00 count as equal, which equals would not.
     */
    private static void cant(int v, BigDecimal x) {
        assertEquals(0, BigDecimal.valueOf(v).compareTo(x));
    }

    @Test
    public void unaSolicitudDeALlegaABConSusDetalles() throws java.lang.Exception {
        SolicitudTraspaso st = new SolicitudTraspaso(null, 7, d.a.sucId, d.b.sucId, "traA", "traB", new Date(), "faltan", 1);
        enTx(d.a, em -> {
            d.a.ctl(SolicitudTraspasoController.class).crearConHis(st, em);
            // The detail key pairs the request id generated a line earlier with artA; at d.b the
            // detail must refer to artB instead.
            em.persist(new DetalleST(new DetalleSTPK(st.getStrId(), artA), "A1", "ARROZ", CUATRO, "PZA", 1, 0, 0));
        });
        Paso sol = nc -> new SolicitudTraspasoSync(nc).sincronizar();
        sync(d.a, sol);
        sync(d.b, sol);

        // The request must arrive at d.b with the same cloud id linked to its new local id, and
        // its one detail must keep the quantity 4.
        Long nub = d.a.nubId(SolicitudTraspaso.class, st.getStrId());
        assertNotNull(nub);
        SolicitudTraspaso enB = d.b.nc.findEntidadLocal(SolicitudTraspaso.class, nub);
        assertEquals(7, (int) enB.getFolio());
        assertEquals(d.a.sucId, enB.getSucOri());
        assertEquals("faltan", enB.getComentario());
        assertEquals(nub, d.b.nubId(SolicitudTraspaso.class, enB.getStrId()));
        List<DetalleST> det = d.b.todos(DetalleST.class);
        assertEquals(1, det.size());
        assertEquals(artB, (int) det.get(0).getArticulo().getArtId());
        cant(4, det.get(0).getCantidad());
    }

    /**
     * A cloud that refuses edits and links and fails to mark a downloaded edit leaves each request pending, and each sync
     * ends. A request B cannot store, its article being unknown at B, is not linked either.
     */
    @Test(timeout = 120000)
    public void solicitudesRechazadasQuedanPendientesYLaSyncTermina() throws java.lang.Exception {
        SolicitudTraspasoController sc = d.a.ctl(SolicitudTraspasoController.class);
        Date f = new Date();
        SolicitudTraspaso s1 = new SolicitudTraspaso(null, 1, d.a.sucId, d.b.sucId, "traA", "traB", f, "uno", 1);
        sc.crearConHis(s1);
        Paso sol = nc -> new SolicitudTraspasoSync(nc).sincronizar();
        d.a.sync(sol);
        d.b.sync(sol);
        // s1 is edited to "dos" and synced, then edited to "tres" and left pending, while s2 and
        // its detail are new at d.a.
        sc.editarConHis(new SolicitudTraspaso(s1.getStrId(), 1, d.a.sucId, d.b.sucId, "traA", "traB", f, "dos", 1));
        d.a.sync(sol);
        sc.editarConHis(new SolicitudTraspaso(s1.getStrId(), 1, d.a.sucId, d.b.sucId, "traA", "traB", f, "tres", 1));
        SolicitudTraspaso s2 = new SolicitudTraspaso(null, 2, d.a.sucId, d.b.sucId, "traA", "traB", f, "faltan", 1);
        enTx(d.a, em -> {
            sc.crearConHis(s2, em);
            em.persist(new DetalleST(new DetalleSTPK(s2.getStrId(), artA), "A1", "ARROZ", CUATRO, "PZA", 1, 0, 0));
        });
        // liga[0] steers two overrides. While it is true, links go through but the first
        // downloaded detail is given article 0, which d.b cannot resolve. Once it is false, every
        // link is refused.
        boolean[] liga = {true};
        JalralioEA rechaza = new JalralioEA() {
            @Override
            public boolean editarSolicitudTraspaso(jalralio.nube.ws.SolicitudTraspaso s, String usu) {
                return false;
            }

            // Every attempt to mark a downloaded edit fails with RemoteException, and the sync
            // must still end.
            @Override
            public <T> boolean marcarEditado(Class<T> tipo, Long nubId) throws RemoteException {
                throw new RemoteException("sin respuesta");
            }

            @Override
            public <T> boolean vincular(Class<T> tipo, Long nubId, Long locId) throws JalralioEAException, RemoteException {
                return liga[0] && super.vincular(tipo, nubId, locId);
            }

            @Override
            public SolicitudTraspasoAuxiliar[] listaSolTraPorBajar() throws JalralioEAException, RemoteException {
                SolicitudTraspasoAuxiliar[] l = super.listaSolTraPorBajar();
                if (liga[0]) {
                    l[0].getListaDetalleST()[0].getDetalleSTPK().setArtId(0);
                }
                return l;
            }
        };
        // Both Ramas sync against the refusing cloud: d.a's "tres" edit stays pending, and d.b
        // cannot store s2 because of article 0, so s2 is not linked there.
        d.con(rechaza, d.a, sol);
        d.con(rechaza, d.b, sol);
        Long nub2 = d.a.nubId(SolicitudTraspaso.class, s2.getStrId());
        assertNull(d.b.nc.buscarPorNubeId(SolicitudTraspaso.class, nub2));
        liga[0] = false;
        // With links now refused, d.b downloads again and still leaves the request unlinked.
        d.con(rechaza, d.b, sol);
        assertEquals(1, d.a.nc.registrosPorEditar(SolicitudTraspaso.class));
        // The cloud-side counts are read after the shared instance's sucId is switched to d.b.
        JalralioEA.jalralioEA.setSucId(d.b.sucId);
        assertEquals(1, JalralioEA.jalralioEA.solTraPorEditar());
        assertEquals(1, JalralioEA.jalralioEA.solTraPorBajar());
    }

    /** A transfer of 4 pieces (one lot) created at A; returns its local id at A. */
    private long enviar(int folio) throws java.lang.Exception {
        Traspaso t = new Traspaso(null, folio, d.a.sucId, d.b.sucId, "traA", "traB", new Date(), Z, "envio", 1);
        enTx(d.a, em -> {
            // The lot is named from the folio, so folio 9 gives "L9", which the first transfer
            // test checks at d.b.
            Lote l = new Lote(null, "L" + folio, new Date(), new Date(), BigDecimal.TEN, BigDecimal.TEN, 1);
            l.setArticulo(em.find(Articulo.class, artA));
            em.persist(l);
            d.a.ctl(TraspasoController.class).crearConHis(t, em);
            em.persist(new DetalleT(new DetalleTPK(t.getTraId(), artA), "A1", "ARROZ", CUATRO, "PZA", Z, Z, Z, Z, false, 1, 1, 0));
            em.persist(new DetalleTLote(new DetalleTLotePK(t.getTraId(), artA, l.getLotId()), CUATRO));
        });
        // d.a uploads, then d.b downloads, so on return d.b holds the transfer with status 1.
        tra(d.a);
        tra(d.b);
        return t.getTraId();
    }

    /** Sets r's copy of transfer nub to status as a local edit, left pending for upload. */
    private static void cambiar(Rama r, long nub, int status) throws java.lang.Exception {
        // Copies every field of r's record except the status and saves it through
        // editarNubeConHis, which these tests rely on to leave a pending upload.
        Traspaso t = r.nc.findEntidadLocal(Traspaso.class, nub);
        Traspaso n = new Traspaso(t.getTraId(), t.getFolio(), t.getSucOri(), t.getSucDes(), t.getAliasOri(), t.getAliasDes(), t.getFecha(),
                t.getTotal(), t.getComentario(), status);
        enTx(r, em -> r.ctl(TraspasoController.class).editarNubeConHis(n, em));
    }

    private static int status(Rama r, long nub) {
        return r.nc.findEntidadLocal(Traspaso.class, nub).getStatus();
    }

    private static BigDecimal existencia(Rama r, int artId) {
        return r.nc.find(Articulo.class, artId).getExistencia();
    }

    private static DetalleT detalle(Rama r, long nub) {
        // The detail is matched on r's local transfer id, because the same transfer has a
        // different local id on each side; get() throws if there is no detail.
        long traId = r.nc.findEntidadLocal(Traspaso.class, nub).getTraId();
        return r.todos(DetalleT.class).stream().filter(x -> x.getDetalleTPK().getTraId() == traId).findFirst().get();
    }

    @Test
    public void unTraspasoDeALlegaABSeAplicaYSeCancela() throws java.lang.Exception {
        long traA = enviar(9);
        Long nub = d.a.nubId(Traspaso.class, traA);
        Traspaso enB = d.b.nc.findEntidadLocal(Traspaso.class, nub);
        assertEquals(9, (int) enB.getFolio());
        assertEquals(1, enB.getStatus());
        assertEquals(nub, d.b.nubId(Traspaso.class, enB.getTraId()));
        DetalleT dt = detalle(d.b, nub);
        assertEquals(artB, (int) dt.getArticulo().getArtId());
        cant(4, dt.getCantidad());
        List<DetalleTLote> lotes = d.b.todos(DetalleTLote.class);
        assertEquals(1, lotes.size());
        assertEquals("L9", lotes.get(0).getLote().getNumLote());
        cant(4, lotes.get(0).getLote().getExisActual());

        // d.b marks the transfer applied (2) and syncs before d.a, so d.a receives status 2.
        cambiar(d.b, nub, 2);
        tra(d.b);
        tra(d.a);
        assertEquals(2, status(d.a, nub));

        // Cancelled at the origin after B applied it: B takes back the stock and empties the lot it received.
        BigDecimal antes = existencia(d.b, artB);
        cambiar(d.a, nub, -1);
        tra(d.a);
        tra(d.b);
        assertEquals(-1, status(d.b, nub));
        // Cancelling at the origin sets getMovTraC to 1 at d.b, lowers d.b's existence by exactly
        // the 4 pieces, and leaves the received lot at 0.
        assertEquals(1, detalle(d.b, nub).getMovTraC());
        cant(-4, existencia(d.b, artB).subtract(antes));
        cant(0, d.b.todos(Lote.class).get(0).getExisActual());
    }

    /** A cloud that refuses an edit and a link and fails to mark a downloaded edit leaves each transfer pending; the sync ends. */
    @Test(timeout = 120000)
    public void traspasosRechazadosQuedanPendientesYLaSyncTermina() throws java.lang.Exception {
        // Two transfers are sent. nub1 then gets a cancellation pending at d.a, nub2 an
        // application pending at d.b, and folio 11 is created at d.a with no details and uploaded.
        long nub1 = d.a.nubId(Traspaso.class, enviar(9)), nub2 = d.a.nubId(Traspaso.class, enviar(10));
        cambiar(d.a, nub1, -1);
        cambiar(d.b, nub2, 2);
        d.a.ctl(TraspasoController.class).crearConHis(new Traspaso(null, 11, d.a.sucId, d.b.sucId, "traA", "traB", new Date(), Z, "envio", 1));
        tra(d.a);
        JalralioEA rechaza = new DosSucursales.Rechazo() {
            @Override
            public boolean editarTraspaso(jalralio.nube.ws.Traspaso t, String usu) {
                return false;
            }
        };
        // d.b syncs with edits refused: its application of nub2 stays pending, and the cloud still
        // counts one edit and one download waiting for d.b.
        d.con(rechaza, d.b, nc -> new TraspasoSync(nc).sincronizar());
        assertEquals(1, d.b.nc.registrosPorEditar(Traspaso.class));
        JalralioEA.jalralioEA.setSucId(d.b.sucId);
        assertEquals(1, JalralioEA.jalralioEA.traPorEditar());
        assertEquals(1, JalralioEA.jalralioEA.traPorBajar());
    }

    @Test
    public void cancelaciones() throws java.lang.Exception {
        // Cancelled at B before being applied: the origin A gets its stock back.
        long nub = d.a.nubId(Traspaso.class, enviar(10));
        // d.a's existence before d.b's cancellation; it must rise by the 4 pieces sent once the
        // cancellation arrives.
        BigDecimal antes = existencia(d.a, artA);
        cambiar(d.b, nub, -1);
        tra(d.b);
        tra(d.a);
        assertEquals(-1, status(d.a, nub));
        assertEquals(1, detalle(d.a, nub).getMovTraC());
        cant(4, existencia(d.a, artA).subtract(antes));

        // A cancels while B, not yet told, applies: the cancellation stored at A wins and reaches B again.
        nub = d.a.nubId(Traspaso.class, enviar(11));
        cambiar(d.a, nub, -1);
        tra(d.a);
        // d.b has not synced since d.a's cancellation and applies the transfer; when d.a syncs
        // next, it must keep -1.
        cambiar(d.b, nub, 2);
        tra(d.b);
        tra(d.a);
        assertEquals(-1, status(d.a, nub));
        // Another round, first at d.a and then at d.b, is needed before d.b also shows -1.
        tra(d.a);
        tra(d.b);
        assertEquals(-1, status(d.b, nub));
    }
}
