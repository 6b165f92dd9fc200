// Stands in for the host application's entity ResumenTipoPago.
package jalralio.smodulos.jpa;

import java.math.BigDecimal;
import javax.persistence.*;

@Entity
public class ResumenTipoPago {
    @Id @GeneratedValue(strategy = GenerationType.TABLE)
    private Long rtpId;
    @ManyToOne
    private ResumenCorteCaja resumenCorteCaja;
    @ManyToOne
    private TipoPago tipoPago;
    private BigDecimal entVen;
    private BigDecimal entCre;
    private BigDecimal entComC;
    private BigDecimal entNotC;
    private BigDecimal entMov;
    private BigDecimal salCom;
    private BigDecimal salCre;
    private BigDecimal salVenC;
    private BigDecimal salNot;
    private BigDecimal salMov;

    public ResumenTipoPago() {
    }

    public TipoPago getTipoPago() { return tipoPago; }
    public BigDecimal getEntVen() { return entVen; }
    public BigDecimal getEntCre() { return entCre; }
    public BigDecimal getEntComC() { return entComC; }
    public BigDecimal getEntNotC() { return entNotC; }
    public BigDecimal getEntMov() { return entMov; }
    public BigDecimal getSalCom() { return salCom; }
    public BigDecimal getSalCre() { return salCre; }
    public BigDecimal getSalVenC() { return salVenC; }
    public BigDecimal getSalNot() { return salNot; }
    public BigDecimal getSalMov() { return salMov; }
}
