/*
 * Lists active delivery receipts containing one item, optionally between two delivery dates, with
 * per-receipt quantity and amount totals. The constructor builds the SQL and format applies date,
 * quantity and amount renderers.
 */
package lookup;

import java.awt.Frame;
import java.util.Date;

import javax.persistence.EntityManager;

import renderer.AmountRenderer;
import renderer.DateRenderer;
import renderer.QuantityRenderer;

public class DeliveryReceiptDetailsDialog extends LookupDialog {

    public DeliveryReceiptDetailsDialog(Frame parent, String itemCode, Date fromDate, Date toDate, EntityManager entityManager) {
        super(parent, entityManager);

        setTitle("Transaction List");

        query.append("   SELECT DeliveryDate 'Date' ");
        query.append("         ,CustomerName 'Customer' ");
        query.append("         ,SUM(ReleasedQuantity) 'Quantity' ");
        query.append("         ,SUM(withdrawal.Amount) 'Total Amount' ");
        query.append("     FROM withdrawalsummary ");
        query.append("     JOIN withdrawal ");
        query.append("       ON withdrawal.WithdrawalNo = withdrawalsummary.WithdrawalNo ");
        query.append("     JOIN customer ON customer.customerCode = withdrawalsummary.customerCode ");
        query.append("    WHERE withdrawalsummary.Status = 'A'  ");
        // backslashes and quotes are escaped so the value cannot end the SQL literal
        query.append("    AND withdrawal.ItemCode = '").append(escapeSql(itemCode)).append("' ");

        // Both date bounds are inclusive, and a null bound leaves that side open.
        if (fromDate != null) {
            query.append("  AND DeliveryDate >= '").append(sqlDateFormat.format(fromDate)).append("' ");
        }

        if (toDate != null) {
            query.append("  AND DeliveryDate <= '").append(sqlDateFormat.format(toDate)).append("' ");
        }

        // Grouping by withdrawal number gives one row per receipt. Example: lines of 3 and 2 units
        // of the item on one receipt show as 5.
        query.append(" GROUP BY withdrawalsummary.WithdrawalNo ");
        query.append(" ORDER BY DeliveryDate ");
    }

    /**
     * Indexes follow the SELECT order: 0 Date, 2 Quantity and 3 Total Amount.
     */
    @Override
    protected void format() {
        table.getColumnModel().getColumn(0).setCellRenderer(new DateRenderer());
        table.getColumnModel().getColumn(2).setCellRenderer(new QuantityRenderer());

        table.getColumnModel().getColumn(3).setCellRenderer(new AmountRenderer());
    }
}
