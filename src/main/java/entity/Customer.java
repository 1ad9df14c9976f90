/*
 * JPA entity mapped to the customer table, keyed by a customer code and holding name, address,
 * type, discount, credit limit, status, audit fields and a required card-location Site. Each
 * setter except setEwt and the three list setters stores the value and then reports the old and
 * new values through the changeSupport field from BaseEntity, so bound listeners see edits. The
 * type character also drives a derived wholesale property, and setType reports both. Equality,
 * hashing and the primary key all use customerCode, while compareTo orders "C-" codes by their
 * numeric suffix.
 */
package entity;

import java.io.Serializable;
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

/**
 * Entity class for storing data about customers.
 */
@Entity
@Table(name = "customer")
@NamedQueries({
    // Loads every customer row with no filter or ordering; callers that need an order can sort the
    // result with compareTo.
    @NamedQuery(name = "Customer.findAll", query = "SELECT c FROM Customer c")})
public class Customer extends BaseEntity implements Serializable, Comparable {
    @Basic(optional = false)
    @Column(name = "CreatedDate", nullable = false)
    @Temporal(TemporalType.TIMESTAMP)
    private Date createdDate;
    @Column(name = "UpdatedDate")
    @Temporal(TemporalType.TIMESTAMP)
    private Date updatedDate;
    // Inverse side of the relation: the owning mapping is the customerCode field on
    // Withdrawalsummary, so changing this list alone writes nothing to the database. The same
    // holds for the two lists below.
    @OneToMany(mappedBy = "customerCode")
    private List<Withdrawalsummary> withdrawalsummaryList;
    @OneToMany(mappedBy = "customerCode")
    private List<Paymentsummary> paymentsummaryList;
    @OneToMany(mappedBy = "customerCode")
    private List<Withdrawalreturn> returnList;
    private static final long serialVersionUID = 1L;
    @Id
    @Basic(optional = false)
    @Column(name = "CustomerCode", nullable = false, length = 45)
    private String customerCode;
    @Basic(optional = false)
    @Column(name = "CustomerName", nullable = false, length = 100)
    private String customerName;
    @Column(name = "Address", length = 255)
    private String address;
    // Only 'W' counts as wholesale in getWholesale; any other value, including the default 'R',
    // does not.
    @Basic(optional = false)
    @Column(name = "Type", nullable = false)
    private char type; //for R and W
    // A Float wrapper, so it is null after either argument constructor and 0 only after the
    // no-argument one.
    @Basic(optional = false)
    @Column(name = "Discount", nullable = false)
    private Float discount;
    @Column(name = "CreditLimit")
    private Double creditLimit;
    @Basic(optional = false)
    @Column(name = "EWT", nullable = false)
    private boolean ewt;
    @Basic(optional = false)
    @Column(name = "Status", nullable = false)
    private char status;
    
    @Basic(optional = false)
    @Column(name = "CreatedID", nullable = false, length = 15)
    private String createdID;
    
    @Column(name = "UpdatedID", length = 15)
    private String updatedID;
    @Basic(optional = false)
    @Column(name = "CellphoneNo", length = 45)
    private String cellphoneNo;
    @Column(name = "ClaimedBy", length = 45)
    private String claimedBy;
    @Column(name = "ClaimedDate")
    @Temporal(TemporalType.TIMESTAMP)
    private Date claimedDate;
    // Required link to a Site, joined on this table's cardLocation column against the site's
    // siteCode column.
    @JoinColumn(name = "cardLocation", referencedColumnName = "siteCode")
    @ManyToOne(optional = false)
    private Site cardLocation;

    // Calls create() from the base class and then sets the defaults of discount 0, type 'R' and
    // status 'A', which the other constructors do not set.
    public Customer() {
        create();
        discount = 0F;
        type = 'R';
        status = 'A';
    }

    // Sets only the key, so this object skips create() and the defaults; it suits lookups and
    // equality checks.
    public Customer(String customerCode) {
        this.customerCode = customerCode;
    }

    // Fills the required key, name, status and creation audit fields but not type or discount, and
    // does not call create().
    public Customer(String customerCode, String customerName, char status,
             String createdID, Date createdDate) {
        this.customerCode = customerCode;
        this.customerName = customerName;
        this.status = status;
        
        this.createdID = createdID;
        this.createdDate = createdDate;
    }

    public String getCustomerCode() {
        return customerCode;
    }

    public void setCustomerCode(String customerCode) {
        String oldCustomerCode = this.customerCode;
        this.customerCode = customerCode;
        changeSupport.firePropertyChange("customerCode", oldCustomerCode, customerCode);
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        String oldCustomerName = this.customerName;
        this.customerName = customerName;
        changeSupport.firePropertyChange("customerName", oldCustomerName, customerName);
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        String oldAddress = this.address;
        this.address = address;
        changeSupport.firePropertyChange("address", oldAddress, address);
    }

    public char getType() {
        return type;
    }

    // The wholesale value is read before the assignment so the second event carries the state from
    // before the change; reading it afterwards would report the same value twice.
    public void setType(char type) {
        boolean oldWholesale = getWholesale();
        char oldType = this.type;
        this.type = type;
        changeSupport.firePropertyChange("type", oldType, type);
        changeSupport.firePropertyChange("wholesale", oldWholesale, getWholesale());
    }

    // Derived from type, not stored: for example, type 'W' gives true and type 'R' gives false.
    public boolean getWholesale() {
        return type == 'W';
    }

    public Float getDiscount() {
        return discount;
    }

    public void setDiscount(Float discount) {
        Float oldDiscount = this.discount;
        this.discount = discount;
        changeSupport.firePropertyChange("discount", oldDiscount, discount);
    }

    public Double getCreditLimit() {
        return creditLimit;
    }

    public void setCreditLimit(Double creditLimit) {
        Double oldCreditLimit = this.creditLimit;
        this.creditLimit = creditLimit;
        changeSupport.firePropertyChange("creditLimit", oldCreditLimit, creditLimit);
    }

    public boolean isEwt() {
        return ewt;
    }

    // Unlike the other setters, this one fires no change event, so bound listeners do not see the
    // new value.
    public void setEwt(boolean ewt) {
        this.ewt = ewt;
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
    public String getUpdatedID() {
        return updatedID;
    }

    @Override
    public void setUpdatedID(String updatedID) {
        String oldUpdatedID = this.updatedID;
        this.updatedID = updatedID;
        changeSupport.firePropertyChange("updatedID", oldUpdatedID, updatedID);
    }

    // Based on customerCode alone, which matches equals; a null code hashes to 0.
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (customerCode != null ? customerCode.hashCode() : 0);
        return hash;
    }

    // Two customers are equal when their codes match, and two customers with null codes also count
    // as equal, whatever their other fields hold.
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Customer)) {
            return false;
        }
        Customer other = (Customer) object;
        if ((this.customerCode == null && other.customerCode != null) || (this.customerCode != null && !this.customerCode.equals(other.customerCode))) {
            return false;
        }
        return true;
    }

    // Shows the name, which may be null, so list or combo displays show customers by name.
    @Override
    public String toString() {
        return customerName;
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

    public List<Withdrawalsummary> getWithdrawalsummaryList() {
        return withdrawalsummaryList;
    }

    public void setWithdrawalsummaryList(List<Withdrawalsummary> withdrawalsummaryList) {
        this.withdrawalsummaryList = withdrawalsummaryList;
    }

    public List<Paymentsummary> getPaymentsummaryList() {
        return paymentsummaryList;
    }

    

    public List<Withdrawalreturn> getReturnList() {
        return returnList;
    }

    public void setReturnList(List<Withdrawalreturn> returnList) {
        this.returnList = returnList;
    }

    // The key that the base class works with is the customer code, the same value that equals
    // uses.
    @Override
    public Object getPrimarykey() {
        return customerCode;
    }

    // Always reports no error, so this entity does no field validation before a save.
    @Override
    public String getSaveError() {
        return msgNoError();
    }

        

    public String getCellphoneNo() {
        return cellphoneNo;
    }

    public void setCellphoneNo(String cellphoneNo) {
         String oldCellphoneNo = this.cellphoneNo;
        this.cellphoneNo = cellphoneNo;
        changeSupport.firePropertyChange("cellphoneNo", oldCellphoneNo, cellphoneNo);
    }

   

    public String getClaimedBy() {
        return claimedBy;
    }

    public void setClaimedBy(String claimedBy) {
         String oldClaimedBy = this.claimedBy;
        this.claimedBy = claimedBy;
        changeSupport.firePropertyChange("claimedBy", oldClaimedBy, claimedBy);
    }

    public Date getClaimedDate() {
        return claimedDate;
    }

    public void setClaimedDate(Date claimedDate) {
         Date oldClaimedDate = this.claimedDate;
        this.claimedDate = claimedDate;
        changeSupport.firePropertyChange("claimedDate", oldClaimedDate, claimedDate);
    }

    public Site getCardLocation() {
        return cardLocation;
    }

    public void setCardLocation(Site cardLocation) {
        Site oldCardLocation = this.cardLocation;
        this.cardLocation = cardLocation;
        changeSupport.firePropertyChange("cardLocation", oldCardLocation, cardLocation);
    }

    // Throws a ClassCastException when t is not a Customer, and a NullPointerException when either
    // code is null.
    @Override
    public int compareTo(Object t) {
        // When both codes start with "C-", the codes are compared by their numbers, so "C-9" sorts
        // before "C-10", although plain string order would put "C-10" first. A suffix that is not
        // a valid int, such as "C-1A", throws NumberFormatException.
        if (customerCode.startsWith("C-") && ((Customer)t).customerCode.startsWith("C-"))
        return Integer.valueOf(customerCode.substring(2)).compareTo(Integer.valueOf(((Customer)t).customerCode.substring(2)));
        // Used when either code lacks the "C-" prefix; for example, "C-5" against "D-1" compares
        // the codes as plain strings.
        return customerCode.compareTo(((Customer)t).customerCode);
    }
    
}
