// Stand-in for App Indexing Action and its Builder.
package com.google.android.gms.appindexing;

/**
 * Only holds what its Builder set; AppIndex.AppIndexApi here drops it unread.
 */
public class Action {
    final String mType;
    final Thing mObject;
    final String mStatus;

    private Action(String type, Thing object, String status) {
        mType = type;
        mObject = object;
        mStatus = status;
    }

    public static final class Builder {
        private final String mType;
        private Thing mObject;
        private String mStatus;

        public Builder(String actionType) {
            mType = actionType;
        }

        public Builder setObject(Thing thing) {
            mObject = thing;
            return this;
        }

        public Builder setActionStatus(String status) {
            mStatus = status;
            return this;
        }

        public Action build() {
            return new Action(mType, mObject, mStatus);
        }
    }
}
