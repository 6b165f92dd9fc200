// Stands in for the host application's entity DetallePaqST.
package jalralio.smodulos.jpa;

import java.math.BigDecimal;
import javax.persistence.*;

@Entity
public class DetallePaqST {
    @EmbeddedId
    private DetallePaqSTPK detallePaqSTPK;
    private String clave;
    private String descripcion;
    private BigDecimal cantidad;
    private String unidad;
    private int paqSolTra;
    private int paqSolTraC;
    @ManyToOne @JoinColumns({@JoinColumn(name = "strId", referencedColumnName = "strId", insertable = false, updatable = false), @JoinColumn(name = "paquete", referencedColumnName = "artId", insertable = false, updatable = false)})
    private DetalleST detalleST;

    public DetallePaqST() {
    }

    public DetallePaqST(DetallePaqSTPK detallePaqSTPK, String clave, String descripcion, BigDecimal cantidad, String unidad, int paqSolTra, int paqSolTraC) {
        this.detallePaqSTPK = detallePaqSTPK;
        this.clave = clave;
        this.descripcion = descripcion;
        this.cantidad = cantidad;
        this.unidad = unidad;
        this.paqSolTra = paqSolTra;
        this.paqSolTraC = paqSolTraC;
    }

    public DetallePaqSTPK getDetallePaqSTPK() { return detallePaqSTPK; }
    public String getClave() { return clave; }
    public String getDescripcion() { return descripcion; }
    public BigDecimal getCantidad() { return cantidad; }
    public String getUnidad() { return unidad; }
    public int getPaqSolTra() { return paqSolTra; }
    public int getPaqSolTraC() { return paqSolTraC; }
}
