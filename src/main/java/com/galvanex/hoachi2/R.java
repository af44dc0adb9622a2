package com.galvanex.hoachi2;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int black=0x7f060005;
        public static final int colorAccent=0x7f060008;
        public static final int processbar=0x7f06000a;
        public static final int processbar_bg=0x7f060009;
        public static final int purple_200=0x7f060000;
        public static final int purple_500=0x7f060001;
        public static final int purple_700=0x7f060002;
        public static final int qm_color_accent=0x7f060017;
        public static final int qm_color_bg=0x7f06000f;
        public static final int qm_color_black=0x7f06000d;
        public static final int qm_color_black_loading=0x7f06001a;
        public static final int qm_color_darkgray=0x7f060012;
        public static final int qm_color_float=0x7f060010;
        public static final int qm_color_green_c=0x7f06001d;
        public static final int qm_color_loginout=0x7f060016;
        public static final int qm_color_playgame=0x7f060013;
        public static final int qm_color_primary=0x7f060018;
        public static final int qm_color_primary_dark=0x7f060019;
        public static final int qm_color_red_a=0x7f06001c;
        public static final int qm_color_signin=0x7f060014;
        public static final int qm_color_signup=0x7f060015;
        public static final int qm_color_texthint=0x7f060011;
        public static final int qm_color_transparent=0x7f06000b;
        public static final int qm_color_white=0x7f06000e;
        public static final int qm_color_white_b=0x7f06001b;
        public static final int qm_color_window_bg=0x7f06000c;
        public static final int red=0x7f060007;
        public static final int teal_200=0x7f060003;
        public static final int teal_700=0x7f060004;
        public static final int white=0x7f060006;
    }
    public static final class drawable {
        public static final int loadingbar=0x7f020000;
        public static final int logo=0x7f020001;
        public static final int logobitmap=0x7f020002;
        public static final int qm_icon_account=0x7f020003;
        public static final int qm_icon_back=0x7f020004;
        public static final int qm_icon_close=0x7f020005;
        public static final int qm_icon_discord=0x7f020006;
        public static final int qm_icon_down=0x7f020007;
        public static final int qm_icon_error=0x7f020008;
        public static final int qm_icon_float=0x7f020009;
        public static final int qm_icon_loading=0x7f02000a;
        public static final int qm_icon_lock=0x7f02000b;
        public static final int qm_icon_logined_user=0x7f02000c;
        public static final int qm_icon_logo=0x7f02000d;
        public static final int qm_icon_success=0x7f02000e;
        public static final int qm_icon_support=0x7f02000f;
        public static final int qm_icon_up=0x7f020010;
        public static final int qm_icon_user=0x7f020011;
        public static final int qm_selector_bg=0x7f020012;
        public static final int qm_selector_bottom=0x7f020013;
        public static final int qm_selector_root_bg=0x7f020014;
        public static final int qm_selector_signin=0x7f020015;
        public static final int qm_selector_signup=0x7f020016;
        public static final int qm_selector_start=0x7f020017;
        public static final int qm_selector_top=0x7f020018;
        public static final int qm_shape_bg=0x7f020019;
        public static final int qm_shape_float=0x7f02001a;
        public static final int qm_shape_loading=0x7f02001b;
        public static final int qm_shape_signin=0x7f02001c;
        public static final int qm_shape_signup=0x7f02001d;
        public static final int qm_shape_start=0x7f02001e;
    }
    public static final class id {
        public static final int account_layout=0x7f090005;
        public static final int account_list=0x7f09002c;
        public static final int account_list_view=0x7f09002d;
        public static final int arrow_down=0x7f090008;
        public static final int back_img=0x7f090011;
        public static final int bind_button=0x7f09000b;
        public static final int bind_tip_layout=0x7f090009;
        public static final int bind_tip_txt=0x7f09000a;
        public static final int bindactivityll=0x7f090010;
        public static final int close_img=0x7f090019;
        public static final int code_txt=0x7f09001d;
        public static final int confirm_button=0x7f09001e;
        public static final int confirm_new_pwd_txt=0x7f090015;
        public static final int content=0x7f090000;
        public static final int email_txt=0x7f090013;
        public static final int forgot_pwd_txt=0x7f090020;
        public static final int gameview=0x7f090001;
        public static final int head_img=0x7f090006;
        public static final int head_layout=0x7f09001a;
        public static final int loadbar=0x7f090004;
        public static final int loadbg=0x7f090002;
        public static final int loadtip=0x7f090003;
        public static final int loading_pic_success=0x7f090023;
        public static final int loading_progressbar=0x7f090022;
        public static final int loading_textView=0x7f090024;
        public static final int login_button=0x7f090021;
        public static final int logo_img=0x7f090025;
        public static final int logout_button=0x7f09000e;
        public static final int new_pwd_txt=0x7f090014;
        public static final int old_pwd_txt=0x7f090017;
        public static final int password_txt=0x7f09001f;
        public static final int play_button=0x7f09000d;
        public static final int quickstart_button=0x7f090027;
        public static final int reset_pwd_button=0x7f09000c;
        public static final int resetpwactivityll=0x7f09002a;
        public static final int ret_pwd_button=0x7f090018;
        public static final int revisepwactivityll=0x7f090016;
        public static final int send_button=0x7f09001b;
        public static final int signup_button=0x7f090026;
        public static final int signupactivityll=0x7f09002b;
        public static final int sns_account_layout=0x7f090029;
        public static final int sns_layout=0x7f090028;
        public static final int support_txt=0x7f09000f;
        public static final int tip_txt=0x7f09001c;
        public static final int title_txt=0x7f090012;
        public static final int user_name=0x7f090007;
        public static final int webview_center=0x7f09002e;
    }
    public static final class layout {
        public static final int activity_splash=0x7f040000;
        public static final int qm_layout_al=0x7f040001;
        public static final int qm_layout_cea=0x7f040002;
        public static final int qm_layout_cp=0x7f040003;
        public static final int qm_layout_cz=0x7f040004;
        public static final int qm_layout_fp=0x7f040005;
        public static final int qm_layout_li=0x7f040006;
        public static final int qm_layout_loading=0x7f040007;
        public static final int qm_layout_main=0x7f040008;
        public static final int qm_layout_rp=0x7f040009;
        public static final int qm_layout_su=0x7f04000a;
        public static final int qm_layout_u=0x7f04000b;
        public static final int qm_layout_ul=0x7f04000c;
        public static final int qm_layout_wv=0x7f04000d;
    }
    public static final class mipmap {
        public static final int ic_launcher=0x7f030000;
        public static final int ic_launcher_round=0x7f030001;
    }
    public static final class string {
        public static final int app_name=0x7f07002f;
        public static final int facebook_app_id=0x7f070030;
        public static final int qm_btn_change_password=0x7f070015;
        public static final int qm_btn_confirm=0x7f07001c;
        public static final int qm_btn_connect=0x7f070012;
        public static final int qm_btn_login=0x7f070002;
        public static final int qm_btn_logout=0x7f070014;
        public static final int qm_btn_play_game=0x7f070013;
        public static final int qm_btn_quickplay=0x7f070000;
        public static final int qm_btn_send=0x7f07000a;
        public static final int qm_btn_signup=0x7f070006;
        public static final int qm_text_old_password=0x7f070016;
        public static final int qm_txt_already_conect_email=0x7f07001b;
        public static final int qm_txt_cancel=0x7f07001a;
        public static final int qm_txt_code=0x7f07000c;
        public static final int qm_txt_code_sent_success=0x7f07001d;
        public static final int qm_txt_code_tip=0x7f07000b;
        public static final int qm_txt_confirm=0x7f07002e;
        public static final int qm_txt_confirm_newpassword=0x7f07000f;
        public static final int qm_txt_confirm_password_is_empty=0x7f070026;
        public static final int qm_txt_confirm_passwrod=0x7f070007;
        public static final int qm_txt_connect_email=0x7f070011;
        public static final int qm_txt_connect_tip=0x7f070010;
        public static final int qm_txt_continue_topup_tip=0x7f07002c;
        public static final int qm_txt_email=0x7f070003;
        public static final int qm_txt_email_error=0x7f070021;
        public static final int qm_txt_email_is_empty=0x7f070020;
        public static final int qm_txt_enter_verify_code=0x7f07001e;
        public static final int qm_txt_exit_game_tip=0x7f07002d;
        public static final int qm_txt_forgot_password=0x7f070005;
        public static final int qm_txt_forgot_password_title=0x7f070009;
        public static final int qm_txt_loading_tip=0x7f07002b;
        public static final int qm_txt_network_error=0x7f07000d;
        public static final int qm_txt_new_password_is_empty=0x7f070024;
        public static final int qm_txt_old_password_is_empty=0x7f070023;
        public static final int qm_txt_passwd_tip=0x7f070008;
        public static final int qm_txt_password=0x7f070004;
        public static final int qm_txt_password_not_same_tip=0x7f070025;
        public static final int qm_txt_password_tip=0x7f070027;
        public static final int qm_txt_passwrod_is_empty=0x7f070022;
        public static final int qm_txt_product_id_is_empty=0x7f070029;
        public static final int qm_txt_reset_password=0x7f07000e;
        public static final int qm_txt_support=0x7f070001;
        public static final int qm_txt_thanks=0x7f07002a;
        public static final int qm_txt_topup_params_error_tip=0x7f070028;
        public static final int qm_txt_uc_account=0x7f070017;
        public static final int qm_txt_uc_discord=0x7f070018;
        public static final int qm_txt_uc_support=0x7f070019;
        public static final int qm_txt_uid=0x7f07001f;
        public static final int click_to_exit=0x7f070033;
        public static final int connecting=0x7f070032;
        public static final int retry_load=0x7f070031;
        public static final int network_error=0x7f070034;
    }
    public static final class style {
        public static final int AppTheme=0x7f080005;
        public static final int GalvaNexTheme=0x7f080000;
        public static final int GalvaNexTheme_ErrorTextStyle=0x7f080004;
        public static final int GalvaNexTheme_FullScreen=0x7f080001;
        public static final int GalvaNexTheme_LoadingTextStyle=0x7f080003;
        public static final int GalvaNexTheme_MyTransparent=0x7f080002;
    }
    public static final class xml {
        public static final int network_security_config=0x7f050000;
    }
}
