/*
 * Empty base class extended by CalendarBuilder and SelectionBase.
 */
package app.gallery.state;

public class PickerBase {
}
