package galnofen.unity.androidbridge.googleplus;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ShareCompat;

import com.google.android.gms.plus.PlusShare;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileNotFoundException;

import galnofen.android.googleplus.GooglePlus;

/**
 * Static entry points called from Unity; every call reads UnityPlayer.currentActivity, so it must
 * be set when these run.
 */
public class GooglePlusBridge {
    private static final int REQ_SELECT_PHOTO = 1;
    private static final int REQ_START_SHARE = 2;

    public static void ShareGooglePlusPicture(String path)
    {

        File source = new File(path);

        try
        {
            // Copies the file into the shared image store so the share target gets a content URI;
            // the returned URL is null if the insert fails, and then nothing is shared.
            String url = MediaStore.Images.Media.insertImage(UnityPlayer.currentActivity.getContentResolver(), source.getAbsolutePath(), null, null);

            // The type is always declared as image/png whatever the source file's format, and
            // setPackage limits the chooser to the Google+ app, so startActivity throws if that
            // app is missing.
            if (url != null) {
                Intent intent = ShareCompat.IntentBuilder.from(UnityPlayer.currentActivity).setText("Pretty Pet Fruit Pong").setType("image/png").setStream(Uri.parse(url)).getIntent().setPackage("com.google.android.apps.plus");
                UnityPlayer.currentActivity.startActivity(intent);
            }

        }
        catch(FileNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    public static void ShareGooglePlusScore(String score)
    {

        System.out.print("ShareGooglePlus Score");
        // The score is put in front of the fixed description text, so for score "120" the
        // description begins "120" followed by a newline.
        Intent intent = new PlusShare.Builder(UnityPlayer.currentActivity).setText("Pretty Pet Fruit Pong").setType("text/plain")
                .setContentDeepLinkId("PrettyPetOrchard", "PrettyPetOrchard", score +"\nWelcome to Fruit Pong. How good are your fruit picking skills?", Uri.parse("http://games.example/prettypet/images/PPicon144.png")).getIntent();

        UnityPlayer.currentActivity.startActivity(intent);

    }


    /******************
     * check if the user is logged in to Google+.
     *
     * @return true if the user is logged in.
     */
    public static boolean isLoggedIn() {
        return GooglePlus.isLoggedIn();
    }

    /******************
     * render the Google +1 button. (Use GooglePlusOneButtonCallback to bind callback)
     *
     * @param canvasUrl passed through to GooglePlus.loadPlusOneButton.
     */

    public static void loadPlusOneButton(String canvasUrl) {
        GooglePlus.loadPlusOneButton(canvasUrl);
    }

    /******************
     * start a login session for google+.
     */
    public static void login() {
        GooglePlus.login();
    }

    /******************
     * logout the current user.
     *
     * @param revoke passed through to GooglePlus.logout.
     */
    public static void logout(boolean revoke) {
        GooglePlus.logout(revoke);
    }


}
