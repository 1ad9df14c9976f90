/*
 * Holds one row of the declaredsalessummary table. It is keyed by a declared sales number of up to
 * 15 characters and carries a transaction timestamp, an owning site, an issued-sales count, an
 * amount, a status and audit fields. Every setter keeps the old value, stores the new one, then
 * fires a property change through the inherited changeSupport under the field's own name, so bound
 * listeners see each edit. The no-argument constructor seeds defaults for a new record, while the
 * keyed constructors set only their arguments. Identity in equals and hashCode rests on the key
 * alone.
 */
package entity;

import common.LoginInfo;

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
import javax.persistence.Transient;

@Entity
@Table(name = "declaredsalessummary")
@NamedQueries({
    // Loads every row with no filter or ordering; the transient fromDate and toDate fields take no
    // part in it.
    @NamedQuery(name = "Declaredsalessummary.findAll", query = "SELECT d FROM Declaredsalessummary d")})
public class Declaredsalessummary extends BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;
    // Assigned by the caller rather than generated, so it must be set before the row is saved.
    @Id
    @Basic(optional = false)
    @Column(name = "DeclaredSalesNo", nullable = false, length = 15)
    private String declaredSalesNo;
    @Basic(optional = false)
    @Column(name = "TransactionDate", nullable = false)
    @Temporal(TemporalType.TIMESTAMP)
    private Date transactionDate;
    // Required many-to-one link joined on SiteCode; the no-argument constructor fills it from the
    // logged-in site.
    @JoinColumn(name = "SiteCode", referencedColumnName = "SiteCode", nullable = false)
    @ManyToOne(optional = false)
    private Site siteCode;
    // The column is non-null, yet no constructor sets this value and getSaveError does not check
    // it, so it must be set before saving; the same holds for amount.
    @Basic(optional = false)
    @Column(name = "NoOfIssuedSales", nullable = false)
    private Double noOfIssuedSales;
    @Basic(optional = false)
    @Column(name = "Amount", nullable = false)
    private Double amount;
    // Defaults to 'N' only through the no-argument constructor.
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
    // Not stored or loaded with the row; these dates live only in memory, but their setters still
    // fire change events.
    @Transient
    private Date fromDate;
    @Transient
    private Date toDate;

    // Runs the inherited create() first, then sets status 'N', the current login site and the
    // current time as the transaction date.
    public Declaredsalessummary() {
        create();
        status = 'N';
        siteCode = LoginInfo.getSite();
        transactionDate = new Date();
    }

    public Declaredsalessummary(String declaredSalesNo) {
        this.declaredSalesNo = declaredSalesNo;
    }

    public Declaredsalessummary(String declaredSalesNo, Character status, String createdID, Date createdDate) {
        this.declaredSalesNo = declaredSalesNo;
        // The Character argument is unboxed into the char field, so passing null throws
        // NullPointerException.
        this.status = status;
        this.createdID = createdID;
        this.createdDate = createdDate;
    }

    public String getDeclaredSalesNo() {
        return declaredSalesNo;
    }

    public void setDeclaredSalesNo(String declaredSalesNo) {
        String oldDeclaredSalesNo = this.declaredSalesNo;
        this.declaredSalesNo = declaredSalesNo;
        // The event fires after the assignment, so a listener that reads the getter during the
        // event sees the new value.
        changeSupport.firePropertyChange("declaredSalesNo", oldDeclaredSalesNo, declaredSalesNo);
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

    public Date getFromDate() {
        return fromDate;
    }

    public void setFromDate(Date fromDate) {
        Date oldFromDate = this.fromDate;
        this.fromDate = fromDate;
        changeSupport.firePropertyChange("fromDate", oldFromDate, fromDate);
    }

    public Date getToDate() {
        return toDate;
    }

    public void setToDate(Date toDate) {
        Date oldToDate = this.toDate;
        this.toDate = toDate;
        changeSupport.firePropertyChange("toDate", oldToDate, toDate);
    }

    public Site getSiteCode() {
        return siteCode;
    }

    public void setSiteCode(Site siteCode) {
        Site oldSiteCode = this.siteCode;
        this.siteCode = siteCode;
        changeSupport.firePropertyChange("siteCode", oldSiteCode, siteCode);
    }

    public Date getTransactionDate() {
        return transactionDate;
    }

    public void setTransactionDate(Date transactionDate) {
        Date oldTransactionDate = this.transactionDate;
        this.transactionDate = transactionDate;
        changeSupport.firePropertyChange("transactionDate", oldTransactionDate, transactionDate);
    }

    public Double getNoOfIssuedSales() {
        return noOfIssuedSales;
    }

    public void setNoOfIssuedSales(Double noOfIssuedSales) {
        Double oldNoOfIssuedSales = this.noOfIssuedSales;
        this.noOfIssuedSales = noOfIssuedSales;
        changeSupport.firePropertyChange("noOfIssuedSales", oldNoOfIssuedSales, noOfIssuedSales);
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        Double oldAmount = this.amount;
        this.amount = amount;
        changeSupport.firePropertyChange("amount", oldAmount, amount);
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // Only the key feeds the hash, and a null key hashes to 0, which stays consistent with
        // equals.
        hash += (declaredSalesNo != null ? declaredSalesNo.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Declaredsalessummary)) {
            return false;
        }
        Declaredsalessummary other = (Declaredsalessummary) object;
        // Returns false only when the keys differ, so two instances whose keys are both null
        // compare equal.
        if ((this.declaredSalesNo == null && other.declaredSalesNo != null) || (this.declaredSalesNo != null && !this.declaredSalesNo.equals(other.declaredSalesNo))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Returns the bare key, which is null for an instance built by the no-argument constructor
        // until a key is set.
        return declaredSalesNo;
    }

    @Override
    public Object getPrimarykey() {
        return declaredSalesNo;
    }

    @Override
    public String getSaveError() {
        // Performs no field checks and returns the no-error message every time.
        return msgNoError();
    }
    
}
