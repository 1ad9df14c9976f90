/*
 * Lists each active promo code, excluding rows with item code PROMOS, with the latest effectivity
 * date, latest end date and highest price among active rows for that code. Promo mode is switched
 * on, so a selection fills the base class's promo map from these four columns in this order.
 */
package lookup;

import entity.Promo;

import java.awt.Frame;

import javax.persistence.EntityManager;

import renderer.AmountRenderer;
import renderer.DateRenderer;

public class PromoDialog extends LookupDialog {

    public PromoDialog(Frame parent, EntityManager entityManager) {
        super(parent, entityManager);
        setPromo(true);
        setTitle("Promo List");
        query.append("SELECT promoCode 'Promo'");
        // Each correlated subquery looks only at active rows with the same promo code as the outer
        // row.
        query.append(",(select max(p.effectivityDate) from promo p where p.promoCode = promo.promoCode AND p.status = 'A') 'Effectivity Date' ");
        query.append(",(select max(p.endDate) from promo p where p.promoCode = promo.promoCode AND p.status = 'A') 'End Date' ");
        query.append(",(select max(price) from promo p where p.promoCode = promo.promoCode AND p.status = 'A') 'Price' ");
        query.append("FROM promo ");
        query.append("WHERE status = 'A' ");
        query.append(" AND promo.itemCode <> 'PROMOS' ");
        query.append(" group by promoCode ");
        query.append(" ORDER BY promoCode ");
        entityClass = Promo.class;
    }

    @Override
    protected void format() {
        // Columns 1 to 3 hold the two dates and the price.
        table.getColumnModel().getColumn(1).setCellRenderer(new DateRenderer());
        table.getColumnModel().getColumn(2).setCellRenderer(new DateRenderer());
        table.getColumnModel().getColumn(3).setCellRenderer(new AmountRenderer());
    }
}
