/*
 * Builds promo records for a list of items. The form edits one Promo whose code, dates, price and
 * status are bound READ_WRITE to its fields, and a sortable table shows the Item rows held in
 * itemList. Add Detail appends the active items of groups chosen in ItemgroupDialog, Remove Detail
 * drops the selected row, and View Promos loads an existing promo from PromoDialog into the form
 * and its items into the list. Save writes one Promo row per listed item, updating a row that
 * already pairs that code with that item or persisting a new one, and then resets the form.
 */
package panel;

import com.toedter.calendar.JDateChooser;

import converter.DoubleConverter;
import converter.TransactionStatusConverter;

import entity.Item;
import entity.Itemgroup;
import entity.Promo;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import lookup.ItemgroupDialog;
import lookup.PromoDialog;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.ELProperty;
import org.jdesktop.swingbinding.JTableBinding;
import org.jdesktop.swingbinding.SwingBindings;

public class UploadPromoPanel extends JPanel{
	
	/**
	 * Created from the persistence unit named PU, except at design time, when it stays null. It is
	 * shared by every query, both dialogs and the transactions that save begins and commits.
	 */
	private EntityManager entityManager;
	/**
	 * State shared by all handlers: the table binding shows it, the add and view handlers fill it,
	 * remove drops from it, and save reads and then clears it.
	 */
	private List<Item> itemList;
	/**
	 * Starts as a query that matches nothing and is replaced by each group query in the add
	 * handler; only the latest result is used.
	 */
	private Query itemQuery;
        /** Creates new form UploadPromoPanel */
        public UploadPromoPanel() {
                initComponents();
                // The bindings already exist at this point. This blank Promo is the object the
                // fields edit, save reads and partly resets, and View Promos fills.
                entityContainer.setPromo(new Promo());
        }
        
        private void initComponents() {

                bindingGroup = new BindingGroup();

                // At design time no database is opened, so all three values fall back to null or
                // an empty list.
                entityManager =        java.beans.Beans.isDesignTime() ? null : javax.persistence.Persistence.createEntityManagerFactory("PU").createEntityManager();
                // WHERE 0=1 is never true, so the table starts empty while still getting its list
                // from the entity manager.
                itemQuery =        java.beans.Beans.isDesignTime() ? null : entityManager.createQuery("SELECT i FROM Item i WHERE 0=1");
                // The observable wrapper lets the table binding see later add, remove and clear
                // calls on itemList. That is why the handlers change its contents and never
                // replace the list.
                itemList =        java.beans.Beans.isDesignTime() ? java.util.Collections.emptyList() : org.jdesktop.observablecollections.ObservableCollections.observableList(itemQuery.getResultList());
                entityContainer = new panel.EntityContainer();
                jScrollPane1 = new JScrollPane();
                itemTable = new JTable();
                addDetailButton = new JButton();
                removeDetailButton = new JButton();
                promoCodeField = new JTextField();
                jLabel1 = new JLabel();
                jLabel2 = new JLabel();
                jLabel3 = new JLabel();
                jLabel4 = new JLabel();
                jLabel5 = new JLabel();
                startDateField = new JDateChooser();
                endDateField = new JDateChooser();
                priceField = new JFormattedTextField();
                statusCombo = new JComboBox();
                saveButton = new JButton();
                viewPromosButton = new JButton();

                // With sorting on, view rows and model rows can differ, so remove converts the
                // selected index before reading itemList.
                itemTable.setAutoCreateRowSorter(true);

                // Every column is set non-editable, so the table only displays items, and rows
                // change only through itemList.
                JTableBinding jTableBinding = SwingBindings.createJTableBinding(AutoBinding.UpdateStrategy.READ_WRITE, itemList, itemTable, "itemTableElements");
                JTableBinding.ColumnBinding columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${itemCode}"));
                columnBinding.setColumnName("Item Code");
                columnBinding.setColumnClass(String.class);
                columnBinding.setEditable(false);
                columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${itemDesc}"));
                columnBinding.setColumnName("Item Desc");
                columnBinding.setColumnClass(String.class);
                columnBinding.setEditable(false);
                // Reads the group code through the item's group object rather than from a field of
                // Item itself.
                columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${itemGroupCode.itemGroupCode}"));
                columnBinding.setColumnName("Group");
                columnBinding.setColumnClass(String.class);
                columnBinding.setEditable(false);
                jTableBinding.setSourceNullValue(null);
                jTableBinding.setSourceUnreadableValue(null);
                bindingGroup.addBinding(jTableBinding);
                jTableBinding.bind();
                jScrollPane1.setViewportView(itemTable);

                addDetailButton.setText("Add Detail");
                addDetailButton.addActionListener(new java.awt.event.ActionListener() {
                        public void actionPerformed(java.awt.event.ActionEvent evt) {
                                addDetailButtonActionPerformed(evt);
                        }
                });

                removeDetailButton.setText("Remove Detail");
                removeDetailButton.addActionListener(new java.awt.event.ActionListener() {
                        public void actionPerformed(java.awt.event.ActionEvent evt) {
                                removeDetailButtonActionPerformed(evt);
                        }
                });

                // A null or missing promo code shows as an empty field, and typed text is written
                // back into the Promo's promoCode.
                Binding binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer, ELProperty.create("${promo.promoCode}"), promoCodeField, BeanProperty.create("text"), "promoCode");
                binding.setSourceNullValue("");
                binding.setSourceUnreadableValue("");
                bindingGroup.addBinding(binding);

                promoCodeField.addActionListener(new java.awt.event.ActionListener() {
                        public void actionPerformed(java.awt.event.ActionEvent evt) {
                                promoCodeFieldActionPerformed(evt);
                        }
                });

                jLabel1.setText("Promo Code:");
                jLabel2.setText("Effectivity Date:");
                jLabel3.setText("End Date:");

                jLabel4.setText("Price");

                jLabel5.setText("Status");
                // Each date chooser reads and writes its date directly on the Promo; a null date
                // leaves the chooser empty.
                binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer, ELProperty.create("${promo.effectivityDate}"), startDateField, BeanProperty.create("date"), "effectivityDate");
                binding.setSourceNullValue(null);
                binding.setSourceUnreadableValue(null);
                bindingGroup.addBinding(binding);

                binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer, ELProperty.create("${promo.endDate}"), endDateField, BeanProperty.create("date"), "endDate");
                binding.setSourceNullValue(null);
                binding.setSourceUnreadableValue(null);
                bindingGroup.addBinding(binding);

                // DoubleConverter converts between the Promo's price and the formatted field's
                // value.
                binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer, ELProperty.create("${promo.price}"), priceField, BeanProperty.create("value"), "price");
                binding.setSourceNullValue(null);
                binding.setSourceUnreadableValue(null);
                binding.setConverter(new DoubleConverter());
                bindingGroup.addBinding(binding);

                // TransactionStatusConverter maps these three labels to and from the stored
                // status. Save copies that status only onto newly created Promo rows.
                statusCombo.setModel(new DefaultComboBoxModel(new String[] { "All", "New", "Approved"}));
                binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, entityContainer, ELProperty.create("${promo.status}"), statusCombo, BeanProperty.create("selectedItem"), "status");
                binding.setSourceNullValue(null);
                binding.setSourceUnreadableValue(null);
                binding.setConverter(new TransactionStatusConverter());
                bindingGroup.addBinding(binding);

                saveButton.setText("Save");
                saveButton.addActionListener(new java.awt.event.ActionListener() {
                        public void actionPerformed(java.awt.event.ActionEvent evt) {
                                saveButtonActionPerformed(evt);
                        }
                });

                viewPromosButton.setText("View Promos");
                viewPromosButton.addActionListener(new java.awt.event.ActionListener() {
                        public void actionPerformed(java.awt.event.ActionEvent evt) {
                                viewPromosButtonActionPerformed(evt);
                        }
                });

                GroupLayout layout = new GroupLayout(this);
                this.setLayout(layout);
                layout.setHorizontalGroup(
                    layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(saveButton)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(addDetailButton)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(removeDetailButton))
                            .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addGroup(layout.createSequentialGroup()
                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                            .addComponent(jLabel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .addComponent(jLabel5, GroupLayout.DEFAULT_SIZE, 76, Short.MAX_VALUE))
                                        .addGap(12, 12, 12)
                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                            .addComponent(priceField)
                                            .addComponent(statusCombo, 0, 196, Short.MAX_VALUE)))
                                    .addGroup(layout.createSequentialGroup()
                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                            .addComponent(jLabel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .addComponent(jLabel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                            .addComponent(endDateField, GroupLayout.PREFERRED_SIZE, 201, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(startDateField, GroupLayout.PREFERRED_SIZE, 201, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(promoCodeField, GroupLayout.PREFERRED_SIZE, 201, GroupLayout.PREFERRED_SIZE)))
                                    .addComponent(viewPromosButton, GroupLayout.Alignment.TRAILING))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 418, Short.MAX_VALUE)))
                        .addContainerGap())
                );
                layout.setVerticalGroup(
                    layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addGroup(layout.createSequentialGroup()
                                .addGap(32, 32, 32)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                    .addComponent(promoCodeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(jLabel1))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(jLabel2)
                                    .addComponent(startDateField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(jLabel3)
                                    .addComponent(endDateField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                    .addComponent(jLabel4)
                                    .addComponent(priceField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                    .addComponent(jLabel5)
                                    .addComponent(statusCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(viewPromosButton)
                                .addGap(0, 29, Short.MAX_VALUE))
                            .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(addDetailButton)
                            .addComponent(removeDetailButton)
                            .addComponent(saveButton))
                        .addContainerGap())
                );
                // Activates the form bindings while the container still holds no Promo, because
                // the constructor sets one only after this method returns.
                bindingGroup.bind();
        }

        private void promoCodeFieldActionPerformed(java.awt.event.ActionEvent evt) {
        }

        private void addDetailButtonActionPerformed(java.awt.event.ActionEvent evt) {
        	// Passes the shared entity manager, so the keys the dialog returns can be looked up
        	// with find below.
        	ItemgroupDialog itemgroupDialog = new ItemgroupDialog(null, "", entityManager);
        	// Places the dialog with its right edge on the button's right edge and its bottom 5
        	// pixels above the button. For a button at (600, 500) that is 100 wide and a dialog
        	// 400 by 300, the dialog goes to (300, 195).
        	Point p = addDetailButton.getLocationOnScreen();
			p.move(p.x - itemgroupDialog.getWidth() + addDetailButton.getWidth(), p.y - itemgroupDialog.getHeight() - 5);
			itemgroupDialog.setLocation(p);
        	itemgroupDialog.loadData();
        	itemgroupDialog.setVisible(true);
        	// The key list is read after setVisible returns, so it holds whatever groups were
        	// chosen; an empty list adds nothing.
        	for (int k = 0; k < itemgroupDialog.getPrimaryKeyList().size(); k++) {
        		        // Each key is turned back into its Itemgroup so the query can compare the
        		        // item's group reference with an entity parameter.
        		        Itemgroup itemGroup = entityManager.find(Itemgroup.class, itemgroupDialog.getPrimaryKeyList().get(k));
                        itemQuery =
                                entityManager.createQuery("SELECT i from Item i WHERE i.itemGroupCode = :itemGroup AND i.status = 'A' ")
                                .setParameter("itemGroup", itemGroup);
                        // Nothing removes items already listed, so choosing a group whose items
                        // are present adds them again, and save handles each copy in turn.
                        itemList.addAll(itemQuery.getResultList());
                        // Selects the row at the last list index, focuses the table and selects
                        // column 1, the description column.
                        selectRow(itemTable, itemList.size() - 1);
                        itemTable.requestFocusInWindow();
                        itemTable.setColumnSelectionInterval(1,1);
        	}
        	
        	
        }

        private void saveButtonActionPerformed(java.awt.event.ActionEvent evt) {
                // Any exception from the checks or the loop lands in the catch below.
                try {
                		Promo promo = entityContainer.getPromo();

                        // A missing Promo or an empty code stops the save before any database
                        // work.
                        if (promo == null || promo.getPromoCode()== null || promo.getPromoCode().isEmpty()) {
                        	JOptionPane.showMessageDialog(null, "Promo Code must not be empty");
                        	return;
                        }
                        
                        // Without this check an empty list would save nothing and still report
                        // Done.
                        if (itemList.isEmpty()) {
                        	JOptionPane.showMessageDialog(null, "Item list must not be empty.");
                        	return;
                        }

                        // Each item gets its own transaction, begun here and committed at the end
                        // of the iteration, so items already committed stay saved if a later one
                        // fails.
                        for (Item item : itemList) {
	                        if (!entityManager.getTransaction().isActive()) { entityManager.getTransaction().begin(); }
	               		
                        	// Looks for rows that already pair this item with the promo code; only
                        	// the first match is updated.
                        	List<Promo> oldPromoList = entityManager.createQuery("SELECT p FROM Promo p WHERE p.itemCode = :item AND p.promoCode = :promoCode ")
                        			.setParameter("item", item)
                        			.setParameter("promoCode", promo.getPromoCode())
                        			.getResultList();
                        
	                        if (oldPromoList != null  && !oldPromoList.isEmpty())  {
	                        	Promo oldPromo = oldPromoList.get(0);
	                        	// oldPromo comes from a query on this same entity manager, so it
	                        	// is already managed, and the setter calls that follow are written
	                        	// at commit. Its status is left as it was.
	                        	entityManager.merge(oldPromo);
	                        	oldPromo.setPrice(promo.getPrice());
	                        	oldPromo.setEffectivityDate(promo.getEffectivityDate());
	                        	oldPromo.setEndDate(promo.getEndDate());
	                        	oldPromo.setItemCode(item);
	                        } else {
		                        // No row pairs this item with the code, so a new one is built from
		                        // the form's values, including its status.
		                        Promo newPromo = new Promo();
		                        newPromo.setPromoCode(promo.getPromoCode());
		                        newPromo.setEffectivityDate(promo.getEffectivityDate());
		                        newPromo.setEndDate(promo.getEndDate());
		                        newPromo.setPrice(promo.getPrice());
		                        newPromo.setStatus(promo.getStatus());
		                        newPromo.setItemCode(item);
		                        entityManager.persist(newPromo);
	                        }
	                        // Commits this item's row before the next iteration begins a fresh
	                        // transaction.
	                        if (entityManager.getTransaction().isActive()) { entityManager.getTransaction().commit(); }
                        }
                        JOptionPane.showMessageDialog(null,"Done.");
                        // Clears the code, end date and price for the next upload, while the
                        // effectivity date and status keep their values. The code field is
                        // re-enabled because View Promos disables it.
                        promo.setPromoCode(null);
                        promo.setEndDate(null);
                        promo.setPrice(0.0);
                        promoCodeField.setEnabled(true);
                        // Clearing the observable list also empties the table.
                        itemList.clear();
                } catch (Exception e) {
                		// Only the transaction of the failing item is rolled back, because earlier
                		// items have already committed. The form and the item list are left
                		// unchanged.
                		if (entityManager.getTransaction().isActive()) { entityManager.getTransaction().rollback(); }
                        JOptionPane.showMessageDialog(null,"Can't upload promo.");
                }

        }

        private void removeDetailButtonActionPerformed(java.awt.event.ActionEvent evt) {
                // -1 means no row is selected, and then nothing happens.
                if (itemTable.getSelectedRow() != -1) {
                	// The selected index is a view index under the table's sorter; converting it
                	// gives the matching position in itemList.
                	Item item = itemList.get(itemTable.convertRowIndexToModel(itemTable.getSelectedRow()));
                	// remove(Object) drops the first element equal to item, so if the list holds
                	// the same item twice, that can be an earlier copy than the selected row.
                	itemList.remove(item);
                }

        }
        
        private void viewPromosButtonActionPerformed(ActionEvent evt) {
			PromoDialog promoDialog = new PromoDialog(null, entityManager);
			// Uses the same placement as the Add Detail dialog, anchored on the Add Detail button
			// rather than on View Promos.
			Point p = addDetailButton.getLocationOnScreen();
			p.move(p.x - promoDialog.getWidth() + addDetailButton.getWidth(), p.y - promoDialog.getHeight() - 5);
			promoDialog.setLocation(p);
			promoDialog.loadData();
			promoDialog.setVisible(true);
			// The map is read after setVisible returns. The casts expect a String code, a Double
			// price and Date values under these keys.
			entityContainer.getPromo().setPromoCode((String)promoDialog.getPromoMap().get("promoCode"));
			entityContainer.getPromo().setPrice((Double) promoDialog.getPromoMap().get("price"));
        	entityContainer.getPromo().setEffectivityDate((Date)promoDialog.getPromoMap().get("effectivityDate"));
			entityContainer.getPromo().setEndDate((Date)promoDialog.getPromoMap().get("endDate"));
			// Disabling the field keeps the loaded code fixed while its items are listed; save
			// re-enables it.
			promoCodeField.setEnabled(false);

			// The code is read back from the text field, so this query depends on setPromoCode
			// above having reached the field through the binding.
			List<Item> promoItems = entityManager.createQuery("SELECT p.itemCode FROM Promo p WHERE p.promoCode = :promoCode AND p.status = 'A' ")
						.setParameter("promoCode", promoCodeField.getText()).getResultList();
					
			// The list is emptied and refilled rather than replaced, so the table keeps observing
			// the same object. Only items from rows with status 'A' are loaded.
			itemList.clear();
			itemList.addAll(promoItems);
		}
        
        /**
         * Does nothing when row is negative or at or past the table's row count. Otherwise it
         * leaves exactly that row selected and scrolls it into view.
         */
        protected void selectRow(JTable table, int row) {
                // getRowCount counts view rows, so this check keeps setRowSelectionInterval from
                // being given a row that does not exist, such as index 0 on an empty table.
                if (row >= 0 && table.getRowCount() > row) {
                    table.clearSelection();
                    table.setRowSelectionInterval(row, row);
                    // The rectangle of the row's first cell, spacing included, is enough to scroll
                    // the row vertically into view.
                    table.scrollRectToVisible(table.getCellRect(row, 0, true));
                }
            
        }


        // Variables declaration - do not modify                     
        private JButton addDetailButton;
        private JButton saveButton;
        private JScrollPane jScrollPane1;
        private JTable itemTable;
        private JButton removeDetailButton;
        private JLabel jLabel1;
        private JLabel jLabel2;
        private JLabel jLabel3;
        private JLabel jLabel4;
        private JLabel jLabel5;
        private JDateChooser endDateField;
        private JDateChooser startDateField;
        private JComboBox statusCombo;
        private JTextField promoCodeField;
        private JFormattedTextField priceField;
        private EntityContainer entityContainer;
        private JButton viewPromosButton;
        /**
         * Holds the form bindings, which are bound together at the end of initComponents.
         */
        private BindingGroup bindingGroup;
        // End of variables declaration                

}
