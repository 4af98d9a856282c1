/*
 * Shows a dialog of four genre toggles, where a checked toggle marks a genre group to leave out of
 * the song filter. CreateAndShow adds one tagged instance and removes any earlier one in the same
 * transaction, unless a filter is already saved and the call is not forced. onCreateView rebuilds
 * the four flags from a stored filter, onViewCreated wires the buttons and may take the flags from
 * saved instance state, and each toggle click updates its flag and whether submit is visible.
 * Submitting joins the unchecked groups into a pipe-separated string, saves it under
 * SONG_FILTER_TAG and, when SongtreeApi has a user token, sends it as the genre opt-out.
 */
package com.taltabex.songtree;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ToggleButton;

import com.taltabex.common.PrefManager;
import com.taltabex.studio.R;

public class SelectGenreFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Preference key for the built filter string; its presence also stops CreateAndShow from
     * showing the dialog unless forced.
     */
    public static final String SONG_FILTER_TAG = "Song filter tag";
    private Button submit;
    private CommunityContentFragment webpage;
    public boolean forcedCreate;

    /**
     * Pipe-separated genre groups, one per toggle in order; buildFilterString joins those whose
     * toggle is unchecked, and onCreateView detects each group by one word it contains.
     */
    public final String ROCK_BLUES = "rock|religious|country|reggae|gospel|heavy metal|punk|acoustic|folk|pop|blues";
    public final String HIP_HOP_RNB = "hip hop|dance|r&b|soul|rap|funky";
    public final String ALT_ELECTRONIC = "alternative|indie|electronic|acoustic";
    public final String JAZZ_CLASSICAL = "jazz|fusion|classical|soundtrack|ambient";

    /**
     * Fragment tag used to find and remove an earlier instance, so the new dialog replaces any
     * earlier one with this tag.
     */
    public static final String THE_TAG = "only_one_songtree_genre_dialog_at_a_time";

    static SelectGenreFragment CreateAndShow(Activity act, boolean forced)
    {
        // Without force, a saved filter means a choice was already made, so no dialog is shown and
        // null is returned.
        if (!forced && PrefManager.KeyExists(SONG_FILTER_TAG))
        {
            return null;
        }
        if (act==null)
        {
            return null;
        }
        final FragmentTransaction ft = act.getFragmentManager().beginTransaction();
        final Fragment prev = act.getFragmentManager().findFragmentByTag(THE_TAG);
        if (prev != null) {
            ft.remove(prev);
        }

        final SelectGenreFragment newFragment = new SelectGenreFragment();
        newFragment.forcedCreate = forced;
        ft.add(newFragment, THE_TAG);
        // commitAllowingStateLoss lets the dialog be added even after the activity has saved its
        // state, though such a transaction can be lost on restore.
        ft.commitAllowingStateLoss();
        return newFragment;
    }

    /**
     * Returns null until the fragment's view exists, so callers that dereference the result must
     * run after onCreateView.
     */
    private View FindView(int id)
    {
        if (getView()==null)
            return null;
        return getView().findViewById(id);
    }

    private boolean checkEnableSubmit() {
        // Submit is offered only while at least one toggle is checked, that is, while at least one
        // group is excluded.
        return genre1 || genre2 || genre3 || genre4;
    }

    public void UpdateDone() {
        boolean enableSubmit = checkEnableSubmit();
        submit.setVisibility(enableSubmit ? View.VISIBLE : View.INVISIBLE);
    }

    // Genres whose flag is set are left out of the filter.
    public String buildFilterString(boolean o1, boolean o2, boolean o3, boolean o4)
    {
        // For example, flags (true, false, true, true) keep only the second group and give just
        // HIP_HOP_RNB, while (false, true, false, true) give ROCK_BLUES, a pipe, then
        // ALT_ELECTRONIC; all four true give an empty string.
        String filter = "";
        if (!o1)
        {
            filter = filter + ROCK_BLUES;
        }
        if (!o2)
        {
            // A pipe is added only when a group already precedes, so the result never starts with
            // a separator.
            filter = filter=="" ? filter : filter+"|";
            filter = filter + HIP_HOP_RNB;
        }
        if (!o3)
        {
            filter = filter=="" ? filter : filter+"|";
            filter = filter + ALT_ELECTRONIC ;
        }
        if (!o4)
        {
            filter = filter=="" ? filter : filter+"|";
            filter = filter + JAZZ_CLASSICAL;
        }
        return filter;

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch(id)
        {
            case R.id.button1:
            {
                // Each toggle click copies its checked state into the matching flag and refreshes
                // submit visibility.
                genre1 = ((ToggleButton)FindView(R.id.button1)).isChecked();
                UpdateDone();
            }
            break;
            case R.id.button2:
            {
                genre2 = ((ToggleButton)FindView(R.id.button2)).isChecked();
                UpdateDone();
            }
            break;
            case R.id.button3:
            {
                genre3 = ((ToggleButton)FindView(R.id.button3)).isChecked();
                UpdateDone();
            }
            break;
            case R.id.button4:
            {
                genre4 = ((ToggleButton)FindView(R.id.button4)).isChecked();
                UpdateDone();
            }
            break;
            case R.id.genre_submit:
            {
                // The flags are fields of this instance and can still be read after dismiss, so
                // building the filter afterwards works.
                dismiss();
                String filter = buildFilterString(genre1, genre2, genre3, genre4);
                PrefManager.SaveString(SONG_FILTER_TAG, filter);
                // The preference is saved in every case, but the opt-out is sent only when a user
                // token exists; the listener does nothing on completion.
                if (SongtreeApi.HaveUserToken())
                    SongtreeApi.SetGenresOptout(filter, new SongtreeApi.RequestListener() {
                        @Override
                        void OnGenreOptoutSet()
                        {

                        }
                    });
            }
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    private boolean genre1 = false;
    private boolean genre2 = false;
    private boolean genre3 = false;
    private boolean genre4 = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().setTitle(R.string.select_genres);
        View view = inflater.inflate(R.layout.login_select_macro_genre, container,
                false);

        if (PrefManager.KeyExists(SONG_FILTER_TAG))
        {
            final String filter = PrefManager.LoadString(SONG_FILTER_TAG);

            // A group counts as excluded, with its toggle checked, when its marker word is missing
            // from the saved filter; for example, a saved HIP_HOP_RNB alone sets flags 1, 3 and 4
            // and leaves flag 2 false.
            genre1 = !filter.contains("rock");
            genre2 = !filter.contains("dance");
            genre3 = !filter.contains("alternative");
            genre4 = !filter.contains("classical");
            ((ToggleButton)view.findViewById(R.id.button1)).setChecked(genre1);
            ((ToggleButton)view.findViewById(R.id.button2)).setChecked(genre2);
            ((ToggleButton)view.findViewById(R.id.button3)).setChecked(genre3);
            ((ToggleButton)view.findViewById(R.id.button4)).setChecked(genre4);
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Flags are saved so that a recreated dialog keeps the user's picks; onViewCreated reads
        // them back, using the current value as the default.
        outState.putBoolean("genre1", genre1);
        outState.putBoolean("genre2", genre2);
        outState.putBoolean("genre3", genre3);
        outState.putBoolean("genre4", genre4);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();

    }
    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FindView(R.id.button1).setOnClickListener(this);
        FindView(R.id.button2).setOnClickListener(this);
        FindView(R.id.button3).setOnClickListener(this);
        FindView(R.id.button4).setOnClickListener(this);
        submit = (Button) FindView(R.id.genre_submit);
        submit.setOnClickListener(this);
        // Taps outside the dialog do not close it, so it cannot be lost by a stray tap.
        getDialog().setCanceledOnTouchOutside(false);
        // Saved state is applied after onCreateView, so it overrides the flags derived from the
        // stored filter.
        if (savedInstanceState != null)
        {
            genre1 = savedInstanceState.getBoolean("genre1", genre1);
            genre2 = savedInstanceState.getBoolean("genre2", genre2);
            genre3 = savedInstanceState.getBoolean("genre3", genre3);
            genre4 = savedInstanceState.getBoolean("genre4", genre4);
        }
        // Shows or hides submit for the flags restored in onCreateView or from saved state.
        UpdateDone();
    }

}
