/*
 * Starts AudioService with a play intent for a stream URL and checks that its media player took
 * that URL and reached STARTED. It then sends a stop intent to the same instance and checks that
 * the player ended, the field was cleared and the service stopped itself.
 */
package com.jalretor.del.ecuador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {

	@Test
	public void playsTheUrlItIsStartedWithUntilStopped() {
		Context context = RuntimeEnvironment.getApplication();
		String url = "http://127.0.0.1:8000/station1";
		// The shadow player only accepts a data source that has registered media info; this one
		// lasts 3600000 ms with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url),
				new ShadowMediaPlayer.MediaInfo(3600000, 0));

		ServiceController<AudioService> controller = Robolectric.buildService(AudioService.class,
				AudioService.createPlayIntent(context, url)).create().startCommand(0, 1);
		// Runs what was posted to the main looper, such as the shadow player's preparation, so the
		// state read next is the one after start.
		shadowOf(Looper.getMainLooper()).idle();
		MediaPlayer player = controller.get().player;
		assertEquals(DataSource.toDataSource(url), shadowOf(player).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());

		// Start id 2 goes to the same instance through the controller, so the stop reaches the
		// service that owns the player.
		controller.withIntent(AudioService.createStopIntent(context)).startCommand(0, 2);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		// The local reference still shows the released player, while the service's own field must
		// be null.
		assertNull(controller.get().player);
		assertTrue(shadowOf(controller.get()).isStoppedBySelf());
	}
}
