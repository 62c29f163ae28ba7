/*
 * Gson reply to a picture upload, which adds the stored file's path.
 */
package com.velsalor.driver.service;

import com.google.gson.annotations.SerializedName;

public class PicuploadResponse extends StandardResponse {

    @SerializedName("filePath")
    public String filePath;

}
