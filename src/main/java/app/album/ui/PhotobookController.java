/*
 * Groups three sub-controllers for the photobook screens and exposes them through getters, with an
 * empty marker as its own view state. Each sub-controller is built in the constructor and marked
 * ready only when this one becomes ready.
 */
package app.album.ui;

public class PhotobookController extends ViewBinderBase<PhotobookController.PhotobookListener, PhotobookController.PhotobookState> {
	private UploadPhotoController templates;
	private PhotobookCoverController coverController;
	private AlbumPresenter calendarState;

	public PhotobookController() {
		this.templates = new UploadPhotoController();
		this.coverController = new PhotobookCoverController();
		this.calendarState = new AlbumPresenter();
	}

	/**
	 * super.onReady runs first, so this controller is ready before its children are.
	 */
	@Override
	protected void onReady() {
		super.onReady();
		templates.markReady();
		coverController.markReady();
		calendarState.markReady();
	}

	public UploadPhotoController getCoverController() {
		return templates;
	}

	public PhotobookCoverController getCoverState() {
		return coverController;
	}

	public AlbumPresenter getPhotobookState() {
		return calendarState;
	}

	@Override
	protected PhotobookState createViewState(PhotobookListener viewToAttach) {
		return new PhotobookState() {};
	}

	public interface PhotobookState {
	}

	public interface PhotobookListener extends AttachableView<PhotobookState> {
	}
}
