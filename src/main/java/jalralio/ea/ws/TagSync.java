/*
 * Keeps Tag records in step between the local JPA database and the cloud web service reached
 * through JalralioEA.jalralioEA, in both directions. sincronizar reads the sync permission and
 * runs up to four passes in a fixed order: upload local edits, download cloud edits, download new
 * cloud tags, then upload new local tags. Local and cloud tags are paired through NubeId rows that
 * map a local id to a cloud id. Parent tags are translated through those same rows before any id
 * crosses sides. Name clashes are settled by generarNombreDeTag, and status mismatches are
 * recorded as inconsistencies that revisarInconsistencias settles later.
 */
package jalralio.ea.ws;

import java.math.BigInteger;
import java.rmi.RemoteException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.axis.AxisFault;

import jalralio.nube.ws.NubeJalralioException;
import jalralio.smodulos.NubeEntidad;
import jalralio.smodulos.NubeHistorial;
import jalralio.smodulos.NubeHistorialEditar;
import jalralio.smodulos.controller.NubeController;
import jalralio.smodulos.controller.PermisoSyncController;
import jalralio.smodulos.controller.TagController;
import jalralio.smodulos.jpa.NubeAct;
import jalralio.smodulos.jpa.NubeId;
import jalralio.smodulos.jpa.NubeIdPK;
import jalralio.smodulos.jpa.NubeInc;
import jalralio.smodulos.jpa.PermisoSync;
import jalralio.smodulos.jpa.Tag;

public class TagSync {

    /**
     * Supplied by the caller and used for link lookups, history queues, inconsistencies and most
     * persistence; the two controllers below are bound to its factory.
     */
    private NubeController nubeController;
    private TagController tagController = new TagController();
    private PermisoSyncController permisoSyncController = new PermisoSyncController();

    public TagSync(NubeController nubeController) {
        this.nubeController = nubeController;
        // Both controllers take the entity manager factory of the supplied NubeController, so all
        // three work against the same persistence unit; they have no factory until this runs.
        tagController.setEntityManagerFactory(nubeController.getEntityManager().getEntityManagerFactory());
        permisoSyncController.setEntityManagerFactory(nubeController.getEntityManager().getEntityManagerFactory());
    }

    public void sincronizar() throws NubeJalralioException, AxisFault, RemoteException, JalralioEAException {
        // The permission is looked up under the "Articulo" key; with no such record, no pass runs
        // at all.
        PermisoSync ps = permisoSyncController.buscarPermiso("Articulo");
        if (ps != null) {
            if (ps.getSubir()) {
                System.out.println("SUBIR");
                // Local edits go up before cloud edits come down, and new local tags are uploaded
                // last.
                subirTagsPorEditar();
            }
            if (ps.getBajar()) {
                System.out.println("BAJAR");
                bajarTagsPorEditar();
                // Downloading new tags before uploading new ones lets an unlinked local tag with
                // the same name and parent as a cloud tag get a NubeId link here, instead of being
                // created a second time in the cloud.
                bajarTagsNuevas();
            }
            if (ps.getSubir()) {
                System.out.println("SUBIR");
                subirTagsNuevas();
            }
        }
    }

    /**
     * Builds a fresh local Tag from a cloud tag, copying name and status. A null locId gives a new
     * record whose id is assigned on create; an existing id makes the later editar overwrite that
     * record. padTagId is a local id, and when it is null no parent is set.
     */
    private Tag convertir(jalralio.nube.ws.Tag tagNub, Integer locId, Integer padTagId) {
        Tag t = new Tag(locId, tagNub.getNombre(), tagNub.getStatus());
        if (padTagId != null) {
            t.setTag(nubeController.find(Tag.class, padTagId));
        }
        return t;
    }

    /**
     * For each open inconsistency, a tag that cannot be removed locally is reset to status 1 and
     * its linked cloud tag is edited to match. The inconsistency is marked reviewed whether or not that
     * happened.
     */
    public void revisarInconsistencias() throws NubeJalralioException, RemoteException, AxisFault, JalralioEAException {
        List<NubeInc> lInc = nubeController.listaInconsistencias(Tag.class);
        if (!lInc.isEmpty()) {
            System.out.println("Revisando Inconsistencias");
            for (NubeInc ni : lInc) {
                System.out.println("Revisando Tags");
                // The id of the inconsistency is a local tag id, narrowed to Integer for the
                // controller calls.
                Integer id = (int) ni.getId();
                if (!tagController.puedeRemoverse(id)) {
                    System.out.println("Modificar status");
                    NubeEntidad<Tag> ne = nubeController.findNubeEntidad(Tag.class, id.longValue());
                    Tag tagLoc = ne.getEntidad();
                    tagLoc.setStatus(1);
                    nubeController.editar(tagLoc);
                    
                    //ACTUALIZAR NUBE
                    Integer padTagId = null;
                    // The parent's cloud id comes from the parent's own NubeId link; an unlinked
                    // parent leaves padTagId null, so the edit is sent without a parent.
                    if(tagLoc.getTag() != null){
                        NubeEntidad<Tag> neTagPad = nubeController.findNubeEntidad(Tag.class, tagLoc.getTag().getTagId().longValue());
                        if(neTagPad != null){
                            padTagId = (int)neTagPad.getNubeId().getNubId();
                        }
                    }
                    // Uses the cloud id from this tag's NubeId link, so it expects every tag with
                    // an inconsistency to be linked.
                    JalralioEA.jalralioEA.editarTag((int) ne.getNubeId().getNubId(), tagLoc.getNombre(), tagLoc.getStatus(), padTagId, "adminNube");
                    
                }

                // Runs after the optional repair, so each listed inconsistency is closed in this
                // call even when the tag could be removed.
                nubeController.marcarInconsistenciaRevisada(ni);
            }
        } else {
            System.out.println("Lista de Inconsistencias Vacía");
        }
    }

    /**
     * Uploads new local tags in batches of ten and keeps looping while registrosPorSubir still
     * reports pending records, recounting after each batch.
     */
    private void subirTagsNuevas() throws NubeJalralioException, RemoteException, AxisFault, JalralioEAException {
        long r = nubeController.registrosPorSubir(Tag.class);
        if (r > 0) {
            int i = 1;
            do {
                System.out.println("Subiendo tags proceso " + i++);
                List<NubeHistorial<Tag>> lTag = nubeController.listaTagsPorSubir(10);
                for (NubeHistorial<Tag> nh : lTag) {
                    Tag t = nh.getEntidad();
                    System.out.println("Subiendo tag: " + t.getNombre() + " - " +t.getTag());
                    // With no history entry the cloud record is attributed to "admin"; otherwise
                    // it goes to the user who made the change locally.
                    String usuSic = nh.getHistorial() == null ? "admin" : nh.getHistorial().getUsuario().getUsuario();
                    Integer padTagId = null;
                    if(t.getTag() != null){
                        NubeEntidad<Tag> neTagPad = nubeController.findNubeEntidad(Tag.class, t.getTag().getTagId().longValue());
                        if(neTagPad != null){
                            padTagId = (int)neTagPad.getNubeId().getNubId();
                        }
                    }
                    // The local id is sent along with the tag, and the returned cloud id is stored
                    // below as the link for this local tag.
                    BigInteger nubId = JalralioEA.jalralioEA.crearTag(t.getNombre(), t.getStatus(), padTagId, t.getTagId().longValue(), usuSic);
                    System.out.println("Vinculando local");
                    // The link key is the entity's simple name ("Tag") plus the local id, pointing
                    // at the cloud id.
                    nubeController.crearNubeId(new NubeId(
                            new NubeIdPK(Tag.class.getSimpleName(),
                                    t.getTagId()),
                            nubId.longValue()));
                }
                r = nubeController.registrosPorSubir(Tag.class);
            } while (r > 0);
        }
    }

    /**
     * Pulls cloud-created tags in repeated batches until tagPorBajar reports zero. A pass that
     * links no tag ends the loop; the ones still pending wait for the next sync.
     */
    private void bajarTagsNuevas() throws AxisFault, RemoteException, JalralioEAException {
        long r = JalralioEA.jalralioEA.tagPorBajar();
        System.out.println("Tags por bajar: " + r);
        boolean avance;
        if (r > 0) {
            int i = 1;
            do {
                avance = false;
                System.out.println("Bajando tags proceso " + i++);
                jalralio.nube.ws.Tag[] lTag = JalralioEA.jalralioEA.listaTagPorBajar();
                for (jalralio.nube.ws.Tag tagNub : lTag) {
                    System.out.println("Buscando tag: " + tagNub.getNombre());
                    Integer padTagId = null;
                    // The cloud parent id is mapped to a local tag through the link table; if the
                    // parent is not linked locally, padTagId stays null and the tag is looked up
                    // and created as a root tag.
                    if(tagNub.getTag() != null){
                        System.out.println("Tag Padre Nube: "+ tagNub.getTag().getTagId());
                        Tag tp = nubeController.findEntidadLocal(Tag.class, tagNub.getTag().getTagId());
                        padTagId = (tp != null) ? tp.getTagId() : null;
                    }                    
                    // Matching is by name under the resolved local parent, so a tag made
                    // independently on both sides can be paired instead of duplicated.
                    Tag tagLoc = nubeController.buscarTag(tagNub.getNombre(), padTagId);
                    boolean editarNube = false;
                    if (tagLoc != null) {
                        //La tag ya está creada 

                        //verificar si estoy creando vinculo
                        NubeEntidad<Tag> neTag = nubeController.findNubeEntidad(Tag.class, tagLoc.getTagId().longValue());
                        // An unlinked match is reused as is. A match that is already linked
                        // belongs to another cloud tag, so the cloud tag gets a new name, a
                        // separate local tag is created, and the new name is pushed back to the
                        // cloud.
                        if (neTag == null) {
                            //crearé el vinculo
                        } else {
                            //¡CUIDADO! este nuevo nombre se creó con las relación padre que 
                            //tiene la tag en la base local
                            tagNub.setNombre(generarNombreDeTag(tagLoc.getTagId(), tagNub.getNombre(), padTagId));

                            //se creará esta tag pero se actualizará el status en la nube
                            tagLoc = null;
                            editarNube = true;
                        }
                    }
                    if (tagLoc == null) {
                        //No tengo el registro en la base local, crear
                        
                        tagLoc = convertir(tagNub, null, padTagId);
                        System.out.println("Creando tag en base local: " + tagLoc.getNombre());
                        nubeController.crear(tagLoc);
                    }

                    System.out.println("Vinculando remoto");
                    // The cloud is told which local id it maps to, and only on success is the
                    // local link written and the pass counted as progress.
                    boolean v = JalralioEA.jalralioEA.vincular(jalralio.nube.ws.Tag.class, tagNub.getTagId().longValue(), tagLoc.getTagId().longValue());
                    if (v) {
                        System.out.println("Vinculando local");
                        nubeController.crearNubeId(new NubeId(
                                new NubeIdPK(Tag.class.getSimpleName(), tagLoc.getTagId()),
                                tagNub.getTagId()));
                        avance = true;
                    }

                    //Si no estoy actualizando la tag remota, distinto -1, marcar como inconsistencia
                    if (v && tagNub.getStatus() == -1 && tagLoc.getStatus() != -1) {
                        nubeController.crearInconsistencia(Tag.class, tagLoc.getTagId());
                    }

                    if (editarNube) {
                        // The parent id sent is the cloud tag's own parent, already a cloud id, so
                        // it needs no translation; this runs whether or not the link call
                        // succeeded.
                        JalralioEA.jalralioEA.editarTag(tagNub.getTagId(), tagNub.getNombre(),tagNub.getStatus(), tagNub.getTag() != null ? tagNub.getTag().getTagId() : null , "adminNube");
                    }

                }
                r = JalralioEA.jalralioEA.tagPorBajar();
            } while (r > 0 && avance);
        }
    }

    /**
     * Pushes queued local edits in batches of ten, using the cloud id from each NubeAct's link;
     * the user falls back to "admin" when the change has no history.
     */
    private void subirTagsPorEditar() throws NubeJalralioException, RemoteException, AxisFault, JalralioEAException {
        long r = nubeController.registrosPorEditar(Tag.class);
        boolean avance;
        if (r > 0) {
            int i = 1;
            // A pass in which the cloud accepts no edit ends the loop; the rejected records stay
            // pending for the next sync.
            do {
                avance = false;
                System.out.println("Subiendo tags por editar proceso " + i++);
                List<NubeHistorialEditar<Tag>> lTag = nubeController.listaTagsPorEditar(10);
                for (NubeHistorialEditar<Tag> nh : lTag) {
                    Tag t = nh.getEntidad();
                    NubeAct na = nh.getNubeAct();
                    System.out.println("Editando tag: " + t.getNombre());
                    String usuSic = na.getHistorial() == null ? "admin" : na.getHistorial().getUsuario().getUsuario();
                    
                    Integer padTagId = null;
                    if(t.getTag() != null){
                        NubeEntidad<Tag> neTagPad = nubeController.findNubeEntidad(Tag.class, t.getTag().getTagId().longValue());
                        if(neTagPad != null){
                            padTagId = (int)neTagPad.getNubeId().getNubId();
                        }
                    }
                    
                    boolean editado = JalralioEA.jalralioEA.editarTag((int)nh.getNubeAct().getNubeId().getNubId(), t.getNombre(),t.getStatus(), padTagId, usuSic);
                    if (editado) {
                        System.out.println("Marcando tag como editada");
                        // Only a confirmed cloud edit marks the NubeAct as updated, which takes it
                        // out of the registrosPorEditar count.
                        na.setActualizado(Boolean.TRUE);
                        nubeController.editar(na);
                        avance = true;
                    }
                }
                r = nubeController.registrosPorEditar(Tag.class);
            } while (r > 0 && avance);
        }
    }

    /**
     * Applies cloud edits in batches until tagPorEditar reports zero. Cloud tags with no local
     * link are skipped. A pass that marks no tag edited ends the loop; the ones still pending
     * wait for the next sync.
     */
    private void bajarTagsPorEditar() throws JalralioEAException, AxisFault, RemoteException {
        long r = JalralioEA.jalralioEA.tagPorEditar();
        boolean avance;
        if (r > 0) {
            int i = 1;
            do {
                avance = false;
                System.out.println("Bajando tags a editar proceso " + i++);
                jalralio.nube.ws.Tag[] lTag = JalralioEA.jalralioEA.listaTagPorEditar();
                for (jalralio.nube.ws.Tag tagNub : lTag) {
                    System.out.println("Buscando tag: " + tagNub.getNombre());
                    System.out.println("Nube Id: " + tagNub.getTagId());
                    // The cloud id is turned into the local tag through its NubeId link; a null
                    // result means the cloud tag is not linked here.
                    Tag tagLoc = nubeController.findEntidadLocal(Tag.class, tagNub.getTagId());
                    if (tagLoc != null) {
                        Integer padTagId = null;
                        if(tagNub.getTag() != null){
                            System.out.println("Tag Padre Nube: "+ tagNub.getTag().getTagId());
                            Tag tp = nubeController.findEntidadLocal(Tag.class, tagNub.getTag().getTagId());
                            padTagId = (tp != null) ? tp.getTagId() : null;
                        }
                        System.out.println("Nombre Tag: " + tagLoc.getNombre());
                        System.out.println("Local Id: " + tagLoc.getTagId());
                        //Si no estoy actualizando la tag remota, distinto -1, marcar como inconsistencia
                        if (tagNub.getStatus() == -1 && tagLoc.getStatus() != -1) {
                            nubeController.crearInconsistencia(Tag.class, tagLoc.getTagId());
                        }

                        boolean editarNube = false;
                        // If existeTag reports the cloud name as taken under the resolved local
                        // parent, the name is changed locally and the new name is later pushed
                        // back to the cloud.
                        if (nubeController.existeTag(tagLoc.getTagId(), tagNub.getNombre(), padTagId)) {
                            tagNub.setNombre(generarNombreDeTag(tagLoc.getTagId(), tagNub.getNombre(), padTagId));                            
                            editarNube = true;
                        }
                            // Replaces the local record with one rebuilt from the cloud data but
                            // keeping the local id, so name, status and parent all come from the
                            // cloud.
                            tagLoc = convertir(tagNub, tagLoc.getTagId(), padTagId);
                            try {                                
                                // The order matters: the local save comes first, then the cloud
                                // edit is marked as applied, then any new name is pushed. An
                                // exception at any step is logged and the rest of this tag is
                                // skipped, and progress counts only once both of the first two
                                // have succeeded.
                                nubeController.editar(tagLoc);
                                System.out.println("Marcar como editado");
                                JalralioEA.jalralioEA.marcarEditado(jalralio.nube.ws.Tag.class, tagNub.getTagId().longValue());
                                avance = true;
                                if (editarNube) {
                                    JalralioEA.jalralioEA.editarTag(tagNub.getTagId(), tagNub.getNombre(), tagNub.getStatus(), tagNub.getTag() != null ? tagNub.getTag().getTagId(): null, "adminNube");
                                }
                            } catch (Exception ex) {
                                Logger.getLogger(TagSync.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        

                    }

                }
                r = JalralioEA.jalralioEA.tagPorEditar();
            } while (r > 0 && avance);
        }
    }

    private String generarNombreDeTag(Integer tagId, String nom, Integer padTagId) {
        StringBuilder nomGen = new StringBuilder(nom);
        boolean enc = false;
        for (int i = 0; i < nom.length(); i++) {
            nomGen.setCharAt(i, (nom.charAt(i) == '@') ? '#' : '@');
            //preguntar por nomGen
            if (!nubeController.existeTag(tagId, nomGen.toString(), padTagId)) {
                enc = true;
                break;
            }
        }

        // An empty name skips the first loop and goes straight to appending, so "@" is the first
        // name tried.
        if (!enc) {
            do {
                nomGen.append("@");
                //preguntar por nomGen
                if (!nubeController.existeTag(tagId, nomGen.toString(), padTagId)) {
                    enc = true;
                }
            } while (!enc);
        }
        return nomGen.toString();
    }

}
