/*
 * Shows numeric cells with thousands separators and up to two decimals, right-aligned, and turns
 * the text red whenever the same row's minimum value exceeds its quantity value, black otherwise.
 * The renderer is one shared label, so each call overwrites the text super set and the foreground
 * super chose.
 */
package renderer;

import java.awt.Color;
import java.awt.Component;
import java.math.BigDecimal;
import java.text.DecimalFormat;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class InventoryAllQuantityRenderer extends DefaultTableCellRenderer {

    /**
     * Two optional decimals: 12 shows as "12", 3.456 as "3.46", and 1500.1 as "1,500.1".
     */
    DecimalFormat format = new DecimalFormat("#,##0.##");
    /**
     * Column indices read through getValueAt.
     */
    int minimumColumn;
    int quantityColumn;
    
    public InventoryAllQuantityRenderer(int minimumColumn, int quantityColumn) {
        this.minimumColumn = minimumColumn;
        this.quantityColumn = quantityColumn;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {

        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        if (value instanceof BigDecimal) {
            String strAmount = format.format(((BigDecimal) value).doubleValue());
            setHorizontalAlignment(SwingConstants.RIGHT);
            setText(strAmount);
        }
        
        if (value instanceof Float){
            // Widening a Float to double exposes binary error, as 0.1f becomes 0.10000000149...,
            // which the two-decimal pattern hides as "0.1".
            String strAmount = format.format(((Float)value).doubleValue());
            setHorizontalAlignment(SwingConstants.RIGHT);
            setText(strAmount);
        }
        
         if (value instanceof Double) {
            String strAmount = format.format(value);
            setHorizontalAlignment(SwingConstants.RIGHT);
            setText(strAmount);
        }
        
        try {
            // Red when the minimum column exceeds the quantity column; null or non-numeric cells throw
            // into the catch, which paints them black.
            if (((Number)table.getValueAt(row, minimumColumn)).doubleValue() > ((Number)table.getValueAt(row, quantityColumn)).doubleValue()) {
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
