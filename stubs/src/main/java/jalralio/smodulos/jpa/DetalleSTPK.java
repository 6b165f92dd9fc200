// Stands in for the host application's embedded key DetalleSTPK.
package jalralio.smodulos.jpa;

import java.io.Serializable;
import java.util.Objects;
import javax.persistence.*;

@Embeddable
public class DetalleSTPK implements Serializable {
    private long strId;
    private int artId;

    public DetalleSTPK() {
    }

    public DetalleSTPK(long strId, int artId) {
        this.strId = strId;
        this.artId = artId;
    }

    public long getStrId() { return strId; }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DetalleSTPK)) {
            return false;
        }
        DetalleSTPK k = (DetalleSTPK) o;
        return strId == k.strId && artId == k.artId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(strId, artId);
    }
}
