/*
 * Shows a dialog for picking an instrument patch and adding it to the song as a MIDI track or a
 * step sequencer track. The grid lists the patches of the current soundfont, where an empty path
 * selects the General MIDI set, and the corner button opens a menu of cached soundfonts plus a
 * file browser for loading a new one. The patch list is a native handle from Sampler owned by
 * PatchesAdapter, which destroys the previous handle whenever it gets a new one. Picking a patch
 * calls Song, notifies the listener, releases the handle and dismisses the dialog.
 */
package com.taltabex.studio;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltabex.common.FileUtils;
import com.taltabex.common.FilebrowserFragment;
import com.taltabex.common.RenderingUtils;
import com.taltabex.common.nTrackBaseActivity;
import com.taltabex.common.utils.Font;

import java.io.File;
import java.util.ArrayList;

/**
 * Handles its own dialog, grid and file browser callbacks, so one object manages the whole
 * lifetime of the dialog.
 */
public class AddMidiTrackDialog implements
        DialogInterface.OnClickListener,
        DialogInterface.OnDismissListener,
        AdapterView.OnItemClickListener,
        FilebrowserFragment.FilebrowserListener
{
    private AlertDialog dialog = null;
    private boolean isStepSequencer = false;
    private nTrackBaseActivity activity;

    /**
     * After ShowInstrumentsMenu, index 0 is the General MIDI label, the last index is the load
     * label and the entries between are soundfont paths.
     */
    ArrayList<String> instruments = new ArrayList<>();

    GridView grid;
    /**
     * Empty means the General MIDI patches; passed to Song when a track is added.
     */
    String currentSoundfont = "";
    PatchesAdapter adapter;
    Button moreBtn;
    TextView instrumentText;

    public interface AddMidiTrackListener
    {
        void OnMidiTrackAdded();
    }

    private AddMidiTrackListener listener;

    /**
     * SetupView must run before RefreshPatchesList, which writes to grid and instrumentText; the
     * window size and flags are changed after show because the window attributes are adjusted only
     * once the dialog is displayed.
     */
    private AddMidiTrackDialog(nTrackBaseActivity activity, boolean isSequencer)
    {
        isStepSequencer = isSequencer;
        this.activity = activity;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Select instrument");
        builder.setView(SetupView(this.activity));

        RefreshPatchesList("");

        dialog = builder.create();
        dialog.setOnDismissListener(this);
        dialog.show();

        android.view.WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // The width is 500 times GetDip, in pixels; the height keeps its previous setting.
        layoutParams.width  = (int) (RenderingUtils.GetDip() * 500.0f);
        dialog.getWindow().setAttributes(layoutParams);

        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Building the dialog also shows it, so callers only need to keep the result to set a
     * listener.
     */
    public static AddMidiTrackDialog CreateAndShow(nTrackBaseActivity activity, boolean isSequencer)
    {
        return new AddMidiTrackDialog(activity, isSequencer);
    }

    /**
     * Creates the adapter on first use and hands it the new handle, which frees the old one.
     */
    private void PopulateAdapter(long ptc)
    {
        if(grid == null)
            return;

        if(adapter == null)
        {
            adapter = new PatchesAdapter();
            grid.setAdapter(adapter);
        }
        adapter.SetItems(ptc);
    }

    private GridView SetupGrid(Context context)
    {
        GridView gridView = new GridView(context);

        gridView.setOnItemClickListener(this);

        gridView.setColumnWidth(RenderingUtils.DipToPix(110));
        gridView.setNumColumns(GridView.AUTO_FIT);

        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setVerticalSpacing(RenderingUtils.DipToPix(4));
        gridView.setHorizontalSpacing(RenderingUtils.DipToPix(4));

        return gridView;
    }

    /**
     * Wraps a native patch list handle; counts, names, programs and channels are all read from
     * Sampler by position.
     */
    public class PatchesAdapter extends BaseAdapter
    {
        /**
         * Zero means no list; any other value is owned here and destroyed when replaced.
         */
        private long items = 0;

        public long GetItems()
        {
            return items;
        }

        public void SetItems(long itms)
        {
            // Frees the old handle before replacing it, so passing 0 simply releases the current
            // list.
            if(items != 0)
                Sampler.DestroyPatchesList(items);

            items = itms;
            notifyDataSetChanged();
        }

        @Override
        public int getCount()
        {
            // Guards against calling Sampler with an empty handle once the list has been released.
            if(items == 0)
                return 0;

            return Sampler.GetNumPatches(items);
        }

        @Override
        public String getItem(int i)
        {
            return Sampler.GetPatchName(items, i);
        }

        @Override
        public long getItemId(int i)
        {
            int program = Sampler.GetPatchProgram(items, i);
            int chan = Sampler.GetPatchChan(items, i);
            // Program goes in the low 16 bits and channel above it, so program 5 on channel 2
            // gives 5 | 131072 = 131077.
            return (program | (chan<<16));
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup)
        {
            // Recycled views already carry their styling, so only new ones are set up and every
            // view gets its text.
            TextView tv = (TextView)view;

            if(tv == null) {
                tv = new TextView(viewGroup.getContext());
                tv.setBackgroundColor(0xff222222);
                tv.setTextSize(16.f);
                tv.setHeight(RenderingUtils.DipToPix(60));
                tv.setGravity(Gravity.CENTER);
            }

            tv.setText(getItem(i));

            return tv;
        }
    }

    /**
     * Builds a relative layout where the button (id 1) sits top right, the title (id 2) fills the
     * space to its left, and the grid (id 3) fills everything below the title.
     */
    private View SetupView(Context context)
    {
        RelativeLayout layout = new RelativeLayout(context);

        int pad = RenderingUtils.DipToPix(2);
        int btnPadding = RenderingUtils.DipToPix(2);
        int btnHeight = RenderingUtils.DipToPix(40);

        layout.setPadding(pad, pad, pad, pad);

        moreBtn = new Button(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(btnHeight, btnHeight);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        params.setMargins(btnPadding, btnPadding, btnPadding, btnPadding);
        moreBtn.setLayoutParams(params);
        // The title's LEFT_OF and ALIGN_TOP rules refer to this id.
        moreBtn.setId(1);

        moreBtn.setTypeface(Font.Awesome(context));
        moreBtn.setTextColor(0xFFFCFCFC);
        moreBtn.setText(R.string.fa_plus_square);
        moreBtn.setBackgroundResource(R.drawable.transport_btn_bg);

        layout.addView(moreBtn);

        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowInstrumentsMenu();
            }
        });

        instrumentText = new TextView(context);
        RelativeLayout.LayoutParams ngparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, btnHeight);
        ngparams.addRule(RelativeLayout.LEFT_OF, 1);
        ngparams.addRule(RelativeLayout.ALIGN_TOP, 1);
        ngparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        ngparams.setMargins(btnPadding, btnPadding, btnPadding, btnPadding);
        instrumentText.setLayoutParams(ngparams);
        instrumentText.setTextSize(22);
        instrumentText.setId(2);
        instrumentText.setText("Test");

        layout.addView(instrumentText);

        grid = SetupGrid(context);
        grid.setPadding(pad, pad, pad, pad);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        // Refers to the title's id, keeping the grid under the header row.
        params2.addRule(RelativeLayout.BELOW, 2);
        params2.setMargins(btnPadding, btnPadding, btnPadding, btnPadding);
        grid.setLayoutParams(params2);

        grid.setId(3);

        layout.addView(grid);

        return layout;
    }

    @Override
    public void OnFilebrowserCancel(FilebrowserFragment fragment)
    {
        fragment.dismiss();
    }

    @Override
    public void OnFilebrowserConfirm(FilebrowserFragment fragment, File file)
    {
        String path = file.getAbsolutePath();
        Sampler.CacheSoundfont(path);
        RefreshPatchesList(path);
        fragment.dismiss();
    }

    protected void OpenfileBrowser()
    {
        FragmentManager fm = activity.getFragmentManager();
        // Reuses a browser already registered under the tag before creating a new one.
        FilebrowserFragment fragment = (FilebrowserFragment)fm.findFragmentByTag("the_soundfontbrowser");
        if(fragment == null)
            fragment = new FilebrowserFragment();

        fragment.SetFilebrowserHandler(this);
        fragment.SetExtensionsFilter(3);
        fragment.show(fm.beginTransaction(), "the_soundfontbrowser");
    }

    /**
     * Swaps the grid to the patches of the given soundfont and updates the title; the grid and
     * title must already exist.
     */
    protected void RefreshPatchesList(String sf)
    {
        currentSoundfont = sf;

        PopulateAdapter(Sampler.GetPatchesList(sf));

        // An empty path is the built-in set; otherwise the title is the file name without its
        // extension.
        if(sf.isEmpty()) {
            instrumentText.setText("General MIDI Sampler");
        }
        else
            instrumentText.setText(FileUtils.GetFileNameWithoutExtension(sf) + " Sampler");
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i)
    {

    }

    /**
     * Releases the native list whenever the dialog closes, including by back or an outside tap.
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface)
    {
        if(adapter != null)
            adapter.SetItems(0);
    }

    public void SetListener(AddMidiTrackListener l)
    {
        listener = l;
    }

    void ShowInstrumentsMenu()
    {
        // Without the required level the call returns before any menu is built.
        if( !activity.HasLevelOne(true, "Custom soundfonts are disabled.") )
            return;

        // create list of files:
        instruments.clear();
        // The cached paths are bracketed by the two labels, so the menu order matches the list
        // indexes.
        instruments = Sampler.GetCachedSoundfonts();
        instruments.add(0, "General MIDI Sampler");
        instruments.add("Load custom soundfont...");

        PopupMenu pm;

        // Right gravity is passed only on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            pm = new PopupMenu(activity, moreBtn, Gravity.RIGHT);
        else
            pm = new PopupMenu(activity, moreBtn);

        Menu menu = pm.getMenu();

        // Every item shares id 0; the order argument equals the list index and is what the click
        // handler reads.
        menu.add(0, 0, 0, instruments.get(0));

        for (int i = 1; i < instruments.size() - 1; i++) {
            menu.add(0, 0, i, FileUtils.GetFileNameWithoutExtension(instruments.get(i)));
        }

        menu.add(0, 0, instruments.size() - 1, instruments.get(instruments.size() - 1));

        pm.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int i = item.getOrder();

                if (i == 0) {
                    RefreshPatchesList("");
                } else if (i == instruments.size() - 1) {
                    OpenfileBrowser();
                } else {
                    String path = instruments.get(i);
                    RefreshPatchesList(path);
                }

                return true;
            }
        });

        pm.show();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
    {
        // The grid position doubles as the index into the native patch list.
        int channel = Sampler.GetPatchChan(adapter.GetItems(), i);
        int program = Sampler.GetPatchProgram(adapter.GetItems(), i);

        // The mode chosen when the dialog was created decides which kind of track Song adds.
        if(isStepSequencer)
        {
            Song.AddStepSequencerWithInstrument(currentSoundfont, program, channel);
        }
        else {
            Song.AddMIDIWithInstrument(currentSoundfont, program, channel);
        }

        if(listener != null)
            listener.OnMidiTrackAdded();

        // The list is released before dismissing, so the later SetItems(0) in onDismiss finds 0
        // and destroys nothing twice.
        adapter.SetItems(0);

        dialog.dismiss();
    }
}
