/*
 * Main window of a desktop trading application: a JFrame whose desktop pane hosts the master,
 * transaction and report forms opened from its menu bar. Construction builds the menus and two JPA
 * entity managers, numbers the menu entries with a "[n] " prefix and digit mnemonic, compares the
 * program version with a row in the remote database, then blocks on a login dialog that fills
 * LoginInfo and enables menu entries by access rights. When the local System row names a site, a
 * background thread runs the DataSync routines and repeats them hourly, while a manual sync runs
 * similar steps in a SwingWorker. Menu labels serve as rights keys and form titles, so the "[n] "
 * prefix is cut off with substring(4) wherever the plain label is needed.
 */
package form;

import com.toedter.calendar.JDateChooser;

import common.DataSync;
import common.LoginInfo;

import entity.Site;
import entity.User;

import form.master.BookletMaster;
import form.master.CustomerMaster;
import form.master.DeclaredSalesMaster;
import form.master.ItemMaster;
import form.master.ItemgroupMaster;
import form.master.RewardCardClaim;
import form.master.SeriesMaster;
import form.master.SiteMaster;
import form.master.SupplierMaster;
import form.master.TermsMaster;
import form.master.UnitofmeasureMaster;
import form.master.UserMaster;
import form.master.UsergroupMaster;
import form.report.AuditLogs;
import form.report.CustomerRanking;
import form.report.Deliveries;
import form.report.Inventory;
import form.report.InventoryAll;
import form.report.ItemSummaryReport;
import form.report.Receiving;
import form.transaction.AssemblyEntry;
import form.transaction.DataSyncView;
import form.transaction.PurchaseEntry;
import form.transaction.ReceivingEntry;
import form.transaction.UploadReceiving;
import form.transaction.WithdrawalEntry;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.persistence.Query;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UnsupportedLookAndFeelException;

import lookup.BaseLookup;

import net.sf.jasperreports.engine.JRException;

import report.ReportLoader;

/**
 * The frame is the only owner of the menu bar, the desktop pane and both entity managers; every
 * form opened through showMenu is added to this frame's desktop pane, and the report dialogs pass
 * the local entity manager on to ReportLoader.
 */
public class MainMDI extends JFrame {
    
    /**
     * Where the mouse was pressed, in frame coordinates; formMousePressed writes it and
     * formMouseDragged reads it to move the frame by the drag distance.
     */
    private Point point = new Point();
    /**
     * Every menu and menu item numbered by loadShortcuts, in the order it visits them;
     * setMenuEnabled walks this list after login to switch entries on or off by access rights.
     */
    private List<JMenuItem> menuItems = new ArrayList<JMenuItem>();
    /**
     * Used as the frame title (with " Ver " and the version appended) and again as a line in the
     * About dialog.
     */
    private String title = "Sample Trading System by Example Systems";
    /**
     * Compared with the version stored in the remote System row by checkVer, which either stores
     * this value there or stops the program when the stored one differs.
     */
    private final String version = "1.26"; 
    /**
     * Opened in the desktop browser from Help > Website and by checkVer when the database requires
     * a different version; also shown in the About dialog.
     */
    private final String website = "http://systems.example/app";
    /**
     * One bar shared by every manual sync; each Task resets its minimum, maximum and value before
     * stepping it, so an earlier run leaves no trace.
     */
    JProgressBar progressBar = new JProgressBar();
    
    /**
     * Order matters here: the components and entity managers must exist before loadShortcuts
     * numbers the menus, and the numbering must be done before login, because setMenuEnabled reads
     * the prefixed action commands. The version check runs before login so a program whose version
     * does not match the database exits without asking for credentials.
     */
    public MainMDI() {
        // These UIManager defaults are set before initComponents so that the components it creates
        // pick them up when their UI delegates are installed.
        javax.swing.UIManager.put("nimbusDisabledText", Color.black);
        javax.swing.UIManager.put("MenuItem[Disabled].textForeground", Color.decode("#8e8f91"));
        javax.swing.UIManager.put("\"JCalendar\".background", Color.black);
        
        try  {
            initComponents();
        } catch(Exception e) {
            JOptionPane.showMessageDialog(null, e.getMessage());
            System.exit(0);
        }
        // Must run after initComponents and before login, because it fills menuItems and adds the
        // "[n] " prefixes that setMenuEnabled depends on.
        loadShortcuts();
        
        // May exit the program before the title is set or the login dialog appears.
        this.checkVer();
        this.setTitle(title + " Ver " + version);
        // Blocks on a modal dialog until a valid login or a cancel; a cancel exits, so past this
        // line LoginInfo holds a user.
        login();
        
        // login sets the site from the local System row. Without one, no background sync starts.
        // With one, the sync runs on its own thread so the window stays responsive while DataSync
        // works.
        if (LoginInfo.getSite() != null) {
            Thread t = new Thread() {

                @Override
                public void run() {
                    upload();
                }
            };

            t.start();
            
        }
    }
    
    /**
     * Runs on a background thread, never on the Swing event thread. Each DataSync step runs in
     * turn, and the site-bound steps use the site fixed at login. An exception from any step ends
     * this call before the timer is scheduled, so later hourly runs do not happen.
     */
    private void upload() {
        DataSync.customer();
        DataSync.site(LoginInfo.getSite());
        DataSync.item(false);
        DataSync.sales();
        DataSync.assembly();
        DataSync.user();
        DataSync.supplier();
        DataSync.receiving(LoginInfo.getSite());
        DataSync.promo();
        DataSync.terms();
        
        // A new one-shot Timer for each cycle; the delay of 60 * 60 * 1000 = 3,600,000 ms gives
        // one hour between the end of one cycle and the start of the next.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                // upload() schedules the next run on a timer of its own, so this one's thread ends.
                timer.cancel();
                upload();
            }
        }, 60 * 60 * 1000L);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

        // Holds the single binding that ties the Always on Top check box to the frame's
        // alwaysOnTop property; it becomes live only at bindingGroup.bind() near the end of this
        // method.
        bindingGroup = new org.jdesktop.beansbinding.BindingGroup();

        skinsButtonGroup = new javax.swing.ButtonGroup();
        // the remote unit is required: its failure is shown by the constructor, which then exits
        remoteEntityManager = java.beans.Beans.isDesignTime() ? null : javax.persistence.Persistence.createEntityManagerFactory("WisechoicePU").createEntityManager();
        // The local unit. Login, password change, lookups and every report use it, and getSite
        // reads the site from it.
        entityManager = java.beans.Beans.isDesignTime() ? null : javax.persistence.Persistence.createEntityManagerFactory("PU").createEntityManager();
        // Runs against the remote unit. The result list read on the next line is what checkVer
        // inspects and, when it is empty, adds to.
        systemQuery = java.beans.Beans.isDesignTime() ? null : remoteEntityManager.createQuery("SELECT s FROM System s");
        systemList = java.beans.Beans.isDesignTime() ? java.util.Collections.emptyList() : systemQuery.getResultList();
        windowButtonGroup = new javax.swing.ButtonGroup();
        desktopPane = new javax.swing.JDesktopPane();
        menuBar = new javax.swing.JMenuBar();
        fileMenu = new javax.swing.JMenu();
        logoutMenuItem = new javax.swing.JMenuItem();
        jSeparator4 = new javax.swing.JPopupMenu.Separator();
        changePasswordMenuItem = new javax.swing.JMenuItem();
        jSeparator5 = new javax.swing.JPopupMenu.Separator();
        exitMenuItem = new javax.swing.JMenuItem();
        mastersMenu = new javax.swing.JMenu();
        itemMenuItem = new javax.swing.JMenuItem();
        itemGroupMenuItem = new javax.swing.JMenuItem();
        unitOfMeasureMenuItem = new javax.swing.JMenuItem();
        jSeparator3 = new javax.swing.JPopupMenu.Separator();
        supplierMenuItem = new javax.swing.JMenuItem();
        customerMenuItem = new javax.swing.JMenuItem();
        claimRewardCardMenuItem = new javax.swing.JMenuItem();
        termsMenuItem = new javax.swing.JMenuItem();
        gcMenuItem = new javax.swing.JMenuItem();
        DeclaredSalesMenuItem = new javax.swing.JMenuItem();
        jSeparator1 = new javax.swing.JPopupMenu.Separator();
        systemMenu = new javax.swing.JMenu();
        userAccountMenuItem = new javax.swing.JMenuItem();
        accessGroupMenuItem = new javax.swing.JMenuItem();
        seriesMenuItem = new javax.swing.JMenuItem();
        siteMenuItem = new javax.swing.JMenuItem();
        customerLogMenuItem = new javax.swing.JMenuItem();
        transactionsMenu = new javax.swing.JMenu();
        purchaseMenuItem = new javax.swing.JMenuItem();
        receiveMenuItem = new javax.swing.JMenuItem();
        uploadReceivingMenuItem = new javax.swing.JMenuItem();
        jSeparator9 = new javax.swing.JPopupMenu.Separator();
        withdrawalMenuItem = new javax.swing.JMenuItem();
        jSeparator2 = new javax.swing.JPopupMenu.Separator();
        repackMenuItem = new javax.swing.JMenuItem();
        jMenu1 = new javax.swing.JMenu();
        receivingMenuItem = new javax.swing.JMenuItem();
        jMenu3 = new javax.swing.JMenu();
        itemtrendMenuItem = new javax.swing.JMenuItem();
        inventoryMenuItem = new javax.swing.JMenuItem();
        jMenuItem1 = new javax.swing.JMenuItem();
        jMenuItem2 = new javax.swing.JMenuItem();
        jMenu2 = new javax.swing.JMenu();
        deliveriesMenuItem = new javax.swing.JMenuItem();
        salesCostMenuItem = new javax.swing.JMenuItem();
        dailySalesMenuItem = new javax.swing.JMenuItem();
        dailySales2MenuItem = new javax.swing.JMenuItem();
        salesMonitoringMenuItem = new javax.swing.JMenuItem();
        customerRankingMenuItem = new javax.swing.JMenuItem();
        salesMonitoring2MenuItem = new javax.swing.JMenuItem();
        settingsMenu = new javax.swing.JMenu();
        skinsMenu = new javax.swing.JMenu();
        nimbusRadioButtonMenuItem = new javax.swing.JRadioButtonMenuItem();
        GTKRadioButtonMenuItem = new javax.swing.JRadioButtonMenuItem();
        metalRadioButtonMenuItem = new javax.swing.JRadioButtonMenuItem();
        CDEMotifRadioButtonMenuItem = new javax.swing.JRadioButtonMenuItem();
        alwaysOnTopMenuItem = new javax.swing.JCheckBoxMenuItem();
        manualSyncMenuItem = new javax.swing.JMenuItem();
        dataSyncMenuItem = new javax.swing.JMenuItem();
        helpMenu = new javax.swing.JMenu();
        aboutMenuItem = new javax.swing.JMenuItem();
        websiteMenuItem = new javax.swing.JMenuItem();

        // With EXIT_ON_CLOSE, the window listener added below still runs its windowClosing handler
        // before the JVM exits, so the closing sync in formWindowClosing happens first.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        // The frame starts iconified while the version check and login dialogs run; main maximizes
        // it once construction returns.
        setState(java.awt.Frame.ICONIFIED);
        // The press listener stores the grab point and this drag listener moves the whole frame by
        // the distance dragged.
        addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
            public void mouseDragged(java.awt.event.MouseEvent evt) {
                formMouseDragged(evt);
            }
        });
        addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                formMousePressed(evt);
            }
        });
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        menuBar.setMinimumSize(new java.awt.Dimension(100, 40));
        menuBar.setPreferredSize(new java.awt.Dimension(40, 22));

        fileMenu.setText("File");

        logoutMenuItem.setText("Logout");
        logoutMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                logoutMenuItemActionPerformed(evt);
            }
        });
        fileMenu.add(logoutMenuItem);
        fileMenu.add(jSeparator4);

        changePasswordMenuItem.setText("Change Password");
        changePasswordMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                changePasswordMenuItemActionPerformed(evt);
            }
        });
        fileMenu.add(changePasswordMenuItem);
        fileMenu.add(jSeparator5);

        // This 'x' mnemonic does not last: loadShortcuts later overwrites it with the digit of the
        // item's number, '3' for Exit, after Logout and Change Password take 1 and 2, with
        // separators skipped.
        exitMenuItem.setMnemonic('x');
        exitMenuItem.setText("Exit");
        exitMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exitMenuItemActionPerformed(evt);
            }
        });
        fileMenu.add(exitMenuItem);

        menuBar.add(fileMenu);

        mastersMenu.setText("Masters");

        itemMenuItem.setText("Item");
        itemMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                itemMenuItemActionPerformed(evt);
            }
        });
        mastersMenu.add(itemMenuItem);

        itemGroupMenuItem.setText("Item Group");
        itemGroupMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                itemGroupMenuItemActionPerformed(evt);
            }
        });
        mastersMenu.add(itemGroupMenuItem);

        unitOfMeasureMenuItem.setText("Unit of Measure");
        unitOfMeasureMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                unitOfMeasureMenuItemActionPerformed(evt);
            }
        });
        mastersMenu.add(unitOfMeasureMenuItem);
        mastersMenu.add(jSeparator3);

        supplierMenuItem.setText("Supplier");
        supplierMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                supplierMenuItemActionPerformed(evt);
            }
        });
        mastersMenu.add(supplierMenuItem);

        customerMenuItem.setText("Customer");
        customerMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                customerMenuItemActionPerformed(evt);
            }
        });
        mastersMenu.add(customerMenuItem);

        claimRewardCardMenuItem.setText("Reward Card Claim");
        claimRewardCardMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                claimRewardCardMenuItemActionPerformed(evt);
            }
        });
        mastersMenu.add(claimRewardCardMenuItem);

        termsMenuItem.setText("Terms");
        termsMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                termsMenuItemActionPerformed(evt);
            }
        });
        mastersMenu.add(termsMenuItem);

        gcMenuItem.setText("GC");
        gcMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                gcMenuItemActionPerformed(evt);
            }
        });
        mastersMenu.add(gcMenuItem);

        // The label, not the field name, is what counts: after numbering, setMenuEnabled asks for
        // the right "Issued Receipts - View" and the opened form takes "Issued Receipts" as its
        // title.
        DeclaredSalesMenuItem.setText("Issued Receipts");
        DeclaredSalesMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                DeclaredSalesMenuItemActionPerformed(evt);
            }
        });
        mastersMenu.add(DeclaredSalesMenuItem);
        mastersMenu.add(jSeparator1);

        systemMenu.setText("System");

        userAccountMenuItem.setText("User Account");
        userAccountMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                userAccountMenuItemActionPerformed(evt);
            }
        });
        systemMenu.add(userAccountMenuItem);

        accessGroupMenuItem.setText("Access Group");
        accessGroupMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                accessGroupMenuItemActionPerformed(evt);
            }
        });
        systemMenu.add(accessGroupMenuItem);

        seriesMenuItem.setText("Series");
        seriesMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                seriesMenuItemActionPerformed(evt);
            }
        });
        systemMenu.add(seriesMenuItem);

        siteMenuItem.setText("Site");
        siteMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                siteMenuItemActionPerformed(evt);
            }
        });
        systemMenu.add(siteMenuItem);

        customerLogMenuItem.setText("Customer Log");
        customerLogMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                customerLogMenuItemActionPerformed(evt);
            }
        });
        systemMenu.add(customerLogMenuItem);

        // Placing the System menu inside Masters makes its five items third-level entries for
        // loadShortcuts, numbered 1 to 5 on their own, while the System menu itself takes the next
        // Masters number, 10.
        mastersMenu.add(systemMenu);

        menuBar.add(mastersMenu);

        transactionsMenu.setText("Transactions");

        purchaseMenuItem.setText("Purchase Order");
        purchaseMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                purchaseMenuItemActionPerformed(evt);
            }
        });
        transactionsMenu.add(purchaseMenuItem);

        receiveMenuItem.setText("Receiving");
        receiveMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                receiveMenuItemActionPerformed(evt);
            }
        });
        transactionsMenu.add(receiveMenuItem);

        uploadReceivingMenuItem.setText("Upload Receiving");
        uploadReceivingMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                uploadReceivingMenuItemActionPerformed(evt);
            }
        });
        transactionsMenu.add(uploadReceivingMenuItem);
        transactionsMenu.add(jSeparator9);

        withdrawalMenuItem.setText("Withdrawal");
        withdrawalMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                withdrawalMenuItemActionPerformed(evt);
            }
        });
        transactionsMenu.add(withdrawalMenuItem);
        transactionsMenu.add(jSeparator2);

        repackMenuItem.setText("Repack");
        repackMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                repackMenuItemActionPerformed(evt);
            }
        });
        transactionsMenu.add(repackMenuItem);

        menuBar.add(transactionsMenu);

        jMenu1.setText("Reports");

        // Labelled "Purchases" but opens the Receiving report; the rights key and the form title
        // follow the label.
        receivingMenuItem.setText("Purchases");
        receivingMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                receivingMenuItemActionPerformed(evt);
            }
        });
        jMenu1.add(receivingMenuItem);

        jMenu3.setText("Inventory");

        itemtrendMenuItem.setText("Item Trend");
        itemtrendMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                itemtrendMenuItemActionPerformed(evt);
            }
        });
        jMenu3.add(itemtrendMenuItem);

        inventoryMenuItem.setText("Inventory");
        inventoryMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                inventoryMenuItemActionPerformed(evt);
            }
        });
        jMenu3.add(inventoryMenuItem);

        jMenuItem1.setText("Inventory - All");
        jMenuItem1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItem1ActionPerformed(evt);
            }
        });
        jMenu3.add(jMenuItem1);

        jMenuItem2.setText("Item Summary Report");
        jMenuItem2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItem2ActionPerformed(evt);
            }
        });
        jMenu3.add(jMenuItem2);

        jMenu1.add(jMenu3);

        jMenu2.setText("Customer Transactions");

        deliveriesMenuItem.setText("Deliveries");
        deliveriesMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deliveriesMenuItemActionPerformed(evt);
            }
        });
        jMenu2.add(deliveriesMenuItem);

        salesCostMenuItem.setText("Sales - Cost");
        salesCostMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                salesCostMenuItemActionPerformed(evt);
            }
        });
        jMenu2.add(salesCostMenuItem);

        dailySalesMenuItem.setText("Daily Sales");
        dailySalesMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                dailySalesMenuItemActionPerformed(evt);
            }
        });
        jMenu2.add(dailySalesMenuItem);

        dailySales2MenuItem.setText("Daily Sales 2");
        dailySales2MenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                dailySales2MenuItemActionPerformed(evt);
            }
        });
        jMenu2.add(dailySales2MenuItem);

        salesMonitoringMenuItem.setText("Sales Monitoring");
        salesMonitoringMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                salesMonitoringMenuItemActionPerformed(evt);
            }
        });
        jMenu2.add(salesMonitoringMenuItem);

        customerRankingMenuItem.setText("Customer Ranking");
        customerRankingMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                customerRankingMenuItemActionPerformed(evt);
            }
        });
        jMenu2.add(customerRankingMenuItem);

        salesMonitoring2MenuItem.setText("Sales Monitoring 2");
        salesMonitoring2MenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                salesMonitoring2MenuItemActionPerformed(evt);
            }
        });
        jMenu2.add(salesMonitoring2MenuItem);

        jMenu1.add(jMenu2);

        menuBar.add(jMenu1);

        settingsMenu.setText("Settings");

        skinsMenu.setText("Skins");

        // Nimbus starts selected to match the look and feel main tries to install before the frame
        // is built; the button group keeps one skin selected at a time.
        skinsButtonGroup.add(nimbusRadioButtonMenuItem);
        nimbusRadioButtonMenuItem.setSelected(true);
        nimbusRadioButtonMenuItem.setText("Nimbus");
        nimbusRadioButtonMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                skinChanged(evt);
            }
        });
        skinsMenu.add(nimbusRadioButtonMenuItem);

        skinsButtonGroup.add(GTKRadioButtonMenuItem);
        GTKRadioButtonMenuItem.setText("GTK+");
        GTKRadioButtonMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                skinChanged(evt);
            }
        });
        skinsMenu.add(GTKRadioButtonMenuItem);

        skinsButtonGroup.add(metalRadioButtonMenuItem);
        metalRadioButtonMenuItem.setText("Metal");
        metalRadioButtonMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                skinChanged(evt);
            }
        });
        skinsMenu.add(metalRadioButtonMenuItem);

        skinsButtonGroup.add(CDEMotifRadioButtonMenuItem);
        CDEMotifRadioButtonMenuItem.setText("CDE/Motif");
        CDEMotifRadioButtonMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                skinChanged(evt);
            }
        });
        skinsMenu.add(CDEMotifRadioButtonMenuItem);

        settingsMenu.add(skinsMenu);

        alwaysOnTopMenuItem.setText("Always on Top");
        // READ_WRITE works in both directions: ticking the item changes the frame's alwaysOnTop,
        // and a change to the property from elsewhere updates the tick.
        org.jdesktop.beansbinding.Binding binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, this, org.jdesktop.beansbinding.ELProperty.create("${alwaysOnTop}"), alwaysOnTopMenuItem, org.jdesktop.beansbinding.BeanProperty.create("selected"));
        bindingGroup.addBinding(binding);

        settingsMenu.add(alwaysOnTopMenuItem);

        manualSyncMenuItem.setText("Manual Sync");
        manualSyncMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                manualSyncMenuItemActionPerformed(evt);
            }
        });
        settingsMenu.add(manualSyncMenuItem);

        dataSyncMenuItem.setText("Data Sync");
        dataSyncMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // Unlike Manual Sync, this entry is not in setMenuEnabled's exclusion list, so it
                // is enabled only for users holding the "Data Sync - View" right.
                showMenu(DataSyncView.class, evt);
            }
        });
        settingsMenu.add(dataSyncMenuItem);

        menuBar.add(settingsMenu);

        helpMenu.setText("Help");

        aboutMenuItem.setText("About");
        aboutMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                aboutMenuItemActionPerformed(evt);
            }
        });
        helpMenu.add(aboutMenuItem);

        websiteMenuItem.setText("Website");
        websiteMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                websiteMenuItemActionPerformed(evt);
            }
        });
        helpMenu.add(websiteMenuItem);

        menuBar.add(helpMenu);

        setJMenuBar(menuBar);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(desktopPane, javax.swing.GroupLayout.DEFAULT_SIZE, 322, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(desktopPane, javax.swing.GroupLayout.DEFAULT_SIZE, 256, Short.MAX_VALUE)
        );

        // Activates the alwaysOnTop binding; before this call the check box and the frame property
        // are not linked.
        bindingGroup.bind();

        // Sizes the frame from the layout, which lets the desktop pane grow to fill the content
        // pane in both directions.
        pack();
    }

    private void exitMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        // Exits directly, so unlike closing the window, this path does not run the closing sales
        // and assembly sync in formWindowClosing.
        System.exit(0);
    }

    private void logoutMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        // Shows the login dialog again over the current session. The previous user stays in
        // LoginInfo until a new login replaces it, and cancelling the dialog exits the program.
        login();
    }

    private void userAccountMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        showMenu(UserMaster.class, evt);
    }

    private void seriesMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        showMenu(SeriesMaster.class, evt);
    }

    private void itemMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        showMenu(ItemMaster.class, evt);
    }

    private void itemGroupMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        showMenu(ItemgroupMaster.class, evt);
    }

    private void supplierMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        showMenu(SupplierMaster.class, evt);
    }

    private void unitOfMeasureMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        showMenu(UnitofmeasureMaster.class, evt);
    }

    private void accessGroupMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        showMenu(UsergroupMaster.class, evt);
    }

    private void changePasswordMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        changePassword();
    }

    private void skinChanged(java.awt.event.ActionEvent evt) {
        // The radio text carries the "[n] " prefix from loadShortcuts, for example "[1] Nimbus";
        // setSkin matches with contains, so the prefix does not stop the match.
        setSkin(((JRadioButtonMenuItem)evt.getSource()).getText());
    }

    private void receiveMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        // The extra argument makes showMenu look up a ReceivingEntry constructor taking the
        // argument's class, so this form opens in the mode WITHOUTPO selects.
        showMenu(ReceivingEntry.class, evt, ReceivingEntry.FormFunction.WITHOUTPO);
    }

    private void customerMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        showMenu(CustomerMaster.class, evt);
    }

    private void receivingMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        showMenu(Receiving.class, evt);
    }

    private void deliveriesMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        showMenu(Deliveries.class, evt);
    }

    private void aboutMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        showAbout();
    }

    private void websiteMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            // Any failure, such as no desktop browser support, is shown as a message instead of
            // propagating out of the menu handler.
            Desktop.getDesktop().browse(URI.create(website));
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, e.getMessage());
        }
    }

    private void withdrawalMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        showMenu(WithdrawalEntry.class, evt);
    }

    private void inventoryMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        showMenu(Inventory.class, evt);
    }

    private void formMousePressed(java.awt.event.MouseEvent evt) {
        // Keeps the grab point relative to the frame, so the drag handler can keep that same point
        // under the cursor.
        point.x = evt.getX();
        point.y = evt.getY();
    }

    private void formMouseDragged(java.awt.event.MouseEvent evt) {
        Point p = getLocation();
        // Example: pressed at (10, 5) and a drag event at (15, 8) moves the frame 5 right and 3
        // down; the event coordinates are relative to the frame, which moves with each step, so
        // each event adds only the new distance.
        setLocation(p.x + evt.getX() - point.x, p.y + evt.getY() - point.y);
    }

    private void salesCostMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        // The Sales - Cost report asks for a start and an end date and passes both to
        // ReportLoader.showDailySummary; it does not run the approval check that the daily sales
        // and monitoring reports use.
        JDateChooser startDateChooser = new JDateChooser();
        JDateChooser endDateChooser = new JDateChooser();
        
        startDateChooser.setDateFormatString("MM/dd/yyyy");
        endDateChooser.setDateFormatString("MM/dd/yyyy");
        
        BaseForm.setFieldProperties(startDateChooser);
        BaseForm.setFieldProperties(endDateChooser);
        
        JOptionPane jop = new JOptionPane(
                new Object[] { 
                    new JLabel("Start: "), startDateChooser,
                    new JLabel("End: "), endDateChooser
                }, 
                JOptionPane.INFORMATION_MESSAGE, 
                JOptionPane.OK_CANCEL_OPTION
                );
        
        JDialog dialog = jop.createDialog("Select Date Range");
        dialog.setVisible(true);    

        // getValue is null when the dialog is closed without a button and an Integer otherwise;
        // only the OK button's value, compared with equals, goes on.
        if(jop.getValue() == null || !jop.getValue().equals(JOptionPane.OK_OPTION)) {
            return;
        }
        
        // If either date is left empty, nothing happens and no message is shown.
        if(startDateChooser.getDate() != null && endDateChooser.getDate() != null) {
            try {
                ReportLoader.showDailySummary(startDateChooser.getDate(), endDateChooser.getDate(), entityManager);
            } catch (JRException ex) {
                // Report errors from JasperReports are shown to the user; the menu handler itself
                // does not fail.
                JOptionPane.showMessageDialog(this, ex.getMessage());
            }
        }
    }

    private void termsMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        showMenu(TermsMaster.class, evt);
    }

    private void dailySalesMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        JDateChooser dateChooser = new JDateChooser();
        // Starts on today's date so a plain OK reports the current day.
        dateChooser.setDate(new Date());
        
        dateChooser.setDateFormatString("MM/dd/yyyy");
        
        BaseForm.setFieldProperties(dateChooser);
        
        JOptionPane jop = new JOptionPane(
                new Object[] { 
                    new JLabel("Date: "), dateChooser
                }, 
                JOptionPane.INFORMATION_MESSAGE, 
                JOptionPane.OK_CANCEL_OPTION
                );
        
        JDialog dialog = jop.createDialog("Select Date");
        dialog.setVisible(true);    

        if(jop.getValue() == null || !jop.getValue().equals(JOptionPane.OK_OPTION)) {
            return;
        }
        
        if(dateChooser.getDate() != null) {
            // Passing the same date as both bounds limits the approval check to deliveries on that
            // one day; the report is shown only when checkData finds no matching withdrawal.
            if(this.checkData(dateChooser.getDate(), dateChooser.getDate())) {
                ReportLoader.showDailySales(dateChooser.getDate(), entityManager);
            } else {
                JOptionPane.showMessageDialog(null, "Some sales are not yet approved.");
            }
        }
    }

    private void dailySales2MenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        JDateChooser dateChooser = new JDateChooser();
        dateChooser.setDate(new Date());
        
        dateChooser.setDateFormatString("MM/dd/yyyy");
        
        BaseForm.setFieldProperties(dateChooser);
        
        JOptionPane jop = new JOptionPane(
                new Object[] { 
                    new JLabel("Date: "), dateChooser
                }, 
                JOptionPane.INFORMATION_MESSAGE, 
                JOptionPane.OK_CANCEL_OPTION
                );
        
        JDialog dialog = jop.createDialog("Select Date");
        dialog.setVisible(true);    

        if(jop.getValue() == null || !jop.getValue().equals(JOptionPane.OK_OPTION)) {
            return;
        }
        
        if(dateChooser.getDate() != null) {
            // Same date dialog as Daily Sales, but this report runs without the approval check.
            ReportLoader.showDailySales2(dateChooser.getDate(), entityManager);
        }
    }

    private void repackMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        showMenu(AssemblyEntry.class, evt);
    }

    private void siteMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        showMenu(SiteMaster.class, evt);
    }
    
    private void formWindowClosing(java.awt.event.WindowEvent evt) {
        // Runs just before the EXIT_ON_CLOSE exit and on the event thread, so the window stays up
        // until both syncs finish. Only sales and assembly are synced, and only when login found a
        // site.
        if(LoginInfo.getSite() != null) {
            DataSync.sales();
            DataSync.assembly();
        }
    }

    private void jMenuItem1ActionPerformed(java.awt.event.ActionEvent evt) {
        showMenu(InventoryAll.class, evt);
    }

    private void manualSyncMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        // Asks for a sync date, then shows a non-modal progress dialog and runs the sync steps in
        // a Task so the window keeps repainting while the bar advances.
        JDateChooser dateChooser = new JDateChooser();
        dateChooser.setDate(new Date());
        
        dateChooser.setDateFormatString("MM/dd/yyyy");
        
        BaseForm.setFieldProperties(dateChooser);
        
        JOptionPane jop = new JOptionPane(
                new Object[] { 
                    new JLabel("Date: "), dateChooser
                }, 
                JOptionPane.INFORMATION_MESSAGE, 
                JOptionPane.OK_CANCEL_OPTION
                );
        
        JDialog dialog = jop.createDialog("Select Date");
        dialog.setVisible(true);    
        
        // The date is checked before the button: an empty date or a cancel both do nothing,
        // without a message.
        if(dateChooser.getDate() != null) {
            if(jop.getValue() != null && jop.getValue().equals(JOptionPane.OK_OPTION)) {
                // An empty options array gives a dialog with no buttons; it stays open until the
                // Task's done method hides it.
                jop = new JOptionPane(
                    new Object[] {progressBar},
                    JOptionPane.INFORMATION_MESSAGE,
                    JOptionPane.DEFAULT_OPTION,
                    null,
                    new Object[]{},
                    null);

                dialog = jop.createDialog("Syncing...");
                // Non-modal so that setVisible returns at once; a modal dialog would block here
                // and the Task below would never start.
                dialog.setModal(false);
                dialog.setVisible(true);

                // Each Task runs once, which is why every manual sync builds a new one with the
                // chosen date and its own progress dialog.
                Task task = new Task(dateChooser.getDate(), dialog);
                task.execute();
            }
        }
    }
    
    /**
     * Runs the manual sync steps off the event thread and reports the outcome on it. The inner
     * class uses the frame's cursor and the shared progressBar, and the dialog passed in is hidden
     * when the work ends, whether it succeeded or failed.
     */
    class Task extends SwingWorker<Void, Void> {
        
        /**
         * The date chosen in the dialog; the supplier, receiving, sales, assembly and customer
         * steps take it, while the item, promo and user steps do not.
         */
        Date syncDate = null;
        JDialog dialog = null;

        private Task(Date date, JDialog dialog) {
            syncDate = date;
            this.dialog = dialog;
        }
        
        @Override
        protected Void doInBackground() throws Exception {
            try {
                // This is the frame's setCursor, since SwingWorker has none; done resets it to
                // null on the event thread.
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                // Seven steps always run; the receiving step counts only when a site is set,
                // making eight, so the bar's maximum matches the number of steps that actually
                // advance it.
                int max = 7;
                if(LoginInfo.getSite() != null) {
                    max += 1;
                }

                int progress = 0;
                setProgress(0);
                progressBar.setMinimum(0);
                progressBar.setMaximum(max);
                progressBar.setValue(0);

                // All eight steps; max and progress count receiving (4) only where a site runs it.
                for(int i = 0; i<8; i++) {
                    if(i == 0) {
                        DataSync.item(false);
                    } else if(i == 1) {
                        DataSync.promo();
                    } else if(i == 2) {
                        DataSync.supplier(syncDate);
                    } else if(i == 3) {
                        DataSync.user();
                    } else if(i == 4) {
                        if(LoginInfo.getSite() != null) {
                            DataSync.receiving(LoginInfo.getSite(), syncDate);
                        }
                    } else if(i == 5) {
                        DataSync.sales(syncDate);
                    } else if(i == 6) {
                        DataSync.assembly(syncDate);
                    } else if(i == 7) {
                        DataSync.customer(syncDate);
                    }

                    // Example without a site: steps 0 to 3 and 5 to 7 advance the bar, seven
                    // increments reaching the maximum of 7; step 4 is skipped in both the work and
                    // the count.
                    if(i != 4 || LoginInfo.getSite() != null) {
                        progressBar.setValue(++progress);
                    }
                }
            } catch(Exception e) {
                // done() shows it in place of "Sync done."
                throw e;
            }

            return null;
        }
        
        @Override
        public void done() {
            // Runs on the event thread after doInBackground ends either way. It clears the wait
            // cursor and hides the progress dialog first, then calls get, which rethrows a failure
            // from the background work wrapped in an exception whose message is shown.
            setCursor(null);
            dialog.setVisible(false);
            try {
                get();
                JOptionPane.showMessageDialog(null, "Sync done.");
            } catch (Exception e) {
                JOptionPane.showMessageDialog(null, e.getMessage());
            }
        }
    }

    private void itemtrendMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        // The Item Trend dialog asks for two dates and an optional site, picked through a
        // BaseLookup that searches sites with the local entity manager.
        JDateChooser startDateField = new JDateChooser();
        JDateChooser endDateField = new JDateChooser();
        BaseLookup site = new BaseLookup();

        site.setLookupType(BaseLookup.LookupType.Site);
        site.setEntityManager(entityManager);

        startDateField.setDateFormatString("MM/dd/yyyy");
        endDateField.setDateFormatString("MM/dd/yyyy");

        JOptionPane jop = new JOptionPane(
                new Object[] {
                    new JLabel("StartDate: "), startDateField,
                    new JLabel("EndDate: "), endDateField,
                    new JLabel("Site: "), site
                }, 
                JOptionPane.INFORMATION_MESSAGE,  
                JOptionPane.OK_CANCEL_OPTION  
                );
        JDialog dialog = jop.createDialog("Item Trend Report");
        dialog.setVisible(true);    

        if(jop.getValue() == null || !jop.getValue().equals(JOptionPane.OK_OPTION)) {
            return;
        }

        // Only the start date is required; the end date may go through as null, and with no site
        // chosen an empty site code is passed.
        if(startDateField.getDate() != null) {
            ReportLoader.showItemTrend(
                            startDateField.getDate(), 
                            endDateField.getDate(),
                            (site.getEntity() == null? "": ((Site)site.getEntity()).getSiteCode()), 
                            entityManager
                            );
        }
    }

    private void gcMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        // The menu label is "GC", which is also the rights key and the form title, but the form
        // opened is BookletMaster.
        showMenu(BookletMaster.class, evt);
    }

    private void claimRewardCardMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        showMenu(RewardCardClaim.class, evt);
    }

    private void DeclaredSalesMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        showMenu(DeclaredSalesMaster.class, evt);
    }

    private void salesMonitoringMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        JDateChooser fromdateChooser = new JDateChooser();
        fromdateChooser.setDate(new Date());
        fromdateChooser.setDateFormatString("MM/dd/yyyy");
        
        BaseForm.setFieldProperties(fromdateChooser);
        
        JDateChooser todateChooser = new JDateChooser();
        todateChooser.setDate(new Date());
        todateChooser.setDateFormatString("MM/dd/yyyy");
        
        BaseForm.setFieldProperties(todateChooser);
        
        BaseLookup siteField = new BaseLookup();  
        siteField.setLookupType(BaseLookup.LookupType.Site);
        siteField.setEntityManager(entityManager);
        // Pre-filled with the login's site; users whose group code is not exactly "ADMIN" cannot
        // change it, so they can report only on their own site.
        siteField.setEntity(LoginInfo.getSite());
        
        if(!LoginInfo.getUser().getGroupCode().getGroupCode().equals("ADMIN")) {
            siteField.setEnabled(false);
        }
        
        JOptionPane jop = new JOptionPane(
                new Object[] {
                    new JLabel("Date From : "), fromdateChooser,
                    new JLabel("Date To : "), todateChooser,
                    new JLabel("Site: "), siteField
                }, 
                JOptionPane.INFORMATION_MESSAGE,  
                JOptionPane.OK_CANCEL_OPTION  
                );
        JDialog dialog = jop.createDialog("Monthyly Sales Performance");
        dialog.setVisible(true);    

        if(jop.getValue() == null || !jop.getValue().equals(JOptionPane.OK_OPTION)) {
            return;
        }
        
        // A site is required. Without one, a message is shown and the whole dialog opens again
        // through recursion, with fresh fields set back to today and the login site, until the
        // user picks a site or cancels.
        if(siteField.getEntity() != null) {
            // The dates are not checked for null here; checkData treats a missing date as an open
            // bound, so an empty field widens the approval check instead of failing.
            if(this.checkData(fromdateChooser.getDate(), todateChooser.getDate())) {
                ReportLoader.showSalesMonitoring(
                                fromdateChooser.getDate(), 
                                todateChooser.getDate(), 
                                (siteField.getEntity() == null? "": ((Site)siteField.getEntity()).getSiteCode()), 
                                entityManager
                                );
            } else {
                JOptionPane.showMessageDialog(null, "Some sales are not yet approved.");
            }
        } else {
            JOptionPane.showMessageDialog(this, "Site is required.!");
            salesMonitoringMenuItemActionPerformed(evt);
        }
    }

    private void purchaseMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        showMenu(PurchaseEntry.class, evt);
    }

    private void customerLogMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        showMenu(AuditLogs.class, evt);
    }

    private void uploadReceivingMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        showMenu(UploadReceiving.class, evt);
    }

    private void customerRankingMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        showMenu(CustomerRanking.class, evt);
    }

    private void jMenuItem2ActionPerformed(java.awt.event.ActionEvent evt) {
        showMenu(ItemSummaryReport.class, evt);
    }

    private void salesMonitoring2MenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        JDateChooser fromdateChooser = new JDateChooser();
        fromdateChooser.setDate(new Date());
        fromdateChooser.setDateFormatString("MM/dd/yyyy");
        
        BaseForm.setFieldProperties(fromdateChooser);
        
        JDateChooser todateChooser = new JDateChooser();
        todateChooser.setDate(new Date());
        todateChooser.setDateFormatString("MM/dd/yyyy");
        
        BaseForm.setFieldProperties(todateChooser);
        
        JOptionPane jop = new JOptionPane(
                new Object[] {
                    new JLabel("Date From : "), fromdateChooser,
                    new JLabel("Date To : "), todateChooser
                }, 
                JOptionPane.INFORMATION_MESSAGE,  
                JOptionPane.OK_CANCEL_OPTION  
                );
        JDialog dialog = jop.createDialog("Sales Per Branch");
        dialog.setVisible(true);    

        if(jop.getValue() == null || !jop.getValue().equals(JOptionPane.OK_OPTION)) {
            return;
        }
        
        // No site field in this dialog: the approval check and the Sales Per Branch report both
        // cover every site for the chosen dates.
        if(this.checkData(fromdateChooser.getDate(), todateChooser.getDate())) {
            ReportLoader.showSalesPerBranch(
                            fromdateChooser.getDate(), 
                            todateChooser.getDate(), 
                            entityManager
                            );
        } else {
            JOptionPane.showMessageDialog(null, "Some sales are not yet approved.");
        }
    }
    
    public static void main(String args[]) throws InterruptedException, InvocationTargetException {
        // invokeAndWait makes sure the look and feel is installed before the frame is constructed
        // on the next queued task, so every component is created with it.
        SwingUtilities.invokeAndWait(new Runnable() {

            @Override
            public void run() {
                try {
                    for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                        // Matches the first installed look and feel whose name contains "Nimbus";
                        // if none is installed or setting it fails, the exception is dropped and
                        // the default look and feel remains.
                        if (info.getName().contains("Nimbus")) {
                            javax.swing.UIManager.setLookAndFeel(info.getClassName());
                            break;
                        }
                    }
                } catch (ClassNotFoundException ex) {
                } catch (InstantiationException ex) {
                } catch (IllegalAccessException ex) {
                } catch (javax.swing.UnsupportedLookAndFeelException ex) {
                }
            }
        });
        
        
        java.awt.EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
                // Construction runs on the event thread and includes the modal version and login
                // dialogs, so the frame is made visible only after a successful login.
                MainMDI main = new MainMDI();
                main.setExtendedState(JFrame.MAXIMIZED_BOTH);
                main.setVisible(true);
                main.setExtendedState(JFrame.MAXIMIZED_BOTH);
            }
        });
    }
    
    
    private javax.swing.JRadioButtonMenuItem CDEMotifRadioButtonMenuItem;
    private javax.swing.JMenuItem DeclaredSalesMenuItem;
    private javax.swing.JRadioButtonMenuItem GTKRadioButtonMenuItem;
    private javax.swing.JMenuItem aboutMenuItem;
    private javax.swing.JMenuItem accessGroupMenuItem;
    private javax.swing.JCheckBoxMenuItem alwaysOnTopMenuItem;
    /**
     * Local persistence unit, "PU"; used for users, lookups, reports, the approval check and
     * reading the site.
     */
    private javax.persistence.EntityManager entityManager;
    private javax.persistence.Query systemQuery;
    /**
     * Rows of the remote System table loaded in initComponents; checkVer reads and updates the
     * first one, adding a row when the list is empty.
     */
    private java.util.List<entity.System> systemList;
    private javax.swing.JMenuItem changePasswordMenuItem;
    private javax.swing.JMenuItem claimRewardCardMenuItem;
    private javax.swing.JMenuItem customerMenuItem;
    private javax.swing.JMenuItem dailySales2MenuItem;
    private javax.swing.JMenuItem dailySalesMenuItem;
    private javax.swing.JMenuItem salesMonitoringMenuItem;
    private javax.swing.JMenuItem customerRankingMenuItem;
    private javax.swing.JMenuItem salesMonitoring2MenuItem;
    private javax.swing.JMenuItem deliveriesMenuItem;
    private javax.swing.JDesktopPane desktopPane;
    private javax.swing.JMenuItem exitMenuItem;
    private javax.swing.JMenu fileMenu;
    private javax.swing.JMenuItem gcMenuItem;
    private javax.swing.JMenu helpMenu;
    private javax.swing.JMenuItem inventoryMenuItem;
    private javax.swing.JMenuItem itemGroupMenuItem;
    private javax.swing.JMenuItem itemMenuItem;
    private javax.swing.JMenuItem itemtrendMenuItem;
    private javax.swing.JMenu jMenu1;
    private javax.swing.JMenu jMenu2;
    private javax.swing.JMenu jMenu3;
    private javax.swing.JMenuItem jMenuItem1;
    private javax.swing.JMenuItem jMenuItem2;
    private javax.swing.JPopupMenu.Separator jSeparator1;
    private javax.swing.JPopupMenu.Separator jSeparator2;
    private javax.swing.JPopupMenu.Separator jSeparator3;
    private javax.swing.JPopupMenu.Separator jSeparator4;
    private javax.swing.JPopupMenu.Separator jSeparator5;
    private javax.swing.JPopupMenu.Separator jSeparator9;
    private javax.swing.JMenuItem logoutMenuItem;
    private javax.swing.JMenuItem manualSyncMenuItem;
    private javax.swing.JMenuItem dataSyncMenuItem;
    private javax.swing.JMenu mastersMenu;
    private javax.swing.JMenuBar menuBar;
    private javax.swing.JRadioButtonMenuItem metalRadioButtonMenuItem;
    private javax.swing.JRadioButtonMenuItem nimbusRadioButtonMenuItem;
    private javax.swing.JMenuItem purchaseMenuItem;
    private javax.swing.JMenuItem receiveMenuItem;
    private javax.swing.JMenuItem uploadReceivingMenuItem;
    private javax.swing.JMenuItem receivingMenuItem;
    /**
     * Remote persistence unit; holds the System version row and is handed to LoginInfo for access
     * rights after login.
     */
    private javax.persistence.EntityManager remoteEntityManager;
    private javax.swing.JMenuItem repackMenuItem;
    private javax.swing.JMenuItem salesCostMenuItem;
    private javax.swing.JMenuItem seriesMenuItem;
    private javax.swing.JMenu settingsMenu;
    private javax.swing.JMenuItem siteMenuItem;
    private javax.swing.JMenuItem customerLogMenuItem;
    private javax.swing.ButtonGroup skinsButtonGroup;
    private javax.swing.JMenu skinsMenu;
    private javax.swing.JMenuItem supplierMenuItem;
    private javax.swing.JMenu systemMenu;
    private javax.swing.JMenuItem termsMenuItem;
    private javax.swing.JMenu transactionsMenu;
    private javax.swing.JMenuItem unitOfMeasureMenuItem;
    private javax.swing.JMenuItem userAccountMenuItem;
    private javax.swing.JMenuItem websiteMenuItem;
    private javax.swing.ButtonGroup windowButtonGroup;
    private javax.swing.JMenuItem withdrawalMenuItem;
    private org.jdesktop.beansbinding.BindingGroup bindingGroup;
    // End of variables declaration
    
    private void setSkin(String skin) {
        // Installs the first installed look and feel whose name appears in the given text and
        // repaints this frame's component tree, including the forms in the desktop pane. When no
        // name matches, nothing changes and no message is shown; failures are logged at SEVERE.
        try {
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                // contains is used in this direction because the menu text carries the "[n] "
                // prefix, for example "[2] GTK+" contains the installed name "GTK+".
                if(skin.contains(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    javax.swing.SwingUtilities.updateComponentTreeUI(this);
                    return;
                }
            }
        } catch (ClassNotFoundException ex) {
            java.util.logging.Logger.getLogger(MainMDI.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(MainMDI.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(MainMDI.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(MainMDI.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }
    }
    
    private void setImage() {
        URL url = ClassLoader.getSystemResource("images/icon.png");
        Toolkit kit = Toolkit.getDefaultToolkit();
        Image img = kit.createImage(url);
        getFrames()[0].setIconImage(img);
    }
    
    /**
     * Keeps the remote database and the program in step through a single version string in the
     * System table. A newer program raises the stored version, a matching one passes silently, and
     * any other value sends the user to the download site and exits.
     */
    private void checkVer() {
        // An empty table is seeded with version "1.00" in its own transaction, which a newer
        // program then raises in the step below.
        if(systemList.isEmpty()) {
            remoteEntityManager.getTransaction().begin();
            entity.System s = new entity.System(Boolean.TRUE);
            s.setVersion("1.00");
            this.systemList.add(s);
            remoteEntityManager.persist(s);
            remoteEntityManager.getTransaction().commit();
        }

        // Dots are removed and the digits read as an integer: "1.00" becomes 100 and "1.26"
        // becomes 126, so here 126 > 100 selects the update branch.
        int dbVer = Integer.parseInt(systemList.get(0).getVersion().replace(".", ""));
        int progVer = Integer.parseInt(version.replace(".", ""));
        
        if(progVer > dbVer) {
            remoteEntityManager.getTransaction().begin();
            // The first row is managed by remoteEntityManager, whether it came from the query or
            // from the persist above, so setting the version inside the transaction is enough for
            // commit to write it.
            this.systemList.get(0).setVersion(version);
            remoteEntityManager.getTransaction().commit();
            JOptionPane.showMessageDialog(this, "Successfully updated to version " + version);
        } else if(dbVer != progVer) {
            JOptionPane.showMessageDialog(this, "Current installed version is " + version + ". Newer version is required to proceed. Redirecting to download site.");
            try {
                Desktop.getDesktop().browse(URI.create(website));
            } catch (Exception e) {
                JOptionPane.showMessageDialog(this, e.getMessage());
            }
            // Triggers the Exit item's handler, which calls System.exit, so the constructor does
            // not go on to login.
            this.exitMenuItem.doClick();
        }
    }

    /**
     * Walks the menu bar three levels deep and gives each menu and item a "[n] " label prefix and
     * the first digit of n as mnemonic, collecting every one into menuItems. Separators are not
     * menu items, so they take no number. Numbering restarts at 1 within each menu or submenu, but
     * not across the top-level menus.
     */
    private void loadShortcuts() {
        int z;
        Integer count3 = 1;
        Integer count2 = 1;
        Integer count1 = 1;
        // Top-level components of the menu bar, the File, Masters, Transactions, Reports, Settings
        // and Help menus, in order.
        Component[] level1 = menuBar.getComponents();
        for(z = 0; z<level1.length; z++) {
            if(level1[z] instanceof JMenu) {
                Component[] level2 = ((JMenu)level1[z]).getMenuComponents();

                for(int y = 0; y<level2.length; y++) {
                    // A submenu such as System, Inventory, Customer Transactions or Skins gets its
                    // own numbering from 1, and its items are added to menuItems before the
                    // submenu itself.
                    if(level2[y] instanceof JMenu) {
                        Component[] level3 = ((JMenu)level2[y]).getMenuComponents();

                        for(int x = 0; x<level3.length; x++) {
                            // Example: under Reports > Inventory, "Item Trend" becomes "[1] Item
                            // Trend" with mnemonic '1' and "Item Summary Report" becomes "[4] Item
                            // Summary Report" with mnemonic '4'.
                            if(level3[x] instanceof JMenuItem || level3[x] instanceof JMenu) {
                                ((JMenuItem)level3[x]).setText("[" + count3 + "] " + ((JMenuItem)level3[x]).getText());
                                ((JMenuItem)level3[x]).setMnemonic(count3.toString().charAt(0));

                                menuItems.add(((JMenuItem)level3[x]));

                                count3+=1;
                            }
                        }

                        // Resets so the next submenu at this depth starts again at 1.
                        count3 = 1;
                    }

                    // A submenu is also a JMenuItem, so after its own items are numbered it takes
                    // the next number in its parent menu like any other entry.
                    if(level2[y] instanceof JMenuItem || level2[y] instanceof JMenu) {
                        ((JMenuItem)level2[y]).setText("[" + count2 + "] " + ((JMenuItem)level2[y]).getText());
                        ((JMenuItem)level2[y]).setMnemonic(count2.toString().charAt(0));

                        menuItems.add(((JMenuItem)level2[y]));

                        // Only the first digit becomes the mnemonic, so the tenth entry, for
                        // example "[10] System" in Masters, gets '1', the same mnemonic as entry
                        // 1.
                        count2+=1;
                    }
                }

                // Resets per top-level menu, so each menu's entries start at [1].
                count2 = 1;
            }

            if(level1[z] instanceof JMenuItem || level1[z] instanceof JMenu) {
                ((JMenuItem)level1[z]).setText("[" + count1 + "] " + ((JMenuItem)level1[z]).getText());
                ((JMenuItem)level1[z]).setMnemonic(count1.toString().charAt(0));

                menuItems.add(((JMenuItem)level1[z]));

                // Never reset, so the six top-level menus are numbered 1 to 6 across the bar.
                count1+=1;
            }
        }
    }
    
    /**
     * Opens the form class through its no-argument constructor; the other overload takes a
     * constructor argument.
     */
    private void showMenu(Class formClass, ActionEvent evt) {
        this.showMenu(formClass, evt, null);
    }
    
    /**
     * Creates a form by reflection, adds it to the desktop pane and titles it from the clicked
     * menu entry's action command. Any exception, such as a missing matching constructor, one that
     * throws, or a class that is not a BaseForm, is shown as a message and leaves the desktop
     * unchanged.
     */
    private void showMenu(Class formClass, ActionEvent evt, Object arg) {
        try {
            System.gc();
            
            BaseForm newForm;
            if(arg != null) {
                @SuppressWarnings("unchecked")
				java.lang.reflect.Constructor<BaseForm> constructor = formClass.getConstructor(arg.getClass());
                newForm = constructor.newInstance(arg);
            } else {
                // Requires a public no-argument constructor; the cast fails if the class is not a
                // BaseForm.
                newForm = (BaseForm) formClass.newInstance();
            }

            // The form must be added to the desktop pane before it is shown so that it appears as
            // an internal frame inside this window.
            desktopPane.add(newForm);        
            newForm.setVisible(true);  
            // strip the "[n] " shortcut prefix from the menu text
            newForm.setBaseTitle(evt.getActionCommand().substring(4)); 

            newForm.setMaximizable(true);
            newForm.setClosable(true);
            newForm.setIconifiable(true);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, e.getMessage());
        }
    }
    
    /**
     * Enables or disables every top-level menu. Only when enabling does it also set each collected
     * item by access rights. Menus, skin radio items and entries whose command contains Logout,
     * Exit, Change Password, About, Website, Always on Top or Manual Sync are skipped, so they
     * keep whatever enabled state they already have.
     */
    public final void setMenuEnabled(boolean val) {
        for(int i = 0; i<menuBar.getMenuCount(); i++) {
            menuBar.getMenu(i).setEnabled(val);
        }
        
        if(val) {
            for(int i = 0; i<menuItems.size(); i++) {
                if(!(menuItems.get(i) instanceof JMenu)) {
                    if(!(menuItems.get(i) instanceof JRadioButtonMenuItem)) {
                        // The action command is the item's text unless one was set, and none is
                        // set here, so these tests and the rights key below see the prefixed
                        // label.
                        if(!menuItems.get(i).getActionCommand().contains("Logout")) {
                            if(!menuItems.get(i).getActionCommand().contains("Exit")) {
                                if(!menuItems.get(i).getActionCommand().contains("Change Password")) {
                                    if(!menuItems.get(i).getActionCommand().contains("About")) {
                                        if(!menuItems.get(i).getActionCommand().contains("Website")) {
                                            if(!menuItems.get(i).getActionCommand().contains("Always on Top")) {
                                                if(!menuItems.get(i).getActionCommand().contains("Manual Sync")) {
                                                    // Example: "[1] Item" minus its four-character
                                                    // prefix gives "Item", so the key checked is "Item -
                                                    // View"; without that right the entry is disabled.
                                                    if(LoginInfo.hasRights(menuItems.get(i).getActionCommand().substring(4) + " - View")) {
                                                        menuItems.get(i).setEnabled(true);
                                                    } else {
                                                        menuItems.get(i).setEnabled(false);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Asks for a user name and password in a modal dialog until either a valid active user logs in
     * or the dialog is cancelled, which exits the program. On success it fills LoginInfo with the
     * user, access rights, remote entity manager and site, then enables the menus by rights.
     */
    private void login() {
        JTextField userField = new JTextField();
        JPasswordField passwordField = new JPasswordField();
        
        JOptionPane jop = new JOptionPane(
                new Object[] { 
                    new JLabel("Enter User Name: "), userField,
                    new JLabel("Enter Password: "), passwordField
                }, 
                JOptionPane.INFORMATION_MESSAGE, 
                JOptionPane.OK_CANCEL_OPTION
                ) {
            // Overriding selectInitialValue puts the caret in the user name field when the option
            // pane first takes focus.
            @Override
            public void selectInitialValue() {
                userField.requestFocusInWindow();
            }
        };
        
        JDialog dialog = jop.createDialog("Login");
        dialog.setVisible(true);    
        
        if(jop.getValue() != null && jop.getValue().equals(JOptionPane.OK_OPTION)) {
            // The user name is the primary key; find returns null for an unknown name, which leads
            // to the "Invalid User." branch.
            User u = entityManager.find(User.class, userField.getText());
            // Only a user whose status is 'A' gets past this test; any other status is treated the
            // same as an unknown user.
            if(u != null && u.getStatus() == 'A') {
                // The refreshes reload the user and the user's group from the database, so changes
                // made elsewhere since the entity was last loaded, such as a new password or
                // group, are seen.
                entityManager.refresh(u);
                entityManager.refresh(entityManager.merge(u.getGroupCode()));

                // The stored password is the value produced by User.hashPassword, as in
                // changePassword, and User.checkPassword compares the typed text against it.
                if (User.checkPassword(new String(passwordField.getPassword()), u.getPassword())) {
                    LoginInfo.setUser(u, entityManager);
                    LoginInfo.initAcess(u, remoteEntityManager);
                    LoginInfo.setRemoteEntityManager(remoteEntityManager);
                    // The site comes from the first System row in the local database, and the
                    // constructor checks it right after login to decide whether the background
                    // sync starts.
                    LoginInfo.setSite(this.getSite());

                    setMenuEnabled(true);
                } else {
                    JOptionPane.showMessageDialog(this, "Invalid Password.");
                    // Wrong password or unknown user both reopen the dialog through recursion, so
                    // it repeats until a good login or a cancel.
                    this.login();
                }
            } else {
                JOptionPane.showMessageDialog(this, "Invalid User.");
                this.login();
            }
        } else {
            // Cancel or closing the dialog exits the program, both at startup and after Logout.
            this.exitMenuItem.doClick();
        }
    }
    
    /**
     * Changes the logged-in user's password after three checks in order: the old password must
     * match, the new one must be at least 6 characters, and the two entries must be equal. The
     * first check to fail shows its message and nothing is saved.
     */
    private void changePassword() {
        JPasswordField oldPasswordField = new JPasswordField();
        JPasswordField newPasswordField = new JPasswordField();
        JPasswordField verifyPasswordField = new JPasswordField();
        
        JOptionPane jop = new JOptionPane(
                new Object[] { 
                    new JLabel("Enter Old Password: "), oldPasswordField,
                    new JLabel("Enter New Password: "), newPasswordField,
                    new JLabel("Verify New Password: "), verifyPasswordField
                }, 
                JOptionPane.QUESTION_MESSAGE, 
                JOptionPane.OK_CANCEL_OPTION  
                );
        
        JDialog dialog = jop.createDialog("Password:");
        // Focus is requested through invokeLater after the dialog appears, so the request runs
        // after the option pane's own initial focus handling and lands on the old password field.
        dialog.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        oldPasswordField.requestFocusInWindow();
                    }
                });
            }
        });
        dialog.setVisible(true);    
        
        if(jop.getValue() != null) {
            if(jop.getValue().equals(JOptionPane.OK_OPTION)) {
                // merge returns the copy managed by entityManager, so the changes made inside the
                // transaction below are written at commit.
                User u = entityManager.merge(LoginInfo.getUser());

                String oldPassword = new String(oldPasswordField.getPassword());

                if(User.checkPassword(oldPassword, u.getPassword())) {
                    String newPassword1 = new String(newPasswordField.getPassword());

                    // The length rule counts characters: a five-character password is refused with
                    // the message from msgStringMustBeAtLeast and a six-character one passes.
                    if(newPassword1.length() >= 6) {
                        String newPassword2 = new String(verifyPasswordField.getPassword());

                        if(newPassword1.equals(newPassword2)) {
                            // Only the managed user is changed inside the transaction, and commit
                            // writes the new hashed password.
                            entityManager.getTransaction().begin();

                            u.update();
                            u.setPassword(User.hashPassword(newPassword1));

                            // LoginInfo is refreshed with the updated user and rights before the
                            // commit, so the session continues with the changed account.
                            LoginInfo.setUser(u, entityManager);
                            LoginInfo.initAcess(u, remoteEntityManager);
                            LoginInfo.setSite(this.getSite());

                            entityManager.getTransaction().commit();

                            JOptionPane.showMessageDialog(this, "Password successfully changed.");
                        } else {
                            if(newPassword2 != null) {
                                JOptionPane.showMessageDialog(this, "Passwords did not match.");
                            }
                        }
                    } else {
                        if(newPassword1 != null) {
                            JOptionPane.showMessageDialog(this, u.msgStringMustBeAtLeast("New Password", "6"));
                        }
                    }
                } else {
                    if(oldPassword != null) {
                        JOptionPane.showMessageDialog(this, "Invalid Password.");
                    }
                }
            }
        }
    }
    
    /**
     * Shows the About dialog: the company and vendor images, loaded as resources from the
     * classpath, next to the program title, version, website and vendor contact lines. It uses a
     * single OK button and returns when it is closed.
     */
    private void showAbout() {
        Icon iconVade = new ImageIcon(
                Toolkit.getDefaultToolkit().createImage(
                    ClassLoader.getSystemResource("form/vade.png")
                )
        );
        Icon iconCompany = new ImageIcon(
                Toolkit.getDefaultToolkit().createImage(
                    ClassLoader.getSystemResource("report/logo.png")
                )
        );
        
        JOptionPane jop = new JOptionPane(
                new Object[] { 
                    new JLabel(iconCompany),
                    new JLabel("Sample Trading"),
                    new JLabel(this.title), 
                    new JLabel("Version " + version),
                    new JLabel(website),
                    new JLabel(" "),
                    new JLabel(iconVade), 
                    new JLabel("Example Systems"),
                    new JLabel("John Doe"),
                    new JLabel("555 0100"),
                    new JLabel("contact@systems.example")            
                }
                );
        
        JDialog dialog = jop.createDialog("About");
        dialog.setVisible(true);    
    }
    
    /**
     * Returns false when withdrawalsummary has a row with Status 'N' whose delivery date falls
     * within the given range, and true otherwise. Dates are compared as calendar days, so the time
     * of day in either bound does not matter.
     */
    private boolean checkData(Date fromDate, Date toDate) {
        Query query;
        List<String> list = Collections.EMPTY_LIST;
        
        // Only sales delivered within the dates, read as the reports read them (no date, no bound).
        query = entityManager.createNativeQuery(
                "select withdrawalNo from withdrawalsummary where Status = 'N' "
                + "and (?1 IS NULL OR DATE(DeliveryDate) >= DATE(?1)) and (?2 IS NULL OR DATE(DeliveryDate) <= DATE(?2))"
                );
        // Both parameters are bound even when null, because the query tests each for NULL to drop
        // that bound.
        query.setParameter(1, fromDate);
        query.setParameter(2, toDate);
        
        list = query.getResultList();
                
        // An empty result means nothing blocks the report; only the first row is examined, and a
        // row with a null withdrawal number does not block it.
        if(!list.isEmpty()) {
            if(list.get(0) != null) {
                return false;
            }
        }

        return true;
    }
    
    /**
     * Reads the site from the first row of the local System table. setMaxResults(1) means extra
     * rows are ignored, and an empty table makes getSingleResult throw.
     */
    private Site getSite() {
        return ((entity.System)entityManager.createQuery("SELECT s FROM System s").setMaxResults(1).getSingleResult()).getSiteCode();
    }
}
