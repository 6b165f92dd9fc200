/*
 * Pulls this branch's settings from the service, copies them onto the local configuration row with
 * id 1, and then mirrors the branch's sync permissions into local PermisoSync rows. Those
 * permission rows are what SolicitudTraspasoSync.sincronizar reads to decide what to upload or
 * download.
 */
package jalralio.ea.ws;

import java.rmi.RemoteException;

import org.apache.axis.AxisFault;

import jalralio.nube.ws.NubeJalralioException;
import jalralio.nube.ws.PermisoSync;
import jalralio.nube.ws.Sucursal;
import jalralio.smodulos.controller.NubeCfgController;
import jalralio.smodulos.controller.NubeController;
import jalralio.smodulos.controller.PermisoSyncController;
import jalralio.smodulos.jpa.NubeCfg;

public class SucursalSync {
    private NubeController nubeController;
    private NubeCfgController nubeCfgController = new NubeCfgController();
    private PermisoSyncController permisoSyncController = new PermisoSyncController();
    
    
    /**
     * nubeController must be non-null and have an entity manager, whose factory both controllers
     * share.
     */
    public SucursalSync(NubeController nubeController) {
        this.nubeController = nubeController;
        nubeCfgController.setEntityManagerFactory(nubeController.getEntityManager().getEntityManagerFactory());
        permisoSyncController.setEntityManagerFactory(nubeController.getEntityManager().getEntityManagerFactory());
    }
    
    public void sincronizar() throws NubeJalralioException, AxisFault, RemoteException, JalralioEAException{
         bajarSucursal();
    }
    
    private void bajarSucursal() throws NubeJalralioException, RemoteException, AxisFault, JalralioEAException{
        Sucursal sucNub = JalralioEA.jalralioEA.consultarSucursal(JalralioEA.jalralioEA.getSucId());
        
        // Configuration row 1 must already exist. The fields below are overwritten from the cloud
        // branch, and the matriz flag is stored as the tipo.
        NubeCfg ncc = nubeCfgController.find(1);
        ncc.setAlias(sucNub.getAlias());
        ncc.setTipo(sucNub.isMatriz());
        ncc.setRestringirArticulo(sucNub.isRestringirArticulo());
        ncc.setRestringirVenta(sucNub.isRestringirVenta());
        ncc.setRestringirInventario(sucNub.isRestringirInventario());
        ncc.setConsultarInventario(sucNub.isConsultarInventario());
        ncc.setRestringirCambioPrecio(sucNub.isRestringirCambioPrecio());
        ncc.setRestringirNumPreCliente(sucNub.isRestringirNumPreCliente());
        nubeCfgController.editar(ncc);
        
        PermisoSync[] lPS = JalralioEA.jalralioEA.consultarPermisosSucursal(JalralioEA.jalralioEA.getSucId());
        for(PermisoSync psNub: lPS){
            // Local permissions are matched by the synced class name. A missing one is created
            // with a null id, and an existing one has both flags overwritten. Local rows absent
            // from the cloud list are left as they are.
            jalralio.smodulos.jpa.PermisoSync psLoc = permisoSyncController.buscarPermiso(psNub.getClaseSync().getClase());
            if(psLoc == null){
                psLoc = new jalralio.smodulos.jpa.PermisoSync(null, psNub.getClaseSync().getClase(), psNub.isSubir(), psNub.isBajar());
                permisoSyncController.crear(psLoc);
            }else{
                psLoc.setSubir(psNub.isSubir());
                psLoc.setBajar(psNub.isBajar());
                permisoSyncController.editar(psLoc);
            }
        }        
    }
}
