/*
 * Base fragment that leaves view creation to subclasses through CreateView and tells registered
 * FragmentViewListeners when the view is created and destroyed. Listener registration goes through
 * a FragmentViewListenerHandler owned by each fragment.
 */
package com.taltabex.studio;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

abstract public class nTrackFragment extends Fragment {
	private static final String TAG = "n-Track Fragment";
	
	private FragmentViewListenerHandler hListener=new FragmentViewListenerHandler();

	public boolean AddListener(FragmentViewListener l) {
		return hListener.AddListener(l);
	}

	protected void CallTheDummyTest() {
		DummyTest();
	}

	@SuppressWarnings("unused")
	protected void DummyTest()
	{}
	
	public void ClearListeners() {
		hListener.ClearListeners();
	}

	public void nTrackSetRootWindowPos(int i, int j, int k, int l, int m, int n) {
		
	}
	
	public boolean RemoveListener(FragmentViewListener l) {
		return hListener.RemoveListener(l);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		Log.i(TAG, "IMPORT - FRAGMENT "+getTag()+" onCreateView");
		
		// The view is built before listeners run, so they receive the actual view and its
		// container.
		View view=CreateView(inflater, container, savedInstanceState); 

		hListener.CallOnFragmentViewCreated(this, view, container);
		
		return view;
	}

	abstract protected View CreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState);

	@Override
	public void onDestroyView() {
		Log.i(TAG, "FRAGMENT "+getTag()+" onDestroyView");
		super.onDestroyView();
		
		// Listeners are notified only after the framework has finished tearing down the view.
		hListener.CallOnFragmentViewDestroyed(this);
	}
}
