package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.SharePhotoContent;

/**
 * Stand-in of the Facebook share dialog: hands the photo's content Uri and the hashtag to the
 * Facebook app with an ACTION_SEND Intent that grants read access.
 */
public final class ShareDialog {

    public enum Mode { AUTOMATIC }

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(SharePhotoContent content, Mode mode) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage("com.facebook.katana");
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, content.getPhotos().get(0).getImageUrl());
        if (content.getShareHashtag() != null) {
            intent.putExtra(Intent.EXTRA_TEXT, content.getShareHashtag().getHashtag());
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }
}
