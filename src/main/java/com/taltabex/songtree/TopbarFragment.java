/*
 * Shows the community top bar and reports which of its three buttons was pressed, as a
 * TopbarButton, to a single listener. The user's name and avatar live in fields, and UpdateViews
 * copies them into the views. UpdateViews runs from both setters and again from onViewCreated, so
 * it does not matter whether the setters or the view come first. With no listener set, clicks do
 * nothing.
 */
package com.taltabex.songtree;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltabex.studio.R;

/**
 * The community's top bar: the user button (avatar and name, or "Log in"), search and recorder.
 * Name and avatar may be set before the view exists; they are shown once it does.
 */
public class TopbarFragment extends Fragment implements View.OnClickListener
{
    enum TopbarButton { USER, RECORDER, SEARCH }

    interface TopbarListener
    {
        void OnTopbarButtonClicked(TopbarFragment sender, TopbarButton button);
    }

    private TopbarListener listener = null;
    private String userName = null;
    private Bitmap userAvatar = null;

    static TopbarFragment Create()
    {
        return new TopbarFragment();
    }

    /**
     * Only one listener is kept, so a later call replaces an earlier one.
     */
    void SetListener(TopbarListener listener)
    {
        this.listener = listener;
    }

    void SetUserName(String name)
    {
        userName = name;
        UpdateViews();
    }

    void ClearUserName()
    {
        SetUserName(null);
    }

    void SetUserAvatar(Bitmap avatar)
    {
        userAvatar = avatar;
        UpdateViews();
    }

    void ClearUserAvatar()
    {
        SetUserAvatar(null);
    }

    /**
     * Does nothing while there is no view. A null name shows the account_login string and a null
     * avatar shows default_avatar, which is how the Clear methods bring back the logged-out look.
     */
    private void UpdateViews()
    {
        View v = getView();
        if (v == null)
            return;
        ((TextView) v.findViewById(R.id.topbar_user_name)).setText(userName != null ? userName : getString(R.string.account_login));
        ImageView avatar = v.findViewById(R.id.topbar_avatar);
        if (userAvatar != null)
            avatar.setImageBitmap(userAvatar);
        else
            avatar.setImageResource(R.drawable.default_avatar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.songtree_topbar, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.topbar_user_button).setOnClickListener(this);
        view.findViewById(R.id.topbar_search).setOnClickListener(this);
        view.findViewById(R.id.topbar_recorder).setOnClickListener(this);
        // Applies any name or avatar that was set before the view was created.
        UpdateViews();
    }

    @Override
    public void onClick(View v)
    {
        // Any view other than search or recorder counts as USER. Only the three views wired in
        // onViewCreated use this listener, so the fallback is the user button.
        TopbarButton button = v.getId() == R.id.topbar_search ? TopbarButton.SEARCH
                : v.getId() == R.id.topbar_recorder ? TopbarButton.RECORDER : TopbarButton.USER;
        if (listener != null)
            listener.OnTopbarButtonClicked(this, button);
    }
}
