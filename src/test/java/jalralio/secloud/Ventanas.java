/*
 * Lets tests drive Swing from the test thread. esperar polls a condition until a deadline, and
 * ventana, responder and comp build on it to find windows, answer message boxes and reach
 * components by name. ventana and responder write what they find into a one-element array, because
 * a lambda cannot assign a local.
 */
package jalralio.secloud;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.concurrent.Callable;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Test support: bounded waits and the program's showing windows (dialogs, message boxes). */
public class Ventanas {

    /** Waits up to 60 s for c to hold. */
    public static void esperar(Callable<Boolean> c) throws java.lang.Exception {
        // The condition is checked before the clock, so a true answer returns at once. A false one
        // sleeps 50 ms per try, and any exception from c ends the wait.
        for (long fin = System.currentTimeMillis() + 60000; !c.call(); Thread.sleep(50)) {
            if (System.currentTimeMillis() > fin) {
                throw new AssertionError("no ocurrió a tiempo");
            }
        }
    }

    /** The showing window of class c, once there is one. */
    public static <W extends Window> W ventana(Class<W> c) throws java.lang.Exception {
        Window[] w = new Window[1];
        esperar(() -> {
            // If several windows match, the last one in Window.getWindows() order wins.
            for (Window x : Window.getWindows()) {
                if (c.isInstance(x) && x.isShowing()) {
                    w[0] = x;
                }
            }
            return w[0] != null;
        });
        return c.cast(w[0]);
    }

    /** Answers the showing message box and gives its message, once the call that showed it has returned. */
    public static String responder() throws java.lang.Exception {
        JOptionPane[] op = new JOptionPane[1];
        esperar(() -> {
            for (Window x : Window.getWindows()) {
                // Only the direct children of a showing JDialog's content pane are searched, which
                // is where a JOptionPane dialog holds its pane.
                for (Component o : x instanceof JDialog && x.isShowing() ? ((JDialog) x).getContentPane().getComponents() : new Component[0]) {
                    op[0] = o instanceof JOptionPane ? (JOptionPane) o : op[0];
                }
            }
            return op[0] != null;
        });
        Window w = SwingUtilities.getWindowAncestor(op[0]);
        // Hidden again until shown off the event thread, a modal box may miss its first hiding.
        esperar(() -> {
            SwingUtilities.invokeAndWait(() -> {
                // The value is set before hiding so the code that showed the box gets OK_OPTION.
                // The window becomes non-displayable only once it is disposed.
                op[0].setValue(JOptionPane.OK_OPTION);
                w.setVisible(false);
            });
            return !w.isDisplayable();
        });
        return (String) op[0].getMessage();
    }

    /** The component named n inside c. */
    @SuppressWarnings("unchecked")
    public static <T extends Component> T comp(Container c, String n) {
        // The search is depth-first: each child's name is checked before its subtree, the first
        // match wins, and null means no component has that name.
        for (Component x : c.getComponents()) {
            if (n.equals(x.getName())) {
                return (T) x;
            }
            if (x instanceof Container && comp((Container) x, n) != null) {
                return comp((Container) x, n);
            }
        }
        return null;
    }
}
