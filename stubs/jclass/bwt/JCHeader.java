/*
 * Stand-in for the outside JClass BWT class of the same name, written for
 * this project: the row of column headings of a JCMultiColumnList, one AWT
 * Button per column at the column's pixel width.
 */
package jclass.bwt;

import java.awt.Button;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.util.Vector;

public class JCHeader extends Panel
{
	/** The ActionEvent masks of the modifier keys. */
	static final int KEY_MASKS = ActionEvent.SHIFT_MASK | ActionEvent.CTRL_MASK
		| ActionEvent.META_MASK | ActionEvent.ALT_MASK;

	private String[] labels = new String[0];
	private int[] widths = new int[0];
	private int leftOffset = 0;
	private boolean buttonsActive = true;
	private Vector<JCActionListener> listeners = new Vector<>();

	JCHeader()
	{
		setLayout(null);
	}

	/** Listen for clicks on the headings; the command is the column's label. */
	public void addActionListener(JCActionListener l)
	{
		listeners.addElement(l);
	}

	/** Whether clicks on the headings are reported. */
	void setButtonsActive(boolean active)
	{
		buttonsActive = active;
	}

	/** Space left of the first heading, to line up with the list text. */
	void setLeftOffset(int offset)
	{
		leftOffset = offset;
		invalidate();
	}

	/** Set the headings and their pixel widths (arrays of the same length). */
	void setColumns(String[] newLabels, int[] newWidths)
	{
		if (newLabels.length != labels.length) {
			removeAll();
			for (int i = 0; i < newLabels.length; i++) {
				Button b = new Button(newLabels[i]);
				b.addActionListener(e -> headingClicked(e));
				add(b);
			}
		} else {
			for (int i = 0; i < newLabels.length; i++)
				((Button) getComponent(i)).setLabel(newLabels[i]);
		}
		labels = newLabels.clone();
		widths = newWidths.clone();
		invalidate();
	}

	private void headingClicked(ActionEvent e)
	{
		if (!buttonsActive)
			return;
		Button b = (Button) e.getSource();
		// keep only the key masks (shift, ctrl, meta, alt), not the mouse button
		int keys = e.getModifiers() & KEY_MASKS;
		JCActionEvent event = new JCActionEvent(this, ActionEvent.ACTION_PERFORMED, b.getLabel(), keys);
		for (JCActionListener l : new Vector<>(listeners))
			l.actionPerformed(event);
	}

	/** Place the buttons side by side at the column widths. */
	public void doLayout()
	{
		int height = getSize().height;
		int x = leftOffset;
		for (int i = 0; i < getComponentCount() && i < widths.length; i++) {
			getComponent(i).setBounds(x, 0, widths[i], height);
			x += widths[i];
		}
	}

	public Dimension getPreferredSize()
	{
		int width = leftOffset;
		for (int i = 0; i < widths.length; i++)
			width += widths[i];
		Font f = getFont();
		if (f == null)
			f = new Font("Dialog", Font.PLAIN, 12);
		FontMetrics fm = getFontMetrics(f);
		return new Dimension(width, fm.getHeight() + 8);
	}

	public Dimension getMinimumSize()
	{
		return getPreferredSize();
	}
}
