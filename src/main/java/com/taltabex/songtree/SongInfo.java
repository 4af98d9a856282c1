/*
 * Holds one song's metadata, filled from a JSON object by Update. Update reads required keys with
 * get calls, which throw if a key is missing, and optional keys with opt calls or myOptString,
 * which fall back to defaults. It clears valid first and sets it again only after the last key is
 * read, so Valid, IsSameSong and callers of FromJSONString can reject a failed parse. The raw JSON
 * text and the values derived while parsing (tags, instrumentsWanted, overdubStat) are kept for
 * PrettyJson, PrettyTag and OverdubStatMsg.
 */
package com.taltabex.songtree;

import com.taltabex.common.QuickAlert;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SongInfo {
    /**
     * Sentinel used as the starting value of positionInSongList until a list position is assigned.
     */
    public final static int POSITION_UNKNOWN = -1;

    public int id;
    /**
     * Stays 0 when the JSON has no parentid key, because Update reads it with optInt and a default
     * of 0.
     */
    public int parentid = 0;
    public String screenname;
    public String name;
    public String originalArtist;
    public String filename;
    public String filename2;
    public int memberId;
    public String genre;
    public String notes;
    public String dateAdded;
    public String theRating;
    public String originalFilename;
    public String musickey;
    public String bpm;
    public String instrument;
    public String avatar;
    public String member_avatar;
    public String image;

    /** true if this song is a remix */
    public boolean isRemix;

    public int remixAdopted;

    public double originalLength;
    public String originalUrl;
    public String originalImage;

    public int repostCount;

    public boolean isRepostedByMe;

    public boolean following;

    /** Is the song deleted? */
    public boolean isDeleted;

    public double length;

    /**
     * Set by Update to Clear when mylike is absent or JSON null, Like when it is positive, and
     * Dislike otherwise, so a mylike of 0 gives Dislike.
     */
    public SongtreeApi.SongRating myLike;

    // the json data that was used to update this object
    public String json;

    public int featuredLevel;

    public String uploadedFrom;
    
    public int soloOf;
    
    public String dateMax;
    
    public String avatarFullRes;
    
    public int soloTrack;
    
    public int status;
    
    public boolean isClosedSong;
    
    /**
     * Unknown is the starting value; Update also falls back to it for songs that are not closed
     * and for any overdub_stat text it does not recognise.
     */
    public enum OverdubStat {UserReq, ClosedTree, ContestOver, InsuffPrivil, Unknown};
    /** Why this (closed) song can't be overdubbed? */  
    OverdubStat overdubStat = OverdubStat.Unknown;
    
    public int subtype;

    public int contestWinner;
    public int imageid;

    /** time signature */
    public String timeSignature;

    public int skipSilenceMs;

    public String uploadAgent;

    public boolean favorite;
    public String[] instrumentsWanted;

    public int trimmedSilenceSamples;

    public int numLikes, numDislikes;

    public boolean isContest;

    public int samplingFrequency;

    public int songType;

    public int treeId;

    /** number of comments */
    public int numComments;

    public int playCount;

    public int boost;

    public int descendants;

    public String[] tags;

    /**
     * Cleared at the start of every Update and set only when the whole parse succeeds; Valid and
     * IsSameSong test it.
     */
    public boolean valid = false;

    /** Position in the list of songs. */
    public int positionInSongList = POSITION_UNKNOWN;

    /** Why this (closed) song can't be overdubbed? */
    public String OverdubStatMsg() {
        String msg;
        // Unknown has no case of its own and falls to default, which also covers every song that
        // is not closed.
        switch (overdubStat) {
            case UserReq:
                msg = "Sorry, this song is closed";
                break;
            case ClosedTree:
                msg = "Sorry, this tree is closed";
                break;
            case ContestOver:
                msg = "Sorry, contest is over";
                break;
            case InsuffPrivil:
                msg = "Sorry, you can't overdub this song!";
                break;
            default:
                msg = "Song can't be overdubbed!";
                break;
        }
        return msg;
    }

    /**
     * Underscores become spaces before capitalising, so "lead_guitar" becomes "Lead Guitar"; str
     * must be non-null because replace is called on it before Capitalize's null check.
     */
    public static String MakePretty(String str) {
        return Capitalize(str.replace("_", " "));
    }

    /**
     * Title-cases the first character after each whitespace run and leaves all other characters as
     * they are, so "rock  rOLL" becomes "Rock  ROLL"; null or empty input is returned unchanged.
     */
    public static String Capitalize(String inputString) {
        if (null == inputString || inputString.length() == 0) {
            return inputString;
        }

        int length = inputString.length();
        StringBuffer buf = new StringBuffer(length);
        boolean capitalizeNext = true;
        for (int i = 0; i < length; i++) {
            char c = inputString.charAt(i);

            if (Character.isWhitespace(c)) {
                buf.append(c);
                capitalizeNext = true;
            } else if (capitalizeNext) {
                buf.append(Character.toTitleCase(c));
                capitalizeNext = false;
            } else {
                buf.append(c);
            }
        }

        return buf.toString();
    }

    public static boolean Valid(SongInfo song) {
        return song != null && song.valid;
    }

    /**
     * Splits artist_tags on pipes, so "rock|blues" gives two tags; a missing key, JSON null, empty
     * text or the literal text "null" give an empty array instead.
     */
    public static String[] ParseUserTags(JSONObject obj) {
        String[] ret;
        String userTags = myOptString(obj, "artist_tags", "");

        if (userTags == null || userTags.isEmpty() || userTags.equalsIgnoreCase("null")) {
            ret = new String[0];
        } else {
            ret = userTags.split("\\|");
        }
        return ret;
    }

    /**
     * Returns null rather than a half-filled object when Update fails; in that case Update has
     * already shown the error alert.
     */
    public static SongInfo FromJSONString(String jsonString) {
        SongInfo songInfo = new SongInfo();
        if (songInfo.Update(jsonString)) {
            return songInfo;
        } else {
            return null;
        }
    }

    /**
     * Checking isNull first makes both a missing key and a JSON null return defValue, whatever
     * optString itself does with a null value.
     */
    public static String myOptString(JSONObject obj, String key, String defValue) {
        if (obj.isNull(key)) {
            return defValue;
        }
        return obj.optString(key, defValue);
    }

    /**
     * Needs a valid member; the result then depends only on the member id matching this song's
     * memberId.
     */
    public boolean BelongsTo(UserInfo member) {
         return UserInfo.Valid(member) && member.id == memberId;
    }

    public boolean Update(String jsonString) {
        // A failed parse must not leave an earlier success flag standing. Fields assigned before
        // the failing key keep their new values, and the later ones keep their old values.
        valid = false;

        try {
            JSONObject obj = new JSONObject(jsonString);
            // Stored only after the text parses as an object, so PrettyJson works from the last
            // text that did.
            json = jsonString;

            // Each get call marks a required key; if any one is missing or has the wrong type,
            // JSONException skips the rest and valid stays false.
            id = obj.getInt("id");
            parentid = obj.optInt("parentid", 0);
            screenname = obj.getString("screenname");
            name = obj.getString("name");
            originalArtist = obj.optString("cov_art_name", null);
            filename = obj.getString("filename");
            filename2 = obj.getString("filename2");
            memberId = obj.getInt("memberId");
            genre = obj.getString("genre");
            notes = obj.getString("notes");
            dateAdded = obj.getString("dateAdded");
            theRating = obj.getString("theRating");
            originalFilename = obj.getString("originalFilename");
            musickey = obj.getString("musickey");
            bpm = obj.getString("bpm");
            instrument = obj.getString("instrument");
            avatar = obj.getString("avatar");
            member_avatar = obj.optString("member_avatar", null);
            image = obj.getString("image");

            isRemix = obj.optInt("isremix", 0) == 1;
            remixAdopted = obj.optInt("remix_adopted", 0);

            originalLength = obj.optDouble("original_length", 0.0);
            originalUrl = myOptString(obj, "original_url", "");
            originalImage = myOptString(obj, "original_image", "");

            repostCount = obj.optInt("reposts");
            // Set false only when repostdate reads as the literal text "null".
            isRepostedByMe = !"null".equals(obj.optString("repostdate", null));

            following = obj.optInt("following") == 1;

            isDeleted = obj.optInt("isdeleted") == 1;

            // Without a default, optDouble yields NaN when length is missing, unlike
            // originalLength above, which defaults to 0.0.
            length = obj.optDouble("length");

            if (obj.isNull("mylike")) {
                myLike = SongtreeApi.SongRating.Clear;
            } else {
                double like = obj.getDouble("mylike");
                if (like > 0)
                    myLike = SongtreeApi.SongRating.Like;
                else
                    myLike = SongtreeApi.SongRating.Dislike;
            }

            featuredLevel = obj.optInt("featured_level", 0);
            uploadedFrom = myOptString(obj, "uploaded_from", "");
            soloOf = obj.optInt("solo_of", 0);
            dateMax = myOptString(obj, "dateMax", "");
            avatarFullRes = myOptString(obj, "avatar_fullres", "");
            soloTrack = obj.optInt("solo_track", 0);
            timeSignature = myOptString(obj, "time_signature", "");
            skipSilenceMs = obj.optInt("skipSilenceMs", 0);
            uploadAgent = myOptString(obj, "upload_agent", "");

            String wantedInstStr = myOptString(obj, "want_inst", "");
            // Pattern.quote is needed because a bare "|" is a regex alternation that would split
            // between every character.
            String[] parts = wantedInstStr.split(Pattern.quote("|"));

            ArrayList<String> wantedList = new ArrayList<>();
            // Empty pieces are dropped, so "bass||drums|" gives bass and drums, and an empty
            // want_inst gives an empty array rather than one empty entry.
            for (String part: parts) {
                if (part.length() > 0)
                    wantedList.add(part);
            }

            instrumentsWanted = wantedList.toArray(new String[wantedList.size()]);

            trimmedSilenceSamples = obj.optInt("trimmedSilenceSamples");
            numLikes = obj.optInt("num_likes");
            numDislikes = obj.optInt("num_dislikes");
            samplingFrequency = obj.optInt("sampling_frequency");
            songType = obj.optInt("songtype");
            treeId = obj.optInt("tree_id");
            numComments = obj.optInt("num_comments");
            playCount = obj.optInt("playCount");
            boost = obj.optInt("boost");
            descendants = obj.optInt("descendants");
            status = obj.optInt("status");
            isClosedSong = (obj.optInt("isclosedsong") == 1);
            subtype = obj.optInt("subtype", 0);
            // Defaults to -1 rather than 0 when imageid is absent.
            imageid = obj.optInt("imageid", -1);

            // overdub_stat is read only for closed songs; open songs keep Unknown even if the key
            // is present.
            if (isClosedSong) {
                String overdubStatStr = myOptString(obj, "overdub_stat", "");
                if (overdubStatStr.equals("user_req")) {
                    overdubStat = OverdubStat.UserReq;
                } else if (overdubStatStr.equals("closed_tree")) {
                    overdubStat = OverdubStat.ClosedTree;
                } else if (overdubStatStr.equals("contest_over")) {
                    overdubStat = OverdubStat.ContestOver;
                } else if (overdubStatStr.equals("insuff_privil")) {
                    overdubStat = OverdubStat.InsuffPrivil;
                } else {
                    overdubStat = OverdubStat.Unknown;
                }
            } else {
                overdubStat = OverdubStat.Unknown;
            }

            contestWinner = obj.optInt("contestwinner");

            // Any non-zero value counts as a favourite, unlike the flags above, which must equal
            // exactly 1.
            favorite = obj.optInt("favorite") != 0;

            isContest= obj.optInt("iscontest", 0) == 1;
            
            contestText = myOptString(obj, "contest_text", "");
            contestUrl = myOptString(obj, "contest_url", "");

            treeImage1 = myOptString(obj, "tree_image1", "");
            treeImage2 = myOptString(obj, "tree_image2", "");

            tags = ParseUserTags(obj);

            // Reached only when every read above succeeded without a JSONException.
            valid = true;
        } catch (JSONException e1) {
            QuickAlert.Info("Error JSON", "error parsing json Song Info object.");
            valid = false;
        }

        return valid;
    }

    public static boolean IsSameSong(SongInfo song1, SongInfo song2) {
        // Both songs must be valid; equal ids alone are not enough, the filenames must match too.
        return Valid(song1) && Valid(song2) && song1.id == song2.id && song1.filename.equals(song2.filename);
    }

    /**
     * Re-parses the stored text and indents it by three spaces; if the text does not parse, the
     * raw json string is returned unchanged.
     */
    public String PrettyJson() {
        String ret;

        try {
            JSONObject obj = new JSONObject(json);
            ret = obj.toString(3);
        } catch (JSONException e) {
            ret = json;
        }

        return ret;
    }

    /**
     * A null tags array or an index outside 0 to tags.length - 1 gives an empty string instead of
     * an exception.
     */
    public String PrettyTag(int idx) {
        if (tags != null && idx >= 0 && idx < tags.length) {
            return MakePretty(tags[idx]);
        } else {
            return "";
        }
    }

    /**
     * Filled by Update from contest_text and contest_url, both defaulting to an empty string.
     */
    public String contestText, contestUrl;

    /**
     * Filled by Update from tree_image1, defaulting to an empty string; treeImage2 below is filled
     * the same way from tree_image2.
     */
    public String treeImage1;

    public String treeImage2;

}
