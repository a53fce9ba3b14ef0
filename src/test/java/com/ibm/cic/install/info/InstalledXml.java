package com.ibm.cic.install.info;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.rules.TemporaryFolder;

/**
 * Writes installed.xml files for the tests and points cic.appDataLocation at them.
 */
public class InstalledXml {

	public static final String HEAD = "<?xml version=\"1.0\"?>\n<?installInfo version=\"0.0.3\"?>\n"
			+ "<installInfo xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:installed=\"urn:installed\""
			+ " xsi:schemaLocation=\"urn:installed installed.xsd\">\n";

	public static final String TAIL = "</installInfo>\n";

	/** InstallInfoUtils caches by modification time alone, so every file gets a time of its own. */
	private static long time = 1500000000000L;

	/** Writes the text as installed.xml in a new folder and sets cic.appDataLocation to that folder. */
	public static File write(TemporaryFolder tmp, String text) throws IOException {
		File dir = tmp.newFolder();
		File file = new File(dir, InstallInfoUtils.INSTALLED_XML);
		Files.writeString(file.toPath(), text);
		file.setLastModified(time += 60000);
		System.setProperty(InstallInfoUtils.CIC_APP_DATA_LOCATION, dir.getPath());
		return file;
	}

	/** An installation manager location whose launcher property is the given path. */
	public static String self(String launcher) {
		return "<location id=\"im\" kind=\"self\" path=\"/opt/im\">"
				+ "<property name=\"agent.launcher\" value=\"" + launcher + "\"/>"
				+ "<package id=\"com.ibm.cic.agent\" kind=\"offering\" version=\"1.9.2\"/></location>\n";
	}

}
