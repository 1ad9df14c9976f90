/*
 * Lists open purchase order lines from active order summaries, optionally limited to one supplier,
 * with the quantity still to be received. The base class runs the query and handles search and
 * selection. The result has seven columns, so a selection also collects the Balance column into
 * the secondary key list.
 */
package lookup;

import entity.Purchasing;

import java.awt.Frame;

import javax.persistence.EntityManager;

public class PurchasingDialog extends LookupDialog {

    public PurchasingDialog(Frame parent, String supplierCode, EntityManager entityManager) {
        super(parent, entityManager);
        setTitle("Purchasing List");
        query.append("SELECT PurchasingID 'ID'");
        query.append(",purchasing.PurchasingNo 'PO #' ");
        query.append(",item.ItemCode 'Code' ");
        query.append(",ItemDesc 'Description' ");
        query.append(",ItemSpecs 'Specs' ");
        query.append(",UnitOfMeasureDesc 'Unit' ");
        // Balance is ordered minus received quantity, so 10 ordered and 4 received shows 6.
        query.append(",OrderQuantity - ReceivedQuantity 'Balance' ");
        query.append("FROM purchasing ");
        query.append("JOIN item ");
        query.append("ON item.ItemCode = purchasing.ItemCode ");
        query.append("JOIN unitofmeasure ");
        query.append("ON item.BuyUnit = unitofmeasure.UnitOfMeasureCode ");
        query.append("JOIN purchasingsummary ");
        query.append("ON purchasingsummary.PurchasingNo = purchasing.PurchasingNo ");
        query.append("WHERE purchasingsummary.Status = 'A' ");
        // A null supplier code leaves out the supplier condition, so lines from every supplier are
        // listed.
        if(supplierCode != null){
            query.append("AND SupplierCode = '").append(escapeSql(supplierCode)).append("' ");
        }
        // Fully received lines, whose balance would be zero or less, are left out.
        query.append("AND OrderQuantity > ReceivedQuantity ");
        query.append("ORDER BY ItemDesc, ItemSpecs ");
        entityClass = Purchasing.class;
    }
}
