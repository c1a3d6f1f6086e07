/*
 * Lets the user edit a photobook cover's main title and subtitle and returns them to the caller.
 * onCreate reads the starting titles, width limits, text sizes and a PhbcTemplate from the
 * launching intent. bindViews then fills the fields, hides the subtitle when the template has none
 * and attaches width-checking watchers, and bindListeners wires cancel and confirm. Confirm
 * returns both texts as "mainTitle" and "subTitle" extras with RESULT_OK, while cancel returns
 * RESULT_CANCELED with no data. A layout listener on the root view moves the edit area between the
 * center and the bottom as the root's height changes.
 */
package com.quarorix.in.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.resources.LayoutRes;
import app.resources.ViewIds;

import com.quarorix.in.entity.PhbcTemplate;
import com.quarorix.in.util.ActivityUtils;
import com.quarorix.in.util.DeviceUtils;

public class PhbcEditActivity extends BaseTrackedActivity {

    public static final String TAG = PhbcEditActivity.class.getName();

    private View rootLayout;
    private View editArea;

    private EditText mainEdit;
    private EditText subEdit;
    private View subEditLine;

    private TextView cancelTextView;
    private TextView okTextView;

    private String mainTitle;
    private String subTitle;
    private int maxMainTitleWidth;
    private int maxSubTitleWidth;
    private int mainTitleTextSize;
    private int subTitleTextSize;
    private PhbcTemplate template;
    private int mainLayoutSize;
    private int subLayoutSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before bindViews, which reads mainTitle, subTitle and template; the
        // template.getIndex() call there needs the "template" extra to be present.
        readIntentExtras();

        setContentView(LayoutRes.lofterin_phbc_edit);
        bindViews();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * The four int extras fall back to 0 when the caller leaves them out; the two widths are the
     * limits the watchers compare PhbcTemplate.measureTextWidth results against.
     */
    private void readIntentExtras() {
        mainTitle = getIntent().getStringExtra("mainTitle");
        subTitle = getIntent().getStringExtra("subTitle");
        maxMainTitleWidth = getIntent().getIntExtra("maxMainTitleWidth", 0);
        maxSubTitleWidth = getIntent().getIntExtra("maxSubTitleWidth", 0);
        mainTitleTextSize = getIntent().getIntExtra("mainTitleTextSize", 0);
        subTitleTextSize = getIntent().getIntExtra("subTitleTextSize", 0);
        template = (PhbcTemplate) getIntent().getSerializableExtra("template");
    }

    private void bindViews() {

        rootLayout = findViewById(ViewIds.root_layout);
        editArea = findViewById(ViewIds.edit_area);

        mainEdit = (EditText) findViewById(ViewIds.main_edit);
        findViewById(ViewIds.main_edit_line);
        subEdit = (EditText) findViewById(ViewIds.sub_edit);
        subEditLine = findViewById(ViewIds.sub_edit_line);
        cancelTextView = (TextView) findViewById(ViewIds.cancel_tv);
        okTextView = (TextView) findViewById(ViewIds.ok_tv);
        // The texts are set before the watchers below are added, so the starting titles are not
        // width-checked or trimmed.
        mainEdit.setText(mainTitle);
        subEdit.setText(subTitle);

        mainLayoutSize = 0;
        subLayoutSize = 0;
        // Indexes 1 to 5 each set a main size, and only 2 and 5 also set a subtitle size; any
        // other index leaves both at 0. After the increments below, index 2 gives 20 and 19, index
        // 4 gives 26 and 1, and an unknown index gives 1 and 1.
        switch (template.getIndex()) {
            case 1:
                mainLayoutSize = 24;
                break;
            case 2:
                mainLayoutSize = 19;
                subLayoutSize = 18;
                break;
            case 3:
                mainLayoutSize = 16;
                break;
            case 4:
                mainLayoutSize = 25;
                break;
            case 5:
                mainLayoutSize = 20;
                subLayoutSize = 38;
                break;
        }
        mainLayoutSize++;
        subLayoutSize++;

        mainEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.d(TAG, "input type: " + s.getClass().getName());
                int length = s.length();
                // Width is measured on the whole text at mainTitleTextSize, not on the new
                // characters alone.
                int width = PhbcTemplate.measureTextWidth(s.toString(), mainTitleTextSize);

                // Drop the last typed character once the title gets too wide
                if (width >= maxMainTitleWidth) {
                    // This removes the final character of the whole text, wherever the cursor is.
                    // Editing s here calls afterTextChanged again, so a paste that lands far over
                    // the limit is trimmed one character and one toast at a time until the width
                    // falls below maxMainTitleWidth.
                    s.delete(length - 1, length);
                    ActivityUtils.showToastWithIcon(PhbcEditActivity.this, "主标题超过最大输入字数", false);
                }
            }
        });
        subEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = s.length();
                int width = PhbcTemplate.measureTextWidth(s.toString(), subTitleTextSize);

                // Same check as the main title, using the subtitle's own text size and width
                // limit.
                if (width >= maxSubTitleWidth) {
                    s.delete(length - 1, length);
                    ActivityUtils.showToastWithIcon(PhbcEditActivity.this, "副标题超过最大输入字数", false);
                }
            }
        });

        // The hidden subtitle field still holds subTitle, and confirm still returns its text.
        if (!template.getIsShowSubTitle()) {
            subEdit.setVisibility(View.GONE);
            subEditLine.setVisibility(View.GONE);
        }

        // Places the cursor at the end of each preloaded title so typing appends to it.
        if (!TextUtils.isEmpty(mainTitle)) {
            mainEdit.setSelection(mainTitle.length());
        }
        if (!TextUtils.isEmpty(subTitle)) {
            subEdit.setSelection(subEdit.length());
        }

        // Move the edit area above the soft keyboard while it is shown
        rootLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) editArea.getLayoutParams();
                // A smaller bottom than before means the root shrank, as when the soft keyboard
                // takes space. Passing 0 to addRule clears CENTER_IN_PARENT so the area can pin to
                // the bottom, 70 dp up. A larger bottom restores the centered position, and an
                // unchanged bottom leaves the rules as they are.
                if (oldBottom > bottom) {
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    layoutParams.bottomMargin = DeviceUtils.dpToPx(70);
                } else if (oldBottom < bottom) {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                    layoutParams.bottomMargin = 0;
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                }
                editArea.setLayoutParams(layoutParams);

            }
        });

    }

    private void bindListeners() {
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is set before onBackPressed finishes the activity so the caller
                // receives it.
                PhbcEditActivity.this.setResult(RESULT_CANCELED);
                PhbcEditActivity.this.onBackPressed();
            }
        });
        okTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Texts are read at click time, so they already carry any trimming done by the
                // watchers.
                String mainText = mainEdit.getText().toString();
                String subText = subEdit.getText().toString();
                Intent data = new Intent();
                data.putExtra("mainTitle", mainText);
                data.putExtra("subTitle", subText);
                PhbcEditActivity.this.setResult(RESULT_OK, data);
                PhbcEditActivity.this.onBackPressed();
            }
        });
    }

}
