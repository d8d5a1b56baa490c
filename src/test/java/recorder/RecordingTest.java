/*
 * Exercises WaveFile, Recorder, RecorderThread, RecorderFormat and the two test tools directly,
 * without the window. Sound comes from the 1.5 s tone written once in setUp and fed in through
 * stub.microphone. Playback is captured by pointing stub.speaker at a fresh file and comparing its
 * bytes to the WAV data after the header. RecorderGUITest also uses the static helpers writeTone,
 * await, awaitSpeaker, dataOf and newSpeaker.
 */
package recorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Mixer;

import org.junit.BeforeClass;
import org.junit.Test;

/** The sound jobs, on the sound card stand-in from stubs/ */
public class RecordingTest {

	/**
	 * 44100 Hz, 16 bits, mono, signed and little-endian: 2 bytes a frame, so one second is 88200
	 * bytes.
	 */
	static final AudioFormat FORMAT = new AudioFormat(44100, 16, 1, true, false);
	static File tone;

	/** Writes a WAV file of a 440 Hz tone at a tenth of full scale */
	static File writeTone(File file, double seconds) throws Exception {
		// Two bytes per frame; e.g. 1.5 s gives 66150 frames, or 132300 bytes.
		byte[] data = new byte[(int)(seconds * 44100) * 2];
		for(int i = 0; i < data.length / 2; i++) {
			int value = (int)(3276 * Math.sin(2 * Math.PI * 440 * i / 44100));
			// Low byte first, as FORMAT is little-endian; the shift carries the sign into the high
			// byte.
			data[2 * i] = (byte)value;
			data[2 * i + 1] = (byte)(value >> 8);
		}
		// The stream length is given in frames, which is half the byte count.
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(data), FORMAT, data.length / 2),
			AudioFileFormat.Type.WAVE, file);
		return file;
	}

	/** Waits up to 15 s for the condition, and fails naming what did not come */
	static void await(String what, BooleanSupplier condition) throws Exception {
		long deadline = System.currentTimeMillis() + 15000;
		// The condition is checked before any sleep, so one that is already true returns at once.
		// fail throws, which ends the loop.
		while(!condition.getAsBoolean()) {
			if(System.currentTimeMillis() > deadline)
				fail("no " + what);
			Thread.sleep(20);
		}
	}

	/** Waits until the speaker file holds the given number of bytes, and returns them */
	static byte[] awaitSpeaker(File speaker, long length) throws Exception {
		// Waits for at least length bytes and then returns all of them, so any extra bytes make
		// the callers' array comparison fail.
		await(length + " bytes on the speaker", () -> speaker.length() >= length);
		return Files.readAllBytes(speaker.toPath());
	}

	static byte[] dataOf(File wav) throws Exception {
		byte[] bytes = Files.readAllBytes(wav.toPath());
		// Skips the first 44 bytes, the header size that the length checks in these tests also
		// assume, and keeps the PCM data.
		return Arrays.copyOfRange(bytes, 44, bytes.length);
	}

	static File newSpeaker() throws Exception {
		// The temporary file is created for a unique name and then deleted, so the speaker, which
		// appends, starts from nothing. The property must be set before the speaker line opens,
		// because it is read then.
		File speaker = File.createTempFile("speaker", ".raw");
		speaker.delete();
		System.setProperty("stub.speaker", speaker.getPath());
		return speaker;
	}

	@BeforeClass
	public static void setUp() throws Exception {
		ScheduleTest.pinClock();
		// The microphone loops this 1.5 s tone for as long as it is read.
		tone = writeTone(File.createTempFile("tone", ".wav"), 1.5);
	}

	@Test
	public void waveFileHeaderCountsEveryAddedFrame() throws Exception {
		WaveFile waveFile = WaveFile.create(FORMAT);
		// 1000 + 500 bytes of 2-byte frames, so the header must count 750 frames and the data must
		// read back as all 1500 bytes.
		waveFile.add(new byte[1000]);
		waveFile.add(new byte[500]);
		waveFile.close();
		AudioInputStream in = AudioSystem.getAudioInputStream(waveFile.getFile());
		assertEquals(750, in.getFrameLength());
		assertEquals(1500, in.readAllBytes().length);
		in.close();
	}

	@Test
	public void recordsBoostedSamplesOnTheSchedule() throws Exception {
		System.setProperty("stub.microphone", tone.getPath());
		RecorderFormat format = new RecorderFormat(16, 44100, 1);
		Recorder recorder = new Recorder(1, format, Configuration.boostAmount);
		// The schedule started a minute ago and ends in five, with one-second samples and
		// one-second pauses, so recording begins at once.
		RecorderThread thread = new RecorderThread(recorder, ScheduleTest.schedule(-1, 5, 1, 1));
		// Synchronized because the listener runs on the recorder's thread while this thread reads
		// the list.
		final List states = Collections.synchronizedList(new ArrayList());
		thread.addRecorderListener(state -> states.add(state));
		thread.startRecording();
		await("two samples", () -> recorder.getMagnitudes().size() >= 2);
		thread.stopRecording();
		thread.join(5000);

		List magnitudes = recorder.getMagnitudes();
		assertTrue(magnitudes.size() >= 2);
		// The first two states must be recording, then the pause between samples.
		assertEquals(Arrays.asList(Schedule.RECORDING, Schedule.INTERVAL_STANDBY), states.subList(0, 2));
		// Each recorded sample adds one second, 88200 bytes, after the 44-byte header.
		assertEquals(44 + 88200 * magnitudes.size(), WaveFile.access().getFile().length());
		double boosted = ((SampleMagnitude)magnitudes.get(0)).getMagnitude();

		// Records the same tone with a boost amount of 0, then with no microphone property, which
		// gives silence. The magnitude is read right after record(), so a sample must be in by
		// then.
		Recorder plain = new Recorder(1, format, 0);
		plain.record();
		double unboosted = ((SampleMagnitude)plain.getMagnitudes().get(0)).getMagnitude();
		plain.stop();
		System.clearProperty("stub.microphone");
		Recorder silent = new Recorder(1, format, 0);
		silent.record();
		double silence = ((SampleMagnitude)silent.getMagnitudes().get(0)).getMagnitude();
		silent.stop();
		// Silence must measure lowest and the boosted recording highest.
		assertTrue(silence + " < " + unboosted + " < " + boosted, silence < unboosted && unboosted < boosted);
	}

	@Test
	public void refusesAFormatTheDeviceLacks() {
		try {
			// 24-bit PCM is not among the stub sound card's formats, which list 16 bits only, so
			// the constructor must throw with this message.
			new RecorderFormat(24, 44100, 1);
			fail("24 bits found");
		}
		catch(Exception e) {
			assertEquals("from RecorderFormat", e.getMessage());
		}
	}

	@Test
	public void playSendsTheWholeRecordingToTheSpeaker() throws Exception {
		System.setProperty("stub.microphone", tone.getPath());
		Recorder recorder = new Recorder(1, new RecorderFormat(16, 44100, 1), 0);
		recorder.record();
		recorder.stop();
		File speaker = newSpeaker();
		recorder.play();
		// Lets playback get under way before the collection below.
		Thread.sleep(300);
		System.gc();	// the clip must outlive a collection
		byte[] data = dataOf(WaveFile.access().getFile());
		assertArrayEquals(data, awaitSpeaker(speaker, data.length));
	}

	@Test
	public void testToolClosesTheOpenMixer() throws Exception {
		// Opens the first mixer listed, then expects recorder.Test.test() to leave it closed.
		Mixer mixer = AudioSystem.getMixer(AudioSystem.getMixerInfo()[0]);
		mixer.open();
		recorder.Test.test();
		assertFalse(mixer.isOpen());
	}

	@Test
	public void testToolPlaysTtWav() throws Exception {
		File tt = new File(System.getProperty("java.io.tmpdir"), "tt.wav");
		// The tool is expected to play tt.wav from the temporary directory, so the tone is copied
		// there, replacing any older file.
		Files.copy(tone.toPath(), tt.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		File speaker = newSpeaker();
		test.main(new String[0]);
		byte[] data = dataOf(tt);
		assertArrayEquals(data, awaitSpeaker(speaker, data.length));
	}
}
