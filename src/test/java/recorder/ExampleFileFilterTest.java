/*
 * Checks that ExampleFileFilter accepts folders and the added extension in any letter case, and
 * rejects other extensions.
 */
package recorder;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class ExampleFileFilterTest {

	@Test
	public void acceptsFoldersAndItsExtensionInAnyCase() {
		ExampleFileFilter filter = new ExampleFileFilter();
		filter.addExtension("wav");
		assertTrue(filter.accept(new File("a.wav")));
		assertTrue(filter.accept(new File("B.WAV")));
		// The temporary directory passes by the folder rule alone, since its name has no .wav
		// ending.
		assertTrue(filter.accept(new File(System.getProperty("java.io.tmpdir"))));
		assertFalse(filter.accept(new File("c.txt")));
	}
}
