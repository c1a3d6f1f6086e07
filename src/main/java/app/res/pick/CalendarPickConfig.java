/*
 * Picker settings for a calendar product. The constructor puts one PickerConfig in slot 0, asking
 * for 12 images of at least 1800×1054 and forwarding to CalendarListActivity, while
 * CalendarPickActivity is the picker screen. setProductInfo also pulls a holiday list out of the
 * product's ext JSON. Title, subtitle and months are plain fields with getters and setters.
 */
package app.res.pick;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarorix.in.activity.CalendarListActivity;
import com.quarorix.in.activity.CalendarPickActivity;
import com.quarorix.in.entity.CalendarMonth;
import com.quarorix.in.entity.ProductInfo;
import com.quarorix.in.picker.PickerConfig;
import com.quarorix.in.util.LunarCalendar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CalendarPickConfig extends PickConfig {
    private String titleText;
    
    private String subtitleText;
    
    private List<LunarCalendar.Holiday> holidays;
    
    private ArrayList<CalendarMonth> months;

    public CalendarPickConfig() {
        super();
        this.tag = "calendar";
        
        // setCurConfig writes to configs[pickIndex], which is still 0 during construction, so slot
        // 1 keeps the empty default created by PickConfig.
        setCurConfig(new PickerConfig() {
            @Override
            public void configure() {
                setMinWidth(1800);
                setMinHeight(1054);
                setLimit(12);
                setSelectable(false);
                setEnabled(false);
                setVisible(false);
                setTargetClass(CalendarListActivity.class);
            }
        });
    }
    
    @Override
    public Class<?> getPickerActivity() {
        return CalendarPickActivity.class;
    }

    @Override
    public String getCountHint(int count) {
        // With count 3 and limit 12 this gives "3/12"; with count 0 it gives the prompt to choose
        // 12 images.
        return count > 0 ? count + "/" + getCurConfig().getLimit() : "选择" + getCurConfig().getLimit() + "张图片";
    }
    
    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public void setSubtitleText(String subtitleText) {
        this.subtitleText = subtitleText;
    }
    
    public String getTitleText() {
        return titleText;
    }

    public String getSubtitleText() {
        return subtitleText;
    }
    
    public List<LunarCalendar.Holiday> getHolidays() {
        return holidays;
    }
    
    public ArrayList<CalendarMonth> getMonths() {
        return months;
    }

    @Override
    public void setProductInfo(ProductInfo productInfo) {
        super.setProductInfo(productInfo);
        
        // productInfo must not be null here, because getExt is called on it. An empty ext leaves
        // holidays as it was.
        if (!TextUtils.isEmpty(productInfo.getExt())) {
            try {
                JSONObject obj = new JSONObject(productInfo.getExt());
                
                // ext must be a JSON object whose holidayList member is itself a JSON string,
                // which Gson then parses into Holiday objects. A missing key or malformed text
                // lands in the catch, and holidays keeps its previous value.
                holidays = new Gson().fromJson(obj.getString("holidayList"),
                        new TypeToken<List<LunarCalendar.Holiday>>() {}.getType());
            } catch(Exception e) {
            }
        }
    }

    public void setMonths(ArrayList<CalendarMonth> months) {
        this.months = months;
    }
}
