/*
 * Moves unsent transaction records between a local and a remote database from a Swing window. Four
 * tables show, left to right, local unsent withdrawal summaries, local unsent receiving summaries
 * listed as repacks, all remote items and the remote unsent receiving summaries of the login site,
 * each bound to an observable list loaded by a JPQL query. The Sync button pushes withdrawals and
 * then repack pairs to the remote store, copies items and then receivings into the local store,
 * and finally reloads the lists. Before each summary is written, the target's rows with the same
 * number are deleted through plain JDBC, and each moved summary is then flagged sent in its source
 * store.
 */
package form.transaction;

import common.LoginInfo;

import entity.Item;
import entity.Receiving;
import entity.Receivingsummary;
import entity.Withdrawal;
import entity.Withdrawalsummary;

import form.master.BaseMaster;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.jdesktop.beansbinding.BindingGroup;

/**
 * Extends BaseMaster, which is given the withdrawal summary table as its base view in the
 * constructor; the other three tables are bound and refreshed only by this class.
 */
public class DataSyncView extends BaseMaster {

    /**
     * Local receiving summaries not yet sent, with any number prefix, shown in the Repack # table;
     * each is pushed remote together with the local withdrawal summary of the same number.
     */
    private List<Receivingsummary> assemblyList;
    private Query assemblyQuery;
    private JTable assemblyTable;
    private List<Item> itemList;
    private Query itemQuery;
    private JTable itemTable;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JScrollPane jScrollPane3;
    private JScrollPane jScrollPane4;
    /**
     * Entity manager for the PU unit; a sync replaces it with a fresh one at each phase, while the
     * queries keep the manager created in initComponents.
     */
    private EntityManager localEntityManager;
    private JButton receiveButton;
    /**
     * Remote receiving summaries of the login site that are not yet sent and whose number starts
     * with RR; these are the records copied into the local store.
     */
    private List<Receivingsummary> receivingsummaryList;
    private Query receivingsummaryQuery;
    private JTable receivingsummaryTable;
    /**
     * Entity manager for the second persistence unit: the target of pushed withdrawals and
     * repacks, and the source of items and receivings.
     */
    private EntityManager remoteEntityManager;
    /**
     * Local withdrawal summaries not yet sent whose number starts with WD; this list is also
     * handed to BaseMaster as its base list.
     */
    private List<Withdrawalsummary> withdrawalsummaryList;
    private Query withdrawalsummaryQuery;
    private JTable withdrawalsummaryTable;
    private BindingGroup bindingGroup;

    /**
     * The base setters must follow initComponents, because the table, list and entity manager they
     * receive are still null before it runs.
     */
    public DataSyncView() {
        initComponents();
        this.setBaseTable(withdrawalsummaryTable);
        this.setBaseList(withdrawalsummaryList);
        this.setBaseClass(entity.Withdrawalsummary.class);
        this.setBaseEntityManager(localEntityManager);
    }

    /**
     * Builds both entity managers, runs the four queries, binds each result list to its table and
     * lays the tables out in one row with the Sync button below. At design time the managers and
     * queries stay null and the lists empty, so the form can be drawn without a database.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        bindingGroup = new BindingGroup();

        localEntityManager = java.beans.Beans.isDesignTime() ? null : javax.persistence.Persistence.createEntityManagerFactory("PU").createEntityManager();
        remoteEntityManager = java.beans.Beans.isDesignTime() ? null : javax.persistence.Persistence.createEntityManagerFactory("WisechoicePU").createEntityManager();
        // Only withdrawal numbers beginning with WD are offered for pushing; sent = 0 drops those
        // already flagged by an earlier sync.
        withdrawalsummaryQuery = java.beans.Beans.isDesignTime() ? null : localEntityManager.createQuery("SELECT w FROM Withdrawalsummary w WHERE w.sent = 0 AND w.withdrawalNo LIKE 'WD%'");
        // Wrapping the result in an observable list lets the bound table follow the list when it
        // is cleared and refilled after a sync.
        withdrawalsummaryList = java.beans.Beans.isDesignTime() ? java.util.Collections.emptyList() : org.jdesktop.observablecollections.ObservableCollections.observableList(withdrawalsummaryQuery.getResultList());
        // The site parameter takes the LoginInfo site at the moment the window is built, and the
        // reload after a sync reuses that same value.
        receivingsummaryQuery = java.beans.Beans.isDesignTime() ? null : remoteEntityManager.createQuery("SELECT r FROM Receivingsummary r WHERE r.sent = 0 AND r.siteCode = :site AND r.receivingNo LIKE 'RR%'");
        receivingsummaryQuery.setParameter("site", LoginInfo.getSite());
        itemQuery = java.beans.Beans.isDesignTime() ? null : remoteEntityManager.createQuery("SELECT i FROM Item i");
        // There is no prefix filter here, so any unsent local receiving summary counts as a
        // repack; receivings copied in by the last sync phase are stored already sent and so stay
        // out of this list.
        assemblyQuery = java.beans.Beans.isDesignTime() ? null : localEntityManager.createQuery("SELECT r FROM Receivingsummary r WHERE r.sent = 0");
        receivingsummaryList = java.beans.Beans.isDesignTime() ? java.util.Collections.emptyList() : org.jdesktop.observablecollections.ObservableCollections.observableList(receivingsummaryQuery.getResultList());
        itemList = java.beans.Beans.isDesignTime() ? java.util.Collections.emptyList() : org.jdesktop.observablecollections.ObservableCollections.observableList(itemQuery.getResultList());
        assemblyList = java.beans.Beans.isDesignTime() ? java.util.Collections.emptyList() : org.jdesktop.observablecollections.ObservableCollections.observableList(assemblyQuery.getResultList());
        jScrollPane1 = new javax.swing.JScrollPane();
        withdrawalsummaryTable = new javax.swing.JTable();
        receiveButton = new javax.swing.JButton();
        jScrollPane2 = new javax.swing.JScrollPane();
        assemblyTable = new javax.swing.JTable();
        jScrollPane3 = new javax.swing.JScrollPane();
        itemTable = new javax.swing.JTable();
        jScrollPane4 = new javax.swing.JScrollPane();
        receivingsummaryTable = new javax.swing.JTable();

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        withdrawalsummaryTable.setName("withdrawalsummaryTable"); // NOI18N

        // Column 0 holds the withdrawal number and column 1 the delivery date; the renderer set
        // below relies on that order.
        org.jdesktop.swingbinding.JTableBinding jTableBinding = org.jdesktop.swingbinding.SwingBindings.createJTableBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, withdrawalsummaryList, withdrawalsummaryTable, "withdrawalsummaryTableElements");
        org.jdesktop.swingbinding.JTableBinding.ColumnBinding columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${withdrawalNo}"));
        columnBinding.setColumnName("Sales #");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${deliveryDate}"));
        columnBinding.setColumnName("Date");
        columnBinding.setColumnClass(java.util.Date.class);
        columnBinding.setEditable(false);
        jTableBinding.setSourceNullValue(null);
        jTableBinding.setSourceUnreadableValue(null);
        bindingGroup.addBinding(jTableBinding);
        jTableBinding.bind();
        jScrollPane1.setViewportView(withdrawalsummaryTable);
        // The column model is filled by bind() above, and the guard skips the renderer when that
        // model is empty.
        if (withdrawalsummaryTable.getColumnModel().getColumnCount() > 0) {
            withdrawalsummaryTable.getColumnModel().getColumn(1).setCellRenderer(dateRenderer);
        }

        receiveButton.setMnemonic('C');
        receiveButton.setText("Sync");
        receiveButton.setName("receiveButton"); // NOI18N
        // The button is the only trigger of a sync, and the handler runs on the event thread, so
        // the window stays blocked until every phase has finished.
        receiveButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                receiveButtonActionPerformed(evt);
            }
        });

        jScrollPane2.setName("jScrollPane2"); // NOI18N

        assemblyTable.setName("assemblyTable"); // NOI18N

        jTableBinding = org.jdesktop.swingbinding.SwingBindings.createJTableBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, assemblyList, assemblyTable, "assemblyTableElements");
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${receivingNo}"));
        columnBinding.setColumnName("Repack #");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${actualReceivedDate}"));
        columnBinding.setColumnName("Date");
        columnBinding.setColumnClass(java.util.Date.class);
        columnBinding.setEditable(false);
        jTableBinding.setSourceNullValue(null);
        jTableBinding.setSourceUnreadableValue(null);
        bindingGroup.addBinding(jTableBinding);
        jTableBinding.bind();
        jScrollPane2.setViewportView(assemblyTable);
        if (assemblyTable.getColumnModel().getColumnCount() > 0) {
            assemblyTable.getColumnModel().getColumn(1).setCellRenderer(dateRenderer);
        }

        jScrollPane3.setName("jScrollPane3"); // NOI18N

        itemTable.setName("itemTable"); // NOI18N

        // Items have a single description column, so no date renderer is set for this table.
        jTableBinding = org.jdesktop.swingbinding.SwingBindings.createJTableBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, itemList, itemTable, "itemTableElements");
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${itemDesc}"));
        columnBinding.setColumnName("Item");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        jTableBinding.setSourceNullValue(null);
        jTableBinding.setSourceUnreadableValue(null);
        bindingGroup.addBinding(jTableBinding);
        jTableBinding.bind();
        jScrollPane3.setViewportView(itemTable);

        jScrollPane4.setName("jScrollPane4"); // NOI18N

        receivingsummaryTable.setName("receivingsummaryTable"); // NOI18N

        jTableBinding = org.jdesktop.swingbinding.SwingBindings.createJTableBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, receivingsummaryList, receivingsummaryTable, "receivingsummaryTableElements");
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${receivingNo}"));
        columnBinding.setColumnName("Receiving #");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${actualReceivedDate}"));
        columnBinding.setColumnName("Date");
        columnBinding.setColumnClass(java.util.Date.class);
        columnBinding.setEditable(false);
        bindingGroup.addBinding(jTableBinding);
        jTableBinding.bind();
        jScrollPane4.setViewportView(receivingsummaryTable);
        if (receivingsummaryTable.getColumnModel().getColumnCount() > 0) {
            receivingsummaryTable.getColumnModel().getColumn(1).setCellRenderer(dateRenderer);
        }

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally the four scroll panes sit side by side at a fixed 250 pixels each, with the
        // button stretched across the full width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(receiveButton, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 250, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jScrollPane2, javax.swing.GroupLayout.PREFERRED_SIZE, 250, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jScrollPane3, javax.swing.GroupLayout.PREFERRED_SIZE, 250, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jScrollPane4, javax.swing.GroupLayout.PREFERRED_SIZE, 250, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        // Vertically the panes share one row that starts at 423 pixels and grows with the window,
        // with the button placed underneath.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 423, Short.MAX_VALUE)
                    .addComponent(jScrollPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 423, Short.MAX_VALUE)
                    .addComponent(jScrollPane3, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 423, Short.MAX_VALUE)
                    .addComponent(jScrollPane4, javax.swing.GroupLayout.DEFAULT_SIZE, 423, Short.MAX_VALUE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(receiveButton)
                .addContainerGap())
        );

        bindingGroup.bind();

        pack();
    }// </editor-fold>

    /** Runs a single-parameter DELETE with the key bound as a parameter. */
    private static void executeDelete(Connection conn, String sql, String key) throws SQLException {
        // try-with-resources closes the statement even when executeUpdate fails, and the
        // SQLException still reaches the caller's catch; a key that matches no row deletes nothing
        // and raises no error.
        try (PreparedStatement stmt = conn.prepareStatement(sql)) {
            stmt.setString(1, key);
            stmt.executeUpdate();
        }
    }

    /**
     * Runs the sync in four phases, each with fresh entity managers: push local withdrawals, push
     * local repack pairs, copy remote items locally, then pull remote receivings. Every record
     * gets its own transactions, so an exception part way leaves earlier records written and
     * flagged while later ones stay unsent for the next run. Last, the three sync lists are
     * reloaded through their original queries.
     */
    @SuppressWarnings("unchecked")
    private void receiveButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // Fresh managers start with empty persistence contexts, so find below loads its own copy
        // instead of returning the instance held in the list.
        localEntityManager = java.beans.Beans.isDesignTime() ? null : javax.persistence.Persistence.createEntityManagerFactory("PU").createEntityManager();
        remoteEntityManager = java.beans.Beans.isDesignTime() ? null : javax.persistence.Persistence.createEntityManagerFactory("WisechoicePU").createEntityManager();

        // Example: an unsent local summary WD0005 has its remote rows under WD0005 deleted, is
        // persisted remote, then is found locally under WD0005 and flagged sent, so the reload at
        // the end drops it from the Sales # table.
        for (Withdrawalsummary withdrawalsummary : withdrawalsummaryList) {
            String remove = withdrawalsummary.getWithdrawalNo();
            if (remove != null) {
                try {
                    // begin comes before unwrap, so the connection handed out belongs to an open
                    // transaction; the rollback after conn.commit() closes that transaction
                    // without undoing the deletes already committed on the connection.
                    remoteEntityManager.getTransaction().begin();
                    
                    Connection conn = remoteEntityManager.unwrap(Connection.class);
                    // Lines are deleted before their summary, so no line row is left pointing at a
                    // summary that is gone.
                    executeDelete(conn, "DELETE FROM withdrawal WHERE WithdrawalNo = ?", remove);
                    executeDelete(conn, "DELETE FROM withdrawalsummary WHERE WithdrawalNo = ?", remove);
                    conn.commit();
                    
                    remoteEntityManager.getTransaction().rollback();
                } catch (SQLException ex) {
                    // A failed delete ends the transaction and is printed, and the insert below
                    // still runs for that record.
                    if (remoteEntityManager.getTransaction().isActive()) {
                        remoteEntityManager.getTransaction().rollback();
                    }
                    System.out.println(ex.getMessage());
                }              

            }

            // To the fresh remote manager the list entity is new, so the commit inserts it under
            // its own withdrawal number.
            remoteEntityManager.getTransaction().begin();
            remoteEntityManager.persist(withdrawalsummary);

            // Line ids are cleared after persist and before commit, so the commit stores the lines
            // without the ids they had locally.
            for (Withdrawal withdrawal : withdrawalsummary.getWithdrawalList()) {
                withdrawal.setWithdrawalID(null);
            }

            remoteEntityManager.getTransaction().commit();

            localEntityManager.getTransaction().begin();
            // The list number is reused as the key; when it was null the delete was skipped, and
            // JPA rejects find with a null key by throwing IllegalArgumentException.
            localEntityManager.find(Withdrawalsummary.class, remove).setSent(true);
            localEntityManager.getTransaction().commit();
        }


        // New managers again, so the repack phase sees none of the entities the withdrawal phase
        // persisted or found.
        localEntityManager = java.beans.Beans.isDesignTime() ? null : javax.persistence.Persistence.createEntityManagerFactory("PU").createEntityManager();
        remoteEntityManager = java.beans.Beans.isDesignTime() ? null : javax.persistence.Persistence.createEntityManagerFactory("WisechoicePU").createEntityManager();

        // A repack is a receiving summary and a withdrawal summary sharing one number; both are
        // deleted remotely, then both are written remote and both flagged sent locally.
        for (Receivingsummary receivingsummary : assemblyList) {
            String remove = receivingsummary.getReceivingNo();
            if (remove != null) {
                try {
                    remoteEntityManager.getTransaction().begin();
                    
                    Connection conn = remoteEntityManager.unwrap(Connection.class);
                    executeDelete(conn, "DELETE FROM receiving WHERE ReceivingNo = ?", remove);
                    executeDelete(conn, "DELETE FROM receivingsummary WHERE ReceivingNo = ?", remove);
                    // The withdrawal tables are also cleared under the receiving number, because
                    // the paired withdrawal summary is keyed by that same number.
                    executeDelete(conn, "DELETE FROM withdrawal WHERE WithdrawalNo = ?", remove);
                    executeDelete(conn, "DELETE FROM withdrawalsummary WHERE WithdrawalNo = ?", remove);
                    conn.commit();
                    
                    remoteEntityManager.getTransaction().rollback();
                } catch (SQLException ex) {
                    if (remoteEntityManager.getTransaction().isActive()) {
                        remoteEntityManager.getTransaction().rollback();
                    }
                    System.out.println(ex.getMessage());
                }
            }
            
            // The paired withdrawal summary must exist locally under the receiving number;
            // otherwise find returns null, and JPA rejects the persist of null below.
            Withdrawalsummary withdrawalsummary = localEntityManager.find(Withdrawalsummary.class, remove);
            
            remoteEntityManager.getTransaction().begin();            
            // Both summaries go into one remote transaction, so the commit writes the pair
            // together or not at all.
            remoteEntityManager.persist(receivingsummary);
            remoteEntityManager.persist(withdrawalsummary);

            for (Receiving receiving : receivingsummary.getReceivingList()) {
                receiving.setReceivingID(null);
            }
            
            for (Withdrawal withdrawal : withdrawalsummary.getWithdrawalList()) {
                withdrawal.setWithdrawalID(null);
            }

            remoteEntityManager.getTransaction().commit();

            // clear() detaches the pair whose line ids the remote commit rewrote, so the local
            // commit writes only the sent flags.
            localEntityManager.clear();

            // Example: repack RP12 ends with both its local receiving and withdrawal summaries
            // flagged sent, so RP12 leaves the Repack # table on reload.
            localEntityManager.getTransaction().begin();
            localEntityManager.find(Withdrawalsummary.class, remove).setSent(true);
            localEntityManager.find(Receivingsummary.class, remove).setSent(true);
            localEntityManager.getTransaction().commit();

        }

        // The remote manager is replaced here but is not used by the item loop.
        localEntityManager = java.beans.Beans.isDesignTime() ? null : javax.persistence.Persistence.createEntityManagerFactory("PU").createEntityManager();
        remoteEntityManager = java.beans.Beans.isDesignTime() ? null : javax.persistence.Persistence.createEntityManagerFactory("WisechoicePU").createEntityManager();

        // merge inserts an item whose key is new to the local store and otherwise overwrites the
        // local row with the remote values; one transaction per item keeps the items merged before
        // a failure.
        for (Item item : itemList) {
            localEntityManager.getTransaction().begin();
            localEntityManager.merge(item);
            localEntityManager.getTransaction().commit();
        }

        localEntityManager = java.beans.Beans.isDesignTime() ? null : javax.persistence.Persistence.createEntityManagerFactory("PU").createEntityManager();
        remoteEntityManager = java.beans.Beans.isDesignTime() ? null : javax.persistence.Persistence.createEntityManagerFactory("WisechoicePU").createEntityManager();
        // Pull phase: each remote RR receiving of the login site replaces the local rows with the
        // same number, is stored locally already sent, then is flagged sent remotely.
        for (Receivingsummary receivingsummary : receivingsummaryList) {
            String remove = receivingsummary.getReceivingNo();
            if (remove != null) {
                try {
                    // Same begin, unwrap, commit and rollback order as in the push phases, here on
                    // the local connection.
                    localEntityManager.getTransaction().begin();
                    
                    Connection conn = localEntityManager.unwrap(Connection.class);
                    executeDelete(conn, "DELETE FROM receiving WHERE ReceivingNo = ?", remove);
                    executeDelete(conn, "DELETE FROM receivingsummary WHERE ReceivingNo = ?", remove);
                    conn.commit();
                    
                    localEntityManager.getTransaction().rollback();
                } catch (SQLException ex) {
                    if (localEntityManager.getTransaction().isActive()) {
                        localEntityManager.getTransaction().rollback();
                    }
                    System.out.println(ex.getMessage());
                }
            }

            localEntityManager.getTransaction().begin();
            // The remote entity is new to the local manager, so the commit inserts it; its line
            // ids are cleared before that commit, as in the push phases.
            localEntityManager.persist(receivingsummary);

            for (Receiving receiving : receivingsummary.getReceivingList()) {
                receiving.setReceivingID(null);
            }

            // Setting sent before the local commit stores the copy as sent, which keeps it out of
            // the assembly query and so out of the next push.
            receivingsummary.setSent(true);

            localEntityManager.getTransaction().commit();

            remoteEntityManager.getTransaction().begin();
            // A fresh find is needed because the list entity belongs to the remote manager from
            // initComponents, not to this one; a null number is rejected here just as in the first
            // phase.
            remoteEntityManager.find(Receivingsummary.class, remove).setSent(true);
            remoteEntityManager.getTransaction().commit();

        }

        // The reload uses the queries from initComponents, bound to the managers created there;
        // clear and addAll on the observable lists make the bound tables redraw, and flagged rows
        // drop out because every query filters on sent = 0.
        withdrawalsummaryList.clear();
        withdrawalsummaryList.addAll(withdrawalsummaryQuery.getResultList());
        assemblyList.clear();
        assemblyList.addAll(assemblyQuery.getResultList());
        receivingsummaryList.clear();
        receivingsummaryList.addAll(receivingsummaryQuery.getResultList());
    }
}
