/*
 * Maps a row of the terms table to a JavaBean whose setters fire old-and-new property changes
 * through the base changeSupport. A new record comes from the no-argument constructor, which calls
 * create() and sets status 'A'. The key-only constructor sets nothing else. Identity, hashing and
 * getPrimarykey rest on the code. The description is optional in the table, but getSaveError
 * demands it, and toString shows it.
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
 * Payment term keyed by TermCode. The codes CARD, POINTS and TRANSFER carry meaning in
 * WithdrawalEntry and DataSync.
 */
@Entity
@Table(name = "terms")
@NamedQueries({
    // The query has no WHERE clause, so terms of every status are returned.
    @NamedQuery(name = "Terms.findAll", query = "SELECT t FROM Terms t")})
public class Terms extends BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;
    // The term code is the JPA id, limited to 15 characters. Codes differ by case: "CARD" and
    // "card" are distinct terms to equals.
    @Id
    @Basic(optional = false)
    @Column(name = "TermCode", nullable = false, length = 15)
    private String termCode;
    // The column is nullable, yet getSaveError returns the Description message while this is null
    // or empty. A term therefore cannot pass validation without a description.
    @Column(name = "TermDesc", length = 100)
    private String termDesc;
    // One-letter code shown through ReferenceDateConverter in TermsPanel; null until chosen.
    @Column(name = "ReferenceDate")
    private Character referenceDate;
    // A primitive char, so the NOT NULL status column always has a value on the Java side.
    @Basic(optional = false)
    @Column(name = "Status", nullable = false)
    private char status;
    @Basic(optional = false)
    @Column(name = "CreatedID", nullable = false, length = 15)
    private String createdID;
    // TIMESTAMP stores the time of day along with the date.
    @Basic(optional = false)
    @Column(name = "CreatedDate", nullable = false)
    @Temporal(TemporalType.TIMESTAMP)
    private Date createdDate;
    @Column(name = "UpdatedID", length = 15)
    private String updatedID;
    @Column(name = "UpdatedDate")
    @Temporal(TemporalType.TIMESTAMP)
    private Date updatedDate;

    public Terms() {
        create();
        status = 'A';
    }

    // Only the key is set here: create() is skipped, so the audit fields stay null and status
    // stays at the char default of zero.
    public Terms(String termCode) {
        this.termCode = termCode;
    }

    public String getTermCode() {
        return termCode;
    }

    public void setTermCode(String termCode) {
        // The previous value is kept so that the change event carries both the old and the new
        // value; the other setters repeat this.
        String oldTermCode = this.termCode;
        this.termCode = termCode;
        changeSupport.firePropertyChange("termCode", oldTermCode, termCode);
    }

    public String getTermDesc() {
        return termDesc;
    }

    public void setTermDesc(String termDesc) {
        String oldTermDesc = this.termDesc;
        this.termDesc = termDesc;
        changeSupport.firePropertyChange("termDesc", oldTermDesc, termDesc);
    }

    public Character getReferenceDate() {
        return referenceDate;
    }

    public void setReferenceDate(Character referenceDate) {
        // Because the field is a Character, null may be passed to clear it, and the event then
        // runs from the old letter to null.
        Character oldReferenceDate = this.referenceDate;
        this.referenceDate = referenceDate;
        changeSupport.firePropertyChange("referenceDate", oldReferenceDate, referenceDate);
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
        // The hash equals the code's hash, or 0 when the code is null, in step with equals.
        hash += (termCode != null ? termCode.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Terms)) {
            return false;
        }
        Terms other = (Terms) object;
        // Two terms without a code compare equal; otherwise the codes must match exactly,
        // including case.
        if ((this.termCode == null && other.termCode != null) || (this.termCode != null && !this.termCode.equals(other.termCode))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // A term is shown by its description, which is null until one is entered.
        return termDesc;
    }

    @Override
    public Object getPrimarykey() {
        return termCode;
    }

    @Override
    public String getSaveError() {
        // Check required values
        if (termCode == null || termCode.isEmpty()) {
            // The code is checked first, so a term missing both values reports only Code. Text
            // made only of spaces passes isEmpty.
            return msgValueRequired("Code");
        } else if (termDesc == null || termDesc.isEmpty()) {
            return msgValueRequired("Description");
        }
        // Succesful validation
        return msgNoError();
    }
}
