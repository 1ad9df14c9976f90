/*
 * Maps a row of the site table to a JavaBean with change-reporting setters. Besides the code,
 * name, status and audit columns that Shipper and Supplier also have, it carries contact text, a
 * price-editing flag and an optional quota. equals, hashCode and getPrimarykey depend on the code
 * alone. getSaveError tests the code, then the name, then the quota, and returns the message for
 * the first failure.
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
 * A branch or the head office, keyed by SiteCode. Customers, withdrawals, receivings, declared
 * sales and the local System row point at it; none of those links is mapped back here.
 */
@Entity
@Table(name = "site")
@NamedQueries({
    // There is no status filter, so inactive sites are returned along with active ones.
    @NamedQuery(name = "Site.findAll", query = "SELECT s FROM Site s")})
public class Site extends BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;
    // The code is the JPA identity and is limited to 15 characters in the column. Every identity
    // method of this class reads only this field.
    @Id
    @Basic(optional = false)
    @Column(name = "SiteCode", nullable = false, length = 15)
    private String siteCode;
    @Basic(optional = false)
    @Column(name = "SiteName", nullable = false, length = 100)
    private String siteName;
    // CompanyName, both address lines and the telephone number are nullable columns, and
    // getSaveError does not look at them, so any of them may stay null.
    @Column(name = "CompanyName", length = 100)
    private String companyName;
    @Column(name = "Address1", length = 255)
    private String address1;
    @Column(name = "Address2", length = 255)
    private String address2;
    @Column(name = "TelephoneNo", length = 45)
    private String telephoneNo;
    // A primitive, so the check box binding always reads true or false and isEditPrice is the
    // accessor the bean introspector finds.
    @Basic(optional = false)
    @Column(name = "EditPrice", nullable = false)
    private boolean editPrice;
    // The quota is boxed, so an absent quota (NULL) is kept distinct from 0. getSaveError allows
    // null and zero but rejects negative values.
    @Column(name = "Quota")
    private Double quota;
    // This column is not nullable. The no-argument constructor sets it to 'A', and the key-only
    // constructor leaves it at the char default of zero.
    @Basic(optional = false)
    @Column(name = "Status", nullable = false)
    private char status;
    @Basic(optional = false)
    @Column(name = "CreatedID", nullable = false, length = 15)
    private String createdID;
    // TIMESTAMP keeps the time of day as well as the date.
    @Basic(optional = false)
    @Column(name = "CreatedDate", nullable = false)
    @Temporal(TemporalType.TIMESTAMP)
    private Date createdDate;
    // Both updated columns accept null, so a site that was never edited has neither value.
    @Column(name = "UpdatedID", length = 15)
    private String updatedID;
    @Column(name = "UpdatedDate")
    @Temporal(TemporalType.TIMESTAMP)
    private Date updatedDate;

    // New sites are stamped with the logged-in user, start active and may not edit prices.
    public Site() {
        create();
        status = 'A';
        editPrice = false;
    }

    public Site(String siteCode) {
        // Only the key is set: create() is not called, so the audit fields stay null, status stays
        // zero and editPrice stays false.
        this.siteCode = siteCode;
    }

    public String getSiteCode() {
        return siteCode;
    }

    public void setSiteCode(String siteCode) {
        // The old value is captured before the assignment so that listeners receive both values;
        // the setters below follow the same pattern.
        String oldSiteCode = this.siteCode;
        this.siteCode = siteCode;
        changeSupport.firePropertyChange("siteCode", oldSiteCode, siteCode);
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        String oldSiteName = this.siteName;
        this.siteName = siteName;
        changeSupport.firePropertyChange("siteName", oldSiteName, siteName);
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        String oldCompanyName = this.companyName;
        this.companyName = companyName;
        changeSupport.firePropertyChange("companyName", oldCompanyName, companyName);
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        String oldAddress1 = this.address1;
        this.address1 = address1;
        changeSupport.firePropertyChange("address1", oldAddress1, address1);
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        String oldAddress2 = this.address2;
        this.address2 = address2;
        changeSupport.firePropertyChange("address2", oldAddress2, address2);
    }

    public String getTelephoneNo() {
        return telephoneNo;
    }

    public void setTelephoneNo(String telephoneNo) {
        String oldTelephoneNo = this.telephoneNo;
        this.telephoneNo = telephoneNo;
        changeSupport.firePropertyChange("telephoneNo", oldTelephoneNo, telephoneNo);
    }

    public boolean isEditPrice() {
        return editPrice;
    }

    public void setEditPrice(boolean editPrice) {
        boolean oldEditPrice = this.editPrice;
        this.editPrice = editPrice;
        changeSupport.firePropertyChange("editPrice", oldEditPrice, editPrice);
    }

    public Double getQuota() {
        return quota;
    }

    public void setQuota(Double quota) {
        Double oldQuota = this.quota;
        this.quota = quota;
        changeSupport.firePropertyChange("quota", oldQuota, quota);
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
        // The hash is the code's hash, or 0 when the code is null, matching equals.
        hash += (siteCode != null ? siteCode.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Site)) {
            return false;
        }
        Site other = (Site) object;
        // Codes are compared case-sensitively, and two sites whose codes are both null count as
        // equal.
        if ((this.siteCode == null && other.siteCode != null) || (this.siteCode != null && !this.siteCode.equals(other.siteCode))) {
            return false;
        }
        return true;
    }

    // The name is what lookups show, and a transfer stores it as the withdrawal's transferedTo.
    @Override
    public String toString() {
        return siteName;
    }

    @Override
    public Object getPrimarykey() {
        // Returns the String code, the same value JPA uses as the id.
        return siteCode;
    }

    @Override
    public String getSaveError() {
        // Check required values
        if (siteCode == null || siteCode.isEmpty()) {
            // The checks run in order, so a site with an empty code and an empty name reports only
            // Code. Whitespace-only text passes isEmpty.
            return msgValueRequired("Code");
        } else if (siteName == null || siteName.isEmpty()) {
            return msgValueRequired("Name");
        } else if (quota != null && quota < 0) {
            return msgValueCannotBeNegative("Quota");
        }
        // Succesful validation
        return msgNoError();
    }
}
