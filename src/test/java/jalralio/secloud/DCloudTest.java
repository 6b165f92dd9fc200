/*
 * Drives the DCloud account dialog and the DNubeSucursal picker through Swing against the service
 * that DosSucursales sets up. Each test opens a window with a click queued by invokeLater and
 * finds it with ventana. It then sets and clicks named components inside invokeAndWait and reads
 * each outcome from the message box that responder answers. Results are checked in the NubeCfg row
 * of the test's EntityManagerFactory and through JalralioEA.jalralioEA. cerrar stops the default
 * Quartz scheduler, waiting for running jobs, before any factory is closed.
 */
package jalralio.secloud;

import static jalralio.secloud.Ventanas.comp;
import static jalralio.secloud.Ventanas.esperar;
import static jalralio.secloud.Ventanas.responder;
import static jalralio.secloud.Ventanas.ventana;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.After;
import org.junit.Test;
import org.quartz.impl.StdSchedulerFactory;

import jalralio.ea.ws.DosSucursales;
import jalralio.ea.ws.JalralioEA;
import jalralio.jalralio.gui.FPrincipal;
import jalralio.nube.ws.Sucursal;
import jalralio.sacciones.JalralioException;
import jalralio.smodulos.HistorialAuxiliar;
import jalralio.smodulos.controller.NubeCfgController;
import jalralio.smodulos.jpa.NubeCfg;

public class DCloudTest {

    private DosSucursales d;
    /**
     * Set only by tests that build their own in-memory database; otherwise it stays null and
     * cerrar skips closing it.
     */
    private EntityManagerFactory emf;

    @After
    public void cerrar() throws java.lang.Exception {
        StdSchedulerFactory.getDefaultScheduler().shutdown(true);
        if (emf != null) {
            emf.close();
        }
        d.cerrar();
    }

    /** The panel of a new window on emf (no logged-in user: the scheduled sync does nothing). */
    private PCloud panel(EntityManagerFactory emf) {
        HistorialAuxiliar.setUsuario(null);
        // The new window is not kept here, because FPrincipal's constructor stores it in its
        // static instancia.
        new FPrincipal(emf);
        return new PCloud();
    }

    private static DCloud abrir(PCloud p) throws java.lang.Exception {
        // invokeLater leaves the test thread free to poll with ventana instead of waiting for the
        // click's handler to return.
        SwingUtilities.invokeLater(() -> ((JButton) comp(p, "bCuenta")).doClick());
        return ventana(DCloud.class);
    }

    /**
     * A null alias leaves tfAlias as the dialog loaded it, which unAliasNuloSinEscribirSeRechaza
     * relies on. The wsdl, user and pass are always typed, and cbTipo is always set to index 1.
     */
    private static String guardar(DCloud dc, String alias, String wsdl, String user, String pass) throws java.lang.Exception {
        SwingUtilities.invokeAndWait(() -> {
            if (alias != null) {
                ((JTextField) comp(dc, "tfAlias")).setText(alias);
            }
            ((JTextField) comp(dc, "tfWsdl")).setText(wsdl);
            ((JTextField) comp(dc, "tfUser")).setText(user);
            ((JTextField) comp(dc, "pfPass")).setText(pass);
            ((JComboBox<?>) comp(dc, "cbTipo")).setSelectedIndex(1);
            ((JButton) comp(dc, "bGuardar")).doClick();
        });
        return responder();
    }

    @Test
    public void activarLaCuentaDesdeElPanelRegistraLaSucursal() throws java.lang.Exception {
        d = new DosSucursales("dcl");
        emf = Persistence.createEntityManagerFactory("jalralioPU", Map.of("javax.persistence.jdbc.url", "jdbc:h2:mem:dclNueva;DB_CLOSE_DELAY=-1"));
        PCloud p = panel(emf);
        DCloud dc = abrir(p);
        // Three saves run in a row: the empty alias is refused first, then "Centro" with the
        // password "mala", and only the third, with "demo", activates the account.
        assertEquals("Debes definir un alias de empresa", guardar(dc, "", d.login, "demo", "demo"));
        assertEquals("Usuario o contraseña incorrectos", guardar(dc, "Centro", d.login, "demo", "mala"));
        assertEquals("La cuenta de Nube JALRALIO ha sido activada", guardar(dc, "Centro", d.login, "demo", "demo"));
        // The closing of the dialog and the panel's lEstado text are polled for rather than
        // asserted at once.
        esperar(() -> !dc.isShowing() && ((JLabel) comp(p, "lEstado")).getText().equals("Nube JALRALIO activa"));

        NubeCfgController ncc = new NubeCfgController();
        ncc.setEntityManagerFactory(emf);
        NubeCfg c = ncc.find(1);
        // The sucursal the service holds for the stored sucId carries the typed alias and is not a
        // matriz.
        Sucursal s = JalralioEA.jalralioEA.consultarSucursal(c.getSucId());
        assertEquals("Centro", s.getAlias());
        assertFalse(s.isMatriz());
        assertEquals(Integer.valueOf(1), c.getUpcId());
        assertFalse(c.getTipo());
        assertEquals(JalralioException.create("demo"), c.getPass());
    }

    /** A stored alias that is null and left untouched is refused like an empty one. */
    @Test
    public void unAliasNuloSinEscribirSeRechaza() throws java.lang.Exception {
        d = new DosSucursales("dcn");
        emf = Persistence.createEntityManagerFactory("jalralioPU", Map.of("javax.persistence.jdbc.url", "jdbc:h2:mem:dclNulo;DB_CLOSE_DELAY=-1"));
        NubeCfgController ncc = new NubeCfgController();
        ncc.setEntityManagerFactory(emf);
        NubeCfg c = ncc.find(1);
        c.setAlias(null);
        // Row 1 is edited before the panel opens, so the dialog loads a null alias.
        ncc.editar(c);
        DCloud dc = abrir(panel(emf));
        assertEquals("Debes definir un alias de empresa", guardar(dc, null, d.login, "demo", "demo"));
        // A refused save leaves the dialog open, so it is disposed here on the event thread.
        SwingUtilities.invokeAndWait(dc::dispose);
    }

    @Test
    public void laConfiguracionGuardadaSeMuestraYNoSeActivaDeNuevo() throws java.lang.Exception {
        d = new DosSucursales("dcm");
        // d.b.emf already holds a saved configuration, which the dialog must show field by field,
        // password included.
        DCloud dc = abrir(panel(d.b.emf));
        SwingUtilities.invokeAndWait(() -> {
            assertEquals("dcmB", ((JTextField) comp(dc, "tfAlias")).getText());
            assertEquals(d.login, ((JTextField) comp(dc, "tfWsdl")).getText());
            assertEquals("demo", ((JTextField) comp(dc, "tfUser")).getText());
            assertEquals("demo", ((JTextField) comp(dc, "pfPass")).getText());
            assertEquals(1, ((JComboBox<?>) comp(dc, "cbTipo")).getSelectedIndex());
            ((JButton) comp(dc, "bGuardar")).doClick();
        });
        // Saving that unchanged configuration again gives this message instead of a new
        // activation.
        assertEquals("El servicio ya había sido activado", responder());
        SwingUtilities.invokeAndWait(dc::dispose);
    }

    @Test
    public void elegirUnaSucursalDeLaListaFiltrada() throws java.lang.Exception {
        d = new DosSucursales("dns");
        Sucursal norte = new Sucursal();
        norte.setAlias("Bodega Norte");
        norte.setStatus(1);
        JalralioEA.jalralioEA.registrarSucursal(norte, false);
        JalralioEA.jalralioEA.setSucId(d.a.sucId);
        List<String> dadas = new ArrayList<>();
        // The callback records the alias of each sucursal it is given, or null; the final check
        // expects one null before "Bodega Norte".
        DNubeSucursal dn = new DNubeSucursal(null, true, s -> dadas.add(s == null ? null : s.getAlias()));
        SwingUtilities.invokeLater(dn::abrir);
        JTable t = comp(ventana(DNubeSucursal.class), "tSucursales");
        SwingUtilities.invokeLater(dn::seleccionar);
        assertEquals("Debes seleccionar una sucursal de la lista", responder());

        SwingUtilities.invokeAndWait(() -> {
            assertEquals(2, t.getRowCount());
            JTextField b = comp(dn, "tfBuscar");
            // "nor" matches "Bodega Norte" despite its capital N, leaving 1 of the 2 rows.
            // postActionEvent runs the field's action listeners at once, inside this
            // invokeAndWait.
            b.setText("nor");
            b.postActionEvent();
            assertEquals(1, t.getRowCount());
            // Enter is dispatched straight to the table, so the choice goes through the table's
            // key handling.
            t.dispatchEvent(new KeyEvent(t, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
        });
        assertEquals(Arrays.asList(null, "Bodega Norte"), dadas);
        assertFalse(dn.isShowing());
    }
}
