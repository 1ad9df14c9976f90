/*
 * Tests the report loader against rows it inserts with fixed test codes: before all tests it sets
 * the login and site and writes item rows into the central database and document rows into the
 * branch one, and after all tests it deletes them again. Each test drives loader calls on the
 * event dispatch thread through shown, where a Swing timer closes every dialog raised and records
 * its message. Viewer tests then pull the JasperPrint out of each new JasperViewer window and
 * search its text, while the other tests check temp.pdf, a new vadeprint file, or that no
 * transaction is left active. The two static entity managers and LoginInfo are shared by every
 * test, so each test rolls back any transaction it leaves open.
 */
package report;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static form.TestSupport.date;
import static form.TestSupport.field;
import static form.TestSupport.find;

import common.LoginInfo;

import control.ResultSetTable;

import entity.Site;
import entity.User;

import form.master.ItemMaster;
import form.TestSupport;
import form.report.Inventory;

import java.awt.Window;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.Persistence;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.Timer;
import javax.swing.table.TableModel;

import net.sf.jasperreports.engine.JRPrintFrame;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.view.JasperViewer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.function.Executable;

/**
 * Every report ReportLoader loads, called as its caller in the program calls it, over rows inserted
 * here (codes *-T12-*, dated 15 July 2003) in the branch database (unit PU). Most loaders swallow
 * their exceptions, so what is checked is the outcome: one viewer whose pages show a value of the
 * test's rows, or the file the export writes. Run with the classpath on the system class loader
 * (java -cp, as the program runs), since ReportLoader reads report/*.jasper through
 * ClassLoader.getSystemResourceAsStream.
 */
@Timeout(300)
class ReportLoaderTest {

    /**
     * These codes also appear as literals inside the SQL below, so changing one here means
     * changing the matching strings too.
     */
    private static final String CUSTOMER = "T12-CUST", ITEM = "I-T12", WD = "WD-T12-0001", RR = "RR-T12-0001", PO = "PO-T12-0001";
    /**
     * Same day as the withdrawal's DocumentDate, so the daily reports run over DAY take in
     * WD-T12-0001.
     */
    private static final Date DAY = date(2003, 7, 15);
    /**
     * PDF is relative, resolved against the working directory; TEXT is the fixed path the print
     * test requires to stay unwritten.
     */
    private static final File PDF = new File("temp.pdf"), TEXT = new File("/tmp/vadeprint.txt");

    /**
     * Set once in insertRows and closed in deleteRows; entityManager is the branch database handed
     * to every loader, central holds the item master.
     */
    private static EntityManager entityManager, central;

    /**
     * Like Runnable but allowed to throw checked exceptions, so loader calls and reflection can
     * sit in lambdas.
     */
    private interface Call {
        void run() throws Exception;
    }

    @BeforeAll
    static void insertRows() throws Exception {
        entityManager = Persistence.createEntityManagerFactory("PU").createEntityManager();
        central = Persistence.createEntityManagerFactory("WisechoicePU").createEntityManager();
        // Login user and site must be set before any form or loader runs; site 01 matches the
        // SiteCode of the inserted documents.
        User user = entityManager.find(User.class, "admin");
        LoginInfo.setUser(user, entityManager);
        LoginInfo.initAcess(user, central);
        LoginInfo.setSite(entityManager.find(Site.class, "01"));

        // Deleting first removes rows left by an earlier run that stopped before deleteRows, so
        // the fixed keys below cannot collide.
        cleanUp();
        // ItemMaster lists the central database's items.
        execute(central, ITEM_ROWS);
        // The branch database gets the same item and group, since the document lines here refer to
        // I-T12.
        execute(entityManager, ITEM_ROWS);
        // Parents go in before children: customer and supplier, then each summary, then its lines.
        // The withdrawal releases 3 at price 10 for an amount of 30, inside DAY; receiving and
        // purchasing fall before it.
        execute(entityManager,
            "INSERT INTO customer (CustomerCode, CustomerName, Address, Type, Status, CellphoneNo, cardLocation, CreatedID, CreatedDate) "
                + "VALUES ('T12-CUST', 'Report Loader Customer', 'Test Street', 'R', 'A', '0917', '01', 'admin', NOW())",
            "INSERT INTO supplier (SupplierCode, SupplierName, Status, CreatedID, CreatedDate) "
                + "VALUES ('T12-SUP', 'Report Loader Supplier', 'A', 'admin', NOW())",
            "INSERT INTO receivingsummary (ReceivingNo, SupplierCode, SiteCode, DocumentDate, ReceiptNo, PreparedBy, Status, CreatedID, CreatedDate) "
                + "VALUES ('RR-T12-0001', 'T12-SUP', '01', '2003-07-14', 'SI-T12', 'admin', 'A', 'admin', NOW())",
            "INSERT INTO receiving (ReceivingNo, ItemCode, Seq, ReceivedQuantity, Price, CreatedID, CreatedDate) "
                + "VALUES ('RR-T12-0001', 'I-T12', 1, 10, 2.5, 'admin', NOW())",
            "INSERT INTO withdrawalsummary (WithdrawalNo, DocumentNo, DocumentDate, DeliveryDate, Type, Status, TermCode, PreparedBy, CustomerCode, SiteCode, CreatedID, CreatedDate) "
                + "VALUES ('WD-T12-0001', 'DR-T12', '2003-07-15', '2003-07-15 17:30:00', 'D', 'A', 'CASH', 'admin', 'T12-CUST', '01', 'admin', NOW())",
            "INSERT INTO withdrawal (WithdrawalNo, ItemCode, Seq, ReleasedQuantity, ReceivedQuantity, Price, Amount, CreatedID, CreatedDate) "
                + "VALUES ('WD-T12-0001', 'I-T12', 1, 3, 3, 10, 30, 'admin', NOW())",
            "INSERT INTO purchasingsummary (PurchasingNo, SupplierCode, DocumentDate, PreparedBy, Status, CreatedID, CreatedDate) "
                + "VALUES ('PO-T12-0001', 'T12-SUP', '2003-07-10', 'admin', 'A', 'admin', NOW())",
            "INSERT INTO purchasing (PurchasingNo, ItemCode, OrderQuantity, ReceivedQuantity, CreatedID, CreatedDate) "
                + "VALUES ('PO-T12-0001', 'I-T12', 12, 10, 'admin', NOW())");
    }

    /**
     * The group row comes first because the item row names T12-GRP as its group.
     */
    private static final String[] ITEM_ROWS = {
        "INSERT INTO itemgroup (ItemGroupCode, ItemGroupDesc, Inventory, Status, CreatedID, CreatedDate) "
            + "VALUES ('T12-GRP', 'Report Loader Group', 1, 'A', 'admin', NOW())",
        "INSERT INTO item (ItemCode, ItemDesc, Status, UseUnit, BuyUnit, ItemGroupCode, Conversion, SellingPrice, Cost, CreatedID, CreatedDate) "
            + "VALUES ('I-T12', 'Report Loader Item', 'A', 'PC', 'PC', 'T12-GRP', 1, 10, 8, 'admin', NOW())"};

    @AfterAll
    static void deleteRows() throws Exception {
        // Same deletes as before insertion, so a failed test still leaves no test rows behind.
        cleanUp();
        entityManager.close();
        central.close();
    }

    private static void cleanUp() throws Exception {
        // Central only received ITEM_ROWS, so only those two tables are cleaned there; item goes
        // before its group.
        execute(central, "DELETE FROM item WHERE ItemCode = 'I-T12'", "DELETE FROM itemgroup WHERE ItemGroupCode = 'T12-GRP'");
        // Reverse of insertion order: line rows before their summaries, then item, group, supplier
        // and customer.
        execute(entityManager,
            "DELETE FROM purchasing WHERE PurchasingNo = 'PO-T12-0001'",
            "DELETE FROM purchasingsummary WHERE PurchasingNo = 'PO-T12-0001'",
            "DELETE FROM withdrawal WHERE WithdrawalNo = 'WD-T12-0001'",
            "DELETE FROM withdrawalsummary WHERE WithdrawalNo = 'WD-T12-0001'",
            "DELETE FROM receiving WHERE ReceivingNo = 'RR-T12-0001'",
            "DELETE FROM receivingsummary WHERE ReceivingNo = 'RR-T12-0001'",
            "DELETE FROM item WHERE ItemCode = 'I-T12'",
            "DELETE FROM itemgroup WHERE ItemGroupCode = 'T12-GRP'",
            "DELETE FROM supplier WHERE SupplierCode = 'T12-SUP'",
            "DELETE FROM customer WHERE CustomerCode = 'T12-CUST'");
    }

    /**
     * Runs the statements in order on the entity manager's JDBC connection inside one JPA
     * transaction; the statement is closed before the commit, which follows the last statement.
     */
    private static void execute(EntityManager em, String... sqls) throws Exception {
        em.getTransaction().begin();
        try (Statement statement = em.unwrap(Connection.class).createStatement()) {
            for (String sql : sqls) {
                statement.executeUpdate(sql);
            }
        }
        em.getTransaction().commit();
    }

    // Each report, the text from its rows it must show, and the call its caller makes.
    private record Report(String name, String shows, Call call) {
    }

    /**
     * The DailySales through SalesPerBranch reports stand for the main window's date dialogs, and
     * ID onward for the forms' print buttons. Each must open exactly one viewer whose text
     * includes its expected value.
     */
    @Test
    void viewerReportsShowTheirRows() {
        // The expected text is a code from the inserted rows, or the literal "Main" for the two
        // per-branch reports.
        List<Report> reports = List.of(
            // MainMDI's date dialogs.
            new Report("DailySales", WD, () -> ReportLoader.showDailySales(DAY, entityManager)),
            new Report("DailySalesExpanded", ITEM, () -> ReportLoader.showDailySales2(DAY, entityManager)),
            new Report("ItemTrend", ITEM, () -> ReportLoader.showItemTrend(DAY, DAY, "01", entityManager)),
            new Report("SalesMonitoring", "Main", () -> ReportLoader.showSalesMonitoring(DAY, DAY, "01", entityManager)),
            new Report("SalesPerBranch", "Main", () -> ReportLoader.showSalesPerBranch(DAY, DAY, entityManager)),
            // The forms' print buttons.
            new Report("ID", CUSTOMER, () -> ReportLoader.showID(CUSTOMER, entityManager)),
            new Report("Inventory", ITEM, () -> ReportLoader.showInventory(inventoryModel(), entityManager)),
            new Report("InventorySimple", ITEM, () -> ReportLoader.showInventorySimple(inventoryModel(), entityManager)),
            new Report("WeekInventory", ITEM, () -> ReportLoader.showWeekInventory(DAY, entityManager)),
            new Report("StatementOfAccount", WD, () -> ReportLoader.showStatementOfAccount(CUSTOMER, DAY, DAY, entityManager)),
            new Report("DeliveryReceipt", ITEM, () -> ReportLoader.showDeliveryReceipt(WD, entityManager)),
            new Report("ReceivingReport", ITEM, () -> ReportLoader.showReceivingReport(RR, entityManager)),
            new Report("PurchaseOrder", ITEM, () -> ReportLoader.showPurchaseOrder(PO, entityManager)));

        List<Executable> checks = new ArrayList<>();
        for (Report report : reports) {
            // Each report becomes a deferred check so one failing report does not stop the rest
            // from running.
            checks.add(() -> {
                List<JasperPrint> prints = viewed(report.call());
                // Zero viewers (the loader swallowed an error) and two viewers both fail here.
                assertEquals(1, prints.size(), report.name() + " viewers");
                assertTrue(prints.get(0).getPages().size() > 0, report.name() + " has no page");
                String text = text(prints.get(0).getPages());
                // The full page text goes into the message so a mismatch shows what the report did
                // print.
                assertTrue(text.contains(report.shows()), report.name() + " shows no " + report.shows() + ": " + text);
            });
        }
        // assertAll runs every check and reports all failures together.
        assertAll(checks);
    }

    @Test
    void pdfReportsWriteTempPdf() throws Exception {
        // LinkedHashMap keeps the two reports in insertion order, so they run DailySummary first.
        Map<String, Call> reports = new LinkedHashMap<>();
        reports.put("DailySummary", () -> ReportLoader.showDailySummary(DAY, DAY, entityManager));
        reports.put("Labels", () -> ReportLoader.showLabels(labelModel()));
        for (Map.Entry<String, Call> report : reports.entrySet()) {
            // Removing temp.pdf before each report means a file left by the previous report or run
            // cannot satisfy the check.
            Files.deleteIfExists(PDF.toPath());
            try {
                shown(report.getValue());
            } catch (UnsupportedOperationException e) {
                // Where Desktop has no desktop (possible under Xvfb) getDesktop throws this after
                // temp.pdf is written; showDailySummary lets it escape, showLabels shows it.
            } finally {
                // Whatever the report left open is rolled back here so the next report can begin
                // its own transaction.
                if (entityManager.getTransaction().isActive()) {
                    entityManager.getTransaction().rollback();
                }
            }
            try {
                assertTrue(PDF.isFile(), report.getKey() + " wrote no temp.pdf");
                byte[] bytes = Files.readAllBytes(PDF.toPath());
                // Checks the PDF header and a size above 500 bytes, so an empty or header-only
                // file fails.
                assertTrue(new String(bytes, 0, 5).startsWith("%PDF-") && bytes.length > 500, report.getKey() + " wrote no PDF");
            } finally {
                Files.deleteIfExists(PDF.toPath());
            }
        }
    }

    // A report that fails to load (none has this name) still rolls back the transaction begun for it.
    @Test
    void failedReportRollsBackItsTransaction() {
        // Both private loader methods get the same check, one deferred check each.
        List<Executable> checks = new ArrayList<>();
        for (String name : List.of("loadReport", "loadReportAsPDF")) {
            checks.add(() -> {
                // The loaders are private, so they are looked up with the parameter types String,
                // HashMap and EntityManager and made accessible.
                Method load = ReportLoader.class.getDeclaredMethod(name, String.class, HashMap.class, EntityManager.class);
                load.setAccessible(true);
                try {
                    // Reflection wraps whatever the loader throws in InvocationTargetException, so
                    // that is the type asserted; the null target means a static call.
                    assertThrows(InvocationTargetException.class, () -> load.invoke(null, "NoSuchReport", new HashMap(), entityManager), name);
                    assertFalse(entityManager.getTransaction().isActive(), name + " left its transaction active");
                } finally {
                    // Rolls back here too, so a loader that fails the check does not leave the
                    // next one, or the next test, inside its transaction.
                    if (entityManager.getTransaction().isActive()) {
                        entityManager.getTransaction().rollback();
                    }
                }
            });
        }
        assertAll(checks);
    }

    @Test
    void printDeliveryReceiptExportsText() throws Exception {
        Files.deleteIfExists(TEXT.toPath());
        // Snapshot of existing print files, so only files created during this print are counted.
        Set<File> before = printFiles();
        Set<File> written = new HashSet<>();
        try {
            List<String> shown = shown(() -> ReportLoader.printDeliveryReceipt(WD, entityManager));
            written.addAll(printFiles());
            // Leaves just the print files that appeared during the call.
            written.removeAll(before);
            // Exactly one new file: none means nothing was exported, two means more than one
            // export per print.
            assertEquals(1, written.size(), "print files " + written);
            String text = Files.readString(written.iterator().next().toPath());
            assertTrue(text.contains(WD) || text.contains(ITEM), text);
            // Searches each PATH directory for an executable lp; when one is found, the print may
            // go through without a dialog.
            boolean lp = Arrays.stream(System.getenv("PATH").split(File.pathSeparator)).anyMatch(dir -> new File(dir, "lp").canExecute());
            assertAll(
                // The text goes to a file of the print's own, not to a fixed path in the shared /tmp.
                () -> assertFalse(TEXT.exists(), TEXT + " written"),
                // Without lp (Debian's cups-client) the failed print is shown, and the transaction
                // begun for the fill is rolled back all the same.
                () -> assertTrue(lp || shown.size() == 1 && shown.get(0).contains("lp"), "shown " + shown),
                () -> assertFalse(entityManager.getTransaction().isActive(), "transaction left active"));
        } finally {
            // Only the files this test created are removed; files present before are left alone.
            for (File file : written) {
                Files.deleteIfExists(file.toPath());
            }
            if (entityManager.getTransaction().isActive()) {
                entityManager.getTransaction().rollback();
            }
        }
    }

    // The receipt print files (vadeprint*.txt) in the temp folder.
    private static Set<File> printFiles() {
        // The filter matches both TEXT's name and any uniquely named vadeprint*.txt file.
        File[] files = new File(System.getProperty("java.io.tmpdir")).listFiles((dir, name) -> name.startsWith("vadeprint") && name.endsWith(".txt"));
        // Returned as a set so before and after can be compared by removeAll.
        return new HashSet<>(Arrays.asList(files));
    }

    // Runs the call on the event dispatch thread, failing on any message dialog it raises (closed),
    // and returns the prints of the viewers it opened (disposed).
    private static List<JasperPrint> viewed(Call call) throws Exception {
        // Windows that existed before the call are recorded so only viewers it opens are counted.
        Set<Window> before = new HashSet<>(Arrays.asList(Window.getWindows()));
        List<String> dialogs = shown(call);
        List<JasperPrint> prints = new ArrayList<>();
        // Window inspection and dispose run on the event dispatch thread, as Swing requires.
        onEdt(() -> {
            for (Window window : Window.getWindows()) {
                // A new JasperViewer that is still showing; any other window type is ignored.
                if (!before.contains(window) && window instanceof JasperViewer && window.isShowing()) {
                    // JasperViewer keeps its print behind private fields, reached here through
                    // TestSupport.field and then getJasperPrint on the viewer context.
                    Object viewer = field(JasperViewer.class, window, "viewer");
                    Object controller = field(viewer.getClass(), viewer, "viewerContext");
                    prints.add((JasperPrint) controller.getClass().getMethod("getJasperPrint").invoke(controller));
                    window.dispose();
                }
            }
        });
        // Checked after the viewers are disposed, so a dialog failure still leaves no viewer
        // windows open.
        assertEquals(List.of(), dialogs);
        return prints;
    }

    // Runs the call on the event dispatch thread and returns the messages (or titles) of the dialogs
    // it raised, each closed.
    private static List<String> shown(Call call) throws Exception {
        List<String> dialogs = new ArrayList<>();
        // A modal dialog runs its own event loop, so this timer still fires every 200 ms while the
        // call is blocked in it, and closes it. Without it, a dialog would hang the test until the
        // 300-second timeout.
        Timer closer = new Timer(200, e -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()) {
                    JOptionPane pane = (JOptionPane) find((JDialog) window, JOptionPane.class);
                    // Dialogs with no JOptionPane inside are recorded by their title instead of a
                    // message.
                    dialogs.add(pane == null ? ((JDialog) window).getTitle() : String.valueOf(pane.getMessage()));
                    window.dispose();
                }
            }
        });
        closer.start();
        try {
            onEdt(call);
        } finally {
            // The timer is stopped even when the call throws, so it cannot close dialogs of later
            // tests.
            closer.stop();
        }
        return dialogs;
    }

    // Every text the pages hold, one a line (the reports print even with no rows, so pages alone
    // prove nothing).
    private static String text(List<? extends Object> elements) {
        // Walks pages, then their elements, then frames recursively; only text elements add
        // output, each followed by a newline, and images, lines and other elements are skipped.
        StringBuilder text = new StringBuilder();
        for (Object element : elements) {
            if (element instanceof JRPrintPage) {
                text.append(text(((JRPrintPage) element).getElements()));
            } else if (element instanceof JRPrintFrame) {
                text.append(text(((JRPrintFrame) element).getElements()));
            } else if (element instanceof JRPrintText) {
                text.append(((JRPrintText) element).getFullText()).append('\n');
            }
        }
        return text.toString();
    }

    // The Inventory form's filtered model, as its Print buttons pass it; it must list the test item.
    private static TableModel inventoryModel() {
        // The form is built as the program builds it, so its table runs its own query; the title
        // is set as its caller sets it.
        Inventory form = new Inventory();
        form.setBaseTitle("Inventory");
        // The table is located by its component name resultTable; the model is kept and used after
        // the form is disposed.
        TableModel model = ((ResultSetTable) find(form, "resultTable")).getFilteredModel();
        form.dispose();
        assertTrue(column(model, "Code").contains(ITEM), "Inventory lists no " + ITEM);
        return model;
    }

    // ItemMaster's label model, as its Labels button passes it.
    private static TableModel labelModel() throws Exception {
        ItemMaster form = new ItemMaster();
        form.setBaseTitle("Item");
        // labelModel is private to ItemMaster, so it is called through reflection on the new form.
        Method labelModel = ItemMaster.class.getDeclaredMethod("labelModel");
        labelModel.setAccessible(true);
        TableModel model = (TableModel) labelModel.invoke(form);
        form.dispose();
        assertTrue(column(model, "Code").contains(ITEM), "Labels lists no " + ITEM);
        return model;
    }

    /**
     * Collects every row's value from each column with that header; an unknown header yields an
     * empty list, so the contains checks above fail.
     */
    private static List<Object> column(TableModel model, String name) {
        List<Object> values = new ArrayList<>();
        for (int column = 0; column < model.getColumnCount(); column++) {
            if (name.equals(model.getColumnName(column))) {
                for (int row = 0; row < model.getRowCount(); row++) {
                    values.add(model.getValueAt(row, column));
                }
            }
        }
        return values;
    }

    // Runs on the event dispatch thread, as the program's buttons do, and rethrows what was thrown.
    private static void onEdt(Call call) throws Exception {
        // TestSupport.onEdt takes a lambda that returns a value, so the Call is adapted by
        // returning null.
        TestSupport.onEdt(() -> {
            call.run();
            return null;
        });
    }
}
