/*
 * Checks that UnidadSync carries units between the two sucursales of DosSucursales. Each test
 * creates or edits units through UnidadController's ConHis methods and runs the same sincronizar
 * step with sync on each side. It then reads the other side's copy under the value nubId gives.
 * The order of sync calls matters: a change reaches the other side only when its own side syncs
 * before the other one downloads.
 */
package jalralio.ea.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import jalralio.smodulos.controller.UnidadController;
import jalralio.smodulos.jpa.Unidad;
import org.junit.After;
import org.junit.Test;

public class UnidadSyncTest {

    private DosSucursales d;

    @After
    public void cerrar() {
        d.cerrar();
    }

    @Test
    public void unaUnidadCreadaYEditadaEnUnaSucursalLlegaALaOtra() throws java.lang.Exception {
        d = new DosSucursales("uni");
        Unidad pza = new Unidad(null, "PZA", 1);
        d.a.ctl(UnidadController.class).crearConHis(pza);
        d.a.sync(nc -> new UnidadSync(nc).sincronizar());
        d.b.sync(nc -> new UnidadSync(nc).sincronizar());

        // A non-null nubId for pza's local id shows that d.a's run recorded it, and
        // findEntidadLocal on d.b looks the copy up by that same value.
        Long nub = d.a.nubId(Unidad.class, pza.getUniId());
        assertNotNull(nub);
        Unidad enB = d.b.nc.findEntidadLocal(Unidad.class, nub);
        assertEquals("PZA", enB.getNombre());

        // The edit uses enB's local id, so it is d.b's row that changes; d.b then syncs before d.a
        // so that "PIEZA" can travel back.
        d.b.ctl(UnidadController.class).editarConHis(new Unidad(enB.getUniId(), "PIEZA", 1));
        d.b.sync(nc -> new UnidadSync(nc).sincronizar());
        d.a.sync(nc -> new UnidadSync(nc).sincronizar());
        assertEquals("PIEZA", d.a.nc.findEntidadLocal(Unidad.class, nub).getNombre());
    }

    /**
     * A cloud that refuses an edit and a link and fails to mark a download leaves them pending,
     * and each sync still ends.
     */
    @Test(timeout = 120000)
    public void unaUnidadRechazadaQuedaPendienteYLaSyncTermina() throws java.lang.Exception {
        // The 120000 ms timeout turns a sync that never ends into a failure instead of a hang.
        d = new DosSucursales("uniRech");
        Unidad pza = new Unidad(null, "PZA", 1), kg = new Unidad(null, "KG", 1);
        UnidadController uc = d.a.ctl(UnidadController.class);
        uc.crearConHis(pza);
        DosSucursales.Paso uni = nc -> new UnidadSync(nc).sincronizar();
        d.a.sync(uni);
        d.b.sync(uni);
        // "PIEZA" is synced from d.a before the refusals, so d.b already holds it; "PIEZAS" and kg
        // exist only on d.a when the refusing runs begin.
        uc.editarConHis(new Unidad(pza.getUniId(), "PIEZA", 1));
        d.a.sync(uni);
        uc.editarConHis(new Unidad(pza.getUniId(), "PIEZAS", 1));
        uc.crearConHis(kg);
        JalralioEA rechaza = new DosSucursales.Rechazo() {
            @Override
            public boolean editarUnidad(jalralio.nube.ws.Unidad u, String usu) {
                return false;
            }
        };
        d.con(rechaza, d.a, uni);
        d.con(rechaza, d.b, uni);
        // The refused "PIEZAS" edit is the one record still waiting to be edited on d.a.
        assertEquals(1, d.a.nc.registrosPorEditar(Unidad.class));
        assertEquals("PIEZA", d.b.nc.findEntidadLocal(Unidad.class, d.a.nubId(Unidad.class, pza.getUniId())).getNombre());
        assertNull(d.b.nc.findEntidadLocal(Unidad.class, d.a.nubId(Unidad.class, kg.getUniId())));
    }

    /** Both branches upload a "PZA" before either downloads; b gets a's under a generated name. */
    @Test
    public void unaUnidadConNombreRepetidoSeRenombraAlBajar() throws java.lang.Exception {
        d = new DosSucursales("uniRen");
        Unidad pzaA = new Unidad(null, "PZA", 1), pzaB = new Unidad(null, "PZA", 1);
        d.a.ctl(UnidadController.class).crearConHis(pzaA);
        d.b.ctl(UnidadController.class).crearConHis(pzaB);
        DosSucursales.Paso uni = nc -> new UnidadSync(nc).sincronizar();
        d.a.sync(uni);
        d.b.sync(CatalogoSyncTest.soloSubir(d.b, uni, "Unidad"));
        d.b.sync(uni);
        // d.b already has a local "PZA", so d.a's "PZA" is stored there as "@ZA" while pzaB keeps
        // "PZA".
        assertEquals("@ZA", d.b.nc.findEntidadLocal(Unidad.class, d.a.nubId(Unidad.class, pzaA.getUniId())).getNombre());
        assertEquals("PZA", d.b.nc.find(Unidad.class, pzaB.getUniId()).getNombre());

        // When d.a syncs again the rename comes back: d.a's own pzaA now reads "@ZA", and d.b's
        // pzaB arrives on d.a as "PZA".
        d.a.sync(uni);
        assertEquals("@ZA", d.a.nc.find(Unidad.class, pzaA.getUniId()).getNombre());
        assertEquals("PZA", d.a.nc.findEntidadLocal(Unidad.class, d.b.nubId(Unidad.class, pzaB.getUniId())).getNombre());
    }
}
