/*
 * Opens each master form on a shared desktop frame and works it through its named buttons,
 * checking the messages shown and what the databases then hold. Two persistence units are used,
 * "PU" for the branch database and "WisechoicePU" for the central one, and checks read through a
 * fresh entity manager so they see committed rows. Login state and the desktop are set once before
 * any test. Most tests follow open, addAndSave and delete, with crud adding a lookup of the saved
 * row between them, and rows changed directly with sql are restored inside the test.
 */
package form.master;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static form.TestSupport.click;
import static form.TestSupport.close;
import static form.TestSupport.find;
import static form.TestSupport.onEdt;
import static form.TestSupport.select;
import static form.TestSupport.selected;
import static form.TestSupport.sql;

import common.LoginInfo;

import entity.BaseEntity;
import entity.Booklet;
import entity.Bookletdetail;
import entity.Customer;
import entity.Declaredsalessummary;
import entity.Item;
import entity.Itemgroup;
import entity.Series;
import entity.Site;
import entity.Supplier;
import entity.Terms;
import entity.Unitofmeasure;
import entity.User;
import entity.Usergroup;

import form.BaseForm;

import java.util.Date;
import java.util.List;
import java.util.function.BiConsumer;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.table.TableModel;

import org.eclipse.persistence.internal.jpa.EntityManagerFactoryImpl;
import org.eclipse.persistence.internal.jpa.EntityManagerSetupImpl;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Opens each master form as MainMDI does and works it through its own buttons. Messages the forms
 * show with JOptionPane are read and answered "Yes" by a timer running inside the dialog's modal
 * loop; click returns them. Codes carry a per-run suffix, and every test removes what it adds.
 */
class MasterFormsTest {

    /**
     * 60466176 is 36 to the fifth, so the remainder written in base 36 has at most five
     * characters, digits and capitals; it repeats every 60466176 ms, about 16.8 hours.
     */
    private static final String ID = Long.toString(System.currentTimeMillis() % 60466176L, 36).toUpperCase();
    /**
     * Exactly the two messages of a delete that went through, confirmation then success.
     */
    private static final List<String> DELETED = List.of("Are you sure you want to delete this record?", "Record successfully deleted.");
    /**
     * Branch database factory; the logged-in user and site are read from it.
     */
    private static EntityManagerFactory branch;
    /**
     * Central database factory, where most master rows are checked.
     */
    private static EntityManagerFactory central;
    /**
     * Every opened form is added here, on a frame that stays open for the whole class.
     */
    private static JDesktopPane desktop;

    /**
     * Logs in as admin at site "01" through LoginInfo before any form is built.
     */
    @BeforeAll
    static void login() throws Exception {
        branch = Persistence.createEntityManagerFactory("PU");
        central = Persistence.createEntityManagerFactory("WisechoicePU");
        EntityManager em = branch.createEntityManager();
        User admin = em.find(User.class, "admin");
        // This branch entity manager is handed to LoginInfo and left open.
        LoginInfo.setUser(admin, em);
        LoginInfo.initAcess(admin, central.createEntityManager());
        LoginInfo.setRemoteEntityManager(central.createEntityManager());
        LoginInfo.setSite(em.find(Site.class, "01"));
        // The frame is built on the event dispatch thread, as every form later is.
        onEdt(() -> {
            JFrame frame = new JFrame();
            desktop = new JDesktopPane();
            frame.setContentPane(desktop);
            frame.setSize(1400, 950);
            frame.setVisible(true);
            return null;
        });
    }

    @Test
    void site() throws Exception {
        // Each test puts its own letter before ID, so codes from different tests never collide
        // within a run.
        crud(SiteMaster.class, "Site", central, "S" + ID, (f, e) -> {
            ((Site) e).setSiteCode("S" + ID);
            ((Site) e).setSiteName("Test site");
        });
    }

    @Test
    void terms() throws Exception {
        crud(TermsMaster.class, "Terms", central, "T" + ID, (f, e) -> {
            ((Terms) e).setTermCode("T" + ID);
            ((Terms) e).setTermDesc("Test terms");
        });
    }

    @Test
    void supplier() throws Exception {
        crud(SupplierMaster.class, "Supplier", central, "V" + ID, (f, e) -> {
            ((Supplier) e).setSupplierCode("V" + ID);
            ((Supplier) e).setSupplierName("Test supplier");
        });
    }

    @Test
    void itemgroup() throws Exception {
        crud(ItemgroupMaster.class, "Item Group", central, "G" + ID, (f, e) -> {
            ((Itemgroup) e).setItemGroupCode("G" + ID);
            ((Itemgroup) e).setItemGroupDesc("Test group");
        });
    }

    @Test
    void series() throws Exception {
        crud(SeriesMaster.class, "Series", central, "R" + ID, (f, e) -> ((Series) e).setSeriesCode("R" + ID));
    }

    // The typed password is stored as its hash, which an edit saved unchanged keeps.
    @Test
    void user() throws Exception {
        // By the time addAndSave returns, it has had the empty user refused and has saved this
        // one, with the password given as plain text.
        BaseForm form = addAndSave(UserMaster.class, "User Account", (f, e) -> {
            ((User) e).setUserCode("U" + ID);
            ((User) e).setUserName("Test user");
            ((User) e).setPassword("secret1");
            ((User) e).setGroupCode(f.getBaseEntityManager().find(Usergroup.class, "ADMIN"));
        });
        String stored = central.createEntityManager().find(User.class, "U" + ID).getPassword();
        // The stored value must not hold the plain text, yet must still verify against it.
        assertTrue(!stored.contains("secret1") && User.checkPassword("secret1", stored), stored);
        select(form, "U" + ID);
        // Edit then Save with nothing changed must show no message at all.
        assertEquals(List.of(), click(form, "editButton"));
        assertEquals(List.of(), click(form, "saveButton"));
        // An unchanged edit must leave the stored value exactly as it was.
        assertEquals(stored, central.createEntityManager().find(User.class, "U" + ID).getPassword());
        delete(form, "U" + ID);
        assertNull(central.createEntityManager().find(User.class, "U" + ID));
    }

    @Test
    void unitofmeasureAndARefusedDelete() throws Exception {
        crud(UnitofmeasureMaster.class, "Unit of Measure", central, "M" + ID, (f, e) -> {
            ((Unitofmeasure) e).setUnitOfMeasureCode("M" + ID);
            ((Unitofmeasure) e).setUnitOfMeasureDesc("Test unit");
        });
        // crud closed its form, so a fresh one is opened; "PC" is expected to be used by an item.
        BaseForm form = open(UnitofmeasureMaster.class, "Unit of Measure");
        select(form, "PC");
        List<String> shown = click(form, "deleteButton");
        // Exactly one message, the refusal, with no delete confirmation before it; any item name
        // is accepted.
        assertTrue(shown.size() == 1 && shown.get(0).matches("This unit is being used by item: .+ and cannot be deleted\\."), shown::toString);
        // The refused unit is still in the database.
        assertNotNull(central.createEntityManager().find(Unitofmeasure.class, "PC"));
        close(form);
    }

    // Save after Add looks for a duplicate through a factory of its own, and closes it.
    @Test
    void aSaveAfterAddLeavesNoFactoryOpen() throws Exception {
        // EclipseLink's setup for the branch unit counts the factories using it, so a factory made
        // and closed during Save leaves the count where it began.
        EntityManagerSetupImpl setup = ((EntityManagerFactoryImpl) branch).unwrap().getSetupImpl();
        int factories = setup.getFactoryCount();
        crud(TermsMaster.class, "Terms", central, "A" + ID, (f, e) -> {
            ((Terms) e).setTermCode("A" + ID);
            ((Terms) e).setTermDesc("Test terms");
        });
        assertEquals(factories, setup.getFactoryCount());
    }

    // Another user deletes the listed row: Edit fails, and the next Add still begins its transaction.
    @Test
    void anEditThatFailsLeavesNoTransactionOpen() throws Exception {
        String code = "E" + ID;
        // Inserted directly, so the form lists a row it did not add itself.
        sql(central, "INSERT INTO terms (TermCode, TermDesc, Status, CreatedID, CreatedDate) VALUES (?1, 'Test terms', 'A', 'admin', NOW())", code);
        BaseForm form = open(TermsMaster.class, "Terms");
        select(form, code);
        // Removed after it is selected, while the form still lists it.
        sql(central, "DELETE FROM terms WHERE TermCode = ?1", code);
        // Edit on the vanished row must show exactly one message.
        assertEquals(1, click(form, "editButton").size());
        // Add must then show no message, beginning normally after the failed Edit.
        assertEquals(List.of(), click(form, "addButton"));
        // Cancel discards the blank row Add created.
        click(form, "cancelButton");
        close(form);
    }

    // Add then Cancel rolls back, which detaches the listed rows; a listed row still deletes.
    @Test
    void aDeleteAfterACancelledAdd() throws Exception {
        String code = "D" + ID;
        sql(central, "INSERT INTO terms (TermCode, TermDesc, Status, CreatedID, CreatedDate) VALUES (?1, 'Test terms', 'A', 'admin', NOW())", code);
        BaseForm form = open(TermsMaster.class, "Terms");
        click(form, "addButton");
        click(form, "cancelButton");
        // delete checks both messages, so the row listed before the rollback must still go.
        delete(form, code);
        assertNull(central.createEntityManager().find(Terms.class, code));
    }

    // A gift check added meanwhile still references the booklet, so its delete fails at commit: the
    // failure is shown and the row stays listed, and once the reference is gone it deletes.
    @Test
    void aDeleteThatFailsToCommitKeepsItsRow() throws Exception {
        String no = "F" + ID;
        // Range 2,000,000,000 to 2,099,999,999, below int's maximum of 2,147,483,647 even with the
        // +1 used below, and apart from the range used in bookletCreatesItsGiftChecks.
        int first = 2_000_000_000 + (int) (System.currentTimeMillis() % 100_000_000L);
        BaseForm form = addAndSave(BookletMaster.class, "GC", (f, e) -> {
            Booklet booklet = (Booklet) e;
            booklet.setBookletNo(no);
            booklet.setDocumentType('G');
            booklet.setFirstNum(first);
            // Quantity 1 makes first the booklet's only gift check, leaving first + 1 free for the
            // extra detail inserted below.
            booklet.setQuantity(1);
            booklet.setValue(500d);
            booklet.setExpiryDate(new Date(System.currentTimeMillis() + 86_400_000L));
        });
        // Inserted after the save, outside the form, referencing the booklet by its number.
        sql(central, "INSERT INTO bookletdetail (GcNo, BookletNo) VALUES (?1, ?2)", first + 1, no);
        List<String> shown = click(form, "deleteButton");
        // The confirmation comes first; what follows must differ from the success pair.
        assertEquals(DELETED.get(0), shown.get(0));
        assertNotEquals(DELETED, shown);
        // The booklet remains the selected row of the list.
        assertEquals(no, ((Booklet) selected(form)).getBookletNo());
        assertNotNull(central.createEntityManager().find(Booklet.class, no));
        // With the extra detail gone, the ordinary delete succeeds.
        sql(central, "DELETE FROM bookletdetail WHERE GcNo = ?1", first + 1);
        delete(form, no);
        assertNull(central.createEntityManager().find(Booklet.class, no));
    }

    @Test
    void itemWithLabelsAndPromoUpload() throws Exception {
        String code = "I-" + ID;
        ItemMaster form = (ItemMaster) addAndSave(ItemMaster.class, "Item", (f, e) -> {
            Item item = (Item) e;
            item.setItemCode(code);
            item.setItemDesc("Test item");
            // The existing "PROMO" group and "PC" unit are used; the group must survive the item's
            // delete.
            item.setItemGroupCode(f.getBaseEntityManager().find(Itemgroup.class, "PROMO"));
            item.setBuyUnit(f.getBaseEntityManager().find(Unitofmeasure.class, "PC"));
            item.setSellingPrice(12.5);
        });
        assertEquals("Test item", central.createEntityManager().find(Item.class, code).getItemDesc());

        // The model is built on the event dispatch thread and then read here.
        TableModel labels = onEdt(form::labelModel);
        assertEquals(List.of("Code", "Description", "Cash"), List.of(labels.getColumnName(0), labels.getColumnName(1), labels.getColumnName(2)));
        int row = 0;
        // Scans for the test item's row, which must be listed; no row order is assumed.
        while (!code.equals(labels.getValueAt(row, 0))) {
            row++;
        }
        // The Cash column holds the selling price, 12.5, as set.
        assertEquals(List.of("Test item", 12.5), List.of(labels.getValueAt(row, 1), labels.getValueAt(row, 2)));

        // Upload Promo opens a dialog without an option pane, so click records its title and
        // closes it.
        assertEquals(List.of("Upload Promo"), click(form, "uploadPromoButton"));
        delete(form, code);
        assertNull(central.createEntityManager().find(Item.class, code));
        assertNotNull(central.createEntityManager().find(Itemgroup.class, "PROMO"));
    }

    @Test
    void bookletCreatesItsGiftChecks() throws Exception {
        String no = "B" + ID;
        // Range 1,000,000,000 to 1,999,999,999; with quantity 3, the last number first + 2 stays
        // below 2,000,000,000.
        int first = 1_000_000_000 + (int) (System.currentTimeMillis() % 1_000_000_000L);
        BookletMaster form = open(BookletMaster.class, "GC");
        click(form, "addButton");
        // The blank booklet that Add created is the selected row, so it is filled directly.
        Booklet booklet = (Booklet) selected(form);
        // Saving the blank booklet asks for the type first.
        assertEquals(List.of("Please select type from dropdown."), click(form, "saveButton"));
        onEdt(() -> {
            booklet.setBookletNo(no);
            booklet.setDocumentType('G');
            booklet.setFirstNum(first);
            // Quantity 3 from first gives gift checks first, first + 1 and first + 2.
            booklet.setQuantity(3);
            booklet.setValue(500d);
            booklet.setExpiryDate(new Date(System.currentTimeMillis() + 86_400_000L));
            return null;
        });
        assertEquals(List.of(), click(form, "saveButton"));

        EntityManager em = central.createEntityManager();
        // The last number is first + quantity - 1: first + 3 - 1 = first + 2.
        assertEquals(first + 2, em.find(Booklet.class, no).getLastNum());
        List<Bookletdetail> details = em.createQuery("SELECT d FROM Bookletdetail d WHERE d.bookletNo.bookletNo = :no ORDER BY d.gcNo")
                .setParameter("no", no).getResultList();
        // One detail per gift check, numbered consecutively.
        assertEquals(List.of(first, first + 1, first + 2), details.stream().map(Bookletdetail::getGcNo).toList());
        // The query WithdrawalEntry accepts a gift check with.
        assertEquals(1, em.createQuery("SELECT b FROM Bookletdetail b WHERE b.bookletNo.status = 'A' AND b.bookletNo.documentType = :type AND b.gcNo = :gcNo AND (b.withdrawalNo IS NULL OR b.withdrawalNo = :withdrawalNo)")
                .setParameter("type", 'G').setParameter("gcNo", first + 1).setParameter("withdrawalNo", "WD-NONE").getResultList().size());

        // Marking the middle gift check as withdrawn puts the booklet in use; the withdrawal
        // number carries the run suffix.
        sql(central, "UPDATE bookletdetail SET WithdrawalNo = 'WD-" + ID + "' WHERE GcNo = ?1", first + 1);
        select(form, no);
        // The refusal names the withdrawal and is the only message, with no confirmation.
        assertEquals(List.of("This booklet is being used in transaction(s): WD-" + ID + " and cannot be deleted."), click(form, "deleteButton"));
        // Cleared again so the ordinary delete goes through.
        sql(central, "UPDATE bookletdetail SET WithdrawalNo = NULL WHERE GcNo = ?1", first + 1);
        delete(form, no);
        // Deleting the booklet also removes all three details.
        assertEquals(0L, central.createEntityManager().createQuery("SELECT COUNT(d) FROM Bookletdetail d WHERE d.gcNo BETWEEN ?1 AND ?2")
                .setParameter(1, first).setParameter(2, first + 2).getSingleResult());
    }

    @Test
    void rewardCardClaimReachesTheCentralDatabase() throws Exception {
        RewardCardClaim form = open(RewardCardClaim.class, "Reward Card Claim");
        select(form, "C-0001");
        // Edit on its own fills in the claimed date and sets the card location to the logged-in
        // site "01".
        assertEquals(List.of(), click(form, "editButton"));
        Customer customer = (Customer) selected(form);
        assertNotNull(customer.getClaimedDate());
        assertEquals("01", customer.getCardLocation().getSiteCode());
        // Claimed By is required before Save goes through.
        assertEquals(List.of("Value required for Claimed By"), click(form, "saveButton"));
        onEdt(() -> {
            customer.setClaimedBy("Claimant " + ID);
            return null;
        });
        assertEquals(List.of(), click(form, "saveButton"));
        close(form);
        // finally resets the claim in both databases even when a check fails, so later runs find
        // C-0001 unclaimed.
        try {
            for (EntityManagerFactory emf : List.of(branch, central)) {
                // Read from both factories, since the save must reach the branch and the central
                // database.
                Customer saved = emf.createEntityManager().find(Customer.class, "C-0001");
                assertEquals("Claimant " + ID, saved.getClaimedBy());
                assertNotNull(saved.getClaimedDate());
            }
        } finally {
            for (EntityManagerFactory emf : List.of(branch, central)) {
                sql(emf, "UPDATE customer SET ClaimedBy = NULL, ClaimedDate = NULL WHERE CustomerCode = ?1", "C-0001");
            }
        }
    }

    @Test
    void declaredSalesDetailsAreSavedAndReloaded() throws Exception {
        DeclaredSalesMaster form = open(DeclaredSalesMaster.class, "Issued Receipts");
        // Add creates the summary, and each addButton1 click adds one detail row.
        assertEquals(List.of(), click(form, "addButton"));
        click(form, "addButton1");
        click(form, "addButton1");
        JTable details = (JTable) find(form, "declareSalesDetailsTable");
        onEdt(() -> {
            // Column 1 values sum to the summary's issued sales and column 2 to its amount: row 0
            // is 3 for 150.0, row 1 is 2 for 100.5.
            details.setValueAt(3.0, 0, 1);
            details.setValueAt(150.0, 0, 2);
            details.setValueAt(2.0, 1, 1);
            details.setValueAt(100.5, 1, 2);
            return null;
        });
        assertEquals(List.of(), click(form, "saveButton"));
        // The summary number is read from the selected row after Save.
        String no = ((Declaredsalessummary) selected(form)).getDeclaredSalesNo();
        close(form);

        Declaredsalessummary saved = branch.createEntityManager().find(Declaredsalessummary.class, no);
        // The stored totals are the sums of the details: 3 + 2 = 5 and 150.0 + 100.5 = 250.5, in
        // the branch database.
        assertEquals(List.of(5.0, 250.5), List.of(saved.getNoOfIssuedSales(), saved.getAmount()));

        // A new form instance must reload the saved details from the database.
        DeclaredSalesMaster again = open(DeclaredSalesMaster.class, "Issued Receipts");
        select(again, no);
        JTable reloaded = (JTable) find(again, "declareSalesDetailsTable");
        assertEquals(2, (int) onEdt(reloaded::getRowCount));
        JTable summaries = (JTable) find(again, "declaredSalesSummaryTable");
        // Column 2 of the summary table shows the amount.
        assertEquals(250.5, onEdt(() -> summaries.getValueAt(summaries.getSelectedRow(), 2)));
        delete(again, no);
        // Deleting the summary must leave none of its details behind.
        assertEquals(0L, branch.createEntityManager().createQuery("SELECT COUNT(d) FROM Declaredsalesdetails d WHERE d.declaredSalesNo.declaredSalesNo = ?1")
                .setParameter(1, no).getSingleResult());
    }

    // Add, a save the entity refuses with its own message, a good save, then delete.
    private static void crud(Class<? extends BaseForm> type, String title, EntityManagerFactory emf, String code, BiConsumer<BaseForm, Object> fill) throws Exception {
        BaseForm form = addAndSave(type, title, fill);
        // The entity class comes from the form's selected row, so one helper serves every master;
        // emf names the database that master writes to.
        Object saved = emf.createEntityManager().find(selected(form).getClass(), code);
        assertNotNull(saved);
        delete(form, code);
        assertNull(emf.createEntityManager().find(saved.getClass(), code));
    }

    private static BaseForm addAndSave(Class<? extends BaseForm> type, String title, BiConsumer<BaseForm, Object> fill) throws Exception {
        BaseForm form = open(type, title);
        assertEquals(List.of(), click(form, "addButton"));
        // After Add, the selected row is the new, empty entity.
        BaseEntity entity = (BaseEntity) selected(form);
        String error = entity.getSaveError();
        // An empty entity must fail validation, and Save must then show exactly that entity's own
        // error.
        assertNotEquals(entity.msgNoError(), error);
        assertEquals(List.of(error), click(form, "saveButton"));
        onEdt(() -> {
            // The entity is the form's listed row, so it is filled on the event dispatch thread.
            fill.accept(form, entity);
            return null;
        });
        assertEquals(List.of(), click(form, "saveButton"));
        // The form is left open for the caller's further checks.
        return form;
    }

    private static void delete(BaseForm form, Object key) throws Exception {
        select(form, key);
        // Exactly confirmation then success; a refused or failed delete shows another list and
        // fails here.
        assertEquals(DELETED, click(form, "deleteButton"));
        close(form);
    }

    // As MainMDI.showMenu: no-arg constructor, shown on the desktop, then titled with the menu text.
    private static <T extends BaseForm> T open(Class<T> type, String title) throws Exception {
        return onEdt(() -> {
            // The form needs a public no-argument constructor, or getConstructor throws.
            T form = type.getConstructor().newInstance();
            desktop.add(form);
            form.setVisible(true);
            form.setBaseTitle(title);
            // The title may carry a " (Row" suffix, which is cut off so only the menu text is
            // compared.
            assertEquals(title, form.getTitle().replaceAll(" \\(Row.*", ""));
            return form;
        });
    }
}
