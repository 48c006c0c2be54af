/*
 * Steps through a fixed set of areas that FullCovers highlights, one area per step. initCoverMode
 * must run first: it stores the engine, builds three rectangles and creates the cover. Each
 * turnToNextCovers call moves to the next rectangle. It then queues, on the engine's update
 * thread, a job that replaces the current cover with one around that rectangle. Once all three
 * rectangles are used, it returns false. clearCovers also removes the cover on the update thread.
 */
package com.velvalia.junhun.tool;

import com.velvalia.junhun.model.FullCovers;

import java.util.ArrayList;
import java.util.List;

import org.andengine.engine.Engine;
import org.andengine.entity.IEntity;
import org.andengine.entity.primitive.Rectangle;

public class FullCoversMgr {

	private static FullCoversMgr instance = new FullCoversMgr();
	
	private Engine engine;
	private FullCovers teachModeCovers;
	
	private boolean isNeedTeach = false;
	
	private int step = 0;
	
	private List<Rectangle> stepRects = new ArrayList<Rectangle>();
	
	private FullCoversMgr(){
		
	}
	
	public static FullCoversMgr instance(){
		return instance;
	}
	
	public void initCoverMode(Engine engine){
		this.engine = engine;
		isNeedTeach = true;
		
		// Each rectangle gives the x, y, width and height of one highlighted area, in the order
		// the steps show them.
		Rectangle teachStep = new Rectangle(50,30,80,80,engine.getVertexBufferObjectManager());
		stepRects.add(teachStep);
		
		Rectangle teachStep1 = new Rectangle(150,30,80,80,engine.getVertexBufferObjectManager());
		stepRects.add(teachStep1);
		
		Rectangle teachStep2 = new Rectangle(250,130,80,80,engine.getVertexBufferObjectManager());
		stepRects.add(teachStep2);
		
		teachModeCovers = new FullCovers();
	}
	
	public boolean turnToNextCovers(final IEntity parent, final float screenWidth, final float screenHeight){
		// step advances here on the caller's thread; the queued runnable shows the step taken
		// here when it runs on the update thread.
		if((step)>=stepRects.size()){
			// step is not lowered anywhere in this class, so the sequence runs only once, and any
			// later call changes nothing.
			return false;
		}else{
			final int index = step ++;
			engine.runOnUpdateThread(new Runnable(){
				@Override
				public void run(){
					FullCoversMgr.this.teachModeCovers.clearCovers();
					FullCoversMgr.this.teachModeCovers.setCover(engine, parent, screenWidth, screenHeight, stepRects.get(index), 0.5f, 1);
				}
			});
			return true;
		}
	}
	
	public void clearCovers(){
		engine.runOnUpdateThread(new Runnable(){
			
			@Override
			public void run(){
				teachModeCovers.clearCovers();
			}
		});
	}
	
}
