// Stands in for the host application's embedded key DetalleTPK.
package jalralio.smodulos.jpa;

import java.io.Serializable;
import java.util.Objects;
import javax.persistence.*;

@Embeddable
public class DetalleTPK implements Serializable {
    private long traId;
    private int artId;

    public DetalleTPK() {
    }

    public DetalleTPK(long traId, int artId) {
        this.traId = traId;
        this.artId = artId;
    }

    public long getTraId() { return traId; }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DetalleTPK)) {
            return false;
        }
        DetalleTPK k = (DetalleTPK) o;
        return traId == k.traId && artId == k.artId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(traId, artId);
    }
}
