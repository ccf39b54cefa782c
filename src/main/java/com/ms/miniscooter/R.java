package com.ms.miniscooter;

public final class R {
    public static final class array {
        public static final int close_time=0x7f070000;
        public static final int max_speed=0x7f070001;
        public static final int sensitivitys=0x7f070002;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int albumset_background=0x7f040001;
        public static final int albumset_label_background=0x7f040003;
        public static final int albumset_label_count=0x7f040005;
        public static final int albumset_label_title=0x7f040004;
        public static final int albumset_placeholder=0x7f040002;
        public static final int default_background=0x7f040000;
        public static final int text_color=0x7f040006;
        public static final int text_color2=0x7f040007;
        public static final int text_color3=0x7f040008;
        public static final int text_color4=0x7f040009;
        public static final int transparent1=0x7f04000a;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f050000;
        public static final int activity_vertical_margin=0x7f050001;
        public static final int navigation_drawer_width=0x7f050002;
        public static final int title=0x7f050003;
    }
    public static final class drawable {
        public static final int btn_bg1=0x7f020000;
        public static final int btn_bg2=0x7f020001;
        public static final int btn_bg_map=0x7f020002;
        public static final int btn_bg_white=0x7f020003;
        public static final int btn_mod1_n=0x7f020004;
        public static final int btn_mod1_u=0x7f020005;
        public static final int btn_mod2_n=0x7f020006;
        public static final int btn_mod2_u=0x7f020007;
        public static final int btn_mod3_n=0x7f020008;
        public static final int btn_mod3_u=0x7f020009;
        public static final int drawer_shadow=0x7f02000a;
        public static final int ic_bg=0x7f02000b;
        public static final int ic_bg2=0x7f02000c;
        public static final int ic_btn_scanning=0x7f02000d;
        public static final int ic_btn_scanning_n=0x7f02000e;
        public static final int ic_circle1=0x7f02000f;
        public static final int ic_circle2=0x7f020010;
        public static final int ic_circle3=0x7f020011;
        public static final int ic_circle4=0x7f020012;
        public static final int ic_close=0x7f020013;
        public static final int ic_dian=0x7f020014;
        public static final int ic_drawer=0x7f020015;
        public static final int ic_launcher=0x7f020016;
        public static final int ic_loction=0x7f020017;
        public static final int ic_logo=0x7f020018;
        public static final int navi_map_gps_locked=0x7f020019;
        public static final int select_bg=0x7f02001a;
        public static final int wheel_bg=0x7f02001b;
        public static final int wheel_val=0x7f02001c;
    }
    public static final class id {
        public static final int img_close=0x7f09001c;
        public static final int img_map=0x7f09001b;
        public static final int lin_1=0x7f090015;
        public static final int location_errInfo_text=0x7f090029;
        public static final int map=0x7f090028;
        public static final int myWheelView=0x7f090025;
        public static final int rel_1=0x7f090000;
        public static final int rel_2=0x7f090006;
        public static final int rel_3=0x7f090009;
        public static final int rel_4=0x7f09000b;
        public static final int rel_5=0x7f09000d;
        public static final int rel_6=0x7f09000f;
        public static final int rel_7=0x7f090011;
        public static final int rel_8=0x7f090013;
        public static final int rel_btn=0x7f090021;
        public static final int rel_map=0x7f09001d;
        public static final int rel_select=0x7f090023;
        public static final int tv_battery_num=0x7f09000a;
        public static final int tv_cancle=0x7f090027;
        public static final int tv_close_time=0x7f090010;
        public static final int tv_distance_num=0x7f09000c;
        public static final int tv_km=0x7f090005;
        public static final int tv_max_sensitivity=0x7f090014;
        public static final int tv_max_speed=0x7f090012;
        public static final int tv_mod1=0x7f090016;
        public static final int tv_mod2=0x7f090017;
        public static final int tv_mod3=0x7f090018;
        public static final int tv_mod4=0x7f090019;
        public static final int tv_ok=0x7f090026;
        public static final int tv_qixing=0x7f090007;
        public static final int tv_qixing_time=0x7f090008;
        public static final int tv_resetscann=0x7f09001a;
        public static final int tv_scann=0x7f090022;
        public static final int tv_speed_float=0x7f090004;
        public static final int tv_speed_int=0x7f090001;
        public static final int tv_speed_num=0x7f09000e;
        public static final int tv_title=0x7f090024;
        public static final int tx_lable=0x7f09002a;
        public static final int view1=0x7f090002;
        public static final int view2=0x7f090003;
        public static final int wave1=0x7f09001e;
        public static final int wave2=0x7f09001f;
        public static final int wave3=0x7f090020;
    }
    public static final class layout {
        public static final int activity_control=0x7f030000;
        public static final int activity_control1=0x7f030001;
        public static final int activity_frist=0x7f030002;
        public static final int activity_main=0x7f030003;
        public static final int activity_select=0x7f030004;
        public static final int locationsource_activity=0x7f030005;
        public static final int wheel_item=0x7f030006;
    }
    public static final class string {
        public static final int MapLanguage=0x7f060018;
        public static final int action_settings=0x7f060002;
        public static final int app_name=0x7f060000;
        public static final int battery=0x7f06000b;
        public static final int cancle=0x7f060016;
        public static final int close_time=0x7f06000e;
        public static final int conn=0x7f060005;
        public static final int disconn=0x7f060004;
        public static final int distance=0x7f06000c;
        public static final int hello_world=0x7f060001;
        public static final int km=0x7f060009;
        public static final int max_speed=0x7f06000f;
        public static final int mini=0x7f060006;
        public static final int mod1=0x7f060011;
        public static final int mod2=0x7f060012;
        public static final int mod3=0x7f060013;
        public static final int mod4=0x7f060014;
        public static final int ok=0x7f060015;
        public static final int open_bluetooth=0x7f060003;
        public static final int resetscan=0x7f060017;
        public static final int scanning=0x7f060007;
        public static final int scanning1=0x7f060008;
        public static final int sensitivity=0x7f060010;
        public static final int speed=0x7f06000d;
        public static final int this_use_time=0x7f06000a;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
        public static final int Transparent=0x7f080002;
    }
}
