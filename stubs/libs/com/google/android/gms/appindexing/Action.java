// Stand-in for App Indexing Action and its Builder (Action.a_2): j(thing) = setObject,
// h(status) = setActionStatus, a() = build.
package com.google.android.gms.appindexing;

public class Action {
    final String mType;
    final com.google.android.gms.appindexing.a_2 mObject;
    final String mStatus;

    private Action(String type, com.google.android.gms.appindexing.a_2 object, String status) {
        mType = type;
        mObject = object;
        mStatus = status;
    }

    public static final class a_2 {
        private final String mType;
        private com.google.android.gms.appindexing.a_2 mObject;
        private String mStatus;

        public a_2(String actionType) {
            mType = actionType;
        }

        /** setObject */
        public a_2 j(com.google.android.gms.appindexing.a_2 thing) {
            mObject = thing;
            return this;
        }

        /** setActionStatus */
        public a_2 h(String status) {
            mStatus = status;
            return this;
        }

        /** build */
        public Action a() {
            return new Action(mType, mObject, mStatus);
        }
    }
}
