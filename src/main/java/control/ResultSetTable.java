package control;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * A table filled straight from a SQL query. Column aliases become the headers (and the column
 * identifiers), and each column gets the Java class of its values, so numbers and dates sort by
 * value and the default renderers fit.
 */
public class ResultSetTable extends JTable {

    /**
     * Reads the whole result set into the table, replacing columns and rows, then closes its
     * statement. Values are kept as JDBC returns them (Double, BigDecimal, String, java.sql.Date,
     * ...), except java.time values, which become the matching java.sql types. Cells are not
     * editable by the user, but setValueAt still works for values computed after loading.
     * <p>
     * After the first load the same model instance is refilled, so a row sorter made for it (the
     * auto-created one, LookupDialog's or BaseForm's) keeps working. A null result set, as given
     * back after a failed query, just empties the rows.
     */
    @SuppressWarnings("unchecked")
    public void loadResultSet(ResultSet resultSet) {
        if (resultSet == null) {
            if (getModel() instanceof DefaultTableModel) {
                ((DefaultTableModel) getModel()).setRowCount(0);
            }
            return;
        }
        try {
            ResultSetMetaData metaData = resultSet.getMetaData();
            int columnCount = metaData.getColumnCount();
            Vector<Object> columnNames = new Vector<Object>(columnCount);
            Class<?>[] columnClasses = new Class<?>[columnCount];
            for (int i = 0; i < columnCount; i++) {
                columnNames.add(metaData.getColumnLabel(i + 1));
                columnClasses[i] = toClass(metaData.getColumnType(i + 1));
            }

            Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
            while (resultSet.next()) {
                Vector<Object> row = new Vector<Object>(columnCount);
                for (int i = 0; i < columnCount; i++) {
                    row.add(normalize(resultSet.getObject(i + 1)));
                }
                rows.add(row);
            }
            fitClasses(columnClasses, rows);

            if (getModel() instanceof ResultSetTableModel) {
                ((ResultSetTableModel) getModel()).load(rows, columnNames, columnClasses);
            } else {
                TableModel oldModel = getModel();
                ResultSetTableModel model = new ResultSetTableModel();
                model.load(rows, columnNames, columnClasses);
                setModel(model);
                // Without auto-creation setModel keeps the old sorter, which still points at the
                // old model; it is moved over so its filter applies to the new rows.
                RowSorter<? extends TableModel> sorter = getRowSorter();
                if (!getAutoCreateRowSorter() && sorter instanceof TableRowSorter
                        && sorter.getModel() == oldModel) {
                    ((TableRowSorter<TableModel>) sorter).setModel(model);
                }
            }
        } catch (SQLException ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage());
        } finally {
            close(resultSet);
        }
    }

    /**
     * A new model holding only the rows the row sorter currently shows, in the order shown, with
     * the same column names and classes. Report data sources read fields by these names.
     */
    public DefaultTableModel getFilteredModel() {
        TableModel model = getModel();
        int columnCount = model.getColumnCount();
        Vector<Object> columnNames = new Vector<Object>(columnCount);
        Class<?>[] columnClasses = new Class<?>[columnCount];
        for (int i = 0; i < columnCount; i++) {
            columnNames.add(model.getColumnName(i));
            columnClasses[i] = model.getColumnClass(i);
        }

        Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
        for (int viewRow = 0; viewRow < getRowCount(); viewRow++) {
            int modelRow = convertRowIndexToModel(viewRow);
            Vector<Object> row = new Vector<Object>(columnCount);
            for (int i = 0; i < columnCount; i++) {
                row.add(model.getValueAt(modelRow, i));
            }
            rows.add(row);
        }

        ResultSetTableModel filtered = new ResultSetTableModel();
        filtered.load(rows, columnNames, columnClasses);
        return filtered;
    }

    /**
     * The class JDBC returns from getObject for a column type; Object when there is no single
     * class (e.g. a NULL literal column such as "NULL 'Balance'").
     */
    private static Class<?> toClass(int type) {
        switch (type) {
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
            case Types.NCHAR:
            case Types.NVARCHAR:
            case Types.LONGNVARCHAR:
            case Types.CLOB:
                return String.class;
            case Types.BIT:
            case Types.BOOLEAN:
                return Boolean.class;
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
                return Integer.class;
            case Types.BIGINT:
                return Long.class;
            case Types.REAL:
                return Float.class;
            case Types.FLOAT:
            case Types.DOUBLE:
                return Double.class;
            case Types.NUMERIC:
            case Types.DECIMAL:
                return BigDecimal.class;
            case Types.DATE:
                return java.sql.Date.class;
            case Types.TIME:
                return Time.class;
            case Types.TIMESTAMP:
                return Timestamp.class;
            default:
                return Object.class;
        }
    }

    /**
     * Drivers do not always return the class the type code suggests (an unsigned INT comes back
     * as Long, for instance). Where a column's values do not fit its class, the class becomes the
     * values' own class if they share one, otherwise Object, so sorting never compares mixed types.
     */
    private static void fitClasses(Class<?>[] columnClasses, Vector<Vector<Object>> rows) {
        for (int i = 0; i < columnClasses.length; i++) {
            Class<?> valueClass = null;
            boolean fits = true;
            boolean mixed = false;
            for (Vector<Object> row : rows) {
                Object value = row.get(i);
                if (value == null) {
                    continue;
                }
                if (!columnClasses[i].isInstance(value)) {
                    fits = false;
                }
                if (valueClass == null) {
                    valueClass = value.getClass();
                } else if (valueClass != value.getClass()) {
                    mixed = true;
                }
            }
            if (!fits) {
                columnClasses[i] = mixed ? Object.class : valueClass;
            }
        }
    }

    private static Object normalize(Object value) {
        if (value instanceof LocalDateTime) {
            return Timestamp.valueOf((LocalDateTime) value);
        }
        if (value instanceof LocalDate) {
            return java.sql.Date.valueOf((LocalDate) value);
        }
        if (value instanceof LocalTime) {
            return Time.valueOf((LocalTime) value);
        }
        return value;
    }

    private static void close(ResultSet resultSet) {
        try {
            Statement statement = resultSet.getStatement();
            if (statement != null) {
                statement.close();
            } else {
                resultSet.close();
            }
        } catch (SQLException ex) {
        }
    }

    /**
     * Rows and headers of a result set, with a class per column and no user-editable cells.
     */
    static class ResultSetTableModel extends DefaultTableModel {

        private Class<?>[] columnClasses = new Class<?>[0];

        @SuppressWarnings({"unchecked", "rawtypes"})
        void load(Vector<Vector<Object>> rows, Vector<Object> columnNames, Class<?>[] columnClasses) {
            // The classes are set first: setDataVector tells the table and its sorter that the
            // structure changed, and they ask for the classes right away.
            this.columnClasses = columnClasses;
            setDataVector((Vector) rows, columnNames);
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            if (columnIndex < columnClasses.length) {
                return columnClasses[columnIndex];
            }
            return Object.class;
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    }
}
