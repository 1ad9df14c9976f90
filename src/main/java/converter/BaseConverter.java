package converter;

import javax.swing.DefaultComboBoxModel;

import org.jdesktop.beansbinding.Converter;

/**
 * Converts between a one-character code stored on an entity and the text shown to the user, for
 * example 'A' and "Active". Subclasses only supply the two lists; codes and labels are matched by
 * position, and the combo model lists the labels in the same order.
 * <p>
 * Both directions are typed Object: bindings hand over a Character from a char property,
 * renderers hand over whatever the table holds (a Character from an entity, or a String from a
 * JDBC CHAR column), and combo boxes return their selected item as an Object.
 */
public abstract class BaseConverter extends Converter<Object, Object> {

    private final Character[] codes;
    private final String[] labels;

    protected BaseConverter(Character[] codes, String[] labels) {
        this.codes = codes;
        this.labels = labels;
    }

    /**
     * Code to label. The code is compared by its text, so 'A' and "A" both give the label of 'A'.
     * Null, the char 0 and unknown codes give null, which a combo shows as no selection and the
     * renderers show as an empty cell.
     */
    @Override
    public Object convertForward(Object value) {
        if (value == null) {
            return null;
        }
        String code = value.toString();
        for (int i = 0; i < codes.length; i++) {
            if (codes[i].toString().equals(code)) {
                return labels[i];
            }
        }
        return null;
    }

    /**
     * Label to code, as a Character so it can be written to a char property. A label that is not
     * in the list (for example the "All" item some filter combos add) throws
     * IllegalArgumentException; a binding treats that as a conversion failure and leaves the
     * entity unchanged instead of writing null into a char.
     */
    @Override
    public Object convertReverse(Object value) {
        for (int i = 0; i < labels.length; i++) {
            if (labels[i].equals(value)) {
                return codes[i];
            }
        }
        throw new IllegalArgumentException("Unknown value: " + value);
    }

    /**
     * A new model on every call, holding the labels in list order. Callers may add their own items
     * (WithdrawalEntry adds "All") without touching other combos.
     */
    public DefaultComboBoxModel<String> getModel() {
        return new DefaultComboBoxModel<String>(labels.clone());
    }
}
