package com.facebook.share.model;

import android.graphics.Bitmap;

/**
 * Stand-in for the Facebook SDK's SharePhoto: one photo of a photo share.
 */
public final class SharePhoto {
    private final Bitmap bitmap;
    /**
     * Nothing reads this flag back in this stub, unlike the SDK's SharePhoto, which has
     * getUserGenerated.
     */
    private final boolean userGenerated;

    private SharePhoto(Builder builder) {
        this.bitmap = builder.bitmap;
        this.userGenerated = builder.userGenerated;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public static final class Builder {
        private Bitmap bitmap;
        private boolean userGenerated;

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public Builder setUserGenerated(boolean userGenerated) {
            this.userGenerated = userGenerated;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(this);
        }
    }
}
