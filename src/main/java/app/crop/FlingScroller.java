package app.crop;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.widget.OverScroller;
import android.widget.Scroller;

/**
 * Wraps Scroller and OverScroller behind one fling API, so callers never check the API level.
 */
public abstract class FlingScroller{

    /**
     * Returns whether the scroller has finished scrolling.
     *
     * @return True if the scroller has finished scrolling, false otherwise.
     */
    public abstract boolean isFinished();

    /**
     * Call this when you want to know the new location.  If it returns true,
     * the animation is not yet finished.
     */
    public abstract boolean computeScrollOffset();

    /**
     * Returns the current X offset in the scroll.
     *
     * @return The new X offset as an absolute distance from the origin.
     */
    public abstract int getCurrX();

    /**
     * Returns the current Y offset in the scroll.
     *
     * @return The new Y offset as an absolute distance from the origin.
     */
    public abstract int getCurrY();

    /**
     * overX and overY are overscroll distances. Only the OverScroller adapter uses them.
     */
    public abstract void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY);

    /**
     * Stops the animation.
     */
    public abstract void forceFinished(boolean finished);
    
    public static FlingScroller create(Context context) { 
        // OverScroller exists from API 9. Older devices get the plain Scroller.
        if (Build.VERSION.SDK_INT < 9) { 
            return new ScrollerAdapter(context); 
        } 
        return new OverScrollerAdapter(context); 
    } 
    
    private static class ScrollerAdapter extends FlingScroller { 
        private Scroller scroller; 

        public ScrollerAdapter(Context context) {
            scroller = new Scroller(context); 
        } 

        @Override 
        public boolean computeScrollOffset() {
            return scroller.computeScrollOffset(); 
        } 

        @Override 
        public boolean isFinished() {
            return scroller.isFinished(); 
        } 

        @Override 
        public int getCurrX() {
            return scroller.getCurrX(); 
        } 

        @Override 
        public int getCurrY() {
            return scroller.getCurrY(); 
        } 

        @Override 
        public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY) { 
            // Scroller has no overscroll, so overX and overY are dropped and the fling stops at
            // the bounds.
            scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
        } 

        @Override 
        public void forceFinished(boolean finished) {
            scroller.forceFinished(finished);
        } 
    } 

    /**
     * Only built by create when SDK_INT is 9 or more. The annotation silences the lint API check
     * for that reason.
     */
    @TargetApi(9) 
    private static class OverScrollerAdapter extends FlingScroller { 
        private OverScroller scroller; 

        public OverScrollerAdapter(Context context) {
            scroller = new OverScroller(context); 
        } 

        @Override 
        public boolean computeScrollOffset() { 
            return scroller.computeScrollOffset(); 
        } 

        @Override 
        public boolean isFinished() { 
            return scroller.isFinished();

        } 

        @Override 
        public int getCurrX() { 
            return scroller.getCurrX(); 
        } 

        @Override 
        public int getCurrY() {
            return scroller.getCurrY();
        } 

        @Override 
        public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY) { 
            // The position may pass min..max by up to overX/overY before springing back.
            scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, overX, overY);
        } 

        @Override 
        public void forceFinished(boolean finished) {
            // Passing true stops the animation at its current position.
            scroller.forceFinished(finished);
        } 
    } 
}
