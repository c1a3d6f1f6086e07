/*
 * Shows a privacy consent panel with two stages. The first shows the privacy text with agree and
 * disagree buttons; disagree swaps in a second text with agree and quit buttons. Agreeing stores a
 * flag, starts crash reporting, removes this fragment from the back stack and starts the splash in
 * SplashActivity. Quitting finishes the hosting activity. Both texts come from HTML string
 * resources whose links are replaced with ArLinkSpan in a fixed blue.
 */
package app.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ezxr.loftercam.R;
import com.netease.loftercam.activity.AppContext;
import com.netease.loftercam.activity.SplashActivity;
import com.netease.loftercam.web.ArLinkSpan;

public class PrivacyFragment extends Fragment {

    /**
     * apply writes the flag asynchronously but makes it visible in memory at once. Crash reporting
     * is started only after consent and only when preferences are available. The cast assumes the
     * host is a SplashActivity.
     */
    private void agreePrivacy() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("showPermission", true);
            editor.apply();
            AppContext.getInstance().initCrashReporting();
        }

        final SplashActivity splashActivity = (SplashActivity) getActivity();
        if(null != splashActivity) {
            // the panel leaves, so the splash and its ad show
            splashActivity.getSupportFragmentManager().popBackStack();
            splashActivity.startSplash();
        }
    }

    /**
     * Before Android N the one-argument fromHtml is used; from N on, compact mode is used. The
     * cast relies on fromHtml returning a SpannableStringBuilder. Each URLSpan is swapped for an
     * ArLinkSpan over the same range with the same URL and the colour rgb(0, 105, 239). All other
     * spans are left as they are.
     */
    CharSequence buildLinkedText(String text) {
        SpannableStringBuilder linkedText;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            linkedText = (SpannableStringBuilder) Html.fromHtml(text);
        } else {
            linkedText = (SpannableStringBuilder) Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT);
        }

        // The spans are fetched as a snapshot array and filtered by type, so adding and removing
        // spans inside the loop does not change what is iterated.
        Object[] urls = linkedText.getSpans(0, linkedText.length(), Object.class);
        if (urls.length > 0) {

            for (Object span : urls) {
                if (span instanceof  URLSpan) {
                    URLSpan urlSpan = (URLSpan) span;
                    final int start = linkedText.getSpanStart(urlSpan);
                    final int end = linkedText.getSpanEnd(urlSpan);
                    linkedText.setSpan(new ArLinkSpan(
                            urlSpan.getURL(),
                            Color.rgb(0x00, 0x69, 0xef),
                            false), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // With the original span removed, only the ArLinkSpan handles taps on that
                    // range.
                    linkedText.removeSpan(urlSpan);
                }
            }
        }

        return linkedText;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_privacy, container, false);
        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView privacyTextView = (TextView) view.findViewById(R.id.privacy_content);
        privacyTextView.setText(buildLinkedText(getResources().getString(R.string.privacy_content)));
        // Without LinkMovementMethod the TextView would not pass taps to the clickable spans.
        privacyTextView.setMovementMethod(LinkMovementMethod.getInstance());

        View agreeBtn = view.findViewById(R.id.agree_btn);
        agreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                agreePrivacy();
            }
        });

        View disagreeBtn = view.findViewById(R.id.disagree_btn);
        disagreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disagreeing does not leave the screen; it switches from the first panel to the
                // second.
                view.findViewById(R.id.privacy_ll).setVisibility(View.GONE);
                view.findViewById(R.id.privacy_respect_ll).setVisibility(View.VISIBLE);
            }
        });

        TextView privacyRespectTextView = (TextView) view.findViewById(R.id.privacy_respect_content);
        privacyRespectTextView.setText(buildLinkedText(getResources().getString(R.string.privacy_respect_content)));
        privacyRespectTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // Agreeing on the second panel has the same effect as agreeing on the first.
        View respectAgreeBtn = view.findViewById(R.id.respect_agree_btn);
        respectAgreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                agreePrivacy();
            }
        });


        View respectQuitBtn = view.findViewById(R.id.respect_quit_btn);
        respectQuitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Quitting closes the whole hosting activity rather than just this fragment.
                Activity activity = getActivity();
                if (null != activity) {
                    activity.finish();
                }
            }
        });
    }
}
