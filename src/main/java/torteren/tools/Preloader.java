/*
 * Applet that fetches a comma-separated list of files from its code base and reads each to the end
 * without keeping the bytes, while it draws a progress display. init reads the parameters and,
 * when the list is non-empty, starts two threads on the same run method, told apart by thread
 * name. One thread loads the files in order and advances m_iCurent. The other redraws every 300 ms
 * into an off-screen image. The shared volatile flag m_bDL keeps both loops going, and stop() or
 * the animation thread clears it once every file is counted.
 */
package torteren.tools;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.io.BufferedInputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;
import java.util.Vector;

public class Preloader extends Applet implements Runnable {
	
	private Image 		m_OffImg;
	private volatile boolean	m_bDL;
	private Thread		m_thInit;
	private Vector		m_vcPVList;
	/**
	 * Count of files finished. Only the loader thread writes it and the animation thread reads it.
	 */
	private volatile int	m_iCurent = 0;
		
	public void stop() {
		m_bDL = false;
	}
	public void paint(Graphics gsScreen) {
		Rectangle	rcItc = gsScreen.getClipBounds();
		if (m_OffImg != null) {
			// Copies only the clipped area, at the same coordinates, from the off-screen image.
			// Until the first animation frame creates that image, nothing is drawn.
			gsScreen.drawImage(m_OffImg, rcItc.x, rcItc.y, rcItc.x + rcItc.width, rcItc.y + rcItc.height, rcItc.x, rcItc.y, rcItc.x + rcItc.width, rcItc.y + rcItc.height, null);
		}
  	}
	protected void getAppletParams() {
		String	sParamVal;
		sParamVal = getParameter("BackColor");
		if (sParamVal != null) {
			// The value must be a decimal integer holding a packed RGB value. Any other text
			// throws NumberFormatException out of init.
			setBackground(new Color(new Integer(sParamVal).intValue()));
		}
		sParamVal = getParameter("ForeColor");
		if (sParamVal != null) {
			setForeground(new Color(new Integer(sParamVal).intValue()));
		}		
		sParamVal = getParameter("PreloadList");
		if (sParamVal == null) {
			return;
		}
		m_vcPVList = new Vector();
		// Names are kept exactly as written between commas. Empty entries are skipped and spaces
		// are not trimmed.
		for (StringTokenizer st = new StringTokenizer(sParamVal, ","); st.hasMoreElements();) {
			sParamVal = (String) st.nextElement();
			m_vcPVList.addElement(sParamVal);
		}
	}
	protected Image getOffscreenImg() {
		if (m_OffImg == null)
		{
			Dimension	dmWndSize = getSize();
			// The image is sized once, from the applet size at first use, and is reused after
			// that.
			m_OffImg = createImage(dmWndSize.width, dmWndSize.height);
		}
		return m_OffImg;
	}
	public void update(Graphics gs) {
		paint(gs);
	}
	private void loadFile(String sFile) {
		URL	uTar = null;
		try {
			uTar = new URL(getCodeBase(), sFile);
			URLConnection 	urlc = uTar.openConnection();
			urlc.setUseCaches(true);
			BufferedInputStream bis = new BufferedInputStream(urlc.getInputStream());	
			if (bis != null) {
				System.out.println("Preloader.loadFile: {" + uTar.toString() + "} opened at " + System.currentTimeMillis());
				byte[] btBuffer = new byte[1000];
				int  iTotal = 0;
				int	 iReadenNow;
				do {
					iReadenNow = bis.read(btBuffer);
					iTotal += iReadenNow;
				} while (iReadenNow != -1);		  
				// the final read added -1 to the total
				System.out.println("Preloader.loadFile: {" + uTar.toString() + " done, size:" + (iTotal + 1) + " time:" + System.currentTimeMillis());
				bis.close();
			}			
		} catch (Exception e) {
			System.out.println("Preloader.loadFile: open/reading error? {" + uTar.toString() + "}");			
		}
	}
	public void run() {
		// The same Runnable serves both threads. The names given in init decide which branch runs.
		if (Thread.currentThread().getName().equals("LoadAnim")) {
			String strOut = "Preloading. . . . . ";
			Rectangle rc = getBounds();
			Rectangle rcRel = new Rectangle(10, 30, rc.width - 20, 40);
			long iSTime = System.currentTimeMillis();
			int iCount = 0;
			while (m_bDL) {
				Graphics gs = getGraphics();
				if (gs != null) {
					Graphics gsImg = getOffscreenImg().getGraphics();
					gsImg.setColor(getBackground());
					gsImg.clearRect(rc.x, rc.y, rc.width, rc.height);
					gsImg.setColor(getForeground());
					// The dots grow by two characters per frame. iCount takes the values 0 to 5,
					// so the substring end runs from 10 to 20, which is the full length of strOut.
					String sBuff = "{ " + (int) (System.currentTimeMillis() - iSTime) / 1000 + " } " + strOut.substring(0, 10 + iCount++ * 2);
					gsImg.drawString(sBuff, rcRel.x, rcRel.y);
					sBuff = "Retrived " + m_iCurent + " file(s)" + " of " + m_vcPVList.size();
					gsImg.drawString(sBuff, rcRel.x, rcRel.y + 20);
					gsImg.setColor(new Color(0x23AAFF));
					// This works out to width times current divided by total. For example, with 4
					// files, 1 done and a width of 280, the bar is 70 pixels.
					float ft = ((float) m_vcPVList.size() / (float) 100);
					ft = (float) m_iCurent / ft / (float) 100;
					ft = (float) rcRel.width * ft;
					// Forces the bar to its full width so float rounding cannot leave a gap on the
					// last frame.
					if (m_iCurent == m_vcPVList.size()) {
						ft = rcRel.width;
					}
					gsImg.fillRect(rcRel.x, rcRel.y + 40, (int) ft, rcRel.height);
					gsImg.setColor(new Color(0));
					gsImg.drawRect(rcRel.x, rcRel.y + 40, rcRel.width, rcRel.height);
					if (iCount > 5) {
						iCount = 0;
					}
					gs.drawImage(getOffscreenImg(), 0, 0, null);
					gsImg.dispose();
					gs.dispose();
					
					// The flag is cleared only after the full bar has been drawn, so that final
					// frame stays on screen.
					if (m_iCurent == m_vcPVList.size()) {
						m_bDL = false;
					}
				}
				try {
					Thread.currentThread().sleep(300);
				} catch (InterruptedException e) {}
			}
		} else {
			// After the last file, the loop keeps spinning without loading anything until m_bDL is
			// cleared.
			while (m_bDL && m_iCurent <= m_vcPVList.size()) {
				if (m_iCurent < m_vcPVList.size()) {
					loadFile((String) m_vcPVList.elementAt(m_iCurent));
					m_iCurent++;
				}
			}
		}	
	}
	public void init() {
		System.out.println("Preloader.init()");
		m_bDL = true;
		setLayout(null);
		setBackground(new Color(0xFFFFFF));
		setForeground(new Color(0x2A57FE));
		setVisible(true);
		setEnabled(false);

		getAppletParams();
		// Without a non-empty list, no threads start and the applet draws nothing.
		if (m_vcPVList != null && !m_vcPVList.isEmpty()) {
			(new Thread(this, "LoadAnim")).start();
			(new Thread(this, "LoadFile")).start();
		}
	}
}
