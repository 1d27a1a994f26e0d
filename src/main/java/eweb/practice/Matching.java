/*
 * Runs a matching exercise: a grid inside a scroller where one column holds a fixed item per row
 * and the learner drags items from a bank, shown one item at a time, into the cells of the other
 * columns. init reads column titles and records from the parsed layout, builds the items through
 * placeObjects, then lays out cells, feedback pictures and the Up/Down buttons that page through
 * the bank. Each draggable Answer reports drag events to the inner Table, which highlights and
 * fills cells, and to the outer class, which keeps the bank in step. Both share the highlight
 * indexes, m_Items (cell occupants) and m_Answers (bank slots). An item is correct when its name
 * equals its row's record prefix followed by its column's title; checkAnswer shows true or false
 * pictures, seeAnswer moves correct items into place, and restart sends the items in the other
 * columns back to the bank.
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

public class Matching extends Practice
{
    /**
     * Grid container placed inside the scroller m_Box. It paints the cells from m_rcCells. As a
     * listener on each bank item, it answers CAN_DROP by highlighting the cell under the pointer
     * and DROP by moving the item into that cell, sending any previous occupant back to the bank.
     * Cell indexes run column by column: cell = column * m_iNumRows + row.
     */
    class Table extends Container implements ActionListener
    {
        /**
         * Draws cell fills and borders first, then the child items and pictures through
         * super.paint, so the items sit on top of the fills.
         */
        public void paint(Graphics g)
        {
            Color clr = g.getColor();
            for (int i = 0; i < m_iNumCells; i++)
            {
                // Cells of the fixed column get m_clrSelCol; other cells get the background and,
                // when highlighted, an inner frame.
                if (m_bConstCell[i])
                {
                    if (m_clrSelCol != null)
                    {
                        g.setColor(m_clrSelCol);
                        g.fillRect(m_rcCells[i].x, m_rcCells[i].y, m_rcCells[i].width, m_rcCells[i].height);
                    }
                }
                else
                {
                    if (m_clrBack != null)
                    {
                        g.setColor(m_clrBack);
                        g.fillRect(m_rcCells[i].x, m_rcCells[i].y, m_rcCells[i].width, m_rcCells[i].height);
                    }
                    if (i == m_iSelCell)
                    {
                        // The frame is inset one pixel on each side, so for a 100 by 34 cell it
                        // covers 98 by 32 pixels from (x+1, y+1), inside the outer border drawn
                        // below.
                        g.setColor(m_clrCurCell);
                        g.drawRect(m_rcCells[i].x + 1, m_rcCells[i].y + 1, m_rcCells[i].width - 3, m_rcCells[i].height - 3);
                    }
                }
                // Every cell gets its outline; width - 1 and height - 1 keep it inside the cell,
                // and neighbouring cells share the one-pixel overlap left by the layout.
                g.setColor(m_clrBorder);
                g.drawRect(m_rcCells[i].x, m_rcCells[i].y, m_rcCells[i].width - 1, m_rcCells[i].height - 1);
            }

            g.setColor(clr);
            super.paint(g);

            g.setColor(m_clrBorder);

            // Finds the y, in table coordinates, of the last visible pixel row of the scroller's
            // content area and draws a line there; a scroller 200 high with top margin 0, bottom
            // margin 6 and scroll offset 40 puts it at 200 - 0 - 6 - 1 + 40 = 233, so the line
            // follows the visible bottom while scrolling.
            int iPosY = m_Box.getSize().height - m_Box.getMargins().top -
                        m_Box.getMargins().bottom - 1 +
                        m_Box.getScrollPosition().y;
            g.drawLine(0, iPosY, getSize().width - 1, iPosY);
            g.setColor(clr);
        }

        /**
         * Decides whether the dragged item can land at pPoint, given in the coordinates of the
         * scroller's parent, and keeps the highlight in step by setting m_iSelCell and m_iOldCell
         * to the cell under the point or clearing them to -1. Returns true only when the point is
         * inside the table and its cell does not hold a fixed item.
         */
        public boolean canDrop(Object objSubject, Point pPoint)
        {
            Point pBoxPosition = m_Box.getLocation();
            Point pTablePosition = getLocation();
            // Converts to table coordinates by taking off the scroller's and the table's
            // locations; with the scroller at (10, 120) and the table at (0, -40) inside it, the
            // point (150, 300) becomes (140, 220).
            pPoint = new Point(pPoint.x - pBoxPosition.x - pTablePosition.x,
                               pPoint.y - pBoxPosition.y - pTablePosition.y);

            if (this.contains(pPoint))
            {
                m_iCurCell = Matching.this.getCellIndex(pPoint);
                // A cell whose item name contains m_sSelTitle holds a fixed item, so the drop is
                // refused and any highlight removed.
                if (m_Items[m_iCurCell] != null &&
                    m_Items[m_iCurCell].getName().indexOf(m_sSelTitle) != -1)
                {
                    if (m_iSelCell != -1)
                    {
                        m_iCurCell = m_iSelCell = -1;
                        // Both indexes are cleared before the repaint so paint draws the old cell
                        // without its frame; the area is one pixel larger each way to cover the
                        // border.
                        repaint(m_rcCells[m_iOldCell].x, m_rcCells[m_iOldCell].y,
                                m_rcCells[m_iOldCell].width + 1,  m_rcCells[m_iOldCell].height + 1);
                        m_iOldCell = -1;
                    }

                    return false;
                }

                // Repaints happen only on a change of cell, so moving inside one cell draws
                // nothing; the old cell is repainted unframed and the new one framed.
                if (m_iCurCell != m_iOldCell)
                {
                    if (m_iOldCell != -1)
                    {
                        m_iSelCell = -1;
                        repaint(m_rcCells[m_iOldCell].x, m_rcCells[m_iOldCell].y,
                                m_rcCells[m_iOldCell].width + 1,  m_rcCells[m_iOldCell].height + 1);
                    }
                    m_iOldCell = m_iCurCell;
                    m_iSelCell = m_iCurCell;
                    repaint(m_rcCells[m_iCurCell].x, m_rcCells[m_iCurCell].y,
                            m_rcCells[m_iCurCell].width + 1,  m_rcCells[m_iCurCell].height + 1);
                }
    
                return true;            
            }
    
            // Outside the table any highlight is cleared.
            if (m_iSelCell != -1)
            {
                m_iCurCell = m_iSelCell = -1;
                repaint(m_rcCells[m_iOldCell].x, m_rcCells[m_iOldCell].y,
                        m_rcCells[m_iOldCell].width + 1,  m_rcCells[m_iOldCell].height + 1);
                m_iOldCell = -1;
            }

            return false;
        }

        /**
         * CAN_DROP is sent while an item is dragged. DROP is sent when it is released.
         * Either one is handled only when the point lies inside the scroller's content area, that
         * is, its bounds minus its margins.
         */
        public void actionPerformed(ActionEvent e)
        {
            if (e.getID() == Answer.CAN_DROP)
            {
                // The pointer position travels as the event's low parameter and is copied before
                // use.
                Point p = new Point((Point)((MPEvent)e).getParamLow());
                Rectangle rcBoxSpinner = m_Box.getBounds();

                Insets pNewMargins = m_Box.getMargins();
                // Shrinks the scroller's bounds by its margins; bounds (10, 120, 300, 200) with
                // left 6, top 0, right 6 and bottom 6 give (16, 120, 288, 194).
                rcBoxSpinner.setBounds(rcBoxSpinner.x + pNewMargins.left,
                                       rcBoxSpinner.y + pNewMargins.top,
                                       rcBoxSpinner.width - pNewMargins.left - pNewMargins.right,
                                       rcBoxSpinner.height - pNewMargins.top - pNewMargins.bottom);

                if (rcBoxSpinner.contains(p))
                {
                    // Marking the answer as processed tells Matching.actionPerformed, which also
                    // listens for CAN_DROP, not to clear the highlight this call just set.
                    if (canDrop(e.getSource(), p))
                    {
                        ((Answer)e.getSource()).setProcessed(true);
                    }
                }
            }
            else if (e.getID() == Answer.DROP)
            {
                Point p = new Point((Point)((MPEvent)e).getParamLow());
                Rectangle rcBoxSpinner = m_Box.getBounds();

                Insets pNewMargins = m_Box.getMargins();
                rcBoxSpinner.setBounds(rcBoxSpinner.x + pNewMargins.left,
                                       rcBoxSpinner.y + pNewMargins.top,
                                       rcBoxSpinner.width - pNewMargins.left - pNewMargins.right,
                                       rcBoxSpinner.height - pNewMargins.top - pNewMargins.bottom);

                if (rcBoxSpinner.contains(p))
                {
                    // drop runs only after canDrop has accepted the point, which leaves m_iOldCell
                    // on a valid cell for drop's final repaint.
                    if (canDrop(e.getSource(), p))
                    {
                        drop(e.getSource(), p);
                    }
                }
            }
        }

        /**
         * Moves the dragged Answer into the cell under pPoint, converting the point exactly as
         * canDrop does; the cell must already have passed canDrop.
         */
        public void drop(Object objSubject, Point pPoint)
        {
            Point pBoxPosition = m_Box.getLocation();
            Point pTablePosition = getLocation();
            pPoint = new Point(pPoint.x - pBoxPosition.x - pTablePosition.x,
                               pPoint.y - pBoxPosition.y - pTablePosition.y);

            int iNewCell = Matching.this.getCellIndex(pPoint);
            // An item already in the cell is sent back to the bank: hidden, given its border
            // again, re-added at its initial position to its first parent, its cell set to -1, its
            // slot refilled and shown as the current bank item.
            Answer prevAnswer = m_Items[iNewCell];
            if (prevAnswer != null)
            {
                prevAnswer.setVisible(false);
                prevAnswer.setDrawBorder(true);
                m_Table.remove(prevAnswer);
                Rectangle rcInitialBound = prevAnswer.getInitialBounds();
                prevAnswer.setLocation(rcInitialBound.x, rcInitialBound.y);
                prevAnswer.getFirstParent().add(prevAnswer);
                prevAnswer.setCellNumber(-1);
                m_Answers[prevAnswer.getIndex()] = prevAnswer;
                showItem(prevAnswer.getIndex());
            }

            // The dropped item loses its border inside the cell and is recorded both in m_Items
            // and in its cell number, which START_DRAG later reads to free the cell.
            Answer curAnswer = (Answer)objSubject;
            curAnswer.stopDrag(true);
            curAnswer.setDrawBorder(false);

            m_Items[iNewCell] = curAnswer;
            curAnswer.setCellNumber(iNewCell);

            // Removes the item from whichever container held it during the drag and repaints the
            // area it left before adding it to the table.
            Container c = curAnswer.getParent();
            Rectangle rc = curAnswer.getBounds();
            c.remove(curAnswer);
            c.repaint(rc.x, rc.y, rc.width, rc.height);

            m_Table.add(curAnswer);

            // Items sit m_iShift pixels in from the cell's left edge, leaving that strip for the
            // feedback pictures placed at x + 5, and 2 pixels below its top.
            curAnswer.setLocation(m_rcCells[iNewCell].x + m_iShift, m_rcCells[iNewCell].y + 2);

            // Clears the highlight; m_iOldCell was set by the canDrop call that came before this
            // method.
            m_iCurCell = m_iSelCell = -1;
            repaint(m_rcCells[m_iOldCell].x, m_rcCells[m_iOldCell].y,
                    m_rcCells[m_iOldCell].width + 1,  m_rcCells[m_iOldCell].height + 1);
            m_iOldCell = -1;
        }

        Table()
        {
        }
    }

    /**
     * Makes bank slot iIndex the visible item. When it differs from m_iCurInd, the current item is
     * hidden, m_iCurInd updated and the buttons adjusted. m_Answers[iIndex] must be non-null.
     */
    void showItem(int iIndex)
    {
        if (m_iCurInd != iIndex)
        {
            // The current slot may be empty when its item has been dragged out of the bank.
            if (m_Answers[m_iCurInd] != null)
            {
                m_Answers[m_iCurInd].setVisible(false);
            }
            m_iCurInd = iIndex;
            setSpinningButtons();
        }
        m_Answers[iIndex].setVisible(true);
    }

    public Matching(PracticeManager pPM)
    {
        // m_iShift is the left inset in pixels of an item inside its cell; a cell index of -1
        // means no cell.
        m_iShift = 20;
        m_iCurCell = -1; // Current Cell number
        m_iOldCell = -1; // Previous Cell number
        m_iSelCell = -1; // Selected Cell number

        m_PM = pPM;
    }

    /**
     * Returns the first cell whose rectangle contains the point, or -1. Neighbouring cells overlap
     * by one pixel, so a point on a shared edge goes to the lower index: with a column width of
     * 100, x = 99 lies in both the first and second columns and resolves to the first.
     */
    int getCellIndex(Point pPoint)
    {
        for (int i = 0; i < m_iNumCells; i++)
        {
            if (m_rcCells[i].contains(pPoint))
            {
                return i;
            }
        }

        return -1;
    }

    /**
     * Shows the first non-null bank slot, makes it current and hides every other non-null slot,
     * then adjusts the buttons. With every slot empty, m_iCurInd keeps its old value.
     */
    private void showFirstItem()
    {
        boolean bFirstFound = false;

        for (int i = 0; i < m_iNumItems; i++)
        {
            if (m_Answers[i] != null)
            {
                if (!bFirstFound)
                {
                    if (!m_Answers[i].isVisible())
                    {
                        m_Answers[i].setVisible(true);
                    }
                    m_iCurInd = i;
                    bFirstFound = true;
                }
                else
                {
                    if (m_Answers[i].isVisible())
                    {
                        m_Answers[i].setVisible(false);
                    }
                }
            }
        }
        setSpinningButtons();
    }

    /**
     * Draws after the base class. When titles exist, paints the background colour over the
     * scroller's top row from its left side to just before the first title, and from the end of
     * the second title column to its right side.
     */
    public void paintOver(Graphics g)
    {
        super.paintOver(g);

        if (m_rcTitle != null)
        {
            Color clrCur = g.getColor();
            g.setColor(m_clrBack);

            g.drawLine(m_pTitle[0].x, m_pTitle[0].y, m_pTitle[1].x, m_pTitle[1].y);
            g.drawLine(m_pTitle[2].x, m_pTitle[2].y, m_pTitle[3].x, m_pTitle[3].y);

            g.setColor(clrCur);
        }
    }

    /**
     * BTN_CLICKED with "Up" or "Down" moves through the bank, skipping empty slots. START_DRAG
     * means a drag has started. STOP_DRAG means a drag ended, and its boolean says whether the
     * item was accepted. CAN_DROP means dragging is in progress.
     */
    public void actionPerformed(ActionEvent e)
    {
        String cmd = e.getActionCommand();
        // Up scans backwards past empty slots to the nearest filled one; with slot 3 current and
        // slot 2 empty, slot 1 becomes current.
        if (cmd.equals("Up") && e.getID() == GsButton.BTN_CLICKED)
        {
            if (m_iCurInd > 0)
            {
                int iCurItemIndex = m_iCurInd;
                int iNewItemIndex = m_iCurInd - 1;
                while (iNewItemIndex >= 0 && m_Answers[iNewItemIndex] == null)
                {
                    --iNewItemIndex;
                }

                // -1 means no filled slot lies above. Up is disabled when the new slot is 0 or
                // when none was found.
                if (iNewItemIndex != -1)
                {
                    m_iCurInd = iNewItemIndex;
                    if (m_Answers[iCurItemIndex] != null && m_Answers[iCurItemIndex].isVisible())
                    {
                        m_Answers[iCurItemIndex].setVisible(false);
                    }
                    m_Answers[m_iCurInd].setVisible(true);
                    if (m_iCurInd == 0)
                    {
                        m_btnUp.setEnabled(false, true);
                    }
                }
                else
                {
                    m_btnUp.setEnabled(false, true);
                }
                if (!m_btnDown.isEnabled())
                {
                    m_btnDown.setEnabled(true, true);
                }
            }
        }
        else if (cmd.equals("Down") && e.getID() == GsButton.BTN_CLICKED)
        {
            // Down mirrors Up, scanning forward past empty slots; reaching m_iNumItems means no
            // filled slot lies below, and Down is disabled on that or on landing on the last slot.
            if (m_iCurInd < (m_iNumItems - 1))
            {
                int iCurItemIndex = m_iCurInd;
                int iNewItemIndex = m_iCurInd + 1;
                while (iNewItemIndex <= (m_iNumItems - 1) && m_Answers[iNewItemIndex] == null)
                {
                    ++iNewItemIndex;
                }

                if (iNewItemIndex != m_iNumItems)
                {
                    m_iCurInd = iNewItemIndex;
                    if (m_Answers[iCurItemIndex] != null && m_Answers[iCurItemIndex].isVisible())
                    {
                        m_Answers[iCurItemIndex].setVisible(false);
                    }
                    m_Answers[m_iCurInd].setVisible(true);
                    if (m_iCurInd == m_iNumItems - 1)
                    {
                        m_btnDown.setEnabled(false, true);
                    }
                }
                else
                {
                    m_btnDown.setEnabled(false, true);
                }
                if (!m_btnUp.isEnabled())
                {
                    m_btnUp.setEnabled(true, true);
                }
            }
        }
        else if (e.getID() == Answer.START_DRAG)
        {
            // An item leaving the bank (cell number -1) empties its slot and the next filled slot
            // is shown; an item leaving a cell empties that cell. Until it is dropped or returned,
            // the item is in neither array.
            Answer curAnswer = (Answer)e.getSource();
            int iCurCell = curAnswer.getCellNumber();
            if (iCurCell == -1)
            {
                m_Answers[curAnswer.getIndex()] = null;
                showNextItem(curAnswer.getIndex());
            }
            else
            {
                m_Items[iCurCell] = null;
                curAnswer.setCellNumber(-1);
            }
        }
        else if (e.getID() == Answer.STOP_DRAG)
        {
            // A false parameter means the drop was not accepted. The item goes back to its initial
            // position in its first parent and to its bank slot, even when it was dragged out of a
            // cell, whose entry START_DRAG already cleared.
            if (((Boolean)((MPEvent)e).getParamLow()).booleanValue() == false)
            {
                Answer curAnswer = (Answer)e.getSource();
                Rectangle rc = curAnswer.getBounds();
                Container c = curAnswer.getParent();
                c.remove(curAnswer);
                c.repaint(rc.x, rc.y, rc.width, rc.height);
                Rectangle rcInitialBound = curAnswer.getInitialBounds();
                curAnswer.setLocation(rcInitialBound.x, rcInitialBound.y);
                curAnswer.getFirstParent().add(curAnswer);
                m_Answers[curAnswer.getIndex()] = curAnswer;
                showItem(curAnswer.getIndex());
            }
        }
        else if (e.getID() == Answer.CAN_DROP)
        {
            // A CAN_DROP that Table did not mark processed means the pointer is over no acceptable
            // cell, so the highlight is removed; m_iOldCell holds the highlighted cell whenever
            // m_iSelCell is set.
            if (!((Answer)e.getSource()).getProcessed())
            {
                if (m_iSelCell != -1)
                {
                    m_iCurCell = m_iSelCell = -1;
                    m_Table.repaint(m_rcCells[m_iOldCell].x, m_rcCells[m_iOldCell].y,
                            m_rcCells[m_iOldCell].width + 1,  m_rcCells[m_iOldCell].height + 1);
                    m_iOldCell = -1;
                }
            }
        }
        else
        {
            // Other events, such as those of other buttons, go to the base class.
            super.actionPerformed(e);
        }
    }

    /**
     * Returns every item in the non-fixed columns to the bank, hides their feedback pictures,
     * makes all bank items draggable again, shows the first filled slot and leaves checking mode.
     */
    public void restart()
    {
        Answer curAnswer = null;
        Rectangle rcInitialBound = null;

        for (int i = 0; i < m_iNumCol; i++)
        {
            if (i == m_iSelCol)
            {
                continue;
            }

            // Column i starts at cell i * m_iNumRows; with 4 rows, column 2 covers cells 8 to 11.
            int shift = i * m_iNumRows;
            for (int j = 0; j < m_iNumRows; j++)
            {
                curAnswer = m_Items[shift + j];
                if (curAnswer != null)
                {
                    // Resets the styling that seeAnswer applies to segment 1.
                    curAnswer.paintSegment(1, RichText.PS_NORMAL);
                    curAnswer.setVisible(false);
                    m_Table.remove(curAnswer);
                    rcInitialBound = curAnswer.getInitialBounds();
                    curAnswer.setLocation(rcInitialBound.x, rcInitialBound.y);
                    curAnswer.getFirstParent().add(curAnswer);
                    curAnswer.setCellNumber(-1);
                    m_Answers[curAnswer.getIndex()] = curAnswer;
                    // Feedback pictures are numbered from 1, so cell 9 uses FeedbackT10 and
                    // FeedbackF10.
                    m_Items[shift + j] = null;
                    ((Picture)m_htObjects.get("FeedbackT" + (shift + j + 1))).setVisible(false);
                    ((Picture)m_htObjects.get("FeedbackF" + (shift + j + 1))).setVisible(false);
                }
            }
        }

        // Relies on every bank slot being filled again here, since each placed item has just been
        // put back.
        for (int i = 0; i < m_iNumItems; i++)
        {
            m_Answers[i].setCanBeDragged(true);
            m_Answers[i].setEnabled(true);
            m_Answers[i].setDrawBorder(true);
        }

        // Slot 0 becomes current with Up disabled and Down enabled before showFirstItem picks the
        // first filled slot.
        m_iCurInd = 0;
        if (m_btnUp.isEnabled())
        {
            m_btnUp.setEnabled(false, true);
        }
        if (!m_btnDown.isEnabled())
        {
            m_btnDown.setEnabled(true, true);
        }
        showFirstItem();

        m_bChecking = false;
    }

    /**
     * Under the children, fills and outlines the title strip and the bank area with the background
     * and border colours, each only when its rectangle exists.
     */
    public void paintUnder(Graphics g)
    {
        super.paintUnder(g);

        if (m_rcTitle != null)
        {
            Color clrCur = g.getColor();

            g.setColor(m_clrBack);
            g.fillRect(m_rcTitle.x, m_rcTitle.y, m_rcTitle.width, m_rcTitle.height);
            g.setColor(m_clrBorder);
            g.drawRect(m_rcTitle.x, m_rcTitle.y, m_rcTitle.width - 1, m_rcTitle.height - 1);

            g.setColor(clrCur);
        }

        if (m_rcBank != null)
        {
            Color clrCur = g.getColor();

            g.setColor(m_clrBack);
            g.fillRect(m_rcBank.x, m_rcBank.y, m_rcBank.width, m_rcBank.height);
            g.setColor(m_clrBorder);
            g.drawRect(m_rcBank.x, m_rcBank.y, m_rcBank.width - 1, m_rcBank.height - 1);

            g.setColor(clrCur);
        }
    }

    /**
     * With false, moves the correct item into every non-fixed cell, marks it with the selected
     * segment style and locks the grid; with true, calls restart instead. Relies on each fixed
     * cell holding an item whose name contains m_sSelTitle, as init places there.
     */
    public void seeAnswer(boolean bSeeAnswer)
    {

        Answer curAnswer = null;
        int iCurCell = -1;
        int shift = -1;

        if (!bSeeAnswer)
        {
            curAnswer = null;
            int iTempCol = -1;
            String sTempPrefix = null;
            // shift walks the fixed column's cells, one per row.
            shift = m_iNumRows * m_iSelCol;
            for (int i = 0; i < m_iNumRows; i++, shift++)
            {
                // The row prefix is the fixed item's name up to the selected title: for
                // Record3Country with title Country, indexOf gives 7 and the prefix is Record3.
                iTempCol = m_Items[shift].getName().indexOf(m_sSelTitle);
                sTempPrefix = m_Items[shift].getName().substring(0, iTempCol);

                int sh = i;
                // sh visits row i in each column; with 4 rows, row 1 is cells 1, 5, 9 and so on.
                for (int j = 0; j < m_iNumCol; j++, sh += m_iNumRows)
                {
                    if (sh == shift)
                    {
                        continue;
                    }

                    if ((curAnswer = m_Items[sh]) != null)
                    {
                        // A correct item stays where it is. Its name is the prefix followed by the
                        // column title.
                        if (curAnswer.getName().equals(sTempPrefix + m_sTitles[j]))
                        {
                            curAnswer.paintSegment(1, RichText.PS_SELECTED);
                            continue;
                        }

                        // A wrong item goes back to the bank, hidden, with its slot refilled.
                        curAnswer.setVisible(false);
                        m_Table.remove(curAnswer);
                        Rectangle rcInitialBound = curAnswer.getInitialBounds();
                        curAnswer.setLocation(rcInitialBound.x, rcInitialBound.y);
                        curAnswer.getFirstParent().add(curAnswer);
                        curAnswer.setCellNumber(-1);
                        m_Answers[curAnswer.getIndex()] = curAnswer;
                    }

                    // The correct item is looked up by its name, the prefix plus the column title,
                    // for example Record3Capital.
                    String sKey = sTempPrefix + m_sTitles[j];
                    curAnswer = (Answer)m_htObjects.get(sKey);
                    // A record without a value in this column has no item for the cell.
                    if (curAnswer == null)
                    {
                        continue;
                    }

                    if (curAnswer.isVisible())
                    {
                        curAnswer.setVisible(false);
                    }

                    iCurCell = curAnswer.getCellNumber();

                    // If the item is in the bank, its slot is emptied and it moves into the table;
                    // if it is in another cell, that cell is emptied.
                    if (iCurCell == -1)
                    {
                        m_Answers[curAnswer.getIndex()] = null;
                        curAnswer.getFirstParent().remove(curAnswer);
                        m_Table.add(curAnswer);
                    }
                    else
                    {
                        m_Items[iCurCell] = null;
                    }

                    // Places it the same way drop does, m_iShift in and 2 down.
                    m_Items[sh] = curAnswer;
                    curAnswer.setCellNumber(sh);
                    curAnswer.setDrawBorder(false);
                    curAnswer.setLocation(m_rcCells[sh].x + m_iShift, m_rcCells[sh].y + 2);
                    curAnswer.paintSegment(1, RichText.PS_SELECTED);

                    if (!curAnswer.isVisible())
                    {
                        curAnswer.setVisible(true);
                    }
                }
            }

            // Cells of records without a value in their column stay empty.
            for (int j = 0; j < m_iNumCells; j++)
            {
                // The loop also covers the fixed items, since m_Items holds them in the selected
                // column.
                if (m_Items[j] != null)
                {
                    m_Items[j].setCanBeDragged(false);
                    m_Items[j].setEnabled(false);
                }
            }
    
            // Both buttons stay disabled while answers are shown; restart enables them again.
            m_btnUp.setEnabled(false, true);
            m_btnDown.setEnabled(false, true);

            m_bChecking = true;
        }
        else
        {
            restart();
        }
    }

    /**
     * Adjusts the buttons only at the ends of the bank. With a single item both branches run: Up
     * is disabled and Down enabled, then Down is disabled and Up enabled, leaving Up enabled.
     */
    private void setSpinningButtons()
    {
        if (m_iCurInd == 0)
        {
            m_btnUp.setEnabled(false, true);
            if (!m_btnDown.isEnabled())
            {
                m_btnDown.setEnabled(true, true);
            }
        }
        if (m_iCurInd == m_iNumItems - 1)
        {
            m_btnDown.setEnabled(false, true);
            if (!m_btnUp.isEnabled())
            {
                m_btnUp.setEnabled(true, true);
            }
        }
    }

    /**
     * Builds (bSetUp true) or re-lays (false) the title row and the answer items, sizes the table
     * and scroller, and places the bank near the bottom of the panel. Returns false when the table
     * does not fit the height left for the scroller, which then gets that height instead. Setup
     * consumes records, cutting each entry down to its data.
     */
    private boolean placeObjects(boolean bSetUp, int iStartOffset, int iBorders, int iNumRecords, String records[], Color clrBorder, Color clrHighlightBorder)
    {
        int i, j, iStart, iY;
        Rectangle rc = new Rectangle();
        RichText curItem = null;
        RichText curGraphObject = null;
        boolean bSuccess = true;

        Insets pBoxMargins = m_Box.getMargins();
        //paint table
        m_Table.setBounds(0, 0, m_Box.getSize().width - pBoxMargins.left - pBoxMargins.right - iBorders,
                          getSize().height);

        // Column width is the table width divided evenly with the remainder dropped; a 600-wide
        // scroller with side margins of 6 and no borders gives 588, which across 3 columns is 196.
        m_iColWidth = m_Table.getSize().width / m_iNumCol;

        iStart = pBoxMargins.left;
        iY = iStartOffset + 6;
        int iTitlesHeight = 0;

        // Titles named Cat1, Cat2 and so on, in order, count as the default header, for which no
        // title row is built.
        boolean bDefaultHeader = true;
        for (i = 0; i < m_iNumCol; i++)
        {
            bDefaultHeader &= m_sTitles[i].equals("Cat" + (i + 1));
        }

        if (!bDefaultHeader)
        {
            for (i = 0; i < m_iNumCol; i++)
            {
                if (bSetUp)
                {
                    curGraphObject = new RichText(m_PM.getRP());
                    add(curGraphObject);
                    curGraphObject.setName("Title" + (i + 1));
                    m_htObjects.put("Title" + (i + 1), curGraphObject);

                    curGraphObject.setFillFrame(true);
                    curGraphObject.setBackground(m_clrBack);
                    curGraphObject.setDrawBorder(true);
                    if (m_clrBorder != null)
                    {
                        curGraphObject.setBorderColor(m_clrBorder);
                    }
                    curGraphObject.setText("<CENTER>" + m_sTitles[i] + "</CENTER>");
                }
                else
                {
                    curGraphObject = (RichText)m_htObjects.get("Title" + (i + 1));
                    curGraphObject.setSetUp(true);
                }
                // Each title is rendered at full panel height to measure it, and its preferred
                // height feeds the common title height.
                curGraphObject.setBounds(iStart, iY, m_iColWidth, getSize().height);
                curGraphObject.render(false, false);
                iTitlesHeight = Math.max(iTitlesHeight, curGraphObject.getPreferredHeight());

                // Adjacent titles overlap by one pixel so their borders coincide.
                iStart += m_iColWidth - 1;
            }

            // A second pass gives every title the tallest height found, so the row lines up.
            for (i = 0; i < m_iNumCol; i++)
            {
                curGraphObject = (RichText)m_htObjects.get("Title" + (i + 1));
                rc = curGraphObject.getBounds();
                curGraphObject.setBounds(rc.x, rc.y, rc.width, iTitlesHeight);
            }
        }
        else
        {
            // Without a title row, the scroller's top margin is set to 6 through the Insets object
            // getMargins returned.
            pBoxMargins.top = 6;
        }

        iY += iTitlesHeight;
        Point pBoxSpinnerLocation = m_Box.getLocation();
        // The scroller starts one pixel above the end of the titles, overlapping their bottom
        // edge.
        m_Box.setLocation(pBoxSpinnerLocation.x, iY - 1);

        m_iRowHeight = 0;

        boolean bFirstItem = true;
        // The bank is centred on a column width, (600 - 196) / 2 = 202 for a 600-wide panel, and
        // items get the width they have in a cell: the column width less m_iShift and 2.
        iStart = (getSize().width - m_iColWidth) / 2;
        int iStartY = getSize().height - 6;
        int iTempStartX = iStart;
        int iTempStartY = iStartY;
        int iTempWidth = m_iColWidth - m_iShift - 2;
        int iTempHeight = getSize().height;

        String sKey = null;
        Answer pTempAnswer = null;
        int z = 0;
        int y = 0;

        if (bSetUp)
        {
            for (i = 0; i < iNumRecords; i++)
            {
                StringBuffer sSegment1 = new StringBuffer("<SEGMENT num=1 stylenum=7>");

                pTempAnswer = new Answer(m_PM.getRP());
                bFirstItem = false;
                // Skips the record number after Record to reach the title; for
                // Record12CapitalLima, k goes from 6 to 8, the Capital title moves it to 15, the
                // key is Record12Capital and the entry becomes Lima.
                int k = "Record".length();
                while (Character.isDigit(records[i].charAt(k)))
                {
                    k++;
                }
                for (j = 0; j < m_iNumCol; j++)
                {
                    // The record string is "Record<n><title><data>". The column title right after
                    // the record number marks the end of the key, which is everything up to and
                    // including the title.
                    if (records[i].startsWith(m_sTitles[j], k))
                    {
                        k += m_sTitles[j].length();
                        if (m_sTitles[j].equals(m_sSelTitle))
                        {
                            bFirstItem = true;
                        }
                        break;
                    }
                }

                sKey = records[i].substring(0, k);
                pTempAnswer.setName(sKey);
                records[i] = records[i].substring(k);

                // Items of the selected column go to m_SelAnswers in order; the others become
                // numbered bank slots and are registered under their name, which seeAnswer uses to
                // find them.
                if (bFirstItem)
                {
                    m_SelAnswers[y++] = pTempAnswer;
                }
                else
                {
                    m_Answers[z] = pTempAnswer;

                    pTempAnswer.setIndex(z);
                    z++;
                    m_htObjects.put(pTempAnswer.getName(), pTempAnswer);
                }
                
                curItem = pTempAnswer;

                if (!bFirstItem)
                {
                    add(curItem);

                    pTempAnswer.setFirstParent();

                    ((Answer)curItem).setCanBeDragged(true);
                    curItem.setVisible(false);
                    curItem.setFillFrame(true);
                    curItem.setBackground(m_clrBack);
                    curItem.setDrawBorder(true);
                    ((Answer)curItem).setNormalBorderColor(clrBorder);
                    ((Answer)curItem).setHighlightBorderColor(clrHighlightBorder);
                    curItem.setBorderColor(clrBorder);

                    // Each bank item notifies the table, the scroller and this class, in that
                    // order of registration.
                    curItem.addActionListener(m_Table);
                    curItem.addActionListener(m_Box);
                    curItem.addActionListener(this);
                    curItem.setMargins(1, 3, 1, 3);

                    // Bank items wrap their text in segment 1, the segment that restart and
                    // seeAnswer restyle.
                    curItem.setText(sSegment1.append(records[i]).append("</SEGMENT>").toString());

                    pTempAnswer.setBounds(iTempStartX, iTempStartY, iTempWidth, iTempHeight);
                    curItem.render(false, false);
    
                    m_iRowHeight = Math.max(m_iRowHeight, curItem.getPreferredHeight());
                }
                else
                {
                    curItem.setText(records[i]);

                    pTempAnswer.setBounds(iTempStartX, iTempStartY, iTempWidth, iTempHeight);

                    curItem.setMargins(1, 3, 1, 3);

                    curItem.render(false, false);
    
                    m_iRowHeight = Math.max(m_iRowHeight, curItem.getPreferredHeight());
                }
            }

            // m_iNumItems counts the bank items, that is, the records outside the selected column.
            m_iNumItems = z;
        }
        else
        {
            // On a second pass the existing items are re-rendered at the new width to recompute
            // the row height.
            for (i = 0; i < m_iNumItems; i++)
            {
                m_Answers[i].setBounds(iTempStartX, iTempStartY, iTempWidth, iTempHeight);
                m_Answers[i].setSetUp(true);

                m_Answers[i].render(false, false);
                m_iRowHeight = Math.max(m_iRowHeight, m_Answers[i].getPreferredHeight());
            }

            for (i = 0; i < m_iNumRows; i++)
            {
                m_SelAnswers[i].setBounds(iTempStartX, iTempStartY, iTempWidth, iTempHeight);
                m_SelAnswers[i].setSetUp(true);
                m_SelAnswers[i].render(false, false);
                m_iRowHeight = Math.max(m_iRowHeight, m_SelAnswers[i].getPreferredHeight());
            }
        }

        // The bank row sits rowHeight + 2 above a point 6 pixels from the panel bottom; a 500-high
        // panel with rows 30 high puts it at 494 - 32 = 462. setInitialBounds records this spot as
        // the home every return to the bank uses.
        iStartY -= (m_iRowHeight + 2);
        //place records
        for (i = 0; i < m_iNumItems; i++)
        {
            Rectangle rcItem = m_Answers[i].getBounds();
            m_Answers[i].setBounds(rcItem.x, iStartY, rcItem.width, m_iRowHeight);
            m_Answers[i].setInitialBounds();
        }
        // Slot 0 is shown first, which needs at least one bank item.
        m_Answers[0].setVisible(true);

        m_rcBank = new Rectangle(iStart, iStartY, iTempWidth, m_iRowHeight);

        // Cells are 4 pixels taller than the tallest item, and rows and columns overlap by one
        // pixel, so 4 rows of 34 make the table 4 * 33 + 1 = 133 high and 3 columns of 196 make it
        // 3 * 195 + 1 = 586 wide.
        m_iRowHeight += 4;
        m_Table.setSize(m_iNumCol * (m_iColWidth - 1) + 1, m_iNumRows * (m_iRowHeight - 1) + 1);
        m_rcTable.setBounds(0, 0, m_Table.getSize().width, m_iNumRows * (m_iRowHeight - 1) + 1);

        // Height left for the scroller is the panel height less the bank height, the scroller's
        // top and a 12-pixel gap; for example 500 - 30 - 80 - 12 = 378.
        int iBoxHeight = getSize().height - m_rcBank.height - m_Box.getLocation().y - 12;

        // If the table plus margins fits, the scroller shrinks to it; otherwise it takes all the
        // space left and the call reports failure.
        if (iBoxHeight > m_Table.getSize().height + pBoxMargins.top + pBoxMargins.bottom)
        {
            m_Box.setSize(m_Box.getSize().width, m_Table.getSize().height +
                                                   pBoxMargins.top + pBoxMargins.bottom);
        }
        else
        {
            m_Box.setSize(m_Box.getSize().width, iBoxHeight);
            bSuccess = false;
        }

        return bSuccess;
    }

    /**
     * Builds the exercise from the layout: instruction, column titles, records, item grid and
     * buttons. Returns false when setup is not enabled or the layout cannot be processed,
     * otherwise true, even when the table does not fit.
     */
    public boolean init()
    {
        int i, j, k, iY;

        if (!m_bSetUp)
        {
            return false;
        }

        m_sPracticeName = "Matching";

        super.init();

        m_sLayoutName = "matching.lddf";

        // The raw layout bytes are kept for the second parser that reads colours further down.
        byte bLayout [] = processLDF();
        if (bLayout == null)
        {
            System.out.println("Matching.init: Initialization error");
            return false;
        }

        int iStartY = 0, iStart = 0;
        int iBorders = 0;
        StringBuffer sLocalBuffer = new StringBuffer();
        Rectangle rc = new Rectangle();

        RichText pHeader = (RichText)m_htObjects.get("Instruction");

        String sInstruction;
        sInstruction = getInstruction();
        // The instruction box shrinks to its text height, and its background becomes m_clrBack for
        // cells, titles and bank; with an empty instruction this class leaves m_clrBack
        // unassigned, and Table.paint skips the fill when it is null.
        if (!sInstruction.equals(""))
        {
            add(pHeader);
            pHeader.setMargins(5, 10, 5, 10);
            pHeader.setText(sInstruction);
            pHeader.render(false, false);
            int iHeaderHeight = pHeader.getPreferredHeight();
            Dimension dim = pHeader.getSize();
            int iDiffY = dim.height - iHeaderHeight;
            pHeader.setSize(dim.width, iHeaderHeight);
            m_clrBack = pHeader.getBackground();
        }

        int iNumColLDF = m_Parser.getValueInt("NumberColumns");
        int iNumRecords = m_Parser.getNumberOfItems("Records");
        int iNumColInFile = 0;
        int iNumRowsInFile = 0;
        int iNumRecs = 0;
        int iRecCount = 0;
        String sRecData = null;
        int iMaxRecWidth = 0;
        Picture pPicture = null;
        Picture pBackPicture = null;

        // SelectColumn is 1-based in the layout.
        m_iSelCol = m_Parser.getValueInt("SelectColumn") - 1;
        m_sTitles = new String[iNumColLDF];
        for (i = 0; i < iNumColLDF; i++)
        {
            String sTitle = m_Parser.getValue("Column" + (i + 1));
            // Empty column titles are dropped and the rest packed into m_sTitles; the selected
            // title is the one at the SelectColumn position.
            if (!sTitle.equals(""))
            {
               if (i == m_iSelCol)
               {
                   m_sSelTitle = sTitle;
               }

               m_sTitles[iNumColInFile++] = sTitle;
            }
        }

        m_iNumCol = iNumColInFile - 1;

        String sTempRecords[] = new String[iNumRecords * iNumColInFile];

        Font defFont = FontCache.getDefaultFont();
        FontMetrics pFontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(defFont);
        // Each record's values become strings Record<row><title><data>. The row number counts only
        // records with at least one value, so if Record2 is empty, Record3's values are numbered
        // as row 2.
        for (i = 0; i < iNumRecords; i++)
        {
            iNumRecs = 0;

            for (j = 0; j < iNumColInFile; j++)
            {
                sRecData = m_Parser.getValue("Records\\Record" + (i + 1) + '\\' + m_sTitles[j]);

                if (!sRecData.equals(""))
                {
                    if (iNumRecs == 0)
                    {
                        iNumRecs++;
                        iNumRowsInFile++;
                    }
                    sTempRecords[iRecCount] = "Record" + iNumRowsInFile +
                                              m_sTitles[j] + sRecData;
                    iRecCount++;
                    iMaxRecWidth = Math.max(iMaxRecWidth, pFontMetrics.stringWidth(ComUtil.removeTags(sRecData)));
                }
            }
        }

        m_iNumRows = iNumRowsInFile;
        String sRecords[] = new String[iRecCount];

        mixObjectsArray(sTempRecords, sRecords);

        m_iNumCells = m_iNumCol * m_iNumRows;

        m_rcTable = new Rectangle();
        m_rcCells = new Rectangle[m_iNumCells];
        m_Items = new Answer[m_iNumCells];
        // One bank slot per non-fixed cell, and one fixed item per row.
        m_Answers = new Answer[m_iNumRows * (m_iNumCol - 1)];
        m_SelAnswers = new Answer[m_iNumRows];

        iStart = 0;
        // With no instruction text the layout's instruction area is left empty above the header.
        iStartY = pHeader.getLocation().y + pHeader.getSize().height;

        // An optional centred header goes below the instruction area and pushes the grid down by
        // its height; with no header text and no Header object, a 6-pixel gap is used instead.
        String sHeader = m_Parser.getValue("Header");
        if (!sHeader.equals(""))
        {
            pHeader = new RichText(m_PM.getRP());
            add(pHeader);
            pHeader.setName("Header");
            m_htObjects.put("Header", pHeader);
            pHeader.setBounds(iStart, iStartY, getSize().width - iBorders * 2,
                                           getSize().height);
            sLocalBuffer.append("<CENTER>" + sHeader + "</CENTER>");
            pHeader.setText(sLocalBuffer.toString());
            pHeader.render(false, false);
            int iHeaderHeight = pHeader.getPreferredHeight();
            pHeader.setBounds(iStart, iStartY, pHeader.getSize().width, iHeaderHeight);

            iStartY += iHeaderHeight;
        }
        else if (m_htObjects.get("Header") == null)
        {
            iStartY += 6;
        }

        m_Box = (Scroller)m_htObjects.get("Box");
        add(m_Box);

        m_Box.setMargins(0, 6, 6, 6);

        m_Table = new Table();

        TDParser Parser = new TDParser();
        Parser.setStream(bLayout);

        // A second parser reads the colours from the raw layout, each defaulting to 0.
        Color clrBorder = new Color(Parser.getValueInt("AnswerNormalBorderColor", 0));
        Color clrHighlightBorder = new Color(Parser.getValueInt("AnswerHighlightBorderColor", 0));
        m_clrCurCell = new Color(Parser.getValueInt("CurrentCellColor", 0));

        // If the first layout does not fit, the objects just built are laid out again with 20 more
        // pixels taken off the table width; the second result is not checked.
        if (!placeObjects(true, iStartY, iBorders, iRecCount, sRecords, clrBorder,
                          clrHighlightBorder))
        {
            placeObjects(false, iStartY, iBorders + 20, iRecCount, sRecords, clrBorder,
                         clrHighlightBorder);
        }

        m_btnUp = (GsButton)m_htObjects.get("Up");
        add(m_btnUp);

        m_btnDown = (GsButton)m_htObjects.get("Down");
        add(m_btnDown);

        // place spin buttons
        int iButtonsPadding = 5;
        // Centres the two buttons and a 5-pixel gap on the bank's height; a 30-pixel bank with
        // 10-pixel graphics leaves (30 - 25) / 2 = 2 pixels above Up.
        int iButtonsSize = m_btnUp.getGraphicsSize().height + m_btnDown.getGraphicsSize().height + iButtonsPadding;
        int iButtonsPaddingY = (m_rcBank.height - iButtonsSize) / 2;

        m_btnUp.setLocation(m_rcBank.x + m_rcBank.width + 10, m_rcBank.y + iButtonsPaddingY);
        m_btnDown.setLocation(m_rcBank.x + m_rcBank.width + 10, m_btnUp.getLocation().y + m_btnUp.getSize().height + 5);
        m_btnUp.addActionListener(this);
        m_btnUp.setVisible(true);
        // Up starts disabled because the bank opens at slot 0.
        m_btnUp.setEnabled(false, false);
        m_btnDown.addActionListener(this);
        m_btnDown.setVisible(true);

        k = 0;
        iStart = 0;
        iY = 0;

        // Cells are created column by column; k is incremented as each one is made, so inside the
        // loop k is the 1-based cell number used in the picture names.
        m_bConstCell = new boolean[m_iNumCol * m_iNumRows];

        //Create Table
        for (i = 0; i < m_iNumCol; i++)
        {
            iStartY = iY;
            for (j = 0; j < m_iNumRows; j++)
            {
            //Pictures & cell coordinates
                m_rcCells[k++] = new Rectangle(iStart, iStartY, m_iColWidth, m_iRowHeight);

                if (i != m_iSelCol)
                {
                    // The first non-fixed cell takes the layout's FeedbackT picture itself,
                    // renamed; later cells get copies of the previous picture, and FeedbackF is
                    // handled the same way.
                    if (pPicture == null)
                    {
                        pPicture = (Picture)m_htObjects.get("FeedbackT");
                        pPicture.setName("FeedbackT" + k);
                    }
                    else
                    {
                        pPicture = pPicture.createCopy("FeedbackT" + k, true);
                    }
                    m_Table.add(pPicture);
                    m_htObjects.put("FeedbackT" + k, pPicture);
                    // The true and false pictures share the spot 5 pixels in and 6 down, inside
                    // the m_iShift strip; checkAnswer makes only one of them visible per cell.
                    pPicture.setLocation(iStart + 5, iStartY + 6);

                    if (pBackPicture == null)
                    {
                        pBackPicture = (Picture)m_htObjects.get("FeedbackF");
                        pBackPicture.setName("FeedbackF" + k);
                    }
                    else
                    {
                        pBackPicture = pBackPicture.createCopy("FeedbackF" + k, true);
                    }
                    m_Table.add(pBackPicture);
                    m_htObjects.put("FeedbackF" + k, pBackPicture);
                    pBackPicture.setLocation(iStart + 5, iStartY + 6);
                }
                else
                {
                    // Fixed-column cells get no pictures and are painted with m_clrSelCol.
                    m_bConstCell[k - 1] = true;
                }
                
                // Rows overlap by one pixel, as do columns below.
                iStartY += m_iRowHeight - 1;
            }
            iStart += m_iColWidth - 1;
        }

        // The fixed items fill the selected column's cells in row order, 1 pixel inside top and
        // bottom and m_iShift in from the left.
        int selItem = m_iNumRows * m_iSelCol;

        for (i = 0; i < m_iNumRows; i++)
        {
            m_Table.add(m_SelAnswers[i]);
            m_SelAnswers[i].setBounds(m_rcCells[selItem].x + m_iShift, m_rcCells[selItem].y + 1,
                                      m_rcCells[selItem].width - m_iShift - 2,
                                      m_rcCells[selItem].height - 2);
            m_Items[selItem++] = m_SelAnswers[i];

            m_SelAnswers[i].setFillFrame(true);
            m_SelAnswers[i].setBackground(m_clrSelCol);
        }

        m_Box.add(m_Table);

        //Adjust position of elements
        if (m_rcBank.y > m_Box.getLocation().y + m_Box.getSize().height + 6)
        {
            // When the bank sits more than 6 pixels below the scroller, the bank, its items and
            // the buttons move up by l, so the higher of the bank and Up ends 6 pixels under the
            // scroller; a scroller bottom of 300 with the bank at 350 and Up at 345 gives l = 39,
            // and each item's home is updated.
            int l = (m_rcBank.y < m_btnUp.getLocation().y) ? m_rcBank.y :
                    m_btnUp.getLocation().y;
            l -= m_Box.getLocation().y;
            l-= m_Box.getSize().height;
            l -= 6;

            m_rcBank.y -= l;
            Point p = m_Answers[0].getLocation();

            for (int u = 0; u < m_iNumItems; u++)
            {
                m_Answers[u].setLocation(p.x, p.y - l);
                m_Answers[u].setInitialBounds();
            }
            m_btnUp.setLocation(m_btnUp.getLocation().x, m_btnUp.getLocation().y - l);
            m_btnDown.setLocation(m_btnDown.getLocation().x, m_btnDown.getLocation().y - l);
        }

        // The background runs from x 10 to 10 pixels short of the right edge, down to 6 pixels
        // below the lower of the bank's bottom and the Down button's bottom.
        int iButtonSmallYPos = m_rcBank.y + m_rcBank.height;
        int iButtonInitYPos = m_btnDown.getLocation().y + m_btnDown.getSize().height;

        iButtonSmallYPos = (iButtonSmallYPos > iButtonInitYPos) ? iButtonSmallYPos : iButtonInitYPos;

        m_rcBackground = new Rectangle(10, 0, getSize().width - 20,
                                       iButtonSmallYPos + 6);

        Object pTitle1 = m_htObjects.get("Title1");
        if (pTitle1 != null)
        {
            rc = ((RichText)pTitle1).getBounds();
            // With a title row, m_rcTitle covers the scroller's width from 6 pixels above the
            // titles to their bottom, and m_pTitle holds the two spans along the scroller's top
            // that paintOver repaints.
            m_rcTitle = new Rectangle(0, rc.y - 6, m_Box.getSize().width, rc.height + 6);
            m_pTitle = new Point[4];

            m_pTitle[0] = new Point(m_Box.getLocation().x + 1, m_Box.getLocation().y);
            m_pTitle[1] = new Point(rc.x - 1, m_Box.getLocation().y);
            m_pTitle[2] = new Point(rc.x + 2 * (m_iColWidth - 1) + 1, m_Box.getLocation().y);
            m_pTitle[3] = new Point(m_Box.getLocation().x + m_Box.getSize().width - 2, m_Box.getLocation().y);
        }

        return true;
    }

    /**
     * With false, marks each placed item with its cell's true or false picture and locks the grid,
     * the bank and the buttons; with true, removes the feedback, sends wrong items back to the
     * bank and unlocks everything. Relies on the fixed column just as seeAnswer does.
     */
    public void checkAnswer(boolean bCheck)
    {
        String sTemp = null;
        Answer curAnswer = null;
        String sTempPrefix = null;

        int shift = m_iNumRows * m_iSelCol;

        if (!bCheck)
        {
            int iTempLen;
            for (int i = 0; i < m_iNumRows; i++, shift++)
            {
                iTempLen = m_Items[shift].getName().indexOf(m_sSelTitle);
                sTempPrefix = m_Items[shift].getName().substring(0, iTempLen);

                int sh = i;
                for (int j = 0; j < m_iNumCol; j++, sh += m_iNumRows)
                {
                    if (sh == shift)
                    {
                        continue;
                    }
 
                    if ((curAnswer = m_Items[sh]) != null)
                    {
                        curAnswer.setCanBeDragged(false);
                        curAnswer.setEnabled(false);

                        // Cell sh shows picture number sh + 1, matching the 1-based names given in
                        // init.
                        sTemp = curAnswer.getName();
                        // As in seeAnswer, the name must be the prefix followed by the column title.
                        if (sTemp.equals(sTempPrefix + m_sTitles[j]))
                        {
                            ((Picture)m_htObjects.get("FeedbackT" + (sh + 1))).setVisible(true);
                        }
                        else
                        {
                            ((Picture)m_htObjects.get("FeedbackF" + (sh + 1))).setVisible(true);
                        }

                        // m_bUserAct records that at least one placed item has been checked.
                        if (!m_bUserAct)
                        {
                            m_bUserAct = true;
                        }
                    }
                }
            }

            // Items still in the bank are locked as well.
            for (int j = 0; j < m_iNumItems; j++)
            {
                if (m_Answers[j] != null)
                {
                    m_Answers[j].setCanBeDragged(false);
                    m_Answers[j].setEnabled(false);
                }
            }
    
            m_btnUp.setEnabled(false, true);
            m_btnDown.setEnabled(false, true);

            m_bChecking = true;
        }
        else
        {
        //remove feedback

            int iTempLen = -1;
            // Uses the same prefix and cell walk as the check branch.
            for (int i = 0; i < m_iNumRows; i++, shift++)
            {
                iTempLen = m_Items[shift].getName().indexOf(m_sSelTitle);
                sTempPrefix = m_Items[shift].getName().substring(0, iTempLen);

                int sh = i;
                for (int j = 0; j < m_iNumCol; j++, sh += m_iNumRows)
                {
                    if (sh == shift)
                    {
                        continue;
                    }
 
                    if ((curAnswer = m_Items[sh]) != null)
                    {
                        curAnswer.setCanBeDragged(true);
                        curAnswer.setEnabled(true);

                        sTemp = curAnswer.getName();
                        // Correct items stay in place with their true picture hidden.
                        if (sTemp.equals(sTempPrefix + m_sTitles[j]))
                        {
                            ((Picture)m_htObjects.get("FeedbackT" + (sh + 1))).setVisible(false);
                        }
                        else
                        {
                            // Wrong items go back to the bank the same way drop returns a
                            // displaced item, and their false picture is hidden.
                            curAnswer.setVisible(false);
                            curAnswer.setDrawBorder(true);
                            m_Table.remove(curAnswer);
                            Rectangle rcInitialBound = curAnswer.getInitialBounds();
                            curAnswer.setLocation(rcInitialBound.x, rcInitialBound.y);
                            curAnswer.getFirstParent().add(curAnswer);
                            curAnswer.setCellNumber(-1);
                            m_Answers[curAnswer.getIndex()] = curAnswer;
                            m_Items[sh] = null;

                            ((Picture)m_htObjects.get("FeedbackF" + (sh + 1))).setVisible(false);
                        }
                    }
                }
            }

            for (int i = 0; i < m_iNumItems; i++)
            {
                if (m_Answers[i] != null)
                {
                    m_Answers[i].setCanBeDragged(true);
                    m_Answers[i].setEnabled(true);
                }
            }

            // After showFirstItem, each button is enabled when filled slots may lie on its side,
            // since the check branch disabled both.
            showFirstItem();

            if (m_iCurInd > 0)
            {
                m_btnUp.setEnabled(true, true);
            }
            if (m_iCurInd < m_iNumItems - 1)
            {
                m_btnDown.setEnabled(true, true);
            }

            m_bChecking = false;
        }
    }

    /**
     * Shows the first filled slot after iIndex, wrapping to the start; with 5 slots, iIndex 3 and
     * slot 4 empty, slot 0 is tried next. After the break, i holds the slot found; if none is
     * filled, nothing is shown and m_iCurInd is left unchanged.
     */
    private void showNextItem(int iIndex)
    {
        int i = 0;
        boolean bFirstFound = false;
        for (i = iIndex + 1; i < m_iNumItems; i++)
        {
            if (m_Answers[i] != null)
            {
                bFirstFound = true;
                break;
            }
        }

        if (!bFirstFound)
        {
            for (i = 0; i < iIndex; i++)
            {
                if (m_Answers[i] != null)
                {
                    bFirstFound = true;
                    break;
                }
            }
        }

        if (bFirstFound)
        {
            m_Answers[i].setVisible(true);
            m_iCurInd = i;
            setSpinningButtons();
        }
    }

    /**
     * Left inset in pixels of an item inside its cell.
     */
    protected int m_iShift;
    protected Color m_clrBack;
    protected Color m_clrCurCell;
    /**
     * Cell last found under the pointer by canDrop, -1 for none.
     */
    protected int m_iCurCell;
    /**
     * Cell currently highlighted, kept so it can be repainted when the highlight moves; -1 when
     * none.
     */
    protected int m_iOldCell;
    /**
     * Cell Table.paint draws with the current-cell frame; -1 for none.
     */
    protected int m_iSelCell;
    protected Rectangle m_rcTable;
    /**
     * Cell rectangles in table coordinates, indexed column * m_iNumRows + row.
     */
    protected Rectangle m_rcCells[];
    /**
     * Area of the bank row, painted by paintUnder and used to place the buttons.
     */
    protected Rectangle m_rcBank;
    protected int m_iColWidth;
    protected int m_iRowHeight;
    /**
     * Bank slot whose item is visible.
     */
    protected int m_iCurInd;
    protected int m_iNumRows;
    protected int m_iNumCells;
    protected int m_iNumCol;
    /**
     * Index of the column that holds the fixed items.
     */
    protected int m_iSelCol;

    protected String m_sSelTitle;

    protected String m_sTitles[];
    /**
     * Bank slots; an entry is null while its item is in a cell or being dragged.
     */
    protected Answer m_Answers[];
    /**
     * Fixed items, one per row in row order.
     */
    protected Answer m_SelAnswers[];
    /**
     * Current occupant of each cell, null when empty; the selected column's entries are the fixed
     * items.
     */
    protected Answer m_Items[];
    protected int m_iNumItems;

    protected GsButton m_btnUp;
    protected GsButton m_btnDown;
    protected Scroller m_Box;
    protected Table m_Table;

    /**
     * True for cells of the fixed column.
     */
    protected boolean m_bConstCell[];

    protected Rectangle m_rcTitle;
    protected Point m_pTitle[];

    /**
     * True while feedback or answers are shown; restart and the uncheck branch clear it.
     */
    protected boolean m_bChecking;
}
