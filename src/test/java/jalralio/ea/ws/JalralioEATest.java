/*
 * Exercises the query and sync-date calls of the shared JalralioEA instance against two synced
 * Ramas, then checks that each query fails once no connection exists. It also calls a
 * NubeJalralioProxy aimed at an endpoint derived from the login URL. The first test seeds
 * inventory and a transfer inside d.a's sync, registers an inventory sync inside d.b's sync, and
 * reads both back outside any sync. Each test assigns d, which cerrar closes after it.
 */
package jalralio.ea.ws;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import org.junit.After;
import org.junit.Test;

import jalralio.nube.ws.ConsultaInventario;
import jalralio.nube.ws.DetalleT;
import jalralio.nube.ws.DetalleTPK;
import jalralio.nube.ws.ExisteArticulo;
import jalralio.nube.ws.Inventario;
import jalralio.nube.ws.InventarioPorAplicar;
import jalralio.nube.ws.NubeJalralioProxy;
import jalralio.nube.ws.SyncResponse;
import jalralio.nube.ws.Traspaso;

public class JalralioEATest {

    private DosSucursales d;
    /**
     * Held through a static field, so state left by one call, such as the connection or the sync
     * times, is what the next call reads.
     */
    private final JalralioEA ea = JalralioEA.jalralioEA;

    /**
     * Lets calls with different return types, including method references, run through one loop
     * that expects each of them to throw.
     */
    interface Llamada {
        Object hacer() throws java.lang.Exception;
    }

    @After
    public void cerrar() {
        d.cerrar();
    }

    @Test
    public void lasConsultasDeOtrosModulosRespondenYSinConexionFallan() throws java.lang.Exception {
        d = new DosSucursales("jea");
        Traspaso t = new Traspaso();
        t.setFolio(9);
        t.setSucOri(d.a.sucId);
        t.setSucDes(d.b.sucId);
        t.setStatus(1);
        DetalleT dt = new DetalleT();
        dt.setDetalleTPK(new DetalleTPK());
        dt.getDetalleTPK().setArtId(5);
        dt.setCantidad(new BigDecimal("3"));
        // Creates article 5's inventory, with existence 7, and transfer folio 9 carrying 3 of that
        // article; the queries below find these.
        d.a.sync(nc -> {
            ea.crearInventario(new Inventario(null, new BigDecimal("7"), BigDecimal.ONE, BigDecimal.TEN, null, null), 5, "adminNube");
            ea.crearTraspaso(t, new DetalleT[]{dt}, null, null, null, null, null, null, 1L, "adminNube");
        });
        // Taken one second early to allow for clock granularity: the inventory sync must be later
        // than this, and the purchases sync, never registered, earlier.
        long antes = System.currentTimeMillis() - 1000;
        d.b.sync(nc -> ea.registrarSyncInv());

        ConsultaInventario[] ci = ea.consultarInventario(5, null);
        assertEquals(1, ci.length);
        assertEquals("jeaA", ci[0].getAlias());
        assertEquals(0, new BigDecimal("7").compareTo(ci[0].getExistencia()));
        assertEquals(0, new BigDecimal("7").compareTo(ea.consultarInventarioEnSucursal(5, d.a.sucId).getExistencia()));
        // Index 1 is article 6, which has no inventory; it is expected to report zero rather than
        // be left out.
        assertEquals(0, BigDecimal.ZERO.compareTo(ea.consultarInventariosEnSucursal(new Integer[]{5, 6}, d.a.sucId)[1].getExistencia()));
        InventarioPorAplicar[] pa = ea.consultarInventarioPorAplicar(5);
        assertEquals(9, pa[0].getFolio());
        assertEquals(0, new BigDecimal("3").compareTo(pa[0].getCantidad()));
        // Article 5 was only created through d.a, so it is expected to be missing at d.b and
        // echoed back by getArtIds.
        ExisteArticulo ex = ea.existeArticulosEnSucursal(new Integer[]{5}, d.b.sucId);
        assertFalse(ex.isExiste());
        assertArrayEquals(new Integer[]{5}, ex.getArtIds());
        assertTrue(ea.consultarSyncInv().getTime() > antes);
        assertTrue(ea.consultarSyncCom().getTime() < antes); // none registered

        assertTrue(ea.registraCurSync("2026-01-02 10:00:00"));
        SyncResponse sr = ea.updateCurrentSync(); // this branch has none stored
        assertEquals("2026-01-02 10:00:00", sr.getFechaSync());
        assertEquals(1, sr.getStatus());
        // Writing the registered time straight into nubeCfg row 1 makes the stored and registered
        // times equal, which must bring the status from 1 down to 0.
        javax.persistence.EntityManager em = d.b.emf.createEntityManager();
        em.getTransaction().begin();
        em.createNativeQuery("UPDATE nubeCfg SET fechaSync = ?1 WHERE ncf_id = 1").setParameter(1, java.sql.Timestamp.valueOf("2026-01-02 10:00:00")).executeUpdate();
        em.getTransaction().commit();
        em.close();
        assertEquals(0, ea.updateCurrentSync().getStatus());
        assertTrue(ea.isSynClientes());

        try {
            ea.crearConexion(d.login, "demo", "mala");
            fail();
        } catch (jalralio.login.ws.NubeJalralioException e) {
            // the failed login leaves no connection
        }
        // Each query, including the two sync-date reads, must throw JalralioEAException with the
        // no-connection message. A call that returns reaches fail(), and its AssertionError is not
        // caught here.
        for (Llamada l : new Llamada[]{() -> ea.consultarInventario(5, null), () -> ea.consultarInventarioEnSucursal(5, 1),
            () -> ea.consultarInventariosEnSucursal(new Integer[]{5}, 1), () -> ea.consultarInventarioPorAplicar(5),
            () -> ea.existeArticulosEnSucursal(new Integer[]{5}, 1), ea::consultarSyncInv, ea::consultarSyncCom}) {
            try {
                l.hacer();
                fail();
            } catch (JalralioEAException e) {
                assertEquals("No hay una conexi\u00f3n establecida", e.getMessage());
            }
        }
    }

    @Test
    public void elProxyReenviaLaLlamadaYSuRespuesta() throws java.lang.Exception {
        d = new DosSucursales("prx");
        NubeJalralioProxy p = new NubeJalralioProxy();
        // Swaps the port name in the login URL, so the proxy reaches the same server as d.login.
        p.setEndpoint(d.login.replace("LoginWSPort", "NubeJalralioPort"));
        assertEquals("prxB", p.consultarSucursal(d.b.sucId, "demo", "demo", "1.0").getAlias());
    }
}
