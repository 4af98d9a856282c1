package engine;

import com.taltabex.common.QuickAlert;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/** Engine stand-in: the message box answers handed back to the engine, "object code" each. */
@Implements(QuickAlert.class)
public class ShadowQuickAlert {
    public static final List<String> results = new ArrayList<>();

    @Resetter
    public static void reset() {
        results.clear();
    }

    @Implementation
    protected static void MessageBoxResult(long nativeObject, int code) {
        results.add(nativeObject + " " + code);
    }
}
