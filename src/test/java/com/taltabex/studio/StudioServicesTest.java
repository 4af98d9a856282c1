/*
 * Checks the studio's two service relationships under Robolectric: the background-audio service it
 * starts when paused, and an audioroute host that takes the studio as a module. The first test
 * follows the start intent from the pause through the foreground notification, to the service
 * stopping itself on resume and on the disable action, which also saves the preference as off. The
 * second binds a hand-made AudiorouteService in place of an installed host. It checks that the
 * launch data and the module context reach the engine shadow and are released on destroy.
 */
package com.taltabex.studio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import com.taltabex.audioroute.IAudiorouteService;
import com.taltabex.common.AudioDevice;
import com.taltabex.common.PrefManager;

import server.AudiorouteService;

import engine.ShadowAudioModulenTrack;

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
        // The preference is saved before the pause, so the pause sees background audio as on.
        PrefManager.SaveBool("BACKGROUND_AUDIO", true);
        studio.pause();
        StudioTesting.Idle();
        // Started services are consumed in order; any start that is not for BackgroundService is
        // skipped.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (start != null && !BackgroundService.class.getName().equals(start.getComponent().getClassName()))
            start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); // the studio's push registration
        assertEquals(BackgroundService.STARTFOREGROUND_ACTION, start.getAction());
        // Built from the same intent, so the service receives the start-foreground action, with
        // start id 1.
        ServiceController<BackgroundService> service = Robolectric.buildService(BackgroundService.class, start).create().startCommand(0, 1);
        // The service sets instance to itself while it runs.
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

    @Test
    public void theAudiorouteHostStartsTheStudioAsItsModuleUntilDestroyed() {
        Application app = RuntimeEnvironment.getApplication();
        // Created directly so that its modules map can be read after the studio binds to it.
        AudiorouteService host = new AudiorouteService();
        ResolveInfo installed = new ResolveInfo();
        installed.serviceInfo = new ServiceInfo();
        installed.serviceInfo.packageName = "org.example.host";
        installed.serviceInfo.name = "org.example.host.RouteService";
        // The resolve info makes the host look installed for the audioroute intent, and the bind
        // mapping sends binds for that component to the host object.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(IAudiorouteService.class.getName()), installed);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("org.example.host", "org.example.host.RouteService"), host);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Background audio is allowed before launch so the test can show it is withdrawn on
        // destroy.
        AudioDevice.SetBackgroundAudio(true);

        // startMode 1 with a unique id and launch data is the launch the host makes; the launch
        // data must reach the engine unchanged.
        Intent launch = new Intent(app, StudioActivity.class).putExtra("startMode", 1).putExtra("uniqueID", 5).putExtra("launchData", "route");
        ActivityController<StudioActivity> studio = Robolectric.buildActivity(StudioActivity.class, launch).setup();
        StudioTesting.Idle();
        assertEquals("route", ShadowAudioModulenTrack.launchData);
        // The engine's module context equals the value the host stored under the studio's package
        // name.
        assertEquals((long) host.modules.get(app.getPackageName()), ShadowAudioModulenTrack.context);

        // Destroy must reset the engine's context to 0, unregister from the host and withdraw
        // background audio.
        studio.destroy();
        assertEquals(0, ShadowAudioModulenTrack.context);
        assertTrue(host.modules.isEmpty());
        assertFalse("released: no more background audio", AudioDevice.AllowBackgroundAudio());
    }
}
