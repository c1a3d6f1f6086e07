/*
 * Maps nine style names to int constants under the high half 0x7F0C. They rise by one per line
 * from 0x7F0C0168 to 0x7F0C0170, so no style number equals a layout or string number.
 */
package app.resources;

public final class StyleRes {
	public static final int districtpopwindow_anim_style = 0x7F0C0168;
	public static final int lofterin_calendar_text_style = 0x7F0C0169;
	public static final int lofterin_coupon_pop_window = 0x7F0C016A;
	public static final int lofterin_custom_toast_layout_style = 0x7F0C016B;
	public static final int lofterin_custom_toast_text_style = 0x7F0C016C;
	public static final int lofterin_progress_dialog = 0x7F0C016D;
	public static final int lofterin_search_popup_animation_style = 0x7F0C016E;
	public static final int lofterin_search_popup_animation_style_noexit = 0x7F0C016F;
	public static final int lofterin_tshirt_size_number = 0x7F0C0170;
}
