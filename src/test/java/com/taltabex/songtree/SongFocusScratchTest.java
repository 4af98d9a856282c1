package com.taltabex.songtree;

import static com.taltabex.songtree.SongtreeTestServer.Await;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.taltabex.common.QuickAlert;
import com.taltabex.studio.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.SongtreeServer;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h900dp-mdpi")
public class SongFocusScratchTest {
    SongtreeServer server;

    @Before public void setUp() { server = SongtreeTestServer.Start(); }
    @After public void tearDown() { server.Stop(); }

    @Test
    public void focus() {
        int ann = server.AddUser("Ann", "ann@example.org", "pw");
        int ben = server.AddUser("Ben", "ben@example.org", "pw");
        int song = server.AddSong(ann, "Morning Riff", "Rock", "Guitar", 0);
        SongtreeApi.SetUserToken(server.TokenOf(ben));
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        QuickAlert.SetContext(a);
        SongFocusView v = new SongFocusView(a);
        a.setContentView(v);
        v.SetSongId(song);
        TextView title = v.findViewById(R.id.title);
        Await(() -> title.getText().toString().equals("Morning Riff"));
        v.findViewById(R.id.like).performClick();
        Button like = v.findViewById(R.id.like);
        Await(() -> like.getText().toString().equals("Like 1"));
        System.out.println("like: " + like.getText());
        server.SetSongFields(song, "want_inst=Bass|Drums");
        EditText in = (EditText) ((android.view.ViewGroup) v.GetCommentsView().getChildAt(2)).getChildAt(0);
        in.setText("Nice riff @Ann");
        ((android.view.ViewGroup) v.GetCommentsView().getChildAt(2)).getChildAt(1).performClick();
        Await(() -> ((TextView) v.GetCommentsView().getChildAt(0)).getText().toString().equals("Comments (1)"));
        v.SetSongId(song);
        Await(() -> ((android.view.ViewGroup) v.findViewById(R.id.want_inst_row)).getChildCount() == 3);
        for (int i = 0; i < 50; i++) { org.robolectric.shadows.ShadowLooper.idleMainLooper(); try { Thread.sleep(20);} catch (Exception e) {} }
        Shot(a, "/tmp/commb-focus.png");
    }

    @Test
    public void profile() {
        int ann = server.AddUser("Ann", "ann@example.org", "pw");
        int ben = server.AddUser("Ben", "ben@example.org", "pw");
        int song = server.AddSong(ann, "Morning Riff", "Rock", "Guitar", 0);
        server.AddSong(ben, "Riff with bass", "Rock", "Bass", song);
        SongtreeApi.SetUserToken(server.TokenOf(ben));
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        QuickAlert.SetContext(a);
        UserProfileView v = new UserProfileView(a);
        a.setContentView(v);
        v.SetUser(ann);
        TextView name = v.findViewById(R.id.user_name);
        Await(() -> name.getText().toString().equals("Ann"));
        v.findViewById(R.id.follow_button).performClick();
        Await(() -> v.GetFollowers().GetResults().size() == 1);
        for (int i = 0; i < 50; i++) { org.robolectric.shadows.ShadowLooper.idleMainLooper(); try { Thread.sleep(20);} catch (Exception e) {} }
        Shot(a, "/tmp/commb-profile.png");
        v.SetUser(0);
        Await(() -> name.getText().toString().equals("Ben"));
        for (int i = 0; i < 50; i++) { org.robolectric.shadows.ShadowLooper.idleMainLooper(); try { Thread.sleep(20);} catch (Exception e) {} }
        Shot(a, "/tmp/commb-myprofile.png");
    }

    static void Shot(Activity a, String path) {
        android.view.View decor = a.getWindow().getDecorView();
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        decor.draw(new android.graphics.Canvas(b));
        try (java.io.FileOutputStream os = new java.io.FileOutputStream(path)) { b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, os); } catch (Exception e) { throw new RuntimeException(e); }
    }
}
