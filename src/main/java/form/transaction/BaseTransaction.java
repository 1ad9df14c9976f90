package form.transaction;

import converter.TransactionStatusConverter;

import form.BaseForm;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Base frame for transaction forms. Sets the status converter and renderer that BaseForm leaves
 * empty; this constructor runs before the subclass's initComponents, which puts statusRenderer on
 * its Status column.
 */
@SuppressWarnings("serial")
public abstract class BaseTransaction extends BaseForm {

    public BaseTransaction() {
        statusConverter = new TransactionStatusConverter();
        statusRenderer = new DefaultTableCellRenderer() {

            @Override
            public Component getTableCellRendererComponent(JTable table, Object value,
                    boolean isSelected, boolean hasFocus, int row, int column) {
                super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

                // The cell shows the converter's label, e.g. 'N' as "New"; no label shows an
                // empty cell.
                Object converted = statusConverter.convertForward(value);
                if (converted != null) {
                    setText(converted.toString());
                } else {
                    setText("");
                }
                return this;
            }
        };
    }
}
