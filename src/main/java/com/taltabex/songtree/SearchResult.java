package com.taltabex.songtree;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row of a search or list reply: a member, a song, an e-mail contact or a user photo.
 */
public class SearchResult {
    public enum Type { User, Song, Mail }

    public JSONObject json;
    public Type type = Type.User;
    public int id;
    public String name;
    public String avatar;
    public String avatarFullres;
    public String mail;
    public boolean isMainImage;

    /**
     * A member: id and screenname are required, else null.
     */
    public static SearchResult FromJson(JSONObject json) {
        return From(json, Type.User, "screenname");
    }

    /**
     * A song: id and name are required, else null.
     */
    public static SearchResult FromSongJson(JSONObject json) {
        return From(json, Type.Song, "name");
    }

    private static SearchResult From(JSONObject json, Type type, String nameKey) {
        SearchResult r = new SearchResult();
        try {
            r.json = json;
            r.type = type;
            r.id = json.getInt("id");
            r.name = json.getString(nameKey);
            r.avatar = SongInfo.myOptString(json, "avatar", "");
            r.avatarFullres = SongInfo.myOptString(json, "avatar_fullres", "");
        } catch (JSONException ex) {
            return null;
        }
        return r;
    }

    // Period of a top-artists list; "null" when the reply has none.
    public String getWeek() { return Period("week"); }
    public String getMonth() { return Period("month"); }
    public String getYear() { return Period("year"); }

    private String Period(String key) {
        return json == null ? "null" : SongInfo.myOptString(json, key, "null");
    }
}
