// Stands in for the host application's entity Caja.
package jalralio.smodulos.jpa;

import javax.persistence.*;

@Entity
public class Caja {
    @Id @GeneratedValue(strategy = GenerationType.TABLE)
    private Integer cajId;
    private String nombre;

    public Caja() {
    }

    public String getNombre() { return nombre; }
}
