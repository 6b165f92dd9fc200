// Stands in for the host application's embedded key DetallePaqTPK.
package jalralio.smodulos.jpa;

import java.io.Serializable;
import java.util.Objects;
import javax.persistence.*;

@Embeddable
public class DetallePaqTPK implements Serializable {
    private long traId;
    private int paquete;
    private int articulo;

    public DetallePaqTPK() {
    }

    public DetallePaqTPK(long traId, int paquete, int articulo) {
        this.traId = traId;
        this.paquete = paquete;
        this.articulo = articulo;
    }

    public long getTraId() { return traId; }
    public int getPaquete() { return paquete; }
    public int getArticulo() { return articulo; }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DetallePaqTPK)) {
            return false;
        }
        DetallePaqTPK k = (DetallePaqTPK) o;
        return traId == k.traId && paquete == k.paquete && articulo == k.articulo;
    }

    @Override
    public int hashCode() {
        return Objects.hash(traId, paquete, articulo);
    }
}
