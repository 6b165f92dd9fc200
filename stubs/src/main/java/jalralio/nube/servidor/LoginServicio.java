// Stand-in for the vendor's login service: answers the configured account with this server's cloud service URL.
package jalralio.nube.servidor;

import java.rmi.RemoteException;

import jalralio.login.ws.LoginWS;
import jalralio.login.ws.NubeJalralioException;

public class LoginServicio implements LoginWS {

    public String getUrlWsdl(String user, String pass) throws RemoteException {
        if (!ServidorNube.user.equals(user) || !ServidorNube.pass.equals(pass)) {
            throw new NubeJalralioException("Usuario o contraseña incorrectos");
        }
        return ServidorNube.url + "NubeJalralioPort";
    }

    public String getUrlApp(String user, String pass) throws RemoteException {
        return getUrlWsdl(user, pass);
    }
}
