/*
 * Pages through image paths in a ViewPager, one page per path, each an inflated layout whose
 * ImageView Glide fills. The inflated view itself is the page key, so instantiateItem,
 * isViewFromObject and destroyItem all work on that one View. A click listener given to the
 * three-argument constructor goes on every image. A PageSelectedListener set through
 * setPageListener hears about the primary page.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.ezxr.loftercam.R;

import java.util.ArrayList;
import java.util.List;

public class GalleryPagerAdapter extends PagerAdapter {


    private Context context;
    private LayoutInflater inflater;
    private View.OnClickListener itemClickListener;
    private List<String> paths = new ArrayList<>();
    private PageSelectedListener pageListener;

    public GalleryPagerAdapter(Context context, List<String> paths) {
        this.context = context;
        this.paths = paths;
        inflater = LayoutInflater.from(context);
    }

    public void setPageListener(PageSelectedListener pageListener) {
        this.pageListener = pageListener;
    }

    public interface PageSelectedListener{
        void onPageSelected(int position);
    }

    public GalleryPagerAdapter(Context context, List<String> paths, View.OnClickListener listener) {
        this(context, paths);
        this.itemClickListener = listener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public int getCount() {
        // A null path list shows no pages.
        return (null == paths) ? 0 : paths.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // -2 is PagerAdapter.POSITION_NONE. After notifyDataSetChanged every page is dropped and
        // rebuilt, so edits to paths show.
        return -2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View layoutView = inflater.inflate(R.layout.item_gallery_pager,
            container,
            false);
        ImageView imageView = (ImageView) layoutView.findViewById(R.id.iv_pager);
        RequestBuilder<Drawable> builder = Glide.with(context).load(paths.get(position));
        // Glide decodes to an 800 by 800 pixel target instead of the image view's size.
        builder.apply(new RequestOptions().override(800, 800));
        builder.into(imageView);

        imageView.setOnClickListener(itemClickListener);
        container.addView(layoutView);
        return layoutView;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The pager calls setPrimaryItem on each population pass, not only on a page change, so
        // the listener may get the same position several times.
        if (pageListener != null) {
            pageListener.onPageSelected(position);
        }
    }

}
