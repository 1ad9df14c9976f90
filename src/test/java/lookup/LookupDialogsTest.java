/*
 * Two database-backed tests drive lookup dialogs through open, which turns modality off and loads
 * data before showing, so setVisible returns instead of blocking. The Terms test compares the
 * dialog's first column with a native query of active term codes. It then picks the last row,
 * fires Enter through the dialog's key listener and resolves the returned key with em.find, before
 * trying a narrowing filter and a quote-bearing one. The purchase test adds a cancelled withdrawal
 * for PROMOS, expects its Qty unchanged, and deletes the rows in finally.
 */
package lookup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static form.TestSupport.sql;

import entity.Terms;

import java.awt.event.KeyEvent;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.junit.jupiter.api.Test;

/**
 * Opens the Terms lookup against the branch database (PU), as BaseLookup does but non-modally, and
 * picks a row the way a user does with Enter. A failing query would open a message box, hence the
 * timeout.
 */
public class LookupDialogsTest {

    @Test
    public void termsDialogListsActiveTermsAndReturnsChosenKey() {
        assertTimeoutPreemptively(Duration.ofSeconds(120), () -> {
            EntityManager em = Persistence.createEntityManagerFactory("PU").createEntityManager();
            // Ordering by TermCode gives the expected list in a fixed order to match the sorted
            // table values.
            List<?> seeded = em.createNativeQuery("SELECT TermCode FROM terms WHERE Status = 'A' ORDER BY TermCode").getResultList();
            int active = seeded.size();
            // With only one active term the narrowed lookup below could not list fewer rows than
            // the full one.
            assertTrue(active > 1, "the seed should hold at least two active terms");

            // "" and " " are what callers pass: they must list every active row.
            TermsDialog dialog = open(new TermsDialog(null, " ", em));
            List<Object> listed = new ArrayList<>();
            for (int i = 0; i < dialog.table.getRowCount(); i++) {
                listed.add(dialog.table.getValueAt(i, 0));
            }
            // The table's row order is not relied on; sorting by natural order lets List.equals
            // compare element by element.
            listed.sort(null);
            assertEquals(seeded, listed);

            int row = dialog.table.getRowCount() - 1;
            Object key = dialog.table.getValueAt(row, 0);
            // The assertions below expect exactly the key of this selected row.
            dialog.table.setRowSelectionInterval(row, row);
            pressEnter(dialog);

            assertEquals(key, dialog.getPrimaryKey());
            // One selected row should give a single key.
            assertEquals(1, dialog.getPrimaryKeyList().size());
            // getEntityClass supplies the entity type for find, and the cast expects it to be
            // Terms.
            Terms terms = (Terms) em.find(dialog.getEntityClass(), dialog.getPrimaryKey());
            assertNotNull(terms);
            assertEquals(key, terms.getTermCode());
            dialog.dispose();

            // A non-blank filter narrows the list; a quote in it is data, not SQL.
            TermsDialog narrowed = open(new TermsDialog(null, terms.getTermCode(), em));
            // A full term code matches at least its own row, and because active is at least two it
            // must exclude some.
            assertTrue(narrowed.table.getRowCount() >= 1 && narrowed.table.getRowCount() < active);
            narrowed.dispose();
            // Were the text spliced into SQL, the OR 'a'='a' part would be true for every row;
            // zero rows shows it is matched as a literal.
            TermsDialog quoted = open(new TermsDialog(null, "x' OR 'a'='a", em));
            assertEquals(0, quoted.table.getRowCount());
            quoted.dispose();

            em.close();
        });
    }

    @Test
    public void purchaseItemQtyWithoutSiteSkipsCancelledWithdrawals() {
        assertTimeoutPreemptively(Duration.ofSeconds(120), () -> {
            EntityManagerFactory emf = Persistence.createEntityManagerFactory("PU");
            EntityManager em = emf.createEntityManager();
            // The baseline Qty is read before any test rows exist.
            Object before = qty(open(new ItemDialogForPurchase(null, "", em)), "PROMOS");
            sql(emf, "INSERT INTO withdrawalsummary (WithdrawalNo, DocumentDate, Type, Status, TermCode, PreparedBy, SiteCode, CreatedID, CreatedDate) "
                    + "VALUES ('WD-LKP-10', NOW(), 'D', 'C', 'CASH', 'admin', '01', 'admin', NOW())");
            sql(emf, "INSERT INTO withdrawal (WithdrawalNo, ItemCode, Seq, ReleasedQuantity, ReceivedQuantity, Price, Amount, CreatedID, CreatedDate) "
                    + "VALUES ('WD-LKP-10', 'PROMOS', 1, 5, 5, 0, 0, 'admin', NOW())");
            try {
                // A cancelled withdrawal takes nothing from stock, as in the site branch.
                assertEquals(before, qty(open(new ItemDialogForPurchase(null, "", em)), "PROMOS"));
            } finally {
                // The detail row goes before the summary row sharing its WithdrawalNo, and both
                // are removed even when the assertion fails.
                sql(emf, "DELETE FROM withdrawal WHERE WithdrawalNo = 'WD-LKP-10'");
                sql(emf, "DELETE FROM withdrawalsummary WHERE WithdrawalNo = 'WD-LKP-10'");
                em.close();
            }
        });
    }

    // The Qty column (4) of an item's row; the dialog is closed.
    private static Object qty(LookupDialog dialog, String itemCode) {
        // The finally block disposes the dialog whether or not the item is found.
        try {
            for (int i = 0; i < dialog.table.getRowCount(); i++) {
                // Calling equals on the expected code keeps null cells from throwing.
                if (itemCode.equals(dialog.table.getValueAt(i, 0))) {
                    return dialog.table.getValueAt(i, 4);
                }
            }
            throw new AssertionError("No row " + itemCode);
        } finally {
            dialog.dispose();
        }
    }

    private static <T extends LookupDialog> T open(T dialog) {
        // A modal dialog's setVisible(true) would block this thread until closed, so modality goes
        // off first.
        dialog.setModal(false);
        dialog.loadData();
        dialog.setVisible(true);
        return dialog;
    }

    private static void pressEnter(LookupDialog dialog) {
        KeyEvent enter = new KeyEvent(dialog.table, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n');
        // The listener is called directly, so no focus or event queue is involved.
        dialog.keyListener.keyPressed(enter);
    }
}
