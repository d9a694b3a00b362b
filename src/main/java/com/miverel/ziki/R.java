package com.miverel.ziki;

public final class R {
    public static final class anim {
        public static final int in_anim=0x7f040000;
        public static final int out_anim=0x7f040001;
        public static final int rotate=0x7f040002;
    }
    public static final class array {
        public static final int days=0x7f090001;
        public static final int months=0x7f090002;
        public static final int regions=0x7f090004;
        public static final int regionsShort=0x7f090003;
        public static final int types=0x7f090000;
    }
    public static final class attr {
        public static final int Size=0x7f01000e;
        public static final int cameraBearing=0x7f010001;
        public static final int cameraTargetLat=0x7f010002;
        public static final int cameraTargetLng=0x7f010003;
        public static final int cameraTilt=0x7f010004;
        public static final int cameraZoom=0x7f010005;
        public static final int mapType=0x7f010000;
        public static final int uiCompass=0x7f010006;
        public static final int uiRotateGestures=0x7f010007;
        public static final int uiScrollGestures=0x7f010008;
        public static final int uiTiltGestures=0x7f010009;
        public static final int uiZoomControls=0x7f01000a;
        public static final int uiZoomGestures=0x7f01000b;
        public static final int useViewLifecycle=0x7f01000c;
        public static final int zOrderOnTop=0x7f01000d;
    }
    public static final class bool {
        public static final int ga_autoActivityTracking=0x7f070000;
        public static final int ga_reportUncaughtExceptions=0x7f070001;
    }
    public static final class drawable {
        public static final int box1=0x7f020000;
        public static final int box2=0x7f020001;
        public static final int button=0x7f020002;
        public static final int button_ico=0x7f020003;
        public static final int calendar_eventdate=0x7f020004;
        public static final int calendar_left=0x7f020005;
        public static final int calendar_right=0x7f020006;
        public static final int calendar_row=0x7f020007;
        public static final int checkbox_custom=0x7f020008;
        public static final int checked=0x7f020009;
        public static final int foot=0x7f02000a;
        public static final int ic_launcher=0x7f02000b;
        public static final int ico=0x7f02000c;
        public static final int ico_a_1=0x7f02000d;
        public static final int ico_a_11=0x7f02000e;
        public static final int ico_a_2=0x7f02000f;
        public static final int ico_a_21=0x7f020010;
        public static final int ico_a_3=0x7f020011;
        public static final int ico_a_31=0x7f020012;
        public static final int ico_a_4=0x7f020013;
        public static final int ico_a_41=0x7f020014;
        public static final int ico_a_5=0x7f020015;
        public static final int ico_a_51=0x7f020016;
        public static final int ico_a_6=0x7f020017;
        public static final int ico_a_61=0x7f020018;
        public static final int ico_a_7=0x7f020019;
        public static final int ico_a_71=0x7f02001a;
        public static final int ico_a_8=0x7f02001b;
        public static final int ico_a_81=0x7f02001c;
        public static final int ico_a_9=0x7f02001d;
        public static final int ico_a_91=0x7f02001e;
        public static final int ico_miasto=0x7f02001f;
        public static final int logo=0x7f020020;
        public static final int logo_big=0x7f020021;
        public static final int map_sign=0x7f020022;
        public static final int menu1_all=0x7f020023;
        public static final int menu1_info=0x7f020024;
        public static final int menu1_map=0x7f020025;
        public static final int menu1_my=0x7f020026;
        public static final int menu2_list=0x7f020027;
        public static final int menu2_options=0x7f020028;
        public static final int menu2_refresh=0x7f020029;
        public static final int menu2_refresh1=0x7f02002a;
        public static final int menu2_refresh2=0x7f02002b;
        public static final int menu2_refresh3=0x7f02002c;
        public static final int menu2_time=0x7f02002d;
        public static final int menu_event1=0x7f02002e;
        public static final int menu_event2=0x7f02002f;
        public static final int menu_event3=0x7f020030;
        public static final int pic=0x7f020031;
        public static final int premium=0x7f020032;
        public static final int splash=0x7f020033;
        public static final int top=0x7f020034;
        public static final int top_cell=0x7f020035;
        public static final int unchecked=0x7f020036;
    }
    public static final class id {
        public static final int allBtn=0x7f050008;
        public static final int calendar=0x7f050012;
        public static final int category_price=0x7f050033;
        public static final int cb3g=0x7f05001b;
        public static final int cbCalendar=0x7f05001c;
        public static final int cbPush=0x7f05001a;
        public static final int date_place=0x7f050032;
        public static final int eventDate=0x7f050028;
        public static final int eventMail=0x7f05002b;
        public static final int eventMore=0x7f05002a;
        public static final int eventName=0x7f050027;
        public static final int eventPlace=0x7f050029;
        public static final int eventSend=0x7f05002c;
        public static final int flipper=0x7f05000c;
        public static final int forum=0x7f050019;
        public static final int hybrid=0x7f050004;
        public static final int infoBtn=0x7f05000b;
        public static final int list=0x7f05000e;
        public static final int listBtn=0x7f050022;
        public static final int logoBig=0x7f050015;
        public static final int logo_small=0x7f050030;
        public static final int map=0x7f050020;
        public static final int mapBtn=0x7f05000a;
        public static final int mapLayout=0x7f05001f;
        public static final int month_minus=0x7f05000f;
        public static final int month_name=0x7f050010;
        public static final int month_plus=0x7f050011;
        public static final int myBtn=0x7f050009;
        public static final int name=0x7f050031;
        public static final int newEventBtn=0x7f05001e;
        public static final int newsDate=0x7f05002e;
        public static final int newsList=0x7f050021;
        public static final int newsText=0x7f05002d;
        public static final int noEventInfo=0x7f05000d;
        public static final int normal=0x7f050001;
        public static final int notify=0x7f050018;
        public static final int optionsBtn=0x7f050025;
        public static final int premium=0x7f05002f;
        public static final int refreshBtn=0x7f050024;
        public static final int regionBtn=0x7f050007;
        public static final int resetBtn=0x7f05001d;
        public static final int satellite=0x7f050002;
        public static final int singleDescription=0x7f050016;
        public static final int singleName=0x7f050013;
        public static final int splash=0x7f050026;
        public static final int terrain=0x7f050003;
        public static final int timeBtn=0x7f050023;
        public static final int typeBtn=0x7f050006;
        public static final int type_logo=0x7f050034;
        public static final int type_logoBig=0x7f050014;
        public static final int website=0x7f050017;
        public static final int zikiLogo=0x7f050005;
        public static final int none=0x7f050000;
        public static final int menu_settings=0x7f050035;
    }
    public static final class integer {
        public static final int ga_dispatchPeriod=0x7f080000;
    }
    public static final class layout {
        public static final int layout=0x7f030000;
        public static final int new_event_layout=0x7f030001;
        public static final int news_row=0x7f030002;
        public static final int row=0x7f030003;
    }
    public static final class menu {
        public static final int layout=0x7f0b0000;
    }

    public static final class string {
        public static final int app_name=0x7f060012;
        public static final int auth_client_availability_notification_title=0x7f06000e;
        public static final int auth_client_play_services_err_notification_msg=0x7f06000f;
        public static final int auth_client_requested_by_msg=0x7f060010;
        public static final int common_google_play_services_enable_button=0x7f060006;
        public static final int common_google_play_services_enable_text=0x7f060005;
        public static final int common_google_play_services_enable_title=0x7f060004;
        public static final int common_google_play_services_install_button=0x7f060003;

        /**   Common strings for various states of Google Play services. 
         */
        public static final int common_google_play_services_install_text_phone=0x7f060001;
        public static final int common_google_play_services_install_text_tablet=0x7f060002;
        public static final int common_google_play_services_install_title=0x7f060000;
        public static final int common_google_play_services_unknown_issue=0x7f060009;
        public static final int common_google_play_services_unsupported_text=0x7f06000b;
        public static final int common_google_play_services_unsupported_title=0x7f06000a;
        public static final int common_google_play_services_update_button=0x7f06000c;
        public static final int common_google_play_services_update_text=0x7f060008;
        public static final int common_google_play_services_update_title=0x7f060007;
        public static final int common_signin_button_text_long=0x7f06000d;
        public static final int date=0x7f060016;
        public static final int description=0x7f060015;
        public static final int ga_trackingId=0x7f060011;
        public static final int hello_world=0x7f060013;
        public static final int menu_settings=0x7f060014;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0a0000;
        public static final int AppTheme=0x7f0a0001;
    }
    public static final class styleable {
        public static final int[] MapAttrs = new int[] {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
            0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b,
            0x7f01000c, 0x7f01000d
        };
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int MapAttrs_mapType = 0;
        public static final int MapAttrs_uiCompass = 6;
        public static final int MapAttrs_uiRotateGestures = 7;
        public static final int MapAttrs_uiScrollGestures = 8;
        public static final int MapAttrs_uiTiltGestures = 9;
        public static final int MapAttrs_uiZoomControls = 10;
        public static final int MapAttrs_uiZoomGestures = 11;
        public static final int MapAttrs_useViewLifecycle = 12;
        public static final int MapAttrs_zOrderOnTop = 13;
        public static final int[] exTextView = new int[] {
            0x7f01000e
        };
        public static final int exTextView_Size = 0;
    }
}
