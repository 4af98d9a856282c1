/*
 * Robolectric tests of the Diapason application object: a normal start into the studio, note
 * naming per language, the screen shown when the native libraries fail to load, logout, and
 * copying an old storage folder to the app's files folder. Tests reach the running application
 * through App(). They share state through static fields on DiapasonApp, the engine shadows and
 * PrefManager preferences. Start, Latest, Messages, Click, Idle and WaitFor come from CoreTests.
 */
package com.taltabex.diapason;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.taltabex.common.CoreTests.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.TextView;
import com.taltabex.common.AudioDevice;
import com.taltabex.common.PrefManager;
import com.taltabex.songtree.SongtreeApi;
import com.taltabex.studio.R;
import com.taltabex.studio.StudioActivity;
import engine.ShadowAudioDevice;
import engine.ShadowDiapasonApp;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DiapasonAppTest {
    /**
     * Casts Robolectric's application object, so it only works while the manifest names
     * DiapasonApp; any other class throws ClassCastException.
     */
    static DiapasonApp App() {
        return (DiapasonApp) RuntimeEnvironment.getApplication();
    }

    @Test
    public void startRunsWholeAndOpensTheStudio() {
        // onCreate ran to its last step: the fast-path defaults were applied to the engine once.
        assertFalse(DiapasonApp.libraryLoadingError);
        // The default passed is false, so a missing preference fails the check instead of passing
        // it.
        assertTrue(PrefManager.LoadBool(AudioDevice.PREF_AUDIO_LOADED_DEFAULTS, false));
        StudioActivity activity = Start();
        assertFalse(activity.isFinishing());
        assertTrue(ShadowAudioDevice.running);
        // Built the same way as the expected text in the failure test, so this checks that exactly
        // that message was not shown.
        String libraryError = activity.getString(R.string.error_message).replace("[MINVERSION]", "5.0");
        assertFalse(Messages().contains(libraryError));
    }

    @Test
    public void noteNamingFollowsTheLanguage() {
        // Each pair is a language code and its expected naming convention as text: Italian and
        // Spanish share 1, German is 2, English 0. The override is saved before SetLanguage runs
        // so that the call sees it.
        for (String[] language : new String[][] {{"ita", "1"}, {"spa", "1"}, {"deu", "2"}, {"eng", "0"}}) {
            PrefManager.SaveString("LanguageOverride", language[0]);
            App().SetLanguage();
            // The language code is the assertion message, so a failure names the language that
            // went wrong.
            assertEquals(language[0], Integer.parseInt(language[1]), App().noteNamingConvention);
        }
    }

    @Test
    public void libraryErrorScreenWhenLoadingFails() {
        // The shadow flag is cleared before LoadLibraries runs again, so this load is the one that
        // sets libraryLoadingError.
        ShadowDiapasonApp.neonSupported = false;
        App().LoadLibraries();
        assertTrue(DiapasonApp.libraryLoadingError);
        StudioActivity activity = Start();
        Dialog error = Latest();
        assertEquals(activity.getString(R.string.error_message).replace("[MINVERSION]", "5.0"), Message(error));
        // The neutral button is the dialog's only way out here, and pressing it finishes the
        // activity.
        Click(error, DialogInterface.BUTTON_NEUTRAL);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void logoutClearsTokenTellsListenersAndDeactivatesPurchases() {
        StudioActivity activity = Start();
        SongtreeApi.SetUserToken("token");
        // Activates a level-2 promo code so there is a purchase for Logout to deactivate, checked
        // below through HasLevel(1).
        activity.purchaseManager.SetPromoCodeActive(2, "account", "code");
        List<String> told = new ArrayList<>();
        DiapasonApp.LogoutListener listener = () -> told.add("logout");
        DiapasonApp.AddLogoutListener(listener);
        // The finally block removes the listener even if Logout throws, so the static listener
        // list does not carry it into later tests.
        try {
            DiapasonApp.Logout(activity);
        } finally {
            DiapasonApp.RemoveLogoutListener(listener);
        }
        // Runs posted work so the listener call and the toast have happened before the checks.
        Idle();
        assertFalse(SongtreeApi.HaveUserToken());
        assertEquals(List.of("logout"), told);
        assertFalse(activity.purchaseManager.HasLevel(1));
        assertTrue(ShadowToast.showedToast("You are now logged out"));
    }

    @Test
    public void oldStorageFolderIsCopiedWithItsCountAndMarker() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File legacy = new File(DiapasonApp.legacyStoragePath());
        new File(legacy, "Audio").mkdirs();
        Files.write(new File(legacy, "a.sng").toPath(), new byte[] {1, 2, 3});
        Files.write(new File(legacy, "Audio/b.wav").toPath(), new byte[] {4});
        // Saved before ResetStoragePath so that the reset resolves to the legacy folder, which
        // makes needsMigration true.
        PrefManager.SaveInt("prefstoragelegacy", 1);
        DiapasonApp app = App();
        app.ResetStoragePath();
        assertEquals(legacy.getAbsolutePath(), app.GetStoragePath());
        assertTrue(DiapasonApp.needsMigration());

        StudioActivity activity = Start();
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        app.promptMigration(activity);
        Click(Latest(), DialogInterface.BUTTON_POSITIVE);
        // WaitFor polls until the newest message starts with the completion text, since the copy
        // finishes asynchronously.
        WaitFor(() -> Messages().get(Messages().size() - 1).startsWith("Copy completed."));
        // Indexes the shown dialogs with the message count: the completion dialog is last, so the
        // progress dialog is the one before it, provided both lists grow in step.
        Dialog progress = ShadowDialog.getShownDialogs().get(Messages().size() - 2);
        assertFalse(progress.isShowing());

        File copied = app.getExternalFilesDir(null);
        assertEquals("3", ((TextView) progress.findViewById(R.id.filescount)).getText().toString());
        assertTrue(new File(copied, "a.sng").isFile() && new File(copied, "Audio/b.wav").isFile());
        assertTrue(new File(legacy, ".this_folder_has_been_migrated.m4a").isFile());
        assertFalse(DiapasonApp.needsMigration());
        // The default here is true, so the check passes only if the migration saved false.
        assertFalse(PrefManager.LoadBool("PromptToMigrateStorage", true));
        assertEquals(copied.getAbsolutePath(), app.GetStoragePath());
    }
}
