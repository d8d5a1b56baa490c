/*
 * Captures one fixed-length block of audio per record call from a TargetDataLine opened in the
 * constructor. Each block is boosted in place, then appended to a WaveFile, and its time-stamped
 * log energy is added to a list returned by getMagnitudes. The stopped and recording flags
 * coordinate threads. If stop arrives while record runs, record stops reading and closes the line
 * itself; otherwise stop closes it directly. play sets stopped and plays the accumulated wave file
 * through an AudioClip.
 */
package recorder;

import java.applet.Applet;
import java.applet.AudioClip;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;

/**
 * Recorder class maakt gebruik van TargetDataLine
 */

public class Recorder {
		
	private RecorderFormat recorderFormat;
	private TargetDataLine line; 
	private List sampleMagnitudes; 
	private WaveFile waveFile;
	private byte[] audioBytes;
	/**
	 * Each read requests half of the line's buffer.
	 */
	private final int bufferDivisor = 2; 
	private final int bitsPerByte = 8;
	private int sampleSecs;
	/**
	 * Amplitude factor derived from a boost given in dB: 20 gives 10, 0 gives 1.
	 */
	private double linearBoost;
	/**
	 * Only ever set to true in this class, so after stop or play, later record calls do no
	 * reading.
	 */
	private volatile boolean stopped = false;
	private volatile boolean recording = false;
	private int bytesPerSample;
	private int bytesPerRead; 
	private int noReads;
	private AudioClip audioClip;	// kept while it plays: the clip closes its line when it is collected


	public Recorder () {}

	public Recorder(int sampleSecs, RecorderFormat recorderFormat) throws Exception {
		this(sampleSecs, recorderFormat, 0);
	}

	public Recorder(int sampleSecs, RecorderFormat recorderFormat, double boost) throws Exception {

		this.sampleSecs = sampleSecs;
		this.recorderFormat = recorderFormat;
		linearBoost = Math.pow(10.0,boost/20.0);

		// close any running mixers
		Mixer.Info mixInfo[];
		Mixer curMixer;	
		mixInfo = AudioSystem.getMixerInfo();
		for (int i=0; i < mixInfo.length; i++) {
			curMixer = AudioSystem.getMixer(mixInfo[i]);
			// Only mixers that are open and also DataLines are closed.
			if( curMixer.isOpen() && (curMixer instanceof DataLine) ) {
				DataLine d = (DataLine)curMixer;
				d.close();
			}
		}
		
		DataLine.Info dInfo;
		AudioFormat format = recorderFormat.getAudioFormat();
				
		dInfo = new DataLine.Info(TargetDataLine.class, format);
		
		if(!AudioSystem.isLineSupported(dInfo)) {
			throw new Exception("Line not supported");
		}
		
		line = (TargetDataLine)AudioSystem.getLine(dInfo);

		System.out.println("Requested audio format: " + format.toString());
		line.open(format);
		waveFile = WaveFile.create(format);
		sampleMagnitudes = new LinkedList();			
		// Bytes in one block of sampleSecs, e.g. 44100 × 10 s × 1 channel × 16 bits / 8 = 882,000.
		bytesPerSample = recorderFormat.getSampleRate() * sampleSecs * recorderFormat.getNoChannels() * recorderFormat.getBitsPerSample() / bitsPerByte;
		// With a buffer of 88,200 bytes, each read takes 44,100 bytes, giving 20 full reads; the
		// remainder is read separately.
		bytesPerRead = line.getBufferSize()/ bufferDivisor; 
		noReads = bytesPerSample / bytesPerRead;
		audioBytes = new byte[bytesPerSample];   // lege tabel met goede grootte
	}

	public void record() {
			recording = true;
			// If stop came earlier, the line is not started and no reads happen, but the block is
			// still converted, appended and the line closed.
			if(!stopped) line.start();
			int i;
			for(i=0; i < noReads && !stopped; i++) {
				line.read(audioBytes, i*bytesPerRead, bytesPerRead);
			}
		
			if(!stopped) {
				// Here i equals noReads; the remainder after the full reads can be 0.
				int lastReadAmount = bytesPerSample - (i)*bytesPerRead;
				line.read(audioBytes, i*bytesPerRead, lastReadAmount);
			}
		
			line.stop();
			// Conversion boosts audioBytes in place, so it must run before the bytes are written
			// to the wave file.
			addSampleMagnitude(convertToSignedLittleEndian()); 
			waveFile.add(audioBytes);
			if(stopped) {
				System.out.println("Closing line in record()");				
				line.close();  
			}
		recording = false;
		
	}
	
	/**
	 * While record is running, this only sets the flag and record closes the line after its loop.
	 */
	public void stop() {
		stopped = true;
		if(!recording) {
			System.out.println("Closing line in stop()");
			line.stop();
			if(line.isOpen()) line.close();
		}
	}
	
	public void play() {
		stopped = true;
		if(waveFile != null) {
			try {
	    		audioClip = Applet.newAudioClip(waveFile.getURL());
	    		System.out.println("playing " + waveFile.getURL().toString());
	    		audioClip.play();
			}
			catch(Exception e) {e.printStackTrace();}
		}
		
	}
	
	/**
	 * Returns the live list that record keeps appending to.
	 */
	public List getMagnitudes() {
		return sampleMagnitudes;
	}
	
	/**
	 * converteer data naar signed shorts (met boost) in de oorspronkelijke byte-volgorde
	 * @return logaritme van de gemiddelde energie
	 */

	private double convertToSignedLittleEndian() {
		double magnitude = 0.0;
		byte H, L;

		boolean bigEndian = recorderFormat.isBigEndian();
		boolean isSigned = recorderFormat.isSigned();
        for(int i = 0; i < audioBytes.length; i = i +2) {
        	if(bigEndian) {
        		H = audioBytes[i];
        		L = audioBytes[i+1];
        	}
        	else {
        		L = audioBytes[i];
        		H = audioBytes[i+1];
        	}
            // The high byte keeps its sign while the low byte is masked to 0..255, e.g. 0xFF,0x80
            // gives -128.
            int amplitude = ((H<<8) | ((0xFF) &(L)));   // and with unsigned value of byte
            if(!isSigned) amplitude = amplitude - 32768;
            // for calculation magnitude
            amplitude = (int)(linearBoost*amplitude);
			// Boosted values are clipped to the 16-bit range.
			if(amplitude > 32767) amplitude = 32767;
			if(amplitude < -32768) amplitude = -32768;		
            magnitude += amplitude/32768.0 * (amplitude/32768.0);
            // The remainder and shift keep the low 8 bits of each half, so negative values are
            // stored in two's complement.
            L = (byte)(amplitude%256);
            H = (byte)((amplitude>>8)%256);
       		if(bigEndian) {
            	audioBytes[i] = H;
            	audioBytes[i+1] = L;
            }
            else {
            	audioBytes[i] = L;
            	audioBytes[i+1] = H;
            }	
        }
        // Doubling over the byte count divides by the number of samples, giving the mean square.
        magnitude = 2.0 * magnitude/ audioBytes.length ;
        return Math.log(1.0 + magnitude * 1e6);
	}
	
	private void addSampleMagnitude(double magnitude) {
		// Timestamped when conversion runs, after the block has been read.
		Calendar t = Calendar.getInstance();
		sampleMagnitudes.add(new SampleMagnitude(t, magnitude));
	}
	
	public static void main(String[] args) {
		test();
	}
	
	public static void test() {
	}

	
}
