/*
 * Lets the web clients get the current state listener from their owner. That listener receives
 * progress, title, page start and finish, and load-error events.
 */
package com.netease.loftercam.web;

public interface WebHost {
    public WebHost.WebStateListener getListener();

    public interface WebStateListener {
        public void onProgress(final int progress);
        public void onError(final int errorCode, final String description, final String failingUrl);
        public void onTitle(final String title);
        public void onPageStarted(final String url);
        public void onPageFinished(final String url);
    }

}
