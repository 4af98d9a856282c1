/*
 * Shows a titled dialog menu of account actions and reports the chosen action to a listener.
 * CreateAndShow removes any fragment already registered under the shared tag in the same
 * transaction that shows the new one, so only one menu is on screen. Once the view exists,
 * onViewCreated shows or hides buttons based on whether a user token exists and whether
 * registration is complete, and it registers this fragment as the click handler of the buttons it
 * shows. onClick maps the button id to an option, notifies the listener, and then closes the
 * dialog.
 */
package com.taltabex.songtree;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taltabex.studio.R;

public class AccountMenu extends DialogFragment implements View.OnClickListener
{
    public static final String TAG = " Account menu dialog";

    /**
     * onClick only ever produces Invalid or one of the seven values tied to a button id below.
     */
    public enum AccountMenuOption
    {
        Invalid,
        CompleteRegistration,
        Logout,
        SelectAvatar,
        Login,
        Report,
        Dismiss,
        Menu,
        Search,
        Picker
    }

    public interface AccountMenuListener
    {
        void OnAccountOptionSelected(AccountMenu menu, AccountMenuOption option);
    }

    /**
     * Set only by CreateAndShow; onClick checks it for null before calling it.
     */
    AccountMenuListener listener = null;

    static AccountMenu CreateAndShow(Activity activity, AccountMenuListener listener)
    {
        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        // The same tag string is passed to show below, so this lookup finds the menu from any
        // earlier call.
        Fragment prev = activity.getFragmentManager().findFragmentByTag("only_one_songtree_account_menu_at_a_time");
        if (prev != null)
            ft.remove(prev);

        AccountMenu dialog = new AccountMenu();
        dialog.listener = listener;
        dialog.show(ft, "only_one_songtree_account_menu_at_a_time");

        return dialog;
    }

    /**
     * Returns null until the fragment has a view; the calls in onViewCreated dereference the
     * result directly, so the layout must contain every id they ask for.
     */
    private View FindView(int id)
    {
        if (getView() == null)
            return null;

        return getView().findViewById(id);
    }

    @Override
    public void onClick(View v)
    {
        // Starting from Invalid means a click from an unmapped view notifies no one.
        AccountMenuOption option = AccountMenuOption.Invalid;
        switch (v.getId())
        {
            default:          break;
            case R.id.avatar_btn:                   option = AccountMenuOption.SelectAvatar;            break;
            case R.id.login_btn:                    option = AccountMenuOption.Login;                   break;
            case R.id.logout_btn:                   option = AccountMenuOption.Logout;                  break;
            case R.id.complete_registration_btn:    option = AccountMenuOption.CompleteRegistration;    break;
            case R.id.report_btn:                   option =AccountMenuOption.Report;                   break;
            case R.id.menu_btn:                     option = AccountMenuOption.Menu;                    break;
            case R.id.picker_btn:                   option = AccountMenuOption.Picker;                  break;
        }

        if (listener != null && option != AccountMenuOption.Invalid)
            listener.OnAccountOptionSelected(this, option);

        // The dialog closes after any click, including one that mapped to Invalid.
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // getDialog is non-null here when the fragment is shown as a dialog, as CreateAndShow
        // does.
        Dialog dlg = getDialog();
        dlg.setTitle("Menu");    // setting title at runtime only
        // attachToRoot is false because the fragment attaches the returned view itself.
        return inflater.inflate(R.layout.songtree_account_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        if (SongtreeApi.HaveUserToken())
        {
            FindView(R.id.logout_btn).setVisibility(View.VISIBLE);
            FindView(R.id.avatar_btn).setVisibility(View.VISIBLE);
            FindView(R.id.login_btn).setVisibility(View.GONE);
            // The registration button appears only when a token exists and the user is not yet
            // fully registered.
            FindView(R.id.complete_registration_btn).setVisibility(SongtreeApi.IsUserFullyRegistered() ? View.GONE : View.VISIBLE);

            // Only the buttons made visible in this branch get a click listener; the hidden ones
            // stay unwired.
            FindView(R.id.logout_btn).setOnClickListener(this);
            FindView(R.id.complete_registration_btn).setOnClickListener(this);

            FindView(R.id.avatar_btn).setOnClickListener(this);
        }
        else    // not logged in, display login button
        {
            FindView(R.id.logout_btn).setVisibility(View.GONE);
            FindView(R.id.avatar_btn).setVisibility(View.GONE);
            FindView(R.id.complete_registration_btn).setVisibility(View.GONE);

            FindView(R.id.login_btn).setVisibility(View.VISIBLE);
            FindView(R.id.login_btn).setOnClickListener(this);
        }

        // These three buttons are wired whether or not a user is logged in.
        FindView(R.id.report_btn).setOnClickListener(this);
        FindView(R.id.menu_btn).setOnClickListener(this);
        FindView(R.id.picker_btn).setOnClickListener(this);
    }
}
