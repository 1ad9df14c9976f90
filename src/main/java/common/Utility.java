package common;

import entity.Supplier;

import java.util.Calendar;
import java.util.Date;

import javax.persistence.EntityManager;

/**
 * Static helpers shared by forms: the audit log, date arithmetic and null-safe conversions.
 */
public class Utility {

    private Utility() {
    }

    /**
     * Writes one row to the audit table {@code log}, read back by the Audit Logs report, e.g.
     * ("Customer", "Edit", "Name", "C-0001", "Juan", "Juan Cruz", "admin", em). The date is the
     * database server's current time; the field name (empty for an add) goes to its own column.
     * <p>
     * The row is written through the given entity manager, which must have an active transaction;
     * it is committed or rolled back with the rest of that transaction.
     */
    public static void addLog(String module, String action, String field, String pk,
            String oldData, String newData, String user, EntityManager em) {
        em.createNativeQuery("INSERT INTO log (LOGDATE, module, Action, Field, pk, oldData, newData, `user`) "
                + "VALUES (NOW(), ?, ?, ?, ?, ?, ?, ?)")
                .setParameter(1, module)
                .setParameter(2, action)
                .setParameter(3, field)
                .setParameter(4, pk)
                .setParameter(5, oldData)
                .setParameter(6, newData)
                .setParameter(7, user)
                .executeUpdate();
    }

    /**
     * The date moved by the given number of days; a negative number goes back, so addDays(-5, date)
     * is five days earlier. The time of day is kept. A null date gives null.
     */
    public static Date addDays(int days, Date date) {
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    /**
     * The text, or "" for null.
     */
    public static String getValue(String value) {
        return value == null ? "" : value;
    }

    /**
     * The number, or 0 for null.
     */
    public static double getValue(Double value) {
        return value == null ? 0 : value;
    }

    /**
     * An Integer from a number or from text such as " 123 ". Null, and text that is not a whole
     * number (e.g. "12a" or "1-2"), give null instead of an exception, so callers can still run
     * their own check and message.
     */
    public static Integer toInt(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return Integer.valueOf(value.toString().trim());
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    /**
     * A Double from any number type a query returns (Double, BigDecimal, Long, ...) or from text.
     * Null and text that is not a number give null.
     */
    public static Double toDouble(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        try {
            return Double.valueOf(value.toString().trim());
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    /**
     * The supplier with the given code, or null when there is none or the code is null.
     */
    public static Supplier findSupplierByCode(String code, EntityManager em) {
        if (code == null) {
            return null;
        }
        return em.find(Supplier.class, code);
    }
}
