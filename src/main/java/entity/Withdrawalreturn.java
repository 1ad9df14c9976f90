/*
 * Persistent return document that groups withdrawal lines for one customer; each line links back
 * through its own returnNo. The no-arg constructor fills defaults for a new return. getTotalAmount
 * sums the lines' amounts and stores the sum in amount. addUpdateListener passes registration down
 * to each line. Most setters fire property change events through the inherited changeSupport; the
 * setters for preparedBy, preparedDate and withdrawalList do not.
 */
package entity;

import common.LoginInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.Basic;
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
@Table(name = "withdrawalreturn")
@NamedQueries({
        @NamedQuery(name = "Withdrawalreturn.findAll", query = "SELECT r FROM Withdrawalreturn r")})
public class Withdrawalreturn extends BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;
    // Primary key supplied by the application rather than generated; hashCode, equals and
    // getPrimarykey use only this.
    @Id
    @Basic(optional = false)
    @Column(name = "ReturnNo", nullable = false, length = 15)
    private String returnNo;

    // Defaults for a new return: status 'N', return and prepared dates set to now, preparer taken
    // from LoginInfo, and an empty line list so getTotalAmount and addUpdateListener have
    // something to iterate.
    public Withdrawalreturn() {
        super.create();
        returnDate=new Date();
        status='N';
        withdrawalList=new ArrayList<Withdrawal>();
        preparedBy=LoginInfo.getUser();
        preparedDate=new Date();

    }
    // Mapped with optional = false, and getSaveError also refuses to save without it.
    @JoinColumn(name = "CustomerCode", referencedColumnName = "CustomerCode")
    @ManyToOne(optional = false)
    private Customer customerCode;
    @Basic(optional = false)
    @Column(name = "ReturnDate", nullable = false)
    @Temporal(TemporalType.TIMESTAMP)
    private Date returnDate;
    @JoinColumn(name="PreparedBy", referencedColumnName="UserCode")
    @ManyToOne
    private User preparedBy;
    @Column(name = "PreparedDate")
    @Temporal(TemporalType.TIMESTAMP)
    private Date preparedDate;
    @JoinColumn(name = "ApprovedBy", referencedColumnName = "UserCode")
    @ManyToOne
    private User approvedBy;
    @Column(name = "ApprovedDate")
    @Temporal(TemporalType.TIMESTAMP)
    private Date approvedDate;
    // Primitive, so it reads 0 rather than null until set; getTotalAmount overwrites it with the
    // lines' sum.
    @Basic(optional = false)
    @Column(name = "Amount", nullable = false)
    private double amount;
    @Column(name = "Remarks", length = 45)
    private String remarks;
    // Primitive char that the no-arg constructor starts at 'N'; the single-argument constructor
    // leaves it at the char default.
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
    // Inverse side of Withdrawal.returnNo with no cascade, so adding a line here alone does not
    // write its ReturnNo column.
    @OneToMany(mappedBy = "returnNo")
    private List<Withdrawal> withdrawalList;

    // Leaves every other field unset, including a null withdrawalList, which getTotalAmount and
    // addUpdateListener both check for.
    public Withdrawalreturn(String returnNo) {
        this.returnNo = returnNo;
    }

    public Withdrawalreturn(String returnNo, Customer customerCode, Date returnDate, double amount, char status, String createdID, Date createdDate) {
        this.returnNo = returnNo;
        this.customerCode = customerCode;
        this.returnDate = returnDate;
        this.amount = amount;
        this.status = status;
        this.createdID = createdID;
        this.createdDate = createdDate;
    }

    public String getReturnNo() {
        return returnNo;
    }

    public void setReturnNo(String returnNo) {
        String oldReturnNo = this.returnNo;
        this.returnNo = returnNo;
        changeSupport.firePropertyChange("returnNo", oldReturnNo, returnNo);
    }

    public Customer getCustomerCode() {
        return customerCode;
    }

    public void setCustomerCode(Customer customerCode) {
        Customer oldCustomerCode = this.customerCode;
        this.customerCode = customerCode;
        changeSupport.firePropertyChange("customerCode", oldCustomerCode, customerCode);
    }

    public Date getReturnDate() {
        return returnDate;
    }

    public void setReturnDate(Date returnDate) {
        Date oldReturnDate = this.returnDate;
        this.returnDate = returnDate;
        changeSupport.firePropertyChange("returnDate", oldReturnDate, returnDate);
    }

    public User getPreparedBy() {
        return preparedBy;
    }

    // Fires no change event, unlike most setters here.
    public void setPreparedBy(User preparedBy) {
        this.preparedBy = preparedBy;
    }

    public Date getPreparedDate() {
        return preparedDate;
    }

    public void setPreparedDate(Date preparedDate) {
        this.preparedDate = preparedDate;
    }

    public User getApprovedBy() {
        return approvedBy;
    }

    public void setApprovedBy(User approvedBy) {
        User oldApprovedBy=this.approvedBy;
        this.approvedBy = approvedBy;
        changeSupport.firePropertyChange("approvedBy", oldApprovedBy, approvedBy);
    }

    public Date getApprovedDate() {
        return approvedDate;
    }

    public void setApprovedDate(Date approvedDate) {
        Date oldApprovedDate = this.approvedDate;
        this.approvedDate = approvedDate;
        changeSupport.firePropertyChange("approvedDate", oldApprovedDate, approvedDate);
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        double oldAmount = this.amount;
        this.amount = amount;
        changeSupport.firePropertyChange("amount", oldAmount, amount);
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        String oldRemarks = this.remarks;
        this.remarks = remarks;
        changeSupport.firePropertyChange("remarks", oldRemarks, remarks);
    }

    public Double getTotalAmount() {

        Double totalAmount = 0D;

        if(withdrawalList!=null)
            for (int i = 0; i < withdrawalList.size(); i++) {
                if(withdrawalList.get(i).getAmount()!=null){
                    totalAmount += withdrawalList.get(i).getAmount();
                }
            }

        setAmount(totalAmount);
        return totalAmount;
    }

    public char getStatus() {
        return status;
    }

    public void setStatus(char status) {
        char oldStatus = this.status;
        this.status = status;
        changeSupport.firePropertyChange("status", oldStatus, status);
    }

    public List<Withdrawal> getWithdrawalList() {
        return withdrawalList;
    }

    public void setWithdrawalList(List<Withdrawal> withdrawalList) {
        this.withdrawalList = withdrawalList;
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
        hash += (returnNo != null ? returnNo.hashCode() : 0);
        return hash;
    }

    // Compares only returnNo, so two returns that both have a null returnNo are equal.
    @Override
    public boolean equals(Object object) {
      
        if (!(object instanceof Withdrawalreturn)) {
            return false;
        }
        Withdrawalreturn other = (Withdrawalreturn) object;
        if ((this.returnNo == null && other.returnNo != null) || (this.returnNo != null && !this.returnNo.equals(other.returnNo)))
        {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "entity.Withdrawalreturn[ returnNo=" + returnNo + " ]";
    }

    @Override
    public Object getPrimarykey() {
        return returnNo;
    }

    // Only the customer is checked; anything else returns msgNoError.
    @Override
    public String getSaveError() {
        if(customerCode==null){
            return msgValueRequired("Customer Code");
        }
        return msgNoError();

    }

    // Registers the inherited listener on this return, then repeats the registration on each line
    // in withdrawalList; lines are skipped when the list is null.
    @Override
    public void addUpdateListener(){
        super.addUpdateListener();

        if(withdrawalList!=null)
        for(int i = 0; i < withdrawalList.size(); i++){
            withdrawalList.get(i).addUpdateListener();
        }

    }


}
