// Stands in for the host application's embedded key NubeIdPK.
package jalralio.smodulos.jpa;

import java.io.Serializable;
import java.util.Objects;
import javax.persistence.*;

@Embeddable
public class NubeIdPK implements Serializable {
    private String clase;
    private long locId;

    public NubeIdPK() {
    }

    public NubeIdPK(String clase, long locId) {
        this.clase = clase;
        this.locId = locId;
    }

    public long getLocId() { return locId; }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof NubeIdPK)) {
            return false;
        }
        NubeIdPK k = (NubeIdPK) o;
        return Objects.equals(clase, k.clase) && locId == k.locId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(clase, locId);
    }
}
