// Stands in for the host application's embedded key DetallePaqTLotePK.
package jalralio.smodulos.jpa;

import java.io.Serializable;
import java.util.Objects;
import javax.persistence.*;

@Embeddable
public class DetallePaqTLotePK implements Serializable {
    private long traId;
    private int paquete;
    private int articulo;
    private long lotId;

    public DetallePaqTLotePK() {
    }

    public DetallePaqTLotePK(long traId, int paquete, int articulo, long lotId) {
        this.traId = traId;
        this.paquete = paquete;
        this.articulo = articulo;
        this.lotId = lotId;
    }

    public void setLotId(long lotId) { this.lotId = lotId; }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DetallePaqTLotePK)) {
            return false;
        }
        DetallePaqTLotePK k = (DetallePaqTLotePK) o;
        return traId == k.traId && paquete == k.paquete && articulo == k.articulo && lotId == k.lotId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(traId, paquete, articulo, lotId);
    }
}
