/*
 * Binds AlbumView screens to AlbumModel state through ViewBinderBase and adds no members.
 */
package app.album.ui;

public abstract class AlbumListPresenter extends ViewBinderBase<AlbumView, AlbumModel>
{

}
