/*
 * Uploads locally generated summaries to the cloud web service; there is no download direction.
 * sincronizar runs only when a "Resumen" permission row exists with subir set.
 * subirResumenesNuevos takes pending summaries in batches of 10 and converts each with convertir.
 * It creates each summary remotely and records the returned cloud id as a NubeId, linking the
 * local row to its cloud copy.
 */
package jalralio.ea.ws;

import java.rmi.RemoteException;
import java.util.List;

import org.apache.axis.AxisFault;

import jalralio.nube.ws.NubeJalralioException;
import jalralio.nube.ws.Resumen;
import jalralio.smodulos.NubeHistorial;
import jalralio.smodulos.controller.NubeController;
import jalralio.smodulos.controller.PermisoSyncController;
import jalralio.smodulos.controller.ResumenController;
import jalralio.smodulos.jpa.NubeId;
import jalralio.smodulos.jpa.NubeIdPK;
import jalralio.smodulos.jpa.PermisoSync;

public class ResumenSync {

    /**
     * Supplies the EntityManager whose factory the other two controllers are given in the
     * constructor.
     */
    private NubeController nubeController;
    private ResumenController resumenController = new ResumenController();
    private PermisoSyncController permisoSyncController = new PermisoSyncController();

    public ResumenSync(NubeController nubeController) {
        this.nubeController = nubeController;
        // Both controllers share nubeController's EntityManagerFactory, so they work on the same
        // persistence unit; they have no factory until this runs.
        this.resumenController.setEntityManagerFactory(this.nubeController.getEntityManager().getEntityManagerFactory());
        this.permisoSyncController.setEntityManagerFactory(this.nubeController.getEntityManager().getEntityManagerFactory());
    }

    /**
     * Proceso principal de la sincronización de resumenes. Sube resumenes
     *
     * @throws NubeJalralioException
     * @throws AxisFault
     * @throws RemoteException
     */
    public void sincronizar()
            throws NubeJalralioException, AxisFault, RemoteException,
            JalralioEAException {
        // With no permission row, or subir off, nothing is uploaded and the method returns without
        // error.
        PermisoSync ps = permisoSyncController.buscarPermiso("Resumen");
        if (ps != null && ps.getSubir()) {
            System.out.println("SUBIR");
            subirResumenesNuevos();
        }
    }

    /**
     * The id is null because the cloud assigns it. Dates go as text in the JalralioEA.sdf format, and
     * the arguments must follow the order of the Resumen constructor.
     */
    private Resumen convertir(jalralio.smodulos.jpa.Resumen resLoc) {
        Resumen r = new Resumen(
                null,
                JalralioEA.sdf.format(resLoc.getFechaGen()),
                JalralioEA.sdf.format(resLoc.getFechaIni()),
                JalralioEA.sdf.format(resLoc.getFechaFin()),
                resLoc.getVenCon(),
                resLoc.getVenCre(),
                resLoc.getVenConC(),
                resLoc.getVenCreC(),
                resLoc.getComCon(),
                resLoc.getComCre(),
                resLoc.getComConC(),
                resLoc.getComCreC(),
                resLoc.getNotCre(),
                resLoc.getNotCreC(),
                resLoc.getEntVen(),
                resLoc.getEntCre(),
                resLoc.getEntComC(),
                resLoc.getEntNotC(),
                resLoc.getEntMov(),
                resLoc.getSalCom(),
                resLoc.getSalCre(),
                resLoc.getSalVenC(),
                resLoc.getSalNot(),
                resLoc.getSalMov(),
                resLoc.getUtiVenCon(),
                resLoc.getUtiCreRec(),
                resLoc.getUtiVen(),
                resLoc.getUtiVenCan(),
                resLoc.getDocTic(),
                resLoc.getDocTicC(),
                resLoc.getDocNot(),
                resLoc.getDocNotC(),
                resLoc.getDocRem(),
                resLoc.getDocRemC(),
                resLoc.getDocFac(),
                resLoc.getDocFacC(),
                resLoc.getDocCbb(),
                resLoc.getDocCbbC(),
                resLoc.getDocCfdi(),
                resLoc.getDocCfdiC(),
                resLoc.getDocCom(),
                resLoc.getDocComC(),
                resLoc.getDocCot(),
                resLoc.getDocCotC(),
                resLoc.getDocAjuInv(),
                resLoc.getDocInvIni(),
                resLoc.getDocTraInv(),
                resLoc.getDocTraInvC(),
                resLoc.getDocNotCre(),
                resLoc.getDocNotCreC(),
                resLoc.getFacCon(),
                resLoc.getFacConC(),
                resLoc.getFacCbbCon(),
                resLoc.getFacCbbConC(),
                resLoc.getFacCfdiCon(),
                resLoc.getFacCfdiConC(),
                resLoc.getFacCre(),
                resLoc.getFacCreC(),
                resLoc.getFacCbbCre(),
                resLoc.getFacCbbCreC(),
                resLoc.getFacCfdiCre(),
                resLoc.getFacCfdiCreC(),
                resLoc.getCreRecFac(),
                resLoc.getTotInvCom(),
                resLoc.getTotInvVen(),
                resLoc.getTotCreCli(),
                resLoc.getTotCreCliV(),
                resLoc.getTotCrePro(),
                resLoc.getTotCreProV(),
                resLoc.getTipo());
        return r;
    }

    /**
     * Metodo usado para subir resumen al servicio web
     *
     * @throws NubeJalralioException
     * @throws RemoteException
     * @throws AxisFault
     */
    private void subirResumenesNuevos()
            throws NubeJalralioException,
            RemoteException, AxisFault,
            JalralioEAException {
        // Count of local summaries not yet created in the cloud.
        long r = nubeController.registrosPorSubir(
                jalralio.smodulos.jpa.Resumen.class);
        int i = 1;
        if (r > 0) {
            // No progress check: the loop repeats until registrosPorSubir returns 0 or a call
            // throws.
            do {
                System.out.println("Subiendo resumen proceso " + i++);
                List<NubeHistorial<jalralio.smodulos.jpa.Resumen>>
                        lRes = 
                                nubeController.listaRegistrosPorSubir(
                        jalralio.smodulos.jpa.Resumen.class, 10);
                for (NubeHistorial<jalralio.smodulos.jpa.Resumen> nhRes : lRes) {
                    jalralio.smodulos.jpa.Resumen res = nhRes.getEntidad();
                    System.out.println("Subiendo resumen: " + res.getResId());
                    Resumen resNub = convertir(res);
                    // The uploading user comes from the record's history, falling back to "admin"
                    // when there is none.
                    String usuSic = nhRes.getHistorial() == null ? "admin" : nhRes.getHistorial().getUsuario()
                            .getUsuario();
                    // The cloud receives the converted summary with the local id and returns the
                    // cloud id; a null result would throw on unboxing below.
                    Long nubId = JalralioEA.jalralioEA.crearResumen(resNub, res.getResId(), usuSic);
                    System.out.println("Vinculando local");
                    // The link is keyed by the simple class name "Resumen" and the local id, and
                    // maps to the returned cloud id.
                    nubeController.crearNubeId(new NubeId(new NubeIdPK(jalralio.smodulos.jpa.Resumen.class
                            .getSimpleName(), res.getResId().longValue()), nubId.longValue()));
                }
                r = nubeController.registrosPorSubir(jalralio.smodulos.jpa.Resumen.class);
            } while (r > 0);
        }
    }

}
