/*
 * Turns a change of facing direction into a rotation of a TeamType slot. A single eagerly built
 * instance maps each perpendicular turn between the four direction codes to a 90 or 270 rotation
 * and passes the caller's ITeamTypeMoving through, so the caller receives each resulting step.
 */
package com.velvalia.animationdecoder.others;

public class TeamTypeMgr {
    /**
     * 向左转
     */
    public static final int DIR_TOWARDS_LEFT = 3;

    /**
     * 向右转
     */
    public static final int DIR_TOWARDS_RIGHT = 1;

    /**
     * 向上转
     */
    public static final int DIR_TOWARDS_UP = 0;

    /**
     * 向下转
     */
    public static final int DIR_TOWARDS_DOWN = 2;

    private static TeamTypeMgr instance = new TeamTypeMgr();

    private TeamTypeMgr() {
    }

    public static TeamTypeMgr instance() {
        return instance;
    }

    public void teamPositionChange(TeamType teamType, ITeamTypeMoving iTeamTypeMoving,
                                   int oriDir, int curDir) {
        if (oriDir == curDir) {
            return;
        }

        // A member in the centre cell never moves on a turn, and TeamType has no rotation step for
        // that cell.
        if (teamType.posArray[4] == 1) {
            return;
        }

        // Only perpendicular turns rotate: LEFT to UP is 270, two clockwise steps, and RIGHT to UP
        // is 90. Reversals such as LEFT to RIGHT, and unknown codes, match no branch and change
        // nothing.
        if (oriDir == DIR_TOWARDS_LEFT) {
            if (curDir == DIR_TOWARDS_UP) {
                teamType.rotate(TeamType.ANGLE_270, iTeamTypeMoving);
            } else if (curDir == DIR_TOWARDS_DOWN) {
                teamType.rotate(TeamType.ANGLE_90, iTeamTypeMoving);
            }
        } else if (oriDir == DIR_TOWARDS_RIGHT) {
            if (curDir == DIR_TOWARDS_UP) {
                teamType.rotate(TeamType.ANGLE_90, iTeamTypeMoving);
            } else if (curDir == DIR_TOWARDS_DOWN) {
                teamType.rotate(TeamType.ANGLE_270, iTeamTypeMoving);
            }
        } else if (oriDir == DIR_TOWARDS_UP) {
            if (curDir == DIR_TOWARDS_LEFT) {
                teamType.rotate(TeamType.ANGLE_90, iTeamTypeMoving);
            } else if (curDir == DIR_TOWARDS_RIGHT) {
                teamType.rotate(TeamType.ANGLE_270, iTeamTypeMoving);
            }
        } else if (oriDir == DIR_TOWARDS_DOWN) {
            if (curDir == DIR_TOWARDS_LEFT) {
                teamType.rotate(TeamType.ANGLE_270, iTeamTypeMoving);
            } else if (curDir == DIR_TOWARDS_RIGHT) {
                teamType.rotate(TeamType.ANGLE_90, iTeamTypeMoving);
            }
        }
    }
}
