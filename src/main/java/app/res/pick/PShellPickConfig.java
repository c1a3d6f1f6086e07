/*
 * Picker settings for the pshell product. Slot 0 requires one selectable image of at least 500×900
 * and forwards to PShellEditActivity, and the picker screen is PShellAttriSelectActivity instead
 * of the generic picker.
 */
package app.res.pick;

import com.quarorix.in.activity.PShellAttriSelectActivity;
import com.quarorix.in.activity.PShellEditActivity;
import com.quarorix.in.picker.PickerConfig;

public class PShellPickConfig extends PickConfig {
    public PShellPickConfig() {
        this.tag = "pshell";
        
        setCurConfig(new PickerConfig() {
            @Override
            public void configure() {
                setMinWidth(500);
                setMinHeight(900);
                setLimit(1);
                setSelectable(true);
                setEnabled(false);
                setVisible(false);
                setTargetClass(PShellEditActivity.class);
            }
        });    
    }
    
    @Override
    public Class<?> getPickerActivity() {
        return PShellAttriSelectActivity.class;
    }
    
    @Override
    public String getCountHint(int count) {
        // With the limit of 1 this reads "1/1" after a pick and the prompt to choose 1 image
        // before.
        return count > 0 ? count + "/" + getCurConfig().getLimit() : "选择" + getCurConfig().getLimit() + "张图片";
    }
}
