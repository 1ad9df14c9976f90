/*
 * Maps a row of the supplier table to a JavaBean whose setters fire property changes with the old
 * and new values through the base changeSupport. The no-argument constructor sets up a new record
 * through create() and status 'A'. The String constructor fills in only the key. Equality, hashing
 * and getPrimarykey all use the code alone. getSaveError requires a code and a name and returns
 * the message for the first one that is missing.
 */
package entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Supplier keyed by SupplierCode. Each site also exists as a supplier under its site code, which is
 * how a transfer names the sending branch on the receiving it creates.
 */
@Entity
@Table(name = "supplier")
@NamedQueries({
    // The query does not filter on Status, so inactive suppliers are included in the result.
    @NamedQuery(name = "Supplier.findAll", query = "SELECT s FROM Supplier s")})
public class Supplier extends BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;
    // The code is the JPA id, up to 15 characters. Because equals and hashCode read only this
    // field, changing it while the object is held in a hash-based collection leaves it under its
    // old hash.
    @Id
    @Basic(optional = false)
    @Column(name = "SupplierCode", nullable = false, length = 15)
    private String supplierCode;
    @Basic(optional = false)
    @Column(name = "SupplierName", nullable = false, length = 100)
    private String supplierName;
    // A primitive char, which matches the column's NOT NULL constraint.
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
    // The updated pair is nullable, so a supplier that was never edited can have neither value.
    @Column(name = "UpdatedID", length = 15)
    private String updatedID;
    @Column(name = "UpdatedDate")
    @Temporal(TemporalType.TIMESTAMP)
    private Date updatedDate;

    public Supplier() {
        create();
        status = 'A';
    }

    // create() is not called here, so the audit fields stay null and status stays at the char
    // default of zero.
    public Supplier(String supplierCode) {
        this.supplierCode = supplierCode;
    }

    public String getSupplierCode() {
        return supplierCode;
    }

    public void setSupplierCode(String supplierCode) {
        // Capturing the old value first lets the event report the transition; every setter in the
        // class does the same.
        String oldSupplierCode = this.supplierCode;
        this.supplierCode = supplierCode;
        changeSupport.firePropertyChange("supplierCode", oldSupplierCode, supplierCode);
    }

    public String getSupplierName() {
        return supplierName;
    }

    public void setSupplierName(String supplierName) {
        String oldSupplierName = this.supplierName;
        this.supplierName = supplierName;
        changeSupport.firePropertyChange("supplierName", oldSupplierName, supplierName);
    }

    public char getStatus() {
        return status;
    }

    public void setStatus(char status) {
        char oldStatus = this.status;
        this.status = status;
        changeSupport.firePropertyChange("status", oldStatus, status);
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
        // The hash is the code's hash, or 0 for a null code, consistent with equals comparing
        // codes alone.
        hash += (supplierCode != null ? supplierCode.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Supplier)) {
            return false;
        }
        Supplier other = (Supplier) object;
        // Comparison is case-sensitive, and two suppliers that both lack a code compare equal.
        if ((this.supplierCode == null && other.supplierCode != null) || (this.supplierCode != null && !this.supplierCode.equals(other.supplierCode))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // A supplier is displayed by its name, which is null until one is set.
        return supplierName;
    }

    @Override
    public Object getPrimarykey() {
        return supplierCode;
    }

    @Override
    public String getSaveError() {
        // Check required values
        if (supplierCode == null || supplierCode.isEmpty()) {
            // The code is checked before the name, so only the first missing value is reported.
            // isEmpty lets a blank such as " " through.
            return msgValueRequired("Code");
        } else if (supplierName == null || supplierName.isEmpty()) {
            return msgValueRequired("Name");
        }
        // Succesful validation
        return msgNoError();
    }
}
