/*
 * Maps a row of the bank table to a JPA entity keyed by its bank code. Each setter stores the
 * value and then fires a change event through the inherited changeSupport, so a listener added
 * with addUpdateListener stamps the updated user and time on each edit. Equality and hashing use
 * only the code, and getSaveError checks the code before saving. The bank is the parent of a
 * cascaded list of payment summaries that point back to it.
 */
package entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "bank")
@NamedQueries({
    @NamedQuery(name = "Bank.findAll", query = "SELECT b FROM Bank b")})
public class Bank extends BaseEntity implements Serializable {
    // Set to the current time by create() in the no-argument constructor, but only when LoginInfo
    // has a user; otherwise it stays null until set.
    @Basic(optional = false)
    @Column(name = "CreatedDate", nullable = false)
    @Temporal(TemporalType.TIMESTAMP)
    private Date createdDate;
    @Column(name = "UpdatedDate")
    @Temporal(TemporalType.TIMESTAMP)
    private Date updatedDate;
    private static final long serialVersionUID = 1L;
    // The bank code is the primary key, so getPrimarykey, equals and hashCode all depend on it.
    @Id
    @Basic(optional = false)
    @Column(name = "BankCode", nullable = false, length = 15)
    private String bankCode;
    @Column(name = "BankName", length = 45)
    private String bankName;
    @Column(name = "Branch", length = 45)
    private String branch;
    @Basic(optional = false)
    @Column(name = "Status", nullable = false)
    private char status;
    @Basic(optional = false)
    @Column(name = "CreatedID", nullable = false, length = 15)
    private String createdID;
    @Column(name = "UpdatedID", length = 15)
    private String updatedID;
    // Inverse side of the relation: the link is stored through Paymentsummary's bankCode field,
    // and every JPA operation on the bank cascades to these summaries.
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "bankCode")
    private List<Paymentsummary> paymentsummaryList;

    // BaseEntity's changeSupport initializer runs before this body, so the setters called by
    // create() can fire events; no listener is attached yet, so they reach no one. Status then
    // defaults to 'A'.
    public Bank() {
        this.create();
        this.status = 'A';
    }

    // Skips create(), so the audit fields stay null and status is the zero char.
    public Bank(String bankCode) {
        this.bankCode = bankCode;
    }

    public Bank(String bankCode, char status, String createdID, Date createdDate) {
        this.bankCode = bankCode;
        this.status = status;
        this.createdID = createdID;
        this.createdDate = createdDate;
    }

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        String oldBankCode = this.bankCode;
        this.bankCode = bankCode;
        changeSupport.firePropertyChange("bankCode", oldBankCode, bankCode);
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        String oldBankName = this.bankName;
        this.bankName = bankName;
        changeSupport.firePropertyChange("bankName", oldBankName, bankName);
    }

    public String getBranch() {
        return branch;
    }

    public void setBranch(String branch) {
        String oldBranch = this.branch;
        this.branch = branch;
        changeSupport.firePropertyChange("branch", oldBranch, branch);
    }

    public char getStatus() {
        return status;
    }

    public void setStatus(char status) {
        char oldStatus = this.status;
        this.status = status;
        // The char is boxed to Character; PropertyChangeSupport sends no event when old and new
        // are equal and non-null, so setting 'A' over 'A' does not trigger the update listener.
        changeSupport.firePropertyChange("status", oldStatus, status);
    }

    public List<Paymentsummary> getPaymentsummaryList() {
        return paymentsummaryList;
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
    public String getUpdatedID() {
        return updatedID;
    }

    @Override
    public void setUpdatedID(String updatedID) {
        String oldUpdatedID = this.updatedID;
        this.updatedID = updatedID;
        // The event is named updatedID, which the addUpdateListener listener ignores, so update()
        // calling this setter does not call itself again.
        changeSupport.firePropertyChange("updatedID", oldUpdatedID, updatedID);
    }

    @Override
    public int hashCode() {
        // Only the key contributes: a Bank with a null code hashes to 0, and two Banks with code
        // "B01" hash alike whatever their names.
        int hash = 0;
        hash += (bankCode != null ? bankCode.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Bank)) {
            return false;
        }
        Bank other = (Bank) object;
        // Two Banks with null codes compare equal, and a Bank never equals null or an object of
        // another class.
        if ((this.bankCode == null && other.bankCode != null) || (this.bankCode != null && !this.bankCode.equals(other.bankCode))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Returns the name, not the code, so a bank with no name yields null here.
        return bankName;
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
    public Object getPrimarykey() {
        return bankCode;
    }

    @Override
    public String getSaveError() {
        // Check required values
        if (bankCode == null || bankCode.isEmpty()) {
            // An empty string counts as missing, so a code of "" returns "Value required for
            // Code"; any non-empty code passes, since no other field is checked.
            return msgValueRequired("Code");
        }
        // Succesful validation
        return msgNoError();
    }
}
