package engine;

import com.taltabex.common.nTrackBaseActivity;
import com.taltabex.studio.EffectSelectionDialog;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowActivity;

/**
 * Engine stand-in for the activity's natives. The results that the Java side hands back to the
 * engine (file browser, colour picker, permission, login, wave files, recreate) are recorded, one
 * line each, e.g. "FileBrowserResult 7 1 /songs/a.sng". The effect selection dialog lists the
 * engine's effects, and a removed effect leaves its channel's chain (ShadowEffectBox). It extends
 * ShadowActivity, as a shadow of an activity must (and shadows of its subclasses extend it).
 */
@Implements(nTrackBaseActivity.class)
public class ShadownTrackBaseActivity extends ShadowActivity {
    public static final List<String> results = new ArrayList<>();

    @RealObject nTrackBaseActivity activity;

    @Resetter
    public static void reset() {
        results.clear();
    }

    @Implementation
    protected void NativeGetAvailableEffectsAndShowSelectionDialog(int channel) {
        EffectSelectionDialog.NewInstance(ShadowEffectBox.AVAILABLE.clone(), channel)
                .show(activity.getFragmentManager(), "effect_selection_dialog");
    }

    @Implementation
    public void RemoveEffect(int channel, long plugin) {
        ShadowEffectBox.Remove(channel, plugin);
    }

    @Implementation
    protected void FileBrowserResult(long callback, int ok, String file) {
        results.add("FileBrowserResult " + callback + " " + ok + " " + file);
    }

    @Implementation
    protected void ColorPickerResult(long callback, int abgr) {
        results.add("ColorPickerResult " + callback + " " + Integer.toHexString(abgr));
    }

    @Implementation
    protected void OnPermissionCallback(long callback, int result) {
        results.add("OnPermissionCallback " + callback + " " + result);
    }

    @Implementation
    protected void LoginResultCallback(long callback) {
        results.add("LoginResultCallback " + callback);
    }

    @Implementation
    protected void NativeDeleteWavefiles(long callback, boolean approved) {
        results.add("NativeDeleteWavefiles " + callback + " " + approved);
    }

    @Implementation
    protected void OnActivityRecreated() {
        results.add("OnActivityRecreated");
    }
}
