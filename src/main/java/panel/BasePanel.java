/*
 * Abstract base for entity panels. Each subclass exposes its entity through setEntity and
 * getEntity, shares one set of renderers and converters, and registers components into two lists
 * that callers read through the getters. enableColumn switches the editability of one named column
 * in a bound table.
 */
package panel;

import converter.FloatConverter;
import converter.IntegerConverter;
import converter.MasterStatusConverter;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTable;

import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.swingbinding.JTableBinding;

import renderer.AmountRenderer;

public abstract class BasePanel extends JPanel {
    protected AmountRenderer amountRenderer = new AmountRenderer();

    protected FloatConverter floatConverter = new FloatConverter();
    protected IntegerConverter integerConverter = new IntegerConverter();
    protected MasterStatusConverter statusConverter = new MasterStatusConverter();

    /**
     * The getters return these lists themselves, so anything a caller adds to them shows up here
     * too.
     */
    protected List<Component> baseEditableAlways = new ArrayList();
    protected List<Component> baseEditableOnAdd = new ArrayList();

    protected String dateFormat = "MM/dd/yyyy";
    
    public abstract void setEntity(Object entity);
    public abstract Object getEntity();
    
    public List<Component> getBaseEditableAlways() {
        return baseEditableAlways;
    }

    public List<Component> getBaseEditableOnAdd() {
        return baseEditableOnAdd;
    }
    
    /**
     * Adds each element in order through the single-component overload; an empty list adds
     * nothing, and duplicates are kept.
     */
    protected void addBaseEditableAlways(List<Component> baseEditableAlways) {
        for(int i = 0; i < baseEditableAlways.size(); i++)
            addBaseEditableAlways(baseEditableAlways.get(i));
    }

    protected void addBaseEditableAlways(Component baseEditableAlways) {
        this.baseEditableAlways.add(baseEditableAlways);
    }

    protected void addBaseEditableOnAdd(List<Component> baseEditableOnAdd) {
        for(int i = 0; i < baseEditableOnAdd.size(); i++)
            addBaseEditableOnAdd(baseEditableOnAdd.get(i));
    }

    protected void addBaseEditableOnAdd(Component baseEditableOnAdd) {
        this.baseEditableOnAdd.add(baseEditableOnAdd);
    }

    /**
     * Scans every binding in the group. For each JTableBinding whose target equals the table,
     * every column binding whose name exactly matches col has its editable flag set to val. If
     * nothing matches, nothing changes.
     */
    protected void enableColumn(JTable table, String col, boolean val, BindingGroup bindingGroup) {
        Iterator bindings = bindingGroup.getBindings().iterator();
        while (bindings.hasNext()) {
            Binding binding = (Binding)bindings.next();
            if (binding instanceof JTableBinding && binding.getTargetObject().equals(table)) {
                List<JTableBinding.ColumnBinding> columns = ((JTableBinding)binding).getColumnBindings();
                for (int i = 0; i < columns.size(); i++)
                    if (columns.get(i).getColumnName().equals(col))
                        columns.get(i).setEditable(val);
            }
        }
    }
}
