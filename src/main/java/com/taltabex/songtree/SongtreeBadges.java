package com.taltabex.songtree;

import android.graphics.Color;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * The badges the server describes at start (SongtreeApi.SetupServers): for each badge name an
 * object with the text shown ("label"), its background ("color") and text colour
 * ("text_color"), colours as "#RRGGBB". A badge the server did not describe shows its name
 * (SongInfo.MakePretty) in the default colours.
 */
public class SongtreeBadges {
    private static final int DEFAULT_COLOR = 0xFF14A29D;
    private static final int DEFAULT_TEXT_COLOR = Color.WHITE;
    private static JSONObject badges = new JSONObject();

    public static void Set(JSONObject b) {
        badges = b != null ? b : new JSONObject();
    }

    public static void SetupTextView(TextView tv, String badgeName) {
        JSONObject badge = badges.optJSONObject(badgeName == null ? "" : badgeName);
        String label = badgeName == null ? "" : SongInfo.MakePretty(badgeName);
        int color = DEFAULT_COLOR;
        int textColor = DEFAULT_TEXT_COLOR;
        if (badge != null) {
            label = SongInfo.myOptString(badge, "label", label);
            color = ParseColor(SongInfo.myOptString(badge, "color", ""), DEFAULT_COLOR);
            textColor = ParseColor(SongInfo.myOptString(badge, "text_color", ""), DEFAULT_TEXT_COLOR);
        }
        tv.setText(label);
        tv.setBackgroundColor(color);
        tv.setTextColor(textColor);
    }

    private static int ParseColor(String s, int def) {
        try {
            return Color.parseColor(s);
        } catch (IllegalArgumentException | StringIndexOutOfBoundsException ex) {
            return def;
        }
    }
}
