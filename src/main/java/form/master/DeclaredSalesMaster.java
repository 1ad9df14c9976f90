/*
 * Provides a master-detail Swing form for declared sales: the top table lists summary entities and
 * the bottom table edits the detail rows of the selected summary. Both tables are bound through
 * Beans Binding to observable lists, and one entity manager serves every query, persist, remove
 * and transaction, so cell edits change managed entities directly. Each change of summary
 * selection reloads that summary's details from the database. Saving recomputes the summary's
 * issued-sales count and amount from its details, and deleting removes the details together with
 * the summary. The add, edit, save, cancel and delete flow comes from the base master class, and
 * this class overrides its hooks.
 */
package form.master;

import common.LoginInfo;

import editor.DateEditor;
import editor.DoubleEditor;

import entity.Declaredsalesdetails;
import entity.Declaredsalessummary;
import entity.Site;

import form.BaseForm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Beans;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.persistence.Query;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.table.TableRowSorter;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.ELProperty;
import org.jdesktop.observablecollections.ObservableCollections;
import org.jdesktop.swingbinding.JTableBinding;
import org.jdesktop.swingbinding.SwingBindings;

/**
 * @purpose : This form is used in adding sales details.
 */
public class DeclaredSalesMaster
		extends BaseMaster
{
	/** Creates new form DeclaredSalesMaster */
	public DeclaredSalesMaster()
	{
		// initComponents must run first because every component, list and the entity manager
		// passed to the base master below are created there.
		initComponents();
		setBaseTable(declaredSalesSummaryTable);
		setBaseList(declaredSalesList);
		setBaseClass(Declaredsalessummary.class);
		setBaseEntityManager(entityManager);
		setBaseAddButton(addButton);
		setBaseSaveButton(saveButton);
		setBaseCancelButton(cancelButton);
		setBaseDeleteButton(deleteButton);
		setBaseEditButton(editButton);
		addBaseEditableAlways(addButton1);
		addBaseEditableAlways(removeButton);
		addBaseEditableAlways(declareSalesDetailsTable);
		LoginInfo.setEntityManager(entityManager);
		totalField.setEnabled(false);
		refreshTotal();
		// Replaces the summaries loaded by the unfiltered query in initComponents with the joined
		// query's result, and refreshes the total again.
		performFilter(null);
	}

	private void initComponents()
	{
		bindingGroup = new BindingGroup();

		// Outside design time this creates a new factory for the persistence unit "PU", which
		// dispose closes again; at design time the entity manager and queries are null and both
		// lists are empty.
		entityManager = Beans.isDesignTime() ? null : Persistence.createEntityManagerFactory("PU").createEntityManager();
		declaredSalesQuery = Beans.isDesignTime() ? null : entityManager.createQuery("SELECT d FROM Declaredsalessummary d");
		// The result is wrapped as an observable list so that adds, removes and clears made by the
		// handlers show up in the bound table.
		declaredSalesList = Beans.isDesignTime() ? Collections.<Declaredsalessummary> emptyList()
				: ObservableCollections.observableList(declaredSalesQuery.getResultList());
		declaredSalesDetailsQuery = Beans.isDesignTime() ? null : entityManager.createQuery("SELECT d FROM Declaredsalesdetails d");
		// Starts with every detail row in the database; rowSelectionChanged later replaces the
		// contents with the selected summary's details.
		declaredSalesDetailsList = Beans.isDesignTime() ? Collections.<Declaredsalesdetails> emptyList()
				: ObservableCollections.observableList(declaredSalesDetailsQuery.getResultList());
		addButton = new JButton();
		saveButton = new JButton();
		jScrollPane1 = new JScrollPane();
		declaredSalesSummaryTable = new JTable();
		editButton = new JButton();
		cancelButton = new JButton();
		deleteButton = new JButton();
		jScrollPane2 = new JScrollPane();
		declareSalesDetailsTable = new JTable();
		addButton1 = new JButton();
		removeButton = new JButton();
		jLabel1 = new JLabel();
		totalField = new JFormattedTextField();
		jSeparator1 = new JSeparator();

		setResizable(true);

		addButton.setMnemonic('A');
		addButton.setText("Add");
		addButton.setName("addButton");

		saveButton.setMnemonic('S');
		saveButton.setText("Save");
		saveButton.setName("saveButton");

		jScrollPane1.setName("jScrollPane1");

		declaredSalesSummaryTable.setAutoCreateRowSorter(true);
		declaredSalesSummaryTable.setName("declaredSalesSummaryTable");
		// All three summary columns are read-only in the table; the two totals change only through
		// customSave.
		JTableBinding jTableBinding = SwingBindings.createJTableBinding(AutoBinding.UpdateStrategy.READ_WRITE, declaredSalesList, declaredSalesSummaryTable, "customerTableElements");
		JTableBinding.ColumnBinding columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${siteCode}"));
		columnBinding.setColumnName("Site Code");
		columnBinding.setColumnClass(Site.class);
		columnBinding.setEditable(false);
		columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${noOfIssuedSales}"));
		columnBinding.setColumnName("Total Issued Sales");
		columnBinding.setColumnClass(Double.class);
		columnBinding.setEditable(false);
		columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${amount}"));
		columnBinding.setColumnName("Total Amount");
		columnBinding.setColumnClass(Double.class);
		columnBinding.setEditable(false);
		bindingGroup.addBinding(jTableBinding);
		jTableBinding.bind();
		jScrollPane1.setViewportView(declaredSalesSummaryTable);
		// Columns 1 and 2 are Total Issued Sales and Total Amount, both shown with the two-decimal
		// grouped pattern.
		if (declaredSalesSummaryTable.getColumnModel().getColumnCount() > 0)
		{
			declaredSalesSummaryTable.getColumnModel().getColumn(1).setCellEditor(new DoubleEditor("#,##0.00"));
			declaredSalesSummaryTable.getColumnModel().getColumn(1).setCellRenderer(amountRenderer);
			declaredSalesSummaryTable.getColumnModel().getColumn(2).setCellEditor(new DoubleEditor("#,##0.00"));
			declaredSalesSummaryTable.getColumnModel().getColumn(2).setCellRenderer(amountRenderer);
		}

		editButton.setMnemonic('E');
		editButton.setText("Edit");
		editButton.setName("editButton");

		cancelButton.setMnemonic('C');
		cancelButton.setText("Cancel");
		cancelButton.setName("cancelButton");

		deleteButton.setMnemonic('D');
		deleteButton.setText("Delete");
		deleteButton.setName("deleteButton");

		jScrollPane2.setName("jScrollPane2");

		declareSalesDetailsTable.setName("declareSalesDetailsTable");
		// The detail columns are left editable, so a typed value is written straight into the
		// managed detail entity.
		jTableBinding = SwingBindings.createJTableBinding(AutoBinding.UpdateStrategy.READ_WRITE, declaredSalesDetailsList, declareSalesDetailsTable);
		columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${date}"));
		columnBinding.setColumnName("Issued Date");
		columnBinding.setColumnClass(Date.class);
		columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${noIssuedSales}"));
		columnBinding.setColumnName("Issued Sales");
		columnBinding.setColumnClass(Double.class);
		columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${amount}"));
		columnBinding.setColumnName("Issued Amount");
		columnBinding.setColumnClass(Double.class);
		bindingGroup.addBinding(jTableBinding);
		jTableBinding.bind();
		jScrollPane2.setViewportView(declareSalesDetailsTable);
		// Indexes 0 to 2 follow the binding order above (date, issued sales, amount); refreshTotal
		// relies on index 2 being the amount.
		if (declareSalesDetailsTable.getColumnModel().getColumnCount() > 0)
		{
			declareSalesDetailsTable.getColumnModel().getColumn(0).setCellEditor(new DateEditor());
			declareSalesDetailsTable.getColumnModel().getColumn(0).setCellRenderer(dateRenderer);
			declareSalesDetailsTable.getColumnModel().getColumn(1).setCellEditor(new DoubleEditor("#,##0.00"));
			declareSalesDetailsTable.getColumnModel().getColumn(1).setCellRenderer(amountRenderer);
			declareSalesDetailsTable.getColumnModel().getColumn(2).setCellEditor(new DoubleEditor("#,##0.00"));
			declareSalesDetailsTable.getColumnModel().getColumn(2).setCellRenderer(amountRenderer);
		}

		addButton1.setMnemonic('A');
		addButton1.setText("+");
		addButton1.setName("addButton1");
		addButton1.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				addButton1ActionPerformed(evt);
			}
		});

		removeButton.setMnemonic('A');
		removeButton.setText("-");
		removeButton.setName("removeButton");
		removeButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				removeButtonActionPerformed(evt);
			}
		});

		jLabel1.setText(" Current Total:");
		jLabel1.setName("jLabel1");

		totalField.setEditable(false);
		// With this pattern 1234.5 displays as 1,234.50 and 0 as 0.00.
		totalField.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#,##0.00"))));
		totalField.setHorizontalAlignment(SwingConstants.RIGHT);
		totalField.setName("totalField");

		jSeparator1.setName("jSeparator1");

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);

		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jSeparator1).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addGap(0, 0, Short.MAX_VALUE).addComponent(addButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(editButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(deleteButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(saveButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(cancelButton).addGap(25, 25, 25)).addGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jScrollPane1).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(jScrollPane2).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(removeButton, GroupLayout.PREFERRED_SIZE, 65, GroupLayout.PREFERRED_SIZE).addComponent(addButton1, GroupLayout.PREFERRED_SIZE, 65, GroupLayout.PREFERRED_SIZE))).addGroup(layout.createSequentialGroup().addGap(307, 307, 307).addComponent(jLabel1).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(totalField))).addContainerGap()))));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 141, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel1).addComponent(totalField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addGap(2, 2, 2).addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addComponent(addButton1, GroupLayout.DEFAULT_SIZE, 163, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(removeButton, GroupLayout.DEFAULT_SIZE, 170, Short.MAX_VALUE).addGap(2, 2, 2)).addGroup(layout.createSequentialGroup().addComponent(jScrollPane2, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED))).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(saveButton).addComponent(editButton).addComponent(addButton).addComponent(cancelButton).addComponent(deleteButton)).addContainerGap()));

		bindingGroup.bind();

		pack();
	}

	/**
	 * Creates a detail under the summary returned by fetchEntityFromList with zero issued sales,
	 * leaving date and amount for the user to type. It is appended to the list, so size() - 1 is
	 * its list index; the row is selected and the table takes focus so typing can start at once.
	 */
	private void addButton1ActionPerformed(ActionEvent evt)
	{
		final Declaredsalessummary declaredsalessummary = (Declaredsalessummary) fetchEntityFromList();
		final Declaredsalesdetails declaredsalesdetails = new Declaredsalesdetails();
		declaredsalesdetails.setDeclaredSalesNo(declaredsalessummary);
		declaredsalesdetails.setNoIssuedSales(0d);
		// Written with the summary when the open transaction commits.
		entityManager.persist(declaredsalesdetails);
		declaredSalesDetailsList.add(declaredsalesdetails);
		selectRow(declareSalesDetailsTable, declaredSalesDetailsList.size() - 1);
		// Ends any cell edit still in progress, committing its value, before focus moves into the
		// table.
		declareSalesDetailsTable.editingStopped(null);
		declareSalesDetailsTable.requestFocusInWindow();
	}

	/**
	 * A detail row must be selected. The view row is converted to a model index because the table
	 * is sortable: for example, view row 0 may be list entry 3 once rows are sorted. Removing it
	 * from the list drops it from the table; the entity removal is queued on the entity manager
	 * like the persist in the + handler.
	 */
	private void removeButtonActionPerformed(ActionEvent evt)
	{
		final Declaredsalesdetails declaredsalesdetails = declaredSalesDetailsList.get(declareSalesDetailsTable.convertRowIndexToModel(declareSalesDetailsTable.getSelectedRow()));
		declaredSalesDetailsList.remove(declaredsalesdetails);
		entityManager.remove(declaredsalesdetails);
	}

	/**
	 * Every record counts as savable; no fields are checked here.
	 */
	@Override
	protected boolean canSave()
	{
		return true;
	}

	/**
	 * The base class creates the new summary; clearing the detail list means the new summary
	 * starts with no rows instead of showing those of the previously selected summary.
	 */
	@Override
	protected Object performAdd(ActionEvent evt)
	{
		final Declaredsalessummary declaredsalessummary = (Declaredsalessummary) super.performAdd(evt);
		declaredSalesDetailsList.clear();
		return declaredsalessummary;
	}

	/**
	 * A new summary gets its number from generateSeries with the "DS-" prefix, and an edited one
	 * keeps its number. For example, details of 3 sales for 150.00 and 2 sales for 50.00 give
	 * totals of 5 and 200.00.
	 */
	@Override
	protected void customSave()
	{
		final Declaredsalessummary declaredsalessummary = (Declaredsalessummary) fetchEntityFromList();
		if (formState == BaseForm.FormState.ADD)
		{
			declaredsalessummary.setDeclaredSalesNo(generateSeries("DS-"));
		}
		// The summary's NOT NULL totals are the sums of its details.
		double noOfIssuedSales = 0, amount = 0;
		for (Declaredsalesdetails declaredsalesdetails : declaredSalesDetailsList)
		{
			noOfIssuedSales += declaredsalesdetails.getNoIssuedSales();
			amount += declaredsalesdetails.getAmount();
		}
		declaredsalessummary.setNoOfIssuedSales(noOfIssuedSales);
		declaredsalessummary.setAmount(amount);
		refreshTotal();
	}

	@Override
	protected void afterSave()
	{
		super.afterSave();
	}

	/**
	 * As the base form's delete, but the summary's details, which reference it, are removed with it
	 * in the same transaction.
	 */
	@Override
	protected void performDelete(ActionEvent evt)
	{
		// The check uses the summary table's selection, since a summary is what gets deleted.
		if (declaredSalesSummaryTable.getSelectedRow() == -1)
		{
			JOptionPane.showMessageDialog(this, "No record selected to delete.");
		}
		else if (canDelete() && JOptionPane.showConfirmDialog(this, "Are you sure you want to delete this record?", "Delete Confirmation", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION)
		{
			// The details removed are those currently in declaredSalesDetailsList: the rows loaded
			// for this summary on selection plus any added since. The summary leaves the bound
			// list before the commit, so its row disappears from the table.
			final Declaredsalessummary declaredsalessummary = (Declaredsalessummary) fetchEntityFromList();
			entityManager.getTransaction().begin();
			for (Declaredsalesdetails declaredsalesdetails : declaredSalesDetailsList)
			{
				entityManager.remove(declaredsalesdetails);
			}
			entityManager.remove(declaredsalessummary);
			declaredSalesList.remove(declaredsalessummary);
			entityManager.getTransaction().commit();
			JOptionPane.showMessageDialog(this, "Record successfully deleted.");
		}
	}

	/**
	 * A fresh row sorter replaces the previous one, so sorting left over from the last summary
	 * does not carry over. Because the list is cleared before the check, no path keeps the
	 * previous summary's rows.
	 */
	@Override
	protected void rowSelectionChanged()
	{
		final Declaredsalessummary declaredsalessummary = (Declaredsalessummary) fetchEntityFromList();
		declareSalesDetailsTable.setRowSorter(new TableRowSorter(declareSalesDetailsTable.getModel()));
		declaredSalesDetailsList.clear();
		declareSalesDetailsTable.getTableHeader().resizeAndRepaint();
		// Getting -1 here means no summary is selected, and in ADD the new summary is not in the
		// database yet. The refresh and the first-row selection are then skipped, leaving the
		// details table empty.
		if (declaredSalesSummaryTable.getSelectedRow() != -1 && formState != BaseForm.FormState.ADD)
		{
			// Refresh reloads the summary's state from the database, discarding unsaved changes to
			// it, before its details are queried by reference to it.
			entityManager.refresh(declaredsalessummary);
			declaredSalesDetailsList.addAll(entityManager.createQuery("SELECT d FROM Declaredsalesdetails d WHERE d.declaredSalesNo = :summary")
					.setParameter("summary", declaredsalessummary).getResultList());
			// The details are sorted by their natural ordering, so the first-row selection below
			// picks the first detail in that order.
			Collections.sort(declaredSalesDetailsList);
			if (!declaredSalesDetailsList.isEmpty())
			{
				declareSalesDetailsTable.setRowSelectionInterval(0, 0);
				declareSalesDetailsTable.scrollRectToVisible(declareSalesDetailsTable.getCellRect(0, 0, true));
			}
		}
		// The total is recomputed after the list is rebuilt, so it matches the rows now shown; an
		// empty table gives 0.00.
		refreshTotal();
		super.rowSelectionChanged();
	}

	/**
	 * The factory is captured before super.dispose because JPA's getEntityManagerFactory throws
	 * IllegalStateException once the entity manager is closed.
	 */
	@Override
	public void dispose()
	{
		// BaseForm closes the entity manager; the factory it was made from is closed after it.
		final EntityManagerFactory entityManagerFactory = entityManager != null ? entityManager.getEntityManagerFactory() : null;
		super.dispose();
		if (entityManagerFactory != null)
		{
			entityManagerFactory.close();
		}
	}

	/**
	 * Rebuilds the summary list with one JPQL query; evt is ignored, and the constructor passes
	 * null. The query joins from details to their summary, so a summary without any detail is not
	 * listed, and DISTINCT makes a summary with three details appear once. The param map is empty,
	 * so the binding loop sets nothing; any named parameter added to the query text needs a
	 * matching map entry.
	 */
	@Override
	protected void performFilter(ActionEvent evt)
	{
		declaredSalesList.clear();
		final HashMap param = new HashMap();
		final StringBuilder query = new StringBuilder();
		query.append(" SELECT DISTINCT declaredsalessummary ");
		query.append("   FROM Declaredsalesdetails declaredsalesdetails ");
		query.append("   JOIN declaredsalesdetails.declaredSalesNo declaredsalessummary ");
		declaredSalesQuery = entityManager.createQuery(query.toString());
		Iterator it = param.keySet().iterator();
		while (it.hasNext())
		{
			final String key = (String) it.next();
			declaredSalesQuery.setParameter(key, param.get(key));
		}
		declaredSalesList.addAll(declaredSalesQuery.getResultList());
		refreshTotal();
	}

	/**
	 * Works on a Calendar in the default time zone, so the passed Date is left unchanged. It
	 * zeroes the HOUR, MINUTE, SECOND and MILLISECOND fields and then moves back the given number
	 * of calendar days. Calendar.add rolls over months and years, so March 1 minus 1 day gives the
	 * last day of February, and a negative count moves forward.
	 */
	public Date minusDay(Date date,
	                     int days)
	{
		final Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		cal.add(Calendar.DATE, -days);
		return cal.getTime();
	}

	/**
	 * Sums column 2 of the rows the table shows, reading through view indexes so sorting does not
	 * matter. For example, 100.00 and 25.50 give 125.50, and no rows give 0.00.
	 */
	private void refreshTotal()
	{
		double total = 0;
		if (declareSalesDetailsTable.getRowCount() > 0)
		{
			for (int i = 0; i < declareSalesDetailsTable.getRowCount(); i++)
			{
				total += (Double) declareSalesDetailsTable.getValueAt(i, 2);
			}
		}
		totalField.setValue(total);
	}

	// Variables declaration - do not modify
	private JButton addButton;

	private JButton addButton1;

	private JButton cancelButton;

	/**
	 * The detail table; refreshTotal reads its amount column and rowSelectionChanged replaces its
	 * row sorter.
	 */
	private JTable declareSalesDetailsTable;

	/**
	 * Bound to the detail table. Apart from rows added with + or after a new summary, it holds the
	 * selected summary's details, and customSave, performDelete and the totals all read it.
	 */
	private List<Declaredsalesdetails> declaredSalesDetailsList;

	private Query declaredSalesDetailsQuery;

	/**
	 * Bound to the summary table and rebuilt by performFilter; performDelete also removes entries
	 * from it.
	 */
	private List<Declaredsalessummary> declaredSalesList;

	/**
	 * Replaced by the joined query on each performFilter run.
	 */
	private Query declaredSalesQuery;

	private JTable declaredSalesSummaryTable;

	private JButton deleteButton;

	private JButton editButton;

	/**
	 * The single entity manager for this form; its factory is closed in dispose.
	 */
	private EntityManager entityManager;

	private JLabel jLabel1;

	private JScrollPane jScrollPane1;

	private JScrollPane jScrollPane2;

	private JSeparator jSeparator1;

	private JButton removeButton;

	private JButton saveButton;

	/**
	 * Shows the sum computed by refreshTotal; it is both non-editable and disabled, so only code
	 * changes it.
	 */
	private JFormattedTextField totalField;

	private BindingGroup bindingGroup;
	// End of variables declaration
}
