// Stand-in for the hub SDK's BaseApplication (outside code that cannot be had): the Application XwApplication extends.
package com.netease.yofun.external;

import android.app.Application;

public class BaseApplication extends Application {
    /**
     * @param flags hub start flags; the stand-in has none to apply
     */
    public BaseApplication(int flags) {
        super();
    }
}
