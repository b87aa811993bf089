/*
 * Checks the System, Line and Facebook friend plug-ins, each built by reflection with a sequence
 * id and called through share, sendMessage or queryFriends with an INTLBaseParams and an
 * INTLFriendReqInfo. Results are found among the core's log lines by observer and sequence id.
 * Share screens are read from the intents the activity started, and Facebook screens started for a
 * result are answered the way the player would answer them. Before each test, the activity queues
 * are drained and a small PNG is written to serve as the image and video file.
 */
package com.fenvitix.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.gamingservices.FriendFinderDialog;
import com.facebook.gamingservices.GameRequestDialog;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.fenvitix.FacebookLifeCycleObserver;
import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.friend.INTLFriendReqInfo;
import com.fenvitix.core.friend.FriendInterface;
import com.fenvitix.stub.SdkCalls;
import com.norvevan.game.contra.ContraReturn;
import com.norvevan.game.contra.TestProcess;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The friend channels as the core drives them, with the share screens answered as the player does. */
@RunWith(RobolectricTestRunner.class)
public class FriendChannelsTest {
    private ContraReturn activity;
    /**
     * Robolectric's view of the game activity, holding the intents the plug-ins start.
     */
    private ShadowActivity screens;
    /**
     * Path of the PNG written in setup, used as both the image and the video file.
     */
    private String image;

    @Before
    public void startTheGame() throws Exception {
        TestProcess.reset();
        activity = Robolectric.buildActivity(ContraReturn.class).setup().get();
        screens = shadowOf(activity);
        // The empty loop body is intended: each call pops one intent. Draining whatever the game
        // started at launch leaves only the plug-ins' intents for chosen() and answer().
        while (screens.getNextStartedActivityForResult() != null || screens.getNextStartedActivity() != null) {
        }
        image = new File(activity.getFilesDir(), "shot.png").getPath();
        try (FileOutputStream out = new FileOutputStream(image)) {
            // The bitmap is 4 by 4 pixels, which matches the "4x4" the gaming upload is expected
            // to receive.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static FriendInterface plugin(String name, String seqId) throws Exception {
        // Results are keyed by the params' seq_id_, not by this constructor's id. The Facebook
        // test reuses one plug-in made with "f1" and still finds its results under "f1n", "f2" and
        // the rest.
        return (FriendInterface) Class.forName("com.fenvitix.friend." + name).getConstructor(String.class).newInstance(seqId);
    }

    private static INTLBaseParams params(int methodId, String seqId) {
        INTLBaseParams params = new INTLBaseParams();
        params.method_id_ = methodId;
        params.seq_id_ = seqId;
        return params;
    }

    private static INTLFriendReqInfo req(int type, String description, String link, String imagePath, String extraJson) {
        INTLFriendReqInfo info = new INTLFriendReqInfo();
        info.type_ = type;
        info.title_ = "title";
        info.description_ = description;
        info.link_ = link;
        info.image_path_ = imagePath;
        // The same path goes into both the image and the media field, so one file serves photo and
        // video shares.
        info.media_path_ = imagePath;
        info.extra_json_ = extraJson;
        return info;
    }

    /** The core's result on this observer for this sequence id, checked for method id and code. */
    private static JSONObject result(int observerId, String seqId, int methodId, int retCode) throws Exception {
        // Result lines have the form "INTLCore observer=<id> seq=<seq> result=<json>". Share and
        // sendMessage answer on observer 201, queryFriends on 202, and the method id inside is the
        // one passed in params.
        String prefix = "INTLCore observer=" + observerId + " seq=" + seqId + " result=";
        List<String> lines = TestProcess.coreLines();
        // Searching from the end returns the newest result for that sequence id.
        for (int i = lines.size() - 1; i >= 0; i--) {
            if (lines.get(i).startsWith(prefix)) {
                JSONObject result = new JSONObject(lines.get(i).substring(prefix.length()));
                assertEquals(methodId, result.getInt("method_id"));
                assertEquals(retCode, result.getInt("ret_code"));
                return result;
            }
        }
        // The message lists every core line, so a failure shows what was actually posted.
        throw new AssertionError("no result on " + observerId + " for " + seqId + " in " + lines);
    }

    private void install(String packageName, String versionName) {
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        app.versionName = versionName;
        // Before the Line, Facebook or Messenger package is installed, the related calls answer 15
        // and open nothing; after installation the screen opens. Line's version name also decides
        // which picker is started.
        shadowOf(activity.getPackageManager()).installPackage(app);
    }

    /** The intent the chooser the plug-in started offers. */
    private Intent chosen() {
        Intent chooser = screens.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent in EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Answers the Facebook screen started for a result; gives back the screen's intent. */
    private Intent answer(int requestCode, int resultCode, Intent result) {
        ShadowActivity.IntentForResult started = screens.getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        // The result is delivered to the activity that started the screen, which passes it back to
        // the Facebook dialog.
        screens.receiveResult(started.intent, resultCode, result);
        assertNull(FacebookLifeCycleObserver.mActivityMessageQueue.get(2));
        return started.intent;
    }

    @Test
    public void systemShareSheetSharesTextAndLinkOrTheSavedImage() throws Exception {
        FriendInterface system = plugin("SystemFriend", "s1");
        system.share(params(201, "s1"), req(10001, "hello", "https://game.example/1", null, null));
        Intent text = chosen();
        assertEquals("text/*", text.getType());
        // Type 10001 joins the description and the link with a newline and shares them as text.
        assertEquals("hello\nhttps://game.example/1", text.getStringExtra(Intent.EXTRA_TEXT));
        result(201, "s1", 201, 0);

        system.share(params(307, "s2"), req(10002, "look", null, image, null));
        Intent withImage = chosen();
        assertEquals("image/*", withImage.getType());
        Uri stream = withImage.getParcelableExtra(Intent.EXTRA_STREAM);
        // Type 10002 copies the image into the cache under system_share/image.jpg and hands it out
        // through the app's own file provider authority.
        assertEquals("com.norvevan.game.contra.system.provider", stream.getAuthority());
        assertTrue(new File(activity.getCacheDir(), "system_share/image.jpg").isFile());
        // The result carries 307, the method id given in params, so the plug-in echoes whatever
        // method id it was called with.
        result(201, "s2", 307, 0);

        system.share(params(307, "s3"), req(10000, null, null, null, null));
        // Type 10000 with no text, link or image answers 11.
        result(201, "s3", 307, 11);
    }

    @Test
    public void systemAnswersUnsupportedCallsWith7() throws Exception {
        FriendInterface system = plugin("SystemFriend", "s4");
        // A share of type 10003, and any sendMessage or queryFriends call, answers 7 on the system
        // channel.
        system.share(params(201, "s4"), req(10003, "x", null, null, null));
        result(201, "s4", 201, 7);
        system.sendMessage(params(202, "s5"), req(10000, "x", null, null, null));
        result(201, "s5", 202, 7);
        system.queryFriends(params(203, "s6"), 0, 10, false);
        result(202, "s6", 203, 7);
    }

    @Test
    public void lineSendsTextOrImageToThePickerOfItsVersion() throws Exception {
        FriendInterface line = plugin("LineFriend", "l1");
        line.sendMessage(params(202, "l1"), req(10000, "hello", null, null, null));
        // With Line not installed yet, the call answers 15 and starts nothing.
        result(201, "l1", 202, 15);

        install("jp.naver.line.android", "12.3.0");
        line.sendMessage(params(202, "l2"), req(10000, "hello", null, null, null));
        Intent text = chosen();
        // Version 12.3.0 picks FullPickerLaunchActivity. Version 11.0.3, below, picks
        // SelectChatActivityLaunchActivity.
        assertEquals("com.linecorp.line.share.common.view.FullPickerLaunchActivity", text.getComponent().getClassName());
        assertEquals("title", text.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("hello", text.getStringExtra(Intent.EXTRA_TEXT));
        result(201, "l2", 202, 0);

        install("jp.naver.line.android", "11.0.3");
        line.sendMessage(params(202, "l3"), req(10002, null, null, image, null));
        Intent withImage = chosen();
        assertEquals("jp.naver.line.android.activity.selectchat.SelectChatActivityLaunchActivity",
                withImage.getComponent().getClassName());
        Uri stream = withImage.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.norvevan.game.contra.line.provider", stream.getAuthority());
        // The image is copied into the line-share cache directory, which then holds exactly one
        // file.
        assertEquals(1, new File(activity.getCacheDir(), "line-share").list().length);
        result(201, "l3", 202, 0);

        line.sendMessage(params(202, "l4"), req(10002, null, null, "", null));
        // An empty image path answers 11.
        result(201, "l4", 202, 11);
    }

    @Test
    public void facebookSharesLinkPhotoAndVideoThroughTheShareDialog() throws Exception {
        FriendInterface facebook = plugin("FacebookFriend", "f1");
        facebook.share(params(201, "f1"), req(10001, null, "https://game.example/2", null, "{\"friends\":[\"u1\",\"u2\"]}"));
        Intent link = answer(ShareDialog.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra(ShareDialog.EXTRA_POST_ID, "p1"));
        assertEquals("https://game.example/2", link.getStringExtra(ShareDialog.EXTRA_LINK));
        // The "friends" list in extra_json becomes the people ids of the share.
        assertEquals(List.of("u1", "u2"), link.getStringArrayListExtra(ShareDialog.EXTRA_PEOPLE_IDS));
        result(201, "f1", 201, 0);
        facebook.share(params(201, "f1n"), req(10001, null, "https://game.example/2", null, null));
        // Without extra_json the link is still shared, and the answer is 0.
        assertEquals("https://game.example/2", answer(ShareDialog.REQUEST_CODE, Activity.RESULT_OK, new Intent()).getStringExtra(ShareDialog.EXTRA_LINK));
        result(201, "f1n", 201, 0);

        facebook.share(params(201, "f2"), req(10002, null, null, image, null));
        // A photo share answers 15 until com.facebook.katana is installed.
        result(201, "f2", 201, 15);
        install("com.facebook.katana", "400.0");
        facebook.share(params(201, "f3"), req(10002, null, null, image, null));
        Intent photo = answer(ShareDialog.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertEquals(1, photo.getParcelableArrayListExtra(ShareDialog.EXTRA_PHOTOS).size());
        // A cancelled share dialog answers 2.
        result(201, "f3", 201, 2);

        facebook.share(params(201, "f4"), req(10004, null, null, image, null));
        Intent video = answer(ShareDialog.REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra(FacebookDialogBase.EXTRA_ERROR, "upload refused"));
        assertEquals(Uri.fromFile(new File(image)), video.getParcelableExtra(ShareDialog.EXTRA_VIDEO));
        // An error extra is reported as 9999 with its text in third_msg, even when the result code
        // is RESULT_OK.
        assertEquals("upload refused", result(201, "f4", 201, 9999).getString("third_msg"));

        facebook.share(params(201, "f5"), req(10002, null, null, null, null));
        result(201, "f5", 201, 11);
        facebook.share(params(201, "f6"), req(10000, "x", null, null, null));
        // An image type with no path answers 11, and type 10000 answers 7 for a Facebook share.
        result(201, "f6", 201, 7);
    }

    @Test
    public void facebookGamingModeUploadsToTheMediaLibrary() throws Exception {
        FriendInterface facebook = plugin("FacebookFriend", "g1");
        facebook.share(params(201, "g1"), req(10002, null, null, image, "{\"mode\":1}"));
        // {"mode":1} sends the image to the gaming media-library upload instead of the share
        // dialog. The recorded arguments are the title, the bitmap's "4x4" size and true.
        assertEquals(List.of("title", "4x4", true), List.of(SdkCalls.last("GamingImageUploader.uploadToMediaLibrary")));
        result(201, "g1", 201, 0);

        facebook.share(params(201, "g2"), req(10004, null, null, image + ".gone", "{\"mode\":1}"));
        result(201, "g2", 201, 8);
        facebook.share(params(201, "g3"), req(10004, null, null, null, "{\"mode\":1}"));
        // In gaming mode a video path that does not exist and a null path both answer 8.
        result(201, "g3", 201, 8);
    }

    @Test
    public void facebookMessengerInviteAndFriendFinderAnswerThroughTheirScreens() throws Exception {
        FriendInterface facebook = plugin("FacebookFriend", "m1");
        facebook.sendMessage(params(202, "m1"), req(10001, null, "https://game.example/3", null, null));
        // Messenger sends answer 15 until com.facebook.orca is installed.
        result(201, "m1", 202, 15);
        install("com.facebook.orca", "300.0");
        facebook.sendMessage(params(202, "m2"), req(10001, null, "https://game.example/3", null, null));
        Intent send = answer(MessageDialog.REQUEST_CODE, Activity.RESULT_OK, new Intent());
        assertEquals(MessageDialog.ACTION_SEND, send.getAction());
        result(201, "m2", 202, 0);

        facebook.sendMessage(params(202, "i1"), req(10003, "come", null, null,
                "{\"inviteType\":\"batch\",\"userList\":[\"a\",\"b\"]}"));
        Intent invite = answer(GameRequestDialog.REQUEST_CODE, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(GameRequestDialog.EXTRA_RECIPIENTS, new ArrayList<>(List.of("a", "b"))));
        assertEquals(List.of("a", "b"), invite.getStringArrayListExtra(GameRequestDialog.EXTRA_RECIPIENTS));
        // The recipients returned by the request dialog come back in extra_json under
        // RequestRecipients.
        assertEquals("{\"RequestRecipients\":[\"a\",\"b\"]}", result(201, "i1", 202, 0).getString("extra_json"));

        facebook.sendMessage(params(202, "p1"), req(10003, null, null, null, "{\"mode\":1}"));
        // Type 10003 with {"mode":1} opens the friend finder instead of a game request.
        answer(FriendFinderDialog.REQUEST_CODE, Activity.RESULT_OK, new Intent());
        result(201, "p1", 202, 0);
    }
}
