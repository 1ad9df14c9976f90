package renderer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import static form.TestSupport.onEdt;

import java.awt.Color;
import java.math.BigDecimal;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

/**
 * The inventory renderers colour a cell red when the row's minimum column (1) exceeds its quantity
 * column (0). One renderer paints every cell, so a row is painted after a red one.
 */
class RenderersTest {

    // Paints the value cell of each row in turn, unselected, and returns the last foreground.
    private static Color paint(DefaultTableCellRenderer renderer, Object[][] rows) throws Exception {
        return onEdt(() -> {
            JTable table = new JTable(new DefaultTableModel(rows, new Object[] {"Quantity", "Minimum"}));
            for (int row = 0; row < rows.length; row++) {
                renderer.getTableCellRendererComponent(table, rows[row][1], false, false, row, 1);
            }
            return renderer.getForeground();
        });
    }

    @Test
    void bigDecimalQuantityBelowItsMinimumIsRed() throws Exception {
        assertEquals(Color.red, paint(new InventoryQuantityRenderer(1, 0), new Object[][] {{new BigDecimal("1"), new BigDecimal("5")}}));
    }

    @Test
    void emptyRowAfterRedRowIsNotRed() throws Exception {
        Object[][] rows = {{1d, 5d}, {null, null}};
        assertNotEquals(Color.red, paint(new BelowMinimumRenderer(1, 0), rows));
        assertNotEquals(Color.red, paint(new InventoryAllQuantityRenderer(1, 0), rows));
        assertNotEquals(Color.red, paint(new InventoryAmountRenderer(1, 0), rows));
    }
}
