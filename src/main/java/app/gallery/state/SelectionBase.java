/*
 * Empty abstract base extended by GallerySelectionState, TemplateSet and UploadDataAccesser.
 */
package app.gallery.state;

public abstract class SelectionBase extends PickerBase {
}
