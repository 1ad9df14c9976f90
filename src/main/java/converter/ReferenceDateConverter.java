package converter;

/**
 * Which date of a withdrawal a payment term counts from: 'T' is "Transaction Date" (the document
 * date) and 'D' is "Delivery Date".
 */
public class ReferenceDateConverter extends BaseConverter {

    public ReferenceDateConverter() {
        super(new Character[] { 'T', 'D' }, new String[] { "Transaction Date", "Delivery Date" });
    }
}
