// Stands in for the host application's entity Resumen.
package jalralio.smodulos.jpa;

import java.math.BigDecimal;
import java.util.Date;
import javax.persistence.*;
import static java.math.BigDecimal.ZERO;

@Entity
public class Resumen {
    @Id @GeneratedValue(strategy = GenerationType.TABLE)
    private Long resId;
    @Temporal(TemporalType.TIMESTAMP)
    private Date fechaGen;
    @Temporal(TemporalType.TIMESTAMP)
    private Date fechaIni;
    @Temporal(TemporalType.TIMESTAMP)
    private Date fechaFin;
    private BigDecimal venCon = ZERO;
    private BigDecimal venCre = ZERO;
    private BigDecimal venConC = ZERO;
    private BigDecimal venCreC = ZERO;
    private BigDecimal comCon = ZERO;
    private BigDecimal comCre = ZERO;
    private BigDecimal comConC = ZERO;
    private BigDecimal comCreC = ZERO;
    private BigDecimal notCre = ZERO;
    private BigDecimal notCreC = ZERO;
    private BigDecimal entVen = ZERO;
    private BigDecimal entCre = ZERO;
    private BigDecimal entComC = ZERO;
    private BigDecimal entNotC = ZERO;
    private BigDecimal entMov = ZERO;
    private BigDecimal salCom = ZERO;
    private BigDecimal salCre = ZERO;
    private BigDecimal salVenC = ZERO;
    private BigDecimal salNot = ZERO;
    private BigDecimal salMov = ZERO;
    private BigDecimal utiVenCon = ZERO;
    private BigDecimal utiCreRec = ZERO;
    private BigDecimal utiVen = ZERO;
    private BigDecimal utiVenCan = ZERO;
    private int docTic;
    private int docTicC;
    private int docNot;
    private int docNotC;
    private int docRem;
    private int docRemC;
    private int docFac;
    private int docFacC;
    private int docCbb;
    private int docCbbC;
    private int docCfdi;
    private int docCfdiC;
    private int docCom;
    private int docComC;
    private int docCot;
    private int docCotC;
    private int docAjuInv;
    private int docInvIni;
    private int docTraInv;
    private int docTraInvC;
    private int docNotCre;
    private int docNotCreC;
    private BigDecimal facCon = ZERO;
    private BigDecimal facConC = ZERO;
    private BigDecimal facCbbCon = ZERO;
    private BigDecimal facCbbConC = ZERO;
    private BigDecimal facCfdiCon = ZERO;
    private BigDecimal facCfdiConC = ZERO;
    private BigDecimal facCre = ZERO;
    private BigDecimal facCreC = ZERO;
    private BigDecimal facCbbCre = ZERO;
    private BigDecimal facCbbCreC = ZERO;
    private BigDecimal facCfdiCre = ZERO;
    private BigDecimal facCfdiCreC = ZERO;
    private BigDecimal creRecFac = ZERO;
    private BigDecimal totInvCom = ZERO;
    private BigDecimal totInvVen = ZERO;
    private BigDecimal totCreCli = ZERO;
    private BigDecimal totCreCliV = ZERO;
    private BigDecimal totCrePro = ZERO;
    private BigDecimal totCreProV = ZERO;
    private int tipo;

    public Resumen() {
    }

    public Resumen(Long resId, Date fechaGen, Date fechaIni, Date fechaFin, int tipo) {
        this.resId = resId;
        this.fechaGen = fechaGen;
        this.fechaIni = fechaIni;
        this.fechaFin = fechaFin;
        this.tipo = tipo;
    }

    public Long getResId() { return resId; }
    public Date getFechaGen() { return fechaGen; }
    public Date getFechaIni() { return fechaIni; }
    public Date getFechaFin() { return fechaFin; }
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
    public BigDecimal getUtiVenCon() { return utiVenCon; }
    public BigDecimal getUtiCreRec() { return utiCreRec; }
    public BigDecimal getUtiVen() { return utiVen; }
    public BigDecimal getUtiVenCan() { return utiVenCan; }
    public int getDocTic() { return docTic; }
    public int getDocTicC() { return docTicC; }
    public int getDocNot() { return docNot; }
    public int getDocNotC() { return docNotC; }
    public int getDocRem() { return docRem; }
    public int getDocRemC() { return docRemC; }
    public int getDocFac() { return docFac; }
    public int getDocFacC() { return docFacC; }
    public int getDocCbb() { return docCbb; }
    public int getDocCbbC() { return docCbbC; }
    public int getDocCfdi() { return docCfdi; }
    public int getDocCfdiC() { return docCfdiC; }
    public int getDocCom() { return docCom; }
    public int getDocComC() { return docComC; }
    public int getDocCot() { return docCot; }
    public int getDocCotC() { return docCotC; }
    public int getDocAjuInv() { return docAjuInv; }
    public int getDocInvIni() { return docInvIni; }
    public int getDocTraInv() { return docTraInv; }
    public int getDocTraInvC() { return docTraInvC; }
    public int getDocNotCre() { return docNotCre; }
    public int getDocNotCreC() { return docNotCreC; }
    public BigDecimal getFacCon() { return facCon; }
    public BigDecimal getFacConC() { return facConC; }
    public BigDecimal getFacCbbCon() { return facCbbCon; }
    public BigDecimal getFacCbbConC() { return facCbbConC; }
    public BigDecimal getFacCfdiCon() { return facCfdiCon; }
    public BigDecimal getFacCfdiConC() { return facCfdiConC; }
    public BigDecimal getFacCre() { return facCre; }
    public BigDecimal getFacCreC() { return facCreC; }
    public BigDecimal getFacCbbCre() { return facCbbCre; }
    public BigDecimal getFacCbbCreC() { return facCbbCreC; }
    public BigDecimal getFacCfdiCre() { return facCfdiCre; }
    public BigDecimal getFacCfdiCreC() { return facCfdiCreC; }
    public BigDecimal getCreRecFac() { return creRecFac; }
    public BigDecimal getTotInvCom() { return totInvCom; }
    public BigDecimal getTotInvVen() { return totInvVen; }
    public BigDecimal getTotCreCli() { return totCreCli; }
    public BigDecimal getTotCreCliV() { return totCreCliV; }
    public BigDecimal getTotCrePro() { return totCrePro; }
    public BigDecimal getTotCreProV() { return totCreProV; }
    public int getTipo() { return tipo; }
}
