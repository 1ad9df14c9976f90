package dto;

import java.util.Objects;

/**
 * One gift check on a withdrawal: its number and face value. Two instances are equal when their
 * numbers are equal, whatever the amount, so a list can be searched with only the number set,
 * e.g. new GcDto(101, null).
 */
public class GcDto {

    private final Integer gcNo;
    /**
     * May be null when only the number is known.
     */
    private final Double amount;

    public GcDto(Integer gcNo, Double amount) {
        this.gcNo = gcNo;
        this.amount = amount;
    }

    public Integer getGcNo() {
        return gcNo;
    }

    public Double getAmount() {
        return amount;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof GcDto)) {
            return false;
        }
        return Objects.equals(gcNo, ((GcDto) object).gcNo);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(gcNo);
    }
}
