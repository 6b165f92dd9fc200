// Stands in for the host application's entity NubeId.
package jalralio.smodulos.jpa;

import javax.persistence.*;

@Entity
public class NubeId {
    @EmbeddedId
    private NubeIdPK nubeIdPK;
    private long nubId;

    public NubeId() {
    }

    public NubeId(NubeIdPK nubeIdPK) {
        this.nubeIdPK = nubeIdPK;
    }

    public NubeId(NubeIdPK nubeIdPK, long nubId) {
        this.nubeIdPK = nubeIdPK;
        this.nubId = nubId;
    }

    public NubeIdPK getNubeIdPK() { return nubeIdPK; }
    public long getNubId() { return nubId; }
    public void setNubId(long nubId) { this.nubId = nubId; }
}
