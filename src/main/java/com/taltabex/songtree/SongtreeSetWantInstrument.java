/*
 * Shows a dialog with a multiple-choice list of instruments fetched through SongtreeApi, and sends
 * the checked names back as the instruments wanted for one song. At first the list holds only
 * instruments with positive priority. The full-list button rebuilds it with every instrument and
 * carries over the user's picks. lastInstruments keeps the names in list order so that checked
 * positions can be mapped back to names, and lastChecked holds the names to re-check each time the
 * list is rebuilt. Fetches are asynchronous, and their results are applied on the main thread.
 */
package com.taltabex.songtree;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.taltabex.studio.R;

import java.util.ArrayList;

/**
 * Dialog that lets the user pick the instruments wanted for a song.
 * Use the {@link SongtreeSetWantInstrument#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SongtreeSetWantInstrument extends DialogFragment {

    public SongtreeSetWantInstrument() {
        // Required empty public constructor
    }

    /**
     * Names to check whenever the list is rebuilt. They are matched by exact string equality
     * against the displayed names.
     */
    ArrayList<String> lastChecked = new ArrayList<>();
    /**
     * When false, only instruments with priority above zero are listed. Once set to true it stays
     * true for this dialog.
     */
    boolean showingAll = false;

    void SetCurrentInstruments(ArrayList<String> checked) {
        // Keeps the given list itself, not a copy, and the full-list button later clears and
        // refills it.
        lastChecked = checked;
    }

    /**
     * Receives the dialog's dismissal and the completion of the
     * instrument update.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction();
        void onInstrumentsSet();
    }

    void DoSetOnDismissListener(OnFragmentInteractionListener l) {
        mListener = l;
    }

    ListView list;

    /**
     * Song identifier sent with the update when OK is pressed.
     */
    public int songid;

    String[] lastInstruments;

    /**
     * Returns true when str is absent from list. For example, {"Bass","Drums"} with "Guitar" gives
     * true, and with "Drums" gives false.
     */
    boolean InstrumentWasOutOfList(String[] list, String str) {
        for (int i = 0; i < list.length; i++) {
            if (list[i].equals(str))
                return false;
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_songtree_set_want_instrument, container, false);
        list = view.findViewById(R.id.instrument_list);

        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                // do nothing
            }
        });

        GetInstruments();

        ((Button)view.findViewById(R.id.show_full_list_button)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showingAll = true;
                        // The copy keeps the earlier picks, because lastChecked is about to be
                        // cleared and refilled from the current checks.
                        ArrayList<String> last = (ArrayList<String>)lastChecked.clone();
                        lastChecked.clear();
                        SparseBooleanArray checked = list.getCheckedItemPositions();
                        for (int i = 0; i < checked.size(); i++) {
                            // The array can hold positions that were checked and then unchecked,
                            // with value false, so only true entries count.
                            if (checked.valueAt(i)) {
                                lastChecked.add(lastInstruments[checked.keyAt(i)]);
                            }
                        }
                        // insert all previous instruments (maybe missing from now full list)
                        for (int i = 0; i < last.size(); i++) {
                            // Earlier picks that the short list did not show are kept, such as a
                            // priority-zero instrument set before the dialog opened. If no list
                            // was ever loaded, all earlier picks are kept.
                            if (lastInstruments == null || InstrumentWasOutOfList(lastInstruments, last.get(i))) {
                                lastChecked.add(last.get(i));
                            }
                        }
                        // The new list arrives asynchronously, and ShowInstrumentsSelection then
                        // re-checks the names gathered above.
                        GetInstruments();
                        view.findViewById(R.id.show_full_list_button).setVisibility(View.GONE);
                    }
                }
        );

        ((Button)view.findViewById(R.id.button_ok)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SparseBooleanArray checked = list.getCheckedItemPositions();
                        String instrumentlist = "";
                        // Example: with Bass, Drums and Guitar listed and positions 0 and 2
                        // checked, the string is "Bass|Guitar". With nothing checked it stays
                        // empty.
                        for (int i = 0; i < checked.size(); i++) {
                            if (checked.valueAt(i)) {
                                if (instrumentlist.length() == 0)
                                    instrumentlist = lastInstruments[checked.keyAt(i)];
                                else
                                    instrumentlist += "|" + lastInstruments[checked.keyAt(i)];
                            }
                        }

                        SongtreeApi.SetInstrumentsWanted(getActivity(), songid, instrumentlist, SongtreeApi.GetUserToken(),
                                new SongtreeApi.RequestListener() {
                                    @Override
                                    void OnRequestFinished(boolean success) {
                                        if (mListener != null)
                                            mListener.onInstrumentsSet();
                                    }
                                });
                        // The dialog closes without waiting for the request, and the result is
                        // reported separately through onInstrumentsSet.
                        dismiss();
                    }
                }
        );

        getDialog().setTitle(R.string.pick_inst_title);

        return view;
    }

    void GetInstruments() {
        SongtreeApi.GetInstrumentList(new SongtreeApi.RequestListener() {
            @Override
            void OnInstrumentsListReceived(ArrayList<SongtreeApi.InstrumentInfo> instruments, boolean error, boolean cancelled) {
                // On error the displayed list is left as it was.
                if (error)
                    return;


                // The callback's thread is not fixed here, so the list update is posted to the
                // main looper, where views may be changed.
                Handler mainHandler = new Handler(Looper.getMainLooper());

                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        ShowInstrumentsSelection(instruments);
                    }
                };

                mainHandler.post(myRunnable);
            }
        }, false, false);
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        // Called on every dismissal, including the one after OK and one made by the user.
        if (mListener != null)
            mListener.onFragmentInteraction();
    }

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    void ShowInstrumentsSelection(ArrayList<SongtreeApi.InstrumentInfo> instruments) {
        if (instruments == null)
            return;

        ArrayList<String> inst = new ArrayList<>();
        for (SongtreeApi.InstrumentInfo i : instruments) {
            // showingAll overrides the priority filter, so the full list includes priority-zero
            // instruments.
            if (i.priority > 0 || showingAll)
                inst.add(i.name);
        }

        // An empty result keeps the current adapter and checks rather than showing an empty list.
        if (inst.size() == 0)
            return;


        // Positions in this array match list positions, and the OK and full-list handlers rely on
        // this to turn checked positions into names.
        lastInstruments = new String[inst.size()];
        inst.toArray(lastInstruments);

        // The fetch may finish after the view or activity is gone. In that case only
        // lastInstruments is updated.
        if (list != null&&getActivity() != null) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_list_item_multiple_choice, lastInstruments);
            list.setAdapter(adapter);

            // Setting a new adapter loses the previous checks, so every listed name that appears
            // in lastChecked is checked again.
            for (int i = 0; i < inst.size(); i++) {
                for (int j = 0; j < lastChecked.size(); j++) {
                    if (lastChecked.get(j).equals(inst.get(i)))
                        list.setItemChecked(i, true);
                }
            }

        }
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SongtreeSetWantInstrument.
     */
    public static SongtreeSetWantInstrument newInstance(String param1, String param2) {
        SongtreeSetWantInstrument fragment = new SongtreeSetWantInstrument();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction();
        }
    }
}
