/*
 * Shows java.util.Date cells, java.sql Date and Timestamp included, as a 12-hour date and time
 * with an AM/PM marker, so 14:05 becomes 02:05 PM. The super call sets the colours and a default
 * text first, and only Date values get that text replaced.
 */
package renderer;

import java.awt.Component;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Date and time of day, e.g. 03/07/2024 02:05:09 PM, for created/updated timestamps. Other cells
 * keep super's text.
 */
public class DateTimeRenderer extends DefaultTableCellRenderer {

    SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");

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
