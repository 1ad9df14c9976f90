/*
 * Shows one Terms record in four fields: text fields for the code and the description, and combo
 * boxes for the reference date and the status. Each field is bound READ_WRITE to a property of the
 * Terms held in entityContainer, so edits are written back into that same object, which getEntity
 * and setEntity hand out and take in. The constructor must run initComponents before it registers
 * the fields with BasePanel, because the fields are created there. The code field goes through
 * addBaseEditableOnAdd and the other three through addBaseEditableAlways.
 */
package panel;

import converter.ReferenceDateConverter;

import entity.Terms;

/**
 * Every field starts disabled in initComponents, and this class never enables one itself, so any
 * change to their enabled state comes through the BasePanel registrations made in the constructor.
 */
public class TermsPanel extends BasePanel{

    public TermsPanel() {
        // Creates and binds the fields; the registration calls below would otherwise receive null
        // fields.
        initComponents();
        addBaseEditableOnAdd(termsCodeField);
        addBaseEditableAlways(termsDescField);
        addBaseEditableAlways(referenceDateField);
        addBaseEditableAlways(statusField);
    }

    @Override
    public Object getEntity() {
        // Returns the Terms object the bindings write into, so edits the bindings have already
        // written back are present on it.
        return entityContainer.getTerms();
    }

    @Override
    public void setEntity(Object object) {
        // The cast throws ClassCastException for anything but a Terms. A null argument passes the
        // cast and leaves the container without a Terms, and the binding paths then count as
        // unreadable.
        entityContainer.setTerms((Terms)object);
    }
    
    private void initComponents() {

        // Bindings are only collected here and take effect when bind() runs at the end, after
        // every one has been added.
        bindingGroup = new org.jdesktop.beansbinding.BindingGroup();

        // Holder whose terms property is the source of every binding below; getEntity and
        // setEntity both go through it.
        entityContainer = new panel.EntityContainer();
        jLabel4 = new javax.swing.JLabel();
        termsDescField = new javax.swing.JTextField();
        jLabel2 = new javax.swing.JLabel();
        jLabel1 = new javax.swing.JLabel();
        termsCodeField = new javax.swing.JTextField();
        referenceDateField = new javax.swing.JComboBox();
        statusField = new javax.swing.JComboBox();
        jLabel5 = new javax.swing.JLabel();

        jLabel4.setText("Type:");
        jLabel4.setName("jLabel4"); // NOI18N

        termsDescField.setEnabled(false);
        termsDescField.setName("termsDescField"); // NOI18N

        // A null termDesc shows as an empty string, and so does a missing Terms, because the
        // ${terms.termDesc} path is then unreadable.
        org.jdesktop.beansbinding.Binding binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, entityContainer, org.jdesktop.beansbinding.ELProperty.create("${terms.termDesc}"), termsDescField, org.jdesktop.beansbinding.BeanProperty.create("text"), "termsDescFieldText");
        binding.setSourceNullValue("");
        binding.setSourceUnreadableValue("");
        bindingGroup.addBinding(binding);

        jLabel2.setText("Description:");
        jLabel2.setName("jLabel2"); // NOI18N

        jLabel1.setText("Code:");
        jLabel1.setName("jLabel1"); // NOI18N

        termsCodeField.setEnabled(false);
        termsCodeField.setName("termsCodeField"); // NOI18N

        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, entityContainer, org.jdesktop.beansbinding.ELProperty.create("${terms.termCode}"), termsCodeField, org.jdesktop.beansbinding.BeanProperty.create("text"), "termsCodeFieldText");
        binding.setSourceNullValue("");
        binding.setSourceUnreadableValue("");
        bindingGroup.addBinding(binding);

        // The same converter class supplies the list of choices here and, in the binding below,
        // the conversion between the stored value and the chosen item, so a stored value only
        // shows as selected if its converted form is one of these choices.
        referenceDateField.setModel((new ReferenceDateConverter()).getModel());
        // No entry is selected until the binding supplies a value.
        referenceDateField.setSelectedIndex(-1);
        referenceDateField.setEnabled(false);
        referenceDateField.setName("referenceDateField"); // NOI18N

        // A null reference date, or no Terms at all, leaves the combo with no selection rather
        // than a default entry.
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, entityContainer, org.jdesktop.beansbinding.ELProperty.create("${terms.referenceDate}"), referenceDateField, org.jdesktop.beansbinding.BeanProperty.create("selectedItem"), "referenceDateFieldSelectedItem");
        binding.setSourceNullValue(null);
        binding.setSourceUnreadableValue(null);
        binding.setConverter(new ReferenceDateConverter());
        bindingGroup.addBinding(binding);

        // The two fixed labels are converted to and from the stored status by statusConverter,
        // which is not declared in this class and so comes from BasePanel.
        statusField.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Active", "Inactive" }));
        statusField.setSelectedIndex(-1);
        statusField.setEnabled(false);
        statusField.setName("statusField"); // NOI18N

        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, entityContainer, org.jdesktop.beansbinding.ELProperty.create("${terms.status}"), statusField, org.jdesktop.beansbinding.BeanProperty.create("selectedItem"), "statusFieldSelectedItem");
        binding.setSourceNullValue(null);
        binding.setSourceUnreadableValue(null);
        binding.setConverter(statusConverter);
        bindingGroup.addBinding(binding);

        jLabel5.setText("Status");
        jLabel5.setName("jLabel5"); // NOI18N

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(14, 14, 14)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(jLabel4)
                    .addComponent(jLabel1)
                    .addComponent(jLabel2)
                    .addComponent(jLabel5))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(termsCodeField, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 389, Short.MAX_VALUE)
                    .addComponent(termsDescField, javax.swing.GroupLayout.DEFAULT_SIZE, 389, Short.MAX_VALUE)
                    .addComponent(referenceDateField, 0, 389, Short.MAX_VALUE)
                    .addComponent(statusField, 0, 389, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(termsCodeField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel1))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(termsDescField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel4)
                    .addComponent(referenceDateField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(jLabel5)
                    .addComponent(statusField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Gives each label the height of its combo box, so the Type and Status rows line up even
        // though they use leading and trailing alignment rather than baseline.
        layout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {jLabel4, referenceDateField});

        layout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {jLabel5, statusField});

        // Activates all four bindings at once, copying the container's current Terms values, if
        // any, into the fields.
        bindingGroup.bind();
    }




    // <editor-fold defaultstate="collapsed" desc="variable declarations">
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JComboBox referenceDateField;
    private javax.swing.JComboBox statusField;
    private javax.swing.JTextField termsCodeField;
    private javax.swing.JTextField termsDescField;
    private panel.EntityContainer entityContainer;
    /**
     * Owns the four field bindings; they are bound once at the end of initComponents.
     */
    private org.jdesktop.beansbinding.BindingGroup bindingGroup;
    // </editor-fold>
}
