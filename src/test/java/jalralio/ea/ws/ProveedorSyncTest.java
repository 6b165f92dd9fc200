/*
 * Tests provider sync between two Ramas in three cases: every field makes a full round trip and an
 * edit comes back, refused edits stay pending, and a local provider resembling one from the cloud
 * triggers a dialog. Steps use PRO, which asserts success, except where failure is expected; there
 * the step is written inline with assertFalse. Records are compared through Syn.campos, which
 * skips ids and lists.
 */
package jalralio.ea.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.List;
import jalralio.smodulos.controller.ProveedorController;
import jalralio.smodulos.jpa.Proveedor;
import org.junit.After;
import org.junit.Test;

public class ProveedorSyncTest {

    /**
     * Fails the run if sincronizar returns false, so tests that expect a refusal or a postponed
     * dialog cannot use it.
     */
    static final DosSucursales.Paso PRO = nc -> assertTrue(new ProveedorSync(nc).sincronizar(null));

    private DosSucursales d;

    @After
    public void cerrar() {
        d.cerrar();
    }

    /**
     * Sets only the name, phone and limit, leaves every other text field empty, and stores the
     * provider through crearConHis so the next sync treats it as new.
     */
    static Proveedor nuevo(DosSucursales.Rama r, String nombre, String tel, BigDecimal limite) throws Exception {
        Proveedor p = new Proveedor(null, nombre, "", "", "", "", "", "", "", "", "", "", "", "", "", tel, "", "", "", 1, limite, 0);
        r.ctl(ProveedorController.class).crearConHis(p);
        return p;
    }

    @Test(timeout = 120000)
    public void unProveedorCreadoEnUnaSucursalLlegaALaOtraConTodosSusCamposYVuelveEditado() throws Exception {
        d = new DosSucursales("pro");
        // Every field holds a distinct value, so a field lost or swapped in transit shows up in
        // the campos comparison.
        Proveedor p = new Proveedor(null, "Aceros SA", "Luis Gil", "ACE", "Norte 5", "5", "A", "Centro", "Leon", "Gto", "Mexico", "37000",
                "Obrera", "ACE900101AA1", "GILL700101HGTLSS01", "4771112233", "4774445566", "ventas@ace.mx", "Pago 30", 1,
                new BigDecimal("25000.75"), 45);
        d.a.ctl(ProveedorController.class).crearConHis(p);
        d.a.sync(PRO);
        d.b.sync(PRO);

        // d.b finds its own copy by the cloud id that d.a was given.
        Long nub = d.a.nubId(Proveedor.class, p.getProId());
        Proveedor enB = d.b.nc.findEntidadLocal(Proveedor.class, nub);
        assertEquals(Syn.campos(d.a.nc.find(Proveedor.class, p.getProId())), Syn.campos(enB));

        // Only curp and phone change, and the edit is made at d.b so the trip back to d.a is
        // tested.
        enB.setCurp("GILL700101HGTLSS02");
        enB.setTelefono("4779998877");
        d.b.ctl(ProveedorController.class).editarConHis(enB);
        d.b.sync(PRO);
        d.a.sync(PRO);
        assertEquals(Syn.campos(enB), Syn.campos(d.a.nc.find(Proveedor.class, p.getProId())));
    }

    /** A cloud that refuses an edit, a link and the edited mark leaves all pending, and the sync still ends. */
    @Test(timeout = 120000)
    public void unProveedorRechazadoQuedaPendienteYLaSyncTermina() throws Exception {
        d = new DosSucursales("proRech");
        Proveedor x = nuevo(d.a, "Casa Sol", "", BigDecimal.TEN);
        d.a.sync(PRO);
        d.b.sync(PRO);
        Proveedor xB = d.b.nc.findEntidadLocal(Proveedor.class, d.a.nubId(Proveedor.class, x.getProId()));
        xB.setTelefono("555");
        d.b.ctl(ProveedorController.class).editarConHis(xB);
        Proveedor y = nuevo(d.b, "Ferre Max", "", BigDecimal.TEN);
        d.b.sync(PRO);
        x.setCelular("777");
        d.a.ctl(ProveedorController.class).editarConHis(x);
        // By now x has an edit from d.b already uploaded plus a newer one pending at d.a, and y is
        // new at d.b and uploaded; with edits refused, d.a's sync must return false.
        JalralioEA rechaza = new DosSucursales.Rechazo() {
            @Override
            public boolean editarProveedor(jalralio.nube.ws.Proveedor p, String usu) {
                return false;
            }
        };
        d.con(rechaza, d.a, nc -> assertFalse(new ProveedorSync(nc).sincronizar(null)));
        // Exactly one provider stays pending at d.a, and y has no local copy there.
        assertEquals(1, d.a.nc.registrosPorEditar(Proveedor.class));
        assertNull(d.a.nc.findEntidadLocal(Proveedor.class, d.b.nubId(Proveedor.class, y.getProId())));
        // Read inside d.a's own sync, proPorEditar still reports one provider after the refused
        // run.
        d.a.sync(nc -> assertEquals(1, JalralioEA.jalralioEA.proPorEditar()));
    }

    @Test(timeout = 120000)
    public void unProveedorParecidoSeDejaParaOtroMomentoSeVinculaOSeCrea() throws Exception {
        d = new DosSucursales("proSim");
        Proveedor x = nuevo(d.a, "Casa Sol", "", BigDecimal.TEN), y = nuevo(d.a, "Ferre Max", "", BigDecimal.TEN);
        // At d.b, lx differs from x only in case, phone and limit, and ly matches y exactly, so
        // both are expected to be offered as similar records rather than downloaded as new.
        Proveedor lx = nuevo(d.b, "CASA SOL", "555", BigDecimal.ONE), ly = nuevo(d.b, "Ferre Max", "", BigDecimal.TEN);
        d.a.sync(PRO);
        Long nubX = d.a.nubId(Proveedor.class, x.getProId()), nubY = d.a.nubId(Proveedor.class, y.getProId());

        // Answering "Otro momento" postpones the choice: the sync returns false, neither local
        // provider gets a cloud id, and d.b still holds only its own two.
        Thread t = Syn.responder("Otro momento");
        d.b.sync(nc -> assertFalse(new ProveedorSync(nc).sincronizar(null)));
        assertTrue(Syn.respondido(t));
        assertNull(d.b.nubId(Proveedor.class, lx.getProId()));
        assertNull(d.b.nubId(Proveedor.class, ly.getProId()));
        assertEquals(2, d.b.todos(Proveedor.class).size());

        // The two dialogs are answered in order. lx is linked to x's cloud id; y is downloaded as
        // a separate record, and ly later gets its own cloud id.
        t = Syn.responder("Vincular", "Nuevo registro");
        d.b.sync(PRO);
        assertTrue(Syn.respondido(t));
        assertEquals(nubX, d.b.nubId(Proveedor.class, lx.getProId()));
        Proveedor enB = d.b.nc.find(Proveedor.class, lx.getProId());
        // The linked record keeps the cloud's name and limit but d.b's phone: "Casa Sol", "555",
        // 10.
        assertEquals(List.of("Casa Sol", "555", 10), List.of(enB.getNombre(), enB.getTelefono(), enB.getLimite().intValue()));
        assertNotEquals(ly.getProId(), d.b.nc.findEntidadLocal(Proveedor.class, nubY).getProId());
        assertNotNull(d.b.nubId(Proveedor.class, ly.getProId()));

        // Back at d.a, x takes the phone from lx, and ly arrives as a third provider.
        d.a.sync(PRO);
        assertEquals("555", d.a.nc.find(Proveedor.class, x.getProId()).getTelefono());
        assertEquals(3, d.a.todos(Proveedor.class).size());
    }
}
