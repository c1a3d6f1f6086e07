/*
 * Reads and rewrites filter rows through the Select query builder. Each row carries two separate
 * enable-and-order pairs: js_flag/js_order, used by queryEnabled and resetOrder, and
 * ps_flag/ps_order, used by the preset queries, reorderItems and renumberFrom. Writers change
 * fields on FilterTable objects and persist each one with save(). renumberFrom and insertFilter
 * are synchronized on the class.
 */
package app.camera;

import com.activeandroid.query.Select;
import com.netease.loftercam.entity.filters.FilterTable;

import app.model.FilterItem;

import java.util.ArrayList;
import java.util.List;

public class FilterQuery {

    /**
     * resetOrder walks these ids in this order, and each id's position becomes its js_order, so
     * -21 gets 0 and -14 gets 10.
     */
    public static int[] filterIds = new int[] { -21, -20, -17, -16, -13, -19, -18, -8, -15, -1,
            -14 };

    public static List<FilterTable> queryEnabled() {
        return new Select()
                .from(FilterTable.class)
                .where("js_flag = ?", 1)
                .orderBy("js_order ASC")
                .execute();
    }

    /**
     * Looks up one row by fi_id; resetOrder calls it for each entry of filterIds.
     */
    private static FilterTable findById(int id) {
        return new Select().from(FilterTable.class).where("fi_id = ? ", id).executeSingle();
    }

    /**
     * Returns every row except fi_id -21, sorted by preset order whatever its ps_flag.
     */
    public static List<FilterTable> queryAllExceptFirst() {
        return new Select().from(FilterTable.class).where("fi_id <> ?", -21)
                .orderBy("ps_order ASC")
                .execute();
    }

    public static void resetOrder() {
        List<FilterTable> items = new ArrayList<FilterTable>();
        // Rows are gathered in filterIds order first so that the list index can serve as the new
        // js_order.
        for (int id : filterIds) {
            items.add(findById(id));
        }

        // Each listed filter is enabled and numbered from 0. Rows whose ids are not in filterIds
        // keep their js fields.
        for (int i = 0, size = items.size(); i < size; i++) {
            FilterTable item = items.get(i);
            item.jsFlag = 1;
            item.jsOrder = i;
            item.save();
        }
    }

    public static List<FilterTable> queryPresetsEnabled() {
        return new Select()
                .from(FilterTable.class)
                .where("ps_flag = ?", 1)
                .orderBy("ps_order ASC")
                .execute();
    }

    /**
     * The two lists are numbered separately from 1, so an enabled and a disabled filter can share
     * a ps_order and only ps_flag tells them apart. For example, enables [A, B] and disables [C]
     * give A=1, B=2 and C=1.
     */
    public static void reorderItems(List<FilterItem> enables, List<FilterItem> disables) {
        int order = 1;
        for (FilterItem fi : enables) {
            FilterTable ft = fi.getTable();
            ft.psFlag = 1;
            ft.psOrder = order++;
            ft.save();
        }
        order = 1;
        for (FilterItem fi : disables) {
            FilterTable ft = fi.getTable();
            ft.psFlag = 0;
            ft.psOrder = order++;
            ft.save();
        }
    }

    /**
     * renumberFrom - 从某个order开始往下重新排序
     * 
     * @param order 起始值，第一个条目取 order + 1
     */
    synchronized public static void renumberFrom(int order) {
        // Only enabled rows with a positive ps_order are renumbered, in their current order. For
        // example, order 3 with rows at 2, 5 and 9 gives 4, 5 and 6, while rows at 0 keep their
        // value.
        List<FilterTable> ftList = new Select()
                .from(FilterTable.class)
                .where("ps_flag = ? and ps_order > ?", 1, 0)
                .orderBy("ps_order ASC")
                .execute();
        if (ftList == null) {
            return;
        }
        for (FilterTable ft : ftList) {
            ft.psOrder = ++order;
            ft.save();
        }
    }

    /**
     * Sorting by RANDOM() before taking one row means that, when several rows share the fi_id, any
     * one of them may be returned.
     */
    public static FilterTable findRandomById(int id) {
        return new Select().from(FilterTable.class).where("fi_id = ?", id).orderBy("RANDOM()")
                .executeSingle();
    }

    /**
     * Every argument is copied onto a fresh row and inserted. No lookup for an existing row with
     * the same fi_id is made.
     */
    synchronized public static void insertFilter(String mAlgrithm, String mColor, int mFiId,
            String mName,
            int mNewFlag, String mUrl, int psFlag, int psOrder, int jsFlag, int jsOrder) {
        FilterTable filter = new FilterTable();
        filter.algorithm = mAlgrithm;
        filter.color = mColor;
        filter.name = mName;
        filter.newFlag = mNewFlag;
        filter.url = mUrl;
        filter.fiId = mFiId;
        filter.psFlag = psFlag;
        filter.jsFlag = jsFlag;
        filter.psOrder = psOrder;
        filter.jsOrder = jsOrder;
        filter.save();
    }

    /**
     * Clears newFlag only; ps_flag and js_flag stay as they are.
     */
    public static void disableFilter(FilterTable item) {
        item.newFlag = 0;
        item.save();
    }
}
