/*
 * Copies records between a local database (persistence unit "PU") and a remote one
 * ("WisechoicePU") through JPA. Sales and assembly documents go from local to remote: raw SQL
 * first deletes any remote copy under the same number, then the entity graph is persisted with its
 * line IDs cleared, and the local row is flagged sent afterwards. Items, promos, customers, users,
 * suppliers, terms and the site go from remote to local by merge, one transaction per record.
 * Approved receivings go from remote to local for one site, keeping only inventory lines and then
 * flagging the remote row sent. Customer points are recomputed on the remote side by
 * recomputePoints before customers are merged locally; every public method builds its own managers
 * and reports exceptions by printing them instead of throwing.
 */
package common;

import entity.Customer;
import entity.Item;
import entity.Promo;
import entity.Receiving;
import entity.Receivingsummary;
import entity.Site;
import entity.Supplier;
import entity.Terms;
import entity.User;
import entity.Withdrawal;
import entity.Withdrawalsummary;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Persistence;
import javax.persistence.Query;
import javax.swing.JOptionPane;

/**
 * Holds no state: every method is static and works only on managers it creates itself, so the
 * methods can be called in any order.
 */
public class DataSync {

    // Runs a DELETE statement whose single parameter is the given document number
    private static void deleteByNo(Connection conn, String sql, String no) throws SQLException {
        // The statement is closed by try-with-resources, but nothing is committed here; each
        // caller runs all of its deletes and then calls conn.commit() itself.
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setString(1, no);
            ps.executeUpdate();
        }
    }

    // Recomputes the customer's points on the remote database (earned points from
    // purchases minus amounts paid with points) and stores them as the discount
    private static void recomputePoints(EntityManager remoteEntityManager, Customer customer) {
        // If the caller already has a remote transaction open, it is joined and then committed at
        // the end of this method along with the update.
        if (!remoteEntityManager.getTransaction().isActive()) {
            remoteEntityManager.getTransaction().begin();
        }
        // Customers C-0000 and C-0001 never have their discount recalculated; for them this method
        // only begins and commits an empty transaction.
        if (!customer.getCustomerCode().equals("C-0000") && !customer.getCustomerCode().equals("C-0001")) {
            StringBuilder sb = new StringBuilder();
            sb.append("  SELECT sum(`Points`) FROM (");
            // Earned points are floored per withdrawal, not over the total. For a 'W' customer
            // with purchases of 450 and 350, FLOOR(450/200)=2 plus FLOOR(350/200)=1 gives 3, not
            // FLOOR(800/200)=4. Other customer types divide by 100 instead.
            sb.append("  SELECT FLOOR(SUM(Amount) / CASE WHEN customer.Type = 'W' THEN 200 ELSE 100 END) AS 'Points'");
            sb.append("    FROM withdrawalsummary ");
            sb.append("    JOIN withdrawal ");
            sb.append("      ON withdrawal.WithdrawalNo = withdrawalsummary.WithdrawalNo ");
            sb.append("    JOIN customer ");
            sb.append("      ON customer.Customercode = withdrawalsummary.CustomerCode ");
            sb.append("   WHERE withdrawalsummary.CustomerCode = ?1 ");
            sb.append("     AND TermCode <> 'POINTS' ");
            sb.append("GROUP BY withdrawalsummary.WithdrawalNo ");
            sb.append("   UNION ALL ");
            // Withdrawals paid with the POINTS term are added back negated, so spending reduces
            // the balance. For example, 3 earned points minus a 2-point payment leaves 1.
            sb.append("  SELECT SUM(Amount * -1)");
            sb.append("    FROM withdrawalsummary ");
            sb.append("    JOIN withdrawal ");
            sb.append("      ON withdrawal.WithdrawalNo = withdrawalsummary.WithdrawalNo ");
            sb.append("    JOIN customer ");
            sb.append("      ON customer.Customercode = withdrawalsummary.CustomerCode ");
            sb.append("   WHERE withdrawalsummary.CustomerCode = ?1 ");
            sb.append("     AND TermCode = 'POINTS' ");
            sb.append("GROUP BY withdrawalsummary.WithdrawalNo ");
            sb.append(") as `temp` ");

            // The outer SUM always yields one row. That value is null when the customer has no
            // matching withdrawals, and in that case the discount is left unchanged.
            List<Double> points = remoteEntityManager.createNativeQuery(sb.toString())
                    .setParameter(1, customer.getCustomerCode()).getResultList();
            if (!points.isEmpty() && points.get(0) != null) {
                // A negative balance is stored as 0. This bulk UPDATE goes straight to the
                // database and does not change Customer instances already loaded, which is why
                // callers refresh the customer afterwards.
                remoteEntityManager
                        .createQuery("UPDATE Customer c SET c.discount = :points WHERE c.customerCode = :code ")
                        .setParameter("points",
                                points.get(0) < 0 ? Float.valueOf("0.0") : Float.valueOf(points.get(0).floatValue()))
                        .setParameter("code", customer.getCustomerCode()).executeUpdate();

            }
        }
        // The commit makes the new discount visible to the refresh and to customer(String), which
        // callers run next.
        if (remoteEntityManager.getTransaction().isActive()) {
            remoteEntityManager.getTransaction().commit();
        }
    }

    /**
     * Sends the withdrawals delivered on one day whose status is not 'C', whether or not they were
     * already sent. It then recomputes points for each customer involved and copies those
     * customers back to the local database.
     */
    public static void sales(Date date) {
        try {
            System.out.println("SALES BEGIN");
            // Retrieves data from local database
            EntityManager localEntityManager = Persistence.createEntityManagerFactory("PU").createEntityManager();
            // Saves data to remote database
            EntityManager remoteEntityManager = Persistence.createEntityManagerFactory("WisechoicePU").createEntityManager();

            // retrieve withdrawalsummary and withdrawal from local database with status
            // other than 'C' and delivered on the given date
            Query withdrawalsummaryQuery = localEntityManager.createQuery(
                    "SELECT w FROM Withdrawalsummary w WHERE w.status <> 'C' AND w.withdrawalNo LIKE 'WD%' AND FUNCTION('DATE',w.deliveryDate) = FUNCTION('DATE', :date)");
            // FUNCTION('DATE', ...) on both sides compares calendar days only. A summary delivered
            // at 17:45 therefore matches a parameter holding midnight of the same day.
            withdrawalsummaryQuery.setParameter("date", date);
            // The refresh hint makes the query reload rows from the database instead of reusing
            // cached instances, so status and delivery date reflect the table as it is now.
            withdrawalsummaryQuery.setHint("eclipselink.refresh", "true");
            List<Withdrawalsummary> withdrawalsummaryList = withdrawalsummaryQuery.getResultList();

            // Collects the customers of the sent withdrawals, skipping any the list already
            // contains, for the points step after the loop.
            List<Customer> customerList = new ArrayList<>();

            for (Withdrawalsummary withdrawalsummary : withdrawalsummaryList) {
                String remove = withdrawalsummary.getWithdrawalNo();
                if (remove != null) {
                    // delete any existing remote copy before sending it again
                    remoteEntityManager.getTransaction().begin();
                    // The connection is unwrapped while the remote transaction is open, so the
                    // deletes run on that transaction's connection. Committing it directly makes
                    // the deletes permanent; the rollback that follows only ends the JPA
                    // transaction and has nothing left to undo.
                    Connection conn = remoteEntityManager.unwrap(java.sql.Connection.class);
                    deleteByNo(conn, "DELETE FROM withdrawal WHERE WithdrawalNo = ?", remove);
                    deleteByNo(conn, "DELETE FROM withdrawalsummary WHERE WithdrawalNo = ?", remove);
                    conn.commit();
                    remoteEntityManager.getTransaction().rollback();
                }
                remoteEntityManager.getTransaction().begin();
                // The document number is rewritten with ñ/Ñ spelled as n/N before it goes to the
                // remote side. For example, a number containing "Ñ" is stored remotely with "N".
                if (withdrawalsummary.getDocumentNo() != null)
                    withdrawalsummary
                            .setDocumentNo(withdrawalsummary.getDocumentNo().replace("ñ", "n").replace("Ñ", "N"));
                // The summary was loaded by the local manager, so the remote manager treats it as
                // a new instance and inserts it on commit.
                remoteEntityManager.persist(withdrawalsummary);
                // set the withdrawalID of all withdrawalList into null so it can create another
                // primary key
                for (Withdrawal withdrawal : withdrawalsummary.getWithdrawalList()) {
                    // IDs are cleared after persist but before the commit, so the lines are
                    // flushed without their local keys and get new remote ones.
                    withdrawal.setWithdrawalID(null);
                }
                remoteEntityManager.getTransaction().commit();

                // The local row is flagged sent only if the remote manager finds the summary by
                // its number after the commit. The local manager is cleared first, so the flag is
                // set on a freshly loaded copy and the document-number rewrite above is discarded
                // rather than saved locally.
                if (remoteEntityManager.find(Withdrawalsummary.class, remove) != null) {
                    localEntityManager.clear();
                    localEntityManager.getTransaction().begin();
                    localEntityManager.find(Withdrawalsummary.class, remove).setSent(true);
                    localEntityManager.getTransaction().commit();
                }

                // getCustomerCode() supplies the Customer entity itself, and it is later used by
                // recomputePoints and customer(String).
                if (!customerList.contains(withdrawalsummary.getCustomerCode())) {
                    customerList.add(withdrawalsummary.getCustomerCode());
                }

                System.out.println("==> " + withdrawalsummary.getWithdrawalNo());
            }

            // Points are recomputed only after all of the day's withdrawals are on the remote
            // side. Then the customer's new discount is copied to the local database.
            // The sales sent above, still managed here with entities read locally, are detached
            // first, so that the points' commit does not write them again.
            remoteEntityManager.clear();
            // Customers are recomputed one after another. Each recomputePoints call commits before
            // customer(code) reads the new discount with its own managers.
            if (!customerList.isEmpty()) {
                for (Customer c : customerList) {
                    recomputePoints(remoteEntityManager, c);
                    customer(c.getCustomerCode());
                }
            }

            System.out.println("SALES DONE");
        } catch (Exception e) {
            System.out.println("SALES - " + e.getMessage());
        }
    }

    /**
     * Sends every withdrawal summary numbered WD... whose local sent flag is false, with no date
     * limit and no points recomputation.
     */
    public static void sales() {
        try {
            System.out.println("SALES BEGIN");
            // Retrieves data from local database
            EntityManager localEntityManager = Persistence.createEntityManagerFactory("PU").createEntityManager();
            // Saves data to remote database
            EntityManager remoteEntityManager = Persistence.createEntityManagerFactory("WisechoicePU").createEntityManager();

            // retrieve all withdrawalsummary and withdrawal from local database that they
            // hasn't been sent yet
            Query withdrawalsummaryQuery = localEntityManager.createQuery(
                    "SELECT w FROM Withdrawalsummary w WHERE w.sent = false AND w.withdrawalNo LIKE 'WD%'");
            withdrawalsummaryQuery.setHint("eclipselink.refresh", "true");
            List<Withdrawalsummary> withdrawalsummaryList = withdrawalsummaryQuery.getResultList();

            for (Withdrawalsummary withdrawalsummary : withdrawalsummaryList) {

                // The same number drives the remote deletes, the remote lookup that confirms the
                // send, and the local lookup that sets the flag.
                String remove = withdrawalsummary.getWithdrawalNo();
                // delete any existing remote copy before sending it again
                remoteEntityManager.getTransaction().begin();
                Connection conn = remoteEntityManager.unwrap(java.sql.Connection.class);
                deleteByNo(conn, "DELETE FROM withdrawal WHERE WithdrawalNo = ?", remove);
                deleteByNo(conn, "DELETE FROM withdrawalsummary WHERE WithdrawalNo = ?", remove);
                // The deletes are committed on the raw connection; the JPA rollback right after
                // only closes the transaction that gave access to that connection.
                conn.commit();
                remoteEntityManager.getTransaction().rollback();
                remoteEntityManager.getTransaction().begin();
                if (withdrawalsummary.getDocumentNo() != null)
                    withdrawalsummary
                            .setDocumentNo(withdrawalsummary.getDocumentNo().replace("ñ", "n").replace("Ñ", "N"));
                remoteEntityManager.persist(withdrawalsummary);
                // set the withdrawalID of all withdrawalList into null so it can create another
                // primary key
                for (Withdrawal withdrawal : withdrawalsummary.getWithdrawalList()) {
                    withdrawal.setWithdrawalID(null);
                }
                remoteEntityManager.getTransaction().commit();

                // Here the local manager is cleared even when the remote copy is not found, so the
                // local document-number rewrite is always discarded.
                localEntityManager.clear();

                // A summary that cannot be found remotely stays unsent locally and is picked up
                // again on the next run.
                if (remoteEntityManager.find(Withdrawalsummary.class, remove) != null) {
                    localEntityManager.getTransaction().begin();
                    localEntityManager.find(Withdrawalsummary.class, remove).setSent(true);
                    localEntityManager.getTransaction().commit();
                }

                System.out.println("==> " + withdrawalsummary.getWithdrawalNo());
            }

            System.out.println("SALES DONE");
        } catch (Exception e) {
            System.out.println("SALES - " + e.getMessage());
        }
    }

    /**
     * Sends unsent assembly documents (numbers AS...). Each one is stored under a single number as
     * both a receiving summary and a withdrawal summary, so both halves are sent together and both
     * are flagged sent.
     */
    public static void assembly() {
        try {
            System.out.println("ASSEMBLY BEGIN");
            // Retrieves data from local database
            EntityManager localEntityManager = Persistence.createEntityManagerFactory("PU").createEntityManager();
            // Saves data to remote database
            EntityManager remoteEntityManager = Persistence.createEntityManagerFactory("WisechoicePU").createEntityManager();

            // retrieve all assembly records from local database that hasn't been sent yet
            Query assemblyQuery = localEntityManager.createQuery(
                    "SELECT r FROM Receivingsummary r WHERE r.sent = false AND r.receivingNo LIKE 'AS%'");
            assemblyQuery.setHint("eclipselink.refresh", "true");
            List<Receivingsummary> assemblyList = assemblyQuery.getResultList();

            for (Receivingsummary receivingsummary : assemblyList) {
                String remove = receivingsummary.getReceivingNo();
                if (remove != null) {
                    // The remote cleanup covers all four tables because the receiving side and the
                    // withdrawal side of an assembly share the same number.
                    if (!remove.startsWith("RR")) {
                        remoteEntityManager.getTransaction().begin();
                        Connection conn = remoteEntityManager.unwrap(java.sql.Connection.class);
                        deleteByNo(conn, "DELETE FROM receiving WHERE ReceivingNo = ?", remove);
                        deleteByNo(conn, "DELETE FROM receivingsummary WHERE ReceivingNo = ?", remove);
                        deleteByNo(conn, "DELETE FROM withdrawal WHERE WithdrawalNo = ?", remove);
                        deleteByNo(conn, "DELETE FROM withdrawalsummary WHERE WithdrawalNo = ?", remove);
                        conn.commit();
                        remoteEntityManager.getTransaction().rollback();
                    }
                }
                // The withdrawal half is found locally by the same number. If it is missing, the
                // persist or the line loop below fails and the whole run ends in the catch block.
                Withdrawalsummary withdrawalsummary = localEntityManager.find(Withdrawalsummary.class, remove);
                remoteEntityManager.getTransaction().begin();
                // Both summaries are persisted in one remote transaction, so either both halves
                // are committed or neither is.
                remoteEntityManager.persist(receivingsummary);
                remoteEntityManager.persist(withdrawalsummary);
                // set the receivingID, withdrawalID of all receivingList and withdrawalList
                // into null so it can create another primary key
                for (Receiving receiving : receivingsummary.getReceivingList()) {
                    // Receiving and withdrawal lines both lose their local keys before the commit,
                    // so the remote side assigns new ones.
                    receiving.setReceivingID(null);
                }
                for (Withdrawal withdrawal : withdrawalsummary.getWithdrawalList()) {
                    withdrawal.setWithdrawalID(null);
                }
                remoteEntityManager.getTransaction().commit();

                localEntityManager.clear();

                // Unlike sales, both flags are set without first checking that the remote copies
                // exist. The two flags are set in one local transaction, each on a freshly loaded
                // copy after the clear.
                localEntityManager.getTransaction().begin();
                localEntityManager.find(Withdrawalsummary.class, remove).setSent(true);
                localEntityManager.find(Receivingsummary.class, remove).setSent(true);
                localEntityManager.getTransaction().commit();

                System.out.println("==> " + receivingsummary.getReceivingNo());
            }

            System.out.println("ASSEMBLY DONE");
        } catch (Exception e) {
            // A failure here is also shown to the user in a modal dialog with the exception text,
            // which blocks until it is dismissed.
            JOptionPane.showMessageDialog(null,
                    "Please take a picture of this error message and contact your administrator, ERROR: " + e);
            System.out.println("ASSEMBLY - " + e.getMessage());
        }
    }

    /**
     * Does the same as assembly(), but only for unsent assembly summaries whose actual received
     * date falls on the given day.
     */
    public static void assembly(Date date) {
        try {
            System.out.println("ASSEMBLY BEGIN");
            // Retrieves data from local database
            EntityManager localEntityManager = Persistence.createEntityManagerFactory("PU").createEntityManager();
            // Saves data to remote database
            EntityManager remoteEntityManager = Persistence.createEntityManagerFactory("WisechoicePU").createEntityManager();

            // retrieve assembly records received on the given date from local database
            // that hasn't been sent yet
            Query assemblyQuery = localEntityManager.createQuery(
                    "SELECT r FROM Receivingsummary r WHERE r.sent = false AND r.receivingNo LIKE 'AS%' AND FUNCTION('DATE',r.actualReceivedDate) = FUNCTION('DATE', :date) ");
            // Only the calendar day of the parameter matters, because both sides of the comparison
            // go through FUNCTION('DATE', ...).
            assemblyQuery.setParameter("date", date);
            assemblyQuery.setHint("eclipselink.refresh", "true");
            List<Receivingsummary> assemblyList = assemblyQuery.getResultList();

            for (Receivingsummary receivingsummary : assemblyList) {
                String remove = receivingsummary.getReceivingNo();
                if (remove != null) {
                    if (!remove.startsWith("RR")) {
                        remoteEntityManager.getTransaction().begin();
                        Connection conn = remoteEntityManager.unwrap(java.sql.Connection.class);
                        deleteByNo(conn, "DELETE FROM receiving WHERE ReceivingNo = ?", remove);
                        deleteByNo(conn, "DELETE FROM receivingsummary WHERE ReceivingNo = ?", remove);
                        deleteByNo(conn, "DELETE FROM withdrawal WHERE WithdrawalNo = ?", remove);
                        deleteByNo(conn, "DELETE FROM withdrawalsummary WHERE WithdrawalNo = ?", remove);
                        conn.commit();
                        remoteEntityManager.getTransaction().rollback();
                    }
                }
                // As in assembly(), the withdrawal half must exist locally under the same number,
                // or the run ends in the catch block.
                Withdrawalsummary withdrawalsummary = localEntityManager.find(Withdrawalsummary.class, remove);
                remoteEntityManager.getTransaction().begin();
                remoteEntityManager.persist(receivingsummary);
                remoteEntityManager.persist(withdrawalsummary);
                // set the receivingID, withdrawalID of all receivingList and withdrawalList
                // into null so it can create another primary key
                for (Receiving receiving : receivingsummary.getReceivingList()) {
                    receiving.setReceivingID(null);
                }
                for (Withdrawal withdrawal : withdrawalsummary.getWithdrawalList()) {
                    withdrawal.setWithdrawalID(null);
                }
                remoteEntityManager.getTransaction().commit();

                localEntityManager.clear();

                // The sent flags are set only after the remote commit has succeeded, so a failed
                // remote send leaves both halves unsent for a later run.
                localEntityManager.getTransaction().begin();
                localEntityManager.find(Withdrawalsummary.class, remove).setSent(true);
                localEntityManager.find(Receivingsummary.class, remove).setSent(true);
                localEntityManager.getTransaction().commit();

                System.out.println("==> " + receivingsummary.getReceivingNo());
            }

            System.out.println("ASSEMBLY DONE");
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null,
                    "Please take a picture of this error message and contact your administrator, ERROR: " + e);
            System.out.println("ASSEMBLY - " + e.getMessage());
        }
    }

    /**
     * Copies items from remote to local. When all is true it copies every item; otherwise it
     * copies only items created or updated within the last 60 days.
     */
    public static void item(boolean all) {
        try {
            System.out.println("ITEM BEGIN");
            // Saves data to local database
            EntityManager localEntityManager = Persistence.createEntityManagerFactory("PU").createEntityManager();
            // Retrieves data from remote database
            EntityManager remoteEntityManager = Persistence.createEntityManagerFactory("WisechoicePU").createEntityManager();

            Calendar date = Calendar.getInstance();
            date.setTime(new Date());
            // The cutoff is 60 days before the current moment, at the same time of day. For
            // example, a run on day 100 of a year gives a cutoff on day 40.
            date.add(Calendar.DATE, -60);

            Query itemQuery;

            if (all)
                itemQuery = remoteEntityManager.createQuery("SELECT i FROM Item i");
            else
                itemQuery = remoteEntityManager
                        .createQuery("SELECT i FROM Item i WHERE i.updatedDate > :date OR i.createdDate > :date ")
                        .setParameter("date", date.getTime());

            List<Item> itemList = itemQuery.getResultList();

            for (Item item : itemList) {

                localEntityManager.getTransaction().begin();
                // merge matches by primary key, so an item unknown locally is inserted and an
                // existing one is overwritten with the remote values.
                localEntityManager.merge(item);
                localEntityManager.getTransaction().commit();

                System.out.println("==> " + item.getItemCode());
            }

            System.out.println("ITEM DONE");
        } catch (Exception e) {
            System.out.println("ITEM - " + e.getMessage());
        }
    }

    /**
     * Copies every remote promo into the local database. A promo is matched to its local row by
     * item code and promo code, not by ID.
     */
    public static void promo() {
        try {
            System.out.println("PROMO BEGIN");
            // Saves data to local database
            EntityManager localEntityManager = Persistence.createEntityManagerFactory("PU").createEntityManager();
            // Retrieves data from remote database
            EntityManager remoteEntityManager = Persistence.createEntityManagerFactory("WisechoicePU").createEntityManager();

            Query promoQuery = remoteEntityManager.createQuery("SELECT p FROM Promo p");

            List<Promo> promoList = promoQuery.getResultList();

            for (Promo promo : promoList) {

                localEntityManager.getTransaction().begin();
                // Each side generates its own keys, so the local copy is the one with the same item
                // and promo code; without one, a null key makes merge insert it.
                promo.setPromoID(null);
                // The loop body runs at most once because of setMaxResults(1). If several local
                // rows share the same item and promo code, only the first one returned is updated.
                for (Object id : localEntityManager
                        .createQuery("SELECT p.promoID FROM Promo p WHERE p.itemCode.itemCode = :item AND p.promoCode = :code")
                        .setParameter("item", promo.getItemCode().getItemCode()).setParameter("code", promo.getPromoCode())
                        .setMaxResults(1).getResultList()) {
                    promo.setPromoID((Integer) id);
                }
                // With a local ID the merge updates that row; with the ID left null it inserts a
                // new row that gets a local key.
                localEntityManager.merge(promo);
                localEntityManager.getTransaction().commit();

                System.out.println("==> " + promo.getPromoCode());
            }

            System.out.println("PROMO DONE");
        } catch (Exception e) {
            System.out.println("PROMO - " + e.getMessage());
        }
    }

    /**
     * Refreshes every remote customer's points, then copies each customer into the local database.
     */
    public static void customer() {
        try {
            System.out.println("CUSTOMER BEGIN");
            // Saves data to local database
            EntityManager localEntityManager = Persistence.createEntityManagerFactory("PU").createEntityManager();
            // Retrieves data from remote database
            EntityManager remoteEntityManager = Persistence.createEntityManagerFactory("WisechoicePU").createEntityManager();

            Query customerQuery = remoteEntityManager.createQuery("SELECT c FROM Customer c ");

            List<Customer> customerList = customerQuery.getResultList();

            for (Customer customer : customerList) {
                try {
                    // The points are committed remotely before the refresh, so the refreshed
                    // entity carries the new discount. Without the refresh, the value loaded
                    // before the bulk update would be merged locally.
                    recomputePoints(remoteEntityManager, customer);
                    remoteEntityManager.refresh(customer);
                    localEntityManager.getTransaction().begin();
                    localEntityManager.merge(customer);
                    localEntityManager.getTransaction().commit();

                    System.out.println("==> " + customer.getCustomerCode());
                } catch (Exception e) {
                    if (localEntityManager.getTransaction().isActive()) {
                        localEntityManager.getTransaction().rollback();
                    }
                    System.out.println("Customer - " + e.getMessage());
                }
            }

            System.out.println("CUSTOMER DONE");
        } catch (Exception e) {
            System.out.println("Customer - " + e.getMessage());
        }
    }

    /**
     * Copies remote users that are missing locally. A user that already exists locally is never
     * updated, even if the remote record has changed.
     */
    public static void user() {
        try {
            System.out.println("USER BEGIN");
            // Saves data to local database
            EntityManager localEntityManager = Persistence.createEntityManagerFactory("PU").createEntityManager();
            // Retrieves data from remote database
            EntityManager remoteEntityManager = Persistence.createEntityManagerFactory("WisechoicePU").createEntityManager();

            Query userQuery = remoteEntityManager.createQuery("SELECT c FROM User c ");

            List<User> userList = userQuery.getResultList();

            for (User user : userList) {
                try {
                    // The lookup uses userCode as the primary key. Only a null result leads to the
                    // merge, which then inserts the user.
                    if (localEntityManager.find(User.class, user.getUserCode()) == null) {
                        localEntityManager.getTransaction().begin();
                        localEntityManager.merge(user);
                        localEntityManager.getTransaction().commit();

                        System.out.println("==> " + user.getUserCode());
                    }
                } catch (Exception e) {
                    if (localEntityManager.getTransaction().isActive()) {
                        localEntityManager.getTransaction().rollback();
                    }
                    System.out.println("Customer - " + e.getMessage());
                }

            }

            System.out.println("User DONE");
        } catch (Exception e) {
            System.out.println("User - " + e.getMessage());
        }
    }

    /**
     * Does the same as customer(), limited to customers whose updatedDate is on or after the
     * cutoff.
     */
    public static void customer(Date date) {
        try {
            System.out.println("CUSTOMER BEGIN");
            // Saves data to local database
            EntityManager localEntityManager = Persistence.createEntityManagerFactory("PU").createEntityManager();
            // Retrieves data from remote database
            EntityManager remoteEntityManager = Persistence.createEntityManagerFactory("WisechoicePU").createEntityManager();

            // The cutoff is whatever Utility.addDays(-5, date) returns, and the comparison is
            // inclusive (>=).
            Query customerQuery = remoteEntityManager.createQuery("SELECT c FROM Customer c where c.updatedDate >= :date ")
                    .setParameter("date", Utility.addDays(-5, date));

            List<Customer> customerList = customerQuery.getResultList();

            for (Customer customer : customerList) {
                try {
                    recomputePoints(remoteEntityManager, customer);
                    // Same reason as in customer(): the bulk update in recomputePoints does not
                    // touch this instance, so it is reloaded before the merge.
                    remoteEntityManager.refresh(customer);
                    localEntityManager.getTransaction().begin();
                    localEntityManager.merge(customer);
                    localEntityManager.getTransaction().commit();

                    System.out.println("==> " + customer.getCustomerCode());
                } catch (Exception e) {
                    if (localEntityManager.getTransaction().isActive()) {
                        localEntityManager.getTransaction().rollback();
                    }
                    System.out.println("Customer - " + e.getMessage());
                }
            }

            System.out.println("CUSTOMER DONE");
        } catch (Exception e) {
            System.out.println("Customer - " + e.getMessage());
        }
    }

    /**
     * Copies one customer from remote to local as it stands, without recomputing points.
     * sales(Date) calls this right after recomputing them.
     */
    public static void customer(String customerCode) {
        try {
            System.out.println("CUSTOMER BEGIN");
            // Saves data to local database
            EntityManager localEntityManager = Persistence.createEntityManagerFactory("PU").createEntityManager();
            // Retrieves data from remote database
            EntityManager remoteEntityManager = Persistence.createEntityManagerFactory("WisechoicePU").createEntityManager();

            Query customerQuery = remoteEntityManager
                    .createQuery("SELECT c FROM Customer c WHERE c.customerCode = :code ")
                    .setParameter("code", customerCode);

            // An unknown code gives an empty list, and the local database is left untouched.
            List<Customer> customerList = customerQuery.getResultList();

            for (Customer customer : customerList) {
                try {

                    localEntityManager.getTransaction().begin();
                    // merge inserts or overwrites the local customer by key, carrying the discount
                    // just committed remotely.
                    localEntityManager.merge(customer);
                    localEntityManager.getTransaction().commit();

                } catch (Exception e) {
                    System.out.println("Customer - " + e.getMessage());
                }
            }

            System.out.println("CUSTOMER DONE");
        } catch (Exception e) {
            System.out.println("Customer - " + e.getMessage());
        }
    }

    /**
     * Copies every remote supplier into the local database by merge.
     */
    public static void supplier() {
        try {
            System.out.println("SUPPLIER BEGIN");
            // Saves data to local database
            EntityManager localEntityManager = Persistence.createEntityManagerFactory("PU").createEntityManager();
            // Retrieves data from remote database
            EntityManager remoteEntityManager = Persistence.createEntityManagerFactory("WisechoicePU").createEntityManager();

            Query supplierQuery = remoteEntityManager.createQuery("SELECT s FROM Supplier s");

            List<Supplier> supplierList = supplierQuery.getResultList();

            for (Supplier supplier : supplierList) {

                localEntityManager.getTransaction().begin();
                localEntityManager.merge(supplier);
                localEntityManager.getTransaction().commit();

                System.out.println("==> " + supplier.getSupplierCode());
            }

            System.out.println("SUPPLIER DONE");
        } catch (Exception e) {
            System.out.println("SUPPLIER - " + e.getMessage());
        }
    }

    /**
     * Copies only suppliers created on the given day. Later changes to older suppliers are not
     * picked up by this variant.
     */
    public static void supplier(Date date) {
        try {
            System.out.println("SUPPLIER BEGIN");
            // Saves data to local database
            EntityManager localEntityManager = Persistence.createEntityManagerFactory("PU").createEntityManager();
            // Retrieves data from remote database
            EntityManager remoteEntityManager = Persistence.createEntityManagerFactory("WisechoicePU").createEntityManager();

            Query supplierQuery = remoteEntityManager.createQuery(
                    "SELECT s FROM Supplier s WHERE FUNCTION('DATE',s.createdDate) = FUNCTION('DATE', :date)");
            // As elsewhere, FUNCTION('DATE', ...) reduces both values to calendar days before
            // comparing them.
            supplierQuery.setParameter("date", date);

            List<Supplier> supplierList = supplierQuery.getResultList();

            for (Supplier supplier : supplierList) {

                localEntityManager.getTransaction().begin();
                localEntityManager.merge(supplier);
                localEntityManager.getTransaction().commit();

                System.out.println("==> " + supplier.getSupplierCode());
            }

            System.out.println("SUPPLIER DONE");
        } catch (Exception e) {
            System.out.println("SUPPLIER - " + e.getMessage());
        }
    }

    /**
     * Brings approved receivings (RR..., status 'A') for one site, approved on the given day and
     * not yet sent, from remote to local. It then removes from the local database any receivings
     * the remote side has sent and later cancelled.
     */
    public static void receiving(Site site, Date date) {
        try {
            System.out.println("RECEIVING BEGIN");
            // Saves data to local database
            EntityManager localEntityManager = Persistence.createEntityManagerFactory("PU").createEntityManager();
            // Retrieves data from remote database
            EntityManager remoteEntityManager = Persistence.createEntityManagerFactory("WisechoicePU").createEntityManager();

            // retrieve all approved receivingsummary and receiving from remote database that
            // they hasn't been sent yet
            Query receivingsummaryQuery = remoteEntityManager.createQuery(
                    "SELECT r FROM Receivingsummary r WHERE r.sent = false AND r.siteCode = :site AND r.receivingNo LIKE 'RR%' AND r.status = 'A' AND FUNCTION('DATE',r.approvedDate) = FUNCTION('DATE', :date) ");
            // The site is passed as an entity and compared with the summary's siteCode relation.
            receivingsummaryQuery.setParameter("site", site);
            receivingsummaryQuery.setParameter("date", date);
            // The lines are read with their summaries: the central unit has no shared cache, so a
            // summary detached by clear() below can no longer load them.
            receivingsummaryQuery.setHint("eclipselink.left-join-fetch", "r.receivingList");
            List<Receivingsummary> receivingsummaryList = receivingsummaryQuery.getResultList();

            for (Receivingsummary receivingsummary : receivingsummaryList) {
                String remove = receivingsummary.getReceivingNo();
                // Any local copy under the same number is deleted first, so the persist below
                // inserts fresh rows instead of conflicting with old ones.
                if (remove != null) {
                    localEntityManager.getTransaction().begin();
                    java.sql.Connection conn = localEntityManager.unwrap(java.sql.Connection.class);
                    deleteByNo(conn, "DELETE FROM receiving WHERE ReceivingNo = ?", remove);
                    deleteByNo(conn, "DELETE FROM receivingsummary WHERE ReceivingNo = ?", remove);
                    conn.commit();
                    localEntityManager.getTransaction().rollback();
                }

                localEntityManager.getTransaction().begin();

                // keep only the lines of inventory items
                for (int i = 0; i < receivingsummary.getReceivingList().size(); i++) {
                    if (!receivingsummary.getReceivingList().get(i).getItemCode().getItemGroupCode().isInventory()) {
                        receivingsummary.getReceivingList().remove(i);
                        i--;
                    }
                }

                // The summary was loaded by the remote manager, so the local manager inserts it as
                // a new instance along with the remaining lines.
                localEntityManager.persist(receivingsummary);

                // The flag is set before the local commit, so the local row is stored already
                // marked as sent.
                receivingsummary.setSent(true);
                localEntityManager.getTransaction().commit();
                // Clearing the remote manager detaches the summary, so the trimmed line list is
                // never written back remotely. Only the sent flag is set, on a freshly loaded
                // copy.
                remoteEntityManager.clear();
                remoteEntityManager.getTransaction().begin();
                remoteEntityManager.find(Receivingsummary.class, remove).setSent(true);
                remoteEntityManager.getTransaction().commit();

                System.out.println("===> " + receivingsummary.getReceivingNo());
            }

            // delete from local database the sent receivingsummary records with status 'C'
            Query cancelledQuery = remoteEntityManager.createQuery(
                    "SELECT r FROM Receivingsummary r WHERE r.sent = true AND r.siteCode = :site AND r.receivingNo LIKE 'RR%' AND r.status = 'C'");
            cancelledQuery.setParameter("site", site);
            List<Receivingsummary> cancelledList = cancelledQuery.getResultList();

            for (Receivingsummary receivingsummary : cancelledList) {
                String remove = receivingsummary.getReceivingNo();
                if (remove != null) {
                    localEntityManager.getTransaction().begin();
                    Connection conn = localEntityManager.unwrap(Connection.class);
                    deleteByNo(conn, "DELETE FROM receiving WHERE ReceivingNo = ?", remove);
                    deleteByNo(conn, "DELETE FROM receivingsummary WHERE ReceivingNo = ?", remove);
                    conn.commit();
                    localEntityManager.getTransaction().rollback();
                }
            }

            System.out.println("RECEIVING DONE");
        } catch (Exception e) {
            System.out.println("RECEIVING - " + e.getMessage());
        }
    }

    /**
     * Does the same as receiving(Site, Date), but takes every approved, unsent receiving of the
     * site regardless of approval date.
     */
    public static void receiving(Site site) {
        try {
            System.out.println("RECEIVING BEGIN");
            // Saves data to local database
            EntityManager localEntityManager = Persistence.createEntityManagerFactory("PU").createEntityManager();
            // Retrieves data from remote database
            EntityManager remoteEntityManager = Persistence.createEntityManagerFactory("WisechoicePU").createEntityManager();

            // retrieve all approved receivingsummary and receiving from remote database that
            // they hasn't been sent yet
            Query receivingsummaryQuery = remoteEntityManager.createQuery(
                    "SELECT r FROM Receivingsummary r WHERE r.sent = false AND r.siteCode = :site AND r.receivingNo LIKE 'RR%' AND r.status = 'A'");
            receivingsummaryQuery.setParameter("site", site);
            // As in receiving(Site, Date): the lines are read with their summaries.
            receivingsummaryQuery.setHint("eclipselink.left-join-fetch", "r.receivingList");
            List<Receivingsummary> receivingsummaryList = receivingsummaryQuery.getResultList();

            for (Receivingsummary receivingsummary : receivingsummaryList) {
                String remove = receivingsummary.getReceivingNo();
                if (remove != null) {
                    localEntityManager.getTransaction().begin();
                    java.sql.Connection conn = localEntityManager.unwrap(java.sql.Connection.class);
                    deleteByNo(conn, "DELETE FROM receiving WHERE ReceivingNo = ?", remove);
                    deleteByNo(conn, "DELETE FROM receivingsummary WHERE ReceivingNo = ?", remove);
                    conn.commit();
                    localEntityManager.getTransaction().rollback();
                }

                localEntityManager.getTransaction().begin();

                // keep only the lines of inventory items
                for (int i = 0; i < receivingsummary.getReceivingList().size(); i++) {
                    if (!receivingsummary.getReceivingList().get(i).getItemCode().getItemGroupCode().isInventory()) {
                        receivingsummary.getReceivingList().remove(i);
                        i--;
                    }
                }

                localEntityManager.persist(receivingsummary);
                // As in the dated variant, the flag is set before the local commit and then set
                // again on a fresh remote copy after the clear.
                receivingsummary.setSent(true);
                localEntityManager.getTransaction().commit();
                remoteEntityManager.clear();
                remoteEntityManager.getTransaction().begin();
                remoteEntityManager.find(Receivingsummary.class, remove).setSent(true);
                remoteEntityManager.getTransaction().commit();

                System.out.println("===> " + receivingsummary.getReceivingNo());
            }

            // delete from local database the sent receivingsummary records with status 'C'
            Query cancelledQuery = remoteEntityManager
                    .createQuery("SELECT r FROM Receivingsummary r WHERE r.sent = true AND r.siteCode = :site AND r.receivingNo LIKE 'RR%' AND r.status = 'C'");
            // Only summaries already flagged sent are looked at here. A receiving cancelled before
            // it was ever sent has no local copy to remove.
            cancelledQuery.setParameter("site", site);
            List<Receivingsummary> cancelledList = cancelledQuery.getResultList();

            for (Receivingsummary receivingsummary : cancelledList) {
                String remove = receivingsummary.getReceivingNo();
                if (remove != null) {
                    localEntityManager.getTransaction().begin();
                    Connection conn = localEntityManager.unwrap(Connection.class);
                    deleteByNo(conn, "DELETE FROM receiving WHERE ReceivingNo = ?", remove);
                    deleteByNo(conn, "DELETE FROM receivingsummary WHERE ReceivingNo = ?", remove);
                    conn.commit();
                    localEntityManager.getTransaction().rollback();
                }
            }

            System.out.println("RECEIVING DONE");
        } catch (Exception e) {
            System.out.println("RECEIVING - " + e.getMessage());
        }
    }

    /**
     * Copies every remote payment term into the local database by merge, one transaction per term.
     */
    public static void terms() {
        try {
            System.out.println("TERMS BEGIN");
            // Saves data to local database
            EntityManager localEntityManager = Persistence.createEntityManagerFactory("PU").createEntityManager();
            // Retrieves data from remote database
            EntityManager remoteEntityManager = Persistence.createEntityManagerFactory("WisechoicePU").createEntityManager();

            Query termsQuery = remoteEntityManager.createQuery("SELECT t FROM Terms t");

            List<Terms> termsList = termsQuery.getResultList();

            for (Terms terms : termsList) {

                localEntityManager.getTransaction().begin();
                localEntityManager.merge(terms);
                localEntityManager.getTransaction().commit();

                System.out.println("==> " + terms.getTermCode());
            }

            System.out.println("TERMS DONE");
        } catch (Exception e) {
            System.out.println("Terms - " + e.getMessage());
        }
    }

    /**
     * Copies the given site's remote record into the local database and makes it the current site
     * in LoginInfo.
     */
    public static void site(Site site1) {
        try {
            System.out.println("SITE BEGIN");
            // Saves data to local database
            EntityManager localEntityManager = Persistence.createEntityManagerFactory("PU").createEntityManager();
            // Retrieves data from remote database
            EntityManager remoteEntityManager = Persistence.createEntityManagerFactory("WisechoicePU").createEntityManager();

            Query siteQuery = remoteEntityManager.createQuery("SELECT s FROM Site s WHERE s.siteCode = :site");
            // Only the site code is taken from the argument; everything else comes from the remote
            // row.
            siteQuery.setParameter("site", site1.getSiteCode());

            List<Site> siteList = siteQuery.getResultList();

            for (Site site : siteList) {

                localEntityManager.getTransaction().begin();
                localEntityManager.merge(site);
                localEntityManager.getTransaction().commit();

                // LoginInfo receives the instance read from the remote database, not the managed
                // copy that merge returns. If no remote row matches, LoginInfo is left unchanged.
                LoginInfo.setSite(site);

                System.out.println("==> " + site.getSiteCode());
            }

            System.out.println("SITE DONE");
        } catch (Exception e) {
            System.out.println("Site - " + e.getMessage());
        }
    }

}
