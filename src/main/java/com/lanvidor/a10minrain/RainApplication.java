/*
 * At process start, reads the rain asset list and stores it in the shared PlayerHolder for the
 * list screen.
 */
package com.lanvidor.a10minrain;

import android.app.Application;

import com.lanvidor.a10minrain.component.PlayerHolder;
import com.lanvidor.a10minrain.util.XmlUtility;

public class RainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        PlayerHolder.getInstance().setPlayList(XmlUtility.readList(this));
    }

}
