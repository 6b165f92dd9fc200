// Stands in for the host application's entity Unidad.
package jalralio.smodulos.jpa;

import javax.persistence.*;

@Entity
public class Unidad {
    @Id @GeneratedValue(strategy = GenerationType.TABLE)
    private Integer uniId;
    private String nombre;
    private int status;

    public Unidad() {
    }

    public Unidad(Integer uniId, String nombre, int status) {
        this.uniId = uniId;
        this.nombre = nombre;
        this.status = status;
    }

    public Integer getUniId() { return uniId; }
    public String getNombre() { return nombre; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
}
