/*
 * Exercises the Android side of views and menus that the native engine drives, checking each
 * against state recorded by engine shadows. Covered are the grid-interval and context popup menus,
 * the mixer strip, native popup windows held in dialogs, docked bottom panels and the namebar
 * width. Each test starts a fresh studio with Start and calls Idle after actions that post work,
 * so the following assertion sees their result.
 */
package com.taltabex.studio;

import static com.taltabex.studio.StudioTesting.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.taltabex.common.NativeView;
import com.taltabex.common.NativeWindowHost;
import com.taltabex.common.RenderingUtils;

import engine.ShadowListPopupMenuNative;
import engine.ShadowNativeWindowHost;
import engine.ShadowTransportFragment;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NativeViewsTest {
    /**
     * Clicks a row of the most recent popup window, whose content is taken to be a ListView; Idle
     * lets the pick reach its handler.
     */
    static void PickRow(int row) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Idle();
    }

    @Test
    public void nativeMenusHandThePickToTheEngine() {
        StudioActivity a = Start();
        Button interval = a.findViewById(R.id.button_gridinterval);
        // The interval starts at 1/4; row 3 of its popup is expected to be 1/8, and both the
        // engine's name and the button text follow the pick.
        assertEquals("1/4", interval.getText().toString());
        interval.performClick();
        PickRow(3);
        assertEquals("1/8", NativeMenu.GetCurrentIntervalName());
        assertEquals("1/8", interval.getText().toString());

        // a long press in a native view: the engine's context menu
        NativeView timeline = (NativeView) ((android.view.ViewGroup) a.findViewById(R.id.container_timeline)).getChildAt(0);
        // Two labels with ids 101 and 102; picking row 1 makes the shadow record 102 followed by
        // 0.
        timeline.ShowContextMenu(10, 10, new String[]{"Cut", "Copy"}, new int[]{0, 0}, new long[]{101, 102}, -1, false, -1);
        PickRow(1);
        assertEquals(List.of(102L, 0L), ShadowListPopupMenuNative.picked);
    }

    @Test
    public void theMixerStripShowsBesideTheTimelineUntilClosed() {
        StudioActivity a = Start();
        a.ShowMixerStripe();
        Idle();
        View strip = a.getFragmentManager().findFragmentByTag(MixerStripeFragment.TAG).getView();
        assertTrue(strip.isShown());
        // The strip's parent is sized to MixerStripeFragment.Width(), beside the timeline.
        assertEquals(MixerStripeFragment.Width(), ((View) strip.getParent()).getWidth());
        a.CloseMixerStripeIfVisible();
        Idle();
        assertNull(a.getFragmentManager().findFragmentByTag(MixerStripeFragment.TAG));
    }

    @Test
    public void aNativePopupIsShownInItsDialogUntilDismissed() {
        StudioActivity a = Start();
        // The window passed as 42 is the one the shadow later reports destroyed.
        new NativeWindowHost().Display(a, 998, 42, null);
        Dialog popup = ShadowDialog.getLatestDialog();
        BottomPanelView view = (BottomPanelView) ((android.view.ViewGroup) popup.findViewById(android.R.id.content)).getChildAt(0);
        assertSame(popup, view.parentPopup);
        // The dialog is 90 percent of the screen width, cut to an int: a 480 px screen gives 432.
        assertEquals((int) (a.getResources().getDisplayMetrics().widthPixels * 0.9), popup.getWindow().getAttributes().width);
        // Back dismisses the dialog and destroys window 42 exactly once.
        popup.onBackPressed();
        Idle();
        assertFalse(popup.isShowing());
        assertEquals(List.of(42L), ShadowNativeWindowHost.destroyed);

        // the engine closes the window itself: not destroyed a second time
        new NativeWindowHost().Display(a, 998, 43, null);
        popup = ShadowDialog.getLatestDialog();
        ((BottomPanelView) ((android.view.ViewGroup) popup.findViewById(android.R.id.content)).getChildAt(0)).OnDestroyRequested();
        assertFalse(popup.isShowing());
        assertEquals(List.of(42L), ShadowNativeWindowHost.destroyed);
    }

    @Test
    public void panelsDockAsTheEngineAsksAndLeaveWithTheSong() {
        StudioActivity a = Start();
        // The piano roll opens docked to window 55, and no transport button is lit (-1).
        a.CreateAndroidHostWindow(BottomPanelFragment.WhichWindowPianoroll, 55);
        Idle();
        BottomPanelFragment panel = (BottomPanelFragment) a.getFragmentManager().findFragmentByTag(BottomPanelFragment.TAG);
        assertEquals(55, panel.dockWindow);
        assertEquals(-1, ShadowTransportFragment.activeView);

        // The keyboard button replaces the panel with the MIDI keyboard, 220 dip high, and lights
        // button 1.
        a.OnMIDIKeyboardButtonClicked();
        Idle();
        panel = (BottomPanelFragment) a.getFragmentManager().findFragmentByTag(BottomPanelFragment.TAG);
        assertEquals(BottomPanelFragment.WhichWindowMIDIKeyboard, panel.whichWindow);
        assertEquals(RenderingUtils.DipToPix(220), panel.getView().getLayoutParams().height);
        assertEquals("the keyboard button lights", 1, ShadowTransportFragment.activeView);

        // the same button again: the panel slides away
        a.OnMIDIKeyboardButtonClicked();
        // The panel leaves after a delay; advancing the main looper's clock by 500 ms lets the
        // delayed removal run before the tag lookup.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Idle();
        assertNull(a.getFragmentManager().findFragmentByTag(BottomPanelFragment.TAG));
        assertEquals(-1, ShadowTransportFragment.activeView);

        // The main mixer lights button 0; closing the song then removes its panel.
        a.OnMainMixerButtonClicked();
        Idle();
        assertEquals(0, ShadowTransportFragment.activeView);
        Song.Close(false);
        Idle();
        assertNull(a.getFragmentManager().findFragmentByTag(BottomPanelFragment.TAG));
    }

    @Test
    public void theNamebarShrinksAndTheEngineExpandsIt() {
        StudioActivity a = Start();
        NamebarFragment namebar = (NamebarFragment) a.getFragmentManager().findFragmentByTag(NamebarFragment.TAG);
        View grid = a.findViewById(R.id.button_showgrid);
        // One click on the grid toggle hides the interval button.
        grid.performClick();
        assertEquals(View.GONE, a.findViewById(R.id.button_gridinterval).getVisibility());
        // Shrinking sets the shrunk width and hides the grid toggle; the engine's MaximizeNamebar
        // restores the full width and shows it again.
        a.findViewById(R.id.button_shrink).performClick();
        assertEquals(RenderingUtils.DipToPix(NamebarFragment.NamebarWidthShrunk), namebar.getView().getLayoutParams().width);
        assertEquals(View.GONE, grid.getVisibility());
        namebar.MaximizeNamebar();
        assertEquals(RenderingUtils.DipToPix(NamebarFragment.NamebarWidth), namebar.getView().getLayoutParams().width);
        assertEquals(View.VISIBLE, grid.getVisibility());
    }
}
