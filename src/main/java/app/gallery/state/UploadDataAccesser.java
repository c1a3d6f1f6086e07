/*
 * Tracks photos queued for upload, indexed by image id and grouped by upload group id, with a
 * count of groups whose upload is complete. setItems is the entry point: it merges incoming items
 * with earlier ones, rebuilds the groups, re-counts finished work and rebuilds the id index
 * through restoreItems. The per-image methods such as getGroupState, getGroupProgress,
 * updateProgress and updateState find an image's group through that index. They therefore work
 * only for ids present in the last list passed to setItems. State 2 together with a non-empty
 * NosUrl is treated as finished.
 */
package app.gallery.state;

import android.text.TextUtils;
import android.util.Log;

import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.entity.UploadGalleryGroup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class UploadDataAccesser extends SelectionBase {

    private List<QuarorixGalleryItem> items; //需上传图片的数据
    /**
     * Filled only by restoreItems from the items list; updateItem can later swap the value for an
     * existing key.
     */
    private Map<String, QuarorixGalleryItem> itemsById; //当前图片ID及对应数据

    /**
     * Insertion order keeps groups in the order their first item appears in the list given to
     * setItems.
     */
    private LinkedHashMap<String, UploadGalleryGroup> groups; //上传文件对应各组的状况

    /**
     * Raised by markGroupDone each time a group reports complete after a success; reset to 0 by
     * clearAll and setItems.
     */
    private int successCount; // 已完成上传的分组数量

    public int getSuccessCount(){
        return this.successCount;
    }

    /**
     * @return 需上传图片的数据
     */
    public List<QuarorixGalleryItem> getItems(){
        return this.items;
    }

    /**
     * 整理堆栈状态
     */
    public UploadDataAccesser(){
        super();
        this.items = new ArrayList<>();
        this.itemsById = new ConcurrentHashMap<>();
        this.groups = new LinkedHashMap<>();
    }

    /**
     * 清理堆栈
     */
    public void clearAll(){
        this.items.clear();
        this.itemsById.clear();
        this.successCount = 0;
    }

    public boolean isAllUploaded() {
        boolean result = true;

        // An empty index yields true; a single item that is not in state 2 or lacks a NosUrl makes
        // the result false.
        for (Map.Entry<String, QuarorixGalleryItem> entry : this.itemsById.entrySet()) {
            QuarorixGalleryItem item = entry.getValue();
            if (item.getState() != 2 || TextUtils.isEmpty(item.getNosUrl())) {
                result = false;
                break;
            }
        }

        Log.d("UploadPhotoDataAccesser", "isUploadSuccessfully: " + result);

        return result;
    }

    public int getGroupState(String imgId) {
        String groupId = this.getGroupId(imgId);
        // An unknown image id gives a null item in getGroupId, which then throws
        // NullPointerException.
        return this.groups.get(groupId).getState();
    }

    /**
     * @return 取得上传分组的数据
     */
    public List<UploadGalleryGroup> getGroups() {
        // Returns a new list, so callers cannot reorder the group map through it.
        return new ArrayList<>(this.groups.values());
    }

    /**准备要上传的图片的数据
     * @param items
     */
    public void setItems(List<QuarorixGalleryItem> items) {
        if (items == null) return;

        // Every incoming entry that isSameCrop matches to an earlier item is replaced by that
        // earlier object, which keeps the earlier object's upload state. Before the swap, the
        // earlier object takes the new wash number and thumbnail path, and also the new group id
        // when both ids are set and differ.
        for (int i = 0; i < this.items.size(); i++) {
            // 重复获得时进行替换
            QuarorixGalleryItem galleryItem = this.items.get(i);

            for (int j = 0; j < items.size(); j++) {
                QuarorixGalleryItem item = items.get(j);

                if (QuarorixGalleryItem.isSameCrop(item, galleryItem)) {
                    // 取得新的上传信息
                    if (item.getWashNum() != galleryItem.getWashNum()) {
                        galleryItem.setWashNum(item.getWashNum());
                    }

                    if (item.getThumbFilePath() != galleryItem.getThumbFilePath()) {
                        galleryItem.setThumbFilePath(item.getThumbFilePath());
                    }

                    if (item.getUploadGroupImgId() != null
                            && galleryItem.getUploadGroupImgId() != null
                            && !item.getUploadGroupImgId().equals(galleryItem.getUploadGroupImgId())) {
                        galleryItem.setUploadGroupImgId(item.getUploadGroupImgId());
                    }

                    // This writes into the caller's list, which then becomes this.items.
                    items.set(j, galleryItem);
                }
            }
        }

        // 组信息重新整理并分配
        this.groups = new LinkedHashMap<String, UploadGalleryGroup>();
        // An item without a group id gets its own image id as its group id. For example, A and C
        // with none and B with group A give group A holding A and B, and group C holding C.
        for (int i = 0; i < items.size(); i++) {
            QuarorixGalleryItem item = items.get(i);
            String groupId = item.getUploadGroupImgId();

            if (groupId == null) {
                groupId = item.getImgId();
                item.setUploadGroupImgId(groupId);
            }

            UploadGalleryGroup group = this.groups.get(groupId);

            if (group == null) {
                ArrayList<QuarorixGalleryItem> galleryItems = new ArrayList<QuarorixGalleryItem>();
                galleryItems.add(item);
                group = new UploadGalleryGroup(galleryItems);
                this.groups.put(groupId, group);

            } else {
                group.getGalleryItems().add(item);
            }
        }

        this.items = items;
        this.itemsById.clear();

        this.successCount = 0;

        // 遍历已上传完成的图片
        for (QuarorixGalleryItem item : items) {
            if (!TextUtils.isEmpty(item.getNosUrl())) {
                if (item.getState() == 2) {
                    this.markGroupDone(item.getUploadGroupImgId());
                    this.markFinished(item);
                }
            }
        }

        // 恢复最新状态
        this.restoreItems(null);
    }

    /**
     * @param imgId 根据ID取得分配情况
     * @return 取得对应分组
     */
    public String getGroupId(String imgId) {
        QuarorixGalleryItem item = this.getItem(imgId);
        return item.getUploadGroupImgId();
    }

    public int getGroupCount() {
        Set<String> groupIds = this.groups.keySet();
        return groupIds.size();
    }

    /**
     * @param groupId 根据组ID获得数据
     * @return 对应数据
     */
    public UploadGalleryGroup getGroup(String groupId) {
        return this.groups.get(groupId);
    }

    /**
     * @param imgId 根据图片ID获得上传百分比的进度
     * @return 进度百分比
     */
    public int getGroupProgress(String imgId) {
        return this.groups.get(this.getGroupId(imgId)).getProgress();
    }

    /**
     * 上传完成后,对组信息或上传完成数量的变更
     * @param groupId
     */
    public void markGroupDone(String groupId) {
        UploadGalleryGroup group = this.groups.get(groupId);
        group.incSucNumber();

        if (group.isCompleteUpload()) {

            // 告知已完成上传
            group.setState(2);
            ++this.successCount;
        }
    }

    public QuarorixGalleryItem getItem(String key) {
        return this.itemsById.get(key);
    }

    /**
     * 根据键名替换已有的图片数据
     */
    public void updateItem(String key, Object value) {
        // Only an existing key with a QuarorixGalleryItem value is replaced; anything else is
        // ignored. The items list keeps the old object.
        boolean set = QuarorixGalleryItem.class.isInstance(value) && this.itemsById.containsKey(key);

        if (set) {
            this.itemsById.put(key, (QuarorixGalleryItem) value);
        }
    }

    public void restoreItems(Object data) {
        for (QuarorixGalleryItem item : this.items) {
            // 未上传完成
            if (TextUtils.isEmpty(item.getNosUrl())) {
                // 此上传图片进行未定义状态
                item.setState(0);
                item.setProgress(-1);
            }
            this.itemsById.put(item.getImgId(), item);
        }
    }

    /**
     * 将未上传完成的图片(或指定位置的图片)状态置0
     * @param position -1 表示全部
     */
    public void resetState(int position) {
        // -1 resets every item and group not in state 2. Any other position resets just that item,
        // even one in state 2, and an out-of-range position does nothing.
        if (position == -1) {
            for (QuarorixGalleryItem item : this.items) {
                if (item.getState() != 2) {
                    // 未完成情况下置0
                    item.setState(0);
                }
            }
            for (UploadGalleryGroup group : this.groups.values()) {
                if (group.getState() != 2) {
                    group.setState(0);
                }
            }
        } else {
            if (position >= 0 && position < this.items.size()) {
                this.items.get(position).setState(0);
            }
        }
    }

    public void updateProgress(String imgId, int progress, int state) {
        this.groups.get(this.getGroupId(imgId)).updateProgress(imgId, progress, state);
    }


    private void markFinished(QuarorixGalleryItem item) {
        // Requires the item's group to exist, as it does after the regrouping in setItems.
        this.groups.get(item.getUploadGroupImgId()).addFinishStateItem(item.getImgId());
    }

    public void updateState(String imgId, int state) {
        this.groups.get(this.getGroupId(imgId)).updateState(state);
    }
}
