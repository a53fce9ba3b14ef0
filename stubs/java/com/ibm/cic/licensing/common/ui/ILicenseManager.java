/*
 * Stand-in for the licensing host's own library, which no registry serves: only the members that
 * this plug-in implements.
 */
package com.ibm.cic.licensing.common.ui;

import com.ibm.cic.licensing.common.util.LicenseInfoData;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Shell;

/**
 * What the licensing host calls to have a licence applied or an offering uninstalled or modified.
 */
public interface ILicenseManager {
	
	void applyLicense(LicenseInfoData licInfo) throws CoreException;
	
	void unInstall(LicenseInfoData licInfo, boolean isUninstall) throws CoreException;
	
	void launchManager() throws CoreException;
	
	void setOwnerShell(Shell shell);

}
