/*
 * Checks that a wallet and one of its movements, written straight into d.a's tables with encrypted
 * amounts, reach the cloud with the decrypted balance. It then checks that a later balance edit
 * refused by the cloud stays pending until a normal sync uploads it. The client is created and
 * synced first through the ClienteSyncTest helpers, because the wallet is read back by the
 * client's cloud id.
 */
package jalralio.ea.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.math.BigDecimal;
import java.util.Date;
import javax.persistence.EntityManager;
import jalralio.smodulos.jpa.Cliente;
import jalralio.smodulos.jpa.Monedero;
import jalralio.smodulos.jpa.MovimientoMon;
import jalralio.smodulos.jpa.NubeAct;
import jalralio.smodulos.jpa.NubeId;
import jalralio.smodulos.jpa.NubeIdPK;
import org.jasypt.util.text.BasicTextEncryptor;
import org.junit.After;
import org.junit.Test;

public class MonederoSyncTest {

    private DosSucursales d;

    @After
    public void cerrar() {
        d.cerrar();
    }

    /**
     * Binds v in order to positions 1..n, so each ? in s needs exactly one value; the statement
     * commits in its own transaction before any sync reads it.
     */
    private void sql(String s, Object... v) {
        EntityManager em = d.a.emf.createEntityManager();
        em.getTransaction().begin();
        javax.persistence.Query q = em.createNativeQuery(s);
        for (int i = 0; i < v.length; i++) {
            q.setParameter(i + 1, v[i]);
        }
        q.executeUpdate();
        em.getTransaction().commit();
        em.close();
    }

    @Test(timeout = 120000)
    public void unMonederoYSuMovimientoLleganALaNubeConElSaldo() throws Exception {
        d = ClienteSyncTest.dos("mon");
        Cliente c = ClienteSyncTest.nuevo(d.a, ClienteSyncTest.cli("Ana Lopez", "X1", "", 1, BigDecimal.TEN), null);
        d.a.sync(ClienteSyncTest.CLI);
        // The host keeps wallet amounts encrypted with the local client id as password.
        BasicTextEncryptor bte = new BasicTextEncryptor();
        bte.setPassword("" + c.getCliId());
        // The balance and the movement's coins and points are stored as ciphertext, so the sync
        // has to decrypt them; the cloud is expected to hold 150.50.
        sql("INSERT INTO Monedero (cliId, saldo, status) VALUES (?, ?, 1)", c.getCliId(), bte.encrypt("150.50"));
        sql("INSERT INTO MovimientoMon (momId, monedero_cliId, monedas, puntos, fecha, comentario, tipo, status) VALUES (?, ?, ?, ?, ?, 'Venta', 1, 1)",
                900L, c.getCliId(), bte.encrypt("20.50"), bte.encrypt("205"), new Date());
        // The same step is reused for the refused run and for the normal run below.
        DosSucursales.Paso mon = nc -> new MonederoSync(nc).sincronizar();
        d.a.sync(mon, nc -> new MovimientoMonSync(nc).sincronizar());

        // consultarMonedero takes the client's cloud id, not its local id.
        int nubCli = d.a.nubId(Cliente.class, c.getCliId()).intValue();
        assertEquals(new BigDecimal("150.50"), JalralioEA.jalralioEA.consultarMonedero(nubCli));
        assertNotNull(d.a.nubId(Monedero.class, c.getCliId()));
        assertNotNull(d.a.nubId(MovimientoMon.class, 900L));

        // A new balance with its pending edit, as the host's sale leaves it.
        sql("UPDATE Monedero SET saldo = ? WHERE cliId = ?", bte.encrypt("80.00"), c.getCliId());
        // The test relies on this NubeAct row, tied to the wallet's NubeId, to count as the one
        // pending edit that monederoPorEditar reports.
        EntityManager em = d.a.emf.createEntityManager();
        em.getTransaction().begin();
        em.persist(new NubeAct(em.find(NubeId.class, new NubeIdPK("Monedero", c.getCliId())), null, false));
        em.getTransaction().commit();
        em.close();
        // A refused edit stays pending, and the sync still ends.
        d.con(new JalralioEA() {
            @Override
            public boolean editarMonedero(jalralio.nube.ws.Monedero m, Integer cli, String usu) {
                return false;
            }
        }, d.a, mon);
        assertEquals(1, d.a.nc.monederoPorEditar());
        // A plain sync with the shared instance accepts the edit: the cloud balance becomes 80.00
        // and nothing stays pending.
        d.a.sync(mon);
        assertEquals(new BigDecimal("80.00"), JalralioEA.jalralioEA.consultarMonedero(nubCli));
        assertEquals(0, d.a.nc.monederoPorEditar());
    }
}
