/*
 * Declares 212 named int constants used as drawable resource identifiers, numbered consecutively
 * from 2131099989 to 2131100200 in the order the names sort as strings. The class has no state or
 * methods; callers read a field and hand the number on. Every field is a compile-time constant, so
 * its value is copied into each reading class when that class is compiled, and a change here needs
 * those classes rebuilt. Because names sort character by character rather than by the numbers
 * inside them, related images are not always numbered in counting order, as the loading frames
 * show.
 */
package app.resources;

/**
 * All 212 values are distinct constant expressions, so any of them can be a case label, and a
 * switch over them has no clashing labels.
 */
public final class DrawableRes {
    /**
     * First value of the range. A field's number is 2131099989 plus its zero-based position, so
     * lofterin_address_edit, second in the list, is 2131099990.
     */
    public static final int lofterin_address_delete = 2131099989;
    public static final int lofterin_address_edit = 2131099990;
    public static final int lofterin_album_muti_selected_bg = 2131099991;
    public static final int lofterin_album_round_corner_bg = 2131099992;
    public static final int lofterin_album_selected_icon = 2131099993;
    public static final int lofterin_anim_loading = 2131099994;
    public static final int lofterin_back_close_icon = 2131099995;
    public static final int lofterin_back_close_icon_hover = 2131099996;
    /**
     * Variants of one name sit side by side because they share a prefix, here 2131099995,
     * 2131099996 and 2131099997. An offset from one to another holds only as long as no other name
     * sorts between them.
     */
    public static final int lofterin_back_close_selector = 2131099997;
    public static final int lofterin_back_nav_icon = 2131099998;
    public static final int lofterin_back_nav_icon_press = 2131099999;
    public static final int lofterin_back_nav_selector = 2131100000;
    public static final int lofterin_back_person_page_rest_selector = 2131100001;
    public static final int lofterin_bg_above_districtpicker = 2131100002;
    public static final int lofterin_bg_tshirt_size_commit_selector = 2131100003;
    public static final int lofterin_bg_tshirt_size_select_item_selector = 2131100004;
    public static final int lofterin_blog_avator_default = 2131100005;
    public static final int lofterin_bloghome_name_txt_selector = 2131100006;
    public static final int lofterin_book_cover_btn_bg = 2131100007;
    public static final int lofterin_booklist_too_small = 2131100008;
    public static final int lofterin_calendar_edit_icon = 2131100009;
    public static final int lofterin_calendar_edit_input_bg = 2131100010;
    public static final int lofterin_calendar_icon_birthday = 2131100011;
    public static final int lofterin_calendar_icon_chunjie = 2131100012;
    public static final int lofterin_calendar_icon_gift = 2131100013;
    public static final int lofterin_calendar_icon_love = 2131100014;
    public static final int lofterin_calendar_icon_qingren = 2131100015;
    public static final int lofterin_calendar_icon_qixi = 2131100016;
    public static final int lofterin_calendar_icon_shengdan = 2131100017;
    public static final int lofterin_calendar_icon_star = 2131100018;
    public static final int lofterin_calendar_indicator_normal = 2131100019;
    public static final int lofterin_calendar_item_bg = 2131100020;
    public static final int lofterin_calendar_recover_icon = 2131100021;
    public static final int lofterin_calendr_photo_bg = 2131100022;
    public static final int lofterin_common_item_selector = 2131100023;
    public static final int lofterin_confirm_btn_bg_hovered = 2131100024;
    public static final int lofterin_confirm_btn_bg_nomal = 2131100025;
    public static final int lofterin_confirm_btn_selector = 2131100026;
    public static final int lofterin_coupon_btn_selected = 2131100027;
    public static final int lofterin_coupon_btn_unselected = 2131100028;
    public static final int lofterin_coupon_card_bg_selected = 2131100029;
    public static final int lofterin_coupon_card_bg_unselect = 2131100030;
    public static final int lofterin_coupon_empty = 2131100031;
    public static final int lofterin_coupon_exchange_bg_hovered = 2131100032;
    public static final int lofterin_coupon_exchange_bg_selector = 2131100033;
    public static final int lofterin_coupon_exchange_btn_bg_nomal = 2131100034;
    public static final int lofterin_coupon_exchange_btn_text_selector = 2131100035;
    public static final int lofterin_coupon_exchange_input_bg = 2131100036;
    public static final int lofterin_coupon_exchange_text_selector = 2131100037;
    public static final int lofterin_coupon_expiry_date_bg = 2131100038;
    public static final int lofterin_coupon_icon = 2131100039;
    public static final int lofterin_coupon_selected_foot_bg = 2131100040;
    /**
     * The cover templates are numbered in step with their suffix: lofterin_cover_template_n equals
     * 2131100040 + n, so template 3 is 2131100043. This holds because every suffix is a single
     * digit.
     */
    public static final int lofterin_cover_template_1 = 2131100041;
    public static final int lofterin_cover_template_2 = 2131100042;
    public static final int lofterin_cover_template_3 = 2131100043;
    public static final int lofterin_cover_template_4 = 2131100044;
    public static final int lofterin_cover_template_5 = 2131100045;
    public static final int lofterin_custom_progressbar = 2131100046;
    public static final int lofterin_custom_toast_shape = 2131100047;
    public static final int lofterin_dashboard_common_loading = 2131100048;
    public static final int lofterin_dot_selected = 2131100049;
    public static final int lofterin_dot_unselected = 2131100050;
    public static final int lofterin_empty_icon = 2131100051;
    public static final int lofterin_exclamation_mark = 2131100052;
    public static final int lofterin_explore_item_selector = 2131100053;
    public static final int lofterin_fold_cover = 2131100054;
    public static final int lofterin_gradient_header_bg = 2131100055;
    public static final int lofterin_ic_arrow_message = 2131100056;
    public static final int lofterin_last_both_corner_item_selector = 2131100057;
    public static final int lofterin_last_left_corner_item_selector = 2131100058;
    public static final int lofterin_last_right_corner_item_selector = 2131100059;
    /**
     * The twenty-seven loading frames occupy 2131100060 to 2131100086 in string order: after _1
     * come _10 through _19, then _2, then _20 through _27, then _3 through _9. Stepping up by one
     * from lofterin_loading_1 therefore reaches frame 10, not frame 2, so to play frames in
     * counted order, list the fields by name.
     */
    public static final int lofterin_loading_1 = 2131100060;
    /**
     * Frames 10 to 19 follow directly after frame 1; frame k in this run equals 2131100051 + k, so
     * frame 15 is 2131100066.
     */
    public static final int lofterin_loading_10 = 2131100061;
    public static final int lofterin_loading_11 = 2131100062;
    public static final int lofterin_loading_12 = 2131100063;
    public static final int lofterin_loading_13 = 2131100064;
    public static final int lofterin_loading_14 = 2131100065;
    public static final int lofterin_loading_15 = 2131100066;
    public static final int lofterin_loading_16 = 2131100067;
    public static final int lofterin_loading_17 = 2131100068;
    public static final int lofterin_loading_18 = 2131100069;
    public static final int lofterin_loading_19 = 2131100070;
    /**
     * Frame 2 is twelfth in the block: 2131100060 + 11 = 2131100071.
     */
    public static final int lofterin_loading_2 = 2131100071;
    /**
     * Frames 20 to 27 follow frame 2, so frame k here is 2131100052 + k, giving 2131100072 for
     * frame 20 and 2131100079 for frame 27.
     */
    public static final int lofterin_loading_20 = 2131100072;
    public static final int lofterin_loading_21 = 2131100073;
    public static final int lofterin_loading_22 = 2131100074;
    public static final int lofterin_loading_23 = 2131100075;
    public static final int lofterin_loading_24 = 2131100076;
    public static final int lofterin_loading_25 = 2131100077;
    public static final int lofterin_loading_26 = 2131100078;
    public static final int lofterin_loading_27 = 2131100079;
    /**
     * From frame 3 on, the single-digit frames run consecutively again; frame k for 3 to 9 is
     * 2131100077 + k, so frame 9 gives 2131100086, the end of the block.
     */
    public static final int lofterin_loading_3 = 2131100080;
    public static final int lofterin_loading_4 = 2131100081;
    public static final int lofterin_loading_5 = 2131100082;
    public static final int lofterin_loading_6 = 2131100083;
    public static final int lofterin_loading_7 = 2131100084;
    public static final int lofterin_loading_8 = 2131100085;
    public static final int lofterin_loading_9 = 2131100086;
    public static final int lofterin_lomo_area_bg = 2131100087;
    public static final int lofterin_lomo_area_small_bg = 2131100088;
    public static final int lofterin_lomo_finger = 2131100089;
    public static final int lofterin_lomo_gesture_bg = 2131100090;
    public static final int lofterin_lomo_left_arrow = 2131100091;
    public static final int lofterin_lomo_page_bg = 2131100092;
    public static final int lofterin_minus_icon = 2131100093;
    public static final int lofterin_mycoupon_card_bg = 2131100094;
    public static final int lofterin_myorder_arrow_down = 2131100095;
    public static final int lofterin_myorder_arrow_up = 2131100096;
    public static final int lofterin_myorder_cancel = 2131100097;
    public static final int lofterin_myorder_delivered = 2131100098;
    public static final int lofterin_myorder_green_btn_bg = 2131100099;
    public static final int lofterin_myorder_icon = 2131100100;
    public static final int lofterin_myorder_making = 2131100101;
    public static final int lofterin_myorder_no_pay = 2131100102;
    public static final int lofterin_myorder_packup_btn_bg = 2131100103;
    public static final int lofterin_myorder_paid = 2131100104;
    public static final int lofterin_myorder_success = 2131100105;
    public static final int lofterin_myorder_trans_btn_bg = 2131100106;
    public static final int lofterin_no_remind_sel = 2131100107;
    public static final int lofterin_no_remind_unsel = 2131100108;
    public static final int lofterin_order_coupon_right_arrow = 2131100109;
    public static final int lofterin_order_dot_line1 = 2131100110;
    public static final int lofterin_order_dot_line2 = 2131100111;
    public static final int lofterin_order_list_empty = 2131100112;
    public static final int lofterin_order_minus_gray = 2131100113;
    public static final int lofterin_order_pay_channel_sel = 2131100114;
    public static final int lofterin_order_pay_restrict_hint = 2131100115;
    /**
     * ColorRes declares a field with this same name valued 2130968693. Both are plain ints, so
     * mixing them up compiles without error, and only the class qualifier separates them.
     */
    public static final int lofterin_order_pay_txt_bg = 2131100116;
    public static final int lofterin_pay_sel_window_bg = 2131100117;
    /**
     * The underscore sorts before lowercase letters, which places this name ahead of every phbc
     * and phbook name.
     */
    public static final int lofterin_ph_add_cover = 2131100118;
    public static final int lofterin_phbc_add_title = 2131100119;
    public static final int lofterin_phbc_replace = 2131100120;
    public static final int lofterin_phbc_template_2_titles_bg = 2131100121;
    public static final int lofterin_phbc_thumb_sel = 2131100122;
    public static final int lofterin_phbook_edit_border = 2131100123;
    public static final int lofterin_phbook_replace = 2131100124;
    public static final int lofterin_phbook_replace_btn = 2131100125;
    public static final int lofterin_photo_loading_failure = 2131100126;
    public static final int lofterin_photo_upload_progressbar = 2131100127;
    public static final int lofterin_photobook_bg_cover = 2131100128;
    public static final int lofterin_photobook_bg_empty = 2131100129;
    public static final int lofterin_photobook_bg_left = 2131100130;
    public static final int lofterin_photobook_bg_right = 2131100131;
    public static final int lofterin_photobook_bg_tail_page = 2131100132;
    /**
     * In each selected, selector and unselected trio the selector lands in the middle, because
     * "selecte" sorts before "selecto" and "unselected" starts with u. Here the trio takes
     * 2131100133, 2131100134 and 2131100135.
     */
    public static final int lofterin_picker_album_selected = 2131100133;
    public static final int lofterin_picker_album_selector = 2131100134;
    public static final int lofterin_picker_album_unselected = 2131100135;
    public static final int lofterin_picker_quarorix_selected = 2131100136;
    public static final int lofterin_picker_quarorix_selector = 2131100137;
    public static final int lofterin_picker_quarorix_unselected = 2131100138;
    public static final int lofterin_picker_txt_selector = 2131100139;
    public static final int lofterin_plus_icon = 2131100140;
    public static final int lofterin_png_notice = 2131100141;
    public static final int lofterin_popup_nav_photo_selector = 2131100142;
    public static final int lofterin_popup_reblog_selector = 2131100143;
    public static final int lofterin_popup_window_corner = 2131100144;
    public static final int lofterin_popup_window_selector = 2131100145;
    public static final int lofterin_product_detail_txt_bg1 = 2131100146;
    public static final int lofterin_product_detail_txt_bg2 = 2131100147;
    /**
     * ColorRes also declares this name, with the value 2130968707. Statically importing both
     * classes makes the simple name ambiguous, so qualify it with its class.
     */
    public static final int lofterin_product_number_ctrl = 2131100148;
    public static final int lofterin_progress_webview_drawable = 2131100149;
    public static final int lofterin_progressbar = 2131100150;
    public static final int lofterin_progressbar_icon = 2131100151;
    public static final int lofterin_pshell_dash_divider = 2131100152;
    public static final int lofterin_pull2refresh_footer_loading_progress = 2131100153;
    public static final int lofterin_pull2refresh_sample_footer_loading = 2131100154;
    public static final int lofterin_refresh_background_selector = 2131100155;
    public static final int lofterin_refresh_icon = 2131100156;
    public static final int lofterin_replace_photo_icon = 2131100157;
    public static final int lofterin_restrict_product_txt_bg = 2131100158;
    public static final int lofterin_round_shape = 2131100159;
    public static final int lofterin_tab_gradient_bg = 2131100160;
    public static final int lofterin_tb_btn_popup = 2131100161;
    public static final int lofterin_tb_btn_popup_hover = 2131100162;
    public static final int lofterin_toast_tip_error = 2131100163;
    public static final int lofterin_toast_tip_ok = 2131100164;
    public static final int lofterin_too_small_photo = 2131100165;
    public static final int lofterin_tshirt_background_man = 2131100166;
    public static final int lofterin_tshirt_background_woman = 2131100167;
    public static final int lofterin_tshirt_btn_add = 2131100168;
    /**
     * These three take 2131100169 to 2131100171 in the order of their letters d, e and h, not in
     * any order of state.
     */
    public static final int lofterin_tshirt_btn_commit_disable = 2131100169;
    public static final int lofterin_tshirt_btn_commit_enable = 2131100170;
    public static final int lofterin_tshirt_btn_commit_hovered = 2131100171;
    public static final int lofterin_tshirt_btn_cut = 2131100172;
    public static final int lofterin_tshirt_commit_text_selector = 2131100173;
    public static final int lofterin_tshirt_dash_divider = 2131100174;
    public static final int lofterin_tshirt_gesture = 2131100175;
    public static final int lofterin_tshirt_gradient_bg = 2131100176;
    public static final int lofterin_tshirt_gridview = 2131100177;
    public static final int lofterin_tshirt_init = 2131100178;
    public static final int lofterin_tshirt_init_button_selector = 2131100179;
    public static final int lofterin_tshirt_init_hover = 2131100180;
    public static final int lofterin_tshirt_man_selected = 2131100181;
    public static final int lofterin_tshirt_man_selector = 2131100182;
    public static final int lofterin_tshirt_man_unselected = 2131100183;
    public static final int lofterin_tshirt_size_table_close = 2131100184;
    public static final int lofterin_tshirt_size_table_open = 2131100185;
    public static final int lofterin_tshirt_thumb_man = 2131100186;
    public static final int lofterin_tshirt_thumb_woman = 2131100187;
    public static final int lofterin_tshirt_titlebar_gradient_bg = 2131100188;
    public static final int lofterin_tshirt_woman_selected = 2131100189;
    public static final int lofterin_tshirt_woman_selector = 2131100190;
    public static final int lofterin_tshirt_woman_unselected = 2131100191;
    public static final int lofterin_upload_photo_again = 2131100192;
    public static final int lofterin_upload_photo_success = 2131100193;
    public static final int lofterin_upload_retry_btn_selector = 2131100194;
    public static final int lofterin_wall_8 = 2131100195;
    public static final int lofterin_wash_photo_foot = 2131100196;
    public static final int lofterin_webview_refresh_btn_selector = 2131100197;
    public static final int lofterin_wheel_val = 2131100198;
    public static final int lofterin_wxpay_icon = 2131100199;
    /**
     * Last field. The count 2131100200 − 2131099989 + 1 = 212 matches the number of fields, so the
     * range has no gaps.
     */
    public static final int lofterin_zhifubao_icon = 2131100200;
}
