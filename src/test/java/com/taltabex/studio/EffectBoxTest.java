/*
 * Drives the effect box fragment of StudioActivity under Robolectric and checks that each user
 * action on it lands in the per-channel effect chain recorded by ShadowEffectBox. The helpers
 * drain the main looper before looking up fragments by tag, because fragment transactions and
 * dialogs are posted rather than applied at once. The first test walks one chain through listing,
 * bypass, a parameter slider, presets, drag reordering, removal, adding and closing. The second
 * checks that a premium effect stays locked until a subscription is owned, and that the heavy
 * reverb is added with a latency warning.
 */
package com.taltabex.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.taltabex.common.StoreTestSupport;
import com.taltabex.common.nTrackBaseActivity;

import engine.ShadowEffectBox;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EffectBoxTest {
    /**
     * Built again before each test by setUp, so no test sees another's activity.
     */
    StudioActivity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through creation to the resumed state; idling the looper then
        // finishes work posted during startup before a test begins.
        activity = Robolectric.buildActivity(StudioActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns the effect box's root view, or null once the fragment is gone. The looper is drained
     * first so pending show or close transactions are applied before the tag lookup; this is what
     * lets the close step expect null.
     */
    View Box() {
        ShadowLooper.idleMainLooper();
        EffectBox box = (EffectBox) activity.getFragmentManager().findFragmentByTag(nTrackBaseActivity.FX_BOX_TAG);
        return box == null ? null : box.getView();
    }

    /**
     * The channel's effects as recorded by the shadow engine, in chain order, so index 0 is the
     * first effect.
     */
    static List<ShadowEffectBox.Effect> Chain(int channel) {
        return ShadowEffectBox.Chain(channel);
    }

    // Taps an entry of the effect selection dialog, as the user would.
    ListView Selection() {
        ShadowLooper.idleMainLooper();
        // The list is taken as the first child of the dialog fragment's root view; if the dialog
        // is not shown, dlg is null and this throws.
        DialogFragment dlg = (DialogFragment) activity.getFragmentManager().findFragmentByTag("effect_selection_dialog");
        return (ListView) ((ViewGroup) dlg.getView()).getChildAt(0);
    }

    static void Tap(ListView list, int position) {
        // The row is freshly built from the adapter and the position doubles as the item id;
        // idling afterwards lets any dialog or transaction the click posts reach the next
        // assertion.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theEffectBoxEditsTheChannelsChain() {
        // Channel 2 starts with Reverb at index 0 and Echo at index 1.
        ShadowEffectBox.Add(2, "Reverb");
        ShadowEffectBox.Add(2, "Echo");
        activity.ShowEffectBox(2);
        View box = Box();
        ListView effects = box.findViewById(R.id.listview_effects);
        assertEquals(2, effects.getAdapter().getCount());
        // the last effect is selected and its controls show
        assertEquals(View.VISIBLE, box.findViewById(R.id.section_controls).getVisibility());
        ListView controls = box.findViewById(R.id.listview_effect_parameters);
        // Echo, being the selected last effect, is expected to expose three parameter rows.
        assertEquals(3, controls.getAdapter().getCount());

        // Bypass acts on the selected effect only: index 1 (Echo) flips, index 0 stays.
        box.findViewById(R.id.button_bypass).performClick();
        assertTrue(Chain(2).get(1).bypassed);
        assertFalse(Chain(2).get(0).bypassed);

        View row = controls.getAdapter().getView(0, null, controls);
        SeekBar slider = row.findViewById(R.id.seekbar_value);
        // Progress 80 sent as a user change is expected to store 80 / 100 = 0.8 and label the row
        // "80 %".
        shadowOf(slider).getOnSeekBarChangeListener().onProgressChanged(slider, 80, true);
        assertEquals(0.8f, Chain(2).get(1).values[0], 1e-6);
        assertEquals("80 %", ((TextView) row.findViewById(R.id.textview_value)).getText().toString());

        // presets: a new one is saved; a default one is not deleted; picking one applies it
        box.findViewById(R.id.button_save_preset).performClick();
        AlertDialog save = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(save).getView()).setText("Mine");
        save.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Spinner presets = box.findViewById(R.id.spinner_presets);
        // Three entries means two presets were there before and "Mine" was appended at index 2.
        assertEquals(3, presets.getAdapter().getCount());
        assertEquals("Mine", Chain(2).get(1).presets.get(2));
        // Index 0 is a default preset, so the delete below is refused with a toast instead.
        presets.setSelection(0);
        ShadowLooper.idleMainLooper();
        box.findViewById(R.id.button_delete_preset).performClick();
        assertEquals("Can't delete default presets!", ShadowToast.getTextOfLatestToast());
        presets.performClick();
        // Picking index 1 applies that preset to Echo, whose first value is then expected to read
        // 0.2.
        presets.setSelection(1);
        ShadowLooper.idleMainLooper();
        assertEquals(0.2f, Chain(2).get(1).values[0], 1e-6);

        // dragging the first row over the second swaps the two
        effects.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        effects.layout(0, 0, 400, 400);
        // The long press on row 0 starts the drag; the move crosses the middle of the second row
        // and the release just inside its top edge drops there, which swaps the two in both the
        // chain and the adapter.
        effects.getOnItemLongClickListener().onItemLongClick(effects, effects.getChildAt(0), 0, 0);
        View second = effects.getChildAt(1);
        long now = SystemClock.uptimeMillis();
        effects.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, second.getTop() + second.getHeight() / 2f, 0));
        effects.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, second.getTop() + 1, 0));
        assertEquals("Echo", Chain(2).get(0).name);
        assertEquals("Echo", ((TextView) effects.getAdapter().getView(0, null, effects)).getText().toString());

        // the selected effect (Echo, now first) is removed
        box.findViewById(R.id.button_remove).performClick();
        ShadowLooper.idleMainLooper();
        // Only Reverb remains, and the adapter count shows the list was refreshed too.
        assertEquals(1, Chain(2).size());
        assertEquals("Reverb", Chain(2).get(0).name);
        assertEquals(1, effects.getAdapter().getCount());

        // add: the engine's effects are offered; the picked one ends the chain and is selected
        box.findViewById(R.id.button_add).performClick();
        // Row 2 of the offer is expected to be Chorus; it is appended after Reverb at index 1.
        Tap(Selection(), 2);
        assertEquals("Chorus", Chain(2).get(1).name);
        assertEquals(2, effects.getAdapter().getCount());
        assertEquals(View.VISIBLE, box.findViewById(R.id.section_controls).getVisibility());

        box.findViewById(R.id.button_close).performClick();
        assertNull(Box());
    }

    @Test
    public void premiumEffectsNeedLevelOne() throws Exception {
        // Channel 0 has an empty chain, so the box offers its no-effects button, which opens the
        // selection dialog.
        activity.ShowEffectBox(0);
        Box().findViewById(R.id.button_nofx).performClick();
        ListView offer = Selection();
        TextView tremolo = (TextView) offer.getAdapter().getView(3, null, offer);
        // Unpaid, row 3 (Tremolo) is drawn in the disabled colour; tapping it adds nothing and
        // opens the subscription invite instead.
        assertEquals(activity.getResources().getColor(R.color.disabled_effect), tremolo.getCurrentTextColor());
        Tap(offer, 3);
        assertTrue(Chain(0).isEmpty());
        assertNotNull(activity.getFragmentManager().findFragmentByTag(SubscriptionInviteDialog.THE_TAG));

        // Owning the monthly standard subscription unlocks the same row when the dialog is
        // reopened directly for channel 0.
        StoreTestSupport.Own(activity.purchaseManager, "studio.subscription.standard.monthly");
        activity.ShowEffectSelectionDialog(0);
        Tap(Selection(), 3);
        assertEquals("Tremolo", Chain(0).get(0).name);
        // the heavy reverb warns of its latency, and is added
        activity.ShowEffectSelectionDialog(0);
        // Row 5 is expected to be Convolverb, appended after Tremolo at index 1.
        Tap(Selection(), 5);
        assertEquals("Convolverb", Chain(0).get(1).name);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("latency"));
    }
}
