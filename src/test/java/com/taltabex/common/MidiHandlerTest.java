/*
 * Drives MidiHandler against Android's MIDI service in Robolectric. MidiService registers binder
 * proxies for the manager and for one device server. The server's output port reads a prepared
 * packet file, and its input port writes to another file. The test lists the device's ports and
 * opens the output, then checks that the engine shadow received the note-on. It opens the input
 * and checks the bytes written, then announces a new device through the listener the handler
 * registered.
 */
package com.taltabex.common;

import static com.taltabex.common.CoreTests.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.midi.IMidiDeviceListener;
import android.media.midi.IMidiDeviceOpenCallback;
import android.media.midi.IMidiDeviceServer;
import android.media.midi.IMidiManager;
import android.media.midi.MidiDeviceInfo;
import android.os.Binder;
import android.os.Bundle;
import engine.ShadowMidiHandler;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

@RunWith(RobolectricTestRunner.class)
public class MidiHandlerTest {
    /**
     * Android's MIDI service with one keyboard plugged in: its output port sends a note-on, and
     * what is sent to its input port lands in a file.
     */
    static class MidiService {
        /**
         * getDevices and getDeviceInfo both answer with this one info, so the listed device and
         * the opened one match.
         */
        MidiDeviceInfo keys = Info(1, "Keys");
        /**
         * Set when the handler calls registerListener, so it stays null until SetupMidi has run;
         * the test later uses it to announce a device.
         */
        IMidiDeviceListener listener;
        File sent, played;

        /**
         * One input port named "in" and one output port named "out"; the name property is what the
         * port list shows, as in "Keys 0".
         */
        static MidiDeviceInfo Info(int id, String name) {
            Bundle props = new Bundle();
            props.putString(MidiDeviceInfo.PROPERTY_NAME, name);
            return new MidiDeviceInfo(MidiDeviceInfo.TYPE_USB, id, 1, 1, new String[] {"in"}, new String[] {"out"}, props, false, MidiDeviceInfo.PROTOCOL_UNKNOWN);
        }

        @SuppressWarnings("unchecked")
        static <T> T Binder(Class<T> type, java.lang.reflect.InvocationHandler calls) {
            Binder binder = new Binder();
            return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                    (p, m, args) -> m.getName().equals("asBinder") ? binder : calls.invoke(p, m, args));
        }

        MidiService(File dir) throws Exception {
            played = new File(dir, "played");
            sent = new File(dir, "sent");
            // a port packet: type 1 (data), the MIDI bytes, an 8-byte timestamp
            Files.write(played.toPath(), new byte[] {1, (byte) 0x90, 60, 100, 0, 0, 0, 0, 0, 0, 0, 0});
            // Opened ports hand back file descriptors of the two files, so the handler's port
            // reads and writes go straight to disk.
            IMidiDeviceServer server = Binder(IMidiDeviceServer.class, (p, m, args) -> {
                switch (m.getName()) {
                    case "openOutputPort": return new FileInputStream(played).getFD();
                    case "openInputPort": return new FileOutputStream(sent).getFD();
                    case "getDeviceInfo": return keys;
                    default: return null;
                }
            });
            ShadowServiceManager.addBinderService(Context.MIDI_SERVICE, IMidiManager.class, Binder(IMidiManager.class, (p, m, args) -> {
                switch (m.getName()) {
                    case "getDevices": case "getDevicesForTransport": return new MidiDeviceInfo[] {keys};
                    case "registerListener": listener = (IMidiDeviceListener) args[1]; return null;
                    // The open callback runs before openDevice returns, handing over the server.
                    case "openDevice": ((IMidiDeviceOpenCallback) args[2]).onDeviceOpened(server, new Binder()); return null;
                    default: return null;
                }
            }));
        }
    }

    @Test
    public void devicesAreListedOpenedAndCarryMidiBothWays() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Constructed first so the MIDI binder service is registered before SetupMidi asks for it.
        MidiService service = new MidiService(app.getCacheDir());
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MIDI, true);
        MidiHandler midi = MidiHandler.Instance();
        midi.SetupMidi(app);
        assertTrue(ShadowMidiHandler.setUp);

        // the engine lists the ports, then opens the keyboard's output to hear it
        assertArrayEquals(new String[] {"Keys 0"}, midi.getDevicesInfo(1));
        assertArrayEquals(new String[] {"Keys 0"}, midi.getDevicesInfo(0));
        midi.openDevice(1, 0);
        WaitFor(() -> !ShadowMidiHandler.received.isEmpty());
        // Status 0x90 is 144, which as a signed Java byte is 144 - 256 = -112.
        assertEquals(List.of("0: [-112, 60, 100]"), ShadowMidiHandler.received);

        // and its input to play on it
        MidiHandler.MidiDeviceHandler out = midi.openDevice(0, 0);
        WaitFor(() -> out.sendShortMessage((byte) 0x80, (byte) 60, (byte) 0));
        byte[] packet = Files.readAllBytes(service.sent.toPath());
        // Only the packet type and the three MIDI bytes are compared; the timestamp after them
        // varies.
        assertArrayEquals(new byte[] {1, (byte) 0x80, 60, 0}, Arrays.copyOf(packet, 4));

        // a device plugged in later makes the engine read the list again
        service.listener.onDeviceAdded(MidiService.Info(2, "Pads"));
        WaitFor(() -> ShadowMidiHandler.devicesChanged == 1);
    }
}
