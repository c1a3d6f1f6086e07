/*
 * Veto hook asked before a selection toggles; a false return blocks the toggle.
 */
package app.callbacks;

import app.model.FilterOption;

public interface SelectionFilter {
    boolean isSelectable(int position, FilterOption item, boolean isSelected, int currentSelection);
}
