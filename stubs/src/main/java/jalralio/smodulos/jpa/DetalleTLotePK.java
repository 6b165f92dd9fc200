// Stands in for the host application's embedded key DetalleTLotePK.
package jalralio.smodulos.jpa;

import java.io.Serializable;
import java.util.Objects;
import javax.persistence.*;

@Embeddable
public class DetalleTLotePK implements Serializable {
    private long traId;
    private int artId;
    private long lotId;

    public DetalleTLotePK() {
    }

    public DetalleTLotePK(long traId, int artId, long lotId) {
        this.traId = traId;
        this.artId = artId;
        this.lotId = lotId;
    }

    public void setLotId(long lotId) { this.lotId = lotId; }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DetalleTLotePK)) {
            return false;
        }
        DetalleTLotePK k = (DetalleTLotePK) o;
        return traId == k.traId && artId == k.artId && lotId == k.lotId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(traId, artId, lotId);
    }
}
