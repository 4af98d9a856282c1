/*
 * Builds one comment row in code: a round avatar on the left and a column with the "name · age"
 * line over the message. The constructor starts with the default avatar and asks
 * SongtreeApi.GetImage for the sender's picture; imageListener swaps it in on success and
 * otherwise leaves the default. The avatar and the name line share one click handler that passes
 * this row's comment to the listener. setTextViewHTML is static, so other views can render text
 * with links the same way.
 */
package com.taltabex.songtree;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltabex.common.RenderingUtils;
import com.taltabex.common.TimeHelper;
import com.taltabex.studio.R;

/**
 * One comment of a song: the sender's avatar, name and age of the comment over its text. A tap on
 * the avatar or the name goes to the listener.
 */
public class CommentInfoView extends LinearLayout {

    public interface Listener {
        void OnCommentAvatarClicked(CommentInfo info);
    }

    /**
     * Kept so the click handler reports the same CommentInfo object this row was built from.
     */
    private final CommentInfo info;
    private final ImageView avatar;

    private final SongtreeApi.RequestListener imageListener = new SongtreeApi.RequestListener() {
        @Override
        void OnImageReceived(boolean success, String path, int id) {
            // On failure the default avatar set in the constructor stays.
            if(success && path != null) avatar.setImageURI(Uri.parse(path));
        }
    };

    public CommentInfoView(Context context, CommentInfo info, final Listener listener) {
        super(context);
        this.info = info;
        // 4 dp padding and a 36 dp avatar; the avatar's right margin is twice the padding, 8 dp.
        int pad = RenderingUtils.DipToPix(4), size = RenderingUtils.DipToPix(36);
        setPadding(pad, pad, pad, pad);
        setGravity(Gravity.TOP);
        avatar = new RoundedImageView(context);
        avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        avatar.setImageResource(R.drawable.default_avatar);
        LayoutParams lp = new LayoutParams(size, size);
        lp.setMargins(0, 0, 2 * pad, 0);
        addView(avatar, lp);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        TextView name = new TextView(context);
        // The middle dot separates the sender's name from the comment's age as TimeHelper words it
        // relative to now.
        name.setText(info.screenname + "  \u00B7  " + TimeHelper.TimeDistanceFromNow(info.date));
        name.setTextColor(getResources().getColor(R.color.songtree_text_soft));
        texts.addView(name);
        TextView message = new TextView(context);
        message.setTextColor(getResources().getColor(R.color.songtree_text));
        setTextViewHTML(message, info.message, getResources().getColor(R.color.songtree_main));
        texts.addView(message);
        // Zero width with weight 1 gives the text column all width left beside the fixed avatar,
        // so long messages wrap.
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        OnClickListener click = new OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // With a null listener a tap does nothing.
                if(listener != null) listener.OnCommentAvatarClicked(CommentInfoView.this.info);
            }
        };
        avatar.setOnClickListener(click);
        name.setOnClickListener(click);
        // The request starts as soon as the row is built; nothing here cancels it.
        SongtreeApi.GetImage(info.avatar, info.senderId, imageListener);
    }

    /**
     * Shows html (a comment or song description: text with links; line breaks are kept) in tv,
     * with tappable links in linkColor.
     */
    public static void setTextViewHTML(TextView tv, String html, int linkColor) {
        // Html.fromHtml treats a plain newline as a space, so each one becomes a break first:
        // "a\nb" turns into "a<br>b" and shows on two lines. html must not be null.
        tv.setText(Html.fromHtml(html.replace("\n", "<br>")));
        tv.setLinkTextColor(linkColor);
        // Without this movement method the links are drawn but do not react to taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
