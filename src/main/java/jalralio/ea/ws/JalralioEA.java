/*
 * Wraps two Apache Axis stubs behind one shared instance: a login service and the main service
 * that does the work. Each remote request carries the stored user and password, the JalralioWS
 * version and, for most operations, the branch id sucId. crearConexion must run first: it asks the
 * login stub for the main service URL and builds nubeJalralio from that answer. Until then,
 * verificarConexion throws JalralioEAException, and every forwarding wrapper except
 * updateCurrentSync and registraCurSync calls it before sending anything. The sync helpers read
 * the nubeCfg table through the public EntityManager em. The activo and sincronizado flags notify
 * registered PropertyChangeListeners, and the icon and color getters return fixed objects for
 * display.
 */
package jalralio.ea.ws;

import java.awt.Color;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.ImageIcon;

import org.apache.axis.AxisFault;

import jalralio.login.ws.LoginWSPortBindingStub;
import jalralio.nube.ws.Articulo;
import jalralio.nube.ws.ArticuloImpuestoTag;
import jalralio.nube.ws.Categoria;
import jalralio.nube.ws.Cliente;
import jalralio.nube.ws.ClienteCC;
import jalralio.nube.ws.CompatibleArticulo;
import jalralio.nube.ws.ConsultaInventario;
import jalralio.nube.ws.CorteCaja;
import jalralio.nube.ws.CorteTipoPago;
import jalralio.nube.ws.CrearEditarClave;
import jalralio.nube.ws.CuentaCliente;
import jalralio.nube.ws.Departamento;
import jalralio.nube.ws.DetallePaqST;
import jalralio.nube.ws.DetallePaqT;
import jalralio.nube.ws.DetallePaqTLote;
import jalralio.nube.ws.DetalleST;
import jalralio.nube.ws.DetalleT;
import jalralio.nube.ws.DetalleTLote;
import jalralio.nube.ws.ExisteArticulo;
import jalralio.nube.ws.Impuesto;
import jalralio.nube.ws.Inventario;
import jalralio.nube.ws.InventarioPorAplicar;
import jalralio.nube.ws.Lote;
import jalralio.nube.ws.Monedero;
import jalralio.nube.ws.MovimientoMon;
import jalralio.nube.ws.NubeJalralioException;
import jalralio.nube.ws.NubeJalralioPortBindingStub;
import jalralio.nube.ws.PaqueteImpuestoTag;
import jalralio.nube.ws.PermisoSync;
import jalralio.nube.ws.Proveedor;
import jalralio.nube.ws.Resumen;
import jalralio.nube.ws.ResumenCorteCaja;
import jalralio.nube.ws.ResumenTipoPago;
import jalralio.nube.ws.SolicitudTraspaso;
import jalralio.nube.ws.SolicitudTraspasoAuxiliar;
import jalralio.nube.ws.Sucursal;
import jalralio.nube.ws.SyncResponse;
import jalralio.nube.ws.Tag;
import jalralio.nube.ws.Traspaso;
import jalralio.nube.ws.TraspasoAuxiliar;
import jalralio.nube.ws.Unidad;
import jalralio.ssicarws.JalralioWS;

/**
 * Modelo para la conexión con un sistema en la NUBE a través de un WebService.
 * Facilita la comunicación y servicios del sistema en la NUBE con modelos de
 * clase de Java.
 */
public class JalralioEA {

    /**
     * Shared instance created when the class loads, so its instance field initializers, including
     * the two ImageIcon resources, run at that moment. Callers that use this field share one set
     * of credentials, one sucId and one pair of stubs.
     */
    public static JalralioEA jalralioEA = new JalralioEA();
    /**
     * Replaced on each crearConexion call and used there only to fetch the service URLs with the
     * given credentials.
     */
    private LoginWSPortBindingStub loginWS = null;
    /**
     * Stays null until crearConexion reaches crearConexionVersion. verificarConexion treats null
     * here as no connection, and the sync helpers call it directly without that check.
     */
    private NubeJalralioPortBindingStub nubeJalralio = null;
    /**
     * Stored by crearConexion and sent as arguments with every remote call this class makes.
     * Changing them needs a new crearConexion call.
     */
    private String user, pass;
    /**
     * The caller must assign this before updateCurrentSync or isSynClientes runs, since both build
     * native queries on it.
     */
    public EntityManager em;
    /**
     * Changed only through setActivo in this class, which also notifies listeners under
     * PROP_ACTIVO.
     */
    private boolean activo = false;
    public static final String PROP_ACTIVO = "activo";

    /**
     * Sends the matriz flag with the branch data but no sucId, so unlike most wrappers it does not
     * depend on setSucId having run. The Integer result is whatever the service answers.
     */
    public Integer registrarSucursal(Sucursal suc, boolean matriz)
	throws NubeJalralioException, AxisFault, RemoteException, JalralioEAException {
	// The connection check comes first in each wrapper. With no connection, JalralioEAException is
	// thrown and nothing reaches the service.
	verificarConexion();
	return nubeJalralio.registrarSucursal(suc, matriz, user, pass,
		JalralioWS.jalralioWS.getVersion());
    }

    /**
     * Forwards the unit and locId as received, then the credentials, the version and sucId, and
     * ends with usuSic. Argument order must match the stub's signature because several parameters
     * share a type.
     */
    public BigInteger crearUnidad(Unidad uni, Long locId, String usuSic)
	throws NubeJalralioException, RemoteException, AxisFault,
	JalralioEAException {
	verificarConexion();
	return nubeJalralio.crearUnidad(
                uni,
                locId,
                user,
                pass,
                JalralioWS.jalralioWS.getVersion(),
                sucId,
                usuSic);
    }

    /**
     * Returns the remote long as is. listaUniPorBajar asks the same service for the matching
     * Unidad array.
     */
    public long uniPorBajar() throws JalralioEAException, AxisFault,
	RemoteException {
	verificarConexion();
	return nubeJalralio.uniPorBajar(user, pass,
		JalralioWS.jalralioWS.getVersion(), sucId);
    }

    /**
     * The array comes straight from the stub, so an empty array or null reaches the caller
     * unchanged.
     */
    public Unidad[] listaUniPorBajar() throws JalralioEAException, AxisFault,
	RemoteException {
	verificarConexion();
	return nubeJalralio.listaUniPorBajar(user, pass,
		JalralioWS.jalralioWS.getVersion(), sucId);
    }

    /**
     * Sends the whole Unidad object without locId, unlike crearUnidad. The boolean result comes
     * from the service.
     */
    public boolean editarUnidad(Unidad uni, String usuSic)
	throws NubeJalralioException, RemoteException, AxisFault,
	JalralioEAException {
	verificarConexion();
	return nubeJalralio.editarUnidad(
                uni,
                user,
                pass,
                JalralioWS.jalralioWS.getVersion(),
                sucId,
                usuSic);
    }

    /**
     * Same call shape as uniPorBajar: credentials, version and sucId only, returning the remote
     * long.
     */
    public long uniPorEditar() throws JalralioEAException, AxisFault,
	RemoteException {
	verificarConexion();
	return nubeJalralio.uniPorEditar(user, pass,
		JalralioWS.jalralioWS.getVersion(), sucId);
    }

    /**
     * Pairs with uniPorEditar and returns the service's Unidad array without changes.
     */
    public Unidad[] listaUniPorEditar() throws JalralioEAException, AxisFault,
	RemoteException {
	verificarConexion();
	return nubeJalralio.listaUniPorEditar(user, pass,
		JalralioWS.jalralioWS.getVersion(), sucId);
    }

    /**
     * The tag is sent as separate fields rather than an object. padTagId is an Integer, so null
     * passes through, while status is a primitive int and always carries a number.
     */
    public BigInteger crearTag(String nombre, int status, Integer padTagId,
	    Long locId, String usuSic) throws NubeJalralioException,
	RemoteException, AxisFault, JalralioEAException {
	verificarConexion();
	return nubeJalralio.crearTag(
                nombre,
                status,
                padTagId,
                locId,
                user,
                pass,
                JalralioWS.jalralioWS.getVersion(),
                sucId,
                usuSic);
    }

    /**
     * Returns the remote long for tags with the same four arguments used by the other counters.
     */
    public long tagPorBajar() throws JalralioEAException, AxisFault,
	RemoteException {
	verificarConexion();
	return nubeJalralio.tagPorBajar(user, pass,
		JalralioWS.jalralioWS.getVersion(), sucId);
    }

    /**
     * Pairs with tagPorBajar and returns the Tag array exactly as received.
     */
    public Tag[] listaTagPorBajar() throws JalralioEAException, AxisFault,
	RemoteException {
	verificarConexion();
	return nubeJalralio.listaTagPorBajar(user, pass,
		JalralioWS.jalralioWS.getVersion(), sucId);
    }

    /**
     * tagId selects the tag. The other fields follow crearTag's order without locId.
     */
    public boolean editarTag(Integer tagId, String nombre, int status,
	    Integer padTagId, String usuSic) throws NubeJalralioException,
	RemoteException, AxisFault, JalralioEAException {
	verificarConexion();
	return nubeJalralio.editarTag(
                tagId,
                nombre,
                status,
                padTagId,
                user,
                pass,
                JalralioWS.jalralioWS.getVersion(),
                sucId,
                usuSic);
    }

    /**
     * Tag counterpart of uniPorEditar, returning the service's long.
     */
    public long tagPorEditar() throws JalralioEAException, AxisFault,
	RemoteException {
	verificarConexion();
	return nubeJalralio.tagPorEditar(user, pass,
		JalralioWS.jalralioWS.getVersion(), sucId);
    }

    /**
     * Returns the Tag array from the remote listaTagPorEditar unchanged.
     */
    public Tag[] listaTagPorEditar() throws JalralioEAException, AxisFault,
	RemoteException {
	verificarConexion();
	return nubeJalralio.listaTagPorEditar(user, pass,
		JalralioWS.jalralioWS.getVersion(), sucId);
    }

    /**
     * Same argument layout as crearUnidad, with a Departamento in place of the unit, returning the
     * service's BigInteger.
     */
    public BigInteger crearDepartamento(Departamento dep, Long locId,
	    String usuSic) throws NubeJalralioException, RemoteException,
	    AxisFault, JalralioEAException {
	verificarConexion();
	return nubeJalralio.crearDepartamento(
                dep,
                locId,
                user,
                pass,
                JalralioWS.jalralioWS.getVersion(),
                sucId,
                usuSic);
    }

    /**
     * Returns the remote long for departments.
     */
    public long depPorBajar() throws JalralioEAException, AxisFault,
	    RemoteException {
	verificarConexion();
	return nubeJalralio.depPorBajar(user, pass,
		JalralioWS.jalralioWS.getVersion(), sucId);
    }

    /**
     * Pairs with depPorBajar and returns the Departamento array as received.
     */
    public Departamento[] listaDepPorBajar() throws JalralioEAException,
	AxisFault, RemoteException {
	verificarConexion();
	return nubeJalralio.listaDepPorBajar(user, pass,
		JalralioWS.jalralioWS.getVersion(), sucId);
    }

    /**
     * Edit counterpart of crearDepartamento: no locId, boolean result.
     */
    public boolean editarDepartamento(Departamento dep, String usuSic)
	throws NubeJalralioException, RemoteException, AxisFault,
	JalralioEAException {
	verificarConexion();
	return nubeJalralio.editarDepartamento(
                dep,
                user,
                pass,
                JalralioWS.jalralioWS.getVersion(),
                sucId,
                usuSic);
    }

    /**
     * Same call shape as the other PorEditar counters.
     */
    public long depPorEditar() throws JalralioEAException, AxisFault,
	RemoteException {
	verificarConexion();
	return nubeJalralio.depPorEditar(user, pass,
		JalralioWS.jalralioWS.getVersion(), sucId);
    }

    /**
     * Returns the service's Departamento array without changes.
     */
    public Departamento[] listaDepPorEditar() throws JalralioEAException,
	AxisFault, RemoteException {
	verificarConexion();
	return nubeJalralio.listaDepPorEditar(user, pass,
		JalralioWS.jalralioWS.getVersion(), sucId);
    }

    /**
     * depId goes with the category on creation, placed between the Categoria and locId.
     */
    public BigInteger crearCategoria(Categoria cat, Integer depId,
	    Long locId, String usuSic) throws NubeJalralioException,
	RemoteException, AxisFault, JalralioEAException {
	verificarConexion();
	return nubeJalralio.crearCategoria(
                cat,
                depId,
                locId,
                user,
                pass,
                JalralioWS.jalralioWS.getVersion(),
                sucId,
                usuSic);
    }

    /**
     * Returns the remote long for categories.
     */
    public long catPorBajar() throws JalralioEAException, AxisFault,
	    RemoteException {
	verificarConexion();
	return nubeJalralio.catPorBajar(user, pass,
		JalralioWS.jalralioWS.getVersion(), sucId);
    }

    /**
     * Pairs with catPorBajar and returns the Categoria array as received.
     */
    public Categoria[] listaCatPorBajar() throws JalralioEAException,
	AxisFault, RemoteException {
	verificarConexion();
	return nubeJalralio.listaCatPorBajar(user, pass,
		JalralioWS.jalralioWS.getVersion(), sucId);
    }

    /**
     * Unlike the other edit wrappers, this one resends depId along with the object, so a category
     * edit can carry a department id.
     */
    public boolean editarCategoria(Categoria cat, Integer depId,
	    String usuSic) throws NubeJalralioException, RemoteException,
	    AxisFault, JalralioEAException {
	verificarConexion();
	return nubeJalralio.editarCategoria(
                cat,
                depId,
                user,
                pass,
                JalralioWS.jalralioWS.getVersion(),
                sucId,
                usuSic);
    }

    /**
     * Category counterpart of the other PorEditar counters.
     */
    public long catPorEditar() throws JalralioEAException, AxisFault,
	RemoteException {
	verificarConexion();
	return nubeJalralio.catPorEditar(user, pass,
		JalralioWS.jalralioWS.getVersion(), sucId);
    }

    /**
     * Returns the service's Categoria array without changes.
     */
    public Categoria[] listaCatPorEditar() throws JalralioEAException,
	AxisFault, RemoteException {
	verificarConexion();
	return nubeJalralio.listaCatPorEditar(user, pass,
		JalralioWS.jalralioWS.getVersion(), sucId);
    }

    /**
     * Same layout as crearUnidad, with an Impuesto, returning a BigInteger.
     */
    public BigInteger crearImpuesto(Impuesto imp, Long locId, String usuSic)
	throws NubeJalralioException, RemoteException, AxisFault,
	JalralioEAException {
	verificarConexion();
	return nubeJalralio.crearImpuesto(
                imp,
                locId,
                user,
                pass,
                JalralioWS.jalralioWS.getVersion(),
                sucId,
                usuSic);
    }

    /**
     * Returns the remote long for taxes.
     */
    public long impPorBajar() throws JalralioEAException, AxisFault,
	    RemoteException {
	verificarConexion();
	return nubeJalralio.impPorBajar(user, pass,
		JalralioWS.jalralioWS.getVersion(), sucId);
    }

    /**
     * Pairs with impPorBajar and returns the Impuesto array as received.
     */
    public Impuesto[] listaImpPorBajar() throws JalralioEAException,
	AxisFault, RemoteException {
	verificarConexion();
	return nubeJalralio.listaImpPorBajar(user, pass,
		JalralioWS.jalralioWS.getVersion(), sucId);
    }

    /**
     * Edit counterpart of crearImpuesto without locId.
     */
    public boolean editarImpuesto(Impuesto imp, String usuSic)
	throws NubeJalralioException, RemoteException, AxisFault,
	JalralioEAException {
	verificarConexion();
	return nubeJalralio.editarImpuesto(
                imp,
                user,
                pass,
                JalralioWS.jalralioWS.getVersion(),
                sucId,
                usuSic);
    }

    /**
     * Tax counterpart of the PorEditar counters.
     */
    public long impPorEditar() throws JalralioEAException, AxisFault,
	RemoteException {
	verificarConexion();
	return nubeJalralio.impPorEditar(user, pass,
		JalralioWS.jalralioWS.getVersion(), sucId);
    }

    /**
     * Returns the service's Impuesto array without changes.
     */
    public Impuesto[] listaImpPorEditar() throws JalralioEAException,
	AxisFault, RemoteException {
	verificarConexion();
	return nubeJalralio.listaImpPorEditar(user, pass,
		JalralioWS.jalralioWS.getVersion(), sucId);
    }

    /**
     * catId, the two unit ids, and the impIds and tagIds arrays go out in the order received.
     * uniComId and uniVenId are both Integer, and so are the two arrays' elements, so only
     * position keeps them apart. The result is a CrearEditarClave, not a bare id.
     */
    public CrearEditarClave crearArticulo(Articulo art, Integer catId,
	    Integer uniComId, Integer uniVenId, Integer[] impIds,
	    Integer[] tagIds, Long locId, String usuSic)
	throws NubeJalralioException, RemoteException, AxisFault,
	JalralioEAException {
	verificarConexion();
	return nubeJalralio.crearArticulo(
                art,
                catId,
                uniComId,
                uniVenId,
                impIds,
                tagIds,
                locId,
                user,
                pass,
                JalralioWS.jalralioWS.getVersion(),
                sucId,
                usuSic);
    }

    /**
     * Returns the remote long for articles.
     */
    public long artPorBajar() throws JalralioEAException, AxisFault,
	RemoteException {
	verificarConexion();
	return nubeJalralio.artPorBajar(user, pass,
		JalralioWS.jalralioWS.getVersion(), sucId);
    }

    /**
     * The element type is ArticuloImpuestoTag rather than Articulo, so each entry is whatever
     * combined structure that type holds.
     */
    public ArticuloImpuestoTag[] listaArtPorBajar() throws JalralioEAException,
	AxisFault, RemoteException {
	verificarConexion();
	return nubeJalralio.listaArtPorBajar(user, pass,
		JalralioWS.jalralioWS.getVersion(), sucId);
    }

    /**
     * Mirrors crearArticulo without locId and returns a boolean.
     */
    public boolean editarArticulo(Articulo art, Integer catId,
	    Integer uniComId, Integer uniVenId, Integer[] impIds,
	    Integer[] tagIds, String usuSic) throws NubeJalralioException,
	RemoteException, AxisFault, JalralioEAException {
	verificarConexion();
	return nubeJalralio.editarArticulo(
                art,
                catId,
                uniComId,
                uniVenId,
                impIds,
                tagIds,
                user,
                pass,
                JalralioWS.jalralioWS.getVersion(),
                sucId,
                usuSic);
    }

    /**
     * Only artId identifies the target. No Articulo object is sent, just the id with credentials,
     * version, sucId and usuSic.
     */
    public boolean ponerClaveAlternaEnBlanco(Integer artId, String usuSic)
	throws NubeJalralioException, RemoteException, AxisFault,
	JalralioEAException {
	verificarConexion();
	return nubeJalralio.ponerClaveAlternaEnBlanco(
                artId,
                user,
                pass,
                JalralioWS.jalralioWS.getVersion(),
                sucId,
                usuSic);
    }

    /**
     * Article counterpart of the PorEditar counters.
     */
    public long artPorEditar() throws JalralioEAException, AxisFault,
	RemoteException {
	verificarConexion();
	return nubeJalralio.artPorEditar(user, pass,
		JalralioWS.jalralioWS.getVersion(), sucId);
    }

    /**
     * Returns the service's ArticuloImpuestoTag array without changes.
     */
    public ArticuloImpuestoTag[] listaArtPorEditar() throws JalralioEAException,
	AxisFault, RemoteException {
	verificarConexion();
	return nubeJalralio.listaArtPorEditar(user, pass,
		JalralioWS.jalralioWS.getVersion(), sucId);
    }

    /**
     * A package is sent as an Articulo, plus lArtIds and lCant as two separate arrays. No length
     * check is made here, so any pairing between them is decided by the service.
     */
    public CrearEditarClave crearPaquete(Articulo paq, Integer[] lArtIds,
	    BigDecimal[] lCant, Integer catId, Integer uniComId,
	    Integer uniVenId, Integer[] impIds, Integer[] tagIds, Long locId,
	    String usuSic) throws NubeJalralioException, RemoteException,
	    AxisFault, JalralioEAException {
	verificarConexion();
	return nubeJalralio.crearPaquete(paq, lArtIds, lCant, catId, uniComId,
		uniVenId, impIds, tagIds, locId, user, pass,
		JalralioWS.jalralioWS.getVersion(), sucId, usuSic);
    }

    /**
     * Returns the remote long for packages.
     */
    public long paqPorBajar() throws JalralioEAException, AxisFault,
	RemoteException {
	verificarConexion();
	return nubeJalralio.paqPorBajar(user, pass,
		JalralioWS.jalralioWS.getVersion(), sucId);
    }

    /**
     * Entries are PaqueteImpuestoTag objects, a different type from the article lists.
     */
    public PaqueteImpuestoTag[] listaPaqPorBajar() throws JalralioEAException,
	AxisFault, RemoteException {
	verificarConexion();
	return nubeJalralio.listaPaqPorBajar(user, pass,
		JalralioWS.jalralioWS.getVersion(), sucId);
    }

    /**
     * Edit counterpart of crearPaquete: same arrays, no locId, boolean result.
     */
    public boolean editarPaquete(Articulo paq, Integer[] lArtIds,
	    BigDecimal[] lCant, Integer catId, Integer uniComId,
	    Integer uniVenId, Integer[] impIds, Integer[] tagIds,
	    String usuSic) throws NubeJalralioException, RemoteException,
	    AxisFault, JalralioEAException {
	verificarConexion();
	return nubeJalralio.editarPaquete(
                paq,
                lArtIds,
                lCant,
                catId,
                uniComId,
                uniVenId,
                impIds,
                tagIds,
                user,
                pass,
                JalralioWS.jalralioWS.getVersion(),
                sucId,
                usuSic);
    }

    /**
     * Package counterpart of the PorEditar counters.
     */
    public long paqPorEditar() throws JalralioEAException, AxisFault,
	RemoteException {
	verificarConexion();
	return nubeJalralio.paqPorEditar(user, pass,
		JalralioWS.jalralioWS.getVersion(), sucId);
    }

    /**
     * Returns the service's PaqueteImpuestoTag array unchanged.
     */
    public PaqueteImpuestoTag[] listaPaqPorEditar() throws JalralioEAException,
	AxisFault, RemoteException {
	verificarConexion();
	return nubeJalralio.listaPaqPorEditar(user, pass,
		JalralioWS.jalralioWS.getVersion(), sucId);
    }

    /**
     * The client and its CuentaCliente array are sent together in one request. The result is a
     * CrearEditarClave, as for articles and packages.
     */
    public CrearEditarClave crearCliente(Cliente cli, CuentaCliente[] cc,
	    Long locId, String usuSic) throws NubeJalralioException,
	RemoteException, AxisFault, JalralioEAException {
	verificarConexion();
	return nubeJalralio.crearCliente(
                cli,
                cc,
                locId,
                user,
                pass,
                JalralioWS.jalralioWS.getVersion(),
                sucId,
                usuSic);
    }

    /**
     * Returns the remote long for clients.
     */
    public long cliPorBajar() throws JalralioEAException, AxisFault,
	RemoteException {
	verificarConexion();
	return nubeJalralio.cliPorBajar(user, pass,
		JalralioWS.jalralioWS.getVersion(), sucId);
    }

    /**
     * Entries are ClienteCC objects rather than Cliente.
     */
    public ClienteCC[] listaCliPorBajar() throws JalralioEAException,
	AxisFault, RemoteException {
	verificarConexion();
	return nubeJalralio.listaCliPorBajar(user, pass,
		JalralioWS.jalralioWS.getVersion(), sucId);
    }

    /**
     * Resends the CuentaCliente array on edit, without locId.
     */
    public boolean editarCliente(Cliente cli, CuentaCliente[] cc,
	    String usuSic) throws NubeJalralioException, RemoteException,
	    AxisFault, JalralioEAException {
	verificarConexion();
	return nubeJalralio.editarCliente(
                cli,
                cc,
                user,
                pass,
                JalralioWS.jalralioWS.getVersion(),
                sucId,
                usuSic);
    }

    /**
     * Client counterpart of the PorEditar counters.
     */
    public long cliPorEditar() throws JalralioEAException, AxisFault,
	RemoteException {
	verificarConexion();
	return nubeJalralio.cliPorEditar(user, pass,
		JalralioWS.jalralioWS.getVersion(), sucId);
    }

    /**
     * Returns the service's ClienteCC array without changes.
     */
    public ClienteCC[] listaCliPorEditar() throws JalralioEAException,
	AxisFault, RemoteException {
	verificarConexion();
	return nubeJalralio.listaCliPorEditar(user, pass,
		JalralioWS.jalralioWS.getVersion(), sucId);
    }

    /**
     * Same layout as crearUnidad, with a Proveedor, returning a BigInteger.
     */
    public BigInteger crearProveedor(Proveedor pro, Long locId, String usuSic)
	throws NubeJalralioException, RemoteException, AxisFault,
	JalralioEAException {
	verificarConexion();
	return nubeJalralio.crearProveedor(
                pro,
                locId,
                user,
                pass,
                JalralioWS.jalralioWS.getVersion(),
                sucId,
                usuSic);
    }

    /**
     * Returns the remote long for suppliers.
     */
    public long proPorBajar() throws JalralioEAException, AxisFault,
	RemoteException {
	verificarConexion();
	return nubeJalralio.proPorBajar(user, pass,
		JalralioWS.jalralioWS.getVersion(), sucId);
    }

    /**
     * Pairs with proPorBajar and returns the Proveedor array as received.
     */
    public Proveedor[] listaProPorBajar() throws JalralioEAException,
	AxisFault, RemoteException {
	verificarConexion();
	return nubeJalralio.listaProPorBajar(user, pass,
		JalralioWS.jalralioWS.getVersion(), sucId);
    }

    /**
     * Edit counterpart of crearProveedor without locId.
     */
    public boolean editarProveedor(Proveedor pro, String usuSic)
	throws NubeJalralioException, RemoteException, AxisFault,
	JalralioEAException {
	verificarConexion();
	return nubeJalralio.editarProveedor(
                pro,
                user,
                pass,
                JalralioWS.jalralioWS.getVersion(),
                sucId,
                usuSic);
    }

    /**
     * Supplier counterpart of the PorEditar counters.
     */
    public long proPorEditar() throws JalralioEAException, AxisFault,
	RemoteException {
	verificarConexion();
	return nubeJalralio.proPorEditar(user, pass,
		JalralioWS.jalralioWS.getVersion(), sucId);
    }

    /**
     * Returns the service's Proveedor array without changes.
     */
    public Proveedor[] listaProPorEditar() throws JalralioEAException,
	AxisFault, RemoteException {
	verificarConexion();
	return nubeJalralio.listaProPorEditar(user, pass,
		JalralioWS.jalralioWS.getVersion(), sucId);
    }

    /**
     * Inventory takes artId but no locId, in both create and edit. The create result is a
     * BigInteger.
     */
    public BigInteger crearInventario(Inventario inv, Integer artId,
	    String usuSic) throws NubeJalralioException, RemoteException,
	    AxisFault, JalralioEAException {
	verificarConexion();
	return nubeJalralio.crearInventario(
                inv,
                artId,
                user,
                pass,
                JalralioWS.jalralioWS.getVersion(),
                sucId,
                usuSic);
    }

    /**
     * Same arguments as crearInventario, with a boolean result from the service.
     */
    public boolean editarInventario(Inventario inv, Integer artId,
	    String usuSic) throws NubeJalralioException, RemoteException,
	    AxisFault, JalralioEAException {
	verificarConexion();
	return nubeJalralio.editarInventario(
                inv,
                artId,
                user,
                pass,
                JalralioWS.jalralioWS.getVersion(),
                sucId,
                usuSic);
    }

    /**
     * The Monedero is tied to cliId on creation. No locId is sent.
     */
    public BigInteger crearMonedero(Monedero mon, Integer cliId,
	    String usuSic) throws NubeJalralioException, RemoteException,
	    AxisFault, JalralioEAException {
	verificarConexion();
	return nubeJalralio.crearMonedero(
                mon,
                cliId,
                user,
                pass,
                JalralioWS.jalralioWS.getVersion(),
                sucId,
                usuSic);
    }

    /**
     * Edit counterpart of crearMonedero with the same arguments.
     */
    public boolean editarMonedero(Monedero mon, Integer cliId,
	    String usuSic) throws NubeJalralioException, RemoteException,
	    AxisFault, JalralioEAException {
	verificarConexion();
	return nubeJalralio.editarMonedero(
                mon,
                cliId,
                user,
                pass,
                JalralioWS.jalralioWS.getVersion(),
                sucId,
                usuSic);
    }

    /**
     * Sends only cliId, credentials and version, with no sucId, and returns the service's
     * BigDecimal as is.
     */
    public BigDecimal consultarMonedero(Integer cliId)
	throws NubeJalralioException, RemoteException, AxisFault,
	JalralioEAException {
	verificarConexion();
	return nubeJalralio.consultarMonedero(
                cliId,
                user,
                pass,
                JalralioWS.jalralioWS.getVersion());
    }

    /**
     * Carries both cliId and locId and returns a Long rather than a BigInteger.
     */
    public Long crearMovimientoMon(MovimientoMon mm, Integer cliId,
	    Long locId, String usuSic) throws NubeJalralioException,
	RemoteException, AxisFault, JalralioEAException {
	verificarConexion();
	return nubeJalralio.crearMovimientoMon(
                mm,
                cliId,
                locId,
                user,
                pass,
                JalralioWS.jalralioWS.getVersion(),
                sucId,
                usuSic);
    }

    /**
     * The request and its two detail arrays, DetalleST and DetallePaqST, are sent in one call
     * together with locId.
     */
    public Long crearSolicitudTraspaso(SolicitudTraspaso solTra,
	    DetalleST[] detST, DetallePaqST[] detPST, Long locId,
	    String usuSic) throws NubeJalralioException, RemoteException,
	    AxisFault, JalralioEAException {
	verificarConexion();
	return nubeJalralio.crearSolicitudTraspaso(
                solTra,
                detST,
                detPST,
                locId,
                user,
                pass,
                JalralioWS.jalralioWS.getVersion(),
                sucId,
                usuSic);
    }

    /**
     * Returns the remote long for transfer requests.
     */
    public long solTraPorBajar() throws JalralioEAException, AxisFault,
	RemoteException {
	verificarConexion();
	return nubeJalralio.solTraPorBajar(user, pass,
		JalralioWS.jalralioWS.getVersion(), sucId);
    }

    /**
     * Elements are SolicitudTraspasoAuxiliar, while listaSolTraPorEditar returns plain
     * SolicitudTraspaso, so the two lists cannot be handled as one type.
     */
    public SolicitudTraspasoAuxiliar[] listaSolTraPorBajar()
	throws JalralioEAException, AxisFault, RemoteException {
	verificarConexion();
	return nubeJalralio.listaSolTraPorBajar(user, pass,
		JalralioWS.jalralioWS.getVersion(), sucId);
    }

    /**
     * Sends only the SolicitudTraspaso object; detail arrays are not resent on edit.
     */
    public boolean editarSolicitudTraspaso(SolicitudTraspaso solTra,
	    String usuSic) throws NubeJalralioException, RemoteException,
	    AxisFault, JalralioEAException {
	verificarConexion();
	return nubeJalralio.editarSolicitudTraspaso(
                solTra,
                user,
                pass,
                JalralioWS.jalralioWS.getVersion(),
                sucId,
                usuSic);
    }

    /**
     * Transfer request counterpart of the PorEditar counters.
     */
    public long solTraPorEditar() throws JalralioEAException, AxisFault,
	RemoteException {
	verificarConexion();
	return nubeJalralio.solTraPorEditar(user, pass,
		JalralioWS.jalralioWS.getVersion(), sucId);
    }

    /**
     * Returns SolicitudTraspaso objects from the service unchanged.
     */
    public SolicitudTraspaso[] listaSolTraPorEditar()
	throws JalralioEAException, AxisFault, RemoteException {
	verificarConexion();
	return nubeJalralio.listaSolTraPorEditar(user, pass,
		JalralioWS.jalralioWS.getVersion(), sucId);
    }

    /**
     * Order matters here: detT, detPT, then detTLot with lotDet and detPaqTLot with lotPaq, then
     * strId and locId. lotDet and lotPaq are both Lote arrays and strId and locId are both Long,
     * so swapping either pair still compiles.
     */
    public Long crearTraspaso(Traspaso tra, DetalleT[] detT,
                DetallePaqT[] detPT, DetalleTLote[] detTLot, Lote[] lotDet,
                DetallePaqTLote[] detPaqTLot, Lote[] lotPaq, Long strId,
                Long locId, String usuSic) throws NubeJalralioException, RemoteException,
                AxisFault, JalralioEAException {
        verificarConexion();
        return nubeJalralio.crearTraspaso(tra, detT, detPT, detTLot, lotDet,
                detPaqTLot, lotPaq, strId, locId, user, pass,
                JalralioWS.jalralioWS.getVersion(), sucId, usuSic);
    }

    /**
     * Returns the remote long for transfers.
     */
    public long traPorBajar() throws JalralioEAException, AxisFault,
	RemoteException {
	verificarConexion();
	return nubeJalralio.traPorBajar(user, pass,
		JalralioWS.jalralioWS.getVersion(), sucId);
    }

    /**
     * Elements are TraspasoAuxiliar, unlike listaTraPorEditar, which returns Traspaso.
     */
    public TraspasoAuxiliar[] listaTraPorBajar() throws JalralioEAException,
	AxisFault, RemoteException {
	verificarConexion();
	return nubeJalralio.listaTraPorBajar(user, pass,
		JalralioWS.jalralioWS.getVersion(), sucId);
    }

    /**
     * Only the Traspaso object is sent on edit; none of the detail or lot arrays go with it.
     */
    public boolean editarTraspaso(Traspaso tra, String usuSic)
	throws NubeJalralioException, RemoteException, AxisFault,
	JalralioEAException {
	verificarConexion();
	return nubeJalralio.editarTraspaso(
                tra,
                user,
                pass,
                JalralioWS.jalralioWS.getVersion(),
                sucId,
                usuSic);
    }

    /**
     * Transfer counterpart of the PorEditar counters.
     */
    public long traPorEditar() throws JalralioEAException, AxisFault,
	RemoteException {
	verificarConexion();
	return nubeJalralio.traPorEditar(user, pass,
		JalralioWS.jalralioWS.getVersion(), sucId);
    }

    /**
     * Returns Traspaso objects from the service unchanged.
     */
    public Traspaso[] listaTraPorEditar() throws JalralioEAException, AxisFault,
	RemoteException {
	verificarConexion();
	return nubeJalralio.listaTraPorEditar(user, pass,
		JalralioWS.jalralioWS.getVersion(), sucId);
    }

    /**
     * Forwards to the remote crearCompatible. locId is a primitive long here, while the other
     * create wrappers take Long, so a null cannot be passed.
     */
    public CrearEditarClave registraCompatible(Articulo art,
	    Integer lArtIds[], long locId, String usuSic)
	throws NubeJalralioException, RemoteException, AxisFault,
	JalralioEAException {
	verificarConexion();
	return nubeJalralio.crearCompatible(
                art,
                lArtIds,
                locId,
                user,
                pass,
                JalralioWS.jalralioWS.getVersion(),
                sucId,
                usuSic);
    }

    /**
     * Resends the Articulo and the lArtIds array without locId.
     */
    public boolean editarCompatible(Articulo art, Integer lArtIds[],
	    String usuSic) throws NubeJalralioException, RemoteException,
	    AxisFault, JalralioEAException {
	verificarConexion();
	return nubeJalralio.editarCompatible(
                art,
                lArtIds,
                user,
                pass,
                JalralioWS.jalralioWS.getVersion(),
                sucId,
                usuSic);
    }

    /**
     * Returns the remote long for compatibility records.
     */
    public long compPorEditar() throws JalralioEAException, AxisFault,
	RemoteException {
	verificarConexion();
	return nubeJalralio.compPorEditar(user, pass,
		JalralioWS.jalralioWS.getVersion(), sucId);
    }

    /**
     * Returns the service's CompatibleArticulo array unchanged.
     */
    public CompatibleArticulo[] listaCompPorEditar() throws JalralioEAException,
	AxisFault, RemoteException {
	verificarConexion();
	return nubeJalralio.listaCompPorEditar(user, pass,
		JalralioWS.jalralioWS.getVersion(), sucId);
    }

    /**
     * The PorBajar counter for compatibility records, declared after its PorEditar pair.
     */
    public long compPorBajar() throws JalralioEAException, AxisFault,
	RemoteException {
	verificarConexion();
	return nubeJalralio.compPorBajar(user, pass,
		JalralioWS.jalralioWS.getVersion(), sucId);
    }

    /**
     * Pairs with compPorBajar and returns CompatibleArticulo objects as received.
     */
    public CompatibleArticulo[] listaCompPorBajar() throws JalralioEAException,
	AxisFault, RemoteException {
	verificarConexion();
	return nubeJalralio.listaCompPorBajar(user, pass,
		JalralioWS.jalralioWS.getVersion(), sucId);
    }

    /**
     * The Long id argument goes in the position where the other create wrappers place locId.
     */
    public Long crearResumen(Resumen res, Long id, String usuSic)
	throws NubeJalralioException, RemoteException, AxisFault,
	JalralioEAException {
	verificarConexion();
	return nubeJalralio.crearResumen(
                res,
                id,
                user,
                pass,
                JalralioWS.jalralioWS.getVersion(),
                sucId,
                usuSic);
    }

    /**
     * The CorteCaja and its CorteTipoPago array are sent together, with id in the locId position.
     */
    public Long crearCorteCaja(CorteCaja cc, CorteTipoPago[] lctp, Long id,
	    String usuSic) throws NubeJalralioException, RemoteException,
	    AxisFault, JalralioEAException {
	verificarConexion();
	return nubeJalralio.crearCorteCaja(
                cc,
                lctp,
                id,
                user,
                pass,
                JalralioWS.jalralioWS.getVersion(),
                sucId,
                usuSic);
    }

    /**
     * corId and locId are both Long and travel in that order, after the ResumenCorteCaja and its
     * ResumenTipoPago array.
     */
    public Long crearResumenCorteCaja(ResumenCorteCaja rcc,
	    ResumenTipoPago[] lrtp, Long corId, Long locId, String usuSic)
	throws NubeJalralioException, RemoteException, AxisFault,
	JalralioEAException {
	verificarConexion();
	return nubeJalralio.crearResumenCorteCaja(
                rcc,
                lrtp,
                corId,
                locId,
                user,
                pass,
                JalralioWS.jalralioWS.getVersion(),
                sucId,
                usuSic);
    }

    /**
     * bus is passed through as received, alongside artId and the stored sucId.
     */
    public ConsultaInventario[] consultarInventario(Integer artId, String bus)
	throws NubeJalralioException, RemoteException, AxisFault,
	JalralioEAException {
	verificarConexion();
	return nubeJalralio.consultarInventario(
                artId,
                bus,
                user,
                pass,
                JalralioWS.jalralioWS.getVersion(),
                sucId);
    }

    /**
     * Sends artId with sucId and returns the service's InventarioPorAplicar array.
     */
    public InventarioPorAplicar[] consultarInventarioPorAplicar(Integer artId)
	throws NubeJalralioException, RemoteException, AxisFault,
	JalralioEAException {
	verificarConexion();
	return nubeJalralio.consultarInventarioPorAplicar(
                artId,
                user,
                pass,
                JalralioWS.jalralioWS.getVersion(),
                sucId);
    }

    /**
     * The caller's sucDesId is sent, and the stored sucId is not.
     */
    public ConsultaInventario consultarInventarioEnSucursal(Integer artId,
	    Integer sucDesId) throws NubeJalralioException, RemoteException,
	    AxisFault, JalralioEAException {
	verificarConexion();
	return nubeJalralio.consultarInventarioEnSucursal(
                artId,
                sucDesId,
                user,
                pass,
                JalralioWS.jalralioWS.getVersion());
    }

    /**
     * Array form of consultarInventarioEnSucursal: many artIds for one sucDesId in a single call.
     */
    public ConsultaInventario[] consultarInventariosEnSucursal(
	    Integer[] artIds, Integer sucDesId) throws NubeJalralioException,
	RemoteException, AxisFault, JalralioEAException {
	verificarConexion();
	return nubeJalralio.consultarInventariosEnSucursal(
                artIds,
                sucDesId,
                user,
                pass,
                JalralioWS.jalralioWS.getVersion());
    }

    /**
     * Forwards to the remote existenArticulosEnSucursal and returns a single ExisteArticulo for
     * the whole id array.
     */
    public ExisteArticulo existeArticulosEnSucursal(Integer[] artIds,
	    Integer sucDesId) throws NubeJalralioException, RemoteException,
	    AxisFault, JalralioEAException {
	verificarConexion();
	return nubeJalralio.existenArticulosEnSucursal(
                artIds,
                sucDesId,
                user,
                pass,
                JalralioWS.jalralioWS.getVersion());
    }

    /**
     * This listing sends the stored sucId, while consultarSucursal sends only the requested id.
     */
    public Sucursal[] consultarSucursales() throws NubeJalralioException,
	RemoteException, AxisFault, JalralioEAException {
	verificarConexion();
	return nubeJalralio.consultarSucursales(user, pass,
		JalralioWS.jalralioWS.getVersion(), sucId);
    }

    /**
     * The id argument replaces sucId, so any branch can be queried regardless of setSucId.
     */
    public Sucursal consultarSucursal(Integer id) throws NubeJalralioException,
	RemoteException, AxisFault, JalralioEAException {
	verificarConexion();
	return nubeJalralio.consultarSucursal(id, user, pass,
		JalralioWS.jalralioWS.getVersion());
    }

    /**
     * Same pattern as consultarSucursal: the requested id is sent and the stored sucId is not.
     */
    public PermisoSync[] consultarPermisosSucursal(Integer id)
	throws NubeJalralioException, RemoteException, AxisFault,
	JalralioEAException {
	verificarConexion();
	return nubeJalralio.consultarPermisosSucursal(id, user, pass,
		JalralioWS.jalralioWS.getVersion());
    }

    /**
     * Sends credentials, version and sucId and returns the service's boolean.
     */
    public boolean registrarSyncInv() throws NubeJalralioException,
	    RemoteException, AxisFault, JalralioEAException {
	verificarConexion();
	return nubeJalralio.registrarSyncInv(user, pass,
		JalralioWS.jalralioWS.getVersion(), sucId);
    }

    /**
     * Same call shape as registrarSyncInv against the remote registrarSyncCom.
     */
    public boolean registrarSyncCom() throws NubeJalralioException,
	AxisFault, RemoteException, JalralioEAException {
	verificarConexion();
	return nubeJalralio.registrarSyncCom(user, pass,
		JalralioWS.jalralioWS.getVersion(), sucId);
    }

    /**
     * The remote result is converted with getTime() into the Date this method returns.
     */
    public Date consultarSyncInv() throws NubeJalralioException,
	RemoteException, AxisFault, JalralioEAException {
	verificarConexion();
	return nubeJalralio.consultarSyncInv(user, pass,
		JalralioWS.jalralioWS.getVersion(), sucId).getTime();
    }

    /**
     * Same conversion as consultarSyncInv, applied to the result of consultarSyncCom.
     */
    public Date consultarSyncCom() throws NubeJalralioException,
	AxisFault, RemoteException, JalralioEAException {
	verificarConexion();
	return nubeJalralio.consultarSyncCom(user, pass,
		JalralioWS.jalralioWS.getVersion(), sucId).getTime();
    }

    /**
     * Only the simple class name is sent, for example Articulo.class goes out as "Articulo". Two
     * classes with the same simple name in different packages produce the same string.
     */
    public <T> boolean marcarEditado(Class<T> tipo, Long nubId)
	throws JalralioEAException, AxisFault, RemoteException {
	verificarConexion();
	return nubeJalralio.marcarEditado(tipo.getSimpleName(), nubId, user,
		pass, JalralioWS.jalralioWS.getVersion(), sucId);
    }

    /**
     * Same naming rule as marcarEditado. nubId and locId are both Long, so their order must be
     * kept.
     */
    public <T> boolean vincular(Class<T> tipo, Long nubId, Long locId)
	throws JalralioEAException, AxisFault, RemoteException {
	verificarConexion();
	return nubeJalralio.vincular(tipo.getSimpleName(), nubId, locId, user,
		pass, JalralioWS.jalralioWS.getVersion(), sucId);
    }

    /**
     * Sends the version with credentials only, no sucId, and returns the service's boolean.
     */
    public boolean revisarVersion() throws JalralioEAException, AxisFault,
	RemoteException {
	verificarConexion();
	return nubeJalralio.revisarVersion(user, pass,
		JalralioWS.jalralioWS.getVersion());
    }

    /**
     * Reduces the remote numeric answer to a boolean: -1 gives false, and any other value, such as
     * 0 or 1, gives true.
     */
    public boolean revisarStatusSucursal() throws JalralioEAException,
	AxisFault, RemoteException {
	verificarConexion();
	if (nubeJalralio.revisarStatusSucursal(user, pass,
		JalralioWS.jalralioWS.getVersion(), sucId) != -1) {
	    return true;
	} else {
	    return false;
	}
    }

    /**
     * Both fields start empty. An empty urlWsdl is one of the two conditions verificarConexion
     * treats as no connection.
     */
    private String urlWsdl = "", urlApp = "";

    /**
     * Método para crear una conexión de JALRALIO con el Sistema en la NUBE.
     *
     * @param url URL del WebService de Control
     * @param user Usuario del sistema en la NUBE
     * @param pass Password del sistema en la NUBE
     * @return Boolean de true si se logró establecer la conexión.
     * @throws jalralio.login.ws.NubeJalralioException
     * @throws MalformedURLException
     * @throws AxisFault
     * @throws RemoteException
     */
    public boolean crearConexion(String url, String user, String pass)
	throws jalralio.login.ws.NubeJalralioException, MalformedURLException, AxisFault,
	RemoteException {
	// Clearing both URLs first means a failure later in this method leaves urlWsdl empty.
	// verificarConexion then rejects calls even if an older nubeJalralio stub is still set.
	urlWsdl = "";
	urlApp = "";
	// The url argument addresses only the login service. A MalformedURLException from it is thrown
	// after the URLs are cleared and before any other field changes.
	this.loginWS = new LoginWSPortBindingStub(new URL(url), null);
	// Axis timeouts are in milliseconds, so 120000 allows two minutes per call on the login stub.
	this.loginWS.setTimeout(120000);
	// Each stub goes through ServiceEA.stub right after it is built and before any request is made
	// on it.
	ServiceEA.stub(loginWS);
	// The credentials are replaced before the URL lookups. If a lookup throws, the new user and
	// pass are already stored while the old stub remains.
	this.user = user;
	this.pass = pass;
	// The service endpoint does not come from the url argument. It is requested from the login
	// service with these credentials, and crearConexionVersion builds nubeJalralio from the answer.
	this.urlWsdl = this.loginWS.getUrlWsdl(user, pass);
	// A second round trip with the same credentials. An exception from either lookup propagates
	// and crearConexionVersion is not reached.
	this.urlApp = this.loginWS.getUrlApp(user, pass);
	crearConexionVersion();
	// Every path that reaches this line returns true. Failures surface as exceptions, not as
	// false.
	return true;
    }

    /**
     * Builds the service stub from urlWsdl, so it must run only after crearConexion has filled
     * that field. An empty value would fail in the URL constructor.
     */
    private void crearConexionVersion() throws AxisFault,
	MalformedURLException {
	this.nubeJalralio = new NubeJalralioPortBindingStub(new URL(urlWsdl), null);
	// Same two-minute timeout as the login stub.
	this.nubeJalralio.setTimeout(120000);
	ServiceEA.stub(nubeJalralio);
    }

    /**
     * Método para verificar la conexión establecida con el Sistema en la NUBE
     * por medio de la verificación de apertura de conexión hacia el WebService
     * de Control. Este método no requiere de parámetros especiales, se
     * utilizarán los parámetros establecidos con el método crearConexion.
     *
     * @return Boolean de true si se logró establecer la conexión, false en otro
     * caso.
     * @throws AxisFault
     * @throws RemoteException
     * @throws JalralioEAException
     */
    public boolean verificarConexion() throws JalralioEAException, AxisFault,
	    RemoteException {
	// Every public wrapper calls this first, so a missing connection surfaces as JalralioEAException
	// before any remote call is attempted. When a connection exists, it costs one ping round trip
	// per operation.
	if (urlWsdl.equals("") || nubeJalralio == null) {
	    throw new JalralioEAException("No hay una conexión establecida");
	} else {
	    // A RemoteException or AxisFault from the ping passes up through each wrapper's throws
	    // clause.
	    return nubeJalralio.ping();
	}
    }
    /**
     * Set to -1 until setSucId is called, and every wrapper that sends sucId sends -1 until then.
     */
    private Integer sucId = -1;

    /**
     * Método para obtener el ID de la sucursal que se conectará al Sistema en
     * la NUBE.
     *
     * @return Integer con el ID de la sucursal.
     */
    public Integer getSucId() {
	return sucId;
    }

    /**
     * Método para asignar el ID de la sucursal que se conectará al Sistema en
     * la NUBE.
     *
     * @param sucId ID de la sucursal dada de alta en el Sistema en la NUBE.
     */
    public void setSucId(Integer sucId) {
	// No check or reconnect happens here. The new id is sent from the next remote call on.
	this.sucId = sucId;
    }

    public boolean isActivo() {
        return activo;
    }

    /**
     * PropertyChangeSupport fires only when the old and new values differ, so calling
     * setActivo(true) twice notifies listeners once under PROP_ACTIVO.
     */
    public void setActivo(boolean activo) {
        boolean oldActivo = this.activo;
        this.activo = activo;
        propertyChangeSupport.firePropertyChange(PROP_ACTIVO, oldActivo, activo);
    }

    public boolean isSincronizado() {
        return sincronizado;
    }

    /**
     * Same notification rule as setActivo, under PROP_SINCRONIZADO.
     */
    public void setSincronizado(boolean sincronizado) {
        boolean oldSincronizado = this.sincronizado;
        this.sincronizado = sincronizado;
        propertyChangeSupport.firePropertyChange(PROP_SINCRONIZADO, oldSincronizado, sincronizado);
    }

    /**
     * The icon and color getters return the field objects themselves, created once when the
     * instance was built.
     */
    public ImageIcon getImgAct() {
        return imgAct;
    }

    public ImageIcon getImgIna() {
        return imgIna;
    }

    public Color getColAct() {
        return colAct;
    }

    public Color getColIna() {
        return colIna;
    }

    public String getUser() {
        return user;
    }

    /**
     * Reads fechaSync from row ncf_id 1 of nubeCfg and sends it as text to updateCurSync. It does
     * not call verificarConexion and uses nubeJalralio directly, so it relies on crearConexion
     * having run.
     */
    public SyncResponse updateCurrentSync() {
        SyncResponse sr = null;
        // Native SQL, so the table and column names go to the database as written rather than
        // through entity mappings.
        String sql = "SELECT n.fechaSync FROM nubeCfg n WHERE n.ncf_id = 1";
        Query q = em.createNativeQuery(sql);
        Date fechaSync = null;
        // Any failure here is ignored and leaves fechaSync null, including a missing row or a value
        // that is not a Date.
        try {
            fechaSync = (Date) q.getSingleResult();
        } catch (Exception e) {
        }
        // The pattern gives a four-digit year, two-digit month and day, and 24-hour time. A new
        // formatter is built on each call, separate from the static sdf.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // A null fechaSync is sent as the empty string, not as null.
            String date = (fechaSync==null?"":sdf.format(fechaSync));
            System.out.println("DATE: " + date);
            sr = nubeJalralio.updateCurSync(user,
                pass, JalralioWS.jalralioWS.getVersion(), sucId, date
            );
        } catch (RemoteException ex) {
            // Logged at SEVERE and not rethrown, so sr stays null.
            Logger.getLogger(JalralioEA.class.getName()).log(Level.SEVERE, null, ex);
        }

        // Null either after a RemoteException or when the service itself answers null.
        return sr;
    }

    /**
     * Sends the caller's sync string unchanged and returns the service's boolean, or false after a
     * logged RemoteException. Like updateCurrentSync, it does not run verificarConexion.
     */
    public boolean registraCurSync(String sync){
        boolean res = false;
        try {
            System.out.println("SYNC: " + sync);
            res = nubeJalralio.registraCurSync(user,
                pass, JalralioWS.jalralioWS.getVersion(), sucId, sync);
        } catch (RemoteException ex) {
            Logger.getLogger(JalralioEA.class.getName()).log(Level.SEVERE, null, ex);
        }
        return res;
    }

    /**
     * RGB components for the active and inactive states, returned by getColAct and getColIna.
     */
    private Color colAct = new Color(0, 51, 153);
    private Color colIna = new Color(153, 0, 0);
    /**
     * Both icons load from classpath resources when the instance is built, which for the static
     * jalralioEA is at class load.
     */
    private ImageIcon imgAct = new ImageIcon(getClass().getResource("/jalralio/secloud/resources/cloudActivo32.png"));
    private ImageIcon imgIna = new ImageIcon(getClass().getResource("/jalralio/secloud/resources/cloudInactivo32.png"));
    /**
     * transient keeps the listener list out of Java serialization of this object. Events carry
     * this instance as their source.
     */
    private final transient PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
    
        /**
         * Listeners added here receive the changes made through setActivo and setSincronizado.
         */
        public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    /**
     * Reads synCli from row ncf_id 1 of nubeCfg. Any exception, including a missing row, a
     * non-Boolean value or a null that fails unboxing, leaves the result false.
     */
    public boolean isSynClientes() {
        boolean res = false;
        String sql = "SELECT n.synCli FROM nubeCfg n WHERE n.ncf_id = 1";
        Query q = em.createNativeQuery(sql);
        try{
            res = (Boolean)q.getSingleResult();
        }catch (Exception e) {
        }
        return res;
    }

    /**
     * Starts false and changes only through setSincronizado, which notifies listeners.
     */
    private boolean sincronizado = false;
    public static final String PROP_SINCRONIZADO = "sincronizado";
    /**
     * A shared static formatter using day/month/year and 24-hour time, separate from the
     * yyyy-MM-dd formatter built in updateCurrentSync.
     */
    public static SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

}
