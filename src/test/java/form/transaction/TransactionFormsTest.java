/*
 * Drives the purchase order, receiving, upload and repack forms from start to finish, then checks
 * stock through Inventory.getAvailableQuantity. login must run first. It sets the static LoginInfo
 * state that the forms read, and it creates the per-run group and supplier that item() and the
 * supplier lookups need. Every test body runs inside onEdt. When a form opens a modal dialog,
 * Swing runs a nested event loop, and the watcher's invokeAndWait runnable is dispatched there to
 * confirm the dialog. Tests reach controls by component name through named, click and list, and
 * read the last dialog text with lastMessage. WithdrawalEntryTest imports the static helpers from
 * this class.
 */
package form.transaction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import common.DataSync;
import common.Inventory;
import common.LoginInfo;

import entity.Item;
import entity.Itemgroup;
import entity.Receiving;
import entity.Receivingsummary;
import entity.Site;
import entity.Supplier;
import entity.Unitofmeasure;
import entity.User;

import form.BaseForm;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.persistence.EntityManager;
import javax.persistence.Persistence;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import lookup.BaseLookup;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The four transaction forms driven through their own buttons and line handlers, on the branch
 * (PU) and central (WisechoicePU) databases loaded by scripts/db.sh. Message and confirmation
 * dialogs are answered OK/Yes by a watcher and their texts kept in {@link #messages}.
 */
class TransactionFormsTest {

    /**
     * Both managers stay open for the whole class and every test shares them, so rows one test
     * writes are visible to the next.
     */
    static EntityManager branch;
    static EntityManager central;
    static Site site;
    static JFrame frame;
    static JDesktopPane desktop;
    static final List<String> messages = new CopyOnWriteArrayList<>();
    /**
     * The per-run suffix is the current milliseconds modulo 10^8, written in upper-case base 36
     * with one to six characters. For example, 12345678 gives "7CLZI". The same tag repeats only
     * about every 27.8 hours.
     */
    static final String TAG = Long.toString(System.currentTimeMillis() % 100000000L, 36).toUpperCase();
    static Thread watcher;

    @BeforeAll
    static void login() throws Exception {
        // The two persistence units come from separate factories, so the branch and central
        // contexts never share cached entities.
        branch = Persistence.createEntityManagerFactory("PU").createEntityManager();
        central = Persistence.createEntityManagerFactory("WisechoicePU").createEntityManager();
        User user = branch.find(User.class, "admin");
        // The forms read the user, their access rights, the remote manager and the site from these
        // static LoginInfo setters, so the setters must run before any form is opened.
        LoginInfo.setUser(user, branch);
        LoginInfo.initAcess(user, central);
        LoginInfo.setRemoteEntityManager(central);
        site = branch.find(Site.class, "01");
        LoginInfo.setSite(site);
        // The group and supplier are written to both databases because items are created in each
        // one and the supplier lookups are filled from central.
        for (EntityManager em : Arrays.asList(branch, central)) {
            em.getTransaction().begin();
            Itemgroup group = new Itemgroup();
            group.setItemGroupCode("TG" + TAG);
            group.setItemGroupDesc("Test group");
            em.persist(group);
            Supplier supplier = new Supplier();
            supplier.setSupplierCode("S" + TAG);
            supplier.setSupplierName("Test supplier " + TAG);
            em.persist(supplier);
            em.getTransaction().commit();
        }
        // The frame is built on the event thread and is fully shown before login returns.
        SwingUtilities.invokeAndWait(() -> {
            frame = new JFrame();
            desktop = new JDesktopPane();
            frame.setContentPane(desktop);
            frame.setSize(1400, 900);
            frame.setVisible(true);
        });
        watcher = new Thread(() -> {
            while (true) {
                try {
                    Thread.sleep(100);
                    // Running the check through invokeAndWait puts it on the event thread. While a
                    // test is blocked inside a modal dialog, the dialog's nested loop runs this
                    // check.
                    SwingUtilities.invokeAndWait(() -> {
                        for (Window w : Window.getWindows()) {
                            JOptionPane pane = w instanceof JDialog && w.isShowing() ? find(w, JOptionPane.class) : null;
                            // A pane still holding UNINITIALIZED_VALUE has not been answered.
                            // Later polls skip it, so each dialog's text is recorded only once.
                            if (pane != null && pane.getValue() == JOptionPane.UNINITIALIZED_VALUE) {
                                messages.add(String.valueOf(pane.getMessage()));
                                // YES_OPTION has the same value as OK_OPTION, so this single value
                                // closes both confirmation and message dialogs.
                                pane.setValue(JOptionPane.YES_OPTION);
                            }
                        }
                    });
                } catch (Exception e) {
                    // The loop ends when close interrupts the thread or when invokeAndWait fails.
                    return;
                }
            }
        });
        // A daemon thread cannot keep the JVM running after the tests end.
        watcher.setDaemon(true);
        watcher.start();
    }

    @AfterAll
    static void close() {
        watcher.interrupt();
        frame.dispose();
    }

    /** An item of the test group, unit PC, in both databases. */
    static String item(String prefix) {
        // Each test passes its own prefix, so codes are unique within a run and the same code
        // exists in both databases.
        String code = prefix + TAG;
        for (EntityManager em : Arrays.asList(branch, central)) {
            em.getTransaction().begin();
            Item item = new Item();
            item.setItemCode(code);
            item.setItemDesc("Test item " + code);
            // The group and unit are looked up through each manager in turn, so the item refers to
            // entities managed by that same manager.
            item.setItemGroupCode(em.find(Itemgroup.class, "TG" + TAG));
            item.setUseUnit(em.find(Unitofmeasure.class, "PC"));
            item.setBuyUnit(em.find(Unitofmeasure.class, "PC"));
            item.setCost(12.5);
            em.persist(item);
            em.getTransaction().commit();
        }
        return code;
    }

    /** Opens a form the way MainMDI.showMenu does. */
    static <T extends BaseForm> T open(Class<T> formClass, String title, Object arg) throws Exception {
        // A non-null argument selects the constructor whose parameter type is the argument's exact
        // runtime class. For example, ReceivingEntry.FormFunction.WITHOUTPO selects
        // ReceivingEntry(FormFunction).
        T form = arg == null ? formClass.getConstructor().newInstance() : formClass.getConstructor(arg.getClass()).newInstance(arg);
        desktop.add(form);
        form.setVisible(true);
        form.setBaseTitle(title);
        return form;
    }

    /**
     * Searches the tree depth first in component order and returns the first match. It returns
     * null when nothing matches.
     */
    static <T> T find(Container root, Class<T> type) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Matches on the name set with setName. The unchecked cast means a wrong type throws
     * ClassCastException only at the caller's assignment.
     */
    @SuppressWarnings("unchecked")
    static <T extends Component> T named(Container root, String name) {
        for (Component c : root.getComponents()) {
            if (name.equals(c.getName())) {
                return (T) c;
            }
            if (c instanceof Container) {
                Component found = named((Container) c, name);
                if (found != null) {
                    return (T) found;
                }
            }
        }
        return null;
    }

    /**
     * A missing name throws NullPointerException at isEnabled. doClick runs the listeners right
     * away on the calling thread, so any dialogs it opens are answered before click returns.
     */
    static void click(Container form, String button) {
        JButton b = named(form, button);
        assertTrue(b.isEnabled(), button + " is enabled");
        b.doClick();
    }

    /**
     * Returns an empty string when no dialog has appeared yet.
     */
    static String lastMessage() {
        return messages.isEmpty() ? "" : messages.get(messages.size() - 1);
    }

    /** Loads the list with the given status and search text and selects its first row. */
    static JTable list(BaseForm form, String status, String search) {
        ((JComboBox<?>) named(form, "statusFilter")).setSelectedItem(status);
        ((JTextField) named(form, "documentNoFilter")).setText(search);
        // Exactly one matching document must be listed. Selecting its row is what tests rely on
        // before they read the document's lines or use its buttons.
        click(form, "filterButton");
        JTable summary = named(form, "summaryTable");
        assertEquals(1, summary.getRowCount(), "listed " + search);
        summary.setRowSelectionInterval(0, 0);
        return summary;
    }

    interface Body {
        void run() throws Exception;
    }

    /** Runs a test body on the event dispatch thread, where the forms expect to be driven. */
    static void onEdt(Body body) throws Throwable {
        // The one-element array carries any failure out of the lambda. It is rethrown on the test
        // thread so JUnit reports the assertion instead of losing it inside invokeAndWait.
        Throwable[] thrown = new Throwable[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                body.run();
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        if (thrown[0] != null) {
            throw thrown[0];
        }
    }

    static double stock(String itemCode, EntityManager em) {
        // Stock is always measured at site 01.
        return Inventory.getAvailableQuantity(itemCode, "01", em);
    }

    @Test
    void purchaseOrderIsSavedAndApproved() throws Throwable {
        onEdt(() -> {
            String a = item("PA"), b = item("PB");
            PurchaseEntry form = open(PurchaseEntry.class, "Purchase Order", null);
            click(form, "addButton");
            ((BaseLookup) named(form, "supplierCodeField")).setEntity(central.find(Supplier.class, "S" + TAG));
            // addItems adds lines directly, without going through a lookup dialog, one line for
            // each code in the given order.
            form.addItems(Arrays.asList(a, b));
            JTable lines = named(form, "purchasingTable");
            lines.setValueAt(10.0, 0, 3);
            lines.setValueAt(20.0, 1, 3);
            click(form, "saveButton");
            String no = ((JTextField) named(form, "purchasingNoField")).getText();
            assertTrue(no.startsWith("PO-"), no);

            list(form, "New", no);
            assertEquals(2, lines.getRowCount());
            click(form, "approveButton");
            assertEquals(no + " has been approved.", lastMessage());
            list(form, "Approved", no);
            // An order does not move stock; it only becomes receivable.
            assertEquals(0, stock(a, central));
            form.dispose();
        });
    }

    @Test
    void receivingIsApprovedAndPulledByItsSite() throws Throwable {
        onEdt(() -> {
            String a = item("RA"), b = item("RB");
            // Passing the enum constant makes open use the single-argument constructor.
            ReceivingEntry form = open(ReceivingEntry.class, "Receiving", ReceivingEntry.FormFunction.WITHOUTPO);
            click(form, "addButton");
            ((BaseLookup) named(form, "supplierCodeField")).setEntity(central.find(Supplier.class, "S" + TAG));
            form.addItems(Arrays.asList(a, b));
            JTable lines = named(form, "receivingTable");
            lines.setValueAt(5.0, 0, 3);
            lines.setValueAt(7.0, 1, 3);
            click(form, "saveButton");
            String no = ((JTextField) named(form, "receivingNoField")).getText();
            assertTrue(no.startsWith("RR-"), no);

            list(form, "New", no);
            assertEquals(2, lines.getRowCount());
            // Central shows no stock before approval, and the first line's 5 appears only after
            // approving.
            assertEquals(0, stock(a, central));
            click(form, "approveButton");
            assertEquals(no + " has been approved.", lastMessage());
            assertEquals(5, stock(a, central));

            // Syncing for the login site brings the approved receiving into the branch, where both
            // line quantities, 5 and 7, must appear.
            DataSync.receiving(site);
            assertEquals(5, stock(a, branch));
            assertEquals(7, stock(b, branch));
            form.dispose();
        });
    }

    /**
     * Each array becomes one sheet row. String values become text cells and any other non-null
     * value must be a Double. A null leaves that cell unset, so {b, 4.0, null} writes no price
     * cell.
     */
    static File workbook(Object[][] rows) throws Exception {
        File file = File.createTempFile("receiving", ".xlsx");
        file.deleteOnExit();
        try (XSSFWorkbook workbook = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(file)) {
            org.apache.poi.ss.usermodel.Sheet sheet = workbook.createSheet();
            for (int i = 0; i < rows.length; i++) {
                Row row = sheet.createRow(i);
                for (int j = 0; j < rows[i].length; j++) {
                    if (rows[i][j] instanceof String) {
                        row.createCell(j).setCellValue((String) rows[i][j]);
                    } else if (rows[i][j] != null) {
                        row.createCell(j).setCellValue((Double) rows[i][j]);
                    }
                }
            }
            workbook.write(out);
        }
        return file;
    }

    @Test
    void uploadedReceivingIsSavedForApproval() throws Throwable {
        onEdt(() -> {
            String a = item("UA"), b = item("UB");
            UploadReceiving upload = open(UploadReceiving.class, "Upload Receiving", null);
            // The first row is a header. The second item has no price.
            upload.loadFile(workbook(new Object[][]{{"Code", "Quantity", "Price"}, {a, 3.0, 10.5}, {b, 4.0, null}}));
            ((BaseLookup) named(upload, "supplierCodeField")).setEntity(central.find(Supplier.class, "S" + TAG));
            ((JTextField) named(upload, "receiptNoField")).setText("UP" + TAG);
            click(upload, "saveButton");
            assertTrue(lastMessage().startsWith("Saved receiving RR-"), lastMessage());
            upload.dispose();

            ReceivingEntry form = open(ReceivingEntry.class, "Receiving", ReceivingEntry.FormFunction.WITHOUTPO);
            // The search text here is the receipt number typed into the upload form, and the test
            // expects it to find the saved document.
            list(form, "New", "UP" + TAG);
            assertEquals(2, ((JTable) named(form, "receivingTable")).getRowCount());
            assertEquals(0, stock(a, central));
            click(form, "approveButton");
            assertEquals(3, stock(a, central));
            assertEquals(4, stock(b, central));
            form.dispose();
        });
    }

    @Test
    void repackMovesStockAtTheSiteAndIsSent() throws Throwable {
        onEdt(() -> {
            String cut = item("AC"), packed = item("AP");
            // 10 of the item to cut in stock at the branch.
            branch.getTransaction().begin();
            // The receiving is written straight to the branch and marked as sent, so the item to
            // cut has stock without going through any form.
            Receivingsummary stock = new Receivingsummary();
            stock.setReceivingNo("RT" + TAG);
            stock.setSent(true);
            Receiving line = new Receiving();
            line.setReceivingNo(stock);
            line.setItemCode(branch.find(Item.class, cut));
            line.setReceivedQuantity(10.0);
            stock.getReceivingList().add(line);
            branch.persist(stock);
            branch.getTransaction().commit();

            AssemblyEntry form = open(AssemblyEntry.class, "Repack", null);
            click(form, "addButton");
            form.addCutItems(Arrays.asList(cut));
            form.addRepackedItems(Arrays.asList(packed));
            ((JTable) named(form, "withdrawalTable")).setValueAt(4.0, 0, 2);
            ((JTable) named(form, "receivingTable")).setValueAt(8.0, 0, 2);
            click(form, "saveButton");
            String no = ((JTextField) named(form, "receivingNoField")).getText();
            // The number carries the site code: "AS-01-".
            assertTrue(no.startsWith("AS-01-"), no);

            // The repack is listed under Approved right after saving, with no approve step.
            list(form, "Approved", no);
            assertEquals(1, ((JTable) named(form, "withdrawalTable")).getRowCount());
            assertEquals(1, ((JTable) named(form, "receivingTable")).getRowCount());
            // Cutting 4 from 10 leaves 6, and the 8 repacked pieces appear at the same site.
            assertEquals(6, stock(cut, branch));
            assertEquals(8, stock(packed, branch));

            // Central never received the cut item, so after syncing it shows 0 - 4 = -4, while the
            // repacked item shows 8.
            DataSync.assembly();
            assertEquals(8, stock(packed, central));
            assertEquals(-4, stock(cut, central));
            form.dispose();
        });
    }

    @Test
    void unknownItemCodesAndEmptyReceivingsAreRefused() throws Throwable {
        onEdt(() -> {
            UploadReceiving upload = open(UploadReceiving.class, "Upload Receiving", null);
            // The sheet has a single data row and no header, and the code exists in neither
            // database.
            upload.loadFile(workbook(new Object[][]{{"NOPE" + TAG, 1.0, 1.0}}));
            ((BaseLookup) named(upload, "supplierCodeField")).setEntity(central.find(Supplier.class, "S" + TAG));
            ((JTextField) named(upload, "receiptNoField")).setText("NO" + TAG);
            click(upload, "saveButton");
            assertTrue(lastMessage().contains("Unknown item code"), lastMessage());
            // COUNT returns a Long, hence 0L. No summary exists under that receipt number, so
            // nothing was saved.
            assertEquals(0L, central.createQuery("SELECT COUNT(r) FROM Receivingsummary r WHERE r.receiptNo = :no")
                    .setParameter("no", "NO" + TAG).getSingleResult());
            upload.dispose();

            ReceivingEntry form = open(ReceivingEntry.class, "Receiving", ReceivingEntry.FormFunction.WITHOUTPO);
            click(form, "addButton");
            ((BaseLookup) named(form, "supplierCodeField")).setEntity(central.find(Supplier.class, "S" + TAG));
            // The supplier is set but there are no lines, so saving is refused and the form stays
            // in ADD until Cancel.
            click(form, "saveButton");
            assertEquals("Record must have at least one detail.", lastMessage());
            assertEquals(BaseForm.FormState.ADD, form.getFormState());
            click(form, "cancelButton");
            form.dispose();
        });
    }
}
