// Stands in for the host application's controller of departments.
package jalralio.smodulos.controller;

import jalralio.smodulos.jpa.Departamento;

public class DepartamentoController extends Controlador<Departamento> {

    public DepartamentoController() {
        super(Departamento.class);
    }

    /** Another department with this name (id 0 excludes none), or null. */
    public Departamento buscarDepartamento(String nombre, Integer depIdExcluido) {
        return buscar("e.nombre = :n AND e.depId <> :id", "n", nombre, "id", depIdExcluido);
    }

    /** True when no category belongs to the department. */
    public boolean puedeRemoverse(Integer depId) {
        return contar("SELECT COUNT(c) FROM Categoria c WHERE c.departamento.depId = :id", "id", depId) == 0;
    }
}
