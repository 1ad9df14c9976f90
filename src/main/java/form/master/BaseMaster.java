package form.master;

import converter.MasterStatusConverter;

import form.BaseForm;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Base frame for master-data forms. Sets the status converter and renderer that BaseForm leaves
 * empty; this constructor runs before the subclass's initComponents, which puts statusRenderer on
 * its Status column.
 */
@SuppressWarnings("serial")
public abstract class BaseMaster extends BaseForm {

    public BaseMaster() {
        statusConverter = new MasterStatusConverter();
        statusRenderer = new DefaultTableCellRenderer() {

            @Override
            public Component getTableCellRendererComponent(JTable table, Object value,
                    boolean isSelected, boolean hasFocus, int row, int column) {
                super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

                // The cell shows the converter's label, e.g. 'A' as "Active"; no label shows an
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
