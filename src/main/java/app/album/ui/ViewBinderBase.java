package app.album.ui;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A base presenter implementation which allows views to be attached and
 * detached
 */
public abstract class ViewBinderBase<V extends ViewBinderBase.AttachableView<M>, M> extends
        ReadyTracker {

    public interface AttachableView<P> {

        /** Sets the presenter for this view */
        void setPresenter(P presenter);

        /** Returns true if this view is attached to a presenter */
        boolean isAttached();
    }
    /**
     * Copy-on-write, so onReady can iterate without locking while addView or removeView changes
     * the set.
     */
    private final Set<V> views = new CopyOnWriteArraySet<V>();

    public ViewBinderBase() {
        Collections.unmodifiableSet(views);
    }

    /**
     * Finds the view with a specified a access code
     * 
     * @param code the view access code in hash code
     */
    protected synchronized V findViewByCode(int code) {

        // Views are matched by getViewKey, which is the hash code; with equal keys the first one
        // found wins.
        for (V view : views) {
            if (getViewKey(view) == code) {
                return view;
            }
        }
        return null;
    }

    @Override
    protected void onReady() {
        if (!views.isEmpty()) {
            for (V view : views) {
                onViewAttached(view);
                onViewRefreshed(view);
            }
        }
    }

    public synchronized void addView(V view) {

        views.add(view);

        // The presenter is set before the attach callbacks run. Before markReady, attaching is
        // left to onReady.
        view.setPresenter(createViewState(view));

        if (isReady()) {
            onViewAttached(view);
            onViewRefreshed(view);
        }
    }

    public synchronized void removeView(V view) {

        // Detach runs while the view still has its presenter and is still in the set.
        onViewDetached(view);
        view.setPresenter(null);
        views.remove(view);
    }

    /** Gets a hash code from a view, indicating view access code */
    protected int getViewKey(V originalView) {
        return originalView.hashCode();
    }

    protected abstract M createViewState(V o);

    /**
     * Called when a screen is being detached.
     */
    protected void onViewDetached(V view) {
    }

    /**
     * Called when a screen is attached while the presenter is ready.
     */
    protected void onViewAttached(V view) {
    }

    /**
     * Called after a screen has been attached to refresh its content.
     */
    protected void onViewRefreshed(V view) {
    }
}
