/*
 * Lists active items of active item groups, optionally with cash price, card price and an on-hand
 * quantity column, and resolves a chosen row to an Item. The constructor chooses the columns and
 * format styles them, keyed on the resulting column count.
 */
package lookup;

import entity.Item;

import java.awt.Frame;

import javax.persistence.EntityManager;

import renderer.AmountRenderer;
import renderer.QuantityRenderer;

public class ItemDialog extends LookupDialog {

    public ItemDialog(Frame parent, String site, boolean includeQuantity, EntityManager entityManager) {
        super(parent, entityManager);

        setTitle("Item List");

        query.append("SELECT item.ItemCode 'Code' ");
        query.append(",ItemGroupDesc 'Brand' ");
        query.append(",ItemDesc 'Description' ");
        query.append(",ItemSpecs 'Specs' ");

        // With quantities, the query gains three columns, seven in all, which is what format
        // checks for.
        if (includeQuantity) {
            query.append(",SellingPrice 'Cash Price' ");
            query.append(",CardPrice 'Card Price' ");
            
            // Stock is receipts with status A minus withdrawals whose status is not C; IFNULL
            // turns a missing sum into 0. Example: 50 received and 12 withdrawn gives 38, and none
            // received with 5 withdrawn gives -5.
            if (site != null) {
                // backslashes and quotes are escaped so the value cannot end the SQL literal
                query.append(",IFNULL((SELECT SUM(ReceivedQuantity) FROM receiving JOIN receivingsummary on receiving.ReceivingNo = receivingsummary.ReceivingNo WHERE receiving.ItemCode = item.ItemCode AND receivingsummary.Status = 'A' AND receivingsummary.SiteCode = '").append(escapeSql(site)).append("'), 0) - IFNULL((SELECT SUM(ReceivedQuantity) FROM withdrawal JOIN withdrawalsummary ON withdrawalsummary.WithdrawalNo = withdrawal.WithdrawalNo WHERE ItemCode = item.ItemCode AND SiteCode = '").append(escapeSql(site)).append("' AND Status <> 'C'), 0) 'Qty' ");
            } else {
                // Without a site, receipts from every site count, but withdrawals count only at
                // sites with status A.
                query.append(",IFNULL((SELECT SUM(ReceivedQuantity) FROM receiving JOIN receivingsummary on receiving.ReceivingNo = receivingsummary.ReceivingNo WHERE receiving.ItemCode = item.ItemCode AND receivingsummary.Status = 'A'), 0) - IFNULL((SELECT SUM(ReceivedQuantity) FROM withdrawal JOIN withdrawalsummary ON withdrawalsummary.withdrawalNo = withdrawal.withdrawalNo JOIN site on site.siteCode = withdrawalsummary.siteCode WHERE ItemCode = item.ItemCode and site.status = 'A' AND withdrawalsummary.status <> 'C'), 0) 'Qty' ");
            }    
        }

        query.append("FROM item ");
        query.append("JOIN unitofmeasure ");
        query.append("ON item.BuyUnit = unitofmeasure.UnitOfMeasureCode ");
        query.append("JOIN itemgroup ");
        query.append("ON itemgroup.ItemGroupCode = item.ItemGroupCode ");
        query.append("WHERE item.Status = 'A' AND itemgroup.status ='A'");
        if (includeQuantity) {
            query.append("GROUP BY item.ItemCode ");
        }
        query.append("ORDER BY ItemDesc, ItemSpecs ");

        entityClass = Item.class;
    }

    /**
     * Only column widths and renderers change; the priced, seven-column layout gets money
     * renderers on both price columns and a quantity renderer on Qty.
     */
    @Override
    protected void format() {
        table.getColumnModel().getColumn(0).setMaxWidth(50);
        table.getColumnModel().getColumn(2).setPreferredWidth(200);

        // The priced layout applies only when the table has seven columns, which happens when the
        // constructor was given includeQuantity.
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
