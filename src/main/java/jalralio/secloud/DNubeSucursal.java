/*
 * Fetches the branch list from the JalralioEA service, keeps the full list and a filtered copy,
 * and shows the filtered copy in a table through Beans Binding. abrir loads the list first and
 * shows the dialog only if the fetch succeeded. A committed search text sets busqueda, whose
 * setter re-runs the alias filter, while the table selection is bound to sucursal. A double click,
 * or Enter on a selected row, calls seleccionar, which hands that branch to the ISucursal receiver
 * and hides the dialog; the property setters fire change events so bound components refresh.
 */
package jalralio.secloud;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.axis.AxisFault;

import jalralio.ea.ws.JalralioEA;
import jalralio.ea.ws.JalralioEAException;
import jalralio.nube.ws.NubeJalralioException;
import jalralio.nube.ws.Sucursal;
import jalralio.sutil.Dialogo;

/**
 * Picker for a cloud branch. It lists the branches returned by JalralioEA, filters them by alias and
 * hands the chosen one to an ISucursal.
 */
public class DNubeSucursal extends javax.swing.JDialog {
    /**
     * Receiver of the chosen branch, assigned in the constructor and used only by seleccionar.
     */
    private ISucursal iSuc;

    /**
     * Branch selected in the table, kept in step by the selectedElement binding; null while no row
     * is selected.
     */
    private Sucursal sucursal;
    public static final String PROP_SUCURSAL = "sucursal";
    /**
     * Full list from the last successful fetch; it is not shown directly and only feeds the
     * filter.
     */
    private List<Sucursal> listaSucursales = new ArrayList<Sucursal>();
    public static final String PROP_LISTASUCURSALES = "listaSucursales";
    /**
     * List shown in the table: either a new list of matches or the very same instance as
     * listaSucursales when the search is empty.
     */
    private List<Sucursal> listaSucursalesBus = new ArrayList<Sucursal>();
    public static final String PROP_LISTASUCURSALESBUS = "listaSucursalesBus";

    /**
     * Starts empty so the first filter run shows every branch.
     */
    private String busqueda = "";
    public static final String PROP_BUSQUEDA = "busqueda";

    public DNubeSucursal(java.awt.Frame parent, boolean modal, ISucursal iSuc) {
        super(parent, modal);
        // Escape key handling is attached before the components are built.
        Dialogo.addEscapeListener(this);
        initComponents();
        tSucursales.getTableHeader().setFont(tSucursales.getFont());
        // In a JTable, Enter is bound by default to selectNextRowCell, which moves the selection
        // down one row; an empty action keeps the selection in place so tSucursalesKeyPressed
        // picks the row the user is on.
        tSucursales.getActionMap().put("selectNextRowCell",
            new javax.swing.AbstractAction(){
                public void actionPerformed(java.awt.event.ActionEvent e){}
            });
        // Assigned after initComponents; nothing during construction reads it.
        this.iSuc = iSuc;
    }

    /**
     * Refetches on every call, so reopening a hidden dialog shows fresh data; on failure the error
     * was already shown and the dialog stays hidden.
     */
    public void abrir(){
        if(!consultarSucursales()) return;
        tfBuscar.requestFocus();
        // Focus is requested before setVisible, so the search field is focused once the dialog
        // appears.
        setLocationRelativeTo(getParent());
        setVisible(true);
    }

    /**
     * Returns true on success even when no branches come back, and false after logging and showing
     * the error for any of the four caught exception types.
     */
    private boolean consultarSucursales(){
        try {
            Sucursal[] lSuc = JalralioEA.jalralioEA.consultarSucursales();
            // Both lists are reset first so a failed or empty fetch does not leave branches from
            // an earlier call on screen.
            setListaSucursales(new ArrayList<Sucursal>());
            setListaSucursalesBus(new ArrayList<Sucursal>());
            // A null or empty array leaves both lists empty and skips the filter.
            if(lSuc!=null&&lSuc.length>0){
                // Copies the array into a resizable list and applies the current search term to
                // it.
                setListaSucursales(new ArrayList<Sucursal>(Arrays.asList(lSuc)));
                buscarSucursal();
            }
            return true;
        } catch (NubeJalralioException ex) {
            Logger.getLogger(DNubeSucursal.class.getName()).log(Level.SEVERE, null, ex);
            javax.swing.JOptionPane.showMessageDialog(this,
                ex.getMessage(), "Mensaje", javax.swing.JOptionPane.ERROR_MESSAGE);
            return false;
        } catch (AxisFault ex) {
            Logger.getLogger(DNubeSucursal.class.getName()).log(Level.SEVERE, null, ex);
            javax.swing.JOptionPane.showMessageDialog(this,
                ex.getMessage(), "Mensaje", javax.swing.JOptionPane.ERROR_MESSAGE);
            return false;
        } catch (RemoteException ex) {
            Logger.getLogger(DNubeSucursal.class.getName()).log(Level.SEVERE, null, ex);
            // Plain remote failures show a fixed connection message instead of the exception text.
            javax.swing.JOptionPane.showMessageDialog(this,
                "Error de conexión", "Mensaje", javax.swing.JOptionPane.ERROR_MESSAGE);
            return false;
        } catch (JalralioEAException ex) {
            Logger.getLogger(DNubeSucursal.class.getName()).log(Level.SEVERE, null, ex);
            javax.swing.JOptionPane.showMessageDialog(this,
                ex.getMessage(), "Mensaje", javax.swing.JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    /**
     * Case-insensitive substring match on alias: with busqueda "nor", "NORTE".indexOf("NOR") is 0
     * so "Norte" stays, while "Sur" gives -1 and is dropped.
     */
    private void buscarSucursal(){
        if(!busqueda.equals("")){
            List<Sucursal> lSuc = new ArrayList<Sucursal>();
            // Filters a copy so listaSucursales keeps every fetched branch.
            lSuc.addAll(listaSucursales);
            for(int i=0;i<lSuc.size();i++){
                Sucursal s = lSuc.get(i);
                if(s.getAlias().toUpperCase().indexOf(
                    busqueda.toUpperCase())==-1){
                    // Removing shifts the next element into index i; the decrement makes the loop
                    // check that index again rather than skip it.
                    lSuc.remove(s);
                    i--;
                }
            }
            setListaSucursalesBus(lSuc);
        }else setListaSucursalesBus(listaSucursales);
    }

    public void seleccionar(){
        // Reached when Enter or a double click happens with no bound selection, or if the method
        // is called directly.
        if(sucursal==null){
            javax.swing.JOptionPane.showMessageDialog(this,
                "Debes seleccionar una sucursal de la lista",
                "Mensaje", javax.swing.JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // The receiver gets null and then the branch, two calls in that order on every selection.
        iSuc.setSucursal(null);
        iSuc.setSucursal(sucursal);
        // Hides rather than disposes, so abrir can show the same dialog again.
        setVisible(false);
    }

    public String getBusqueda() {
        return busqueda;
    }

    /**
     * Called by the search binding when the text is committed; the event fires before the list is
     * refiltered.
     */
    public void setBusqueda(String busqueda) {
        String oldBusqueda = this.busqueda;
        this.busqueda = busqueda;
        firePropertyChange(PROP_BUSQUEDA, oldBusqueda, busqueda);
        buscarSucursal();
    }

    public List<Sucursal> getListaSucursalesBus() {
        return listaSucursalesBus;
    }

    public void setListaSucursalesBus(List<Sucursal> listaSucursalesBus) {
        List<Sucursal> oldListaSucursalesBus = this.listaSucursalesBus;
        this.listaSucursalesBus = listaSucursalesBus;
        // Component.firePropertyChange skips notification when old and new values are equal and
        // non-null, so a new list with the same contents does not trigger a table refresh.
        firePropertyChange(PROP_LISTASUCURSALESBUS, oldListaSucursalesBus, listaSucursalesBus);
    }

    public List<Sucursal> getListaSucursales() {
        return listaSucursales;
    }

    public void setListaSucursales(List<Sucursal> listaSucursales) {
        List<Sucursal> oldListaSucursales = this.listaSucursales;
        this.listaSucursales = listaSucursales;
        firePropertyChange(PROP_LISTASUCURSALES, oldListaSucursales, listaSucursales);
    }

    public Sucursal getSucursal() {
        return sucursal;
    }

    public void setSucursal(Sucursal sucursal) {
        Sucursal oldSucursal = this.sucursal;
        this.sucursal = sucursal;
        firePropertyChange(PROP_SUCURSAL, oldSucursal, sucursal);
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        bindingGroup = new org.jdesktop.beansbinding.BindingGroup();

        pCont = new javax.swing.JPanel();
        pBar = new javax.swing.JPanel();
        tfBuscar = new javax.swing.JTextField();
        lBuscar = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        tSucursales = new javax.swing.JTable();

        // Closing the window disposes it, whereas seleccionar only hides it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Sucursales en Nube JALRALIO");
        setResizable(false);

        pCont.setBackground(new java.awt.Color(255, 255, 255));
        pCont.setName("pCont"); // NOI18N

        pBar.setBackground(new java.awt.Color(235, 235, 235));
        pBar.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 0, 1, 0, new java.awt.Color(205, 205, 205)));
        pBar.setName("pBar"); // NOI18N
        pBar.setOpaque(false);

        tfBuscar.setFont(new java.awt.Font("Lucida Sans", java.awt.Font.BOLD, 12));
        tfBuscar.setName("tfBuscar"); // NOI18N

        // READ_WRITE binding of the field text to busqueda that commits on Enter or focus loss,
        // not on each keystroke.
        org.jdesktop.beansbinding.Binding binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, this, org.jdesktop.beansbinding.ELProperty.create("${busqueda}"), tfBuscar, org.jdesktop.beansbinding.BeanProperty.create("text_ON_ACTION_OR_FOCUS_LOST"));
        // A null or unreadable busqueda shows as empty text.
        binding.setSourceNullValue("");
        binding.setSourceUnreadableValue("");
        bindingGroup.addBinding(binding);

        tfBuscar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                tfBuscarActionPerformed(evt);
            }
        });

        lBuscar.setFont(new java.awt.Font("Lucida Sans", java.awt.Font.BOLD, 12));
        lBuscar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/jalralio/secloud/resources/search16.png"))); // NOI18N
        lBuscar.setText("Buscar:");
        lBuscar.setName("lBuscar"); // NOI18N

        javax.swing.GroupLayout pBarLayout = new javax.swing.GroupLayout(pBar);
        pBar.setLayout(pBarLayout);
        pBarLayout.setHorizontalGroup(
            pBarLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pBarLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(lBuscar)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(tfBuscar)
                .addContainerGap())
        );
        pBarLayout.setVerticalGroup(
            pBarLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pBarLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(pBarLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(lBuscar)
                    .addComponent(tfBuscar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        tSucursales.setFont(new java.awt.Font("Lucida Sans", java.awt.Font.BOLD, 12));
        tSucursales.setName("tSucursales"); // NOI18N
        tSucursales.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        tSucursales.getTableHeader().setReorderingAllowed(false);

        org.jdesktop.beansbinding.ELProperty eLProperty = org.jdesktop.beansbinding.ELProperty.create("${listaSucursalesBus}");
        // Table rows come from listaSucursalesBus, so each call to setListaSucursalesBus replaces
        // the rows shown.
        org.jdesktop.swingbinding.JTableBinding jTableBinding = org.jdesktop.swingbinding.SwingBindings.createJTableBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, this, eLProperty, tSucursales);
        org.jdesktop.swingbinding.JTableBinding.ColumnBinding columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${alias}"));
        columnBinding.setColumnName("Alias");
        columnBinding.setColumnClass(String.class);
        // The single Alias column is read-only, so cell editing cannot change a branch.
        columnBinding.setEditable(false);
        bindingGroup.addBinding(jTableBinding);
        jTableBinding.bind();
        // Keeps sucursal equal to the object of the selected row, which is what seleccionar hands
        // over.
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, this, org.jdesktop.beansbinding.ELProperty.create("${sucursal}"), tSucursales, org.jdesktop.beansbinding.BeanProperty.create("selectedElement"));
        bindingGroup.addBinding(binding);

        tSucursales.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                tSucursalesMouseClicked(evt);
            }
        });
        tSucursales.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                tSucursalesKeyPressed(evt);
            }
        });
        jScrollPane1.setViewportView(tSucursales);

        javax.swing.GroupLayout pContLayout = new javax.swing.GroupLayout(pCont);
        pCont.setLayout(pContLayout);
        pContLayout.setHorizontalGroup(
            pContLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, pContLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(pContLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 564, Short.MAX_VALUE)
                    .addComponent(pBar, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        pContLayout.setVerticalGroup(
            pContLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pContLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(pBar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 363, Short.MAX_VALUE)
                .addContainerGap())
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(pCont, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(pCont, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        // Activates every binding in the group, reading the current property values into the
        // components.
        bindingGroup.bind();

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Enter selects the current row; Backspace sends focus back to the search field so the term
     * can be edited.
     */
    private void tSucursalesKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_tSucursalesKeyPressed
        if(evt.getKeyCode()==java.awt.event.KeyEvent.VK_ENTER&&
            tSucursales.getSelectedRow()!=-1)
        {
            seleccionar();
        }else if(evt.getKeyCode()==java.awt.event.KeyEvent.VK_BACK_SPACE){
            tfBuscar.requestFocus();
        }
    }//GEN-LAST:event_tSucursalesKeyPressed

    /**
     * Enter in the search field moves focus to the table and selects the first row, so a second
     * Enter picks it; with no rows, focus stays in the field.
     */
    private void tfBuscarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_tfBuscarActionPerformed
        if(tSucursales.getRowCount()>0){
            tSucursales.requestFocusInWindow();
            tSucursales.getSelectionModel().setSelectionInterval(0, 0);
        }else tfBuscar.requestFocus();
    }//GEN-LAST:event_tfBuscarActionPerformed

    private void tSucursalesMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_tSucursalesMouseClicked
        // Only a double click with a row selected picks a branch; single clicks just change the
        // bound selection.
        if(evt.getClickCount()==2&&tSucursales.getSelectedRow()!=-1) seleccionar();
    }//GEN-LAST:event_tSucursalesMouseClicked

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JLabel lBuscar;
    private javax.swing.JPanel pBar;
    private javax.swing.JPanel pCont;
    private javax.swing.JTable tSucursales;
    private javax.swing.JTextField tfBuscar;
    private org.jdesktop.beansbinding.BindingGroup bindingGroup;
    // End of variables declaration//GEN-END:variables

}
