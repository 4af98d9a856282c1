// Stand-in for App Indexing AppIndex (short name t3.a_2): a = the API to build a client with,
// c = the index API, whose view start (b) and end (a) are accepted and dropped, as there is no
// indexing service.
package t3;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.common.api.GoogleApiClient;

public final class a_2 {
    public static final com.google.android.gms.common.api.a_2 a = new com.google.android.gms.common.api.a_2("AppIndex.API");
    public static final IndexApi c = new IndexApi();

    public static final class IndexApi {
        /** start */
        public void b(GoogleApiClient client, Action action) {
        }

        /** end */
        public void a(GoogleApiClient client, Action action) {
        }
    }
}
