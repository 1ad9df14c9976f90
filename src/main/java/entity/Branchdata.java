/*
 * Maps one row of the branchdata table: a line that belongs to a Branchdatasummary header, links
 * two Item rows and carries quantity, price and amount. The three numeric setters keep these
 * values consistent by a rule that depends on the header's transaction type. For "BS", amount is
 * kept and price is derived as amount / quantity. For any other type, price is kept and amount
 * becomes quantity * price. Amount changes also fire a "totalAmount" change on the header, and
 * quantity changes ask the header to recompute costs, so the header must be set before those
 * setters run.
 */
package entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "branchdata")
@NamedQueries(
        {
            @NamedQuery(name = "Branchdata.findAll", query = "SELECT b FROM Branchdata b")
        })
public class Branchdata extends BaseEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	// The database assigns this column on insert, so it stays null on unsaved lines; equals then
	// decides on itemCode alone.
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Basic(optional = false)
	@Column(name = "BranchDataID", nullable = false)
	private Long branchDataID;

	@Basic(optional = false)
	@Column(name = "Quantity", nullable = false)
	private double quantity;

	@Basic(optional = false)
	@Column(name = "Price", nullable = false)
	private double price;

	@Basic(optional = false)
	@Column(name = "Amount", nullable = false)
	private double amount;

	@Basic(optional = false)
	@Column(name = "CreatedID", nullable = false, length = 15)
	private String createdID;

	@Basic(optional = false)
	@Column(name = "CreatedDate", nullable = false)
	@Temporal(TemporalType.TIMESTAMP)
	private Date createdDate;

	@Column(name = "UpdatedID", length = 15)
	private String updatedID;

	@Column(name = "UpdatedDate")
	@Temporal(TemporalType.TIMESTAMP)
	private Date updatedDate;

	// Only itemCode takes part in equals, in save validation and in the header's cost computation;
	// itemCode2 is not used by either class.
	@JoinColumn(name = "ItemCode", referencedColumnName = "ItemCode", nullable = false)
	@ManyToOne(optional = false, cascade = {CascadeType.MERGE, CascadeType.REFRESH})
	private Item itemCode;

	@JoinColumn(name = "ItemCode2", referencedColumnName = "ItemCode", nullable = false)
	@ManyToOne(optional = false, cascade = {CascadeType.MERGE, CascadeType.REFRESH})
	private Item itemCode2;

	@JoinColumn(name = "BranchDataNo", referencedColumnName = "BranchDataNo", nullable = false)
	@ManyToOne(optional = false)
	private Branchdatasummary branchDataNo;

	public Branchdata() {
		create();
	}

	public Branchdata(Long branchDataID) {
		this.branchDataID = branchDataID;
	}

	// Assigns the fields directly, without change events or price and amount recalculation, so the
	// given values are stored as passed; itemCode2 and the header stay null.
	public Branchdata(Long branchDataID, double quantity, double price, double amount, String createdID, Date createdDate, Item itemCode) {
		this.branchDataID = branchDataID;
		this.quantity = quantity;
		this.price = price;
		this.amount = amount;
		this.createdID = createdID;
		this.createdDate = createdDate;
		this.itemCode = itemCode;
	}

	public Long getBranchDataID() {
		return branchDataID;
	}

	public void setBranchDataID(Long branchDataID) {
		Long oldBranchDataID = this.branchDataID;
		this.branchDataID = branchDataID;
		changeSupport.firePropertyChange("branchDataID", oldBranchDataID, branchDataID);
	}

	public double getQuantity() {
		return quantity;
	}

	public void setQuantity(double quantity) {
		double oldQuantity = this.quantity;
		this.quantity = quantity;
		changeSupport.firePropertyChange("quantity", oldQuantity, quantity);
		// For "BS", amount stays fixed and price is rederived: amount 100 with quantity 4 gives
		// price 25, and quantity 0 gives price 0 instead of dividing. Other types keep price and
		// recompute amount, e.g. 3 * 2.5 = 7.5.
		if (branchDataNo.getTransactionType().equals("BS"))
			if (quantity != 0)
				this.setPrice(this.amount / this.quantity);
			else
				this.setPrice(0);
		else {
			this.setAmount(this.quantity * this.price);
		}
		// Runs after this line's values are updated, so the header's "BC" pass sees the new
		// quantity; that pass calls setPrice, not setQuantity, so it does not loop back here.
		branchDataNo.recomputeCost();
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		double oldPrice = this.price;
		this.price = price;
		changeSupport.firePropertyChange("price", oldPrice, price);
		// Outside "BS" a new price flows into amount. Within "BS" price is derived from amount, so
		// setAmount is skipped, and setAmount's call back into setPrice cannot recurse.
		if (!branchDataNo.getTransactionType().equals("BS"))
			this.setAmount(this.quantity * this.price);
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		// The header total is read before the field changes, so the event carries the old and new
		// sums; the new sum reflects this change only if this line is in the header's
		// branchdataList.
		double oldTotalAmount = branchDataNo.getTotalAmount();
		double oldAmount = this.amount;
		this.amount = amount;
		changeSupport.firePropertyChange("amount", oldAmount, amount);
		branchDataNo.firePropertyChange("totalAmount", oldTotalAmount, branchDataNo.getTotalAmount());
		// For "BS", the new amount drives price (amount / quantity, or 0 when quantity is 0).
		if (branchDataNo.getTransactionType().equals("BS"))
			if (quantity != 0)
				this.setPrice(this.amount / quantity);
			else
				this.setPrice(0);
	}

	@Override
	public String getCreatedID() {
		return createdID;
	}

	@Override
	public void setCreatedID(String createdID) {
		String oldCreatedID = this.createdID;
		this.createdID = createdID;
		changeSupport.firePropertyChange("createdID", oldCreatedID, createdID);
	}

	@Override
	public Date getCreatedDate() {
		return createdDate;
	}

	@Override
	public void setCreatedDate(Date createdDate) {
		Date oldCreatedDate = this.createdDate;
		this.createdDate = createdDate;
		changeSupport.firePropertyChange("createdDate", oldCreatedDate, createdDate);
	}

	@Override
	public String getUpdatedID() {
		return updatedID;
	}

	@Override
	public void setUpdatedID(String updatedID) {
		String oldUpdatedID = this.updatedID;
		this.updatedID = updatedID;
		changeSupport.firePropertyChange("updatedID", oldUpdatedID, updatedID);
	}

	@Override
	public Date getUpdatedDate() {
		return updatedDate;
	}

	@Override
	public void setUpdatedDate(Date updatedDate) {
		Date oldUpdatedDate = this.updatedDate;
		this.updatedDate = updatedDate;
		changeSupport.firePropertyChange("updatedDate", oldUpdatedDate, updatedDate);
	}

	public Item getItemCode() {
		return itemCode;
	}

	public void setItemCode(Item itemCode) {
		Item oldItemCode = this.itemCode;
		this.itemCode = itemCode;
		changeSupport.firePropertyChange("itemCode", oldItemCode, itemCode);
	}

	public Item getItemCode2() {
		return itemCode2;
	}

	public void setItemCode2(Item itemCode2) {
		Item oldItemCode2 = this.itemCode2;
		this.itemCode2 = itemCode2;
		changeSupport.firePropertyChange("itemCode2", oldItemCode2, itemCode2);
	}

	public Branchdatasummary getBranchDataNo() {
		return branchDataNo;
	}

	public void setBranchDataNo(Branchdatasummary branchDataNo) {
		Branchdatasummary oldBranchDataNo = this.branchDataNo;
		this.branchDataNo = branchDataNo;
		changeSupport.firePropertyChange("branchDataNo", oldBranchDataNo, branchDataNo);
	}

	@Override
	public int hashCode() {
		// Uses only the ID while equals also compares itemCode; objects equal under equals share
		// an ID and so hash alike.
		int hash = 0;
		hash += (branchDataID != null ? branchDataID.hashCode() : 0);
		return hash;
	}

	@Override
	public boolean equals(Object object) {
		// TODO: Warning - this method won't work in the case the id fields are
		// not set
		if (!(object instanceof Branchdata)) {
			return false;
		}
		Branchdata other = (Branchdata) object;
		if ((this.branchDataID == null && other.branchDataID != null)
				|| (this.branchDataID != null && !this.branchDataID.equals(other.branchDataID))) {
			return false;
		}
		// The item must match as well, so two unsaved lines, both with null IDs, are equal exactly
		// when their itemCode values are equal.
		if ((this.itemCode == null && other.itemCode != null)
				|| (this.itemCode != null && !this.itemCode.equals(other.itemCode))) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return "entity.Branchdata[ branchDataID=" + branchDataID + " ]";
	}

	@Override
	public Object getPrimarykey() {
		return this.branchDataID;
	}

	@Override
	public String getSaveError() {
		// Only itemCode is required; quantity, price, amount and itemCode2 are not checked.
		if (this.itemCode == null)
			return msgValueRequired("Item");
		return msgNoError();
	}

}
