/*
 * Decodes animation data from the app's assets. For a base path it reads a ".dat" binary holding
 * models, frames and actions, builds an Animations bound to a texture atlas made from the matching
 * ".png", then reads an optional ".rect" file that attaches named rectangles to each action's
 * sequences. Every read goes through one shared byte array and cursor (data, cursorIndex,
 * maxIndex) that each decode step advances, so the steps must run in the fixed order used by
 * decodeFromAssets. init must supply a Context and Engine before decoding; getAnimations then
 * hands out clones by name, and release drops all decoded data and textures.
 */
package com.velvalia.animationdecoder.version2;

import android.content.Context;
import android.content.res.AssetManager;

import com.velvalia.util.debug.JTAssert;
import com.velvalia.util.debug.JTLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.andengine.engine.Engine;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;

public class AnimationDecoder {
	// ----------------------------------------
	// public variables
	public static boolean isShowRectBounds = false;
	// ----------------------------------------
	// private variables
	private static AnimationDecoder instance = new AnimationDecoder();
	private final String TAG = "AnimationDecoder";
	/**
	 * Holds the whole file being parsed: first the .dat contents, then decodeRects overwrites it
	 * with the .rect contents.
	 */
	private byte[] data;
	/**
	 * Results for the file currently being decoded. decodeFromAssets swaps in new lists before
	 * each file, so lists already handed to an earlier Animations through setData are not filled
	 * by the next file's decode.
	 */
	private static List<Frames> framesList = new ArrayList<Frames>();
	private static List<Models> modelsList = new ArrayList<Models>();
	private static List<Actions> actionsList = new ArrayList<Actions>();
	/**
	 * Grows by one Animations per decoded file across calls; findAnimationsByName searches it.
	 */
	private static List<Animations> animationsList = new ArrayList<Animations>();
	/**
	 * Keys of files already decoded (path without leading slash or extension), so repeated
	 * decodeFromAssets calls for the same path do nothing.
	 */
	private List<String> loadedAnimationsList = new ArrayList<String>();
	private Context context;
	private Engine engine;
	private String currFileName = null;
	private int currPicWid = 0, currPicHei = 0;
	/**
	 * Read position in data; readShort and readByte read at it and increaseCursorIndex moves it,
	 * asserting it never passes maxIndex, the data length.
	 */
	private int cursorIndex = 0;
	private int maxIndex = 0;
	private TextureOptions textureOption = TextureOptions.BILINEAR;
	
	/**
	 * Scratch outputs of getModulePos; decodeFrames resets them before each sprite and reads them
	 * right after the call.
	 */
	private int nXpos = 0, nYpos = 0;
	
	private AnimationDecoder(){
		loadedAnimationsList = new ArrayList<String>();
	}
	
	/**
	 * init of AnimationDecoder
	 * @description    
	 * @param ctx 
	 * @return void
	 */
	public void init(Context ctx, Engine lit){
		JTAssert.config(true);
		JTLog.e("AnimationDecoder", "start decoding");
		// The context is later used for context.getAssets() and the engine for
		// engine.getTextureManager(); decodeFromAssets asserts the context is set.
		this.context = ctx;
		this.engine = lit;
		JTAssert.assertTrue("Context is null!", context != null);
		JTAssert.assertTrue("Engine is null!", engine != null);
	}
	
	/**
	 * get current instance
	 * @description    
	 * @return    
	 * @return AnimationDecoder
	 */
	public static AnimationDecoder instance(){
		return instance;
	}
	
	/**
	 * get an Animations instance in name "name"
	 * @description    
	 * @param name
	 * @return    
	 * @return Animations
	 */
	public Animations getAnimations(final String name){
		// Names are the base paths given to decodeFromAssets after leading-slash stripping, e.g.
		// "anim/hero".
		Animations srcAnimation = findAnimationsByName(name);
		JTAssert.assertTrue("Aniamtion " + name + " dosn't exist.", srcAnimation != null);
		// The stored animation stays in animationsList; each caller receives a new Animations
		// filled through cloneFrom.
		Animations animation = new Animations();
		animation.cloneFrom(srcAnimation);
		return animation;
	}
	
	/**
	 * decoder from .dat data
	 * @description    
	 * @param filePath
	 * @param wid
	 * @param hei    
	 * @return void
	 */
	public void decodeFromAssets(String filePath, int wid, int hei){
		// Stored for createAnimation, which uses them as the atlas size. They are overwritten even
		// when the path is already loaded.
		currPicWid = wid;
		currPicHei = hei;
		JTAssert.assertTrue("Didn't call init method.", context != null);
		// Strips a leading slash so "/anim/hero" and "anim/hero" open the same asset and share one
		// loaded-list key.
		if(filePath.startsWith("/")){
			filePath = filePath.substring(1, filePath.length());
		}
		if (loadedAnimationsList.contains(filePath)) {
			// 加载过的动画资源不再加载
		} else{
			framesList = new ArrayList<Frames>();
			modelsList = new ArrayList<Models>();
			actionsList = new ArrayList<Actions>();
			
			try {
				// currFileName is the base name for the ".png" and ".rect" lookups and the name
				// given to every Models, Sprites, Actions and Sequences object built below.
				currFileName = filePath;
				// 加载dat  atlas  rect
				String addFilePath = filePath;
				filePath += ".dat";
				AssetManager am = context.getAssets();
				InputStream is = am.open(filePath);
				
				// Reads the whole stream into memory in 1024-byte chunks, so the parse works on a
				// complete array.
				ByteArrayOutputStream bos = new ByteArrayOutputStream(); 
				byte[] buffer = new byte[1024]; 
				int length = is.read(buffer); 
				while(length != -1) { 
					bos.write(buffer, 0, length); 
					length = is.read(buffer); 
				} 
				
				is.close();
				data =  bos.toByteArray();
				maxIndex = data.length;
				cursorIndex = 0;
				JTAssert.assertTrue("Data length ERROR", cursorIndex < maxIndex);
				
				// The sections follow each other in the file, each starting at the cursor left by
				// the previous one; models also come first because decodeFrames looks them up with
				// getModel.
				decodeModels();			// 默认不为空
				decodeFrames();			// 默认不为空
				decodeActions();		// 默认不为空
				// The animation must exist before decodeRects, which stores rect data into the
				// Sequences held in actionsList, the same list just passed to the animation.
				createAnimation(currFileName);
				decodeRects();
				
				// Reached only when nothing above threw; on an exception the stack trace is
				// printed and the path stays unmarked, so a later call decodes it again.
				loadedAnimationsList.add(addFilePath);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 解析Rects文件  读取各个动作的矩形框
	 * @description    
	 * @return void
	 */
	private void decodeRects(){
		// Stays null if am.open fails; the catch block uses this to tell a missing .rect file
		// (logged at info level) from a failure while parsing one (stack trace).
		InputStream is = null;
		try{
			String path = currFileName + ".rect";
			AssetManager am = context.getAssets();
			is = am.open(path);
			ByteArrayOutputStream bos = new ByteArrayOutputStream(); 
			byte[] buffer = new byte[1024]; 
			int length = is.read(buffer); 
			while(length != -1) { 
				bos.write(buffer, 0, length); 
				length = is.read(buffer); 
			} 
			is.close();
			data =  bos.toByteArray();
			maxIndex = data.length;
			cursorIndex = 0;
			JTAssert.assertTrue("Data length ERROR", cursorIndex < maxIndex);
			// With fewer than two bytes there is no action count to read, so no rects are
			// attached.
			if(cursorIndex >= (maxIndex - 1)){
				// 如果出现读取越界  即为没有rect信息  不设置
				return;
			}
			JTLog.d(TAG, "Starting decode .rect file.");
			// Layout: short action count, then per action a short action id and short sequence
			// count; per sequence a byte rect count, per rect four shorts (left, top, right,
			// bottom) plus length-prefixed name and extra-info strings, then a length-prefixed
			// flag string; 9 bytes close each action.
			short actionCount = readShort(data, cursorIndex);
			increaseCursorIndex(2);
			JTLog.d(TAG, "Action count -> " + actionCount);
			JTAssert.assertTrue("Rects count isn't same as action count", actionCount == actionsList.size());
			for (int nWorkId = 0; nWorkId < actionCount; ++nWorkId) {
				short nCurActionId = readShort(data, cursorIndex);
				increaseCursorIndex(2);
				short nSequenceInAction = readShort(data, cursorIndex);
				increaseCursorIndex(2);
				JTLog.d(TAG, "Action id -> " + nCurActionId + " sequence count -> " + nSequenceInAction);
				// 找到动作
				for (int nSequenceId = 0; nSequenceId < nSequenceInAction; ++nSequenceId) {					
					byte nAttriRctCnt = readByte(data, cursorIndex);
					increaseCursorIndex(1);
					ActionRectAtlas rectAtlas = new ActionRectAtlas();
					for(int nAttriRctId = 0; nAttriRctId < nAttriRctCnt; ++nAttriRctId){
						short eleValueLeft = readShort(data, cursorIndex);
						increaseCursorIndex(2);
						short eleValueTop = readShort(data, cursorIndex);
						increaseCursorIndex(2);
						short eleValueRight = readShort(data, cursorIndex);
						increaseCursorIndex(2);
						short eleValueBottom = readShort(data, cursorIndex);
						increaseCursorIndex(2);						
						short strLen = readShort(data, cursorIndex);
						increaseCursorIndex(2);
						// readString does not move the cursor; the caller advances by the full
						// prefixed byte length even if the string ends early at a zero pair.
						String name = readString(strLen);
						increaseCursorIndex(strLen);
						strLen = readShort(data, cursorIndex);
						increaseCursorIndex(2);
						String expandInfo = readString(strLen);
						increaseCursorIndex(strLen);
						JTLog.d(TAG, name + " " + eleValueLeft + " " + eleValueRight + " " + eleValueTop + " " + eleValueBottom + " " + expandInfo);
						// 添加矩形框
						rectAtlas.addRect(name, expandInfo, eleValueLeft, eleValueTop, eleValueRight, eleValueBottom);
						rectAtlas.sequenceID = nSequenceId;
					}
					short strLen = readShort(data, cursorIndex);
					increaseCursorIndex(2);
					String flag = readString(strLen);
					increaseCursorIndex(strLen);
					rectAtlas.flag = flag;
					// The action id is used directly as a position in actionsList and the sequence
					// loop index as a position in that action's sequencesList, so ids must match
					// decodeActions' read order.
					actionsList.get(nCurActionId).sequencesList.get(nSequenceId).rectAtlas = rectAtlas;
				}
				increaseCursorIndex(9);	// 后面有9个字节无用
			}
		} catch(Exception e){
			if(is != null){
				e.printStackTrace();
			} else{
				JTLog.i(TAG, "No rect file.");
			}
		}
	}
	
	/**
	 * set texture options
	 * @description    
	 * @param tOp
	 * @return void
	 */
	public void setTextureOptions(TextureOptions tOp){
		textureOption = tOp;
	}
	
	/**
	 * create animations and add it in array 
	 * @description    
	 * @param fileName
	 * @return void
	 */
	private void createAnimation(String fileName){
		// Resets the factory's asset base path, so the ".png" path below is resolved from the
		// assets root.
		BitmapTextureAtlasTextureRegionFactory.reset();
		// Reuses a region and atlas already registered under this name in TextureResMgr, otherwise
		// builds new ones.
		TextureRegionWithName textureRegionWithName	= TextureResMgr.instance().getCurrentTextureRegion(fileName);
		if(textureRegionWithName == null){
			textureRegionWithName = new TextureRegionWithName();
			textureRegionWithName.name = fileName;
		}
		BitmapTextureAtlasWithName bitmapTextureAtlasWithName = TextureResMgr.instance().getCurrentAtlas(fileName);
		if(bitmapTextureAtlasWithName == null){
			// A new atlas is sized from decodeFromAssets' width and height, gets the whole ".png"
			// placed at 0,0, and load() hands it to the texture manager.
			bitmapTextureAtlasWithName = new BitmapTextureAtlasWithName(fileName, engine.getTextureManager(), currPicWid, currPicHei, textureOption);
			textureRegionWithName.textureRegion	= BitmapTextureAtlasTextureRegionFactory.createFromAsset(
					bitmapTextureAtlasWithName, context, currFileName + ".png", 0, 0);
			bitmapTextureAtlasWithName.load();  // 加载到内存
		}
		// Both add calls ignore an entry whose name is already registered.
		TextureResMgr.instance().addAtlas(bitmapTextureAtlasWithName);
		TextureResMgr.instance().addTextureRegion(textureRegionWithName);
		Animations animation = new Animations(fileName, bitmapTextureAtlasWithName, textureRegionWithName.textureRegion);
		animation.setData(framesList, modelsList, actionsList);
		animationsList.add(animation);
	}
	
	/**
	 * decode models
	 * @description    
	 * @return void
	 */
	private void decodeModels(){
		// Layout: short model count (asserted above zero), then 8 bytes per model as four shorts
		// w, h, x, y. Two models take 2 + 16 = 18 bytes. Each id is its read position, which
		// getModel relies on.
		short modelCount = readShort(data, cursorIndex);
		JTLog.d(TAG, "Model count -> " + modelCount);
		JTAssert.assertTrue("Model count is 0", modelCount > 0);
		increaseCursorIndex(2);
		for (int index = 0; index < modelCount; ++index) {
			Models model = new Models(currFileName);
			// 读取数据
			model.w = readShort(data, cursorIndex);
			increaseCursorIndex(2);
			model.h = readShort(data, cursorIndex);
			increaseCursorIndex(2);
			model.x = readShort(data, cursorIndex);
			increaseCursorIndex(2);
			model.y = readShort(data, cursorIndex);
			increaseCursorIndex(2);
			model.id = index;
			JTLog.d(TAG, "h = " + model.h + " w = " + model.w + " x = " + model.x + " y = " + model.y);
			modelsList.add(model);
		}
	}
	
	/**
	 * decoder frames
	 * @description    
	 * @return void
	 */
	private void decodeFrames(){
		// Layout: short frame count, then per frame a short sprite count and 14 bytes per sprite:
		// six matrix shorts followed by a short model id.
		int frameCount = readShort(data, cursorIndex);
		JTLog.d(TAG, "Frame count -> " + frameCount);
		JTAssert.assertTrue("Frame count is 0", frameCount > 0);
		increaseCursorIndex(2);
		for(int index = 0; index < frameCount; ++index){
			Frames frame = new Frames();
			frame.spriteCount = readShort(data, cursorIndex);
			JTLog.d(TAG, "Sprite count -> " + frame.spriteCount + ("Sequence ID -> " + index));
			increaseCursorIndex(2);
			// Starts min at MAX_VALUE and max at MIN_VALUE so the first sprite sets all four
			// bounds. Example: sprites at (-10,5) with a 20x30 model and at (4,-2) with an 8x8
			// model give min (-10,-2) and max (12,35), so width 22, height 37.
			int nMinXpos = Integer.MAX_VALUE, nMinYpos = Integer.MAX_VALUE;
			int nMaxXpos = Integer.MIN_VALUE, nMaxYpos = Integer.MIN_VALUE;
			for(int splitCnt = 0; splitCnt < frame.spriteCount; ++splitCnt){
				Sprites sprite = new Sprites(currFileName);
				for(int matrixIdx = 0; matrixIdx < 6; ++matrixIdx){
					sprite.modelMatrix[matrixIdx] = readShort(data, cursorIndex);
					increaseCursorIndex(2);
				}
				sprite.modelID = readShort(data, cursorIndex);
				JTLog.d(TAG, sprite.toString());
				int nModuleIdx = sprite.modelID;	// 模块ID
				increaseCursorIndex(2);
				
				nXpos = 0;
				nYpos = 0;
				// 通过模块ID获得模块
				Models model = getModel(nModuleIdx);
				
				// 获得模块X Y坐标位置
				getModulePos(frame, sprite, model);

				if (nXpos < nMinXpos) {
					nMinXpos = nXpos;
				}
				if (nYpos < nMinYpos) {
					nMinYpos = nYpos;
				}
				if ((nXpos + model.w) > nMaxXpos) {
					nMaxXpos = (nXpos + model.w);
				}
				if ((nYpos + model.h) > nMaxYpos) {
					nMaxYpos = (nYpos + model.h);
				}
				
				frame.spritesList.add(sprite);
			}
			
			// Without sprites the extremes were never set and MAX_VALUE - MIN_VALUE would
			// overflow, so an empty frame gets a zero box at 0,0.
			if (frame.spritesList.isEmpty()) {
				nMinXpos = nMinYpos = nMaxXpos = nMaxYpos = 0;
			}
			frame.width = nMaxXpos - nMinXpos;
			frame.height = nMaxYpos - nMinYpos;
			frame.topLeftCornerX = nMinXpos;
			frame.topLeftCornerY = nMinYpos;
			
			framesList.add(frame);
		}
	}
	
	/**
	 * decoder actions
	 * @description    
	 * @return void
	 */
	private void decodeActions(){
		// Layout: short action count (asserted above zero), then per action a short sequence count
		// and 4 bytes per sequence: short duration, short frame id.
		int actionCount = readShort(data, cursorIndex);
		JTLog.d(TAG, "Action count -> " + actionCount);
		JTAssert.assertTrue("Action count is 0", actionCount > 0);
		increaseCursorIndex(2);
		for(int index = 0; index < actionCount; ++index){
			Actions action = new Actions(currFileName);
			action.frameCount = readShort(data, cursorIndex);
			increaseCursorIndex(2);
			for(int sequenceIndex = 0; sequenceIndex < action.frameCount; ++sequenceIndex){
				Sequences sequence = new Sequences(currFileName);
				sequence.duration = readShort(data, cursorIndex);
				increaseCursorIndex(2);
				sequence.frameID = readShort(data, cursorIndex);
				increaseCursorIndex(2);
				JTLog.d(TAG, "duration = " + sequence.duration + " id = " + sequence.frameID);
				action.sequencesList.add(sequence);
			}
			actionsList.add(action);
		}
	}
	
	/**
	 * Writes the model's top-left into nXpos and nYpos from the translation entries [2] and [5],
	 * subtracting model width or height according to the ±1 entries. Example: [0] = -1, [4] = 1,
	 * [2] = 50, [5] = 8 with w = 20 gives (30, 8). Unmatched patterns with [0] = 0 give (0, 0).
	 */
	private void getModulePos(Frames frame, Sprites sprite, Models model) {

		if(sprite.modelMatrix[0] != 0) {
			// 情况一
			if (-1 == sprite.modelMatrix[0] && -1 == sprite.modelMatrix[4]){
				nXpos = sprite.modelMatrix[2] - model.w;
				nYpos = sprite.modelMatrix[5] - model.h;
			}
			else if (-1 == sprite.modelMatrix[4]){
				nXpos = sprite.modelMatrix[2];
				nYpos = sprite.modelMatrix[5] - model.h;
			}
			else if (-1 == sprite.modelMatrix[0]){
				nXpos = sprite.modelMatrix[2] - model.w;
				nYpos = sprite.modelMatrix[5];
			}
			else{
				nXpos = sprite.modelMatrix[2];
				nYpos = sprite.modelMatrix[5];
			}
		} else{
			if (-1 == sprite.modelMatrix[1]){
				if (1 == sprite.modelMatrix[3]){
					nXpos = sprite.modelMatrix[2] - model.w;
					nYpos = sprite.modelMatrix[5];
				}
				else{
					nXpos = sprite.modelMatrix[2] - model.w;
					nYpos = sprite.modelMatrix[5] - model.h;
				}
			}
			else if (1 == sprite.modelMatrix[1] && -1 == sprite.modelMatrix[3]){
				nXpos = sprite.modelMatrix[2];
				nYpos = sprite.modelMatrix[5] - model.w;
			}
			else{
				nXpos = 0;
				nYpos = 0;
			}
		}
	}
	
	/**
	 * get model from models list
	 * @description    
	 * @param id
	 * @return    
	 * @return Models
	 */
	private Models getModel(int id){
		// Linear search on id; returns null when no model has it.
		Models model;
		for(int i = 0; i < modelsList.size(); ++i){
			model = modelsList.get(i);
			if(model.id == id){
				return model;
			}
		}
		return null;
	}
	
	/**
	 * Returns the first animation whose name equals the argument, or null.
	 */
	private Animations findAnimationsByName(final String name){
		Animations animation = null, findAnimation = null;
		for(Iterator<Animations> iterator = animationsList.iterator(); iterator.hasNext(); ){
			animation = iterator.next();
			if(animation.name.equals(name)){
				findAnimation = animation;
				break;
			}
		}
		return findAnimation;
	}

	/**
	 * read string
	 * @description    
	 * @param length
	 * @return    
	 * @return String
	 */
	private String readString(int length){
		// Returns null when cursor + length is not below maxIndex - 1 or when the first pair is
		// zero. It scans 2-byte units and stops at the first 0x00 0x00 pair. Example: bytes 41 00
		// 42 00 00 00 with length 6 give strLen 4 and "AB".
		String s = null;
		if(cursorIndex + length < maxIndex - 1){
			int strLen = 0;
			try{
				// 求取字符串长度
				for(int ioff = 0; ioff < length; ioff += 2){
					if(cursorIndex + ioff + 1 > maxIndex){
						break;
					}
					if(data[cursorIndex + ioff] == 0 && data[cursorIndex + ioff + 1] == 0){
						break;
					}	
					strLen += 2;
				}
				if(strLen != 0){
					s = decodeBytes(data, cursorIndex, strLen);
				}
			} catch(Exception ex){
				ex.printStackTrace();
			}
		}
		return s;
	}
	
	/**
	 * 解析字节字符串
	 * @description    
	 * @param body
	 * @param offset
	 * @param len
	 * @return    
	 * @return String
	 */
	private String decodeBytes(byte[] body, int offset, int len) {
		// At each odd index it joins the previous byte (low) and the current byte (high) into one
		// UTF-16 code unit, so 0x41 0x00 becomes 'A'. With an odd len the last byte is ignored.
		StringBuffer buf = new StringBuffer();
		for (int ib = 0; ib < len; ib++) {
			if (ib % 2 != 0) {
				int curIndex = ib+offset;
				char c = (char) ( ( (body[curIndex-1] & 0xff) | (body[curIndex] & 0xff) << 8));
				buf.append(c);
			}
		}
		return buf.toString();
	}
	
	/**
	 * read one byte from src start from index
	 * @description    
	 * @param src
	 * @param index
	 * @return    
	 * @return byte
	 */
	private byte readByte(byte[] src, int index){
		return src[index];
	}
	
	/**
	 * read one short from src start from index
	 * @description    
	 * @param src
	 * @param index
	 * @return    
	 * @return short
	 */
	private short readShort(byte[] src, int index){
		// Little-endian signed 16-bit value: bytes 0x34 0x12 give 4660, and 0xFF 0xFF give -1.
		return (short)((src[index] & 0xff) 
				| ((src[index + 1] & 0xff) << 8));
	}
	
	/**
	 * increase cursor of data array
	 * @description    
	 * @param pos 
	 * @return void
	 */
	private void increaseCursorIndex(int pos){
		// The cursor may land exactly on maxIndex, meaning all data has been consumed.
		JTAssert.assertTrue("Cursor index out of range", cursorIndex + pos <= maxIndex);
		cursorIndex += pos;
	}
	
	/**
	 * release resource of animations 
	 * @description    
	 * @return void
	 */
	public void release(){
		// Clears the decode lists, releases every stored animation, and forgets loaded paths so
		// the same files can be decoded again. TextureResMgr then unloads every atlas.
		framesList.clear();
		modelsList.clear();
		actionsList.clear();
		for(int index = 0; index < animationsList.size(); ++index){
			animationsList.get(index).release();
		}
		animationsList.clear();
		loadedAnimationsList.clear();
		
		// 释放纹理资源
		TextureResMgr.instance().release();
	}
}
