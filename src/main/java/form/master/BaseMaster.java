package form.master;

import converter.MasterStatusConverter;

import form.BaseForm;

/**
 * Base frame for master-data forms. Sets the status converter and renderer that BaseForm leaves
 * empty; this constructor runs before the subclass's initComponents, which puts statusRenderer on
 * its Status column.
 */
@SuppressWarnings("serial")
public abstract class BaseMaster extends BaseForm {

    public BaseMaster() {
        setStatusConverter(new MasterStatusConverter());
    }
}
