/*
 * Stand-in for the outside JClass BWT class of the same name, written for
 * this project: a row of tabs over pages shown one at a time.
 */
package jclass.bwt;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Panel;
import java.util.Vector;

public class JCTabManager extends Panel
{
	private Panel tabs = new Panel(new FlowLayout(FlowLayout.LEFT, 2, 2));
	private CardLayout cards = new CardLayout();
	private Panel pages = new Panel(cards);
	private Vector<Button> tabButtons = new Vector<>();
	private int current = -1;

	public JCTabManager()
	{
		setLayout(new BorderLayout());
		add(tabs, BorderLayout.NORTH);
		add(pages, BorderLayout.CENTER);
	}

	/**
	 * Add a page with a tab showing the given label. The first page added
	 * is shown.
	 */
	public void addPage(String label, Component page)
	{
		final int index = tabButtons.size();
		Button tab = new Button(label);
		tab.addActionListener(e -> setCurrentPage(index, true));
		tabButtons.addElement(tab);
		tabs.add(tab);
		pages.add(page, pageName(index));

		if (current < 0)
			setCurrentPage(0, true);
		else
			markTabs();
	}

	/**
	 * Show the page at the given index (counting from 0); an index with no
	 * page is ignored.
	 */
	public void setCurrentPage(int index, boolean ignored)
	{
		if (index < 0 || index >= tabButtons.size())
			return;
		current = index;
		cards.show(pages, pageName(index));
		markTabs();
	}

	private static String pageName(int index)
	{
		return "page" + index;
	}

	/** Show the current tab in bold on a white background. */
	private void markTabs()
	{
		Font base = getFont();
		if (base == null)
			base = new Font("Dialog", Font.PLAIN, 12);
		for (int i = 0; i < tabButtons.size(); i++) {
			Button tab = tabButtons.elementAt(i);
			if (i == current) {
				tab.setFont(base.deriveFont(Font.BOLD));
				tab.setBackground(Color.white);
			} else {
				tab.setFont(base.deriveFont(Font.PLAIN));
				tab.setBackground(null);
			}
		}
		tabs.invalidate();
		validate();
	}
}
