package form.transaction;

import converter.TransactionStatusConverter;

import form.BaseForm;

/**
 * Base frame for transaction forms. Sets the status converter and renderer that BaseForm leaves
 * empty; this constructor runs before the subclass's initComponents, which puts statusRenderer on
 * its Status column.
 */
@SuppressWarnings("serial")
public abstract class BaseTransaction extends BaseForm {

    public BaseTransaction() {
        setStatusConverter(new TransactionStatusConverter());
    }
}
