package form;

import common.DataSync;

import entity.Site;

import javax.persistence.EntityManager;
import javax.persistence.Persistence;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class Sync {

    public static void main(String[] args) {

        JTextField siteCode = new JTextField();

        JOptionPane jop = new JOptionPane(new Object[]{new JLabel("SiteCode: "), siteCode}, JOptionPane.INFORMATION_MESSAGE, JOptionPane.OK_CANCEL_OPTION);

        JDialog dialog = jop.createDialog("Input Site");
        // The dialog from createDialog is modal, so this blocks until it closes.
        dialog.setVisible(true);

        if (jop.getValue() != null && jop.getValue().equals(JOptionPane.OK_OPTION) && siteCode.getText() != null && !siteCode.getText().isEmpty()) {
            EntityManager remoteEntityManager = Persistence.createEntityManagerFactory("WisechoicePU").createEntityManager();
            final Site site = remoteEntityManager.find(Site.class, siteCode.getText());
            // The recursive call always ends in System.exit, so control never returns here and the
            // syncs below never see a null site.
            if (site == null) {
                // Unknown site code: ask again, after closing this attempt's factory
                remoteEntityManager.getEntityManagerFactory().close();
                main(args);
            }

            DataSync.customer();
            DataSync.site(site);
            DataSync.item(false);
            DataSync.sales();
            DataSync.assembly();
            DataSync.supplier();
            DataSync.receiving(site);
            DataSync.promo();
            DataSync.terms();
        }
        // Ends the JVM, which the Swing dialog would otherwise keep alive; Cancel, a closed dialog or
        // empty input exits without syncing.
        System.exit(0);
    }
}
