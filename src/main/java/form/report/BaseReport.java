package form.report;

import form.BaseForm;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Base frame for reports: runs raw SQL on the report's entity manager and copies the report table
 * to the clipboard.
 */
@SuppressWarnings("serial")
public abstract class BaseReport extends BaseForm {

    // For date literals inside report SQL, e.g. '2015-03-05'.
    protected SimpleDateFormat sqlDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Runs a raw SQL query on the JDBC connection behind baseEntityManager, so setBaseEntityManager
     * must have been called. On SQLException the message is shown and null is returned.
     */
    protected ResultSet getResultSet(String sql) {
        return getResultSet(sql, Collections.emptyList());
    }

    /**
     * The same, with the values bound to the ? placeholders of the SQL, in list order, instead of
     * being written into it.
     */
    protected ResultSet getResultSet(String sql, List<Object> parameters) {
        ResultSet rs = null;
        // Only a transaction begun here is rolled back; one that was already active is left open.
        boolean beganTransaction = false;
        if (!baseEntityManager.getTransaction().isActive()) {
            baseEntityManager.getTransaction().begin();
            beganTransaction = true;
        }
        Connection conn = baseEntityManager.unwrap(Connection.class);
        try {
            PreparedStatement stmt = conn.prepareStatement(sql);
            for (int i = 0; i < parameters.size(); i++) {
                stmt.setObject(i + 1, parameters.get(i));
            }
            rs = stmt.executeQuery();
        } catch (SQLException ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage());
        }
        if (beganTransaction) {
            baseEntityManager.getTransaction().rollback();
        }
        return rs;
    }

    /**
     * Copies the report table as shown (visible rows in their current order) to the system
     * clipboard: a header line, then one line per row, cells separated by tabs, ready to paste
     * into a spreadsheet.
     */
    protected void copyToClipboard() {
        StringBuilder sb = new StringBuilder();
        SimpleDateFormat df = new SimpleDateFormat(dateFormat);

        for (int c = 0; c < baseTable.getColumnCount(); c++) {
            if (c > 0) {
                sb.append('\t');
            }
            sb.append(cleanCell(baseTable.getColumnName(c)));
        }
        sb.append('\n');

        for (int r = 0; r < baseTable.getRowCount(); r++) {
            for (int c = 0; c < baseTable.getColumnCount(); c++) {
                if (c > 0) {
                    sb.append('\t');
                }
                Object value = baseTable.getValueAt(r, c);
                if (value instanceof Date) {
                    sb.append(df.format((Date) value));
                } else if (value != null) {
                    sb.append(cleanCell(value.toString()));
                }
            }
            sb.append('\n');
        }

        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(sb.toString()), null);
    }

    // A tab or line break inside a cell would shift the pasted grid, so each becomes a space.
    private static String cleanCell(String text) {
        return text.replace('\t', ' ').replace('\r', ' ').replace('\n', ' ');
    }
}
