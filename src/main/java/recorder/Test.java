/*
 * Test.getSystemFormat walks the system's audio mixers and closes the first one it finds open,
 * while main runs it and then exits the JVM. A second class, test, plays tt.wav from the temporary
 * directory as an applet audio clip.
 */
package recorder;

import java.applet.Applet;
import java.applet.AudioClip;
import java.io.File;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Mixer;

public class Test {
    public static void getSystemFormat() {
	// Get the list of mixers on this system.

	Mixer.Info mixerInfo[] = AudioSystem.getMixerInfo();

	System.out.println("Checking...");

	for (int i = 0; i < mixerInfo.length; i++) {

	    Mixer mixer  = AudioSystem.getMixer(mixerInfo[i]);

	    if (mixer.isOpen()) {
		mixer.close();
		// Leaves the loop after one close, so any later open mixers stay open.
		break;
	    }
	}
    }

    public static void main(String [] args) {
	test();
	System.exit(0);
    }

    public static void test() {
	getSystemFormat();
    }
}

class test {
    public static void main(String[] args) 
    {	
	String tempDirectory = System.getProperty("java.io.tmpdir");

	File file = new File(tempDirectory,"tt.wav");

	if (file != null) {
	    try {
		System.out.println(file.toURL().toString());

		AudioClip clip = Applet.newAudioClip( file.toURL() );

		System.out.println(clip.toString());

		// If building the URL or playing fails, the empty catch below discards the exception and
		// prints nothing.
		clip.play();
	    } catch(Exception e) {
	    }
	}
    }
}
