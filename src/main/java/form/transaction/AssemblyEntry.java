/*
 * Runs the repack screen. The left table lists repacks found by performFilter. Selecting one makes
 * rowSelectionChanged load its repacked lines from the receiving summary and its cut lines from
 * the withdrawal summary of the same number. performAdd creates both halves and keeps the cut half
 * in the withdrawalsummary field, the state the line buttons, canSave, customSave and
 * performCancel all read. The four line buttons fill two observable lists that the line tables
 * show through bindings. A save passes canSave's stock check, then customSave gives both halves
 * one number and persists the cut half. performDelete commits a cancelled status on both halves
 * inside the transaction performEdit opens.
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
import entity.Terms;
import entity.User;
import entity.Withdrawal;
import entity.Withdrawalsummary;

import form.BaseForm;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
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
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.table.TableRowSorter;

import lookup.BaseLookup;
import lookup.ItemDialog;
import lookup.ItemWithInventoryDialog;
import lookup.LookupDialog;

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

/**
 * Repack entry at the login site, on the branch database. A repack is an "AS-<site>-" numbered
 * Receivingsummary holding the repacked items, and a Withdrawalsummary of the same number, type
 * 'S', holding what was cut. Both are saved approved ('A') and unsent, which is what moves the
 * stock: the Inventory report and common.Inventory count receivings with status 'A' and
 * withdrawals not 'C', and DataSync.assembly sends every unsent "AS" receiving together with its
 * withdrawal. Delete cancels both ('C') and sends them again.
 */
public class AssemblyEntry extends BaseTransaction {

    /**
     * The cut half of the selected repack. Created by performAdd and written with the save; loaded
     * by number when a saved repack is selected.
     */
    Withdrawalsummary withdrawalsummary = null;

    /** Creates new form AssemblyEntry */
    public AssemblyEntry() {
        // initComponents creates every field the calls below hand to the base class, so it must
        // run first.
        initComponents();

        setBaseFilterButton(filterButton);
        setBaseTable(summaryTable);
        setBaseList(receivingsummaryList);
        setBaseClass(Receivingsummary.class);
        // The base class gets this form's own entity manager, the one every query and find in this
        // class also uses.
        setBaseEntityManager(entityManager);
        // Unlike the master forms, this form also gives its binding group to the base class.
        setBaseBindingGroup(bindingGroup);

        setBaseAddButton(addButton);
        setBaseSaveButton(saveButton);
        setBaseCancelButton(cancelButton);
        setBaseDeleteButton(deleteButton);
        // Only the date and the four line buttons are registered as editable on add. Site and
        // preparer come from the login in performAdd and stay disabled.
        addBaseEditableOnAdd(documentDateField);
        addBaseEditableOnAdd(addCutButton);
        addBaseEditableOnAdd(removeCutButton);
        addBaseEditableOnAdd(addRepackedButton);
        addBaseEditableOnAdd(removeRepackedButton);
        // "All" is appended to the status choices, but the list first loads with "Approved"
        // selected, the status a repack is saved with.
        statusFilter.addItem("All");
        statusFilter.setSelectedItem("Approved");
        // Loads the summary list right away with the Approved filter. The null event is never read
        // by performFilter.
        performFilter(null);
    }

    /**
     * Builds the lists, the widgets, the summary, header and line bindings and the nested layouts,
     * and binds the whole group at the end.
     */
    private void initComponents() {

        bindingGroup = new BindingGroup();

        // Opened from the unit named PU, not from the one the master forms use. Inside a GUI
        // builder no unit is opened.
        entityManager =
                java.beans.Beans.isDesignTime() ? null : javax.persistence.Persistence.createEntityManagerFactory("PU").createEntityManager();
        // "WHERE 0 = 1" returns no rows, so the bound lists start empty and are filled by
        // performFilter and rowSelectionChanged.
        receivingsummaryQuery =
                java.beans.Beans.isDesignTime() ? null : entityManager.createQuery("SELECT r FROM Receivingsummary r WHERE 0 = 1");
        // Observable wrapper, so the summary table follows the clear and addAll calls in
        // performFilter.
        receivingsummaryList =
                java.beans.Beans.isDesignTime() ? Collections.emptyList() : org.jdesktop.observablecollections.ObservableCollections.observableList(receivingsummaryQuery.getResultList());
        // The repacked lines of the selected repack. The list starts empty and is refilled by
        // rowSelectionChanged and the add and remove handlers.
        receivingList =
                java.beans.Beans.isDesignTime() ? Collections.emptyList() : org.jdesktop.observablecollections.ObservableCollections.observableList(new ArrayList<Receiving>());
        // The cut lines, kept in step with the withdrawalsummary field by the same handlers.
        withdrawalList =
                java.beans.Beans.isDesignTime() ? Collections.emptyList() : org.jdesktop.observablecollections.ObservableCollections.observableList(new ArrayList<Withdrawal>());
        jSplitPane1 = new JSplitPane();
        jPanel3 = new JPanel();
        jPanel2 = new JPanel();
        jLabel3 = new JLabel();
        statusFilter = new JComboBox<String>();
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
        jLabel12 = new JLabel();
        documentDateField = new JDateChooser();
        jLabel13 = new JLabel();
        preparedByField = new BaseLookup();
        addButton = new JButton();
        saveButton = new JButton();
        deleteButton = new JButton();
        cancelButton = new JButton();
        jSeparator1 = new JSeparator();
        jTabbedPane1 = new JTabbedPane();
        jScrollPane2 = new JScrollPane();
        withdrawalTable = new JTable();
        jScrollPane3 = new JScrollPane();
        receivingTable = new JTable();
        addCutButton = new JButton();
        removeCutButton = new JButton();
        addRepackedButton = new JButton();
        removeRepackedButton = new JButton();

        // Matches the setBounds call at the end of initComponents, so the frame opens at 1000 by
        // 550.
        setPreferredSize(new java.awt.Dimension(1000, 550));

        jSplitPane1.setDividerLocation(360);
        jSplitPane1.setName("jSplitPane1"); // NOI18N

        jPanel3.setName("jPanel3"); // NOI18N

        jPanel2.setName("jPanel2"); // NOI18N

        jLabel3.setText("Status:");
        jLabel3.setName("jLabel3"); // NOI18N

        // The converter that supplies these status labels also maps a selected label back to a
        // stored status in performFilter.
        statusFilter.setModel(new TransactionStatusConverter().getModel());
        statusFilter.setName("statusFilter"); // NOI18N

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
                    .addComponent(jLabel17))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(statusFilter, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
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
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(documentNoFilter, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel17)
                    .addComponent(filterButton))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        // The summary table sorts on header clicks. View and model row order can differ, so
        // selected rows go through the base class, not straight into the list.
        summaryTable.setAutoCreateRowSorter(true);
        summaryTable.setName("summaryTable"); // NOI18N

        // READ_WRITE binding to the summary list, although every column below is set non-editable.
        JTableBinding jTableBinding = SwingBindings.createJTableBinding(AutoBinding.UpdateStrategy.READ_WRITE, receivingsummaryList, summaryTable, "summaryTableElements");
        JTableBinding.ColumnBinding columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${receivingNo}"));
        columnBinding.setColumnName("Repack No");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${documentDate}"));
        columnBinding.setColumnName("Date");
        columnBinding.setColumnClass(Date.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${status}"));
        columnBinding.setColumnName("Status");
        columnBinding.setColumnClass(Character.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${createdDate}"));
        columnBinding.setColumnName("Created");
        columnBinding.setColumnClass(Date.class);
        columnBinding.setEditable(false);
        bindingGroup.addBinding(jTableBinding);
        jTableBinding.bind();
        jScrollPane1.setViewportView(summaryTable);
        // Column indexes follow the binding order above: 1 date, 2 status, 3 created.
        if (summaryTable.getColumnModel().getColumnCount() > 0) {
            summaryTable.getColumnModel().getColumn(1).setCellRenderer(dateRenderer);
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
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 320, Short.MAX_VALUE))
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
        receivingNoLabel.setText("Repack No:");
        receivingNoLabel.setName("receivingNoLabel"); // NOI18N

        // Always disabled. The number is only assigned by customSave, so an unsaved repack shows
        // an empty field through the null value below.
        receivingNoField.setEnabled(false);
        receivingNoField.setName("receivingNoField"); // NOI18N

        // Header fields follow the table selection. With no row selected or no number yet, the
        // source is null or unreadable and the field shows an empty string.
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

        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, summaryTable, ELProperty.create("${selectedElement.siteCode}"), siteCodeField, BeanProperty.create("entity"), "siteCodeFieldEntity");
        binding.setSourceNullValue(null);
        binding.setSourceUnreadableValue(null);
        bindingGroup.addBinding(binding);

        jLabel12.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabel12.setText("Date:");
        jLabel12.setName("jLabel12"); // NOI18N

        // The date field uses the same date pattern as the base form, the pattern
        // copyToClipboard-style code elsewhere also formats dates with.
        documentDateField.setDateFormatString(dateFormat);
        documentDateField.setEnabled(false);
        documentDateField.setName("documentDateField"); // NOI18N

        // Writes the chosen date back into the selected repack. customSave copies it to the
        // delivery, received and cut-half dates.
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

        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, summaryTable, ELProperty.create("${selectedElement.preparedBy}"), preparedByField, BeanProperty.create("entity"), "preparedByFieldEntity");
        binding.setSourceNullValue(null);
        binding.setSourceUnreadableValue(null);
        bindingGroup.addBinding(binding);

        addButton.setMnemonic('A');
        addButton.setText("Add");
        addButton.setName("addButton"); // NOI18N

        saveButton.setMnemonic('S');
        saveButton.setText("Save");
        saveButton.setName("saveButton"); // NOI18N

        deleteButton.setText("Delete");
        deleteButton.setName("deleteButton"); // NOI18N

        cancelButton.setText("Cancel");
        cancelButton.setName("cancelButton"); // NOI18N

        jSeparator1.setName("jSeparator1"); // NOI18N

        jTabbedPane1.setName("jTabbedPane1"); // NOI18N

        jScrollPane2.setName("jScrollPane2"); // NOI18N

        withdrawalTable.setName("withdrawalTable"); // NOI18N

        // Cut lines table: only the Quantity column is left editable here, and updateButtonState
        // then turns it on or off by form state.
        jTableBinding = SwingBindings.createJTableBinding(AutoBinding.UpdateStrategy.READ_WRITE, withdrawalList, withdrawalTable, "withdrawalTableElements");
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${itemCode.itemCode}"));
        columnBinding.setColumnName("Code");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${itemCode.itemDesc}"));
        columnBinding.setColumnName("Description");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${releasedQuantity}"));
        columnBinding.setColumnName("Quantity");
        columnBinding.setColumnClass(Double.class);
        // Cut cost is set from getCost and marked non-editable below, so the user never types it.
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${price}"));
        columnBinding.setColumnName("Cost");
        columnBinding.setColumnClass(Double.class);
        columnBinding.setEditable(false);
        bindingGroup.addBinding(jTableBinding);
        jTableBinding.bind();
        jScrollPane2.setViewportView(withdrawalTable);

        jTabbedPane1.addTab("Cut", jScrollPane2);

        jScrollPane3.setName("jScrollPane3"); // NOI18N

        receivingTable.setName("receivingTable"); // NOI18N

        jTableBinding = SwingBindings.createJTableBinding(AutoBinding.UpdateStrategy.READ_WRITE, receivingList, receivingTable, "receivingTableElements");
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${itemCode.itemCode}"));
        columnBinding.setColumnName("Code");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${itemCode.itemDesc}"));
        columnBinding.setColumnName("Description");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${receivedQuantity}"));
        columnBinding.setColumnName("Quantity");
        columnBinding.setColumnClass(Double.class);
        // Unlike the cut table, the repacked Cost column is left editable in the binding;
        // updateButtonState allows the edit only while adding.
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${price}"));
        columnBinding.setColumnName("Cost");
        columnBinding.setColumnClass(Double.class);
        bindingGroup.addBinding(jTableBinding);
        jTableBinding.bind();
        jScrollPane3.setViewportView(receivingTable);

        // Both line tables: 1 description, 2 quantity, 3 cost.
        JTable[] lineTables = {withdrawalTable, receivingTable};
        // Both line tables get the same editors and renderers. In DecimalFormat pattern notation,
        // "#,##0.##" writes 1234.5 as 1,234.5, and "#,##0.00" writes it as 1,234.50.
        for (JTable table : lineTables) {
            table.getColumnModel().getColumn(1).setPreferredWidth(200);
            table.getColumnModel().getColumn(2).setCellEditor(new DoubleEditor("#,##0.##"));
            table.getColumnModel().getColumn(2).setCellRenderer(new QuantityRenderer());
            table.getColumnModel().getColumn(3).setCellEditor(new DoubleEditor("#,##0.00"));
            table.getColumnModel().getColumn(3).setCellRenderer(amountRenderer);
        }

        jTabbedPane1.addTab("Repacked", jScrollPane3);

        addCutButton.setText("Add Cut Item");
        addCutButton.setName("addCutButton"); // NOI18N
        // Each of the four line buttons forwards to its handler below. The base class only toggles
        // them, as fields editable on add.
        addCutButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                addCutButtonActionPerformed(evt);
            }
        });

        removeCutButton.setText("Remove Cut Item");
        removeCutButton.setName("removeCutButton"); // NOI18N
        removeCutButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                removeCutButtonActionPerformed(evt);
            }
        });

        addRepackedButton.setText("Add Repacked Item");
        addRepackedButton.setName("addRepackedButton"); // NOI18N
        addRepackedButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                addRepackedButtonActionPerformed(evt);
            }
        });

        removeRepackedButton.setText("Remove Repacked Item");
        removeRepackedButton.setName("removeRepackedButton"); // NOI18N
        removeRepackedButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                removeRepackedButtonActionPerformed(evt);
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
                            .addComponent(receivingNoLabel)
                            .addComponent(jLabel12))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(receivingNoField)
                            .addComponent(documentDateField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(jLabel14)
                            .addComponent(jLabel13))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(siteCodeField, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                            .addComponent(preparedByField, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)))
                    .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                        .addComponent(addButton)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(saveButton)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(deleteButton)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(cancelButton))
                    .addComponent(jSeparator1)
                    .addComponent(jTabbedPane1, GroupLayout.DEFAULT_SIZE, 580, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                        .addComponent(addCutButton)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(removeCutButton)
                        .addPreferredGap(ComponentPlacement.UNRELATED)
                        .addComponent(addRepackedButton)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(removeRepackedButton)))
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
                    .addComponent(jLabel12)
                    .addComponent(documentDateField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel13)
                    .addComponent(preparedByField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(addButton)
                    .addComponent(saveButton)
                    .addComponent(deleteButton)
                    .addComponent(cancelButton))
                .addGap(7, 7, 7)
                .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jTabbedPane1, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(addCutButton)
                    .addComponent(removeCutButton)
                    .addComponent(addRepackedButton)
                    .addComponent(removeRepackedButton))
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

        // Activates every binding added above at once, including the header bindings that were
        // only added to the group.
        bindingGroup.bind();

        // The frame is placed at the origin at its preferred size instead of being packed.
        setBounds(0, 0, 1000, 550);
    }

    /**
     * Shows a picker above the given button and returns the chosen item codes, or null.
     */
    private List<Object> pickItems(LookupDialog itemDialog, JComponent button) {
        // The button's screen position; the move below uses it to anchor the dialog to the button.
        Point p = button.getLocationOnScreen();
        // Places the dialog so its right edge lines up with the button's right edge, with its
        // bottom 5 pixels above the button.
        p.move(p.x - itemDialog.getWidth() + button.getWidth(), p.y - itemDialog.getHeight() - 5);
        itemDialog.setLocation(p);
        // The dialog is filled before it is shown, and the chosen keys are read from it after
        // setVisible returns.
        itemDialog.loadData();
        itemDialog.setVisible(true);
        return itemDialog.getPrimaryKeyList();
    }

    /**
     * Items to cut are picked from those in stock at the site.
     */
    private void addCutButtonActionPerformed(ActionEvent evt) {
        // Ends any open cell edit first, so a typed quantity is written into its line before new
        // lines shift the selection.
        endEditComponent(withdrawalTable);
        // Tab 0 is Cut, so the user sees the lines being added.
        jTabbedPane1.setSelectedIndex(0);
        Receivingsummary receivingsummary = (Receivingsummary)fetchEntityFromList();
        // The picker gets the current repack's site code, set in performAdd, to list only stock
        // held at that site.
        List<Object> itemCodes = pickItems(new ItemWithInventoryDialog(getMainMDI(), receivingsummary.getSiteCode().getSiteCode(), entityManager), addCutButton);
        // A null list means nothing was picked, and no line is added.
        if(itemCodes != null)
            addCutItems(itemCodes);
    }

    private void addRepackedButtonActionPerformed(ActionEvent evt) {
        endEditComponent(receivingTable);
        // Tab 1 is Repacked.
        jTabbedPane1.setSelectedIndex(1);
        // Repacked items are picked from the general item dialog, not limited to stock at the
        // site.
        List<Object> itemCodes = pickItems(new ItemDialog(getMainMDI(), null, false, entityManager), addRepackedButton);
        if(itemCodes != null)
            addRepackedItems(itemCodes);
    }

    /**
     * The latest cost of an item, or its cost when it was never received, or 0.
     */
    private Double getCost(Item item) {
        // Falls back in order. An item with a latest cost of 15 gets 15; an item never received
        // but carrying an item cost of 12.5 gets 12.5; an item with neither gets 0.
        Double cost = Inventory.getLatestCost(item.getItemCode(), entityManager);
        if(cost == null)
            cost = item.getCost();
        return cost != null ? cost : 0D;
    }

    /**
     * Adds a cut line for each item code, valued at the item's cost.
     */
    void addCutItems(List<Object> itemCodes) {
        for(Object itemCode : itemCodes) {
            // A code with no item is skipped without a message.
            Item item = entityManager.find(Item.class, itemCode);
            if(item == null)
                continue;
            Withdrawal withdrawal = new Withdrawal();
            // The line is linked in three places: it points to the cut half, the cut half's list
            // holds it, and the table list holds it. The remove handler undoes the last two.
            withdrawal.setWithdrawalNo(withdrawalsummary);
            withdrawalsummary.getWithdrawalList().add(withdrawal);
            withdrawal.setItemCode(item);
            withdrawal.setPrice(getCost(item));
            // The sequence is taken before the add, so with two lines the new one gets 3.
            // customSave renumbers after removals.
            withdrawal.setSeq(withdrawalList.size() + 1);
            withdrawalList.add(withdrawal);
            selectRow(withdrawalTable, withdrawalList.size() - 1);
            // After the row is selected, column 2 (Quantity) is selected, so the new line's
            // quantity is the cell ready for entry.
            withdrawalTable.setColumnSelectionInterval(2, 2);
        }
    }

    /**
     * Adds a repacked line for each item code, costed like a cut line; the cost stays editable.
     */
    void addRepackedItems(List<Object> itemCodes) {
        // The current repack; its receiving list takes each new line alongside the table list.
        Receivingsummary receivingsummary = (Receivingsummary)fetchEntityFromList();
        for(Object itemCode : itemCodes) {
            Item item = entityManager.find(Item.class, itemCode);
            if(item == null)
                continue;
            Receiving receiving = new Receiving();
            receiving.setReceivingNo(receivingsummary);
            receivingsummary.getReceivingList().add(receiving);
            receiving.setItemCode(item);
            // Gets the same starting cost as a cut line, here kept editable in the Cost column
            // while adding.
            receiving.setPrice(getCost(item));
            receiving.setSeq(receivingList.size() + 1);
            receivingList.add(receiving);
            selectRow(receivingTable, receivingList.size() - 1);
            receivingTable.setColumnSelectionInterval(2, 2);
        }
    }

    /**
     * Only unsaved repacks have lines to remove, so the lines are simply dropped.
     */
    private void removeCutButtonActionPerformed(ActionEvent evt) {
        endEditComponent(withdrawalTable);
        List<Withdrawal> list = new ArrayList<Withdrawal>();
        // Selected view rows are converted to model rows because the row sorter may reorder them.
        // Lines are collected first and removed afterwards, so indexes do not shift during the
        // loop.
        for(int i = 0; i < withdrawalTable.getSelectedRows().length; i++)
            list.add(withdrawalList.get(withdrawalTable.convertRowIndexToModel(withdrawalTable.getSelectedRows()[i])));
        withdrawalList.removeAll(list);
        // Also removed from the cut half's own list, so a dropped line is not written with it.
        withdrawalsummary.getWithdrawalList().removeAll(list);
    }

    private void removeRepackedButtonActionPerformed(ActionEvent evt) {
        endEditComponent(receivingTable);
        List<Receiving> list = new ArrayList<Receiving>();
        for(int i = 0; i < receivingTable.getSelectedRows().length; i++)
            list.add(receivingList.get(receivingTable.convertRowIndexToModel(receivingTable.getSelectedRows()[i])));
        receivingList.removeAll(list);
        ((Receivingsummary)fetchEntityFromList()).getReceivingList().removeAll(list);
    }

    /**
     * The repacked half is checked by baseValidation; here the cut half is checked, and the cut
     * quantities of inventory items against the stock at the site (two lines of one item count
     * together).
     */
    @Override
    protected boolean canSave() {
        // getSaveError returns msgNoError's text when the cut half is valid. Any other text is the
        // problem and is shown with a "Cut: " prefix.
        String error = withdrawalsummary.getSaveError();
        if(!error.equals(withdrawalsummary.msgNoError())) {
            JOptionPane.showMessageDialog(this, "Cut: " + error);
            return false;
        }
        // Totals the cut quantity per item code first. Two lines of item A with 3 and 4 give A =
        // 7.
        HashMap<String, Double> quantityMap = new HashMap<String, Double>();
        for(Withdrawal withdrawal : withdrawalList) {
            String item = withdrawal.getItemCode().getItemCode();
            Double quantity = quantityMap.get(item);
            quantityMap.put(item, (quantity == null ? 0D : quantity) + withdrawal.getReleasedQuantity());
        }
        // The site is the cut half's, which performAdd set to the repack's site.
        String site = withdrawalsummary.getSiteCode().getSiteCode();
        for(Withdrawal withdrawal : withdrawalList) {
            Item item = withdrawal.getItemCode();
            // Items whose group is not an inventory group skip the stock check.
            if(item.getItemGroupCode().isInventory()) {
                double available = Inventory.getAvailableQuantity(item.getItemCode(), site, entityManager);
                // The item's total, not the line's quantity, is compared. With A = 7 and 6 in
                // stock the save is refused, even though each line alone fits.
                if(quantityMap.get(item.getItemCode()) > available) {
                    JOptionPane.showMessageDialog(this, "Not enough quantity for item " + item.toString() + "\r\nCurrent stock is only " + new DecimalFormat("#,##0.00").format(available));
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Loads the selected repack's repacked lines and, through the same number, its cut lines.
     */
    @Override
    protected void rowSelectionChanged() {
        // A new row sorter for each selection drops any sort applied to the line tables, so view
        // rows start in model order.
        withdrawalTable.setRowSorter(new TableRowSorter(withdrawalTable.getModel()));
        receivingTable.setRowSorter(new TableRowSorter(receivingTable.getModel()));
        // Both tables are emptied first; with no repack selected they stay empty.
        withdrawalList.clear();
        receivingList.clear();
        Receivingsummary receivingsummary = (Receivingsummary)fetchEntityFromList();
        if(receivingsummary != null) {
            // An unsaved repack keeps the cut half performAdd made for it.
            if(receivingsummary.getReceivingNo() != null)
                withdrawalsummary = entityManager.find(Withdrawalsummary.class, receivingsummary.getReceivingNo());
            if(withdrawalsummary != null) {
                withdrawalList.addAll(withdrawalsummary.getWithdrawalList());
                // Cut lines are put in Withdrawal's natural order; repacked lines are ordered by
                // ReceivingEntry's helper.
                Collections.sort(withdrawalList);
            }
            receivingList.addAll(receivingsummary.getReceivingList());
            ReceivingEntry.sortLines(receivingList);
        }
        updateButtonState();
        // The base class is told of the change only after both line lists are loaded.
        super.rowSelectionChanged();
    }

    /**
     * Sets line editing and the Delete button for the current state and selection.
     */
    private void updateButtonState() {
        Receivingsummary receivingsummary = (Receivingsummary)fetchEntityFromList();
        // Quantity, and repacked Cost, can be edited only while adding. A saved repack's lines
        // stay read-only.
        boolean add = formState == BaseForm.FormState.ADD;
        enableColumn(withdrawalTable, "Quantity", add);
        enableColumn(receivingTable, "Quantity", add);
        enableColumn(receivingTable, "Cost", add);
        // In NORMAL state Delete needs a selected repack that is not already cancelled and the
        // right named by the form's title plus " - Delete". Other states leave the button to the
        // base class.
        if(formState == BaseForm.FormState.NORMAL)
            deleteButton.setEnabled(receivingsummary != null && receivingsummary.getStatus() != 'C' && LoginInfo.hasRights(baseTitle + " - Delete"));
    }

    /**
     * A new repack is made at the login site by the login user, both read through this form's
     * entity manager, and saved approved. Its cut half is a type 'S' withdrawal of no customer; the
     * withdrawal table requires terms, and CASH is the one that means no credit or points.
     */
    @Override
    protected Object performAdd(ActionEvent evt) {
        // Without a login site nothing is created; null is returned before the base add runs.
        if(LoginInfo.getSite() == null) {
            JOptionPane.showMessageDialog(this, "Repacks are entered at a site.");
            return null;
        }
        // Cleared before the base add, so a previous repack's cut half is never carried into a new
        // one, even when the base add returns null.
        withdrawalsummary = null;
        // The base add creates the new repack row; only its fields are filled here.
        Receivingsummary receivingsummary = (Receivingsummary)super.performAdd(evt);
        if(receivingsummary != null) {
            Site site = entityManager.find(Site.class, LoginInfo.getSite().getSiteCode());
            User user = entityManager.find(User.class, LoginInfo.getUser().getUserCode());
            receivingsummary.setSiteCode(site);
            receivingsummary.setPreparedBy(user);
            // Saved approved from the start; no separate approval step exists on this form.
            receivingsummary.setStatus('A');

            withdrawalsummary = new Withdrawalsummary();
            // The cut half is also approved, with the same user as preparer and approver.
            withdrawalsummary.setType('S');
            withdrawalsummary.setStatus('A');
            withdrawalsummary.setSiteCode(site);
            withdrawalsummary.setPreparedBy(user);
            withdrawalsummary.setApprovedBy(user);
            withdrawalsummary.setTermCode(entityManager.find(Terms.class, "CASH"));
        }
        return receivingsummary;
    }

    /**
     * Numbers both halves with one "AS-<site>-" number, dates them with the repack date and leaves
     * them unsent for DataSync.assembly.
     */
    @Override
    protected void customSave() {
        Receivingsummary receivingsummary = (Receivingsummary)fetchEntityFromList();
        // Both halves share this number, for example prefix "AS-" plus the site code plus "-" for
        // the series. rowSelectionChanged and performDelete rely on it to find the cut half.
        String receivingNo = generateSeries("AS-" + receivingsummary.getSiteCode().getSiteCode() + "-");
        Date date = receivingsummary.getDocumentDate();
        receivingsummary.setReceivingNo(receivingNo);
        // Delivery and actual received dates both take the chosen repack date; only the approval
        // time is the moment of saving.
        receivingsummary.setDeliveryDate(date);
        receivingsummary.setActualReceivedDate(date);
        receivingsummary.setApprovedDate(new Date());
        receivingsummary.setSent(false);
        for(int i = 0; i < receivingList.size(); i++)
            receivingList.get(i).setSeq(i + 1);

        withdrawalsummary.setWithdrawalNo(receivingNo);
        withdrawalsummary.setDocumentDate(date);
        withdrawalsummary.setDeliveryDate(date);
        // Copied from the repack, so both halves carry the same approval timestamp.
        withdrawalsummary.setApprovedDate(receivingsummary.getApprovedDate());
        withdrawalsummary.setSent(false);
        for(int i = 0; i < withdrawalList.size(); i++)
            withdrawalList.get(i).setSeq(i + 1);
        // Only the cut half is persisted in this method; the repack row is the form's current
        // entity.
        entityManager.persist(withdrawalsummary);
    }

    @Override
    protected void performCancel(ActionEvent evt) {
        // Leaving add mode drops the unsaved cut half. The next selection, if it is a saved
        // repack, loads its own cut half by number.
        if(formState == BaseForm.FormState.ADD)
            withdrawalsummary = null;
        super.performCancel(evt);
    }

    /**
     * Rebuilds the summary list from the filter fields.
     */
    @Override
    protected void performFilter(ActionEvent evt) {
        // The bound list is cleared first, so the table empties before the new result is added.
        receivingsummaryList.clear();
        HashMap param = new HashMap();
        StringBuilder query = new StringBuilder();
        // Receiving numbers beginning with AS are repacks; other receivings never appear here.
        query.append(" SELECT r FROM Receivingsummary r WHERE r.receivingNo LIKE 'AS%' ");
        if(statusFilter.getSelectedItem() != "All") {
            query.append("AND r.status = :status ");
            // With any label but "All", the label is mapped back to its stored status value and
            // added as a condition.
            param.put("status", new TransactionStatusConverter().convertReverse(statusFilter.getSelectedItem()));
        }
        if(!documentNoFilter.getText().isEmpty()) {
            query.append("AND r.receivingNo LIKE :filter ");
            // Contains-match: typing 0012 finds every repack number holding 0012. A % or _ typed
            // by the user also acts as a LIKE wildcard.
            param.put("filter", "%" + documentNoFilter.getText() + "%");
        }
        // Descending order of the number text lists later numbers of a site's series first.
        query.append("ORDER BY r.receivingNo DESC");
        receivingsummaryQuery = entityManager.createQuery(query.toString());
        // Named parameters are bound from the map, so only the conditions actually added get
        // values.
        for(Iterator keys = param.keySet().iterator(); keys.hasNext();) {
            String key = (String)keys.next();
            receivingsummaryQuery.setParameter(key, param.get(key));
        }
        // Adding to the observable list refreshes the summary table.
        receivingsummaryList.addAll(receivingsummaryQuery.getResultList());

        updateButtonState();
    }

    @Override
    protected void setFormState(BaseForm.FormState formState) {
        // The button state is recomputed after every change of form state, since it depends on ADD
        // and NORMAL.
        super.setFormState(formState);
        updateButtonState();
    }

    /**
     * Delete cancels both halves ('C') and marks them unsent, so the next sync replaces the central
     * copies and neither counts as stock any more. Declining the confirmation rolls back the
     * transaction opened by performEdit.
     */
    @Override
    protected void performDelete(ActionEvent evt) {
        // getSelectedRow returns -1 when no row is selected.
        if(summaryTable.getSelectedRow() == -1) {
            JOptionPane.showMessageDialog(this, "No record selected to delete.");
            return;
        }
        // A false result ends here without touching either half.
        if(performEdit(entityManager, summaryTable, receivingsummaryList)) {
            Receivingsummary receivingsummary = (Receivingsummary)fetchEntityFromList();
            // The cut half is looked up by the shared number before asking. A repack without one
            // is still cancelled.
            Withdrawalsummary cut = entityManager.find(Withdrawalsummary.class, receivingsummary.getReceivingNo());
            if(JOptionPane.showConfirmDialog(this, "Are you sure you want to delete this record?", "Delete Confirmation", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
                receivingsummary.setStatus('C');
                receivingsummary.setSent(false);
                if(cut != null) {
                    cut.setStatus('C');
                    cut.setSent(false);
                }
                // One commit writes the status and sent flag of both halves together.
                entityManager.getTransaction().commit();
                JOptionPane.showMessageDialog(this, "Record deleted.");
            }
            else
                entityManager.getTransaction().rollback();
        }
        // Recomputed so Delete is disabled for the now-cancelled repack.
        updateButtonState();
    }

    /**
     * The form's own entity manager from the PU unit. Every query, find, persist and transaction
     * in this class runs on it.
     */
    private EntityManager entityManager;
    private JButton addButton;
    private JButton addCutButton;
    private JButton addRepackedButton;
    private JButton cancelButton;
    private JButton deleteButton;
    private JDateChooser documentDateField;
    private JTextField documentNoFilter;
    private JButton filterButton;
    private JLabel jLabel12;
    private JLabel jLabel13;
    private JLabel jLabel14;
    private JLabel jLabel17;
    private JLabel jLabel3;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JScrollPane jScrollPane3;
    private JSeparator jSeparator1;
    private JSplitPane jSplitPane1;
    private JTabbedPane jTabbedPane1;
    private BaseLookup preparedByField;
    /**
     * The repacked lines of the selected repack, shown by the Repacked tab.
     */
    private List<Receiving> receivingList;
    private JTextField receivingNoField;
    private JLabel receivingNoLabel;
    private JTable receivingTable;
    /**
     * Repack summaries matching the filter. Only performFilter fills it.
     */
    private List<Receivingsummary> receivingsummaryList;
    private Query receivingsummaryQuery;
    private JButton removeCutButton;
    private JButton removeRepackedButton;
    private JButton saveButton;
    private BaseLookup siteCodeField;
    private JComboBox statusFilter;
    private JTable summaryTable;
    /**
     * The cut lines of the selected repack, kept beside the withdrawalsummary field's own list.
     */
    private List<Withdrawal> withdrawalList;
    private JTable withdrawalTable;
    private BindingGroup bindingGroup;
}
