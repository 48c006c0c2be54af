/*
 * One sprite placement inside a frame: six matrix values and a model id, read in that order.
 */
package com.velvalia.animationdecoder.version2;

public class Sprites {
	// ---------------------------------------------------------
	// protected variables
	// ---------------------------------------------------------
	protected int[] modelMatrix = new int[6];
	protected int modelID;
	protected String name;
	
	protected Sprites(String name){
		this.name = name;
	}
	
	@Override
	public String toString(){
		String ret = "";
		for(int index = 0; index < modelMatrix.length; ++index){
			ret += modelMatrix[index] + " ";
		}
		ret += modelID;
		return ret;
	}
}
