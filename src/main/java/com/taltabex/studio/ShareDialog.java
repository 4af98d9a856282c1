/*
 * Shows a dialog offering three ways to share the current project and passes the choice to the
 * owning StudioActivity. Show builds a fresh instance whose Create inflates the layout, sets fonts
 * and texts, and grays out the audio and packed-project entries when HasLevelOne reports false. It
 * then sizes the window and shows it. A button click calls the matching activity method and
 * dismisses the dialog, and onDismiss then drops the activity reference, so the instance holds the
 * activity only while the dialog is up.
 */
package com.taltabex.studio;

import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.taltabex.common.AnalyticsTracker;
import com.taltabex.common.RenderingUtils;
import com.taltabex.common.nString;
import com.taltabex.common.utils.Font;

public class ShareDialog implements View.OnClickListener, DialogInterface.OnDismissListener {
    private Dialog dialog          = null;
    private StudioActivity listener   = null;

    private void Create(StudioActivity activity, boolean supports_sgw) {

        AnalyticsTracker.SendScreenView("ShareChooser");
        listener = activity;

        dialog = new Dialog(listener);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The content view must be set before any findViewById call below, since every lookup goes
        // through the dialog's inflated layout.
        dialog.setContentView(R.layout.share_dialog);

        dialog.findViewById(R.id.button_share_project).setOnClickListener(this);
        dialog.findViewById(R.id.button_share_audio).setOnClickListener(this);
        dialog.findViewById(R.id.button_share_songtree).setOnClickListener(this);

        SetFont(R.id.share_songtree_text);
        SetFont(R.id.share_songtree_title);
        SetFont(R.id.share_audio_text);
        SetFont(R.id.share_audio_title);
        SetFont(R.id.share_song_text);
        SetFont(R.id.share_song_title);
        SetFontAwesome(R.id.share_online_icon);
        SetFontAwesome(R.id.share_mp3_icon);
        SetFontAwesome(R.id.share_sgw_icon);

        {
            TextView tv = (TextView)dialog.findViewById(R.id.share_audio_title);
            // The title text carries a "[format]" placeholder, which is filled here with "mp3".
            if (tv != null) tv.setText(nString.get(65262).replace("[format]", "mp3"));
        }

        nString.Text(dialog, R.id.share_audio_text, 65263);
        nString.Text(dialog, R.id.share_song_title, 65260);
        {
            TextView tv = (TextView)dialog.findViewById(R.id.share_song_text);
            if (tv != null) tv.setText(nString.get(65261) + " (Windows, Mac, iOS)");
        }
        nString.Text(dialog, R.id.share_songtree_title, 65258);
        nString.Text(dialog, R.id.share_songtree_text, 65259);

        // if no level 1 features activated, gray out the pro formats stuff
        if (!GetStudioActivity().HasLevelOne(false, "")) {
            SetDisabled(R.id.share_audio_text);
            SetDisabled(R.id.share_audio_title);
            SetDisabled(R.id.share_mp3_icon);
            SetDisabled(R.id.share_sgw_icon);

            // Builds HTML from the current plain text plus a line break and a note in an orange
            // font color; Html.fromHtml turns it into styled text, so the note shows on its own
            // line below the description.
            String html_string = FindTextView(R.id.share_audio_text).getText() + "<br/><font color=#e5a448>" + nString.get(65264) + "</font>";
            Spanned html = android.text.Html.fromHtml(html_string);
            FindTextView(R.id.share_audio_text).setText(html);
        }

        dialog.setOnDismissListener(this);

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // The width is 450 scaled by RenderingUtils.GetDip(), so a value of 2.0 gives 900 pixels;
        // the height follows the content.
        lp.width = (int)(450.0f * RenderingUtils.GetDip());
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);

        dialog.show();
    }

    private TextView    FindTextView(int id) {
        return (TextView)dialog.findViewById(id);
    }

    private StudioActivity  GetStudioActivity() {
        return listener;
    }

    /**
     * An opaque mid-gray text color marks an entry as unavailable; unlike FindTextView's callers,
     * this expects the id to exist and does not check for null.
     */
    private void    SetDisabled(int id) {
        TextView tv = (TextView)dialog.findViewById(id);
        tv.setTextColor(0xffa9a9a9);
   }

    /**
     * Each call makes a new ShareDialog, so no state carries over between showings.
     */
    static public void Show(StudioActivity activity, boolean supports_sgw) {
        new ShareDialog().Create(activity, supports_sgw);
    }

    //-----------------------------------------------------------------------------------------

    void    SetFont(int text_id) {
        TextView tv = (TextView) dialog.findViewById(text_id);
        tv.setTypeface(Font.Montserrat(dialog.getContext()));
    }

    void    SetFontAwesome(int text_id) {
        TextView tv = (TextView) dialog.findViewById(text_id);
        tv.setTypeface(Font.Awesome(dialog.getContext()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_share_project:
                listener.ShareSgw();
                break;
            case R.id.button_share_audio:
                listener.ShareMp3();
                break;
            case R.id.button_share_songtree:
                listener.UploadToSongtree();
                break;
        }
        // Dismisses after any click, including ids not listed above, which in turn fires
        // onDismiss.
        dialog.dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Releases the activity reference once the dialog closes, so the dialog does not keep it
        // alive.
        listener = null;
    }

}
