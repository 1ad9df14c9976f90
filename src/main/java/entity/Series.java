/*
 * Maps one document-number counter row: a code used as the prefix, an optional description, the
 * last number issued and the total length of a generated number. Its setters pass old and new
 * values to changeSupport, and equality, hashing and toString all use the code. getSaveError
 * checks the fields in order and reports the first one broken. It requires a code, a non-negative
 * counter and a length, and it refuses a code that leaves no room for a digit.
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
 * Document number counter keyed by its prefix, e.g. "C-", "RR-" or "WD-01-". BaseForm.generateSeries
 * reads it under a lock, adds one to lastSeries and pads the number so that prefix plus digits are
 * seriesLength characters long.
 */
@Entity
@Table(name = "series")
@NamedQueries({
    // Returns every counter row, with no filter.
    @NamedQuery(name = "Series.findAll", query = "SELECT s FROM Series s")})
public class Series extends BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;
    // Typed by hand and used as the prefix of each generated number.
    @Id
    @Basic(optional = false)
    @Column(name = "SeriesCode", nullable = false, length = 15)
    private String seriesCode;
    // Optional text of up to 45 characters; getSaveError ignores it.
    @Column(name = "SeriesDesc", length = 45)
    private String seriesDesc;
    // Must be zero or more; zero is the starting value for a new counter.
    @Basic(optional = false)
    @Column(name = "LastSeries", nullable = false)
    private Long lastSeries;
    // Counts the code too: code "RR-" with length 11 leaves 8 digits, and "WD-01-" leaves 5.
    @Basic(optional = false)
    @Column(name = "SeriesLength", nullable = false)
    private Integer seriesLength;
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

    // The counter starts at 0, so the first number issued is 1. Length 11 is what
    // generateSeries gives the series it creates on its own.
    public Series() {
        create();
        lastSeries = 0L;
        seriesLength = 11;
    }

    // Sets only the code: create() is not called and lastSeries and seriesLength stay null, so
    // getSaveError reports Last Series as required.
    public Series(String seriesCode) {
        this.seriesCode = seriesCode;
    }

    public String getSeriesCode() {
        return seriesCode;
    }

    public void setSeriesCode(String seriesCode) {
        String oldSeriesCode = this.seriesCode;
        this.seriesCode = seriesCode;
        changeSupport.firePropertyChange("seriesCode", oldSeriesCode, seriesCode);
    }

    public String getSeriesDesc() {
        return seriesDesc;
    }

    public void setSeriesDesc(String seriesDesc) {
        String oldSeriesDesc = this.seriesDesc;
        this.seriesDesc = seriesDesc;
        changeSupport.firePropertyChange("seriesDesc", oldSeriesDesc, seriesDesc);
    }

    public Long getLastSeries() {
        return lastSeries;
    }

    public void setLastSeries(Long lastSeries) {
        Long oldLastSeries = this.lastSeries;
        this.lastSeries = lastSeries;
        changeSupport.firePropertyChange("lastSeries", oldLastSeries, lastSeries);
    }

    public Integer getSeriesLength() {
        return seriesLength;
    }

    public void setSeriesLength(Integer seriesLength) {
        Integer oldSeriesLength = this.seriesLength;
        this.seriesLength = seriesLength;
        changeSupport.firePropertyChange("seriesLength", oldSeriesLength, seriesLength);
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
        // Only the code is hashed, so two counters with the same code always share a hash.
        hash += (seriesCode != null ? seriesCode.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Series)) {
            return false;
        }
        Series other = (Series) object;
        // For example two counters with code "C-" are equal even when their lastSeries values
        // differ.
        if ((this.seriesCode == null && other.seriesCode != null) || (this.seriesCode != null && !this.seriesCode.equals(other.seriesCode))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return seriesCode;
    }

    @Override
    public Object getPrimarykey() {
        return seriesCode;
    }

    @Override
    public String getSaveError() {
        // Check required values
        if (seriesCode == null || seriesCode.isEmpty()) {
            // Catches both null and "", but a code made only of spaces passes this test.
            return msgValueRequired("Code");
        } else if (lastSeries == null) {
            return msgValueRequired("Last Series");
        } else if (lastSeries < 0) {
            // Zero passes; only values below it are rejected.
            return msgValueCannotBeNegative("Last Series");
        } else if (seriesLength == null) {
            // Checked before the length test, which unboxes seriesLength and would throw on null.
            return msgValueRequired("Series Length");
        } else if (seriesCode.length() >= seriesLength) {
            // generateSeries pads to seriesLength minus the code length, so at least one digit
            // must fit.
            return msgStringMustBeLessThan("Code", seriesLength.toString());
        }
        // Succesful validation
        return msgNoError();
    }
}
