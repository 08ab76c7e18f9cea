package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in of the Facebook share content: photos and a hashtag.
 */
public final class SharePhotoContent {

    private final List<SharePhoto> photos;
    private final ShareHashtag shareHashtag;

    private SharePhotoContent(Builder builder) {
        this.photos = builder.photos;
        this.shareHashtag = builder.shareHashtag;
    }

    public List<SharePhoto> getPhotos() {
        return photos;
    }

    public ShareHashtag getShareHashtag() {
        return shareHashtag;
    }

    public static final class Builder {

        private final List<SharePhoto> photos = new ArrayList<>();
        private ShareHashtag shareHashtag;

        public Builder addPhoto(SharePhoto photo) {
            // A null photo is added to the list here, unlike the Facebook SDK, which skips it.
            photos.add(photo);
            return this;
        }

        public Builder setShareHashtag(ShareHashtag shareHashtag) {
            this.shareHashtag = shareHashtag;
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(this);
        }
    }
}
