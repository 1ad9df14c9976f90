package panel;

import common.LoginInfo;

import entity.Usergroup;

import form.BaseForm;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.persistence.EntityManager;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.ELProperty;

/**
 * Edit form for one Usergroup and its access rights. The rights are the rows of table accessright
 * (GroupCode, Rights) for the group's code; LoginInfo.hasRights answers from the same rows.
 * <p>
 * The rights are not a property of the entity. They are read with a native query whenever the
 * entity is set, and each Add Right or Remove Right is written at once with a native statement on
 * the enclosing form's entity manager, inside the transaction that BaseForm begins on Add or Edit.
 * Save commits those statements together with the group, and Cancel rolls them back.
 */
public class UsergroupPanel extends BasePanel {

   private JButton addRightButton;
   private EntityContainer entityContainer;
   private JTextField groupCodeField;
   private JTextField groupDescField;
   private JLabel jLabel1;
   private JLabel jLabel2;
   private JLabel jLabel3;
   private JLabel jLabel4;
   private JScrollPane jScrollPane1;
   private JButton removeRightButton;
   private JComboBox rightField;
   private JList<String> rightsList;
   private DefaultListModel<String> rightsModel;
   private JComboBox statusField;
   private BindingGroup bindingGroup;

   public UsergroupPanel() {
      // initComponents must run first, because the fields stay null until it creates them and the
      // registrations below would receive null.
      initComponents();
      // The rights controls are registered with the always-editable fields, so the form enables
      // them on Add and Edit, while its transaction is open, and disables them otherwise.
      addBaseEditableOnAdd(groupCodeField);
      addBaseEditableAlways(groupDescField);
      addBaseEditableAlways(statusField);
      addBaseEditableAlways(rightsList);
      addBaseEditableAlways(rightField);
      addBaseEditableAlways(addRightButton);
      addBaseEditableAlways(removeRightButton);
   }

   @Override
   public Object getEntity() {
      return entityContainer.getUsergroup();
   }

   @Override
   public void setEntity(Object entity) {
      entityContainer.setUsergroup((Usergroup) entity);
      loadRights();
   }

   /**
    * The enclosing form's entity manager, or the remote one when the panel is not inside a form
    * (BaseLookup shows it in a dialog) or the form has none yet. Usergroups are kept on the remote
    * database, so both read the same rows. May be null before login.
    */
   private EntityManager getEntityManager() {
      BaseForm baseForm = (BaseForm) SwingUtilities.getAncestorOfClass(BaseForm.class, this);
      if (baseForm != null && baseForm.getBaseEntityManager() != null) {
         return baseForm.getBaseEntityManager();
      }
      return LoginInfo.getRemoteEntityManager();
   }

   /**
    * The entity manager whose open transaction the rights are written in: only the enclosing
    * form's, and only while it is adding or editing. Returns null, after telling the user, when
    * there is no such transaction.
    */
   private EntityManager getTransactionEntityManager() {
      BaseForm baseForm = (BaseForm) SwingUtilities.getAncestorOfClass(BaseForm.class, this);
      EntityManager entityManager = baseForm == null ? null : baseForm.getBaseEntityManager();
      if (entityManager == null || !entityManager.getTransaction().isActive()) {
         JOptionPane.showMessageDialog(this, "Rights can be changed only while adding or editing.");
         return null;
      }
      return entityManager;
   }

   private String getGroupCode() {
      Usergroup usergroup = entityContainer.getUsergroup();
      String groupCode = usergroup == null ? null : usergroup.getGroupCode();
      if (groupCode == null || groupCode.trim().isEmpty()) {
         return null;
      }
      return groupCode;
   }

   /**
    * Replaces the list with the rights stored for the current group. A new group, or no group,
    * shows an empty list.
    */
   private void loadRights() {
      rightsModel.clear();
      String groupCode = getGroupCode();
      EntityManager entityManager = getEntityManager();
      if (groupCode == null || entityManager == null) {
         return;
      }
      try {
         List result = entityManager.createNativeQuery("SELECT Rights FROM accessright WHERE GroupCode = ? ORDER BY Rights").setParameter(1, groupCode).getResultList();
         for (Object right : result) {
            rightsModel.addElement(right.toString());
         }
      } catch (Exception e) {
         JOptionPane.showMessageDialog(this, e.getMessage());
      }
   }

   /**
    * Fills the right combo with every right name stored for any group. A name that is not there
    * yet can be typed into the combo instead.
    */
   private void loadRightNames() {
      EntityManager entityManager = getEntityManager();
      DefaultComboBoxModel model = new DefaultComboBoxModel();
      if (entityManager != null) {
         try {
            List result = entityManager.createNativeQuery("SELECT DISTINCT Rights FROM accessright ORDER BY Rights").getResultList();
            for (Object right : result) {
               model.addElement(right.toString());
            }
         } catch (Exception e) {
            JOptionPane.showMessageDialog(this, e.getMessage());
         }
      }
      // addElement selects the first name; the combo starts empty instead.
      model.setSelectedItem(null);
      rightField.setModel(model);
   }

   /**
    * The position of the right in the list, or -1. Case is ignored because MariaDB compares the
    * key that way: inserting "x - add" beside "x - Add" would fail, and a failed statement spoils
    * the form's whole transaction.
    */
   private int indexOfRight(String right) {
      for (int i = 0; i < rightsModel.size(); i++) {
         if (rightsModel.get(i).equalsIgnoreCase(right)) {
            return i;
         }
      }
      return -1;
   }

   private void addRightButtonActionPerformed(ActionEvent evt) {
      Object item = rightField.getEditor().getItem();
      String right = item == null ? "" : item.toString().trim();
      if (right.isEmpty()) {
         return;
      }
      if (right.length() > 100) {
         JOptionPane.showMessageDialog(this, "A right name can be at most 100 characters long.");
         return;
      }
      String groupCode = getGroupCode();
      if (groupCode == null) {
         JOptionPane.showMessageDialog(this, "Enter the group code first.");
         return;
      }
      // A right the group already has is only selected.
      if (indexOfRight(right) != -1) {
         rightsList.setSelectedIndex(indexOfRight(right));
         rightsList.ensureIndexIsVisible(indexOfRight(right));
         return;
      }
      EntityManager entityManager = getTransactionEntityManager();
      if (entityManager == null) {
         return;
      }
      try {
         // The code field is enabled only while adding. The rows of an existing group with the
         // same code must not be changed by a new group that will fail to save anyway.
         if (groupCodeField.isEnabled()) {
            Number count = (Number) entityManager.createNativeQuery("SELECT COUNT(*) FROM usergroup WHERE GroupCode = ?").setParameter(1, groupCode).getSingleResult();
            if (count.intValue() > 0) {
               JOptionPane.showMessageDialog(this, "There is already a group with this code.");
               return;
            }
         }
         entityManager.createNativeQuery("INSERT INTO accessright (GroupCode, Rights) VALUES (?, ?)").setParameter(1, groupCode).setParameter(2, right).executeUpdate();
      } catch (Exception e) {
         JOptionPane.showMessageDialog(this, e.getMessage());
         return;
      }
      // The row is now written under this code, so a new group's code is fixed from here on; it
      // is enabled again on the next Add.
      groupCodeField.setEnabled(false);
      // The list stays in name order.
      int index = 0;
      while (index < rightsModel.size() && rightsModel.get(index).compareToIgnoreCase(right) < 0) {
         index++;
      }
      rightsModel.add(index, right);
      rightsList.setSelectedIndex(index);
      rightsList.ensureIndexIsVisible(index);
      rightField.setSelectedItem(null);
   }

   private void removeRightButtonActionPerformed(ActionEvent evt) {
      List<String> rights = rightsList.getSelectedValuesList();
      String groupCode = getGroupCode();
      if (rights.isEmpty() || groupCode == null) {
         return;
      }
      EntityManager entityManager = getTransactionEntityManager();
      if (entityManager == null) {
         return;
      }
      for (String right : rights) {
         try {
            entityManager.createNativeQuery("DELETE FROM accessright WHERE GroupCode = ? AND Rights = ?").setParameter(1, groupCode).setParameter(2, right).executeUpdate();
         } catch (Exception e) {
            JOptionPane.showMessageDialog(this, e.getMessage());
            return;
         }
         rightsModel.removeElement(right);
      }
   }

   private void initComponents() {
      bindingGroup = new BindingGroup();
      // The container has to exist before any binding is created, since every binding takes it as
      // its source.
      entityContainer = new EntityContainer();
      groupCodeField = new JTextField();
      groupDescField = new JTextField();
      statusField = new JComboBox();
      rightField = new JComboBox();
      addRightButton = new JButton();
      removeRightButton = new JButton();
      jScrollPane1 = new JScrollPane();
      rightsModel = new DefaultListModel<String>();
      rightsList = new JList<String>(rightsModel);
      jLabel1 = new JLabel();
      jLabel2 = new JLabel();
      jLabel3 = new JLabel();
      jLabel4 = new JLabel();

      groupCodeField.setEnabled(false);
      groupCodeField.setName("groupCodeField"); //$NON-NLS-1$
      Binding binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer, ELProperty.create("${usergroup.groupCode}"), groupCodeField, BeanProperty.create("text"), "groupCodeFieldText"); //$NON-NLS-1$ //$NON-NLS-2$
      // A null value, or no group at all, shows as empty text.
      binding.setSourceNullValue("");
      binding.setSourceUnreadableValue("");
      bindingGroup.addBinding(binding);

      groupDescField.setEnabled(false);
      groupDescField.setName("groupDescField"); //$NON-NLS-1$
      binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer, ELProperty.create("${usergroup.groupDesc}"), groupDescField, BeanProperty.create("text"), "groupDescFieldText"); //$NON-NLS-1$ //$NON-NLS-2$
      binding.setSourceNullValue("");
      binding.setSourceUnreadableValue("");
      bindingGroup.addBinding(binding);

      // The combo's items and the binding's conversions both come from statusConverter.
      statusField.setModel(statusConverter.getModel());
      statusField.setEnabled(false);
      statusField.setName("statusField"); //$NON-NLS-1$
      binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer, ELProperty.create("${usergroup.status}"), statusField, BeanProperty.create("selectedItem"), "statusFieldSelectedItem"); //$NON-NLS-1$ //$NON-NLS-2$
      binding.setSourceNullValue(null);
      binding.setSourceUnreadableValue(null);
      binding.setConverter(statusConverter);
      bindingGroup.addBinding(binding);

      // Editable, so a right that no group has yet can be typed in.
      rightField.setEditable(true);
      rightField.setEnabled(false);
      rightField.setName("rightField"); //$NON-NLS-1$
      // The known names are read each time the form enables the combo, that is on Add and Edit.
      rightField.addPropertyChangeListener("enabled", new PropertyChangeListener() { //$NON-NLS-1$
         @Override
         public void propertyChange(PropertyChangeEvent evt) {
            if (Boolean.TRUE.equals(evt.getNewValue())) {
               loadRightNames();
            }
         }
      });

      addRightButton.setText("Add Right");
      addRightButton.setEnabled(false);
      addRightButton.setName("addRightButton"); //$NON-NLS-1$
      addRightButton.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            addRightButtonActionPerformed(evt);
         }
      });

      removeRightButton.setText("Remove Right");
      removeRightButton.setEnabled(false);
      removeRightButton.setName("removeRightButton"); //$NON-NLS-1$
      removeRightButton.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            removeRightButtonActionPerformed(evt);
         }
      });

      rightsList.setEnabled(false);
      rightsList.setName("rightsList"); //$NON-NLS-1$
      jScrollPane1.setName("jScrollPane1"); //$NON-NLS-1$
      jScrollPane1.setViewportView(rightsList);

      jLabel1.setText("Code:");
      jLabel1.setName("jLabel1"); //$NON-NLS-1$
      jLabel2.setText("Description:");
      jLabel2.setName("jLabel2"); //$NON-NLS-1$
      jLabel3.setText("Status:");
      jLabel3.setName("jLabel3"); //$NON-NLS-1$
      jLabel4.setText("Rights:");
      jLabel4.setName("jLabel4"); //$NON-NLS-1$

      GroupLayout layout = new GroupLayout(this);
      setLayout(layout);
      // The labels share one right-aligned column. The fields, the right combo with its two
      // buttons, and the rights list share a second column that stretches with the panel.
      layout.setHorizontalGroup( layout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGroup( layout.createSequentialGroup()
            .addContainerGap()
            .addGroup( layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
               .addComponent(jLabel1)
               .addComponent(jLabel2)
               .addComponent(jLabel3)
               .addComponent(jLabel4))
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup( layout.createParallelGroup(GroupLayout.Alignment.LEADING)
               .addComponent(groupCodeField, GroupLayout.DEFAULT_SIZE, 426, Short.MAX_VALUE)
               .addComponent(groupDescField, GroupLayout.DEFAULT_SIZE, 426, Short.MAX_VALUE)
               .addComponent(statusField, 0, 426, Short.MAX_VALUE)
               .addGroup( layout.createSequentialGroup()
                  .addComponent(rightField, 0, 200, Short.MAX_VALUE)
                  .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                  .addComponent(addRightButton)
                  .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                  .addComponent(removeRightButton))
               .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 426, Short.MAX_VALUE))
            .addContainerGap())
      );
      // The rights list takes whatever height is left; at its preferred height the whole panel
      // fits the 326 pixels UsergroupMaster gives it.
      layout.setVerticalGroup( layout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGroup( layout.createSequentialGroup()
            .addContainerGap()
            .addGroup( layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
               .addComponent(groupCodeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
               .addComponent(jLabel1))
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup( layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
               .addComponent(groupDescField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
               .addComponent(jLabel2))
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup( layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
               .addComponent(statusField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
               .addComponent(jLabel3))
            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
            .addGroup( layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
               .addComponent(jLabel4)
               .addComponent(rightField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
               .addComponent(addRightButton)
               .addComponent(removeRightButton))
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 180, Short.MAX_VALUE)
            .addContainerGap())
      );
      // Both buttons take the width of the wider one.
      layout.linkSize(SwingConstants.HORIZONTAL,
            new Component[] {addRightButton, removeRightButton});
      // bind() runs once, after every binding has been added.
      bindingGroup.bind();
   }

}
