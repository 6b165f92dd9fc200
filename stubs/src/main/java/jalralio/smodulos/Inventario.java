// Stands in for the host application's class Inventario: the stock figures of one article.
package jalralio.smodulos;

import java.math.BigDecimal;

public class Inventario {
    private final Integer artId;
    private final BigDecimal existencia;
    private final BigDecimal invMin;
    private final BigDecimal invMax;

    public Inventario(Integer artId, BigDecimal existencia, BigDecimal invMin, BigDecimal invMax) {
        this.artId = artId;
        this.existencia = existencia;
        this.invMin = invMin;
        this.invMax = invMax;
    }

    public Integer getArtId() { return artId; }
    public BigDecimal getExistencia() { return existencia; }
    public BigDecimal getInvMin() { return invMin; }
    public BigDecimal getInvMax() { return invMax; }
}
