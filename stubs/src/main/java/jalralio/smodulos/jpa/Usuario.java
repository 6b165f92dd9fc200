// Stands in for the host application's entity Usuario.
package jalralio.smodulos.jpa;

import javax.persistence.*;

@Entity
public class Usuario {
    @Id @GeneratedValue(strategy = GenerationType.TABLE)
    private Integer usuId;
    private String usuario;

    public Usuario() {
    }

    public Integer getUsuId() { return usuId; }
    public String getUsuario() { return usuario; }
    public void setUsuario(String usuario) { this.usuario = usuario; }
}
