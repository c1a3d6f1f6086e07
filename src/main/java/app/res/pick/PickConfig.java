/*
 * Base for per-product picker settings. It holds two PickerConfig slots and an index naming the
 * active one, and every hint, size check and title goes through getCurConfig(), so changing the
 * index switches them all together. Subclasses fill slots in their constructors with setCurConfig
 * or setConfigAt and override the hints or checks they need. setPickIndex also writes the index to
 * the SDK config and saves it. initLibrary refreshes the session and starts background cache
 * clearing.
 */
package app.res.pick;

import android.content.Context;

import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.entity.ProductInfo;
import com.quarorix.in.picker.PickerConfig;
import com.quarorix.in.sdk.QuarorixInSDK;
import com.quarorix.in.util.AppUtils;
import com.quarorix.in.util.CacheFileUtils;

/**
 * 选择页面配置
 */
public abstract class PickConfig implements PickActivityProvider {
    /**
     * 当前选择的配置索引
     */
    protected int pickIndex = 0;
    
    /**
     * 选择图片配置
     */
    protected PickerConfig[] configs = new PickerConfig[2];
    
    /**
     * tag
     */
    protected String tag;
    
    /**
     * 产品信息
     */
    protected ProductInfo productInfo;
    
    /**
     * 构造器
     */
    public PickConfig() {
        // Both slots start as empty configs, so getCurConfig never returns null, even for
        // subclasses that only fill slot 0.
        for (int i = 0; i < configs.length; i++) {
            configs[i] = new PickerConfig() {
                @Override
                public void configure() {}
            };
        }
    }
    
    /**
     * 设置当前索引的配置
     */
    public void setCurConfig(PickerConfig config) {
        // Writes to whichever slot pickIndex names. When called from a subclass constructor, that
        // is slot 0.
        configs[pickIndex] = config;
    }
    
    /**
     * 设置指定索引的配置
     */
    public void setConfigAt(int index, PickerConfig config) {
        // With two slots, an index of 2 or more throws here; the message is the same as in
        // setPickIndex.
        if (index >= configs.length) {
            throw new ArrayIndexOutOfBoundsException("setPickConfig error!");
        }
        
        configs[index] = config;
    }
    
    /**
     *设置选择索引
     */
    public void setPickIndex(int pickIndex) {
        if (pickIndex >= configs.length) {
            throw new ArrayIndexOutOfBoundsException("setPickConfig error!");
        }
        this.pickIndex = pickIndex;
        // The index is stored locally first, then copied into the SDK config, which is saved at
        // once.
        QuarorixInSDK.getInstance().getConfig().setCurPickIndex(pickIndex);
        QuarorixInSDK.getInstance().saveConfig();
    }
    
    /**
     * 设置时间限制
     */
    public void setTimeLimit(long timeLimit) {}

    /**
     * 允许裁剪的图片
     */
    public boolean allowsCrop() {
        return false;
    }
    
    /**
     * 是否支持指定item
     */
    public boolean isItemAllowed(QuarorixGalleryItem item) {
        // Defaults to the active slot's own size rule. SixInchPickConfig replaces this with a
        // check that accepts either orientation.
        return getCurConfig().isValidSize(item);
    }
    
    /**
     * 初始化
     */
    public void initLibrary(Context context) {
        AppUtils.refreshSession();
        CacheFileUtils.clearCacheInBackground(context);
    }
    
    /**
     * 获取图片选择的提示信息
     */
    public String getCountHint(int count) {
        return "选择xx张图片";
    }

    /**
     * 获取选中个数
     */
    public String getSelectedText() {
        return "你已选择" + getCurConfig().getLimit() + "张图片";
    }
    
    /**
     * 获取需要选择个数
     */
    public String getNeedSelectText() {
        return "您需要选择" + getCurConfig().getLimit() + "张图片";
    }
    
    /**
     * 获取产品信息
     */
    public ProductInfo getProductInfo() {
        return productInfo;
    }
    
    /**
     * 设置产品信息
     */
    public void setProductInfo(ProductInfo productInfo) {
        this.productInfo = productInfo;
    }
    
    /**
     * 获取标记
     */
    public String getTag() {
        return tag;
    }
    
    /**
     * 设置标记
     */
    public void setTag(String tag) {
        this.tag = tag;
    }
    
    /**
     * 获取当前选择的配置索引
     */
    public int getPickIndex() {
        return pickIndex;    
    }
    
    /**
     * 获取当前选择的配置
     */
    public PickerConfig getCurConfig() {
        return configs[pickIndex];
    }

    /**
     * 获取替换图片的提示
     */
    public String getReplaceHint() {
        return "选择替换图片";
    }

    /**
     * 获取当前配置的主标题
     */
    public String getPickTitle() {
        // The title is the active slot's unavailable message, and the subtitle below is its size
        // hint, so both change when setPickIndex switches slots.
        return getCurConfig().getUnavailableMessage();
    }
    
    /**
     * 获取当前配置的副标题
     */
    public String getPickSubtitle() {
        return getCurConfig().getSizeHint();
    }
}
