/*
 * Binds a list of phone case models in which rows with attrid -1 act as brand headers showing a
 * logo, and all other rows show a model name. Tapping a model row records an analytics label
 * derived from its brand. It then downloads the model's background image while showing a loading
 * dialog that ignores outside touches. The download callback opens PickerActivity with the
 * original intent's extras plus the model's data. The label field is shared between the click and
 * the callback, so the latest click decides its value.
 */
package com.quarorix.in.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.resources.ViewIds;
import app.dialog.ProgressDialog2;
import app.http.ImageDownloader;
import com.quarorix.in.entity.PshellModel;
import com.quarorix.in.picker.PickerActivity;
import com.quarorix.in.pull2refresh.BaseRecyclerAdapter2;
import com.quarorix.in.pull2refresh.BaseViewHolder;
import com.quarorix.in.util.ActivityUtils;
import com.quarorix.in.util.DeviceUtils;

import java.util.List;

public class PshellModelAdapter extends BaseRecyclerAdapter2<PshellModel> {
    Context context;
    Intent intent;
    private ProgressDialog2 loadingDialog;
    private String label;

    public PshellModelAdapter(Context context, int layoutResId, List<PshellModel> data, Intent intent) {
        super(layoutResId, data);
        this.context = context;
        this.intent = intent;
        loadingDialog = new ProgressDialog2(context, null);
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * True only when this row is a model row, it is not the last row, and the next row has the
     * same brand; header rows and the final row always give false.
     */
    private boolean isSameBrandAsNext(int position) {
        return getItem(position).getAttrid() == -1 ? false : (position == getItemCount() - 1 ? false : getItem(position).getBrand().equals(getItem(position + 1).getBrand()));
    }

    @Override
    protected void convert(BaseViewHolder holder, PshellModel item) {
        if (item.getAttrid() != -1) {
            holder.itemView.setBackgroundColor(Color.WHITE);
            holder.setVisible(ViewIds.tv_pshell_model, true);
            holder.setVisible(ViewIds.iv_pshell_logo, false);
            holder.setText(ViewIds.tv_pshell_model, item.getModel());
            // The item is stored as the row's tag, so the click handler reads the model currently
            // bound to that row.
            holder.itemView.setTag(item);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PshellModel model = (PshellModel) view.getTag();
                    label = toPlatform(model.getBrand());
                    ActivityUtils.trackEvent("inpin_phonecasemodels_selectclick", null, label);
                    imageLoader.displayImage(model.getBgUrl(), new PshellModelLoadCallback(model), 0, 0);
                    loadingDialog.show();
                }
            });
        } else {
            // Header row: the logo is bound through bindHolder as an image with height 25 and 10
            // dp top and bottom margins.
            holder.itemView.setBackgroundColor(0xfff9f9f9);
            holder.setVisible(ViewIds.tv_pshell_model, false);
            holder.setVisible(ViewIds.iv_pshell_logo, true);
            ImageView logo = (ImageView) holder.getView(ViewIds.iv_pshell_logo);
            holder.imageView = logo;
            holder.height = 25;
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) logo.getLayoutParams();
            lp.setMargins(0, DeviceUtils.dpToPx(10), 0, DeviceUtils.dpToPx(10));
            holder.url = item.getLogoUrl();

            bindHolder(holder);
        }


        // A divider appears under a model only when the next row continues the same brand.
        holder.setVisible(ViewIds.iv_pshell_divide, isSameBrandAsNext(getPosition(holder)));
        // Re-applies the logo visibility after the divider step, with the same result as the
        // branch above.
        boolean showLogo = true;
        if (item.getAttrid() != -1) {
            showLogo = false;
        }
        holder.setVisible(ViewIds.iv_pshell_logo, showLogo);
    }

    /**
     * "apple" in any letter case maps to ios; every other brand maps to android.
     */
    private String toPlatform(String brand) {
        return brand.equalsIgnoreCase("apple") ? "ios" : "android";
    }

    class PshellModelLoadCallback implements ImageDownloader.ImageCallback {

        PshellModel model;

        public PshellModelLoadCallback(PshellModel model) {
            this.model = model;
        }

        /**
         * Always returns false, so this callback never cancels the download.
         */
        @Override
        public boolean isCancelled() {
            return false;
        }

        /**
         * Closes the dialog and shows a toast saying the network failed and to retry later.
         */
        @Override
        public void onProgress(int current, String url) {
            loadingDialog.cancel();
            Toast.makeText(context, "网络异常,请稍后再试", Toast.LENGTH_SHORT).show();
        }

        /**
         * Builds the picker intent from the adapter's intent extras, then adds the model's attrid,
         * its background URL and the label set at click time.
         */
        @Override
        public void onImageLoaded(Object imageObject, String url) {
            loadingDialog.cancel();
            Intent i = new Intent(context, PickerActivity.class);
            i.putExtras(intent);
            i.putExtra("attrGroupIds", model.getAttrid());
            i.putExtra("phoneUrl", model.getBgUrl());
            i.putExtra("label", label);
            context.startActivity(i);
        }
    }
}
