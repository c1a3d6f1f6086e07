/*
 * Picker settings for the six-inch set. Slot 0 sets a 900×600 minimum with Integer.MAX_VALUE as
 * the limit and forwards to LomoCardListActivity; this config enables cropping and accepts images
 * in either orientation.
 */
package app.res.pick;

import com.quarorix.in.activity.LomoCardListActivity;
import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.picker.PickerActivity;
import com.quarorix.in.picker.PickerConfig;

/**
 * 6寸套餐选择配置
 */
public class SixInchPickConfig extends PickConfig {
    public SixInchPickConfig() {
        this.tag = "6inpic";
        
        setCurConfig(new PickerConfig() {
            @Override
            public void configure() {
                setMinWidth(900);
                setMinHeight(600);
                setLimit(Integer.MAX_VALUE);
                setSelectable(false);
                setEnabled(false);
                setVisible(false);
                setTargetClass(LomoCardListActivity.class);
            }
        });
    }
    
    @Override
    public String getCountHint(int count) {
        // The count is shown without a limit, because the limit here is Integer.MAX_VALUE; 0 gives
        // a plain choose prompt.
        return count > 0 ? count + "张图片" : "选择图片";
    }

    @Override
    public Class<?> getPickerActivity() {
        return PickerActivity.class;
    }
    
    @Override
    public boolean isItemAllowed(QuarorixGalleryItem item) {
        // Either orientation passes. 900×600 and 600×900 both qualify, while 1000×500 fails
        // because neither arrangement meets both bounds.
        return 
                (item.getWidth() >= getCurConfig().getMinWidth() && item.getHeight() >= getCurConfig().getMinHeight()) ||
                (item.getWidth() >= getCurConfig().getMinHeight() && item.getHeight() >= getCurConfig().getMinWidth());
    }
    
    @Override
    public boolean allowsCrop() {
        return true;
    }
}
