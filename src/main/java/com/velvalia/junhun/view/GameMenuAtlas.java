/*
 * Builds the in-game pause menu as a transparent layer the size of the camera, attached to the
 * given parent scene when it is constructed. The caller must then call onLoadResources, which
 * packs eight images into one atlas, puts a board with six buttons on the layer, registers each
 * button as a touch area on the parent and leaves the menu hidden. show and hide switch visibility
 * through every descendant. Button clicks either move GameMenuSwitcher to another menu state or
 * ask the game activity to change scene. onDestroy unloads the atlas and drops the regions.
 */
package com.velvalia.junhun.view;

import android.util.Log;

import com.velvalia.junhun.main.AppContext;
import com.velvalia.junhun.tool.GameMenuSwitcher;
import com.velvalia.junhun.tool.MySmoothCamera;

import org.andengine.engine.Engine;
import org.andengine.engine.camera.Camera;
import org.andengine.entity.IEntity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.atlas.bitmap.BuildableBitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.buildable.builder.BlackPawnTextureAtlasBuilder;
import org.andengine.opengl.texture.atlas.buildable.builder.ITextureAtlasBuilder;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.util.debug.Debug;

/**
 * 游戏内菜单场景
 *
 */
public class GameMenuAtlas extends MyGameMenu implements GameMenuCommonInterface 
{
	private Engine engine;
	private Camera camera;
	private Scene parent;
	//
	public GameMenuAtlas(Engine engine, Camera camera, Scene parent) // new 之后调用 onLoadResources
	{
		// The layer starts at the origin and spans the whole camera width and height, so while
		// shown it covers the entire screen.
		super(0, 0, camera.getWidth(), camera.getHeight(), engine.getVertexBufferObjectManager());
		//
		this.engine = engine;
		this.camera = camera;
		this.parent = parent;
		parent.attachChild(this);
		// Only the layer's own colour is made fully transparent, so the board and buttons are what
		// the player sees.
		setAlpha(0f);
	}
	//
	/**
	 * 显示菜单
	 */
	public void show()
	{
		super.show();
		setVisible(true);
		// A z-index of 10 places the layer above siblings with a lower index once the parent's
		// children are sorted.
		setZIndex(10);
		// The layer's own visible flag alone is not enough here; the recursive walk also sets
		// every descendant.
		setChildVisible(this, true);
	};
	//
	/**
	 * 隐藏菜单
	 */
	public void hide()
	{
		super.hide();
		setVisible(false);
		setChildVisible(this, false);
	};
	//
	/**
	 * 获取主板
	 */
	public Sprite getMainBoard() {
		return mainBoard;
	}
	//
	/**
	 * 显示与隐藏所有元素
	 * @param parent
	 * @param pVisible
	 */
	private void setChildVisible(IEntity parent, boolean pVisible)
	{
		// Depth-first walk, for example this layer, then mainBoard, then its six buttons. A button
		// flagged as always having a touch area gets the requested state through setShow, while
		// the sprite itself is kept invisible and never draws.
		parent.setVisible(pVisible);
		if (parent instanceof ButtonSprite)
		{
			if (((ButtonSprite) parent).isAlwaysHasTouchArea())
			{
				((ButtonSprite) parent).setShow(pVisible);
				((ButtonSprite) parent).setVisible(false);
			}
		}
		//
		if (!(parent.getChildCount() == 0))
		{// 指的是所有的child子孙
			// The child count is read again on each pass, and each child is walked in turn down to
			// the deepest level.
			for (int index = 0; index < parent.getChildCount(); index++)
			{
				setChildVisible(parent.getChildByIndex(index), pVisible);
			}
		}
	}
	
	//------------------------------- DISPOSE -------------------------------
	
	public void onDestroy()
	{
		try
		{
			// With the null check, a second call skips the atlas, which was already unloaded and
			// set to null.
			if (gameMenuAtlas != null)
			{
				gameMenuAtlas.clearTextureAtlasSources();
				gameMenuAtlas.unload();
				gameMenuAtlas = null;
			}
			//
			mainBoard.dispose(); mainBoard = null;
			//
			gameMenuBoardteTextureRegion = null;
			//
			gameMenuButtonTechTextureRegion = null;
			gameMenuButtonMissionTextureRegion = null;
			gameMenuButtonTacticTextureRegion = null;
			gameMenuButtonSettingTextureRegion = null;
			gameMenuButtonHelpTextureRegion = null;
			gameMenuButtonRestartTextureRegion = null; 
			//
			gameMenuButtonBackToMainMenuTextureRegion = null;
			gameMenuButtonVirtualCloseTextureRegion = null;
		}
		catch (Exception e)
		{
			Log.e(getClass().getName(), "Release resources error...");
		}		
	}
	
	//------------------------------- LOAD RESOURCES -------------------------------
	
	private BuildableBitmapTextureAtlas gameMenuAtlas;
	/**
	 * Static, so every instance shares this field and each onLoadResources call replaces it.
	 */
	public static TextureRegion gameMenuBoardteTextureRegion;
	//
	private TextureRegion gameMenuButtonTechTextureRegion;
	private TextureRegion gameMenuButtonMissionTextureRegion;
	private TextureRegion gameMenuButtonTacticTextureRegion;
	private TextureRegion gameMenuButtonSettingTextureRegion;
	private TextureRegion gameMenuButtonHelpTextureRegion;
	private TextureRegion gameMenuButtonRestartTextureRegion; 
	//
	private TextureRegion gameMenuButtonBackToMainMenuTextureRegion;
	private TextureRegion gameMenuButtonVirtualCloseTextureRegion;
	
	public void onLoadResources()
	{
		// The base path is a static factory setting, so every asset name below resolves under
		// game/, and so do later createFromAsset calls elsewhere.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("game/");
		// All eight images, with their spacing and padding, must fit in 500 by 500 pixels. If they
		// do not, build throws, the error is only logged and the atlas is never loaded.
		gameMenuAtlas = new BuildableBitmapTextureAtlas(engine.getTextureManager(), 500, 500, TextureOptions.BILINEAR);
		gameMenuBoardteTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(gameMenuAtlas, AppContext.getGameActivityInstace(), "game_menu_board.png");

		//
		gameMenuButtonTechTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(gameMenuAtlas, AppContext.getGameActivityInstace(), "game_menu_tech.png");
		gameMenuButtonMissionTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(gameMenuAtlas, AppContext.getGameActivityInstace(), "game_menu_mission.png");
		gameMenuButtonTacticTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(gameMenuAtlas, AppContext.getGameActivityInstace(), "game_menu_tactic.png");
		gameMenuButtonSettingTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(gameMenuAtlas, AppContext.getGameActivityInstace(), "game_menu_setting.png");
		gameMenuButtonHelpTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(gameMenuAtlas, AppContext.getGameActivityInstace(), "game_menu_help.png");
		gameMenuButtonRestartTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(gameMenuAtlas, AppContext.getGameActivityInstace(), "game_menu_restart.png");
		//
		gameMenuButtonBackToMainMenuTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(gameMenuAtlas, AppContext.getGameActivityInstace(), "game_menu_back_to_main_menu.png");
		gameMenuButtonVirtualCloseTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(gameMenuAtlas, AppContext.getGameActivityInstace(), "game_menu_button_close.png");
		//
		try
		{
			// Regions created above get their atlas positions only when build runs. The three 1s
			// set border spacing, source spacing and source padding. load then sends the packed
			// texture to the GPU.
			gameMenuAtlas.build(new BlackPawnTextureAtlasBuilder<>(1, 1, 1));
			gameMenuAtlas.load();
		}
		catch (ITextureAtlasBuilder.TextureAtlasBuilderException e)
		{
			Debug.e(e);
		}
		//
		// 初始化图层
		//
		createElementOnBoard();
		hide();
	}
	
	private void createElementOnBoard()
	{
		// The board sits at (85, 85) inside the layer. Every button below is placed in the board's
		// local coordinates.
		mainBoard = new Sprite(85, 85, gameMenuBoardteTextureRegion, getVertexBufferObjectManager());
		attachChild(mainBoard);
		//
		ButtonSprite gameMenuButtonMission = new ButtonSprite(160, 90, gameMenuButtonMissionTextureRegion, getVertexBufferObjectManager(), new ButtonSprite.OnClickListener()
		{
			@Override
			public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY)
			{
				proceedOnClickMission();
			}
		});
		mainBoard.attachChild(gameMenuButtonMission);
		// The button is registered on the parent scene, not on this layer, so parent must be the
		// scene that receives the touches.
		parent.registerTouchArea(gameMenuButtonMission);
		//
		ButtonSprite gameMenuButtonTactic = new ButtonSprite(160, 155, gameMenuButtonTacticTextureRegion, getVertexBufferObjectManager(), new ButtonSprite.OnClickListener()
		{
			@Override
			public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY)
			{
				proceedOnClickTactic();
			}
		});
		mainBoard.attachChild(gameMenuButtonTactic);
		parent.registerTouchArea(gameMenuButtonTactic);
		//
		ButtonSprite gameMenuButtonSetting = new ButtonSprite(209, 233, gameMenuButtonSettingTextureRegion, getVertexBufferObjectManager(), new ButtonSprite.OnClickListener()
		{					
			@Override
			public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY)
			{
				proceedOnClickSetting();
			}
		});
		mainBoard.attachChild(gameMenuButtonSetting);
		parent.registerTouchArea(gameMenuButtonSetting);
		//
		ButtonSprite gameMenuButtonRestart = new ButtonSprite(314, 233, gameMenuButtonRestartTextureRegion, getVertexBufferObjectManager(), new ButtonSprite.OnClickListener()
		{
			@Override
			public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY)
			{
				proceedOnClickRestart();
			}
		});
		mainBoard.attachChild(gameMenuButtonRestart);
		parent.registerTouchArea(gameMenuButtonRestart);
		//
		ButtonSprite gameMenuButtonBackToMainMenu = new ButtonSprite(419, 233, gameMenuButtonBackToMainMenuTextureRegion, getVertexBufferObjectManager(), new ButtonSprite.OnClickListener()
		{
			@Override
			public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY)
			{
				proceedOnClickBackToMainMenu();
			}
		});
		mainBoard.attachChild(gameMenuButtonBackToMainMenu);
		parent.registerTouchArea(gameMenuButtonBackToMainMenu);
		//-------------------------------------------------下：浮动按钮...
		//
		//!!!这里：还有一种不可见增大范围的touchArea....
		//
		ButtonSprite gameMenuButtonResumeGame = new ButtonSprite(mainBoard.getWidth() - 70, -17, gameMenuButtonVirtualCloseTextureRegion, getVertexBufferObjectManager(), new ButtonSprite.OnClickListener()
		{					
			@Override
			public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY)
			{
				proceedOnClickResumeGame();
			}
		});
		// Placed 70 pixels left of the board's right edge and 17 above its top, so it partly
		// sticks out of the board. With the always-has-touch-area flag, setChildVisible keeps it
		// from drawing while its touch area still works.
		gameMenuButtonResumeGame.setAlwaysHasTouchArea(true);
		gameMenuButtonResumeGame.setVisible(false);
		mainBoard.attachChild(gameMenuButtonResumeGame);
		parent.registerTouchArea(gameMenuButtonResumeGame);
		//
		AppContext.getGameActivityInstace().gameScene.getHUD().protectTouchAreaAndAllChild(this);
	}
	//
	//------------------------------- ONCLICK -------------------------------
	//	
	private void proceedOnClickTech()
	{
	}
	private void proceedOnClickMission()
	{
		// The brief is set up with false before the state switch, so it is already configured when
		// it becomes the active menu.
		AppContext.getGameActivityInstace().gameScene.gameMenuMissionBrief.setShowMissionBoardButtonType(false);
		GameMenuSwitcher.instance().switchToNextState(GameMenuSwitcher.STATE_MISSION_BRIF);
	}
	private void proceedOnClickTactic()
	{
		GameMenuSwitcher.instance().switchToNextState(GameMenuSwitcher.STATE_SUPER_WEAPON_INTRO);
	}
	private void proceedOnClickSetting()
	{
		GameMenuSwitcher.instance().switchToNextState(GameMenuSwitcher.STATE_SETTING);
	}
	private void proceedOnClickHelp()
	{
	}
	private void proceedOnClickRestart()
	{
		// Restart is done by asking the activity to switch to the game scene again.
		AppContext.getGameActivityInstace().changeToGameScene();
	}
	/**
	 * Recentres the camera on half its width and height before leaving the game, for example (400,
	 * 240) for an 800 by 480 camera. The cast requires the camera to be a MySmoothCamera, or it
	 * throws ClassCastException.
	 */
	private void proceedOnClickBackToMainMenu()
	{
		//
		//还原相机
		//
		((MySmoothCamera) camera).setCenterDirect(camera.getWidth() / 2, camera.getHeight() / 2);
		//
		AppContext.getGameActivityInstace().changeToMainMenuScene();
	}
	private void proceedOnClickResumeGame()
	{
		// Asks the switcher to go back to its previous state, which closes this menu.
		GameMenuSwitcher.instance().back();
	}
	//
	//------------------------------- EVENT CALLBACKS -------------------------------
	//
	//Sprite本来不可见，也会拦截touch事件...
	//
	@Override
	public boolean contains(float pX, float pY)
	{
		// While hidden, the full-screen layer reports that it contains no point. While shown, any
		// point inside the camera area counts.
		return  isVisible()? super.contains(pX, pY) : false;
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		// Any touch that reaches the layer is consumed, so it does not fall through to the game
		// underneath.
		return true;
	}
}
