/*
 * Robolectric tests that permission and activity results given to MainActivity reach the handler
 * that owns their request code, and no other. Permission request codes used here are 7777 for
 * install permission, 30000 for location, 10086 for photo picking and 10087 for opening settings.
 * The activity results use the constants for photo picking, the web file chooser, install settings
 * and Google sign-in. The told helper checks the type of the latest message and hands back its
 * data.
 */
package com.rallalia.ludocafe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;

import com.rallalia.ludocafe.enums.ReturnMsgType;
import com.rallalia.ludocafe.google.GoogleManager;
import com.rallalia.ludocafe.msg.CSharpGetInstallPermissionHandler;
import com.rallalia.ludocafe.msg.OpenSettingHandler;
import com.rallalia.ludocafe.utils.ApkUpdateUtil;
import com.rallalia.ludocafe.utils.LocationUtil;
import com.rallalia.ludocafe.utils.PhotoChooser;
import com.rallalia.ludocafe.webview.UdeskWebChromeClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ResultsTest {
    /**
     * Single grant results. The permission name arrays passed with them are empty, so only the
     * grant result drives each handler.
     */
    private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED};
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED};

    /**
     * Fails unless the latest message's data has the given msgType, and returns that data for
     * further checks.
     */
    private static JSONObject told(ReturnMsgType type) throws Exception {
        JSONObject data = Game.last().getJSONObject("data");
        assertEquals(type.getMsgType(), data.getString("msgType"));
        return data;
    }

    @Test
    public void permissionResultsReachTheirOwnHandlerOnly() throws Exception {
        MainActivity activity = Game.launch();
        ShadowActivity shadow = shadowOf(activity);
        String[] none = {};

        // A grant for 7777 is told to the game as INSTALL_PERMISSION with granted true.
        activity.onRequestPermissionsResult(7777, none, GRANTED);
        assertTrue(told(ReturnMsgType.INSTALL_PERMISSION).getBoolean("granted"));

        // A network location is simulated first, so a granted 30000 result can answer with its
        // coordinates. A denial answers LOCATION without latitude.
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(-6.2);
        location.setLongitude(106.8);
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(location);
        activity.onRequestPermissionsResult(30000, none, GRANTED);
        assertEquals(-6.2, told(ReturnMsgType.LOCATION).getDouble("latitude"), 1e-9);
        activity.onRequestPermissionsResult(30000, none, DENIED);
        assertFalse(told(ReturnMsgType.LOCATION).has("latitude"));

        // For 10086 a denial is told to the game as PICK_PHOTO, while a grant starts an
        // ACTION_PICK activity.
        activity.onRequestPermissionsResult(10086, none, DENIED);
        assertFalse(told(ReturnMsgType.PICK_PHOTO).getBoolean("granted"));
        activity.onRequestPermissionsResult(10086, none, GRANTED);
        assertEquals(Intent.ACTION_PICK, shadow.getNextStartedActivity().getAction());

        // For 10087 it is the other way round: a denial opens the app details settings screen, and
        // a grant tells OPEN_SETTING granted.
        activity.onRequestPermissionsResult(10087, none, DENIED);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadow.getNextStartedActivity().getAction());
        activity.onRequestPermissionsResult(10087, none, GRANTED);
        assertTrue(told(ReturnMsgType.OPEN_SETTING).getBoolean("granted"));

        // Each handler's static entry gets another handler's code, and the activity gets the
        // unknown code 1. None of them may send a message or start an activity.
        int count = Game.messages().size();
        CSharpGetInstallPermissionHandler.onRequestPermissionsResult(30000, none, GRANTED);
        LocationUtil.onRequestPermissionsResult(7777, none, GRANTED);
        PhotoChooser.getInstance().onRequestPermissionsResult(10087, none, GRANTED);
        OpenSettingHandler.onRequestPermissionsResult(10086, none, DENIED);
        activity.onRequestPermissionsResult(1, none, GRANTED);
        assertEquals(count, Game.messages().size());
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void activityResultsReachTheirOwnHandler() throws Exception {
        MainActivity activity = Game.launch();
        Uri image = Uri.parse("content://media/external/images/1");
        // A PICK_CODE result with an image uri is told as PICK_PHOTO with the uri string.
        activity.onActivityResult(PhotoChooser.PICK_CODE, Activity.RESULT_OK, new Intent().setData(image));
        assertEquals(image.toString(), told(ReturnMsgType.PICK_PHOTO).getString("uri"));

        Uri[][] chosen = new Uri[1][];
        // Opening the web chooser must start an activity for FILE_CHOOSER_CODE. A PICK_CODE result
        // must not reach its callback; only its own code delivers the uri array.
        activity.getUdeskWebChromeClient().onShowFileChooser(null, uris -> chosen[0] = uris, null);
        assertEquals(UdeskWebChromeClient.FILE_CHOOSER_CODE, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        activity.onActivityResult(PhotoChooser.PICK_CODE, Activity.RESULT_OK, new Intent().setData(image));
        assertNull(chosen[0]);
        activity.onActivityResult(UdeskWebChromeClient.FILE_CHOOSER_CODE, Activity.RESULT_OK, new Intent().setData(image));
        assertArrayEquals(new Uri[]{image}, chosen[0]);

        // With installs from unknown sources allowed, the INSTALL_SETTINGS_CODE result reports
        // granted even though the data is null.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        activity.onActivityResult(ApkUpdateUtil.INSTALL_SETTINGS_CODE, Activity.RESULT_OK, null);
        assertTrue(told(ReturnMsgType.INSTALL_PERMISSION).getBoolean("granted"));

        // A sign-in result with no data is reported as failed.
        activity.onActivityResult(GoogleManager.RC_SIGN_IN, Activity.RESULT_OK, null);
        assertFalse(told(ReturnMsgType.GOOGLE_SIGN_IN).getBoolean("success"));
    }
}
