// Stands in for the host application's entity Historial.
package jalralio.smodulos.jpa;

import java.util.Date;
import javax.persistence.*;

@Entity
public class Historial {
    @Id @GeneratedValue(strategy = GenerationType.TABLE)
    private Long hisId;
    @ManyToOne
    private Usuario usuario;
    private String clase;
    private long locId;
    @Temporal(TemporalType.TIMESTAMP)
    private Date fecha;

    public Historial() {
    }

    public Historial(Usuario usuario, String clase, long locId, Date fecha) {
        this.usuario = usuario;
        this.clase = clase;
        this.locId = locId;
        this.fecha = fecha;
    }

    public Usuario getUsuario() { return usuario; }
}
