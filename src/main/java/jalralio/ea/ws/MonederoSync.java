/*
 * Uploads client wallets to the cloud service, sending pending edits first and then new wallets,
 * one item at a time. Each wallet's balance is stored encrypted with the client's local id as the
 * password, so `convertir` decrypts it and encrypts it again with the client's cloud id as the
 * password. New wallets are linked locally to the id the service returns. Edited wallets have
 * their `NubeAct` marked as updated when the service accepts them.
 */
package jalralio.ea.ws;

import java.math.BigInteger;
import java.rmi.RemoteException;
import java.util.List;

import org.apache.axis.AxisFault;
import org.jasypt.util.text.BasicTextEncryptor;

import jalralio.nube.ws.Monedero;
import jalralio.nube.ws.NubeJalralioException;
import jalralio.smodulos.NubeEntidad;
import jalralio.smodulos.NubeHistorialEditar;
import jalralio.smodulos.controller.NubeController;
import jalralio.smodulos.jpa.Cliente;
import jalralio.smodulos.jpa.NubeAct;
import jalralio.smodulos.jpa.NubeId;
import jalralio.smodulos.jpa.NubeIdPK;

public class MonederoSync {

    private NubeController nubeController;

    public MonederoSync(NubeController nubeController) {
        this.nubeController = nubeController;
    }

    public void sincronizar() throws NubeJalralioException, AxisFault, RemoteException, JalralioEAException {
        System.out.println("SUBIR");
        subirMonederosPorEditar();
        subirMonederosNuevos();
    }

    /**
     * For example, with local client id 7 and cloud id 120, the balance is decrypted with the
     * password "7" and encrypted again with the password "120"; the id and the last two slots stay
     * null.
     */
    private Monedero convertir(jalralio.smodulos.jpa.Monedero monLoc, Integer cliNubId) {
        BasicTextEncryptor bte = new BasicTextEncryptor();
        // The password is the decimal text of the local client id, the same key the stored balance
        // has to have been encrypted with, or `decrypt` fails.
        bte.setPassword("" + monLoc.getCliente().getCliId());
        String saldo = bte.decrypt(monLoc.getSaldo());

        BasicTextEncryptor bte2 = new BasicTextEncryptor();
        bte2.setPassword("" + cliNubId);
        Monedero monNub = new Monedero(
                null,
                bte2.encrypt(saldo),
                monLoc.getStatus(),
                null,
                null
        );
        return monNub;
    }

    private void subirMonederosNuevos() throws NubeJalralioException, RemoteException, AxisFault, JalralioEAException {
        // This loop has no progress check: it repeats while the count stays above zero, and any
        // exception from the service or the link insert ends the whole sync.
        long r = nubeController.monederoPorSubir();
        int i = 1;
        if (r > 0) {
            do {
                System.out.println("Subiendo monedero proceso " + (i++));
                List<jalralio.smodulos.jpa.Monedero> lMon = nubeController.listaMonederoPorSubir(10);
                for (jalralio.smodulos.jpa.Monedero mon : lMon) {
                    System.out.println("Subiendo monedero: "+mon.getCliente().getCliId()+" - "+mon.getSaldo());

                    // The owning client must already be linked in the cloud, because its cloud id
                    // is both the encryption password and the owner passed to the service.
                    NubeEntidad<Cliente> ne = nubeController.findNubeEntidad(Cliente.class, mon.getCliente().getCliId().longValue());
                    Monedero monNub = convertir(mon, (int) ne.getNubeId().getNubId());

                    String usuSic = "adminNube";

                    BigInteger nubId = JalralioEA.jalralioEA.crearMonedero(monNub, (int) ne.getNubeId().getNubId(), usuSic);

                    System.out.println("Vinculando local");
                    // The link key is the simple name "Monedero" plus the local client id, so each
                    // client has one wallet link.
                    nubeController.crearNubeId(new NubeId(new NubeIdPK(jalralio.smodulos.jpa.Monedero.class.getSimpleName(), mon.getCliente().getCliId().intValue()), nubId.longValue()));
                }
                r = nubeController.monederoPorSubir();
            } while (r > 0);
        }
    }

    private void subirMonederosPorEditar() throws NubeJalralioException, RemoteException, AxisFault, JalralioEAException {
        long r = nubeController.monederoPorEditar();
        int i = 1;
        // A plain boolean is enough here because items are processed one after another.
        boolean avance;
        if (r > 0) {
            // A pass that marks no wallet updated ends the loop; the ones still pending wait for the next sync.
            do {
                avance = false;
                System.out.println("Subiendo monedero por editar proceso " + (i++));
                List<NubeHistorialEditar<jalralio.smodulos.jpa.Monedero>> lMon = nubeController.listaMonederoPorEditar(10);
                for (NubeHistorialEditar<jalralio.smodulos.jpa.Monedero> nh : lMon) {
                    jalralio.smodulos.jpa.Monedero mon = nh.getEntidad();
                    NubeAct na = nh.getNubeAct();
                    System.out.println("Editando Monedero: "+mon.getCliente().getCliId()+" - "+mon.getSaldo());

                    NubeEntidad<Cliente> ne = nubeController.findNubeEntidad(Cliente.class, mon.getCliente().getCliId().longValue());
                    Monedero monNub = convertir(mon, (int) ne.getNubeId().getNubId());

                    String usuSic = "adminNube";

                    // A false result leaves the wallet pending; a whole pass of false results
                    // stops the loop.
                    if(JalralioEA.jalralioEA.editarMonedero(monNub, (int) ne.getNubeId().getNubId(), usuSic)){
                        System.out.println("Marcando monedero como editado");
                        na.setActualizado(true);
                        nubeController.editar(na);
                        avance = true;
                    }
                }
                r = nubeController.monederoPorEditar();
            } while (r > 0 && avance);
        }
    }
}
