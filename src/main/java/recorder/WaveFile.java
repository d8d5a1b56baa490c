package recorder;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.URL;

import javax.sound.sampled.AudioFormat;

/**
 * This class helps recording the raw audio data as a WAV file into the
 * system's temporary directory.
 */
public final class WaveFile
    extends RandomAccessFile {

    /** The format of the audio stream with its header */
    private AudioFormat audioFormat;

    /** The length of the audio stream header */
    private final int headerLength   = 44;

    /** The array hosting the audio stream header */
    private byte headerBytes[]       = new byte[headerLength];

    /** The reference to the singleton wave file instance */
    private static WaveFile waveFile = null;

    /** The reference to the temporary directory in the system */
    private static String   tempDir  = System.getProperty("java.io.tmpdir");

    /** The temporary name for the recorded audio file */
    private static final String  tempName = "untitled.wav"; 

    /** The file this wave file was created as */
    private File file;

    /**
     * Construct a wave file from a raw audio stream and store it
     * in the temporary directory
     * @param audioFormat The format of the audio stream
     */
    private WaveFile(AudioFormat audioFormat,File file)
	throws Exception
    {
	super(file,"rw");

	this.audioFormat = audioFormat;

	this.file = file;
    }


    /** 
     * Create a wave file from the raw audio stream, register this
     * instance and return a reference to it
     * @param audioFormat The format of the audio stream
     */
    public static WaveFile create(AudioFormat audioFormat)
	throws Exception
    {
	// The path is fixed, so each call deletes the previous recording there and registers the new
	// instance returned by access().
	File file = new File(tempDir,tempName);
	
	if (file.exists()) {
	    file.delete();
	}

	// The file is removed when the JVM exits normally.
	file.deleteOnExit();

	waveFile = new WaveFile(audioFormat,file);

	return waveFile;
    }

    /** Access the singleton instance */
    public static WaveFile access()
    {
	return waveFile;
    }

    /**
     * The manager sometimes wants to know if the WAV file exists
     */
    public static boolean exists() 
    {
	if (waveFile == null) {
	    return false;
	}
	
	return true;
    }

    /** 
     * The manager might want to destroy the wave file and release the
     * associated resources
     */
    public static void delete()
    {
	// Without an instance this path uses the current tempDir; with one, the instance's own file is
	// deleted, wherever it was created.
	File file = new File(tempDir,tempName);

	if (waveFile != null) {
	    file = waveFile.getFile();

	    try {
		// Closed first, since an open file cannot be deleted on some platforms.
		waveFile.close();
	    }
	    catch (Exception e) {
		e.printStackTrace();
	    }
	}

	if (file.exists()) {
		file.delete();
	    }

	waveFile = null;
    }


    /**
     * Get the file object of the recorded audio clip
     */
    public File getFile() 
    {
	return file;
    }


    /**
     * Get URL of the recorded audio clip
     */
    public URL getURL()
    {
	URL url = null;

	try {
	    url = file.toURL();
	}
	catch (MalformedURLException mue) {
	    mue.printStackTrace();
	}

	return url;
    }
    

    /**
     * Change the configured temporary directory
     * @param tempDir A string form of the directory
     * @return Whetehr this change is finished successfully
     */
    public boolean changeTempDir(String tempDir)
    {
	// Writes the static field, so only files created afterwards go to the new directory.
	WaveFile.tempDir = tempDir;

	return true;
    }


    /**
     * Write a stream of audio data into the file, add the header
     * data to make this a complete WAV file
     * @param buffer The byte array hosting the audio data
     */
    public void add(byte[] buffer)
    {
	try {
	    
	    // The header is sized from the current length plus this buffer, before anything is
	    // written.
	    this.fillHeaderBytes(buffer.length);

	    long filePointer = this.getFilePointer();

	    // A fresh file has pointer 0, so the first data lands after the 44-byte header slot.
	    if (filePointer < headerLength) {
		filePointer = headerLength;
	    }

	    // The header is rewritten on every call so its sizes cover all data so far.
	    this.seek(0);

	    // write the header bytes
	    write(headerBytes);

	    this.seek(filePointer);

	    // finally write the audio data
	    write(buffer);
	}
	catch(Exception e) {
	    // Failures are printed, not thrown, so the caller cannot tell a buffer was lost.
	    System.out.println("Exception thrown in WaveFile:add");
	    e.printStackTrace();
	}
    }


    /**
     * Fill the audio data header bytes for the WAV file
     * @param dataLength The length of the additional audio data
     *                   to be appended to the end of the file
     *                   this time
     */
    private void fillHeaderBytes(int dataLength) 
	throws Exception
    {
	// RIFF HEADER

	headerBytes[0] = 82; // 'R'
	headerBytes[1] = 73; // 'I'
	headerBytes[2] = 70; // 'F'
	headerBytes[3] = 70; // 'F'

	// CASE: file size not equal to 44, so that this is not the first 
	// block of data to be written to disk
	long fileSize = this.length();

	if (fileSize < headerLength) {
	    fileSize = headerLength;
	}

	// ChunkSize 4-7
	int chunkSize = (int)(fileSize + dataLength);

	// Example: a first 1000-byte add gives chunkSize 1044, RIFF size 1036 and data size 1000; a
	// further 500 bytes gives 1536 and 1500. The 8 excluded bytes are "RIFF" and this size field.
	writeIntToHeader(chunkSize - 8,4,4);

	// WAVE CHUNK
	headerBytes[8]  = 87; // W
	headerBytes[9]  = 65; // A
	headerBytes[10] = 86; //V
	headerBytes[11] = 69; //E

	// 'fmt' sub-chunk
	headerBytes[12] = 102;	// f
	headerBytes[13] = 109;	// m
	headerBytes[14] = 116;	// t
	headerBytes[15] = 32;       // ' '

	// 16 and format 1 are the PCM values of the fmt chunk.
	int subchunk1Size = 16;     // 4 bytes
	writeIntToHeader(subchunk1Size,16,4);

	int format        = 1;
	writeIntToHeader(format,20,2);

	int numChannels   = audioFormat.getChannels();

	// Any channel count other than 2 is written as 1.
	if (numChannels == 2) {
	    writeIntToHeader(2,22,2);
	} else {
	    writeIntToHeader(1,22,2);
	}

	int sampleRate    = (int)audioFormat.getSampleRate();

	writeIntToHeader(sampleRate,24,4);

	int bitsPerSample = audioFormat.getSampleSizeInBits();

	// Example: stereo 16-bit gives blockAlign 4; at 44100 Hz byteRate is 176400.
	int blockAlign = numChannels*bitsPerSample/8;
		
	int byteRate = sampleRate * blockAlign;

	writeIntToHeader(byteRate,28,4);

	writeIntToHeader(blockAlign,32,2);

	writeIntToHeader(bitsPerSample,34,2);

	// Data sub-chunk
	// "data"
	headerBytes[36] = 100; // d
	headerBytes[37] = 97;  // a
	headerBytes[38] = 116; // t 
	headerBytes[39] = 97;  // a
	int subchunk2Size = chunkSize - headerLength; // number bytes of data
	writeIntToHeader(subchunk2Size,40,4);
    }

	
    /**
     * A helper method writing an int into the header as 4/2 little-endian bytes
     * @param value The integer value desired to write into the head
     * @param startIndex The index of the starting byte within the header
     * @param byteCount Either 4 bytes or 2 bytes
     */
    private void writeIntToHeader(int value,int startIndex,int byteCount)
    {
	for (int i = 0;i < byteCount;i++) {
	    // Lowest byte first: 1036 (0x40C) is stored as 0x0C, 0x04, 0x00, 0x00.
	    headerBytes[i+startIndex] = (byte)(value>>(8*i) & 0xFF);
	}
    }

    /**
     * A helper method converting a byte array to an u_int
     * @param byteValue The byte array holding the u_int
     * @returns The value of the int in an ordinary integer
     */
    private static int byteArrayToInt(byte[] byteValue)
    {
	  int intValue = 0;
	  
	  if (byteValue.length == 2)
	      {
		  // The top byte is not masked, so the result keeps its sign; lengths other than 2 or 4
		  // give 0.
		  intValue = ((byteValue[1] << 8) | (byteValue[0] & 0xFF));
	      }
	  
	  if (byteValue.length == 4)
	      {
		  intValue = ((byteValue[3] << 24) |
			      ((byteValue[2] & 0xFF) << 16) |
			      ((byteValue[1] & 0xFF) << 8) | 
			      (byteValue[0] & 0xFF));
	      }
	  
	  return intValue;
    }

    private static void test()
    {
    }

    public static void main(String[] args)
    {
	test();
    }
}
