// Stands in for the host application's class NubeHistorialEditar: a linked row with its pending edit.
package jalralio.smodulos;

import jalralio.smodulos.jpa.NubeAct;

public class NubeHistorialEditar<T> {
    private final T entidad;
    private final NubeAct nubeAct;

    public NubeHistorialEditar(T entidad, NubeAct nubeAct) {
        this.entidad = entidad;
        this.nubeAct = nubeAct;
    }

    public T getEntidad() { return entidad; }
    public NubeAct getNubeAct() { return nubeAct; }
}
