/*
 * A static, mutable list of two share entries, each a label string and an icon selector, filled
 * once when the class loads in the order added.
 */
package app.camera;

import com.ezxr.loftercam.R;

import java.util.ArrayList;

import app.model.ShareItem;

public class ShareItemList {
    public static ArrayList<ShareItem> shareItems = new ArrayList<>();

    static {
        shareItems.add(new ShareItem(R.string.share_quarorix, R.drawable.icon_share_quarorix_selector));
        shareItems.add(new ShareItem(R.string.share_more, R.drawable.icon_share_more_selector));
    }
}
