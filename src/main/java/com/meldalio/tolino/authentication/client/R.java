package com.meldalio.tolino.authentication.client;

public final class R {

	public static final class anim {
		public static final int fade_in = 0x7f040004;
		public static final int fade_out = 0x7f040005;
		public static final int indeterminate_progress_rotation = 0x7f04000a;
		public static final int left_slide_out_mediumanimtime = 0x7f04000c;
		public static final int right_slide_in_mediumanimtime = 0x7f04000f;
	}

	public static final class array {

		/**
		 * Generic font sizes
		 */
		public static final int font_sizes_for_dialog = 0x7f070006;
		public static final int courier_fontsize = 0x7f070000;
		public static final int courier_lineheight = 0x7f070001;
		public static final int droid_fontsize = 0x7f070004;
		public static final int droid_lineheight = 0x7f070005;
		public static final int dosis_fontsize = 0x7f070002;
		public static final int dosis_lineheight = 0x7f070003;
		public static final int libertine_fontsize = 0x7f070007;
		public static final int libertine_lineheight = 0x7f070008;
		public static final int rokkitt_fontsize = 0x7f07000c;
		public static final int rokkitt_lineheight = 0x7f07000d;

		/**
		 * Publisher font sizes
		 */
		public static final int publisher_fontsize = 0x7f07000a;

		/**
		 * Publisher font LineHeight
		 */
		public static final int publisher_lineheight = 0x7f07000b;

	}

	public static final class attr {

		/**
		 * Circular progress ring settings
		 */
		public static final int filledRingColor = 0x7f01000b;
		public static final int progressRingColor = 0x7f01000c;

		/**
		 * Percentage settings
		 */
		public static final int percentTextColor = 0x7f01000d;
		public static final int percentSignColor = 0x7f01000e;
		public static final int percentSign = 0x7f01000f;
		public static final int percentTextSize = 0x7f010010;
		public static final int percentSignSize = 0x7f010011;
		public static final int strokeWidth = 0x7f010012;
		public static final int progress = 0x7f010013;

		/**
		 * Enhanced AbsScrollView Container settings
		 */
		public static final int scroll_indicator_overlay_height = 0x7f01003b;
		public static final int scroll_indicator_overlay_width = 0x7f01003c;
		public static final int scroll_indicator_overlay_marginRight = 0x7f01003d;
		public static final int scroll_indicator_overlay_paddingTop = 0x7f01003e;
		public static final int scroll_indicator_overlay_paddingBottom = 0x7f01003f;
		public static final int scroll_indicator_overlay_paddingLeft = 0x7f010040;
		public static final int scroll_indicator_overlay_paddingRight = 0x7f010041;
		public static final int scroll_indicator_overlay_background = 0x7f010042;
		public static final int scroll_indicator_overlay_text_size = 0x7f010043;
		public static final int scroll_indicator_overlay_text_color = 0x7f010044;
		public static final int scroll_indicator_overlay_text_font = 0x7f010045;
		public static final int fast_scroll_thumb_width = 0x7f010046;
		public static final int fast_scroll_thumb_height = 0x7f010047;
		public static final int fast_scroll_thumb_touch_extensionLeft = 0x7f010048;
		public static final int fast_scroll_thumb_touch_extensionTopBottom = 0x7f010049;
		public static final int fast_scroll_thumb_res = 0x7f01004a;
		public static final int fast_scroll_thumb_pressed_res = 0x7f01004b;
		public static final int fade_duration = 0x7f01004c;
		public static final int show_indicator_duration = 0x7f01004d;
		public static final int is_list_snapping_enabled = 0x7f01004e;

		/**
		 * Telekom text settings
		 */
		public static final int telekom_typeface = 0x7f01009a;
		public static final int lineheight = 0x7f01009b;
	}

	public static final class color {

		public static final int UI_black = 0x7f090001;
		public static final int UIGreyBright = 0x7f090000;
		public static final int UI_white = 0x7f09000f;
		public static final int UI_branding_color = 0x7f090004;
		public static final int UI_branding_pressed = 0x7f090006;
		public static final int UI_branding_disabled = 0x7f090005;
		public static final int UI_branding_text_color = 0x7f090007;
		public static final int UI_grey_bright = 0x7f090009;
		public static final int UI_grey_bright_transparent = 0x7f09000a;
		public static final int UI_grey_dark = 0x7f09000b;
		public static final int UI_grey_extra_bright = 0x7f09000c;
		public static final int UI_grey_extra_bright_alpha80 = 0x7f09000d;
		public static final int UI_branding_20_alpha = 0x7f090003;
		public static final int ui_black_10_alpha = 0x7f090079;
		public static final int ui_grey_bright = 0x7f09007d;
		public static final int actionbar_background = 0x7f090011;
		public static final int actionbar_subtitle_color = 0x7f090012;
		public static final int transparent = 0x7f090077;
		public static final int bottombar_background = 0x7f09002f;
		public static final int list_header_sticky_color = 0x7f090058;

		/**
		 * Application button colors
		 */
		public static final int application_button_text_color_default = 0x7f090014;
		public static final int application_button_text_color_disabled = 0x7f090015;
		public static final int application_button_text_color_active = 0x7f090013;
		public static final int telekom_toast_text_color = 0x7f090073;
		public static final int lightbox_progress_dialog_determinate_background = 0x7f090054;
		public static final int progress_gray = 0x7f090067;
		public static final int white = 0x7f09008c;
		public static final int black = 0x7f090023;
		public static final int grey = 0x7f090047;
		public static final int normal_button_text_color = 0x7f090094;
		public static final int call2action_button_text_color = 0x7f090090;
		public static final int cancel_edit_mode_button_default_color = 0x7f090032;
		public static final int cancel_edit_mode_button_pressed_color = 0x7f090033;
	}

	public static final class dimen {

		public static final int lightbox_dialog_padding_leftRight = 0x7f0b030d;
		public static final int lightbox_dialog_padding_top = 0x7f0b030e;
		public static final int lightbox_dialog_padding_bottom = 0x7f0b030c;
		public static final int lightbox_dialog_close_icon_margin = 0x7f0b02f7;
		public static final int lightbox_dialog_icon_height = 0x7f0b0300;
		public static final int lightbox_dialog_icon_width = 0x7f0b0303;
		public static final int lightbox_dialog_line_button_marginTop = 0x7f0b0307;
		public static final int lightbox_dialog_line_button_marginBottom = 0x7f0b0306;
		public static final int lightbox_dialog_button_spacing_horizontal = 0x7f0b02eb;
		public static final int lightbox_dialog_button_spacing_vertical = 0x7f0b02ec;

		/**
		 * Actionbar
		 */
		public static final int actionbar_height = 0x7f0b001d;

		/**
		 * General
		 */
		public static final int x_icon_width = 0x7f0b05c6;
		public static final int x_icon_height = 0x7f0b05c5;
		public static final int zero = 0x7f0b05c8;

		/**
		 * Input search fields
		 */
		public static final int icon_search_input_marginLeft_long = 0x7f0b02a2;
		public static final int icon_search_input_marginRight_long = 0x7f0b02a3;
		public static final int icon_search_input_marginLeft = 0x7f0b02a1;
		public static final int icon_search_input_marginBottom = 0x7f0b02a0;
		public static final int input_search_layout_marginLeft = 0x7f0b02a5;

		/**
		 * Margins and paddings for the default progress bar
		 */
		public static final int lightbox_progress_dialog_window_top_margin = 0x7f0b033d;
		public static final int lightbox_progress_dialog_window_header_text_marginTop = 0x7f0b033a;
		public static final int lightbox_progress_dialog_window_inner_marginLeft = 0x7f0b033b;
		public static final int lightbox_progress_dialog_window_inner_marginRight = 0x7f0b033c;
		public static final int lightbox_progress_dialog_progress_information_message_layout_marginTop = 0x7f0b0331;
		public static final int lightbox_progress_dialog_progress_information_message_layout_marginBottom = 0x7f0b0330;
		public static final int lightbox_progress_dialog_progress_bar_marginTop = 0x7f0b0329;
		public static final int lightbox_progress_dialog_progress_text_marginTop = 0x7f0b0336;
		public static final int lightbox_progress_dialog_progress_text_marginBottom = 0x7f0b0335;
		public static final int lightbox_progress_dialog_progress_text_size = 0x7f0b0337;

		/**
		 * Overlay indeterminate progress bar
		 */
		public static final int mini_music_player_layout_height = 0x7f0b0367;
		public static final int lightbox_progress_dialog_padding = 0x7f0b0326;
		public static final int lightbox_progress_dialog_indeterminate_area_width = 0x7f0b0320;
		public static final int lightbox_progress_dialog_indeterminate_area_padding_bottom = 0x7f0b031f;
		public static final int lightbox_progress_dialog_progress_indeterminate_text_size = 0x7f0b032f;
		public static final int lightbox_progress_dialog_indeterminate_loader_image_height = 0x7f0b0321;
		public static final int lightbox_progress_dialog_indeterminate_loader_image_width = 0x7f0b0323;
		public static final int lightbox_progress_dialog_indeterminate_progress_text_marginTop = 0x7f0b0325;
		public static final int lightbox_progress_dialog_close_button_margin = 0x7f0b031e;
		public static final int lightbox_progress_dialog_indeterminate_loader_image_marginTop = 0x7f0b0322;
		public static final int lightbox_progress_dialog_indeterminate_offset_bottom = 0x7f0b0324;

		public static final int application_dialog_reseller_footer_icon_height = 0x7f0b00a4;
		public static final int application_dialog_reseller_footer_text_icon_gap = 0x7f0b00a5;
		public static final int ab_margin_outer = 0x7f0b000b;
		public static final int ab_margin_icons = 0x7f0b000a;
		public static final int ab_subtext_tricky_margin = 0x7f0b000c;
		public static final int default_big_margin = 0x7f0b01ac;
		public static final int cancel_edit_mode_button_width = 0x7f0b0136;
		public static final int edit_bottom_bar_height = 0x7f0b01d0;
		public static final int edit_bottom_bar_done_button_width = 0x7f0b01cf;
		public static final int clear_name_layout_width = 0x7f0b0169;
		public static final int clear_name_layout_height = 0x7f0b0168;
		public static final int edit_shelves_bottom_bar_height = 0x7f0b01d8;
		public static final int edit_shelves_bottom_bar_padding_top = 0x7f0b01dd;
		public static final int edit_shelves_bottom_bar_padding_bottom = 0x7f0b01da;
		public static final int edit_shelves_bottom_bar_padding_left = 0x7f0b01db;
		public static final int edit_shelves_bottom_bar_padding_right = 0x7f0b01dc;
		public static final int edit_shelves_bottom_bar_buttons_margin_left_right = 0x7f0b01d2;
		public static final int edit_shelves_bottom_bar_buttons_text_size = 0x7f0b01d3;
		public static final int edit_shelves_bottom_bar_checkbox_size = 0x7f0b01d4;
		public static final int edit_shelves_bottom_bar_checkbox_text_layout_height = 0x7f0b01d5;
		public static final int edit_shelves_bottom_bar_checkbox_text_layout_margin_left = 0x7f0b01d6;
		public static final int edit_shelves_bottom_bar_checkbox_text_size = 0x7f0b01d7;
		public static final int edit_shelves_bottom_bar_buttons_height = 0x7f0b01d1;
		public static final int edit_shelves_bottom_bar_margin_top = 0x7f0b01d9;
		public static final int empty_shelf_library_text_1_layout_height = 0x7f0b01f0;
		public static final int empty_shelf_library_text_1_layout_marginTop = 0x7f0b01f1;
		public static final int empty_shelf_library_text_2_layout_height = 0x7f0b01f2;
		public static final int empty_shelf_library_button_marginTop = 0x7f0b01ef;
		public static final int bottombar_margins = 0x7f0b0130;
		public static final int telekom_h2_text_size = 0x7f0b04d9;
		public static final int telekom_copy_text_size = 0x7f0b04d7;
		public static final int telekom_caption_text_size = 0x7f0b04d6;
		public static final int telekom_toast_paddingTop = 0x7f0b04e2;
		public static final int telekom_toast_paddingBottom = 0x7f0b04df;
		public static final int telekom_toast_paddingLeft = 0x7f0b04e0;
		public static final int telekom_toast_paddingRight = 0x7f0b04e1;
		public static final int telekom_toast_text_size = 0x7f0b04e3;
		public static final int telekom_image_toast_paddingBottom = 0x7f0b04da;
		public static final int telekom_image_toast_paddingIconText = 0x7f0b04db;
		public static final int telekom_image_toast_paddingTop = 0x7f0b04dc;
		public static final int telekom_image_toast_text_size = 0x7f0b04dd;
		public static final int telekom_image_toast_width = 0x7f0b04de;
		public static final int line_height_normal = 0x7f0b0340;
		public static final int line_height_headline2 = 0x7f0b033e;
		public static final int line_height_headline3 = 0x7f0b033f;
		public static final int textview_text_padding_top = 0x7f0b04f2;
		public static final int text_size_footer = 0x7f0b04ec;
		public static final int text_size_normal = 0x7f0b04f0;
		public static final int text_size_subline = 0x7f0b04f1;
		public static final int text_size_headline1 = 0x7f0b04ed;
		public static final int text_size_headline2 = 0x7f0b04ee;
		public static final int text_size_headline3 = 0x7f0b04ef;
		public static final int normal_button_height = 0x7f0b0389;
		public static final int normal_button_max_height = 0x7f0b038a;
		public static final int normal_button_minWidth = 0x7f0b038b;
		public static final int normal_button_padding_leftRight = 0x7f0b038c;
		public static final int button_margin_top_under_textNormal = 0x7f0b0133;
		public static final int search_box_clear_padding_right = 0x7f0b0406;
		public static final int actionbar_expanded_search_box_height = 0x7f0b0018;
		public static final int actionbar_expanded_search_padding_horizontal = 0x7f0b001a;
		public static final int actionbar_expanded_search_icon_margin = 0x7f0b0019;
		public static final int actionbar_expanded_search_text_padding_horizontal = 0x7f0b001c;
		public static final int actionbar_expanded_search_text_margin_vertical = 0x7f0b001b;
		public static final int search_background_rounded_corners_radius = 0x7f0b0401;
		public static final int shelf_name_layout_layout_marginTop = 0x7f0b0489;
		public static final int shelf_name_box_layout_height = 0x7f0b0480;
		public static final int shelf_name_box_layout_marginBottom = 0x7f0b0481;
		public static final int shelf_name_box_layout_width = 0x7f0b0482;
		public static final int shelf_settings_name_box_layout_width = 0x7f0b049e;
		public static final int shelf_name_box_paddingLeft = 0x7f0b0483;
		public static final int shelf_name_box_paddingRight = 0x7f0b0484;
		public static final int shelf_name_box_textSize = 0x7f0b0485;
		public static final int top_bar_title_padding_top = 0x7f0b0507;
		public static final int top_bar_title_area_title_text = 0x7f0b0502;
		public static final int top_bar_title_area_title_text_size_small = 0x7f0b0504;
		public static final int delete_from_device_cloud_dialog_padding_bottom = 0x7f0b01c2;
		public static final int add_content_button_layout_width = 0x7f0b0024;
		public static final int add_content_button_layout_height = 0x7f0b0023;
		public static final int add_content_layout_layout_marginTop = 0x7f0b002e;
		public static final int firsttime_usage_dialog_image_top_spacing = 0x7f0b0247;
		public static final int shelf_content_layout_width = 0x7f0b046b;
		public static final int first_time_usage_description_height = 0x7f0b0224;
		public static final int first_time_usage_height = 0x7f0b05d8;
		public static final int first_time_usage_image_main_activity_marginTop = 0x7f0b0225;
		public static final int first_time_usage_image_marginTop = 0x7f0b05d9;
		public static final int first_time_usage_text_main_activity_marginTop = 0x7f0b0245;
		public static final int first_time_usage_text_marginTop = 0x7f0b05dd;
		public static final int first_time_usage_infolabel_main_activity_marginLeft = 0x7f0b022a;
		public static final int first_time_usage_infolabel_main_activity_marginTop = 0x7f0b022b;
		public static final int first_time_usage_infolabel_sidemenu_marginTop = 0x7f0b023d;
		public static final int first_time_usage_infolabel_sidemenu_marginLeft = 0x7f0b023c;
		public static final int first_time_usage_infolabel_sidemenu_width = 0x7f0b023e;
		public static final int first_time_usage_infolabel_media_shop_marginRight = 0x7f0b022c;
		public static final int first_time_usage_infolabel_media_shop_marginTop = 0x7f0b022d;
		public static final int first_time_usage_infolabel_media_sync_marginTop = 0x7f0b0231;
		public static final int first_time_usage_infolabel_media_sync_marginRight = 0x7f0b0230;
		public static final int first_time_usage_infolabel_media_sync_width = 0x7f0b0232;
		public static final int first_time_usage_infolabel_media_sorting_marginTop = 0x7f0b022e;
		public static final int first_time_usage_infolabel_sorting_marginLeft = 0x7f0b023f;
		public static final int first_time_usage_infolabel_sorting_marginTop = 0x7f0b0240;
		public static final int first_time_usage_infolabel_shelves_marginBottom = 0x7f0b023a;
		public static final int first_time_usage_infolabel_shelves_width = 0x7f0b023b;
		public static final int first_time_usage_infolabel_lsit_add_music_marginTop = 0x7f0b0229;
		public static final int first_time_usage_infolabel_lsit_add_music_marginRight = 0x7f0b0228;
		public static final int first_time_usage_infolabel_grid_add_music_marginTop = 0x7f0b05db;
		public static final int first_time_usage_infolabel_grid_add_music_marginRight = 0x7f0b05da;
		public static final int first_time_usage_infolabel_grid_add_music_width = 0x7f0b05dc;
		public static final int first_time_usage_infolabel_category_add_music_marginTop = 0x7f0b0227;
		public static final int first_time_usage_infolabel_category_add_music_marginRight = 0x7f0b0226;
		public static final int first_time_usage_infolabel_miniplayer_marginLeft = 0x7f0b0234;
		public static final int first_time_usage_infolabel_miniplayer_marginTop = 0x7f0b0235;
		public static final int first_time_usage_infolabel_miniplayer_width = 0x7f0b0236;
		public static final int first_time_usage_infolabel_miniplayer_marginBottom = 0x7f0b0233;
		public static final int first_time_usage_lost_gehts_width = 0x7f0b0243;
		public static final int first_time_usage_infolabel_viewer_hide_menu_width = 0x7f0b0242;
		public static final int first_time_usage_infolabel_textSize = 0x7f0b0241;
		public static final int first_time_usage_tolino_title_textSize = 0x7f0b0246;
		public static final int first_time_usage_infolabel_padding_small = 0x7f0b0239;
		public static final int first_time_usage_infolabel_padding_medium = 0x7f0b0238;
		public static final int first_time_usage_infolabel_padding_big = 0x7f0b0237;
		public static final int arrow_size = 0x7f0b00c5;
		public static final int popup_arrow_margin = 0x7f0b03d9;
		public static final int lightbox_dialog_message_marginTop = 0x7f0b0309;
		public static final int lightbox_dialog_submessage_marginTop = 0x7f0b0311;
		public static final int first_time_usage_infolabel_media_sorting_width = 0x7f0b022f;
		public static final int lightbox_dialog_icon_marginTop = 0x7f0b0302;
		public static final int lightbox_dialog_icon_marginRight = 0x7f0b0301;
		public static final int lightbox_progress_dialog_progress_subtext_paddingLeft = 0x7f0b0334;
		public static final int lightbox_progress_dialog_progress_content_text_paddingLeft = 0x7f0b032b;
		public static final int lightbox_progress_dialog_progress_margin_left = 0x7f0b0332;
		public static final int lightbox_progress_dialog_progress_margin_right = 0x7f0b0333;
		public static final int lightbox_progress_dialog_progress_header_text_paddingRight = 0x7f0b032e;
		public static final int lightbox_progress_dialog_progress_bar_height = 0x7f0b0328;
		public static final int lightbox_progress_dialog_progress_cover_height = 0x7f0b032c;
		public static final int lightbox_progress_dialog_progress_cover_width = 0x7f0b032d;
		public static final int lightbox_progress_dialog_progress_content_area_marginTop = 0x7f0b032a;
		public static final int lightbox_progress_dialog_progress_author_margin_bottom = 0x7f0b0327;
		public static final int lightbox_progress_dialog_progress_title_margin_bottom = 0x7f0b0338;
		public static final int lightbox_progress_dialog_title_margin_top = 0x7f0b0339;
		public static final int lightbox_dialog_padding = 0x7f0b030b;
		public static final int volume_control_max_finger_distance = 0x7f0b05b4;
		public static final int volume_control_progress_thicknessRatio = 0x7f0b05b6;
		public static final int volume_control_progress_innerRadiusRatio = 0x7f0b05b5;
		public static final int lightbox_dialog_close_button_touch_padding = 0x7f0b02f5;
	}

	public static final class drawable {

		public static final int delete_shelf_item_icon_selector = 0x7f020110;
		public static final int ic_dialog_close = 0x7f02014b;
		public static final int icon_form_delete = 0x7f020193;
		public static final int lightbox_dialog_close_button = 0x7f02020b;
		public static final int icon_close_white_selected = 0x7f02017b;
		public static final int icon_close_black = 0x7f020179;
		public static final int icon_close_white = 0x7f02017a;
		public static final int triangle = 0x7f020283;
		public static final int black_10_alpha_triangle = 0x7f0200a2;
		public static final int delete_shelf_item = 0x7f02010f;
		public static final int delete_shelf_item_touched = 0x7f020111;
		public static final int transparent_separator = 0x7f020282;
		public static final int vertical_separator = 0x7f020288;
		public static final int volume_control_circle_progress = 0x7f02029e;
		public static final int normal_button_selector = 0x7f020227;
		public static final int ic_action_trash = 0x7f020145;
		public static final int lightbox_progress_dialog_indeterminate_progress_icon = 0x7f020210;
		public static final int lightbox_progress_dialog_indeterminate_background = 0x7f02020f;
		public static final int ereading_mode_popup_illustration = 0x7f02012c;
		public static final int first_timeusage_gesture_close = 0x7f020133;
		public static final int first_timeusage_gesture_down = 0x7f020134;
		public static final int first_timeusage_gesture_longtap = 0x7f020135;
		public static final int first_timeusage_gesture_scrolling = 0x7f020136;
		public static final int first_timeusage_gesture_volume = 0x7f020137;
		public static final int first_timeusage_mainmenu = 0x7f020138;
		public static final int first_timeusage_usb = 0x7f020139;
		public static final int ab_add_pressed = 0x7f020001;
		public static final int ab_add_stateful = 0x7f020002;
		public static final int ab_add = 0x7f020000;
		public static final int ab_back_pressed = 0x7f020005;
		public static final int ab_back_stateful = 0x7f020007;
		public static final int ab_back = 0x7f020003;
		public static final int ab_delete_stateful = 0x7f020013;
		public static final int ab_dropdown = 0x7f020014;
		public static final int ab_dropdown_up = 0x7f020015;
		public static final int ab_edit_pressed = 0x7f020019;
		public static final int ab_edit_stateful = 0x7f02001a;
		public static final int ab_edit = 0x7f020018;
		public static final int ab_home_pressed = 0x7f020023;
		public static final int ab_home_stateful = 0x7f020024;
		public static final int ab_home = 0x7f020022;
		public static final int ab_minus_normal = 0x7f020025;
		public static final int ab_minus_touched = 0x7f020026;
		public static final int ab_plus_normal = 0x7f02002a;
		public static final int ab_plus_touched = 0x7f02002b;
		public static final int ab_search_normal = 0x7f02003b;
		public static final int ab_search_pressed = 0x7f02003c;
		public static final int ab_search_stateful = 0x7f02003e;
		public static final int ab_shop_pressed = 0x7f020049;
		public static final int ab_shop_stateful = 0x7f02004a;
		public static final int ab_shop = 0x7f020048;
		public static final int ab_sync_pressed = 0x7f020055;
		public static final int ab_sync_stateful = 0x7f020056;
		public static final int ab_sync = 0x7f020054;
		public static final int ab_youtube_normal = 0x7f020060;
		public static final int ab_youtube_pressed = 0x7f020061;
		public static final int ab_youtube_stateful = 0x7f020062;
		public static final int call2action_button_selector = 0x7f0200ba;
		public static final int icon_launcher = 0x7f02019e;
		public static final int btn_cancel_search_selector = 0x7f0200af;
		public static final int round_rectangle = 0x7f020236;
		public static final int shelf_name_edit_default_state = 0x7f020256;
		public static final int shelf_name_edit_focused_state = 0x7f020257;
		public static final int shelf_name_edit_text_selector = 0x7f020258;
		public static final int unchecked_checkbox = 0x7f020286;
		public static final int checked_checkbox = 0x7f0200bf;
		public static final int checkbox_selector = 0x7f0200be;
		public static final int cancel_edit_mode_selector = 0x7f0200bd;
		public static final int bg_layer = 0x7f020096;
		public static final int bg_library = 0x7f020097;
		public static final int sevendigital_logo = 0x7f02024e;
		public static final int actionbar_search_background = 0x7f020063;
		public static final int actionbar_search_icon = 0x7f020064;
		public static final int btn_cancel_action_bar_search = 0x7f0200ae;
		public static final int checkmark = 0x7f0200c0;
		public static final int custom_seek_bar_selected = 0x7f020100;
		public static final int icon_add_youtubelink_selector = 0x7f020164;
	}

	public static final class id {

		public static final int lightbox_dialog_button0 = 0x7f0a026f;
		public static final int lightbox_dialog_button1 = 0x7f0a026e;
		public static final int lightbox_dialog_button2 = 0x7f0a026d;
		public static final int lightbox_dialog_button3 = 0x7f0a026c;
		public static final int display_container_overlay = 0x7f0a006a;
		public static final int first_time_usage_up_layout = 0x7f0a01ee;
		public static final int first_time_usage_down_layout = 0x7f0a01e5;
		public static final int first_time_usage_left_layout = 0x7f0a01e8;
		public static final int first_time_usage_right_layout = 0x7f0a01eb;
		public static final int first_time_usage_dialog_title = 0x7f0a01de;
		public static final int first_time_usage_close_dialog_corner_button = 0x7f0a01dc;
		public static final int header = 0x7f0a01dd;
		public static final int dialog_description = 0x7f0a01df;
		public static final int first_time_usage_dialog_image = 0x7f0a01e2;
		public static final int lightbox_dialog_button_container = 0x7f0a01e0;
		public static final int first_time_usage_close_dialog_button = 0x7f0a01e4;
		public static final int first_time_usage_show_again_dialog_button = 0x7f0a01e3;
		public static final int ftu_right_arrow = 0x7f0a01ec;
		public static final int ftu_right_text = 0x7f0a01ed;
		public static final int ftu_left_arrow = 0x7f0a01e9;
		public static final int ftu_left_text = 0x7f0a01ea;
		public static final int ftu_up_text = 0x7f0a01f0;
		public static final int ftu_up_arrow = 0x7f0a01ef;
		public static final int ftu_down_arrow = 0x7f0a01e7;
		public static final int ftu_down_text = 0x7f0a01e6;
		public static final int ab_video_youtube_add = 0x7f0a015e;
		public static final int actionbar_search_box_layout = 0x7f0a0040;
		public static final int action_bar_search_view_layout = 0x7f0a0042;
		public static final int actionbar_cancel_search_button = 0x7f0a0041;
		public static final int all_button = 0x7f0a003f;
		public static final int cloud_actionbar_button_container = 0x7f0a003e;
		public static final int top_menu_selector = 0x7f0a003c;
		public static final int home_button = 0x7f0a003a;
		public static final int back_button = 0x7f0a0039;
		public static final int title = 0x7f0a003d;
		public static final int actionbar_search_text = 0x7f0a0044;
		public static final int actionbar_search_magnifier_icon = 0x7f0a0043;
		public static final int actionbar_search_clear_button = 0x7f0a0045;
		public static final int subtitle = 0x7f0a0046;
		public static final int fira_regular = 0x7f0a0019;
		public static final int fira_medium = 0x7f0a001a;
		public static final int fira_bold = 0x7f0a001b;
		public static final int fira_light = 0x7f0a001c;
		public static final int tele_grotesk_nor = 0x7f0a000c;
		public static final int gueda_nor = 0x7f0a000f;
		public static final int gueda_ita = 0x7f0a0010;
		public static final int gueda_fet = 0x7f0a0011;
		public static final int tele_grotesk_fet = 0x7f0a000d;
		public static final int tele_grotesk_hal = 0x7f0a000e;
		public static final int biro_script = 0x7f0a000b;

		/**
		 * Create Shelf Activity
		 */
		public static final int cancel_create_shelf = 0x7f0a0066;
		public static final int shelf_name_layout = 0x7f0a0064;
		public static final int shelf_name_box = 0x7f0a0065;
		public static final int add_shelf_button = 0x7f0a015a;
		public static final int clear_name = 0x7f0a0067;
		public static final int empty_shelf = 0x7f0a0069;
		public static final int shelf_content = 0x7f0a0068;
		public static final int menu_shop = 0x7f0a015b;
		public static final int sync_button_image = 0x7f0a015c;
		public static final int youtube_button = 0x7f0a015d;
		public static final int cancel_button = 0x7f0a01a9;
		public static final int lightbox_dialog_icon = 0x7f0a0267;
		public static final int add_content_button = 0x7f0a01c0;
		public static final int lightbox_dialog_title = 0x7f0a0268;
		public static final int lightbox_dialog_message = 0x7f0a0269;
		public static final int lightbox_dialog_submessage = 0x7f0a026a;
		public static final int titleLayout = 0x7f0a0266;
		public static final int lightbox_dialog_close_button = 0x7f0a0265;
		public static final int lightbox_dialog_middle_image = 0x7f0a026b;
		public static final int lightbox_dialog_footermessage = 0x7f0a0270;
		public static final int lightbox_dialog_footer_view_container = 0x7f0a0271;
		public static final int delete_menu_item = 0x7f0a0471;
		public static final int done_edit_mode = 0x7f0a01b3;
		public static final int bottombar_select_all_checkbox = 0x7f0a01b0;
		public static final int bottombar_negative_button = 0x7f0a01b1;
		public static final int bottombar_positive_button = 0x7f0a01b2;
		public static final int empty_shelf_add_content_layout = 0x7f0a01aa;
		public static final int empty_shelf_library_icon = 0x7f0a01bd;
		public static final int empty_shelf_library_text_1 = 0x7f0a01be;
		public static final int application_dialog_reseller_footer_name = 0x7f0a00df;
		public static final int application_dialog_reseller_footer_icon = 0x7f0a00de;
		public static final int cancel_edit_mode = 0x7f0a01b5;
		public static final int edit_mode_title = 0x7f0a01b4;
		public static final int delete_from_device_text_view = 0x7f0a01a5;
		public static final int delete_from_device_button = 0x7f0a01a6;
		public static final int delete_from_device_cloud_text_view = 0x7f0a01a7;
		public static final int delete_from_device_cloud_button = 0x7f0a01a8;
		public static final int delete_dialog_title = 0x7f0a01a4;
		public static final int delete_dialog_subtitle = 0x7f0a01ab;
		public static final int delete_dialog_from_shelf_button = 0x7f0a01ad;
		public static final int delete_dialog_close_button = 0x7f0a01ac;
		public static final int add_content_layout = 0x7f0a01bc;
		public static final int add_content_button_layout = 0x7f0a01bf;
		public static final int empty_shelf_layout = 0x7f0a01bb;
		public static final int first_time_usage_dialog_text = 0x7f0a01e1;
		public static final int sync_button = 0x7f0a046e;
		public static final int search_button = 0x7f0a046f;
		public static final int edit_button = 0x7f0a0470;
		public static final int shop_menu_button = 0x7f0a046d;
		public static final int lightbox_progress_dialog_progress_header_text = 0x7f0a013a;
		public static final int lightbox_progress_dialog_progress_window_close_button = 0x7f0a013b;
		public static final int lightbox_progress_dialog_progress_information_message = 0x7f0a013c;
		public static final int lightbox_progress_dialog_determinate_progress_area = 0x7f0a0139;
		public static final int lightbox_progress_dialog_progress_text = 0x7f0a0147;
		public static final int lightbox_progress_dialog_progress_bar = 0x7f0a0146;
		public static final int lightbox_progress_dialog_indeterminate_progress_area = 0x7f0a0148;
		public static final int lightbox_progress_dialog_indeterminate_progress_area_inner = 0x7f0a0149;
		public static final int lightbox_progress_dialog_indeterminate_progress_close_button = 0x7f0a014a;
		public static final int lightbox_progress_dialog_indeterminate_progress_loader = 0x7f0a014b;
		public static final int lightbox_progress_dialog_indeterminate_progress_text = 0x7f0a014c;
		public static final int telekom_toast_image = 0x7f0a0392;
		public static final int telekom_toast_text = 0x7f0a0393;
	}

	public static final class layout {
		public static final int actionbar_back = 0x7f030000;
		public static final int actionbar_offline_selection = 0x7f030002;
		public static final int actionbar_search_box = 0x7f030004;
		public static final int actionbar_title = 0x7f030005;
		public static final int actionbar_title_subtitle = 0x7f030006;
		public static final int activity_create_shelf = 0x7f03000e;
		public static final int application_dialog_reseller_footer = 0x7f030025;
		public static final int application_volume_controll_overlay = 0x7f030027;
		public static final int button_youtube = 0x7f030047;
		public static final int button_youtube_add = 0x7f030048;
		public static final int button_add = 0x7f030041;
		public static final int button_edit = 0x7f030043;
		public static final int button_sync = 0x7f030046;
		public static final int button_shop = 0x7f030045;
		public static final int button_search = 0x7f030044;
		public static final int button_delete = 0x7f030042;
		public static final int delete_device_cloud_dialog_fragment = 0x7f030057;
		public static final int delete_dialog_fragment = 0x7f030058;
		public static final int edit_shelves_bottom_bar_audio_lib = 0x7f03005d;
		public static final int edit_shelves_in_overview_bottom_bar = 0x7f03005e;
		public static final int editmode_actionbar = 0x7f03005f;
		public static final int empty_shelf_layout = 0x7f030064;
		public static final int empty_shelf_fragment = 0x7f030061;
		public static final int first_time_usage_down = 0x7f03006f;
		public static final int first_time_usage_left = 0x7f030070;
		public static final int first_time_usage_right = 0x7f030071;
		public static final int first_time_usage_up = 0x7f030072;
		public static final int first_time_usage_up_left = 0x7f030073;
		public static final int first_time_usage_up_right = 0x7f030074;
		public static final int lightbox_dialog = 0x7f03008f;
		public static final int first_time_usage_dialog_fragment = 0x7f03006e;
		public static final int lightbox_progress_dialog = 0x7f030091;
		public static final int telekom_toast = 0x7f0300d5;
		public static final int telekom_image_toast = 0x7f0300d4;
	}

	public static final class menu {
		public static final int actionbar_shelves_overview_menu = 0x7f100002;
		public static final int actionbar_shelf_menu = 0x7f100001;
	}

	public static final class plurals {
		public static final int delete_from_device_success_notification = 0x7f0d0003;
		public static final int delete_from_device_and_cloud_success_notification = 0x7f0d0002;
	}

	public static final class string {

		public static final int edit_bottom_bar_add_label = 0x7f0e0146;

		public static final int actionbar_overflow_delete = 0x7f0e000d;
		public static final int actionbar_overflow_edit = 0x7f0e000e;
		public static final int actionbar_overflow_search = 0x7f0e000f;
		public static final int actionbar_overflow_shop = 0x7f0e0010;
		public static final int actionbar_overflow_sync = 0x7f0e0011;
		public static final int add_new_collection = 0x7f0e0019;
		public static final int application_content_list_item_date_format = 0x7f0e0021;
		public static final int application_dialog_logo_prefix = 0x7f0e0022;
		public static final int book_content_activity_login_request_dialog_message = 0x7f0e0043;
		public static final int category_listen = 0x7f0e006b;
		public static final int category_read = 0x7f0e006c;
		public static final int category_watch = 0x7f0e006d;
		public static final int content_activity_date_last_week = 0x7f0e00c7;
		public static final int content_activity_date_last_years_format = 0x7f0e00c8;
		public static final int content_activity_date_this_year_format = 0x7f0e00c9;
		public static final int content_activity_date_today = 0x7f0e00ca;
		public static final int content_activity_date_yesterday = 0x7f0e00cb;
		public static final int content_flag_extract = 0x7f0e00d0;
		public static final int content_flag_new = 0x7f0e00d1;
		public static final int create_new_shelf = 0x7f0e00f1;
		public static final int delete_albums = 0x7f0e0102;
		public static final int delete_from_custom_shelf_dialog_button_delete_from_sehlf = 0x7f0e0105;
		public static final int delete_from_custom_shelf_dialog_subtitle = 0x7f0e0106;
		public static final int delete_from_custom_shelf_dialog_title = 0x7f0e0107;
		public static final int delete_from_default_shelf_dialog_button_delete_from_sehlf = 0x7f0e0108;
		public static final int delete_from_default_shelf_dialog_title = 0x7f0e0109;
		public static final int delete_from_default_shelf_from_disk = 0x7f0e010a;
		public static final int delete_from_device = 0x7f0e010b;
		public static final int delete_from_device_cloud = 0x7f0e010d;
		public static final int delete_from_device_cloud_dialog_title = 0x7f0e0110;
		public static final int delete_from_device_text = 0x7f0e037f;
		public static final int delete_shelf_dialog_button = 0x7f0e0111;
		public static final int description_actionbar_back = 0x7f0e0112;
		public static final int description_actionbar_menu = 0x7f0e0113;
		public static final int description_actionbar_navigation = 0x7f0e0114;
		public static final int description_actionbar_title = 0x7f0e0115;
		public static final int description_button_add = 0x7f0e0116;
		public static final int description_button_edit = 0x7f0e0117;
		public static final int description_button_search = 0x7f0e0118;
		public static final int description_button_shop = 0x7f0e0119;
		public static final int description_button_sync = 0x7f0e011a;
		public static final int description_topbar_share = 0x7f0e0121;
		public static final int dialog_cancel = 0x7f0e0124;
		public static final int dialog_network_settings = 0x7f0e012b;
		public static final int dialog_ok = 0x7f0e012c;
		public static final int dialog_wifi_settings = 0x7f0e0132;
		public static final int download_no_data_size_over_mobile_network_warning_dialog_message = 0x7f0e013c;
		public static final int download_over_mobile_network_warning_dialog_cancel_button_text = 0x7f0e013d;
		public static final int download_over_mobile_network_warning_dialog_continue_button_text = 0x7f0e013e;
		public static final int download_over_mobile_network_warning_dialog_title = 0x7f0e013f;
		public static final int duplicate_shelf_name_message = 0x7f0e0141;
		public static final int edit_bottom_bar_add_items_done_label = 0x7f0e0144;
		public static final int edit_bottom_bar_add_items_label = 0x7f0e0145;
		public static final int edit_bottom_bar_add_new_item_label = 0x7f0e0147;
		public static final int edit_bottom_bar_add_to_collection_label = 0x7f0e0148;
		public static final int edit_bottom_bar_add_to_other_label = 0x7f0e0149;
		public static final int edit_bottom_bar_delete_items_label = 0x7f0e014a;
		public static final int edit_bottom_bar_remove_items_label = 0x7f0e014b;
		public static final int edit_mode_actionbar_cancel_button = 0x7f0e014c;
		public static final int edit_mode_actionbar_title = 0x7f0e014d;
		public static final int edit_shelf_checkbox_select_all = 0x7f0e014e;
		public static final int empty_shelf_add_content = 0x7f0e0151;
		public static final int empty_shelf_add_content_close = 0x7f0e0152;
		public static final int empty_shelf_add_content_from_device = 0x7f0e0153;
		public static final int empty_shelf_add_content_from_library = 0x7f0e0154;
		public static final int empty_shelf_add_content_question = 0x7f0e0155;
		public static final int empty_shelf_add_content_title = 0x7f0e0156;
		public static final int empty_shelf_library_text = 0x7f0e0158;
		public static final int empty_shelf_name_message = 0x7f0e015a;
		public static final int enter_shelf_name = 0x7f0e015d;
		public static final int exception_acsm_account_missing_activation = 0x7f0e0160;
		public static final int exception_acsm_account_missing_activation_title = 0x7f0e0161;
		public static final int exception_acsm_content_already_assigned = 0x7f0e0162;
		public static final int exception_acsm_dialog_button_cancel = 0x7f0e0163;
		public static final int exception_acsm_dialog_button_enter_adobe_id = 0x7f0e0164;
		public static final int exception_acsm_dialog_title = 0x7f0e0165;
		public static final int exception_acsm_firewall_or_wrong_clock = 0x7f0e0166;
		public static final int exception_acsm_network_error = 0x7f0e0167;
		public static final int exception_backend = 0x7f0e0168;
		public static final int exception_backend_download_aborted = 0x7f0e0169;
		public static final int exception_backend_download_aborted_message = 0x7f0e016a;
		public static final int exception_backend_message = 0x7f0e016b;
		public static final int exception_content_download_error = 0x7f0e016c;
		public static final int exception_content_download_error_message = 0x7f0e016d;
		public static final int exception_intent_not_found = 0x7f0e016e;
		public static final int exception_intent_not_found_message = 0x7f0e016f;
		public static final int exception_internal_server_error = 0x7f0e0170;
		public static final int exception_internal_server_error_message = 0x7f0e0171;
		public static final int exception_login_failed = 0x7f0e0172;
		public static final int exception_login_failed_message = 0x7f0e0173;
		public static final int exception_no_device_left = 0x7f0e0174;
		public static final int exception_no_device_left_message = 0x7f0e0175;
		public static final int exception_no_device_left_submessage = 0x7f0e0176;
		public static final int exception_no_download_left_error = 0x7f0e0177;
		public static final int exception_no_network = 0x7f0e0178;
		public static final int exception_no_network_at_delete = 0x7f0e0179;
		public static final int exception_no_network_message = 0x7f0e017a;
		public static final int exception_no_network_message_at_delete = 0x7f0e017b;
		public static final int exception_no_sdcard = 0x7f0e017c;
		public static final int exception_no_sdcard_message = 0x7f0e017d;
		public static final int exception_no_space_left_on_sdcard = 0x7f0e017e;
		public static final int exception_no_space_left_on_sdcard_message = 0x7f0e017f;
		public static final int exception_no_space_left_on_sdcard_with_delete_option_message_part_1 = 0x7f0e0180;
		public static final int exception_no_space_left_on_sdcard_with_delete_option_message_part_2 = 0x7f0e0181;
		public static final int exception_no_space_left_on_sdcard_with_delete_option_neutral_button_text = 0x7f0e0182;
		public static final int exception_no_space_left_on_sdcard_with_delete_option_positive_button_text = 0x7f0e0183;
		public static final int exception_no_space_left_on_sdcard_with_delete_option_title = 0x7f0e0184;
		public static final int exception_out_of_memory = 0x7f0e0185;
		public static final int exception_out_of_memory_message = 0x7f0e0186;
		public static final int exception_parse_error = 0x7f0e0187;
		public static final int exception_parse_error_message = 0x7f0e0188;
		public static final int exception_server_response_error = 0x7f0e0189;
		public static final int exception_server_response_error_message = 0x7f0e018a;
		public static final int exception_socket = 0x7f0e018b;
		public static final int exception_socket_message = 0x7f0e018c;
		public static final int exception_socket_timeout_message = 0x7f0e018d;
		public static final int exception_technical = 0x7f0e018e;
		public static final int exception_technical_message = 0x7f0e018f;
		public static final int exception_update = 0x7f0e0190;
		public static final int exception_update_message = 0x7f0e0191;
		public static final int exception_wrong_user = 0x7f0e0192;
		public static final int exception_wrong_user_message = 0x7f0e0193;
		public static final int failed_restore_cancel_dialog_button = 0x7f0e0194;
		public static final int failed_restore_dialog_subtitle = 0x7f0e0195;
		public static final int failed_restore_dialog_title = 0x7f0e0196;
		public static final int failed_restore_retry_dialog_button = 0x7f0e0197;
		public static final int font_settings_button_text = 0x7f0e01a1;
		public static final int generic_list_content_activity_all_button_text = 0x7f0e01a8;
		public static final int generic_list_content_activity_cancel_button_text = 0x7f0e01a9;
		public static final int info_bubble_ok_button = 0x7f0e01d0;
		public static final int info_bubble_show_again_button = 0x7f0e01d1;
		public static final int info_bubble_text_bigplayer = 0x7f0e01d2;
		public static final int info_bubble_text_book = 0x7f0e01d3;
		public static final int info_bubble_text_multiselect = 0x7f0e01d4;
		public static final int info_bubble_text_notification_drawer = 0x7f0e01d5;
		public static final int info_bubble_text_pinch_back = 0x7f0e01d6;
		public static final int info_bubble_text_sideloading = 0x7f0e01d7;
		public static final int info_bubble_text_videoplayer = 0x7f0e01d8;
		public static final int info_bubble_text_volume = 0x7f0e01d9;
		public static final int info_bubble_title = 0x7f0e01da;
		public static final int info_label_add_music = 0x7f0e01db;
		public static final int info_label_content_settings = 0x7f0e01dc;
		public static final int info_label_main_activity = 0x7f0e01dd;
		public static final int info_label_media_shop = 0x7f0e01de;
		public static final int info_label_media_sorting = 0x7f0e01df;
		public static final int info_label_media_sync = 0x7f0e01e0;
		public static final int info_label_miniplayer = 0x7f0e01e1;
		public static final int info_label_shelf_settings = 0x7f0e01e2;
		public static final int info_label_sidemenu = 0x7f0e01e3;
		public static final int lightbox_progress_dialog_progress_acsm_1_header = 0x7f0e01eb;
		public static final int lightbox_progress_dialog_progress_acsm_1_message = 0x7f0e01ec;
		public static final int lightbox_progress_dialog_progress_acsm_2_header = 0x7f0e01ed;
		public static final int lightbox_progress_dialog_progress_acsm_2_message = 0x7f0e01ee;
		public static final int lightbox_progress_dialog_progress_acsm_3_header = 0x7f0e01ef;
		public static final int lightbox_progress_dialog_progress_acsm_3_message = 0x7f0e01f0;
		public static final int lightbox_progress_dialog_progress_format_epub = 0x7f0e01f1;
		public static final int lightbox_progress_dialog_progress_format_label = 0x7f0e01f2;
		public static final int lightbox_progress_dialog_progress_format_pdf = 0x7f0e01f3;
		public static final int lightbox_progress_dialog_progress_header_text_download = 0x7f0e01f4;
		public static final int lightbox_progress_dialog_progress_header_text_download_document = 0x7f0e01f5;
		public static final int lightbox_progress_dialog_progress_header_text_download_extract = 0x7f0e01f6;
		public static final int lightbox_progress_dialog_progress_message_text_download_document = 0x7f0e01f7;
		public static final int lightbox_progress_dialog_progress_message_text_download_extract = 0x7f0e01f8;
		public static final int lightbox_progress_dialog_progress_publisher_label = 0x7f0e01f9;
		public static final int lightbox_progress_dialog_progress_publishing_date_label = 0x7f0e01fa;
		public static final int lightbox_progress_dialog_progress_text_format = 0x7f0e01fb;
		public static final int progress_dialog_message = 0x7f0e0251;
		public static final int reader_activity_first_time_hide_menu = 0x7f0e0256;
		public static final int recommendation_title = 0x7f0e0265;
		public static final int search_insert = 0x7f0e026e;
		public static final int selected_items_no = 0x7f0e0276;
		public static final int settings_about_tolino_activity_aboutdevice_label = 0x7f0e0279;
		public static final int settings_about_tolino_activity_aboutdevice_model = 0x7f0e027a;
		public static final int settings_about_tolino_activity_aboutdevice_serial = 0x7f0e027b;
		public static final int settings_about_tolino_activity_aboutdevice_wifimac = 0x7f0e027c;
		public static final int settings_about_tolino_activity_impresum_title = 0x7f0e027d;
		public static final int settings_about_tolino_activity_license_title = 0x7f0e027e;
		public static final int settings_about_tolino_activity_privacy_policy_title = 0x7f0e027f;
		public static final int settings_about_tolino_activity_softwareupdate_cade_revision_app = 0x7f0e0280;
		public static final int settings_about_tolino_activity_softwareupdate_environment = 0x7f0e0281;
		public static final int settings_about_tolino_activity_softwareupdate_label = 0x7f0e0282;
		public static final int settings_about_tolino_activity_softwareupdate_notification_lable_update = 0x7f0e0283;
		public static final int settings_about_tolino_activity_softwareupdate_notification_newversion = 0x7f0e0284;
		public static final int settings_about_tolino_activity_softwareupdate_notification_updatebutton_lable_check = 0x7f0e0285;
		public static final int settings_about_tolino_activity_softwareupdate_notification_updatebutton_lable_update = 0x7f0e0286;
		public static final int settings_about_tolino_activity_softwareupdate_notification_version_current_text = 0x7f0e0287;
		public static final int settings_about_tolino_activity_softwareupdate_vcs_tag = 0x7f0e0288;
		public static final int settings_about_tolino_activity_softwareupdate_version_app = 0x7f0e0289;
		public static final int settings_account_fragment_device_management = 0x7f0e02b1;
		public static final int tolino_title = 0x7f0e0314;

		/**
		 * Unsupported Media type
		 */
		public static final int unsupported_media_type = 0x7f0e0317;
		public static final int upload_over_mobile_network_warning_dialog_message = 0x7f0e0335;
		public static final int upload_over_mobile_network_warning_dialog_title = 0x7f0e0336;
		public static final int viewer_content_list_comment_list_element_date_format = 0x7f0e033a;
		public static final int viewer_context_menu_button_text_delete_highlight = 0x7f0e0345;
		public static final int viewer_context_menu_button_text_highlight = 0x7f0e0347;
		public static final int viewer_menu_context_menu_font_face_book_default = 0x7f0e0355;
		public static final int viewer_menu_context_menu_font_face_courier = 0x7f0e0356;
		public static final int viewer_menu_context_menu_font_face_dosis = 0x7f0e0357;
		public static final int viewer_menu_context_menu_font_face_droid_serif = 0x7f0e0358;
		public static final int viewer_menu_context_menu_font_face_linux_libertine = 0x7f0e0359;
		public static final int viewer_menu_context_menu_font_face_rokkitt = 0x7f0e035a;
	}

	public static final class style {

		public static final int call2action_button_style = 0x7f0f002d;
		public static final int fontFira = 0x7f0f0031;
		public static final int footer = 0x7f0f0032;
		public static final int headline1 = 0x7f0f0033;
		public static final int headline2 = 0x7f0f0034;
		public static final int headline3 = 0x7f0f0035;
		public static final int text_h2_black = 0x7f0f006b;
		public static final int text_h2_white = 0x7f0f006f;
		public static final int textNormal = 0x7f0f0057;
		public static final int textNormalWhite = 0x7f0f0058;
		public static final int text_copy_grey_dark = 0x7f0f0065;
		public static final int text_copy_white = 0x7f0f0066;
		public static final int text_caption_black = 0x7f0f005c;
		public static final int text_caption_ui_gray = 0x7f0f005e;
		public static final int text_caption_white = 0x7f0f0060;
		public static final int text_caption_yellow = 0x7f0f0061;
		public static final int subline = 0x7f0f0053;
		public static final int normal_button_style = 0x7f0f0042;

		/**
		 * Telekom toast
		 */
		public static final int telekom_toast_text_style = 0x7f0f0056;

		/**
		 * Telekom image toast
		 */
		public static final int telekom_image_toast_text_style = 0x7f0f0054;
		public static final int ActionBarTitle = 0x7f0f0001;
		public static final int ActionBarSubTitle = 0x7f0f0000;
	}

	public static final class styleable {

		/**
		 * Circular progress indicator
		 */
		public static final int[] CircularProgressIndicator = {
				0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011, 0x7f010012, 0x7f010013
		};
		public static final int CircularProgressIndicator_filledRingColor = 0;
		public static final int CircularProgressIndicator_progressRingColor = 1;
		public static final int CircularProgressIndicator_percentTextColor = 2;
		public static final int CircularProgressIndicator_percentSignColor = 3;
		public static final int CircularProgressIndicator_percentSign = 4;
		public static final int CircularProgressIndicator_percentTextSize = 5;
		public static final int CircularProgressIndicator_percentSignSize = 6;
		public static final int CircularProgressIndicator_strokeWidth = 7;
		public static final int CircularProgressIndicator_progress = 8;

		/**
		 * Enhanced Scroll View Container
		 */
		public static final int[] EnhancedAbsScrollViewContainer = {
				0x7f01003b, 0x7f01003c, 0x7f01003d, 0x7f01003e, 0x7f01003f, 0x7f010040, 0x7f010041, 0x7f010042, 0x7f010043, 0x7f010044, 0x7f010045, 0x7f010046,
				0x7f010047, 0x7f010048, 0x7f010049, 0x7f01004a, 0x7f01004b, 0x7f01004c, 0x7f01004d, 0x7f01004e
		};
		public static final int EnhancedAbsScrollViewContainer_scroll_indicator_overlay_height = 0;
		public static final int EnhancedAbsScrollViewContainer_scroll_indicator_overlay_width = 1;
		public static final int EnhancedAbsScrollViewContainer_scroll_indicator_overlay_marginRight = 2;
		public static final int EnhancedAbsScrollViewContainer_scroll_indicator_overlay_paddingTop = 3;
		public static final int EnhancedAbsScrollViewContainer_scroll_indicator_overlay_paddingBottom = 4;
		public static final int EnhancedAbsScrollViewContainer_scroll_indicator_overlay_paddingLeft = 5;
		public static final int EnhancedAbsScrollViewContainer_scroll_indicator_overlay_paddingRight = 6;
		public static final int EnhancedAbsScrollViewContainer_scroll_indicator_overlay_background = 7;
		public static final int EnhancedAbsScrollViewContainer_scroll_indicator_overlay_text_size = 8;
		public static final int EnhancedAbsScrollViewContainer_scroll_indicator_overlay_text_color = 9;
		public static final int EnhancedAbsScrollViewContainer_scroll_indicator_overlay_text_font = 10;
		public static final int EnhancedAbsScrollViewContainer_fast_scroll_thumb_width = 11;
		public static final int EnhancedAbsScrollViewContainer_fast_scroll_thumb_height = 12;
		public static final int EnhancedAbsScrollViewContainer_fast_scroll_thumb_touch_extensionLeft = 13;
		public static final int EnhancedAbsScrollViewContainer_fast_scroll_thumb_touch_extensionTopBottom = 14;
		public static final int EnhancedAbsScrollViewContainer_fast_scroll_thumb_res = 15;
		public static final int EnhancedAbsScrollViewContainer_fast_scroll_thumb_pressed_res = 16;
		public static final int EnhancedAbsScrollViewContainer_fade_duration = 17;
		public static final int EnhancedAbsScrollViewContainer_show_indicator_duration = 18;
		public static final int EnhancedAbsScrollViewContainer_is_list_snapping_enabled = 19;

		/**
		 * Telekom text
		 */
		public static final int[] TelekomText = {
				0x7f01009a, 0x7f01009b
		};
		public static final int TelekomText_telekom_typeface = 0;
		public static final int TelekomText_lineheight = 1;
	}
}
