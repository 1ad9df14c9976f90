package renderer;

import java.awt.Component;
import java.math.BigDecimal;
import java.text.DecimalFormat;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Right-aligned quantities with grouping and up to two decimals, trailing zeros dropped: 2.50
 * shows as "2.5" and 1000 as "1,000". Cells that are not numbers keep the text super gives them.
 */
public class QuantityRenderer extends DefaultTableCellRenderer {

    DecimalFormat format = new DecimalFormat("#,##0.##");

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {

        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        if (value instanceof BigDecimal) {
            String strAmount = format.format(((BigDecimal) value).doubleValue());
            setHorizontalAlignment(SwingConstants.RIGHT);
            setText(strAmount);
        }

        if (value instanceof Float) {
            String strAmount = format.format(((Float) value).doubleValue());
            setHorizontalAlignment(SwingConstants.RIGHT);
            setText(strAmount);
        }

        if (value instanceof Double) {
            String strAmount = format.format(value);
            setHorizontalAlignment(SwingConstants.RIGHT);
            setText(strAmount);
        }

        // Whole numbers from JDBC (COUNT, integer columns) get the same layout.
        if (value instanceof Integer || value instanceof Long) {
            String strAmount = format.format(((Number) value).longValue());
            setHorizontalAlignment(SwingConstants.RIGHT);
            setText(strAmount);
        }

        // A tiny negative such as -0.001 rounds to "-0"; it is shown as zero.
        if (getText().equals("-0")) {
            setText("0");
        }
        return this;
    }
}
