package com.ibm.cic.install.launcher;

import com.ibm.cic.install.info.InstallInfoUtils;
import com.ibm.cic.install.launcher.internal.Activator;

import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Starts the installation manager's launcher as a process of its own, sharing this process's
 * output, and does not wait for it to end.
 */
public class InstallationManagerLauncher {
	
	public static void runApplyLicense() throws CoreException {
		start(new String[] { InstallInfoUtils.getInstallationManagerLauncherPath(), "-manageLicenses" }); //$NON-NLS-1$
	}

	/**
	 * Uninstalls the offering when isUninstall is true, else modifies it.
	 */
	public static void runUninstall(String offeringId, boolean isUninstall) throws CoreException {
		String action = isUninstall ? "-uninstall" : "-modify"; //$NON-NLS-1$ //$NON-NLS-2$
		start(new String[] { InstallInfoUtils.getInstallationManagerLauncherPath(), action, offeringId });
	}

	private static void start(String[] command) throws CoreException {
		try {
			new ProcessBuilder(command).inheritIO().start();
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, Activator.getPluginId(), e.getMessage(), e));
		}
	}

	private InstallationManagerLauncher() {}

}
