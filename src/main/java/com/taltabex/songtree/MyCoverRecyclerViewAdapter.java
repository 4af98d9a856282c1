/*
 * A RecyclerView adapter that binds cover-artist items to rows showing an avatar and the item's
 * text, and passes clicks to a listener along with the current wantVocals flag. Avatars load
 * asynchronously through SongtreeApi.GetImage, and each row's image view is tagged with its item
 * id so that late callbacks for rows that have since been recycled are ignored.
 */
package com.taltabex.songtree;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taltabex.songtree.dummy.CoverArtistItemsList;
import com.taltabex.studio.R;

import java.util.ArrayList;
import java.util.List;

public class MyCoverRecyclerViewAdapter extends RecyclerView.Adapter<MyCoverRecyclerViewAdapter.ViewHolder> {

    private List<CoverArtistItemsList.CoverArtistItem> mValues;
    private final SongtreeCoverListFragment.OnCoverListFragmentInteractionListener mListener;
    boolean wantVocals;

    public MyCoverRecyclerViewAdapter(List<CoverArtistItemsList.CoverArtistItem> items, SongtreeCoverListFragment.OnCoverListFragmentInteractionListener listener, boolean _wantVocals) {
        mValues = items;
        mListener = listener;
        wantVocals = _wantVocals;
    }

    /**
     * Keeps a copy of the given list and sends no change notification, so the caller must notify
     * the adapter itself. The constructor, by contrast, keeps the list it is given.
     */
    public void SetItems(List<CoverArtistItemsList.CoverArtistItem> items) {
        this.mValues = new ArrayList<>(items);
    }

    /**
     * Click handlers read this field when a click happens, so rows already bound report the new
     * value without rebinding.
     */
    public void SetWantVocals(boolean wantVocals) {
        this.wantVocals = wantVocals;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_songtree_coverlist, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);


        final String url = mValues.get(position).avatar_url;

        // Resets to the default avatar first so a recycled row does not show the previous item's
        // picture while loading.
        holder.avatarView.setImageResource(R.drawable.default_avatar);
            final int id = mValues.get(position).id;
            // The tag records which item this row shows now. For example, if a row bound to id 5
            // is rebound to id 9 before image 5 arrives, the tag is 9 and the callback for 5 is
            // ignored.
            holder.avatarView.setTag(new Integer(id));
            SongtreeApi.GetImage(url, id, new SongtreeApi.RequestListener() {
                @Override
                void OnImageReceived(boolean ok, String filepath, int _id) {

                    Integer imageId = (Integer) holder.avatarView.getTag();
                    if (imageId == null || _id != imageId)
                        return;

                    if (ok && filepath != null) {
                        // Clearing first makes ImageView reload even when the new path equals its
                        // current URI, because it skips a URI it already shows.
                        holder.avatarView.setImageURI(null);
                        holder.avatarView.setImageURI(Uri.parse(filepath));
                    } else {
                        holder.avatarView.setImageResource(R.drawable.default_avatar);
                    }

                }
            });

        holder.mContentView.setText(mValues.get(position).toString());

        // holder.mItem is read at click time, so the click reports the item bound most recently.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.
                    mListener.onCoverListFragmentInteraction(holder.mItem, wantVocals);
                }
            }
        });
    }



    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView avatarView;
        public final TextView mContentView;
        public CoverArtistItemsList.CoverArtistItem mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            avatarView = (ImageView) view.findViewById(R.id.avatarview);
            mContentView = (TextView) view.findViewById(R.id.content);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mContentView.getText() + "'";
        }
    }
}
