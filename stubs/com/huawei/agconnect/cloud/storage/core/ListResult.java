/*
 * Stand-in for the storage SDK's folder listing (not served here): one page of folders and files.
 */
package com.huawei.agconnect.cloud.storage.core;

import java.util.List;

public class ListResult {
    private final List<StorageReference> dirList;
    private final List<StorageReference> fileList;
    private final String pageMarker;

    private ListResult(Builder builder) {
        dirList = builder.dirList;
        fileList = builder.fileList;
        pageMarker = builder.pageMarker;
    }

    public List<StorageReference> getDirList() {
        return dirList;
    }

    public List<StorageReference> getFileList() {
        return fileList;
    }

    /** Where the next page starts, or null after the last page. */
    public String getPageMarker() {
        return pageMarker;
    }

    public static class Builder {
        private final List<StorageReference> dirList;
        private final List<StorageReference> fileList;
        private final String pageMarker;

        public Builder(List<StorageReference> dirList, List<StorageReference> fileList, String pageMarker) {
            this.dirList = dirList;
            this.fileList = fileList;
            this.pageMarker = pageMarker;
        }

        public ListResult build() {
            return new ListResult(this);
        }
    }
}
