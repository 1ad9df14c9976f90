package panel;

import entity.Series;

import java.text.DecimalFormat;

import javax.swing.GroupLayout;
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

/**
 * Edit form for one Series, the counter BaseForm.generateSeries numbers documents from. Each widget
 * is bound to a path under entityContainer, so the form shows whatever series the container holds.
 */
public class SeriesPanel extends BasePanel {

   private EntityContainer entityContainer;
   private JLabel jLabel1;
   private JLabel jLabel2;
   private JLabel jLabel3;
   private JLabel jLabel4;
   private JFormattedTextField lastSeriesField;
   private JTextField seriesCodeField;
   private JTextField seriesDescField;
   private JFormattedTextField seriesLengthField;
   private BindingGroup bindingGroup;

   public SeriesPanel() {
      // initComponents must run first, because the fields stay null until it creates them.
      initComponents();
      // The code is editable only while adding; the other fields whenever the form edits.
      addBaseEditableOnAdd(seriesCodeField);
      addBaseEditableAlways(seriesDescField);
      addBaseEditableAlways(lastSeriesField);
      addBaseEditableAlways(seriesLengthField);
   }

   @Override
   public Object getEntity() {
      return entityContainer.getSeries();
   }

   @Override
   public void setEntity(Object entity) {
      entityContainer.setSeries((Series) entity);
   }

   private void initComponents() {
      bindingGroup = new BindingGroup();
      // The container has to exist before any binding is created, since every binding takes it as
      // its source.
      entityContainer = new EntityContainer();
      seriesCodeField = new JTextField();
      seriesDescField = new JTextField();
      lastSeriesField = new JFormattedTextField();
      seriesLengthField = new JFormattedTextField();
      jLabel1 = new JLabel();
      jLabel2 = new JLabel();
      jLabel3 = new JLabel();
      jLabel4 = new JLabel();

      seriesCodeField.setEnabled(false);
      seriesCodeField.setName("seriesCodeField"); //$NON-NLS-1$
      Binding binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer, ELProperty.create("${series.seriesCode}"), seriesCodeField, BeanProperty.create("text"), "seriesCodeFieldText"); //$NON-NLS-1$ //$NON-NLS-2$
      // A null value, or no series at all, shows as empty text.
      binding.setSourceNullValue("");
      binding.setSourceUnreadableValue("");
      bindingGroup.addBinding(binding);

      seriesDescField.setEnabled(false);
      seriesDescField.setName("seriesDescField"); //$NON-NLS-1$
      binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer, ELProperty.create("${series.seriesDesc}"), seriesDescField, BeanProperty.create("text"), "seriesDescFieldText"); //$NON-NLS-1$ //$NON-NLS-2$
      binding.setSourceNullValue("");
      binding.setSourceUnreadableValue("");
      bindingGroup.addBinding(binding);

      // Whole numbers without grouping, parsed straight to Long, the type of lastSeries, so the
      // binding needs no converter. For example 42 shows as "42".
      NumberFormatter lastSeriesFormatter = new NumberFormatter(new DecimalFormat("0"));
      lastSeriesFormatter.setValueClass(Long.class);
      lastSeriesField.setFormatterFactory(new DefaultFormatterFactory(lastSeriesFormatter));
      lastSeriesField.setEnabled(false);
      lastSeriesField.setName("lastSeriesField"); //$NON-NLS-1$
      binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer, ELProperty.create("${series.lastSeries}"), lastSeriesField, BeanProperty.create("value"), "lastSeriesFieldValue"); //$NON-NLS-1$ //$NON-NLS-2$
      binding.setSourceNullValue(null);
      binding.setSourceUnreadableValue(null);
      bindingGroup.addBinding(binding);

      // The length is the width of the whole generated number, code included, e.g. 11 for
      // "INV00000042". It is parsed straight to Integer, the type of seriesLength.
      NumberFormatter seriesLengthFormatter = new NumberFormatter(new DecimalFormat("0"));
      seriesLengthFormatter.setValueClass(Integer.class);
      seriesLengthField.setFormatterFactory(new DefaultFormatterFactory(seriesLengthFormatter));
      seriesLengthField.setEnabled(false);
      seriesLengthField.setName("seriesLengthField"); //$NON-NLS-1$
      binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer, ELProperty.create("${series.seriesLength}"), seriesLengthField, BeanProperty.create("value"), "seriesLengthFieldValue"); //$NON-NLS-1$ //$NON-NLS-2$
      binding.setSourceNullValue(null);
      binding.setSourceUnreadableValue(null);
      bindingGroup.addBinding(binding);

      jLabel1.setText("Code:");
      jLabel1.setName("jLabel1"); //$NON-NLS-1$
      jLabel2.setText("Description:");
      jLabel2.setName("jLabel2"); //$NON-NLS-1$
      jLabel3.setText("Last Series:");
      jLabel3.setName("jLabel3"); //$NON-NLS-1$
      jLabel4.setText("Length:");
      jLabel4.setName("jLabel4"); //$NON-NLS-1$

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
               .addComponent(seriesCodeField, GroupLayout.DEFAULT_SIZE, 389, Short.MAX_VALUE)
               .addComponent(seriesDescField, GroupLayout.DEFAULT_SIZE, 389, Short.MAX_VALUE)
               .addComponent(lastSeriesField, GroupLayout.DEFAULT_SIZE, 389, Short.MAX_VALUE)
               .addComponent(seriesLengthField, GroupLayout.DEFAULT_SIZE, 389, Short.MAX_VALUE))
            .addContainerGap())
      );
      layout.setVerticalGroup( layout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGroup( layout.createSequentialGroup()
            .addContainerGap()
            .addGroup( layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
               .addComponent(seriesCodeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
               .addComponent(jLabel1))
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup( layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
               .addComponent(seriesDescField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
               .addComponent(jLabel2))
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup( layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
               .addComponent(lastSeriesField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
               .addComponent(jLabel3))
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup( layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
               .addComponent(seriesLengthField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
               .addComponent(jLabel4))
            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
      );
      // bind() runs once, after every binding has been added.
      bindingGroup.bind();
   }

}
