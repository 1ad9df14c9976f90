package panel;

import entity.User;

import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import lookup.BaseLookup;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.ELProperty;

/**
 * Edit form for one User. Each widget is bound to a path under entityContainer, so the form shows
 * whatever user the container holds.
 */
public class UserPanel extends BasePanel {

   private EntityContainer entityContainer;
   private BaseLookup groupCodeField;
   private JLabel jLabel1;
   private JLabel jLabel2;
   private JLabel jLabel3;
   private JLabel jLabel4;
   private JLabel jLabel5;
   private JPasswordField passwordField;
   private JComboBox statusField;
   private JTextField userCodeField;
   private JTextField userNameField;
   private BindingGroup bindingGroup;

   public UserPanel() {
      // initComponents must run first, because the fields stay null until it creates them.
      initComponents();
      // The code is editable only while adding; the other fields whenever the form edits.
      addBaseEditableOnAdd(userCodeField);
      addBaseEditableAlways(userNameField);
      addBaseEditableAlways(passwordField);
      addBaseEditableAlways(groupCodeField);
      addBaseEditableAlways(statusField);
   }

   @Override
   public Object getEntity() {
      return entityContainer.getUser();
   }

   @Override
   public void setEntity(Object entity) {
      entityContainer.setUser((User) entity);
   }

   private void initComponents() {
      bindingGroup = new BindingGroup();
      // The container has to exist before any binding is created, since every binding takes it as
      // its source.
      entityContainer = new EntityContainer();
      userCodeField = new JTextField();
      userNameField = new JTextField();
      passwordField = new JPasswordField();
      groupCodeField = new BaseLookup();
      statusField = new JComboBox();
      jLabel1 = new JLabel();
      jLabel2 = new JLabel();
      jLabel3 = new JLabel();
      jLabel4 = new JLabel();
      jLabel5 = new JLabel();

      userCodeField.setEnabled(false);
      userCodeField.setName("userCodeField"); //$NON-NLS-1$
      Binding binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer, ELProperty.create("${user.userCode}"), userCodeField, BeanProperty.create("text"), "userCodeFieldText"); //$NON-NLS-1$ //$NON-NLS-2$
      // A null value, or no user at all, shows as empty text.
      binding.setSourceNullValue("");
      binding.setSourceUnreadableValue("");
      bindingGroup.addBinding(binding);

      userNameField.setEnabled(false);
      userNameField.setName("userNameField"); //$NON-NLS-1$
      binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer, ELProperty.create("${user.userName}"), userNameField, BeanProperty.create("text"), "userNameFieldText"); //$NON-NLS-1$ //$NON-NLS-2$
      binding.setSourceNullValue("");
      binding.setSourceUnreadableValue("");
      bindingGroup.addBinding(binding);

      passwordField.setEnabled(false);
      passwordField.setName("passwordField"); //$NON-NLS-1$
      // The password is stored as a hash (UserMaster.customSave), which the field shows until a new
      // password is typed. The field masks it but is bound on "text" like the other text fields.
      binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer, ELProperty.create("${user.password}"), passwordField, BeanProperty.create("text"), "passwordFieldText"); //$NON-NLS-1$ //$NON-NLS-2$
      binding.setSourceNullValue("");
      binding.setSourceUnreadableValue("");
      bindingGroup.addBinding(binding);

      groupCodeField.setEnabled(false);
      groupCodeField.setLookupType(BaseLookup.LookupType.Usergroup);
      groupCodeField.setName("groupCodeField"); //$NON-NLS-1$
      // This binding uses the lookup's "entity" property: the user's group itself, not its code.
      binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer, ELProperty.create("${user.groupCode}"), groupCodeField, BeanProperty.create("entity"), "groupCodeFieldEntity"); //$NON-NLS-1$ //$NON-NLS-2$
      binding.setSourceNullValue(null);
      binding.setSourceUnreadableValue(null);
      bindingGroup.addBinding(binding);

      // The combo's items and the binding's conversions both come from statusConverter.
      statusField.setModel(statusConverter.getModel());
      statusField.setEnabled(false);
      statusField.setName("statusField"); //$NON-NLS-1$
      binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer, ELProperty.create("${user.status}"), statusField, BeanProperty.create("selectedItem"), "statusFieldSelectedItem"); //$NON-NLS-1$ //$NON-NLS-2$
      binding.setSourceNullValue(null);
      binding.setSourceUnreadableValue(null);
      binding.setConverter(statusConverter);
      bindingGroup.addBinding(binding);

      jLabel1.setText("Code:");
      jLabel1.setName("jLabel1"); //$NON-NLS-1$
      jLabel2.setText("Name:");
      jLabel2.setName("jLabel2"); //$NON-NLS-1$
      jLabel3.setText("Password:");
      jLabel3.setName("jLabel3"); //$NON-NLS-1$
      jLabel4.setText("Group:");
      jLabel4.setName("jLabel4"); //$NON-NLS-1$
      jLabel5.setText("Status:");
      jLabel5.setName("jLabel5"); //$NON-NLS-1$

      GroupLayout layout = new GroupLayout(this);
      setLayout(layout);
      // The labels share one right-aligned column; the fields share a second column and stretch
      // with the panel.
      layout.setHorizontalGroup( layout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGroup( layout.createSequentialGroup()
            .addContainerGap()
            .addGroup( layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
               .addComponent(jLabel1)
               .addComponent(jLabel2)
               .addComponent(jLabel3)
               .addComponent(jLabel4)
               .addComponent(jLabel5))
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup( layout.createParallelGroup(GroupLayout.Alignment.LEADING)
               .addComponent(userCodeField, GroupLayout.DEFAULT_SIZE, 389, Short.MAX_VALUE)
               .addComponent(userNameField, GroupLayout.DEFAULT_SIZE, 389, Short.MAX_VALUE)
               .addComponent(passwordField, GroupLayout.DEFAULT_SIZE, 389, Short.MAX_VALUE)
               .addComponent(groupCodeField, GroupLayout.DEFAULT_SIZE, 389, Short.MAX_VALUE)
               .addComponent(statusField, 0, 389, Short.MAX_VALUE))
            .addContainerGap())
      );
      // The group row is centred rather than aligned on the baseline, because the lookup has no
      // baseline.
      layout.setVerticalGroup( layout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGroup( layout.createSequentialGroup()
            .addContainerGap()
            .addGroup( layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
               .addComponent(userCodeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
               .addComponent(jLabel1))
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup( layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
               .addComponent(userNameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
               .addComponent(jLabel2))
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup( layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
               .addComponent(passwordField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
               .addComponent(jLabel3))
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup( layout.createParallelGroup(GroupLayout.Alignment.CENTER)
               .addComponent(groupCodeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
               .addComponent(jLabel4))
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup( layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
               .addComponent(statusField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
               .addComponent(jLabel5))
            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
      );
      // bind() runs once, after every binding has been added.
      bindingGroup.bind();
   }

}
