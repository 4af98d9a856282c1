// Stand-in for androidx LinearLayoutManager: RecyclerView's stand-in always lays its items out
// as a vertical list, which is what this manager asks for.
package androidx.recyclerview.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public LinearLayoutManager(Context context) {
    }
}
