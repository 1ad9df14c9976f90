/*
 * Drives the application's Swing forms end to end against two persistence units: the branch "PU"
 * and the central "WisechoicePU". login fills LoginInfo with the admin user, its access rights,
 * the remote entity manager and site "01". It then builds a MainMDI-typed frame around one
 * JDesktopPane, and open adds every form to that pane. Each test seeds rows with native SQL, works
 * the form on the event thread through TestSupport's click, find and select, and compares table
 * cells, totals, log rows, clipboard text and exported files. Each test then deletes its rows in a
 * finally block. TAG and NUMBER keep codes unique per run, and fresh clears the shared cache
 * before reading back what a form committed.
 */
package form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import static form.TestSupport.click;
import static form.TestSupport.close;
import static form.TestSupport.field;
import static form.TestSupport.find;
import static form.TestSupport.onEdt;
import static form.TestSupport.select;
import static form.TestSupport.selected;
import static form.TestSupport.sql;

import com.toedter.calendar.JDateChooser;

import common.LoginInfo;
import common.Utility;

import entity.Customer;
import entity.Site;
import entity.User;
import entity.Usergroup;

import form.master.CustomerMaster;
import form.master.UsergroupMaster;
import form.report.AuditLogs;
import form.report.CustomerRanking;
import form.report.Inventory;
import form.report.InventoryAll;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import lookup.BaseLookup;

import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.view.JasperViewer;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The first commit's own forms (all but WithdrawalEntry), each opened as MainMDI.showMenu opens it
 * and worked through its own buttons, on the branch (PU) and central (WisechoicePU) databases of
 * scripts/db.sh. Message boxes are read and answered Yes by a timer inside their modal loop; any
 * other modal dialog is handed to the caller and closed. Rows added here carry a per-run tag and are
 * removed again.
 */
class FirstCommitFormsTest {

    /**
     * The millisecond count is reduced by the remainder and written in upper-case base 36 to give
     * a short run tag. The tag is used inside codes, names, addresses and phone numbers.
     */
    private static final String TAG = Long.toString(System.currentTimeMillis() % 60466176L, 36).toUpperCase();
    // Customer.compareTo reads the digits after "C-" as a number, so test customers get digits.
    private static final String NUMBER = Long.toString(System.currentTimeMillis() % 100000000L);
    /**
     * Used to compare the audit log's date cell, through its toString, with today's date in the
     * same pattern.
     */
    private static final SimpleDateFormat SQL_DATE = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Both factories are shared by all tests. Native SQL and fresh reads go through them, while
     * the forms commit through the entity managers placed in LoginInfo.
     */
    private static EntityManagerFactory branch;
    private static EntityManagerFactory central;
    /**
     * The frame and desktop are created once in login on the event thread, and every opened form
     * is added to this desktop.
     */
    private static JFrame frame;
    private static JDesktopPane desktop;

    @BeforeAll
    static void login() throws Exception {
        // Everything a form reads from LoginInfo must be set before the first form opens. The user
        // and site come from the branch database, and the access rights and the remote manager
        // from the central one.
        branch = Persistence.createEntityManagerFactory("PU");
        central = Persistence.createEntityManagerFactory("WisechoicePU");
        EntityManager em = branch.createEntityManager();
        User admin = em.find(User.class, "admin");
        LoginInfo.setUser(admin, em);
        LoginInfo.initAcess(admin, central.createEntityManager());
        LoginInfo.setRemoteEntityManager(central.createEntityManager());
        // Site "01" is also the site given to the seeded withdrawals and the Inventory report's
        // rows.
        LoginInfo.setSite(em.find(Site.class, "01"));
        // onEdt runs the callable on the event dispatch thread and hands back its result, which is
        // why these blocks end in return null.
        onEdt(() -> {
            // BaseForm.getMainMDI (the parent of the stock card dialogs) takes the fifth parent of a
            // form as the MainMDI. The MainMDI constructor logs in and starts syncing, so the frame is
            // made with JFrame's constructor only and laid out as MainMDI lays out its desktop.
            frame = (JFrame) sun.reflect.ReflectionFactory.getReflectionFactory()
                    .newConstructorForSerialization(MainMDI.class, JFrame.class.getDeclaredConstructor()).newInstance();
            // Nothing is placed on the frame but the desktop, filling the content pane, so a form
            // added to it finds the frame through its chain of parents.
            desktop = new JDesktopPane();
            frame.getContentPane().setLayout(new BorderLayout());
            frame.getContentPane().add(desktop);
            frame.setSize(1400, 950);
            frame.setVisible(true);
            return null;
        });
    }

    @AfterAll
    static void closeFrame() throws Exception {
        onEdt(() -> {
            // Disposing the frame on the event thread after the last test releases the windows the
            // forms were shown in.
            frame.dispose();
            return null;
        });
    }

    // ------------------------------------------------------------------ Masters > Customer

    @Test
    void customerAddEditFilterDeleteAreLogged() throws Exception {
        // The title passed here is the menu text. It is also what the delete check expects as the
        // log Module, "Customer".
        CustomerMaster form = open(CustomerMaster.class, "Customer");
        // click returns what the click showed: the text of each message box and the title of each
        // other modal dialog, in order. An empty list means the click raised nothing.
        assertEquals(List.of(), click(form, "addButton"));
        type(form, "customerNameField", "Cust " + TAG);
        type(form, "addressField", TAG.toLowerCase() + "@mail.test");
        type(form, "CellphoneNoField", "0917" + TAG);
        assertEquals(List.of(), click(form, "saveButton"));
        // After a save the new customer is the selected row, and its code was made by the form,
        // not by the test.
        Customer added = (Customer) selected(form);
        String code = added.getCustomerCode();
        try {
            // The generated code is "C-" followed by at least four digits.
            assertTrue(code.matches("C-\\d{4,}"), code);
            Customer saved = fresh(branch, Customer.class, code);
            assertEquals(List.of("Cust " + TAG, TAG.toLowerCase() + "@mail.test", "0917" + TAG, "admin"),
                    Arrays.asList(saved.getCustomerName(), saved.getAddress(), saved.getCellphoneNo(), saved.getCreatedID()));
            // A fresh customer has exactly one log row so far: the Add.
            assertEquals(List.of(List.of("Add", "", code, "Cust " + TAG)), log(code));

            // Only the name, type and cellphone change. The address stays the same, so the
            // expected log below has no Address row.
            assertEquals(List.of(), click(form, "editButton"));
            type(form, "customerNameField", "Renamed " + TAG);
            type(form, "CellphoneNoField", "0918" + TAG);
            onEdt(() -> {
                ((JComboBox<?>) find(form, "typeField")).setSelectedItem("Wholesale");
                return null;
            });
            assertEquals(List.of(), click(form, "saveButton"));
            // A native query reads the row straight from the table, past any cached Customer.
            assertEquals(List.of("Renamed " + TAG, "0918" + TAG), Arrays.asList((Object[]) branch.createEntityManager()
                    .createNativeQuery("SELECT CustomerName, CellphoneNo FROM customer WHERE CustomerCode = ?1").setParameter(1, code).getSingleResult()));
            // Each changed field adds one Edit row with its old and new value, logged in the order
            // Name, Type, Cellphone No. The Type row shows the default "Retail" given to the
            // customer when it was added.
            assertEquals(List.of(List.of("Add", "", code, "Cust " + TAG), List.of("Edit", "Name", "Cust " + TAG, "Renamed " + TAG),
                    List.of("Edit", "Type", "Retail", "Wholesale"), List.of("Edit", "Cellphone No.", "0917" + TAG, "0918" + TAG)), log(code));

            // Filter on the name column: only the renamed customer is left.
            onEdt(() -> {
                ((JComboBox<?>) find(form, "filterComboBox")).setSelectedItem("Customer Name");
                ((JTextComponent) find(form, "filterField")).setText("Renamed " + TAG);
                return null;
            });
            // The table is refiltered by the click, so its row count is read only after it.
            click(form, "filterButton");
            JTable table = (JTable) find(form, "customerTable");
            assertEquals(1, (int) onEdt(table::getRowCount));
            // Columns 0 to 3 are code, name, a numeric column holding 0 for a new customer, and a
            // boolean. rows turns non-Integer numbers into doubles, which is why the expected
            // value is 0.0.
            assertEquals(List.of(Arrays.asList(code, "Renamed " + TAG, 0.0, true)), rows(table, 0, 1, 2, 3));
            // An unbalanced '[' is plain text, so it keeps no row and throws nothing; the text is
            // otherwise a pattern, so a character class keeps the customer.
            for (String text : List.of("Renamed [" + TAG, "Rename[ds] " + TAG)) {
                onEdt(() -> {
                    ((JTextComponent) find(form, "filterField")).setText(text);
                    return null;
                });
                click(form, "filterButton");
                // Worked case: "Renamed [" + TAG has no closing bracket and matches nothing.
                // "Rename[ds] " + TAG matches "Renamed " + TAG, so only the text containing "]"
                // expects the customer's code.
                assertEquals(text.contains("]") ? List.of(List.of(code)) : List.of(), rows(table, 0), text);
            }

            // The confirmation comes first and the success notice second. Both are read from the
            // message boxes, and the Yes answer lets the delete go ahead.
            assertEquals(List.of("Are you sure you want to delete this record?", "Record successfully deleted."), click(form, "deleteButton"));
            assertNull(fresh(branch, Customer.class, code));
        } finally {
            close(form);
            // The Add row is found by OldData and the Edit rows by pk, so both terms are needed to
            // remove every log row of this customer.
            sql(branch, "DELETE FROM log WHERE Module = 'Customer' AND (pk = ?1 OR oldData = ?1)", code);
            sql(branch, "DELETE FROM customer WHERE CustomerCode = ?1", code);
        }
    }

    @Test
    void customerInUseIsNotDeletedAndShowsItsPointsHistory() throws Exception {
        // The "9" after "C-" keeps the code numeric while setting it apart from the ranking test's
        // "C-8" and "C-7" codes made from the same NUMBER.
        String code = "C-9" + NUMBER;
        // The customer and a cash withdrawal of 1250 exist in both databases. The points
        // withdrawal of 300 below goes to the central one only.
        for (EntityManagerFactory emf : List.of(branch, central)) {
            sql(emf, "INSERT INTO customer (CustomerCode, CustomerName, Type, Status, cardLocation, CreatedID, CreatedDate) VALUES (?1, 'In use', 'R', 'A', '01', 'admin', NOW())", code);
            withdrawal(emf, "WD-" + code, code, "CASH", 1250);
        }
        withdrawal(central, "WD-P" + NUMBER, code, "POINTS", 300);
        try {
            CustomerMaster form = open(CustomerMaster.class, "Customer");
            select(form, code);
            // The history comes from the central database: a retail customer earns a point per 100.
            assertEquals(List.of(Arrays.asList("WD-" + code, 1250.0, 12.0), Arrays.asList("WD-P" + NUMBER, 300.0, -300.0)),
                    rows((JTable) find((Container) find(form, "customerPanel"), "table"), 0, 2, 3));
            // The refusal names WD-<code> only, not WD-P<number>, which exists only in the central
            // database.
            assertEquals(List.of("Customer is being used in transaction(s): WD-" + code), click(form, "deleteButton"));
            close(form);
            // The row must still be in the branch database after the refused delete.
            assertNotNull(fresh(branch, Customer.class, code));
        } finally {
            for (EntityManagerFactory emf : List.of(branch, central)) {
                // On the branch database the WD-P number matches nothing, which is harmless. Lines
                // go before summaries and summaries before the customer they point at.
                sql(emf, "DELETE FROM withdrawal WHERE WithdrawalNo IN (CONCAT('WD-', ?1), CONCAT('WD-P', ?2))", code, NUMBER);
                sql(emf, "DELETE FROM withdrawalsummary WHERE CustomerCode = ?1", code);
                sql(emf, "DELETE FROM customer WHERE CustomerCode = ?1", code);
            }
        }
    }

    @Test
    void customerContactExportsAndIdPrint() throws Exception {
        // Both exports read the highlighted rows; C-0000 and C-0001 are given an e-mail and a
        // cellphone number for the run.
        Set<File> before = new HashSet<>(Arrays.asList(new File(System.getProperty("java.io.tmpdir")).listFiles()));
        File workbook = new File("Customer Phone Numbers.xlsx");
        // Removing any earlier workbook means isFile below can only pass if this run wrote it.
        workbook.delete();
        try {
            // Worked values: C-0001 gets address "C-0001@" + TAG and cellphone "09" + TAG + "1",
            // the last character of its code.
            sql(branch, "UPDATE customer SET Address = CONCAT(CustomerCode, '@', ?1), CellphoneNo = CONCAT('09', ?1, RIGHT(CustomerCode, 1)) WHERE CustomerCode IN ('C-0000', 'C-0001')", TAG);
            CustomerMaster again = open(CustomerMaster.class, "Customer");
            // Selection is set on the event thread, and rows are matched by code in column 0
            // because the table's row order is not fixed by the test.
            onEdt(() -> {
                JTable table = (JTable) find(again, "customerTable");
                table.clearSelection();
                for (int row = 0; row < table.getRowCount(); row++) {
                    if (List.of("C-0000", "C-0001").contains(table.getValueAt(row, 0))) {
                        table.addRowSelectionInterval(row, row);
                    }
                }
                return null;
            });
            clickAllowingDesktopFailure(again, "extractEmailButton");
            List<File> written = new ArrayList<>();
            for (File file : new File(System.getProperty("java.io.tmpdir")).listFiles()) {
                // Only a new file whose name starts with "emails" and ends in ".txt" counts as the
                // export's output.
                if (!before.contains(file) && file.getName().startsWith("emails") && file.getName().endsWith(".txt")) {
                    written.add(file);
                }
            }
            assertEquals(1, written.size());
            String emails = new String(Files.readAllBytes(written.get(0).toPath()));
            written.get(0).delete();
            // Addresses are compared as a set, since their order follows the table.
            assertEquals(Set.of("C-0000@" + TAG, "C-0001@" + TAG), Set.of(emails.split("; ")));
            // Every address, the last one included, is followed by "; ".
            assertTrue(emails.endsWith("; "));

            clickAllowingDesktopFailure(again, "extractContactNoButton");
            assertTrue(workbook.isFile());
            try (XSSFWorkbook book = new XSSFWorkbook(new FileInputStream(workbook))) {
                assertEquals("Customer Cellphone Numbers", book.getSheetName(0));
                // Row 0 of the sheet is left empty, and the numbers start on row 1.
                assertNull(book.getSheetAt(0).getRow(0));
                assertEquals(Set.of("09" + TAG + "0", "09" + TAG + "1"), Set.of(
                        book.getSheetAt(0).getRow(1).getCell(0).getStringCellValue(),
                        book.getSheetAt(0).getRow(2).getCell(0).getStringCellValue()));
            }

            select(again, "C-0000");
            // Printing the ID of the one selected customer opens exactly one viewer with at least
            // one page.
            List<Window> viewers = clickAndCollectViewers(again, "printButton");
            assertEquals(1, viewers.size());
            assertTrue(pages(viewers.get(0)) > 0);
            close(again);
        } finally {
            workbook.delete();
            // Only rows still carrying this run's addresses are set back to NULL.
            sql(branch, "UPDATE customer SET Address = NULL, CellphoneNo = NULL WHERE CustomerCode IN ('C-0000', 'C-0001') AND Address LIKE CONCAT('%@', ?1)", TAG);
        }
    }

    // ------------------------------------------------------------------ System > Access Group

    @Test
    void accessGroupWithItsRights() throws Exception {
        String code = "G" + TAG;
        UsergroupMaster form = open(UsergroupMaster.class, "Access Group");
        try {
            assertEquals(List.of(), click(form, "addButton"));
            // Saving with no group code is refused with a validation message and writes nothing.
            assertEquals(List.of("Value required for Group Code"), click(form, "saveButton"));
            type(form, "groupCodeField", code);
            type(form, "groupDescField", "Test group " + TAG);
            // Each right is typed into the combo's editor rather than picked, so a right that is
            // not in the combo's list, "Test Right " + TAG, is accepted as well.
            for (String right : List.of("Customer - View", "Inventory - View", "Test Right " + TAG)) {
                onEdt(() -> {
                    ((JComboBox<?>) find(form, "rightField")).getEditor().setItem(right);
                    return null;
                });
                assertEquals(List.of(), click(form, "addRightButton"));
            }
            assertEquals(List.of(), click(form, "saveButton"));
            assertEquals("Test group " + TAG, fresh(central, Usergroup.class, code).getGroupDesc());
            // rights returns the stored rights sorted by text, matching the order they were added
            // in here.
            assertEquals(List.of("Customer - View", "Inventory - View", "Test Right " + TAG), rights(code));

            assertEquals(List.of(), click(form, "editButton"));
            onEdt(() -> {
                ((JList<?>) find(form, "rightsList")).setSelectedIndex(1);
                return null;
            });
            assertEquals(List.of(), click(form, "removeRightButton"));
            assertEquals(List.of(), click(form, "saveButton"));
            assertEquals(List.of("Customer - View", "Test Right " + TAG), rights(code));

            // The ADMIN group belongs to user admin, so its delete must be refused and the group
            // kept.
            select(form, "ADMIN");
            assertEquals(List.of("This group is being used by user: admin and cannot be deleted."), click(form, "deleteButton"));
            assertNotNull(fresh(central, Usergroup.class, "ADMIN"));

            select(form, code);
            assertEquals(List.of("Are you sure you want to delete this record?", "Record successfully deleted."), click(form, "deleteButton"));
            assertNull(fresh(central, Usergroup.class, code));
        } finally {
            close(form);
            // The group's rights go before the group itself.
            sql(central, "DELETE FROM accessright WHERE GroupCode = ?1", code);
            sql(central, "DELETE FROM usergroup WHERE GroupCode = ?1", code);
        }
    }

    // ------------------------------------------------------------------ System > Customer Log

    @Test
    void auditLogByDateRangeAndSearchText() throws Exception {
        EntityManager em = branch.createEntityManager();
        em.getTransaction().begin();
        // The two entries differ in every searched field except the tag. The first has pk "K-" +
        // TAG and old value "Old " + TAG, and the second has an empty pk and old value "K2-" +
        // TAG.
        Utility.addLog("Customer", "Edit", "Name", "K-" + TAG, "Old " + TAG, "New " + TAG, "admin", em);
        Utility.addLog("Customer", "Add", "", "", "K2-" + TAG, "Other " + TAG, "admin", em);
        em.getTransaction().commit();
        try {
            AuditLogs form = open(AuditLogs.class, "Customer Log");
            JTable table = (JTable) find(form, "resultTable");
            onEdt(() -> {
                ((JTextComponent) find(form, "filterField")).setText("Old " + TAG);
                return null;
            });
            // Searching "Old " + TAG matches only the first entry. Columns 2 to 7 then show
            // module, pk, action, old value, new value and user.
            click(form, "loadButton");
            assertEquals(List.of(Arrays.asList("Customer", "K-" + TAG, "Edit", "Old " + TAG, "New " + TAG, "admin")), rows(table, 2, 3, 4, 5, 6, 7));
            // The entry was written today, and its date cell reads as yyyy-MM-dd.
            assertEquals(SQL_DATE.format(new Date()), onEdt(() -> table.getValueAt(0, 0).toString()));

            onEdt(() -> {
                ((JTextComponent) find(form, "filterField")).setText(TAG);
                return null;
            });
            // The bare tag appears in both entries, so both are listed.
            click(form, "loadButton");
            assertEquals(2, (int) onEdt(table::getRowCount));

            // The same search over yesterday only.
            Date yesterday = Utility.addDays(-1, new Date());
            onEdt(() -> {
                ((JDateChooser) find(form, "fromDateField")).setDate(yesterday);
                ((JDateChooser) find(form, "toDateField")).setDate(yesterday);
                return null;
            });
            // A range of yesterday only leaves out both of today's entries.
            click(form, "loadButton");
            assertEquals(0, (int) onEdt(table::getRowCount));
            close(form);
        } finally {
            // The entries are found again by their new values, which hold the run tag.
            sql(branch, "DELETE FROM log WHERE newData IN (CONCAT('New ', ?1), CONCAT('Other ', ?1))", TAG);
        }
    }

    // ------------------------------------------------------------------ Reports

    @Test
    void customerRankingByAmount() throws Exception {
        // Wholesale and retail customers are made in pairs so the ticker filters can be checked
        // against each other.
        String wholesale = "C-8" + NUMBER;
        String retail = "C-7" + NUMBER;
        sql(branch, "INSERT INTO customer (CustomerCode, CustomerName, Type, Status, cardLocation, CreatedID, CreatedDate) VALUES (?1, CONCAT('Wholesale ', ?1), 'W', 'A', '01', 'admin', NOW())", wholesale);
        sql(branch, "INSERT INTO customer (CustomerCode, CustomerName, Type, Status, cardLocation, CreatedID, CreatedDate) VALUES (?1, CONCAT('Retail ', ?1), 'R', 'A', '01', 'admin', NOW())", retail);
        // The wholesale customer has a cash sale of 1000 and a points sale of 200, and the retail
        // one a cash sale of 300. All are delivered on 10 March 1999 by withdrawal.
        withdrawal(branch, "WD-W" + TAG, wholesale, "CASH", 1000);
        withdrawal(branch, "WD-X" + TAG, wholesale, "POINTS", 200);
        withdrawal(branch, "WD-R" + TAG, retail, "CASH", 300);
        // A sale made on the To day, later than midnight, still counts.
        sql(branch, "UPDATE withdrawalsummary SET DeliveryDate = '1999-03-31 14:00:00' WHERE WithdrawalNo = CONCAT('WD-R', ?1)", TAG);
        try {
            CustomerRanking form = open(CustomerRanking.class, "Customer Ranking");
            JTable table = (JTable) find(form, "resultTable");
            // The rank count is checked before any loading: first empty, then not a whole number.
            assertEquals(List.of("Top rank cannot be empty."), click(form, "loadButton"));
            onEdt(() -> {
                ((JTextComponent) find(form, "topField")).setText("ten");
                return null;
            });
            assertEquals(List.of("Top rank must be a whole number."), click(form, "loadButton"));

            onEdt(() -> {
                ((JTextComponent) find(form, "topField")).setText("5");
                ((JDateChooser) find(form, "fromDateField")).setDate(java.sql.Date.valueOf("1999-03-01"));
                ((JDateChooser) find(form, "toDateField")).setDate(java.sql.Date.valueOf("1999-03-31"));
                return null;
            });
            // The site is picked in the lookup's list with Enter.
            assertEquals(List.of("Site List"), click((Container) find(form, "siteFilter"), "selectButton", dialog -> {
                JTable sites = (JTable) find(dialog, "table");
                for (int row = 0; row < sites.getRowCount(); row++) {
                    if ("01".equals(sites.getValueAt(row, 0))) {
                        sites.setRowSelectionInterval(row, row);
                    }
                }
                for (KeyListener listener : sites.getKeyListeners()) {
                    // Only the lookup package's own listener is sent Enter, built by hand so no
                    // real key press is needed. Any other key listeners on the table are left out.
                    if (listener.getClass().getName().startsWith("lookup.")) {
                        listener.keyPressed(new KeyEvent(sites, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
                    }
                }
            }));
            // The Enter press must have put site 01 into the lookup as its entity.
            assertEquals("01", onEdt(() -> ((Site) ((BaseLookup) find(form, "siteFilter")).getEntity()).getSiteCode()));
            assertEquals(List.of(), click(form, "loadButton"));
            // Worked amounts: 1000 + 200 = 1200 puts the wholesale customer first, since the
            // points sale counts in the amount, then the retail customer's 300. Retail points are
            // 3, one per 100.
            assertEquals(List.of(Arrays.asList(1, "Wholesale " + wholesale, 1200.0, 5.0), Arrays.asList(2, "Retail " + retail, 300.0, 3.0)),
                    rows(table, 0, 1, 2, 3));
            // The total is the sum of the listed amounts: 1200 + 300 = 1500.
            assertEquals(1500.0, total(form, "amountField"));

            // Each ticker narrows the list to one type and renumbers the ranks from 1, and the
            // total follows the shown rows.
            assertEquals(List.of(), click(form, "retailTicker"));
            assertEquals(List.of(Arrays.asList(1, "Retail " + retail)), rows(table, 0, 1));
            assertEquals(300.0, total(form, "amountField"));
            assertEquals(List.of(), click(form, "wholesaleTicker"));
            assertEquals(List.of(Arrays.asList(1, "Wholesale " + wholesale)), rows(table, 0, 1));

            click(form, "copyButton");
            // The copy holds a tab-separated header and one line per shown row, each line ending
            // in a newline.
            assertEquals("Rank\tCustomerName\tAmount\tPoints\n1\tWholesale " + wholesale + "\t1200.0\t5.0\n", clipboard());
            close(form);
        } finally {
            // Lines go before summaries, and summaries before the customers they name.
            sql(branch, "DELETE FROM withdrawal WHERE WithdrawalNo IN (CONCAT('WD-W', ?1), CONCAT('WD-X', ?1), CONCAT('WD-R', ?1))", TAG);
            sql(branch, "DELETE FROM withdrawalsummary WHERE WithdrawalNo IN (CONCAT('WD-W', ?1), CONCAT('WD-X', ?1), CONCAT('WD-R', ?1))", TAG);
            sql(branch, "DELETE FROM customer WHERE CustomerCode IN (CONCAT('C-8', ?1), CONCAT('C-7', ?1))", NUMBER);
        }
    }

    @Test
    void inventoryOfTheLoginSite() throws Exception {
        // Stock for this test is seeded at site 01, the login site.
        stock(branch, "01");
        try {
            Inventory form = open(Inventory.class, "Inventory");
            JTable table = (JTable) find(form, "resultTable");
            onEdt(() -> {
                ((JTextComponent) find(form, "filterField")).setText(TAG);
                return null;
            });
            click(form, "filterButton");
            // Supplements (codes I-...), by description; Site, Code, Quantity, Cost, Wholesale, Cash, Card, Minimum Qty.
            assertEquals(List.of(Arrays.asList("Main", "I-" + TAG + "Z", 0.0, null, 5.0, 20.0, 21.0, 2.0),
                    Arrays.asList("Main", "I-" + TAG, 7.0, 4.5, 5.0, 20.0, 21.0, 2.0)), rows(table, 0, 1, 5, 7, 8, 9, 10, 11));
            // Worked totals: quantity 0 + 7 = 7, and cost 7 × 4.50 = 31.50.
            assertEquals(List.of(7.0, 31.5), List.of(total(form, "quantityField"), total(form, "costField")));

            // Below Safety keeps I-<tag>Z (0); I-<tag> holds 7, above both its Cost (5) and Minimum Qty (2).
            click(form, "belowSafetyCheckbox");
            assertEquals(List.of(List.of("I-" + TAG + "Z")), rows(table, 1));
            // At a Minimum Qty of 8, I-<tag> (7) is below safety too, though still above its Wholesale (5).
            sql(branch, "UPDATE item SET MinimumQty = 8 WHERE ItemCode = CONCAT('I-', ?1)", TAG);
            // The checkbox is turned off and on again so the list is reloaded with the new Minimum
            // Qty.
            click(form, "belowSafetyCheckbox");
            click(form, "belowSafetyCheckbox");
            assertEquals(List.of(List.of("I-" + TAG + "Z"), List.of("I-" + TAG)), rows(table, 1));
            // Minimum Qty goes back to 2, and the next click turns Below Safety off.
            sql(branch, "UPDATE item SET MinimumQty = 2 WHERE ItemCode = CONCAT('I-', ?1)", TAG);
            click(form, "belowSafetyCheckbox");
            // With quantity only, I-<tag>Z and its 0 drop out.
            click(form, "withQuantityOnlyField");
            assertEquals(List.of(List.of("I-" + TAG)), rows(table, 1));

            click(form, "copyButton");
            String[] copied = clipboard().split("\n");
            assertEquals(List.of("Site\tCode\tDescription\tSpecs\tGroup\tQuantity\tUnit\tCost\tWholesale\tCash\tCard\tMinimum Qty",
                    "Main\tI-" + TAG + "\tStock " + TAG + " supplement\tSpecs\tStock " + TAG + "\t7.0\tPC\t4.5\t5.0\t20.0\t21.0\t2.0"), Arrays.asList(copied));

            onEdt(() -> {
                // Row 0 is I-<tag>, the only row left, and the stock card opens for the selected
                // row.
                table.setRowSelectionInterval(0, 0);
                return null;
            });
            // One dialog opens. Its receipt brings in 10 for a balance of 10, and the withdrawal
            // takes out 3 for a balance of 7.
            assertEquals(List.of(List.of(Arrays.asList("RR-H" + TAG, 10.0, null, 10.0), Arrays.asList("WD-H" + TAG, null, 3.0, 7.0))), stockCard(form));

            // The supplies view lists only X-<tag>: 2 received at 1.00, so quantity and cost both
            // total 2.
            click(form, "suppliesField");
            assertEquals(List.of(Arrays.asList("X-" + TAG, 2.0)), rows(table, 1, 5));
            assertEquals(List.of(2.0, 2.0), List.of(total(form, "quantityField"), total(form, "costField")));

            // Both print buttons must each open one viewer with pages.
            for (String print : List.of("print1Button", "print2Button")) {
                List<Window> viewers = clickAndCollectViewers(form, print);
                assertEquals(1, viewers.size(), print);
                assertTrue(pages(viewers.get(0)) > 0, print);
            }
            close(form);
        } finally {
            // unstock runs even when an assertion fails, so the seeded stock never outlives the
            // test.
            unstock(branch);
        }
    }

    @Test
    void inventoryOfAllSites() throws Exception {
        // Site 26 is created only when absent, and newSite makes sure only a site made here is
        // removed.
        boolean newSite = fresh(central, Site.class, "26") == null;
        if (newSite) {
            sql(central, "INSERT INTO site (SiteCode, SiteName, Status, CreatedID, CreatedDate) VALUES ('26', ?1, 'A', 'admin', NOW())", "Site " + TAG);
        }
        // Stock for this test goes to the central database at site 26, the site column checked
        // below.
        stock(central, "26");
        try {
            InventoryAll form = open(InventoryAll.class, "Inventory - All");
            JTable table = (JTable) find(form, "resultTable");
            onEdt(() -> {
                ((JTextComponent) find(form, "filterField")).setText(TAG);
                return null;
            });
            click(form, "filterButton");
            // Column 27 is headed with site 26's code, so the columns below from 27 on are site
            // 26's quantity, then Total, Cash, Card and Minimum Qty.
            assertEquals("26 - ANG", onEdt(() -> table.getColumnName(27)));
            // Code, Description, site 26, Total, Cash, Card, Minimum Qty; items without movements are not listed.
            assertEquals(List.of(Arrays.asList("X-" + TAG, "Stock " + TAG + " other", 2.0, 2.0, 20.0, 21.0, 2.0),
                    Arrays.asList("I-" + TAG, "Stock " + TAG + " supplement", 7.0, 7.0, 20.0, 21.0, 2.0)), rows(table, 0, 2, 27, 28, 29, 30, 31));
            // I-<tag> holds 7 at site 26, above its Minimum Qty (2), so that quantity is not shown red.
            assertEquals(Color.BLACK, onEdt(() -> table.prepareRenderer(table.getCellRenderer(1, 27), 1, 27).getForeground()));

            // Selecting row 1 (I-<tag>) and column 27 (site 26) sets both the item and the site
            // the stock card is shown for.
            onEdt(() -> {
                table.setRowSelectionInterval(1, 1);
                table.setColumnSelectionInterval(27, 27);
                return null;
            });
            // The same receipt and withdrawal as in the login-site test, now read for site 26.
            assertEquals(List.of(List.of(Arrays.asList("RR-H" + TAG, 10.0, null, 10.0), Arrays.asList("WD-H" + TAG, null, 3.0, 7.0))), stockCard(form));
            close(form);
        } finally {
            // Stock was seeded only in the central database, so only that one is cleaned.
            unstock(central);
            if (newSite) {
                // The site name must match too, so a site 26 made by anything else is left alone.
                sql(central, "DELETE FROM site WHERE SiteCode = '26' AND SiteName = ?1", "Site " + TAG);
            }
        }
    }

    // Clicks View Stock Card and returns, per dialog it opened, its System #, In, Out and Balance.
    private static List<List<List<Object>>> stockCard(Container form) throws Exception {
        // Rows are read inside the callback because the dialog is closed once the callback
        // returns.
        List<List<List<Object>>> cards = new ArrayList<>();
        List<String> shown = click(form, "viewStockCardButton", dialog -> {
            try {
                cards.add(rows((JTable) find(dialog, "table"), 0, 4, 5, 6));
            } catch (Exception e) {
                // The lambda cannot throw a checked exception, so it is wrapped.
                throw new IllegalStateException(e);
            }
        });
        // Exactly one dialog must have opened, and its title must be "Stock Card".
        assertEquals(List.of("Stock Card"), shown);
        return cards;
    }

    // Three inventory items of a new group at a site: I-<tag> received 10 at 4.50 and withdrawn 3,
    // I-<tag>Z without movements, and X-<tag> (not a supplement) received 2 at 1.00.
    private static void stock(EntityManagerFactory emf, String site) {
        // Every code is built from TAG: group H<tag>, items I-<tag>, I-<tag>Z and X-<tag>, and
        // documents RR-H<tag> and WD-H<tag>.
        sql(emf, "INSERT INTO itemgroup (ItemGroupCode, ItemGroupDesc, Inventory, Status, CreatedID, CreatedDate) VALUES (CONCAT('H', ?1), CONCAT('Stock ', ?1), 1, 'A', 'admin', NOW())", TAG);
        // Each triple gives the code prefix, the code suffix and the last word of the description.
        for (String[] item : new String[][] {{"I-", "", "supplement"}, {"I-", "Z", "empty"}, {"X-", "", "other"}}) {
            // Each item gets Minimum Qty 2, SellingPrice 20, CardPrice 21 and Cost 5, the values
            // the inventory tables show as Minimum Qty, Cash, Card and Wholesale.
            sql(emf, "INSERT INTO item (ItemCode, ItemDesc, ItemSpecs, Status, UseUnit, BuyUnit, ItemGroupCode, MinimumQty, Conversion, SellingPrice, CardPrice, Cost, CreatedID, CreatedDate) "
                    + "VALUES (CONCAT(?2, ?1, ?3), CONCAT('Stock ', ?1, ' ', ?4), 'Specs', 'A', 'PC', 'PC', CONCAT('H', ?1), 2, 1, 20, 21, 5, 'admin', NOW())", TAG, item[0], item[1], item[2]);
        }
        // The receipt is dated the day before the withdrawal, so the stock card lists it first.
        sql(emf, "INSERT INTO receivingsummary (ReceivingNo, SupplierCode, SiteCode, DocumentDate, ReceiptNo, PreparedBy, Status, CreatedID, CreatedDate) "
                + "VALUES (CONCAT('RR-H', ?1), '01', ?2, '2000-01-05', CONCAT('SI-', ?1), 'admin', 'A', 'admin', NOW())", TAG, site);
        sql(emf, "INSERT INTO receiving (ReceivingNo, ItemCode, Seq, ReceivedQuantity, Price, CreatedID, CreatedDate) VALUES "
                + "(CONCAT('RR-H', ?1), CONCAT('I-', ?1), 1, 10, 4.5, 'admin', NOW()), (CONCAT('RR-H', ?1), CONCAT('X-', ?1), 2, 2, 1, 'admin', NOW())", TAG);
        // The withdrawal goes to the existing customer C-0000, so no customer row has to be made
        // for it.
        sql(emf, "INSERT INTO withdrawalsummary (WithdrawalNo, DocumentNo, DocumentDate, DeliveryDate, Type, Status, TermCode, PreparedBy, CustomerCode, SiteCode, CreatedID, CreatedDate) "
                + "VALUES (CONCAT('WD-H', ?1), 'DR', '2000-01-06', '2000-01-06', 'D', 'A', 'CASH', 'admin', 'C-0000', ?2, 'admin', NOW())", TAG, site);
        // 3 are released at 20 each, giving the amount 60.
        sql(emf, "INSERT INTO withdrawal (WithdrawalNo, ItemCode, Seq, ReleasedQuantity, ReceivedQuantity, Price, Amount, CreatedID, CreatedDate) "
                + "VALUES (CONCAT('WD-H', ?1), CONCAT('I-', ?1), 1, 3, 3, 20, 60, 'admin', NOW())", TAG);
    }

    private static void unstock(EntityManagerFactory emf) {
        // Lines go before their summaries, and items before their group.
        sql(emf, "DELETE FROM withdrawal WHERE WithdrawalNo = CONCAT('WD-H', ?1)", TAG);
        sql(emf, "DELETE FROM withdrawalsummary WHERE WithdrawalNo = CONCAT('WD-H', ?1)", TAG);
        sql(emf, "DELETE FROM receiving WHERE ReceivingNo = CONCAT('RR-H', ?1)", TAG);
        sql(emf, "DELETE FROM receivingsummary WHERE ReceivingNo = CONCAT('RR-H', ?1)", TAG);
        sql(emf, "DELETE FROM item WHERE ItemGroupCode = CONCAT('H', ?1)", TAG);
        sql(emf, "DELETE FROM itemgroup WHERE ItemGroupCode = CONCAT('H', ?1)", TAG);
    }

    // An approved withdrawal of site 01 delivered on 10 March 1999: one line of the given amount.
    private static void withdrawal(EntityManagerFactory emf, String no, String customer, String terms, double amount) {
        // Type 'D' and Status 'A' as given here; the ranking test moves one of these rows to the
        // last day of its range.
        sql(emf, "INSERT INTO withdrawalsummary (WithdrawalNo, DocumentNo, DocumentDate, DeliveryDate, Type, Status, TermCode, PreparedBy, CustomerCode, SiteCode, CreatedID, CreatedDate) "
                + "VALUES (?1, 'DR', '1999-03-10', '1999-03-10', 'D', 'A', ?2, 'admin', ?3, '01', 'admin', NOW())", no, terms, customer);
        // The single line uses item PROMOS with quantity 1, so its price and amount are both the
        // given amount.
        sql(emf, "INSERT INTO withdrawal (WithdrawalNo, ItemCode, Seq, ReleasedQuantity, Price, Amount, CreatedID, CreatedDate) "
                + "VALUES (?1, 'PROMOS', 1, 1, ?2, ?2, 'admin', NOW())", no, amount);
    }

    private static double total(Container form, String name) throws Exception {
        // The formatted field's value is read as a Number and widened to double for comparing.
        return onEdt(() -> ((Number) ((JFormattedTextField) find(form, name)).getValue()).doubleValue());
    }

    private static String clipboard() throws Exception {
        // The clipboard is read on the event thread after the copy button has written it there.
        return onEdt(() -> (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
    }

    // ------------------------------------------------------------------ helpers

    private static void type(Container form, String name, String text) throws Exception {
        onEdt(() -> {
            ((JTextComponent) find(form, name)).setText(text);
            return null;
        });
    }

    // The customer's rows of table log, oldest first: Action, Field, OldData, NewData. An add names
    // the new code as its old value.
    private static List<List<Object>> log(String code) {
        // Ordering by LogID returns the rows in the order they were written. The PK or OldData
        // condition catches both Add and Edit rows.
        List<Object[]> rows = branch.createEntityManager().createNativeQuery(
                "SELECT Action, Field, OldData, NewData FROM log WHERE Module = 'Customer' AND (PK = ?1 OR OldData = ?1) ORDER BY LogID")
                .setParameter(1, code).getResultList();
        List<List<Object>> result = new ArrayList<>();
        for (Object[] row : rows) {
            result.add(Arrays.asList(row));
        }
        return result;
    }

    private static List<Object> rights(String group) {
        // Rows come back sorted by right text.
        return central.createEntityManager().createNativeQuery("SELECT Rights FROM accessright WHERE GroupCode = ?1 ORDER BY Rights")
                .setParameter(1, group).getResultList();
    }

    /**
     * Values are read on the event thread. A non-Integer Number becomes a double so it compares
     * equal to double literals, while an Integer such as a rank stays an Integer and matches a
     * literal 1.
     */
    private static List<List<Object>> rows(JTable table, int... columns) throws Exception {
        return onEdt(() -> {
            List<List<Object>> result = new ArrayList<>();
            for (int row = 0; row < table.getRowCount(); row++) {
                List<Object> values = new ArrayList<>();
                for (int column : columns) {
                    Object value = table.getValueAt(row, column);
                    values.add(value instanceof Number && !(value instanceof Integer) ? ((Number) value).doubleValue() : value);
                }
                result.add(values);
            }
            return result;
        });
    }

    // As MainMDI.showMenu: no-arg constructor, shown on the desktop, then titled with the menu text.
    private static <T extends BaseForm> T open(Class<T> type, String title) throws Exception {
        // Each form is made with its public no-argument constructor, so a form without one cannot
        // be opened here.
        return onEdt(() -> {
            T form = type.getConstructor().newInstance();
            desktop.add(form);
            form.setVisible(true);
            form.setBaseTitle(title);
            return form;
        });
    }

    // The exports end in Desktop.open, which under Xvfb has nothing to open the file with: the
    // handler logs the IOException, or Desktop is not supported at all. The file is written first.
    private static void clickAllowingDesktopFailure(Container form, String name) throws Exception {
        try {
            assertEquals(List.of(), click(form, name));
        } catch (UnsupportedOperationException e) {
            // No desktop support.
        }
    }

    // Clicks a button that opens report viewers, and returns (closed) the viewers it opened.
    private static List<Window> clickAndCollectViewers(Container form, String name) throws Exception {
        // A missing compiled report skips the test instead of failing it.
        assumeTrue(ClassLoader.getSystemResource("report/ID.jasper") != null,
                "ReportLoader reads report/*.jasper through the system class loader: put the class path on java -cp, as Maven does");
        // Windows open before the click are remembered, so only viewers the click opened are
        // collected.
        Set<Window> before = new HashSet<>(Arrays.asList(Window.getWindows()));
        assertEquals(List.of(), click(form, name));
        return onEdt(() -> {
            List<Window> opened = new ArrayList<>();
            for (Window window : Window.getWindows()) {
                // Only new, showing JasperViewers are kept. Each is disposed at once, so viewers
                // do not pile up across tests.
                if (!before.contains(window) && window instanceof JasperViewer && window.isShowing()) {
                    opened.add(window);
                    window.dispose();
                }
            }
            return opened;
        });
    }

    private static int pages(Window viewer) throws Exception {
        // The page count comes through two fields read by reflection: the viewer's "viewer", then
        // its "viewerContext", whose getJasperPrint holds the printed pages.
        Object jrViewer = field(JasperViewer.class, viewer, "viewer");
        Object controller = field(jrViewer.getClass(), jrViewer, "viewerContext");
        JasperPrint print = (JasperPrint) controller.getClass().getMethod("getJasperPrint").invoke(controller);
        return print.getPages().size();
    }

    // Read past the factory's shared cache; the forms commit through entity managers of their own.
    private static <T> T fresh(EntityManagerFactory emf, Class<T> type, Object key) {
        // Clearing the factory's cache makes find load the row as the forms last committed it, and
        // a row deleted by a form reads as null.
        emf.getCache().evictAll();
        return emf.createEntityManager().find(type, key);
    }
}
