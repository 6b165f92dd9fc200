// Stands in for the host application's entity ResumenCorteCaja.
package jalralio.smodulos.jpa;

import java.math.BigDecimal;
import java.util.List;
import javax.persistence.*;

@Entity
public class ResumenCorteCaja {
    @Id @GeneratedValue(strategy = GenerationType.TABLE)
    private Long rccId;
    @ManyToOne
    private CorteCaja corteCaja;
    private BigDecimal venCon;
    private BigDecimal venCre;
    private BigDecimal venConC;
    private BigDecimal venCreC;
    private BigDecimal comCon;
    private BigDecimal comCre;
    private BigDecimal comConC;
    private BigDecimal comCreC;
    private BigDecimal notCre;
    private BigDecimal notCreC;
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
    @OneToMany(mappedBy = "resumenCorteCaja")
    private List<ResumenTipoPago> resumenTipoPagoList;

    public ResumenCorteCaja() {
    }

    public Long getRccId() { return rccId; }
    public CorteCaja getCorteCaja() { return corteCaja; }
    public BigDecimal getVenCon() { return venCon; }
    public BigDecimal getVenCre() { return venCre; }
    public BigDecimal getVenConC() { return venConC; }
    public BigDecimal getVenCreC() { return venCreC; }
    public BigDecimal getComCon() { return comCon; }
    public BigDecimal getComCre() { return comCre; }
    public BigDecimal getComConC() { return comConC; }
    public BigDecimal getComCreC() { return comCreC; }
    public BigDecimal getNotCre() { return notCre; }
    public BigDecimal getNotCreC() { return notCreC; }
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
    public List<ResumenTipoPago> getResumenTipoPagoList() { return resumenTipoPagoList; }
}
