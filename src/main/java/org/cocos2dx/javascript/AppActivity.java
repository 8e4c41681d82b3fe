package org.cocos2dx.javascript;

import android.app.Activity;

/** Stand-in for the game engine's game screen, which the engine fills; the engine is not part of this project. */
public class AppActivity extends Activity {
}
