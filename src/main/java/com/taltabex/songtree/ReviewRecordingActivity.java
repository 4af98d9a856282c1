/*
 * Reuses SimpleRecorderActivity as a screen for reviewing recorded takes: it hides the recording
 * controls, and a spinner selects the user track take through SongtreeUtils. UpdateTakes rebuilds
 * the spinner on create and on each resume. When the user goes back, it first calls
 * CheckRestoreNonEmtpyTake, then selects the first empty take, or calls AddAndSelectEmptyTake if
 * none is empty, and sets comingFromReviewRec before handing over to the base class. onStart and
 * onStop bracket an App Indexing view action on a GoogleApiClient built in onCreate.
 */
package com.taltabex.songtree;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.taltabex.studio.R;

import java.util.ArrayList;
import java.util.List;

public class ReviewRecordingActivity extends SimpleRecorderActivity {
    @Override
    protected boolean isSimpleRecorder() { return false; }

    /**
     * Hides the mic image, close button, record button, VU meter and count-in button, leaving only
     * playback and take selection.
     */
    @Override
    protected void AfterCreate() {
        ((ImageView) findViewById(R.id.imageViewBigMic)).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.button_close)).setVisibility(View.GONE);
        findViewById(R.id.button_simple_rec).setVisibility(View.GONE);
        findViewById(R.id.container_vumeter).setVisibility(View.GONE);
        findViewById(R.id.countin_button).setVisibility(View.GONE);

        ((Spinner) findViewById(R.id.takes_spinner)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Spinner positions match take indices, since UpdateTakes adds one entry per take in
            // order.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SongtreeUtils.SelectUserTrackTake(position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Fills the spinner at once, so it is populated before the first resume.
        UpdateTakes();
    }

    @Override
    public void onBackPressed() {
        SongtreeUtils.CheckRestoreNonEmtpyTake();

        boolean obSelectedEmptyTake = false;
        // Selects each take in turn, from the first, and stops at the first empty one.
        for (int i = 0; i < SongtreeUtils.GetNumUserTrackTakes() && !obSelectedEmptyTake; i++) {
            SongtreeUtils.SelectUserTrackTake(i);
            obSelectedEmptyTake = SongtreeUtils.IsSelectedTakeEmpty();
        }
        // When no take was empty, a new empty take is added and selected.
        if (!obSelectedEmptyTake)
            SongtreeUtils.AddAndSelectEmptyTake();

        // Set before super.onBackPressed so the flag is already in place when the base class
        // closes the screen.
        SimpleRecorderActivity.comingFromReviewRec = true;

        super.onBackPressed();
    }

    void UpdateTakes() {
        // The spinner is shown only when there is more than one take to choose from.
        findViewById(R.id.takes_spinner).setVisibility(SongtreeUtils.GetNumUserTrackTakes() > 1 ? View.VISIBLE : View.GONE);

        Spinner takes= (Spinner) findViewById(R.id.takes_spinner);

        List<String> ids= new ArrayList<String>();
        // Labels are 1-based, so three takes give "Select take: 1" to "Select take: 3".
        for (int i= 0; i < SongtreeUtils.GetNumUserTrackTakes(); ++i)
            ids.add("Select take: " + Integer.toString(i + 1));

        ArrayAdapter<String> adapter= new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ids);

        takes.setAdapter(adapter);
        // Shows the take that is already selected instead of the first one.
        takes.setSelection(SongtreeUtils.GetSelectedUserTrackTake());
    }


    private GoogleApiClient client;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here so onStart can connect it.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    @Override
    public void onResume() {
        super.onResume();
        UpdateTakes();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The client connects before the view action starts; onStop ends the action before
        // disconnecting, in reverse order.
        client.connect();
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    @Override
    public void onStop() {
        super.onStop();
        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }


    /**
     * Builds a schema.org ViewAction marked completed, whose object names this page; onStart and
     * onStop each pass it to the App Indexing API.
     */
    public Action getIndexApiAction() {
        Thing object = new Thing.Builder()
                .setName("ReviewRecording Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder("http://schema.org/ViewAction")
                .setObject(object)
                .setActionStatus("http://schema.org/CompletedActionStatus")
                .build();
    }
}
