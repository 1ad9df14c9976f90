/*
 * Shows every user group in a read-only table and lets the user maintain the selected group
 * through a detail panel. initComponents runs one JPA query ("SELECT u FROM Usergroup u") and
 * wraps the result as an observable list. A READ binding feeds that list to the table, and a
 * READ_WRITE binding passes the selected row into the panel's entity property. The constructor
 * then registers the widgets, the list, the entity manager and the panel's field sets with
 * BaseMaster through its setBase and addBase methods. The two overridden checks, canDelete and
 * canSave, refuse deletion of a group that still has users and add no save validation.
 */
package form.master;

import entity.Usergroup;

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

import panel.UsergroupPanel;

public class UsergroupMaster extends BaseMaster {

    private JButton addButton;
    private JButton cancelButton;
    private JButton deleteButton;
    private JButton editButton;
    /**
     * Null at design time, otherwise created from the "WisechoicePU" persistence unit and also
     * handed to the base class, so the base class and this form's query share one persistence
     * context.
     */
    private EntityManager entityManager;
    private JButton filterButton;
    private JComboBox filterComboBox;
    private JTextField filterField;
    private JScrollPane jScrollPane1;
    private JButton saveButton;
    /**
     * Holds the query result, wrapped as an observable list so the READ table binding can follow
     * changes to its contents; the same instance is passed to setBaseList.
     */
    private List<Usergroup> usergroupList;
    private UsergroupPanel usergroupPanel;
    /**
     * Run only once, during initComponents, and its result becomes usergroupList.
     */
    private Query usergroupQuery;
    private JTable usergroupTable;
    /**
     * Holds the table binding and the selection-to-panel binding, and is bound as a group at the
     * end of initComponents.
     */
    private BindingGroup bindingGroup;

    /**
     * initComponents must run first, because every setBase call below passes a field that it
     * creates; calling them earlier would register nulls.
     */
    public UsergroupMaster() {
        initComponents();

        setBaseFilterCombo(filterComboBox);
        setBaseFilterField(filterField);
        setBaseFilterButton(filterButton);

        setBaseTable(usergroupTable);
        setBaseList(usergroupList);
        setBaseClass(Usergroup.class);

        setBaseEntityManager(entityManager);

        setBaseAddButton(addButton);
        setBaseSaveButton(saveButton);
        setBaseCancelButton(cancelButton);
        setBaseDeleteButton(deleteButton);
        setBaseEditButton(editButton);

        // The panel splits its fields into those editable only while adding and those editable
        // whenever the form is editing, and both sets are registered only after the panel exists.
        addBaseEditableOnAdd(usergroupPanel.getBaseEditableOnAdd());
        addBaseEditableAlways(usergroupPanel.getBaseEditableAlways());
    }

    /**
     * Builds the widgets and bindings in a fixed order: data source, components, table binding,
     * selection binding, layout, then group bind and pack.
     */
    private void initComponents() {

        bindingGroup = new BindingGroup();

        // At design time no database is opened, so the query is null and the list is empty, which
        // keeps the form designer able to render the form.
        entityManager = Beans.isDesignTime() ? null : Persistence.createEntityManagerFactory("WisechoicePU").createEntityManager();
        usergroupQuery = Beans.isDesignTime() ? null : entityManager.createQuery("SELECT u FROM Usergroup u");
        // The query runs here, once, so the table shows the rows present when the form is
        // constructed.
        usergroupList = Beans.isDesignTime() ? Collections.emptyList() : ObservableCollections.observableList(usergroupQuery.getResultList());
        addButton = new JButton();
        filterComboBox = new JComboBox<>();
        jScrollPane1 = new JScrollPane();
        usergroupTable = new JTable();
        deleteButton = new JButton();
        editButton = new JButton();
        filterButton = new JButton();
        filterField = new JTextField();
        saveButton = new JButton();
        cancelButton = new JButton();
        usergroupPanel = new UsergroupPanel();

        setResizable(true);

        addButton.setMnemonic('A');
        addButton.setText("Add");
        addButton.setName("addButton"); // NOI18N

        filterComboBox.setName("filterComboBox"); // NOI18N

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        usergroupTable.setName("usergroupTable"); // NOI18N

        // READ means the table only reflects the list and never writes cell edits back, which
        // matches every column being marked non-editable below.
        JTableBinding jTableBinding = SwingBindings.createJTableBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ, usergroupList, usergroupTable, "usergroupTableElements");
        // Column order is group code, description and status, and the renderer lookup below relies
        // on status being index 2.
        JTableBinding.ColumnBinding columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${groupCode}"));
        columnBinding.setColumnName("Group Code");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${groupDesc}"));
        columnBinding.setColumnName("Group Desc");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${status}"));
        columnBinding.setColumnName("Status");
        columnBinding.setColumnClass(Character.class);
        columnBinding.setEditable(false);
        // The table binding is bound immediately, rather than only with the group later, so the
        // columns exist when the column count is checked just below.
        bindingGroup.addBinding(jTableBinding);
        jTableBinding.bind();
        jScrollPane1.setViewportView(usergroupTable);
        // The count check avoids asking for a column that does not exist; when the columns do
        // exist, status at index 2 gets statusRenderer, a field this class inherits.
        if (usergroupTable.getColumnModel().getColumnCount() > 0) {
            usergroupTable.getColumnModel().getColumn(2).setCellRenderer(statusRenderer);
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

        usergroupPanel.setName("usergroupPanel"); // NOI18N

        // Selecting a row pushes that Usergroup into the panel's entity, and READ_WRITE lets a
        // change to the panel's entity flow back into the table selection.
        Binding binding = Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, usergroupTable, ELProperty.create("${selectedElement}"), usergroupPanel, BeanProperty.create("entity"), "usergroupPanelEntity");
        // With no selection, or a selection whose value cannot be read, the panel receives null
        // instead of keeping the previous group.
        binding.setSourceNullValue(null);
        binding.setSourceUnreadableValue(null);
        bindingGroup.addBinding(binding);

        // Horizontally the panel, the table and the filter field stretch, while the buttons keep
        // their natural width and sit at the trailing edge.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(usergroupPanel, GroupLayout.DEFAULT_SIZE, 626, Short.MAX_VALUE)
                                .addGroup(layout.createSequentialGroup()
                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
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
                                        .addContainerGap())))
        );
        // Vertically only the table grows, from a default height of 117; the detail panel stays
        // fixed at 326.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(filterComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(filterButton)
                                .addComponent(filterField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 117, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(usergroupPanel, GroupLayout.PREFERRED_SIZE, 326, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(saveButton)
                                .addComponent(editButton)
                                .addComponent(addButton)
                                .addComponent(cancelButton)
                                .addComponent(deleteButton))
                        .addContainerGap())
        );

        // Binds every binding in the group that is not yet bound, which here is the
        // selection-to-panel binding, because the table binding was bound earlier.
        bindingGroup.bind();

        pack();
    }

    /**
     * Takes the entity from fetchEntityFromList and refuses deletion while the group still has
     * users, naming only the first of them; for example, a group used by three users reports the
     * code of the user at index 0 and returns false.
     */
    @Override
    protected boolean canDelete() {
        Usergroup u = (Usergroup) fetchEntityFromList();
        if (u.getUserList().size() > 0) {
            JOptionPane.showMessageDialog(this, "This group is being used by user: " + u.getUserList().get(0).getUserCode() + " and cannot be deleted.");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Adds no extra validation at this level, so saving is governed entirely by the base class.
     */
    @Override
    protected boolean canSave() {
        return true;
    }

}
