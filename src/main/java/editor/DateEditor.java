package editor;

import com.toedter.calendar.JDateChooser;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellEditor;

/**
 * Table cell editor for Date columns, using the same JDateChooser and month/day/year pattern as
 * the forms' date fields. The date may be typed or picked from the calendar popup; Enter in the
 * text part ends editing. The time of day is cleared, as the forms' date fields do. Text that is
 * not a date keeps the editor open with a red border, and an empty cell gives null.
 */
public class DateEditor extends AbstractCellEditor implements TableCellEditor {

    JDateChooser dateChooser = new JDateChooser();

    public DateEditor() {
        dateChooser.setDateFormatString("MM/dd/yyyy");
        JComponent editor = dateChooser.getDateEditor().getUiComponent();
        if (editor instanceof JTextField) {
            ((JTextField) editor).addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    stopCellEditing();
                }
            });
        }
    }

    /**
     * Like the text editors, a mouse click needs to be a double-click to start editing.
     */
    @Override
    public boolean isCellEditable(EventObject evt) {
        if (evt instanceof MouseEvent) {
            return ((MouseEvent) evt).getClickCount() >= 2;
        }
        return true;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value,
            boolean isSelected, int row, int column) {
        dateChooser.getDateEditor().getUiComponent().setBorder(new LineBorder(Color.BLACK));
        dateChooser.setDate(value instanceof Date ? (Date) value : null);
        return dateChooser;
    }

    @Override
    public Object getCellEditorValue() {
        Date date = dateChooser.getDate();
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    @Override
    public boolean stopCellEditing() {
        JComponent editor = dateChooser.getDateEditor().getUiComponent();
        // The chooser reads its text again on getDate; text that does not parse gives null.
        if (editor instanceof JTextField && !((JTextField) editor).getText().trim().isEmpty()
                && dateChooser.getDate() == null) {
            editor.setBorder(new LineBorder(Color.RED));
            return false;
        }
        return super.stopCellEditing();
    }
}
