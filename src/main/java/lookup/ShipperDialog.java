package lookup;

import entity.Shipper;

import java.awt.Frame;

import javax.persistence.EntityManager;

/**
 * Lists active shippers. A non-blank filter keeps only rows whose code or name contains it
 * (see the constructor); a null or blank filter keeps them all.
 */
public class ShipperDialog extends LookupDialog {

    public ShipperDialog(Frame parent, String filter, EntityManager entityManager) {
        super(parent, entityManager);

        setTitle("Shipper List");

        query.append("SELECT ShipperCode 'Code' ");
        query.append(",ShipperName 'Name' ");
        query.append("FROM shipper ");
        query.append("WHERE Status = 'A' ");

        // The filter is text to look for, never SQL: null, "" and " " (what callers pass) add
        // nothing, and other text is escaped and must occur in the code or the name.
        if (filter != null && !filter.trim().isEmpty()) {
            String text = escapeSql(filter.trim());
            query.append("AND (INSTR(ShipperCode, '").append(text).append("') > 0 ");
            query.append("OR INSTR(ShipperName, '").append(text).append("') > 0) ");
        }

        query.append("ORDER BY ShipperName ");

        entityClass = Shipper.class;
    }
}
