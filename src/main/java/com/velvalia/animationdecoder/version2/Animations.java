package com.velvalia.animationdecoder.version2;

import com.velvalia.animationdecoder.tools.Tool;

import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.IEntity;
import org.andengine.entity.scene.Scene;
import org.andengine.opengl.texture.region.TextureRegion;

/**
 * Player of one decoded animation file. AnimationDecoder keeps one template per file and hands
 * out copies made by cloneFrom; each copy is bound to the ClipSprite that draws it.
 *
 * <p>Each paint is one animation frame: the ClipSprite paints only when its own frame rate says a
 * frame is due, so a sequence stays on screen for as many paints as its duration. A cycle ends
 * with the last paint of the action's last sequence.</p>
 */
public class Animations {
	/**
	 * Asset path without leading slash and extension, e.g. "bullet/mine".
	 */
	protected String name;
	private BitmapTextureAtlasWithName atlas;
	private TextureRegion textureRegion;
	private List<Frames> framesList;
	private List<Models> modelsList;
	private List<Actions> actionsList;
	private ClipSprite clipSprite;
	
	private int actionIndex = 0;
	private int sequenceIndex = 0;
	/**
	 * Paints the current sequence has been shown for.
	 */
	private int sequenceTicks = 0;
	/**
	 * Completed cycles and seconds played; -1 as a maximum means no limit.
	 */
	private int playCount = 0;
	private int playCountMax = -1;
	private float playTime = 0;
	private float playTimeMax = -1.0F;
	
	// position and state of the standalone API (InsertAnimationMgr)
	private int posX, posY;
	private boolean isRecyclable = false;
	
	/**
	 * Output of getModulePos for the current part.
	 */
	private int nXpos = 0, nYpos = 0;
	
	public Animations(){
	}
	
	public Animations(String fileName, BitmapTextureAtlasWithName atlas, TextureRegion region){
		this.name = fileName;
		this.atlas = atlas;
		this.textureRegion = region;
	}
	
	/**
	 * Keeps copies of the lists, since the decoder clears its current lists on release.
	 */
	public void setData(List<Frames> frames, List<Models> models, List<Actions> actions){
		this.framesList = new ArrayList<Frames>(frames);
		this.modelsList = new ArrayList<Models>(models);
		this.actionsList = new ArrayList<Actions>(actions);
	}
	
	/**
	 * Shares the read-only data, atlas and region of src; counters and limits keep their defaults.
	 */
	public void cloneFrom(Animations src){
		this.name = src.name;
		this.atlas = src.atlas;
		this.textureRegion = src.textureRegion;
		this.framesList = src.framesList;
		this.modelsList = src.modelsList;
		this.actionsList = src.actionsList;
	}
	
	public TextureRegion getTextureRegion(){
		return textureRegion;
	}
	
	public void setClipSprite(ClipSprite clip){
		this.clipSprite = clip;
	}
	
	/**
	 * Draws the current sequence of the action into the bound clip, with the parts placed
	 * relative to (x, y), and steps the action by one frame.
	 * @return true when this paint ended a cycle of the action, or the play time limit is reached
	 */
	public boolean paintCartoon(IEntity scene, int actionIndex, int x, int y, boolean isSmoothyMove, float secs){
		setActionIndex(actionIndex);
		List<Sequences> sequences = actionsList.get(actionIndex).sequencesList;
		// The sequence shown last has had its duration: go on to the next, after the last to the
		// first.
		if(sequenceTicks >= getDuration(sequences.get(sequenceIndex))){
			sequenceTicks = 0;
			sequenceIndex = (sequenceIndex + 1) % sequences.size();
		}
		Sequences sequence = sequences.get(sequenceIndex);
		if(clipSprite != null){
			Frames frame = framesList.get(sequence.frameID);
			for(Sprites sprite : frame.spritesList){
				Models model = modelsList.get(sprite.modelID);
				getModulePos(sprite, model);
				clipSprite.addAnimationSprite(model.x, model.y, model.w, model.h,
						getTrans(sprite.modelMatrix), 1, x + nXpos, y + nYpos);
			}
			clipSprite.addAnimationFinish();
			clipSprite.attachSelf(scene);
		}
		sequenceTicks++;
		playTime += secs;
		boolean isCycleDone = false;
		if(sequenceIndex == sequences.size() - 1 && sequenceTicks >= getDuration(sequence)){
			playCount++;
			isCycleDone = true;
		}
		return isCycleDone || (playTimeMax != -1.0F && playTime >= playTimeMax);
	}
	
	/**
	 * Standalone form: paints the action and position set by setActionIndex, setPosX and setPosY.
	 */
	public boolean paintCartoon(Scene scene, boolean isSmoothyMove, float secs){
		return paintCartoon(scene, actionIndex, posX, posY, isSmoothyMove, secs);
	}
	
	/**
	 * A duration below one still shows the sequence for one frame.
	 */
	private int getDuration(Sequences sequence){
		return Math.max(1, sequence.duration);
	}
	
	/**
	 * Same placement as AnimationDecoder.getModulePos: [2] and [5] are the offset, and a -1 entry
	 * makes it the far edge of the model.
	 */
	private void getModulePos(Sprites sprite, Models model){
		int[] m = sprite.modelMatrix;
		if(m[0] != 0){
			if(-1 == m[0] && -1 == m[4]){
				nXpos = m[2] - model.w;
				nYpos = m[5] - model.h;
			} else if(-1 == m[4]){
				nXpos = m[2];
				nYpos = m[5] - model.h;
			} else if(-1 == m[0]){
				nXpos = m[2] - model.w;
				nYpos = m[5];
			} else{
				nXpos = m[2];
				nYpos = m[5];
			}
		} else{
			if(-1 == m[1]){
				if(1 == m[3]){
					nXpos = m[2] - model.w;
					nYpos = m[5];
				} else{
					nXpos = m[2] - model.w;
					nYpos = m[5] - model.h;
				}
			} else if(1 == m[1] && -1 == m[3]){
				nXpos = m[2];
				nYpos = m[5] - model.w;
			} else{
				nXpos = 0;
				nYpos = 0;
			}
		}
	}
	
	/**
	 * Maps the 2x2 part of the matrix (x' = m0*x + m1*y, y' = m3*x + m4*y, y down) to a
	 * Tool.TRANS_* code.
	 */
	private int getTrans(int[] m){
		if(m[0] != 0){
			if(m[0] == 1){
				return m[4] == -1 ? Tool.TRANS_MIRROR_ROT180 : Tool.TRANS_NONE;
			}
			return m[4] == -1 ? Tool.TRANS_ROT180 : Tool.TRANS_MIRROR;
		}
		if(m[1] == -1){
			return m[3] == 1 ? Tool.TRANS_ROT90 : Tool.TRANS_MIRROR_ROT90;
		}
		return m[3] == -1 ? Tool.TRANS_ROT270 : Tool.TRANS_MIRROR_ROT270;
	}
	
	public int getPlayCount(){
		return playCount;
	}
	
	public int getPlayCountMax(){
		return playCountMax;
	}
	
	public void setPlayCountMax(int max){
		this.playCountMax = max;
	}
	
	public float getPlayTime(){
		return playTime;
	}
	
	public float getPlayTimeMax(){
		return playTimeMax;
	}
	
	/**
	 * Sets the play time limit in seconds.
	 */
	public void setPlayTime(float seconds){
		this.playTimeMax = seconds;
	}
	
	public int getCurrentSequenceIndex(){
		return sequenceIndex;
	}
	
	/**
	 * Rects of the current sequence, null without a .rect file.
	 */
	public ActionRectAtlas getCurrentRects(){
		return actionsList.get(actionIndex).sequencesList.get(sequenceIndex).rectAtlas;
	}
	
	public int getActionCount(){
		return actionsList.size();
	}
	
	/**
	 * Restarts the action from its first sequence with no cycles or time played; limits stay.
	 */
	public void reset(){
		playCount = 0;
		playTime = 0;
		sequenceIndex = 0;
		sequenceTicks = 0;
	}
	
	/**
	 * Drops the references; the shared atlas is unloaded by TextureResMgr, not here.
	 */
	public void release(){
		clipSprite = null;
		textureRegion = null;
		atlas = null;
		framesList = null;
		modelsList = null;
		actionsList = null;
	}
	
	/**
	 * Changing the action restarts it from its first sequence.
	 */
	public void setActionIndex(int index){
		if(index != actionIndex){
			actionIndex = index;
			sequenceIndex = 0;
			sequenceTicks = 0;
		}
	}
	
	public void setPosX(int x){
		this.posX = x;
	}
	
	public void setPosY(int y){
		this.posY = y;
	}
	
	public boolean isRecyclable(){
		return isRecyclable;
	}
	
	public void setRecyclable(boolean recyclable){
		this.isRecyclable = recyclable;
	}
}
