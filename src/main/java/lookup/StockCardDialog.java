/*
 * Shows the stock card of one item or one receiving line, optionally limited to one site. Each
 * active receiving appears as an In row and each withdrawal not in status C as an Out row, sorted
 * by date. After loading, format fills the Balance column with a running total of In minus Out
 * down the rows. Users whose group code is ADMIN get an extra price column in both halves of the
 * union, which keeps the two halves' column counts equal.
 */
package lookup;

import common.LoginInfo;

import java.awt.Frame;

import javax.persistence.EntityManager;

import renderer.AmountRenderer;
import renderer.DateRenderer;
import renderer.QuantityRenderer;

public class StockCardDialog extends LookupDialog {

    public StockCardDialog(Frame parent, String siteName, String itemCode, EntityManager entityManager) {
        super(parent, entityManager);
        setTitle("Stock Card");
        // Both halves of the UNION ALL must list the same number of columns in the same order. In
        // and Out are null on the side that does not apply, and Balance stays null until format
        // fills it.
        query.append("   SELECT receiving.ReceivingNo 'System #' ");
        query.append("         ,DATE(DocumentDate) 'Date' ");
        query.append("         ,SupplierName 'Supplier / Customer' ");
        query.append("         ,ReceiptNo 'Document #' ");
        query.append("         ,ReceivedQuantity 'In' ");
        query.append("         ,NULL 'Out' ");
        query.append("         ,NULL 'Balance' ");
        query.append("         ,PreparedBy 'User' ");
        // The ADMIN check is repeated in both halves and in format; all three must agree for
        // column 8 to exist.
        if (LoginInfo.getUser().getGroupCode().getGroupCode().equals("ADMIN")) {
            query.append("         ,Price ");
        }
        query.append("     FROM receivingsummary ");
        query.append("     JOIN receiving ");
        query.append("       ON receiving.ReceivingNo = receivingsummary.ReceivingNo ");
        query.append("     JOIN supplier ");
        query.append("       ON supplier.SupplierCode = receivingsummary.SupplierCode ");
        query.append("     JOIN site ");
        query.append("       ON site.SiteCode = receivingsummary.SiteCode ");
        // A value containing "-" is matched against ItemCode and anything else against
        // ReceivingID, so "AB-1" selects by item code and "123" by receiving ID. The same test is
        // repeated in the withdrawal half.
        if (itemCode.contains("-")) {
            query.append("    WHERE ItemCode = '").append(escapeSql(itemCode)).append("' ");
        } else {
            query.append("    WHERE ReceivingID = '").append(escapeSql(itemCode)).append("' ");
        }
        query.append("       AND site.status = 'A' ");
        // A null site name leaves out the site condition, so every active site is included.
        if (siteName != null) {
            query.append("      AND site.siteName = '").append(escapeSql(siteName)).append("' ");
        }
        query.append("      AND receivingsummary.Status = 'A' ");
        query.append("    UNION ALL ");
        query.append("   SELECT withdrawal.WithdrawalNo ");
        query.append("         ,DATE(DocumentDate) ");
        query.append("         ,CustomerName ");
        query.append("         ,DocumentNo ");
        query.append("         ,NULL ");
        query.append("         ,ReleasedQuantity ");
        query.append("         ,NULL ");
        query.append("         ,PreparedBy ");
        if (LoginInfo.getUser().getGroupCode().getGroupCode().equals("ADMIN")) {
            query.append("         ,withdrawal.Price ");
        }
        query.append("     FROM withdrawalsummary ");
        query.append("     JOIN withdrawal ");
        query.append("       ON withdrawal.WithdrawalNo = withdrawalsummary.WithdrawalNo ");
        query.append("     JOIN customer ");
        query.append("       ON customer.CustomerCode = withdrawalsummary.CustomerCode ");
        query.append("     JOIN site ");
        query.append("       ON site.SiteCode = withdrawalsummary.SiteCode ");
        if (itemCode.contains("-")) {
            query.append("    WHERE ItemCode = '").append(escapeSql(itemCode)).append("' ");
        } else {
            query.append("    WHERE ReceivingID = '").append(escapeSql(itemCode)).append("' ");
        }
        query.append("       AND site.status = 'A' ");
        if (siteName != null) {
            query.append("      AND site.siteName = '").append(escapeSql(siteName)).append("' ");
        }
        query.append("      AND withdrawalsummary.Status <> 'C' ");
        // Sorts by date and then by system number, so rows follow document order for the running
        // balance.
        query.append(" ORDER BY 2,1 ");
    }

    @Override
    protected void format() {
        QuantityRenderer quantityRenderer = new QuantityRenderer();
        table.getColumnModel().getColumn(1).setCellRenderer(new DateRenderer());
        table.getColumnModel().getColumn(4).setCellRenderer(quantityRenderer);
        table.getColumnModel().getColumn(5).setCellRenderer(quantityRenderer);
        table.getColumnModel().getColumn(6).setCellRenderer(quantityRenderer);
        if (LoginInfo.getUser().getGroupCode().getGroupCode().equals("ADMIN")) {
            table.getColumnModel().getColumn(8).setCellRenderer(new AmountRenderer());
        }
        // For each row, In is added and Out is subtracted before the total is written into column
        // 6. With rows In 10, Out 3 and In 5, the balances read 10, 7 and 12. The total depends on
        // the rows already being in date order from the query.
        double running = 0;
        for (int i = 0; i < table.getRowCount(); i++) {
            if (table.getValueAt(i, 4) != null) {
                running += Double.valueOf(table.getValueAt(i, 4).toString());
            }
            if (table.getValueAt(i, 5) != null) {
                running -= Double.valueOf(table.getValueAt(i, 5).toString());
            }
            table.setValueAt(running, i, 6);
        }
    }
}
