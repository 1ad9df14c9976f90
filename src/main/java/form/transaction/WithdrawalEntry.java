/*
 * Swing form for entering, approving, printing and cancelling withdrawals: a Withdrawalsummary
 * header with Withdrawal lines and a list of GcDto gift checks. performFilter fills
 * withdrawalsummaryList from a JPQL query. Selecting a header refills withdrawalList and gcList,
 * and Beans Binding ties the right-hand fields to the selected header. Records are changed through
 * the local entityManager under the base form's add, edit and cancel hooks, with canSave checking
 * stock and points and customSave writing gift check links and customer points through a second,
 * lazily created remoteEntityManager. performEdit records the baselines (prevQuantityMap,
 * oldCustomerCode, oldTotalAmount, oldPoints) that canSave and customSave read, and save and
 * cancel clear them. Transfer copies the selected header's lines into a new receiving record on
 * the remote database inside a SwingWorker.
 */
package form.transaction;

import com.toedter.calendar.JDateChooser;

import common.Inventory;
import common.LoginInfo;
import common.Utility;

import converter.DoubleConverter;
import converter.TransactionStatusConverter;

import dto.GcDto;

import editor.DoubleEditor;

import entity.Bookletdetail;
import entity.Customer;
import entity.Item;
import entity.Promo;
import entity.Receiving;
import entity.Receivingsummary;
import entity.Site;
import entity.Terms;
import entity.User;
import entity.Withdrawal;
import entity.Withdrawalsummary;

import form.BaseForm;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.LockModeType;
import javax.persistence.Query;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.table.TableRowSorter;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

import lookup.BaseLookup;
import lookup.ItemWithInventoryDialog;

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

public class WithdrawalEntry extends BaseTransaction {

    /**
     * Item code to the summed released quantity of this record's lines when the edit started;
     * performAdd leaves it empty. canSave takes this away from the requested quantity, so stock
     * this record already holds counts as available. It must be non-null before canSave runs,
     * which performAdd and performEdit ensure.
     */
    HashMap prevQuantityMap;
    /**
     * Entity manager on the second persistence unit, null until the first method that needs it
     * creates it, then reused. Gift checks, the OTP check, points balances and transfers all go
     * through it. Its transaction can stay open from a gift check change until customSave commits
     * it or performCancel rolls it back.
     */
    EntityManager remoteEntityManager = null;
    /**
     * Booklet detail most recently claimed in addGcButtonActionPerformed, as the managed copy in
     * the remote entity manager.
     */
    private Bookletdetail bookletdetail = null;
    /**
     * Total of the record at the start of an edit when its terms were POINTS, otherwise 0.
     * customSave gives this amount back to oldCustomerCode's balance before charging the new
     * total.
     */
    Double oldTotalAmount = 0d;
    /**
     * Points the record earned when the edit started, floor(total / divisor), set only for terms
     * other than POINTS and a customer other than C-0001. customSave takes them back off
     * oldCustomerCode's balance.
     */
    float oldPoints = 0;
    /**
     * Customer of the record at the start of an edit, to whom both baselines belong. It is reset to
     * null after save and cancel.
     */
    String oldCustomerCode = null;
    /**
     * Progress bar shared by the transfer dialog and Task. Task sets its maximum to the number of
     * lines plus 2 and moves it one step per write.
     */
    JProgressBar progressBar = new JProgressBar();
    
    /** Creates new form WithdrawalEntry */
    public WithdrawalEntry() {
        // The components must exist before the base setters below receive them.
        initComponents();
        
        // Hands this form's filter button, summary table, header list, entity class, entity
        // manager and binding group to the base form, which drives loading, selection and
        // persistence through them.
        setBaseFilterButton(filterButton);
        setBaseTable(summaryTable);
        setBaseList(withdrawalsummaryList);
        setBaseClass(Withdrawalsummary.class);
        setBaseEntityManager(entityManager);
        setBaseBindingGroup(bindingGroup);
        
        // The base form gets the record action buttons so it can run the add, save, cancel, edit
        // and delete hooks overridden below.
        setBaseAddButton(addButton);
        setBaseSaveButton(saveButton);
        setBaseCancelButton(cancelButton);
        setBaseEditButton(editButton);
        setBaseDeleteButton(deleteButton);
        // These components join the base form's editable-always set. The delivery date joins only
        // when a user is logged in and belongs to group ADMIN.
        addBaseEditableAlways(termsField);
        addBaseEditableAlways(documentNoField);
        if(LoginInfo.getUser() != null && LoginInfo.getUser().getGroupCode().getGroupCode().equals("ADMIN"))
            addBaseEditableAlways(deliveryDateField);
        addBaseEditableAlways(addDetailButton);
        addBaseEditableAlways(deleteDetailButton);
        addBaseEditableAlways(scanButton);
        addBaseEditableAlways(cashField);
        addBaseEditableAlways(addGcButton);
        addBaseEditableAlways(removeGcButton);
        // The site can be chosen only on add, and only when the login has no site of its own.
        if(LoginInfo.getSite() == null)
            addBaseEditableOnAdd(siteCodeField);
        setFieldProperties(fromDateFilter);
        setFieldProperties(toDateFilter);
        // "All" is added after the converter's statuses. performFilter skips the status condition
        // when it is selected, and the initial load below uses "New".
        statusFilter.addItem("All");
        statusFilter.setSelectedItem("New");
        performFilter(null);
        // reprice the details when the terms change
        termsField.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Only changes of the lookup's "entity" property between two non-null terms count,
                // and only while adding or editing. Selecting rows in NORMAL state also changes
                // the bound terms, and those must not reprice anything.
                if(evt.getPropertyName().equals("entity") && evt.getOldValue() != null && evt.getNewValue() != null) {
                    if(formState != BaseForm.FormState.NORMAL) {
                        Terms oldTerms = (Terms)evt.getOldValue();
                        Terms newTerms = (Terms)evt.getNewValue();
                        boolean oldCard = false;
                        if(oldTerms.getTermCode().equals("CARD"))
                            oldCard = true;
                        Withdrawalsummary withdrawalsummary = (Withdrawalsummary)fetchEntityFromList();
                        // A wholesale customer always gets cost, whatever the terms. Otherwise a
                        // change into CARD sets card prices and a change out of CARD sets selling
                        // prices. A change between two non-CARD terms, such as CASH to POINTS,
                        // leaves the prices as they are.
                        if(withdrawalsummary.getCustomerCode() != null && withdrawalsummary.getCustomerCode().getWholesale()) {
                            for(Withdrawal rec : withdrawalList) {
                                rec.setPrice(rec.getItemCode().getCost());
                            }
                        }
                        else if(newTerms.getTermCode().equals("CARD") && !oldCard) {
                            for(Withdrawal rec : withdrawalList) {
                                rec.setPrice(rec.getItemCode().getCardPrice());
                            }
                        }
                        else if(!newTerms.getTermCode().equals("CARD") && oldCard) {
                            for(Withdrawal rec : withdrawalList) {
                                rec.setPrice(rec.getItemCode().getSellingPrice());
                            }
                        }
                            
                    }
                }
            }
        });
        addBaseEditableAlways(promoButton);
    }

    private void initComponents() {

        bindingGroup = new BindingGroup();

        // Local entity manager from persistence unit "PU". At design time it and both queries are
        // null so the form builder can show the layout.
        entityManager =
                java.beans.Beans.isDesignTime() ? null : javax.persistence.Persistence.createEntityManagerFactory("PU").createEntityManager();
        // The "0 = 1" queries return no rows, so both observable lists start empty. performFilter
        // and rowSelectionChanged fill them later.
        withdrawalsummaryQuery =
                java.beans.Beans.isDesignTime() ? null : entityManager.createQuery("SELECT w FROM Withdrawalsummary w JOIN FETCH w.customerCode WHERE 0 = 1");
        withdrawalsummaryList =
                java.beans.Beans.isDesignTime() ? Collections.emptyList() : org.jdesktop.observablecollections.ObservableCollections.observableList(withdrawalsummaryQuery.getResultList());
        withdrawalQuery =
                java.beans.Beans.isDesignTime() ? null : entityManager.createQuery("SELECT w FROM Withdrawal w Where 0 = 1");
        withdrawalList =
                java.beans.Beans.isDesignTime() ? Collections.emptyList() : org.jdesktop.observablecollections.ObservableCollections.observableList(withdrawalQuery.getResultList());
        // gcList reuses the empty header query result only to get an empty observable list. At run
        // time it holds GcDto entries.
        gcList = java.beans.Beans.isDesignTime() ? Collections.emptyList() : org.jdesktop.observablecollections.ObservableCollections.observableList(withdrawalsummaryQuery.getResultList());
        jSplitPane1 = new JSplitPane();
        jPanel3 = new JPanel();
        jPanel2 = new JPanel();
        toDateFilter = new JDateChooser();
        customerCodeFilter = new BaseLookup();
        jLabel16 = new JLabel();
        jLabel10 = new JLabel();
        itemCodeFilter = new BaseLookup();
        fromDateFilter = new JDateChooser();
        jLabel6 = new JLabel();
        filterButton = new JButton();
        jLabel17 = new JLabel();
        documentNoFilter = new JTextField();
        statusFilter = new JComboBox<String>();
        jLabel3 = new JLabel();
        jLabel7 = new JLabel();
        siteCodeFilter = new BaseLookup();
        jLabel19 = new JLabel();
        jScrollPane1 = new JScrollPane();
        summaryTable = new JTable();
        jPanel1 = new JPanel();
        jLabel2 = new JLabel();
        saveButton = new JButton();
        jLabel5 = new JLabel();
        preparedByField = new BaseLookup();
        addDetailButton = new JButton();
        withdrawalNoField = new JTextField();
        documentDateField = new JDateChooser();
        approvedDateField = new JDateChooser();
        editButton = new JButton();
        addButton = new JButton();
        withdrawalNoLabel = new JLabel();
        deleteDetailButton = new JButton();
        jLabel4 = new JLabel();
        approveButton = new JButton();
        approvedByField = new BaseLookup();
        jLabel11 = new JLabel();
        jSeparator1 = new JSeparator();
        customerCodeField = new BaseLookup();
        jLabel12 = new JLabel();
        printButton = new JButton();
        deliveryDateField = new JDateChooser();
        jLabel13 = new JLabel();
        totalAmountField = new JFormattedTextField();
        jLabel9 = new JLabel();
        cancelButton = new JButton();
        documentNoField = new JTextField();
        jLabel1 = new JLabel();
        deleteButton = new JButton();
        previewButton = new JButton();
        scanButton = new JButton();
        termsField = new BaseLookup();
        paymentLabel = new JLabel();
        cashField = new JFormattedTextField();
        jLabel15 = new JLabel();
        jFormattedTextField2 = new JFormattedTextField();
        jLabel18 = new JLabel();
        siteCodeField = new BaseLookup();
        jLabel14 = new JLabel();
        wholesaleField = new JCheckBox();
        discountField = new JFormattedTextField();
        promoButton = new JButton();
        oneTimePinButton = new JButton();
        gcAmountField = new JFormattedTextField();
        jLabel8 = new JLabel();
        transferButton = new JButton();
        jTabbedPane1 = new JTabbedPane();
        jScrollPane2 = new JScrollPane();
        withdrawalTable = new JTable();
        jPanel4 = new JPanel();
        jScrollPane3 = new JScrollPane();
        gcTable = new JTable();
        addGcButton = new JButton();
        removeGcButton = new JButton();

        setPreferredSize(new java.awt.Dimension(1100, 600));

        jSplitPane1.setDividerLocation(400);
        jSplitPane1.setName("jSplitPane1"); // NOI18N

        jPanel3.setName("jPanel3"); // NOI18N

        jPanel2.setName("jPanel2"); // NOI18N

        toDateFilter.setDateFormatString(dateFormat);
        toDateFilter.setName("toDateFilter"); // NOI18N

        customerCodeFilter.setLookupType(BaseLookup.LookupType.Customer);
        customerCodeFilter.setName("customerCodeFilter"); // NOI18N

        jLabel16.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel16.setText("To:");
        jLabel16.setName("jLabel16"); // NOI18N

        jLabel10.setText("Item:");
        jLabel10.setName("jLabel10"); // NOI18N

        itemCodeFilter.setLookupType(BaseLookup.LookupType.Item);
        itemCodeFilter.setName("itemCodeFilter"); // NOI18N

        fromDateFilter.setDateFormatString(dateFormat);
        fromDateFilter.setName("fromDateFilter"); // NOI18N

        jLabel6.setText("Customer:");
        jLabel6.setName("jLabel6"); // NOI18N

        filterButton.setMnemonic('L');
        filterButton.setText("Load");
        filterButton.setName("filterButton"); // NOI18N

        jLabel17.setText("Search:");
        jLabel17.setName("jLabel17"); // NOI18N

        documentNoFilter.setName("documentNoFilter"); // NOI18N

        // The status combo shows the converter's model. performFilter converts the chosen label
        // back with convertReverse.
        statusFilter.setModel(new TransactionStatusConverter().getModel());
        statusFilter.setName("statusFilter"); // NOI18N

        jLabel3.setText("Status:");
        jLabel3.setName("jLabel3"); // NOI18N

        jLabel7.setText("Date:");
        jLabel7.setName("jLabel7"); // NOI18N

        siteCodeFilter.setEnabled(false);
        siteCodeFilter.setLookupType(BaseLookup.LookupType.Site);
        siteCodeFilter.setName("siteCodeFilter"); // NOI18N

        jLabel19.setText("Site:");
        jLabel19.setName("jLabel19"); // NOI18N

        // Filter panel layout: labels in the first and third columns, lookups and the search field
        // in the second, dates, status and Load in the fourth.
        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addGap(22, 22, 22)
                        .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(jLabel10)
                            .addComponent(jLabel17)))
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jLabel6))
                    .addGroup(GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jLabel19)))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(itemCodeFilter, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                    .addComponent(customerCodeFilter, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                    .addComponent(documentNoFilter, GroupLayout.Alignment.TRAILING)
                    .addComponent(siteCodeFilter, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel16, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel3, GroupLayout.Alignment.TRAILING)
                    .addComponent(jLabel7, GroupLayout.Alignment.TRAILING))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(fromDateFilter, GroupLayout.PREFERRED_SIZE, 142, GroupLayout.PREFERRED_SIZE)
                    .addComponent(statusFilter, GroupLayout.PREFERRED_SIZE, 142, GroupLayout.PREFERRED_SIZE)
                    .addComponent(toDateFilter, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 142, GroupLayout.PREFERRED_SIZE)
                    .addComponent(filterButton, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 142, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(statusFilter, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabel3))
                    .addComponent(siteCodeFilter, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel19))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                        .addComponent(fromDateFilter, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabel7))
                    .addComponent(customerCodeFilter, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel6))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(toDateFilter, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel16)
                    .addComponent(itemCodeFilter, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel10))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(documentNoFilter, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel17, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
                    .addComponent(filterButton, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Each filter label is linked to the height of the control beside it so the rows stay
        // aligned.
        jPanel2Layout.linkSize(SwingConstants.VERTICAL, new Component[] {customerCodeFilter, jLabel6});

        jPanel2Layout.linkSize(SwingConstants.VERTICAL, new Component[] {itemCodeFilter, jLabel10});

        jPanel2Layout.linkSize(SwingConstants.VERTICAL, new Component[] {jLabel16, toDateFilter});

        jPanel2Layout.linkSize(SwingConstants.VERTICAL, new Component[] {fromDateFilter, jLabel7});

        jPanel2Layout.linkSize(SwingConstants.VERTICAL, new Component[] {jLabel19, siteCodeFilter});

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        // With the automatic row sorter, view row numbers can differ from list indexes. Code that
        // reads withdrawalsummaryList from a selected row converts the index first, as Task does.
        summaryTable.setAutoCreateRowSorter(true);
        summaryTable.setName("summaryTable"); // NOI18N

        // Seven read-only columns over withdrawalsummaryList. READ_WRITE keeps the table in step
        // when the list is cleared, refilled or has an element replaced.
        JTableBinding jTableBinding = SwingBindings.createJTableBinding(AutoBinding.UpdateStrategy.READ_WRITE, withdrawalsummaryList, summaryTable, "summaryTableElements");
        JTableBinding.ColumnBinding columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${withdrawalNo}"));
        columnBinding.setColumnName("Withdrawal No");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${siteCode.siteName}"));
        columnBinding.setColumnName("Site");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${customerCode}"));
        columnBinding.setColumnName("Customer Code");
        columnBinding.setColumnClass(entity.Customer.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${deliveryDate}"));
        columnBinding.setColumnName("Delivery Date");
        columnBinding.setColumnClass(Date.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${status}"));
        columnBinding.setColumnName("Status");
        columnBinding.setColumnClass(Character.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${createdDate}"));
        columnBinding.setColumnName("Created");
        columnBinding.setColumnClass(java.util.Date.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${updatedDate}"));
        columnBinding.setColumnName("Updated");
        columnBinding.setColumnClass(java.util.Date.class);
        columnBinding.setEditable(false);
        bindingGroup.addBinding(jTableBinding);
        jTableBinding.bind();
        jScrollPane1.setViewportView(summaryTable);
        // Column indexes follow the binding order above: 3 is Delivery Date, 4 Status, 5 Created
        // and 6 Updated. Reordering the bindings means changing these indexes.
        if (summaryTable.getColumnModel().getColumnCount() > 0) {
            summaryTable.getColumnModel().getColumn(0).setPreferredWidth(10);
            summaryTable.getColumnModel().getColumn(3).setPreferredWidth(10);
            summaryTable.getColumnModel().getColumn(3).setCellRenderer(dateRenderer);
            summaryTable.getColumnModel().getColumn(4).setMaxWidth(80);
            summaryTable.getColumnModel().getColumn(4).setCellRenderer(statusRenderer);
            summaryTable.getColumnModel().getColumn(5).setCellRenderer(new DateTimeRenderer());
            summaryTable.getColumnModel().getColumn(6).setCellRenderer(new DateTimeRenderer());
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
                .addGap(42, 42, 42))
        );

        jSplitPane1.setLeftComponent(jPanel3);

        jPanel1.setName("jPanel1"); // NOI18N
        jPanel1.setPreferredSize(new java.awt.Dimension(723, 500));

        jLabel2.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabel2.setText("Customer:");
        jLabel2.setName("jLabel2"); // NOI18N

        saveButton.setMnemonic('S');
        saveButton.setText("Save");
        saveButton.setName("saveButton"); // NOI18N

        jLabel5.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel5.setText("Approved Date:");
        jLabel5.setName("jLabel5"); // NOI18N

        preparedByField.setEnabled(false);
        preparedByField.setLookupType(BaseLookup.LookupType.User);
        preparedByField.setName("preparedByField"); // NOI18N

        // Every detail field follows the summary table's selected element. With nothing selected
        // the source is unreadable and the field shows null. READ_WRITE writes edits back into the
        // selected header.
        Binding binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, summaryTable, ELProperty.create("${selectedElement.preparedBy}"), preparedByField, BeanProperty.create("entity"), "preparedByFieldEntity");
        binding.setSourceNullValue(null);
        binding.setSourceUnreadableValue(null);
        bindingGroup.addBinding(binding);

        addDetailButton.setMnemonic('t');
        addDetailButton.setText("Add Item");
        addDetailButton.setName("addDetailButton"); // NOI18N
        addDetailButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                addDetailButtonActionPerformed(evt);
            }
        });

        withdrawalNoField.setEnabled(false);
        withdrawalNoField.setName("withdrawalNoField"); // NOI18N

        // Text fields show "" rather than null when there is no selection or no value.
        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, summaryTable, ELProperty.create("${selectedElement.withdrawalNo}"), withdrawalNoField, BeanProperty.create("text"), "withdrawalNoFieldText");
        binding.setSourceNullValue("");
        binding.setSourceUnreadableValue("");
        bindingGroup.addBinding(binding);

        documentDateField.setDateFormatString(dateFormat);
        documentDateField.setEnabled(false);
        documentDateField.setName("documentDateField"); // NOI18N

        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, summaryTable, ELProperty.create("${selectedElement.documentDate}"), documentDateField, BeanProperty.create("date"), "documentDateFieldDate");
        binding.setSourceNullValue(null);
        binding.setSourceUnreadableValue(null);
        bindingGroup.addBinding(binding);

        approvedDateField.setDateFormatString(dateFormat);
        approvedDateField.setEnabled(false);
        approvedDateField.setName("approvedDateField"); // NOI18N

        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, summaryTable, ELProperty.create("${selectedElement.approvedDate}"), approvedDateField, BeanProperty.create("date"), "approvedDateFieldDate");
        binding.setSourceNullValue(null);
        binding.setSourceUnreadableValue(null);
        bindingGroup.addBinding(binding);

        editButton.setMnemonic('E');
        editButton.setText("Edit");
        editButton.setName("editButton"); // NOI18N
        editButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                editButtonActionPerformed(evt);
            }
        });

        addButton.setMnemonic('A');
        addButton.setText("Add");
        addButton.setName("addButton"); // NOI18N

        withdrawalNoLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        withdrawalNoLabel.setText("Withdrawal No:");
        withdrawalNoLabel.setName("withdrawalNoLabel"); // NOI18N

        deleteDetailButton.setText("Remove Item");
        deleteDetailButton.setName("deleteDetailButton"); // NOI18N
        deleteDetailButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                deleteDetailButtonActionPerformed(evt);
            }
        });

        jLabel4.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel4.setText("Approved By:");
        jLabel4.setName("jLabel4"); // NOI18N

        approveButton.setMnemonic('v');
        approveButton.setText("Approve");
        approveButton.setName("approveButton"); // NOI18N
        approveButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                approveButtonActionPerformed(evt);
            }
        });

        approvedByField.setEnabled(false);
        approvedByField.setLookupType(BaseLookup.LookupType.User);
        approvedByField.setName("approvedByField"); // NOI18N

        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, summaryTable, ELProperty.create("${selectedElement.approvedBy}"), approvedByField, BeanProperty.create("entity"), "approvedByFieldEntity");
        binding.setSourceNullValue(null);
        binding.setSourceUnreadableValue(null);
        bindingGroup.addBinding(binding);

        jLabel11.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel11.setText("Delivery Date:");
        jLabel11.setName("jLabel11"); // NOI18N

        jSeparator1.setName("jSeparator1"); // NOI18N

        customerCodeField.setFilter("");
        customerCodeField.setEnabled(false);
        customerCodeField.setLookupType(BaseLookup.LookupType.Customer);
        customerCodeField.setName("customerCodeField"); // NOI18N

        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, summaryTable, ELProperty.create("${selectedElement.customerCode}"), customerCodeField, BeanProperty.create("entity"), "customerCodeFieldEntity");
        binding.setSourceNullValue(null);
        binding.setSourceUnreadableValue(null);
        bindingGroup.addBinding(binding);

        jLabel12.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel12.setText("Document Date:");
        jLabel12.setName("jLabel12"); // NOI18N

        printButton.setMnemonic('P');
        printButton.setText("Print");
        printButton.setName("printButton"); // NOI18N
        printButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                printButtonActionPerformed(evt);
            }
        });

        deliveryDateField.setDateFormatString(dateFormat);
        deliveryDateField.setEnabled(false);
        deliveryDateField.setName("deliveryDateField"); // NOI18N

        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, summaryTable, ELProperty.create("${selectedElement.deliveryDate}"), deliveryDateField, BeanProperty.create("date"), "deliveryDateFieldDate");
        binding.setSourceNullValue(null);
        binding.setSourceUnreadableValue(null);
        bindingGroup.addBinding(binding);

        jLabel13.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel13.setText("Prepared By:");
        jLabel13.setName("jLabel13"); // NOI18N

        totalAmountField.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#,##0.00"))));
        totalAmountField.setEnabled(false);
        totalAmountField.setName("totalAmountField"); // NOI18N

        // READ only: the total is shown but never written back from the field, so it changes only
        // through the header entity.
        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ, summaryTable, ELProperty.create("${selectedElement.totalAmount}"), totalAmountField, BeanProperty.create("value"), "totalAmountFieldValue");
        binding.setSourceNullValue(null);
        binding.setSourceUnreadableValue(null);
        bindingGroup.addBinding(binding);

        jLabel9.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel9.setText("Total Amount:");
        jLabel9.setName("jLabel9"); // NOI18N

        cancelButton.setText("Cancel");
        cancelButton.setName("cancelButton"); // NOI18N

        documentNoField.setEnabled(false);
        documentNoField.setName("documentNoField"); // NOI18N

        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, summaryTable, ELProperty.create("${selectedElement.documentNo}"), documentNoField, BeanProperty.create("text"), "documentNoFieldText");
        binding.setSourceNullValue("");
        binding.setSourceUnreadableValue("");
        bindingGroup.addBinding(binding);

        jLabel1.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel1.setText("Document No:");
        jLabel1.setName("jLabel1"); // NOI18N

        deleteButton.setText("Delete");
        deleteButton.setName("deleteButton"); // NOI18N

        previewButton.setText("Preview");
        previewButton.setName("previewButton"); // NOI18N
        previewButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                previewButtonActionPerformed(evt);
            }
        });

        scanButton.setMnemonic('c');
        scanButton.setText("Scan");
        scanButton.setName("scanButton"); // NOI18N
        scanButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                scanButtonActionPerformed(evt);
            }
        });

        customerCodeField.setFilter("");

        termsField.setEnabled(false);
        termsField.setLookupType(BaseLookup.LookupType.Terms);
        termsField.setName("termsField"); // NOI18N

        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, summaryTable, ELProperty.create("${selectedElement.termCode}"), termsField, BeanProperty.create("entity"), "termsFieldEntity");
        binding.setSourceNullValue(null);
        binding.setSourceUnreadableValue(null);
        bindingGroup.addBinding(binding);

        paymentLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        paymentLabel.setText("Payment:");
        paymentLabel.setName("paymentLabel"); // NOI18N

        cashField.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#,##0.00"))));
        cashField.setEnabled(false);
        cashField.setName("cashField"); // NOI18N

        // The converter turns the field's number into the Double the header's cash property takes,
        // and back.
        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, summaryTable, ELProperty.create("${selectedElement.cash}"), cashField, BeanProperty.create("value"), "cashFieldValue");
        binding.setSourceNullValue(null);
        binding.setSourceUnreadableValue(null);
        binding.setConverter(new DoubleConverter());
        bindingGroup.addBinding(binding);

        jLabel15.setText("Cash:");
        jLabel15.setName("jLabel15"); // NOI18N

        jFormattedTextField2.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#,##0.00"))));
        jFormattedTextField2.setEnabled(false);
        jFormattedTextField2.setName("jFormattedTextField2"); // NOI18N

        // Computed from three header values, for example 1,000 total − 600 cash − 300 GC = 100. No
        // null or unreadable value is set for this binding.
        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, summaryTable, ELProperty.create("${selectedElement.totalAmount - selectedElement.cash - selectedElement.gcAmount}"), jFormattedTextField2, BeanProperty.create("value"));
        bindingGroup.addBinding(binding);

        jLabel18.setText("Change:");
        jLabel18.setName("jLabel18"); // NOI18N

        siteCodeField.setEnabled(false);
        siteCodeField.setLookupType(BaseLookup.LookupType.Site);
        siteCodeField.setName("siteCodeField"); // NOI18N

        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, summaryTable, ELProperty.create("${selectedElement.siteCode}"), siteCodeField, BeanProperty.create("entity"), "siteCodeFieldEntity");
        binding.setSourceNullValue(null);
        binding.setSourceUnreadableValue(null);
        bindingGroup.addBinding(binding);

        jLabel14.setText("Site:");
        jLabel14.setName("jLabel14"); // NOI18N

        wholesaleField.setText("WS");
        wholesaleField.setEnabled(false);
        wholesaleField.setName("wholesaleField"); // NOI18N

        // The check box follows the customer's wholesale flag and shows false when no customer is
        // readable. The same flag chooses cost pricing in the terms listener, addDetail and scan.
        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, summaryTable, ELProperty.create("${selectedElement.customerCode.wholesale}"), wholesaleField, BeanProperty.create("selected"), "wholesaleFieldSelected");
        binding.setSourceNullValue(false);
        binding.setSourceUnreadableValue(false);
        bindingGroup.addBinding(binding);

        discountField.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#,##0"))));
        discountField.setHorizontalAlignment(SwingConstants.RIGHT);
        discountField.setEnabled(false);
        discountField.setName("discountField"); // NOI18N

        // Shows the customer's discount value, which canSave and customSave treat as the points
        // balance for POINTS terms.
        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, summaryTable, ELProperty.create("${selectedElement.customerCode.discount}"), discountField, BeanProperty.create("value"), "discountFieldValue");
        binding.setSourceNullValue(null);
        binding.setSourceUnreadableValue(null);
        bindingGroup.addBinding(binding);

        promoButton.setText("Enter Promo");
        promoButton.setName("promoButton"); // NOI18N
        promoButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                promoButtonActionPerformed(evt);
            }
        });

        oneTimePinButton.setText("OTP");
        oneTimePinButton.setName("oneTimePinButton"); // NOI18N
        oneTimePinButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                oneTimePinButtonActionPerformed(evt);
            }
        });

        gcAmountField.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#,##0.00"))));
        gcAmountField.setEnabled(false);
        gcAmountField.setName("gcAmountField"); // NOI18N

        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, summaryTable, ELProperty.create("${selectedElement.gcAmount}"), gcAmountField, BeanProperty.create("value"), "gcAmountFieldValue");
        binding.setSourceNullValue(null);
        binding.setSourceUnreadableValue(null);
        bindingGroup.addBinding(binding);

        jLabel8.setText("GC:");
        jLabel8.setName("jLabel8"); // NOI18N

        transferButton.setText("Transfer");
        transferButton.setName("transferButton"); // NOI18N
        transferButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                transferButtonActionPerformed(evt);
            }
        });

        jTabbedPane1.setName("jTabbedPane1"); // NOI18N

        jScrollPane2.setName("jScrollPane2"); // NOI18N

        withdrawalTable.setAutoCreateRowSorter(true);
        withdrawalTable.setName("withdrawalTable"); // NOI18N

        // Nine read-only columns over withdrawalList. enableColumn in updateButtonState and
        // withdrawalTableMouseClicked finds columns by these names, such as "Dispatch" for
        // releasedQuantity and "Price".
        jTableBinding = SwingBindings.createJTableBinding(AutoBinding.UpdateStrategy.READ_WRITE, withdrawalList, withdrawalTable, "receivingTableElements");
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${itemCode.itemGroupCode.itemGroupDesc}"));
        columnBinding.setColumnName("Group");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${itemCode.itemDesc}"));
        columnBinding.setColumnName("Description");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${releasedQuantity}"));
        columnBinding.setColumnName("Dispatch");
        columnBinding.setColumnClass(Double.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${price}"));
        columnBinding.setColumnName("Price");
        columnBinding.setColumnClass(Double.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${stringDiscount}"));
        columnBinding.setColumnName("Discount");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${amount}"));
        columnBinding.setColumnName("Amount");
        columnBinding.setColumnClass(Double.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${itemCode.available}"));
        columnBinding.setColumnName("Available");
        columnBinding.setColumnClass(Double.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${receiptNo}"));
        columnBinding.setColumnName("Promo");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${discount2}"));
        columnBinding.setColumnName("Promo Disc.");
        columnBinding.setColumnClass(Double.class);
        columnBinding.setEditable(false);
        bindingGroup.addBinding(jTableBinding);
        jTableBinding.bind();
        // Double clicks are sent to withdrawalTableMouseClicked, which can open the Price cell for
        // UNLOCK items.
        withdrawalTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                withdrawalTableMouseClicked(evt);
            }
        });
        jScrollPane2.setViewportView(withdrawalTable);
        // Indexes follow the binding order: 2 Dispatch, 3 Price, 5 Amount, 6 Available.
        // withdrawalTableMouseClicked relies on Price being column 3.
        if (withdrawalTable.getColumnModel().getColumnCount() > 0) {
            withdrawalTable.getColumnModel().getColumn(1).setPreferredWidth(200);
            withdrawalTable.getColumnModel().getColumn(2).setPreferredWidth(50);
            withdrawalTable.getColumnModel().getColumn(2).setCellEditor(new DoubleEditor("#,##0"));
            withdrawalTable.getColumnModel().getColumn(2).setCellRenderer(amountRenderer);
            withdrawalTable.getColumnModel().getColumn(3).setPreferredWidth(50);
            withdrawalTable.getColumnModel().getColumn(3).setCellEditor(new DoubleEditor("#,##0.00"));
            withdrawalTable.getColumnModel().getColumn(3).setCellRenderer(amountRenderer);
            withdrawalTable.getColumnModel().getColumn(5).setPreferredWidth(50);
            withdrawalTable.getColumnModel().getColumn(5).setCellEditor(new DoubleEditor("#,##0.00"));
            withdrawalTable.getColumnModel().getColumn(5).setCellRenderer(amountRenderer);
            withdrawalTable.getColumnModel().getColumn(6).setPreferredWidth(30);
            withdrawalTable.getColumnModel().getColumn(6).setCellRenderer(new QuantityRenderer());
            withdrawalTable.getColumnModel().getColumn(7).setPreferredWidth(10);
        }

        jTabbedPane1.addTab("Main", jScrollPane2);

        jPanel4.setName("jPanel4"); // NOI18N

        jScrollPane3.setName("jScrollPane3"); // NOI18N

        gcTable.setName("gcTable"); // NOI18N

        // Gift check table showing gcList's number and value, both read-only.
        jTableBinding = SwingBindings.createJTableBinding(AutoBinding.UpdateStrategy.READ_WRITE, gcList, gcTable);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${gcNo}"));
        columnBinding.setColumnName("GC No.");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${amount}"));
        columnBinding.setColumnName("Value");
        columnBinding.setColumnClass(Double.class);
        columnBinding.setEditable(false);
        bindingGroup.addBinding(jTableBinding);
        jTableBinding.bind();
        jScrollPane3.setViewportView(gcTable);

        addGcButton.setText("+");
        addGcButton.setName("addGcButton"); // NOI18N
        addGcButton.setPreferredSize(new java.awt.Dimension(51, 32));
        addGcButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                addGcButtonActionPerformed(evt);
            }
        });

        removeGcButton.setText("-");
        removeGcButton.setName("removeGcButton"); // NOI18N
        removeGcButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                removeGcButtonActionPerformed(evt);
            }
        });

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addComponent(jScrollPane3, GroupLayout.DEFAULT_SIZE, 619, Short.MAX_VALUE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(addGcButton, GroupLayout.DEFAULT_SIZE, 97, Short.MAX_VALUE)
                    .addComponent(removeGcButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane3, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addComponent(addGcButton, GroupLayout.DEFAULT_SIZE, 116, Short.MAX_VALUE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(removeGcButton, GroupLayout.DEFAULT_SIZE, 111, Short.MAX_VALUE))
        );

        jTabbedPane1.addTab("Gift Check", jPanel4);

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                        .addComponent(oneTimePinButton)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(transferButton)
                        .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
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
                        .addComponent(previewButton)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(printButton))
                    .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                        .addComponent(promoButton)
                        .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(scanButton)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(addDetailButton)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(deleteDetailButton))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addGap(21, 21, 21)
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(withdrawalNoLabel, GroupLayout.Alignment.TRAILING)
                                    .addComponent(jLabel2, GroupLayout.Alignment.TRAILING)
                                    .addComponent(paymentLabel, GroupLayout.Alignment.TRAILING)))
                            .addComponent(jLabel9, GroupLayout.Alignment.TRAILING)
                            .addComponent(jLabel13, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 104, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel4, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 104, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addComponent(totalAmountField, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(jLabel15)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(cashField, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE))
                            .addComponent(approvedByField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(preparedByField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(termsField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(withdrawalNoField)
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addComponent(customerCodeField, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(wholesaleField)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(discountField, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                                .addGap(2, 2, 2)))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(jLabel12)
                            .addComponent(jLabel1)
                            .addComponent(jLabel11)
                            .addComponent(jLabel5)
                            .addComponent(jLabel14)
                            .addComponent(jLabel8))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(documentDateField, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(documentNoField, GroupLayout.Alignment.TRAILING)
                            .addComponent(approvedDateField, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(deliveryDateField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(siteCodeField, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                            .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                                .addComponent(gcAmountField, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(jLabel18)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(jFormattedTextField2, GroupLayout.PREFERRED_SIZE, 84, GroupLayout.PREFERRED_SIZE))))
                    .addComponent(jSeparator1)
                    .addComponent(jTabbedPane1))
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                    .addComponent(withdrawalNoField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(withdrawalNoLabel))
                                .addGap(7, 7, 7)
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(customerCodeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(jLabel2, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE)))
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                    .addComponent(jLabel14)
                                    .addComponent(siteCodeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(documentDateField, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jLabel12)
                                        .addComponent(discountField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(wholesaleField)))))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(termsField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(documentNoField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel1)))
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addComponent(deliveryDateField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                    .addGroup(jPanel1Layout.createSequentialGroup()
                                        .addGap(7, 7, 7)
                                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                            .addComponent(preparedByField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(jLabel11)
                                            .addComponent(jLabel13, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE)))))
                            .addComponent(paymentLabel))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(jLabel5)
                            .addComponent(approvedDateField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(approvedByField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                    .addComponent(jLabel4))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(totalAmountField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel9)
                    .addComponent(cashField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel15)
                    .addComponent(jFormattedTextField2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel18)
                    .addComponent(gcAmountField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel8))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(addButton)
                    .addComponent(saveButton)
                    .addComponent(cancelButton)
                    .addComponent(editButton)
                    .addComponent(approveButton)
                    .addComponent(printButton)
                    .addComponent(deleteButton)
                    .addComponent(previewButton)
                    .addComponent(oneTimePinButton)
                    .addComponent(transferButton))
                .addGap(7, 7, 7)
                .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jTabbedPane1, GroupLayout.DEFAULT_SIZE, 261, Short.MAX_VALUE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(deleteDetailButton)
                    .addComponent(addDetailButton)
                    .addComponent(scanButton)
                    .addComponent(promoButton))
                .addContainerGap())
        );

        jPanel1Layout.linkSize(SwingConstants.VERTICAL, new Component[] {documentDateField, withdrawalNoField, withdrawalNoLabel});

        jPanel1Layout.linkSize(SwingConstants.VERTICAL, new Component[] {approvedDateField, jLabel4});

        jPanel1Layout.linkSize(SwingConstants.VERTICAL, new Component[] {jLabel11, jLabel5, preparedByField});

        jPanel1Layout.linkSize(SwingConstants.VERTICAL, new Component[] {customerCodeField, jLabel12});

        jPanel1Layout.linkSize(SwingConstants.VERTICAL, new Component[] {jLabel9, totalAmountField});

        jPanel1Layout.linkSize(SwingConstants.VERTICAL, new Component[] {termsField, paymentLabel});

        jPanel1Layout.linkSize(SwingConstants.VERTICAL, new Component[] {jLabel14, siteCodeField});

        jSplitPane1.setRightComponent(jPanel1);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jSplitPane1, GroupLayout.DEFAULT_SIZE, 1140, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jSplitPane1)
        );

        // Activates every binding added to the group. The three table bindings were bound one by
        // one above, as their column settings needed them in place.
        bindingGroup.bind();

        setBounds(0, 0, 1156, 574);
    }

    /**
     * Opens an item dialog for the header's site and adds one line per chosen item. Customer,
     * terms and site must be set first; otherwise a message is shown and nothing is added.
     */
    private void addDetailButtonActionPerformed(ActionEvent evt) {
        // Any cell edit in progress is ended before lines are added.
        endEditComponent(withdrawalTable);
        StringBuilder filter = new StringBuilder();
        for(int i = 0; i < withdrawalList.size(); i++)
            filter.append("AND item.ItemCode <> '").append(withdrawalList.get(i).getItemCode().getItemCode()).append("' ");
        
        Withdrawalsummary withdrawalsummary = (Withdrawalsummary)fetchEntityFromList();
        if(withdrawalsummary.getCustomerCode() == null) {
            JOptionPane.showMessageDialog(this, "Please select customer first.");
            return;
        }
        if(withdrawalsummary.getTermCode() == null) {
            JOptionPane.showMessageDialog(this, "Please select terms first.");
            return;
        }
        if(withdrawalsummary.getSiteCode() == null) {
            JOptionPane.showMessageDialog(this, "Please select site first.");
            return;
        }
        // The dialog lists items with their inventory for the header's site, using the base entity
        // manager.
        ItemWithInventoryDialog itemDialog = new ItemWithInventoryDialog(getMainMDI(), withdrawalsummary.getSiteCode().getSiteCode(), getBaseEntityManager());
        Point p = addDetailButton.getLocationOnScreen();
        // The dialog's right edge lines up with the button's right edge and its bottom sits 5 px
        // above the button. Example: button at x 900 and 100 wide with a 500-wide dialog gives x =
        // 900 − 500 + 100 = 500.
        p.move(p.x - itemDialog.getWidth() + addDetailButton.getWidth(), p.y - itemDialog.getHeight() - 5);
        itemDialog.setLocation(p);
        itemDialog.loadData();
        itemDialog.setVisible(true);
        
        // get item
        if(itemDialog.getPrimaryKeyList() != null) {
            for(int k = 0; k < itemDialog.getPrimaryKeyList().size(); k++) {
                try {
                    // The item is read under a pessimistic read lock. If it cannot be locked the
                    // exception goes to the catch below and the loop moves on to the next key.
                    Item item = entityManager.find(Item.class, itemDialog.getPrimaryKeyList().get(k), LockModeType.PESSIMISTIC_READ);
                    Withdrawal withdrawal = new Withdrawal();
                    withdrawal.setWithdrawalNo(withdrawalsummary);
                    
                    // numberOfItems is derived from the header's line list, so the change is fired
                    // by hand with the counts before and after the add for bound listeners.
                    int oldNumberOfItems = withdrawalsummary.getNumberOfItems();
                    withdrawalsummary.getWithdrawalList().add(withdrawal);
                    withdrawalsummary.firePropertyChange("numberOfItems", oldNumberOfItems, withdrawalsummary.getNumberOfItems());
                    
                    // The quantity shown in the Available column comes from the dialog, not from a
                    // new inventory query.
                    item.setAvailable((Double)itemDialog.getSecondaryKeyList().get(k));
                    withdrawal.setItemCode(item);
                    // Same price rule as the terms listener and the scan: wholesale customer gets
                    // cost, CARD terms get card price, all other terms get selling price.
                    if(withdrawalsummary.getCustomerCode() != null && withdrawalsummary.getCustomerCode().getWholesale()) {
                        withdrawal.setPrice(item.getCost());
                    }
                    else {
                        if(withdrawalsummary.getTermCode().getTermCode().equals("CARD"))
                            withdrawal.setPrice(item.getCardPrice());
                        else
                            withdrawal.setPrice(item.getSellingPrice());
                    }
                    // New lines are numbered from 1 here, for example the fourth line gets 4.
                    // customSave renumbers all lines from 0 in table order.
                    withdrawal.setSeq(withdrawalList.size() + 1);
                    withdrawalList.add(withdrawal);
                    // The new last row is selected with column 2 (Dispatch) so the quantity can be
                    // typed at once.
                    selectRow(withdrawalTable, withdrawalList.size() - 1);
                    withdrawalTable.editingStopped(null);
                    withdrawalTable.requestFocusInWindow();
                    withdrawalTable.setColumnSelectionInterval(2, 2); // select Released Quantity cell
                }
                catch(Exception e) {
                    // The local transaction is rolled back and a new one begun. The header and
                    // every listed line are merged back so the lists hold managed copies again
                    // before the next item is tried.
                    JOptionPane.showMessageDialog(this, "Record is currently being used by another user.");
                    entityManager.getTransaction().rollback();
                    entityManager.getTransaction().begin();
                    // The header is replaced at its own index with the merged instance the entity
                    // manager now tracks.
                    withdrawalsummaryList.set(withdrawalsummaryList.indexOf(fetchEntityFromList()), (Withdrawalsummary)entityManager.merge(fetchEntityFromList()));
                    for(int i = 0; i < withdrawalList.size(); i++)
                        withdrawalList.set(i, entityManager.merge(withdrawalList.get(i)));
                }
            }
        }
    }

    private void approveButtonActionPerformed(ActionEvent evt) {
        // When the base performEdit succeeds a local transaction is open, and each branch below
        // ends it with a commit or a rollback.
        if(performEdit(entityManager, summaryTable, withdrawalsummaryList)) {
            Withdrawalsummary w = (Withdrawalsummary)fetchEntityFromList();
            // Only a new ('N') record moves to approved ('A'). Approving also clears the sent flag
            // and records the local entity manager's copy of the login user and the current time.
            if(w.getStatus() == 'N') {
                w.setStatus('A');
                w.setSent(false);
                w.setApprovedBy(entityManager.merge(LoginInfo.getUser()));
                w.setApprovedDate(new Date());
                entityManager.getTransaction().commit();
                JOptionPane.showMessageDialog(this, w.getWithdrawalNo() + " has been approved.");
            }
            else {
                JOptionPane.showMessageDialog(this, "This record is already approved.");
                entityManager.getTransaction().rollback();
            }
            // Reloads the lines and button states so they match the new status.
            rowSelectionChanged();
        }
    }

    /**
     * Removes the selected lines, except that the table is never emptied and lines linked to a
     * payment or a return are kept with a message.
     */
    private void deleteDetailButtonActionPerformed(ActionEvent evt) {
        // The selected lines are collected as entities first, converting view rows to list
        // indexes, because each removal below shifts the later rows.
        List<Withdrawal> list = new ArrayList<Withdrawal>();
        for(int i = 0; i < withdrawalTable.getSelectedRows().length; i++) {
            list.add(withdrawalList.get(withdrawalTable.convertRowIndexToModel(withdrawalTable.getSelectedRows()[i])));
        }
        for(int i = 0; i < list.size(); i++) {
            // The row count is checked again for each line. Example: with three rows all selected,
            // two are removed and the third gives the "last remaining detail" message.
            if(withdrawalTable.getRowCount() <= 1)
                JOptionPane.showMessageDialog(this, "Cannot delete the last remaining detail. You may delete the header instead.");
            else {
                Withdrawal withdrawal = list.get(i);
                // A line can go only with no payments and no return. The message names the first
                // payment's number or the return's number.
                if(withdrawal.getPaymentList() == null || withdrawal.getPaymentList().isEmpty()) {
                    if(withdrawal.getReturnNo() == null) {
                        // The line leaves the table list, is removed through the local entity
                        // manager and leaves the header's list, with numberOfItems fired by hand
                        // as in addDetail.
                        withdrawal.setReleasedQuantity(0D);
                        withdrawalList.remove(withdrawal);
                        entityManager.remove(withdrawal);

                        Withdrawalsummary withdrawalsummary = (Withdrawalsummary)fetchEntityFromList();
                        int oldNumberOfItems = withdrawalsummary.getNumberOfItems();
                        withdrawalsummary.getWithdrawalList().remove(withdrawal);
                        withdrawalsummary.firePropertyChange("numberOfItems", oldNumberOfItems, withdrawalsummary.getNumberOfItems());
                        
                        selectRow(withdrawalTable, withdrawalList.size() - 1);
                        withdrawalTable.requestFocusInWindow();
                        withdrawalTable.setColumnSelectionInterval(2, 2); // select Released Quantity cell
                    }
                    else
                        JOptionPane.showMessageDialog(this, "Cannot delete the withdrawal due to dependency of return #: " + withdrawal.getReturnNo().getReturnNo());
                }
                else
                    JOptionPane.showMessageDialog(this, "Cannot delete the withdrawal due to dependency of payment #: " + withdrawal.getPaymentList().get(0).getPaymentNo().getPaymentNo());
            }
        }
    }

    private void printButtonActionPerformed(ActionEvent evt) {
        Withdrawalsummary ws = (Withdrawalsummary)fetchEntityFromList();
        // Print and Preview both pass the selected header's withdrawal number and the local entity
        // manager to ReportLoader.
        ReportLoader.printDeliveryReceipt(ws.getWithdrawalNo(), entityManager);
    }

    private void previewButtonActionPerformed(ActionEvent evt) {
        Withdrawalsummary ws = (Withdrawalsummary)fetchEntityFromList();
        ReportLoader.showDeliveryReceipt(ws.getWithdrawalNo(), entityManager);
    }

    private void scanButtonActionPerformed(ActionEvent evt) {
        // Terms are needed first because each scanned item's price depends on them.
        Withdrawalsummary withdrawalsummary = (Withdrawalsummary)fetchEntityFromList();
        if(withdrawalsummary.getTermCode() == null) {
            JOptionPane.showMessageDialog(this, "Please select terms first.");
            return;
        }
        
        Item item;
        Customer customer;
        User agent;
        // Keeps asking for labels. Each one that matches an item or a customer leads to another
        // prompt; Cancel, an empty label or an unmatched one ends the loop. agent is reset each
        // pass and takes part in the loop condition.
        do {
            item = null;
            customer = null;
            agent = null;
            final JTextField labelField = new JTextField();
            // Each typed key starts its own one-shot timer, and earlier timers are not stopped. So
            // the field is emptied 1,000 ms after the first keystroke of a burst, and a label has
            // to be submitted within that second.
            labelField.addKeyListener(new KeyListener() {
                @Override
                public void keyTyped(KeyEvent ke) {
                    Timer timer = new Timer(1000, new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            labelField.setText(labelField.getText() + "\r\n");
                            labelField.setText("");
                        }
                    });
                    timer.setRepeats(false);
                    timer.start();
                }

                @Override
                public void keyPressed(KeyEvent ke) {
                    // Every key press replaces the system clipboard content with an empty string.
                    StringSelection stringSelection = new StringSelection("");
                    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(stringSelection, null);
                }

                @Override
                public void keyReleased(KeyEvent ke) {
                }
            });
            // selectInitialValue is overridden so the label field, not the OK button, has focus
            // when the dialog opens.
            JOptionPane jop = new JOptionPane(new Object[]{new JLabel("Scan Label: "), labelField}, JOptionPane.INFORMATION_MESSAGE, JOptionPane.OK_CANCEL_OPTION) {
                @Override
                public void selectInitialValue() {
                    labelField.requestFocusInWindow();
                }
            };
            JDialog dialog = jop.createDialog("Barcode");
            dialog.setVisible(true);
            
            // A null value (dialog closed) or Cancel ends the whole scan loop, not just this
            // label.
            if(jop.getValue() == null || jop.getValue().equals(JOptionPane.CANCEL_OPTION))
                return;
            String value = labelField.getText();
            // Asterisks are removed and the text is upper-cased, for example "*ab-12*" becomes
            // "AB-12".
            value = value.replace("*", "").toUpperCase();
            // A label with a dash is looked up as an item's primary key. Any other non-empty label
            // is matched against itemSpecs of active items. The empty check stops substring(1)
            // from running on an empty string.
            if(value.contains("-"))
                item = entityManager.find(Item.class, value);
            else if(!value.isEmpty()) {
                Query itemQuery = entityManager.createQuery("SELECT item FROM Item item WHERE item.itemSpecs = :specs AND item.status = 'A' ");
                itemQuery.setParameter("specs", value);
                List<Item> itemList = itemQuery.getResultList();
                if(!itemList.isEmpty())
                    item = itemList.get(0);
                else {
                    // When nothing matches, the first character is dropped and the search runs
                    // once more. Example: "X12345" is tried, then "12345".
                    itemQuery.setParameter("specs", value.substring(1));
                    itemList = itemQuery.getResultList();
                    if(!itemList.isEmpty())
                        item = itemList.get(0);
                }
            }
            if(item != null) {
                // When the item already has lines, the last one found gets the added unit.
                // Otherwise a new line is created, and that needs a site.
                Withdrawal withdrawal = null;
                for(Withdrawal line : withdrawalList) {
                    if(line.getItemCode().equals(item))
                        withdrawal = line;
                }
                if(withdrawal == null) {
                    if(withdrawalsummary.getSiteCode() == null) {
                        JOptionPane.showMessageDialog(this, "Please select site first.");
                        return;
                    }
                    // A new line starts at quantity 0 and gets +1 below, so the first scan of an
                    // item gives 1.
                    withdrawal = new Withdrawal();
                    withdrawal.setReleasedQuantity(0D);
                    withdrawal.setSeq(withdrawalList.size() + 1);
                    withdrawalList.add(withdrawal);
                    selectRow(withdrawalTable, withdrawalList.size() - 1);
                    withdrawalTable.editingStopped(null);
                    withdrawalTable.requestFocusInWindow();
                    withdrawalTable.setColumnSelectionInterval(2, 2); // select Released Quantity cell

                    withdrawal.setWithdrawalNo(withdrawalsummary);

                    int oldNumberOfItems = withdrawalsummary.getNumberOfItems();
                    withdrawalsummary.getWithdrawalList().add(withdrawal);
                    withdrawalsummary.firePropertyChange("numberOfItems", oldNumberOfItems, withdrawalsummary.getNumberOfItems());
                    
                    withdrawal.setItemCode(item);
                    // Available quantity is read from Inventory for the header's site.
                    item.setAvailable(Inventory.getAvailableQuantity(withdrawal.getItemCode().getItemCode(), withdrawalsummary.getSiteCode().getSiteCode(), entityManager));
                }
                // The price is set only when the line has none, so scanning an existing line again
                // keeps its current price.
                if(withdrawal.getPrice() == null) {
                    if(withdrawalsummary.getCustomerCode() != null && withdrawalsummary.getCustomerCode().getWholesale())
                        withdrawal.setPrice(item.getCost());
                    else if(withdrawalsummary.getTermCode().getTermCode().equals("CARD"))
                        withdrawal.setPrice(item.getCardPrice());
                    else
                        withdrawal.setPrice(item.getSellingPrice());
                }
                // Each scan adds one unit. Three scans of the same label give a quantity of 3 on
                // one line.
                withdrawal.setReleasedQuantity(withdrawal.getReleasedQuantity() + 1);
            }
            else if(value != null && !value.isEmpty()) { // check for other fields like customer etc.
                // A label that is not an item is tried as a customer primary key. When it matches,
                // the header takes that customer and the lines are repriced: wholesale gives cost,
                // CARD terms give card price, and other terms keep each line's price.
                customer = entityManager.find(Customer.class, value);
                if(customer != null) {
                    withdrawalsummary.setCustomerCode(customer);
                    for(Withdrawal withdrawal : withdrawalList) {
                        if(withdrawalsummary.getCustomerCode() != null && withdrawalsummary.getCustomerCode().getWholesale())
                            withdrawal.setPrice(withdrawal.getItemCode().getCost());
                        else if(withdrawalsummary.getTermCode().getTermCode().equals("CARD"))
                            withdrawal.setPrice(withdrawal.getItemCode().getCardPrice());
                        if(withdrawal.getItemCode().getDiscount() != null && withdrawal.getReleasedQuantity() != null) {
                            // The item's discount is multiplied by the quantity and the result is
                            // used as a percentage of the line amount. Example: discount 5,
                            // quantity 2 and amount 1,000 give 10 / 100 × 1,000 = 100.
                            double totalDiscount = withdrawal.getItemCode().getDiscount() * withdrawal.getReleasedQuantity();
                            withdrawal.setDiscount((totalDiscount / 100) * withdrawal.getAmount());
                        }
                    }
                }
                else
                    JOptionPane.showMessageDialog(this, "Item does not exist.");
            }
        } while(item != null || customer != null || agent != null);
    }

    /**
     * Applies a promo code to the lines as a promo percentage, with the code stored in receiptNo,
     * which the Promo column shows.
     */
    private void promoButtonActionPerformed(ActionEvent evt) {
        Withdrawalsummary ws = (Withdrawalsummary)fetchEntityFromList();
        final JTextField promoField = new JTextField();
        JOptionPane jop = new JOptionPane(new Object[]{new JLabel("Enter Promo Code: "), promoField}, JOptionPane.INFORMATION_MESSAGE, JOptionPane.OK_CANCEL_OPTION) {
            @Override
            public void selectInitialValue() {
                promoField.requestFocusInWindow();
            }
        };
        JDialog dialog = jop.createDialog("Promo Rate");
        dialog.setVisible(true);
        // Only OK goes on; Cancel or closing the dialog changes nothing.
        if(jop.getValue() != null && jop.getValue().equals(JOptionPane.OK_OPTION)) {
            // An order-wide promo is looked for first: an active promo on item code 'PROMOS' with
            // this code whose end date is after now or not set.
            Query query = entityManager.createQuery("SELECT p FROM Promo p WHERE p.itemCode.itemCode = 'PROMOS' AND p.promoCode = :promo AND p.status = 'A' AND (p.endDate > :currentDate OR p.endDate IS NULL) ");
            query.setParameter("promo", promoField.getText());
            query.setParameter("currentDate", new Date());
            List<Promo> promoList = query.getResultList();
            if(!promoList.isEmpty()) {
                Promo promo = promoList.get(0);
                float percent = 0;
                for(Withdrawal w : withdrawalList)
                    w.setPromoPercentage(0f);
                // Every line gets the same percentage: the promo's percent, or else its price over
                // the header's original total. Example: price 100 on an original total of 2,000
                // gives 0.05.
                if(promo.getPercent() != null)
                    percent = promo.getPercent();
                else
                    percent = (float)(promo.getPrice() / ws.getOrigTotalAmount());
                for(Withdrawal w : withdrawalList) {
                    w.setPromoPercentage(percent);
                    w.setReceiptNo(promoField.getText());
                }
            }
            else {
                // add by item
                boolean found = false;
                // Without an order-wide match, each line looks for an active promo on its own item
                // with this code. Lines without one keep their current percentage and promo code.
                for(Withdrawal withdrawal : withdrawalList) {
                    Query itemPromoQuery = entityManager.createQuery("SELECT p FROM Promo p WHERE p.itemCode = :item AND p.promoCode = :promo AND p.status = 'A' AND (p.endDate > :currentDate OR p.endDate IS NULL) ");
                    itemPromoQuery.setParameter("item", withdrawal.getItemCode());
                    itemPromoQuery.setParameter("currentDate", new Date());
                    itemPromoQuery.setParameter("promo", promoField.getText());
                    List<Promo> itemPromoList = itemPromoQuery.getResultList();
                    if(!itemPromoList.isEmpty()) {
                        withdrawal.setPromoPercentage(0f);
                        Promo promo = itemPromoList.get(0);
                        // The percentage is the promo's percent, or else its price over the line
                        // price. Example: price 50 on a line price of 500 gives 0.1.
                        if(promo.getPercent() != null)
                            withdrawal.setPromoPercentage(promo.getPercent());
                        else
                            withdrawal.setPromoPercentage((float)(promo.getPrice() / withdrawal.getPrice()));
                        withdrawal.setReceiptNo(promoField.getText());
                        found = true;
                    }
                }
                // The message appears only when no line found a promo.
                if(!found)
                    JOptionPane.showMessageDialog(this, "Invalid Promo!");
            }
        }
    }

    private void oneTimePinButtonActionPerformed(ActionEvent evt) {
        try {
            // The remote entity manager is created on first use and kept for later calls.
            if(remoteEntityManager == null)
                remoteEntityManager = java.beans.Beans.isDesignTime() ? null : javax.persistence.Persistence.createEntityManagerFactory("WisechoicePU").createEntityManager();
            // Cancel gives null, and a null or non-numeric entry makes parseInt throw. Any
            // exception here, this included, ends with the same connection message in the catch.
            String otp = JOptionPane.showInputDialog("Enter OTP");
            int pin = Integer.parseInt(otp);
            String query = "SELECT OtpID FROM otp";
            remoteEntityManager.getTransaction().begin();
            // The stored PIN is read over the remote manager's JDBC connection, inside the
            // transaction begun just above, from the first row of table otp.
            Connection conn = remoteEntityManager.unwrap(java.sql.Connection.class);
            Statement stmt = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
            ResultSet rs = stmt.executeQuery(query);
            rs.next();
            // A match enables Edit, sets the ewt flag on the selected header and replaces the
            // stored PIN. nextInt(9999) gives a value from 0 to 9998.
            if(rs.getInt(1) == pin) {
                editButton.setEnabled(true);
                
                // replace the used pin with a new one
                SecureRandom rand = new SecureRandom();
                int newPin = rand.nextInt(9999);
                query = "UPDATE otp SET OtpID = " + newPin;
                stmt.executeUpdate(query);
                
                Withdrawalsummary withdrawalsummary = (Withdrawalsummary)fetchEntityFromList();
                withdrawalsummary.setEwt(true);
            }
            else {
                JOptionPane.showMessageDialog(this, "Invalid OTP");
            }
            // The statement is closed and the remote transaction committed whether or not the PIN
            // matched; only a match writes a new PIN.
            stmt.close();
            
            remoteEntityManager.getTransaction().commit();
        }
        catch(Exception e) {
            JOptionPane.showMessageDialog(null, "Internet connection required.");
        }
    }

    /**
     * Claims a gift check for the selected header on the remote database and adds it to gcList.
     * The remote transaction is left open, so customSave commits the claim and performCancel rolls
     * it back.
     */
    private void addGcButtonActionPerformed(ActionEvent evt) {
        try {
            if(remoteEntityManager == null)
                remoteEntityManager = java.beans.Beans.isDesignTime() ? null : javax.persistence.Persistence.createEntityManagerFactory("WisechoicePU").createEntityManager();
        }
        catch(Exception e) {
            JOptionPane.showMessageDialog(null, "Internet connection required.");
            return;
        }
        // Nothing happens when the input is cancelled, empty, or equal to a GcDto already listed,
        // compared by a GcDto built from the number with a null amount.
        String gcNo = JOptionPane.showInputDialog("Enter GC Number");
        if(gcNo == null || gcNo.isEmpty() || gcList.contains(new GcDto(Utility.toInt(gcNo), null)))
            return;
        Withdrawalsummary withdrawalsummary = (Withdrawalsummary)fetchEntityFromList();
        // Only numbers without a dash are handled; an entry with a dash returns without a message.
        if(!gcNo.contains("-")) {
            // Matches a detail with this number in an active booklet of document type 'G' that is
            // free or already linked to this withdrawal. A detail claimed by another withdrawal
            // gives the "already used" message.
            Query bookletdetailQuery = remoteEntityManager.createQuery("SELECT b FROM Bookletdetail b WHERE b.bookletNo.status = 'A' AND b.bookletNo.documentType = :type AND b.gcNo = :gcNo AND (b.withdrawalNo IS NULL OR b.withdrawalNo = :withdrawalNo)");
            try {
                bookletdetailQuery.setParameter("gcNo", Integer.parseInt(gcNo));
            }
            catch(NumberFormatException ex) {
                JOptionPane.showMessageDialog(this, "Invalid Gc #.");
                return;
            }
            bookletdetailQuery.setParameter("withdrawalNo", withdrawalsummary.getWithdrawalNo());
            bookletdetailQuery.setParameter("type", 'G');
            List<Bookletdetail> list = bookletdetailQuery.getResultList();
            if(list.isEmpty())
                JOptionPane.showMessageDialog(this, "Gc No. " + gcNo + " is already used or is not available.");
            else {
                // A booklet whose expiry date is before now is refused, and no transaction is
                // started.
                if(list.get(0).getBookletNo().getExpiryDate() != null && list.get(0).getBookletNo().getExpiryDate().before(new Date())) {
                    JOptionPane.showMessageDialog(this, "Gc No. " + gcNo + " is expired.");
                    return;
                }
                // A transaction is begun only if none is open, so several claims can share the one
                // that customSave later commits.
                if(!remoteEntityManager.getTransaction().isActive())
                    remoteEntityManager.getTransaction().begin();
                bookletdetail = remoteEntityManager.merge(list.get(0));
                bookletdetail.setWithdrawalNo(withdrawalsummary.getWithdrawalNo());
                // The new row carries the booklet's value as its amount, and computeGc refreshes
                // the header's GC amount and number list.
                gcList.add(new GcDto(bookletdetail.getGcNo(), bookletdetail.getBookletNo().getValue()));
                computeGc(withdrawalsummary);
            }
        }
    }

    private void withdrawalTableMouseClicked(MouseEvent evt) {
        // Only a double click on view column 3 (Price), and only while adding or editing.
        if(evt.getClickCount() == 2 && withdrawalTable.getSelectedColumn() == 3 && formState != BaseForm.FormState.NORMAL) {
            Withdrawal withdrawal = withdrawalList.get(withdrawalTable.convertRowIndexToModel(withdrawalTable.getSelectedRow()));
            // For items whose group code is "UNLOCK" in any case, the Price column is made
            // editable only long enough to open this one cell's editor, then set read-only again.
            if(withdrawal.getItemCode().getItemGroupCode().getItemGroupCode().toUpperCase().equals("UNLOCK")) {
                enableColumn(withdrawalTable, "Price", true);
                withdrawalTable.editCellAt(withdrawalTable.getSelectedRow(), withdrawalTable.getSelectedColumn());
                enableColumn(withdrawalTable, "Price", false);
            }
        }
    }

    private void editButtonActionPerformed(ActionEvent evt) {
    }

    private void transferButtonActionPerformed(ActionEvent evt) {
        try {
            if(remoteEntityManager == null)
                remoteEntityManager = java.beans.Beans.isDesignTime() ? null : javax.persistence.Persistence.createEntityManagerFactory("WisechoicePU").createEntityManager();
        }
        catch(Exception e) {
            JOptionPane.showMessageDialog(null, "Internet connection required.");
            return;
        }
        // The source site starts as the header's site. Both lookups search sites through the
        // remote entity manager.
        final Withdrawalsummary refSummary = (Withdrawalsummary)fetchEntityFromList();
        final BaseLookup from = new BaseLookup();
        from.setEntityManager(remoteEntityManager);
        from.setLookupType(BaseLookup.LookupType.Site);
        from.setEntity(refSummary.getSiteCode());
        final BaseLookup to = new BaseLookup();
        to.setEntityManager(remoteEntityManager);
        to.setLookupType(BaseLookup.LookupType.Site);
        JOptionPane jop = new JOptionPane(new Object[]{new JLabel("From: "), from, new JLabel("To: "), to}, JOptionPane.INFORMATION_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
        JDialog dialog = jop.createDialog("Select Receiving Site");
        dialog.setVisible(true);
        // The transfer starts whenever both sites are set after the dialog closes.
        if(from.getEntity() != null && to.getEntity() != null) {
            // The progress pane has no buttons, so only Task.done closes it.
            final JOptionPane progressPane = new JOptionPane(new Object[]{progressBar}, JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION, null, new Object[]{}, null);
            final JDialog progressDialog = progressPane.createDialog("Processing...");
            // Task is started from a separate thread while setVisible below blocks in the modal
            // progress dialog until Task.done hides it.
            new Thread(new Runnable() {
                public void run() {
                    Task task = new Task((Site)from.getEntity(), (Site)to.getEntity(), remoteEntityManager, progressDialog);
                    task.execute();
                }
            }).start();
            progressDialog.setVisible(true);
        }
    }

    private void removeGcButtonActionPerformed(ActionEvent evt) {
        // Removes the selected gift check: its link is cleared on the remote database and the
        // header's GC totals are recomputed.
        Withdrawalsummary summary = (Withdrawalsummary)fetchEntityFromList();
        // The selected view row is converted to a list index; with no selection nothing happens.
        GcDto dto = gcTable.getSelectedRow() == -1 ? null : gcList.get(gcTable.convertRowIndexToModel(gcTable.getSelectedRow()));
        if(dto != null) {
            try {
                if(remoteEntityManager == null)
                    remoteEntityManager = java.beans.Beans.isDesignTime() ? null : javax.persistence.Persistence.createEntityManagerFactory("WisechoicePU").createEntityManager();
                if(!remoteEntityManager.getTransaction().isActive())
                    remoteEntityManager.getTransaction().begin();
                // The native update clears this gift check's link inside the open remote
                // transaction. customSave commits it, and performCancel rolls it back and so
                // restores the link.
                remoteEntityManager.createNativeQuery("UPDATE bookletdetail set withdrawalNo = null WHERE bookletdetail.gcNo = ?").setParameter(1, dto.getGcNo()).executeUpdate();
                gcList.remove(dto);
                computeGc(summary);
            }
            catch(Exception e) {
                JOptionPane.showMessageDialog(null, "Internet connection required.");
                return;
            }
        }
    }
    
    @Override
    protected boolean canDelete() {
        // Deletion is always allowed here; performDelete applies its own checks.
        return true;
    }

    @Override
    protected boolean canSave() {
        // Blocks the save when a stock item lacks available quantity, or when POINTS terms exceed
        // the customer's balance.
        Withdrawalsummary withdrawalsummary = (Withdrawalsummary)fetchEntityFromList();
        
        // Quantities are summed per item code across lines. Example: item A on two lines with 2
        // and 3 gives 5. Every line must have a released quantity, as it is unboxed here.
        HashMap distinctItemMap = new HashMap();
        for(int i = 0; i < withdrawalList.size(); i++) {
            String item = withdrawalList.get(i).getItemCode().getItemCode();
            double quantity = withdrawalList.get(i).getReleasedQuantity();
            if(distinctItemMap.containsKey(item)) {
                quantity += (Double)distinctItemMap.get(item);
                distinctItemMap.remove(item);
            }
            distinctItemMap.put(item, quantity);
        }
        
        // Only items in an inventory group are checked. An item on several lines is checked once
        // per line with the same totals.
        for(Withdrawal withdrawal : withdrawalList) {
            Item item = withdrawal.getItemCode();
            if(item.getItemGroupCode().isInventory()) {
                double quantity = 0D;
                if(prevQuantityMap.containsKey(item.getItemCode()))
                    quantity = (Double)prevQuantityMap.get(item.getItemCode());
                String site = withdrawalsummary.getSiteCode().getSiteCode();
                double available = Inventory.getAvailableQuantity(item.getItemCode(), site, entityManager);
                // Requested total less what the record already held must not exceed what is
                // available now. Example: held 5, now 8, available 2 gives 3 > 2, and the message
                // shows 2 + 5 = 7 as the current stock.
                if(((Double)distinctItemMap.get(item.getItemCode())).doubleValue() - quantity > available) {
                    JOptionPane.showMessageDialog(this, "Not enough quantity for item " + item.toString() + "\r\nCurrent stock is only " + new DecimalFormat("#,##0.00").format(available + quantity));
                    return false;
                }
            }
        }
        
        // For POINTS terms the customer's discount value is the points balance, read fresh from
        // the remote database. For the customer of the last save, what customSave gives back
        // first is added: the old total it deducted, less the points it earned. Any failure to
        // reach the remote database blocks the save.
        if(withdrawalsummary.getTermCode().getTermCode().equals("POINTS")) { // check if customer has enough points
            try {
                if(remoteEntityManager == null)
                    remoteEntityManager = java.beans.Beans.isDesignTime() ? null : javax.persistence.Persistence.createEntityManagerFactory("WisechoicePU").createEntityManager();
                Customer customer = remoteEntityManager.find(Customer.class, withdrawalsummary.getCustomerCode().getCustomerCode());
                remoteEntityManager.refresh(customer);
                // Example: a balance of 300 for the same customer with an old total of 400 gives
                // 300 + 400 − 0 = 700, enough for a new total of 650. Any other customer is
                // checked against the 300 alone.
                if(customer.getDiscount().floatValue() + (customer.getCustomerCode().equals(oldCustomerCode) ? oldTotalAmount - oldPoints : 0) < withdrawalsummary.getTotalAmount()) {
                    JOptionPane.showMessageDialog(this, "Not enough points to use as payment.");
                    return false;
                }
                return true;
            }
            catch(Exception e) {
                JOptionPane.showMessageDialog(this, "No internet connection. Cannot use points as of this time.");
                return false;
            }
        }
        return true;
    }

    @Override
    protected void rowSelectionChanged() {
        // A new sorter drops the previous header's sort. Both lists are emptied before the new
        // header's lines and gift checks are loaded.
        withdrawalTable.setRowSorter(new TableRowSorter(withdrawalTable.getModel()));
        withdrawalList.clear();
        gcList.clear();
        withdrawalTable.getTableHeader().resizeAndRepaint();
        if(summaryTable.getSelectedRow() != -1) {
            Withdrawalsummary withdrawalsummary = (Withdrawalsummary)fetchEntityFromList();
            // Lines are copied from the selected header and sorted by Withdrawal's own ordering.
            // The first row is selected and scrolled into view.
            withdrawalList.addAll(withdrawalsummary.getWithdrawalList());
            Collections.sort(withdrawalList);
            if(!withdrawalList.isEmpty()) {
                withdrawalTable.setRowSelectionInterval(0, 0);
                withdrawalTable.scrollRectToVisible(withdrawalTable.getCellRect(0, 0, true));
            }
            // Gift checks come from the remote database; on failure getGcList gives an empty list,
            // so the selection still loads.
            gcList.addAll(getGcList(withdrawalsummary));
        }
        updateButtonState();
        super.rowSelectionChanged();
    }
    
    private void updateButtonState() {
        // With no selected header this value can be null. The loop at the end touches it only when
        // lines are listed, and rowSelectionChanged lists lines only for a selected header.
        Withdrawalsummary withdrawalsummary = (Withdrawalsummary)fetchEntityFromList();
        // All actions start disabled and the detail columns editable. The rules below enable
        // actions only in NORMAL state and with a line row selected.
        approveButton.setEnabled(false);
        printButton.setEnabled(false);
        previewButton.setEnabled(false);
        editButton.setEnabled(false);
        oneTimePinButton.setEnabled(false);
        deleteButton.setEnabled(false);
        transferButton.setEnabled(false);
        enableColumn(withdrawalTable, "Dispatch", true);
        enableColumn(withdrawalTable, "Received", true);
        enableColumn(withdrawalTable, "Discount", true);
        // Price is editable for the ADMIN group or when the login's site allows price edits.
        if(LoginInfo.getUser().getGroupCode().getGroupCode().equals("ADMIN") || (LoginInfo.getSite() != null && LoginInfo.getSite().isEditPrice()))
            enableColumn(withdrawalTable, "Price", true);
        else
            enableColumn(withdrawalTable, "Price", false);
        if(withdrawalTable.getSelectedRow() != -1) {
            if(formState == BaseForm.FormState.NORMAL) {
                // Transfer needs TRANSFER terms, an approved record not yet transferred, the
                // "Transfer" right, and a delivery date less than 86,400,000 ms (24 hours) ago
                // unless the user is ADMIN. Example: delivered yesterday 10:00 is still inside at
                // 09:00 today, and outside at 11:00.
                if(withdrawalsummary.getTermCode() != null && withdrawalsummary.getTermCode().getTermCode().equals("TRANSFER") && 
                        !withdrawalsummary.isTransferred() && withdrawalsummary.getStatus() == 'A' && LoginInfo.hasRights(baseTitle + " - Transfer") &&
                        (new Date().getTime() - withdrawalsummary.getDeliveryDate().getTime() < 86400000 || LoginInfo.getUser().getGroupCode().getGroupCode().equals("ADMIN")))
                    transferButton.setEnabled(true);
                // Approve needs a new record, the "Approve" right, and the same 24-hour window
                // unless ADMIN.
                if(withdrawalsummary.getStatus() == 'N' && LoginInfo.hasRights(baseTitle + " - Approve") && 
                        (new Date().getTime() - withdrawalsummary.getDeliveryDate().getTime() < 86400000 || LoginInfo.getUser().getGroupCode().getGroupCode().equals("ADMIN")))
                    approveButton.setEnabled(true);
                // OTP needs an approved record within 24 hours of delivery; ADMIN gets no
                // exemption here.
                if(withdrawalsummary.getStatus() == 'A' && new Date().getTime() - withdrawalsummary.getDeliveryDate().getTime() < 86400000)
                    oneTimePinButton.setEnabled(true);
                if(LoginInfo.hasRights(baseTitle + " - Print")) {
                    previewButton.setEnabled(true);
                    printButton.setEnabled(true);
                }
                // Edit is allowed on a new record with the "Edit" right inside the 24-hour window
                // or for ADMIN, and on an approved record with the "Edit Approved" right.
                if(withdrawalsummary.getStatus() == 'N' && LoginInfo.hasRights(baseTitle + " - Edit") &&
                        (new Date().getTime() - withdrawalsummary.getDeliveryDate().getTime() < 86400000 || LoginInfo.getUser().getGroupCode().getGroupCode().equals("ADMIN")))
                    editButton.setEnabled(true);
                if(withdrawalsummary.getStatus() == 'A' && LoginInfo.hasRights(baseTitle + " - Edit Approved"))
                    editButton.setEnabled(true);
                // Delete is allowed for any status except cancelled ('C'), with the "Delete"
                // right.
                if(withdrawalsummary.getStatus() != 'C' && LoginInfo.hasRights(baseTitle + " - Delete"))
                    deleteButton.setEnabled(true);
                // Records of type 'S' lose edit, approve, delete, print and preview whatever the
                // rights, while transfer and OTP keep their own rules.
                if(withdrawalsummary.getType() != null && withdrawalsummary.getType().equals('S')) {
                    editButton.setEnabled(false);
                    approveButton.setEnabled(false);
                    deleteButton.setEnabled(false);
                    printButton.setEnabled(false);
                    previewButton.setEnabled(false);
                }
                // When viewing in NORMAL state the detail columns are read-only again.
                enableColumn(withdrawalTable, "Dispatch", false);
                enableColumn(withdrawalTable, "Received", false);
                enableColumn(withdrawalTable, "Price", false);
                enableColumn(withdrawalTable, "Discount", false);
            }
            else {
                // While adding or editing, the customer field is enabled only for logins with the
                // "Edit Customer" right.
                customerCodeField.setEnabled(LoginInfo.hasRights(baseTitle + " - Edit Customer"));
            }
        }
        // update available
        for(Withdrawal withdrawal : withdrawalList) {
            // Each listed item's Available value is refreshed from Inventory for the header's
            // site.
            if(withdrawal.getItemCode() != null)
                withdrawal.getItemCode().setAvailable(Inventory.getAvailableQuantity(withdrawal.getItemCode().getItemCode(), withdrawalsummary.getSiteCode().getSiteCode(), entityManager));
        }
    }

    @Override
    protected Object performAdd(ActionEvent evt) {
        // An empty map means canSave checks a new record's full quantities against stock.
        prevQuantityMap = new HashMap();
        Withdrawalsummary withdrawalsummary = (Withdrawalsummary)super.performAdd(evt);
        // New records start with customer C-0001, the code customSave and performEdit exclude from
        // earning points.
        withdrawalsummary.setCustomerCode(entityManager.find(Customer.class, "C-0001"));
        // The login's user belongs to another entity manager; this form's own copy is stored, as
        // approve does for approvedBy.
        withdrawalsummary.setPreparedBy(entityManager.merge(LoginInfo.getUser()));
        return withdrawalsummary;
    }

    @Override
    protected void performEdit(ActionEvent evt) { 
        // The selected line row is restored after the base edit.
        int row = withdrawalTable.getSelectedRow();
        super.performEdit(evt);
        selectRow(withdrawalTable, row);
        // The edit was refused (for example the record is locked), so no baseline is taken.
        if(formState != BaseForm.FormState.EDIT)
            return;
        Withdrawalsummary withdrawalsummary = (Withdrawalsummary)fetchEntityFromList();
        // Only one of the two baselines is set, depending on the terms at the start of the edit.
        // customSave gives both back to this customer before it applies the record as saved.
        oldCustomerCode = withdrawalsummary.getCustomerCode().getCustomerCode();
        // Example: POINTS terms with total 400 give oldTotalAmount 400 and leave oldPoints at 0.
        // Other terms with total 1,250 give floor(1,250 / 200) = 6 points for customer type 'W'
        // and 12 otherwise.
        if(withdrawalsummary.getTermCode().getTermCode().equals("POINTS")) {
            oldTotalAmount = withdrawalsummary.getTotalAmount();
        }
        else if(!oldCustomerCode.equals("C-0001")) {
            Double divisor;
            if(withdrawalsummary.getCustomerCode().getType() == 'W')
                divisor = 200D;
            else
                divisor = 100D;
            oldPoints = Double.valueOf(Math.floor(withdrawalsummary.getTotalAmount() / divisor)).floatValue();
        }
        // Editing an approved record takes over the approval date and user at the start of the
        // edit.
        if(withdrawalsummary.getStatus() == 'A') {
            withdrawalsummary.setApprovedDate(new Date());
            withdrawalsummary.setApprovedBy(entityManager.merge(LoginInfo.getUser()));
        }
        // Item quantities are summed the same way canSave does. Example: item A on lines of 2 and
        // 3 is stored as 5.
        prevQuantityMap = new HashMap();
        for(int i = 0; i < withdrawalList.size(); i++) {
            String item = withdrawalList.get(i).getItemCode().getItemCode();
            double quantity = withdrawalList.get(i).getReleasedQuantity();
            if(prevQuantityMap.containsKey(item)) {
                quantity += (Double)prevQuantityMap.get(item);
                prevQuantityMap.remove(item);
            }
            prevQuantityMap.put(item, quantity);
        }
    }

    @Override
    protected void customSave() {
        // On add, oldCustomerCode is null, so nothing is given back and only the new charge or
        // points are applied.
        Withdrawalsummary withdrawalsummary = (Withdrawalsummary)fetchEntityFromList();
        // generate withdrawal no
        if(formState == BaseForm.FormState.ADD)
            withdrawalsummary.setWithdrawalNo(generateSeries("WD-" + withdrawalsummary.getSiteCode().getSiteCode() + "-"));
        
        // update sequence
        for(int i = 0; i < withdrawalList.size(); i++)
            withdrawalList.get(i).setSeq(i);
        
        // The remote transaction may already be open from gift check changes, and these writes
        // join it.
        if(remoteEntityManager == null)
            remoteEntityManager = java.beans.Beans.isDesignTime() ? null : javax.persistence.Persistence.createEntityManagerFactory("WisechoicePU").createEntityManager();
        if(!remoteEntityManager.getTransaction().isActive())
            remoteEntityManager.getTransaction().begin();
        // Every listed gift check gets the withdrawal number, which a new record only has now.
        for(GcDto dto : gcList)
            remoteEntityManager.createNativeQuery("UPDATE bookletdetail SET withdrawalNo = ? WHERE gcNo = ?").setParameter(1, withdrawalsummary.getWithdrawalNo()).setParameter(2, dto.getGcNo()).executeUpdate();
        // The current customer is looked up in the remote database by code; its balance is the
        // discount value.
        Customer customer = remoteEntityManager.find(Customer.class, withdrawalsummary.getCustomerCode().getCustomerCode());
        // The balance is read again, as it may have changed elsewhere since this manager loaded it.
        remoteEntityManager.refresh(customer);
        // The previous save is undone on its own customer first: the old total is given back and
        // the points it earned are taken off. Example: 500 + 200 - 0 = 700.
        if(oldCustomerCode != null) {
            // The old customer can be the same as the new one. Both finds then return one managed
            // instance, so both changes land on it.
            Customer oldCustomer = remoteEntityManager.find(Customer.class, oldCustomerCode);
            remoteEntityManager.refresh(oldCustomer);
            oldCustomer.setDiscount(oldCustomer.getDiscount() + oldTotalAmount.floatValue() - oldPoints);
        }
        // POINTS payment: balance = balance - new total. Example: 700 - 650 = 50.
        if(withdrawalsummary.getTermCode().getTermCode().equals("POINTS"))
            customer.setDiscount(customer.getDiscount() - withdrawalsummary.getTotalAmount().floatValue());
        else {
            // Other terms earn floor(total / divisor) points. The divisor is 200 for customer type
            // 'W' and 100 otherwise, and the customer with code "C-0001" earns none. Example: 1,250
            // before and 1,999 now at divisor 100 gives -12 above and +19 here, so +7.
            if(!withdrawalsummary.getCustomerCode().getCustomerCode().equals("C-0001")) {
                Double divisor;
                if(withdrawalsummary.getCustomerCode().getType() == 'W')
                    divisor = 200D;
                else
                    divisor = 100D;
                customer.setDiscount(customer.getDiscount() + Double.valueOf(Math.floor(withdrawalsummary.getTotalAmount() / divisor)).floatValue());
            }
        }
        // One commit writes the gift check links, both balance changes and any earlier gift check
        // claims or removals.
        if(remoteEntityManager != null && remoteEntityManager.getTransaction().isActive())
            remoteEntityManager.getTransaction().commit();
        // The baselines are cleared so the next edit starts from zero and a later cancel gives
        // nothing back.
        oldTotalAmount = 0d;
        oldPoints = 0;
        oldCustomerCode = null;
        // The saved header is flagged as not sent.
        withdrawalsummary.setSent(false);
    }

    @Override
    protected void performFilter(ActionEvent evt) {
        // Rebuilds the header list from the filter controls. Only filled filters add a condition,
        // and their parameters are gathered in a map and set after the query is built.
        withdrawalsummaryList.clear();
        HashMap param = new HashMap();
        StringBuilder query = new StringBuilder();
        // The query starts from lines joined to their headers so the item filter can match any
        // line. DISTINCT keeps each header once.
        query.append(" SELECT DISTINCT withdrawalsummary ");
        query.append("   FROM Withdrawal withdrawal ");
        query.append("   JOIN withdrawal.withdrawalNo withdrawalsummary ");
        query.append("  WHERE 1 = 1 ");
        // "All" adds no status condition; any other label is converted back to its status value.
        if(statusFilter.getSelectedItem() != "All") {
            query.append("AND withdrawalsummary.status = :status ");
            param.put("status", new TransactionStatusConverter().convertReverse(statusFilter.getSelectedItem()));
        }
        if(customerCodeFilter.getEntity() != null) {
            query.append("AND withdrawalsummary.customerCode = :customer ");
            param.put("customer", customerCodeFilter.getEntity());
        }
        if(itemCodeFilter.getEntity() != null) {
            query.append("AND withdrawal.itemCode = :item ");
            param.put("item", itemCodeFilter.getEntity());
        }
        if(siteCodeFilter.getEntity() != null) {
            query.append("AND withdrawalsummary.siteCode = :site ");
            param.put("site", siteCodeFilter.getEntity());
        }
        if(!documentNoFilter.getText().isEmpty()) {
            // The search text matches anywhere in the withdrawal number or the document number,
            // for example "123" becomes "%123%".
            query.append("AND (withdrawalsummary.withdrawalNo LIKE :filter OR withdrawalSummary.documentNo LIKE :filter) ");
            param.put("filter", "%" + documentNoFilter.getText() + "%");
        }
        if(fromDateFilter.getDate() != null) {
            query.append("AND withdrawalsummary.deliveryDate >= :fromDate ");
            param.put("fromDate", fromDateFilter.getDate());
        }
        // The upper bound is the chosen date passed through Utility.addDays(1, ...) with a strict
        // less-than, so with a one-day step deliveries on the chosen day still match.
        if(toDateFilter.getDate() != null) {
            query.append("AND withdrawalsummary.deliveryDate < :toDate ");
            param.put("toDate", Utility.addDays(1, toDateFilter.getDate()));
        }
        // Highest withdrawal number first.
        query.append("ORDER BY withdrawalsummary.withdrawalNo DESC");
        withdrawalsummaryQuery = entityManager.createQuery(query.toString());
        for(Iterator keys = param.keySet().iterator();keys.hasNext();) {
            String key = (String)keys.next();
            withdrawalsummaryQuery.setParameter(key, param.get(key));
        }
        withdrawalsummaryList.addAll( withdrawalsummaryQuery.getResultList());
        
        updateButtonState();
    }

    @Override
    protected void setFormState(BaseForm.FormState formState) {
        // Button states are recomputed after the base has switched state, since the rules read
        // formState.
        super.setFormState(formState);
        updateButtonState();
    }

    /**
     * Deleting cancels the record instead of removing it: status becomes 'C' and each line's
     * received quantity is set to 0.
     */
    @Override
    protected void performDelete(ActionEvent evt) {
        if(summaryTable.getSelectedRow() == -1) {
            JOptionPane.showMessageDialog(this, "No record selected to delete.");
            return;
        }
        // On success a local transaction is open; answering Yes commits it and No rolls it back,
        // which also undoes the zeroed quantities.
        if(performEdit(entityManager, summaryTable, withdrawalsummaryList)) {
            Withdrawalsummary withdrawalsummary = (Withdrawalsummary)fetchEntityFromList();
            // The lines are reloaded from the header so every one of its lines is zeroed.
            withdrawalList.clear();
            withdrawalList.addAll(withdrawalsummary.getWithdrawalList());
            for(Withdrawal withdrawal : withdrawalList) {
                withdrawal.setReceivedQuantity(0d);
            }
            if(JOptionPane.showConfirmDialog(this, "Are you sure you want to delete this record?", "Delete Confirmation", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
                withdrawalsummary.update();
                withdrawalsummary.setStatus('C');
                entityManager.getTransaction().commit();
                JOptionPane.showMessageDialog(this, "Record deleted.");
            }
            else
                entityManager.getTransaction().rollback();
        }
        updateButtonState();
    }

    @Override
    protected void performCancel(ActionEvent evt) {
        // Rolling back an open remote transaction undoes gift check claims and removals made since
        // the last save. Errors here are ignored so the cancel still goes ahead.
        try {
            if(remoteEntityManager == null)
                remoteEntityManager = java.beans.Beans.isDesignTime() ? null : javax.persistence.Persistence.createEntityManagerFactory("WisechoicePU").createEntityManager();
            if(remoteEntityManager.getTransaction().isActive())
                remoteEntityManager.getTransaction().rollback();
        }
        catch(Exception e) {}
        // Baselines are cleared before the base cancel, as after a save.
        oldTotalAmount = 0d;
        oldPoints = 0;
        oldCustomerCode = null;
        super.performCancel(evt);
    }
    
    private List<GcDto> getGcList(Withdrawalsummary withdrawalsummary) {
        // Reads the header's gift checks from the remote database, with each booklet's value as
        // the amount.
        try {
            if(remoteEntityManager == null)
                remoteEntityManager = java.beans.Beans.isDesignTime() ? null : javax.persistence.Persistence.createEntityManagerFactory("WisechoicePU").createEntityManager();
            List<Object[]> list = remoteEntityManager.createNativeQuery("SELECT gcNo,value FROM bookletdetail JOIN booklet ON booklet.bookletNo = bookletdetail.bookletNo WHERE withdrawalNo = ? ").setParameter(1, withdrawalsummary.getWithdrawalNo()).getResultList();
            List<GcDto> gcList = new ArrayList<GcDto>();
            for(Object[] obj : list) {
                gcList.add(new GcDto(Utility.toInt(obj[0]), Utility.toDouble(obj[1])));
            }
            return gcList;
        }
        catch(Exception e) {
            // On any failure the error is printed and an empty list is returned, so selecting the
            // row still works.
            System.out.println(e);
            return new ArrayList<GcDto>();
        }
    }
    
    private void computeGc(Withdrawalsummary withdrawalsummary) {
        // Sums gcList's amounts into the header's GC amount and joins the numbers with ", ".
        // Example: 101 worth 500 and 102 worth 300 give 800 and "101, 102". An empty list gives 0
        // and "".
        double amount = 0;
        String gcNos = "";
        for(GcDto dto : gcList) {
            amount += Utility.getValue(dto.getAmount());
            gcNos += dto.getGcNo() + ", ";
        }
        // The trailing ", " is cut off, and only when at least one number was added.
        if(!gcNos.isEmpty())
            gcNos = gcNos.substring(0, gcNos.length() - 2);
        withdrawalsummary.setGcAmount(amount);
        withdrawalsummary.setGcNo(gcNos);
    }
    
    /**
     * Background job for Transfer. It marks the selected header as transferred locally and creates
     * a receiving record with one line per withdrawal line on the remote database. done then runs
     * on the event thread.
     */
    class Task extends SwingWorker<Void, Void> {
        Site from;
        Site to;
        EntityManager remoteEm;
        JDialog dialog = null;
        
        /**
         * Sites come from the dialog lookups; the dialog is the progress dialog that done hides.
         */
        private Task(Site from, Site to, EntityManager remoteEm, JDialog dialog) {
            this.from = from;
            this.to = to;
            this.remoteEm = remoteEm;
            this.dialog = dialog;
        }

        @Override
        protected Void doInBackground() throws Exception {
            try {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                // One step for the receiving header, one per line and one after the commits.
                // Example: 3 lines give a maximum of 5.
                int max = withdrawalList.size() + 2;
                int progress = 0;
                //Initialize progress property.
                setProgress(0);
                progressBar.setMinimum(0);
                progressBar.setMaximum(max);
                progressBar.setValue(0);
                try {
                    // Both transactions are begun here, so the local header change and the remote
                    // receiving are written in the same attempt.
                    remoteEm.getTransaction().begin();
                    entityManager.getTransaction().begin();
                    Withdrawalsummary refSummary = (Withdrawalsummary)fetchEntityFromList();
                    // The list index is kept so the merged header can replace the old instance
                    // after the commit.
                    int selectedIdx = summaryTable.convertRowIndexToModel(summaryTable.getSelectedRow());
                    refSummary = entityManager.merge(refSummary);
                    refSummary.setTransferred(true);
                    refSummary.setTransferedTo(to.toString());
                    Receivingsummary summary = new Receivingsummary();
                    // The receiving number comes from the "RR-" series on the remote database.
                    // Created, actual received, document and delivery dates are all set to the
                    // server date.
                    summary.setReceivingNo(generateSeries(remoteEm, "RR-"));
                    // The central database's own copy of the login's user.
                    summary.setPreparedBy(remoteEm.find(User.class, LoginInfo.getUser().getUserCode()));
                    summary.setSent(false);
                    summary.setType('B');
                    summary.setCreatedDate(LoginInfo.getServerDate());
                    summary.setSiteCode(to);
                    // The supplier is found on the remote database by the source site's code.
                    summary.setSupplierCode(Utility.findSupplierByCode(from.getSiteCode(), remoteEm));
                    summary.setActualReceivedDate(summary.getCreatedDate());
                    summary.setDocumentDate(summary.getCreatedDate());
                    summary.setDeliveryDate(summary.getCreatedDate());
                    // Both receiptNo and refWithdrawal carry the withdrawal number, tying the
                    // receiving back to this withdrawal.
                    summary.setReceiptNo(refSummary.getWithdrawalNo());
                    summary.setRefWithdrawal(refSummary.getWithdrawalNo());
                    remoteEm.persist(summary);
                    progressBar.setValue(++progress);
                    // Each withdrawal line becomes a receiving line with the remote item, the
                    // item's latest cost as price, the released quantity and the same seq.
                    for(Withdrawal w : withdrawalList) {
                        Receiving receiving = new Receiving();
                        receiving.setReceivingNo(summary);
                        summary.getReceivingList().add(receiving);
                        receiving.setItemCode(remoteEm.find(Item.class, w.getItemCode().getItemCode()));
                        receiving.setPrice(Inventory.getLatestCost(w.getItemCode().getItemCode(), remoteEm));
                        receiving.setReceivedQuantity(w.getReleasedQuantity());
                        receiving.setSeq(w.getSeq());
                        remoteEm.persist(receiving);
                        progressBar.setValue(++progress);
                    }
                    // The local transaction commits before the remote one. The catch below rolls back
                    // whichever is still open.
                    entityManager.getTransaction().commit();
                    remoteEm.getTransaction().commit();
                    // The list now holds the merged header, which carries the transferred flag.
                    withdrawalsummaryList.set(selectedIdx, refSummary);
                    progressBar.setValue(++progress);
                    JOptionPane.showMessageDialog(null, "Created Receiving: " + summary.getReceivingNo());
                    System.out.println("Created Receiving: " + summary.getReceivingNo());
                }
                catch(Exception e) {
                    // Any failure rolls back whichever transaction is still open and shows the
                    // error text.
                    if(remoteEm.getTransaction().isActive())
                        remoteEm.getTransaction().rollback();
                    if(entityManager.getTransaction().isActive())
                        entityManager.getTransaction().rollback();
                    JOptionPane.showMessageDialog(null, "Transfer failed: " + e.getMessage());
                    System.out.println(e);
                }
            }
            catch(Exception e) {}
            // Exceptions outside the inner try are swallowed, and done still runs.
            return null;
        }

        /*
         * Executed in event dispatching thread
         */
        @Override
        public void done() {
            // The cursor is reset and the progress dialog hidden, which lets the blocked transfer
            // handler return. Buttons are recomputed so Transfer reflects the new transferred
            // flag.
            setCursor(null);
            dialog.setVisible(false);
            updateButtonState();
        }
    }
    
    /**
     * Local entity manager on persistence unit "PU". Every header and line change, approval,
     * deletion and the local side of Transfer run in its transaction.
     */
    private EntityManager entityManager;
    private JButton addButton;
    private JButton addDetailButton;
    private JButton addGcButton;
    private JButton approveButton;
    private BaseLookup approvedByField;
    private JDateChooser approvedDateField;
    private JButton cancelButton;
    private JFormattedTextField cashField;
    private BaseLookup customerCodeField;
    private BaseLookup customerCodeFilter;
    private JButton deleteButton;
    private JButton deleteDetailButton;
    private JDateChooser deliveryDateField;
    private JFormattedTextField discountField;
    private JDateChooser documentDateField;
    private JTextField documentNoField;
    private JTextField documentNoFilter;
    private JButton editButton;
    private JButton filterButton;
    private JDateChooser fromDateFilter;
    private JFormattedTextField gcAmountField;
    /**
     * Gift checks of the selected header, shown in gcTable. addGc and removeGc change it,
     * computeGc totals it and customSave writes its links.
     */
    private List<GcDto> gcList;
    private JTable gcTable;
    private BaseLookup itemCodeFilter;
    private JFormattedTextField jFormattedTextField2;
    private JLabel jLabel1;
    private JLabel jLabel10;
    private JLabel jLabel11;
    private JLabel jLabel12;
    private JLabel jLabel13;
    private JLabel jLabel14;
    private JLabel jLabel15;
    private JLabel jLabel16;
    private JLabel jLabel17;
    private JLabel jLabel18;
    private JLabel jLabel19;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JLabel jLabel9;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JScrollPane jScrollPane3;
    private JSeparator jSeparator1;
    private JSplitPane jSplitPane1;
    private JTabbedPane jTabbedPane1;
    private JButton oneTimePinButton;
    private BaseLookup preparedByField;
    private JButton previewButton;
    private JButton printButton;
    private JButton promoButton;
    private JButton removeGcButton;
    private JButton saveButton;
    private JButton scanButton;
    private BaseLookup siteCodeField;
    private BaseLookup siteCodeFilter;
    private JComboBox statusFilter;
    private JTable summaryTable;
    private BaseLookup termsField;
    private JDateChooser toDateFilter;
    private JFormattedTextField totalAmountField;
    private JButton transferButton;
    private JCheckBox wholesaleField;
    /**
     * Lines of the selected header, bound to withdrawalTable. rowSelectionChanged and
     * performDelete refill it from the header, and the add, scan and delete handlers keep it in
     * step with the header's own list.
     */
    private List<Withdrawal> withdrawalList;
    private JTextField withdrawalNoField;
    private JLabel withdrawalNoLabel;
    private JLabel paymentLabel;
    private Query withdrawalQuery;
    private JTable withdrawalTable;
    /**
     * Headers found by performFilter, bound to summaryTable. fetchEntityFromList reads the
     * selected one from it.
     */
    private List<Withdrawalsummary> withdrawalsummaryList;
    /**
     * Replaced by each performFilter with the JPQL built from the filters.
     */
    private Query withdrawalsummaryQuery;
    private BindingGroup bindingGroup;
}
