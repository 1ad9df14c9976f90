/*
 * Builds a master window for Terms records: every row is listed in a read-only table, and the
 * selected one is edited in a TermsPanel. initComponents opens an EntityManager, fills an
 * observable list from an unfiltered query, binds it to the table, and binds the table's selected
 * element to the panel's entity property. The constructor registers those pieces through the
 * inherited setters, so initComponents must have assigned them first. canDelete refuses to delete
 * a term that any withdrawal still refers to and names one such withdrawal.
 */
package form.master;

import entity.Terms;

import java.beans.Beans;
import java.util.Collections;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Persistence;
import javax.persistence.Query;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.ELProperty;
import org.jdesktop.observablecollections.ObservableCollections;
import org.jdesktop.swingbinding.JTableBinding;
import org.jdesktop.swingbinding.SwingBindings;

import panel.TermsPanel;

/**
 * Terms are kept on the central database; DataSync.terms copies them to the branch.
 */
@SuppressWarnings({"serial", "unchecked", "rawtypes"})
public class TermsMaster extends BaseMaster {

    private JButton addButton;
    private JButton cancelButton;
    private JButton deleteButton;
    private JButton editButton;
    // Created per window from a new EntityManagerFactory, used for the initial load and for the
    // withdrawal check in firstUse. It is null at design time.
    private EntityManager entityManager;
    private JButton filterButton;
    private JComboBox filterComboBox;
    private JTextField filterField;
    private JScrollPane jScrollPane1;
    private JButton saveButton;
    // Observable, so the READ table binding reflects rows added to or removed from it; empty and
    // immutable when Beans.isDesignTime() is true.
    private List<Terms> termsList;
    // Displays the term selected in the table and supplies the field groups registered as editable
    // in the constructor.
    private TermsPanel termsPanel;
    private Query termsQuery;
    private JTable termsTable;
    // Groups the table binding and the selection binding; the final bind call starts any not yet
    // bound.
    private BindingGroup bindingGroup;

    // initComponents assigns every field the following setter calls pass, so it has to run first.
    public TermsMaster() {
        initComponents();

        // Filter controls, table, list, entity class and EntityManager are passed to the inherited
        // setters.
        setBaseFilterCombo(filterComboBox);
        setBaseFilterField(filterField);
        setBaseFilterButton(filterButton);

        setBaseTable(termsTable);
        setBaseList(termsList);
        setBaseClass(Terms.class);

        setBaseEntityManager(entityManager);

        setBaseAddButton(addButton);
        setBaseSaveButton(saveButton);
        setBaseCancelButton(cancelButton);
        setBaseDeleteButton(deleteButton);
        setBaseEditButton(editButton);

        // Fields editable only while adding a term, followed by fields editable during every edit.
        addBaseEditableOnAdd(termsPanel.getBaseEditableOnAdd());
        addBaseEditableAlways(termsPanel.getBaseEditableAlways());
    }

    // The EntityManager, query and list are created in that order because each step uses the
    // previous one, and the list must exist before the table binding.
    private void initComponents() {

        bindingGroup = new BindingGroup();

        // No database access happens at design time. The next two lines repeat the check so the
        // null EntityManager is never used.
        entityManager = Beans.isDesignTime() ? null : Persistence.createEntityManagerFactory("WisechoicePU").createEntityManager();
        termsQuery = Beans.isDesignTime() ? null : entityManager.createQuery("SELECT s FROM Terms s");
        // The unfiltered query runs once here, loading every Terms row.
        termsList = Beans.isDesignTime() ? Collections.emptyList() : ObservableCollections.observableList(termsQuery.getResultList());
        addButton = new JButton();
        filterComboBox = new JComboBox<>();
        jScrollPane1 = new JScrollPane();
        termsTable = new JTable();
        deleteButton = new JButton();
        editButton = new JButton();
        filterButton = new JButton();
        filterField = new JTextField();
        saveButton = new JButton();
        cancelButton = new JButton();
        termsPanel = new TermsPanel();

        setResizable(true);

        addButton.setMnemonic('A');
        addButton.setText("Add");
        addButton.setName("addButton"); // NOI18N

        filterComboBox.setName("filterComboBox"); // NOI18N

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        termsTable.setName("termsTable"); // NOI18N

        // READ strategy copies the list into the table and never writes table values back.
        JTableBinding jTableBinding = SwingBindings.createJTableBinding(AutoBinding.UpdateStrategy.READ, termsList, termsTable, "termsTableElements");
        // Column indices follow binding order: 0 code, 1 description, 2 status. The renderer
        // assignment below relies on index 2.
        JTableBinding.ColumnBinding columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${termCode}"));
        columnBinding.setColumnName("Code");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${termDesc}"));
        columnBinding.setColumnName("Description");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${status}"));
        columnBinding.setColumnName("Status");
        columnBinding.setColumnClass(Character.class);
        columnBinding.setEditable(false);
        bindingGroup.addBinding(jTableBinding);
        // Bound now, because the table gets its columns only once this binding sets the model; the
        // column lookup below needs them.
        jTableBinding.bind();
        jScrollPane1.setViewportView(termsTable);
        // With columns present, index 2 is the status column and receives the inherited
        // statusRenderer. With none, the step is skipped.
        if (termsTable.getColumnModel().getColumnCount() > 0) {
            termsTable.getColumnModel().getColumn(2).setCellRenderer(statusRenderer);
        }

        deleteButton.setMnemonic('D');
        deleteButton.setText("Delete");
        deleteButton.setName("deleteButton"); // NOI18N

        editButton.setMnemonic('E');
        editButton.setText("Edit");
        editButton.setName("editButton"); // NOI18N

        filterButton.setMnemonic('F');
        filterButton.setText("Filter");
        filterButton.setName("filterButton"); // NOI18N

        filterField.setName("filterField"); // NOI18N

        saveButton.setMnemonic('S');
        saveButton.setText("Save");
        saveButton.setName("saveButton"); // NOI18N

        cancelButton.setMnemonic('C');
        cancelButton.setText("Cancel");
        cancelButton.setName("cancelButton"); // NOI18N

        termsPanel.setName("termsPanel"); // NOI18N

        // Sets the panel's entity to the Terms object in the selected row whenever the selection
        // changes.
        Binding binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, termsTable, ELProperty.create("${selectedElement}"), termsPanel, BeanProperty.create("entity"), "termsPanelEntity");
        // Clearing the selection yields null, which this passes on so the panel empties instead of
        // keeping the previous term.
        binding.setSourceNullValue(null);
        // An unreadable selectedElement also reaches the panel as null.
        binding.setSourceUnreadableValue(null);
        bindingGroup.addBinding(binding);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The filter combo keeps 228 pixels while the filter field stretches. The table and panel
        // fill the width, and the buttons sit at the trailing edge.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(termsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 620, Short.MAX_VALUE)
                                .addGroup(layout.createSequentialGroup()
                                        .addComponent(filterComboBox, GroupLayout.PREFERRED_SIZE, 228, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addComponent(filterField, GroupLayout.DEFAULT_SIZE, 313, Short.MAX_VALUE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addComponent(filterButton))
                                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                        .addComponent(addButton)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(editButton)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(deleteButton)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(saveButton)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(cancelButton)))
                        .addContainerGap())
        );
        // The scroll pane alone can grow vertically (preferred 150, no maximum), so resizing
        // taller enlarges the table while the panel keeps its preferred height.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(filterComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(filterButton)
                                .addComponent(filterField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 150, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(termsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(saveButton)
                                .addComponent(editButton)
                                .addComponent(addButton)
                                .addComponent(cancelButton)
                                .addComponent(deleteButton))
                        .addContainerGap())
        );

        // Starts the selection binding; the table binding was bound earlier.
        bindingGroup.bind();

        // Sizes the window to its preferred layout, including a table area of 620 by 150.
        pack();
    }

    /**
     * Refuses while withdrawals still use it.
     */
    @Override
    protected boolean canDelete() {
        // The whole entity from the inherited fetchEntityFromList is the query parameter, so
        // withdrawals are matched by their term reference, not by a code string.
        Terms t = (Terms) fetchEntityFromList();
        // Only withdrawals are checked. If any withdrawal row refers to this term, used holds that
        // withdrawal's number.
        String used = firstUse("SELECT w.withdrawalNo FROM Withdrawalsummary w WHERE w.termCode = ?1", t);
        if (used != null) {
            // Shows one withdrawal number; other withdrawals using the same term are not listed.
            JOptionPane.showMessageDialog(this, "This term is being used by withdrawal: " + used + " and cannot be deleted.");
            return false;
        }
        // No withdrawal refers to the term, so the delete may proceed.
        return true;
    }

    // Runs JPQL with positional parameter ?1 and returns the first selected value as text, or null
    // if no row matches.
    private String firstUse(String jpql, Object value) {
        // Fetches at most one row, enough to prove a reference exists and name it.
        List list = entityManager.createQuery(jpql).setParameter(1, value).setMaxResults(1).getResultList();
        // A null withdrawal number in the matched row becomes the string "null", which is
        // non-null, so the term is still treated as in use.
        return list.isEmpty() ? null : String.valueOf(list.get(0));
    }
}
