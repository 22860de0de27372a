package com.draletor.wrotatr;

public final class R {
    public static final class array {
        public static final int interval_entries=0x7f050000;
        public static final int interval_values=0x7f050001;
    }
    public static final class attr {
        /**  Style for holding color definitions to draw the UnderlinePageIndicator 
        */
        public static final int UnderlinePageIndicatorStyle=0x7f010006;
        /**  Whether or not the indicator should fade out when not in use. 
         */
        public static final int fades=0x7f010007;
        /**  Duration to wait before starting the fade when the indicator is left idle. 
        */
        public static final int fadeDelay=0x7f010008;
        /**  Duration in milliseconds that the fade transition will run.
        */
        public static final int fadeLength=0x7f010009;
        /**  Color of the selected page indicator marks. 
        */
        public static final int selectedColor=0x7f01000a;
        public static final int showcaseViewStyle=0x7f010005;
        /**  Background color for the showcase */
        public static final int sv_backgroundColor=0x7f010000;
        /**  Button background color for the showcase */
        public static final int sv_buttonBackgroundColor=0x7f010003;
        /**  Button foreground color for the showcase */
        public static final int sv_buttonForegroundColor=0x7f010004;
        /**  Detail Text colour for the showcase */
        public static final int sv_detailTextColor=0x7f010001;
        /**  Title Text colour for the showcase */
        public static final int sv_titleTextColor=0x7f010002;
    }
    public static final class bool {
        public static final int default_underline_indicator_fades=0x7f060000;
    }
    public static final class color {
        public static final int default_underline_indicator_selected_color=0x7f080000;
    }
    public static final class drawable {
        public static final int batch_add=0x7f020000;
        public static final int btn_cling_normal=0x7f020001;
        public static final int btn_cling_pressed=0x7f020002;
        public static final int button_bg=0x7f020003;
        public static final int card_background=0x7f020004;
        public static final int cling=0x7f020005;
        public static final int cling_button_bg=0x7f020006;
        public static final int hand=0x7f020007;
        public static final int hint=0x7f020008;
        public static final int ic_launcher=0x7f020009;
        public static final int ic_menu_add=0x7f02000a;
        public static final int ic_menu_get_started=0x7f02000b;
        public static final int ic_menu_settings=0x7f02000c;
        public static final int ic_menu_start=0x7f02000d;
        public static final int ic_menu_stop=0x7f02000e;
        public static final int ic_stat_notify_next=0x7f02000f;
        public static final int icon_big=0x7f020010;
        public static final int reorder_wallpapers=0x7f020011;
        public static final int start_stop=0x7f020012;
        public static final int swipe_to_remove=0x7f020013;
        public static final int update_interval=0x7f020014;
        public static final int wallpaper_highlight=0x7f020015;
    }
    public static final class id {
        public static final int end_time=0x7f090008;
        public static final int end_time_text=0x7f090009;
        public static final int indicator=0x7f09000e;
        public static final int list_container=0x7f090005;
        public static final int name=0x7f09000f;
        public static final int no_wallpapers_container=0x7f090004;
        public static final int pager=0x7f09000d;
        public static final int progress_bar=0x7f090003;
        public static final int showcase_button=0x7f090000;
        public static final int showcase_sub_text=0x7f090002;
        public static final int showcase_title_text=0x7f090001;
        public static final int start_time=0x7f090006;
        public static final int start_time_text=0x7f090007;
        public static final int tutorial_image=0x7f09000c;
        public static final int tutorial_summary=0x7f09000b;
        public static final int tutorial_title=0x7f09000a;
        public static final int wallpaper=0x7f090010;
    }
    public static final class integer {
        public static final int default_underline_indicator_fade_delay=0x7f070000;
        public static final int default_underline_indicator_fade_length=0x7f070001;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int handy=0x7f030001;
        public static final int preference_time_range=0x7f030002;
        public static final int showcase_button=0x7f030003;
        public static final int tutorial_page=0x7f030004;
        public static final int underlined_pager=0x7f030005;
        public static final int wallpaper_item=0x7f030006;
        public static final int welcome_page=0x7f030007;
    }
    public static final class string {
        public static final int about=0x7f0a0035;
        public static final int add_wallpaper=0x7f0a0045;
        public static final int add_wallpaper_showcase=0x7f0a0046;
        public static final int advanced=0x7f0a0030;
        public static final int app_name=0x7f0a0000;
        public static final int batch_add=0x7f0a0040;
        public static final int batch_add_summary=0x7f0a0041;
        public static final int could_not_open=0x7f0a000b;
        public static final int crop_wallpaper=0x7f0a0047;
        public static final int crop_wallpaper_showcase=0x7f0a0048;
        public static final int disable_notification=0x7f0a0031;
        public static final int disable_notification_summary=0x7f0a0032;
        public static final int end_time_title=0x7f0a0027;
        public static final int fifteen_minutes=0x7f0a001b;
        public static final int fit_screen=0x7f0a002d;
        public static final int fit_screen_not_supported=0x7f0a002f;
        public static final int fit_screen_summary=0x7f0a002e;
        public static final int five_minutes=0x7f0a001a;
        public static final int fortyfive_minutes=0x7f0a001d;
        public static final int four_hours=0x7f0a0020;
        public static final int general_behavior=0x7f0a0016;
        public static final int get_started=0x7f0a0042;
        public static final int menu_add=0x7f0a0003;
        public static final int next=0x7f0a0044;
        public static final int next_wallpaper=0x7f0a0009;
        public static final int no=0x7f0a0014;
        public static final int no_crop_support=0x7f0a000c;
        public static final int no_play_store=0x7f0a0012;
        public static final int no_thanks=0x7f0a0011;
        public static final int no_wallpapers=0x7f0a0001;
        public static final int not_enough_wallpapers=0x7f0a000a;
        public static final int ok=0x7f0a0043;
        public static final int one_day=0x7f0a0023;
        public static final int one_hour=0x7f0a001e;
        public static final int one_minute=0x7f0a0019;
        public static final int quality_over_performance=0x7f0a002b;
        public static final int quality_over_performance_summary=0x7f0a002c;
        public static final int random_show=0x7f0a0028;
        public static final int random_show_summary=0x7f0a0029;
        public static final int rate_app=0x7f0a000d;
        public static final int rate_app_summary=0x7f0a000e;
        public static final int rate_now=0x7f0a000f;
        public static final int remind_later=0x7f0a0010;
        public static final int reorder_wallpapers=0x7f0a003e;
        public static final int reorder_wallpapers_summary=0x7f0a003f;
        public static final int scheduled_service=0x7f0a0024;
        public static final int scheduled_service_summary=0x7f0a0025;
        public static final int select_image=0x7f0a0002;
        public static final int service_started=0x7f0a0007;
        public static final int service_started_summary=0x7f0a0008;
        public static final int set_wallpaper=0x7f0a0049;
        public static final int set_wallpaper_showcase=0x7f0a004a;
        public static final int settings=0x7f0a0015;
        public static final int six_hours=0x7f0a0021;
        public static final int start_service=0x7f0a0005;
        public static final int start_stop=0x7f0a0038;
        public static final int start_stop_summary=0x7f0a0039;
        public static final int start_time_title=0x7f0a0026;
        public static final int stop_service=0x7f0a0006;
        public static final int swipe_to_remove=0x7f0a003c;
        public static final int swipe_to_remove_summary=0x7f0a003d;
        public static final int take_a_tour=0x7f0a0033;
        public static final int take_a_tour_summary=0x7f0a0034;
        public static final int thirty_minutes=0x7f0a001c;
        public static final int twelve_hours=0x7f0a0022;
        public static final int two_hours=0x7f0a001f;
        public static final int update_interval=0x7f0a0017;
        public static final int update_interval_summary=0x7f0a0018;
        public static final int wallpaper_add_error=0x7f0a0004;
        public static final int wallpaper_highlighting=0x7f0a003a;
        public static final int wallpaper_highlighting_summary=0x7f0a003b;
        public static final int wallpaper_settings=0x7f0a002a;
        public static final int welcome=0x7f0a0036;
        public static final int welcome_summary=0x7f0a0037;
        public static final int yes=0x7f0a0013;
    }
    public static final class style {
        /**  Showcase Views  */
        public static final int ShowcaseButton=0x7f0b0000;
        public static final int ShowcaseText=0x7f0b0002;
        public static final int ShowcaseTitleText=0x7f0b0001;
        public static final int ShowcaseView=0x7f0b0003;
    }
    public static final class styleable {
        /** Attributes that can be used to apply a
         theme to an activity via the android:theme
         attribute on a activity.
         */
        public static final int[] CustomTheme = { 0x7f010005 };
        /** Attribute values to use with showcaseViewStyle
         */
        public static final int CustomTheme_showcaseViewStyle = 0;
        /** The set of attributes describing a ShowcaseView.
        */
        public static final int[] ShowcaseView = { 0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004 };
        /** Attribute values to use with sv_backgroundColor
         */
        public static final int ShowcaseView_sv_backgroundColor = 0;
        /** Attribute values to use with sv_buttonBackgroundColor
         */
        public static final int ShowcaseView_sv_buttonBackgroundColor = 3;
        /** Attribute values to use with sv_buttonForegroundColor
         */
        public static final int ShowcaseView_sv_buttonForegroundColor = 4;
        /** Attribute values to use with sv_detailTextColor
         */
        public static final int ShowcaseView_sv_detailTextColor = 1;
        /** Attribute values to use with sv_titleTextColor
         */
        public static final int ShowcaseView_sv_titleTextColor = 2;
        /** The set of attributes describing a UnderlinePageIndicator. 
        */
        public static final int[] UnderlinePageIndicator = { 0x010100d4, 0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a };
        /** Attribute values to use with android:background
        */
        public static final int UnderlinePageIndicator_android_background = 0;
        /** Attribute values to use with fadeDelay
        */
        public static final int UnderlinePageIndicator_fadeDelay = 2;
        /** Attribute values to use with fadeLength
        */
        public static final int UnderlinePageIndicator_fadeLength = 3;
        /** Attribute values to use with fades
        */
        public static final int UnderlinePageIndicator_fades = 1;
        /** Attribute values to use with selectedColor
        */
        public static final int UnderlinePageIndicator_selectedColor = 4;
        /** The set of attributes describing a ViewPagerIndicator. 
        */
        public static final int[] ViewPagerIndicator = { 0x7f010006 };
        /** Attribute values to use with UnderlinePageIndicatorStyle
        */
        public static final int ViewPagerIndicator_UnderlinePageIndicatorStyle = 0;
    };
    public static final class xml {
        public static final int prefs=0x7f040000;
    }
}
