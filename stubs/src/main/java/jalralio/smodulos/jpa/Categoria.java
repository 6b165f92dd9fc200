// Stands in for the host application's entity Categoria.
package jalralio.smodulos.jpa;

import javax.persistence.*;

@Entity
public class Categoria {
    @Id @GeneratedValue(strategy = GenerationType.TABLE)
    private Integer catId;
    private String nombre;
    private int status;
    @ManyToOne
    private Departamento departamento;

    public Categoria() {
    }

    public Categoria(Integer catId, String nombre, int status) {
        this.catId = catId;
        this.nombre = nombre;
        this.status = status;
    }

    public Integer getCatId() { return catId; }
    public String getNombre() { return nombre; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public Departamento getDepartamento() { return departamento; }
    public void setDepartamento(Departamento departamento) { this.departamento = departamento; }
}
