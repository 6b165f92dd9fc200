/*
 * Synchronizes unit records in both directions between the local JPA database and the remote cloud
 * service reached through the static JalralioEA.jalralioEA client. sincronizar reads the "Unidad"
 * sync permission and runs the upload and download steps in a fixed order. Each step counts its
 * pending records, works through them in passes and counts them again. A local unit is tied to a
 * cloud unit by a NubeId row keyed by the entity's simple class name and its local id, and the two
 * convertir overloads copy the name and status between the two sides. Name clashes are settled by
 * generarNombreDeUnidad, and a unit deleted in the cloud but active locally is stored as an
 * inconsistency for revisarInconsistencias.
 */
package jalralio.ea.ws;

import java.math.BigInteger;
import java.rmi.RemoteException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.axis.AxisFault;

import jalralio.nube.ws.NubeJalralioException;
import jalralio.nube.ws.Unidad;
import jalralio.smodulos.NubeEntidad;
import jalralio.smodulos.NubeHistorial;
import jalralio.smodulos.NubeHistorialEditar;
import jalralio.smodulos.controller.NubeController;
import jalralio.smodulos.controller.PermisoSyncController;
import jalralio.smodulos.controller.UnidadController;
import jalralio.smodulos.jpa.NubeAct;
import jalralio.smodulos.jpa.NubeId;
import jalralio.smodulos.jpa.NubeIdPK;
import jalralio.smodulos.jpa.NubeInc;
import jalralio.smodulos.jpa.PermisoSync;

public class UnidadSync {

  private NubeController nubeController;
  private UnidadController unidadController= new UnidadController();
  private PermisoSyncController permisoSyncController= new PermisoSyncController();
  
  /**
   * Both controllers are given the entity manager factory of the supplied NubeController, so all
   * three work against the same persistence unit.
   */
  public UnidadSync(NubeController nubeController){
    this.nubeController= nubeController;
    unidadController.setEntityManagerFactory(nubeController.getEntityManager().getEntityManagerFactory());
    permisoSyncController.setEntityManagerFactory(nubeController.getEntityManager().getEntityManagerFactory());
  }
  
  /**
   * With no permission row, nothing runs. Local edits go up before cloud edits come down. New
   * local units go up only after cloud units have been downloaded and linked, so units linked
   * during the download already have their NubeId row when the upload of new units runs.
   */
  public void sincronizar() throws NubeJalralioException,  AxisFault, RemoteException, JalralioEAException{
    PermisoSync ps= permisoSyncController.buscarPermiso("Unidad");
    if(ps!=null){
      if(ps.getSubir()){
        System.out.println("SUBIR");
        subirUnidadesPorEditar();
      }    
      if(ps.getBajar()){
        System.out.println("BAJAR");
        bajarUnidadesPorEditar();
        bajarUnidadesNuevas();
      }
      if(ps.getSubir()){
        System.out.println("SUBIR");
          subirUnidadesNuevas();  
      }
    }

  }
  
  /**
   * Local to cloud: only the name and status are copied, and nubId is the cloud id, or null for a
   * unit the cloud has not created yet.
   */
  private Unidad convertir(jalralio.smodulos.jpa.Unidad uniLoc, Integer nubId){
    return new Unidad(nubId, uniLoc.getNombre(), uniLoc.getStatus());
  }
  
  /**
   * Cloud to local: only the name and status are copied, and locId is the local id, or null when
   * the unit is to be created locally.
   */
  private jalralio.smodulos.jpa.Unidad convertir(Unidad uniNub, Integer locId){
    return new jalralio.smodulos.jpa.Unidad(locId, uniNub.getNombre(), uniNub.getStatus());
  }
  
  /**
   * A unit that cannot be removed locally is reactivated with status 1, both locally and in the
   * cloud under "adminNube". Every inconsistency is marked revised, whether or not it needed that
   * change.
   */
  public void revisarInconsistencias() throws NubeJalralioException, RemoteException, AxisFault, JalralioEAException{
    List<NubeInc> lInc = nubeController.listaInconsistencias(jalralio.smodulos.jpa.Unidad.class);
    if(!lInc.isEmpty()){
      System.out.println("Revisando Inconsistencias");
      for(NubeInc ni : lInc) {
        System.out.println("Revisando Articulos");
        // The long id is narrowed to int.
        Integer id= (int)ni.getId();
        if(!unidadController.puedeRemoverse(id)){
          System.out.println("Modificar status");
          NubeEntidad<jalralio.smodulos.jpa.Unidad> ne= nubeController.findNubeEntidad(jalralio.smodulos.jpa.Unidad.class, (long)id);
          jalralio.smodulos.jpa.Unidad uniLoc= ne.getEntidad();
          uniLoc.setStatus(1); //Se le coloca status de activo
          nubeController.editar(uniLoc);
          Unidad uniNub= convertir(uniLoc, (int)ne.getNubeId().getNubId());
          JalralioEA.jalralioEA.editarUnidad(uniNub, "adminNube");
        }
        nubeController.marcarInconsistenciaRevisada(ni);
      }
    } else System.out.println("Lista de Inconsistencias Vacía");    
  }
 
  /**
   * Uploads in batches of 10, counts the pending records after each batch and repeats while the
   * count stays above zero. The author sent with each upload is the user in the record's history,
   * or "admin" when it has none.
   */
  private void subirUnidadesNuevas() throws NubeJalralioException, RemoteException, AxisFault, JalralioEAException{
    long r= nubeController.registrosPorSubir(jalralio.smodulos.jpa.Unidad.class);
    int i=1;
    if(r>0){
      do{
        System.out.println("Subiendo unidades proceso "+i++);
        List<NubeHistorial<jalralio.smodulos.jpa.Unidad>> lUni= nubeController.listaRegistrosPorSubir(jalralio.smodulos.jpa.Unidad.class, 10);
        for(NubeHistorial<jalralio.smodulos.jpa.Unidad> nh: lUni){
          jalralio.smodulos.jpa.Unidad u= nh.getEntidad();
          System.out.println("Subiendo unidad: " +u.getNombre());
          Unidad uniNub = convertir(u, null);
          String usuSic= nh.getHistorial()==null ? "admin" : nh.getHistorial().getUsuario().getUsuario();
          // crearUnidad receives the local id along with the unit and returns the cloud id, which
          // is then stored as the NubeId link for the local unit.
          BigInteger nubId= JalralioEA.jalralioEA.crearUnidad(uniNub, u.getUniId().longValue(), usuSic);
          System.out.println("Vinculando local");
          nubeController.crearNubeId(new NubeId(new NubeIdPK(jalralio.smodulos.jpa.Unidad.class.getSimpleName(), u.getUniId()), nubId.longValue()));
        }
        r= nubeController.registrosPorSubir(jalralio.smodulos.jpa.Unidad.class);
      }while(r>0);
    }     
  }
  
  /**
   * Downloads new cloud units: each one is matched to a local unit by name, or else created
   * locally, and is then linked on both sides.
   */
  private void bajarUnidadesNuevas() throws AxisFault, RemoteException, JalralioEAException{
    long r= JalralioEA.jalralioEA.uniPorBajar();
    int i=1;
    boolean avance;
    if(r>0){
      // A pass that links no unit ends the loop; the ones still pending wait for the next sync.
      do{
        avance= false;
        System.out.println("Bajando unidades proceso "+i++);
        Unidad[] lUni = JalralioEA.jalralioEA.listaUniPorBajar();
        for(Unidad uniNub : lUni ){
          System.out.println("Buscando unidad: "+uniNub.getNombre());
          jalralio.smodulos.jpa.Unidad uniLoc = nubeController.getEntidadLocal(jalralio.smodulos.jpa.Unidad.class, "nombre", uniNub.getNombre());
          boolean editarNube= false;
          // A local unit with the same name that already has a cloud link belongs to another cloud
          // unit, so the incoming unit is renamed and created locally as a new unit. Example: if
          // local "Caja" is already linked, the incoming "Caja" becomes "@aja" when that name is
          // free.
          if(uniLoc!=null){
            NubeEntidad<jalralio.smodulos.jpa.Unidad> neUni = nubeController.findNubeEntidad(jalralio.smodulos.jpa.Unidad.class, uniLoc.getUniId());
            if(neUni !=null){
              uniLoc= null;
              uniNub.setNombre(generarNombreDeUnidad(uniNub.getNombre(), 0));
              editarNube= true;
            }
          }
          // A same-named local unit with no link is kept, skips this block and is adopted and
          // linked as it is. A failed local create skips this cloud unit without linking it.
          if(uniLoc==null){
            uniLoc = convertir(uniNub, null);
            System.out.println("Creando unidad en base local: "+uniLoc.getNombre());
            try {
              unidadController.crearConHis(uniLoc);
            } catch (Exception ex) {              
              Logger.getLogger(UnidadSync.class.getName()).log(Level.SEVERE, null, ex);
              continue;
            }
          }
          System.out.println("Vinculando remoto");
          // Only a confirmed remote link creates the local NubeId row and counts as progress.
          boolean v= JalralioEA.jalralioEA.vincular(Unidad.class, uniNub.getUniId().longValue(), uniLoc.getUniId().longValue());
          if(v){
            System.out.println("Vinculando local");
            nubeController.crearNubeId(new NubeId(new NubeIdPK(jalralio.smodulos.jpa.Unidad.class.getSimpleName(), uniLoc.getUniId()), uniNub.getUniId()));
            avance= true;
          }
          // A unit deleted in the cloud (status -1) but active locally is not deleted here. It is
          // recorded for revisarInconsistencias once it is linked.
          if(v && uniNub.getStatus()==-1 && uniLoc.getStatus()!=-1){
            nubeController.crearInconsistencia(jalralio.smodulos.jpa.Unidad.class, uniLoc.getUniId());
          }
          // The generated name is sent back to the cloud so both sides hold the same name.
          if(editarNube){
            JalralioEA.jalralioEA.editarUnidad(uniNub, "adminNube");
          }
        }
        r= JalralioEA.jalralioEA.uniPorBajar();
      }while(r>0 && avance);
    }     
  }  
 
  /**
   * Works in batches of 10 pending local edits, and the cloud id comes from the NubeId of the
   * record's NubeAct, narrowed to int.
   */
  private void subirUnidadesPorEditar() throws NubeJalralioException, RemoteException, AxisFault, JalralioEAException{
    long r= nubeController.registrosPorEditar(jalralio.smodulos.jpa.Unidad.class);
    int i=1;
    boolean avance;
    if(r>0){
      do{
        avance= false;
        System.out.println("Subiendo unidades por editar proceso "+ i++);
        List<NubeHistorialEditar<jalralio.smodulos.jpa.Unidad>> lUni= nubeController.listaRegistrosPorEditar(jalralio.smodulos.jpa.Unidad.class, 10);
        for(NubeHistorialEditar<jalralio.smodulos.jpa.Unidad> nh: lUni){
          jalralio.smodulos.jpa.Unidad u= nh.getEntidad();
          NubeAct na= nh.getNubeAct();
          System.out.println("Editando unidad: "+u.getNombre());
          Unidad uniNub = convertir(u, (int)nh.getNubeAct().getNubeId().getNubId());
          String usuSic= na.getHistorial()==null ? "admin" : na.getHistorial().getUsuario().getUsuario();
          // Only a successful cloud edit sets actualizado. Otherwise the record stays pending and
          // the next batch picks it up again, unless the pass settled none: that ends the loop.
          if( JalralioEA.jalralioEA.editarUnidad(uniNub, usuSic) ){
            System.out.println("Marcando unidad como editada");
            na.setActualizado(true);
            nubeController.editar(na);
            avance= true;
          }
        }
        r= nubeController.registrosPorEditar(jalralio.smodulos.jpa.Unidad.class);
      }while(r>0 && avance);
    }     
  }

  /**
   * Applies cloud edits to the local units that match them. A cloud unit with no local match is
   * skipped, adds no progress and stays pending.
   */
  private void bajarUnidadesPorEditar() throws JalralioEAException, AxisFault, RemoteException{
    long r= JalralioEA.jalralioEA.uniPorEditar();
    int i=1;
    boolean avance;
    if(r>0){
      // A pass that marks no unit edited ends the loop; the ones still pending wait for the next sync.
      do{
        avance= false;
        System.out.println("Bajando unidades a editar proceso "+i++);
        Unidad[] lUni = JalralioEA.jalralioEA.listaUniPorEditar();
        for(Unidad uniNub : lUni ){
          System.out.println("Buscando unidad: "+uniNub.getNombre());
          System.out.println("Nube Id: " +uniNub.getUniId());
          // The lookup uses the cloud unit's id, unlike the name-based lookup used when
          // downloading new units.
          jalralio.smodulos.jpa.Unidad uniLoc = nubeController.findEntidadLocal(jalralio.smodulos.jpa.Unidad.class, uniNub.getUniId());
          if(uniLoc!=null){
            System.out.println("Nombre Unidad: " +uniLoc.getNombre());
            System.out.println("Local Id: " +uniLoc.getUniId());
            // Must run before the convertir call below, because convertir replaces uniLoc and its
            // local status with the cloud values.
            if(uniNub.getStatus()==-1 && uniLoc.getStatus()!=-1){
              nubeController.crearInconsistencia(jalralio.smodulos.jpa.Unidad.class, uniLoc.getUniId());
            }
            boolean editarNube= false;
            // A non-null result means the incoming name clashes, so the name is replaced before
            // the local save and later sent back to the cloud.
            if(unidadController.buscarUnidad(uniNub.getNombre(), uniLoc.getUniId())!=null){
              uniNub.setNombre(generarNombreDeUnidad(uniNub.getNombre(), uniLoc.getUniId()));
              editarNube= true;
            }            
            uniLoc = convertir(uniNub, uniLoc.getUniId());
            try {
              unidadController.editarConHis(uniLoc);
              System.out.println("Marcar como editado");
              // The cloud marks the unit edited only after the local save succeeds. A failed save
              // is logged, leaves the unit pending and adds no progress.
              JalralioEA.jalralioEA.marcarEditado(Unidad.class, (long)uniNub.getUniId());                
              avance= true;
              if(editarNube){
                JalralioEA.jalralioEA.editarUnidad(uniNub, "adminNube");
              }
            } catch (Exception ex) {
              Logger.getLogger(UnidadSync.class.getName()).log(Level.SEVERE, null, ex);
            }
          }
        }
        r= JalralioEA.jalralioEA.uniPorEditar();
      }while(r>0 && avance);
    }     
  }

  private String generarNombreDeUnidad(String nom, Integer id){
    StringBuilder nomGen= new StringBuilder(nom);
    boolean enc=false;
    for(int i=0; i < nom.length(); i++){
      nomGen.setCharAt(i, nom.charAt(i)=='@'?'#':'@');
      if(unidadController.buscarUnidad(nomGen.toString(), id)==null){
        enc= true;
        break;
      }
    }
    // When every candidate is taken, '@' is appended until buscarUnidad returns null. This loop
    // has no bound, and an empty nom starts here with "@".
    if(!enc){
      do{
        nomGen.append("@");
        if(unidadController.buscarUnidad(nomGen.toString(), id)==null){
          enc= true;
        }
      }while(!enc);
    }
    return nomGen.toString();
  }
}
