/*
 * Uploads new wallet movements to the cloud service, one at a time in batches of 10, until no
 * movement is pending. Each movement's coins and points are stored encrypted with the client's
 * local id as the password. `convertir` decrypts and parses them, formats the date with
 * `JalralioEA.sdf`, and sends the values as plain numbers. The id the service returns is stored as
 * a `NubeId` link under the movement's local id.
 */
package jalralio.ea.ws;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.util.List;

import org.apache.axis.AxisFault;
import org.jasypt.util.text.BasicTextEncryptor;

import jalralio.nube.ws.MovimientoMon;
import jalralio.nube.ws.NubeJalralioException;
import jalralio.smodulos.NubeEntidad;
import jalralio.smodulos.NubeHistorial;
import jalralio.smodulos.controller.NubeController;
import jalralio.smodulos.jpa.Cliente;
import jalralio.smodulos.jpa.NubeId;
import jalralio.smodulos.jpa.NubeIdPK;

public class MovimientoMonSync {

    private NubeController nubeController;

    public MovimientoMonSync(NubeController nubeController) {
        this.nubeController = nubeController;
    }

    public void sincronizar() throws NubeJalralioException, AxisFault, RemoteException, JalralioEAException {
        System.out.println("SUBIR");
        subirMovimientosNuevos();
    }

    /**
     * The coin and point texts are decrypted with the same password; text that does not parse as a
     * number throws `NumberFormatException` from `BigDecimal` or `Long.parseLong`.
     */
    private MovimientoMon convertir(jalralio.smodulos.jpa.MovimientoMon movMonLoc) {
        BasicTextEncryptor bte = new BasicTextEncryptor();
        bte.setPassword("" + movMonLoc.getMonedero().getCliente().getCliId());
        BigDecimal monedas = new BigDecimal(bte.decrypt(movMonLoc.getMonedas()));
        Long puntos = Long.parseLong(bte.decrypt(movMonLoc.getPuntos()));

        MovimientoMon mmNub = new MovimientoMon(
                null,
                JalralioEA.sdf.format(movMonLoc.getFecha()),
                puntos,
                monedas,
                movMonLoc.getComentario(),
                movMonLoc.getTipo(),
                movMonLoc.getStatus(),
                null
        );

        return mmNub;
    }

    private void subirMovimientosNuevos() throws NubeJalralioException, RemoteException, AxisFault, JalralioEAException {
        // As in the wallet upload, nothing checks for progress; the loop runs until the count
        // reaches zero or an exception escapes.
        long r = nubeController.movimientoMonPorSubir();
        int i = 1;
        if (r > 0) {
            do {
                System.out.println("Subiendo movimiento monedero proceso " + (i++));
                List<NubeHistorial<jalralio.smodulos.jpa.MovimientoMon>> lMovMon = nubeController.listaMovimientosMonPorSubir(10);
                for (NubeHistorial<jalralio.smodulos.jpa.MovimientoMon> nhMovMon : lMovMon) {
                    jalralio.smodulos.jpa.MovimientoMon movMon = nhMovMon.getEntidad();

                    System.out.println("Subiendo movimiento monedero: " + movMon);

                    // The client's cloud link is looked up through the movement's wallet, because
                    // the service receives the client's cloud id, not the wallet's.
                    NubeEntidad<Cliente> ne = nubeController.findNubeEntidad(Cliente.class, movMon.getMonedero().getCliente().getCliId().longValue());

                    MovimientoMon movMonNub = convertir(movMon);

                    // When there is no history entry, the literal "admin" is sent as the user;
                    // otherwise it is the user recorded in the history entry.
                    String usuSic = nhMovMon.getHistorial() == null ? "admin" : nhMovMon.getHistorial().getUsuario().getUsuario();

                    //Crear movimiento
                    Long nubId = JalralioEA.jalralioEA.crearMovimientoMon(movMonNub, (int) ne.getNubeId().getNubId(), movMon.getMomId(), usuSic);

                    System.out.println("Vinculando local");
                    // The link key is the simple name "MovimientoMon" plus the local movement id
                    // as a `long`, mapped to the returned cloud id.
                    nubeController.crearNubeId(new NubeId(new NubeIdPK(jalralio.smodulos.jpa.MovimientoMon.class.getSimpleName(), movMon.getMomId().longValue()), nubId.longValue()));
                }

                r = nubeController.movimientoMonPorSubir();
            } while (r > 0);
        }
    }
}
