/*
 * Maps a row of the shipper table to a JavaBean whose setters report every change through the
 * inherited changeSupport, so bound views receive both the old and the new value. The no-argument
 * constructor prepares a new record by calling the base create() and marking it 'A'. The String
 * constructor sets only the key. The code alone drives identity, hashing and getPrimarykey, and
 * getSaveError returns the message for the first required value that is missing.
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
 * Shipper keyed by ShipperCode. Only the lookup (BaseLookup.LookupType.Shipper) and
 * EntityContainer refer to it so far.
 */
@Entity
@Table(name = "shipper")
@NamedQueries({
    // The query has no WHERE clause, so shippers of every status come back, in whatever order the
    // database returns them.
    @NamedQuery(name = "Shipper.findAll", query = "SELECT s FROM Shipper s")})
public class Shipper extends BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;
    // The code is the JPA identity, and equals, hashCode and getPrimarykey read only this field.
    // Changing it after the object has been put in a HashSet or HashMap leaves it filed under the
    // old hash.
    @Id
    @Basic(optional = false)
    @Column(name = "ShipperCode", nullable = false, length = 15)
    private String shipperCode;
    @Basic(optional = false)
    @Column(name = "ShipperName", nullable = false, length = 100)
    private String shipperName;
    // Status is a single character that the table cannot hold as null, which a primitive char
    // matches on the Java side.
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
    // Unlike the created pair, both updated columns are nullable, so a row that was never edited
    // can leave them empty.
    @Column(name = "UpdatedID", length = 15)
    private String updatedID;
    @Column(name = "UpdatedDate")
    @Temporal(TemporalType.TIMESTAMP)
    private Date updatedDate;

    public Shipper() {
        create();
        status = 'A';
    }

    // Only the key is set here: create() is not called, the audit fields stay null and status
    // keeps the char default of zero.
    public Shipper(String shipperCode) {
        this.shipperCode = shipperCode;
    }

    public String getShipperCode() {
        return shipperCode;
    }

    public void setShipperCode(String shipperCode) {
        // The old value is read before the assignment so the change event can carry both values;
        // every setter below repeats this pattern.
        String oldShipperCode = this.shipperCode;
        this.shipperCode = shipperCode;
        changeSupport.firePropertyChange("shipperCode", oldShipperCode, shipperCode);
    }

    public String getShipperName() {
        return shipperName;
    }

    public void setShipperName(String shipperName) {
        String oldShipperName = this.shipperName;
        this.shipperName = shipperName;
        changeSupport.firePropertyChange("shipperName", oldShipperName, shipperName);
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
        // The hash is the code's own hash, or 0 for a null code, which keeps it consistent with
        // equals, since equals also compares codes only.
        hash += (shipperCode != null ? shipperCode.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Shipper)) {
            return false;
        }
        Shipper other = (Shipper) object;
        // Two instances whose codes are both null compare equal. The String comparison is
        // case-sensitive, so "abc" and "ABC" are different shippers.
        if ((this.shipperCode == null && other.shipperCode != null) || (this.shipperCode != null && !this.shipperCode.equals(other.shipperCode))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // A shipper renders as its name, and as null before a name is set.
        return shipperName;
    }

    @Override
    public Object getPrimarykey() {
        return shipperCode;
    }

    @Override
    public String getSaveError() {
        // Check required values
        if (shipperCode == null || shipperCode.isEmpty()) {
            // The code is checked first, so a shipper missing both values reports only Code.
            // isEmpty rejects "" but accepts a blank such as " ".
            return msgValueRequired("Code");
        } else if (shipperName == null || shipperName.isEmpty()) {
            return msgValueRequired("Name");
        }
        // Succesful validation
        return msgNoError();
    }
}
