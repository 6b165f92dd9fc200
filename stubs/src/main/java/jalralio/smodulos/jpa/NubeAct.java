// Stands in for the host application's entity NubeAct.
package jalralio.smodulos.jpa;

import javax.persistence.*;

@Entity
public class NubeAct {
    @Id @GeneratedValue(strategy = GenerationType.TABLE)
    private Long actId;
    @ManyToOne @JoinColumns({@JoinColumn(name = "clase", referencedColumnName = "clase"), @JoinColumn(name = "locId", referencedColumnName = "locId")})
    private NubeId nubeId;
    @ManyToOne
    private Historial historial;
    private Boolean actualizado;

    public NubeAct() {
    }

    public NubeAct(NubeId nubeId, Historial historial, Boolean actualizado) {
        this.nubeId = nubeId;
        this.historial = historial;
        this.actualizado = actualizado;
    }

    public NubeId getNubeId() { return nubeId; }
    public Historial getHistorial() { return historial; }
    public Boolean getActualizado() { return actualizado; }
    public void setActualizado(Boolean actualizado) { this.actualizado = actualizado; }
}
