/*
 * Holds the hit rectangles of one frame sequence. addRect turns a type name and four edges into an
 * inner ActionRect and appends it. Only the exact name "collsion" gives a collision rectangle, and
 * any other name gives an attack rectangle.
 */
package com.velvalia.animationdecoder.version2;

import java.util.ArrayList;
import java.util.List;

public class ActionRectAtlas {
	
	protected int sequenceID;
	protected List<ActionRect> rectsList = new ArrayList<ActionRect>();
	protected String flag;
	
	public static final int TYPE_COLLISION = 0;  
	public static final int TYPE_ATTACK = 1;  
	protected static final String TYPE_RECT_COLLISION_STR = "collsion";
	protected static final String TYPE_RECT_ATTACK_STR = "atteck";
	
	public class ActionRect {
		protected int type;
		protected int left, top, right, bottom;
		protected String expandInfo;
		
		public ActionRect() {
			this.type = TYPE_COLLISION;
		}
	}
	
	/**
	 * 增加矩阵框的信息
	 */
	protected void addRect(String type, String expandInfo, int left, int top, int right,
			int bottom) {
		ActionRect temp = new ActionRect();
		
		temp.left = left;
		temp.top = top;
		temp.right = right;
		temp.bottom = bottom;
		
		// 除碰撞框外，其余名字都按攻击框处理
		if (type.equals(TYPE_RECT_COLLISION_STR)) {
			temp.type = TYPE_COLLISION;
		} else {
			temp.type = TYPE_ATTACK;
		}
		
		temp.expandInfo = expandInfo;
		
		rectsList.add(temp);
	}
}
