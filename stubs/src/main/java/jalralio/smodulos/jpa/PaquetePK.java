// Stands in for the host application's embedded key PaquetePK.
package jalralio.smodulos.jpa;

import java.io.Serializable;
import java.util.Objects;
import javax.persistence.*;

@Embeddable
public class PaquetePK implements Serializable {
    private int paquete;
    private int articulo;

    public PaquetePK() {
    }

    public PaquetePK(int paquete, int articulo) {
        this.paquete = paquete;
        this.articulo = articulo;
    }

    public int getArticulo() { return articulo; }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PaquetePK)) {
            return false;
        }
        PaquetePK k = (PaquetePK) o;
        return paquete == k.paquete && articulo == k.articulo;
    }

    @Override
    public int hashCode() {
        return Objects.hash(paquete, articulo);
    }
}
