package com.belrinia.enson;

/** Automatically generated file. DO NOT MODIFY */
public final class R {

    public static final class array {
        public static int food_timing_options=2130903040;

        private array() {}
    }
    public static final class color {
        public static int black=2131099681;

        //primary color

        public static int colorPrimaryDark=2131099694;
        public static int white=2131100401;

        private color() {}
    }
    public static final class drawable {
        public static int baseline_edit_location_alt_24=2131230842;
        public static int edittext_background=2131230875;
        public static int ic_launcher_background=2131230882;
        public static int ic_launcher_foreground=2131230883;
        public static int ic_settings=2131230892;
        public static int uyari_alert_24=2131230967;

        private drawable() {}
    }
    public static final class id {
        public static int dosage_amount=2131296416;
        public static int dosage_amount_text_view=2131296417;
        public static int emergencyPhoneButton=2131296435;
        public static int emergency_button=2131296436;
        public static int food_timing_spinner=2131296457;
        public static int home_button=2131296474;
        public static int medicationReminderButton=2131296531;
        public static int medicine_name=2131296532;
        public static int medicine_name_text_view=2131296533;
        public static int reminder_frequency=2131296612;
        public static int reminder_list=2131296613;
        public static int save_reminder_button=2131296623;
        public static int settings_button=2131296659;
        public static int time_entry_container=2131296729;
        public static int times_text_view=2131296730;
        public static int toolbar=2131296735;
        public static int toolbar_title=2131296736;
        public static int webview=2131296762;

        private id() {}
    }
    public static final class layout {
        public static int activity_main=2131492892;
        public static int activity_settings=2131492893;
        public static int item_reminder=2131492910;

        public static int medication_reminder_activity=2131492930;

        private layout() {}
    }
    public static final class mipmap {

        public static int ic_launcher=2131623936;
        public static int ic_launcher_round=2131623937;

        public static int belrinia=2131623938;

        private mipmap() {}
    }
    public static final class string {

        public static int app_name=2131755036;
        public static int settings=2131755182;

        private string() {}
    }
    public static final class style {



        public static int Base_Theme_Belrinia=2131820658;



        public static int Theme_Belrinia=2131821161;

        private style() {}
    }
    public static final class xml {
        public static int backup_rules=2131951616;
        public static int data_extraction_rules=2131951617;

        private xml() {}
    }

    private R() {}
}
