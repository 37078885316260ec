/*
 * Stand-in for the cocos2d-x engine's Cocos2dxActivity, which is not here. The game's activity
 * only extends it, so it is a plain Activity and nothing more.
 */
package org.cocos2dx.lib;

import android.app.Activity;

/**
 * Unlike the engine's class, onCreate here builds no GL surface view for the content.
 */
public class Cocos2dxActivity extends Activity {
}
