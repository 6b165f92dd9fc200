// Stands in for the host application's entity Departamento.
package jalralio.smodulos.jpa;

import java.math.BigDecimal;
import javax.persistence.*;

@Entity
public class Departamento {
    @Id @GeneratedValue(strategy = GenerationType.TABLE)
    private Integer depId;
    private String nombre;
    private Boolean restringido;
    private BigDecimal porcentaje;
    private int status;

    public Departamento() {
    }

    public Departamento(Integer depId, String nombre, boolean restringido, BigDecimal porcentaje, int status) {
        this.depId = depId;
        this.nombre = nombre;
        this.restringido = restringido;
        this.porcentaje = porcentaje;
        this.status = status;
    }

    public Integer getDepId() { return depId; }
    public String getNombre() { return nombre; }
    public Boolean getRestringido() { return restringido; }
    public BigDecimal getPorcentaje() { return porcentaje; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
}
