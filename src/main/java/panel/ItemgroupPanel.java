/*
 * Edits one Itemgroup through a Swing form whose inputs are two-way bound, through Beans Binding,
 * to the itemgroup property of a private EntityContainer. getEntity and setEntity read and replace
 * that one object, and the EL path in each binding resolves through it, so the form and the entity
 * share state instead of copying values. The constructor first builds, binds and lays out
 * everything in initComponents. It then registers the code field with addBaseEditableOnAdd and the
 * other four inputs with addBaseEditableAlways on BasePanel.
 */
package panel;

import entity.Itemgroup;

import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import lookup.BaseLookup;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.ELProperty;

public class ItemgroupPanel extends BasePanel {

   /**
    * Source object for every binding in this panel; the ${itemgroup.…} paths below resolve against
    * the Itemgroup it holds.
    */
   private EntityContainer entityContainer;
   private JCheckBox inventoryField;
   private JTextField itemGroupCodeField;
   private JTextField itemGroupDescField;
   private JLabel jLabel1;
   private JLabel jLabel2;
   private JLabel jLabel3;
   private JLabel jLabel6;
   private BaseLookup seriesCodeField;
   private JComboBox statusField;
   /**
    * Collects all five bindings so the single bind() call at the end of initComponents activates
    * them together.
    */
   private BindingGroup bindingGroup;

   public ItemgroupPanel() {
      // initComponents has to run first, because the registration calls below pass component
      // fields that stay null until it creates them.
      initComponents();
      addBaseEditableOnAdd(itemGroupCodeField);
      addBaseEditableAlways(itemGroupDescField);
      addBaseEditableAlways(seriesCodeField);
      addBaseEditableAlways(inventoryField);
      addBaseEditableAlways(statusField);
   }

   @Override
   public Object getEntity() {
      // Returns the Itemgroup the container holds now, so edits that the READ_WRITE bindings have
      // written back are visible on the returned object.
      return entityContainer.getItemgroup();
   }

   @Override
   public void setEntity(Object entity) {
      // The cast throws ClassCastException for any argument that is not an Itemgroup; null passes
      // the cast and goes to the container unchanged.
      entityContainer.setItemgroup((Itemgroup) entity);
   }

   private void initComponents() {
      // The group and the container are created before any binding, since every createAutoBinding
      // call below takes entityContainer as its source and every result is added to bindingGroup.
      bindingGroup = new BindingGroup();
      entityContainer = new EntityContainer();
      itemGroupDescField = new JTextField();
      statusField = new JComboBox();
      itemGroupCodeField = new JTextField();
      jLabel2 = new JLabel();
      jLabel1 = new JLabel();
      jLabel6 = new JLabel();
      seriesCodeField = new BaseLookup();
      jLabel3 = new JLabel();
      inventoryField = new JCheckBox();
      // Every input in this form starts disabled here.
      itemGroupDescField.setEnabled(false);
      itemGroupDescField.setName("itemGroupDescField"); //$NON-NLS-1$
      // READ_WRITE keeps the field text and itemgroup.itemGroupDesc in step in both directions;
      // the last argument only names the binding inside the group.
      Binding binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer, ELProperty.create("${itemgroup.itemGroupDesc}"), itemGroupDescField, BeanProperty.create("text"), "itemGroupDescFieldText"); //$NON-NLS-1$ //$NON-NLS-2$
      // With both fallbacks null, a null description or an unreadable path sets the field text to
      // null, which JTextField shows as an empty field.
      binding.setSourceNullValue(null);
      binding.setSourceUnreadableValue(null);
      bindingGroup.addBinding(binding);
      // The same statusConverter supplies the combo's item model here and also the converter on
      // the selectedItem binding below, so the offered items and the converted values come from
      // one object.
      statusField.setModel(statusConverter.getModel());
      statusField.setEnabled(false);
      statusField.setName("statusField"); //$NON-NLS-1$
      binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer, ELProperty.create("${itemgroup.status}"), statusField, BeanProperty.create("selectedItem"), "statusFieldSelectedItem"); //$NON-NLS-1$ //$NON-NLS-2$
      binding.setSourceNullValue(null);
      binding.setSourceUnreadableValue(null);
      binding.setConverter(statusConverter);
      bindingGroup.addBinding(binding);
      itemGroupCodeField.setEnabled(false);
      itemGroupCodeField.setName("itemGroupCodeField"); //$NON-NLS-1$
      binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer, ELProperty.create("${itemgroup.itemGroupCode}"), itemGroupCodeField, BeanProperty.create("text"), "itemGroupCodeFieldText"); //$NON-NLS-1$ //$NON-NLS-2$
      binding.setSourceNullValue(null);
      binding.setSourceUnreadableValue(null);
      bindingGroup.addBinding(binding);
      jLabel2.setText("Description:");
      jLabel2.setName("jLabel2"); //$NON-NLS-1$
      jLabel1.setText("Code:");
      jLabel1.setName("jLabel1"); //$NON-NLS-1$
      jLabel6.setText("Status:");
      jLabel6.setName("jLabel6"); //$NON-NLS-1$
      seriesCodeField.setEnabled(false);
      // The lookup kind is set before the binding is created and before bind() pushes a value into
      // the lookup.
      seriesCodeField.setLookupType(BaseLookup.LookupType.Series);
      seriesCodeField.setName("seriesCodeField"); //$NON-NLS-1$
      // The lookup is bound through its entity property rather than text, so itemgroup.seriesCode
      // is exchanged as whatever object that property carries.
      binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer, ELProperty.create("${itemgroup.seriesCode}"), seriesCodeField, BeanProperty.create("entity"), "seriesCodeFieldEntity"); //$NON-NLS-1$ //$NON-NLS-2$
      binding.setSourceNullValue(null);
      binding.setSourceUnreadableValue(null);
      bindingGroup.addBinding(binding);
      jLabel3.setText("Series:");
      jLabel3.setName("jLabel3"); //$NON-NLS-1$
      inventoryField.setText("Inventory");
      inventoryField.setEnabled(false);
      inventoryField.setName("inventoryField"); //$NON-NLS-1$
      // A checkbox's selected property is a primitive boolean, so the null and unreadable
      // fallbacks are false rather than null; a missing inventory value shows as unticked.
      binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer, ELProperty.create("${itemgroup.inventory}"), inventoryField, BeanProperty.create("selected"), "inventoryFieldSelected"); //$NON-NLS-1$ //$NON-NLS-2$
      binding.setSourceNullValue(false);
      binding.setSourceUnreadableValue(false);
      bindingGroup.addBinding(binding);
      // Horizontally, the code and description rows share a right-aligned label column. The series
      // and status rows sit in a block indented 28 pixels, with the inventory checkbox placed 40
      // pixels after the series lookup. The sizes DEFAULT_SIZE, 426, Short.MAX_VALUE mean a
      // default minimum, a preferred width of 426 and unlimited maximum, so widening the panel
      // stretches these fields.
      GroupLayout layout = new GroupLayout(this);
      setLayout(layout);
      layout.setHorizontalGroup( layout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGroup( layout.createSequentialGroup()
            .addContainerGap()
            .addGroup( layout.createParallelGroup(GroupLayout.Alignment.LEADING)
               .addGroup( layout.createSequentialGroup()
                  .addGroup( layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                     .addComponent(jLabel1)
                     .addComponent(jLabel2))
                  .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                  .addGroup( layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                     .addComponent(itemGroupCodeField, GroupLayout.DEFAULT_SIZE, 426, Short.MAX_VALUE)
                     .addComponent(itemGroupDescField, GroupLayout.DEFAULT_SIZE, 426, Short.MAX_VALUE)))
               .addGroup( layout.createSequentialGroup()
                  .addGap(28, 28, 28)
                  .addGroup( layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                     .addGroup( layout.createSequentialGroup()
                        .addComponent(jLabel3)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(seriesCodeField, GroupLayout.DEFAULT_SIZE, 274, Short.MAX_VALUE)
                        .addGap(40, 40, 40)
                        .addComponent(inventoryField, GroupLayout.DEFAULT_SIZE, 111, Short.MAX_VALUE))
                     .addGroup( layout.createSequentialGroup()
                        .addComponent(jLabel6)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(statusField, 0, 426, Short.MAX_VALUE)))))
            .addContainerGap())
      );
      // Vertically, rows align on their baselines except the series row. There the lookup and a
      // label fixed at 27 pixels tall start 7 pixels down, while the inventory checkbox starts one
      // unrelated gap down in a parallel branch. The last container gap may grow to
      // Short.MAX_VALUE, so any extra height gathers below the status row.
      layout.setVerticalGroup( layout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGroup( layout.createSequentialGroup()
            .addContainerGap()
            .addGroup( layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
               .addComponent(itemGroupCodeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
               .addComponent(jLabel1))
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup( layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
               .addComponent(jLabel2)
               .addComponent(itemGroupDescField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addGroup( layout.createParallelGroup(GroupLayout.Alignment.LEADING)
               .addGroup( layout.createSequentialGroup()
                  .addGap(7, 7, 7)
                  .addGroup( layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                     .addComponent(seriesCodeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                     .addComponent(jLabel3, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE)))
               .addGroup( layout.createSequentialGroup()
                  .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                  .addComponent(inventoryField)))
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup( layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
               .addComponent(statusField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
               .addComponent(jLabel6))
            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
      );
      // Activates every binding in the group and pushes the current entity values into the inputs;
      // a binding added after this call is not bound by it, so new bindings belong above.
      bindingGroup.bind();
   }

}
