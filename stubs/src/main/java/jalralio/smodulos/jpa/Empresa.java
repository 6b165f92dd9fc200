// Stands in for the host application's entity Empresa.
package jalralio.smodulos.jpa;

import javax.persistence.*;

@Entity
public class Empresa {
    @Id
    private Integer empId;
    private String celular;
    private String ciudadUbi;
    private String claveApi;
    private String codDis;
    private String codigoPostalUbi;
    private String coloniaUbi;
    private String domicilioUbi;
    private String estadoUbi;
    private String localidadUbi;
    private String mail;
    private String noExtUbi;
    private String noIntUbi;
    private String paisUbi;
    private String password;
    private String telefono;
    private String usuario;

    public Empresa() {
    }

    public String getCelular() { return celular; }
    public String getCiudadUbi() { return ciudadUbi; }
    public String getClaveApi() { return claveApi; }
    public String getCodDis() { return codDis; }
    public String getCodigoPostalUbi() { return codigoPostalUbi; }
    public String getColoniaUbi() { return coloniaUbi; }
    public String getDomicilioUbi() { return domicilioUbi; }
    public String getEstadoUbi() { return estadoUbi; }
    public String getLocalidadUbi() { return localidadUbi; }
    public String getMail() { return mail; }
    public String getNoExtUbi() { return noExtUbi; }
    public String getNoIntUbi() { return noIntUbi; }
    public String getPaisUbi() { return paisUbi; }
    public String getPassword() { return password; }
    public String getTelefono() { return telefono; }
    public String getUsuario() { return usuario; }
}
