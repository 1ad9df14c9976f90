/*
 * Shows a chosen record in a disabled text field next to a button, and lets the user pick a record
 * or view the current one. On the first click it walks up the Swing parent chain to find the
 * enclosing form, panel and main window, and it borrows the form's EntityManager if none was set.
 * In Select mode the button opens a search dialog for the configured lookupType, then loads the
 * chosen row by primary key and stores it through setEntity. That fires an "entity" property
 * change. In View mode it opens a dialog holding the matching edit panel filled with the current
 * entity. lookupType must be set before the button is pressed.
 */
package lookup;

import entity.BaseEntity;

import form.BaseForm;
import form.MainMDI;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.persistence.EntityManager;
import javax.persistence.LockModeType;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import panel.BankPanel;
import panel.BasePanel;
import panel.CustomerPanel;
import panel.ItemPanel;
import panel.ItemgroupPanel;
import panel.SeriesPanel;
import panel.ShipperPanel;
import panel.SitePanel;
import panel.SupplierPanel;
import panel.TermsPanel;
import panel.UnitofmeasurePanel;
import panel.UserPanel;
import panel.UsergroupPanel;

public class BaseLookup extends JPanel {

    public enum LookupType {

        Bank, Customer, Item, Itemgroup, Purchasing, Receiving, Series, Shipper, Site, Supplier, Terms, Unitofmeasure, User, Usergroup, Withdrawal
    }
    /**
     * Chooses which search dialog or view panel the button opens.
     */
    LookupType lookupType;
    /**
     * Current selection; change it through setEntity so the text field and property listeners stay
     * in step.
     */
    Object entity;
    /**
     * When true, the chosen row is read with a PESSIMISTIC_READ lock instead of a plain find and
     * refresh.
     */
    boolean lockEntity = false;
    /**
     * Found on the first button press by walking up the parent containers; while it stays null,
     * each press repeats the walk.
     */
    BaseForm baseForm = null;
    BasePanel basePanel = null;
    MainMDI mainMDI = null;
    /**
     * May be injected through setEntityManager; otherwise the first press copies it from the
     * enclosing form.
     */
    EntityManager entityManager;
    /**
     * Passed to most search dialogs; Item passes an empty site instead and Withdrawal passes null.
     */
    String filter = null;
    JButton selectButton;
    private JTextField textField;

    public boolean isLockEntity() {
        return lockEntity;
    }

    public void setLockEntity(boolean lockEntity) {
        this.lockEntity = lockEntity;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public LookupType getLookupType() {
        return lookupType;
    }

    public void setLookupType(LookupType lookupType) {
        this.lookupType = lookupType;
    }

    /**
     * Does not call super.setEnabled, so the button stays clickable; disabling only switches the
     * label and action command to View, which the click handler uses to pick its branch.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (enabled) {
            selectButton.setText("Select");
            selectButton.setActionCommand("Select");
        } else {
            selectButton.setText("View");
            selectButton.setActionCommand("View");
        }
    }

    /**
     * Hands focus to the button and reports true whatever the button's own request returns.
     */
    public boolean requestFocusInWindow() {
        selectButton.requestFocusInWindow();
        return true;
    }

    public Object getEntity() {
        return entity;
    }

    /**
     * A null entity clears the text; otherwise its toString is shown with the caret at 0 so a long
     * value shows from its start.
     */
    public void setEntity(Object entity) {
        if (entity == null) {
            textField.setText("");
        } else {

            textField.setText(entity.toString());
            textField.setCaretPosition(0);
        }
        // The old value is captured before the field changes so listeners receive both old and
        // new; Swing skips the event when both are equal and non-null.
        Object oldEntity = this.entity;
        this.entity = entity;

        firePropertyChange("entity", oldEntity, entity);
    }

    public BaseLookup() {
        initComponents();

    }

    private void initComponents() {
        textField = new JTextField();
        selectButton = new JButton();

        setAlignmentX(0.0F);
        setAlignmentY(0.0F);
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        setPreferredSize(new Dimension(200, 27));

        // The text field is disabled so the value changes only through the button.
        textField.setEnabled(false);
        textField.setName("textField"); // NOI18N

        selectButton.setText("Select");
        selectButton.setAlignmentY(0.0F);
        selectButton.setName("selectButton"); // NOI18N
        selectButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                selectButtonActionPerformed(evt);
            }
        });
        // Enter on the focused button runs doClick, so the keyboard takes the same path as a mouse
        // click.
        selectButton.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                selectButtonKeyPressed(evt);
            }
        });

        // The text field stretches with the panel width, starting from 132 pixels, while the
        // button keeps its own size at the trailing edge.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(textField, GroupLayout.DEFAULT_SIZE, 132, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(selectButton)));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
                layout.createSequentialGroup().addGroup(
                layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(selectButton).addComponent(textField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addContainerGap()));
    }

    /**
     * Picks, loads or shows records; the parent walk, the search dialog and the entity load must
     * run in that order.
     */
    private void selectButtonActionPerformed(ActionEvent evt) {
        if (baseForm == null) {
            Container container = getParent();
            // The loop runs to the top, so the outermost BasePanel and BaseForm found win. The
            // EntityManager comes from the first form reached, because the field is no longer null
            // after that. Example: lookup in a BasePanel in a BaseForm in MainMDI sets all three.
            while (container != null) {
                if (container instanceof BasePanel) {
                    basePanel = (BasePanel) container;
                }

                if (container instanceof BaseForm) {
                    baseForm = (BaseForm) container;
                    if (entityManager == null) {
                        entityManager = baseForm.getBaseEntityManager();
                    }
                }

                if (container instanceof MainMDI) {
                    mainMDI = (MainMDI) container;
                }

                container = container.getParent();
            }
        }

        if (evt.getActionCommand().equals("Select")) {
            LookupDialog dialog = null;

            // Each search dialog is owned by the form's main window and shares this lookup's
            // EntityManager.
            switch (lookupType) {
                case Bank:
                    dialog = new BankDialog(baseForm.getMainMDI(), filter, entityManager);
                    break;

                case Customer:
                    dialog = new CustomerDialog(baseForm.getMainMDI(), filter, entityManager);
                    break;

                case Item:
                    dialog = new ItemDialog(baseForm.getMainMDI(), "", false, entityManager);
                    break;

                case Itemgroup:
                    dialog = new ItemgroupDialog(baseForm.getMainMDI(), filter, entityManager);
                    break;

                case Purchasing:
                    dialog = new PurchasingDialog(baseForm.getMainMDI(), filter, entityManager);
                    break;

                case Receiving:
                    dialog = new ReceivingDialog(baseForm.getMainMDI(), filter, entityManager);
                    break;

                case Series:
                    dialog = new SeriesDialog(baseForm.getMainMDI(), filter, entityManager);
                    break;

                case Shipper:
                    dialog = new ShipperDialog(baseForm.getMainMDI(), filter, entityManager);
                    break;

                case Site:
                    if (baseForm != null) {
                        dialog = new SiteDialog(baseForm.getMainMDI(), filter, entityManager);
                    } else {
                        dialog = new SiteDialog(null, filter, entityManager);
                    }
                    break;

                case Supplier:
                    dialog = new SupplierDialog(baseForm.getMainMDI(), filter, entityManager);
                    break;

                case Terms:
                    dialog = new TermsDialog(baseForm.getMainMDI(), filter, entityManager);
                    break;

                case Unitofmeasure:
                    dialog = new UnitofmeasureDialog(baseForm.getMainMDI(), filter, entityManager);
                    break;

                case User:
                    dialog = new UserDialog(baseForm.getMainMDI(), filter, entityManager);
                    break;

                case Usergroup:
                    dialog = new UsergroupDialog(baseForm.getMainMDI(), filter, entityManager);
                    break;

                case Withdrawal:
                    dialog = new WithdrawalDialog(baseForm.getMainMDI(), null, entityManager);
                    break;

            }

            // Rows are loaded before the dialog is shown; the chosen primary key is read after
            // setVisible returns.
            dialog.loadData();
            dialog.setLocationRelativeTo(baseForm);
            dialog.setVisible(true);

            BaseEntity returnedEntity = null;

            // A non-null primary key means a row was chosen; otherwise the dialog closed without a
            // choice.
            if (dialog.getPrimaryKey() != null) {
                if (lockEntity) {
                    try {
                        // Any exception from the locked find is treated as the row being held
                        // elsewhere and is reported in a message.
                        returnedEntity = (BaseEntity) entityManager.find(dialog.getEntityClass(), dialog.getPrimaryKey(), LockModeType.PESSIMISTIC_READ);
                    } catch (Exception e) {
                        JOptionPane.showMessageDialog(baseForm, "This record is currently being used by another user. Please try again.");
                        // The lookup keeps its current entity.
                        return;
                    }
                } else {
                    // The merge and refresh reload the row's state from the database, replacing
                    // values cached in this EntityManager.
                    returnedEntity = (BaseEntity) entityManager.find(dialog.getEntityClass(), dialog.getPrimaryKey());
                    entityManager.refresh(entityManager.merge(returnedEntity));
                }
                setEntity(returnedEntity);
            } else {
                // No row chosen: the entity is cleared only when no listener's toString names a
                // Beans Binding BeanProperty; a bound lookup keeps its value.
                boolean bound = false;
                for (int i = 0; i < getPropertyChangeListeners().length; i++) {
                    if (getPropertyChangeListeners()[i].toString().contains("org.jdesktop.beansbinding.BeanProperty")) {
                        bound = true;
                    }
                }

                if (!bound) {
                    setEntity(null);
                }
            }
        } else if (evt.getActionCommand().equals("View")) {
            // View mode builds a matching panel per lookup type and shows it holding the current
            // entity.
            BaseDialog dialog = new BaseDialog(baseForm != null ? baseForm.getMainMDI() : null, true);
            BasePanel panel = null;


            switch (lookupType) {
                case Bank:
                    panel = new BankPanel();
                    break;

                case Customer:
                    panel = new CustomerPanel();
                    break;

                case Item:
                    panel = new ItemPanel();
                    break;

                case Itemgroup:
                    panel = new ItemgroupPanel();
                    break;

                case Series:
                    panel = new SeriesPanel();
                    break;

                case Shipper:
                    panel = new ShipperPanel();
                    break;

                case Site:
                    panel = new SitePanel();
                    break;

                case Supplier:
                    panel = new SupplierPanel();
                    break;

                case Terms:
                    panel = new TermsPanel();
                    break;

                case Unitofmeasure:
                    panel = new UnitofmeasurePanel();
                    break;

                case User:
                    panel = new UserPanel();
                    break;

                case Usergroup:
                    panel = new UsergroupPanel();
                    break;

            }

            // The panel receives the entity before pack, so its size fits the filled-in fields.
            panel.setEntity(entity);
            dialog.getContentPane().add(panel);
            dialog.pack();
            dialog.setLocationRelativeTo(baseForm);
            dialog.setVisible(true);
        }
    }

    private void selectButtonKeyPressed(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            selectButton.doClick();
        }
    }

    /**
     * Places a dialog beside this lookup, flipping left and up when the lookup sits past the
     * middle of the owner window. Example: a lookup 200 wide at x=700 in a 1000-wide owner with a
     * 400-wide dialog gives x = 700-400+200-5 = 495. At y=100 in an 800-high owner, with a height
     * of 27, it gives y = 100+27+5 = 132.
     */
    private void moveDialog(JDialog dialog) {
        Point p = getLocationOnScreen();

        if (p.x > dialog.getOwner().getWidth() / 2) {
            p.move(p.x - dialog.getWidth() + getWidth() - 5, p.y);
        }

        // Move down / up
        if (p.y > dialog.getOwner().getHeight() / 2) {
            p.move(p.x, p.y - dialog.getHeight() - 5);
        } else {
            p.move(p.x, p.y + getHeight() + 5);
        }

        dialog.setLocation(p);
    }

    public EntityManager getEntityManager() {
        return entityManager;
    }

    /**
     * Setting this before the first click stops the lookup from copying the form's EntityManager.
     */
    public void setEntityManager(EntityManager entityManager) {
        this.entityManager = entityManager;
    }
}
