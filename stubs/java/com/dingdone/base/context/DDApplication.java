// Stand-in for the host app framework's application class: gives code without a Context the running application.
package com.dingdone.base.context;

import android.app.Application;

/**
 * The host application; {@link #getApp()} is the running instance once onCreate has run.
 */
public class DDApplication extends Application {

    private static DDApplication app;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
    }

    public static DDApplication getApp() {
        return app;
    }
}
