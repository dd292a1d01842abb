/*
 * Mutable holder for one update: a diff source (url, size and token), a full package source
 * (altUrl and altSize), and the resulting localPath.
 */
package com.ixbevan.diff.obfuscated;

public final class PatchTask {
	
	public static String TAG = "IXPackBean";
	
	public boolean checked = false;
	
	public String versionName = "";
	public boolean forceUpdate = false;
	public boolean silent = false;
	
	// Diff.
	public String token = "";
	public String url = "";
	/**
	 * -1 means there is no diff, because DownloadTask checks for size > 0.
	 */
	public int size = -1;
	
	// Pack.
	public String altUrl = "";
	public int altSize = -1;
	
	// Result.
	public String localPath = "";
}
