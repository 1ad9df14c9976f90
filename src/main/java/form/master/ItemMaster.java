/*
 * Maintains the item list in a Swing form. It loads every Item through the form's own
 * EntityManager into an observable list, shows that list in a read-only table, and binds the
 * selected row to an ItemPanel for editing. The constructor hands the table, list, entity manager,
 * filter controls and buttons to BaseMaster. This class then overrides inherited hooks: canSave
 * and customSave fill in a blank code on add from the group's series, and canDelete and
 * performDelete check and carry out removal. The table binding, labelModel and performDelete all
 * read or change the same itemList.
 */
package form.master;

import entity.Item;

import form.BaseForm;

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
import javax.swing.table.DefaultTableModel;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.ELProperty;
import org.jdesktop.observablecollections.ObservableCollections;
import org.jdesktop.swingbinding.JTableBinding;
import org.jdesktop.swingbinding.SwingBindings;

import lookup.BaseDialog;

import panel.ItemPanel;
import panel.UploadPromoPanel;

import report.ReportLoader;

/**
 * Items are kept on the central database; DataSync.item copies them to the branch. The form also
 * opens the bulk promo upload and prints shelf labels of the listed items.
 */
@SuppressWarnings({"serial", "unchecked", "rawtypes"})
public class ItemMaster extends BaseMaster {

    private JButton addButton;
    private JButton cancelButton;
    private JButton deleteButton;
    private JButton editButton;
    // Created once per form in initComponents and used for the list query, the delete transaction
    // and the usage lookups in firstUse. It stays null when the form is built at design time.
    private EntityManager entityManager;
    private JButton filterButton;
    private JComboBox filterComboBox;
    private JTextField filterField;
    private JScrollPane jScrollPane1;
    private JButton saveButton;
    // Observable wrapper over the query result. Removing an element in performDelete therefore
    // also drops its row from the bound table, and labelModel reads the Items behind the visible
    // rows from it.
    private List<Item> itemList;
    private ItemPanel itemPanel;
    private Query itemQuery;
    private JTable itemTable;
    private JButton uploadPromoButton;
    private JButton labelsButton;
    // Holds both the table binding and the selection-to-panel binding, so the single bind() at the
    // end of initComponents activates them together.
    private BindingGroup bindingGroup;

    // initComponents must run first, because every field passed to the base setters below is null
    // until it creates them.
    public ItemMaster() {
        initComponents();

        setBaseFilterCombo(filterComboBox);
        setBaseFilterField(filterField);
        setBaseFilterButton(filterButton);

        setBaseTable(itemTable);
        setBaseList(itemList);
        setBaseClass(Item.class);

        setBaseEntityManager(entityManager);

        setBaseAddButton(addButton);
        setBaseSaveButton(saveButton);
        setBaseCancelButton(cancelButton);
        setBaseDeleteButton(deleteButton);
        setBaseEditButton(editButton);

        // Registers the panel's two field groups with the base form; which fields belong to each
        // group is decided inside ItemPanel, not here.
        addBaseEditableOnAdd(itemPanel.getBaseEditableOnAdd());
        addBaseEditableAlways(itemPanel.getBaseEditableAlways());
    }

    private void initComponents() {

        bindingGroup = new BindingGroup();

        // At design time no database is opened and the list is empty, so a GUI builder can show
        // the form. At run time every item is loaded once here, and nothing in this class reloads
        // the list later.
        entityManager = Beans.isDesignTime() ? null : Persistence.createEntityManagerFactory("WisechoicePU").createEntityManager();
        itemQuery = Beans.isDesignTime() ? null : entityManager.createQuery("SELECT s FROM Item s");
        itemList = Beans.isDesignTime() ? Collections.emptyList() : ObservableCollections.observableList(itemQuery.getResultList());
        addButton = new JButton();
        filterComboBox = new JComboBox<>();
        jScrollPane1 = new JScrollPane();
        itemTable = new JTable();
        deleteButton = new JButton();
        editButton = new JButton();
        filterButton = new JButton();
        filterField = new JTextField();
        saveButton = new JButton();
        cancelButton = new JButton();
        itemPanel = new ItemPanel();
        uploadPromoButton = new JButton();
        labelsButton = new JButton();

        setResizable(true);

        addButton.setMnemonic('A');
        addButton.setText("Add");
        addButton.setName("addButton"); // NOI18N

        filterComboBox.setName("filterComboBox"); // NOI18N

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        itemTable.setName("itemTable"); // NOI18N

        // With the READ strategy the table follows the list but never writes back, and every
        // column below is also marked non-editable, so changes reach an Item only through
        // itemPanel.
        JTableBinding jTableBinding = SwingBindings.createJTableBinding(AutoBinding.UpdateStrategy.READ, itemList, itemTable, "itemTableElements");
        JTableBinding.ColumnBinding columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${itemCode}"));
        columnBinding.setColumnName("Code");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${itemDesc}"));
        columnBinding.setColumnName("Description");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${itemSpecs}"));
        columnBinding.setColumnName("Specs");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        // The nested path shows the description of the item's group in the cell rather than the
        // group object itself.
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${itemGroupCode.itemGroupDesc}"));
        columnBinding.setColumnName("Group");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${buyUnit.unitOfMeasureCode}"));
        columnBinding.setColumnName("Unit");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        // The three price columns are typed Double so they sort as numbers and can take the amount
        // renderer set below.
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${sellingPrice}"));
        columnBinding.setColumnName("Cash");
        columnBinding.setColumnClass(Double.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${cardPrice}"));
        columnBinding.setColumnName("Card");
        columnBinding.setColumnClass(Double.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${cost}"));
        columnBinding.setColumnName("Wholesale");
        columnBinding.setColumnClass(Double.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${status}"));
        columnBinding.setColumnName("Status");
        columnBinding.setColumnClass(Character.class);
        columnBinding.setEditable(false);
        bindingGroup.addBinding(jTableBinding);
        jTableBinding.bind();
        jScrollPane1.setViewportView(itemTable);
        // Renderer indexes follow the order of the column bindings above: 5 Cash, 6 Card and 7
        // Wholesale get amountRenderer, and 8 Status gets statusRenderer. Both renderers are
        // inherited fields.
        if (itemTable.getColumnModel().getColumnCount() > 0) {
            itemTable.getColumnModel().getColumn(5).setCellRenderer(amountRenderer);
            itemTable.getColumnModel().getColumn(6).setCellRenderer(amountRenderer);
            itemTable.getColumnModel().getColumn(7).setCellRenderer(amountRenderer);
            itemTable.getColumnModel().getColumn(8).setCellRenderer(statusRenderer);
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

        uploadPromoButton.setText("Upload Promo");
        uploadPromoButton.setName("uploadPromoButton"); // NOI18N
        // Unlike the edit buttons, whose behaviour comes from the base form, these two buttons get
        // their listeners here.
        uploadPromoButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                uploadPromoButtonActionPerformed(evt);
            }
        });

        labelsButton.setText("Labels");
        labelsButton.setName("labelsButton"); // NOI18N
        labelsButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                labelsButtonActionPerformed(evt);
            }
        });

        itemPanel.setName("itemPanel"); // NOI18N

        // Two-way link between the table's selected row and the panel's entity. When no row is
        // selected, or the selection cannot be read, the panel is given null.
        Binding binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, itemTable, ELProperty.create("${selectedElement}"), itemPanel, BeanProperty.create("entity"), "itemPanelEntity");
        binding.setSourceNullValue(null);
        binding.setSourceUnreadableValue(null);
        bindingGroup.addBinding(binding);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The flexible gap between labelsButton and addButton pushes Upload Promo and Labels to
        // the left edge and the five edit buttons to the right edge.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(itemPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 620, Short.MAX_VALUE)
                                .addGroup(layout.createSequentialGroup()
                                        .addComponent(filterComboBox, GroupLayout.PREFERRED_SIZE, 228, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addComponent(filterField, GroupLayout.DEFAULT_SIZE, 313, Short.MAX_VALUE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addComponent(filterButton))
                                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                        .addComponent(uploadPromoButton)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(labelsButton)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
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
        // Top to bottom: filter row, table (the only part that grows vertically), item panel, then
        // one baseline-aligned row of all seven buttons.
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
                        .addComponent(itemPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(saveButton)
                                .addComponent(editButton)
                                .addComponent(addButton)
                                .addComponent(cancelButton)
                                .addComponent(deleteButton)
                                .addComponent(uploadPromoButton)
                                .addComponent(labelsButton))
                        .addContainerGap())
        );

        // Activates the selection binding; the table binding was already bound on its own above.
        bindingGroup.bind();

        pack();
    }

    /**
     * The promo upload works on its own, in a dialog over this form.
     */
    private void uploadPromoButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // The modal dialog is owned by the frame holding this form, so setVisible blocks until the
        // user closes it. DISPOSE_ON_CLOSE then releases the dialog.
        BaseDialog dialog = new BaseDialog(JOptionPane.getFrameForComponent(this), true);
        dialog.setTitle("Upload Promo");
        dialog.setDefaultCloseOperation(BaseDialog.DISPOSE_ON_CLOSE);
        dialog.getContentPane().add(new UploadPromoPanel());
        dialog.pack();
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
    }

    /**
     * One label per item left in view by the filter, in view order. The column names are the
     * Labels report's field names.
     */
    private void labelsButtonActionPerformed(java.awt.event.ActionEvent evt) {
        ReportLoader.showLabels(labelModel());
    }

    // Builds a fresh three-column model from the rows the table shows right now. Each view row is
    // mapped to its model index, so a sorted or filtered table still picks the right Item: if view
    // row 0 shows model row 3, itemList.get(3) is used. An empty view yields a model with headers
    // and no rows.
    DefaultTableModel labelModel() {
        DefaultTableModel model = new DefaultTableModel(new Object[] {"Code", "Description", "Cash"}, 0);
        for (int i = 0; i < itemTable.getRowCount(); i++) {
            Item item = itemList.get(itemTable.convertRowIndexToModel(i));
            model.addRow(new Object[] {item.getItemCode(), item.getItemDesc(), item.getSellingPrice()});
        }
        return model;
    }

    /**
     * A code left empty on add is taken from the series of the item's group, which must then have
     * one.
     */
    @Override
    protected boolean canSave() {
        Item i = (Item) fetchEntityFromList();
        // Blocks the save only when all three conditions hold: adding, a blank code, and a group
        // with no series. A typed code, or a blank code whose group has a series, passes; in the
        // latter case customSave generates the code.
        if (formState == BaseForm.FormState.ADD && isEmpty(i.getItemCode()) && i.getItemGroupCode().getSeriesCode() == null) {
            JOptionPane.showMessageDialog(this, i.msgValueRequired("Item Code"));
            return false;
        }
        return true;
    }

    @Override
    protected void customSave() {
        Item i = (Item) fetchEntityFromList();
        // Runs only on add and only for a blank code, so a code the user typed is kept. The series
        // is dereferenced without a null check, which relies on canSave having refused a group
        // without a series.
        if (formState == BaseForm.FormState.ADD && isEmpty(i.getItemCode())) {
            i.setItemCode(generateSeries(i.getItemGroupCode().getSeriesCode().getSeriesCode()));
        }
    }

    // Whitespace-only counts as empty, so a code of three spaces is replaced just like a null one.
    private boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    /**
     * As the base form's delete; the item's group is kept, as Item.itemGroupCode does not cascade
     * removal.
     */
    @Override
    protected void performDelete(java.awt.event.ActionEvent evt) {
        // getSelectedRow returns -1 when no row is selected. canDelete runs before the
        // confirmation dialog, so the user is never asked about an item that is still referenced.
        if (itemTable.getSelectedRow() == -1) {
            JOptionPane.showMessageDialog(this, "No record selected to delete.");
        } else if (canDelete() && JOptionPane.showConfirmDialog(this, "Are you sure you want to delete this record?", "Delete Confirmation", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
            Item i = (Item) fetchEntityFromList();
            // Removing the item and updating the list happen inside one transaction, which commits
            // only after both steps.
            entityManager.getTransaction().begin();
            entityManager.remove(i);
            // The group is still managed, so persisting it again changes nothing.
            entityManager.persist(i.getItemGroupCode());
            // Removing from the observable list also removes the row from the bound table.
            itemList.remove(i);
            entityManager.getTransaction().commit();
            JOptionPane.showMessageDialog(this, "Record successfully deleted.");
        }
    }

    /**
     * Refuses while a receiving, a withdrawal or a purchase order still lists the item.
     */
    @Override
    protected boolean canDelete() {
        Item i = (Item) fetchEntityFromList();
        // The three lookups run in order and stop at the first hit, so only one document number is
        // reported. For an item that appears only on a purchase order, the receiving and
        // withdrawal queries return null and the purchasing query supplies the number shown.
        String used = firstUse("SELECT r.receivingNo.receivingNo FROM Receiving r WHERE r.itemCode = ?1", i);
        if (used == null) {
            used = firstUse("SELECT w.withdrawalNo.withdrawalNo FROM Withdrawal w WHERE w.itemCode = ?1", i);
        }
        if (used == null) {
            used = firstUse("SELECT p.purchasingNo FROM Purchasing p WHERE p.itemCode = ?1", i);
        }
        if (used != null) {
            JOptionPane.showMessageDialog(this, "Item is being used in transaction(s): " + used);
            return false;
        }
        return true;
    }

    // Runs the JPQL with the value as positional parameter 1 and fetches at most one row. It
    // returns that row as text, or null when nothing matches, which the callers read as "not
    // used".
    private String firstUse(String jpql, Object value) {
        List list = entityManager.createQuery(jpql).setParameter(1, value).setMaxResults(1).getResultList();
        return list.isEmpty() ? null : String.valueOf(list.get(0));
    }
}
