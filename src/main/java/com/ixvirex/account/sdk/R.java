package com.ixvirex.account.sdk;

public final class R {
    private R() {}

    public static final class attr {
        public static final int font = 2130837619;

        public static final int fontProviderAuthority = 2130837621;
        public static final int fontProviderCerts = 2130837622;
        public static final int fontProviderFetchStrategy = 2130837623;
        public static final int fontProviderFetchTimeout = 2130837624;
        public static final int fontProviderPackage = 2130837625;
        public static final int fontProviderQuery = 2130837626;

        public static final int fontStyle = 2130837627;

        public static final int fontWeight = 2130837629;

        private attr() {}
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2130903040;

        private bool() {}
    }

    public static final class color {
        public static final int droi_account_sdk_blue_text_color = 2130968618;
        public static final int droi_account_sdk_common_btn_enable_color = 2130968619;
        public static final int droi_account_sdk_common_btn_press_color = 2130968620;
        public static final int droi_account_sdk_common_btn_unable_color = 2130968621;
        public static final int droi_account_sdk_edit_text_color = 2130968622;
        public static final int droi_account_sdk_edit_underline_color = 2130968623;
        public static final int droi_account_sdk_global_dialog_title_color = 2130968624;
        public static final int droi_account_sdk_gray_btn_color = 2130968625;
        public static final int droi_account_sdk_gray_btn_color1 = 2130968626;
        public static final int droi_account_sdk_grey_text_color = 2130968627;
        public static final int droi_account_sdk_input_font_color = 2130968628;
        public static final int droi_account_sdk_input_hint_color = 2130968629;
        public static final int droi_account_sdk_login_btn_enable_color = 2130968630;
        public static final int droi_account_sdk_login_btn_press_color = 2130968631;
        public static final int droi_account_sdk_login_btn_unable_color = 2130968632;
        public static final int droi_account_sdk_topbar_text_color = 2130968633;
        public static final int droi_account_sdk_yellow_btn_color = 2130968634;
        public static final int droi_pay_sdk_common_btn_enable_color = 2130968635;
        public static final int droi_pay_sdk_common_btn_press_color = 2130968636;
        public static final int droi_pay_sdk_common_btn_unable_color = 2130968637;
        public static final int droi_pay_sdk_global_paydialog_title_color = 2130968638;

        public static final int notification_action_color_filter = 2130968657;
        public static final int notification_icon_bg_color = 2130968658;
        public static final int primary_text_default_material_dark = 2130968663;
        public static final int ripple_material_light = 2130968668;
        public static final int secondary_text_default_material_dark = 2130968669;
        public static final int secondary_text_default_material_light = 2130968670;
        public static final int zy_float_content_textcolor = 2130968681;
        public static final int zy_float_line_color = 2130968682;
        public static final int zy_pay_continue_game_content_textcolor = 2130968683;
        public static final int zy_pay_dialog_content_balance_textcolor = 2130968684;
        public static final int zy_pay_dialog_content_textcolor = 2130968685;
        public static final int zy_pay_dialog_title_textcolor = 2130968686;
        public static final int zy_pay_voucher_text = 2130968687;
        public static final int zy_pay_wel_text_color = 2130968688;

        private color() {}
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131034187;
        public static final int compat_button_inset_vertical_material = 2131034188;
        public static final int compat_button_padding_horizontal_material = 2131034189;
        public static final int compat_button_padding_vertical_material = 2131034190;
        public static final int compat_control_corner_material = 2131034191;

        public static final int dialog_height = 2131034194;
        public static final int dialog_title_margin_top = 2131034195;
        public static final int dialog_width = 2131034196;
        public static final int droi_account_sdk_active_mail_hint_margin_bottom = 2131034199;
        public static final int droi_account_sdk_active_mail_hint_margin_top = 2131034200;
        public static final int droi_account_sdk_anonym_login_margin_top = 2131034201;
        public static final int droi_account_sdk_anonym_tip_margin_top = 2131034202;
        public static final int droi_account_sdk_anonym_tip_text_size = 2131034203;
        public static final int droi_account_sdk_bindship_btn_height = 2131034204;
        public static final int droi_account_sdk_bindship_btn_padding = 2131034205;
        public static final int droi_account_sdk_bindship_btns_margin = 2131034206;
        public static final int droi_account_sdk_bindship_hori_padding = 2131034207;
        public static final int droi_account_sdk_bindship_invicode_edit_margin_bottom = 2131034208;
        public static final int droi_account_sdk_bindship_invicode_edit_margin_top = 2131034209;
        public static final int droi_account_sdk_bindship_reward_margin_bottom = 2131034210;
        public static final int droi_account_sdk_bindship_title_margin_bottom = 2131034211;
        public static final int droi_account_sdk_bindship_vertical_padding = 2131034212;
        public static final int droi_account_sdk_edittext_hori_padding = 2131034213;
        public static final int droi_account_sdk_edittext_margin_bottom = 2131034214;
        public static final int droi_account_sdk_fetch_passwd_next_btn_margin_top = 2131034215;
        public static final int droi_account_sdk_find_agreement_margin_top = 2131034216;
        public static final int droi_account_sdk_find_btn_margin_top = 2131034217;
        public static final int droi_account_sdk_find_code_margin_top = 2131034218;
        public static final int droi_account_sdk_find_complete_margin_top = 2131034219;
        public static final int droi_account_sdk_find_phone_margin_top = 2131034220;
        public static final int droi_account_sdk_find_resend_height = 2131034221;
        public static final int droi_account_sdk_find_resend_text_size = 2131034222;
        public static final int droi_account_sdk_find_resend_tip_text_size = 2131034223;
        public static final int droi_account_sdk_find_resend_width = 2131034224;
        public static final int droi_account_sdk_global_btn_text_size = 2131034225;
        public static final int droi_account_sdk_global_button_height = 2131034226;
        public static final int droi_account_sdk_global_dialog_height = 2131034227;
        public static final int droi_account_sdk_global_dialog_padding = 2131034228;
        public static final int droi_account_sdk_global_dialog_title_size = 2131034229;
        public static final int droi_account_sdk_global_et_drawable_padding = 2131034230;
        public static final int droi_account_sdk_global_input_font_size = 2131034231;
        public static final int droi_account_sdk_global_inputbar_height = 2131034232;
        public static final int droi_account_sdk_global_margin_left = 2131034233;
        public static final int droi_account_sdk_global_margin_right = 2131034234;
        public static final int droi_account_sdk_global_margin_top = 2131034235;
        public static final int droi_account_sdk_global_margin_top_15 = 2131034236;
        public static final int droi_account_sdk_global_margin_top_18 = 2131034237;
        public static final int droi_account_sdk_global_margin_top_20 = 2131034238;
        public static final int droi_account_sdk_global_margin_top_25 = 2131034239;
        public static final int droi_account_sdk_global_margin_top_30 = 2131034240;
        public static final int droi_account_sdk_global_margin_top_33 = 2131034241;
        public static final int droi_account_sdk_global_margin_top_35 = 2131034242;
        public static final int droi_account_sdk_global_margin_top_38 = 2131034243;
        public static final int droi_account_sdk_global_margin_top_7 = 2131034244;
        public static final int droi_account_sdk_global_padding = 2131034245;
        public static final int droi_account_sdk_global_shape_radius = 2131034246;
        public static final int droi_account_sdk_global_view_space = 2131034247;
        public static final int droi_account_sdk_login_anonym_margin_top = 2131034248;
        public static final int droi_account_sdk_login_bottom_link_margin_top = 2131034249;
        public static final int droi_account_sdk_login_btn_margin_top = 2131034250;
        public static final int droi_account_sdk_login_forget_text_size = 2131034251;
        public static final int droi_account_sdk_login_horizontal_divider_height = 2131034252;
        public static final int droi_account_sdk_login_horizontal_divider_margin_left = 2131034253;
        public static final int droi_account_sdk_login_logo_margin_bottom = 2131034254;
        public static final int droi_account_sdk_login_logo_margin_top = 2131034255;
        public static final int droi_account_sdk_login_new_margin_top = 2131034256;
        public static final int droi_account_sdk_login_new_padding_top = 2131034257;
        public static final int droi_account_sdk_login_page_padding_bottom = 2131034258;
        public static final int droi_account_sdk_login_page_padding_top = 2131034259;
        public static final int droi_account_sdk_login_password_margin_top = 2131034260;
        public static final int droi_account_sdk_login_register_text_size = 2131034261;
        public static final int droi_account_sdk_login_thirdpart_area_margin_bottom = 2131034262;
        public static final int droi_account_sdk_login_thirdpart_area_margin_left = 2131034263;
        public static final int droi_account_sdk_login_thirdpart_area_margin_right = 2131034264;
        public static final int droi_account_sdk_login_thirdpart_area_margin_top = 2131034265;
        public static final int droi_account_sdk_login_thirdpart_btn_hori_margin = 2131034266;
        public static final int droi_account_sdk_login_user_margin_top = 2131034267;
        public static final int droi_account_sdk_mail_finish_btn_margin_bottom = 2131034268;
        public static final int droi_account_sdk_mail_logo_margin_top = 2131034269;
        public static final int droi_account_sdk_register_agreement_margin_top = 2131034270;
        public static final int droi_account_sdk_register_agreement_padding_top = 2131034271;
        public static final int droi_account_sdk_register_agreement_text_size = 2131034272;
        public static final int droi_account_sdk_register_btn_margin_top = 2131034273;
        public static final int droi_account_sdk_register_phone_margin_top = 2131034274;
        public static final int droi_account_sdk_register_protocol_bar_margin_top = 2131034275;
        public static final int droi_account_sdk_register_submit_btn_margin_top = 2131034276;
        public static final int droi_account_sdk_register_tip_margin_top = 2131034277;
        public static final int droi_account_sdk_register_vericode_margin_top = 2131034278;
        public static final int droi_account_sdk_resend_mail_btn_margin_top = 2131034279;
        public static final int droi_account_sdk_send_sms_btn_margin_top = 2131034280;
        public static final int droi_account_sdk_title_bar_font_size = 2131034281;
        public static final int droi_account_sdk_title_bar_height = 2131034282;
        public static final int droi_account_sdk_under_line_height = 2131034283;

        public static final int float_window_view_height = 2131034284;
        public static final int float_window_view_width = 2131034285;
        public static final int floating_view_touch_slop = 2131034286;


        public static final int notification_action_icon_size = 2131034294;
        public static final int notification_action_text_size = 2131034295;
        public static final int notification_big_circle_margin = 2131034296;
        public static final int notification_content_margin_start = 2131034297;
        public static final int notification_large_icon_height = 2131034298;
        public static final int notification_large_icon_width = 2131034299;
        public static final int notification_main_column_padding_top = 2131034300;
        public static final int notification_media_narrow_margin = 2131034301;
        public static final int notification_right_icon_size = 2131034302;
        public static final int notification_right_side_padding_top = 2131034303;
        public static final int notification_small_icon_background_padding = 2131034304;
        public static final int notification_small_icon_size_as_large = 2131034305;
        public static final int notification_subtext_size = 2131034306;
        public static final int notification_top_pad = 2131034307;
        public static final int notification_top_pad_large_text = 2131034308;
        public static final int sdk_land_anonym_login_margin_top = 2131034309;
        public static final int sdk_land_common_btn_height = 2131034310;
        public static final int sdk_land_dialog_height = 2131034311;
        public static final int sdk_land_dialog_title_size = 2131034312;
        public static final int sdk_land_login_anonmy_margin_top = 2131034313;
        public static final int sdk_land_login_btn_margin_top = 2131034314;
        public static final int sdk_land_login_new_margin_top = 2131034315;
        public static final int sdk_land_login_new_padding_top = 2131034316;
        public static final int sdk_land_login_phone_margin_top = 2131034317;
        public static final int sdk_land_register_agreement_margin_top = 2131034318;
        public static final int sdk_land_register_agreement_padding_top = 2131034319;
        public static final int sdk_land_register_code_margin_top = 2131034320;
        public static final int sdk_land_register_complete_margin_top = 2131034321;
        public static final int sdk_land_register_next_margin_top = 2131034322;
        public static final int sdk_land_register_phone_margin_top = 2131034323;
        public static final int sdk_land_register_tip_margin_top = 2131034324;
        public static final int sdk_write_off_text_height = 2131034325;

        public static final int zy_anmonys_dialog_height = 2131034334;
        public static final int zy_anmonys_dialog_top = 2131034335;
        public static final int zy_anmonys_dialog_with = 2131034336;
        public static final int zy_float_content_height = 2131034337;
        public static final int zy_float_content_marginleft = 2131034338;
        public static final int zy_float_content_textsize = 2131034339;
        public static final int zy_float_image_height = 2131034340;
        public static final int zy_float_image_width = 2131034341;
        public static final int zy_float_line_height = 2131034342;
        public static final int zy_float_line_margin = 2131034343;
        public static final int zy_float_line_width = 2131034344;
        public static final int zy_float_margin_top = 2131034345;
        public static final int zy_float_wel_icon_height = 2131034346;
        public static final int zy_float_wel_icon_marginleft = 2131034347;
        public static final int zy_float_wel_icon_width = 2131034348;
        public static final int zy_float_wel_layout_height = 2131034349;
        public static final int zy_float_wel_layout_width = 2131034350;
        public static final int zy_float_wel_text_marginleft = 2131034351;
        public static final int zy_float_wel_text_size = 2131034352;
        public static final int zy_pay_continue_game_content_text_margintop = 2131034353;
        public static final int zy_pay_continue_game_content_textsize = 2131034354;
        public static final int zy_pay_continue_game_height = 2131034355;
        public static final int zy_pay_continue_game_image_size = 2131034356;
        public static final int zy_pay_continue_game_imagebtn_margintop = 2131034357;
        public static final int zy_pay_continue_game_margintop = 2131034358;
        public static final int zy_pay_dialog_cancel_height = 2131034359;
        public static final int zy_pay_dialog_cancel_marginright = 2131034360;
        public static final int zy_pay_dialog_cancel_margintop = 2131034361;
        public static final int zy_pay_dialog_cancel_width = 2131034362;
        public static final int zy_pay_dialog_close_margin_right = 2131034363;
        public static final int zy_pay_dialog_close_margin_top = 2131034364;
        public static final int zy_pay_dialog_content_amount_marginright = 2131034365;
        public static final int zy_pay_dialog_content_amount_unit_marginright = 2131034366;
        public static final int zy_pay_dialog_content_balance_height = 2131034367;
        public static final int zy_pay_dialog_content_good_height = 2131034368;
        public static final int zy_pay_dialog_content_height = 2131034369;
        public static final int zy_pay_dialog_content_marginleft = 2131034370;
        public static final int zy_pay_dialog_content_margintop = 2131034371;
        public static final int zy_pay_dialog_content_textSize = 2131034372;
        public static final int zy_pay_dialog_content_width = 2131034373;
        public static final int zy_pay_dialog_height = 2131034374;
        public static final int zy_pay_dialog_imagebtn = 2131034375;
        public static final int zy_pay_dialog_imagebtn_height = 2131034376;
        public static final int zy_pay_dialog_title_bottom_margin_top = 2131034377;
        public static final int zy_pay_dialog_title_height = 2131034378;
        public static final int zy_pay_dialog_title_margin_top = 2131034379;
        public static final int zy_pay_dialog_title_textsize = 2131034380;
        public static final int zy_pay_dialog_width = 2131034381;
        public static final int zy_pay_wel_icon_height = 2131034382;
        public static final int zy_pay_wel_icon_marginleft = 2131034383;
        public static final int zy_pay_wel_icon_width = 2131034384;
        public static final int zy_pay_wel_margintop = 2131034385;
        public static final int zy_pay_wel_text_marginleft = 2131034386;
        public static final int zy_pay_wel_text_size = 2131034387;
        public static final int zy_text_margin_image = 2131034388;

        private dimen() {}
    }

    public static final class drawable {
        public static final int droi_account_sdk_app_item_tip = 2131099732;
        public static final int droi_account_sdk_app_login = 2131099733;
        public static final int droi_account_sdk_btn_enable = 2131099734;
        public static final int droi_account_sdk_btn_pressed = 2131099735;
        public static final int droi_account_sdk_btn_unable = 2131099736;
        public static final int droi_account_sdk_button_selector = 2131099737;
        public static final int droi_account_sdk_cert_dialog_bg = 2131099738;

        public static final int droi_account_sdk_cert_edit = 2131099739;
        public static final int droi_account_sdk_cert_point = 2131099740;
        public static final int droi_account_sdk_checkbox_normal = 2131099741;
        public static final int droi_account_sdk_checkbox_pressed = 2131099742;
        public static final int droi_account_sdk_checkbox_selector = 2131099743;
        public static final int droi_account_sdk_dialog_back = 2131099744;
        public static final int droi_account_sdk_dialog_bg = 2131099745;
        public static final int droi_account_sdk_dialog_close = 2131099746;
        public static final int droi_account_sdk_dialog_close1 = 2131099747;
        public static final int droi_account_sdk_line_shape = 2131099748;
        public static final int droi_account_sdk_login_btn_enable = 2131099749;
        public static final int droi_account_sdk_login_btn_pressed = 2131099750;
        public static final int droi_account_sdk_login_btn_unable = 2131099751;
        public static final int droi_account_sdk_login_button_selector = 2131099752;
        public static final int droi_account_sdk_login_name_left_img = 2131099753;
        public static final int droi_account_sdk_login_password_left_img = 2131099754;
        public static final int droi_account_sdk_login_pwd_left_img = 2131099755;
        public static final int droi_account_sdk_login_text_bg = 2131099756;
        public static final int droi_account_sdk_login_username_left_img = 2131099757;
        public static final int droi_account_sdk_passwd_invisible = 2131099758;
        public static final int droi_account_sdk_passwd_visible = 2131099759;
        public static final int droi_account_sdk_passwd_visible_selector = 2131099760;
        public static final int droi_account_sdk_paydialog_close = 2131099761;
        public static final int droi_account_sdk_phone_left_img = 2131099762;
        public static final int droi_account_sdk_qq_login = 2131099763;
        public static final int droi_account_sdk_resend_text_bg = 2131099764;
        public static final int droi_account_sdk_send_mail_logo = 2131099765;
        public static final int droi_account_sdk_text_view_selector = 2131099766;
        public static final int droi_account_sdk_wechart_login = 2131099767;
        public static final int droi_account_sdk_write_off_bg = 2131099768;
        public static final int droi_icon_off = 2131099769;
        public static final int droi_icon_on = 2131099770;
        public static final int droi_password_off = 2131099771;
        public static final int droi_password_on = 2131099772;
        public static final int droi_pay_sdk_btn_enable = 2131099773;
        public static final int droi_pay_sdk_btn_pressed = 2131099774;
        public static final int droi_pay_sdk_btn_unable = 2131099775;
        public static final int droi_pay_sdk_button_selector = 2131099776;
        public static final int droi_pay_sdk_hint_bg = 2131099777;
        public static final int droi_pay_sdk_line_shape = 2131099778;
        public static final int droi_pay_sdk_share = 2131099779;
        public static final int ic_launcher = 2131099780;
        public static final int lib_droi_account_ic_launcher = 2131099781;
        public static final int lib_droi_account_welcome_logo = 2131099782;

        public static final int notification_action_background = 2131099783;
        public static final int notification_bg = 2131099784;
        public static final int notification_bg_low = 2131099785;
        public static final int notification_bg_low_normal = 2131099786;
        public static final int notification_bg_low_pressed = 2131099787;
        public static final int notification_bg_normal = 2131099788;
        public static final int notification_bg_normal_pressed = 2131099789;
        public static final int notification_icon_background = 2131099790;
        public static final int notification_template_icon_bg = 2131099791;
        public static final int notification_template_icon_low_bg = 2131099792;
        public static final int notification_tile_bg = 2131099793;
        public static final int notify_panel_notification_icon_bg = 2131099794;
        public static final int probar_style = 2131099795;
        public static final int progress_default = 2131099796;
        public static final int progress_default_background = 2131099797;

        public static final int translucent_background = 2131099800;
        public static final int transparent_background = 2131099801;
        public static final int zy_account_password_selector = 2131099802;
        public static final int zy_anonyms_bg = 2131099803;
        public static final int zy_float_content_bg = 2131099804;
        public static final int zy_float_image_nor = 2131099805;
        public static final int zy_float_image_press = 2131099806;
        public static final int zy_float_image_seletor = 2131099807;
        public static final int zy_float_wel_icon = 2131099808;
        public static final int zy_icon_off = 2131099809;
        public static final int zy_icon_on = 2131099810;
        public static final int zy_loginout_bg = 2131099811;
        public static final int zy_nomal_textview = 2131099812;
        public static final int zy_pay_account_button_normol = 2131099813;
        public static final int zy_pay_account_button_pressed = 2131099814;
        public static final int zy_pay_account_dialog_selector = 2131099815;
        public static final int zy_pay_cancel = 2131099816;
        public static final int zy_pay_content_bg = 2131099817;
        public static final int zy_pay_continue_image = 2131099818;
        public static final int zy_pay_dialog_bg = 2131099819;
        public static final int zy_pay_dialog_imagebtn_nor = 2131099820;
        public static final int zy_pay_dialog_imagebtn_press = 2131099821;
        public static final int zy_pay_dialog_imagebtn_selector = 2131099822;
        public static final int zy_pay_dialog_title_bg = 2131099823;
        public static final int zy_pay_dialog_title_bottom = 2131099824;
        public static final int zy_pay_dotted_line = 2131099825;
        public static final int zy_pay_triangle = 2131099826;
        public static final int zy_pay_wel_icon = 2131099827;
        public static final int zy_pay_welcome_bg = 2131099828;
        public static final int zy_point = 2131099829;
        public static final int zy_red_point = 2131099830;
        public static final int zy_textview = 2131099831;
        public static final int zy_vouchers_bg = 2131099832;
        public static final int zy_web_back_nor = 2131099833;
        public static final int zy_web_back_press = 2131099834;
        public static final int zy_web_back_selector = 2131099835;
        public static final int zy_welcome_bg = 2131099836;

        private drawable() {}
    }

    public static final class id {
        public static final int action_container = 2131165197;
        public static final int action_divider = 2131165199;
        public static final int action_image = 2131165200;
        public static final int action_text = 2131165206;
        public static final int actions = 2131165207;
        public static final int async = 2131165214;
        public static final int blocking = 2131165216;
        public static final int btn_QQ = 2131165218;
        public static final int btn_wechart = 2131165219;
        public static final int chronometer = 2131165225;
        public static final int droi_account_sdk_account_name = 2131165236;
        public static final int droi_account_sdk_anonym_login_btn = 2131165237;
        public static final int droi_account_sdk_anonym_password_edit = 2131165238;
        public static final int droi_account_sdk_anonym_tip = 2131165239;
        public static final int droi_account_sdk_anonym_username_edit = 2131165240;
        public static final int droi_account_sdk_app_list = 2131165241;
        public static final int droi_account_sdk_back_arrow = 2131165242;
        public static final int droi_account_sdk_bind_next = 2131165243;
        public static final int droi_account_sdk_bind_policy_text = 2131165244;
        public static final int droi_account_sdk_bind_username_edit = 2131165245;
        public static final int droi_account_sdk_btn_finish = 2131165246;
        public static final int droi_account_sdk_btn_resend = 2131165247;
        public static final int droi_account_sdk_cert_btn = 2131165248;
        public static final int droi_account_sdk_cert_content = 2131165249;
        public static final int droi_account_sdk_cert_name = 2131165250;
        public static final int droi_account_sdk_cert_name_edit = 2131165251;
        public static final int droi_account_sdk_cert_num = 2131165252;
        public static final int droi_account_sdk_cert_num_edit = 2131165253;
        public static final int droi_account_sdk_cert_point = 2131165254;
        public static final int droi_account_sdk_cert_slipt = 2131165255;
        public static final int droi_account_sdk_cert_slipt2 = 2131165256;
        public static final int droi_account_sdk_cert_text = 2131165257;
        public static final int droi_account_sdk_cert_tip = 2131165258;


        public static final int droi_account_sdk_cert_write_off_bottom = 2131165259;
        public static final int droi_account_sdk_cert_write_off_tip = 2131165260;
        public static final int droi_account_sdk_certhint_btn = 2131165261;
        public static final int droi_account_sdk_certhint_close = 2131165262;
        public static final int droi_account_sdk_dialog_title = 2131165263;
        public static final int droi_account_sdk_exitgame_btn = 2131165264;
        public static final int droi_account_sdk_forget_passwd_container = 2131165265;
        public static final int droi_account_sdk_forget_password = 2131165266;
        public static final int droi_account_sdk_indulgecurrency_btn = 2131165267;
        public static final int droi_account_sdk_indulgecurrency_content = 2131165268;
        public static final int droi_account_sdk_login_anonym_btn = 2131165269;
        public static final int droi_account_sdk_login_btn = 2131165270;
        public static final int droi_account_sdk_login_passwd_switch = 2131165271;
        public static final int droi_account_sdk_logo = 2131165272;
        public static final int droi_account_sdk_off_cancel = 2131165273;
        public static final int droi_account_sdk_off_confirm = 2131165274;
        public static final int droi_account_sdk_ok = 2131165275;
        public static final int droi_account_sdk_passwd_visible_switch = 2131165276;
        public static final int droi_account_sdk_password_edit = 2131165277;
        public static final int droi_account_sdk_password_editview = 2131165278;
        public static final int droi_account_sdk_privacy_droi_account_sdk_title_view = 2131165279;
        public static final int droi_account_sdk_privacy_title_icon = 2131165280;
        public static final int droi_account_sdk_privacy_webview = 2131165281;
        public static final int droi_account_sdk_register = 2131165282;
        public static final int droi_account_sdk_register_btn = 2131165283;
        public static final int droi_account_sdk_register_next = 2131165284;
        public static final int droi_account_sdk_register_passwd_switch = 2131165285;
        public static final int droi_account_sdk_register_password_edit = 2131165286;
        public static final int droi_account_sdk_register_policy_text = 2131165287;
        public static final int droi_account_sdk_register_username_edit = 2131165288;
        public static final int droi_account_sdk_register_vericode_again = 2131165289;
        public static final int droi_account_sdk_register_vericode_edit = 2131165290;
        public static final int droi_account_sdk_register_vericode_title = 2131165291;
        public static final int droi_account_sdk_reset_password = 2131165292;
        public static final int droi_account_sdk_screenshot_btn = 2131165293;
        public static final int droi_account_sdk_send_vericode = 2131165294;
        public static final int droi_account_sdk_send_vericode_tip = 2131165295;
        public static final int droi_account_sdk_svall = 2131165296;
        public static final int droi_account_sdk_title_view = 2131165297;
        public static final int droi_account_sdk_tv_address = 2131165298;
        public static final int droi_account_sdk_username_edit = 2131165299;
        public static final int droi_account_sdk_vcode_container = 2131165300;
        public static final int droi_account_sdk_vcode_image = 2131165301;
        public static final int droi_account_sdk_vcode_view_baffle = 2131165302;
        public static final int droi_account_sdk_vericode_editview = 2131165303;
        public static final int droi_account_sdk_verify_code = 2131165304;
        public static final int droi_account_sdk_verify_code_container = 2131165305;
        public static final int droi_account_sdk_verify_code_edit = 2131165306;
        public static final int et_code = 2131165309;
        public static final int et_password = 2131165310;
        public static final int forever = 2131165316;
        public static final int get_code = 2131165317;
        public static final int icon = 2131165321;
        public static final int icon_group = 2131165322;
        public static final int info = 2131165325;
        public static final int italic = 2131165326;
        public static final int iv_password_type = 2131165327;
        public static final int lib_droi_account_btn_cancle = 2131165329;
        public static final int lib_droi_account_btn_ok = 2131165330;
        public static final int lib_droi_account_password = 2131165331;
        public static final int lib_droi_account_title = 2131165332;
        public static final int line1 = 2131165333;
        public static final int line3 = 2131165334;
        public static final int ll_close = 2131165337;
        public static final int normal = 2131165343;
        public static final int notification_background = 2131165344;
        public static final int notification_main_column = 2131165345;
        public static final int notification_main_column_container = 2131165346;
        public static final int progressBar = 2131165348;
        public static final int right_icon = 2131165353;
        public static final int right_side = 2131165354;
        public static final int rl_btn_web_back = 2131165355;

        public static final int sdk_land_back_arrow = 2131165360;


        public static final int sv_anonym = 2131165384;
        public static final int text = 2131165389;
        public static final int text2 = 2131165390;
        public static final int textView = 2131165393;
        public static final int textView2 = 2131165394;
        public static final int time = 2131165395;
        public static final int title = 2131165396;
        public static final int title_layout = 2131165398;
        public static final int tv_content = 2131165402;
        public static final int tv_other_login = 2131165403;

        public static final int zt_person_center = 2131165409;
        public static final int zy_acitivity_line = 2131165410;
        public static final int zy_activity = 2131165411;
        public static final int zy_activity_red_point = 2131165412;
        public static final int zy_btn_loginout_cancel = 2131165413;
        public static final int zy_btn_loginout_sure = 2131165414;
        public static final int zy_btn_web_back = 2131165415;
        public static final int zy_content = 2131165416;
        public static final int zy_float_activity_layout = 2131165417;
        public static final int zy_float_center_layout = 2131165418;
        public static final int zy_float_content = 2131165419;
        public static final int zy_float_gift_layout = 2131165420;
        public static final int zy_float_gift_line = 2131165421;
        public static final int zy_float_image_btn_right = 2131165422;
        public static final int zy_float_line_pay = 2131165423;
        public static final int zy_float_line_pay_center = 2131165424;
        public static final int zy_float_pay_layout = 2131165425;
        public static final int zy_float_pay_text = 2131165426;
        public static final int zy_float_strategy_layout = 2131165427;
        public static final int zy_float_strategy_line = 2131165428;
        public static final int zy_gift = 2131165429;
        public static final int zy_gift_red_point = 2131165430;
        public static final int zy_no_update = 2131165431;
        public static final int zy_ok = 2131165432;
        public static final int zy_pay_content_amount = 2131165433;
        public static final int zy_pay_content_amount_id = 2131165434;
        public static final int zy_pay_content_amount_unit = 2131165435;
        public static final int zy_pay_content_balance = 2131165436;
        public static final int zy_pay_content_balance_id = 2131165437;
        public static final int zy_pay_content_balance_unit = 2131165438;
        public static final int zy_pay_content_good_id = 2131165439;
        public static final int zy_pay_content_goodname = 2131165440;
        public static final int zy_pay_content_layout = 2131165441;
        public static final int zy_pay_continue_game_content_layout = 2131165442;
        public static final int zy_pay_continue_game_content_text = 2131165443;
        public static final int zy_pay_continue_game_imagebtn_id = 2131165444;
        public static final int zy_pay_dialog_cancel = 2131165445;
        public static final int zy_pay_dialog_close = 2131165446;
        public static final int zy_pay_dialog_content_button = 2131165447;
        public static final int zy_pay_dialog_content_text = 2131165448;
        public static final int zy_pay_dialog_imagebtn_id = 2131165449;
        public static final int zy_pay_dialog_title_bottom_arrow = 2131165450;
        public static final int zy_pay_dialog_title_text = 2131165451;
        public static final int zy_pay_red_point = 2131165452;
        public static final int zy_pay_title_layout = 2131165453;
        public static final int zy_pay_wel_icon_id = 2131165454;
        public static final int zy_pay_wel_layout = 2131165455;
        public static final int zy_pay_wel_text_id = 2131165456;
        public static final int zy_point_right = 2131165457;
        public static final int zy_probar_web = 2131165458;
        public static final int zy_strategy = 2131165459;
        public static final int zy_strategy_red_point = 2131165460;
        public static final int zy_update_account = 2131165461;
        public static final int zy_voucher_entry = 2131165462;
        public static final int zy_voucher_path = 2131165463;
        public static final int zy_voucher_tip = 2131165464;
        public static final int zy_voucher_title = 2131165465;
        public static final int zy_web_center_title = 2131165466;
        public static final int zy_web_close = 2131165467;
        public static final int zy_web_title = 2131165468;
        public static final int zy_webview = 2131165469;
        public static final int zy_write_off = 2131165470;

        private id() {}
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131230722;
        public static final int status_bar_notification_info_maxnum = 2131230724;

        private integer() {}
    }

    public static final class layout {
        public static final int layout_droi_account_sdk_anonym_login = 2131296285;
        public static final int layout_droi_account_sdk_app_list_item = 2131296286;
        public static final int layout_droi_account_sdk_bind_phone = 2131296287;
        public static final int layout_droi_account_sdk_certhint = 2131296288;
        public static final int layout_droi_account_sdk_certification = 2131296289;
        public static final int layout_droi_account_sdk_fetch_password = 2131296290;
        public static final int layout_droi_account_sdk_fetch_password_input = 2131296291;

        public static final int layout_droi_account_sdk_indulgecurrency = 2131296292;
        public static final int layout_droi_account_sdk_login = 2131296293;
        public static final int layout_droi_account_sdk_privacy_policy = 2131296294;
        public static final int layout_droi_account_sdk_register = 2131296295;
        public static final int layout_droi_account_sdk_register_vericode = 2131296296;
        public static final int layout_droi_account_sdk_send_mail = 2131296297;
        public static final int layout_droi_account_sdk_send_vericode = 2131296298;
        public static final int layout_droi_account_sdk_waiting_processing = 2131296299;
        public static final int layout_droi_account_sdk_writeoff = 2131296300;
        public static final int layout_droi_pay_sdk_hint = 2131296301;
        public static final int layout_droi_pay_sdk_indulgecurrency = 2131296302;
        public static final int notification_action = 2131296303;
        public static final int notification_action_tombstone = 2131296304;
        public static final int notification_template_custom_big = 2131296305;
        public static final int notification_template_icon_group = 2131296306;
        public static final int notification_template_part_chronometer = 2131296307;
        public static final int notification_template_part_time = 2131296308;

        public static final int zy_bindfinish_dialog = 2131296313;
        public static final int zy_float_right_copy = 2131296314;
        public static final int zy_float_window_layout = 2131296315;
        public static final int zy_pay_account_dialog = 2131296316;
        public static final int zy_pay_anonyms_dialog = 2131296317;
        public static final int zy_pay_continue_game_layout = 2131296318;
        public static final int zy_pay_dialog_layout = 2131296319;
        public static final int zy_pay_loginout_dialog = 2131296320;
        public static final int zy_pay_vouchers_dialog = 2131296321;
        public static final int zy_pay_web_full_layout = 2131296322;
        public static final int zy_pay_welcome_layout = 2131296323;
        public static final int zy_resert_password_pop = 2131296324;

        private layout() {}
    }

    public static final class string {
        public static final int action_settings = 2131427367;

        public static final int active_navigation = 2131427368;

        public static final int app_name = 2131427370;
        public static final int droi_account_sdk_account_not_exist = 2131427373;
        public static final int droi_account_sdk_anonym = 2131427374;
        public static final int droi_account_sdk_anonym_bind_phone = 2131427375;
        public static final int droi_account_sdk_anonym_get_error = 2131427376;
        public static final int droi_account_sdk_anonym_login_tip = 2131427377;
        public static final int droi_account_sdk_app_list_tip = 2131427378;
        public static final int droi_account_sdk_bind_master_bind = 2131427379;
        public static final int droi_account_sdk_bind_master_ignore = 2131427380;
        public static final int droi_account_sdk_bind_mentorship_failed = 2131427381;
        public static final int droi_account_sdk_bind_mentorship_ignore = 2131427382;
        public static final int droi_account_sdk_bind_mentorship_invitecode_hint = 2131427383;
        public static final int droi_account_sdk_bind_mentorship_reward_hint = 2131427384;
        public static final int droi_account_sdk_bind_mentorship_submit = 2131427385;
        public static final int droi_account_sdk_bind_mentorship_submiting = 2131427386;
        public static final int droi_account_sdk_bind_mentorship_title = 2131427387;
        public static final int droi_account_sdk_bind_mobile = 2131427388;
        public static final int droi_account_sdk_bind_mobile_fail_text = 2131427389;
        public static final int droi_account_sdk_bind_phone_droi_account_sdk_title_view = 2131427390;
        public static final int droi_account_sdk_bind_phone_hint = 2131427391;
        public static final int droi_account_sdk_bind_security_code_hint = 2131427392;
        public static final int droi_account_sdk_bind_security_hint = 2131427393;
        public static final int droi_account_sdk_bind_submit_text = 2131427394;
        public static final int droi_account_sdk_bindphonehint_exit = 2131427395;
        public static final int droi_account_sdk_bindphonehint_nowbind = 2131427396;
        public static final int droi_account_sdk_bindphonehint_title = 2131427397;
        public static final int droi_account_sdk_cert_confirm = 2131427398;
        public static final int droi_account_sdk_cert_error = 2131427399;
        public static final int droi_account_sdk_cert_name = 2131427400;
        public static final int droi_account_sdk_cert_name_hint = 2131427401;
        public static final int droi_account_sdk_cert_name_none = 2131427402;
        public static final int droi_account_sdk_cert_num = 2131427403;
        public static final int droi_account_sdk_cert_num_hint = 2131427404;
        public static final int droi_account_sdk_cert_num_lenght_error = 2131427405;
        public static final int droi_account_sdk_cert_num_none = 2131427406;
        public static final int droi_account_sdk_certhint = 2131427407;
        public static final int droi_account_sdk_certhint_content = 2131427408;
        public static final int droi_account_sdk_certhint_tip = 2131427409;
        public static final int droi_account_sdk_certification_text = 2131427410;
        public static final int droi_account_sdk_certification_tip = 2131427411;
        public static final int droi_account_sdk_certification_title = 2131427412;
        public static final int droi_account_sdk_check_account_response_error = 2131427413;
        public static final int droi_account_sdk_exit_game = 2131427414;
        public static final int droi_account_sdk_fetch_vcode_failed = 2131427415;
        public static final int droi_account_sdk_find_code_title = 2131427416;
        public static final int droi_account_sdk_forget_code = 2131427417;
        public static final int droi_account_sdk_input_phone_mail_hint = 2131427418;
        public static final int droi_account_sdk_invite_code_empty_error = 2131427419;
        public static final int droi_account_sdk_invite_code_format_error = 2131427420;
        public static final int droi_account_sdk_invite_code_invalid_error = 2131427421;
        public static final int droi_account_sdk_login = 2131427422;
        public static final int droi_account_sdk_login_fail_error = 2131427423;
        public static final int droi_account_sdk_login_password_hint = 2131427424;
        public static final int droi_account_sdk_login_title = 2131427425;
        public static final int droi_account_sdk_login_title1 = 2131427426;
        public static final int droi_account_sdk_login_username_hint = 2131427427;
        public static final int droi_account_sdk_mail_resend_hint = 2131427428;
        public static final int droi_account_sdk_need_to_agree_plicy_contrat = 2131427429;
        public static final int droi_account_sdk_network_error = 2131427430;
        public static final int droi_account_sdk_next_step = 2131427431;
        public static final int droi_account_sdk_no_wechat_hint = 2131427432;
        public static final int droi_account_sdk_on_process = 2131427433;
        public static final int droi_account_sdk_other_login = 2131427434;
        public static final int droi_account_sdk_passwd_error = 2131427435;
        public static final int droi_account_sdk_passwd_regular_hint = 2131427436;
        public static final int droi_account_sdk_password_format_error = 2131427437;
        public static final int droi_account_sdk_password_none = 2131427438;
        public static final int droi_account_sdk_pay_title = 2131427439;


        public static final int droi_account_sdk_phone_multibind_error = 2131427440;
        public static final int droi_account_sdk_privacy_title = 2131427441;
        public static final int droi_account_sdk_register = 2131427442;
        public static final int droi_account_sdk_register_account = 2131427443;
        public static final int droi_account_sdk_register_complete_btn = 2131427444;
        public static final int droi_account_sdk_register_empty_code_error = 2131427445;
        public static final int droi_account_sdk_register_get_code_failed = 2131427446;
        public static final int droi_account_sdk_register_next_btn = 2131427447;
        public static final int droi_account_sdk_register_password = 2131427448;
        public static final int droi_account_sdk_register_resend_vericode_text = 2131427449;
        public static final int droi_account_sdk_register_send_vericode_text = 2131427450;
        public static final int droi_account_sdk_register_title = 2131427451;
        public static final int droi_account_sdk_register_user_exist_error = 2131427452;
        public static final int droi_account_sdk_register_user_secrecy_agreement = 2131427453;
        public static final int droi_account_sdk_register_user_secrecy_agreement_last = 2131427454;
        public static final int droi_account_sdk_register_username = 2131427455;
        public static final int droi_account_sdk_register_username_error = 2131427456;
        public static final int droi_account_sdk_register_username_none = 2131427457;
        public static final int droi_account_sdk_register_vericode = 2131427458;
        public static final int droi_account_sdk_register_vericode_again = 2131427459;
        public static final int droi_account_sdk_register_vericode_click = 2131427460;
        public static final int droi_account_sdk_register_vericode_countdown_text = 2131427461;
        public static final int droi_account_sdk_register_vericode_error = 2131427462;
        public static final int droi_account_sdk_register_vericode_page = 2131427463;
        public static final int droi_account_sdk_register_vericode_password = 2131427464;
        public static final int droi_account_sdk_register_vericode_tip = 2131427465;
        public static final int droi_account_sdk_register_vericode_title = 2131427466;
        public static final int droi_account_sdk_register_wrong_hint = 2131427467;
        public static final int droi_account_sdk_reset_password = 2131427468;
        public static final int droi_account_sdk_reset_password_failed = 2131427469;
        public static final int droi_account_sdk_reset_password_qq = 2131427470;
        public static final int droi_account_sdk_reset_password_success = 2131427471;
        public static final int droi_account_sdk_reset_password_tel = 2131427472;
        public static final int droi_account_sdk_reset_password_title = 2131427473;
        public static final int droi_account_sdk_screenshot = 2131427474;
        public static final int droi_account_sdk_send_mail_content = 2131427475;
        public static final int droi_account_sdk_send_mail_fail = 2131427476;
        public static final int droi_account_sdk_send_mail_finish = 2131427477;
        public static final int droi_account_sdk_send_mail_success = 2131427478;
        public static final int droi_account_sdk_send_mail_title = 2131427479;
        public static final int droi_account_sdk_send_randcode = 2131427480;
        public static final int droi_account_sdk_send_verify_code_tip = 2131427481;
        public static final int droi_account_sdk_send_verify_code_title = 2131427482;
        public static final int droi_account_sdk_tip = 2131427483;
        public static final int droi_account_sdk_user_items_privacy_text = 2131427484;
        public static final int droi_account_sdk_user_not_exist_error = 2131427485;
        public static final int droi_account_sdk_username_error = 2131427486;
        public static final int droi_account_sdk_username_none = 2131427487;
        public static final int droi_account_sdk_verify_code = 2131427488;
        public static final int droi_account_sdk_verify_code_hint = 2131427489;
        public static final int droi_account_sdk_wechat_qq_error_hint = 2131427490;
        public static final int droi_account_sdk_wechat_register_error_hint = 2131427491;
        public static final int droi_account_sdk_wechat_sina_error_hint = 2131427492;
        public static final int droi_account_sdk_write_off_cancel = 2131427493;
        public static final int droi_account_sdk_write_off_confirm = 2131427494;
        public static final int droi_account_sdk_write_off_tip = 2131427495;
        public static final int freeze_navigation = 2131427496;


        public static final int grant_permission = 2131427498;
        public static final int hello_world = 2131427499;
        public static final int ignore_permission = 2131427500;

        public static final int login = 2131427501;
        public static final int logout = 2131427502;
        public static final int net_work_fail = 2131427503;
        public static final int orientation_land = 2131427504;
        public static final int orientation_portrait = 2131427505;
        public static final int orientation_unspecified = 2131427506;
        public static final int others = 2131427507;
        public static final int pay_grant_permission = 2131427508;
        public static final int pay_ignore_permission = 2131427509;
        public static final int paying = 2131427510;
        public static final int purchase_custom_goods = 2131427511;
        public static final int purchase_goods = 2131427512;
        public static final int query_account_balance = 2131427513;
        public static final int recharge = 2131427514;
        public static final int recharge_100 = 2131427515;
        public static final int request_gift = 2131427516;
        public static final int request_pay = 2131427517;
        public static final int request_pay_permission_failed_content = 2131427518;
        public static final int request_pay_permission_failed_title = 2131427519;
        public static final int request_permission_failed_content = 2131427520;
        public static final int request_permission_failed_title = 2131427521;
        public static final int request_person_center = 2131427522;
        public static final int request_recharge = 2131427523;
        public static final int request_strategy = 2131427524;
        public static final int server_switch = 2131427526;
        public static final int shopping = 2131427527;
        public static final int status_bar_notification_info_overflow = 2131427528;
        public static final int user_center = 2131427529;

        public static final int zy_activity = 2131427530;
        public static final int zy_anonymous_show = 2131427531;

        public static final int zy_bind_number = 2131427534;
        public static final int zy_charge_E = 2131427536;
        public static final int zy_confirm_pay = 2131427537;
        public static final int zy_download_and_install = 2131427538;
        public static final int zy_float_window_name = 2131427539;
        public static final int zy_gift = 2131427540;
        public static final int zy_install_pay_apk = 2131427541;
        public static final int zy_install_tip = 2131427542;
        public static final int zy_install_wx_apk = 2131427543;
        public static final int zy_login_checking = 2131427544;
        public static final int zy_loginout = 2131427545;
        public static final int zy_loginout_cancel = 2131427546;
        public static final int zy_loginout_content = 2131427547;
        public static final int zy_loginout_out = 2131427548;
        public static final int zy_loginout_title = 2131427549;
        public static final int zy_no_name = 2131427550;
        public static final int zy_pay = 2131427551;
        public static final int zy_pay_E = 2131427552;
        public static final int zy_pay_account_bind_phone = 2131427553;
        public static final int zy_pay_account_bind_phone_tip = 2131427554;
        public static final int zy_pay_account_install_tip = 2131427555;
        public static final int zy_pay_account_login = 2131427556;
        public static final int zy_pay_account_no_exit = 2131427557;
        public static final int zy_pay_account_update_tip = 2131427558;
        public static final int zy_pay_account_welcome = 2131427559;
        public static final int zy_pay_content_amount = 2131427560;
        public static final int zy_pay_content_amount_unit = 2131427561;
        public static final int zy_pay_content_balance = 2131427562;
        public static final int zy_pay_content_good = 2131427563;

        public static final int zy_pay_dialog_title_text = 2131427564;
        public static final int zy_pay_install = 2131427565;
        public static final int zy_pay_install_tip = 2131427566;
        public static final int zy_pay_success = 2131427567;
        public static final int zy_pay_surplus_E = 2131427568;
        public static final int zy_person_center = 2131427569;
        public static final int zy_query_account_balance_fail = 2131427570;
        public static final int zy_recharge_pay = 2131427571;
        public static final int zy_strategy = 2131427572;
        public static final int zy_update = 2131427573;
        public static final int zy_update_pay_apk = 2131427574;
        public static final int zy_update_wx_apk = 2131427575;
        public static final int zy_vouchers = 2131427576;
        public static final int zy_vouchers_entry = 2131427577;
        public static final int zy_vouchers_path = 2131427578;
        public static final int zy_vouchers_tip = 2131427579;
        public static final int zy_write_off = 2131427580;

        private string() {}
    }

    public static final class style {
        public static final int AccountDialog = 2131492864;
        public static final int DialogBaseTheme = 2131493026;
        public static final int Pay_DialogBaseTheme = 2131493027;


        public static final int TextAppearance_Compat_Notification = 2131493103;
        public static final int TextAppearance_Compat_Notification_Info = 2131493104;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131493105;
        public static final int TextAppearance_Compat_Notification_Time = 2131493106;
        public static final int TextAppearance_Compat_Notification_Title = 2131493107;
        public static final int Widget_Compat_NotificationActionContainer = 2131493211;
        public static final int Widget_Compat_NotificationActionText = 2131493212;
        public static final int droi_account_sdk__indulgecurrency_btn_style = 2131493214;
        public static final int droi_account_sdk_cert_dialog_style = 2131493215;
        public static final int droi_account_sdk_common_btn_style = 2131493216;
        public static final int droi_account_sdk_cret_input_view_style = 2131493217;
        public static final int droi_account_sdk_dialog_activity_style = 2131493218;
        public static final int droi_account_sdk_dialog_back_style = 2131493219;
        public static final int droi_account_sdk_dialog_style = 2131493220;
        public static final int droi_account_sdk_dialog_title_style = 2131493221;
        public static final int droi_account_sdk_exitgame_btn_style = 2131493222;
        public static final int droi_account_sdk_hint_dialog = 2131493223;
        public static final int droi_account_sdk_input_view_style = 2131493224;
        public static final int droi_account_sdk_password_style = 2131493225;
        public static final int droi_account_sdk_paydialog_title_style = 2131493226;
        public static final int droi_account_sdk_slipt_style = 2131493227;
        public static final int droi_account_sdk_write_off_dialog = 2131493228;
        public static final int droi_pay_sdk_dialog_activity_style = 2131493229;
        public static final int droi_pay_sdk_exitgame_btn_style = 2131493230;

        public static final int droi_pay_sdk_indulgecurrency_btn_style = 2131493231;
        public static final int myDialogTheme = 2131493232;
        public static final int sdk_land_common_btn_style = 2131493233;
        public static final int sdk_land_dialog_back_style = 2131493234;
        public static final int sdk_land_dialog_style = 2131493235;
        public static final int sdk_land_dialog_title_style = 2131493236;
        public static final int sdk_land_input_view_style = 2131493237;

        public static final int sdk_land_password_style = 2131493238;
        public static final int sdk_write_off_text_style = 2131493239;
        public static final int sdk_write_off_text_style1 = 2131493240;

        public static final int zhuoyi_dialog = 2131493241;

        private style() {}
    }

    public static final class styleable {


        public static final int[] FontFamily = {
                2130837621, 2130837622, 2130837623, 2130837624,
                2130837625, 2130837626
        };

        public static final int[] FontFamilyFont = {
                16844082, 16844083, 16844095, 16844143,
                16844144, 2130837619, 2130837627, 2130837628,
                2130837629, 2130837763
        };

        public static final int FontFamilyFont_android_font = 0;

        public static final int FontFamilyFont_android_fontStyle = 2;

        public static final int FontFamilyFont_android_fontVariationSettings = 4;

        public static final int FontFamilyFont_android_fontWeight = 1;

        public static final int FontFamilyFont_android_ttcIndex = 3;

        public static final int FontFamilyFont_font = 5;

        public static final int FontFamilyFont_fontStyle = 6;

        public static final int FontFamilyFont_fontVariationSettings = 7;

        public static final int FontFamilyFont_fontWeight = 8;

        public static final int FontFamilyFont_ttcIndex = 9;

        public static final int FontFamily_fontProviderAuthority = 0;

        public static final int FontFamily_fontProviderCerts = 1;

        public static final int FontFamily_fontProviderFetchStrategy = 2;

        public static final int FontFamily_fontProviderFetchTimeout = 3;

        public static final int FontFamily_fontProviderPackage = 4;

        public static final int FontFamily_fontProviderQuery = 5;

        private styleable() {}
    }

    public static final class xml {
        public static final int droi_pay_no_account = 2131623936;

        private xml() {}
    }
}
