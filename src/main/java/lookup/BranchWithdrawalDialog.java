/*
 * Lists withdrawal lines with item, unit, price and amount, optionally limited to one customer,
 * and resolves a chosen row to a Withdrawal. The constructor builds the SQL text, and format sizes
 * the columns and formats money values.
 */
package lookup;

import entity.Withdrawal;

import java.awt.Frame;

import javax.persistence.EntityManager;

import renderer.AmountRenderer;

public class BranchWithdrawalDialog extends LookupDialog {

    public BranchWithdrawalDialog(Frame parent, String customerCode, EntityManager entityManager) {
        super(parent, entityManager);

        setTitle("Withdrawal List");

        query.append("SELECT withdrawal.WithdrawalID 'ID' ");
        query.append(",withdrawal.WithdrawalNo 'DR #' ");
        query.append(",ItemDesc 'Description' ");
        query.append(",ItemSpecs 'Specs' ");
        query.append(",withdrawal.ReceivedQuantity 'Quantity' ");
        query.append(",UnitOfMeasureDesc 'Unit' ");
        query.append(",withdrawal.Price 'Price' ");
        query.append(",withdrawal.Amount 'Amount' ");
        query.append("FROM withdrawal ");
        query.append("JOIN item ");
        query.append("ON item.ItemCode = withdrawal.ItemCode ");
        query.append("JOIN unitofmeasure ");
        query.append("ON item.BuyUnit = unitofmeasure.UnitOfMeasureCode ");
        query.append("JOIN withdrawalsummary ");
        query.append("ON withdrawalsummary.WithdrawalNo = withdrawal.WithdrawalNo ");
        // "1=1" lets the optional customer condition always begin with AND.
        query.append("WHERE 1=1 ");

        // A null customerCode leaves every customer's withdrawals in the list.
        if (customerCode != null) {
            // backslashes and quotes are escaped so the value cannot end the SQL literal
            query.append("AND CustomerCode = '").append(escapeSql(customerCode)).append("' ");
        }

        query.append("ORDER BY ItemDesc, ItemSpecs ");

        entityClass = Withdrawal.class;
    }

    /**
     * Column indexes follow the SELECT order: 2 Description, 3 Specs, 6 Price and 7 Amount;
     * changing the query order shifts these.
     */
    @Override
    protected void format() {
        table.getColumnModel().getColumn(2).setPreferredWidth(200);
        table.getColumnModel().getColumn(3).setPreferredWidth(100);
        table.getColumnModel().getColumn(6).setPreferredWidth(50);
        table.getColumnModel().getColumn(7).setPreferredWidth(50);

        table.getColumnModel().getColumn(6).setCellRenderer(new AmountRenderer());
        table.getColumnModel().getColumn(7).setCellRenderer(new AmountRenderer());
    }
}
