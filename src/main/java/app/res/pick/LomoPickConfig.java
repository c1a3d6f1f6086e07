/*
 * Picker settings for the lomo product. One slot-0 PickerConfig asks for up to 24 images of at
 * least 500×500 and forwards to LomoCardListActivity, with the generic PickerActivity as the
 * picker screen; initLibrary only runs the base session and cache work.
 */
package app.res.pick;

import android.content.Context;

import com.quarorix.in.activity.LomoCardListActivity;
import com.quarorix.in.picker.PickerActivity;
import com.quarorix.in.picker.PickerConfig;

public class LomoPickConfig extends PickConfig {
    public LomoPickConfig() {
        this.tag = "lomo";
        
        setCurConfig(new PickerConfig() {
            @Override
            public void configure() {
                setMinWidth(500);
                setMinHeight(500);
                setLimit(24);
                setSelectable(false);
                setEnabled(false);
                setVisible(false);
                setTargetClass(LomoCardListActivity.class);
            }
        });
    }
    
    @Override
    public Class<?> getPickerActivity() {
        return PickerActivity.class;
    }

    @Override
    public String getCountHint(int count) {
        // Shows progress such as "5/24" once images are picked, and the prompt to choose 24 before
        // that.
        return count > 0 ? count + "/" + getCurConfig().getLimit() : "选择" + getCurConfig().getLimit() + "张图片";
    }

    @Override
    public void initLibrary(Context context) {
        super.initLibrary(context);
    }
}
