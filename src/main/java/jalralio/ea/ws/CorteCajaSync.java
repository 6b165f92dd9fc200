/*
 * Uploads local cash cuts and their summaries to the cloud service when the "CorteCaja" permission
 * allows uploading; no download path exists. subirCortesCajaNuevos takes pending summaries in
 * batches of up to 10 and converts each summary's cut and payment-type rows with the convertir
 * overloads. It creates the cut in the cloud first and then creates the summary against the cut's
 * returned cloud id. A local NubeId link is recorded for each of the two. The NubeController
 * passed to the constructor supplies the entity manager factory for the two helper controllers.
 */
package jalralio.ea.ws;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import org.apache.axis.AxisFault;

import jalralio.nube.ws.CorteCaja;
import jalralio.nube.ws.CorteTipoPago;
import jalralio.nube.ws.CorteTipoPagoPK;
import jalralio.nube.ws.NubeJalralioException;
import jalralio.nube.ws.ResumenCorteCaja;
import jalralio.nube.ws.ResumenTipoPago;
import jalralio.nube.ws.ResumenTipoPagoPK;
import jalralio.smodulos.NubeHistorial;
import jalralio.smodulos.controller.NubeController;
import jalralio.smodulos.controller.PermisoSyncController;
import jalralio.smodulos.controller.ResumenCorteCajaController;
import jalralio.smodulos.jpa.NubeId;
import jalralio.smodulos.jpa.NubeIdPK;
import jalralio.smodulos.jpa.PermisoSync;

public class CorteCajaSync {

    private NubeController nubeController;
    private ResumenCorteCajaController resumenCorteCajaController = new ResumenCorteCajaController();
    /**
     * Built without a factory and given one in the constructor, before sincronizar can call
     * buscarPermiso.
     */
    private PermisoSyncController permisoSyncController = new PermisoSyncController();

    public CorteCajaSync(NubeController nubeController) {
        this.nubeController = nubeController;
        resumenCorteCajaController.setEntityManagerFactory(nubeController.getEntityManager().getEntityManagerFactory());
        permisoSyncController.setEntityManagerFactory(nubeController.getEntityManager().getEntityManagerFactory());
    }

    public void sincronizar() throws NubeJalralioException, AxisFault, RemoteException, JalralioEAException {
        //Obtener permisos de Sincronizacion

        PermisoSync ps;
        ps = permisoSyncController.buscarPermiso("CorteCaja");
        // A missing permission record or a false upload flag skips synchronization entirely.
        if (ps != null && ps.getSubir()) {
            System.out.println("SUBIR");
            subirCortesCajaNuevos();
        }
    }

    /**
     * The cloud id is left null, and the date is sent as text formatted by JalralioEA.sdf.
     */
    private CorteCaja convertir(jalralio.smodulos.jpa.CorteCaja ccLoc, String usu) {
        CorteCaja ccNub = new CorteCaja(
                null,
                JalralioEA.sdf.format(ccLoc.getFecha()),
                ccLoc.getContado(),
                ccLoc.getCalculado(),
                ccLoc.getDiferencia(),
                ccLoc.getRetiro(),
                ccLoc.getCaja().getNombre(),
                usu);
        return ccNub;
    }

    /**
     * Maps each local payment-type row of a cut to the service type, and a null list gives an
     * empty array. Each key is built with 0 as its first part and the local payment type id as its
     * second, and the last two fields are sent as null.
     */
    private CorteTipoPago[] convertir(List<jalralio.smodulos.jpa.CorteTipoPago> lctp) {
        List<CorteTipoPago> lctpn = new ArrayList<>();
        if (lctp != null) {
            for (jalralio.smodulos.jpa.CorteTipoPago ctp : lctp) {
                lctpn.add(new CorteTipoPago(
                        new CorteTipoPagoPK(0, ctp.getTipoPago().getTpaId()),
                        ctp.getContado(),
                        ctp.getCalculado(),
                        ctp.getDiferencia(),
                        ctp.getRetiro(),
                        null,
                        null));
            }
        }
        return lctpn.toArray(new CorteTipoPago[lctpn.size()]);
    }

    /**
     * Copies each total from the local summary in constructor order. The cloud id (first argument)
     * and the last argument are sent as null.
     */
    private ResumenCorteCaja convertir(jalralio.smodulos.jpa.ResumenCorteCaja rccLoc) {
        ResumenCorteCaja rccNub = new ResumenCorteCaja(
                null,
                rccLoc.getVenCon(),
                rccLoc.getVenCre(),
                rccLoc.getVenConC(),
                rccLoc.getVenCreC(),
                rccLoc.getComCon(),
                rccLoc.getComCre(),
                rccLoc.getComConC(),
                rccLoc.getComCreC(),
                rccLoc.getNotCre(),
                rccLoc.getNotCreC(),
                rccLoc.getEntVen(),
                rccLoc.getEntCre(),
                rccLoc.getEntComC(),
                rccLoc.getEntNotC(),
                rccLoc.getEntMov(),
                rccLoc.getSalCom(),
                rccLoc.getSalCre(),
                rccLoc.getSalVenC(),
                rccLoc.getSalNot(),
                rccLoc.getSalMov(),
                null
        );
        return rccNub;
    }
    /**
     * Works like the cut payment-type converter: a null list gives an empty array, the key parts
     * are 0 and the local payment type id, and the last two fields are null.
     */
    private ResumenTipoPago[] convertirRTP(List<jalralio.smodulos.jpa.ResumenTipoPago> lrtp) {
        List<ResumenTipoPago> lrtpn = new ArrayList<>();
        if (lrtp != null) {
            for (jalralio.smodulos.jpa.ResumenTipoPago rtp : lrtp) {
                lrtpn.add(new ResumenTipoPago(
                        new ResumenTipoPagoPK(0, rtp.getTipoPago().getTpaId()),
                        rtp.getEntVen(),
                        rtp.getEntCre(),
                        rtp.getEntComC(),
                        rtp.getEntNotC(),
                        rtp.getEntMov(),
                        rtp.getSalCom(),
                        rtp.getSalCre(),
                        rtp.getSalVenC(),
                        rtp.getSalNot(),
                        rtp.getSalMov(),
                        null,
                        null));
            }
        }
        return lrtpn.toArray(new ResumenTipoPago[lrtpn.size()]);
    }

    private void subirCortesCajaNuevos() throws NubeJalralioException, RemoteException, AxisFault, JalralioEAException {
        //  cortes caja
        long r = nubeController.cortesCajaPorSubir();
        int i = 1;
        if (r > 0) {
            do {
                System.out.println("Subiendo corte caja proceso " + (i++));
                //rescatar un paquete
                List<NubeHistorial<jalralio.smodulos.jpa.ResumenCorteCaja>> lRes = nubeController.listaCortesCajaPorSubir(10);
                for (NubeHistorial<jalralio.smodulos.jpa.ResumenCorteCaja> nhRes : lRes) {
                    jalralio.smodulos.jpa.ResumenCorteCaja res = nhRes.getEntidad();
                    jalralio.smodulos.jpa.CorteCaja ccLoc = res.getCorteCaja();
                    System.out.println(res.getCorteCaja());
                    System.out.println(res.getResumenTipoPagoList());
                    System.out.println("Subiendo corte caja: " + ccLoc.getCorId());
                    // With no history entry the cut is sent as "admin"; otherwise the user of that
                    // history entry is sent.
                    String usuSic = (nhRes.getHistorial() == null) ? "admin" : nhRes.getHistorial().getUsuario().getUsuario();
                    CorteCaja ccNub = convertir(ccLoc, usuSic);
                    CorteTipoPago[] lctp = convertir(ccLoc.getCorteTipoPagoList());
                    // The cut is created before the summary because crearResumenCorteCaja needs
                    // the returned cloud id nubCorId. The local cut id is sent along with it.
                    Long nubCorId = JalralioEA.jalralioEA.crearCorteCaja(ccNub, lctp, ccLoc.getCorId(), usuSic);
                    //Verificar si el vinculo ya existe
                    Long busNubId = nubeController.buscarPorNubeId(jalralio.smodulos.jpa.CorteCaja.class, nubCorId);
                    if (busNubId == null) {
                        System.out.println("Vinculando corte caja local");
                        nubeController.crearNubeId(new NubeId(new NubeIdPK(jalralio.smodulos.jpa.CorteCaja.class.getSimpleName(), ccLoc.getCorId()), nubCorId));
                    }
                    ResumenCorteCaja resNub = convertir(res);
                    ResumenTipoPago[] lrtp = convertirRTP(res.getResumenTipoPagoList());
                    // The summary is created against the cloud cut id. Its link is then stored
                    // under the local rccId without first checking whether one exists.
                    Long nubId = JalralioEA.jalralioEA.crearResumenCorteCaja(resNub, lrtp, nubCorId, res.getRccId(), usuSic);
                    System.out.println("Vinculando resumen corte caja local");
                    nubeController.crearNubeId(new NubeId(new NubeIdPK(jalralio.smodulos.jpa.ResumenCorteCaja.class.getSimpleName(), res.getRccId()), nubId));

                }
                r = nubeController.cortesCajaPorSubir();
            } while (r > 0);
        }
    }
}
