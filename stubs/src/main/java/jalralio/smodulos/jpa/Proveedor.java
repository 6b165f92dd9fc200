// Stands in for the host application's entity Proveedor.
package jalralio.smodulos.jpa;

import java.math.BigDecimal;
import javax.persistence.*;

@Entity
public class Proveedor {
    @Id @GeneratedValue(strategy = GenerationType.TABLE)
    private Integer proId;
    private String nombre;
    private String representante;
    private String alias;
    private String domicilio;
    private String noExt;
    private String noInt;
    private String localidad;
    private String ciudad;
    private String estado;
    private String pais;
    private String codigoPostal;
    private String colonia;
    private String rfc;
    private String curp;
    private String telefono;
    private String celular;
    private String mail;
    private String comentario;
    private int status;
    private BigDecimal limite;
    private int diasCredito;

    public Proveedor() {
    }

    public Proveedor(Integer proId, String nombre, String representante, String alias, String domicilio, String noExt, String noInt, String localidad, String ciudad, String estado, String pais, String codigoPostal, String colonia, String rfc, String curp, String telefono, String celular, String mail, String comentario, int status, BigDecimal limite, int diasCredito) {
        this.proId = proId;
        this.nombre = nombre;
        this.representante = representante;
        this.alias = alias;
        this.domicilio = domicilio;
        this.noExt = noExt;
        this.noInt = noInt;
        this.localidad = localidad;
        this.ciudad = ciudad;
        this.estado = estado;
        this.pais = pais;
        this.codigoPostal = codigoPostal;
        this.colonia = colonia;
        this.rfc = rfc;
        this.curp = curp;
        this.telefono = telefono;
        this.celular = celular;
        this.mail = mail;
        this.comentario = comentario;
        this.status = status;
        this.limite = limite;
        this.diasCredito = diasCredito;
    }

    public Integer getProId() { return proId; }
    public String getNombre() { return nombre; }
    public void setNombre(String nombre) { this.nombre = nombre; }
    public String getRepresentante() { return representante; }
    public void setRepresentante(String representante) { this.representante = representante; }
    public String getAlias() { return alias; }
    public String getDomicilio() { return domicilio; }
    public void setDomicilio(String domicilio) { this.domicilio = domicilio; }
    public String getNoExt() { return noExt; }
    public void setNoExt(String noExt) { this.noExt = noExt; }
    public String getNoInt() { return noInt; }
    public void setNoInt(String noInt) { this.noInt = noInt; }
    public String getLocalidad() { return localidad; }
    public void setLocalidad(String localidad) { this.localidad = localidad; }
    public String getCiudad() { return ciudad; }
    public void setCiudad(String ciudad) { this.ciudad = ciudad; }
    public String getEstado() { return estado; }
    public void setEstado(String estado) { this.estado = estado; }
    public String getPais() { return pais; }
    public void setPais(String pais) { this.pais = pais; }
    public String getCodigoPostal() { return codigoPostal; }
    public void setCodigoPostal(String codigoPostal) { this.codigoPostal = codigoPostal; }
    public String getColonia() { return colonia; }
    public void setColonia(String colonia) { this.colonia = colonia; }
    public String getRfc() { return rfc; }
    public void setRfc(String rfc) { this.rfc = rfc; }
    public String getCurp() { return curp; }
    public void setCurp(String curp) { this.curp = curp; }
    public String getTelefono() { return telefono; }
    public void setTelefono(String telefono) { this.telefono = telefono; }
    public String getCelular() { return celular; }
    public void setCelular(String celular) { this.celular = celular; }
    public String getMail() { return mail; }
    public void setMail(String mail) { this.mail = mail; }
    public String getComentario() { return comentario; }
    public void setComentario(String comentario) { this.comentario = comentario; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public BigDecimal getLimite() { return limite; }
    public void setLimite(BigDecimal limite) { this.limite = limite; }
    public int getDiasCredito() { return diasCredito; }
    public void setDiasCredito(int diasCredito) { this.diasCredito = diasCredito; }
}
