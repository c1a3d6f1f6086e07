/*
 * Declares ten named int constants used as animation resource identifiers. Their values run
 * consecutively from 2130771982 to 2130771991, in name order, and each one is a compile-time
 * constant that Java inlines into any class that reads it.
 */
package app.resources;

public final class AnimRes {
    public static final int lofterin_fast_fade_in = 2130771982;
    public static final int lofterin_fast_fade_out = 2130771983;
    public static final int lofterin_hold = 2130771984;
    public static final int lofterin_photo_book_end_drag = 2130771985;
    public static final int lofterin_photo_book_start_drag = 2130771986;
    public static final int lofterin_photofade = 2130771987;
    public static final int lofterin_popup_window_hide = 2130771988;
    public static final int lofterin_popup_window_show = 2130771989;
    public static final int lofterin_slide_from_bottom = 2130771990;
    public static final int lofterin_slide_to_bottom = 2130771991;
}
