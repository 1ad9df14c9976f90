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
import javax.persistence.Transient;

@Entity
@Table(name = "booklet")
@NamedQueries({
    @NamedQuery(name = "Booklet.findAll", query = "SELECT b FROM Booklet b")})
public class Booklet extends BaseEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    @Id
    @Basic(optional = false)
    @Column(name = "BookletNo", nullable = false, length = 15)
    private String bookletNo;
    @Basic(optional = false)
    @Column(name = "DocumentType", nullable = false)
    private char documentType;
    @Column(name = "CompanyCode")
    private String companyCode;
    @Column(name = "FirstNum")
    private Integer firstNum;
    @Column(name = "LastNum")
    private Integer lastNum;
    @Column(name = "Value")
    private Double value;
    @Column(name = "Missing")
    private Short missing;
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
    @OneToMany(cascade = {CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REMOVE}, mappedBy = "bookletNo")
    private List<Bookletdetail> bookletdetailList;
    @Basic(optional = false)
    @Column(name = "ExpiryDate", nullable = false)
    @Temporal(TemporalType.TIMESTAMP)
    private Date expiryDate;
    @Column(name = "Description")
    private String description;
    @Transient
    private Integer quantity;

    public Booklet() {
        this.create();
        this.status = 'A';
        this.quantity = 0;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        Integer oldQuantity = this.quantity;
        this.quantity = quantity;
        changeSupport.firePropertyChange("quantity", oldQuantity, quantity);
        computeLastNum();
    }

    public String getBookletNo() {
        return bookletNo;
    }

    public void setBookletNo(String bookletNo) {
        String oldBookletNo = this.bookletNo;
        this.bookletNo = bookletNo;
        changeSupport.firePropertyChange("bookletNo", oldBookletNo, bookletNo);
    }

    public char getDocumentType() {
        return documentType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        String oldDescription = this.description;
        this.description = description;
        changeSupport.firePropertyChange("description", oldDescription, description);
    }

    public void setDocumentType(char documentType) {
        char oldDocumentType = this.documentType;
        this.documentType = documentType;
        changeSupport.firePropertyChange("documentType", oldDocumentType, documentType);
    }

    public String getCompanyCode() {
        return companyCode;
    }

    public Date getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(Date expiryDate) {
        Date oldExpiryDate = this.expiryDate;
        this.expiryDate = expiryDate;
        changeSupport.firePropertyChange("expiryDate", oldExpiryDate, expiryDate);
    }

    public void setCompanyCode(String companyCode) {
        String oldCompanyCode = this.companyCode;
        this.companyCode = companyCode;
        changeSupport.firePropertyChange("companyCode", oldCompanyCode, companyCode);
    }

    public Integer getFirstNum() {
        return firstNum;
    }

    public void setFirstNum(Integer firstNum) {
        Integer oldFirstNum = this.firstNum;
        this.firstNum = firstNum;
        changeSupport.firePropertyChange("firstNum", oldFirstNum, firstNum);
        computeLastNum();
    }

    public Integer getLastNum() {
        return lastNum;
    }

    public void setLastNum(Integer lastNum) {
        Integer oldLastNum = this.lastNum;
        this.lastNum = lastNum;
        changeSupport.firePropertyChange("lastNum", oldLastNum, lastNum);
    }

    public Double getValue() {
        return value;
    }

    public void setValue(Double value) {
        Double oldValue = this.value;
        this.value = value;
        changeSupport.firePropertyChange("value", oldValue, value);
    }

    public Short getMissing() {
        return missing;
    }

    public void setMissing(Short missing) {
        Short oldMissing = this.missing;
        this.missing = missing;
        changeSupport.firePropertyChange("missing", oldMissing, missing);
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
        this.createdID = createdID;
    }

    @Override
    public Date getCreatedDate() {
        return createdDate;
    }

    @Override
    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    @Override
    public String getUpdatedID() {
        return updatedID;
    }

    @Override
    public void setUpdatedID(String updatedID) {
        this.updatedID = updatedID;
    }

    @Override
    public Date getUpdatedDate() {
        return updatedDate;
    }

    @Override
    public void setUpdatedDate(Date updatedDate) {
        this.updatedDate = updatedDate;
    }

    public List<Bookletdetail> getBookletdetailList() {
        return bookletdetailList;
    }

    public void setBookletdetailList(List<Bookletdetail> bookletdetailList) {
        this.bookletdetailList = bookletdetailList;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        hash += (bookletNo != null ? bookletNo.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Booklet)) {
            return false;
        }
        Booklet other = (Booklet) object;
        if ((this.bookletNo == null && other.bookletNo != null) || (this.bookletNo != null && !this.bookletNo.equals(other.bookletNo))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "entity.Booklet[ bookletNo=" + bookletNo + " ]";
    }

    @Override
    public Object getPrimarykey() {
        return bookletNo;
    }

    @Override
    public String getSaveError() {
        // Check required values
        if (documentType == '\u0000') {
            return "Please select type from dropdown.";
        }
        if (firstNum == null) {
            return msgValueRequired("First");
        }
        if (value == null) {
            return msgValueRequired("Value");
        }

        // Succesful validation
        return msgNoError();
    }

    private void computeLastNum() {
        if (quantity != null && firstNum != null) {
            this.setLastNum(this.firstNum + (this.quantity - 1));
        }
    }
}
