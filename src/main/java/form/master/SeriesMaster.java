/*
 * Maintains the series of the "WisechoicePU" unit: a read-only table lists every series with its
 * code, description, length and last number, and a SeriesPanel below it is bound read-write to the
 * selected series as a whole. Add, edit, delete, save and cancel go to the inherited BaseMaster
 * flow, together with the editable components the panel reports. The one rule added here is
 * canDelete, which asks the same entity manager whether any item group points at the series and
 * whether it has already issued numbers, and refuses on either.
 */
package form.master;

import entity.Series;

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

import panel.SeriesPanel;

/**
 * Series are kept on the central database, where the item groups that name them and the receivings
 * numbered from them are; branch series are made on first use by generateSeries.
 */
@SuppressWarnings({"serial", "unchecked", "rawtypes"})
public class SeriesMaster extends BaseMaster {

    private JButton addButton;
    private JButton cancelButton;
    private JButton deleteButton;
    private JButton editButton;
    // Opened on "WisechoicePU", the same unit that RewardCardClaim.afterSave writes to, rather
    // than the branch "PU" unit.
    private EntityManager entityManager;
    private JButton filterButton;
    private JComboBox filterComboBox;
    private JTextField filterField;
    private JScrollPane jScrollPane1;
    private JButton saveButton;
    // Observable list shared by the table binding and the base class.
    private List<Series> seriesList;
    // Holds every input for a series; this frame never touches those inputs itself and only passes
    // the panel's component groups on.
    private SeriesPanel seriesPanel;
    private Query seriesQuery;
    private JTable seriesTable;
    private BindingGroup bindingGroup;

    public SeriesMaster() {
        initComponents();

        setBaseFilterCombo(filterComboBox);
        setBaseFilterField(filterField);
        setBaseFilterButton(filterButton);

        setBaseTable(seriesTable);
        setBaseList(seriesList);
        setBaseClass(Series.class);

        setBaseEntityManager(entityManager);

        setBaseAddButton(addButton);
        setBaseSaveButton(saveButton);
        setBaseCancelButton(cancelButton);
        setBaseDeleteButton(deleteButton);
        setBaseEditButton(editButton);

        // The panel reports which of its components may change only while adding and which may
        // change in any edit, so that split lives in SeriesPanel.
        addBaseEditableOnAdd(seriesPanel.getBaseEditableOnAdd());
        addBaseEditableAlways(seriesPanel.getBaseEditableAlways());
    }

    private void initComponents() {

        bindingGroup = new BindingGroup();

        entityManager = Beans.isDesignTime() ? null : Persistence.createEntityManagerFactory("WisechoicePU").createEntityManager();
        seriesQuery = Beans.isDesignTime() ? null : entityManager.createQuery("SELECT s FROM Series s");
        // At design time an empty list stands in, because entityManager and seriesQuery are null
        // there.
        seriesList = Beans.isDesignTime() ? Collections.emptyList() : ObservableCollections.observableList(seriesQuery.getResultList());
        addButton = new JButton();
        filterComboBox = new JComboBox<>();
        jScrollPane1 = new JScrollPane();
        seriesTable = new JTable();
        deleteButton = new JButton();
        editButton = new JButton();
        filterButton = new JButton();
        filterField = new JTextField();
        saveButton = new JButton();
        cancelButton = new JButton();
        seriesPanel = new SeriesPanel();

        setResizable(true);

        addButton.setMnemonic('A');
        addButton.setText("Add");
        addButton.setName("addButton"); // NOI18N

        filterComboBox.setName("filterComboBox"); // NOI18N

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        // No row sorter is set on this table, so view rows stay in list order.
        seriesTable.setName("seriesTable"); // NOI18N

        JTableBinding jTableBinding = SwingBindings.createJTableBinding(AutoBinding.UpdateStrategy.READ, seriesList, seriesTable, "seriesTableElements");
        JTableBinding.ColumnBinding columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${seriesCode}"));
        columnBinding.setColumnName("Code");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${seriesDesc}"));
        columnBinding.setColumnName("Description");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        // The column classes must match what the getters return; lastSeries is read as a Long both
        // here and in canDelete.
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${seriesLength}"));
        columnBinding.setColumnName("Length");
        columnBinding.setColumnClass(Integer.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${lastSeries}"));
        columnBinding.setColumnName("Last Number");
        columnBinding.setColumnClass(Long.class);
        // Every column is read-only, so a series is changed only through the panel.
        columnBinding.setEditable(false);
        bindingGroup.addBinding(jTableBinding);
        jTableBinding.bind();
        jScrollPane1.setViewportView(seriesTable);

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

        seriesPanel.setName("seriesPanel"); // NOI18N

        // The whole selected Series is pushed into the panel, and the panel's edits flow back to
        // that same managed entity; with no selection the panel gets null.
        Binding binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, seriesTable, ELProperty.create("${selectedElement}"), seriesPanel, BeanProperty.create("entity"), "seriesPanelEntity");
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
                                .addComponent(seriesPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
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
                        .addComponent(seriesPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(saveButton)
                                .addComponent(editButton)
                                .addComponent(addButton)
                                .addComponent(cancelButton)
                                .addComponent(deleteButton))
                        .addContainerGap())
        );

        // Binds the panel binding; the table binding was bound earlier.
        bindingGroup.bind();

        pack();
    }

    /**
     * Refuses while an item group still uses it, or once it has issued numbers: a new series of the
     * same code would start over and repeat them.
     */
    @Override
    protected boolean canDelete() {
        // The series the delete was asked for, fetched the same way the base class finds the
        // current row.
        Series s = (Series) fetchEntityFromList();
        // The Series object itself is passed as the parameter, so g.seriesCode is compared with an
        // entity. With several groups using the series, the query has no ordering, so which group
        // code is named is not fixed.
        String used = firstUse("SELECT g.itemGroupCode FROM Itemgroup g WHERE g.seriesCode = ?1", s);
        if (used != null) {
            JOptionPane.showMessageDialog(this, "This series is being used by item group: " + used + " and cannot be deleted.");
            return false;
        }
        // A null or zero lastSeries counts as never used. For example, 0 lets the delete go ahead,
        // while 5 means numbers 1 to 5 may already be out and the delete is refused.
        if (s.getLastSeries() != null && s.getLastSeries() > 0) {
            JOptionPane.showMessageDialog(this, "This series has already issued numbers and cannot be deleted.");
            return false;
        }
        return true;
    }

    private String firstUse(String jpql, Object value) {
        // At most one row is fetched, since only whether a use exists, and one example of it,
        // matters.
        List list = entityManager.createQuery(jpql).setParameter(1, value).setMaxResults(1).getResultList();
        // An empty result gives null, meaning no use; otherwise the first value is turned into
        // text for the message.
        return list.isEmpty() ? null : String.valueOf(list.get(0));
    }
}
