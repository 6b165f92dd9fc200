/*
 * Dialog for entering the alias, WSDL URL, user and password of the cloud configuration record
 * with id 1 and, when opened through activar(), registering a branch on the remote service and
 * saving the result. Either activar() or editar() must be called to load that record into the
 * cloud property, set the mode and show the dialog. Text fields are bound read-write to cloud's
 * properties, so typed values land in the record itself. The Guardar button runs guardarServicio
 * on a GlassPaneWorker, which works through the shared JalralioEA instance, builds a Sucursal from
 * company record 1 and persists the updated configuration through nubeCfgController.
 */
package jalralio.secloud;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.rmi.RemoteException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import org.apache.axis.AxisFault;
import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.ELProperty;

import jalralio.ea.ws.JalralioEA;
import jalralio.ea.ws.JalralioEAException;
import jalralio.nube.ws.NubeJalralioException;
import jalralio.nube.ws.Sucursal;
import jalralio.sacciones.JalralioException;
import jalralio.smodulos.controller.EmpresaController;
import jalralio.smodulos.controller.NubeCfgController;
import jalralio.smodulos.jpa.Empresa;
import jalralio.smodulos.jpa.NubeCfg;
import jalralio.ssicarws.JalralioWS;
import jalralio.sutil.Dialogo;
import jalralio.sutil.Focus;
import jalralio.sutil.com.GlassPaneWorker;

public final class DCloud extends JDialog {

    /**
     * Supplied by the constructor. Its entity manager factory is also handed to empresaController,
     * so both controllers read through the same factory.
     */
    private NubeCfgController nubeCfgController;
    /**
     * Created here without a factory. The constructor gives it one taken from nubeCfgController,
     * so it must not be used before construction finishes.
     */
    private EmpresaController empresaController = new EmpresaController();

    /**
     * Record being edited. Every ${cloud.*} binding reads and writes it, so replace it only
     * through setCloud, which fires the event the bindings listen for.
     */
    private NubeCfg cloud;
    public static final String PROP_CLOUD = "cloud";

    /**
     * Chooses the mode of guardarServicio: true means a successful connection goes on to register
     * a branch and save. It is also bound, negated, to the enabled and focusable state of cbTipo.
     */
    private boolean activar = false;
    public static final String PROP_ACTIVAR = "activar";

    /**
     * Panel whose verificar method guardarServicio calls before its checks and again after saving.
     */
    private PCloud pCloud;

    private JButton bGuardar;
    private JComboBox cbTipo;
    private JPanel pBar;
    private JLabel lAlias;
    private JLabel lWsdl;
    private JLabel lUser;
    private JLabel lPass;
    private JLabel lTipo;
    private JPanel pCont;
    private JPasswordField pfPass;
    private JTextField tfAlias;
    private JTextField tfUser;
    private JTextField tfWsdl;
    private BindingGroup bindingGroup;

    /**
     * initComponents runs while cloud is still null, so the bound fields start as empty strings
     * through their source-null values. ncc must be non-null and have an entity manager, because
     * its factory is read at once.
     */
    public DCloud(Frame parent, boolean modal, NubeCfgController ncc, PCloud pc) {
        super(parent, modal);
        Dialogo.addEscapeListener(this);
        initComponents();
        pCloud = pc;
        nubeCfgController = ncc;
        empresaController.setEntityManagerFactory(ncc.getEntityManager().getEntityManagerFactory());
    }

    /**
     * Loads record 1 in activation mode. Setting null first ensures a PROP_CLOUD event fires even
     * when find returns the same instance, because property change support skips events whose old
     * and new values are equal and non-null. Index 0 is the "Matriz" entry.
     */
    public void activar() {
        setCloud(null);
        setCloud(nubeCfgController.find(1));
        cbTipo.setSelectedIndex(0);
        activar = true;
        tfAlias.requestFocus();
        // If the dialog was built modal, setVisible(true) blocks the caller until the dialog is
        // hidden.
        setLocationRelativeTo(getParent());
        setVisible(true);
    }

    /**
     * Loads record 1 in edit mode, using the same null-then-set step as activar() so the bindings
     * always refresh.
     */
    public void editar() {
        setCloud(null);
        NubeCfg c = nubeCfgController.find(1);
        // The stored pass goes through JalralioException.check before binding, so the field shows
        // that result. guardarServicio stores JalralioException.create of the field value.
        c.setPass(JalralioException.check(c.getPass()));
        setCloud(c);
        // A true tipo selects index 0 ("Matriz") and false selects index 1 ("Sucursal"). This is
        // the same mapping guardarServicio uses when it stores tipo.
        cbTipo.setSelectedIndex(cloud.getTipo() ? 0 : 1);
        // With activar false, guardarServicio stops after a successful connection and saves
        // nothing.
        activar = false;
        tfAlias.requestFocus();
        setLocationRelativeTo(getParent());
        setVisible(true);
    }

    /**
     * Runs guardarServicio inside a GlassPaneWorker's doInBackground, so the button handler
     * returns without waiting for the remote calls.
     */
    private void guardar() {
        GlassPaneWorker worker = new GlassPaneWorker() {
            @Override
            protected Object doInBackground() throws Exception {
                guardarServicio();
                return null;
            }
        };
        // The colour is light grey with alpha 180 of 255. This dialog and the message text are
        // passed along with it.
        worker.execute(new Color(235, 235, 235, 180), this, "Activando Servicio... ", null);
    }

    /**
     * Order: refresh pCloud, stop if the service is already active, require an alias, connect with
     * the bound credentials, then, in activation mode only, register a branch, record the returned
     * ids, transform the pass, persist and refresh pCloud again. Each failure shows a message
     * dialog and leaves the record unsaved.
     */
    private void guardarServicio() {
        pCloud.verificar();
        // An already active service ends the method with an information message before any field
        // is checked.
        if (JalralioEA.jalralioEA.isActivo()) {
            JOptionPane.showMessageDialog(this, "El servicio ya había sido activado", "Mensaje", JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        // Only a missing or empty alias is rejected here. Surrounding whitespace is not trimmed.
        if (cloud.getAlias() == null || cloud.getAlias().equals("")) {
            JOptionPane.showMessageDialog(this, "Debes definir un alias de empresa", "Mensaje", JOptionPane.INFORMATION_MESSAGE);
            tfAlias.requestFocus();
            return;
        }

        try {
            // Company record 1 supplies the address and contact data for the branch sent to the
            // server.
            Empresa e = empresaController.find(1);
            // The credentials are whatever the bound fields hold at this moment. A false result
            // ends the method with no message.
            if (JalralioEA.jalralioEA.crearConexion(cloud.getWsdl(), cloud.getUser(), cloud.getPass())) {
                if (activar) {
                    // Index 0 is "Matriz", so selecting it makes matriz true. The same flag is
                    // passed both inside the Sucursal and as a separate argument to
                    // registrarSucursal.
                    boolean matriz = cbTipo.getSelectedIndex() == 0;

                    // The first argument is null, the alias comes from cloud, and the address and
                    // contact fields are copied in order from the Empresa. The matriz flag sits
                    // among fixed false values, followed by fixed nulls, one more false, the
                    // constant 1 and two final nulls.
                    Sucursal suc = new Sucursal(
                            null,
                            cloud.getAlias(),
                            e.getDomicilioUbi(),
                            e.getNoExtUbi(),
                            e.getNoIntUbi(),
                            e.getColoniaUbi(),
                            e.getCodigoPostalUbi(),
                            e.getLocalidadUbi(),
                            e.getCiudadUbi(),
                            e.getEstadoUbi(),
                            e.getPaisUbi(),
                            e.getTelefono(),
                            e.getCelular(),
                            e.getMail(),
                            e.getClaveApi(),
                            e.getCodDis(),
                            false,
                            false,
                            false,
                            matriz,
                            false,
                            false,
                            false,
                            false,
                            false,
                            false,
                            null,
                            null,
                            null,
                            null,
                            false,
                            1,
                            null,
                            null
                    );

                    // The server returns the id of the new branch. It is set on both the saved
                    // configuration and the running JalralioEA instance, so later calls use it
                    // without a reload.
                    Integer sucId = JalralioEA.jalralioEA.registrarSucursal(suc, matriz);
                    cloud.setSucId(sucId);
                    JalralioEA.jalralioEA.setSucId(sucId);
                    // upcId is taken from the shared JalralioWS instance at save time, not from
                    // the server's reply.
                    cloud.setUpcId(JalralioWS.jalralioWS.getUpcId());

                    // The connection above used the untransformed field value. Only the value
                    // passed through JalralioException.create is persisted, and editar reverses
                    // that step with check when it loads the record.
                    cloud.setPass(JalralioException.create(cloud.getPass()));
                    cloud.setTipo(matriz);
                    
                    // Persists the alias, wsdl, user, ids, transformed pass and tipo in a single
                    // edit call.
                    nubeCfgController.editar(cloud);

                    pCloud.verificar();

                    JOptionPane.showMessageDialog(this, "La cuenta de Nube JALRALIO ha sido activada", "Mensaje", JOptionPane.INFORMATION_MESSAGE);
                    // The dialog is hidden, not disposed, so cloud and the field bindings remain
                    // in place until the next activar() or editar() call.
                    setVisible(false);
                }
            }
        } catch (JalralioEAException ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Mensaje", JOptionPane.ERROR_MESSAGE);
        } catch (NubeJalralioException ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage1(), "Mensaje", JOptionPane.ERROR_MESSAGE);
        } catch (jalralio.login.ws.NubeJalralioException ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage1(), "Mensaje", JOptionPane.ERROR_MESSAGE);
        } catch (AxisFault ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Mensaje", JOptionPane.ERROR_MESSAGE);
            Logger.getLogger(DCloud.class.getName()).log(Level.SEVERE, null, ex);
        } catch (RemoteException ex) {
            JOptionPane.showMessageDialog(this, "Error de conexión", "Mensaje", JOptionPane.ERROR_MESSAGE);
            Logger.getLogger(DCloud.class.getName()).log(Level.SEVERE, null, ex);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Mensaje", JOptionPane.ERROR_MESSAGE);
            Logger.getLogger(DCloud.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Get the value of cloud
     *
     * @return the value of cloud
     */
    public NubeCfg getCloud() {
        return cloud;
    }

    /**
     * Set the value of cloud
     *
     * @param cloud new value of cloud
     */
    public void setCloud(NubeCfg cloud) {
        NubeCfg oldCloud = this.cloud;
        this.cloud = cloud;
        firePropertyChange(PROP_CLOUD, oldCloud, cloud);
    }

    /**
     * Get the value of activar
     *
     * @return the value of activar
     */
    public boolean isActivar() {
        return activar;
    }

    /**
     * Set the value of activar
     *
     * @param activar new value of activar
     */
    public void setActivar(boolean activar) {
        boolean oldActivar = this.activar;
        this.activar = activar;
        firePropertyChange(PROP_ACTIVAR, oldActivar, activar);
    }

    /**
     * Builds the form, wires its bindings and lays it out. Every binding must be added to
     * bindingGroup before bind() is called near the end.
     */
    private void initComponents() {
        bindingGroup = new BindingGroup();

        pCont = new JPanel();
        pBar = new JPanel();
        bGuardar = new JButton();
        tfAlias = new JTextField();
        lAlias = new JLabel();
        lWsdl = new JLabel();
        tfWsdl = new JTextField();
        tfUser = new JTextField();
        lUser = new JLabel();
        lPass = new JLabel();
        pfPass = new JPasswordField();
        lTipo = new JLabel();
        cbTipo = new JComboBox<>();

        // Closing the window disposes it. guardarServicio only hides it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Nube JALRALIO");
        setResizable(false);

        pCont.setBackground(new Color(255, 255, 255));
        pCont.setName("pCont"); // NOI18N

        pBar.setBackground(new Color(235, 235, 235));
        pBar.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, new Color(205, 205, 205)));
        pBar.setName("pBar");
        pBar.setOpaque(false);

        bGuardar.setFont(new Font("Lucida Sans", Font.BOLD, 12));
        bGuardar.setIcon(new ImageIcon(getClass().getResource("/jalralio/secloud/resources/save16.png"))); // NOI18N
        bGuardar.setMnemonic('G');
        bGuardar.setText("Guardar");
        bGuardar.setToolTipText("");
        bGuardar.setName("bGuardar"); // NOI18N
        bGuardar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                bGuardarActionPerformed(evt);
            }
        });
        pBar.add(bGuardar);

        tfAlias.setFont(new Font("Lucida Sans", Font.BOLD, 12));
        tfAlias.setName("tfAlias"); // NOI18N
        // READ_WRITE copies edits in the field back into cloud.alias. A null or unreadable source,
        // such as a null cloud, shows as an empty string instead of failing.
        Binding binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, this, ELProperty.create("${cloud.alias}"), tfAlias, BeanProperty.create("text"));
        binding.setSourceNullValue("");
        binding.setSourceUnreadableValue("");
        bindingGroup.addBinding(binding);
        // The focus listeners on the alias, wsdl and user fields all forward to Focus.gainFocus
        // and Focus.looseFocus. pfPass and cbTipo get none.
        tfAlias.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent evt) {
                DCloud.this.focusGained(evt);
            }
            @Override
            public void focusLost(FocusEvent evt) {
                DCloud.this.focusLost(evt);
            }
        });

        lAlias.setFont(new Font("Lucida Sans", Font.BOLD, 12));
        lAlias.setText("Alias de Empresa:");
        lAlias.setName("lAlias"); // NOI18N

        lWsdl.setFont(new Font("Lucida Sans", Font.BOLD, 12));
        lWsdl.setText("URL WSDL:");
        lWsdl.setName("lWsdl"); // NOI18N

        tfWsdl.setFont(new Font("Lucida Sans", Font.BOLD, 12));
        tfWsdl.setName("tfWsdl"); // NOI18N
        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, this, ELProperty.create("${cloud.wsdl}"), tfWsdl, BeanProperty.create("text"));
        binding.setSourceNullValue("");
        binding.setSourceUnreadableValue("");
        bindingGroup.addBinding(binding);
        tfWsdl.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent evt) {
                DCloud.this.focusGained(evt);
            }
            @Override
            public void focusLost(FocusEvent evt) {
                DCloud.this.focusLost(evt);
            }
        });

        tfUser.setFont(new Font("Lucida Sans", Font.BOLD, 12));
        tfUser.setName("tfUser"); // NOI18N
        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, this, ELProperty.create("${cloud.user}"), tfUser, BeanProperty.create("text"));
        binding.setSourceNullValue("");
        binding.setSourceUnreadableValue("");
        bindingGroup.addBinding(binding);
        tfUser.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent evt) {
                DCloud.this.focusGained(evt);
            }
            @Override
            public void focusLost(FocusEvent evt) {
                DCloud.this.focusLost(evt);
            }
        });

        lUser.setFont(new Font("Lucida Sans", Font.BOLD, 12));
        lUser.setText("Usuario:");
        lUser.setName("lUser"); // NOI18N

        lPass.setFont(new Font("Lucida Sans", Font.BOLD, 12));
        lPass.setText("Password:");
        lPass.setName("lPass"); // NOI18N

        pfPass.setFont(new Font("Lucida Sans", Font.BOLD, 12));
        pfPass.setName("pfPass"); // NOI18N
        // The password field is bound through its "text" property, so cloud.pass holds the plain
        // typed string that crearConexion later uses.
        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, this, ELProperty.create("${cloud.pass}"), pfPass, BeanProperty.create("text"));
        binding.setSourceNullValue("");
        binding.setSourceUnreadableValue("");
        bindingGroup.addBinding(binding);

        lTipo.setFont(new Font("Lucida Sans", Font.BOLD, 12));
        lTipo.setText("Tipo de Registro:");
        lTipo.setName("lTipo"); // NOI18N

        cbTipo.setFont(new Font("Lucida Sans", Font.BOLD, 12));
        // The order of these entries is what the index logic in editar and guardarServicio relies
        // on: 0 is "Matriz" and 1 is "Sucursal".
        cbTipo.setModel(new DefaultComboBoxModel<>(new String[] { "Matriz", "Sucursal" }));
        cbTipo.setName("cbTipo"); // NOI18N
        // These two bindings disable cbTipo and take it out of focus traversal whenever activar is
        // true. The bound source is the negated activar property.
        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, this, ELProperty.create("${!activar}"), cbTipo, BeanProperty.create("enabled"));
        bindingGroup.addBinding(binding);
        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, this, ELProperty.create("${!activar}"), cbTipo, BeanProperty.create("focusable"));
        bindingGroup.addBinding(binding);

        // Labels form one trailing-aligned column. Alias and wsdl fields prefer a width of 565 and
        // stretch. User and pass share a non-resizable parallel group with a preferred width of
        // 230, so the pass field takes the width of the user field. pBar spans the full width with
        // 6-pixel insets.
        GroupLayout pContLayout = new GroupLayout(pCont);
        pCont.setLayout(pContLayout);
        pContLayout.setHorizontalGroup(
            pContLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pContLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(pContLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(lTipo, GroupLayout.Alignment.TRAILING)
                    .addComponent(lAlias, GroupLayout.Alignment.TRAILING)
                    .addComponent(lPass, GroupLayout.Alignment.TRAILING)
                    .addComponent(lUser, GroupLayout.Alignment.TRAILING)
                    .addComponent(lWsdl, GroupLayout.Alignment.TRAILING))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(pContLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(pContLayout.createSequentialGroup()
                        .addGroup(pContLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(tfAlias, GroupLayout.DEFAULT_SIZE, 565, Short.MAX_VALUE)
                            .addComponent(tfWsdl, GroupLayout.DEFAULT_SIZE, 565, Short.MAX_VALUE)
                            .addGroup(pContLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                                .addComponent(tfUser, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 230, Short.MAX_VALUE)
                                .addComponent(pfPass, GroupLayout.Alignment.LEADING)))
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup(pContLayout.createSequentialGroup()
                        .addComponent(cbTipo, GroupLayout.PREFERRED_SIZE, 230, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap(348, Short.MAX_VALUE))))
            .addGroup(pContLayout.createSequentialGroup()
                .addGap(6, 6, 6)
                .addComponent(pBar, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGap(6, 6, 6))
        );
        // From top to bottom the rows are alias, tipo, wsdl, user and pass. A flexible gap then
        // pushes pBar to the bottom edge.
        pContLayout.setVerticalGroup(
            pContLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pContLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(pContLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(lAlias)
                    .addComponent(tfAlias, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(pContLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lTipo)
                    .addComponent(cbTipo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(pContLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(lWsdl)
                    .addComponent(tfWsdl, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(pContLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(lUser)
                    .addComponent(tfUser, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(pContLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lPass)
                    .addComponent(pfPass, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(pBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        // pCont fills the whole content pane in both directions.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(pCont, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(pCont, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        // Binding only after all bindings are added means the initial null cloud fills every field
        // with an empty string in one pass.
        bindingGroup.bind();

        // pack runs last so the window size comes from the finished layout's preferred sizes.
        pack();
    }

    /**
     * The only action on the Guardar button.
     */
    private void bGuardarActionPerformed(ActionEvent evt) {
        guardar();
    }

    /**
     * Shared handler used by the focus listeners on the alias, wsdl and user fields.
     */
    private void focusGained(FocusEvent evt) {
        Focus.gainFocus(evt);
    }

    /**
     * Shared handler used when the alias, wsdl or user field loses focus.
     */
    private void focusLost(FocusEvent evt) {
        Focus.looseFocus(evt);
    }

}
