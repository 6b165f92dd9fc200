// Stand-in for the host application's start: a short example doing the host's part (local database,
// logged-in user, main window, embedded OSGi framework) and starting the cloud module in it.
package jalralio.inicio;

import java.awt.BorderLayout;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.swing.JComponent;

import org.apache.felix.framework.Felix;
import org.osgi.framework.Constants;

import jalralio.jalralio.gui.FPrincipal;
import jalralio.secloud.CloudActivator;
import jalralio.selemento.LazyElement;
import jalralio.smodulos.HistorialAuxiliar;
import jalralio.smodulos.jpa.Usuario;

public class Inicio {

    public static void main(String[] args) throws Exception {
        EntityManagerFactory emf = Persistence.createEntityManagerFactory("jalralioPU",
                Map.of("javax.persistence.jdbc.url", System.getProperty("jalralio.db", "jdbc:h2:./jalralio-local")));
        // The logged-in user, a row of the users table (added on the first start).
        EntityManager em = emf.createEntityManager();
        Usuario u = em.createQuery("SELECT u FROM Usuario u WHERE u.usuario = :u", Usuario.class)
                .setParameter("u", "admin").getResultList().stream().findFirst().orElse(null);
        if (u == null) {
            u = new Usuario();
            u.setUsuario("admin");
            em.getTransaction().begin();
            em.persist(u);
            em.getTransaction().commit();
        }
        em.close();
        HistorialAuxiliar.setUsuario(u);

        FPrincipal frame = new FPrincipal(emf);
        frame.setVisible(true);

        Felix felix = new Felix(Map.of(Constants.FRAMEWORK_STORAGE, System.getProperty("java.io.tmpdir") + "/jalralio-felix",
                Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT));
        felix.start();
        new CloudActivator().start(felix.getBundleContext());

        frame.add((JComponent) LazyElement.find("jalralio.secloud.PCloud"), BorderLayout.NORTH);
        frame.revalidate();
    }
}
