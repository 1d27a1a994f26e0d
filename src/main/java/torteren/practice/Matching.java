/*
 * Runs a matching exercise: each record's values are split into cells, the values of one chosen
 * column stay fixed in a scrolling table, and the remaining values become draggable items shown
 * one at a time in a bank below it. localInit reads columns and records from the parsed layout and
 * calls placeObjects to size the titles, items and box, then builds the cell grid, the feedback
 * pictures and the Up and Down buttons. The inner Table follows CAN_DROP and DROP events to
 * highlight the cell under the pointer and place items there. Matching's own actionPerformed
 * handles the paging buttons and the start and end of drags. m_Answers holds the bank items by
 * index, with null once an item is taken, and m_Items holds the table cells column by column;
 * checkAnswer, seeAnswer and restart move items between these two arrays and toggle the feedback
 * pictures.
 */
package torteren.practice;

import com.calbeza.customawt.button.GsButton;
import com.calbeza.customawt.event.MPEvent;
import com.calbeza.customawt.picture.Picture;
import com.calbeza.customawt.scroller.Scroller;
import com.calbeza.customawt.text.Answer;
import com.calbeza.customawt.text.FontCache;
import com.calbeza.customawt.text.RichText;
import com.calbeza.io.tdparser.TDParser;
import com.calbeza.util.ComUtil;

import eweb.EDWBaseApplet;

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

/************************************/
/*	Matching for TORTEREN				*/
/************************************/

public class Matching extends Practice
{
	
	protected Rectangle		m_rcBank; // the area below box where items to to be dragged are displayed
		
	protected int		    m_iNumCol;  //number of colums for drop
	/**
	 * Number of records with at least one non-empty value, set in localInit after empty records
	 * are skipped.
	 */
	protected int		    m_iNumRows;
	/**
	 * m_iNumCol times m_iNumRows, and the length of m_rcCells, m_Items and m_bConstCell.
	 */
	protected int		    m_iNumCells; 
	
	protected int		    m_iColWidth; // the width of a column of cells in the table
	protected int		    m_iRowHeight; // the height of row of cells in the table
 
	protected int		    m_iSelCol;	 // index of the column to be selected
	                                         // before processing
	protected int           m_iCurInd;
	/**
	 * Count of bank items created by placeObjects; m_Answers slots 0 to this count minus one are
	 * in use, and m_iCurInd indexes the one currently shown.
	 */
	protected int           m_iNumItems;

	/**
	 * Cell under the dragged item during canDrop, or -1.
	 */
	protected int           m_iCurCell=-1;
	/**
	 * Cell whose highlight is repainted when it moves or clears; drop and the CAN_DROP branch of
	 * actionPerformed read it, so it holds a valid index whenever m_iSelCell is not -1.
	 */
	protected int           m_iOldCell=-1;		
	/**
	 * Cell that Table.paint outlines in m_clrCurCell, or -1 when no cell is highlighted.
	 */
	protected int           m_iSelCell=-1;
	
	protected String        m_sSelTitle; //title of the selected column
	protected String[]      m_sTitles; // strings of titles of columns
	
	protected boolean       m_bConstCell[];  //is a cell constant or not?
	
	/**
	 * Indexed column by column, so the cell for column c and row r is at c*m_iNumRows+r;
	 * neighbouring cells overlap by one pixel and share a border line.
	 */
	protected Rectangle[]   m_rcCells; // whole cell area
	/**
	 * Strip behind the column titles, painted by paintLocalApplet; it stays null when no title row
	 * is built.
	 */
	protected Rectangle     m_rcTitle;
	protected Rectangle     m_rcTable; // the rectangle of the table
	/**
	 * Ends of two stretches of the box's top edge, points 0 to 1 and 2 to 3, which paintOverApplet
	 * redraws in the background colour.
	 */
	protected Point[]       m_pTitle;
	
	protected Answer[]      m_Answers; // array of drop items
	protected Answer[]      m_SelAnswers; //array of selected titles
	/**
	 * Uses the same indexing as m_rcCells, and each slot holds the item placed there or null.
	 * Slots of the selected column hold the fixed items from m_SelAnswers.
	 */
	protected Answer[]      m_Items;      //array of cells all together
	
	protected GsButton      m_btnUp, m_btnDown;
	
	protected Table         m_Table;
    
	/**
	 * Left indent in pixels of an item inside its cell, which leaves room for the feedback
	 * pictures placed at x+5.
	 */
	protected int           m_iShift=20;
	
	protected Color        m_clrCurCell, m_clrBack;

	protected Scroller           m_Box;

	/**
	 * True while answers are checked or shown; unchecking and restart set it back to false.
	 */
	protected boolean            m_bChecking;

	   /**
	    * Builds the exercise once the base class has set up: it parses the layout, gathers the
	    * titles and encoded cells, lays out the objects and then creates the cell grid. It returns
	    * early when m_bSetUp is false or processLDF gives null, and the fields are then left
	    * unset.
	    */
	   public void localInit ()
	    {
	      setAppletName("Matching");
	      super.localInit();
	      
	      if(!m_bSetUp)
	    	  return;
	      	      
	      m_sLayoutName="matching.lddf";
	      byte[] bParsData = processLDF();
		  
		  if (bParsData==null)
		  {  
		  	System.out.println("Matching.init: Initialization error");
		  	return;
		  } 
	      
	      int i, j;    

	      StringBuffer sbHeader = new StringBuffer("");
	      
	      Rectangle rectBound = new Rectangle();
	                  
          RichText rtInstr = (RichText)m_htObjects.get("Instruction");
          String sInstr=getInstruction();
          // Only with instruction text is the object added, trimmed to its rendered height and
          // used as the source of the background colour; otherwise m_clrBack stays null.
          if (!sInstr.equals("")) 
          {
        	rtInstr = (RichText)m_htObjects.get("Instruction");
            add(rtInstr);
          	rtInstr.setMargins(5, 10, 5, 10);
      	    rtInstr.setText(sInstr);
      	    rtInstr.render(false,false);
              
      	    int h = rtInstr.getPreferredHeight();
      	    Dimension d=rtInstr.getSize();
      	    int iOffset = d.height-h;
      	    rtInstr.setSize(d.width, h);
      	    m_clrBack=rtInstr.getBackground();
          }
      
	      //number of collums
	      int numCol = m_Parser.getValueInt("NumberColumns");
	      //number of records in the list
	      int numRecords = m_Parser.getNumberOfItems("Records");
	     
	      int iPtr, iCntStr, clnum;
	      
	      String sStr;
	      
	      int k, row;
	      
	      int leftoffset=0;

	      
	      m_sTitles = new String[numCol];
	      int numcol=0;
	      // SelectColumn is counted from 1 in the data and becomes a 0-based column index here.
	      m_iSelCol=m_Parser.getValueInt("SelectColumn")-1;
	      
	     for (i=0; i<numCol; i++)
	     {
	        sStr = m_Parser.getValue("Column"+(i+1));
	        // Empty column names are skipped, so m_sTitles holds the non-empty titles packed from
	        // index 0, and numcol counts them.
	        if (!sStr.equals(""))
	        {
	        	if(i==m_iSelCol)
	        		m_sSelTitle=sStr;
	         	m_sTitles[numcol]=sStr;
		     	numcol++;
	        }
	     }
	     
	     m_iNumCol=numcol-1;
	     
	     // Sized for every record paired with every title; only the first iPtr entries get filled.
	     String[] sCells=new String[numRecords*numcol];
	     
	     FontMetrics fm;
	     Font font = FontCache.getDefaultFont();
	     	     
	     
	     int maxstrwidth=0;
	     fm =Toolkit.getDefaultToolkit().getFontMetrics(font);
	     // Each record and title pair that has a value becomes one string made of "Record", the
	     // record number, the title and the value, for example "Record2CityParis". clnum counts
	     // only records with at least one value, so empty records leave no gap in the numbering.
	     for (i=clnum=iPtr=0; i<numRecords; i++)
	     {
	        for (j=0, iCntStr=0; j<numcol; j++)
	        {
	           sStr = m_Parser.getValue("Records\\Record"+(i+1)+"\\"+m_sTitles[j]);
	           if (sStr.equals(""))
	              continue; 
	           if(iCntStr==0)
	           {	
				    clnum+=1; 
				    iCntStr=1;
				}
				
				sCells[iPtr]="Record"+clnum+m_sTitles[j]+sStr;
				maxstrwidth = Math.max(maxstrwidth, fm.stringWidth
					             (ComUtil.removeTags(sStr)));
				iPtr++;
			 }
		}
			  
		// From here on the row count is the number of non-empty records.
		numRecords=clnum;
		m_iNumRows=numRecords;
		String[] sStart = new String[iPtr];
		// sStart is filled from sCells by mixObjectsArray, and placeObjects creates the items in
		// sStart's order.
		mixObjectsArray(sCells, sStart);
						    	
		m_iNumCells = m_iNumCol*numRecords;
		
		m_rcTable = new Rectangle();
		m_rcCells = new Rectangle[m_iNumCells]; 
		
		m_Items = new Answer[m_iNumCells];
	    // One bank slot per row for each column other than the selected one.
	    m_Answers = new Answer[numRecords*(m_iNumCol-1)];
	    m_SelAnswers = new Answer[numRecords];
	    
	    int x = 0;
	    // Without an instruction text the layout's Instruction, not added, still gives the top.
	    int y = rtInstr.getLocation().y+rtInstr.getSize().height;
	    
	    Picture picCell=null, picCell1=null;
	    
        String       sHeader, sCategories;
        sHeader = m_Parser.getValue("Header");
        // An optional header is centred and rendered at full width, then cut to its preferred
        // height, and y moves below it.
        if (!sHeader.equals(""))
        {
            RichText rtHeader = new RichText(getRP());
            add(rtHeader);
            rtHeader.setName("Header");
            m_htObjects.put("Header", rtHeader);
            rtHeader.setBounds(x, y, (getSize().width-leftoffset*2), getSize().height);
            sCategories="<CENTER>"+sHeader+"</CENTER>";
            sbHeader.setLength(0);
            sbHeader.append(sCategories);
            rtHeader.setText(sbHeader.toString());
            rtHeader.render(false,false);
        	    
            int h = rtHeader.getPreferredHeight();
            rtHeader.setBounds(x, y, rtHeader.getSize().width, h);
        	    
            y += h;
        }
      
      	// Without a header, a 6-pixel gap is left instead.
      	if (m_htObjects.get("Header")==null)
        	 y+=6;
        
	    m_Box = (Scroller)m_htObjects.get("Box"); 
	    add(m_Box);
    	m_Box.setMargins(0, 6, 6, 6);
    	    	
    	m_Table=new Table(this);
    	
    	TDParser tdParser = new TDParser();
  		tdParser.setStream(bParsData);
  		// The item border colours and the highlight colour are read from the raw layout bytes as
  		// RGB integers.
  		Color clrAnswerNormal=new Color(tdParser.getValueInt("AnswerNormalBorderColor", 0));
	    Color clrAnswerHighLight=new Color(tdParser.getValueInt("AnswerHighlightBorderColor", 0));
	    m_clrCurCell=new Color(tdParser.getValueInt("CurrentCellColor", 0));
	    
	    // The first pass creates the titles and items. If the table does not fit in the box
	    // without scrolling, a second pass reuses them with the table 20 pixels narrower.
	    boolean place = placeObjects(true, y, leftoffset, iPtr, sStart, clrAnswerNormal, clrAnswerHighLight);
    	
    	if(!place)
     		placeObjects(false, y, 20, iPtr, sStart, clrAnswerNormal, clrAnswerHighLight);
    	
    	m_btnUp = (GsButton)m_htObjects.get("Up");
		add(m_btnUp);
				
		m_btnDown =(GsButton)m_htObjects.get("Down");
		add(m_btnDown);
		
		// Height of both buttons plus the 5-pixel gap between them, used to centre the pair
		// vertically beside the bank.
		int h = m_btnUp.getGraphicsSize().height
		                + m_btnDown.getGraphicsSize().height+5;
    
    	y = m_rcBank.y + (m_rcBank.height-h)/2;
    	
		// The buttons sit 10 pixels to the right of the bank, with Down 5 pixels below Up.
		m_btnUp.setLocation(m_rcBank.x+m_rcBank.width+10, y);
		m_btnDown.setLocation(m_rcBank.x+m_rcBank.width+10, 
		m_btnUp.getLocation().y+m_btnUp.getSize().height+5);
		     		
		m_btnUp.addActionListener(this);
		m_btnUp.setVisible(true);
		// Up starts disabled because the first item is the one shown.
		m_btnUp.setEnabled(false, false);
		
		m_btnDown.addActionListener(this);
		m_btnDown.setVisible(true);

		
		int iXPos=0, iYPos=0, rwht;
        
        // k runs over the cells column by column, which matches the m_rcCells layout.
        k=-1;
	    m_bConstCell = new boolean[m_iNumCol*numRecords];
		for (i=0; i<m_iNumCol; i++)
		{
		    rwht=iYPos;
			for (j=0; j<numRecords; j++)
		    {
		        k++;
		    	m_rcCells[k]=new Rectangle(iXPos, rwht, m_iColWidth, m_iRowHeight);
		    	
		    	// Each cell outside the selected column gets two feedback pictures at the same
		    	// spot, one for right and one for wrong. The first pair is the layout's FeedbackT
		    	// and FeedbackF, renamed; later pairs are copies. They are stored under the cell
		    	// number plus one, the key that checkAnswer and restart look up.
		    	if (i!=m_iSelCol)
		    	{
				    if(picCell1==null)
				    {
						picCell1 = (Picture)m_htObjects.get("FeedbackT");
						picCell1.setName("FeedbackT"+(k+1));
					}
	
					else	
						picCell1 = picCell1.createCopy("FeedbackT"+(k+1), true);
					
			    	m_Table.add(picCell1);
			    	m_htObjects.put("FeedbackT"+(k+1), picCell1);
				    picCell1.setLocation(iXPos+5, rwht+6);
				    
				    if(picCell==null)
				    {	
						picCell = (Picture)m_htObjects.get("FeedbackF");
						picCell.setName("FeedbackF"+(k+1));
					}
				
					else 
						picCell = picCell.createCopy("FeedbackF"+(k+1), true);
																	    
			    	m_Table.add(picCell);
			    	m_htObjects.put("FeedbackF"+(k+1), picCell);
				    picCell.setLocation(iXPos+5, rwht+6);
		    	}
		    	
		    	else m_bConstCell[k]=true;
		  
		    	// Stepping by the height minus one makes rows share their border line; columns do
		    	// the same with the width.
		    	rwht+=m_iRowHeight-1;
		    }
		    
			iXPos+=m_iColWidth-1;
		}
	      
		// First cell of the selected column; its rows follow at consecutive indexes.
		int casCell=m_iNumRows*m_iSelCol;
		    	
		for (row=0; row<m_iNumRows; row++)
		{
			m_Table.add(m_SelAnswers[row]);
			// Fixed items are inset by m_iShift on the left and by one pixel on the other sides.
			m_SelAnswers[row].setBounds(m_rcCells[casCell].x+m_iShift, 
			m_rcCells[casCell].y+1, m_rcCells[casCell].width-2-m_iShift, 
			m_rcCells[casCell].height-2);
			m_Items[casCell]=m_SelAnswers[row];
			casCell++;
			
			m_SelAnswers[row].setFillFrame(true);
			m_SelAnswers[row].setBackground(m_clrSelCol);
		}
	
		m_Box.add(m_Table);
		
		// If the bank ends up more than 6 pixels below the box, the bank, every item and both
		// buttons move up by iH. For example, with the box bottom at 300, the bank top at 340 and
		// the Up top at 335, iH is 335-306=29. setInitialBounds then records the new spot as each
		// item's home.
		if (  m_rcBank.y>m_Box.getLocation().y+m_Box.getSize().height
			       +6)
   	    {
  	     	int iH=(m_rcBank.y<m_btnUp.getLocation().y?m_rcBank.y:
  	     	             m_btnUp.getLocation().y)-
	        (m_Box.getLocation().y+m_Box.getSize().height+6);
		
	    	 m_rcBank.y-=iH;
	    	 Point pt=m_Answers[0].getLocation();
	    	 
	    	 for (i=0; i<m_iNumItems; i++)
	    	 {
	            m_Answers[i].setLocation(
	            pt.x, pt.y-iH);
		    m_Answers[i].setInitialBounds();
	    	 }

	    	
	    	m_btnUp.setLocation(m_btnUp.getLocation().x, 
	    	m_btnUp.getLocation().y-iH);
	    	m_btnDown.setLocation(m_btnDown.getLocation().x, 
	    	m_btnDown.getLocation().y-iH);
		}
    			
		// The background reaches the lower of the bank bottom and the Down button bottom, plus 6
		// pixels.
		y=(m_rcBank.y+m_rcBank.height>m_btnDown.getLocation().y+
		        m_btnDown.getSize().height)?
		         m_rcBank.y+m_rcBank.height:
		         m_btnDown.getLocation().y+
		         m_btnDown.getSize().height;
		
		m_rcBackground = new Rectangle(10,0,
		         getSize().width-20,y+6);

        	        //-----Title part-------------//
    	    Object tit=m_htObjects.get("Title1");
    	    
    	    // Title1 exists only when placeObjects built a title row, which happens when the
    	    // titles are not exactly Cat1, Cat2 and so on.
    	    if(tit!=null)
    	    {	
    	    	rectBound = ((RichText)tit).getBounds();
    			// The strip spans the box width and starts 6 pixels above the titles.
    			m_rcTitle = new Rectangle(0, rectBound.y-6,
			                  m_Box.getSize().width, rectBound.height+6);
		
				m_pTitle = new Point[4]; 
				m_pTitle[0] = new Point(m_Box.getLocation().x+1,
				m_Box.getLocation().y);
				m_pTitle[1] = new Point(rectBound.x-1,
				m_Box.getLocation().y);
				// The second stretch starts one pixel past the right edge of the second title
				// column.
				m_pTitle[2] = new Point(rectBound.x+2*(m_iColWidth-1)+1,
				m_Box.getLocation().y);
				m_pTitle[3] = new Point(m_Box.getLocation().x+
		      		       m_Box.getSize().width-2,
		      		       m_Box.getLocation().y);
	    	
	    	}  
	    }
	  
	/**
	 * With false, it marks each placed item right or wrong and locks all items and buttons. With
	 * true, it undoes this and sends wrong items back to the bank.
	 */
	public void checkAnswer(boolean bCheck)
	{
		int		i,j,cas,k;
		Answer  answer;
		Rectangle rectBound = null;
		String  sItemName;
		
		if (!bCheck)
		{
			// k walks the selected column's cells, one per row.
			k=m_iSelCol*m_iNumRows;
		
			for (i=0; i<m_iNumRows; i++)
			{
				// The prefix before the selected title in the fixed cell's name ("Record" + n)
				// identifies the row. An item is correct when its name is this prefix followed by its
				// column's title.
				int iStart=m_Items[k].getName().indexOf(m_sSelTitle);
				
		    	// For example, a fixed cell named Record3Country gives the prefix Record3, so an
		    	// item in the City column is right only if it is named Record3City.
		    	String str=m_Items[k].getName().substring(0,iStart);
				
			    // cas visits the row's cell in each column by stepping m_iNumRows; with three
			    // rows, row 1 gives cells 1, 4 and 7. k is skipped because it holds the fixed
			    // item.
			    for (j=0, cas=i; j<m_iNumCol; j++)
			    {
				    if (cas!=k)
				    {
				    	answer = m_Items[cas];
				    	
						if (answer!=null)
						{   
							answer.setCanBeDragged(false);
							answer.setEnabled(false);
							
							sItemName = answer.getName();
							if (sItemName.equals(str+m_sTitles[j]))
			    				((Picture)m_htObjects.get("FeedbackT"+(cas+1))).setVisible(true);
			    			else ((Picture)m_htObjects.get("FeedbackF"+(cas+1))).setVisible(true);
			    			
			    			if (!m_bUserAct)
			     			m_bUserAct = true;
						}
				    }
					
					cas+=m_iNumRows;
				}
				
			   k++;
			}
			
			// Unplaced bank items are locked as well.
			for (i=0; i<m_iNumItems; i++)
			 if(m_Answers[i]!=null)
			  {
			  	m_Answers[i].setCanBeDragged(false);
			  	m_Answers[i].setEnabled(false);
			  }
			
			m_btnUp.setEnabled(false,true);
			m_btnDown.setEnabled(false,true);
			m_bChecking = true;
			
		}
		
		else //uncheck
		{
		 // Unchecking walks the same cells as the check branch.
		 k=m_iSelCol*m_iNumRows;
		
		for (i=0; i<m_iNumRows; i++)
		{
			int iStart=m_Items[k].getName().indexOf(m_sSelTitle);
			
	    	String str=m_Items[k].getName().substring(0,iStart);
	  
	    	for (j=0, cas=i; j<m_iNumCol; j++)
		    {
			    if (cas!=k)
			    {
			    	answer = m_Items[cas];
			    	
					if (answer!=null)
					{   
						answer.setCanBeDragged(true);
						answer.setEnabled(true);
						
						sItemName = answer.getName();
						
						// Right items stay in their cells and only lose their right mark. Wrong
						// items return to their home spot in the bank, get their border back and
						// regain their bank slot, and their cell and wrong mark are cleared.
						if (sItemName.equals(str+m_sTitles[j]))
		    				((Picture)m_htObjects.get("FeedbackT"+(cas+1))).setVisible(false);
		    			else 
		   				{   
		   					answer.setVisible(false);
		    				answer.setDrawBorder(true);
		   					m_Table.remove(answer);
		   					rectBound=answer.getInitialBounds();
					        answer.setLocation(rectBound.x, rectBound.y);
		     				// The item goes back into the container recorded as its first parent.
		     				Container comp=answer.getFirstParent();
		    				comp.add(answer);

		    				answer.setCellNumber(-1);
		   					m_Answers[answer.getIndex()]=answer;
		    				m_Items[cas]=null;
		    				((Picture)m_htObjects.get("FeedbackF"+(cas+1))).setVisible(false);
		    			}  
					}
			    }
				
				cas+=m_iNumRows;
			}
			
		   k++;
		}
			
		for (i=0; i<m_iNumItems; i++){
		 if(m_Answers[i]!=null)
		  {
		  	m_Answers[i].setCanBeDragged(true);
		  	m_Answers[i].setEnabled(true);
		  }
		}
		
		// The first bank item becomes current and visible, and the button states below then follow
		// m_iCurInd.
		showFirstItem();
			
    	if (m_iCurInd>0)
    		m_btnUp.setEnabled(true,true);
		
		if (m_iCurInd<m_iNumItems-1)
	 		m_btnDown.setEnabled(true,true);

		m_bChecking = false;
		}
	}

/**
 * This routine <code>showFirstItem</code> show the first item which was not yet placed in the table  
 */

private void showFirstItem()
{
  // Visits every slot: the lowest non-null slot becomes current and visible, and any later visible
  // ones are hidden. With no items left in the bank, m_iCurInd keeps its old value.
  boolean bFound=false;
  for (int i=0; i<m_iNumItems; i++)
  {
  	if (m_Answers[i]!=null)
    {
    	if (!bFound)
        {
        	if (!m_Answers[i].isVisible())
        	 m_Answers[i].setVisible(true);
        	
        	m_iCurInd=i;
        	bFound=true;
        }
        		
        else if (m_Answers[i].isVisible())
              m_Answers[i].setVisible(false);
    }
  }
  	
   setSpinningButtons();
}

/**
 * This routine <code>paintLocalApplet</code> paints the background of 
 * a test (field+box) 
 *  
 */

public void paintLocalApplet(Graphics g)
{
  // The base painting runs first. The title strip and the bank are then filled with m_clrBack and
  // framed with m_clrBorder inside their rectangles, and the caller's colour is put back.
  super.paintLocalApplet(g);
  
  if (m_rcTitle!=null)
  {
	Color clr = g.getColor();

 	g.setColor(m_clrBack);
 	g.fillRect(m_rcTitle.x, m_rcTitle.y, m_rcTitle.width, m_rcTitle.height);
			
	g.setColor(m_clrBorder);
	g.drawRect(m_rcTitle.x, m_rcTitle.y, m_rcTitle.width-1, m_rcTitle.height-1);
				g.setColor(clr);
	}
	
	if (m_rcBank!=null)
	{
	Color clr = g.getColor();

 	g.setColor(m_clrBack);
 	g.fillRect(m_rcBank.x, m_rcBank.y, m_rcBank.width, m_rcBank.height);
			
	g.setColor(m_clrBorder);
	g.drawRect(m_rcBank.x, m_rcBank.y, m_rcBank.width-1, m_rcBank.height-1);
	
	g.setColor(clr);
	}
}

/**
 * This routine <code>paintOverApplet</code> paints the background of 
 * a test (inserts) 
 *  
 */

public void paintOverApplet(Graphics g)
{
  super.paintOverApplet(g);
	  
  // m_pTitle is built only together with m_rcTitle, so this check also guards it. The two lines
  // repaint stretches of the box's top edge in the background colour.
  if (m_rcTitle!=null)
  {
	Color clr = g.getColor();

   	g.setColor(m_clrBack);
	g.drawLine(m_pTitle[0].x, m_pTitle[0].y, m_pTitle[1].x, m_pTitle[1].y);
	g.drawLine(m_pTitle[2].x, m_pTitle[2].y, m_pTitle[3].x, m_pTitle[3].y);
	
	g.setColor(clr);
	}
}

/**
 * Holds the cells as a component inside the box and hears the drag events of every bank item,
 * since placeObjects registers it as their listener. It reads and writes the owner's highlight
 * fields and m_Items directly.
 */
static class Table extends Container implements ActionListener
{
   	final Matching owner;
   	
   	Table(Matching owner)
    {
   		this.owner = owner;
   		
    }
    
    public void actionPerformed(ActionEvent aevt)
    {
     Point point;
     Rectangle rect=null;
     
   	 // CAN_DROP follows the drag; the cell under the pointer is highlighted. The pointer must
   	 // fall inside the box less its margins.
   	 if (aevt.getID()==Answer.CAN_DROP)
     {
    	point = new Point((Point)((MPEvent)aevt).getParamLow());
     	
		rect = owner.m_Box.getBounds();
     	Insets margins=owner.m_Box.getMargins();
     	rect.setBounds(rect.x+margins.left, rect.y+margins.top, rect.width
     	                        -margins.left-margins.right,
     	                        rect.height-margins.top-margins.bottom);

		// setProcessed(true) marks that a cell took the highlight; the CAN_DROP branch of
		// Matching.actionPerformed reads this flag and then leaves the highlight alone.
		if (rect.contains(point))
			if (canDrop(aevt.getSource(), point))
           {
			 	((Answer)aevt.getSource()).setProcessed(true);
           }
         
     }
     
	 else if (aevt.getID()==Answer.DROP)
     {
    	point = new Point((Point)((MPEvent)aevt).getParamLow());
     	
     	rect = owner.m_Box.getBounds();
     	Insets margins=owner.m_Box.getMargins();
     	rect.setBounds(rect.x+margins.left, rect.y+margins.top, rect.width
     	                        -margins.left-margins.right,
     	                        rect.height-margins.top-margins.bottom);

		// A drop outside the inner area, or on a fixed cell, is ignored here.
		if (rect.contains(point))
			if (canDrop(aevt.getSource(), point))
           		drop(aevt.getSource(), point);
         
     	 }
    }
    
    /**
     * Converts the pointer into table coordinates by subtracting the box and table locations. It
     * returns true when the point lies on a cell that holds no fixed item, and keeps the highlight
     * on that cell.
     */
    public boolean canDrop(Object obj, Point pt)
	 {
		Point point;
		
		point=owner.m_Box.getLocation();
		Point pLoc=getLocation();
		pt=new Point(pt.x-point.x-pLoc.x, pt.y-point.y-pLoc.y);
		
		if(contains(pt))
		{
			// The table size equals the extent of the cells, so a point inside the table always
			// hits a cell.
			owner.m_iCurCell=owner.getCellIndex(pt);		
			Component com=owner.m_Items[owner.m_iCurCell];
			
			// A cell whose item name contains the selected title holds a fixed item, so the drop
			// is refused and any highlight is cleared.
			if(com!=null && com.getName().indexOf(owner.m_sSelTitle)!=-1)
			{	
				if(owner.m_iSelCell!=-1)
				{
					owner.m_iCurCell=owner.m_iSelCell=-1;
					repaint(owner.m_rcCells[owner.m_iOldCell].x, owner.m_rcCells[owner.m_iOldCell].y,
					        owner.m_rcCells[owner.m_iOldCell].width+1, owner.m_rcCells[owner.m_iOldCell].height+1);
					owner.m_iOldCell=-1;	            
				}	
				
				return false;	
			}
						
			// Only a change of cell triggers repaints: the old cell loses its outline and the new
			// one gains it, so repeated events over one cell repaint nothing.
			if (owner.m_iCurCell!=owner.m_iOldCell)
			{	if(owner.m_iOldCell!=-1)
				{
			  		owner.m_iSelCell=-1;
			  		repaint(owner.m_rcCells[owner.m_iOldCell].x, owner.m_rcCells[owner.m_iOldCell].y,
			          owner.m_rcCells[owner.m_iOldCell].width+1, owner.m_rcCells[owner.m_iOldCell].height+1);
			    }
			    	
				owner.m_iOldCell=owner.m_iCurCell;
				owner.m_iSelCell=owner.m_iCurCell;
				
				repaint(owner.m_rcCells[owner.m_iCurCell].x, owner.m_rcCells[owner.m_iCurCell].y,
				           owner.m_rcCells[owner.m_iCurCell].width+1, owner.m_rcCells[owner.m_iCurCell].height+1);
	        }
	        
			return true;
		}
			
		// Outside the table, any highlight is cleared.
		if(owner.m_iSelCell!=-1)
		{
	    	owner.m_iCurCell=owner.m_iSelCell=-1;
	    	repaint(owner.m_rcCells[owner.m_iOldCell].x, owner.m_rcCells[owner.m_iOldCell].y,
		        owner.m_rcCells[owner.m_iOldCell].width+1, owner.m_rcCells[owner.m_iOldCell].height+1);
	        owner.m_iOldCell=-1;	            
	  	}	
	 	
	 	return false;	
	}
   
    /**
     * Relies on canDrop having just run for the same point, which leaves m_iOldCell on this cell.
     */
    public void drop(Object obj, Point pt)
    {
		Point point;
		
		point=owner.m_Box.getLocation();
		Point pLoc=getLocation();
		pt=new Point(pt.x-point.x-pLoc.x, pt.y-point.y-pLoc.y);
		
		int iCell=owner.getCellIndex(pt);
		
		Answer answer = owner.m_Items[iCell];
		
		// An occupied cell gives its item back to the bank, where showItem makes it the current
		// visible item.
		if (answer!=null)
		{
    		answer.setVisible(false);
    		answer.setDrawBorder(true);
   			owner.m_Table.remove(answer);
   			Rectangle rect=answer.getInitialBounds();
	        answer.setLocation(rect.x, rect.y);
    		Container comp=answer.getFirstParent();
    		comp.add(answer);
    		
    		answer.setCellNumber(-1);
    		owner.m_Answers[answer.getIndex()]=answer;
    		owner.showItem(answer.getIndex());
    	}
		
		answer=(Answer)obj;
		
		// The dragged item loses its border, takes the cell, and moves from its current parent
		// into the table at the cell's inset position; its old spot is repainted to erase it.
		answer.stopDrag(true);
		
    	answer.setDrawBorder(false);
    		
   		owner.m_Items[iCell]=answer;
		answer.setCellNumber(iCell);
		
		Container compon = answer.getParent();
    					
    	Rectangle rect=answer.getBounds();
    	compon.remove(answer); 
    	compon.repaint(rect.x, rect.y, rect.width, rect.height);
    						
    	owner.m_Table.add(answer);
    	answer.setLocation(owner.m_rcCells[iCell].x+
    	        owner.m_iShift, owner.m_rcCells[iCell].y+2);
			
		// The highlight is cleared last, repainting the cell that was outlined.
		owner.m_iCurCell=owner.m_iSelCell=-1;
		repaint(owner.m_rcCells[owner.m_iOldCell].x, owner.m_rcCells[owner.m_iOldCell].y,
				          owner.m_rcCells[owner.m_iOldCell].width+1, owner.m_rcCells[owner.m_iOldCell].height+1);
		owner.m_iOldCell=-1;	            
	 }	
    	  

   /**
    * Cell backgrounds and frames are drawn before super.paint so that child items and pictures
    * appear on top.
    */
   public void paint(Graphics g)
   {  
   	    int i;
   	    Color clr = g.getColor();
   	    
   	    for (i=0; i<owner.m_iNumCells; i++)
   	    {
   	        // Fixed cells are filled with the selected-column colour and the others with
   	        // m_clrBack. The highlighted cell gets an extra frame one pixel inside its border.
   	        if(owner.m_bConstCell[i])
   	        {  
			   	if(owner.m_clrSelCol!=null)
				{
					g.setColor(owner.m_clrSelCol);
					g.fillRect(owner.m_rcCells[i].x, owner.m_rcCells[i].y, 
			                owner.m_rcCells[i].width, owner.m_rcCells[i].height);
				}   	        
   	        }
   	        
   	        else
   	        {
			    if(owner.m_clrBack!=null)
			 	{
			 		g.setColor(owner.m_clrBack);
			 		g.fillRect(owner.m_rcCells[i].x, owner.m_rcCells[i].y, 
					           owner.m_rcCells[i].width, owner.m_rcCells[i].height);
			 	}
						
			 	if(i==owner.m_iSelCell)
	    		{
	    			g.setColor(owner.m_clrCurCell);
	    			g.drawRect(owner.m_rcCells[i].x+1, owner.m_rcCells[i].y+1, 
				        owner.m_rcCells[i].width-3, owner.m_rcCells[i].height-3);
			   	}	
  		   	}
  		   	
			g.setColor(owner.m_clrBorder);
			g.drawRect(owner.m_rcCells[i].x, owner.m_rcCells[i].y, 
	               owner.m_rcCells[i].width-1, owner.m_rcCells[i].height-1);
  		}
  		
  		g.setColor(clr);
  		  		 
   		super.paint(g);
   		
   		g.setColor(owner.m_clrBorder);
   		
   		// After the children, a line is drawn at the bottom of the box's visible inner area: the
   		// inner height less one, offset by the vertical scroll position.
   		int x = 0, width = getSize().width-1;
	    int y = owner.m_Box.getSize().height-owner.m_Box.getMargins().top-owner.m_Box.getMargins().bottom-1+
   		        owner.m_Box.getScrollPosition().y;
   		
   		g.drawLine(x, y, width, y);
   		
   		g.setColor(clr);
   }
   
}

/**
 * This routine <code>getCellIndex</code> returns the number of the cell 
 * marked with input point  
 */

int getCellIndex(Point pt)
{

   // Checks cells in index order, so a point on a shared border line belongs to the lower-index
   // cell. Returns -1 when no cell contains the point.
   for (int i=0; i<m_iNumCells; i++)
   	if (m_rcCells[i].contains(pt))
      return i;
      
   return -1;
 }
 
/**
 * This routine <code>showItem</code> changes visibility of Answer's
 *  
 */

void showItem(int index)
{ 

  // When index is already current, only its visibility is set. Otherwise the previous current
  // item, if still in the bank, is hidden and the buttons follow the new index. m_Answers[index]
  // must be non-null.
  if(m_iCurInd!=index)
  {
  	if (m_Answers[m_iCurInd]!=null)
    {	 m_Answers[m_iCurInd].setVisible(false);
    }	
    
    m_iCurInd=index;
    setSpinningButtons();
  }
  
  m_Answers[index].setVisible(true);
}

/**
 * This routine <code>showNextItem</code> shows the next item after index
 * (wrapping around) among those which were not yet placed in the table
 *  
 */
 
private void showNextItem(int index)
{ 
  boolean bFound=false;
  int i;
  
  // For example, with five slots, index 2 and only slot 0 filled, the forward scan finds nothing
  // and the wrap-around scan stops at 0. When no slot is filled, nothing changes.
  for (i=index+1; i<m_iNumItems; i++)
  {
   if (m_Answers[i]!=null)
   {	bFound=true;
   		break;
   	}
  }
  
  if (!bFound)
  	for (i=0; i<index; i++)
    {
    	if (m_Answers[i]!=null)
        {	bFound=true;
        	break;
        }
     }
   
   if (bFound)
   {
   		m_Answers[i].setVisible(true);
   		m_iCurInd=i;
   		setSpinningButtons();
   }	
   	
}

/**
 * Handles the Up and Down buttons and the drag events that each item sends; any other event goes
 * to the base class.
 */
public void actionPerformed(ActionEvent aevt)
{
 Rectangle rect;
 String str=aevt.getActionCommand();
 	
  // Up moves to the nearest unplaced item before the current one. BTN_CLICKED limits this to the
  // button's action event.
  if (str.equals("Up")&&aevt.getID()==GsButton.BTN_CLICKED)
  {	if (m_iCurInd>0)
   	{
   		// The scan stops at the nearest non-null slot below the current one, and i ends at -1 when
   		// there is none.
   		int prev=m_iCurInd;
   		int i;
   		
   		for (i=m_iCurInd-1; i>=0; i--)
   			if(m_Answers[i]!=null)
   				break;
   			
   		if(i!=-1)
   		{
   			m_iCurInd=i;
    		if(m_Answers[prev]!=null)
    		if (m_Answers[prev].isVisible())
      		{
     			m_Answers[prev].setVisible(false);
        	}	
        	
	     	m_Answers[m_iCurInd].setVisible(true);
    	 	// Up is disabled only at index 0. When every earlier slot is empty, the next click
    	 	// finds nothing and disables Up then.
    	 	if (m_iCurInd==0)
     			m_btnUp.setEnabled(false,true);
   		}
   		else
   		{
   			m_btnUp.setEnabled(false,true);
   		}
      
      	// Down is enabled after any Up click made above index 0.
      	if(!m_btnDown.isEnabled())
			m_btnDown.setEnabled(true,true);
	  
	  
   	}
   }
   
   else if (str.equals("Down")&&aevt.getID()==GsButton.BTN_CLICKED)
   {
   		int prev=m_iCurInd;
   		int i;
   		
   		if (m_iCurInd<m_iNumItems-1)
   		{
   			// Mirrors Up: i ends equal to m_iNumItems when no filled slot follows.
   			for (i=m_iCurInd+1; i<=m_iNumItems-1; i++)
   				if(m_Answers[i]!=null)
   					break;
   					
   		if(i!=m_iNumItems)
		   {
		      m_iCurInd = i;
		      
		      if(m_Answers[prev]!=null)
		      if(m_Answers[prev].isVisible())
		      {  
		      	m_Answers[prev].setVisible(false);
		      }	
		     
		      m_Answers[m_iCurInd].setVisible(true);
		      if (m_iCurInd==m_iNumItems-1)
		     	m_btnDown.setEnabled(false,true);
		   }
		   else
		   {
		   		m_btnDown.setEnabled(false,true);
		   }
		   
		   if(!m_btnUp.isEnabled())
				m_btnUp.setEnabled(true,true);
   		}
   }
   
   else if (aevt.getID()==Answer.START_DRAG)
   {
	   	// A drag has started. A bank item leaves the bank, and the next item is shown. An
	   	// item taken from a cell frees that cell.
	   	int iCell=((Answer)aevt.getSource()).getCellNumber();
	   	
	   	if (iCell==-1)
	   	{	m_Answers[((Answer)aevt.getSource()).getIndex()]=null;
	   		showNextItem(((Answer)aevt.getSource()).getIndex());
	    }
	    else
	    {		
      		//clear a cell	
	   		m_Items[iCell]=null;
	   		((Answer)aevt.getSource()).setCellNumber(-1);
	    }
	}
	
	 else if (aevt.getID()==Answer.CAN_DROP)
	 {
   	 	// The pointer is over no valid cell, so the leftover highlight is cleared.
   	 	if(!((Answer)aevt.getSource()).getProcessed() && m_iSelCell!=-1)
   	 	{
   	 		m_iCurCell=-1;
   	 		m_iSelCell=-1;	
   	 		m_Table.repaint(m_rcCells[m_iOldCell].x, m_rcCells[m_iOldCell].y, 
   	 		            m_rcCells[m_iOldCell].width+1,
   	 		            m_rcCells[m_iOldCell].height+1);
   	 		m_iOldCell=-1;
   	 	}
	 }
	 
   else if (aevt.getID()==Answer.STOP_DRAG)
   {
		// STOP_DRAG with a false parameter means the drop was not accepted; the item returns to
		// its initial bank position.
		if (!((Boolean)((MPEvent)aevt).getParamLow()).booleanValue())
		{
			Answer answerChange=(Answer)aevt.getSource();
			rect=answerChange.getInitialBounds();
			answerChange.setLocation(rect.x, rect.y);
         	
  	 		// The item regains its bank slot and becomes the current visible item.
  	 		m_Answers[answerChange.getIndex()]=answerChange;

		    showItem(answerChange.getIndex());
		}
	 }
	
	 else super.actionPerformed(aevt);
	  
}

/**
 * Returns every placed item to the bank, clears both feedback pictures and the seeAnswer styling
 * of each cell, unlocks all items and shows the first one.
 */
public void restart()
{
	 int i, j, cas;
      
	 Answer tmp;
      
     // Only columns other than the selected one are cleared, so the fixed items stay in place.
     for (i=0; i<m_iNumCol; i++)
     if (i!=m_iSelCol)
      {
          cas=i*m_iNumRows;
          
          for (j=0; j<m_iNumRows; j++)
          {
           	tmp = m_Items[cas];
        		
           	if (tmp!=null)
           	{
           		
           		// Segment 1 goes back to normal style, undoing the PS_SELECTED marking from
           		// seeAnswer.
           		tmp.paintSegment(1,RichText.PS_NORMAL);
           		tmp.setVisible(false);
           		m_Table.remove(tmp);
           		Rectangle rect=tmp.getInitialBounds();
        	    tmp.setLocation(rect.x, rect.y);
        	    tmp.getFirstParent().add(tmp);
            	      	        	    
        	    tmp.setCellNumber(-1);
        	    m_Answers[tmp.getIndex()]=tmp;
        	    m_Items[cas]=null;
        	    ((Picture)m_htObjects.get("FeedbackT"+(cas+1))).setVisible(false);
        	    ((Picture)m_htObjects.get("FeedbackF"+(cas+1))).setVisible(false);
           	}	           
            
            cas++;
          }
      }
      
       // Every bank slot is used here with no null check, so all items must be back in m_Answers
       // by this point.
       for (i=0; i<m_iNumItems; i++)
        {
        	m_Answers[i].setCanBeDragged(true);
        	m_Answers[i].setEnabled(true);
        	m_Answers[i].setDrawBorder(true);
        }	
        	
        // m_iCurInd at 0 with Up off and Down on gives showFirstItem a known start; showFirstItem
        // then picks the first item and sets the buttons.
        m_iCurInd=0;
        
        if (m_btnUp.isEnabled())
        	m_btnUp.setEnabled(false,true);
        	
        if(!m_btnDown.isEnabled())	
       		m_btnDown.setEnabled(true,true);
       		
        showFirstItem();

        
    	m_bChecking = false;
}


/**
 * With false, it fills every cell with its correct item, highlights them and locks everything.
 * With true, it calls restart.
 */
public void seeAnswer(boolean bSee)
{
	if(!bSee)
	{  
	  int		i,cas,k,j;
	  Answer    answer;
      String    sItemName;
      Rectangle rectBound;
      
      k=m_iSelCol*m_iNumRows;
      
      for (i=0; i<m_iNumRows; i++)
      {
		int iStart = m_Items[k].getName().indexOf(
		                                                 m_sSelTitle);
		String str=m_Items[k].getName().substring(0,iStart);
	
		// cas steps through the row across the columns, as in checkAnswer.
		for (j=0, cas=i; j<m_iNumCol; j++, cas+=m_iNumRows)
	    {
		    if (cas!=k)
		    {
				answer = m_Items[cas];
				
				if (answer!=null)
				{
					// A right item stays in place and is highlighted. A wrong one is sent home to
					// the bank, and its cell is overwritten just below.
					if (answer.getName().equals(str+m_sTitles[j]))
					{
			    		answer.paintSegment(1,RichText.PS_SELECTED);
			    		// the right item is already in place
			    		continue;
					}
			    	else 
			    	{
			    	    answer.setVisible(false);
			    		m_Table.remove(answer);
			    		rectBound=answer.getInitialBounds();
			        	answer.setLocation(rectBound.x, rectBound.y);
			        	Container comp=answer.getFirstParent();
			        	comp.add(answer);
			    	    
			        	answer.setCellNumber(-1);
			        	m_Answers[answer.getIndex()]=answer;
			    	}
			    	    
			    }
			    
			    // The right item is found by name, for example Record3City, because placeObjects
			    // registered each bank item under its name.
			    sItemName = str+m_sTitles[j];
			    
				answer = (Answer)m_htObjects.get(sItemName);
				
				// The item is hidden while it moves and shown again once in place.
				if(answer.isVisible())
		      		answer.setVisible(false);
		      		
				// If the item waits in the bank, it leaves its slot and parent for the table; if
				// it sits in another cell, that cell is emptied.
				int iCell=answer.getCellNumber();
	    
	    		if (iCell==-1)
	    		{
   					m_Answers[answer.getIndex()]=null;
   					answer.getFirstParent().remove(answer);
   					
   					m_Table.add(answer);
 	    		}
  				else
	   				m_Items[iCell]=null;
	   					
	   			m_Items[cas]=answer;
	   			answer.setCellNumber(cas);
				
	   			answer.setDrawBorder(false);
	   			
	   			answer.setLocation(m_rcCells[cas].x+m_iShift, m_rcCells[cas].y+2);
				
				answer.paintSegment(1,RichText.PS_SELECTED);
				if(!answer.isVisible())
 	   						answer.setVisible(true);
			}
		}
			
		k++;
	  }
			
	  // All cells, fixed ones included, are locked, together with both buttons.
	  for (i=0; i<m_iNumCells; i++)
	  {
		m_Items[i].setCanBeDragged(false);
		m_Items[i].setEnabled(false);
	  }
		
	  m_btnUp.setEnabled(false,true);
	  m_btnDown.setEnabled(false,true);
	  m_bChecking = true;
		
	}
	
	else restart();
	
		
}

 
/**
 * This routine <code>setSpinningButtons</code> Enables/Disables
 * the "Up" and "Down" buttons.
 * If the current index m_iCurInd equals to 0 disable the up button and
 * enable the Down button. If the current index equals to the number
 * of answers minus one disable the Down button and enable the
 * Up button.
 */

private void setSpinningButtons()
{
  // Between the two ends neither branch runs and the buttons keep their state. With exactly one
  // item both branches run, leaving Up enabled and Down disabled.
  if (m_iCurInd==0) 
  {
  	m_btnUp.setEnabled(false,true);
    if(!m_btnDown.isEnabled())
		m_btnDown.setEnabled(true,true); 
  }
  
  if (m_iCurInd==m_iNumItems-1)
  {
  	m_btnDown.setEnabled(false,true);
  	if(!m_btnUp.isEnabled())
		m_btnUp.setEnabled(true,true); 
  } 
}
/**
 * This routine <code>placeObjects</code> lays out the column titles, the
 * items and the table; returns false if the table does not fit into the box
 * without scrolling
 */

private boolean placeObjects(boolean bInit, int top, int  rightMarginOffset, int iPtr, String[] sStart,
Color clrAnswerNormal, Color clrAnswerHighLight)
{
  RichText    rtTitle;
  Answer      answer;
  int         i, j, k, leftoffset, clnum;
  boolean     b,bAnswer,bOK=true;

  Rectangle rectBound = new Rectangle();
  Insets     ins=m_Box.getMargins(); 
  // The table width is the box's inner width less rightMarginOffset; columns split it evenly with
  // integer division.
  m_Table.setBounds(0,0, m_Box.getSize().width-ins.left-ins.right-rightMarginOffset, getSize().height);
                                                        
  // For example, an inner width of 588 with offset 0 and three columns gives 196; with offset 20
  // the width is 568, which gives 189.
  m_iColWidth = m_Table.getSize().width/m_iNumCol;
  leftoffset=ins.left;

  // b stays true only when every title is exactly Cat1, Cat2 and so on, in order. Then no title
  // row is built, and ins.top is set to 6.
  for(i=0,b=true;i<m_iNumCol;i++) b&=("Cat"+(i+1)).equals(m_sTitles[i]);
  int y = top;
  int categoriesHeight = 0;

  y+=6;
  if(!b)
  {
	     for(i=0;i<m_iNumCol;i++)
	     {
	        // The first pass creates and registers each title; the second pass finds it again by
	        // name.
	        if(bInit)
	        {
	        	rtTitle = new RichText(getRP());
		        add(rtTitle); 
		        rtTitle.setName("Title"+(i+1));
		      	m_htObjects.put("Title"+(i+1), rtTitle);

		      	rtTitle.setFillFrame(true);
		      	rtTitle.setBackground(m_clrBack);
		      				 
		      	rtTitle.setDrawBorder(true);
		      	if (m_clrBorder != null)
		      		rtTitle.setBorderColor(m_clrBorder);


			    rtTitle.setText("<CENTER>"+m_sTitles[i]+"</CENTER>");
			}
			
			else
			{
				rtTitle = (RichText)m_htObjects.get("Title"+(i+1));
				rtTitle.setSetUp(true);
			}
			
			// -------------- init categories
    		rtTitle.setBounds(leftoffset, y, m_iColWidth, getSize().height); 
    		rtTitle.render(false, false);
    		
    	    categoriesHeight = Math.max(categoriesHeight, rtTitle.getPreferredHeight());
    	    
		    // Titles overlap by one pixel, like the cells below them.
		    leftoffset += m_iColWidth-1;
        }
  
    	// All titles then take the height of the tallest one.
    	for(i=0;i<m_iNumCol;i++)
		{
		   rtTitle = (RichText)m_htObjects.get("Title"+(i+1));
		   rectBound =rtTitle.getBounds();
		   rtTitle.setBounds(rectBound.x, rectBound.y, rectBound.width, categoriesHeight);
	    }
    	
    } 
    
  
  else
  {
  	ins.top=6;
  }
  
  y += categoriesHeight;
  //settting correct location of the Box
    
  Point pBox=m_Box.getLocation();
  
  // The box top goes one pixel above the bottom of the title row so that their borders meet.
  m_Box.setLocation(pBox.x, y-1);
  
  //-------------------------------------
  
  	m_iRowHeight=0;
   
    // Bank items are centred horizontally and start near the bottom of the applet; they are moved
    // up once the row height is known.
    int x = (getSize().width - m_iColWidth)/2;
    int y1 = getSize().height-6;
    int x1 = x;
    int y2 = y1;
    
    // The item width leaves room for the m_iShift indent and two border pixels inside a cell.
    int width = m_iColWidth-m_iShift-2;
    int height = getSize().height;
    
    if (bInit)
    {
	    for (i=k=clnum=0; i<iPtr; i++)
	    {
			answer = new Answer(getRP());
		    
			int begin=0;
		    int end="Record".length();
		    // end skips the digits after "Record". For example, "Record12ColorRed" gives end 8,
		    // the title Color moves it to 13, the name becomes Record12Color and the text becomes
		    // Red.
		    while (Character.isDigit(sStart[i].charAt(end)))
		    	end++;
			for (j=0, bAnswer=true; j<m_iNumCol; j++)
			{
			    // The column title right after the row number in the encoded cell string ends
			    // the item's name, and the rest becomes its text.
			    if(sStart[i].startsWith(m_sTitles[j], end))
			    {
			    	end+=m_sTitles[j].length();
			    	
			    	// Values of the selected column become fixed items in m_SelAnswers, one per
			    	// record, in sStart order.
			    	if (m_sTitles[j].equals(m_sSelTitle))  
			    		bAnswer=false;
			    	break;
			    }	
		    }
		    
		    answer.setName(sStart[i].substring(begin, end));
		    sStart[i] = sStart[i].substring(end);
     
			
			if(bAnswer)
			{	
				// Bank items are numbered in creation order, and that index links each item to its
				// m_Answers slot.
				m_Answers[k] = answer;
				answer.setIndex(k);		
				k++;
					
				m_htObjects.put(answer.getName(), answer);
				add(answer);
				
				answer.setFirstParent();
			    answer.setCanBeDragged(true);
			    answer.setVisible(false);
			    answer.setBackground(m_clrBack);
			    answer.setFillFrame(true);
			    
			    answer.setDrawBorder(true);
			    
			    answer.setNormalBorderColor(clrAnswerNormal);
			    answer.setHighlightBorderColor(clrAnswerHighLight);
				
				answer.setBorderColor(clrAnswerNormal);
		    
	    		// The table, the box and the applet all listen to each item's drag events.
	    		answer.addActionListener(m_Table);
		    	answer.addActionListener(m_Box);
			    answer.addActionListener(this);
    		    answer.setMargins(1, 3, 1, 3);
    
			    // The text is wrapped as segment 1, which seeAnswer and restart restyle.
			    answer.setText("<SEGMENT num=1 stylenum=7>"+sStart[i]+"</SEGMENT>");
			    
			    
			    answer.setBounds(x1,
				y2,width, height);
			    
			    answer.render(false, false);
			    
			    // The row height becomes the height of the tallest rendered item, bank or fixed.
			    m_iRowHeight=Math.max(m_iRowHeight, answer.getPreferredHeight());
			 }
			 
			 else 
			 {    
			 		m_SelAnswers[clnum] = answer;
			        clnum+=1; 
				    
				    answer.setText(sStart[i]);
			        answer.setBounds(x1, y2, width, height);		 
				    answer.setMargins(1, 3, 1, 3);
				    answer.render(false, false);
			    	
			    	m_iRowHeight=Math.max(m_iRowHeight, answer.getPreferredHeight());
			 }	
	     }
	     
	 	 m_iNumItems=k;
	 }
	 
	 else
	 {
	 	// The second pass re-renders the existing items at the new width.
	 	for (i=0; i<m_iNumItems; i++)
	 	{
			m_Answers[i].setBounds(x1,
			y2,width, height);
			
		    m_Answers[i].setSetUp(true);
		    
		    m_Answers[i].render(false, false);
		    
		    m_iRowHeight=Math.max(m_iRowHeight, m_Answers[i].getPreferredHeight());
	 	}
	 	
	 	for (i=0; i<m_iNumRows; i++)
	 	{
			m_SelAnswers[i].setBounds(x1,
			y2,width, height);
			
		    m_SelAnswers[i].setSetUp(true);
		    
		    m_SelAnswers[i].render(false, false);
		    
		    m_iRowHeight=Math.max(m_iRowHeight, m_SelAnswers[i].getPreferredHeight());
	 	}
	 }
	     
	 //------------
	 
	 y2 = y1-(m_iRowHeight+2); 
	 // All bank items share one spot, m_iRowHeight+2 above y1, and setInitialBounds records it as
	 // their home.
	 for (i=0; i<m_iNumItems; i++)
	 {	   
	    rectBound = m_Answers[i].getBounds();
	    m_Answers[i].setBounds(rectBound.x, y2,
	                          rectBound.width, m_iRowHeight);
	    
	    m_Answers[i].setInitialBounds();
	 }	
	
    // Only the first item starts visible.
    m_Answers[0].setVisible(true);
     
    m_rcBank=new Rectangle(x, y2, width, m_iRowHeight);
    // Cells are 4 pixels taller than the tallest item.
    m_iRowHeight+=4;
	// Because borders overlap, the table is m_iNumCol*(m_iColWidth-1)+1 wide; three columns of 196
	// give 586.
	m_Table.setSize(m_iNumCol*(m_iColWidth-1)+1,
	m_iNumRows*(m_iRowHeight-1)+1);
	m_rcTable.setBounds(0, 0, m_Table.getSize().width,
	m_iNumRows*(m_iRowHeight-1)+1);
	
	int maxYPos = getSize().height;
	// maxYPos is the height left for the box above the bank, keeping 12 pixels spare.
	maxYPos -= m_rcBank.height+m_Box.getLocation().y+12;
	
	// If the table plus the box margins fits, the box shrinks to that height and the pass
	// succeeds. Otherwise the box takes all the room, and the false result triggers the second
	// pass.
	if(maxYPos > m_Table.getSize().height+ins.top+ins.bottom)
	{	m_Box.setSize(m_Box.getSize().width, 
		m_Table.getSize().height+ins.top+ins.bottom);
	}
	
	
	else
	{	m_Box.setSize(m_Box.getSize().width, maxYPos);
		bOK=false;
	}
	
   return bOK;
}
  

     
}
