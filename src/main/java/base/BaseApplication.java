package base;

import android.app.Application;

/**
 * Base of the app's Application class (com.wellera.App).
 */
public class BaseApplication extends Application {
}
