/*
 * Lays out, paints and handles input for a scrollable grid of rows and resizable columns inside
 * the rectangle held in bounds. Subclasses add column entries with addColumn and supply the item
 * count and row bounds. updateLayout works out how many rows and columns fit, then creates,
 * updates or drops scroll bars through computeScrollBars. The bar in horizontalScrollBar sits on
 * the right edge and counts rows. The bar in verticalScrollBar sits along the bottom and counts
 * columns, and its first item (verticalScrollMax) is the first visible column that findColumnAt
 * and mapPointToCell count from. Mouse press, drag and release drive both the bars and
 * column-border resizing, and keyboard focus moves a row selection that drawOverlay frames.
 */
package renvaza.chart;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Vector;

import renvaza.RenvaZa;
import renvaza.VisuPage;
import renvaza.monitor.VisuMonitor;
import renvaza.util.HashUtil;
import renvaza.util.IndexHolder;

abstract public class AbstractGrid extends ChartBase
{
	public static final int DEFAULT_FIRST_COLUMN_WIDTH = 40;
	
	public static final Color BACKGROUND_COLOR = new Color(212, 208, 200);
	
	/**
	 * Scratch rectangle that drawText reuses to build each cell's clip; because it is static, one
	 * instance serves every grid.
	 */
	private static Rectangle clipBounds = new Rectangle();

	protected boolean hasFirstColumn;
	protected boolean hasFirstRow;
	protected boolean drawSelectedFrame;
	protected int rowCount;
	protected int rowSize;
	protected int columnCount;

	/**
	 * First visible row, read from the row bar (horizontalScrollBar) in updateLayout.
	 */
	protected int horizontalScrollMax;
	/**
	 * First visible column, read from the column bar (verticalScrollBar); column hit-testing and
	 * cell mapping start counting at this index.
	 */
	protected int verticalScrollMax;

	protected int visibleRowCount;
	protected int visibleColumnCount;

	protected ScrollBar verticalScrollBar;
	protected ScrollBar horizontalScrollBar;
	/**
	 * The row bar as it was before the last setHorizontalScrollBar call; updateLayout compares it
	 * with the current bar.
	 */
	private ScrollBar previousHorizontalScrollBar;
	protected Font cellFont;
	protected boolean needsLayout;
	protected Rectangle bounds;
	private Vector columns;
	/**
	 * Index of the column whose right border is being dragged, or -1 when no resize is in
	 * progress.
	 */
	private int selectedColumn;
	/**
	 * Mouse x where a border drag began, or -1; together with pressedWidth it gives the new width
	 * during the drag.
	 */
	private int pressedX;
	private int pressedWidth;
	private int scrollBarSize;
	/**
	 * Set by the slider-size option so that the next updateLayout, while needsLayout is still
	 * true, rebuilds the bars at the new thickness.
	 */
	private boolean sliderSizeChanged;

	public AbstractGrid(VisuPage page)
	{
		super(page);
		hasFirstColumn = false;
		hasFirstRow = false;
		drawSelectedFrame = false;
		rowCount = 0;
		rowSize = 20;
		columnCount = 0;
		columns = new Vector();
		horizontalScrollMax = 0;
		verticalScrollMax = 0;
		visibleRowCount = 0;
		visibleColumnCount = 0;
		highlightColor = new Color(220, 220, 0);

		needsLayout = true;
		cellFont = null;
		selectedColumn = -1;
		pressedX = -1;
		bounds = new Rectangle();
		pressedWidth = DEFAULT_FIRST_COLUMN_WIDTH;
		scrollBarSize = 15;
		sliderSizeChanged = false;
	}

	private int selectedRow = -1;
	protected Color selectionColor;
	/**
	 * Copies layout and resize state into target and marks it for layout. bounds becomes the same
	 * Rectangle object in both grids. The column list is cloned shallowly, so both grids hold the
	 * same Entry objects and a width set on one shows in the other. The target's scroll bars are
	 * left as they are.
	 */
	public void copyTo(AbstractGrid target)
	{
		target.hasFirstColumn = hasFirstColumn;
		target.hasFirstRow = hasFirstRow;
		target.drawSelectedFrame = drawSelectedFrame;
		target.rowCount = rowCount;
		target.rowSize = rowSize;
		target.columnCount = columnCount;
		target.horizontalScrollMax = horizontalScrollMax;
		target.verticalScrollMax = verticalScrollMax;
		target.visibleRowCount = visibleRowCount;
		target.visibleColumnCount = visibleColumnCount;

		target.cellFont = cellFont;
		target.needsLayout = true;
		target.bounds = bounds;

		target.columns = (java.util.Vector) this.columns.clone();
		target.selectedColumn = selectedColumn;
		target.pressedX = pressedX;
		target.pressedWidth = pressedWidth;
		target.scrollBarSize = scrollBarSize;
		target.sliderSizeChanged = sliderSizeChanged;
	}


	/**
	 * Returns null outside 0..columnCount-1. The stored element must be an ArrayRowElement or the cast
	 * throws.
	 */
	protected ArrayRowElement getColumn(int i)
	{
		if (i >= 0 && i < columnCount)
			return (ArrayRowElement) columns.elementAt(i);

		return null;
	}

	/**
	 * Same range rule as getColumn, but casts the stored entry to SelectionRenderer.
	 */
	protected SelectionRenderer getCell(int i)
	{
		if (i >= 0 && i < columnCount)
			return (SelectionRenderer) columns.elementAt(i);
		return null;
	}


	/**
	 * Draws text inside rect, clipped both to the cell and to the grid's scaled far edges, then
	 * restores the colour, the clip and the element's own alignment. When restoreAlignment is
	 * false, the text is centred both ways and the alignment arguments are ignored. When it is
	 * true, each non-null argument replaces the element's alignment for this call only.
	 */
	protected void drawText(Graphics gr, String text, Rectangle rect,
			Color color, boolean restoreAlignment, String horizontalAlign,
			String verticalAlign)
	{
		String prevHorizontalAlign = new String(this.horizontalAlign);
		String prevVerticalAlign = new String(this.verticalAlign);

		Shape origClip = gr.getClip();

		clipBounds.x = rect.x;
		clipBounds.y = rect.y;

		// These are the grid's corners after ControlPart's scale factors and offsets; only the far
		// corner limits the clip.
		int extentX1 = (int) (bounds.x * ControlPart.scaleX / ControlPart.baseWidth + ControlPart.offsetX);
		int extentY1 = (int) (bounds.y * ControlPart.scaleY / ControlPart.baseHeight + ControlPart.offsetY);
		int extentX2 = (int) ((bounds.x + bounds.width) * ControlPart.scaleX
				/ ControlPart.baseWidth + ControlPart.offsetX);
		int extentY2 = (int) ((bounds.y + bounds.height) * ControlPart.scaleY
				/ ControlPart.baseHeight + ControlPart.offsetY);

		// The clip runs from the cell's left edge to whichever right edge comes first: for rect.x
		// 100, width 80 and extentX2 150, the width is min(180, 150) - 100 = 50, so text cannot
		// spill past the grid.
		clipBounds.width = Math.min(rect.x + rect.width, extentX2) - clipBounds.x;
		clipBounds.height = Math.min(rect.y + rect.height, extentY2)
				- clipBounds.y;

		// clipRect intersects with the clip already on gr; setClip puts the original back below.
		gr.clipRect(clipBounds.x, clipBounds.y, clipBounds.width,
				clipBounds.height);

		if (!restoreAlignment)
		{
			this.horizontalAlign = "center";
			this.verticalAlign = "center";
		}
		else
		{
			if (horizontalAlign != null)
				this.horizontalAlign = horizontalAlign;
			if (verticalAlign != null)
				this.verticalAlign = verticalAlign;
		}

		// The cell font is built on first use and kept for every later call.
		if (cellFont == null)
			cellFont = createFont(null);

		Color oldColor = gr.getColor();
		gr.setColor(color);
		gr.setFont(cellFont);

		Point position = ControlPart.alignText(gr, rect, text,
				this.horizontalAlign, this.verticalAlign);

		// Left- and right-aligned text is moved 5 pixels in from the border it sits against.
		if (this.horizontalAlign.equalsIgnoreCase("left"))
		{
			position.x += 5;
		}
		if (this.horizontalAlign
				.equalsIgnoreCase("right"))
		{
			position.x -= 5;
		}

		gr.drawString(text, position.x, position.y);

		gr.setColor(oldColor);
		gr.setClip(origClip);

		// restore the element's own alignment
		this.verticalAlign = prevVerticalAlign;
		this.horizontalAlign = prevHorizontalAlign;
	}


	/**
	 * Matches option names without regard to case, and passes anything unrecognised to the
	 * superclass. Integer options throw NumberFormatException on non-numeric text. Boolean options
	 * read any value other than "true" (in any case) as false.
	 */
	public void setOption(String name, String value)
	{
		if (name.equalsIgnoreCase("has-first-column"))
			hasFirstColumn = new Boolean(value).booleanValue();
		else if (name.equalsIgnoreCase("has-first-row"))
			hasFirstRow = new Boolean(value).booleanValue();
		else if (name.equalsIgnoreCase("draw-selected-frame"))
			drawSelectedFrame = new Boolean(value).booleanValue();
		else if (name.equalsIgnoreCase("row-count"))
			rowCount = new Integer(value).intValue();
		else if (name.equalsIgnoreCase("row-size"))
			rowSize = new Integer(value).intValue();
		else if (name.equalsIgnoreCase("selection-color"))
			selectionColor = HashUtil.parseColor(value);
		else if (name.equalsIgnoreCase("slider-size"))
		{
			scrollBarSize = new Integer(value).intValue();
			sliderSizeChanged = true;
		}
		else if (name.equalsIgnoreCase("rect"))
		{
			// The superclass stores the rectangle in rect first; bounds takes a copy of it, and
			// alarm tables lose one pixel of height.
			super.setOption(name, value);
			bounds = new Rectangle(rect);
			if (this instanceof AlarmTableElement)
				bounds.height--;
		}
		else
			super.setOption(name, value);
	}

	/**
	 * Paints only the scroll bars. When both exist, the square where they meet at the bottom-right
	 * is filled with BACKGROUND_COLOR and framed in the text colour.
	 */
	public void paint(Graphics gr, VisuMonitor visuMonitor,
			DynamicTextElement dynamicText, Vector dirtyRects)
	{
		if (horizontalScrollBar != null)
			horizontalScrollBar.paint(this, gr);

		if (verticalScrollBar != null)
			verticalScrollBar.paint(this, gr);

		if (horizontalScrollBar != null && verticalScrollBar != null)
		{
			gr.setColor(BACKGROUND_COLOR);
			fillRectangle(gr, bounds.x + bounds.width
					- horizontalScrollBar.getThickness(), bounds.y
					+ bounds.height - verticalScrollBar.getThickness() - 1,
					horizontalScrollBar.getThickness(), verticalScrollBar
							.getThickness() + 1);

			gr.setColor(textColor);
			drawFrame(gr, bounds.x + bounds.width
					- horizontalScrollBar.getThickness(), bounds.y
					+ bounds.height - verticalScrollBar.getThickness() - 1,
					horizontalScrollBar.getThickness() - 1, verticalScrollBar
							.getThickness());
		}
	}


	/**
	 * columnCount must stay equal to the number of entries, since every index loop checks against
	 * it rather than the Vector's size.
	 */
	protected void addColumn(Entry entry)
	{
		columns.addElement(entry);
		columnCount++;
	}

	/**
	 * Recomputes the visible counts from bounds and the bars' first items, then takes one
	 * scroll-bar action. For height 200, rowSize 20 and a header row, visibleRowCount is 10 - 1 +
	 * 1 = 10.
	 */
	protected void updateLayout()
	{
		visibleRowCount = bounds.height / rowSize
				- (hasFirstRow ? 1 : 0) + 1;

		if (horizontalScrollBar != null)
			horizontalScrollMax = horizontalScrollBar.getFirstItem();

		if (verticalScrollBar != null)
			verticalScrollMax = verticalScrollBar.getFirstItem();

		int i = 0;
		int columnWidth = 0;

		if (hasFirstColumn)
			columnWidth += DEFAULT_FIRST_COLUMN_WIDTH;

		// Widths are summed from column 0, not from the first visible column, until the total
		// passes bounds.width, and the column that crosses the edge is counted. With a 40 px first
		// column, width 300 and 100 px columns, the totals run 140, 240, 340, giving 3.
		while (columnWidth <= bounds.width
				&& i < (columnCount - verticalScrollMax))
		{
			columnWidth += ((Entry) columns.elementAt(i)).getWidth();
			i++;
		}

		visibleColumnCount = i;

		// A changed slider size rebuilds the bars once and clears both flags. Otherwise the row
		// bar is created when rows overflow, dropped when they fit, or given the new row count.
		// While the row bar is null but the previous one was not, each call runs computeScrollBars
		// again.
		if (needsLayout && sliderSizeChanged)
		{
			computeScrollBars();
			needsLayout = false;
			sliderSizeChanged = false;
		}
		else if (rowCount >= visibleRowCount && horizontalScrollBar == null)
			computeScrollBars();
		else if (horizontalScrollBar != null)
		{
			if (rowCount < visibleRowCount)
				setHorizontalScrollBar(null);
			else
				horizontalScrollBar.setItemCount(rowCount);
		}
		else if (previousHorizontalScrollBar != horizontalScrollBar)
			computeScrollBars();
	}

	/**
	 * Decides which bars are needed and builds them at the edges of bounds. It only creates bars,
	 * so a bar that is no longer needed stays in place. The row check runs twice because a column
	 * bar takes scrollBarSize of height. For example, with height 200, rowSize 20, a header and 9
	 * rows, the first check gives 0, which is not below 0. But if the columns overflow, 0 < 15
	 * adds a row bar after all.
	 */
	private void computeScrollBars()
	{
		boolean vertical = false;
		boolean horizontal = false;

		int columnWidth;

		if (bounds.height - ((hasFirstRow ? 1 : 0) + rowCount) * rowSize < 0)
			vertical = true;

		if (hasFirstColumn)
			columnWidth = DEFAULT_FIRST_COLUMN_WIDTH;
		else
			columnWidth = 0;

		for (int i = 0; i < columnCount; i++)
			columnWidth += ((Entry) columns.elementAt(i)).getWidth();

		// A row bar that is already needed narrows the width the columns must fit in.
		if (columnWidth + (vertical ? scrollBarSize : 0) > bounds.width)
			horizontal = true;

		if (bounds.height - ((hasFirstRow ? 1 : 0) + rowCount) * rowSize < (horizontal ? scrollBarSize : 0))
			vertical = true;

		if (horizontal && vertical)
		{
			Rectangle vertBounds, horBounds;
			// Array tables place the bars flush with bounds; other grids inset them one pixel.
			// Either way, each bar is shortened so the corner square stays free.
			if (this instanceof ArrayTableElement)
			{
				vertBounds = new Rectangle(bounds.x + bounds.width
						- scrollBarSize, bounds.y, scrollBarSize, bounds.height
						- scrollBarSize);
				horBounds = new Rectangle(bounds.x, bounds.y + bounds.height
						- scrollBarSize, bounds.width
						- scrollBarSize, scrollBarSize);
			}
			else
			{
				vertBounds = new Rectangle(bounds.x + bounds.width
						- scrollBarSize - 1, bounds.y + 1, scrollBarSize,
						bounds.height - scrollBarSize - 2);
				horBounds = new Rectangle(bounds.x + 1,
						bounds.y + bounds.height - scrollBarSize - 1,
						bounds.width - scrollBarSize - 1, scrollBarSize + 1);
			}
			setHorizontalScrollBar(new ScrollBar(1,
					vertBounds, rowCount, scrollBarSize));
			verticalScrollBar = new ScrollBar(0, horBounds,
					columnCount, scrollBarSize);
		}
		else if (vertical)
		{
			Rectangle vertBounds;
			if (this instanceof ArrayTableElement)
				vertBounds = new Rectangle(bounds.x + bounds.width
						- scrollBarSize, bounds.y, scrollBarSize, bounds.height);
			else
				vertBounds = new Rectangle(bounds.x + bounds.width
						- scrollBarSize - 1, bounds.y + 1, scrollBarSize,
						bounds.height - 2);
			setHorizontalScrollBar(new ScrollBar(1,
					vertBounds, rowCount, scrollBarSize));
		}
		else if (horizontal)
		{
			// A lone column bar uses the inset geometry for every subclass and spans the full
			// width less 2.
			Rectangle horBounds = new Rectangle(bounds.x + 1, bounds.y
					+ bounds.height - scrollBarSize - 1, bounds.width - 2,
					scrollBarSize + 1);
			verticalScrollBar = new ScrollBar(0, horBounds,
					columnCount, scrollBarSize);
		}
	}

	/**
	 * Only event types 0 and 1 are handled; any other type returns false.
	 */
	public boolean handleMouseEvent(RenvaZa panel, int eventType, int x, int y,
			String key)
	{
		boolean result = false;

		switch (eventType)
		{
			// Event 0 hands the point to a scroll bar. Independently, it starts a column resize if
			// the point lies within a pixel of a column's right border. pressedWidth holds that
			// column's width at the start.
			case 0:

				if (horizontalScrollBar != null && horizontalScrollBar.contains(x, y))
					result = horizontalScrollBar.handleMouse(x, y, 1);
				else if (verticalScrollBar != null && verticalScrollBar.contains(x, y))
					result = verticalScrollBar.handleMouse(x, y, 1);

				int pressedColumn = findColumnAt(x, y);
				if (pressedColumn != -1)
				{
					selectedColumn = pressedColumn;
					pressedX = x;
					pressedWidth = ((Entry) columns.elementAt(pressedColumn))
							.getWidth();
					result = true;
				}

				break;

			case 1:

				// Both bars receive the call whether or not the point lies on them, and the column
				// bar's answer overwrites the row bar's.
				if (horizontalScrollBar != null)
					result = horizontalScrollBar.handleMouse(x, y, 2);
				if (verticalScrollBar != null)
					result = verticalScrollBar.handleMouse(x, y, 2);

				// Ending a resize clears the drag state, rebuilds the bars because the total
				// column width changed, and scrolls back to the first column.
				if (selectedColumn != -1)
				{
					selectedColumn = -1;
					pressedX = -1;
					pressedWidth = DEFAULT_FIRST_COLUMN_WIDTH;

					computeScrollBars();
					verticalScrollMax = 0;

					result = true;
				}

				break;
		}

		return result;
	}

	/**
	 * Passes the release to each bar that contains the point; the result is true if either bar
	 * handled it.
	 */
	public boolean handleMouseRelease(int x, int y, RenvaZa panel)
	{
		boolean result = false;

		if (horizontalScrollBar != null && horizontalScrollBar.contains(x, y))
			result = horizontalScrollBar.handleMouse(x, y, 0)
					|| result;

		if (verticalScrollBar != null && verticalScrollBar.contains(x, y))
			result = verticalScrollBar.handleMouse(x, y, 0)
					|| result;

		return result;
	}

	public boolean handleDrag(int x, int y, RenvaZa panel)
	{
		boolean result = false;

		if (horizontalScrollBar != null && horizontalScrollBar.contains(x, y))
			result = horizontalScrollBar.handleMouse(x, y, 3)
					|| result;

		if (verticalScrollBar != null && verticalScrollBar.contains(x, y))
			result = verticalScrollBar.handleMouse(x, y, 3)
					|| result;

		// resize the column whose border is being dragged
		if (selectedColumn != -1)
			((Entry) columns.elementAt(selectedColumn)).setWidth((x - pressedX) > -pressedWidth ? (x - pressedX)
					+ pressedWidth
					: 1);

		// Returns true throughout a resize, even when no scroll bar took the drag.
		return result || selectedColumn != -1;
	}

	/**
	 * Returns the visible column whose right border lies within one pixel of x, or -1. Borders are
	 * summed from bounds.x plus the first column, starting at the first visible column. With
	 * bounds.x 10, a first column and 100 px columns, the first border is at 150, so x 149 to 151
	 * hits it. Points in the bottom column-bar strip never match.
	 */
	private int findColumnAt(int x, int y)
	{
		int selectWidth = 2;

		int columnPosition = bounds.x;
		if (hasFirstColumn)
			columnPosition += DEFAULT_FIRST_COLUMN_WIDTH;

		for (int i = verticalScrollMax; i < (columnCount) && i < verticalScrollMax + visibleColumnCount; i++)
		{
			columnPosition += ((Entry) columns.elementAt(i)).getWidth();

			int maxY = bounds.y
					+ bounds.height
					- (verticalScrollBar != null ? scrollBarSize
							: 0);

			if ((Math.abs(x - columnPosition) < selectWidth)
					&& y < maxY)
				return i;
		}

		return -1;
	}

	/**
	 * Takes a pixel point through the two holders and writes the row and column indices back into
	 * the same holders. If the point lies outside bounds minus the scroll-bar strips, it returns
	 * false and leaves both holders unchanged.
	 */
	protected boolean mapPointToCell(IndexHolder column, IndexHolder row)
	{
		Rectangle myRectangle = new Rectangle(bounds);

		if (horizontalScrollBar != null)
			myRectangle.width -= horizontalScrollBar.getThickness();

		if (verticalScrollBar != null)
			myRectangle.height -= verticalScrollBar.getThickness();

		if (!myRectangle.contains(column.getValue(), row.getValue()))
			return false;

		int y = bounds.y;
		int x = bounds.x;

		int thisWidth = column.getValue() - x;

		// The row is the pixel offset divided by rowSize, less one when there is a header row, so
		// the header maps to -1.
		row.setValue(((row.getValue() - y) / rowSize)
				- (hasFirstRow ? 1 : 0));

		// rightEdge is the current column's right border measured from bounds.x. Without a first
		// column it starts from the first visible column's width, which needs a column at index
		// verticalScrollMax.
		int rightEdge;
		if (hasFirstColumn)
			rightEdge = DEFAULT_FIRST_COLUMN_WIDTH;
		else
			rightEdge = ((Entry) columns.elementAt(verticalScrollMax))
					.getWidth();

		// The column stays -1 when x lies past the last visible border; when hasFirstColumn is
		// set, -1 also means the first column itself.
		column.setValue(-1);

		// The index written is relative to the first visible column. With a first column, 100 px
		// columns and an x offset of 130: at i = -1, 130 < 40 fails and rightEdge grows to 140; at
		// i = 0, 130 < 140 matches.
		for (int i = -(hasFirstColumn ? 1 : 0); i < visibleColumnCount
				&& i < (columnCount - verticalScrollMax); i++)
		{
			if (thisWidth < rightEdge)
			{
				column.setValue(i);
				break;
			}

			int t = verticalScrollMax + i + 1;
			if (t >= columnCount)
				break;

			rightEdge += ((Entry) columns.elementAt(verticalScrollMax
					+ i + 1)).getWidth();
		}

		return true;
	}

	/**
	 * Every change of the row bar goes through here so that previousHorizontalScrollBar records
	 * the bar it replaced.
	 */
	private void setHorizontalScrollBar(ScrollBar scrollBar)
	{
		previousHorizontalScrollBar = horizontalScrollBar;
		horizontalScrollBar = scrollBar;
	}



	/**
	 * Gaining focus clears the row selection, so the first downward moveSelection lands on row 0.
	 */
	public void setFocus(boolean focused, boolean automatic)
	{
		super.setFocus(focused, automatic);
		if (focused)
		{
			selectedRow = -1;
		}
	}

	/**
	 * Steps the row selection one row when there are items and keyboard table use is on. Stepping
	 * off either end, including up from -1, resets the selection to -1 and returns false.
	 * super.setFocus is called directly because this class's setFocus would reset selectedRow.
	 */
	public boolean moveSelection(boolean up)
	{
		boolean ok = false;
		int maxSelection = getItemCount();
		if (maxSelection > 0 && isScrollable())
		{
			if (up)
				selectedRow--;
			else
				selectedRow++;

			if (selectedRow >= 0 && selectedRow < maxSelection)
			{
				super.setFocus(true, up);
				ok = true;
			}
			else
				selectedRow = -1;
		}
		return ok;
	}

	abstract protected int getItemCount();

	public int getSelectedRow() { return selectedRow; }

	/**
	 * Counts two buttons per present bar, matching the indices that getScrollBarBounds accepts.
	 */
	protected int getScrollBarCount()
	{
		int result = 0;

		if (verticalScrollBar != null)
			result += 2;
		if (horizontalScrollBar != null)
			result += 2;
		return result;
	}

	/**
	 * Indices 0 and 1 give the column bar's buttons when that bar exists, and the next two give
	 * the row bar's; index 1 after any shift asks for the second button. With both bars, index 3
	 * becomes 1 and returns the row bar's getButtonBounds(true). Indices beyond these give null.
	 */
	protected Rectangle getScrollBarBounds(int index)
	{
		if (verticalScrollBar != null)
		{
			if (index < 2)
				return verticalScrollBar.getButtonBounds(index == 1);
			index -= 2;
		}
		if (horizontalScrollBar != null)
		{
			if (index < 2)
				return horizontalScrollBar.getButtonBounds(index == 1);
		}
		return null;
	}

	protected boolean isScrollable()
	{
		return VisuMonitor.getCurrentVisu().isKeyboardUsageForTable();
	}

	abstract protected Rectangle getItemBounds(int index);

	/**
	 * Frames the selected row, or the whole grid when no valid row is selected or its bounds are
	 * empty. The frame is drawn selection-width times, each pass one pixel further out on every
	 * side.
	 */
	public void drawOverlay(Graphics gr, VisuMonitor visuMonitor)
	{
		Rectangle r = bounds;
		if (selectedRow >= 0 && selectedRow < getItemCount())
		{
			Rectangle result = getItemBounds(selectedRow);
			if (result != null && !result.isEmpty()) r = result;
		}
		gr.setColor(RenvaZa.GetSelectionColor());
		int width = RenvaZa.GetSelectionWidth();
		for (int i = 0; i < width; i++)
		{
			drawFrame(gr, r.x - i, r.y - i, r.width + i * 2, r.height + i * 2);
		}
	}

	/**
	 * Also selectable when keyboard table use is on and there is at least one item.
	 */
	public boolean isSelectable()
	{
		if (super.isSelectable()) return true;
		return isScrollable() && getItemCount() > 0;
	}

	/**
	 * Returns true only when a selected row with non-empty bounds was turned into a mouse event.
	 */
	public boolean handleSpaceKey(boolean released, String key)
	{
		if (hasFocus())
		{
			if (selectedRow != -1)
			{
				// getItemBounds must not return null for a selected row here. A key press becomes
				// event 0 and a release event 1, at the row's centre.
				Rectangle r = getItemBounds(selectedRow);
				if (!r.isEmpty())
				{
					Point p = new Point(r.x + r.width / 2, r.y + r.height / 2);
					handleMouseEvent(RenvaZa.getInstance(), released ? 1 : 0, p.x, p.y, key);
					return true;
				}
			}
		}
		return false;
	}
}
