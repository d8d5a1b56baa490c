package recorder;

import java.applet.Applet;
import java.applet.AudioClip;
import java.io.File;

public class test {
    public static void main(String[] args) 
    {	
	String tempDirectory = System.getProperty("java.io.tmpdir");

	File file = new File(tempDirectory,"tt.wav");

	if (file != null) {
	    try {
		System.out.println(file.toURL().toString());

		AudioClip clip = Applet.newAudioClip( file.toURL() );

		System.out.println(clip.toString());

		clip.play();
	    } catch(Exception e) {
	    }
	}
    }
}
