// Stands in for the host application's controller of tags.
package jalralio.smodulos.controller;

import java.util.List;

import jalralio.smodulos.jpa.Tag;

public class TagController extends Controlador<Tag> {

    public TagController() {
        super(Tag.class);
    }

    /** The tags with these local ids. */
    public List<Tag> buscarTags(List<Integer> tagIds) {
        return leer(em -> consulta(em, "SELECT e FROM Tag e WHERE e.tagId IN :ids", Tag.class, "ids", tagIds).getResultList());
    }

    /** True when no article carries the tag and no tag hangs from it. */
    public boolean puedeRemoverse(Integer tagId) {
        return contar("SELECT COUNT(a) FROM Articulo a JOIN a.tagList t WHERE t.tagId = :id", "id", tagId) == 0
                && contar("SELECT COUNT(t) FROM Tag t WHERE t.tag.tagId = :id", "id", tagId) == 0;
    }
}
