/*
 * Maps a row of the bookletdetail table, a detail row of a Booklet, to a JPA entity whose key the
 * database generates. It holds many-to-one links to its Booklet and to a Paymentsummary, and each
 * setter fires a change event through BaseEntity's changeSupport. Equality and hashing rest on the
 * generated ID, and its validation always succeeds.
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

@Entity
@Table(name = "bookletdetail")
@NamedQueries({
    @NamedQuery(name = "Bookletdetail.findAll", query = "SELECT b FROM Bookletdetail b")})
public class Bookletdetail extends BaseEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    // The database identity column assigns the ID on insert, so a new object has a null ID until
    // it is persisted and flushed.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "BookletID", nullable = false)
    private Long bookletID;
    @Column(name = "GcNo")
    private Integer gcNo;
    // Owning side of Booklet.bookletdetailList: this field's BookletNo column holds the link, so a
    // detail is tied to a booklet in the database only when this field is set, not merely by
    // adding it to the booklet's list.
    @JoinColumn(name = "BookletNo", referencedColumnName = "BookletNo")
    @ManyToOne
    private Booklet bookletNo;
    @Column(name = "WithdrawalNo", nullable = false)
    private String withdrawalNo;
    // Joins to Paymentsummary on its PaymentNo column; null means no payment row is linked.
    @JoinColumn(name = "PaymentNo", referencedColumnName = "PaymentNo")
    @ManyToOne
    private Paymentsummary paymentNo;

    // Leaves every field null and does not call create(), so no audit values are read or written
    // on construction.
    public Bookletdetail() {
    }

    public Bookletdetail(Long bookletID) {
        this.bookletID = bookletID;
    }

    public Long getBookletID() {
        return bookletID;
    }

    public void setBookletID(Long bookletID) {
        Long oldBookletID = this.bookletID;
        this.bookletID = bookletID;
        changeSupport.firePropertyChange("bookletID", oldBookletID, bookletID);
    }

    public Integer getGcNo() {
        return gcNo;
    }

    public void setGcNo(Integer gcNo) {
        Integer oldGcNo = this.gcNo;
        this.gcNo = gcNo;
        changeSupport.firePropertyChange("gcNo", oldGcNo, gcNo);
    }

    public Booklet getBookletNo() {
        return bookletNo;
    }

    public void setBookletNo(Booklet bookletNo) {
        Booklet oldBookletNo = this.bookletNo;
        this.bookletNo = bookletNo;
        changeSupport.firePropertyChange("bookletNo", oldBookletNo, bookletNo);
    }
    
    public String getWithdrawalNo() {
        return withdrawalNo;
    }

    public void setWithdrawalNo(String withdrawalNo) {
        String oldWithdrawalNo = this.withdrawalNo;
        this.withdrawalNo = withdrawalNo;
        changeSupport.firePropertyChange("withdrawalNo", oldWithdrawalNo, withdrawalNo);
    }

    public Paymentsummary getPaymentNo() {
        return paymentNo;
    }

    public void setPaymentNo(Paymentsummary paymentNo) {
        Paymentsummary oldPaymentNo = this.paymentNo;
        this.paymentNo = paymentNo;
        changeSupport.firePropertyChange("paymentNo", oldPaymentNo, paymentNo);
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // A detail not yet saved has a null ID and hashes to 0, so its hash changes after
        // persisting, for example from 0 to the hash of ID 42.
        hash += (bookletID != null ? bookletID.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Bookletdetail)) {
            return false;
        }
        Bookletdetail other = (Bookletdetail) object;
        // Two unsaved details, both with null IDs, compare equal.
        if ((this.bookletID == null && other.bookletID != null) || (this.bookletID != null && !this.bookletID.equals(other.bookletID))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "entity.Bookletdetail[ bookletID=" + bookletID + " ]";
    }

    @Override
    public Object getPrimarykey() {
        return bookletID;
    }

    // Always reports OK, so BaseEntity.getSaveError(List) never stops at a detail row; only an
    // empty list can fail there.
    @Override
    public String getSaveError() {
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
