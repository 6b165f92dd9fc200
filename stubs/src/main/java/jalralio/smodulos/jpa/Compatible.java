// Stands in for the host application's entity Compatible.
package jalralio.smodulos.jpa;

import javax.persistence.*;

@Entity
public class Compatible {
    @Id @GeneratedValue(strategy = GenerationType.TABLE)
    private Long comId;
    @ManyToOne
    private Articulo articulo;
    @ManyToOne
    private Articulo articulo1;

    public Compatible() {
    }

    public Compatible(Articulo articulo, Articulo articulo1) {
        this.articulo = articulo;
        this.articulo1 = articulo1;
    }

    public Articulo getArticulo1() { return articulo1; }
}
