// Stand-in for App Indexing AppIndex: API = the API to build a client with, AppIndexApi = the
// index API, whose view start and end are accepted and dropped, as there is no indexing service.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class AppIndex {
    public static final Api API = new Api("AppIndex.API");
    public static final IndexApi AppIndexApi = new IndexApi();

    public static final class IndexApi {
        public void start(GoogleApiClient client, Action action) {
        }

        public void end(GoogleApiClient client, Action action) {
        }
    }
}
