/*
 * Draws a button from a set of up to five state images and tracks mouse interaction to switch
 * between them and notify a chain of ActionListeners. Images are fetched as byte arrays through an
 * IResourceProvider, from a zip archive or directly, with one file name derived per state from the
 * associated file; init must run after the file, archive and type are set, and painting stays
 * blank until it succeeds. The button registers itself as its own mouse and motion listener, so
 * the mouse handlers update m_bPressed and the current state through changeGsState, which repaints
 * and remembers the state to restore after a disable. Push and check types map presses, drags and
 * releases to states differently, and each interaction also fires an MPEvent carrying one of the
 * BTN_ ids and the component name.
 */
package com.calbeza.customawt.button;

import com.calbeza.customawt.event.MPEvent;
import com.calbeza.io.IResourceProvider;
import com.calbeza.util.ComUtil;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Locale;

public class GsButton extends Component implements MouseListener, MouseMotionListener
{
    /**
     * Type values; setType maps any value other than TYPE_CHECK to TYPE_PUSH.
     */
    public static final byte TYPE_PUSH = 0;
    public static final byte TYPE_CHECK = 1;

    /**
     * State values index m_imgSts and the suffix table in prepareImages, so their order must stay
     * in step with those suffixes.
     */
    public static final byte STATE_UNSEL = 0;
    public static final byte STATE_UNSEL_HL = 1;
    public static final byte STATE_SELEC = 2;
    public static final byte STATE_SELEC_HL = 3;
    public static final byte STATE_DISABLED = 4;

    /**
     * Sizes the image array and bounds every per-state loop; it equals the number of state
     * constants above.
     */
    protected static final byte MAX_STATES = 5;

    /**
     * Event ids passed to listeners as the MPEvent id: pressed on mousePressed, clicked on a
     * release inside or on setPressed with ebe, entered and exited when the mouse crosses the
     * border, dragged on each drag step.
     */
    public final static int BTN_PRESSED = 2000;
    public final static int BTN_CLICKED = 2002;
    public final static int BTN_ENTERED = 2003;
    public final static int BTN_EXITED = 2004;
    public final static int BTN_DRAGGED = 2005;

    /**
     * One image per state, indexed by m_btCShp; after fallback a slot may hold the same Image as
     * another slot, and slot 3 stays null for push buttons.
     */
    private Image[] m_imgSts;
    private byte m_btType;
    private String m_sAssocFile;
    private String m_sZipArchive;
    /**
     * Set by init only after the unselected image loads; paint draws nothing while it is false.
     */
    private boolean m_bCreated = false;
    private boolean m_bPressed = false;
    private byte m_btCShp = STATE_UNSEL;
    /**
     * State to restore when re-enabled, either STATE_UNSEL or STATE_SELEC; it is left unchanged
     * while the button is disabled.
     */
    private byte m_btLastPreDsShp = STATE_UNSEL;
    private ActionListener m_ActionListener;

    private IResourceProvider m_RP;

    //****************************************************
    public void setEnabledSt(boolean f) {
        // Changes only the component's enabled flag, unlike setEnabled, so the displayed state
        // image stays as it was.
        super.setEnabled(f);
    }

    //****************************************************
    protected void processEvent(AWTEvent ae)
    {
        // While disabled, the event is swallowed before it reaches the registered mouse listeners,
        // so no state change or MPEvent happens, and the hand cursor set in mouseMoved is reset.
        if (isEnabled())
            super.processEvent(ae);
        else
            if (getCursor() != Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR))
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

    }

    //****************************************************
    public boolean isPointNonTransparent(Point p)
    {
        // Hit test used by releases and drags; contains makes the whole component bounds count,
        // and a subclass may override it for a finer shape.
        return contains(p);
    }

    //****************************************************
    protected void changeGsState(byte nS, boolean bP)
    {
        m_btCShp = nS;
        if (bP)
            repaint();
        // Only check buttons remember their selected side; highlight variants collapse to the
        // plain state, and STATE_DISABLED leaves the remembered value alone so setEnabled(true)
        // can bring it back. Push buttons always restore to STATE_UNSEL.
        if (m_btType == TYPE_CHECK)
        {
            if (m_btCShp == STATE_UNSEL || m_btCShp == STATE_UNSEL_HL)
                m_btLastPreDsShp = STATE_UNSEL;
            else if (m_btCShp == STATE_SELEC || m_btCShp == STATE_SELEC_HL)
                m_btLastPreDsShp = STATE_SELEC;
        }
        else
            m_btLastPreDsShp = STATE_UNSEL;
    }

    //****************************************************
    public void mouseReleased(MouseEvent e)
    {
        // A press has already toggled m_bPressed. Releasing inside toggles a push button back to
        // unpressed with the highlighted look, and it reports a click for either type; a check
        // button keeps its toggled value.
        if (isPointNonTransparent(e.getPoint()))
        {
            if (m_btType == TYPE_PUSH)
            {
                m_bPressed = !m_bPressed;
                changeGsState(STATE_UNSEL_HL, true);
            }
            if (m_ActionListener != null)
                m_ActionListener.actionPerformed(new MPEvent(this, BTN_CLICKED, getName(), null, null, null));
        }
        else
        {
            // Releasing outside cancels the press by toggling m_bPressed back; for example, a
            // check button that went from unpressed to pressed returns to unpressed and
            // STATE_UNSEL, and no click event is sent.
            m_bPressed = !m_bPressed;
            if (m_btType == TYPE_PUSH)
                changeGsState(STATE_UNSEL, true);
            else if (m_bPressed)
                changeGsState(STATE_SELEC, true);
            else
                changeGsState(STATE_UNSEL, true);
        }
    }

    //****************************************************

    /**
     * <p>Check if the button is pressed (followed)</p>
     *
     * @return true if pressed
     */
    public boolean isPressed()
    {
        return m_bPressed;
    }

    //****************************************************
    protected boolean prepareImages()
    {
        // Prepare images
        String base = "";
        // File-name suffixes per state index: state 1 uses h, 2 uses p, 3 uses ph and 4 uses ds.
        // For example, "img/Ok.GIF" gives base "img/ok", so the highlight file is "img/okh"
        // followed by ex.
        String[] op = { "", "h", "p", "ph", "ds" };
        Toolkit tk = Toolkit.getDefaultToolkit();
        MediaTracker mt = new MediaTracker(this);
        int st;
        base = m_sAssocFile.substring(0, m_sAssocFile.lastIndexOf('.')).toLowerCase(Locale.US);
        // base holds the lowercased path without its extension, and ex holds the extension as
        // returned by the utility, which is appended as is.
        String ex = ComUtil.extractFileExtention(m_sAssocFile, '/').toLowerCase(Locale.US);

        // State whose image is used when the state's own image is missing
        int[] stP = new int[]{0, 0, 0, 2, 0};
        // Ascending order matters: each fallback in stP points to a lower index, so the slot it
        // copies is already filled when it is read.
        for (st = 0; st < MAX_STATES; st++)
        {
            m_imgSts[st] = null;
            // The selected-highlight image is loaded only for check buttons; for push buttons the
            // slot stays null.
            if (st != STATE_SELEC_HL || m_btType == TYPE_CHECK)
            {
                String sFile = base + op[st] + ex;
                byte[] arbyData;
                // A set zip archive takes priority over loading the file directly.
                if (m_sZipArchive != null)
                    arbyData = m_RP.getResFromZip(m_sZipArchive, sFile);
                else
                    arbyData = m_RP.getResAsArray(sFile);
                if (arbyData != null)
                {
                    m_imgSts[st] = tk.createImage(arbyData);
                    mt.addImage(m_imgSts[st], 0);
                    try
                    {
                        // Blocks until all images registered under id 0 have loaded or failed; an
                        // interrupt just ends the wait early.
                        mt.waitForID(0);
                    }
                    catch (InterruptedException ex3)
                    {
                    }
                }
                else
                {
                    // The unselected image is mandatory: without it, loading stops and init
                    // reports failure. Any other missing image borrows another state's image.
                    if (st == STATE_UNSEL)
                    {
                        System.out.println("Can't load button image: " + sFile);
                        return false;
                    }
                    m_imgSts[st] = m_imgSts[stP[st]];
                }
            }
        }
        return true;
    }

    //****************************************************
    public void update(Graphics g)
    {
        // Forwards straight to paint, skipping Component's default update.
        paint(g);
    }

    //****************************************************
    public void mouseEntered(MouseEvent e)
    {
        // Entering picks the highlighted or drag state from the current button modifiers before
        // notifying listeners.
        onMouseMoved(e);
        if (m_ActionListener != null)
            m_ActionListener.actionPerformed(new MPEvent(this, BTN_ENTERED, getName(), null, null, null));
    }

    //****************************************************
    public void mouseExited(MouseEvent e)
    {
        // Leaving drops any highlight: the plain selected or unselected look follows m_bPressed,
        // and a repaint happens only on a change.
        int ns = (m_bPressed) ? STATE_SELEC : STATE_UNSEL;
        if (m_btCShp != ns)
            changeGsState((byte) ns, true);
        if (m_ActionListener != null)
            m_ActionListener.actionPerformed(new MPEvent(this, BTN_EXITED, getName(), null, null, null));
    }

    //****************************************************

    /**
     * <p>Set path + filename to associate file(img) with the button</p> <p>Images
     * will be created using its names with appropriate additions</p>
     *
     * @param fn String, fullname of the file
     */
    public void setAssociatedFile(String fn)
    {
        // Null or empty names clear the file, which makes init return false without loading.
        if (fn != null && !fn.equals(""))
            m_sAssocFile = fn;
        else
            m_sAssocFile = null;
    }

    //****************************************************
    public String getAssociatedFile()
    {
        return m_sAssocFile;
    }

    //****************************************************
    public void setType(int tp)
    {
        if (tp == TYPE_CHECK)
            m_btType = TYPE_CHECK;
        else
            m_btType = TYPE_PUSH;
    }

    //****************************************************
    public byte getType()
    {
        return m_btType;
    }

    //****************************************************

    /**
     * <p>Create new <code>GsButton</code> object, using already existing one</p>
     *
     * @param sName    new button name
     * @param beImages if <b>true</b>, the new <code>GsButton</code> shares the
     *                 images of this one, otherwise copies of the images are created
     * @return new <code>GsButton</code>
     */
    public synchronized GsButton createCopy(String sName, boolean beImages)
    {
        GsButton ng;
        int st;

        // The copy gets only the bounds, visibility, file, archive, type and created flag; its
        // current state, m_bPressed and action listeners start fresh.
        ng = new GsButton(m_RP);
        ng.setBounds(getBounds());
        ng.setVisible(isVisible());
        ng.setName(sName);
        ng.m_sAssocFile = m_sAssocFile;
        ng.m_sZipArchive = m_sZipArchive;
        ng.m_btType = m_btType;
        ng.m_bCreated = m_bCreated;
        // Shared mode copies the Image references, so both buttons draw the same objects.
        if (beImages)
        {
            for (st = 0; st < MAX_STATES; st++)
                ng.m_imgSts[st] = m_imgSts[st];
        }
        else
        {
            MediaTracker mt = new MediaTracker(this);
            for (st = 0; st < MAX_STATES; st++)
                if (m_imgSts[st] != null)
                {
                    // Builds a new Image from the same ImageProducer and waits for it; null slots
                    // stay null in the copy.
                    ng.m_imgSts[st] = Toolkit.getDefaultToolkit().createImage(m_imgSts[st].getSource());
                    mt.addImage(ng.m_imgSts[st], 0);
                    try
                    {
                        mt.waitForID(0);
                    }
                    catch (InterruptedException ex3)
                    {
                    }
                }
        }
        return ng;
    }

    //****************************************************

    /**
     * <p>Set zip archive which contains the button images</p>
     *
     * @param zip - String, zip archive file (path + filename)
     */
    public void setZipArchive(String zip)
    {
        // Null or empty names clear the archive, so images are then read directly by file name.
        if ((zip != null) && (!zip.equals("")))
            m_sZipArchive = zip;
        else
            m_sZipArchive = null;
    }

    public boolean isFocusTraversable()
    {
        // Lets focus traversal reach this component.
        return true;
    }

    /**
     * <p>Get information about zip archive attached to button</p>
     *
     * @return String, that defines zip_full_path\zip_file_name
     * @see #setZipArchive(String)
     */
    public String getZipArchive()
    {
        return m_sZipArchive;
    }

    //****************************************************
    public void mouseClicked(MouseEvent e)
    {
    }

    //****************************************************
    public void mousePressed(MouseEvent e)
    {
        // Each press flips m_bPressed. A check button shows the highlighted form of its new value;
        // a push button shows STATE_SELEC when the flip makes it pressed and otherwise keeps its
        // state.
        m_bPressed = !m_bPressed;
        if (m_btType == TYPE_CHECK)
            if (m_bPressed)
                changeGsState(STATE_SELEC_HL, true);
            else
                changeGsState(STATE_UNSEL_HL, true);
        else if (m_bPressed)
            changeGsState(STATE_SELEC, true);
        if (m_ActionListener != null)
            m_ActionListener.actionPerformed(new MPEvent(this, BTN_PRESSED, getName(), null, null, null));
    }

    //****************************************************
    public void mouseDragged(MouseEvent e)
    {
        // Dragging updates the look through onMouseMoved and emits BTN_DRAGGED on each drag step.
        onMouseMoved(e);
        if (m_ActionListener != null)
            m_ActionListener.actionPerformed(new MPEvent(this, BTN_DRAGGED, getName(), null, null, null));
    }

    /**
     * <p>Setup press/release state of the button</p>
     *
     * @param f       if <b>true</b> - button will be pressed
     * @param ebe     event generate
     * @param dorepaint boolean   - if <b>true</b> - will be repainted
     */
    public void setPressed(boolean f, boolean ebe, boolean dorepaint)
    {
        // Only check buttons take the new value; for a push button f is ignored, though ebe can
        // still fire BTN_CLICKED.
        if (m_btType == TYPE_CHECK)
        {
            m_bPressed = f;
            if (m_bPressed)
                changeGsState(STATE_SELEC, dorepaint);
            else
                changeGsState(STATE_UNSEL, dorepaint);
        }
        if (ebe && m_ActionListener != null)
            m_ActionListener.actionPerformed(new MPEvent(this, BTN_CLICKED, getName(), null, null, null));
    }

    //****************************************************
    public GsButton(IResourceProvider rp)
    {
        // A resource provider is required because prepareImages reads every image through it.
        if (rp != null)
        {
            m_RP = rp;
            m_imgSts = new Image[MAX_STATES];
            // Listening to its own events drives all state changes.
            addMouseListener(this);
            addMouseMotionListener(this);
        }
        else
            throw new IllegalArgumentException("Provide resource manager");
    }

    public void mouseMoved(MouseEvent e)
    {
        // Shows the hand cursor over the enabled button; processEvent resets it while the button
        // is disabled.
        if (getCursor() != Cursor.getPredefinedCursor(Cursor.HAND_CURSOR))
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        onMouseMoved(e);
    }

    //****************************************************
    public GsButton(String nm, byte tp, IResourceProvider rp)
    {
        this(rp);
        setName(nm); // Must to be _before_ initialization
        setType(tp); // Must to be _before_ initialization
    }

    //****************************************************
    public GsButton(String nm, Rectangle rc, byte tp, IResourceProvider rp)
    {
        this(nm, tp, rp);
        setBounds(rc);
    }

    //****************************************************
    public void paint(Graphics g)
    {
        // Nothing is drawn before init succeeds or for a state with no image; the image is drawn
        // unscaled at the origin.
        if (m_bCreated && m_imgSts[m_btCShp] != null)
            g.drawImage(m_imgSts[m_btCShp], 0, 0, this);
    }

    //****************************************************
    public void onMouseMoved(MouseEvent e)
    {
        byte btNS = m_btCShp;
        // bIn is true while the first mouse button is held. When it is not held, the look is the
        // highlighted form of m_bPressed.
        boolean bIn = ((e.getModifiers() & MouseEvent.BUTTON1_MASK) != 0);
        if (!bIn)
            btNS = (m_bPressed) ? STATE_SELEC_HL : STATE_UNSEL_HL;
        else if (m_btType == TYPE_PUSH)
        { // PUSH button behaviour
            // A pressed push button follows the pointer during a drag, showing STATE_SELEC inside
            // and STATE_UNSEL outside, so releasing outside reads as cancelled; an unpressed one
            // keeps its state.
            if (m_bPressed)
                btNS = (isPointNonTransparent(e.getPoint())) ? STATE_SELEC : STATE_UNSEL;
        }
        else
        { // CHECK button behaviour
            // During a drag, a check button shows the highlighted variant of its current value
            // inside and the plain variant outside.
            if (m_bPressed)
                btNS = (isPointNonTransparent(e.getPoint())) ? STATE_SELEC_HL : STATE_SELEC;
            else
                btNS = (isPointNonTransparent(e.getPoint())) ? STATE_UNSEL_HL : STATE_UNSEL;
        }
        if (m_btCShp != btNS)
            changeGsState(btNS, true);
    }

    //****************************************************
    public void removeActionListener(ActionListener l)
    {
        // Unlinks the listener from the AWTEventMulticaster chain built by addActionListener.
        m_ActionListener = AWTEventMulticaster.remove(m_ActionListener, l);
    }

    //****************************************************
    public Dimension getGraphicsSize()
    {
        // Returns -1 by -1 when no unselected image is loaded; otherwise it returns that image's
        // size, which init waited for.
        Dimension dim = new Dimension(-1, -1);
        if (m_imgSts[STATE_UNSEL] != null)
            dim.setSize(m_imgSts[STATE_UNSEL].getWidth(this), m_imgSts[STATE_UNSEL].getHeight(this));
        return dim;
    }

    //****************************************************
    public void addActionListener(ActionListener l)
    {
        // Chains listeners with AWTEventMulticaster, so each MPEvent reaches every added listener.
        m_ActionListener = AWTEventMulticaster.add(m_ActionListener, l);
    }

    //****************************************************

    /**
     * <p>Create <code>GsButton</code> object or change existing one after changing
     * of some parameters like bounds, filename etc</p>
     * <p>Create automatically secondary images</p>
     *
     * @return boolean <b>true</b> if success
     * @see #setAssociatedFile(String)
     */
    public boolean init()
    {
        // Loading happens only if a file is set; on failure, m_bCreated is left as it was.
        if (m_sAssocFile != null && prepareImages())
        {
            m_bCreated = true;
            return true;
        }
        return false;
    }

    //****************************************************

    /**
     * <p>Enable or disable the button</p>
     *
     * @param f boolean, <b>true</b> - enable, <b>false</b> - disable
     */
    public void setEnabled(boolean f)
    {
        // Enables or disables without repainting.
        setEnabled(f, false);
    }

    //****************************************************

    /**
     * <p>Enable or disable the button and repaint (optionaly repaint) to reflect
     * change</p>
     *
     * @param f       boolean, <b>true</b> - enable, <b>false</b> - disable
     * @param dorepaint boolean, <b>true</b> - repaint
     */
    public void setEnabled(boolean f, boolean dorepaint)
    {
        super.setEnabled(f);
        // Re-enabling restores the remembered pre-disable state; disabling switches to the ds
        // image.
        if (f)
            changeGsState(m_btLastPreDsShp, dorepaint);
        else
            changeGsState(STATE_DISABLED, dorepaint);
    }
}

//****************************************************************************
//****************************************************************************
