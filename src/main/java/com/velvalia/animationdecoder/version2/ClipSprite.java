/*
 * An AndEngine Sprite that draws nothing itself and instead shows an animation, either through one
 * replacement sprite that follows its position or through a pool of CullableSprite pieces placed
 * each frame by addAnimationSprite. Each update a caller invokes a paintCartoon overload, which
 * picks the first unfinished queued temporary action, or else the current action index, and hands
 * it with the clip position to the bound Animations. After a frame's pieces are added, attachSelf
 * attaches the newly used ones, detaches unused ones and calls updateSprites, which resets the
 * per-frame count. The pool, queue and counters are shared between these calls, and paint,
 * changeAnimation, setAlpha and setVisible take a ReentrantLock around them. Collision and touch
 * tests treat the clip position as the middle-bottom of its bounds.
 */
package com.velvalia.animationdecoder.version2;

import com.velvalia.animationdecoder.tools.TimeLimitedLogic;
import com.velvalia.util.debug.JTAssert;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.andengine.engine.Engine;
import org.andengine.engine.camera.Camera;
import org.andengine.entity.IEntity;
import org.andengine.entity.primitive.Line;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.shape.IShape;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.algorithm.collision.RectangularShapeCollisionChecker;

/**
 * ClipSprite used for draw animation.
 * Clip will use the animations given.
 * The coordinates of this clip is base on middle-bottom of the image in the clip.
 * 
 * <p>A clip can only use one animations, and will make a copy of the texture region
 * of animations given.</p>
 *
 */
public class ClipSprite extends Sprite {
	
    /**
     * Derived layers: highest base 300, higher than base 200, second 10,000,000, third 20,000,000
     * and always-top 30,000,000, leaving room for a piece offset of zIndex + i.
     */
    public static final int Z_INDEX_FACTOR_NUMBER = 100;
    public static final int Z_INDEX_HIGHEST_BASE_LAYER_NUMBER = Z_INDEX_FACTOR_NUMBER * 3;
    public static final int Z_INDEX_HIGHER_THAN_BASE_NUMBER = Z_INDEX_FACTOR_NUMBER * 2;
    public static final int Z_INDEX_LAYER_SECOND = Z_INDEX_FACTOR_NUMBER * 100000;
    public static final int Z_INDEX_LAYER_THIRD = Z_INDEX_FACTOR_NUMBER * 200000;
    public static final int Z_INDEX_ALWAYS_TOP = Z_INDEX_LAYER_THIRD + Z_INDEX_LAYER_SECOND;
    
    /**
     * Result codes of collidesWithOthers; 3 is returned when both a collision rect and an attack
     * rect were hit.
     */
    public static final int TYPE_COLLIDE_NO = 0;
    public static final int TYPE_COLLIDE_COLLISION_ONLY = 1;
    public static final int TYPE_COLLIDE_ATTACK_ONLY = 2;
    public static final int TYPE_COLLIDE_ATTACK_AND_COLLISION = 3;

    /**
     * Kept in radians. It is converted to degrees (rotation / PI * 180) when applied to
     * animatedSprite or a single-piece frame, so PI / 2 becomes 90.
     */
    private float rotation;
    /**
     * Number of pool slots filled so far in the current frame. addAnimationSprite increments it,
     * and updateSprites moves it into spriteLastCount and resets it to 0.
     */
    private int spriteCount = 0;
    private int spriteLastCount = 0;
    private int actionIndex = 0;
    private boolean isStop = true;
    /**
     * -1 marks no recorded position, so onManagedUpdate skips the shift. A real coordinate of
     * exactly -1 is also read as unrecorded.
     */
    private float lastX = -1;
	private float lastY = -1;
	private int srcAnchor = 0; // default
	private int targetAnchor = 0; // default
	/**
	 * Pending temporary actions. Entries stay in the list while playing and are removed only once
	 * marked done, on a later pick.
	 */
	private List<TempAnimationQueue> queueList = new ArrayList<TempAnimationQueue>();
	private TempAnimationQueue currentQueue;
	/**
	 * A deferred clear request, honoured at the start of the next locked paint so the queue is not
	 * emptied in the middle of one.
	 */
	private boolean isClearQueue = false;
	/**
	 * Applied to every piece at the moment it is placed in addAnimationSprite.
	 */
	protected boolean isVisible = true;
	protected float alpha = 1;
	/**
	 * Held until restoreVisible or restoreAlpha copies them into isVisible and alpha.
	 */
	private boolean mStoredVisible = true;
	private float mStoredAlpha = 1;
	private ReentrantLock lock = new ReentrantLock();
	private Rectangle touchArea;
	/**
	 * Pixels added on each side of the bounds when testing touches in contains.
	 */
	private int extendTouchableAreaHorizontal = 5;
	private int extendTouchableAreaVertical = 5;
    
    // Run speed properties
    private int currentAnimationFPS = 30;
    /**
     * Accumulates getFrameTakenTime until it reaches one frame period of currentAnimationFPS.
     */
    private long currentElapseTime = 0;
    
    // re-set Z-index properties
    private boolean isNeedResetZIndex = false;
    /**
     * Defaults to true, so the z-index is reapplied on every locked paint until this is switched
     * off.
     */
    private boolean isForceResetZIndex = true;
    private int zIndex = 0;
    
    // Run render properties
    private List<CullableSprite> spritesList;
    /**
     * Pieces from the previous animation kept on screen after changeAnimation with
     * isRemainLastFrame. They are disposed on the next such change or detached by detachSelf.
     */
    private List<CullableSprite> remainsList = new ArrayList<CullableSprite>();
    private Animations bindedAnimation;
    private List<Line> lastLinePool = new ArrayList<Line>();
    
    private Sprite animatedSprite; // Sprite used instead of the clipped sprites.
    
    private VertexBufferObjectManager vertexBufferObjectManager;
    private Animations changedAnimation;
    private ITextureRegion iTextureRegion;
    private ChangedAnimationListener changedAnimationListener;
    private SequenceIndexListener sequenceIndexListener;
    
    /**
     * Static, so every ClipSprite shares it. It is created on the first collidesWithOthers call
     * and repositioned before each test.
     */
    private static Rectangle collidesRect;
    
    /**
     * Replacement-sprite mode: no pool and no bound animation, so the first branch of the private
     * paintCartoon moves animatedSprite. The animation only supplies a texture region to the
     * superclass, and iTextureRegion stays null.
     */
    public ClipSprite(float pX, float pY, float pWidth, float pHeight,
            Animations animation, Sprite animatedSprite, VertexBufferObjectManager pVertexBufferObjectManager) {
        super(pX, pY, pWidth, pHeight, animation.getTextureRegion(), pVertexBufferObjectManager);
        this.vertexBufferObjectManager = pVertexBufferObjectManager;
        this.spritesList = null;
        this.bindedAnimation = null;
        this.animatedSprite = animatedSprite;
        touchArea = new Rectangle(pX, pY, pWidth, pHeight, pVertexBufferObjectManager);
    }

    /**
     * Piece mode: binds the animation and registers this clip with it. The texture region is kept
     * as the deep-copy source when the bound animation later has none.
     */
    public ClipSprite(float pX, float pY, float pWidth, float pHeight,
            Animations animation, VertexBufferObjectManager pVertexBufferObjectManager) {
        super(pX, pY, pWidth, pHeight, animation.getTextureRegion(), pVertexBufferObjectManager);
        this.vertexBufferObjectManager = pVertexBufferObjectManager;
        this.iTextureRegion = animation.getTextureRegion();
        
        this.spritesList = new ArrayList<CullableSprite>();
        this.bindedAnimation = animation;
        this.bindedAnimation.setClipSprite(this);
        touchArea = new Rectangle(pX, pY, pWidth, pHeight, pVertexBufferObjectManager);
    }
    
    public void setSequenceIndexListener(SequenceIndexListener lis) {
        this.sequenceIndexListener = lis;
    }
    
    public void setChangedAnimationListener(ChangedAnimationListener lis) {
        this.changedAnimationListener = lis;
    }
    
    /**
     * Same as the four-argument form with isRemainLastFrame false.
     */
    public void changeAnimation(Engine engine, final Animations replacement, ChangedAnimationListener lis) {
        changeAnimation(engine, replacement, false, lis);
    }
    
    /**
     * The swap is posted to the engine update thread, so it runs later and not inside this call.
     * The queue clear is only requested here and takes effect on the next paint, while playback
     * restarts immediately. The old animation is released, the counters are reset and a fresh pool
     * is created. Any replacement sprite is disposed, so the clip continues in piece mode with the
     * new animation.
     */
    public void changeAnimation(Engine engine, final Animations replacement,
            final boolean isRemainLastFrame, ChangedAnimationListener lis) {
        this.changedAnimationListener = lis;
        engine.runOnUpdateThread(new Runnable() {

            @Override
            public void run() {
            	lock.lock();
                clearQueue();
                startAnimation(); // start new animations
                if (spritesList != null) {
                    // The first spriteLastCount pieces were drawn in the last frame; they move to
                    // remainsList and stay on screen, and only the rest are detached and disposed.
                    if (isRemainLastFrame) {
                        for (int i = 0; i < remainsList.size(); i++) {
                            remainsList.get(i).detachSelf();
                            remainsList.get(i).dispose();
                        }
                        remainsList.clear();
                        for (int i = 0; i < spriteLastCount; i++) {
                            remainsList.add(spritesList.get(i));
                        }
                        for (int i = spriteLastCount; i < spritesList.size(); i++) {
                            spritesList.get(i).detachSelf();
                            spritesList.get(i).dispose();
                        }
                    } else {
                        // Only slots from spriteCount onward are detached and disposed here. The
                        // list itself is replaced below.
                        for (int i = spriteCount; i < spritesList.size(); i++) {
                            spritesList.get(i).detachSelf();
                            spritesList.get(i).dispose();
                        }
                    }
                    if (bindedAnimation != null) {
                        bindedAnimation.release();
                    }
                    spriteCount = 0;
                    spriteLastCount = 0;
                    spritesList = new ArrayList<CullableSprite>();
                } else {
                    spritesList = new ArrayList<CullableSprite>();
                }
                if (animatedSprite != null) {
                	animatedSprite.detachSelf();
                	animatedSprite.dispose();
                	animatedSprite = null;
                }
                bindedAnimation = replacement;
                bindedAnimation.setClipSprite(ClipSprite.this);
                lock.unlock();
            }});
    }
    
    /**
     * insert specify animation, and play it repeat times.
     * @param insertActionIndex
     * @param insertTimes >= 0, 0 will ignore.
     */
    public void postCartoonOperationToQueue(int insertActionIndex,
            int insertTimes) {
    	// Non-negative counts pass the assert. A count of 0 is then silently dropped by the
    	// three-argument overload.
    	JTAssert.assertTrue("InsertTimes must >= 0.", insertTimes >= 0);
    	postCartoonOperationToQueue(insertActionIndex, insertTimes, null);
    }

    /**
     * insert specify animation, and play it repeat times.
     * @param insertActionIndex
     * @param insertTimes >= 0, 0 will ignore.
     * @param afterRunnable
     */
    public void postCartoonOperationToQueue(int insertActionIndex,
            int insertTimes, Runnable afterRunnable) {
        // A count-limited entry. insertPeriod stays 0, so the period check in paint never ends it
        // and only completions do. Calling with an int count selects this overload, while a float
        // literal such as 2f selects the period version.
        TempAnimationQueue queue = new TempAnimationQueue();
        queue.insertActionIndex = insertActionIndex;
        queue.insertTimes = insertTimes;
        queue.runnable = afterRunnable;
        if (insertTimes != 0) {
        	queueList.add(queue);
        }
    }
    
    /**
     * Insert specify animation, and play it for specify period.
     * @param insertActionIndex
     * @param insertPeriod > 0, otherwise will ignore.
     */
    public void postCartoonOperationToQueue(int insertActionIndex,
            float insertPeriod, Runnable afterRunnable) {
        // A time-limited entry, decremented by pSecondsElapsed on each paint. For example, 1.5
        // with 0.5-second updates ends on the third paint. insertTimes stays 0, so completions
        // never end it.
        TempAnimationQueue queue = new TempAnimationQueue();
    	queue.insertActionIndex = insertActionIndex;
    	queue.insertPeriod = insertPeriod;
    	queue.runnable = afterRunnable;
        if (insertPeriod > 0) {
        	queueList.add(queue);
        }
    }
    
    public void paintCartoon(IEntity scene, int actionIndex, float pSecondsElapsed) {
    	paintCartoon(scene, actionIndex, false, pSecondsElapsed);
    }

    /**
     * Two modes. With a replacement sprite it is only positioned, rotated and z-indexed. Otherwise
     * the queued or requested action is painted through the bound animation while the lock is
     * held. Nothing happens while stopped.
     */
    private void paintCartoon(IEntity scene, int actionIndex,
            boolean isSmoothyMove, float pSecondsElapsed) {
    	JTAssert.assertTrue("Scene is null.", scene != null);
        if (!isStop && animatedSprite != null) {
        	animatedSprite.setX(getX());
        	animatedSprite.setY(getY());
        	if (animatedSprite.getParent() == null) {
        		scene.attachChild(animatedSprite);
            }
        	animatedSprite.setRotationCenter(animatedSprite.getWidth() / 2, animatedSprite.getHeight() / 2);
            // Degrees from the radian field, for example PI becomes 180.
            final float ANGLE = (float) (rotation / Math.PI * 180.0);

        	animatedSprite.setRotation(ANGLE);
            if (isNeedResetZIndex || isForceResetZIndex) {
            	animatedSprite.setZIndex(zIndex);
                isNeedResetZIndex = false;
            }
        } else if (!isStop && (bindedAnimation != null && actionIndex != -1 ||
                    animatedSprite != null)) {
            lock.lock();
            if (isClearQueue) {
            	clearQueueList();
            }
        	// Always inspects index 0. A done entry is removed and index goes back to -1, then to
        	// 0 again. The loop ends on the first unfinished entry or when the list is empty.
        	if (currentQueue == null) {
        		int index = 0;
        		while (queueList.size() > 0) {
            		currentQueue = queueList.get(index);
            		if (!currentQueue.isDone) {
            			currentQueue.isDoing = true;
            			break;
            		} else {
            			queueList.remove(index);
            			index--;
            			currentQueue = null;
            		}
            		index++;
            	}
        	}
        	boolean isActionDone;
        	// A queued action overrides the requested index. The clip position is truncated to int
        	// and passed to the bound animation, whose boolean result is treated as one completed
        	// play of the action.
        	if (currentQueue != null) {
        		isActionDone = this.bindedAnimation.paintCartoon(scene, currentQueue.insertActionIndex,
                        (int)mX, (int)mY, isSmoothyMove, pSecondsElapsed);
        	} else {
        		isActionDone = this.bindedAnimation.paintCartoon(scene, actionIndex,
                        (int)mX, (int)mY, isSmoothyMove, pSecondsElapsed);
        		if (isActionDone) {
        			// A limit of -1 means unlimited. Reaching either the play-count or the
        			// play-time limit stops the clip and fires onPlayFinish. This check runs only
        			// when no queued action is playing.
        			if (bindedAnimation.getPlayCountMax() != -1
        					&& bindedAnimation.getPlayCount() >= bindedAnimation.getPlayCountMax()
        					|| bindedAnimation.getPlayTimeMax() != -1.0F
        					&& bindedAnimation.getPlayTime() >= bindedAnimation.getPlayTimeMax()) {
        				stopAnimation();
        				if (changedAnimationListener != null) {
        					changedAnimationListener.onPlayFinish();
        				}
    				}
        		}
        	}
        	// Fired on every painted update in piece mode, not only when the index changes.
        	if (sequenceIndexListener != null) {
        		sequenceIndexListener.onPlaySequenceIndex(bindedAnimation.getCurrentSequenceIndex());
        	}
        	// Each completion counts down. With insertTimes 2 the entry ends on the second
        	// completion. Its runnable then runs on this thread while the lock is held, and the
        	// next paint picks the following entry.
        	if (isActionDone && currentQueue != null) {
                if (currentQueue.insertTimes > 0) {
                    currentQueue.insertTimes--;
                    if (currentQueue.insertTimes <= 0) {
                    	currentQueue.isDone = true;
                    	if (currentQueue.runnable != null) {
                    		currentQueue.runnable.run();
                    	}
                    	currentQueue = null;
                    }
                }
        	}
        	// Count-limited entries have insertPeriod 0 and skip this block.
        	if (currentQueue != null && currentQueue.insertPeriod > 0) {
                currentQueue.insertPeriod -= pSecondsElapsed;
                if (currentQueue.insertPeriod <= 0) {
                	currentQueue.isDone = true;
                	if (currentQueue.runnable != null) {
                		currentQueue.runnable.run();
                	}
                	currentQueue = null;
                }
        	}
            // Later pieces draw above earlier ones. zIndex 300 with three pieces gives 300, 301
            // and 302.
            if (isNeedResetZIndex || isForceResetZIndex) {
                for (int i = 0; i < spritesList.size(); i++) {
                    CullableSprite pSprite =  spritesList.get(i);
                    pSprite.setZIndex(zIndex + i);;
                }
                isNeedResetZIndex = false;
            }
            lock.unlock();
        }
    }
    
    /**
     * Clears immediately without taking the lock. clearQueue is the deferred form that paint
     * applies under the lock.
     */
    public void clearQueueList() {
    	currentQueue = null;
        queueList.clear();
        isClearQueue = false;
    }

    public void clearQueue() {
    	isClearQueue = true;
    }


    /**
     * Uses the stored action index and passes isSmoothyMove true to the bound animation.
     */
    public void paintCartoonAndSmoothyMove(IEntity scene, float pSecondsElapsed) {
        if (!isStop && (this.bindedAnimation != null && actionIndex != -1 ||
                animatedSprite != null)) {
            paintCartoon(scene, actionIndex, true, pSecondsElapsed);
        }
    }
    
    /**
     * Paint animation, using the given listener if no changed animation listener is set.
     * @param scene The scene to draw animation.
     */
    public void paintCartoon(IEntity scene,  float pSecondsElapsed, ChangedAnimationListener lis) {
        if (!isStop && (this.bindedAnimation != null && actionIndex != -1 ||
                animatedSprite != null)) {
            if (changedAnimationListener == null) {
                changedAnimationListener = lis;
            }
            JTAssert.assertTrue("Animation index is invalid.", actionIndex >= 0);
            paintCartoon(scene, actionIndex, pSecondsElapsed);
        }
    }
    
    /**
     * Paint animation for game scene.
     * @param scene The scene to draw animation.
     */
    public void paintCartoon(IEntity scene, float pSecondsElapsed) {
        if (!isStop && (this.bindedAnimation != null && actionIndex != -1 ||
                animatedSprite != null)) {
            JTAssert.assertTrue("Animation index is invalid.", actionIndex >= 0);
            paintCartoon(scene, actionIndex, pSecondsElapsed);
        }
    }
    
    /**
     * Paint animation without scene.
     */
    public void paintCartoon(float pSecondsElapsed) {
        if (!isStop && (this.bindedAnimation != null && actionIndex != -1 ||
                animatedSprite != null)) {
            JTAssert.assertTrue("Animation index is invalid.", actionIndex >= 0);
            JTAssert.assertTrue("Animation has no parents, define a parent first.", this.getParent() != null);
            paintCartoon(this.getParent(), actionIndex, pSecondsElapsed);
        }
    }
    
    /**
     * Left top is default.
     * @param anchor
     */
    public void setSourceAnimationAnchor(int anchor) {
    	this.srcAnchor = anchor;
    }
    
    /**
     * Left top is default.
     * @param anchor
     */
    public void setTargetAnimationAnchor(int anchor) {
    	this.targetAnchor = anchor;
    }
    
    private void updateSpritesPosition(float dx, float dy) {
        for (int i = 0; i < spritesList.size(); i++) {
            CullableSprite pSprite =  spritesList.get(i);
            pSprite.setX(pSprite.getX() + dx);
            pSprite.setY(pSprite.getY() + dy);
        }
    }
    
    /**
     * Pieces are attached to the scene rather than to this sprite (see attachSelf), so they are
     * shifted by the clip's movement since the last update. A move from x 100 to 110 adds 10 to
     * each piece.
     */
    @Override
    protected void onManagedUpdate(final float pSecondsElapsed) {
        super.onManagedUpdate(pSecondsElapsed);
        if (lastX != -1 && lastY != -1) {
            updateSpritesPosition(mX - lastX, mY - lastY);
        }
        lastX = mX;
    	lastY = mY;
    }
    
    /**
     * An index of -1 makes every paint guard skip piece-mode drawing.
     */
    public void setActionIndex(int index) {
        actionIndex = index;
    }
    
    public int getActionIndex() {
        return actionIndex;
    }
    
    /**
     * Start play animations
     */
    public void startAnimation() {
        this.isStop = false;
    }
    
    /**
     * Stop play animations
     */
    public void stopAnimation() {
        this.isStop = true;
    }
    
    /**
     * Resume play animations
     */
    public void resumeAnimation() {
    	this.isStop = false;
    }
    
    public void setStoredVisible(boolean pVisible) {
    	this.mStoredVisible = pVisible;
    }

    /**
     * Only the field changes, affecting pieces placed later. Pieces already placed keep their
     * state until setVisible is called.
     */
    public void restoreVisible() {
        this.isVisible = mStoredVisible;
    }
    
    public void setStoredAlpha(float pAlpha) {
        this.mStoredAlpha = pAlpha;
    }
    
    /**
     * As with restoreVisible, only pieces placed afterwards use the restored alpha.
     */
    public void restoreAlpha() {
        this.alpha = mStoredAlpha;
    }
    
    public Animations getBindedAnimations() {
        return bindedAnimation;
    }
    
    @Override
    public void setAlpha(float pAlpha) {
        super.setAlpha(pAlpha);
        lock.lock();
        this.alpha = pAlpha;
        if (spritesList != null) {
            for (int i = 0; i < spritesList.size(); i++) {
                spritesList.get(i).setAlpha(alpha);
            }
        }
        lock.unlock();
    }
    
    @Override
    public void setVisible(boolean pVisible) {
        super.setVisible(pVisible);
        lock.lock();
    	this.isVisible = pVisible;
        if (spritesList != null) {
            for (int i = 0; i < spritesList.size(); i++) {
                spritesList.get(i).setVisible(pVisible);
            }
        }
        lock.unlock();
    }
    
    @Override
    public boolean isVisible() {
        return super.isVisible();
    }
    
    /**
     * Re-indexes the pieces now instead of at the next paint. Replacement-sprite mode has no pool,
     * so only the clip itself changes here.
     */
    public void setZIndexImmediately(int pZIndex) {
        super.setZIndex(pZIndex);
        this.zIndex = pZIndex;
        if (spritesList != null) {
	        for (int i = 0; i < spritesList.size(); i++) {
	            CullableSprite pSprite =  spritesList.get(i);
	            pSprite.setZIndex(zIndex + i);
	        }
        }
    }

    @Override
    public void setZIndex(int pZIndex) {
        super.setZIndex(pZIndex);
        this.zIndex = pZIndex;
        this.isNeedResetZIndex = true;
    }
    
    /**
     * With false, re-indexing happens only after setZIndex.
     */
    public void setForceResetZIndex(boolean isForce) {
    	this.isForceResetZIndex = isForce;
    }
    
    @Override
    public void setPosition(float pX, float pY) {
        super.setPosition(pX, pY);
    }

    /**
     * @param fps <= 0 means the same speed as the game.
     */
    public void setCurrentAnimationFPS(int fps) {
        currentAnimationFPS = fps <= 0 ? -1 : fps;
    }
    
    /**
     * Returns the accumulated time when this clip is due for a frame, and 0 otherwise. At 30 fps
     * the threshold is 1000 / 30 * 1000 * 1000, about 33,333,333 units. Two 16,666,667 steps
     * therefore return 33,333,334 and restart from 0, and any excess over the threshold is not
     * carried forward.
     */
    public long isGotoNextFrame() {
    	long pElapseTime;
        // Get fps according by current animations.
        int currentFPS = currentAnimationFPS;
        if (currentFPS == -1) {
            pElapseTime = TimeLimitedLogic.instance().isGotoNextFrame();
        } else {
            currentElapseTime += TimeLimitedLogic.instance().getFrameTakenTime();
            long ELAPSE_TIME_MAX = (long) (1000f / currentFPS * 1000 * 1000);
            if (currentElapseTime >= ELAPSE_TIME_MAX) {
                pElapseTime = currentElapseTime;
                currentElapseTime = 0;
            } else {
                pElapseTime = 0;
            }
        }
        return pElapseTime;
    }
    
    /**
     * Ends a frame: only the slots used this frame are updated, and the counter is reset so the
     * next frame refills the pool from slot 0.
     */
    public void updateSprites() {
    	if (spriteCount > spritesList.size()) {
    		throw new RuntimeException("Sprites count is larger than list size.");
    	}
        for (int i = 0; i < spriteCount; i++) {
            CullableSprite pSprite = spritesList.get(i);
            pSprite.update();
        }
        spriteLastCount = spriteCount;
        spriteCount = 0;
    }
    
    /**
     * Anchor 0 leaves the display point as the piece's top-left corner.
     */
    public void addAnimationSprite(float textureX, float textureY, float clipWidth, float clipHeight,
            int trans, float scale, float dispX, float dispY) {
        addAnimationSprite(textureX, textureY,
                clipWidth, clipHeight,
                trans, scale, dispX, dispY, 0);
    }
    
    /**
     * Fills the next pool slot. spriteCount is incremented first, so spriteCount - 1 is the slot
     * index. A new slot gets its own deep copy of the texture region so each piece can show a
     * different sub-rectangle. A reused slot keeps its region and only has it reset. Width and
     * height are set before setTrans because it centres the rotation on them. Recording lastX and
     * lastY stops onManagedUpdate from shifting pieces just placed. Needs the pool created by the
     * piece-mode constructor.
     */
    public void addAnimationSprite(float textureX, float textureY, float clipWidth, float clipHeight,
            int trans, float scale, float dispX, float dispY, int anchor) {
    	CullableSprite pSprite;
        spriteCount++;
        if (spriteCount > spritesList.size()) {
            ITextureRegion copyRegion;
            if (bindedAnimation.getTextureRegion() == null) {
            	copyRegion = this.iTextureRegion.deepCopy();
            } else {
                copyRegion = bindedAnimation.getTextureRegion().deepCopy();
            }
            copyRegion.set(textureX, textureY, clipWidth, clipHeight);
            pSprite = new CullableSprite(0, 0, clipWidth, clipHeight, copyRegion, vertexBufferObjectManager);
        } else {
            pSprite = spritesList.get(spriteCount - 1);
            pSprite.getTextureRegion().set(textureX, textureY, clipWidth, clipHeight);
            pSprite.setWidth(clipWidth);
            pSprite.setHeight(clipHeight);
        	pSprite.setRotation(0);
        }
        setTrans(pSprite, trans);// 1.set rotation and flip
        fixPosition(pSprite, trans, dispX, dispY, anchor);// 2.set position
        pSprite.setScale(scale);// 3.set scale
        appendToList(pSprite);
        pSprite.setVisible(isVisible);
        pSprite.setAlpha(this.alpha);
        lastX = mX;
        lastY = mY;
    }
    
    /**
     * The clip's own rotation is applied only when the frame consists of exactly one piece.
     */
    public void addAnimationFinish() {
        if (this.rotation != 0 && this.spriteCount == 1) {
            CullableSprite pSprite = spritesList.get(0);
            pSprite.setRotation((float) (rotation / Math.PI * 180.0));
        }
    }

    /**
     * Does not call the superclass, so the clip entity itself never rotates. The value is kept in
     * radians for the pieces or the replacement sprite.
     */
    @Override
    public void setRotation(float pRotation) {
        this.rotation = pRotation;
    }
    
    /**
     * For quarter turns (4 to 7) the piece is rotated about its centre, so its visible box differs
     * from the unrotated one. For a 40x20 piece, dX is -10 and dY is 10, which moves the rotated
     * 20x40 box's top-left back to the display point. Width and height are then swapped for the
     * anchor step. The anchor says which point of the visible box the display point marks: 1
     * bottom-left, 2 top-right, 3 bottom-right, 4 top-centre, 5 bottom-centre, 7 centre, 8
     * left-middle, 9 right-middle. Other values, such as 0 and 6, keep top-left.
     */
    private void fixPosition(CullableSprite pSprite, int trans,
            float dispX, float dispY, int anchor) {
        float _realWidth = pSprite.getWidth();
        float _realHeight = pSprite.getHeight();
        float dX = 0;
        float dY = 0;
        switch (trans) {
        case 4:
        case 5:
        case 6:
        case 7:// rotated by 90 or 270 degrees, width and height swap
            dX = -(_realWidth - _realHeight) / 2;
            dY = (_realWidth - _realHeight) / 2;
            float tempWidth = _realHeight;
            _realHeight = _realWidth;
            _realWidth = tempWidth;
            break;
        }
        pSprite.setX(dispX + dX);
        pSprite.setY(dispY + dY);
        switch (anchor) {
        case 1:
            pSprite.setY(pSprite.getY() - _realHeight);
            break;
        case 2:
            pSprite.setX(pSprite.getX() - _realWidth);
            break;
        case 3:
            pSprite.setX(pSprite.getX() - _realWidth);
            pSprite.setY(pSprite.getY() - _realHeight);
            break;
        case 4:
            pSprite.setX(pSprite.getX() - _realWidth / 2);
            break;
        case 5:
            pSprite.setX(pSprite.getX() - _realWidth / 2);
            pSprite.setY(pSprite.getY() - _realHeight);
            break;
        case 7:
            pSprite.setX(pSprite.getX() - _realWidth / 2);
            pSprite.setY(pSprite.getY() - _realHeight / 2);
            break;
        case 8:
            pSprite.setY(pSprite.getY() - _realHeight / 2);
            break;
        case 9:
            pSprite.setX(pSprite.getX() - _realWidth);
            pSprite.setY(pSprite.getY() - _realHeight / 2);
            break;
        }
    }
    
    /**
     * Rotation and flips are reset first because pooled pieces keep the state of their previous
     * use. Rotating about the centre matches the offsets fixPosition assumes.
     */
    private void setTrans(CullableSprite pSprite, int trans) {
        pSprite.setRotation(0);
        pSprite.setFlipped(false, false);
        pSprite.setRotationCenter(pSprite.getWidth() / 2, pSprite.getHeight() / 2);
        switch (trans) {
        case 1:
            pSprite.setFlippedVertical(true);
            break;
        case 2:
            pSprite.setFlippedHorizontal(true);
            break;
        case 3:
            pSprite.setRotation(180);
            break;
        case 4:
            pSprite.setFlippedHorizontal(true);
            pSprite.setRotation(270);
            break;
        case 5:
            pSprite.setRotation(90);
            break;
        case 6:
            pSprite.setRotation(270);
            break;
        case 7:
            pSprite.setFlippedHorizontal(true);
            pSprite.setRotation(90);
            break;
        }
    }
    
    @Override
    public boolean detachSelf() {
    	this.stopAnimation();
    	if (this.animatedSprite != null) {
    		boolean result = this.animatedSprite.detachSelf();
    		return result;
    	} else {
    		if (spritesList != null) {
                for (int i = 0; i < spritesList.size(); i++) {
                    spritesList.get(i).detachSelf();
                }
            }
            if (remainsList != null) {
                for (int i = 0; i < remainsList.size(); i++) {
                    remainsList.get(i).detachSelf();
                }
            }
            if (spritesList != null) {
                spritesList.clear();
            }
            spriteCount = 0;
            spriteLastCount = 0;
            if (remainsList != null) {
                remainsList.clear();
            }
            return super.detachSelf();
    	}
    }
    
    /**
     * Call after a frame's addAnimationSprite calls. Slots from spriteCount onward were not used
     * this frame and are removed. Slots below spriteLastCount are already attached from the last
     * frame, so only the range between the two counts is added. With 2 last and 4 now, slots 2 and
     * 3 are attached; with 5 last and 3 now, slots 3 and 4 are detached and nothing is attached.
     */
    protected boolean attachSelf(IEntity scene) {
        if (scene == null || spritesList == null || spriteCount > spritesList.size()) {
            return false;
        } else {
            // for the old invisible sprites, detach them.
            for (int i = spriteCount; i < spritesList.size(); i++) {
                scene.detachChild(spritesList.get(i));
            }
            for (int i = spriteLastCount; i < spriteCount; i++) {
                scene.attachChild(spritesList.get(i));
            }
            this.updateSprites();
            return true;
        }
    }
    
    @Override
    public void reset() {
        if (bindedAnimation != null) {
            bindedAnimation.reset();
        }
    }
    
    /**
     * Pass the sprite to collides, returns the type of collide.
     * This is a not very accurate way, as bounds is not same as the real shape.
     * If has not rects, will use the overall bounds.
     * @param pOtherShape the shape that will be collide.
     * @return the type of collide, {@link ClipSprite} for detail.
     */
    public int collidesWithOthers(IShape pOtherShape) {
    	if (collidesRect == null) {
    		collidesRect = new Rectangle(mX - mWidth / 2, mY - mHeight, mWidth, mHeight,
                    this.getVertexBufferObjectManager());
    	}
        boolean isCollideByCollision = false;
        boolean isCollideByAttack = false;
        int collideType = TYPE_COLLIDE_NO;
        if (bindedAnimation == null) {
        	collideType = TYPE_COLLIDE_NO;
        } else {
        	ActionRectAtlas currentRects = bindedAnimation.getCurrentRects();
        	if (currentRects != null) {
        		for (int i = 0; i < currentRects.rectsList.size(); i++) {
        			ActionRectAtlas.ActionRect pRect = currentRects.rectsList.get(i);
        			float l = this.getX() + pRect.left;
        			float t = this.getY() + pRect.top;
        			float r = this.getX() + pRect.right;
        			float b = this.getY() + pRect.bottom;
        			collidesRect.setX(l);
        			collidesRect.setY(t);
        			collidesRect.setWidth(r - l);
        			collidesRect.setHeight(b - t);
        			if (pOtherShape.collidesWith(collidesRect)) {
        				// rect type 0 is collision, 1 is attack
        				if (pRect.type == 0) {
        					isCollideByCollision = true;
        				} else if (pRect.type == 1) {
        					isCollideByAttack = true;
        				}
        			}
        		}
        	} else {
        		collidesRect.setX(mX - mWidth / 2);
        		collidesRect.setY(mY - mHeight);
        		collidesRect.setWidth(mWidth);
        		collidesRect.setHeight(mHeight);
        		if (pOtherShape.collidesWith(collidesRect)) {
        			isCollideByCollision = true;
        		}
        	}
            if (isCollideByCollision && !isCollideByAttack) {
            	collideType = TYPE_COLLIDE_COLLISION_ONLY;
            } else if (!isCollideByCollision && isCollideByAttack) {
            	collideType = TYPE_COLLIDE_ATTACK_ONLY;
            } else if (isCollideByCollision && isCollideByAttack) {
            	collideType = TYPE_COLLIDE_ATTACK_AND_COLLISION;
            }
        }
        return collideType;
    }
    
    private void drawRects(IEntity scene) {
        if (AnimationDecoder.isShowRectBounds) {
        	Line pLine;
            for (int i = 0; i < lastLinePool.size(); i++) {
                scene.detachChild(lastLinePool.get(i));
            }
            lastLinePool.clear();
        	ActionRectAtlas currentRects = bindedAnimation.getCurrentRects();
        	if (currentRects != null) {
        		for (int i = 0; i < currentRects.rectsList.size(); i++) {
        			float l = this.getX() + currentRects.rectsList.get(i).left;
        			float t = this.getY() + currentRects.rectsList.get(i).top;
        			float r = this.getX() + currentRects.rectsList.get(i).right;
        			float b = this.getY() + currentRects.rectsList.get(i).bottom;
        			pLine = new Line(l, t, l, b, this.getVertexBufferObjectManager());
        			scene.attachChild(pLine);
        			lastLinePool.add(pLine);
        			pLine = new Line(l, t, r, t, this.getVertexBufferObjectManager());
        			scene.attachChild(pLine);
        			lastLinePool.add(pLine);
        			pLine = new Line(r, t, r, b, this.getVertexBufferObjectManager());
        			scene.attachChild(pLine);
        			lastLinePool.add(pLine);
        			pLine = new Line(l, b, r, b, this.getVertexBufferObjectManager());
        			scene.attachChild(pLine);
        			lastLinePool.add(pLine);
        		}
        	} else {
    			float l = this.getX() - mWidth / 2;
    			float t = this.getY() - mHeight;
    			float r = this.getX() + mWidth / 2;
    			float b = this.getY();
    			pLine = new Line(l, t, l, b, this.getVertexBufferObjectManager());
    			scene.attachChild(pLine);
    			lastLinePool.add(pLine);
    			pLine = new Line(l, t, r, t, this.getVertexBufferObjectManager());
    			scene.attachChild(pLine);
    			lastLinePool.add(pLine);
    			pLine = new Line(r, t, r, b, this.getVertexBufferObjectManager());
    			scene.attachChild(pLine);
    			lastLinePool.add(pLine);
    			pLine = new Line(l, b, r, b, this.getVertexBufferObjectManager());
    			scene.attachChild(pLine);
    			lastLinePool.add(pLine);
        	}
        }
    }

    /**
     * Only a slot beyond the current pool size is new. Reused slots are already in the list.
     */
    private void appendToList(CullableSprite pSprite) {
        if (spriteCount > spritesList.size()) {
            spritesList.add(pSprite);
        }
    }

    /**
     * Stops playback, releases the animation and disposes this sprite, but leaves the pieces and
     * the replacement sprite alone. releaseFromUpdateThread also disposes those.
     */
    public void release() {
    	stopAnimation();
        if (this.bindedAnimation != null) {
            this.bindedAnimation.release();
            this.bindedAnimation = null;
        }
        queueList.clear();
        iTextureRegion = null;
        vertexBufferObjectManager = null;
    	if (!isDisposed()) {
    		dispose();
    	}
    }
    
    /**
     * Release is safe only have to invoke it from update-thread.
     */
    public void releaseFromUpdateThread() {
        release();
    	if (spritesList != null) {
            for (int i = 0; i < spritesList.size(); i++) {
            	spritesList.get(i).detachSelf();
            	spritesList.get(i).dispose();
            }
        }
    	if (this.animatedSprite != null) {
    		this.animatedSprite.detachSelf();
    		this.animatedSprite.dispose();
    		this.animatedSprite = null;
    	}
    }
    
    public void setExtendTouchArea(int horizontal, int vertical) {
    	extendTouchableAreaHorizontal = horizontal;
    	extendTouchableAreaVertical = vertical;
    }
    
    @Override
    protected void preDraw(final GLState pGLState, final Camera pCamera) {
    	
    }

    @Override
    protected void draw(final GLState pGLState, final Camera pCamera) {
    	
    }
    
    @Override
    protected void postDraw(final GLState pGLState, final Camera pCamera) {
        
    }
    
    @Override
    public boolean contains(float pX, float pY) {
        touchArea.setX(mX - extendTouchableAreaHorizontal);
        touchArea.setY(mY - extendTouchableAreaVertical);
        touchArea.setWidth(mWidth + extendTouchableAreaHorizontal * 2);
        touchArea.setHeight(mHeight + extendTouchableAreaVertical * 2);
    	return RectangularShapeCollisionChecker.checkContains(touchArea,
    			pX + mWidth / 2, pY + mHeight);
    }
    
    public Rectangle getTouchArea() {
        return touchArea;
    }
    
    /**
     * One temporary action, ended either by insertTimes completions or by insertPeriod seconds,
     * whichever was set when it was posted.
     */
    protected class TempAnimationQueue {
        int insertActionIndex;
        int insertTimes;
        float insertPeriod;
        Runnable runnable;
        boolean isDoing = false;
        boolean isDone = false;
    }
    
    // ===========================================================
    // Inner and Anonymous Classes
    // ===========================================================
    
    public interface ChangedAnimationListener {
        void onPlayFinish();
    }
    
    /**
     * Receives the bound animation's current sequence index on every piece-mode paint.
     */
    public interface SequenceIndexListener {
    	void onPlaySequenceIndex(int sequneceIndex);
    }

}
