/*
 * Groups attribute numbers into named int arrays, one per component, each paired with int
 * constants that index into it, so an attribute is found as Array[Array_name]. Each index constant
 * equals its attribute's position in the array: LoopView_lofterin_textSize is 9, and LoopView[9]
 * is 0x7f0200de. Every array is in ascending numeric order, with 0x0101 values before 0x7F02 ones,
 * and its indexes count up from zero.
 */
package app.resources;

/**
 * Index constants are compile-time ints copied into calling code. An array and its indexes must
 * therefore change together, and callers must be recompiled afterwards.
 */
public final class StyleableRes {
	/**
	 * Single-entry array, so CalendarView_layoutId can only be 0.
	 */
	public static final int[] CalendarView = {
		0x7f02009d
	};
	public static final int CalendarView_layoutId = 0;
	/**
	 * The numbers 0x7f0200b1 through 0x7f0200e8 are split among Lomo, LoopView, PhotoBook and
	 * Shadow, and no number appears in two of these arrays. Lomo takes 0x7f0200c1.
	 */
	public static final int[] Lomo = {
		0x7f0200c1
	};
	public static final int Lomo_lofterin_imageBgColor = 0;
	/**
	 * Twelve entries. Slot 0 holds 0x010100af, the only value here outside 0x7F02, so the numeric
	 * order puts it first.
	 */
	public static final int[] LoopView = {
		0x010100af, 0x7f0200b2, 0x7f0200b3, 0x7f0200b4, 0x7f0200b6, 0x7f0200c2, 0x7f0200c7, 0x7f0200dc,
		0x7f0200dd, 0x7f0200de, 0x7f0200e7, 0x7f0200e8
	};
	/**
	 * Indexes 0 to 11 match the twelve slots one for one. Adding a number in the middle of the
	 * array would shift every index after it.
	 */
	public static final int LoopView_android_gravity = 0;
	public static final int LoopView_lofterin_canLoop = 1;
	public static final int LoopView_lofterin_centerTextColor = 2;
	public static final int LoopView_lofterin_centerTextLastCharColor = 3;
	public static final int LoopView_lofterin_drawItemCount = 4;
	public static final int LoopView_lofterin_initPosition = 5;
	public static final int LoopView_lofterin_lineColor = 6;
	public static final int LoopView_lofterin_textPaddingLeft = 7;
	public static final int LoopView_lofterin_textPaddingRight = 8;
	public static final int LoopView_lofterin_textSize = 9;
	public static final int LoopView_lofterin_topBottomTextColor = 10;
	public static final int LoopView_lofterin_topBottomTextLastCharColor = 11;
	/**
	 * 38 entries, all under 0x7F02. Gaps such as 0x7f0200c1, c2 and c7 are the numbers held by
	 * Lomo and LoopView.
	 */
	public static final int[] PhotoBook = {
		0x7f0200b7, 0x7f0200b8, 0x7f0200b9, 0x7f0200ba, 0x7f0200bb, 0x7f0200bc, 0x7f0200bd, 0x7f0200be,
		0x7f0200bf, 0x7f0200c0, 0x7f0200c3, 0x7f0200c4, 0x7f0200c5, 0x7f0200c6, 0x7f0200c8, 0x7f0200c9,
		0x7f0200ca, 0x7f0200cb, 0x7f0200cc, 0x7f0200cd, 0x7f0200ce, 0x7f0200cf, 0x7f0200d0, 0x7f0200d5,
		0x7f0200d6, 0x7f0200d7, 0x7f0200d8, 0x7f0200d9, 0x7f0200da, 0x7f0200db, 0x7f0200df, 0x7f0200e0,
		0x7f0200e1, 0x7f0200e2, 0x7f0200e3, 0x7f0200e4, 0x7f0200e5, 0x7f0200e6
	};
	/**
	 * Indexes run from 0 to 37 in array order. For example, PhotoBook_lofterin_photo_area_center
	 * is 20, and PhotoBook[20] is 0x7f0200ce.
	 */
	public static final int PhotoBook_lofterin_enable_hollow = 0;
	public static final int PhotoBook_lofterin_fold_bottom_side_color = 1;
	public static final int PhotoBook_lofterin_fold_cover_resid = 2;
	public static final int PhotoBook_lofterin_fold_left_side_color = 3;
	public static final int PhotoBook_lofterin_fold_right_side_color = 4;
	public static final int PhotoBook_lofterin_fold_top_side_color = 5;
	public static final int PhotoBook_lofterin_hint_text_color = 6;
	public static final int PhotoBook_lofterin_hint_wings_color = 7;
	public static final int PhotoBook_lofterin_hollow_type = 8;
	public static final int PhotoBook_lofterin_hollow_width = 9;
	public static final int PhotoBook_lofterin_layout_marginBottom = 10;
	public static final int PhotoBook_lofterin_layout_marginLeft = 11;
	public static final int PhotoBook_lofterin_layout_marginRight = 12;
	public static final int PhotoBook_lofterin_layout_marginTop = 13;
	public static final int PhotoBook_lofterin_main_title_textcolor = 14;
	public static final int PhotoBook_lofterin_main_title_textsize = 15;
	public static final int PhotoBook_lofterin_main_title_wings_color = 16;
	public static final int PhotoBook_lofterin_main_title_wings_margin = 17;
	public static final int PhotoBook_lofterin_main_title_wings_size = 18;
	public static final int PhotoBook_lofterin_photo_area_bg_color = 19;
	public static final int PhotoBook_lofterin_photo_area_center = 20;
	public static final int PhotoBook_lofterin_photo_area_height = 21;
	public static final int PhotoBook_lofterin_photo_area_width = 22;
	public static final int PhotoBook_lofterin_show_sub_title = 23;
	public static final int PhotoBook_lofterin_show_titles = 24;
	public static final int PhotoBook_lofterin_sub_title_textcolor = 25;
	public static final int PhotoBook_lofterin_sub_title_textsize = 26;
	public static final int PhotoBook_lofterin_sub_title_wings_color = 27;
	public static final int PhotoBook_lofterin_sub_title_wings_margin = 28;
	public static final int PhotoBook_lofterin_sub_title_wings_size = 29;
	public static final int PhotoBook_lofterin_titles_area_bg_color = 30;
	public static final int PhotoBook_lofterin_titles_area_bg_resid = 31;
	public static final int PhotoBook_lofterin_titles_area_frame_padding = 32;
	public static final int PhotoBook_lofterin_titles_area_height = 33;
	public static final int PhotoBook_lofterin_titles_area_width = 34;
	public static final int PhotoBook_lofterin_titles_area_y = 35;
	public static final int PhotoBook_lofterin_titles_gap = 36;
	public static final int PhotoBook_lofterin_titles_padding_lr = 37;
	/**
	 * Eleven entries: two 0x0101 values first, then nine 0x7F02 values.
	 */
	public static final int[] RecyclerView = {
		0x010100c4, 0x010100f1, 0x7f020074, 0x7f020075, 0x7f020076, 0x7f020077, 0x7f020078, 0x7f02009e,
		0x7f020106, 0x7f020112, 0x7f020118
	};
	/**
	 * Declared before the orientation index but holding the larger value. Indexes follow the
	 * array's numeric order (0x010100c4, then 0x010100f1), not the order of these lines.
	 * Reordering these declarations changes nothing, while reordering the array would break them.
	 */
	public static final int RecyclerView_android_descendantFocusability = 1;
	public static final int RecyclerView_android_orientation = 0;
	public static final int RecyclerView_fastScrollEnabled = 2;
	public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 3;
	public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 4;
	public static final int RecyclerView_fastScrollVerticalThumbDrawable = 5;
	public static final int RecyclerView_fastScrollVerticalTrackDrawable = 6;
	/**
	 * Index 7 reads 0x7f02009e, one above CalendarView's single value 0x7f02009d.
	 */
	public static final int RecyclerView_layoutManager = 7;
	public static final int RecyclerView_reverseLayout = 8;
	public static final int RecyclerView_spanCount = 9;
	public static final int RecyclerView_stackFromEnd = 10;
	/**
	 * Six entries: 0x7f0200b1, 0x7f0200b5 and 0x7f0200d1 through 0x7f0200d4.
	 */
	public static final int[] Shadow = {
		0x7f0200b1, 0x7f0200b5, 0x7f0200d1, 0x7f0200d2, 0x7f0200d3, 0x7f0200d4
	};
	public static final int Shadow_lofterin_bgColor = 0;
	public static final int Shadow_lofterin_cornerRadius = 1;
	public static final int Shadow_lofterin_shadowColor = 2;
	public static final int Shadow_lofterin_shadowRadius = 3;
	public static final int Shadow_lofterin_shadowX = 4;
	/**
	 * Index 5 reads the last slot, 0x7f0200d4. Any index of 6 or more on this array would throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final int Shadow_lofterin_shadowY = 5;
}
