/*
 * Tests client sync, including each client's bank accounts, between two branches. Each test builds
 * its branches with dos, which first gives both branches their general public client. Uploads and
 * downloads follow the same a-then-b order as the catalog tests. Prompts that ClienteSync raises
 * for similar clients are answered ahead of time by Syn.responder. A clave that clashes on
 * download is stored under an "@" form, and that form then goes back through the cloud. The static
 * helpers build clients and read their accounts, and the tests check links with Rama.nubId.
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
import java.util.stream.Collectors;
import jalralio.smodulos.controller.ClienteController;
import jalralio.smodulos.controller.CuentaClienteController;
import jalralio.smodulos.jpa.Cliente;
import jalralio.smodulos.jpa.CuentaCliente;
import org.junit.After;
import org.junit.Test;

public class ClienteSyncTest {

    /**
     * ClienteSync.sincronizar returns a boolean, and this step fails the test unless the sync
     * reports true.
     */
    static final DosSucursales.Paso CLI = nc -> assertTrue(new ClienteSync(nc).sincronizar(null));

    private DosSucursales d;

    @After
    public void cerrar() {
        d.cerrar();
    }

    // Local client 1 is the host's general public client, which is never uploaded.
    static DosSucursales dos(String nombre) throws Exception {
        DosSucursales d = new DosSucursales(nombre);
        // Running first on each branch gives the general public client its local id before any
        // test client exists.
        for (DosSucursales.Rama r : new DosSucursales.Rama[] {d.a, d.b}) {
            nuevo(r, cli("PUBLICO EN GENERAL", "0", "", 1, BigDecimal.ZERO), null);
        }
        return d;
    }

    static Cliente cli(String nombre, String clave, String tel, int precio, BigDecimal limite) {
        // Only the name, telephone, limit and price vary. Every other text field is empty and the
        // clave is set separately.
        Cliente c = new Cliente(null, nombre, "", "", "", "", "", "", "", "", "", "", "", "", tel, "", "", "", 1, limite, precio, 0, false, false);
        c.setClave(clave);
        return c;
    }

    static Cliente nuevo(DosSucursales.Rama r, Cliente c, String banco) throws Exception {
        r.ctl(ClienteController.class).crearConHis(c);
        // A null bank creates no account. Otherwise one account with a fixed number is added after
        // the client has its id.
        if (banco != null) {
            CuentaCliente cc = new CuentaCliente(null, banco, "1234");
            cc.setCliente(c);
            r.ctl(CuentaClienteController.class).crear(cc);
        }
        return c;
    }

    static List<String> bancos(DosSucursales.Rama r, Cliente c) throws Exception {
        // The bank names are sorted so that comparisons do not depend on the query's order.
        return r.ctl(CuentaClienteController.class).obtenerCuentas(c.getCliId()).stream()
                .map(CuentaCliente::getNombreBanco).sorted().collect(Collectors.toList());
    }

    @Test(timeout = 120000)
    public void unClienteCreadoEnUnaSucursalLlegaALaOtraConTodosSusCamposYVuelveEditado() throws Exception {
        d = dos("cli");
        Cliente c = new Cliente(null, "Juan Perez", "Ana Perez", "Reforma", "10", "B", "Centro", "Puebla", "Pue", "Mexico", "72000",
                "Juarez", "PEJJ800101AB1", "PEJJ800101HPLRNN09", "2221112233", "2224445566", "juan@x.mx", "VIP", 1,
                new BigDecimal("1500.50"), 3, 30, true, true);
        c.setClave("C-1");
        // A photo is set so that the binary field is also checked in transit.
        c.setFoto(new byte[] {1, 2, 3});
        nuevo(d.a, c, "BBVA");
        d.a.sync(CLI);
        d.b.sync(CLI);

        Long nub = d.a.nubId(Cliente.class, c.getCliId());
        Cliente enB = d.b.nc.findEntidadLocal(Cliente.class, nub);
        // Every field reported by Syn.campos must match between a's row and b's copy.
        assertEquals(Syn.campos(d.a.nc.find(Cliente.class, c.getCliId())), Syn.campos(enB));
        // The client's account comes down with it.
        assertEquals(List.of("BBVA"), bancos(d.b, enB));

        enB.setCurp("PEJJ800101HPLRNN10");
        enB.setTelefono("2229998877");
        d.b.ctl(ClienteController.class).editarConHis(enB);
        d.b.sync(CLI);
        d.a.sync(CLI);
        // b's edit to the CURP and telephone must reach a's original row.
        assertEquals(Syn.campos(enB), Syn.campos(d.a.nc.find(Cliente.class, c.getCliId())));
    }

    @Test(timeout = 120000)
    public void unClienteParecidoSeDejaParaOtroMomentoSeVinculaOSeCreaConOtraClave() throws Exception {
        d = dos("cliSim");
        Cliente x = nuevo(d.a, cli("Ana Lopez", "X1", "", 1, BigDecimal.TEN), "BBVA");
        Cliente y = nuevo(d.a, cli("Beto Ruiz", "K1", "", 1, BigDecimal.TEN), null);
        // lx has the same name as x except for case, and ly matches y in both name and clave. On
        // download, both are cases for ClienteSync to ask about.
        Cliente lx = nuevo(d.b, cli("ANA LOPEZ", "LX", "555", 3, BigDecimal.ONE), "HSBC");
        Cliente ly = nuevo(d.b, cli("Beto Ruiz", "K1", "", 1, BigDecimal.TEN), null);
        d.a.sync(CLI);
        Long nubX = d.a.nubId(Cliente.class, x.getCliId()), nubY = d.a.nubId(Cliente.class, y.getCliId());

        // The thread answers b's prompt with "Otro momento". sincronizar then reports false,
        // because those clients are left for later.
        Thread t = Syn.responder("Otro momento");
        d.b.sync(nc -> assertFalse(new ClienteSync(nc).sincronizar(null)));
        assertTrue(Syn.respondido(t));
        assertNull(d.b.nubId(Cliente.class, lx.getCliId()));
        assertNull(d.b.nubId(Cliente.class, ly.getCliId()));
        // Nothing is linked or downloaded. b still has three rows: the general public client, lx
        // and ly.
        assertEquals(3, d.b.todos(Cliente.class).size());

        // The answers are given in order: link lx with x, then create a's y as a new record.
        t = Syn.responder("Vincular", "Nuevo registro");
        d.b.sync(CLI);
        assertTrue(Syn.respondido(t));
        assertEquals(nubX, d.b.nubId(Cliente.class, lx.getCliId()));
        Cliente enB = d.b.nc.find(Cliente.class, lx.getCliId());
        // The linked row takes a's clave, name and limit (10) but keeps b's telephone and price.
        assertEquals(List.of("X1", "Ana Lopez", "555", 3, 10),
                List.of(enB.getClave(), enB.getNombre(), enB.getTelefono(), enB.getPrecio(), enB.getLimite().intValue()));
        // The accounts of both branches are merged on the linked client.
        assertEquals(List.of("BBVA", "HSBC"), bancos(d.b, enB));
        Cliente yB = d.b.nc.findEntidadLocal(Cliente.class, nubY);
        // a's y comes down as a separate row. Its clave K1 is taken by ly, so it is stored as
        // "@1", while ly itself is uploaded with K1.
        assertNotEquals(ly.getCliId(), yB.getCliId());
        assertEquals("@1", yB.getClave());
        Long nubLy = d.b.nubId(Cliente.class, ly.getCliId());
        assertNotNull(nubLy);

        // a downloads the merged telephone, price and accounts, y's changed clave, and ly as a new
        // client.
        d.a.sync(CLI);
        Cliente xA = d.a.nc.find(Cliente.class, x.getCliId());
        assertEquals(List.of("555", 3), List.of(xA.getTelefono(), xA.getPrecio()));
        assertEquals(List.of("BBVA", "HSBC"), bancos(d.a, xA));
        assertEquals("@1", d.a.nc.find(Cliente.class, y.getCliId()).getClave());
        assertEquals("K1", d.a.nc.findEntidadLocal(Cliente.class, nubLy).getClave());
    }

    /** A cloud that refuses an edit, a link and the edited mark leaves all pending, and the sync still ends. */
    @Test(timeout = 120000)
    public void unClienteRechazadoQuedaPendienteYLaSyncTermina() throws Exception {
        d = dos("cliRech");
        Cliente x = nuevo(d.a, cli("Ana Lopez", "X1", "", 1, BigDecimal.TEN), null);
        d.a.sync(CLI);
        d.b.sync(CLI);
        Cliente xB = d.b.nc.findEntidadLocal(Cliente.class, d.a.nubId(Cliente.class, x.getCliId()));
        xB.setTelefono("555");
        d.b.ctl(ClienteController.class).editarConHis(xB);
        // y is created on b and uploaded in the next sync, so a will need to link it when it
        // downloads.
        Cliente y = nuevo(d.b, cli("Beto Ruiz", "Y1", "", 1, BigDecimal.TEN), null);
        d.b.sync(CLI);
        // Both branches now have an edit to x, b's already uploaded and a's still local.
        x.setCelular("777");
        d.a.ctl(ClienteController.class).editarConHis(x);
        JalralioEA rechaza = new DosSucursales.Rechazo() {
            @Override
            public boolean editarCliente(jalralio.nube.ws.Cliente c, jalralio.nube.ws.CuentaCliente[] cc, String usu) {
                return false;
            }
        };
        // Under refused edits, refused links and a failing marcarEditado, sincronizar reports
        // false but still returns.
        d.con(rechaza, d.a, nc -> assertFalse(new ClienteSync(nc).sincronizar(null)));
        // a's own edit stays pending.
        assertEquals(1, d.a.nc.registrosPorEditar(Cliente.class, 1L));
        // y is downloaded but not linked on a, because the link was refused.
        assertNull(d.a.nc.findEntidadLocal(Cliente.class, d.b.nubId(Cliente.class, y.getCliId())));
        // With the normal cloud, cliPorEditar still reports one client edit, because marking the
        // download as edited failed.
        d.a.sync(nc -> assertEquals(1, JalralioEA.jalralioEA.cliPorEditar()));
    }

    /** A client whose clave clashes on download keeps its accounts when the renamed clave goes back to the cloud. */
    @Test(timeout = 120000)
    public void unClienteConClaveRepetidaConservaSusCuentasAlRenombrarseEnLaNube() throws Exception {
        d = dos("cliCta");
        Cliente x = nuevo(d.a, cli("Ana Lopez", "K1", "", 1, BigDecimal.TEN), "BBVA");
        nuevo(d.b, cli("Beto Ruiz", "K1", "", 1, BigDecimal.TEN), null);
        d.a.sync(CLI);
        // b downloads x. Its clave K1 clashes with b's own client, so the clave is changed and
        // goes back to the cloud, and a then receives it.
        d.b.sync(CLI);
        d.a.sync(CLI);
        // a's client keeps its account after taking the changed clave.
        assertEquals(List.of("BBVA"), bancos(d.a, x));

        // Z1 is created on b but not yet synced.
        nuevo(d.b, cli("Caro Diaz", "Z1", "", 1, BigDecimal.TEN), null);
        x = d.a.nc.find(Cliente.class, x.getCliId());
        // x now takes Z1 on a, so the clash happens again once b downloads it.
        x.setClave("Z1");
        d.a.ctl(ClienteController.class).editarConHis(x);
        d.a.sync(CLI);
        d.b.sync(CLI);
        d.a.sync(CLI);
        // After the round trip, x ends up with a clave other than Z1 and still has its account.
        assertNotEquals("Z1", d.a.nc.find(Cliente.class, x.getCliId()).getClave());
        assertEquals(List.of("BBVA"), bancos(d.a, x));
    }

    @Test(timeout = 120000)
    public void sinPermisoOConLaSincronizacionApagadaNoSeSubeNada() throws Exception {
        d = dos("cliOff");
        Cliente c = nuevo(d.a, cli("Ana Lopez", "X1", "", 1, BigDecimal.TEN), null);
        // Called directly without Rama.sync, so SucursalSync has not brought any permissions. Both
        // client and supplier sync report false.
        assertFalse(new ClienteSync(d.a.nc).sincronizar(null));
        assertFalse(new ProveedorSync(d.a.nc).sincronizar(null));
        javax.persistence.EntityManager em = d.a.emf.createEntityManager();
        em.getTransaction().begin();
        // Turns off the client and supplier sync flags that registration turned on.
        em.createNativeQuery("UPDATE nubeCfg SET synCli = ?1, synPro = ?1").setParameter(1, false).executeUpdate();
        em.getTransaction().commit();
        em.close();
        // Even after a full branch sync has brought the permissions, both sync classes report
        // false.
        d.a.sync(nc -> assertFalse(new ClienteSync(nc).sincronizar(null)), nc -> assertFalse(new ProveedorSync(nc).sincronizar(null)));
        // The client was never uploaded.
        assertNull(d.a.nubId(Cliente.class, c.getCliId()));
    }
}
