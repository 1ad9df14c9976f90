/*
 * Builds a lookup of the withdrawal lines delivered on one given day, joining each line to its
 * item, unit and summary rows, and sets renderers on its number columns. The SQL goes into the
 * inherited query buffer, and the row type is Withdrawal.
 */
package lookup;

import entity.Withdrawal;

import java.awt.Frame;
import java.util.Date;

import javax.persistence.EntityManager;

import renderer.AmountRenderer;
import renderer.QuantityRenderer;

public class WithdrawalDialog extends LookupDialog {
    boolean isPayment;
    
    public WithdrawalDialog(Frame parent, Date date, EntityManager em) {
        super(parent, em);
        query.append("SELECT withdrawal.WithdrawalID 'ID' ");
        query.append(",withdrawal.WithdrawalNo 'System #' ");
        query.append(",ItemDesc 'Description' ");
        query.append(",ItemSpecs 'Specs' ");
        query.append(",withdrawal.ReceivedQuantity 'Quantity' ");
        query.append(",UnitOfMeasureDesc 'Unit' ");
        query.append(",withdrawal.Amount 'Amount' ");
        query.append("FROM withdrawal ");
        query.append("JOIN item ");
        query.append("ON item.ItemCode = withdrawal.ItemCode ");
        query.append("JOIN unitofmeasure ");
        query.append("ON item.BuyUnit = unitofmeasure.UnitOfMeasureCode ");
        query.append("JOIN withdrawalsummary ");
        query.append("ON withdrawalsummary.WithdrawalNo = withdrawal.WithdrawalNo ");
        // Only the calendar day of DeliveryDate is compared, using the inherited sqlDateFormat;
        // the column order above fixes the indexes used in format.
        query.append("WHERE DATE(DeliveryDate) = '").append(sqlDateFormat.format(date)).append("' ");
        query.append("ORDER BY withdrawal.WithdrawalNo, Seq ");
        entityClass = Withdrawal.class;
    }

    @Override
    protected void format(){
        // Indexes count from zero in SELECT order, so 4 is Quantity and 6 is Amount.
        table.getColumnModel().getColumn(4).setCellRenderer(new QuantityRenderer());
        table.getColumnModel().getColumn(6).setCellRenderer(new AmountRenderer());
    }
}
