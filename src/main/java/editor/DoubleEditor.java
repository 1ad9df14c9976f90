package editor;

import java.awt.Color;
import java.awt.Component;
import java.text.DecimalFormat;
import java.text.ParsePosition;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

/**
 * Table cell editor for Double columns. The cell opens with its value in the given DecimalFormat
 * pattern (e.g. "#,##0.00" shows 1234.5 as "1,234.50") and gives back a Double. Grouping commas
 * may be typed or left out. Text that is not a number keeps the editor open with a red border,
 * and an empty cell gives null.
 */
public class DoubleEditor extends DefaultCellEditor {

    DecimalFormat format;
    /**
     * The value and text the cell opened with. When the text is left as shown, the original value
     * is given back, so a value with more decimals than the pattern shows is not rounded just by
     * opening and closing the editor.
     */
    Object originalValue;
    String originalText;

    public DoubleEditor(String pattern) {
        super(new JTextField());
        format = new DecimalFormat(pattern);
        getTextField().setHorizontalAlignment(SwingConstants.RIGHT);
    }

    private JTextField getTextField() {
        return (JTextField) getComponent();
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value,
            boolean isSelected, int row, int column) {
        super.getTableCellEditorComponent(table, value, isSelected, row, column);
        originalValue = value;
        originalText = value instanceof Number ? format.format(((Number) value).doubleValue()) : "";
        final JTextField field = getTextField();
        field.setBorder(new LineBorder(Color.BLACK));
        field.setText(originalText);
        // Selected, so typing replaces the old value instead of appending to it.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                field.selectAll();
            }
        });
        return field;
    }

    /**
     * Null for an empty cell; otherwise the number typed, or null again when the text does not
     * parse completely (stopCellEditing refuses that case first).
     */
    @Override
    public Object getCellEditorValue() {
        String text = getTextField().getText().trim();
        if (text.equals(originalText) && originalValue instanceof Double) {
            return originalValue;
        }
        return parse(text);
    }

    @Override
    public boolean stopCellEditing() {
        String text = getTextField().getText().trim();
        if (!text.isEmpty() && parse(text) == null) {
            getTextField().setBorder(new LineBorder(Color.RED));
            return false;
        }
        return super.stopCellEditing();
    }

    private Double parse(String text) {
        if (text.isEmpty()) {
            return null;
        }
        ParsePosition position = new ParsePosition(0);
        Number number = format.parse(text, position);
        // "12abc" parses as 12 with text left over; only a fully used text counts.
        if (number == null || position.getIndex() != text.length()) {
            return null;
        }
        return number.doubleValue();
    }
}
