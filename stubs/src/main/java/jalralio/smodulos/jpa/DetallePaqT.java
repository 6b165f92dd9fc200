// Stands in for the host application's entity DetallePaqT.
package jalralio.smodulos.jpa;

import java.math.BigDecimal;
import java.util.List;
import javax.persistence.*;

@Entity
public class DetallePaqT {
    @EmbeddedId
    private DetallePaqTPK detallePaqTPK;
    private String clave;
    private String descripcion;
    private BigDecimal cantidad;
    private String unidad;
    private Boolean receta;
    private int paqTra;
    private int paqTraC;
    @ManyToOne @JoinColumn(name = "articulo", referencedColumnName = "artId", insertable = false, updatable = false)
    private Articulo articulo1;
    @ManyToOne @JoinColumns({@JoinColumn(name = "traId", referencedColumnName = "traId", insertable = false, updatable = false), @JoinColumn(name = "paquete", referencedColumnName = "artId", insertable = false, updatable = false)})
    private DetalleT detalleT;
    @OneToMany(mappedBy = "detallePaqT")
    private List<DetallePaqTLote> detallePaqTLoteList;

    public DetallePaqT() {
    }

    public DetallePaqT(DetallePaqTPK detallePaqTPK, String clave, String descripcion, BigDecimal cantidad, String unidad, boolean receta, int paqTra, int paqTraC) {
        this.detallePaqTPK = detallePaqTPK;
        this.clave = clave;
        this.descripcion = descripcion;
        this.cantidad = cantidad;
        this.unidad = unidad;
        this.receta = receta;
        this.paqTra = paqTra;
        this.paqTraC = paqTraC;
    }

    public DetallePaqTPK getDetallePaqTPK() { return detallePaqTPK; }
    public String getClave() { return clave; }
    public String getDescripcion() { return descripcion; }
    public BigDecimal getCantidad() { return cantidad; }
    public String getUnidad() { return unidad; }
    public Boolean getReceta() { return receta; }
    public int getPaqTra() { return paqTra; }
    public int getPaqTraC() { return paqTraC; }
    public void setPaqTraC(int paqTraC) { this.paqTraC = paqTraC; }
    public Articulo getArticulo1() { return articulo1; }
    public List<DetallePaqTLote> getDetallePaqTLoteList() { return detallePaqTLoteList; }
}
