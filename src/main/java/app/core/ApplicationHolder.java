package app.core;

import android.app.Application;

/**
 * Hands out the running application; AppController sets it as the process starts.
 */
public class ApplicationHolder {
    public static Application application;

    public static Application getApplication() {
        return application;
    }
}
