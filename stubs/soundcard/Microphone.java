package soundcard;

import java.io.File;
import java.util.Arrays;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;

/**
 * The microphone of the stand-in sound card (see SoundCardProvider): from
 * start() on it delivers, in real time, the PCM of the WAV file named by the
 * system property stub.microphone when the line opens, converted to the open
 * format and looped; silence when the property is not set.
 */
class Microphone extends SoundLine implements TargetDataLine {

	private byte[] sound;
	private int position;

	Microphone(DataLine.Info info) {
		super(info);
	}

	void opening(AudioFormat format) throws LineUnavailableException {
		sound = new byte[0];
		position = 0;
		String name = System.getProperty("stub.microphone");
		if(name == null)
			return;
		try(AudioInputStream in = AudioSystem.getAudioInputStream(format,
				AudioSystem.getAudioInputStream(new File(name)))) {
			sound = in.readAllBytes();
		}
		catch(Exception e) {
			throw (LineUnavailableException)new LineUnavailableException(
				"stub.microphone " + name + ": " + e).initCause(e);
		}
		sound = Arrays.copyOf(sound, sound.length / format.getFrameSize() * format.getFrameSize());
	}

	void closing() {}

	/** Blocks until len bytes of whole frames have played, or the line stops */
	public int read(byte[] b, int off, int len) {
		return transfer(b, off, len);
	}

	long room() {
		return played() - moved();
	}

	void copy(byte[] b, int off, int n) {
		for(int i = 0; i < n; i++) {
			b[off + i] = sound.length == 0 ? 0 : sound[position];
			if(sound.length != 0)
				position = (position + 1) % sound.length;
		}
	}

	public void drain() {}
}
