package engine;

import com.taltabex.studio.Mp3Decoder;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Engine stand-in for the MP3 decoder: an existing .mp3 gives the name of the wave file beside it
 * ("song.mp3" gives "song.wav"), anything else "decode_failure". It decodes nothing.
 */
@Implements(Mp3Decoder.class)
public class ShadowMp3Decoder {
    float progress = 0;

    @Implementation protected long CreateNativeContext() { return 1; }
    @Implementation protected long DestroyNativeContext(long ctx) { return 0; }
    @Implementation protected float GetProgress(long ctx) { return progress; }

    @Implementation
    protected String NativeMp3Decode(String filename, long ctx) {
        File f = new File(filename);
        if (!f.isFile() || !filename.toLowerCase().endsWith(".mp3"))
            return "decode_failure";
        progress = 1;
        return filename.substring(0, filename.length() - 4) + ".wav";
    }
}
