// Stands in for the host application's entity DetallePaqTLote.
package jalralio.smodulos.jpa;

import java.math.BigDecimal;
import javax.persistence.*;

@Entity
public class DetallePaqTLote {
    @EmbeddedId
    private DetallePaqTLotePK detallePaqTLotePK;
    private BigDecimal cantidad;
    @ManyToOne @JoinColumn(name = "lotId", referencedColumnName = "lotId", insertable = false, updatable = false)
    private Lote lote;
    @ManyToOne @JoinColumns({@JoinColumn(name = "traId", referencedColumnName = "traId", insertable = false, updatable = false), @JoinColumn(name = "paquete", referencedColumnName = "paquete", insertable = false, updatable = false), @JoinColumn(name = "articulo", referencedColumnName = "articulo", insertable = false, updatable = false)})
    private DetallePaqT detallePaqT;

    public DetallePaqTLote() {
    }

    public DetallePaqTLote(DetallePaqTLotePK detallePaqTLotePK, BigDecimal cantidad) {
        this.detallePaqTLotePK = detallePaqTLotePK;
        this.cantidad = cantidad;
    }

    public DetallePaqTLotePK getDetallePaqTLotePK() { return detallePaqTLotePK; }
    public BigDecimal getCantidad() { return cantidad; }
    public Lote getLote() { return lote; }
    public void setLote(Lote lote) { this.lote = lote; }
}
