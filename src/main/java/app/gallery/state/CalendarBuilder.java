/*
 * Builds the twelve month entries of a calendar product, starting from the year and month held in
 * the current CalendarPickConfig. The config may already store twelve months whose first one falls
 * in that start month; if so, those months are reused and only receive new cover images. Otherwise
 * each month's days are generated with MonthDayBuilder and holidays, and the new list is written
 * back into the config. The constructor prepares twelve placeholder photo items in the cache
 * directory, and buildCalendar may seed their crop matrices from the stored months.
 */
package app.gallery.state;

import app.res.pick.CalendarPickConfig;
import com.quarorix.in.activity.QuarorixInApplication;
import com.quarorix.in.entity.CalendarDay;
import com.quarorix.in.entity.CalendarMonth;
import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.util.CacheFileUtils;
import com.quarorix.in.util.LunarCalendar;
import com.quarorix.in.view.CalendarMonthAdapter;
import com.quarorix.in.view.CalendarView.DateUtils;
import com.quarorix.in.view.CalendarView.DayData;
import com.quarorix.in.view.CalendarView.MonthDayBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 日历月份BO
 */
public class CalendarBuilder extends PickerBase {

    /**
     * Set by buildCalendar to either the config's stored months or a freshly built list; getMonths
     * creates an empty list while it is still null.
     */
    private ArrayList<CalendarMonth> months;

    /**
     * Holds exactly twelve entries, one per month, so index i lines up with month i in
     * buildCalendar.
     */
    private List<QuarorixGalleryItem> items = new ArrayList<>(12);  //日历生成时,照片的数据STACK

    /**
     * 临时文件生成处理
     */
    public CalendarBuilder() {
        for(int i = 0 ; i < 12 ; i ++) {
            QuarorixGalleryItem item = new QuarorixGalleryItem();
            String title = "calendarcontent" + i + ".calendarcontent";
            // Each slot i gets its own cache file path, so item i and cover image i refer to the
            // same month.
            String path = CacheFileUtils.getCacheDir() + File.separator + title;
            item.setCropFilePath(path);  //缓存目录,文件名(与选好照片对应)
            item.setFilePath(path);
            item.setImgId(title);
            item.setLastCropMatrix(new float[9]);
            items.add(item);
        }
    }

    /**
     * @return 取得制作日历所需的照片信息
     */
    public List<QuarorixGalleryItem> getItems() {
        return items;
    }

    /**
     * @return 取得日历中所有月份的信息及照片
     */
    public ArrayList<CalendarMonth> getMonths() {
        if (this.months == null) {
            this.months = new ArrayList<>();
        }
        return this.months;
    }

    /**
     * 针对日历图片创制时及所需日期的处理
     * @param coverImages 所选图片
     * @return MonthItem
     */
    public List<CalendarMonthAdapter.CalendarMonthItem> buildCalendar(ArrayList<QuarorixGalleryItem> coverImages) {

        List<CalendarMonthAdapter.CalendarMonthItem> months = new ArrayList<CalendarMonthAdapter.CalendarMonthItem>();

        Calendar calendar = Calendar.getInstance();
        // Pins the day to the first, so each monthTime marks the start of its month and repeated
        // add(MONTH, 1) never has to clamp a day such as 31.
        calendar.set(Calendar.DAY_OF_MONTH, 1);

        // 获得当前日历日期
        boolean hasLocalMonths = false;
        ArrayList<CalendarMonth> localMonths = null;

        try {
            CalendarPickConfig config = (CalendarPickConfig) QuarorixInApplication.getInstance().getCurrentProduct();
            // Title text is read as the year and subtitle text as a one-based month, so subtitle 3
            // sets Calendar.MONTH 2. Any failure here is swallowed, such as a product that is not
            // a CalendarPickConfig or non-numeric text, and the current year and month stay.
            calendar.set(Calendar.YEAR, Integer.valueOf(config.getTitleText()));
            calendar.set(Calendar.MONTH, Integer.valueOf(config.getSubtitleText()) - 1);
            localMonths = config.getMonths();

        } catch (Exception e) {
        }

        // Stored months are reused only when there are exactly twelve and the first lies in the
        // same month as the start date; otherwise all twelve are rebuilt.
        if (localMonths != null && localMonths.size() == 12) {

            long monthTime = localMonths.get(0).getMonthTime();

            if (DateUtils.isSameMonth(monthTime, calendar.getTimeInMillis())) {
                hasLocalMonths = true;
            }
        }

        if (hasLocalMonths) {
            this.months = localMonths;

        } else {
            this.months = new ArrayList<>();
        }

        List<LunarCalendar.Holiday> localHolidays = null;

        // Holidays stay null unless the current product is a CalendarPickConfig, and that null is
        // what CalendarDay.newInstance then receives.
        if (QuarorixInApplication.getInstance().getCurrentProduct() instanceof CalendarPickConfig) {

            CalendarPickConfig config = (CalendarPickConfig) QuarorixInApplication.getInstance().getCurrentProduct();
            localHolidays = config.getHolidays();
        }

        for (int i = 0; i < 12 ; i++) {

            CalendarMonthAdapter.CalendarMonthItem item = new CalendarMonthAdapter.CalendarMonthItem();
            item.setViewType(2);

            if (hasLocalMonths) {
                CalendarMonth localMonth = this.months.get(i);
                // coverImages must hold at least twelve entries; get(i) throws otherwise.
                localMonth.setCoverImage(coverImages.get(i));
                item.setData(localMonth);
                // A stored identification above 1 is written, minus one, into slot 0 of the
                // matching placeholder's crop matrix; identification 3 gives 2.0.
                if (localMonth.getIdentification() > 1) {
                    this.items.get(i).getLastCropMatrix()[0] = localMonth.getIdentification() - 1;
                }

            } else {

                CalendarMonth month = new CalendarMonth();
                month.setCoverImage(coverImages.get(i));

                MonthDayBuilder builder = new MonthDayBuilder(calendar);
                ArrayList<DayData> monthDays = builder.buildMonthDays();
                ArrayList<CalendarDay> calendarDays = new ArrayList<CalendarDay>();

                for (DayData dd: monthDays) {
                    CalendarDay day = CalendarDay.newInstance(dd, localHolidays);
                    calendarDays.add(day);
                }

                month.setCalendarDays(calendarDays);
                month.setMonthTime(calendar.getTimeInMillis());

                this.months.add(month);

                item.setData(month);
            }

            months.add(item);

            // Advancing after each month yields twelve consecutive months across a year end, so a
            // start in month 11 runs through month 10 of the next year.
            calendar.add(Calendar.MONTH, 1);
        }

        // Saving the generated list lets a later call with the same start month take the reuse
        // path.
        if (!hasLocalMonths) {
            try {
                CalendarPickConfig config = (CalendarPickConfig) QuarorixInApplication.getInstance().getCurrentProduct();
                config.setMonths(this.months);

            } catch (Exception e) {
            }
        }

        return months;
    }
}
