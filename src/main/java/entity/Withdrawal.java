/*
 * Persistent line of a withdrawal: one item with its released and received quantities, price,
 * discounts, amount and payments, owned by a Withdrawalsummary and optionally tied to a
 * Withdrawalreturn. Most setters fire property change events through the inherited changeSupport
 * and start recalculations in a fixed order. Setting the released quantity copies it into
 * receivedQuantity. Changing received quantity or price recomputes the promo discount (discount2)
 * first, then the amount. recomputeAmount in turn has the owning summary fire its totalAmount
 * event. recomputePaidAmount rebuilds paidAmount and the balance from the payment list.
 */
package entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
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
@Table(name = "withdrawal")
@NamedQueries({
        @NamedQuery(name = "Withdrawal.findAll", query = "SELECT w FROM Withdrawal w")})
public class Withdrawal extends BaseEntity implements Serializable,Comparable {

    private static final long serialVersionUID = 1L;
    // Primary key filled by the database identity column on insert, so it is null on a new,
    // unsaved line; hashCode, equals and getPrimarykey read it.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "WithdrawalID", nullable = false)
    private Long withdrawalID;

    // Starts returnQuantity, amount and paidAmount at 0 so getBalance can unbox them before any
    // recompute runs; the other constructors do neither this nor super.create().
    public Withdrawal() {
        super.create();
        this.returnQuantity = 0D;
        this.amount = 0D;
        this.paidAmount = 0D;
    }
    @Column(name = "Seq")
    private Integer seq;

    // Quantity entered by the user; setting it also overwrites receivedQuantity, and getSaveError
    // rejects null or 0.
    @Basic(optional = false)
    @Column(name = "ReleasedQuantity", nullable = false)
    private Double releasedQuantity;
    // Quantity that recomputeAmount and recomputeDiscount2 multiply by price.
    @Column(name = "ReceivedQuantity", precision = 22)
    private Double receivedQuantity;
    @Column(name = "ReturnQuantity", precision = 22)
    private Double returnQuantity;
    @Column(name = "VariancePercent")
    private Float variancePercent;
    @Basic(optional = false)
    @Column(name = "Price", nullable = false)
    private Double price;
    @Basic(optional = false)
    @Column(name = "PaidAmount", nullable = false)
    private Double paidAmount;
    @Basic(optional = false)
    @Column(name = "Amount", nullable = false)
    private Double amount;
    @Basic(optional = false)
    @Column(name = "CreatedDate", nullable = false)
    @Temporal(TemporalType.TIMESTAMP)
    private Date createdDate;
    @Column(name = "UpdatedDate")
    @Temporal(TemporalType.TIMESTAMP)
    private Date updatedDate;
    @Basic(optional = false)
    @Column(name = "CreatedID", nullable = false, length = 15)
    private String createdID;
    @Column(name = "UpdatedID", length = 15)
    private String updatedID;
    @JoinColumn(name = "WithdrawalNo", referencedColumnName = "WithdrawalNo", nullable = false)
    @ManyToOne(optional = false)
    private Withdrawalsummary withdrawalNo;
    @JoinColumn(name = "ItemCode", referencedColumnName = "ItemCode", nullable = false)
    @ManyToOne(optional = false)
    private Item itemCode;
    @JoinColumn(name = "ReturnNo", referencedColumnName = "ReturnNo")
    @ManyToOne
    private Withdrawalreturn returnNo;
    // Payments owned by this line through Payment.withdrawalID, with every persistence operation
    // cascaded to them; recomputePaidAmount and getReceipts iterate this list.
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "withdrawalID")
    private List<Payment> paymentList;
    @Column(name = "ReceiptNo")
    private String receiptNo;
    // Manual discount in currency, subtracted from the amount; getStringDiscount shows it with the
    // sign reversed.
    @Column(name="Discount")
    private Double discount;

    // Promo discount, written by recomputeDiscount2 from promoPercentage and also subtracted from
    // the amount.
    @Column(name="Discount2")
    private Double discount2;
    @Column(name="PromoPercentage")
    private Float promoPercentage;

    public Withdrawal(Long withdrawalID) {
        this.withdrawalID = withdrawalID;
    }

    public Withdrawal(Long withdrawalID, Double releasedQuantity, Double price, Double amount) {
        this.withdrawalID = withdrawalID;
        this.releasedQuantity = releasedQuantity;
        this.price = price;
        this.amount = amount;

    }

    public Long getWithdrawalID() {
        return withdrawalID;
    }

    public Double getDiscount2() {
        return discount2;
    }

    // Reads the old total discount before assigning, so the totalDiscount event carries both
    // values, then recomputes amount; recomputeDiscount2 calls this, so a promo change reaches
    // amount through here.
    public void setDiscount2(Double discount2) {
        Double oldDiscount2 = this.discount2;
        Double oldTotalDiscount=getTotalDiscount();
        this.discount2 = discount2;
        changeSupport.firePropertyChange("discount2", oldDiscount2, discount2);
        changeSupport.firePropertyChange("totalDiscount", oldTotalDiscount, getTotalDiscount());
        recomputeAmount();
    }

    public void setWithdrawalID(Long withdrawalID) {
        Long oldWithdrawalID = this.withdrawalID;
        this.withdrawalID = withdrawalID;
        changeSupport.firePropertyChange("withdrawalID", oldWithdrawalID, withdrawalID);
    }

    public Double getDiscount() {
        return discount;
    }

    // Same sequence as setDiscount2: discount event, totalDiscount event with old and new sums,
    // then recomputeAmount.
    public void setDiscount(Double discount) {
        Double oldDiscount=this.discount;
        Double oldTotalDiscount=getTotalDiscount();
        this.discount = discount;
        changeSupport.firePropertyChange("discount", oldDiscount, discount);
        changeSupport.firePropertyChange("totalDiscount", oldTotalDiscount, getTotalDiscount());
        recomputeAmount();
    }

    public Integer getSeq() {
        return seq;
    }

    public void setSeq(Integer seq) {
        Integer oldSeq=this.seq;
        this.seq = seq;
        changeSupport.firePropertyChange("seq", oldSeq, seq);
    }

    public Float getPromoPercentage() {
        return promoPercentage;
    }

    // Fires no event for the percentage itself; the change shows up as discount2 and amount
    // events, and only when received quantity and price are also set.
    public void setPromoPercentage(Float promoPercentage) {
        this.promoPercentage = promoPercentage;
        recomputeDiscount2();
    }


    public Double getReleasedQuantity() {
        return releasedQuantity;
    }

    // Copies the released quantity into receivedQuantity, replacing any value set earlier, which
    // then recomputes discount2 and amount.
    public void setReleasedQuantity(Double releasedQuantity) {
        Double oldReleasedQuantity = this.releasedQuantity;
        this.releasedQuantity = releasedQuantity;
        changeSupport.firePropertyChange("releasedQuantity", oldReleasedQuantity, releasedQuantity);
         setReceivedQuantity(releasedQuantity);
    }

    public Double getReceivedQuantity() {
        return receivedQuantity;
    }

    // Recomputes discount2 before amount so the amount subtracts the promo for the new quantity;
    // setDiscount2 already recomputes amount, so amount is recomputed twice on this path.
    public void setReceivedQuantity(Double receivedQuantity) {
        Double oldReceivedQuantity = this.receivedQuantity;
        this.receivedQuantity = receivedQuantity;
        changeSupport.firePropertyChange("receivedQuantity", oldReceivedQuantity, receivedQuantity);
         recomputeDiscount2();
         recomputeAmount();
    }

    public Double getReturnQuantity() {
        return returnQuantity;
    }

    public void setReturnQuantity(Double returnQuantity) {
        Double oldReturnQuantity = this.returnQuantity;
        this.returnQuantity = returnQuantity;
        changeSupport.firePropertyChange("returnQuantity", oldReturnQuantity, returnQuantity);
    }

    public Float getVariancePercent() {
        return variancePercent;
    }

    public void setVariancePercent(Float variancePercent) {
        Float oldVariancePercent = this.variancePercent;
        this.variancePercent = variancePercent;
        changeSupport.firePropertyChange("variancePercent", oldVariancePercent, variancePercent);
    }

    public Double getPrice() {
        return price;
    }

    // A null price is stored as 0, so after this call price is non-null and recomputeAmount can
    // use it.
    public void setPrice(Double price) {

        if(price==null){
            price=0D;
        }
        Double oldPrice = this.price;
        this.price = price;
        changeSupport.firePropertyChange("price", oldPrice, price);
        recomputeDiscount2();
         recomputeAmount();
    }

    public Double getPaidAmount() {
        return paidAmount;
    }

    public void setPaidAmount(Double paidAmount) {
        Double oldPaidAmount = this.paidAmount;
        this.paidAmount = paidAmount;
        changeSupport.firePropertyChange("paidAmount", oldPaidAmount, paidAmount);
    }

    // Unboxes both fields; the no-arg constructor starts them at 0 and recomputePaidAmount keeps
    // paidAmount set.
    public Double getBalance(){
        return amount - paidAmount;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        Double oldAmount = this.amount;
        this.amount = amount;
        changeSupport.firePropertyChange("amount", oldAmount, amount);
    }

    public String getReceiptNo() {
        return receiptNo;
    }

    public void setReceiptNo(String receiptNo) {
        String oldReceiptNo = this.receiptNo;
        this.receiptNo = receiptNo;
        changeSupport.firePropertyChange("receiptNo", oldReceiptNo, receiptNo);
    }

    public Withdrawalsummary getWithdrawalNo() {

        return withdrawalNo;
    }

    public void setWithdrawalNo(Withdrawalsummary withdrawalNo) {
        Withdrawalsummary oldWithdrawalNo=this.withdrawalNo;
        this.withdrawalNo = withdrawalNo;
        changeSupport.firePropertyChange("withdrawalNo", oldWithdrawalNo, withdrawalNo);
    }

    public Withdrawalreturn getReturnNo() {
        return returnNo;
    }

    public void setReturnNo(Withdrawalreturn returnNo) {
        Withdrawalreturn oldReturnNo = this.returnNo;
        this.returnNo = returnNo;
        changeSupport.firePropertyChange("returnNo", oldReturnNo, returnNo);
    }

    public Item getItemCode() {
        return itemCode;
    }

    public void setItemCode(Item itemCode) {
        Item oldItemCode = this.itemCode;
        this.itemCode = itemCode;
        changeSupport.firePropertyChange("itemCode", oldItemCode, itemCode);
    }

    public List<Payment> getPaymentList() {
        return paymentList;
    }

    public void setPaymentList(List<Payment> paymentList) {
        this.paymentList = paymentList;
    }

    // Hashes only the generated id, so every unsaved line hashes to 0.
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (withdrawalID != null ? withdrawalID.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {

        if (!(object instanceof Withdrawal)) {
            return false;
        }
        Withdrawal other = (Withdrawal) object;
        if ((this.withdrawalID == null && other.withdrawalID != null) || (this.withdrawalID != null && !this.withdrawalID.equals(other.withdrawalID))) {
            return false;
        }

        if ((this.withdrawalID == null && other.withdrawalID == null)&&(this.itemCode == null && other.itemCode != null) || (this.itemCode != null && !this.itemCode.equals(other.itemCode))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return  withdrawalNo.toString();
    }

    // Adds up each payment's paid amount into paidAmount, then fires balance with the value
    // captured before the sum; paymentList must be non-null here.
    public void recomputePaidAmount(){
        
        Double oldBalance=getBalance();
        Double total=0D;

        for(int i=0;i<paymentList.size();i++){
            total += paymentList.get(i).getPaidAmount();
        }
        setPaidAmount(total);
        changeSupport.firePropertyChange("balance", oldBalance, getBalance());
    }

    // Counts a null discount as 0. Example: discount 3 with discount2 null gives 3.0.
    public Double getTotalDiscount(){
        double totalDiscount = 0;
        if(discount != null){
            totalDiscount += discount;
        }
        if(discount2 != null){
            totalDiscount += discount2;
        }
        return totalDiscount;
    }

    // Sets amount to receivedQuantity * price minus (discount + discount2), or to 0 when quantity
    // or price is null. Example: 10 received at price 5 with discount 3 and discount2 5 gives 50 -
    // 8 = 42. The summary total is read before and after so the summary can fire totalAmount with
    // both values.
    public void recomputeAmount(){
        Double oldTotalAmount = null;
        if(withdrawalNo != null){
            oldTotalAmount = withdrawalNo.getTotalAmount();
        }
        if(receivedQuantity != null && price != null){
            if(getTotalDiscount() == null){
                setAmount(receivedQuantity  * price);
            }else{
                setAmount((receivedQuantity * price) - (getTotalDiscount()));
            }
        }else{
            setAmount(0D);
        }
        if(withdrawalNo != null){
            withdrawalNo.firePropertyChange("totalAmount", oldTotalAmount, withdrawalNo.getTotalAmount());
        }
    }

    @Override
    public Object getPrimarykey() {
        return withdrawalID;
    }

    // Returns the first problem it finds, quantity before price, and msgNoError when both pass.
    @Override
    public String getSaveError() {

        if(releasedQuantity == null || releasedQuantity==0D){

            // Only the field label in the message depends on the summary type: type 'S' calls it
            // Cut Quantity.
            if (getWithdrawalNo().getType() != null     && getWithdrawalNo().getType().equals('S')) {
                return msgValueRequired("Cut Quantity");
            } else {
                return msgValueRequired("Released Quantity");
            }
        }

        if(price==null){
            return msgValueRequired("Price");
        }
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

    // Price from the item: card price when the summary's term code is CARD, selling price for any
    // other term code, and null when the summary, its term code or the item is missing.
    public Double getSRP() {

        if(withdrawalNo != null){
            if(withdrawalNo.getTermCode() != null){
              if(itemCode != null){
                if(withdrawalNo.getTermCode().getTermCode().equals("CARD")){
                    return itemCode.getCardPrice();
                }else{
                    return itemCode.getSellingPrice();
                }
              }
            }
        }

        return null;

    }

    // Joins one number per payment, using the payment's document number and falling back to its
    // payment number. Example: a payment with document D1, then one with no document and payment
    // number P2, gives "D1, P2". A null or empty list gives an empty string.
    public String getReceipts(){
        if(paymentList == null){
            return "";
        }
        String receipts = "";
        for(Payment payment : paymentList){
            if(payment.getPaymentNo().getDocumentNo() == null){
                receipts += ", " + payment.getPaymentNo().getPaymentNo();
            }else{
                receipts += ", " + payment.getPaymentNo().getDocumentNo();
            }
        }
        // Each entry was added with a leading separator, so the first one is removed.
        if(receipts.startsWith(", ")){
          receipts =  receipts.replaceFirst(", ", "");
        }
        return receipts;
    }

    // Orders by seq. Lines with no seq come after the numbered ones, and a stable sort keeps them
    // in their existing order.
    @Override
    public int compareTo(Object t) {

        Withdrawal other = (Withdrawal) t;
        if(this.seq != null && other.getSeq() != null){
            return this.seq.compareTo(other.getSeq());
        }
    return this.seq != null ? -1 : other.getSeq() != null ? 1 : 0;
    }

    // Does nothing unless all three inputs are set, leaving discount2 as it was. Example: 10
    // received at price 5 with promo 0.1 gives a discount2 of about 5, since the float percentage
    // is widened to double.
    public void recomputeDiscount2(){ //For promo
    //promoPercentage * qty * price
      if(promoPercentage != null && receivedQuantity != null && price != null){
           setDiscount2(receivedQuantity * price * promoPercentage);
      }
    }

    // Shows the discount with its sign reversed: 5.0 gives "-5.0", -5.0 gives "+5.0", and null or
    // 0 gives null.
    public String getStringDiscount(){
        String text = "";
        if (discount == null || discount == 0){
            return null;
        }else if(discount > 0){
            text = text + "-" + discount;
        }else{
            text = text +"+" + (discount * -1);
        }
        return text;
    }

    // Reverse of getStringDiscount: "+5" stores -5.0, "-5" and "5" store 5.0, and blank or null
    // clears the discount. Text that Double.valueOf cannot parse throws NumberFormatException.
    // Every path goes through setDiscount, so amount is recomputed.
    public void setStringDiscount(String val) {
            if (val == null || val.trim().isEmpty()) {
                setDiscount(null);
            } else {
                if (val.contains("+")) {
                    setDiscount(Double.valueOf(val.replace("+", "")) * -1);
                } else if (val.contains("-")) {
                    setDiscount(Double.valueOf(val.replace("-", "")));
                } else {
                    setDiscount(Double.valueOf(val));
                }
            }
    }

}
