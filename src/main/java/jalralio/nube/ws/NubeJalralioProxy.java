/*
 * Gives callers a NubeJalralio implementation that holds one port object and one endpoint string,
 * and hands each service operation to that port. The port comes from a NubeJalralio21Locator. Its
 * endpoint property is read and written through the javax.xml.rpc.Stub interface and kept in step
 * with the _endpoint field in both directions. Both constructors build the port at once. Each
 * forwarding method repeats the build only while the field is still null, for example after the
 * locator threw a ServiceException.
 */
package jalralio.nube.ws;

import java.math.BigDecimal;
import java.util.Calendar;

/**
 * Wraps the generated NubeJalralio port stub behind the same interface. Every call is forwarded
 * unchanged, with no checks on its arguments. The stub is created lazily and can be pointed at
 * another endpoint after construction.
 */
public class NubeJalralioProxy implements NubeJalralio {
  /**
   * Cached copy of the endpoint address: either the value a caller supplied or the default read
   * back from the port. It stays null when the no-argument constructor's init fails, and
   * getEndpoint reports it without consulting the port.
   */
  private String _endpoint = null;
  /**
   * The port that every forwarding method delegates to. Only _initNubeJalralioProxy assigns it, so
   * it is null before the first successful init and also after an init where the locator returned
   * no port.
   */
  private NubeJalralio nubeJalralio = null;
  
  /**
   * Because _endpoint is still null here, init takes its read branch. After construction
   * getEndpoint returns the address the locator's port was created with rather than null, provided
   * the locator succeeded.
   */
  public NubeJalralioProxy() {
    _initNubeJalralioProxy();
  }
  
  /**
   * The address is stored before init so that _initNubeJalralioProxy applies it to the new stub
   * instead of overwriting it with the default.
   */
  public NubeJalralioProxy(String endpoint) {
    // Passing null gives the same result as the no-argument constructor, because init then sees no
    // address and copies the port's default into _endpoint instead.
    _endpoint = endpoint;
    _initNubeJalralioProxy();
  }
  
  /**
   * Builds the stub and reconciles it with _endpoint. The direction depends on whether _endpoint
   * is already set. It is called from both constructors and again from any call that finds
   * nubeJalralio still null.
   */
  private void _initNubeJalralioProxy() {
    // A ServiceException from the locator is swallowed below. nubeJalralio keeps its earlier
    // value, which is null when this runs from a constructor, and _endpoint is not touched, so the
    // next forwarding call tries the build again.
    try {
      // Each run makes a new locator and port, so a rebuild replaces any previous port object. The
      // only setting carried across is the address held in _endpoint; anything else set on the old
      // port is not reapplied.
      nubeJalralio = (new NubeJalralio21Locator()).getNubeJalralioPort();
      // The casts below treat the port as a javax.xml.rpc.Stub, which is where the standard
      // endpoint address property lives. This check skips them when the locator hands back no
      // port.
      if (nubeJalralio != null) {
        // A stored address wins over the port's default. Example: setEndpoint(a) on a proxy whose
        // port is null only records a; the next call runs init, this branch is true, and a is
        // written into the new port. With nothing stored, the else branch copies the default back,
        // so after either branch the field and the port property hold the same address.
        if (_endpoint != null)
          ((javax.xml.rpc.Stub)nubeJalralio)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
        else
          _endpoint = (String)((javax.xml.rpc.Stub)nubeJalralio)._getProperty("javax.xml.rpc.service.endpoint.address");
      }
      
    }
    catch (javax.xml.rpc.ServiceException serviceException) {}
  }
  
  /**
   * Returns the cached field, not a fresh read of the port property, so an address set directly on
   * the object from getNubeJalralio is not reflected here.
   */
  public String getEndpoint() {
    return _endpoint;
  }
  
  /**
   * May be called while the port is null: the address is then only stored, and init applies it
   * when it later runs. When a port exists, the field and the port property are updated together.
   */
  public void setEndpoint(String endpoint) {
    _endpoint = endpoint;
    if (nubeJalralio != null)
      ((javax.xml.rpc.Stub)nubeJalralio)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
    
  }
  
  /**
   * Returns the same port object this proxy forwards to, so properties set on it also affect later
   * proxy calls. If the retried init fails, the result is still null.
   */
  public NubeJalralio getNubeJalralio() {
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio;
  }
  
  /**
   * Each forwarding method starts with the same null guard and passes its arguments in the order
   * received. lotDet and lotPaq share the type Lote[], and strId and locId are both Long, so a
   * swapped pair still compiles and must be checked against the NubeJalralio signature by
   * position.
   */
  public java.lang.Long crearTraspaso(jalralio.nube.ws.Traspaso tra, jalralio.nube.ws.DetalleT[] detT, jalralio.nube.ws.DetallePaqT[] detPaqT, jalralio.nube.ws.DetalleTLote[] detTLot, jalralio.nube.ws.Lote[] lotDet, jalralio.nube.ws.DetallePaqTLote[] detPaqTLot, jalralio.nube.ws.Lote[] lotPaq, java.lang.Long strId, java.lang.Long locId, java.lang.String user, java.lang.String pass, java.lang.String version, java.lang.Integer sucId, java.lang.String usuSic) throws java.rmi.RemoteException, jalralio.nube.ws.Exception, jalralio.nube.ws.NubeJalralioException{
    // Runs init only while no port is held. Once a port is assigned, this and every later call
    // reuse it, so the guard costs one null test per call.
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.crearTraspaso(tra, detT, detPaqT, detTLot, lotDet, detPaqTLot, lotPaq, strId, locId, user, pass, version, sucId, usuSic);
  }
  
  /**
   * Sends only the traspaso object and the trailing user, pass, version, sucId and usuSic group,
   * without the detail arrays or the locId that crearTraspaso takes.
   */
  public boolean editarTraspaso(jalralio.nube.ws.Traspaso tra, java.lang.String user, java.lang.String pass, java.lang.String version, java.lang.Integer sucId, java.lang.String usuSic) throws java.rmi.RemoteException, jalralio.nube.ws.Exception, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.editarTraspaso(tra, user, pass, version, sucId, usuSic);
  }
  
  /**
   * The new id is typed java.math.BigInteger here, unlike the Long returned by crearTraspaso and
   * crearResumen, so callers cannot treat the ids from the create methods as one type.
   */
  public java.math.BigInteger crearCategoria(jalralio.nube.ws.Categoria cat, java.lang.Integer depId, java.lang.Long locId, java.lang.String user, java.lang.String pass, java.lang.String version, java.lang.Integer sucId, java.lang.String usuSic) throws java.rmi.RemoteException, jalralio.nube.ws.Exception, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.crearCategoria(cat, depId, locId, user, pass, version, sucId, usuSic);
  }
  
  /**
   * Keeps depId from crearCategoria but drops locId, and passes back the primitive boolean the
   * port returns.
   */
  public boolean editarCategoria(jalralio.nube.ws.Categoria cat, java.lang.Integer depId, java.lang.String user, java.lang.String pass, java.lang.String version, java.lang.Integer sucId, java.lang.String usuSic) throws java.rmi.RemoteException, jalralio.nube.ws.Exception, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.editarCategoria(cat, depId, user, pass, version, sucId, usuSic);
  }
  
  /**
   * Uses the same trailing group as the other create methods: locId, then user, pass, version,
   * sucId and usuSic, all passed through in this order.
   */
  public java.lang.Long crearResumen(jalralio.nube.ws.Resumen res, java.lang.Long locId, java.lang.String user, java.lang.String pass, java.lang.String version, java.lang.Integer sucId, java.lang.String usuSic) throws java.rmi.RemoteException, jalralio.nube.ws.Exception, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.crearResumen(res, locId, user, pass, version, sucId, usuSic);
  }
  
  /**
   * corId and locId are adjacent Long parameters, so exchanging them compiles silently. The order
   * here mirrors the port method and must stay that way.
   */
  public java.lang.Long crearResumenCorteCaja(jalralio.nube.ws.ResumenCorteCaja rcc, jalralio.nube.ws.ResumenTipoPago[] lrtp, java.lang.Long corId, java.lang.Long locId, java.lang.String user, java.lang.String pass, java.lang.String version, java.lang.Integer sucId, java.lang.String usuSic) throws java.rmi.RemoteException, jalralio.nube.ws.Exception, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.crearResumenCorteCaja(rcc, lrtp, corId, locId, user, pass, version, sucId, usuSic);
  }
  
  /**
   * Takes cliId as an Integer next to the monedero object and returns a BigInteger id.
   */
  public java.math.BigInteger crearMonedero(jalralio.nube.ws.Monedero mon, java.lang.Integer cliId, java.lang.String user, java.lang.String pass, java.lang.String version, java.lang.Integer sucId, java.lang.String usuSic) throws java.rmi.RemoteException, jalralio.nube.ws.Exception, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.crearMonedero(mon, cliId, user, pass, version, sucId, usuSic);
  }
  
  /**
   * Has the same argument list as crearMonedero, which makes the two easy to confuse at a call
   * site; only the method name and the boolean result differ.
   */
  public boolean editarMonedero(jalralio.nube.ws.Monedero mon, java.lang.Integer cliId, java.lang.String user, java.lang.String pass, java.lang.String version, java.lang.Integer sucId, java.lang.String usuSic) throws java.rmi.RemoteException, jalralio.nube.ws.Exception, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.editarMonedero(mon, cliId, user, pass, version, sucId, usuSic);
  }
  
  /**
   * Unidad is also the element type returned by listaUniPorBajar and listaUniPorEditar further
   * down.
   */
  public java.math.BigInteger crearUnidad(jalralio.nube.ws.Unidad uni, java.lang.Long locId, java.lang.String user, java.lang.String pass, java.lang.String version, java.lang.Integer sucId, java.lang.String usuSic) throws java.rmi.RemoteException, jalralio.nube.ws.Exception, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.crearUnidad(uni, locId, user, pass, version, sucId, usuSic);
  }
  
  /**
   * Unlike crearUnidad, no locId is sent for the edit.
   */
  public boolean editarUnidad(jalralio.nube.ws.Unidad uni, java.lang.String user, java.lang.String pass, java.lang.String version, java.lang.Integer sucId, java.lang.String usuSic) throws java.rmi.RemoteException, jalralio.nube.ws.Exception, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.editarUnidad(uni, user, pass, version, sucId, usuSic);
  }
  
  /**
   * Declared ahead of crearSolicitudTraspaso. It sends only the request object and the trailing
   * group, none of the detail arrays.
   */
  public boolean editarSolicitudTraspaso(jalralio.nube.ws.SolicitudTraspaso solTra, java.lang.String user, java.lang.String pass, java.lang.String version, java.lang.Integer sucId, java.lang.String usuSic) throws java.rmi.RemoteException, jalralio.nube.ws.Exception, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.editarSolicitudTraspaso(solTra, user, pass, version, sucId, usuSic);
  }
  
  /**
   * The two detail arrays, detST and detPaqST, have different element types, so unlike the Lote
   * arrays of crearTraspaso a swap between them fails to compile.
   */
  public java.lang.Long crearSolicitudTraspaso(jalralio.nube.ws.SolicitudTraspaso solTra, jalralio.nube.ws.DetalleST[] detST, jalralio.nube.ws.DetallePaqST[] detPaqST, java.lang.Long locId, java.lang.String user, java.lang.String pass, java.lang.String version, java.lang.Integer sucId, java.lang.String usuSic) throws java.rmi.RemoteException, jalralio.nube.ws.Exception, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.crearSolicitudTraspaso(solTra, detST, detPaqST, locId, user, pass, version, sucId, usuSic);
  }
  
  /**
   * Needs only cliId and the user, pass and version strings. No sucId or usuSic is sent, and the
   * result is the java.math.BigDecimal the port returns.
   */
  public java.math.BigDecimal consultarMonedero(java.lang.Integer cliId, java.lang.String user, java.lang.String pass, java.lang.String version) throws java.rmi.RemoteException, jalralio.nube.ws.Exception, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.consultarMonedero(cliId, user, pass, version);
  }
  
  /**
   * Impuesto is also the element type of listaImpPorBajar and listaImpPorEditar.
   */
  public java.math.BigInteger crearImpuesto(jalralio.nube.ws.Impuesto imp, java.lang.Long locId, java.lang.String user, java.lang.String pass, java.lang.String version, java.lang.Integer sucId, java.lang.String usuSic) throws java.rmi.RemoteException, jalralio.nube.ws.Exception, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.crearImpuesto(imp, locId, user, pass, version, sucId, usuSic);
  }
  
  public boolean editarImpuesto(jalralio.nube.ws.Impuesto imp, java.lang.String user, java.lang.String pass, java.lang.String version, java.lang.Integer sucId, java.lang.String usuSic) throws java.rmi.RemoteException, jalralio.nube.ws.Exception, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.editarImpuesto(imp, user, pass, version, sucId, usuSic);
  }
  
  /**
   * Takes only user, pass, version and sucId; none of the sync registration calls carries a
   * usuSic.
   */
  public boolean registrarSyncInv(java.lang.String user, java.lang.String pass, java.lang.String version, java.lang.Integer sucId) throws java.rmi.RemoteException, jalralio.nube.ws.Exception, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.registrarSyncInv(user, pass, version, sucId);
  }
  
  /**
   * Uses the same four arguments in the same order as registrarSyncInv and as consultarSyncCom
   * below.
   */
  public boolean registrarSyncCom(java.lang.String user, java.lang.String pass, java.lang.String version, java.lang.Integer sucId) throws java.rmi.RemoteException, jalralio.nube.ws.Exception, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.registrarSyncCom(user, pass, version, sucId);
  }
  
  /**
   * Declares only RemoteException and NubeJalralioException, not the service's Exception fault that
   * most sibling methods declare, so callers need not catch that fault here.
   */
  public boolean registraCurSync(java.lang.String user, java.lang.String pass, java.lang.String version, java.lang.Integer sucId, java.lang.String sync) throws java.rmi.RemoteException, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.registraCurSync(user, pass, version, sucId, sync);
  }
  
  /**
   * sucId is the last argument here, after user, pass and version, while consultarSucursal just
   * below takes it first. Both orders are passed through exactly as given.
   */
  public Sucursal[] consultarSucursales(String user, String pass, String version, Integer sucId) throws java.rmi.RemoteException, jalralio.nube.ws.Exception, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.consultarSucursales(user, pass, version, sucId);
  }
  
  /**
   * The argument order is sucId, user, pass, version. Whatever Sucursal the port yields, null
   * included, is returned as is.
   */
  public Sucursal consultarSucursal(Integer sucId, String user, String pass, String version) throws java.rmi.RemoteException, jalralio.nube.ws.Exception, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.consultarSucursal(sucId, user, pass, version);
  }
  
  /**
   * Uses the same leading-sucId order as consultarSucursal and returns an array of PermisoSync.
   */
  public PermisoSync[] consultarPermisosSucursal(java.lang.Integer sucId, java.lang.String user, java.lang.String pass, java.lang.String version) throws java.rmi.RemoteException, jalralio.nube.ws.Exception, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.consultarPermisosSucursal(sucId, user, pass, version);
  }
  
  /**
   * The java.util.Calendar import above serves this method and consultarSyncInv. The value is
   * returned exactly as the port yields it.
   */
  public Calendar consultarSyncCom(String user, String pass, String version, Integer sucId) throws java.rmi.RemoteException, jalralio.nube.ws.Exception, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.consultarSyncCom(user, pass, version, sucId);
  }
  
  public Calendar consultarSyncInv(String user, String pass, String version, Integer sucId) throws java.rmi.RemoteException, jalralio.nube.ws.Exception, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.consultarSyncInv(user, pass, version, sucId);
  }
  
  /**
   * status is a primitive int, so callers cannot pass null for it, while padTagId is a boxed
   * Integer that can be null. No Tag object is built here; only the separate values are sent.
   */
  public java.math.BigInteger crearTag(java.lang.String nombre, int status, java.lang.Integer padTagId, java.lang.Long locId, java.lang.String user, java.lang.String pass, java.lang.String version, java.lang.Integer sucId, java.lang.String usuSic) throws java.rmi.RemoteException, jalralio.nube.ws.Exception, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.crearTag(nombre, status, padTagId, locId, user, pass, version, sucId, usuSic);
  }
  
  /**
   * tagId comes first, followed by the same fields as crearTag minus locId.
   */
  public boolean editarTag(java.lang.Integer tagId, java.lang.String nombre, int status, java.lang.Integer padTagId, java.lang.String user, java.lang.String pass, java.lang.String version, java.lang.Integer sucId, java.lang.String usuSic) throws java.rmi.RemoteException, jalralio.nube.ws.Exception, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.editarTag(tagId, nombre, status, padTagId, user, pass, version, sucId, usuSic);
  }
  
  /**
   * Declares no plain Exception, so only RemoteException and NubeJalralioException reach the caller.
   */
  public boolean marcarEditado(java.lang.String tipo, java.lang.Long nubId, java.lang.String user, java.lang.String pass, java.lang.String version, java.lang.Integer sucId) throws java.rmi.RemoteException, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.marcarEditado(tipo, nubId, user, pass, version, sucId);
  }
  
  /**
   * Returns a CrearEditarClave object instead of a numeric id. uniComId and uniVenId are adjacent
   * Integers, and impIds and tagIds are both Integer[], so either pair still compiles when
   * swapped.
   */
  public jalralio.nube.ws.CrearEditarClave crearArticulo(jalralio.nube.ws.Articulo art, java.lang.Integer catId, java.lang.Integer uniComId, java.lang.Integer uniVenId, java.lang.Integer[] impIds, java.lang.Integer[] tagIds, java.lang.Long locId, java.lang.String user, java.lang.String pass, java.lang.String version, java.lang.Integer sucId, java.lang.String usuSic) throws java.rmi.RemoteException, jalralio.nube.ws.Exception, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.crearArticulo(art, catId, uniComId, uniVenId, impIds, tagIds, locId, user, pass, version, sucId, usuSic);
  }
  
  /**
   * Takes the same list as crearArticulo without locId and returns a boolean.
   */
  public boolean editarArticulo(jalralio.nube.ws.Articulo art, java.lang.Integer catId, java.lang.Integer uniComId, java.lang.Integer uniVenId, java.lang.Integer[] impIds, java.lang.Integer[] tagIds, java.lang.String user, java.lang.String pass, java.lang.String version, java.lang.Integer sucId, java.lang.String usuSic) throws java.rmi.RemoteException, jalralio.nube.ws.Exception, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.editarArticulo(art, catId, uniComId, uniVenId, impIds, tagIds, user, pass, version, sucId, usuSic);
  }
  
  /**
   * Sends just artId and the trailing group; no Articulo object is involved.
   */
  public boolean ponerClaveAlternaEnBlanco(java.lang.Integer artId, java.lang.String user, java.lang.String pass, java.lang.String version, java.lang.Integer sucId, java.lang.String usuSic) throws java.rmi.RemoteException, jalralio.nube.ws.Exception, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.ponerClaveAlternaEnBlanco(artId, user, pass, version, sucId, usuSic);
  }
  
  /**
   * artId travels beside the inventario object, the same pairing that editarInventario uses.
   */
  public java.math.BigInteger crearInventario(jalralio.nube.ws.Inventario inv, java.lang.Integer artId, java.lang.String user, java.lang.String pass, java.lang.String version, java.lang.Integer sucId, java.lang.String usuSic) throws java.rmi.RemoteException, jalralio.nube.ws.Exception, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.crearInventario(inv, artId, user, pass, version, sucId, usuSic);
  }
  
  public boolean editarInventario(jalralio.nube.ws.Inventario inv, java.lang.Integer artId, java.lang.String user, java.lang.String pass, java.lang.String version, java.lang.Integer sucId, java.lang.String usuSic) throws java.rmi.RemoteException, jalralio.nube.ws.Exception, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.editarInventario(inv, artId, user, pass, version, sucId, usuSic);
  }
  
  /**
   * bus is a String placed between artId and the user strings, and sucId comes last here, unlike
   * consultarInventarioEnSucursal, where it follows artId.
   */
  public jalralio.nube.ws.ConsultaInventario[] consultarInventario(java.lang.Integer artId, java.lang.String bus, java.lang.String user, java.lang.String pass, java.lang.String version, java.lang.Integer sucId) throws java.rmi.RemoteException, jalralio.nube.ws.Exception, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.consultarInventario(artId, bus, user, pass, version, sucId);
  }
  
  /**
   * Returns a single ConsultaInventario for one artId and sucId; consultarInventariosEnSucursal is
   * the array form.
   */
  public jalralio.nube.ws.ConsultaInventario consultarInventarioEnSucursal(java.lang.Integer artId, java.lang.Integer sucId, java.lang.String user, java.lang.String pass, java.lang.String version) throws java.rmi.RemoteException, jalralio.nube.ws.Exception, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.consultarInventarioEnSucursal(artId, sucId, user, pass, version);
  }
  
  /**
   * matriz is a primitive boolean, and there is no sucId argument. Only RemoteException and
   * NubeJalralioException are declared, and the port call is not inside a catch, so the port's own
   * declaration for this operation can carry no checked exception outside these two and their
   * subtypes.
   */
  public Integer registrarSucursal(jalralio.nube.ws.Sucursal suc, boolean matriz, String user, String pass, String version) throws java.rmi.RemoteException, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.registrarSucursal(suc, matriz, user, pass, version);
  }
  
  /**
   * The result is declared as a primitive long, so the caller receives either a number or an
   * exception. This count pairs by name with listaUniPorBajar, but nothing in this class relates
   * the count to that array's length.
   */
  public long uniPorBajar(java.lang.String user, java.lang.String pass, java.lang.String version, java.lang.Integer sucId) throws java.rmi.RemoteException, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.uniPorBajar(user, pass, version, sucId);
  }
  
  public long uniPorEditar(java.lang.String user, java.lang.String pass, java.lang.String version, java.lang.Integer sucId) throws java.rmi.RemoteException, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.uniPorEditar(user, pass, version, sucId);
  }
  
  /**
   * The element type Unidad matches what crearUnidad and editarUnidad accept.
   */
  public jalralio.nube.ws.Unidad[] listaUniPorBajar(java.lang.String user, java.lang.String pass, java.lang.String version, java.lang.Integer sucId) throws java.rmi.RemoteException, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.listaUniPorBajar(user, pass, version, sucId);
  }
  
  public jalralio.nube.ws.Unidad[] listaUniPorEditar(java.lang.String user, java.lang.String pass, java.lang.String version, java.lang.Integer sucId) throws java.rmi.RemoteException, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.listaUniPorEditar(user, pass, version, sucId);
  }
  
  /**
   * The tag count and list methods share the four-argument shape and the narrow throws clause of
   * the unidad ones.
   */
  public long tagPorBajar(java.lang.String user, java.lang.String pass, java.lang.String version, java.lang.Integer sucId) throws java.rmi.RemoteException, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.tagPorBajar(user, pass, version, sucId);
  }
  
  public long tagPorEditar(java.lang.String user, java.lang.String pass, java.lang.String version, java.lang.Integer sucId) throws java.rmi.RemoteException, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.tagPorEditar(user, pass, version, sucId);
  }
  
  /**
   * Returns Tag objects, although crearTag and editarTag take separate fields rather than a Tag.
   */
  public jalralio.nube.ws.Tag[] listaTagPorBajar(java.lang.String user, java.lang.String pass, java.lang.String version, java.lang.Integer sucId) throws java.rmi.RemoteException, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.listaTagPorBajar(user, pass, version, sucId);
  }
  
  public jalralio.nube.ws.Tag[] listaTagPorEditar(java.lang.String user, java.lang.String pass, java.lang.String version, java.lang.Integer sucId) throws java.rmi.RemoteException, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.listaTagPorEditar(user, pass, version, sucId);
  }
  
  /**
   * Returns a BigInteger id, like crearCategoria, crearUnidad and crearImpuesto.
   */
  public java.math.BigInteger crearDepartamento(jalralio.nube.ws.Departamento dep, java.lang.Long locId, java.lang.String user, java.lang.String pass, java.lang.String version, java.lang.Integer sucId, java.lang.String usuSic) throws java.rmi.RemoteException, jalralio.nube.ws.Exception, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.crearDepartamento(dep, locId, user, pass, version, sucId, usuSic);
  }
  
  public boolean editarDepartamento(jalralio.nube.ws.Departamento dep, java.lang.String user, java.lang.String pass, java.lang.String version, java.lang.Integer sucId, java.lang.String usuSic) throws java.rmi.RemoteException, jalralio.nube.ws.Exception, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.editarDepartamento(dep, user, pass, version, sucId, usuSic);
  }
  
  public long depPorBajar(java.lang.String user, java.lang.String pass, java.lang.String version, java.lang.Integer sucId) throws java.rmi.RemoteException, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.depPorBajar(user, pass, version, sucId);
  }
  
  public long depPorEditar(java.lang.String user, java.lang.String pass, java.lang.String version, java.lang.Integer sucId) throws java.rmi.RemoteException, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.depPorEditar(user, pass, version, sucId);
  }
  
  /**
   * Departamento is the same type crearDepartamento and editarDepartamento send.
   */
  public jalralio.nube.ws.Departamento[] listaDepPorBajar(java.lang.String user, java.lang.String pass, java.lang.String version, java.lang.Integer sucId) throws java.rmi.RemoteException, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.listaDepPorBajar(user, pass, version, sucId);
  }
  
  public jalralio.nube.ws.Departamento[] listaDepPorEditar(java.lang.String user, java.lang.String pass, java.lang.String version, java.lang.Integer sucId) throws java.rmi.RemoteException, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.listaDepPorEditar(user, pass, version, sucId);
  }
  
  public long catPorBajar(java.lang.String user, java.lang.String pass, java.lang.String version, java.lang.Integer sucId) throws java.rmi.RemoteException, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.catPorBajar(user, pass, version, sucId);
  }
  
  /**
   * Takes the same five arguments as registraCurSync, but the port's reply comes back as a
   * SyncResponse object rather than a boolean.
   */
  public SyncResponse updateCurSync(java.lang.String user, java.lang.String pass, java.lang.String version, java.lang.Integer sucId, java.lang.String sync) throws java.rmi.RemoteException, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.updateCurSync(user, pass, version, sucId, sync);
  }
  
  public long catPorEditar(java.lang.String user, java.lang.String pass, java.lang.String version, java.lang.Integer sucId) throws java.rmi.RemoteException, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.catPorEditar(user, pass, version, sucId);
  }
  
  /**
   * The Categoria listings take no depId, whereas crearCategoria and editarCategoria send it as a
   * separate argument.
   */
  public jalralio.nube.ws.Categoria[] listaCatPorBajar(java.lang.String user, java.lang.String pass, java.lang.String version, java.lang.Integer sucId) throws java.rmi.RemoteException, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.listaCatPorBajar(user, pass, version, sucId);
  }
  
  public jalralio.nube.ws.Categoria[] listaCatPorEditar(java.lang.String user, java.lang.String pass, java.lang.String version, java.lang.Integer sucId) throws java.rmi.RemoteException, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.listaCatPorEditar(user, pass, version, sucId);
  }
  
  public long impPorBajar(java.lang.String user, java.lang.String pass, java.lang.String version, java.lang.Integer sucId) throws java.rmi.RemoteException, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.impPorBajar(user, pass, version, sucId);
  }
  
  public long impPorEditar(java.lang.String user, java.lang.String pass, java.lang.String version, java.lang.Integer sucId) throws java.rmi.RemoteException, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.impPorEditar(user, pass, version, sucId);
  }
  
  public jalralio.nube.ws.Impuesto[] listaImpPorBajar(java.lang.String user, java.lang.String pass, java.lang.String version, java.lang.Integer sucId) throws java.rmi.RemoteException, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.listaImpPorBajar(user, pass, version, sucId);
  }
  
  public jalralio.nube.ws.Impuesto[] listaImpPorEditar(java.lang.String user, java.lang.String pass, java.lang.String version, java.lang.Integer sucId) throws java.rmi.RemoteException, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.listaImpPorEditar(user, pass, version, sucId);
  }
  
  /**
   * tipo and nubId lead as in marcarEditado and are followed by locId. nubId and locId are both
   * Long, so the compiler does not catch a swap between them.
   */
  public boolean vincular(java.lang.String tipo, java.lang.Long nubId, java.lang.Long locId, java.lang.String user, java.lang.String pass, java.lang.String version, java.lang.Integer sucId) throws java.rmi.RemoteException, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.vincular(tipo, nubId, locId, user, pass, version, sucId);
  }
  
  public long artPorBajar(java.lang.String user, java.lang.String pass, java.lang.String version, java.lang.Integer sucId) throws java.rmi.RemoteException, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.artPorBajar(user, pass, version, sucId);
  }
  
  public long artPorEditar(java.lang.String user, java.lang.String pass, java.lang.String version, java.lang.Integer sucId) throws java.rmi.RemoteException, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.artPorEditar(user, pass, version, sucId);
  }
  
  /**
   * The art listings return ArticuloImpuestoTag arrays rather than plain Articulo arrays.
   */
  public ArticuloImpuestoTag[] listaArtPorBajar(java.lang.String user, java.lang.String pass, java.lang.String version, java.lang.Integer sucId) throws java.rmi.RemoteException, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.listaArtPorBajar(user, pass, version, sucId);
  }
  
  /**
   * Inside this package the simple name Exception resolves to jalralio.nube.ws.Exception, because
   * a type in the same package shadows java.lang.Exception, so this throws clause matches the
   * fully qualified one on crearArticulo. paq is an Articulo, and lArtIds and lCant are sent
   * without any comparison of their lengths.
   */
  public CrearEditarClave crearPaquete(Articulo paq, Integer[] lArtIds, BigDecimal[] lCant, Integer catId, Integer uniComId, Integer uniVenId, Integer[] impIds, Integer[] tagIds, Long locId, String user, String pass, String version, Integer sucId, String usuSic) throws java.rmi.RemoteException, Exception, NubeJalralioException {
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.crearPaquete(paq, lArtIds, lCant, catId, uniComId, uniVenId, impIds, tagIds, locId, user, pass, version, sucId, usuSic);
  }
  
  public ArticuloImpuestoTag[] listaArtPorEditar(java.lang.String user, java.lang.String pass, java.lang.String version, java.lang.Integer sucId) throws java.rmi.RemoteException, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.listaArtPorEditar(user, pass, version, sucId);
  }
  
  /**
   * Uses the same package-level Exception and mirrors crearPaquete without locId, returning a
   * boolean instead of a CrearEditarClave.
   */
  public boolean editarPaquete(Articulo paq, Integer[] lArtIds, BigDecimal[] lCant, Integer catId, Integer uniComId, Integer uniVenId, Integer[] impIds, Integer[] tagIds, String user, String pass, String version, Integer sucId, String usuSic) throws java.rmi.RemoteException, Exception, NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.editarPaquete(paq, lArtIds, lCant, catId, uniComId, uniVenId, impIds, tagIds, user, pass, version, sucId, usuSic);
  }
  
  /**
   * The paquete count and list methods keep the four-argument shape and the two-exception throws
   * clause.
   */
  public long paqPorBajar(java.lang.String user, java.lang.String pass, java.lang.String version, java.lang.Integer sucId) throws java.rmi.RemoteException, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.paqPorBajar(user, pass, version, sucId);
  }
  
  public long paqPorEditar(java.lang.String user, java.lang.String pass, java.lang.String version, java.lang.Integer sucId) throws java.rmi.RemoteException, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.paqPorEditar(user, pass, version, sucId);
  }
  
  /**
   * The package listings come back as PaqueteImpuestoTag arrays.
   */
  public PaqueteImpuestoTag[] listaPaqPorBajar(java.lang.String user, java.lang.String pass, java.lang.String version, java.lang.Integer sucId) throws java.rmi.RemoteException, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.listaPaqPorBajar(user, pass, version, sucId);
  }
  
  public PaqueteImpuestoTag[] listaPaqPorEditar(java.lang.String user, java.lang.String pass, java.lang.String version, java.lang.Integer sucId) throws java.rmi.RemoteException, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.listaPaqPorEditar(user, pass, version, sucId);
  }
  
  /**
   * Sends the cliente together with an array of CuentaCliente and, like crearArticulo, returns a
   * CrearEditarClave.
   */
  public jalralio.nube.ws.CrearEditarClave crearCliente(jalralio.nube.ws.Cliente cli, jalralio.nube.ws.CuentaCliente[] lcc, java.lang.Long locId, java.lang.String user, java.lang.String pass, java.lang.String version, java.lang.Integer sucId, java.lang.String usuSic) throws java.rmi.RemoteException, jalralio.nube.ws.Exception, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.crearCliente(cli, lcc, locId, user, pass, version, sucId, usuSic);
  }
  
  public boolean editarCliente(jalralio.nube.ws.Cliente cli, jalralio.nube.ws.CuentaCliente[] lcc, java.lang.String user, java.lang.String pass, java.lang.String version, java.lang.Integer sucId, java.lang.String usuSic) throws java.rmi.RemoteException, jalralio.nube.ws.Exception, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.editarCliente(cli, lcc, user, pass, version, sucId, usuSic);
  }
  
  public long cliPorBajar(java.lang.String user, java.lang.String pass, java.lang.String version, java.lang.Integer sucId) throws java.rmi.RemoteException, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.cliPorBajar(user, pass, version, sucId);
  }
  
  public long cliPorEditar(java.lang.String user, java.lang.String pass, java.lang.String version, java.lang.Integer sucId) throws java.rmi.RemoteException, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.cliPorEditar(user, pass, version, sucId);
  }
  
  /**
   * The element type ClienteCC differs from the Cliente object that crearCliente takes.
   */
  public ClienteCC[] listaCliPorBajar(java.lang.String user, java.lang.String pass, java.lang.String version, java.lang.Integer sucId) throws java.rmi.RemoteException, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.listaCliPorBajar(user, pass, version, sucId);
  }
  
  public ClienteCC[] listaCliPorEditar(java.lang.String user, java.lang.String pass, java.lang.String version, java.lang.Integer sucId) throws java.rmi.RemoteException, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.listaCliPorEditar(user, pass, version, sucId);
  }
  
  /**
   * Uses simple names for Proveedor, Long and the rest. With only BigDecimal and Calendar
   * imported, they resolve to this package's types or to java.lang, and Exception resolves to the
   * package type.
   */
  public java.math.BigInteger crearProveedor(Proveedor pro, Long locId, String user, String pass, String version, Integer sucId, String usuSic) throws java.rmi.RemoteException, Exception, NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.crearProveedor(pro, locId, user, pass, version, sucId, usuSic);
  }
  
  public boolean editarProveedor(Proveedor pro, String user, String pass, String version, Integer sucId, String usuSic) throws java.rmi.RemoteException, Exception, NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.editarProveedor(pro, user, pass, version, sucId, usuSic);
  }
  
  public long proPorBajar(String user, String pass, String version, Integer sucId) throws java.rmi.RemoteException, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.proPorBajar(user, pass, version, sucId);
  }
  
  public long proPorEditar(String user, String pass, String version, Integer sucId) throws java.rmi.RemoteException, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.proPorEditar(user, pass, version, sucId);
  }
  
  public Proveedor[] listaProPorBajar(java.lang.String user, java.lang.String pass, java.lang.String version, java.lang.Integer sucId) throws java.rmi.RemoteException, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.listaProPorBajar(user, pass, version, sucId);
  }
  
  public Proveedor[] listaProPorEditar(java.lang.String user, java.lang.String pass, java.lang.String version, java.lang.Integer sucId) throws java.rmi.RemoteException, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.listaProPorEditar(user, pass, version, sucId);
  }
  
  /**
   * Returns a Long id like crearCorteCaja, with cliId and locId sent as separate Integer and Long
   * arguments.
   */
  public Long crearMovimientoMon(MovimientoMon mm, Integer cliId, Long locId, String user, String pass, String version, Integer sucId, String usuSic) throws java.rmi.RemoteException, Exception, NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.crearMovimientoMon(mm, cliId, locId, user, pass, version, sucId, usuSic);
  }
  
  /**
   * sucId comes last here, after the user strings.
   */
  public InventarioPorAplicar[] consultarInventarioPorAplicar(Integer artId, String user, String pass, String version, Integer sucId) throws java.rmi.RemoteException, Exception, NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.consultarInventarioPorAplicar(artId, user, pass, version, sucId);
  }
  
  /**
   * Takes an Integer[] of ids with sucId in second place; an empty or null array goes to the port
   * unchanged.
   */
  public ConsultaInventario[] consultarInventariosEnSucursal(Integer[] artsId, Integer sucId, String user, String pass, String version) throws java.rmi.RemoteException, Exception, NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.consultarInventariosEnSucursal(artsId, sucId, user, pass, version);
  }
  
  /**
   * Sends an array of ids but gets back a single ExisteArticulo object.
   */
  public ExisteArticulo existenArticulosEnSucursal(Integer[] artsId, Integer sucId, String user, String pass, String version) throws java.rmi.RemoteException, Exception, NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.existenArticulosEnSucursal(artsId, sucId, user, pass, version);
  }
  
  public long solTraPorBajar(java.lang.String user, java.lang.String pass, java.lang.String version, java.lang.Integer sucId) throws java.rmi.RemoteException, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.solTraPorBajar(user, pass, version, sucId);
  }
  
  public long solTraPorEditar(java.lang.String user, java.lang.String pass, java.lang.String version, java.lang.Integer sucId) throws java.rmi.RemoteException, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.solTraPorEditar(user, pass, version, sucId);
  }
  
  /**
   * The two solicitud listings differ in element type: SolicitudTraspasoAuxiliar here and
   * SolicitudTraspaso in listaSolTraPorEditar.
   */
  public SolicitudTraspasoAuxiliar[] listaSolTraPorBajar(java.lang.String user, java.lang.String pass, java.lang.String version, java.lang.Integer sucId) throws java.rmi.RemoteException, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.listaSolTraPorBajar(user, pass, version, sucId);
  }
  
  public SolicitudTraspaso[] listaSolTraPorEditar(java.lang.String user, java.lang.String pass, java.lang.String version, java.lang.Integer sucId) throws java.rmi.RemoteException, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.listaSolTraPorEditar(user, pass, version, sucId);
  }
  
  public long traPorBajar(java.lang.String user, java.lang.String pass, java.lang.String version, java.lang.Integer sucId) throws java.rmi.RemoteException, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.traPorBajar(user, pass, version, sucId);
  }
  
  public long traPorEditar(java.lang.String user, java.lang.String pass, java.lang.String version, java.lang.Integer sucId) throws java.rmi.RemoteException, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.traPorEditar(user, pass, version, sucId);
  }
  
  /**
   * Has the same split as the solicitud listings: TraspasoAuxiliar here and plain Traspaso in
   * listaTraPorEditar.
   */
  public TraspasoAuxiliar[] listaTraPorBajar(java.lang.String user, java.lang.String pass, java.lang.String version, java.lang.Integer sucId) throws java.rmi.RemoteException, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.listaTraPorBajar(user, pass, version, sucId);
  }
  
  public Traspaso[] listaTraPorEditar(java.lang.String user, java.lang.String pass, java.lang.String version, java.lang.Integer sucId) throws java.rmi.RemoteException, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.listaTraPorEditar(user, pass, version, sucId);
  }
  
  /**
   * An array of CorteTipoPago travels beside the CorteCaja; crearResumenCorteCaja, by contrast,
   * also takes a corId.
   */
  public Long crearCorteCaja(CorteCaja cc, CorteTipoPago[] lctp, Long locId, String user, String pass, String version, Integer sucId, String usuSic) throws java.rmi.RemoteException, Exception, NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.crearCorteCaja(cc, lctp, locId, user, pass, version, sucId, usuSic);
  }
  
  /**
   * Needs no sucId; only user, pass and version go to the port.
   */
  public boolean revisarVersion(java.lang.String user, java.lang.String pass, java.lang.String version) throws java.rmi.RemoteException, jalralio.nube.ws.Exception, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.revisarVersion(user, pass, version);
  }
  
  /**
   * The status comes back as a boxed Integer, so a null from the port reaches the caller
   * unchanged.
   */
  public Integer revisarStatusSucursal(java.lang.String user, java.lang.String pass, String version, Integer sucId) throws java.rmi.RemoteException, jalralio.nube.ws.Exception, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.revisarStatusSucursal(user, pass, version, sucId);
  }
  
  /**
   * Takes no arguments and declares only RemoteException, so it can be called before any user or
   * sucId is known.
   */
  public boolean testJPA21() throws java.rmi.RemoteException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.testJPA21();
  }
  
  /**
   * lArtIds is the only list sent besides the Articulo, and the result is a CrearEditarClave, as
   * for crearArticulo.
   */
  public jalralio.nube.ws.CrearEditarClave crearCompatible(jalralio.nube.ws.Articulo art, java.lang.Integer[] lArtIds, java.lang.Long locId, java.lang.String user, java.lang.String pass, java.lang.String version, java.lang.Integer sucId, java.lang.String usuSic) throws java.rmi.RemoteException, jalralio.nube.ws.Exception, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.crearCompatible(art, lArtIds, locId, user, pass, version, sucId, usuSic);
  }
  
  public boolean editarCompatible(jalralio.nube.ws.Articulo art, java.lang.Integer[] lArtIds, java.lang.String user, java.lang.String pass, java.lang.String version, java.lang.Integer sucId, java.lang.String usuSic) throws java.rmi.RemoteException, jalralio.nube.ws.Exception, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.editarCompatible(art, lArtIds, user, pass, version, sucId, usuSic);
  }
  
  public long compPorBajar(java.lang.String user, java.lang.String pass, java.lang.String version, java.lang.Integer sucId) throws java.rmi.RemoteException, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.compPorBajar(user, pass, version, sucId);
  }
  
  public long compPorEditar(java.lang.String user, java.lang.String pass, java.lang.String version, java.lang.Integer sucId) throws java.rmi.RemoteException, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.compPorEditar(user, pass, version, sucId);
  }
  
  /**
   * The compatible listings return CompatibleArticulo elements, not Articulo.
   */
  public jalralio.nube.ws.CompatibleArticulo[] listaCompPorBajar(java.lang.String user, java.lang.String pass, java.lang.String version, java.lang.Integer sucId) throws java.rmi.RemoteException, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.listaCompPorBajar(user, pass, version, sucId);
  }
  
  public jalralio.nube.ws.CompatibleArticulo[] listaCompPorEditar(java.lang.String user, java.lang.String pass, java.lang.String version, java.lang.Integer sucId) throws java.rmi.RemoteException, jalralio.nube.ws.NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.listaCompPorEditar(user, pass, version, sucId);
  }
  
  /**
   * Takes just two strings and returns the String the port gives back; Exception here is again the
   * package's own type.
   */
  public String login(String user, String pass) throws java.rmi.RemoteException, Exception, NubeJalralioException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.login(user, pass);
  }
  
  /**
   * Like testJPA21, it sends nothing and declares only RemoteException; the boolean is whatever
   * the port reports.
   */
  public boolean ping() throws java.rmi.RemoteException{
    if (nubeJalralio == null)
      _initNubeJalralioProxy();
    return nubeJalralio.ping();
  }
  
  
}
