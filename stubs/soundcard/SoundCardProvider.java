package soundcard;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Stands in for a sound card on machines that have none: one mixer with a
 * microphone (a TargetDataLine that plays the WAV file named by the system
 * property stub.microphone in real time) and a speaker (a SourceDataLine that
 * writes what it is given to the file named by stub.speaker). It is on the
 * class path of the tests and of the README's start command only.
 */
public class SoundCardProvider extends MixerProvider {

	/** 16-bit signed little-endian PCM at any rate and with any number of channels */
	static final AudioFormat[] FORMATS = { new AudioFormat(AudioFormat.Encoding.PCM_SIGNED,
		AudioSystem.NOT_SPECIFIED, 16, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED,
		AudioSystem.NOT_SPECIFIED, false) };

	static final SoundCard CARD = new SoundCard();

	public Mixer.Info[] getMixerInfo() {
		return new Mixer.Info[] { CARD.info };
	}

	public Mixer getMixer(Mixer.Info info) {
		if(info != null && info != CARD.info)
			throw new IllegalArgumentException("Not this provider's mixer: " + info);
		return CARD;
	}

	/** The stand-in sound card's mixer */
	static class SoundCard implements Mixer {

		final Mixer.Info info = new Mixer.Info("Stand-in sound card", "Sample Recorder",
			"Microphone from stub.microphone, speaker to stub.speaker", "1.0") {};
		final DataLine.Info microphone = new DataLine.Info(TargetDataLine.class, FORMATS, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED);
		final DataLine.Info speaker = new DataLine.Info(SourceDataLine.class, FORMATS, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED);
		private boolean open;

		public Mixer.Info getMixerInfo() { return info; }
		public Line.Info[] getSourceLineInfo() { return new Line.Info[] { speaker }; }
		public Line.Info[] getTargetLineInfo() { return new Line.Info[] { microphone }; }
		public Line.Info[] getSourceLineInfo(Line.Info info) {
			return info.matches(speaker) ? getSourceLineInfo() : new Line.Info[0];
		}
		public Line.Info[] getTargetLineInfo(Line.Info info) {
			return info.matches(microphone) ? getTargetLineInfo() : new Line.Info[0];
		}
		public boolean isLineSupported(Line.Info info) {
			return info.matches(speaker) || info.matches(microphone);
		}
		public Line getLine(Line.Info info) throws LineUnavailableException {
			if(info.matches(microphone))
				return new Microphone(microphone);
			if(info.matches(speaker))
				return new Speaker(speaker);
			throw new IllegalArgumentException("Not supported: " + info);
		}
		public int getMaxLines(Line.Info info) { return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0; }
		public Line[] getSourceLines() { return new Line[0]; }
		public Line[] getTargetLines() { return new Line[0]; }
		public void synchronize(Line[] lines, boolean maintainSync) { throw new IllegalArgumentException("No synchronization"); }
		public void unsynchronize(Line[] lines) { throw new IllegalArgumentException("No synchronization"); }
		public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }
		public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }
		public synchronized void open() { open = true; }
		public synchronized void close() { open = false; }
		public synchronized boolean isOpen() { return open; }
		public Control[] getControls() { return new Control[0]; }
		public boolean isControlSupported(Control.Type control) { return false; }
		public Control getControl(Control.Type control) { throw new IllegalArgumentException("No controls"); }
		public void addLineListener(LineListener listener) {}
		public void removeLineListener(LineListener listener) {}
	}
}
