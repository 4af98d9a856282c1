package com.taltabex.studio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import com.taltabex.audioroute.IAudiorouteClient;
import com.taltabex.audioroute.IAudiorouteService;
import com.taltabex.common.AudioDevice;
import com.taltabex.common.PrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class StudioServicesTest {
    @Test
    public void backgroundAudioKeepsAServiceWhileTheStudioIsAway() {
        ActivityController<StudioActivity> studio = StudioTesting.StartController();
        PrefManager.SaveBool("BACKGROUND_AUDIO", true);
        studio.pause();
        StudioTesting.Idle();
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (start != null && !BackgroundService.class.getName().equals(start.getComponent().getClassName()))
            start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); // the studio's push registration
        assertEquals(BackgroundService.STARTFOREGROUND_ACTION, start.getAction());
        ServiceController<BackgroundService> service = Robolectric.buildService(BackgroundService.class, start).create().startCommand(0, 1);
        assertSame(service.get(), BackgroundService.instance);
        Notification shown = shadowOf(service.get()).getLastForegroundNotification();
        assertNotNull(shown);

        // back in the studio: the service stops
        studio.resume();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        // the notification's "disable" turns background audio off
        service = Robolectric.buildService(BackgroundService.class, start).create().startCommand(0, 2);
        service.withIntent(new Intent(BackgroundService.DISABLE_ACTION)).startCommand(0, 3);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertFalse(PrefManager.LoadBool("BACKGROUND_AUDIO", true));
    }

    /** An Audioroute service that makes and deletes the modules its clients ask for. */
    static class Router extends IAudiorouteService.Default {
        IAudiorouteClient client;

        @Override public void registerClient(IAudiorouteClient c) { client = c; }
        @Override public void unregisterClient(IAudiorouteClient c) { client = null; }

        @Override
        public int createModule(String name, int ins, int outs, Notification n) {
            try { client.onModuleCreated(name, 7, 0, n); } catch (Exception e) { throw new AssertionError(e); }
            return 0;
        }

        @Override
        public int deleteModule(String name) {
            try { client.onModuleDeleted(name); } catch (Exception e) { throw new AssertionError(e); }
            return 0;
        }
    }

    @Test
    public void anAudiorouteModuleIsConfiguredThenReleased() throws Exception {
        AudioModulenTrack module = new AudioModulenTrack();
        Router router = new Router();
        AudioDevice.SetBackgroundAudio(true);
        module.connect(router, "studio", null);
        assertTrue(module.isConfigured());
        module.disconnect();
        assertFalse(module.isConfigured());
        assertNull(router.client);
        assertFalse("released: no more background audio", AudioDevice.AllowBackgroundAudio());
    }
}
