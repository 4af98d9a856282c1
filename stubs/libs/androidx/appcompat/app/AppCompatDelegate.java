// Stand-in for androidx.appcompat AppCompatDelegate: only the vector-drawable switch, which the
// framework does not need (it inflates vector drawables itself), so the flag is just kept.
package androidx.appcompat.app;

public abstract class AppCompatDelegate {
    private static boolean sCompatVectorFromResourcesEnabled;

    public static void setCompatVectorFromResourcesEnabled(boolean enabled) {
        sCompatVectorFromResourcesEnabled = enabled;
    }
}
