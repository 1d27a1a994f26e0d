/*
 * Declares a contract for loading resources from URLs or base-relative paths, either as byte
 * arrays or as buffered streams, and for pulling single entries out of zip archives. It also
 * covers switching caching on or off and managing a background preload queue that can be started,
 * paused, resumed and stopped.
 */
package com.calbeza.io;

import java.io.BufferedInputStream;
import java.net.URL;

public interface IResourceProvider {
	public void setUseCaches(boolean useCache);
	public byte[] getResAsArray(URL url);
	public byte[] getResAsArray(URL url, boolean useCache);
	public byte[] getResAsArray(URL url, String path);
	public byte[] getResAsArray(URL url, String path, boolean useCache); 
	public byte[] getResAsArray(String path); 
	public byte[] getResFromZip(String zipArchive, String path);
	public byte[] getResFromZip(URL url, String zipArchive, String path);
	public BufferedInputStream getResAsStream(URL url, String path);
	public BufferedInputStream getResAsStream(String path);
	public BufferedInputStream getResAsStream(URL url);
	public byte[] getResFromZip(URL url, String zipArchive, String path, boolean useCache);
	public void stopPreloading();
	public void startPreloading();
	public void preloadResource(URL url, String path);
	public void preloadResource(String path);
	public void pausePreloader();
	public void resumePreloader();
}
