package app.aldarex;

import nanoxml.XMLElement;

import java.awt.event.ActionEvent;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import jclass.bwt.JCActionEvent;
import jclass.bwt.JCActionListener;
import jclass.bwt.JCMultiColumnList;
import jclass.util.JCVector;

/**
 * The CardGrid is the main grid representing the set of cards.
 * It is used to select cards and sort based on fields within the card. It can
 * also be used to open existing cards for editing.
 *
 * @see jclass.bwt.JCMultiColumnList
 */
public class CardGrid extends JCMultiColumnList implements Observer, JCActionListener
{
	// reference to main table
	private AldaRex owner = null;
	
	// stores last column heading click as used for sorting
	private String lastColumn = null;
	
	// direction of sort last time round
	private int sortDirection = CardStore.SORT_ASCENDING;
	
	/**
	 * Create a new card grid and place in it the card information
	 * from the supplied CardStore object.
	 *
	 * @param aldarex the master app reference
	 */
	public CardGrid(AldaRex aldarex)
	{
		super();
		
		owner = aldarex;
		setFont(AldaRex.font);
		
		addActionListener(this);
		getHeader().addActionListener(this);
		setColumnButtons(true);
	}
	
	/**
	 * Receiver of observable events raised by the CardStore
	 */
	public void update(Observable o, Object arg)
	{
		if(arg != null) {
			// CardStore always notifies with a CardEvent; a null argument is ignored.
			CardEvent cardEvent = (CardEvent) arg;
			
			switch(cardEvent.op) {
				case CardStore.EVENT_INFO_CHANGE:
					owner.setModified(true);
					
					break;
				// These events rebuild every row, so cardEvent.index is not used for them.
				case CardStore.EVENT_UPDATE_CARD:	// need to rebuild the entire set of rows
				case CardStore.EVENT_FIELD_DELETE:
				case CardStore.EVENT_RELOAD:
				case CardStore.EVENT_SEARCH:
					rebuildRows();
					
					break;
				case CardStore.EVENT_DELETE_CARD:
					deleteItem(cardEvent.index);
					
					break;
					
				case CardStore.EVENT_FIELD_CHANGE:  // refresh the column headings
				{
					setColumnLabels(DataModel.getInstance().getVisibleFields());
					
					break;
				}
				case CardStore.EVENT_ADD_CARD:
					// The store has cleared any search, so all rows are shown again with the
					// added card, at cardEvent.index in the full card list, selected.
					rebuildRows();
					setSelectedIndex(cardEvent.index);
					
					break;
			}
		}
	}
	
	/**
	 * Rebuild the entire contents of the rows in the
	 * table grid and attempt to set the selection to the
	 * row in the list previously selected. If it is out
	 * of range then don't do anything to the selection.
	 */
	private void rebuildRows() {
		int selection = getSelectedIndex();
		CardStore cards = owner.getCards();
		
		// stop updates to the table while we're working
		setBatched(true);
		
		JCVector rows = cards.getTableRows();
		if(rows.size() > 0)
			setItems(rows);
		else
			deleteItems(0, getRowCount());
		
		// set the list heading columns
		String[] cols = DataModel.getInstance().getVisibleFields();
		setColumnLabels(cols);
		
		// tell the table how many columns there are
		setNumColumns(cols.length);
		
		// The previous selection is restored only when it still falls within the rows shown.
		if(selection > -1 && selection < rows.size())
			setSelectedIndex(selection);
		
		// allow table to update
		setBatched(false);
	}
	
	/**
	 * Check for the double click event and launch the card edit screen
	 * if that is the reason the action was fired. Header button clicks
	 * sort the cards by that column.
	 */
	@Override
	public void actionPerformed(JCActionEvent e)
	{
		// A list source means a double click that opens the card editor, the Ctrl key opens
		// preferences, and anything else is a header click.
		if(e.getSource() instanceof JCMultiColumnList) {
			owner.editCard(false, owner.isAutoEdit(), false);
		// a click with Ctrl held shows the preferences
		} else if((e.getModifiers() & ActionEvent.CTRL_MASK) == ActionEvent.CTRL_MASK) {
			owner.showPreferences(true);
		// sort fired by header button
		} else {
			String col = e.getActionCommand();
			
			// Clicking the same header again flips the direction; a different header starts
			// ascending. Example: Name gives ascending, Name again gives descending, then Date
			// gives ascending.
			if((lastColumn != null) && lastColumn.equals(col))
			{
				// sort in different direction this time round
				if(sortDirection == CardStore.SORT_ASCENDING)
					sortDirection = CardStore.SORT_DESCENDING;
				else
					sortDirection = CardStore.SORT_ASCENDING;
			} else {
				lastColumn = col;
				
				// default is to sort up
				sortDirection = CardStore.SORT_ASCENDING;
			}
			
			// sortByField stores the field and direction in the data model and sends RELOAD, which
			// makes this grid rebuild its rows.
			owner.getCards().sortByField(lastColumn, sortDirection);
		}
	}
	
	/**
	 * Convert the width of each of the columns in the grid
	 * to XML format ready to be saved in the cardfile.
	 *
	 * @return the XMLElement object representing the column widths
	 */
	public XMLElement toColumnWidthsXml()
	{
		XMLElement colEl = new XMLElement();
		colEl.setName("ColWidths");
		
		int[] colWidths = getColumnWidths();
		// One "width" child per column, in column order, written as decimal text.
		for(int i = 0; i < colWidths.length; i++) {
			XMLElement width = new XMLElement();
			width.setName("width");
			width.setContent(Integer.toString(colWidths[i]));
			colEl.addChild(width);
		}
		
		return colEl;
	}
	
	/**
	 * Read in the column widths from the cardfile XML
	 * and use it to update the table dimesnions.
	 *
	 * @param colWidths the XMLElement to read in
	 */
	public void fromColumnWidthsXml(XMLElement colWidths)
	{
		Vector children = colWidths.getChildren();
		int[] cw = new int[children.size()];
		
		// extract the width information from the xml
		try {
			for(int i = 0; i < children.size(); i++) {
				XMLElement width = (XMLElement) children.elementAt(i);
				// Child tags are not checked. Any parse failure skips the whole set, because the
				// widths are applied only after every child has been read.
				cw[i] = Integer.parseInt(width.getContents());
			}
			
			// now notify the table to refresh the view
			setColumnWidths(cw);
			setNumColumns(cw.length);
		} catch(Exception ex) {
			// any problems parsing then just don't use these values
		}
	}
	
	/**
	 * Clear all data from the card grid
	 */
	public void clearRows() {
		clear();
		setColumnLabels(new String[0]);
	}
}
