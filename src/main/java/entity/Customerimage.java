/*
 * JPA entity mapped to the customerimage table that holds one image per customer code as raw
 * bytes. It has no JPA relation to Customer and only shares the code value as its own key. The
 * audit setters report changes through the base class's changeSupport, while setImage calls
 * update() after storing the bytes. getImageIcon turns the stored bytes into a Swing icon for
 * display.
 */
package entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.swing.ImageIcon;

/**
 * Entity class for storing data about Customers' images.
 */

@Entity
@Table(name = "customerimage")

public class Customerimage extends BaseEntity implements Serializable {
    /**
     * Large-object column that holds the encoded image bytes exactly as given to setImage.
     */
    @Lob
    @Column(name = "Image")
    private byte[] image;
    @Id
    @Basic(optional = false)
    @Column(name = "CustomerCode", nullable = false)
    private String customerCode;
    private static final long serialVersionUID = 1L;
    @Basic(optional = false)
    @Column(name = "CreatedID", nullable = false, length = 15)
    private String createdID;
    @Basic(optional = false)
    @Column(name = "CreatedDate", nullable = false)
    @Temporal(TemporalType.TIMESTAMP)
    private Date createdDate;
    /**
     * Unlike in Customer, the update audit columns are required here, so they need values before a
     * save.
     */
    @Basic(optional = false)
    @Column(name = "UpdatedID", nullable = false, length = 15)
    private String updatedID;
    @Basic(optional = false)
    @Column(name = "UpdatedDate", nullable = false)
    @Temporal(TemporalType.TIMESTAMP)
    private Date updatedDate;

    /**
     * Calls create() from the base class and sets nothing else; customerCode and image stay null
     * until they are set.
     */
    public Customerimage() {
        create();
    }

    @Override
    public Object getPrimarykey() {
        return customerCode;
    }

    @Override
    public String getSaveError() {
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

    /**
     * Builds a new icon from the stored bytes on each call and returns null when no image is
     * stored.
     */
    public ImageIcon getImageIcon() {
        if (image!=null)
        return new ImageIcon(image);
        else return null;
    }

    
    
    public String getCustomerCode() {
        return customerCode;
    }

    public void setCustomerCode(String customerCode) {
        String oldCustomerCode = this.customerCode;
        this.customerCode = customerCode;
        changeSupport.firePropertyChange("customerCode", oldCustomerCode, customerCode);
    }

    

    /**
     * Hash and equality both use customerCode alone, so two images with the same code are equal
     * whatever bytes they hold, and two with null codes are also equal.
     */
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (customerCode != null ? customerCode.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        
        if (!(object instanceof Customerimage)) {
            return false;
        }
        Customerimage other = (Customerimage) object;
        if ((this.customerCode == null && other.customerCode != null) || (this.customerCode != null && !this.customerCode.equals(other.customerCode))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return customerCode;
    }

    public byte[] getImage() {
        return image;
    }

    /**
     * The array is stored as given, without a copy, and update() is called instead of a
     * property-change event, so bound listeners get no "image" event.
     */
    public void setImage(byte[] image) {
        this.image = image;
        update();
    }
    
}
