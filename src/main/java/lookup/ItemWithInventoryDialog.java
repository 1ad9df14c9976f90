/*
 * Builds the lookup list of active items in active groups that have positive stock at one site,
 * with brand, description, specs, cash and card prices and on-hand quantity. The constructor only
 * assembles the SQL text into the inherited query buffer. The base class runs that text in
 * loadData, calls format to size and render the columns, and then applies the search filter. The
 * result has seven columns, so selecting rows also collects the Qty column into the base class's
 * secondary key list.
 */
package lookup;

import entity.Item;

import java.awt.Frame;

import javax.persistence.EntityManager;

import renderer.AmountRenderer;
import renderer.QuantityRenderer;

public class ItemWithInventoryDialog extends LookupDialog {

    public ItemWithInventoryDialog(Frame parent, String site, EntityManager entityManager) {
        super(parent, entityManager);
        setTitle("Item List");
        query.append("SELECT  ");
        query.append("     item.ItemCode 'Code', ");
        query.append("     ItemGroupDesc 'Brand', ");
        query.append("     ItemDesc 'Description', ");
        query.append("     ItemSpecs 'Specs', ");
        query.append("     SellingPrice 'Cash Price', ");
        query.append("     CardPrice 'Card Price', ");
        // Qty comes from the joined inventory subquery, which nets received quantities against
        // withdrawn quantities per item for the site.
        query.append("     IFNULL(inventory.qty, 0) 'Qty' ");
        query.append("  FROM ");
        query.append("     item ");
        query.append("         JOIN ");
        query.append("     unitofmeasure ON item.BuyUnit = unitofmeasure.UnitOfMeasureCode ");
        query.append("         JOIN ");
        query.append("     itemgroup ON itemgroup.ItemGroupCode = item.ItemGroupCode ");
        query.append("         JOIN ");
        // The inner union adds two kinds of sums per item: positive sums from receiving summaries
        // with status A, and negative sums from withdrawal summaries not in status C. The outer
        // query then totals them per item, so 10 received and 4 withdrawn gives 10 + (-4) = 6.
        query.append("     (SELECT  ");
        query.append("         itemCode, SUM(qty) AS qty ");
        query.append("     FROM ");
        query.append("         (SELECT  ");
        query.append("         receiving.itemCode, SUM(ReceivedQuantity) AS qty ");
        query.append("     FROM ");
        query.append("         receiving ");
        query.append("     JOIN receivingsummary ON receiving.ReceivingNo = receivingsummary.ReceivingNo ");
        query.append("     WHERE ");
        query.append("         receivingsummary.Status = 'A' ");
        // The site goes inside a quoted literal, so it passes through escapeSql first; the same
        // value also filters the withdrawal branch.
        query.append("             AND receivingsummary.SiteCode = '").append(escapeSql(site)).append("'  ");
        query.append("     GROUP BY receiving.itemCode UNION ALL SELECT  ");
        query.append("         itemCode, SUM(ReceivedQuantity) * - 1 ");
        query.append("     FROM ");
        query.append("         withdrawal ");
        query.append("     JOIN withdrawalsummary ON withdrawalsummary.WithdrawalNo = withdrawal.WithdrawalNo ");
        query.append("     WHERE ");
        query.append("         SiteCode = '").append(escapeSql(site)).append("' ");
        query.append(" AND Status <> 'C' ");
        query.append("     GROUP BY itemCode) AS rawData ");
        query.append("     GROUP BY itemCode) AS inventory ON inventory.itemCode = item.itemCode ");
        query.append("  WHERE ");
        query.append("     item.Status = 'A' ");
        query.append("         AND itemgroup.status = 'A' ");
        // With the inner join, this keeps only items whose net stock is above zero, so an item
        // with 6 received and 6 withdrawn is left out.
        query.append("         AND inventory.qty > 0 ");
        query.append("  GROUP BY item.ItemCode ");
        query.append("  ORDER BY ItemDesc , ItemSpecs ");
        entityClass = Item.class;
    }

    @Override
    protected void format() {
        table.getColumnModel().getColumn(0).setMaxWidth(50);
        table.getColumnModel().getColumn(2).setPreferredWidth(200);
        // Widths for columns 0 and 2 are set first; the price and quantity renderers are added
        // only when the seven expected columns are present.
        if (table.getColumnModel().getColumnCount() == 7) {
            table.getColumnModel().getColumn(4).setMaxWidth(70);
            table.getColumnModel().getColumn(4).setCellRenderer(new AmountRenderer());
            table.getColumnModel().getColumn(5).setMaxWidth(70);
            table.getColumnModel().getColumn(5).setCellRenderer(new AmountRenderer());
            table.getColumnModel().getColumn(6).setMaxWidth(50);
            table.getColumnModel().getColumn(6).setCellRenderer(new QuantityRenderer());
        }
    }
}
