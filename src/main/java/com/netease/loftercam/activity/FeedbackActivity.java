/*
 * Feedback screen where the user types a comment and a contact, attaches up to three screenshots,
 * and sends them to a feedback service. Index 0 of selectedImages is a placeholder added in
 * setupViews that the grid shows as the add button, so real images start at index 1. With
 * attachments, UploadTask requests a token per image, uploads it through WanAccelerator, collects
 * the object names and then chains SubmitTask. Without attachments, SubmitTask runs directly.
 * Results come back as handler messages that show a toast and either close the screen or re-enable
 * the send button.
 */
package com.netease.loftercam.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.camera.AppInfo;
import app.camera.AppUtils;
import app.camera.ExifUtils;
import app.camera.HttpUtils;
import app.camera.NetworkUtils;
import app.model.NosUploadInfo;
import app.model.ResourceInfo;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import com.ezxr.loftercam.R;
import com.netease.cloud.nos.android.core.AcceleratorConf;
import com.netease.cloud.nos.android.core.CallRet;
import com.netease.cloud.nos.android.core.Callback;
import com.netease.cloud.nos.android.core.UploadTaskExecutor;
import com.netease.cloud.nos.android.core.WanAccelerator;
import com.netease.cloud.nos.android.core.WanNOSObject;
import com.netease.cloud.nos.android.exception.InvalidChunkSizeException;
import com.netease.cloud.nos.android.exception.InvalidParameterException;
import com.netease.cloud.nos.android.utils.LogUtil;
import com.netease.cloud.nos.android.utils.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class FeedbackActivity extends Activity implements View.OnClickListener {

    private EditText commentInput;
    private EditText contactInput;
    private ImageView backButton;
    private ImageView sendButton;
    /**
     * Comment text captured when send is tapped; getUploadQueryBuilder reads it later on a
     * background thread.
     */
    private String content;
    private GridView screenshotGrid;
    private ScreenshotAdapter adapter;
    /**
     * Entry 0 is the add-button placeholder. Each chosen image after it has name = content URI
     * string, path = file path and tag = file name.
     */
    private ArrayList<ResourceInfo> selectedImages = new ArrayList<ResourceInfo>();
    /**
     * Latest text reported by onTextChanged; afterTextChanged reads it to decide whether send is
     * enabled.
     */
    private CharSequence lastText;
    private Bitmap uploadPlaceholder;

    // NOS
    private String bucketName;
    private WanNOSObject nosObject;
    private UploadTaskExecutor uploadTask;
    /**
     * Written in UploadTask.doInBackground and the upload callbacks, and read on the main thread
     * in onPostExecute, hence volatile.
     */
    private volatile boolean uploadFailed;
    /**
     * Reset and set in submitFeedback on the SubmitTask background thread, and read in
     * SubmitTask.onPostExecute on the main thread.
     */
    private volatile boolean submitFailed;

    /**
     * Message 4656 shows the success toast and finishes the activity. Message 4657 shows the
     * failure toast and re-enables send so the user can retry. The handler is built without a
     * Looper argument, so it binds to the thread that constructs the activity.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4656:
                    Toast.makeText(FeedbackActivity.this, "发送成功", Toast.LENGTH_SHORT)
                            .show();
                    finish();
                    break;
                case 4657:
                    Toast.makeText(FeedbackActivity.this, "发送失败，请重试", Toast.LENGTH_SHORT)
                            .show();
                    sendButton.setEnabled(true);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * UploadTask accumulates names here as "a%b%"; onPostExecute strips the trailing "%" before
     * the value goes into the pic parameter.
     */
    private String objectNames = "";

    /**
     * Handles the result of openImagePicker, which uses request code 0. The new entry is appended
     * after the placeholder and the grid is refreshed. Send is enabled because there is now at
     * least one attachment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 0 && resultCode == RESULT_OK) {
            Uri selectedImage = data.getData();
            if (selectedImage == null)
                return;
            String selectedPath = AppUtils.getPathFromUri(this, selectedImage);
            String selectedImageUri = selectedImage.toString();

            ResourceInfo info = new ResourceInfo();
            info.setName(selectedImageUri);
            info.setPath(selectedPath);

            // The path variable is reused for just the file name, so /sdcard/DCIM/a.jpg becomes
            // a.jpg, which is stored as the tag.
            selectedPath = new File(selectedPath).getName();
            info.setTag(selectedPath);
            selectedImages.add(info);

            adapter.notifyDataSetChanged();
            sendButton.setEnabled(true);

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feedback_layout:
                // hide keyboard
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                break;
            case R.id.ivFeedbackBack:
                finish();
                break;
            case R.id.ivSend:
                Toast.makeText(this, "正在发送请稍后...", Toast.LENGTH_SHORT).show();
                content = commentInput.getText().toString();//获取评论内容

                if (NetworkUtils.isNetworkConnected(getApplicationContext())) {
                    // Sends when there is text or at least one attachment; the size must exceed 1
                    // because the placeholder always counts as one entry.
                    if (!TextUtils.isEmpty(content) || selectedImages.size() > 1) {
                        if (selectedImages.size() > 1) {
                            new UploadTask().execute();
                        } else {
                            new SubmitTask().execute();
                        }
                        // Disabled so a second tap cannot start another send. Failure message 4657
                        // turns it back on, and success finishes the screen.
                        sendButton.setEnabled(false);
                    }

                } else {
                    Toast.makeText(getApplicationContext(), "网络错误，请开启网络重试", Toast.LENGTH_SHORT).show();
                }
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        backButton = (ImageView) findViewById(R.id.ivFeedbackBack);
        sendButton = (ImageView) findViewById(R.id.ivSend);
        commentInput = (EditText) findViewById(R.id.etInputComment);
        contactInput = (EditText) findViewById(R.id.etContactWay);
        screenshotGrid = (GridView) findViewById(R.id.gvScreenshot);
        // Decoded before setupViews runs, because setupViews stores it as the placeholder entry's
        // thumbnail.
        uploadPlaceholder = BitmapFactory.decodeResource(getResources(), R.drawable.feedback_upload_pics);

        setupViews();
        bindListeners();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Grid adapter that holds the activity's own selectedImages list, so list changes appear after
     * notifyDataSetChanged. Position 0 renders the upload button; every other position loads its
     * image with Glide.
     */
    public class ScreenshotAdapter extends BaseAdapter {

        public ScreenshotAdapter(Context context, ArrayList<ResourceInfo> selectedImages) {
            this.context = context;
            this.items = selectedImages;
        }

        /**
         * When true, the upload button at position 0 is drawn disabled.
         */
        private boolean limitReached;
        private Context context;
        private ArrayList<ResourceInfo> items;

        /**
         * Refreshes the grid so position 0 is redrawn with the new enabled state.
         */
        public void setLimitReached(boolean limitReached) {
            this.limitReached = limitReached;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // convertView is ignored; each call inflates a new item view.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.adapter_screenshot_item, null);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.ivScreenshot);
            ImageView uploadImage = (ImageView) convertView.findViewById(R.id.ivUpload);

            if (position == 0) {
                uploadImage.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);

                if (limitReached) {
                    uploadImage.setEnabled(false);
                } else {
                    uploadImage.setEnabled(true);
                }

            } else {
                uploadImage.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);

                // Loads the content URI string that onActivityResult stored as the entry's name,
                // with a placeholder drawable configured for both loading and errors.
                RequestBuilder<Drawable> nameThumbnail1 = Glide.with(context)
                        .load(items.get(position).getName());

                nameThumbnail1.thumbnail(0.1f);
                nameThumbnail1.apply(
                        new RequestOptions().placeholder(R.drawable.collections_selections_placeholder)
                                .error(R.drawable.collections_selections_placeholder)

                );
                nameThumbnail1.into(imageView);
            }

            return convertView;
        }
    }

    private void bindListeners() {

        findViewById(R.id.feedback_layout).setOnClickListener(this);
        backButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        screenshotGrid
                .setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, final int position,
                                            long id) {

                        // The picker opens only while size is below 4, which counts the
                        // placeholder, so at most three images can be attached. Beyond that the
                        // add button is shown disabled instead.
                        if (position == 0) {//add按钮被点击·打开相册选图

                            if (selectedImages.size() < 4) {
                                adapter.setLimitReached(false);
                                openImagePicker();
                            } else {
                                adapter.setLimitReached(true);
                            }
                        } else {
                            //点击了截图删除
                            View popView = LayoutInflater.from(FeedbackActivity.this).inflate(R.layout.alert_dialog_view, null);

                            // Confirmation dialog before an attached screenshot is removed.
                            final AlertDialog dialog = new AlertDialog.Builder(FeedbackActivity.this, R.style.dialog).create();

                            dialog.setView(popView, 0, 0, 0, 0);

                            dialog.show();

                            TextView tvConfirm = (TextView) popView.findViewById(R.id.tvConfirm);
                            TextView tvCancel = (TextView) popView.findViewById(R.id.tvCancel);
                            ExifUtils.applyAssetTypeface(FeedbackActivity.this, "fonts/tiny0ypK6U.ttf", (TextView)
                                    popView.findViewById(R.id.tvWarning));
                            ExifUtils.applyAssetTypeface(FeedbackActivity.this, "fonts/tiny0ypK6U.ttf", tvConfirm);
                            ExifUtils.applyAssetTypeface(FeedbackActivity.this, "fonts/tiny0ypK6U.ttf", tvCancel);

                            tvCancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    dialog.dismiss();
                                }
                            });

                            tvConfirm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // The grid position equals the list index because the adapter
                                    // maps positions one to one onto selectedImages.
                                    selectedImages.remove(position);
                                    adapter.notifyDataSetChanged();
                                    // A count of 1 means only the placeholder is left, so send is
                                    // disabled.
                                    if (adapter.getCount() == 1) {
                                        sendButton.setEnabled(false);
                                    }
                                    dialog.dismiss();
                                }
                            });
                        }
                    }
                });

        // Hides the hint while the field has focus: on focus the hint is saved in the view's tag,
        // and on blur it is restored from that tag.
        contactInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText editText = (EditText) v;
                if (hasFocus) {
                    editText.setTag(contactInput.getHint().toString());

                    editText.setHint("");
                } else {
                    editText.setHint(contactInput.getTag().toString());
                }

            }
        });

        commentInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText editText = (EditText) v;
                if (hasFocus) {
                    editText.setTag(commentInput.getHint().toString());
                    editText.setHint("");
                } else {
                    editText.setHint(commentInput.getTag().toString());
                }
            }
        });

        // Send is enabled whenever the comment becomes non-empty and disabled when it is cleared,
        // regardless of attachments.
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                lastText = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (lastText.length() == 0) {
                    sendButton.setEnabled(false);
                } else {
                    sendButton.setEnabled(true);
                }
            }
        });

    }

    /**
     * Adds the placeholder at index 0 before the adapter is created, so the grid starts with only
     * the add button. Send starts disabled until text or an image arrives.
     */
    private void setupViews() {
        TextView tvAddNewScreenshot = (TextView) findViewById(R.id.tvContactWayHint);
        ExifUtils.applyAssetTypeface(this, "fonts/tiny0ypK6U.ttf", tvAddNewScreenshot);
        ExifUtils.applyAssetTypeface(this, "fonts/tiny0ypK6U.ttf", (TextView) findViewById(R.id.tvFeedbackTitle));
        sendButton.setEnabled(false);

        ResourceInfo resourceInfo = new ResourceInfo();
        resourceInfo.setThumbnail(uploadPlaceholder);

        selectedImages.add(resourceInfo);
        adapter = new ScreenshotAdapter(this, selectedImages);
        screenshotGrid.setAdapter(adapter);

        // NOS
        nosObject = new WanNOSObject();
        int level = 0;
        LogUtil.setLevel(level);

    }

    /**
     * Request code 0 matches the check in onActivityResult.
     */
    protected void openImagePicker() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        startActivityForResult(intent, 0);
    }

    /**
     * Configures the shared nosObject for one file, then in mode 0 uploads it over HTTP and calls
     * get() on the returned task before returning. It is called from UploadTask.doInBackground,
     * off the main thread. Any mode other than 0 only sets the object fields.
     */
    private void uploadFile(File file, int mode, String token, String objectName, String bucketName) {

        try {
            nosObject.setNosBucketName(bucketName);
            nosObject.setUploadToken(token);
            nosObject.setNosObjectName(objectName);

            // Names containing ".jpg" or "jpeg" get image/jpeg; other names leave whatever content
            // type the shared object already carries.
            if (objectName.contains(".jpg") || objectName.contains("jpeg")) {
                nosObject.setContentType("image/jpeg");
            }

            switch (mode) {
                case 0:
                    /* http  */
                    String ctx = null;
                    // A non-empty upload context previously saved for this file path is passed to
                    // the upload. onUploadContextCreate saves a new context through Util.setData
                    // under arg0's string form, and onSuccess clears the entry for the path.
                    if (Util.getData(FeedbackActivity.this, file.getAbsolutePath()) != null && !"".equals(Util.getData(FeedbackActivity.this, file.getAbsolutePath())))
                        ctx = Util.getData(FeedbackActivity.this, file.getAbsolutePath());

                    (uploadTask = WanAccelerator.putFileByHttp(FeedbackActivity.this, file,
                            file.getAbsoluteFile(), ctx, nosObject, new Callback() {

                                @Override
                                public void onUploadContextCreate(Object arg0, String arg1,
                                                                  String arg2) {
                                    Util.setData(FeedbackActivity.this, arg0.toString(), arg2);
                                }

                                @Override
                                public void onSuccess(CallRet ret) {
                                    Util.setData(FeedbackActivity.this, file.getAbsolutePath(), "");
                                    uploadTask = null;
                                }

                                @Override
                                public void onProcess(Object arg0, long arg1, long arg2) {

                                }

                                @Override
                                public void onFailure(CallRet ret) {
                                    // Read by UploadTask.onPostExecute, which turns it into
                                    // failure message 4657.
                                    uploadFailed = true;
                                    uploadTask = null;

                                }

                                @Override
                                public void onCanceled(CallRet ret) {
                                    uploadTask = null;

                                }
                            })).get();

            }

        } catch (InvalidParameterException e) {
            uploadFailed = true;
            e.printStackTrace();
        }
    }

    /**
     * Uploads each attached image in turn, starting at index 1 to skip the placeholder, and
     * requests a separate token for each one. It returns null as soon as a token request or its
     * parsing fails. Otherwise it returns the joined object names, such as "a%b%".
     */
    class UploadTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            uploadFailed = false;
            objectNames = "";
            for (int i = 1; i < selectedImages.size(); i++) {
                File f = new File(selectedImages.get(i).getPath());
                NosUploadInfo nosUploadInfo = parseUploadInfo(requestUploadToken());
                if (nosUploadInfo == null) {
                    return null;
                }
                // bucketName is overwritten on each pass, so the submit uses the bucket returned
                // for the last image.
                objectNames += nosUploadInfo.getObjectName() + "%";
                bucketName = nosUploadInfo.getBucketName();

                // Timeouts are in milliseconds: monitor 120000 (2 min), connect and socket 30000
                // (30 s), refresh 7200000 (2 h); the chunk size 131072 is 128 KiB. The
                // configuration is rebuilt and set again for every image.
                AcceleratorConf conf = new AcceleratorConf();
                conf.setMonitorInterval(1000 * 120);
                conf.setConnectionTimeout(1000 * 30);
                conf.setRefreshInterval(1000 * 3600 * 2);
                conf.setSoTimeout(1000 * 30);
                conf.setChunkRetryCount(2);
                conf.setQueryRetryCount(2);
                try {
                    conf.setChunkSize(131072);
                } catch (InvalidChunkSizeException e1) {
                    e1.printStackTrace();
                }
                WanAccelerator.setConf(conf);

                uploadFile(f, 0, nosUploadInfo.getToken(), nosUploadInfo.getObjectName(), nosUploadInfo.getBucketName());
            }
            return objectNames;
        }


        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Reports failure when a token could not be obtained or any upload flagged
            // uploadFailed. Otherwise the trailing "%" is dropped, so "a%b%" becomes "a%b", and
            // SubmitTask starts.
            if (s == null || uploadFailed) {
                handler.sendEmptyMessage(4657);
                return;
            }
            objectNames = s.substring(0, s.length() - 1);
            new SubmitTask().execute();
        }
    }

    /**
     * Posts the feedback. submitFeedback sends the failure message itself when it catches an
     * exception, so onPostExecute only needs to report success.
     */
    class SubmitTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            submitFeedback();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (!submitFailed) {
                handler.sendEmptyMessage(4656);
            }
        }
    }

    /**
     * Builds the form as query parameters, and content falls back to "-" when it is empty. pic
     * joins the bucket and the object names, for example bucket "b" with names "a%c" gives
     * "b%a%c". time is the current epoch time in milliseconds.
     */
    private Uri.Builder getUploadQueryBuilder() {
        return new Uri.Builder()
                .appendQueryParameter("proName", "loftcam")
                .appendQueryParameter("verId", AppInfo.getVersionName())
                .appendQueryParameter("content", TextUtils.isEmpty(content) ? "-" : content)
                .appendQueryParameter("macModel", Build.MODEL)
                .appendQueryParameter("pic", bucketName + "%" + objectNames)
                .appendQueryParameter("time", "" + (new Date()).getTime())
                .appendQueryParameter("userName", "")
                .appendQueryParameter("channels", "0")
                .appendQueryParameter("sys", Build.VERSION.RELEASE)
                .appendQueryParameter("contact", TextUtils.isEmpty(contactInput.getText().toString()) ? "" : contactInput.getText().toString());

    }

    /**
     * Returns the raw response body, or null if the POST throws; parseUploadInfo treats null as
     * failure.
     */
    private String requestUploadToken() {
        String ret = null;
        try {
            ret = HttpUtils.httpPost("http://ops.example/api/nos/feedback/token", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Runs on the SubmitTask background thread and resets submitFailed first, so a retry after a
     * failure can succeed. Failure is flagged only when httpPost throws; SubmitTask ignores the
     * returned body.
     */
    public String submitFeedback() {
        String ret = null;
        submitFailed = false;
        try {
            String query = getUploadQueryBuilder().build().getEncodedQuery();
            ret = HttpUtils.httpPost("http://ops.example/api/feedback/mobile/add", query);
        } catch (Exception e) {
            submitFailed = true;
            // Posted through the handler, so the failure toast and the button change run on the
            // handler's thread.
            handler.sendEmptyMessage(4657);
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Expects JSON of the form {"status":"000000","detail":{"bucket":…,"object":…,"token":…}}. Any
     * other status, a missing field or malformed JSON yields null.
     */
    public NosUploadInfo parseUploadInfo(String response) {
        if (response == null)
            return null;
        try {
            JSONObject jo = new JSONObject(response);
            if (jo.getString("status").equals("000000")) {
                NosUploadInfo info = new NosUploadInfo();
                info.setBucketName(jo.getJSONObject("detail").getString("bucket"));
                info.setObjectName(jo.getJSONObject("detail").getString("object"));
                info.setToken(jo.getJSONObject("detail").getString("token"));
                return info;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

}
