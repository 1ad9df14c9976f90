package lookup;

import entity.Supplier;

import java.awt.Frame;

import javax.persistence.EntityManager;

/**
 * Lists active suppliers. A non-blank filter keeps only rows whose code or name contains it
 * (see the constructor); a null or blank filter keeps them all.
 */
public class SupplierDialog extends LookupDialog {

    public SupplierDialog(Frame parent, String filter, EntityManager entityManager) {
        super(parent, entityManager);

        setTitle("Supplier List");

        query.append("SELECT SupplierCode 'Code' ");
        query.append(",SupplierName 'Name' ");
        query.append("FROM supplier ");
        query.append("WHERE Status = 'A' ");

        // The filter is text to look for, never SQL: null, "" and " " (what callers pass) add
        // nothing, and other text is escaped and must occur in the code or the name.
        if (filter != null && !filter.trim().isEmpty()) {
            String text = escapeSql(filter.trim());
            query.append("AND (INSTR(SupplierCode, '").append(text).append("') > 0 ");
            query.append("OR INSTR(SupplierName, '").append(text).append("') > 0) ");
        }

        query.append("ORDER BY SupplierName ");

        entityClass = Supplier.class;
    }
}
