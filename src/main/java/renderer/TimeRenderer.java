package renderer;

import java.awt.Component;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Time of day only, e.g. 02:05:09 PM. Covers java.sql.Time from a TIME() column as well as any
 * other java.util.Date; other cells keep super's text.
 */
public class TimeRenderer extends DefaultTableCellRenderer {

    SimpleDateFormat format = new SimpleDateFormat("hh:mm:ss a");

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {

        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        if (value instanceof Date) {
            setText(format.format((Date) value));
        }
        return this;
    }
}
