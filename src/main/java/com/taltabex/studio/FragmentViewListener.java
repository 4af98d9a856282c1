package com.taltabex.studio;

import android.app.Fragment;
import android.view.View;
import android.view.ViewParent;

/**
 * Told when a studio fragment (or the effect box) has made its view and when that view is gone.
 */
public interface FragmentViewListener {
    void OnFragmentViewCreated(Fragment fragment, View view, ViewParent parent);
    void OnFragmentViewDestroyed(Fragment fragment);
}
