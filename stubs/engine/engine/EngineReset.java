package engine;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import org.robolectric.annotation.Resetter;
import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

/**
 * After each test, Robolectric resets the state of its own shadows only. This provider (listed in
 * META-INF/services) runs the @Resetter methods of the engine shadows listed in
 * robolectric.properties too, so no test sees what an earlier one left in the engine.
 */
public class EngineReset implements ShadowProvider {
    @Override
    public void reset(ClassTracker tracker) {
        Properties config = new Properties();
        try (InputStream in = EngineReset.class.getResourceAsStream("/robolectric.properties")) {
            config.load(in);
            for (String name : config.getProperty("shadows", "").split(",")) {
                if (name.trim().isEmpty() || !tracker.isClassLoaded(name.trim()))
                    continue;
                for (Method m : Class.forName(name.trim(), false, EngineReset.class.getClassLoader()).getDeclaredMethods()) {
                    if (m.isAnnotationPresent(Resetter.class))
                        m.invoke(null);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot reset the engine stand-in", e);
        }
    }

    @Override
    public String[] getProvidedPackageNames() {
        return new String[0];
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        return Collections.emptyList();
    }
}
