/*
 * Builds a read and write form for a bank: initComponents creates the widgets, binds each to a
 * property path under one holder and lays them out, then the constructor registers the fields with
 * BasePanel's editable lists. getEntity and setEntity read and replace the bank in that holder, so
 * the bindings alone move values between widgets and bank. statusConverter, inherited from
 * BasePanel, must already be non-null when the constructor runs, because initComponents reads its
 * model and uses it as the status converter.
 */
package panel;

import entity.Bank;

import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.ELProperty;

/**
 * Edit form for one Bank. Each widget is bound to a path under entityContainer, so the form shows
 * whatever bank the container holds.
 */
public class BankPanel extends BasePanel {

   private JTextField bankCodeField;
   private JTextField bankNameField;
   private JTextField branchField;
   /**
    * Root of every binding path in this form; the bank is kept only here, not in a field of the
    * panel.
    */
   private EntityContainer entityContainer;
   private JLabel jLabel1;
   private JLabel jLabel2;
   private JLabel jLabel3;
   private JLabel jLabel4;
   /**
    * Its items are the converter's display values, not the raw status stored on the bank.
    */
   private JComboBox statusField;
   /**
    * Holds all four bindings so they are bound together once, at the end of initComponents.
    */
   private BindingGroup bindingGroup;

   public BankPanel() {
      // initComponents must run first, because the fields stay null until it creates them.
      initComponents();
      // The code is editable only while adding; the other fields whenever the form edits.
      addBaseEditableOnAdd(bankCodeField);
      addBaseEditableAlways(bankNameField);
      addBaseEditableAlways(branchField);
      addBaseEditableAlways(statusField);
   }

   /**
    * Returns whatever the holder has, including edits the READ_WRITE bindings have written back;
    * it is null if no bank has been set.
    */
   @Override
   public Object getEntity() {
      return entityContainer.getBank();
   }

   /**
    * A value that is not a Bank fails the cast with ClassCastException; null passes the cast and
    * leaves the paths unreadable, so text fields show empty text and the combo shows no selection.
    */
   @Override
   public void setEntity(Object entity) {
      entityContainer.setBank((Bank) entity);
   }

   /**
    * Creates widgets and holder, adds one READ_WRITE binding per field, lays out the panel and
    * then activates the group; the constructor calls it before anything else touches the fields.
    */
   private void initComponents() {
      bindingGroup = new BindingGroup();
      entityContainer = new EntityContainer();
      bankCodeField = new JTextField();
      bankNameField = new JTextField();
      branchField = new JTextField();
      statusField = new JComboBox();
      jLabel1 = new JLabel();
      jLabel2 = new JLabel();
      jLabel3 = new JLabel();
      jLabel4 = new JLabel();

      // All four fields start disabled, so the form is read-only until something enables them.
      bankCodeField.setEnabled(false);
      bankCodeField.setName("bankCodeField"); //$NON-NLS-1$
      // Edits to the text write back to bankCode, and changes to the bank's bankCode show in the
      // field; the last argument names the binding within its group.
      Binding binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer, ELProperty.create("${bank.bankCode}"), bankCodeField, BeanProperty.create("text"), "bankCodeFieldText"); //$NON-NLS-1$ //$NON-NLS-2$
      // A null value, or no bank at all, shows as empty text.
      binding.setSourceNullValue("");
      binding.setSourceUnreadableValue("");
      // Adding only registers the binding; it carries no values until bindingGroup.bind() runs.
      bindingGroup.addBinding(binding);

      bankNameField.setEnabled(false);
      bankNameField.setName("bankNameField"); //$NON-NLS-1$
      binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer, ELProperty.create("${bank.bankName}"), bankNameField, BeanProperty.create("text"), "bankNameFieldText"); //$NON-NLS-1$ //$NON-NLS-2$
      binding.setSourceNullValue("");
      binding.setSourceUnreadableValue("");
      bindingGroup.addBinding(binding);

      branchField.setEnabled(false);
      branchField.setName("branchField"); //$NON-NLS-1$
      binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer, ELProperty.create("${bank.branch}"), branchField, BeanProperty.create("text"), "branchFieldText"); //$NON-NLS-1$ //$NON-NLS-2$
      binding.setSourceNullValue("");
      binding.setSourceUnreadableValue("");
      bindingGroup.addBinding(binding);

      // The combo's items and the binding's conversions both come from statusConverter.
      statusField.setModel(statusConverter.getModel());
      statusField.setEnabled(false);
      statusField.setName("statusField"); //$NON-NLS-1$
      binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer, ELProperty.create("${bank.status}"), statusField, BeanProperty.create("selectedItem"), "statusFieldSelectedItem"); //$NON-NLS-1$ //$NON-NLS-2$
      // For the combo a null status, or no bank, means no selection rather than empty text.
      binding.setSourceNullValue(null);
      binding.setSourceUnreadableValue(null);
      // Converts in both directions between the bank's stored status and the combo item; without
      // it the raw stored value would be set as the selected item.
      binding.setConverter(statusConverter);
      bindingGroup.addBinding(binding);

      jLabel1.setText("Code:");
      jLabel1.setName("jLabel1"); //$NON-NLS-1$
      jLabel2.setText("Name:");
      jLabel2.setName("jLabel2"); //$NON-NLS-1$
      jLabel3.setText("Branch:");
      jLabel3.setName("jLabel3"); //$NON-NLS-1$
      jLabel4.setText("Status:");
      jLabel4.setName("jLabel4"); //$NON-NLS-1$

      // GroupLayout needs every component in both the horizontal and the vertical group; a widget
      // added to only one throws IllegalStateException at layout time.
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
               .addComponent(jLabel4))
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup( layout.createParallelGroup(GroupLayout.Alignment.LEADING)
               .addComponent(bankCodeField, GroupLayout.DEFAULT_SIZE, 389, Short.MAX_VALUE)
               .addComponent(bankNameField, GroupLayout.DEFAULT_SIZE, 389, Short.MAX_VALUE)
               .addComponent(branchField, GroupLayout.DEFAULT_SIZE, 389, Short.MAX_VALUE)
               .addComponent(statusField, 0, 389, Short.MAX_VALUE))
            .addContainerGap())
      );
      // Each label shares its field's baseline, rows are separated by related gaps, and the final
      // gap takes any extra height so the rows stay at the top.
      layout.setVerticalGroup( layout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGroup( layout.createSequentialGroup()
            .addContainerGap()
            .addGroup( layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
               .addComponent(bankCodeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
               .addComponent(jLabel1))
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup( layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
               .addComponent(bankNameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
               .addComponent(jLabel2))
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup( layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
               .addComponent(branchField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
               .addComponent(jLabel3))
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup( layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
               .addComponent(statusField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
               .addComponent(jLabel4))
            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
      );
      // bind() runs once, after every binding has been added.
      bindingGroup.bind();
   }

}
