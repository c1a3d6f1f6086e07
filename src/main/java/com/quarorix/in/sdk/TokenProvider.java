package com.quarorix.in.sdk;

/**
 * Given by the host: hands out a fresh user token when the server answers 403. Called on a
 * worker thread; an empty token means none could be had.
 */
public interface TokenProvider {
    String getTokenSync();
}
