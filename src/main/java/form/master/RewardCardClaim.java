/*
 * Lets a user pick a customer from a table of every customer on the branch database and record the
 * claim of its reward card: who claimed it, on what date, and the site that holds it. The
 * read-only table is bound to an observable list loaded through the "PU" entity manager. Three
 * fields below it are bound read-write to the selected row, so typing into them changes that
 * Customer entity itself. The inherited BaseMaster edit, save and cancel flow drives the form:
 * performEdit prefills an unclaimed card, canSave requires all three values, and afterSave copies
 * them to the same customer in the "WisechoicePU" unit when it is found there.
 */
package form.master;

import com.toedter.calendar.JDateChooser;

import common.LoginInfo;

import entity.Customer;
import entity.Site;

import java.awt.event.ActionEvent;
import java.beans.Beans;
import java.util.Collections;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Persistence;
import javax.persistence.Query;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import lookup.BaseLookup;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.ELProperty;
import org.jdesktop.observablecollections.ObservableCollections;
import org.jdesktop.swingbinding.JTableBinding;
import org.jdesktop.swingbinding.SwingBindings;

/**
 * Records who claimed a customer's reward card, when and at which site. Customers are edited on
 * the branch database, as in CustomerMaster, and the claim is carried to the central one, whose
 * customers DataSync copies back over the branch's.
 */
@SuppressWarnings({"serial", "unchecked", "rawtypes"})
public class RewardCardClaim extends BaseMaster {

    private JButton cancelButton;
    // The one list shared by the table binding and the base class; it holds entities managed by
    // entityManager, so a change made through the fields lands on the object the base class saves.
    private List<Customer> customerList;
    private Query customerQuery;
    private JTable customerTable;
    private JButton editButton;
    // Opened on the "PU" unit and left null in a GUI builder's design view, where no database is
    // reached.
    private EntityManager entityManager;
    private JButton filterButton;
    private JComboBox filterComboBox;
    private JTextField filterField;
    private JScrollPane jScrollPane1;
    private JButton saveButton;
    // These three editors are the only inputs on the form; the customer's own columns are shown in
    // the table but cannot be changed here.
    private JTextField claimedByField;
    private JDateChooser claimedDateField;
    private BaseLookup cardLocationField;
    // Collects the table binding and the three field bindings so that they can be bound together.
    private BindingGroup bindingGroup;

    public RewardCardClaim() {
        initComponents();

        setBaseFilterCombo(filterComboBox);
        setBaseFilterField(filterField);
        setBaseFilterButton(filterButton);

        setBaseTable(customerTable);
        // Must be the same list instance the table is bound to, or the rows the base class reads
        // would not match the rows shown.
        setBaseList(customerList);
        setBaseClass(Customer.class);

        setBaseEntityManager(entityManager);

        // Customers are added and deleted in CustomerMaster; a claim only edits them.
        setBaseSaveButton(saveButton);
        setBaseCancelButton(cancelButton);
        setBaseEditButton(editButton);

        // These three are registered as editable in every edit state, not only on add.
        addBaseEditableAlways(claimedByField);
        addBaseEditableAlways(claimedDateField);
        addBaseEditableAlways(cardLocationField);
        // Sorts in place after the list has been handed to the base class and the table, so both
        // see the new order; Customer has to be Comparable for this call to compile.
        Collections.sort(customerList);
    }

    private void initComponents() {

        bindingGroup = new BindingGroup();

        // Every later step in initComponents builds on this manager, so at design time the query
        // and list fall back to null and an empty list.
        entityManager = Beans.isDesignTime() ? null : Persistence.createEntityManagerFactory("PU").createEntityManager();
        customerQuery = Beans.isDesignTime() ? null : entityManager.createQuery("SELECT c FROM Customer c");
        // Wrapping the result in an observable list lets the table binding notice rows added to or
        // removed from the list.
        customerList = Beans.isDesignTime() ? Collections.emptyList() : ObservableCollections.observableList(customerQuery.getResultList());
        filterComboBox = new JComboBox<>();
        jScrollPane1 = new JScrollPane();
        customerTable = new JTable();
        editButton = new JButton();
        filterButton = new JButton();
        filterField = new JTextField();
        saveButton = new JButton();
        cancelButton = new JButton();
        claimedByField = new JTextField();
        claimedDateField = new JDateChooser();
        cardLocationField = new BaseLookup();
        JLabel claimedByLabel = new JLabel("Claimed By:");
        JLabel claimedDateLabel = new JLabel("Claimed Date:");
        JLabel cardLocationLabel = new JLabel("Card Location:");

        setResizable(true);

        filterComboBox.setName("filterComboBox"); // NOI18N

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        // Clicking a header sorts only the view, so a selected view row may sit at a different
        // index in customerList.
        customerTable.setAutoCreateRowSorter(true);
        customerTable.setName("customerTable"); // NOI18N

        // READ strategy: the table only reflects the list and never writes back; each column below
        // is also marked non-editable, so edits go through the fields.
        JTableBinding jTableBinding = SwingBindings.createJTableBinding(AutoBinding.UpdateStrategy.READ, customerList, customerTable, "customerTableElements");
        JTableBinding.ColumnBinding columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${customerCode}"));
        columnBinding.setColumnName("Customer Code");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${customerName}"));
        columnBinding.setColumnName("Customer Name");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${claimedBy}"));
        columnBinding.setColumnName("Claimed By");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${claimedDate}"));
        columnBinding.setColumnName("Claimed Date");
        columnBinding.setColumnClass(java.util.Date.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${cardLocation.siteName}"));
        columnBinding.setColumnName("Card Location");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        bindingGroup.addBinding(jTableBinding);
        jTableBinding.bind();
        jScrollPane1.setViewportView(customerTable);
        // The renderer goes to index 3, the fourth bound column, Claimed Date; reordering the
        // column bindings above would put the date renderer on the wrong column.
        if (customerTable.getColumnModel().getColumnCount() > 0) {
            customerTable.getColumnModel().getColumn(3).setCellRenderer(dateRenderer);
        }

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

        // The fields start disabled; enabling them is left to the base class, which received them
        // through addBaseEditableAlways.
        claimedByField.setEnabled(false);
        claimedByField.setName("claimedByField"); // NOI18N
        // READ_WRITE from the table's selected element: selecting a row fills the field, and text
        // typed in the field is written to that customer's claimedBy.
        Binding binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, customerTable, ELProperty.create("${selectedElement.claimedBy}"), claimedByField, BeanProperty.create("text"), "claimedByFieldText");
        // A null claimedBy shows as an empty field, and with no row selected the path is
        // unreadable and also shows empty.
        binding.setSourceNullValue("");
        binding.setSourceUnreadableValue("");
        bindingGroup.addBinding(binding);

        claimedDateField.setEnabled(false);
        claimedDateField.setDateFormatString(dateFormat);
        claimedDateField.setName("claimedDateField"); // NOI18N
        // Same pattern for the date; the chooser gets null both when the date is unset and when no
        // row is selected.
        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, customerTable, ELProperty.create("${selectedElement.claimedDate}"), claimedDateField, BeanProperty.create("date"), "claimedDateFieldDate");
        binding.setSourceNullValue(null);
        binding.setSourceUnreadableValue(null);
        bindingGroup.addBinding(binding);

        cardLocationField.setEnabled(false);
        // The lookup is set to pick Site entities, and its entity property is what the binding
        // below reads and writes.
        cardLocationField.setLookupType(BaseLookup.LookupType.Site);
        cardLocationField.setName("cardLocationField"); // NOI18N
        // The whole Site object, not its code, is bound, so the customer's cardLocation points at
        // the entity the lookup returns.
        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, customerTable, ELProperty.create("${selectedElement.cardLocation}"), cardLocationField, BeanProperty.create("entity"), "cardLocationFieldEntity");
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
                                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 620, Short.MAX_VALUE)
                                .addGroup(layout.createSequentialGroup()
                                        .addComponent(filterComboBox, GroupLayout.PREFERRED_SIZE, 228, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addComponent(filterField, GroupLayout.DEFAULT_SIZE, 313, Short.MAX_VALUE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addComponent(filterButton))
                                .addGroup(layout.createSequentialGroup()
                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                                .addComponent(claimedByLabel)
                                                .addComponent(claimedDateLabel)
                                                .addComponent(cardLocationLabel))
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addComponent(claimedByField, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                                                .addComponent(claimedDateField, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(cardLocationField, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)))
                                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                        .addComponent(editButton)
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
                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(claimedByLabel)
                                .addComponent(claimedByField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(claimedDateLabel)
                                .addComponent(claimedDateField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                .addComponent(cardLocationLabel)
                                .addComponent(cardLocationField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(saveButton)
                                .addComponent(editButton)
                                .addComponent(cancelButton))
                        .addContainerGap())
        );

        // Binds the three field bindings added above; the table binding was already bound on its
        // own.
        bindingGroup.bind();

        pack();
    }

    /**
     * A card not yet claimed is stamped with today and this branch's site, which the user may
     * change before saving.
     */
    @Override
    protected void performEdit(ActionEvent evt) {
        // The base edit runs first, so formState below reflects whether the edit actually started.
        super.performEdit(evt);
        Customer customer = (Customer) fetchEntityFromList();
        // Only a card with no claimant is prefilled. A claimedBy of only spaces is not empty here,
        // so it gets no prefill, yet canSave still rejects it after trimming.
        if (formState == FormState.EDIT && (customer.getClaimedBy() == null || customer.getClaimedBy().isEmpty())) {
            // Written straight into the managed customer, so the bound date chooser shows the
            // value at once.
            customer.setClaimedDate(LoginInfo.getServerDate());
            // The site is looked up again by its code in this entity manager, so the customer
            // refers to an instance managed alongside it. With no login site, or no matching row,
            // cardLocation is left as it was.
            Site site = LoginInfo.getSite() == null ? null : entityManager.find(Site.class, LoginInfo.getSite().getSiteCode());
            if (site != null) {
                customer.setCardLocation(site);
            }
        }
    }

    @Override
    protected boolean canSave() {
        // Reads the entity the base class treats as current, which is the one the fields have been
        // editing.
        Customer customer = (Customer) fetchEntityFromList();
        String error = null;
        // Checks run in a fixed order and only the first missing value is reported: a claimant of
        // "  " with no date yields only the "Claimed By" message.
        if (customer.getClaimedBy() == null || customer.getClaimedBy().trim().isEmpty()) {
            error = customer.msgValueRequired("Claimed By");
        } else if (customer.getClaimedDate() == null) {
            error = customer.msgValueRequired("Claimed Date");
        } else if (customer.getCardLocation() == null) {
            error = customer.msgValueRequired("Card Location");
        }
        // Returning false shows the message and leaves the save to the base class to refuse.
        if (error != null) {
            JOptionPane.showMessageDialog(this, error);
            return false;
        }
        return true;
    }

    /**
     * Copies the claim to the customer's row on the central database, when it has one there.
     */
    @Override
    protected void afterSave() {
        Customer customer = (Customer) fetchEntityFromList();
        // A fresh manager on the central unit is opened for each save and closed at the end of
        // this method.
        EntityManager remotePU = Persistence.createEntityManagerFactory("WisechoicePU").createEntityManager();
        // The row is matched by the branch customer's primary key; if the central database has no
        // such customer, nothing is copied and the save still completes.
        Customer remote = remotePU.find(Customer.class, customer.getPrimarykey());
        if (remote != null) {
            // All three values are written in one transaction, so the central row never shows a
            // claimant without its date and site.
            remotePU.getTransaction().begin();
            remote.setClaimedBy(customer.getClaimedBy());
            remote.setClaimedDate(customer.getClaimedDate());
            // The site is resolved again by code in the central manager, because the branch Site
            // instance belongs to a different persistence context. If the central unit has no site
            // with that code, cardLocation there becomes null.
            remote.setCardLocation(remotePU.find(Site.class, customer.getCardLocation().getSiteCode()));
            remotePU.getTransaction().commit();
        }
        remotePU.close();

        // The base class's own post-save steps run only after the central copy has finished.
        super.afterSave();
    }
}
