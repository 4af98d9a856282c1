/*
 * A scrollable, static info page: a title and body text from string resources, and a button that
 * opens the help page in the browser.
 */
package com.taltabex.songtree;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.taltabex.common.Intents;
import com.taltabex.common.RenderingUtils;
import com.taltabex.studio.R;

/**
 * The info page: what the community is for, and a button to its help pages on the web server.
 */
public class SongtreeInfoView extends ScrollView
{
    public SongtreeInfoView(Context context)
    {
        super(context);
        setBackgroundResource(R.color.songtree_background);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        // The same 12 dp value also serves as the vertical gap above and below the body text.
        int pad = RenderingUtils.DipToPix(12);
        content.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(context);
        title.setText(R.string.community_info_title);
        title.setTextSize(20);
        title.setTextColor(getResources().getColor(R.color.songtree_main_bright));
        content.addView(title);

        TextView text = new TextView(context);
        text.setText(R.string.community_info_text);
        text.setTextSize(15);
        text.setPadding(0, pad, 0, pad);
        text.setTextColor(getResources().getColor(R.color.songtree_text));
        content.addView(text);

        Button help = new Button(context);
        help.setText(R.string.community_info_help);
        help.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The address is built at click time from SongtreeUrl.GetWeb(). It therefore
                // follows the web host set by the server list, or the bootstrap address before the
                // list arrives.
                Intents.OpenInBrowser(getContext(), SongtreeUrl.GetWeb() + "/app/apphelp.html");
            }
        });
        content.addView(help);
        addView(content);
    }
}
