package com.jalrator.msecure.util;

import java.io.File;
import java.io.FilenameFilter;

public class XMLBacupFileFilter implements FilenameFilter{

	@Override
	public boolean accept(File directory, String name) {
		boolean returnBool;
		// Accepts .mscx and .msim files with any of the three prefixes, including the one with a leading
		// space.
		if((name.startsWith("auto-backup_") || name.startsWith("mSecureAutoBackup_") || name.startsWith(" mSecureAutoBackup_")) && (name.endsWith(".mscx") || name.endsWith(".msim"))){
			returnBool = true;
		}else{
			returnBool = false;
		}
		return returnBool;
	}

}
