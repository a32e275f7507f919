/*
 * Static entry points that Unity calls to drive the Facebook library and to save a picture into
 * the device gallery. Dialogs and requests are posted to the current Unity activity's UI thread
 * and return at once, so their outcome is not returned here; each sends a cargo object parsed from
 * JSON text along with it. Arguments arrive as JSON text: objects become Bundles of strings
 * through toBundle and arrays become permission lists through toPermissionsList. The check methods
 * answer directly, falling back to false or an empty string on error.
 */
package galnofen.unity.androidbridge.facebook;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import galnofen.android.facebook.Facebook;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookBridge {
    /**
     * Returns only the default locale's language code, e.g. "en", without the country part.
     */
    public static String GetSystemLanguage()
    {
        return Locale.getDefault().getLanguage();
    }
    
    /**
     * Copies the file at path into a PrettyPet folder on external storage under a timestamped .png
     * name, then asks the media scanner to index the copy so it appears in the gallery; a missing
     * source or unopenable target is only logged.
     */
    public static void SavePhotoToGallery(String path) throws IOException
    {
        Log.d(null, "Saved Image");
        // The name holds the date and time down to the millisecond, so a later save gets a new
        // file.
        String fileName = "/PrettyPetOrchard_" + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS")
                .format(new Date());
        File prettyPetDir = new File(
                Environment.getExternalStorageDirectory() + "/PrettyPet");
        File inputFile = new File(path);
        File outputFile = new File(prettyPetDir + fileName + ".png");
        
        // mkdir creates only this last folder and its result is not checked; if it fails, opening
        // the output stream throws FileNotFoundException, which is caught below.
        if (!prettyPetDir.exists()) {
            prettyPetDir.mkdir();
        }
        
        // If a file with that exact name already exists, nothing is copied and no scan is
        // requested.
        if (!outputFile.exists()) {
            try (FileInputStream is = new FileInputStream(inputFile);
                    FileOutputStream os = new FileOutputStream(outputFile)) {
                byte[] buff = new byte[1024];
                int len;
                
                // read returns -1 at end of file, ending the loop; each chunk of up to 1024 bytes
                // is written with its actual length, so a short last chunk is not padded.
                while ((len = is.read(buff)) > 0) {
                    os.write(buff, 0, len);
                }
                os.flush();
                // The streams are closed as the try ends; an IOException from read or write
                // propagates to the caller.
                
                System.out.println("File copied.");
                
                Intent mediaScanIntent = new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(outputFile);
                mediaScanIntent.setData(contentUri);
                UnityPlayer.currentActivity
                        .sendBroadcast(mediaScanIntent);
                
            }
            catch (FileNotFoundException ex) {
                ex.printStackTrace();
            }
            
        }
        Log.d(null, "Saved Image Android");
    }
    
    public static boolean canPresentOpenGraphActionDialog() {
        boolean r;
        try {
            r = Facebook.canPresentShareDialog(UnityPlayer.currentActivity);
        }
        catch (Exception e) {
            e.printStackTrace();
            r = false;
        }
        return r;
    }
    
    public static boolean canPresentShareDialog() {
        boolean r;
        try {
            r = Facebook.canPresentShareDialog(UnityPlayer.currentActivity);
        }
        catch (Exception e) {
            e.printStackTrace();
            r = false;
        }
        return r;
    }
    
    /**
     * params must be a JSON object, permissions a JSON array, method the exact name of a
     * Facebook.HttpMethod constant such as "POST", and cargo JSON object text.
     */
    public static void executeApi(
            final String graphPath,
            final String params,
            final String permissions,
            final String method,
            final String cargo) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    Facebook.executeApi(UnityPlayer.currentActivity,
                            graphPath,
                            toBundle(params),
                            toPermissionsList(permissions),
                            Facebook.HttpMethod.valueOf(method),
                            new JSONObject(cargo));
                }
                catch (Exception e) {
                    // An unknown method name (IllegalArgumentException from valueOf) or bad cargo
                    // JSON ends here and the request is dropped; bad params or permissions do not,
                    // since the helpers fall back to empty values.
                    e.printStackTrace();
                }
            }
        });
    }
    
    /**
     * Posts the file at filePath to me/photos, attached read-only under the picture key, with each
     * params entry added as a string.
     */
    public static void executeUploadPhotoApi(
            final String filePath,
            final String params,
            final String cargo) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                try {
                    ParcelFileDescriptor photo = ParcelFileDescriptor.open(new File(
                            filePath),
                            ParcelFileDescriptor.MODE_READ_ONLY);
                    
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("picture", photo);
                    
                    // Unlike toBundle, a params parse error here aborts the whole upload rather
                    // than sending it without extra fields.
                    JSONObject p = new JSONObject(params);
                    Iterator iter = p.keys();
                    while (iter.hasNext()) {
                        String key = (String) iter.next();
                        String val = p.optString(key);
                        bundle.putString(key, val);
                    }
                    
                    List<String> permissions = new ArrayList<String>();
                    permissions.add("publish_stream");
                    Facebook.executeApi(UnityPlayer.currentActivity,
                            "me/photos",
                            bundle,
                            permissions,
                            Facebook.HttpMethod.POST,
                            new JSONObject(cargo));
                } catch (Exception e) {
                    e.printStackTrace();
                }    
            }
        });

    }
    
    /**
     * A null session's NullPointerException, or any other Throwable, yields an empty string.
     */
    public static String getAccessToken() {
        String t;
        try {
            t = Facebook.getActiveSession().getAccessToken();
        }
        catch (Throwable e) {
            e.printStackTrace();
            t = "";
        }
        
        return t;
    }
    
    public static boolean isLoggedIn() {
        return Facebook.isLoggedIn();
    }
    
    /**
     * Runs on the calling thread, unlike the dialog and request methods.
     */
    public static void loginForPublish(String permissions) {
        Facebook.loginForPublish(UnityPlayer.currentActivity,
                toPermissionsList(permissions));
    }
    
    public static void loginForRead() {
        Facebook.loginForRead(UnityPlayer.currentActivity);
    }
    
    public static void loginForRead(String permissions) {
        Facebook.loginForRead(UnityPlayer.currentActivity,
                toPermissionsList(permissions));
    }
    
    public static void logout() {
        Facebook.logout();
    }
    
    /**
     * Only JSONException from cargo parsing is caught; any other exception from the library
     * propagates out of the Runnable on the UI thread.
     */
    public static void showDialog(
            final String action,
            final String params,
            final String cargo) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    Facebook.showDialog(UnityPlayer.currentActivity,
                            action,
                            toBundle(params),
                            new JSONObject(cargo));
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    
    public static void showOpenGraphActionDialog(
            final String params,
            final String cargo) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    Facebook.showOpenGraphActionDialog(UnityPlayer.currentActivity,
                            toBundle(params),
                            new JSONObject(cargo));
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    
    public static void showShareDialog(
            final String params,
            final String cargo) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    Facebook.showShareDialog(UnityPlayer.currentActivity,
                            toBundle(params),
                            new JSONObject(cargo));
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    
    /**
     * optString turns each value into text, so {"count":3} stores "3". Malformed input is logged
     * and yields an empty Bundle, because parsing fails before any key is added.
     */
    private static Bundle toBundle(String params) {
        Bundle r = new Bundle();
        try {
            JSONObject p = new JSONObject(params);
            Iterator iter = p.keys();
            while (iter.hasNext()) {
                String key = (String) iter.next();
                String val = p.optString(key);
                r.putString(key, val);
            }
            return r;
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        
        return r;
    }
    
    /**
     * Turns JSON array text such as ["a","b"] into a list of string elements; if the text can't be
     * parsed, the list comes back empty, not null.
     */
    private static ArrayList<String> toPermissionsList(String permissions) {
        ArrayList<String> r = new ArrayList<String>();
        try {
            JSONArray jsonPermissions = new JSONArray(permissions);
            
            for (int i = 0; i < jsonPermissions.length(); i++) {
                r.add(jsonPermissions.getString(i));
            }
            return r;
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        
        return r;
    }
}
