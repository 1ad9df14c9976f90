package converter;

import org.jdesktop.beansbinding.Converter;

/**
 * Between a Double property and the value of a JFormattedTextField. The field's NumberFormatter
 * may hand back a Long for whole numbers (e.g. "1,500" gives 1500L), so every Number is turned into
 * a Double on the way back.
 */
public class DoubleConverter extends Converter<Object, Object> {

    @Override
    public Object convertForward(Object value) {
        return value;
    }

    @Override
    public Object convertReverse(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        // Text that is not a number throws NumberFormatException, which the binding reports as a
        // conversion failure and leaves the property unchanged.
        return value == null ? null : Double.valueOf(value.toString().replace(",", "").trim());
    }
}
