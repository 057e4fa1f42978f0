// A plain stand-in for the Unity engine's player view, which is not rebuilt here: it only logs,
// under the tag "Unity", what the activity hands it.
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout
{
	public UnityPlayer(Context context)
	{
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
		Log.d("Unity", "UnityPlayer created");
	}

	/**
	 * Unity's UnitySendMessage delivers the message to the named GameObject's method; this stub
	 * only logs it under the tag Unity.
	 */
	public static void UnitySendMessage(String gameObject, String method, String message)
	{
		Log.d("Unity", "UnitySendMessage " + gameObject + "." + method + ": " + message);
	}

	public void start() { Log.d("Unity", "UnityPlayer.start"); }
	public void resume() { Log.d("Unity", "UnityPlayer.resume"); }
	public void pause() { Log.d("Unity", "UnityPlayer.pause"); }
	public void stop() { Log.d("Unity", "UnityPlayer.stop"); }
	public void quit() { Log.d("Unity", "UnityPlayer.quit"); }
	public void lowMemory() { Log.d("Unity", "UnityPlayer.lowMemory"); }

	public void configurationChanged(Configuration newConfig)
	{
		Log.d("Unity", "UnityPlayer.configurationChanged " + newConfig);
	}

	public void windowFocusChanged(boolean hasFocus)
	{
		Log.d("Unity", "UnityPlayer.windowFocusChanged " + hasFocus);
	}

	public boolean injectEvent(InputEvent event)
	{
		Log.d("Unity", "UnityPlayer.injectEvent " + event);
		return true;
	}
}
