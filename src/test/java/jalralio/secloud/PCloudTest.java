/*
 * Starts the cloud module the way a host would: an embedded Felix framework plus a main window
 * over d.a.emf. It then reads the jobs that CloudActivator scheduled on the default Quartz
 * scheduler and fires them one by one. esperar waits for each effect: the window's status label, a
 * new Resumen row, and no Sincronizar rows left unsynced. The unit and the pending Sincronizar row
 * are stored before the activator starts, so the first runs have work to do.
 */
package jalralio.secloud;

import static jalralio.secloud.Ventanas.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;
import javax.persistence.EntityManager;
import org.apache.felix.framework.Felix;
import org.junit.After;
import org.junit.Test;
import org.osgi.framework.Constants;
import org.quartz.CronTrigger;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.impl.matchers.GroupMatcher;

import jalralio.ea.ws.DosSucursales;
import jalralio.jalralio.gui.FPrincipal;
import jalralio.selemento.LazyElement;
import jalralio.smodulos.controller.UnidadController;
import jalralio.smodulos.jpa.Resumen;
import jalralio.smodulos.jpa.Sincronizar;
import jalralio.smodulos.jpa.Unidad;

public class PCloudTest {

    private DosSucursales d;

    @After
    public void cerrar() throws java.lang.Exception {
        // The scheduler waits for running jobs before DosSucursales closes, so no job is still
        // using its databases.
        StdSchedulerFactory.getDefaultScheduler().shutdown(true);
        d.cerrar();
    }

    @Test
    public void elArranqueDelBundleRegistraElPanelYSusTareasSincronizanPidenYResumen() throws java.lang.Exception {
        d = new DosSucursales("pcl");
        Unidad pza = new Unidad(null, "PZA", 1);
        d.a.ctl(UnidadController.class).crearConHis(pza);
        EntityManager em = d.a.emf.createEntityManager();
        em.getTransaction().begin();
        // A row with sincronizado false is what pendientes counts; SincronizarPetJob must bring
        // that count to 0.
        Sincronizar pet = new Sincronizar();
        pet.setSincronizado(false);
        em.persist(pet);
        em.getTransaction().commit();
        em.close();

        FPrincipal f = new FPrincipal(d.a.emf);
        Felix felix = new Felix(Map.of(Constants.FRAMEWORK_STORAGE, "target/felix",
                Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT));
        felix.start(); // left running: LazyElement keeps its context for the rest of the run
        new CloudActivator().start(felix.getBundleContext());
        assertTrue(LazyElement.find("jalralio.secloud.PCloud") instanceof PCloud);

        Scheduler s = StdSchedulerFactory.getDefaultScheduler();
        Map<String, Object> tareas = new HashMap<>();
        Map<String, JobKey> claves = new HashMap<>();
        for (JobKey k : s.getJobKeys(GroupMatcher.anyJobGroup())) {
            String n = s.getJobDetail(k).getJobClass().getSimpleName();
            Trigger t = s.getTriggersOfJob(k).get(0);
            // Each job is keyed by its class's simple name and described by its first trigger:
            // either a cron expression or the repeat interval in whole minutes, e.g. 600000 ms /
            // 60000 = 10.
            tareas.put(n, t instanceof CronTrigger ? ((CronTrigger) t).getCronExpression() : ((SimpleTrigger) t).getRepeatInterval() / 60000);
            claves.put(n, k);
        }
        // The cron expression "0 59 23 ? * *" fires every day at 23:59:00.
        assertEquals(Map.of("SincronizarJob", 10L, "SincronizarPetJob", 2L, "ResumenJob", "0 59 23 ? * *"), tareas);

        // SincronizarJob fires at once: a full run of the active branch.
        esperar(() -> f.getLNubeSync().getText().equals("Nube: activo"));
        assertNotNull(d.a.nubId(Unidad.class, pza.getUniId()));

        s.triggerJob(claves.get("ResumenJob"));
        esperar(() -> d.a.todos(Resumen.class).size() == 1);
        s.triggerJob(claves.get("SincronizarPetJob"));
        esperar(() -> pendientes() == 0);
        // The Resumen made by ResumenJob has a nubId once the pending run has finished.
        assertNotNull(d.a.nubId(Resumen.class, d.a.todos(Resumen.class).get(0).getResId()));
    }

    /**
     * Each poll gets a new EntityManager with an empty persistence context, so it reads the
     * current count rather than cached state.
     */
    private long pendientes() {
        EntityManager em = d.a.emf.createEntityManager();
        try {
            return em.createQuery("SELECT COUNT(s) FROM Sincronizar s WHERE s.sincronizado = false", Long.class).getSingleResult();
        } finally {
            em.close();
        }
    }
}
