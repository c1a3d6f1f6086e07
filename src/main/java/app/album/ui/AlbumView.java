/*
 * Declares the calls a presenter uses to push calendar-month items, a selection count, a changed
 * position and a refresh request to the screen.
 */
package app.album.ui;

import com.quarorix.in.view.CalendarMonthAdapter;

import java.util.List;

/** View attached to an {@link AlbumListPresenter}. */
public interface AlbumView extends ViewBinderBase.AttachableView<AlbumModel> {

    public void showItems(List<CalendarMonthAdapter.CalendarMonthItem> items);

    public void setSelectionCount(int count);

    public void onSelectionChanged(int position);

    public void onRefresh();

}
