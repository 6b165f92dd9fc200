/*
 * Checks that a sync of d.b overwrites its alias and restriction flags in nubeCfg with the cloud's
 * values and completes its sync permissions. The local values are first set to the opposite of
 * what is expected, so the assertions pass only if the sync replaced them.
 */
package jalralio.ea.ws;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.persistence.EntityManager;
import jalralio.smodulos.controller.PermisoSyncController;
import jalralio.smodulos.jpa.PermisoSync;
import org.junit.After;
import org.junit.Test;

public class SucursalSyncTest {

    /**
     * The column order here matches the expected array in the assertion.
     */
    private static final String CFG = "alias, tipo, restringirArticulo, restringirVenta, restringirInventario, consultarInventario, "
            + "restringirCambioPrecio, restringirNumPreCliente FROM nubeCfg WHERE ncf_id = 1";

    private DosSucursales d;

    @After
    public void cerrar() {
        d.cerrar();
    }

    @Test(timeout = 120000)
    public void laConfiguracionYLosPermisosDeLaSucursalVienenDeLaNube() throws Exception {
        d = new DosSucursales("suc");
        PermisoSyncController psc = d.b.ctl(PermisoSyncController.class);
        // These two permissions exist before the sync. Afterwards Cliente has both flags true,
        // Retirada keeps bajar false, and the table holds 14 rows in all.
        psc.crear(new PermisoSync(null, "Cliente", false, false));
        psc.crear(new PermisoSync(null, "Retirada", true, false));
        EntityManager em = d.b.emf.createEntityManager();
        em.getTransaction().begin();
        em.createNativeQuery("UPDATE nubeCfg SET alias = 'otra', tipo = ?1, restringirArticulo = ?1, restringirVenta = ?1, restringirInventario = ?1, "
                + "consultarInventario = ?1, restringirCambioPrecio = ?1, restringirNumPreCliente = ?1 WHERE ncf_id = 1").setParameter(1, true).executeUpdate();
        em.getTransaction().commit();
        em.close();

        // Called with no steps, the sync must still update the configuration and the permissions.
        d.b.sync();
        em = d.b.emf.createEntityManager();
        assertArrayEquals(new Object[] {"sucB", false, false, false, false, false, false, false},
                (Object[]) em.createNativeQuery("SELECT " + CFG).getSingleResult());
        em.close();
        assertEquals(14, d.b.todos(PermisoSync.class).size());
        PermisoSync cli = psc.buscarPermiso("Cliente"), ret = psc.buscarPermiso("Retirada");
        assertTrue(cli.getSubir() && cli.getBajar() && ret.getSubir() && !ret.getBajar());
    }
}
