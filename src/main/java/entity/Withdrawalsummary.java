/*
 * Maps one row of the withdrawalsummary table as a header that owns a list of Withdrawal lines,
 * with links to terms, customer, site and the preparing and approving users. Most setters fire
 * property change events through the inherited changeSupport, so bound listeners can see each
 * edit. The customer drives pricing: setting it copies the customer's discount and EWT flag, and
 * setDiscount and setEwt each tell every line to recomputeAmount. Totals are summed over the lines
 * whenever they are asked for. getSaveError checks the header fields and then the lines. The
 * no-argument constructor takes the preparing user and the site from LoginInfo, so it expects a
 * login to be in place.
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

@Entity
@Table(name = "withdrawalsummary")
@NamedQueries({
    // Loads every withdrawal summary, in no stated order.
    @NamedQuery(name = "Withdrawalsummary.findAll", query = "SELECT w FROM Withdrawalsummary w")})
public class Withdrawalsummary extends BaseEntity implements Serializable {

   private static final long serialVersionUID = 1L;
    // The primary key, at most 15 characters; equals, hashCode, toString and getPrimarykey all
    // depend only on this value.
    @Id
    @Basic(optional = false)
    @Column(name = "WithdrawalNo", nullable = false, length = 15)
    private String withdrawalNo;
    @Column(name = "DocumentNo")
    private String documentNo;
    @Column(name = "GcNo")
    private String gcNo;
    @Basic(optional = false)
    @Column(name = "DocumentDate", nullable = false)
    @Temporal(TemporalType.TIMESTAMP)
    private Date documentDate;
    @Column(name = "DeliveryDate")
    @Temporal(TemporalType.TIMESTAMP)
    private Date deliveryDate;
    @Column(name = "ApprovedDate")
    @Temporal(TemporalType.TIMESTAMP)
    private Date approvedDate;
    @Basic(optional = false)
    @Column(name = "Type", nullable = false)
    private Character type;
    // A primitive float, so it is never null. Each change to it makes every line recompute its
    // amount.
    @Column(name = "Discount")
    private float discount;
    @Column(name = "Cash")
    private Double cash;
    @Column(name = "GcAmount")
    private Double gcAmount;
    @Basic(optional = false)
    @Column(name = "EWT", nullable = false)
    private boolean ewt;
    @Basic(optional = false)
    @Column(name = "Sent", nullable = false)
    private boolean sent;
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
    // Cascade ALL applies persist, merge and remove on the summary to its lines as well. mappedBy
    // means each Withdrawal holds the foreign key in its own withdrawalNo field.
    @OneToMany(cascade=CascadeType.ALL, mappedBy = "withdrawalNo")
    private List<Withdrawal> withdrawalList;
    @JoinColumn(name = "TermCode", referencedColumnName = "TermCode", nullable = false)
    @ManyToOne(optional = false)
    private Terms termCode;
    @JoinColumn(name = "ApprovedBy", referencedColumnName = "UserCode")
    @ManyToOne
    private User approvedBy;
    @JoinColumn(name = "PreparedBy", referencedColumnName = "UserCode", nullable = false)
    @ManyToOne(optional = false)
    private User preparedBy;
    @JoinColumn(name = "CustomerCode", referencedColumnName = "CustomerCode")
    @ManyToOne
    private Customer customerCode;
    @JoinColumn(name = "SiteCode", referencedColumnName = "SiteCode", nullable = false)
    @ManyToOne(optional = false)
    private Site siteCode;
    @Column(name = "Transferred")
    private boolean transferred;
    @Column(name = "TransferredTo")
    private String transferedTo;

    public String getTransferedTo() {
        return transferedTo;
    }

    public void setTransferedTo(String transferedTo) {
        this.transferedTo = transferedTo;
    }

    // Fills defaults for a new summary: status 'N', type 'D', today's document and delivery dates,
    // zero discount and an empty line list. Only this constructor creates a list, and setDiscount
    // and setEwt loop over withdrawalList with no null check. With the other constructors, a list
    // must be set before either of those is called.
    public Withdrawalsummary() {
        create();
        status = 'N';
        preparedBy = LoginInfo.getUser();
        documentDate = new Date();
        ewt = false;
        sent = true;
        discount = 0;
        type = 'D';
        deliveryDate = new Date();
        withdrawalList = new ArrayList<Withdrawal>();
        siteCode = LoginInfo.getSite();
        transferred = false;
    }

    // Sets only the key. Every other field, withdrawalList included, keeps its Java default.
    public Withdrawalsummary(String withdrawalNo) {
        this.withdrawalNo = withdrawalNo;
    }

    // The Character status is unboxed into the char field, so a null status throws
    // NullPointerException here.
    public Withdrawalsummary(String withdrawalNo, Date documentDate, Character status, String createdID, Date createdDate) {
        this.withdrawalNo = withdrawalNo;
        this.documentDate = documentDate;
        this.status = status;
        this.createdID = createdID;
        this.createdDate = createdDate;
    }

    public boolean isTransferred() {
        return transferred;
    }

    public void setTransferred(boolean transferred) {
        this.transferred = transferred;
    }
    
    public String getWithdrawalNo() {
        return withdrawalNo;
    }

    public void setWithdrawalNo(String withdrawalNo) {
        String oldWithdrawalNo = this.withdrawalNo;
        this.withdrawalNo = withdrawalNo;
        changeSupport.firePropertyChange("withdrawalNo", oldWithdrawalNo, withdrawalNo);
    }

    public String getDocumentNo() {
        return documentNo;
    }

    public void setDocumentNo(String documentNo) {
        String oldDocumentNo = this.documentNo;
        this.documentNo = documentNo;
        changeSupport.firePropertyChange("documentNo", oldDocumentNo, documentNo);
    }

    public String getGcNo() {
        return gcNo;
    }

    public void setGcNo(String gcNo) {
        String oldGcNo = this.gcNo;
        this.gcNo = gcNo;
        changeSupport.firePropertyChange("gcNo", oldGcNo, gcNo);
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

    public Date getApprovedDate() {
        return approvedDate;
    }

    public void setApprovedDate(Date approvedDate) {
        Date oldApprovedDate = this.approvedDate;
        this.approvedDate = approvedDate;
        changeSupport.firePropertyChange("approvedDate", oldApprovedDate, approvedDate);
    }

    public Character getType() {
        return type;
    }

    public void setType(Character type) {
        Character oldType = this.type;
        this.type = type;
        changeSupport.firePropertyChange("type", oldType, type);
    }

    public float getDiscount() {
        return discount;
    }

    public void setDiscount(float discount) {
        float oldDiscount = this.discount;
        this.discount = discount;
        changeSupport.firePropertyChange("discount", oldDiscount, discount);
        // Runs after the event is fired, so listeners of "discount" are notified while the lines
        // still hold their old amounts.
        for (int i=0; i<this.withdrawalList.size(); i++)    
            this.withdrawalList.get(i).recomputeAmount();
    }

    public Double getCash() {
        return cash;
    }

    public void setCash(Double cash) {
        Double oldCash = this.cash;
        this.cash = cash;
        changeSupport.firePropertyChange("cash", oldCash, cash);
    }

    public Double getGcAmount() {
        return gcAmount;
    }

    public void setGcAmount(Double gcAmount) {
        Double oldGcAmount = this.gcAmount;
        this.gcAmount = gcAmount;
        changeSupport.firePropertyChange("gcAmount", oldGcAmount, gcAmount);
    }

    public boolean isEwt() {
        return ewt;
    }

    public void setEwt(boolean ewt) {
        boolean oldEwt = this.ewt;
        this.ewt = ewt;
        changeSupport.firePropertyChange("ewt", oldEwt, ewt);
        // Like setDiscount, this recomputes each line only after firing the "ewt" event.
        for (int i=0; i<this.withdrawalList.size(); i++)    
            this.withdrawalList.get(i).recomputeAmount();
    }

    public boolean isSent() {
        return sent;
    }

    public void setSent(boolean sent) {
        boolean oldSent = this.sent;
        this.sent = sent;
        changeSupport.firePropertyChange("sent", oldSent, sent);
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

    public List<Withdrawal> getWithdrawalList() {
        return withdrawalList;
    }

    // Unlike the other setters, this one fires no event and does not recompute line amounts.
    public void setWithdrawalList(List<Withdrawal> withdrawalList) {
        this.withdrawalList = withdrawalList;
    }
    
    // A null list counts as zero items.
    public int getNumberOfItems() {
        if (this.withdrawalList != null)
            return this.withdrawalList.size();
        else
            return 0;
    }
    
    // Adds up each line's stored amount and skips lines whose amount is null. For example, amounts
    // 100.0, null and 50.5 give 150.5. A null or empty list gives 0.0.
    public Double getTotalAmount() {
        Double totalAmount = 0.0;
        if (this.withdrawalList != null) 
            for (int i = 0; i < this.withdrawalList.size(); i++) {
                if(this.withdrawalList.get(i).getAmount()!= null)
                    totalAmount = totalAmount + this.withdrawalList.get(i).getAmount();
            }
        return totalAmount;
    }
    
    // Sums price times released quantity for each line and ignores the stored amount. A line
    // missing either value is skipped. For example, price 20.0 with quantity 3, plus a line with a
    // null price, gives 60.0.
    public Double getOrigTotalAmount() {
        Double totalAmount = 0.0;
        if (this.withdrawalList != null) 
            for (int i = 0; i < this.withdrawalList.size(); i++) {
                Withdrawal withdrawal = this.withdrawalList.get(i);
                if(withdrawal.getPrice() != null && withdrawal.getReleasedQuantity() != null)
                    totalAmount = totalAmount + withdrawal.getPrice() * withdrawal.getReleasedQuantity();
            }
        return totalAmount;
    }
    
    public Terms getTermCode() {
        return termCode;
    }

    public void setTermCode(Terms termCode) {
        Terms oldTermCode = this.termCode;
        this.termCode = termCode;
        changeSupport.firePropertyChange("termCode", oldTermCode, termCode);
    }

    public User getApprovedBy() {
        return approvedBy;
    }

    public void setApprovedBy(User approvedBy) {
        User oldApprovedBy = this.approvedBy;
        this.approvedBy = approvedBy;
        changeSupport.firePropertyChange("approvedBy", oldApprovedBy, approvedBy);
    }

    public User getPreparedBy() {
        return preparedBy;
    }

    public void setPreparedBy(User preparedBy) {
        User oldPreparedBy = this.preparedBy;
        this.preparedBy = preparedBy;
        changeSupport.firePropertyChange("preparedBy", oldPreparedBy, preparedBy);
    }

    public Customer getCustomerCode() {
        return customerCode;
    }

    public void setCustomerCode(Customer customerCode) {
        Customer oldCustomerCode = this.customerCode;
        this.customerCode = customerCode;
        changeSupport.firePropertyChange("customerCode", oldCustomerCode, customerCode);
        // Runs after the "customerCode" event is fired. A null customer leaves the current
        // discount and EWT flag as they are.
        setDiscountAndEWT();
    }

    public Site getSiteCode() {
        return siteCode;
    }

    public void setSiteCode(Site siteCode) {
        Site oldSiteCode = this.siteCode;
        this.siteCode = siteCode;
        changeSupport.firePropertyChange("siteCode", oldSiteCode, siteCode);
    }

    // Uses only the key, so it agrees with equals; a null key hashes to 0.
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (withdrawalNo != null ? withdrawalNo.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Withdrawalsummary)) {
            return false;
        }
        Withdrawalsummary other = (Withdrawalsummary) object;
        // Two summaries whose keys are both null pass this test and compare equal.
        if ((this.withdrawalNo == null && other.withdrawalNo != null) || (this.withdrawalNo != null && !this.withdrawalNo.equals(other.withdrawalNo))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Returns the key, which is null until one is assigned.
        return withdrawalNo;
    }

    @Override
    public Object getPrimarykey() {
        return this.withdrawalNo;
    }

    // Returns the message for the first failed check, in this order: customer, document date,
    // approved date, delivery date, site. Customer and delivery date may be empty only when type
    // is 'S'; a null type is checked first and treated as needing them. Both date checks compare
    // against the clock at the moment of the call, and approvedDate may be null. When all header
    // checks pass, the line list goes to the inherited overload.
    @Override
    public String getSaveError() {
        if(customerCode == null && (type == null || type != 'S'))
            return msgValueRequired("Customer");
        else if(documentDate == null)
            return msgValueRequired("Document Date");
        else if(this.documentDate.after(new Date()))
            return msgValueCannotBeLater("Document Date", "Today");
        else if(approvedDate != null && approvedDate.after(new Date()))
            return msgValueCannotBeLater("Approved Date", "Today");
        else if(deliveryDate == null && (type == null || type != 'S'))
            return msgValueRequired("Delivery Date");
        else if(siteCode == null)
            return msgValueRequired("Site");
        return getSaveError(withdrawalList);
    }
    
    // Calls setDiscount and then setEwt. Each one loops over all lines, so one customer change
    // recomputes every line twice.
    private void setDiscountAndEWT(){
        if (customerCode != null) {
            setDiscount(customerCode.getDiscount());
            setEwt(customerCode.isEwt());
        }
    }
    
    // After the inherited registration, clears sent and registers each line as well, so edits to
    // the lines are tracked too. A null list is skipped.
    @Override
    public void addUpdateListener() {
        super.addUpdateListener();
        sent = false;
        if(withdrawalList != null)
            for (int i = 0; i < withdrawalList.size(); i++) 
                withdrawalList.get(i).addUpdateListener();
    }    

    // The flag is cleared before the inherited update runs, so that update already sees sent as
    // false.
    @Override
    public void update() {
        if(status == 'A')
            sent = false;
        super.update();
    }
    
}
