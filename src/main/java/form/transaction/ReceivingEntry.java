/*
 * Swing form for entering "RR-" receivings: a master table of Receivingsummary headers with
 * filters on the left, and on the right the selected header's fields and its Receiving lines.
 * Beans bindings tie the header fields to the master table's selected element, and the detail
 * table to receivingList. The inherited BaseTransaction flow runs through the hooks overridden
 * here: performAdd, canSave, customSave, performFilter, performDelete, rowSelectionChanged and
 * setFormState. One entity manager serves every query, lookup and transaction. Approve and delete
 * each start with performEdit and then commit or roll back, and updateButtonState recomputes which
 * buttons and columns are usable after each step.
 */
package form.transaction;

import com.toedter.calendar.JDateChooser;

import common.Inventory;
import common.LoginInfo;

import converter.TransactionStatusConverter;

import editor.DoubleEditor;

import entity.Item;
import entity.Receiving;
import entity.Receivingsummary;
import entity.Site;
import entity.User;

import form.BaseForm;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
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
import lookup.ItemDialog;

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
 * Entry form for "RR-" receivings: a Receivingsummary header with its Receiving lines, kept on the
 * central database. A receiving is saved as 'N' and counts as stock only once approved: approval
 * sets status 'A', the approved date and sent = false, and DataSync.receiving then brings it to its
 * site. Delete is a soft delete (status 'C'); a site that already pulled the receiving drops its
 * copy on the next sync.
 */
public class ReceivingEntry extends BaseTransaction {

    /**
     * What the menu opens the form for. Receiving against a purchase order is not offered; the form
     * only enters receivings without one.
     */
    public enum FormFunction {

        WITHOUTPO
    };
    /**
     * Set only by the one-argument constructor, and only after the no-argument constructor has
     * finished. It is null when the form is built with the no-argument constructor.
     */
    FormFunction function;

    public ReceivingEntry(FormFunction formFunction) {
        // this() builds the whole form and runs the first filter before function is assigned, so
        // nothing done during construction can see the chosen function.
        this();
        this.function = formFunction;
    }

    /** Creates new form ReceivingEntry */
    public ReceivingEntry() {
        // initComponents must come first: it creates every component and the entity manager that
        // the base setters below receive, and before it runs those fields are still null.
        initComponents();

        // These register this form's master table, its list, the entity class, the entity manager
        // and the binding group with the base form; the button setters below do the same for the
        // action buttons.
        setBaseFilterButton(filterButton);
        setBaseTable(summaryTable);
        setBaseList(receivingsummaryList);
        setBaseClass(Receivingsummary.class);
        setBaseEntityManager(entityManager);
        setBaseBindingGroup(bindingGroup);

        setBaseAddButton(addButton);
        setBaseSaveButton(saveButton);
        setBaseCancelButton(cancelButton);
        setBaseEditButton(editButton);
        setBaseDeleteButton(deleteButton);
        // receivingNoField, preparedByField and approvedDateField are not registered here and are
        // created disabled. The user has no way to type them; this form fills them only in
        // customSave, performAdd and the approve action.
        addBaseEditableAlways(supplierCodeField);
        addBaseEditableAlways(receiptNoField);
        addBaseEditableAlways(documentDateField);
        addBaseEditableAlways(addDetailButton);
        addBaseEditableAlways(deleteDetailButton);
        // The site can only be picked on add when the login has no fixed site.
        if(LoginInfo.getSite() == null)
            addBaseEditableOnAdd(siteCodeField);
        // "All" is appended to the status choices, but the list first loads with "New" selected.
        statusFilter.addItem("All");
        statusFilter.setSelectedItem("New");
        // Loads the first master list. It needs initComponents done and the status filter set
        // first, because the query is built from the filter fields.
        performFilter(null);
    }

    private void initComponents() {

        // Every binding made below is added to this group, and the group is bound at the end of
        // initComponents.
        bindingGroup = new BindingGroup();

        // Receivings are entered on the central database, where the sites pull them from.
        entityManager =
                java.beans.Beans.isDesignTime() ? null : javax.persistence.Persistence.createEntityManagerFactory("WisechoicePU").createEntityManager();
        // "WHERE 0 = 1" returns no rows, so the bound lists start empty and are filled by
        // performFilter and rowSelectionChanged.
        receivingsummaryQuery =
                java.beans.Beans.isDesignTime() ? null : entityManager.createQuery("SELECT r FROM Receivingsummary r WHERE 0 = 1");
        // Wrapping the result in an observable list lets the table bindings follow later add,
        // remove and clear calls. This is how performFilter, addItems and rowSelectionChanged
        // refresh the tables without rebinding.
        receivingsummaryList =
                java.beans.Beans.isDesignTime() ? Collections.emptyList() : org.jdesktop.observablecollections.ObservableCollections.observableList(receivingsummaryQuery.getResultList());
        receivingQuery =
                java.beans.Beans.isDesignTime() ? null : entityManager.createQuery("SELECT r FROM Receiving r WHERE 0 = 1");
        receivingList =
                java.beans.Beans.isDesignTime() ? Collections.emptyList() : org.jdesktop.observablecollections.ObservableCollections.observableList(receivingQuery.getResultList());
        jSplitPane1 = new JSplitPane();
        jPanel3 = new JPanel();
        jPanel2 = new JPanel();
        jLabel3 = new JLabel();
        statusFilter = new JComboBox<String>();
        jLabel19 = new JLabel();
        siteCodeFilter = new BaseLookup();
        jLabel6 = new JLabel();
        supplierCodeFilter = new BaseLookup();
        jLabel17 = new JLabel();
        documentNoFilter = new JTextField();
        filterButton = new JButton();
        jScrollPane1 = new JScrollPane();
        summaryTable = new JTable();
        jPanel1 = new JPanel();
        receivingNoLabel = new JLabel();
        receivingNoField = new JTextField();
        jLabel14 = new JLabel();
        siteCodeField = new BaseLookup();
        jLabel2 = new JLabel();
        supplierCodeField = new BaseLookup();
        jLabel1 = new JLabel();
        receiptNoField = new JTextField();
        jLabel12 = new JLabel();
        documentDateField = new JDateChooser();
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
        receivingTable = new JTable();
        addDetailButton = new JButton();
        deleteDetailButton = new JButton();

        setPreferredSize(new java.awt.Dimension(1100, 600));

        // The left pane, with the filters and the master table, starts 400 pixels wide; the rest
        // goes to the header and lines.
        jSplitPane1.setDividerLocation(400);
        jSplitPane1.setName("jSplitPane1"); // NOI18N

        jPanel3.setName("jPanel3"); // NOI18N

        jPanel2.setName("jPanel2"); // NOI18N

        jLabel3.setText("Status:");
        jLabel3.setName("jLabel3"); // NOI18N

        // The choices come from TransactionStatusConverter's model, and performFilter turns the
        // chosen label back into a status code with the same converter.
        statusFilter.setModel(new TransactionStatusConverter().getModel());
        statusFilter.setName("statusFilter"); // NOI18N

        jLabel19.setText("Site:");
        jLabel19.setName("jLabel19"); // NOI18N

        siteCodeFilter.setLookupType(BaseLookup.LookupType.Site);
        siteCodeFilter.setName("siteCodeFilter"); // NOI18N

        jLabel6.setText("Supplier:");
        jLabel6.setName("jLabel6"); // NOI18N

        supplierCodeFilter.setLookupType(BaseLookup.LookupType.Supplier);
        supplierCodeFilter.setName("supplierCodeFilter"); // NOI18N

        jLabel17.setText("Search:");
        jLabel17.setName("jLabel17"); // NOI18N

        documentNoFilter.setName("documentNoFilter"); // NOI18N

        // No listener is attached here; the button goes to the base form through
        // setBaseFilterButton in the constructor.
        filterButton.setMnemonic('L');
        filterButton.setText("Load");
        filterButton.setName("filterButton"); // NOI18N

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        // Labels sit right-aligned in one column and the filter controls in a second column that
        // stretches with the panel. The search field shares its row with the 100-pixel Load
        // button.
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jLabel3)
                    .addComponent(jLabel19)
                    .addComponent(jLabel6)
                    .addComponent(jLabel17))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(statusFilter, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(siteCodeFilter, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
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
                    .addComponent(siteCodeFilter, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel19))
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

        // Sorting reorders only the view, not receivingsummaryList, so view and model row indexes
        // can differ after a header click.
        summaryTable.setAutoCreateRowSorter(true);
        summaryTable.setName("summaryTable"); // NOI18N

        // Every column here is read-only, so this binding in practice only carries list changes
        // into the table. Header edits go through the field bindings below.
        JTableBinding jTableBinding = SwingBindings.createJTableBinding(AutoBinding.UpdateStrategy.READ_WRITE, receivingsummaryList, summaryTable, "summaryTableElements");
        JTableBinding.ColumnBinding columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${receivingNo}"));
        columnBinding.setColumnName("Receiving No");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${siteCode.siteName}"));
        columnBinding.setColumnName("Site");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${supplierCode.supplierName}"));
        columnBinding.setColumnName("Supplier");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${documentDate}"));
        columnBinding.setColumnName("Document Date");
        columnBinding.setColumnClass(Date.class);
        columnBinding.setEditable(false);
        // Status is a single character, shown through statusRenderer below.
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${status}"));
        columnBinding.setColumnName("Status");
        columnBinding.setColumnClass(Character.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${createdDate}"));
        columnBinding.setColumnName("Created");
        columnBinding.setColumnClass(Date.class);
        columnBinding.setEditable(false);
        bindingGroup.addBinding(jTableBinding);
        // Binding now fills the column model, which the renderer setup below needs; before bind
        // the column count is 0 and that block would be skipped.
        jTableBinding.bind();
        jScrollPane1.setViewportView(summaryTable);
        // Column indexes follow the binding order above: 3 document date, 4 status, 5 created.
        if (summaryTable.getColumnModel().getColumnCount() > 0) {
            summaryTable.getColumnModel().getColumn(3).setCellRenderer(dateRenderer);
            summaryTable.getColumnModel().getColumn(4).setMaxWidth(80);
            summaryTable.getColumnModel().getColumn(4).setCellRenderer(statusRenderer);
            summaryTable.getColumnModel().getColumn(5).setCellRenderer(new DateTimeRenderer());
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

        receivingNoLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        receivingNoLabel.setText("Receiving No:");
        receivingNoLabel.setName("receivingNoLabel"); // NOI18N

        receivingNoField.setEnabled(false);
        receivingNoField.setName("receivingNoField"); // NOI18N

        // Shows the number of the header selected in summaryTable, or an empty string when none is
        // selected. The field stays disabled, so the number changes only in customSave.
        Binding binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, summaryTable, ELProperty.create("${selectedElement.receivingNo}"), receivingNoField, BeanProperty.create("text"), "receivingNoFieldText");
        binding.setSourceNullValue("");
        binding.setSourceUnreadableValue("");
        bindingGroup.addBinding(binding);

        jLabel14.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabel14.setText("Site:");
        jLabel14.setName("jLabel14"); // NOI18N

        siteCodeField.setEnabled(false);
        siteCodeField.setLookupType(BaseLookup.LookupType.Site);
        siteCodeField.setName("siteCodeField"); // NOI18N

        // Entity bindings like this one give null when no header is selected. While the lookup is
        // editable, the picked entity is written straight into the selected Receivingsummary.
        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, summaryTable, ELProperty.create("${selectedElement.siteCode}"), siteCodeField, BeanProperty.create("entity"), "siteCodeFieldEntity");
        binding.setSourceNullValue(null);
        binding.setSourceUnreadableValue(null);
        bindingGroup.addBinding(binding);

        jLabel2.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabel2.setText("Supplier:");
        jLabel2.setName("jLabel2"); // NOI18N

        supplierCodeField.setEnabled(false);
        supplierCodeField.setLookupType(BaseLookup.LookupType.Supplier);
        supplierCodeField.setName("supplierCodeField"); // NOI18N

        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, summaryTable, ELProperty.create("${selectedElement.supplierCode}"), supplierCodeField, BeanProperty.create("entity"), "supplierCodeFieldEntity");
        binding.setSourceNullValue(null);
        binding.setSourceUnreadableValue(null);
        bindingGroup.addBinding(binding);

        jLabel1.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabel1.setText("Receipt No:");
        jLabel1.setName("jLabel1"); // NOI18N

        receiptNoField.setEnabled(false);
        receiptNoField.setName("receiptNoField"); // NOI18N

        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, summaryTable, ELProperty.create("${selectedElement.receiptNo}"), receiptNoField, BeanProperty.create("text"), "receiptNoFieldText");
        binding.setSourceNullValue("");
        binding.setSourceUnreadableValue("");
        bindingGroup.addBinding(binding);

        jLabel12.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabel12.setText("Document Date:");
        jLabel12.setName("jLabel12"); // NOI18N

        // Both date choosers take the same dateFormat from the base form.
        documentDateField.setDateFormatString(dateFormat);
        documentDateField.setEnabled(false);
        documentDateField.setName("documentDateField"); // NOI18N

        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, summaryTable, ELProperty.create("${selectedElement.documentDate}"), documentDateField, BeanProperty.create("date"), "documentDateFieldDate");
        binding.setSourceNullValue(null);
        binding.setSourceUnreadableValue(null);
        bindingGroup.addBinding(binding);

        jLabel13.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabel13.setText("Prepared By:");
        jLabel13.setName("jLabel13"); // NOI18N

        preparedByField.setEnabled(false);
        preparedByField.setLookupType(BaseLookup.LookupType.User);
        preparedByField.setName("preparedByField"); // NOI18N

        // The user cannot edit this field here; performAdd sets it to the login user.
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

        // Filled only by the approve action; performAdd clears it on a new record.
        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, summaryTable, ELProperty.create("${selectedElement.approvedDate}"), approvedDateField, BeanProperty.create("date"), "approvedDateFieldDate");
        binding.setSourceNullValue(null);
        binding.setSourceUnreadableValue(null);
        bindingGroup.addBinding(binding);

        approveButton.setMnemonic('v');
        approveButton.setText("Approve");
        approveButton.setName("approveButton"); // NOI18N
        // Only approve, print and the two line buttons get listeners here. Add, edit, save, delete
        // and cancel are handed to the base form in the constructor.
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

        receivingTable.setAutoCreateRowSorter(true);
        receivingTable.setName("receivingTable"); // NOI18N

        // The detail table shows receivingList, not the header's own line list, so every change to
        // which lines exist has to be made on both lists.
        jTableBinding = SwingBindings.createJTableBinding(AutoBinding.UpdateStrategy.READ_WRITE, receivingList, receivingTable, "receivingTableElements");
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
        // Quantity and Price are the only columns without setEditable(false). updateButtonState
        // switches them on and off by name with enableColumn.
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${receivedQuantity}"));
        columnBinding.setColumnName("Quantity");
        columnBinding.setColumnClass(Double.class);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${price}"));
        columnBinding.setColumnName("Price");
        columnBinding.setColumnClass(Double.class);
        bindingGroup.addBinding(jTableBinding);
        // As with the master table, binding now fills the column model that the editor and
        // renderer setup below needs.
        jTableBinding.bind();
        jScrollPane2.setViewportView(receivingTable);
        // Indexes follow the line bindings: 1 description, 3 quantity, 4 price.
        if (receivingTable.getColumnModel().getColumnCount() > 0) {
            receivingTable.getColumnModel().getColumn(1).setPreferredWidth(200);
            // Quantity and Price each get a DoubleEditor with its own number pattern and their own
            // renderer.
            receivingTable.getColumnModel().getColumn(3).setCellEditor(new DoubleEditor("#,##0.##"));
            receivingTable.getColumnModel().getColumn(3).setCellRenderer(new QuantityRenderer());
            receivingTable.getColumnModel().getColumn(4).setCellEditor(new DoubleEditor("#,##0.00"));
            receivingTable.getColumnModel().getColumn(4).setCellRenderer(amountRenderer);
        }

        addDetailButton.setMnemonic('t');
        addDetailButton.setText("Add Item");
        addDetailButton.setName("addDetailButton"); // NOI18N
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
        // The header fields form two label-and-field column pairs. Below them come the
        // right-aligned action buttons, the separator, the line table, and the Add Item and Remove
        // Item buttons right-aligned at the bottom.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(receivingNoLabel)
                            .addComponent(jLabel2)
                            .addComponent(jLabel13))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(receivingNoField)
                            .addComponent(supplierCodeField, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                            .addComponent(preparedByField, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(jLabel14)
                            .addComponent(jLabel1)
                            .addComponent(jLabel12)
                            .addComponent(jLabel5))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(siteCodeField, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                            .addComponent(receiptNoField)
                            .addComponent(documentDateField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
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
                    .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 650, Short.MAX_VALUE)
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
                    .addComponent(receivingNoLabel)
                    .addComponent(receivingNoField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel14)
                    .addComponent(siteCodeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(jLabel2)
                    .addComponent(supplierCodeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel1)
                    .addComponent(receiptNoField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(jLabel13)
                    .addComponent(preparedByField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel12)
                    .addComponent(documentDateField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.CENTER)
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

        // The split pane fills the whole content pane and defaults to 1100 pixels wide.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jSplitPane1, GroupLayout.DEFAULT_SIZE, 1100, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jSplitPane1)
        );

        // Binds every binding in the group, so from here on the header fields follow the master
        // table's selection.
        bindingGroup.bind();

        // Sets the starting size to 1100 x 574, placed at the top-left corner.
        setBounds(0, 0, 1100, 574);
    }

    /**
     * Opens the item picker and adds one line per chosen item.
     */
    private void addDetailButtonActionPerformed(ActionEvent evt) {
        // Ends any cell edit in progress, so a half-typed quantity or price is settled before new
        // rows are added.
        endEditComponent(receivingTable);
        ItemDialog itemDialog = new ItemDialog(getMainMDI(), null, false, entityManager);
        Point p = addDetailButton.getLocationOnScreen();
        // Places the dialog so its right edge lines up with the button's right edge, with its
        // bottom 5 pixels above the button.
        p.move(p.x - itemDialog.getWidth() + addDetailButton.getWidth(), p.y - itemDialog.getHeight() - 5);
        // Example: with the button at screen x 800, y 500 and 100 wide, a 600 x 400 dialog lands
        // at x 300 (800 - 600 + 100) and y 95 (500 - 400 - 5).
        itemDialog.setLocation(p);
        // Items are loaded before the dialog is shown, so its list is already filled when it
        // appears.
        itemDialog.loadData();
        itemDialog.setVisible(true);

        // The chosen keys are read once setVisible returns; a null list adds nothing.
        if(itemDialog.getPrimaryKeyList() != null)
            addItems(itemDialog.getPrimaryKeyList());
    }

    /**
     * Adds a line for each item code to the selected receiving. A line starts with no quantity and
     * is priced at the item's latest cost, or at its cost when it was never received.
     */
    void addItems(List<Object> itemCodes) {
        // New lines go to whichever header is currently selected in the master table.
        Receivingsummary receivingsummary = (Receivingsummary)fetchEntityFromList();
        for(Object itemCode : itemCodes) {
            // A key that no longer matches an item is skipped without a message.
            Item item = entityManager.find(Item.class, itemCode);
            if(item == null)
                continue;
            Receiving receiving = new Receiving();
            // Both sides of the link are set. The line points at its header and the header's list
            // holds the line, so a later rowSelectionChanged, which reads getReceivingList, shows
            // it again.
            receiving.setReceivingNo(receivingsummary);
            receivingsummary.getReceivingList().add(receiving);
            receiving.setItemCode(item);
            Double cost = Inventory.getLatestCost(item.getItemCode(), entityManager);
            receiving.setPrice(cost != null ? cost : item.getCost());
            // Seq continues from the visible count: with 2 lines shown, the new one gets 3.
            // customSave renumbers all lines before saving anyway.
            receiving.setSeq(receivingList.size() + 1);
            // Adding to the observable list puts the row into the detail table.
            receivingList.add(receiving);
            // Each pass selects the row just added, so after the loop the last new line is
            // selected.
            selectRow(receivingTable, receivingList.size() - 1);
            receivingTable.requestFocusInWindow();
            // Leaves the cursor on the Quantity column so the quantity can be typed straight away.
            receivingTable.setColumnSelectionInterval(3, 3);
        }
    }

    /**
     * The selected lines are collected first, because removing rows shifts the view indices of the
     * rest. Lines already in the database are removed with the save.
     */
    private void deleteDetailButtonActionPerformed(ActionEvent evt) {
        endEditComponent(receivingTable);
        List<Receiving> list = new ArrayList<Receiving>();
        for(int i = 0; i < receivingTable.getSelectedRows().length; i++) {
            // Selected view rows are mapped to model rows because the detail table can be sorted.
            list.add(receivingList.get(receivingTable.convertRowIndexToModel(receivingTable.getSelectedRows()[i])));
        }
        Receivingsummary receivingsummary = (Receivingsummary)fetchEntityFromList();
        for(Receiving receiving : list) {
            receivingList.remove(receiving);
            // Removed from both lists, for the same reason addItems adds to both.
            receivingsummary.getReceivingList().remove(receiving);
            // A line with no ID was never stored, so taking it out of the lists is enough. A
            // stored line is also removed through the entity manager.
            if(receiving.getReceivingID() != null)
                entityManager.remove(receiving);
        }
        // Moves the selection to the last remaining line.
        selectRow(receivingTable, receivingList.size() - 1);
    }

    /**
     * performEdit opens a transaction on success, and this method always commits or rolls it back.
     * Only status 'N' moves to 'A'. Clearing sent lets the receiving's site pull it.
     */
    private void approveButtonActionPerformed(ActionEvent evt) {
        // When performEdit returns false, approve does nothing more.
        if(performEdit(entityManager, summaryTable, receivingsummaryList)) {
            Receivingsummary r = (Receivingsummary)fetchEntityFromList();
            // Example: a header with status 'N' becomes 'A', is dated now and has sent set to
            // false. A header with 'A' or 'C' gets the message and the rollback instead.
            if(r.getStatus() == 'N') {
                r.setStatus('A');
                r.setApprovedDate(new Date());
                r.setSent(false);
                entityManager.getTransaction().commit();
                JOptionPane.showMessageDialog(this, r.getReceivingNo() + " has been approved.");
            }
            else {
                JOptionPane.showMessageDialog(this, "This record is already approved.");
                entityManager.getTransaction().rollback();
            }
            // Refreshes the lines and buttons. After an approval, Approve and Edit turn off
            // because the status is no longer 'N'.
            rowSelectionChanged();
        }
    }

    private void printButtonActionPerformed(ActionEvent evt) {
        // Prints the selected header by its receiving number through ReportLoader, using this
        // form's entity manager.
        Receivingsummary r = (Receivingsummary)fetchEntityFromList();
        ReportLoader.showReceivingReport(r.getReceivingNo(), entityManager);
    }

    /**
     * A receiving needs a supplier; the header and lines check the rest (site, date, at least one
     * line, quantities).
     */
    @Override
    protected boolean canSave() {
        Receivingsummary receivingsummary = (Receivingsummary)fetchEntityFromList();
        // When the supplier is missing, shows the entity's required-value message and returns
        // false. Any other header passes this check.
        if(receivingsummary.getSupplierCode() == null) {
            JOptionPane.showMessageDialog(this, receivingsummary.msgValueRequired("Supplier"));
            return false;
        }
        return true;
    }

    /**
     * Loads the selected header's lines into the detail table.
     */
    @Override
    protected void rowSelectionChanged() {
        // A new sorter drops any sort on the detail table before the list is refilled.
        receivingTable.setRowSorter(new TableRowSorter(receivingTable.getModel()));
        // Cleared first so the table never mixes the lines of two headers; with no row selected it
        // stays empty.
        receivingList.clear();
        if(summaryTable.getSelectedRow() != -1) {
            Receivingsummary receivingsummary = (Receivingsummary)fetchEntityFromList();
            // Copies the header's lines into the observable list. Sorting that list below leaves
            // the header's own list in its stored order.
            receivingList.addAll(receivingsummary.getReceivingList());
            sortLines(receivingList);
        }
        // Buttons are refreshed before the base handler runs.
        updateButtonState();
        super.rowSelectionChanged();
    }

    /**
     * Lines are shown in their saved order.
     */
    static void sortLines(List<Receiving> list) {
        Collections.sort(list, new Comparator<Receiving>() {
            @Override
            public int compare(Receiving r1, Receiving r2) {
                // Example: seq 3, 1, 2 shows as 1, 2, 3. A line with a null seq compares equal to
                // every other line.
                if(r1.getSeq() == null || r2.getSeq() == null)
                    return 0;
                return r1.getSeq().compareTo(r2.getSeq());
            }
        });
    }

    /**
     * Works out which buttons and columns are enabled from the state, the status and the rights.
     */
    private void updateButtonState() {
        // May be null when no header is selected; then all four buttons stay disabled.
        Receivingsummary receivingsummary = (Receivingsummary)fetchEntityFromList();
        approveButton.setEnabled(false);
        printButton.setEnabled(false);
        editButton.setEnabled(false);
        deleteButton.setEnabled(false);
        // Quantity and Price are editable only when the state is not NORMAL.
        boolean normal = formState == BaseForm.FormState.NORMAL;
        enableColumn(receivingTable, "Quantity", !normal);
        enableColumn(receivingTable, "Price", !normal);
        if(normal && receivingsummary != null) {
            // Rights are looked up by the form title plus an action suffix. Example: in NORMAL
            // with every right, a header with status 'A' gets Delete and Print only, and one with
            // status 'C' gets Print only.
            if(receivingsummary.getStatus() == 'N' && LoginInfo.hasRights(baseTitle + " - Approve"))
                approveButton.setEnabled(true);
            if(receivingsummary.getStatus() == 'N' && LoginInfo.hasRights(baseTitle + " - Edit"))
                editButton.setEnabled(true);
            if(receivingsummary.getStatus() != 'C' && LoginInfo.hasRights(baseTitle + " - Delete"))
                deleteButton.setEnabled(true);
            if(LoginInfo.hasRights(baseTitle + " - Print"))
                printButton.setEnabled(true);
        }
    }

    /**
     * A new receiving starts as 'N', not approved, at the login site (none at head office), prepared
     * by the login user. Site and user are read through this form's entity manager, because the
     * session's copies come from the branch database.
     */
    @Override
    protected Object performAdd(ActionEvent evt) {
        // The base performAdd may return null, and then nothing is filled in.
        Receivingsummary receivingsummary = (Receivingsummary)super.performAdd(evt);
        if(receivingsummary != null) {
            receivingsummary.setStatus('N');
            receivingsummary.setApprovedDate(null);
            receivingsummary.setSiteCode(LoginInfo.getSite() == null ? null : entityManager.find(Site.class, LoginInfo.getSite().getSiteCode()));
            receivingsummary.setPreparedBy(entityManager.find(User.class, LoginInfo.getUser().getUserCode()));
        }
        return receivingsummary;
    }

    /**
     * Numbers new records from the "RR-" series and renumbers the lines.
     */
    @Override
    protected void customSave() {
        Receivingsummary receivingsummary = (Receivingsummary)fetchEntityFromList();
        // Only a new record takes a number from the series; an edited one keeps its own.
        if(formState == BaseForm.FormState.ADD)
            receivingsummary.setReceivingNo(generateSeries("RR-"));
        for(int i = 0; i < receivingList.size(); i++)
            receivingList.get(i).setSeq(i + 1);
        // Every save clears sent, edits of an existing receiving included.
        receivingsummary.setSent(false);
    }

    /**
     * Rebuilds the summary list from the filter fields.
     */
    @Override
    protected void performFilter(ActionEvent evt) {
        // Cleared first so the table shows only the new result. The list object itself is kept
        // because the table binding holds it.
        receivingsummaryList.clear();
        HashMap param = new HashMap();
        StringBuilder query = new StringBuilder();
        // Only headers whose number starts with RR are listed, and each filter below adds one AND
        // condition.
        query.append(" SELECT r FROM Receivingsummary r WHERE r.receivingNo LIKE 'RR%' ");
        // Any status choice other than All adds a status condition, with the label converted back
        // to a code by TransactionStatusConverter.
        if(statusFilter.getSelectedItem() != "All") {
            query.append("AND r.status = :status ");
            param.put("status", new TransactionStatusConverter().convertReverse(statusFilter.getSelectedItem()));
        }
        if(siteCodeFilter.getEntity() != null) {
            query.append("AND r.siteCode = :site ");
            param.put("site", siteCodeFilter.getEntity());
        }
        if(supplierCodeFilter.getEntity() != null) {
            query.append("AND r.supplierCode = :supplier ");
            param.put("supplier", supplierCodeFilter.getEntity());
        }
        // Substring match on either the receiving number or the receipt number.
        if(!documentNoFilter.getText().isEmpty()) {
            query.append("AND (r.receivingNo LIKE :filter OR r.receiptNo LIKE :filter) ");
            // Example: typing 0012 binds %0012%, which matches any receiving or receipt number
            // containing 0012.
            param.put("filter", "%" + documentNoFilter.getText() + "%");
        }
        // The highest numbers come first, in text order.
        query.append("ORDER BY r.receivingNo DESC");
        receivingsummaryQuery = entityManager.createQuery(query.toString());
        // Parameters wait in the map until the query text is complete, because createQuery needs
        // the whole text before any parameter can be set.
        for(Iterator keys = param.keySet().iterator(); keys.hasNext();) {
            String key = (String)keys.next();
            receivingsummaryQuery.setParameter(key, param.get(key));
        }
        receivingsummaryList.addAll(receivingsummaryQuery.getResultList());

        // The selection may be gone after the reload, so the buttons are recomputed.
        updateButtonState();
    }

    @Override
    protected void setFormState(BaseForm.FormState formState) {
        // Every state change ends with the buttons and editable columns recomputed for the new
        // state.
        super.setFormState(formState);
        updateButtonState();
    }

    /**
     * Delete is a soft delete: the status becomes 'C'. The sent flag is left alone, so a site that
     * already has the receiving deletes its copy on the next sync. Declining the confirmation rolls
     * back the transaction opened by performEdit.
     */
    @Override
    protected void performDelete(ActionEvent evt) {
        // With no selection there is nothing to edit, so it stops before any transaction starts.
        if(summaryTable.getSelectedRow() == -1) {
            JOptionPane.showMessageDialog(this, "No record selected to delete.");
            return;
        }
        if(performEdit(entityManager, summaryTable, receivingsummaryList)) {
            Receivingsummary receivingsummary = (Receivingsummary)fetchEntityFromList();
            if(JOptionPane.showConfirmDialog(this, "Are you sure you want to delete this record?", "Delete Confirmation", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
                // Only the status changes. The header and its lines stay in the database and still
                // appear under a matching status filter.
                receivingsummary.setStatus('C');
                entityManager.getTransaction().commit();
                JOptionPane.showMessageDialog(this, "Record deleted.");
            }
            else
                entityManager.getTransaction().rollback();
        }
        // Runs on every path after the selection check, so a deleted header loses its Delete
        // button at once.
        updateButtonState();
    }

    /**
     * One entity manager for the whole form. Queries, finds, line removals and the approve and
     * delete transactions all go through it, so the entities in both tables belong to it.
     */
    private EntityManager entityManager;
    private JButton addButton;
    private JButton addDetailButton;
    private JButton approveButton;
    private JDateChooser approvedDateField;
    private JButton cancelButton;
    private JButton deleteButton;
    private JButton deleteDetailButton;
    private JDateChooser documentDateField;
    private JTextField documentNoFilter;
    private JButton editButton;
    private JButton filterButton;
    private JLabel jLabel1;
    private JLabel jLabel12;
    private JLabel jLabel13;
    private JLabel jLabel14;
    private JLabel jLabel17;
    private JLabel jLabel19;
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
    private JTextField receiptNoField;
    /**
     * Backs the detail table and holds the selected header's lines. rowSelectionChanged refills
     * it, and addItems and the remove handler keep it in step with the header's list.
     */
    private List<Receiving> receivingList;
    private JTextField receivingNoField;
    private JLabel receivingNoLabel;
    private Query receivingQuery;
    private JTable receivingTable;
    /**
     * Backs the master table. performFilter changes its contents but never replaces the list,
     * because the table binding holds this exact object.
     */
    private List<Receivingsummary> receivingsummaryList;
    /**
     * Replaced on each filter; the first query only serves to create the empty starting list.
     */
    private Query receivingsummaryQuery;
    private JButton saveButton;
    private BaseLookup siteCodeField;
    private BaseLookup siteCodeFilter;
    private JComboBox statusFilter;
    private JTable summaryTable;
    private BaseLookup supplierCodeField;
    private BaseLookup supplierCodeFilter;
    private BindingGroup bindingGroup;
}
