/*
 * Drives the password-reset screen through Robolectric. The activity is built with no extras, then
 * the test checks its title bar, the URL its WebView last loaded, the WebView's settings and
 * client, and finally the return button.
 */
package com.netease.loftercam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.ezxr.loftercam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PasswordResetActivityTest {

    /** Nothing in the app starts this screen; reached by its intent, it shows the mail provider's reset page. */
    @Test
    public void showsTheResetPageInItsOwnWebViewAndBackCloses() {
        PasswordResetActivity activity = Robolectric.buildActivity(PasswordResetActivity.class).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.web_163_mail);

        assertEquals("找回密码", ((TextView) activity.findViewById(R.id.tv_base_title_name)).getText().toString());
        String page = shadowOf(web).getLastLoadedUrl();
        // Passing the page as the assertion message prints the actual URL when the https scheme or
        // the /getpasswd/ path is missing.
        assertTrue(page, page.startsWith("https://") && page.contains("/getpasswd/"));
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // links followed on the page stay in this WebView
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page + "?step=2"));

        // The return button belongs to the shared title bar, and one click must leave the activity
        // finishing.
        activity.findViewById(R.id.iv_base_return_btn).performClick();
        assertTrue(activity.isFinishing());
    }
}
