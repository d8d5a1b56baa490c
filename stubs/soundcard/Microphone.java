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
		int frame = getFormat().getFrameSize();
		len = len / frame * frame;
		int done = 0;
		while(done < len) {
			int n = (int)Math.min(len - done, played() - moved());
			if(n > 0) {
				for(int i = 0; i < n; i++) {
					b[off + done + i] = sound.length == 0 ? 0 : sound[position];
					if(sound.length != 0)
						position = (position + 1) % sound.length;
				}
				move(n);
				done += n;
			}
			else if(!waitRunning())
				break;
		}
		return done;
	}

	public int available() {
		return (int)Math.max(0, Math.min(getBufferSize(), played() - moved()));
	}

	public void drain() {}
}
