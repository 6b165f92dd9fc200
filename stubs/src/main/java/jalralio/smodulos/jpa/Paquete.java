// Stands in for the host application's entity Paquete.
package jalralio.smodulos.jpa;

import java.math.BigDecimal;
import javax.persistence.*;

@Entity
public class Paquete {
    @EmbeddedId
    private PaquetePK paquetePK;
    private BigDecimal cantidad;
    @ManyToOne @JoinColumn(name = "paquete", referencedColumnName = "artId", insertable = false, updatable = false)
    private Articulo articulo1;

    public Paquete() {
    }

    public Paquete(PaquetePK paquetePK, BigDecimal cantidad) {
        this.paquetePK = paquetePK;
        this.cantidad = cantidad;
    }

    public PaquetePK getPaquetePK() { return paquetePK; }
    public BigDecimal getCantidad() { return cantidad; }
}
