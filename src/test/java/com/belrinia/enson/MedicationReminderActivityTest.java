/*
 * Drives MedicationReminderActivity through Robolectric the way a user would. Each test gets a
 * fresh activity from the launcher and fills the form with save, which types name and dose, sets
 * the frequency spinner and picks times. It then reads back the list rows, the stored JSON, the
 * shadow alarm manager and posted notifications. Idling the main looper after each click lets
 * spinner callbacks, list updates and broadcast receivers finish before asserting. Reminders live
 * under the reminders key of MedicationPreferences, so relaunching within a test reads what
 * earlier saves wrote.
 */
package com.belrinia.enson;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drives the reminder screen, its alarms and the receiver's notification as a user meets them. */
@RunWith(RobolectricTestRunner.class)
public class MedicationReminderActivityTest {

    /**
     * Replaced before each test and again on relaunch, so helpers always look up views in the
     * newest instance.
     */
    private MedicationReminderActivity activity;

    /**
     * Runs before every test; startingAgainShowsSavedReminders and
     * storedJsonNullStartsAnEmptyListThatStillSaves also call it directly to simulate a restart
     * over the same stored preferences.
     */
    @Before
    public void launch() throws Exception {
        activity = (MedicationReminderActivity) Start.launch();
    }

    /**
     * Runs pending main-looper work; without it spinner listeners, list redraws and receivers
     * would not have run when assertions read their results.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private LinearLayout timeFields() {
        return activity.findViewById(R.id.time_entry_container);
    }

    /**
     * Tapping the field at that index opens a TimePickerDialog. The method sets hour and minute on
     * it and confirms with the positive button, so the field receives the formatted time, for
     * example 8 and 5 giving 08:05.
     */
    private void pickTime(int field, int hour, int minute) {
        timeFields().getChildAt(field).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Types the name and dose, fills one time field for each hour and minute pair, and taps save. */
    private void save(String name, String dose, int... hoursAndMinutes) {
        ((EditText) activity.findViewById(R.id.medicine_name)).setText(name);
        ((EditText) activity.findViewById(R.id.dosage_amount)).setText(dose);
        // The frequency position is the pair count minus one: 8,0,20,0 has length 4 and gives
        // position 1, which shows two fields. Idling rebuilds the fields before they are tapped.
        // With no pairs the spinner is untouched and its single field stays empty.
        if (hoursAndMinutes.length > 0) {
            ((Spinner) activity.findViewById(R.id.reminder_frequency)).setSelection(hoursAndMinutes.length / 2 - 1);
            idle();
        }
        for (int i = 0; i < hoursAndMinutes.length; i += 2) {
            pickTime(i / 2, hoursAndMinutes[i], hoursAndMinutes[i + 1]);
        }
        activity.findViewById(R.id.save_reminder_button).performClick();
        idle();
    }

    private void chooseFoodTiming(int position) {
        ((Spinner) activity.findViewById(R.id.food_timing_spinner)).setSelection(position);
    }

    /**
     * findViewHolderForAdapterPosition only finds rows already laid out, which is why save idles
     * after clicking; position 0 is the top row.
     */
    private View row(int position) {
        RecyclerView list = activity.findViewById(R.id.reminder_list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Joins name, dose and times text with | so a test can compare a whole row as one string or
     * split it apart again.
     */
    private String rowText(int position) {
        View row = row(position);
        return ((TextView) row.findViewById(R.id.medicine_name_text_view)).getText() + "|"
                + ((TextView) row.findViewById(R.id.dosage_amount_text_view)).getText() + "|"
                + ((TextView) row.findViewById(R.id.times_text_view)).getText();
    }

    private int rowCount() {
        return ((RecyclerView) activity.findViewById(R.id.reminder_list)).getAdapter().getItemCount();
    }

    private SharedPreferences storage() {
        return activity.getSharedPreferences("MedicationPreferences", Context.MODE_PRIVATE);
    }

    /**
     * Parses the JSON the activity wrote into Reminder objects, in stored order.
     */
    private Reminder[] stored() {
        return new Gson().fromJson(storage().getString("reminders", null), Reminder[].class);
    }

    /**
     * Checks the title before pressing, so a test fails on an unexpected dialog instead of
     * clicking its button.
     */
    private void pressOnLatestDialog(String title, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        dialog.getButton(button).performClick();
        idle();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    private NotificationManager notifications() {
        return activity.getSystemService(NotificationManager.class);
    }

    /**
     * Frequency offers three choices, and food timing mirrors the food_timing_options array
     * through its last entry. One time field is shown at start, the activity's notification
     * channel exists and MyAppPrefs holds isFirstRun as false.
     */
    @Test
    public void startsFromLauncherWithItsForm() {
        assertEquals(3, ((Spinner) activity.findViewById(R.id.reminder_frequency)).getAdapter().getCount());
        Spinner foodTiming = activity.findViewById(R.id.food_timing_spinner);
        String[] options = activity.getResources().getStringArray(R.array.food_timing_options);
        assertEquals(options.length, foodTiming.getAdapter().getCount());
        assertEquals(options[options.length - 1], foodTiming.getAdapter().getItem(options.length - 1).toString());
        assertEquals(1, timeFields().getChildCount());
        assertNotNull(notifications().getNotificationChannel(MedicationReminderActivity.CHANNEL_ID));
        assertFalse(activity.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE).getBoolean("isFirstRun", true));
    }

    @Test
    public void frequencyShowsThatManyTimeFieldsWhosePickerWritesTwentyFourHourTime() {
        Spinner frequency = activity.findViewById(R.id.reminder_frequency);
        frequency.setSelection(2);
        idle();
        assertEquals(3, timeFields().getChildCount());
        frequency.setSelection(1);
        idle();
        assertEquals(2, timeFields().getChildCount());

        pickTime(1, 8, 5);
        assertTrue(shadowOf((TimePickerDialog) ShadowDialog.getLatestDialog()).getIs24HourView());
        assertEquals("08:05", ((EditText) timeFields().getChildAt(1)).getText().toString());
    }

    @Test
    public void saveShowsNewReminderOnTopAndStoresIt() {
        save("Aspirin", "1 tablet", 9, 30);
        // Food timing changes between the two saves, so only Parol carries option 2. Its row lists
        // both times separated by a space, followed by that timing in parentheses.
        chooseFoodTiming(2);
        save("Parol", "500 mg", 8, 0, 20, 0);

        String foodTiming = activity.getResources().getStringArray(R.array.food_timing_options)[2];
        // Row 0 is the newer Parol, so additions go to the top of the list and to the start of the
        // stored array.
        assertEquals("Parol|500 mg|08:00 20:00 (" + foodTiming + ")", rowText(0));
        assertEquals("Aspirin", rowText(1).split("\\|")[0]);
        Reminder[] stored = stored();
        assertEquals(2, stored.length);
        assertEquals("Parol", stored[0].getMedicineName());
        assertEquals(foodTiming, stored[0].getFoodTiming());
        assertEquals(Arrays.asList("08:00", "20:00"), stored[0].getTimes());
    }

    @Test
    public void startingAgainShowsSavedReminders() throws Exception {
        save("Aspirin", "1 tablet", 9, 30);
        save("Parol", "500 mg", 8, 0);
        String first = rowText(0), second = rowText(1);

        launch();
        assertEquals(2, rowCount());
        assertEquals(first, rowText(0));
        assertEquals(second, rowText(1));
    }

    @Test
    public void saveRefusesEmptyNameOrDoseAndMissingTime() {
        // With no time pairs the only field stays empty, which brings the time message. A blank
        // name, or a dose of only a space, brings the fill-all-fields message instead, so
        // whitespace counts as empty.
        save("Parol", "500 mg");
        assertEquals("Lütfen en az bir zaman girin", ShadowToast.getTextOfLatestToast());
        save("", "1 tablet", 8, 0);
        assertEquals("Lütfen tüm alanları doldurun", ShadowToast.getTextOfLatestToast());
        save("Parol", " ", 8, 0);
        assertEquals("Lütfen tüm alanları doldurun", ShadowToast.getTextOfLatestToast());
        // None of the three attempts may reach storage, so the reminders key is still absent.
        assertEquals(0, rowCount());
        assertNull(storage().getString("reminders", null));
    }

    @Test
    public void storedJsonNullStartsAnEmptyListThatStillSaves() throws Exception {
        // The literal JSON null yields no array, yet the activity must still start an empty list
        // that a later save can add to.
        storage().edit().putString("reminders", "null").commit();
        launch();
        assertEquals(0, rowCount());
        save("Parol", "500 mg", 8, 0);
        assertEquals(1, stored().length);
    }

    @Test
    public void tappingRowOpensEditDialogWhoseKaydetSavesAndIptalLeaves() {
        save("Parol", "500 mg", 8, 0);
        // Removing the key after saving shows whether a dialog button writes storage: the negative
        // button leaves it absent, and the positive one writes the unchanged reminder back.
        storage().edit().remove("reminders").commit();

        row(0).performClick();
        pressOnLatestDialog("Hatırlatıcı Düzenle", DialogInterface.BUTTON_NEGATIVE);
        assertNull(storage().getString("reminders", null));

        row(0).performClick();
        pressOnLatestDialog("Hatırlatıcı Düzenle", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Parol", stored()[0].getMedicineName());
    }

    @Test
    public void longPressAsksAndEvetDeletesWhileHayirKeeps() {
        save("Aspirin", "1 tablet", 9, 30);
        save("Parol", "500 mg", 8, 0);

        // Row 0 is Parol, saved last; only the positive button removes it from both list and
        // storage, leaving Aspirin.
        row(0).performLongClick();
        pressOnLatestDialog("İlaç Hatırlatıcısı Sil", DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, rowCount());

        row(0).performLongClick();
        pressOnLatestDialog("İlaç Hatırlatıcısı Sil", DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, rowCount());
        assertTrue(rowText(0).startsWith("Aspirin|"));
        assertEquals(1, stored().length);
        assertEquals("Aspirin", stored()[0].getMedicineName());
    }

    @Test
    public void saveSchedulesOneExactAlarmPerTimeForItsNextOccurrence() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        chooseFoodTiming(1);
        // Taken before saving, so every trigger time must be strictly later than the moment of
        // scheduling.
        long now = System.currentTimeMillis();
        // 00:00 has nearly always passed today, so it fires tomorrow.
        save("Parol", "500 mg", 0, 0, 23, 59);

        List<ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(2, scheduled.size());
        String foodTiming = activity.getResources().getStringArray(R.array.food_timing_options)[1];
        for (ScheduledAlarm alarm : scheduled) {
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
            Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
            assertEquals(AlarmReceiver.class.getName(), broadcast.getComponent().getClassName());
            assertEquals("Parol", broadcast.getStringExtra("MEDICINE_NAME"));
            assertEquals(foodTiming, broadcast.getStringExtra("FOOD_TIMING"));
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.triggerAtTime);
            // The request code equals the trigger time in minutes since midnight, for example
            // 23:59 gives 23*60+59 = 1439, so each time of day gets its own pending intent.
            assertEquals(at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE), shadowOf(alarm.operation).getRequestCode());
            // The next occurrence lies within one day of now: 23:59 is normally later today, and
            // 00:00 falls tomorrow.
            assertTrue(alarm.triggerAtTime > now && alarm.triggerAtTime <= now + 24 * 60 * 60 * 1000);
        }
        // Saving Aspirin at 23:59 adds a third alarm rather than replacing Parol's 23:59 one, as
        // the expected count of three shows.
        save("Aspirin", "1 tablet", 23, 59);
        assertEquals(3, alarms().getScheduledAlarms().size());
    }

    @Test
    public void saveWithoutExactAlarmPermissionOpensItsSettings() {
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        save("Parol", "500 mg", 8, 0);

        // Without the permission the activity opens the exact-alarm settings screen for its own
        // package and schedules nothing. It still saves and shows the saved toast.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, settings.getAction());
        assertEquals("package:com.belrinia.enson", settings.getDataString());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertEquals("Hatırlatıcı Kaydedildi", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firedAlarmPostsReminderNotification() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        save("Parol", "500 mg", 8, 0);
        // Firing the only alarm delivers its broadcast to AlarmReceiver, and idling lets the
        // receiver post its notification.
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        idle();

        List<Notification> posted = shadowOf(notifications()).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals(AlarmReceiver.CHANNEL_ID, notification.getChannelId());
        assertEquals("İlaç Hatırlatma", notification.extras.getString(Notification.EXTRA_TITLE));
        // No food timing was chosen, so the message carries the spinner's default entry, with the
        // medicine name quoted and the timing in parentheses.
        String foodTiming = ((Spinner) activity.findViewById(R.id.food_timing_spinner)).getSelectedItem().toString();
        assertEquals("\"Parol\" ilacınızı (" + foodTiming + ") alma saati geldi, Lütfen ilacınızı alınız.",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification must carry a full-screen intent, and tapping it opens
        // MedicationReminderActivity; the receiver's own channel must also exist.
        assertNotNull(notification.fullScreenIntent);
        assertEquals(MedicationReminderActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertNotNull(notifications().getNotificationChannel(AlarmReceiver.CHANNEL_ID));
    }

    @Test
    public void firedAlarmWithNotificationsBlockedOnlyShowsToast() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        save("Parol", "500 mg", 8, 0);
        // Disabling notifications after scheduling makes the receiver fall back to a toast and
        // post nothing.
        shadowOf(notifications()).setNotificationsEnabled(false);
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        idle();

        assertEquals("Bildirimlere izin verilmedi. Lütfen ayarlardan izin verin.", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }
}
