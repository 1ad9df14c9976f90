package converter;

import org.jdesktop.beansbinding.Converter;

/**
 * Between a Float property and the value of a JFormattedTextField, whose formatter may hand back a
 * Long or a Double; every Number becomes a Float on the way back.
 */
public class FloatConverter extends Converter<Object, Object> {

    @Override
    public Object convertForward(Object value) {
        return value;
    }

    @Override
    public Object convertReverse(Object value) {
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        return value == null ? null : Float.valueOf(value.toString().replace(",", "").trim());
    }
}
