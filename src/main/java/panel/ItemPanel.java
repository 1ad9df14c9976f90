/*
 * Builds a Swing form that edits one Item through Beans Binding: entityContainer holds the item,
 * and each widget is bound read-write to a property path under it, so setEntity swaps the item
 * every widget reads and writes, and getEntity hands back the same item with the user's edits.
 * Every widget starts disabled. The constructor then hands the code field to addBaseEditableOnAdd
 * and the other twelve to addBaseEditableAlways, which needs initComponents to have built them
 * first. Text fields bind "text", lookups bind the referenced entity, formatted fields bind parsed
 * numbers through converters, and the status combo binds its selected item through
 * statusConverter.
 */
package panel;

import converter.DoubleConverter;

import entity.Item;

import java.text.DecimalFormat;

import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

import lookup.BaseLookup;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.ELProperty;

/**
 * Edit form for one Item, in two columns: what the item is on the left, its prices and limits on
 * the right. Each widget is bound to a path under entityContainer, so the form shows whatever item
 * the container holds.
 */
public class ItemPanel extends BasePanel {

   /**
    * The three BaseLookup fields exchange whole entities with the item, not codes, through their
    * "entity" property.
    */
   private BaseLookup buyUnitField;
   /**
    * The formatted fields are bound on "value", so their formatters parse the text into a Number
    * before the binding and its converter see it.
    */
   private JFormattedTextField cardPriceField;
   private JFormattedTextField conversionField;
   private JFormattedTextField costField;
   private JFormattedTextField discountField;
   /**
    * The single source of all thirteen bindings; getEntity and setEntity go through it.
    */
   private EntityContainer entityContainer;
   private JTextField itemCodeField;
   private JTextField itemDescField;
   private BaseLookup itemGroupCodeField;
   private JTextField itemSpecsField;
   private JLabel jLabel1;
   private JLabel jLabel2;
   private JLabel jLabel3;
   private JLabel jLabel4;
   private JLabel jLabel5;
   private JLabel jLabel6;
   private JLabel jLabel7;
   private JLabel jLabel8;
   private JLabel jLabel9;
   private JLabel jLabel10;
   private JLabel jLabel11;
   private JLabel jLabel12;
   private JLabel jLabel13;
   private JFormattedTextField minimumQtyField;
   private JFormattedTextField sellingPriceField;
   private JComboBox statusField;
   private BaseLookup useUnitField;
   /**
    * Collects every binding so that one bind() call at the end of initComponents starts them all.
    */
   private BindingGroup bindingGroup;

   public ItemPanel() {
      // initComponents must run first, because the fields stay null until it creates them.
      initComponents();
      // The code is editable only while adding; the other fields whenever the form edits.
      addBaseEditableOnAdd(itemCodeField);
      // Registration order does not matter here, but each widget must already exist, which
      // initComponents guarantees.
      addBaseEditableAlways(itemDescField);
      addBaseEditableAlways(itemSpecsField);
      addBaseEditableAlways(itemGroupCodeField);
      addBaseEditableAlways(buyUnitField);
      addBaseEditableAlways(useUnitField);
      addBaseEditableAlways(conversionField);
      addBaseEditableAlways(sellingPriceField);
      addBaseEditableAlways(cardPriceField);
      addBaseEditableAlways(costField);
      addBaseEditableAlways(discountField);
      addBaseEditableAlways(minimumQtyField);
      addBaseEditableAlways(statusField);
   }

   /**
    * Returns the container's item rather than a copy, so it already carries anything the
    * READ_WRITE bindings wrote back from the widgets.
    */
   @Override
   public Object getEntity() {
      return entityContainer.getItem();
   }

   @Override
   public void setEntity(Object entity) {
      // A non-null object that is not an Item fails this cast with ClassCastException; null passes
      // the cast and is stored as is, which the bindings show as empty text and empty numbers,
      // lookups and status.
      entityContainer.setItem((Item) entity);
   }

   /**
    * Runs in a fixed order: binding group, container, widgets, then each widget's setup and
    * binding, then labels and layout, and last the single bind() call.
    */
   private void initComponents() {
      bindingGroup = new BindingGroup();
      // The container has to exist before any binding is created, since every binding takes it as
      // its source.
      entityContainer = new EntityContainer();
      itemCodeField = new JTextField();
      itemDescField = new JTextField();
      itemSpecsField = new JTextField();
      itemGroupCodeField = new BaseLookup();
      buyUnitField = new BaseLookup();
      useUnitField = new BaseLookup();
      conversionField = new JFormattedTextField();
      sellingPriceField = new JFormattedTextField();
      cardPriceField = new JFormattedTextField();
      costField = new JFormattedTextField();
      discountField = new JFormattedTextField();
      minimumQtyField = new JFormattedTextField();
      statusField = new JComboBox();
      jLabel1 = new JLabel();
      jLabel2 = new JLabel();
      jLabel3 = new JLabel();
      jLabel4 = new JLabel();
      jLabel5 = new JLabel();
      jLabel6 = new JLabel();
      jLabel7 = new JLabel();
      jLabel8 = new JLabel();
      jLabel9 = new JLabel();
      jLabel10 = new JLabel();
      jLabel11 = new JLabel();
      jLabel12 = new JLabel();
      jLabel13 = new JLabel();

      // All thirteen widgets start disabled here; enabling them is left to the lists the
      // constructor fills.
      itemCodeField.setEnabled(false);
      itemCodeField.setName("itemCodeField"); //$NON-NLS-1$
      // READ_WRITE carries user edits back into item.itemCode and item changes out to the field;
      // the last argument only names the binding.
      Binding binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer, ELProperty.create("${item.itemCode}"), itemCodeField, BeanProperty.create("text"), "itemCodeFieldText"); //$NON-NLS-1$ //$NON-NLS-2$
      // A null value, or no item at all, shows as empty text.
      binding.setSourceNullValue("");
      // The unreadable value covers a path that cannot be read, such as no item in the container,
      // so the field then clears instead of keeping old text.
      binding.setSourceUnreadableValue("");
      bindingGroup.addBinding(binding);

      itemDescField.setEnabled(false);
      itemDescField.setName("itemDescField"); //$NON-NLS-1$
      binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer, ELProperty.create("${item.itemDesc}"), itemDescField, BeanProperty.create("text"), "itemDescFieldText"); //$NON-NLS-1$ //$NON-NLS-2$
      binding.setSourceNullValue("");
      binding.setSourceUnreadableValue("");
      bindingGroup.addBinding(binding);

      itemSpecsField.setEnabled(false);
      itemSpecsField.setName("itemSpecsField"); //$NON-NLS-1$
      binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer, ELProperty.create("${item.itemSpecs}"), itemSpecsField, BeanProperty.create("text"), "itemSpecsFieldText"); //$NON-NLS-1$ //$NON-NLS-2$
      binding.setSourceNullValue("");
      binding.setSourceUnreadableValue("");
      bindingGroup.addBinding(binding);

      itemGroupCodeField.setEnabled(false);
      // Group and both unit fields use the same BaseLookup widget and differ only in the
      // LookupType set on them: Itemgroup here, Unitofmeasure for buy and use unit.
      itemGroupCodeField.setLookupType(BaseLookup.LookupType.Itemgroup);
      itemGroupCodeField.setName("itemGroupCodeField"); //$NON-NLS-1$
      // The lookups bind the referenced entity itself through their "entity" property.
      binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer, ELProperty.create("${item.itemGroupCode}"), itemGroupCodeField, BeanProperty.create("entity"), "itemGroupCodeFieldEntity"); //$NON-NLS-1$ //$NON-NLS-2$
      // Unlike the text fields, a missing group or missing item gives the lookup null rather than
      // an empty string.
      binding.setSourceNullValue(null);
      binding.setSourceUnreadableValue(null);
      bindingGroup.addBinding(binding);

      buyUnitField.setEnabled(false);
      // buyUnit and useUnit point at the same kind of record, so the same LookupType serves both.
      buyUnitField.setLookupType(BaseLookup.LookupType.Unitofmeasure);
      buyUnitField.setName("buyUnitField"); //$NON-NLS-1$
      binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer, ELProperty.create("${item.buyUnit}"), buyUnitField, BeanProperty.create("entity"), "buyUnitFieldEntity"); //$NON-NLS-1$ //$NON-NLS-2$
      binding.setSourceNullValue(null);
      binding.setSourceUnreadableValue(null);
      bindingGroup.addBinding(binding);

      useUnitField.setEnabled(false);
      useUnitField.setLookupType(BaseLookup.LookupType.Unitofmeasure);
      useUnitField.setName("useUnitField"); //$NON-NLS-1$
      binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer, ELProperty.create("${item.useUnit}"), useUnitField, BeanProperty.create("entity"), "useUnitFieldEntity"); //$NON-NLS-1$ //$NON-NLS-2$
      binding.setSourceNullValue(null);
      binding.setSourceUnreadableValue(null);
      bindingGroup.addBinding(binding);

      // Conversion is the number of use units in one buy unit. It is a primitive float, so it goes
      // through floatConverter; up to four decimals are shown, e.g. 0.25 or 1,000.
      conversionField.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#,##0.####"))));
      // Conversion stays in the left column, beneath the two units it relates.
      conversionField.setEnabled(false);
      conversionField.setName("conversionField"); //$NON-NLS-1$
      // With pattern "#,##0.####", 1000 shows as "1,000", 2.5 as "2.5" and 0.25 as "0.25";
      // trailing zeros are dropped because the decimals use "#".
      binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer, ELProperty.create("${item.conversion}"), conversionField, BeanProperty.create("value"), "conversionFieldValue"); //$NON-NLS-1$ //$NON-NLS-2$
      binding.setSourceNullValue(null);
      binding.setSourceUnreadableValue(null);
      // floatConverter, like statusConverter, is not declared in this class and is inherited from
      // BasePanel.
      binding.setConverter(floatConverter);
      bindingGroup.addBinding(binding);

      // The prices and limits are Doubles shown with grouping and two decimals, e.g. "1,234.50".
      sellingPriceField.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#,##0.00"))));
      sellingPriceField.setEnabled(false);
      sellingPriceField.setName("sellingPriceField"); //$NON-NLS-1$
      binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer, ELProperty.create("${item.sellingPrice}"), sellingPriceField, BeanProperty.create("value"), "sellingPriceFieldValue"); //$NON-NLS-1$ //$NON-NLS-2$
      // A null source leaves the formatted field with no value, which then displays as empty.
      binding.setSourceNullValue(null);
      binding.setSourceUnreadableValue(null);
      // Each Double field gets its own DoubleConverter instance rather than sharing one.
      binding.setConverter(new DoubleConverter());
      bindingGroup.addBinding(binding);

      cardPriceField.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#,##0.00"))));
      cardPriceField.setEnabled(false);
      cardPriceField.setName("cardPriceField"); //$NON-NLS-1$
      binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer, ELProperty.create("${item.cardPrice}"), cardPriceField, BeanProperty.create("value"), "cardPriceFieldValue"); //$NON-NLS-1$ //$NON-NLS-2$
      binding.setSourceNullValue(null);
      binding.setSourceUnreadableValue(null);
      binding.setConverter(new DoubleConverter());
      bindingGroup.addBinding(binding);

      // The cost field sits beside the "Wholesale:" label in the layout, so its label and its
      // property name differ.
      costField.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#,##0.00"))));
      costField.setEnabled(false);
      costField.setName("costField"); //$NON-NLS-1$
      binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer, ELProperty.create("${item.cost}"), costField, BeanProperty.create("value"), "costFieldValue"); //$NON-NLS-1$ //$NON-NLS-2$
      binding.setSourceNullValue(null);
      binding.setSourceUnreadableValue(null);
      binding.setConverter(new DoubleConverter());
      bindingGroup.addBinding(binding);

      // The discount uses the same two-decimal pattern as the prices, so 5 shows as "5.00".
      discountField.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#,##0.00"))));
      discountField.setEnabled(false);
      discountField.setName("discountField"); //$NON-NLS-1$
      binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer, ELProperty.create("${item.discount}"), discountField, BeanProperty.create("value"), "discountFieldValue"); //$NON-NLS-1$ //$NON-NLS-2$
      binding.setSourceNullValue(null);
      binding.setSourceUnreadableValue(null);
      binding.setConverter(new DoubleConverter());
      bindingGroup.addBinding(binding);

      // Minimum quantity is formatted like money, with two decimals, although it is a quantity.
      minimumQtyField.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#,##0.00"))));
      minimumQtyField.setEnabled(false);
      minimumQtyField.setName("minimumQtyField"); //$NON-NLS-1$
      binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer, ELProperty.create("${item.minimumQty}"), minimumQtyField, BeanProperty.create("value"), "minimumQtyFieldValue"); //$NON-NLS-1$ //$NON-NLS-2$
      binding.setSourceNullValue(null);
      binding.setSourceUnreadableValue(null);
      binding.setConverter(new DoubleConverter());
      bindingGroup.addBinding(binding);

      // The combo's items and the binding's conversions both come from statusConverter.
      statusField.setModel(statusConverter.getModel());
      statusField.setEnabled(false);
      statusField.setName("statusField"); //$NON-NLS-1$
      // The combo binds "selectedItem", and statusConverter turns between the item's stored status
      // and the entries of the model it supplied.
      binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer, ELProperty.create("${item.status}"), statusField, BeanProperty.create("selectedItem"), "statusFieldSelectedItem"); //$NON-NLS-1$ //$NON-NLS-2$
      // A null status, or no item, leaves the combo with no selection.
      binding.setSourceNullValue(null);
      binding.setSourceUnreadableValue(null);
      binding.setConverter(statusConverter);
      bindingGroup.addBinding(binding);

      // Labels connect to their fields only through their positions in the layout below; no
      // setLabelFor call is made.
      jLabel1.setText("Code:");
      jLabel1.setName("jLabel1"); //$NON-NLS-1$
      jLabel2.setText("Description:");
      jLabel2.setName("jLabel2"); //$NON-NLS-1$
      jLabel3.setText("Specs:");
      jLabel3.setName("jLabel3"); //$NON-NLS-1$
      jLabel4.setText("Group:");
      jLabel4.setName("jLabel4"); //$NON-NLS-1$
      jLabel5.setText("Buy Unit:");
      jLabel5.setName("jLabel5"); //$NON-NLS-1$
      jLabel6.setText("Use Unit:");
      jLabel6.setName("jLabel6"); //$NON-NLS-1$
      jLabel7.setText("Conversion:");
      jLabel7.setName("jLabel7"); //$NON-NLS-1$
      // The right column's labels Cash, Card, Wholesale, Discount, Min. Qty and Status sit beside
      // sellingPrice, cardPrice, cost, discount, minimumQty and status, in that order.
      jLabel8.setText("Cash:");
      jLabel8.setName("jLabel8"); //$NON-NLS-1$
      jLabel9.setText("Card:");
      jLabel9.setName("jLabel9"); //$NON-NLS-1$
      jLabel10.setText("Wholesale:");
      jLabel10.setName("jLabel10"); //$NON-NLS-1$
      jLabel11.setText("Discount:");
      jLabel11.setName("jLabel11"); //$NON-NLS-1$
      jLabel12.setText("Min. Qty:");
      jLabel12.setName("jLabel12"); //$NON-NLS-1$
      jLabel13.setText("Status:");
      jLabel13.setName("jLabel13"); //$NON-NLS-1$

      // The left column holds seven label-and-field rows and the right column six, so the
      // conversion row, the seventh, has nothing beside it on the right.
      GroupLayout layout = new GroupLayout(this);
      // Horizontally the two label-and-field pairs are separated by a fixed gap of 18 pixels, and
      // statusField alone has a minimum width of 0 instead of its default size, so it may shrink
      // further than the other fields. Vertically the final container gap may grow to
      // Short.MAX_VALUE, so extra height collects below the last row and the rows stay at the top.
      setLayout(layout);
      // Two label-and-field columns side by side. Each label column is right-aligned, and the
      // field columns stretch with the panel from preferred widths of 300 and 150.
      layout.setHorizontalGroup( layout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGroup( layout.createSequentialGroup()
            .addContainerGap()
            .addGroup( layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
               .addComponent(jLabel1)
               .addComponent(jLabel2)
               .addComponent(jLabel3)
               .addComponent(jLabel4)
               .addComponent(jLabel5)
               .addComponent(jLabel6)
               .addComponent(jLabel7))
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup( layout.createParallelGroup(GroupLayout.Alignment.LEADING)
               .addComponent(itemCodeField, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
               .addComponent(itemDescField, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
               .addComponent(itemSpecsField, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
               .addComponent(itemGroupCodeField, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
               .addComponent(buyUnitField, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
               .addComponent(useUnitField, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
               .addComponent(conversionField, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE))
            .addGap(18, 18, 18)
            .addGroup( layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
               .addComponent(jLabel8)
               .addComponent(jLabel9)
               .addComponent(jLabel10)
               .addComponent(jLabel11)
               .addComponent(jLabel12)
               .addComponent(jLabel13))
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup( layout.createParallelGroup(GroupLayout.Alignment.LEADING)
               .addComponent(sellingPriceField, GroupLayout.DEFAULT_SIZE, 150, Short.MAX_VALUE)
               .addComponent(cardPriceField, GroupLayout.DEFAULT_SIZE, 150, Short.MAX_VALUE)
               .addComponent(costField, GroupLayout.DEFAULT_SIZE, 150, Short.MAX_VALUE)
               .addComponent(discountField, GroupLayout.DEFAULT_SIZE, 150, Short.MAX_VALUE)
               .addComponent(minimumQtyField, GroupLayout.DEFAULT_SIZE, 150, Short.MAX_VALUE)
               .addComponent(statusField, 0, 150, Short.MAX_VALUE))
            .addContainerGap())
      );
      // Each row pairs a left field with a right one. The rows are centred rather than aligned on
      // the baseline, because the lookups have no baseline.
      layout.setVerticalGroup( layout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGroup( layout.createSequentialGroup()
            .addContainerGap()
            .addGroup( layout.createParallelGroup(GroupLayout.Alignment.CENTER)
               .addComponent(jLabel1)
               .addComponent(itemCodeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
               .addComponent(jLabel8)
               .addComponent(sellingPriceField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup( layout.createParallelGroup(GroupLayout.Alignment.CENTER)
               .addComponent(jLabel2)
               .addComponent(itemDescField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
               .addComponent(jLabel9)
               .addComponent(cardPriceField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup( layout.createParallelGroup(GroupLayout.Alignment.CENTER)
               .addComponent(jLabel3)
               .addComponent(itemSpecsField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
               .addComponent(jLabel10)
               .addComponent(costField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup( layout.createParallelGroup(GroupLayout.Alignment.CENTER)
               .addComponent(jLabel4)
               .addComponent(itemGroupCodeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
               .addComponent(jLabel11)
               .addComponent(discountField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup( layout.createParallelGroup(GroupLayout.Alignment.CENTER)
               .addComponent(jLabel5)
               .addComponent(buyUnitField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
               .addComponent(jLabel12)
               .addComponent(minimumQtyField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup( layout.createParallelGroup(GroupLayout.Alignment.CENTER)
               .addComponent(jLabel6)
               .addComponent(useUnitField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
               .addComponent(jLabel13)
               .addComponent(statusField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup( layout.createParallelGroup(GroupLayout.Alignment.CENTER)
               .addComponent(jLabel7)
               .addComponent(conversionField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
      );
      // bind() runs once, after every binding has been added.
      bindingGroup.bind();
   }

}
