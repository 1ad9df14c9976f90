/*
 * Works the withdrawal form against the branch and central databases. login sets up a separate
 * login manager, a per-run group and customer in both databases, and a site that exists only at
 * central as the transfer target. The answering timer then fires on the event thread inside each
 * modal dialog's nested loop. Before a test clicks a button that opens a dialog, it loads pick or
 * inputs. save records each document number in withdrawals, and cleanUp deletes rows by native
 * SQL, children before the rows they name. The nested classes share the outer class's static
 * state. closeForms runs after every test and rolls back any open remote transaction before
 * disposing the form.
 */
package form.transaction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

// The form helpers are TransactionFormsTest's.
import static form.transaction.TransactionFormsTest.click;
import static form.transaction.TransactionFormsTest.find;
import static form.transaction.TransactionFormsTest.list;
import static form.transaction.TransactionFormsTest.named;
import static form.transaction.TransactionFormsTest.onEdt;

import common.Inventory;
import common.LoginInfo;

import entity.Booklet;
import entity.Bookletdetail;
import entity.Customer;
import entity.Item;
import entity.Itemgroup;
import entity.Promo;
import entity.Receiving;
import entity.Receivingsummary;
import entity.Site;
import entity.Terms;
import entity.Unitofmeasure;
import entity.User;
import entity.Usergroup;

import form.BaseForm;
import form.MainMDI;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.persistence.EntityManager;
import javax.persistence.Persistence;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.Timer;

import com.toedter.calendar.JDateChooser;

import lookup.BaseLookup;
import lookup.LookupDialog;

import net.sf.jasperreports.view.JasperViewer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

/**
 * Transactions > Withdrawal worked through its own buttons on the branch (PU) and central
 * (WisechoicePU) databases. A timer on the event thread answers every dialog the form opens: a
 * message is kept in {@link #messages} and confirmed, a prompt takes the next of {@link #inputs}
 * (none left: Cancel), the item list picks {@link #pick}, the site prompt takes {@link #transferTo}
 * as its lookup finds it, and a report viewer is closed. Codes carry a per-run tag and are removed
 * afterwards.
 */
class WithdrawalEntryTest {

    /**
     * Taking the milliseconds modulo 36^5 keeps the tag to at most five upper-case base-36
     * characters. For example, 12345678 becomes "7CLZI".
     */
    static final String T = Long.toString(System.currentTimeMillis() % 60466176L, 36).toUpperCase();
    static final List<String> messages = new CopyOnWriteArrayList<>();
    /**
     * Answers are queued in order and each prompt takes one. A prompt that finds the queue empty
     * is cancelled, which ends loops that keep prompting.
     */
    static final Queue<String> inputs = new ConcurrentLinkedQueue<>();
    static final List<String> viewers = new CopyOnWriteArrayList<>();
    /**
     * A plain list is enough because it is only touched on the event thread and in cleanUp.
     */
    static final List<String> withdrawals = new ArrayList<>();
    /**
     * pick is replaced rather than cleared, so a test may also assign a fixed list to it.
     */
    static List<String> pick = new ArrayList<>();
    static Site transferTo;
    static EntityManager branch, central, login;
    static JFrame frame;
    static JDesktopPane desktop;
    static Timer answerer;
    /**
     * This counter numbers the seeded receivings, "WR" + T + 1, 2, and so on. saved also uses it
     * to vary its item prefix.
     */
    static int receivings;

    @BeforeAll
    static void login() throws Throwable {
        branch = Persistence.createEntityManagerFactory("PU").createEntityManager();
        central = Persistence.createEntityManagerFactory("WisechoicePU").createEntityManager();
        // The login's own entity manager, as MainMDI keeps one apart from the forms'.
        login = Persistence.createEntityManagerFactory("PU").createEntityManager();
        User user = login.find(User.class, "admin");
        LoginInfo.setUser(user, login);
        LoginInfo.initAcess(user, central);
        LoginInfo.setRemoteEntityManager(central);
        LoginInfo.setSite(login.find(Site.class, "01"));
        for (EntityManager em : Arrays.asList(branch, central)) {
            em.getTransaction().begin();
            Itemgroup group = new Itemgroup();
            group.setItemGroupCode("WG" + T);
            group.setItemGroupDesc("Withdrawal test " + T);
            em.persist(group);
            Customer customer = new Customer();
            customer.setCustomerCode("WC" + T);
            customer.setCustomerName("Withdrawal test " + T);
            customer.setCardLocation(em.find(Site.class, "01"));
            em.persist(customer);
            em.getTransaction().commit();
        }
        // The transfer site is created only at central.
        central.getTransaction().begin();
        transferTo = new Site();
        transferTo.setSiteCode("W" + T);
        transferTo.setSiteName("Branch " + T);
        central.persist(transferTo);
        central.getTransaction().commit();
        onEdt(() -> {
            frame = new JFrame();
            desktop = new JDesktopPane();
            frame.setContentPane(desktop);
            frame.setSize(1400, 900);
            frame.setVisible(true);
            // javax.swing.Timer fires on the event thread, so answer can touch the dialogs
            // directly.
            answerer = new Timer(100, e -> answer());
            answerer.start();
        });
    }

    /** Answers whatever dialog is showing, as described on the class. */
    static void answer() {
        for (Window w : Window.getWindows()) {
            if (!w.isShowing()) {
                continue;
            }
            if (w instanceof JasperViewer) {
                viewers.add(((JasperViewer) w).getTitle());
                w.dispose();
            } else if (w instanceof LookupDialog) {
                JTable table = find(w, JTable.class);
                table.clearSelection();
                for (int row = 0; row < table.getRowCount(); row++) {
                    if (pick.contains(table.getValueAt(row, 0))) {
                        table.addRowSelectionInterval(row, row);
                    }
                }
                table.dispatchEvent(new KeyEvent(table, KeyEvent.KEY_PRESSED, 0, 0, table.getSelectedRow() == -1 ? KeyEvent.VK_ESCAPE : KeyEvent.VK_ENTER, KeyEvent.CHAR_UNDEFINED));
            } else if (w instanceof JDialog && !"Processing...".equals(((JDialog) w).getTitle())) {
                JOptionPane pane = find(w, JOptionPane.class);
                // Windows without an option pane, and panes that are already answered, are
                // skipped. This way a dialog still showing at the next tick is answered only once.
                if (pane == null || pane.getValue() != JOptionPane.UNINITIALIZED_VALUE) {
                    continue;
                }
                Object message = pane.getMessage();
                // Element 3 of the site prompt's message is a lookup. The site is fetched through
                // that lookup's own entity manager, so the chosen entity belongs to the context
                // the lookup reads.
                if ("Select Receiving Site".equals(((JDialog) w).getTitle())) {
                    BaseLookup to = (BaseLookup) ((Object[]) message)[3];
                    to.setEntity(to.getEntityManager().find(Site.class, transferTo.getSiteCode()));
                    pane.setValue(JOptionPane.OK_OPTION);
                } else if (pane.getWantsInput() || message instanceof Object[]) {
                    String input = inputs.poll();
                    if (input == null) {
                        pane.setValue(JOptionPane.CANCEL_OPTION);
                    } else {
                        if (pane.getWantsInput()) {
                            pane.setInputValue(input);
                        } else {
                            ((JTextField) ((Object[]) message)[1]).setText(input);
                        }
                        pane.setValue(JOptionPane.OK_OPTION);
                    }
                } else {
                    messages.add(String.valueOf(message));
                    pane.setValue(JOptionPane.YES_OPTION);
                }
            }
        }
    }

    @AfterEach
    void closeForms() throws Throwable {
        onEdt(() -> {
            for (JInternalFrame form : desktop.getAllFrames()) {
                // Every frame on the desktop was opened by open(), so the cast holds. Rolling back
                // keeps a test that stopped midway from leaving a remote transaction active.
                EntityManager remote = ((WithdrawalEntry) form).remoteEntityManager;
                if (remote != null && remote.getTransaction().isActive()) {
                    remote.getTransaction().rollback();
                }
                form.dispose();
            }
        });
    }

    @AfterAll
    static void cleanUp() throws Throwable {
        onEdt(() -> {
            answerer.stop();
            frame.dispose();
        });
        branch.clear();
        central.clear();
        branch.getTransaction().begin();
        for (String no : withdrawals) {
            query(branch, "DELETE FROM withdrawal WHERE WithdrawalNo = ?", no).executeUpdate();
            query(branch, "DELETE FROM withdrawalsummary WHERE WithdrawalNo = ?", no).executeUpdate();
        }
        // Promo codes end in the tag, so a suffix pattern catches them.
        query(branch, "DELETE FROM promo WHERE PromoCode LIKE ?", "%" + T).executeUpdate();
        branch.getTransaction().commit();
        central.getTransaction().begin();
        for (String no : withdrawals) {
            // A transfer's central receiving is found through RefWithdrawal, and its lines go
            // first.
            query(central, "DELETE FROM receiving WHERE ReceivingNo IN (SELECT ReceivingNo FROM receivingsummary WHERE RefWithdrawal = ?)", no).executeUpdate();
            query(central, "DELETE FROM receivingsummary WHERE RefWithdrawal = ?", no).executeUpdate();
        }
        query(central, "DELETE FROM bookletdetail WHERE BookletNo = ?", "WB" + T).executeUpdate();
        query(central, "DELETE FROM booklet WHERE BookletNo = ?", "WB" + T).executeUpdate();
        query(central, "DELETE FROM site WHERE SiteCode = ?", "W" + T).executeUpdate();
        central.getTransaction().commit();
        for (EntityManager em : Arrays.asList(branch, central)) {
            em.getTransaction().begin();
            query(em, "DELETE FROM receiving WHERE ReceivingNo LIKE ?", "WR" + T + "%").executeUpdate();
            query(em, "DELETE FROM receivingsummary WHERE ReceivingNo LIKE ?", "WR" + T + "%").executeUpdate();
            query(em, "DELETE FROM item WHERE ItemGroupCode = ?", "WG" + T).executeUpdate();
            query(em, "DELETE FROM itemgroup WHERE ItemGroupCode = ?", "WG" + T).executeUpdate();
            query(em, "DELETE FROM customer WHERE CustomerCode = ?", "WC" + T).executeUpdate();
            em.getTransaction().commit();
        }
    }

    /**
     * Binds the values to positional parameters starting at 1, in order.
     */
    static javax.persistence.Query query(EntityManager em, String sql, Object... values) {
        javax.persistence.Query query = em.createNativeQuery(sql);
        for (int i = 0; i < values.length; i++) {
            query.setParameter(i + 1, values[i]);
        }
        return query;
    }

    /** The values of every row, row after row. */
    static List<Object> rows(EntityManager em, String sql, Object... values) {
        List<Object> all = new ArrayList<>();
        for (Object row : query(em, sql, values).getResultList()) {
            all.addAll(row instanceof Object[] ? Arrays.asList((Object[]) row) : Arrays.asList(row));
        }
        return all;
    }

    /** An item of the test group in both databases (selling 100, card 110, cost 80), with stock at site 01. */
    static String item(String prefix, double stock) {
        String code = prefix + T;
        for (EntityManager em : Arrays.asList(branch, central)) {
            em.getTransaction().begin();
            Item item = new Item();
            item.setItemCode(code);
            item.setItemDesc("Item " + code);
            item.setItemSpecs("S" + code);
            item.setItemGroupCode(em.find(Itemgroup.class, "WG" + T));
            item.setUseUnit(em.find(Unitofmeasure.class, "PC"));
            item.setBuyUnit(em.find(Unitofmeasure.class, "PC"));
            item.setSellingPrice(100.0);
            item.setCardPrice(110.0);
            item.setCost(80.0);
            em.persist(item);
            em.getTransaction().commit();
        }
        // Stock is received only at the branch and at price 75. Central starts with none.
        if (stock > 0) {
            receive(branch, code, stock, 75.0);
        }
        return code;
    }

    /** An approved receiving of one line of the item at site 01, in the given database. */
    static void receive(EntityManager em, String code, double quantity, double price) {
        em.getTransaction().begin();
        Receivingsummary receiving = new Receivingsummary();
        // The counter is incremented first, so the first receiving number is "WR" + T + "1".
        receiving.setReceivingNo("WR" + T + (++receivings));
        receiving.setPreparedBy(em.find(User.class, "admin"));
        receiving.setSiteCode(em.find(Site.class, "01"));
        Receiving line = new Receiving();
        line.setReceivingNo(receiving);
        line.setItemCode(em.find(Item.class, code));
        line.setReceivedQuantity(quantity);
        line.setPrice(price);
        receiving.getReceivingList().add(line);
        em.persist(receiving);
        em.getTransaction().commit();
    }

    static double stock(String itemCode) {
        // Stock is counted at the branch, site 01.
        return Inventory.getAvailableQuantity(itemCode, "01", branch);
    }

    /** Opens the form as MainMDI.showMenu does; only the item list's owner frame is left out. */
    static WithdrawalEntry open() {
        // The anonymous subclass is still a WithdrawalEntry, so the cast in closeForms holds.
        WithdrawalEntry form = new WithdrawalEntry() {
            @Override
            public MainMDI getMainMDI() {
                return null;
            }
        };
        desktop.add(form);
        form.setVisible(true);
        form.setBaseTitle("Withdrawal");
        return form;
    }

    static String lastMessage() {
        return messages.isEmpty() ? "" : messages.get(messages.size() - 1);
    }

    static JTable lines(WithdrawalEntry form) {
        return named(form, "withdrawalTable");
    }

    static void terms(WithdrawalEntry form, String code) {
        ((BaseLookup) named(form, "termsField")).setEntity(form.getBaseEntityManager().find(Terms.class, code));
    }

    /** Add, terms, items picked from the list with their quantities: the form is left in ADD. */
    static void start(WithdrawalEntry form, String terms, Object... itemsAndQuantities) {
        click(form, "addButton");
        terms(form, terms);
        pick = new ArrayList<>();
        for (int i = 0; i < itemsAndQuantities.length; i += 2) {
            pick.add((String) itemsAndQuantities[i]);
        }
        click(form, "addDetailButton");
        JTable lines = lines(form);
        assertEquals(pick.size(), lines.getRowCount(), "lines picked");
        for (int i = 0; i < itemsAndQuantities.length; i += 2) {
            lines.setValueAt(itemsAndQuantities[i + 1], i / 2, 2);
        }
    }

    /** Saves the form's document and returns its number. */
    static String save(WithdrawalEntry form) {
        click(form, "saveButton");
        // A save that is refused leaves the form in ADD or EDIT, and the last dialog text becomes
        // the failure message.
        assertEquals(BaseForm.FormState.NORMAL, form.getFormState(), lastMessage());
        String no = ((JTextField) named(form, "withdrawalNoField")).getText();
        assertTrue(no.startsWith("WD-01-"), no);
        withdrawals.add(no);
        return no;
    }

    /** A saved document of one item with the given stock, selected in a fresh form's list. */
    static WithdrawalEntry saved(String terms, double stock, double quantity, String[] no) {
        WithdrawalEntry form = open();
        // The prefix is read before item runs. With stock above zero, item increments receivings,
        // so the next call gets a different prefix: counter 3 gives item "WN3" + T and receiving
        // "WR" + T + "4".
        start(form, terms, item("WN" + receivings, stock), quantity);
        // The one-element array hands back the number while the method returns the form.
        no[0] = save(form);
        list(form, "New", no[0]);
        return form;
    }

    @Test
    void findFiltersByStatusCustomerItemAndDates() throws Throwable {
        onEdt(() -> {
            String a = item("FA", 5), b = item("FB", 5);
            WithdrawalEntry form = open();
            start(form, "CASH", a, 1.0);
            ((BaseLookup) named(form, "customerCodeField")).setEntity(form.getBaseEntityManager().find(Customer.class, "WC" + T));
            String first = save(form);
            start(form, "CASH", b, 1.0);
            String second = save(form);

            ((BaseLookup) named(form, "customerCodeFilter")).setEntity(form.getBaseEntityManager().find(Customer.class, "WC" + T));
            // With the customer filter on, New lists only the first document. Setting both date
            // filters to today with All still finds only that one.
            assertEquals(first, list(form, "New", "").getValueAt(0, 0));
            ((JDateChooser) named(form, "fromDateFilter")).setDate(new Date());
            ((JDateChooser) named(form, "toDateFilter")).setDate(new Date());
            assertEquals(first, list(form, "All", "").getValueAt(0, 0));
            ((JComboBox<?>) named(form, "statusFilter")).setSelectedItem("Approved");
            click(form, "filterButton");
            // Neither document is approved, so this filter lists no rows.
            assertEquals(0, ((JTable) named(form, "summaryTable")).getRowCount());
            ((BaseLookup) named(form, "customerCodeFilter")).setEntity(null);
            ((BaseLookup) named(form, "itemCodeFilter")).setEntity(form.getBaseEntityManager().find(Item.class, b));
            // With the customer filter cleared, filtering by the second item finds the second
            // document alone, with its single line.
            assertEquals(second, list(form, "New", "").getValueAt(0, 0));
            assertEquals(1, lines(form).getRowCount());
        });
    }

    @Nested
    class Entry {

        @Test
        void addedWithdrawalIsSavedAgainstStock() throws Throwable {
            onEdt(() -> {
                String a = item("WA", 10);
                WithdrawalEntry form = open();
                start(form, "CASH", a, 3.0);
                String no = save(form);
                // Saving reduces available stock at once, from 10 to 7, before approval.
                assertEquals(7, stock(a));
                // With no customer chosen, the document carries C-0001. Under CASH the price is
                // the selling price of 100, so 3 × 100 = 300.
                assertEquals(Arrays.asList("N", false, "C-0001", "admin", 3.0, 100.0, 300.0), rows(branch, "SELECT s.Status, s.Sent, s.CustomerCode, s.PreparedBy,"
                        + " w.ReleasedQuantity, w.Price, w.Amount FROM withdrawalsummary s JOIN withdrawal w ON w.WithdrawalNo = s.WithdrawalNo WHERE s.WithdrawalNo = ?", no));
            });
        }

        @Test
        void editChangesQuantityAndAddsAScannedItem() throws Throwable {
            onEdt(() -> {
                String[] no = new String[1];
                WithdrawalEntry form = saved("CASH", 10, 4.0, no);
                String scanned = item("WS", 3);
                click(form, "editButton");
                lines(form).setValueAt(6.0, 0, 2);
                // One scan click takes both queued inputs, and the empty queue's Cancel ends the
                // prompting. Both spellings of the code land on one line of 2.
                inputs.addAll(Arrays.asList("*S" + scanned + "*", "s" + scanned));
                click(form, "scanButton");
                save(form);
                assertEquals(Arrays.asList(6.0, 2.0), rows(branch, "SELECT ReleasedQuantity FROM withdrawal WHERE WithdrawalNo = ? ORDER BY Seq", no[0]));
                // The scanned item had 3 in stock, and 2 were taken, leaving 1.
                assertEquals(1, stock(scanned));
            });
        }

        @Test
        void termsRepriceTheLines() throws Throwable {
            onEdt(() -> {
                WithdrawalEntry form = open();
                start(form, "CASH", item("WT", 5), 2.0);
                terms(form, "CARD");
                // Changing terms reprices lines already entered: CARD uses the card price of 110,
                // and POINTS goes back to the selling price of 100.
                assertEquals(110.0, lines(form).getValueAt(0, 3));
                terms(form, "POINTS");
                assertEquals(100.0, lines(form).getValueAt(0, 3));
                terms(form, "CARD");
                String no = save(form);
                // Saved under CARD, 2 × 110 = 220.
                assertEquals(Arrays.asList("CARD", 220.0), rows(branch,
                        "SELECT s.TermCode, w.Amount FROM withdrawalsummary s JOIN withdrawal w ON w.WithdrawalNo = s.WithdrawalNo WHERE s.WithdrawalNo = ?", no));
            });
        }

        @Test
        void orderPromoDiscountsEveryLine() throws Throwable {
            onEdt(() -> {
                branch.getTransaction().begin();
                Promo promo = new Promo();
                // The promo is attached to the item PROMOS and gives 10% off the whole order.
                promo.setItemCode(branch.find(Item.class, "PROMOS"));
                promo.setPromoCode("P" + T);
                promo.setPrice(0.0);
                promo.setPercent(0.1f);
                promo.setEffectivityDate(new Date());
                branch.persist(promo);
                branch.getTransaction().commit();
                WithdrawalEntry form = open();
                start(form, "CASH", item("WP", 5), 2.0, item("WQ", 5), 1.0);
                inputs.add("NO" + T);
                click(form, "promoButton");
                // An unknown promo code is rejected with a message and changes nothing.
                assertEquals("Invalid Promo!", lastMessage());
                inputs.add("P" + T);
                click(form, "promoButton");
                String no = save(form);
                // The promo code is stored in ReceiptNo. 2 × 100 = 200 gives a discount of 20 and
                // an amount of 180, and 1 × 100 gives 10 and 90. ROUND is needed because the 0.1f
                // float percent is not exact.
                assertEquals(Arrays.asList("P" + T, 20.0, 180.0, "P" + T, 10.0, 90.0),
                        rows(branch, "SELECT ReceiptNo, ROUND(Discount2, 2), ROUND(Amount, 2) FROM withdrawal WHERE WithdrawalNo = ? ORDER BY Seq", no));
            });
        }

        @Test
        void emptyFieldsAndShortStockAreRefused() throws Throwable {
            onEdt(() -> {
                String a = item("WE", 2);
                WithdrawalEntry form = open();
                click(form, "addButton");
                // The lookup is refused until terms are set.
                click(form, "addDetailButton");
                assertEquals("Please select terms first.", lastMessage());
                terms(form, "CASH");
                click(form, "saveButton");
                assertEquals("Record must have at least one detail.", lastMessage());
                // pick is set directly here, because start would have filled the quantity.
                pick = Arrays.asList(a);
                click(form, "addDetailButton");
                click(form, "saveButton");
                assertEquals("Detail row # 1: Value required for Released Quantity", lastMessage());
                lines(form).setValueAt(5.0, 0, 2);
                click(form, "saveButton");
                // The item was given stock of 2 and 5 was asked for. The message shows the stock
                // with two decimals.
                assertEquals("Not enough quantity for item " + branch.find(Item.class, a) + "\r\nCurrent stock is only 2.00", lastMessage());
                assertEquals(BaseForm.FormState.ADD, form.getFormState());
                click(form, "cancelButton");
                // Cancel leaves the stock untouched at 2.
                assertEquals(2, stock(a));
            });
        }

        @Test
        void clerkWithoutALoginSiteOpensTheForm() throws Throwable {
            onEdt(() -> {
                User admin = LoginInfo.getUser();
                Site site = LoginInfo.getSite();
                // The clerk is built in memory with group CLERK only and is not persisted.
                User clerk = new User("WK" + T);
                clerk.setGroupCode(new Usergroup("CLERK"));
                LoginInfo.setUser(clerk, login);
                LoginInfo.setSite(null);
                try {
                    assertNotNull(open());
                } finally {
                    LoginInfo.setUser(admin, login);
                    LoginInfo.setSite(site);
                }
            });
        }

        @Test
        void scanAsksForTheSiteFirst() throws Throwable {
            onEdt(() -> {
                String a = item("WV", 5);
                Site site = LoginInfo.getSite();
                LoginInfo.setSite(null);
                try {
                    WithdrawalEntry form = open();
                    click(form, "addButton");
                    terms(form, "CASH");
                    inputs.add("S" + a);
                    click(form, "scanButton");
                    // Scanning without a login site is refused before any line is added.
                    assertEquals("Please select site first.", lastMessage());
                    assertEquals(0, lines(form).getRowCount());
                } finally {
                    LoginInfo.setSite(site);
                }
            });
        }
    }

    @Nested
    class Points {

        /** Sets the customer's points at central, as another program would, and drops cached copies. */
        void points(double value) {
            central.getTransaction().begin();
            // The customer's points live in the Discount column. They are changed by native SQL,
            // bypassing the forms, and the second-level cache is then evicted so the next read
            // sees the new value.
            query(central, "UPDATE customer SET Discount = ? WHERE CustomerCode = ?", value, "WC" + T).executeUpdate();
            central.getTransaction().commit();
            central.getEntityManagerFactory().getCache().evictAll();
        }

        double points() {
            return ((Number) rows(central, "SELECT Discount FROM customer WHERE CustomerCode = ?", "WC" + T).get(0)).doubleValue();
        }

        void customer(WithdrawalEntry form, String code) {
            ((BaseLookup) named(form, "customerCodeField")).setEntity(form.getBaseEntityManager().find(Customer.class, code));
        }

        @Test
        void editTakesBackTheLastSaveFromItsTermsAndCustomer() throws Throwable {
            onEdt(() -> {
                points(1000);
                WithdrawalEntry form = open();
                start(form, "POINTS", item("WO", 5), 2.0);
                customer(form, "WC" + T);
                String no = save(form);
                // Paying 2 × 100 = 200 under POINTS takes 1000 down to 800.
                assertEquals(800, points());
                list(form, "New", no);
                click(form, "editButton");
                terms(form, "CASH");
                save(form);
                // Switching the saved document to CASH first returns the 200 and then adds 2
                // points for the 200 spent, giving 1002. This is 1 point per 100.
                assertEquals(1002, points());
                list(form, "New", no);
                click(form, "editButton");
                customer(form, "C-0001");
                save(form);
                // Moving the document to another customer takes back the 2 points earned,
                // returning to 1000.
                assertEquals(1000, points());
            });
        }

        @Test
        void saveStartsFromTheCurrentBalance() throws Throwable {
            onEdt(() -> {
                points(1000);
                WithdrawalEntry form = open();
                start(form, "CASH", item("WL", 5), 1.0);
                customer(form, "WC" + T);
                save(form);
                // A 100 cash sale adds 1 point, giving 1001.
                assertEquals(1001, points());
                points(500);
                start(form, "CASH", item("WM", 5), 1.0);
                customer(form, "WC" + T);
                save(form);
                // The second save starts from the balance of 500 set outside the form, not the
                // 1001 it saw before, so the result is 501.
                assertEquals(501, points());
            });
        }
    }

    @Nested
    class GiftChecks {

        /**
         * The check numbers are the milliseconds modulo 10^8 plus 10^9. The largest is
         * 1,099,999,999, which stays below the int maximum.
         */
        int gc = (int) (System.currentTimeMillis() % 100000000L) + 1000000000;

        /**
         * Creates a gift-check booklet at central, with value 50 per check and expiry one day
         * ahead. It holds exactly two checks, gc and gc + 1.
         */
        void booklet() {
            central.getTransaction().begin();
            Booklet booklet = new Booklet();
            booklet.setBookletNo("WB" + T);
            booklet.setDocumentType('G');
            booklet.setFirstNum(gc);
            booklet.setLastNum(gc + 1);
            booklet.setValue(50.0);
            booklet.setExpiryDate(new Date(System.currentTimeMillis() + 86400000L));
            central.persist(booklet);
            for (int n = gc; n <= gc + 1; n++) {
                Bookletdetail detail = new Bookletdetail();
                detail.setBookletNo(booklet);
                detail.setGcNo(n);
                central.persist(detail);
            }
            central.getTransaction().commit();
        }

        @Test
        void giftChecksAreAcceptedOnceAndRefusedWhenUsedOrUnknown() throws Throwable {
            onEdt(() -> {
                booklet();
                WithdrawalEntry form = open();
                start(form, "CASH", item("WG", 5), 2.0);
                inputs.addAll(Arrays.asList(String.valueOf(gc), String.valueOf(gc + 1)));
                click(form, "addGcButton");
                click(form, "addGcButton");
                assertEquals(2, ((JTable) named(form, "gcTable")).getRowCount());
                String no = save(form);
                // Two checks of 50 give a GcAmount of 100. The numbers are stored together as "gc,
                // gc + 1".
                assertEquals(Arrays.asList(100.0, gc + ", " + (gc + 1)), rows(branch, "SELECT GcAmount, GcNo FROM withdrawalsummary WHERE WithdrawalNo = ?", no));
                // At central, each used check records the withdrawal that took it.
                assertEquals(Arrays.asList(no, no), rows(central, "SELECT WithdrawalNo FROM bookletdetail WHERE BookletNo = ? ORDER BY GcNo", "WB" + T));

                start(form, "CASH", item("WH", 5), 1.0);
                // gc is already used and gc + 5 was never created, so each click consumes one
                // input and is refused.
                inputs.addAll(Arrays.asList(String.valueOf(gc), String.valueOf(gc + 5)));
                click(form, "addGcButton");
                assertEquals("Gc No. " + gc + " is already used or is not available.", lastMessage());
                click(form, "addGcButton");
                assertEquals("Gc No. " + (gc + 5) + " is already used or is not available.", lastMessage());
                assertEquals(0, ((JTable) named(form, "gcTable")).getRowCount());
                // Saving another document leaves the first one's checks where they are.
                save(form);
                assertEquals(Arrays.asList(no, no), rows(central, "SELECT WithdrawalNo FROM bookletdetail WHERE BookletNo = ? ORDER BY GcNo", "WB" + T));
            });
        }
    }

    @Nested
    class Lifecycle {

        @Test
        void approveMarksTheDocumentForSending() throws Throwable {
            onEdt(() -> {
                String[] no = new String[1];
                WithdrawalEntry form = saved("CASH", 5, 1.0, no);
                click(form, "approveButton");
                assertEquals(no[0] + " has been approved.", lastMessage());
                // Approving sets the status to A and ApprovedBy to admin while Sent stays false.
                // The approve button is then disabled.
                assertEquals(Arrays.asList("A", false, "admin"), rows(branch, "SELECT Status, Sent, ApprovedBy FROM withdrawalsummary WHERE WithdrawalNo = ?", no[0]));
                assertFalse(((JButton) named(form, "approveButton")).isEnabled());
            });
        }

        @Test
        void voidCancelsTheDocumentAndFreesItsStock() throws Throwable {
            onEdt(() -> {
                String[] no = new String[1];
                WithdrawalEntry form = saved("CASH", 5, 2.0, no);
                String itemCode = (String) rows(branch, "SELECT ItemCode FROM withdrawal WHERE WithdrawalNo = ?", no[0]).get(0);
                assertEquals(3, stock(itemCode));
                click(form, "deleteButton");
                assertEquals("Record deleted.", lastMessage());
                // Voiding marks the summary C and records 0 in ReceivedQuantity. The 2 taken are
                // released, so stock returns from 3 to 5.
                assertEquals(Arrays.asList("C", 0.0), rows(branch, "SELECT s.Status, w.ReceivedQuantity"
                        + " FROM withdrawalsummary s JOIN withdrawal w ON w.WithdrawalNo = s.WithdrawalNo WHERE s.WithdrawalNo = ?", no[0]));
                assertEquals(5, stock(itemCode));
            });
        }

        @Test
        void oneTimePinUnlocksEditAndIsReplaced() throws Throwable {
            onEdt(() -> {
                String[] no = new String[1];
                WithdrawalEntry form = saved("CASH", 5, 1.0, no);
                click(form, "approveButton");
                list(form, "Approved", no[0]);
                // The current pin is read from the first otp row at central.
                Object pin = rows(central, "SELECT OtpID FROM otp").get(0);
                // "-1" is rejected first. The real pin then unlocks editing and is replaced by a
                // new one.
                inputs.addAll(Arrays.asList("-1", String.valueOf(pin)));
                click(form, "oneTimePinButton");
                assertEquals("Invalid OTP", lastMessage());
                click(form, "oneTimePinButton");
                assertNotEquals(pin, rows(central, "SELECT OtpID FROM otp").get(0));
                click(form, "editButton");
                lines(form).setValueAt(2.0, 0, 2);
                save(form);
                // The edited approved document keeps status A with the new quantity of 2.
                assertEquals(Arrays.asList(2.0, "A"), rows(branch, "SELECT w.ReleasedQuantity, s.Status FROM withdrawal w"
                        + " JOIN withdrawalsummary s ON s.WithdrawalNo = w.WithdrawalNo WHERE w.WithdrawalNo = ?", no[0]));
            });
        }

        @Test
        void deliveryReceiptIsPrintedAsTextAndPreviewed() throws Throwable {
            onEdt(() -> {
                String[] no = new String[1];
                WithdrawalEntry form = saved("CASH", 5, 1.0, no);
                // ReportLoader reads report/*.jasper through the system class loader, as in the
                // packaged program: run with the classes on java's own class path (as Maven does).
                assumeTrue(ClassLoader.getSystemResource("report/DeliveryReceipt.jasper") != null, "reports not on the system class path");
                // The window starts one second early to allow for coarse file timestamps.
                long start = System.currentTimeMillis() - 1000;
                click(form, "printButton");
                // The print writes a vadeprint*.txt of its own in the temp folder.
                File text = Arrays.stream(new File(System.getProperty("java.io.tmpdir")).listFiles((dir, name) -> name.startsWith("vadeprint") && name.endsWith(".txt")))
                        .filter(file -> file.lastModified() >= start).findFirst().orElseThrow();
                String printed = new String(Files.readAllBytes(text.toPath()));
                assertTrue(printed.contains(no[0]) && printed.contains("Item W"), printed);
                click(form, "previewButton");
            });
            // The wait for the viewer runs outside onEdt, because the answering timer needs the
            // event thread to be free. It waits up to 50 × 100 ms.
            for (int i = 0; i < 50 && viewers.isEmpty(); i++) {
                Thread.sleep(100);
            }
            assertEquals(1, viewers.size());
        }

        @Test
        void transferCreatesTheReceivingAtCentral() throws Throwable {
            onEdt(() -> {
                String[] no = new String[1];
                // The document is saved under TRANSFER terms, with 3 of an item that has 5 in
                // stock.
                WithdrawalEntry form = saved("TRANSFER", 5, 3.0, no);
                // The item's latest receiving cost at central, which the transfer's lines carry.
                receive(central, (String) rows(branch, "SELECT ItemCode FROM withdrawal WHERE WithdrawalNo = ?", no[0]).get(0), 1.0, 28.0);
                click(form, "approveButton");
                list(form, "Approved", no[0]);
                click(form, "transferButton");
                // The site prompt is answered with transferTo. The new receiving number follows
                // the message prefix.
                assertTrue(lastMessage().startsWith("Created Receiving: RR-"), lastMessage());
                String rr = lastMessage().substring("Created Receiving: ".length());
                // Clearing central makes the find read the receiving freshly from the database.
                central.clear();
                Receivingsummary receiving = central.find(Receivingsummary.class, rr);
                assertNotNull(receiving, rr);
                // The receiving has type 'B', goes to the transfer site from supplier "01", and
                // carries the withdrawal number as both receipt and reference. It has one line of
                // 3 at the central price of 28.
                assertEquals(Arrays.asList('B', "W" + T, "01", no[0], no[0], 1, 3.0, 28.0), Arrays.asList(receiving.getType(), receiving.getSiteCode().getSiteCode(),
                        receiving.getSupplierCode().getSupplierCode(), receiving.getReceiptNo(), receiving.getRefWithdrawal(),
                        receiving.getReceivingList().size(), receiving.getReceivingList().get(0).getReceivedQuantity(),
                        receiving.getReceivingList().get(0).getPrice()));
                // The branch document records that it was transferred and the name of the
                // receiving site.
                assertEquals(Arrays.asList(true, "Branch " + T), rows(branch, "SELECT Transferred, TransferredTo FROM withdrawalsummary WHERE WithdrawalNo = ?", no[0]));
                assertFalse(((JButton) named(form, "transferButton")).isEnabled());
                // The central database is written again by the next save in the same form.
                start(form, "CASH", item("WX", 5), 1.0);
                ((BaseLookup) named(form, "customerCodeField")).setEntity(form.getBaseEntityManager().find(Customer.class, "WC" + T));
                save(form);
            });
        }

        @Test
        void failedTransferIsReportedAndLeavesNoTransactionOpen() throws Throwable {
            onEdt(() -> {
                WithdrawalEntry form = open();
                String a = item("WF", 5);
                start(form, "TRANSFER", a, 1.0, item("WJ", 5), 1.0);
                String no = save(form);
                list(form, "New", no);
                click(form, "approveButton");
                list(form, "Approved", no);
                // The first item is unknown at central, so its receiving line cannot be written.
                central.getTransaction().begin();
                // Deleting the first item at central, and evicting the cache, makes its receiving
                // line impossible to write.
                query(central, "DELETE FROM item WHERE ItemCode = ?", a).executeUpdate();
                central.getTransaction().commit();
                central.getEntityManagerFactory().getCache().evictAll();
                click(form, "transferButton");
                assertTrue(lastMessage().startsWith("Transfer failed: "), lastMessage());
                // After the failure the form's entity manager has no active transaction, and the
                // document stays untransferred.
                assertFalse(form.getBaseEntityManager().getTransaction().isActive());
                assertEquals(Arrays.asList(false), rows(branch, "SELECT Transferred FROM withdrawalsummary WHERE WithdrawalNo = ?", no));
            });
        }
    }
}
