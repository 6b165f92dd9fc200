// Stands in for the host application's entity DetalleT.
package jalralio.smodulos.jpa;

import java.math.BigDecimal;
import java.util.List;
import javax.persistence.*;

@Entity
public class DetalleT {
    @EmbeddedId
    private DetalleTPK detalleTPK;
    private String clave;
    private String descripcion;
    private BigDecimal cantidad;
    private String unidad;
    private BigDecimal precioSin;
    private BigDecimal precioCon;
    private BigDecimal importeSin;
    private BigDecimal importeCon;
    private Boolean receta;
    private int orden;
    private int movTra;
    private int movTraC;
    @ManyToOne @JoinColumn(name = "artId", referencedColumnName = "artId", insertable = false, updatable = false)
    private Articulo articulo;
    @ManyToOne @JoinColumn(name = "traId", referencedColumnName = "traId", insertable = false, updatable = false)
    private Traspaso traspaso;
    @OneToMany(mappedBy = "detalleT")
    private List<DetallePaqT> detallePaqTList;
    @OneToMany(mappedBy = "detalleT")
    private List<DetalleTLote> detalleTLoteList;

    public DetalleT() {
    }

    public DetalleT(DetalleTPK detalleTPK, String clave, String descripcion, BigDecimal cantidad, String unidad, BigDecimal precioSin, BigDecimal precioCon, BigDecimal importeSin, BigDecimal importeCon, boolean receta, int orden, int movTra, int movTraC) {
        this.detalleTPK = detalleTPK;
        this.clave = clave;
        this.descripcion = descripcion;
        this.cantidad = cantidad;
        this.unidad = unidad;
        this.precioSin = precioSin;
        this.precioCon = precioCon;
        this.importeSin = importeSin;
        this.importeCon = importeCon;
        this.receta = receta;
        this.orden = orden;
        this.movTra = movTra;
        this.movTraC = movTraC;
    }

    public DetalleTPK getDetalleTPK() { return detalleTPK; }
    public String getClave() { return clave; }
    public String getDescripcion() { return descripcion; }
    public BigDecimal getCantidad() { return cantidad; }
    public String getUnidad() { return unidad; }
    public BigDecimal getPrecioSin() { return precioSin; }
    public BigDecimal getPrecioCon() { return precioCon; }
    public BigDecimal getImporteSin() { return importeSin; }
    public BigDecimal getImporteCon() { return importeCon; }
    public Boolean getReceta() { return receta; }
    public int getOrden() { return orden; }
    public int getMovTra() { return movTra; }
    public int getMovTraC() { return movTraC; }
    public void setMovTraC(int movTraC) { this.movTraC = movTraC; }
    public Articulo getArticulo() { return articulo; }
    public List<DetallePaqT> getDetallePaqTList() { return detallePaqTList; }
    public List<DetalleTLote> getDetalleTLoteList() { return detalleTLoteList; }
}
