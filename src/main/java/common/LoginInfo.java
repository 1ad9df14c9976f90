package common;

import entity.Site;
import entity.User;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.EntityManager;

/**
 * Session state of the running program: the logged-in user and the site of this installation, the
 * local ("PU") and central ("WisechoicePU") entity managers, and the access rights of the user's
 * group.
 *
 * A right is a name such as "Withdrawal - Approve": the form title (the menu text), a dash and the
 * action. The rights of a group are the rows of table accessright (GroupCode, Rights) on the
 * central database.
 */
public class LoginInfo {

    private static User user;
    private static Site site;
    private static EntityManager entityManager;
    private static EntityManager remoteEntityManager;
    // Replaced as a whole by initAcess, never changed in place, so readers on other threads see
    // either the old set or the new one.
    private static volatile Set<String> rights = Collections.emptySet();

    private LoginInfo() {
    }

    // Null before anyone has logged in.
    public static User getUser() {
        return user;
    }

    // The entity manager is the local one the user was read with; getServerDate asks it for the
    // time.
    public static void setUser(User user, EntityManager entityManager) {
        LoginInfo.user = user;
        LoginInfo.entityManager = entityManager;
    }

    // Null means this installation is not bound to a site (head office): every site is shown.
    public static Site getSite() {
        return site;
    }

    public static void setSite(Site site) {
        LoginInfo.site = site;
    }

    public static void setEntityManager(EntityManager entityManager) {
        LoginInfo.entityManager = entityManager;
    }

    public static EntityManager getRemoteEntityManager() {
        return remoteEntityManager;
    }

    public static void setRemoteEntityManager(EntityManager remoteEntityManager) {
        LoginInfo.remoteEntityManager = remoteEntityManager;
    }

    /**
     * Loads the rights of the user's access group from table accessright through the given (central)
     * entity manager, replacing those of any earlier login. A user without a group, or a failed
     * read, leaves no rights at all.
     */
    @SuppressWarnings("unchecked")
    public static void initAcess(User user, EntityManager centralEntityManager) {
        Set<String> loaded = new HashSet<>();
        EntityManager em = centralEntityManager != null ? centralEntityManager : entityManager;
        if (user != null && user.getGroupCode() != null && em != null) {
            try {
                List<Object> list = em.createNativeQuery(
                        "SELECT Rights FROM accessright WHERE GroupCode = ?1")
                        .setParameter(1, user.getGroupCode().getGroupCode())
                        .getResultList();
                for (Object o : list) {
                    if (o != null) {
                        loaded.add(o.toString());
                    }
                }
            } catch (Exception e) {
                System.out.println("ACCESS RIGHTS - " + e.getMessage());
            }
        }
        rights = Collections.unmodifiableSet(loaded);
    }

    // True only for a right loaded by initAcess for the current login; the name must match
    // exactly, e.g. "Customer - Edit Type".
    public static boolean hasRights(String name) {
        if (user == null || name == null) {
            return false;
        }
        return rights.contains(name);
    }

    /**
     * The current date and time of the database server (SELECT NOW() on the local entity manager),
     * so that documents are dated by one clock whatever the workstation's own clock says. Without a
     * manager, or when the query fails, the workstation's time is returned.
     */
    public static Date getServerDate() {
        EntityManager em = entityManager != null ? entityManager : remoteEntityManager;
        if (em != null) {
            try {
                Object now = em.createNativeQuery("SELECT NOW()").getSingleResult();
                if (now instanceof Date) {
                    return new Date(((Date) now).getTime());
                } else if (now instanceof LocalDateTime) {
                    return Date.from(((LocalDateTime) now).atZone(ZoneId.systemDefault()).toInstant());
                }
            } catch (Exception e) {
                System.out.println("SERVER DATE - " + e.getMessage());
            }
        }
        return new Date();
    }
}
