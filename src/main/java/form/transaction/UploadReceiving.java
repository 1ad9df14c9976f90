package form.transaction;

import common.Inventory;
import common.LoginInfo;

import entity.Item;
import entity.Receiving;
import entity.Receivingsummary;
import entity.Site;
import entity.Supplier;
import entity.User;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.persistence.EntityManager;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;

import lookup.BaseLookup;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import renderer.QuantityRenderer;

/**
 * Reads a receiving from a spreadsheet (.xlsx, first sheet: item code, quantity and price per row;
 * a first row that is not a quantity is taken as headings) and shows it for checking. Save writes
 * it as one new "RR-" receiving with its lines on the central database, as ReceivingEntry does, not
 * yet approved: it is approved in Receiving. Rows with an unknown item code or no quantity are
 * marked and block the save. A blank price takes the item's latest cost.
 */
public class UploadReceiving extends BaseTransaction {

    // Table model columns.
    private static final int CODE = 0, QUANTITY = 2, PRICE = 3, REMARKS = 4;

    /** Creates new form UploadReceiving */
    public UploadReceiving() {
        // initComponents must run first, because it creates the entityManager that is passed to
        // the base class here and used below.
        initComponents();
        setBaseEntityManager(entityManager);
        // The site can only be picked when the login has no fixed site.
        if(LoginInfo.getSite() != null)
            siteCodeField.setEntity(entityManager.find(Site.class, LoginInfo.getSite().getSiteCode()));
        // When the login has a fixed site, that site is read through this form's own manager, so
        // the Site set on the saved header belongs to the same persistence context as the rest of
        // the save.
        siteCodeField.setEnabled(LoginInfo.getSite() == null);
    }

    /**
     * Builds the widgets, the table model and the layout, and creates the EntityManager outside
     * the GUI designer.
     */
    private void initComponents() {

        // Same database as ReceivingEntry: the sites pull receivings from the central one.
        entityManager =
                java.beans.Beans.isDesignTime() ? null : javax.persistence.Persistence.createEntityManagerFactory("WisechoicePU").createEntityManager();
        jLabel1 = new JLabel();
        siteCodeField = new BaseLookup();
        jLabel2 = new JLabel();
        supplierCodeField = new BaseLookup();
        jLabel3 = new JLabel();
        receiptNoField = new JTextField();
        openButton = new JButton();
        fileLabel = new JLabel();
        jScrollPane1 = new JScrollPane();
        rowTable = new JTable();
        saveButton = new JButton();
        clearButton = new JButton();

        // The preferred size and the bounds set at the end are both 800 by 500, so the form opens
        // at the size the layout was made for.
        setPreferredSize(new java.awt.Dimension(800, 500));

        jLabel1.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabel1.setText("Site:");
        jLabel1.setName("jLabel1"); // NOI18N

        siteCodeField.setLookupType(BaseLookup.LookupType.Site);
        siteCodeField.setName("siteCodeField"); // NOI18N

        jLabel2.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabel2.setText("Supplier:");
        jLabel2.setName("jLabel2"); // NOI18N

        supplierCodeField.setLookupType(BaseLookup.LookupType.Supplier);
        supplierCodeField.setName("supplierCodeField"); // NOI18N

        jLabel3.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabel3.setText("Receipt No:");
        jLabel3.setName("jLabel3"); // NOI18N

        receiptNoField.setName("receiptNoField"); // NOI18N

        openButton.setMnemonic('O');
        openButton.setText("Open File");
        openButton.setName("openButton"); // NOI18N
        openButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                openButtonActionPerformed(evt);
            }
        });

        fileLabel.setName("fileLabel"); // NOI18N

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        // The column order must match the index constants, with Description at column 1 and no
        // constant for it. Cells are not editable, so save reads back exactly what loadFile stored
        // and each row's remarks stay in line with its values.
        rowTable.setModel(new DefaultTableModel(new Object[][]{}, new String[]{"Code", "Description", "Quantity", "Price", "Remarks"}) {

            // Declaring Quantity and Price as Double lets the table treat those columns as numbers
            // rather than text.
            Class[] types = new Class[]{String.class, String.class, Double.class, Double.class, String.class};

            @Override
            public Class getColumnClass(int columnIndex) {
                return types[columnIndex];
            }

            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return false;
            }
        });
        rowTable.setName("rowTable"); // NOI18N
        rowTable.setRowHeight(20);
        rowTable.getColumnModel().getColumn(1).setPreferredWidth(200);
        // Quantity and Price get their own renderers, and the other columns use the table's
        // defaults.
        rowTable.getColumnModel().getColumn(QUANTITY).setCellRenderer(new QuantityRenderer());
        rowTable.getColumnModel().getColumn(PRICE).setCellRenderer(amountRenderer);
        jScrollPane1.setViewportView(rowTable);

        saveButton.setMnemonic('S');
        saveButton.setText("Save");
        saveButton.setName("saveButton"); // NOI18N
        saveButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                saveButtonActionPerformed(evt);
            }
        });

        clearButton.setText("Clear");
        clearButton.setName("clearButton"); // NOI18N
        clearButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                clearButtonActionPerformed(evt);
            }
        });

        // Labels sit right-aligned in one column beside 300-wide lookups, and the 200-wide receipt
        // field shares a row with the Open button and the file name. The table takes any extra
        // space, and Save and Clear sit at the trailing edge.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(jLabel1)
                            .addComponent(jLabel2)
                            .addComponent(jLabel3))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(siteCodeField, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE)
                            .addComponent(supplierCodeField, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(receiptNoField, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(openButton)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(fileLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 760, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(saveButton)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(clearButton)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(jLabel1)
                    .addComponent(siteCodeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(jLabel2)
                    .addComponent(supplierCodeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3)
                    .addComponent(receiptNoField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(openButton)
                    .addComponent(fileLabel))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 330, Short.MAX_VALUE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(saveButton)
                    .addComponent(clearButton))
                .addContainerGap())
        );

        setBounds(0, 0, 800, 500);
    }

    /**
     * Cancelling the chooser leaves the table and file label as they were. Only approving a file
     * reloads them.
     */
    private void openButtonActionPerformed(ActionEvent evt) {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileFilter(new FileNameExtensionFilter("Excel Workbook (*.xlsx)", "xlsx"));
        // The filter only limits what the chooser shows. A file with another extension that the
        // user types in still goes to loadFile, which reports it if it is not a workbook.
        if(chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
            loadFile(chooser.getSelectedFile());
    }

    /**
     * Fills the table from the first sheet of the workbook, replacing what was shown. Rows with a
     * blank code are skipped.
     */
    void loadFile(File file) {
        DefaultTableModel model = (DefaultTableModel)rowTable.getModel();
        // Old rows are cleared before reading, so rows from two files never mix, even when this
        // one fails.
        model.setRowCount(0);
        // The name is set before reading, so it stays shown beside an error for a file that could
        // not be read.
        fileLabel.setText(file.getName());
        DataFormatter formatter = new DataFormatter();
        // Try-with-resources closes both the workbook and the stream, whether the read succeeds or
        // fails.
        try (InputStream in = new FileInputStream(file); XSSFWorkbook workbook = new XSSFWorkbook(in)) {
            XSSFSheet sheet = workbook.getSheetAt(0);
            // Iterating the sheet gives only rows that exist in the file. Wholly missing rows in
            // between never reach the loop.
            for(Row row : sheet) {
                // The code is taken as the cell's displayed text, so a numeric code typed as 1001
                // is matched as "1001", not as a decimal value.
                String code = formatter.formatCellValue(row.getCell(0)).trim();
                Double quantity = toDouble(row.getCell(1), formatter);
                // Only the sheet's first present row can be a heading, and only when its quantity
                // does not parse. For example, "Code | Qty | Price" is dropped because "Qty" is
                // not a number, while a first row "A1 | 5 | 10" is kept as data.
                if(code.isEmpty() || (row.getRowNum() == sheet.getFirstRowNum() && quantity == null))
                    continue;
                Double price = toDouble(row.getCell(2), formatter);
                // The code is looked up as the Item's key, one find per row.
                Item item = entityManager.find(Item.class, code);
                String remarks = "";
                if(item == null)
                    remarks = "Unknown item code";
                else if(quantity == null || quantity <= 0)
                    remarks = "Invalid quantity";
                else if(price == null) {
                    // Only the first failing check is recorded. A price is filled only for a known
                    // item with a positive quantity, so a row with quantity 0 keeps a null price
                    // and the remark "Invalid quantity". The latest cost is tried first, then the
                    // item's own cost.
                    price = Inventory.getLatestCost(code, entityManager);
                    if(price == null)
                        price = item.getCost();
                }
                // Unknown items show no description. An empty remarks string is what save treats
                // as a good row.
                model.addRow(new Object[]{code, item == null ? null : item.getItemDesc(), quantity, price, remarks});
            }
        } catch(Exception e) {
            // Any failure, such as a file that is not a workbook, drops the rows read so far, so
            // part of a sheet can never be saved.
            model.setRowCount(0);
            JOptionPane.showMessageDialog(this, "Cannot read " + file.getName() + ": " + e.getMessage());
        }
    }

    /**
     * A numeric cell, or text that reads as a number; null otherwise.
     */
    private static Double toDouble(Cell cell, DataFormatter formatter) {
        // A cell missing from the row gives null, so a missing quantity fails the checks and a
        // missing price falls back to cost.
        if(cell == null)
            return null;
        // For a formula, the value cached in the file is used and nothing is recalculated. A
        // formula with a text result goes through the text path below.
        if(cell.getCellType() == CellType.NUMERIC || (cell.getCellType() == CellType.FORMULA && cell.getCachedFormulaResultType() == CellType.NUMERIC))
            return cell.getNumericCellValue();
        try {
            // Other cells are read through their displayed text with commas removed. For example,
            // "1,250.50" gives 1250.5, while a blank cell or "TRUE" throws and gives null.
            return Double.valueOf(formatter.formatCellValue(cell).replace(",", "").trim());
        } catch(NumberFormatException e) {
            return null;
        }
    }

    /**
     * Saves the rows shown as one receiving, numbered from the "RR-" series, status 'N'.
     */
    private void saveButtonActionPerformed(ActionEvent evt) {
        DefaultTableModel model = (DefaultTableModel)rowTable.getModel();
        // Saving is refused outright when no file has been loaded.
        if(model.getRowCount() == 0) {
            JOptionPane.showMessageDialog(this, "Please open a file with the items to receive.");
            return;
        }
        // The first row with remarks stops the save. Its number counts from 1 over the shown rows,
        // not the sheet rows, because headings and blank-code rows were never added.
        for(int i = 0; i < model.getRowCount(); i++) {
            if(!((String)model.getValueAt(i, REMARKS)).isEmpty()) {
                JOptionPane.showMessageDialog(this, "Row " + (i + 1) + " (" + model.getValueAt(i, CODE) + "): " + model.getValueAt(i, REMARKS));
                return;
            }
        }
        try {
            // The transaction starts before the header is built, so every exit below ends it with
            // a commit or a rollback.
            entityManager.getTransaction().begin();
            Receivingsummary receivingsummary = new Receivingsummary();
            receivingsummary.setCreatedDate(LoginInfo.getServerDate());
            // Status 'N' with no approval date leaves the receiving pending.
            receivingsummary.setStatus('N');
            receivingsummary.setApprovedDate(null);
            // The site comes from the lookup as picked, or as preset in the constructor.
            receivingsummary.setSiteCode((Site)siteCodeField.getEntity());
            receivingsummary.setSupplierCode((Supplier)supplierCodeField.getEntity());
            // The logged-in user is re-read through this manager instead of using the session's
            // object directly.
            receivingsummary.setPreparedBy(entityManager.find(User.class, LoginInfo.getUser().getUserCode()));
            // An empty receipt field is stored as null. Text made only of spaces is kept as typed.
            receivingsummary.setReceiptNo(receiptNoField.getText().isEmpty() ? null : receiptNoField.getText());
            // Each line is linked to the header on both sides and given a 1-based sequence in
            // table order. Three shown rows become seq 1, 2 and 3.
            for(int i = 0; i < model.getRowCount(); i++) {
                Receiving receiving = new Receiving();
                receiving.setReceivingNo(receivingsummary);
                receivingsummary.getReceivingList().add(receiving);
                // The item is fetched again by code, because the table holds only the code string.
                receiving.setItemCode(entityManager.find(Item.class, model.getValueAt(i, CODE)));
                receiving.setReceivedQuantity((Double)model.getValueAt(i, QUANTITY));
                receiving.setPrice((Double)model.getValueAt(i, PRICE));
                receiving.setSeq(i + 1);
            }
            // Validation runs on the built header before a series number is requested, so a
            // rejected save never reaches generateSeries.
            String error = receivingsummary.getSaveError();
            // The supplier is checked here besides the header's own validation, and a missing one
            // gets its own "value required" message.
            if(!error.equals(receivingsummary.msgNoError()) || receivingsummary.getSupplierCode() == null) {
                entityManager.getTransaction().rollback();
                JOptionPane.showMessageDialog(this, receivingsummary.getSupplierCode() == null ? receivingsummary.msgValueRequired("Supplier") : error);
                return;
            }
            receivingsummary.setReceivingNo(generateSeries("RR-"));
            entityManager.persist(receivingsummary);
            // After the commit the table, file name and receipt number are cleared, but the site
            // and supplier stay selected for the next file.
            entityManager.getTransaction().commit();
            model.setRowCount(0);
            fileLabel.setText("");
            receiptNoField.setText("");
            JOptionPane.showMessageDialog(this, "Saved receiving " + receivingsummary.getReceivingNo() + ". It is approved in Receiving.");
        } catch(Exception e) {
            // The transaction may already have ended, for example when the failure came from the
            // commit itself, so rollback is called only while it is still active.
            if(entityManager.getTransaction().isActive())
                entityManager.getTransaction().rollback();
            JOptionPane.showMessageDialog(this, e.getMessage());
        }
    }

    /**
     * Clear empties only the table and file name. The receipt number and both lookups are left as
     * they are, unlike after a save.
     */
    private void clearButtonActionPerformed(ActionEvent evt) {
        ((DefaultTableModel)rowTable.getModel()).setRowCount(0);
        fileLabel.setText("");
    }

    /**
     * Saving needs the form's "Add" right.
     */
    @Override
    protected void setFormState(FormState formState) {
        // The base state is applied first, so the rights check decides the Save button's state
        // last.
        super.setFormState(formState);
        saveButton.setEnabled(LoginInfo.hasRights(baseTitle + " - Add"));
    }

    /**
     * One manager is shared by every lookup, load and save for the life of the form.
     */
    private EntityManager entityManager;
    private JButton clearButton;
    private JLabel fileLabel;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JScrollPane jScrollPane1;
    private JButton openButton;
    private JTextField receiptNoField;
    private JTable rowTable;
    private JButton saveButton;
    private BaseLookup siteCodeField;
    private BaseLookup supplierCodeField;
}
