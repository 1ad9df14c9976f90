package lookup;

import entity.Unitofmeasure;

import java.awt.Frame;

import javax.persistence.EntityManager;

/**
 * Lists active units of measure. A non-blank filter keeps only rows whose code or description contains it
 * (see the constructor); a null or blank filter keeps them all.
 */
public class UnitofmeasureDialog extends LookupDialog {

    public UnitofmeasureDialog(Frame parent, String filter, EntityManager entityManager) {
        super(parent, entityManager);

        setTitle("Unit of Measure List");

        query.append("SELECT UnitOfMeasureCode 'Code' ");
        query.append(",UnitOfMeasureDesc 'Description' ");
        query.append("FROM unitofmeasure ");
        query.append("WHERE Status = 'A' ");

        // The filter is text to look for, never SQL: null, "" and " " (what callers pass) add
        // nothing, and other text is escaped and must occur in the code or the description.
        if (filter != null && !filter.trim().isEmpty()) {
            String text = escapeSql(filter.trim());
            query.append("AND (INSTR(UnitOfMeasureCode, '").append(text).append("') > 0 ");
            query.append("OR INSTR(UnitOfMeasureDesc, '").append(text).append("') > 0) ");
        }

        query.append("ORDER BY UnitOfMeasureDesc ");

        entityClass = Unitofmeasure.class;
    }
}
