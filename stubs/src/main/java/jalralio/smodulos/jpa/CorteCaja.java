// Stands in for the host application's entity CorteCaja.
package jalralio.smodulos.jpa;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import javax.persistence.*;

@Entity
public class CorteCaja {
    @Id @GeneratedValue(strategy = GenerationType.TABLE)
    private Long corId;
    @Temporal(TemporalType.TIMESTAMP)
    private Date fecha;
    private BigDecimal contado;
    private BigDecimal calculado;
    private BigDecimal diferencia;
    private BigDecimal retiro;
    @ManyToOne
    private Caja caja;
    @OneToMany(mappedBy = "corteCaja")
    private List<CorteTipoPago> corteTipoPagoList;

    public CorteCaja() {
    }

    public Long getCorId() { return corId; }
    public Date getFecha() { return fecha; }
    public BigDecimal getContado() { return contado; }
    public BigDecimal getCalculado() { return calculado; }
    public BigDecimal getDiferencia() { return diferencia; }
    public BigDecimal getRetiro() { return retiro; }
    public Caja getCaja() { return caja; }
    public List<CorteTipoPago> getCorteTipoPagoList() { return corteTipoPagoList; }
}
