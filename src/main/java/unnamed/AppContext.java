/*
 * Static holder for the application context; init must run before any read, or context is null.
 */
package unnamed;

import android.app.Application;
import android.content.Context;

// The application context, kept from the start of the app.
public class AppContext {
    public static Context context;

    public static void init(Application application) {
        context = application.getApplicationContext();
    }
}
