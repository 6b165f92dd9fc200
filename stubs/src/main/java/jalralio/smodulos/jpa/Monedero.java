// Stands in for the host application's entity Monedero.
package jalralio.smodulos.jpa;

import javax.persistence.*;

@Entity
public class Monedero {
    @Id
    private Integer cliId;
    @OneToOne @JoinColumn(name = "cliId", referencedColumnName = "cliId", insertable = false, updatable = false)
    private Cliente cliente;
    private String saldo;
    private int status;

    public Monedero() {
    }

    public Cliente getCliente() { return cliente; }
    public String getSaldo() { return saldo; }
    public int getStatus() { return status; }
}
