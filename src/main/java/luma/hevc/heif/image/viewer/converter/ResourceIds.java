/*
 * Gives each of 434 names a distinct int value, assigned as one unbroken ascending run from
 * 0x7f080000 to 0x7f0801b1 in the ASCII order of the names. There are no methods, instance fields
 * or mutable state, so call order doesn't matter and the values can't change at run time. Every
 * member is a static final int set from a literal, which makes each one a compile-time constant.
 * Java copies such constants into every class that reads them, so a changed value only reaches a
 * reader once that reader is recompiled too.
 */
package luma.hevc.heif.image.viewer.converter;

/**
 * Being final, the class can't be subclassed. Each constant's value is 0x7f080000 plus its
 * position in the sorted list of names. For example, accessibility_action_clickable_span is at
 * position 11, so its value is 0x7f080000 + 0x0b = 0x7f08000b. In decimal, the run goes from
 * 2131230720 to 2131231153. Both are well below Integer.MAX_VALUE (2147483647), so every value is
 * positive and nothing overflows. Because each value follows from its position, putting a new name
 * in the middle would shift every value after it. Repeating a value would make two names mean the
 * same thing.
 */
public final class ResourceIds {

    /**
     * The all-uppercase names come first because uppercase letters (0x41–0x5A) sort before both
     * '_' (0x5F) and lowercase letters (0x61–0x7A). ALT is at position 0, so its value is exactly
     * the base.
     */
    public static final int ALT = 0x7f080000;
    /**
     * BOTTOM_END (0x7f080001) comes before BOTTOM_START (0x7f080002) because the names first
     * differ at 'E' against 'S', and 'E' sorts first.
     */
    public static final int BOTTOM_END = 0x7f080001;
    public static final int BOTTOM_START = 0x7f080002;
    public static final int CTRL = 0x7f080003;
    public static final int FUNCTION = 0x7f080004;
    public static final int META = 0x7f080005;
    public static final int SHIFT = 0x7f080006;
    public static final int SYM = 0x7f080007;
    /**
     * TOP_END and TOP_START follow the same rule as the BOTTOM pair. They end the uppercase group
     * at offsets 8 and 9, so that group has ten entries, 0x00 through 0x09.
     */
    public static final int TOP_END = 0x7f080008;
    public static final int TOP_START = 0x7f080009;
    /**
     * This name starts with an underscore, so it sorts after every uppercase name and before every
     * lowercase one. It lands at offset 10 (0x0a), straight after TOP_START. Its value shows where
     * that character falls in the order.
     */
    public static final int _activity_app_info_medium_donation_icon_ = 0x7f08000a;
    public static final int accessibility_action_clickable_span = 0x7f08000b;
    /**
     * The 32 numbered entries from here through accessibility_custom_action_9 are sorted as
     * strings, not as numbers. Suffix 10 comes right after suffix 1 because the strings are
     * compared one character at a time. They fill 0x7f08000c through 0x7f08002b, and 0x2b − 0x0c +
     * 1 = 32.
     */
    public static final int accessibility_custom_action_0 = 0x7f08000c;
    public static final int accessibility_custom_action_1 = 0x7f08000d;
    public static final int accessibility_custom_action_10 = 0x7f08000e;
    public static final int accessibility_custom_action_11 = 0x7f08000f;
    public static final int accessibility_custom_action_12 = 0x7f080010;
    public static final int accessibility_custom_action_13 = 0x7f080011;
    public static final int accessibility_custom_action_14 = 0x7f080012;
    public static final int accessibility_custom_action_15 = 0x7f080013;
    public static final int accessibility_custom_action_16 = 0x7f080014;
    public static final int accessibility_custom_action_17 = 0x7f080015;
    public static final int accessibility_custom_action_18 = 0x7f080016;
    public static final int accessibility_custom_action_19 = 0x7f080017;
    /**
     * Suffix 2 gets 0x7f080018, not 0x7f08000e. Working it through: 0 and 1 take 0x0c and 0x0d,
     * then 10 through 19 take ten more slots up to 0x17. That puts 2 twelve places after the start
     * of the run.
     */
    public static final int accessibility_custom_action_2 = 0x7f080018;
    public static final int accessibility_custom_action_20 = 0x7f080019;
    public static final int accessibility_custom_action_21 = 0x7f08001a;
    public static final int accessibility_custom_action_22 = 0x7f08001b;
    public static final int accessibility_custom_action_23 = 0x7f08001c;
    public static final int accessibility_custom_action_24 = 0x7f08001d;
    public static final int accessibility_custom_action_25 = 0x7f08001e;
    public static final int accessibility_custom_action_26 = 0x7f08001f;
    public static final int accessibility_custom_action_27 = 0x7f080020;
    public static final int accessibility_custom_action_28 = 0x7f080021;
    public static final int accessibility_custom_action_29 = 0x7f080022;
    /**
     * Suffix 3 comes after suffixes 2 and 20 through 29 and before 30 and 31. That gives it
     * 0x7f080023, eleven places after suffix 2 at 0x18.
     */
    public static final int accessibility_custom_action_3 = 0x7f080023;
    public static final int accessibility_custom_action_30 = 0x7f080024;
    public static final int accessibility_custom_action_31 = 0x7f080025;
    /**
     * Suffixes 4 through 9 have no two-digit siblings, so they take the last six slots of the
     * numbered run, 0x26 through 0x2b. The run then ends, and action0 takes the next value.
     */
    public static final int accessibility_custom_action_4 = 0x7f080026;
    public static final int accessibility_custom_action_5 = 0x7f080027;
    public static final int accessibility_custom_action_6 = 0x7f080028;
    public static final int accessibility_custom_action_7 = 0x7f080029;
    public static final int accessibility_custom_action_8 = 0x7f08002a;
    public static final int accessibility_custom_action_9 = 0x7f08002b;
    /**
     * action0 sorts before action_bar because '0' (0x30) is lower than '_' (0x5F). A digit suffix
     * therefore comes ahead of any underscore-joined name with the same stem.
     */
    public static final int action0 = 0x7f08002c;
    public static final int action_bar = 0x7f08002d;
    public static final int action_bar_activity_content = 0x7f08002e;
    public static final int action_bar_container = 0x7f08002f;
    public static final int action_bar_root = 0x7f080030;
    public static final int action_bar_spinner = 0x7f080031;
    public static final int action_bar_subtitle = 0x7f080032;
    public static final int action_bar_title = 0x7f080033;
    public static final int action_container = 0x7f080034;
    public static final int action_context_bar = 0x7f080035;
    public static final int action_create = 0x7f080036;
    public static final int action_divider = 0x7f080037;
    public static final int action_image = 0x7f080038;
    public static final int action_menu_divider = 0x7f080039;
    public static final int action_menu_presenter = 0x7f08003a;
    public static final int action_mode_bar = 0x7f08003b;
    public static final int action_mode_bar_stub = 0x7f08003c;
    public static final int action_mode_close_button = 0x7f08003d;
    public static final int action_select = 0x7f08003e;
    public static final int action_text = 0x7f08003f;
    /**
     * actions comes after every action_ name because at the seventh character '_' (0x5F) sorts
     * below 's' (0x73). So a shorter plural stem can still follow longer underscore names in this
     * table.
     */
    public static final int actions = 0x7f080040;
    /**
     * The activity_ names run from here to activity_view_image_view_pager at 0x7f080059. Within
     * that run they sort by their next word: action, app, chooser, main, view.
     */
    public static final int activity_action_bar_padding_view_1 = 0x7f080041;
    public static final int activity_action_bar_padding_view_2 = 0x7f080042;
    /**
     * The activity_app_info_ entries take 18 consecutive values, 0x7f080043 through 0x7f080054.
     * Within them the third word sets the order: ccpa, contact, donations, gpdr, help, major,
     * medium, minor, personalized, rdp.
     */
    public static final int activity_app_info_ccpa_button = 0x7f080043;
    public static final int activity_app_info_contact_button = 0x7f080044;
    /**
     * The three donations_*_donation_cell names sort large, medium, minor by their size word. So
     * they don't follow the major, medium, minor order used by the image button names further on.
     */
    public static final int activity_app_info_donations_large_donation_cell = 0x7f080045;
    public static final int activity_app_info_donations_medium_donation_cell = 0x7f080046;
    public static final int activity_app_info_donations_minor_donation_cell = 0x7f080047;
    public static final int activity_app_info_donations_text_view = 0x7f080048;
    public static final int activity_app_info_gpdr_button = 0x7f080049;
    public static final int activity_app_info_help_to_improve_text = 0x7f08004a;
    /**
     * The major, medium and minor entries are ordered by the word after the size first. So within
     * the minor group the description text view (0x50) comes before the image button (0x51) and
     * the price text view (0x52).
     */
    public static final int activity_app_info_major_donation_image_button = 0x7f08004b;
    public static final int activity_app_info_major_donation_price_text_view = 0x7f08004c;
    public static final int activity_app_info_medium_donation_description_text_view = 0x7f08004d;
    public static final int activity_app_info_medium_donation_image_button = 0x7f08004e;
    public static final int activity_app_info_medium_donation_price_text_view = 0x7f08004f;
    public static final int activity_app_info_minor_donation_description_text_view = 0x7f080050;
    public static final int activity_app_info_minor_donation_image_button = 0x7f080051;
    public static final int activity_app_info_minor_donation_price_text_view = 0x7f080052;
    public static final int activity_app_info_personalized_ads_switch = 0x7f080053;
    public static final int activity_app_info_rdp_switch = 0x7f080054;
    /**
     * activity_chooser_view_content follows the whole activity_app_ run because 'c' sorts after
     * 'a'. It takes 0x7f080055, right after activity_app_info_rdp_switch at 0x54.
     */
    public static final int activity_chooser_view_content = 0x7f080055;
    public static final int activity_main_menu_item_info = 0x7f080056;
    /**
     * The three activity_view_image_ names sit together at 0x57, 0x58 and 0x59. The menu_item,
     * save and view words set their order.
     */
    public static final int activity_view_image_menu_item_share = 0x7f080057;
    public static final int activity_view_image_save_to_jpeg_button = 0x7f080058;
    public static final int activity_view_image_view_pager = 0x7f080059;
    public static final int ad_notification_view = 0x7f08005a;
    public static final int add = 0x7f08005b;
    public static final int adjust_height = 0x7f08005c;
    public static final int adjust_width = 0x7f08005d;
    /**
     * alertTitle sorts before all because 'e' comes before 'l' at the third character. Mixed-case
     * names are placed by raw character codes, not by word boundaries.
     */
    public static final int alertTitle = 0x7f08005e;
    public static final int all = 0x7f08005f;
    public static final int always = 0x7f080060;
    public static final int appBarLayout = 0x7f080061;
    /**
     * This name sorts after appBarLayout because 'B' (0x42) is below '_' (0x5F) at the fourth
     * character. Lacking the activity_ prefix, it sits here at 0x7f080062, apart from the
     * activity_app_info_ run at 0x43–0x54.
     */
    public static final int app_info_major_donation_description_text_view = 0x7f080062;
    public static final int async = 0x7f080063;
    public static final int auto = 0x7f080064;
    public static final int background = 0x7f080065;
    public static final int barrier = 0x7f080066;
    public static final int beginning = 0x7f080067;
    public static final int blocking = 0x7f080068;
    public static final int body = 0x7f080069;
    public static final int bottom = 0x7f08006a;
    public static final int bottom_navigation = 0x7f08006b;
    /**
     * The two bottom_navigation_convert_ names differ only in from against to. So the from entry
     * gets 0x6c and the to entry gets 0x6d, the next value.
     */
    public static final int bottom_navigation_convert_from_action = 0x7f08006c;
    public static final int bottom_navigation_convert_to_action = 0x7f08006d;
    public static final int browser_actions_header_text = 0x7f08006e;
    public static final int browser_actions_menu_item_icon = 0x7f08006f;
    public static final int browser_actions_menu_item_text = 0x7f080070;
    public static final int browser_actions_menu_items = 0x7f080071;
    public static final int browser_actions_menu_view = 0x7f080072;
    public static final int buttonPanel = 0x7f080073;
    /**
     * cancelImgBtn (0x74) comes before cancel_action (0x75) and cancel_button (0x76) because
     * uppercase 'I' sorts before '_'.
     */
    public static final int cancelImgBtn = 0x7f080074;
    public static final int cancel_action = 0x7f080075;
    public static final int cancel_button = 0x7f080076;
    public static final int center = 0x7f080077;
    public static final int center_horizontal = 0x7f080078;
    public static final int center_vertical = 0x7f080079;
    public static final int chains = 0x7f08007a;
    /**
     * checkBox and checkbox differ only in case, and Java treats them as two separate fields. 'B'
     * sorts before 'b', so checkBox gets 0x7b and checkbox gets 0x7c. Code that mixes up the two
     * names still compiles but gets the other value.
     */
    public static final int checkBox = 0x7f08007b;
    public static final int checkbox = 0x7f08007c;
    public static final int checked = 0x7f08007d;
    public static final int chip = 0x7f08007e;
    public static final int chip_group = 0x7f08007f;
    public static final int chronometer = 0x7f080080;
    public static final int clear_text = 0x7f080081;
    public static final int clip_horizontal = 0x7f080082;
    public static final int clip_vertical = 0x7f080083;
    public static final int collapseActionView = 0x7f080084;
    public static final int confirm_button = 0x7f080085;
    public static final int container = 0x7f080086;
    public static final int content = 0x7f080087;
    public static final int contentPanel = 0x7f080088;
    public static final int coordinator = 0x7f080089;
    public static final int cta = 0x7f08008a;
    public static final int custom = 0x7f08008b;
    public static final int customPanel = 0x7f08008c;
    public static final int cut = 0x7f08008d;
    public static final int dark = 0x7f08008e;
    public static final int date_picker_actions = 0x7f08008f;
    /**
     * The decoder_service_ pair sits next to each other at 0x90 and 0x91, with foreground before
     * notification. The surrounding names don't break this pair up.
     */
    public static final int decoder_service_foreground_id = 0x7f080090;
    public static final int decoder_service_notification_id = 0x7f080091;
    public static final int decor_content_parent = 0x7f080092;
    public static final int default_activity_button = 0x7f080093;
    public static final int design_bottom_sheet = 0x7f080094;
    public static final int design_menu_item_action_area = 0x7f080095;
    public static final int design_menu_item_action_area_stub = 0x7f080096;
    public static final int design_menu_item_text = 0x7f080097;
    public static final int design_navigation_view = 0x7f080098;
    public static final int dialog_button = 0x7f080099;
    public static final int dimensions = 0x7f08009a;
    public static final int direct = 0x7f08009b;
    public static final int disableHome = 0x7f08009c;
    public static final int dropdown_menu = 0x7f08009d;
    public static final int edit_query = 0x7f08009e;
    /**
     * end comes before end_padder because a string that is a prefix of another sorts first.
     * enterAlways and the names after it follow because 'p' ('end_p') is not compared until after
     * '_' and 'n' have decided the order.
     */
    public static final int end = 0x7f08009f;
    public static final int end_padder = 0x7f0800a0;
    public static final int enterAlways = 0x7f0800a1;
    public static final int enterAlwaysCollapsed = 0x7f0800a2;
    public static final int exitUntilCollapsed = 0x7f0800a3;
    public static final int expand_activities_button = 0x7f0800a4;
    public static final int expanded_menu = 0x7f0800a5;
    public static final int fab_background_view = 0x7f0800a6;
    public static final int fade = 0x7f0800a7;
    public static final int fill = 0x7f0800a8;
    public static final int fill_horizontal = 0x7f0800a9;
    public static final int fill_vertical = 0x7f0800aa;
    public static final int filled = 0x7f0800ab;
    public static final int filter_chip = 0x7f0800ac;
    public static final int fitToContents = 0x7f0800ad;
    public static final int fixed = 0x7f0800ae;
    public static final int forever = 0x7f0800af;
    public static final int fragment_container = 0x7f0800b0;
    /**
     * The fragment_conversion_progress_ names take 14 consecutive values, 0x7f0800b1 through
     * 0x7f0800be. Their order comes from the word after the prefix: banner, complete, done, exit,
     * guideline, native, progress, show, success, try.
     */
    public static final int fragment_conversion_progress_banner_view = 0x7f0800b1;
    public static final int fragment_conversion_progress_complete_text_view = 0x7f0800b2;
    public static final int fragment_conversion_progress_done_button = 0x7f0800b3;
    public static final int fragment_conversion_progress_exit_button = 0x7f0800b4;
    /**
     * The four guideline names sort by direction and then side: horizontal_bottom, horizontal_top,
     * vertical_left, vertical_right. That gives them 0xb5 through 0xb8.
     */
    public static final int fragment_conversion_progress_guideline_horizontal_bottom = 0x7f0800b5;
    public static final int fragment_conversion_progress_guideline_horizontal_top = 0x7f0800b6;
    public static final int fragment_conversion_progress_guideline_vertical_left = 0x7f0800b7;
    public static final int fragment_conversion_progress_guideline_vertical_right = 0x7f0800b8;
    public static final int fragment_conversion_progress_native_ad_view = 0x7f0800b9;
    public static final int fragment_conversion_progress_progress_text_view = 0x7f0800ba;
    public static final int fragment_conversion_progress_progress_view = 0x7f0800bb;
    public static final int fragment_conversion_progress_show_results_button = 0x7f0800bc;
    public static final int fragment_conversion_progress_success_view = 0x7f0800bd;
    public static final int fragment_conversion_progress_try_again_button = 0x7f0800be;
    /**
     * fragment_conversion_result_ follows the progress_ names because 'r' sorts after 'p'. Its two
     * entries take 0xbf and 0xc0.
     */
    public static final int fragment_conversion_result_close_menu_item = 0x7f0800bf;
    public static final int fragment_conversion_result_recycler_view = 0x7f0800c0;
    /**
     * The fragment_gallery_ names fill 18 values, 0x7f0800c1 through 0x7f0800d2. The about,
     * connectivity, context_menu, grant, guideline, menu and recycler words set their order.
     */
    public static final int fragment_gallery_about_format = 0x7f0800c1;
    public static final int fragment_gallery_connectivity_view = 0x7f0800c2;
    public static final int fragment_gallery_connectivity_view_ok_button = 0x7f0800c3;
    public static final int fragment_gallery_connectivity_view_warning_text_view = 0x7f0800c4;
    public static final int fragment_gallery_context_menu_convert_item = 0x7f0800c5;
    /**
     * covert_group sorts after convert_item because the strings first differ at the third letter
     * of that word, where 'n' comes before 'v'. The name is spelled as it stands, so any code that
     * uses it has to spell it the same way.
     */
    public static final int fragment_gallery_context_menu_covert_group = 0x7f0800c6;
    public static final int fragment_gallery_context_menu_deselect_all_item = 0x7f0800c7;
    public static final int fragment_gallery_context_menu_select_all_item = 0x7f0800c8;
    public static final int fragment_gallery_context_menu_select_group = 0x7f0800c9;
    public static final int fragment_gallery_grant_permissions_button = 0x7f0800ca;
    public static final int fragment_gallery_grant_permissions_text_view = 0x7f0800cb;
    public static final int fragment_gallery_guideline_bottom = 0x7f0800cc;
    public static final int fragment_gallery_guideline_left = 0x7f0800cd;
    public static final int fragment_gallery_guideline_right = 0x7f0800ce;
    public static final int fragment_gallery_guideline_top = 0x7f0800cf;
    public static final int fragment_gallery_menu_item_info = 0x7f0800d0;
    public static final int fragment_gallery_menu_select_item = 0x7f0800d1;
    public static final int fragment_gallery_recycler_view = 0x7f0800d2;
    /**
     * The fragment_view_image_metadata_ names take 7 values, 0x7f0800d3 through 0x7f0800d9. That
     * block ends the fragment_ names before ghost_view at 0xda.
     */
    public static final int fragment_view_image_metadata_banner_view = 0x7f0800d3;
    public static final int fragment_view_image_metadata_empty_text_view = 0x7f0800d4;
    public static final int fragment_view_image_metadata_guideline_bottom = 0x7f0800d5;
    public static final int fragment_view_image_metadata_guideline_left = 0x7f0800d6;
    public static final int fragment_view_image_metadata_guideline_right = 0x7f0800d7;
    public static final int fragment_view_image_metadata_guideline_top = 0x7f0800d8;
    public static final int fragment_view_image_metadata_recycler_view = 0x7f0800d9;
    public static final int ghost_view = 0x7f0800da;
    public static final int ghost_view_holder = 0x7f0800db;
    public static final int gone = 0x7f0800dc;
    public static final int group_divider = 0x7f0800dd;
    public static final int groups = 0x7f0800de;
    public static final int headline = 0x7f0800df;
    public static final int hideable = 0x7f0800e0;
    public static final int home = 0x7f0800e1;
    public static final int homeAsUp = 0x7f0800e2;
    public static final int icon = 0x7f0800e3;
    public static final int icon_group = 0x7f0800e4;
    public static final int icon_only = 0x7f0800e5;
    public static final int ifRoom = 0x7f0800e6;
    public static final int image = 0x7f0800e7;
    public static final int imageView = 0x7f0800e8;
    /**
     * The image_metadata_item_view_ names come after imageView because uppercase 'V' sorts before
     * '_'. imageView takes 0xe8 and these two take 0xe9 and 0xea.
     */
    public static final int image_metadata_item_view_metadata_entry_name = 0x7f0800e9;
    public static final int image_metadata_item_view_metadata_entry_value = 0x7f0800ea;
    public static final int img1 = 0x7f0800eb;
    public static final int img2 = 0x7f0800ec;
    public static final int img3 = 0x7f0800ed;
    public static final int info = 0x7f0800ee;
    public static final int invisible = 0x7f0800ef;
    public static final int italic = 0x7f0800f0;
    public static final int item_touch_helper_previous_elevation = 0x7f0800f1;
    public static final int kite = 0x7f0800f2;
    public static final int labeled = 0x7f0800f3;
    public static final int largeLabel = 0x7f0800f4;
    public static final int left = 0x7f0800f5;
    public static final int light = 0x7f0800f6;
    /**
     * line1 and line3 take the neighbouring values 0xf7 and 0xf8, even though there is no line2.
     * The values follow position in the list, not the digits in the names.
     */
    public static final int line1 = 0x7f0800f7;
    public static final int line3 = 0x7f0800f8;
    public static final int linearLayout = 0x7f0800f9;
    public static final int listMode = 0x7f0800fa;
    public static final int list_item = 0x7f0800fb;
    public static final int masked = 0x7f0800fc;
    public static final int media_actions = 0x7f0800fd;
    public static final int media_view = 0x7f0800fe;
    public static final int message = 0x7f0800ff;
    public static final int middle = 0x7f080100;
    public static final int mini = 0x7f080101;
    public static final int month_grid = 0x7f080102;
    public static final int month_navigation_bar = 0x7f080103;
    public static final int month_navigation_fragment_toggle = 0x7f080104;
    public static final int month_navigation_next = 0x7f080105;
    public static final int month_navigation_previous = 0x7f080106;
    public static final int month_title = 0x7f080107;
    /**
     * The mtrl_ names fill 20 consecutive values, 0x7f080108 through 0x7f08011b. 0x11b − 0x108 + 1
     * = 20.
     */
    public static final int mtrl_calendar_day_selector_frame = 0x7f080108;
    public static final int mtrl_calendar_days_of_week = 0x7f080109;
    public static final int mtrl_calendar_frame = 0x7f08010a;
    public static final int mtrl_calendar_main_pane = 0x7f08010b;
    public static final int mtrl_calendar_months = 0x7f08010c;
    public static final int mtrl_calendar_selection_frame = 0x7f08010d;
    public static final int mtrl_calendar_text_input_frame = 0x7f08010e;
    public static final int mtrl_calendar_year_selector_frame = 0x7f08010f;
    public static final int mtrl_card_checked_layer_id = 0x7f080110;
    public static final int mtrl_child_content_container = 0x7f080111;
    public static final int mtrl_internal_children_alpha_tag = 0x7f080112;
    public static final int mtrl_picker_fullscreen = 0x7f080113;
    public static final int mtrl_picker_header = 0x7f080114;
    public static final int mtrl_picker_header_selection_text = 0x7f080115;
    public static final int mtrl_picker_header_title_and_selection = 0x7f080116;
    public static final int mtrl_picker_header_toggle = 0x7f080117;
    public static final int mtrl_picker_text_input_date = 0x7f080118;
    public static final int mtrl_picker_text_input_range_end = 0x7f080119;
    public static final int mtrl_picker_text_input_range_start = 0x7f08011a;
    public static final int mtrl_picker_title_text = 0x7f08011b;
    public static final int multiply = 0x7f08011c;
    public static final int native_ad_view = 0x7f08011d;
    public static final int navigation_header_container = 0x7f08011e;
    public static final int never = 0x7f08011f;
    public static final int noScroll = 0x7f080120;
    public static final int none = 0x7f080121;
    public static final int normal = 0x7f080122;
    public static final int notification_background = 0x7f080123;
    public static final int notification_main_column = 0x7f080124;
    public static final int notification_main_column_container = 0x7f080125;
    /**
     * off (0x126) sorts before on (0x127) because 'f' is lower than 'n'. The two values are only
     * one apart, with nothing between them.
     */
    public static final int off = 0x7f080126;
    public static final int on = 0x7f080127;
    public static final int outline = 0x7f080128;
    public static final int packed = 0x7f080129;
    public static final int parallax = 0x7f08012a;
    public static final int parent = 0x7f08012b;
    public static final int parentPanel = 0x7f08012c;
    public static final int parent_matrix = 0x7f08012d;
    public static final int password_toggle = 0x7f08012e;
    public static final int peekHeight = 0x7f08012f;
    public static final int percent = 0x7f080130;
    public static final int pin = 0x7f080131;
    public static final int primary = 0x7f080132;
    public static final int progress_circular = 0x7f080133;
    public static final int progress_horizontal = 0x7f080134;
    public static final int radio = 0x7f080135;
    public static final int rating_bar = 0x7f080136;
    /**
     * recyclerView (0x137) sorts before the recycler_item_ names because 'V' is below '_'. The
     * four recycler_item_ names then take 0x138 through 0x13b, and recycler_view_ad_footer_content
     * follows at 0x13c.
     */
    public static final int recyclerView = 0x7f080137;
    public static final int recycler_item_album_preview_image_view = 0x7f080138;
    public static final int recycler_item_album_title_text_view = 0x7f080139;
    public static final int recycler_item_check_image_view = 0x7f08013a;
    public static final int recycler_item_image_thumbnail_image_view = 0x7f08013b;
    public static final int recycler_view_ad_footer_content = 0x7f08013c;
    public static final int right = 0x7f08013d;
    public static final int right_icon = 0x7f08013e;
    public static final int right_side = 0x7f08013f;
    public static final int root = 0x7f080140;
    public static final int rounded = 0x7f080141;
    public static final int row_two = 0x7f080142;
    public static final int save_non_transition_alpha = 0x7f080143;
    public static final int save_overlay_view = 0x7f080144;
    public static final int scale = 0x7f080145;
    public static final int screen = 0x7f080146;
    public static final int scroll = 0x7f080147;
    public static final int scrollIndicatorDown = 0x7f080148;
    public static final int scrollIndicatorUp = 0x7f080149;
    public static final int scrollView = 0x7f08014a;
    public static final int scrollable = 0x7f08014b;
    public static final int searchEmptyView = 0x7f08014c;
    public static final int search_badge = 0x7f08014d;
    public static final int search_bar = 0x7f08014e;
    public static final int search_button = 0x7f08014f;
    public static final int search_close_btn = 0x7f080150;
    public static final int search_edit_frame = 0x7f080151;
    public static final int search_go_btn = 0x7f080152;
    public static final int search_mag_icon = 0x7f080153;
    public static final int search_plate = 0x7f080154;
    public static final int search_src_text = 0x7f080155;
    public static final int search_voice_btn = 0x7f080156;
    public static final int secondary = 0x7f080157;
    /**
     * selectImgBtn (0x158) comes before select_dialog_listview (0x159), again because uppercase
     * comes before '_'. selected (0x15a) comes last of the three because '_' sorts before 'e'.
     */
    public static final int selectImgBtn = 0x7f080158;
    public static final int select_dialog_listview = 0x7f080159;
    public static final int selected = 0x7f08015a;
    /**
     * shared_fab and its four longer variants take 0x15b through 0x15f. The bare name comes first
     * because it is a prefix of the others.
     */
    public static final int shared_fab = 0x7f08015b;
    public static final int shared_fab_open_image_title_view = 0x7f08015c;
    public static final int shared_fab_pick_folder_fab = 0x7f08015d;
    public static final int shared_fab_pick_folder_title_view = 0x7f08015e;
    public static final int shared_fab_pick_image_fab = 0x7f08015f;
    public static final int shortcut = 0x7f080160;
    public static final int showCustom = 0x7f080161;
    public static final int showHome = 0x7f080162;
    public static final int showTitle = 0x7f080163;
    public static final int skipCollapsed = 0x7f080164;
    public static final int slide = 0x7f080165;
    public static final int smallLabel = 0x7f080166;
    public static final int snackbar_action = 0x7f080167;
    public static final int snackbar_text = 0x7f080168;
    public static final int snap = 0x7f080169;
    public static final int snapMargins = 0x7f08016a;
    public static final int spacer = 0x7f08016b;
    public static final int split_action_bar = 0x7f08016c;
    public static final int spread = 0x7f08016d;
    public static final int spread_inside = 0x7f08016e;
    public static final int src_atop = 0x7f08016f;
    public static final int src_in = 0x7f080170;
    public static final int src_over = 0x7f080171;
    public static final int standard = 0x7f080172;
    public static final int start = 0x7f080173;
    public static final int status_bar_latest_event_content = 0x7f080174;
    public static final int stretch = 0x7f080175;
    public static final int submenuarrow = 0x7f080176;
    public static final int submit_area = 0x7f080177;
    public static final int tabMode = 0x7f080178;
    /**
     * The tag_ names run for 8 values, 0x179 through 0x180. This is where the low byte of the
     * value rolls from 0x7f to 0x80, and the numbering simply carries on.
     */
    public static final int tag_accessibility_actions = 0x7f080179;
    public static final int tag_accessibility_clickable_spans = 0x7f08017a;
    public static final int tag_accessibility_heading = 0x7f08017b;
    public static final int tag_accessibility_pane_title = 0x7f08017c;
    public static final int tag_screen_reader_focusable = 0x7f08017d;
    public static final int tag_transition_group = 0x7f08017e;
    public static final int tag_unhandled_key_event_manager = 0x7f08017f;
    public static final int tag_unhandled_key_listeners = 0x7f080180;
    public static final int test_checkbox_android_button_tint = 0x7f080181;
    public static final int test_checkbox_app_button_tint = 0x7f080182;
    /**
     * text (0x183) sorts before text2 (0x184), then textEnd, then textSpacer. That is because
     * nothing sorts before any character, and '2' (0x32) is lower than 'E' (0x45).
     */
    public static final int text = 0x7f080183;
    public static final int text2 = 0x7f080184;
    public static final int textEnd = 0x7f080185;
    public static final int textSpacerNoButtons = 0x7f080186;
    public static final int textSpacerNoTitle = 0x7f080187;
    public static final int textStart = 0x7f080188;
    public static final int textView = 0x7f080189;
    /**
     * text_input_ comes after textView because 'V' is below '_'. textinput_ comes later still
     * because '_' is below 'i'. This puts three similar spellings at separate values: 0x189, 0x18a
     * and 0x18c.
     */
    public static final int text_input_end_icon = 0x7f08018a;
    public static final int text_input_start_icon = 0x7f08018b;
    public static final int textinput_counter = 0x7f08018c;
    public static final int textinput_error = 0x7f08018d;
    public static final int textinput_helper_text = 0x7f08018e;
    public static final int time = 0x7f08018f;
    public static final int title = 0x7f080190;
    public static final int titleDividerNoCustom = 0x7f080191;
    public static final int title_template = 0x7f080192;
    /**
     * tool_bar (0x193) and toolbar (0x194) are two different fields that are one value apart. '_'
     * sorts before 'b', so the underscore spelling comes first.
     */
    public static final int tool_bar = 0x7f080193;
    public static final int toolbar = 0x7f080194;
    public static final int top = 0x7f080195;
    public static final int topPanel = 0x7f080196;
    public static final int touch_outside = 0x7f080197;
    public static final int transition_current_scene = 0x7f080198;
    public static final int transition_layout_save = 0x7f080199;
    public static final int transition_position = 0x7f08019a;
    public static final int transition_scene_layoutid_cache = 0x7f08019b;
    public static final int transition_transform = 0x7f08019c;
    public static final int triangle = 0x7f08019d;
    public static final int typeTextView = 0x7f08019e;
    public static final int unchecked = 0x7f08019f;
    public static final int uniform = 0x7f0801a0;
    public static final int unlabeled = 0x7f0801a1;
    public static final int up = 0x7f0801a2;
    public static final int useLogo = 0x7f0801a3;
    public static final int valueTextView = 0x7f0801a4;
    public static final int view_offset_helper = 0x7f0801a5;
    /**
     * The view_pager_item_ names take 7 values, 0x1a6 through 0x1ac, ordered by their next word:
     * image, metadata, see.
     */
    public static final int view_pager_item_image_decoding_progress_text_view = 0x7f0801a6;
    public static final int view_pager_item_image_error_text_view = 0x7f0801a7;
    public static final int view_pager_item_image_loading_progress_bar = 0x7f0801a8;
    public static final int view_pager_item_image_view = 0x7f0801a9;
    public static final int view_pager_item_metadata_text_view = 0x7f0801aa;
    public static final int view_pager_item_metadata_title_text_view = 0x7f0801ab;
    public static final int view_pager_item_see_metadata_button = 0x7f0801ac;
    /**
     * The last names continue the same +1 steps: visible 0x1ad, wide 0x1ae, withText 0x1af, and
     * wrap 0x1b0.
     */
    public static final int visible = 0x7f0801ad;
    public static final int wide = 0x7f0801ae;
    public static final int withText = 0x7f0801af;
    public static final int wrap = 0x7f0801b0;
    /**
     * This is the last entry, at offset 0x1b1 = 433, so the class holds 434 constants.
     * wrap_content follows wrap because wrap is its prefix. A name added after this point in sort
     * order would get 0x7f0801b2, and none of the values above would change.
     */
    public static final int wrap_content = 0x7f0801b1;
}
