package com.calbeza.io.tdparser;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Parses tab-indented "name=value" lines into a tree of Node objects and looks values up by paths
 * such as "a/b/c", matching names case-insensitively. Lookups store their result in m_Node, which
 * getNextElement then uses as the point to continue from.
 */
public class TDParser {

// tree for data
protected Vector m_vTree = new Vector();

// current branch
protected Vector m_vBranch = m_vTree;

// buffer for current string
protected String m_Str;

// current node
protected Node m_Node;

public class Node {
	public Node(String name) {
		this(name, "");
	}
	public Node(String name, String value) {
		this.name = new String(name);
		this.value = new String(value);
	}

	public String name;
	public String value;
	/**
	 * Children of this node. It stays null until at least one more-indented line follows it.
	 */
	public Vector vec;
}
/**
 *Returns <b>null</b> if the parameter itemToFind was not found.
 */
public String getValue(String itemToFind) {
	return getValue(itemToFind, null);
}
/**
 *The defaultNotFoundStr parameter corresponds to the case if the
 *parameter itemToFind was not found
 */
public String getValue(String itemToFind, String defaultNotFoundStr) {
	if (itemToFind == null)
		return defaultNotFoundStr;
	if (m_vTree.size() == 0)
		return defaultNotFoundStr;

	// A path is split on both '/' and '\\', and empty segments are dropped, so "a//b" finds the
	// same node as "a/b".
	Vector vec = parseItem(itemToFind);
	m_Node = findNode(m_vTree, vec, 0, 0);

	if (m_Node == null)
		return defaultNotFoundStr;

	return m_Node.value;
}

public Node getLastElement(String itemToFind) {
	if (itemToFind == null || m_vTree.size() == 0)
		return null;

	Vector vec = parseItem(itemToFind);
	m_Node = findNode(m_vTree, vec, 0, 2);//LAST

	return m_Node;
}

/**
 * The default constructor.
 */
public TDParser() {

}

/**
 * Constructs a new <code>TDParser</code> object.
 * @param in BufferedInputStream - input stream
 */
public TDParser(BufferedInputStream in) throws IOException {
	this();
	if (!setData(in))
			throw new IOException("Error processing input data");
}

protected Node fillNode(String str) {
	String name;
	String value;

	int iEqual = str.indexOf("=");

	if (iEqual != -1) {
		name = str.substring(0, iEqual).trim();
		value = str.substring(iEqual + 1).trim();

	} else {
		name = str.trim();
		value = new String("");
	}

	return new Node(name, value);
}

/**
 * This method sets data from the given <code>BufferedInputSream</code>
 * object.<BR>
 * If stream is <b>null</b> - the old data stay all the same, if empty - the
 * old data are removed and nothing new is added.<BR>
 * Method returns <b>false</b> when the stream is <b>null</b> or its data
 * could not be processed.
 * @param in BufferedInputSream
 * @return	boolean true - if everything is OK, otherwise - false
 */
public synchronized boolean setStream(BufferedInputStream in) {
	if (in != null) {
		try {
			// if there are data in the stream
			if (in.available() > 0) {
				return setData(in);
			}
			else {	// if stream is empty - remove all old data
				if (!m_vTree.isEmpty())
					m_vTree.removeAllElements();
			}
		}
		catch (IOException e) {	}
	}
	else {
		return false;
	}
	return true;
}
/**
 * This method sets data from the given <code>byte[]</code>
 * object.
 * @param byte[]
 * @return	boolean true - if everything is OK, otherwise - false
 */
public synchronized boolean setStream(byte [] arr) {
	BufferedInputStream in = null;
	
	if (arr != null) 
		in = new BufferedInputStream(new ByteArrayInputStream(arr));
	
	return setStream(in);
}
/*
 * 1 - отдать первый в карнетке
 * 2 - отдать последний
 * 3 - отдать следующий от m_Node
 */
private Node findNode(Vector vec, Vector itemVec, int listIndex, int searchType) {

	int iSizeItem = itemVec.size();

	// An empty path (or one made only of separators) names no node.
	if (iSizeItem < listIndex || searchType == 0 && iSizeItem == listIndex)
		return null;

	// Search types 1-3 apply only once the path is used up, which means a leaf name is descended
	// into. The result is the first, last or next child of that node, not the named node itself.
	if (searchType != 0 && iSizeItem < listIndex+1) {
		switch (searchType) {
			case 1:
				// firstElement throws when the vector is empty. A node that has children always
				// has at least one, because fillTree creates the vector only when it adds a child.
				return (Node)vec.firstElement();
			case 2:
				return (Node)vec.lastElement();
			case 3:
				Node n;
				boolean bFound = false;
				for (int i = 0; i < vec.size(); i++) {
					n = (Node)vec.elementAt(i);
					if (bFound)
						return n;
					// Identity comparison against the previous result, so repeated getNextElement
					// calls with the same path walk the children one by one. The call after the
					// last child returns null.
					if (n == this.m_Node)
						bFound = true;
				}
				return null;
			default:
				return null;
		}
	}

	String name = (String)itemVec.elementAt(listIndex);
	if (name.equals(""))
		return null;
	Node node;

	for (int i = 0; i < vec.size(); i++) {
		node = (Node)vec.elementAt(i);
		if (name.equalsIgnoreCase(node.name)) {
			if (iSizeItem == listIndex+1) {
				// The assignment to m_vBranch is intended. A leaf with no children is returned as
				// the node itself even in first, last or next mode.
				if (searchType != 0 && (this.m_vBranch = node.vec) != null)
					return findNode(m_vBranch, itemVec, listIndex+1, searchType);
				else
					return node;
			}
			// Only the first node with a matching name is followed. If that node has no children,
			// the loop goes on to later siblings with the same name.
			if ((this.m_vBranch = node.vec) != null)
				return findNode(m_vBranch, itemVec, listIndex+1, searchType);
		}
	}
	return null;

}
/**
* The default value of the passed argument iReturnValue corresponds to the
* case if the parameter itemToFind was not found.
*/
public int getValueInt(String itemToFind) {
	
	return getValueInt(itemToFind, -1);
	
}
/**
 * The iReturnValue parameter corresponds to the case when searched item
 * is not found or its value is empty.
 */
public int getValueInt(String itemToFind, int iReturnValue) {

	String strValue = getValue(itemToFind, String.valueOf(iReturnValue));
	if (strValue == null || strValue.equals(""))
		return iReturnValue;

	// Throws NumberFormatException when the value is not an integer. The default is passed as a
	// string, so a missing item gives back iReturnValue.
	return (Integer.valueOf(strValue)).intValue();
}

public int getNumberOfItems(String itemToFind) {
    //Возвращает количество элементов в карнетке
	if (itemToFind == null || m_vTree.size() == 0)
		return -1;
	if (itemToFind.equals(""))
		return m_vTree.size();
		
	Vector vec = parseItem(itemToFind);
	m_Node = findNode(m_vTree, vec, 0, 0);

	if (m_Node == null)
		return -1;

	// A node without children has no vector, so it counts as zero items.
	return m_Node.vec == null ? 0 : m_Node.vec.size();
}

public Node getFirstElement(String itemToFind) {
	if (itemToFind == null || m_vTree.size() == 0)
		return null;

	Vector vec = parseItem(itemToFind);
	m_Node = findNode(m_vTree, vec, 0, 1);//FIRST

	return m_Node;
}
/**
 * Returns an array with a single empty string if the parameter
 * <code>itemToFind</code> was not found.
 * @param itemToFind String
 * @return String[]
 */
public String[] getArrayOfValues(String itemToFind) {
	return(getArrayOfValues(itemToFind, new String[]{""}));
}
/**
 * This method returns the array of strings that are represented in the desired
 * item as string values separated by a delimiter "@#$%".<BR>
 * <i>defArrayOfStrings</i> - is returned in the case if the item with
 * name <i>itemToFind</i> was not found.
 */
public String[] getArrayOfValues(String itemToFind, String[] defArrayOfStrings) {
	if (itemToFind == null || m_vTree.size() == 0)
		return defArrayOfStrings;
	Vector vec = parseItem(itemToFind);
	m_Node = findNode(m_vTree, vec, 0, 0);

	if (m_Node == null)
		return defArrayOfStrings;

	String strValue = m_Node.value;

	String[] arr;
	int iSize = 0;
	int iIndex = -1;
	// Counts the delimiters plus one. For example, "a@#$%b@#$%c" gives iSize 3.
	do {
		iSize++;
		iIndex = strValue.indexOf("@#$%", iIndex+1);
	} while (iIndex != -1);

	arr = new String[iSize];

	iIndex = 0;
	String strNew;
	for (int i=0; i < iSize; i++) {
		iIndex = strValue.indexOf("@#$%");

		if (iIndex == -1)
			arr[i] = strValue;
		else {
			arr[i] = strValue.substring(0, iIndex);

			// A trailing delimiter ends the split early. For "a@#$%" the array has length 2, but
			// arr[1] stays null.
			if (strValue.length() > iIndex + 4)
				strNew = strValue.substring(iIndex + 4);
			else
				return arr;
			strValue = strNew;
		}
	}

	return arr;
}
/**
 * This method sets data from the given BufferedInputSream object.<BR>
 * If stream is <b>null</b> - return false, otherwise the old data
 * are removed and replaced with the new ones. After all the stream is closed.<BR>
 * Method returns <b>false</b> when the data are not correct.
 * @param in BufferedInputSream
 * @return boolean - true if everything is OK, otherwise - false
 */
protected boolean setData(BufferedInputStream in) {
	if (in == null)
		return false;

	boolean bResult = true;

	// remove all old data
	if (!m_vTree.isEmpty())
		m_vTree.removeAllElements();

	BufferedReader fr = new BufferedReader(new InputStreamReader(in));

	// if tree was filled wrong - return false
	if (fillTree(fr, m_vTree, 0) == -1)
		bResult = false;

	try {
		fr.close();
	}
	catch (IOException e) {	}

	return bResult;
}

public Vector getTree() {
	return m_vTree;
}

public boolean getValueBoolean(String itemToFind) {
	return getValueBoolean(itemToFind, false);
}

public boolean getValueBoolean(String itemToFind, boolean bReturnValue) {
	
	boolean bResult = false;
	
	// A value other than 0, 1, true or false yields false, not bReturnValue.
	String strResult = getValue(itemToFind, String.valueOf(bReturnValue));
	
	if (strResult == null || strResult.equals(""))
		bResult = bReturnValue;
	else {
		if (strResult.equals("0") || strResult.equalsIgnoreCase("false"))
			bResult = false;
		else if (strResult.equals("1") || strResult.equalsIgnoreCase("true"))
			bResult = true;
	}
	
	return bResult;
}

// method to build a tree
private int fillTree(BufferedReader br, Vector vec, int tabs) {
	int iTabs;

	try {
		// On entry to a deeper level, m_Str holds the line that opened it, and that line becomes
		// the first child.
		if (tabs > 0) vec.addElement(fillNode(m_Str.substring(tabs)));

		while ((m_Str = br.readLine()) != null) {

			if (m_Str.trim().equals(""))
				continue;

			iTabs = 0;

			// "\t" is allowed only at the beginning of the string
			int ii = m_Str.indexOf("\t");
			// Tabs must be contiguous from column 0. For example, "\t\tx" has indent 2, while
			// "\tx\ty" is rejected.
			while (ii != -1) {
				if (ii != iTabs) {
					System.err.println("Illegal position = " + ii
									  + " for symbol \"\\t\" in string: " + m_Str);
					return -1;
				}
				else {
					iTabs++;
					ii = m_Str.indexOf("\t", ii + 1);
				}
			}

			// Any indent deeper than the current one starts a single new level. Jumping two tabs
			// still descends only one level, and the substring then keeps the extra tab.
			if (iTabs > tabs) {
				try {
					m_Node = (Node)vec.lastElement();
				}
				catch(NoSuchElementException e) {
					System.err.println("Illegal place for symbol \"\\t\": "
									  + "tree nodes empty");
					return -1;
				}

				if (m_Node.vec == null)	    m_Node.vec = new Vector();

				ii = fillTree(br, m_Node.vec, tabs + 1);

				// The child level ended on a line back at this level, so add that line here. A
				// shallower indent is passed further up.
				if (ii == tabs)
					vec.addElement(fillNode(m_Str.substring(tabs)));
				else
					return ii;

			}
			else if (iTabs == tabs) {
				vec.addElement(fillNode(m_Str.substring(tabs)));
			}
			else
				return iTabs;
		}
	}
	catch(IOException e) {
		return -1;
	}
	// End of input is reported as the current depth. At the top level this is 0, which setData
	// accepts as success.
	return tabs;
}

public Node getNextElement(String itemToFind) {
	
	if (itemToFind == null || m_vTree.size() == 0)
		return null;

	Vector vec = parseItem(itemToFind);

	m_Node = findNode(m_vTree, vec, 0, 3);//NEXT

	return m_Node;
}
/**
 * Формирование вектора из строки, разбитой на массив "\/" символов.
 * 
 * @param str - строка для формирования вектора
 */
protected Vector parseItem(String str) {
	StringTokenizer st
		= new StringTokenizer(str, "\\/");

	Vector vec = new Vector();

	while (st.hasMoreTokens()) {
		vec.addElement(st.nextToken());
	}

	vec.trimToSize();

	return vec;
}
/**
 * The defaultNotFoundStr parameter corresponds to the case if the
 * parameter itemToFind was not found or its value is empty
 */
public double getValueDouble(String itemToFind,
							 double defaultNotFoundStr) {

	double dResult = defaultNotFoundStr;
	
	String strResult = getValue(itemToFind, "");
	
	if (strResult == null || strResult.equals(""))
		return dResult;
	else
		dResult = (Double.valueOf(strResult)).doubleValue();

	return dResult;
}
}
