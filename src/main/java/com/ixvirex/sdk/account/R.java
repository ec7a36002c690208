package com.ixvirex.sdk.account;

public final class R {
	private R() {
	}

	public final static class attr {
		private attr() {
		}

		public static final int font = 0x7f020073;
		public static final int fontProviderAuthority = 0x7f020075;
		public static final int fontProviderCerts = 0x7f020076;
		public static final int fontProviderFetchStrategy = 0x7f020077;
		public static final int fontProviderFetchTimeout = 0x7f020078;
		public static final int fontProviderPackage = 0x7f020079;
		public static final int fontProviderQuery = 0x7f02007a;
		public static final int fontStyle = 0x7f02007b;
		public static final int fontWeight = 0x7f02007d;
	}

	public final static class bool {
		private bool() {
		}

		public static final int abc_action_bar_embed_tabs = 0x7f030000;
	}

	public final static class color {
		private color() {
		}

		public static final int droi_account_sdk_blue_text_color = 0x7f04002a;
		public static final int droi_account_sdk_common_btn_enable_color = 0x7f04002b;
		public static final int droi_account_sdk_common_btn_press_color = 0x7f04002c;
		public static final int droi_account_sdk_common_btn_unable_color = 0x7f04002d;
		public static final int droi_account_sdk_edit_text_color = 0x7f04002e;
		public static final int droi_account_sdk_edit_underline_color = 0x7f04002f;
		public static final int droi_account_sdk_global_dialog_title_color = 0x7f040030;
		public static final int droi_account_sdk_gray_btn_color = 0x7f040031;
		public static final int droi_account_sdk_gray_btn_color1 = 0x7f040032;
		public static final int droi_account_sdk_grey_text_color = 0x7f040033;
		public static final int droi_account_sdk_input_font_color = 0x7f040034;
		public static final int droi_account_sdk_input_hint_color = 0x7f040035;
		public static final int droi_account_sdk_login_btn_enable_color = 0x7f040036;
		public static final int droi_account_sdk_login_btn_press_color = 0x7f040037;
		public static final int droi_account_sdk_login_btn_unable_color = 0x7f040038;
		public static final int droi_account_sdk_topbar_text_color = 0x7f040039;
		public static final int droi_account_sdk_yellow_btn_color = 0x7f04003a;
		public static final int notification_action_color_filter = 0x7f040051;
		public static final int notification_icon_bg_color = 0x7f040052;
		public static final int primary_text_default_material_dark = 0x7f040057;
		public static final int ripple_material_light = 0x7f04005c;
		public static final int secondary_text_default_material_dark = 0x7f04005d;
		public static final int secondary_text_default_material_light = 0x7f04005e;
	}

	public final static class dimen {
		private dimen() {
		}

		public static final int compat_button_inset_horizontal_material = 0x7f05004b;
		public static final int compat_button_inset_vertical_material = 0x7f05004c;
		public static final int compat_button_padding_horizontal_material = 0x7f05004d;
		public static final int compat_button_padding_vertical_material = 0x7f05004e;
		public static final int compat_control_corner_material = 0x7f05004f;
		public static final int droi_account_sdk_active_mail_hint_margin_bottom = 0x7f050057;
		public static final int droi_account_sdk_active_mail_hint_margin_top = 0x7f050058;
		public static final int droi_account_sdk_anonym_login_margin_top = 0x7f050059;
		public static final int droi_account_sdk_anonym_tip_margin_top = 0x7f05005a;
		public static final int droi_account_sdk_anonym_tip_text_size = 0x7f05005b;
		public static final int droi_account_sdk_bindship_btn_height = 0x7f05005c;
		public static final int droi_account_sdk_bindship_btn_padding = 0x7f05005d;
		public static final int droi_account_sdk_bindship_btns_margin = 0x7f05005e;
		public static final int droi_account_sdk_bindship_hori_padding = 0x7f05005f;
		public static final int droi_account_sdk_bindship_invicode_edit_margin_bottom = 0x7f050060;
		public static final int droi_account_sdk_bindship_invicode_edit_margin_top = 0x7f050061;
		public static final int droi_account_sdk_bindship_reward_margin_bottom = 0x7f050062;
		public static final int droi_account_sdk_bindship_title_margin_bottom = 0x7f050063;
		public static final int droi_account_sdk_bindship_vertical_padding = 0x7f050064;
		public static final int droi_account_sdk_edittext_hori_padding = 0x7f050065;
		public static final int droi_account_sdk_edittext_margin_bottom = 0x7f050066;
		public static final int droi_account_sdk_fetch_passwd_next_btn_margin_top = 0x7f050067;
		public static final int droi_account_sdk_find_agreement_margin_top = 0x7f050068;
		public static final int droi_account_sdk_find_btn_margin_top = 0x7f050069;
		public static final int droi_account_sdk_find_code_margin_top = 0x7f05006a;
		public static final int droi_account_sdk_find_complete_margin_top = 0x7f05006b;
		public static final int droi_account_sdk_find_phone_margin_top = 0x7f05006c;
		public static final int droi_account_sdk_find_resend_height = 0x7f05006d;
		public static final int droi_account_sdk_find_resend_text_size = 0x7f05006e;
		public static final int droi_account_sdk_find_resend_tip_text_size = 0x7f05006f;
		public static final int droi_account_sdk_find_resend_width = 0x7f050070;
		public static final int droi_account_sdk_global_btn_text_size = 0x7f050071;
		public static final int droi_account_sdk_global_button_height = 0x7f050072;
		public static final int droi_account_sdk_global_dialog_height = 0x7f050073;
		public static final int droi_account_sdk_global_dialog_padding = 0x7f050074;
		public static final int droi_account_sdk_global_dialog_title_size = 0x7f050075;
		public static final int droi_account_sdk_global_et_drawable_padding = 0x7f050076;
		public static final int droi_account_sdk_global_input_font_size = 0x7f050077;
		public static final int droi_account_sdk_global_inputbar_height = 0x7f050078;
		public static final int droi_account_sdk_global_margin_left = 0x7f050079;
		public static final int droi_account_sdk_global_margin_right = 0x7f05007a;
		public static final int droi_account_sdk_global_margin_top = 0x7f05007b;
		public static final int droi_account_sdk_global_margin_top_15 = 0x7f05007c;
		public static final int droi_account_sdk_global_margin_top_18 = 0x7f05007d;
		public static final int droi_account_sdk_global_margin_top_20 = 0x7f05007e;
		public static final int droi_account_sdk_global_margin_top_25 = 0x7f05007f;
		public static final int droi_account_sdk_global_margin_top_30 = 0x7f050080;
		public static final int droi_account_sdk_global_margin_top_33 = 0x7f050081;
		public static final int droi_account_sdk_global_margin_top_35 = 0x7f050082;
		public static final int droi_account_sdk_global_margin_top_38 = 0x7f050083;
		public static final int droi_account_sdk_global_margin_top_7 = 0x7f050084;
		public static final int droi_account_sdk_global_padding = 0x7f050085;
		public static final int droi_account_sdk_global_shape_radius = 0x7f050086;
		public static final int droi_account_sdk_global_view_space = 0x7f050087;
		public static final int droi_account_sdk_login_anonym_margin_top = 0x7f050088;
		public static final int droi_account_sdk_login_bottom_link_margin_top = 0x7f050089;
		public static final int droi_account_sdk_login_btn_margin_top = 0x7f05008a;
		public static final int droi_account_sdk_login_forget_text_size = 0x7f05008b;
		public static final int droi_account_sdk_login_horizontal_divider_height = 0x7f05008c;
		public static final int droi_account_sdk_login_horizontal_divider_margin_left = 0x7f05008d;
		public static final int droi_account_sdk_login_logo_margin_bottom = 0x7f05008e;
		public static final int droi_account_sdk_login_logo_margin_top = 0x7f05008f;
		public static final int droi_account_sdk_login_new_margin_top = 0x7f050090;
		public static final int droi_account_sdk_login_new_padding_top = 0x7f050091;
		public static final int droi_account_sdk_login_page_padding_bottom = 0x7f050092;
		public static final int droi_account_sdk_login_page_padding_top = 0x7f050093;
		public static final int droi_account_sdk_login_password_margin_top = 0x7f050094;
		public static final int droi_account_sdk_login_register_text_size = 0x7f050095;
		public static final int droi_account_sdk_login_thirdpart_area_margin_bottom = 0x7f050096;
		public static final int droi_account_sdk_login_thirdpart_area_margin_left = 0x7f050097;
		public static final int droi_account_sdk_login_thirdpart_area_margin_right = 0x7f050098;
		public static final int droi_account_sdk_login_thirdpart_area_margin_top = 0x7f050099;
		public static final int droi_account_sdk_login_thirdpart_btn_hori_margin = 0x7f05009a;
		public static final int droi_account_sdk_login_user_margin_top = 0x7f05009b;
		public static final int droi_account_sdk_mail_finish_btn_margin_bottom = 0x7f05009c;
		public static final int droi_account_sdk_mail_logo_margin_top = 0x7f05009d;
		public static final int droi_account_sdk_register_agreement_margin_top = 0x7f05009e;
		public static final int droi_account_sdk_register_agreement_padding_top = 0x7f05009f;
		public static final int droi_account_sdk_register_agreement_text_size = 0x7f0500a0;
		public static final int droi_account_sdk_register_btn_margin_top = 0x7f0500a1;
		public static final int droi_account_sdk_register_phone_margin_top = 0x7f0500a2;
		public static final int droi_account_sdk_register_protocol_bar_margin_top = 0x7f0500a3;
		public static final int droi_account_sdk_register_submit_btn_margin_top = 0x7f0500a4;
		public static final int droi_account_sdk_register_tip_margin_top = 0x7f0500a5;
		public static final int droi_account_sdk_register_vericode_margin_top = 0x7f0500a6;
		public static final int droi_account_sdk_resend_mail_btn_margin_top = 0x7f0500a7;
		public static final int droi_account_sdk_send_sms_btn_margin_top = 0x7f0500a8;
		public static final int droi_account_sdk_title_bar_font_size = 0x7f0500a9;
		public static final int droi_account_sdk_title_bar_height = 0x7f0500aa;
		public static final int droi_account_sdk_under_line_height = 0x7f0500ab;
		public static final int notification_action_icon_size = 0x7f0500b6;
		public static final int notification_action_text_size = 0x7f0500b7;
		public static final int notification_big_circle_margin = 0x7f0500b8;
		public static final int notification_content_margin_start = 0x7f0500b9;
		public static final int notification_large_icon_height = 0x7f0500ba;
		public static final int notification_large_icon_width = 0x7f0500bb;
		public static final int notification_main_column_padding_top = 0x7f0500bc;
		public static final int notification_media_narrow_margin = 0x7f0500bd;
		public static final int notification_right_icon_size = 0x7f0500be;
		public static final int notification_right_side_padding_top = 0x7f0500bf;
		public static final int notification_small_icon_background_padding = 0x7f0500c0;
		public static final int notification_small_icon_size_as_large = 0x7f0500c1;
		public static final int notification_subtext_size = 0x7f0500c2;
		public static final int notification_top_pad = 0x7f0500c3;
		public static final int notification_top_pad_large_text = 0x7f0500c4;
		public static final int sdk_land_anonym_login_margin_top = 0x7f0500c5;
		public static final int sdk_land_common_btn_height = 0x7f0500c6;
		public static final int sdk_land_dialog_height = 0x7f0500c7;
		public static final int sdk_land_dialog_title_size = 0x7f0500c8;
		public static final int sdk_land_login_anonmy_margin_top = 0x7f0500c9;
		public static final int sdk_land_login_btn_margin_top = 0x7f0500ca;
		public static final int sdk_land_login_new_margin_top = 0x7f0500cb;
		public static final int sdk_land_login_new_padding_top = 0x7f0500cc;
		public static final int sdk_land_login_phone_margin_top = 0x7f0500cd;
		public static final int sdk_land_register_agreement_margin_top = 0x7f0500ce;
		public static final int sdk_land_register_agreement_padding_top = 0x7f0500cf;
		public static final int sdk_land_register_code_margin_top = 0x7f0500d0;
		public static final int sdk_land_register_complete_margin_top = 0x7f0500d1;
		public static final int sdk_land_register_next_margin_top = 0x7f0500d2;
		public static final int sdk_land_register_phone_margin_top = 0x7f0500d3;
		public static final int sdk_land_register_tip_margin_top = 0x7f0500d4;
		public static final int sdk_write_off_text_height = 0x7f0500d5;
	}

	public final static class drawable {
		private drawable() {
		}

		public static final int droi_account_sdk_app_item_tip = 0x7f060054;
		public static final int droi_account_sdk_app_login = 0x7f060055;
		public static final int droi_account_sdk_btn_enable = 0x7f060056;
		public static final int droi_account_sdk_btn_pressed = 0x7f060057;
		public static final int droi_account_sdk_btn_unable = 0x7f060058;
		public static final int droi_account_sdk_button_selector = 0x7f060059;
		public static final int droi_account_sdk_cert_dialog_bg = 0x7f06005a;
		public static final int droi_account_sdk_cert_edit = 0x7f06005b;
		public static final int droi_account_sdk_cert_point = 0x7f06005c;
		public static final int droi_account_sdk_checkbox_normal = 0x7f06005d;
		public static final int droi_account_sdk_checkbox_pressed = 0x7f06005e;
		public static final int droi_account_sdk_checkbox_selector = 0x7f06005f;
		public static final int droi_account_sdk_dialog_back = 0x7f060060;
		public static final int droi_account_sdk_dialog_bg = 0x7f060061;
		public static final int droi_account_sdk_dialog_close = 0x7f060062;
		public static final int droi_account_sdk_dialog_close1 = 0x7f060063;
		public static final int droi_account_sdk_line_shape = 0x7f060064;
		public static final int droi_account_sdk_login_btn_enable = 0x7f060065;
		public static final int droi_account_sdk_login_btn_pressed = 0x7f060066;
		public static final int droi_account_sdk_login_btn_unable = 0x7f060067;
		public static final int droi_account_sdk_login_button_selector = 0x7f060068;
		public static final int droi_account_sdk_login_name_left_img = 0x7f060069;
		public static final int droi_account_sdk_login_password_left_img = 0x7f06006a;
		public static final int droi_account_sdk_login_pwd_left_img = 0x7f06006b;
		public static final int droi_account_sdk_login_text_bg = 0x7f06006c;
		public static final int droi_account_sdk_login_username_left_img = 0x7f06006d;
		public static final int droi_account_sdk_passwd_invisible = 0x7f06006e;
		public static final int droi_account_sdk_passwd_visible = 0x7f06006f;
		public static final int droi_account_sdk_passwd_visible_selector = 0x7f060070;
		public static final int droi_account_sdk_phone_left_img = 0x7f060072;
		public static final int droi_account_sdk_qq_login = 0x7f060073;
		public static final int droi_account_sdk_resend_text_bg = 0x7f060074;
		public static final int droi_account_sdk_send_mail_logo = 0x7f060075;
		public static final int droi_account_sdk_text_view_selector = 0x7f060076;
		public static final int droi_account_sdk_wechart_login = 0x7f060077;
		public static final int droi_account_sdk_write_off_bg = 0x7f060078;
		public static final int notification_action_background = 0x7f060087;
		public static final int notification_bg = 0x7f060088;
		public static final int notification_bg_low = 0x7f060089;
		public static final int notification_bg_low_normal = 0x7f06008a;
		public static final int notification_bg_low_pressed = 0x7f06008b;
		public static final int notification_bg_normal = 0x7f06008c;
		public static final int notification_bg_normal_pressed = 0x7f06008d;
		public static final int notification_icon_background = 0x7f06008e;
		public static final int notification_template_icon_bg = 0x7f06008f;
		public static final int notification_template_icon_low_bg = 0x7f060090;
		public static final int notification_tile_bg = 0x7f060091;
		public static final int notify_panel_notification_icon_bg = 0x7f060092;
		public static final int translucent_background = 0x7f060098;
		public static final int transparent_background = 0x7f060099;
	}

	public final static class id {
		private id() {
		}

		public static final int action_container = 0x7f07000d;
		public static final int action_divider = 0x7f07000f;
		public static final int action_image = 0x7f070010;
		public static final int action_text = 0x7f070016;
		public static final int actions = 0x7f070017;
		public static final int async = 0x7f07001e;
		public static final int blocking = 0x7f070020;
		public static final int btn_QQ = 0x7f070022;
		public static final int btn_wechart = 0x7f070023;
		public static final int chronometer = 0x7f070029;
		public static final int droi_account_sdk_account_name = 0x7f070034;
		public static final int droi_account_sdk_anonym_login_btn = 0x7f070035;
		public static final int droi_account_sdk_anonym_password_edit = 0x7f070036;
		public static final int droi_account_sdk_anonym_tip = 0x7f070037;
		public static final int droi_account_sdk_anonym_username_edit = 0x7f070038;
		public static final int droi_account_sdk_app_list = 0x7f070039;
		public static final int droi_account_sdk_back_arrow = 0x7f07003a;
		public static final int droi_account_sdk_bind_next = 0x7f07003b;
		public static final int droi_account_sdk_bind_policy_text = 0x7f07003c;
		public static final int droi_account_sdk_bind_username_edit = 0x7f07003d;
		public static final int droi_account_sdk_btn_finish = 0x7f07003e;
		public static final int droi_account_sdk_btn_resend = 0x7f07003f;
		public static final int droi_account_sdk_cert_btn = 0x7f070040;
		public static final int droi_account_sdk_cert_content = 0x7f070041;
		public static final int droi_account_sdk_cert_name = 0x7f070042;
		public static final int droi_account_sdk_cert_name_edit = 0x7f070043;
		public static final int droi_account_sdk_cert_num = 0x7f070044;
		public static final int droi_account_sdk_cert_num_edit = 0x7f070045;
		public static final int droi_account_sdk_cert_point = 0x7f070046;
		public static final int droi_account_sdk_cert_slipt = 0x7f070047;
		public static final int droi_account_sdk_cert_slipt2 = 0x7f070048;
		public static final int droi_account_sdk_cert_text = 0x7f070049;
		public static final int droi_account_sdk_cert_tip = 0x7f07004a;
		public static final int droi_account_sdk_cert_write_off_bottom = 0x7f07004b;
		public static final int droi_account_sdk_cert_write_off_tip = 0x7f07004c;
		public static final int droi_account_sdk_certhint_btn = 0x7f07004d;
		public static final int droi_account_sdk_certhint_close = 0x7f07004e;
		public static final int droi_account_sdk_dialog_title = 0x7f07004f;
		public static final int droi_account_sdk_exitgame_btn = 0x7f070050;
		public static final int droi_account_sdk_forget_passwd_container = 0x7f070051;
		public static final int droi_account_sdk_forget_password = 0x7f070052;
		public static final int droi_account_sdk_indulgecurrency_btn = 0x7f070053;
		public static final int droi_account_sdk_indulgecurrency_content = 0x7f070054;
		public static final int droi_account_sdk_login_anonym_btn = 0x7f070055;
		public static final int droi_account_sdk_login_btn = 0x7f070056;
		public static final int droi_account_sdk_login_passwd_switch = 0x7f070057;
		public static final int droi_account_sdk_logo = 0x7f070058;
		public static final int droi_account_sdk_off_cancel = 0x7f070059;
		public static final int droi_account_sdk_off_confirm = 0x7f07005a;
		public static final int droi_account_sdk_ok = 0x7f07005b;
		public static final int droi_account_sdk_passwd_visible_switch = 0x7f07005c;
		public static final int droi_account_sdk_password_edit = 0x7f07005d;
		public static final int droi_account_sdk_password_editview = 0x7f07005e;
		public static final int droi_account_sdk_privacy_droi_account_sdk_title_view = 0x7f07005f;
		public static final int droi_account_sdk_privacy_title_icon = 0x7f070060;
		public static final int droi_account_sdk_privacy_webview = 0x7f070061;
		public static final int droi_account_sdk_register = 0x7f070062;
		public static final int droi_account_sdk_register_btn = 0x7f070063;
		public static final int droi_account_sdk_register_next = 0x7f070064;
		public static final int droi_account_sdk_register_passwd_switch = 0x7f070065;
		public static final int droi_account_sdk_register_password_edit = 0x7f070066;
		public static final int droi_account_sdk_register_policy_text = 0x7f070067;
		public static final int droi_account_sdk_register_username_edit = 0x7f070068;
		public static final int droi_account_sdk_register_vericode_again = 0x7f070069;
		public static final int droi_account_sdk_register_vericode_edit = 0x7f07006a;
		public static final int droi_account_sdk_register_vericode_title = 0x7f07006b;
		public static final int droi_account_sdk_reset_password = 0x7f07006c;
		public static final int droi_account_sdk_screenshot_btn = 0x7f07006d;
		public static final int droi_account_sdk_send_vericode = 0x7f07006e;
		public static final int droi_account_sdk_send_vericode_tip = 0x7f07006f;
		public static final int droi_account_sdk_svall = 0x7f070070;
		public static final int droi_account_sdk_title_view = 0x7f070071;
		public static final int droi_account_sdk_tv_address = 0x7f070072;
		public static final int droi_account_sdk_username_edit = 0x7f070073;
		public static final int droi_account_sdk_vcode_container = 0x7f070074;
		public static final int droi_account_sdk_vcode_image = 0x7f070075;
		public static final int droi_account_sdk_vcode_view_baffle = 0x7f070076;
		public static final int droi_account_sdk_vericode_editview = 0x7f070077;
		public static final int droi_account_sdk_verify_code = 0x7f070078;
		public static final int droi_account_sdk_verify_code_container = 0x7f070079;
		public static final int droi_account_sdk_verify_code_edit = 0x7f07007a;
		public static final int forever = 0x7f070084;
		public static final int icon = 0x7f070089;
		public static final int icon_group = 0x7f07008a;
		public static final int info = 0x7f07008d;
		public static final int italic = 0x7f07008e;
		public static final int line1 = 0x7f070095;
		public static final int line3 = 0x7f070096;
		public static final int ll_close = 0x7f070099;
		public static final int normal = 0x7f07009f;
		public static final int notification_background = 0x7f0700a0;
		public static final int notification_main_column = 0x7f0700a1;
		public static final int notification_main_column_container = 0x7f0700a2;
		public static final int progressBar = 0x7f0700a4;
		public static final int right_icon = 0x7f0700a9;
		public static final int right_side = 0x7f0700aa;
		public static final int sdk_land_back_arrow = 0x7f0700b0;
		public static final int sv_anonym = 0x7f0700c8;
		public static final int text = 0x7f0700cd;
		public static final int text2 = 0x7f0700ce;
		public static final int time = 0x7f0700d3;
		public static final int title = 0x7f0700d4;
		public static final int title_layout = 0x7f0700d6;
		public static final int tv_other_login = 0x7f0700db;
	}

	public final static class integer {
		private integer() {
		}

		public static final int cancel_button_image_alpha = 0x7f080002;
		public static final int status_bar_notification_info_maxnum = 0x7f080004;
	}

	public final static class layout {
		private layout() {
		}

		public static final int layout_droi_account_sdk_anonym_login = 0x7f09001d;
		public static final int layout_droi_account_sdk_app_list_item = 0x7f09001e;
		public static final int layout_droi_account_sdk_bind_phone = 0x7f09001f;
		public static final int layout_droi_account_sdk_certhint = 0x7f090020;
		public static final int layout_droi_account_sdk_certification = 0x7f090021;
		public static final int layout_droi_account_sdk_fetch_password = 0x7f090022;
		public static final int layout_droi_account_sdk_fetch_password_input = 0x7f090023;
		public static final int layout_droi_account_sdk_indulgecurrency = 0x7f090024;
		public static final int layout_droi_account_sdk_login = 0x7f090025;
		public static final int layout_droi_account_sdk_privacy_policy = 0x7f090026;
		public static final int layout_droi_account_sdk_register = 0x7f090027;
		public static final int layout_droi_account_sdk_register_vericode = 0x7f090028;
		public static final int layout_droi_account_sdk_send_mail = 0x7f090029;
		public static final int layout_droi_account_sdk_send_vericode = 0x7f09002a;
		public static final int layout_droi_account_sdk_waiting_processing = 0x7f09002b;
		public static final int layout_droi_account_sdk_writeoff = 0x7f09002c;
		public static final int notification_action = 0x7f09002f;
		public static final int notification_action_tombstone = 0x7f090030;
		public static final int notification_template_custom_big = 0x7f090031;
		public static final int notification_template_icon_group = 0x7f090032;
		public static final int notification_template_part_chronometer = 0x7f090033;
		public static final int notification_template_part_time = 0x7f090034;
	}

	public final static class string {
		private string() {
		}

		public static final int droi_account_sdk_account_not_exist = 0x7f0b002d;
		public static final int droi_account_sdk_anonym = 0x7f0b002e;
		public static final int droi_account_sdk_anonym_bind_phone = 0x7f0b002f;
		public static final int droi_account_sdk_anonym_get_error = 0x7f0b0030;
		public static final int droi_account_sdk_anonym_login_tip = 0x7f0b0031;
		public static final int droi_account_sdk_app_list_tip = 0x7f0b0032;
		public static final int droi_account_sdk_bind_master_bind = 0x7f0b0033;
		public static final int droi_account_sdk_bind_master_ignore = 0x7f0b0034;
		public static final int droi_account_sdk_bind_mentorship_failed = 0x7f0b0035;
		public static final int droi_account_sdk_bind_mentorship_ignore = 0x7f0b0036;
		public static final int droi_account_sdk_bind_mentorship_invitecode_hint = 0x7f0b0037;
		public static final int droi_account_sdk_bind_mentorship_reward_hint = 0x7f0b0038;
		public static final int droi_account_sdk_bind_mentorship_submit = 0x7f0b0039;
		public static final int droi_account_sdk_bind_mentorship_submiting = 0x7f0b003a;
		public static final int droi_account_sdk_bind_mentorship_title = 0x7f0b003b;
		public static final int droi_account_sdk_bind_mobile = 0x7f0b003c;
		public static final int droi_account_sdk_bind_mobile_fail_text = 0x7f0b003d;
		public static final int droi_account_sdk_bind_phone_droi_account_sdk_title_view = 0x7f0b003e;
		public static final int droi_account_sdk_bind_phone_hint = 0x7f0b003f;
		public static final int droi_account_sdk_bind_security_code_hint = 0x7f0b0040;
		public static final int droi_account_sdk_bind_security_hint = 0x7f0b0041;
		public static final int droi_account_sdk_bind_submit_text = 0x7f0b0042;
		public static final int droi_account_sdk_bindphonehint_exit = 0x7f0b0043;
		public static final int droi_account_sdk_bindphonehint_nowbind = 0x7f0b0044;
		public static final int droi_account_sdk_bindphonehint_title = 0x7f0b0045;
		public static final int droi_account_sdk_cert_confirm = 0x7f0b0046;
		public static final int droi_account_sdk_cert_error = 0x7f0b0047;
		public static final int droi_account_sdk_cert_name = 0x7f0b0048;
		public static final int droi_account_sdk_cert_name_hint = 0x7f0b0049;
		public static final int droi_account_sdk_cert_name_none = 0x7f0b004a;
		public static final int droi_account_sdk_cert_num = 0x7f0b004b;
		public static final int droi_account_sdk_cert_num_hint = 0x7f0b004c;
		public static final int droi_account_sdk_cert_num_lenght_error = 0x7f0b004d;
		public static final int droi_account_sdk_cert_num_none = 0x7f0b004e;
		public static final int droi_account_sdk_certhint = 0x7f0b004f;
		public static final int droi_account_sdk_certhint_content = 0x7f0b0050;
		public static final int droi_account_sdk_certhint_tip = 0x7f0b0051;
		public static final int droi_account_sdk_certification_text = 0x7f0b0052;
		public static final int droi_account_sdk_certification_tip = 0x7f0b0053;
		public static final int droi_account_sdk_certification_title = 0x7f0b0054;
		public static final int droi_account_sdk_check_account_response_error = 0x7f0b0055;
		public static final int droi_account_sdk_exit_game = 0x7f0b0056;
		public static final int droi_account_sdk_fetch_vcode_failed = 0x7f0b0057;
		public static final int droi_account_sdk_find_code_title = 0x7f0b0058;
		public static final int droi_account_sdk_forget_code = 0x7f0b0059;
		public static final int droi_account_sdk_input_phone_mail_hint = 0x7f0b005a;
		public static final int droi_account_sdk_invite_code_empty_error = 0x7f0b005b;
		public static final int droi_account_sdk_invite_code_format_error = 0x7f0b005c;
		public static final int droi_account_sdk_invite_code_invalid_error = 0x7f0b005d;
		public static final int droi_account_sdk_login = 0x7f0b005e;
		public static final int droi_account_sdk_login_fail_error = 0x7f0b005f;
		public static final int droi_account_sdk_login_password_hint = 0x7f0b0060;
		public static final int droi_account_sdk_login_title = 0x7f0b0061;
		public static final int droi_account_sdk_login_title1 = 0x7f0b0062;
		public static final int droi_account_sdk_login_username_hint = 0x7f0b0063;
		public static final int droi_account_sdk_mail_resend_hint = 0x7f0b0064;
		public static final int droi_account_sdk_need_to_agree_plicy_contrat = 0x7f0b0065;
		public static final int droi_account_sdk_network_error = 0x7f0b0066;
		public static final int droi_account_sdk_next_step = 0x7f0b0067;
		public static final int droi_account_sdk_no_wechat_hint = 0x7f0b0068;
		public static final int droi_account_sdk_on_process = 0x7f0b0069;
		public static final int droi_account_sdk_other_login = 0x7f0b006a;
		public static final int droi_account_sdk_passwd_error = 0x7f0b006b;
		public static final int droi_account_sdk_passwd_regular_hint = 0x7f0b006c;
		public static final int droi_account_sdk_password_format_error = 0x7f0b006d;
		public static final int droi_account_sdk_password_none = 0x7f0b006e;
		public static final int droi_account_sdk_phone_multibind_error = 0x7f0b0070;
		public static final int droi_account_sdk_privacy_title = 0x7f0b0071;
		public static final int droi_account_sdk_register = 0x7f0b0072;
		public static final int droi_account_sdk_register_account = 0x7f0b0073;
		public static final int droi_account_sdk_register_complete_btn = 0x7f0b0074;
		public static final int droi_account_sdk_register_empty_code_error = 0x7f0b0075;
		public static final int droi_account_sdk_register_get_code_failed = 0x7f0b0076;
		public static final int droi_account_sdk_register_next_btn = 0x7f0b0077;
		public static final int droi_account_sdk_register_password = 0x7f0b0078;
		public static final int droi_account_sdk_register_resend_vericode_text = 0x7f0b0079;
		public static final int droi_account_sdk_register_send_vericode_text = 0x7f0b007a;
		public static final int droi_account_sdk_register_title = 0x7f0b007b;
		public static final int droi_account_sdk_register_user_exist_error = 0x7f0b007c;
		public static final int droi_account_sdk_register_user_secrecy_agreement = 0x7f0b007d;
		public static final int droi_account_sdk_register_user_secrecy_agreement_last = 0x7f0b007e;
		public static final int droi_account_sdk_register_username = 0x7f0b007f;
		public static final int droi_account_sdk_register_username_error = 0x7f0b0080;
		public static final int droi_account_sdk_register_username_none = 0x7f0b0081;
		public static final int droi_account_sdk_register_vericode = 0x7f0b0082;
		public static final int droi_account_sdk_register_vericode_again = 0x7f0b0083;
		public static final int droi_account_sdk_register_vericode_click = 0x7f0b0084;
		public static final int droi_account_sdk_register_vericode_countdown_text = 0x7f0b0085;
		public static final int droi_account_sdk_register_vericode_error = 0x7f0b0086;
		public static final int droi_account_sdk_register_vericode_page = 0x7f0b0087;
		public static final int droi_account_sdk_register_vericode_password = 0x7f0b0088;
		public static final int droi_account_sdk_register_vericode_tip = 0x7f0b0089;
		public static final int droi_account_sdk_register_vericode_title = 0x7f0b008a;
		public static final int droi_account_sdk_register_wrong_hint = 0x7f0b008b;
		public static final int droi_account_sdk_reset_password = 0x7f0b008c;
		public static final int droi_account_sdk_reset_password_failed = 0x7f0b008d;
		public static final int droi_account_sdk_reset_password_qq = 0x7f0b008e;
		public static final int droi_account_sdk_reset_password_success = 0x7f0b008f;
		public static final int droi_account_sdk_reset_password_tel = 0x7f0b0090;
		public static final int droi_account_sdk_reset_password_title = 0x7f0b0091;
		public static final int droi_account_sdk_screenshot = 0x7f0b0092;
		public static final int droi_account_sdk_send_mail_content = 0x7f0b0093;
		public static final int droi_account_sdk_send_mail_fail = 0x7f0b0094;
		public static final int droi_account_sdk_send_mail_finish = 0x7f0b0095;
		public static final int droi_account_sdk_send_mail_success = 0x7f0b0096;
		public static final int droi_account_sdk_send_mail_title = 0x7f0b0097;
		public static final int droi_account_sdk_send_randcode = 0x7f0b0098;
		public static final int droi_account_sdk_send_verify_code_tip = 0x7f0b0099;
		public static final int droi_account_sdk_send_verify_code_title = 0x7f0b009a;
		public static final int droi_account_sdk_tip = 0x7f0b009b;
		public static final int droi_account_sdk_user_items_privacy_text = 0x7f0b009c;
		public static final int droi_account_sdk_user_not_exist_error = 0x7f0b009d;
		public static final int droi_account_sdk_username_error = 0x7f0b009e;
		public static final int droi_account_sdk_username_none = 0x7f0b009f;
		public static final int droi_account_sdk_verify_code = 0x7f0b00a0;
		public static final int droi_account_sdk_verify_code_hint = 0x7f0b00a1;
		public static final int droi_account_sdk_wechat_qq_error_hint = 0x7f0b00a2;
		public static final int droi_account_sdk_wechat_register_error_hint = 0x7f0b00a3;
		public static final int droi_account_sdk_wechat_sina_error_hint = 0x7f0b00a4;
		public static final int droi_account_sdk_write_off_cancel = 0x7f0b00a5;
		public static final int droi_account_sdk_write_off_confirm = 0x7f0b00a6;
		public static final int droi_account_sdk_write_off_tip = 0x7f0b00a7;
		public static final int grant_permission;
		public static final int ignore_permission;
		public static final int request_permission_failed_content;
		public static final int request_permission_failed_title;
		public static final int status_bar_notification_info_overflow = 0x7f0b00c8;

		static {
			grant_permission = 0x7f0b00aa;
			ignore_permission = 0x7f0b00ac;
			request_permission_failed_content = 0x7f0b00c0;
			request_permission_failed_title = 0x7f0b00c1;
		}
	}

	public final static class style {
		private style() {
		}

		public static final int DialogBaseTheme = 0x7f0c00a2;
		public static final int TextAppearance_Compat_Notification = 0x7f0c00ef;
		public static final int TextAppearance_Compat_Notification_Info = 0x7f0c00f0;
		public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0c00f1;
		public static final int TextAppearance_Compat_Notification_Time = 0x7f0c00f2;
		public static final int TextAppearance_Compat_Notification_Title = 0x7f0c00f3;
		public static final int Widget_Compat_NotificationActionContainer = 0x7f0c015b;
		public static final int Widget_Compat_NotificationActionText = 0x7f0c015c;
		public static final int droi_account_sdk__indulgecurrency_btn_style = 0x7f0c015e;
		public static final int droi_account_sdk_cert_dialog_style = 0x7f0c015f;
		public static final int droi_account_sdk_common_btn_style = 0x7f0c0160;
		public static final int droi_account_sdk_cret_input_view_style = 0x7f0c0161;
		public static final int droi_account_sdk_dialog_activity_style = 0x7f0c0162;
		public static final int droi_account_sdk_dialog_back_style = 0x7f0c0163;
		public static final int droi_account_sdk_dialog_style = 0x7f0c0164;
		public static final int droi_account_sdk_dialog_title_style = 0x7f0c0165;
		public static final int droi_account_sdk_exitgame_btn_style = 0x7f0c0166;
		public static final int droi_account_sdk_input_view_style = 0x7f0c0168;
		public static final int droi_account_sdk_password_style = 0x7f0c0169;
		public static final int droi_account_sdk_slipt_style = 0x7f0c016b;
		public static final int droi_account_sdk_write_off_dialog = 0x7f0c016c;
		public static final int sdk_land_common_btn_style = 0x7f0c0171;
		public static final int sdk_land_dialog_back_style = 0x7f0c0172;
		public static final int sdk_land_dialog_style = 0x7f0c0173;
		public static final int sdk_land_dialog_title_style = 0x7f0c0174;
		public static final int sdk_land_input_view_style = 0x7f0c0175;
		public static final int sdk_land_password_style = 0x7f0c0176;
		public static final int sdk_write_off_text_style = 0x7f0c0177;
	}

	public final static class styleable {
		private styleable() {
		}

		public static final int[] FontFamily = {
			0x7f020075, 0x7f020076, 0x7f020077, 0x7f020078,
			0x7f020079, 0x7f02007a
		};
		public static final int[] FontFamilyFont = {
			0x01010532, 0x01010533, 0x0101053f, 0x0101056f,
			0x01010570, 0x7f020073, 0x7f02007b, 0x7f02007c,
			0x7f02007d, 0x7f020103
		};
		public static final int FontFamilyFont_android_font = 0x00000000;
		public static final int FontFamilyFont_android_fontStyle = 0x00000002;
		public static final int FontFamilyFont_android_fontVariationSettings = 0x00000004;
		public static final int FontFamilyFont_android_fontWeight = 0x00000001;
		public static final int FontFamilyFont_android_ttcIndex = 0x00000003;
		public static final int FontFamilyFont_font = 0x00000005;
		public static final int FontFamilyFont_fontStyle = 0x00000006;
		public static final int FontFamilyFont_fontVariationSettings = 0x00000007;
		public static final int FontFamilyFont_fontWeight = 0x00000008;
		public static final int FontFamilyFont_ttcIndex = 0x00000009;
		public static final int FontFamily_fontProviderAuthority = 0x00000000;
		public static final int FontFamily_fontProviderCerts = 0x00000001;
		public static final int FontFamily_fontProviderFetchStrategy = 0x00000002;
		public static final int FontFamily_fontProviderFetchTimeout = 0x00000003;
		public static final int FontFamily_fontProviderPackage = 0x00000004;
		public static final int FontFamily_fontProviderQuery = 0x00000005;
	}
}
