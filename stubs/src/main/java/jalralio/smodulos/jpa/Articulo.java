// Stands in for the host application's entity Articulo.
package jalralio.smodulos.jpa;

import java.math.BigDecimal;
import java.util.List;
import javax.persistence.*;

@Entity
public class Articulo {
    @Id @GeneratedValue(strategy = GenerationType.TABLE)
    private Integer artId;
    private String clave;
    private String claveAlterna;
    private String descripcion;
    private Boolean servicio;
    private String ubicacion;
    private int invMin;
    private int invMax;
    private BigDecimal factor;
    private BigDecimal precioCompra;
    private BigDecimal preCompraProm;
    private BigDecimal margen1;
    private BigDecimal margen2;
    private BigDecimal margen3;
    private BigDecimal margen4;
    private BigDecimal precio1;
    private BigDecimal precio2;
    private BigDecimal precio3;
    private BigDecimal precio4;
    private BigDecimal mayoreo1;
    private BigDecimal mayoreo2;
    private BigDecimal mayoreo3;
    private BigDecimal mayoreo4;
    private BigDecimal existencia;
    private String caracteristicas;
    private Boolean iepsActivo;
    private BigDecimal cuotaIeps;
    private String cuentaPredial;
    private Boolean lote;
    private Boolean receta;
    private Boolean granel;
    private int tipo;
    private BigDecimal peso;
    private int status;
    @ManyToOne
    private Categoria categoria;
    @ManyToOne
    private Unidad unidad;
    @ManyToOne
    private Unidad unidad1;
    @ManyToMany
    private List<Impuesto> impuestoList;
    @ManyToMany
    private List<Tag> tagList;
    @OneToMany(mappedBy = "articulo1")
    private List<Paquete> paqueteList1;
    @OneToMany(mappedBy = "articulo")
    private List<Compatible> compatibleList1;

    public Articulo() {
    }

    public Articulo(Integer artId, String clave, String claveAlterna, String descripcion, boolean servicio, String ubicacion, int invMin, int invMax, BigDecimal factor, BigDecimal precioCompra, BigDecimal preCompraProm, BigDecimal margen1, BigDecimal margen2, BigDecimal margen3, BigDecimal margen4, BigDecimal precio1, BigDecimal precio2, BigDecimal precio3, BigDecimal precio4, BigDecimal mayoreo1, BigDecimal mayoreo2, BigDecimal mayoreo3, BigDecimal mayoreo4, BigDecimal existencia, String caracteristicas, boolean iepsActivo, BigDecimal cuotaIeps, String cuentaPredial, boolean lote, boolean receta, boolean granel, int tipo, BigDecimal peso, int status) {
        this.artId = artId;
        this.clave = clave;
        this.claveAlterna = claveAlterna;
        this.descripcion = descripcion;
        this.servicio = servicio;
        this.ubicacion = ubicacion;
        this.invMin = invMin;
        this.invMax = invMax;
        this.factor = factor;
        this.precioCompra = precioCompra;
        this.preCompraProm = preCompraProm;
        this.margen1 = margen1;
        this.margen2 = margen2;
        this.margen3 = margen3;
        this.margen4 = margen4;
        this.precio1 = precio1;
        this.precio2 = precio2;
        this.precio3 = precio3;
        this.precio4 = precio4;
        this.mayoreo1 = mayoreo1;
        this.mayoreo2 = mayoreo2;
        this.mayoreo3 = mayoreo3;
        this.mayoreo4 = mayoreo4;
        this.existencia = existencia;
        this.caracteristicas = caracteristicas;
        this.iepsActivo = iepsActivo;
        this.cuotaIeps = cuotaIeps;
        this.cuentaPredial = cuentaPredial;
        this.lote = lote;
        this.receta = receta;
        this.granel = granel;
        this.tipo = tipo;
        this.peso = peso;
        this.status = status;
    }

    public Integer getArtId() { return artId; }
    public String getClave() { return clave; }
    public void setClave(String clave) { this.clave = clave; }
    public String getClaveAlterna() { return claveAlterna; }
    public void setClaveAlterna(String claveAlterna) { this.claveAlterna = claveAlterna; }
    public String getDescripcion() { return descripcion; }
    public Boolean getServicio() { return servicio; }
    public int getInvMin() { return invMin; }
    public int getInvMax() { return invMax; }
    public BigDecimal getFactor() { return factor; }
    public BigDecimal getPrecioCompra() { return precioCompra; }
    public BigDecimal getPreCompraProm() { return preCompraProm; }
    public BigDecimal getMargen1() { return margen1; }
    public BigDecimal getMargen2() { return margen2; }
    public BigDecimal getMargen3() { return margen3; }
    public BigDecimal getMargen4() { return margen4; }
    public BigDecimal getPrecio1() { return precio1; }
    public BigDecimal getPrecio2() { return precio2; }
    public BigDecimal getPrecio3() { return precio3; }
    public BigDecimal getPrecio4() { return precio4; }
    public BigDecimal getMayoreo1() { return mayoreo1; }
    public BigDecimal getMayoreo2() { return mayoreo2; }
    public BigDecimal getMayoreo3() { return mayoreo3; }
    public BigDecimal getMayoreo4() { return mayoreo4; }
    public BigDecimal getExistencia() { return existencia; }
    public void setExistencia(BigDecimal existencia) { this.existencia = existencia; }
    public String getCaracteristicas() { return caracteristicas; }
    public Boolean getIepsActivo() { return iepsActivo; }
    public BigDecimal getCuotaIeps() { return cuotaIeps; }
    public String getCuentaPredial() { return cuentaPredial; }
    public Boolean getLote() { return lote; }
    public Boolean getReceta() { return receta; }
    public Boolean getGranel() { return granel; }
    public int getTipo() { return tipo; }
    public BigDecimal getPeso() { return peso; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public Categoria getCategoria() { return categoria; }
    public void setCategoria(Categoria categoria) { this.categoria = categoria; }
    public Unidad getUnidad() { return unidad; }
    public void setUnidad(Unidad unidad) { this.unidad = unidad; }
    public Unidad getUnidad1() { return unidad1; }
    public void setUnidad1(Unidad unidad1) { this.unidad1 = unidad1; }
    public List<Impuesto> getImpuestoList() { return impuestoList; }
    public void setImpuestoList(List<Impuesto> impuestoList) { this.impuestoList = impuestoList; }
    public List<Tag> getTagList() { return tagList; }
    public void setTagList(List<Tag> tagList) { this.tagList = tagList; }
    public List<Paquete> getPaqueteList1() { return paqueteList1; }
    public List<Compatible> getCompatibleList1() { return compatibleList1; }
}
