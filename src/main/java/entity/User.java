/*
 * Maps a user row to a bindable bean and holds the password scheme. hashPassword turns typed text
 * into one string holding the iteration count, salt and derived key. checkPassword splits that
 * string apart, rederives the key through the private pbkdf2 using the stored salt and count, and
 * compares the two. It falls back to plain equality for values that isPasswordHash does not
 * recognize. Every user must point at a Usergroup, and getSaveError checks code, name, password,
 * password length and group in that order.
 */
package entity;

import java.io.Serializable;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Date;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Login account keyed by UserCode. The code is what the audit columns of every other table store,
 * so it is at most 15 characters like CreatedID and UpdatedID.
 */
@Entity
@Table(name = "user")
@NamedQueries({
    @NamedQuery(name = "User.findAll", query = "SELECT u FROM User u")})
public class User extends BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @Basic(optional = false)
    @Column(name = "UserCode", nullable = false, length = 15)
    private String userCode;
    @Basic(optional = false)
    @Column(name = "UserName", nullable = false, length = 100)
    private String userName;
    // Stored as a salted hash (hashPassword); a row stored before hashing still holds plain text,
    // which checkPassword compares as before.
    @Basic(optional = false)
    @Column(name = "Password", nullable = false, length = 100)
    private String password;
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
    // Owning side of Usergroup.userList. No cascade: the group must already exist in the database
    // the user is saved to.
    @JoinColumn(name = "GroupCode", referencedColumnName = "GroupCode", nullable = false)
    @ManyToOne(optional = false)
    private Usergroup groupCode;

    // Calls create() and marks the user active with 'A'; the group stays null until setGroupCode
    // is called, so getSaveError rejects the user until a group is chosen.
    public User() {
        create();
        status = 'A';
    }

    public User(String userCode) {
        this.userCode = userCode;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        String oldUserCode = this.userCode;
        this.userCode = userCode;
        changeSupport.firePropertyChange("userCode", oldUserCode, userCode);
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        String oldUserName = this.userName;
        this.userName = userName;
        changeSupport.firePropertyChange("userName", oldUserName, userName);
    }

    public String getPassword() {
        return password;
    }

    // Stores whatever it is given, so the caller decides whether the field holds plain text or the
    // output of hashPassword.
    public void setPassword(String password) {
        String oldPassword = this.password;
        this.password = password;
        changeSupport.firePropertyChange("password", oldPassword, password);
    }

    public char getStatus() {
        return status;
    }

    public void setStatus(char status) {
        char oldStatus = this.status;
        this.status = status;
        changeSupport.firePropertyChange("status", oldStatus, status);
    }

    public Usergroup getGroupCode() {
        return groupCode;
    }

    // Replacing the group changes the GroupCode foreign key on save; the group's own userList is
    // not updated here.
    public void setGroupCode(Usergroup groupCode) {
        Usergroup oldGroupCode = this.groupCode;
        this.groupCode = groupCode;
        changeSupport.firePropertyChange("groupCode", oldGroupCode, groupCode);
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

    // PBKDF2 (HMAC-SHA256) with a random salt, as "pbkdf2$<iterations>$<salt>$<hash>" in Base64.
    public static String hashPassword(String password) {
        // A fresh 16-byte salt from SecureRandom makes two hashes of the same password differ.
        // Standard Base64 never emits '$', so the separators stay unambiguous. The 24-character
        // salt and 44-character key give an 83-character result, which fits the 100-character
        // column.
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        Base64.Encoder b64 = Base64.getEncoder();
        // The count written into the string and the count passed to pbkdf2 must stay the same,
        // since checkPassword uses the written one.
        return "pbkdf2$600000$" + b64.encodeToString(salt) + "$" + b64.encodeToString(pbkdf2(password, salt, 600000));
    }

    public static boolean isPasswordHash(String stored) {
        // A value counts as a hash only with the prefix and exactly four '$'-separated parts, so
        // "pbkdf2$x" has two parts and is still compared as text. split drops trailing empty
        // strings, so a value ending in '$' also fails the test.
        return stored != null && stored.startsWith("pbkdf2$") && stored.split("\\$").length == 4;
    }

    // True when the typed password matches the stored hash, or the stored plain text of an older row.
    public static boolean checkPassword(String password, String stored) {
        if (!isPasswordHash(stored)) {
            // Any value that is not a recognized hash is matched by exact, case-sensitive string
            // equality.
            return stored.equals(password);
        }
        String[] parts = stored.split("\\$");
        Base64.Decoder b64 = Base64.getDecoder();
        // Rederives the key with the stored salt and count, so rows hashed with another count
        // still verify. A malformed count throws NumberFormatException, and bad Base64 throws
        // IllegalArgumentException.
        return MessageDigest.isEqual(b64.decode(parts[3]), pbkdf2(password, b64.decode(parts[2]), Integer.parseInt(parts[1])));
    }

    private static byte[] pbkdf2(String password, byte[] salt, int iterations) {
        try {
            // 256 bits gives a 32-byte key. The checked GeneralSecurityException is raised for a
            // missing algorithm or a rejected key spec; it is rethrown unchecked so that
            // hashPassword and checkPassword declare no exceptions.
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(new PBEKeySpec(password.toCharArray(), salt, iterations, 256)).getEncoded();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int hashCode() {
        // Equals userCode.hashCode(), or 0 with no code, consistent with equals.
        int hash = 0;
        hash += (userCode != null ? userCode.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof User)) {
            return false;
        }
        User other = (User) object;
        // Only the codes are compared; name, group and password play no part, and two users that
        // both have null codes are equal.
        if ((this.userCode == null && other.userCode != null) || (this.userCode != null && !this.userCode.equals(other.userCode))) {
            return false;
        }
        return true;
    }

    // The display name: reports print it as "prepared by" and lookups show it.
    @Override
    public String toString() {
        return userName;
    }

    @Override
    public Object getPrimarykey() {
        return userCode;
    }

    @Override
    public String getSaveError() {
        // Check required values
        if (userCode == null || userCode.isEmpty()) {
            // Returns the first failing rule's message. A user with a code, a name and the
            // password "abc12" fails on length, since 5 is under 6, before the group is checked.
            return msgValueRequired("User Code");
        } else if (userName == null || userName.isEmpty()) {
            return msgValueRequired("User Name");
        } else if (password == null || password.isEmpty()) {
            return msgValueRequired("Password");
        } else if (password.length() < 6) {
            // Same minimum as MainMDI.changePassword.
            return msgStringMustBeAtLeast("Password", "6");
        } else if (groupCode == null) {
            return msgValueRequired("Access Group");
        }
        // Succesful validation
        return msgNoError();
    }
}
