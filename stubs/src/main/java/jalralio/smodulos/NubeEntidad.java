// Stands in for the host application's class NubeEntidad: a local row with its cloud link.
package jalralio.smodulos;

import jalralio.smodulos.jpa.NubeId;

public class NubeEntidad<T> {
    private final T entidad;
    private final NubeId nubeId;

    public NubeEntidad(T entidad, NubeId nubeId) {
        this.entidad = entidad;
        this.nubeId = nubeId;
    }

    public T getEntidad() { return entidad; }
    public NubeId getNubeId() { return nubeId; }
}
