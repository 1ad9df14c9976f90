/*
 * Maps one receiving header row together with its Receiving lines, keyed by a receiving number
 * assigned by the caller. The no-argument constructor fills the header from LoginInfo and the
 * current time, and the number-only constructor leaves every field unset. Every setter except
 * setReceivingList passes old and new values to changeSupport. getSaveError validates the header
 * in a fixed order and then passes receivingList to the inherited getSaveError(List) for the
 * lines. Equality, hashing and toString all go by the receiving number.
 */
package entity;

import common.LoginInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Receiving header keyed by ReceivingNo. "RR-" receivings are created on the central database (a
 * transfer from WithdrawalEntry creates one of type 'B') and pulled by their site; "AS" repacks are
 * created on a branch and pushed with their same-number withdrawal summary.
 */
@Entity
@Table(name = "receivingsummary")
@NamedQueries({
    // Returns every receiving header, sent or unsent, with no filter.
    @NamedQuery(name = "Receivingsummary.findAll", query = "SELECT r FROM Receivingsummary r")})
public class Receivingsummary extends BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;
    // Nothing generates this key, so receivingNo must be set before persisting.
    @Id
    @Basic(optional = false)
    @Column(name = "ReceivingNo", nullable = false, length = 15)
    private String receivingNo;
    // 'B' marks a receiving created by a transfer between sites.
    @Column(name = "Type")
    private Character type;
    // getSaveError rejects any date later than the moment of the check, so even a timestamp
    // slightly in the future fails.
    @Basic(optional = false)
    @Column(name = "DocumentDate", nullable = false)
    @Temporal(TemporalType.TIMESTAMP)
    private Date documentDate;
    // Defaulted to now by the no-argument constructor, and never checked by getSaveError.
    @Column(name = "DeliveryDate")
    @Temporal(TemporalType.TIMESTAMP)
    private Date deliveryDate;
    // Like deliveryDate, it gets a default but no validation.
    @Column(name = "ActualReceivedDate")
    @Temporal(TemporalType.TIMESTAMP)
    private Date actualReceivedDate;
    // Optional; getSaveError only rejects a value that lies in the future.
    @Column(name = "ApprovedDate")
    @Temporal(TemporalType.TIMESTAMP)
    private Date approvedDate;
    // Free text of up to 45 characters, with no validation here.
    @Column(name = "ReceiptNo", length = 45)
    private String receiptNo;
    // The withdrawal a transfer receiving came from.
    @Column(name = "RefWithdrawal", length = 15)
    private String refWithdrawal;
    // The number-only constructor leaves this primitive at the char zero value instead of 'A'.
    @Basic(optional = false)
    @Column(name = "Status", nullable = false)
    private char status;
    // A primitive boolean, so it is false in both constructors unless setSent is called.
    @Basic(optional = false)
    @Column(name = "Sent", nullable = false)
    private boolean sent;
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
    // Nullable, and getSaveError does not require it.
    @JoinColumn(name = "SupplierCode", referencedColumnName = "SupplierCode")
    @ManyToOne
    private Supplier supplierCode;
    // Required both by the column and by getSaveError, which checks it before anything else.
    @JoinColumn(name = "SiteCode", referencedColumnName = "SiteCode", nullable = false)
    @ManyToOne(optional = false)
    private Site siteCode;
    // Required at the column, but getSaveError does not check it, so the not-null constraint is
    // its only check.
    @JoinColumn(name = "PreparedBy", referencedColumnName = "UserCode", nullable = false)
    @ManyToOne(optional = false)
    private User preparedBy;
    // The Receiving side owns the join through its receivingNo field. CascadeType.ALL lets one
    // persist of the header insert every line, which the syncs rely on.
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "receivingNo")
    private List<Receiving> receivingList;

    // Defaults for a new receiving: stamped and prepared by the current login, at the login site,
    // dated now, approved ('A') and not yet sent, with an empty line list. The transfer in
    // WithdrawalEntry sets only the number, type, site, supplier, dates and references, so these
    // defaults are what let its receiving be pulled by the destination site (DataSync.receiving
    // takes unsent 'A' receivings).
    public Receivingsummary() {
        create();
        status = 'A';
        sent = false;
        // Read once, when the object is built, so later changes to the login do not alter an
        // existing header.
        preparedBy = LoginInfo.getUser();
        siteCode = LoginInfo.getSite();
        // Each date gets its own new Date(), so the four values may differ by a few milliseconds
        // and no two fields share one mutable object.
        documentDate = new Date();
        deliveryDate = new Date();
        actualReceivedDate = new Date();
        approvedDate = new Date();
        // Gives callers a list to add lines to before the cascade persist; the number-only
        // constructor leaves this field null.
        receivingList = new ArrayList<Receiving>();
    }

    // Skips every default, so receivingList stays null.
    public Receivingsummary(String receivingNo) {
        this.receivingNo = receivingNo;
    }

    public String getReceivingNo() {
        return receivingNo;
    }

    public void setReceivingNo(String receivingNo) {
        String oldReceivingNo = this.receivingNo;
        this.receivingNo = receivingNo;
        changeSupport.firePropertyChange("receivingNo", oldReceivingNo, receivingNo);
    }

    public Character getType() {
        return type;
    }

    public void setType(Character type) {
        Character oldType = this.type;
        this.type = type;
        // Type is a nullable Character, unlike status, so a header may carry no type at all.
        changeSupport.firePropertyChange("type", oldType, type);
    }

    public Date getDocumentDate() {
        return documentDate;
    }

    public void setDocumentDate(Date documentDate) {
        Date oldDocumentDate = this.documentDate;
        this.documentDate = documentDate;
        changeSupport.firePropertyChange("documentDate", oldDocumentDate, documentDate);
    }

    public Date getDeliveryDate() {
        return deliveryDate;
    }

    public void setDeliveryDate(Date deliveryDate) {
        Date oldDeliveryDate = this.deliveryDate;
        this.deliveryDate = deliveryDate;
        changeSupport.firePropertyChange("deliveryDate", oldDeliveryDate, deliveryDate);
    }

    public Date getActualReceivedDate() {
        return actualReceivedDate;
    }

    public void setActualReceivedDate(Date actualReceivedDate) {
        Date oldActualReceivedDate = this.actualReceivedDate;
        this.actualReceivedDate = actualReceivedDate;
        changeSupport.firePropertyChange("actualReceivedDate", oldActualReceivedDate, actualReceivedDate);
    }

    public Date getApprovedDate() {
        return approvedDate;
    }

    public void setApprovedDate(Date approvedDate) {
        Date oldApprovedDate = this.approvedDate;
        this.approvedDate = approvedDate;
        changeSupport.firePropertyChange("approvedDate", oldApprovedDate, approvedDate);
    }

    public String getReceiptNo() {
        return receiptNo;
    }

    public void setReceiptNo(String receiptNo) {
        String oldReceiptNo = this.receiptNo;
        this.receiptNo = receiptNo;
        changeSupport.firePropertyChange("receiptNo", oldReceiptNo, receiptNo);
    }

    public String getRefWithdrawal() {
        return refWithdrawal;
    }

    public void setRefWithdrawal(String refWithdrawal) {
        String oldRefWithdrawal = this.refWithdrawal;
        this.refWithdrawal = refWithdrawal;
        changeSupport.firePropertyChange("refWithdrawal", oldRefWithdrawal, refWithdrawal);
    }

    public char getStatus() {
        return status;
    }

    public void setStatus(char status) {
        char oldStatus = this.status;
        this.status = status;
        // The chars are boxed to Character for the event, so listeners receive Character values.
        changeSupport.firePropertyChange("status", oldStatus, status);
    }

    public boolean isSent() {
        return sent;
    }

    public void setSent(boolean sent) {
        boolean oldSent = this.sent;
        this.sent = sent;
        // The booleans are boxed for the event.
        changeSupport.firePropertyChange("sent", oldSent, sent);
    }

    public Supplier getSupplierCode() {
        return supplierCode;
    }

    public void setSupplierCode(Supplier supplierCode) {
        Supplier oldSupplierCode = this.supplierCode;
        this.supplierCode = supplierCode;
        changeSupport.firePropertyChange("supplierCode", oldSupplierCode, supplierCode);
    }

    public Site getSiteCode() {
        return siteCode;
    }

    public void setSiteCode(Site siteCode) {
        Site oldSiteCode = this.siteCode;
        this.siteCode = siteCode;
        changeSupport.firePropertyChange("siteCode", oldSiteCode, siteCode);
    }

    public User getPreparedBy() {
        return preparedBy;
    }

    public void setPreparedBy(User preparedBy) {
        User oldPreparedBy = this.preparedBy;
        this.preparedBy = preparedBy;
        changeSupport.firePropertyChange("preparedBy", oldPreparedBy, preparedBy);
    }

    public List<Receiving> getReceivingList() {
        // Returns the field itself, so adding or removing through it changes which lines a
        // cascading persist or merge touches.
        return receivingList;
    }

    // Replacing the list fires no event.
    public void setReceivingList(List<Receiving> receivingList) {
        // The Receiving side owns the join, so each line added must also have its receivingNo set
        // to this header, or the link is not stored.
        this.receivingList = receivingList;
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
        // Only the number is hashed, so a header built without a number hashes to 0.
        hash += (receivingNo != null ? receivingNo.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Receivingsummary)) {
            return false;
        }
        Receivingsummary other = (Receivingsummary) object;
        // For example two headers both numbered RR-1 are equal even if their lists or sent flags
        // differ.
        if ((this.receivingNo == null && other.receivingNo != null) || (this.receivingNo != null && !this.receivingNo.equals(other.receivingNo))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Returns null for a header with no number.
        return receivingNo;
    }

    @Override
    public Object getPrimarykey() {
        return receivingNo;
    }

    // Only the first failing check is reported; line checks run when the header passes.
    @Override
    public String getSaveError() {
        if (siteCode == null) {
            return msgValueRequired("Site");
        } else if (documentDate == null) {
            // The null test comes first, so the after() call below never runs on a null date.
            return msgValueRequired("Document Date");
        } else if (documentDate.after(new Date())) {
            // Compared with a new Date() taken at check time: a document dated tomorrow fails, one
            // dated a minute ago passes.
            return msgValueCannotBeLater("Document Date", "Today");
        } else if (approvedDate != null && approvedDate.after(new Date())) {
            // A null approval date passes; only a date after now is rejected.
            return msgValueCannotBeLater("Approved Date", "Today");
        }
        // Reached only when every header check passes; whatever the inherited list check returns
        // becomes this method's result.
        return getSaveError(receivingList);
    }
}
