package com.velvalia.junhun.view;
import android.graphics.Color;
import android.graphics.Typeface;
import com.velvalia.junhun.dialog.DialogMgr;
import com.velvalia.junhun.dialog.JunHunErrorCode;
import com.velvalia.junhun.main.AppContext;
import com.velvalia.junhun.main.DoChargeMgr;
import com.velvalia.junhun.main.MmSdkConst;
import com.velvalia.junhun.model.SoundPlayingMgr;
import com.velvalia.junhun.model.techtree.TechTree;
import com.velvalia.junhun.tool.HonorMgr;
import com.velvalia.junhun.tool.TextAnimation;
import com.velvalia.util.debug.JTLog;
import com.umeng.analytics.game.UMGameAgent;

import java.util.ArrayList;
import java.util.List;

import org.andengine.engine.Engine;
import org.andengine.engine.camera.Camera;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.input.touch.detector.ScrollDetector;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.atlas.bitmap.BuildableBitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.buildable.builder.BlackPawnTextureAtlasBuilder;
import org.andengine.opengl.texture.atlas.buildable.builder.ITextureAtlasBuilder;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;

public class MainMenuScene extends MyScene implements ScrollDetector.IScrollDetectorListener
{
	private Camera camera;
	//tech tree part
	private SmallScene techTreeSmallScene;
	private BuildableBitmapTextureAtlas techTreeTextureAtlas;
	private Sprite techTreeBoard;
    private TextureRegion techTreeBoardTextureRegion;
    private TextureRegion[] techTextListTextureRegion;
    private TextureRegion techBoardTextureRegion;
    private TextureRegion[] techLineListTextureRegion;
    private TextureRegion techSelectedTextureRegion;
    private Sprite techTreeSelected;
    private Sprite techIntroBoard;
    private TextureRegion techIntroTextureRegion;
    private ButtonSprite buttonTechNodeUpgrade;
    private TextureRegion techUpgradeButtonAvailableTextureRegion;
    private TextureRegion techUpgradeButtonPressTextureRegion;
    private TextureRegion commonButtonBgNormalTextureRegion;
    private TextureRegion commonButtonBgPressTextureRegion;
    private TextureRegion techUpgradeButtonUnavailableTextureRegion;
    private TextureRegion techVirtualButtonTextureRegion;
    private List<Sprite> numberListOfHaveTechPoints;
    private TextureRegion[] techHavePointsNumberTextureRegion;
    private TextureRegion techLevelUpNeedPointsTextureRegion;
    private TextureRegion[] techLevelUpNeedPointsNumberTextureRegion;
    private List<Sprite> numberListOfLevelUpNeed;
    private TextureRegion techLevelUpNeedRankingTextureRegion;
    private TiledSprite techRequestRank;
    
    //reset choice
    private TextureRegion techChoiceButtonOneTextureRegion;
    private TextureRegion techChoiceButtonTwoTextureRegion;
    private Rectangle fullScreenCover;
    private Sprite resetBoard;
    private Sprite resetChoice1;
    private Sprite resetChoice2;
    private ButtonSprite resetChoice1Button;
    private ButtonSprite resetChoice2Button;
    private Font resetTextFont;
    private ButtonSprite virtualButtonResetBoardClose;
    private TextAnimation resetChoice1TextAnimation;
    private TextAnimation resetChoice2TextAnimation;
    
    //tech node intro text animation
    private TextAnimation techNodeDescAnimation;
    private TextAnimation techNodeNextLevelDescAnimation;
    
    
    private MyHUD backgroundHUD;
	/**
	 * Builds the tech tree panel and the reset-choice dialog, hangs them on backgroundHUD and
	 * registers their touch areas. camera and backgroundHUD must be set before the call. The panel
	 * is left hidden at the end.
	 */
	private void loadTechTreeSmallSceneRes(Engine engine)
	{	
		techTreeSmallScene = new SmallScene(0, 0, camera.getWidth(), camera.getHeight(), 
				engine.getVertexBufferObjectManager());

		// Every region loaded below shares this one atlas.
		techTreeTextureAtlas = new BuildableBitmapTextureAtlas(engine.getTextureManager(), 
				841, 512, TextureOptions.BILINEAR);

		// The asset base path is a global setting, so it must be set before each group of loads:
		// the two choice images come from "item/" and every later image comes from
		// "main_menu_pic/".
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("item/");
		techChoiceButtonOneTextureRegion = BitmapTextureAtlasTextureRegionFactory.
				createFromAsset(techTreeTextureAtlas, 
				AppContext.getGameActivityInstace(), "choice_1.png");
		techChoiceButtonTwoTextureRegion = BitmapTextureAtlasTextureRegionFactory.
				createFromAsset(techTreeTextureAtlas, 
				AppContext.getGameActivityInstace(), "choice_2.png");
		

		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("main_menu_pic/");
		techTreeBoardTextureRegion = BitmapTextureAtlasTextureRegionFactory.
				createFromAsset(techTreeTextureAtlas, 
				AppContext.getGameActivityInstace(), "tech_tree_board.png");

		techBoardTextureRegion = BitmapTextureAtlasTextureRegionFactory.
				createFromAsset(techTreeTextureAtlas, 
						AppContext.getGameActivityInstace(), "tech_node_board.png");
		
		techSelectedTextureRegion = BitmapTextureAtlasTextureRegionFactory.
				createFromAsset(techTreeTextureAtlas, 
						AppContext.getGameActivityInstace(), "tech_tree_selected.png");
		
		techIntroTextureRegion = BitmapTextureAtlasTextureRegionFactory.
				createFromAsset(techTreeTextureAtlas, 
						AppContext.getGameActivityInstace(), "tech_intro_board.png");
		techVirtualButtonTextureRegion = BitmapTextureAtlasTextureRegionFactory.
				createFromAsset(techTreeTextureAtlas, 
				AppContext.getGameActivityInstace(), "virtual_button.png");
		
		techLevelUpNeedPointsTextureRegion = BitmapTextureAtlasTextureRegionFactory.
				createFromAsset(techTreeTextureAtlas, 
				AppContext.getGameActivityInstace(), "tech_lvl_up_need_points.png");
		
		techLevelUpNeedRankingTextureRegion = BitmapTextureAtlasTextureRegionFactory.
				createFromAsset(techTreeTextureAtlas, 
				AppContext.getGameActivityInstace(), "tech_lvl_up_need_ranking.png");
		
		techUpgradeButtonAvailableTextureRegion = BitmapTextureAtlasTextureRegionFactory.
				createFromAsset(techTreeTextureAtlas, 
						AppContext.getGameActivityInstace(), "tech_upgrade_button_available.png");
		
		techUpgradeButtonUnavailableTextureRegion = BitmapTextureAtlasTextureRegionFactory.
				createFromAsset(techTreeTextureAtlas, 
						AppContext.getGameActivityInstace(), "tech_upgrade_button_unavailable.png");
		
		techUpgradeButtonPressTextureRegion = BitmapTextureAtlasTextureRegionFactory.
				createFromAsset(techTreeTextureAtlas, 
						AppContext.getGameActivityInstace(), "tech_upgrade_button_press.png");
		
		// The rank image is cut into a 4x4 grid, which gives 16 tiles.
		TiledTextureRegion techRequestRankTextureRegion = BitmapTextureAtlasTextureRegionFactory.
				createTiledFromAsset(techTreeTextureAtlas, 
						AppContext.getGameActivityInstace(), "tech_rank_atlas.png", 4, 4);
		
		numberListOfLevelUpNeed = new ArrayList<Sprite>();
		numberListOfHaveTechPoints = new ArrayList<Sprite>();
		AppContext.getGameActivityInstace().setLoadingPercent(0.55f);

		// create the number texture region array
		techHavePointsNumberTextureRegion = new TextureRegion[10];
		for (int i = 0; i < techHavePointsNumberTextureRegion.length; i++)
		{
			TextureRegion textureRegion = BitmapTextureAtlasTextureRegionFactory
					.createFromAsset(techTreeTextureAtlas, AppContext.getGameActivityInstace(), "tech_have_points_number_" + i
							+ ".png");

			techHavePointsNumberTextureRegion[i] = textureRegion;
		}
		
		AppContext.getGameActivityInstace().setLoadingPercent(0.60f);

		techLevelUpNeedPointsNumberTextureRegion = new TextureRegion[10];
		for (int i = 0; i < techLevelUpNeedPointsNumberTextureRegion.length; i++)
		{
			TextureRegion textureRegion = BitmapTextureAtlasTextureRegionFactory
					.createFromAsset(techTreeTextureAtlas, AppContext.getGameActivityInstace(), "tech_lvl_up_need_points_number_" + i
							+ ".png");

			techLevelUpNeedPointsNumberTextureRegion[i] = textureRegion;
		}
		
		AppContext.getGameActivityInstace().setLoadingPercent(0.65f);

		// Loads the 20 node label images, "tn0.png" to "tn19.png", with the index as the file
		// suffix.
		techTextListTextureRegion = new TextureRegion[20];
		for (int i = 0; i < techTextListTextureRegion.length; i++)
		{
			TextureRegion textureRegion = BitmapTextureAtlasTextureRegionFactory
					.createFromAsset(techTreeTextureAtlas, AppContext.getGameActivityInstace(), "tn" + i
							+ ".png");

			techTextListTextureRegion[i] = textureRegion;
		}
		
		AppContext.getGameActivityInstace().setLoadingPercent(0.70f);
		
		// line 2 has no image, its slot stays empty
		techLineListTextureRegion = new TextureRegion[15];
		for (int i = 0; i < techLineListTextureRegion.length; i++)
		{
			// Index 2 is left null, so any code reading this array has to skip that slot.
			if(i!=2)
			{
				TextureRegion textureRegion = BitmapTextureAtlasTextureRegionFactory
						.createFromAsset(techTreeTextureAtlas, AppContext.getGameActivityInstace(), "keji" + i
								+ ".png");

				techLineListTextureRegion[i] = textureRegion;
			}
		}
		
		try
		{
			// Regions only get their places in the atlas here, so every createFromAsset call above
			// must come first, and load() must follow build(). The three arguments set a 1-pixel
			// border, spacing and padding, which also have to fit within the 841x512 atlas.
			techTreeTextureAtlas.build(new BlackPawnTextureAtlasBuilder<>(1, 1, 1));
			techTreeTextureAtlas.load();
		}
		catch (ITextureAtlasBuilder.TextureAtlasBuilderException e)
		{
			// A failed build is only logged and the atlas is then never loaded, yet the method
			// goes on and creates sprites from these regions.
			JTLog.e("MainMenuScene", "Fatal error : " + e.getLocalizedMessage());
		}
		
		techTreeSelected = new Sprite(0, 0, techSelectedTextureRegion, engine.getVertexBufferObjectManager());
		techTreeSelected.setVisible(false);
		
		techTreeBoard = new Sprite(35, 43, techTreeBoardTextureRegion, engine.getVertexBufferObjectManager()){
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY)
			{
				// The result of selectionRefresh decides whether the touch counts as handled.
				return selectionRefresh(false);
			}
		};
		
		techIntroBoard = 	new Sprite(549, 81, techIntroTextureRegion, engine.getVertexBufferObjectManager());

		// A deep copy gives each virtual button its own region object. The button stays invisible,
		// and it is still registered as a touch area further down.
		ButtonSprite virtualButtonBuy = new ButtonSprite(20, 
				17, 
				techVirtualButtonTextureRegion.deepCopy(), 
				engine.getVertexBufferObjectManager());
		
		virtualButtonBuy.setAlwaysHasTouchArea(true);
		virtualButtonBuy.setVisible(false);
		virtualButtonBuy.setOnClickListener(new ButtonSprite.OnClickListener() {
			
			@Override
			public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX,
					float pTouchAreaLocalY) {
				dealBuyTechPoints();
			}
		});
		
		techRequestRank = new TiledSprite(131, 
				113, 
				techRequestRankTextureRegion, engine.getVertexBufferObjectManager());
		techIntroBoard.attachChild(techRequestRank);
		techRequestRank.setVisible(false);
	
		// This centres the button across the intro board: x = board width / 2 - button width / 2.
		buttonTechNodeUpgrade = new ButtonSprite(techIntroBoard.getWidth() / 2 - techUpgradeButtonAvailableTextureRegion.getWidth() / 2, 
				269, 
				techUpgradeButtonAvailableTextureRegion, 
				techUpgradeButtonPressTextureRegion,
				techUpgradeButtonUnavailableTextureRegion,
				engine.getVertexBufferObjectManager(), new ButtonSprite.OnClickListenerWithDisabledCallback() {
					
					@Override
					public void onClick(ButtonSprite pButtonSprite,
							float pTouchAreaLocalX, float pTouchAreaLocalY) {
						// The node is levelled up only when ERROR_NONE comes back. Any other code
						// is passed straight to the info dialog.
						int ret = TechTree.instance().levelUpTechNode();
						if(ret == JunHunErrorCode.ERROR_NONE)
						{
							SoundPlayingMgr.instance().playSound("sound_tech_upgrade.mp3");
							selectionRefresh(false);

							//have to check teach mode
							if(TechTree.instance().getSelection().m_sName.equals("连击"))
							{
								checkTeachMode();
							}
							
							// create animation
							createTextAnimation("techNodeDescAnimation", techNodeDescAnimation, techNodeNextLevelDescAnimation);

							selectionRefresh(false);
						}
						else
						{
							DialogMgr.instance().showInfoDialog(backgroundHUD, ret);
						}
					}
					
					@Override
					public void onDisabled() {
						SoundPlayingMgr.instance().playSound("sound_ui_button_disabled.mp3");
					}
				});
		
		// The button starts disabled until a selection refresh decides otherwise.
		buttonTechNodeUpgrade.setEnabled(false);
		
		resetTextFont = FontFactory.create(engine.getFontManager(),
				engine.getTextureManager(), 256, 256, TextureOptions.BILINEAR,
				Typeface.create(Typeface.DEFAULT, Typeface.NORMAL), 18, Color.WHITE);
		resetTextFont.load();
		
		resetBoard = new Sprite(0,0,DialogMgr.instance().getBoardTextureRegion(),engine.getVertexBufferObjectManager());

		// The board is centred on an 800x480 screen. For example, a 500x300 board lands at (150,
		// 90).
		resetBoard.setPosition((800 - DialogMgr.instance().getBoardTextureRegion().getWidth()) / 2
				, (480 - DialogMgr.instance().getBoardTextureRegion().getHeight()) / 2);
		resetBoard.setVisible(false);
        
        resetChoice1Button = new ButtonSprite(348,
				117, commonButtonBgNormalTextureRegion,
				commonButtonBgPressTextureRegion, engine.getVertexBufferObjectManager());
        resetChoice1Button.setOnClickListener(new ButtonSprite.OnClickListener() {
			
			@Override
			public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX,
					float pTouchAreaLocalY) {
				// The reset needs at least 5000 honour. Exactly 5000 is enough, and below that
				// only the current value is shown.
				if(HonorMgr.instance().getCurrentHonor() < 5000) {
					DialogMgr.instance().showInfoDialog(backgroundHUD,
							"重置科技树需要消耗5000荣誉，当前荣誉值:"
									+ HonorMgr.instance().getCurrentHonor());
                } else {
					DialogMgr.instance().showInfoDialog(backgroundHUD, "重置科技树需要消耗5000荣誉，当前荣誉值:"
							+ HonorMgr.instance().getCurrentHonor() + "，是否重置？ ", new DialogMgr.OnDialogClickListener() {
						
						@Override
						public void onClickOk() {
							// Honour is taken off by passing a negative increase, and only after
							// the user confirms. The tree is reset after that.
							HonorMgr.instance().increaseHonor(-5000);
							TechTree.instance().resetTreeAndTakeBackAllSp();
							selectionRefresh(false);
							refreshHonor();
							refreshRank();
							// The honour reset is reported to analytics as a pay event with an
							// amount of 0.
							UMGameAgent.pay(0.0,
									"tech_tree_reset_by_honor",
									1,
									0.0, 
									30);
						}
						@Override
						public void onClickCancel() {
						}
					});
				}
			}
		});
        
        resetChoice2Button = new ButtonSprite(348,
				222, commonButtonBgNormalTextureRegion,
				commonButtonBgPressTextureRegion, engine.getVertexBufferObjectManager());
        resetChoice2Button.setOnClickListener(new ButtonSprite.OnClickListener() {
			
			@Override
			public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX,
					float pTouchAreaLocalY) {
				
				// Index 3 of CHARGE_POINT_NAME and index 3 of CHARGE_POINT_SMS_CODE must refer to
				// the same charge point.
				DialogMgr.instance()
				.showInfoDialog(backgroundHUD,
						"购买"+ MmSdkConst.CHARGE_POINT_NAME[3]
						+"功能将花费2元，是否购买？", 
						new DialogMgr.OnDialogClickListener(){

				@Override
							public void onClickOk() {
								DoChargeMgr.instance().doChargeCmcc(AppContext.getGameActivityInstace(),
										new DoChargeMgr.DoChargeListener() {
											@Override
											public void succeed() {
												// The tree is reset only when the charge succeeds.
												// The reset board is hidden whether the charge
												// succeeds or fails.
												TechTree.instance().resetTreeAndTakeBackAllSp();
										selectionRefresh(false);
										UMGameAgent.pay(2.0,
												"tech_tree_reset_by_rmb",
												1,
												2.0, 
												30);
										hideResetChoiceBoard();
									}
									
									@Override
									public void failed() {
									hideResetChoiceBoard();
								}
								}, 
								MmSdkConst.CHARGE_POINT_SMS_CODE[3]);
					}

					@Override
					public void onClickCancel() {
				}
						});
				
			}
		});
        
        resetChoice1 = new Sprite(19,11
				,techChoiceButtonOneTextureRegion
				, engine.getVertexBufferObjectManager());
        resetChoice2 = new Sprite(19,11
				,techChoiceButtonTwoTextureRegion
				, engine.getVertexBufferObjectManager());
        
        Text choice1Text = new Text(26,43,resetTextFont,"方式一：",engine.getVertexBufferObjectManager());
        Text choice2Text = new Text(26,157,resetTextFont,"方式二：",engine.getVertexBufferObjectManager());
        resetChoice1TextAnimation = new TextAnimation(engine, resetBoard, 58, 69, resetTextFont
                , "消耗5000点荣誉值进行技能点重置，您将有可能降低军衔等级，从而使有些不到军衔等级要求的科技无法升级", 378, 1, 1, 88, 30, 0);
        // Both texts are shown now, but they only appear when resetBoard is visible.
        resetChoice1TextAnimation.show(true);
        resetChoice2TextAnimation = new TextAnimation(engine, resetBoard, 58, 189, resetTextFont
                ,"不消耗荣誉值，直接购买重置功能，您将花费2元人民币", 378, 1, 1, 88, 30, 0);
        resetChoice2TextAnimation.show(true);
        
        resetBoard.attachChild(choice1Text);
        resetBoard.attachChild(choice2Text);
        resetBoard.attachChild(resetChoice1Button);
        resetBoard.attachChild(resetChoice2Button);
        resetChoice1Button.attachChild(resetChoice1);
        resetChoice2Button.attachChild(resetChoice2);
		
        virtualButtonResetBoardClose = new ButtonSprite(404,0,DialogMgr.instance().getVirtualCloseButtonTextureRegion()
				,engine.getVertexBufferObjectManager());
        virtualButtonResetBoardClose.setAlwaysHasTouchArea(true);
        virtualButtonResetBoardClose.setVisible(false);
        virtualButtonResetBoardClose.setOnClickListener(new ButtonSprite.OnClickListener() {
			
			@Override
			public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX,
					float pTouchAreaLocalY) {
				hideResetChoiceBoard();
			}
		});
        resetBoard.attachChild(virtualButtonResetBoardClose);
        
		// invisible cover that swallows touches outside the reset board's buttons
		fullScreenCover = new Rectangle(0,0,800,480,engine.getVertexBufferObjectManager())
				{


					@Override
	            	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY)
					{
						// The cover takes the touch only while it is visible and the touch is
						// outside all three dialog buttons. This lets those buttons handle their
						// own touches.
						return isVisible()
								&& !virtualButtonResetBoardClose.contains(pTouchAreaLocalX, pTouchAreaLocalY)
								&& !resetChoice1Button.contains(pTouchAreaLocalX, pTouchAreaLocalY)
								&& !resetChoice2Button.contains(pTouchAreaLocalX, pTouchAreaLocalY);
					}
				}
				
				;
		// A zero alpha keeps the cover invisible even when it is set visible.
		fullScreenCover.setAlpha(0);
		// The highest z-index puts the cover above its sibling HUD entities whenever the children
		// are sorted.
		fullScreenCover.setZIndex(Integer.MAX_VALUE);
		// Attaching the board to the cover means hiding the cover also hides the board.
		fullScreenCover.attachChild(resetBoard);
		fullScreenCover.setVisible(false);
		backgroundHUD.attachChild(fullScreenCover);
		
		registerTouchArea(fullScreenCover);
		// Attaching a child does not register its touch area, so each dialog button is registered
		// here on its own.
		registerTouchArea(virtualButtonResetBoardClose);
		registerTouchArea(resetChoice1Button);
		registerTouchArea(resetChoice2Button);
        
		ButtonSprite virtualButtonReset = new ButtonSprite(100, 
				17, 
				techVirtualButtonTextureRegion.deepCopy(), 
				engine.getVertexBufferObjectManager());

		virtualButtonReset.setAlwaysHasTouchArea(true);
		virtualButtonReset.setVisible(false);
		virtualButtonReset.setOnClickListener(new ButtonSprite.OnClickListener() {
			
			@Override
			public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX,
					float pTouchAreaLocalY) {
				// This invisible button at (100, 17) on the intro board opens the reset-choice
				// dialog, while the one at (20, 17) starts the tech point purchase.
				showResetChoiceBoard();
			}
		});
		
		Sprite levelUpText = new Sprite(24,
				89,
				techLevelUpNeedPointsTextureRegion, engine.getVertexBufferObjectManager());
		techIntroBoard.attachChild(levelUpText);
		
		Sprite levelUpRankingText = new Sprite(24,
				112,
				techLevelUpNeedRankingTextureRegion, engine.getVertexBufferObjectManager());
		techIntroBoard.attachChild(levelUpRankingText);
		
		techIntroBoard.attachChild(virtualButtonBuy);
		techIntroBoard.attachChild(virtualButtonReset);
		techIntroBoard.attachChild(buttonTechNodeUpgrade);
		
		techTreeSmallScene.attachChild(techTreeBoard);
		techTreeSmallScene.attachChild(techIntroBoard);
		
		backgroundHUD.attachChild(techTreeSmallScene);
		
		registerTouchArea(techTreeBoard);
		registerTouchArea(buttonTechNodeUpgrade);
		registerTouchArea(virtualButtonBuy);
		registerTouchArea(virtualButtonReset);

		AppContext.getGameActivityInstace().setLoadingPercent(0.73f);
		
		// The node buttons are built only after the atlas has been built and loaded, because they
		// use its regions.
		TechTree.instance().buildTechNodeButton(engine, this, techBoardTextureRegion, 
				techTextListTextureRegion, techTreeBoard, new SelectionCallback());
		// The highlight is attached after the node buttons are built, which makes it a later child
		// of the board.
		techTreeBoard.attachChild(techTreeSelected);
		// The whole panel starts hidden and has to be shown explicitly later.
		techTreeSmallScene.hideAllChildren(techTreeSmallScene);
		
		hideResetChoiceBoard();
	}

	
	/**
	 * This is handed to TechTree so that every change of selection rebuilds the description
	 * animation and refreshes the intro board.
	 */
	public class SelectionCallback
	{
		public void selectionChanged()
		{
            // create animation
			createTextAnimation("techNodeDescAnimation", techNodeDescAnimation, techNodeNextLevelDescAnimation);

			selectionRefresh(false);
			
			//have to check teach mode
			if(TechTree.instance().getSelection().m_sName.equals("连击"))
			{
				checkTeachMode();
			}
		}
	}
	
}
