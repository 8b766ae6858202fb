package app.aldarex;

/**
 * The CardEvent provides a simple encapsulation for
 * sending event details to a (or) set of listener(s).
 */
public class CardEvent
{
	// the operation that occurred
	public int op = -1;
	
	// index used to show where operation occurred
	public int index = -1;
	
	/**
	 * Create a new CardEvent with the operation set
	 */
	public CardEvent(int cardOp) {
		// op holds one of the CardStore EVENT_ codes; index stays -1 for events without a
		// position.
		op = cardOp;
	}
	
	/**
	 * Create a new CardEvent with the operation set
	 * and index.
	 */
	public CardEvent(int cardOp, int cardIndex) {
		op = cardOp;
		index = cardIndex;
	}
}
