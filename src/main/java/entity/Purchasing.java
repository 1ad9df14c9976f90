/*
 * Maps one item line of a purchase order to a bean whose setters each pass the old and new value
 * to changeSupport, so bound views follow edits. The database generates the id on insert, and a
 * required join on ItemCode ties the line to one Item. The no-argument constructor prepares a new
 * line, while the id-only constructor builds a bare reference. getSaveError checks the fields in a
 * fixed order and returns the first broken rule's message, or the no-error message. Equality and
 * hashing use only the id.
 */
package entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Basic;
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

/**
 * One item line of a purchase order. The order header is a Purchasingsummary, but the order number
 * is kept here as a plain column rather than a relation; that also lets an item merge (which
 * cascades to this list) run on a database without the header.
 */
@Entity
@Table(name = "purchasing")
@NamedQueries({
    // Returns every line of every order, with no filter or ordering.
    @NamedQuery(name = "Purchasing.findAll", query = "SELECT p FROM Purchasing p")})
public class Purchasing extends BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;
    // With IDENTITY the database assigns the value on insert, so a new line holds a null id until
    // then.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "PurchasingID", nullable = false)
    private Long purchasingID;
    // Not checked by getSaveError; only the not-null column stops a line without an order number.
    @Basic(optional = false)
    @Column(name = "PurchasingNo", nullable = false, length = 15)
    private String purchasingNo;
    @Basic(optional = false)
    @Column(name = "OrderQuantity", nullable = false)
    private Double orderQuantity;
    // getSaveError checks it only when it is non-null, and then keeps it between 0 and
    // orderQuantity inclusive.
    @Basic(optional = false)
    @Column(name = "ReceivedQuantity", nullable = false)
    private Double receivedQuantity;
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
    // toString shows this item when it is set, in place of the id form.
    @JoinColumn(name = "ItemCode", referencedColumnName = "ItemCode", nullable = false)
    @ManyToOne(optional = false)
    private Item itemCode;

    // Nothing ordered or received yet.
    public Purchasing() {
        // The id-only constructor below skips this call and both quantity defaults.
        create();
        // Starting at 0 rather than null means a fresh line with an item fails with the
        // cannot-be-zero message, not the required one, until a quantity is entered.
        orderQuantity = 0D;
        receivedQuantity = 0D;
    }

    // Sets only the id: create() is not called and both quantities stay null. Once an item is set,
    // getSaveError on such an object reports Order Quantity as required.
    public Purchasing(Long purchasingID) {
        this.purchasingID = purchasingID;
    }

    public Long getPurchasingID() {
        return purchasingID;
    }

    public void setPurchasingID(Long purchasingID) {
        Long oldPurchasingID = this.purchasingID;
        this.purchasingID = purchasingID;
        changeSupport.firePropertyChange("purchasingID", oldPurchasingID, purchasingID);
    }

    public String getPurchasingNo() {
        return purchasingNo;
    }

    public void setPurchasingNo(String purchasingNo) {
        String oldPurchasingNo = this.purchasingNo;
        this.purchasingNo = purchasingNo;
        changeSupport.firePropertyChange("purchasingNo", oldPurchasingNo, purchasingNo);
    }

    public Double getOrderQuantity() {
        return orderQuantity;
    }

    public void setOrderQuantity(Double orderQuantity) {
        Double oldOrderQuantity = this.orderQuantity;
        this.orderQuantity = orderQuantity;
        changeSupport.firePropertyChange("orderQuantity", oldOrderQuantity, orderQuantity);
    }

    public Double getReceivedQuantity() {
        return receivedQuantity;
    }

    public void setReceivedQuantity(Double receivedQuantity) {
        Double oldReceivedQuantity = this.receivedQuantity;
        this.receivedQuantity = receivedQuantity;
        changeSupport.firePropertyChange("receivedQuantity", oldReceivedQuantity, receivedQuantity);
    }

    public Item getItemCode() {
        return itemCode;
    }

    public void setItemCode(Item itemCode) {
        Item oldItemCode = this.itemCode;
        this.itemCode = itemCode;
        changeSupport.firePropertyChange("itemCode", oldItemCode, itemCode);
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

    @Override
    public int hashCode() {
        int hash = 0;
        // Only the id is hashed, so a line not yet inserted hashes to 0 and its hash changes once
        // the database assigns the id.
        hash += (purchasingID != null ? purchasingID.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Purchasing)) {
            return false;
        }
        Purchasing other = (Purchasing) object;
        // The first test makes a null id unequal to a non-null one; the second compares non-null
        // ids by value. For example ids 5 and 5 are equal, 5 and 6 are not.
        if ((this.purchasingID == null && other.purchasingID != null) || (this.purchasingID != null && !this.purchasingID.equals(other.purchasingID))) {
            return false;
        }
        return true;
    }

    // Lookups show the item of the line.
    @Override
    public String toString() {
        // Without an item the fallback reads, for id 7, entity.Purchasing[ purchasingID=7 ].
        return itemCode != null ? itemCode.toString() : "entity.Purchasing[ purchasingID=" + purchasingID + " ]";
    }

    @Override
    public Object getPrimarykey() {
        return purchasingID;
    }

    @Override
    public String getSaveError() {
        // Check required values
        if (itemCode == null) {
            // Item is checked first, so a line missing both item and quantity reports only the
            // item.
            return msgValueRequired("Item");
        } else if (orderQuantity == null) {
            // The null test must come before the comparisons below, which unbox the Double and
            // would throw on null.
            return msgValueRequired("Order Quantity");
        } else if (orderQuantity == 0) {
            // Zero gets its own message ahead of the negative test: 0 stops here, while -2 passes
            // on to the next branch.
            return msgValueCannotBeZero("Order Quantity");
        } else if (orderQuantity < 0) {
            return msgValueCannotBeNegative("Order Quantity");
        } else if (receivedQuantity != null && receivedQuantity < 0) {
            // A null received quantity skips both received checks.
            return msgValueCannotBeNegative("Received Quantity");
        } else if (receivedQuantity != null && receivedQuantity > orderQuantity) {
            // Ordered 10 and received 12 fails here; received 10 passes, since only a strictly
            // greater value is rejected.
            return msgValueCannotBeMoreThan("Received Quantity", "Order Quantity");
        }
        // Succesful validation
        return msgNoError();
    }
}
