// Stands in for the host application's class HistorialAuxiliar: the logged-in user.
package jalralio.smodulos;

import jalralio.smodulos.jpa.Usuario;

public class HistorialAuxiliar {
    private static volatile Usuario usuario;

    public static Usuario getUsuario() { return usuario; }
    public static void setUsuario(Usuario u) { usuario = u; }
}
