/*
 * Pairs a files_id with a path as a Serializable bean with plain accessors; it has no
 * serialVersionUID, so changing its fields changes the computed one.
 */
package com.norvario.wbj.bean;

import java.io.Serializable;

/**
 * 上传图片
 */

public class UploadingPhotoInfo implements Serializable {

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
