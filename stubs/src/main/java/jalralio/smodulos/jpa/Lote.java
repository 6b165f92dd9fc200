// Stands in for the host application's entity Lote.
package jalralio.smodulos.jpa;

import java.math.BigDecimal;
import java.util.Date;
import javax.persistence.*;

@Entity
public class Lote {
    @Id @GeneratedValue(strategy = GenerationType.TABLE)
    private Long lotId;
    private String numLote;
    @Temporal(TemporalType.TIMESTAMP)
    private Date fechaFab;
    @Temporal(TemporalType.TIMESTAMP)
    private Date fechaCad;
    private BigDecimal exisInicial;
    private BigDecimal exisActual;
    private int status;
    @ManyToOne
    private Articulo articulo;
    @ManyToOne
    private Traspaso traspaso;

    public Lote() {
    }

    public Lote(Long lotId, String numLote, Date fechaFab, Date fechaCad, BigDecimal exisInicial, BigDecimal exisActual, int status) {
        this.lotId = lotId;
        this.numLote = numLote;
        this.fechaFab = fechaFab;
        this.fechaCad = fechaCad;
        this.exisInicial = exisInicial;
        this.exisActual = exisActual;
        this.status = status;
    }

    public Long getLotId() { return lotId; }
    public String getNumLote() { return numLote; }
    public Date getFechaFab() { return fechaFab; }
    public Date getFechaCad() { return fechaCad; }
    public BigDecimal getExisActual() { return exisActual; }
    public void setExisActual(BigDecimal exisActual) { this.exisActual = exisActual; }
    public void setArticulo(Articulo articulo) { this.articulo = articulo; }
    public void setTraspaso(Traspaso traspaso) { this.traspaso = traspaso; }
}
