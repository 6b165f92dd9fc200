// Stand-in for the host application's notifications (balloons on the main window's cloud label).
package jalralio.system;

import java.awt.Color;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import jalralio.jalralio.gui.FPrincipal;
import net.java.balloontip.BalloonTip;
import net.java.balloontip.styles.RoundedBalloonStyle;

public class NotificationSystem {
    public static final Icon ALERTA_ICO = UIManager.getIcon("OptionPane.warningIcon");
    public static final Icon URGENTE_ICO = UIManager.getIcon("OptionPane.errorIcon");

    /**
     * Hidden until the caller shows it; its close button only hides it, so it can be shown again.
     */
    public static BalloonTip build(JComponent ancla, String mensaje, Object destino, Icon icono) {
        BalloonTip bt = globo(ancla, mensaje, icono, false);
        bt.setVisible(false);
        return bt;
    }

    public static void show(String mensaje, Object destino, Icon icono) {
        FPrincipal f = FPrincipal.getInstancia();
        if (f != null) {
            SwingUtilities.invokeLater(() -> globo(f.getLNubeSync(), mensaje, icono, true));
        }
    }

    private static BalloonTip globo(JComponent ancla, String mensaje, Icon icono, boolean cerrar) {
        BalloonTip bt = new BalloonTip(ancla, new JLabel(mensaje, icono, JLabel.LEADING),
                new RoundedBalloonStyle(5, 5, Color.WHITE, Color.BLACK), false);
        bt.setCloseButton(BalloonTip.getDefaultCloseButton(), cerrar);
        return bt;
    }
}
