package com.welmelin.fci.base;

import android.app.Application;

/**
 * The Application that each flavor's application class extends.
 */
public class BaseApplication extends Application {
}
