/*
 * Emulates view transform properties on platforms below Honeycomb. It attaches a zero-length,
 * fill-after Animation to a view and rebuilds that view's Transformation matrix and alpha from
 * stored fields whenever the view draws. getInstance keeps one instance per view in a weak map.
 * Each geometry setter records the old on-screen bounds, changes a field, then invalidates the
 * parent over the union of old and new bounds, so both the vacated and the newly covered areas
 * repaint. Drawing and bounds measurement share computeMatrix, so both use the same rotation,
 * scale, pivot and translation. The scroll and x/y accessors forward to the view's own position or
 * derive from it.
 */
package app.animation.transform;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Compatibility transform for views on platforms without native view properties: alpha, {pivot,translation}{X,Y}, {scaleX,scaleY}, scroll{X, Y}, {x,y}, rotation{,X,Y}
 *
 */
public final class TransformAnimation extends Animation {
    public static final boolean isPreHoneycomb;
    static {
        // Build.VERSION.SDK is the API level as a string, so it is parsed before being compared
        // with level 11.
        isPreHoneycomb = Integer.valueOf(Build.VERSION.SDK) < Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * The keys are weak, so an entry drops once its view is garbage-collected.
     */
    private static final WeakHashMap<View, TransformAnimation> instances = new WeakHashMap<View, TransformAnimation>();
    /**
     * Returns the view's existing instance only while it is still the view's current animation. If
     * the view's animation was cleared or replaced, a fresh instance is created and attached. That
     * fresh instance starts again from the default values (scale 1, alpha 1, everything else 0).
     */
    public static TransformAnimation getInstance(final View forView) {
        TransformAnimation myInstance = instances.get(forView);
        if (myInstance == null || myInstance != forView.getAnimation()) {
            myInstance = new TransformAnimation(forView);
            instances.put(forView, myInstance);
        }
        return myInstance;
    }

    /**
     * This must stay weak: a WeakHashMap holds its values strongly, so a strong view reference
     * here would keep the map key reachable and the entry would never clear.
     */
    private final WeakReference<View> view;
    private final Camera camera = new Camera();

    private float rotationX;
    private float rotationY;
    private float rotationZ;
    private float pivotX;
    private float pivotY;
    /**
     * Until either pivot setter runs, computeMatrix uses the view's centre. After that, both pivot
     * coordinates come from the fields, and a coordinate that was never set stays 0.
     */
    private boolean pivotSet;
    private float translationX;
    private float translationY;
    private float scaleX = 1;
    private float scaleY = 1;
    private float alpha = 1;
    /**
     * These are scratch objects reused on every bounds computation to avoid allocation. bounds
     * holds the footprint captured before a change, and tmpBounds holds the footprint after it.
     */
    private final RectF bounds = new RectF(), tmpBounds = new RectF();
    private final Matrix matrix = new Matrix();

    private TransformAnimation(final View forView) {
        super();
        // A zero duration combined with fill-after makes the transformation apply at once and stay
        // applied, so the stored properties remain in effect after the single run.
        setDuration(0);
        setFillAfter(true);
        forView.setAnimation(this); // Starts the animation

        // Initialize the params
        view = new WeakReference<View>(forView);
    }

    /**
     * Each setter calls this before changing a field, so bounds holds the footprint the view had
     * before the change.
     */
    private void updateBounds() {
        final View myView = view.get();
        if (myView == null) {
            return;
        }
        computeBounds(bounds, myView);
    }

    /**
     * Invalidates the union of the new footprint and the one captured by updateBounds. Example: a
     * 50-wide view at left 100 whose translationX goes from 0 to 10 goes from 100..150 to
     * 110..160, so 100..160 is repainted. Nothing happens when the view is gone or detached from a
     * parent.
     */
    private void invalidateView() {
        final View myView = view.get();
        if (myView == null) {
            return;
        }
        final View parent = (View) myView.getParent();
        if (parent == null) {
            return;
        }
        final RectF newBounds = tmpBounds;
        computeBounds(newBounds, myView);
        newBounds.union(bounds);
        // Floor and ceil round outward, so the repainted area covers any partially touched pixels.
        parent.invalidate((int)Math.floor(newBounds.left), (int)Math.floor(newBounds.top),
            (int)Math.ceil(newBounds.right), (int)Math.ceil(newBounds.bottom));
    }

    @Override
    protected void applyTransformation(final float interpolatedTime, final Transformation t) {
        final View myView = view.get();
        if (myView == null) {
            return; // dead
        }

        t.setAlpha(alpha);
        computeMatrix(t.getMatrix(), myView);
    }

    public float getPivotX() {
        return pivotX;
    }

    public float getPivotY() {
        return pivotY;
    }

    public float getRotationZ() {
        return rotationZ;
    }

    public float getRotationX() {
        return rotationX;
    }

    public float getRotationY() {
        return rotationY;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public int getScrollX() {
        final View myView = view.get();
        if (myView == null) {
            return 0;
        }
        return myView.getScrollX();
    }

    public int getScrollY() {
        final View myView = view.get();
        if (myView == null) {
            return 0;
        }
        return myView.getScrollY();
    }

    public float getTranslationX() {
        return translationX;
    }

    public float getTranslationY() {
        return translationY;
    }

    /**
     * Derived as the layout left edge plus translation, which mirrors the native property.
     */
    public float getX() {
        final View myView = view.get();
        if (myView == null) {
            return 0;
        }
        return myView.getLeft() + translationX;
    }

    public float getY() {
        final View myView = view.get();
        if (myView == null) {
            return 0;
        }
        return myView.getTop() + translationY;
    }

    /**
     * The check includes !pivotSet, so the first call always takes effect and switches both pivot
     * axes away from the centre default, even if the value equals the stored 0.
     */
    public void setPivotX(final float pivotX) {
        if (!pivotSet || this.pivotX != pivotX) {
            updateBounds();
            pivotSet = true;
            this.pivotX = pivotX;
            invalidateView();
        }
    }

    public void setPivotY(final float pivotY) {
        if (!pivotSet || this.pivotY != pivotY) {
            updateBounds();
            pivotSet = true;
            this.pivotY = pivotY;
            invalidateView();
        }
    }

    public void setRotationZ(final float rotationZ) {
        if (this.rotationZ != rotationZ) {
            updateBounds();
            this.rotationZ = rotationZ;
            invalidateView();
        }
    }

    public void setRotationX(final float rotationX) {
        if (this.rotationX != rotationX) {
            updateBounds();
            this.rotationX = rotationX;
            invalidateView();
        }
    }

    public void setRotationY(final float rotationY) {
        if (this.rotationY != rotationY) {
            updateBounds();
            this.rotationY = rotationY;
            invalidateView();
        }
    }

    public void setScaleX(final float scaleX) {
        if (this.scaleX != scaleX) {
            updateBounds();
            this.scaleX = scaleX;
            invalidateView();
        }
    }

    public void setScaleY(final float scaleY) {
        if (this.scaleY != scaleY) {
            updateBounds();
            this.scaleY = scaleY;
            invalidateView();
        }
    }

    /**
     * Converts an absolute x into a translation relative to the current layout position. Example:
     * with left 40, setX(100) sets translationX to 60.
     */
    public void setX(final float x) {
        final View myView = view.get();
        if (myView == null) {
            return;
        }
        setTranslationX(x - myView.getLeft());
    }

    public void setY(final float y) {
        final View myView = view.get();
        if (myView == null) {
            return;
        }
        setTranslationY(y - myView.getTop());
    }

    public void setTranslationX(final float translationX) {
        if (this.translationX != translationX) {
            updateBounds();
            this.translationX = translationX;
            invalidateView();
        }
    }

    public void setTranslationY(final float translationY) {
        if (this.translationY != translationY) {
            updateBounds();
            this.translationY = translationY;
            invalidateView();
        }
    }

    public float getAlpha() {
        return alpha;
    }

    /**
     * Alpha does not change geometry, so no bounds are tracked; invalidating the view alone is
     * enough to redraw it.
     */
    public void setAlpha(final float alpha) {
        if (this.alpha != alpha) {
            this.alpha = alpha;
            final View myView = view.get();
            if (myView != null) {
                myView.invalidate();
            }
        }
    }

    /**
     * Scrolling is not emulated; it goes straight to the view's scrollTo and keeps the other axis
     * unchanged.
     */
    public void setScrollY(final int scrollY)
    {
        final View myView = view.get();
        if (myView == null) {
            return;
        }
        myView.scrollTo(myView.getScrollX(), scrollY);
    }

    public void setScrollX(final int scrollX)
    {
        final View myView = view.get();
        if (myView == null) {
            return;
        }
        myView.scrollTo(scrollX, myView.getScrollY());
    }

    /**
     * Produces the view's transformed footprint in the parent's coordinates: the local
     * 0,0,width,height rectangle is mapped through the transform matrix and then offset by the
     * layout position.
     */
    private void computeBounds(final RectF rect, final View underlyingView) {
        rect.set(0, 0, underlyingView.getWidth(), underlyingView.getHeight());
        final Matrix matrix = this.matrix;
        // computeMatrix only overwrites the matrix when there is a rotation, so it must start as
        // identity here. Otherwise a previous computation would leak into this one.
        matrix.reset();
        computeMatrix(matrix, underlyingView);
        matrix.mapRect(rect);
        rect.offset(underlyingView.getLeft(), underlyingView.getTop());
        // The swaps guarantee left <= right and top <= bottom, which union and the floor/ceil
        // rounding in invalidateView rely on.
        if (rect.right < rect.left) {
            final float swap = rect.right;
            rect.right = rect.left;
            rect.left = swap;
        }
        if (rect.bottom < rect.top) {
            final float swap = rect.top;
            rect.top = rect.bottom;
            rect.bottom = swap;
        }
    }

    /**
     * The transforms are applied in order: rotation about the pivot, then scale about the pivot,
     * then translation.
     */
    private void computeMatrix(final Matrix matrix, final View underlyingView) {
        final float viewWidth = underlyingView.getWidth(), viewHeight = underlyingView.getHeight();
        final float pivotX = this.pivotSet ? this.pivotX : viewWidth / 2;
        final float pivotY = this.pivotSet ? this.pivotY : viewHeight / 2;
        final float rotationX = this.rotationX;
        final float rotationY = this.rotationY;
        final float rotationZ = this.rotationZ;

        if (rotationX != 0 || rotationY != 0 || rotationZ != 0) {
            final Camera c = this.camera;
            // save and restore wrap the rotations, so the shared Camera never accumulates angles
            // across calls.
            c.save();
            c.rotateX(rotationX);
            c.rotateY(rotationY);
            c.rotateZ(-rotationZ);
            c.getMatrix(matrix);
            c.restore();
            // Pre-translating by minus the pivot and post-translating back makes the rotation turn
            // about the pivot instead of the view's origin.
            matrix.preTranslate(-pivotX, -pivotY);
            matrix.postTranslate(pivotX, pivotY);
        }
        final float scaleX = this.scaleX;
        final float scaleY = this.scaleY;
        if (scaleX != 1 || scaleY != 1) {
            matrix.postScale(scaleX, scaleY);
            // The offset keeps the pivot fixed under scaling. With pivotX 50 and scaleX 2, the
            // pivot maps to 100 and is shifted by -50, back to 50.
            matrix.postTranslate(-pivotX * (scaleX - 1),
                -pivotY * (scaleY - 1));
        }
        matrix.postTranslate(translationX, translationY);
    }
}
