package com.belrinia.enson;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Screen for entering a medicine, dose, food timing and one to three daily times. Reminders are
 * kept as JSON in SharedPreferences, and one exact alarm is scheduled per entered time.
 */
public class MedicationReminderActivity extends AppCompatActivity {

    private RecyclerView reminderList;
    private List<Reminder> reminders = new ArrayList<>();
    private ReminderAdapter reminderAdapter;
    private Spinner reminderFrequencySpinner;

    private LinearLayout timeEntryContainer;

    private static final int REQUEST_CODE = 12345;
    /**
     * This id differs from AlarmReceiver.CHANNEL_ID, so the receiver's notifications go to its own
     * channel, not this one.
     */
    public static final String CHANNEL_ID = "YOUR_CHANNEL_ID";

    public static final int NOTIFICATION_ID = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.medication_reminder_activity);


        // The first-run flag lives in "MyAppPrefs", apart from "MedicationPreferences" where the
        // reminders are stored.
        SharedPreferences prefs = getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE);
        boolean isFirstRun = prefs.getBoolean("isFirstRun", true);

        if (isFirstRun) {
            // Uygulama daha önce çalıştırılmamış, veritabanını sıfırla
            resetDatabase();

            // isFirstRun değerini false olarak güncelle
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("isFirstRun", false);
            editor.apply();
        }

        createNotificationChannel();

        reminderFrequencySpinner = findViewById(R.id.reminder_frequency);
        timeEntryContainer = findViewById(R.id.time_entry_container);

        // Yemek zamanı seçimi için Spinner'ı bul ve seçenekleri ayarla
        Spinner foodTimingSpinner = findViewById(R.id.food_timing_spinner);
        ArrayAdapter<CharSequence> adapterFoodTiming = ArrayAdapter.createFromResource(this,
                R.array.food_timing_options, android.R.layout.simple_spinner_item);
        adapterFoodTiming.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        foodTimingSpinner.setAdapter(adapterFoodTiming);

        reminderList = findViewById(R.id.reminder_list);
        // The adapter starts with the initial empty list; loadRemindersFromPrefs later hands it
        // the loaded list through setReminders.
        reminderAdapter = new ReminderAdapter(reminders, new ReminderAdapter.OnReminderClickListener() {
            @Override
            public void onReminderClick(int position) {
                // Hatırlatıcıya tıklandığında düzenleme dialoğunu aç
                editReminder(position);
            }
            @Override
            public void onReminderLongClick(int position) {
                // Uzun tıklamada silme onayı iste
                showDeleteConfirmationDialog(position);
            }

        });
        reminderList.setAdapter(reminderAdapter);
        reminderList.setLayoutManager(new LinearLayoutManager(this));


        // SharedPreferences'dan ilaç hatırlatıcılarını yükle
        loadRemindersFromPrefs();


        // Spinner'ı doldurmak için metinleri bir dizi olarak tanımlayın
        String[] frequencies = {
                "1 per Day/Jour/Dag/al día, Günde 1",
                "2 per Day/Jour/Dag/al día, Günde 2",
                "3 per Day/Jour/Dag/al día,Günde 3,"
        };

        // ArrayAdapter oluşturun ve Spinner'a bağlayın
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, frequencies);
        reminderFrequencySpinner.setAdapter(adapter);

        // The spinner also reports its initial selection, so one time field exists from the start.
        reminderFrequencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int numberOfFields = position + 1; // Position değeri 0'dan başlar, bu yüzden gerçek değeri almak için 1 ekliyoruz
                createTimeEntryFields(numberOfFields);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Hiçbir öğe seçilmediğinde bir şey yapılmıyor
            }
        });
    }

    // İlk çalıştırmada veritabanını sıfırlamak için çağrılır
    private void resetDatabase() {
        // Şu an için sıfırlanacak bir veri yok
    }

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "ReminderChannel";
            String description = "Channel for Reminder";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Removing all views discards times already picked, so changing the frequency clears them.
     * Fields are not focusable, so text only comes from the picker as a 24-hour "HH:mm" value, the
     * shape setupAlarms splits on ":".
     */
    private void createTimeEntryFields(int numberOfFields) {
        // timeEntryContainer'daki önceki düzenlemeleri temizle
        timeEntryContainer.removeAllViews();

        for (int i = 0; i < numberOfFields; i++) {
            // Yeni bir EditText oluştur
            EditText editText = new EditText(this);
            editText.setHint("⏰ " + (i + 1));
            editText.setFocusable(false); // Klavyeyi açılmasını engelle

            // TimePickerDialog'u açmak için dinleyici ekle
            editText.setOnClickListener(v -> {
                // The picker opens at the current time.
                Calendar calendar = Calendar.getInstance();
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);

                // TimePickerDialog'u oluştur ve göster
                TimePickerDialog timePickerDialog = new TimePickerDialog(MedicationReminderActivity.this,
                        (view, hourOfDay, minuteOfHour) -> {
                            // Zamanı EditText'e ayarla
                            editText.setText(String.format(Locale.getDefault(), "%02d:%02d", hourOfDay, minuteOfHour));
                        }, hour, minute, true);
                timePickerDialog.show();
            });

            // Yeni EditText'i container'a ekle
            timeEntryContainer.addView(editText);
        }
    }

    /**
     * On Android 12 and later, if exact alarms are not allowed, this opens the system settings
     * screen and returns false without scheduling this time. True once the alarm is set.
     */
    private boolean setAlarm(Calendar calendar, String medicineName, int requestCode) {
        // Exact alarm izinlerini kontrol et
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            if (!alarmManager.canScheduleExactAlarms()) {
                // Eğer exact alarm izni yoksa kullanıcıyı izin almak için yönlendir
                Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, REQUEST_CODE);
                return false;
            }
        }

        // Exact alarm izinleri verilmişse alarm kurulumunu yap
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(this, AlarmReceiver.class);

        intent.putExtra("MEDICINE_NAME", medicineName); // İlaç adını ekleyin
        intent.setData(Uri.fromParts("medicine", medicineName, null));
        // Yemek zamanı seçeneğini de ekleyin
        Spinner foodTimingSpinner = findViewById(R.id.food_timing_spinner);
        // Food timing is read from the spinner at scheduling time, not from the saved reminder.
        String foodTiming = foodTimingSpinner.getSelectedItem().toString();
        intent.putExtra("FOOD_TIMING", foodTiming);

        // The request code and the medicine name in the data decide which alarm this is. An equal
        // pair replaces the earlier alarm, and FLAG_UPDATE_CURRENT swaps in the new extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // A time already past today moves to tomorrow; for example, choosing 09:00 at 14:00 fires
        // tomorrow at 09:00.
        if (calendar.before(Calendar.getInstance())) {
            calendar.add(Calendar.DATE, 1);
        }

        // Set the alarm to start at the specified time and then trigger exactly once
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        return true;
    }


    /**
     * Click handler taking the pressed View. Requires a non-empty name and dose and at least one
     * picked time. The new reminder goes to the top of the list and is saved before its alarms are
     * set.
     */
    public void saveReminder(View view) {
        Log.d("DEBUG", "saveReminder başladı");

        EditText medicineNameEditText = findViewById(R.id.medicine_name);
        EditText dosageAmountEditText = findViewById(R.id.dosage_amount);
        String medicineName = medicineNameEditText.getText().toString();
        String dosageAmount = dosageAmountEditText.getText().toString();

        // The frequency is stored as the spinner's label text.
        String frequency = reminderFrequencySpinner.getSelectedItem().toString();

        // Girilen tüm alanların dolu olduğundan emin olun
        if (medicineName.trim().isEmpty() || dosageAmount.trim().isEmpty()) {
            Toast.makeText(this, "Lütfen tüm alanları doldurun", Toast.LENGTH_SHORT).show();
            return;
        }

        // Girilen zamanları topla
        List<String> times = new ArrayList<>();
        // Empty fields are skipped, so a reminder can hold fewer times than the frequency
        // selected.
        for (int i = 0; i < timeEntryContainer.getChildCount(); i++) {
            View child = timeEntryContainer.getChildAt(i);
            if (child instanceof EditText) {
                String time = ((EditText) child).getText().toString();
                if (!time.isEmpty()) {
                    times.add(time);
                }
            }
        }

        // Eğer kullanıcı hiçbir zaman girmediyse uyarı göster
        if (times.isEmpty()) {
            Toast.makeText(this, "Lütfen en az bir zaman girin", Toast.LENGTH_SHORT).show();
            return;
        }

        // Yeni bir Reminder nesnesi oluştur
        Reminder reminder = new Reminder(medicineName, dosageAmount, frequency, times);
        Spinner foodTimingSpinner = findViewById(R.id.food_timing_spinner);
        reminder.setFoodTiming(foodTimingSpinner.getSelectedItem().toString());

        // Reminder nesnesini listenin başına ekle
        reminders.add(0, reminder);
        Log.d("DEBUG", "Hatırlatıcı eklendikten sonraki liste boyutu: " + reminders.size());

        // RecyclerView'ı güncelle
        reminderAdapter.setReminders(reminders);
        reminderAdapter.notifyDataSetChanged();
        saveRemindersToPrefs();

        // Kullanıcıya kaydedilmiş hatırlatıcı hakkında bilgi ver
        Toast.makeText(this, "Hatırlatıcı Kaydedildi", Toast.LENGTH_SHORT).show();

        // Girilen zamanlar için alarmları kur
        setupAlarms(medicineName);

        Log.d("DEBUG", "saveReminder tamamlandı");
    }



    /**
     * Only the stored list changes; alarms already scheduled for the reminder stay set.
     */
    private void deleteReminder(int position) {
        reminders.remove(position);
        reminderAdapter.notifyItemRemoved(position);
        saveRemindersToPrefs();
    }

    /**
     * The dialog has no input fields, so Kaydet refreshes and saves the list unchanged.
     */
    private void editReminder(int position) {
        // Basit bir düzenleme dialoğu; henüz düzenlenecek alan içermiyor
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Hatırlatıcı Düzenle");

        builder.setNegativeButton("İptal", null);
        builder.setPositiveButton("Kaydet", (dialog, which) -> {
            // Listeyi yenile ve kaydet
            reminderAdapter.notifyDataSetChanged();
            saveRemindersToPrefs();
        });
        builder.show();
    }

    /**
     * The whole list is rewritten as JSON under "reminders". commit writes synchronously and
     * returns whether it succeeded, which the log below relies on.
     */
    private void saveRemindersToPrefs() {
        // Hatırlatıcıları JSON olarak SharedPreferences'a kaydetme işlemleri
        Log.d("DEBUG", "listeye ekleme başladı");
        SharedPreferences sharedPreferences = getSharedPreferences("MedicationPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Gson gson = new Gson();
        String jsonReminders = gson.toJson(reminders);

        editor.putString("reminders", jsonReminders);


        // Değişikliklerin başarıyla işlenip işlenmediğini logla
        if (editor.commit()) {
            Log.d("DEBUG", "Hatırlatıcılar başarıyla SharedPreferences'a kaydedildi.");
        } else {
            Log.e("ERROR", "Hatırlatıcıları SharedPreferences'a kaydederken bir hata oluştu.");
        }
        Log.d("DEBUG", "listeye ekleme tamamlandı");
    }

    private void loadRemindersFromPrefs() {
        // Hatırlatıcıları SharedPreferences'tan yükleme işlemleri
        SharedPreferences sharedPreferences = getSharedPreferences("MedicationPreferences", Context.MODE_PRIVATE);

        // Null when nothing has been saved yet.
        String jsonReminders = sharedPreferences.getString("reminders", null);

        Log.d("DEBUG", "Yükleme başladı "+" reminders: "+reminders.toString());
        if (jsonReminders != null) {
            Gson gson = new Gson();
            Type type = new TypeToken<List<Reminder>>(){}.getType();
            // This replaces the list object itself, so the adapter must be given the new reference
            // below; the click handlers index into this field. Stored JSON "null" yields null,
            // handled next.
            reminders = gson.fromJson(jsonReminders, type);
            // eğer gson nesnesi boşşa yeni hir liste atamış oluyoruz
            if (reminders == null) {
                reminders = new ArrayList<>();
            }
        } else {
            // Eğer SharedPreferences'da jsonReminders bulunmuyorsa yeni bir ArrayList oluşturuyoruz
            reminders = new ArrayList<>();
        }
        reminderAdapter.setReminders(reminders);
        reminderAdapter.notifyDataSetChanged();
        Log.d("DEBUG", "yeni liste yüklendi ");

    }

    /**
     * The position is captured when the dialog opens and removed only on Evet.
     */
    private void showDeleteConfirmationDialog(int position) {
        // Kayıdı silmek istediğinize emin misiniz? sorusuyla bir dîyalog açın
        new AlertDialog.Builder(this)
                .setTitle("İlaç Hatırlatıcısı Sil")
                .setMessage("Bu hatırlatıcıyı silmek istediğinize emin misiniz?")
                .setPositiveButton("Evet", (dialog, which) -> {
                    // Kayıdı silin ve RecyclerView'u güncelleyin
                    // Its alarms are cancelled through the same request code and data setAlarm used.
                    Reminder reminder = reminders.get(position);
                    AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                    Intent intent = new Intent(this, AlarmReceiver.class).setData(Uri.fromParts("medicine", reminder.getMedicineName(), null));
                    for (String time : reminder.getTimes()) {
                        String[] timeParts = time.split(":");
                        int requestCode = Integer.parseInt(timeParts[0]) * 60 + Integer.parseInt(timeParts[1]);
                        alarmManager.cancel(PendingIntent.getBroadcast(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                    }
                    reminders.remove(position);
                    reminderAdapter.notifyItemRemoved(position);
                    saveRemindersToPrefs();
                })
                .setNegativeButton("Hayır", null)
                .show();
    }

    /**
     * Reads the same fields saveReminder read, so it must run before they are cleared. The request
     * code is minutes since midnight, 0 to 1439; for example, 08:30 gives 8 * 60 + 30 = 510.
     */
    private void setupAlarms(String medicineName) {
        for (int i = 0; i < timeEntryContainer.getChildCount(); i++) {
            View view = timeEntryContainer.getChildAt(i);
            if (view instanceof EditText) {
                EditText editText = (EditText) view;
                String time = editText.getText().toString();
                if (!time.isEmpty()) {
                    // Alarmı kur
                    String[] timeParts = time.split(":");
                    int hour = Integer.parseInt(timeParts[0]);
                    int minute = Integer.parseInt(timeParts[1]);

                    Calendar calendar = Calendar.getInstance();
                    // Only hour, minute and second are set; the date stays today and the
                    // milliseconds stay as they were.
                    calendar.set(Calendar.HOUR_OF_DAY, hour);
                    calendar.set(Calendar.MINUTE, minute);
                    calendar.set(Calendar.SECOND, 0);

                    // Otomatik olarak bir istek kodu oluşturun
                    int requestCode = hour * 60 + minute;

                    // Alarmı kur
                    if (setAlarm(calendar, medicineName, requestCode)) {
                        // Kullanıcıya bilgi ver
                        Toast.makeText(this, hour + ":" + minute + " saatinde alarm ayarlandı.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

}
