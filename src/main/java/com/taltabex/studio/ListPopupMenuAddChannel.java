/*
 * Popup menu that maps a chosen row to a track-add request on its transport fragment: row 0 audio,
 * 1 MIDI, 2 step sequencer.
 */
package com.taltabex.studio;

import android.view.View;

public class ListPopupMenuAddChannel extends ListPopupMenuBase
{
    public ListPopupMenuAddChannel(View anchor)
    {
        super(anchor);

    }

    /**
     * Must be set before a row is picked; other row numbers do nothing.
     */
    public TransportFragment parent;
    @Override
    protected void SelectItem(int which)
    {
        if(which == 0) // audio
            parent.AskToAddAudioTrack();
        else if(which == 1)
        {
            parent.AskToAddMIDITrack();
        }
        else if(which == 2)
        {
            parent.AskToAddStepSequencerTrack();
        }
    }
}
