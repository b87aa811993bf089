package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideoContent;

import java.util.ArrayList;

/**
 * Stand-in for the Facebook SDK's ShareDialog: starts Facebook's share screen (ACTION_SHARE) with
 * the content as extras (EXTRA_LINK, EXTRA_PHOTOS, EXTRA_VIDEO, EXTRA_PEOPLE_IDS); a link is
 * shared on the web, photos and videos need the Facebook app. The screen's RESULT_OK carries the
 * post id as EXTRA_POST_ID.
 */
public class ShareDialog extends FacebookDialogBase<ShareContent, Sharer.Result> {
    public static final String ACTION_SHARE = "com.facebook.share.SHARE";
    public static final String EXTRA_LINK = "link";
    public static final String EXTRA_PHOTOS = "photos";
    public static final String EXTRA_VIDEO = "video";
    public static final String EXTRA_PEOPLE_IDS = "people_ids";
    public static final String EXTRA_POST_ID = "post_id";
    public static final int REQUEST_CODE = 0xFB02;
    static final String FACEBOOK_APP = "com.facebook.katana";

    public ShareDialog(Activity activity) {
        this(activity, REQUEST_CODE);
    }

    ShareDialog(Activity activity, int requestCode) {
        super(activity, requestCode);
    }

    @Override
    protected String requiredApp(ShareContent content) {
        return content instanceof ShareLinkContent ? null : FACEBOOK_APP;
    }

    @Override
    protected Intent createIntent(ShareContent content) {
        return contentIntent(ACTION_SHARE, content);
    }

    static Intent contentIntent(String action, ShareContent content) {
        Intent intent = new Intent(action)
                .putStringArrayListExtra(EXTRA_PEOPLE_IDS, new ArrayList<>(content.getPeopleIds()));
        if (content instanceof ShareLinkContent) {
            intent.putExtra(EXTRA_LINK, String.valueOf(((ShareLinkContent) content).getContentUrl()));
        } else if (content instanceof SharePhotoContent) {
            // Only each photo's bitmap goes into the extra; the SDK's SharePhoto can instead name
            // an image Uri, which this stub has no setter for.
            ArrayList<Bitmap> photos = new ArrayList<>();
            for (SharePhoto photo : ((SharePhotoContent) content).getPhotos()) {
                photos.add(photo.getBitmap());
            }
            intent.putParcelableArrayListExtra(EXTRA_PHOTOS, photos);
        } else if (content instanceof ShareVideoContent) {
            intent.putExtra(EXTRA_VIDEO, ((ShareVideoContent) content).getVideo().getLocalUrl());
        }
        return intent;
    }

    @Override
    protected Sharer.Result parseResult(Intent data) {
        return new Sharer.Result(data.getStringExtra(EXTRA_POST_ID));
    }
}
