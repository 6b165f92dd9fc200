// Stands in for the host application's entity MovimientoMon.
package jalralio.smodulos.jpa;

import java.util.Date;
import javax.persistence.*;

@Entity
public class MovimientoMon {
    @Id @GeneratedValue(strategy = GenerationType.TABLE)
    private Long momId;
    @ManyToOne
    private Monedero monedero;
    private String monedas;
    private String puntos;
    @Temporal(TemporalType.TIMESTAMP)
    private Date fecha;
    private String comentario;
    private int tipo;
    private int status;

    public MovimientoMon() {
    }

    public Long getMomId() { return momId; }
    public Monedero getMonedero() { return monedero; }
    public String getMonedas() { return monedas; }
    public String getPuntos() { return puntos; }
    public Date getFecha() { return fecha; }
    public String getComentario() { return comentario; }
    public int getTipo() { return tipo; }
    public int getStatus() { return status; }
}
