/*
 * Runs a drag-and-drop classification exercise: init reads column titles and records from the TD
 * parser, turns each non-empty value into an Answer item named title + record number, and has
 * placeObjects build the title row, a bank of stacked items below, and a grid of cells inside a
 * Scroller. The bank shows one item at a time, and the Up/Down buttons and showNextItem move
 * through it. The inner Table receives drag events from every item and tracks the highlighted cell
 * through m_iCurCell, m_iOldCell and m_iSelCell. m_Answers (bank slots) and m_Items (cell slots)
 * must stay in step: an item sits in at most one of them and is null in the other. checkAnswer,
 * seeAnswer and restart move items between the two and show the per-cell feedback pictures, and
 * they all expect init to have run first.
 */
package eweb.practice;

import com.calbeza.customawt.button.GsButton;
import com.calbeza.customawt.event.MPEvent;
import com.calbeza.customawt.picture.Picture;
import com.calbeza.customawt.scroller.Scroller;
import com.calbeza.customawt.text.Answer;
import com.calbeza.customawt.text.FontCache;
import com.calbeza.customawt.text.RichText;
import com.calbeza.io.tdparser.TDParser;
import com.calbeza.util.ComUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The learner drags items from the bank into the grid; each grid column is one category and each
 * row a record.
 */
public class Classification extends Practice
{
   // * DATA MEMBERS *
   protected boolean m_bChecking;             // Checking state indicator

   /**
    * Horizontal offset of a placed item inside its cell. Item width in placeObjects is column
    * width minus this minus 2, and drop and seeAnswer put items at cell x + this.
    */
   protected int m_iShift = 20;               // Indent of Answer object inside cell
   protected int m_iNumCol;                   // Number of columns
   protected int m_iNumRows;                  // Number of rows
   protected int m_iNumCells;                 // Number of cells
   protected int m_iNumItems;                 // Number of items
   /**
    * The three cell indices use -1 for "none". m_iCurCell is the cell under the pointer,
    * m_iOldCell is the last highlighted cell and is the one repainted when the highlight leaves,
    * and m_iSelCell is the cell Table.paint outlines in m_clrSelCol.
    */
   protected int m_iCurCell = -1;             // Current cell
   protected int m_iOldCell = -1;             // Old cell
   protected int m_iSelCell = -1;             // Selected cell
   /**
    * Index into m_Answers of the single bank item that is currently shown.
    */
   protected int m_iCurInd;                   // Index of visible item
   /**
    * Set by placeObjects. The final row height is the tallest item plus 4, and neighbouring cells
    * overlap by one pixel in both directions.
    */
   protected int m_iColWidth;			      // Column width
   protected int m_iRowHeight;			      // Row height

   /**
    * Only the first m_iNumCol entries are categories. Non-empty titles are packed to the front in
    * the order they were read.
    */
   protected String[] m_sTitles;              // Array of category names
   protected Rectangle m_rcTable;             // Table bounds
   /**
    * Cell rectangles in table coordinates, stored column by column. Cell index = column *
    * m_iNumRows + row, and the feedback pictures for cell k are named with k + 1.
    */
   protected Rectangle[] m_rcCells;           // Array of cell bounds
   /**
    * The bank frame. All bank items share its position, and paintUnder fills it.
    */
   protected Rectangle m_rcBank;              // Bank bounds
   protected Rectangle m_rcTitle;             // Rectangle to paint background for titles
   /**
    * Four points on the top edge of the box. paintOver joins 0 to 1 and 2 to 3 in the background
    * colour, covering the box top to the left and right of the title frames.
    */
   protected Point[] m_pTitle;                // Title frame coordinates

   /**
    * Indexed by each item's own index. A slot is null while its item sits in a cell or has just
    * been dragged out of the bank.
    */
   protected Answer[] m_Answers;              // Array of items (to drag)
   /**
    * Indexed by cell. A slot is null when its cell is empty.
    */
   protected Answer[] m_Items;                // Array of table items

   protected GsButton m_btnUp;                // "Up" button
   protected GsButton m_btnDown;              // "Down" button

   /**
    * Scroller that holds the table. Its margins and scroll position are used to convert drop
    * points and to draw the table's visible bottom edge.
    */
   protected Scroller m_Box;                  // Table container
   protected Table m_Table;                   // Table

   /**
    * Taken from the instruction's background in init and used for the title frames, the items and
    * the bank.
    */
   protected Color m_clrBack;                 // Background color
   // * DATA MEMBERS [END] *

   /**************************************************************************
    * Instance of PracticeManager should be sent as a parameter.
    * @param PM an instance of PracticeManager
    **************************************************************************/
   public Classification(PracticeManager PM) 
   {
      // Stores the manager only. Everything else is built by init, which must run before any other
      // method.
      m_PM = PM;
   }

   /**************************************************************************
    * Returns an index of cell.
    * @param pt coordinates of point
    * @return an index of cell
    **************************************************************************/
   int getCellIndex(Point pt) 
   {
      // pt is in table coordinates. Neighbouring cells share a border pixel, so a point on it
      // matches the lower index first. Returns -1 when no cell contains the point.
      for (int i = 0; i < m_iNumCells; i++) 
         if (m_rcCells[i].contains(pt)) 
            return i;
      return -1;
   }

   /**************************************************************************
    * Shows first item in the item bank.
    **************************************************************************/
   private void showFirstItem() 
   {
      // Shows the first item still in the bank and hides every other bank item. If the bank is
      // empty, m_iCurInd keeps its old value.
      boolean bFound = false;
      for (int i = 0; i < m_iNumItems; i++)
         if (m_Answers[i] != null)
            if (!bFound)
            {
               if (!m_Answers[i].isVisible())
                  m_Answers[i].setVisible(true);
               m_iCurInd = i;
               bFound = true;
            }
            else
               if (m_Answers[i].isVisible())
                  m_Answers[i].setVisible(false);
      // Updates the buttons for the new index.
      setSpinningButtons();
   }

   /**************************************************************************
    * Sets spinning buttons.
    **************************************************************************/
   private void setSpinningButtons()
   {
      // Only the two ends are handled, and each check runs on its own. For an index in the middle,
      // the buttons keep their current state.
      if (m_iCurInd == 0)
      {
         m_btnUp.setEnabled(false, true);
         if (!m_btnDown.isEnabled())
            m_btnDown.setEnabled(true, true);
      }
      if (m_iCurInd == m_iNumItems - 1)
      {
         m_btnDown.setEnabled(false, true);
         if (!m_btnUp.isEnabled())
            m_btnUp.setEnabled(true, true);
      }
   }

   /**************************************************************************
    * Shows for item with specified index.
    * @param ind index of item
    **************************************************************************/
   void showItem(int ind) 
   {
      // The previous item is hidden only if it is still in the bank. When it has just been dragged
      // out, its slot is already null.
      if (m_iCurInd != ind) 
      {
         if (m_Answers[m_iCurInd] != null) 
            m_Answers[m_iCurInd].setVisible(false);
         m_iCurInd = ind;
         setSpinningButtons();
      }
      // Requires m_Answers[ind] to be non-null.
      m_Answers[ind].setVisible(true);
   }

   /**************************************************************************
    * Places objects on the panel.
    * @param bFill indicates what method needs to be used (creation or replacement)
    * @param iTop top position of the area below the instruction and header
    * @param iRowShare width reserved at the right of the table (for the scrollbar)
    * @param sItems array of items' info
    * @param clrNormal normal border color
    * @param clrHighlight highlight border color
    * @return whether or not all items can be shown without scrolling
    **************************************************************************/
   private boolean placeObjects(boolean bFill, int iTop, int iRowShare, String[] sItems, Color clrNormal, Color clrHighlight)
   {
      // Called by init twice at most. With bFill true it creates the title and item components;
      // with bFill false it looks them up by name in m_htObjects and only resizes them, after the
      // first pass found the table too tall.
      Rectangle rc = new Rectangle();
      boolean bAllPlaced = true;

      Insets insets = m_Box.getMargins();
      // The table height is temporarily the panel height. m_iColWidth is integer division, e.g. a
      // width of 400 over 3 columns gives 133.
      m_Table.setBounds(0, 0, m_Box.getSize().width - insets.left - insets.right - iRowShare, getSize().height);
      m_iColWidth = m_Table.getSize().width / m_iNumCol;

      int iTotalWidth = 0;
      int iTempX = insets.left;
      int iTempY = iTop + 6;
      int iRowHeight = 0;

      // Titles that are all the defaults "Cat1", "Cat2", … mean no title row. iRowHeight then
      // stays 0, so the box starts at iTop + 6.
      boolean bEmptyTitles = true;
      for (int i = 0; i < m_iNumCol; i++) 
         bEmptyTitles &= m_sTitles[i].equals("Cat" + (i + 1));
      if (!bEmptyTitles) 
         {
         RichText txt;
         for (int i = 0; i < m_iNumCol; i++) 
         {
            if (bFill) 
            {
               txt = new RichText(m_PM.getRP());
               add(txt);
               txt.setName("Title" + (i + 1));
               m_htObjects.put("Title" + (i + 1), txt);
               txt.setFillFrame(true);
               txt.setBackground(m_clrBack);
               txt.setDrawBorder(true);
               if (m_clrBorder != null) txt.setBorderColor(m_clrBorder);
               txt.setText("<CENTER>" + m_sTitles[i] + "</CENTER>");
            } 
            else 
            {
               txt = (RichText) m_htObjects.get("Title" + (i + 1));
               txt.setSetUp(true);
            }
            // Each title is rendered at full panel height so that getPreferredHeight measures its
            // text. Titles step by m_iColWidth - 1 so neighbouring frames share a border.
            txt.setBounds(iTempX, iTempY, m_iColWidth, getSize().height);
            txt.render(false, false);
            iRowHeight = Math.max(iRowHeight, txt.getPreferredHeight());
            iTempX += m_iColWidth - 1;
         }
         // Second pass: every title frame gets the height of the tallest one.
         for (int i = 0; i < m_iNumCol; i++) 
         {
            txt = (RichText) m_htObjects.get("Title" + (i + 1));
            rc = txt.getBounds();
            txt.setBounds(rc.x, rc.y, rc.width, iRowHeight);
         }
      }
      iTop = iTempY + iRowHeight;

      Point pt = m_Box.getLocation();
      // The box top overlaps the title row's bottom line by one pixel.
      m_Box.setLocation(pt.x, iTop - 1);

      Answer item;
      m_iRowHeight = 0;
      iTempX = 1;
      // Centres a bank one column wide, e.g. (600 - 200) / 2 = 200. Items start near the panel
      // bottom and are moved up once their height is known.
      iTotalWidth = (getSize().width - m_iColWidth) / 2;
      iTempY = getSize().height - 6;
      pt = new Point(iTotalWidth, iTempY);
      // Leaves room for the m_iShift offset and the cell border when the item is dropped into a
      // cell.
      int iWidth = m_iColWidth - m_iShift - 2;
      int iHeight = getSize().height;
      iTotalWidth = 0;

      if (bFill) 
      {
         for (int i = 0; i < m_iNumItems; i++) 
         {
            item = new Answer(m_PM.getRP());
            add(item);
            item.setVisible(false);
            m_Answers[i] = item;
            item.setIndex(i);
            item.setFirstParent();
            item.setCanBeDragged(true);
            item.setFillFrame(true);
            item.setBackground(m_clrBack);
            item.setDrawBorder(true);
            item.setNormalBorderColor(clrNormal);
            item.setHighlightBorderColor(clrHighlight);
            item.setBorderColor(clrNormal);
            // The table and the box are registered as listeners before this panel. The CAN_DROP
            // handler here reads the processed flag that the table sets.
            item.addActionListener(m_Table);
            item.addActionListener(m_Box);
            item.addActionListener(this);
            item.setBounds(pt.x, pt.y, iWidth, iHeight);
            item.setMargins(1, 3, 1, 3);

            // The part before "_" is the item name, the rest is its text
            int iIndUnder = sItems[i].indexOf("_");
            // An entry such as "Animals3_cat" gives the name "Animals3" and the text "cat". The
            // split is at the first underscore.
            item.setName(sItems[i].substring(0, iIndUnder));
            m_htObjects.put(item.getName(), item);
            // The array entry is overwritten with the text alone.
            sItems[i] = sItems[i].substring(iIndUnder + 1);
            item.setText("<SEGMENT num=1 stylenum=7>" + sItems[i] + "</SEGMENT>");
            item.render(false, false);
            m_iRowHeight = Math.max(m_iRowHeight, item.getPreferredHeight());
         }
      } 
      else 
      {
         // Reuses the items made in the first pass. Their bounds are reset before re-rendering so
         // the height is measured again.
         for (int i = 0; i < m_iNumItems; i++) 
         {
            m_Answers[i].setBounds(pt.x, pt.y, iWidth, iHeight);
            m_Answers[i].setSetUp(true);
            m_Answers[i].render(false, false);
            m_iRowHeight = Math.max(m_iRowHeight, m_Answers[i].getPreferredHeight());
         }
      }

      // The bank top sits 2 px above the tallest item, measured from iTempY. Every item gets that
      // same position, and setInitialBounds records it as the place items return to.
      iTop = iTempY - (m_iRowHeight + 2);
      int iNewTop = iTop;
      for (int i = 0; i < m_iNumItems; i++) 
      {
         rc = m_Answers[i].getBounds();
         m_Answers[i].setBounds(rc.x, iNewTop, rc.width, m_iRowHeight);
         m_Answers[i].setInitialBounds();
      }
      // Matches m_iCurInd, which is 0 at this point.
      m_Answers[0].setVisible(true);
      m_rcBank = new Rectangle(pt.x, iTop, iWidth, m_iRowHeight);
      // Cells are 4 px taller than the tallest item. Items are placed 2 px below the cell top.
      m_iRowHeight += 4;

      // Neighbouring cells share their border line
      m_Table.setSize(m_iNumCol * (m_iColWidth - 1) + 1, m_iNumRows * (m_iRowHeight - 1) + 1);
      // Example: 3 columns of width 133 give 3 * 132 + 1 = 397 px, because shared borders are
      // counted once.
      m_rcTable.setBounds(0, 0, m_Table.getSize().width, m_iNumRows * (m_iRowHeight - 1) + 1);

      // Height left between the box top and the bank, less 12 px of spacing.
      int iHeightLeft = getSize().height - m_rcBank.height - m_Box.getLocation().y - 12;
      if (iHeightLeft > m_Table.getSize().height + insets.top + insets.bottom) 
      {
         // Box height is the table height plus the box margins
         m_Box.setSize(m_Box.getSize().width, m_Table.getSize().height + insets.top + insets.bottom);
      } 
      else 
      {
         // The box takes the remaining height and will scroll. Returning false makes init lay out
         // again with room for a scrollbar.
         bAllPlaced = false;
         m_Box.setSize(m_Box.getSize().width, iHeightLeft);
      }
      return bAllPlaced;
   }

   /**************************************************************************
    * Initializes practice activity:
    * <UL>
    * <LI>initialize general practice features.
    * <LI>process LDF file.
    * <LI>get instruction, title and other text elements if they exist.
    * <LI>read TD parameters.
    * <LI>create and place all controls.
    * <LI>position the area where all items will be dropped.
    * <LI>position table that represents items bank.
    * </UL>
    * @return whether the practice has been initialized successfully
    **************************************************************************/
   public boolean init()
   {
      // m_bSetUp is not set in this class. When it is false, nothing is built and init reports
      // failure.
      if (m_bSetUp)
      {
         m_sPracticeName = "Classification";
         super.init();
         m_sLayoutName = "classification.lddf";
         // The layout bytes are kept: they are parsed again below for the border and highlight
         // colours.
         byte[] ldf = processLDF();
         if (ldf == null)
         {
            System.out.println("Classification.init: Initialization error");
            return false;
         }
         StringBuffer buffer = new StringBuffer();
         Rectangle rc = new Rectangle(); //rectangle for manipulation with bounds
         int iHeight = 0;
         int iTop = 0;

         // VERTICAL SPACE PROCESSING & Defining instructions
         RichText instruction = (RichText) m_htObjects.get("Instruction");
         String text = getInstruction();
         // The instruction is added only when there is text. It is shrunk to its text height, and
         // the background colour is taken from it.
         if (!text.equals("")) //extra ordinal, instruction is a head text
         {
            add(instruction);
            instruction.setMargins(5, 10, 5, 10);
            instruction.setText(text);
            instruction.render(false, false);
            iHeight = instruction.getPreferredHeight();
            Dimension instrSize = instruction.getSize();
            iTop = instrSize.height - iHeight;

            instruction.setSize(instrSize.width, iHeight);

            m_clrBack = instruction.getBackground();
         }

         // DATA PROCESSING
         // Reading all necessary TD-parameters and calculating space for objects placement
         int iNumColumns = m_Parser.getValueInt("NumberColumns");
         int iNumData = m_Parser.getNumberOfItems("Records");

         int iRows = 0;
         int iColumn = 0;
         int iTitleMargin = 0;
         int iWidth = 0;
         int iMargin = 0;
         int iMaxTextWidth = 0;
         int iMarginDelta = 0;

         Picture checked = null;
         Picture unchecked = null;

         // Getting column titles
         m_sTitles = new String[iNumColumns];
         // Empty ColumnN values are skipped, e.g. Column1 "A", Column2 "", Column3 "B" give the
         // titles {A, B} and iColumn 2.
         for (int i = 0; i < iNumColumns; i++) 
         {
            text = m_Parser.getValue("Column" + (i + 1));
            if (!text.equals("")) 
            {
               m_sTitles[iColumn] = text;
               iColumn++;
            }
         }
         // The last column is not counted as a category.
         m_iNumCol = iColumn - 1;

         // Upper bound: every record could fill every column.
         String[] sItems = new String[iNumData * iColumn];
         FontMetrics fm;
         Font fntItem = FontCache.getDefaultFont();
         Toolkit tk = Toolkit.getDefaultToolkit();
         fm = tk.getFontMetrics(fntItem);

         // Getting items
         for (int i = 0; i < iNumData; i++) 
         {
            boolean bEmptyLine = false; // Indicator of empty line
            // Values are read for all iColumn titles, including the last one, which has no grid
            // column.
            for (int j = 0; j < iColumn; j++) 
            {
               // Each value lives under Records\RecordN\<title>.
               text = m_Parser.getValue("Records\\Record" + (i + 1) + "\\" + m_sTitles[j]);
               if (!text.equals("")) 
               {
                  if (!bEmptyLine) 
                  {
                     // A record adds a row only if it has at least one non-empty value. Item names
                     // still use the record number i + 1.
                     iRows++;
                     bEmptyLine = true;
                  }
                  // Item names take the form title + record number, e.g. "Animals3"; seeAnswer
                  // decides correctness from the whole name, checkAnswer from the title in it, and
                  // placeObjects splits the text off at the first "_".
                  sItems[m_iNumItems] = m_sTitles[j] + (i + 1) + "_" + text;
                  m_iNumItems++;
                  iMaxTextWidth = Math.max(iMaxTextWidth, fm.stringWidth(ComUtil.removeTags(text)));
               }
            }
         }
         m_iNumRows = iRows;

         // Mixing items in array
         String[] sShadowItems = new String[m_iNumItems];
         // From here on only sShadowItems is used to create items. Its length is the real item
         // count.
         mixObjectsArray(sItems, sShadowItems);

         // Example: 3 categories and 4 rows give 12 cells.
         m_iNumCells = m_iNumCol * m_iNumRows;
         m_rcTable = new Rectangle();
         m_rcCells = new Rectangle[m_iNumCells];

         m_Items = new Answer[m_iNumCells];
         m_Answers = new Answer[m_iNumItems];

         // OBJECTS PLACEMENT
         // Text elements positioning
         RichText header = null;
//         Instruction #1   (see processing above)
//         Header           (if exists)
//         DataBox          (Categories group)
//         Items bank       (in Box below)
//         Up button        (at the right of items bank)
//         Down button      (below Up button)

         int iLeft = 0;
         int iScrollWidth = 0;
         // With no instruction text the layout's instruction area is left empty above the header.
         Point pt = instruction.getLocation();
         // Content starts below the layout's instruction area, whether or not an instruction was
         // shown.
         iTop = pt.y + instruction.getSize().height;

         text = m_Parser.getValue("Header");
         if (!text.equals("")) 
         {
            header = new RichText(m_PM.getRP());
            add(header);
            header.setName("Header");
            m_htObjects.put("Header", header);
            // Rendered at full panel height so its preferred height can be measured, then trimmed
            // to that height.
            header.setBounds(iLeft, iTop, getSize().width - iMargin * 2, getSize().height);
            buffer.append("<CENTER>" + text + "</CENTER>");
            header.setText(buffer.toString());
            header.render(false, false);

            iHeight = header.getPreferredHeight();
            rc = header.getBounds();
            header.setBounds(iLeft, iTop, rc.width, iHeight);
            iTop += iHeight;
         }

         // Without a header, a 6 px gap is left above the grid.
         if (m_htObjects.get("Header") == null) iTop += 6;

         //DataBox
         m_Box = (Scroller) m_htObjects.get("Box");
         add(m_Box);
         // To draw border around
         m_Box.setMargins(0, 6, 6, 6);

         m_Table = new Table(this);
         TDParser parser = new TDParser();
         parser.setStream(ldf);
         // Colours are read from the layout stream, with 0 (black) as the default.
         Color clrNormal = new Color(parser.getValueInt("AnswerNormalBorderColor", 0));
         Color clrHighlight = new Color(parser.getValueInt("AnswerHighlightBorderColor", 0));
         m_clrSelCol = new Color(parser.getValueInt("CurrentCellColor", 0));

         // The first pass reserves no scrollbar width. If the table does not fit, the second pass
         // reserves 20 px; its result is not used.
         boolean bAllPlaced = placeObjects(true, iTop, iScrollWidth, sShadowItems, clrNormal, clrHighlight);
         if (!bAllPlaced)
         {
            iScrollWidth = 20;
            placeObjects(false, iTop, iScrollWidth, sShadowItems, clrNormal, clrHighlight);
         }

         // Button
         m_btnUp = (GsButton) m_htObjects.get("Up");
         add(m_btnUp);

         m_btnDown = (GsButton) m_htObjects.get("Down");
         add(m_btnDown);

         // Height of the two-button stack with a 5 px gap. iTop is reused as the offset that
         // centres the stack against the bank.
         iHeight = m_btnUp.getGraphicsSize().height + m_btnDown.getGraphicsSize().height + 5;
         iTop = (m_rcBank.height - iHeight) / 2;

         m_btnUp.setLocation(m_rcBank.x + m_rcBank.width + 10, m_rcBank.y + iTop);
         m_btnDown.setLocation(m_rcBank.x + m_rcBank.width + 10, m_btnUp.getLocation().y + m_btnUp.getSize().height + 5);

         m_btnUp.addActionListener(this);
         m_btnUp.setVisible(true);

         // Item 0 is shown first, so Up starts disabled.
         m_btnUp.setEnabled(false, false);
         m_btnDown.addActionListener(this);
         m_btnDown.setVisible(true);

         int iX = 0;
         int iY = 0;
         int iInd = 0;
         // Builds each cell's rectangle and its pair of feedback pictures in the same column-major
         // order as m_rcCells. iInd is incremented first, so the names run from 1.
         for (int i = 0; i < m_iNumCol; i++) 
         {
            iY = 0;
            for (int j = 0; j < m_iNumRows; j++) 
            {
               m_rcCells[iInd++] = new Rectangle(iX, iY, m_iColWidth, m_iRowHeight);
               if (checked == null) 
               {
                  // The first pair are the layout's own pictures, renamed. Later ones are copies
                  // of the previous picture.
                  checked = (Picture) m_htObjects.get("FeedbackT");
                  checked.setName("FeedbackT" + iInd);
               } 
               else 
               {
                  checked = checked.createCopy("FeedbackT" + iInd, true);
               }
               m_Table.add(checked);
               m_htObjects.put("FeedbackT" + iInd, checked);
               // Both pictures share one spot near the cell's top left. checkAnswer decides which
               // one is visible.
               checked.setLocation(iX + 5, iY + 6);

               if (unchecked == null) 
               {
                  unchecked = (Picture) m_htObjects.get("FeedbackF");
                  unchecked.setName("FeedbackF" + iInd);
               }
               else 
               {
                  unchecked = unchecked.createCopy("FeedbackF" + iInd, true);
               }
               m_Table.add(unchecked);
               m_htObjects.put("FeedbackF" + iInd, unchecked);
               unchecked.setLocation(iX + 5, iY + 6);
               iY += m_iRowHeight - 1;
            }
            iX += m_iColWidth - 1;
         }
         m_Box.add(m_Table);
         // If the gap between the box and the bank is more than 6 px, the bank, all items and both
         // buttons move up to close it. The higher of the bank and the Up button is used, e.g. box
         // bottom 300 and bank y 340 give a shift of 34.
         if (m_rcBank.y > m_Box.getLocation().y + m_Box.getSize().height + 6)
         {
            iHeight = m_rcBank.y < m_btnUp.getLocation().y ? m_rcBank.y : m_btnUp.getLocation().y;
            iHeight = iHeight - m_Box.getLocation().y - m_Box.getSize().height - 6;
            m_rcBank.y -= iHeight;
            pt = m_Answers[0].getLocation();
            for (int i = 0; i < m_iNumItems; i++)
            {
               m_Answers[i].setLocation(pt.x, pt.y - iHeight);
               // The initial bounds must be recorded again, or items would return to the old bank
               // position.
               m_Answers[i].setInitialBounds();
            }
            m_btnUp.setLocation(m_btnUp.getLocation().x, m_btnUp.getLocation().y - iHeight);
            m_btnDown.setLocation(m_btnDown.getLocation().x, m_btnDown.getLocation().y - iHeight);
         }

         // Defining background
         iHeight = m_rcBank.y + m_rcBank.height;
         iWidth = m_btnDown.getLocation().y + m_btnDown.getSize().height;

         iTop = iHeight > iWidth ? iHeight : iWidth;
         m_rcBackground = new Rectangle(10, 0, getSize().width - 20, iTop + 6);

         // Get sizes (default CatN titles make no title row)
         RichText title = (RichText) m_htObjects.get("Title1");
         // Title1 exists only when placeObjects built a title row.
         if (title != null)
         {
            rc = title.getBounds();
            // The band starts 6 px above the titles and spans the box width; paintUnder fills it.
            m_rcTitle = new Rectangle(0, rc.y - 6, m_Box.getSize().width, rc.height + 6);
            // Defining polygon side for title frame
            m_pTitle = new Point[4];
            m_pTitle[0] = new Point(m_Box.getLocation().x + 1, m_Box.getLocation().y);
            m_pTitle[1] = new Point(rc.x - 1, m_Box.getLocation().y);
            // The right end of the titles is rc.x + m_iNumCol * (m_iColWidth - 1) + 1, the same
            // shared-border arithmetic as the table width.
            m_pTitle[2] = new Point(rc.x + m_iNumCol * (m_iColWidth - 1) + 1, m_Box.getLocation().y);
            m_pTitle[3] = new Point(m_Box.getLocation().x + m_Box.getSize().width - 2, m_Box.getLocation().y);
         }

         return true;
      } 
      else return false;
   }

   /**************************************************************************
    * Displays the next item in the items bank.
    * @param nCurInd current index 
    **************************************************************************/
   private void showNextItem(int nCurInd)
   {
      // Searches forward from the index that was just emptied, then wraps to the start. The old
      // item is not hidden here, because its slot is already null. If nothing is found, m_iCurInd
      // is unchanged.
      boolean bFound = false;
      int i;
      for (i = nCurInd + 1; i < m_iNumItems; i++)
         if (m_Answers[i] != null)
         {
            bFound = true;
            break;
         }
      if (!bFound)
         for (i = 0; i < nCurInd; i++)
            if (m_Answers[i] != null)
            {
               bFound = true;
               break;
            }
      if (bFound)
      {
         m_Answers[i].setVisible(true);
         m_iCurInd = i;
         setSpinningButtons();
      }
   }

   /**************************************************************************
    * Is called to handle action events.
    * @param event action event object bound to this action
    **************************************************************************/
   public void actionPerformed(ActionEvent event) 
   {
      String command = event.getActionCommand();
      // Up looks backward for the nearest non-null slot, skipping items that are in cells.
      if (command.equals("Up") && (event.getID() == GsButton.BTN_CLICKED)) 
      {
         if (m_iCurInd > 0) 
         {
            boolean bFound = false;
            int ind = m_iCurInd;
            int i;
            for (i = m_iCurInd - 1; i >= 0; i--) 
            {
               if (m_Answers[i] == null) continue;
               bFound = true;
               break;
            }
            if (bFound) 
            {
               m_iCurInd = i;
               // The old item may already be gone from the bank, so it is hidden only if it is
               // still present and visible.
               if ((m_Answers[ind] != null) && (m_Answers[ind].isVisible()))
                  m_Answers[ind].setVisible(false);
               m_Answers[m_iCurInd].setVisible(true);

               if (m_iCurInd == 0)
                  m_btnUp.setEnabled(false, true);
            } 
            else 
               m_btnUp.setEnabled(false, true);

            // Moving up always leaves something below, so Down is re-enabled.
            if (!m_btnDown.isEnabled()) 
               m_btnDown.setEnabled(true, true);
         }
      } 
      else if (command.equals("Down") && (event.getID() == GsButton.BTN_CLICKED)) 
      {
         // Mirror of Up: search forward and disable Down at the last index or when nothing
         // follows.
         if (m_iCurInd < m_iNumItems - 1) 
         {
            boolean bFound = false;
            int ind = m_iCurInd;
            int i;
            for (i = m_iCurInd + 1; i <= m_iNumItems - 1; i++)
               if (m_Answers[i] != null) 
               {
                  bFound = true;
                  break;
               }
            if (bFound) 
            {
               m_iCurInd = i;
               if ((m_Answers[ind] != null) && (m_Answers[ind].isVisible()))
                  m_Answers[ind].setVisible(false);
               m_Answers[m_iCurInd].setVisible(true);

               if (m_iCurInd == m_iNumItems - 1)
                  m_btnDown.setEnabled(false, true);
            } 
            else 
               m_btnDown.setEnabled(false, true);

            if (!m_btnUp.isEnabled()) 
               m_btnUp.setEnabled(true, true);
         }
      } 
      // Message from the item that have been moved to table
      else if ((event.getID() == Answer.START_DRAG)) 
      {
         // A cell number of -1 means the drag began in the bank: the slot is freed and the next
         // bank item is shown. Otherwise the item leaves its cell, so a later rejected drop sends
         // it to the bank.
         Answer item = (Answer) event.getSource();
         int ind = item.getCellNumber();
         if (ind == -1) 
         {
            m_Answers[item.getIndex()] = null;
            showNextItem(item.getIndex());
         }
         else
         {
            m_Items[ind] = null;
            item.setCellNumber(-1);
         }
      } 
      // Message from the item returned to the bank
      else if ((event.getID() == Answer.STOP_DRAG)) 
      {
         // A false parameter means no target accepted the drop. The item then goes back to its
         // first parent at the bank position and becomes the shown bank item.
         if (!((Boolean)((MPEvent)event).getParamLow()))
         {
            Answer item = (Answer) event.getSource();
            Rectangle rc = item.getBounds();
            Container cont = item.getParent(); // If using cont don't forget to add additional
            cont.remove(item);                 // global container dimension correction
            cont.repaint(rc.x, rc.y, rc.width, rc.height);
            rc = item.getInitialBounds();
            item.setLocation(rc.x, rc.y);
            item.getFirstParent().add(item);
            m_Answers[item.getIndex()] = item;
            showItem(item.getIndex());
         }
      } 
      else if ((event.getID() == Answer.CAN_DROP)) 
      {
         // Deselect current cell
         if (!((Answer) event.getSource()).getProcessed())
            if (m_iSelCell != -1) 
            {
               m_iCurCell = m_iSelCell = -1;
               m_Table.repaint(m_rcCells[m_iOldCell].x, m_rcCells[m_iOldCell].y, m_rcCells[m_iOldCell].width + 1, m_rcCells[m_iOldCell].height + 1);
               m_iOldCell = -1;
            }
      } 
      else 
      {
         // Grabs standard messages
         super.actionPerformed(event);
      }
   }

   /**************************************************************************
    * Resets the practice to restart it.
    **************************************************************************/
   public void restart()
   {
      // Every item in a cell goes back to the bank, loses the selected style that seeAnswer
      // applies, and has both feedback pictures for its cell hidden. The names use cell index + 1.
      Answer item = null;
      for (int i = 0; i < m_iNumCells; i++)
      {
         item = m_Items[i];
         if (item != null)
         {
            item.paintSegment(1, RichText.PS_NORMAL);
            item.setVisible(false);

            m_Table.remove(item);
            Rectangle rc = item.getInitialBounds();
            item.setLocation(rc.x, rc.y);
            item.getFirstParent().add(item);
            item.setCellNumber(-1);
            
            m_Answers[item.getIndex()] = item;

            m_Items[i] = null;
            
            ((Picture)m_htObjects.get("FeedbackT" + (i + 1))).setVisible(false);
            ((Picture)m_htObjects.get("FeedbackF" + (i + 1))).setVisible(false);
         }

      }
      
      // Re-enables bank items, including those that checkAnswer or seeAnswer disabled.
      for (int i = 0; i < m_iNumItems; i++)
      {
         m_Answers[i].setCanBeDragged(true);
         m_Answers[i].setEnabled(true);
         m_Answers[i].setDrawBorder(true);
      }
      m_iCurInd = 0;
      showFirstItem();

      // Set explicitly after showFirstItem so the result matches index 0, whatever
      // setSpinningButtons left.
      if (m_btnUp.isEnabled()) 
         m_btnUp.setEnabled(false, true);
      if (!m_btnDown.isEnabled())
         m_btnDown.setEnabled(true, true);
         
      m_bChecking = false;
   }

   /**************************************************************************
    * Paints the background of the practice.
    * @param gc graphics context of the container that must be painted
    **************************************************************************/
   public void paintUnder(Graphics gc)
   {
      // Draws the title band and the bank frame behind the components, keeping the border one
      // pixel inside each rectangle.
      super.paintUnder(gc);
      if (m_rcTitle != null)
      {
         Color clr = gc.getColor();
         gc.setColor(m_clrBack);
         gc.fillRect(m_rcTitle.x, m_rcTitle.y, m_rcTitle.width, m_rcTitle.height);
         gc.setColor(m_clrBorder);
         gc.drawRect(m_rcTitle.x, m_rcTitle.y, m_rcTitle.width - 1, m_rcTitle.height - 1);
         gc.setColor(clr);
      }
      if (m_rcBank != null)
      {
         Color clr = gc.getColor();
         gc.setColor(m_clrBack);
         gc.fillRect(m_rcBank.x, m_rcBank.y, m_rcBank.width, m_rcBank.height);
         gc.setColor(m_clrBorder);
         gc.drawRect(m_rcBank.x, m_rcBank.y, m_rcBank.width - 1, m_rcBank.height - 1);
         gc.setColor(clr);
      }
   }

   /**************************************************************************
    * Paints the foreground of the practice.
    * @param gc graphics context of the container that must be painted
    **************************************************************************/
   public void paintOver(Graphics gc)
   {
      // Drawn after the components, so these lines cover the box's top edge outside the title
      // frames. m_pTitle exists whenever m_rcTitle does, since init creates both together.
      super.paintOver(gc);
      if (m_rcTitle != null)
      {
         Color clr = gc.getColor();
         gc.setColor(m_clrBack);

         gc.drawLine(m_pTitle[0].x, m_pTitle[0].y, m_pTitle[1].x, m_pTitle[1].y);
         gc.drawLine(m_pTitle[2].x, m_pTitle[2].y, m_pTitle[3].x, m_pTitle[3].y);

         gc.setColor(clr);
      }
   }

   /**************************************************************************
    * Shows or hides correct answer to the user.
    * @param bHide false - see the answer, true - hide an answer
    **************************************************************************/
   public void seeAnswer(boolean bHide)
   {
      // Walks the cells of column i, row j at index iOffs + j, and expects the item named
      // m_sTitles[i] + (j + 1). Example: for column "Animals", row 2 the cell wants "Animals2".
      if (!bHide)
      {
         Answer item, item2;
         for (int i = 0, iOffs = 0; i < m_iNumCol; i++, iOffs += m_iNumRows)
            for (int j = 0; j < m_iNumRows; j++)
            {
               Object obj = m_Items[iOffs + j];
               if (obj != null)
               {
                  item = (Answer) obj;
                  // The item of this cell is named title + row number
                  if (item.getName().equals(m_sTitles[i] + (j + 1)))
                  {
                     // Cell already holds a correct item
                     item.paintSegment(1, RichText.PS_SELECTED);
                     continue;
                  }
                  else
                  {
                     // A wrong item goes back to the bank before the correct one is looked up.
                     item.setVisible(false);
                     m_Table.remove(item);
                     Rectangle rc = item.getInitialBounds();
                     item.setLocation(rc.x, rc.y);
                     item.getFirstParent().add(item);
                     item.setCellNumber(-1);
                     m_Answers[item.getIndex()] = item;
                  }
               }
               // Placing correct answer
               obj = m_htObjects.get(m_sTitles[i] + (j + 1));
               if (obj != null)
               {
                  item = (Answer) obj;
                  if (item.isVisible())
                     item.setVisible(false);
                  int ind = item.getCellNumber();
                  // The correct item comes either from the bank, which means moving it into the
                  // table container, or from another cell, which is then emptied. An item already
                  // in the table needs no reparenting.
                  if (ind == -1)
                  {
                     m_Answers[item.getIndex()] = null;
                     item.getFirstParent().remove(item);
                     m_Table.add(item);
                  }
                  else
                     m_Items[ind] = null;
                  m_Items[iOffs + j] = item;
                  item.setCellNumber(iOffs + j);
                  // Same in-cell offset as Table.drop.
                  item.setLocation(m_rcCells[iOffs + j].x + m_iShift, m_rcCells[iOffs + j].y + 2);
                  item.paintSegment(1, RichText.PS_SELECTED);
                  if (!item.isVisible())
                     item.setVisible(true);
               }
            }
         // Cells left without an item (a record without a value in that column) are skipped.
         for (int i = 0; i < m_iNumCells; i++)
            if (m_Items[i] != null)
            {
               m_Items[i].setCanBeDragged(false);
               m_Items[i].setEnabled(false);
               m_Items[i].setDrawBorder(false);
            }
         // After the answer is shown, both buttons are disabled and m_bChecking is set until
         // seeAnswer(true) or restart.
         m_btnUp.setEnabled(false, true);
         m_btnDown.setEnabled(false, true);
         m_bChecking = true;
      }
      else
      {
         restart();
      }
   }

   /**************************************************************************
    * Checks whether the answer to the question is correct.
    * @param bTry true - user has tried to answer check the answer, false -
    * user has just checked the correctness of the answer
    **************************************************************************/
   public void checkAnswer(boolean bTry)
   {
      Answer item = null;
      if (!bTry)
      {
         // A placed item counts as correct when its name contains the column title, e.g.
         // "Animals3" in column "Animals". Its cell then shows FeedbackT, otherwise FeedbackF, and
         // every placed item is locked.
         for (int i = 0, iOffs = 0; i < m_iNumCol; i++, iOffs += m_iNumRows)
            for (int j = 0; j < m_iNumRows; j++)
               if (m_Items[iOffs + j] != null)
               {
                  item = m_Items[iOffs + j];
                  item.setCanBeDragged(false);
                  item.setEnabled(false);
                  if (item.getName().indexOf(m_sTitles[i]) != -1)
                     ((Picture)m_htObjects.get("FeedbackT" + (iOffs + j + 1))).setVisible(true);
                  else
                     ((Picture)m_htObjects.get("FeedbackF" + (iOffs + j + 1))).setVisible(true);
                  // Recorded when at least one cell is filled at check time.
                  if (!m_bUserAct)
                     m_bUserAct = true;
               }
         // Bank items are locked as well.
         for (int i = 0; i < m_iNumItems; i++)
            if (m_Answers[i] != null)
            {
               m_Answers[i].setCanBeDragged(false);
               m_Answers[i].setEnabled(false);
            }
         m_btnUp.setEnabled(false, true);
         m_btnDown.setEnabled(false, true);
         m_bChecking = true;
      }
      else
      {
         // Retry: correct items stay and are unlocked with their tick hidden. Wrong items go back
         // to the bank with their border restored, their cell is cleared and their cross is
         // hidden.
         for (int i = 0, iOffs = 0; i < m_iNumCol; i++, iOffs += m_iNumRows)
            for (int j = 0; j < m_iNumRows; j++)
               if (m_Items[iOffs + j] != null)
               {
                  item = m_Items[iOffs + j];
                  item.setCanBeDragged(true);
                  item.setEnabled(true);
                  if (item.getName().indexOf(m_sTitles[i]) != -1)
                     ((Picture)m_htObjects.get("FeedbackT" + (iOffs + j + 1))).setVisible(false);
                  else
                  {
                     item.setVisible(false);
                     item.setDrawBorder(true);
                     m_Table.remove(item);
                     Rectangle rc = item.getInitialBounds();
                     item.setLocation(rc.x, rc.y);
                     item.getFirstParent().add(item);
                     item.setCellNumber(-1);
                     m_Answers[item.getIndex()] = item;
                     m_Items[iOffs + j] = null;
                     ((Picture)m_htObjects.get("FeedbackF" + (iOffs + j + 1))).setVisible(false);
                  }
               }
         for (int i = 0; i < m_iNumItems; i++)
            if (m_Answers[i] != null)
            {
               m_Answers[i].setCanBeDragged(true);
               m_Answers[i].setEnabled(true);
            }

         // Wrong items have returned to the bank, so the shown item is chosen again. Both buttons
         // are then enabled unless m_iCurInd is at an end.
         showFirstItem();

         if (m_iCurInd > 0)
            m_btnUp.setEnabled(true, true);
         if (m_iCurInd < m_iNumItems - 1)
            m_btnDown.setEnabled(true, true);
         m_bChecking = false;
      }
   }
   // * INTERNAL CLASSES *
   
   //////////////////////////////// Table ////////////////////////////////////
   static class Table extends Container implements ActionListener
   {
      /**
       * Reads and writes the owner's cell arrays and highlight indices directly, so both share one
       * selection state.
       */
      final Classification owner;

      Table(Classification owner)
      {
         super();
         this.owner = owner;
      }

      public boolean canDrop(Object src, Point pt)
      {
         Point ptBox = owner.m_Box.getLocation();
         Point ptThis = getLocation();

         // Converts a panel point to table coordinates by subtracting the box position and the
         // table's own position.
         Point ptTemp = new Point(pt.x - ptBox.x - ptThis.x, pt.y - ptBox.y - ptThis.y);
         if (contains(ptTemp))
         {
            owner.m_iCurCell = owner.getCellIndex(ptTemp);
            // Repaints only when the pointer moves to another cell: the old cell loses its outline
            // and the new one is selected and repainted.
            if (owner.m_iCurCell != owner.m_iOldCell)
            {
               if (owner.m_iOldCell != -1)
               {
                  owner.m_iSelCell = -1;
                  repaint(owner.m_rcCells[owner.m_iOldCell].x, owner.m_rcCells[owner.m_iOldCell].y,
                            owner.m_rcCells[owner.m_iOldCell].width, owner.m_rcCells[owner.m_iOldCell].height);
               }
               owner.m_iOldCell = owner.m_iCurCell;
               owner.m_iSelCell = owner.m_iCurCell;
               repaint(owner.m_rcCells[owner.m_iCurCell].x, owner.m_rcCells[owner.m_iCurCell].y,
                        owner.m_rcCells[owner.m_iCurCell].width, owner.m_rcCells[owner.m_iCurCell].height);
            }
            return true;
         }
         else
         {
            // Leaving the table clears any highlight and resets all three indices.
            if (owner.m_iSelCell != -1)
            {
               repaint(owner.m_rcCells[owner.m_iOldCell].x, owner.m_rcCells[owner.m_iOldCell].y,
                        owner.m_rcCells[owner.m_iOldCell].width, owner.m_rcCells[owner.m_iOldCell].height);
               owner.m_iCurCell = owner.m_iSelCell = owner.m_iOldCell = -1;
            }
         }
         return false;
      }

      /**
       * Expects canDrop to have run just before with the same point. That call sets m_iOldCell,
       * which the final repaint uses.
       */
      public void drop(Object src, Point pt)
      {
         Point ptBox = owner.m_Box.getLocation();
         Point ptThis = getLocation();

         Point ptTemp = new Point(pt.x - ptBox.x - ptThis.x, pt.y - ptBox.y - ptThis.y);
         int ind = owner.getCellIndex(ptTemp);
         Answer item = owner.m_Items[ind];
         // An occupied cell is emptied by sending its item back to the bank, where it becomes the
         // shown item.
         if (item != null)
         {
            item.setVisible(false);
            item.setDrawBorder(true);

            owner.m_Table.remove(item);
            Rectangle rc = item.getInitialBounds();
            item.setLocation(rc.x, rc.y);
            item.getFirstParent().add(item);
            item.setCellNumber(-1);

            owner.m_Answers[item.getIndex()] = item;
            owner.showItem(item.getIndex());
         }
         item = (Answer) src;
         // stopDrag(true) is called with true, which the owner's STOP_DRAG handler checks before
         // returning an item to the bank.
         item.stopDrag(true);
         item.setDrawBorder(false);
         owner.m_Items[ind] = item;
         item.setCellNumber(ind);

         Container cont = item.getParent();   // If using cont don't forget to add additional
         Rectangle r = item.getBounds();             // global container dimension correction

         cont.remove(item);
         cont.repaint(r.x, r.y, r.width, r.height);
         // The item is moved from its drag container into the table, so it scrolls with the cells.
         owner.m_Table.add(item);

         item.setLocation(owner.m_rcCells[ind].x + owner.m_iShift, owner.m_rcCells[ind].y + 2);
         // Deselect
         owner.m_iCurCell = owner.m_iSelCell = -1;
         repaint(owner.m_rcCells[owner.m_iOldCell].x, owner.m_rcCells[owner.m_iOldCell].y,
                  owner.m_rcCells[owner.m_iOldCell].width, owner.m_rcCells[owner.m_iOldCell].height);
         owner.m_iOldCell = -1;
      }

      public void actionPerformed(ActionEvent event)
      {
         if (event.getID() == Answer.CAN_DROP)
         {
            // Both event kinds are limited to the box interior inside its margins, so points over
            // the margins never reach a cell.
            Point ptLocation = new Point((Point)((MPEvent)event).getParamLow());
            // Parent of item bound rectangle
            Rectangle r = owner.m_Box.getBounds();
            Insets insets = owner.m_Box.getMargins();
            // stay in box boundaries
            r.setBounds(r.x + insets.left, r.y + insets.top,
                        r.width - insets.left - insets.right, r.height - insets.top - insets.bottom);
            if (r.contains(ptLocation))
               if (canDrop(event.getSource(), ptLocation))
                  ((Answer) event.getSource()).setProcessed(true);
         }
         else if (event.getID() == Answer.DROP)
         {
            // DROP also goes through canDrop, which refreshes the highlight indices that drop
            // relies on.
            Point ptLocation = new Point((Point)((MPEvent)event).getParamLow());
            // Parent of item bound rectangle
            Rectangle r = owner.m_Box.getBounds();
            Insets insets = owner.m_Box.getMargins();
            // stay in box boundaries
            r.setBounds(r.x + insets.left, r.y + insets.top, 
                        r.width - insets.left - insets.right, r.height - insets.top - insets.bottom);
            if (r.contains(ptLocation))
               if (canDrop(event.getSource(), ptLocation))
                  drop(event.getSource(), ptLocation);
         }
      }

      public void paint(Graphics g)
      {
         Color clr = g.getColor();
         // Cell frames are drawn first. The selected cell gets a second outline 1 px inside, in
         // m_clrSelCol.
         for (int i = 0; i < owner.m_iNumCells; i++)
         {
            g.setColor(owner.m_clrBorder);
            g.drawRect(owner.m_rcCells[i].x, owner.m_rcCells[i].y, owner.m_rcCells[i].width - 1, owner.m_rcCells[i].height - 1);
            if (i == owner.m_iSelCell)
            {
               g.setColor(owner.m_clrSelCol);
               g.drawRect(owner.m_rcCells[i].x + 1, owner.m_rcCells[i].y + 1, owner.m_rcCells[i].width - 3, owner.m_rcCells[i].height - 3);
            }
         }
         g.setColor(clr);
         // Children (placed items and feedback pictures) are drawn over the frames.
         super.paint(g);
         g.setColor(owner.m_clrBorder);
         // Bottom border of the visible part of the table
         int y = owner.m_Box.getSize().height - owner.m_Box.getMargins().top - owner.m_Box.getMargins().bottom - 1 + owner.m_Box.getScrollPosition().y;
         // A line at the visible bottom of the box in table coordinates, e.g. box height 200,
         // margins 0 and 6, scroll 30 give y = 223.
         g.drawLine(0, y, getSize().width - 1, y);
         g.setColor(clr);
      }
   }
   // * INTERNAL CLASSES [END]*
}
