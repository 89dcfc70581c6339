/*
 * Pairs a files_id with a path. Unlike UploadingPhotoInfo, it does not implement Serializable, so
 * it cannot go where Java serialization is required.
 */
package com.norvario.wbj.bean;

public class UploadingGoodsIVInfo {

    private String files_id;
    private String path;

    public String getFiles_id() {
        return files_id;
    }

    public void setFiles_id(String files_id) {
        this.files_id = files_id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

}
