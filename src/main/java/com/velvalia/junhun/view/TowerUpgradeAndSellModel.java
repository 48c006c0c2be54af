/*
 * Drives the pop-up that appears over a selected tower, with an upgrade button, a sell button, a
 * price label inside each, and an animated ring around the tower. onLoadResources builds
 * everything once and parks it off-screen, so it must run before show, hide or
 * realTimeMoneyChange, which all use the fields it creates. show computes both prices, chooses
 * which buttons to show and centres the pop-up on the tower; hide moves it off-screen again. A
 * button click closes the pop-up through the game scene, then upgrades or sells the tower that
 * show last received. onDestroy releases the resources and nulls the fields.
 */
package com.velvalia.junhun.view;

import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;

import com.velvalia.animationdecoder.version2.AnimationDecoder;
import com.velvalia.animationdecoder.version2.Animations;
import com.velvalia.animationdecoder.version2.ClipSprite;
import com.velvalia.junhun.main.AppContext;
import com.velvalia.junhun.model.SoundPlayingMgr;
import com.velvalia.junhun.model.Tower;
import com.velvalia.junhun.model.TowerType;
import com.velvalia.junhun.model.techtree.TechTree;
import com.velvalia.util.debug.JTLog;

import org.andengine.engine.Engine;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.atlas.bitmap.BuildableBitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.andengine.opengl.texture.atlas.buildable.builder.BlackPawnTextureAtlasBuilder;
import org.andengine.opengl.texture.atlas.buildable.builder.ITextureAtlasBuilder;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.util.debug.Debug;

/**
 * 用于显示防御塔升级，出售图像
 */
public class TowerUpgradeAndSellModel {
	public final static int BUTTON_TYPE_UPGRADE_ONLY = 0; //只有升级按钮被显示
	public final static int BUTTON_TYPE_SELL_ONLY = 1; //只有出售按钮被显示
	public final static int BUTTON_TYPE_BOTH = 2; //升级和出售按钮被显示
	
	private Scene parent; //模型显示在哪个界面上
	private Engine engine; //引擎工具
	private ClipSprite circle; //防御塔周围会被显示的旋转圈
	private BuildableBitmapTextureAtlas atlas; //升级与出售按钮的合图
	private TextureRegion buttonUpgradeNormalTextureRegion; //升级按钮正常显示
	private TextureRegion buttonUpgradePressedTextureRegion; //升级按钮被按下做显示
	private TextureRegion buttonSellNormalTextureRegion; //出售按钮正常显示
	private TextureRegion buttonSellPressedTextureRegion; //出售按钮被按下作显示
	private Rectangle mainBoard; //底板
	private ButtonSprite upgradeButton; //升级按钮
	private ButtonSprite sellButton; //出售按钮
	private Text upgradeMoney; //升级需要的花费
	private Text sellMoney; //出售能获得的金币
	private Tower operateTower; //被操作的塔
	private Font towerPriceFont; //显示数字的字体
	/**
	 * Holds one of the three BUTTON_TYPE constants; show stores it and uses it only to choose
	 * which buttons are visible.
	 */
	private int buttonType; //显示哪个按钮的类型
	/**
	 * Price of the next level, set by show; it is 0 at the top level, so realTimeMoneyChange then
	 * always enables the button.
	 */
	private int upgradingGold; //升级所需的金币
	
	public TowerUpgradeAndSellModel(Engine pEngine, Scene pScene){
		parent = pScene;
		engine = pEngine;
	}
	
	/**
	 * 加载资源
	 */
	public void onLoadResources(){
		// A 140 by 125 container with a fully transparent fill; its width places the sell button,
		// and show uses its size to centre it on the tower.
		mainBoard = new Rectangle(0, 0, 140, 125, engine.getVertexBufferObjectManager());
		mainBoard.setAlpha(0);
		
		towerPriceFont = FontFactory.create(engine.getFontManager(), engine.getTextureManager(), 128, 64, TextureOptions.BILINEAR, Typeface.create(Typeface.DEFAULT, Typeface.BOLD), 12.0f, Color.BLACK);
		towerPriceFont.load();
		// Each label is created with room for at most three characters, so the prices shown must
		// stay within 0 to 999.
		upgradeMoney = new Text(25, 42, towerPriceFont, "0", 3, engine.getVertexBufferObjectManager());
		sellMoney = new Text(25, 42, towerPriceFont, "0", 3, engine.getVertexBufferObjectManager());
		
		Animations animation = AnimationDecoder.instance().getAnimations("tower/xuanzhuan");
		circle = new ClipSprite(0, 0, 0, 0, animation, engine.getVertexBufferObjectManager());
		circle.startAnimation();
		// The ring sits one z step below the board, so the buttons draw over it.
		circle.setZIndex(Integer.MAX_VALUE - 1);
		AppContext.getGameActivityInstace().gameScene.addEffect(circle);
		parent.attachChild(circle);
				
		mainBoard.setZIndex(Integer.MAX_VALUE);
		// Both the board and the ring start at -1000, off-screen; hide parks them in the same
		// place.
		mainBoard.setX(-1000);
		mainBoard.setY(-1000);
		circle.setX(-1000);
		circle.setY(-1000);
		
		// The asset base path is static and shared, so later createFromAsset calls anywhere also
		// resolve under "tower/".
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("tower/");
		atlas = new BuildableBitmapTextureAtlas(engine.getTextureManager(), 256, 256, TextureOptions.BILINEAR);
		
		buttonUpgradeNormalTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(atlas, AppContext.getGameActivityInstace(), "button_tower_upgrade_normal.png");
		buttonUpgradePressedTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(atlas, AppContext.getGameActivityInstace(), "button_tower_upgrade_pressed.png");
		buttonSellNormalTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(atlas, AppContext.getGameActivityInstace(), "button_tower_sell_normal.png");
    	buttonSellPressedTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(atlas, AppContext.getGameActivityInstace(), "button_tower_sell_pressed.png");
    	
    	try {
			// The atlas must be built and loaded before the regions can be drawn; on a build
			// failure the error is only logged and the buttons are still created.
			atlas.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(1, 1, 1));
			atlas.load();
		} catch (ITextureAtlasBuilder.TextureAtlasBuilderException e) {
			Debug.e(e);
		}
    	
    	upgradeButton = new ButtonSprite(0, 37, buttonUpgradeNormalTextureRegion, buttonUpgradePressedTextureRegion, engine.getVertexBufferObjectManager());
    	upgradeButton.setOnClickListener(new ButtonSprite.OnClickListener() {		
			@Override
			public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX,
					float pTouchAreaLocalY) {
				pressUpgrade();			
			}
		});
    	upgradeButton.attachChild(upgradeMoney);
    	mainBoard.attachChild(upgradeButton);
    	// Both the board and each button are registered as touch areas.
    	AppContext.getGameActivityInstace().gameScene.registerTouchArea(parent, mainBoard);
    	AppContext.getGameActivityInstace().gameScene.registerTouchArea(parent, upgradeButton);
        
        // Right-aligns the sell button on the board: if the region is 50 wide, its x is 140 - 50 =
        // 90.
        sellButton = new ButtonSprite(mainBoard.getWidth()- buttonSellNormalTextureRegion.getWidth(), 37, buttonSellNormalTextureRegion, buttonSellPressedTextureRegion, engine.getVertexBufferObjectManager());
        sellButton.setOnClickListener(new ButtonSprite.OnClickListener() {			
			@Override
			public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX,
					float pTouchAreaLocalY) {
				pressSell();		
			}
        });
        sellButton.attachChild(sellMoney);
        mainBoard.attachChild(sellButton);
        AppContext.getGameActivityInstace().gameScene.registerTouchArea(parent, sellButton);
        
        parent.attachChild(mainBoard);
	}
	
	public void onDestroy()
	{
		// Every field is checked for null and then nulled, so a second call releases nothing. An
		// exception skips the remaining releases and is only logged. After this call, show and
		// hide fail on the null fields.
		try {
			if(towerPriceFont != null)
			{
				towerPriceFont.unload();
				towerPriceFont = null;
			}
			if(upgradeMoney != null)
			{
				upgradeMoney.dispose();
				upgradeMoney = null;
			}
			if(sellMoney != null)
			{
				sellMoney.dispose();
				sellMoney = null;
			}
			if(circle != null)
			{
				circle.releaseFromUpdateThread();
				circle = null;
			}
			if(mainBoard != null)
			{
				mainBoard.dispose();
				mainBoard = null;
			}
			if(upgradeButton != null)
			{
				upgradeButton.dispose();
				upgradeButton = null;
			}
			if(sellButton != null)
			{
				sellButton.dispose();
				sellButton = null;
			}
			buttonUpgradeNormalTextureRegion = null;
			buttonUpgradePressedTextureRegion = null;
			buttonSellNormalTextureRegion = null;
			buttonSellPressedTextureRegion = null;
			
			if(atlas != null)
			{
				atlas.clearTextureAtlasSources();
				atlas.unload();
				atlas = null;
			}
			operateTower = null;
		} catch (Exception e) {
			JTLog.e("TowerUpgradeAndSellModel", "Release wrong...");
		}
	}
	
	/**
	 * 显示相关元素
	 * @param tower 需要被操作的塔
	 * @param type 显示哪类按钮。取值范围为{@link #BUTTON_TYPE_UPGRADE_ONLY},{@link #BUTTON_TYPE_SELL_ONLY},{@link #BUTTON_TYPE_BOTH}
	 */
	public void show(Tower tower, int type){
		buttonType = type;  //BUTTON_TYPE
		int tmp = 0;
		float x = tower.getX(); /*目标塔所在位置*/
		float y = tower.getY()-20; /*在目标塔上方的出现位置*/
		
		// Both buttons are made visible first, so a button hidden by an earlier show call
		// reappears unless this type hides it again.
		sellButton.setVisible(true);
		upgradeButton.setVisible(true);
		
		//设置显示哪个按钮
		if (BUTTON_TYPE_UPGRADE_ONLY == buttonType) {
			sellButton.setVisible(false);
		}
		else if (BUTTON_TYPE_SELL_ONLY == buttonType) {
			upgradeButton.setVisible(false);
		}
		
		//设置升级所需的金币数目
        //若已达最高级，则显示为0
		if (tower.m_nCurrLevel == tower.towerType.m_abMatrix[TowerType.IDX_PRICE] .length- 1) 
			tmp = 0; 
		else 
			tmp = tower.towerType.m_abMatrix[TowerType.IDX_PRICE][tower.m_nCurrLevel + 1]; 

		upgradeMoney.setText(Integer.toString(tmp));
		// Centres the label on the point (25, 42) of its button: text 18 wide gets x = 25 - 9 =
		// 16.
		upgradeMoney.setX(25-upgradeMoney.getWidth()/2);
		upgradeMoney.setY(42-upgradeMoney.getHeight()/2);
		
		upgradingGold = tmp;
		
		//设置出售能获得的金钱的数目
        //计算原理：所有级数花费之和的一半，再加上科技“回收”的百分比加成
		tmp=0;
		// The refund is half the sum of every level price paid so far (integer division), raised
		// by the "回收" tech percentage. For example, prices 100 and 150 at level 1 give 250, halved
		// to 125; a 20% effect gives 20 * 125 / 100 + 125 = 150, and the cast truncates any
		// fraction.
		for (int i = 0; i <= tower.m_nCurrLevel; i++) {
			tmp = tmp + tower.towerType.m_abMatrix[TowerType.IDX_PRICE][i];
		}
		tmp = tmp / 2;
        tmp = (int) ((TechTree.instance().getActivityTechEffect(TechTree.instance().findNodeByName("回收")) == 0 ? 0 : TechTree.instance().getActivityTechEffect(TechTree.instance().findNodeByName("回收"))) * tmp / 100.0f + tmp);

        sellMoney.setText(Integer.toString(tmp));
		sellMoney.setX(25-sellMoney.getWidth()/2);
		sellMoney.setY(42-sellMoney.getHeight()/2);
		//以防御塔所在位置为中心设定底板位置
		mainBoard.setX(x-mainBoard.getWidth()/2);
		mainBoard.setY(y-mainBoard.getHeight()/2);
		
		//设定旋转光环位置
		circle.setX(x);
		circle.setY(y);
		
		mainBoard.setVisible(true);
		operateTower = tower;
	}
	
	/**
	 * 在资金改变后调用，金币不足时使升级按钮变暗且不可点击
	 * @param currentMoney 当前总资金
	 */
	public void realTimeMoneyChange(int currentMoney)
	{
		// The comparison is strict, so money exactly equal to the price keeps the button enabled.
		if(upgradingGold > currentMoney)
		{
			upgradeButton.setAlpha(0.3f);
			upgradeButton.setEnabled(false);
		}
		else
		{
			upgradeButton.setAlpha(1f);
			upgradeButton.setEnabled(true);
		}
	}
	
	/**
	 * 隐藏相关元素
	 */
	public void hide()
	{
		mainBoard.setX(-1000);
		mainBoard.setY(-1000);
		circle.setX(-1000);
		circle.setY(-1000);
		// Only the board is hidden; the buttons keep their visibility flags and their touch areas,
		// and the ring stays visible off-screen.
		mainBoard.setVisible(false);
	}
	
	private void pressUpgrade()
	{
		// The upgrade is checked again on click, independently of the button's enabled state. The
		// tower must allow it, its price must not be -1, and the price must not exceed
		// GameScene.m_nMyMoney. The pop-up is closed before the tower changes.
		if(operateTower == null){
			Log.e("", "Tower is null.");
		} else if(operateTower.canUpgrade() //可升级
				&& (operateTower.getUpgradePrice())!=-1 
				&& operateTower.getUpgradePrice() <= GameScene.m_nMyMoney){
			AppContext.getGameActivityInstace().gameScene.closeTowerOperationView(parent, operateTower);
			operateTower.upgrade();
        	SoundPlayingMgr.instance().playSound("sound_ui_tower_update.mp3");
		} 
	}
	
	private void pressSell() {
		// A sale needs no check beyond a non-null tower; as with upgrade, the pop-up is closed
		// before the tower is sold.
		if(operateTower == null){
			Log.e("", "Tower is null.");
		} else {
			AppContext.getGameActivityInstace().gameScene.closeTowerOperationView(parent, operateTower);
			operateTower.sellOff();
        	SoundPlayingMgr.instance().playSound("sound_ui_tower_sell.mp3");
		}
	}
}
