package lookup;

import entity.Usergroup;

import java.awt.Frame;

import javax.persistence.EntityManager;

/**
 * Lists active user groups. A non-blank filter keeps only rows whose code or description contains it
 * (see the constructor); a null or blank filter keeps them all.
 */
public class UsergroupDialog extends LookupDialog {

    public UsergroupDialog(Frame parent, String filter, EntityManager entityManager) {
        super(parent, entityManager);

        setTitle("User Group List");

        query.append("SELECT GroupCode 'Code' ");
        query.append(",GroupDesc 'Description' ");
        query.append("FROM usergroup ");
        query.append("WHERE Status = 'A' ");

        // The filter is text to look for, never SQL: null, "" and " " (what callers pass) add
        // nothing, and other text is escaped and must occur in the code or the description.
        if (filter != null && !filter.trim().isEmpty()) {
            String text = escapeSql(filter.trim());
            query.append("AND (INSTR(GroupCode, '").append(text).append("') > 0 ");
            query.append("OR INSTR(GroupDesc, '").append(text).append("') > 0) ");
        }

        query.append("ORDER BY GroupDesc ");

        entityClass = Usergroup.class;
    }
}
