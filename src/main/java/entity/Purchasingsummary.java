/*
 * Maps one purchase order header row to a bean keyed by its order number, which is assigned by the
 * caller rather than generated. The header holds a one-character status, an approval date and
 * optional joins to a supplier and to the users who prepared and approved it. Its setters pass old
 * and new values to changeSupport. Equality, hashing and toString all go by the order number, and
 * getSaveError asks for nothing but a supplier.
 */
package entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Purchase order header keyed by PurchasingNo. Its lines are the Purchasing rows with the same
 * number; Purchasing keeps the number as a plain column, so there is no list here. Only approved
 * ('A') orders are offered for receiving (lookup.PurchasingDialog).
 */
@Entity
@Table(name = "purchasingsummary")
@NamedQueries({
    // Returns every header, whatever its status.
    @NamedQuery(name = "Purchasingsummary.findAll", query = "SELECT p FROM Purchasingsummary p")})
public class Purchasingsummary extends BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;
    // Nothing generates this key, so purchasingNo must be set before the header is persisted.
    @Id
    @Basic(optional = false)
    @Column(name = "PurchasingNo", nullable = false, length = 15)
    private String purchasingNo;
    // A primitive char, so it can never be null; the id-only constructor leaves it at the char
    // zero value rather than 'N'.
    @Basic(optional = false)
    @Column(name = "Status", nullable = false)
    private char status;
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
    // Nullable, and nothing in this class sets it or ties it to status; setStatus changes only the
    // status.
    @Column(name = "ApprovedDate")
    @Temporal(TemporalType.TIMESTAMP)
    private Date approvedDate;
    // Nullable at the column, yet getSaveError refuses to save a header without a supplier.
    @JoinColumn(name = "SupplierCode", referencedColumnName = "SupplierCode")
    @ManyToOne
    private Supplier supplierCode;
    // Optional join on UserCode; getSaveError does not check it.
    @JoinColumn(name = "PreparedBy", referencedColumnName = "UserCode")
    @ManyToOne
    private User preparedBy;
    // Joins the same user table as preparedBy. It is optional, and getSaveError ignores it.
    @JoinColumn(name = "ApprovedBy", referencedColumnName = "UserCode")
    @ManyToOne
    private User approvedBy;

    // A new order is stamped by the current login and starts as 'N' (not yet receivable). The
    // preparer is set by the form, from its own database.
    public Purchasingsummary() {
        create();
        status = 'N';
    }

    // Sets only the number: create() is not called, status stays at the char zero value and every
    // join stays null.
    public Purchasingsummary(String purchasingNo) {
        this.purchasingNo = purchasingNo;
    }

    public String getPurchasingNo() {
        return purchasingNo;
    }

    public void setPurchasingNo(String purchasingNo) {
        String oldPurchasingNo = this.purchasingNo;
        this.purchasingNo = purchasingNo;
        changeSupport.firePropertyChange("purchasingNo", oldPurchasingNo, purchasingNo);
    }

    public char getStatus() {
        return status;
    }

    public void setStatus(char status) {
        char oldStatus = this.status;
        this.status = status;
        // The chars are boxed to Character for the event, so listeners receive Character values.
        changeSupport.firePropertyChange("status", oldStatus, status);
    }

    public Date getApprovedDate() {
        return approvedDate;
    }

    public void setApprovedDate(Date approvedDate) {
        Date oldApprovedDate = this.approvedDate;
        this.approvedDate = approvedDate;
        changeSupport.firePropertyChange("approvedDate", oldApprovedDate, approvedDate);
    }

    public User getPreparedBy() {
        return preparedBy;
    }

    public void setPreparedBy(User preparedBy) {
        User oldPreparedBy = this.preparedBy;
        this.preparedBy = preparedBy;
        changeSupport.firePropertyChange("preparedBy", oldPreparedBy, preparedBy);
    }

    public User getApprovedBy() {
        return approvedBy;
    }

    public void setApprovedBy(User approvedBy) {
        User oldApprovedBy = this.approvedBy;
        this.approvedBy = approvedBy;
        changeSupport.firePropertyChange("approvedBy", oldApprovedBy, approvedBy);
    }

    public Supplier getSupplierCode() {
        return supplierCode;
    }

    public void setSupplierCode(Supplier supplierCode) {
        Supplier oldSupplierCode = this.supplierCode;
        this.supplierCode = supplierCode;
        changeSupport.firePropertyChange("supplierCode", oldSupplierCode, supplierCode);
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
        // Only the number is hashed, so two headers with the same number share a hash whatever
        // their other fields.
        hash += (purchasingNo != null ? purchasingNo.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Purchasingsummary)) {
            return false;
        }
        Purchasingsummary other = (Purchasingsummary) object;
        // For example two headers both numbered P-1 are equal even when one has status 'N' and the
        // other 'A'.
        if ((this.purchasingNo == null && other.purchasingNo != null) || (this.purchasingNo != null && !this.purchasingNo.equals(other.purchasingNo))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Returns null for a header built without a number.
        return purchasingNo;
    }

    @Override
    public Object getPrimarykey() {
        return purchasingNo;
    }

    @Override
    public String getSaveError() {
        // Check required values
        if (supplierCode == null) {
            // The supplier is the only rule; status, dates and users pass unchecked.
            return msgValueRequired("Supplier");
        }
        // Succesful validation
        return msgNoError();
    }
}
