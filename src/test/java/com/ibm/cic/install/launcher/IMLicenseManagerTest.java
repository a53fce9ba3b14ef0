/*
 * Runs IMLicenseManager through the ILicenseManager interface against a shell script that records
 * the arguments it is started with. writeLauncher writes the script and an installed.xml naming it
 * before every test. Because the launcher is started without waiting for it, launchedWith polls
 * for the file the script writes.
 */
package com.ibm.cic.install.launcher;

import static com.ibm.cic.install.info.InstalledXml.HEAD;
import static com.ibm.cic.install.info.InstalledXml.TAIL;
import static com.ibm.cic.install.info.InstalledXml.self;
import static com.ibm.cic.install.info.InstalledXml.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.cic.install.info.InstallInfoUtils;
import com.ibm.cic.licensing.common.ui.ILicenseManager;
import com.ibm.cic.licensing.common.util.LicenseInfoData;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IMLicenseManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File launcher;
	private File args;
	private ILicenseManager manager = new IMLicenseManager();

	/** A launcher that records its arguments in a file, and an installed.xml that names it. */
	@Before
	public void writeLauncher() throws Exception {
		launcher = tmp.newFile("launcher.sh");
		args = new File(tmp.getRoot(), "args");
		// The script writes to a .tmp file and then renames it, so args appears only once it is
		// complete and launchedWith never reads a half-written line.
		Files.writeString(launcher.toPath(), "#!/bin/sh\necho \"$@\" > " + args + ".tmp && mv " + args + ".tmp " + args + "\n");
		assertTrue(launcher.setExecutable(true));
		write(tmp, HEAD + self(launcher.getPath()) + TAIL);
	}

	@After
	public void clearProperty() {
		System.clearProperty(InstallInfoUtils.CIC_APP_DATA_LOCATION);
	}

	private String launchedWith() throws Exception {
		// Waits for up to 100 polls of 100 ms, about ten seconds; if args still does not exist
		// after that, readString throws and the test fails.
		for (int i = 0; i < 100 && !args.exists(); i++) {
			Thread.sleep(100);
		}
		return Files.readString(args.toPath()).trim();
	}

	@Test
	public void applyLicenseStartsTheLauncherToManageLicenses() throws Exception {
		// The launcher gets no offering id here, so its only argument is -manageLicenses.
		manager.applyLicense(new LicenseInfoData("com.example.offering"));
		assertEquals("-manageLicenses", launchedWith());
	}

	@Test
	public void unInstallStartsTheLauncherToUninstall() throws Exception {
		manager.unInstall(new LicenseInfoData("com.example.offering"), true);
		assertEquals("-uninstall com.example.offering", launchedWith());
	}

	@Test
	public void unInstallWithoutUninstallStartsTheLauncherToModify() throws Exception {
		manager.unInstall(new LicenseInfoData("com.example.offering"), false);
		assertEquals("-modify com.example.offering", launchedWith());
	}

	@Test
	public void aLauncherThatCannotStartFails() throws Exception {
		// Without the execute bit, ProcessBuilder.start throws an IOException, which must come
		// back as a CoreException carrying the launcher plug-in's id.
		assertTrue(launcher.setExecutable(false));
		try {
			manager.applyLicense(new LicenseInfoData("com.example.offering"));
			fail("no CoreException");
		} catch (CoreException e) {
			assertEquals(IStatus.ERROR, e.getStatus().getSeverity());
			assertEquals("com.ibm.cic.install.launcher", e.getStatus().getPlugin());
		}
	}

}
