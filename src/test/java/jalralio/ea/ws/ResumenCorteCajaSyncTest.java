/*
 * Tests the upload of period summaries and of cash cuts with their per-payment summaries. It reads
 * what the server received through ServidorNube's private static subido method. Each test gets a
 * new pair of Ramas named from a static counter, and corte inserts cut rows with native SQL. The
 * last test turns upload permissions off inside the same sync run, before the upload steps
 * execute.
 */
package jalralio.ea.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Method;
import java.util.List;
import javax.persistence.EntityManager;
import javax.persistence.Query;
import jalralio.ea.ws.DosSucursales.Rama;
import jalralio.nube.servidor.ServidorNube;
import jalralio.smodulos.controller.PermisoSyncController;
import jalralio.smodulos.controller.ResumenController;
import jalralio.smodulos.jpa.CorteCaja;
import jalralio.smodulos.jpa.PermisoSync;
import jalralio.smodulos.jpa.Resumen;
import jalralio.smodulos.jpa.ResumenCorteCaja;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Upload-only documents of branch A: period summaries and cash cuts with their summaries. */
public class ResumenCorteCajaSyncTest {

    /**
     * Static, so the count survives across the separate test instances JUnit creates for each test
     * method.
     */
    private static int n;
    private DosSucursales d;

    @Before
    public void crear() throws java.lang.Exception {
        d = new DosSucursales("rcc" + n++); // in-memory databases outlive close(): one pair per test
    }

    @After
    public void cerrar() {
        d.cerrar();
    }

    /**
     * Runs one native update in its own committed transaction on any Rama, binding v to ?1, ?2 and
     * so on in order.
     */
    private static void sql(Rama r, String q, Object... v) {
        EntityManager em = r.emf.createEntityManager();
        em.getTransaction().begin();
        Query x = em.createNativeQuery(q);
        for (int i = 0; i < v.length; i++) {
            x.setParameter(i + 1, v[i]);
        }
        x.executeUpdate();
        em.getTransaction().commit();
        em.close();
    }

    /** Cut 5 of box "CAJA 1" counted with payment type 3 (once per test), and its summary rccId. */
    private void corte(long rccId) {
        // Only the first call, rccId 7, creates the box, the payment type, cut 5 and its counted
        // row. Later calls add one more summary of the same cut, so corte(8) is only valid after
        // corte(7).
        if (rccId == 7) {
            sql(d.a, "INSERT INTO Caja (cajId, nombre) VALUES (?1, ?2)", 1, "CAJA 1");
            sql(d.a, "INSERT INTO TipoPago (tpaId) VALUES (?1)", 3);
            sql(d.a, "INSERT INTO CorteCaja (corId, fecha, contado, calculado, diferencia, retiro, caja_cajId) VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7)",
                    5, new java.util.Date(), 100, 90, 10, 0, 1);
            sql(d.a, "INSERT INTO CorteTipoPago (ctpId, corteCaja_corId, tipoPago_tpaId, contado) VALUES (?1, ?2, ?3, ?4)", 1, 5, 3, 100);
        }
        sql(d.a, "INSERT INTO ResumenCorteCaja (rccId, corteCaja_corId, venCon) VALUES (?1, ?2, ?3)", rccId, 5, 90);
        // rccId is reused as the ResumenTipoPago id, which keeps ids unique across calls.
        sql(d.a, "INSERT INTO ResumenTipoPago (rtpId, resumenCorteCaja_rccId, tipoPago_tpaId, entVen) VALUES (?1, ?2, ?3, ?4)", rccId, rccId, 3, 90);
    }

    /** What the cloud stand-in holds for an upload-only record of branch r. */
    private static Object subido(String tipo, Rama r, long locId) throws java.lang.Exception {
        // setAccessible is needed because the method is private; the key passed is List.of(sucId,
        // locId).
        Method m = ServidorNube.class.getDeclaredMethod("subido", String.class, Object.class);
        m.setAccessible(true);
        return m.invoke(null, tipo, List.of(r.sucId, locId));
    }

    @Test
    public void unResumenSeSube() throws java.lang.Exception {
        d.a.ctl(ResumenController.class).crearResumenPeriodo();
        // The period summary just created is taken as the first, and only, Resumen row.
        Resumen r = d.a.todos(Resumen.class).get(0);
        d.a.sync(nc -> new ResumenSync(nc).sincronizar());

        assertNotNull(d.a.nubId(Resumen.class, r.getResId()));
        jalralio.nube.ws.Resumen s = (jalralio.nube.ws.Resumen) subido("Resumen", d.a, r.getResId());
        // Dates travel as text formatted with JalralioEA.sdf, so the local date is formatted the
        // same way before comparing.
        assertEquals(JalralioEA.sdf.format(r.getFechaFin()), s.getFechaFin());
        assertEquals(1, s.getTipo());
    }

    @Test
    public void unCorteSeSubeUnaVezYSusResumenesLoUsan() throws java.lang.Exception {
        corte(7);
        d.a.sync(nc -> new CorteCajaSync(nc).sincronizar());
        Long nubCor = d.a.nubId(CorteCaja.class, 5);
        assertNotNull(nubCor);
        assertNotNull(d.a.nubId(ResumenCorteCaja.class, 7));
        // For a cut, the entry lists the cut and then its CorteTipoPago rows. For a cut summary,
        // index 1 holds its ResumenTipoPago rows and index 2 the cut's cloud id.
        List<?> cc = (List<?>) subido("CorteCaja", d.a, 5);
        assertEquals("CAJA 1", ((jalralio.nube.ws.CorteCaja) cc.get(0)).getCaja());
        assertEquals(3, ((jalralio.nube.ws.CorteTipoPago[]) cc.get(1))[0].getCorteTipoPagoPK().getTpaId());
        List<?> rcc = (List<?>) subido("ResumenCorteCaja", d.a, 7);
        assertEquals(3, ((jalralio.nube.ws.ResumenTipoPago[]) rcc.get(1))[0].getResumenTipoPagoPK().getTpaId());
        assertEquals(nubCor, rcc.get(2));

        // A second summary of cut 5 must reuse nubCor: the cut is uploaded once and keeps its
        // cloud id.
        corte(8);
        d.a.sync(nc -> new CorteCajaSync(nc).sincronizar());
        assertNotNull(d.a.nubId(ResumenCorteCaja.class, 8));
        assertEquals(nubCor, ((List<?>) subido("ResumenCorteCaja", d.a, 8)).get(2));
        assertEquals(nubCor, d.a.nubId(CorteCaja.class, 5));
    }

    @Test
    public void sinPermisoDeSubirNadaSeSube() throws java.lang.Exception {
        d.a.ctl(ResumenController.class).crearResumenPeriodo();
        corte(7);
        // The first step clears the subir flag for Resumen and CorteCaja, so neither the summary
        // nor cut summary 7 gets a cloud id.
        d.a.sync(nc -> {
            PermisoSyncController pc = d.a.ctl(PermisoSyncController.class);
            for (String c : new String[]{"Resumen", "CorteCaja"}) {
                PermisoSync p = pc.buscarPermiso(c);
                p.setSubir(false);
                pc.editar(p);
            }
        }, nc -> new ResumenSync(nc).sincronizar(), nc -> new CorteCajaSync(nc).sincronizar());
        assertNull(d.a.nubId(Resumen.class, d.a.todos(Resumen.class).get(0).getResId()));
        assertNull(d.a.nubId(ResumenCorteCaja.class, 7));
    }
}
