package com.velvalia.animationdecoder.version2;

import com.velvalia.util.debug.JTLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton registry of the atlases and regions created by AnimationDecoder, one per file name;
 * release unloads them all.
 */
public class TextureResMgr {
	private static TextureResMgr instance = new TextureResMgr();
	private List<BitmapTextureAtlasWithName> atlasList = new ArrayList<BitmapTextureAtlasWithName>();
	private List<TextureRegionWithName> textureRegionList = new ArrayList<TextureRegionWithName>();
	private TextureResMgr(){}
	
	/**
	 * get current instance of TextureResMgr
	 * @description    
	 * @return    
	 * @return TextureResMgr
	 */
	protected static TextureResMgr instance(){
		return instance;
	}
	
	/**
	 * get current texture region
	 * @description    
	 * @param name
	 * @return    
	 * @return TextureRegionWithName
	 */
	protected TextureRegionWithName getCurrentTextureRegion(String name){
		TextureRegionWithName textureRegion = null;
		for(int index = 0; index < textureRegionList.size(); ++index){
			// Names are compared with ==, so a match needs the same String object; equal text held
			// in another String is not found.
			if(textureRegionList.get(index).name == name){
				textureRegion = textureRegionList.get(index);
				break;
			}
		}
		return textureRegion;
	}
	
	/**
	 * get current atlas 
	 * @description    
	 * @param name
	 * @return    
	 * @return BitmapTextureAtlasWithName
	 */
	protected BitmapTextureAtlasWithName getCurrentAtlas(String name){
		BitmapTextureAtlasWithName atlas = null;
		for(int index = 0; index < atlasList.size(); ++index){
			// Same reference comparison as for regions.
			if(atlasList.get(index).name == name){
				atlas = atlasList.get(index);
				break;
			}
		}
		return atlas;
	}
	
	/**
	 * add texture region
	 * @description    
	 * @param textureRegion 
	 * @return void
	 */
	protected void addTextureRegion(TextureRegionWithName textureRegion){
		// If an entry with this name is already present, nothing is added and the first entry is
		// kept.
		for(int index = 0; index < textureRegionList.size(); ++index){
			if(textureRegionList.get(index).name == textureRegion.name){
				return;
			}
		}
		textureRegionList.add(textureRegion);
	}
	
	/**
	 * add atlas
	 * @description    
	 * @param atlas 
	 * @return void
	 */
	protected void addAtlas(BitmapTextureAtlasWithName atlas){
		for(int index = 0; index < atlasList.size(); ++index){
			// Same rule as addTextureRegion: the first atlas under a name is kept.
			if(atlasList.get(index).name == atlas.name){
				return;
			}
		}
		atlasList.add(atlas);
	}
	
	/**
	 * release resource
	 * @description    
	 * @return void
	 */
	protected void release(){
		try{
			if(atlasList != null){
				for(int index = 0; index < atlasList.size(); ++index){
					// Each atlas drops its sources and is unloaded from the texture manager before
					// the lists are emptied.
					atlasList.get(index).clearTextureAtlasSources();
					atlasList.get(index).unload();
				}
				atlasList.clear();
			}
			if(textureRegionList != null){
				textureRegionList.clear();
			}
		} catch(Exception e){
			JTLog.e("TextureResMgr", "Release error...");
			e.printStackTrace();
		}
	}
}
