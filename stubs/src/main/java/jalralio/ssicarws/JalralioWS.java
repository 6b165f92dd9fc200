// Stand-in for the host application's client of its vendor's licence/update server (always refuses).
package jalralio.ssicarws;

import java.rmi.RemoteException;

public class JalralioWS {
    public static JalralioWS jalralioWS = new JalralioWS();

    public String getVersion() {
        return System.getProperty("jalralio.version", "1.0");
    }

    public int getUpcId() {
        return Integer.getInteger("jalralio.upcId", 1);
    }

    /**
     * Days left of the update subscription: always 0, no licence is granted.
     */
    public int diasRestantesActualizacionV2(String claveApi, String usuario, String password, Integer sucId, String usuarioNube)
            throws RemoteException, JalralioExceptionWS {
        return 0;
    }
}
