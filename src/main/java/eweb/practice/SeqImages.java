/*
 * Runs a drag-and-drop ordering exercise. init lays out one picture per layout record that names
 * an image file, then puts the pictures in mixed order into fixed cells, each cell with a frame,
 * right/wrong feedback pictures and a drawn number. The mouse handlers share m_pLastMousePressed
 * as the source cell: mousePressed records it, mouseDragged lifts the image in that cell, canDrop
 * picks a different target cell into m_iInd, and drop inserts the image there. checkAnswer marks
 * each cell by comparing its image's number with the cell's own. Once m_bChecked is set, the mouse
 * handlers do nothing until restart or checkAnswer(true) clears it.
 */
package eweb.practice;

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

public class SeqImages extends Practice
{
  protected boolean m_bChecked;
  protected boolean m_bDragging;
  /**
   * Count of pictures actually created; it can be less than NumberRows when records have no image
   * file.
   */
  protected int m_iNumImages = 0;
  /**
   * Indexed by image number minus one; holds the cell that image now sits in.
   */
  protected int [] m_iImageCells;
  /**
   * Target cell chosen by canDrop and read by drop; it is only valid right after canDrop returned
   * true.
   */
  protected int m_iInd;
  /**
   * Cell under the cursor while hovering, or the cell being dragged from; -1 when neither.
   */
  protected int m_iCurImage = -1;
  /**
   * Offset from the dragged cell's top-left corner to the grab point, so the image moves with the
   * cursor.
   */
  protected int m_iDX, m_iDY;
  /**
   * m_pctSrcImages is in image-number order, m_pctImages is indexed by cell, and m_pctFrames holds
   * one frame per cell.
   */
  protected Picture [] m_pctSrcImages, m_pctImages, m_pctFrames;
  protected Picture m_pctOverFrame, m_pctT, m_pctF;
  protected Picture m_pctDraggedImage;

  /**
   * Cell rectangles, fixed at the images' first layout positions; images move between these cells,
   * the cells never move.
   */
  protected Rectangle [] m_rcImages;
  protected Rectangle m_rcImagesBounds;
  protected Point [] m_pNumbers;
  /**
   * The source cell of a drag is always found from this point, not from the drop point.
   */
  protected Point m_pLastMousePressed;

  protected Color m_clrImagesBack;
  protected Color m_clrImagesBorder;

  public SeqImages (PracticeManager pm)
  {
    m_PM = pm;
  }//SeqImages()


  public boolean init ()
  {

    // Setup runs only when m_bSetUp is set; otherwise init returns false and nothing is built.
    if (m_bSetUp)
    {

      // The practice name is set before super.init, and the layout name before processLDF, which
      // loads the named objects into m_htObjects.
      m_sPracticeName = "SeqImages";
      super.init ();
      addMouseListener (this);
      addMouseMotionListener (this);
      m_sLayoutName = "seqimages.lddf";
      if (processLDF () == null)
      {
        System.out.println ("SeqImages.init: Initialization error");
        return false;
      }//if


      int iImagePaddingX = 0,
          iImagePaddingY = 0;

      int iHSep = 10, iVSep = 30;

      RichText instruction = null;

      String sInstr;
      StringBuffer sbInstr = new StringBuffer ();
      if ( !(sInstr = getInstruction ()).equals (""))
      {
        instruction = (RichText) m_htObjects.get ("Instruction");
        add (instruction);
        // The instruction is rendered and then shrunk to its preferred height, so the image area
        // can start right below its text.
        instruction.setMargins (5, 10, 5, 10);
        instruction.setText (sInstr);
        instruction.render (false, false);

        int iHPrefFix = instruction.getPreferredHeight (),
            iHSizeFix = instruction.getSize ().height,
            iEdge = iHSizeFix - iHPrefFix;

        instruction.setSize (instruction.getSize ().width, iHPrefFix);

        // The image area borrows the instruction's colours; with no instruction text both stay
        // null and paintUnder draws no fill or border.
        m_clrImagesBack = instruction.getBackground ();
        m_clrImagesBorder = instruction.getBorderColor ();
      }//if

      int iY, iX, iW, iH,
          iNumR = m_Parser.getValueInt ("NumberRows");

      Picture pctFrame = null;
      m_pctSrcImages = new Picture [iNumR];
      m_pctFrames = new Picture [iNumR];
      m_pNumbers = new Point [iNumR];

      iX = 10;
      // Images start 16 px below the instruction box, or below the top when the instruction text
      // is empty.
      iY = (instruction != null ? instruction.getLocation ().y + instruction.getSize ().height : 0) + 16;

      String sImageFile;
      Dimension dm;

      for (int iRec = 0; iRec < iNumR; iRec++)
      {
        sImageFile = m_Parser.getValue ("Records\\Record" + (iRec + 1) + "\\ImageFile");
        // Records with no image file are skipped without advancing iX or m_iNumImages. The images
        // are packed at the front: i counts only the kept ones, as the later loops from 0 to
        // m_iNumImages-1 expect.
        if (sImageFile.equals (""))
          continue;
        int i = m_iNumImages;

        // Each picture is named ImageN with N counting from 1; later code reads N back with
        // substring(5).
        m_pctSrcImages[i] = new Picture (m_PM.getRP ());
        m_pctSrcImages[i].setName ("Image" + (i + 1));
        m_pctSrcImages[i].setZipArchive (m_PM.getContFN ());
        m_pctSrcImages[i].setAssociatedFile (
            ComUtil.extractFileNameWithoutExt (sImageFile, File.separatorChar).toLowerCase() + ".gif");
        if (m_pctSrcImages[i].init () == false)
        {
          System.err.println ("Initialization error for picture: " + m_pctSrcImages[i].getName ());
          return false;
        }//if

        dm = m_pctSrcImages[i].getGraphicsSize ();
        iH = dm.height;
        iW = dm.width;

        m_pctSrcImages[i].setBounds (iX, iY, iW, iH);
        add (m_pctSrcImages[i]);

        // The first cell uses the layout's own Frame object and later cells use copies of it;
        // frames added at index 0 paint above the images.
        if (pctFrame == null)
        {
            pctFrame = (Picture) m_htObjects.get ("Frame");
            m_pctFrames[i] = pctFrame;
            m_pctFrames[i].setName ("ImageFrame" + (i + 1));
        }
        else
        {
          m_pctFrames[i] = pctFrame.createCopy ("ImageFrame" + (i + 1), true);
        }
        m_pctFrames[i].setLocation (m_pctSrcImages[i].getLocation ());
        add (m_pctFrames[i], 0);

        // Feedback pictures follow the same pattern and are also stored in m_htObjects under
        // FeedbackTn and FeedbackFn, which is how checkAnswer and restart find them.
        if (m_pctT == null)
        {
          m_pctT = (Picture) m_htObjects.get ("FeedbackT");
          m_pctT.setName ("FeedbackT" + (i + 1));
        }//if
        else
        {
          m_pctT = m_pctT.createCopy ("FeedbackT" + (i + 1), true);
        }//else
        add (m_pctT);
        m_htObjects.put ("FeedbackT" + (i + 1), m_pctT);
        // The feedback sits 10 px inside the image's right edge and 10 px below it: an image at x
        // 10, width 100, with a feedback 20 px wide puts the feedback at x 80.
        m_pctT.setLocation (m_pctSrcImages[i].getLocation ().x + m_pctSrcImages[i].getSize ().width
             - m_pctT.getSize ().width - 10,
             m_pctSrcImages[i].getLocation ().y + m_pctSrcImages[i].getSize ().height + 10);

        if (m_pctF == null)
        {
          m_pctF = (Picture) m_htObjects.get ("FeedbackF");
          m_pctF.setName ("FeedbackF" + (i + 1));
        }//if
        else
        {
          m_pctF = m_pctF.createCopy ("FeedbackF" + (i + 1), true);
        }//else
        add (m_pctF);
        m_htObjects.put ("FeedbackF" + (i + 1), m_pctF);
        m_pctF.setLocation (m_pctSrcImages[i].getLocation ().x + m_pctSrcImages[i].getSize ().width
             - m_pctF.getSize ().width - 10,
             m_pctSrcImages[i].getLocation ().y + m_pctSrcImages[i].getSize ().height + 10);

        // The cell number is drawn about at the image's middle, 20 px below its bottom: an image
        // at x 10, width 100, puts it at x 50.
        m_pNumbers[i] = new Point (
            m_pctSrcImages[i].getLocation().x + m_pctSrcImages[i].getSize().width/2 - 10,
            m_pctSrcImages[i].getLocation().y + m_pctSrcImages[i].getSize().height + 20);

        m_iNumImages++;

        // Each image starts 10 px after the previous one: a 100 px image at x 10 puts the next at
        // x 120.
        iX += m_pctSrcImages[i].getSize ().width + iHSep;
        // three images per row
        if (i == 2)
        {
            iX = 10;
            iY = m_pctSrcImages[i].getLocation ().y + m_pctSrcImages[i].getSize ().height + iVSep;
        }
      }//for

      m_rcImages = new Rectangle[m_iNumImages];
      m_pctImages = new Picture [ m_iNumImages ];
      m_iImageCells = new int [m_iNumImages];
      for (int i = 0; i < m_iNumImages; i++)
        m_rcImages[i] = new Rectangle (m_pctSrcImages[i].getBounds ());

      // mixObjectsArray fills m_pctImages, indexed by cell, from the source pictures; each picture
      // is then moved into its cell's rectangle.
      mixObjectsArray (m_pctSrcImages, m_pctImages);
      for (int i = 0; i < m_iNumImages; i++)
      {
        m_pctImages[i].setLocation (m_rcImages[i].getLocation ());
        // For "Image3", substring(5) gives 3, so m_iImageCells[2] records the cell holding image
        // 3.
        int iNum = new Integer(m_pctImages[i].getName().substring(5)).intValue();
        m_iImageCells[iNum - 1] = i;
      }//for

      // The over-frame marks the cell a dragged image would drop into; added at index 0, it paints
      // above the images.
      m_pctOverFrame = (Picture) m_htObjects.get ("OverFrame");
      m_pctOverFrame.setName ("ImageOverFrame");
      add (m_pctOverFrame, 0);

      iY = (instruction != null ? instruction.getLocation ().y + instruction.getSize ().height : 0) + 6;
      Rectangle rc = m_pctF.getBounds ();
      // The shaded image area runs from 6 px below the instruction to 10 px below the last cell's
      // wrong-answer feedback, across the full width.
      m_rcImagesBounds = new Rectangle (0, iY, getSize ().width, (rc.y + rc.height) - iY + 10);

      // The background spans the width minus a 10 px margin on each side and ends 6 px below the
      // image area.
      m_rcBackground = new Rectangle (10, 0, getSize ().width - 20, (m_rcImagesBounds.y + m_rcImagesBounds.height) + 6);

      return true;
    }//if

    return false;
  }//init()

  public void restart ()
  {
    Picture pc = null;
    int iNum;

    // The images are mixed again and the feedback is hidden; the loop then rebuilds the cell map
    // and positions just as init does.
    mixObjectsArray (m_pctSrcImages, m_pctImages);
    m_bChecked = false;
    for (int i = 0; i < m_iNumImages; i++)
    {
      ((Picture) m_htObjects.get ("FeedbackT" + (i + 1))).setVisible (false);
      ((Picture) m_htObjects.get ("FeedbackF" + (i + 1))).setVisible (false);

    iNum = new Integer (m_pctImages[i].getName ().substring (5)).intValue ();
    m_iImageCells[iNum-1] = i;
    m_pctImages[i].setLocation (m_rcImages[i].getLocation ());
    }//for
  }//restart()


  /**
   * Returns the first cell whose rectangle holds the point, or -1 when the point lies in no cell.
   */
  int getCellIndex (Point p)
  {
    for (int i = 0; i < m_iNumImages; i++)
    {
      if (m_rcImages[i].contains (p))
        return i;
    }//for

    return -1;
  }//getCellIndex()


  public void mouseMoved (MouseEvent e)
  {
    if (m_bChecked == true)
      return;

    int iNum;
    Component comp = getComponentAt (e.getPoint ());
    // When the hovered cell changes, its frame is hidden and the frame of the cell left behind is
    // shown again.
    if (comp != null && comp instanceof Picture && comp.getName ().startsWith ("Image"))
    {
      iNum = getCellIndex (e.getPoint ());

      if (iNum != m_iCurImage)
      {
        setCursor (Cursor.getPredefinedCursor (Cursor.HAND_CURSOR));

        if (m_iCurImage != -1)
          m_pctFrames[m_iCurImage].setVisible (true);

        m_iCurImage = iNum;
        m_pctFrames[m_iCurImage].setVisible (false);
      }//if
    }//if
    else
    {
      setCursor (Cursor.getPredefinedCursor (Cursor.DEFAULT_CURSOR));
      if (m_iCurImage != -1)
      {
        m_pctFrames[m_iCurImage].setVisible (true);
        m_iCurImage = -1;
      }//if
    }//else
  }//mouseMoved()

  public void mousePressed (MouseEvent e)
  {
    if (m_bChecked)
      return;

    m_pLastMousePressed = e.getPoint ();
  }//mousePressed()


  public void mouseReleased (MouseEvent e)
  {
    if (m_bChecked)
      return;

    // Releases with no drag started do nothing here.
    if (m_bDragging)
    {
      Point p = e.getPoint ();
      Object source = e.getSource ();
      Component c;
      int iCell;
      if (canDrop (source, p))
      {
        drop (source, p);
      }//if
      else
      {
        // The image goes back to the cell it was lifted from. Removing and adding it again moves
        // it behind the frames, which it was drawn above while dragged.
        iCell = getCellIndex (m_pLastMousePressed);
        c = m_pctImages[iCell];
        remove (c);
        add (c);

        c.setLocation (m_rcImages[iCell].getLocation ());
        int iNum = (new Integer(m_pctImages[iCell].getName().substring(5))).intValue();
        m_iImageCells[iNum-1] = iCell;
        m_pctOverFrame.setVisible(false);
      }//else

      m_bDragging = false;
      setCursor (Cursor.getPredefinedCursor (Cursor.DEFAULT_CURSOR));
    }//if
  }//mouseReleased()


  public void mouseDragged (MouseEvent e)
  {
    if (m_bChecked)
      return;

    Component comp;
    Point p;
    // The first drag event starts the drag; later events only move the image that was lifted.
    if (m_bDragging == false)
    {
      comp = getComponentAt (e.getPoint ());
      if (comp != null && comp instanceof Picture && comp.getName ().startsWith ("Image"))
      {
        // The image is taken from the cell pressed on, as drop does; the hover cell is stale
        // after a drop with no move since. The grab offset is measured from that cell, so the
        // image keeps its position relative to the cursor while it moves.
        m_iCurImage = getCellIndex (m_pLastMousePressed);
        p = m_rcImages[m_iCurImage].getLocation ();
        m_iDX = e.getX () - p.x;
        m_iDY = e.getY () - p.y;

        m_bDragging = true;
        setCursor (Cursor.getPredefinedCursor (Cursor.MOVE_CURSOR));
        m_pctDraggedImage = m_pctImages[m_iCurImage];
        // Moving the image to index 0 paints it above frames and other images while it is dragged.
        remove (m_pctDraggedImage);
        add (m_pctDraggedImage, 0);

        // The source cell's frame is shown again, since hovering had hidden it.
        m_pctFrames[m_iCurImage].setVisible (true);

      }//if
    }//if
    else
    {
      p = e.getPoint ();
      m_pctDraggedImage.setLocation (p.x - m_iDX, p.y - m_iDY);
      if (contains (p))
      {
        // Only the over-frame highlight matters during the drag, so the result is ignored.
        canDrop (e.getSource (), p);
      }//if
    }//else

  }//mouseDragged()


  /**
   * Shows the over-frame on the cell under p. A drop is allowed only into a cell other than the
   * source: over its own cell the loop finds no target, the over-frame is hidden again and false
   * is returned.
   */
  public boolean canDrop (Object src, Point p)
  {
    for (int i = 0; i < m_iNumImages; i++)
      if (m_rcImages[i].contains (p))
      {
        m_pctOverFrame.setLocation (m_rcImages[i].getLocation ());
        m_pctOverFrame.setVisible (true);
        if (getCellIndex (m_pLastMousePressed) != i)
        {
          m_iInd = i;
          return true;
        }//if
      }//if

    if (m_pctOverFrame.isVisible ())
      m_pctOverFrame.setVisible (false);
    return false;

  }//canDrop()

  /**
   * Inserts rather than swaps: the images between the source and target cells shift one cell
   * towards the source. From cell 4 to cell 1, cells 4, 3 and 2 take the images of 3, 2 and 1, and
   * the dragged image goes into cell 1.
   */
  public void drop (Object source, Point p)
  {
    int iInd = getCellIndex (m_pLastMousePressed);
    Picture pctDragged = m_pctImages[iInd];

    if (iInd > m_iInd)
    {
      for (int i = iInd; i > m_iInd; i--)
      {
        m_pctImages[i] = m_pctImages[i-1];
        m_pctImages[i].setLocation (m_rcImages[i].getLocation ());
        int iNum = new Integer(m_pctImages[i].getName().substring(5)).intValue();
        m_iImageCells[iNum-1] = i;
      }//for
    }//if
    else
    {
      for (int i = iInd; i < m_iInd; i++)
      {
        m_pctImages[i] = m_pctImages[i + 1];
        m_pctImages[i].setLocation (m_rcImages[i].getLocation ());
        int iNum = new Integer(m_pctImages[i].getName().substring(5)).intValue();
        m_iImageCells[iNum-1] = i;
      }//for
    }//else

    // Re-adding the dragged image moves it behind the frames again.
    remove(pctDragged);
    add(pctDragged);

    m_pctImages[m_iInd] = pctDragged;
    m_pctImages[m_iInd].setLocation (m_rcImages[m_iInd].getLocation ());
    int iNum = new Integer(pctDragged.getName().substring(5)).intValue();
    m_iImageCells[iNum-1] = m_iInd;
    m_pctOverFrame.setVisible (false);

    // The frames of both end cells are shown again, since hovering and dragging may have hidden
    // them.
    m_pctFrames[m_iInd].setVisible(true);
    m_pctFrames[iInd].setVisible(true);
  }//drop()

  public void checkAnswer (boolean bRestart)
  {
    Picture pct = null;
    if (bRestart == false)
    {
      m_bChecked = true;
      int iNum;
      String sName;
      for (int i = 0; i < m_iNumImages; i++)
      {
        sName = m_pctImages[i].getName ();

        iNum = new Integer (sName.substring (5)).intValue ();

        // Cell i is correct when it holds image i+1, so each cell shows either the right or the
        // wrong feedback.
        if (i == iNum - 1)
          ((Picture) m_htObjects.get ("FeedbackT" + (i + 1))).setVisible (true);
        else
          ((Picture) m_htObjects.get ("FeedbackF" + (i + 1))).setVisible (true);


        if (!m_bUserAct)
          m_bUserAct = true;
      }//for
    }//if
    else
    {
      // Unchecking hides every feedback picture but leaves the images where they are.
      m_bChecked = false;
      for (int i = 0; i < m_iNumImages; i++)
      {
        ((Picture) m_htObjects.get ("FeedbackT" + (i + 1))).setVisible (false);
        ((Picture) m_htObjects.get ("FeedbackF" + (i + 1))).setVisible (false);
      }//for
    }//else
  }//checkAnswer()


  public void seeAnswer (boolean bRestart)
  {
    if (bRestart == false)
    {
      m_bChecked = true;
      String sName;
      int iNum;
      for (int i = 0; i < m_iNumImages; i++)
      {
        sName = m_pctImages[i].getName ();
        iNum = new Integer(sName.substring(5)).intValue();
        // Each image is moved into the cell matching its number and the cell map is updated to
        // match; m_bChecked blocks the mouse until restart.
        m_pctImages[i].setLocation (m_rcImages[iNum-1].getLocation ());
        m_iImageCells[iNum-1] = iNum-1;
      }//for
    }//if
    else
      restart ();
  }//seeAnswer()

  public void paintUnder (Graphics g)
  {
    super.paintUnder (g);

    // The caller's colour is saved and put back at the end, after the fill, border and cell
    // numbers are drawn.
    Color clr = g.getColor ();

    if (m_clrImagesBack != null)
    {
      g.setColor (m_clrImagesBack);
      g.fillRect (m_rcImagesBounds.x, m_rcImagesBounds.y, m_rcImagesBounds.width, m_rcImagesBounds.height);
    }//if

    if (m_clrImagesBorder != null)
    {
      g.setColor (m_clrImagesBorder);
      // Width and height are reduced by one so the outline falls inside the area that was filled.
      g.drawRect (m_rcImagesBounds.x, m_rcImagesBounds.y, m_rcImagesBounds.width - 1, m_rcImagesBounds.height - 1);
    }//if

    g.setColor (new Color(102, 102, 102));
    g.setFont (FontCache.getDefaultFont());
    for (int i = 0; i < m_iNumImages; i++)
    {
    // The numbers belong to the cells, so they stay put while images move.
    g.drawString (i + 1 + "", m_pNumbers[i].x, m_pNumbers[i].y);
    }

    g.setColor (clr);

  }//paintUnder()

}//class SeqImages
