/*
 * Shows each cell as the text of the status converter's forward conversion, or empty when that
 * returns null, and colors it red when the row's minimum is above its quantity.
 */
package renderer;

import converter.TransactionStatusConverter;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class InventoryTransactionStatusRenderer extends DefaultTableCellRenderer {

    TransactionStatusConverter statusConverter = new TransactionStatusConverter();
    int minimumColumn;
    int quantityColumn;
    
    public InventoryTransactionStatusRenderer(int minimumColumn, int quantityColumn) {
        this.minimumColumn = minimumColumn;
        this.quantityColumn = quantityColumn;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
            // The text super derives from toString is replaced right after this, so only its
            // colors and font remain.
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        Object converted = statusConverter.convertForward(value);
        if (converted != null) {
            setText(converted.toString());
        } else {
            setText("");
        }
        try {
            // Red when the minimum column exceeds the quantity column; when either cell is not a Double
            // it is black.
            if ((Double)table.getValueAt(row, minimumColumn) > (Double)table.getValueAt(row, quantityColumn)) {
                setForeground(Color.red);
            } else {
                setForeground(Color.BLACK);
            }
        } catch (Exception ex) {
            setForeground(Color.BLACK);
        }
        return this;
    }
}
