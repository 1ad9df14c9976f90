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

/**
 * The single settings row of a database, keyed by a Boolean that is always TRUE. On the central
 * database it holds the program version that MainMDI.checkVer compares with its own; on a branch
 * database it also names the site this installation is (null for the head office).
 *
 * Note that inside package entity this class hides java.lang.System, so code here must write
 * java.lang.System in full.
 */
@Entity
@Table(name = "system")
@NamedQueries({
    @NamedQuery(name = "System.findAll", query = "SELECT s FROM System s")})
public class System extends BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @Basic(optional = false)
    @Column(name = "SystemID", nullable = false)
    private Boolean systemID;
    @Basic(optional = false)
    @Column(name = "Version", nullable = false, length = 10)
    private String version;
    // Optional: MainMDI.checkVer persists a row with only the version set.
    @JoinColumn(name = "SiteCode", referencedColumnName = "SiteCode")
    @ManyToOne
    private Site siteCode;

    // Like Bookletdetail, this row has no audit fields, so neither constructor stamps anything.
    public System() {
    }

    public System(Boolean systemID) {
        this.systemID = systemID;
    }

    public Boolean getSystemID() {
        return systemID;
    }

    public void setSystemID(Boolean systemID) {
        Boolean oldSystemID = this.systemID;
        this.systemID = systemID;
        changeSupport.firePropertyChange("systemID", oldSystemID, systemID);
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        String oldVersion = this.version;
        this.version = version;
        changeSupport.firePropertyChange("version", oldVersion, version);
    }

    public Site getSiteCode() {
        return siteCode;
    }

    public void setSiteCode(Site siteCode) {
        Site oldSiteCode = this.siteCode;
        this.siteCode = siteCode;
        changeSupport.firePropertyChange("siteCode", oldSiteCode, siteCode);
    }

    @Override
    public int hashCode() {
        int hash = 0;
        hash += (systemID != null ? systemID.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof System)) {
            return false;
        }
        System other = (System) object;
        if ((this.systemID == null && other.systemID != null) || (this.systemID != null && !this.systemID.equals(other.systemID))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "entity.System[ systemID=" + systemID + " ]";
    }

    @Override
    public Object getPrimarykey() {
        return systemID;
    }

    @Override
    public String getSaveError() {
        // Check required values
        if (version == null || version.isEmpty()) {
            return msgValueRequired("Version");
        }
        // Succesful validation
        return msgNoError();
    }

    @Override
    public String getCreatedID() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setCreatedID(String createdID) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Date getCreatedDate() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setCreatedDate(Date createdDate) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getUpdatedID() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setUpdatedID(String updatedID) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Date getUpdatedDate() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setUpdatedDate(Date updatedDate) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
