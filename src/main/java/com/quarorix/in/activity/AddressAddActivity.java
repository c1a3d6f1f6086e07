/*
 * Shows a form for adding a new shipping address or editing an existing YinConsign. On creation it
 * builds the area picker from the bundled address.json asset, then takes the consign from saved
 * state or from the intent; a consign from the intent turns on edit mode and fills the fields. The
 * picker listener records the chosen province, city and region and their indices. Submitting
 * validates the fields, posts them on a worker thread and applies the reply on the UI thread: the
 * screen either opens OrderPayActivity or returns the saved consign to the caller. Going back asks
 * for confirmation while unsaved changes exist.
 */
package com.quarorix.in.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.resources.LayoutRes;
import app.resources.StringRes;
import app.resources.ViewIds;
import app.dialog.ConfirmPopup;
import app.dialog.ProgressDialog2;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarorix.in.entity.YinConsign;
import com.quarorix.in.util.ActivityUtils;
import com.quarorix.in.util.DeviceUtils;
import com.quarorix.in.util.TaskExecutor;
import com.quarorix.in.view.pickview.PickView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressAddActivity extends BaseTrackedActivity {
    public static final String TAG = AddressAddActivity.class.getSimpleName();
    /**
     * Bundle key under which onSaveInstanceState stores the current form as a YinConsign.
     */
    private static String CONSIGN_KEY = "yinconsin";
    TextView nextText;
    TextView titleText;
    View backIcon;
    TextView districtText;
    EditText nameEdit;
    EditText phoneEdit;
    EditText detailEdit;
    PickView pickView;
    ProgressDialog2 loadingDialog;

    /**
     * Last picker indices, reported by onIndexChanged and handed back to the picker each time
     * showPicker opens it.
     */
    int provinceIndex = 0;
    int cityIndex = 0;
    int regionIndex = 0;
    YinConsign consign;

    /**
     * Set only by fillFields or by the picker. A null province means no area has been chosen yet
     * in add mode.
     */
    private String province;
    private String city;
    private String region;
    boolean isEdit = false;
    /**
     * Restored from saved state, so the back confirmation still appears after recreation even
     * though the restored fields now match consign.
     */
    private boolean hasEdit = false;
    /**
     * Read from the intent extra NEXT_TO_ORDER; it decides where a successful save leads.
     */
    private boolean nextToOrder;
    /**
     * Both fields are written on the worker thread in saveAddress and read afterwards in its
     * UI-thread runnable.
     */
    private String errorMessage;
    private boolean hasError = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The picker is built and filled before the views are bound, because fillFields calls
        // pickView.setSelectedValue.
        setContentView(LayoutRes.lofterin_address_add_layout);
        pickView = new PickView(this);
        initPicker();

        loadingDialog = new ProgressDialog2(this, null);
        // Saved state takes precedence over the intent, so input typed before recreation is kept.
        if (savedInstanceState != null) {
            consign = (YinConsign) savedInstanceState.getSerializable(CONSIGN_KEY);
            // isEdit comes from the bundle because onSaveInstanceState creates a consign even in
            // add mode, and a restored consign alone would not show which mode applies.
            isEdit = savedInstanceState.getBoolean("ISEDIT");
            hasEdit = savedInstanceState.getBoolean("HASEDIT");
        } else {
            // A consign passed under this extra key switches the screen into edit mode.
            consign = (YinConsign) getIntent().getSerializableExtra("YinConsigh");
            if (consign != null) {
                isEdit = true;
            }
        }

        // initViews must follow the isEdit decision, because the title text depends on it.
        initViews();
        if (consign != null) {
            // Also runs after restoring a new address; the saved empty strings then give an empty
            // area text.
            fillFields();
        }
        nextToOrder = getIntent().getBooleanExtra("NEXT_TO_ORDER", false);
        if (nextToOrder) {
            ActivityUtils.trackEvent("inpin_shippingaddress_firstvisit_uv", false);
        }
    }

    private void fillFields() {
        nameEdit.setText(consign.getReceiverName());
        phoneEdit.setText(consign.getReceiverPhone());
        detailEdit.setText(consign.getReceiverAddress());
        province = consign.getReceiverPro();
        city = consign.getReceiverCity();
        region = consign.getReceiverReg();

        String districtString = "";
        // Omits the province when the city name already starts with it. For example, province "X"
        // and city "X1" produce "X1", while province "X" and city "Y" produce "XY". The region
        // "其他" is left out.
        districtString += city.startsWith(province) ? "" : province;
        districtString += city;
        districtString += region.equals("其他") ? "" : region;
        districtText.setText(districtString);
        districtText.setTextColor(0xFF333333);

        // Moves the picker to the stored values so that opening it starts from them.
        pickView.setSelectedValue(province, city, region);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // hasChanges runs before consign is overwritten below. Afterwards the edit-mode comparison
        // would match the fields and report no change.
        if (hasChanges()) {
            outState.putBoolean("HASEDIT", true);
        }
        if (consign == null) {
            // In add mode a fresh consign holds the typed values. Edit mode keeps the existing
            // object and its id.
            consign = new YinConsign();
        }
        consign.setReceiverName(nameEdit.getText().toString());
        consign.setReceiverPhone(phoneEdit.getText().toString());
        consign.setReceiverAddress(detailEdit.getText().toString());
        // Nulls become empty strings, so fillFields can call startsWith and equals on them after
        // restore.
        consign.setReceiverPro(province == null ? "" : province);
        consign.setReceiverCity(city == null ? "" : city);
        consign.setReceiverReg(region == null ? "" : region);
        outState.putSerializable(CONSIGN_KEY, consign);
        outState.putBoolean("ISEDIT", isEdit);
    }

    private void initViews() {
        findViews();
        bindListeners();
        // Title reads "edit" or "add" according to isEdit, and the next text becomes the finish
        // button.
        titleText.setText(isEdit ? "编辑收货地址" : "新增收货地址");
        nextText.setText("完成");
        nextText.setVisibility(View.VISIBLE);
    }

    private void findViews() {
        nextText = (TextView) findViewById(ViewIds.next_txt);
        titleText = (TextView) findViewById(ViewIds.nav_bar_title);
        backIcon = findViewById(ViewIds.back_icon);
        districtText = (TextView) findViewById(ViewIds.tv_district);
        nameEdit = (EditText) findViewById(ViewIds.et_name);
        phoneEdit = (EditText) findViewById(ViewIds.et_phone);
        detailEdit = (EditText) findViewById(ViewIds.et_detail);
    }

    private void initPicker() {
        pickView.setTextSize(DeviceUtils.dpToPx(16.0F));
        pickView.setVisibleCount(6);
        // parseAddressData returns null when the asset cannot be parsed as JSON.
        pickView.setData(parseAddressData());
        pickView.setListener(new PickView.Listener() {

            @Override
            public void onIndexChanged(int iProvince, int iCity, int iRegion) {
                provinceIndex = iProvince;
                cityIndex = iCity;
                regionIndex = iRegion;
            }

            @Override
            public void onValueSelected(String provinceValue, String cityValue, String regionValue) {
                province = provinceValue;
                city = cityValue;
                region = regionValue;

                String districtString = "";
                districtString += city.startsWith(province) ? "" : province;
                districtString += city;
                districtString += region.equals("其他") ? "" : region;
                districtText.setText(districtString);
                districtText.setTextColor(0xFF333333);
            }

            @Override
            public void onPickerClosed() {
                // When the picker closes, focus moves to the detail field and the keyboard opens
                // only if that field accepted focus.
                if (detailEdit.requestFocus()) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(detailEdit, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
    }

    private void bindListeners() {
        nextText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                validateAndSubmit();
            }
        });
        backIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        districtText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPicker();
            }
        });

        // The keyboard's done action steps through the form: name to phone, phone to the area
        // picker, and detail to submit.
        nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean retValue = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    phoneEdit.requestFocus();
                    // Returning true marks the done action as handled; other actions fall through
                    // to default handling.
                    retValue = true;
                }
                return retValue;
            }
        });

        phoneEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean retValue = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    showPicker();
                    retValue = true;
                }
                return retValue;
            }
        });

        detailEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean retValue = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard();

                    validateAndSubmit();
                    retValue = true;
                }
                return retValue;
            }
        });
    }

    private void showPicker() {
        // The keyboard is hidden first so it does not cover the picker at the bottom of the
        // window.
        hideKeyboard();
        pickView.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // The saved indices are applied after the popup is shown, restoring the previous
        // selection.
        pickView.setSelectedIndex(provinceIndex, cityIndex, regionIndex);
    }

    private void hideKeyboard() {
        View view = getCurrentFocus();
        // With no focused view there is no window token to use, so nothing is hidden.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void validateAndSubmit() {
        hideKeyboard();

        String toastString = null;
        // Checks run in form order and only the first failure is shown. For example, an empty name
        // hides a bad phone number.
        if (TextUtils.isEmpty(nameEdit.getText())) {
            toastString = "请输入收货人姓名";
        } else if (TextUtils.isEmpty(phoneEdit.getText())) {
            toastString = "请输入手机号码";
        } else if (!isValidPhone(phoneEdit.getText().toString())) {
            toastString = "请输入11位中国大陆手机号码";
        } else if (TextUtils.isEmpty(province) || districtText.getText().toString().equals(getResources().getString(StringRes.lofterin_address_district_hint))) {
            toastString = "请选择所在区域";
        } else if (TextUtils.isEmpty(detailEdit.getText())) {
            toastString = "请输入详细地址";
        }

        if (toastString != null) {
            Toast.makeText(this, toastString, Toast.LENGTH_SHORT).show();
        } else {
            // Only reached when every check passed.
            saveAddress();
        }
    }

    private void saveAddress() {
        // The dialog is shown on the UI thread before the request starts, and it is cancelled in
        // the UI runnable whatever the outcome.
        loadingDialog.show();
        TaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                Map bodyMap = new HashMap();
                bodyMap.put("method", "saveConsign");
                // consignId is sent only when editing an existing address.
                if (isEdit) {
                    bodyMap.put("consignId", consign.getId() + "");
                }
                bodyMap.put("receiverName", nameEdit.getText().toString());
                bodyMap.put("receiverPhone", phoneEdit.getText().toString());
                bodyMap.put("receiverAddress", detailEdit.getText().toString());
                bodyMap.put("receiverPro", province);
                bodyMap.put("receiverCity", city);
                bodyMap.put("receiverReg", region);
                // Any failure while parsing this reply, such as a missing key or a malformed body,
                // is caught below and shown as the error message.
                String jsonResult = ActivityUtils.postDataToServer(AddressAddActivity.this, "update.api?", bodyMap);

                final Intent data = new Intent();
                // Reset for each attempt, because the field keeps the previous submit's outcome.
                hasError = false;
                try {
                    JSONObject myJson = new JSONObject(jsonResult);
                    JSONObject meta = myJson.getJSONObject("meta");
                    // A save succeeds only when meta.status is 200 and response.code is 1. Status
                    // 200 with any other code shows response.msg instead.
                    if (meta.getInt("status") == 200) {
                        JSONObject response = myJson.getJSONObject("response");
                        if (response.getInt("code") == 1) {
                            ActivityUtils.trackEvent("inpin_shippingaddress_addresssaved", null, !isEdit ? "Addnew" : "Edited");
                            Gson gson = new Gson();
                            // The server's copy of the consign replaces the local one and goes
                            // into the result intent under the same "YinConsigh" key that onCreate
                            // reads.
                            consign = gson.fromJson(response.getJSONObject("consign").toString(), new TypeToken<YinConsign>() {
                            }.getType());
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("YinConsigh", consign);
                            data.putExtras(bundle);
                        } else {
                            errorMessage = response.getString("msg");
                            hasError = true;
                        }
                    } else {
                        // Uses meta's msg when present, otherwise the whole meta object as text.
                        errorMessage = meta.optString("msg", meta.toString());
                        hasError = true;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "error: " + e);
                    errorMessage = e.toString();
                    hasError = true;
                }
                // Dialog, toast and navigation must run on the UI thread, so the outcome is posted
                // back there.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        loadingDialog.cancel();
                        if (hasError) {
                            Toast.makeText(AddressAddActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                        } else {
                            if (nextToOrder) {
                                // When opened from the order flow, a successful save opens
                                // OrderPayActivity and finishes without setting a result.
                                Intent nextStep = new Intent(AddressAddActivity.this, OrderPayActivity.class);
                                startActivity(nextStep);
                                finish();
                            } else {
                                setResult(RESULT_OK, data);
                                finish();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * matches requires the whole string. Accepted forms are 13 or 18 followed by 9 digits; 150 to
     * 153 or 155 to 159 followed by 8 digits, since [0-3[5-9]] is the union of both ranges; 171,
     * 173, 176, 177 or 178 followed by 8 digits; and 1700, 1701, 1702, 1705, 1707, 1708 or 1709
     * followed by 7 digits. For example, "15412345678" fails because 4 is outside the union.
     */
    private boolean isValidPhone(String phone) {
        return phone.matches("1[38]\\d{9}") || phone.matches("15[0-3[5-9]]\\d{8}") || phone.matches("17[13678]\\d{8}")
                || phone.matches("170[0125789]\\d{7}");
    }

    /**
     * Returns null when the text is not valid JSON; the error is only printed.
     */
    private JSONObject parseAddressData() {
        JSONObject myJson = null;
        try {
            String jsonString = readAddressJson();
            myJson = new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return myJson;
    }

    /**
     * Lines are joined without separators, which leaves JSON meaning unchanged because newlines
     * there are only whitespace. Returns null on a read error.
     */
    private String readAddressJson() {
        BufferedReader reader = null;
        try {
            InputStreamReader inputStreamReader = new InputStreamReader(getAssets().open("address.json"));
            reader = new BufferedReader(inputStreamReader);
            StringBuffer sb = new StringBuffer();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } catch (IOException e1) {
            e1.printStackTrace();
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * In add mode any text or a chosen province counts as a change. In edit mode any field that
     * differs from the stored consign counts as a change.
     */
    private boolean hasChanges() {
        boolean retValue = true;
        if (!isEdit) {
            if (!hasText(nameEdit) && !hasText(phoneEdit) && !hasText(detailEdit) && province == null) {
                retValue = false;
            }
        } else {
            if (nameEdit.getText().toString().equals(consign.getReceiverName())
                    && phoneEdit.getText().toString().equals(consign.getReceiverPhone())
                    && detailEdit.getText().toString().equals(consign.getReceiverAddress()) && province.equals(consign.getReceiverPro())
                    && city.equals(consign.getReceiverCity()) && region.equals(consign.getReceiverReg())) {
                retValue = false;
            }
        }
        return retValue;
    }

    private boolean hasText(TextView view) {
        return !TextUtils.isEmpty(view.getText());
    }

    @Override
    public void onBackPressed() {
        // hasEdit covers changes made before recreation. Confirming closes the popup and performs
        // the normal back action, and cancel only closes it.
        if (hasEdit || hasChanges()) {
            hideKeyboard();

            final ConfirmPopup popup = new ConfirmPopup(this, null, "已编辑的信息还未保存,\n确认返回吗?", "确定", "取消");
            popup.showWithOkAndCancel(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    popup.dismiss();
                    AddressAddActivity.super.onBackPressed();
                }
            }, null);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Starts the screen without a consign, so it opens in add mode.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, AddressAddActivity.class);
        context.startActivity(intent);
    }

    /**
     * With this flag set, a successful save continues to OrderPayActivity.
     */
    public static void startFromOrder(Context context) {
        Intent intent = new Intent(context, AddressAddActivity.class);
        intent.putExtra("NEXT_TO_ORDER", true);
        context.startActivity(intent);
    }

}
