package converter;

/**
 * Status of transaction documents: 'N' is "New", 'A' is "Approved" and 'C' is "Cancelled".
 * Only approved receivings add to stock, and cancelled withdrawals no longer take from it.
 */
public class TransactionStatusConverter extends BaseConverter {

    public TransactionStatusConverter() {
        super(new Character[] { 'N', 'A', 'C' }, new String[] { "New", "Approved", "Cancelled" });
    }
}
