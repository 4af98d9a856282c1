// Stand-in for androidx.multidex MultiDexApplication: a plain Application, as there are no
// secondary dex files to install on the platforms this build runs on.
package androidx.multidex;

import android.app.Application;

public class MultiDexApplication extends Application {
}
