/*
 * Lists every user in a read-only table and edits the selected one in a panel. The BaseMaster base
 * class does the add, edit, save, cancel, delete and filter work with the widgets, list, entity
 * class and entity manager the constructor hands over after initComponents has created them.
 * Selecting a row sets the panel's entity through a binding. On save, customSave replaces a
 * plain-text password with its hash. canDelete refuses while the user appears as preparer or
 * approver on a withdrawal, or as preparer on a receiving, and it checks with one-row queries on
 * the same entity manager.
 */
package form.master;

import entity.User;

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

import panel.UserPanel;

/**
 * User accounts are kept on the central database, as their access groups are; DataSync.user copies
 * new ones to the branch.
 */
@SuppressWarnings({"serial", "unchecked", "rawtypes"})
public class UserMaster extends BaseMaster {

    private JButton addButton;
    private JButton cancelButton;
    private JButton deleteButton;
    private JButton editButton;
    // Opened from the named persistence unit at run time and null in a GUI builder. The base class
    // and firstUse share this instance.
    private EntityManager entityManager;
    private JButton filterButton;
    private JComboBox filterComboBox;
    private JTextField filterField;
    private JScrollPane jScrollPane1;
    private JButton saveButton;
    // Observable list of the users loaded once in initComponents. The table binding follows
    // additions and removals made to it, and the base class receives this same list.
    private List<User> userList;
    private UserPanel userPanel;
    private Query userQuery;
    private JTable userTable;
    private BindingGroup bindingGroup;

    // initComponents must come first: each setBase and addBase call below passes a field that it
    // creates.
    public UserMaster() {
        initComponents();

        setBaseFilterCombo(filterComboBox);
        setBaseFilterField(filterField);
        setBaseFilterButton(filterButton);

        setBaseTable(userTable);
        setBaseList(userList);
        setBaseClass(User.class);

        // The base class saves through the entity manager that loaded the list, so it works on the
        // same User instances the table shows.
        setBaseEntityManager(entityManager);

        setBaseAddButton(addButton);
        setBaseSaveButton(saveButton);
        setBaseCancelButton(cancelButton);
        setBaseDeleteButton(deleteButton);
        setBaseEditButton(editButton);

        // The panel decides which of its fields are editable only when adding and which are always
        // editable. The master only passes both groups on.
        addBaseEditableOnAdd(userPanel.getBaseEditableOnAdd());
        addBaseEditableAlways(userPanel.getBaseEditableAlways());
    }

    // Builds the data source, the widgets, the bindings and the layout in that order, and binds
    // the group at the end so that no binding fires before all of them exist.
    private void initComponents() {

        bindingGroup = new BindingGroup();

        // In a GUI builder no persistence unit is opened; the query stays null and the list below
        // is an empty immutable list, so the form can still be drawn.
        entityManager = Beans.isDesignTime() ? null : Persistence.createEntityManagerFactory("WisechoicePU").createEntityManager();
        userQuery = Beans.isDesignTime() ? null : entityManager.createQuery("SELECT s FROM User s");
        // The user query runs once, here, and its result is wrapped so the table sees later list
        // changes.
        userList = Beans.isDesignTime() ? Collections.emptyList() : ObservableCollections.observableList(userQuery.getResultList());
        addButton = new JButton();
        filterComboBox = new JComboBox<>();
        jScrollPane1 = new JScrollPane();
        userTable = new JTable();
        deleteButton = new JButton();
        editButton = new JButton();
        filterButton = new JButton();
        filterField = new JTextField();
        saveButton = new JButton();
        cancelButton = new JButton();
        userPanel = new UserPanel();

        setResizable(true);

        addButton.setMnemonic('A');
        addButton.setText("Add");
        addButton.setName("addButton"); // NOI18N

        filterComboBox.setName("filterComboBox"); // NOI18N

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        userTable.setName("userTable"); // NOI18N

        // READ binding with every column set non-editable, so the grid only displays users;
        // changes are made in the panel.
        JTableBinding jTableBinding = SwingBindings.createJTableBinding(AutoBinding.UpdateStrategy.READ, userList, userTable, "userTableElements");
        JTableBinding.ColumnBinding columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${userCode}"));
        columnBinding.setColumnName("User Code");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${userName}"));
        columnBinding.setColumnName("User Name");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        // Reads the code of the user's group entity through the nested path, so the Group column
        // shows that code, not the group object.
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${groupCode.groupCode}"));
        columnBinding.setColumnName("Group");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${status}"));
        columnBinding.setColumnName("Status");
        columnBinding.setColumnClass(Character.class);
        columnBinding.setEditable(false);
        bindingGroup.addBinding(jTableBinding);
        jTableBinding.bind();
        jScrollPane1.setViewportView(userTable);
        // Columns are created in binding order (code, name, group, status), so index 3 is status
        // and gets the base class's statusRenderer. The count check skips this when the binding
        // produced no columns.
        if (userTable.getColumnModel().getColumnCount() > 0) {
            userTable.getColumnModel().getColumn(3).setCellRenderer(statusRenderer);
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

        userPanel.setName("userPanel"); // NOI18N

        // Two-way link from the table's selected user to the panel's entity property. With no
        // selection, null is passed to the panel.
        Binding binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, userTable, ELProperty.create("${selectedElement}"), userPanel, BeanProperty.create("entity"), "userPanelEntity");
        binding.setSourceNullValue(null);
        binding.setSourceUnreadableValue(null);
        bindingGroup.addBinding(binding);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(userPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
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
                        .addComponent(userPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(saveButton)
                                .addComponent(editButton)
                                .addComponent(addButton)
                                .addComponent(cancelButton)
                                .addComponent(deleteButton))
                        .addContainerGap())
        );

        // Binds every binding in the group, including the selection-to-panel binding, which was
        // only added to the group.
        bindingGroup.bind();

        // Fits the frame to the preferred sizes of the layout, for example a table pane of at
        // least 620 by 150.
        pack();
    }

    // A typed password is stored as its hash; one already hashed, as an edit shows it, stays.
    @Override
    protected void customSave() {
        // The user the base class reports as current when saving.
        User u = (User) fetchEntityFromList();
        // Without this check each save of an unchanged user would hash the stored hash again, and
        // the stored value would no longer be the hash of the typed password.
        if (!User.isPasswordHash(u.getPassword())) {
            u.setPassword(User.hashPassword(u.getPassword()));
        }
    }

    /**
     * Refuses while a withdrawal or a receiving names the user as preparer or approver.
     */
    @Override
    protected boolean canDelete() {
        // The current user entity is bound as ?1, so the queries compare entities, not user codes.
        User u = (User) fetchEntityFromList();
        // Withdrawals are searched first, for preparer or approver through the single ?1. The
        // receiving query below runs only when no withdrawal matched, so at most two one-row
        // queries run.
        String used = firstUse("SELECT w.withdrawalNo FROM Withdrawalsummary w WHERE w.preparedBy = ?1 OR w.approvedBy = ?1", u);
        if (used == null) {
            // Receivings are matched on preparer alone.
            used = firstUse("SELECT r.receivingNo FROM Receivingsummary r WHERE r.preparedBy = ?1", u);
        }
        // Only the first number found is named. For withdrawal W-1 the message reads "This user is
        // being used in transaction(s): W-1 and cannot be deleted.", even when other transactions
        // also use the user.
        if (used != null) {
            JOptionPane.showMessageDialog(this, "This user is being used in transaction(s): " + used + " and cannot be deleted.");
            return false;
        }
        return true;
    }

    // Runs a JPQL query whose only parameter is ?1 and returns its first result as text, or null
    // when nothing matches. setMaxResults(1) fetches just the one row needed.
    private String firstUse(String jpql, Object value) {
        List list = entityManager.createQuery(jpql).setParameter(1, value).setMaxResults(1).getResultList();
        // An empty list is the only case that gives null. Any returned row, even one holding null,
        // becomes text and so blocks the delete.
        return list.isEmpty() ? null : String.valueOf(list.get(0));
    }
}
