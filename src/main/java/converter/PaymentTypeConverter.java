package converter;

/**
 * Payment type of a payment: 'H' is "Cash" and 'C' is "Check". Only a check needs a bank, a
 * check number and a deposit date. The char 0 (no type chosen) has no label.
 */
public class PaymentTypeConverter extends BaseConverter {

    public PaymentTypeConverter() {
        super(new Character[] { 'H', 'C' }, new String[] { "Cash", "Check" });
    }
}
