package lookup;

import entity.Series;

import java.awt.Frame;

import javax.persistence.EntityManager;

/**
 * Lists series. A non-blank filter keeps only rows whose code or description contains it
 * (see the constructor); a null or blank filter keeps them all.
 */
public class SeriesDialog extends LookupDialog {

    public SeriesDialog(Frame parent, String filter, EntityManager entityManager) {
        super(parent, entityManager);

        setTitle("Series List");

        query.append("SELECT SeriesCode 'Code' ");
        query.append(",SeriesDesc 'Description' ");
        query.append(",LastSeries 'Last Series' ");
        query.append(",SeriesLength 'Length' ");
        query.append("FROM series ");
        query.append("WHERE 1=1 ");

        // The filter is text to look for, never SQL: null, "" and " " (what callers pass) add
        // nothing, and other text is escaped and must occur in the code or the description.
        if (filter != null && !filter.trim().isEmpty()) {
            String text = escapeSql(filter.trim());
            query.append("AND (INSTR(SeriesCode, '").append(text).append("') > 0 ");
            query.append("OR INSTR(SeriesDesc, '").append(text).append("') > 0) ");
        }

        query.append("ORDER BY SeriesCode ");

        entityClass = Series.class;
    }
}
