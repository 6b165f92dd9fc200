/*
 * Builds a dialog with two read-only tables bound through Beans Binding: a one-row table for the
 * cloud record and a single-selection table of the similar local records, above a bar of three
 * buttons. Every button, and a double click on a similar row, goes through cerrar, which stores
 * the answer in vincular (and, for a link, the picked row in elegido) and then disposes the
 * dialog. Callers construct the dialog and then call mostrar, which shows it and returns the
 * answer. Subclasses pass only the key property and its header for the first column.
 */
package jalralio.secloud;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.ELProperty;
import org.jdesktop.swingbinding.JTableBinding;
import org.jdesktop.swingbinding.SwingBindings;

import jalralio.sutil.Dialogo;

/**
 * Common part of DClienteSyn and DProveedorSyn: shows a cloud record above the similar local ones
 * and asks whether to link it to one of them, create a new local record or decide later.
 */
class DSyn<T> extends JDialog {

    /**
     * This is the list the similar-rows table is bound to, and no row sorter is set, so a selected
     * view row index is also the index into this list.
     */
    private final List<T> similares;
    private T elegido;

    // null = decide later (also when the dialog is closed), true = link to elegido, false = new.
    private Boolean vincular;

    private JTable tSimilares;

    /**
     * tipo goes into the title and label; clave and nomClave give the property and header of the
     * first column; nub is the single cloud record shown on top.
     */
    DSyn(Frame parent, boolean modal, String tipo, String clave, String nomClave, Object nub, List<T> similares) {
        super(parent, modal);
        this.similares = similares;
        Dialogo.addEscapeListener(this);
        // Closing from the title bar disposes without calling cerrar, so vincular stays null and
        // the answer is "decide later".
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(tipo + " de Nube JALRALIO");
        setResizable(false);
        // Each pair is an EL property read from every row bean and its column header. Both tables
        // use the same pairs, so the cloud object and the local entities must expose the same
        // property names.
        String[][] col = {{clave, nomClave}, {"nombre", "Nombre"}, {"representante", "Representante"},
            {"rfc", "RFC"}, {"ciudad", "Ciudad"}, {"telefono", "Teléfono"}};

        JPanel pCont = new JPanel();
        pCont.setBackground(new Color(255, 255, 255));
        JLabel lNube = new JLabel(tipo + " en Nube JALRALIO:");
        JLabel lSimilares = new JLabel("Registros locales similares:");
        // Wrapping the cloud record in a one-element list lets it go through the same binding code
        // as the local rows.
        JTable tNube = tabla(col, Collections.singletonList(nub));
        tSimilares = tabla(col, similares);
        tSimilares.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                // A double click on a selected row links to it at once, the same as pressing
                // Vincular.
                if (evt.getClickCount() == 2 && tSimilares.getSelectedRow() != -1) {
                    cerrar(true);
                }
            }
        });
        JScrollPane spNube = new JScrollPane(tNube);
        JScrollPane spSimilares = new JScrollPane(tSimilares);

        JPanel pBar = new JPanel();
        pBar.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, new Color(205, 205, 205)));
        pBar.setOpaque(false);
        pBar.add(boton("Vincular", 'V', true));
        pBar.add(boton("Nuevo registro", 'N', false));
        pBar.add(boton("Otro momento", 'O', null));

        for (JLabel l : new JLabel[] {lNube, lSimilares}) {
            l.setFont(new Font("Lucida Sans", Font.BOLD, 12));
        }
        GroupLayout pContLayout = new GroupLayout(pCont);
        pCont.setLayout(pContLayout);
        pContLayout.setAutoCreateGaps(true);
        pContLayout.setAutoCreateContainerGaps(true);
        pContLayout.setHorizontalGroup(pContLayout.createParallelGroup()
                .addComponent(lNube)
                .addComponent(spNube, GroupLayout.DEFAULT_SIZE, 700, Short.MAX_VALUE)
                .addComponent(lSimilares)
                .addComponent(spSimilares, GroupLayout.DEFAULT_SIZE, 700, Short.MAX_VALUE)
                .addComponent(pBar));
        pContLayout.setVerticalGroup(pContLayout.createSequentialGroup()
                .addComponent(lNube)
                .addComponent(spNube, 44, 44, 44)
                .addComponent(lSimilares)
                .addComponent(spSimilares, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)
                .addComponent(pBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE));
        getContentPane().add(pCont);
        pack();
    }

    /**
     * Shows the dialog; when modal, blocks until a button or the close box ends it.
     */
    Boolean mostrar() {
        // Centres over the owner before showing. For a modal dialog, setVisible blocks until
        // dispose, so vincular is already set on return.
        setLocationRelativeTo(getParent());
        setVisible(true);
        // A non-modal dialog returns here immediately, before any button is pressed, so the result
        // is still null.
        return vincular;
    }

    private JTable tabla(String[][] col, List<?> filas) {
        JTable t = new JTable();
        t.setFont(new Font("Lucida Sans", Font.BOLD, 12));
        t.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        t.getTableHeader().setReorderingAllowed(false);
        t.getTableHeader().setFont(t.getFont());
        // READ strategy: the table follows the bound list but never writes back to it, and
        // setEditable(false) below also blocks in-place edits.
        JTableBinding tb = SwingBindings.createJTableBinding(AutoBinding.UpdateStrategy.READ, filas, t);
        for (String[] c : col) {
            JTableBinding.ColumnBinding cb = tb.addColumnBinding(ELProperty.create("${" + c[0] + "}"));
            cb.setColumnName(c[1]);
            cb.setColumnClass(String.class);
            cb.setEditable(false);
        }
        tb.bind();
        return t;
    }

    private JButton boton(String texto, char mnemonico, Boolean respuesta) {
        JButton b = new JButton(texto);
        b.setFont(new Font("Lucida Sans", Font.BOLD, 12));
        b.setMnemonic(mnemonico);
        // The captured answer is true for link, false for a new record and null for later, and it
        // is passed unchanged to cerrar.
        b.addActionListener(evt -> cerrar(respuesta));
        return b;
    }

    private void cerrar(Boolean respuesta) {
        // Only a link needs a row. With nothing selected, a message is shown and the method
        // returns, leaving the dialog open and vincular unset.
        if (Boolean.TRUE.equals(respuesta)) {
            int fila = tSimilares.getSelectedRow();
            if (fila == -1) {
                JOptionPane.showMessageDialog(this, "Debes seleccionar un registro de la lista", "Mensaje", JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            elegido = similares.get(fila);
        }
        // vincular is set before dispose so that mostrar, which resumes after dispose, returns it.
        vincular = respuesta;
        dispose();
    }

    T getElegido() {
        return elegido;
    }
}
