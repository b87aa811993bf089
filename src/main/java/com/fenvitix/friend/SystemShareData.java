package com.fenvitix.friend;

import android.net.Uri;

import java.util.ArrayList;

class SystemShareData {
    private final String TEXT_GENERAL_MIME = "text/*";
    private final String IMAGE_MIME = "image/*";

    private ArrayList<String> texts = new ArrayList<>();
    private Uri image;

    private String shareType;
    private String title = "";

    Boolean isEmpty() {
        return (texts.size() == 0) && (image == null);
    }

    ArrayList<String> getTexts() {
        return texts;
    }

    Uri getImage() {
        return image;
    }

    String getShareType() {
        return shareType;
    }

    String getTitle() {
        return title;
    }

    void setText(String text) {
        texts.add(text);
        // The description also becomes the chooser title.
        title = text;
        shareType = TEXT_GENERAL_MIME;
    }

    void setLink(String link) {
        texts.add(link);
        shareType = TEXT_GENERAL_MIME;
    }

    void setImage(Uri image) {
        this.image = image;
        shareType = IMAGE_MIME;
    }
}
