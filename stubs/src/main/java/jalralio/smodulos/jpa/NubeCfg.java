// Stands in for the host application's entity NubeCfg.
package jalralio.smodulos.jpa;

import java.util.Date;
import javax.persistence.*;

@Entity
@Table(name = "nubeCfg")
public class NubeCfg {
    @Id @Column(name = "ncf_id")
    private Integer ncfId;
    private String alias;
    private String wsdl;
    @Column(name = "usu")
    private String user;
    private String pass;
    private Boolean tipo;
    private Integer sucId;
    private Integer upcId;
    @Temporal(TemporalType.TIMESTAMP) @Column(name = "fechaSync")
    private Date fechaSync;
    @Column(name = "synCli")
    private Boolean synCli;
    private Boolean synPro;
    private Boolean restringirArticulo;
    private Boolean restringirVenta;
    private Boolean restringirInventario;
    private Boolean consultarInventario;
    private Boolean restringirCambioPrecio;
    private Boolean restringirNumPreCliente;

    public NubeCfg() {
    }

    public String getAlias() { return alias; }
    public void setAlias(String alias) { this.alias = alias; }
    public String getWsdl() { return wsdl; }
    public void setWsdl(String wsdl) { this.wsdl = wsdl; }
    public String getUser() { return user; }
    public void setUser(String user) { this.user = user; }
    public String getPass() { return pass; }
    public void setPass(String pass) { this.pass = pass; }
    public Boolean getTipo() { return tipo; }
    public void setTipo(Boolean tipo) { this.tipo = tipo; }
    public Integer getSucId() { return sucId; }
    public void setSucId(Integer sucId) { this.sucId = sucId; }
    public Integer getUpcId() { return upcId; }
    public void setUpcId(Integer upcId) { this.upcId = upcId; }
    public Boolean getSynCli() { return synCli; }
    public Boolean getSynPro() { return synPro; }
    public void setRestringirArticulo(Boolean restringirArticulo) { this.restringirArticulo = restringirArticulo; }
    public void setRestringirVenta(Boolean restringirVenta) { this.restringirVenta = restringirVenta; }
    public void setRestringirInventario(Boolean restringirInventario) { this.restringirInventario = restringirInventario; }
    public void setConsultarInventario(Boolean consultarInventario) { this.consultarInventario = consultarInventario; }
    public void setRestringirCambioPrecio(Boolean restringirCambioPrecio) { this.restringirCambioPrecio = restringirCambioPrecio; }
    public Boolean getRestringirNumPreCliente() { return restringirNumPreCliente; }
    public void setRestringirNumPreCliente(Boolean restringirNumPreCliente) { this.restringirNumPreCliente = restringirNumPreCliente; }
}
