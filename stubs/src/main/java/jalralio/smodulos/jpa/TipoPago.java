// Stands in for the host application's entity TipoPago.
package jalralio.smodulos.jpa;

import javax.persistence.*;

@Entity
public class TipoPago {
    @Id @GeneratedValue(strategy = GenerationType.TABLE)
    private Integer tpaId;

    public TipoPago() {
    }

    public Integer getTpaId() { return tpaId; }
}
