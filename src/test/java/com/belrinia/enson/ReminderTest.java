/*
 * Checks that Reminder rejects bad values with IllegalArgumentException, both when it is built and
 * when it is changed. The rejected values are a whitespace-only or empty name, dose, frequency or
 * food timing, a null dose, frequency or times, and an empty times list.
 */
package com.belrinia.enson;

import org.junit.Test;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertThrows;

public class ReminderTest {

    /**
     * A single valid time, so the only bad argument in each call is the one under test.
     */
    private static final List<String> TIMES = Collections.singletonList("08:00");

    @Test
    public void constructorsRefuseBlankNameDoseFrequencyOrNoTimes() {
        assertThrows(IllegalArgumentException.class, () -> new Reminder(" ", "500 mg", "1", TIMES));
        assertThrows(IllegalArgumentException.class, () -> new Reminder("Parol", null, "1", TIMES));
        assertThrows(IllegalArgumentException.class, () -> new Reminder("Parol", "500 mg", "", TIMES));
        assertThrows(IllegalArgumentException.class, () -> new Reminder("Parol", "500 mg", "1", Collections.emptyList()));
        // The five-argument constructor, which starts with a long, applies the same name check.
        assertThrows(IllegalArgumentException.class, () -> new Reminder(1L, "", "500 mg", "1", TIMES));
    }

    @Test
    public void settersRefuseBlankValues() {
        Reminder reminder = new Reminder("Parol", "500 mg", "1", TIMES);
        assertThrows(IllegalArgumentException.class, () -> reminder.setMedicineName(" "));
        assertThrows(IllegalArgumentException.class, () -> reminder.setDosageAmount(""));
        assertThrows(IllegalArgumentException.class, () -> reminder.setFrequency(null));
        assertThrows(IllegalArgumentException.class, () -> reminder.setTimes(null));
        assertThrows(IllegalArgumentException.class, () -> reminder.setFoodTiming("  "));
    }
}
