package com.taltabex.tuner;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

/**
 * The 3D spectrum view of the tuner: a surface for the engine's 3D drawing that takes the place
 * of the hidden tuner surface in its parent (eq_parent), shown while resumed, removed by
 * deleteView.
 */
public class Tuner3DHandler {
	public Context myContext;
	private View view;

	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		view = new SurfaceView(myContext);
		parent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return view;
	}

	public void onResume() {
		if (view != null)
			view.setVisibility(View.VISIBLE);
	}

	public void onPause() {
		if (view != null)
			view.setVisibility(View.INVISIBLE);
	}

	public void deleteView(ViewGroup parent) {
		if (parent != null && view != null)
			parent.removeView(view);
		view = null;
	}
}
