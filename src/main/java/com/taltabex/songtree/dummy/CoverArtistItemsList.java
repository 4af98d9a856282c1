package com.taltabex.songtree.dummy;

/**
 * Rows of the cover-artist lists: an original artist (or song) and how many covers of it exist.
 */
public class CoverArtistItemsList {
    public static class CoverArtistItem {
        public String name;
        public int id;
        public int numItems;
        /** small avatar */
        public String avatar_url;
        public String avatar_url_big;

        @Override
        public String toString() {
            return name;
        }
    }
}
