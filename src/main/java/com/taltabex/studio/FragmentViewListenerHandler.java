package com.taltabex.studio;

import android.app.Fragment;
import android.view.View;
import android.view.ViewParent;

import java.util.ArrayList;

/**
 * The listeners of one fragment; each is registered at most once and called in the order added.
 */
public class FragmentViewListenerHandler {
    private final ArrayList<FragmentViewListener> listeners = new ArrayList<>();

    public boolean AddListener(FragmentViewListener l) {
        if (l == null || listeners.contains(l))
            return false;
        return listeners.add(l);
    }

    public boolean RemoveListener(FragmentViewListener l) {
        return listeners.remove(l);
    }

    public void ClearListeners() {
        listeners.clear();
    }

    // Copies first, so a listener may remove itself while being called.
    public void CallOnFragmentViewCreated(Fragment fragment, View view, ViewParent parent) {
        for (FragmentViewListener l : new ArrayList<>(listeners))
            l.OnFragmentViewCreated(fragment, view, parent);
    }

    public void CallOnFragmentViewDestroyed(Fragment fragment) {
        for (FragmentViewListener l : new ArrayList<>(listeners))
            l.OnFragmentViewDestroyed(fragment);
    }
}
