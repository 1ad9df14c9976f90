/*
 * JPA entity mapped to the declaredsalesdetails table, with one row per declared sales amount
 * under a Declaredsalessummary. The database generates its numeric id, and equality, hashing and
 * the primary key all rest on that id. The setters store each value and then report the old and
 * new values through the base class's changeSupport. getSaveError checks that an amount is
 * present, and compareTo gives no ordering.
 */
package entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Entity class for storing data about declared sales details.
 */
@Entity
@Table(name = "declaredsalesdetails")
@NamedQueries({
    // Loads every detail row from every summary; callers filter or group by declaredSalesNo
    // themselves.
    @NamedQuery(name = "Declaredsalesdetails.findAll", query = "SELECT d FROM Declaredsalesdetails d")
})
public class Declaredsalesdetails extends BaseEntity implements Serializable,Comparable {
    private static final long serialVersionUID = 1L;
    // Filled in by the database on insert, so it stays null on new objects until they are
    // persisted.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "DeclaredSalesID", nullable = false)
    private Long declaredSalesID;
    @Basic(optional = false)
    @Column(name = "Amount", nullable = false)
    private Double amount;
    @Basic(optional = false)
    @Column(name = "CreatedDate", nullable = false)
    @Temporal(TemporalType.TIMESTAMP)
    private Date createdDate;
    @Column(name = "UpdatedDate")
    @Temporal(TemporalType.TIMESTAMP)
    private Date updatedDate;
    
    @Basic(optional = false)
    @Column(name = "CreatedID", nullable = false, length = 15)
    private String createdID;
    @Column(name = "UpdatedID", length = 15)
    private String updatedID;
    // Required owner, joined on the DeclaredSalesNo column of both tables; toString shows this
    // summary while it is set.
    @JoinColumn(name = "DeclaredSalesNo", referencedColumnName = "DeclaredSalesNo", nullable = false)
    @ManyToOne(optional = false)
    private Declaredsalessummary declaredSalesNo;
    @Basic(optional = false)
    @Column(name = "Date", nullable = false)
    @Temporal(TemporalType.TIMESTAMP)
    private Date date;
    // No constructor sets this field, so it stays null until setNoIssuedSales is called, although
    // the column does not allow null.
    @Column(name = "NoIssuedSales", nullable = false)
    private Double noIssuedSales;

    // Calls create() from the base class, then starts the amount at 0 so getSaveError passes, and
    // sets the date to the current time.
    public Declaredsalesdetails() {
        create();
        amount = 0d;
        date = new Date();
    }

    // Like the two-argument constructor below, it skips create() and leaves date null; this one
    // also leaves amount null, which getSaveError rejects.
    public Declaredsalesdetails(Long declaredSalesID) {
        this.declaredSalesID = declaredSalesID;
    }

    public Declaredsalesdetails(Long declaredSalesID, Double amount) {
        this.declaredSalesID = declaredSalesID;
        this.amount = amount;
    }

    public Long getDeclaredSalesID() {
        return declaredSalesID;
    }

    public void setDeclaredSalesID(Long declaredSalesID) {
        Long oldDeclaredSalesID = this.declaredSalesID;
        this.declaredSalesID = declaredSalesID;
        changeSupport.firePropertyChange("declaredSalesID", oldDeclaredSalesID, declaredSalesID);
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        Double oldAmount = this.amount;
        this.amount = amount;
        changeSupport.firePropertyChange("amount", oldAmount, amount);
    }

    public Double getNoIssuedSales() {
        return noIssuedSales;
    }

    public void setNoIssuedSales(Double noIssuedSales) {
        Double oldNoIssuedSales = this.noIssuedSales;
        this.noIssuedSales = noIssuedSales;
        changeSupport.firePropertyChange("noIssuedSales", oldNoIssuedSales, noIssuedSales);
    }

    public Declaredsalessummary getDeclaredSalesNo() {
        return declaredSalesNo;
    }

    public void setDeclaredSalesNo(Declaredsalessummary declaredSalesNo) {
        Declaredsalessummary oldDeclaredSalesNo = this.declaredSalesNo;
        this.declaredSalesNo = declaredSalesNo;
        changeSupport.firePropertyChange("declaredSalesNo", oldDeclaredSalesNo, declaredSalesNo);
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        Date oldDate = this.date;
        this.date = date;
        changeSupport.firePropertyChange("date", oldDate, date);
    }

    // Uses only the generated id, so every unsaved detail hashes to 0.
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (declaredSalesID != null ? declaredSalesID.hashCode() : 0);
        return hash;
    }

    // With a null id on both sides the result is true, so any two unsaved details count as equal
    // until the database assigns their ids.
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Declaredsalesdetails)) {
            return false;
        }
        Declaredsalesdetails other = (Declaredsalesdetails) object;
        if ((this.declaredSalesID == null && other.declaredSalesID != null) || (this.declaredSalesID != null && !this.declaredSalesID.equals(other.declaredSalesID))) {
            return false;
        }
        return true;
    }

    // The summary's text, or the id while no summary is set, as after any constructor.
    @Override
    public String toString() {
        return declaredSalesNo != null ? declaredSalesNo.toString() : "entity.Declaredsalesdetails[ declaredSalesID=" + declaredSalesID + " ]";
    }

    @Override
    public Object getPrimarykey() {
        return declaredSalesID;
    }

    // Reports a missing amount through msgValueRequired("Amount"). For example, the id-only
    // constructor leaves amount null and fails here, while the no-argument constructor sets 0 and
    // passes.
    @Override
    public String getSaveError() {
        if (amount == null)
        return msgValueRequired("Amount");
        return msgNoError();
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
        changeSupport.firePropertyChange("updatedID", oldUpdatedID, updatedID);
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

    // Every pair compares as equal, so a stable sort such as Collections.sort leaves a list of
    // details in its input order.
    @Override
    public int compareTo(Object t) {
        return 0;
    }


}
