/*
 * Checks two entity behaviours against the branch persistence unit "PU". Deleting one item through
 * JPA must leave its item group row in place while a second item still names that group, and a
 * blank Declaredsalesdetails must print without throwing. Rows are added with native SQL through
 * TestSupport.sql and deleted again inside the same test.
 */
package entity;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import static form.TestSupport.sql;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Entity mappings and rules, saved through the branch unit where they need the database. Codes
 * carry a per-run suffix, and every test removes what it adds.
 */
class EntityRulesTest {

    /**
     * The clock's millisecond count is reduced by the remainder and written in upper-case base 36,
     * which gives a short code that differs from run to run, such as the suffix of "G" + ID.
     */
    private static final String ID = Long.toString(java.lang.System.currentTimeMillis() % 60466176L, 36).toUpperCase();
    private static EntityManagerFactory branch;

    @BeforeAll
    static void open() {
        branch = Persistence.createEntityManagerFactory("PU");
    }

    @Test
    void removingAnItemKeepsItsSharedGroup() {
        // The group row goes in first, because both items below name it in ItemGroupCode.
        sql(branch, "INSERT INTO itemgroup (ItemGroupCode, ItemGroupDesc, Inventory, Status, CreatedID, CreatedDate) VALUES (?, 'Shared', 1, 'A', 'admin', NOW())", "G" + ID);
        for (String code : new String[] {"A" + ID, "B" + ID}) {
            sql(branch, "INSERT INTO item (ItemCode, ItemDesc, Status, UseUnit, BuyUnit, ItemGroupCode, Conversion, CreatedID, CreatedDate) VALUES (?, 'Shared group item', 'A', 'PC', 'PC', ?, 1, 'admin', NOW())", code, "G" + ID);
        }
        EntityManager em = branch.createEntityManager();
        em.getTransaction().begin();
        // The delete goes through the entity manager rather than SQL, so whatever the Item mapping
        // does on remove takes effect.
        em.remove(em.find(Item.class, "A" + ID));
        em.getTransaction().commit();
        em.close();
        // Emptying the shared cache makes the next find read the itemgroup row from the database
        // instead of an instance cached before the remove.
        branch.getCache().evictAll();
        em = branch.createEntityManager();
        Itemgroup group = em.find(Itemgroup.class, "G" + ID);
        em.close();
        // Cleanup runs before the assertion, so the rows are removed even when the group turns out
        // to be missing.
        sql(branch, "DELETE FROM item WHERE ItemCode = ?", "B" + ID);
        sql(branch, "DELETE FROM itemgroup WHERE ItemGroupCode = ?", "G" + ID);
        assertNotNull(group);
    }

    @Test
    void declaredSalesDetailWithoutSummaryHasText() {
        // A new entity's key field is null, so toString must cope with null and name the key as
        // null.
        assertEquals("entity.Declaredsalesdetails[ declaredSalesID=null ]", assertDoesNotThrow(() -> new Declaredsalesdetails().toString()));
    }
}
