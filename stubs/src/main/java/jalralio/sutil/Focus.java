// Stand-in for the host application's focus helper (select a text field's text on focus).
package jalralio.sutil;

import java.awt.event.FocusEvent;
import javax.swing.text.JTextComponent;

public class Focus {
    public static void gainFocus(FocusEvent evt) {
        if (evt.getSource() instanceof JTextComponent t) {
            t.selectAll();
        }
    }

    public static void looseFocus(FocusEvent evt) {
        if (evt.getSource() instanceof JTextComponent t) {
            t.setCaretPosition(t.getCaretPosition());
        }
    }
}
