package app.aldarex;

import nanoxml.XMLElement;

import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;
import java.util.ResourceBundle;
import java.util.Vector;

import jclass.util.JCVector;

/**
 * CardStore encapsulates the list of Cards allowing observers to be notified
 * of changes to the lists state. It implements search and sort as well as
 * Card addition and deletion.
 * @see app.aldarex.CardEvent, app.aldarex.Card, app.aldarex.DataModel
 */
public class CardStore extends Observable implements Enumeration, Observer
{
	// events
	public static final int EVENT_DELETE_CARD	= 0;
	/**
	 * Event codes sent in CardEvent.op; CardGrid switches on these values, so each must stay
	 * distinct.
	 */
	public static final int EVENT_RELOAD		= 1;
	public static final int EVENT_ADD_CARD		= 2;
	public static final int EVENT_UPDATE_CARD	= 3;
	public static final int EVENT_SORT			= 4;
	public static final int EVENT_FIELD_CHANGE	= 5;
	public static final int EVENT_FIELD_DELETE	= 6;
	public static final int EVENT_INFO_CHANGE	= 7;
	public static final int EVENT_SEARCH		= 8;
	
	// constants for sort direction
	public static final int SORT_ASCENDING = 0;
	public static final int SORT_DESCENDING = 1;
	
	/**
	 * Written to XML as an "info" element only when non-null.
	 */
	private String info = null;
	private Vector cards = new Vector();
	/**
	 * Null means no search is active. While it is non-null, index-based methods (getCard,
	 * getTableRow, deleteCard, replaceCard) read rows from this list instead of cards.
	 */
	private Vector searchResults = null;
	/**
	 * Only one card is kept for undo; a second delete replaces it.
	 */
	private Card lastDeletedCard = null;
	
	private AldaRex owner;
	/**
	 * A single shared cursor for the Enumeration methods, so only one pass can run at a time;
	 * rewind() resets it.
	 */
	private int enumIndex = 0;
	
	/**
	 * Setup CardStore object
	 */
	public CardStore(AldaRex aldarex)
	{
		owner = aldarex;
	}
	
	/**
	 * Set information about the cards
	 * @param newInfo the information to set
	 */
	public void setInfo(String newInfo) {
		info = newInfo;
		
		// Observable only notifies when the changed flag is set, so setChanged must come before
		// every notifyObservers call.
		setChanged();
		notifyObservers(new CardEvent(EVENT_INFO_CHANGE));
	}
	
	/**
	 * Get the info set on this data model
	 */
	public String getInfo() {
		return info;
	}
	
	/**
	 * Read a single card from an XML element and add it to the store.
	 *
	 * @param cardXML the xml element holding a single card
	 * @throws ModelException if there is a problem with the xml stream
	 */
	public void readCard(XMLElement cardXML) throws ModelException
	{
		// Reads and adds the card without sorting or notifying; fromXml does both after all cards
		// are read.
		Card card = new Card();
		DataModel dbdef = DataModel.getInstance();
		Vector children = cardXML.getChildren();
		Enumeration enm = children.elements();
		
		try {
			while(enm.hasMoreElements()) {
				XMLElement fieldXML = (XMLElement)enm.nextElement();
				// Tag matching is case-sensitive here, unlike the "Card" and "info" checks in
				// fromXml. Any child other than "field" rejects the whole card.
				if(fieldXML.getTagName().equals("field"))
				{
					String fieldName = fieldXML.getStringAttribute("name");
					FieldDef fd = dbdef.getFieldByName(fieldName);
					String value = fieldXML.getContent();
				
					Object objVal = FieldDef.parseValue(fd.getType(), value);
					// A null parse result leaves the field unset on the card rather than storing
					// null.
					if(objVal != null)
						card.setField(fieldName, objVal);
				} else
					throw new ModelException("Card XML is incorrect");
			}
		} catch(ParseException pex) {
			// Parse failures are rethrown as ModelException and the card is not added.
			throw new ModelException("Invalid field: " + pex.getMessage());
		} catch(NumberFormatException nfex) {
			throw new ModelException("Invalid field: " + nfex.getMessage());
		}
		
		// add the card
		cards.addElement(card);
	}
	
	/**
	 * Add a card to the list
	 * @param card the card element to add to list
	 */
	public void addCard(Card card) {
		// Does not sort or notify; call sortAndReload once after a batch of additions.
		cards.addElement(card);
	}

	/**
	 * Trigger a reload in the observer after
	 * a batch of addCard operations.
	 */
	public void sortAndReload() {
		sortCards();
		
		// finally signal the table to update
		setChanged();
		notifyObservers(new CardEvent(EVENT_RELOAD));
	}
	
	/**
	 * Insert a new card into the store. The card is added and
	 * the collection is sorted again so the new card ends up
	 * in the correct order.
	 * @param newCard the card to insert
	 */
	public int insertCard(Card newCard)
	{
		AldaRex.log("Adding new card " + newCard, 9);
		
		// slap in the card then sort; the new card is shown among all cards
		cards.addElement(newCard);
		searchResults = null;
		
		// check that we already have some fields available
		DataModel def = DataModel.getInstance();
		// With no visible field the table would have no columns, so the first defined field's name
		// is added. This needs at least one field in the data model.
		Vector visFields = def.getVisibleFieldList();
		if(visFields.size() == 0) {
			// no fields are currently visible so make the first available show
			String firstField = def.getField(0).getName();
			visFields.addElement(firstField);
		}
		
		sortCards();
		
		// finally signal the table to update
		setChanged();
		// The index is looked up after sorting because the sort moves the new card. It is a
		// position in cards, not in search results.
		int index = cards.indexOf(newCard);
		notifyObservers(new CardEvent(EVENT_ADD_CARD, index));
		
		// return index of new card
		return index;
	}
	
	/**
	 * Delete a particular card from the store.
	 * @param index the card index to remove
	 */
	public void deleteCard(int index)
	{
		AldaRex.log("Deleting card at " + index, 9);
		
		// get a reference to the card so we can readd it
		Vector listCards = (searchResults == null) ? cards : searchResults;
		lastDeletedCard = (Card)listCards.elementAt(index);
		cards.removeElement(lastDeletedCard);
		
		// if a search is active then also remove the card from the list
		if(searchResults != null)
			searchResults.removeElement(lastDeletedCard);
		
		// now remove the card from the table
		setChanged();
		notifyObservers(new CardEvent(EVENT_DELETE_CARD, index));
	}
	
	/**
	 * Undo the last deletion. Only the most recently deleted card
	 * is restored and any active search is cleared.
	 */
	public void undeleteCard()
	{
		// Does nothing when no card is held, including after an undo has already run.
		if(lastDeletedCard != null)
		{
			AldaRex.log("Undeleting card", 9);
			
			// add back the last deleted card
			cards.addElement(lastDeletedCard);
			
			// clear any active search
			searchResults = null;
			
			// sort and set focus to the deleted card
			sortCards();
			// The index is taken after sorting. Clearing lastDeletedCard makes a repeated undo a
			// no-op.
			int index = cards.indexOf(lastDeletedCard);
			lastDeletedCard = null;
			
			setChanged();
			notifyObservers(new CardEvent(EVENT_ADD_CARD, index));
		}
	}
	
	/**
	 * Retreive the card store in a form that allows table
	 * rows to be represented by this object.
	 * @return JCVector of JCVectors representing the card field values
	 */
	public JCVector getTableRows()
	{
		DataModel dbd = DataModel.getInstance();
		JCVector rows = new JCVector(cards.size());
		Vector visFields = dbd.getVisibleFieldList();
		
		// With no fields defined, an empty row list is returned.
		if(dbd.getFieldCount() > 0) {
			// build a table column for each visible field in the card set
			Enumeration enm = (searchResults == null) ?
				cards.elements() : searchResults.elements();
			while(enm.hasMoreElements()) {
				Card card = (Card)enm.nextElement();
				JCVector row = new JCVector(visFields.size());
			
				// now build the grid table rows
				Enumeration fenum = visFields.elements();
				while(fenum.hasMoreElements()) {
					String fieldName = (String)fenum.nextElement();
					// Passes true for the display flag, while getTableRow passes false for the
					// same field values.
					row.addElement(card.getDisplayValue(fieldName, true));
				}
			
				// add the row to the table
				rows.addElement(row);
			}
		}
		
		return rows;
	}
	
	/**
	 * Get a specified row in the table of cards.
	 * @param cardIndex the index of the row to return
	 * @return the JCVector holding values for the row specified
	 */
	public JCVector getTableRow(int cardIndex) {
		// A negative index returns null; an index past the end throws
		// ArrayIndexOutOfBoundsException from Vector.elementAt.
		if(cardIndex < 0)
			return null;
		
		Vector cardList = (searchResults == null) ? cards : searchResults;
		
		Card card = (Card)cardList.elementAt(cardIndex);
		DataModel dbd = DataModel.getInstance();
		Vector visFields = dbd.getVisibleFieldList();
		JCVector row = new JCVector(visFields.size());

		if(dbd.getFieldCount() > 0) {
			// build a table column for each visible field in the card set
			Enumeration enm = visFields.elements();
			while(enm.hasMoreElements()) {
				String fieldName = (String)enm.nextElement();
				row.addElement(card.getDisplayValue(fieldName, false));
			}
		}
		
		return row;
	}
	
	/**
	 * Get the card at the location indicated in the internal card list.
	 * @param index the index in the list of cards to retreive
	 * @return the card object at the specified index
	 */
	public Card getCard(int index)
	{
		Vector cardList = (searchResults == null) ? cards : searchResults;
		
		return (Card)cardList.elementAt(index);
	}
	
	/**
	 * Update the field values at a particular location in the store.
	 * The update will go into the standard cards vector not just the
	 * search results one.
	 * @param index the index to update at
	 * @param newCard the new card to use when updating
	 * @return the index of the card after the sort
	 */
	public int replaceCard(int index, Card newCard) {
		AldaRex.log("Updating card definition at " + index + " with " + newCard,
				9);

        Vector cardList = (searchResults == null) ? cards : searchResults;

		Card card = (Card)cardList.elementAt(index);
		// The existing Card object is updated in place, so the same object stays in cards. The
		// event carries the pre-sort index, and the post-sort position is returned.
		card.setFields(newCard.getFields());
		
		// clear search results
		searchResults = null;
		
		// now sort and send the needed notification
		sortCards();
		
		setChanged();
		notifyObservers(new CardEvent(EVENT_UPDATE_CARD, index));
		
		// return position of card in list
		return cards.indexOf(card);
	}
	
	/**
	 * For observer notification, listens to the data model for changes
	 * and ensures this CardStore is kept in sync.
	 */
	public void update(Observable o, Object arg) {
		// A non-null arg must be a String operation name, or the cast throws ClassCastException.
		// The cards enumeration is created once, and at most one branch walks it.
		DataModel def = DataModel.getInstance();

		if(arg != null) {
			String op = (String)arg;
			Enumeration enm = cards.elements();
			
			// The prefix match covers both "FieldDelete" and "FieldDeleteVisible", but only the
			// visible case notifies the grid.
			if(op.startsWith("FieldDelete")) {
				AldaRex.log("Removing field from cards", 9);
				
				// need to clean card objects so they don't have data belonging 
				// to a field that no longer exists
				String fieldName = def.previousField.getName();
				
				while(enm.hasMoreElements()) {
					Card card = (Card)enm.nextElement();
					card.removeField(fieldName);
				}
				
				if(op.equals("FieldDeleteVisible")) {
					setChanged();
					notifyObservers(new CardEvent(EVENT_FIELD_DELETE));
				}
			} else if(op.equals("FieldChange")) {
				AldaRex.log("Changing fields in cards", 9);
				// needs to convert fields of cards if types change
				String newFieldName = def.currentField.getName();
				int newType = def.currentField.getType();
				String oldFieldName = def.previousField.getName();
				int oldType = def.previousField.getType();
				
				while(enm.hasMoreElements()) {
					Card card = (Card)enm.nextElement();
					// The rename must come first because convertField looks the value up by the
					// new name.
					card.renameField(oldFieldName, newFieldName);
					card.convertField(newFieldName, oldType, newType);
				}
				
				setChanged();
				notifyObservers(new CardEvent(EVENT_FIELD_CHANGE));
			} else if(op.equals("FieldMoveFinished") ||
			          op.equals("FieldSort")		 ||
			          op.equals("FieldAdd"))		 {
				sortCards();

				setChanged();
				notifyObservers(new CardEvent(EVENT_RELOAD));
			} else if(op.equals("VisibleFields")) {
				setChanged();
				notifyObservers(new CardEvent(EVENT_RELOAD));
			}
		}
	}

	/**
	 * Convert the CardStore into XML format
	 * @return the new XMLElement object for child connection
	 */
	public XMLElement toXml()
	{
		XMLElement cardsEl = new XMLElement();
		cardsEl.setTagName("Cards");
		
		if(info != null) {
			XMLElement infoTag = new XMLElement();
			infoTag.setTagName("info");
			infoTag.setContent(info);
			cardsEl.addChild(infoTag);
		}
		
		// now output the cards
		Enumeration enm = cards.elements();
		while(enm.hasMoreElements()) {
			Card card = (Card)enm.nextElement();
			// Cards are written in their current sorted order; search results do not affect what
			// is saved.
			cardsEl.addChild(card.toXml());
		}
		
		return cardsEl;
	}

	/**
	 * Read a set of cards from an XML stream.
	 * @param cardsXML the XMLElement representing the XML to parse.
	 */
	public void fromXml(XMLElement cardsXML) throws ModelException
	{
		// clear out the previous card info
		info = null;
		// Previous cards, info and search results are dropped before reading. A ModelException
		// from readCard leaves the cards read so far in place and sends no notification.
		cards = new Vector();
		searchResults = null;
		
		// populated the card store with the new items
		Vector children = cardsXML.getChildren();
		Enumeration enm = children.elements();
		
		while(enm.hasMoreElements()) {
			XMLElement child = (XMLElement)enm.nextElement();
			String tagName = child.getTagName();
			
			// Children with any other tag are skipped silently.
			if(tagName.equalsIgnoreCase("info"))
				info = child.getContent();
			else if(tagName.equalsIgnoreCase("Card"))
				readCard(child);
		}
		
		// check that we already have some fields available
		if(cards.size() > 0) {
			DataModel def = DataModel.getInstance();
			Vector visFields = def.getVisibleFieldList();
			if(visFields.size() == 0) {
				// no fields are currently visible so make the first one show
				String firstField = def.getField(0).getName();
				visFields.addElement(firstField);
			}
		}
		
		// sort the cards for the first time and wake up the table
		sortCards();
		setChanged();
		notifyObservers(new CardEvent(EVENT_RELOAD));
	}

	/**
	 * Export the cards as text source, one card per line with
	 * field values delimited by the specified delimiter.
	 * @param fieldDelim the delimiter between field values
	 * @param textDelim the field value enclosing delimiter
	 * @param concatNL make text fields a single line by replacing newlines
	 * @return string containing the delimited cards or empty string
	 */
	public String exportText(String fieldDelim, String textDelim, boolean concatNL) {
		// Every defined field is written in data model order, not just the visible ones. Example
		// with fields a and b, fieldDelim "," and textDelim "'": a card with a="x" and b=3 becomes
		// 'x',3
		StringBuffer sb = new StringBuffer();
		DataModel dbdef = DataModel.getInstance();
		
		Enumeration cardEnum = cards.elements();
		while(cardEnum.hasMoreElements()) {
			Card card = (Card)cardEnum.nextElement();
			
			Enumeration fieldEnum = dbdef.getFieldNames().elements();
			while(fieldEnum.hasMoreElements()) {
				String field = (String)fieldEnum.nextElement();
				Object val = card.getField(field);
				
				// An unset field is written as an empty pair of textDelim characters.
				if(val == null) {
					sb.append(textDelim);
					sb.append(textDelim);
				} else {
					String sval;
					
					if(val instanceof String) {
						sval = textDelim + val + textDelim;
						// Newlines are replaced after wrapping, so only newlines inside the value
						// are affected.
						if(concatNL)
							sval = sval.replace('\n', ' ');
					} else if(val instanceof Date) {
						sval = dbdef.formatDate((Date)val);
					} else {
						sval = val.toString();
					}
					
					sb.append(sval);
				}
				
				sb.append(fieldDelim);
			}
			
			// remove the trailing delimiter and output the CR
			sb.setLength(sb.length() - 1);
			sb.append("\n");
		}
		// Removes the final newline; with no cards the result is the empty string.
		if(sb.length() > 0)
			sb.setLength(sb.length() - 1);
		
		return sb.toString();
	}
	
	/**
	 * Sort the cards with the field and direction specified. After the sort
	 * the datamodel will be updated with the new values (direction and field)
	 * @param fieldName name of field to sort on
	 * @param direction direction to use when sorting (ascending/descending)
	 */
	public void sortByField(String fieldName, int direction) {
		// The second sort field is cleared, so the sort uses this field alone.
		DataModel.getInstance().setSortWithSecond(fieldName, null, direction);
		sortCards();
		
		setChanged();
		notifyObservers(new CardEvent(EVENT_RELOAD));
	}
	
	/**
	 * Sort the cards according to the field specified. We determine this field
	 * by getting the latest one stored in the data model.
	 */
	private void sortCards()
	{
		// The sort field, second field and direction all come from the data model. Descending
		// order is produced by reversing the ascending result.
		if(cards.size() > 0) { // only bother if there are cards to sort
			Card cardArray[] = new Card[cards.size()];
			
			// copy cards vector into an array for sorting
			int i;
			for(i = 0; i < cardArray.length; i++)
				cardArray[i] = (Card)cards.elementAt(i);
			
			// now sort the array and copy back to the vector
			String sortField = DataModel.getInstance().getSortField();
			String secondSortField = DataModel.getInstance().getSortSecondField();
			
		   try {
				// Values are compared as text with String.compareTo, so order follows character
				// codes: "10" sorts before "9", and "Z" before "a". If a NullPointerException is
				// thrown here, cards keeps its previous order, because it is only replaced after
				// the sort succeeds.
				quickSort(cardArray, 0, cardArray.length-1, sortField, secondSortField);
				
				// reinsert the cards in the correct order
				cards = new Vector(cardArray.length);
				
				if(DataModel.getInstance().getSortDirection() == SORT_ASCENDING) {
					for(i = 0; i < cardArray.length; i++)
			   			cards.addElement(cardArray[i]);
			   	} else { // sort descending
			   		for(i = cardArray.length; i > 0; i--)
			   			cards.addElement(cardArray[i-1]);
			   	}
		   	} catch(NullPointerException npex) {
		   		// ignore any null pointers
		   		System.err.println("Error sorting - null field");
		   	}
		}
	}

	/**
	 * Internal implementation of a quicksort of the cards with 2-level compare
	 */
	private void quickSort(Card[] cardArray, int lo0, int hi0, String sortField, String secondSortField)
	{
		int lo = lo0;
		int hi = hi0;
		Object val = null;
		String mid = "";
		
		if (lo >= hi) {
			return;
		} else {
			// The pivot is the middle element's sort value; null values compare as the empty
			// string throughout.
			val = cardArray[ (lo + hi) / 2 ].getSortValue(sortField, secondSortField);
			 mid = (val == null) ? "" : val.toString();
		}

		while(lo < hi)
		{
			while(lo < hi)
			{
				val = cardArray[lo].getSortValue(sortField, secondSortField);
				if(val == null) val = "";
				if(val.toString().compareTo(mid) >= 0)
		   			break;
		   		lo++;
			}
			for (;lo<hi; hi--) {
				val = cardArray[hi].getSortValue(sortField, secondSortField);
				if(val == null) val = "";
				if(val.toString().compareTo(mid) <= 0)
		   	    	break;
			}

			if(lo < hi) 
			{
		   		Card temp = cardArray[lo];
		   		cardArray[lo] = cardArray[hi];
		   		cardArray[hi] = temp;
		   		lo++; hi--; 
			}
		}
		// Keeps lo at or below hi so the two recursive calls cover the whole range.
		if(hi < lo) { 
			int tmp = hi;
			hi = lo;
			lo = tmp;
		}

		quickSort(cardArray, lo0, lo, sortField, secondSortField);
		// When lo did not move from lo0, the right-hand call starts one place further on, so the
		// range always shrinks and the recursion ends.
		quickSort(cardArray, lo == lo0 ? lo+1 : lo, hi0, sortField, secondSortField);
	}
	
	/**
	 * Perform a search on the CardList, finding occurrences of the string
	 * in a particular field that match. The field name used here must be
	 * from the available field set or the localised "all" value.
	 *
	 * @param search the string to perform search on
	 * @param field the field name to find the search string in
	 * @param matchCase should the string compare be case sensitive
	 * @param searchInResults find the string inside the current results
	 * @return true if the search string exists somewhere
	 */
	public boolean search(String search, String field, boolean matchCase, boolean searchInResults)
	{
		// Without matchCase, both the search string and each value are lower-cased before the
		// indexOf test.
		String lowerSearch = search.toLowerCase();
		Enumeration fenum = null;
		boolean matchAllFields = false;
		Vector findCards = new Vector();
		
		// check ot see if a search on all available fields is requested
		ResourceBundle menu = AldaRex.getMenuBundle();
		// A field equal to the localised "all" menu string searches every field set on the card.
		String all = menu.getString("all");
		menu = null;
		
		if(field.equals(all))
			matchAllFields = true;
			
		// if there are current search results and we're only to look for
		// strings in those then enumerate over those. Otherwise look in whole set
		Enumeration cenum = null;
		// Results are narrowed only when the previous search found something; otherwise the whole
		// store is searched.
		if(searchInResults && searchResults != null && searchResults.size() > 0)
			cenum = searchResults.elements();
		else // not a search on results so check them all
			cenum = cards.elements();

		while(cenum.hasMoreElements()) {
			Card card = (Card)cenum.nextElement();
			if(matchAllFields) {
				Hashtable fhash = card.getFields();
				fenum = fhash.elements();
				while(fenum.hasMoreElements()) {
					String fieldValue = fenum.nextElement().toString();
					if(matchCase && fieldValue.indexOf(search) > -1) {
						// Several fields of one card may match, so the contains check keeps each
						// card in the results only once.
						if(!findCards.contains(card))
							findCards.addElement(card);
					} else if(!matchCase && fieldValue.toLowerCase().indexOf(lowerSearch) > -1) {
						if(!findCards.contains(card))
							findCards.addElement(card);
					}
				}
			} else {
				Object val = card.getField(field);
				if(val != null) {
					String fieldValue = val.toString();
					if(matchCase && fieldValue.indexOf(search) > -1) {
						findCards.addElement(card);
					} else if(!matchCase && fieldValue.toLowerCase().indexOf(lowerSearch) > -1) {
						findCards.addElement(card);
					}
				}
			}
		}
		
		// store the search results, this overrides the card table data
		if(findCards.size() > 0) {
			searchResults = findCards;
			
			setChanged();
			notifyObservers(new CardEvent(EVENT_SEARCH));
		} else {
			// nothing found: all cards are shown again
			searchResults = null;
			
			setChanged();
			notifyObservers(new CardEvent(EVENT_SEARCH));
		}
		
		return (findCards.size() > 0);
	}
	
	/**
	 * Clear the search table and send notification of update
	 */
	public void clearSearch() {
		// Notifies only if a search was active.
		if(searchResults != null) {
			searchResults = null;
			
			setChanged();
			notifyObservers(new CardEvent(EVENT_SEARCH));
		}
	}

	/**
	 * Get the total number of cards in the store
	 */
	public int size()
	{
		return cards.size();
	}

	/**
	 * Forget all cards and reset the collection.
	 */
	public void clear()
	{
		// Sends no notification to observers.
		cards.removeAllElements();
		searchResults = null;
		lastDeletedCard = null;
        info = null;
	}

	/**
	 * Perform some stats on the dates for a particular field.
	 * Will run a check over collection of cards and find the Earliest
	 * and latest date.
	 * @param fieldName the name of the Date field to perform stats on
	 * @return a 3-element group of strings with formatted date which are
	 *         values of earliest, latest and midpoint dates respectively
	 */
	public String [] dateStats(String fieldName) {
		Date earliest = new Date();
		Date latest = new Date();

		// find the earliest and latest date by running through cards
		Date date = (Date)getCard(0).getField(fieldName);
		earliest = date;
		latest = date;
		Date average = date;

		for(int i = 0; i < cards.size(); i++) {
			Card card = (Card)cards.elementAt(i);
			date = (Date)card.getField(fieldName);
			
			if(date != null) {
				// initialise dates to first one we see as field may be blank
				if(earliest == null) {
					earliest = date;
					latest = date;
				}
				
				if(date.before(earliest))
					earliest = date;
				else if(date.after(latest))
					latest = date;
			}
		}
		
		// no dates were found so there are no stats
		if(earliest == null)
			return null;

		// now determine the date halfway between earliest and latest
		long diff = latest.getTime() - earliest.getTime();
		
		if(diff > 0) {
			diff /= 2;
			average = new Date(earliest.getTime() + diff);
		} else {
			average = earliest;
		}
		
		// create the action parameters 
		DataModel def = DataModel.getInstance();
		MessageFormat eFormat = new MessageFormat(owner.getMessage("stats.earliest"));
		MessageFormat lFormat = new MessageFormat(owner.getMessage("stats.latest"));
		MessageFormat mFormat = new MessageFormat(owner.getMessage("stats.median"));
		String stats[] = new String[3];
		String args[] = {def.formatDate(earliest)};
		
		// store for earliest
		stats[0] = eFormat.format(args);
		args[0] = def.formatDate(latest);
		stats[1] = lFormat.format(args);
		args[0] = def.formatDate(average);
		stats[2] = mFormat.format(args);
		
		return stats;
	}
	
	/**
	 * Perform some stats on the numbers for a particular field.
	 * Will run a check over collection of cards and find the smallest,
	 * largest, average and grand-total for the field value.
	 * @param fieldName the name of the numeric field to perform stats on
	 * @return a 4-element group of strings with formatted numbers which are
	 *         values of smallest, largest, total and average respectively
	 */
	public String[] numberStats(String fieldName) {
		double total = 0;
		double min = Double.MAX_VALUE;
		// These start at the extremes so the first value found replaces them.
		double max = -Double.MAX_VALUE;
		int dataCount = 0;

		// find min, max & total by running through cards
		Number num = (Number) getCard(0).getField(fieldName);
		if(num != null)
			min = max = num.doubleValue();

		for(int i = 0; i < cards.size(); i++) {
			Card card = (Card)cards.elementAt(i);
			
			num = (Number) card.getField(fieldName);
			if(num != null) {
				// Values are widened to double, so longs above 2^53 lose precision.
				double val = num.doubleValue();
				
				if(val < min)
					min = val;
				if(val > max)
					max = val;

				total += val;
				dataCount++;
			}
		}
		
		// check that there was at least one number
		if(dataCount == 0)
			return null;
		
		// now run a calculation to determine average
		double average = total / dataCount;
		
		// create the action parameters 
		String stats[] = new String[4];
		MessageFormat msgFormat = new MessageFormat(owner.getMessage("stats.min"));
		Double args[] = { new Double(min) };
		
		// now add the statistics to the model
		stats[0] = msgFormat.format(args);
		// One MessageFormat and one args array are reused, with the pattern swapped for each
		// figure.
		msgFormat.applyPattern(owner.getMessage("stats.max"));
		args[0] = new Double(max);
		stats[1] = msgFormat.format(args);
		msgFormat.applyPattern(owner.getMessage("stats.total"));
		args[0] = new Double(total);
		stats[2] = msgFormat.format(args);
		msgFormat.applyPattern(owner.getMessage("stats.avg"));
		args[0] = new Double(average);
		stats[3] = msgFormat.format(args);
		
		return stats;
	}

	/**
	 * Rewind the Enumeration of cards in the store
	 */
	public Enumeration rewind()
	{
		enumIndex = 0;
		return this;
	}

	/**
	 * Check if more cards are waiting to be enumerated.
	 */
	public boolean hasMoreElements()
	{
		// Walks cards in sorted order and ignores search results.
		return (enumIndex < cards.size());
	}

	/**
	 * Retreive next card from the store.
	 */
	public Object nextElement()
	{
		// Calling this past the end throws ArrayIndexOutOfBoundsException from Vector.elementAt.
		return cards.elementAt(enumIndex++);
	}
}
