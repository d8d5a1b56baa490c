package recorder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.filechooser.FileFilter;

/**
 * A filter for the file chooser: it shows the folders and the files
 * whose name ends in one of the added extensions, in any case.
 */
public class ExampleFileFilter extends FileFilter {

	private List extensions = new ArrayList();
	private String description;

	public void addExtension(String extension) {
		extensions.add("." + extension.toLowerCase());
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean accept(File file) {
		if(file.isDirectory())
			return true;
		String name = file.getName().toLowerCase();
		for(int i = 0; i < extensions.size(); i++) {
			if(name.endsWith((String)extensions.get(i)))
				return true;
		}
		return false;
	}

	public String getDescription() {
		return description;
	}
}
