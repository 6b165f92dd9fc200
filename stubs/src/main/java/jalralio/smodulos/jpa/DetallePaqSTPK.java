// Stands in for the host application's embedded key DetallePaqSTPK.
package jalralio.smodulos.jpa;

import java.io.Serializable;
import java.util.Objects;
import javax.persistence.*;

@Embeddable
public class DetallePaqSTPK implements Serializable {
    private long strId;
    private int paquete;
    private int articulo;

    public DetallePaqSTPK() {
    }

    public DetallePaqSTPK(long strId, int paquete, int articulo) {
        this.strId = strId;
        this.paquete = paquete;
        this.articulo = articulo;
    }

    public long getStrId() { return strId; }
    public int getPaquete() { return paquete; }
    public int getArticulo() { return articulo; }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DetallePaqSTPK)) {
            return false;
        }
        DetallePaqSTPK k = (DetallePaqSTPK) o;
        return strId == k.strId && paquete == k.paquete && articulo == k.articulo;
    }

    @Override
    public int hashCode() {
        return Objects.hash(strId, paquete, articulo);
    }
}
