/*
 * One model rectangle read from the ".dat" file, with id set to its read position.
 */
package com.velvalia.animationdecoder.version2;

/**
 * 模块
 * @ClassName Models
 */
public class Models {
	protected int id;		// 模块ID
	protected String name;  
	protected int w, h, x, y;
	
	protected Models(String name){
		this.name = name;
	}
}
