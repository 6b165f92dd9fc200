package jalralio.ea.ws;

import org.apache.axis.client.Stub;

import jalralio.sacciones.JalralioException;

/**
 * Configura las credenciales del stub del Web Service de la nube
 */
public class ServiceEA {

    /**
     * Both credentials pass through JalralioException.check before being set.
     */
    public static void stub(Stub stub) {
        stub.setUsername(JalralioException.check("KuraaMvmoWSTUxaTippWRHby55B81Wlr"));
        stub.setPassword(JalralioException.check("5zncv+ljbrhY31JIjnCS2hcVOs0qSlHO"));
    }
}
