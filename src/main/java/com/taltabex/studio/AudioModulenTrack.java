/*
 * Stereo audio-route module backed by native code: it reports two input and two output channels,
 * hands the processing context to the native side when configured, and on release turns background
 * audio off before releasing the native route.
 */
package com.taltabex.studio;

import android.os.Handler;
import android.os.Looper;

import com.taltabex.audioroute.AudioModule;
import com.taltabex.common.AudioDevice;

public class AudioModulenTrack extends AudioModule
{
	private native void configureNativeComponents(long context,int timerProcTime);
    private native void releaseAudioRoute();

	public static native void activateAudioRoutePlugin(int startMode,int uniqueID,String launchData);
	public static native void onNewAudiorouteModule(String name,String uuid,int numInputChannels,int numOutputChannels,int flags,boolean isEffects);

	@Override
	public int getInputChannels() {return 2;}
	@Override
	public int getOutputChannels() {return 2;}

	@Override
	protected boolean configure_module(String name, long audioProcesssingContext)
	{
		// The second argument goes to the native timerProcTime parameter; configure_module reports
		// success whatever the native setup does.
		configureNativeComponents(audioProcesssingContext,2);
		Handler mainThread=new Handler(Looper.getMainLooper());
		return true;
	}

	@Override
	protected void release()
	{
		// Background audio is switched off before the native route is released.
		AudioDevice.SetBackgroundAudio(false);
        releaseAudioRoute();
	}
}
