package app.album.ui;

/** Represents the screen state of the album screen. */
public interface AlbumModel {
}
