package renderer;

import java.awt.Component;
import java.text.DecimalFormat;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Right-aligned percentages in the given DecimalFormat pattern followed by "%": with "0.00", 12.5
 * shows as "12.50%". The value is shown as stored, not multiplied by 100; a pattern that itself
 * contains '%' (which DecimalFormat multiplies by 100) gets no second sign.
 */
public class PercentageRenderer extends DefaultTableCellRenderer {

    DecimalFormat format;
    String suffix;

    public PercentageRenderer(String pattern) {
        format = new DecimalFormat(pattern);
        suffix = pattern.contains("%") ? "" : "%";
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {

        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        if (value instanceof Number) {
            String strAmount = format.format(((Number) value).doubleValue());
            setHorizontalAlignment(SwingConstants.RIGHT);
            setText(strAmount + suffix);
        }
        return this;
    }
}
