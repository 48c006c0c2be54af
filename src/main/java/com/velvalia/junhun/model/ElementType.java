/*
 * Abstract base with the public descriptive fields of a map element type and getters for its name
 * and debug description. There are no setters, so the fields are assigned directly.
 */
package com.velvalia.junhun.model;

/**
 * 地图元素类型的基类
 */
public abstract class ElementType
{
	public String m_sElementName; //元素名称
	public String m_sElementDes; //描述
	public int    m_nDirectionCnt; //方向个数
	public String m_sImageFile; //地图元素工程文件名
	public int    m_nFrameCnt; //每地图元素的帧数
	public int    m_nFrameWidth; //每地图元素的宽度
	public int    m_nFrameHeight; //每地图元素的高度
	public int    m_nOffsetX; //(手机地图坐标到PC地图坐标)X方向偏移值
	public int    m_nOffsetY; //(手机地图坐标到PC地图坐标)Y方向偏移值

	public String getElementName()
	{
		return m_sElementName;
	}
	
	/**
	 * 获取信息描述，方便调试
	 */
	public String getElementDes()
	{
		return m_sElementDes;
	}
}
