package com.ralvovo.listener;

/**
 * 上传图片控制
 */
public interface UploadPhotoListener {

    /**
     * 选择图片
     */
    void photoClickListener(int position);

    /**
     * 拍照
     */
    void cameraClickListener(int position);
}
