/*
 * Drives Sincronizador against a real FPrincipal window. revisarEstado must return false and show
 * a specific cloud label for each failing condition, and the wallet sync on its own must upload a
 * balance. cerrar clears the jalralio.version and jalralio.upcId properties, so a failed assertion
 * cannot carry them into later tests.
 */
package jalralio.ea.ws;

import static jalralio.secloud.Ventanas.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import javax.persistence.EntityManager;
import javax.swing.SwingUtilities;
import org.jasypt.util.text.BasicTextEncryptor;
import org.junit.After;
import org.junit.Test;

import jalralio.jalralio.gui.FPrincipal;
import jalralio.nube.servidor.ServidorNube;
import jalralio.smodulos.controller.ClienteController;
import jalralio.smodulos.jpa.Cliente;
import jalralio.smodulos.jpa.Monedero;
import jalralio.smodulos.jpa.NubeCfg;

public class SincronizadorTest {

    private DosSucursales d;

    @After
    public void cerrar() {
        System.clearProperty("jalralio.version");
        System.clearProperty("jalralio.upcId");
        d.cerrar();
    }

    /**
     * The wallet uses the client id as the password, and the company password uses the user name.
     */
    private static String cifrar(String texto, String clave) {
        BasicTextEncryptor bte = new BasicTextEncryptor();
        bte.setPassword(clave);
        return bte.encrypt(texto);
    }

    private void sql(String sql, Object... v) {
        EntityManager em = d.a.emf.createEntityManager();
        em.getTransaction().begin();
        javax.persistence.Query q = em.createNativeQuery(sql);
        for (int i = 0; i < v.length; i++) {
            q.setParameter(i + 1, v[i]);
        }
        q.executeUpdate();
        em.getTransaction().commit();
        em.close();
    }

    /** The state the window's cloud label shows once the event queue has caught up. */
    private static String icono(FPrincipal f) throws java.lang.Exception {
        SwingUtilities.invokeAndWait(() -> { });
        return f.getLNubeSync().getText();
    }

    @Test
    public void revisarEstadoDetieneLaCorridaEnCadaFalla() throws java.lang.Exception {
        d = new DosSucursales("est");
        FPrincipal f = new FPrincipal(d.a.emf);
        Sincronizador s = new Sincronizador(f, d.a.emf);
        // revisarEstado works with the shared JalralioEA, so its sucId and sync flag are set for
        // d.a first.
        JalralioEA.jalralioEA.setSucId(d.a.sucId);
        JalralioEA.jalralioEA.setSincronizado(true);
        s.revisarPaqueteActualizaciones(); // a new install has no licence key: not suspended
        // With nothing changed the check passes. Each block below changes one input and expects
        // false and a label; the properties are cleared again, but the disabled sucursal stays
        // disabled for the rest of the test.
        assertTrue(s.revisarEstado(d.a.cfg()));

        System.setProperty("jalralio.upcId", "2"); // moved: no run, no icon
        assertFalse(s.revisarEstado(d.a.cfg()));
        assertFalse(JalralioEA.jalralioEA.isSincronizado());
        assertEquals("Nube: inactivo", icono(f));
        System.clearProperty("jalralio.upcId");

        System.setProperty("jalralio.version", "2.0");
        assertFalse(s.revisarEstado(d.a.cfg()));
        assertEquals("Nube: versi\u00f3n distinta", icono(f));
        System.clearProperty("jalralio.version");

        ServidorNube.deshabilitarSucursal(d.a.sucId);
        assertFalse(s.revisarEstado(d.a.cfg()));
        assertEquals("Nube: deshabilitada", icono(f));

        // An API key, user and encrypted password give the licence check something to verify, so
        // the next revisarPaqueteActualizaciones is expected to mark the install suspended.
        sql("UPDATE Empresa SET claveApi = ?1, usuario = ?2, password = ?3 WHERE empId = 1", "K-1", "ana", cifrar("secreto", "ana"));
        s.revisarPaqueteActualizaciones();
        assertFalse(s.revisarEstado(d.a.cfg()));
        assertEquals("Nube: suspendido", icono(f));

        // Only the WSDL of this config object is pointed at a port with no listener.
        NubeCfg fuera = d.a.cfg();
        fuera.setWsdl("http://127.0.0.1:1/axis/services/LoginWSPort"); // nothing listens there
        assertFalse(s.revisarEstado(fuera));
        assertEquals("Nube: sin conexi\u00f3n", icono(f));
    }

    @Test
    public void laSincronizacionDelMonederoLoSubeALaNube() throws java.lang.Exception {
        d = new DosSucursales("monSolo");
        FPrincipal f = new FPrincipal(d.a.emf);
        Cliente ana = null;
        for (String n : new String[]{"Publico", "Ana"}) { // client 1, the general public, stays local
            ana = new Cliente(null, n, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", 1, BigDecimal.ZERO, 1, 0, false, false);
            ana.setClave(n);
            d.a.ctl(ClienteController.class).crearConHis(ana);
        }
        // After the loop, ana holds the second client, the one whose wallet is tested.
        Integer cli = ana.getCliId();
        d.a.sync(nc -> new ClienteSync(nc).sincronizar(f));
        int nub = d.a.nubId(Cliente.class, cli).intValue();
        sql("INSERT INTO Monedero (cliId, saldo, status) VALUES (?1, ?2, 1)", cli, cifrar("150.50", "" + cli));

        // The test does not assume the upload is done when this call returns; it polls with
        // esperar until the wallet has a cloud id.
        new Sincronizador(f, d.a.emf).sincronizarMonederoElectronico(d.a.cfg());
        esperar(() -> d.a.nubId(Monedero.class, cli) != null);
        assertEquals(new BigDecimal("150.50"), JalralioEA.jalralioEA.consultarMonedero(nub));
    }
}
