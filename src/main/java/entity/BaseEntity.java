/*
 * Gives the entities a shared base: an abstract contract for key, validation and audit fields, a
 * PropertyChangeSupport that subclass setters fire through, and builders for validation messages.
 * create() and update() stamp the logged-in user's code and the current time through the subclass
 * setters, and addUpdateListener ties update() to every other property change. getSaveError(List)
 * walks detail records and reports the first one whose own getSaveError is not the OK message.
 */
package entity;

import common.LoginInfo;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Date;
import java.util.List;

public abstract class BaseEntity {

    /**
     * Uses this entity as the event source and is initialized before any subclass constructor body
     * runs.
     */
    protected PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    public abstract Object getPrimarykey();

    public abstract String getSaveError();

    public abstract String getCreatedID();

    public abstract void setCreatedID(String createdID);

    public abstract Date getCreatedDate();

    public abstract void setCreatedDate(Date createdDate);

    public abstract String getUpdatedID();

    public abstract void setUpdatedID(String updatedID);

    public abstract Date getUpdatedDate();

    public abstract void setUpdatedDate(Date updatedDate);

    public final void create() {
        // With no logged-in user nothing is set, so the created fields keep whatever values they
        // had.
        if (LoginInfo.getUser() != null) {
            this.setCreatedID(LoginInfo.getUser().getUserCode());
            this.setCreatedDate(new Date());
        }
    }

    public void update() {
        if (LoginInfo.getUser() != null) {
            this.setUpdatedID(LoginInfo.getUser().getUserCode());
            this.setUpdatedDate(new Date());
        }
    }

    public void addUpdateListener() {
        this.addPropertyChangeListener(new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent pce) {
                // Events for updatedDate and updatedID are skipped because update() sets exactly
                // those two, and reacting to them would call update() again on each event.
                if (!pce.getPropertyName().equals("updatedDate") && !pce.getPropertyName().equals("updatedID")) {
                    update();
                }
            }
        });
    }

    public String msgNoError() {
        // getSaveError(List) compares each result to this exact string to decide success, so
        // changing it changes what counts as valid.
        return "OK";
    }

    public String msgValueRequired(String field) {
        return "Value required for " + field;
    }

    public String msgValueCannotBeZero(String field) {
        return "Value for " + field + " cannot be zero";
    }

    public String msgValueCannotBeNegative(String field) {
        return "Value for " + field + " cannot be negative";
    }

    public String msgValueCannotBeLater(String firstDate, String secondDate) {
        return firstDate + " cannot be later than " + secondDate;
    }

    public String msgValueCannotBeMoreThan(String firstValue, String secondValue) {
        return firstValue + " cannot be more than " + secondValue;
    }

    public String msgStringMustBeAtLeast(String field, String numOfCharacters) {
        return field + " must be at least " + numOfCharacters + " characters long";
    }

    public String msgStringMustBeExactly(String field, String numOfCharacters) {
        return field + " must be exactly " + numOfCharacters + " characters long";
    }

    public String msgStringMustBeLessThan(String field, String numOfCharacters) {
        return field + " must be less than " + numOfCharacters + " characters long";
    }

    public String getSaveError(List list) {
        return getSaveError(list, false);
    }

    public String getSaveError(List list, boolean emptyAllowed) {
        // The list must not be null; an empty list fails unless emptyAllowed is true.
        if (list.isEmpty() && !emptyAllowed) {
            return "Record must have at least one detail.";
        }
        String noError = msgNoError();
        for (int i = 0; i < list.size(); i++) {
            // Each element must be a BaseEntity; rows are counted from 1, so a failure in the
            // third element reads "Detail row # 3: " followed by that element's message.
            String error = ((BaseEntity) list.get(i)).getSaveError();
            if (!error.equals(noError)) {
                return "Detail row # " + Integer.toString(i + 1) + ": " + error;
            }
        }
        return msgNoError();
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    public void firePropertyChange(String name, Object oldValue, Object newValue) {
        changeSupport.firePropertyChange(name, oldValue, newValue);
    }

    public static Double round2(Double num) {
        if (num == null) {
            return null;
        }
        // Rounds to two decimals: 12.3456 becomes 1234.56, Math.round gives 1235, and dividing
        // gives 12.35; null passes through as null.
        double result = num * 100;
        result = Math.round(result);
        result = result / 100;
        return result;
    }
}
