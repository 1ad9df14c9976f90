/*
 * Runs a Swing internal frame that lists JPA entities in a JTable and lets the user add, edit,
 * delete and save them through one entity manager. Subclasses pass in their table, list, entity
 * class, entity manager, binding group, buttons and filter widgets through the setters, and the
 * button setters route clicks to the perform methods. setBaseTitle calls formLoad, which fills the
 * filter combo and selects the first row, so it must come after the other setters. Add and edit
 * each begin a transaction on baseEntityManager that stays open until save commits it or cancel
 * rolls it back. The form state decides which buttons and registered editable components are
 * enabled, and add, edit and delete are also checked against LoginInfo rights named after the
 * title.
 */
package form;

import common.LoginInfo;

import converter.BaseConverter;
import converter.FloatConverter;
import converter.IntegerConverter;
import converter.PaymentTypeConverter;

import entity.BaseEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import renderer.AmountRenderer;
import renderer.DateRenderer;
import renderer.PaymentTypeRenderer;
import renderer.PercentageRenderer;

/**
 * Subclasses customise behaviour by overriding the canDelete, canSave and canEdit checks and the
 * customSave, customDelete and afterSave steps, which the perform methods call at fixed points.
 */
@SuppressWarnings({"unchecked", "serial", "rawtypes"})
public abstract class BaseForm extends javax.swing.JInternalFrame {

    //Generic converters and renderers
    //Converter for Objects with Status
    protected BaseConverter statusConverter;
    // Stays null until setStatusConverter is called.
    protected DefaultTableCellRenderer statusRenderer;
    protected FloatConverter floatConverter = new FloatConverter();
    protected IntegerConverter integerConverter = new IntegerConverter();
    protected DateRenderer dateRenderer = new DateRenderer();
    protected AmountRenderer amountRenderer = new AmountRenderer();
    protected PercentageRenderer percentageRenderer = new PercentageRenderer("0.00");
    // performFilter uses this pattern to parse the filter text when the chosen column's name
    // contains "Date". A subclass can replace it before filtering.
    protected String dateFormat = "MM/dd/yyyy";
    protected PaymentTypeRenderer paymentTypeRenderer = new PaymentTypeRenderer();
    protected PaymentTypeConverter paymentTypeConverter = new PaymentTypeConverter();

    //EntityManager to use
    protected javax.persistence.EntityManager baseEntityManager;
    //List backing the table; can be modified in the sub classes
    protected List baseList;
    //Class for base Entity to Instantiate
    protected Class baseClass;

    /**
     * Sets the status converter, and a status renderer that shows its label for the code in the
     * cell (an unknown code shows an empty cell). The base forms call it in their constructors, which
     * run before the subclass's initComponents puts statusRenderer on its Status column.
     */
    protected final void setStatusConverter(BaseConverter converter) {
        statusConverter = converter;
        statusRenderer = new DefaultTableCellRenderer() {

            @Override
            protected void setValue(Object value) {
                Object converted = statusConverter.convertForward(value);
                setText(converted != null ? converted.toString() : "");
            }
        };
    }

    // performDelete calls this only after confirming a row is selected. Returning false ends the
    // delete silently, before customDelete and the confirmation dialog.
    protected boolean canDelete() {
        return true;
    }

    // Checked after baseValidation and before the duplicate key check. Returning false keeps the
    // transaction open and the state unchanged.
    protected boolean canSave() {
        return true;
    }

    // Runs inside the open transaction just before the commit. An exception thrown here is shown,
    // the commit is skipped, and the form stays in ADD or EDIT.
    protected void customSave() {
    }

    // Maps the selected view row to a model index, so sorting and filtering still pick the
    // matching list element.
    protected Object fetchEntityFromList() {
        if (baseTable.getSelectedRow() == -1) {
            return null;
        } else {
            return baseList.get(baseTable.convertRowIndexToModel(baseTable.getSelectedRow()));
        }

    }

    // Reads the selected entity's primary key through a separate factory for the "PU" unit rather
    // than baseEntityManager, so the lookup goes to the database and not to the form's persistence
    // context. A row must be selected. A null key gives null, which performSave treats as no
    // duplicate.
    protected Object fetchEntityFromDB() {
        entity.BaseEntity e = (entity.BaseEntity) fetchEntityFromList();

        if (e.getPrimarykey() == null) {
            return null;
        }

        javax.persistence.EntityManagerFactory factory = javax.persistence.Persistence.createEntityManagerFactory("PU");
        try {
            return factory.createEntityManager().find(baseClass, e.getPrimarykey());
        } finally {
            // Closing the factory closes the entity manager it made; the entity found stays readable.
            factory.close();
        }
    }

    // Runs only after a successful commit, before the state returns to NORMAL.
    protected void afterSave() {
    }

    // performEdit(evt) checks this before any transaction is begun.
    protected boolean canEdit() {
        return true;
    }

    // NORMAL is browsing. ADD follows performAdd appending a new entity. EDIT follows performEdit
    // locking the selected row.
    public static enum FormState {

        NORMAL, ADD, EDIT
    };
    //FormState indicator
    protected FormState formState = FormState.NORMAL;
    //BindingGroup that will be created in inherited forms
    protected org.jdesktop.beansbinding.BindingGroup baseBindingGroup;
    //Table that will be passed
    protected javax.swing.JTable baseTable;
    //Various buttons and components
    protected javax.swing.JComboBox baseFilterCombo;
    protected javax.swing.JTextField baseFilterField;
    protected javax.swing.JButton baseFilterButton;
    // Also prefixes the rights names checked in setFormState. For example, a title "Customers"
    // checks "Customers - Add".
    protected String baseTitle;
    protected javax.swing.JButton baseAddButton;
    protected javax.swing.JButton baseEditButton;
    protected javax.swing.JButton baseDeleteButton;
    protected javax.swing.JButton baseSaveButton;
    protected javax.swing.JButton baseCancelButton;
    protected javax.swing.JButton basePostButton;
    protected javax.swing.JButton basePrintButton;
    // performFilter creates this from the table model if it is still null, then reuses it.
    protected javax.swing.table.TableRowSorter baseSorter;
    // Enabled in both ADD and EDIT. Components reach this list through addBaseEditableAlways,
    // which also applies setFieldProperties.
    protected List<java.awt.Component> baseEditableAlways = new ArrayList<java.awt.Component>();
    // Enabled only in ADD, for example fields that must not change once saved. Both lists are
    // disabled in NORMAL, while unregistered components are left alone.
    protected List<java.awt.Component> baseEditableOnAdd = new ArrayList<java.awt.Component>();

    public FormState getFormState() {
        return formState;
    }

    // Works in the default time zone. A date at 15:45 becomes midnight at the start of the same
    // day.
    public Date removeTime(Date date) {
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.setTime(date);
        cal.set(java.util.Calendar.HOUR_OF_DAY, 0);
        cal.set(java.util.Calendar.MINUTE, 0);
        cal.set(java.util.Calendar.SECOND, 0);
        cal.set(java.util.Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    // Components left null are skipped, so a subclass only has to set the controls it has.
    protected void setFormState(FormState formState) {

        this.formState = formState;

        boolean isNormal = formState == FormState.NORMAL;

        if (baseFilterCombo != null) {
            baseFilterCombo.setEnabled(isNormal);
        }
        if (baseFilterField != null) {
            baseFilterField.setEnabled(isNormal);
        }
        if (baseFilterButton != null) {
            baseFilterButton.setEnabled(isNormal);
        }
        if (baseTable != null) {
            baseTable.setEnabled(isNormal);
        }
        if (baseAddButton != null) {
            // Add, edit and delete need NORMAL state and the matching right. Save and cancel are
            // enabled only outside NORMAL.
            baseAddButton.setEnabled(isNormal && common.LoginInfo.hasRights(baseTitle + " - Add"));
        }
        if (baseEditButton != null) {
            baseEditButton.setEnabled(isNormal && common.LoginInfo.hasRights(baseTitle + " - Edit"));
        }
        if (baseDeleteButton != null) {
            baseDeleteButton.setEnabled(isNormal && common.LoginInfo.hasRights(baseTitle + " - Delete"));
        }
        if (baseSaveButton != null) {
            baseSaveButton.setEnabled(!isNormal);
        }
        if (baseCancelButton != null) {
            baseCancelButton.setEnabled(!isNormal);
        }
        if (basePrintButton != null) {
            basePrintButton.setEnabled(isNormal);
        }
        if (basePostButton != null) {
            basePostButton.setEnabled(isNormal);
        }

        //Editable components are also set up here
        if (formState == FormState.ADD) {
            // EDIT does not touch these components, so they keep the disabled state from the
            // previous NORMAL.
            Iterator components = baseEditableOnAdd.listIterator();
            while (components.hasNext()) {
                java.awt.Component component = (java.awt.Component) components.next();
                component.setEnabled(true);
            }
        }

        if (formState == FormState.ADD || formState == FormState.EDIT) {
            Iterator components = baseEditableAlways.listIterator();
            while (components.hasNext()) {
                java.awt.Component component = (java.awt.Component) components.next();
                component.setEnabled(true);
            }
        }

        if (formState == FormState.NORMAL) {
            // The components are merged into a copy, so neither registered list changes.
            List mergedComponents = new ArrayList(baseEditableOnAdd);
            mergedComponents.addAll(baseEditableAlways);
            Iterator components = mergedComponents.listIterator();
            while (components.hasNext()) {
                java.awt.Component component = (java.awt.Component) components.next();
                component.setEnabled(false);
            }
        }
    }

    // Looks in baseBindingGroup, so that group must be set before this is called.
    protected void enableColumn(String col, boolean val) {
        enableColumn(baseTable, col, val);
    }

    protected void enableColumn(javax.swing.JTable table, String col, boolean val) {
        enableColumn(table, col, val, baseBindingGroup);
    }

    // Every column binding whose name equals col is changed, on each JTableBinding in the group
    // that targets table. A table with no such binding is left as it is.
    protected void enableColumn(javax.swing.JTable table, String col, boolean val, org.jdesktop.beansbinding.BindingGroup bindingGroup) {
        Iterator bindings = bindingGroup.getBindings().iterator();

        while (bindings.hasNext()) {
            org.jdesktop.beansbinding.Binding binding = (org.jdesktop.beansbinding.Binding) bindings.next();
            if (binding instanceof org.jdesktop.swingbinding.JTableBinding
                    && binding.getTargetObject().equals(table)) {
                List<org.jdesktop.swingbinding.JTableBinding.ColumnBinding> columns = ((org.jdesktop.swingbinding.JTableBinding) binding).getColumnBindings();
                for (int i = 0; i < columns.size(); i++) {
                    if (columns.get(i).getColumnName().equals(col)) {
                        columns.get(i).setEditable(val);
                    }
                }
            }
        }
    }

    protected void enableColumn(int col, boolean val) {
        enableColumn(baseTable, col, val);
    }

    protected void enableColumn(javax.swing.JTable table, int col, boolean val) {
        enableColumn(table, col, val, baseBindingGroup);
    }

    // col is the index into the binding's column bindings, in the order they were added, not a
    // view column index.
    protected void enableColumn(javax.swing.JTable table, int col, boolean val, org.jdesktop.beansbinding.BindingGroup bindingGroup) {
        Iterator bindings = bindingGroup.getBindings().iterator();

        while (bindings.hasNext()) {
            org.jdesktop.beansbinding.Binding binding = (org.jdesktop.beansbinding.Binding) bindings.next();
            if (binding instanceof org.jdesktop.swingbinding.JTableBinding
                    && binding.getTargetObject().equals(table)) {
                ((org.jdesktop.swingbinding.JTableBinding) binding).getColumnBinding(col).setEditable(val);
            }
        }
    }

    // Uses baseEntityManager, so it needs that manager's transaction to be active.
    public String generateSeries(String seriesCode) {
        return generateSeries(baseEntityManager, seriesCode);
    }

    public String generateSeries(javax.persistence.EntityManager entityManager, String seriesID) {
        String result = null;

        try {
            // The Series row is read under a pessimistic write lock, so a second caller waits for
            // the first one's commit. The incremented counter is written only when the caller's
            // transaction commits, so a transaction must already be active on entityManager.
            // Without one, JPA throws, and the exception reaches the caller.
            entity.Series s = entityManager.find(entity.Series.class, seriesID, javax.persistence.LockModeType.PESSIMISTIC_WRITE);

            // The first request for a code creates its Series row with counter 0 and length 11, so
            // the first number issued is 1.
            if (s == null) {
                s = new entity.Series();
                s.setSeriesCode(seriesID);
                s.setSeriesDesc(seriesID);
                s.setLastSeries(0L);
                s.setSeriesLength(11);
                entityManager.persist(s);
            }

            s.setLastSeries(s.getLastSeries() + 1L);
            // Left-pads the counter so the result has seriesLength characters. For code "INV",
            // length 11 and a new counter 42, the format is "%08d" and the result is
            // "INV00000042". A counter with more digits than the width makes the result longer.
            result = s.getSeriesCode() + String.format("%0" + Integer.toString(s.getSeriesLength() - s.getSeriesCode().length()) + "d", s.getLastSeries());
        } catch (Exception e) {
            throw e;
        }

        return result;
    }

    // Each component goes through the single-component overload. Registering a component twice
    // lists it twice and, for a JDateChooser, adds its listener twice.
    protected void addBaseEditableAlways(List<java.awt.Component> baseEditableAlways) {
        for (int i = 0; i < baseEditableAlways.size(); i++) {
            addBaseEditableAlways(baseEditableAlways.get(i));
        }

    }

    protected void addBaseEditableAlways(java.awt.Component baseEditableAlways) {
        this.baseEditableAlways.add(baseEditableAlways);
        setFieldProperties(baseEditableAlways);
    }

    // Each component goes through the single-component overload, as in addBaseEditableAlways.
    protected void addBaseEditableOnAdd(List<java.awt.Component> baseEditableOnAdd) {
        for (int i = 0; i < baseEditableOnAdd.size(); i++) {
            addBaseEditableOnAdd(baseEditableOnAdd.get(i));
        }
    }

    protected void addBaseEditableOnAdd(java.awt.Component baseEditableOnAdd) {
        this.baseEditableOnAdd.add(baseEditableOnAdd);
        setFieldProperties(baseEditableOnAdd);
    }

    // Also usable on fields that are not registered, as it is static.
    public static void setFieldProperties(java.awt.Component component) {
        if (component instanceof javax.swing.JFormattedTextField) {
            javax.swing.text.DefaultFormatterFactory factory = (javax.swing.text.DefaultFormatterFactory) ((javax.swing.JFormattedTextField) component).getFormatterFactory();
            // With no display or edit formatter, DefaultFormatterFactory falls back to its default
            // formatter. Setting the factory again makes the field install it.
            if (factory != null) {
                factory.setDisplayFormatter(null);
                factory.setEditFormatter(null);
                ((javax.swing.JFormattedTextField) component).setFormatterFactory(factory);
            }
            // The value commits on every valid keystroke, so bound properties update while typing.
            // Partial text is allowed, and typing inserts rather than overwrites.
            if (((javax.swing.JFormattedTextField) component).getFormatter() instanceof javax.swing.text.DefaultFormatter) {
                ((javax.swing.text.DefaultFormatter) ((javax.swing.JFormattedTextField) component).getFormatter()).setCommitsOnValidEdit(true);
                ((javax.swing.text.DefaultFormatter) ((javax.swing.JFormattedTextField) component).getFormatter()).setAllowsInvalid(true);
                ((javax.swing.text.DefaultFormatter) ((javax.swing.JFormattedTextField) component).getFormatter()).setOverwriteMode(false);
            }
        }

        if (component instanceof com.toedter.calendar.JDateChooser) {
            ((com.toedter.calendar.JDateChooser) component).addPropertyChangeListener(new java.beans.PropertyChangeListener() {

                @Override
                public void propertyChange(java.beans.PropertyChangeEvent pce) {
                    java.util.Calendar date = java.util.Calendar.getInstance();

                    // Events with no date, such as a cleared chooser, are ignored.
                    if (pce.getPropertyName().equals("date") && pce.getNewValue() != null) {
                        date.setTime((Date) pce.getNewValue());
                        date.set(Calendar.HOUR_OF_DAY, 0);
                        date.set(Calendar.MINUTE, 0);
                        date.set(Calendar.SECOND, 0);
                        date.set(Calendar.MILLISECOND, 0);

                        // Any year from 0 to 99 is moved into the 2000s. For example, 24 becomes
                        // 2024 and 99 becomes 2099. A repeat event from setDate finds the time
                        // already at midnight and a four-digit year, so nothing shifts twice.
                        if (date.get(Calendar.YEAR) < 100) {
                            date.add(Calendar.YEAR, 2000);
                        }

                        ((com.toedter.calendar.JDateChooser) pce.getSource()).setDate(date.getTime());
                    }
                }
            });

        }
    }

    public javax.persistence.EntityManager getBaseEntityManager() {
        return baseEntityManager;
    }

    // With COMMIT flush mode, queries inside the open transaction do not flush pending edits.
    // Changes reach the database at commit.
    protected void setBaseEntityManager(javax.persistence.EntityManager baseEntityManager) {
        baseEntityManager.setFlushMode(javax.persistence.FlushModeType.COMMIT);
        this.baseEntityManager = baseEntityManager;
    }

    protected void setBaseList(List baseList) {
        this.baseList = baseList;
    }

    protected void setBaseClass(Class baseClass) {
        this.baseClass = baseClass;
    }

    protected void setBaseBindingGroup(org.jdesktop.beansbinding.BindingGroup baseBindingGroup) {
        this.baseBindingGroup = baseBindingGroup;
    }

    // The title shows the view position and the visible row count. For example, view row 2 of 10
    // filtered rows gives "Orders (Row 3 of 10)".
    protected void rowSelectionChanged() {
        if (baseTable.getSelectedRow() == -1) {
            setTitle(baseTitle);
        } else {
            setTitle(baseTitle + " (Row " + String.valueOf(baseTable.getSelectedRow() + 1) + " of " + String.valueOf(baseTable.getRowCount()) + ")");
            // Outside ADD, the selected entity is re-read from the database so the form shows
            // current values. A just-added entity has no row to re-read yet, which is why ADD is
            // skipped.
            if (formState != FormState.ADD && baseList != null) {
                baseEntityManager.refresh(baseEntityManager.merge(fetchEntityFromList()));
            }
        }
    }

    protected void setBaseTable(javax.swing.JTable baseTable) {
        baseTable.setRowHeight(20);
        this.baseTable = baseTable;
        javax.swing.event.ListSelectionListener listener = new javax.swing.event.ListSelectionListener() {

            @Override
            public void valueChanged(javax.swing.event.ListSelectionEvent e) {
                // Adjusting events are skipped, so a mouse drag reloads only once, when the
                // selection settles.
                if (!e.getValueIsAdjusting()) {
                    rowSelectionChanged();
                }
            }
        };

        this.baseTable.getSelectionModel().addListSelectionListener(listener);
    }

    public String getBaseTitle() {
        return baseTitle;
    }

    // Must be called after the table, filter widgets and buttons are set, because formLoad uses
    // them. Calling it again appends the column names to the filter combo a second time.
    public void setBaseTitle(String baseTitle) {
        this.baseTitle = baseTitle;
        setTitle(baseTitle);
        formLoad();
    }

    protected void setBaseFilterCombo(javax.swing.JComboBox baseFilterCombo) {
        this.baseFilterCombo = baseFilterCombo;
    }

    protected void setBaseFilterField(javax.swing.JTextField baseFilterField) {
        this.baseFilterField = baseFilterField;
    }

    // Each button setter adds a new listener, so calling one twice runs the action twice per
    // click.
    protected void setBaseFilterButton(javax.swing.JButton baseFilterButton) {
        this.baseFilterButton = baseFilterButton;
        this.baseFilterButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                performFilter(evt);
            }
        });
    }

    protected void setBaseAddButton(javax.swing.JButton baseAddButton) {
        this.baseAddButton = baseAddButton;
        this.baseAddButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                performAdd(evt);
            }
        });
    }

    protected void setBaseEditButton(javax.swing.JButton baseEditButton) {
        this.baseEditButton = baseEditButton;
        this.baseEditButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                performEdit(evt);
            }
        });
    }

    protected void setBaseDeleteButton(javax.swing.JButton baseDeleteButton) {
        this.baseDeleteButton = baseDeleteButton;
        this.baseDeleteButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                performDelete(evt);
            }
        });
    }

    protected void setBaseSaveButton(javax.swing.JButton baseSaveButton) {
        this.baseSaveButton = baseSaveButton;
        this.baseSaveButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                performSave(evt);
            }
        });
    }

    protected void setBaseCancelButton(javax.swing.JButton baseCancelButton) {
        this.baseCancelButton = baseCancelButton;
        this.baseCancelButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                performCancel(evt);
            }
        });
    }

    // Post and print buttons are stored only so setFormState can enable them. Their actions are
    // left to the subclass.
    protected void setBasePostButton(javax.swing.JButton basePostButton) {
        this.basePostButton = basePostButton;
    }

    protected void setBasePrintButton(javax.swing.JButton basePrintButton) {
        this.basePrintButton = basePrintButton;
    }

    protected void setBaseSorter(javax.swing.table.TableRowSorter baseSorter) {
        this.baseSorter = baseSorter;
    }

    protected void formLoad() {
        setFormState(FormState.NORMAL);

        if (baseTable != null) {
            baseTable.doLayout();
            if (baseFilterCombo != null) {
                // performFilter passes the selected combo index to regexFilter as a model column
                // index. This list therefore relies on view columns being in model order.
                for (int i = 0; i < baseTable.getColumnModel().getColumnCount(); i++) {
                    baseFilterCombo.addItem(baseTable.getColumnName(i));
                }
            }
            if (baseTable.getRowCount() > 0) {
                selectRow(0);
            }
        }
    }

    protected void refreshRow(JTable table) {
        selectRow(table, table.getSelectedRow());
    }

    protected void refreshRow() {
        selectRow(baseTable.getSelectedRow());
    }

    protected void selectRow(int row) {
        selectRow(baseTable, row);
    }

    protected void selectRow(JTable table, int row) {
        // row is a view index. Rows at or past the row count are ignored.
        if (table.getRowCount() > row) {
            table.clearSelection();
            table.setRowSelectionInterval(row, row);
            // Scrolls the newly selected row into view.
            table.scrollRectToVisible(table.getCellRect(row, 0, true));
        }
    }

    //Default action listeners
    protected void performFilter(java.awt.event.ActionEvent evt) {
        if (baseSorter == null) {
            baseSorter = new javax.swing.table.TableRowSorter<javax.swing.table.TableModel>(baseTable.getModel());
        }

        // The filters collected here are OR'd together at the end.
        List<javax.swing.RowFilter<Object, Object>> filters = new ArrayList<javax.swing.RowFilter<Object, Object>>(2);
        String filter = baseFilterField.getText();

        // Without a combo, the text searches all columns. Terms split on '&' must all match, and
        // each term matches if any column not marked EXCLUDE contains it, ignoring case. For
        // example, "smith&2024" keeps rows with "smith" in some column and "2024" in some column.
        // Empty text matches every row.
        if (baseFilterCombo == null) {
            String[] terms = filter.split("&");
            List<javax.swing.RowFilter<Object, Object>> andFilters = new ArrayList<javax.swing.RowFilter<Object, Object>>();
            List<javax.swing.RowFilter<Object, Object>> orFilters = new ArrayList<javax.swing.RowFilter<Object, Object>>();

            for (int i = 0; i < terms.length; i++) {
                // Each term is used as a regular expression, so characters such as '(' or '['
                // are pattern syntax. A term that is not a valid pattern, such as one with an
                // unbalanced '[' or '(', is matched as plain text instead.
                try {
                    java.util.regex.Pattern.compile(terms[i]);
                } catch (java.util.regex.PatternSyntaxException e) {
                    terms[i] = java.util.regex.Pattern.quote(terms[i]);
                }

                for (int j = 0; j < baseTable.getColumnModel().getColumnCount(); j++) {
                    // getIdentifier falls back to the header value when no identifier is set, so a
                    // header starting with EXCLUDE also opts its column out.
                    if (!baseTable.getColumnModel().getColumn(j).getIdentifier().toString().startsWith("EXCLUDE")) {
                        orFilters.add(javax.swing.RowFilter.regexFilter("(?i)" + terms[i], j));
                    }
                }

                // orFilter copies the list it is given, so clearing the list for the next term
                // leaves earlier filters intact.
                andFilters.add(javax.swing.RowFilter.orFilter(orFilters));
                orFilters.clear();
            }

            filters.add(javax.swing.RowFilter.andFilter(andFilters));
        } else {
            // For a Status column only the first character is kept, so typing "Active" searches
            // for "A".
            if (baseFilterCombo.getSelectedItem().toString().contains("Status") && filter.length() > 0) {
                filter = Character.toString(filter.charAt(0));
            } else if (baseFilterCombo.getSelectedItem().toString().contains("Date")) {
                SimpleDateFormat df = new SimpleDateFormat(this.dateFormat);

                try {
                    Date date = df.parse(filter);
                    filter = date.toString();
                } catch (Exception e) {
                }
            }

            // The text is used as a regular expression, as each term above is; text that is not a
            // valid pattern is matched as plain text.
            try {
                java.util.regex.Pattern.compile(filter);
            } catch (java.util.regex.PatternSyntaxException e) {
                filter = java.util.regex.Pattern.quote(filter);
            }

            // regexFilter matches anywhere in the cell's string value, so the filter works as a
            // case-insensitive substring or pattern search.
            filters.add(javax.swing.RowFilter.regexFilter("(?i)" + filter, baseFilterCombo.getSelectedIndex()));
        }

        // Keeps rows whose model column 0 is null, whatever the search text.
        filters.add(new javax.swing.RowFilter<Object, Object>() {

            @Override
            public boolean include(Entry<? extends Object, ? extends Object> entry) {
                if (entry.getValue(0) == null) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        // A row is shown if it matches the search or has a null first column.
        baseSorter.setRowFilter(javax.swing.RowFilter.orFilter(filters));
        baseTable.setRowSorter(baseSorter);

        if (baseTable.getRowCount() > 0) {
            selectRow(0);
        }
    }

    // Leaves the transaction open for performSave or performCancel. Returns the new entity, or
    // null if the class could not be instantiated.
    protected Object performAdd(java.awt.event.ActionEvent evt) {
        entity.BaseEntity o = null;

        try {
            baseEntityManager.getTransaction().begin();

            // baseClass must have an accessible no-argument constructor.
            o = (entity.BaseEntity) baseClass.newInstance();
            o.setCreatedDate(LoginInfo.getServerDate());
            baseEntityManager.persist(o);

            // The state changes to ADD only when both the list and the table are set.
            // performCancel relies on the new entity being the last list element.
            if (baseList != null && baseTable != null) {
                baseList.add(o);
                setFormState(FormState.ADD);

                int row = baseTable.convertRowIndexToView(baseList.size() - 1);
                selectRow(row);
            }

            // Focus goes to the first component registered for add, otherwise to the first one
            // that is always editable.
            if (!baseEditableOnAdd.isEmpty()) {
                baseEditableOnAdd.get(0).requestFocusInWindow();
            } else if (!baseEditableAlways.isEmpty()) {
                baseEditableAlways.get(0).requestFocusInWindow();
            }

        } catch (InstantiationException ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage());
        } catch (IllegalAccessException ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage());
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, e.getMessage());
        }

        return o;

    }

    // Takes the same locking steps as performEdit on the base table and list, but begins no
    // transaction. The caller needs an active one for the pessimistic lock.
    protected Object refreshAndLockEntity() throws Exception {
        Object o = fetchEntityFromList();

        // The refresh re-reads the row and holds a write lock on it until the transaction ends.
        baseEntityManager.refresh(baseEntityManager.merge(o), javax.persistence.LockModeType.PESSIMISTIC_WRITE);

        //Merge the entity again as the entity instance has become detached
        o = baseEntityManager.merge(o);

        //Reattach the updated entity to the entire list for reaccessing and update
        baseList.set(baseTable.convertRowIndexToModel(baseTable.getSelectedRow()), o);

        return o;
    }

    // Returns true once the row is locked, with the transaction still open for save or cancel.
    // Returns false with no transaction open.
    protected boolean performEdit(javax.persistence.EntityManager entityManager, javax.swing.JTable table, List list) {
        boolean begun = false;
        try {
            if (table.getSelectedRow() == -1) {
                JOptionPane.showMessageDialog(this, "No record selected for edit.");
                return false;
            } else {
                entityManager.getTransaction().begin();
                begun = true;

                BaseEntity entity = (BaseEntity) list.get(table.convertRowIndexToModel(table.getSelectedRow()));

                // If another user holds the lock, a PessimisticLockException goes to the first
                // catch below. Any other failure goes to the general catch.
                entityManager.refresh(entityManager.merge(entity), javax.persistence.LockModeType.PESSIMISTIC_WRITE);

                //Merge the entity again as the entity instance has become detached
                entity = entityManager.merge(entity);

                //Reattach the updated entity to the entire list for reaccessing and update
                list.set(table.convertRowIndexToModel(table.getSelectedRow()), entity);

                // Reselects the row so the bound fields show the values just loaded.
                refreshRow(table);

                //Add update listener to event
                entity.addUpdateListener();

                return true;
            }

        } catch (javax.persistence.PessimisticLockException e) {
            JOptionPane.showMessageDialog(this, "This record is currently being edited by another user.");
            entityManager.getTransaction().rollback();
            return false;
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, e.getMessage());
            // A transaction begun above is rolled back, so the next add or edit can begin one.
            if (begun) {
                entityManager.getTransaction().rollback();
            }
            return false;
        }
    }

    // The form enters EDIT only after the lock succeeded, so a failed lock leaves it in NORMAL.
    protected void performEdit(java.awt.event.ActionEvent evt) {
        if (canEdit()) {
            if (performEdit(baseEntityManager, baseTable, baseList)) {
                setFormState(FormState.EDIT);
            }
        }
    }

    // Runs before the confirmation dialog, so it runs even when the user answers No.
    protected void customDelete() {
    }

    protected void performDelete(java.awt.event.ActionEvent evt) {
        if (baseTable.getSelectedRow() == -1) {
            JOptionPane.showMessageDialog(this, "No record selected to delete.");
            return;
        }

        if (canDelete()) {
            customDelete();
            // The entity is captured before the dialog, so it is the row that was selected when
            // Delete was pressed.
            Object o = baseList.get(baseTable.convertRowIndexToModel(baseTable.getSelectedRow()));

            if (JOptionPane.showConfirmDialog(this, "Are you sure you want to delete this record?", "Delete Confirmation", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
                // The entity removal and the commit share one transaction. The entity is merged
                // first, as a rollback leaves the listed entities detached. The list entry is
                // removed only after the commit; a failed commit is shown and the row stays.
                baseEntityManager.getTransaction().begin();
                try {
                    baseEntityManager.remove(baseEntityManager.merge(o));
                    baseEntityManager.getTransaction().commit();
                    baseList.remove(o);
                    JOptionPane.showMessageDialog(this, "Record successfully deleted.");
                } catch (Exception e) {
                    if (baseEntityManager.getTransaction().isActive()) {
                        baseEntityManager.getTransaction().rollback();
                    }
                    JOptionPane.showMessageDialog(this, e.getMessage());
                }
            }

        }

    }

    // Walks the component tree depth-first and stops any active JTable cell edit, so typed cell
    // values reach the entities before validation. Returns false on the first failure.
    protected boolean endEditComponent(java.awt.Component component) {
        try {
            if (component instanceof java.awt.Container) {
                java.awt.Component[] children = ((java.awt.Container) component).getComponents();

                for (int j = 0; j < children.length; j++) {
                    if (!endEditComponent(children[j])) {
                        return false;
                    }
                }
            }

            if (component instanceof JTable && ((JTable) component).isEditing()) {
                ((JTable) component).getCellEditor().stopCellEditing();
            }

            return true;
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, e.getStackTrace());
            return false;
        }
    }

    // The frame's direct children hold the rest of its components, so recursing from them covers
    // the whole form. A row must be selected for the entity check.
    protected boolean baseValidation() {
        java.awt.Component[] components = getComponents();
        for (int i = 0; i < components.length; i++) {
            if (!endEditComponent(components[i])) {
                return false;
            }
        }

        entity.BaseEntity baseEntity = (entity.BaseEntity) fetchEntityFromList();
        String errorMsg = baseEntity.getSaveError();
        // Any message other than the entity's no-error message is shown and stops the save.
        if (!errorMsg.equals(baseEntity.msgNoError())) {
            JOptionPane.showMessageDialog(this, errorMsg);
            return false;
        }

        return true;
    }

    // Runs validation, canSave, the duplicate key check in ADD, customSave, the commit and then
    // afterSave, in that order. If any step fails, the form stays in ADD or EDIT and Cancel is the
    // way back to NORMAL.
    protected void performSave(java.awt.event.ActionEvent evt) {
        if (baseValidation()) {

            if (canSave()) {
                //Check for duplicate primary key
                if (formState == FormState.ADD) {
                    if (fetchEntityFromDB() == null) {
                        //Proceed
                    } else {
                        // Returns with the transaction still open, so the user can change the ID
                        // and save again.
                        JOptionPane.showMessageDialog(this, "There is already a previous record of same ID saved.");
                        return;
                    }
                }

                try {
                    customSave();

                    baseEntityManager.getTransaction().commit();
                    afterSave();
                    setFormState(FormState.NORMAL);
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(this, e.getMessage());
                }
            }

        }
    }

    protected void performCancel(java.awt.event.ActionEvent evt) {
        if (baseEntityManager.getTransaction().isActive()) {
            baseEntityManager.getTransaction().rollback();
        }

        if (formState == FormState.ADD) {
            // Removes the entity that performAdd appended as the last element, then selects the
            // first row if any remain.
            baseList.remove(baseList.size() - 1);
            if (baseTable.getRowCount() > 0) {
                selectRow(0);
            }
        } else {
            // Outside ADD, the selected list element is replaced with a fresh find by primary key,
            // so the row shows the stored values instead of the abandoned edits.
            baseList.set(baseTable.convertRowIndexToModel(baseTable.getSelectedRow()), baseEntityManager.find(baseClass, ((entity.BaseEntity) fetchEntityFromList()).getPrimarykey()));
            refreshRow();
        }

        setFormState(FormState.NORMAL);
    }

    @Override
    public void dispose() {
        if (baseEntityManager != null) {
            if (baseEntityManager.getTransaction().isActive()) {
                baseEntityManager.getTransaction().rollback();
            }

            // Evicts the factory's shared cache, which affects every entity manager made by that
            // factory, before this manager is cleared and closed.
            baseEntityManager.getEntityManagerFactory().getCache().evictAll();
            baseEntityManager.clear();
            baseEntityManager.close();
        }

        // Releases every nested JDateChooser before the frame itself is disposed.
        cleanupDateChooser(this);

        super.dispose();
    }

    public void cleanupDateChooser(java.awt.Container c) {
        for (int i = 0; i < c.getComponents().length; i++) {

            // A JDateChooser is itself a Container, so its children are visited before its own
            // cleanup is called.
            if (c.getComponents()[i] instanceof java.awt.Container) {
                cleanupDateChooser((java.awt.Container) c.getComponents()[i]);
            }

            if (c.getComponents()[i] instanceof com.toedter.calendar.JDateChooser) {
                ((com.toedter.calendar.JDateChooser) c.getComponents()[i]).cleanup();
            }

        }
    }

    // Relies on the frame sitting exactly five parent levels below the MainMDI. A different
    // nesting makes this cast fail.
    public MainMDI getMainMDI() {
        return (MainMDI) getParent().getParent().getParent().getParent().getParent();
    }

}
