/*
 * Builds a fixed, in-memory catalog of sticker images grouped into eight packs, plus one cover
 * entry per pack, entirely during class initialization. The static initializer first fills
 * stickerGroups with one list per pack, then fills packCovers in the same pack order, so the two
 * lists are read side by side by index. Nothing is loaded here; each entry only records relative
 * asset path strings. Java runs the initializer before any static field is first read, so callers
 * need no setup call, but they all share and can mutate the same two lists.
 */
package app.camera;

import app.model.PackCover;
import app.model.StickerInfo;
import java.util.ArrayList;
import java.util.List;

/**
 * All data lives in the two static fields below; an instance adds nothing, since there are no
 * instance members.
 */
public class StickerCatalog {
    /**
     * Outer position is the pack index, and inner position is the sticker's number minus one; for
     * example stickerGroups.get(4) is the 遮挡 pack, whose six entries sit at positions 0 to 5 and
     * carry numbers 1 to 6. Seven packs hold ten stickers and that one holds six, so callers must
     * take sizes from the inner list rather than assume ten.
     */
    public static List<List<StickerInfo>> stickerGroups;
    /**
     * Parallel to stickerGroups: entry i names the same pack as stickerGroups.get(i) and points at
     * that pack's first sticker image, so reordering one list without the other would pair covers
     * with the wrong stickers.
     */
    public static List<PackCover> packCovers;

    static {
        // Both lists are created before any pack is added; the adds that follow append in source
        // order, and that order alone defines each pack's index.
        stickerGroups = new ArrayList<>();
        packCovers = new ArrayList<>();
        //凯小撒
        List<StickerInfo> kaixiasa_stickers = new ArrayList<>();
        // Each entry passes the pack label, a one-based number, the image path, a flag and a
        // second string. Across the whole catalog the flag is true exactly when that second string
        // is a separate image path, and false entries pass the string origin instead.
        kaixiasa_stickers.add(new StickerInfo("凯小撒", 1, "stickers/icon_sticker_apple_01.png", false, "origin"));
        // Mirrored paths insert _mirror before the two-digit suffix, so icon_sticker_apple_02.png
        // pairs with icon_sticker_apple_mirror_02.png; this pack has seven such pairs (numbers 2
        // and 4 to 9), while numbers 1, 3 and 10 use origin.
        kaixiasa_stickers.add(new StickerInfo("凯小撒", 2, "stickers/icon_sticker_apple_02.png", true, "stickers/icon_sticker_apple_mirror_02.png"));
        kaixiasa_stickers.add(new StickerInfo("凯小撒", 3, "stickers/icon_sticker_apple_03.png", false, "origin"));
        kaixiasa_stickers.add(new StickerInfo("凯小撒", 4, "stickers/icon_sticker_apple_04.png", true, "stickers/icon_sticker_apple_mirror_04.png"));
        kaixiasa_stickers.add(new StickerInfo("凯小撒", 5, "stickers/icon_sticker_apple_05.png", true, "stickers/icon_sticker_apple_mirror_05.png"));
        kaixiasa_stickers.add(new StickerInfo("凯小撒", 6, "stickers/icon_sticker_apple_06.png", true, "stickers/icon_sticker_apple_mirror_06.png"));
        kaixiasa_stickers.add(new StickerInfo("凯小撒", 7, "stickers/icon_sticker_apple_07.png", true, "stickers/icon_sticker_apple_mirror_07.png"));
        kaixiasa_stickers.add(new StickerInfo("凯小撒", 8, "stickers/icon_sticker_apple_08.png", true, "stickers/icon_sticker_apple_mirror_08.png"));
        kaixiasa_stickers.add(new StickerInfo("凯小撒", 9, "stickers/icon_sticker_apple_09.png", true, "stickers/icon_sticker_apple_mirror_09.png"));
        kaixiasa_stickers.add(new StickerInfo("凯小撒", 10, "stickers/icon_sticker_apple_10.png", false, "origin"));
        // Appended first, so this pack is index 0 and matches packCovers.get(0).
        stickerGroups.add(kaixiasa_stickers);
        //饭团君
        List<StickerInfo> fantuanjun_stickers = new ArrayList<>();
        // This pack mirrors numbers 1 to 3, 5 to 7 and 9; numbers 4, 8 and 10 pass origin.
        fantuanjun_stickers.add(new StickerInfo("饭团君", 1, "stickers/icon_sticker_onigiri_01.png", true, "stickers/icon_sticker_onigiri_mirror_01.png"));
        fantuanjun_stickers.add(new StickerInfo("饭团君", 2, "stickers/icon_sticker_onigiri_02.png", true, "stickers/icon_sticker_onigiri_mirror_02.png"));
        fantuanjun_stickers.add(new StickerInfo("饭团君", 3, "stickers/icon_sticker_onigiri_03.png", true, "stickers/icon_sticker_onigiri_mirror_03.png"));
        fantuanjun_stickers.add(new StickerInfo("饭团君", 4, "stickers/icon_sticker_onigiri_04.png", false, "origin"));
        fantuanjun_stickers.add(new StickerInfo("饭团君", 5, "stickers/icon_sticker_onigiri_05.png", true, "stickers/icon_sticker_onigiri_mirror_05.png"));
        fantuanjun_stickers.add(new StickerInfo("饭团君", 6, "stickers/icon_sticker_onigiri_06.png", true, "stickers/icon_sticker_onigiri_mirror_06.png"));
        fantuanjun_stickers.add(new StickerInfo("饭团君", 7, "stickers/icon_sticker_onigiri_07.png", true, "stickers/icon_sticker_onigiri_mirror_07.png"));
        fantuanjun_stickers.add(new StickerInfo("饭团君", 8, "stickers/icon_sticker_onigiri_08.png", false, "origin"));
        fantuanjun_stickers.add(new StickerInfo("饭团君", 9, "stickers/icon_sticker_onigiri_09.png", true, "stickers/icon_sticker_onigiri_mirror_09.png"));
        fantuanjun_stickers.add(new StickerInfo("饭团君", 10, "stickers/icon_sticker_onigiri_10.png", false, "origin"));
        // Becomes index 1.
        stickerGroups.add(fantuanjun_stickers);
        //美食
        List<StickerInfo> food_stickers = new ArrayList<>();
        // Every entry in this pack passes false with origin, so no mirror asset is referenced for
        // it; the same holds for the 情绪, 遮挡 and 修饰 packs.
        food_stickers.add(new StickerInfo("美食", 1, "stickers/icon_sticker_food_01.png", false, "origin"));
        food_stickers.add(new StickerInfo("美食", 2, "stickers/icon_sticker_food_02.png", false, "origin"));
        food_stickers.add(new StickerInfo("美食", 3, "stickers/icon_sticker_food_03.png", false, "origin"));
        food_stickers.add(new StickerInfo("美食", 4, "stickers/icon_sticker_food_04.png", false, "origin"));
        food_stickers.add(new StickerInfo("美食", 5, "stickers/icon_sticker_food_05.png", false, "origin"));
        food_stickers.add(new StickerInfo("美食", 6, "stickers/icon_sticker_food_06.png", false, "origin"));
        food_stickers.add(new StickerInfo("美食", 7, "stickers/icon_sticker_food_07.png", false, "origin"));
        food_stickers.add(new StickerInfo("美食", 8, "stickers/icon_sticker_food_08.png", false, "origin"));
        food_stickers.add(new StickerInfo("美食", 9, "stickers/icon_sticker_food_09.png", false, "origin"));
        food_stickers.add(new StickerInfo("美食", 10, "stickers/icon_sticker_food_10.png", false, "origin"));
        // Becomes index 2; its cover further down reuses the path of entry number 1 here.
        stickerGroups.add(food_stickers);
        //情绪
        List<StickerInfo> mood_stickers = new ArrayList<>();
        mood_stickers.add(new StickerInfo("情绪", 1, "stickers/icon_sticker_mood_01.png", false, "origin"));
        mood_stickers.add(new StickerInfo("情绪", 2, "stickers/icon_sticker_mood_02.png", false, "origin"));
        mood_stickers.add(new StickerInfo("情绪", 3, "stickers/icon_sticker_mood_03.png", false, "origin"));
        mood_stickers.add(new StickerInfo("情绪", 4, "stickers/icon_sticker_mood_04.png", false, "origin"));
        mood_stickers.add(new StickerInfo("情绪", 5, "stickers/icon_sticker_mood_05.png", false, "origin"));
        mood_stickers.add(new StickerInfo("情绪", 6, "stickers/icon_sticker_mood_06.png", false, "origin"));
        mood_stickers.add(new StickerInfo("情绪", 7, "stickers/icon_sticker_mood_07.png", false, "origin"));
        mood_stickers.add(new StickerInfo("情绪", 8, "stickers/icon_sticker_mood_08.png", false, "origin"));
        mood_stickers.add(new StickerInfo("情绪", 9, "stickers/icon_sticker_mood_09.png", false, "origin"));
        mood_stickers.add(new StickerInfo("情绪", 10, "stickers/icon_sticker_mood_10.png", false, "origin"));
        // Becomes index 3.
        stickerGroups.add(mood_stickers);
        //遮挡
        List<StickerInfo> shelter_stickers = new ArrayList<>();
        // Only six entries, numbered 1 to 6, unlike the ten in every other pack.
        shelter_stickers.add(new StickerInfo("遮挡", 1, "stickers/icon_sticker_shelter_01.png", false, "origin"));
        shelter_stickers.add(new StickerInfo("遮挡", 2, "stickers/icon_sticker_shelter_02.png", false, "origin"));
        shelter_stickers.add(new StickerInfo("遮挡", 3, "stickers/icon_sticker_shelter_03.png", false, "origin"));
        shelter_stickers.add(new StickerInfo("遮挡", 4, "stickers/icon_sticker_shelter_04.png", false, "origin"));
        shelter_stickers.add(new StickerInfo("遮挡", 5, "stickers/icon_sticker_shelter_05.png", false, "origin"));
        shelter_stickers.add(new StickerInfo("遮挡", 6, "stickers/icon_sticker_shelter_06.png", false, "origin"));
        // Becomes index 4, so the valid inner positions for this pack are 0 to 5.
        stickerGroups.add(shelter_stickers);
        //聚焦
        List<StickerInfo> focus_stickers = new ArrayList<>();
        // Eight of this pack's ten entries carry mirror paths; only numbers 3 and 10 use origin.
        focus_stickers.add(new StickerInfo("聚焦", 1, "stickers/icon_sticker_focus_01.png", true, "stickers/icon_sticker_focus_mirror_01.png"));
        focus_stickers.add(new StickerInfo("聚焦", 2, "stickers/icon_sticker_focus_02.png", true, "stickers/icon_sticker_focus_mirror_02.png"));
        focus_stickers.add(new StickerInfo("聚焦", 3, "stickers/icon_sticker_focus_03.png", false, "origin"));
        focus_stickers.add(new StickerInfo("聚焦", 4, "stickers/icon_sticker_focus_04.png", true, "stickers/icon_sticker_focus_mirror_04.png"));
        focus_stickers.add(new StickerInfo("聚焦", 5, "stickers/icon_sticker_focus_05.png", true, "stickers/icon_sticker_focus_mirror_05.png"));
        focus_stickers.add(new StickerInfo("聚焦", 6, "stickers/icon_sticker_focus_06.png", true, "stickers/icon_sticker_focus_mirror_06.png"));
        focus_stickers.add(new StickerInfo("聚焦", 7, "stickers/icon_sticker_focus_07.png", true, "stickers/icon_sticker_focus_mirror_07.png"));
        focus_stickers.add(new StickerInfo("聚焦", 8, "stickers/icon_sticker_focus_08.png", true, "stickers/icon_sticker_focus_mirror_08.png"));
        focus_stickers.add(new StickerInfo("聚焦", 9, "stickers/icon_sticker_focus_09.png", true, "stickers/icon_sticker_focus_mirror_09.png"));
        focus_stickers.add(new StickerInfo("聚焦", 10, "stickers/icon_sticker_focus_10.png", false, "origin"));
        // Becomes index 5.
        stickerGroups.add(focus_stickers);
        //字幕
        List<StickerInfo> title_stickers = new ArrayList<>();
        // Only numbers 2, 4 and 5 in this pack have mirror paths.
        title_stickers.add(new StickerInfo("字幕", 1, "stickers/icon_sticker_title_01.png", false, "origin"));
        title_stickers.add(new StickerInfo("字幕", 2, "stickers/icon_sticker_title_02.png", true, "stickers/icon_sticker_title_mirror_02.png"));
        title_stickers.add(new StickerInfo("字幕", 3, "stickers/icon_sticker_title_03.png", false, "origin"));
        title_stickers.add(new StickerInfo("字幕", 4, "stickers/icon_sticker_title_04.png", true, "stickers/icon_sticker_title_mirror_04.png"));
        title_stickers.add(new StickerInfo("字幕", 5, "stickers/icon_sticker_title_05.png", true, "stickers/icon_sticker_title_mirror_05.png"));
        title_stickers.add(new StickerInfo("字幕", 6, "stickers/icon_sticker_title_06.png", false, "origin"));
        title_stickers.add(new StickerInfo("字幕", 7, "stickers/icon_sticker_title_07.png", false, "origin"));
        title_stickers.add(new StickerInfo("字幕", 8, "stickers/icon_sticker_title_08.png", false, "origin"));
        title_stickers.add(new StickerInfo("字幕", 9, "stickers/icon_sticker_title_09.png", false, "origin"));
        title_stickers.add(new StickerInfo("字幕", 10, "stickers/icon_sticker_title_10.png", false, "origin"));
        // Becomes index 6.
        stickerGroups.add(title_stickers);
        //修饰
        List<StickerInfo> modify_stickers = new ArrayList<>();
        modify_stickers.add(new StickerInfo("修饰", 1, "stickers/icon_sticker_modify_01.png", false, "origin"));
        modify_stickers.add(new StickerInfo("修饰", 2, "stickers/icon_sticker_modify_02.png", false, "origin"));
        modify_stickers.add(new StickerInfo("修饰", 3, "stickers/icon_sticker_modify_03.png", false, "origin"));
        modify_stickers.add(new StickerInfo("修饰", 4, "stickers/icon_sticker_modify_04.png", false, "origin"));
        modify_stickers.add(new StickerInfo("修饰", 5, "stickers/icon_sticker_modify_05.png", false, "origin"));
        modify_stickers.add(new StickerInfo("修饰", 6, "stickers/icon_sticker_modify_06.png", false, "origin"));
        modify_stickers.add(new StickerInfo("修饰", 7, "stickers/icon_sticker_modify_07.png", false, "origin"));
        modify_stickers.add(new StickerInfo("修饰", 8, "stickers/icon_sticker_modify_08.png", false, "origin"));
        modify_stickers.add(new StickerInfo("修饰", 9, "stickers/icon_sticker_modify_09.png", false, "origin"));
        modify_stickers.add(new StickerInfo("修饰", 10, "stickers/icon_sticker_modify_10.png", false, "origin"));
        // Becomes index 7, the last pack; stickerGroups ends with eight lists holding 76 entries
        // in total.
        stickerGroups.add(modify_stickers);

        // Covers are added in the same order as the packs above, and each reuses its pack's
        // number-1 image path, so the cover at index 0 shows the same asset as
        // stickerGroups.get(0).get(0).
        packCovers.add(new PackCover("凯小撒", "stickers/icon_sticker_apple_01.png"));
        packCovers.add(new PackCover("饭团君", "stickers/icon_sticker_onigiri_01.png"));
        packCovers.add(new PackCover("美食", "stickers/icon_sticker_food_01.png"));
        packCovers.add(new PackCover("情绪", "stickers/icon_sticker_mood_01.png"));
        packCovers.add(new PackCover("遮挡", "stickers/icon_sticker_shelter_01.png"));
        packCovers.add(new PackCover("聚焦", "stickers/icon_sticker_focus_01.png"));
        packCovers.add(new PackCover("字幕", "stickers/icon_sticker_title_01.png"));
        // Eighth cover, matching the eighth pack; adding a pack means appending both its sticker
        // list and its cover at the same position in their lists.
        packCovers.add(new PackCover("修饰", "stickers/icon_sticker_modify_01.png"));


    }


}
