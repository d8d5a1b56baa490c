package soundcard;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;

/**
 * A line of the stand-in sound card (see SoundCardProvider). It keeps a
 * clock from start(): the audio of the open format that has played since
 * then, less what this line has already moved, is what it may move now.
 */
abstract class SoundLine implements DataLine {

	private final DataLine.Info info;
	private AudioFormat format;
	private int bufferSize;
	private volatile boolean open;
	private volatile boolean running;
	/** When the clock was started, and the bytes moved since then */
	private long startNanos;
	private long moved;

	SoundLine(DataLine.Info info) {
		this.info = info;
	}

	/** Called when the line opens, to take up its source or sink */
	abstract void opening(AudioFormat format) throws LineUnavailableException;

	/** Called when the line closes */
	abstract void closing();

	/** The bytes that may move now */
	abstract long room();

	/** Moves n bytes into or out of b */
	abstract void copy(byte[] b, int off, int n);

	/** Moves len bytes of whole frames as the clock lets them through, while the line runs */
	int transfer(byte[] b, int off, int len) {
		int frame = format.getFrameSize();
		len = len / frame * frame;
		int done = 0;
		while(done < len && open) {
			int n = (int)Math.min(len - done, room()) / frame * frame;
			if(n > 0) {
				copy(b, off + done, n);
				move(n);
				done += n;
			}
			else if(!waitRunning())
				break;
		}
		return done;
	}

	public int available() {
		return (int)Math.max(0, Math.min(bufferSize, room()));
	}

	public void open(AudioFormat format, int bufferSize) throws LineUnavailableException {
		if(!info.isFormatSupported(format))
			throw new IllegalArgumentException("Format not supported: " + format);
		synchronized(this) {
			if(open)
				return;
			opening(format);
			this.format = format;
			int frame = format.getFrameSize();
			if(bufferSize == AudioSystem.NOT_SPECIFIED)
				bufferSize = (int)(format.getFrameRate() / 2) * frame;
			this.bufferSize = Math.max(frame, bufferSize / frame * frame);
			moved = 0;
			open = true;
		}
	}

	public void open(AudioFormat format) throws LineUnavailableException {
		open(format, AudioSystem.NOT_SPECIFIED);
	}

	public void open() throws LineUnavailableException {
		open(new AudioFormat(44100, 16, 1, true, false));
	}

	public synchronized void close() {
		if(!open)
			return;
		open = false;
		running = false;
		closing();
		notifyAll();
	}

	public synchronized void start() {
		if(open && !running) {
			startNanos = System.nanoTime();
			moved = 0;
			running = true;
		}
	}

	public synchronized void stop() {
		running = false;
		notifyAll();
	}

	public boolean isOpen() { return open; }
	public boolean isRunning() { return running; }
	public boolean isActive() { return running; }
	public AudioFormat getFormat() { return format; }
	public int getBufferSize() { return bufferSize; }
	public Line.Info getLineInfo() { return info; }

	/** The bytes of whole frames that have played since start() */
	synchronized long played() {
		if(!running)
			return 0;
		long frames = (long)((System.nanoTime() - startNanos) / 1e9 * format.getFrameRate());
		return frames * format.getFrameSize();
	}

	synchronized long moved() { return moved; }

	synchronized void move(long bytes) { moved += bytes; }

	/** Sleeps a little, or returns false when the line is no longer running */
	boolean waitRunning() {
		if(!running)
			return false;
		try {
			synchronized(this) {
				wait(5);
			}
		}
		catch(InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		}
		return running;
	}

	/** Drops what waits in the buffer: the bytes moved catch up with the clock */
	public synchronized void flush() { moved = played(); }

	public int getFramePosition() { return (int)getLongFramePosition(); }
	public long getLongFramePosition() { return format == null ? 0 : played() / format.getFrameSize(); }
	public long getMicrosecondPosition() {
		return format == null ? 0 : (long)(getLongFramePosition() * 1e6 / format.getFrameRate());
	}
	public float getLevel() { return AudioSystem.NOT_SPECIFIED; }

	public Control[] getControls() { return new Control[0]; }
	public boolean isControlSupported(Control.Type control) { return false; }
	public Control getControl(Control.Type control) { throw new IllegalArgumentException("No controls"); }
	public void addLineListener(LineListener listener) {}
	public void removeLineListener(LineListener listener) {}
}
