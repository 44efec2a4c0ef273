package com.mirero.msdk.adapter;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int colorAccent = 0x7f010000;
        public static final int colorPrimary = 0x7f010001;
        public static final int colorPrimaryDark = 0x7f010002;
        public static final int contents_text = 0x7f010003;
        public static final int defaultColor = 0x7f010004;
        public static final int encode_view = 0x7f010005;
        public static final int possible_result_points = 0x7f010006;
        public static final int react = 0x7f010007;
        public static final int result_minor_text = 0x7f010008;
        public static final int result_points = 0x7f010009;
        public static final int result_text = 0x7f01000a;
        public static final int result_view = 0x7f01000b;
        public static final int scanLineColor = 0x7f01000c;
        public static final int status_text = 0x7f01000d;
        public static final int viewfinder_mask = 0x7f01000e;

        private color() {
        }
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f020000;
        public static final int activity_vertical_margin = 0x7f020001;
        public static final int toolBarHeight = 0x7f020002;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int cd_float_action_button_bg = 0x7f030000;
        public static final int cd_float_button_logo = 0x7f030001;
        public static final int et_bg = 0x7f030002;
        public static final int gridview_layoutborder = 0x7f030003;
        public static final int ic_launcher = 0x7f030004;
        public static final int wdmsdk_back = 0x7f030005;
        public static final int wdmsdk_close = 0x7f030006;
        public static final int wdmsdk_common_btn_bg_tran = 0x7f030007;
        public static final int wdmsdk_common_btn_dark_bg = 0x7f030008;
        public static final int wdmsdk_common_btn_gray_bg = 0x7f030009;
        public static final int wdmsdk_common_btn_real_bg = 0x7f03000a;
        public static final int wdmsdk_common_btn_real_n_bg = 0x7f03000b;
        public static final int wdmsdk_common_dialog_white_bg = 0x7f03000c;
        public static final int wdmsdk_common_et_bg = 0x7f03000d;
        public static final int wdmsdk_common_white_bg = 0x7f03000e;
        public static final int wdmsdk_ic_back = 0x7f03000f;
        public static final int wdmsdk_ic_close = 0x7f030010;
        public static final int wdmsdk_ic_open = 0x7f030011;
        public static final int wdmsdk_ic_photo = 0x7f030012;
        public static final int wdmsdk_pay_normal = 0x7f030013;
        public static final int wdmsdk_pay_select = 0x7f030014;
        public static final int wdmsdk_pay_wx = 0x7f030015;
        public static final int wdmsdk_pay_zfb = 0x7f030016;
        public static final int wdmsdk_upadte_dialog_bg = 0x7f030017;
        public static final int wdmsdk_update_dialog_btn_bg = 0x7f030018;

        private drawable() {
        }
    }

    public static final class id {
        public static final int albumIv = 0x7f040000;
        public static final int albumLayout = 0x7f040001;
        public static final int backIv = 0x7f040002;
        public static final int bottomLayout = 0x7f040003;
        public static final int btn_change_role = 0x7f040004;
        public static final int btn_create_role = 0x7f040005;
        public static final int btn_enter = 0x7f040006;
        public static final int btn_exit = 0x7f040007;
        public static final int btn_exit_role = 0x7f040008;
        public static final int btn_init = 0x7f040009;
        public static final int btn_login = 0x7f04000a;
        public static final int btn_logout = 0x7f04000b;
        public static final int btn_other = 0x7f04000c;
        public static final int btn_pay = 0x7f04000d;
        public static final int btn_select_server = 0x7f04000e;
        public static final int btn_show_float = 0x7f04000f;
        public static final int btn_switch = 0x7f040010;
        public static final int btn_up_level = 0x7f040011;
        public static final int close_rl = 0x7f040012;
        public static final int content_ll = 0x7f040013;
        public static final int et_money = 0x7f040014;
        public static final int flashLightIv = 0x7f040015;
        public static final int flashLightLayout = 0x7f040016;
        public static final int flashLightTv = 0x7f040017;
        public static final int galleryTv = 0x7f040018;
        public static final int goods_name_tv = 0x7f040019;
        public static final int headerLayout = 0x7f04001a;
        public static final int image_view_loading = 0x7f04001b;
        public static final int image_view_splash = 0x7f04001c;
        public static final int iv_clear = 0x7f04001d;
        public static final int money_tv = 0x7f04001e;
        public static final int pay_btn = 0x7f04001f;
        public static final int preview_view = 0x7f040020;
        public static final int real_name_dialog_cancel_btn = 0x7f040021;
        public static final int real_name_dialog_certified_btn = 0x7f040022;
        public static final int real_name_dialog_head_rl = 0x7f040023;
        public static final int real_name_dialog_msg_tv = 0x7f040024;
        public static final int real_name_dialog_name_et = 0x7f040025;
        public static final int real_name_dialog_name_ly = 0x7f040026;
        public static final int real_name_dialog_name_sl = 0x7f040027;
        public static final int real_name_dialog_num_et = 0x7f040028;
        public static final int real_name_dialog_num_ly = 0x7f040029;
        public static final int title_rl = 0x7f04002a;
        public static final int tv_show_results = 0x7f04002b;
        public static final int uni_splash_layout = 0x7f04002c;
        public static final int viewfinder_view = 0x7f04002d;
        public static final int way_ll = 0x7f04002e;
        public static final int wx_img = 0x7f04002f;
        public static final int wx_pay_rl = 0x7f040030;
        public static final int wx_select_img = 0x7f040031;
        public static final int zfb_img = 0x7f040032;
        public static final int zfb_pay_rl = 0x7f040033;
        public static final int zfb_select_img = 0x7f040034;
        public static final int zfb_wv = 0x7f040035;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_main = 0x7f050000;
        public static final int wdmsdk_activity_capture = 0x7f050001;
        public static final int wdmsdk_pay_dialog = 0x7f050002;
        public static final int wdmsdk_policy_dialog_layout = 0x7f050003;
        public static final int wdmsdk_realname_dialog_layout = 0x7f050004;
        public static final int wdmsdk_showprivacy_dialog_layout = 0x7f050005;
        public static final int wdmsdk_splash_layout = 0x7f050006;
        public static final int wdmsdk_tip_dialog_layout = 0x7f050007;
        public static final int wdmsdk_update_dialog_layout = 0x7f050008;
        public static final int wdmsdk_web_dialog_layout = 0x7f050009;

        private layout() {
        }
    }

    public static final class raw {
        public static final int beep = 0x7f060000;
        public static final int cd_super_ver = 0x7f060001;

        private raw() {
        }
    }

    public static final class string {
        public static final int app_name = 0x7f070000;
        public static final int button_ok = 0x7f070001;
        public static final int close_flash = 0x7f070002;
        public static final int gallery = 0x7f070003;
        public static final int msg_camera_framework_bug = 0x7f070004;
        public static final int open_flash = 0x7f070005;
        public static final int scan_code = 0x7f070006;
        public static final int scan_failed_tip = 0x7f070007;
        public static final int zxing_app_name = 0x7f070008;

        private string() {
        }
    }

    public static final class style {
        public static final int WDAppBaseTheme = 0x7f080000;
        public static final int WDAppTheme = 0x7f080001;

        private style() {
        }
    }

    public static final class xml {
        public static final int network_security_config = 0x7f090000;

        private xml() {
        }
    }
}
