package com.taltabex.launch;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the program as Android does: the manifest's Application, then the entry activity through
 * onCreate/onStart/onResume. Prints the texts its screen shows and writes a PNG of the window.
 * Not named *Test, so the suite leaves it alone; AppLauncher runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class RunApp {
    static final String[][] ENTRIES = {
        {"studio", "com.taltabex.studio.StudioActivity"},
        {"tuner", "com.taltabex.tuner.TunerPagerActivity"},
        {"community", "com.taltabex.songtree.CommunityActivityFullscreen"},
    };

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        String entry = System.getProperty("start", "studio");
        for (String[] e : ENTRIES) {
            if (e[0].equals(entry)) entry = e[1];
        }
        Class<? extends Activity> activityClass;
        try {
            activityClass = Class.forName(entry).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("entry activity not in the build: " + entry);
            return;
        }
        boolean community = entry.equals("com.taltabex.songtree.CommunityActivityFullscreen");
        if (community) StartCommunityServer();
        Activity activity = Robolectric.buildActivity(activityClass).setup().get();
        ShadowLooper.idleMainLooper();
        // the community's requests run on background threads: let their replies arrive
        for (int i = 0; community && i < 100; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // the tuner's banner comes from the banner server, and shows 5 s after the start
        for (int i = 0; entry.equals("com.taltabex.tuner.TunerPagerActivity") && i < 60; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        System.out.println("activity: " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        View decor = activity.getWindow().getDecorView();
        printTexts(decor, "  ");
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File(System.getProperty("screenshot", "target/screen-" + activityClass.getSimpleName() + ".png")).getAbsoluteFile();
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screenshot: " + out);
    }

    /**
     * The community talks to its web service: start the stand-in (stubs/server) on 127.0.0.1, point
     * the app at it and give it two members and three songs.
     */
    static void StartCommunityServer() {
        server.SongtreeServer s = server.SongtreeServer.Start();
        System.setProperty("songtree.server", s.Url());
        int ann = s.AddUser("Ann", "ann@example.org", "ann-password");
        int ben = s.AddUser("Ben", "ben@example.org", "ben-password");
        int riff = s.AddSong(ann, "Morning Riff", "Rock", "Guitar", 0);
        s.AddSong(ben, "Morning Riff with bass", "Rock", "Bass", riff);
        s.AddSong(ben, "Night Drive", "Electronic", "Synth", 0);
        System.out.println("community server stand-in: " + s.Url());
        BindPlayerService();
    }

    /** Robolectric binds no service by itself: hand bindService the player service, as Android does. */
    public static com.taltabex.songtree.SongtreePlayerService BindPlayerService() {
        Application app = RuntimeEnvironment.getApplication();
        com.taltabex.songtree.SongtreePlayerService service = Robolectric.setupService(com.taltabex.songtree.SongtreePlayerService.class);
        org.robolectric.Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(app, com.taltabex.songtree.SongtreePlayerService.class), service.onBind(null));
        return service;
    }

    static void printTexts(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(indent + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) printTexts(g.getChildAt(i), indent);
        }
    }
}
