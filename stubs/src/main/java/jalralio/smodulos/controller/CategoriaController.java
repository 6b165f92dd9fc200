// Stands in for the host application's controller of categories.
package jalralio.smodulos.controller;

import jalralio.smodulos.jpa.Categoria;

public class CategoriaController extends Controlador<Categoria> {

    public CategoriaController() {
        super(Categoria.class);
    }

    /** The category with this name in department depId, or null. */
    public Categoria buscarCategoria(String nombre, Integer depId) {
        return buscar("e.nombre = :n AND e.departamento.depId = :d", "n", nombre, "d", depId);
    }

    /** Another category with this name in department depId (id 0 excludes none), or null. */
    public Categoria buscarCategoriaDep(String nombre, Integer catIdExcluido, Integer depId) {
        return buscar("e.nombre = :n AND e.catId <> :id AND e.departamento.depId = :d", "n", nombre, "id", catIdExcluido, "d", depId);
    }

    /** True when no article is in the category. */
    public boolean puedeRemoverse(Integer catId) {
        return contar("SELECT COUNT(a) FROM Articulo a WHERE a.categoria.catId = :id", "id", catId) == 0;
    }
}
