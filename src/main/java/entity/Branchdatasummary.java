/*
 * Maps a row of the branchdatasummary table: a header keyed by a string number, with a
 * two-character transaction type, dates, a status, the users who prepared and approved it,
 * optional source and target customers, and a cascaded list of Branchdata lines. The lines call
 * back into it: amount changes read getTotalAmount, and quantity changes call recomputeCost. For
 * type "BC", recomputeCost sets each line's price from its item's selling price, scaled by a
 * margin derived from kilos and price. getSaveError validates the header, clears customer fields
 * by type, and then passes the line list to the base-class check.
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

@Entity
@Table(name = "branchdatasummary")
@NamedQueries(
        {
            @NamedQuery(name = "Branchdatasummary.findAll", query = "SELECT b FROM Branchdatasummary b")
        })
public class Branchdatasummary extends BaseEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    
    // The key is not generated, so callers must assign it; until then equals treats all such
    // headers as equal, and each one hashes to 0.
    @Id
    @Basic(optional = false)
    @Column(name = "BranchDataNo", nullable = false, length = 15)
    private String branchDataNo;
    
    @Basic(optional = false)
    @Column(name = "TransactionType", nullable = false, length = 2)
    private String transactionType;
    
    @Basic(optional = false)
    @Column(name = "TransactionDate", nullable = false)
    @Temporal(TemporalType.TIMESTAMP)
    private Date transactionDate;
    
    @Basic(optional = false)
    @Column(name = "PreparedDate", nullable = false)
    @Temporal(TemporalType.TIMESTAMP)
    private Date preparedDate;
    
    @Column(name = "ApprovedDate")
    @Temporal(TemporalType.TIMESTAMP)
    private Date approvedDate;
    
    // Read only by recomputeCost for "BC" headers; line prices stay unchanged when either this
    // field or price is null.
    @Column(name = "Kilos")
    private Double kilos;
    
    @Column(name = "Price")
    private Double price;
    
    @Column(name = "Actual")
    private Double actual;
    
    @Column(name = "Remarks")
    private String remarks;
    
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
    
    @JoinColumn(name = "PreparedBy", referencedColumnName = "UserCode", nullable = false)
    @ManyToOne
    private User preparedBy;
    
    @JoinColumn(name = "CustomerTo", referencedColumnName = "CustomerCode")
    @ManyToOne
    private Customer customerTo;
    
    @JoinColumn(name = "CustomerFrom", referencedColumnName = "CustomerCode")
    @ManyToOne
    private Customer customerFrom;
    
    @JoinColumn(name = "ApprovedBy", referencedColumnName = "UserCode")
    @ManyToOne
    private User approvedBy;

    // CascadeType.ALL makes persist, merge and remove on the header apply to its lines. On a
    // header built with new, the list stays null until setBranchdataList, and getTotalAmount and
    // recomputeCost both need it set.
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "branchDataNo")
    private List<Branchdata> branchdataList;

    // New headers start dated now, prepared by the user from LoginInfo, with status 'N'.
    // transactionType stays null, so the lines' numeric setters cannot run until it is set. The
    // other constructors skip these defaults and create().
    public Branchdatasummary() {
        this.create();
        this.transactionDate = new Date();
        this.preparedBy = LoginInfo.getUser();
        this.preparedDate = new Date();
        this.status = 'N';
    }
    
    
    public Branchdatasummary(String branchDataNo) {
        this.branchDataNo = branchDataNo;
    }

    public Branchdatasummary(String branchDataNo, String transactionType, Date transactionDate, Date preparedDate, char status, String createdID, Date createdDate, User preparedBy, Customer customerFrom) {
        this.branchDataNo = branchDataNo;
        this.transactionType = transactionType;
        this.transactionDate = transactionDate;
        this.preparedDate = preparedDate;
        this.status = status;
        this.createdID = createdID;
        this.createdDate = createdDate;
        this.preparedBy = preparedBy;
        this.customerFrom = customerFrom;
    }

    public String getBranchDataNo() {
        return branchDataNo;
    }

    public void setBranchDataNo(String branchDataNo) {
        String oldBranchDataNo = this.branchDataNo;
        this.branchDataNo = branchDataNo;
        changeSupport.firePropertyChange("branchDataNo", oldBranchDataNo, branchDataNo);
    }

    public String getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(String transactionType) {
        String oldTransactionType = this.transactionType;
        this.transactionType = transactionType;
        changeSupport.firePropertyChange("transactionType", oldTransactionType, transactionType);
    }

    public Date getTransactionDate() {
        return transactionDate;
    }

    public void setTransactionDate(Date transactionDate) {
        Date oldTransactionDate = this.transactionDate;
        this.transactionDate = transactionDate;
        changeSupport.firePropertyChange("transactionDate", oldTransactionDate, transactionDate);
    }

    public Date getPreparedDate() {
        return preparedDate;
    }

    public void setPreparedDate(Date preparedDate) {
        Date oldPreparedDate = this.preparedDate;
        this.preparedDate = preparedDate;
        changeSupport.firePropertyChange("preparedDate", oldPreparedDate, preparedDate);
    }

    public Date getApprovedDate() {
        return approvedDate;
    }

    public void setApprovedDate(Date approvedDate) {
        Date oldApprovedDate = this.approvedDate;
        this.approvedDate = approvedDate;
        changeSupport.firePropertyChange("approvedDate", oldApprovedDate, approvedDate);
    }

    public Double getKilos() {
        return kilos;
    }

    public void setKilos(Double kilos) {
        Double oldKilos = this.kilos;
        this.kilos = kilos;
        changeSupport.firePropertyChange("kilos", oldKilos, kilos);
    }
    
    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        Double oldPrice = this.price;
        this.price = price;
        changeSupport.firePropertyChange("price", oldPrice, price);
    }

    public Double getActual() {
        return actual;
    }

    public void setActual(Double actual) {
        Double oldActual = this.actual;
        this.actual = actual;
        changeSupport.firePropertyChange("actual", oldActual, actual);
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        String oldRemarks = this.remarks;
        this.remarks = remarks;
        changeSupport.firePropertyChange("remarks", oldRemarks, remarks);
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

    public User getPreparedBy() {
        return preparedBy;
    }

    public void setPreparedBy(User preparedBy) {
        User oldPreparedBy = this.preparedBy;
        this.preparedBy = preparedBy;
        changeSupport.firePropertyChange("preparedBy", oldPreparedBy, preparedBy);
    }

    public Customer getCustomerTo() {
        return customerTo;
    }

    public void setCustomerTo(Customer customerTo) {
        Customer oldCustomerTo = this.customerTo;
        this.customerTo = customerTo;
        changeSupport.firePropertyChange("customerTo", oldCustomerTo, customerTo);
    }

    public Customer getCustomerFrom() {
        return customerFrom;
    }

    public void setCustomerFrom(Customer customerFrom) {
        Customer oldCustomerFrom = this.customerFrom;
        this.customerFrom = customerFrom;
        changeSupport.firePropertyChange("customerFrom", oldCustomerFrom, customerFrom);
    }

    public User getApprovedBy() {
        return approvedBy;
    }

    public void setApprovedBy(User approvedBy) {
        User oldApprovedBy = this.approvedBy;
        this.approvedBy = approvedBy;
        changeSupport.firePropertyChange("approvedBy", oldApprovedBy, approvedBy);
    }

    public List<Branchdata> getBranchdataList() {
        return branchdataList;
    }

    // Replaces the list without firing a change event, unlike the other setters.
    public void setBranchdataList(List<Branchdata> branchdataList) {
        this.branchdataList = branchdataList;
    }
    
    
    // Adds up every line's amount; an empty list gives 0.0.
    public Double getTotalAmount() {
        Double totalAmount = 0.0;
        for (int i = 0; i < branchdataList.size(); i++) {
            totalAmount += branchdataList.get(i).getAmount();
        }
        return totalAmount;
    }
    
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (branchDataNo != null ? branchDataNo.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Branchdatasummary)) {
            return false;
        }
        Branchdatasummary other = (Branchdatasummary) object;
        if ((this.branchDataNo == null && other.branchDataNo != null) || (this.branchDataNo != null && !this.branchDataNo.equals(other.branchDataNo))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "entity.Branchdatasummary[ branchDataNo=" + branchDataNo + " ]";
    }

    @Override
    public Object getPrimarykey() {
        return this.branchDataNo;
    }

    @Override
    public String getSaveError() {
        // Customer From is required for every type except "BC". The "BC".equals form tolerates a
        // null type, so a header with neither type nor source customer reports the customer first.
        if (this.customerFrom == null && !"BC".equals(this.transactionType)) 
            return msgValueRequired("Customer From");
        // Compares by customer code, so two distinct Customer instances for the same customer fail
        // this check too.
        if (this.customerFrom != null && this.customerTo != null && this.customerFrom.equals(this.customerTo))
            return "Customer To must not be equal with Customer From";
        // Checked after the two customer rules; every later step calls methods on the type and
        // relies on it being non-null here.
        if (this.transactionType == null || this.transactionType.isEmpty()) 
            return msgValueRequired("Type");
        if (this.transactionDate == null) 
            return msgValueRequired("Transaction Date");
        // For "BC", line prices are recomputed before saving and both customers are cleared.
        if (this.transactionType.equals("BC")) {
            this.recomputeCost();
            this.setCustomerFrom(null);
            this.setCustomerTo(null);
        } if (!this.transactionType.equals("BT"))
            this.setCustomerTo(null);
        // Lines are validated only after the header passes, through the base-class overload that
        // takes the list.
        return getSaveError(this.branchdataList);
    }

    // Does nothing unless the type is "BC". Lines whose item has no selling price are left out of
    // both the total and the repricing.
    public void recomputeCost() {
        if (this.transactionType.equals("BC")) {
            // Example: lines of quantity 10 at selling price 5 and quantity 5 at selling price 10
            // give a total of 100.
            double totalAmount = 0;
            for (int i = 0; i < branchdataList.size(); i++) {
                if (branchdataList.get(i).getItemCode().getSellingPrice() != null)
                    totalAmount += branchdataList.get(i).getQuantity() * branchdataList.get(i).getItemCode().getSellingPrice();
            }
            // With kilos 20 and price 4 the target is 80, so margin = (100 - 80) / 100 = 0.2 and
            // the two prices become 4 and 8. setPrice then makes the amounts 40 and 40, so the
            // priced lines add up to kilos * price.
            if (this.kilos != null && this.price != null) {
                // This is double division: a selling-price total of 0 gives a NaN or infinite
                // margin rather than an exception.
                double margin = (totalAmount - (this.kilos * this.price)) / totalAmount;
                for (int i = 0; i < branchdataList.size(); i++) {
                    // Calls setPrice, not setQuantity, so this loop does not re-enter
                    // recomputeCost; each call still sets the line's amount and fires the header's
                    // totalAmount change.
                    if (branchdataList.get(i).getItemCode().getSellingPrice() != null)
                        branchdataList.get(i).setPrice(branchdataList.get(i).getItemCode().getSellingPrice() * (1 - margin));
                }
            }
        }
    }
}
