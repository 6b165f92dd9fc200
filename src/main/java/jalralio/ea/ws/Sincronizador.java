/*
 * Runs background synchronization between the local database and the cloud service through a set
 * of per-entity sync objects that all share one NubeController. The public sincronizar methods
 * start a thread that calls arrancarSync. That method must first pass revisarEstado, then takes
 * the enUso flag so only one full pass runs at a time, calls every sync object in a fixed order
 * and finally marks any given Sincronizar records as synced. revisarPaqueteActualizaciones sets
 * the suspendido flag that revisarEstado reads, so suspension is only reported after that check
 * has run. Failures switch the frame's status icon and show a balloon tip that is built on first
 * need.
 */
package jalralio.ea.ws;

import java.awt.Frame;
import java.net.MalformedURLException;
import java.rmi.RemoteException;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import net.java.balloontip.BalloonTip;

import org.jasypt.util.text.BasicTextEncryptor;
import org.osgi.framework.InvalidSyntaxException;

import jalralio.sacciones.JalralioException;
import jalralio.selemento.LazyElement;
import jalralio.jalralio.gui.FPrincipal;
import jalralio.smodulos.HistorialAuxiliar;
import jalralio.smodulos.controller.EmpresaController;
import jalralio.smodulos.controller.NubeCfgController;
import jalralio.smodulos.controller.NubeController;
import jalralio.smodulos.jpa.Empresa;
import jalralio.smodulos.jpa.NubeCfg;
import jalralio.smodulos.jpa.Sincronizar;
import jalralio.ssicarws.JalralioExceptionWS;
import jalralio.ssicarws.JalralioWS;
import jalralio.system.NotificationSystem;

public class Sincronizador {

    private NubeController nubeController; // Controlador principal de Nube JALRALIO

    private EmpresaController empresaController;

    private NubeCfgController nubeCfgController;

    private UnidadSync uniSync; // Sincronizador de unidades

    private DepartamentoSync depSync; // Sincronizador de departamentos

    private CategoriaSync catSync; // Sincronizador de categorias

    private ImpuestoSync impSync; // Sincronizador de impuestos

    private ArticuloSync artSync; // Sincronizador de articulos

    private PaqueteSync paqSync; // Sincronizador de paquetes

    private InventarioSync invSync; // Sincronizador de inventario - articulos en la sucursal

    private ClienteSync cliSync; // Sincronizador de clientes

    private ProveedorSync proSync; // Sincronizador de proveedores

    private SolicitudTraspasoSync solTraSync; // Sincronizador de solicitudes de traspasos

    private TraspasoSync traSync; // Sincronizador de traspasos

    private ResumenSync resSync; // Sincronizador de resumenes de venta

    private CorteCajaSync corCajSync; // Sincronizador de cortes de caja

    private SucursalSync sucSync;

    private MonederoSync monSync;

    private MovimientoMonSync movMonSync;

    private CompatibleSync compSync;

    private TagSync tagSync;

    /**
     * True from a successful compareAndSet in arrancarSync until its finally block resets it; a
     * pass that finds it true is dropped, not queued.
     */
    private final AtomicBoolean enUso = new AtomicBoolean(false); // Estado en tiempo de ejecucion

    /**
     * Each balloon tip is built on first need and then reused; it is shown again only while its
     * attached label is on screen.
     */
    private BalloonTip btSuspendido;

    private BalloonTip btVersion;

    private BalloonTip btSinConexion;

    private BalloonTip btStatus;

    /**
     * Must be an FPrincipal: every icon and balloon call casts it, so any other Frame fails with
     * ClassCastException as soon as a status is shown.
     */
    private Frame frame;

    /**
     * Written only by revisarPaqueteActualizaciones and read by revisarEstado; it starts false, so
     * sync is not blocked until a check reports zero or fewer days left.
     */
    private boolean suspendido = false;

    /**
     * All three controllers use the same factory, and every sync object below receives the same
     * nubeController, so they all take their persistence from one controller.
     */
    public Sincronizador(Frame frame, EntityManagerFactory emf) {
        nubeController = new NubeController();
        nubeController.setEntityManagerFactory(emf);
        
        empresaController = new EmpresaController();
        empresaController.setEntityManagerFactory(emf);
                
        nubeCfgController = new NubeCfgController();
        nubeCfgController.setEntityManagerFactory(emf);
        
        // Replaces the entity manager on the shared JalralioEA instance, so each new Sincronizador
        // changes it for every other user of that instance.
        JalralioEA.jalralioEA.em = emf.createEntityManager();
        
        // Obtencion del frame para conseguir la referencia al icono de estado
        this.frame = frame;

        // Inicializacion de los sincronizadores
        uniSync = new UnidadSync(nubeController);
        depSync = new DepartamentoSync(nubeController);
        catSync = new CategoriaSync(nubeController);
        impSync = new ImpuestoSync(nubeController);
        artSync = new ArticuloSync(nubeController);
        paqSync = new PaqueteSync(nubeController);
        invSync = new InventarioSync(nubeController);
        cliSync = new ClienteSync(nubeController);
        proSync = new ProveedorSync(nubeController);        
        solTraSync = new SolicitudTraspasoSync(nubeController);
        traSync = new TraspasoSync(nubeController);
        resSync = new ResumenSync(nubeController);
        corCajSync = new CorteCajaSync(nubeController);
        sucSync = new SucursalSync(nubeController);
        monSync = new MonederoSync(nubeController);
        movMonSync = new MovimientoMonSync(nubeController);
        compSync = new CompatibleSync(nubeController);
        tagSync = new TagSync(nubeController);
    }

    /**
     * Returns at once while the pass runs on a new thread; the null list means no Sincronizar
     * records are marked afterwards.
     */
    public void sincronizar(NubeCfg cloud) throws InterruptedException, ExecutionException {
        // Inicio del hilo de sincronizacion
        new Thread(() -> arrancarSync(cloud, null)).start();
    }

    /**
     * Same as the one-argument form, but after a complete pass each record in lSin is set to
     * sincronizado and merged; a null or empty list skips that step.
     */
    public void sincronizar(NubeCfg cloud, List<Sincronizar> lSin) throws InterruptedException, ExecutionException {
        // Inicio del hilo de sincronizacion
        new Thread(() -> arrancarSync(cloud, lSin)).start();
    }

    /**
     * Uploads only through monSync. It skips revisarEstado, so location and suspension are not
     * checked, and it never takes enUso; a failed version or branch-status check ends the thread
     * without changing the icon or showing a balloon.
     */
    public void sincronizarMonederoElectronico(NubeCfg cloud)
    {
        new Thread(() -> {
            try
            {
                // Crear conexion temporal
                JalralioEA.jalralioEA.crearConexion(cloud.getWsdl(), cloud.getUser(), JalralioException.check(cloud.getPass()));
                JalralioEA.jalralioEA.verificarConexion();
                
                // Revisar si hay una actualizacion
                if (!JalralioEA.jalralioEA.revisarVersion())
                {
                    return;
                }
                
                // Revisar el estado de la sucursal
                if (!JalralioEA.jalralioEA.revisarStatusSucursal())
                {
                    return;
                }

                // Subir unicamente el monedero electronico
                monSync.sincronizar();
            }
            catch(MalformedURLException | RemoteException | JalralioEAException ex)
            {
                // Only these three exception types are caught; they are logged and the status icon
                // is left as it was.
                Logger.getLogger(Sincronizador.class.getName()).log(Level.SEVERE, null, ex);
            }
        }).start();
    }
    
    /**
     * Runs one pass on the calling thread. When revisarEstado returns false the pass ends without
     * touching enUso. After that it needs isSincronizado() true and a non-null user from
     * HistorialAuxiliar, otherwise it returns without any message.
     */
    private void arrancarSync(NubeCfg cloud, List<Sincronizar> lSin) {
        try
        {            
            // Revisar el estado de la conexion con la nube
            if (!revisarEstado(cloud)) {
                return;
            }

            // Predicado para determinar que hay conexion con la nube y si hay un usuario logueado
            if (JalralioEA.jalralioEA.isSincronizado() && HistorialAuxiliar.getUsuario() != null) {

                //Predicado para evitar que dos o mas hilos sincronicen al mismo tiempo
                // Checked and set in one step, so two threads cannot both start a run.
                if (enUso.compareAndSet(false, true)) {
                    System.out.println("Sincronizando...");

                    // Iniciar icono de estado
                    ((FPrincipal)frame).iconoSincronizacionTrabajando();

                    // Every step below runs in sequence; an exception from any sync object skips
                    // all later steps, including registrarSyncInv, registrarSyncCom and the record
                    // update, and is logged by the matching catch.
                    try
                    {
                        // Branch data goes first, and articles, packages, compatibles and
                        // inventory come after units, departments, categories, taxes and tags;
                        // moving a call changes what data is already present when each later sync
                        // object runs.
                        System.out.println("SUC");
                        sucSync.sincronizar();
                        System.out.println("UNI");                    
                        uniSync.sincronizar();
                        System.out.println("DEP");
                        depSync.sincronizar();
                        System.out.println("CAT");
                        catSync.sincronizar();
                        System.out.println("IMP");
                        impSync.sincronizar();
                        System.out.println("TAG");
                        tagSync.sincronizar();
                        System.out.println("ART");
                        artSync.sincronizar();
                        System.out.println("PAQ");
                        paqSync.sincronizar();
                        System.out.println("COMP");
                        compSync.sincronizar();
                        System.out.println("INV");
                        invSync.sincronizar();
                        System.out.println("SOL");
                        solTraSync.sincronizar();
                        System.out.println("TRA");
                        traSync.sincronizar();
                        System.out.println("RES");                 
                        resSync.sincronizar();
                        System.out.println("COR");
                        corCajSync.sincronizar();  

                        // Revisar si hay inconsistencias en la informacion
                        uniSync.revisarInconsistencias();
                        depSync.revisarInconsistencias();
                        catSync.revisarInconsistencias();
                        impSync.revisarInconsistencias();
                        tagSync.revisarInconsistencias();
                        artSync.revisarInconsistencias();
                        paqSync.revisarInconsistencias();

                        // Registrar sincronizacion de inventario
                        JalralioEA.jalralioEA.registrarSyncInv();                    

                        // Sincronizadores de informacion comun
                        boolean sincCli = cliSync.sincronizar(frame);
                        // The client consistency check runs even when sincronizar(frame) returned
                        // false; that result only controls the log line and, together with
                        // sincPro, the common-data registration.
                        cliSync.revisarInconsistencias();
                        if (sincCli) {
                            System.out.println("CLI");
                        }

                        System.out.println("MON");
                        monSync.sincronizar();
                        System.out.println("MOV MON");
                        movMonSync.sincronizar();

                        boolean sincPro = proSync.sincronizar(frame);
                        proSync.revisarInconsistencias();
                        if (sincPro) {
                            System.out.println("PRO");
                        }
                        
                        // Registrar sincronizacion de informacion comun
                        if (sincCli && sincPro) {
                            // Registered only when clients and providers both reported success;
                            // for example, clients true and providers false leaves common data
                            // unregistered for this pass.
                            JalralioEA.jalralioEA.registrarSyncCom();
                        }
                        
                        /*
                            Solo en el caso de match de sincronizacion
                            Actualizar los registros a sincronizados
                        */
                        if (lSin != null && !lSin.isEmpty())
                        {
                            // Instancia nueva del EntityManager
                            EntityManager em = nubeController.getEntityManager();
                            
                            // A null entity manager skips the update, leaving the records unmarked
                            // for a later pass.
                            if (em != null)
                            {
                                try
                                {
                                    // All records go in one transaction, so one failing merge
                                    // rolls back every flag in the database, while the objects in
                                    // lSin keep sincronizado true in memory.
                                    em.getTransaction().begin();

                                    for (Sincronizar sin : lSin) {
                                        sin.setSincronizado(true);
                                        em.merge(sin);
                                    }

                                    em.getTransaction().commit();
                                }
                                catch(Exception ex)
                                {
                                    try
                                    {
                                        // Rollback has its own try so a failure there is logged
                                        // without hiding the original exception, which is logged
                                        // after it.
                                        em.getTransaction().rollback();
                                    }
                                    catch(Exception exc)
                                    {
                                        Logger.getLogger(Sincronizador.class.getName()).log(Level.SEVERE, null, exc);
                                    }

                                    Logger.getLogger(Sincronizador.class.getName()).log(Level.SEVERE, null, ex);
                                }
                                
                                // Reached after both a commit and a caught failure, since the
                                // catch does not rethrow.
                                em.close();
                            }
                        }
                    }
                    catch(Exception ex)
                    {
                        Logger.getLogger(Sincronizador.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    finally
                    {
                        // Runs on every path out of the inner try, so the flag is released and the
                        // icon returns to active even when a sync step threw; a failed pass looks
                        // the same as a finished one in the icon.
                        enUso.set(false);
                        
                        // Iniciar icono de estado
                        ((FPrincipal)frame).iconoSincronizacionActivo();
                    }
                }
                else {
                    // The thread that lost the compareAndSet ends here; its pass is not retried.
                    System.out.println("En espera...");
                }
            }
        }
        catch(Exception ex)
        {
            ((FPrincipal)frame).iconoSincronizacionSinConexion();

            // Reached when the connection test, the user check or the icon change throws; the
            // balloon is built once and shown only while its label is visible.
            if (btSinConexion == null)
            {
                crearBTSinConexion();
            }

            if (btSinConexion.getAttachedComponent().isShowing())
            {
                btSinConexion.refreshLocation();     
                btSinConexion.setVisible(true);
            }

            Logger.getLogger(Sincronizador.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Metodo para revisar la validez del paquete de actualizaciones
     */
    public void revisarPaqueteActualizaciones() {
        // Reads company record 1; the check below calls equals on its API key, user and password,
        // so that record and those fields must be non-null.
        Empresa e = (Empresa)empresaController.find(1);
        
        // La sincronizacion no estara disponible cuando se trate de una instalacion nueva
        if(!e.getClaveApi().equals("") && !e.getUsuario().equals("") && !e.getPassword().equals("")){
            try {
                // The stored password is decrypted with jasypt using the user name as the
                // encryption password, so both must match the values used when it was encrypted.
                BasicTextEncryptor bte = new BasicTextEncryptor();
                bte.setPassword(e.getUsuario());
                
                // Se considera la sucursal y el usuario decifrando la contrasena del usuario con el nombre del usuario
                int dr = JalralioWS.jalralioWS.diasRestantesActualizacionV2(JalralioException.check(e.getClaveApi()), e.getUsuario(), bte.decrypt(e.getPassword()), JalralioEA.jalralioEA.getSucId(), JalralioEA.jalralioEA.getUser());
                
                System.out.println("NUBE DIAS REST: " + dr);
                
                // Zero or negative days suspends sync: dr = 0 sets suspendido, dr = 3 clears it. A
                // RemoteException or JalralioExceptionWS, or empty company data, leaves the
                // previous value.
                if (dr <= 0) {
                    suspendido = true;
                }
                else {
                    suspendido = false;
                }

            } catch (RemoteException | JalralioExceptionWS ex) {
                Logger.getLogger(Sincronizador.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
    
    /**
     * Checks run in a fixed order and the first failure decides the result: connection, location,
     * suspension, version, branch status. Each failure except location sets its own icon and
     * balloon; only a true result lets arrancarSync continue.
     */
    public boolean revisarEstado(NubeCfg cloud)
    {
        try
        {
            // Crear conexion temporal
            JalralioEA.jalralioEA.crearConexion(cloud.getWsdl(), cloud.getUser(), JalralioException.check(cloud.getPass()));
            JalralioEA.jalralioEA.verificarConexion();
            
            // Verificar que no haya cambiado de ubicacion
            if (((NubeCfg)nubeCfgController.find(1)).getUpcId() != JalralioWS.jalralioWS.getUpcId()) {
                JalralioEA.jalralioEA.setSincronizado(false);

                return false;
            }
            
            // Revisar si el servicio de actualizaciones ya no esta suspendido
            if (suspendido) {
                ((FPrincipal)frame).iconoSincronizacionSuspendido();
    
                // The flag comes from the last revisarPaqueteActualizaciones call, not from this
                // connection.
                if (btSuspendido == null)
                {
                    crearBTSuspendido();
                }

                if (btSuspendido.getAttachedComponent().isShowing())
                {
                    btSuspendido.refreshLocation();     
                    btSuspendido.setVisible(true);
                }
                
                return false;
            }
            
            // Revisar si hay una actualizacion
            if (!JalralioEA.jalralioEA.revisarVersion())
            {
                ((FPrincipal)frame).iconoSincronizacionVersion();
    
                if (btVersion == null)
                {
                    crearBTVersion();
                }

                if (btVersion.getAttachedComponent().isShowing())
                {
                    btVersion.refreshLocation();     
                    btVersion.setVisible(true);
                }
                
                return false;
            }
            
            // Revisar el estado de la sucursal
            if (!JalralioEA.jalralioEA.revisarStatusSucursal())
            {
                ((FPrincipal)frame).iconoSincronizacionStatus();

                if (btStatus == null)
                {
                    crearBTStatus();
                }

                if (btStatus.getAttachedComponent().isShowing())
                {
                    btStatus.refreshLocation();     
                    btStatus.setVisible(true);
                }
                
                return false;
            }
            
            return true;
        }
        catch(Exception ex)
        {
            ((FPrincipal)frame).iconoSincronizacionSinConexion();
        
            // Any exception in the checks, including the configuration lookup, shows the
            // no-connection state and falls through to return false.
            if (btSinConexion == null)
            {
                crearBTSinConexion();
            }

            if (btSinConexion.getAttachedComponent().isShowing())
            {
                btSinConexion.refreshLocation();     
                btSinConexion.setVisible(true);
            }
            
            Logger.getLogger(Sincronizador.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        return false;
    }
    
    /**
     * Builds the balloon on the frame's cloud sync label; if LazyElement.find throws
     * InvalidSyntaxException the field stays null.
     */
    private void crearBTSinConexion() {
        try {
            btSinConexion = NotificationSystem.build(
                ((FPrincipal)frame).getLNubeSync(), 
                "No hay una conexi\u00f3n establecida con Nube JALRALIO",
                LazyElement.find("jalralio.secloud.PCloud"),
                NotificationSystem.URGENTE_ICO);   
        } catch (InvalidSyntaxException ex) {
            Logger.getLogger(Sincronizador.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Same pattern as the no-connection balloon, with the alert icon for a version mismatch.
     */
    private void crearBTVersion() {
        try {
            btVersion = NotificationSystem.build(
                ((FPrincipal)frame).getLNubeSync(), 
                "La versi\u00f3n instalada de JALRALIO no corresponde con la versi\u00f3n de Nube JALRALIO",
                LazyElement.find("jalralio.secloud.PCloud"),
                NotificationSystem.ALERTA_ICO);   
        } catch (InvalidSyntaxException ex) {
            Logger.getLogger(Sincronizador.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void crearBTSuspendido() {
        // Passes a fixed address string where the other builders pass a LazyElement lookup, so no
        // checked exception is caught here.
        btSuspendido = NotificationSystem.build(
            ((FPrincipal)frame).getLNubeSync(), 
            "Servicio de Nube JALRALIO suspendido, adquiere un nuevo paquete de actualizaciones",
            "https://www.vendor.example/categorias/paquete-de-actualizacion/",
            NotificationSystem.URGENTE_ICO);
    }

    /**
     * Same pattern as the version balloon, used when the branch status check fails.
     */
    private void crearBTStatus() {
        try {
            btStatus = NotificationSystem.build(
                ((FPrincipal)frame).getLNubeSync(), 
                "La cuenta de Nube JALRALIO para esta sucursal est\u00e1 deshabilitada",
                LazyElement.find("jalralio.secloud.PCloud"),
                NotificationSystem.ALERTA_ICO);   
        } catch (InvalidSyntaxException ex) {
            Logger.getLogger(Sincronizador.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * @return the enUso
     */
    public boolean isEnUso() {
        // True only while a full pass in arrancarSync holds the flag; monSync-only runs never set
        // it.
        return enUso.get();
    }
}
