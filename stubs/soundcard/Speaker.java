package soundcard;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

/**
 * The speaker of the stand-in sound card (see SoundCardProvider): it takes
 * audio at the pace it plays and appends it, as raw PCM, to the file named by
 * the system property stub.speaker when the line opens; without the property
 * the audio is dropped.
 */
class Speaker extends SoundLine implements SourceDataLine {

	private OutputStream out;

	Speaker(DataLine.Info info) {
		super(info);
	}

	void opening(AudioFormat format) throws LineUnavailableException {
		String name = System.getProperty("stub.speaker");
		try {
			out = name == null ? null : new FileOutputStream(name, true);
		}
		catch(IOException e) {
			throw (LineUnavailableException)new LineUnavailableException(
				"stub.speaker " + name + ": " + e).initCause(e);
		}
	}

	synchronized void closing() {
		try {
			if(out != null)
				out.close();
		}
		catch(IOException e) {
			e.printStackTrace();
		}
		out = null;
	}

	/** The bytes written that have not played yet; after an underrun, none */
	private synchronized long queued() {
		if(moved() < played())
			flush();
		return moved() - played();
	}

	/** Takes what fits in the buffer, and waits for the rest while the line runs */
	public int write(byte[] b, int off, int len) {
		return transfer(b, off, len);
	}

	long room() {
		return getBufferSize() - queued();
	}

	synchronized void copy(byte[] b, int off, int n) {
		try {
			if(out != null)
				out.write(b, off, n);
		}
		catch(IOException e) {
			e.printStackTrace();
		}
	}

	/** Waits until what was written has played, or the line stops */
	public void drain() {
		while(queued() > 0 && waitRunning())
			;
	}
}
