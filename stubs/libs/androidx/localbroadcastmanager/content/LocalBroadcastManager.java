// Stand-in for androidx LocalBroadcastManager: in-process broadcasts, delivered on the main
// thread to every registered receiver whose IntentFilter matches.
package androidx.localbroadcastmanager.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class LocalBroadcastManager {
    private static LocalBroadcastManager sInstance;

    private final Context mAppContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final LinkedHashMap<BroadcastReceiver, ArrayList<IntentFilter>> mReceivers = new LinkedHashMap<>();

    private LocalBroadcastManager(Context context) {
        mAppContext = context;
    }

    public static synchronized LocalBroadcastManager getInstance(Context context) {
        if (sInstance == null)
            sInstance = new LocalBroadcastManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        return sInstance;
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        synchronized (mReceivers) {
            ArrayList<IntentFilter> filters = mReceivers.get(receiver);
            if (filters == null) {
                filters = new ArrayList<>();
                mReceivers.put(receiver, filters);
            }
            filters.add(filter);
        }
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        synchronized (mReceivers) {
            mReceivers.remove(receiver);
        }
    }

    /** Returns whether any receiver matched. */
    public boolean sendBroadcast(final Intent intent) {
        String type = intent.resolveTypeIfNeeded(mAppContext.getContentResolver());
        final ArrayList<BroadcastReceiver> targets = new ArrayList<>();
        synchronized (mReceivers) {
            for (Map.Entry<BroadcastReceiver, ArrayList<IntentFilter>> e : mReceivers.entrySet()) {
                for (IntentFilter f : e.getValue()) {
                    if (f.match(intent.getAction(), type, intent.getScheme(), intent.getData(),
                            intent.getCategories(), "LocalBroadcastManager") >= 0) {
                        targets.add(e.getKey());
                        // One delivery per receiver even when several of its filters match;
                        // androidx delivers once per matching filter.
                        break;
                    }
                }
            }
        }
        if (targets.isEmpty())
            return false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BroadcastReceiver r : targets) {
                    boolean stillRegistered;
                    synchronized (mReceivers) {
                        stillRegistered = mReceivers.containsKey(r);
                    }
                    if (stillRegistered)
                        r.onReceive(mAppContext, intent);
                }
            }
        });
        return true;
    }
}
