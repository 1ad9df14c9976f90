/*
 * Lists active items of active item groups with an on-hand quantity for purchasing, optionally
 * limited to one site, and resolves a chosen row to an Item. The constructor builds the SQL and
 * format sizes and renders columns.
 */
package lookup;

import entity.Item;

import java.awt.Frame;

import javax.persistence.EntityManager;

import renderer.AmountRenderer;
import renderer.QuantityRenderer;

public class ItemDialogForPurchase extends LookupDialog {

    /**
     * Delegates with a null site, so quantities cover all sites; the filter argument is accepted
     * but not used in the query.
     */
    public ItemDialogForPurchase(Frame parent, String filter, EntityManager entityManager) {
        this(parent, null, filter, entityManager);
    }

    /**
     * The SELECT yields Code, Brand, Description, Specs and Qty in that order.
     */
    public ItemDialogForPurchase(Frame parent, String site, String filter,
            EntityManager entityManager) {
        super(parent, entityManager);

        setTitle("Item List");

        query.append("SELECT item.ItemCode 'Code' ");
        query.append(",ItemGroupDesc 'Brand' ");
        query.append(",ItemDesc 'Description' ");
        query.append(",ItemSpecs 'Specs' ");

        // Here receipts and withdrawals count in any status except C. With a site, both count
        // that site only. Example: 30 received and 8 withdrawn gives 22.
        if (site != null) {
            // backslashes and quotes are escaped so the value cannot end the SQL literal
            query.append(",IFNULL((SELECT SUM(ReceivedQuantity) FROM receiving JOIN receivingsummary on receiving.ReceivingNo = receivingsummary.ReceivingNo WHERE receiving.ItemCode = item.ItemCode AND receivingsummary.Status <> 'C' AND receivingsummary.SiteCode = '").append(escapeSql(site)).append("'), 0) - IFNULL((SELECT SUM(ReceivedQuantity) FROM withdrawal JOIN withdrawalsummary ON withdrawalsummary.WithdrawalNo = withdrawal.WithdrawalNo WHERE ItemCode = item.ItemCode AND SiteCode = '").append(escapeSql(site)).append("' AND Status <> 'C'), 0) 'Qty' ");
        } else {
            // Without a site, withdrawals count only at active sites.
            query.append(",IFNULL((SELECT SUM(ReceivedQuantity) FROM receiving JOIN receivingsummary on receiving.ReceivingNo = receivingsummary.ReceivingNo WHERE receiving.ItemCode = item.ItemCode AND receivingsummary.Status <> 'C'), 0) - IFNULL((SELECT SUM(ReceivedQuantity) FROM withdrawal JOIN withdrawalsummary ON withdrawalsummary.withdrawalNo = withdrawal.withdrawalNo JOIN site on site.siteCode = withdrawalsummary.siteCode WHERE ItemCode = item.ItemCode and site.status = 'A' AND withdrawalsummary.status <> 'C'), 0) 'Qty' ");
        }


        query.append("FROM item ");
        query.append("JOIN unitofmeasure ");
        query.append("ON item.BuyUnit = unitofmeasure.UnitOfMeasureCode ");
        query.append("JOIN itemgroup ");
        query.append("ON itemgroup.ItemGroupCode = item.ItemGroupCode ");
        // Only items that have status A and whose group also has status A are listed.
        query.append("WHERE item.Status = 'A' AND itemgroup.status = 'A' ");
        query.append("ORDER BY ItemDesc, ItemSpecs ");

        // Selections load as Item, keyed by the first column, ItemCode.
        entityClass = Item.class;
    }

    /**
     * Column 0 is capped at 50 pixels and column 2 is widened to 200 pixels.
     */
    @Override
    protected void format() {
        table.getColumnModel().getColumn(0).setMaxWidth(50);
        table.getColumnModel().getColumn(2).setPreferredWidth(200);

        // The price and quantity renderers apply only when the table has seven columns.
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
