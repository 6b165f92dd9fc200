// Stands in for the host application's class NubeHistorial: a row not yet uploaded with its audit entry.
package jalralio.smodulos;

import jalralio.smodulos.jpa.Historial;

public class NubeHistorial<T> {
    private final T entidad;
    private final Historial historial;

    public NubeHistorial(T entidad, Historial historial) {
        this.entidad = entidad;
        this.historial = historial;
    }

    public T getEntidad() { return entidad; }
    public Historial getHistorial() { return historial; }
}
