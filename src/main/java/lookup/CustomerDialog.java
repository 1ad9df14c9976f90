package lookup;

import entity.Customer;

import java.awt.Frame;

import javax.persistence.EntityManager;

/**
 * Lists active customers. A non-blank filter keeps only rows whose code or name contains it
 * (see the constructor); a null or blank filter keeps them all.
 */
public class CustomerDialog extends LookupDialog {

    public CustomerDialog(Frame parent, String filter, EntityManager entityManager) {
        super(parent, entityManager);

        setTitle("Customer List");

        query.append("SELECT CustomerCode 'Code' ");
        query.append(",CustomerName 'Name' ");
        query.append(",Address 'Address' ");
        query.append(",CellphoneNo 'Cellphone No' ");
        query.append("FROM customer ");
        query.append("WHERE Status = 'A' ");

        // The filter is text to look for, never SQL: null, "" and " " (what callers pass) add
        // nothing, and other text is escaped and must occur in the code or the name.
        if (filter != null && !filter.trim().isEmpty()) {
            String text = escapeSql(filter.trim());
            query.append("AND (INSTR(CustomerCode, '").append(text).append("') > 0 ");
            query.append("OR INSTR(CustomerName, '").append(text).append("') > 0) ");
        }

        query.append("ORDER BY CustomerName ");

        entityClass = Customer.class;
    }
}
