/*
 * Models a stock item: its description, units, prices, group, status and audit fields, plus the
 * receiving, withdrawal, purchasing and promo rows that point back to it. Scalar setters fire
 * property changes through the inherited changeSupport, and setBuyUnit also copies the buy unit
 * into the use unit. getSaveError checks required fields in a fixed order and then hands the promo
 * list to the inherited list check. Two values are derived from the child lists: the highest
 * receiving mileage, and the stock balance of received minus released quantities.
 */
package entity;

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
import javax.persistence.Transient;

/**
 * Item keyed by ItemCode. Saving an item cascades to its item group, purchasing rows and promos,
 * and removing it to its purchasing rows and promos only; only detach cascades to receivings and
 * withdrawals.
 */
@Entity
@Table(name = "item")
@NamedQueries({
    // Loads every item with no filter or ordering.
    @NamedQuery(name = "Item.findAll", query = "SELECT i FROM Item i")})
public class Item extends BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @Basic(optional = false)
    @Column(name = "ItemCode", nullable = false, length = 45)
    private String itemCode;
    @Basic(optional = false)
    @Column(name = "ItemDesc", nullable = false, length = 100)
    private String itemDesc;
    @Column(name = "ItemSpecs", length = 100)
    private String itemSpecs;
    // Set to 'A' by the no-argument constructor.
    @Basic(optional = false)
    @Column(name = "Status", nullable = false)
    private char status;
    @Basic(optional = false)
    @Column(name = "CreatedID", nullable = false, length = 15)
    private String createdID;
    @Column(name = "UpdatedID", length = 15)
    private String updatedID;
    // Required link to a unit of measure. No cascade is declared, so under JPA rules the unit must
    // already be persistent when the item is saved; buyUnit below follows the same rule.
    @JoinColumn(name = "UseUnit", referencedColumnName = "UnitOfMeasureCode", nullable = false)
    @ManyToOne(optional = false)
    private Unitofmeasure useUnit;
    @JoinColumn(name = "ItemGroupCode", referencedColumnName = "ItemGroupCode", nullable = false)
    @ManyToOne(optional = false, cascade = {CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH, CascadeType.DETACH})
    private Itemgroup itemGroupCode;
    @JoinColumn(name = "BuyUnit", referencedColumnName = "UnitOfMeasureCode", nullable = false)
    @ManyToOne(optional = false)
    private Unitofmeasure buyUnit;
    // Not stored or loaded; it starts at 0 and changes only through setAvailable.
    @Transient
    private double available = 0;
    @Column(name = "Discount")
    private Double discount;
    @Column(name = "MinimumQty")
    private Double minimumQty;

    // Runs create() and then sets the defaults. Conversion 1 passes the zero check in
    // getSaveError, and the empty promo list sends new items through the promo branch of that
    // check.
    public Item() {
        create();
        status = 'A';
        conversion = 1;
        promoList = new ArrayList<>();
    }

    public double getAvailable() {
        return available;
    }

    public void setAvailable(double available) {
        double oldAvailable = this.available;
        this.available = available;
        changeSupport.firePropertyChange("available", oldAvailable, available);
    }

    public Double getDiscount() {
        return discount;
    }

    public void setDiscount(Double discount) {
        Double oldDiscount = this.discount;
        this.discount = discount;
        changeSupport.firePropertyChange("discount", oldDiscount, discount);
    }

    public String getItemCode() {
        return itemCode;
    }

    public void setItemCode(String itemCode) {
        String oldItemCode = this.itemCode;
        this.itemCode = itemCode;
        changeSupport.firePropertyChange("itemCode", oldItemCode, itemCode);
    }

    public String getItemDesc() {
        return itemDesc;
    }

    public void setItemDesc(String itemDesc) {
        String oldItemDesc = this.itemDesc;
        this.itemDesc = itemDesc;
        changeSupport.firePropertyChange("itemDesc", oldItemDesc, itemDesc);
    }

    public String getItemSpecs() {
        return itemSpecs;
    }

    public void setItemSpecs(String itemSpecs) {
        String oldItemSpecs = this.itemSpecs;
        this.itemSpecs = itemSpecs;
        changeSupport.firePropertyChange("itemSpecs", oldItemSpecs, itemSpecs);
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

    public Unitofmeasure getUseUnit() {
        return useUnit;
    }

    public void setUseUnit(Unitofmeasure useUnit) {
        Unitofmeasure oldUseUnit = this.useUnit;
        this.useUnit = useUnit;
        changeSupport.firePropertyChange("useUnit", oldUseUnit, useUnit);
    }

    public Itemgroup getItemGroupCode() {
        return itemGroupCode;
    }

    public void setItemGroupCode(Itemgroup itemGroupCode) {
        Itemgroup oldItemGroupCode = this.itemGroupCode;
        this.itemGroupCode = itemGroupCode;
        changeSupport.firePropertyChange("itemGroupCode", oldItemGroupCode, itemGroupCode);
    }

    public Unitofmeasure getBuyUnit() {
        return buyUnit;
    }

    public void setBuyUnit(Unitofmeasure buyUnit) {
        Unitofmeasure oldBuyUnit = this.buyUnit;
        this.buyUnit = buyUnit;
        changeSupport.firePropertyChange("buyUnit", oldBuyUnit, buyUnit);
        // Overwrites the use unit with the buy unit, so a different use unit must be set after
        // this call. Two events fire in order: buyUnit, then useUnit.
        setUseUnit(buyUnit);
    }

    public Double getMinimumQty() {
        return minimumQty;
    }

    public void setMinimumQty(Double minimumQty) {
        Double oldMinimumQty = this.minimumQty;
        this.minimumQty = minimumQty;
        changeSupport.firePropertyChange("minimumQty", oldMinimumQty, minimumQty);
    }

    @Override
    public int hashCode() {
        int hash = 0;
        hash += (itemCode != null ? itemCode.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Item)) {
            return false;
        }
        Item other = (Item) object;
        if ((this.itemCode == null && other.itemCode != null) || (this.itemCode != null && !this.itemCode.equals(other.itemCode))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Appends the specs only when they are non-empty; for example, desc "Bolt" with specs "M8"
        // gives "Bolt | M8", while null or empty specs give just "Bolt".
        return itemDesc + ((itemSpecs == null || itemSpecs.isEmpty()) ? "" : " | " + itemSpecs);
    }

    @Override
    public Object getPrimarykey() {
        return itemCode;
    }

    @Override
    public String getSaveError() {
        // The first failing check wins. For example, an item with no group and an empty
        // description reports only "Item Group".
        if (itemGroupCode == null) {
            return msgValueRequired("Item Group");
        } else if (itemDesc == null || itemDesc.isEmpty()) {
            return msgValueRequired("Item Description");
        } else if (buyUnit == null) {
            return msgValueRequired("Buy Unit");
        } else if (useUnit == null) {
            return msgValueRequired("Use Unit");
        } else if (conversion == 0) {
            return msgValueCannotBeZero("Conversion");
        } else if (promoList != null) {
            return getSaveError(promoList, true);
        } else
            return msgNoError();
    }
    // The inverse side of the relation (mappedBy), so under JPA the Receiving and Withdrawal rows
    // own the foreign key; these lists are read-side views and cascade only detach.
    @OneToMany(cascade = CascadeType.DETACH, mappedBy = "itemCode")
    private List<Receiving> receivingList;
    @OneToMany(cascade = CascadeType.DETACH, mappedBy = "itemCode")
    private List<Withdrawal> withdrawalList;
    // Non-null float column; the no-argument constructor defaults it to 1, and getSaveError
    // rejects 0.
    @Basic(optional = false)
    @Column(name = "Conversion", nullable = false)
    private float conversion;
    @Column(name = "SellingPrice")
    private Double sellingPrice;
    @Column(name = "CardPrice")
    private Double cardPrice;
    @Column(name = "Cost")
    private Double cost;

    public List<Receiving> getReceivingList() {
        return receivingList;
    }

    // Unlike the scalar setters, the list setters replace the list without firing a property
    // change.
    public void setReceivingList(List<Receiving> receivingList) {
        this.receivingList = receivingList;
    }

    public float getConversion() {
        return conversion;
    }

    public void setConversion(float conversion) {
        float oldConversion = this.conversion;
        this.conversion = conversion;
        changeSupport.firePropertyChange("conversion", oldConversion, conversion);
    }

    public Double getSellingPrice() {
        return sellingPrice;
    }

    public void setSellingPrice(Double sellingPrice) {
        Double oldSellingPrice = this.sellingPrice;
        this.sellingPrice = sellingPrice;
        changeSupport.firePropertyChange("sellingPrice", oldSellingPrice, sellingPrice);
    }

    public Double getCardPrice() {
        return cardPrice;
    }

    public void setCardPrice(Double cardPrice) {
        Double oldCardPrice = this.cardPrice;
        this.cardPrice = cardPrice;
        changeSupport.firePropertyChange("cardPrice", oldCardPrice, cardPrice);
    }

    public Double getCost() {
        return cost;
    }

    public void setCost(Double cost) {
        Double oldCost = this.cost;
        this.cost = cost;
        changeSupport.firePropertyChange("cost", oldCost, cost);
    }
    @Basic(optional = false)
    @Column(name = "CreatedDate", nullable = false)
    @Temporal(TemporalType.TIMESTAMP)
    private Date createdDate;
    @Column(name = "UpdatedDate")
    @Temporal(TemporalType.TIMESTAMP)
    private Date updatedDate;
    // Cascade ALL means persist, merge, remove, refresh and detach on the item all carry over to
    // its purchasing and promo rows.
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "itemCode")
    private List<Purchasing> purchasingList;
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "itemCode")
    private List<Promo> promoList;

    public List<Purchasing> getPurchasingList() {
        return purchasingList;
    }

    public void setPurchasingList(List<Purchasing> purchasingList) {
        this.purchasingList = purchasingList;
    }

    public List<Promo> getPromoList() {
        return promoList;
    }

    public void setPromoList(List<Promo> promoList) {
        this.promoList = promoList;
    }

    @Override
    public Date getCreatedDate() {
        return createdDate;
    }

    // Unlike setCreatedID, the date setters here fire no property change.
    @Override
    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    @Override
    public Date getUpdatedDate() {
        return updatedDate;
    }

    @Override
    public void setUpdatedDate(Date updatedDate) {
        this.updatedDate = updatedDate;
    }

    public Double getLastMileage() {
        // Keeps the largest current mileage among the receivings, starting from 0.0. For example,
        // mileages 120, 300 and 250 give 300, while a null or empty list gives 0.0.
        Double mileage = 0.0;
        if (receivingList != null) {
            for (int i = 0; i < receivingList.size(); i++) {
                if (receivingList.get(i).getCurrentMileage() > mileage) {
                    mileage = receivingList.get(i).getCurrentMileage();
                }
            }
        }
        return mileage;
    }

    public Double getTotalBalanceQuantity() {
        // Adds every received quantity and subtracts every released quantity, treating a null list
        // as empty. For example, receivings of 10 and 5 with one withdrawal of 4 give 11.
        Double balance = 0.0;
        if (receivingList != null) {
            for (Receiving r : receivingList) {
                balance += r.getReceivedQuantity();
            }
        }
        if (withdrawalList != null) {
            for (Withdrawal w : withdrawalList) {
                balance -= w.getReleasedQuantity();
            }
        }
        return balance;
    }
}
