/*
 * Swing report window that ranks customers by their withdrawal amounts over an optional date
 * range, site and customer type, and shows only the top N. Pressing Load, or picking any of the
 * three type radio buttons, builds one SQL string from the form fields. That string goes through
 * the inherited getResultSet and is loaded into resultTable. refreshTotal then numbers the rows
 * and fills the total amount field. The table and entity manager only exist after initComponents
 * runs, so the constructor must call it before handing them to BaseReport.
 */
package form.report;

import com.toedter.calendar.JDateChooser;

import control.ResultSetTable;

import entity.Site;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Beans;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

import javax.persistence.EntityManager;
import javax.persistence.Persistence;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

import lookup.BaseLookup;

public class CustomerRanking extends BaseReport
{
    /**
     * Radio button that drops the customer type filter; it is preselected, so the first load
     * covers both types.
     */
    private JRadioButton AllTicker;
    /**
     * Read-only style total of the Amount column, filled by refreshTotal after each load.
     */
    private JFormattedTextField amountField;
    private ButtonGroup buttonGroup1;
    private JButton copyButton;
    private EntityManager entityManager;
    private JDateChooser fromDateField;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel4;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JScrollPane jScrollPane1;
    private JButton loadButton;
    private ResultSetTable resultTable;
    private JRadioButton retailTicker;
    /**
     * Optional site restriction; when it holds no entity, the query covers every site.
     */
    private BaseLookup siteFilter;
    private JDateChooser toDateField;
    /**
     * Row limit for the ranking; its trimmed text is pasted into the LIMIT clause after a
     * digits-only check.
     */
    private JTextField topField;
    private JRadioButton wholesaleTicker;



    public CustomerRanking()
    {
        // Must come first: every field used below, including resultTable and entityManager, is
        // created inside initComponents.
        initComponents();
        
        // Registers the result table and entity manager with BaseReport before any load or copy
        // can run.
        this.setBaseTable(resultTable);
        this.setBaseEntityManager(entityManager);
        
        // first day of the previous month (not applied to the date fields)
        Calendar date = Calendar.getInstance();
        date.setTime(new Date());
        // Day 1 minus one day lands on the last day of the month before. Setting day 1 again gives
        // that month's first day at midnight, and Calendar rolls the year back when needed.
        date.set(Calendar.DATE, 1);
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
        date.add(Calendar.DATE, -1);
        date.set(Calendar.DATE, 1);

        setFieldProperties(fromDateField);
        setFieldProperties(toDateField);
    }



    /**
     * Fills the Rank column, which the query returns as null, with 1..n in the row order the table
     * reports. It also adds up column 2 (Amount) into amountField. For Amount rows of 500.0 and
     * 250.5, the ranks are 1 and 2 and the field shows 750.50. With no rows the loop is skipped
     * and the field shows 0.00.
     */
    private void refreshTotal()
    {
        double amount = 0;
        int rank = 1;

        if (resultTable.getRowCount() > 0)
        {
            for (int i = 0; i < resultTable.getRowCount(); i++)
            {
                resultTable.setValueAt(rank, i, 0);
                // Column 2 is the SUM(Amount) column, in the order of the SELECT. The cast unboxes
                // the cell, so each cell must hold a Double.
                amount += (double) resultTable.getValueAt(i, 2);

                rank++;
            }
        }

        amountField.setValue(amount);
    }



    private void initComponents()
    {
        // At design time no persistence unit is opened, so a GUI builder can render the form
        // without a database. At run time each window creates its own factory and entity manager
        // for unit "PU".
        entityManager = Beans.isDesignTime()
                ? null
                : Persistence.createEntityManagerFactory("PU").createEntityManager();
        buttonGroup1 = new ButtonGroup();
        jScrollPane1 = new JScrollPane();
        resultTable = new ResultSetTable();
        copyButton = new JButton();
        loadButton = new JButton();
        jLabel1 = new JLabel();
        fromDateField = new JDateChooser();
        toDateField = new JDateChooser();
        jLabel2 = new JLabel();
        amountField = new JFormattedTextField();
        jLabel7 = new JLabel();
        jLabel4 = new JLabel();
        topField = new JTextField();
        wholesaleTicker = new JRadioButton();
        retailTicker = new JRadioButton();
        AllTicker = new JRadioButton();
        siteFilter = new BaseLookup();
        jLabel6 = new JLabel();

        jScrollPane1.setName("jScrollPane1");

        resultTable.setAutoCreateRowSorter(true);
        // Starts with an empty model; the real columns arrive when loadResultSet is given a query
        // result.
        resultTable.setModel(new DefaultTableModel(new Object [][] {}, new String [] {}));
        resultTable.setName("resultTable");
        jScrollPane1.setViewportView(resultTable);

        copyButton.setMnemonic('C');
        copyButton.setText("Copy");
        copyButton.setName("copyButton");
        copyButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent evt)
                {
                    copyButtonActionPerformed(evt);
                }
            });

        loadButton.setMnemonic('L');
        loadButton.setText("Load");
        loadButton.setName("loadButton");
        loadButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent evt)
                {
                    loadButtonActionPerformed(evt);
                }
            });

        jLabel1.setText("Date From:");
        jLabel1.setName("jLabel1");

        fromDateField.setDateFormatString(dateFormat);
        fromDateField.setName("fromDateField");

        toDateField.setDateFormatString(dateFormat);
        toDateField.setName("toDateField");

        jLabel2.setText("To:");
        jLabel2.setName("jLabel2");

        // Shows the total with thousands separators and two decimals, so 1234.5 appears as
        // 1,234.50.
        amountField.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#,##0.00"))));
        amountField.setHorizontalAlignment(JTextField.RIGHT);
        amountField.setName("amountField"); // NOI18N

        jLabel7.setText("Amount:");
        jLabel7.setName("jLabel7");

        jLabel4.setText("Print top? :");
        jLabel4.setName("jLabel4");

        topField.setName("topField");

        // All three type buttons share buttonGroup1, so exactly one is selected at a time. That is
        // the choice the query's type filter reads.
        buttonGroup1.add(wholesaleTicker);
        wholesaleTicker.setText("Wholesale");
        wholesaleTicker.setName("wholesaleTicker");
        wholesaleTicker.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                wholesaleTickerActionPerformed(e);
            }
        });

        buttonGroup1.add(retailTicker);
        retailTicker.setText("Retail");
        retailTicker.setName("retailTicker");
        retailTicker.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                retailTickerActionPerformed(e);
            }
        });

        buttonGroup1.add(AllTicker);
        AllTicker.setSelected(true);
        AllTicker.setText("All");
        AllTicker.setName("AllTicker");
        AllTicker.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                AllTickerActionPerformed(e);
            }
        });

        // Restricts the lookup to site records, whose entity is later cast to Site when the query
        // is built.
        siteFilter.setFilter(" ");
        siteFilter.setLookupType(BaseLookup.LookupType.Site);
        siteFilter.setName("siteFilter"); // NOI18N

        jLabel6.setText("Site:");
        jLabel6.setName("jLabel6"); // NOI18N

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(jLabel7)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(amountField, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(loadButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(copyButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(AllTicker)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(wholesaleTicker)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(retailTicker)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                            .addComponent(jLabel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jLabel6))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(siteFilter, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                            .addComponent(topField, GroupLayout.PREFERRED_SIZE, 143, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 74, Short.MAX_VALUE)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(jLabel2)
                            .addComponent(jLabel1))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(fromDateField, GroupLayout.DEFAULT_SIZE, 198, Short.MAX_VALUE)
                            .addComponent(toDateField, GroupLayout.DEFAULT_SIZE, 198, Short.MAX_VALUE))))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(fromDateField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel1))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel2)
                            .addComponent(toDateField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabel4, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                            .addComponent(topField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(siteFilter, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jLabel6, GroupLayout.PREFERRED_SIZE, 34, GroupLayout.PREFERRED_SIZE))))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(wholesaleTicker)
                        .addComponent(retailTicker)
                        .addComponent(AllTicker))
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(loadButton)
                        .addComponent(copyButton)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 181, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(amountField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel7))
                .addContainerGap())
        );

        // Keeps each date chooser the same height as its label, so the two From/To rows line up.
        layout.linkSize(SwingConstants.VERTICAL, new Component[] {fromDateField, jLabel1});

        layout.linkSize(SwingConstants.VERTICAL, new Component[] {jLabel2, toDateField});

        pack();
    }




    private void copyButtonActionPerformed(ActionEvent evt)
    {
        copyToClipboard();
    }




    /**
     * Builds and runs the ranking query, then reloads the table and totals. An empty top field
     * only shows a message, and so does a top field that is not all digits. Text of only spaces is
     * not empty, but it trims to "" and fails the digit check, so it gets the "whole number"
     * message.
     */
    private void loadButtonActionPerformed(ActionEvent evt)
    {
        StringBuilder sb = new StringBuilder();

        if (topField != null && !topField.getText().isEmpty())
        {
            // the top count goes straight into the SQL, so only plain digits are accepted
            if (!topField.getText().trim().matches("\\d+"))
            {
                JOptionPane.showMessageDialog(this, "Top rank must be a whole number.");
                return;
            }

            // Rank is selected as null so the result has a placeholder first column, which
            // refreshTotal fills in afterwards.
            sb.append("   SELECT null AS 'Rank' ");
            sb.append("         ,CustomerName ");
            sb.append("         ,SUM(Amount) AS 'Amount' ");
            // Points count only amounts whose term code is not POINTS. They are divided by 200 for
            // type W customers and by 100 for all others. So 1,000 of non-POINTS withdrawals earns
            // 5 points for a wholesale customer and 10 for a retail one.
            sb.append("         ,SUM(CASE WHEN withdrawalsummary.termCode <> 'POINTS' THEN Amount ELSE 0 END)/(case when customer.type = \'W\' THEN 200 ELSE 100 END) AS 'Points' ");
            sb.append("     FROM customer");
            sb.append("     LEFT JOIN withdrawalsummary");
            sb.append("       ON withdrawalsummary.CustomerCode = customer.CustomerCode ");
            sb.append("     LEFT JOIN withdrawal");
            sb.append("       ON withdrawal.withdrawalNo = withdrawalsummary.withdrawalNo ");
            // These conditions test columns of withdrawalsummary, so customers with no matching
            // summary rows are dropped despite the LEFT JOIN. Only active summaries whose numbers
            // begin with WD are kept, and one customer code is excluded.
            sb.append("  WHERE withdrawalsummary.Status = 'A' ");
            sb.append("  AND customer.customerCode <> 'C-0001' ");
            sb.append("  AND LEFT(withdrawalsummary.withdrawalNo,2) = 'WD' ");

            if (fromDateField.getDate() != null)
            {
                // The start date is inclusive from midnight, because only the date part is
                // written.
                sb.append("  AND DeliveryDate >= '")
                        .append(sqlDateFormat.format(fromDateField.getDate())).append("' ");
            }

            if (toDateField.getDate() != null)
            {
                // Appending 23:59:59 to the end date takes in the whole of that day. A delivery at
                // 17:30 on the To date is therefore still counted.
                sb.append("  AND DeliveryDate <= '")
                        .append(sqlDateFormat.format(toDateField.getDate())).append(" 23:59:59' ");
            }

            if (siteFilter.getEntity() != null)
            {
                // Single quotes in the site code are doubled, so a quote in the code cannot end
                // the SQL literal early.
                sb.append("  AND withdrawalsummary.siteCode = '")
                        .append(((Site)siteFilter.getEntity()).getSiteCode().replaceAll("'", "''")).append("' ");
            }
            
            // With All deselected, one of the other two group members must be selected. Anything
            // that is not wholesale is therefore treated as retail (R).
            if (AllTicker.isSelected() == false)
            {
                if (wholesaleTicker.isSelected() == true)
                {
                    sb.append(" AND customer.type = 'W' ");
                }
                else
                {
                    sb.append(" AND customer.type = 'R' ");
                }
            }

            // One row per customer code, highest total amount first, cut to the requested count.
            sb.append(" GROUP BY customer.CustomerCode ");
            sb.append(" ORDER BY SUM(Amount) DESC ");
            sb.append(" LIMIT  ").append(topField.getText().trim()).append(" ");

            // Prints the finished SQL to standard output on every load.
            System.out.println(sb.toString());

            resultTable.loadResultSet(getResultSet(sb.toString()));
            // Columns 2 and 3 are Amount and Points. The renderers are set after loadResultSet so
            // that they attach to the columns that load produced.
            resultTable.getColumnModel().getColumn(2).setCellRenderer(amountRenderer);
            resultTable.getColumnModel().getColumn(3).setCellRenderer(amountRenderer);

            // Runs last, because it needs the newly loaded rows to number them and add up their
            // amounts.
            refreshTotal();
        }
        else
        {
            JOptionPane.showMessageDialog(this, "Top rank cannot be empty.");
        }
    }

    /**
     * Selecting a customer type reloads at once. If the top field is empty, this shows the same
     * empty-top message as pressing Load.
     */
    private void wholesaleTickerActionPerformed(ActionEvent e)
    {
        loadButtonActionPerformed(e);
    }

    private void retailTickerActionPerformed(ActionEvent e)
    {
        loadButtonActionPerformed(e);
    }

    private void AllTickerActionPerformed(ActionEvent e)
    {
        loadButtonActionPerformed(e);
    }
}
