/*
 * An AWT component that animates a mouth by swapping frame images on timer ticks. init loads
 * everything from an archive through the resource provider: rectangles for each lip position, five
 * GIF frames per lip, an optional background, and one byte sequence per sentence. Before init,
 * setAssotiatedFiles must supply the names and setSentencesCount or setSentencesOrder must size
 * the sentence table. playSequence selects a sentence's bytes and a lip's frames, then enables the
 * timer. Each tick in actionPerformed shows the next frame until the bytes run out, and then stop
 * disables the timer and clears the frame.
 */
package com.calbeza.customawt.lips;

import com.calbeza.io.IResourceProvider;
import com.calbeza.io.tdparser.TDParser;
import com.calbeza.util.Timer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class Lips extends Component implements ActionListener{
    /**
     * Number of images loaded per lip position; it is the second dimension of m_imgFrLp, and
     * finalize walks this many entries of the current frame list.
     */
    static final int LIPS_FRAMES = 5;
    /**
     * Index of the next byte of m_FramesSequence to show; stop resets it to 0.
     */
    private int m_FramesCount;
    /**
     * Each byte indexes m_FramesList, so with lists from m_imgFrLp it must lie in
     * 0..LIPS_FRAMES-1.
     */
    private byte[] m_FramesSequence;
    private Image[] m_FramesList;
    private Image m_CurrentFrame;
    public int  m_nDelay;
    private IResourceProvider m_RP;
    private String strZFile;
    private String strID;
    Rectangle[] rctLp;
    private Image[][] m_imgFrLp;
    private byte[][] m_btFrSeq;
    private Point m_ptLps;
    private Timer m_lpsTimer;
    private Image m_imgBkg;
    private int[] m_iSentOrder;

    public void stop(boolean bDestroy){
        stop();
        // Destroying drops the timer, and getLipsState and setLipsState dereference it, so the
        // component must not be played again afterwards.
        if(bDestroy && m_lpsTimer != null){
            m_lpsTimer.removeActionListener(this);
            m_lpsTimer.setEnabled(false);
            m_lpsTimer.setStop(true);
            m_lpsTimer = null;
        }
    }
    public void stop(){
        setLipsState(false);
        if(m_FramesSequence != null){
            m_FramesCount = 0;
            m_CurrentFrame = null;
            repaint();
        }
    }

    /**
     * Neither ID is range-checked. iSentenceID is the position in the sentence table in load
     * order.
     */
    public void playSequence(int iSentenceID,int iLipID){
        if(getLipsState())
            stop();
        setFramesSequence(m_btFrSeq[iSentenceID]);
        play(iLipID);
    }

    public Lips(IResourceProvider rp) {
        this("",new Rectangle(),100,rp);
    }
 
    public Lips( String id, Rectangle rBounds,int delay, IResourceProvider rp) {
        setName(id);
        setBounds(rBounds);
        m_nDelay = delay;
        m_RP = rp;
        // One timer per component delivers ticks to actionPerformed every m_nDelay; setLipsState
        // toggles it.
        m_lpsTimer = new Timer("Lips Thread",m_nDelay);
        m_lpsTimer.addActionListener(this);
        m_lpsTimer.start();
    }

    public Lips( String id, Rectangle rBounds,int delay) {
        this(id,rBounds,delay,null);
    }

    public void setSentencesCount(int iCount){
        m_btFrSeq = new byte[iCount][];
    }

    public void paint(Graphics g) {
        // With a background, the frame is drawn at the lip rectangle's top-left set by play;
        // without one, it is drawn at the origin.
        if(m_imgBkg != null){
            g.drawImage(m_imgBkg,0,0,null);
            if(m_CurrentFrame != null){
                g.drawImage(m_CurrentFrame, m_ptLps.x,  m_ptLps.y,this);
            }
        } else {
            if(m_CurrentFrame != null){
                g.drawImage(m_CurrentFrame, 0,  0,this);
            }
        }
    }

    private boolean loadLpsData(){
        // The base name is strID up to its first dot, so "face.cfg" gives "face".
        String sFile = strID.indexOf('.') == -1 ? strID : strID.substring(0,strID.indexOf('.'));
        String Lips = "Lips";
        TDParser td = new TDParser();
        int i,j;

        String sFileName = sFile+".lpsddf";
        byte[] pBuffer = m_RP.getResFromZip(strZFile,sFileName);
        if(!td.setStream(pBuffer))
            return false;
        // A missing Lips_Number gives zero lips and empty arrays.
        rctLp = new Rectangle[td.getValueInt("Lips_Number",0)];
        for(i=0;i<rctLp.length;i++){
            // Keys carry a one-based lip number and a backslash, e.g. Lips1\Left.
            rctLp[i] = new Rectangle(td.getValueInt(Lips+(i+1)+"\\Left"),
                    td.getValueInt(Lips+(i+1)+"\\Top"),
                    td.getValueInt(Lips+(i+1)+"\\Width"),
                    td.getValueInt(Lips+(i+1)+"\\Height"));
        }
        m_imgFrLp = new Image[rctLp.length][LIPS_FRAMES];
        for(i=0;i<rctLp.length;i++){
            for(j=0;j<LIPS_FRAMES;j++){
                // For base "face", lip index 1 and frame 0, this gives "face20.gif".
                sFileName = sFile+""+(i+1)+""+(j)+".gif";
                m_imgFrLp[i][j] = loadImage(strZFile,sFileName);
            }
        }

        sFileName = sFile+"bg.gif";
        m_imgBkg = loadImage(strZFile,sFileName);
        // The component takes the background's size; without a background its bounds stay as
        // given.
        if(m_imgBkg != null)
            setSize(m_imgBkg.getWidth(null),m_imgBkg.getHeight(null));
        loadBinaryData();
        return true;
    }

    public Dimension getGraphicsSize(){
        if(m_imgBkg == null)
            return new Dimension(0,0);
        return new Dimension(m_imgBkg.getWidth(null),m_imgBkg.getHeight(null));
    }

    public void play(int iLipID){
        if(getLipsState())
            stop();
        setLipsPictures(m_imgFrLp[iLipID]);
        m_ptLps = new Point(rctLp[iLipID].x,rctLp[iLipID].y);
        setLipsState(true);
    }
    
    private Image loadImage(String strZfile, String strImageFile){
        Image imgBgr = null;
        MediaTracker mt = new MediaTracker(this);
        byte[] pBuffer;

        pBuffer = m_RP.getResFromZip(strZfile, strImageFile);
        if(pBuffer == null)
            return null;
        imgBgr = Toolkit.getDefaultToolkit().createImage(pBuffer);
        mt.addImage(imgBgr,0);
        try {
            // Waiting for the full decode lets getWidth and getHeight return real sizes. If
            // interrupted, the image is returned anyway.
            mt.waitForID(0);
        } catch (InterruptedException e) {
        }
        mt.removeImage(imgBgr);
        return imgBgr;
    }

    public void actionPerformed(ActionEvent e){
        if(e.getSource() instanceof Timer){
            // A finished, absent or frameless sequence ends playback on this tick.
            if(m_FramesSequence == null ||
               m_FramesCount >= m_FramesSequence.length ||
               m_FramesList == null){
               stop();
               return;
            }
            m_CurrentFrame = m_FramesList[m_FramesSequence[m_FramesCount]];
            m_FramesCount++;
            repaint();
        }
    }

    /**
     * Releases the decoded pixel data of the frame list last set by play.
     */
    public void finalize(){
        m_CurrentFrame = null;
        for(int i=0;i<LIPS_FRAMES;i++){
            m_FramesList[i].flush();
            m_FramesList[i] = null;
        }
    }

     private void loadBinaryData(){
        String sFileName;
        String strExt = ".lps";
        String sFile = strID.indexOf('.') == -1 ? strID : strID.substring(0,strID.indexOf('.'));
        
        for(int ii=0;ii < m_btFrSeq.length;ii++){
            // Without an order, sentence ii maps to base + 'e' + two-digit number: ii=0 gives
            // "facee01.lps" and ii=9 gives "facee10.lps". With an order such as {7}, it gives
            // "face7.lps".
            if(m_iSentOrder == null)
                sFileName = sFile+'e'+((ii < 9) ? "0" : "")+(ii+1)+strExt;
            else
                sFileName = sFile+m_iSentOrder[ii]+strExt;

            // A null result is stored as is, and playing that sentence stops on the first tick.
            m_btFrSeq[ii] = m_RP.getResFromZip(strZFile,sFileName);

        }
    }

    public void setSentencesOrder(int[] iNums){
        // Replaces any table set earlier; entries stay null until init loads them.
        m_btFrSeq = new byte[iNums.length][];
        m_iSentOrder = iNums;
    }

    public void setFramesSequence(byte[] sequence) {
        // Passing the same array again keeps the current playback running.
        if(m_FramesSequence != sequence){
            if(getLipsState())
                stop();
            m_FramesSequence = sequence;
        }
    }

    public void setAssotiatedFiles(String id, String zFile){
        strID = id;
        strZFile = zFile;
    }

    public void setLipsPictures(Image[] images) {
        m_FramesList = images;
    }

    /**
     * Returns false without loading when a prerequisite is missing, or when the parser rejects the
     * lpsddf stream.
     */
    public boolean init(){
        if(strID != null && strZFile != null && m_RP != null && m_btFrSeq != null)
            return loadLpsData();
        return false;
    }

    public boolean getLipsState(){
        return m_lpsTimer.getEnabled();
    }

    public void setLipsState(boolean bState){
        m_lpsTimer.setEnabled(bState);
    }
}
