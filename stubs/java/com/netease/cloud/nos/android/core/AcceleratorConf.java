// Stand-in for the upload SDK's AcceleratorConf (com.netease.cloud.nos.android, which no registry
// serves): chunk size, retries and timeouts of an upload. The refresh and monitor intervals concern
// the real service's host lookup and statistics, which the stand-in has not; they are only kept.
package com.netease.cloud.nos.android.core;

import com.netease.cloud.nos.android.exception.InvalidChunkSizeException;

public class AcceleratorConf {

    private static final int MAX_CHUNK_SIZE = 4 * 1024 * 1024;

    int chunkSize = 32 * 1024;
    int chunkRetryCount = 2;
    int queryRetryCount = 2;
    int connectionTimeout = 10 * 1000;
    int soTimeout = 30 * 1000;
    long refreshInterval;
    long monitorInterval;

    public void setChunkSize(int chunkSize) throws InvalidChunkSizeException {
        if (chunkSize <= 0 || chunkSize > MAX_CHUNK_SIZE) {
            throw new InvalidChunkSizeException("chunk size must be 1.." + MAX_CHUNK_SIZE + ": " + chunkSize);
        }
        this.chunkSize = chunkSize;
    }

    public void setChunkRetryCount(int chunkRetryCount) {
        this.chunkRetryCount = chunkRetryCount;
    }

    public void setQueryRetryCount(int queryRetryCount) {
        this.queryRetryCount = queryRetryCount;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public void setSoTimeout(int soTimeout) {
        this.soTimeout = soTimeout;
    }

    public void setRefreshInterval(long refreshInterval) {
        this.refreshInterval = refreshInterval;
    }

    public void setMonitorInterval(long monitorInterval) {
        this.monitorInterval = monitorInterval;
    }
}
