package com.teldeto.ly;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Vibrator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The device's parts that Robolectric lacks, set up as a device has them. */
public class Device {
	static final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A notification sound at a volume that is heard. */
	public static void withNotificationSound() {
		// Robolectric's MediaPlayer has no media for a source until some is added. Here the
		// default notification sound is registered as 500 ms long.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(),
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)),
				new ShadowMediaPlayer.MediaInfo(500, 0));
		app().getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		// Every player created from now on is kept, so that rang() can check it.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		players.clear();
	}

	/** Whether a sound plays that started since the last look. */
	public static boolean rang() {
		boolean rang = false;
		// Only players that are still playing count.
		for (MediaPlayer player : players) {
			rang |= player.isPlaying();
		}
		// Cleared so that the next call sees only players created after this one.
		players.clear();
		return rang;
	}

	/** Whether the device is vibrating; then it stops. */
	public static boolean vibrated() {
		Vibrator vibrator = app().getSystemService(Vibrator.class);
		boolean vibrating = shadowOf(vibrator).isVibrating();
		// Cancelled so that the next call reports only a new vibration.
		vibrator.cancel();
		return vibrating;
	}

	/** The running tasks: one, with this activity on top. */
	public static void onTop(String className) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// Classes under com.teldeto are shown in this app's package and all others in a foreign
		// one, so either case can be set up.
		task.topActivity = new ComponentName(className.startsWith("com.teldeto") ? "com.teldeto.ly" : "other.app", className);
		shadowOf(app().getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
	}
}
