/*
 * Holds an int localImage and an img_thumb string, each set by its own setter.
 */
package com.beltatro.adas.bean;

public class ImageBean {

    private int localImage;

    private String img_thumb;

    /**
     * Leaves localImage at 0 and img_thumb null.
     */
    public ImageBean() {
    }


    /**
     * Sets only localImage; img_thumb stays null.
     */
    public ImageBean(int localImage) {
        this.localImage = localImage;
    }

    public int getLocalImage() {
        return localImage;
    }

    public void setLocalImage(int localImage) {
        this.localImage = localImage;
    }

    public String getImg_thumb() {
        return img_thumb;
    }

    public void setImg_thumb(String img_thumb) {
        this.img_thumb = img_thumb;
    }
}
