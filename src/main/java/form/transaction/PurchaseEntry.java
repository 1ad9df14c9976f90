/*
 * A master-detail purchase order screen. The left table lists Purchasingsummary headers matching
 * the status, supplier and number filters. The right side shows the selected header's fields and
 * its Purchasing lines. The constructor hands the table, list, entity manager, binding group and
 * buttons to BaseForm, which drives add, edit, save and cancel and calls back into the overrides
 * here (performFilter, rowSelectionChanged, canSave, customSave, performAdd, performDelete,
 * setFormState). The header fields are bound to the selected row, so editing them writes straight
 * into that Purchasingsummary, while added lines sit in purchasingList until customSave persists
 * them. Approve and delete each commit or roll back a transaction that performEdit opened, and
 * updateButtonState recomputes the enabled buttons after every filter, selection and state change.
 */
package form.transaction;

import com.toedter.calendar.JDateChooser;

import common.LoginInfo;

import converter.TransactionStatusConverter;

import editor.DoubleEditor;

import entity.Item;
import entity.Purchasing;
import entity.Purchasingsummary;
import entity.User;

import form.BaseForm;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.table.TableRowSorter;

import lookup.BaseLookup;
import lookup.ItemDialogForPurchase;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.ELProperty;
import org.jdesktop.swingbinding.JTableBinding;
import org.jdesktop.swingbinding.SwingBindings;

import renderer.DateTimeRenderer;
import renderer.QuantityRenderer;

import report.ReportLoader;

/**
 * Entry form for purchase orders: a Purchasingsummary header (supplier, status) with its
 * Purchasing lines (item, ordered and received quantity), kept on the central database where
 * receivings are entered. An order is saved as 'N'; approving it ('A') makes its open lines
 * receivable (lookup.PurchasingDialog). Delete voids the order (status 'C').
 */
public class PurchaseEntry extends BaseTransaction {

    /** Creates new form PurchaseEntry */
    public PurchaseEntry() {
        // Must run first: every component, list and the entity manager referenced by the set-up
        // calls below are created inside initComponents.
        initComponents();

        // Registers this form's own table, list, entity class, entity manager and binding group
        // with BaseForm, which works on these shared references when it adds, saves or cancels a
        // header.
        setBaseFilterButton(filterButton);
        setBaseTable(summaryTable);
        setBaseList(purchasingsummaryList);
        setBaseClass(Purchasingsummary.class);
        setBaseEntityManager(entityManager);
        setBaseBindingGroup(bindingGroup);

        // Add, Edit, Save, Delete and Cancel get no listener in initComponents; they are only
        // handed to BaseForm here.
        setBaseAddButton(addButton);
        setBaseSaveButton(saveButton);
        setBaseCancelButton(cancelButton);
        setBaseEditButton(editButton);
        setBaseDeleteButton(deleteButton);
        // The supplier lookup and both line buttons are given to BaseForm as always-editable
        // components; the number, preparer and approval-date fields are created disabled and are
        // not registered here.
        addBaseEditableAlways(supplierCodeField);
        addBaseEditableAlways(addDetailButton);
        addBaseEditableAlways(deleteDetailButton);
        // "All" is appended to the status choices, but the list first loads with "New" selected.
        statusFilter.addItem("All");
        statusFilter.setSelectedItem("New");
        // The event argument is not read by this class's performFilter, so null is passed for the
        // first load.
        performFilter(null);
    }

    /**
     * Builds the components, binds both tables and the four header fields, and lays the two panels
     * into a split pane; the group binding at the end must come after every binding has been added
     * to bindingGroup.
     */
    private void initComponents() {

        // Collects the two table bindings and the header-field bindings so they can be bound
        // together and handed to BaseForm as one group.
        bindingGroup = new BindingGroup();

        // Orders live on the central database, where receivings against them are entered.
        entityManager =
                java.beans.Beans.isDesignTime() ? null : javax.persistence.Persistence.createEntityManagerFactory("WisechoicePU").createEntityManager();
        // "WHERE 0 = 1" returns no rows, so the bound lists start empty and are filled by
        // performFilter and rowSelectionChanged.
        purchasingsummaryQuery =
                java.beans.Beans.isDesignTime() ? null : entityManager.createQuery("SELECT p FROM Purchasingsummary p WHERE 0 = 1");
        // Wrapped as an observable list so that the table binding sees the clear and addAll calls
        // in performFilter and the adds BaseForm makes; a plain list would leave the table stale.
        purchasingsummaryList =
                java.beans.Beans.isDesignTime() ? Collections.emptyList() : org.jdesktop.observablecollections.ObservableCollections.observableList(purchasingsummaryQuery.getResultList());
        purchasingQuery =
                java.beans.Beans.isDesignTime() ? null : entityManager.createQuery("SELECT p FROM Purchasing p WHERE 0 = 1");
        // Also observable, so addItems, the line removal and the refill in rowSelectionChanged all
        // show in purchasingTable without rebinding.
        purchasingList =
                java.beans.Beans.isDesignTime() ? Collections.emptyList() : org.jdesktop.observablecollections.ObservableCollections.observableList(purchasingQuery.getResultList());
        jSplitPane1 = new JSplitPane();
        jPanel3 = new JPanel();
        jPanel2 = new JPanel();
        jLabel3 = new JLabel();
        statusFilter = new JComboBox<String>();
        jLabel6 = new JLabel();
        supplierCodeFilter = new BaseLookup();
        jLabel17 = new JLabel();
        documentNoFilter = new JTextField();
        filterButton = new JButton();
        jScrollPane1 = new JScrollPane();
        summaryTable = new JTable();
        jPanel1 = new JPanel();
        purchasingNoLabel = new JLabel();
        purchasingNoField = new JTextField();
        jLabel2 = new JLabel();
        supplierCodeField = new BaseLookup();
        jLabel13 = new JLabel();
        preparedByField = new BaseLookup();
        jLabel5 = new JLabel();
        approvedDateField = new JDateChooser();
        approveButton = new JButton();
        addButton = new JButton();
        editButton = new JButton();
        saveButton = new JButton();
        deleteButton = new JButton();
        cancelButton = new JButton();
        printButton = new JButton();
        jSeparator1 = new JSeparator();
        jScrollPane2 = new JScrollPane();
        purchasingTable = new JTable();
        addDetailButton = new JButton();
        deleteDetailButton = new JButton();

        setPreferredSize(new java.awt.Dimension(1000, 550));

        jSplitPane1.setDividerLocation(400);
        jSplitPane1.setName("jSplitPane1"); // NOI18N

        jPanel3.setName("jPanel3"); // NOI18N

        jPanel2.setName("jPanel2"); // NOI18N

        jLabel3.setText("Status:");
        jLabel3.setName("jLabel3"); // NOI18N

        // The status names come from the converter; the constructor appends "All" afterwards, and
        // performFilter turns the chosen name back into its status code.
        statusFilter.setModel(new TransactionStatusConverter().getModel());
        statusFilter.setName("statusFilter"); // NOI18N

        jLabel6.setText("Supplier:");
        jLabel6.setName("jLabel6"); // NOI18N

        // Set to supplier lookups; performFilter reads its entity and filters only when one is
        // chosen.
        supplierCodeFilter.setLookupType(BaseLookup.LookupType.Supplier);
        supplierCodeFilter.setName("supplierCodeFilter"); // NOI18N

        jLabel17.setText("Search:");
        jLabel17.setName("jLabel17"); // NOI18N

        documentNoFilter.setName("documentNoFilter"); // NOI18N

        filterButton.setMnemonic('L');
        filterButton.setText("Load");
        filterButton.setName("filterButton"); // NOI18N

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jLabel3)
                    .addComponent(jLabel6)
                    .addComponent(jLabel17))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(statusFilter, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(supplierCodeFilter, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addComponent(documentNoFilter)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(filterButton, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(statusFilter, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel3))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(supplierCodeFilter, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel6))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(documentNoFilter, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel17)
                    .addComponent(filterButton))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        // With auto-created sorters the view row order can differ from the list order, which is
        // why line deletion converts view indices to model indices.
        summaryTable.setAutoCreateRowSorter(true);
        summaryTable.setName("summaryTable"); // NOI18N

        // Each row is one Purchasingsummary from purchasingsummaryList; every column is read-only,
        // so the header is only changed through the bound fields on the right.
        JTableBinding jTableBinding = SwingBindings.createJTableBinding(AutoBinding.UpdateStrategy.READ_WRITE, purchasingsummaryList, summaryTable, "summaryTableElements");
        JTableBinding.ColumnBinding columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${purchasingNo}"));
        columnBinding.setColumnName("PO No");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${supplierCode.supplierName}"));
        columnBinding.setColumnName("Supplier");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${status}"));
        columnBinding.setColumnName("Status");
        // The raw status character is shown through statusRenderer, set on column 2 below.
        columnBinding.setColumnClass(Character.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${createdDate}"));
        columnBinding.setColumnName("Created");
        columnBinding.setColumnClass(Date.class);
        columnBinding.setEditable(false);
        bindingGroup.addBinding(jTableBinding);
        // Binding creates the table's columns, so the renderer and width set-up below finds four
        // columns; without this step the count check would skip it.
        jTableBinding.bind();
        jScrollPane1.setViewportView(summaryTable);
        // Column indexes follow the binding order above: 2 status, 3 created.
        if (summaryTable.getColumnModel().getColumnCount() > 0) {
            summaryTable.getColumnModel().getColumn(2).setMaxWidth(80);
            summaryTable.getColumnModel().getColumn(2).setCellRenderer(statusRenderer);
            summaryTable.getColumnModel().getColumn(3).setCellRenderer(new DateTimeRenderer());
        }

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 356, Short.MAX_VALUE))
                .addContainerGap())
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 334, Short.MAX_VALUE)
                .addContainerGap())
        );

        jSplitPane1.setLeftComponent(jPanel3);

        jPanel1.setName("jPanel1"); // NOI18N

        purchasingNoLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        purchasingNoLabel.setText("PO No:");
        purchasingNoLabel.setName("purchasingNoLabel"); // NOI18N

        // Stays disabled because customSave assigns the number when a new order is saved.
        purchasingNoField.setEnabled(false);
        purchasingNoField.setName("purchasingNoField"); // NOI18N

        // Follows whichever header is selected in summaryTable; with no selection, or a new header
        // with no number yet, the field shows an empty string.
        Binding binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, summaryTable, ELProperty.create("${selectedElement.purchasingNo}"), purchasingNoField, BeanProperty.create("text"), "purchasingNoFieldText");
        binding.setSourceNullValue("");
        binding.setSourceUnreadableValue("");
        bindingGroup.addBinding(binding);

        jLabel2.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabel2.setText("Supplier:");
        jLabel2.setName("jLabel2"); // NOI18N

        supplierCodeField.setEnabled(false);
        supplierCodeField.setLookupType(BaseLookup.LookupType.Supplier);
        supplierCodeField.setName("supplierCodeField"); // NOI18N

        // READ_WRITE, so picking a supplier in the lookup writes that entity into the selected
        // header's supplierCode, which is what getSaveError later checks.
        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, summaryTable, ELProperty.create("${selectedElement.supplierCode}"), supplierCodeField, BeanProperty.create("entity"), "supplierCodeFieldEntity");
        binding.setSourceNullValue(null);
        binding.setSourceUnreadableValue(null);
        bindingGroup.addBinding(binding);

        jLabel13.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabel13.setText("Prepared By:");
        jLabel13.setName("jLabel13"); // NOI18N

        preparedByField.setEnabled(false);
        preparedByField.setLookupType(BaseLookup.LookupType.User);
        preparedByField.setName("preparedByField"); // NOI18N

        // Shows the user that performAdd stored on a new header.
        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, summaryTable, ELProperty.create("${selectedElement.preparedBy}"), preparedByField, BeanProperty.create("entity"), "preparedByFieldEntity");
        binding.setSourceNullValue(null);
        binding.setSourceUnreadableValue(null);
        bindingGroup.addBinding(binding);

        jLabel5.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabel5.setText("Approved Date:");
        jLabel5.setName("jLabel5"); // NOI18N

        approvedDateField.setDateFormatString(dateFormat);
        approvedDateField.setEnabled(false);
        approvedDateField.setName("approvedDateField"); // NOI18N

        // Filled by the approve action, which stamps the current date; it stays empty for orders
        // not yet approved.
        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, summaryTable, ELProperty.create("${selectedElement.approvedDate}"), approvedDateField, BeanProperty.create("date"), "approvedDateFieldDate");
        binding.setSourceNullValue(null);
        binding.setSourceUnreadableValue(null);
        bindingGroup.addBinding(binding);

        approveButton.setMnemonic('v');
        approveButton.setText("Approve");
        approveButton.setName("approveButton"); // NOI18N
        // Approve and Print are handled by this class, not by BaseForm.
        approveButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                approveButtonActionPerformed(evt);
            }
        });

        addButton.setMnemonic('A');
        addButton.setText("Add");
        addButton.setName("addButton"); // NOI18N

        editButton.setMnemonic('E');
        editButton.setText("Edit");
        editButton.setName("editButton"); // NOI18N

        saveButton.setMnemonic('S');
        saveButton.setText("Save");
        saveButton.setName("saveButton"); // NOI18N

        deleteButton.setText("Delete");
        deleteButton.setName("deleteButton"); // NOI18N

        cancelButton.setText("Cancel");
        cancelButton.setName("cancelButton"); // NOI18N

        printButton.setMnemonic('P');
        printButton.setText("Print");
        printButton.setName("printButton"); // NOI18N
        printButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                printButtonActionPerformed(evt);
            }
        });

        jSeparator1.setName("jSeparator1"); // NOI18N

        jScrollPane2.setName("jScrollPane2"); // NOI18N

        purchasingTable.setAutoCreateRowSorter(true);
        purchasingTable.setName("purchasingTable"); // NOI18N

        // Binds the selected order's lines; Ordered is the only column left editable, and
        // updateButtonState further enables it only while adding or editing.
        jTableBinding = SwingBindings.createJTableBinding(AutoBinding.UpdateStrategy.READ_WRITE, purchasingList, purchasingTable, "purchasingTableElements");
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${itemCode.itemCode}"));
        columnBinding.setColumnName("Code");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${itemCode.itemDesc}"));
        columnBinding.setColumnName("Description");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${itemCode.itemSpecs}"));
        columnBinding.setColumnName("Specs");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        // Not marked read-only, unlike the other line columns, so the ordered quantity can be
        // typed into the table.
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${orderQuantity}"));
        columnBinding.setColumnName("Ordered");
        columnBinding.setColumnClass(Double.class);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${receivedQuantity}"));
        columnBinding.setColumnName("Received");
        columnBinding.setColumnClass(Double.class);
        columnBinding.setEditable(false);
        bindingGroup.addBinding(jTableBinding);
        jTableBinding.bind();
        jScrollPane2.setViewportView(purchasingTable);
        // Indexes follow the line bindings: 1 description, 3 ordered, 4 received.
        if (purchasingTable.getColumnModel().getColumnCount() > 0) {
            purchasingTable.getColumnModel().getColumn(1).setPreferredWidth(200);
            // The editor receives a DecimalFormat-style pattern with grouping and up to two
            // decimals, under which 1250.5 reads as 1,250.5.
            purchasingTable.getColumnModel().getColumn(3).setCellEditor(new DoubleEditor("#,##0.##"));
            purchasingTable.getColumnModel().getColumn(3).setCellRenderer(new QuantityRenderer());
            purchasingTable.getColumnModel().getColumn(4).setCellRenderer(new QuantityRenderer());
        }

        addDetailButton.setMnemonic('t');
        addDetailButton.setText("Add Item");
        addDetailButton.setName("addDetailButton"); // NOI18N
        // The two line buttons act directly on purchasingList; their changes reach the database
        // only when the order is saved.
        addDetailButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                addDetailButtonActionPerformed(evt);
            }
        });

        deleteDetailButton.setText("Remove Item");
        deleteDetailButton.setName("deleteDetailButton"); // NOI18N
        deleteDetailButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                deleteDetailButtonActionPerformed(evt);
            }
        });

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(purchasingNoLabel)
                            .addComponent(jLabel2))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(purchasingNoField)
                            .addComponent(supplierCodeField, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(jLabel13)
                            .addComponent(jLabel5))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(preparedByField, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                            .addComponent(approvedDateField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                    .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                        .addComponent(approveButton)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(addButton)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(editButton)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(saveButton)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(deleteButton)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(cancelButton)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(printButton))
                    .addComponent(jSeparator1)
                    .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 550, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                        .addComponent(addDetailButton)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(deleteDetailButton)))
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(purchasingNoLabel)
                    .addComponent(purchasingNoField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel13)
                    .addComponent(preparedByField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(jLabel2)
                    .addComponent(supplierCodeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel5)
                    .addComponent(approvedDateField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(approveButton)
                    .addComponent(addButton)
                    .addComponent(editButton)
                    .addComponent(saveButton)
                    .addComponent(deleteButton)
                    .addComponent(cancelButton)
                    .addComponent(printButton))
                .addGap(7, 7, 7)
                .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(addDetailButton)
                    .addComponent(deleteDetailButton))
                .addContainerGap())
        );

        jSplitPane1.setRightComponent(jPanel1);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jSplitPane1, GroupLayout.DEFAULT_SIZE, 1000, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jSplitPane1)
        );

        // Activates the header-field bindings; the two table bindings were already bound as they
        // were built, so their columns existed for the width and renderer set-up.
        bindingGroup.bind();

        setBounds(0, 0, 1000, 550);
    }

    /**
     * Opens the purchase item picker (stock on hand over all sites) and adds one line per chosen
     * item.
     */
    private void addDetailButtonActionPerformed(ActionEvent evt) {
        endEditComponent(purchasingTable);
        ItemDialogForPurchase itemDialog = new ItemDialogForPurchase(getMainMDI(), null, entityManager);
        // Worked example: a button at (800, 600) and 100 pixels wide, with a 500 by 400 dialog,
        // puts the dialog at (400, 195).
        Point p = addDetailButton.getLocationOnScreen();
        // Places the dialog so its right edge lines up with the button's right edge, with its
        // bottom 5 pixels above the button.
        p.move(p.x - itemDialog.getWidth() + addDetailButton.getWidth(), p.y - itemDialog.getHeight() - 5);
        itemDialog.setLocation(p);
        itemDialog.loadData();
        // The chosen keys are read from the dialog afterwards; a null key list leaves the lines
        // untouched.
        itemDialog.setVisible(true);

        if(itemDialog.getPrimaryKeyList() != null)
            addItems(itemDialog.getPrimaryKeyList());
    }

    /**
     * Adds a line for each item code, with nothing ordered or received yet. The lines are written
     * with the save, when the order has its number.
     */
    void addItems(List<Object> itemCodes) {
        // Lines take the selected header's number, which is still null on a new order; customSave
        // overwrites it on every unsaved line once the number is generated. Codes that no longer
        // match an Item are skipped, and the same code picked twice gives two lines.
        Purchasingsummary purchasingsummary = (Purchasingsummary)fetchEntityFromList();
        for(Object itemCode : itemCodes) {
            Item item = entityManager.find(Item.class, itemCode);
            if(item == null)
                continue;
            Purchasing purchasing = new Purchasing();
            purchasing.setPurchasingNo(purchasingsummary.getPurchasingNo());
            purchasing.setItemCode(item);
            purchasingList.add(purchasing);
            // Selects the newest line, which is the last list entry, so each added item ends up
            // selected in turn.
            selectRow(purchasingTable, purchasingList.size() - 1);
            purchasingTable.requestFocusInWindow();
            // Leaves the cursor on the Ordered column so the quantity can be typed straight away.
            purchasingTable.setColumnSelectionInterval(3, 3);
        }
    }

    /**
     * The selected lines are collected first, because removing rows shifts the view indices of the
     * rest. Lines already in the database are removed with the save.
     */
    private void deleteDetailButtonActionPerformed(ActionEvent evt) {
        endEditComponent(purchasingTable);
        // Example: with view rows 1 and 3 selected, removing row 1 first would leave the old row 3
        // at index 2, so all targets are resolved to entities before any removal.
        List<Purchasing> list = new ArrayList<Purchasing>();
        for(int i = 0; i < purchasingTable.getSelectedRows().length; i++) {
            list.add(purchasingList.get(purchasingTable.convertRowIndexToModel(purchasingTable.getSelectedRows()[i])));
        }
        for(Purchasing purchasing : list) {
            purchasingList.remove(purchasing);
            // Lines with no ID were never saved and are only dropped from the list; saved lines
            // are also handed to the entity manager for removal.
            if(purchasing.getPurchasingID() != null)
                entityManager.remove(purchasing);
        }
        // Moves the selection to the last remaining line; with nothing left the index passed is
        // -1.
        selectRow(purchasingTable, purchasingList.size() - 1);
    }

    /**
     * performEdit opens a transaction on success, and this method always commits or rolls it back.
     * Only status 'N' moves to 'A'.
     */
    private void approveButtonActionPerformed(ActionEvent evt) {
        // Edit mode on the selected row is entered only to gain the transaction; the status check
        // below decides between commit and rollback.
        if(performEdit(entityManager, summaryTable, purchasingsummaryList)) {
            Purchasingsummary p = (Purchasingsummary)fetchEntityFromList();
            if(p.getStatus() == 'N') {
                p.setStatus('A');
                // The approver is looked up through this form's entity manager, so the stored
                // reference is an entity from the same database as the order.
                p.setApprovedBy(entityManager.find(User.class, LoginInfo.getUser().getUserCode()));
                p.setApprovedDate(new Date());
                entityManager.getTransaction().commit();
                JOptionPane.showMessageDialog(this, p.getPurchasingNo() + " has been approved.");
            }
            else {
                JOptionPane.showMessageDialog(this, "This record is already approved.");
                entityManager.getTransaction().rollback();
            }
            // Reloads the lines and recomputes the buttons, so Approve and Edit turn off once the
            // status is 'A'.
            rowSelectionChanged();
        }
    }

    private void printButtonActionPerformed(ActionEvent evt) {
        // Uses the selected header's number; Print is enabled only when a header is selected and
        // the user has the print right.
        Purchasingsummary p = (Purchasingsummary)fetchEntityFromList();
        ReportLoader.showPurchaseOrder(p.getPurchasingNo(), entityManager);
    }

    /**
     * The header only checks its supplier; the lines are checked here: at least one, each with an
     * ordered quantity.
     */
    @Override
    protected boolean canSave() {
        Purchasingsummary purchasingsummary = (Purchasingsummary)fetchEntityFromList();
        // getSaveError is given the current line list, including unsaved lines, and returns the
        // text of msgNoError when nothing is wrong; any other text is shown to the user and stops
        // the save.
        String error = purchasingsummary.getSaveError(purchasingList);
        if(!error.equals(purchasingsummary.msgNoError())) {
            JOptionPane.showMessageDialog(this, error);
            return false;
        }
        return true;
    }

    /**
     * Loads the selected order's lines into the detail table.
     */
    @Override
    protected void rowSelectionChanged() {
        // A new sorter drops any sort on the detail table before the list is refilled.
        purchasingTable.setRowSorter(new TableRowSorter(purchasingTable.getModel()));
        // The lines are cleared before the selection is checked, so with no header, or a new
        // header without a number, the detail table is left empty.
        purchasingList.clear();
        Purchasingsummary purchasingsummary = (Purchasingsummary)fetchEntityFromList();
        if(purchasingsummary != null && purchasingsummary.getPurchasingNo() != null) {
            // Ordering by purchasingID lists lines in the order they were saved.
            purchasingQuery = entityManager.createQuery("SELECT p FROM Purchasing p WHERE p.purchasingNo = :no ORDER BY p.purchasingID");
            purchasingQuery.setParameter("no", purchasingsummary.getPurchasingNo());
            purchasingList.addAll(purchasingQuery.getResultList());
        }
        // Run before the base class hook so the buttons match the newly selected header.
        updateButtonState();
        super.rowSelectionChanged();
    }

    /**
     * Works out which buttons and columns are enabled from the state, the status and the rights.
     */
    private void updateButtonState() {
        Purchasingsummary purchasingsummary = (Purchasingsummary)fetchEntityFromList();
        // All four buttons start disabled and are switched back on one by one, so none keeps a
        // state from the previous selection.
        approveButton.setEnabled(false);
        printButton.setEnabled(false);
        editButton.setEnabled(false);
        deleteButton.setEnabled(false);
        boolean normal = formState == BaseForm.FormState.NORMAL;
        // The Ordered column can be edited only in a state other than NORMAL, that is while adding
        // or editing.
        enableColumn(purchasingTable, "Ordered", !normal);
        // Worked example: with every right, a header at 'N' enables Approve, Edit, Delete and
        // Print; at 'A' only Delete and Print; at 'C' only Print. Each right is named after the
        // form title, such as "Purchase Order - Approve" for a form titled Purchase Order.
        if(normal && purchasingsummary != null) {
            if(purchasingsummary.getStatus() == 'N' && LoginInfo.hasRights(baseTitle + " - Approve"))
                approveButton.setEnabled(true);
            if(purchasingsummary.getStatus() == 'N' && LoginInfo.hasRights(baseTitle + " - Edit"))
                editButton.setEnabled(true);
            if(purchasingsummary.getStatus() != 'C' && LoginInfo.hasRights(baseTitle + " - Delete"))
                deleteButton.setEnabled(true);
            if(LoginInfo.hasRights(baseTitle + " - Print"))
                printButton.setEnabled(true);
        }
    }

    /**
     * The preparer is the login user as this form's (central) database has it.
     */
    @Override
    protected Object performAdd(ActionEvent evt) {
        // The base class creates the header and may return null, in which case nothing is set.
        Purchasingsummary purchasingsummary = (Purchasingsummary)super.performAdd(evt);
        if(purchasingsummary != null)
            purchasingsummary.setPreparedBy(entityManager.find(User.class, LoginInfo.getUser().getUserCode()));
        return purchasingsummary;
    }

    /**
     * Numbers new orders from the "PO-" series and writes the new lines under that number.
     */
    @Override
    protected void customSave() {
        Purchasingsummary purchasingsummary = (Purchasingsummary)fetchEntityFromList();
        // A number is generated only in ADD state, so an edited order keeps its existing number.
        if(formState == BaseForm.FormState.ADD)
            purchasingsummary.setPurchasingNo(generateSeries("PO-"));
        for(Purchasing purchasing : purchasingList) {
            // Only lines without an ID are persisted here; lines loaded in rowSelectionChanged are
            // already managed by this entity manager, so their quantity edits are tracked without
            // this loop.
            if(purchasing.getPurchasingID() == null) {
                purchasing.setPurchasingNo(purchasingsummary.getPurchasingNo());
                entityManager.persist(purchasing);
            }
        }
    }

    /**
     * Rebuilds the summary list from the filter fields.
     */
    @Override
    protected void performFilter(ActionEvent evt) {
        // Clearing first empties the table, so the selection and the detail lines are gone before
        // the new results arrive.
        purchasingsummaryList.clear();
        HashMap param = new HashMap();
        StringBuilder query = new StringBuilder();
        // "WHERE 1 = 1" lets every optional condition below be appended with AND, whether or not
        // an earlier one was added.
        query.append(" SELECT p FROM Purchasingsummary p WHERE 1 = 1 ");
        // Any entry other than the "All" item appended in the constructor adds a status condition,
        // with the name converted back to its status code.
        if(statusFilter.getSelectedItem() != "All") {
            query.append("AND p.status = :status ");
            param.put("status", new TransactionStatusConverter().convertReverse(statusFilter.getSelectedItem()));
        }
        if(supplierCodeFilter.getEntity() != null) {
            query.append("AND p.supplierCode = :supplier ");
            param.put("supplier", supplierCodeFilter.getEntity());
        }
        if(!documentNoFilter.getText().isEmpty()) {
            query.append("AND p.purchasingNo LIKE :filter ");
            // Example: typing 12 binds "%12%", matching any number that contains 12 anywhere.
            param.put("filter", "%" + documentNoFilter.getText() + "%");
        }
        // Numbers are sorted as text, highest first.
        query.append("ORDER BY p.purchasingNo DESC");
        purchasingsummaryQuery = entityManager.createQuery(query.toString());
        // Sets only the parameters whose conditions were appended, so the query never has an
        // unbound or extra name; with status New, a supplier and the text 12 all three are set.
        for(Iterator keys = param.keySet().iterator(); keys.hasNext();) {
            String key = (String)keys.next();
            purchasingsummaryQuery.setParameter(key, param.get(key));
        }
        purchasingsummaryList.addAll(purchasingsummaryQuery.getResultList());

        // The list was rebuilt with no selection restored, so the buttons are recomputed for that
        // state.
        updateButtonState();
    }

    @Override
    protected void setFormState(BaseForm.FormState formState) {
        // The base state change comes first, so updateButtonState reads the new formState when it
        // decides what to enable.
        super.setFormState(formState);
        updateButtonState();
    }

    /**
     * Delete voids the order: the status becomes 'C', which takes its lines out of the receivable
     * list. Declining the confirmation rolls back the transaction opened by performEdit.
     */
    @Override
    protected void performDelete(ActionEvent evt) {
        // getSelectedRow returns -1 when no header is selected.
        if(summaryTable.getSelectedRow() == -1) {
            JOptionPane.showMessageDialog(this, "No record selected to delete.");
            return;
        }
        if(performEdit(entityManager, summaryTable, purchasingsummaryList)) {
            Purchasingsummary purchasingsummary = (Purchasingsummary)fetchEntityFromList();
            if(JOptionPane.showConfirmDialog(this, "Are you sure you want to delete this record?", "Delete Confirmation", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
                // Only the header's status changes; the header and its lines stay in the database.
                purchasingsummary.setStatus('C');
                entityManager.getTransaction().commit();
                JOptionPane.showMessageDialog(this, "Record deleted.");
            }
            else
                entityManager.getTransaction().rollback();
        }
        // Recomputes the buttons after either outcome; a voided order at 'C' leaves only Print
        // enabled.
        updateButtonState();
    }

    /**
     * Shared by every query, find, persist and transaction on this form, and passed to the item
     * picker and the report loader.
     */
    private EntityManager entityManager;
    private JButton addButton;
    private JButton addDetailButton;
    private JButton approveButton;
    private JDateChooser approvedDateField;
    private JButton cancelButton;
    private JButton deleteButton;
    private JButton deleteDetailButton;
    private JTextField documentNoFilter;
    private JButton editButton;
    private JButton filterButton;
    private JLabel jLabel13;
    private JLabel jLabel17;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JSeparator jSeparator1;
    private JSplitPane jSplitPane1;
    private BaseLookup preparedByField;
    private JButton printButton;
    /**
     * Holds the selected order's saved lines plus any lines added since the last save; it is bound
     * to purchasingTable and read by canSave and customSave.
     */
    private List<Purchasing> purchasingList;
    private JTextField purchasingNoField;
    private JLabel purchasingNoLabel;
    /**
     * Replaced on each selection change with a query for the selected order's number.
     */
    private Query purchasingQuery;
    private JTable purchasingTable;
    /**
     * The list handed to BaseForm and bound to summaryTable; performFilter rebuilds its contents
     * in place rather than replacing it, so the binding keeps working.
     */
    private List<Purchasingsummary> purchasingsummaryList;
    private Query purchasingsummaryQuery;
    private JButton saveButton;
    /**
     * Holds the converter's status names plus the appended "All"; its selection feeds
     * performFilter.
     */
    private JComboBox statusFilter;
    private JTable summaryTable;
    private BaseLookup supplierCodeField;
    private BaseLookup supplierCodeFilter;
    /**
     * The group handed to BaseForm, holding both table bindings and the four header-field
     * bindings.
     */
    private BindingGroup bindingGroup;
}
