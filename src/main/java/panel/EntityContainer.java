/*
 * Holds one current object for each of twenty entity types and tells registered listeners whenever
 * one of them is replaced. Each setter takes the same three steps: it saves the old value, stores
 * the new one, and then fires a change event through one shared PropertyChangeSupport. Setting one
 * slot never touches the others. A listener only hears about changes made after it was added with
 * addPropertyChangeListener, because earlier changes are not replayed.
 */
package panel;

import entity.Bank;
import entity.Customer;
import entity.Customerimage;
import entity.Declaredsalesdetails;
import entity.Declaredsalessummary;
import entity.Item;
import entity.Itemgroup;
import entity.Promo;
import entity.Receiving;
import entity.Receivingsummary;
import entity.Series;
import entity.Shipper;
import entity.Site;
import entity.Supplier;
import entity.Terms;
import entity.Unitofmeasure;
import entity.User;
import entity.Usergroup;
import entity.Withdrawal;
import entity.Withdrawalsummary;

public class EntityContainer {
    /**
     * Every slot sends its events through this one dispatcher, and passing this makes the
     * container the source of each event. Events are delivered on the setter's own thread before
     * the setter returns.
     */
    private java.beans.PropertyChangeSupport changeSupport = new java.beans.PropertyChangeSupport(this);

    /**
     * Every slot starts as null, so each getter returns null until its setter runs, and callers
     * must handle that case.
     */
    private Bank bank;
    private Customer customer;
    private Customerimage customerimage;    
    private Item item;
    private Itemgroup itemgroup;
    private Promo promo;
    private Receiving receiving;
    private Receivingsummary receivingsummary;   
    private Series series;    
    private Shipper shipper;
    private Site site; 
    private Supplier supplier;
    private Unitofmeasure unitofmeasure;
    private User user;
    private Usergroup usergroup;    
    private Terms terms;
    private Withdrawal withdrawal;
    private Withdrawalsummary withdrawalsummary;
    private Declaredsalessummary declaredsalessummary;
    private Declaredsalesdetails declaredsalesdetails;    

    public Bank getBank() {
        return bank;
    }

    /**
     * If the new value equals the old one and both are non-null, PropertyChangeSupport sends no
     * event. For example, calling setBank(a) twice sends one event, not two. Calling setBank(null)
     * while the slot is already null still sends an event, with null as both the old and new
     * value.
     */
    public void setBank(Bank bank) {
        Bank oldBank = this.bank;
        this.bank = bank;
        // The event fires only after the field is assigned, so a listener that calls getBank while
        // handling the event already sees the new value.
        changeSupport.firePropertyChange("bank", oldBank, bank);
    }

    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        Customer oldCustomer = this.customer;
        this.customer = customer;
        // Listeners can only tell events apart by this literal name, so if a slot is renamed, its
        // string must be renamed with it or listeners filtering on the old name will stop
        // matching.
        changeSupport.firePropertyChange("customer", oldCustomer, customer);
    }

    public Customerimage getCustomerimage() {
        return customerimage;
    }

    public void setCustomerimage(Customerimage customerimage) {
        Customerimage oldCustomerimage = this.customerimage;
        this.customerimage = customerimage;
        changeSupport.firePropertyChange("customerimage", oldCustomerimage, customerimage);
    }

 
    public Item getItem() {
        return item;
    }

    public void setItem(Item item) {
        Item oldItem = this.item;
        this.item = item;
        changeSupport.firePropertyChange("item", oldItem, item);
    }       
   
    public Itemgroup getItemgroup() {
        return itemgroup;
    }

    public void setItemgroup(Itemgroup itemgroup) {
        Itemgroup oldItemgroup = this.itemgroup;
        this.itemgroup = itemgroup;
        changeSupport.firePropertyChange("itemgroup", oldItemgroup, itemgroup);
    }
    
    public Promo getPromo() {
        return promo;
    }

    public void setPromo(Promo promo) {
        Promo oldPromo = this.promo;
        this.promo = promo;
        changeSupport.firePropertyChange("promo", oldPromo, promo);
    }        

    public Receivingsummary getReceivingsummary() {
        return receivingsummary;
    }

    public void setReceivingsummary(Receivingsummary receivingsummary) {
        // The old value is read through the getter here, not from the field. That gives the same
        // result unless a subclass overrides getReceivingsummary, in which case the event reports
        // whatever the override returns.
        Receivingsummary old = getReceivingsummary();
        this.receivingsummary = receivingsummary;
        changeSupport.firePropertyChange("receivingsummary", old, receivingsummary);
    }

    public Receiving getReceiving() {
        return receiving;
    }

    public void setReceiving(Receiving receiving) {
        Receiving oldReceiving = this.receiving;
        this.receiving = receiving;
        changeSupport.firePropertyChange("receiving", oldReceiving, receiving);
    }

    public Series getSeries() {
        return series;
    }

    public void setSeries(Series series) {
        Series oldSeries = this.series;
        this.series = series;
        changeSupport.firePropertyChange("series", oldSeries, series);
    }

    public Shipper getShipper() {
        return shipper;
    }

    public void setShipper(Shipper shipper) {
        Shipper oldShipper = this.shipper;
        this.shipper = shipper;
        changeSupport.firePropertyChange("shipper", oldShipper, shipper);
    }
    
    public Site getSite() {
        return site;
    }

    public void setSite(Site site) {
        Site oldSite = this.site;
        this.site = site;
        changeSupport.firePropertyChange("site", oldSite, site);
    }        

    public Supplier getSupplier() {
        return supplier;
    }

    public void setSupplier(Supplier supplier) {
        Supplier oldSupplier = this.supplier;
        this.supplier = supplier;
        changeSupport.firePropertyChange("supplier", oldSupplier, supplier);
    }        

    public Unitofmeasure getUnitofmeasure() {
        return unitofmeasure;
    }

    public void setUnitofmeasure(Unitofmeasure unitofmeasure) {
        Unitofmeasure oldUnitofmeasure = this.unitofmeasure;
        this.unitofmeasure = unitofmeasure;
        // The event's old value is the object held just before this call, which lets a listener
        // undo or compare the change.
        changeSupport.firePropertyChange("unitofmeasure", oldUnitofmeasure, unitofmeasure);        
    }
    
    public User getUser() {
        return user;
    }

    public void setUser(User user) {        
        User oldUser = this.user;
        this.user = user;
        changeSupport.firePropertyChange("user", oldUser, user);
    }

    public Usergroup getUsergroup() {
        return usergroup;
    }

    public void setUsergroup(Usergroup usergroup) {        
        Usergroup oldUsergroup = this.usergroup;
        this.usergroup = usergroup;
        changeSupport.firePropertyChange("usergroup", oldUsergroup, usergroup);
    }

    public Terms getTerms() {
        return terms;
    }

    public void setTerms(Terms terms) {
        Terms oldTerms = this.terms;
        this.terms = terms;
        changeSupport.firePropertyChange("terms", oldTerms, terms);
    }

    public Withdrawal getWithdrawal() {
        return withdrawal;
    }

    public void setWithdrawal(Withdrawal withdrawal) {
        Withdrawal oldWithdrawal = this.withdrawal;
        this.withdrawal = withdrawal;
        changeSupport.firePropertyChange("withdrawal", oldWithdrawal, withdrawal);        
    }

    public Withdrawalsummary getWithdrawalsummary() {
        return withdrawalsummary;
    }

    public void setWithdrawalsummary(Withdrawalsummary withdrawalsummary) {
        Withdrawalsummary oldWithdrawalsummary = this.withdrawalsummary;
        this.withdrawalsummary = withdrawalsummary;
        changeSupport.firePropertyChange("withdrawalsummary", oldWithdrawalsummary, withdrawalsummary);        
    }
    

    /**
     * The listener is added without a property name, so it receives events for every slot and must
     * check getPropertyName to react to just one. Adding the same listener twice means it is
     * called twice for each change.
     */
    public void addPropertyChangeListener(java.beans.PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    /**
     * Removing a listener that was never added does nothing. Removing one that was added twice
     * takes away only one of its two registrations.
     */
    public void removePropertyChangeListener(java.beans.PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    public Declaredsalessummary getDeclaredsalessummary() {
        return declaredsalessummary;
    }

    public void setDeclaredsalessummary(Declaredsalessummary declaredsalessummary) {
        Declaredsalessummary oldDeclaredsalessummary = this.declaredsalessummary;
        this.declaredsalessummary = declaredsalessummary;
        // Like the other setters, this one fires on every call with a changed value, so replacing
        // the summary does not update the declaredsalesdetails slot.
        changeSupport.firePropertyChange("declaredsalessummary", oldDeclaredsalessummary, declaredsalessummary);
    }   

    public Declaredsalesdetails getDeclaredsalesdetails() {
        return declaredsalesdetails;
    }

    public void setDeclaredsalesdetails(Declaredsalesdetails declaredsalesdetails) {
        Declaredsalesdetails oldDeclaredsalesdetails = this.declaredsalesdetails;
        this.declaredsalesdetails = declaredsalesdetails;
        // This is the last setter that shares the dispatcher. Any new slot needs its own name
        // string and a firePropertyChange call like this one, or listeners will never hear about
        // its changes.
        changeSupport.firePropertyChange("declaredsalesdetails", oldDeclaredsalesdetails, declaredsalesdetails);
    }   

    
}
