/*
 * Buckets game objects into cells of 5 by 7 map tiles (24-pixel tiles, with positions in 1/64
 * pixel) and walks the 5 by 5 cells around the player's cell. initGrid must run first.
 * updateCells, fed the player position, tracks the player's cell, marks cells dirty as they enter
 * the window and re-homes objects from dirty cells as those cells leave it. beginIteration
 * followed by repeated nextObject calls walks the window around the cell from the last
 * updateCells; all state is static, so only one walk runs at a time.
 */
package unnamed;

import java.util.Vector;

/**
 * spatial hashing
 * 小地图空间分隔杂凑化
 * 
 */
public final class SpatialGrid implements RandomHolder {
	private static SpatialGrid[][] grid;// 空间网格
	private static int lastCellX, lastCellY;
	private static int cellCols, cellRows;// 横纵格子数
	private static int minCellX, minCellY;
	private static int maxCellX, maxCellY;
	private static int iterX, iterY;
	private static int iterIndex;
	private static boolean iterating = false;

	/**
	 * 初始化网格
	 * @param mapCols 地图格数
	 * @param mapRows 地图格数
	 */
	public static void initGrid(int mapCols, int mapRows) {
		// Ceiling division: a map 23 tiles wide gives (23 + 4) / 5 = 5 columns of cells.
		cellCols = (mapCols + 5 - 1) / 5;
		cellRows = (mapRows + 7 - 1) / 7;// 每个单元格横5格、纵7格

		grid = new SpatialGrid[cellCols][cellRows];// 包含方格的容器

		for (int i = 0; i < cellCols; i++) {
			for (int j = 0; j < cellRows; j++) {
				grid[i][j] = new SpatialGrid();// [横][纵] 方格
			}
		}

		lastCellX = -1;
		lastCellY = -1;
	}

	/**
	 * 把GameObject加到它所在的cell
	 * @param obj -
	 */
	public static void addObject(GameObject obj) {
		// 坐标>>6为像素，/24为地图格，再按5x7格分到单元格
		int cx = (obj.x >> 6) / 24 / 5;
		int cy = (obj.y >> 6) / 24 / 7;
		// Objects outside the grid are not stored, so the walk never returns them.
		if (cx < 0 || cx >= grid.length || cy < 0 || cy >= grid[0].length)
			return;
		grid[cx][cy].objects.addElement(obj);// grid[cx][cy]表示物体坐标在xy分别为cx，cy的方格，并把物体分配到list中
	}

	/**
	 * 更新单元格
	 * @param px 主角x
	 * @param py 主角y
	 * @param allObjects 所有对象
	 */
	public static void updateCells(int px, int py, Vector allObjects) {
		int pcx = (px >> 6) / 24 / 5;
		int pcy = (py >> 6) / 24 / 7;

		if (lastCellX != pcx || lastCellY != pcy) {
			// lastCell values are -1 after initGrid, so there is no earlier window to compare
			// against and the full 5x5 block is marked dirty instead.
			if (lastCellX < 0 || lastCellY < 0) {// 只有在game刚开始时才会运行
				for (int dx = -2; dx <= 2; dx++) {
					if (pcx + dx < 0 || pcx + dx >= grid.length)
						continue;
					for (int dy = -2; dy <= 2; dy++) {
						if (pcy + dy < 0 || pcy + dy >= grid[pcx + dx].length)
							continue;
						grid[pcx + dx][pcy + dy].markDirty();// 把脏位设为true
					}
				}
			} else {
				int dx = pcx - lastCellX;
				int dy = pcy - lastCellY;
				if (dx != 0) {
					// Example: a move from cell column 4 to 5 marks column 7, the new right edge
					// of the window, dirty over 5 rows, and flushes column 2, which has just left
					// the window, over 7 rows, one more on each side than the window.
					int ncol = pcx + (dx > 0 ? 2 : -2);// end point of 5 columns
					if (ncol >= 0 && ncol < grid.length) {
						for (int d = -2; d <= 2; d++) {
							if (pcy + d < 0 || pcy + d >= grid[ncol].length)
								continue;
							/*
							 * 刚刚进入的列，5行完全标记为dirty
							 */
							grid[ncol][pcy + d].markDirty();
						}
					}
					int prevcol = pcx + (dx > 0 ? -3 : 3);// start point of 7 columns
					if (prevcol >= 0 && prevcol < grid.length) {
						for (int d = -3; d <= 3; d++) {
							if (pcy + d < 0 || pcy + d >= grid[prevcol].length)
								continue;
							/*
							 * 刚离开的列，7行内把已不在本cell的对象移到所在cell
							 **/
							grid[prevcol][pcy + d].flushCell(prevcol, pcy + d);
						}
					}
				}
				if (dy != 0) {
					int nrow = pcy + (dy > 0 ? 2 : -2);// end point of 5 rows
					if (nrow >= 0 && nrow < grid[pcx].length) {
						for (int d = -2; d <= 2; d++) {
							if (pcx + d < 0 || pcx + d >= grid.length)
								continue;
							/*
							 * 刚刚进入的行，5列完全标记为dirty
							 */
							grid[pcx + d][nrow].markDirty();
						}
					}
					int prevrow = pcy + (dy > 0 ? -3 : 3);// start point of 7 rows
					if (prevrow >= 0 && prevrow < grid[pcx].length) {
						for (int d = -3; d <= 3; d++) {
							if (pcx + d < 0 || pcx + d >= grid.length)
								continue;
							/*
							 * 刚离开的行，7列内把已不在本cell的对象移到所在cell
							 **/
							grid[pcx + d][prevrow].flushCell(pcx + d, prevrow);
						}
					}
				}
			}

			lastCellX = pcx;
			lastCellY = pcy;
		}
	}

	/**
	 * 清除网格数据
	 */
	public static void clearGrid() {
		if (grid == null)
			return;
		for (int i = 0; i < grid.length; i++) {
			for (int j = 0; j < grid[0].length; j++) {
				grid[i][j].clearCell();
				grid[i][j] = null;
			}
		}
		grid = null;
	}

	/**
	 * 初始化迭代运算
	 */
	public static void beginIteration() {
		// The window is the 5x5 cells around the player's cell from the last updateCells, clipped
		// to the grid.
		minCellX = lastCellX - 2;
		minCellY = lastCellY - 2;
		maxCellX = lastCellX + 2;
		maxCellY = lastCellY + 2;

		if (minCellX < 0)
			minCellX = 0;
		if (minCellY < 0)
			minCellY = 0;
		if (maxCellX >= cellCols)
			maxCellX = cellCols - 1;
		if (maxCellY >= cellRows)
			maxCellY = cellRows - 1;

		iterX = minCellX;
		iterY = minCellY;
		iterIndex = 0;

		iterating = true;
		// Puts the cursor on the first object, so an empty window ends the walk at once and
		// nextObject returns null.
		advanceCursor();
	}

	/**
	 * @return 遍历元素
	 */
	public static GameObject nextObject() {
		GameObject result = null;

		if (iterating) {
			result = (GameObject) grid[iterX][iterY].objects.elementAt(iterIndex);
			iterIndex++;
			advanceCursor();
		}

		return result;
	}

	/**
	 * Skips empty cells, rows inside columns, and clears iterating after the window's last cell.
	 */
	private static void advanceCursor() {
		while (iterating) {
			if (iterIndex < grid[iterX][iterY].objects.size()) {
				break;
			} else {
				iterIndex = 0;
				iterY++;

				if (iterY > maxCellY) {
					iterY = minCellY;
					iterX++;

					if (iterX > maxCellX) {
						// the current iteration got to the end, so stop it
						iterating = false;
					}
				}
			}
		}
	}

	/**
	 * SpatialGrid，构造方法，
	 */
	public SpatialGrid() {
		dirty = false;
	}

	/**
	 * Set when the cell enters the player's window and cleared when it is flushed on leaving.
	 */
	private boolean dirty = false;

	/**
	 * 设置脏位true
	 */
	private void markDirty() {
		if (dirty == true)
			return;
		dirty = true;
	}

	/**
	 * Only dirty cells are scanned; each object whose position now maps to another cell is moved
	 * there, and i steps back because the removal shifts the next element into slot i.
	 */
	private void flushCell(int cellX, int cellY) {
		if (dirty == false)
			return;
		dirty = false;

		GameObject obj;
		int ocx, ocy;

		for (int i = 0; i < objects.size(); i++) {
			obj = (GameObject) objects.elementAt(i);

			ocx = (obj.x >> 6) / 24 / 5;
			ocy = (obj.y >> 6) / 24 / 7;// 物体当前坐标所在cell的cx，cy
			if (ocx == cellX && ocy == cellY)
				continue;// 物体仍在本cell，跳过

			objects.removeElementAt(i);
			grid[ocx][ocy].objects.addElement(obj);// 1.从原位数组移除
			// 2.添加到新位数组
			i--;
		}
	}

	private void clearCell() {
		objects.removeAllElements();
	}

	private Vector objects = new Vector();// 单元格里所有元素
}
