// Stands in for the host application's entity DetalleTLote.
package jalralio.smodulos.jpa;

import java.math.BigDecimal;
import javax.persistence.*;

@Entity
public class DetalleTLote {
    @EmbeddedId
    private DetalleTLotePK detalleTLotePK;
    private BigDecimal cantidad;
    @ManyToOne @JoinColumn(name = "lotId", referencedColumnName = "lotId", insertable = false, updatable = false)
    private Lote lote;
    @ManyToOne @JoinColumns({@JoinColumn(name = "traId", referencedColumnName = "traId", insertable = false, updatable = false), @JoinColumn(name = "artId", referencedColumnName = "artId", insertable = false, updatable = false)})
    private DetalleT detalleT;

    public DetalleTLote() {
    }

    public DetalleTLote(DetalleTLotePK detalleTLotePK, BigDecimal cantidad) {
        this.detalleTLotePK = detalleTLotePK;
        this.cantidad = cantidad;
    }

    public DetalleTLotePK getDetalleTLotePK() { return detalleTLotePK; }
    public BigDecimal getCantidad() { return cantidad; }
    public Lote getLote() { return lote; }
    public void setLote(Lote lote) { this.lote = lote; }
}
