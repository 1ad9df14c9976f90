/*
 * Shows an inventory report with one row per active stocked item and one balance column per site,
 * built from a single SQL query. The filter button calls loadData, which builds the query, loads
 * its result set into the ResultSetTable, sets renderers by column position and then fills the
 * Total column in Java with refreshTotalCol. The query's select list fixes the column positions:
 * the hidden item code at 0, site balances at 3 to 27, Total at 28 and prices at 29 and 30. The
 * renderers, the total and the stock card button all rely on those positions, so they must change
 * together. The stock card button reads the item code and site code from the selected cell and
 * opens a StockCardDialog for them, sharing this form's entity manager.
 */
package form.report;

import control.ResultSetTable;

import entity.Site;

import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.persistence.EntityManager;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import lookup.StockCardDialog;

import renderer.AmountRenderer;
import renderer.InventoryAllQuantityRenderer;
import renderer.QuantityRenderer;

public class InventoryAll extends BaseReport {

    int quantityIndex = -1;
    int costIndex = -1;
    /**
     * Created once in initComponents and shared with BaseReport and with every StockCardDialog
     * opened from this form; it is null only when the form is built inside a GUI designer.
     */
    private EntityManager entityManager;
    private JButton filterButton;
    private JTextField filterField;
    private JScrollPane jScrollPane1;
    private ButtonGroup meatOrSupplies;
    private ResultSetTable resultTable;
    private ButtonGroup summaryOrDetail;
    private JButton viewStockCardButton;

    /**
     * Creates new form InventoryAll
     */
    public InventoryAll() {
        // initComponents must run first because it creates the table, entity manager and filter
        // controls that the following calls hand to BaseReport, which would otherwise receive
        // nulls.
        initComponents();
        setBaseTable(resultTable);
        setBaseEntityManager(entityManager);
        setBaseFilterButton(filterButton);
        setBaseFilterField(filterField);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Beans.isDesignTime is true inside a visual designer, where no database is used; at run
        // time each new form creates its own factory for the WisechoicePU persistence unit and one
        // entity manager from it.
        entityManager = java.beans.Beans.isDesignTime() ? null : javax.persistence.Persistence.createEntityManagerFactory("WisechoicePU").createEntityManager();
        summaryOrDetail = new javax.swing.ButtonGroup();
        meatOrSupplies = new javax.swing.ButtonGroup();
        jScrollPane1 = new javax.swing.JScrollPane();
        resultTable = new ResultSetTable();
        filterField = new javax.swing.JTextField();
        filterButton = new javax.swing.JButton();
        viewStockCardButton = new javax.swing.JButton();

        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        // The row sorter changes the order of view rows; the reads below use JTable's view
        // coordinates for both the selected row and getValueAt, so they stay on the same row after
        // sorting.
        resultTable.setAutoCreateRowSorter(true);
        // Starts with no rows or columns; loadData replaces the content with the query result.
        resultTable.setModel(new javax.swing.table.DefaultTableModel(
                new Object[][]{},
                new String[]{}));
        resultTable.setName("resultTable"); // NOI18N
        resultTable.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                resultTableMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(resultTable);

        filterField.setName("filterField"); // NOI18N

        filterButton.setMnemonic('F');
        filterButton.setText("Filter");
        filterButton.setName("filterButton"); // NOI18N
        filterButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                filterButtonActionPerformed(evt);
            }
        });

        viewStockCardButton.setMnemonic('V');
        viewStockCardButton.setText("View Stock Card");
        viewStockCardButton.setName("viewStockCardButton"); // NOI18N
        viewStockCardButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                viewStockCardButtonActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 938, Short.MAX_VALUE)
                                .addGroup(layout.createSequentialGroup()
                                        .addComponent(filterField)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(filterButton))
                                .addGroup(layout.createSequentialGroup()
                                        .addComponent(viewStockCardButton)
                                        .addGap(0, 0, Short.MAX_VALUE)))
                        .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                .addComponent(filterField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addComponent(filterButton))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 332, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(viewStockCardButton)
                        .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void filterButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_filterButtonActionPerformed
        // Every click rebuilds and reruns the whole query with the current filter text; no earlier
        // result is reused.
        loadData();
    }//GEN-LAST:event_filterButtonActionPerformed

    private void resultTableMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_resultTableMouseClicked

    }//GEN-LAST:event_resultTableMouseClicked

    private void viewStockCardButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_viewStockCardButtonActionPerformed
        // Does nothing when no row is selected.
        if (resultTable.getSelectedRow() != -1) {
            // The site code is the first two characters of the selected column's header, so a site
            // column such as '05 - BCD' gives '05'. Any column whose first two characters are not
            // a site code finds no Site and ends the handler below.
            String siteCode = resultTable.getColumnName(resultTable.getSelectedColumn()).substring(0, 2);
            Site site = entityManager.find(Site.class, siteCode);
            if (site == null) {
                return;
            }

            String siteName = site.getSiteName();
            // Column 0 holds the item code even though loadData shrinks it to zero width.
            String itemCode = resultTable.getValueAt(resultTable.getSelectedRow(), 0).toString();

            StockCardDialog dialog = new StockCardDialog(getMainMDI(), siteName, itemCode, entityManager);
            Point p = viewStockCardButton.getLocationOnScreen();
            // Places the dialog just above the button with a 5-pixel gap: a button at screen y 700
            // and a dialog 400 pixels high give y 295. This relies on the dialog's height already
            // being set by its constructor.
            p.move(p.x, p.y - dialog.getHeight() - 5);

            dialog.setLocation(p);
            dialog.loadData();
            dialog.setVisible(true);
        }
    }//GEN-LAST:event_viewStockCardButtonActionPerformed

    /**
     * Left empty here, so loadData does all filtering in the SQL WHERE clause instead.
     */
    @Override
    protected void performFilter(ActionEvent evt) {
    }

    private void loadData() {
        // escape the filter text so it stays inside the SQL string literal
        String filter = filterField.getText().replace("\\", "\\\\").replace("'", "''");
        // The outer query pivots an inner union of signed quantities. The inner part yields one
        // row per site and item holding the received total, plus one row holding the withdrawn
        // total negated. The outer part sums these rows for each item into one column per site
        // code from 02 to 26.
        StringBuilder sb = new StringBuilder();
        sb.append("	SELECT `temp`.`itemCode`");
        sb.append("	, `itemGroupDesc` 'Group'");
        sb.append("	,`itemDesc` 'Description'");
        // Each column adds only the inner rows for its own site. Example: an item received 10 and
        // 5 at site '05' and withdrawn 3 there gives inner rows 15 and -3, so '05 - BCD' shows 12
        // and every other site column shows 0. Inner rows for a site code without a column here do
        // not appear in the report.
        sb.append("	,sum(CASE WHEN `siteCode` = '02' THEN `Balance` ELSE 0 END) '02 - MAN'");
        sb.append("	,sum(CASE WHEN `siteCode` = '03' THEN `Balance` ELSE 0 END) '03 - GDP'");
        sb.append("	,sum(CASE WHEN `siteCode` = '04' THEN `Balance` ELSE 0 END) '04 - DUM'");
        sb.append("	,sum(CASE WHEN `siteCode` = '05' THEN `Balance` ELSE 0 END) '05 - BCD'");
        sb.append("	,sum(CASE WHEN `siteCode` = '06' THEN `Balance` ELSE 0 END) '06 - LHG'");
        sb.append("	,sum(CASE WHEN `siteCode` = '07' THEN `Balance` ELSE 0 END) '07 - LLC'");
        sb.append("	,sum(CASE WHEN `siteCode` = '08' THEN `Balance` ELSE 0 END) '08 - MING'");
        sb.append("	,sum(CASE WHEN `siteCode` = '09' THEN `Balance` ELSE 0 END) '09 - CDO'");
        sb.append("	,sum(CASE WHEN `siteCode` = '10' THEN `Balance` ELSE 0 END) '10 - BHL'");
        sb.append("	,sum(CASE WHEN `siteCode` = '11' THEN `Balance` ELSE 0 END) '11 - ILO'");
        sb.append("	,sum(CASE WHEN `siteCode` = '12' THEN `Balance` ELSE 0 END) '12 - DVO'");
        sb.append("	,sum(CASE WHEN `siteCode` = '13' THEN `Balance` ELSE 0 END) '13 - ST-LHG'");
        sb.append("	,sum(CASE WHEN `siteCode` = '14' THEN `Balance` ELSE 0 END) '14 - ST-BUS'");
        sb.append("	,sum(CASE WHEN `siteCode` = '15' THEN `Balance` ELSE 0 END) '15 - GNSN'");
        sb.append("	,sum(CASE WHEN `siteCode` = '16' THEN `Balance` ELSE 0 END) '16 - QC'");
        sb.append("	,sum(CASE WHEN `siteCode` = '17' THEN `Balance` ELSE 0 END) '17 - ILGN'");
        sb.append("	,sum(CASE WHEN `siteCode` = '18' THEN `Balance` ELSE 0 END) '18 - PRQ'");
        sb.append("	,sum(CASE WHEN `siteCode` = '19' THEN `Balance` ELSE 0 END) '19 - RXS'");
        sb.append("	,sum(CASE WHEN `siteCode` = '20' THEN `Balance` ELSE 0 END) '20 - DVO-T'");
        sb.append("	,sum(CASE WHEN `siteCode` = '21' THEN `Balance` ELSE 0 END) '21 - NOV'");
        sb.append("	,sum(CASE WHEN `siteCode` = '22' THEN `Balance` ELSE 0 END) '22 - ZAM'");
        sb.append("	,sum(CASE WHEN `siteCode` = '23' THEN `Balance` ELSE 0 END) '23 - ANT'");
        sb.append("	,sum(CASE WHEN `siteCode` = '24' THEN `Balance` ELSE 0 END) '24 - TAC'");
        sb.append("	,sum(CASE WHEN `siteCode` = '25' THEN `Balance` ELSE 0 END) '25 - BTN'");
        sb.append("	,sum(CASE WHEN `siteCode` = '26' THEN `Balance` ELSE 0 END) '26 - ANG'");
        // Selected as null so that the Total column exists at position 28; refreshTotalCol fills
        // it after loading.
        sb.append("	,null 'Total'");
        sb.append("	,`sellingPrice` 'Cash'");
        sb.append("	,`cardprice` 'Card'");
        sb.append("	,`minimumqty` 'Minimum Qty'");
        sb.append("	from(");
        sb.append("	SELECT ");
        sb.append("	item.itemCode");
        sb.append("	,itemGroupDesc");
        sb.append("	,receivingsummary.siteCode");
        sb.append("	,itemDesc");
        // Receipts count as positive, and only receiving summaries with status 'A' are included.
        sb.append(" ,SUM(ReceivedQuantity) 'Balance'");
        sb.append("	,sellingPrice");
        sb.append("	,cardprice");
        sb.append("	,item.minimumQty");
        sb.append("	 FROM receiving");
        sb.append("	 JOIN receivingsummary ");
        sb.append("	 ON receivingsummary.ReceivingNo = receiving.ReceivingNo ");
        sb.append("	 JOIn site ON site.siteCode = receivingsummary.siteCode");
        sb.append("	 JOIN item ON item.itemCode = receiving.itemCode");
        sb.append("	 JOIN itemgroup ON itemgroup.itemGroupCode = item.itemGroupCode");
        sb.append(" WHERE receiving.ItemCode = item.ItemCode");
        sb.append("	 AND receivingsummary.Status = 'A' ");
        sb.append("	  AND site.status = 'A'");
        // Site '01' is left out of both halves of the union, which matches the absence of a '01'
        // column above.
        sb.append("	  AND site.siteCode != '01'");
        // The test uses the raw text, so a filter made only of spaces still adds the condition.
        // For example, 'pork' becomes like '%pork%' on the item or group description. The
        // parentheses keep the OR from breaking out of the surrounding AND chain.
        if (!filterField.getText().isEmpty()) {
            sb.append(" AND (item.itemdesc like '%").append(filter).append("%' ");
            sb.append("  OR itemgroup.itemgroupdesc like '%").append(filter).append("%') ");
        }
        sb.append("	   AND item.status = 'A'");
        sb.append("	 AND itemgroup.inventory = 1");
        sb.append("	 GROUP by receivingsummary.siteCode,receiving.itemCode");
        sb.append("	 UNION ALL");

        sb.append("	 SELECT ");
        sb.append("	item.itemCode");
        sb.append("	,itemGroupDesc");
        sb.append("	,withdrawalsummary.siteCode");
        sb.append("	,itemDesc");
        // Withdrawals are negated so that summing them with the receipts gives a balance. Here any
        // summary not in status 'C' counts, unlike the receiving half, which requires 'A'.
        sb.append("	,SUM(ReceivedQuantity)*-1 'Balance'");
        sb.append("	,sellingPrice");
        sb.append("	,cardprice");
        sb.append("	,item.minimumQty");
        sb.append(" FROM withdrawal");
        sb.append("	 JOIN withdrawalsummary ");
        sb.append("	 ON withdrawalsummary.withdrawalNo = withdrawal.withdrawalNo ");
        sb.append("	 JOIn site ON site.siteCode = withdrawalsummary.siteCode");
        sb.append("	 JOIN item ON item.itemCode = withdrawal.itemCode");
        sb.append("	 JOIN itemgroup ON itemgroup.itemGroupCode = item.itemGroupCode");
        sb.append("	 WHERE withdrawal.ItemCode = item.ItemCode");
        sb.append("	 AND withdrawalsummary.Status <> 'C' ");
        sb.append("	 AND site.status = 'A'");
        sb.append("	 AND item.status = 'A'");
        sb.append("	 AND itemgroup.inventory = 1");
        // The same filter is applied to withdrawals so that both halves cover the same set of
        // items.
        if (!filterField.getText().isEmpty()) {
            sb.append(" AND (item.itemdesc like '%").append(filter).append("%' ");
            sb.append("  OR itemgroup.itemgroupdesc like '%").append(filter).append("%') ");
        }
        sb.append("	   AND site.siteCode != '01'");
        sb.append("	 GROUP by withdrawalsummary.siteCode,withdrawal.itemCode");
        sb.append("	 order by 1,2,3");
        sb.append("	 ) as `temp`");
        // Grouping by item code, together with its group, gives one report row per item, so that
        // item's per-site receipts and withdrawals collapse into its site columns.
        sb.append("	 GROUP BY `temp`.`itemGroupDesc`,`temp`.`itemCode`");
        sb.append("	 ORDER BY `temp`.`itemGroupDesc`,`temp`.`itemDesc`");
        // getResultSet is inherited from BaseReport; loading the result set also sets the column
        // headers that the stock card button parses.
        resultTable.loadResultSet(getResultSet(sb.toString()));
        // A zero width with min and max also at zero hides the item code column while keeping its
        // values readable for the stock card lookup, and the user cannot drag it wider.
        resultTable.getColumnModel().getColumn(0).setWidth(0);
        resultTable.getColumnModel().getColumn(0).setMinWidth(0);
        resultTable.getColumnModel().getColumn(0).setMaxWidth(0);
        // Each site balance column from 3 to 27 gets its own renderer. The first argument, 31, is
        // the position of 'Minimum Qty' in the select list, and the second is the column being
        // rendered, so both must follow any change to the select list.
        resultTable.getColumnModel().getColumn(3).setCellRenderer(new InventoryAllQuantityRenderer(31, 3));
        resultTable.getColumnModel().getColumn(4).setCellRenderer(new InventoryAllQuantityRenderer(31, 4));
        resultTable.getColumnModel().getColumn(5).setCellRenderer(new InventoryAllQuantityRenderer(31, 5));
        resultTable.getColumnModel().getColumn(6).setCellRenderer(new InventoryAllQuantityRenderer(31, 6));
        resultTable.getColumnModel().getColumn(7).setCellRenderer(new InventoryAllQuantityRenderer(31, 7));
        resultTable.getColumnModel().getColumn(8).setCellRenderer(new InventoryAllQuantityRenderer(31, 8));
        resultTable.getColumnModel().getColumn(9).setCellRenderer(new InventoryAllQuantityRenderer(31, 9));
        resultTable.getColumnModel().getColumn(10).setCellRenderer(new InventoryAllQuantityRenderer(31, 10));
        resultTable.getColumnModel().getColumn(11).setCellRenderer(new InventoryAllQuantityRenderer(31, 11));
        resultTable.getColumnModel().getColumn(12).setCellRenderer(new InventoryAllQuantityRenderer(31, 12));
        resultTable.getColumnModel().getColumn(13).setCellRenderer(new InventoryAllQuantityRenderer(31, 13));
        resultTable.getColumnModel().getColumn(14).setCellRenderer(new InventoryAllQuantityRenderer(31, 14));
        resultTable.getColumnModel().getColumn(15).setCellRenderer(new InventoryAllQuantityRenderer(31, 15));
        resultTable.getColumnModel().getColumn(16).setCellRenderer(new InventoryAllQuantityRenderer(31, 16));
        resultTable.getColumnModel().getColumn(17).setCellRenderer(new InventoryAllQuantityRenderer(31, 17));
        resultTable.getColumnModel().getColumn(18).setCellRenderer(new InventoryAllQuantityRenderer(31, 18));
        resultTable.getColumnModel().getColumn(19).setCellRenderer(new InventoryAllQuantityRenderer(31, 19));
        resultTable.getColumnModel().getColumn(20).setCellRenderer(new InventoryAllQuantityRenderer(31, 20));
        resultTable.getColumnModel().getColumn(21).setCellRenderer(new InventoryAllQuantityRenderer(31, 21));
        resultTable.getColumnModel().getColumn(22).setCellRenderer(new InventoryAllQuantityRenderer(31, 22));
        resultTable.getColumnModel().getColumn(23).setCellRenderer(new InventoryAllQuantityRenderer(31, 23));
        resultTable.getColumnModel().getColumn(24).setCellRenderer(new InventoryAllQuantityRenderer(31, 24));
        resultTable.getColumnModel().getColumn(25).setCellRenderer(new InventoryAllQuantityRenderer(31, 25));
        resultTable.getColumnModel().getColumn(26).setCellRenderer(new InventoryAllQuantityRenderer(31, 26));
        resultTable.getColumnModel().getColumn(27).setCellRenderer(new InventoryAllQuantityRenderer(31, 27));
        // Column 28 is Total, and 29 and 30 are the Cash and Card prices; Minimum Qty at 31 keeps
        // the table's default renderer.
        resultTable.getColumnModel().getColumn(28).setCellRenderer(new QuantityRenderer());
        resultTable.getColumnModel().getColumn(29).setCellRenderer(new AmountRenderer());
        resultTable.getColumnModel().getColumn(30).setCellRenderer(new AmountRenderer());

        // Clears the inherited sorter reference after the table has been reloaded with new
        // columns.
        baseSorter = null;
        performFilter(null);
        // The total has to be computed after loading, because the query returns null for that
        // column.
        refreshTotalCol();
    }

    @Override
    protected void formLoad() {
        super.formLoad();
    }

    /**
     * Writes each row's Total as the sum of its site columns 3 through 27. The inner loop reaches
     * column 28 only after adding those columns, so the written value is complete. A row with 12
     * at '05 - BCD', -2 at '10 - BHL' and 0 elsewhere gets 10. It works on view rows through the
     * JTable and does nothing when the table has no rows.
     */
    private void refreshTotalCol() {
        if (resultTable.getRowCount() > 0) {
            for (int k = 0; k < resultTable.getRowCount(); k++) {
                double total = 0;
                for (int column = 0; column < resultTable.getColumnCount(); column++) {
                    if (column > 2 && column < 28) {
                        // The cast requires every site cell to hold a Double.
                        total += (Double) resultTable.getValueAt(k, column);
                    }
                    if (column == 28) {
                        // setValueAt goes through the JTable, so the total lands in the same
                        // sorted view row it was computed from.
                        resultTable.setValueAt(total, k, column);
                    }
                }
            }
        }
    }
}
