// Stand-in for the upload SDK's InvalidChunkSizeException (com.netease.cloud.nos.android, which no
// registry serves): a chunk size outside what the upload host takes.
package com.netease.cloud.nos.android.exception;

public class InvalidChunkSizeException extends Exception {

    public InvalidChunkSizeException(String message) {
        super(message);
    }
}
