/*
 * Shows whether the cloud service is active and runs the module's background synchronisation. The
 * constructor fills the static frame, emf, controller and Sincronizador before programarTareas
 * starts the Quartz jobs. Those jobs call the static sincronizar, revisarPeticiones and
 * guardarResumen, which rely on that state, so they assume a PCloud was built first. verificar
 * copies NubeCfg row 1 into the shared JalralioEA flags, and a property-change listener repaints
 * the label on the Swing thread whenever those flags change. The button opens DCloud to activate
 * the service or to edit its settings.
 */
package jalralio.secloud;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.quartz.CronScheduleBuilder;
import org.quartz.DateBuilder;
import org.quartz.JobBuilder;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;

import jalralio.ea.ws.JalralioEA;
import jalralio.ea.ws.Sincronizador;
import jalralio.jalralio.gui.FPrincipal;
import jalralio.secloud.job.ResumenJob;
import jalralio.secloud.job.SincronizarJob;
import jalralio.secloud.job.SincronizarPetJob;
import jalralio.smodulos.controller.NubeCfgController;
import jalralio.smodulos.controller.ResumenController;
import jalralio.smodulos.jpa.NubeCfg;
import jalralio.smodulos.jpa.Sincronizar;
import jalralio.ssicarws.JalralioWS;

/**
 * The module's panel: shows the state of the cloud service and opens DCloud to activate or edit
 * it. It also schedules the Quartz jobs, which reach the module's one Sincronizador through the
 * static methods (the host creates a single instance through LazyElement).
 */
public class PCloud extends JPanel {

    /**
     * These fields are static because the jobs have no reference to the panel. Each new PCloud
     * overwrites all four and schedules a further set of jobs.
     */
    private static FPrincipal frame;
    private static EntityManagerFactory emf;
    private static NubeCfgController nubeCfgController;
    private static Sincronizador sincronizador;

    private JLabel lEstado;
    private JButton bCuenta;

    public PCloud() {
        frame = FPrincipal.getInstancia();
        // emf must be taken before the controller and the Sincronizador are built, because both
        // are handed this factory.
        emf = frame.getEmf();
        nubeCfgController = new NubeCfgController();
        nubeCfgController.setEntityManagerFactory(emf);
        sincronizador = new Sincronizador(frame, emf);
        // The components must exist before the listener and mostrarEstado, since both write to
        // lEstado and bCuenta.
        initComponents();
        // activo and sincronizado may change on worker threads (DCloud, sync runs).
        JalralioEA.jalralioEA.addPropertyChangeListener(evt -> SwingUtilities.invokeLater(this::mostrarEstado));
        // verificar loads the stored flags before the first mostrarEstado, so the initial text
        // reflects the saved configuration.
        verificar();
        mostrarEstado();
        programarTareas();
    }

    /**
     * Loads NubeCfg 1 into JalralioEA: active once a branch id is stored, synchronised while the
     * stored location is this one.
     */
    void verificar() {
        // Only the configuration row with id 1 is ever read or used for sync.
        NubeCfg cfg = nubeCfgController.find(1);
        boolean activo = cfg.getSucId() != null;
        if (activo) {
            JalralioEA.jalralioEA.setSucId(cfg.getSucId());
        }
        JalralioEA.jalralioEA.setActivo(activo);
        // Example: with a stored sucId whose upcId differs from this location's, activo is true
        // and sincronizado is false, and mostrarEstado shows the "other location" text.
        JalralioEA.jalralioEA.setSincronizado(activo && Objects.equals(cfg.getUpcId(), JalralioWS.jalralioWS.getUpcId()));
    }

    private void mostrarEstado() {
        // There are three states: active and synchronised, active at another location, and
        // inactive. Only the first gets the active icon and colour.
        boolean act = JalralioEA.jalralioEA.isActivo() && JalralioEA.jalralioEA.isSincronizado();
        lEstado.setIcon(act ? JalralioEA.jalralioEA.getImgAct() : JalralioEA.jalralioEA.getImgIna());
        lEstado.setForeground(act ? JalralioEA.jalralioEA.getColAct() : JalralioEA.jalralioEA.getColIna());
        lEstado.setText(act ? "Nube JALRALIO activa"
                : JalralioEA.jalralioEA.isActivo() ? "Nube JALRALIO: otra ubicación" : "Nube JALRALIO inactiva");
        // The same button reads as configure when active and as activate otherwise; the click
        // handler makes the same check.
        bCuenta.setText(JalralioEA.jalralioEA.isActivo() ? "Configuración" : "Activar");
    }

    private void programarTareas() {
        try {
            Scheduler s = StdSchedulerFactory.getDefaultScheduler();
            // Full sync runs at once and then every 10 minutes.
            s.scheduleJob(JobBuilder.newJob(SincronizarJob.class).build(), TriggerBuilder.newTrigger().startNow()
                    .withSchedule(SimpleScheduleBuilder.repeatMinutelyForever(10)).build());
            // The pending-request check starts two minutes after scheduling and repeats every two
            // minutes.
            s.scheduleJob(JobBuilder.newJob(SincronizarPetJob.class).build(), TriggerBuilder.newTrigger()
                    .startAt(DateBuilder.futureDate(2, DateBuilder.IntervalUnit.MINUTE))
                    .withSchedule(SimpleScheduleBuilder.repeatMinutelyForever(2)).build());
            // The summary job fires daily at 23:59 by cron expression.
            s.scheduleJob(JobBuilder.newJob(ResumenJob.class).build(), TriggerBuilder.newTrigger()
                    .withSchedule(CronScheduleBuilder.dailyAtHourAndMinute(23, 59)).build());
            // Jobs fire only after the scheduler is started.
            s.start();
        } catch (SchedulerException ex) {
            // A scheduling failure is only logged. Jobs after the failing call are not scheduled,
            // and the panel keeps working without them.
            Logger.getLogger(PCloud.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Full sync of NubeCfg 1. revisarEstado opens the connection whose user
     * revisarPaqueteActualizaciones sends; the run checks the state again with its result.
     */
    public static void sincronizar() {
        // Returns without work when the service is inactive or when the Sincronizador reports it
        // is in use.
        if (!JalralioEA.jalralioEA.isActivo() || sincronizador.isEnUso()) {
            return;
        }
        NubeCfg cfg = nubeCfgController.find(1);
        // The order must stay as written: state check, then update check, then the sync itself.
        sincronizador.revisarEstado(cfg);
        sincronizador.revisarPaqueteActualizaciones();
        try {
            sincronizador.sincronizar(cfg);
        } catch (InterruptedException | ExecutionException ex) {
            // Failures of the sync are only logged; the next scheduled run tries again.
            Logger.getLogger(PCloud.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Runs the full sync with the pending Sincronizar rows, which it marks once it ends well.
     */
    public static void revisarPeticiones() {
        // Unlike sincronizar, this does not consult isEnUso before starting.
        if (!JalralioEA.jalralioEA.isActivo()) {
            return;
        }
        EntityManager em = emf.createEntityManager();
        try {
            // Selects every Sincronizar row not yet marked as synchronised.
            List<Sincronizar> lSin = em.createQuery("SELECT s FROM Sincronizar s WHERE s.sincronizado = :sin", Sincronizar.class)
                    .setParameter("sin", false).getResultList();
            // With no pending rows, the Sincronizador is not called at all.
            if (!lSin.isEmpty()) {
                sincronizador.sincronizar(nubeCfgController.find(1), lSin);
            }
        } catch (InterruptedException | ExecutionException ex) {
            Logger.getLogger(PCloud.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            // The manager is closed even when the sync throws, so the rows passed to it are
            // detached by the time the call returns.
            em.close();
        }
    }

    /**
     * Stores the summary of the period since the last one; the next sync uploads it.
     */
    public static void guardarResumen() {
        if (!JalralioEA.jalralioEA.isActivo()) {
            return;
        }
        ResumenController rc = new ResumenController();
        rc.setEntityManagerFactory(emf);
        // Does nothing while inactive, so no summary periods are created for an unactivated
        // service.
        rc.crearResumenPeriodo();
    }

    private void initComponents() {
        lEstado = new JLabel();
        bCuenta = new JButton();

        setBackground(new Color(255, 255, 255));
        setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        setName("pCloud"); // NOI18N
        setLayout(new BorderLayout(6, 0));

        lEstado.setFont(new Font("Lucida Sans", Font.BOLD, 12));
        lEstado.setName("lEstado"); // NOI18N
        add(lEstado, BorderLayout.CENTER);

        bCuenta.setFont(new Font("Lucida Sans", Font.BOLD, 12));
        bCuenta.setName("bCuenta"); // NOI18N
        bCuenta.addActionListener(evt -> {
            // A new modal DCloud is built on every click and receives this panel.
            DCloud d = new DCloud(frame, true, nubeCfgController, this);
            if (JalralioEA.jalralioEA.isActivo()) {
                d.editar();
            } else {
                d.activar();
            }
        });
        add(bCuenta, BorderLayout.EAST);
    }
}
