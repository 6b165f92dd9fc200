// Stands in for the host application's entity Traspaso.
package jalralio.smodulos.jpa;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import javax.persistence.*;

@Entity
public class Traspaso {
    @Id @GeneratedValue(strategy = GenerationType.TABLE)
    private Long traId;
    private Integer folio;
    private Integer sucOri;
    private Integer sucDes;
    private String aliasOri;
    private String aliasDes;
    @Temporal(TemporalType.TIMESTAMP)
    private Date fecha;
    private BigDecimal total;
    private String comentario;
    private int status;
    @Temporal(TemporalType.TIMESTAMP)
    private Date fechaApl;
    private Integer sucCan;
    @Temporal(TemporalType.TIMESTAMP)
    private Date fechaCan;
    @ManyToOne
    private SolicitudTraspaso solicitudTraspaso;
    @OneToMany(mappedBy = "traspaso")
    private List<DetalleT> detalleTList;

    public Traspaso() {
    }

    public Traspaso(Long traId, Integer folio, Integer sucOri, Integer sucDes, String aliasOri, String aliasDes, Date fecha, BigDecimal total, String comentario, int status) {
        this.traId = traId;
        this.folio = folio;
        this.sucOri = sucOri;
        this.sucDes = sucDes;
        this.aliasOri = aliasOri;
        this.aliasDes = aliasDes;
        this.fecha = fecha;
        this.total = total;
        this.comentario = comentario;
        this.status = status;
    }

    public Long getTraId() { return traId; }
    public Integer getFolio() { return folio; }
    public Integer getSucOri() { return sucOri; }
    public Integer getSucDes() { return sucDes; }
    public String getAliasOri() { return aliasOri; }
    public String getAliasDes() { return aliasDes; }
    public Date getFecha() { return fecha; }
    public BigDecimal getTotal() { return total; }
    public String getComentario() { return comentario; }
    public int getStatus() { return status; }
    public Date getFechaApl() { return fechaApl; }
    public void setFechaApl(Date fechaApl) { this.fechaApl = fechaApl; }
    public Integer getSucCan() { return sucCan; }
    public void setSucCan(Integer sucCan) { this.sucCan = sucCan; }
    public Date getFechaCan() { return fechaCan; }
    public void setFechaCan(Date fechaCan) { this.fechaCan = fechaCan; }
    public SolicitudTraspaso getSolicitudTraspaso() { return solicitudTraspaso; }
    public void setSolicitudTraspaso(SolicitudTraspaso solicitudTraspaso) { this.solicitudTraspaso = solicitudTraspaso; }
    public List<DetalleT> getDetalleTList() { return detalleTList; }
}
