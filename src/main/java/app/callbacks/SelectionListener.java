/*
 * Receives the full list of selected strings whenever a selection changes.
 */
package app.callbacks;

import java.util.ArrayList;

public interface SelectionListener {
    void onSelectionChanged(ArrayList<String> selections);
}
