/*
 * Synchronizes articles in both directions between the local JPA database and the cloud web
 * service reached through JalralioEA.jalralioEA. The NubeController passed to the constructor is
 * shared: its entity manager factory is given to all four controllers, and it looks up NubeId
 * links between local and cloud ids. sincronizar reads the "Articulo" sync permission and, by its
 * upload and download flags, runs up to four passes. Each pass repeats until the pending count is
 * zero or a whole pass makes no progress. The download passes record status inconsistencies, and
 * the public revisarInconsistencias resolves them; sincronizar does not call it.
 */
package jalralio.ea.ws;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.axis.AxisFault;

import jalralio.nube.ws.Articulo;
import jalralio.nube.ws.ArticuloImpuestoTag;
import jalralio.nube.ws.CrearEditarClave;
import jalralio.nube.ws.NubeJalralioException;
import jalralio.smodulos.NubeEntidad;
import jalralio.smodulos.NubeHistorial;
import jalralio.smodulos.NubeHistorialEditar;
import jalralio.smodulos.controller.ArticuloController;
import jalralio.smodulos.controller.ImpuestoController;
import jalralio.smodulos.controller.NubeController;
import jalralio.smodulos.controller.PermisoSyncController;
import jalralio.smodulos.controller.TagController;
import jalralio.smodulos.jpa.Categoria;
import jalralio.smodulos.jpa.Impuesto;
import jalralio.smodulos.jpa.NubeAct;
import jalralio.smodulos.jpa.NubeId;
import jalralio.smodulos.jpa.NubeIdPK;
import jalralio.smodulos.jpa.NubeInc;
import jalralio.smodulos.jpa.PermisoSync;
import jalralio.smodulos.jpa.Tag;
import jalralio.smodulos.jpa.Unidad;

public class ArticuloSync {

	/**
	 * Used for every local-to-cloud id lookup, for link and inconsistency records, and for some
	 * local edits. It is also the source of the shared entity manager factory.
	 */
	private NubeController nubeController;
	/**
	 * The four controllers are created without a factory and are usable only after the constructor
	 * hands them nubeController's factory.
	 */
	private ArticuloController articuloController = new ArticuloController();
	private ImpuestoController impuestoController = new ImpuestoController();
	private TagController tagController = new TagController();
	private PermisoSyncController permisoSyncController = new PermisoSyncController();

	/**
	 * Constructor de ArticuloSync
	 * 
	 * @param nubeController - Controlador que nos sirve para usar EM generado con el entity manager de los entities de la Nube
	 */
	public ArticuloSync(NubeController nubeController) {
		this.nubeController = nubeController;
		// Every controller gets the same EntityManagerFactory as nubeController, so reads and
		// writes from all of them go to one persistence unit.
		this.articuloController.setEntityManagerFactory(nubeController.getEntityManager().getEntityManagerFactory());
		this.impuestoController.setEntityManagerFactory(nubeController.getEntityManager().getEntityManagerFactory());
		this.tagController.setEntityManagerFactory(nubeController.getEntityManager().getEntityManagerFactory());
		this.permisoSyncController.setEntityManagerFactory(nubeController.getEntityManager().getEntityManagerFactory());
	}

	/**
	 * Local edits go up before cloud edits come down, and new cloud articles come down before new
	 * local ones go up, which is why getSubir is tested twice. When no "Articulo" permission is
	 * found (ps is null), nothing runs.
	 */
	public void sincronizar() throws NubeJalralioException, AxisFault, RemoteException, JalralioEAException, Exception {

		PermisoSync ps = this.permisoSyncController.buscarPermiso("Articulo");
		if (ps != null) {
			if (ps.getSubir()) {
				System.out.println("SUBIR");
				
				this.subirArticulosPorEditar();
			}
			if (ps.getBajar()) {
				System.out.println("BAJAR");
				this.bajarArticulosPorEditar();
				this.bajarArticulosNuevos();
			}
			if (ps.getSubir()) {
				System.out.println("SUBIR");
				this.subirArticulosNuevos();
			}
		}
	}
	
	/**
	 * Builds the cloud article from the local one, with nubId as its cloud id; null is passed for
	 * new articles, whose id the cloud assigns. Category, units, taxes and tags are not set here:
	 * callers send their cloud ids as separate arguments of the web-service call.
	 */
	private Articulo convertir(jalralio.smodulos.jpa.Articulo artLoc, Integer nubId) {

		return new Articulo(nubId, artLoc.getClave(), artLoc.getClaveAlterna(), artLoc.getDescripcion(), artLoc.getServicio(), artLoc.getFactor(), artLoc.getPrecioCompra(), artLoc.getMargen1(), artLoc.getMargen2(), artLoc.getMargen3(), artLoc.getMargen4(), artLoc.getPrecio1(), artLoc.getPrecio2(), artLoc.getPrecio3(), artLoc.getPrecio4(),
				artLoc.getMayoreo1(), artLoc.getMayoreo2(), artLoc.getMayoreo3(), artLoc.getMayoreo4(), artLoc.getCaracteristicas(), artLoc.getIepsActivo(), artLoc.getCuotaIeps(), artLoc.getCuentaPredial(), artLoc.getLote(), artLoc.getReceta(), artLoc.getGranel(), artLoc.getTipo(), artLoc.getPeso(),
				artLoc.getStatus(), null, null, null);

	}

	/**
	 * Builds a local entity from the cloud article, with locId as its id; null gives a new entity.
	 * preComProm is passed separately, so new downloads use the cloud purchase price and edits
	 * keep the local average. A few arguments are fixed constants rather than taken from artNub,
	 * and callers set category, units, taxes and tags afterward.
	 */
	private jalralio.smodulos.jpa.Articulo convertir(Articulo artNub, Integer locId, BigDecimal preComProm) {

		return new jalralio.smodulos.jpa.Articulo(locId, artNub.getClave(), artNub.getClaveAlterna(), artNub.getDescripcion(), artNub.isServicio(), "", 0, 0, artNub.getFactor(), artNub.getPrecioCompra(), preComProm, artNub.getMargen1(), artNub.getMargen2(), artNub.getMargen3(), artNub.getMargen4(), artNub.getPrecio1(),
				artNub.getPrecio2(), artNub.getPrecio3(), artNub.getPrecio4(), artNub.getMayoreo1(), artNub.getMayoreo2(), artNub.getMayoreo3(), artNub.getMayoreo4(), BigDecimal.ZERO, artNub.getCaracteristicas(), artNub.isIepsActivo(), artNub.getCuotaIeps(), artNub.getCuentaPredial(), artNub.isLote(), artNub.isReceta(),
				artNub.isGranel(), artNub.getTipo(), artNub.getPeso(), artNub.getStatus());

	}

	/**
	 * For each article inconsistency: an article in a package is skipped and stays pending. An
	 * article that puedeRemoverse rejects is set to status 1 locally and in the cloud, and is
	 * marked revised only if that succeeds. An article that can be removed is marked revised with
	 * no change here. Example: three entries, one in a package, one that cannot be removed with a
	 * failing cloud call, one removable; only the removable one is marked revised, and the other
	 * two come back on the next call.
	 */
	public void revisarInconsistencias() throws NubeJalralioException, RemoteException, AxisFault, JalralioEAException {

		List<NubeInc> lInc = this.nubeController.listaInconsistencias(jalralio.smodulos.jpa.Articulo.class);
		if (!lInc.isEmpty()) {
			System.out.println("Revisando Inconsistencias");
			for (NubeInc ni : lInc) {
				System.out.println("Revisando Articulos");
				Integer id = (int) ni.getId();
				jalralio.smodulos.jpa.Articulo art = this.articuloController.find(id);

				// Skipped entries are not marked revised, so they are listed again on every call.
				if (!art.getPaqueteList1().isEmpty()) {
					continue;
				}
				boolean error = false;
				if (!this.articuloController.puedeRemoverse(id)) {
					System.out.println("Modificar status");
					NubeEntidad<jalralio.smodulos.jpa.Articulo> ne = this.nubeController.findNubeEntidad(jalralio.smodulos.jpa.Articulo.class, id);
					jalralio.smodulos.jpa.Articulo artLoc = ne.getEntidad();
					artLoc.setStatus(1);

					try {
						// The local edit comes first. If it, any link lookup or the cloud call
						// throws, error is set and the entry stays pending; this code does not
						// undo the local edit.
						this.nubeController.editarArticulo(artLoc);
						// The category and both units (getUnidad and getUnidad1) must already be
						// linked to cloud ids, and so must each tax and tag below.
						NubeEntidad<Categoria> neCat = this.nubeController.findNubeEntidad(Categoria.class, artLoc.getCategoria().getCatId());
						NubeEntidad<Unidad> neUniCom = this.nubeController.findNubeEntidad(Unidad.class, artLoc.getUnidad().getUniId());
						NubeEntidad<Unidad> neUniVen = this.nubeController.findNubeEntidad(Unidad.class, artLoc.getUnidad1().getUniId());
						List<Integer> lImpIds = new ArrayList<>();
						for (Impuesto imp : artLoc.getImpuestoList()) {
							NubeEntidad<Impuesto> neImp = this.nubeController.findNubeEntidad(Impuesto.class, imp.getImpId());
							lImpIds.add((int) neImp.getNubeId().getNubId());
						}
						List<Integer> lTagIds = new ArrayList<>();
						for (Tag tag : artLoc.getTagList()) {
							NubeEntidad<Tag> neTag = this.nubeController.findNubeEntidad(Tag.class, tag.getTagId());
							lTagIds.add((int) neTag.getNubeId().getNubId());
						}
						Articulo artNub = this.convertir(artLoc, (int) ne.getNubeId().getNubId());

						// Sends the status change under the fixed user "adminNube", with the cloud
						// ids gathered above.
						JalralioEA.jalralioEA.editarArticulo(artNub, (int) neCat.getNubeId().getNubId(), (int) neUniCom.getNubeId().getNubId(), (int) neUniVen.getNubeId().getNubId(), lImpIds.toArray(new Integer[lImpIds.size()]), lTagIds.toArray(new Integer[lTagIds.size()]), "adminNube");
					} catch (Exception e) {

						error = true;
					}
				}
				// Reached both after a successful status update and when the article could be
				// removed as it is.
				if (error == false) {
					this.nubeController.marcarInconsistenciaRevisada(ni);
				}
			}
		} else {
			System.out.println("Lista de Inconsistencias Vacía");
		}
	}

	/**
	 * Uploads unlinked local articles in batches of 25, processed in parallel. For each article it
	 * resolves the cloud ids of the category, units, taxes and tags, creates the article in the
	 * cloud, adopts the cloud's clave if the cloud changed it, and records the local-to-cloud
	 * link.
	 */
	private void subirArticulosNuevos() throws NubeJalralioException, RemoteException, AxisFault, JalralioEAException {

		long r = this.nubeController.articulosPorSubir();
		int i = 1;
		// Atomic because it is set from lambda threads of the parallel stream; a plain local could
		// not be assigned inside the lambda.
		AtomicBoolean avance = new AtomicBoolean();
		if (r > 0L) {
			do {
				avance.set(false);
				System.out.println("Subiendo articulos proceso " + i++);
				// Articles are uploaded in batches of 25. The count is reread after each batch,
				// and the loop stops when articulosPorSubir returns zero or a batch links none.
				List<NubeHistorial<jalralio.smodulos.jpa.Articulo>> lArt = this.nubeController.listaArticulosPorSubir(25);

				try {
					// Elements run concurrently, so the shared controllers are called from several
					// threads at once. Null entries in the batch are skipped.
					lArt.parallelStream().filter(nh -> nh != null).forEach(nh -> {

						jalralio.smodulos.jpa.Articulo a = nh.getEntidad();
						System.out.println("Subiendo articulo: " + a.getDescripcion());

						NubeEntidad<Categoria> neCat = this.nubeController.findNubeEntidad(Categoria.class, a.getCategoria().getCatId());

						NubeEntidad<Unidad> neUniCom = this.nubeController.findNubeEntidad(Unidad.class, a.getUnidad().getUniId());

						NubeEntidad<Unidad> neUniVen = this.nubeController.findNubeEntidad(Unidad.class, a.getUnidad1().getUniId());
						List<Integer> lImpIds = new ArrayList<Integer>();
						for (Impuesto imp : a.getImpuestoList()) {
							NubeEntidad<Impuesto> neImp = this.nubeController.findNubeEntidad(Impuesto.class, imp.getImpId());
							lImpIds.add((int) neImp.getNubeId().getNubId());
						}
						List<Integer> lTagIds = new ArrayList<Integer>();
						for (Tag tag : a.getTagList()) {
							NubeEntidad<Tag> neTag = this.nubeController.findNubeEntidad(Tag.class, tag.getTagId());
							lTagIds.add((int) neTag.getNubeId().getNubId());
						}
						Articulo artNub = this.convertir(a, null);
						// The upload is attributed to the user of the article's history, or to
						// "admin" when it has none.
						String usuSic = nh.getHistorial() == null ? "admin" : nh.getHistorial().getUsuario().getUsuario();
						System.out.println("IMPIDS: " + lImpIds.isEmpty());
						System.out.println("TAGIDS: " + lTagIds.isEmpty());
						System.out.println("CAST: " + lImpIds.toArray(new Integer[lImpIds.size()]));
						CrearEditarClave cec = null;
						try {
							cec = JalralioEA.jalralioEA.crearArticulo(artNub, (int) neCat.getNubeId().getNubId(), (int) neUniCom.getNubeId().getNubId(), (int) neUniVen.getNubeId().getNubId(), lImpIds.toArray(new Integer[lImpIds.size()]), lTagIds.toArray(new Integer[lTagIds.size()]), a.getArtId().longValue(), usuSic);
						} catch (RemoteException | JalralioEAException ex) {
							Logger.getLogger(ArticuloSync.class.getName()).log(Level.SEVERE, null, ex);
							// Returning ends only this article. It gets no link, so it is counted
							// again on the next reread.
							return;
						}
						Integer nubId = cec.getId();
						// When the cloud reports isEditar, the local clave is replaced with the
						// clave the cloud returned, so both copies carry the same clave.
						if (cec.isEditar()) {
							this.articuloController.cambiarClave(a.getArtId(), cec.getClave());
						}

						System.out.println("Vinculando local");
						// The link key is the simple class name "Articulo" plus the local id,
						// mapped to the cloud id from cec.
						this.nubeController.crearNubeId(new NubeId(new NubeIdPK(jalralio.smodulos.jpa.Articulo.class.getSimpleName(), a.getArtId()), nubId.longValue()));
						avance.set(true);

					});
				} catch (Exception e) {
					Logger.getLogger(ArticuloSync.class.getName()).log(Level.SEVERE, null, e);
				}
				// Example: r = 60. The first batch links 25 and r becomes 35, so the loop
				// continues; if a later batch links none, the loop stops even though r > 0.
				r = this.nubeController.articulosPorSubir();
			} while (r > 0L && avance.get());
		}
	}

	/**
	 * Downloads cloud articles not yet linked locally. A local article with the same clave is
	 * reused only if it is not in a package and not already linked; otherwise the cloud article
	 * gets a new clave, is created locally, and the cloud copy is then edited to carry that clave.
	 * Taxes and tags are mapped through existing links.
	 */
	private void bajarArticulosNuevos() throws AxisFault, RemoteException, JalralioEAException, Exception {

		long r = JalralioEA.jalralioEA.artPorBajar();
		int i = 1;
		boolean avance;
		if (r > 0L) {
			// A pass that links no article ends the loop; the ones still pending wait for the next sync.
			do {
				avance = false;
				System.out.println("Bajando articulos proceso " + i++);
				// The whole pending list comes in one call; no batch size is passed.
				ArticuloImpuestoTag[] lArt = JalralioEA.jalralioEA.listaArtPorBajar();
				for (int j = 0; j < lArt.length; ++j) {
					ArticuloImpuestoTag artImpTag = lArt[j];
					Articulo artNub = artImpTag.getArticulo();
					System.out.println("Buscando articulo: " + artNub.getDescripcion());
					// findEntidadLocal takes a cloud id and returns the local entity linked to it.
					Categoria cat = this.nubeController.findEntidadLocal(Categoria.class, artNub.getCategoria().getCatId());
					Unidad uniCom = this.nubeController.findEntidadLocal(Unidad.class, artNub.getUnidad().getUniId());
					Unidad uniVen = this.nubeController.findEntidadLocal(Unidad.class, artNub.getUnidad1().getUniId());
					List<Impuesto> lImp = new ArrayList<>();
					List<Integer> lImpIds = new ArrayList<>();
					List<Integer> lImpLocIds = new ArrayList<>();
					if (artImpTag.getListaImpuestos() != null && artImpTag.getListaImpuestos().length > 0) {

						// lImpIds keeps the cloud ids; like tags, the local taxes are the ones
						// linked to them.
						for (jalralio.nube.ws.Impuesto imp : artImpTag.getListaImpuestos()) {
							lImpIds.add(imp.getImpId());
							lImpLocIds.add(this.nubeController.findEntidadLocal(Impuesto.class, imp.getImpId()).getImpId());
						}
						lImp = this.impuestoController.buscarImpuestos(lImpLocIds);
					}
					List<Tag> lTag = new ArrayList<>();
					List<Integer> lTagIds = new ArrayList<>();
					if (artImpTag.getListaTags() != null && artImpTag.getListaTags().length > 0) {

						for (jalralio.nube.ws.Tag tag : artImpTag.getListaTags()) {
							Tag tl = this.nubeController.findEntidadLocal(Tag.class, tag.getTagId());
							lTagIds.add(tl.getTagId());
						}
						lTag = this.tagController.buscarTags(lTagIds);
					}

					// Looks for a local article with the cloud clave; 0 is passed as the id
					// because there is no local article yet to compare with.
					jalralio.smodulos.jpa.Articulo artLoc = this.articuloController.buscarArticulo(artNub.getClave(), 0, 3);
					boolean editarNube = false;
					if (artLoc != null) {
						// An article that belongs to a package is never overwritten. The cloud
						// article becomes a new local one under a generated clave, and editarNube
						// sends that clave back to the cloud afterward.
						if (!artLoc.getPaqueteList1().isEmpty()) {
							artLoc = null;
							artNub.setClave(this.generarClaveDeArticulo(artNub.getClave(), 0));
							editarNube = true;
						}
						if (!editarNube) {
							
							// An article that is already linked to some cloud article is likewise
							// not taken over; only an unlinked local article with the same clave
							// is overwritten by the cloud data.
							NubeEntidad<jalralio.smodulos.jpa.Articulo> neArt = this.nubeController.findNubeEntidad(jalralio.smodulos.jpa.Articulo.class, artLoc.getArtId());
							if (neArt != null) {
								artLoc = null;
								artNub.setClave(this.generarClaveDeArticulo(artNub.getClave(), 0));
								editarNube = true;
							}
						}
					}
					
					// The local status before the cloud values overwrite it.
					int staLoc = artLoc == null ? artNub.getStatus() : artLoc.getStatus();
					// Keeps the matched local id, if any, so the save below edits instead of
					// creates. The cloud purchase price is used as the average purchase price.
					artLoc = this.convertir(artNub, artLoc == null ? null : artLoc.getArtId(), artNub.getPrecioCompra());
					artLoc.setCategoria(cat);
					artLoc.setUnidad(uniCom);
					artLoc.setUnidad1(uniVen);
					artLoc.setImpuestoList(lImp);
					artLoc.setTagList(lTag);
					System.out.println("Creando articulo en base local: " + artLoc.getDescripcion());

					// An alternate key that matches another article's alternate key or clave is
					// cleared on both copies. elimClaAlt makes the cloud side clear it after
					// linking.
					boolean elimClaAlt = false;
					if (!artLoc.getClaveAlterna().equals("")
							&& (this.articuloController.existeArticuloClaveAlterna(artLoc.getClaveAlterna(), artLoc.getArtId() == null ? 0 : artLoc.getArtId(), 3) || this.articuloController.buscarArticulo(artLoc.getClaveAlterna(), artLoc.getArtId() == null ? 0 : artLoc.getArtId(), 3) != null)) {
						artLoc.setClaveAlterna("");
						artNub.setClaveAlterna("");
						elimClaAlt = true;
						System.out.println("Eliminando clave alterna local");
					}

					// Another local article whose alternate key equals this clave loses that
					// alternate key, locally and, if it is linked, in the cloud.
					Integer artId = this.articuloController.buscarArticuloClaveAlterna(artLoc.getClave(), artLoc.getArtId() == null ? 0 : artLoc.getArtId(), 3);
					if (artId != null) {
						System.out.println("Eliminando clave alterna local");
						this.articuloController.ponerClaveAlternaEnBlanco(artId);
						
						NubeEntidad<jalralio.smodulos.jpa.Articulo> ne = this.nubeController.findNubeEntidad(jalralio.smodulos.jpa.Articulo.class, artId);
						if (ne != null) {
							System.out.println("Eliminando clave alterna en la nube");
							JalralioEA.jalralioEA.ponerClaveAlternaEnBlanco((int) ne.getNubeId().getNubId(), "adminNube");
						}
					}

					// A new article is created with the admin history. If editing an existing one
					// fails, the article is skipped before linking, so it stays pending in the
					// cloud.
					if (artLoc.getArtId() == null) {
						this.articuloController.crearConHisAdmin(artLoc);
					} else {
						try {
							this.nubeController.editarArticulo(artLoc);
						} catch (Exception e) {
							Logger.getLogger(ArticuloSync.class.getName()).log(Level.SEVERE, null, e);
							continue;
						}
					}

					System.out.println("Vinculando remoto");
					// The local link is written, and the pass counts as progress, only when the
					// cloud accepts the link.
					boolean v = JalralioEA.jalralioEA.vincular(Articulo.class, artNub.getArtId().longValue(), artLoc.getArtId().longValue());
					if (v) {
						System.out.println("Vinculando local");
						this.nubeController.crearNubeId(new NubeId(new NubeIdPK(jalralio.smodulos.jpa.Articulo.class.getSimpleName(), artLoc.getArtId()), artNub.getArtId()));
						avance = true;
					}

					// For a linked article, a cloud status of -1 against a different local status
					// is recorded as an inconsistency, for revisarInconsistencias to resolve.
					if (v && artNub.getStatus() == -1 && staLoc != -1) {
						this.nubeController.crearInconsistencia(jalralio.smodulos.jpa.Articulo.class, artLoc.getArtId());
					}

					// Runs even when the link was refused.
					if (elimClaAlt) {
						System.out.println("Eliminando clave alterna en la nube");
						JalralioEA.jalralioEA.ponerClaveAlternaEnBlanco(artNub.getArtId(), "adminNube");
					}

					// Sends the generated clave to the cloud, with the cloud ids of the category,
					// units, taxes and tags that came with the article.
					if (editarNube) {
						List<Integer> lNubTagIds = new ArrayList<>();
						if (artImpTag.getListaTags() != null && artImpTag.getListaTags().length > 0) {

							for (jalralio.nube.ws.Tag tag : artImpTag.getListaTags()) {

								lNubTagIds.add(tag.getTagId());
							}
						}

						JalralioEA.jalralioEA.editarArticulo(artNub, (int) artNub.getCategoria().getCatId(), (int) artNub.getUnidad().getUniId(), (int) artNub.getUnidad1().getUniId(), lImpIds.toArray(new Integer[lImpIds.size()]), lNubTagIds.toArray(new Integer[lNubTagIds.size()]), "adminNube");
					}

				}
				r = JalralioEA.jalralioEA.artPorBajar();
			} while (r > 0L && avance);
		}
	}

	/**
	 * Uploads pending local edits in batches of 10, in parallel. The NubeAct of each entry holds
	 * the cloud id link and the history used for the user name.
	 */
	private void subirArticulosPorEditar() throws NubeJalralioException, RemoteException, AxisFault, JalralioEAException {
		
		long r = this.nubeController.articulosPorEditar();
		int i = 1;
		AtomicBoolean avance = new AtomicBoolean();
		if (r > 0L) {
			do {
				avance.set(false);
				System.out.println("Subiendo articulos por editar proceso " + i++);
				// Articles are edited in batches of 10. An edit is marked as uploaded only when
				// the cloud reports success, so failed ones stay pending, and the loop runs until
				// articulosPorEditar returns zero or a batch marks none.
				List<NubeHistorialEditar<jalralio.smodulos.jpa.Articulo>> lArt = this.nubeController.listaArticulosPorEditar(10);
				// Unlike the upload of new articles, null entries are not filtered. A failing
				// lookup escapes forEach and ends sincronizar.
				lArt.parallelStream().forEach(nh -> {
					
					jalralio.smodulos.jpa.Articulo a = nh.getEntidad();
					NubeAct na = nh.getNubeAct();
					System.out.println("Editando articulo: " + a.getDescripcion());
					
					NubeEntidad<Categoria> neCat = this.nubeController.findNubeEntidad(Categoria.class, a.getCategoria().getCatId());
					
					NubeEntidad<Unidad> neUniCom = this.nubeController.findNubeEntidad(Unidad.class, a.getUnidad().getUniId());
					
					NubeEntidad<Unidad> neUniVen = this.nubeController.findNubeEntidad(Unidad.class, a.getUnidad1().getUniId());
					List<Integer> lImpIds = new ArrayList<Integer>();
					a.getImpuestoList().stream().map(imp -> this.nubeController.findNubeEntidad(Impuesto.class, imp.getImpId())).forEach(neImp -> {
						lImpIds.add((int) neImp.getNubeId().getNubId());
					});
					List<Integer> lTagIds = new ArrayList<Integer>();
					a.getTagList().stream().map(tag -> this.nubeController.findNubeEntidad(Tag.class, tag.getTagId())).forEach(neTag -> {
						lTagIds.add((int) neTag.getNubeId().getNubId());
					});
					Articulo artNub = this.convertir(a, (int) nh.getNubeAct().getNubeId().getNubId());
					// Attributed to the NubeAct's history user, or to "admin" when it has none.
					String usuSic = na.getHistorial() == null ? "admin" : na.getHistorial().getUsuario().getUsuario();

					try {

						// Only a true result marks the edit as uploaded; false leaves it pending
						// without logging.
						if (JalralioEA.jalralioEA.editarArticulo(artNub, (int) neCat.getNubeId().getNubId(), (int) neUniCom.getNubeId().getNubId(), (int) neUniVen.getNubeId().getNubId(), lImpIds.toArray(new Integer[lImpIds.size()]), lTagIds.toArray(new Integer[lTagIds.size()]), usuSic)) {
							System.out.println("Marcando articulo como editado");
							na.setActualizado(true);
							this.nubeController.editar(na);
							avance.set(true);
						}
					} catch (RemoteException | JalralioEAException ex) {
						Logger.getLogger(ArticuloSync.class.getName()).log(Level.SEVERE, null, ex);
					}

				});
				r = this.nubeController.articulosPorEditar();
			} while (r > 0L && avance.get());
		}

	}

	/**
	 * Applies cloud edits to linked local articles in parallel. A cloud article with no local link
	 * is skipped and stays pending in the cloud. Each successful local save is reported with
	 * marcarEditado, which is what counts as progress.
	 */
	private void bajarArticulosPorEditar() throws JalralioEAException, AxisFault, RemoteException {
		
		long r = JalralioEA.jalralioEA.artPorEditar();
		AtomicBoolean avance = new AtomicBoolean();
		if (r > 0L) {
			do {
				avance.set(false);
				ArticuloImpuestoTag[] lArt = JalralioEA.jalralioEA.listaArtPorEditar();
				Arrays.stream(lArt).parallel().forEach(artImpTag -> {
					
					Articulo artNub = artImpTag.getArticulo();
					// The cloud id is resolved to its linked local article; null means it was
					// never linked.
					jalralio.smodulos.jpa.Articulo artLoc = this.nubeController.findEntidadLocal(jalralio.smodulos.jpa.Articulo.class, artNub.getArtId());
					if (artLoc == null) {
						return;
					}
					
					// Recorded before the local edit, so it stays recorded even if the edit below
					// fails.
					if (artNub.getStatus() == -1 && artLoc.getStatus() != -1) {
						this.nubeController.crearInconsistencia(jalralio.smodulos.jpa.Articulo.class, artLoc.getArtId());
					}
					boolean editarNube = false;
					// The current article's own id is passed; a match means the cloud clave
					// collides with another local article, so a new clave is generated and sent
					// back to the cloud.
					if (this.articuloController.buscarArticulo(artNub.getClave(), artLoc.getArtId(), 3) != null) {
						artNub.setClave(this.generarClaveDeArticulo(artNub.getClave(), artLoc.getArtId()));
						editarNube = true;
					}
					
					// Keeps the local average purchase price instead of the cloud price.
					artLoc = this.convertir(artNub, artLoc.getArtId(), artLoc.getPreCompraProm());
					Categoria cat = this.nubeController.findEntidadLocal(Categoria.class, artNub.getCategoria().getCatId());
					Unidad uniCom = this.nubeController.findEntidadLocal(Unidad.class, artNub.getUnidad().getUniId());
					Unidad uniVen = this.nubeController.findEntidadLocal(Unidad.class, artNub.getUnidad1().getUniId());
					List<Impuesto> lImp = new ArrayList<>();
					List<Integer> lImpIds = new ArrayList<>();
					List<Integer> lImpLocIds = new ArrayList<>();
					if (artImpTag.getListaImpuestos() != null && artImpTag.getListaImpuestos().length > 0) {

						// lImpIds keeps the cloud ids; like tags, the local taxes are the ones
						// linked to them.
						for (jalralio.nube.ws.Impuesto imp : artImpTag.getListaImpuestos()) {
							lImpIds.add(imp.getImpId());
							lImpLocIds.add(this.nubeController.findEntidadLocal(Impuesto.class, imp.getImpId()).getImpId());
						}
						lImp = this.impuestoController.buscarImpuestos(lImpLocIds);
					}
					List<Tag> lTag = new ArrayList<>();
					List<Integer> lTagIds = new ArrayList<>();
					if (artImpTag.getListaTags() != null && artImpTag.getListaTags().length > 0) {

						for (jalralio.nube.ws.Tag tag : artImpTag.getListaTags()) {
							Tag tl = this.nubeController.findEntidadLocal(Tag.class, tag.getTagId());
							lTagIds.add(tl.getTagId());
						}
						lTag = this.tagController.buscarTags(lTagIds);
					}
					artLoc.setCategoria(cat);
					artLoc.setUnidad(uniCom);
					artLoc.setUnidad1(uniVen);
					artLoc.setImpuestoList(lImp);
					artLoc.setTagList(lTag);

					boolean elimClaAlt = false;
					// Same alternate-key rule as for new downloads; this copy always has a local
					// id.
					if (!artLoc.getClaveAlterna().equals("")
							&& (this.articuloController.existeArticuloClaveAlterna(artLoc.getClaveAlterna(), artLoc.getArtId() == null ? 0 : artLoc.getArtId(), 3) || this.articuloController.buscarArticulo(artLoc.getClaveAlterna(), artLoc.getArtId() == null ? 0 : artLoc.getArtId(), 3) != null)) {
						artLoc.setClaveAlterna("");
						artNub.setClaveAlterna("");
						elimClaAlt = true;
					}

					Integer artId = this.articuloController.buscarArticuloClaveAlterna(artLoc.getClave(), artLoc.getArtId() == null ? 0 : artLoc.getArtId(), 3);
					if (artId != null) {
						this.articuloController.ponerClaveAlternaEnBlanco(artId);
						NubeEntidad<jalralio.smodulos.jpa.Articulo> ne = this.nubeController.findNubeEntidad(jalralio.smodulos.jpa.Articulo.class, artId);
						if (ne != null) {
							try {
								JalralioEA.jalralioEA.ponerClaveAlternaEnBlanco((int) ne.getNubeId().getNubId(), "adminNube");
							} catch (RemoteException | JalralioEAException ex) {
								Logger.getLogger(ArticuloSync.class.getName()).log(Level.SEVERE, null, ex);
							}
						}
					}

					try {
						this.nubeController.editarArticulo(artLoc);
						// Marked edited only after the local save succeeds; a failure leaves the
						// article pending in the cloud.
						JalralioEA.jalralioEA.marcarEditado(Articulo.class, artNub.getArtId().longValue());
						avance.set(true);

						// Runs inside the same try after marcarEditado, so if it fails the article
						// is already marked and the failure is only logged.
						if (editarNube) {
							List<Integer> lNubTagIds = new ArrayList<>();
							if (artImpTag.getListaTags() != null && artImpTag.getListaTags().length > 0) {

								for (jalralio.nube.ws.Tag tag : artImpTag.getListaTags()) {

									lNubTagIds.add(tag.getTagId());
								}
							}

							JalralioEA.jalralioEA.editarArticulo(artNub, (int) artNub.getCategoria().getCatId(), (int) artNub.getUnidad().getUniId(), (int) artNub.getUnidad1().getUniId(), lImpIds.toArray(new Integer[lImpIds.size()]), lNubTagIds.toArray(new Integer[lNubTagIds.size()]), "adminNube");
						}

					} catch (Exception e) {
						Logger.getLogger(ArticuloSync.class.getName()).log(Level.SEVERE, null, e);
					}

					if (elimClaAlt) {
						try {
							JalralioEA.jalralioEA.ponerClaveAlternaEnBlanco(artNub.getArtId(), "adminNube");
						} catch (RemoteException | JalralioEAException ex) {
							Logger.getLogger(ArticuloSync.class.getName()).log(Level.SEVERE, null, ex);
						}
					}

				});
				// The loop stops when artPorEditar returns zero or a pass marks none edited.
				r = JalralioEA.jalralioEA.artPorEditar();
			} while (r > 0L && avance.get());
		}
	}

	// Busca una clave libre cambiando caracteres por '@' o '#' y, si no basta, agregando '@' al final
	private String generarClaveDeArticulo(String clave, Integer id) {

		// Tries candidates with the id passed on, until buscarArticulo finds none. Changes
		// accumulate: "AB1" tries "@B1", then "@@1", then "@@@". A '@' becomes '#', so "@X" tries
		// "#X", then "#@". If all are taken, '@' is appended until a free clave appears ("@@@@",
		// "@@@@@"). An empty clave goes straight to appending, starting with "@". The loop has no
		// bound besides finding a free clave.
		StringBuilder claGen = new StringBuilder(clave);
		boolean enc = false;
		for (int i = 0; i < clave.length(); ++i) {
			claGen.setCharAt(i, clave.charAt(i) == '@' ? '#' : '@');
			if (this.articuloController.buscarArticulo(claGen.toString(), id, 3) == null) {
				enc = true;
				break;
			}
		}
		if (!enc) {
			do {
				claGen.append("@");
				if (this.articuloController.buscarArticulo(claGen.toString(), id, 3) == null) {
					enc = true;
				}
			} while (!enc);
		}

		return claGen.toString();
	}
}
