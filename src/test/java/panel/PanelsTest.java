/*
 * One test shows UploadPromoPanel alone in a JFrame built on the event dispatch thread and adds an
 * active item group that sorts before PROMO by description. Through the add-detail button's lookup
 * dialog it selects both groups and presses Enter. It then reads the panel's private itemList by
 * reflection and expects only PROMOS. The frame is disposed and the group deleted in finally.
 */
package panel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import static form.TestSupport.click;
import static form.TestSupport.field;
import static form.TestSupport.onEdt;
import static form.TestSupport.sql;

import entity.Item;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.time.Duration;
import java.util.List;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTable;

import lookup.LookupDialog;

import org.junit.jupiter.api.Test;

/**
 * Panels shown on their own, outside a form, against the branch database (PU).
 */
public class PanelsTest {

    @Test
    public void uploadPromoAddsEveryChosenGroupWhenOneHasNoActiveItems() {
        assertTimeoutPreemptively(Duration.ofSeconds(120), () -> {
            EntityManagerFactory emf = Persistence.createEntityManagerFactory("PU");
            // Listed before PROMO (by description) and holding no items.
            sql(emf, "INSERT INTO itemgroup (ItemGroupCode, ItemGroupDesc, Status, CreatedID, CreatedDate) "
                    + "VALUES ('EMPTY-12', 'Aaa no items', 'A', 'admin', NOW())");
            // Swing components are created and shown on the event dispatch thread through onEdt.
            JFrame frame = onEdt(() -> new JFrame());
            try {
                UploadPromoPanel panel = onEdt(() -> {
                    UploadPromoPanel created = new UploadPromoPanel();
                    ((JButton) field(UploadPromoPanel.class, created, "addDetailButton")).setName("addDetailButton");
                    frame.add(created);
                    frame.pack();
                    frame.setVisible(true);
                    return created;
                });

                // The item group dialog gets both groups chosen and Enter pressed.
                click(frame, "addDetailButton", dialog -> {
                    try {
                        JTable table = (JTable) field(LookupDialog.class, dialog, "table");
                        // Clearing first means only the two groups below end up chosen, whatever
                        // the dialog had selected.
                        table.clearSelection();
                        for (int i = 0; i < table.getRowCount(); i++) {
                            if ("EMPTY-12".equals(table.getValueAt(i, 0)) || "PROMO".equals(table.getValueAt(i, 0))) {
                                // addRowSelectionInterval adds to the selection instead of
                                // replacing it, so both matches stay chosen.
                                table.addRowSelectionInterval(i, i);
                            }
                        }
                        ((KeyListener) field(LookupDialog.class, dialog, "keyListener")).keyPressed(
                                new KeyEvent(table, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
                    } catch (Exception e) {
                        // Reflection failures become test failures, since the callback cannot
                        // throw checked exceptions.
                        throw new AssertionError(e);
                    }
                });

                List<?> items = (List<?>) field(UploadPromoPanel.class, panel, "itemList");
                // EMPTY-12 adds no item, so PROMOS is the only entry expected.
                assertEquals(1, items.size());
                assertEquals("PROMOS", ((Item) items.get(0)).getItemCode());
            } finally {
                onEdt(() -> {
                    frame.dispose();
                    return null;
                });
                // The inserted group is removed even when the assertions fail.
                sql(emf, "DELETE FROM itemgroup WHERE ItemGroupCode = 'EMPTY-12'");
            }
        });
    }
}
