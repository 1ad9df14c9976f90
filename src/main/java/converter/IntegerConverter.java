package converter;

import org.jdesktop.beansbinding.Converter;

/**
 * Between an Integer property and the value of a JFormattedTextField, whose formatter may hand
 * back a Long or a Double; every Number becomes an Integer on the way back (decimals are dropped).
 */
public class IntegerConverter extends Converter<Object, Object> {

    @Override
    public Object convertForward(Object value) {
        return value;
    }

    @Override
    public Object convertReverse(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return value == null ? null : Integer.valueOf(value.toString().replace(",", "").trim());
    }
}
