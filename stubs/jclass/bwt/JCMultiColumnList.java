/*
 * Stand-in for the outside JClass BWT class of the same name, written for
 * this project: a grid of rows under a row of column headings, with single
 * selection and scrolling. The rows are shown in an AWT List with a
 * monospaced font, each cell padded or cut to the width of its column.
 */
package jclass.bwt;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.util.Vector;

public class JCMultiColumnList extends Panel
{
	/** Width given to columns added without a width. */
	private static final int DEFAULT_WIDTH = 100;
	/** Pixels from the left edge of the AWT List to its first character. */
	private static final int LIST_TEXT_OFFSET = 3;

	private JCHeader header = new JCHeader();
	private List list = new List();
	private Font listFont = new Font("Monospaced", Font.PLAIN, 12);

	private String[] labels = new String[0];
	private int[] widths = new int[0];
	/** The rows: each a Vector of cells. */
	private Vector<Vector<?>> rows = new Vector<>();

	private boolean batched = false;
	/** True when the List no longer matches the rows (changes made while batched). */
	private boolean dirty = false;
	/** The selection kept while batched. */
	private int batchSelection = -1;

	private Vector<JCActionListener> listeners = new Vector<>();

	public JCMultiColumnList()
	{
		setLayout(new BorderLayout());
		list.setMultipleMode(false);
		list.setFont(listFont);
		header.setLeftOffset(LIST_TEXT_OFFSET);
		add(header, BorderLayout.NORTH);
		add(list, BorderLayout.CENTER);

		// a double click on a row
		list.addActionListener(e -> fireAction(e));
	}

	/** Listen for double clicks on rows; the event's source is this list. */
	public void addActionListener(JCActionListener l)
	{
		listeners.addElement(l);
	}

	private void fireAction(ActionEvent e)
	{
		JCActionEvent event = new JCActionEvent(this, ActionEvent.ACTION_PERFORMED, e.getActionCommand(),
			e.getModifiers() & JCHeader.KEY_MASKS);
		for (JCActionListener l : new Vector<>(listeners))
			l.actionPerformed(event);
	}

	public JCHeader getHeader()
	{
		return header;
	}

	/** Whether the column headings act as buttons. */
	public void setColumnButtons(boolean on)
	{
		header.setButtonsActive(on);
	}

	/**
	 * Set the column headings. More labels than columns adds columns;
	 * columns without a label get an empty heading.
	 */
	public void setColumnLabels(String[] newLabels)
	{
		if (newLabels == null)
			newLabels = new String[0];
		int n = Math.max(newLabels.length, widths.length);
		String[] l = new String[n];
		for (int i = 0; i < n; i++)
			l[i] = (i < newLabels.length && newLabels[i] != null) ? newLabels[i] : "";
		labels = l;
		if (n != widths.length)
			widths = resize(widths, n);
		columnsChanged();
	}

	/** Set the number of columns, keeping the widths and labels of those kept. */
	public void setNumColumns(int n)
	{
		if (n < 0)
			n = 0;
		if (n == widths.length)
			return;
		widths = resize(widths, n);
		String[] l = new String[n];
		for (int i = 0; i < n; i++)
			l[i] = (i < labels.length) ? labels[i] : "";
		labels = l;
		columnsChanged();
	}

	private static int[] resize(int[] old, int n)
	{
		int[] w = new int[n];
		for (int i = 0; i < n; i++)
			w[i] = (i < old.length) ? old[i] : DEFAULT_WIDTH;
		return w;
	}

	/** The pixel widths of the columns (a copy). */
	public int[] getColumnWidths()
	{
		return widths.clone();
	}

	/** Set the pixel widths of the columns, and the number of columns to match. */
	public void setColumnWidths(int[] newWidths)
	{
		if (newWidths == null)
			return;
		int n = newWidths.length;
		widths = new int[n];
		for (int i = 0; i < n; i++)
			widths[i] = Math.max(0, newWidths[i]);
		if (labels.length != n) {
			String[] l = new String[n];
			for (int i = 0; i < n; i++)
				l[i] = (i < labels.length) ? labels[i] : "";
			labels = l;
		}
		columnsChanged();
	}

	/** Lay out the header again and render the rows to the new columns. */
	private void columnsChanged()
	{
		header.setColumns(labels, widths);
		validate();
		rowsChanged();
	}

	/** Replace all rows; each row is a Vector of cells. */
	public void setItems(Vector<?> newRows)
	{
		rows = new Vector<>();
		if (newRows != null) {
			for (Object row : newRows)
				rows.addElement((Vector<?>) row);
		}
		if (batched) {
			batchSelection = -1;
			dirty = true;
		} else {
			refill(-1);
		}
	}

	/** Insert a row at index; an index outside the rows appends it. */
	public void addItem(Vector<?> row, int index)
	{
		if (index < 0 || index > rows.size())
			index = rows.size();
		rows.insertElementAt(row, index);
		if (batched) {
			if (batchSelection >= index)
				batchSelection++;
			dirty = true;
		} else {
			int sel = list.getSelectedIndex();
			list.add(rowText(row), index);
			if (sel >= index)
				sel++;
			select(sel);
		}
	}

	public void deleteItem(int index)
	{
		deleteItems(index, index);
	}

	/** Remove the rows start to end inclusive (clamped to the existing rows). */
	public void deleteItems(int start, int end)
	{
		start = Math.max(start, 0);
		end = Math.min(end, rows.size() - 1);
		if (start > end)
			return;
		int count = end - start + 1;
		for (int i = end; i >= start; i--)
			rows.removeElementAt(i);

		if (batched) {
			batchSelection = adjustForDelete(batchSelection, start, end, count);
			dirty = true;
		} else {
			int sel = adjustForDelete(list.getSelectedIndex(), start, end, count);
			for (int i = end; i >= start; i--)
				list.remove(i);
			select(sel);
		}
	}

	private static int adjustForDelete(int sel, int start, int end, int count)
	{
		if (sel > end)
			return sel - count;
		if (sel >= start)
			return -1;
		return sel;
	}

	/** Remove all rows. */
	public void clear()
	{
		setItems(null);
	}

	public int getRowCount()
	{
		return rows.size();
	}

	/** The selected row, or -1 when none. */
	public int getSelectedIndex()
	{
		if (batched)
			return batchSelection;
		return list.getSelectedIndex();
	}

	/** Select a row and scroll to it; an index outside the rows clears the selection. */
	public void setSelectedIndex(int index)
	{
		if (index < 0 || index >= rows.size())
			index = -1;
		if (batched)
			batchSelection = index;
		else
			select(index);
	}

	/** Select the row in the List (or nothing for -1) and scroll to it. */
	private void select(int index)
	{
		if (index >= 0 && index < list.getItemCount()) {
			list.select(index);
			list.makeVisible(index);
		} else {
			int sel = list.getSelectedIndex();
			if (sel >= 0)
				list.deselect(sel);
		}
	}

	/** While batched, changes are not shown; ending the batch shows them all. */
	public void setBatched(boolean on)
	{
		if (on == batched)
			return;
		if (on) {
			batchSelection = list.getSelectedIndex();
			dirty = false;
			batched = true;
		} else {
			batched = false;
			if (dirty)
				refill(batchSelection);
			else
				select(batchSelection);
			dirty = false;
		}
	}

	/**
	 * Set the font: the headings use it, the rows use a monospaced font of
	 * the same style and size.
	 */
	public void setFont(Font f)
	{
		super.setFont(f);
		if (f != null && list != null) {
			listFont = new Font("Monospaced", f.getStyle(), f.getSize());
			list.setFont(listFont);
			header.invalidate();
			validate();
			rowsChanged();
		}
	}

	/** Render all rows again, keeping the selection. */
	private void rowsChanged()
	{
		if (batched)
			dirty = true;
		else
			refill(list.getSelectedIndex());
	}

	/** Put the text of every row in the List and select the given row. */
	private void refill(int selection)
	{
		list.setVisible(false);
		list.removeAll();
		for (int i = 0; i < rows.size(); i++)
			list.add(rowText(rows.elementAt(i)));
		list.setVisible(true);
		select(selection);
	}

	/** The width in pixels of one character of the List font. */
	private int charWidth()
	{
		int w = list.getFontMetrics(listFont).charWidth('M');
		return Math.max(1, w);
	}

	/**
	 * The line showing a row: each cell padded or cut to its column. Column
	 * edges are rounded to whole characters, so the rounding does not add up
	 * across columns.
	 */
	private String rowText(Vector<?> row)
	{
		int cw = charWidth();
		StringBuffer line = new StringBuffer();
		int x = 0;
		for (int i = 0; i < widths.length; i++) {
			x += widths[i];
			int endChar = (x + cw / 2) / cw;
			int chars = endChar - line.length();
			Object cell = (row != null && i < row.size()) ? row.elementAt(i) : null;
			String text = (cell == null) ? "" : cell.toString();
			text = text.replace('\n', ' ').replace('\r', ' ').replace('\t', ' ');

			if (i == widths.length - 1) {
				// last column: no padding needed
				if (chars > 0)
					line.append(text.length() > chars ? text.substring(0, chars) : text);
				break;
			}
			if (chars <= 0)
				continue;
			// leave at least one space before the next column
			if (text.length() > chars - 1)
				text = text.substring(0, chars - 1);
			line.append(text);
			while (line.length() < endChar)
				line.append(' ');
		}
		return line.toString();
	}
}
