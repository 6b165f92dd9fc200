// Stands in for the host application's entity Impuesto.
package jalralio.smodulos.jpa;

import java.math.BigDecimal;
import javax.persistence.*;

@Entity
@Table(name = "impuesto")
public class Impuesto {
    @Id @Column(name = "imp_id") @TableGenerator(name = "impuesto", allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "impuesto")
    private Integer impId;
    private String nombre;
    private BigDecimal impuesto;
    private Boolean impreso;
    private Boolean tras;
    private Boolean local;
    private Boolean aplicarIVA;
    private int orden;
    private int status;

    public Impuesto() {
    }

    public Impuesto(Integer impId, String nombre, BigDecimal impuesto, boolean impreso, boolean tras, boolean local, boolean aplicarIVA, int orden, int status) {
        this.impId = impId;
        this.nombre = nombre;
        this.impuesto = impuesto;
        this.impreso = impreso;
        this.tras = tras;
        this.local = local;
        this.aplicarIVA = aplicarIVA;
        this.orden = orden;
        this.status = status;
    }

    public Integer getImpId() { return impId; }
    public String getNombre() { return nombre; }
    public BigDecimal getImpuesto() { return impuesto; }
    public Boolean getImpreso() { return impreso; }
    public Boolean getTras() { return tras; }
    public Boolean getLocal() { return local; }
    public Boolean getAplicarIVA() { return aplicarIVA; }
    public int getOrden() { return orden; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
}
