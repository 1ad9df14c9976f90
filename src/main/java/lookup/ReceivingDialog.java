/*
 * Lists receiving lines from active receiving summaries with item group, description, a barcode
 * text, both prices and the remaining quantity; format then sets column widths and renderers. The
 * query has seven columns, so a selection also collects the Qty column into the secondary key
 * list.
 */
package lookup;

import entity.Receiving;

import java.awt.Frame;

import javax.persistence.EntityManager;

import renderer.AmountRenderer;
import renderer.QuantityRenderer;

public class ReceivingDialog extends LookupDialog {

    public ReceivingDialog(Frame parent, String filter, EntityManager entityManager) {
        super(parent, entityManager);
        setTitle("Receiving List");
        query.append("SELECT ReceivingID 'ID'");
        query.append(",ItemGroupDesc 'Group' ");
        query.append(",ItemDesc 'Description' ");
        // Barcode is the item code followed by "/" and the specs when specs are present: code A1
        // with specs 2L reads A1/2L, and with no specs just A1.
        query.append(",CONCAT(item.ItemCode, IFNULL(CONCAT('/', ItemSpecs), '')) 'Barcode' ");
        query.append(",SellingPrice 'Cash Price' ");
        query.append(",CardPrice 'Card Price' ");
        // Groups with Inventory 0 show no quantity; all other groups show received minus issued.
        query.append(",CASE WHEN itemgroup.Inventory = 0 THEN NULL ELSE ReceivedQuantity - IssuedQuantity END 'Qty' ");
        query.append("FROM receiving ");
        query.append("JOIN item ");
        query.append("ON item.ItemCode = receiving.ItemCode ");
        query.append("JOIN unitofmeasure ");
        query.append("ON item.BuyUnit = unitofmeasure.UnitOfMeasureCode ");
        query.append("JOIN itemgroup ");
        query.append("ON item.ItemGroupCode = itemgroup.ItemGroupCode ");
        query.append("JOIN receivingsummary ");
        query.append("ON receivingsummary.ReceivingNo = receiving.ReceivingNo ");
        query.append("WHERE receivingsummary.Status = 'A' ");
        // A null filter lists every line. Otherwise only lines with more than 0.01 left, or lines
        // from non-inventory groups, are kept. The caller's filter text is appended right after
        // this and before ORDER BY, so it has to begin with its own connective such as AND.
        if (filter != null) {
            query.append("AND (ReceivedQuantity - IssuedQuantity > 0.01 OR itemgroup.Inventory = 0) ");
            query.append(filter);
        }
        // ReceivingID breaks ties between lines with the same description and specs.
        query.append("ORDER BY ItemDesc, ItemSpecs, ReceivingID ");
        entityClass = Receiving.class;
    }

    @Override
    protected void format() {
        table.getColumnModel().getColumn(0).setMaxWidth(40);
        table.getColumnModel().getColumn(2).setPreferredWidth(300);
        table.getColumnModel().getColumn(4).setCellRenderer(new AmountRenderer());
        table.getColumnModel().getColumn(4).setMaxWidth(80);
        table.getColumnModel().getColumn(5).setCellRenderer(new AmountRenderer());
        table.getColumnModel().getColumn(5).setMaxWidth(80);
        table.getColumnModel().getColumn(6).setCellRenderer(new QuantityRenderer());
        table.getColumnModel().getColumn(6).setMaxWidth(50);
    }
}
