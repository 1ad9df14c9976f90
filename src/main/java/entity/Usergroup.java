/*
 * Maps an access group row to a bindable bean and exposes the users that point to it through the
 * inverse userList. Identity rests on groupCode alone, which hashCode, equals and getPrimarykey
 * all use. The no-argument constructor prepares a new active group. getSaveError requires the code
 * and then the description before it reports no error.
 */
package entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Access group keyed by GroupCode. The group's rights are rows of the accessright table, read by
 * LoginInfo.initAcess; they are not mapped here.
 */
@Entity
@Table(name = "usergroup")
@NamedQueries({
    @NamedQuery(name = "Usergroup.findAll", query = "SELECT u FROM Usergroup u")})
public class Usergroup extends BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @Basic(optional = false)
    @Column(name = "GroupCode", nullable = false, length = 15)
    private String groupCode;
    // The column accepts null, yet getSaveError refuses a group whose description is null or
    // empty.
    @Column(name = "GroupDesc", length = 100)
    private String groupDesc;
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
    // Inverse side: User.groupCode owns the link. No cascade, so deleting a group never deletes
    // its users (UsergroupMaster refuses to delete a group that still has any).
    @OneToMany(mappedBy = "groupCode")
    private List<User> userList;

    // Calls create() and sets status 'A'. userList keeps the Java default of null, so getUserList
    // on a group built this way returns null until the list is set.
    public Usergroup() {
        create();
        status = 'A';
    }

    public Usergroup(String groupCode) {
        this.groupCode = groupCode;
    }

    public String getGroupCode() {
        return groupCode;
    }

    // Fires a change event with the old and new codes, the pattern that every setter in this class
    // except setUserList follows.
    public void setGroupCode(String groupCode) {
        String oldGroupCode = this.groupCode;
        this.groupCode = groupCode;
        changeSupport.firePropertyChange("groupCode", oldGroupCode, groupCode);
    }

    public String getGroupDesc() {
        return groupDesc;
    }

    public void setGroupDesc(String groupDesc) {
        String oldGroupDesc = this.groupDesc;
        this.groupDesc = groupDesc;
        changeSupport.firePropertyChange("groupDesc", oldGroupDesc, groupDesc);
    }

    public char getStatus() {
        return status;
    }

    public void setStatus(char status) {
        char oldStatus = this.status;
        this.status = status;
        changeSupport.firePropertyChange("status", oldStatus, status);
    }

    public List<User> getUserList() {
        return userList;
    }

    // Replaces the list without a change event. Because User.groupCode owns the relation, editing
    // this list alone changes no row; each User's group must be set.
    public void setUserList(List<User> userList) {
        this.userList = userList;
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
        // Equals groupCode.hashCode(), or 0 with no code, matching equals.
        hash += (groupCode != null ? groupCode.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Usergroup)) {
            return false;
        }
        Usergroup other = (Usergroup) object;
        // Two groups are equal when both codes are null or the codes match; description, status
        // and users are ignored.
        if ((this.groupCode == null && other.groupCode != null) || (this.groupCode != null && !this.groupCode.equals(other.groupCode))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Shows the description, which can be null because the column allows it.
        return groupDesc;
    }

    @Override
    public Object getPrimarykey() {
        return groupCode;
    }

    @Override
    public String getSaveError() {
        // Check required values
        if (groupCode == null || groupCode.isEmpty()) {
            // Stops at the first miss: the code "ADMIN" with an empty description yields the
            // "Group Desc" message.
            return msgValueRequired("Group Code");
        } else if (groupDesc == null || groupDesc.isEmpty()) {
            return msgValueRequired("Group Desc");
        }
        // Succesful validation
        return msgNoError();
    }
}
