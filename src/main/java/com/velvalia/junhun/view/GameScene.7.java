package com.velvalia.junhun.view;
import com.velvalia.animationdecoder.version2.AnimationDecoder;
import com.velvalia.animationdecoder.version2.Animations;
import com.velvalia.junhun.dialog.DialogMgr;
import com.velvalia.junhun.main.AppContext;
import com.velvalia.junhun.main.DoChargeMgr;
import com.velvalia.junhun.main.MmSdkConst;
import com.velvalia.junhun.model.IConst;
import com.velvalia.junhun.model.MyTacticButtonSprite;
import com.velvalia.junhun.model.Soldier;
import com.velvalia.junhun.model.Tower;
import com.velvalia.junhun.model.TowerType;
import com.velvalia.junhun.tool.ChangableButtonSprite;
import com.velvalia.junhun.tool.GameSpeedMgr;
import com.velvalia.junhun.tool.JunHunPeopleDialogMgr;
import com.velvalia.junhun.tool.MySmoothCamera;
import com.velvalia.junhun.tool.SuperWeaponMgr;
import com.velvalia.junhun.tool.TeachModeMgr;
import com.velvalia.junhun.tool.Tool;
import com.velvalia.util.debug.JTLog;
import com.umeng.analytics.game.UMGameAgent;
import java.util.List;

import org.andengine.engine.Engine;
import org.andengine.entity.IEntity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.batch.SpriteBatch;
import org.andengine.entity.text.Text;
import org.andengine.extension.tmx.TMXLayer;
import org.andengine.extension.tmx.TMXLoader;
import org.andengine.extension.tmx.TMXTiledMap;
import org.andengine.extension.tmx.util.exception.TMXLoadException;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BuildableBitmapTextureAtlas;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.util.color.Color;
import org.andengine.util.debug.Debug;

public class GameScene extends MyScene implements IConst,IOnSceneTouchListener{


	public static int m_nMyMoney;

	/**
	 * 怪物
	 */
	private List<Soldier> soldierList;
	
	
    private float hpPercent;//血条显示百分比
    private int hpCount;

    /**
     * These are map entry rows and columns for up to 5 entries. A slot with both values set to -1
     * ends the list.
     */
    public static int[] m_aiMapEntryRow = new int[5];
    public static int[] m_aiMapEntryCol = new int[5];
    
    private TextureRegion m_imgMapBGBase;
    private TMXTiledMap mTMXTiledMap;
    private Sprite attrBoard;
    
    private float attrSectionWidth;
    
    private ButtonSprite buttonAddMoney;
    private TextureRegion buttonAddMoneyTextureRegion;
    private TextureRegion buttonAddMoneyPressTextureRegion;
    
    private List<Sprite> entranceList;
    
    public GameMenuWeaponPurchase gameMenuWeaponPurchase;
    public TacticChildScene tacticChildScene;
   
   
    private Text enemyWaveIndexText; // 敌人出现波数
    private int nTroopCnt;
    
    private ButtonSprite[] tacticButtonsHaveButtonSprites;
    
    public static int mapHeight;
    public static int mapWidth;
    
    private TextureRegion attrBoardTextureRegion;
    
    
	private TextureRegion menuVirtualButtonTextureRegion;
    private int availableLandTowerCount; // 多少类地塔
    private int availableOceanTowerCount; // 多少类水塔
    private Tower[] m_aAvailableLandTower;
    private Tower[] m_aAvailableOceanTower;
    private TowerType[] m_aTowerType;
  
    private short[] m_abMapBg;
    private short[] m_abMapFg;
    private byte[] m_abMapTrasBg;
    private byte[] m_abMapTrasFg;
    
 
    /** 存储金币数字sprite的list */
    private List<Sprite> resourcesNumberSprites;
    /** 金币数字texture */
    private TextureRegion[] resourcesNumberTextureRegions;
    
    
    
    private SpriteBatch hpSpriteBatch;
    private Sprite hpSprite;
    private TextureRegion hpTextureRegion;
    private Sprite hpLightSprite;
    private TextureRegion hpLightTextureRegion;
    private Text hpText;
    private Font hpFont;
    private Font enemyWaveIndexFont;
    

    /** 大的基地地图 */
    private SpriteBatch bigBaseMap;
    /** 小的基地地图 */
    private SpriteBatch smallBaseMap;
    /** 小的前地图 */
    private TMXTiledMap smallMap;
  
    private Rectangle smallFgMap;
    private Rectangle buyTowerBackgroundRect;
    /** 小的地图 窗口 */
    private Sprite smallMapWindow;
  
    /** 小的地图窗口的 textureRegion */
    private TextureRegion smallMapWindowTextureRegion;
    
    private ChangableButtonSprite speedChangeButton;
    private TiledTextureRegion speedButtonTextureRegion;

    private AnimatedSprite cursor;
    private TiledTextureRegion cursorImg;
    
    private TextureRegion rankTextureRegion;
    
    private TextureRegion smallOhTextureRegion;
    
    private TextureRegion tacticSnipeTextureRegion;
    private TextureRegion tacticSnipePressTextureRegion;
    private TextureRegion tacticLightTextureRegion;
    private TextureRegion tacticLightPressTextureRegion;
    private TextureRegion tacticBombTextureRegion;
    private TextureRegion tacticBombPressTextureRegion;
    private TextureRegion tacticBurningTextureRegion;
    private TextureRegion tacticBurningPressTextureRegion;
    private TextureRegion tacticWaveTextureRegion;
    private TextureRegion tacticWavePressTextureRegion;
 
    private TextureRegion[] tacticCoverTextureRegions;
    private BuildableBitmapTextureAtlas otherTextureAtlas;
    
    private Sprite bloodAdd;
    private TextureRegion bloodAddTextureRegion;
    private AnimatedSprite cannotTouchAnimation;
    private TiledTextureRegion cannotTouchAnimationTiledTextureRegion;
    
    private BuildingTowerSideBoard buildingTowerSideBoard;
  
    /**
     * While this is 2.5 or less, touches on the side board are ignored.
     */
    private float waittingTime; // 等待下一波怪的时间
    public boolean isMenuShowing;
    /**
     * Tile size in pixels on the full map. Scaled by SMALL_MAP_SCALE it gives 9.6 pixels per tile
     * on the mini map.
     */
    public static int mapBlockSize = 60;//地图一个方块大小
    private boolean isGameOver;//游戏结束
    /**
     * smallMapWindow's 6.25 scale is the reciprocal of this value.
     */
    public static float SMALL_MAP_SCALE = 0.16f;
    private boolean isGameOvering;
    private MySmoothCamera camera;
    private Engine engine;
  
    
    private MyHUD hud;

    /**
     * Builds the map, the mini map, the HUD side board, the tactic buttons and the tower lists for
     * the current stage. All texture regions, fonts, batches, smallFgMap, entranceList and the
     * tower type data must be loaded before this runs.
     */
    private void createGameView() {

        /** 地面关键帧  背景 */
        // 创建关键帧
        Sprite mapBase = new Sprite(0.0f, 0.0f, m_imgMapBGBase, engine.getVertexBufferObjectManager());
        // 把关键帧添加到缓冲区
        bigBaseMap.draw(mapBase);
        // Only the big batch is submitted now. The small batch is submitted after the mini map is
        // set up below.
        bigBaseMap.submit();
        smallBaseMap.draw(mapBase);

        // 把地形显示对象加到视图上面。此处不用子类化，因为地形只需添加，不需对其点击消息
        attachChild(bigBaseMap);
                
        mapBase.setIgnoreUpdate(true);

        smallFgMap.setIgnoreUpdate(true);
        smallBaseMap.setIgnoreUpdate(true);
        bigBaseMap.setIgnoreUpdate(true);
        try {

            TMXLoader tmxLoader = new TMXLoader(AppContext.getGameActivityInstace().getAssets(), engine.getTextureManager(),
                    TextureOptions.MODE_BILINEAR_PREMULTIPLYALPHA, engine.getVertexBufferObjectManager());
            mTMXTiledMap = tmxLoader.loadFromAsset("map/map" + AppContext.m_nCurrStage + ".tmx");
            // The same file is loaded twice because a layer entity can have only one parent. The
            // first copy goes on the scene and the second on the mini map. The loop below needs
            // both maps, so map/map<stage>.tmx must exist for the current stage.
            smallMap = tmxLoader.loadFromAsset("map/map" + AppContext.m_nCurrStage + ".tmx");
        } catch (final TMXLoadException e) {
            Debug.e(e);
            e.printStackTrace();
        }
        
        for (int i = 0; i < mTMXTiledMap.getTMXLayers().size(); i++) {
            // 加上瓦图
            attachChild((IEntity) mTMXTiledMap.getTMXLayers().get(i));
            ((TMXLayer) smallMap.getTMXLayers().get(i)).setCulling(false);
            smallFgMap.attachChild((IEntity) smallMap.getTMXLayers().get(i));
        }

 

        // mapBase is only a source for the two batches' draw calls and is never attached. It is
        // disposed on the update thread, after the current frame's work.
        engine.runOnUpdateThread(new Runnable() {

            @Override
            public void run() {
                mapBase.dispose();
                mapBase.detachSelf();
            }
        });
        
        // 画箭头
        drawEntryArrow();
        drawExitArrow();
        
        // Mini-map size in HUD pixels, e.g. a map 1200 wide gives 1200 * 0.16 = 192.
        float SMALL_MAP_WIDTH = mapWidth * SMALL_MAP_SCALE;
        float SMALL_MAP_HEIGHT = mapHeight * SMALL_MAP_SCALE;
        
        
        attrSectionWidth = SMALL_MAP_WIDTH;
        // The bounds are 208 wider than the map because the right 208 pixels of the screen are
        // covered by the black HUD panel. Without the extra width the map's right edge could never
        // scroll out from under it.
        camera.setBounds(0, 0, mapWidth + 208.0f, mapHeight);//地图大小
        camera.setBoundsEnabled(true);
         
        /** Hud */
        Rectangle attrBackgroundRect = new Rectangle(camera.getWidth() - 208.0f, 0, 208.0f, camera.getHeight(), engine.getVertexBufferObjectManager());
        attrBackgroundRect.setColor(Color.BLACK);
        /** hud层*/ 
        hud.attachChild(attrBackgroundRect);
        // 属性面板  
        attrBoard = new Sprite(0, 0, attrBoardTextureRegion, engine.getVertexBufferObjectManager()) {

            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                // While a menu, dialog, tutorial or game over is active, or during the last 2.5
                // seconds before the next wave, board touches are consumed here and not passed on.
                if (isMenuShowing || JunHunPeopleDialogMgr.instance().isShowing() || TeachModeMgr.instance().isInTeachMode() || isGameOver
                		|| isGameOvering || waittingTime <= (float) 2.5) {// 控制菜单选项的时候，屏蔽其他面板的监听
                    return true;
                }
                return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
            }

        };
        this.registerTouchArea(hud, attrBoard);
        attrBackgroundRect.attachChild(attrBoard);
        // The z-index of 1 only takes effect after attrBackgroundRect.sortChildren() further down.
        // It then draws the board above smallBaseMap and smallFgMap, which are attached to the
        // same rectangle later with the default z-index of 0.
        attrBoard.setZIndex(1);//设置标记，下次排序子项时使用
        
        SuperWeaponMgr.instance().onLoadResources(engine);
        SuperWeaponMgr.instance().createSuperWeaponSystem(attrBoard,hud);
        
        // 金币
        Tool.drawNumberAnchorRT(engine, attrBoard, resourcesNumberSprites, 205.0f, 27.0f
                - resourcesNumberSprites.get(0).getHeight() / 2, -6.0f, resourcesNumberTextureRegions, m_nMyMoney,
                999);

        Sprite rank = new Sprite(15.0f, 7, rankTextureRegion, engine.getVertexBufferObjectManager());
        attrBoard.attachChild(rank);
        

        // AndEngine sizes a Text's character buffer from its initial string. Later wave texts must
        // fit in the length of "01/" + nTroopCnt, e.g. 4 characters when nTroopCnt is 9.
        enemyWaveIndexText = new Text(64, 270, enemyWaveIndexFont, "01/" + nTroopCnt,
                engine.getVertexBufferObjectManager());
        attrBoard.attachChild(enemyWaveIndexText);
        

        /** 速度改变按钮 */
        speedChangeButton = new ChangableButtonSprite(116, 274, speedButtonTextureRegion, engine.getVertexBufferObjectManager(),
                new ButtonSprite.OnClickListener() {

                    @Override
                    public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                        GameSpeedMgr.instance().switchSpeedMode(engine, GameScene.this, hud);
                    }
                });
        attrBoard.attachChild(speedChangeButton);  // 改变速度的按钮
        this.registerTouchArea(hud,speedChangeButton);
        hud.protectTouchArea(speedChangeButton);
        
        //暂停
        ButtonSprite menuButton = new ButtonSprite(138,398, menuVirtualButtonTextureRegion, engine.getVertexBufferObjectManager());
        // The button is never drawn. Its touch area stays active so this spot of the board works
        // as the pause control via onKeyBack.
        menuButton.setAlwaysHasTouchArea(true);
        menuButton.setVisible(false);
		menuButton.setShow(true);
        menuButton.setOnClickListener(new ButtonSprite.OnClickListener() {

            @Override
            public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                onKeyBack();
            }
        });
        attrBoard.attachChild(menuButton);
        this.registerTouchArea(hud,menuButton);
        hud.protectTouchArea(menuButton);

        // 玩家购买金币
        buttonAddMoney = new ButtonSprite(98, 24, buttonAddMoneyTextureRegion,buttonAddMoneyPressTextureRegion, engine.getVertexBufferObjectManager());
        buttonAddMoney.setOnClickListener(new ButtonSprite.OnClickListener() {

            @Override
            public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
            
                // Scene updates and the tactic scene are paused before the dialog opens.
                // purchaseCallBack is called on payment success and on cancel.
                GameScene.this.setIgnoreUpdate(true);
                tacticChildScene.pause();
                DialogMgr.instance().showInfoDialog(hud, "购买" + MmSdkConst.CHARGE_POINT_NAME[1]+"（物资x999）将花费2元，是否购买？", new DialogMgr.OnDialogClickListener() {
					
					@Override
					public void onClickOk() {

	                    DoChargeMgr.instance().doChargeCmcc(AppContext.getGameActivityInstace(), new DoChargeMgr.DoChargeListener() {
	                        @Override
	                        public void succeed() {
	                        	
	                        	// Keep the 999 amount, the 2.00 price, the dialog text and charge
	                        	// point index 1 in agreement.
	                        	addMoney(999);
	                        	purchaseCallBack();
	                        	
	                    		UMGameAgent.pay(2.00, "buy_money", 1, 2.00, 30);
	                    		
	                        	DialogMgr.instance().hideDialog();
	                        }
	                        @Override
	                        public void failed() {
	                        	DialogMgr.instance().hideDialog();
	                        }
	                    }, MmSdkConst.CHARGE_POINT_SMS_CODE[1]);
					}
					
					@Override
					public void onClickCancel() {

						purchaseCallBack();
						
					}
                }, false);
            }

        });
        attrBoard.attachChild(buttonAddMoney);
        this.registerTouchArea(hud,buttonAddMoney);
        
        
        /** 血条部分 */
		this.hpSpriteBatch = new SpriteBatch(this.otherTextureAtlas, 156, engine.getVertexBufferObjectManager());
        this.hpSprite = new Sprite(0, 0, hpTextureRegion, engine.getVertexBufferObjectManager());
        this.hpLightSprite = new Sprite(0, 0, hpLightTextureRegion, engine.getVertexBufferObjectManager());
        
        hpPercent = 1.0f;
        hpCount = 0;
        
        
        this.hpSpriteBatch.setX(43);
        this.hpSpriteBatch.setY(249);
        
        attrBoard.attachChild(this.hpSpriteBatch);
        
        // "00/00" fixes the buffer at 5 characters, so later hp texts must not be longer.
        hpText = new Text(102, 1, hpFont, "00/00", engine.getVertexBufferObjectManager());
        hpSpriteBatch.attachChild(hpText);
        
        /** 显示剩余血量 */
        drawHP();
        
        /** 加号（购买血量按钮） */
    	bloodAdd = new Sprite(0, 234, 46, 46, bloodAddTextureRegion, engine.getVertexBufferObjectManager()){
    		// While hidden the plus button reports no hit, so it cannot be tapped. It starts
    		// hidden, as set below.
    		@Override
    		public boolean contains(float pX, float pY) {
                if (isVisible()) {
                    return super.contains(pX, pY);
                }
                return false;
    		}
    		@Override
    		public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
    			
    			// Only the release starts the purchase and consumes the touch. Other actions
    			// return false.
    			if(pSceneTouchEvent.isActionUp()){
    				JTLog.e("GameScene", "医疗加血！！！！");

    				
    				GameScene.this.setIgnoreUpdate(true);
    				tacticChildScene.pause();
    				DialogMgr.instance().showInfoDialog(hud, "购买" + MmSdkConst.CHARGE_POINT_NAME[0]+"（基地血量x10）将花费1元，是否购买？", new DialogMgr.OnDialogClickListener() {
    					
    					@Override
    					public void onClickOk() {

    	                    DoChargeMgr.instance().doChargeCmcc(AppContext.getGameActivityInstace(), new DoChargeMgr.DoChargeListener() {
    	                        @Override
    	                        public void succeed() {
    	                        	
    	                        	// Keep the 10 hp, the 1.00 price, the dialog text and charge
    	                        	// point index 0 in agreement.
    	                        	increaseBaseHp(10);
    	                    		UMGameAgent.pay(1.00, "buy_hp", 1, 1.00, 30);
    	                        	DialogMgr.instance().hideDialog();
    	                        	
    	                        }
    	                        @Override
    	                        public void failed() {
    	                        	DialogMgr.instance().hideDialog();
    	                        }
    	                    }, MmSdkConst.CHARGE_POINT_SMS_CODE[0]);
    					}
    					@Override
    					public void onClickCancel() {

    						purchaseCallBack();			
    					}
    				},false);
    				
    			
    				
    				return true;
    			}
    			
    			return false;
    		}
    	};
    	
    	this.registerTouchArea(hud,bloodAdd);
    	hud.protectTouchArea(bloodAdd);
    	
    	attrBoard.attachChild(bloodAdd);
    	// A centred scale centre keeps any scaling of the button around its own middle.
    	bloodAdd.setScaleCenter(bloodAdd.getWidth() / 2, bloodAdd.getHeight() / 2);
    	bloodAdd.setVisible(false);
        
        /** 小地图 */
    	smallBaseMap.submit();
    	// The base and the tile layers share the same scale and position (16, 57) so that the two
    	// mini-map layers line up.
    	smallBaseMap.setScale(SMALL_MAP_SCALE);
    	smallBaseMap.setPosition(16, 57);
    	
    	attrBackgroundRect.attachChild(smallBaseMap);
    	
    	
    	smallFgMap.setScale(SMALL_MAP_SCALE);
    	smallFgMap.setPosition(16, 57);
    	
        this.registerTouchArea(hud,smallFgMap);

    	attrBackgroundRect.attachChild(smallFgMap);
    	smallMapWindow = new Sprite(0, 0, smallMapWindowTextureRegion, engine.getVertexBufferObjectManager());
        smallMapWindow.setScaleCenter(0, 0);
        // 6.25 is 1 / SMALL_MAP_SCALE (1 / 0.16). Inside the 0.16-scaled smallFgMap the window
        // therefore shows at its texture's own size. Change both values together.
        smallMapWindow.setScale(6.25f);
        smallFgMap.attachChild(smallMapWindow);
        drawCameraBoundaryInSmallMap();
    	
    	
    	float tempY = 57 + SMALL_MAP_HEIGHT;
        
        

    	drawTelescope(attrBoard);
    	
    	
    	
    	
        // There are five tactic buttons in a grid at x 13/76/139 and y 317/401. Index i is the
        // weapon index given to setWeaponIndex and showTactic: 0 burning, 1 bomber, 2 snipe, 3
        // light, 4 wave. With zero stock a tap opens the purchase menu; otherwise it shows the
        // tactic.
        final MyTacticButtonSprite[] tacticButtonsButtonSprites = new MyTacticButtonSprite[5];
        tacticButtonsHaveButtonSprites = new ButtonSprite[5];
        

        tacticButtonsButtonSprites[0] = new MyTacticButtonSprite(13, 317, tacticBurningTextureRegion,
                tacticBurningPressTextureRegion, tacticBurningTextureRegion, engine.getVertexBufferObjectManager(),
                new ButtonSprite.OnClickListener() {
                	public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
            			if(SuperWeaponMgr.instance().getBurningCount() == 0){
            				
            				GameScene.this.gameMenuWeaponPurchase.setWeaponIndex(0);
            				openPurchaseSuperWeapon();
            			}else{
            				
            				tacticChildScene.showTactic(0, soldierList);
                			
            			}
                		
                    }

                });
        // Each button carries a cover child at (0, 0) that uses cover textures i and i + 5.
        // tacticCoverTextureRegions therefore needs at least 10 entries. Its click does the same
        // as the button beneath it.
        tacticButtonsHaveButtonSprites[0] = new ButtonSprite(0, 0, tacticCoverTextureRegions[0],tacticCoverTextureRegions[5], tacticBurningTextureRegion,engine.getVertexBufferObjectManager());
        tacticButtonsHaveButtonSprites[0].setOnClickListener(new ButtonSprite.OnClickListener() {
            public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
    			if(SuperWeaponMgr.instance().getBurningCount() == 0){
    				GameScene.this.gameMenuWeaponPurchase.setWeaponIndex(0);
    				openPurchaseSuperWeapon();
    			}else{
    				tacticChildScene.showTactic(0, soldierList);
    			}
                    
            }
        });

        // The cover shows only while at least one of this weapon is owned. This visibility is set
        // once, here.
        if(SuperWeaponMgr.instance().getCount(0) == 0){
       	 tacticButtonsHaveButtonSprites[0].setVisible(false);
        }
        
        tacticButtonsButtonSprites[0].attachChild(tacticButtonsHaveButtonSprites[0]);
        this.registerTouchArea(hud,tacticButtonsHaveButtonSprites[0]);
        
        tacticButtonsButtonSprites[1] = new MyTacticButtonSprite(76, 317, tacticBombTextureRegion,
                tacticBombPressTextureRegion, tacticBombTextureRegion, engine.getVertexBufferObjectManager(),
                new ButtonSprite.OnClickListener() {
                	public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
            			if(SuperWeaponMgr.instance().getBomberCount() == 0){
            				gameMenuWeaponPurchase.setWeaponIndex(1);
            				openPurchaseSuperWeapon();
            			}else{
                			tacticChildScene.showTactic(1, soldierList);
            			}
                		
                    }

                });
        tacticButtonsHaveButtonSprites[1] = new ButtonSprite(0, 0, tacticCoverTextureRegions[1],tacticCoverTextureRegions[6], tacticBurningTextureRegion,engine.getVertexBufferObjectManager());
        tacticButtonsHaveButtonSprites[1].setOnClickListener(new ButtonSprite.OnClickListener() {
            public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
    			if(SuperWeaponMgr.instance().getBomberCount() == 0){
    				gameMenuWeaponPurchase.setWeaponIndex(1);
    				openPurchaseSuperWeapon();
    			}else{
    				tacticChildScene.showTactic(1, soldierList);
    			}
                
                                        
            }
        });
        if(SuperWeaponMgr.instance().getCount(1) == 0){
      	 tacticButtonsHaveButtonSprites[1].setVisible(false);
       }
        
        tacticButtonsButtonSprites[1].attachChild(tacticButtonsHaveButtonSprites[1]);
        this.registerTouchArea(hud,tacticButtonsHaveButtonSprites[1]);

        tacticButtonsButtonSprites[2] = new MyTacticButtonSprite(139, 317, tacticSnipeTextureRegion,
                tacticSnipePressTextureRegion, tacticSnipeTextureRegion, engine.getVertexBufferObjectManager(),
                new ButtonSprite.OnClickListener() {
                	public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
            			if(SuperWeaponMgr.instance().getSnipeCount() == 0){
            				gameMenuWeaponPurchase.setWeaponIndex(2);
            				openPurchaseSuperWeapon();
            			}else{
                			tacticChildScene.showTactic(2, soldierList);
            			}
                		
                    }

                });
        tacticButtonsHaveButtonSprites[2] = new ButtonSprite(0, 0, tacticCoverTextureRegions[2],tacticCoverTextureRegions[7], tacticBurningTextureRegion,engine.getVertexBufferObjectManager());
        tacticButtonsHaveButtonSprites[2].setOnClickListener(new ButtonSprite.OnClickListener() {
            public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
    			if(SuperWeaponMgr.instance().getSnipeCount() == 0){
    				gameMenuWeaponPurchase.setWeaponIndex(2);
    				openPurchaseSuperWeapon();
    			}else{
    				tacticChildScene.showTactic(2, soldierList);
    			}
                
                                        
            }
        });
        if(SuperWeaponMgr.instance().getCount(2) == 0){
      	 tacticButtonsHaveButtonSprites[2].setVisible(false);
       }
        
        tacticButtonsButtonSprites[2].attachChild(tacticButtonsHaveButtonSprites[2]);
        this.registerTouchArea(hud,tacticButtonsHaveButtonSprites[2]);

        tacticButtonsButtonSprites[3] = new MyTacticButtonSprite(13, 401, tacticLightTextureRegion,
                tacticLightPressTextureRegion, tacticLightTextureRegion, engine.getVertexBufferObjectManager(),
                new ButtonSprite.OnClickListener() {
                	public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
            			if(SuperWeaponMgr.instance().getLightCount() == 0){
            				gameMenuWeaponPurchase.setWeaponIndex(3);
            				openPurchaseSuperWeapon();
            			}else{
                			tacticChildScene.showTactic(3, soldierList);
            			}
                		
                    }

                });
        tacticButtonsHaveButtonSprites[3] = new ButtonSprite(0, 0, tacticCoverTextureRegions[3],tacticCoverTextureRegions[8], tacticBurningTextureRegion,engine.getVertexBufferObjectManager());
        tacticButtonsHaveButtonSprites[3].setOnClickListener(new ButtonSprite.OnClickListener() {
            public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
    			if(SuperWeaponMgr.instance().getLightCount() == 0){
    				gameMenuWeaponPurchase.setWeaponIndex(3);
    				openPurchaseSuperWeapon();
    			}else{
    				tacticChildScene.showTactic(3, soldierList);
    			}
                        
            }
        });
        if(SuperWeaponMgr.instance().getCount(3) == 0){
      	 tacticButtonsHaveButtonSprites[3].setVisible(false);
       }
        
        tacticButtonsButtonSprites[3].attachChild(tacticButtonsHaveButtonSprites[3]);
        this.registerTouchArea(hud,tacticButtonsHaveButtonSprites[3]);
        tacticButtonsButtonSprites[4] = new MyTacticButtonSprite(76, 401, tacticWaveTextureRegion,
                tacticWavePressTextureRegion, tacticWaveTextureRegion, engine.getVertexBufferObjectManager(),
                new ButtonSprite.OnClickListener() {
                	public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
            			if(SuperWeaponMgr.instance().getWaveCount() == 0){
            				gameMenuWeaponPurchase.setWeaponIndex(4);
            				openPurchaseSuperWeapon();
            			}else{
                			tacticChildScene.showTactic(4, soldierList);
            			}
                		
                    }

                });
        tacticButtonsHaveButtonSprites[4] = new ButtonSprite(0, 0, tacticCoverTextureRegions[4],tacticCoverTextureRegions[9], tacticBurningTextureRegion,engine.getVertexBufferObjectManager());
        tacticButtonsHaveButtonSprites[4].setOnClickListener(new ButtonSprite.OnClickListener() {
            public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
    			if(SuperWeaponMgr.instance().getWaveCount() == 0){
    				gameMenuWeaponPurchase.setWeaponIndex(4);
    				openPurchaseSuperWeapon();
    			}else{
    				tacticChildScene.showTactic(4, soldierList);
    			}
                    
            }
        });
        if(SuperWeaponMgr.instance().getCount(4) == 0){
      	 tacticButtonsHaveButtonSprites[4].setVisible(false);
       }
        
        tacticButtonsButtonSprites[4].attachChild(tacticButtonsHaveButtonSprites[4]);
        this.registerTouchArea(hud,tacticButtonsHaveButtonSprites[4]);
        
        // The base buttons are registered and attached only after their covers have been attached
        // to them.
        for (int i = 0; i < tacticButtonsButtonSprites.length; i++) {
            this.registerTouchArea(hud,tacticButtonsButtonSprites[i]);
            attrBoard.attachChild(tacticButtonsButtonSprites[i]);
        }
        
        cursor = new AnimatedSprite(0, 0, cursorImg, engine.getVertexBufferObjectManager());
        // The cursor advances one frame every 100 ms and stays hidden until shown.
        cursor.animate(100L);
        cursor.setVisible(false);
        this.attachChild(cursor);
        
        // This rectangle starts at zero size, hidden, in 50% transparent dark grey.
        buyTowerBackgroundRect = new Rectangle(0, 0, 0, 0, engine.getVertexBufferObjectManager());
        buyTowerBackgroundRect.setColor(0.2f, 0.2f, 0.2f, 0.5f);
        buyTowerBackgroundRect.setVisible(false);
        this.attachChild(buyTowerBackgroundRect);
       
        
        /** 初始化可建塔的有哪些塔 */
        int nTowerForIndex = 0;
        
        // The array is sized by availableLandTowerCount, and one slot is filled per tower type
        // open on land for this stage. That count must equal the number of open types: more open
        // types overflow the array, fewer leave trailing nulls.
        m_aAvailableLandTower = new Tower[availableLandTowerCount];
        for (int i = 0; i < m_aTowerType.length; i++) {
            if (AppContext.getTowerOpen(AppContext.m_nCurrStage, AppContext.TOWER_KIND_LAND, i)) {
                int nIDCurr = m_aTowerType[i].m_nTowerID;
                // The animation key comes from the tower ID, e.g. ID 3 gives "tower/tower3".
                Animations towerAnimations = AnimationDecoder.instance().getAnimations("tower/tower" + nIDCurr);
                m_aAvailableLandTower[nTowerForIndex] = new Tower(0, 0, m_aTowerType[i], towerAnimations, engine.getVertexBufferObjectManager());
                nTowerForIndex++;
            }
        }

        // The slot index restarts at 0 for the ocean array.
        nTowerForIndex = 0;
        // The same rule applies to availableOceanTowerCount and the ocean-open tower types.
        m_aAvailableOceanTower = new Tower[availableOceanTowerCount];
        for (int i = 0; i < m_aTowerType.length; i++) {
            if (AppContext.getTowerOpen(AppContext.m_nCurrStage, AppContext.TOWER_KIND_OCEAN, i)) {
                int nIDCurr = m_aTowerType[i].m_nTowerID;
                Animations towerAnimations = AnimationDecoder.instance().getAnimations("tower/tower" + nIDCurr);
                m_aAvailableOceanTower[nTowerForIndex] = new Tower(0, 0, m_aTowerType[i], towerAnimations, engine.getVertexBufferObjectManager());
                nTowerForIndex++;
            }
        }
        buildingTowerSideBoard.setAvailableTowerList(m_aAvailableLandTower, availableLandTowerCount,m_aAvailableOceanTower, availableOceanTowerCount); 

        // The raw map arrays are released here. Nothing later in this method reads them.
        m_abMapTrasBg = null;
        m_abMapTrasFg = null;
        m_abMapBg = null;
        m_abMapFg = null;
        
    	cannotTouchAnimation = new AnimatedSprite(0, 0, cannotTouchAnimationTiledTextureRegion, engine.getVertexBufferObjectManager());
    	cannotTouchAnimation.setVisible(false);
    	cannotTouchAnimation.animate(80L);
    	this.attachChild(cannotTouchAnimation);
    	
    	 // 重新对全部的children进行Z轴排序(升序)，只有在调用这个方法之后，
        // Entity#getChildByIndex() / Entity#indexOf()这2个方法才能够取出正确的结果。
        attrBackgroundRect.sortChildren();
        // Entry markers: the list ends at the first slot whose row and col are both -1, or after
        // all 5 slots. For example, col 10, row 4 gives x = 16 + 10 * 60 * 0.16 = 112 and y = 57 +
        // 4 * 9.6 + 3 = 98.4. The 16/57 offset is the mini map's position, since attrBoard sits at
        // (0, 0) in the same rectangle.
        int i = 0;
        while(i < GameScene.m_aiMapEntryRow.length) {
            if(GameScene.m_aiMapEntryRow[i] == -1 && GameScene.m_aiMapEntryCol[i] == -1) {
                break;
            }
            Sprite sprite = new Sprite(0, 0, smallOhTextureRegion, engine.getVertexBufferObjectManager());
            float xx = 16.0f + GameScene.m_aiMapEntryCol[i] * GameScene.mapBlockSize * GameScene.SMALL_MAP_SCALE;
            float yy = 57.0f + GameScene.m_aiMapEntryRow[i] * GameScene.mapBlockSize * GameScene.SMALL_MAP_SCALE
                    + 3.0f;
            sprite.setPosition(xx, yy);
            sprite.setVisible(false);
            // The maximum z-index keeps the markers above every other board child once
            // attrBoard.sortChildren() runs.
            sprite.setZIndex(Integer.MAX_VALUE);
            attrBoard.attachChild(sprite);
            entranceList.add(sprite);
            i++;
        }
        // 重新设置children的ZIndex之后，需要再重新排序一遍
        attrBoard.sortChildren();
    
    }


}
