/*
 * Edits one Site through a Swing form of text fields, an edit-price checkbox, a formatted quota
 * field and a status combo. Each input is two-way bound by Beans Binding to the site property of a
 * private EntityContainer. getEntity and setEntity read and replace that shared object, and every
 * ${site.…} path resolves through it, so edits land on the Site itself. initComponents creates,
 * binds and lays out the components. The constructor then registers the site code with
 * addBaseEditableOnAdd and the other eight inputs with addBaseEditableAlways on BasePanel.
 */
package panel;

import converter.DoubleConverter;

import entity.Site;

import java.awt.Color;
import java.text.DecimalFormat;

import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.ELProperty;

public class SitePanel extends BasePanel {

   private JTextField address1Field;
   private JTextField address2Field;
   private JTextField companyNameField;
   private JCheckBox editPriceButton;
   /**
    * Source object for all nine bindings; it holds the Site that the ${site.…} paths resolve
    * against.
    */
   private EntityContainer entityContainer;
   private JLabel jLabel1;
   private JLabel jLabel2;
   private JLabel jLabel4;
   private JLabel jLabel5;
   private JLabel jLabel6;
   private JLabel jLabel7;
   private JLabel jLabel8;
   private JLabel jLabel9;
   /**
    * Shows and edits the quota as a formatted number rather than raw text; unlike the other
    * inputs, it gets a fixed light grey background and is not disabled in initComponents.
    */
   private JFormattedTextField quotaField;
   private JTextField siteCodeField;
   private JTextField siteNameField;
   private JComboBox statusField;
   private JTextField telephoneNoField;
   /**
    * Gathers every binding so that the single bind() at the end of initComponents activates them
    * all at once.
    */
   private BindingGroup bindingGroup;

   public SitePanel() {
      // This call must come before the registrations, since each one passes a component field that
      // initComponents creates.
      initComponents();
      addBaseEditableOnAdd(siteCodeField);
      addBaseEditableAlways(siteNameField);
      addBaseEditableAlways(companyNameField);
      addBaseEditableAlways(address1Field);
      addBaseEditableAlways(address2Field);
      addBaseEditableAlways(telephoneNoField);
      addBaseEditableAlways(editPriceButton);
      addBaseEditableAlways(statusField);
      addBaseEditableAlways(quotaField);
   }

   @Override
   public Object getEntity() {
      // Returns the container's current Site, so edits the READ_WRITE bindings have written back
      // are visible on it.
      return entityContainer.getSite();
   }

   @Override
   public void setEntity(Object entity) {
      // A non-Site argument makes the cast throw ClassCastException; null passes the cast and
      // reaches the container as null.
      entityContainer.setSite((Site) entity);
   }

   private void initComponents() {
      // Created before any binding, because each createAutoBinding below names entityContainer as
      // source and each result joins bindingGroup.
      bindingGroup = new BindingGroup();
      entityContainer = new EntityContainer();
      siteCodeField = new JTextField();
      siteNameField = new JTextField();
      jLabel2 = new JLabel();
      jLabel1 = new JLabel();
      statusField = new JComboBox();
      jLabel6 = new JLabel();
      companyNameField = new JTextField();
      address1Field = new JTextField();
      address2Field = new JTextField();
      jLabel4 = new JLabel();
      telephoneNoField = new JTextField();
      jLabel5 = new JLabel();
      jLabel7 = new JLabel();
      jLabel8 = new JLabel();
      editPriceButton = new JCheckBox();
      jLabel9 = new JLabel();
      quotaField = new JFormattedTextField();
      // The text inputs, the checkbox and the combo all start disabled here.
      siteCodeField.setEnabled(false);
      siteCodeField.setName("siteCodeField"); //$NON-NLS-1$
      // READ_WRITE syncs the field text and site.siteCode both ways; the trailing string only
      // names the binding within the group.
      Binding binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer, ELProperty.create("${site.siteCode}"), siteCodeField, BeanProperty.create("text"), "siteCodeFieldText"); //$NON-NLS-1$ //$NON-NLS-2$
      // Text bindings in this form fall back to an empty string, not null, when the bound value is
      // null or its path is unreadable.
      binding.setSourceNullValue("");
      binding.setSourceUnreadableValue("");
      bindingGroup.addBinding(binding);

      siteNameField.setEnabled(false);
      siteNameField.setName("siteNameField"); //$NON-NLS-1$
      binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer, ELProperty.create("${site.siteName}"), siteNameField, BeanProperty.create("text"), "siteNameFieldText"); //$NON-NLS-1$ //$NON-NLS-2$
      binding.setSourceNullValue("");
      binding.setSourceUnreadableValue("");
      bindingGroup.addBinding(binding);

      jLabel2.setText("Name:");
      jLabel2.setName("jLabel2"); //$NON-NLS-1$
      jLabel1.setText("Code:");
      jLabel1.setName("jLabel1"); //$NON-NLS-1$
      // One statusConverter object supplies both the combo's items and, below, the converter on
      // its selectedItem binding, so the offered items and the converted values stay consistent.
      statusField.setModel(statusConverter.getModel());
      statusField.setEnabled(false);
      statusField.setName("statusField"); //$NON-NLS-1$
      binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer, ELProperty.create("${site.status}"), statusField, BeanProperty.create("selectedItem"), "statusFieldSelectedItem"); //$NON-NLS-1$ //$NON-NLS-2$
      // The status binding falls back to null, unlike the text fields, so the combo's selectedItem
      // receives null for a missing status.
      binding.setSourceNullValue(null);
      binding.setSourceUnreadableValue(null);
      binding.setConverter(statusConverter);
      bindingGroup.addBinding(binding);

      jLabel6.setText("Status:");
      jLabel6.setName("jLabel6"); //$NON-NLS-1$
      companyNameField.setEnabled(false);
      companyNameField.setName("companyNameField"); //$NON-NLS-1$
      binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer, ELProperty.create("${site.companyName}"), companyNameField, BeanProperty.create("text"), "companyNameFieldText"); //$NON-NLS-1$ //$NON-NLS-2$
      binding.setSourceNullValue("");
      binding.setSourceUnreadableValue("");
      bindingGroup.addBinding(binding);

      address1Field.setEnabled(false);
      address1Field.setName("address1Field"); //$NON-NLS-1$
      binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer, ELProperty.create("${site.address1}"), address1Field, BeanProperty.create("text"), "address1FieldText"); //$NON-NLS-1$ //$NON-NLS-2$
      binding.setSourceNullValue("");
      binding.setSourceUnreadableValue("");
      bindingGroup.addBinding(binding);

      address2Field.setEnabled(false);
      address2Field.setName("address2Field"); //$NON-NLS-1$
      binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer, ELProperty.create("${site.address2}"), address2Field, BeanProperty.create("text"), "address2FieldText"); //$NON-NLS-1$ //$NON-NLS-2$
      binding.setSourceNullValue("");
      binding.setSourceUnreadableValue("");
      bindingGroup.addBinding(binding);

      jLabel4.setText("Company Name:");
      jLabel4.setName("jLabel4"); //$NON-NLS-1$
      telephoneNoField.setEnabled(false);
      telephoneNoField.setName("telephoneNoField"); //$NON-NLS-1$
      binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer, ELProperty.create("${site.telephoneNo}"), telephoneNoField, BeanProperty.create("text"), "telephoneNoFieldText"); //$NON-NLS-1$ //$NON-NLS-2$
      binding.setSourceNullValue("");
      binding.setSourceUnreadableValue("");
      bindingGroup.addBinding(binding);

      jLabel5.setText("Address1:");
      jLabel5.setName("jLabel5"); //$NON-NLS-1$
      jLabel7.setText("Address2:");
      jLabel7.setName("jLabel7"); //$NON-NLS-1$
      jLabel8.setText("Telephone:");
      jLabel8.setName("jLabel8"); //$NON-NLS-1$
      editPriceButton.setText("Edit Price");
      editPriceButton.setEnabled(false);
      editPriceButton.setName("editPriceButton"); //$NON-NLS-1$
      binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer, ELProperty.create("${site.editPrice}"), editPriceButton, BeanProperty.create("selected"), "editPriceButtonSelected"); //$NON-NLS-1$ //$NON-NLS-2$
      // selected is a primitive boolean on a checkbox, so the fallbacks are false; a null or
      // unreadable editPrice shows as unticked.
      binding.setSourceNullValue(false);
      binding.setSourceUnreadableValue(false);
      bindingGroup.addBinding(binding);

      jLabel9.setText("Quota:");
      jLabel9.setName("jLabel9"); //$NON-NLS-1$
      quotaField.setBackground(new Color(240, 240, 240));
      // Displays and parses the quota with the pattern #,##0.00; in a locale with comma grouping
      // and a dot decimal, 1234.5 shows as 1,234.50 and 0 shows as 0.00.
      quotaField.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#,##0.00"))));
      quotaField.setName("quotaField"); //$NON-NLS-1$
      // Bound on value, the Number the formatter commits, rather than on text. This four-argument
      // call leaves the binding unnamed and sets no null or unreadable fallback. DoubleConverter
      // sits between site.quota and that value.
      binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer, ELProperty.create("${site.quota}"), quotaField, BeanProperty.create("value")); //$NON-NLS-1$ //$NON-NLS-2$
      binding.setConverter(new DoubleConverter());
      bindingGroup.addBinding(binding);
      GroupLayout layout = new GroupLayout(this);
      setLayout(layout);
      // Horizontally, all eight labels share one right-aligned column and all inputs share one
      // left-aligned column beside it. The code row also carries the edit-price checkbox 18 pixels
      // after the code field, whose preferred width is 327 and which may grow without limit.
      layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout
                  .createSequentialGroup()
                  .addContainerGap()
                  .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(jLabel6)
                  .addComponent(jLabel1).addComponent(jLabel2).addComponent(jLabel4).addComponent(jLabel5)
                  .addComponent(jLabel7).addComponent(jLabel8).addComponent(jLabel9))
                  .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                  .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(telephoneNoField)
                  .addComponent(statusField, GroupLayout.Alignment.TRAILING, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                  .addComponent(siteNameField).addComponent(address2Field, GroupLayout.Alignment.TRAILING)
                  .addComponent(companyNameField).addComponent(address1Field, GroupLayout.Alignment.TRAILING)
                  .addGroup(layout.createSequentialGroup().addComponent(siteCodeField, GroupLayout.DEFAULT_SIZE, 327,
                              Short.MAX_VALUE)
                  .addGap(18, 18, 18).addComponent(editPriceButton)).addComponent(quotaField))
                  .addContainerGap()));
      // Vertically, there are eight rows, each aligned on its baseline and separated by related
      // gaps, from code down to status. The edit-price checkbox shares the first row with the code
      // field and its label.
      layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout
                  .createSequentialGroup()
                  .addContainerGap()
                  .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                  .addComponent(siteCodeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                        GroupLayout.PREFERRED_SIZE).addComponent(jLabel1).addComponent(editPriceButton))
                  .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                  .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel2)
                  .addComponent(siteNameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                        GroupLayout.PREFERRED_SIZE))
                  .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                  .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(companyNameField,
                        GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                        GroupLayout.PREFERRED_SIZE).addComponent(jLabel4))
                  .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                  .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(address1Field,
                        GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                        GroupLayout.PREFERRED_SIZE).addComponent(jLabel5))
                  .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                  .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(address2Field,
                        GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                        GroupLayout.PREFERRED_SIZE).addComponent(jLabel7))
                  .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                  .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(telephoneNoField,
                        GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                        GroupLayout.PREFERRED_SIZE).addComponent(jLabel8))
                  .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                  .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel9)
                  .addComponent(quotaField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                        GroupLayout.PREFERRED_SIZE))
                  .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                  .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(statusField,
                        GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                        GroupLayout.PREFERRED_SIZE).addComponent(jLabel6))
                  .addContainerGap()));
      // Activates every binding in the group and fills the inputs from the current Site; any
      // binding added after this call would not be bound by it.
      bindingGroup.bind();
   }

}
