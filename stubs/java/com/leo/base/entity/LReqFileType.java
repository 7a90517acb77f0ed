// Stand-in for the com.leo.base app framework (not served anywhere): the media type of a sent file.
package com.leo.base.entity;

public enum LReqFileType {
    JPEG("image/jpeg");

    private final String mediaType;

    LReqFileType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getMediaType() {
        return mediaType;
    }
}
