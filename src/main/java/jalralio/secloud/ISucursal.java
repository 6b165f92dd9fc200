/*
 * Callback that receives the branch the user picked in the dialog.
 */
package jalralio.secloud;

import jalralio.nube.ws.Sucursal;

public interface ISucursal {
    public void setSucursal(Sucursal sucursal);
}
