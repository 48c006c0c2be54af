package com.velvalia.junhun.view;
import com.velvalia.junhun.model.stages.StageFlag;
import com.velvalia.junhun.tool.ChangableButtonSprite;
import com.velvalia.junhun.tool.MyScrollBar;
import com.velvalia.junhun.tool.SuperWeaponPurchaseMgr;
import com.velvalia.junhun.tool.TextAnimation;
import java.util.List;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.batch.SpriteBatch;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.detector.ScrollDetector;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.texture.atlas.bitmap.BuildableBitmapTextureAtlas;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;

/**
 * Main menu scene with the tech tree, combat selection, settings, help and reset panels. It
 * listens for scroll gestures through ScrollDetector.
 */
public class MainMenuScene extends MyScene implements ScrollDetector.IScrollDetectorListener {

	private BuildableBitmapTextureAtlas mainMenuTextureAtlas;
	private BuildableBitmapTextureAtlas africaCoverTextureAtlas;
	private BuildableBitmapTextureAtlas otherTextureAtlas;
	private BuildableBitmapTextureAtlas combatTextureAtlas;
	private ButtonSprite lordOfWar;
	private ButtonSprite gengduo;
	private ButtonSprite reportSuggestion;

	private ButtonSprite resetChoice1Button;
	private ButtonSprite resetChoice2Button;
	private Sprite resetBoard;
	private Sprite resetChoice1;
	private Sprite resetChoice2;
	private Rectangle fullScreenCover;
	
	private TextAnimation resetChoice1TextAnimation;
	private TiledTextureRegion combatTitleTiledWord;

	private ButtonSprite buttonScience;
	private ButtonSprite buttonSuperWeapon;
	private ButtonSprite buttonSetting;
	private ButtonSprite buttonHelp;
	private ButtonSprite buttonRight;
	private ButtonSprite buttonLeft;

	private Text honorText;

	private TextureRegion presentAvailableTextureRegion;
	private TextureRegion presentUnavailableTextureRegion;

	// 通用控件
	private TextureRegion commonButtonBgNormalTextureRegion; // 按钮正常背景
	private TextureRegion commonButtonBgPressTextureRegion; // 按钮按下背景
	private TextureRegion commonButtonBgDisableTextureRegion; // 按钮禁用背景
	
	private TextureRegion combatStartGameDiffEasyTextureRegion;
	private TextureRegion combatStartGameDiffEasyPressTextureRegion;
	private TextureRegion combatStartGameDiffMiddleTextureRegion;
	private TextureRegion combatStartGameDiffMiddlePressTextureRegion;
	private TextureRegion combatStartGameDiffHardTextureRegion;
	private TextureRegion combatStartGameDiffHardPressTextureRegion;
	
	private TextureRegion combatDiffEasyPressTextureRegion;
	private TextureRegion combatDiffMiddlePressTextureRegion;
	private TextureRegion combatDiffHardPressTextureRegion;
	
	private TextureRegion commonBoardBg;
	
	// 控件部分结束

	// 主界面
	private Font presentFont;
	private Font helpAndAboutFont;
	private Font honorFont;
	private Font combatTitleFont;
	private Font combatDescFont;

	private ChangableButtonSprite buttonSound;
	private ChangableButtonSprite buttonMusic;
	private Sprite presentCanTake;

	private Sprite rankText;

	private TextureRegion[] rankTextTextureRegions;
	private TextureRegion honourRankTextureRegion;
	private TextureRegion rankingIconTextureRegion;

	private TextureRegion mainMenuBackgroundTextureRegion;
	private TextureRegion europeanCoverTextureRegion;
	private TextureRegion africaCoverTextureRegion;
	private TextureRegion[] rankTextureRegions;
	private TextureRegion rankingBoardTextureRegion;
	private TextureRegion rankingWelcomeBoardTextureRegion;
	private TextureRegion buttonScienceTextureRegion;
	private TextureRegion buttonSuperWeaponTextureRegion;
	private TextureRegion buttonSettingTextureRegion;
	private TextureRegion buttonHelpTextureRegion;
	private TextureRegion buttonLeftTextureRegion;
	private TextureRegion buttonRightTextureRegion;
	// 主界面部分结束

	private Sprite rankingBoard; // 个人排名面板
	private Sprite rankingWelcomeBoard; // 欢迎面板
	private Sprite honorRank;
	private Sprite honorRect;
	private TextureRegion honorRectTextureRegion;
	private SpriteBatch honorSpriteBatch;

	private TextureRegion combatEuropeMapTextureRegion;
	private TextureRegion combatAffricaMapTextureRegion;
	private TextureRegion combatSelectTextureRegion;
	private TextureRegion combatFlagTextureRegion;

	private ButtonSprite buttonTechNodeUpgrade; // 科技树面板升级按钮

	private ButtonSprite buttonBack; // 按键面板返回按钮
	private TextureRegion mainMenuBackButtonTextureRegion;
	private TextureRegion mainMenuBackButtonPressTextureRegion;

	// 科技树界面
	private List<Sprite> numberListOfHaveTechPoints;
	private List<Sprite> numberListOfLevelUpNeed;

	// 交互部分
	private Sprite combatEuropeMap;
	private Sprite combatAffricaMap;
	private Sprite combatSelect;
	private Sprite combatLock;
	private TextureRegion combatLockTextureRegion;
	private Sprite combatLockForExpect;

	private TextureRegion combatStartGameTextureRegion;
	private TextureRegion combatDiffEasySelectedTextureRegion;
	private TextureRegion combatDiffEasyTextureRegion;
	private TextureRegion combatDiffMiddleSelectedTextureRegion;
	private TextureRegion combatDiffMiddleTextureRegion;
	private TextureRegion combatDiffHardSelectedTextureRegion;
	private TextureRegion combatDiffHardTextureRegion;

	/**
	 * Static, so it is shared by all instances of this scene and kept between loads until
	 * releaseRes clears it.
	 */
	private static boolean touchLock = false; // 点击锁定
	private SmallScene currentSmallScene; // 科技树和作战的二级场景
	/**
	 * One flag per combat stage. releaseRes expects every element to be present.
	 */
	private StageFlag[] combatFlag;

	// 动画特效
	private MyScrollBar helpScrollingBar; // 帮助面板的滚动条
	private TextAnimation helpAndAboutAnimation; // 帮助信息动画
	private TextAnimation combatTitleAnimation; // 关卡标题动画
	private TextAnimation combatDescAnimation; // 关卡描述动画

	// 交互部分结束

	private void releaseRes() {
		
		// The purchase manager is a singleton that outlives this scene, so it is told to shut down
		// before any texture it might draw from is unloaded below.
		SuperWeaponPurchaseMgr.instance().onDestroy();
		
		if(helpScrollingBar != null) {
			helpScrollingBar.onDestroy();
			helpScrollingBar = null;
		}
		
		if (resetTextFont != null) {
			resetTextFont.unload();
			resetTextFont = null;
		}
		
		if(reportSuggestion != null) {
			reportSuggestion.dispose();
			reportSuggestion = null;
		}

		if(gengduo != null) {
			gengduo.dispose();
			gengduo = null;
		}

		if(lordOfWar != null) {
			lordOfWar.dispose();
			lordOfWar = null;
		}
		
		if(fullScreenCover != null) {
			fullScreenCover.dispose();
			fullScreenCover = null;
		}
		
		if(virtualButtonResetBoardClose != null) {
			virtualButtonResetBoardClose.dispose();
			virtualButtonResetBoardClose = null;
		}

		if(resetChoice1Button != null) {
			resetChoice1Button.dispose();
			resetChoice1Button = null;
		}

		if(resetChoice2Button != null) {
			resetChoice2Button.dispose();
			resetChoice2Button = null;
		}

		if(resetBoard != null) {
			resetBoard.dispose();
			resetBoard = null;
		}

		if(resetChoice1 != null) {
			resetChoice1.dispose();
			resetChoice1 = null;
		}

		if(resetChoice2 != null) {
			resetChoice2.dispose();
			resetChoice2 = null;
		}
		
		// The reset choice animations are hidden before release so they are not left on screen
		// while their resources are freed.
		if(resetChoice1TextAnimation != null) {
			resetChoice1TextAnimation.hide();
			resetChoice1TextAnimation.release();
			resetChoice1TextAnimation = null;
		}

		if(resetChoice2TextAnimation != null) {
			resetChoice2TextAnimation.hide();
			resetChoice2TextAnimation.release();
			resetChoice2TextAnimation = null;
		}
		
		// These regions belong to atlases that are unloaded below. Only the references are dropped
		// here.
		combatTitleTiledWord = null;

		presentAvailableTextureRegion = null;
		presentUnavailableTextureRegion = null;

		// 通用控件
		commonButtonBgNormalTextureRegion = null;
		commonButtonBgPressTextureRegion = null;
		commonButtonBgDisableTextureRegion = null;
		
		combatStartGameDiffEasyTextureRegion = null;
		combatStartGameDiffEasyPressTextureRegion = null;
		combatStartGameDiffMiddleTextureRegion = null;
		combatStartGameDiffMiddlePressTextureRegion = null;
		combatStartGameDiffHardTextureRegion = null;
		combatStartGameDiffHardPressTextureRegion = null;
		
		combatDiffEasyPressTextureRegion = null;
		combatDiffMiddlePressTextureRegion = null;
		combatDiffHardPressTextureRegion = null;
		
		commonBoardBg = null;
		// 控件部分结束

		if(techCanUpgrade != null) {
			techCanUpgrade.dispose();
			techCanUpgrade = null;
		}
		
		if(presentCanTake != null) {
			presentCanTake.dispose();
			presentCanTake = null;
		}

		if(techRequestRank != null) {
			techRequestRank.dispose();
			techRequestRank = null;
		}

		if(superWeaponBoard != null) {
			superWeaponBoard.dispose();
			superWeaponBoard = null;
		}

		welcomTextTextureRegions = null;
		rankTextTextureRegions = null;

		combatLockTextureRegion = null;
		// combatLock and combatLockForExpect are set to null whether or not they existed, so the
		// field is null after this method in both cases.
		if(combatLock != null) {
			combatLock.dispose();
		}
		
		combatLock = null;
		
		if(combatLockForExpect != null) {
			combatLockForExpect.dispose();
		}
		combatLockForExpect = null;

		combatStartGameTextureRegion = null;
		combatDiffEasySelectedTextureRegion = null;
		combatDiffEasyTextureRegion = null;
		combatDiffMiddleSelectedTextureRegion = null;
		combatDiffMiddleTextureRegion = null;
		combatDiffHardSelectedTextureRegion = null;
		combatDiffHardTextureRegion = null;
		
		if(buttonEasy != null) {
			buttonEasy.dispose();
			buttonEasy = null;
		}
		if(buttonMiddle != null) {
			buttonMiddle.dispose();
			buttonMiddle = null;
		}
		if(buttonHard != null) {
			buttonHard.dispose();
			buttonHard = null;
		}
		
		
		if(honorSpriteBatch != null) {
			honorSpriteBatch.dispose();
			honorSpriteBatch = null;
		}
		if(honorRect != null) {
			honorRect.dispose();
			honorRect = null;
		}
		honorRectTextureRegion = null;

		rankTextureRegions = null;

		// Each effect is released and then disposed. The list object itself is kept and only
		// emptied, so effectList is never null after this block if it was non-null before.
		if(effectList != null) {
			for (int i = 0; i < effectList.size(); i++) {
				effectList.get(i).release();
				effectList.get(i).dispose();
			}
			effectList.clear();
		}

		// From here on the calls have no null check. This method therefore has to run only after
		// loading has created every atlas, font, button, text and combat flag, and only once per
		// load. A second call throws NullPointerException at the first atlas, because the field is
		// already null.
		mainMenuTextureAtlas.clearTextureAtlasSources();
		// Sources are cleared before unload so the atlas keeps no bitmap sources that could be
		// rebuilt into it. After unload, every TextureRegion cut from these atlases points into
		// freed texture memory, which is why the region fields are set to null in this method.
		mainMenuTextureAtlas.unload();
		mainMenuTextureAtlas = null;

		africaCoverTextureAtlas.clearTextureAtlasSources();
		africaCoverTextureAtlas.unload();
		africaCoverTextureAtlas = null;

		otherTextureAtlas.clearTextureAtlasSources();
		otherTextureAtlas.unload();
		otherTextureAtlas = null;

		combatTextureAtlas.clearTextureAtlasSources();
		combatTextureAtlas.unload();
		combatTextureAtlas = null;

		techTreeTextureAtlas.clearTextureAtlasSources();
		techTreeTextureAtlas.unload();
		techTreeTextureAtlas = null;

		settingTextureAtlas.clearTextureAtlasSources();
		settingTextureAtlas.unload();
		settingTextureAtlas = null;
		
		superWeaponTextureAtlas.clearTextureAtlasSources();
		superWeaponTextureAtlas.unload();
		superWeaponTextureAtlas = null;
		superWeaponBoardTextureRegion = null;

		// 主界面
		mainMenuBackgroundTextureRegion = null;
		rankingWelcomeBoardTextureRegion = null;
		rankingBoardTextureRegion = null;
		honourRankTextureRegion = null;
		rankingIconTextureRegion = null;

		africaCoverTextureRegion = null;
		europeanCoverTextureRegion = null;
		wordAsianBattleFieldTextureRegion = null;
		wordEuropeanBattleFieldTextureRegion = null;

		buttonScienceTextureRegion = null;
		buttonSuperWeaponTextureRegion = null;
		buttonSettingTextureRegion = null;
		buttonHelpTextureRegion = null;
		buttonLeftTextureRegion = null;
		buttonRightTextureRegion = null;

		// 交互
		combatEuropeMapTextureRegion = null;
		combatAffricaMapTextureRegion = null;
		combatSelectTextureRegion = null;
		combatFlagTextureRegion = null;

		// Every number sprite is disposed before the list is dropped. An empty list only sets the
		// field to null.
		if (numberListOfLevelUpNeed != null) {
			for (Sprite number : numberListOfLevelUpNeed) {
				number.dispose();
			}
			numberListOfLevelUpNeed = null;
		}

		if (numberListOfHaveTechPoints != null) {
			for (Sprite number : numberListOfHaveTechPoints) {
				number.dispose();
			}
			numberListOfHaveTechPoints = null;
		}

		// 科技树面板升级按钮
		buttonTechNodeUpgrade.dispose();
		buttonTechNodeUpgrade = null;
		techUpgradeButtonAvailableTextureRegion = null;
		techUpgradeButtonPressTextureRegion = null;
		techUpgradeButtonUnavailableTextureRegion = null;

		// 按键面板返回按钮
		buttonBack.dispose();
		buttonBack = null;
		mainMenuBackButtonTextureRegion = null;
		mainMenuBackButtonPressTextureRegion = null;

		techHavePointsNumberTextureRegion = null;
		techLevelUpNeedPointsTextureRegion = null;
		techLevelUpNeedPointsNumberTextureRegion = null;
		techLevelUpNeedRankingTextureRegion = null;
		techLevelUpNeedRankingNameTextureRegion = null;
		 
		techTreeBoardTextureRegion = null;
		techBoardTextureRegion = null;
		techSelectedTextureRegion = null;
		techIntroTextureRegion = null;
		techVirtualButtonTextureRegion = null;
		techTextListTextureRegion = null;
		techLineListTextureRegion = null;
		rightIntroBoardTextureRegion = null;

		honorRank = null;

		// 个人排名面板
		rankingWelcomeBoard = null;
		rankingBoard = null;

		rightIntroBoard = null;

		combatEuropeMap = null;
		combatAffricaMap = null;
		combatSelect = null;

		techTreeBoard = null;
		techTreeSelected = null;
		techIntroBoard = null;

		currentSmallScene = null;

		// 能否锁定屏幕
		touchLock = false;

		touchLockRectangle.dispose();
		touchLockRectangle = null;

		// 主界面
		buttonScience.dispose();
		buttonScience = null;
		buttonSuperWeapon.dispose();
		buttonSuperWeapon = null;
		buttonSetting.dispose();
		buttonSetting = null;
		buttonHelp.dispose();
		buttonHelp = null;
		buttonLeft.dispose();
		buttonLeft = null;
		buttonRight.dispose();
		buttonRight = null;

		welcomeText.dispose();
		welcomeText = null;
		rankText.dispose();
		rankText = null;
		honorText.dispose();
		honorText = null;
		selectBattleFieldText.dispose();
		selectBattleFieldText = null;
		selectCombatText.dispose();
		selectCombatText = null;
		superWeaponText.dispose();
		superWeaponText = null;
		techTreeText.dispose();
		techTreeText = null;
		titleText = null;

		// Each font is unloaded once here. A font that is null at this point throws
		// NullPointerException and stops the rest of the teardown.
		techNodeDescFont.unload();
		combatTitleFont.unload();
		combatDescFont.unload();
		welcomeFont.unload();
		selectFont.unload();
		honorFont.unload();
		weaponFont.unload();
		helpAndAboutFont.unload();
		presentFont.unload();
		
		// The gesture flags are cleared so a scene loaded later does not act as if a scroll, flip
		// or toggle were still in progress.
		isScrolling = false;
		isFlipping = false;
		isToggling = false;
		isBattleFieldScrolling = false;
		{
			// The loop assumes every slot of combatFlag holds a flag. A null element throws
			// NullPointerException before the later slots are disposed. Each flag is hidden before
			// it is disposed, and its slot is cleared so the array holds no disposed flags.
			for(int i = 0; i < combatFlag.length; i++) {
				combatFlag[i].setShow(false);
				combatFlag[i].dispose();
				combatFlag[i] = null;
			}
			combatFlag = null;
		}

		// Zero puts the scene state back to its starting value for the next load.
		sceneState = 0;

		// The page buttons are reset rather than disposed, then dropped from this scene.
		pmLeftButton.reset();
		pmLeftButton = null;
		pmRightButton.reset();
		pmRightButton = null;

		if(helpAndAboutAnimation != null) {
			helpAndAboutAnimation.release();
			helpAndAboutAnimation = null;
		}

		if(techNodeDescAnimation != null) {
			techNodeDescAnimation.release();
			techNodeDescAnimation = null;
		}

		if(techNodeNextLevelDescAnimation != null) {
			techNodeNextLevelDescAnimation.release();
			techNodeNextLevelDescAnimation = null;
		}

		if(combatTitleAnimation != null) {
			combatTitleAnimation.release();
			combatTitleAnimation = null;
		}

		if(combatDescAnimation != null) {
			combatDescAnimation.release();
			combatDescAnimation = null;
		}
		
		settingSoundOnTextureRegion = null;
		settingSoundOffTextureRegion = null;
		settingTitleSoundTextureRegion = null;
		settingTitleMusicTextureRegion = null;
		settingButtonSoundRectTextureRegion = null;
		settingButtonSoundRectBgTextureRegion = null;
		settingButtonSoundControlTextureRegion = null;
		settingButtonVirtualCloseTextureRegion = null;
		
		// Sound and music buttons may be absent if the settings panel was never built, so they are
		// checked first.
		if(buttonSound != null) {
			buttonSound.dispose();
			buttonSound = null;
		}
		if(buttonMusic != null) {
			buttonMusic.dispose();
			buttonMusic = null;
		}
	}
}
