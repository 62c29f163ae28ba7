/*
 * A mutable record of file paths for one delivery id: a local path and an uploaded path for each
 * of three images, a signature, a scanned item and a failed-delivery image, plus a failure time
 * and a note. Driver keeps these in maps keyed by getId and saves them as Gson JSON.
 */
package com.velsalor.driver.data;

public class PodData {
    public static final String POD_TYPE_IMAGE1 = "image1";
    public static final String POD_TYPE_IMAGE2 = "image2";
    public static final String POD_TYPE_IMAGE3 = "image3";
    public static final String POD_TYPE_SIGNATURE = "signature";
    public static final String POD_TYPE_SCANNED = "scanned";
    public static final String POD_TYPE_FAILED_IMAGE = "failed";
    private Long id;
    /**
     * A newly constructed record starts with a count of 1.
     */
    private int count = 1;

    public PodData(Long id) {
        this.id = id;
    }

    public String localImagePath1;
    public String localImagePath2;
    public String localImagePath3;
    public String localSignaturePath;
    public String uploadedImagePath1;
    public String uploadedImagePath2;
    public String uploadedImagePath3;
    public String uploadedSignaturePath;

    public int getCount() { return count; }

    public void setCount(int count) { this.count = count; }

    public Long getId() { return id; }

    /**
     * Changing the id does not re-key Driver's maps, which stored the record under the id it had
     * when it was put.
     */
    public void setId(Long id) { this.id = id; }

    public String localScannedPath;
    public String uploadedScannedPath;

    public String localFailedImagePath;
    public String uploadedFailedImagePath;

    public String failedDeliveryTime;

    public String deliveryNote;

}
