/*
 * Provides the base class for content applets. init reads applet parameters and starts a
 * "LoadAnim" thread that animates a loading message while m_bDL is true. It then runs the subclass
 * hooks localInit and postInit and, if asked to, queues resources for preloading. paint
 * double-buffers through an offscreen image, drawing only the message while loading and otherwise
 * drawing the hook paints around the child components. constructFromDescription turns a TDParser
 * description into components keyed by name, each given the ResManager instance from getRP.
 * Content and translation zip paths come from the unit ID.
 */
package eweb;

import com.calbeza.customawt.button.GsButton;
import com.calbeza.customawt.picture.Picture;
import com.calbeza.customawt.scroller.Scroller;
import com.calbeza.customawt.text.DropRichText;
import com.calbeza.customawt.text.PagedRichText;
import com.calbeza.customawt.text.RichText;
import com.calbeza.io.IResourceProvider;
import com.calbeza.io.tdparser.TDParser;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Runnable only for the loading animation; run does nothing unless the current thread is named
 * "LoadAnim".
 */
public class EDWBaseApplet extends Applet implements Runnable {

	// Internal
	private final String SKN_READ = "Reading";
	private final String SKN_LIST = "Listening";
	private final String SKN_SPK  = "Speaking";
	private final String SKN_GRAM = "Grammar";

	/**
	 * Created lazily from getSize on the first paint and reused afterwards, since getOffscreenImg
	 * only builds it while null.
	 */
	private Image m_OffImg;
	/**
	 * While true, paint draws only m_sMessage and the LoadAnim loop keeps running; clearing it
	 * ends both.
	 */
	protected boolean m_bDL = true;

	private String m_sLocLang = "English";

	private long m_lUserID = 1;
	/**
	 * Lowercased unit ID, null when the UnitID parameter is absent; getContFN and getTransFN need
	 * it set and at least six characters long.
	 */
	private String m_sUnitID;

	/**
	 * Written by the animation thread and read by paint.
	 */
	private String m_sMessage = "";

	/**
	 * Empties the shared preload queue; with ResManager's default release-on-stop flag this also
	 * drops the singleton, so the next getInstance builds a new manager with an empty data cache.
	 */
	public void stop() {
		ResManager.getInstance(this).stopPreloading();
	}

	/**
	 * Example: unit ID "abr001x" gives skill "Reading" (third character 'r'), so the result is the
	 * code base followed by "Content/Reading/abr001/abr001x.zip".
	 */
	public String getContFN() {
		return new StringBuffer()
		.append(getCodeBase())
		.append("Content/")
		.append(getSkill())
		.append('/')
		.append(getUnitID().substring(0,6))
		.append('/')
		.append(getUnitID())
		.append(".zip")
		.toString();
	}

	/**
	 * Subclass hooks run from init; an exception from either ends init early and leaves paint in
	 * the loading branch.
	 */
	public void localInit() { }
	public void postInit() { }

	public void paint(Graphics gsScreen){
		Rectangle rcItc = gsScreen.getClipBounds();
		m_OffImg = getOffscreenImg();
		Graphics gs = m_OffImg.getGraphics();
		// Clipping the offscreen graphics limits all drawing, including child components from
		// super.paint, to the area being repainted.
		gs.clipRect(rcItc.x, rcItc.y, rcItc.width, rcItc.height);
		gs.setColor(getBackground());
		gs.clearRect(rcItc.x, rcItc.y, rcItc.width, rcItc.height);
		gs.setColor(getForeground());

		// During loading the children and hooks are not painted at all.
		if (m_bDL){
			Rectangle rcAbs = getBounds();
			//TODO	rcItc and font height should be considered
			gs.drawString(m_sMessage, 10, 30);
		}else{
			paintLocalApplet(gs);
			// Painting the children between the two hooks lets paintOverApplet draw on top of
			// them.
			super.paint(gs); // Paint components
			paintOverApplet(gs);
		}

		// Only the graphics context is released; the offscreen image is kept for the next paint.
		gs.dispose();
		// Copy only the clipped area of the offscreen image to the screen
		gsScreen.drawImage(m_OffImg, rcItc.x, rcItc.y, rcItc.x+rcItc.width, rcItc.y+rcItc.height, 
				rcItc.x, rcItc.y, rcItc.x+rcItc.width, rcItc.y+rcItc.height, null);
	} // PAINT

	/**
	 * Missing parameters keep their defaults. UserID and BackColor must be decimal integers,
	 * otherwise parsing throws NumberFormatException, which init does not catch; for example,
	 * BackColor "16777215" gives white.
	 */
	protected void getAppletParams(){
		String sParamVal = this.getParameter("UserID");
		String sParamName = null;
		if (sParamVal!=null)m_lUserID = Long.parseLong(sParamVal);

		sParamVal = this.getParameter("LocLang");
		if (sParamVal!=null)m_sLocLang = sParamVal;

		sParamVal = this.getParameter("UnitID");
		if (sParamVal!=null)m_sUnitID = sParamVal.toLowerCase();

		sParamVal = this.getParameter("BackColor");
		if (sParamVal!=null)setBackground(new Color(new Integer(sParamVal).intValue()));

	}

	public String getLocLang(){
		return m_sLocLang;
	}

	public void destroy(){
		if (m_OffImg != null) m_OffImg.flush();
	}

	/**
	 * The skill is picked by the third character of the unit ID, in either case. For example,
	 * "abl002" gives "Listening", while null, IDs shorter than three characters and other letters
	 * give "Undefined".
	 */
	public String getSkill(){
		if (m_sUnitID != null) {
			if (m_sUnitID.length() > 2) {
				switch (m_sUnitID.charAt(2)) {
				case 'r':
				case 'R': return SKN_READ;
				case 'l':
				case 'L': return SKN_LIST;
				case 's':
				case 'S': return SKN_SPK;
				case 'g':
				case 'G': return SKN_GRAM;
				}
			}
		}
		return "Undefined";
	}

	public long getUserID(){
		return m_lUserID;
	}

	protected Image getOffscreenImg(){
		if (m_OffImg == null){
			Dimension dmWndSize = getSize();
			m_OffImg = createImage(dmWndSize.width, dmWndSize.height); 
		}
		return m_OffImg;
	}

	/**
	 * Overrides the default clear-then-paint so the offscreen copy replaces the clip area in one
	 * step.
	 */
	public void update(Graphics gs){
		paint(gs);
	}

	// Hook for subclasses
	public void paintLocalApplet(Graphics gs){}
	// Hook for subclasses
	public void paintOverApplet(Graphics gs){}

	/**
	 * Example: LocLang "French" and unit "abr001x" give the code base followed by
	 * "Localisation/French/Reading/abr001e_fre.zip"; LocLang needs at least three characters.
	 */
	public String getTransFN(){
		return new StringBuffer()
		.append(getCodeBase())
		.append("Localisation/")
		.append(getLocLang()) 
		.append('/')
		.append(getSkill())
		.append('/')
		.append(m_sUnitID.substring(0, 6)) 
		.append("e_")
		.append(m_sLocLang.toLowerCase().substring(0, 3)) 
		.append(".zip")
		.toString(); 
	}


	/**
	 * Uses the default description root "ItemsProp".
	 */
	public Hashtable constructFromDescription(byte[] btArr, boolean bAddToApp){
		return constructFromDescription(btArr, bAddToApp, "ItemsProp");
	}

	public Hashtable constructFromDescription(byte[] btArr, boolean bAddToApp, String sDDFRoot){
		if (btArr==null)return null;
		BufferedInputStream bis = new BufferedInputStream(new ByteArrayInputStream(btArr));
		return constructFromDescription(bis, bAddToApp, sDDFRoot); 
	}

	/**
	 * Reads the entries Obj_0, Obj_1 and so on under the root and stops at the first index without
	 * a Type, so a gap in the numbering ends the scan. Returns null if the stream is null or
	 * rejected by the parser, otherwise a table of name to component, plus "InitFailed" if any
	 * entry failed.
	 */
	protected Hashtable constructFromDescription(BufferedInputStream bisDesc, boolean bAddToApp, String sDDFRoot){

		if (bisDesc==null)return null; 

		TDParser tdp;
		tdp = new TDParser();		

		if ( ! tdp.setStream(bisDesc))return null;
		Hashtable htb = new Hashtable();
		Object o=null;

		// Keys are backslash-separated, e.g. "ItemsProp\Obj_0\Type".
		String sRoot = new StringBuffer()
		.append(sDDFRoot)
		.append('\\')
		.append("Obj_0")
		.append('\\')
		.toString();

		String sType=null;
		String sTemp=null;
		int iCounter=0;
		// Tracks the current entry's failure; it is reset after each recorded failure, so every
		// entry is judged on its own.
		boolean bRes=true;
		while((sType = tdp.getValue(
				new StringBuffer().append(sRoot).append("Type").toString()
		))!=null){

			o=null;
			if (sType.equals("Picture")){
				o = new Picture(getRP());
				((Picture)o).
				setZipArchive(tdp.getValue(
						new StringBuffer()
						.append(sRoot)
						.append("ZipArchive")
						.toString(), "")
				);

				((Picture)o).
				setAssociatedFile(tdp.getValue(
						new StringBuffer()
						.append(sRoot)
						.append("AssociatedFile")
						.toString(), "")
				);

				bRes = ((Picture)o).init();

			}else if (sType.equals("ButtonDefault")){
				o = new GsButton(getRP());
				// A Style of "Push", which is also the default, maps to 0; any other value maps to
				// 1.
				byte btStyle = (tdp.getValue(
						new StringBuffer()
						.append(sRoot)
						.append("Style")
						.toString(), "Push")
						.equals("Push"))?(byte) 0:(byte) 1; 
				((GsButton)o).setType(btStyle);

				((GsButton)o).
				setZipArchive(tdp.getValue(
						new StringBuffer()
						.append(sRoot)
						.append("ZipArchive")
						.toString(), "")
				);

				((GsButton)o).
				setAssociatedFile(tdp.getValue(
						new StringBuffer()
						.append(sRoot)
						.append("AssociatedFile")
						.toString(), "")
				);

				bRes = ((GsButton)o).init();

			}else if (sType.equals("TextRichText") || sType.equals("TextPagedRichText") || sType.equals("TextDropRichText")){

				// Strips the "Text" prefix, leaving the concrete class name.
				String stemp = sType.substring(4);
				if (stemp.equals("RichText")){
					o = new RichText(getRP());
				}
				else if (stemp.equals("PagedRichText")){
					o = new PagedRichText(getRP());

					((PagedRichText)o).
					setColumns(tdp.getValueInt(
							new StringBuffer()
							.append(sRoot)
							.append("NumColumns")
							.toString(), 1)
					);

					((PagedRichText)o).
					setColumnSpacing(tdp.getValueInt(
							new StringBuffer()
							.append(sRoot)
							.append("ColSpacing")
							.toString(), 10)
					);

				
					((PagedRichText)o).setCSGraphics(tdp.getValue(
							new StringBuffer()
							.append(sRoot)
							.append("CSGraphics")
							.toString(),"")
					);

					((PagedRichText)o).setCSArchive(tdp.getValue(
							new StringBuffer()
							.append(sRoot)
							.append("CSArchive")
							.toString(),"")
					);
				}
				else if (stemp.equals("DropRichText")){
					o = new DropRichText( getRP() );
				}

				// Fill and border settings apply to all three text types. The BackColor default
				// 0x00FFFFFF is white, and BorderColor defaults to 0 (black).
				boolean b = tdp.getValueBoolean(
						new StringBuffer()
						.append(sRoot)
						.append("FillFrame")
						.toString(), false);
				if (b) {
					((RichText)o).setFillFrame(b);

					int color = tdp.getValueInt(
							new StringBuffer()
							.append(sRoot)
							.append("BackColor")
							.toString(), 0x00FFFFFF);

					((Component)o).setBackground(new Color(color));
				}

				b = tdp.getValueBoolean(
						new StringBuffer()
						.append(sRoot)
						.append("DrawBorder")
						.toString(), false);
				if (b) {
					((RichText)o).setDrawBorder(b);
					int color = tdp.getValueInt(
							new StringBuffer()
							.append(sRoot)
							.append("BorderColor")
							.toString(), 0);
					((RichText)o).setBorderColor(new Color(color));
				}
				((RichText)o).
				setRoundBorder(tdp.
						getValueBoolean(
								new StringBuffer()
								.append(sRoot)
								.append("RoundBorder")
								.toString(), false)
				);

			}else if (sType.equals("Scroller")) {

				o = new Scroller(getRP());
				((Scroller)o).setVSGraphics(tdp.
						getValue(
								new StringBuffer()
								.append(sRoot)
								.append("VSGraphics")
								.toString(),"")
				);
				((Scroller)o).setVZipArchive(tdp.
						getValue(
								new StringBuffer()
								.append(sRoot)
								.append("VSArchive")
								.toString(),"")
				);
				// The Scroller colours are optional decimal strings; an empty value leaves the
				// component's own colour unchanged.
				String color = tdp.
				getValue(
						new StringBuffer()
						.append(sRoot)
						.append("BackColor")
						.toString(),"");
				if (!color.equals(""))((Component)o).setBackground(new Color(Integer.valueOf(color).intValue())); 

				color = tdp.
				getValue(
						new StringBuffer()
						.append(sRoot)
						.append("BorderColor")
						.toString(),"");
				if (!color.equals(""))((Scroller)o).setBorderColor(new Color(Integer.valueOf(color).intValue())); 

			}else bRes=false;

			// o is null only for an unknown Type, which has already set bRes to false; such an
			// entry adds no component but still records InitFailed below.
			if (o!=null) {
				// common location, size, name, visibility and enabled state
				((Component)o).setLocation(tdp.
						getValueInt(
								new StringBuffer()
								.append(sRoot)
								.append("x")
								.toString(),0),

								tdp.
								getValueInt(
										new StringBuffer()
										.append(sRoot)
										.append("y")
										.toString(),0)
				);
				((Component)o).setSize(tdp.
						getValueInt(
								new StringBuffer()
								.append(sRoot)
								.append("width")
								.toString(),0),

								tdp.
								getValueInt(
										new StringBuffer()
										.append(sRoot)
										.append("height")
										.toString(),0)
				);
				((Component)o).setName(tdp.
						getValue(
								new StringBuffer()
								.append(sRoot)
								.append("Name")
								.toString(),"Not defined") 
				);
				((Component)o).setVisible(tdp.
						getValue(new StringBuffer()
						.append(sRoot)
						.append("Visible")
						.toString(),"true").
						equals("true")
				);

				((Component)o).setEnabled(tdp.
						getValue(new StringBuffer()
						.append(sRoot)
						.append("Enabled")
						.toString(),"true").
						equals("true")
				);

				// Inserting at index 0 places each new component in front, so later entries cover
				// earlier ones where they overlap.
				if (bAddToApp) add((Component)o,0);
				// Keyed by Name: a duplicate name, including the default "Not defined", replaces
				// the earlier entry in the table.
				htb.put(((Component)o).getName(), o);
			}
			if (!bRes) {
				htb.put("InitFailed", new Boolean(true));
				bRes=true;
			}
			// Advances to the next index; the loop ends when that entry has no Type.
			sRoot = new StringBuffer()
			.append(sDDFRoot)
			.append('\\')
			.append("Obj_")
			.append(++iCounter)
			.append('\\')
			.toString();
		}
		return htb;
	} // constructFromDescription


	/**
	 * PreloadList holds comma-separated paths. ResManager appends each one to the code base
	 * string, queues it, and starts a lower-priority thread that fetches the queue without storing
	 * results in its data cache.
	 */
	protected void preloadFiles(){
		// Within this class, init leaves the applet disabled, and it is only re-enabled here.
		setEnabled(true);

		String sParamVal = this.getParameter("PreloadList");
		ResManager rm = ResManager.getInstance(this);
		if (sParamVal != null) {
			StringTokenizer st = new StringTokenizer(sParamVal, ",");
			while (st.hasMoreElements()) {
				rm.preloadResource( (String) st.nextElement() );
			}
		}
		rm.startPreloading();
	}

	public String getUnitID(){
		return m_sUnitID;
	}
		
	/**
	 * Every 500 ms the message shows the elapsed seconds and a growing run of dots. For example,
	 * iCount 0 shows "Loading" and iCount 5 shows the full 17 characters; after 5 the counter
	 * wraps to 0, e.g. "{ 3 } Loading. . ".
	 */
	public void run(){
		String sTName = Thread.currentThread().getName();
		if( sTName.equals("LoadAnim") ){
			String strOut = "Loading. . . . . ";
			Rectangle rcAbs = getBounds();
			long iSTime = System.currentTimeMillis();
			int iCount=0;
			while (m_bDL){
				m_sMessage = new StringBuffer()
				.append("{ ")
				.append((int)(System.currentTimeMillis()-iSTime)/1000)
				.append(" } ")
				.append(strOut.substring(0,7+(iCount++) * 2)).toString(); 

				repaint();

				if (iCount>5)
					iCount=0;
				try {
					Thread.currentThread().sleep(500);
				}catch(InterruptedException f){}
			}
			// A final repaint once m_bDL is false switches paint from the message to the
			// components.
			repaint();
		}
	}

	public void init(){
		setLayout(null);
		// Default!
		setBackground(new Color(0x00FFFFFF));
		setForeground(new Color(0x002A57FE));
		setVisible(true);
		// Input stays disabled until preloadFiles runs.
		setEnabled(false);

		m_bDL = true;

		getAppletParams();
		System.out.println(new StringBuffer().append("EDWBaseApplet.init: ID - ").append(getUnitID()).toString());

		// Start thread for animation
		Thread tAnim = new Thread(this, "LoadAnim");
		tAnim.start();

		// An applet named "PracticeManager" skips both hooks, so m_bDL stays true and the
		// animation never stops here.
		if ( ! getName().equals("PracticeManager") )try {
			localInit();
			// Ends the animation loop and switches paint to the components before postInit runs.
			m_bDL = false;
			setName("MainApplet");
			repaint();
			postInit();
		}catch (Exception e){	
			// The flag is cleared only so join can wait for the animation thread to exit. It is
			// then set back so paint keeps showing the last loading message.
			m_bDL = false;
			try {
				tAnim.join();
			}catch(InterruptedException ie){}
			m_bDL = true;
			setName("Unhandled exception! Abnormal termination.");
			repaint();
			return;
		}

		// Call preload base resources
		if(getParameter("Preloader") != null){
			// Runs only when the Preloader parameter is present, including for a PracticeManager
			// applet.
			preloadFiles();
		}
		
	} // init
	
	/**
	 * Each call goes through getInstance, which also resets the manager's code base to this
	 * applet's; after stop has released the singleton, it returns a new manager.
	 */
	public IResourceProvider getRP(){
		
		return ResManager.getInstance(this);
	}
}
