/*
 * Provides a modal pick-list dialog that runs a raw SQL query, shows the result in a table, and
 * lets the user narrow the rows by typing and then choose one or more. Subclasses append their
 * SELECT to the query buffer in their constructors and may override format. A caller then runs
 * loadData, which executes the query, calls format and applies the current search text. Enter or a
 * double click stores column 0 of the selected rows, plus promo fields in promo mode and column 6
 * when the table has seven columns, then hides the dialog so the caller can read the getters;
 * Escape clears the key and list instead.
 */
package lookup;

import java.awt.Frame;
import java.awt.Robot;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.persistence.EntityManager;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.RowFilter;
import javax.swing.table.TableRowSorter;

public class LookupDialog extends BaseDialog {

    /**
     * Created from the table model on the first filter call and reused on every later call.
     */
    private TableRowSorter sorter;
    private Object primaryKey;
    /**
     * Holds column 0 of every selected row in selection order; Escape replaces it with an empty
     * list.
     */
    private List<Object> primaryKeyList;
    /**
     * Filled only in promo mode. Its four keys are overwritten for each selected row, so after a
     * multi-row pick it holds the values of the last row in the selection.
     */
    private Map<String, Object> promoMap = new HashMap<>();
    /**
     * Holds column 6 of each selected row and is built only when the table has exactly seven
     * columns; otherwise it keeps its earlier value, which is null until first set.
     */
    private List<Object> secondaryKeyList;
    private boolean promo;
    public SimpleDateFormat sqlDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public Map<String, Object> getPromoMap() {
        return promoMap;
    }

    public void setPromoMap(Map<String, Object> promoMap) {
        this.promoMap = promoMap;
    }

    public boolean isPromo() {
        return promo;
    }

    public void setPromo(boolean promo) {
        this.promo = promo;
    }

    public Object getPrimaryKey() {
        return primaryKey;
    }

    public List<Object> getPrimaryKeyList() {
        return primaryKeyList;
    }

    public List<Object> getSecondaryKeyList() {
        return secondaryKeyList;
    }
    /**
     * Subclass constructors append their SQL here, and loadData runs the text as is, so it must be
     * complete before loadData is called.
     */
    protected StringBuilder query = new StringBuilder();
    protected Class entityClass;
    private EntityManager entityManager;

    public Class getEntityClass() {
        return entityClass;
    }

    public LookupDialog(Frame parent, EntityManager entityManager) {
        super(parent, true);
        initComponents();
        this.entityManager = entityManager;
        // The same listener goes on the dialog, the search field and the table, so Enter and
        // Escape work wherever focus is.
        addKeyListener(keyListener);
        textField.addKeyListener(keyListener);
        table.addKeyListener(keyListener);
        table.addMouseListener(mouseListener);
    }
    KeyAdapter keyListener = new KeyAdapter() {

        @Override
        public void keyPressed(KeyEvent evt) {
            // Enter commits only when a row is selected. primaryKey takes column 0 of the lead
            // selected row, while the list takes column 0 of every selected row.
            if (evt.getKeyCode() == KeyEvent.VK_ENTER && table.getSelectedRow() != -1) {
                primaryKey = table.getValueAt(table.getSelectedRow(), 0);
                primaryKeyList = new ArrayList<>();
                for (int i = 0; i < table.getSelectedRows().length; i++) {
                    primaryKeyList.add(table.getValueAt(table.getSelectedRows()[i], 0));
                    // In promo mode, columns 0 to 3 are read as promo code, effectivity date, end
                    // date and price, which matches the column order of the promo query.
                    if (isPromo()) {
                        promoMap.put("promoCode", table.getValueAt(table.getSelectedRows()[i], 0));
                        promoMap.put("effectivityDate", table.getValueAt(table.getSelectedRows()[i], 1));
                        promoMap.put("endDate", table.getValueAt(table.getSelectedRows()[i], 2));
                        promoMap.put("price", table.getValueAt(table.getSelectedRows()[i], 3));
                    }
                }
                // Only tables with exactly seven columns collect column 6; in the item, receiving
                // and purchasing lists that column is the quantity or balance.
                if (table.getColumnModel().getColumnCount() == 7) {
                    secondaryKeyList = new ArrayList<>();
                    for (int i = 0; i < table.getSelectedRows().length; i++) {
                        secondaryKeyList.add(table.getValueAt(table.getSelectedRows()[i], 6));
                    }
                }
                setVisible(false);
            } else if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                primaryKey = null;
                primaryKeyList = new ArrayList<>();
                setVisible(false);
            }
        }

        @Override
        public void keyReleased(KeyEvent evt) {
            if (evt.getSource() instanceof JTextField) {
                // Navigation keys typed in the search field move focus to the table and replay the
                // same key with a Robot, so the table's own selection moves. If creating the Robot
                // fails, the exception is ignored and only the focus change takes effect.
                if (evt.getKeyCode() == KeyEvent.VK_UP
                        || evt.getKeyCode() == KeyEvent.VK_DOWN
                        || evt.getKeyCode() == KeyEvent.VK_PAGE_UP
                        || evt.getKeyCode() == KeyEvent.VK_PAGE_DOWN) {
                    try {
                        table.requestFocus();
                        Robot robot = new Robot();
                        robot.keyPress(evt.getKeyCode());
                        robot.keyRelease(evt.getKeyCode());
                    } catch (Exception e) {
                    }
                } else {
                    // Asterisks are stripped from the search text before filtering, so "*" never
                    // reaches the patterns.
                    if (textField.getText().contains("*")) {
                        textField.setText(textField.getText().replace("*", ""));
                    }
                    filter();
                }
            } else if (evt.getSource() instanceof JTable) {
                // Navigation keys on the table are left to the table itself. Any other key sends
                // focus back to the search field, and a letter or digit is also appended to its
                // text so typing carries on from the table.
                if (evt.getKeyCode() == KeyEvent.VK_UP
                        || evt.getKeyCode() == KeyEvent.VK_DOWN
                        || evt.getKeyCode() == KeyEvent.VK_PAGE_UP
                        || evt.getKeyCode() == KeyEvent.VK_PAGE_DOWN) {
                } else {
                    textField.requestFocus();
                    if (!evt.isActionKey() && Character.isLetterOrDigit(evt.getKeyChar())) {
                        textField.setText(textField.getText() + evt.getKeyChar());
                    }
                }
            }
        }
    };
    MouseAdapter mouseListener = new MouseAdapter() {

        @Override
        public void mousePressed(MouseEvent evt) {
            // A double click follows the same steps as Enter in the key listener; there is no
            // cancel path here.
            if (evt.getClickCount() == 2 && table.getSelectedRow() != -1) {
                primaryKey = table.getValueAt(table.getSelectedRow(), 0);
                primaryKeyList = new ArrayList<>();
                for (int i = 0; i < table.getSelectedRows().length; i++) {
                    primaryKeyList.add(table.getValueAt(table.getSelectedRows()[i], 0));
                    if (isPromo()) {
                        promoMap.put("promoCode", table.getValueAt(table.getSelectedRows()[i], 0));
                        promoMap.put("effectivityDate", table.getValueAt(table.getSelectedRows()[i], 1));
                        promoMap.put("endDate", table.getValueAt(table.getSelectedRows()[i], 2));
                        promoMap.put("price", table.getValueAt(table.getSelectedRows()[i], 3));
                    }
                }
                if (table.getColumnModel().getColumnCount() == 7) {
                    secondaryKeyList = new ArrayList<>();
                    for (int i = 0; i < table.getSelectedRows().length; i++) {
                        secondaryKeyList.add(table.getValueAt(table.getSelectedRows()[i], 6));
                    }
                }
                setVisible(false);
            }
        }
    };

    private void filter() {
        if (sorter == null) {
            sorter = new TableRowSorter<>(table.getModel());
        }
        // Each part between "&" is one term, and every term must match at least one searched
        // column. Matching is case-insensitive and treats the term as literal text because of
        // Pattern.quote, and columns whose identifier starts with EXCLUDE are not searched. For
        // example "red&12" keeps rows with "red" in some column and "12" in some column. Empty
        // text yields one empty term, which matches every row.
        String[] text = textField.getText().split("&");
        List<RowFilter<Object, Object>> andFilters = new ArrayList<>();
        List<RowFilter<Object, Object>> orFilters = new ArrayList<>();

        for (int i = 0; i < text.length; i++) {
            for (int j = 0; j < table.getColumnModel().getColumnCount(); j++) {
                if (!table.getColumnModel().getColumn(j).getIdentifier().toString().startsWith("EXCLUDE")) {
                    orFilters.add(RowFilter.regexFilter("(?i)" + Pattern.quote(text[i]), j));
                }
            }
            andFilters.add(RowFilter.orFilter(orFilters));
            // The same list is reused to build the next term's alternatives.
            orFilters.clear();
        }
        sorter.setRowFilter(RowFilter.andFilter(andFilters));
        table.setRowSorter(sorter);
        // The first visible row is selected so that Enter right after typing picks the top match.
        if (table.getRowCount() > 0) {
            table.setRowSelectionInterval(0, 0);
        }
    }

    public void loadData() {
        boolean beganTransaction = false;
        // A transaction is begun only when none is active, and only that one is rolled back at the
        // end, so a transaction the caller already opened is left running.
        if (!entityManager.getTransaction().isActive()) {
            entityManager.getTransaction().begin();
            beganTransaction = true;
        }
        // The query runs as plain JDBC with no parameters on the connection behind the entity
        // manager, so any values must already be escaped into the text.
        Connection conn = entityManager.unwrap(Connection.class);
        try {
            Statement stmt = conn.createStatement();
            System.out.println(query.toString());
            table.loadResultSet(stmt.executeQuery(query.toString()));
        } catch (Exception ex) {
            // On a query error the message is shown and execution carries on, so format and filter
            // still run on whatever the table held before.
            JOptionPane.showMessageDialog(this, ex.getMessage());
        }
        // format runs after the result set is loaded so subclasses can address the new columns;
        // filter runs last so the current search text applies to the fresh rows.
        format();
        if (beganTransaction) {
            entityManager.getTransaction().rollback();
        }
        filter();
    }

    /**
     * Hook for subclasses to set widths, renderers or computed cell values after each load; this
     * base version does nothing.
     */
    protected void format() {
    }

    /**
     * Escapes a value for use inside a single-quoted SQL string literal.
     * A null value is returned as is.
     */
    protected static String escapeSql(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first, then single quotes, so a\b'c becomes a\\b''c and the
        // result can sit between single quotes.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        textField = new javax.swing.JTextField();
        jScrollPane1 = new javax.swing.JScrollPane();
        table = new control.ResultSetTable();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setPreferredSize(new java.awt.Dimension(900, 500));

        textField.setName("textField"); // NOI18N

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        table.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        table.setName("table"); // NOI18N
        table.setRowHeight(20);
        jScrollPane1.setViewportView(table);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 688, Short.MAX_VALUE)
                    .addComponent(textField, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 688, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(textField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 354, Short.MAX_VALUE)
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents


    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JScrollPane jScrollPane1;
    /**
     * Protected so that subclass format methods can reach its column model and cells.
     */
    protected control.ResultSetTable table;
    private javax.swing.JTextField textField;
    // End of variables declaration//GEN-END:variables
}
