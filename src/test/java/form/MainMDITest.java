/*
 * Drives the whole desktop program from JUnit. A background thread runs MainMDI.main, and the test
 * thread finds each dialog among Window.getWindows(), fills its text fields or date choosers and
 * clicks its buttons, with every Swing read or write routed through TestSupport.onEdt. Two
 * EntityManagerFactory handles, the branch unit "PU" and the central "WisechoicePU", are shared by
 * all tests to seed rows with TestSupport.sql and to check what the program stored. The @BeforeAll
 * start must finish its login sequence first, because every menu helper reads the static mdi it
 * sets. The helpers chain: choose clicks a menu item later on the event thread, dialog polls for
 * what it opened, fill and press act inside it, and answer or report read the outcome, each poll
 * bounded by WAIT.
 */
package form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import static form.TestSupport.all;
import static form.TestSupport.onEdt;
import static form.TestSupport.sql;

import com.toedter.calendar.JDateChooser;

import common.LoginInfo;

import entity.Item;
import entity.User;
import entity.Usergroup;

import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LookAndFeel;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import lookup.BaseLookup;

import net.sf.jasperreports.view.JasperViewer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Starts the program as MainMDI.main does and works it through its menus as a user would: the modal
 * dialogs it shows are found among the showing windows, filled and answered with their own buttons
 * from the test thread. Exit (System.exit) is never clicked. Codes carry a per-run suffix, and what
 * the tests add or change is removed or restored.
 */
@Timeout(900)
class MainMDITest {

    /**
     * Per-run suffix for inserted codes: the current time modulo 60466176, which is 36 to the
     * fifth power, written in base 36. It therefore has at most five characters, e.g. 0 gives "0"
     * and 60466175 gives "ZZZZZ", so codes such as "G" + ID stay at six characters or fewer.
     */
    private static final String ID = Long.toString(System.currentTimeMillis() % 60466176L, 36).toUpperCase();
    /**
     * Poll limit in milliseconds for dialog, until and report; the Manual Sync and Sync waits
     * allow ten times this.
     */
    private static final long WAIT = 60_000;
    private static final List<String> STARTUP = new ArrayList<>();
    /**
     * Branch database: the test user, the admin password, items and sales are seeded and checked
     * here.
     */
    private static EntityManagerFactory branch;
    /**
     * Central database: holds the system version row and the access rights, and the usergroup is
     * written here as well as on the branch.
     */
    private static EntityManagerFactory central;
    /**
     * Saved before the program starts, so stop can put it back after the Skins menu has switched
     * the look and feel.
     */
    private static LookAndFeel lookAndFeel;
    /**
     * The showing main window, found once admin has logged in; choose and leaves walk its menu
     * bar.
     */
    private static MainMDI mdi;

    // An older version on the central database is updated at start; then a wrong password and an
    // unknown user are refused before the seeded admin logs in.
    @BeforeAll
    static void start() throws Exception {
        branch = Persistence.createEntityManagerFactory("PU");
        central = Persistence.createEntityManagerFactory("WisechoicePU");
        lookAndFeel = UIManager.getLookAndFeel();
        // Setting 1.25 makes start show the update message that STARTUP records first; stop writes
        // 1.26 back.
        sql(central, "UPDATE system SET Version = ?1", "1.25");
        // main runs on its own thread so the test thread stays free to find and answer the dialogs
        // it shows.
        Thread main = new Thread(() -> {
            try {
                MainMDI.main(new String[0]);
            } catch (Exception e) {
                // Runnable cannot throw checked exceptions, so any failure of main is rethrown
                // unchecked.
                throw new IllegalStateException(e);
            }
        });
        main.start();
        // The calls follow the order in which the program shows its dialogs: update message, two
        // refused logins, then the admin login.
        STARTUP.add(answer("Message"));
        STARTUP.add(login("admin", "wrong", true));
        STARTUP.add(login("nobody" + ID, "admin123", true));
        // With refused false, login waits until LoginInfo reports admin instead of reading a
        // message.
        login("admin", "admin123", false);
        // The main window is searched for on the event thread among all windows, and only a
        // showing one counts.
        mdi = onEdt(() -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof MainMDI && window.isShowing()) {
                    return (MainMDI) window;
                }
            }
            return null;
        });
        // The sync the login starts runs to its end before the tests go on.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (frame.getClassName().equals(MainMDI.class.getName()) && frame.getMethodName().equals("upload")) {
                    thread.join(600_000);
                }
            }
        }
    }

    @AfterAll
    static void stop() throws Exception {
        // Leaves the central row at 1.26, the version the program wrote at start.
        sql(central, "UPDATE system SET Version = ?1", "1.26");
        // Disposing the window and resetting the look and feel both happen on the event thread.
        onEdt(() -> {
            if (mdi != null) {
                mdi.dispose();
            }
            UIManager.setLookAndFeel(lookAndFeel);
            return null;
        });
    }

    @Test
    void startChecksTheVersionAndLogsIn() throws Exception {
        assertNotNull(mdi);
        // The three messages answered in start, in the order start met them.
        assertEquals(List.of("Successfully updated to version 1.26", "Invalid Password.", "Invalid User."), STARTUP);
        // entity.System is looked up with the key Boolean.TRUE.
        assertEquals("1.26", central.createEntityManager().find(entity.System.class, Boolean.TRUE).getVersion());
        assertEquals("Sample Trading System by Example Systems Ver 1.26", onEdt(mdi::getTitle));
        assertEquals("admin", LoginInfo.getUser().getUserCode());
        // "01" is also the SiteCode that the seeded sales in the other tests use.
        assertEquals("01", LoginInfo.getSite().getSiteCode());
    }

    // A user whose group holds three rights sees only those items enabled, besides the ones
    // MainMDI always leaves enabled; logging in again as admin enables every item.
    @Test
    void menusFollowTheRightsOfWhoLogsIn() throws Exception {
        // An item named N counts as granted when "N - View" is in this set, e.g. "Customer"
        // through "Customer - View".
        Set<String> rights = Set.of("Customer - View", "Daily Sales - View", "Inventory - View");
        // Leaf texts expected enabled for any user, whatever the group's rights.
        Set<String> always = Set.of("Logout", "Exit", "Change Password", "About", "Website", "Always on Top", "Manual Sync");
        String group = "G" + ID;
        String user = "U" + ID;
        // The group is persisted in both databases; the user goes only to the branch and the
        // rights only to central.
        for (EntityManagerFactory emf : List.of(branch, central)) {
            EntityManager em = emf.createEntityManager();
            em.getTransaction().begin();
            Usergroup usergroup = new Usergroup();
            usergroup.setGroupCode(group);
            usergroup.setGroupDesc("Test group");
            em.persist(usergroup);
            em.getTransaction().commit();
            em.close();
        }
        for (String right : rights) {
            sql(central, "INSERT INTO accessright (GroupCode, Rights) VALUES (?1, ?2)", group, right);
        }
        EntityManager em = branch.createEntityManager();
        em.getTransaction().begin();
        User clerk = new User();
        clerk.setUserCode(user);
        clerk.setUserName("Test clerk");
        clerk.setPassword("secret1");
        // The group is found through the same EntityManager that persists the user, so the user
        // row refers to the group committed just before.
        clerk.setGroupCode(em.find(Usergroup.class, group));
        em.persist(clerk);
        em.getTransaction().commit();
        em.close();
        // The finally logs admin back in and deletes user, rights and groups, so later tests again
        // run as admin with no test rows left.
        try {
            choose("File", "Logout");
            login(user, "secret1", false);
            assertEquals(user, LoginInfo.getUser().getUserCode());
            Map<String, Boolean> enabled = leaves();
            for (Map.Entry<String, Boolean> item : enabled.entrySet()) {
                // Keeps the text after the last " > ", e.g. "Reports > Inventory > Inventory"
                // gives "Inventory", which matches the right "Inventory - View".
                String name = item.getKey().substring(item.getKey().lastIndexOf(" > ") + 3);
                // Every item under a Skins submenu is expected enabled, like the always-enabled
                // items.
                boolean expected = always.contains(name) || item.getKey().contains("Skins > ") || rights.contains(name + " - View");
                assertEquals(expected, item.getValue(), item.getKey());
            }
            // Spot checks on exact keys: a path missing from the map fails here by unboxing null
            // instead of being skipped by the loop.
            assertTrue(enabled.get("Masters > Customer") && !enabled.get("Masters > Item") && enabled.get("Reports > Inventory > Inventory"));
        } finally {
            choose("File", "Logout");
            login("admin", "admin123", false);
            sql(branch, "DELETE FROM user WHERE UserCode = ?1", user);
            sql(central, "DELETE FROM accessright WHERE GroupCode = ?1", group);
            sql(branch, "DELETE FROM usergroup WHERE GroupCode = ?1", group);
            sql(central, "DELETE FROM usergroup WHERE GroupCode = ?1", group);
        }
        assertEquals("admin", LoginInfo.getUser().getUserCode());
        // After admin logs in again, every leaf must be enabled.
        assertTrue(leaves().values().stream().allMatch(Boolean::booleanValue));
    }

    @Test
    void everyMenuItemOpensItsForm() throws Exception {
        // Menu path to the class name of the internal frame it must open; LinkedHashMap opens the
        // items in this order.
        Map<String, String> forms = new LinkedHashMap<>();
        forms.put("Masters > Item", "form.master.ItemMaster");
        forms.put("Masters > Item Group", "form.master.ItemgroupMaster");
        forms.put("Masters > Unit of Measure", "form.master.UnitofmeasureMaster");
        forms.put("Masters > Supplier", "form.master.SupplierMaster");
        forms.put("Masters > Customer", "form.master.CustomerMaster");
        forms.put("Masters > Reward Card Claim", "form.master.RewardCardClaim");
        forms.put("Masters > Terms", "form.master.TermsMaster");
        forms.put("Masters > GC", "form.master.BookletMaster");
        forms.put("Masters > Issued Receipts", "form.master.DeclaredSalesMaster");
        forms.put("Masters > System > User Account", "form.master.UserMaster");
        forms.put("Masters > System > Access Group", "form.master.UsergroupMaster");
        forms.put("Masters > System > Series", "form.master.SeriesMaster");
        forms.put("Masters > System > Site", "form.master.SiteMaster");
        forms.put("Masters > System > Customer Log", "form.report.AuditLogs");
        forms.put("Transactions > Purchase Order", "form.transaction.PurchaseEntry");
        forms.put("Transactions > Receiving", "form.transaction.ReceivingEntry");
        forms.put("Transactions > Upload Receiving", "form.transaction.UploadReceiving");
        forms.put("Transactions > Withdrawal", "form.transaction.WithdrawalEntry");
        forms.put("Transactions > Repack", "form.transaction.AssemblyEntry");
        forms.put("Reports > Purchases", "form.report.Receiving");
        forms.put("Reports > Inventory > Inventory", "form.report.Inventory");
        forms.put("Reports > Inventory > Inventory - All", "form.report.InventoryAll");
        forms.put("Reports > Inventory > Item Summary Report", "form.report.ItemSummaryReport");
        forms.put("Reports > Customer Transactions > Deliveries", "form.report.Deliveries");
        forms.put("Reports > Customer Transactions > Customer Ranking", "form.report.CustomerRanking");
        forms.put("Settings > Data Sync", "form.transaction.DataSyncView");
        JDesktopPane desktop = onEdt(() -> find(mdi.getContentPane(), JDesktopPane.class));
        for (Map.Entry<String, String> form : forms.entrySet()) {
            String[] path = form.getKey().split(" > ");
            // Snapshot of the frames before the click, so the new frame can be told apart from any
            // already open.
            List<JInternalFrame> before = onEdt(() -> List.of(desktop.getAllFrames()));
            choose(path);
            // Waits until the desktop holds exactly one frame more than before.
            until(() -> desktop.getAllFrames().length == before.size() + 1, form.getKey());
            JInternalFrame frame = onEdt(() -> {
                // The new frame is the only one not in the snapshot.
                List<JInternalFrame> after = new ArrayList<>(List.of(desktop.getAllFrames()));
                after.removeAll(before);
                return after.get(0);
            });
            assertEquals(form.getValue(), frame.getClass().getName());
            // A " (Row..." suffix is cut before comparing with the last path element, e.g. "Item
            // (Row 1 of 5)" becomes "Item".
            assertEquals(path[path.length - 1], onEdt(frame::getTitle).replaceAll(" \\(Row.*", ""));
            // No dialog, such as an error message, may be showing after a form opens.
            assertEquals(List.of(), dialogs(), form.getKey());
            // Disposing the frame brings the desktop back to its former count before the next item
            // is opened.
            onEdt(() -> {
                frame.dispose();
                return null;
            });
        }
    }

    // Daily Sales, Sales Monitoring and Sales Monitoring 2 refuse while a sale of their dates is
    // still new; a new sale of a year ago does not stop them.
    @Test
    void dateDialogsFillTheirReports() throws Exception {
        Date today = new Date();
        // Thirty days of 86 400 000 ms each before now.
        Date monthAgo = new Date(today.getTime() - 30L * 86_400_000L);
        String refused = "Some sales are not yet approved.";
        // A status 'N' sale delivered a year ago lies outside every date range used below, so it
        // alone must not make the reports refuse.
        sql(branch, "INSERT INTO withdrawalsummary (WithdrawalNo, DocumentNo, DocumentDate, DeliveryDate, Type, Status, TermCode, PreparedBy, CustomerCode, SiteCode, CreatedID, CreatedDate) "
                + "VALUES (?1, 'DR-N', NOW(), NOW() - INTERVAL 1 YEAR, 'D', 'N', 'CASH', 'admin', 'C-0000', '01', 'admin', NOW())", "WD-N" + ID);
        try {
            assertEquals("viewer", report("Item Trend Report", monthAgo, today, "Reports", "Inventory", "Item Trend"));
            assertEquals("viewer", report("Select Date", null, today, "Reports", "Customer Transactions", "Daily Sales 2"));
            // The expected result depends on existing data: newSales asks the branch whether some
            // status 'N' sale falls in the same dates.
            assertEquals(newSales(today, today) ? refused : "viewer", report("Select Date", null, today, "Reports", "Customer Transactions", "Daily Sales"));
            assertEquals(newSales(monthAgo, today) ? refused : "viewer", report("Monthyly Sales Performance", monthAgo, today, "Reports", "Customer Transactions", "Sales Monitoring"));
            assertEquals(newSales(monthAgo, today) ? refused : "viewer", report("Sales Per Branch", monthAgo, today, "Reports", "Customer Transactions", "Sales Monitoring 2"));
        } finally {
            sql(branch, "DELETE FROM withdrawalsummary WHERE WithdrawalNo = ?1", "WD-N" + ID);
        }

        // Sales - Cost is checked through the temp.pdf it writes in the working directory;
        // deleting it first keeps an old file from satisfying the wait.
        File pdf = new File("temp.pdf");
        Files.deleteIfExists(pdf.toPath());
        try {
            choose("Reports", "Customer Transactions", "Sales - Cost");
            JDialog dialog = dialog("Select Date Range");
            dates(dialog, monthAgo, today);
            press(dialog, "OK");
            // More than 500 bytes must be written before the first five bytes are checked for the
            // PDF header.
            until(() -> pdf.length() > 500, "temp.pdf");
            assertTrue(new String(Files.readAllBytes(pdf.toPath()), 0, 5).startsWith("%PDF-"));
        } finally {
            Files.deleteIfExists(pdf.toPath());
        }
    }

    // Cancel runs no report; Sales Monitoring refuses an empty site and then reads the dialog it shows
    // again.
    @Test
    void reportDialogsCancelAndAskAgain() throws Exception {
        // Each pair is the dialog title and the menu item that opens it.
        for (String[] path : List.of(new String[] {"Monthyly Sales Performance", "Sales Monitoring"}, new String[] {"Select Date", "Daily Sales 2"})) {
            choose("Reports", "Customer Transactions", path[1]);
            press(dialog(path[0]), "Cancel");
            assertEquals(List.of(), dialogs(), path[1]);
        }
        choose("Reports", "Customer Transactions", "Sales Monitoring");
        JDialog dialog = dialog("Monthyly Sales Performance");
        onEdt(() -> {
            // Clearing the site lookup makes OK fail the site check.
            find(dialog, BaseLookup.class).setEntity(null);
            return null;
        });
        press(dialog, "OK");
        assertEquals("Site is required.!", answer("Message"));
        Date today = new Date();
        // The same dialog is shown again; report fills in its dates and presses OK.
        assertEquals(newSales(today, today) ? "Some sales are not yet approved." : "viewer", report(dialog("Monthyly Sales Performance"), today, today));
    }

    @Test
    void settingsAndHelp() throws Exception {
        // Each skin is waited for until the look and feel's name is part of the menu text.
        for (String skin : List.of("Metal", "CDE/Motif", "Nimbus")) {
            choose("Settings", "Skins", skin);
            until(() -> skin.contains(UIManager.getLookAndFeel().getName()), skin);
        }
        // Always on Top toggles: the first click sets it, the second clears it.
        choose("Settings", "Always on Top");
        until(mdi::isAlwaysOnTop, "always on top");
        choose("Settings", "Always on Top");
        until(() -> !mdi.isAlwaysOnTop(), "not always on top");

        choose("Help", "About");
        JDialog about = dialog("About");
        List<Icon> icons = new ArrayList<>();
        onEdt(() -> {
            for (JLabel label : all(about, JLabel.class)) {
                if (label.getIcon() != null) {
                    icons.add(label.getIcon());
                }
            }
            return null;
        });
        // Exactly two labels carry icons, and both must have a positive size, meaning their images
        // loaded.
        assertEquals(2, icons.size());
        assertTrue(icons.stream().allMatch(icon -> icon.getIconWidth() > 0 && icon.getIconHeight() > 0));
        press(about, "OK");

        // Without a browser to hand the address to, Website shows why.
        if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            choose("Help", "Website");
            assertTrue(answer("Message").contains("BROWSE"));
        }

        choose("Settings", "Manual Sync");
        JDialog date = dialog("Select Date");
        press(date, "OK");
        // Other messages may come before the sync ends; each is answered until "Sync done."
        // appears or ten WAITs pass.
        long end = System.currentTimeMillis() + 10 * WAIT;
        String shown = "";
        while (!shown.equals("Sync done.") && System.currentTimeMillis() < end) {
            shown = answer("Message");
        }
        assertEquals("Sync done.", shown);
    }

    // form.Sync: a site code typed and then cancelled syncs nothing (a new central item stays off the
    // branch). Its System.exit is caught.
    @Test
    void syncCancelledSyncsNothing() throws Exception {
        String item = "S-" + ID;
        // The item is added only to central, so finding it on the branch would mean a sync copied
        // it.
        sql(central, "INSERT INTO item (ItemCode, ItemDesc, Status, UseUnit, BuyUnit, ItemGroupCode, Conversion, CreatedID, CreatedDate) VALUES (?1, 'Sync item', 'A', 'PC', 'PC', 'PROMO', 1, 'admin', NOW())", item);
        SecurityManager before = System.getSecurityManager();
        // Allows every permission but exit, which throws SecurityException, so Sync.main cannot
        // end the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            Thread sync = new Thread(() -> {
                try {
                    Sync.main(new String[0]);
                } catch (SecurityException e) {
                }
            });
            sync.start();
            JDialog dialog = dialog("Input Site");
            fill(dialog, "01");
            press(dialog, "Cancel");
            // Waits up to ten WAITs for Sync to finish before the branch is checked.
            sync.join(10 * WAIT);
            assertNull(branch.createEntityManager().find(Item.class, item));
        } finally {
            // The former security manager is restored, and the item is removed from both databases
            // in case a sync copied it.
            System.setSecurityManager(before);
            sql(branch, "DELETE FROM item WHERE ItemCode = ?1", item);
            sql(central, "DELETE FROM item WHERE ItemCode = ?1", item);
        }
    }

    // Item Summary's "View Details" lists every delivery that its row counts: one of yesterday and
    // one made today, later than midnight of the To date (today, the default).
    @Test
    void itemSummaryDetailsListTheDeliveriesOfTheRow() throws Exception {
        String item = "M-" + ID;
        // The item exists only on the branch, where Item Summary reads.
        sql(branch, "INSERT INTO item (ItemCode, ItemDesc, Status, UseUnit, BuyUnit, ItemGroupCode, Conversion, CreatedID, CreatedDate) VALUES (?1, 'Summary item', 'A', 'PC', 'PC', 'PROMO', 1, 'admin', NOW())", item);
        try {
            // days 0 and 1 give two sales delivered now and one day ago, status 'A', each with one
            // line of quantity 1, so the row should total 2.
            for (int days = 0; days < 2; days++) {
                sql(branch, "INSERT INTO withdrawalsummary (WithdrawalNo, DocumentNo, DocumentDate, DeliveryDate, Type, Status, TermCode, PreparedBy, CustomerCode, SiteCode, CreatedID, CreatedDate) "
                        + "VALUES (?1, 'DR-M', NOW(), NOW() - INTERVAL ?2 DAY, 'D', 'A', 'CASH', 'admin', 'C-0000', '01', 'admin', NOW())", "WD-M" + ID + days, days);
                sql(branch, "INSERT INTO withdrawal (WithdrawalNo, ItemCode, Seq, ReleasedQuantity, Price, Amount, CreatedID, CreatedDate) "
                        + "VALUES (?1, ?2, 1, 1, 10, 10, 'admin', NOW())", "WD-M" + ID + days, item);
            }
            JDesktopPane desktop = onEdt(() -> find(mdi.getContentPane(), JDesktopPane.class));
            choose("Reports", "Inventory", "Item Summary Report");
            // The report is open once the selected internal frame's title starts with its name.
            until(() -> desktop.getSelectedFrame() != null && desktop.getSelectedFrame().getTitle().startsWith("Item Summary Report"), "Item Summary Report");
            JInternalFrame frame = onEdt(desktop::getSelectedFrame);
            JButton details = onEdt(() -> {
                ((JDateChooser) named(frame, "fromDateField")).setDate(new Date(System.currentTimeMillis() - 86_400_000L));
                ((JButton) named(frame, "loadButton")).doClick();
                JTable table = (JTable) named(frame, "resultTable");
                for (int row = 0; row < table.getRowCount(); row++) {
                    if (item.equals(table.getValueAt(row, 0))) {
                        // Column 2 of the item's row must hold the two released quantities, 1 + 1.
                        assertEquals(2.0, ((Number) table.getValueAt(row, 2)).doubleValue(), 0.001);
                        // The row is selected so that View Details acts on it.
                        table.setRowSelectionInterval(row, row);
                    }
                }
                return (JButton) named(frame, "detailsButton");
            });
            // invokeLater because the detail dialog may be modal: clicking inside onEdt could
            // block the event thread until it closed.
            SwingUtilities.invokeLater(details::doClick);
            JDialog list = dialog("Transaction List");
            int listed = onEdt(() -> find(list, JTable.class).getRowCount());
            onEdt(() -> {
                list.dispose();
                frame.dispose();
                return null;
            });
            // The assertion comes after disposing, so a failure leaves no windows behind for later
            // tests.
            assertEquals(2, listed);
        } finally {
            sql(branch, "DELETE FROM withdrawal WHERE ItemCode = ?1", item);
            // LIKE with "%" matches both sales, the suffixes 0 and 1.
            sql(branch, "DELETE FROM withdrawalsummary WHERE WithdrawalNo LIKE ?1", "WD-M" + ID + "%");
            sql(branch, "DELETE FROM item WHERE ItemCode = ?1", item);
        }
    }

    // The password is stored as a salted hash; a plain one of an older row still logs in.
    @Test
    void changePasswordPersistsInTheBranchDatabase() throws Exception {
        // The seeded admin password is kept so the finally can write it back exactly.
        String seeded = (String) branch.createEntityManager().createNativeQuery("SELECT Password FROM user WHERE UserCode = 'admin'").getSingleResult();
        // The stored value must not contain the plain text, yet must verify against it.
        assertTrue(!seeded.contains("admin123") && User.checkPassword("admin123", seeded), seeded);
        try {
            // Each call tests one rule: wrong old password, fewer than six characters, mismatch,
            // then success.
            assertEquals("Invalid Password.", changePassword("wrong", "newpass1", "newpass1"));
            assertEquals("New Password must be at least 6 characters long", changePassword("admin123", "short", "short"));
            assertEquals("Passwords did not match.", changePassword("admin123", "newpass1", "newpass2"));
            assertEquals("Password successfully changed.", changePassword("admin123", "newpass1", "newpass1"));
            String stored = (String) password().get(0);
            assertTrue(!stored.contains("newpass1") && User.checkPassword("newpass1", stored), stored);
            // The change also records admin as UpdatedID.
            assertEquals("admin", password().get(1));

            choose("File", "Logout");
            // After the change the old password is refused.
            assertEquals("Invalid Password.", login("admin", "admin123", true));
            login("admin", "newpass1", false);
            // admin123 is restored through the dialog, and the stored value must verify against
            // it.
            assertEquals("Password successfully changed.", changePassword("newpass1", "admin123", "admin123"));
            assertTrue(User.checkPassword("admin123", (String) password().get(0)));

            // Writes the plain text straight into the row, as an older row would hold it; login
            // must still succeed with no message left showing.
            sql(branch, "UPDATE user SET Password = ?1 WHERE UserCode = 'admin'", "admin123");
            choose("File", "Logout");
            login("admin", "admin123", false);
            assertEquals(List.of(), dialogs());
        } finally {
            // Puts back the seeded hash whatever happened above.
            sql(branch, "UPDATE user SET Password = ?1 WHERE UserCode = 'admin'", seeded);
        }
    }

    private static List<Object> password() {
        // Reads Password and UpdatedID of admin afresh; index 0 of the list is the password, index
        // 1 the user who last changed it.
        Object[] row = (Object[]) branch.createEntityManager()
                .createNativeQuery("SELECT Password, UpdatedID FROM user WHERE UserCode = 'admin'").getSingleResult();
        return List.of(row);
    }

    private static String changePassword(String old, String new1, String new2) throws Exception {
        choose("File", "Change Password");
        JDialog dialog = dialog("Password:");
        // Old, new and confirm go to the dialog's text fields in component order.
        fill(dialog, old, new1, new2);
        press(dialog, "OK");
        return answer("Message");
    }

    // Fills the login dialog and presses OK; a refusal is read and answered.
    private static String login(String user, String password, boolean refused) throws Exception {
        JDialog dialog = dialog("Login");
        // User and password go to the first two text fields in order.
        fill(dialog, user, password);
        press(dialog, "OK");
        if (refused) {
            return answer("Message");
        }
        until(() -> LoginInfo.getUser() != null && user.equals(LoginInfo.getUser().getUserCode()), user + " logged in");
        return null;
    }

    // Opens a date dialog, fills its date choosers and presses OK: "viewer" when a report viewer
    // opens, else the message shown.
    private static String report(String title, Date from, Date to, String... path) throws Exception {
        choose(path);
        return report(dialog(title), from, to);
    }

    /**
     * Shared by both report overloads: fills the dates, presses OK and polls all windows until a
     * viewer or a message appears.
     */
    private static String report(JDialog dialog, Date from, Date to) throws Exception {
        dates(dialog, from, to);
        press(dialog, "OK");
        long end = System.currentTimeMillis() + WAIT;
        while (System.currentTimeMillis() < end) {
            for (Window window : onEdt(Window::getWindows)) {
                // A viewer means the report ran; it is disposed so the next call cannot find it
                // again.
                if (window instanceof JasperViewer && window.isShowing()) {
                    onEdt(() -> {
                        window.dispose();
                        return null;
                    });
                    return "viewer";
                }
                // A message instead of a viewer is read and answered, and its text returned.
                if (window instanceof JDialog && window.isShowing() && "Message".equals(((JDialog) window).getTitle())) {
                    return answer("Message");
                }
            }
            Thread.sleep(100);
        }
        // fail throws; its generic return only lets the method compile.
        return fail(dialog.getTitle() + " showed nothing");
    }

    // Whether a sale delivered within these days is still new.
    private static boolean newSales(Date from, Date to) {
        // Compares by DATE(), so the time of day is ignored; when from and to are the same day,
        // only that day is checked.
        return !branch.createEntityManager().createNativeQuery("SELECT WithdrawalNo FROM withdrawalsummary WHERE Status = 'N' AND DATE(DeliveryDate) BETWEEN DATE(?1) AND DATE(?2)")
                .setParameter(1, from).setParameter(2, to).getResultList().isEmpty();
    }

    private static void dates(JDialog dialog, Date from, Date to) throws Exception {
        onEdt(() -> {
            List<JDateChooser> choosers = all(dialog, JDateChooser.class);
            for (int i = 0; i < choosers.size(); i++) {
                // The last chooser gets to and every other one gets from; with a single chooser
                // only to is used, which is why the Select Date calls pass null for from.
                choosers.get(i).setDate(i == choosers.size() - 1 ? to : from);
            }
            return null;
        });
    }

    // Every leaf item of the menu bar by its path (without the "[n] " shortcut prefixes), enabled
    // or not.
    private static Map<String, Boolean> leaves() throws Exception {
        return onEdt(() -> {
            Map<String, Boolean> leaves = new LinkedHashMap<>();
            // Starts at the menu bar with an empty path; the map keeps menu order.
            leaves(mdi.getJMenuBar(), "", leaves);
            return leaves;
        });
    }

    /**
     * A JMenu adds its text and " > " to the path; other items are leaves. JMenu is checked first
     * since it is itself a JMenuItem, and other elements, such as a menu's popup, are passed
     * through without adding to the path.
     */
    private static void leaves(MenuElement element, String path, Map<String, Boolean> leaves) {
        for (MenuElement child : element.getSubElements()) {
            if (child instanceof JMenu) {
                leaves(child, path + text((JMenuItem) child) + " > ", leaves);
            } else if (child instanceof JMenuItem) {
                leaves.put(path + text((JMenuItem) child), ((JMenuItem) child).isEnabled());
            } else {
                leaves(child, path, leaves);
            }
        }
    }

    private static String text(JMenuItem item) {
        // Drops one leading "[digits] " prefix, e.g. "[3] Item" becomes "Item".
        return item.getText().replaceFirst("^\\[\\d+\\] ", "");
    }

    // Clicks a menu item later on the event thread, since what it opens may be modal.
    private static void choose(String... path) throws Exception {
        JMenuItem item = onEdt(() -> {
            MenuElement element = mdi.getJMenuBar();
            for (String name : path) {
                MenuElement next = null;
                // A JMenu's items are reached through its popup menu; the menu bar's sub elements
                // are its menus.
                for (MenuElement child : element instanceof JMenu ? ((JMenu) element).getPopupMenu().getSubElements() : element.getSubElements()) {
                    // If two children share a text, the last one wins.
                    if (child instanceof JMenuItem && text((JMenuItem) child).equals(name)) {
                        next = child;
                    }
                }
                // A name not found leaves null: at the last step assertNotNull reports the path,
                // at an earlier step the next lookup throws.
                element = next;
            }
            return (JMenuItem) element;
        });
        assertNotNull(item, String.join(" > ", path));
        // A disabled item is reported here, since doClick on it would do nothing and the test
        // would only time out later.
        assertTrue(onEdt(item::isEnabled), String.join(" > ", path) + " is disabled");
        SwingUtilities.invokeLater(item::doClick);
    }

    // Waits for a showing dialog with this title.
    private static JDialog dialog(String title) throws Exception {
        long end = System.currentTimeMillis() + WAIT;
        while (System.currentTimeMillis() < end) {
            for (Window window : onEdt(Window::getWindows)) {
                // Titles must match exactly; only showing dialogs count.
                if (window instanceof JDialog && window.isShowing() && title.equals(((JDialog) window).getTitle())) {
                    return (JDialog) window;
                }
            }
            Thread.sleep(100);
        }
        // The failure lists the titles of the dialogs that were showing instead.
        return fail("No dialog " + title + " among " + dialogs());
    }

    // The titles of the showing dialogs and report viewers.
    private static List<String> dialogs() throws Exception {
        return onEdt(() -> {
            List<String> titles = new ArrayList<>();
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()) {
                    titles.add(((JDialog) window).getTitle());
                } else if (window instanceof JasperViewer && window.isShowing()) {
                    titles.add(((JasperViewer) window).getTitle());
                }
            }
            return titles;
        });
    }

    // Reads the message of the next dialog with this title and presses its OK.
    private static String answer(String title) throws Exception {
        JDialog dialog = dialog(title);
        // String.valueOf turns the option pane's message object into text.
        String message = onEdt(() -> String.valueOf(find(dialog, JOptionPane.class).getMessage()));
        press(dialog, "OK");
        // Waits for the dialog to close so the next search cannot pick up the same dialog again.
        until(() -> !dialog.isShowing(), title + " closed");
        return message;
    }

    private static void fill(JDialog dialog, String... texts) throws Exception {
        onEdt(() -> {
            // Texts fill the text fields in component order; any fields beyond the given texts
            // keep their content.
            List<JTextField> fields = all(dialog, JTextField.class);
            for (int i = 0; i < texts.length; i++) {
                fields.get(i).setText(texts[i]);
            }
            return null;
        });
    }

    private static void press(JDialog dialog, String text) throws Exception {
        onEdt(() -> {
            // The first button, of any AbstractButton kind, whose text matches exactly is clicked.
            for (AbstractButton button : all(dialog, AbstractButton.class)) {
                if (text.equals(button.getText())) {
                    button.doClick();
                    return null;
                }
            }
            // Fails when the dialog has no such button.
            return fail("No button " + text);
        });
    }

    private static void until(Callable<Boolean> condition, String what) throws Exception {
        long end = System.currentTimeMillis() + WAIT;
        // The condition is evaluated on the event thread; one already true returns at once, and
        // the wait fails once WAIT has passed.
        while (!onEdt(condition)) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            Thread.sleep(100);
        }
    }

    private static Component named(Container container, String name) {
        // Matches Component.getName; when no component has the name, orElseThrow throws
        // NoSuchElementException.
        return all(container, Component.class).stream().filter(c -> name.equals(c.getName())).findFirst().orElseThrow();
    }

    private static <T> T find(Container container, Class<T> type) {
        List<T> found = all(container, type);
        // Returns the first match, or null when there is none.
        return found.isEmpty() ? null : found.get(0);
    }
}
