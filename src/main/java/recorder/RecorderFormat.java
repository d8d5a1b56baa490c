package recorder;

import java.util.StringTokenizer;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;

/**
 * This class finds a dataline format that is supported by the hardware
 * for the given bits per sample and sample rate parameters. For each
 * target line it tries the signed combinations first (little Endian,
 * then big Endian), then the unsigned ones. If none is supported by
 * the hardware, an exception is thrown.
 * 
 */

public final class RecorderFormat {
	private AudioFormat audioFormat;

	private int bitsPerSample;
	private int sampleRate;
	private int noChannels;

	/**
	 * The first supported combination wins and is kept in audioFormat. The int fields keep the
	 * requested values.
	 */
	public RecorderFormat(int bitsPerSample, int sampleRate, int noChannels) throws Exception {
		this.bitsPerSample = bitsPerSample;
		this.sampleRate = sampleRate;
		this.noChannels = noChannels;
		Line.Info[] allLineInfo;
		Mixer curMixer;
		Mixer.Info[] mInfo = AudioSystem.getMixerInfo();
		boolean[] signValue = new boolean[] { true, false };
		boolean[] bigEndianValue = new boolean[] { false, true };
		
		for (int j0=0; j0 < mInfo.length; j0++) {
			curMixer = AudioSystem.getMixer(mInfo[j0]);
			allLineInfo = curMixer.getTargetLineInfo();
			for (int j = 0; j < allLineInfo.length; j++) {
				if (allLineInfo[j] instanceof DataLine.Info) {
					DataLine.Info d;
					d = (DataLine.Info)allLineInfo[j];
					for (int i=0; i < signValue.length; i++) {
						for (int k=0; k < bigEndianValue.length; k++) {
							// sampleRate is widened to float here.
							audioFormat = new AudioFormat(sampleRate,
								    	bitsPerSample, noChannels, signValue[i],
								    	bigEndianValue[k]);
							if(d.isFormatSupported(audioFormat)) {
								return;
							}
						}
					}
				}
			}
		}								 
		// Reached only when no mixer's target data line accepts any of the four combinations.
		throw new Exception("from RecorderFormat");
	}
	
	public AudioFormat getAudioFormat() {
		return audioFormat;
	}
	
	public int getSampleRate() {
		return sampleRate;
	}

	public int getBitsPerSample() {
		return bitsPerSample;
	}
	
	public int getNoChannels() {
		return noChannels;
	}
	
	public boolean isSigned() {
		// True only for the PCM_SIGNED encoding name.
		return audioFormat.getEncoding().toString().equals("PCM_SIGNED");
	}

	public boolean isBigEndian() {
		return audioFormat.isBigEndian();
	}
	
	public String toString() {
		// Keeps the first four comma-separated fields of the AudioFormat text; nextToken throws if
		// fewer exist.
		StringTokenizer s = new StringTokenizer(audioFormat.toString(), ",");
		return s.nextToken() + "," + s.nextToken() + "," +
			   s.nextToken() + "," + s.nextToken();
		
	}
	
	public static void main(String[] args) {
		test();
	}
	
	public static void test() {
		
	}
	

}
