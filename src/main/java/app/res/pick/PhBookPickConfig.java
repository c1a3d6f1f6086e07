/*
 * Photo-book picker settings with two slots. Slot 0 picks up to 24 interior images for
 * PhBookListActivity, and slot 1 picks one cover of at least 2000×2000 for PhbookCoverActivity.
 * The slot made active through PickConfig.setPickIndex decides which limits, size check and hints
 * apply. initLibrary adds a refresh of the cover state held by the application helper after the
 * shared session and cache work.
 */
package app.res.pick;

import android.content.Context;

import com.quarorix.in.activity.QuarorixInApplication;
import com.quarorix.in.activity.PhBookListActivity;
import com.quarorix.in.activity.PhbookCoverActivity;
import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.picker.PickerActivity;
import com.quarorix.in.picker.PickerConfig;

/**
 * 照片书选择配置
 */
public class PhBookPickConfig extends PickConfig {
    public PhBookPickConfig() {
        tag = "phbook";
        
        setConfigAt(0, new PickerConfig() {
            @Override
            public void configure() {
                setMinWidth(1360);
                setMinHeight(1360);
                setLimit(24);
                setSelectable(false);
                setEnabled(true);
                setVisible(false);
                setTargetClass(PhBookListActivity.class);

                // 未满足时的提示信息
                setUnavailableMessage("选择图片分辨率低");
                
                // 小尺寸hint
                setSizeHint("图片分辨率低可能会造成最终印制的\n图片显示模糊,色彩失真,并且影响排版,确认仍要选择该张图片吗");
            }
            
            /**
             * 宽或高其一满足最小尺寸即可使用
             */
            @Override
            public boolean isValidSize(QuarorixGalleryItem item) {
                // The base result is discarded. With 1360 as both bounds, a 1400×800 picture
                // passes because its width suffices, while 1000×1000 fails.
                super.isValidSize(item);
                
                return item.getWidth() >= getMinWidth() || item.getHeight() >= getMinHeight();
            }
        });
        setConfigAt(1, new PickerConfig() {
            @Override
            public void configure() {
                setMinWidth(2000);
                setMinHeight(2000);
                setLimit(1);
                setSelectable(true);
                setEnabled(false);
                setVisible(true);
                setTargetClass(PhbookCoverActivity.class);
            }
        });
    }
    
    @Override
    public Class<?> getPickerActivity() {
        return PickerActivity.class;
    }
    
    @Override
    public String getCountHint(int index) {
        // The argument is a count. 0 gives the choose prompt, and 3 gives "3/24" in slot 0 or
        // "3/1" in slot 1.
        return index > 0 ? index + "/" + getCurConfig().getLimit() :
                "选择" + getCurConfig().getLimit() + "张图片";
    }

    @Override
    public void initLibrary(Context context) {
        super.initLibrary(context);
        
        QuarorixInApplication.getInstance().getHelper().getCoverState().refresh();
    }
}
