package lookup;

import java.awt.Frame;

/**
 * Plain dialog the lookups are built on. LookupDialog lays out its own content and handles Enter
 * and Escape itself; BaseLookup's View mode adds a panel to the content pane. The owner may be
 * null, for a lookup with no enclosing form.
 */
public class BaseDialog extends javax.swing.JDialog {

    public BaseDialog(Frame parent, boolean modal) {
        super(parent, modal);
    }
}
