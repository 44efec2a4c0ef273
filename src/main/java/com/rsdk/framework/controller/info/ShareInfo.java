/*
 * Holds what to share as plain strings, each null until set. The picture can be given as a URL or
 * as Base64 text, in separate fields. Only caption, description and link have getters.
 */
package com.rsdk.framework.controller.info;

/**
 * What the game asks the channel to share.
 */
public class ShareInfo {
    private String caption;
    private String description;
    private String link;
    private String pictureUrl;
    private String shareChannelType;
    /**
     * Base64 text of a picture, kept apart from pictureUrl; neither is checked or decoded here.
     */
    private String pictureBase64;

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getCaption() {
        return caption;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getLink() {
        return link;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public void setShareChannelType(String shareChannelType) {
        this.shareChannelType = shareChannelType;
    }

    public void setPictureBase64(String pictureBase64) {
        this.pictureBase64 = pictureBase64;
    }
}
