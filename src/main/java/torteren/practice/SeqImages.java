package torteren.practice;

import com.calbeza.customawt.picture.Picture;
import com.calbeza.customawt.text.FontCache;
import com.calbeza.customawt.text.RichText;
import com.calbeza.util.ComUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Locale;

public class SeqImages extends Practice {

  protected Picture[] m_pctSrcImages;  // array of images as read from a file
  protected Picture[] m_pctImages;     // these are the placeholders for objects to be mixed
  protected int[] m_iImageCells;
  protected int m_iInd;
  protected Picture m_pctDraggedImage;
  protected Point m_pLastMousePressed;
  protected Point[] m_pNumbers;

  protected boolean m_bChecked;
  protected boolean m_bDragging;

  protected int m_iNumImages = 0;
  protected Picture m_pctOverFrame;  // this shows which cell over which the mouse is
  protected Picture[] m_pctFrames;   // these show around each image
  protected Picture m_pctT;          // feedback for a correct move
  protected Picture m_pctF;          // feedback for an incorrect move
  protected int m_iCurImage = -1;

  protected int m_iDX;
  protected int m_iDY;

  protected Rectangle[] m_rcImages;
  protected Rectangle m_rcImagesBounds;   // the whole area in which the images are displayed

  protected Color m_clrImagesBack;
  protected Color m_clrImagesBorder;

  public void checkAnswer(boolean reset) {
    String sName = null;
    Picture pctCur = null;
    int iNum = -1;
  	// When reset is false, the answer is checked and further moves are blocked. When it is true,
  	// all feedback is hidden and moves are allowed again.
  	if (!reset) {
      m_bChecked = true;
  	  for (int i = 0; i < m_iNumImages; i++) {
        sName = m_pctImages[i].getName();
        // The name is "Image" plus a 1-based number, so substring(5) skips the five-letter prefix;
        // "Image3" gives 2, the cell that image belongs in. Any rename of the pictures must keep
        // this prefix.
        iNum = new Integer(sName.substring(5)).intValue() - 1;
        // The image in cell i is right only when its own number minus one equals i.
        if (i == iNum) { // correct move
          pctCur = (Picture) m_htObjects.get("FeedbackT" + (i + 1));
          pctCur.setVisible(true);
        } else { // a wrong move
          pctCur = (Picture) m_htObjects.get("FeedbackF" + (i + 1));
          pctCur.setVisible(true);
        }
        if (!m_bUserAct) {
          m_bUserAct = true;
      	}
  		}
  	} else {
      m_bChecked = false;
  	  // put all feedback messages to be invisible
  	  Picture pctTemp = null;
  		for (int i = 0; i < m_iNumImages; i++) {
        pctTemp = (Picture) m_htObjects.get("FeedbackT" + (i + 1));
  		  pctTemp.setVisible(false);
        pctTemp = (Picture) m_htObjects.get("FeedbackF" + (i + 1));
  		  pctTemp.setVisible(false);
  		}
  	}

  }

  public void localInit() {
    setAppletName("SeqImages");
    super.localInit();
		if (m_bSetUp) {
  		addMouseListener(this);
  		addMouseMotionListener(this);

	    m_sLayoutName = "seqimages.lddf";
	    if (processLDF() == null) {
	      System.out.println("SeqImages.init: Initialization error");
	      return;
	    }

	    int iNumCols = 0;
	    int iNumRows = 0;
	    String sImageOrderNums = "";

	  	RichText rtTemp = (RichText) m_htObjects.get("Instruction"); // shown with a text only; its place gives the top
  		Dimension dTemp = null;
      String sInstruction = getInstruction();
  	  int iInstrHeight = 0;
  	  int iInstructionHeight = 0;
    	if (!sInstruction.equals("")) {
				rtTemp = (RichText) m_htObjects.get("Instruction");
				add(rtTemp);
				 // resize (if necessary) the component
				rtTemp.setMargins(5, 10, 5, 10);
				rtTemp.setText(sInstruction);
				rtTemp.render(false, false);
				iInstructionHeight = rtTemp.getPreferredHeight();
				dTemp = rtTemp.getSize();
				iInstrHeight = dTemp.height - iInstructionHeight;
				rtTemp.setSize(dTemp.width, iInstructionHeight);
	    		m_clrImagesBack = rtTemp.getBackground();
	    		m_clrImagesBorder = rtTemp.getBorderColor();
      }
      int iVertGap = 30, iHorGap = 10; // gap between cells
  	  int iImageY = 0, iImageX = 10;  // helper coordinates for where to place next object
      iNumRows = super.m_Parser.getValueInt("NumberRows");
			Picture pctImage = null;
			Picture pctFrame = null;
      m_pctSrcImages = new Picture[iNumRows];
      m_pctFrames = new Picture[iNumRows];
			m_pNumbers = new Point[iNumRows];

			iImageX = 10;
			iImageY = rtTemp.getLocation().y + rtTemp.getSize().height + 16;

	    for (int iRec = 0, i = 0; iRec < iNumRows; iRec++, i = m_iNumImages) {
        // Records are read 1-based, one per row. A record with an empty file name is skipped and
        // takes no cell, so m_iNumImages can be less than iNumRows; i is the cell of the next
        // image, so images, frames, feedback and numbers stay packed by cell.
        String sKey = "Records\\Record" + (iRec + 1) +"\\ImageFile";
        String sFileName = super.m_Parser.getValue(sKey);
        if (!sFileName.equals("")) {
          	m_pctSrcImages[i] = new Picture(getRP());
        		m_pctSrcImages[i].setName("Image" + (i + 1));
				  	m_pctSrcImages[i].setZipArchive(getContFN());
				  	sFileName = ComUtil.extractFileNameWithoutExt(sFileName,
										File.separatorChar).toLowerCase(Locale.US);
				  	// Whatever extension the layout gives, the ".gif" of the same base name is
				  	// loaded from the archive.
				  	sFileName += ".gif";
          	m_pctSrcImages[i].setAssociatedFile(sFileName);
        		// If any picture fails to load, setup stops here, and nothing after it is built.
        		if (!m_pctSrcImages[i].init()) {
        			String sMsg = "Initialization error for picture: " + m_pctSrcImages[i].getName();
          		System.err.println(sMsg);
          		showStatus(sMsg);
          		return;
        		}

        		dTemp = m_pctSrcImages[i].getGraphicsSize();
		    	  m_pctSrcImages[i].setBounds(iImageX, iImageY, dTemp.width, dTemp.height);
    			  add(m_pctSrcImages[i]);

        		// The first frame uses the layout's "Frame" object itself; the later ones are
        		// copies of it with their own names.
        		if (pctFrame == null) { // the first one
				      pctFrame = (Picture) m_htObjects.get("Frame");
    				  m_pctFrames[i] = pctFrame;
              m_pctFrames[i].setName("ImageFrame" + (i + 1));
            } else { // the rest are copies
				      m_pctFrames[i] = pctFrame.createCopy("ImageFrame" + (i + 1), true);
            }

      		  m_pctFrames[i].setLocation(m_pctSrcImages[i].getLocation());
          	// Index 0 puts the frame first in the container's z-order, so it is painted over the
          	// image it surrounds.
          	add(m_pctFrames[i], 0);


						if (m_pctT == null) { // the first one
	        		m_pctT = (Picture) m_htObjects.get("FeedbackT");
		        	m_pctT.setName("FeedbackT" + (i + 1)); // do it again for the first
  	      	} else {
	        		m_pctT = m_pctT.createCopy("FeedbackT" + (i + 1), true);
  	      	}
		      	add(m_pctT);
        		// Each feedback picture is stored as "FeedbackT<n>" (and "FeedbackF<n>" below),
        		// the keys that checkAnswer and restart look up.
        		m_htObjects.put("FeedbackT" + (i + 1), m_pctT);

        		int iTmx = m_pctT.getSize().width;
            int iTmy = m_pctT.getSize().height;
            // The true and false feedback share one spot: 10 px inside the cell's right edge and
            // 10 px below it. After a check only one of them is shown per cell.
            m_pctT.setLocation(
              m_pctSrcImages[i].getLocation().x + m_pctSrcImages[i].getSize().width - iTmx - 10,
              m_pctSrcImages[i].getLocation().y + m_pctSrcImages[i].getSize().height + 10);


						if (m_pctF == null) { // the first one
	        		m_pctF = (Picture) m_htObjects.get("FeedbackF");
		        	m_pctF.setName("FeedbackF" + (i + 1)); // do it again for the first
  	      	} else {
	        		m_pctF = m_pctF.createCopy("FeedbackF" + (i + 1), true);
  	      	}
		      	add(m_pctF);
        		m_htObjects.put("FeedbackF" + (i + 1), m_pctF);
        		int iFmx = m_pctF.getSize().width;
            int iFmy = m_pctF.getSize().height;

            m_pctF.setLocation(
              m_pctSrcImages[i].getLocation().x + m_pctSrcImages[i].getSize().width - iFmx - 10,
              m_pctSrcImages[i].getLocation().y + m_pctSrcImages[i].getSize().height + 10);

        		// This is where the cell number is drawn: about centred under the image, 20 px
        		// below its bottom.
        		m_pNumbers[i] = new Point(
              m_pctSrcImages[i].getLocation().x + m_pctSrcImages[i].getSize().width / 2 - 10,
              m_pctSrcImages[i].getLocation().y + m_pctSrcImages[i].getSize().height + 20);

            m_iNumImages++;
            iImageX += m_pctSrcImages[i].getSize().width + iHorGap;

            // After the third image the rest start on a new row 30 px lower. Only this one break
            // is made, so any cells after the first three stay on the second row.
            if (i == 2) { // next row
              iImageX = 10;
              iImageY = m_pctSrcImages[i].getLocation().y + m_pctSrcImages[i].getSize().height + iVertGap;
	          }
          }
        }

        m_rcImages = new Rectangle[m_iNumImages];
        m_pctImages = new Picture[m_iNumImages];
        m_iImageCells = new int[m_iNumImages];

        // keep the original cell rectangles
        for (int i = 0; i < m_iNumImages; i++) {
          // The cell rectangles come from the layout order before mixing and never change. Cells
          // are fixed slots, and images move between them.
          m_rcImages[i] = new Rectangle(m_pctSrcImages[i].getBounds());
        }
        // From here on, m_pctImages[c] is the image in cell c, and m_iImageCells[n-1] is the cell
        // holding image n. Every move must keep the two in step.
        mixObjectsArray(m_pctSrcImages, m_pctImages);

        for (int i = 0; i < m_iNumImages; i++) {
          m_pctImages[i].setLocation(m_rcImages[i].getLocation());
        	int iNum = new Integer(m_pctImages[i].getName().substring(5)).intValue();
        	m_iImageCells[iNum - 1] = i;
    		}
        m_pctOverFrame = (Picture) m_htObjects.get("OverFrame");
        m_pctOverFrame.setName("ImageOverFrame");
        add(m_pctOverFrame, 0);
        int iHeadY = rtTemp.getLocation().y;
        iHeadY += rtTemp.getSize().height + 6;

        Rectangle rcTemp = m_pctF.getBounds();
        // the rectangle where the images appear
        m_rcImagesBounds = new Rectangle(0, iHeadY, getSize().width, rcTemp.y + rcTemp.height - iHeadY + 10);

  			m_rcBackground = new Rectangle(10, 0, getSize().width - 20, m_rcImagesBounds.y +  m_rcImagesBounds.height + 6);
		}
  }

	public void mousePressed(MouseEvent me) {
    if (m_bChecked) { // no moves allowed when an attempt is already made
      return;
    }
  	// save the point for the last click - we might need that
  	m_pLastMousePressed = me.getPoint();
	}

	public void mouseDragged(MouseEvent me) {
    if (m_bChecked) { // no moves allowed when an attempt is already made
      return;
    }

  	if (!m_bDragging) {
	    Component comSource = getComponentAt(me.getPoint());
	    int iCell = getCellIndex(m_pLastMousePressed);
  	  if (iCell != -1 && comSource != null && comSource instanceof Picture &&
      		comSource.getName().startsWith("Image")) {
        	// The image dragged is the one in the cell pressed on, which drop moves; mouseMoved
        	// has not set it when the pointer did not move since the last drop.
        	m_iCurImage = iCell;
        	Point pLoc = m_rcImages[m_iCurImage].getLocation();
        	m_iDX = me.getX() - pLoc.x; // diff b/w the pos of the cell and the mouse current pos
       	  m_iDY = me.getY() - pLoc.y;
    	    m_bDragging = true;
      	  setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
  
        	// remove the dragged object to bring it "up" to the rest of the objects, that is, to paint it last
	        m_pctDraggedImage = m_pctImages[m_iCurImage];
    	    // Re-adding at index 0 raises the dragged image above all the others while it moves.
    	    remove(m_pctDraggedImage);
        	add(m_pctDraggedImage, 0);
  	      m_pctFrames[m_iCurImage].setVisible(true);
    	    return;
      	}
    } else { // dragging in progress
	  	Point pTemp = me.getPoint();
      m_pctDraggedImage.setLocation(pTemp.x - m_iDX, pTemp.y - m_iDY);
      // canDrop is only asked about points inside this component, so the over frame and target
      // cell follow the pointer only within it.
      if (contains(pTemp)) {
    		Object sc = me.getSource();
        canDrop(sc, pTemp);
      }
		}
	}

	public void mouseReleased(MouseEvent me) {
    if (m_bChecked) { // no moves allowed when an attempt is already made
      return;
    }

  	if (m_bDragging) {
    	Point pTemp = me.getPoint();
      	if (canDrop(me.getSource(), pTemp)) {
        	drop(me.getSource(), pTemp);
      	} else {
      		// move object back to its place

      		int iNum = getCellIndex(m_pLastMousePressed); // here need m_pLastMousePressed since
      		Component c = m_pctImages[iNum]; // me.getPoint() (that is, pTemp) might be outside the
      		remove(c); // applet window (it would still be inside the container, though)
      		add(c);
      		c.setLocation(m_rcImages[iNum].getLocation());

      		// The image goes back to its own cell, so the lookup is set back to match.
      		m_iImageCells[new Integer(c.getName().substring(5)).intValue() - 1] = iNum;

      		m_pctOverFrame.setVisible(false);
      	}
      	m_bDragging = false;
      	setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
}

	public void mouseMoved(MouseEvent me) {
    if (m_bChecked) { // no moves allowed when an attempt is already made
      return;
    }

  	Component c = getComponentAt(me.getPoint());

  	// Off any image, the frame of the cell last entered is shown again and no cell is current.
  	if (c == null || !(c instanceof Picture) ||
      		!c.getName().startsWith("Image")) {
      setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR)); // move the cursor back to normal
      if (m_iCurImage != -1) {
        m_pctFrames[m_iCurImage].setVisible(true); // exit this cell - recover the frame
      	m_iCurImage = -1;
  		}
      return;
    }
		int iNewCell = getCellIndex(me.getPoint());
    if (iNewCell != m_iCurImage) {
    	// set cursor to "hand here" cursor
      	setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    	// if the mouse has managed to enter the current cell, change it
    	// when switching to a new cell, put the visual effect of enter to the new cell and exit to the old one
        if (m_iCurImage != -1) {
            m_pctFrames[m_iCurImage].setVisible(true); // exit the old cell - recover the frame
      	}
        m_iCurImage = iNewCell;
        // A hidden frame marks the cell under the pointer; it is shown again when the pointer
        // leaves.
        m_pctFrames[m_iCurImage].setVisible(false); // entered a new cell - hide the frame
    }
	}
  // get the cell index according to the point's position
  int getCellIndex(Point pTemp) {
    for (int i = 0; i < m_iNumImages; i++) {
      if (m_rcImages[i].contains(pTemp)) {
        return i;
      }
    }
    return -1;
  }

  // check if the component can be dropped; shows the over frame and remembers the target cell
  public boolean canDrop(Object sc, Point pTemp) {
      boolean bRetVal = false;
      // check if the pointer is within a cell different from the original one

      for (int i = 0; i < m_iNumImages; i++) {
        if (m_rcImages[i].contains(pTemp)) {
            m_pctOverFrame.setLocation(m_rcImages[i].getLocation());
            m_pctOverFrame.setVisible(true);
            // m_iInd keeps its old value when false is returned, so drop must follow a true
            // result.
            if (getCellIndex(m_pLastMousePressed) != i) { // don't allow dropping in the original cell
              m_iInd = i;
              return true;
            }
          }
      }
      if (m_pctOverFrame.isVisible()) {
          m_pctOverFrame.setVisible(false); // hide the over frame
      }
      return bRetVal;
    }

  public void paintLocalApplet(Graphics g) {
    super.paintLocalApplet(g);

    Color clrPrevColor = g.getColor();
// paint Background
		if (m_clrImagesBack != null) {
      g.setColor(m_clrImagesBack);
      g.fillRect(m_rcImagesBounds.x, m_rcImagesBounds.y, m_rcImagesBounds.width, m_rcImagesBounds.height);
    }
		if (m_clrImagesBorder != null) {
      g.setColor(m_clrImagesBorder);
      g.drawRect(m_rcImagesBounds.x, m_rcImagesBounds.y, m_rcImagesBounds.width - 1, m_rcImagesBounds.height - 1);
    }
    // Cell numbers are drawn in grey under each cell, 1 to m_iNumImages, at the points found in
    // localInit.
    g.setColor(new Color(0x66, 0x66, 0x66));
    g.setFont(FontCache.getDefaultFont());
    for (int i = 0; i < m_iNumImages; i++) {
      g.drawString("" + (i + 1), m_pNumbers[i].x, m_pNumbers[i].y);
    }
    g.setColor(clrPrevColor);
	}

/**
 * Sets the interface up to draw a new problem.
 */
	public void restart() {
    Picture pctTemp = null;
    // Cell rectangles stay fixed; only which image sits in each cell is shuffled again.
    mixObjectsArray(m_pctSrcImages, m_pctImages);
    m_bChecked = false;
    // put the mixed objects into the cells, make sure the feedback messages are invisible
    for (int i = 0; i < m_iNumImages; i++) {
      pctTemp = (Picture) m_htObjects.get("FeedbackT" + (i + 1));
      pctTemp.setVisible(false);
      pctTemp = (Picture) m_htObjects.get("FeedbackF" + (i + 1));
      pctTemp.setVisible(false);

      int iNum = new Integer(m_pctImages[i].getName().substring(5)).intValue();
      m_iImageCells[iNum - 1] = i;
      m_pctImages[i].setLocation(m_rcImages[i].getLocation());
    }
	}
/**
 * This method puts all pictures to their correct locations.
 */
  public void seeAnswer(boolean flag) {
    String sName = null;
    if (!flag) {
      m_bChecked = true;
      for (int i = 0; i < m_iNumImages; i++) {
        sName = m_pctImages[i].getName();
        int iNum = new Integer(sName.substring(5)).intValue();
			  	m_pctImages[i].setLocation(m_rcImages[iNum - 1].getLocation());
        // Every image is put in its own cell, so the lookup maps each image to its own index.
        m_iImageCells[iNum - 1] = iNum - 1;
      }
      // and each cell holds its own image, as the image order of the source array
      System.arraycopy(m_pctSrcImages, 0, m_pctImages, 0, m_iNumImages);
    } else {
      restart();
  	}
  }


  // drop the currently dragged component using the target component's cell # and the dragged component's
  // cell # to perform the sequence rearrangement
  public void drop(Object sc, Point pTemp) {
    int i, iNum;
    int iNo = getCellIndex(m_pLastMousePressed);
    Picture pctDragged = m_pctImages[iNo]; // the image being dragged
    // When moving toward a lower cell, the shift runs from the source down so no image is
    // overwritten before it is copied.
    if (iNo > m_iInd) {
        for (i = iNo; i > m_iInd; i--) {
          m_pctImages[i] = m_pctImages[i - 1];
          m_pctImages[i].setLocation(m_rcImages[i].getLocation());
          iNum = new Integer(m_pctImages[i].getName().substring(5)).intValue();
          m_iImageCells[iNum - 1] = i;
        }
    } else {
        for (i = iNo; i < m_iInd; i++) {
          m_pctImages[i] = m_pctImages[i + 1];
          m_pctImages[i].setLocation(m_rcImages[i].getLocation());
          iNum = new Integer(m_pctImages[i].getName().substring(5)).intValue();
          m_iImageCells[iNum - 1] = i;
        }
  	}
    remove(pctDragged);
    // Re-adding puts the image last in z-order, below the others, as it was before the drag.
    add(pctDragged);
    m_pctImages[m_iInd] = pctDragged;
	 	m_pctImages[m_iInd].setLocation(m_rcImages[m_iInd].getLocation());
    iNum = new Integer(pctDragged.getName().substring(5)).intValue();
    m_iImageCells[iNum - 1] = m_iInd;
	 	m_pctOverFrame.setVisible(false);

    // show the frames again
    m_pctFrames[m_iInd].setVisible(true);
    // Both the source and target frames are shown again, since hovering or dragging may have
    // hidden them.
    m_pctFrames[iNo].setVisible(true);

  }

}
