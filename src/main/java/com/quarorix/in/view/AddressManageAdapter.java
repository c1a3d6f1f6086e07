/*
 * Lists the user's delivery addresses under a header with an add button. Tapping a row makes that
 * address the default, the edit button opens the address editor, and the delete button removes the
 * address after a confirmation. selectDefault flips the default flags locally and then calls
 * submitSelection. submitSelection posts to the server on TaskExecutor and returns to the UI
 * thread, where it either finishes the hosting activity with the chosen address or undoes the
 * change. lastDefaultPosition is refreshed whenever a default row is bound, and both server calls
 * share progressDialog. The context is cast to Activity throughout, so it must be one.
 */
package com.quarorix.in.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.quarorix.in.activity.AddressAddActivity;
import com.quarorix.in.entity.YinConsign;
import com.quarorix.in.pull2refresh.BaseRecyclerAdapter2;
import com.quarorix.in.pull2refresh.BaseViewHolder;
import com.quarorix.in.util.ActivityUtils;
import com.quarorix.in.util.TaskExecutor;

import app.dialog.ConfirmPopup;
import app.dialog.ProgressDialog2;
import app.resources.LayoutRes;
import app.resources.ViewIds;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AddressManageAdapter extends BaseRecyclerAdapter2<YinConsign> implements BaseRecyclerAdapter2.OnChildClickListener {

    /**
     * Adapter position of the row last bound with the default flag, or -1 if no default row has
     * been bound yet. selectDefault clears that row, and submitSelection restores it when the
     * server rejects a new choice.
     */
    private int lastDefaultPosition = -1;
    Context context;

    public AddressManageAdapter(Context context, int layoutResId, List<YinConsign> data) {
        super(layoutResId, data);
        this.context = context;
        initHeaderAndListeners();

    }

    //点击默认地址
    private void selectDefault(int position) {
        // The old default is cleared first, so only the old row and the tapped row change. With -1
        // there is no old default to clear.
        if (lastDefaultPosition != -1) {
            YinConsign selectItem = getItem(lastDefaultPosition);
            selectItem.setIsDefault(false);
        }
        YinConsign item = getItem(position);
        item.setIsDefault(true);
        notifyDataSetChanged();
        submitSelection(position);
    }

    ProgressDialog2 progressDialog;

    private void submitSelection(final int position) {
        // This is captured before the request. The notifyDataSetChanged in selectDefault makes
        // convert rebind the new default row, and that rebind moves lastDefaultPosition to the new
        // row.
        final int previousDefault = lastDefaultPosition;
        progressDialog.show();
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap();
                params.put("method", "selectConsign");
                params.put("consignId", getItem(position).getId() + "");
                // This network call blocks, so it runs on the executor thread, and all UI work
                // below is posted back with runOnUiThread.
                String result = ActivityUtils.postDataToServerRefreshToken(
                        context, "update.api?", params);
                try {
                    JSONObject ob = new JSONObject(result);
                    // Only meta.status 200 counts as success. The picked address is returned to
                    // the caller as the activity result under the "YinConsigh" key, and then the
                    // screen closes.
                    if (ob.getJSONObject("meta").getInt("status") == 200) {
                        final Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("YinConsigh", getItem(position));
                        intent.putExtras(bundle);
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.cancel();
                                ((Activity) context).setResult(Activity.RESULT_OK, intent);
                                ((Activity) context).finish();
                            }
                        });
                    } else {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The server rejected the change, so the flags go back to how they
                                // were before the tap. For example, tapping row 3 while row 1 was
                                // the default puts the flag back on row 1.
                                getItem(position).setIsDefault(false);
                                if (previousDefault != -1) {
                                    getItem(previousDefault).setIsDefault(true);
                                }
                                notifyDataSetChanged();
                                progressDialog.cancel();
                            }
                        });
                    }
                } catch (Exception e) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On a network or JSON failure only the dialog is dismissed, and the
                            // locally chosen default flags stay as they were set.
                            progressDialog.cancel();
                        }
                    });
                }
            }
        });
    }

    //删除地址
    private void removeAddress(final int position) {
        progressDialog.show();
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap();
                params.put("method", "removeConsign");
                params.put("consignId", getItem(position).getId() + "");
                String result = ActivityUtils.postDataToServerRefreshToken(
                        context, "update.api?", params);
                try {
                    JSONObject ob = new JSONObject(result);
                    int status = ob.getJSONObject("meta").getInt("status");
                    // msg is read before the status is checked, so the server's text is ready for
                    // the toast on the failure path.
                    final String msg = ob.getJSONObject("meta").getString("msg");
                    if (status == 200) {
                        // On success the response names the address that is now the default. The
                        // raw JSON value is cast to int, so a value of another type throws and
                        // ends up in the catch below.
                        final int defaultId = (int) ob.getJSONObject("response").get("defaultConsignId");
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // position is the one captured when delete was clicked. The row is
                                // removed before markDefaultById runs, so that method's id search
                                // and its notifyDataSetChanged both work on the shortened list.
                                getItems().remove(position);
                                markDefaultById(defaultId);
                                dataVersion++;
                                progressDialog.cancel();
                            }
                        });
                    } else {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.cancel();
                                // When the status is not 200, the row stays in the list and the
                                // server's message is shown.
                                ActivityUtils.showToast(context, msg);
                            }
                        });
                    }
                } catch (Exception e) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.cancel();
                        }
                    });
                }
            }
        });
    }

    /**
     * Called from the constructor, so progressDialog exists before any tap can reach show(). It
     * registers this adapter as the child click handler for the edit and delete buttons and sends
     * row taps to selectDefault.
     */
    private void initHeaderAndListeners() {
        addHeaderView(
                createHeaderView()
        );
        setOnChildClickListener(AddressManageAdapter.this);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                selectDefault(position);
            }
        });
        progressDialog = new ProgressDialog2(context, null);

    }

    private View createHeaderView() {
        View header = LayoutInflater.from(context).inflate(LayoutRes.lofterin_address_manage_headview, null);
        return header;
    }

    /**
     * Joins the province, city, region and street into one line. The province is dropped when the
     * city name already starts with it, and a region equal to "其他" is dropped. For example,
     * province "Shanghai", city "Shanghai City", region "其他" and street "Main Rd 1" give "Shanghai
     * CityMain Rd 1".
     */
    private String formatFullAddress(YinConsign address) {
        String pro = address.getReceiverPro();
        String city = address.getReceiverCity();
        String country = address.getReceiverReg();
        String fullAddress = (city.startsWith(pro) ? "" : pro) + city
                + (country.equals("其他") ? "" : country);
        String detail = address.getReceiverAddress();
        return fullAddress + detail;
    }

    @Override
    protected void convert(BaseViewHolder holder, final YinConsign address) {
        holder.setText(ViewIds.tv_address_name, address.getReceiverName());
        holder.setText(ViewIds.tv_address_phone, address.getReceiverPhone());
        holder.setText(ViewIds.tv_address_detail, formatFullAddress(address));
        holder.setChecked(ViewIds.tv_address_choose,address.getIsDefault());
        // onChildClick reads these tags back to tell the edit and delete buttons apart. Each bind
        // attaches a fresh ClickMarker to both buttons.
        holder.setTag(ViewIds.tv_address_edit, MODIFY_ADDRES_BUTTON);
        holder.setClickMarker(ViewIds.tv_address_edit, new ClickMarker());
        holder.setTag(ViewIds.tv_address_delete, DELETE_ADDRES_BUTTON);
        holder.setClickMarker(ViewIds.tv_address_delete, new ClickMarker());

        // Binding is the only place the current default position is learned. If several rows carry
        // the flag, the last one bound wins.
        if (address.getIsDefault()) {
            lastDefaultPosition = getPosition(holder);
        }
    }

    /**
     * Tag values that convert stores on the delete and edit buttons and that onChildClick switches
     * on.
     */
    static final int DELETE_ADDRES_BUTTON = 1;
    static final int MODIFY_ADDRES_BUTTON = 2;

    @Override
    public void onChildClick(BaseRecyclerAdapter2 recyclerAdapter, View v, final int position) {
        // The tag is unboxed to an int, so the view must carry one of the two constants set in
        // convert.
        int id = (int) v.getTag();

        switch (id) {
            case DELETE_ADDRES_BUTTON:
                // Deleting needs more than one item in the list; with one item a toast refuses.
                // The removal itself runs only from the OK handler of the confirm popup.
                if (recyclerAdapter.getItems().size() > 1) {
                    final ConfirmPopup popup = new ConfirmPopup(context, null, "\n确定要删除该地址吗?", "确定", "取消");
                    popup.showWithOkAndCancel(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityUtils.trackEvent("inpin_shippingaddress_delclick");
                            popup.dismiss();
                            removeAddress(position);
                        }
                    }, null);
                } else {
                    Toast.makeText(context, "至少保留一条地址", Toast.LENGTH_SHORT).show();
                }
                break;
            case MODIFY_ADDRES_BUTTON:
                // Opens the editor with this row's address serialized under "YinConsigh", using
                // request code 101. The header's add button uses 100 instead.
                Intent intent = new Intent(context, AddressAddActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("YinConsigh", (YinConsign) recyclerAdapter.getItem(position));
                intent.putExtras(bundle);
                ((Activity) context).startActivityForResult(intent, 101);
                break;
        }
    }

    @Override
    protected void convertHeader(BaseViewHolder holder) {
        // The header button opens the same editor with no address extra, using request code 100.
        holder.setOnClickListener(ViewIds.btn_add_address, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.trackEvent("inpin_shippingaddress_addnewclick");
                Intent intent = new Intent(context, AddressAddActivity.class);
                ((Activity) context).startActivityForResult(intent, 100);
            }
        });
    }

    /**
     * Puts an edited address in place by matching its id. Only the first match is replaced, and an
     * id that is not in the list leaves both the list and the view unchanged.
     */
    public void replaceConsign(YinConsign newConsign) {
        for (int i = 0; i < getItems().size(); i++) {
            if (newConsign.getId() == getItem(i).getId()) {
                getItems().set(i, newConsign);
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Sets the default flag on the first item with this id and does not clear the flag on other
     * items. It refreshes the view even when no item matches.
     */
    private void markDefaultById(long id) {
        for (int i = 0; i < getItems().size(); i++) {
            if (getItem(i).getId() ==id) {
                getItem(i).setIsDefault(true);
                break;
            }
        }
        notifyDataSetChanged();
    }

}
