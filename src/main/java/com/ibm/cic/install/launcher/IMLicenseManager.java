/*
 * Bridges the licensing library's callbacks to InstallationManagerLauncher, logging each
 * apply-license or uninstall request before delegating it; the manager-launch and owner-shell
 * hooks do nothing.
 */
package com.ibm.cic.install.launcher;

import com.ibm.cic.licensing.common.ui.ILicenseManager;
import com.ibm.cic.licensing.common.util.LicenseInfoData;
import com.ibm.cic.licensing.common.util.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Shell;

public class IMLicenseManager implements ILicenseManager {
	public void applyLicense(LicenseInfoData licInfo) throws CoreException {
		Logger.logNtrace("Launch Installation Manager to Apply License");
			// The license data is ignored here; the launcher is started without it.
			InstallationManagerLauncher.runApplyLicense();
	}
	
	public void unInstall(LicenseInfoData licInfo, boolean isUninstall ) throws CoreException {		
			Logger.logNtrace("Launch Installation Manager to Uninstall offeringid=" + licInfo.getOfferingID());
			// licInfo must be non-null because its offering ID is read for both the log line and
			// the launcher call.
			InstallationManagerLauncher.runUninstall(licInfo.getOfferingID(), isUninstall);
	}

	public void launchManager() throws CoreException {
		
	}

	public void setOwnerShell(Shell shell) {
		
	}
}
