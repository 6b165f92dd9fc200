/*
 * Helpers for sync tests: a background thread that finds the sync dialogs by title and clicks the
 * requested buttons, and a field map for comparing records across Ramas. responder must be started
 * before the sync that opens the dialogs. respondido then joins the thread for up to ten seconds.
 */
package jalralio.ea.ws;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/** Test support for the client and provider syncs: answers their dialogs, lists a record's fields. */
class Syn {

    /**
     * Answers the next DClienteSyn/DProveedorSyn dialogs in turn, clicking these buttons with the
     * first similar row selected. The thread ends once every answer is given.
     */
    static Thread responder(String... botones) {
        // Polls every 50 ms until a showing JDialog whose title ends with the shared suffix
        // appears; if several match, the last one found is used.
        Thread t = new Thread(() -> {
            try {
                for (String b : botones) {
                    JDialog d = null;
                    while (d == null) {
                        Thread.sleep(50);
                        for (Window w : Window.getWindows()) {
                            if (w.isShowing() && w instanceof JDialog && ((JDialog) w).getTitle().endsWith("de Nube JALRALIO")) {
                                d = (JDialog) w;
                            }
                        }
                    }
                    JDialog x = d;
                    // invokeAndWait runs the click on the event thread and blocks until it has
                    // run, before the next answer is looked for.
                    SwingUtilities.invokeAndWait(() -> pulsar(x, b, null));
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // A daemon, so an unanswered dialog cannot keep the JVM alive.
        t.setDaemon(true);
        t.start();
        return t;
    }

    /** True once every answer was given. */
    static boolean respondido(Thread t) throws InterruptedException {
        t.join(10000);
        // False means a dialog never appeared, or an answer failed, within the ten seconds.
        return !t.isAlive();
    }

    // The second table holds the similar local records.
    private static JTable pulsar(Container c, String boton, JTable tabla) {
        // Depth-first over the component tree, passing the last table seen through the recursion.
        // A table met after another one gets row 0 selected, and the first table never does. The
        // selection therefore happens only if that table comes before the button in component
        // order.
        for (Component x : c.getComponents()) {
            if (x instanceof JTable) {
                if (tabla != null) {
                    ((JTable) x).setRowSelectionInterval(0, 0);
                }
                tabla = (JTable) x;
            } else if (x instanceof AbstractButton && boton.equals(((AbstractButton) x).getText())) {
                ((AbstractButton) x).doClick();
            } else if (x instanceof Container) {
                tabla = pulsar((Container) x, boton, tabla);
            }
        }
        return tabla;
    }

    /** Every field but the id and lists, by getter, amounts without trailing zeros. */
    static Map<String, Object> campos(Object o) throws Exception {
        Map<String, Object> m = new TreeMap<>();
        for (Method g : o.getClass().getDeclaredMethods()) {
            // Only declared getters are read, so inherited ones are skipped, as are getters ending
            // in Id and those returning List.
            if (g.getName().startsWith("get") && !g.getName().endsWith("Id") && g.getReturnType() != List.class) {
                Object v = g.invoke(o);
                // Byte arrays become their text form, and BigDecimals drop trailing zeros so that
                // 25000.750 and 25000.75 both become 25000.75 and compare equal.
                m.put(g.getName(), v instanceof byte[] ? Arrays.toString((byte[]) v)
                        : v instanceof BigDecimal ? ((BigDecimal) v).stripTrailingZeros() : v);
            }
        }
        return m;
    }
}
