/*
 * Keeps photo selection state in two slots, chosen by the current product's pick index; each slot
 * holds a selected list, a banned list, a change item and a bucket. Most getters and setters
 * resolve the slot through currentSource on every call, while getSelectedItems(int),
 * setSelectedItems and clearSlot take the slot explicitly. loadBuckets and loadItems turn
 * MediaQuery rows into bucket and item entities. saveState and restoreState carry the selected,
 * banned and change items of both slots through a Bundle, under keys suffixed with the slot
 * number; buckets are not part of that round trip.
 */
package app.gallery.state;

import android.os.Bundle;
import android.util.Log;

import app.res.pick.PickConfig;
import com.quarorix.in.activity.QuarorixInApplication;
import com.quarorix.in.entity.QuarorixGalleryBucket;
import com.quarorix.in.entity.QuarorixGalleryItem;
import media.store.CameraPaths;
import media.store.MediaQuery;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 相册选择共通业务逻辑处理类
 */
public class GallerySelectionState extends SelectionBase {

    /**
     * Log tag used by loadItems when a row's numbers cannot be parsed.
     */
    public static String TAG = "c.d.a.o.a";

    /**
     * Each array has two slots, and every index used, whether explicit or from getPickIndex, must
     * be 0 or 1 or the access throws ArrayIndexOutOfBoundsException.
     */
    private List<QuarorixGalleryItem>[] selectedItems = new ArrayList[2]; //选中的图片数据
    private List<QuarorixGalleryItem>[] banItems = new ArrayList[2]; //不可选的图片数据
    private QuarorixGalleryItem[] changeItem = new QuarorixGalleryItem[2]; //正在编辑或最后编辑的图片数据
    private QuarorixGalleryBucket[] bucket = new QuarorixGalleryBucket[2]; //图片所属相册信息

    public GallerySelectionState() {
        for(int i = 0 ; i < 2 ; i ++) {
            this.selectedItems[i] = new ArrayList<>();
            this.banItems[i] = new ArrayList<>();
            this.changeItem[i] = new QuarorixGalleryItem();
            this.bucket[i] = new QuarorixGalleryBucket();
        }
    }

    /**
     * 获得当前Picker的配置信息
     */
    private PickConfig currentSource() {
        return QuarorixInApplication.getInstance().getCurrentProduct();
    }

    /**
     * @return 取得不可选的图片
     */
    public List<QuarorixGalleryItem> getBanItems() {
        return this.banItems[this.currentSource().getPickIndex()];
    }

    /**
     * @return 取得所属相册信息
     */
    public QuarorixGalleryBucket getBucket() {
        return bucket[this.currentSource().getPickIndex()];
    }


    /**
     * Unlike the constructor, this leaves changeItem and bucket null in both slots, so getBucket
     * returns null until setBucket or restoreFromObject sets one.
     */
    public void clearAll(){
        for(int i = 0 ; i < 2 ; i ++){
            selectedItems[i].clear();
            banItems[i].clear();
            changeItem[i] = null;
            bucket[i] = null;
        }
    }

    public List<QuarorixGalleryBucket> loadBuckets() {

        List<Map<String, String>> rst = MediaQuery.queryBuckets(QuarorixInApplication.getInstance().getApplication(), false);
        List<QuarorixGalleryBucket> result = new ArrayList<>();

        if(rst != null && rst.size() > 0) {

            for(Map<String, String> map : rst) {
                QuarorixGalleryBucket bucket = new QuarorixGalleryBucket();
                bucket.setBucketId(map.get("bucket_id"));
                bucket.setBucketName(map.get("bucket_display_name"));
                bucket.setBucketThumbId(map.get("_data"));
                bucket.setOrientation(map.get("orientation"));

                // A camera bucket is inserted at index 0 so it lists first; if several rows match,
                // the last one processed ends up first.
                if(CameraPaths.cameraDirHash.equals(bucket.getBucketId())) {
                    // 当相册信息是照相时,将其搁置到List的首位
                    result.add(0, bucket);
                } else {
                    result.add(bucket);
                }
            }
        }

        return result;
    }

    /**
     * @param idx 指定图片池
     * @return 所选图片数据
     */
    public List<QuarorixGalleryItem> getSelectedItems(int idx) {
        // Only the upper bound is checked here; a negative index still throws when the array is
        // read.
        if(idx >= 2) {
            throw new ArrayIndexOutOfBoundsException("getSelGalleryItems error!");
        }
        return this.selectedItems[idx];
    }

    /**
     * 清理指定图片池的所有数据
     */
    public void clearSlot(int idx) {
        if(idx >= 2) {
            throw new ArrayIndexOutOfBoundsException("clean index error!");
        }
        selectedItems[idx].clear();
        banItems[idx].clear();
        changeItem[idx] = null;
        bucket[idx] = null;
    }

    /**
     * @param item 指定图片数据
     * @return 对比图片数据是否被禁
     */
    public boolean isBanned(QuarorixGalleryItem item) {

        for(QuarorixGalleryItem bItem : this.banItems[this.currentSource().getPickIndex()]) {
            // An item counts as banned when either its image id or its file path matches a banned
            // entry.
            boolean match = Objects.equals(bItem.getImgId(), item.getImgId()) || bItem.getFilePath().equals(item.getFilePath());
            if(match) {
                return true;
            }
        }

        return false;
    }

    /**
     * 设置指定图片池中被选中的图片
     */
    public void setSelectedItems(int idx, List<QuarorixGalleryItem> items) {
        if(idx >= 2) {
            throw new ArrayIndexOutOfBoundsException("setSelGalleryItems");
        }
        // Stores the caller's list itself, so later changes to that list show up in this slot.
        selectedItems[idx] = items;
    }

    /**
     * @param banItems 不可选的图片
     */
    public void setBanItems(List<QuarorixGalleryItem> banItems) {
        this.banItems[this.currentSource().getPickIndex()] = banItems;
    }

    /**
     * @param item 上次编辑过的图片
     */
    public void setChangeItem(QuarorixGalleryItem item) {
        this.changeItem[this.currentSource().getPickIndex()] = item;
    }

    /**
     * 从Bundle恢复上次保存的数据
     */
    public void restoreState(Bundle savedInstanceState) {

        for(int i = 0 ; i < 2 ; i ++) {
            // Expects the keys written by saveState; a missing key leaves that slot's entry null.
            // Buckets are not restored here.
            selectedItems[i] = (ArrayList<QuarorixGalleryItem>) savedInstanceState.getSerializable("selGalleryItems" + i);
            banItems[i] = (ArrayList<QuarorixGalleryItem>) savedInstanceState.getSerializable("banGalleryItems" + i);
            changeItem[i] = (QuarorixGalleryItem) savedInstanceState.getSerializable("changeGalleryItem" + i);
        }
    }

    /**
     * 使用选好的图片替换选中列表中对应的图片
     * @param baseItem 被替换的图片
     * @param changeItem 所选图片
     */
    public void replaceItem(QuarorixGalleryItem baseItem, QuarorixGalleryItem changeItem) {

        if(baseItem == null || changeItem == null) {
            return;
        }

        List<QuarorixGalleryItem> selected = this.getSelectedItems();

        // Every matching entry is replaced, not just the first; removing and inserting at the same
        // index keeps the list's order and size.
        for(int i = 0 ; i < selected.size() ; i ++) {

            QuarorixGalleryItem sItem = selected.get(i);

            if(sItem.getImgId().equals(baseItem.getImgId()) || sItem.getFilePath().equals(baseItem.getFilePath())) {
                selected.remove(i);
                selected.add(i, changeItem);
            }
        }
    }

    /**
     * @return 取得选中的图片
     */
    public List<QuarorixGalleryItem> getSelectedItems() {
        return this.selectedItems[this.currentSource().getPickIndex()];
    }

    /**
     * @param item 判断是否被选中
     */
    public boolean isSelected(QuarorixGalleryItem item) {
        // Membership uses the item's equals, not the id-or-path match that isBanned uses.
        return this.selectedItems[this.currentSource().getPickIndex()].contains(item);
    }

    /**
     * @param item 判断是否为预览模式下正在替换的图片
     */
    public boolean isPreviewSelected(QuarorixGalleryItem item) {
        return item != null && item.equals(this.changeItem[this.currentSource().getPickIndex()]);
    }

    /**
     * 设置所选的相册
     */
    public void setBucket(QuarorixGalleryBucket bucket) {
        this.bucket[this.currentSource().getPickIndex()] = bucket;
    }

    /**
     * 从传入的Bundle读取所选相册和不可选的图片
     */
    public void restoreFromObject(Object data) {
        Bundle bundle = (Bundle) data;

        // A missing bucket key leaves the slot's bucket unchanged, while a missing ban list resets
        // the slot to an empty list, so isBanned then matches nothing.
        if(bundle.containsKey("galleryBucket")) {
            this.setBucket((QuarorixGalleryBucket) bundle.getSerializable("galleryBucket"));
        }

        List<QuarorixGalleryItem> items = null;
        if(bundle.containsKey("banGalleryItems")) {
            items = (ArrayList<QuarorixGalleryItem>) bundle.getSerializable("banGalleryItems");
        }
        setBanItems(items == null ? new ArrayList<>() : items);
    }

    /**
     * 将数据保存到Bundle
     */
    public void saveState(Bundle outState) {

        for(int i = 0 ; i < 2 ; i ++) {
            // The casts require each stored list to be an ArrayList, as the constructor and
            // restore paths create.
            outState.putSerializable("selGalleryItems" + i, (ArrayList<QuarorixGalleryItem>) selectedItems[i]);
            outState.putSerializable("banGalleryItems" + i, (ArrayList<QuarorixGalleryItem>) banItems[i]);
            outState.putSerializable("changeGalleryItem" + i, changeItem[i]);
        }
    }

    /**
     * 加载指定相册
     */
    public List<QuarorixGalleryItem> loadItems(QuarorixGalleryBucket bucket, int requestCode) {
        List<QuarorixGalleryItem> result = new ArrayList<>();

        // The last query argument is true only when requestCode is 0.
        List<Map<String, String>> rst = MediaQuery.queryMedia(
                QuarorixInApplication.getInstance().getApplication()
                , bucket.getBucketId(), false,
                requestCode == 0);

        if(rst != null && rst.size() > 0) {
            for(Map<String, String> map : rst) {
                QuarorixGalleryItem item = new QuarorixGalleryItem();
                item.setImgId(map.get("_id"));
                item.setFilePath(map.get("_data"));
                item.setImgTitle(map.get("title"));

                int orientation = 0;

                // Width, height and orientation share one try, so a bad width skips the other two
                // and orientation falls back to 0. For example, a null width string makes parseInt
                // throw, leaving width and height unset.
                try {
                    item.setWidth(Integer.parseInt(map.get("width")));
                    item.setHeight(Integer.parseInt((map.get("height"))));
                    orientation = Integer.valueOf(map.get("orientation"));
                } catch (Exception e) {
                    Log.e(TAG, "getLocalAlbumSync: " + e);
                }

                item.setOrientation(orientation);

                result.add(item);
            }
        }

        return result;
    }
}
