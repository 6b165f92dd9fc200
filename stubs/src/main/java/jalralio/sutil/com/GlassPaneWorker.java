// Stand-in for the host application's background worker behind a translucent glass pane.
package jalralio.sutil.com;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

public abstract class GlassPaneWorker extends SwingWorker<Object, Object> {

    /**
     * Covers comp's root pane with color and mensaje while the worker runs; extra is not used.
     */
    public void execute(Color color, Component comp, String mensaje, Object extra) {
        JRootPane rp = SwingUtilities.getRootPane(comp);
        Component anterior = rp.getGlassPane();
        JPanel vidrio = new JPanel(new GridBagLayout()) {
            @Override
            protected void paintComponent(Graphics g) {
                g.setColor(getBackground());
                g.fillRect(0, 0, getWidth(), getHeight());
            }
        };
        vidrio.setOpaque(false);
        vidrio.setBackground(color);
        vidrio.add(new JLabel(mensaje));
        vidrio.addMouseListener(new MouseAdapter() { });
        rp.setGlassPane(vidrio);
        vidrio.setVisible(true);
        addPropertyChangeListener(e -> {
            if (getState() == StateValue.DONE) {
                rp.setGlassPane(anterior);
                anterior.setVisible(false);
            }
        });
        execute();
    }
}
