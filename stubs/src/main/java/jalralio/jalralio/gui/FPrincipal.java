// Stand-in for the host application's main window (cloud status label, database factory).
package jalralio.jalralio.gui;

import java.awt.BorderLayout;
import javax.persistence.EntityManagerFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class FPrincipal extends JFrame {
    private static FPrincipal instancia;
    private final EntityManagerFactory emf;
    private final JLabel lNubeSync = new JLabel("Nube: inactivo");

    public FPrincipal(EntityManagerFactory emf) {
        super("Punto de venta");
        this.emf = emf;
        instancia = this;
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        add(lNubeSync, BorderLayout.SOUTH);
        setSize(900, 600);
    }

    public static FPrincipal getInstancia() {
        return instancia;
    }

    public EntityManagerFactory getEmf() {
        return emf;
    }

    public JLabel getLNubeSync() {
        return lNubeSync;
    }

    public void iconoSincronizacionActivo() {
        estado("Nube: activo", "Sincronizado con la nube");
    }

    public void iconoSincronizacionTrabajando() {
        estado("Nube: sincronizando", "Sincronizaci\u00f3n en curso");
    }

    public void iconoSincronizacionSinConexion() {
        estado("Nube: sin conexi\u00f3n", "No hay conexi\u00f3n con la nube");
    }

    public void iconoSincronizacionSuspendido() {
        estado("Nube: suspendido", "Servicio de nube suspendido");
    }

    public void iconoSincronizacionVersion() {
        estado("Nube: versi\u00f3n distinta", "La versi\u00f3n instalada no corresponde con la de la nube");
    }

    public void iconoSincronizacionStatus() {
        estado("Nube: deshabilitada", "La cuenta de nube de esta sucursal est\u00e1 deshabilitada");
    }

    private void estado(String texto, String detalle) {
        SwingUtilities.invokeLater(() -> {
            lNubeSync.setText(texto);
            lNubeSync.setToolTipText(detalle);
        });
    }
}
