package com.velvalia.junhun.view;

import com.velvalia.junhun.model.IConst;
import com.velvalia.junhun.model.NeutralBuilding;
import com.velvalia.junhun.model.Soldier;
import com.velvalia.junhun.model.SoldierType;
import com.velvalia.junhun.model.Troop;
import com.velvalia.junhun.tool.GameSpeedMgr;
import com.velvalia.junhun.tool.Tool;
import java.util.List;
import java.util.Vector;

import org.andengine.engine.Engine;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.PathModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.util.color.Color;
import org.andengine.util.modifier.ease.EaseLinear;

public class GameScene extends MyScene implements IConst, IOnSceneTouchListener {

	/** 選單 */
	public TacticChildScene tacticChildScene; // 戦術メニュー

	/** 電線桿(起點)列位置 */
	public static int[] m_aiMapEntryCol = new int[5]; // ０－－スタートブロック桁位置
	
	/** 電線桿(起點)排位置 */
	public static int[] m_aiMapEntryRow = new int[5]; // ０－－スタートブロック列位置
	
	/** 電線桿(終點)列位置 */
	public static int[] m_aiMapExitCol = new int[5];  // ゴールブロック桁位置
	
	/** 電線桿(終點)排位置 */
	public static int[] m_aiMapExitRow = new int[5];  // ゴールブロック列位置

	public int m_nTotalHP;

	/** 自分のHP */
	public int m_nMyHP;

	/** 格子の大きさ */
	public static int mapBlockSize = 60; 
	
	/** 地図の起點x座標 */
	public static float m_nMapPosX;
	
	/** 地図の起點y座標 */
	public static float m_nMapPosY;

	private Engine engine;

	private Troop[] m_aTroop;

	public SoldierType[] m_aSoldierType; // 兵のすべての構造

	/** 地図の幅 */
	public static int mapWidthBlocks;
	
	/** 地図の高さ */
	public static int mapHeightBlocks; 

	private int nTroopCnt; // 兵のグループ数
	public boolean isGamePaused; // ゲームは中断される
	
	/** 戦術ボタン */
	private ButtonSprite[] tacticButtonsHaveButtonSprites; // 戦術ボタン
	
	/** 家臣種族の整数配列 */
	private int[] soldierUnitRaceArray;
	
	/** 敵の波番号の文字列 */
	private Text enemyWaveIndexText;
	
	/** 家臣種族のスプライト   */
	private Sprite[] telescopeSpriteList; 

	/** 家臣種族(現在の波)のテキュチャイメージ  */
	private TextureRegion telescopeSoldierCurrentTextureRegion; 
	/** 軍車種族(現在の波)のテキュチャイメージ   */
	private TextureRegion telescopeTankCurrentTextureRegion; 
	/** 飛行機種族(現在の波)のテキュチャイメージ  */
	private TextureRegion telescopePlaneCurrentTextureRegion; 
    /** 軍艦種族(現在の波)のテキュチャイメージ */
	private TextureRegion telescopeShipCurrentTextureRegion; 
	/** 混合種族(現在の波)のテキュチャイメージ  */
    private TextureRegion telescopeMixCurrentTextureRegion; 
    /** 家臣種族のテキュチャイメージ */
	private TextureRegion telescopeSoldierTextureRegion;
	/** 軍車種族のテキュチャイメージ */
    private TextureRegion telescopeTankTextureRegion; 
    /** 飛行機種族のテキュチャイメージ */
	private TextureRegion telescopePlaneTextureRegion;
	/** 軍艦種族のテキュチャイメージ */
    private TextureRegion telescopeShipTextureRegion; 
    /** 混合種族のテキュチャイメージ */
	private TextureRegion telescopeMixTextureRegion; 

	private Rectangle telescopeBackground; 
	private Sprite bloodAdd; // 残血効果
	
	private Vector<Soldier> soldierVector;
		
	private float waittingTime;
	private float flashingTime;
	

	private TiledTextureRegion entryAndExitArrow;
	
	private List<Sprite> entranceList;
	
	private boolean isShowingCannotTouch ;
	private boolean isGiveUpLastProcess;
	private int showCannotTouchCounter ;
	private AnimatedSprite cannotTouchAnimation;
	
	public void notifySuperWeaponStateChange(int index, int count){

		if(tacticButtonsHaveButtonSprites == null || tacticButtonsHaveButtonSprites[index] == null) {
			return ;
		}
		
		// A count of zero or less hides the button. A missing array or button is ignored.
		if(count <= 0) {
			tacticButtonsHaveButtonSprites[index].setVisible(false);
		}else{
			tacticButtonsHaveButtonSprites[index].setVisible(true);
		}
	}

	/**
	 * 購入【了】戦術画面
	 */
	public void purchaseCallBack() {
		
		setIgnoreUpdate(false);

		// When GameSpeedMgr is paused, the tactic scene resumes only if its type is 2. Otherwise
		// it always resumes.
		if (GameSpeedMgr.instance().isPause()) {
			if (tacticChildScene.getType() == 2) {

				tacticChildScene.resume();
			}
		} else {
			
			tacticChildScene.resume();
		}
	}

	/**
	 * 入口を点滅させる警告アニメーション
	 */
	private void flashOh() {

		new Thread() {
			public void run() {

				if (entranceList != null) {
					// 50 cycles of 100 ms shown and 100 ms hidden blink the entrances for about 10
					// s, and they are left hidden at the end.
					for (int i = 0; i < 50; i++) {
						try {
							for (int j = 0; j < entranceList.size(); j++) {
								entranceList.get(j).setVisible(true);
							}
							Thread.sleep(100);

							for (int j = 0; j < entranceList.size(); j++) {
								entranceList.get(j).setVisible(false);
							}
							Thread.sleep(100);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					for (int j = 0; j < entranceList.size(); j++) {
						entranceList.get(j).setVisible(false);
					}
				}

			}
		}.start();
	}
	
	/**
	 * ユーザ攻撃不可の報告を示します。
	 * @param toucsX 触り位相x座標
	 * @param toucsY 触り位相y座標
	 */
	private void showCannotTouchError(float toucsX, float toucsY) {
		// A second touch while the marker is showing starts no new thread. The flag makes the
		// running thread reset its counter, so the marker stays about 400 ms (40 ticks of 10 ms)
		// after the latest touch.
		if(isShowingCannotTouch) {
			isGiveUpLastProcess = true ;
		}
		isShowingCannotTouch = true ;
		cannotTouchAnimation.setVisible(true);
		int colIndex = getColIndex(toucsX) ;
		int rowIndex = getRowIndex(toucsY) ;
		// Centers the marker in the touched block: with a block of 60 and a marker 40 wide, it
		// sits 10 in from the block's left edge. Only the block index is used, not m_nMapPosX or
		// m_nMapPosY.
		cannotTouchAnimation.setPosition(mapBlockSize * colIndex + (mapBlockSize - cannotTouchAnimation.getWidth()) / 2f, mapBlockSize * rowIndex + (mapBlockSize - cannotTouchAnimation.getHeight()) / 2f);
		if(!isGiveUpLastProcess) {
			new Thread() {
				public void run() {
					showCannotTouchCounter = 0 ;
					while(showCannotTouchCounter < 40) {
						try {
							Thread.sleep(10);
							 
							showCannotTouchCounter ++ ;
							if(isGiveUpLastProcess) {
								showCannotTouchCounter = 0 ;
								isGiveUpLastProcess = false ;
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					cannotTouchAnimation.setVisible(false);
					isShowingCannotTouch = false ;
				}
			}.start();
		}
	}

	/**
	 * 流血効果表示可否制御
	 */
	private void controlHpFlash() {

		// The blood overlay shows only when own HP is 2 or less and total HP is above 1. The
		// animation is started only if the overlay is not yet visible, so it is not restarted
		// every call.
		if (m_nMyHP <= 2 && m_nTotalHP > 1) {
			if (!bloodAdd.isVisible()) {
				Tool.sacleAnimationStart(bloodAdd, 0.4f, 1.0f, 0.7f);
			}
		}
		else {
			Tool.hideFlashObj(bloodAdd);
		}
	}

	/**
	 * 敵遠方区分書き込み
	 * @param entity　書き込み媒体
	 */
	private void drawTelescope(IEntity entity) {

		telescopeBackground = new Rectangle(12, 271, 98, 41, engine.getVertexBufferObjectManager());
		telescopeBackground.setColor(Color.BLACK);
		telescopeBackground.setAlpha(0);
		telescopeBackground.setZIndex(-1);
		entity.attachChild(telescopeBackground);

		int WAVE_COUNT = m_aTroop.length;
		
		telescopeSpriteList = new Sprite[WAVE_COUNT];
		
		// Sizes the strip by wave count: 10 waves give (10 / 3 + 2) * 98 = 490 px.
		telescopeBackground.setWidth((WAVE_COUNT / 3 + 2) * 98);
		
		soldierUnitRaceArray = new int[WAVE_COUNT];
		for (int i = 0; i < WAVE_COUNT; i++) {
			int soldierUnitType = -1; // 兵の種族（兵チーム）
			
			TextureRegion temp ; // テキュチャイメージ選択

			Troop troop = m_aTroop[i];
			// Empty slots (-1) are skipped. The first race found sets the type, and any later
			// differing race turns it into 4 (mixed).
			for (int j = 0; j < 3; j++) {
				// 兵３つをチェック
				if (troop.m_nUseAbleSoldierId[j] != -1) {
					if (soldierUnitType == -1) { // 初期化
						soldierUnitType = m_aSoldierType[troop.m_nUseAbleSoldierId[j]].m_nRace; // まず１つ目の兵の種族を代入
					} 
					else {
						if (soldierUnitType != m_aSoldierType[troop.m_nUseAbleSoldierId[j]].m_nRace) { // 他の兵の種族と違うなら
							soldierUnitType = 4;	// 混合する
						}
					}
				}
			}

			// If all three slots are -1 and assertions are off, the type stays -1 and the mixed
			// icon is used.
			assert soldierUnitType >= 0;
			
			soldierUnitRaceArray[i] = soldierUnitType;
			
			if (soldierUnitType == 0) { // 家臣種族
				
				if(i == 0) {
					temp = telescopeSoldierCurrentTextureRegion;
				}else{
					temp = telescopeSoldierTextureRegion;
				}
			} 
			else if (soldierUnitType == 1) { // 軍車種族
				
				if(i == 0) {
					temp = telescopeTankCurrentTextureRegion;
				}else{
					temp = telescopeTankTextureRegion;					
				}
			} 
			else if (soldierUnitType == 3) { // 軍艦種族

				if(i == 0) {
					temp = telescopeShipCurrentTextureRegion;
				}else{
					temp = telescopeShipTextureRegion;					
				}
			} 
			else if (soldierUnitType == 2) { // 飛行機種族

				if(i == 0) {
					temp = telescopePlaneCurrentTextureRegion;
				}else{
					temp = telescopePlaneTextureRegion;					
				}
			} 
			else {
				
				if(i == 0) {
					temp = telescopeMixCurrentTextureRegion;
				}else{
					temp = telescopeMixTextureRegion;					
				}
			}
			
			// Icons are 33 px apart from x = 4. Only wave 0 gets the "current" image, and each
			// sprite gets its own copy of the region.
			telescopeSpriteList[i] = new Sprite(4 + i * 33, 13, temp.deepCopy(), engine.getVertexBufferObjectManager());
			telescopeBackground.attachChild(telescopeSpriteList[i]);
		}

		// Sorting applies the -1 z-index, which puts the background behind the other children.
		entity.sortChildren(true);
	}

	/**
	 * 狭域鏡の動き制御
	 * @param troopIndex 第troopIndexグループの兵種類に従い狭域鏡スプライトの画像を変更する
	 */
	private void moveTelescope(final int troopIndex) {
		
		if(troopIndex < nTroopCnt) { // まだ次のグループがある場合
			
			// Pads the wave number to two digits, so troopIndex 4 of 12 shows "05/12".
			enemyWaveIndexText.setText(troopIndex + 1 >= 10 ? (troopIndex + 1) + "/" + nTroopCnt : "0" + (troopIndex + 1) + "/" + nTroopCnt) ;
		}
		
		// Slides the strip 33 px left over 1.5 s, the same as the icon spacing in drawTelescope,
		// so the next wave's icon moves into the first slot.
		MoveXModifier mxm = new MoveXModifier(1.5f, telescopeBackground.getX(), telescopeBackground.getX() - 23 - 10);
		mxm.setAutoUnregisterWhenFinished(true);
		telescopeBackground.registerEntityModifier(mxm);

		AlphaModifier am = new AlphaModifier(0.75f, 1f, 0);
		am.setAutoUnregisterWhenFinished(true);
		// troopIndex must be at least 1. The icon of the wave just finished fades out over 0.75 s.
		telescopeSpriteList[troopIndex - 1].registerEntityModifier(am);

		if(troopIndex < nTroopCnt) {

			int SoldierType = -1;
			Troop troop = m_aTroop[troopIndex];
			for (int j = 0; j < 3; j++) {
				if (troop.m_nUseAbleSoldierId[j] != -1) {
					if (SoldierType == -1) {
						SoldierType = m_aSoldierType[troop.m_nUseAbleSoldierId[j]].m_nRace;
					} else {
						if (SoldierType != m_aSoldierType[troop.m_nUseAbleSoldierId[j]].m_nRace) {
							SoldierType = 4;
						}
					}
				}
			}	

			TextureRegion temp ;
			if(SoldierType == 0) {
				temp = telescopeSoldierCurrentTextureRegion;
			}else if(SoldierType == 1) {
				temp = telescopeTankCurrentTextureRegion;
			}else if(SoldierType == 2) {
				temp = telescopePlaneCurrentTextureRegion;
			}else if(SoldierType == 3) {
				temp = telescopeShipCurrentTextureRegion;
			}else{
				temp = telescopeMixCurrentTextureRegion;
			}
			
			final TextureRegion region = temp;
			// The sprite swap runs on the update thread, and the old sprite is detached and
			// disposed before its replacement is attached at the same x and y.
			engine.runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					float x = telescopeSpriteList[troopIndex].getX() ;
					float y = telescopeSpriteList[troopIndex].getY() ;
					
					telescopeSpriteList[troopIndex].detachSelf();// 除去
					telescopeSpriteList[troopIndex].dispose();// リサイクル
					telescopeSpriteList[troopIndex] = new Sprite(x, y, region, engine.getVertexBufferObjectManager());
					telescopeBackground.attachChild(telescopeSpriteList[troopIndex]);
				}
			});
		}
	}

	/**
	 * 電線桿の書き込み（スタート）
	 */
	private void drawEntryArrow() {
		int max = m_aiMapEntryRow.length;
		for (int i = 0; i < max; i++) {

			int col = m_aiMapEntryCol[i];
			int row = m_aiMapEntryRow[i];
			
			// A slot with both values -1 ends the list. At most 5 entries fit in the static
			// arrays.
			if(col == -1 && row == -1) {
				break;
			}
			float posX = m_nMapPosX + mapBlockSize * col + (mapBlockSize / 2) - (entryAndExitArrow.getWidth() / 2);
			float posY = m_nMapPosY + mapBlockSize * row + (mapBlockSize / 2) - (entryAndExitArrow.getHeight() / 2);
			
			TiledSprite arrow = new TiledSprite(posX, posY, entryAndExitArrow, engine.getVertexBufferObjectManager());
			arrow.setCurrentTileIndex(0) ;
			float width = arrow.getWidth() / 2;
			float height = arrow.getHeight() / 2;
			
			PathModifier.Path p = null;
			// The edge is tested bottom, top, right, then left, so corner cells follow the row
			// rule. The arrow is rotated to point into the map and bobs half its size each way
			// over a 1 s loop.
			if (row >= mapHeightBlocks - 1) {
				arrow.setRotation(180);
				p = new PathModifier.Path(2).to(posX, posY + height).to(posX, posY - height);
			} else if (row <= 0) {
				p = new PathModifier.Path(2).to(posX, posY - height).to(posX, posY + height);
			} else if (col >= mapWidthBlocks - 1) {
				arrow.setRotation(90);
				p = new PathModifier.Path(2).to(posX + width, posY).to(posX - width, posY);
			} else if (col <= 0) {
				arrow.setRotation(270);
				p = new PathModifier.Path(2).to(posX - width, posY).to(posX + width, posY);
			} else {
				// An entry not on an edge stops the loop, and later entries are not drawn.
				break;
			}

			arrow.registerEntityModifier(new LoopEntityModifier(new PathModifier(1f, p, null, null, EaseLinear.getInstance())));

			attachChild(arrow);
		}
	}

	/**
	 * 電線桿の書き込み（終点）
	 */
	private void drawExitArrow() {
		int max = m_aiMapExitRow.length;
		for (int i = 0; i < max; i++) {

			int col = m_aiMapExitCol[i];
			int row = m_aiMapExitRow[i];

			if(col == -1 && row == -1) {
				break;
			}
			
			float posX = m_nMapPosX + mapBlockSize * col + (mapBlockSize / 2) - (entryAndExitArrow.getWidth() / 2);
			float posY = m_nMapPosY + mapBlockSize * row + (mapBlockSize / 2) - (entryAndExitArrow.getHeight() / 2);

			TiledSprite arrow = new TiledSprite(posX, posY, entryAndExitArrow, engine.getVertexBufferObjectManager());
			// Tile 1 is the exit image. Rotations and paths are the reverse of drawEntryArrow, so
			// exit arrows point out of the map.
			arrow.setCurrentTileIndex(1) ;
			float width = arrow.getWidth() / 2;
			float height = arrow.getHeight() / 2;
			
			PathModifier.Path p = null;
			if (row >= mapHeightBlocks - 1) {
				p = new PathModifier.Path(2).to(posX, posY - height).to(posX, posY + height);
			} else if (row <= 0) {
				arrow.setRotation(180);
				p = new PathModifier.Path(2).to(posX, posY + height).to(posX, posY - height);
			} else if (col >= mapWidthBlocks - 1) {
				arrow.setRotation(270);
				p = new PathModifier.Path(2).to(posX - width, posY).to(posX + width, posY);
			} else if (col <= 0) {
				arrow.setRotation(90);
				p = new PathModifier.Path(2).to(posX + width, posY).to(posX - width, posY);
			} else {
				break;
			}

			arrow.registerEntityModifier(new LoopEntityModifier(new PathModifier(1f, p, null, null, EaseLinear.getInstance())));

			attachChild(arrow);
		}
	}

	private List<Soldier> soldierList; 
	public List<Soldier> getEnemies(){
	
		// Returns the field's list itself, not a copy.
		return soldierList;
	}
	
	private boolean isPlayedOh;
	private List<NeutralBuilding> healingBuildingList;
	public void logic(float elapsedTime) {

		// While paused, nothing updates and neither timer advances.
		if (!isGamePaused) {
			waittingTime += elapsedTime;
			flashingTime += elapsedTime;
			// The entrance blink starts once, 1 s into unpaused play. Waves only start after 2 s.
			if(!isPlayedOh && flashingTime >= 1f) {
				isPlayedOh = true ;
				flashOh() ;
			}
			
			if(waittingTime >= 2f) {
				enemyWaveLogic(elapsedTime) ;
			}

			// Towers, soldiers, bullets, tactics and healing buildings update in this fixed order
			// every frame.
			towerLogic(elapsedTime);
			
			soldierLogic(elapsedTime);
			
			bulletLogic();

			tacticLogic(elapsedTime);
						
			healingBuildingLogic(elapsedTime);
		}
	}
	
	private void healingBuildingLogic(float elapsedTime) {
		// A null building list is skipped. Each building heals against soldierVector.
		if(healingBuildingList != null) {
			for(int i = 0 ; i < healingBuildingList.size() ; i ++) {
				healingBuildingList.get(i).healing(soldierVector, elapsedTime) ;
			}
		}
	}
	
}
