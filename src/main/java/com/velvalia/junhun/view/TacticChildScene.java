/*
 * Runs five timed battlefield "tactics" (rock rain, bombing run, single-target snipe, lightning
 * and a stunning wave) as animated overlays. It uses a black rectangle whose alpha is faded to dim
 * the view. showTactic checks the weapon stock and calls onStart, which marks the tactic as
 * playing and puts a casting sprite on the HUD. It then starts a thread that spends a charge,
 * starts a flashing cover and calls a proceed method. That method starts its own pausable worker
 * threads, which move sprites, act on the Soldier targets and end with onFinish. Workers,
 * drawTactic, pause and resume share isInPlaying, tacticObjects, effectList, modifierList and the
 * isSuspend and abortAll flags. onLoadResources must run before any tactic, because showTactic
 * uses the covers it builds.
 */
package com.velvalia.junhun.view;

import android.util.Log;

import com.velvalia.animationdecoder.version2.AnimationDecoder;
import com.velvalia.animationdecoder.version2.Animations;
import com.velvalia.animationdecoder.version2.ClipSprite;
import com.velvalia.animationdecoder.version2.ClipSprite.ChangedAnimationListener;
import com.velvalia.animationdecoder.version2.ClipSprite.SequenceIndexListener;
import com.velvalia.junhun.main.AppContext;
import com.velvalia.junhun.main.UMengData;
import com.velvalia.junhun.model.FullCovers;
import com.velvalia.junhun.model.Soldier;
import com.velvalia.junhun.model.SoundPlayingMgr;
import com.velvalia.junhun.tool.GameSpeedMgr;
import com.velvalia.junhun.tool.ModifierAction;
import com.velvalia.junhun.tool.PausableAlphaModifier;
import com.velvalia.junhun.tool.PausableMoveModifier;
import com.velvalia.junhun.tool.ScreenViberator;
import com.velvalia.junhun.tool.SuperWeaponMgr;
import com.velvalia.junhun.tool.Tool;
import com.velvalia.util.debug.JTLog;
import com.umeng.analytics.game.UMGameAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

import org.andengine.engine.Engine;
import org.andengine.engine.camera.Camera;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.IEntityModifier.IEntityModifierListener;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.atlas.bitmap.BuildableBitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.andengine.opengl.texture.atlas.buildable.builder.BlackPawnTextureAtlasBuilder;
import org.andengine.opengl.texture.atlas.buildable.builder.ITextureAtlasBuilder;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.util.color.Color;
import org.andengine.util.debug.Debug;
import org.andengine.util.modifier.IModifier;

/**
 * A rectangle as wide as the camera less 208 px and as tall as the camera; its alpha is the
 * dimming layer that the burning, bomb and snipe tactics fade in and out.
 */
public class TacticChildScene extends Rectangle
{
	/**
	 * Tactic codes used as switch keys in showTactic, onStart and missionDataMapper, and passed to
	 * SuperWeaponMgr.getCount to check the stock.
	 */
	public static final int TACTIC_TYPE_BURNING = 0;
	public static final int TACTIC_TYPE_TECH_BOMB = 1;
	public static final int TACTIC_TYPE_SNIPE = 2;
	public static final int TACTIC_TYPE_LIGHT = 3;
	public static final int TACTIC_TYPE_WAVE = 4;

	private Engine engine;
	private Camera camera;
	private Random random = new Random();
	/**
	 * When true, pausingNode returns true, so each worker returns at its next check; only
	 * onLoadResources clears it again.
	 */
	private boolean abortAll = false;

	/**
	 * Four copies of the plane region made in onLoadResources; proceedBomb picks one at random for
	 * each plane and deep-copies it again.
	 */
	private TextureRegion[] planesShadowstTextureRegions = new TextureRegion[4];
	private Sprite[] planes = new Sprite[7];
	/**
	 * Sprites of the current tactic; each proceed method swaps in an array of its own size (1 for
	 * wave and light, 2 for snipe, 10 for burning and bomb).
	 */
	private ClipSprite[] tacticObjects = new ClipSprite[50];
	private ClipSprite castingEffect;
	/**
	 * Sprites that drawTactic advances and paints; the copy-on-write list lets worker threads add
	 * and clear entries while drawTactic iterates over a snapshot.
	 */
	private List<ClipSprite> effectList = new CopyOnWriteArrayList<ClipSprite>();
	private FullCovers snipeCover;

	/**
	 * The two fades that flash chains into an endless loop until stopFlash is called.
	 */
	private PausableAlphaModifier alphaToBig;
	private PausableAlphaModifier alphaToSmall;
	private BuildableBitmapTextureAtlas otherTextureAtlas;

	private TextureRegion whiteCoversTextureRegion;
	private Sprite whiteCovers;
	private TextureRegion redCoversTextureRegion;
	private Sprite redCovers;
	private TextureRegion yellowCoversTextureRegion;
	private Sprite yellowCovers;

	/**
	 * Set in onStart, cleared in onFinish or after 180 wave ticks; while true, showTactic refuses
	 * a new tactic and the wave and light effect loops keep running.
	 */
	private boolean isInPlaying = false;
	/**
	 * The snipe thread polls until both flags are false: the first is cleared when the shot
	 * animation ends, the second when the red flash fades out.
	 */
	private boolean isPlayingAnimation = false;
	private boolean isPlayingOtherEffect = false;
	/**
	 * Written by pause and resume and read by every worker thread, so it is volatile.
	 */
	private volatile boolean isSuspend;
	/**
	 * Holds the started worker threads plus every object that waited in pausingNode;
	 * resumeAllPausedThread notifies each entry, and showTactic empties it for each new tactic.
	 */
	private List<Object> threadList = new CopyOnWriteArrayList<Object>();
	/**
	 * Every pausable modifier created during the tactic, so pause and resume can toggle all of
	 * them together.
	 */
	private List<ModifierAction> modifierList = new ArrayList<ModifierAction>();
	private Scene parentScene;
	/**
	 * Target entity for drawTactic and for the burning rocks, set on each showTactic call.
	 */
	private IEntity drawnScene;
	/**
	 * Guards the creation of castingEffect in onStart against its disposal in the update-thread
	 * task that onFinish posts.
	 */
	private ReentrantLock lock;
	private int type;
	/**
	 * Read when a fade-down ends: if set, the flash loop stops there and the flag is reset.
	 */
	private boolean isStopFlash = false;

	public int getType()
	{
		return type;
	}

	/**
	 * Converts a tactic code into a second numbering, e.g. BURNING (0) gives 2 and TECH_BOMB (1)
	 * gives 1; any unknown code gives 0.
	 */
	public static int missionDataMapper(int _type)
	{
		switch (_type)
		{
		case TacticChildScene.TACTIC_TYPE_BURNING:
			return 2;
		case TacticChildScene.TACTIC_TYPE_TECH_BOMB:
			return 1;
		case TacticChildScene.TACTIC_TYPE_SNIPE:
			return 3;
		case TacticChildScene.TACTIC_TYPE_LIGHT:
			return 4;
		case TacticChildScene.TACTIC_TYPE_WAVE:
			return 5;
		}

		return 0;
	}

	/**
	 * Thread for tactic workers; setSuspendFlag writes the scene's shared isSuspend while locked
	 * on this thread object. The Runnables pass themselves as the pausingNode monitor, not this
	 * thread.
	 */
	class PausableThread extends Thread
	{
		public synchronized void setSuspendFlag(boolean _isSuspend)
		{
			isSuspend = _isSuspend;
		}

		public PausableThread(Runnable target)
		{
			super(target);
		}
	}

	/**
	 * Builds the dimming rectangle and attaches it to attachedScene at once; parentScene is kept
	 * for the game-speed pause used by the snipe.
	 */
	public TacticChildScene(Engine engine, Scene parentScene, Camera camera,
			Scene attachedScene)
	{
		super(0, 0, camera.getWidth() - 208.0f,
				camera.getHeight(), engine.getVertexBufferObjectManager());
		this.engine = engine;
		this.camera = camera;

		// Starts black, fully transparent and hidden, with a low z-index, so it only darkens the
		// view once a tactic fades its alpha up.
		setColor(Color.BLACK);
		setAlpha(0f);
		setVisible(false);
		setZIndex(-1);

		this.parentScene = parentScene;

		attachedScene.attachChild(this);

		lock = new ReentrantLock();
	}

	/**
	 * Only raises the flag; sprites and modifiers already registered keep running until onDestroy.
	 */
	public void abortAll()
	{
		abortAll = true;
	}

	public void onLoadResources()
	{
		// Clears a previous abort so that tactics started after reloading are not ended at once.
		abortAll = false;

		// The factory's asset base path is static, so it stays "effect/" for later asset loads
		// until something changes it.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("effect/");
		otherTextureAtlas = new BuildableBitmapTextureAtlas(
				engine.getTextureManager(), 810, 1630, TextureOptions.DEFAULT);
		TextureRegion planesTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(otherTextureAtlas,
						AppContext.getGameActivityInstace(),
						"skill_bomb_plane.png");
		whiteCoversTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(otherTextureAtlas,
						AppContext.getGameActivityInstace(), "white_covers.png");
		redCoversTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(otherTextureAtlas,
						AppContext.getGameActivityInstace(),
						"red_covers.png");
		yellowCoversTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(otherTextureAtlas,
						AppContext.getGameActivityInstace(), "yellow_covers.png");

		try
		{
			// Packs the four images with 1 px border, spacing and padding; a packing failure is
			// only logged, and in that case load() is not reached.
			otherTextureAtlas
					.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(
							1, 1, 1));
			otherTextureAtlas.load();
		} catch (final ITextureAtlasBuilder.TextureAtlasBuilderException e)
		{
			Debug.e(e);
		}

		for (int i = 0; i < planesShadowstTextureRegions.length; i++)
		{
			planesShadowstTextureRegions[i] = planesTextureRegion.deepCopy();
		}

		whiteCovers = new Sprite(0, 0, whiteCoversTextureRegion,
				getVertexBufferObjectManager());
		redCovers = new Sprite(0, 0, redCoversTextureRegion,
				getVertexBufferObjectManager());
		yellowCovers = new Sprite(0, 0, yellowCoversTextureRegion,
				getVertexBufferObjectManager());

		// The covers sit on the HUD, so they stay fixed on screen while the camera moves; flash
		// shows one of them and stopFlash hides it again.
		whiteCovers.setVisible(false);
		redCovers.setVisible(false);
		yellowCovers.setVisible(false);

		AppContext.getGameActivityInstace().gameScene.getHUD()
				.attachChild(whiteCovers);
		AppContext.getGameActivityInstace().gameScene.getHUD()
				.attachChild(redCovers);
		AppContext.getGameActivityInstace().gameScene.getHUD()
				.attachChild(yellowCovers);
	}

	/**
	 * Releases every sprite and texture of the tactics; each sprite's dispose is wrapped on its
	 * own, so one failure does not stop the rest from being released.
	 */
	public void onDestroy()
	{
		if (effectList != null)
		{
			effectList.clear();
		}

		if (otherTextureAtlas != null)
		{
			otherTextureAtlas.clearTextureAtlasSources();
			otherTextureAtlas.unload();
			otherTextureAtlas = null;
		}

		if (snipeCover != null)
		{
			snipeCover.clearCovers();
			snipeCover = null;
		}
		whiteCoversTextureRegion = null;
		redCoversTextureRegion = null;
		yellowCoversTextureRegion = null;

		if (whiteCovers != null)
		{
			whiteCovers.dispose();
			whiteCovers = null;
		}

		if (redCovers != null)
		{
			redCovers.dispose();
			redCovers = null;
		}

		if (yellowCovers != null)
		{
			yellowCovers.dispose();
			yellowCovers = null;
		}

		if (planes != null)
		{
			for (int i = 0; i < planes.length; i++)
			{
				if (planes[i] != null)
				{
					try
					{
						planes[i].dispose();
					} catch (Exception e)
					{

					}
				}
			}
		}

		if (tacticObjects != null)
		{
			for (int i = 0; i < tacticObjects.length; i++)
			{
				if (tacticObjects[i] != null)
				{
					try
					{
						// Released from the update thread before dispose, and dispose is skipped
						// if the sprite is already disposed.
						tacticObjects[i].releaseFromUpdateThread();

						if (!tacticObjects[i].isDisposed())
						{
							tacticObjects[i].dispose();
						}
					} catch (Exception e)
					{
					}
				}
			}
		}

		threadList.clear();
		modifierList.clear();

		planesShadowstTextureRegions = null;
	}

	/**
	 * Does not stop the flash at once: the loop ends when the current fade-down finishes, up to
	 * 0.7 s later.
	 */
	private void stopFlash()
	{
		isStopFlash = true;
	}

	/**
	 * Pulses the entity's alpha between 0.4 and 1: 0.7 s up, then 0.7 s down, a 1.4 s cycle that
	 * repeats until stopFlash. Both fades go into modifierList so pause freezes the pulse.
	 */
	private void flash(final IEntity entity)
	{
		entity.setVisible(true);

		alphaToBig = new PausableAlphaModifier(0.7f, 0.4f, 1f,
				new IEntityModifierListener()
				{

					@Override
					public void onModifierStarted(
							IModifier<IEntity> pModifier, IEntity pItem)
					{
					}

					@Override
					public void onModifierFinished(
							IModifier<IEntity> pModifier, IEntity pItem)
					{
						// The finished fade must be reset before it is registered again, or it
						// would not run a second time.
						alphaToSmall.reset();
						pItem.registerEntityModifier(alphaToSmall);
					}

					@Override
					public void onManagedUpdate(
							IModifier<IEntity> pModifier, IEntity pItem)
					{
					}
				});

		alphaToBig.setAutoUnregisterWhenFinished(true);

		alphaToSmall = new PausableAlphaModifier(0.7f, 1f, 0.4f,
				new IEntityModifierListener()
				{

					@Override
					public void onModifierStarted(
							IModifier<IEntity> pModifier, IEntity pItem)
					{
					}

					@Override
					public void onModifierFinished(
							IModifier<IEntity> pModifier, IEntity pItem)
					{
						if (isStopFlash)
						{
							// Clearing and hiding run on the update thread, outside the modifier
							// callback that is still running.
							engine.runOnUpdateThread(new Runnable()
							{

								@Override
								public void run()
								{
									entity.clearEntityModifiers();
									entity.setVisible(false);
								}
							});

							// Reset here so the next tactic's flash is not stopped after its first
							// fade-down.
							isStopFlash = false;
						} else
						{
							alphaToBig.reset();
							pItem.registerEntityModifier(alphaToBig);
						}

					}

					@Override
					public void onManagedUpdate(
							IModifier<IEntity> pModifier, IEntity pItem)
					{
					}
				});

		alphaToSmall.setAutoUnregisterWhenFinished(true);

		// Starting at alpha 0.4 matches the fade-up's start value, so there is no jump; clearing
		// first drops any loop left from an earlier tactic.
		alphaToSmall.reset();
		alphaToBig.reset();
		entity.clearEntityModifiers();
		entity.setAlpha(0.4f);
		entity.registerEntityModifier(alphaToBig);
		modifierList.add(alphaToBig);
		modifierList.add(alphaToSmall);

	}

	/**
	 * Draws the tactic on this rectangle and ignores whether it started.
	 */
	public void showTactic(final int type, final List<?> operateTargetList)
	{
		showTactic(type, operateTargetList, this);
	}

	/**
	 * Returns false when a tactic is already playing or the stock for type is zero or less.
	 * Otherwise it returns true once the worker thread starts, even if a snipe later finds no
	 * target. Charges are spent inside the thread.
	 */
	public boolean showTactic(final int type,
			final List<?> operateTargetList, IEntity _drawnScene)
	{
		boolean isSuccess = false;

		if (!isInPlaying)
		{
			if (SuperWeaponMgr.instance().getCount(type) <= 0)
			{
				JTLog.d("Tactic", "SuperWeapon is out.");
				return false;
			}

			// Forgets the previous tactic's threads and modifiers, so pause and resume only touch
			// those of the new one.
			threadList.clear();
			modifierList.clear();

			drawnScene = _drawnScene;

			// onStart sets isInPlaying before the thread starts, so a second call returns false
			// right away.
			onStart(type);

			whiteCovers.setVisible(false);
			redCovers.setVisible(false);
			yellowCovers.setVisible(false);

			setVisible(true);

			// Each proceed method starts its own PausableThreads and returns, so this thread ends
			// early; an exception thrown during setup is only logged.
			new Thread()
			{
				public void run()
				{
					try
					{
						switch (type)
						{
						case TACTIC_TYPE_BURNING:
							SuperWeaponMgr.instance().burningCountChange(-1);
							// The same index, 0 to 4 (burning, bomb, snipe, light, wave), selects
							// the analytics item and the slot passed to
							// notifySuperWeaponStateChange.
							UMGameAgent.use(UMengData.ITEM_WEAPONS[0], 1, 0.2d);
							AppContext.getGameActivityInstace().gameScene
									.notifySuperWeaponStateChange(0,
											SuperWeaponMgr.instance()
													.getBurningCount());
							// Burning and bomb flash the red cover, wave the yellow one and light
							// the white one; the snipe has no cover flash.
							flash(redCovers);
							proceedBurning(operateTargetList);
							break;
						case TACTIC_TYPE_TECH_BOMB:
							SuperWeaponMgr.instance().bomberCountChange(-1);
							UMGameAgent.use(UMengData.ITEM_WEAPONS[1], 1, 0.2d);
							AppContext.getGameActivityInstace().gameScene
									.notifySuperWeaponStateChange(1,
											SuperWeaponMgr.instance()
													.getBomberCount());
							flash(redCovers);
							proceedBomb(operateTargetList);
							break;
						case TACTIC_TYPE_SNIPE:
							// The snipe count is only consumed once a target has been found
							proceedSnipe(operateTargetList);
							break;
						case TACTIC_TYPE_WAVE:
							SuperWeaponMgr.instance().waveCountChange(-1);
							UMGameAgent.use(UMengData.ITEM_WEAPONS[4], 1, 0.2d);
							AppContext
									.getGameActivityInstace().gameScene
									.notifySuperWeaponStateChange(4,
											SuperWeaponMgr.instance()
													.getWaveCount());
							flash(yellowCovers);
							proceedWave(operateTargetList);
							break;
						case TACTIC_TYPE_LIGHT:
							SuperWeaponMgr.instance().lightCountChange(-1);
							UMGameAgent.use(UMengData.ITEM_WEAPONS[3], 1, 0.2d);
							AppContext
									.getGameActivityInstace().gameScene
									.notifySuperWeaponStateChange(3,
											SuperWeaponMgr.instance()
													.getLightCount());
							flash(whiteCovers);
							proceedLight(operateTargetList);
							break;
						}
					} catch (Exception e)
					{
						e.printStackTrace();
						JTLog.e("", "Thread stop.");
					}
				};
			}.start();

			isSuccess = true;
		}

		return isSuccess;
	}

	/**
	 * Marks the tactic as playing and puts a new casting animation on the HUD above the button
	 * position for the type. Example: SNIPE goes to (139, 317), then the offsets below move it to
	 * (762, 363).
	 */
	private void onStart(int type)
	{
		this.type = type;

		lock.lock();

		isInPlaying = true;

		Animations castingAnimation = AnimationDecoder.instance()
				.getAnimations("effect/tactic_casting");

		castingEffect = new ClipSprite(0f, 0f, 0f, 0f, castingAnimation,
				engine.getVertexBufferObjectManager());

		castingEffect.startAnimation();

		AppContext.getGameActivityInstace().gameScene.getHUD()
				.attachChild(castingEffect);

		switch (type)
		{
		case TACTIC_TYPE_BURNING:
			castingEffect.setX(13);
			castingEffect.setY(317);
			break;
		case TACTIC_TYPE_TECH_BOMB:
			castingEffect.setX(76);
			castingEffect.setY(317);
			break;
		case TACTIC_TYPE_SNIPE:
			castingEffect.setX(139);
			castingEffect.setY(317);
			break;
		case TACTIC_TYPE_LIGHT:
			castingEffect.setX(13);
			castingEffect.setY(401);
			break;
		case TACTIC_TYPE_WAVE:
			castingEffect.setX(76);
			castingEffect.setY(401);
			break;
		}

		// The offsets apply to every type; an unknown type stays at (0, 0) and ends up at (623,
		// 46).
		castingEffect.setX(castingEffect.getX() + 623);
		castingEffect.setY(castingEffect.getY() + 46);

		lock.unlock();
	}

	/**
	 * Clears isInPlaying at once, so loops and showTactic see it right away; removing the HUD
	 * sprite is deferred to the update thread.
	 */
	private void onFinish(int type)
	{
		isInPlaying = false;

		if (castingEffect != null)
		{
			// Captured so that the task disposes this sprite and only clears the field if no new
			// tactic has replaced it in the meantime.
			final ClipSprite finishedEffect = castingEffect;
			engine.runOnUpdateThread(new Runnable()
			{

				@Override
				public void run()
				{
					lock.lock();

					finishedEffect.setVisible(false);
					effectList.remove(finishedEffect);
					finishedEffect.detachSelf();
					finishedEffect.releaseFromUpdateThread();

					if (!finishedEffect.isDisposed())
					{
						finishedEffect.dispose();
					}

					if (castingEffect == finishedEffect)
					{
						castingEffect = null;
					}

					lock.unlock();
				}
			});
		}
	}

	/**
	 * Starts the stun loop, then a thread that shows the moving wave. That thread waits until the
	 * loop ends the tactic, then stops the flash, releases the wave sprite and lets each target
	 * recover from the stun.
	 */
	private void proceedWave(final List<?> operateTargetList) throws Exception
	{
		proceedWaveEffecting(operateTargetList);

		PausableThread proceedThread = new PausableThread(new Runnable()
		{

			@Override
			public void run()
			{
				if (pausingNode(this))
				{
					return;
				}

				proceedWaveExplosion();
				// The wave's own sprites, released below even if another tactic has started since.
				final ClipSprite[] waveObjects = tacticObjects;

				SoundPlayingMgr.instance().playSound("sound_tactic_wave.mp3");

				if (pausingNode(this))
				{
					return;
				}

				try
				{
					// The effect thread clears isInPlaying after 180 ticks, about 18 s plus any
					// time spent paused.
					while (isInPlaying)
					{
						sleepSafe(100, this);
					}

					stopFlash();

					onFinish(type);

					if (pausingNode(this))
					{
						return;
					}

					engine.runOnUpdateThread(new Runnable()
					{

						@Override
						public void run()
						{
							effectList.removeAll(Arrays.asList(waveObjects));
							for (int i = 0; i < waveObjects.length; i++)
							{
								waveObjects[i].releaseFromUpdateThread();
							}

						}
					});

					// Gives the update thread a step to release the sprites before the targets
					// recover.
					sleepSafe(100, this);

					if (operateTargetList != null)
					{
						for (int i = 0; i < operateTargetList.size(); i++)
						{
							final Soldier soldier = (Soldier) operateTargetList
									.get(i);

							soldier.recoverFromStun();
						}
					}

				} catch (Exception e)
				{
					JTLog.d("Tactic", "WAVE has something wrong, but don't worry.");
				}
			}
		});

		proceedThread.start();

		threadList.add(proceedThread);
	}

	/**
	 * Builds the single wave sprite with one play per run, so each run ends and fires the listener
	 * that replays it at a new spot.
	 */
	private void proceedWaveExplosion()
	{
		if (pausingNode(this))
		{
			return;
		}

		tacticObjects = new ClipSprite[1];
		Animations animations = AnimationDecoder.instance().getAnimations(
				"effect/skill_wave");
		animations.setPlayCountMax(1);

		tacticObjects[0] = new ClipSprite(0, 0, 0, 0, animations,
				getVertexBufferObjectManager());

		// Replays the wave at a new spot while the tactic is still running
		tacticObjects[0]
				.setChangedAnimationListener(new ClipSprite.ChangedAnimationListener()
				{

					@Override
					public void onPlayFinish()
					{
						if (isInPlaying)
						{
							proceedWaveDrawAnimation();
						}
					}
				});

		if (pausingNode(this))
		{
			return;
		}

		proceedWaveDrawAnimation();

		attachChild(tacticObjects[0]);
		effectList.add(tacticObjects[0]);
	}

	/**
	 * Restarts the wave from action 0 at 30 fps at a random spot; with a width of 600, x =
	 * nextInt(400) + 100, which lies in 100..499. The width must exceed 200 and the height 150, or
	 * nextInt throws.
	 */
	private void proceedWaveDrawAnimation()
	{
		tacticObjects[0].reset();
		tacticObjects[0].setActionIndex(0);
		tacticObjects[0].setCurrentAnimationFPS(30);
		tacticObjects[0].startAnimation();
		tacticObjects[0].setX(random.nextInt((int) (getWidth() - 200)) + 100);
		tacticObjects[0].setY(random.nextInt((int) (getHeight() - 150)) + 75);
		tacticObjects[0].setZIndex(9);
	}

	/**
	 * Every 100 ms, stuns every target again and counts the tick; with a null list it only counts.
	 * Either way, the 180th tick ends the tactic.
	 */
	private void proceedWaveEffecting(final List<?> operateTargetList)
			throws Exception
	{
		PausableThread effectThread = new PausableThread(new Runnable()
		{

			@Override
			public void run()
			{
				int time = 0;
				while (isInPlaying)
				{
					sleepSafe(100, this);

					if (operateTargetList == null)
					{
						time++;

						if (time >= 180)
						{
							isInPlaying = false;
						}
						continue;
					}

					if (pausingNode(this))
					{
						return;
					}

					for (int i = 0; i < operateTargetList.size(); i++)

					{
						if (pausingNode(this))
						{
							return;
						}
						final Soldier soldier = (Soldier) operateTargetList
								.get(i);

						soldier.stun();
					}

					if (pausingNode(this))
					{
						return;
					}

					time++;

					// The wave ends after 180 ticks of 100 ms
					if (time >= 180)
					{
						isInPlaying = false;
					}
				}
			}
		});

		effectThread.start();

		threadList.add(effectThread);
	}

	/**
	 * A loop reveals hidden soldiers every 100 ms while the tactic plays, and a second thread
	 * drops 12 bolts. After the bolts it clears the drawn effects, finishes the tactic, stops the
	 * flash and turns each target's light off.
	 */
	private void proceedLight(final List<?> operateTargetList)
			throws Exception
	{
		proceedLightEffecting(operateTargetList);

		PausableThread proceedThread = new PausableThread(new Runnable()
		{

			@Override
			public void run()
			{

				proceedLightFallingAndExplosion();

				if (pausingNode(this))
				{
					return;
				}

				// Stops drawTactic from painting any bolt still in the list.
				effectList.clear();
				onFinish(type);
				stopFlash();

				try
				{
					// The 100 ms pause lets the reveal loop, which wakes every 100 ms, see
					// isInPlaying cleared before lightsOff runs.
					sleepSafe(100, this);

					if (operateTargetList != null)
					{
						for (int i = 0; i < operateTargetList.size(); i++)
						{
							final Soldier soldier = (Soldier) operateTargetList
									.get(i);

							soldier.lightsOff();
						}
					}

				} catch (Exception e)
				{
					JTLog.d("Tactic", "LIGHT has something wrong, but don't worry.");
				}

			}
		});

		proceedThread.start();

		threadList.add(proceedThread);
	}

	/**
	 * Drops 12 bolts one after another, each reusing slot 0. Each flies from (-100, -100) to a
	 * random point in 1 s, then plays its explosion. Bolts start 2475 ms apart, so the drop takes
	 * about 30 s.
	 */
	private void proceedLightFallingAndExplosion()
	{
		tacticObjects = new ClipSprite[1];

		if (pausingNode(this))
		{
			return;
		}

		for (int i = 0; i < 12; i++)
		{
			if (pausingNode(this))
			{
				return;
			}

			Animations fallAnimations = AnimationDecoder.instance()
					.getAnimations("effect/skill_light_fall");

			final Animations explosionAnimations = AnimationDecoder
					.instance().getAnimations("effect/skill_light_explosion");
			explosionAnimations.setPlayCountMax(1);

			tacticObjects[0] = new ClipSprite(0, 0, 0, 0, fallAnimations,
					getVertexBufferObjectManager());

			tacticObjects[0].setActionIndex(0);
			tacticObjects[0].setCurrentAnimationFPS(30);
			tacticObjects[0].startAnimation();

			tacticObjects[0].setX(-100);
			tacticObjects[0].setY(-100);
			tacticObjects[0].setZIndex(9);

			attachChild(tacticObjects[0]);
			effectList.add(tacticObjects[0]);

			if (pausingNode(this))
			{
				return;
			}

			// With a width of 600, destX = nextInt(400) + 150, which lies in 150..549; destY lies
			// in 70..height-331.
			final float destX = random.nextInt((int) (getWidth() - 200)) + 150;
			final float destY = random.nextInt((int) (getHeight() - 400)) + 70;

			// The angle is converted to degrees and moved into 0..360; the sprite is then turned
			// by that angle less 135 degrees around its center.
			float angle = (float) (Tool.measureAngle(-100, -100, destX, destY)
					* 180 / Math.PI);
			if (angle < 0)
			{
				angle += 360;
			}

			tacticObjects[0]
					.setRotationCenter(tacticObjects[0].getWidth() / 2,
							tacticObjects[0].getHeight() / 2);
			tacticObjects[0].setRotation(angle - 135);

			PausableMoveModifier mm = new PausableMoveModifier(1f,
					tacticObjects[0].getX(), destX, tacticObjects[0].getY(),
					destY, new IEntityModifierListener()
					{

						@Override
						public void onModifierStarted(
								IModifier<IEntity> pModifier, IEntity pItem)
						{
						}

						@Override
						public void onModifierFinished(
								IModifier<IEntity> pModifier, IEntity pItem)
						{

							// Frames 4 and 5 of the explosion are drawn at the screen center
							tacticObjects[0]
									.setSequenceIndexListener(new SequenceIndexListener()
									{

										@Override
										public void onPlaySequenceIndex(
												int sequenceIndex)
										{
											switch (sequenceIndex)
											{
											case 4:
											case 5:
												tacticObjects[0].setX(camera
														.getWidth() / 2);
												tacticObjects[0].setY(camera
														.getHeight() / 2);
												break;
											default:
												tacticObjects[0]
														.setX(destX);
												tacticObjects[0]
														.setY(destY);

												break;
											}
										}
									});

							tacticObjects[0]
									.changeAnimation(
											engine,
											explosionAnimations,
											new ChangedAnimationListener()
											{

												@Override
												public void onPlayFinish()
												{
													// The explosion is painted through effectList, so
													// clearing the list ends drawing it before the
													// sprite is detached.
													effectList.clear();
													engine.runOnUpdateThread(new Runnable()
													{

														@Override
														public void run()
														{
															tacticObjects[0]
																	.detachSelf();
															tacticObjects[0]
																	.releaseFromUpdateThread();
														}
													});

												}
											});
						}

						@Override
						public void onManagedUpdate(
								IModifier<IEntity> pModifier, IEntity pItem)
						{
						}
					});

			if (pausingNode(this))
			{
				return;
			}

			SoundPlayingMgr.instance()
					.playSound("sound_tactic_lighting_shoot.mp3");

			mm.setAutoUnregisterWhenFinished(true);
			tacticObjects[0].registerEntityModifier(mm);
			modifierList.add(mm);

			// The 1 s move has ended long before slot 0 is reassigned; the listeners read slot 0
			// at the moment they fire.
			sleepSafe(2475, this);
		}
	}

	/**
	 * While the tactic plays, calls showInvisibleSoldierByLightExplosion on every target every 100
	 * ms; a null list makes it idle until the end.
	 */
	private void proceedLightEffecting(final List<?> operateTargetList)
			throws Exception
	{
		PausableThread effectThread = new PausableThread(new Runnable()
		{

			@Override
			public void run()
			{
				while (isInPlaying)
				{
					sleepSafe(100, this);

					if (operateTargetList == null)
					{
						continue;
					}

					if (pausingNode(this))
					{
						return;
					}

					for (int i = 0; i < operateTargetList.size(); i++)
					{
						final Soldier soldier = (Soldier) operateTargetList
								.get(i);

						soldier.showInvisibleSoldierByLightExplosion();
					}
				}
			}
		});

		effectThread.start();

		threadList.add(effectThread);
	}

	/**
	 * Picks one random live target on the field. It dims the view, covers everything but the
	 * target, plays an aim and then a shot, kills the target, and restores the game speed. If no
	 * target qualifies, the tactic finishes without spending a charge.
	 */
	private void proceedSnipe(final List<?> operateTargetList)
			throws Exception
	{
		if (operateTargetList == null || operateTargetList.size() == 0)
		{
			onFinish(type);
			Log.d("Tactic", "No enemies to snipe.");
			return;
		}

		final List<Soldier> selectedTargets = new ArrayList<Soldier>();

		for (int i = 0; i < operateTargetList.size(); i++)
		{
			Soldier soldier = (Soldier) operateTargetList.get(i);
			if (soldier.isInBattleFieldAndLive())
			{
				selectedTargets.add((Soldier) operateTargetList.get(i));
			}
		}

		if (selectedTargets == null || selectedTargets.size() == 0)
		{
			Log.d("Tactic", "No selected enemies to snipe.");
			onFinish(type);
			return;
		}

		SuperWeaponMgr.instance().snipeCountChange(-1);
		UMGameAgent.use(UMengData.ITEM_WEAPONS[2], 1, 0.2d);
		AppContext.getGameActivityInstace().gameScene
				.notifySuperWeaponStateChange(2, SuperWeaponMgr.instance()
						.getSnipeCount());

		// Game speed stays paused and locked for parentScene until the snipe thread resumes and
		// unlocks it near its end.
		GameSpeedMgr.instance().pauseGameSpeedExceptTactic(parentScene);
		GameSpeedMgr.instance().lock();

		Soldier target = selectedTargets
				.get(random.nextInt(selectedTargets.size()));
		final float targetX = target.getX();
		final float targetY = target.getY();

		// Below, subtracting camera.getXMin and getYMin turns the target's world position into
		// view coordinates.
		camera.setCenter(targetX, targetY);

		PausableThread snipeThread = new PausableThread(new Runnable()
		{

			@Override
			public void run()
			{
				PausableAlphaModifier lighterModifier = new PausableAlphaModifier(
						1.2f, 0.5f, 0f);
				lighterModifier.setAutoUnregisterWhenFinished(true);

				modifierList.add(lighterModifier);

				if (pausingNode(this))
				{
					return;
				}

				PausableAlphaModifier darkerModifier = new PausableAlphaModifier(
						1.5f, 0f, 0.5f);
				darkerModifier.setAutoUnregisterWhenFinished(true);

				registerEntityModifier(darkerModifier);
				modifierList.add(darkerModifier);

				if (pausingNode(this))
				{
					return;
				}

				// Waits just past the 1.5 s darkening, then drops the rectangle's own alpha
				// because the cover takes over the dimming.
				sleepSafe(1700, this);

				setAlpha(0);

				snipeCover = new FullCovers();
				// The hole is the target's bounds grown 20 px on each side and raised a further 20
				// px. Example: a 40x60 target at (500, 300) with the camera minimum at (100, 50)
				// gives x 360, y 180, size 80x100.
				snipeCover.setCover(engine, TacticChildScene.this,
						getWidth(), getHeight(), new Rectangle(targetX
								- target.getWidth() / 2 - camera.getXMin()
								- 20,
								targetY - target.getHeight() / 2 - camera.getYMin()
										- 20 - 20, target.getWidth() + 40,
								target.getHeight() + 40,
								getVertexBufferObjectManager()), 0.5f, -1);

				tacticObjects = new ClipSprite[2];
				Animations aimAnimation = AnimationDecoder.instance()
						.getAnimations("effect/skill_snipe_aim");
				Animations shootAnimation = AnimationDecoder.instance()
						.getAnimations("effect/skill_snipe_shoot");

				aimAnimation.setPlayCountMax(1);
				shootAnimation.setPlayCountMax(1);

				isPlayingAnimation = true;
				isPlayingOtherEffect = true;

				tacticObjects[0] = new ClipSprite(0, 0, 0, 0,
						aimAnimation, getVertexBufferObjectManager());
				tacticObjects[0].setActionIndex(0);
				tacticObjects[0].setCurrentAnimationFPS(30);
				tacticObjects[0].startAnimation();
				// The aim sits 20 px above the target; the shot shares its x, sits at the vertical
				// middle of the view, and has z 10 so it draws above the aim.
				tacticObjects[0].setX(targetX - camera.getXMin());
				tacticObjects[0].setY(targetY - camera.getYMin() - 20);
				tacticObjects[0].setZIndex(9);

				tacticObjects[1] = new ClipSprite(0, 0, 0, 0,
						shootAnimation, getVertexBufferObjectManager());
				tacticObjects[1].setActionIndex(0);
				tacticObjects[1].setCurrentAnimationFPS(20);
				tacticObjects[1].startAnimation();
				tacticObjects[1].setX(targetX - camera.getXMin());
				tacticObjects[1].setY(camera.getHeight() / 2);
				tacticObjects[1].setZIndex(10);

				// Frame 5 of the shot removes the cover and flashes the screen red
				tacticObjects[1]
						.setSequenceIndexListener(new SequenceIndexListener()
						{

							@Override
							public void onPlaySequenceIndex(
									int sequenceIndex)
							{
								if (sequenceIndex == 5)
								{
									snipeCover.clearCovers();
									proceedSnipeViberateAndBecameRed();
								}
							}
						});

				if (pausingNode(this))
				{
					return;
				}

				attachChild(tacticObjects[0]);
				attachChild(tacticObjects[1]);

				// The aim's finish starts the shot, and the shot joins effectList only then, so
				// drawTactic does not advance it earlier.
				tacticObjects[0].paintCartoon(TacticChildScene.this, 0,
						new ChangedAnimationListener()
						{

							@Override
							public void onPlayFinish()
							{
								tacticObjects[1].paintCartoon(
										TacticChildScene.this, 0,
										new ChangedAnimationListener()
										{

											@Override
											public void onPlayFinish()
											{
												tacticObjects[1]
														.setVisible(false);
												isPlayingAnimation = false;
											}
										});
								effectList.add(tacticObjects[1]);
							}
						});

				effectList.add(tacticObjects[0]);

				// Polls every 100 ms until the shot animation and the red flash have both ended.
				while (isPlayingAnimation || isPlayingOtherEffect)
				{
					sleepSafe(100, this);
				}

				if (target != null)
				{
					target.dieImmediately();
				}

				// Sprites are detached and released on the update thread; the 100 ms sleep gives
				// that task a chance to run before speed resumes.
				engine.runOnUpdateThread(new Runnable()
				{

					@Override
					public void run()
					{
						effectList.clear();

						for (int i = 0; i < tacticObjects.length; i++)
						{
							tacticObjects[i].detachSelf();
							tacticObjects[i].releaseFromUpdateThread();
						}
					}
				});

				sleepSafe(100, this);

				GameSpeedMgr.instance().resumeGameSpeed(parentScene);
				GameSpeedMgr.instance().unLock();

				onFinish(type);
			}
		});

		snipeThread.start();

		threadList.add(snipeThread);

	}

	/**
	 * Turns the rectangle red at alpha 0.5 for 0.25 s, then fades it to 0 over 0.65 s, then sets
	 * it black and transparent again and clears isPlayingOtherEffect; the camera shakes at the
	 * same time.
	 */
	private void proceedSnipeViberateAndBecameRed()
	{
		setColor(Color.RED);

		final PausableAlphaModifier lessRedModifier = new PausableAlphaModifier(
				0.65f, 0.5f, 0f, new IEntityModifierListener()
				{

					@Override
					public void onModifierStarted(
							IModifier<IEntity> pModifier, IEntity pItem)
					{
					}

					@Override
					public void onModifierFinished(
							IModifier<IEntity> pModifier, IEntity pItem)
					{
						setColor(Color.BLACK);
						setAlpha(0f);
						isPlayingOtherEffect = false;
					}

					@Override
					public void onManagedUpdate(
							IModifier<IEntity> pModifier, IEntity pItem)
					{
					}
				});
		modifierList.add(lessRedModifier);
		lessRedModifier.setAutoUnregisterWhenFinished(true);

		PausableAlphaModifier moreRedModifier = new PausableAlphaModifier(
				0.25f, 0.5f, 0.5f, new IEntityModifierListener()
				{
					@Override
					public void onModifierStarted(
							IModifier<IEntity> pModifier, IEntity pItem)
					{
					}

					@Override
					public void onModifierFinished(
							IModifier<IEntity> pModifier, IEntity pItem)
					{
						registerEntityModifier(lessRedModifier);
					}

					@Override
					public void onManagedUpdate(
							IModifier<IEntity> pModifier, IEntity pItem)
					{
					}
				});
		moreRedModifier.setAutoUnregisterWhenFinished(true);
		modifierList.add(moreRedModifier);

		if (pausingNode(this))
		{
			return;
		}

		registerEntityModifier(moreRedModifier);

		ScreenViberator.instance().viberate(camera, 3.0f, 0.3f);
	}

	/**
	 * Timeline: darken 0→0.5 over 1.5 s, drop 10 rocks over about 3 s, wait 1.5 s, then fade back
	 * over 1.5 s while the flash stops. After a last 1.5 s, the rocks are released and the tactic
	 * finishes.
	 */
	private void proceedBurning(final List<?> operateTargetList)
			throws Exception
	{
		PausableThread proceedThread = new PausableThread(new Runnable()
		{

			@Override
			public void run()
			{
				try
				{
					final PausableAlphaModifier lighterModifier = new PausableAlphaModifier(
							1.5f, 0.5f, 0f);
					lighterModifier.setAutoUnregisterWhenFinished(true);
					modifierList.add(lighterModifier);

					if (pausingNode(this))
					{
						return;
					}

					PausableAlphaModifier darkerModifier = new PausableAlphaModifier(
							1.5f, 0f, 0.5f);
					darkerModifier.setAutoUnregisterWhenFinished(true);
					modifierList.add(darkerModifier);

					registerEntityModifier(darkerModifier);

					if (pausingNode(this))
					{
						return;
					}

					proceedBurningFallingAndExplosion(operateTargetList);

					if (pausingNode(this))
					{
						return;
					}

					sleepSafe(1500, this);

					if (pausingNode(this))
					{
						return;
					}

					// The fade runs on the update thread, alongside the 1.5 s sleep that follows.
					registerEntityModifier(lighterModifier);

					if (pausingNode(this))
					{
						return;
					}

					stopFlash();

					sleepSafe(1500, this);

					engine.runOnUpdateThread(new Runnable()
					{

						@Override
						public void run()
						{
							effectList.clear();

							for (int i = 0; i < tacticObjects.length; i++)
							{
								tacticObjects[i].detachSelf();
								tacticObjects[i].releaseFromUpdateThread();
							}
						}
					});

					sleepSafe(100, this);

					onFinish(type);
				} catch (Exception e)
				{
					JTLog.e("", "Thread stop.");
				}
			}
		});

		proceedThread.start();

		threadList.add(proceedThread);
	}

	/**
	 * Drops 10 rocks, one every 300 ms (3000 / 10), onto drawnScene. When a rock lands it turns
	 * into an explosion, shakes the camera and calls fireByRocks on each live target, so every
	 * target is hit once per rock.
	 */
	private void proceedBurningFallingAndExplosion(
			final List<?> operateTargetList) throws Exception
	{
		tacticObjects = new ClipSprite[10];

		// Matches this rectangle's width, so rocks start over the dimmed area.
		final int X_MAX = (int) (camera.getWidth() - 208.0f);

		for (int i = 0; i < tacticObjects.length; i++)
		{
			if (pausingNode(this))
			{
				return;
			}

			final Animations rocksAnimations = AnimationDecoder.instance()
					.getAnimations("effect/skill_burning_rocks");

			final Animations explosionAnimations = AnimationDecoder
					.instance().getAnimations("effect/skill_burning_explosion");
			explosionAnimations.setPlayCountMax(1);

			tacticObjects[i] = new ClipSprite(0, 0, 0, 0, rocksAnimations,
					engine.getVertexBufferObjectManager());

			tacticObjects[i].setActionIndex(0);
			tacticObjects[i].setCurrentAnimationFPS(30);
			tacticObjects[i].startAnimation();

			if (pausingNode(this))
			{
				return;
			}

			drawnScene.attachChild(tacticObjects[i]);

			tacticObjects[i].setX(random.nextInt(X_MAX));
			// y = nextInt(240) - 720, so each rock starts between 720 and 481 px above the top
			// edge.
			tacticObjects[i].setY(random.nextInt(240) - 720);

			float sourceX = tacticObjects[i].getX();

			// Drifts up to 150 px sideways while falling
			final float destX = sourceX
					+ 150
					* (random.nextInt(X_MAX - 100) / (float) (X_MAX - 100.0f))
					* (random.nextInt(2) == 0 ? -1 : 1);
			// Lands between y 150 and the camera height less 31; the fall lasts 1 to 2 s.
			final float destY = random
					.nextInt((int) (camera.getHeight() - 180)) + 150;
			final int INDEX = i;
			PausableMoveModifier mm = new PausableMoveModifier(
					1f + random.nextFloat(), tacticObjects[i].getX(), destX,
					tacticObjects[i].getY(), destY,
					new IEntityModifierListener()
					{

						@Override
						public void onModifierStarted(
								IModifier<IEntity> pModifier, IEntity pItem)
						{
						}

						@Override
						public void onModifierFinished(
								IModifier<IEntity> pModifier, IEntity pItem)
						{
							tacticObjects[INDEX]
									.changeAnimation(
											engine,
											explosionAnimations,
											new ChangedAnimationListener()
											{

												@Override
												public void onPlayFinish()
												{
													tacticObjects[INDEX]
															.setVisible(false);
													tacticObjects[INDEX]
															.detachSelf();
												}
											});
							// Of the 10 rocks, 0, 3, 6 and 9 play the explosion sound; the falling
							// sound below plays for rocks 2, 5 and 8.
							if (INDEX % 3 == 0)
							{
								SoundPlayingMgr.instance()
										.playSound(
												"sound_tactic_burning_explosion.mp3");
							}

							ScreenViberator.instance().viberate(camera,
									3.0f, 0.3f);

							if (operateTargetList == null
									|| operateTargetList.size() == 0)
							{
								return;
							}

							for (int i = 0; i < operateTargetList.size(); i++)
							{
								Soldier soldier = (Soldier) operateTargetList
										.get(i);

								if (soldier.isInBattleFieldAndLive())
								{
									soldier.fireByRocks();
								}
							}

						}

						@Override
						public void onManagedUpdate(
								IModifier<IEntity> pModifier, IEntity pItem)
						{
						}
					});

			mm.setAutoUnregisterWhenFinished(true);
			tacticObjects[i].registerEntityModifier(mm);
			modifierList.add(mm);

			effectList.add(tacticObjects[i]);

			if (i % 3 == 2)
			{
				SoundPlayingMgr.instance().playSound(
						"sound_tactic_burning_falling.mp3");
			}

			sleepSafe(3000 / tacticObjects.length, this);

			if (pausingNode(this))
			{
				return;
			}
		}
	}

	/**
	 * Builds seven hidden planes left of the view. Its thread darkens and re-lightens the view
	 * over 0.5 s each, and the end of the lightening launches the planes. After 1 s it runs the
	 * explosions, stops the flash, waits 0.5 s, and releases planes and explosions.
	 */
	private void proceedBomb(final List<?> operateTargetList) throws Exception
	{
		try
		{
			tacticObjects = new ClipSprite[10];

			for (int i = 0; i < planes.length; i++)
			{
				planes[i] = new Sprite(0, 0,
						planesShadowstTextureRegions[random.nextInt(4)]
								.deepCopy(), engine.getVertexBufferObjectManager());
			}

			if (pausingNode(this))
			{
				return;
			}

			for (int i = 0; i < planes.length; i++)
			{
				attachChild(planes[i]);
				planes[i].setVisible(false);
			}

			for (int i = 0; i < planes.length; i++)
			{
				// x = -width - nextInt(2/3 of the camera width), so every plane starts wholly off
				// the left edge; y lies in 10..height-91.
				planes[i].setX(-planes[i].getWidth()
						- random.nextInt((int) (camera.getWidth() * 2 / 3)));
				planes[i].setY(random.nextInt((int) (camera.getHeight() - 100)) + 10);
				planes[i].clearEntityModifiers();
			}

			if (pausingNode(this))
			{
				return;
			}

			PausableThread proceedThread = new PausableThread(new Runnable()
			{

				@Override
				public void run()
				{

					final PausableAlphaModifier lighterModifier = new PausableAlphaModifier(
							0.5f, 0.5f, 0f, new IEntityModifierListener()
							{

								@Override
								public void onModifierStarted(
										IModifier<IEntity> pModifier,
										IEntity pItem)
								{
								}

								@Override
								public void onModifierFinished(
										IModifier<IEntity> pModifier,
										IEntity pItem)
								{
									proceedBombPlanes();
								}

								@Override
								public void onManagedUpdate(
										IModifier<IEntity> pModifier,
										IEntity pItem)
								{
								}
							});
					lighterModifier.setAutoUnregisterWhenFinished(true);
					modifierList.add(lighterModifier);

					PausableAlphaModifier darkerModifier = new PausableAlphaModifier(
							0.5f, 0f, 0.5f, new IEntityModifierListener()
							{

								@Override
								public void onModifierStarted(
										IModifier<IEntity> pModifier,
										IEntity pItem)
								{
								}

								@Override
								public void onModifierFinished(
										IModifier<IEntity> pModifier,
										IEntity pItem)
								{
									registerEntityModifier(lighterModifier);
								}

								@Override
								public void onManagedUpdate(
										IModifier<IEntity> pModifier,
										IEntity pItem)
								{
								}
							});
					darkerModifier.setAutoUnregisterWhenFinished(true);
					modifierList.add(darkerModifier);
					registerEntityModifier(darkerModifier);

					if (pausingNode(this))
					{
						return;
					}

					// The 1 s sleep covers the 0.5 s darkening and 0.5 s lightening, so the bombs
					// start about when the planes take off.
					sleepSafe(1000, this);

					proceedBombExplosion(operateTargetList);

					if (pausingNode(this))
					{
						return;
					}

					stopFlash();

					sleepSafe(500, this);

					engine.runOnUpdateThread(new Runnable()
					{

						@Override
						public void run()
						{
							effectList.clear();

							for (int i = 0; i < planes.length; i++)
							{
								planes[i].detachSelf();
								planes[i].dispose();
							}

							for (int i = 0; i < tacticObjects.length; i++)
							{
								tacticObjects[i].detachSelf();
								tacticObjects[i].releaseFromUpdateThread();
							}
						}
					});

					sleepSafe(100, this);

					onFinish(type);
				}
			});

			proceedThread.start();

			threadList.add(proceedThread);

		} catch (Exception e)
		{
			JTLog.e("", "Thread stop.");
		}
	}

	/**
	 * Calls bombByBomb once on each live target, shakes the camera, and then creates 10 explosions
	 * at random view positions. It adds one to effectList every 500 ms, and drawTactic only paints
	 * sprites that are in the list.
	 */
	private void proceedBombExplosion(final List<?> operateTargetList)
	{
		if (pausingNode(this))
		{
			return;
		}

		for (int i = 0; operateTargetList != null && i < operateTargetList.size(); i++)
		{
			Soldier soldier = (Soldier) operateTargetList.get(i);

			if (soldier.isInBattleFieldAndLive())
			{
				soldier.bombByBomb();
			}
		}

		SoundPlayingMgr.instance().playSound("sound_tactic_bombing.mp3");

		final int X_MAX = (int) (camera.getWidth() - 208.0f);
		final int Y_MAX = (int) camera.getHeight();

		ScreenViberator.instance().viberate(camera, 5, 4);

		if (pausingNode(this))
		{
			return;
		}

		for (int i = 0; i < tacticObjects.length; i++)
		{
			if (pausingNode(this))
			{
				return;
			}

			Animations explosionAnimations = AnimationDecoder.instance()
					.getAnimations("effect/skill_bomb");

			tacticObjects[i] = new ClipSprite(0, 0, 0, 0,
					explosionAnimations, engine.getVertexBufferObjectManager());
			tacticObjects[i].setActionIndex(0);
			tacticObjects[i].setCurrentAnimationFPS(30);
			explosionAnimations.setPlayCountMax(1);
			tacticObjects[i].startAnimation();

			tacticObjects[i].setX(random.nextInt(X_MAX));
			tacticObjects[i].setY(random.nextInt(Y_MAX));
		}

		for (int i = 0; i < tacticObjects.length; i++)
		{
			if (pausingNode(this))
			{
				return;
			}

			effectList.add(tacticObjects[i]);

			sleepSafe(5000 / tacticObjects.length, this);
		}

	}

	/**
	 * Shows the planes; a z-index of y + 1000000 draws lower planes in front and all of them above
	 * lower-ranked siblings. Each plane flies right at a constant height in 1.2 to 2.5 s; its
	 * first finish starts one more pass.
	 */
	private void proceedBombPlanes()
	{
		for (int i = 0; i < planes.length; i++)
		{
			planes[i].setVisible(true);
			planes[i].setZIndex((int) (planes[i].getY() + 1000000));
		}

		if (pausingNode(this))
		{
			return;
		}

		SoundPlayingMgr.instance().playSound("sound_tactic_bomber_flying.mp3");

		// Each plane crosses the screen twice
		final int FLYING_COUNTER[] = new int[planes.length];

		for (int i = 0; i < planes.length; i++)
		{
			final int INDEX = i;

			PausableMoveModifier mbm = new PausableMoveModifier(
					1.2f + random.nextFloat() * 1.3f, planes[INDEX].getX(),
					camera.getWidth() + planes[i].getWidth()
							- 208.0f,
					planes[INDEX].getY(), planes[i].getY(),
					new IEntityModifierListener()
					{

						@Override
						public void onModifierStarted(
								IModifier<IEntity> pModifier, IEntity pItem)
						{
						}

						@Override
						public void onModifierFinished(
								IModifier<IEntity> pModifier, IEntity pItem)
						{
							FLYING_COUNTER[INDEX]++;

							if (FLYING_COUNTER[INDEX] < 2)
							{
								proceedBombReFly(INDEX);
							}
						}

						@Override
						public void onManagedUpdate(
								IModifier<IEntity> pModifier, IEntity pItem)
						{
						}
					});

			if (pausingNode(this))
			{
				return;
			}

			mbm.setAutoUnregisterWhenFinished(true);
			modifierList.add(mbm);
			planes[i].registerEntityModifier(mbm);
		}
	}

	/**
	 * Moves the plane to a new random start left of the view and flies it again in 1.2 to 3.5 s;
	 * this move has no listener, so no third pass follows.
	 */
	private void proceedBombReFly(int index)
	{
		planes[index].setX(-planes[index].getWidth()
				- random.nextInt((int) (camera.getWidth() * 2 / 3)));
		planes[index].setY(random.nextInt((int) (camera.getHeight() - 100)) + 10);

		PausableMoveModifier mbm = new PausableMoveModifier(
				1.2f + random.nextFloat() * 2.3f, planes[index].getX(),
				camera.getWidth() + planes[index].getWidth()
						- 208.0f,
				planes[index].getY(), planes[index].getY());
		mbm.setAutoUnregisterWhenFinished(true);
		modifierList.add(mbm);

		if (pausingNode(this))
		{
			return;
		}

		planes[index].registerEntityModifier(mbm);
	}

	/**
	 * Skipped while suspended. Each sprite in effectList that is due a new frame is painted onto
	 * drawnScene, or onto parent if none is set. Non-light sprites are hidden and detached when
	 * their play ends, whereas light bolts are detached by their own explosion listener. The
	 * casting sprite gets a higher z, and sortChildren applies the new order.
	 */
	public void drawTactic(final Scene parent)
	{
		if (!isSuspend)
		{
			IEntity drawScene;

			if (drawnScene == null)
			{
				drawScene = parent;
			} else
			{
				drawScene = drawnScene;
			}

			try
			{
				for (final ClipSprite clipSprite : effectList)
				{
					long dur = clipSprite.isGotoNextFrame();
					if (dur != 0)
					{
						clipSprite.setZIndex(2147483347);

						if (type == TACTIC_TYPE_LIGHT)
						{
							clipSprite.paintCartoon(drawScene, 0);
						} else
						{

							clipSprite
									.paintCartoon(
											drawScene,
											0,
											new ChangedAnimationListener()
											{

												@Override
												public void onPlayFinish()
												{
													clipSprite
															.setVisible(false);
													clipSprite.detachSelf();
												}
											});
						}
					}
				}

				if (castingEffect != null)
				{
					long time = castingEffect.isGotoNextFrame();
					if (time != 0)
					{
						castingEffect
								.setZIndexImmediately(2147483547);
						castingEffect.paintCartoon(0);
					}
				}

				drawScene.sortChildren();

			} catch (Exception e)
			{
				Log.e("Tactic", "Draw tactic error");
				e.printStackTrace();
			}
		}
	}

	/**
	 * Has effect only during a tactic: workers block at their next pausingNode check, and
	 * modifiers, sounds and camera shake freeze.
	 */
	public void pause()
	{
		if (isInPlaying)
		{
			isSuspend = true;

			if (modifierList != null)
			{
				for (int i = 0; i < modifierList.size(); i++)
				{
					modifierList.get(i).setPause(true);
				}
			}

			SoundPlayingMgr.instance().pauseSounds();
			ScreenViberator.instance().pause();
		}
	}

	/**
	 * Clears the flag and wakes waiting workers before unpausing the modifiers, sounds and shake.
	 */
	public void resume()
	{
		if (isInPlaying)
		{
			isSuspend = false;

			resumeAllPausedThread();

			if (modifierList != null)
			{
				for (int i = 0; i < modifierList.size(); i++)
				{
					modifierList.get(i).setPause(false);
				}
			}

			SoundPlayingMgr.instance().resumeSounds();
			ScreenViberator.instance().resume();
		}
	}

	// Sleeps in 20 ms steps, blocking while suspended and stopping on abort
	private void sleepSafe(long duration, Object currentThread)
	{
		// The duration is cut to whole 20 ms steps, e.g. 2475 ms gives 123 steps, about 2460 ms;
		// time spent suspended does not count toward it.
		int time = (int) (duration / 20);

		while (time > 0)
		{
			if (pausingNode(currentThread))
			{
				return;
			}

			try
			{
				Thread.sleep(20);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}

			time--;
		}
	}

	// Waits on the node while suspended; returns true once everything is aborted
	private boolean pausingNode(Object node)
	{
		if (abortAll)
		{
			return true;
		}

		if (isSuspend)
		{
			// A suspended worker adds its node to threadList and then waits on that node's own
			// monitor. resumeAllPausedThread calls notify() on each entry, and that is enough
			// because each node has only its own waiter. Once woken with the suspend flag clear,
			// this returns false so the caller carries on with its next step.
			synchronized (node)
			{
				// Each suspension adds one more entry, which stays until the next showTactic
				// clears the list.
				threadList.add(node);
				try
				{
					while (isSuspend)
					{
						node.wait();
					}
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}

		return false;
	}

	public void resumeAllPausedThread()
	{
		if (threadList != null)
		{
			// Cleared before notifying, so each woken waiter sees the flag false and leaves its
			// wait loop; notifying an entry that has no waiter does nothing.
			isSuspend = false;

			for (int i = 0; i < threadList.size(); i++)
			{
				Object object = threadList.get(i);
				synchronized (object)
				{
					object.notify();
				}
			}
		}
	}

}
