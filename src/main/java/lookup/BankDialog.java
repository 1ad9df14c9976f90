package lookup;

import entity.Bank;

import java.awt.Frame;

import javax.persistence.EntityManager;

/**
 * Lists active banks. A non-blank filter keeps only rows whose code or name contains it
 * (see the constructor); a null or blank filter keeps them all.
 */
public class BankDialog extends LookupDialog {

    public BankDialog(Frame parent, String filter, EntityManager entityManager) {
        super(parent, entityManager);

        setTitle("Bank List");

        query.append("SELECT BankCode 'Code' ");
        query.append(",BankName 'Name' ");
        query.append(",Branch 'Branch' ");
        query.append("FROM bank ");
        query.append("WHERE Status = 'A' ");

        // The filter is text to look for, never SQL: null, "" and " " (what callers pass) add
        // nothing, and other text is escaped and must occur in the code or the name.
        if (filter != null && !filter.trim().isEmpty()) {
            String text = escapeSql(filter.trim());
            query.append("AND (INSTR(BankCode, '").append(text).append("') > 0 ");
            query.append("OR INSTR(BankName, '").append(text).append("') > 0) ");
        }

        query.append("ORDER BY BankName ");

        entityClass = Bank.class;
    }
}
