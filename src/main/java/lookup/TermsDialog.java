package lookup;

import entity.Terms;

import java.awt.Frame;

import javax.persistence.EntityManager;

/**
 * Lists active terms. A non-blank filter keeps only rows whose code or description contains it
 * (see the constructor); a null or blank filter keeps them all.
 */
public class TermsDialog extends LookupDialog {

    public TermsDialog(Frame parent, String filter, EntityManager entityManager) {
        super(parent, entityManager);

        setTitle("Terms List");

        query.append("SELECT TermCode 'Code' ");
        query.append(",TermDesc 'Description' ");
        query.append("FROM terms ");
        query.append("WHERE Status = 'A' ");

        // The filter is text to look for, never SQL: null, "" and " " (what callers pass) add
        // nothing, and other text is escaped and must occur in the code or the description.
        if (filter != null && !filter.trim().isEmpty()) {
            String text = escapeSql(filter.trim());
            query.append("AND (INSTR(TermCode, '").append(text).append("') > 0 ");
            query.append("OR INSTR(TermDesc, '").append(text).append("') > 0) ");
        }

        query.append("ORDER BY TermDesc ");

        entityClass = Terms.class;
    }
}
