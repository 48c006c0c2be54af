/*
 * Tracks one member's slot in a 3x3 formation as a single 1 in posArray and rotates that slot
 * around the ring of eight outer cells. Each 45-degree step moves the mark to the neighbouring
 * cell and reports the move as one horizontal or vertical step through ITeamTypeMoving. rotate
 * chains two steps for a quarter turn.
 */
package com.velvalia.animationdecoder.others;

/**
 * 需要进行旋转的隊形类
 *
 *
 */
public class TeamType {
	protected static final int ANGLE_90 = 90;
	protected static final int ANGLE_270 = 270;

	protected int[] posArray;

	private int curCol;
	private int curRow;

	private static final int ROW_MAX = 3;
	private static final int COL_MAX = 3;

	public TeamType() {
		// Cells are stored row by row: index = row * 3 + col, so row 1, col 2 is index 5.
		posArray = new int[ROW_MAX * COL_MAX];
	}

	public TeamType(int row, int col) {
		this();
		this.curRow = row;
		this.curCol = col;

		putInPosArray(row, col);
	}

	public void setRowCol(int row, int col) {
		putInPosArray(row, col);
	}

	/**
	 * Each quarter turn is two 45-degree steps, so the callback is told about two moves; angles
	 * other than 90 and 270 leave the slot unchanged. Example: 90 from cell 1 gives 1 to 0 (left)
	 * then 0 to 3 (down a row).
	 */
	protected void rotate(int angle, ITeamTypeMoving iTeamTypeMoving) {
		if (angle == ANGLE_90) {
			rotateAntiClock(iTeamTypeMoving);
			rotateAntiClock(iTeamTypeMoving);
		}

		if (angle == ANGLE_270) {
			rotateClock(iTeamTypeMoving);
			rotateClock(iTeamTypeMoving);
		}
	}

	/**
	 * Clears every cell first so exactly one cell is marked; a column of 3 or more spills into the
	 * next row, such as (0, 3) landing on cell 3.
	 */
	private void putInPosArray(int row, int col) {
		for (int index = 0; index < posArray.length; index++) {
			posArray[index] = 0;
		}
		posArray[row * 3 + col] = 1;
	}

	// 逆时针转45度
	private void rotateAntiClock(ITeamTypeMoving iTeamTypeMoving) {
        // If no cell is marked, pos stays 0 and the step acts as though cell 0 were marked.
        int pos = 0;
		for (int index = 0; index < posArray.length; index++) {
			if (posArray[index] == 1) {
				pos = index;
			}
		}
		posArray[pos] = 0;

		// Anticlockwise order is 0, 3, 6, 7, 8, 5, 2, 1, back to 0; the centre cell 4 has no case.
		switch (pos) {
		case 0:
			iTeamTypeMoving.movingVertical(1);
			posArray[3] = 1;
			break;

		case 1:
            iTeamTypeMoving.movingHorizontal(-1);
            posArray[0] = 1;
			break;

		case 2:
            iTeamTypeMoving.movingHorizontal(-1);
            posArray[1] = 1;
			break;

		case 3:
            iTeamTypeMoving.movingVertical(1);
            posArray[6] = 1;
			break;

		case 5:
            iTeamTypeMoving.movingVertical(-1);
            posArray[2] = 1;
			break;

		case 6:
            iTeamTypeMoving.movingHorizontal(1);
            posArray[7] = 1;
			break;

		case 7:
            iTeamTypeMoving.movingHorizontal(1);
            posArray[8] = 1;
			break;

		case 8:
            iTeamTypeMoving.movingVertical(-1);
            posArray[5] = 1;
			break;
		}
	}

	// 顺时针转45度
	private void rotateClock(ITeamTypeMoving iTeamTypeMoving) {
        // Clockwise order is 0, 1, 2, 5, 8, 7, 6, 3, back to 0, the reverse of rotateAntiClock.
        int pos = 0;
		for (int index = 0; index < posArray.length; index++) {
			if (posArray[index] == 1) {
				pos = index;
			}
		}

		posArray[pos] = 0;

		switch (pos) {
		case 0:
            iTeamTypeMoving.movingHorizontal(1);
            posArray[1] = 1;
			break;

		case 1:
            iTeamTypeMoving.movingHorizontal(1);
            posArray[2] = 1;
			break;

		case 2:
            iTeamTypeMoving.movingVertical(1);
            posArray[5] = 1;
			break;

		case 3:
            iTeamTypeMoving.movingVertical(-1);
            posArray[0] = 1;
			break;

		case 5:
            iTeamTypeMoving.movingVertical(1);
            posArray[8] = 1;
			break;

		case 6:
            iTeamTypeMoving.movingVertical(-1);
            posArray[3] = 1;
			break;

		case 7:
            iTeamTypeMoving.movingHorizontal(-1);
            posArray[6] = 1;
			break;

		case 8:
            iTeamTypeMoving.movingHorizontal(-1);
            posArray[7] = 1;
			break;
		}
	}
}
