/*
 * Sends the content as extras to one fixed intent action, whereas Facebook's dialog goes through
 * the Facebook app or a web dialog.
 */
package com.facebook.gamingservices;

import android.app.Activity;
import android.content.Intent;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's GameRequestDialog: starts Facebook's game request screen
 * (ACTION_GAME_REQUEST) with the title, message, and the recipients or the filter as extras. The
 * screen's RESULT_OK carries the request id (EXTRA_REQUEST_ID) and the players it went to
 * (EXTRA_RECIPIENTS).
 */
public class GameRequestDialog extends FacebookDialogBase<GameRequestContent, GameRequestDialog.Result> {
    public static final String ACTION_GAME_REQUEST = "com.facebook.gaming.GAME_REQUEST";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_FILTERS = "filters";
    public static final String EXTRA_REQUEST_ID = "request";
    public static final String EXTRA_RECIPIENTS = "to";
    public static final int REQUEST_CODE = 0xFB04;

    public GameRequestDialog(Activity activity) {
        super(activity, REQUEST_CODE);
    }

    @Override
    protected Intent createIntent(GameRequestContent content) {
        Intent intent = new Intent(ACTION_GAME_REQUEST)
                .putExtra(EXTRA_TITLE, content.getTitle())
                .putExtra(EXTRA_MESSAGE, content.getMessage());
        if (content.getRecipients() != null) {
            intent.putStringArrayListExtra(EXTRA_RECIPIENTS, new ArrayList<>(content.getRecipients()));
        }
        if (content.getFilters() != null) {
            intent.putExtra(EXTRA_FILTERS, content.getFilters().name());
        }
        return intent;
    }

    @Override
    protected Result parseResult(Intent data) {
        return new Result(data.getStringExtra(EXTRA_REQUEST_ID), data.getStringArrayListExtra(EXTRA_RECIPIENTS));
    }

    public static final class Result {
        /**
         * The request id is kept but has no getter here, whereas Facebook's Result also offers
         * getRequestId.
         */
        private final String requestId;
        private final List<String> recipients;

        Result(String requestId, List<String> recipients) {
            this.requestId = requestId;
            this.recipients = recipients;
        }

        public List<String> getRequestRecipients() {
            return recipients;
        }
    }
}
