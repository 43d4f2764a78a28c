package com.meldalio.tolino.android;

public final class R {

  public static final class layout {
    public static final int actionbar_back=0x7f030000;
    public static final int actionbar_image=0x7f030001;
    public static final int actionbar_offline_selection=0x7f030002;
    public static final int actionbar_recents_title=0x7f030003;
    public static final int actionbar_search_box=0x7f030004;
    public static final int actionbar_title=0x7f030005;
    public static final int actionbar_title_subtitle=0x7f030006;
    public static final int activity=0x7f030007;
    public static final int activity_account_settings=0x7f030008;
    public static final int activity_account_settings_audio_lib=0x7f030009;
    public static final int activity_account_types=0x7f03000a;
    public static final int activity_audio=0x7f03000b;
    public static final int activity_book_detail_page=0x7f03000c;
    public static final int activity_book_sellers_handshake=0x7f03000d;
    public static final int activity_create_shelf=0x7f03000e;
    public static final int activity_epub3_viewer=0x7f03000f;
    public static final int activity_global_search=0x7f030010;
    public static final int activity_lock_screen_proxy=0x7f030011;
    public static final int activity_main=0x7f030012;
    public static final int activity_main_first_time_usage=0x7f030013;
    public static final int activity_main_first_time_usage_audio_lib=0x7f030014;
    public static final int activity_main_recommendation=0x7f030015;
    public static final int activity_main_recommendation_content=0x7f030016;
    public static final int activity_main_recommendation_item=0x7f030017;
    public static final int activity_main_stub=0x7f030018;
    public static final int activity_music_player=0x7f030019;
    public static final int activity_navigation=0x7f03001a;
    public static final int activity_reader=0x7f03001b;
    public static final int activity_shelf_settings=0x7f03001c;
    public static final int activity_shelves=0x7f03001d;
    public static final int activity_shelves_audio_lib=0x7f03001e;
    public static final int activity_shop_video=0x7f03001f;
    public static final int activity_tolino_scheme=0x7f030020;
    public static final int activity_update_content=0x7f030021;
    public static final int activity_web_view=0x7f030022;
    public static final int album_playlist_track_item=0x7f030023;
    public static final int application_change_country_screen_dialog=0x7f030024;
    public static final int application_dialog_reseller_footer=0x7f030025;
    public static final int application_main_menu_slimtop=0x7f030026;
    public static final int application_volume_controll_overlay=0x7f030027;
    public static final int audio_detail_page=0x7f030028;
    public static final int audio_visualizer_view=0x7f030029;
    public static final int audiobook_contextmenu=0x7f03002a;
    public static final int audiobook_shop_activity=0x7f03002b;
    public static final int autocomplete_item=0x7f03002c;
    public static final int book_collection_fragment=0x7f03002d;
    public static final int book_collection_fragment_contextmenu=0x7f03002e;
    public static final int book_content_activity_contextmenu=0x7f03002f;
    public static final int book_content_category_list=0x7f030030;
    public static final int book_content_category_list_item=0x7f030031;
    public static final int book_content_grid_footer=0x7f030032;
    public static final int book_content_grid_item=0x7f030033;
    public static final int book_content_list=0x7f030034;
    public static final int book_content_list_item=0x7f030035;
    public static final int book_data=0x7f030036;
    public static final int book_detail_page_fragment=0x7f030037;
    public static final int book_detail_page_topbar=0x7f030038;
    public static final int book_item=0x7f030039;
    public static final int book_marks=0x7f03003a;
    public static final int book_shelf_add_new_item=0x7f03003b;
    public static final int book_shelf_fragment=0x7f03003c;
    public static final int book_shop_activity=0x7f03003d;
    public static final int books_lightbox_progress_dialog=0x7f03003e;
    public static final int books_unused_details_account_fragment=0x7f03003f;
    public static final int bottombar=0x7f030040;
    public static final int button_add=0x7f030041;
    public static final int button_delete=0x7f030042;
    public static final int button_edit=0x7f030043;
    public static final int button_search=0x7f030044;
    public static final int button_shop=0x7f030045;
    public static final int button_sync=0x7f030046;
    public static final int button_youtube=0x7f030047;
    public static final int button_youtube_add=0x7f030048;
    public static final int category_item=0x7f030049;
    public static final int category_item_audio_lib=0x7f03004a;
    public static final int category_list=0x7f03004b;
    public static final int category_list_audio_lib=0x7f03004c;
    public static final int checkbox_item=0x7f03004d;
    public static final int clientisupdatingactivity=0x7f03004e;
    public static final int clientisupdatingactivity_rebootrequested=0x7f03004f;
    public static final int cloud_content_handling_activity=0x7f030050;
    public static final int clustered_shops_layout=0x7f030051;
    public static final int clustered_shops_layout_audio_lib=0x7f030052;
    public static final int container_list=0x7f030053;
    public static final int content_category_list_group=0x7f030054;
    public static final int contextmenu_viewmodes=0x7f030055;
    public static final int cover_drawer_layout=0x7f030056;
    public static final int delete_device_cloud_dialog_fragment=0x7f030057;
    public static final int delete_dialog_fragment=0x7f030058;
    public static final int delete_shelf_dialog_fragment=0x7f030059;
    public static final int detail_page_reseller_item=0x7f03005a;
    public static final int detail_page_reseller_item_audio_lib=0x7f03005b;
    public static final int details_account_fragment_audio_lib=0x7f03005c;
    public static final int edit_shelves_bottom_bar_audio_lib=0x7f03005d;
    public static final int edit_shelves_in_overview_bottom_bar=0x7f03005e;
    public static final int editmode_actionbar=0x7f03005f;
    public static final int empty_shelf_add_content_fragment=0x7f030060;
    public static final int empty_shelf_fragment=0x7f030061;
    public static final int empty_shelf_fragment_audio_lib=0x7f030062;
    public static final int empty_shelf_fragment_books_lib=0x7f030063;
    public static final int empty_shelf_layout=0x7f030064;
    public static final int empty_view=0x7f030065;
    public static final int epub3_viewer_activity=0x7f030066;
    public static final int epub_reader_page_slider=0x7f030067;
    public static final int epub_viewer_activity=0x7f030068;
    public static final int epub_viewer_change_page_info_bubble=0x7f030069;
    public static final int epub_viewer_font_settings_view=0x7f03006a;
    public static final int failed_restore_books_library_dialog_fragment=0x7f03006b;
    public static final int fast_scrolling_indicator=0x7f03006c;
    // aapt resource value: 0x7f03006d
    public static final int finit_scroll_in_library_layout=0x7f03006d;
    // aapt resource value: 0x7f03006e
    public static final int first_time_usage_dialog_fragment=0x7f03006e;
    // aapt resource value: 0x7f03006f
    public static final int first_time_usage_down=0x7f03006f;
    // aapt resource value: 0x7f030070
    public static final int first_time_usage_left=0x7f030070;
    // aapt resource value: 0x7f030071
    public static final int first_time_usage_right=0x7f030071;
    // aapt resource value: 0x7f030072
    public static final int first_time_usage_up=0x7f030072;
    // aapt resource value: 0x7f030073
    public static final int first_time_usage_up_left=0x7f030073;
    // aapt resource value: 0x7f030074
    public static final int first_time_usage_up_right=0x7f030074;
    // aapt resource value: 0x7f030075
    public static final int fragment_choosing=0x7f030075;
    // aapt resource value: 0x7f030076
    public static final int fragment_country_choosing=0x7f030076;
    // aapt resource value: 0x7f030077
    public static final int fragment_example=0x7f030077;
    // aapt resource value: 0x7f030078
    public static final int fragment_ftu_login=0x7f030078;
    // aapt resource value: 0x7f030079
    public static final int fragment_list_footer=0x7f030079;
    // aapt resource value: 0x7f03007a
    public static final int fragment_list_withminiplayer_footer=0x7f03007a;
    // aapt resource value: 0x7f03007b
    public static final int fragment_reader=0x7f03007b;
    // aapt resource value: 0x7f03007c
    public static final int fragment_recently_searched=0x7f03007c;
    // aapt resource value: 0x7f03007d
    public static final int fragment_recently_searched_item=0x7f03007d;
    // aapt resource value: 0x7f03007e
    public static final int fragment_thalia_country_choosing=0x7f03007e;
    // aapt resource value: 0x7f03007f
    public static final int fragment_toc=0x7f03007f;
    // aapt resource value: 0x7f030080
    public static final int general_search_footer_with_miniplayer=0x7f030080;
    // aapt resource value: 0x7f030081
    public static final int generic_list_content_activity=0x7f030081;
    // aapt resource value: 0x7f030082
    public static final int give_feedback_layout=0x7f030082;
    // aapt resource value: 0x7f030083
    public static final int global_search_category_list=0x7f030083;
    // aapt resource value: 0x7f030084
    public static final int help_contact_layout=0x7f030084;
    // aapt resource value: 0x7f030085
    public static final int help_layout=0x7f030085;
    // aapt resource value: 0x7f030086
    public static final int install_7digital_app_dialog=0x7f030086;
    // aapt resource value: 0x7f030087
    public static final int item_content_list_item=0x7f030087;
    // aapt resource value: 0x7f030088
    public static final int item_content_list_item_audio_lib=0x7f030088;
    // aapt resource value: 0x7f030089
    public static final int item_content_list_item_play_all=0x7f030089;
    // aapt resource value: 0x7f03008a
    public static final int item_search_result=0x7f03008a;
    // aapt resource value: 0x7f03008b
    public static final int layout_chooser=0x7f03008b;
    // aapt resource value: 0x7f03008c
    public static final int library_item_list=0x7f03008c;
    // aapt resource value: 0x7f03008d
    public static final int library_item_list_audio_lib=0x7f03008d;
    // aapt resource value: 0x7f03008e
    public static final int library_mini_music_player=0x7f03008e;
    // aapt resource value: 0x7f03008f
    public static final int lightbox_dialog=0x7f03008f;
    // aapt resource value: 0x7f030090
    public static final int lightbox_login_dialog=0x7f030090;
    // aapt resource value: 0x7f030091
    public static final int lightbox_progress_dialog=0x7f030091;
    // aapt resource value: 0x7f030092
    public static final int list_of_figures=0x7f030092;
    // aapt resource value: 0x7f030093
    public static final int list_of_illustrations=0x7f030093;
    // aapt resource value: 0x7f030094
    public static final int list_of_tables=0x7f030094;
    // aapt resource value: 0x7f030095
    public static final int login_actionbar_back=0x7f030095;
    // aapt resource value: 0x7f030096
    public static final int login_activity=0x7f030096;
    // aapt resource value: 0x7f030097
    public static final int login_addition_activity=0x7f030097;
    // aapt resource value: 0x7f030098
    public static final int media_content_grid=0x7f030098;
    // aapt resource value: 0x7f030099
    public static final int media_content_grid_audio_lib=0x7f030099;
    // aapt resource value: 0x7f03009a
    public static final int menu_frame=0x7f03009a;
    // aapt resource value: 0x7f03009b
    public static final int meta_data=0x7f03009b;
    // aapt resource value: 0x7f03009c
    public static final int mini_player_viewpager_item=0x7f03009c;
    // aapt resource value: 0x7f03009d
    public static final int mixedaudio_contextmenu=0x7f03009d;
    // aapt resource value: 0x7f03009e
    public static final int music_category_header=0x7f03009e;
    // aapt resource value: 0x7f03009f
    public static final int music_contextmenu=0x7f03009f;
    // aapt resource value: 0x7f0300a0
    public static final int music_grid_item=0x7f0300a0;
    // aapt resource value: 0x7f0300a1
    public static final int music_shelf_add_new_item=0x7f0300a1;
    // aapt resource value: 0x7f0300a2
    public static final int no_recent_items=0x7f0300a2;
    // aapt resource value: 0x7f0300a3
    public static final int notification_drawer_player=0x7f0300a3;
    // aapt resource value: 0x7f0300a4
    public static final int offline_content_list_item=0x7f0300a4;
    // aapt resource value: 0x7f0300a5
    public static final int offline_content_list_item_audio_lib=0x7f0300a5;
    // aapt resource value: 0x7f0300a6
    public static final int open_external_file_activity=0x7f0300a6;
    // aapt resource value: 0x7f0300a7
    public static final int open_reader_activity=0x7f0300a7;
    // aapt resource value: 0x7f0300a8
    public static final int page_list=0x7f0300a8;
    // aapt resource value: 0x7f0300a9
    public static final int pdf_reader_page_slider=0x7f0300a9;
    // aapt resource value: 0x7f0300aa
    public static final int pdf_viewer_activity=0x7f0300aa;
    // aapt resource value: 0x7f0300ab
    public static final int pdf_viewer_change_page_info_bubble=0x7f0300ab;
    // aapt resource value: 0x7f0300ac
    public static final int playlist_grabbed_item=0x7f0300ac;
    // aapt resource value: 0x7f0300ad
    public static final int playlist_item=0x7f0300ad;
    // aapt resource value: 0x7f0300ae
    public static final int recent_activity_container_layout=0x7f0300ae;
    // aapt resource value: 0x7f0300af
    public static final int recent_activity_layout=0x7f0300af;
    // aapt resource value: 0x7f0300b0
    public static final int recent_activity_main_stub=0x7f0300b0;
    // aapt resource value: 0x7f0300b1
    public static final int recents_statistics=0x7f0300b1;
    // aapt resource value: 0x7f0300b2
    public static final int recents_statistics_audio_lib=0x7f0300b2;
    // aapt resource value: 0x7f0300b3
    public static final int recents_update_layout=0x7f0300b3;
    // aapt resource value: 0x7f0300b4
    public static final int search_go_to_shop=0x7f0300b4;
    // aapt resource value: 0x7f0300b5
    public static final int search_no_results=0x7f0300b5;
    // aapt resource value: 0x7f0300b6
    public static final int settings_account_activity_summary_list_item=0x7f0300b6;
    // aapt resource value: 0x7f0300b7
    public static final int settings_account_fragment_books_audio_lib=0x7f0300b7;
    // aapt resource value: 0x7f0300b8
    public static final int settings_account_fragment_connection_merge=0x7f0300b8;
    // aapt resource value: 0x7f0300b9
    public static final int settings_account_fragment_device_management=0x7f0300b9;
    // aapt resource value: 0x7f0300ba
    public static final int settings_account_fragment_handshake=0x7f0300ba;
    // aapt resource value: 0x7f0300bb
    public static final int settings_account_fragment_loginbutton_merge=0x7f0300bb;
    // aapt resource value: 0x7f0300bc
    public static final int settings_account_fragment_shoplink_merge=0x7f0300bc;
    // aapt resource value: 0x7f0300bd
    public static final int settings_account_fragment_sync_merge=0x7f0300bd;
    // aapt resource value: 0x7f0300be
    public static final int settings_account_shoplink_merge=0x7f0300be;
    // aapt resource value: 0x7f0300bf
    public static final int settings_adobe_activity=0x7f0300bf;
    // aapt resource value: 0x7f0300c0
    public static final int settings_cloud=0x7f0300c0;
    // aapt resource value: 0x7f0300c1
    public static final int settings_contact_activity=0x7f0300c1;
    // aapt resource value: 0x7f0300c2
    public static final int settings_imprint_terms_activity=0x7f0300c2;
    // aapt resource value: 0x7f0300c3
    public static final int settings_information_fragment=0x7f0300c3;
    // aapt resource value: 0x7f0300c4
    public static final int settings_informationen=0x7f0300c4;
    // aapt resource value: 0x7f0300c5
    public static final int settings_layout=0x7f0300c5;
    // aapt resource value: 0x7f0300c6
    public static final int settings_list_item=0x7f0300c6;
    // aapt resource value: 0x7f0300c7
    public static final int settings_web_view_activity=0x7f0300c7;
    // aapt resource value: 0x7f0300c8
    public static final int shelf_item=0x7f0300c8;
    // aapt resource value: 0x7f0300c9
    public static final int shelf_item_audio_lib=0x7f0300c9;
    // aapt resource value: 0x7f0300ca
    public static final int shelf_list_item=0x7f0300ca;
    // aapt resource value: 0x7f0300cb
    public static final int shelf_settings_topbar=0x7f0300cb;
    // aapt resource value: 0x7f0300cc
    public static final int shelves_bottombar=0x7f0300cc;
    // aapt resource value: 0x7f0300cd
    public static final int sidebar_mini_music_player=0x7f0300cd;
    // aapt resource value: 0x7f0300ce
    public static final int sidemenu=0x7f0300ce;
    // aapt resource value: 0x7f0300cf
    public static final int slidingmenumain=0x7f0300cf;
    // aapt resource value: 0x7f0300d0
    public static final int social=0x7f0300d0;
    // aapt resource value: 0x7f0300d1
    public static final int spine_items=0x7f0300d1;
    // aapt resource value: 0x7f0300d2
    public static final int splash_screen=0x7f0300d2;
    // aapt resource value: 0x7f0300d3
    public static final int table_of_contents=0x7f0300d3;
    // aapt resource value: 0x7f0300d4
    public static final int telekom_image_toast=0x7f0300d4;
    // aapt resource value: 0x7f0300d5
    public static final int telekom_toast=0x7f0300d5;
    // aapt resource value: 0x7f0300d6
    public static final int topbar=0x7f0300d6;
    // aapt resource value: 0x7f0300d7
    public static final int topbar_media=0x7f0300d7;
    // aapt resource value: 0x7f0300d8
    public static final int topbar_selection=0x7f0300d8;
    // aapt resource value: 0x7f0300d9
    public static final int update_audiobooks_content=0x7f0300d9;
    // aapt resource value: 0x7f0300da
    public static final int viewer_bottombar=0x7f0300da;
    // aapt resource value: 0x7f0300db
    public static final int viewer_content_dogear_list=0x7f0300db;
    // aapt resource value: 0x7f0300dc
    public static final int viewer_content_list=0x7f0300dc;
    // aapt resource value: 0x7f0300dd
    public static final int viewer_content_list_comment_list_element=0x7f0300dd;
    // aapt resource value: 0x7f0300de
    public static final int viewer_content_list_dogear_list_element=0x7f0300de;
    // aapt resource value: 0x7f0300df
    public static final int viewer_content_list_toc_list_element=0x7f0300df;
    // aapt resource value: 0x7f0300e0
    public static final int viewer_content_marker_list=0x7f0300e0;
    // aapt resource value: 0x7f0300e1
    public static final int viewer_content_menu_fragment=0x7f0300e1;
    // aapt resource value: 0x7f0300e2
    public static final int viewer_content_toc_list=0x7f0300e2;
    // aapt resource value: 0x7f0300e3
    public static final int viewer_context_menu_brightness=0x7f0300e3;
    // aapt resource value: 0x7f0300e4
    public static final int viewer_context_menu_content=0x7f0300e4;
    // aapt resource value: 0x7f0300e5
    public static final int viewer_context_menu_epub=0x7f0300e5;
    // aapt resource value: 0x7f0300e6
    public static final int viewer_context_menu_font_settings=0x7f0300e6;
    // aapt resource value: 0x7f0300e7
    public static final int viewer_context_menu_handle=0x7f0300e7;
    // aapt resource value: 0x7f0300e8
    public static final int viewer_context_menu_highlight=0x7f0300e8;
    // aapt resource value: 0x7f0300e9
    public static final int viewer_context_menu_pdf=0x7f0300e9;
    // aapt resource value: 0x7f0300ea
    public static final int viewer_context_menu_reader_settings=0x7f0300ea;
    // aapt resource value: 0x7f0300eb
    public static final int viewer_font_settings_view=0x7f0300eb;
    // aapt resource value: 0x7f0300ec
    public static final int viewer_main_menu_epub=0x7f0300ec;
    // aapt resource value: 0x7f0300ed
    public static final int viewer_main_menu_pdf=0x7f0300ed;
    // aapt resource value: 0x7f0300ee
    public static final int viewer_reading_glass=0x7f0300ee;
    // aapt resource value: 0x7f0300ef
    public static final int viewer_recommendation_item=0x7f0300ef;
    // aapt resource value: 0x7f0300f0
    public static final int viewer_recommendation_teaser=0x7f0300f0;
    // aapt resource value: 0x7f0300f1
    public static final int viewer_recommendation_window=0x7f0300f1;
    // aapt resource value: 0x7f0300f2
    public static final int viewer_rotation_lock_hint=0x7f0300f2;
    // aapt resource value: 0x7f0300f3
    public static final int viewer_search_menu=0x7f0300f3;
    // aapt resource value: 0x7f0300f4
    public static final int viewer_selection_indicator=0x7f0300f4;
    // aapt resource value: 0x7f0300f5
    public static final int viewer_settings=0x7f0300f5;
    // aapt resource value: 0x7f0300f6
    public static final int viewer_topbar=0x7f0300f6;
    // aapt resource value: 0x7f0300f7
    public static final int views_container_overlay=0x7f0300f7;
    // aapt resource value: 0x7f0300f8
    public static final int webview_activity=0x7f0300f8;
    // aapt resource value: 0x7f0300f9
    public static final int widget_library=0x7f0300f9;
    // aapt resource value: 0x7f0300fa
    public static final int widget_lock_screen_music_player=0x7f0300fa;
    // aapt resource value: 0x7f0300fb
    public static final int widget_music_player=0x7f0300fb;
    // aapt resource value: 0x7f0300fc
    public static final int widget_recently_viewed=0x7f0300fc;
    // aapt resource value: 0x7f0300fd
    public static final int widget_recently_viewed_item=0x7f0300fd;
  }
  
  public static final class integer {
    public static final int application_content_grid_numColumns = 0x7f0c0000;
    public static final int application_content_view_fast_scroll_thumb_fade_duration = 0x7f0c0001;
    public static final int application_content_view_fast_scroll_thumb_show_indicator_duration = 0x7f0c0002;
    public static final int application_drawerlist_dummyitems = 0x7f0c0003;
    public static final int application_shelf_grid_numColumns = 0x7f0c0004;
    public static final int cloud_list_title_max_lines = 0x7f0c0005;
    public static final int default_cover_thumbnail_no_cover_text_lines = 0x7f0c0006;
    public static final int epub_viewer_columncount = 0x7f0c0007;
    public static final int music_drawer_animation_duration = 0x7f0c0008;
    public static final int music_drawer_grid_numColumns = 0x7f0c0009;
    public static final int recent_search_max_number_of_items = 0x7f0c000a;
    public static final int recommendations_max_number = 0x7f0c000b;
    public static final int settings_account_activity_adobe_fragment_success_dialog_timeout = 0x7f0c000c;
    public static final int shelf_grid_colums = 0x7f0c000d;
    public static final int shelf_overview_grid_colums = 0x7f0c000e;
    public static final int widget_library_show_text = 0x7f0c000f;
    public static final int widget_update_period = 0x7f0c0010;
  }
  
  public static final class id {

    // aapt resource value: 0x7f0a0448
    public static final int WebViewContainer = 0x7f0a0448;
    // aapt resource value: 0x7f0a015e
    public static final int ab_video_youtube_add = 0x7f0a015e;
    // aapt resource value: 0x7f0a004a
    public static final int acc_settings_types_fields = 0x7f0a004a;
    // aapt resource value: 0x7f0a0049
    public static final int acct_settings_tab_indicator_bg = 0x7f0a0049;
    // aapt resource value: 0x7f0a001d
    public static final int acct_settings_tab_indicator_hear = 0x7f0a001d;
    // aapt resource value: 0x7f0a004e
    public static final int acct_settings_tab_indicator_read = 0x7f0a004e;
    // aapt resource value: 0x7f0a0042
    public static final int action_bar_search_view_layout = 0x7f0a0042;
    // aapt resource value: 0x7f0a0240
    public static final int action_buttons_layout = 0x7f0a0240;
    // aapt resource value: 0x7f0a0472
    public static final int action_settings = 0x7f0a0472;
    // aapt resource value: 0x7f0a0041
    public static final int actionbar_cancel_search_button = 0x7f0a0041;
    // aapt resource value: 0x7f0a0040
    public static final int actionbar_search_box_layout = 0x7f0a0040;
    // aapt resource value: 0x7f0a0045
    public static final int actionbar_search_clear_button = 0x7f0a0045;
    // aapt resource value: 0x7f0a0043
    public static final int actionbar_search_magnifier_icon = 0x7f0a0043;
    // aapt resource value: 0x7f0a0044
    public static final int actionbar_search_text = 0x7f0a0044;
    // aapt resource value: 0x7f0a0477
    public static final int add_bookmark = 0x7f0a0477;
    // aapt resource value: 0x7f0a01c0
    public static final int add_content_button = 0x7f0a01c0;
    // aapt resource value: 0x7f0a01bf
    public static final int add_content_button_layout = 0x7f0a01bf;
    // aapt resource value: 0x7f0a01ba
    public static final int add_content_close_button = 0x7f0a01ba;
    // aapt resource value: 0x7f0a01b8
    public static final int add_content_from_device_button = 0x7f0a01b8;
    // aapt resource value: 0x7f0a01b9
    public static final int add_content_from_library_button = 0x7f0a01b9;
    // aapt resource value: 0x7f0a01bc
    public static final int add_content_layout = 0x7f0a01bc;
    // aapt resource value: 0x7f0a015a
    public static final int add_shelf_button = 0x7f0a015a;
    // aapt resource value: 0x7f0a0133
    public static final int add_shelf_icon = 0x7f0a0133;
    // aapt resource value: 0x7f0a016a
    public static final int add_to_shelf_item_selector = 0x7f0a016a;
    // aapt resource value: 0x7f0a031b
    public static final int adobe_drm_activate_account_input_container = 0x7f0a031b;
    // aapt resource value: 0x7f0a0319
    public static final int adobe_drm_top_separator = 0x7f0a0319;
    // aapt resource value: 0x7f0a031e
    public static final int adobe_username_label = 0x7f0a031e;
    // aapt resource value: 0x7f0a0197
    public static final int album_drawer_layout = 0x7f0a0197;
    // aapt resource value: 0x7f0a019e
    public static final int album_playlist_add_all = 0x7f0a019e;
    // aapt resource value: 0x7f0a019c
    public static final int album_playlist_album_artist = 0x7f0a019c;
    // aapt resource value: 0x7f0a019a
    public static final int album_playlist_album_name = 0x7f0a019a;
    // aapt resource value: 0x7f0a00d6
    public static final int album_playlist_item_duration = 0x7f0a00d6;
    // aapt resource value: 0x7f0a019d
    public static final int album_playlist_no_tracks = 0x7f0a019d;
    // aapt resource value: 0x7f0a00d5
    public static final int album_playlist_track_bookmark = 0x7f0a00d5;
    // aapt resource value: 0x7f0a00d2
    public static final int album_playlist_track_index = 0x7f0a00d2;
    // aapt resource value: 0x7f0a00d3
    public static final int album_playlist_track_title = 0x7f0a00d3;
    // aapt resource value: 0x7f0a01a0
    public static final int album_track_list = 0x7f0a01a0;
    // aapt resource value: 0x7f0a019b
    public static final int album_tracks_count = 0x7f0a019b;
    // aapt resource value: 0x7f0a003f
    public static final int all_button = 0x7f0a003f;
    // aapt resource value: 0x7f0a00d7
    public static final int application_change_country_screen = 0x7f0a00d7;
    // aapt resource value: 0x7f0a00dc
    public static final int application_change_country_screen_button_activate = 0x7f0a00dc;
    // aapt resource value: 0x7f0a00dd
    public static final int application_change_country_screen_button_cancel = 0x7f0a00dd;
    // aapt resource value: 0x7f0a00da
    public static final int application_change_country_screen_radio_austria = 0x7f0a00da;
    // aapt resource value: 0x7f0a00d9
    public static final int application_change_country_screen_radio_germany = 0x7f0a00d9;
    // aapt resource value: 0x7f0a00d8
    public static final int application_change_country_screen_radio_group = 0x7f0a00d8;
    // aapt resource value: 0x7f0a00db
    public static final int application_change_country_screen_radio_swiss = 0x7f0a00db;
    // aapt resource value: 0x7f0a00de
    public static final int application_dialog_reseller_footer_icon = 0x7f0a00de;
    // aapt resource value: 0x7f0a00df
    public static final int application_dialog_reseller_footer_name = 0x7f0a00df;
    // aapt resource value: 0x7f0a02dc
    public static final int application_homescreen_container = 0x7f0a02dc;
    // aapt resource value: 0x7f0a02dd
    public static final int application_homescreen_lastread = 0x7f0a02dd;
    // aapt resource value: 0x7f0a02de
    public static final int application_homescreen_recommends = 0x7f0a02de;
    // aapt resource value: 0x7f0a043f
    public static final int application_viewer_back_to_lib = 0x7f0a043f;
    // aapt resource value: 0x7f0a03ac
    public static final int application_viewer_bottom_textposition = 0x7f0a03ac;
    // aapt resource value: 0x7f0a0444
    public static final int application_viewer_brightness = 0x7f0a0444;
    // aapt resource value: 0x7f0a0441
    public static final int application_viewer_enhanced_ereader = 0x7f0a0441;
    // aapt resource value: 0x7f0a0445
    public static final int application_viewer_fontsettings = 0x7f0a0445;
    // aapt resource value: 0x7f0a0443
    public static final int application_viewer_rotationlock = 0x7f0a0443;
    // aapt resource value: 0x7f0a0446
    public static final int application_viewer_search = 0x7f0a0446;
    // aapt resource value: 0x7f0a0440
    public static final int application_viewer_share = 0x7f0a0440;
    // aapt resource value: 0x7f0a0442
    public static final int application_viewer_synthetic_spread = 0x7f0a0442;
    // aapt resource value: 0x7f0a03eb
    public static final int arrow_brigthness = 0x7f0a03eb;
    // aapt resource value: 0x7f0a03b9
    public static final int arrow_dogears = 0x7f0a03b9;
    // aapt resource value: 0x7f0a03ee
    public static final int arrow_fonts = 0x7f0a03ee;
    // aapt resource value: 0x7f0a03bc
    public static final int arrow_markers = 0x7f0a03bc;
    // aapt resource value: 0x7f0a02ed
    public static final int arrow_right = 0x7f0a02ed;
    // aapt resource value: 0x7f0a0128
    public static final int arrow_toc = 0x7f0a0128;
    // aapt resource value: 0x7f0a00e1
    public static final int audio_cover_blurred = 0x7f0a00e1;
    // aapt resource value: 0x7f0a00e0
    public static final int audio_cover_layout = 0x7f0a00e0;
    // aapt resource value: 0x7f0a00e6
    public static final int audio_cover_play_pause_button = 0x7f0a00e6;
    // aapt resource value: 0x7f0a00eb
    public static final int audio_detail_page_artist = 0x7f0a00eb;
    // aapt resource value: 0x7f0a00e3
    public static final int audio_detail_page_cover = 0x7f0a00e3;
    // aapt resource value: 0x7f0a00e2
    public static final int audio_detail_page_cover_layout = 0x7f0a00e2;
    // aapt resource value: 0x7f0a00ee
    public static final int audio_detail_page_mini_player = 0x7f0a00ee;
    // aapt resource value: 0x7f0a00e7
    public static final int audio_detail_page_playlist_no_tracks = 0x7f0a00e7;
    // aapt resource value: 0x7f0a00ea
    public static final int audio_detail_page_random_play_icon = 0x7f0a00ea;
    // aapt resource value: 0x7f0a00e9
    public static final int audio_detail_page_repeat_icon = 0x7f0a00e9;
    // aapt resource value: 0x7f0a00e8
    public static final int audio_detail_page_title = 0x7f0a00e8;
    // aapt resource value: 0x7f0a00ed
    public static final int audio_detail_page_tracks_list = 0x7f0a00ed;
    // aapt resource value: 0x7f0a0196
    public static final int audio_viewmode_albums = 0x7f0a0196;
    // aapt resource value: 0x7f0a0195
    public static final int audio_viewmode_tracks = 0x7f0a0195;
    // aapt resource value: 0x7f0a00f6
    public static final int audiobook_shop_activity = 0x7f0a00f6;
    // aapt resource value: 0x7f0a00f7
    public static final int audiobook_shop_activity_webview = 0x7f0a00f7;
    // aapt resource value: 0x7f0a00f4
    public static final int audiobook_sort_alphabetically = 0x7f0a00f4;
    // aapt resource value: 0x7f0a00f5
    public static final int audiobook_sort_author = 0x7f0a00f5;
    // aapt resource value: 0x7f0a00f3
    public static final int audiobook_sort_last_added = 0x7f0a00f3;
    // aapt resource value: 0x7f0a025b
    public static final int audiobooks_item = 0x7f0a025b;
    // aapt resource value: 0x7f0a00f8
    public static final int autocomplete_text = 0x7f0a00f8;
    // aapt resource value: 0x7f0a028b
    public static final int backToBookView = 0x7f0a028b;
    // aapt resource value: 0x7f0a038f
    public static final int backToBookView1 = 0x7f0a038f;
    // aapt resource value: 0x7f0a027c
    public static final int backToBookView2 = 0x7f0a027c;
    // aapt resource value: 0x7f0a027e
    public static final int backToBookView3 = 0x7f0a027e;
    // aapt resource value: 0x7f0a0280
    public static final int backToBookView4 = 0x7f0a0280;
    // aapt resource value: 0x7f0a02cb
    public static final int backToBookView5 = 0x7f0a02cb;
    // aapt resource value: 0x7f0a0130
    public static final int backToBookView7 = 0x7f0a0130;
    // aapt resource value: 0x7f0a0039
    public static final int back_button = 0x7f0a0039;
    // aapt resource value: 0x7f0a0151
    public static final int back_button_container = 0x7f0a0151;
    // aapt resource value: 0x7f0a0152
    public static final int back_button_text = 0x7f0a0152;
    // aapt resource value: 0x7f0a020f
    public static final int background = 0x7f0a020f;
    // aapt resource value: 0x7f0a000b
    public static final int biro_script = 0x7f0a000b;
    // aapt resource value: 0x7f0a0463
    public static final int blackVideoBackground = 0x7f0a0463;
    // aapt resource value: 0x7f0a00f9
    public static final int book_collection_activity = 0x7f0a00f9;
    // aapt resource value: 0x7f0a00ff
    public static final int book_collection_activity_contextmenu = 0x7f0a00ff;
    // aapt resource value: 0x7f0a0107
    public static final int book_content_activity_contextmenu = 0x7f0a0107;
    // aapt resource value: 0x7f0a0108
    public static final int book_content_activity_contextmenu_add_local_content = 0x7f0a0108;
    // aapt resource value: 0x7f0a0105
    public static final int book_content_activity_contextmenu_sorting_button_author = 0x7f0a0105;
    // aapt resource value: 0x7f0a010b
    public static final int book_content_activity_contextmenu_sorting_button_publishing = 0x7f0a010b;
    // aapt resource value: 0x7f0a0106
    public static final int book_content_activity_contextmenu_sorting_button_purchase = 0x7f0a0106;
    // aapt resource value: 0x7f0a0103
    public static final int book_content_activity_contextmenu_sorting_button_recent = 0x7f0a0103;
    // aapt resource value: 0x7f0a0104
    public static final int book_content_activity_contextmenu_sorting_button_titel = 0x7f0a0104;
    // aapt resource value: 0x7f0a010a
    public static final int book_content_activity_contextmenu_sorting_lable = 0x7f0a010a;
    // aapt resource value: 0x7f0a0100
    public static final int book_content_activity_contextmenu_view_mode_button_category = 0x7f0a0100;
    // aapt resource value: 0x7f0a0101
    public static final int book_content_activity_contextmenu_view_mode_button_grid = 0x7f0a0101;
    // aapt resource value: 0x7f0a0102
    public static final int book_content_activity_contextmenu_view_mode_button_list = 0x7f0a0102;
    // aapt resource value: 0x7f0a010c
    public static final int book_content_category_list_container = 0x7f0a010c;
    // aapt resource value: 0x7f0a0114
    public static final int book_content_category_list_item_counter = 0x7f0a0114;
    // aapt resource value: 0x7f0a0110
    public static final int book_content_category_list_item_cover = 0x7f0a0110;
    // aapt resource value: 0x7f0a0112
    public static final int book_content_category_list_item_first_line = 0x7f0a0112;
    // aapt resource value: 0x7f0a0115
    public static final int book_content_category_list_item_info_button = 0x7f0a0115;
    // aapt resource value: 0x7f0a0113
    public static final int book_content_category_list_item_second_line = 0x7f0a0113;
    // aapt resource value: 0x7f0a010d
    public static final int book_content_category_list_list = 0x7f0a010d;
    // aapt resource value: 0x7f0a0117
    public static final int book_content_grid_footer_top_shadow = 0x7f0a0117;
    // aapt resource value: 0x7f0a011a
    public static final int book_content_grid_item_counter = 0x7f0a011a;
    // aapt resource value: 0x7f0a0119
    public static final int book_content_grid_item_cover = 0x7f0a0119;
    // aapt resource value: 0x7f0a0118
    public static final int book_content_layout = 0x7f0a0118;
    // aapt resource value: 0x7f0a011b
    public static final int book_content_list_container = 0x7f0a011b;
    // aapt resource value: 0x7f0a011d
    public static final int book_content_list_item = 0x7f0a011d;
    // aapt resource value: 0x7f0a0120
    public static final int book_content_list_item_counter = 0x7f0a0120;
    // aapt resource value: 0x7f0a011e
    public static final int book_content_list_item_first_line = 0x7f0a011e;
    // aapt resource value: 0x7f0a0121
    public static final int book_content_list_item_info_button = 0x7f0a0121;
    // aapt resource value: 0x7f0a011f
    public static final int book_content_list_item_second_line = 0x7f0a011f;
    // aapt resource value: 0x7f0a011c
    public static final int book_content_list_list = 0x7f0a011c;
  }
  
}
