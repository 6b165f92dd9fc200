// Stands in for the host application's entity SolicitudTraspaso.
package jalralio.smodulos.jpa;

import java.util.Date;
import java.util.List;
import javax.persistence.*;

@Entity
public class SolicitudTraspaso {
    @Id @GeneratedValue(strategy = GenerationType.TABLE)
    private Long strId;
    private Integer folio;
    private Integer sucOri;
    private Integer sucDes;
    private String aliasOri;
    private String aliasDes;
    @Temporal(TemporalType.TIMESTAMP)
    private Date fecha;
    private String comentario;
    private int status;
    private Integer sucCan;
    @Temporal(TemporalType.TIMESTAMP)
    private Date fechaCan;
    @OneToMany(mappedBy = "solicitudTraspaso")
    private List<DetalleST> detalleSTList;

    public SolicitudTraspaso() {
    }

    public SolicitudTraspaso(Long strId, Integer folio, Integer sucOri, Integer sucDes, String aliasOri, String aliasDes, Date fecha, String comentario, int status) {
        this.strId = strId;
        this.folio = folio;
        this.sucOri = sucOri;
        this.sucDes = sucDes;
        this.aliasOri = aliasOri;
        this.aliasDes = aliasDes;
        this.fecha = fecha;
        this.comentario = comentario;
        this.status = status;
    }

    public Long getStrId() { return strId; }
    public Integer getFolio() { return folio; }
    public Integer getSucOri() { return sucOri; }
    public Integer getSucDes() { return sucDes; }
    public String getAliasOri() { return aliasOri; }
    public String getAliasDes() { return aliasDes; }
    public Date getFecha() { return fecha; }
    public String getComentario() { return comentario; }
    public int getStatus() { return status; }
    public Integer getSucCan() { return sucCan; }
    public void setSucCan(Integer sucCan) { this.sucCan = sucCan; }
    public Date getFechaCan() { return fechaCan; }
    public void setFechaCan(Date fechaCan) { this.fechaCan = fechaCan; }
    public List<DetalleST> getDetalleSTList() { return detalleSTList; }
}
