package form.master;

import com.toedter.calendar.JDateChooser;

import converter.DoubleConverter;

import entity.Booklet;
import entity.Bookletdetail;

import form.BaseForm;

import java.beans.Beans;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Persistence;
import javax.persistence.Query;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.Converter;
import org.jdesktop.beansbinding.ELProperty;
import org.jdesktop.observablecollections.ObservableCollections;
import org.jdesktop.swingbinding.JTableBinding;
import org.jdesktop.swingbinding.SwingBindings;

/**
 * Gift-check booklets. They are kept on the central database, where WithdrawalEntry looks up each
 * gift check: saving a new booklet writes one Bookletdetail per number from First to Last.
 */
@SuppressWarnings({"serial", "unchecked", "rawtypes"})
public class BookletMaster extends BaseMaster {

    private JButton addButton;
    private JButton cancelButton;
    private JButton deleteButton;
    private JButton editButton;
    private EntityManager entityManager;
    private JButton filterButton;
    private JComboBox filterComboBox;
    private JTextField filterField;
    private JScrollPane jScrollPane1;
    private JButton saveButton;
    private List<Booklet> bookletList;
    private Query bookletQuery;
    private JTable bookletTable;
    private JTextField bookletNoField;
    private JTextField descriptionField;
    private JComboBox typeField;
    private JFormattedTextField firstNumField;
    private JFormattedTextField quantityField;
    private JFormattedTextField lastNumField;
    private JFormattedTextField valueField;
    private JDateChooser expiryDateField;
    private JComboBox statusField;
    private BindingGroup bindingGroup;

    // 'G' is the gift check, the only type WithdrawalEntry accepts.
    private final Converter typeConverter = new Converter<Object, Object>() {

        @Override
        public Object convertForward(Object value) {
            return Character.valueOf('G').equals(value) ? "Gift Check" : null;
        }

        @Override
        public Object convertReverse(Object value) {
            return "Gift Check".equals(value) ? 'G' : '\u0000';
        }
    };

    public BookletMaster() {
        initComponents();

        setBaseFilterCombo(filterComboBox);
        setBaseFilterField(filterField);
        setBaseFilterButton(filterButton);

        setBaseTable(bookletTable);
        setBaseList(bookletList);
        setBaseClass(Booklet.class);

        setBaseEntityManager(entityManager);

        setBaseAddButton(addButton);
        setBaseSaveButton(saveButton);
        setBaseCancelButton(cancelButton);
        setBaseDeleteButton(deleteButton);
        setBaseEditButton(editButton);

        // The range is fixed once its gift checks exist.
        addBaseEditableOnAdd(bookletNoField);
        addBaseEditableOnAdd(firstNumField);
        addBaseEditableOnAdd(quantityField);
        addBaseEditableAlways(descriptionField);
        addBaseEditableAlways(typeField);
        addBaseEditableAlways(valueField);
        addBaseEditableAlways(expiryDateField);
        addBaseEditableAlways(statusField);
    }

    private void initComponents() {

        bindingGroup = new BindingGroup();

        entityManager = Beans.isDesignTime() ? null : Persistence.createEntityManagerFactory("WisechoicePU").createEntityManager();
        bookletQuery = Beans.isDesignTime() ? null : entityManager.createQuery("SELECT b FROM Booklet b");
        bookletList = Beans.isDesignTime() ? Collections.emptyList() : ObservableCollections.observableList(bookletQuery.getResultList());
        addButton = new JButton();
        filterComboBox = new JComboBox<>();
        jScrollPane1 = new JScrollPane();
        bookletTable = new JTable();
        deleteButton = new JButton();
        editButton = new JButton();
        filterButton = new JButton();
        filterField = new JTextField();
        saveButton = new JButton();
        cancelButton = new JButton();
        bookletNoField = new JTextField();
        descriptionField = new JTextField();
        typeField = new JComboBox(new String[] {"Gift Check"});
        firstNumField = new JFormattedTextField();
        quantityField = new JFormattedTextField();
        lastNumField = new JFormattedTextField();
        valueField = new JFormattedTextField();
        expiryDateField = new JDateChooser();
        statusField = new JComboBox(statusConverter.getModel());

        setResizable(true);

        addButton.setMnemonic('A');
        addButton.setText("Add");
        addButton.setName("addButton"); // NOI18N

        filterComboBox.setName("filterComboBox"); // NOI18N

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        bookletTable.setName("bookletTable"); // NOI18N

        JTableBinding jTableBinding = SwingBindings.createJTableBinding(AutoBinding.UpdateStrategy.READ, bookletList, bookletTable, "bookletTableElements");
        JTableBinding.ColumnBinding columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${bookletNo}"));
        columnBinding.setColumnName("Booklet No");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${description}"));
        columnBinding.setColumnName("Description");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${documentType}"));
        columnBinding.setColumnName("Type");
        columnBinding.setColumnClass(String.class);
        columnBinding.setConverter(typeConverter);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${firstNum}"));
        columnBinding.setColumnName("First");
        columnBinding.setColumnClass(Integer.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${lastNum}"));
        columnBinding.setColumnName("Last");
        columnBinding.setColumnClass(Integer.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${value}"));
        columnBinding.setColumnName("Value");
        columnBinding.setColumnClass(Double.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${expiryDate}"));
        columnBinding.setColumnName("Expiry Date");
        columnBinding.setColumnClass(java.util.Date.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${status}"));
        columnBinding.setColumnName("Status");
        columnBinding.setColumnClass(Character.class);
        columnBinding.setEditable(false);
        bindingGroup.addBinding(jTableBinding);
        jTableBinding.bind();
        jScrollPane1.setViewportView(bookletTable);
        if (bookletTable.getColumnModel().getColumnCount() > 0) {
            bookletTable.getColumnModel().getColumn(5).setCellRenderer(amountRenderer);
            bookletTable.getColumnModel().getColumn(6).setCellRenderer(dateRenderer);
            bookletTable.getColumnModel().getColumn(7).setCellRenderer(statusRenderer);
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

        // Every field edits the selected booklet; all start disabled and follow the form state.
        bind(bookletNoField, "bookletNo", "text", null);
        bind(descriptionField, "description", "text", null);
        bind(typeField, "documentType", "selectedItem", typeConverter);
        firstNumField.setFormatterFactory(new DefaultFormatterFactory(integerFormatter()));
        bind(firstNumField, "firstNum", "value", null);
        quantityField.setFormatterFactory(new DefaultFormatterFactory(integerFormatter()));
        bind(quantityField, "quantity", "value", null);
        lastNumField.setFormatterFactory(new DefaultFormatterFactory(integerFormatter()));
        bind(lastNumField, "lastNum", "value", null);
        valueField.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#,##0.00"))));
        bind(valueField, "value", "value", new DoubleConverter());
        expiryDateField.setDateFormatString(dateFormat);
        bind(expiryDateField, "expiryDate", "date", null);
        bind(statusField, "status", "selectedItem", statusConverter);

        JLabel bookletNoLabel = new JLabel("Booklet No:");
        JLabel descriptionLabel = new JLabel("Description:");
        JLabel typeLabel = new JLabel("Type:");
        JLabel firstNumLabel = new JLabel("First:");
        JLabel quantityLabel = new JLabel("Quantity:");
        JLabel lastNumLabel = new JLabel("Last:");
        JLabel valueLabel = new JLabel("Value:");
        JLabel expiryDateLabel = new JLabel("Expiry Date:");
        JLabel statusLabel = new JLabel("Status:");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 700, Short.MAX_VALUE)
                                .addGroup(layout.createSequentialGroup()
                                        .addComponent(filterComboBox, GroupLayout.PREFERRED_SIZE, 228, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addComponent(filterField, GroupLayout.DEFAULT_SIZE, 313, Short.MAX_VALUE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addComponent(filterButton))
                                .addGroup(layout.createSequentialGroup()
                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                                .addComponent(bookletNoLabel)
                                                .addComponent(descriptionLabel)
                                                .addComponent(typeLabel)
                                                .addComponent(valueLabel)
                                                .addComponent(statusLabel))
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addComponent(bookletNoField, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(descriptionField, GroupLayout.DEFAULT_SIZE, 250, Short.MAX_VALUE)
                                                .addComponent(typeField, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(valueField, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(statusField, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE))
                                        .addGap(18, 18, 18)
                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                                .addComponent(firstNumLabel)
                                                .addComponent(quantityLabel)
                                                .addComponent(lastNumLabel)
                                                .addComponent(expiryDateLabel))
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addComponent(firstNumField, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(quantityField, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(lastNumField, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(expiryDateField, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)))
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
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(bookletNoLabel)
                                .addComponent(bookletNoField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(firstNumLabel)
                                .addComponent(firstNumField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(descriptionLabel)
                                .addComponent(descriptionField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(quantityLabel)
                                .addComponent(quantityField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(typeLabel)
                                .addComponent(typeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(lastNumLabel)
                                .addComponent(lastNumField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(valueLabel)
                                        .addComponent(valueField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(expiryDateLabel))
                                .addComponent(expiryDateField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(statusLabel)
                                .addComponent(statusField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(saveButton)
                                .addComponent(editButton)
                                .addComponent(addButton)
                                .addComponent(cancelButton)
                                .addComponent(deleteButton))
                        .addContainerGap())
        );

        bindingGroup.bind();

        pack();
    }

    private NumberFormatter integerFormatter() {
        NumberFormatter formatter = new NumberFormatter(new DecimalFormat("#"));
        formatter.setValueClass(Integer.class);
        return formatter;
    }

    private void bind(javax.swing.JComponent field, String property, String fieldProperty, Converter converter) {
        field.setEnabled(false);
        field.setName(property + "Field"); // NOI18N
        Binding binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, bookletTable, ELProperty.create("${selectedElement." + property + "}"), field, BeanProperty.create(fieldProperty));
        binding.setSourceNullValue(null);
        binding.setSourceUnreadableValue(null);
        if (converter != null) {
            binding.setConverter(converter);
        }
        bindingGroup.addBinding(binding);
    }

    /**
     * Quantity is not stored; a saved booklet shows the size of its range.
     */
    @Override
    protected void rowSelectionChanged() {
        Booklet booklet = (Booklet) fetchEntityFromList();
        if (booklet != null && formState != BaseForm.FormState.ADD && booklet.getFirstNum() != null && booklet.getLastNum() != null) {
            booklet.setQuantity(booklet.getLastNum() - booklet.getFirstNum() + 1);
        }
        super.rowSelectionChanged();
    }

    /**
     * Besides the entity's own checks: a number, an expiry date, at least one gift check, and none
     * of its numbers in another booklet, since a gift check is found by its number alone.
     */
    @Override
    protected boolean canSave() {
        Booklet booklet = (Booklet) fetchEntityFromList();
        String error = null;
        if (booklet.getBookletNo() == null || booklet.getBookletNo().trim().isEmpty()) {
            error = booklet.msgValueRequired("Booklet No");
        } else if (booklet.getExpiryDate() == null) {
            error = booklet.msgValueRequired("Expiry Date");
        } else if (formState == BaseForm.FormState.ADD) {
            if (booklet.getQuantity() == null || booklet.getQuantity() <= 0) {
                error = booklet.msgValueCannotBeZero("Quantity");
            } else {
                List<Integer> used = entityManager.createQuery("SELECT d.gcNo FROM Bookletdetail d WHERE d.gcNo BETWEEN :first AND :last")
                        .setParameter("first", booklet.getFirstNum())
                        .setParameter("last", booklet.getLastNum())
                        .setMaxResults(1).getResultList();
                if (!used.isEmpty()) {
                    error = "Gc No. " + used.get(0) + " is already in another booklet.";
                }
            }
        }
        if (error != null) {
            JOptionPane.showMessageDialog(this, error);
            return false;
        }
        return true;
    }

    /**
     * A new booklet gets its gift checks, unused: WithdrawalEntry takes one whose withdrawal number
     * is still empty.
     */
    @Override
    protected void customSave() {
        Booklet booklet = (Booklet) fetchEntityFromList();
        if (formState == BaseForm.FormState.ADD) {
            booklet.setBookletdetailList(new ArrayList<Bookletdetail>());
            for (int gcNo = booklet.getFirstNum(); gcNo <= booklet.getLastNum(); gcNo++) {
                Bookletdetail bookletdetail = new Bookletdetail();
                bookletdetail.setGcNo(gcNo);
                bookletdetail.setBookletNo(booklet);
                booklet.getBookletdetailList().add(bookletdetail);
                entityManager.persist(bookletdetail);
            }
        }
    }

    /**
     * Refuses once any of its gift checks is on a withdrawal or a payment; otherwise the gift
     * checks are removed with the booklet.
     */
    @Override
    protected boolean canDelete() {
        Booklet booklet = (Booklet) fetchEntityFromList();
        List<String> used = entityManager.createQuery("SELECT d.withdrawalNo FROM Bookletdetail d WHERE d.bookletNo = :booklet AND d.withdrawalNo IS NOT NULL")
                .setParameter("booklet", booklet).setMaxResults(1).getResultList();
        if (used.isEmpty()) {
            used = entityManager.createQuery("SELECT d.paymentNo.paymentNo FROM Bookletdetail d WHERE d.bookletNo = :booklet AND d.paymentNo IS NOT NULL")
                    .setParameter("booklet", booklet).setMaxResults(1).getResultList();
        }
        if (!used.isEmpty()) {
            JOptionPane.showMessageDialog(this, "This booklet is being used in transaction(s): " + used.get(0) + " and cannot be deleted.");
            return false;
        }
        return true;
    }
}
