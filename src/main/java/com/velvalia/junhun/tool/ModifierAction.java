package com.velvalia.junhun.tool;

/**
 * 可暂停的Modifier
 */
public interface ModifierAction {

	/**
	 * 设置暂停状态
	 * 
	 * @param isPause 是否需要暂停
	 */
	public void setPause(boolean isPause);

}
