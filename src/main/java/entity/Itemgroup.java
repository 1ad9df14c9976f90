/*
 * JPA entity for table itemgroup, with the JavaBeans change events needed for data binding. Each
 * setter stores the value, then fires a change through the inherited changeSupport with the old
 * and new values. The no-arg constructor calls the inherited create() before setting its defaults.
 * Identity, hashing and getPrimarykey use only the code, and getSaveError checks the required text
 * fields before a save.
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
 * Item group keyed by ItemGroupCode. Only groups marked inventory are counted in stock; receivings
 * pulled from the central database drop the lines of the other groups.
 */
@Entity
@Table(name = "itemgroup")
@NamedQueries({
    // The query has no WHERE clause, so it returns inactive groups and non-inventory groups too.
    @NamedQuery(name = "Itemgroup.findAll", query = "SELECT i FROM Itemgroup i")})
public class Itemgroup extends BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;
    // The primary key. equals, hashCode and getPrimarykey read only this field, so changing it on
    // a managed instance changes its identity.
    @Id
    @Basic(optional = false)
    @Column(name = "ItemGroupCode", nullable = false, length = 45)
    private String itemGroupCode;
    @Basic(optional = false)
    @Column(name = "ItemGroupDesc", nullable = false, length = 100)
    private String itemGroupDesc;
    // A primitive, so the check box binding always reads true or false.
    @Basic(optional = false)
    @Column(name = "Inventory", nullable = false)
    private boolean inventory;
    @Basic(optional = false)
    @Column(name = "Status", nullable = false)
    private char status;
    // getSaveError does not check the four created and updated fields. CreatedID and CreatedDate
    // are declared not null, so they must be set before the row is written.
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
    // Optional series for the group. No cascade: merging an item (which cascades to its group)
    // never copies or overwrites a series counter.
    @JoinColumn(name = "SeriesCode", referencedColumnName = "SeriesCode")
    @ManyToOne
    private Series seriesCode;

    // New groups start active and counted in inventory.
    public Itemgroup() {
        create();
        status = 'A';
        inventory = true;
    }

    // This constructor skips create() and the defaults. Status is left as the char 0 and inventory
    // as false, so it fits only a reference by key, not a new group.
    public Itemgroup(String itemGroupCode) {
        this.itemGroupCode = itemGroupCode;
    }

    public String getItemGroupCode() {
        return itemGroupCode;
    }

    public void setItemGroupCode(String itemGroupCode) {
        String oldItemGroupCode = this.itemGroupCode;
        this.itemGroupCode = itemGroupCode;
        // Fired after the field is set, so a listener that reads the property back gets the new
        // value.
        changeSupport.firePropertyChange("itemGroupCode", oldItemGroupCode, itemGroupCode);
    }

    public String getItemGroupDesc() {
        return itemGroupDesc;
    }

    public void setItemGroupDesc(String itemGroupDesc) {
        String oldItemGroupDesc = this.itemGroupDesc;
        this.itemGroupDesc = itemGroupDesc;
        changeSupport.firePropertyChange("itemGroupDesc", oldItemGroupDesc, itemGroupDesc);
    }

    public boolean isInventory() {
        return inventory;
    }

    public void setInventory(boolean inventory) {
        boolean oldInventory = this.inventory;
        this.inventory = inventory;
        // The primitive values are boxed to Boolean for the event.
        changeSupport.firePropertyChange("inventory", oldInventory, inventory);
    }

    public char getStatus() {
        return status;
    }

    public void setStatus(char status) {
        char oldStatus = this.status;
        this.status = status;
        // The char values are boxed to Character, the same type BaseConverter takes as a code.
        changeSupport.firePropertyChange("status", oldStatus, status);
    }

    public Series getSeriesCode() {
        return seriesCode;
    }

    public void setSeriesCode(Series seriesCode) {
        Series oldSeriesCode = this.seriesCode;
        this.seriesCode = seriesCode;
        changeSupport.firePropertyChange("seriesCode", oldSeriesCode, seriesCode);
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
        // The hash is 0 for a null code and otherwise the code's own hash, which matches equals.
        int hash = 0;
        hash += (itemGroupCode != null ? itemGroupCode.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Itemgroup)) {
            return false;
        }
        Itemgroup other = (Itemgroup) object;
        // Two groups with null codes are equal. Groups with the same code are equal even when
        // their descriptions differ.
        if ((this.itemGroupCode == null && other.itemGroupCode != null) || (this.itemGroupCode != null && !this.itemGroupCode.equals(other.itemGroupCode))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Returns null for a group built with only a code until its description is set.
        return itemGroupDesc;
    }

    @Override
    public Object getPrimarykey() {
        return itemGroupCode;
    }

    @Override
    public String getSaveError() {
        // Check required values
        if (itemGroupCode == null || itemGroupCode.isEmpty()) {
            // Codes are checked before descriptions. Only the first missing value is reported, so
            // a group missing both gets the Code message. An empty string counts as missing, but a
            // blank such as " " passes.
            return msgValueRequired("Code");
        } else if (itemGroupDesc == null || itemGroupDesc.isEmpty()) {
            return msgValueRequired("Description");
        }
        // Succesful validation
        return msgNoError();
    }
}
