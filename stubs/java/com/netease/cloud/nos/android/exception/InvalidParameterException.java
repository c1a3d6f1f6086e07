// Stand-in for the upload SDK's InvalidParameterException (com.netease.cloud.nos.android, which no
// registry serves): an upload was asked for with a missing file, token, bucket, object or callback.
package com.netease.cloud.nos.android.exception;

public class InvalidParameterException extends Exception {

    public InvalidParameterException(String message) {
        super(message);
    }
}
