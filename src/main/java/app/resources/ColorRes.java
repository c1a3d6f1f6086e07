/*
 * Declares seventy named int constants used as color resource identifiers. Each value is one
 * greater than the one before it, in the order the names sort as strings, from 2130968653 to
 * 2130968722. The class holds no state or methods; callers read a field and pass the number on.
 * Every field is a static final int set from a literal, so Java copies the value into each reading
 * class at compile time, and a changed number reaches those classes only when they are recompiled.
 */
package app.resources;

/**
 * Each value is a constant expression, so any field may serve as a case label in a switch, and no
 * two fields here share a value.
 */
public final class ColorRes {
    /**
     * A field's value is 2130968653 plus its zero-based position; for example lofterin_black,
     * third in the list, is 2130968653 + 2 = 2130968655.
     */
    public static final int lofterin_address_item_devide_line = 2130968653;
    public static final int lofterin_background = 2130968654;
    public static final int lofterin_black = 2130968655;
    public static final int lofterin_blog_gallery_bucket_name = 2130968656;
    public static final int lofterin_blue = 2130968657;
    public static final int lofterin_calendar_bg = 2130968658;
    public static final int lofterin_calendar_color_red = 2130968659;
    public static final int lofterin_calendar_input_text = 2130968660;
    public static final int lofterin_calendar_title_txt_color_selector = 2130968661;
    public static final int lofterin_calendar_trans97 = 2130968662;
    /**
     * Digits sort before letters in character order, so color_111, color_444 and color_999 take
     * 2130968663 to 2130968665, ahead of color_confirm_ok.
     */
    public static final int lofterin_color_111 = 2130968663;
    public static final int lofterin_color_444 = 2130968664;
    public static final int lofterin_color_999 = 2130968665;
    public static final int lofterin_color_confirm_ok = 2130968666;
    public static final int lofterin_color_content_gray = 2130968667;
    public static final int lofterin_common_bg = 2130968668;
    public static final int lofterin_common_green = 2130968669;
    public static final int lofterin_common_green_hover = 2130968670;
    public static final int lofterin_common_item_hover = 2130968671;
    public static final int lofterin_cover_btn_txt_color = 2130968672;
    public static final int lofterin_cover_picker_bg = 2130968673;
    public static final int lofterin_empty_bg = 2130968674;
    public static final int lofterin_empty_divider = 2130968675;
    public static final int lofterin_empty_txt = 2130968676;
    public static final int lofterin_explore_major_font = 2130968677;
    public static final int lofterin_global_textcolor_AAAAAA = 2130968678;
    public static final int lofterin_green = 2130968679;
    public static final int lofterin_interest_title_text = 2130968680;
    public static final int lofterin_item_bg = 2130968681;
    public static final int lofterin_item_music_bg = 2130968682;
    public static final int lofterin_liaotian_txt_color = 2130968683;
    public static final int lofterin_liaotian_txt_color_trans_half = 2130968684;
    public static final int lofterin_menu_gap_color = 2130968685;
    public static final int lofterin_normal_text_font = 2130968686;
    public static final int lofterin_normal_text_font_trans_half = 2130968687;
    /**
     * A name and the longer names that extend it sit together; here the plain, _hover and
     * _trans_half forms take 2130968688, 2130968689 and 2130968690.
     */
    public static final int lofterin_normal_textcolor = 2130968688;
    public static final int lofterin_normal_textcolor_hover = 2130968689;
    public static final int lofterin_normal_textcolor_trans_half = 2130968690;
    public static final int lofterin_normal_time_textcolor = 2130968691;
    public static final int lofterin_order_pay_border_color = 2130968692;
    /**
     * DrawableRes has a field with this same name holding 2131100116. Both are plain ints, so
     * passing the wrong one compiles without complaint, and only the class qualifier tells them
     * apart.
     */
    public static final int lofterin_order_pay_txt_bg = 2130968693;
    public static final int lofterin_order_pay_txt_bg_hover = 2130968694;
    public static final int lofterin_pay_sel_window_title_bg = 2130968695;
    public static final int lofterin_phbc_clip_title_hint_color = 2130968696;
    public static final int lofterin_phbc_edit_cancel_color = 2130968697;
    public static final int lofterin_phbc_edit_main_hint_color = 2130968698;
    public static final int lofterin_phbc_edit_ok_color = 2130968699;
    public static final int lofterin_photo_upload_progress_color = 2130968700;
    public static final int lofterin_popup_btn_hover = 2130968701;
    public static final int lofterin_popup_window_bg = 2130968702;
    public static final int lofterin_post_photo_bg = 2130968703;
    public static final int lofterin_product_detail_txt_color = 2130968704;
    public static final int lofterin_product_detail_txt_color_hover = 2130968705;
    public static final int lofterin_product_detail_txt_color_selector = 2130968706;
    /**
     * DrawableRes also declares this name, with the value 2131100148. If both classes are
     * statically imported, the simple name becomes ambiguous, so refer to it with its class.
     */
    public static final int lofterin_product_number_ctrl = 2130968707;
    public static final int lofterin_red = 2130968708;
    public static final int lofterin_refresh_text_color = 2130968709;
    public static final int lofterin_restrict_product_txt = 2130968710;
    public static final int lofterin_trans = 2130968711;
    public static final int lofterin_tshirt_pop_window_bg = 2130968712;
    public static final int lofterin_tshirt_size_select_commit_btn_enable_color = 2130968713;
    public static final int lofterin_tshirt_size_select_commit_btn_hovered_color = 2130968714;
    public static final int lofterin_upload_retry_txt_color = 2130968715;
    public static final int lofterin_webview_refresh_btn_color = 2130968716;
    public static final int lofterin_webview_refresh_btn_color_hover = 2130968717;
    public static final int lofterin_wheel_timebtn_pre = 2130968718;
    public static final int lofterin_white_95 = 2130968719;
    public static final int lofterin_white_opacity = 2130968720;
    public static final int lofterin_white_trans_88 = 2130968721;
    /**
     * Last color identifier. The range from 2130968653 to 2130968722 does not overlap the
     * animation or drawable constants, so a value alone shows which class declared it.
     */
    public static final int lofterin_white_trans_half = 2130968722;
}
