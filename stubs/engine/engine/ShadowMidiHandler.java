package engine;

import com.taltabex.common.MidiHandler;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Engine stand-in for MIDI: whether MIDI was set up, how often the device list changed, and the
 * MIDI bytes received, "device: bytes" each.
 */
@Implements(MidiHandler.class)
public class ShadowMidiHandler {
    public static boolean setUp;
    public static int devicesChanged;
    public static final List<String> received = new ArrayList<>();

    @Resetter
    public static void reset() {
        setUp = false;
        devicesChanged = 0;
        synchronized (received) {
            received.clear();
        }
    }

    @Implementation
    protected void SetupNativeMIDI() {
        setUp = true;
    }

    @Implementation
    protected void NativeMIDIDevicesChanged() {
        devicesChanged++;
    }

    @Implementation
    protected void onMidiInputData(int deviceIndex, byte[] msg, int offset, int count, long timestamp) {
        synchronized (received) {
            received.add(deviceIndex + ": " + Arrays.toString(Arrays.copyOfRange(msg, offset, offset + count)));
        }
    }
}
