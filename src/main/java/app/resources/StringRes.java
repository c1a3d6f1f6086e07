/*
 * Maps four string names to int constants under the high half 0x7F0B. The three lofterin_ entries
 * are contiguous from 0x7F0B0081.
 */
package app.resources;

public final class StringRes {
	public static final int app_title = 0x7F0B0039;
	public static final int lofterin_address_district_hint = 0x7F0B0081;
	public static final int lofterin_button_enter = 0x7F0B0082;
	public static final int lofterin_txt_cache_deleting = 0x7F0B0083;
}
