/*
 * JPA entity for one row of the paymentsummary table: a customer payment header that owns its
 * Payment lines through the paymentNo relation. Every setter except setPaymentList records the old
 * value and fires a property change through the inherited changeSupport, so bound listeners follow
 * each edit. The constructor stamps the current login user and the current time, and sets status
 * to 'N'. setPaid moves status between 'N' and 'A' and fills or clears the approver stamp.
 * getSaveError checks the header fields first and only then hands paymentList to the base
 * overload.
 */
package entity;

import common.LoginInfo;

import java.io.Serializable;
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
import javax.persistence.Transient;

@Entity
@Table(name = "paymentsummary")
@NamedQueries(
{
    @NamedQuery(name = "Paymentsummary.findAll", query = "SELECT p FROM Paymentsummary p")
})
public class Paymentsummary extends BaseEntity implements Serializable
{
    @Transient
    private static final long serialVersionUID = 1L;
    // Primary key of up to 15 characters with no generated value, so the caller must assign it
    // before persisting; equals, hashCode and getPrimarykey all depend on it.
    @Id
    @Basic(optional = false)
    @Column(name = "PaymentNo", nullable = false, length = 15)
    private String paymentNo;
    // Holds the whole Customer entity, joined on the CustomerCode column, not a code string.
    @JoinColumn(name = "CustomerCode", referencedColumnName = "CustomerCode", nullable = false)
    @ManyToOne(optional = false)
    private Customer customerCode;
    @Basic(optional = false)
    @Column(name = "PaymentDate", nullable = false)
    @Temporal(TemporalType.TIMESTAMP)
    private Date paymentDate;
    @Column(name = "DocumentNo")
    private String documentNo;
    // A char that is never set stays 0, which getSaveError reports as a missing payment type; 'C'
    // is the only value that also requires bank, check number and deposit date.
    @Basic(optional = false)
    @Column(name = "PaymentType", nullable = false)
    private char paymentType;
    @JoinColumn(name = "BankCode", referencedColumnName = "bankCode")
    @ManyToOne
    private Bank bankCode;
    @Column(name = "CheckNo", length = 45)
    private String checkNo;
    @Column(name = "DepositDate")
    @Temporal(TemporalType.TIMESTAMP)
    private Date depositDate;
    @JoinColumn(name = "PreparedBy", referencedColumnName = "UserCode", nullable = false)
    @ManyToOne(optional = false)
    private User preparedBy;
    @Basic(optional = false)
    @Column(name = "PreparedDate", nullable = false)
    @Temporal(TemporalType.TIMESTAMP)
    private Date preparedDate;
    // Filled by setPaid(true) and cleared by setPaid(false), together with approvedDate.
    @JoinColumn(name = "ApprovedBy", referencedColumnName = "UserCode")
    @ManyToOne
    private User approvedBy;
    @Column(name = "ApprovedDate")
    @Temporal(TemporalType.TIMESTAMP)
    private Date approvedDate;
    @Basic(optional = false)
    @Column(name = "Type", nullable = false)
    private char type;
    // getPaid maps 'N' to false and 'A' to true; any other value makes it return null.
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
    // Payment.paymentNo owns the join, and CascadeType.ALL carries persist, merge and remove from
    // this header to its lines; the constructor leaves the list null until it is set or loaded.
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "paymentNo")
    private List<Payment> paymentList;

    public Paymentsummary()
    {
        // create() runs before the stamps below, so these values are the ones left in place when
        // the constructor ends.
        create();
        preparedBy = LoginInfo.getUser();
        preparedDate = new Date();
        paymentDate = new Date();
        // 'N' makes a new summary read as unpaid through getPaid.
        status = 'N';
    }

    public String getPaymentNo()
    {
        return paymentNo;
    }

    public void setPaymentNo(String paymentNo)
    {
        String oldPaymentNo = this.paymentNo;
        this.paymentNo = paymentNo;
        changeSupport.firePropertyChange("paymentNo", oldPaymentNo, paymentNo);
    }

    public Customer getCustomerCode()
    {
        return customerCode;
    }

    public void setCustomerCode(Customer customerCode)
    {
        Customer oldCustomerCode = this.customerCode;
        this.customerCode = customerCode;
        changeSupport.firePropertyChange("customerCode", oldCustomerCode, customerCode);
    }

    public Date getPaymentDate()
    {
        return paymentDate;
    }

    public void setPaymentDate(Date paymentDate)
    {
        Date oldPaymentDate = this.paymentDate;
        this.paymentDate = paymentDate;
        changeSupport.firePropertyChange("paymentDate", oldPaymentDate, paymentDate);
    }

    public String getDocumentNo()
    {
        return documentNo;
    }

    public void setDocumentNo(String documentNo)
    {
        String oldDocumentNo = this.documentNo;
        this.documentNo = documentNo;
        changeSupport.firePropertyChange("documentNo", oldDocumentNo, documentNo);
    }

    public char getPaymentType()
    {
        return paymentType;
    }

    public void setPaymentType(char paymentType)
    {
        char oldPaymentType = this.paymentType;
        this.paymentType = paymentType;
        // The type event fires before the clearing, so listeners see the new type first and then
        // one event for each cleared field.
        changeSupport.firePropertyChange("paymentType", oldPaymentType, paymentType);
        
        //if payment type is not 'C'
        //clear the bank, check no and deposit date
        if(this.paymentType!='C')
        {
            setBankCode(null);
            setCheckNo(null);
            setDepositDate(null);
        }
    }

    public Bank getBankCode()
    {
        return bankCode;
    }

    public void setBankCode(Bank bankCode)
    {
        Bank oldBankCode = this.bankCode;
        this.bankCode = bankCode;
        changeSupport.firePropertyChange("bankCode", oldBankCode, bankCode);
    }

    public String getCheckNo()
    {
        return checkNo;
    }

    public void setCheckNo(String checkNo)
    {
        String oldCheckNo = this.checkNo;
        this.checkNo = checkNo;
        changeSupport.firePropertyChange("checkNo", oldCheckNo, checkNo);
    }

    public Date getDepositDate()
    {
        return depositDate;
    }

    public void setDepositDate(Date depositDate)
    {
        Date oldDepositDate = this.depositDate;
        this.depositDate = depositDate;
        changeSupport.firePropertyChange("depositDate", oldDepositDate, depositDate);
    }

    public User getPreparedBy()
    {
        return preparedBy;
    }

    public void setPreparedBy(User preparedBy)
    {
        User oldPreparedBy = this.preparedBy;
        this.preparedBy = preparedBy;
        changeSupport.firePropertyChange("preparedBy", oldPreparedBy, preparedBy);
    }

    public Date getPreparedDate()
    {
        return preparedDate;
    }

    public void setPreparedDate(Date preparedDate)
    {
        Date oldPreparedDate = this.preparedDate;
        this.preparedDate = preparedDate;
        changeSupport.firePropertyChange("preparedDate", oldPreparedDate, preparedDate);
    }

    public User getApprovedBy()
    {
        return approvedBy;
    }

    public void setApprovedBy(User approvedBy)
    {
        User oldApprovedBy = this.approvedBy;
        this.approvedBy = approvedBy;
        changeSupport.firePropertyChange("approvedBy", oldApprovedBy, approvedBy);
    }

    public Date getApprovedDate()
    {
        return approvedDate;
    }

    public void setApprovedDate(Date approvedDate)
    {
        Date oldApprovedDate = this.approvedDate;
        this.approvedDate = approvedDate;
        changeSupport.firePropertyChange("approvedDate", oldApprovedDate, approvedDate);
    }
    
    public Double getTotalAmount()
    {
        // Sums paidAmount over the lines; for example, lines of 100.0 and 50.5 give 150.5, and an
        // empty list gives 0.0.
        Double total = 0d;
        for (int i = 0; i < getPaymentList().size(); i++) 
        {
            total += getPaymentList().get(i).getPaidAmount();
        }
        return total;
    }

    public char getType()
    {
        return type;
    }

    public void setType(char type)
    {
        char oldType = this.type;
        this.type = type;
        changeSupport.firePropertyChange("type", oldType, type);
    }

    public char getStatus()
    {
        return status;
    }

    public void setStatus(char status)
    {
        char oldStatus = this.status;
        this.status = status;
        changeSupport.firePropertyChange("status", oldStatus, status);
    }
    
    public Boolean getPaid()
    {
        // Turns the stored status into a three-state flag for binding.
        if(this.status=='N')
        {
            return false;
        }
        else if(this.status=='A')
        {
            return true;
        }
        return null;
    }

    public void setPaid(Boolean paid)
    {
        // Read before any change so the final "paid" event carries the true before and after
        // values.
        Boolean oldPaid = getPaid();
        
        // A null argument leaves status and approver untouched and fires nothing.
        if(paid==null) return;
        
        if(paid)
        {
            // Approving records the logged-in user and the current time as the approver stamp.
            setStatus('A');
            setApprovedBy(LoginInfo.getUser());
            setApprovedDate(new Date());
        }
        else
        {
            // Reverting to 'N' clears both approval fields so no stale approver remains.
            setStatus('N');
            setApprovedBy(null);
            setApprovedDate(null);
        }
        
        // Fired after the status and approver events, as a derived property computed again from
        // the new status.
        changeSupport.firePropertyChange("paid", oldPaid, getPaid());
    }

    @Override
    public String getCreatedID()
    {
        return createdID;
    }

    @Override
    public void setCreatedID(String createdID)
    {
        String oldCreatedID = this.createdID;
        this.createdID = createdID;
        changeSupport.firePropertyChange("createdID", oldCreatedID, createdID);
    }

    @Override
    public Date getCreatedDate()
    {
        return createdDate;
    }

    @Override
    public void setCreatedDate(Date createdDate)
    {
        Date oldCreatedDate = this.createdDate;
        this.createdDate = createdDate;
        changeSupport.firePropertyChange("createdDate", oldCreatedDate, createdDate);
    }

    @Override
    public String getUpdatedID()
    {
        return updatedID;
    }

    @Override
    public void setUpdatedID(String updatedID)
    {
        String oldUpdatedID = this.updatedID;
        this.updatedID = updatedID;
        changeSupport.firePropertyChange("updatedID", oldUpdatedID, updatedID);
    }

    @Override
    public Date getUpdatedDate()
    {
        return updatedDate;
    }

    @Override
    public void setUpdatedDate(Date updatedDate)
    {
        Date oldUpdatedDate = this.updatedDate;
        this.updatedDate = updatedDate;
        changeSupport.firePropertyChange("updatedDate", oldUpdatedDate, updatedDate);
    }

    public List<Payment> getPaymentList()
    {
        return paymentList;
    }

    public void setPaymentList(List<Payment> paymentList)
    {
        this.paymentList = paymentList;
    }

    @Override
    public int hashCode()
    {
        int hash = 0;
        // Based on paymentNo alone, so every instance whose key is still null hashes to 0.
        hash += (paymentNo != null ? paymentNo.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object)
    {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Paymentsummary))
        {
            return false;
        }
        
        Paymentsummary other = (Paymentsummary) object;
        // Two summaries are equal when both keys are null or both keys are equal strings; other
        // fields are ignored.
        if ((this.paymentNo == null && other.paymentNo != null) || (this.paymentNo != null && !this.paymentNo.equals(other.paymentNo)))
        {
            return false;
        }
        return true;
    }

    @Override
    public String toString()
    {
        return "entity.Paymentsummary[ paymentNo=" + paymentNo + " ]";
    }

    @Override
    public Object getPrimarykey()
    {
        // Gives the base class the key value, paymentNo.
        return paymentNo;
    }

    @Override
    public String getSaveError()
    {
        // Checks run in a fixed order and only the first failure is returned; a summary with
        // neither customer nor payment date reports only "Customer". documentNo is checked only
        // for null, so an empty string passes, while checkNo also rejects an empty string.
        if(customerCode==null)
            return msgValueRequired("Customer");
        else if (paymentDate==null)
            return msgValueRequired("Payment Date");
        else if(documentNo==null)
            return msgValueRequired("Document No.");
        else if(paymentType==0)
            return msgValueRequired("Payment Type");
        else if(paymentType=='C')
        {
            // These three checks apply only to check payments ('C'); other types skip them because
            // setPaymentType has already nulled these fields.
            if(bankCode==null)
                return msgValueRequired("Bank");
            else if(checkNo==null||checkNo.isEmpty())
                return msgValueRequired("Check No.");
            else if(depositDate==null)
                return msgValueRequired("Deposit Date");
        }
        // Reached only when every header check passes; the result is whatever the base overload
        // returns for paymentList.
        return getSaveError(paymentList);
    }
    
}
