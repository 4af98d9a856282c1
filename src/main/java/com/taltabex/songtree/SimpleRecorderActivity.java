/*
 * A simplified recording screen that hosts a timeline, a level meter and a transport fragment, and
 * handles taps on the record, play, close, pro-mode, count-in and effect buttons. Recording goes
 * through the transport fragment. When count-in is on, a fast timer polls the native count-in
 * position and shows it as a number until the position goes back to -1. Stopping a recording or
 * switching to the pro recorder stores a target in activityToCreate, sets createNextActivity and
 * calls RemoveNativeFragment; CheckCreateNextActivity later reads these to start the matching
 * activity. Effect buttons toggle their own selected look and pass the new state to QuickEffect,
 * and onCreate forwards straight to the review screen when track 1 already holds audio.
 */
package com.taltabex.songtree;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.taltabex.common.AudioDevice;
import com.taltabex.common.RenderingUtils;
import com.taltabex.common.utils.Font;
import com.taltabex.studio.R;
import com.taltabex.studio.TimelineFragment;
import com.taltabex.studio.Transport;
import com.taltabex.studio.TransportFragment;
import com.taltabex.studio.VumeterFragment;
import com.taltabex.studio.nTrackFragment;

import java.io.File;

public class SimpleRecorderActivity extends RecorderActivity implements View.OnClickListener, AudioDevice.AudioDeviceListener {

    @Override protected boolean isSimpleRecorder() { return true; }

    /**
     * Creates the vumeter fragment as a side effect and returns a timeline as the recorder
     * fragment; AddRecorderFragment depends on vumeterFrag having been set here.
     */
    protected nTrackFragment CreateRecorderFragment() {
        vumeterFrag = new VumeterFragment();
        return new TimelineFragment();
    }

    protected void AddRecorderFragment() {
        FragmentManager fm = getFragmentManager();
        // Add the timeline and vumeter
        FragmentTransaction ft = fm.beginTransaction();
        // Both fragments are added in one transaction so they commit together; the vumeter is
        // tagged with VUMETER_TAG.
        ft.add(R.id.container_timeline, recFrag, "the_recorder");
        ft.add(R.id.container_vumeter, vumeterFrag, SimpleRecorderActivity.VUMETER_TAG);
        ft.commit();

        // The cast assumes recFrag is the TimelineFragment returned by CreateRecorderFragment.
        TimelineFragment timeline = (TimelineFragment) recFrag;
        timeline.SetSimpleRecorder(true);
    }

    /**
     * Only the vumeter is removed here; nulling the field makes a second call do nothing.
     */
    protected void DoRemoveNativeFragments(FragmentTransaction ft) {
        if (vumeterFrag == null) return;
        ft.remove(vumeterFrag);
        vumeterFrag = null;
    }

    @Override protected boolean wantRemoveNativeFragment() { return false; }
    @Override protected boolean RequireLandscapeOriantation() { return false; }
    @Override protected void SetUserAvatar(String avatarPath) {
        SetAvatarFromFile(avatarPath, R.id.myAvatar);
    }
    /**
     * Without a parent avatar, the parent image is hidden and the timeline container shrinks to
     * half its first recorded height, so 400 px becomes 200; with a parent avatar, the full height
     * is restored.
     */
    @Override protected void SetParentAvatar(String avatarPath, boolean hasParentAvatar) {
        if (hasParentAvatar) SetAvatarFromFile(avatarPath, R.id.parentAvatar);
        findViewById(R.id.parentAvatar).setVisibility(hasParentAvatar ? View.VISIBLE : View.GONE);
        View timelineContainer = findViewById(R.id.container_timeline);
        LinearLayout.LayoutParams timelineContainerLayoutParams = (LinearLayout.LayoutParams) timelineContainer.getLayoutParams();
        // -1 means the height has not been captured yet. It is recorded on the first call only, so
        // later calls halve the original height and not an already halved one.
        if (-1 == originalHeight) {
            originalHeight = timelineContainerLayoutParams.height;
        }
        timelineContainerLayoutParams.height = hasParentAvatar ? originalHeight : originalHeight / 2;
        timelineContainer.setLayoutParams(timelineContainerLayoutParams);
    }

    /**
     * Timer that polls the count-in position while the count-in text is shown; null when no
     * count-in is running.
     */
    CountDownTimer countinTimer;

    /**
     * Native implementation; the volume slider passes a 0 to 1 fraction.
     */
    native void SetTrackVolume(int trackId, float volume);

    /**
     * Draws a glyph in the Awesome font over a filled circle on a new ARGB bitmap sized to the
     * measured text width and ascent plus descent, with 5 dip of padding on every side.
     */
    public Bitmap textAsBitmap(String text, float textSize, int textColor, int backgroundColor) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(Font.Awesome(this));
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.LEFT);
        // Drawing at y = -ascent puts the top of the glyph at y = 0 before padding.
        float baseline = -paint.ascent(); // ascent() is negative
        int width = (int) (paint.measureText(text) + 0.5f); // round
        int height = (int) (paint.descent() + baseline + 0.5f);
        float padding = RenderingUtils.GetActualDip() * 5.0f;
        Bitmap image = Bitmap.createBitmap((int)(width + 2*padding), (int)(height + 2*padding), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);

        // Filled circle behind the glyph
        paint.setColor(backgroundColor);
        // The circle is centred on the text box with a radius of half the text height plus
        // padding. With height 30 and padding 10, the bitmap is 50 px tall, the centre y is 25 and
        // the radius is 25, so the circle touches the top and bottom edges.
        canvas.drawCircle((width/2 + padding), (height/2 + padding), (height/2 + padding), paint);
        paint.setColor(textColor);
        canvas.drawText(text, 0 + padding, baseline + padding, paint);
        return image;
    }

    /**
     * Flips the button's selected state and restyles its parent LinearLayout to match: selected
     * shows a white check glyph on the highlight colour, unselected clears both. Returns the new
     * selected state, which callers pass to QuickEffect.
     */
    private boolean ToggleSelectedButton(int id) {
        ImageButton button = (ImageButton) findViewById(id);

        View parent = ((LinearLayout) button.getParent());

        boolean status = false;
        if (button.isSelected()) {
            button.setSelected(false);
        } else {
            button.setSelected(true);
            status = true;
        }
        // The state is checked again after the flip so the look always follows the final state.
        if (button.isSelected()) {
            parent.setBackgroundColor(SongtreeHighColor);
            status = true;
            Bitmap bmp = textAsBitmap(getString(R.string.fa_check), RenderingUtils.GetActualDip() * 28.0f, Color.parseColor("#ffffff"), SongtreeHighColor);
            Drawable background = new BitmapDrawable(getResources(), bmp);
            button.setImageDrawable(background);
        } else {
            parent.setBackgroundColor(0);
            button.setImageResource(android.R.color.transparent);
        }
        return status;
    }

    /**
     * Returns the count-in UI to idle: the record button goes off, the timer is cancelled and
     * dropped, the status goes to Stop and the count-in text is hidden. Used before the latency
     * dialog and when the transport does not start recording.
     */
    void ResetCountin() {
        SetRecButton(false);
        if (countinTimer != null) countinTimer.cancel();
        countinTimer = null;
        countinStatus = CountinStatus.Stop;
        TextView tv = (TextView) findViewById(R.id.countintxt);
        tv.setVisibility(View.GONE);
    }

    /**
     * Highlight colour for selected effect buttons and for the count-in button when count-in is
     * on.
     */
    int SongtreeHighColor = Color.parseColor("#14a29d");

    /**
     * Swaps the record button drawable and the mic glow together; only the record button is
     * null-checked.
     */
    void SetRecButton(boolean on) {
        ImageButton btn = (ImageButton) findViewById(R.id.button_simple_rec);
        if (btn != null)
        {
            btn.setBackgroundResource(on ? R.drawable.rec_big_on : R.drawable.rec_big);
        }
        ImageView miv = (ImageView) findViewById(R.id.imageViewBigMic);
        miv.setBackground(getResources().getDrawable(on ? R.drawable.mic_glow_on : R.drawable.mic_glow_off));
    }

    /**
     * Stop means no count-in position has been seen yet, Started means a position was reported,
     * and Finished means it ended after starting. The record button handler ignores taps while the
     * status is Started.
     */
    enum CountinStatus
    {
        Stop,
        Started,
        Finished
    }

    /**
     * Shows "1" at once, then polls Transport.GetCountinPosition every 10 ms for up to 400 s.
     */
    private void ShowCountinView() {
        final TextView tv = (TextView) findViewById(R.id.countintxt);
        tv.setVisibility(View.VISIBLE);
        tv.setText("1");

        // The status is reset to Stop so that a -1 seen before the count-in begins does not close
        // the view; only a -1 that follows a Started position ends it.
        countinStatus = CountinStatus.Stop;

        countinTimer = new CountDownTimer(400000, 10) {

            public void onTick(long millisUntilFinished) {
                TextView tv = (TextView) findViewById(R.id.countintxt);
                int countinPosition = Transport.GetCountinPosition();
                // Any position other than -1 means a count-in beat is under way, and that number
                // is shown.
                if (countinPosition != -1) {
                    countinStatus = CountinStatus.Started;
                    if (tv != null) tv.setText(Integer.toString(countinPosition));
                } else {
                    if (countinStatus == CountinStatus.Started) {
                        countinStatus = CountinStatus.Finished;
                        if (tv != null) tv.setVisibility(View.GONE);
                        // The timer cancels itself once the count-in is finished, and clearing the
                        // field lets ResetCountin and onDestroy skip it.
                        if (countinTimer != null) countinTimer.cancel();
                        countinTimer = null;
                    }
                }
            }

            // Reached only if the count-in never finishes within 400 s; it hides the text and
            // drops the timer but leaves the status as it is.
            public void onFinish() {
                TextView tv = (TextView) findViewById(R.id.countintxt);
                if (tv != null) tv.setVisibility(View.GONE);
                countinTimer = null;
            }
        }.start();
    }

    TransportFragment transport;

    public void OnSongSetupCompleted() {
        ((TimelineFragment) recFrag).ZoomAll();
    }

    /**
     * Shows and dismisses the latency estimation dialog and receives input device changes.
     */
    RecorderHelper helper = new RecorderHelper();

    /**
     * Count-in is on by default, flipped by the count-in button, and passed to the transport when
     * recording starts.
     */
    boolean countin = true;

    /**
     * Clears any count-in first so the count-in view does not stay on screen behind the dialog.
     */
    public void ShowLatencyEstimationDialog(boolean modal) {
        ResetCountin();
        helper.ShowLatencyEstimator(this, modal);
    }

    public void DismissLatencyEstimationDialog() {
        helper.DismissLatencyEstimationDialog();
    }

    /**
     * Declining latency estimation still goes on to start recording, passing false as the
     * canceling flag.
     */
    public void OnLatencyEstimationRefused() {
        DoStartRecording(false);
    }

    /**
     * Only inOrOutput == 1 is passed on to the helper.
     */
    public void OnDeviceChanged(int inOrOutput) {
        if (inOrOutput == 1 && helper != null) {
            helper.OnDeviceChanged();
        }
    }

    /**
     * Shared by the count-in timer, ResetCountin and the record button handler.
     */
    CountinStatus countinStatus = CountinStatus.Stop;

    enum ActivityToCreate {
        ProRecorder, ReviewRecording
    }

    ActivityToCreate activityToCreate;

    /**
     * Clears the one-shot flag, then starts the pro recorder for ProRecorder and the review screen
     * for any other value, including null.
     */
    @Override protected void CheckCreateNextActivity() {
        if (createNextActivity) {
            createNextActivity = false;
            if (activityToCreate == ActivityToCreate.ProRecorder) {
                startActivity(new Intent(this, RecorderActivity.class));
            } else {
                startActivity(new Intent(this, ReviewRecordingActivity.class));
            }
        }
    }

    /**
     * Inflates the simple layout and routes all these buttons to onClick; each id needs a case
     * there to have any effect.
     */
    @Override protected void CheckOnCreate() {
        setContentView(R.layout.simple_recorder);
        findViewById(R.id.button_close).setOnClickListener(this);
        findViewById(R.id.button_switch_pro).setOnClickListener(this);
        findViewById(R.id.button_simple_rec).setOnClickListener(this);
        findViewById(R.id.button_simple_play).setOnClickListener(this);
        findViewById(R.id.button_retake).setOnClickListener(this);
        findViewById(R.id.button_ok).setOnClickListener(this);
        findViewById(R.id.fx_room_b).setOnClickListener(this);
        findViewById(R.id.fx_chorus).setOnClickListener(this);
        findViewById(R.id.fx_compressor).setOnClickListener(this);
        findViewById(R.id.fx_flanger).setOnClickListener(this);
        findViewById(R.id.fx_hall).setOnClickListener(this);
        findViewById(R.id.fx_ldelay).setOnClickListener(this);
        findViewById(R.id.fx_sdelay).setOnClickListener(this);
        findViewById(R.id.fx_phaser).setOnClickListener(this);
        findViewById(R.id.fx_tubeamp).setOnClickListener(this);
        findViewById(R.id.countin_button).setOnClickListener(this);
    }

    /**
     * The target and flag are set before RemoveNativeFragment so that CheckCreateNextActivity sees
     * them.
     */
    void ShowReviewRecording() {
        activityToCreate = ActivityToCreate.ReviewRecording;
        createNextActivity = true;
        RemoveNativeFragment();
    }


    /**
     * Lights the record button and sets count-in on and metronome off on the transport before
     * asking it to record; if OnRecClicked returns false, ResetCountin undoes the UI changes.
     */
    private void DoStartRecording(boolean canceling) {
        SetRecButton(true);
        transport.SetCountin(countin);
        transport.SetMetronome(false);

        // The count-in view starts before OnRecClicked so the timer is already polling when the
        // transport begins counting.
        if (countin) ShowCountinView();

        if (!transport.OnRecClicked(canceling)) {
            ResetCountin();
        }
    }

    @Override public void onClick(View view) {
        int id = view.getId();
         switch (id) {
             case R.id.button_ok:
                 SongtreeCommunityFragment.OnShareButtonClicked(this, "SimpleRecorder");
                 break;
            case R.id.button_close:
                finish();
                onBackPressed();
                break;
            case R.id.button_retake:
                finish();
                onBackPressed();
                break;
             // If playing, the play icon goes back to idle. Otherwise count-in is turned off, the
             // icon is lit and the transport rewinds. Both paths then pass the tap to the
             // transport fragment.
             case R.id.button_simple_play:
                 if (Transport.IsPlaying()) {
                     ImageButton btn = (ImageButton) findViewById(R.id.button_simple_play);
                     if (btn != null)
                     {
                         btn.setBackgroundResource(R.drawable.playbig);
                     }
                 } else {
                     Transport.SetCountin(false);

                     ImageButton btn = (ImageButton) findViewById(R.id.button_simple_play);
                     if (btn != null)
                     {
                         btn.setBackgroundResource(R.drawable.playbig_on);
                     }
                     Transport.Rewind();
                 }
                 transport.OnPlayClicked();
                 break;
            case R.id.button_simple_rec:
                // Taps are ignored during a running count-in, so it cannot be interrupted by a
                // second start or stop.
                if (countinStatus == CountinStatus.Started) return;
                // If already recording, stop
                if (Transport.IsRecording()) {
                    SetRecButton(false);
                    transport.OnRecClicked(true);
                    ShowReviewRecording();
                } else {
                    DoStartRecording(true);
                }
                break;
            case R.id.button_switch_pro:
                activityToCreate = ActivityToCreate.ProRecorder;
                createNextActivity = true;
                RemoveNativeFragment();
                break;
            case R.id.countin_button:
                Button btn = (Button) findViewById(R.id.countin_button);
                // Flips count-in, then UpdateCountinButton recolours the button to match.
                countin = !countin;
                UpdateCountinButton();
                break;
            // Each effect button maps to one QuickEffect type, using its ordinal as the index into
            // QuickEffect.effects. The button's new toggled state is passed with 1 as the first
            // argument. QuickEffect.Setup runs at the start of onCreate, before any tap can
            // arrive.
            case R.id.fx_room_b:
                QuickEffect.effects.get(QuickEffect.Type.roomReverb.ordinal()).SetSelected(1, ToggleSelectedButton(id));
                break;
            case R.id.fx_hall:
                QuickEffect.effects.get(QuickEffect.Type.hallReverb.ordinal()).SetSelected(1, ToggleSelectedButton(id));
                break;
            case R.id.fx_sdelay:
                QuickEffect.effects.get(QuickEffect.Type.shortDelay.ordinal()).SetSelected(1, ToggleSelectedButton(id));
                break;
            case R.id.fx_ldelay:
                QuickEffect.effects.get(QuickEffect.Type.longDelay.ordinal()).SetSelected(1, ToggleSelectedButton(id));
                break;
            case R.id.fx_compressor:
                QuickEffect.effects.get(QuickEffect.Type.compressor.ordinal()).SetSelected(1, ToggleSelectedButton(id));
                break;
            case R.id.fx_chorus:
                QuickEffect.effects.get(QuickEffect.Type.chorus.ordinal()).SetSelected(1, ToggleSelectedButton(id));
                break;
            case R.id.fx_flanger:
                QuickEffect.effects.get(QuickEffect.Type.flanger.ordinal()).SetSelected(1, ToggleSelectedButton(id));
                break;
            case R.id.fx_tubeamp:
                QuickEffect.effects.get(QuickEffect.Type.tubeAmp.ordinal()).SetSelected(1, ToggleSelectedButton(id));
                break;
            case R.id.fx_phaser:
                QuickEffect.effects.get(QuickEffect.Type.phaser.ordinal()).SetSelected(1, ToggleSelectedButton(id));
                break;
        }
    }


    /**
     * The count-in button shows the highlight colour when on and gray when off; the typeface is
     * set again each time.
     */
    void UpdateCountinButton() {
        Button button = (Button) findViewById(R.id.countin_button);
        button.setTypeface(Font.Awesome(this));
        button.setTextColor(countin ? SongtreeHighColor : Color.GRAY);
    }

    public static final String VUMETER_TAG = "the_meter";
    protected VumeterFragment vumeterFrag = null;

    /**
     * Static flag marking a return from the review screen. onCreate reads it and clears it to skip
     * the automatic forward to review, and onStart clears it as well.
     */
    static public boolean comingFromReviewRec = false;

    @Override public void onStart() {
        comingFromReviewRec = false;
        super.onStart();
    };

    /**
     * Releases the helper's view state and turns count-in off on the transport.
     */
    public void onDestroyView() {
        if (helper != null) {
            helper.OnDestroyView();
        }
        Transport.SetCountin(false);
    }

    /**
     * Hides the play button, lower button row, spacers, volume slider, effects list and takes
     * spinner for the simple layout; onCreate calls it after the button labels are set.
     */
    protected void AfterCreate() {
        ((TextView) findViewById(R.id.button_close)).setVisibility(View.VISIBLE);
        findViewById(R.id.button_simple_play).setVisibility(View.GONE);
        findViewById(R.id.lower_button_row).setVisibility(View.GONE);
        findViewById(R.id.filler_above_timeline).setVisibility(View.GONE);
        findViewById(R.id.volume_slider_container).setVisibility(View.GONE);
        findViewById(R.id.effects_list).setVisibility(View.GONE);
        findViewById(R.id.space_below_effects).setVisibility(View.GONE);
        findViewById(R.id.space_above_effects).setVisibility(View.GONE);
        findViewById(R.id.takes_spinner).setVisibility(View.GONE);
    }

    /**
     * -1 until SetParentAvatar captures the timeline container's first height.
     */
    int originalHeight = -1;

    /**
     * Configures the timeline window for Songtree mode once the fragment exists.
     */
    protected void AfterFragmentCreated() {
        TimelineFragment timeline = (TimelineFragment) recFrag;
        timeline.SetTimelineWindowForSongtree(true, false);
    }

    /**
     * Uses the file's bitmap if the file exists, otherwise the default avatar drawable.
     */
    void SetAvatarFromFile(String avatarPath, int id) {
        File imgFile = new File(avatarPath);
        ImageView avatarView = (ImageView) findViewById(id);
        if(imgFile.exists()){
            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            avatarView.setImageBitmap(myBitmap);
        }else{
            Drawable defaultAvatar = getResources().getDrawable(R.drawable.default_avatar);
            avatarView.setImageDrawable(defaultAvatar);
        }
    }

    /**
     * QuickEffect.Setup runs before super.onCreate. The activity then registers for audio device
     * changes, reuses or creates the transport fragment, sets the button labels and the slider,
     * and may forward to the review screen.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        QuickEffect.Setup();

        super.onCreate(savedInstanceState);

        AudioDevice.AddListener(this);

        FragmentManager fm = getFragmentManager();

        if (savedInstanceState != null) {
            // Fragment already created. No need to create it again (eg, after orientation change).
            transport = (TransportFragment) fm.findFragmentByTag("the_transport");
        } else {
            transport = new TransportFragment();
            fm.beginTransaction().add(R.id.container_transport, transport, "the_transport").commit();
        }

        ImageView imageView = (ImageView) findViewById(R.id.imageViewBigMic);

        Drawable background = getResources().getDrawable(R.drawable.micbig);
        imageView.setImageDrawable(background);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // The close label is glyph, two spaces and text: characters 0 to 2 get the Awesome font
        // and the rest get the Songtree font.
        CharSequence rec_txt = getResources().getText(R.string.fa_times_circle) + "  " + getResources().getText(R.string.close);
        SpannableStringBuilder span = new SpannableStringBuilder(rec_txt);
        span.setSpan(new CustomTypefaceSpan("", Font.Awesome(this)), 0, 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        span.setSpan(new CustomTypefaceSpan("", Font.Songtree(this)), 2, rec_txt.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        TextView closeBtn = (TextView) findViewById(R.id.button_close);
        closeBtn.setText(span);

        // The pro label is text, two spaces and glyph: the Songtree font covers up to length - 2
        // and the Awesome font covers the last character. For a 6-character string this means 0 to
        // 4 and 5 to 6.
        CharSequence prdButton = getResources().getText(R.string.pro_label) + "  " + getResources().getText(R.string.fa_sliders);
        SpannableStringBuilder prdButtonSpan = new SpannableStringBuilder(prdButton);
        prdButtonSpan.setSpan(new CustomTypefaceSpan("", Font.Songtree(this)), 0, prdButton.length() - 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        prdButtonSpan.setSpan(new CustomTypefaceSpan("", Font.Awesome(this)), prdButton.length() - 1, prdButton.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        TextView proModeBtn = (TextView) findViewById(R.id.button_switch_pro);
        proModeBtn.setText(prdButtonSpan);

        SeekBar volumeSlider = (SeekBar) findViewById(R.id.volume_slider);
        volumeSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Set track ID 1's volume to 'progress' (range: 0 - 100).
                if (fromUser) {
                    // Maps progress 0 to 100 onto 0 to 1, so 75 becomes 0.75; only changes made by
                    // the user are applied.
                    SetTrackVolume(1, progress / 100.0f);
                }
            }
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        UpdateCountinButton();

        AfterCreate();

        // Copied and cleared so that only this creation sees the flag.
        boolean comingFromReview = comingFromReviewRec;
        comingFromReviewRec = false;

        // If track 1 already has audio and the user is not returning from review, the review
        // screen is opened directly.
        if (SongtreeUtils.AnyAudioOnTrack(1) && isSimpleRecorder() && !comingFromReview) {
            startActivity(new Intent(SimpleRecorderActivity.this, ReviewRecordingActivity.class));
            return;
        }
    }

    /**
     * Unregisters the device listener and cancels the count-in timer so that no ticks run after
     * destruction.
     */
    @Override public void onDestroy() {
        AudioDevice.RemoveListener(this);
        if (countinTimer != null) countinTimer.cancel();
        countinTimer = null;
        super.onDestroy();
    }

    /**
     * In simple mode, SongtreeUtils.CheckRestoreNonEmtpyTake runs before the default back
     * handling.
     */
    @Override public void onBackPressed() {
        if (isSimpleRecorder()) {
            SongtreeUtils.CheckRestoreNonEmtpyTake();
        }
        super.onBackPressed();
    }
}
