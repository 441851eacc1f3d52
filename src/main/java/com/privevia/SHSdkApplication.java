package com.privevia;

import android.app.Application;

/**
 * Base of the game's Application class; the channel SDK is started by the subclass.
 */
public class SHSdkApplication extends Application {
}
