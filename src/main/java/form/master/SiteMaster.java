/*
 * Builds a master window that lists every Site row in a read-only table and shows the selected row
 * in a SitePanel for editing. initComponents opens an EntityManager, loads all sites into an
 * observable list, binds that list to the table, and binds the table selection to the panel's
 * entity property. The constructor then passes those components, the list, the entity class and
 * the EntityManager to the inherited setters, so initComponents must run first. canDelete
 * overrides the inherited check. It looks for withdrawals, receivings or customers that still
 * refer to the selected site before it allows a delete.
 */
package form.master;

import entity.Site;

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

import panel.SitePanel;

/**
 * Sites are kept on the central database; DataSync.site copies the login site to the branch.
 */
@SuppressWarnings({"serial", "unchecked", "rawtypes"})
public class SiteMaster extends BaseMaster {

    private JButton addButton;
    private JButton cancelButton;
    private JButton deleteButton;
    private JButton editButton;
    // Created in initComponents from a new EntityManagerFactory. It loads the list and also runs
    // the usage queries in firstUse. It is null when Beans.isDesignTime() is true.
    private EntityManager entityManager;
    private JButton filterButton;
    private JComboBox filterComboBox;
    private JTextField filterField;
    private JScrollPane jScrollPane1;
    private JButton saveButton;
    // Observable wrapper over the query result, so the READ table binding sees rows added to or
    // removed from it; at design time it is an empty immutable list instead.
    private List<Site> siteList;
    // Receives the selected Site through the "entity" binding and supplies the two field groups
    // registered at the end of the constructor.
    private SitePanel sitePanel;
    private Query siteQuery;
    private JTable siteTable;
    // Holds both the table binding and the selection-to-panel binding, so one bind call at the end
    // of initComponents starts whichever is not yet bound.
    private BindingGroup bindingGroup;

    // initComponents runs before every setter call because each setter is passed a field that
    // stays null until initComponents assigns it.
    public SiteMaster() {
        initComponents();

        // Filter controls, table, list, entity class and EntityManager are handed to the inherited
        // setters; what is done with them is defined in BaseMaster.
        setBaseFilterCombo(filterComboBox);
        setBaseFilterField(filterField);
        setBaseFilterButton(filterButton);

        setBaseTable(siteTable);
        setBaseList(siteList);
        setBaseClass(Site.class);

        setBaseEntityManager(entityManager);

        setBaseAddButton(addButton);
        setBaseSaveButton(saveButton);
        setBaseCancelButton(cancelButton);
        setBaseDeleteButton(deleteButton);
        setBaseEditButton(editButton);

        // Two groups from the panel: fields editable only while adding a new site, and fields
        // editable whenever editing.
        addBaseEditableOnAdd(sitePanel.getBaseEditableOnAdd());
        addBaseEditableAlways(sitePanel.getBaseEditableAlways());
    }

    // The order of steps matters here. The EntityManager must exist before the query, the query
    // result before the list, and the list before the table binding reads it.
    private void initComponents() {

        bindingGroup = new BindingGroup();

        // At design time no database is opened. The next two lines also test Beans.isDesignTime(),
        // so they never dereference the null EntityManager.
        entityManager = Beans.isDesignTime() ? null : Persistence.createEntityManagerFactory("WisechoicePU").createEntityManager();
        // Unfiltered query, so the table starts with every Site row.
        siteQuery = Beans.isDesignTime() ? null : entityManager.createQuery("SELECT s FROM Site s");
        // getResultList runs the query here, once per construction of the window.
        siteList = Beans.isDesignTime() ? Collections.emptyList() : ObservableCollections.observableList(siteQuery.getResultList());
        addButton = new JButton();
        filterComboBox = new JComboBox<>();
        jScrollPane1 = new JScrollPane();
        siteTable = new JTable();
        deleteButton = new JButton();
        editButton = new JButton();
        filterButton = new JButton();
        filterField = new JTextField();
        saveButton = new JButton();
        cancelButton = new JButton();
        sitePanel = new SitePanel();

        setResizable(true);

        addButton.setMnemonic('A');
        addButton.setText("Add");
        addButton.setName("addButton"); // NOI18N

        filterComboBox.setName("filterComboBox"); // NOI18N

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        siteTable.setName("siteTable"); // NOI18N

        // READ strategy copies list contents into the table; the table never writes values back
        // into the list.
        JTableBinding jTableBinding = SwingBindings.createJTableBinding(AutoBinding.UpdateStrategy.READ, siteList, siteTable, "siteTableElements");
        // Columns are created in binding order: 0 site code, 1 site name, 2 company name, 3
        // status. The renderer index set below depends on this order.
        JTableBinding.ColumnBinding columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${siteCode}"));
        columnBinding.setColumnName("Site Code");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${siteName}"));
        columnBinding.setColumnName("Site Name");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${companyName}"));
        columnBinding.setColumnName("Company Name");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${status}"));
        columnBinding.setColumnName("Status");
        columnBinding.setColumnClass(Character.class);
        columnBinding.setEditable(false);
        bindingGroup.addBinding(jTableBinding);
        // Bound here rather than left for bindingGroup.bind(), because the table's columns exist
        // only once this binding installs its model, and the renderer step below needs them.
        jTableBinding.bind();
        jScrollPane1.setViewportView(siteTable);
        // The column count is zero if no columns were created. Otherwise index 3 is the fourth
        // binding added above, the status column, which gets the inherited statusRenderer.
        if (siteTable.getColumnModel().getColumnCount() > 0) {
            siteTable.getColumnModel().getColumn(3).setCellRenderer(statusRenderer);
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

        sitePanel.setName("sitePanel"); // NOI18N

        // Copies the Site in the selected table row into the panel's entity property whenever the
        // selection changes.
        Binding binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, siteTable, ELProperty.create("${selectedElement}"), sitePanel, BeanProperty.create("entity"), "sitePanelEntity");
        // With no row selected the source value is null, and this hands null to the panel instead
        // of leaving the previous entity shown.
        binding.setSourceNullValue(null);
        // The panel also gets null when the selectedElement expression cannot be read.
        binding.setSourceUnreadableValue(null);
        bindingGroup.addBinding(binding);

        // Top to bottom: filter row, table, panel, button row. Horizontally, the table, the panel
        // and the filter field stretch with the window, while the filter combo stays at 228
        // pixels.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(sitePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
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
        // The table is the only part that grows vertically (preferred height 150, no maximum), so
        // extra window height goes to it; the panel keeps its preferred height.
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
                        .addComponent(sitePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(saveButton)
                                .addComponent(editButton)
                                .addComponent(addButton)
                                .addComponent(cancelButton)
                                .addComponent(deleteButton))
                        .addContainerGap())
        );

        // Starts the selection binding; the table binding was already bound earlier.
        bindingGroup.bind();

        // Sizes the window to the layout's preferred sizes, which include a table area of 620 by
        // 150 plus gaps and the other rows.
        pack();
    }

    /**
     * Refuses while a withdrawal, a receiving or a customer's card location still names the site.
     */
    @Override
    protected boolean canDelete() {
        // The inherited fetchEntityFromList result is cast to Site, and the whole entity is passed
        // as the query parameter, so each query compares an entity reference rather than a code
        // string.
        Site s = (Site) fetchEntityFromList();
        // The checks run in order: withdrawals, then receivings, then customer card locations.
        // Each later query runs only while nothing has been found. A site used by withdrawal W1
        // and receiving R5 produces a message naming only W1.
        String used = firstUse("SELECT w.withdrawalNo FROM Withdrawalsummary w WHERE w.siteCode = ?1", s);
        if (used == null) {
            used = firstUse("SELECT r.receivingNo FROM Receivingsummary r WHERE r.siteCode = ?1", s);
        }
        if (used == null) {
            used = firstUse("SELECT c.customerCode FROM Customer c WHERE c.cardLocation = ?1", s);
        }
        // used holds the single key found, so the message shows one example reference, not how
        // many exist.
        if (used != null) {
            JOptionPane.showMessageDialog(this, "This site is being used by: " + used + " and cannot be deleted.");
            // false refuses the delete after the user has been told why. The true below means none
            // of the three queries found a reference.
            return false;
        }
        return true;
    }

    // Runs a JPQL query with one positional parameter ?1. It returns the first selected value as
    // text, or null when no row matches.
    private String firstUse(String jpql, Object value) {
        // setMaxResults(1) limits the fetch to one row, because only the existence of a reference
        // and one example key are needed.
        List list = entityManager.createQuery(jpql).setParameter(1, value).setMaxResults(1).getResultList();
        // A matching row whose selected column is null becomes the string "null" here. That value
        // is still non-null, so the caller counts it as a use.
        return list.isEmpty() ? null : String.valueOf(list.get(0));
    }
}
