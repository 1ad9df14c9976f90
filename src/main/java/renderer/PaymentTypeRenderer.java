package renderer;

import converter.PaymentTypeConverter;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a payment type code as its label, e.g. 'C' as "Check".
 */
public class PaymentTypeRenderer extends DefaultTableCellRenderer {

    PaymentTypeConverter paymentTypeConverter = new PaymentTypeConverter();

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        // Text comes only from the converter; a null or unknown code shows an empty cell.
        Object converted = paymentTypeConverter.convertForward(value);
        if (converted != null) {
            setText(converted.toString());
        } else {
            setText("");
        }
        return this;
    }
}
