/*
 * Each test makes its rows through the helpers, sale on the branch unit and masters and receiving
 * on the central one. It then calls static DataSync steps in a set order and checks what arrived
 * with native SQL through rows, row and count. All tests share the two factories and the user and
 * site held by LoginInfo. login sets these once before any test, and cleanUp deletes by the ID
 * prefixes in both units after all of them. One test passes a central Site to the steps and sets
 * LoginInfo's site back to the branch's when it ends.
 */
package common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static form.TestSupport.all;
import static form.TestSupport.sql;

import entity.Customer;
import entity.Item;
import entity.Itemgroup;
import entity.Promo;
import entity.Receiving;
import entity.Receivingsummary;
import entity.Site;
import entity.Supplier;
import entity.Terms;
import entity.Unitofmeasure;
import entity.User;
import entity.Withdrawal;
import entity.Withdrawalsummary;

import form.transaction.DataSyncView;

import java.awt.Container;
import java.awt.Window;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.function.Consumer;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.persistence.Query;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Runs the syncs between the branch database (unit PU) and the central one (unit WisechoicePU) on
 * rows made here, and reads what arrived with SQL. Codes carry a per-run suffix; sales are numbered
 * "WD-0..." so that they come before the sales numbered by the program when a sync sends every
 * unsent one. The dated syncs run on a day in 2001 that holds only rows made here. Everything made
 * here is deleted from both databases afterwards.
 */
@Timeout(600)
class DataSyncTest {

    /**
     * The remainder is below 36^5, so the code has at most five base-36 digits, upper-cased. It
     * changes with the clock and comes round again after 60,466,176 ms, about 16.8 hours. Every
     * code, number and pattern in the tests and in cleanUp is built from it.
     */
    private static final String ID = Long.toString(System.currentTimeMillis() % 60466176L, 36).toUpperCase();
    /**
     * DAY falls at 10:15 on that date, MIDNIGHT is the start of that date and NEXT_DAY the start
     * of the following one. The tests give the dated steps MIDNIGHT to pick up rows of DAY, and
     * NEXT_DAY to show that those rows are left out.
     */
    private static final Date DAY = new GregorianCalendar(2001, Calendar.FEBRUARY, 3, 10, 15).getTime();
    private static final Date MIDNIGHT = new GregorianCalendar(2001, Calendar.FEBRUARY, 3).getTime();
    private static final Date NEXT_DAY = new GregorianCalendar(2001, Calendar.FEBRUARY, 4).getTime();
    /**
     * Opened once in login and used by every helper, each call of which takes its own
     * EntityManager from them.
     */
    private static EntityManagerFactory branch;
    private static EntityManagerFactory central;

    @BeforeAll
    static void login() {
        // PU is the branch side and WisechoicePU the central one; every helper picks its database
        // by being passed one of these.
        branch = Persistence.createEntityManagerFactory("PU");
        central = Persistence.createEntityManagerFactory("WisechoicePU");
        EntityManager em = branch.createEntityManager();
        // The logged-in user is admin, stored with the EntityManager it was found through. The
        // site is branch site 01, which the receiving steps are given through LoginInfo.getSite().
        LoginInfo.setUser(em.find(User.class, "admin"), em);
        LoginInfo.setSite(em.find(Site.class, "01"));
    }

    @AfterAll
    static void cleanUp() {
        // The same deletes run on both units, since the syncs copy rows either way. Lines go
        // before their summaries and items before their groups, so each row is removed before the
        // row it points to.
        for (EntityManagerFactory emf : List.of(branch, central)) {
            sql(emf, "DELETE FROM promo WHERE PromoCode LIKE ?1", "P" + ID + "%");
            // "WD-0" + ID + "%" covers every sale number the tests make, such as "WD-0" + ID +
            // "A".
            sql(emf, "DELETE FROM withdrawal WHERE WithdrawalNo LIKE ?1", "WD-0" + ID + "%");
            sql(emf, "DELETE FROM withdrawalsummary WHERE WithdrawalNo LIKE ?1", "WD-0" + ID + "%");
            sql(emf, "DELETE FROM receiving WHERE ReceivingNo LIKE ?1", "RR-" + ID + "%");
            sql(emf, "DELETE FROM receivingsummary WHERE ReceivingNo LIKE ?1", "RR-" + ID + "%");
            // A repack uses one AS- number for both a withdrawal and a receiving, so that prefix
            // is cleared from all four tables.
            sql(emf, "DELETE FROM withdrawal WHERE WithdrawalNo LIKE ?1", "AS-" + ID + "%");
            sql(emf, "DELETE FROM withdrawalsummary WHERE WithdrawalNo LIKE ?1", "AS-" + ID + "%");
            sql(emf, "DELETE FROM receiving WHERE ReceivingNo LIKE ?1", "AS-" + ID + "%");
            sql(emf, "DELETE FROM receivingsummary WHERE ReceivingNo LIKE ?1", "AS-" + ID + "%");
            sql(emf, "DELETE FROM item WHERE ItemCode LIKE ?1", "I-" + ID + "%");
            // Groups are named "G" plus the item code after "I-", so they share the "G" + ID
            // prefix.
            sql(emf, "DELETE FROM itemgroup WHERE ItemGroupCode LIKE ?1", "G" + ID + "%");
            sql(emf, "DELETE FROM supplier WHERE SupplierCode LIKE ?1", "V" + ID + "%");
            sql(emf, "DELETE FROM customer WHERE CustomerCode LIKE ?1", "C-" + ID + "%");
        }
    }

    // The document number is sent without ñ; the branch keeps its own.
    @Test
    void saleReachesTheCentralDatabase() {
        // Dated now and left unsent, so the undated sync picks it up.
        String no = "WD-0" + ID + "A";
        sale(no, "C-0001", new Date(), 'A');

        DataSync.sales();

        // The central copy's document number differs: "Año-" + ID arrives as "Ano-" + ID, and the
        // status stays A.
        assertEquals(List.of("Ano-" + ID, "A"), row(central, "SELECT DocumentNo, Status FROM withdrawalsummary WHERE WithdrawalNo = ?1", no));
        // The two lines in Seq order: quantities 1 and 2 at price 500 give 500 and 1000.
        assertEquals(List.of(500.0, 1000.0), rows(central, "SELECT Amount FROM withdrawal WHERE WithdrawalNo = ?1 ORDER BY Seq", no));
        // After sending, the branch marks the sale sent and keeps "Año-" in its own copy.
        assertEquals(List.of(true, "Año-" + ID), row(branch, "SELECT Sent, DocumentNo FROM withdrawalsummary WHERE WithdrawalNo = ?1", no));
    }

    // Sales of the day are sent whether sent before or not, cancelled ones not; the customer's
    // points are recomputed centrally (1,500 for a retail customer: 15) and copied to the branch.
    @Test
    void salesOfADayReachTheCentralDatabaseWithTheirPoints() {
        String customer = "C-" + ID + "D";
        // Made on both sides, since the points are computed in central and written to the branch's
        // own row.
        for (EntityManagerFactory emf : List.of(branch, central)) {
            persist(emf, em -> {
                Customer c = new Customer();
                c.setCustomerCode(customer);
                c.setCustomerName("Sync customer");
                c.setCardLocation(em.find(Site.class, "01"));
                em.persist(c);
            });
        }
        String sent = "WD-0" + ID + "D", cancelled = "WD-0" + ID + "C", dayAfter = "WD-0" + ID + "E";
        sale(sent, customer, DAY, 'A');
        sale(cancelled, customer, DAY, 'C');
        // Same customer, but delivered on NEXT_DAY, outside the day that MIDNIGHT selects.
        sale(dayAfter, customer, NEXT_DAY, 'A');
        // Marked sent, so that only this sync sends them.
        for (String no : List.of(sent, cancelled, dayAfter)) {
            sql(branch, "UPDATE withdrawalsummary SET Sent = 1 WHERE WithdrawalNo = ?1", no);
        }

        // Selects by delivery date, not by the Sent flag set just above.
        DataSync.sales(MIDNIGHT);

        // Both lines of the approved sale of DAY arrive.
        assertEquals(2, count(central, "SELECT COUNT(*) FROM withdrawal WHERE WithdrawalNo = ?1", sent));
        assertEquals(0, count(central, "SELECT COUNT(*) FROM withdrawalsummary WHERE WithdrawalNo IN (?1, ?2)", cancelled, dayAfter));
        // The points sit in the Discount column and are read through Number, whatever numeric type
        // the driver returns.
        assertEquals(15.0, ((Number) row(central, "SELECT Discount FROM customer WHERE CustomerCode = ?1", customer).get(0)).doubleValue());
        assertEquals(15.0, ((Number) row(branch, "SELECT Discount FROM customer WHERE CustomerCode = ?1", customer).get(0)).doubleValue());
    }

    // In the order the hourly sync runs them: the item brings its group along, and the branch keeps
    // only the receiving's lines of inventory items, also of a second receiving in the same run.
    @Test
    void itemSupplierAndApprovedReceivingReachTheBranch() {
        String item = "I-" + ID + "A", supplier = "V" + ID + "A", receiving = "RR-" + ID + "A";
        // Item, group and supplier exist only in central; created now, so the undated supplier
        // step finds the supplier.
        masters(item, supplier, new Date());
        // Two approved receivings of the same supplier and item, so the second shows that the line
        // filter holds within one run.
        receiving(receiving, supplier, item, new Date());
        receiving(receiving + "2", supplier, item, new Date());

        DataSync.item(false);
        DataSync.supplier();
        DataSync.receiving(LoginInfo.getSite());

        // The item arrives together with its new group, whose Inventory flag reads true on the
        // branch.
        assertEquals(List.of("G" + ID + "A", true), row(branch, "SELECT i.ItemGroupCode, g.Inventory FROM item i JOIN itemgroup g ON g.ItemGroupCode = i.ItemGroupCode WHERE i.ItemCode = ?1", item));
        assertEquals(1, count(branch, "SELECT COUNT(*) FROM supplier WHERE SupplierCode = ?1", supplier));
        assertEquals(List.of(true, supplier), row(branch, "SELECT Sent, SupplierCode FROM receivingsummary WHERE ReceivingNo = ?1", receiving));
        // Only the item's line is on the branch; the PROMOS line is dropped.
        assertEquals(List.of(item), rows(branch, "SELECT ItemCode FROM receiving WHERE ReceivingNo = ?1", receiving));
        assertEquals(List.of(item), rows(branch, "SELECT ItemCode FROM receiving WHERE ReceivingNo = ?1", receiving + "2"));
        // Central marks the receiving sent and still holds both of its lines.
        assertEquals(true, row(central, "SELECT Sent FROM receivingsummary WHERE ReceivingNo = ?1", receiving).get(0));
        assertEquals(2, count(central, "SELECT COUNT(*) FROM receiving WHERE ReceivingNo = ?1", receiving));
    }

    // In the order Manual Sync runs them: only the suppliers created and the receivings approved
    // on the given day come.
    @Test
    void suppliersAndReceivingsOfADayReachTheBranch() {
        String item = "I-" + ID + "B", supplier = "V" + ID + "B", receiving = "RR-" + ID + "B";
        // The supplier is created and the receiving approved on DAY at 10:15.
        masters(item, supplier, DAY);
        receiving(receiving, supplier, item, DAY);

        DataSync.item(false);
        // NEXT_DAY selects nothing of DAY, so neither row reaches the branch yet.
        DataSync.supplier(NEXT_DAY);
        DataSync.receiving(LoginInfo.getSite(), NEXT_DAY);
        assertEquals(0, count(branch, "SELECT COUNT(*) FROM supplier WHERE SupplierCode = ?1", supplier));
        assertEquals(0, count(branch, "SELECT COUNT(*) FROM receivingsummary WHERE ReceivingNo = ?1", receiving));

        // The same steps given MIDNIGHT pick both rows up.
        DataSync.supplier(MIDNIGHT);
        DataSync.receiving(LoginInfo.getSite(), MIDNIGHT);
        assertEquals(1, count(branch, "SELECT COUNT(*) FROM supplier WHERE SupplierCode = ?1", supplier));
        // Here too only the item's line reaches the branch.
        assertEquals(List.of(item), rows(branch, "SELECT ItemCode FROM receiving WHERE ReceivingNo = ?1", receiving));
        assertEquals(true, row(central, "SELECT Sent FROM receivingsummary WHERE ReceivingNo = ?1", receiving).get(0));
    }

    // The keys are generated on each side: a second run updates the branch's copy instead of
    // adding another, also after central's copy was changed by another installation.
    @Test
    void promosAreCopiedOnceAndKeptUpToDate() throws SQLException {
        String code = "P" + ID;
        // Made in central only, for the existing item PROMOS.
        persist(central, em -> {
            Promo promo = new Promo();
            promo.setItemCode(em.find(Item.class, "PROMOS"));
            promo.setPromoCode(code);
            promo.setPrice(9.0);
            promo.setEffectivityDate(new Date());
            promo.setStatus('A');
            em.persist(promo);
        });

        DataSync.promo();
        // The second run must not add a second branch row: one row at price 9 remains.
        DataSync.promo();
        assertEquals(List.of(9.0), rows(branch, "SELECT Price FROM promo WHERE PromoCode = ?1", code));

        // Written on a connection of its own, so that this program's units are not told of it.
        EntityManager other = central.createEntityManager();
        other.getTransaction().begin();
        // The update runs on the JDBC connection under that EntityManager.
        Connection conn = other.unwrap(Connection.class);
        try (PreparedStatement stmt = conn.prepareStatement("UPDATE promo SET Price = 8 WHERE PromoCode = ?")) {
            stmt.setString(1, code);
            stmt.executeUpdate();
        }
        // The update is committed on the connection itself before the JPA transaction is ended.
        // The next sync must then carry price 8 onto the existing branch row.
        conn.commit();
        other.getTransaction().rollback();
        DataSync.promo();
        assertEquals(List.of(8.0), rows(branch, "SELECT Price FROM promo WHERE PromoCode = ?1", code));
    }

    // form.Sync's steps for site 01 (Sync.java, after the site is found; without its System.exit):
    // one run brings a new customer, item, supplier and receiving of its supplier, and sends a sale.
    @Test
    void syncStepsOfFormSyncInOneRun() {
        String customer = "C-" + ID + "Y", item = "I-" + ID + "Y", supplier = "V" + ID + "Y", receiving = "RR-" + ID + "Y", sale = "WD-0" + ID + "Y";
        // The customer exists only in central, so the customer step has to bring it.
        persist(central, em -> {
            Customer c = new Customer();
            c.setCustomerCode(customer);
            c.setCustomerName("Sync customer");
            c.setCardLocation(em.find(Site.class, "01"));
            em.persist(c);
        });
        masters(item, supplier, new Date());
        receiving(receiving, supplier, item, new Date());
        sale(sale, "C-0001", new Date(), 'A');
        // The steps get central's site 01, not the branch entity that LoginInfo holds.
        Site site = central.createEntityManager().find(Site.class, "01");

        // DataSync.assembly shows its errors in a message dialog; any is closed and reported.
        List<String> shown = new ArrayList<>();
        // Fires every 100 ms on the event thread while the steps run, looking for showing dialogs
        // that hold a JOptionPane.
        Timer closer = new Timer(100, e -> {
            for (Window window : Window.getWindows()) {
                List<JOptionPane> panes = window instanceof JDialog && window.isShowing() ? all((Container) window, JOptionPane.class) : List.of();
                if (!panes.isEmpty()) {
                    // Only the first pane's message is kept, then its dialog is disposed.
                    shown.add(String.valueOf(panes.get(0).getMessage()));
                    window.dispose();
                }
            }
        });
        closer.start();
        try {
            DataSync.customer();
            DataSync.site(site);
            DataSync.item(false);
            DataSync.sales();
            DataSync.assembly();
            DataSync.supplier();
            DataSync.receiving(site);
            DataSync.promo();
            DataSync.terms();
        } finally {
            closer.stop();
            // The messages are printed, not asserted, so a dialog alone does not fail the test.
            System.out.println("Messages shown during the sync: " + shown);
            // LoginInfo's site is set back to the branch entity that login set, for the tests that
            // run afterwards.
            LoginInfo.setSite(branch.createEntityManager().find(Site.class, "01"));
        }

        assertEquals(1, count(branch, "SELECT COUNT(*) FROM customer WHERE CustomerCode = ?1", customer));
        assertEquals(1, count(branch, "SELECT COUNT(*) FROM item WHERE ItemCode = ?1", item));
        assertEquals(List.of(true, supplier), row(branch, "SELECT Sent, SupplierCode FROM receivingsummary WHERE ReceivingNo = ?1", receiving));
        // The sale's two lines arrive in central and the branch marks it sent.
        assertEquals(2, count(central, "SELECT COUNT(*) FROM withdrawal WHERE WithdrawalNo = ?1", sale));
        assertEquals(true, row(branch, "SELECT Sent FROM withdrawalsummary WHERE WithdrawalNo = ?1", sale).get(0));
    }

    // Settings > Data Sync: its one Sync sends a sale and a repack (a receiving and the withdrawal of
    // the same number), and brings a new item and the site's receiving, then lists what is left.
    @Test
    void dataSyncScreenSendsAndBringsInOneRun() throws Exception {
        String sale = "WD-0" + ID + "V", repack = "AS-" + ID + "V", item = "I-" + ID + "V", receiving = "RR-" + ID + "V";
        sale(sale, "C-0001", new Date(), 'A');
        // The repack is first made as a sale with an AS- number.
        sale(repack, "C-0001", new Date(), 'A');
        // It then also gets a branch receiving under the same number, with one PROMOS line of 3.
        persist(branch, em -> {
            Receivingsummary r = new Receivingsummary();
            r.setReceivingNo(repack);
            r.setSiteCode(em.find(Site.class, "01"));
            r.setPreparedBy(em.find(User.class, "admin"));
            Receiving line = new Receiving();
            line.setReceivingNo(r);
            line.setItemCode(em.find(Item.class, "PROMOS"));
            line.setReceivedQuantity(3.0);
            r.getReceivingList().add(line);
            em.persist(r);
        });
        masters(item, "V" + ID + "V", new Date());
        // A central receiving for site 01 with the item and PROMOS lines.
        receiving(receiving, "01", item, new Date());

        List<List<Object>> listed = new ArrayList<>();
        // The screen is built, clicked and disposed on the event thread, and the test waits for
        // all of it, so both lists are filled before the asserts.
        SwingUtilities.invokeAndWait(() -> {
            DataSyncView view = new DataSyncView();
            // The numbers listed before the sync; the same call after the click gives the list
            // afterwards.
            listed.add(firstColumns(view));
            for (JButton button : all(view, JButton.class)) {
                if ("Sync".equals(button.getText())) {
                    // doClick runs the button's listeners before it returns, so the second listing
                    // sees the sync's result.
                    button.doClick();
                }
            }
            listed.add(firstColumns(view));
            view.dispose();
        });

        // Before the sync all three numbers are listed; on failure the message shows the whole
        // list.
        assertTrue(listed.get(0).containsAll(List.of(sale, repack, receiving)), listed.get(0).toString());
        // After the sync none of the three is left.
        assertEquals(List.of(), listed.get(1).stream().filter(List.of(sale, repack, receiving)::contains).toList());
        assertEquals(true, row(branch, "SELECT Sent FROM withdrawalsummary WHERE WithdrawalNo = ?1", sale).get(0));
        assertEquals(2, count(central, "SELECT COUNT(*) FROM withdrawal WHERE WithdrawalNo = ?1", sale));
        // Both branch halves of the repack are marked sent.
        assertEquals(List.of(true, true), row(branch, "SELECT w.Sent, r.Sent FROM withdrawalsummary w JOIN receivingsummary r ON r.ReceivingNo = w.WithdrawalNo WHERE w.WithdrawalNo = ?1", repack));
        // Central gets the one receiving line and the two withdrawal lines of the repack.
        assertEquals(List.of(1L, 2L), row(central, "SELECT (SELECT COUNT(*) FROM receiving WHERE ReceivingNo = ?1), (SELECT COUNT(*) FROM withdrawal WHERE WithdrawalNo = ?1)", repack));
        assertEquals(1, count(branch, "SELECT COUNT(*) FROM item WHERE ItemCode = ?1", item));
        // Through this screen the branch keeps both lines of the receiving, PROMOS included.
        assertEquals(List.of(true, 2L), row(branch, "SELECT Sent, (SELECT COUNT(*) FROM receiving WHERE ReceivingNo = ?1) FROM receivingsummary WHERE ReceivingNo = ?1", receiving));
        assertEquals(true, row(central, "SELECT Sent FROM receivingsummary WHERE ReceivingNo = ?1", receiving).get(0));
    }

    // The first column of each of the screen's tables, table after table.
    private static List<Object> firstColumns(Container view) {
        List<Object> values = new ArrayList<>();
        for (JTable table : all(view, JTable.class)) {
            for (int i = 0; i < table.getRowCount(); i++) {
                // getValueAt takes view row indices, so values come in the order the table shows
                // them.
                values.add(table.getValueAt(i, 0));
            }
        }
        return values;
    }

    // An approved branch sale of two PROMOS lines: 1 and 2 at 500.
    private static void sale(String no, String customer, Date delivered, char status) {
        persist(branch, em -> {
            Withdrawalsummary sale = new Withdrawalsummary();
            sale.setWithdrawalNo(no);
            // The ñ in this number is what central's copy loses.
            sale.setDocumentNo("Año-" + ID);
            sale.setCustomerCode(em.find(Customer.class, customer));
            sale.setTermCode(em.find(Terms.class, "CASH"));
            sale.setDeliveryDate(delivered);
            sale.setStatus(status);
            sale.setApprovedBy(em.find(User.class, "admin"));
            sale.setApprovedDate(new Date());
            sale.setSent(false);
            // Seq 1 and 2, each with released and received quantities equal to its Seq.
            for (int seq = 1; seq <= 2; seq++) {
                Withdrawal line = new Withdrawal();
                line.setWithdrawalNo(sale);
                line.setItemCode(em.find(Item.class, "PROMOS"));
                line.setSeq(seq);
                line.setReleasedQuantity((double) seq);
                line.setReceivedQuantity((double) seq);
                line.setPrice(500.0);
                // Gives the amounts 500 and 1000 that the tests read in central.
                line.recomputeAmount();
                sale.getWithdrawalList().add(line);
            }
            em.persist(sale);
        });
    }

    // A central item in a new inventory group, and a central supplier created on the given date.
    private static void masters(String item, String supplier, Date created) {
        persist(central, em -> {
            Itemgroup group = new Itemgroup();
            // For item "I-" + ID + "A" this gives "G" + ID + "A", which matches cleanUp's pattern.
            group.setItemGroupCode("G" + item.substring(2));
            group.setItemGroupDesc("Sync group");
            Item i = new Item();
            i.setItemCode(item);
            i.setItemDesc("Sync item");
            i.setItemGroupCode(group);
            // PC is both the use unit and the buy unit.
            i.setUseUnit(em.find(Unitofmeasure.class, "PC"));
            i.setBuyUnit(em.find(Unitofmeasure.class, "PC"));
            em.persist(i);
            Supplier s = new Supplier();
            s.setSupplierCode(supplier);
            s.setSupplierName("Sync supplier");
            // The date that the dated supplier step selects on.
            s.setCreatedDate(created);
            em.persist(s);
        });
    }

    // A central receiving of site 01 approved on the given date: the item, and PROMOS, whose group
    // is no inventory.
    private static void receiving(String no, String supplier, String item, Date approved) {
        persist(central, em -> {
            Receivingsummary receiving = new Receivingsummary();
            receiving.setReceivingNo(no);
            receiving.setSupplierCode(em.find(Supplier.class, supplier));
            receiving.setSiteCode(em.find(Site.class, "01"));
            receiving.setPreparedBy(em.find(User.class, "admin"));
            // The date that the dated receiving step selects on.
            receiving.setApprovedDate(approved);
            // Each receiving gets these two lines, 5 received at price 7 each.
            for (String code : List.of(item, "PROMOS")) {
                Receiving line = new Receiving();
                line.setReceivingNo(receiving);
                line.setItemCode(em.find(Item.class, code));
                line.setReceivedQuantity(5.0);
                line.setPrice(7.0);
                receiving.getReceivingList().add(line);
            }
            em.persist(receiving);
        });
    }

    /**
     * Runs the work in one transaction of a fresh EntityManager and commits it, so the rows are
     * visible to other EntityManagers and to the syncs.
     */
    private static void persist(EntityManagerFactory emf, Consumer<EntityManager> work) {
        EntityManager em = emf.createEntityManager();
        em.getTransaction().begin();
        work.accept(em);
        em.getTransaction().commit();
        em.close();
    }

    @SuppressWarnings("unchecked")
    private static List<Object> rows(EntityManagerFactory emf, String select, Object... parameters) {
        EntityManager em = emf.createEntityManager();
        Query query = em.createNativeQuery(select);
        for (int i = 0; i < parameters.length; i++) {
            // Positional parameters count from 1, so parameters[0] binds to ?1.
            query.setParameter(i + 1, parameters[i]);
        }
        // A one-column select gives plain values, a select of several columns an Object[] per row.
        List<Object> rows = query.getResultList();
        em.close();
        return rows;
    }

    private static List<Object> row(EntityManagerFactory emf, String select, Object... parameters) {
        List<Object> rows = rows(emf, select, parameters);
        // Requires exactly one row that is not null; the SQL text is the failure message.
        assertEquals(1, rows.size(), select);
        assertNotNull(rows.get(0));
        // A row of several columns becomes its list of columns, a single value a one-element list.
        return rows.get(0) instanceof Object[] ? List.of((Object[]) rows.get(0)) : List.of(rows.get(0));
    }

    private static long count(EntityManagerFactory emf, String select, Object... parameters) {
        // The first value of the first row, read through Number since the driver picks the type
        // COUNT(*) comes back as.
        return ((Number) rows(emf, select, parameters).get(0)).longValue();
    }
}
