package com.android.library.http.models;

// Progress of a file upload or download, handed to the listeners
public class AbstractFileUploadDownload {

    private int totalFileSize;
    private long currentFileSize;
    private int progress;

    public void setTotalFileSize(int totalFileSize) {
        this.totalFileSize = totalFileSize;
    }

    public void setCurrentFileSize(long currentFileSize) {
        this.currentFileSize = currentFileSize;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
