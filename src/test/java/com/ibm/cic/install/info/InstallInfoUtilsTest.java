/*
 * Checks InstallInfoUtils against installed.xml files that InstalledXml writes into temporary
 * folders. Each write points cic.appDataLocation at a fresh folder, so the no-argument
 * getInstallInfo, the installation manager lookups and getCurrentLocation all read the file
 * written last. Failing calls run inside a Job and go through messages, which flattens the
 * CoreException's status into a list with the parent message first and then each child's. System
 * properties are process-wide, so clearProperties resets them after every test to keep one test's
 * folder or install location from reaching the next.
 */
package com.ibm.cic.install.info;

import static com.ibm.cic.install.info.InstalledXml.HEAD;
import static com.ibm.cic.install.info.InstalledXml.TAIL;
import static com.ibm.cic.install.info.InstalledXml.self;
import static com.ibm.cic.install.info.InstalledXml.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InstallInfoUtilsTest {

	/**
	 * Accepts every location, so getLocations returns all of them in document order.
	 */
	private static final ILocationFilter ALL = new ILocationFilter() {
		public boolean accept(ILocation location) {
			return true;
		}
	};

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void clearProperties() {
		System.clearProperty(InstallInfoUtils.CIC_APP_DATA_LOCATION);
		System.clearProperty("PRODUCT_INSTALL_LOCATION");
	}

	/** Runs the job and returns the messages of the status it throws, the parent's first. */
	private static List messages(Job job) {
		// The job must throw; if it returns, fail raises an AssertionError, so the return of null
		// after it only satisfies the compiler. Every status reported this way must have ERROR
		// severity.
		try {
			job.run();
		} catch (CoreException e) {
			List result = new ArrayList();
			IStatus status = e.getStatus();
			assertEquals(IStatus.ERROR, status.getSeverity());
			result.add(status.getMessage());
			IStatus[] children = status.getChildren();
			for (int i = 0; i < children.length; i++) {
				result.add(children[i].getMessage());
			}
			return result;
		}
		fail("no CoreException");
		return null;
	}

	private interface Job {
		void run() throws CoreException;
	}

	/**
	 * Checks only the parent message, at index 0, and ignores any child statuses.
	 */
	private static void assertFails(String message, Job job) {
		assertEquals(message, messages(job).get(0));
	}

	@Test
	public void readsLocationsPackagesAndPropertiesInOrder() throws Exception {
		// Property a appears twice on location p, so the later value 2 must win; the feature's
		// version is a single space, which must read as no version at all, and the feature sits
		// inside the offering package rather than directly in the location.
		File file = write(tmp, HEAD + "<property name=\"root\" value=\"r\"/>\n"
				+ "<location id=\"p\" kind=\"product\" path=\"/opt/p\"><property name=\"a\" value=\"1\"/>"
				+ "<property name=\"a\" value=\"2\"/>"
				+ "<package id=\"o\" kind=\"offering\" name=\"Offering\" version=\"2.0.1.v1\">"
				+ "<package id=\"f\" kind=\"feature\" version=\" \"><property name=\"x\" value=\"y\"/></package></package>"
				+ "<package id=\"fix\" kind=\"fix\"/></location>\n"
				+ "<location id=\"l\" kind=\"license\" path=\"/opt/l\"/>\n" + TAIL);
		IInstallInfo info = InstallInfoUtils.getInstallInfo(file);
		assertEquals("r", info.getProperty("root"));
		ILocation[] locations = info.getLocations(ALL);
		assertEquals(2, locations.length);
		assertEquals("l", locations[1].getId());
		ILocation product = locations[0];
		assertEquals("product", product.getKind());
		assertEquals("/opt/p", product.getPath());
		assertEquals("2", product.getProperty("a"));
		// A property that is absent gives the default when one is passed, and null otherwise.
		assertEquals("none", product.getProperty("b", "none"));
		assertNull(product.getProperty("b"));
		IPackage[] packages = product.getPackages();
		assertEquals(2, packages.length);
		assertEquals("Offering", packages[0].getName());
		assertEquals("2.0.1.v1", packages[0].getVersion().toString());
		assertEquals("fix", packages[1].getId());
		IPackage feature = packages[0].getPackages()[0];
		assertEquals("feature", feature.getKind());
		assertNull(feature.getVersion());
		assertEquals("y", feature.getProperty("x"));
	}

	@Test
	public void everyFaultIsReportedInOneException() throws Exception {
		// One file with thirteen faults: a wrong version in the processing instruction, an unknown
		// root attribute, two missing root attributes, an extra attribute, stray text, a nested
		// location, a package with no kind and a bad version, a property with no value that holds
		// a child, and two elements not allowed at the root. Parsing must go on past each one so
		// that all of them are collected.
		final File file = write(tmp, "<?xml version=\"1.0\"?><?installInfo version=\"0.0.2\"?>"
				+ "<installInfo xmlns:xsi=\"x\" other=\"o\">"
				+ "<location id=\"a\" kind=\"self\" path=\"/a\" extra=\" e \">text"
				+ "<location id=\"b\" kind=\"self\" path=\"/b\"/>"
				+ "<package id=\"p\" version=\"1.x.y.z\"/><property name=\"n\"><property name=\"m\" value=\"v\"/></property></location>"
				+ "<package id=\"q\" kind=\"offering\"/><bogus b=\"1\"/></installInfo>");
		List messages = messages(new Job() {
			public void run() throws CoreException {
				InstallInfoUtils.getInstallInfo(file);
			}
		});
		// The parent message names the file by its canonical path.
		assertEquals("Errors occurred while parsing the install info file " + file.getCanonicalPath() + ".", messages.get(0));
		// The extra attribute is written as " e " but must be reported trimmed, as e.
		String[] expected = {
				"Expected install info version 0.0.3, found 0.0.2.",
				"Unexpected attribute in element installInfo: other=\"o\"",
				"Element installInfo is missing the required attribute xmlns:installed.",
				"Element installInfo is missing the required attribute xsi:schemaLocation.",
				"Unexpected attribute in element location: extra=\"e\"",
				"Unexpected text in element location: text",
				"Unexpected element in location: <location id=\"b\" kind=\"self\" path=\"/b\">",
				"Element package is missing the required attribute kind.",
				"Illegal value for attribute version of element package: \"1.x.y.z\"",
				"Element property is missing the required attribute value.",
				"Unexpected element in property: <property name=\"m\" value=\"v\">",
				"Unexpected element in installInfo: <package id=\"q\" kind=\"offering\">",
				"Unexpected element in installInfo: <bogus b=\"1\">",
		};
		// Thirteen children plus the parent; the count rules out extra messages, while contains
		// leaves their order unchecked.
		assertEquals(expected.length + 1, messages.size());
		for (int i = 0; i < expected.length; i++) {
			assertTrue(expected[i], messages.contains(expected[i]));
		}
	}

	@Test
	public void malformedMissingOrUnversionedFilesFail() throws Exception {
		final File malformed = write(tmp, HEAD + "<location id=\"a\"");
		List messages = messages(new Job() {
			public void run() throws CoreException {
				InstallInfoUtils.getInstallInfo(malformed);
			}
		});
		// A fatal error is reported by the handler and again as the exception that stopped the parse.
		assertEquals(3, messages.size());
		assertTrue((String) messages.get(1), ((String) messages.get(1)).startsWith("4:17: "));
		// There is no installInfo processing instruction, so the version is reported as 0.0.0;
		// index 1 is the first child status.
		final File unversioned = write(tmp, "<installInfo xmlns:xsi=\"x\" xmlns:installed=\"i\" xsi:schemaLocation=\"s\"/>");
		assertEquals("Expected install info version 0.0.3, found 0.0.0.", messages(new Job() {
			public void run() throws CoreException {
				InstallInfoUtils.getInstallInfo(unversioned);
			}
		}).get(1));
		// The new folder holds no installed.xml, so the shared read fails with the parent and
		// exactly one child.
		System.setProperty(InstallInfoUtils.CIC_APP_DATA_LOCATION, tmp.newFolder().getPath());
		assertEquals(2, messages(new Job() {
			public void run() throws CoreException {
				InstallInfoUtils.getInstallInfo();
			}
		}).size());
	}

	@Test
	public void sharedReadIsCachedUntilTheFileChanges() throws Exception {
		// HEAD followed directly by TAIL is a file with no locations.
		File file = write(tmp, HEAD + TAIL);
		IInstallInfo first = InstallInfoUtils.getInstallInfo();
		// A second read of the unchanged file must return the cached instance itself.
		assertSame(first, InstallInfoUtils.getInstallInfo());
		assertEquals(file, InstallInfoUtils.getInstallInfoFile());
		// The rewrite lands in a new folder with a later modification time, and the next read must
		// parse it anew and see its one location.
		write(tmp, HEAD + "<location id=\"p\" kind=\"product\" path=\"/p\"/>" + TAIL);
		IInstallInfo second = InstallInfoUtils.getInstallInfo();
		assertNotSame(first, second);
		assertEquals(1, second.getLocations(ALL).length);
		// With the property gone, the file cannot be located at all.
		System.clearProperty(InstallInfoUtils.CIC_APP_DATA_LOCATION);
		assertFails("The system property cic.appDataLocation is not set, so the install info file cannot be found.", new Job() {
			public void run() throws CoreException {
				InstallInfoUtils.getInstallInfo();
			}
		});
	}

	@Test
	public void installationManagerLocationPackageAndLauncher() throws Exception {
		File launcher = tmp.newFile("launcher");
		// The product location ahead of the self location must not be taken for the installation
		// manager; launcher is created by newFile, so the path exists and can be read.
		write(tmp, HEAD + "<location id=\"p\" kind=\"product\" path=\"/p\"/>" + self(launcher.getPath()) + TAIL);
		assertEquals("im", InstallInfoUtils.getInstallationManagerLocation().getId());
		// self gives the installation manager package the version 1.9.2.
		assertEquals("1.9.2", InstallInfoUtils.getInstallationManagerPackage().getVersion().toString());
		assertEquals(launcher.getPath(), InstallInfoUtils.getInstallationManagerLauncherPath());
	}

	@Test
	public void installationManagerLookupsNeedExactlyOneMatch() throws Exception {
		Job launcher = new Job() {
			public void run() throws CoreException {
				InstallInfoUtils.getInstallationManagerLauncherPath();
			}
		};
		// Each write below replaces the file that the launcher lookup reads. The cases are no self
		// location, then two of them, then one whose only package is not the installation
		// manager's, then a blank launcher path, and finally a path to nothing.
		write(tmp, HEAD + TAIL);
		assertFails("The install info does not hold exactly one installation manager location.", launcher);
		write(tmp, HEAD + self("/a") + self("/b") + TAIL);
		assertFails("The install info does not hold exactly one installation manager location.", launcher);
		write(tmp, HEAD + "<location id=\"im\" kind=\"self\" path=\"/im\"><property name=\"agent.launcher\" value=\"/a\"/>"
				+ "<package id=\"other\" kind=\"offering\"/></location>" + TAIL);
		assertFails("The installation manager location does not hold exactly one installation manager package.", launcher);
		write(tmp, HEAD + self(" ") + TAIL);
		// A launcher value of a single space counts as no agent.launcher property at all.
		assertFails("The installation manager location has no agent.launcher property.", launcher);
		// missing is never created, so the launcher check fails on it.
		String missing = new File(tmp.getRoot(), "missing").getPath();
		write(tmp, HEAD + self(missing) + TAIL);
		assertFails("The installation manager launcher " + missing + " is missing or cannot be read.", launcher);
	}

	@Test
	public void currentLocationMatchesCanonicalPaths() throws Exception {
		File product = tmp.newFolder("product");
		File eclipse = tmp.newFolder("eclipse");
		// The product location is written as product/sub/.., and the existingEclipse location's
		// path is the product path with 2 appended. So p must match the canonical product path,
		// and e, whose path only starts with it, must not.
		write(tmp, HEAD + self("/a")
				+ "<location id=\"p\" kind=\"product\" path=\"" + product.getPath() + "/sub/..\"/>"
				+ "<location id=\"e\" kind=\"existingEclipse\" path=\"" + product.getPath() + "2\">"
				+ "<property name=\"eclipseLocation\" value=\"" + eclipse.getPath() + "\"/></location>" + TAIL);
		System.setProperty("PRODUCT_INSTALL_LOCATION", product.getCanonicalPath());
		assertEquals("p", InstallInfoUtils.getCurrentLocation().getId());
		// Now e's own path is the product folder, yet the lookup still finds no match, so an
		// existingEclipse location is not matched by its path.
		write(tmp, HEAD + "<location id=\"e\" kind=\"existingEclipse\" path=\"" + product.getPath() + "\">"
				+ "<property name=\"eclipseLocation\" value=\"" + eclipse.getPath() + "\"/></location>" + TAIL);
		assertFails("The install info does not hold exactly one location for the current install location.", new Job() {
			public void run() throws CoreException {
				InstallInfoUtils.getCurrentLocation();
			}
		});
		// Matching goes through e's eclipseLocation property instead.
		System.setProperty("PRODUCT_INSTALL_LOCATION", eclipse.getCanonicalPath());
		assertEquals("e", InstallInfoUtils.getCurrentLocation().getId());
	}

}
