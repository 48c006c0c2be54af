package com.velvalia.junhun.model.stages;

/**
 * One stage of the combat map: name, description (fields separated by '@'), state and the
 * position of its flag on the map.
 */
public class Stage {
	/**
	 * 0 locked, 1 passed, 2 current; saved as one digit per stage.
	 */
	private int state = 0;
	private String name;
	private String desc;
	private int posXInCombatMap;
	private int posYInCombatMap;

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getPosXInCombatMap() {
		return posXInCombatMap;
	}

	public void setPosXInCombatMap(int posXInCombatMap) {
		this.posXInCombatMap = posXInCombatMap;
	}

	public int getPosYInCombatMap() {
		return posYInCombatMap;
	}

	public void setPosYInCombatMap(int posYInCombatMap) {
		this.posYInCombatMap = posYInCombatMap;
	}
}
