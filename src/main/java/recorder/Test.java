package recorder;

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
