// Stand-in for the Unity engine's player activity: it only makes itself the current activity,
// as the engine's player does; no game runs in it.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        UnityPlayer.currentActivity = this;
    }
}
