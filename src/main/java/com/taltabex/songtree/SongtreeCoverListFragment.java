/*
 * Lists the cover artists the server returns in a RecyclerView and passes the chosen one to the
 * host activity. onCreateView reads the "want-vocals" argument, builds an empty adapter with the
 * host listener and that flag, and requests the artist list. The reply then replaces the adapter's
 * items. The activity is the listener only if it implements the interface, and requests are
 * cancelled when the view is destroyed.
 */
package com.taltabex.songtree;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltabex.common.RenderingUtils;
import com.taltabex.songtree.dummy.CoverArtistItemsList;
import com.taltabex.studio.R;

import java.util.ArrayList;

/**
 * The original artists whose songs members have covered (argument "want-vocals": only covers that
 * look for a singer). Choosing one goes to the host activity, which shows that artist's covers.
 */
public class SongtreeCoverListFragment extends Fragment
{
    public interface OnCoverListFragmentInteractionListener
    {
        /**
         * wantVocals repeats the fragment's argument, so the host knows which list the item came
         * from.
         */
        void onCoverListFragmentInteraction(CoverArtistItemsList.CoverArtistItem item, boolean wantVocals);
    }

    /**
     * Set in onAttach only when the activity implements the interface, otherwise left null;
     * cleared in onDetach.
     */
    private OnCoverListFragmentInteractionListener mListener;
    private MyCoverRecyclerViewAdapter adapter;

    private SongtreeApi.RequestListener apiListener = new SongtreeApi.RequestListener()
    {
        @Override
        public void OnCoverArtistListRecieved(ArrayList<CoverArtistItemsList.CoverArtistItem> list, SongtreeUploadDialog.CoverRequestType type, int searchLong)
        {
            // A failed request leaves the current items, which start out empty.
            if (list == null)
                return;
            adapter.SetItems(list);
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        if (activity instanceof OnCoverListFragmentInteractionListener)
            mListener = (OnCoverListFragmentInteractionListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Missing arguments or a missing key both count as false.
        boolean wantVocals = getArguments() != null && getArguments().getBoolean("want-vocals");
        RecyclerView view = new RecyclerView(getActivity());
        view.setBackgroundResource(R.color.songtree_background);
        view.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter takes the listener as it is now. onAttach sets it, and the fragment
        // lifecycle runs onAttach before onCreateView.
        adapter = new MyCoverRecyclerViewAdapter(new ArrayList<CoverArtistItemsList.CoverArtistItem>(), mListener, wantVocals);
        view.setAdapter(adapter);
        // The same 48 dp size, in pixels, is passed twice in the request below.
        int size = RenderingUtils.DipToPix(48);
        SongtreeApi.GetArtistList(apiListener, SongtreeUploadDialog.CoverRequestType.Artist, "", "", true, size, size, wantVocals);
        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Keeps a reply that arrives after the view is gone from touching the adapter.
        apiListener.CancelAllRequests();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        mListener = null;
    }
}
