/*
 * Plain data holder for one theme entry: ids, names, image links and tags, plus two UI flags.
 * Values are set through the constructor or setters and read back unchanged; no method checks or
 * transforms them.
 */
package com.tortatec.melons.keyboard.emoji;

import java.util.Arrays;

public class ThemeDataItemVo {
    private String id;
    private String[] preview_image_urls;
    private String[] tags;
    private String promotion_image;
    private String name;
    private String package_name;
    private String preview_gif_image_url;
    /**
     * Kept as an int, not a boolean, even though its getter is named isNew; the class gives its
     * values no meaning.
     */
    private int isNew;
    private String promotion_image_url;
    /**
     * hasNew and isGifLoaded are not constructor arguments, so both start false until their
     * setters are called.
     */
    private boolean hasNew;
    private boolean isGifLoaded;

    /**
     * Arrays are stored by reference, so later changes to the caller's arrays show through this
     * object. Here promotion_image_url comes before isNew, unlike in the field order.
     */
    public ThemeDataItemVo(String id, String[] preview_image_urls, String[] tags, String promotion_image, String name, String package_name, String preview_gif_image_url, String promotion_image_url, int isNew) {
        this.id = id;
        this.preview_image_urls = preview_image_urls;
        this.tags = tags;
        this.promotion_image = promotion_image;
        this.name = name;
        this.package_name = package_name;
        this.preview_gif_image_url = preview_gif_image_url;
        this.isNew = isNew;
        this.promotion_image_url = promotion_image_url;
    }

    public boolean isGifLoaded() {
        return isGifLoaded;
    }

    public void setGifLoaded(boolean gifLoaded) {
        isGifLoaded = gifLoaded;
    }

    public boolean isHasNew() {
        return hasNew;
    }

    public void setHasNew(boolean hasNew) {
        this.hasNew = hasNew;
    }

    public String getPromotion_image_url() {
        return promotion_image_url;
    }

    public void setPromotion_image_url(String promotion_image_url) {
        this.promotion_image_url = promotion_image_url;
    }

    /**
     * Returns the raw int stored by the constructor or setNew, not a boolean.
     */
    public int isNew() {
        return isNew;
    }

    public void setNew(int aNew) {
        isNew = aNew;
    }

    public String[] getTags() {
        return tags;
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }

    public String getPreview_gif_image_url() {
        return preview_gif_image_url;
    }

    public void setPreview_gif_image_url(String preview_gif_image_url) {
        this.preview_gif_image_url = preview_gif_image_url;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String[] getPreview_image_urls() {
        return preview_image_urls;
    }

    public void setPreview_image_urls(String[] preview_image_urls) {
        this.preview_image_urls = preview_image_urls;
    }

    public String getPromotion_image() {
        return promotion_image;
    }

    public void setPromotion_image(String promotion_image) {
        this.promotion_image = promotion_image;
    }

    /**
     * Arrays are printed element by element through Arrays.toString. hasNew and isGifLoaded are
     * left out of the text.
     */
    @Override
    public String toString() {
        return "ThemeDataItemVo{" +
                "id='" + id + '\'' +
                ", preview_image_urls=" + Arrays.toString(preview_image_urls) +
                ", tags=" + Arrays.toString(tags) +
                ", promotion_image='" + promotion_image + '\'' +
                ", promotion_image_url='" + promotion_image_url + '\'' +
                ", name='" + name + '\'' +
                ", package_name='" + package_name + '\'' +
                ", preview_gif_image_url='" + preview_gif_image_url + '\'' +
                ", isNew=" + isNew +
                '}';
    }
}
