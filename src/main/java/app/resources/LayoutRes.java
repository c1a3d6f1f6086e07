/*
 * Maps each layout name to one int constant, for code that picks a layout by number. All values
 * share the high half 0x7F09, and the low half strictly increases as the names run in alphabetical
 * order, from 0x7F09003D for calendar_item up to 0x7F0900A6 for the last entry. That gives 78
 * constants. There are no methods and no state besides these compile-time values.
 */
package app.resources;

/**
 * Final, with only static members, so it is used through its constants and never subclassed. Each
 * constant is a compile-time int that Java copies into any class reading it. Code that uses these
 * values must therefore be recompiled whenever a number here changes.
 */
public final class LayoutRes {
	/**
	 * The four calendar_ entries run from 0x7F09003D to 0x7F090040 with no step skipped. They sort
	 * ahead of every lofterin_ entry.
	 */
	public static final int calendar_item = 0x7F09003D;
	public static final int calendar_row = 0x7F09003E;
	public static final int calendar_view = 0x7F09003F;
	public static final int calendar_view_edit = 0x7F090040;
	/**
	 * Here the low half jumps from 0x0040 to 0x005D rather than to 0x0041. An offset added to a
	 * calendar_ value therefore never reaches a lofterin_ value. From this line to the end, each
	 * value is exactly one above the line before: 74 entries covering 0x7F09005D through
	 * 0x7F0900A6.
	 */
	public static final int lofterin_address_add_layout = 0x7F09005D;
	public static final int lofterin_address_manage_headview = 0x7F09005E;
	public static final int lofterin_address_manage_item = 0x7F09005F;
	public static final int lofterin_address_manage_layout = 0x7F090060;
	public static final int lofterin_album_gallery_image_item = 0x7F090061;
	public static final int lofterin_album_gallery_image_subitem = 0x7F090062;
	public static final int lofterin_album_gallery_sync_item = 0x7F090063;
	public static final int lofterin_album_item = 0x7F090064;
	public static final int lofterin_brower = 0x7F090065;
	public static final int lofterin_calendar_edit = 0x7F090066;
	public static final int lofterin_calendar_edit_layout = 0x7F090067;
	public static final int lofterin_calendar_list = 0x7F090068;
	public static final int lofterin_calendar_list_header = 0x7F090069;
	public static final int lofterin_calendar_month_item = 0x7F09006A;
	public static final int lofterin_calendar_pick_layout = 0x7F09006B;
	public static final int lofterin_common_edit_layout = 0x7F09006C;
	public static final int lofterin_common_list = 0x7F09006D;
	public static final int lofterin_confirm_window = 0x7F09006E;
	public static final int lofterin_confirm_window_no_cancel = 0x7F09006F;
	public static final int lofterin_container = 0x7F090070;
	public static final int lofterin_content_frame = 0x7F090071;
	public static final int lofterin_coupon_convert_dialog_layout = 0x7F090072;
	public static final int lofterin_coupon_enter_layout = 0x7F090073;
	public static final int lofterin_coupon_item_headview = 0x7F090074;
	/**
	 * Coupon rows come in three numbers one apart: headview 0x7F090074, this one 0x7F090075 and
	 * select_mode 0x7F090076. Code that chooses a row by mode should name the constant rather than
	 * add to a neighbour.
	 */
	public static final int lofterin_coupon_item_nomal_mode = 0x7F090075;
	public static final int lofterin_coupon_item_select_mode = 0x7F090076;
	public static final int lofterin_coupon_select_layout = 0x7F090077;
	public static final int lofterin_crop_lomo_layout = 0x7F090078;
	public static final int lofterin_crop_phbook_layout = 0x7F090079;
	public static final int lofterin_custom_toast = 0x7F09007A;
	public static final int lofterin_distric_pw_layout = 0x7F09007B;
	public static final int lofterin_edit_tshirt_layout = 0x7F09007C;
	public static final int lofterin_empty = 0x7F09007D;
	public static final int lofterin_empty_loading_layout = 0x7F09007E;
	public static final int lofterin_fragment_picker = 0x7F09007F;
	public static final int lofterin_imageview = 0x7F090080;
	public static final int lofterin_include_optionspicker = 0x7F090081;
	/**
	 * These are plain ints, so the compiler cannot stop a layout number from being passed where a
	 * string or style number is expected. Only the high half 0x7F09 distinguishes them from the
	 * other classes' values.
	 */
	public static final int lofterin_line_separator_1px = 0x7F090082;
	public static final int lofterin_loading_layout = 0x7F090083;
	public static final int lofterin_loadingview = 0x7F090084;
	public static final int lofterin_lomo_card_list = 0x7F090085;
	public static final int lofterin_lomo_card_list_item = 0x7F090086;
	public static final int lofterin_lomo_gesture_tip = 0x7F090087;
	public static final int lofterin_myorder_item = 0x7F090088;
	public static final int lofterin_nav_bar = 0x7F090089;
	public static final int lofterin_order_info_unit = 0x7F09008A;
	public static final int lofterin_order_pay_layout = 0x7F09008B;
	public static final int lofterin_pay_sel_window = 0x7F09008C;
	public static final int lofterin_phbc_edit = 0x7F09008D;
	public static final int lofterin_photobook_bg_item = 0x7F09008E;
	public static final int lofterin_photobook_content_item = 0x7F09008F;
	public static final int lofterin_photobook_cover = 0x7F090090;
	public static final int lofterin_photobook_empty_head = 0x7F090091;
	public static final int lofterin_photobook_list_cover = 0x7F090092;
	public static final int lofterin_photobook_list_layout = 0x7F090093;
	public static final int lofterin_picker_home = 0x7F090094;
	public static final int lofterin_popup_window = 0x7F090095;
	public static final int lofterin_product_detail = 0x7F090096;
	public static final int lofterin_product_list = 0x7F090097;
	public static final int lofterin_product_list_header = 0x7F090098;
	public static final int lofterin_progress_item = 0x7F090099;
	public static final int lofterin_progressbar_item = 0x7F09009A;
	public static final int lofterin_pshell_item = 0x7F09009B;
	public static final int lofterin_pshell_layout = 0x7F09009C;
	public static final int lofterin_pshell_select_layout = 0x7F09009D;
	public static final int lofterin_pull2refresh_def_loading = 0x7F09009E;
	public static final int lofterin_refresh_recyclerview = 0x7F09009F;
	public static final int lofterin_tshirt_gesture_tip = 0x7F0900A0;
	public static final int lofterin_tshirt_info_table_row = 0x7F0900A1;
	public static final int lofterin_tshirt_size_pop_layout = 0x7F0900A2;
	public static final int lofterin_tshirt_size_select_item = 0x7F0900A3;
	public static final int lofterin_tshirt_size_select_layout = 0x7F0900A4;
	public static final int lofterin_upload_photo_layout = 0x7F0900A5;
	/**
	 * Highest value in the class. A name placed after it alphabetically would need a number above
	 * 0x7F0900A6 to keep the ascending order.
	 */
	public static final int lofterin_year_month_pick_layout = 0x7F0900A6;
}
