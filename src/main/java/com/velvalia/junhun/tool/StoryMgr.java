/*
 * Reads story entries from a binary command stream and creates one Story for each entry, logging
 * every field it reads.
 */
package com.velvalia.junhun.tool;

import com.velvalia.junhun.model.Story;
import com.velvalia.util.debug.JTLog;

/**
 * 描述：对剧情的管理
 * 
 *
 */
public class StoryMgr
{
	private static StoryMgr instance = new StoryMgr();
	
	public static StoryMgr instance()
	{
		return instance;
	}
	
	private StoryMgr()
	{
		
	}
	
	/**
	 * 描述：解析剧情文件
	 * 
	 * 
	 * @param cmdHelper
	 */
	public void parseStoryFiles(CommandHelper cmdHelper)
	{
		// Each entry is a type byte, then a wave byte, then a string. A count of 0 reads nothing
		// more.
		int storyCount = cmdHelper.getByte();
		
		if(storyCount != 0)
		{
			JTLog.e("", "有几个 " + storyCount);
			for(int i = 0;i < storyCount;i++)
			{
				int type = cmdHelper.getByte();
				JTLog.e("", "类型 " + type);
				int wave = cmdHelper.getByte();
				JTLog.e("", "第" + wave + "波触发");
				String storyContent = cmdHelper.getTDString();
				JTLog.e("", "内容：" + storyContent);
				
				//把 【】 符号转化成 ()
				storyContent = storyContent.replaceAll("【", "(");
				storyContent = storyContent.replaceAll("】", ")");
				new Story(type, wave, storyContent);
			}
		}
	}
}
