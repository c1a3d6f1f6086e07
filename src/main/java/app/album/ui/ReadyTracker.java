/*
 * Holds a ready flag; every markReady call sets it, then runs the onReady hook.
 */
package app.album.ui;

abstract class ReadyTracker {

    private boolean ready;

    public void markReady() {
        ready = true;
        onReady();
    }

    public final boolean isReady() {
        return ready;
    }

    protected abstract void onReady();
}
