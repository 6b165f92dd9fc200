// Stands in for the host application's entity NubeInc.
package jalralio.smodulos.jpa;

import javax.persistence.*;

@Entity
public class NubeInc {
    @Id @GeneratedValue(strategy = GenerationType.TABLE)
    private Long incId;
    private String clase;
    @Column(name = "locId")
    private long id;
    private Boolean revisada;

    public NubeInc() {
    }

    public NubeInc(String clase, long id, Boolean revisada) {
        this.clase = clase;
        this.id = id;
        this.revisada = revisada;
    }

    public long getId() { return id; }
    public void setRevisada(Boolean revisada) { this.revisada = revisada; }
}
