/*
 * Shows a list of Reminder objects in a RecyclerView, one inflated item row per reminder with
 * name, dosage and a line of times. Each view holder receives the adapter's click listener when it
 * is created and reports taps and long presses as adapter positions. setReminders swaps in a new
 * list and redraws every row.
 */
package com.belrinia.enson;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class ReminderAdapter extends RecyclerView.Adapter<ReminderAdapter.ReminderViewHolder> {

    /**
     * Read directly by position at bind time; if the caller changes this list, it must also
     * trigger a notify call for the rows to match.
     */
    private List<Reminder> reminderList;
    private OnReminderClickListener onReminderClickListener;

    public ReminderAdapter(List<Reminder> reminderList, OnReminderClickListener onReminderClickListener) {
        this.reminderList = reminderList;
        this.onReminderClickListener = onReminderClickListener;
    }

    @Override
    public ReminderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_reminder, parent, false);
        return new ReminderViewHolder(view, onReminderClickListener);
    }

    @Override
    public void onBindViewHolder(ReminderViewHolder holder, int position) {
        Reminder reminder = reminderList.get(position);
        holder.medicineNameTextView.setText(reminder.getMedicineName());
        holder.dosageAmountTextView.setText(reminder.getDosageAmount());

        // Join the times with spaces
        List<String> times = reminder.getTimes();
        // Example: times ["08:00", "20:00"] with food timing "After food" give "08:00 20:00 (After
        // food)"; with no food timing the bracketed part is left off.
        String timesString = TextUtils.join(" ", times);

        // Add food timing to the times string
        if (reminder.getFoodTiming() != null && !reminder.getFoodTiming().isEmpty()) {
            timesString += " (" + reminder.getFoodTiming() + ")";
        }

        // Set the combined string to the TextView
        holder.timesTextView.setText(timesString);

    }

    @Override
    public int getItemCount() {
        return reminderList.size();
    }

    public static class ReminderViewHolder extends RecyclerView.ViewHolder {

        public TextView medicineNameTextView;
        public TextView dosageAmountTextView;
        public TextView timesTextView;

        public ReminderViewHolder(View itemView, final OnReminderClickListener listener) {
            super(itemView);

            medicineNameTextView = itemView.findViewById(R.id.medicine_name_text_view);
            dosageAmountTextView = itemView.findViewById(R.id.dosage_amount_text_view);
            timesTextView = itemView.findViewById(R.id.times_text_view);

            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    // During layout changes the holder may have no position, so the click is
                    // dropped instead of passing NO_POSITION to the listener.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onReminderClick(position);
                    }
                }
            });

            itemView.setOnLongClickListener(v -> {
                if (listener != null) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onReminderLongClick(position);
                    }
                }
                // Returns true even with no listener, so the long press is always consumed and
                // does not also fire a normal click.
                return true;
            });
        }
    }

    public void setReminders(List<Reminder> reminders) {
        this.reminderList = reminders;
        // The full-data notify call rebinds every visible row because nothing about the change is
        // known.
        notifyDataSetChanged();
    }

    public interface OnReminderClickListener {
        void onReminderClick(int position);
        void onReminderLongClick(int position);
    }
}
