/*
 * Lists active items of the BRANCHMEAT item group with their buy-unit names, sorted by description
 * and specs, and resolves the chosen row to an Item.
 */
package lookup;

import entity.Item;

import java.awt.Frame;

import javax.persistence.EntityManager;

public class BranchItemDialog extends LookupDialog {

    public BranchItemDialog(Frame parent, EntityManager entityManager) {
        super(parent, entityManager);

        setTitle("Item List");

        query.append("SELECT ItemCode 'Code' ");
        query.append(",ItemDesc 'Description' ");
        query.append(",ItemSpecs 'Specs' ");
        query.append(",UnitOfMeasureDesc 'Unit' ");
        query.append("FROM item ");
        query.append("JOIN unitofmeasure ");
        query.append("ON item.BuyUnit = unitofmeasure.UnitOfMeasureCode ");
        query.append("WHERE item.Status = 'A' ");
        query.append("AND ItemGroupCode = 'BRANCHMEAT' ");
        query.append("ORDER BY ItemDesc, ItemSpecs ");

        // Selections are loaded as Item, keyed by the first column, ItemCode.
        entityClass = Item.class;
    }
}
