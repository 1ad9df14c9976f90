/*
 * Drives Swing forms from tests and reads their state. Components are found by walking container
 * trees, and button clicks run on the event dispatch thread while a timer answers the modal
 * dialogs they open. A form's list rows are read or selected through its private table and list
 * fields. Each helper that touches Swing goes through onEdt, which rethrows on the test thread
 * whatever the work threw, so an assertion failing inside a click still fails the test. sql
 * changes rows outside any form, then clears the factory's cache so later reads see the change.
 */
package form;

import static org.junit.jupiter.api.Assertions.assertTrue;

import entity.BaseEntity;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Query;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * The helpers that the test classes share: components found by name or class, work on the event
 * dispatch thread, clicks that answer the dialogs they open, the selected row of a form's list, and
 * SQL run through an entity manager of its own.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static List<String> click(Container form, String name) throws Exception {
        // With nothing to inspect, dialogs that hold no option pane are only recorded by title and
        // disposed.
        return click(form, name, dialog -> {
        });
    }

    // Clicks a button; message boxes shown meanwhile are recorded and answered Yes, any other modal
    // dialog is given to inspect, recorded by its title and closed.
    public static List<String> click(Container form, String name, Consumer<JDialog> inspect) throws Exception {
        // A name that matches nothing gives null here, which then fails at the isEnabled check.
        AbstractButton button = (AbstractButton) find(form, name);
        List<String> shown = new ArrayList<>();
        // doClick runs on the event dispatch thread and blocks while a modal dialog is open, but
        // that dialog's own event loop still delivers this timer's ticks every 20 ms, so a dialog
        // the click opens is answered before doClick returns.
        Timer closer = new Timer(20, e -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()) {
                    JOptionPane pane = (JOptionPane) find((Container) window, JOptionPane.class);
                    if (pane != null) {
                        shown.add(String.valueOf(pane.getMessage()));
                        // Setting the value is what closes a dialog built by JOptionPane's show
                        // methods; Yes also answers confirmation prompts, so deletes go ahead.
                        pane.setValue(JOptionPane.YES_OPTION);
                    } else {
                        shown.add(((JDialog) window).getTitle());
                        // inspect runs before dispose, while the dialog's components can still be
                        // read.
                        inspect.accept((JDialog) window);
                        window.dispose();
                    }
                }
            }
        });
        onEdt(() -> {
            // doClick on a disabled button does nothing, so this turns a silent no-op into a
            // failure that names the button.
            assertTrue(button.isEnabled(), name + " is disabled");
            closer.start();
            try {
                button.doClick();
            } finally {
                // Stopped in finally, so ticks end with the click even when the action throws.
                closer.stop();
            }
            return null;
        });
        // Messages and titles come in the order they appeared, and the list is empty when no
        // dialog opened; it is read only after onEdt has waited for the click.
        return shown;
    }

    public static void close(BaseForm form) throws Exception {
        onEdt(() -> {
            form.dispose();
            return null;
        });
    }

    public static Object field(Class<?> type, Object object, String name) throws Exception {
        // getDeclaredField searches only the given class, not its superclasses, so callers pass
        // BaseForm.class rather than the form's own subclass.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    public static Object selected(BaseForm form) throws Exception {
        return onEdt(() -> {
            JTable table = (JTable) field(BaseForm.class, form, "baseTable");
            // The table may be sorted, so the view row is mapped to its model index before
            // indexing baseList; with no row selected the row is -1 and the lookup throws.
            return ((List<?>) field(BaseForm.class, form, "baseList")).get(table.convertRowIndexToModel(table.getSelectedRow()));
        });
    }

    public static void select(BaseForm form, Object key) throws Exception {
        onEdt(() -> {
            JTable table = (JTable) field(BaseForm.class, form, "baseTable");
            List<?> list = (List<?>) field(BaseForm.class, form, "baseList");
            for (int row = 0; row < table.getRowCount(); row++) {
                // Compared with equals, so the key must have the primary key's own type, such as a
                // String code or an Integer number.
                if (key.equals(((BaseEntity) list.get(table.convertRowIndexToModel(row))).getPrimarykey())) {
                    table.setRowSelectionInterval(row, row);
                    return null;
                }
            }
            // Thrown on the event dispatch thread and rethrown to the caller by onEdt.
            throw new AssertionError("No row " + key);
        });
    }

    // A component by name, or the first of a class.
    public static Component find(Container container, Object nameOrClass) {
        for (Component component : container.getComponents()) {
            // Depth-first in component order, each component tested before its children; a class
            // matches only exactly, not by subclass, the first hit wins and null means none.
            if (nameOrClass.equals(component.getName()) || nameOrClass.equals(component.getClass())) {
                return component;
            }
            if (component instanceof Container) {
                Component found = find((Container) component, nameOrClass);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // Every component of a type, at any depth.
    public static <T> List<T> all(Container container, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component component : container.getComponents()) {
            // Unlike find, isInstance also takes subclasses; a parent is listed before its
            // children.
            if (type.isInstance(component)) {
                found.add(type.cast(component));
            }
            if (component instanceof Container) {
                found.addAll(all((Container) component, type));
            }
        }
        return found;
    }

    public static Date date(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the time fields, so the result is local midnight; the month is 1-based
        // here and 0-based in Calendar, so date(2001, 2, 28) sets month 1 and gives 28 February
        // 2001 00:00.
        calendar.clear();
        calendar.set(year, month - 1, day);
        return calendar.getTime();
    }

    // Runs one statement in a transaction of its own, then empties the factory's shared cache.
    public static void sql(EntityManagerFactory emf, String statement, Object... parameters) {
        EntityManager em = emf.createEntityManager();
        em.getTransaction().begin();
        Query query = em.createNativeQuery(statement);
        for (int i = 0; i < parameters.length; i++) {
            // Positional parameters are numbered from 1, so the statement uses ?1, ?2 in argument
            // order.
            query.setParameter(i + 1, parameters[i]);
        }
        query.executeUpdate();
        em.getTransaction().commit();
        em.close();
        // Evicting makes entity managers from this factory reread the changed rows instead of
        // returning cached copies.
        emf.getCache().evictAll();
    }

    // Runs on the event dispatch thread, as the program's buttons do, and rethrows what was thrown.
    @SuppressWarnings("unchecked")
    public static <T> T onEdt(Callable<T> task) throws Exception {
        if (SwingUtilities.isEventDispatchThread()) {
            // invokeAndWait may not be called from the event dispatch thread itself, so work
            // already there runs directly.
            return task.call();
        }
        // A one-slot array carries the outcome out of the lambda, holding either the returned
        // value or what was thrown.
        Object[] result = new Object[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                result[0] = task.call();
            } catch (Throwable t) {
                // Throwable is caught so an AssertionError, which is an Error, comes back to the
                // test thread too.
                result[0] = t;
            }
        });
        // Errors and exceptions are rethrown as they are, not wrapped.
        if (result[0] instanceof Error) {
            throw (Error) result[0];
        }
        if (result[0] instanceof Exception) {
            throw (Exception) result[0];
        }
        return (T) result[0];
    }
}
