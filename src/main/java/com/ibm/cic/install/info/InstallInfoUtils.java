/*
 * Loads the installed.xml file in the directory named by the cic.appDataLocation system property
 * and answers lookups against it: the self location, the com.ibm.cic.agent package inside it, that
 * location's agent.launcher path, and the location matching the running install directory. The
 * parsed model and each lookup result are cached in static fields. getInstallInfo reloads the file
 * and clears every cached lookup when its modification time changes or is zero, and each lookup
 * calls it first, so a changed file resets the lookups before they are answered. The cached
 * lookups are static synchronized methods, so they share one lock with the reload, and they report
 * failures as CoreException.
 */
package com.ibm.cic.install.info;

import com.ibm.cic.install.info.internal.InstallInfoParser;
import com.ibm.cic.install.info.internal.Messages;
import com.ibm.cic.install.launcher.internal.Activator;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.service.datalocation.Location;
import org.eclipse.osgi.util.NLS;

public class InstallInfoUtils {
	
	public static final String INSTALLATION_MANAGER_PACKAGE_ID = "com.ibm.cic.agent"; //$NON-NLS-1$
	
	public static final String AGENT_LAUNCHER_PROPERTY = "agent.launcher"; //$NON-NLS-1$
	
	public static final String CIC_APP_DATA_LOCATION = "cic.appDataLocation"; //$NON-NLS-1$
	
	public static final String INSTALLED_XML = "installed.xml"; //$NON-NLS-1$
	
	/**
	 * Modification time at the last load; File.lastModified gives 0 when the file is missing or on
	 * an I/O error, which forces a reload on every call.
	 */
	private static long lastModified = 0;
	private static IInstallInfo installInfo = null;
	private static ILocation imLocation = null;
	private static IPackage imPackage = null;
	private static String imLauncherPath = null;
	private static ILocation currentLocation = null;
	
	public static synchronized IInstallInfo getInstallInfo() throws CoreException {
		File installInfoFile = getInstallInfoFile();
		long lm = installInfoFile.lastModified();
		// Example: loaded at time 1000 and rewritten at 2000, lm is 2000 and everything reloads;
		// an unchanged 1000 reuses the cache.
		if (installInfo == null || lm == 0 || lm != lastModified) {
			// Reload install info, its definitions, and clear cached values
			lastModified = lm;
			// Cleared before parsing, so a failed parse leaves installInfo null and the next call
			// retries even with the same timestamp.
			installInfo = null;
			imLocation = null;
			imPackage = null;
			imLauncherPath = null;
			currentLocation = null;
			installInfo = getInstallInfo(installInfoFile);
		}
		return installInfo;
	}
	
	/**
	 * Uses a fresh parser and leaves the cache alone; any non-OK result, warnings alone included,
	 * is thrown with the parser's MultiStatus.
	 */
	public static IInstallInfo getInstallInfo(File installInfoFile) throws CoreException {
		InstallInfoParser parser = new InstallInfoParser();
		IStatus status = parser.parse(installInfoFile);
		if (!status.isOK()) {
			throw new CoreException(status);
		}
		return parser.getInstallInfo();
	}
	
	public static synchronized ILocation getInstallationManagerLocation() throws CoreException {
		IInstallInfo info = getInstallInfo();
		if (imLocation == null) {
			// Only self locations pass, and exactly one must exist; zero or several both fail.
			ILocationFilter locationFilter = new ILocationFilter() {
				public boolean accept(ILocation location) {
					return ILocation.SELF_KIND.equals(location.getKind());
				}
			};
			ILocation[] locations = info.getLocations(locationFilter);
			if (locations.length != 1) {
				throw newCoreException(Messages.InstallInfoUtils_missingImLocation);
			}
			imLocation = locations[0];
		}
		return imLocation;
	}
	
	public static synchronized IPackage getInstallationManagerPackage() throws CoreException {
		ILocation imLoc = getInstallationManagerLocation();
		if (imPackage == null) {
			// Exactly one package with this id must sit in the self location.
			IPackageFilter packageFilter = new IPackageFilter() {
				public boolean accept(IPackage pkg) {
					return INSTALLATION_MANAGER_PACKAGE_ID.equals(pkg.getId());
				}
			};
			IPackage[] packages = imLoc.getPackages(packageFilter);
			if (packages.length != 1) {
				throw newCoreException(Messages.InstallInfoUtils_missingImPackage);
			}
			imPackage = packages[0];
		}
		return imPackage;
	}
	
	public static synchronized String getInstallationManagerLauncherPath() throws CoreException {
		ILocation imLoc = getInstallationManagerLocation();
		if (imLauncherPath == null) {
			// Called only for its check: no launcher path is accepted unless the agent package
			// exists.
			getInstallationManagerPackage();
			String path = imLoc.getProperty(AGENT_LAUNCHER_PROPERTY);
			// A null or blank property fails; otherwise the path must name an existing, readable
			// regular file, so a directory fails too.
			if (path == null || path.trim().length() == 0) {
				throw newCoreException(Messages.InstallInfoUtils_missingImLauncherPath);
			}
			File file = new File(path);
			if (!file.isFile() || !file.canRead()) {
				String msg = NLS.bind(Messages.InstallInfoUtils_missingImLauncher, path);
				throw newCoreException(msg);
			}
			imLauncherPath = path;
		}
		return imLauncherPath;
	}
	
	public static synchronized ILocation getCurrentLocation() throws CoreException {
		IInstallInfo info = getInstallInfo();
		if (currentLocation == null) {
			final String installLocation = getInstallLocation();
			ILocationFilter locationFilter = new ILocationFilter() {
				public boolean accept(ILocation location) {
					String path;
					// For existingEclipse locations the eclipseLocation property is compared
					// instead of the path; both sides are canonical, so /opt/x/../app matches
					// /opt/app when no links are involved.
					if (ILocation.EXISTING_ECLIPSE_KIND.equals(location.getKind())) {
						path = location.getProperty("eclipseLocation"); //$NON-NLS-1$
					} else {
						path = location.getPath();
					}
					path = getCanonicalPath(path);
					return installLocation.equals(path);
				}
			};
			ILocation[] locations = info.getLocations(locationFilter);
			if (locations.length != 1) {
				throw newCoreException(Messages.InstallInfoUtils_missingInstallLocation);
			}
			currentLocation = locations[0];
		}
		return currentLocation;
	}
	
	/**
	 * Determines install info file.  Does not check its existence.
	 * @return install info file (not a canonical path)
	 * @throws CoreException
	 */
	public static File getInstallInfoFile() throws CoreException {
		String loc = System.getProperty(CIC_APP_DATA_LOCATION);
		if (loc == null) {
			throw newCoreException(NLS.bind(Messages.InstallInfoUtils_missingCicAppDataLocation, CIC_APP_DATA_LOCATION));
		}
		
		// Example: cic.appDataLocation=/var/im gives /var/im/installed.xml.
		return new File(loc, INSTALLED_XML);
	}
	
	/**
	 * Returns the canonical path for the given path.
	 * @param path
	 * @return the canonical path, or original path if it cannot be determined.
	 */
	private static String getCanonicalPath(String path) {
		File file = new File(path);
		try {
			return file.getCanonicalPath();
		} catch (IOException e) {}
		return file.getPath();
	}
	
	/**
	 * Returns the current install location: the canonical path of the PRODUCT_INSTALL_LOCATION
	 * system property if set, otherwise that of the platform install location.
	 */
	private static String getInstallLocation() throws CoreException {
		// Canonicalized like the location paths that it is compared with.
		String locProp = System.getProperty("PRODUCT_INSTALL_LOCATION"); //$NON-NLS-1$
		if (locProp != null) {
			return getCanonicalPath(locProp);
		}
		// Reached only without the system property; a null location or URL ends in an error.
		Location location = Platform.getInstallLocation();
		if (location != null) {
			URL installURL = location.getURL();
			if (installURL != null) {
				// Example: file:/opt/app/ gives /opt/app/, then /opt/app once the trailing
				// separator is removed.
				IPath path = new Path(installURL.getFile()).removeTrailingSeparator();
				return getCanonicalPath(path.toOSString());
			}
		}
		throw newCoreException(Messages.InstallInfoUtils_noInstallLocation);
	}
	
	private static CoreException newCoreException(String msg) {
		return newCoreException(msg, null);
	}

	private static CoreException newCoreException(String msg, Throwable t) {
		// The status code is ERROR as well as the severity; the cause may be null.
		IStatus status = new Status(IStatus.ERROR, Activator.getPluginId(), IStatus.ERROR, msg, t);
		return new CoreException(status);
	}
	
	private InstallInfoUtils() {}
	
}
