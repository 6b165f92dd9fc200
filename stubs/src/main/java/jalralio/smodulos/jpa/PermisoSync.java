// Stands in for the host application's entity PermisoSync.
package jalralio.smodulos.jpa;

import javax.persistence.*;

@Entity
public class PermisoSync {
    @Id @GeneratedValue(strategy = GenerationType.TABLE)
    private Integer psId;
    private String clase;
    private Boolean subir;
    private Boolean bajar;

    public PermisoSync() {
    }

    public PermisoSync(Integer psId, String clase, boolean subir, boolean bajar) {
        this.psId = psId;
        this.clase = clase;
        this.subir = subir;
        this.bajar = bajar;
    }

    public Boolean getSubir() { return subir; }
    public void setSubir(Boolean subir) { this.subir = subir; }
    public Boolean getBajar() { return bajar; }
    public void setBajar(Boolean bajar) { this.bajar = bajar; }
}
