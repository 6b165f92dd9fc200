// Stands in for the host application's entity Tag.
package jalralio.smodulos.jpa;

import javax.persistence.*;

@Entity
public class Tag {
    @Id @GeneratedValue(strategy = GenerationType.TABLE)
    private Integer tagId;
    private String nombre;
    private int status;
    @ManyToOne
    private Tag tag;

    public Tag() {
    }

    public Tag(Integer tagId, String nombre, int status) {
        this.tagId = tagId;
        this.nombre = nombre;
        this.status = status;
    }

    public Integer getTagId() { return tagId; }
    public String getNombre() { return nombre; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public Tag getTag() { return tag; }
    public void setTag(Tag tag) { this.tag = tag; }
}
