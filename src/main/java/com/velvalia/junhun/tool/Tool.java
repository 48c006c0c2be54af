/*
 * Static helpers for an AndEngine scene: random index picks, the angle between two points, an
 * endless scale pulse on an entity, and drawing an integer as a row of digit sprites. Every
 * number-drawing method follows the same path: clamp to numberMax, throw away the old digit
 * sprites held in the caller's array or list, count the digits, then build one sprite per digit
 * from the least significant digit up and attach it to the parent. All of them except the one-time
 * variant post this work to the engine's update thread, so the caller's container changes only
 * after the call returns. The pulse is made of two modifier methods that register each other in
 * turn until the entity's modifiers are cleared.
 */
package com.velvalia.junhun.tool;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.andengine.engine.Engine;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.util.modifier.IModifier;

public class Tool {
	private static Random rd = new Random();
	
	/**
	 * Returns radians from atan2(dx, fromY - toY). It is 0 when the target has a smaller y at the
	 * same x, π/2 when the target has a larger x at the same y, and -π/2 when it has a smaller x
	 * at the same y.
	 */
	public static float measureAngle(float fromX,float fromY,float toX,float toY) {
		float deltaX = toX - fromX;
		float deltaY = fromY - toY;
		return (float) Math.atan2(deltaX, deltaY);
	}
	
	/**
	 * Returns getLength distinct values taken from 0..length-1 in shuffled order; getLength must
	 * not exceed length, or the arraycopy throws.
	 */
	public static int[] getArrayFromArrays(int length,int getLength) {
		int[] over = new int[length];
		int num,buf;
		for(int i=0;i<over.length;i++) {
			over[i] = i;
		}
		// Only the first half of the positions is shuffled, because only those can end up in the
		// result when getLength ≤ length/2. Each position i swaps with a random later index in
		// [i+1, length). For length 6, i runs 0..2 and i=0 swaps with one of 1..5.
		for(int i=0;i<over.length>>1;i++) {
			num = getRandom(i+1, over.length);
			buf = over[i];
			over[i] = over[num];
			over[num] = buf;
		}
		int[] result = new int[getLength];
		System.arraycopy(over,0,result, 0, result.length);
		return result;
	}
	
	public static int getRandom(int min,int max) {
		// Returns a value in [min, max), and returns min when the two bounds are equal;
		// getRandom(3, 7) yields 3, 4, 5 or 6.
		return (min == max)?min:(min+ Math.abs(rd.nextInt())%(max - min));
	}
	
	/**
	 * Makes the entity visible and drops any running modifiers before starting, so repeated starts
	 * never stack two pulses on the same entity.
	 */
	public static void sacleAnimationStart(final IEntity entity,final float duration,final float startScale,final float endScale) {
		entity.setVisible(true);
		entity.clearEntityModifiers();
		entity.setScale(1);
		
		flashToSmall(entity,duration,startScale,endScale);
	}

	private static void flashToSmall(final IEntity entity,
			final float duration, final float startScale, final float endScale) {
		ScaleModifier sm = new ScaleModifier(duration, startScale, endScale,new IEntityModifier.IEntityModifierListener(){

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,
					IEntity pItem) {
				// When the shrink ends, the grow is started with the scales swapped, so the entity
				// moves back from endScale to startScale.
				flashToBig(entity,duration,endScale,startScale);
			}

			@Override
			public void onManagedUpdate(IModifier<IEntity> pModifier,
					IEntity pItem) {
			}
		});
		// Finished modifiers unregister themselves; without this, every half-cycle of the endless
		// pulse would leave one more dead modifier on the entity.
		sm.setAutoUnregisterWhenFinished(true);
		entity.registerEntityModifier(sm);
	}
	private static void flashToBig(final IEntity entity,
			final float duration, final float startScale, final float endScale) {
		ScaleModifier sm = new ScaleModifier(duration, startScale, endScale,new IEntityModifier.IEntityModifierListener(){

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,
					IEntity pItem) {
				
				// Swapping the scales back again restores the original direction, so the two
				// methods alternate until clearEntityModifiers breaks the chain.
				flashToSmall(entity,duration,endScale,startScale);
			}

			@Override
			public void onManagedUpdate(IModifier<IEntity> pModifier,
					IEntity pItem) {
			}
		});
		sm.setAutoUnregisterWhenFinished(true);
		entity.registerEntityModifier(sm);
	}

	/**
	 * Stops the pulse begun by sacleAnimationStart: clearing the modifiers removes the pending
	 * one, so no finish callback schedules the next half.
	 */
	public static void hideFlashObj(IEntity entity){
		entity.clearEntityModifiers();
		entity.setVisible(false);
	}
	
	/**
	 * Right-anchored drawing into a fixed array: opTarget must hold a non-null sprite in every
	 * slot and at least as many slots as the clamped number has digits.
	 */
	public static void drawNumber(Engine engine,IEntity parent, Sprite[] opTarget, float anchorRightTopPosX,
			float anchorRightTopPosY, float space,
			TextureRegion[] numberTextureRegions, int number, int numberMax) {
		if (opTarget == null) {
			return;
		}
		engine.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				int numberTemp2;
				// Values above numberMax are shown as numberMax, e.g. 1234 with a maximum of 999
				// draws 999.
				if (number > numberMax) {
					numberTemp2 = numberMax;
				} else {
					numberTemp2 = number;
				}
				float currWidth = numberTextureRegions[0].getWidth();
				float currHeight = numberTextureRegions[0].getHeight();
				int temp;
				// Slots past the new digit count keep sprites that were already disposed, so
				// dispose is guarded by isDisposed to avoid disposing them twice.
				for (int i = 0; i < opTarget.length; i++) {
					opTarget[i].detachSelf();
					if (!opTarget[i].isDisposed()) {
						opTarget[i].dispose();
					}
				}
				int num = 1;
				temp = numberTemp2;
				// Counts digits by integer division; zero counts as one digit, so a single "0" is
				// drawn.
				while (temp / 10 != 0) {
					num++;
					temp /= 10;
				}
				int bit;
				Sprite sp;
				for (int i = 0; i < num; i++) {
					bit = numberTemp2 % 10;
					numberTemp2 /= 10;
					sp = new Sprite(anchorRightTopPosX - currWidth
							- (space + currWidth) * i,
							anchorRightTopPosY,
							numberTextureRegions[bit].deepCopy(),
							engine.getVertexBufferObjectManager());
					// Digit i goes to opTarget[i], starting with the units digit. With anchor 100,
					// width 20, space 2 and the number 305, the sprites for 5, 0 and 3 sit at x
					// 80, 58 and 36.
					opTarget[i] = sp;
					parent.attachChild(sp);
				}
			}
		});
	}
	
	/**
	 * Works like the right-anchored list variant, but centres the whole row on
	 * anchorCenterTopPosX.
	 */
	public static void drawNumberAnchorCenterTop(Engine engine,IEntity parent, List<Sprite> opTarget,
			float anchorCenterTopPosX, float anchorRightTopPosY, float space,
			TextureRegion[] numberTextureRegions, int number, int numberMax) {
		if (opTarget == null) {
			return;
		}
		
		
		engine.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				
				int numberTemp2;
				if (number > numberMax) {
					numberTemp2 = numberMax;
				} else {
					numberTemp2 = number;
				}
				float currWidth = numberTextureRegions[0].getWidth();
				float currHeight = numberTextureRegions[0].getHeight();
				int temp;
				for (int i = 0; i < opTarget.size(); i++) {
					opTarget.get(i).detachSelf();
					opTarget.get(i).dispose();
				}
				// The list is emptied after disposal so that it holds only the sprites of the
				// current number.
				opTarget.clear();
				
				int num = 1;
				temp = numberTemp2;
				while (temp / 10 != 0) {
					num++;
					temp /= 10;
				}
				int bit;
				Sprite sp;
				for (int i = 0; i < num; i++) {
					bit = numberTemp2 % 10;
					numberTemp2 /= 10;
					// The row width is num·w + space·(num-1); the units digit starts half that
					// width right of centre, minus one width. For 3 digits, w 20, space 2 and
					// centre 100, the row is 64 wide and the x values are 112, 90 and 68, so it
					// spans 68..132.
					sp = new Sprite(anchorCenterTopPosX
							+ (num * currWidth + space * (num - 1))/2.f - currWidth
							- (space + currWidth) * i,
							anchorRightTopPosY,
							numberTextureRegions[bit].deepCopy(),
							engine.getVertexBufferObjectManager());
					opTarget.add(sp);
					parent.attachChild(sp);
				}
			}
		});
	}
	
	/**
	 * Same placement as drawNumber, but with a growable list that is cleared and refilled, so it
	 * has no slot-count precondition.
	 */
	public static void drawNumberAnchorRT(Engine engine,IEntity parent, List<Sprite> opTarget,
			float anchorRightTopPosX, float anchorRightTopPosY, float space,
			TextureRegion[] numberTextureRegions, int number, int numberMax) {
		if (opTarget == null) {
			return;
		}
		engine.runOnUpdateThread(new Runnable() {

			@Override
			public void run() {
				int numberTemp2;
				if (number > numberMax) {
					numberTemp2 = numberMax;
				} else {
					numberTemp2 = number;
				}
				float currWidth = numberTextureRegions[0].getWidth();
				float currHeight = numberTextureRegions[0].getHeight();
				int temp;
				for (int i = 0; i < opTarget.size(); i++) {
					opTarget.get(i).detachSelf();
					opTarget.get(i).dispose();
				}
				opTarget.clear();
				int num = 1;
				temp = numberTemp2;
				while (temp / 10 != 0) {
					num++;
					temp /= 10;
				}
				int bit;
				Sprite sp;
				for (int i = 0; i < num; i++) {
					bit = numberTemp2 % 10;
					numberTemp2 /= 10;
					sp = new Sprite(anchorRightTopPosX - currWidth
							- (space + currWidth) * i,
							anchorRightTopPosY,
							numberTextureRegions[bit].deepCopy(),
							engine.getVertexBufferObjectManager());
					opTarget.add(sp);
					parent.attachChild(sp);
				}
			}
		});
	}

	public static void drawNumberAnchorLT(Engine engine,IEntity parent, List<Sprite> opTarget,
			float anchorLeftTopPosX, float anchorLeftTopPosY, float space,
			TextureRegion[] numberTextureRegions, int number, int numberMax) {
		if (opTarget == null) {
			return;
		}
		engine.runOnUpdateThread(new Runnable() {

			@Override
			public void run() {
				int numberTemp2;
				if (number > numberMax) {
					numberTemp2 = numberMax;
				} else {
					numberTemp2 = number;
				}
				float currWidth = numberTextureRegions[0].getWidth();
				float currHeight = numberTextureRegions[0].getHeight();
				int temp;
				for (int i = 0; i < opTarget.size(); i++) {
					opTarget.get(i).detachSelf();
					opTarget.get(i).dispose();
				}
				opTarget.clear();
				int num = 1;
				
				temp = numberTemp2;
				while (temp / 10 != 0) {
					num++;
					temp /= 10;
				}
				int bit;
				Sprite sp;
				float numberWidth = num*(space+currWidth);
				for (int i = 0; i < num; i++) {
					bit = numberTemp2 % 10;
					numberTemp2 /= 10;
					// The units digit is placed at anchor - (space+w) and the higher digits step
					// left from there. For 3 digits, w 20, space 2 and anchor 100, the units, tens
					// and hundreds digits sit at 78, 56 and 34.
					sp = new Sprite(anchorLeftTopPosX - numberWidth
							+ (space + currWidth) * (num - 1 - i),
							anchorLeftTopPosY,
							numberTextureRegions[bit].deepCopy(),
							engine.getVertexBufferObjectManager());
					opTarget.add(sp);
					parent.attachChild(sp);
				}
			}
		});
	}
	
	/**
	 * Runs directly on the calling thread and returns a new list of the attached sprites; the
	 * caller owns the list and must detach those sprites later.
	 */
	public static List<Sprite> drawNumberOneTimeAnchorLT(Engine engine,IEntity parent,
			float anchorLeftTopPosX, float anchorLeftTopPosY, float space,
			TextureRegion[] numberTextureRegions, int number, int numberMax) {
		List<Sprite> opTarget = new ArrayList<Sprite>();
		int numberTemp2;
		if (number > numberMax) {
			numberTemp2 = numberMax;
		} else {
			numberTemp2 = number;
		}
		float currWidth = numberTextureRegions[0].getWidth();
		float currHeight = numberTextureRegions[0].getHeight();
		int temp;

		int num = 1;
		temp = numberTemp2;
		while (temp / 10 != 0) {
			num++;
			temp /= 10;
		}
		int bit;
		Sprite sp;
		float numberWidth = num*(space+currWidth);
		for (int i = 0; i < num; i++) {
			bit = numberTemp2 % 10;
			numberTemp2 /= 10;
			// The most significant digit lands on the anchor and the lower digits follow to its
			// right. For 3 digits, w 20, space 2 and anchor 100, the units, tens and hundreds
			// digits sit at 144, 122 and 100.
			sp = new Sprite(anchorLeftTopPosX + numberWidth - (currWidth + space)*(i+1),
					anchorLeftTopPosY,
					numberTextureRegions[bit].deepCopy(),
					engine.getVertexBufferObjectManager());
			opTarget.add(sp);
			parent.attachChild(sp);
		}
		return opTarget;
	}
	
	public static String intTo2BitsString(int src){
		// Left-pads a single digit with zero, so 7 becomes "07" and 12 stays "12".
		return (src<10)?"0"+src:""+src;
	}
}
