// Stands in for the host application's entity Sincronizar.
package jalralio.smodulos.jpa;

import javax.persistence.*;

@Entity
public class Sincronizar {
    @Id @GeneratedValue(strategy = GenerationType.TABLE)
    private Integer sinId;
    private Boolean sincronizado;

    public Sincronizar() {
    }

    public void setSincronizado(Boolean sincronizado) { this.sincronizado = sincronizado; }
}
