// Stands in for the host application's entity CorteTipoPago.
package jalralio.smodulos.jpa;

import java.math.BigDecimal;
import javax.persistence.*;

@Entity
public class CorteTipoPago {
    @Id @GeneratedValue(strategy = GenerationType.TABLE)
    private Long ctpId;
    @ManyToOne
    private CorteCaja corteCaja;
    @ManyToOne
    private TipoPago tipoPago;
    private BigDecimal contado;
    private BigDecimal calculado;
    private BigDecimal diferencia;
    private BigDecimal retiro;

    public CorteTipoPago() {
    }

    public TipoPago getTipoPago() { return tipoPago; }
    public BigDecimal getContado() { return contado; }
    public BigDecimal getCalculado() { return calculado; }
    public BigDecimal getDiferencia() { return diferencia; }
    public BigDecimal getRetiro() { return retiro; }
}
