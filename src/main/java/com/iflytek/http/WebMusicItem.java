package com.iflytek.http;

/**
 * One ring download: the file name to save under, its URL, its total length and how much of it
 * is on disk.
 */
public class WebMusicItem {
    private String fileName;
    private String fileDownloadUrl;
    private int fileLength;
    private int currentDownloadingSize;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileDownloadUrl() {
        return fileDownloadUrl;
    }

    public void setFileDownloadUrl(String fileDownloadUrl) {
        this.fileDownloadUrl = fileDownloadUrl;
    }

    public int getFileLength() {
        return fileLength;
    }

    public void setFileLength(int fileLength) {
        this.fileLength = fileLength;
    }

    public int getCurrentDownloadingSize() {
        return currentDownloadingSize;
    }

    public void setCurrentDownloadingSize(int currentDownloadingSize) {
        this.currentDownloadingSize = currentDownloadingSize;
    }
}
