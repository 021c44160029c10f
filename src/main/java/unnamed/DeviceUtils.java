/*
 * Static helpers for network state, dialogs, toasts and a font swap. showMessage, showToast and
 * overrideFonts use the static context that the latest constructor call stored. A DeviceUtils must
 * therefore be constructed first, and each new one redirects all of them. showMessage's AppCompat
 * AlertDialog needs that context to be an activity.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.lang.reflect.Field;

// Device helpers: network state, messages and toasts on the current screen, the app's font.
public class DeviceUtils {
    public static Context context;

    public DeviceUtils(Context context) {
        DeviceUtils.context = context;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // False both when there is no active network and when the active one is not connected.
        return info != null && info.isConnected();
    }

    public static void showMessage(String title, String message) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    public static void showToast(String title, String message) {
        // Title and message are joined with no separator, e.g. "Error" and ": x" show "Error: x".
        Toast.makeText(context.getApplicationContext(), title + message, Toast.LENGTH_SHORT).show();
    }

    // Settings are locked while the connection is up.
    public static boolean isEnabled() {
        return VpnPreferences.instance.getConnectedFlag();
    }

    public void overrideFonts(String fieldName, String assetPath) {
        try {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
            // The field is set with a null receiver, so it must be a static Typeface field. Any
            // failure is logged, and the font is left unchanged.
            Field field = Typeface.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(null, typeface);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
