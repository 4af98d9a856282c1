/*
 * Drives the audio settings dialog from the studio activity as a user would: spinners are set by
 * their shown text, boxes and the tail field are filled, and OK or Close is pressed. The checks
 * then read what the shadow engine and configuration received and what PrefManager stored. OK
 * applies and saves the changes, Close drops them, and both leave the engine running.
 */
package com.taltabex.common;

import static com.taltabex.common.CoreTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import com.taltabex.songtree.SongtreeApi;
import com.taltabex.songtree.SongtreeLoginDialog;
import com.taltabex.studio.R;
import com.taltabex.studio.StudioActivity;
import engine.ShadowAudioDevice;
import engine.ShadowConfiguration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AudioSettingsDialogTest {
    /**
     * Idle lets the show transaction commit so the fragment can be found by its tag; the result is
     * null if none was added.
     */
    static AudioSettingsDialog Open(StudioActivity activity) {
        activity.ShowAudioSettingsDialog(false);
        Idle();
        return (AudioSettingsDialog) activity.getFragmentManager().findFragmentByTag("audio_settings_dialog");
    }

    /**
     * The text of the selected entry, taken from its adapter item's toString.
     */
    static String Shown(View root, int spinner) {
        return ((Spinner) root.findViewById(spinner)).getSelectedItem().toString();
    }

    /** Picks the entry with that text, as a user does. */
    static void Pick(View root, int spinner, String text) {
        Spinner s = root.findViewById(spinner);
        Adapter items = s.getAdapter();
        // Entries are matched by their whole text. A text the spinner does not offer fails with
        // AssertionError instead of picking nothing.
        for (int i = 0; i < items.getCount(); i++)
            if (items.getItem(i).toString().equals(text)) {
                s.setSelection(i);
                // Idle lets any work the selection posts run before the next step.
                Idle();
                return;
            }
        throw new AssertionError(text + " not offered");
    }

    @Test
    public void showsTheSettingsAndHandsTheChangedOnesToTheEngineOnOk() {
        StudioActivity activity = Start();
        AudioSettingsDialog dialog = Open(activity);
        View root = dialog.getView();
        assertTrue(dialog.isVisible());
        // The engine stays stopped while the dialog is open.
        assertFalse(ShadowAudioDevice.running);
        assertEquals("44100 Hz", Shown(root, R.id.spinner_samplerate));
        assertEquals("1024", Shown(root, R.id.spinner_framesperbuffer));
        assertEquals(nString.get(1786), Shown(root, R.id.spinner_rec_preset));
        assertEquals("8", Shown(root, R.id.spinner_midi_polyphony));

        Pick(root, R.id.spinner_in_interface, "Built-in microphone [AAudio]");
        Pick(root, R.id.spinner_samplerate, "48000 Hz");
        Pick(root, R.id.spinner_numbuffers, "4");
        Pick(root, R.id.spinner_max_drift, "6 buffers");
        Pick(root, R.id.spinner_rec_format, "24 bit");
        Pick(root, R.id.spinner_midi_polyphony, "16");
        Pick(root, R.id.spinner_back_button_behaviour, nString.get(787));
        ((CheckBox) root.findViewById(R.id.checkbox_affinity)).setChecked(false);
        ((CheckBox) root.findViewById(R.id.checkbox_backgroundaudio)).setChecked(true);
        ((EditText) root.findViewById(R.id.text_effect_tail)).setText("2.5");
        Click(root.findViewById(R.id.btn_ok));

        assertFalse(dialog.isAdded());
        assertTrue(ShadowAudioDevice.running);
        assertEquals("Built-in microphone [AAudio]", ShadowAudioDevice.active.in);
        assertEquals(48000, ShadowAudioDevice.active.sampleRate);
        assertEquals(4, ShadowAudioDevice.active.numBuffers);
        assertEquals(6, ShadowAudioDevice.active.maxDrift);
        assertEquals(24, ShadowAudioDevice.recBits);
        assertEquals(16, ShadowConfiguration.polyphony);
        assertEquals(2.5, ShadowAudioDevice.effectTail, 0);
        // The first cpu flag follows the affinity box, which was unchecked above.
        assertFalse(ShadowAudioDevice.cpuFlags[0]);
        // The sample rate and the maximum drift are also saved, as 48000 and 6.
        assertEquals(48000, PrefManager.LoadInt(AudioDevice.PREF_AUDIO_SAMPRATE, 0));
        assertEquals(6, PrefManager.LoadInt(AudioDevice.PREF_AUDIO_MAXDRIFT, 0));
        assertTrue(PrefManager.LoadBool("BACKGROUND_AUDIO", false));
        // The back-button pick is saved as BACK_BUTTON_ASK.
        assertEquals(nTrackBaseActivity.BACK_BUTTON_ASK, PrefManager.LoadInt(nTrackBaseActivity.BACK_BUTTON_PREF, 0));

        // a tail that is only a decimal point counts as none
        View again = Open(activity).getView();
        ((EditText) again.findViewById(R.id.text_effect_tail)).setText(".");
        Click(again.findViewById(R.id.btn_ok));
        // The tail of 2.5 from the first OK is replaced by 0.0.
        assertEquals(0.0, ShadowAudioDevice.effectTail, 0);
    }

    @Test
    public void closeDropsTheChangesAndRestartsTheEngine() {
        StudioActivity activity = Start();
        View root = Open(activity).getView();
        Pick(root, R.id.spinner_samplerate, "48000 Hz");
        // Close is pressed while 48000 Hz is picked but not applied.
        Click(root.findViewById(R.id.btn_close));
        assertTrue(ShadowAudioDevice.running);
        // The engine restarts at the former 44100 Hz, and the reopened dialog shows 44100 Hz, so
        // the pick was neither applied nor kept.
        assertEquals(44100, ShadowAudioDevice.active.sampleRate);
        assertEquals("44100 Hz", Shown(Open(activity).getView(), R.id.spinner_samplerate));
    }

    @Test
    public void languageChoiceIsKeptAndReloadsTheScreen() {
        StudioActivity activity = Start();
        View root = Open(activity).getView();
        ((Spinner) root.findViewById(R.id.spinner_language)).setSelection(6);  // eng spa fra deu por ita
        // Choosing a language saves its code and destroys this activity.
        Idle();
        assertEquals("ita", PrefManager.LoadString("LanguageOverride"));
        assertTrue(activity.isDestroyed());
    }

    @Test
    public void loginButtonOpensTheLoginAndLogoutButtonLogsOut() {
        StudioActivity activity = Start();
        // One button, R.id.logout, serves both cases. Without a user token it shows one label and
        // opens the login dialog; with a token it shows another label and logs out.
        Button login = Open(activity).getView().findViewById(R.id.logout);
        assertEquals(nString.get(58035), login.getText().toString());
        Click(login);
        assertNotNull(activity.getFragmentManager().findFragmentByTag(SongtreeLoginDialog.THE_TAG));

        // The dialog is reopened after the token is set, so its button is built for the logged-in
        // state.
        SongtreeApi.SetUserToken("token");
        Button logout = Open(activity).getView().findViewById(R.id.logout);
        assertEquals(nString.get(58086), logout.getText().toString());
        Click(logout);
        // Logging out clears the token and confirms it with a toast.
        assertFalse(SongtreeApi.HaveUserToken());
        assertTrue(ShadowToast.showedToast("You are now logged out"));
    }
}
