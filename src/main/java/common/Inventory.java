package common;

import java.util.List;

import javax.persistence.EntityManager;

/**
 * Stock figures computed the same way as the Inventory report (form.report.Inventory).
 */
public class Inventory {

    private Inventory() {
    }

    /**
     * Stock on hand of an item at a site: the received quantity on receivings with status 'A'
     * less the quantity on withdrawals whose status is not 'C' (cancelled). Example: 50 received
     * and 20 withdrawn gives 30; no movement gives 0. Only what is already in the database counts,
     * so a withdrawal being edited still has its saved quantities included.
     */
    public static double getAvailableQuantity(String itemCode, String siteCode, EntityManager em) {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT IFNULL((SELECT SUM(receiving.ReceivedQuantity) ");
        sb.append("                 FROM receiving ");
        sb.append("                 JOIN receivingsummary ON receivingsummary.ReceivingNo = receiving.ReceivingNo ");
        sb.append("                WHERE receivingsummary.Status = 'A' ");
        sb.append("                  AND receivingsummary.SiteCode = ? ");
        sb.append("                  AND receiving.ItemCode = ?), 0) ");
        sb.append("     - IFNULL((SELECT SUM(withdrawal.ReceivedQuantity) ");
        sb.append("                 FROM withdrawal ");
        sb.append("                 JOIN withdrawalsummary ON withdrawalsummary.WithdrawalNo = withdrawal.WithdrawalNo ");
        sb.append("                WHERE withdrawalsummary.Status <> 'C' ");
        sb.append("                  AND withdrawalsummary.SiteCode = ? ");
        sb.append("                  AND withdrawal.ItemCode = ?), 0) ");
        Object result = em.createNativeQuery(sb.toString())
                .setParameter(1, siteCode)
                .setParameter(2, itemCode)
                .setParameter(3, siteCode)
                .setParameter(4, itemCode)
                .getSingleResult();
        return result instanceof Number ? ((Number) result).doubleValue() : 0;
    }

    /**
     * The price on the item's newest priced receiving line (the highest ReceivingID), at any site,
     * or null when the item was never received with a price.
     */
    public static Double getLatestCost(String itemCode, EntityManager em) {
        List<?> list = em.createNativeQuery("SELECT Price FROM receiving WHERE ItemCode = ? AND Price IS NOT NULL ORDER BY ReceivingID DESC LIMIT 1")
                .setParameter(1, itemCode)
                .getResultList();
        if (list.isEmpty() || !(list.get(0) instanceof Number)) {
            return null;
        }
        return ((Number) list.get(0)).doubleValue();
    }
}
