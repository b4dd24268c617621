/*
 * Holds one medicine reminder: its name, dosage, frequency, list of times and an optional food
 * timing, plus a numeric id. Both constructors and every setter except setId reject null or blank
 * values, so name, dosage, frequency and times are never empty once an instance exists. Food
 * timing starts as null and is only filled in through its setter.
 */
package com.belrinia.enson;

import java.util.List;

public class Reminder {

    /**
     * Either supplied by the caller or taken from the clock at construction; uniqueness is not
     * checked here.
     */
    private long id;
    private String medicineName;
    private String dosageAmount;
    private String frequency;
    private List<String> times;
    /**
     * Not set by either constructor, so it stays null until setFoodTiming is called.
     */
    private String foodTiming;

    public Reminder(long id, String medicineName, String dosageAmount, String frequency, List<String> times) {
        this.id = id;
        validateInputs(medicineName, dosageAmount, frequency, times);
        this.medicineName = medicineName;
        this.dosageAmount = dosageAmount;
        this.frequency = frequency;
        // The caller's list is kept by reference, so later changes to it show through getTimes.
        this.times = times;
    }

    public Reminder(String medicineName, String dosageAmount, String frequency, List<String> times) {
        // The id is the creation time in milliseconds, so two reminders built within the same
        // millisecond get the same id.
        this.id = System.currentTimeMillis();
        validateInputs(medicineName, dosageAmount, frequency, times);
        this.medicineName = medicineName;
        this.dosageAmount = dosageAmount;
        this.frequency = frequency;
        this.times = times;
    }

    /**
     * Strings are trimmed before the empty check, so "  " fails like ""; the list only has to be
     * non-empty, and its entries are not inspected.
     */
    private void validateInputs(String medicineName, String dosageAmount, String frequency, List<String> times) {
        if (medicineName == null || medicineName.trim().isEmpty()) {
            throw new IllegalArgumentException("Medicine name cannot be null or empty");
        }
        if (dosageAmount == null || dosageAmount.trim().isEmpty()) {
            throw new IllegalArgumentException("Dosage amount cannot be null or empty");
        }
        if (frequency == null || frequency.trim().isEmpty()) {
            throw new IllegalArgumentException("Frequency cannot be null or empty");
        }
        if (times == null || times.isEmpty()) {
            throw new IllegalArgumentException("Times cannot be null or empty");
        }
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMedicineName() {
        return medicineName;
    }

    public void setMedicineName(String medicineName) {
        if (medicineName == null || medicineName.trim().isEmpty()) {
            throw new IllegalArgumentException("Medicine name cannot be null or empty");
        }
        this.medicineName = medicineName;
    }

    public String getDosageAmount() {
        return dosageAmount;
    }

    public void setDosageAmount(String dosageAmount) {
        if (dosageAmount == null || dosageAmount.trim().isEmpty()) {
            throw new IllegalArgumentException("Dosage amount cannot be null or empty");
        }
        this.dosageAmount = dosageAmount;
    }

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        if (frequency == null || frequency.trim().isEmpty()) {
            throw new IllegalArgumentException("Frequency cannot be null or empty");
        }
        this.frequency = frequency;
    }

    public String getFoodTiming() {
        return foodTiming;
    }

    /**
     * Null or blank is refused, so once food timing is set it cannot be cleared back to null
     * through this setter.
     */
    public void setFoodTiming(String foodTiming) {
        if (foodTiming == null || foodTiming.trim().isEmpty()) {
            throw new IllegalArgumentException("Food timing cannot be null or empty");
        }
        this.foodTiming = foodTiming;
    }

    public List<String> getTimes() {
        return times;
    }

    /**
     * Like the constructors, this keeps the given list itself rather than a copy.
     */
    public void setTimes(List<String> times) {
        if (times == null || times.isEmpty()) {
            throw new IllegalArgumentException("Times cannot be null or empty");
        }
        this.times = times;
    }

    /**
     * An unset food timing prints as 'null'.
     */
    @Override
    public String toString() {
        return "Reminder{" +
                "id=" + id +
                ", medicineName='" + medicineName + '\'' +
                ", dosageAmount='" + dosageAmount + '\'' +
                ", frequency='" + frequency + '\'' +
                ", foodTiming='" + foodTiming + '\'' +
                ", times=" + times +
                '}';
    }
}
