package lookup;

import entity.Itemgroup;

import java.awt.Frame;

import javax.persistence.EntityManager;

/**
 * Lists active item groups. A non-blank filter keeps only rows whose code or description contains it
 * (see the constructor); a null or blank filter keeps them all.
 */
public class ItemgroupDialog extends LookupDialog {

    public ItemgroupDialog(Frame parent, String filter, EntityManager entityManager) {
        super(parent, entityManager);

        setTitle("Item Group List");

        query.append("SELECT ItemGroupCode 'Code' ");
        query.append(",ItemGroupDesc 'Description' ");
        query.append("FROM itemgroup ");
        query.append("WHERE Status = 'A' ");

        // The filter is text to look for, never SQL: null, "" and " " (what callers pass) add
        // nothing, and other text is escaped and must occur in the code or the description.
        if (filter != null && !filter.trim().isEmpty()) {
            String text = escapeSql(filter.trim());
            query.append("AND (INSTR(ItemGroupCode, '").append(text).append("') > 0 ");
            query.append("OR INSTR(ItemGroupDesc, '").append(text).append("') > 0) ");
        }

        query.append("ORDER BY ItemGroupDesc ");

        entityClass = Itemgroup.class;
    }
}
