/*
 * Picker settings for the tshirt product. Slot 0 asks for one selectable image of at least 100×100
 * and forwards to TshirtEditActivity, using the generic PickerActivity.
 */
package app.res.pick;

import com.quarorix.in.activity.TshirtEditActivity;
import com.quarorix.in.picker.PickerActivity;
import com.quarorix.in.picker.PickerConfig;

public class TshirtPickConfig extends PickConfig {
    public TshirtPickConfig() {
        this.tag = "tshirt";
        
        setCurConfig(new PickerConfig() {
            @Override
            public void configure() {
                setMinWidth(100);
                setMinHeight(100);
                setLimit(1);
                setSelectable(true);
                setVisible(false);
                setTargetClass(TshirtEditActivity.class);
            }
        });
    }
    
    @Override
    public String getCountHint(int count) {
        // Gives "1/1" after the single pick and the choose-1 prompt before.
        return count > 0 ? count + "/" + getCurConfig().getLimit() : "选择" + getCurConfig().getLimit() + "张图片";
    }
    
    @Override
    public Class<?> getPickerActivity() {
        return PickerActivity.class;
    }
}
