package com.velvalia.animationdecoder.others;

/**
 * Callbacks for each single-cell step TeamType makes while rotating.
 */
public interface ITeamTypeMoving {
	void movingHorizontal(int dir); // dir  -1:left, 1 : right

	void movingVertical(int dir); 	// dir  -1:previous row, 1 : next row
}
