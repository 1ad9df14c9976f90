/*
 * Runs an audit log report that reads the log table with native SQL, limited by a date range and
 * optional search text, and shows the rows in a ResultSetTable. The form owns its own entity
 * manager, created from the "PU" persistence unit and registered with BaseReport together with the
 * table. Each press of Load rebuilds the query from the current date pickers and search field and
 * runs it through getResultSet. After each load, the Date and Time columns get their renderers. On
 * dispose, the form closes the entity manager's factory after the base class has finished its own
 * cleanup.
 */
package form.report;

import com.toedter.calendar.JDateChooser;

import common.Utility;

import control.ResultSetTable;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Beans;
import java.util.Date;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

import renderer.DateRenderer;
import renderer.TimeRenderer;

public class AuditLogs extends BaseReport {

    FormFunction function;

    public enum FormFunction {

        ALL, FILTER
    };
    private EntityManager entityManager;
    private JTextField filterField;
    private JDateChooser fromDateField;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JScrollPane jScrollPane1;
    private JButton loadButton;
    private ResultSetTable resultTable;
    private JDateChooser toDateField;

    /**
     * Chains to the no-argument constructor first, so the components and base registrations exist
     * before the mode is recorded.
     */
    public AuditLogs(FormFunction formfunction) {
        this();
        this.function = formfunction;
    }

    /**
     * Both date pickers default to today, so a first Load with no changes lists only today's
     * entries.
     */
    public AuditLogs() {
        initComponents();
        setBaseTable(resultTable);
        setBaseEntityManager(entityManager);

        fromDateField.setDate(new Date());
        toDateField.setDate(new Date());
    }

    private void initComponents() {

        // Null at design time; otherwise the factory is kept only as the source of this manager,
        // and dispose reaches it through getEntityManagerFactory.
        entityManager = Beans.isDesignTime() ? null : Persistence.createEntityManagerFactory("PU").createEntityManager();
        jScrollPane1 = new JScrollPane();
        resultTable = new ResultSetTable();
        loadButton = new JButton();
        jLabel1 = new JLabel();
        fromDateField = new JDateChooser();
        toDateField = new JDateChooser();
        jLabel2 = new JLabel();
        filterField = new JTextField();
        jLabel3 = new JLabel();

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        // Starts with an empty placeholder model until the first Load; the row sorter lets the
        // user re-sort the loaded rows by clicking a header.
        resultTable.setAutoCreateRowSorter(true);
        resultTable.setModel(new DefaultTableModel(new Object[][]{}, new String[]{}));
        resultTable.setName("resultTable"); // NOI18N
        jScrollPane1.setViewportView(resultTable);

        loadButton.setMnemonic('L');
        loadButton.setText("Load");
        loadButton.setName("loadButton"); // NOI18N
        loadButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                loadButtonActionPerformed(evt);
            }
        });

        jLabel1.setText("Date From:");
        jLabel1.setName("jLabel1"); // NOI18N

        // Both pickers display dates using the dateFormat pattern this class inherits.
        fromDateField.setDateFormatString(dateFormat);
        fromDateField.setName("fromDateField"); // NOI18N

        toDateField.setDateFormatString(dateFormat);
        toDateField.setName("toDateField"); // NOI18N

        jLabel2.setText("To:");
        jLabel2.setName("jLabel2"); // NOI18N

        filterField.setName("filterField"); // NOI18N

        jLabel3.setText("Search:");
        jLabel3.setName("jLabel3"); // NOI18N

        // The table takes all spare space, and the two date pickers share the width left after the
        // labels and a fixed gap of 70.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 610, Short.MAX_VALUE)
                                .addGroup(layout.createSequentialGroup()
                                        .addComponent(loadButton)
                                        .addGap(0, 0, Short.MAX_VALUE))
                                .addGroup(layout.createSequentialGroup()
                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                                .addComponent(jLabel1)
                                                .addComponent(jLabel3, GroupLayout.PREFERRED_SIZE, 61, GroupLayout.PREFERRED_SIZE))
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addComponent(filterField)
                                                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                                        .addComponent(fromDateField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addGap(70, 70, 70)
                                                        .addComponent(jLabel2)
                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                        .addComponent(toDateField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))))
                        .addContainerGap())
        );

        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(jLabel1)
                                .addComponent(fromDateField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                        .addComponent(jLabel2)
                                        .addComponent(toDateField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(filterField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jLabel3))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(loadButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 346, Short.MAX_VALUE)
                        .addContainerGap())
        );

        // Gives each date picker the same height as its label, so the picker and its label line up
        // in the first row.
        layout.linkSize(SwingConstants.VERTICAL, new Component[]{fromDateField, jLabel1});
        layout.linkSize(SwingConstants.VERTICAL, new Component[]{jLabel2, toDateField});

        pack();
    }

    /**
     * Builds the SELECT text piece by piece, so each optional condition can be added or left out
     * independently.
     */
    private void loadButtonActionPerformed(ActionEvent evt) {
        StringBuilder sb = new StringBuilder();
        // Aliases the selected columns as the displayed headers; Date and Time are split out of
        // the single logDate column.
        sb.append("   SELECT DATE(LOGDATE)   'Date' ");
        sb.append("   ,TIME(LOGDATE) 'Time' ");
        sb.append("   ,module 'Module' ");
        sb.append("   ,pk 'Key' ");
        sb.append("   ,Action ");
        sb.append("   ,oldData 'Old Value' ");
        sb.append("   ,newData 'New Value' ");
        sb.append("   ,user 'Username' ");
        sb.append("   FROM log ");

        // The always-true condition lets each optional filter below begin with AND, whichever of
        // them are present.
        sb.append("   WHERE 1=1 ");

        // A cleared picker leaves that end of the range open, and DATE() compares only the day, so
        // the bounds are inclusive of whole days; from and to both set to the same day return
        // every entry logged on that day.
        if (fromDateField.getDate() != null) {
            sb.append("      AND DATE(logDate) >= '").append(sqlDateFormat.format(fromDateField.getDate())).append("' ");
        }

        if (toDateField.getDate() != null) {
            sb.append("      AND DATE(logDate) <= '").append(sqlDateFormat.format(toDateField.getDate())).append("' ");
        }

        // The search applies only when the field has text, and the text is matched anywhere inside
        // any of six columns; searching "login" returns rows whose module, key, action, old value,
        // new value or user contains it.
        if (!Utility.getValue(filterField.getText()).isEmpty()) {
            // escape backslashes and quotes so the search text stays inside the literal
            String filter = filterField.getText().replace("\\", "\\\\").replace("'", "''");
            sb.append(" AND ( ");
            sb.append("  module like '%").append(filter).append("%' ");
            sb.append(" OR pk like '%").append(filter).append("%' ");
            sb.append(" OR action like '%").append(filter).append("%' ");
            sb.append(" OR oldData like '%").append(filter).append("%' ");
            sb.append(" OR newData like '%").append(filter).append("%' ");
            sb.append(" OR user like '%").append(filter).append("%' ");
            sb.append(" )");
        }

        // Orders by select-list position, first by Module and then by Date, so reordering the
        // SELECT columns changes the sort.
        sb.append("  ORDER BY 3,1 ");

        // The renderers are set after each load, on positions 0 and 1 of the loaded result, which
        // are the Date and Time columns of the SELECT above.
        resultTable.loadResultSet(getResultSet(sb.toString()));
        resultTable.getColumnModel().getColumn(0).setCellRenderer(new DateRenderer());
        resultTable.getColumnModel().getColumn(1).setCellRenderer(new TimeRenderer());

    }

    /**
     * The factory is read before calling super.dispose, because JPA throws IllegalStateException
     * if getEntityManagerFactory is called on a closed entity manager.
     */
    @Override
    public void dispose() {
        // BaseForm closes the entity manager; the factory it was made from is closed after it.
        EntityManagerFactory entityManagerFactory = entityManager != null ? entityManager.getEntityManagerFactory() : null;
        super.dispose();
        // At design time there is no entity manager, so there is no factory to close.
        if (entityManagerFactory != null) {
            entityManagerFactory.close();
        }
    }
}
