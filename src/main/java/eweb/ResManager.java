package eweb;

import com.calbeza.io.IResourceProvider;

import java.applet.Applet;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Process-wide resource loader shared through a static instance. It holds a byte cache and a
 * background preload queue.
 */
public class ResManager implements IResourceProvider, Runnable{
	
	private static ResManager m_this;
	private URL m_urlCurAppCB;
	
	private Vector m_vcPreloadList;
	private Thread m_prThrd;
	
	private boolean m_bReleaseOnStop = true;
	
	private Hashtable m_htCache; 
	private int m_iInCache;
	
	private boolean m_bUseURLCache = true;
	// Maximum of cached data
	private final int MAX_CACHE = 100000;
	
	/** Hints to the connection whether caches should be used or not.*/
	public void setUseCaches(boolean b){
		m_bUseURLCache = b;
	}
	
	/**Retrieves data from URL resource and return it as a byte array
	 * @param urlRes
	 * @return Resource as a byte array
	 */
	public byte[] getResAsArray(URL urlRes){
		return getResAsArray(urlRes, true);
	}
	
	/**
	 * Cache keys are the lowercased URL string, so URLs differing only in case share one entry.
	 * Returns null on a connect or read failure.
	 */
	public byte[] getResAsArray(URL urlRes, boolean bCache){
		byte[] arbyArray=null;
		
		if( bCache ){
			arbyArray = (byte[])m_htCache.get( urlRes.toString().toLowerCase() );
			
			if (arbyArray != null)return arbyArray;
		}
		
		FilterInputStream fis = getResAsStream(urlRes);
		
		if(fis==null)return null;
		
		ByteArrayOutputStream bos= new ByteArrayOutputStream(4096);
		byte buffer[] = new byte[4096];
		int n;
		
		try{
			do{
				n = fis.read(buffer);
				if (n!= -1)bos.write(buffer, 0, n); 
			}while (n != -1);
		}catch(IOException e){
			e.printStackTrace();
			return null;
		}finally{
			try {
				fis.close();
			}catch(IOException ie){}
		}
		
		arbyArray = bos.toByteArray();
		
		// A resource that would push the total past MAX_CACHE is returned but not stored. Example:
		// 95000 cached plus 6000 new is skipped.
		if ( bCache && (m_iInCache+arbyArray.length)<=MAX_CACHE){
			m_htCache.put(urlRes.toString().toLowerCase(), arbyArray);
			m_iInCache += arbyArray.length; 
		}
		return arbyArray; 
	}

	/**Retrieves data from URL resource and return it as a byte array
	 * @param uBase base of URL 
	 * @param path relative path to resource
	 * @return Resource as a byte array
	 */
	public byte[] getResAsArray(URL uBase, String path){
		return getResAsArray(uBase, path, true);
	}

	public byte[] getResAsArray(URL uBase, String path, boolean bCache){ 
		byte[] arbyRes;
		URL u;
		try {
			u = new URL(uBase,path);
    		arbyRes = getResAsArray(u,bCache);
		}catch ( MalformedURLException murle){
			murle.printStackTrace();
			return null;
		}
		
		return arbyRes;
		
	}
	
	public byte[] getResAsArray(String path){
		return getResAsArray(m_urlCurAppCB, path);
	}

	public byte[] getResFromZip(String sArchive, String sPath){
		return getResFromZip(m_urlCurAppCB, sArchive, sPath);
	}
	
	/**Retrieves data from URL resource and get the specified by path resource from the zip archive.
	 * By default caching is used.
	 * @param uBase base URL
	 * @param archive relative path to zip archive
	 * @param path relative path to resource in the archive
	 * @return null if no such archive or path in the archive 
	 */
	public byte[] getResFromZip(URL uBase, String archive, String path){
		return getResFromZip(uBase, archive, path, true);
	}
	
	public BufferedInputStream getResAsStream(URL uBase, String relPath){
		try{
			URL u = new URL(uBase, relPath);
			return getResAsStream(u);
		}catch(MalformedURLException e){
			e.printStackTrace();
			return null;
		}
	}

	public BufferedInputStream getResAsStream(String spec){
		return getResAsStream(m_urlCurAppCB, spec);
	}
		
	/**
	 * Returns null, rather than throwing, when the URL is null or cannot be opened.
	 */
	public BufferedInputStream getResAsStream(URL url){
		if(url == null)
			return null;

		BufferedInputStream biRes=null;
		URLConnection urlc = null;
		InputStream is = null;
		try{
			urlc = url.openConnection();
			urlc.setUseCaches( m_bUseURLCache );

			is = urlc.getInputStream();
			
		}catch(IOException e){
			e.printStackTrace();
			is = null;
		}finally{

			if (is!=null){
				biRes = new BufferedInputStream(is);
			}
		}
		return biRes;
	} // getResAsStream

	/**Retrieves data from URL resource from the zip archive.
	 * 
	 * @param uBase
	 * @param archive relative path to zip archive
	 * @param path relative path to resource in the archive
	 * @param bCache if true try to get resource from cache. If when getting the archive or resource cache fails use stream based metod  getResAsStream. 
	 * @return null if no such archive or path in the archive
	 */
	public byte[] getResFromZip(URL uBase, String archive, String path, boolean bCache){  
		// With bCache, the whole archive is cached as one entry, not the extracted file.
		byte[] arbyRes = null;
		FilterInputStream bisIn = null;

		if ( bCache ){
			byte[] arbyArch = getResAsArray(uBase, archive, true);
			if (arbyArch != null){
				bisIn = new BufferedInputStream(new ByteArrayInputStream(arbyArch) );
			}
		}else{
			bisIn = getResAsStream(uBase, archive);
		}
				
		if(bisIn == null)
			return null;
		
		// The lowercased path must equal the entry name exactly, so archive entries need lowercase
		// names. If several entries match, the last one wins.
		String natPath = path.toLowerCase();
		ZipInputStream zis = new ZipInputStream(bisIn);
		ZipEntry zEntry;
		ByteArrayOutputStream bos;
		int n;
		try{
			while  ( (zEntry = zis.getNextEntry()) != null ){
				if ( zEntry.getName().equals(natPath) ){
					bos= new ByteArrayOutputStream(4096);
					byte buffer[] = new byte[4096];
					do{
						n = zis.read(buffer);
						if (n!= -1)bos.write(buffer, 0, n); 
					}while (n != -1);
					arbyRes = bos.toByteArray();
				}
			}// while
			zis.close();
			bisIn.close();
		}catch (Exception ze){
			// A corrupt archive gives null, the same as a missing entry.
			arbyRes = null;
			ze.printStackTrace();
		}
		return arbyRes;
	}

	private ResManager(){
		m_vcPreloadList = new Vector(10);
		m_htCache = new Hashtable(); 
	}
	
	/**Clears the current URLs list containing the list of resources for preloading from previous initiated preloads.
	 *
	 */
	public void stopPreloading(){
		m_vcPreloadList.removeAllElements();
		
		// Dropping the static instance makes the next getInstance start with an empty cache.
		if (m_bReleaseOnStop)m_this=null;
	}
	
	public void startPreloading(){
		// Only one preload thread runs at a time. Another call adds no thread while the current
		// one is alive.
		if ( ! ((m_prThrd != null) && (m_prThrd.isAlive())) ){
			m_prThrd = new Thread(this, "preloading Thread");
			//Decrease preloading thread priority 
			m_prThrd.setPriority(m_prThrd.getPriority()-1);
			m_prThrd.start();
		}
	}
	
	public void preloadResource(URL uBase, String relPath){
		try{
			// The strings are joined, not resolved, so the base must end with '/' for the path to
			// land inside it.
			URL uPreload = new URL(new StringBuffer().append( uBase.toString() ).append( relPath ).toString() );
			m_vcPreloadList.addElement(uPreload);
		}catch(MalformedURLException e){
			e.printStackTrace();
		}
	}
	
	public void preloadResource(String relPath){
		preloadResource(m_urlCurAppCB, relPath);
	}
	
	/**Suspends the preloading thread
	 * 
	 */
	public void pausePreloader(){
		if (m_prThrd != null)m_prThrd.suspend();
	}
	
	public void setReleaseOnStop(boolean bROS){
		m_bReleaseOnStop = bROS;
	}
	
	/**Resumes the previously suspended preloading thread
	 * 
	 */
	public void resumePreloader(){
		if (m_prThrd != null)m_prThrd.resume();
	}
	
	/**
	 * Loads queued URLs in order, one every 50 ms, without filling the byte cache. The data is
	 * discarded, so only the connection's URL cache can benefit. Any exception ends the thread
	 * silently.
	 */
	public void run(){
		byte[] bData;
		URL urlRes=null;
		try{
			while ( ! m_vcPreloadList.isEmpty() ) {
				// Take the first URL and load it (bypassing the data cache)
				urlRes = (URL)m_vcPreloadList.firstElement();
				if (urlRes != null){
					bData = getResAsArray(urlRes, false);
					
				}
				// The list may have been cleared by stopPreloading() and refilled meanwhile, so only
				// the URL just loaded is removed
				if (!m_vcPreloadList.isEmpty() && m_vcPreloadList.firstElement() == urlRes) {
					m_vcPreloadList.removeElementAt(0);
				}
				Thread.currentThread().sleep(50);
			}
		}catch(Exception e){
		}
	} //run()
	
	/**
	 * Each call rebinds the code base to the calling applet, so relative lookups follow the last
	 * caller.
	 */
	public static ResManager getInstance(Applet app){
		if (m_this != null){
			m_this.m_urlCurAppCB = app.getCodeBase();
			return m_this; 
		}else{
			m_this = new ResManager();
			m_this.m_urlCurAppCB = app.getCodeBase();
			return m_this;
		}
	} // getInstance()

} // ResManager
