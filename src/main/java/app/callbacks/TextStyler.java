/*
 * Hook that applies styling to a group of text views using a context.
 */
package app.callbacks;

import android.content.Context;
import android.widget.TextView;

public interface TextStyler {
    void styleViews(Context context, TextView[] views);
}
