package lookup;

import entity.User;

import java.awt.Frame;

import javax.persistence.EntityManager;

/**
 * Lists active users. A non-blank filter keeps only rows whose code or name contains it
 * (see the constructor); a null or blank filter keeps them all.
 */
public class UserDialog extends LookupDialog {

    public UserDialog(Frame parent, String filter, EntityManager entityManager) {
        super(parent, entityManager);

        setTitle("User List");

        query.append("SELECT UserCode 'Code' ");
        query.append(",UserName 'Name' ");
        query.append(",GroupCode 'Group' ");
        query.append("FROM `user` ");
        query.append("WHERE Status = 'A' ");

        // The filter is text to look for, never SQL: null, "" and " " (what callers pass) add
        // nothing, and other text is escaped and must occur in the code or the name.
        if (filter != null && !filter.trim().isEmpty()) {
            String text = escapeSql(filter.trim());
            query.append("AND (INSTR(UserCode, '").append(text).append("') > 0 ");
            query.append("OR INSTR(UserName, '").append(text).append("') > 0) ");
        }

        query.append("ORDER BY UserCode ");

        entityClass = User.class;
    }
}
