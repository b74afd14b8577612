/*
 * Application subclass that declares no members and inherits everything from Application.
 */
package com.melvaro.starlight;

import android.app.Application;

public final class MainApplication extends Application {
}
