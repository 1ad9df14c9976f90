package lookup;

import entity.Site;

import java.awt.Frame;

import javax.persistence.EntityManager;

/**
 * Lists active sites. A non-blank filter keeps only rows whose code or name contains it
 * (see the constructor); a null or blank filter keeps them all.
 */
public class SiteDialog extends LookupDialog {

    public SiteDialog(Frame parent, String filter, EntityManager entityManager) {
        super(parent, entityManager);

        setTitle("Site List");

        query.append("SELECT SiteCode 'Code' ");
        query.append(",SiteName 'Name' ");
        query.append("FROM site ");
        query.append("WHERE Status = 'A' ");

        // The filter is text to look for, never SQL: null, "" and " " (what callers pass) add
        // nothing, and other text is escaped and must occur in the code or the name.
        if (filter != null && !filter.trim().isEmpty()) {
            String text = escapeSql(filter.trim());
            query.append("AND (INSTR(SiteCode, '").append(text).append("') > 0 ");
            query.append("OR INSTR(SiteName, '").append(text).append("') > 0) ");
        }

        query.append("ORDER BY SiteCode ");

        entityClass = Site.class;
    }
}
