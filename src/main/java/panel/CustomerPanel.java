/*
 * Shows one customer in bound fields beside a table of that customer's transactions and point
 * totals. The constructor builds the components, then registers the fields that stay editable,
 * adding type and status only when the logged-in user has the matching right. setEntity puts the
 * customer into the entity container, which every binding reads and writes, then refreshes the
 * table from a raw SQL query run by getResultSet. getResultSet opens a transaction only when none
 * is active, and rolls back only the one it opened.
 */
package panel;

import common.LoginInfo;

import control.ResultSetTable;

import converter.CustomerTypeConverter;

import entity.Customer;

import java.awt.Component;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;

import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.ELProperty;

import renderer.DateRenderer;

public class CustomerPanel extends BasePanel {
    public CustomerPanel() {
        // initComponents must run first, because the fields registered below are created there.
        initComponents();
        
        addBaseEditableAlways(customerNameField);
        addBaseEditableAlways(addressField);
        // Type and status are each registered only when LoginInfo grants the named right; the
        // other three fields are registered every time.
        if(LoginInfo.hasRights("Customer - Edit Type"))
            addBaseEditableAlways(typeField);
        if(LoginInfo.hasRights("Customer - Edit Status"))
            addBaseEditableAlways(statusField);
        addBaseEditableAlways(CellphoneNoField);
    }
    
    @Override
    public Object getEntity() {
        // Returns whatever customer the container holds, which is null after setEntity(null).
        return entityContainer.getCustomer();
    }
    
    @Override
    public void setEntity(Object entity) {
        // The container is set before the null check, so a null entity is stored too.
        entityContainer.setCustomer((Customer)entity);

        // A null entity, or a customer with no code yet, gets an empty table: the row count is cut
        // to zero and no query runs.
        if (entity == null || entityContainer.getCustomer().getCustomerCode() == null) {
            DefaultTableModel model = (DefaultTableModel) table.getModel();
            model.setRowCount(0);
        } 
        else {
            // escape the code before it goes into the SQL literal
            String customerCode = entityContainer.getCustomer().getCustomerCode().replace("\\", "\\\\").replace("'", "''");
            // The first half totals each non-POINTS transaction and earns one point per 200 of
            // amount for type 'W' customers and one per 100 for all others, rounded down. A 950
            // total gives 4 points for type 'W' (950 / 200 = 4.75) and 9 otherwise. The second
            // half lists transactions paid with the POINTS term and charges their whole amount as
            // negative points, so a 300 total gives -300.
            StringBuilder sb = new StringBuilder();
            sb.append("  SELECT withdrawalsummary.WithdrawalNo AS 'Transaction #' ");
            sb.append("        ,DeliveryDate AS 'Date' ");
            sb.append("        ,SUM(Amount) AS 'Amount' ");
            sb.append("        ,FLOOR(SUM(Amount) / CASE WHEN customer.Type = 'W' THEN 200 ELSE 100 END) AS 'Points'");
            sb.append("    FROM withdrawalsummary ");
            sb.append("    JOIN withdrawal ");
            sb.append("      ON withdrawal.WithdrawalNo = withdrawalsummary.WithdrawalNo ");
            sb.append("    JOIN customer ");
            sb.append("      ON customer.Customercode = withdrawalsummary.CustomerCode ");
            // The escaped code goes into both WHERE clauses; for example, a code AB'1 is written
            // as AB''1 inside the literal.
            sb.append("   WHERE withdrawalsummary.CustomerCode = '").append(customerCode).append("' ");
            // Excluding the POINTS term here and requiring it below splits the customer's
            // transactions into earning rows and spending rows.
            sb.append("     AND TermCode <> 'POINTS' ");
            sb.append("GROUP BY withdrawalsummary.WithdrawalNo ");
            sb.append("   UNION ");
            sb.append("  SELECT withdrawalsummary.WithdrawalNo AS 'Transaction #' ");
            sb.append("        ,DeliveryDate AS 'Date' ");
            sb.append("        ,SUM(Amount) AS 'Amount' ");
            sb.append("        ,SUM(Amount * -1) AS 'Points'");
            sb.append("    FROM withdrawalsummary ");
            sb.append("    JOIN withdrawal ");
            sb.append("      ON withdrawal.WithdrawalNo = withdrawalsummary.WithdrawalNo ");
            sb.append("    JOIN customer ");
            sb.append("      ON customer.Customercode = withdrawalsummary.CustomerCode ");
            sb.append("   WHERE withdrawalsummary.CustomerCode = '").append(customerCode).append("' ");
            sb.append("     AND TermCode = 'POINTS' ");
            sb.append("GROUP BY withdrawalsummary.WithdrawalNo ");
            // Rows from both halves are sorted by date (column 2), then by transaction number
            // (column 1).
            sb.append("ORDER BY 2, 1 ");
        
            table.loadResultSet(getResultSet(sb.toString()));
            // Index 1 is the 'Date' column of the query.
            table.getColumnModel().getColumn(1).setCellRenderer(new DateRenderer());
        }
    }

    /**
     * Creates the binding group and entity container first, because every binding below uses them
     * as its group and its source. Each field starts disabled and is tied READ_WRITE to a property
     * of the container's customer.
     */
    private void initComponents() {
        bindingGroup = new BindingGroup();
        entityContainer = new EntityContainer();
        fileChooser = new JFileChooser();
        addressField = new JTextField();
        jLabel2 = new JLabel();
        customerCodeField = new JTextField();
        jLabel3 = new JLabel();
        jLabel6 = new JLabel();
        statusField = new JComboBox();
        customerNameField = new JTextField();
        jLabel1 = new JLabel();
        typeField = new JComboBox();
        jLabel4 = new JLabel();
        jLabel5 = new JLabel();
        pointsField = new JFormattedTextField();
        jScrollPane1 = new JScrollPane();
        table = new ResultSetTable();
        jLabel7 = new JLabel();
        CellphoneNoField = new JTextField();
        
        fileChooser.setName("fileChooser");
        
        addressField.setEnabled(false);
        addressField.setName("addressField");
        // A null or unreadable address shows as empty text, so the field is not left holding the
        // previous customer's value.
        Binding binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer, ELProperty.create("${customer.address}"), addressField, BeanProperty.create("text"), "addressFieldText");
        binding.setSourceNullValue("");
        binding.setSourceUnreadableValue("");
        bindingGroup.addBinding(binding);
        
        jLabel2.setText("Name:");
        jLabel2.setName("jLabel2");
        
        customerCodeField.setEnabled(false);
        customerCodeField.setName("customerCodeField");
        // Code is bound like the other text fields, but the constructor never registers it as
        // editable.
        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer, ELProperty.create("${customer.customerCode}"), customerCodeField, BeanProperty.create("text"), "customerCodeFieldText");
        binding.setSourceNullValue("");
        binding.setSourceUnreadableValue("");
        bindingGroup.addBinding(binding);
        
        jLabel3.setText("Email:");
        jLabel3.setName("jLabel3");

        jLabel6.setText("Status:");
        jLabel6.setName("jLabel6");
        
        // The combo's items come from the same converter instance that translates between the
        // status value and the selected item.
        statusField.setModel(statusConverter.getModel());
        
        statusField.setEnabled(false);
        statusField.setName("statusField");
        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer, ELProperty.create("${customer.status}"), statusField, BeanProperty.create("selectedItem"), "statusFieldSelectedItem");
        // Combo bindings use null rather than empty text, so a missing status sets the selected
        // item to null.
        binding.setSourceNullValue(null);
        binding.setSourceUnreadableValue(null);
        binding.setConverter(statusConverter);
        bindingGroup.addBinding(binding);
        
        customerNameField.setEnabled(false);
        customerNameField.setName("customerNameField");
        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer, ELProperty.create("${customer.customerName}"), customerNameField, BeanProperty.create("text"), "customerNameFieldText");
        binding.setSourceNullValue("");
        binding.setSourceUnreadableValue("");
        bindingGroup.addBinding(binding);
        
        jLabel1.setText("Code:");
        jLabel1.setName("jLabel1");
        
        // Type uses two separate CustomerTypeConverter instances: one supplies the item list and
        // the other converts values.
        typeField.setModel(new CustomerTypeConverter().getModel());
        typeField.setEnabled(false);
        typeField.setName("typeField");
        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer, ELProperty.create("${customer.type}"), typeField, BeanProperty.create("selectedItem"), "typeFieldSelectedItem");
        binding.setSourceNullValue(null);
        binding.setSourceUnreadableValue(null);
        binding.setConverter(new CustomerTypeConverter());
        bindingGroup.addBinding(binding);
        
        
        jLabel4.setText("Type:");
        jLabel4.setName("jLabel4");
        
        jLabel5.setText("Points:");
        jLabel5.setName("jLabel5");
        
        // Points show with thousands separators and no decimals, so 1234.6 displays as 1,235.
        pointsField.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#,##0"))));
        pointsField.setEnabled(false);
        pointsField.setName("pointsField");
        // This field is bound to the customer's discount property, not to the points summed in the
        // table.
        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer, ELProperty.create("${customer.discount}"), pointsField, BeanProperty.create("value"), "pointsFieldValue");
        binding.setSourceNullValue(null);
        binding.setSourceUnreadableValue(null);
        bindingGroup.addBinding(binding);
        
        jScrollPane1.setName("jScrollPane1");
        
        // setEntity casts the table model to DefaultTableModel when it clears the rows, and this
        // initial model satisfies that cast.
        table.setModel(new DefaultTableModel(new Object[][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String[] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        table.setName("table");
        table.setRowHeight(20);
        jScrollPane1.setViewportView(table);
        
        jLabel7.setText("CellphoneNo:");
        jLabel7.setName("jLabel7");
        
        CellphoneNoField.setEnabled(false);
        CellphoneNoField.setName("CellphoneNoField");
        // Unlike the other text bindings, this one sets no null or unreadable value and has no
        // name.
        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer, ELProperty.create("${customer.cellphoneNo}"), CellphoneNoField, BeanProperty.create("text"));
        bindingGroup.addBinding(binding);
        
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // Horizontally there is a 20-pixel margin, then a column of right-aligned labels, then a
        // column of stretchable fields, then the table at a fixed width of 391 pixels.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(20, 20, 20)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jLabel3)
                    .addComponent(jLabel1)
                    .addComponent(jLabel2)
                    .addComponent(jLabel6)
                    .addComponent(jLabel4)
                    .addComponent(jLabel5)
                    .addComponent(jLabel7))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(statusField, GroupLayout.Alignment.TRAILING, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(customerNameField, GroupLayout.DEFAULT_SIZE, 226, Short.MAX_VALUE)
                    .addComponent(addressField)
                    .addComponent(customerCodeField)
                    .addComponent(typeField, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(pointsField)
                    .addComponent(CellphoneNoField))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 391, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        // Vertically, each label sits on its field's baseline in a stack of rows. A stretchable
        // gap pushes the cellphone row to the bottom, and the table beside the rows fills the full
        // height above a 15-pixel margin.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(customerCodeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel1))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabel2)
                            .addComponent(customerNameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(addressField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel3))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(typeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel4))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabel5)
                            .addComponent(pointsField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(statusField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel6))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel7, GroupLayout.Alignment.TRAILING)
                            .addComponent(CellphoneNoField, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                    .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
                .addGap(15, 15, 15))
        );

        // The status label and combo are given the same height.
        layout.linkSize(SwingConstants.VERTICAL, new Component[] {jLabel6, statusField});

        // bind() comes after every binding has been added to the group, so all of them start
        // together with the container's current values.
        bindingGroup.bind();
    }

    /**
     * Runs a raw SQL query on the JDBC connection unwrapped from the remote EntityManager and
     * returns its ResultSet. If the query fails, it shows the error message in a dialog and
     * returns null.
     */
    protected ResultSet getResultSet(String query) {
        ResultSet rs = null;
        boolean beganTransaction = false;
        // A transaction is begun only when none is active, and the flag records this so that only
        // a transaction begun here is rolled back.
        if (!LoginInfo.getRemoteEntityManager().getTransaction().isActive()) {
            LoginInfo.getRemoteEntityManager().getTransaction().begin();
            beganTransaction = true;
        }
        Connection conn = LoginInfo.getRemoteEntityManager().unwrap(Connection.class);
        try { 
            Statement stmt = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
            rs = stmt.executeQuery(query);
        }
        catch (SQLException ex) { JOptionPane.showMessageDialog(this, ex.getMessage()); }
        // The rollback runs whether or not the query failed, and it leaves an outer transaction
        // untouched.
        if (beganTransaction) {
            LoginInfo.getRemoteEntityManager().getTransaction().rollback();
        }
        return rs;
    }
    
    /**
     * Holds the current customer; every field binding reads and writes through its customer
     * property.
     */
    private EntityContainer entityContainer;
    private JFileChooser fileChooser;
    private JTextField addressField;
    private JTextField CellphoneNoField;
    private JTextField customerCodeField;
    private JTextField customerNameField;
    private JComboBox statusField;
    private JComboBox<String> typeField;
    private JFormattedTextField pointsField;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JScrollPane jScrollPane1;
    /**
     * Receives each query result through loadResultSet in setEntity.
     */
    private ResultSetTable table;
    private BindingGroup bindingGroup;
}
