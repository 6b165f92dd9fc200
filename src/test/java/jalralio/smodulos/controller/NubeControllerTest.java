package jalralio.smodulos.controller;

import static org.junit.Assert.assertEquals;

import java.util.Map;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import jalralio.smodulos.jpa.NubeAct;
import jalralio.smodulos.jpa.NubeId;
import jalralio.smodulos.jpa.NubeIdPK;
import jalralio.smodulos.jpa.Unidad;
import org.junit.Test;

/** The local half of a sync step: a record is "por subir" until linked, "por editar" after a local edit. */
public class NubeControllerTest {

    @Test
    public void pendientesDeUnaUnidad() {
        EntityManagerFactory emf = Persistence.createEntityManagerFactory("jalralioPU",
                Map.of("javax.persistence.jdbc.url", "jdbc:h2:mem:nubeController;DB_CLOSE_DELAY=-1"));
        NubeController nc = new NubeController();
        nc.setEntityManagerFactory(emf);
        UnidadController uc = new UnidadController();
        uc.setEntityManagerFactory(emf);

        Unidad u = new Unidad(null, "PIEZA", 1);
        uc.crearConHis(u);
        assertEquals(1, nc.registrosPorSubir(Unidad.class));
        assertEquals(u.getUniId(), nc.listaRegistrosPorSubir(Unidad.class, 10).get(0).getEntidad().getUniId());

        nc.crearNubeId(new NubeId(new NubeIdPK("Unidad", u.getUniId()), 77));
        assertEquals(0, nc.registrosPorSubir(Unidad.class));
        assertEquals(u.getUniId(), nc.findEntidadLocal(Unidad.class, 77).getUniId());

        uc.editarConHis(new Unidad(u.getUniId(), "CAJA", 1));
        assertEquals(1, nc.registrosPorEditar(Unidad.class));
        NubeAct na = nc.listaRegistrosPorEditar(Unidad.class, 10).get(0).getNubeAct();
        assertEquals(77, na.getNubeId().getNubId());
        na.setActualizado(true);
        nc.editar(na);
        assertEquals(0, nc.registrosPorEditar(Unidad.class));
        emf.close();
    }
}
