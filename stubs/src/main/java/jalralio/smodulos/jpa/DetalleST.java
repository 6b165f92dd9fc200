// Stands in for the host application's entity DetalleST.
package jalralio.smodulos.jpa;

import java.math.BigDecimal;
import java.util.List;
import javax.persistence.*;

@Entity
public class DetalleST {
    @EmbeddedId
    private DetalleSTPK detalleSTPK;
    private String clave;
    private String descripcion;
    private BigDecimal cantidad;
    private String unidad;
    private int orden;
    private int movSolTra;
    private int movSolTraC;
    @ManyToOne @JoinColumn(name = "artId", referencedColumnName = "artId", insertable = false, updatable = false)
    private Articulo articulo;
    @ManyToOne @JoinColumn(name = "strId", referencedColumnName = "strId", insertable = false, updatable = false)
    private SolicitudTraspaso solicitudTraspaso;
    @OneToMany(mappedBy = "detalleST")
    private List<DetallePaqST> detallePaqSTList;

    public DetalleST() {
    }

    public DetalleST(DetalleSTPK detalleSTPK, String clave, String descripcion, BigDecimal cantidad, String unidad, int orden, int movSolTra, int movSolTraC) {
        this.detalleSTPK = detalleSTPK;
        this.clave = clave;
        this.descripcion = descripcion;
        this.cantidad = cantidad;
        this.unidad = unidad;
        this.orden = orden;
        this.movSolTra = movSolTra;
        this.movSolTraC = movSolTraC;
    }

    public DetalleSTPK getDetalleSTPK() { return detalleSTPK; }
    public String getClave() { return clave; }
    public String getDescripcion() { return descripcion; }
    public BigDecimal getCantidad() { return cantidad; }
    public String getUnidad() { return unidad; }
    public int getOrden() { return orden; }
    public int getMovSolTra() { return movSolTra; }
    public int getMovSolTraC() { return movSolTraC; }
    public Articulo getArticulo() { return articulo; }
    public List<DetallePaqST> getDetallePaqSTList() { return detallePaqSTList; }
}
