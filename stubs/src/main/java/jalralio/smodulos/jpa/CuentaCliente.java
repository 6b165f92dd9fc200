// Stands in for the host application's entity CuentaCliente.
package jalralio.smodulos.jpa;

import javax.persistence.*;

@Entity
public class CuentaCliente {
    @Id @GeneratedValue(strategy = GenerationType.TABLE)
    private Integer cclId;
    private String nombreBanco;
    private String ultimosCuatro;
    @ManyToOne
    private Cliente cliente;

    public CuentaCliente() {
    }

    public CuentaCliente(Integer cclId, String nombreBanco, String ultimosCuatro) {
        this.cclId = cclId;
        this.nombreBanco = nombreBanco;
        this.ultimosCuatro = ultimosCuatro;
    }

    public String getNombreBanco() { return nombreBanco; }
    public String getUltimosCuatro() { return ultimosCuatro; }
    public void setCliente(Cliente cliente) { this.cliente = cliente; }
}
