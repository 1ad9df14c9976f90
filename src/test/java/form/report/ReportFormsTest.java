/*
 * Seeds the branch database with one supplier, one item, a receiving and a delivery receipt with
 * two lines, all dated February 2001. It then loads three report forms on the event dispatch
 * thread and checks the rows and totals they list. It also checks that a supplier or customer
 * filter hides the seeded row and that March 2001 lists nothing. Seed and cleanup go as raw SQL
 * through the shared entity manager's connection, and the same manager supplies the entities set
 * into the filters.
 */
package form.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static form.TestSupport.date;
import static form.TestSupport.find;

import com.toedter.calendar.JDateChooser;

import common.LoginInfo;

import form.TestSupport;

import entity.Customer;
import entity.Site;
import entity.Supplier;
import entity.User;

import java.awt.Container;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Persistence;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JTable;

import lookup.BaseLookup;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Loads each report form over a date range holding rows inserted here (February 2001) and over one
 * holding none (March 2001). Runs on the branch database (unit PU) loaded by scripts/db.sh.
 */
@Timeout(120)
class ReportFormsTest {

    /**
     * Branch entity manager shared by every test: it runs the seed SQL and looks up filter
     * entities, and it is closed after all tests.
     */
    private static EntityManager entityManager;

    @BeforeAll
    static void insertRows() throws Exception {
        entityManager = Persistence.createEntityManagerFactory("PU").createEntityManager();
        EntityManager central = Persistence.createEntityManagerFactory("WisechoicePU").createEntityManager();
        User user = entityManager.find(User.class, "admin");
        // LoginInfo gets the admin user and site "01" before any form is built; the central
        // manager serves only initAcess and is closed right after.
        LoginInfo.setUser(user, entityManager);
        LoginInfo.initAcess(user, central);
        central.close();
        LoginInfo.setSite(entityManager.find(Site.class, "01"));

        // Removes rows an interrupted earlier run may have left, so the inserts do not hit
        // duplicate keys.
        cleanUp();
        // Parents go in before the rows that refer to them. The receiving is 4 × 2.5 = 10.0, and
        // the delivery lines are 3 × 10 = 30 and 2 × 10 = 20, so 5 released for 50.0.
        execute(
            "INSERT INTO supplier (SupplierCode, SupplierName, Status, CreatedID, CreatedDate) "
                + "VALUES ('T8-SUP', 'Report Test Supplier', 'A', 'admin', NOW())",
            "INSERT INTO item (ItemCode, ItemDesc, Status, UseUnit, BuyUnit, ItemGroupCode, Conversion, CreatedID, CreatedDate) "
                + "VALUES ('T8-ITEM', 'Report Test Item', 'A', 'PC', 'PC', 'PROMO', 1, 'admin', NOW())",
            // Dated late on the last day of the range, so a time of day does not drop the row.
            "INSERT INTO receivingsummary (ReceivingNo, SupplierCode, SiteCode, DocumentDate, ReceiptNo, PreparedBy, Status, CreatedID, CreatedDate) "
                + "VALUES ('RR-T8-0001', 'T8-SUP', '01', '2001-02-28 17:30:00', 'SI-T8', 'admin', 'A', 'admin', NOW())",
            "INSERT INTO receiving (ReceivingNo, ItemCode, Seq, ReceivedQuantity, Price, CreatedID, CreatedDate) "
                + "VALUES ('RR-T8-0001', 'T8-ITEM', 1, 4, 2.5, 'admin', NOW())",
            "INSERT INTO withdrawalsummary (WithdrawalNo, DocumentNo, DocumentDate, DeliveryDate, Type, Status, TermCode, PreparedBy, CustomerCode, SiteCode, CreatedID, CreatedDate) "
                + "VALUES ('WD-T8-0001', 'DR-T8', '2001-02-10', '2001-02-28 17:30:00', 'D', 'A', 'CASH', 'admin', 'C-0000', '01', 'admin', NOW())",
            "INSERT INTO withdrawal (WithdrawalNo, ItemCode, Seq, ReleasedQuantity, Price, Amount, CreatedID, CreatedDate) "
                + "VALUES ('WD-T8-0001', 'T8-ITEM', 1, 3, 10, 30, 'admin', NOW())",
            "INSERT INTO withdrawal (WithdrawalNo, ItemCode, Seq, ReleasedQuantity, Price, Amount, CreatedID, CreatedDate) "
                + "VALUES ('WD-T8-0001', 'T8-ITEM', 2, 2, 10, 20, 'admin', NOW())");
    }

    @AfterAll
    static void deleteRows() throws Exception {
        cleanUp();
        entityManager.close();
    }

    private static void cleanUp() throws Exception {
        // The reverse of the insert order: lines before their summaries, then the item and
        // supplier they refer to.
        execute(
            "DELETE FROM withdrawal WHERE WithdrawalNo = 'WD-T8-0001'",
            "DELETE FROM withdrawalsummary WHERE WithdrawalNo = 'WD-T8-0001'",
            "DELETE FROM receiving WHERE ReceivingNo = 'RR-T8-0001'",
            "DELETE FROM receivingsummary WHERE ReceivingNo = 'RR-T8-0001'",
            "DELETE FROM item WHERE ItemCode = 'T8-ITEM'",
            "DELETE FROM supplier WHERE SupplierCode = 'T8-SUP'");
    }

    private static void execute(String... sqls) throws Exception {
        // Begun first, so every statement runs within this transaction and the commit applies them
        // together.
        entityManager.getTransaction().begin();
        // try-with-resources closes the statement before the commit.
        try (Statement statement = entityManager.unwrap(Connection.class).createStatement()) {
            for (String sql : sqls) {
                statement.executeUpdate(sql);
            }
        }
        entityManager.getTransaction().commit();
    }

    @Test
    void receivingListsApprovedReceivingsOfTheRange() throws Exception {
        onEdt(() -> {
            Receiving form = new Receiving();
            form.setBaseTitle("Purchases");
            // The seeded receiving is dated 28 February at 17:30, while date() gives midnight, so
            // the form must take in the whole last day.
            JTable table = load(form, date(2001, 2, 1), date(2001, 2, 28));
            List<Object> rows = column(table, "Receiving #");
            assertTrue(rows.contains("RR-T8-0001"), rows.toString());
            // The field totals the listed receivings; 10.0 is 4 × 2.5, so no other receiving may
            // fall in February 2001.
            assertEquals(10.0, ((Number) ((JFormattedTextField) find(form, "amountField")).getValue()).doubleValue(), 0.001);

            // Filtered to another supplier, the receiving is not listed.
            ((BaseLookup) find(form, "supplierFilter")).setEntity(entityManager.find(Supplier.class, "01"));
            // Supplier "01" is not T8-SUP, the receiving's supplier.
            table = load(form, date(2001, 2, 1), date(2001, 2, 28));
            assertFalse(column(table, "Receiving #").contains("RR-T8-0001"));

            ((BaseLookup) find(form, "supplierFilter")).setEntity(null);
            // The filter is cleared first, so the empty March result depends on the dates alone.
            table = load(form, date(2001, 3, 1), date(2001, 3, 31));
            assertEquals(0, table.getRowCount());
            form.dispose();
        });
    }

    @Test
    void deliveriesListsApprovedDeliveryReceiptsOfTheRange() throws Exception {
        onEdt(() -> {
            Deliveries form = new Deliveries();
            form.setBaseTitle("Deliveries");
            JTable table = load(form, date(2001, 2, 1), date(2001, 2, 28));
            // indexOf gives -1 when the receipt is not listed.
            int row = column(table, "DR #").indexOf("WD-T8-0001");
            assertTrue(row >= 0);
            // Column 5 holds the receipt's amount, 30 + 20 = 50.0 over its two lines.
            assertEquals(50.0, ((Number) table.getValueAt(row, 5)).doubleValue(), 0.001);

            // Filtered to another customer, the receipt is not listed.
            ((BaseLookup) find(form, "customerFilter")).setEntity(entityManager.find(Customer.class, "C-0001"));
            // "C-0001" is not C-0000, the customer the receipt was issued to.
            table = load(form, date(2001, 2, 1), date(2001, 2, 28));
            assertFalse(column(table, "DR #").contains("WD-T8-0001"));

            ((BaseLookup) find(form, "customerFilter")).setEntity(null);
            table = load(form, date(2001, 3, 1), date(2001, 3, 31));
            assertEquals(0, table.getRowCount());
            form.dispose();
        });
    }

    @Test
    void itemSummaryTotalsReleasedQuantityPerItem() throws Exception {
        onEdt(() -> {
            ItemSummaryReport form = new ItemSummaryReport();
            form.setBaseTitle("Item Summary Report");
            JTable table = load(form, date(2001, 2, 1), date(2001, 2, 28));
            int row = column(table, "Code").indexOf("T8-ITEM");
            assertTrue(row >= 0);
            // Column 2 is the released quantity summed per item, 3 + 2 = 5, and column 3 the
            // amount, 30 + 20 = 50.0.
            assertEquals(5.0, ((Number) table.getValueAt(row, 2)).doubleValue(), 0.001);
            assertEquals(50.0, ((Number) table.getValueAt(row, 3)).doubleValue(), 0.001);

            table = load(form, date(2001, 3, 1), date(2001, 3, 31));
            assertEquals(0, table.getRowCount());
            form.dispose();
        });
    }

    // Sets the form's date fields and presses its Load button, as a user would.
    private static JTable load(Container form, Date from, Date to) {
        ((JDateChooser) find(form, "fromDateField")).setDate(from);
        ((JDateChooser) find(form, "toDateField")).setDate(to);
        ((JButton) find(form, "loadButton")).doClick();
        // The Load button's action runs inside doClick, already on the event dispatch thread, so
        // the table read here holds the new result.
        return (JTable) find(form, "resultTable");
    }

    private static List<Object> column(JTable table, String name) {
        List<Object> values = new ArrayList<Object>();
        // getColumnIndex matches the column identifier, by default the header text, and throws
        // IllegalArgumentException when none matches.
        int column = table.getColumnModel().getColumnIndex(name);
        for (int i = 0; i < table.getRowCount(); i++) {
            // Values are read in view order, so an index found in this list is a view row for
            // getValueAt.
            values.add(table.getValueAt(i, column));
        }
        return values;
    }

    // Swing components are built and used on the event dispatch thread; a failed assertion there is
    // thrown again here.
    private static void onEdt(Runnable test) throws Exception {
        // Adapts a Runnable to TestSupport.onEdt, so assertions run on the event dispatch thread
        // and failures are rethrown here.
        TestSupport.onEdt(() -> {
            test.run();
            return null;
        });
    }
}
