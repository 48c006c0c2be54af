/*
 * Shows the end-of-stage result panel: a win board with rolling honor digits, the experience still
 * needed for the next rank and a rank icon, or a lose board with its own buttons. onLoadResource
 * must run first, since it packs every texture into one atlas, builds the sprites and buttons and
 * registers their touch areas. Afterwards setWinOrLose picks the board and moves the shared
 * buttons onto it, and commitGameScore fills in the numbers and rank animation. onDestroy releases
 * the font, atlas, sprites and buttons built during loading.
 */
package com.velvalia.junhun.view;

import android.graphics.Typeface;
import android.util.Log;

import com.velvalia.junhun.main.AppContext;
import com.velvalia.junhun.tool.HonorMgr;
import com.velvalia.junhun.tool.Tool;
import com.velvalia.util.debug.JTLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.andengine.engine.Engine;
import org.andengine.engine.camera.Camera;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.MoveByModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.atlas.bitmap.BuildableBitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.buildable.builder.BlackPawnTextureAtlasBuilder;
import org.andengine.opengl.texture.atlas.buildable.builder.ITextureAtlasBuilder;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.util.modifier.ease.EaseQuartOut;

public class GameOverScene extends MyScene {
  /**
   * Log tag used when the texture atlas fails to build.
   */
  private final String TAG = "GameOverScene";

  /**
   * Set by setWinOrLose with the latest outcome.
   */
  private boolean isWin = false;

  /**
   * Single atlas holding every region this scene uses, packed from three asset folders in
   * onLoadResource.
   */
  private BuildableBitmapTextureAtlas mainTextureAtlas;
  private TextureRegion boardTextureRegion;
  private TextureRegion gameWinTextureRegion;
  private TextureRegion gameOverTextureRegion;
  private TextureRegion currentExpTitleTextureRegion;
  private TextureRegion currentRankTitleTextureRegion;
  private TextureRegion rankUpNeedExpTextureRegion;
  /**
   * Digit images indexed by their value, so index 7 holds the image for 7; shared by both number
   * displays.
   */
  private TextureRegion[] expNumberTextureRegions;

  private TextureRegion buttonTextureRegion;
  private TextureRegion buttonPressedTextureRegion;
  private TextureRegion rankTextBoardTextureRegion;
  private TextureRegion rankIconBoardTextureRegion;

  private TextureRegion enforceTextureRegion;
  private TextureRegion enforcePressTextureRegion;
  /**
   * Thirteen rank icons indexed by rank number; a rank outside 0 to 12 would index past the end in
   * rankUpgradeAnimation.
   */
  private TextureRegion[] rankTextureRegions;
  /**
   * Thirteen rank title images, indexed the same way as rankTextureRegions.
   */
  private TextureRegion[] rankTextTextureRegions;

  private Sprite winBoard;
  private Sprite loseBoard;
  private Sprite rankTextBoard;
  private Sprite rankIconBoard;
  private Sprite rankText;
  private Sprite rankIcon;
  /**
   * Icon of the rank held before the stage, created only on the rank-change path so it can slide
   * out.
   */
  private Sprite preRankIcon;
  private ButtonSprite buttonNextCombat;
  private ButtonSprite buttonRestart;
  private ButtonSprite buttonUpgradeTechTree;
  private ButtonSprite buttonGotoCombatSelection;
  private ButtonSprite buttonEnforce;

  private Engine engine;

  /**
   * Pool of ten digit sprites handed to Tool.drawNumberAnchorRT for the rolling honor value.
   */
  private List<Sprite> expNumberSprites;
  /**
   * Separate pool of ten digit sprites for the experience-to-next-rank value, so the two numbers
   * never share sprites.
   */
  private List<Sprite> rankUpNeedExpNumberSprites;

  private Font buttonTextFont;

  public GameOverScene() {

  }

  @Override
  public void onDestroyAuto() throws Exception {
    autoDestroyObj(this);
    this.detachChildren();
  }

  @Override
  public void onDestroy() {
    try {
      // Touch areas are cleared before the buttons are disposed, so no touch can reach a disposed
      // button.
      this.clearTouchAreasForced();

      isShowing = false;
      enforceTextureRegion = null;
      enforcePressTextureRegion = null;
      if (buttonEnforce != null) {
        buttonEnforce.dispose();
        buttonEnforce = null;
      }
      rankTextTextureRegions = null;
      rankTextureRegions = null;

      if (buttonTextFont != null) {
        buttonTextFont.unload();
        buttonTextFont = null;
      }
      if (rankText != null) {
        rankText.dispose();
        rankText = null;
      }
      if (preRankIcon != null) {
        preRankIcon.dispose();
        preRankIcon = null;
      }
      if (rankIcon != null) {
        rankIcon.dispose();
        rankIcon = null;
      }
      if (rankTextBoard != null) {
        rankTextBoard.dispose();
        rankTextBoard = null;
      }
      if (rankIconBoard != null) {
        rankIconBoard.dispose();
        rankIconBoard = null;
      }
      gameOverTextureRegion = null;

      if (mainTextureAtlas != null) {
        // Sources are cleared before unloading so the atlas no longer keeps the asset sources it
        // was built from.
        mainTextureAtlas.clearTextureAtlasSources();
        mainTextureAtlas.unload();
        mainTextureAtlas = null;
      }

      if (expNumberTextureRegions != null) {
        expNumberTextureRegions = null;
      }

      if (expNumberSprites != null) {
        // Each pooled digit sprite is disposed individually before the list itself is dropped.
        for (int i = 0; i < expNumberSprites.size(); i++) {
          expNumberSprites.get(i).dispose();
        }
        expNumberSprites.clear();
        expNumberSprites = null;
      }

      if (rankUpNeedExpNumberSprites != null) {
        for (int i = 0; i < rankUpNeedExpNumberSprites.size(); i++) {
          rankUpNeedExpNumberSprites.get(i).dispose();
        }
        rankUpNeedExpNumberSprites.clear();
        rankUpNeedExpNumberSprites = null;
      }
      boardTextureRegion = null;
      gameWinTextureRegion = null;
      currentExpTitleTextureRegion = null;
      currentRankTitleTextureRegion = null;
      rankUpNeedExpTextureRegion = null;

      buttonTextureRegion = null;
      buttonPressedTextureRegion = null;

      if (buttonNextCombat != null) {
        buttonNextCombat.dispose();
        buttonNextCombat = null;
      }
      if (buttonRestart != null) {
        buttonRestart.dispose();
        buttonRestart = null;
      }
      if (buttonUpgradeTechTree != null) {
        buttonUpgradeTechTree.dispose();
        buttonUpgradeTechTree = null;
      }
      if (buttonGotoCombatSelection != null) {
        buttonGotoCombatSelection.dispose();
        buttonGotoCombatSelection = null;
      }

    } catch (Exception e) {
      Log.e(getClass().getName(), "Release resources error...");
    }
  }

  /**
   * Loads the font and textures and builds the whole node tree; the engine is kept for later
   * sprite creation and update-thread work.
   */
  public void onLoadResource(Engine engine) {
    this.engine = engine;
    buttonTextFont =
        FontFactory.create(engine.getFontManager(), engine.getTextureManager(), 256, 256,
            Typeface.create(Typeface.DEFAULT, Typeface.BOLD), 23, 0xFFDBD18C);
    // The font must be loaded before the button labels below can render with it.
    buttonTextFont.load();

    // ---- Load texture
    BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("game/");
    // The 550 by 900 atlas must fit all 47 regions created below, or build fails.
    mainTextureAtlas =
        new BuildableBitmapTextureAtlas(engine.getTextureManager(), 550, 900,
            TextureOptions.BILINEAR);

    boardTextureRegion =
        BitmapTextureAtlasTextureRegionFactory.createFromAsset(mainTextureAtlas,
            AppContext.getGameActivityInstace(), "game_over_board.png");

    gameWinTextureRegion =
        BitmapTextureAtlasTextureRegionFactory.createFromAsset(mainTextureAtlas,
            AppContext.getGameActivityInstace(), "game_win_title.png");

    gameOverTextureRegion =
        BitmapTextureAtlasTextureRegionFactory.createFromAsset(mainTextureAtlas,
            AppContext.getGameActivityInstace(), "game_over_title.png");

    currentExpTitleTextureRegion =
        BitmapTextureAtlasTextureRegionFactory.createFromAsset(mainTextureAtlas,
            AppContext.getGameActivityInstace(), "current_exp_title.png");

    currentRankTitleTextureRegion =
        BitmapTextureAtlasTextureRegionFactory.createFromAsset(mainTextureAtlas,
            AppContext.getGameActivityInstace(), "current_rank_title.png");

    rankUpNeedExpTextureRegion =
        BitmapTextureAtlasTextureRegionFactory.createFromAsset(mainTextureAtlas,
            AppContext.getGameActivityInstace(), "rank_up_need_exp_title.png");

    buttonTextureRegion =
        BitmapTextureAtlasTextureRegionFactory.createFromAsset(mainTextureAtlas,
            AppContext.getGameActivityInstace(), "game_over_menu_button_pic.png");

    buttonPressedTextureRegion =
        BitmapTextureAtlasTextureRegionFactory.createFromAsset(mainTextureAtlas,
            AppContext.getGameActivityInstace(), "game_over_menu_button_pressed_pic.png");

    rankTextBoardTextureRegion =
        BitmapTextureAtlasTextureRegionFactory.createFromAsset(mainTextureAtlas,
            AppContext.getGameActivityInstace(), "game_over_rank_text_board.png");

    rankIconBoardTextureRegion =
        BitmapTextureAtlasTextureRegionFactory.createFromAsset(mainTextureAtlas,
            AppContext.getGameActivityInstace(), "game_over_rank_icon_board.png");

    // Ten digit images, loaded from sl0.png through sl9.png in the game folder.
    expNumberTextureRegions = new TextureRegion[10];

    for (int i = 0; i < 10; i++) {
      expNumberTextureRegions[i] =
          BitmapTextureAtlasTextureRegionFactory.createFromAsset(mainTextureAtlas,
              AppContext.getGameActivityInstace(), "sl" + i + ".png");
    }

    // The factory's base path is global, so each createFromAsset resolves against whichever folder
    // was set last; this switch must come after the game assets.
    BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("item/");

    enforceTextureRegion =
        BitmapTextureAtlasTextureRegionFactory.createFromAsset(mainTextureAtlas,
            AppContext.getGameActivityInstace(), "enforce.png");

    enforcePressTextureRegion =
        BitmapTextureAtlasTextureRegionFactory.createFromAsset(mainTextureAtlas,
            AppContext.getGameActivityInstace(), "enforce_press.png");

    // Rank images come from a third folder, so the base path changes again before these two loops.
    BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("rank/");
    rankTextureRegions = new TextureRegion[13];
    for (int i = 0; i < rankTextureRegions.length; i++) {
      rankTextureRegions[i] =
          BitmapTextureAtlasTextureRegionFactory.createFromAsset(mainTextureAtlas,
              AppContext.getGameActivityInstace(), "rank_level_" + i + ".png");
    }

    rankTextTextureRegions = new TextureRegion[13];
    for (int i = 0; i < rankTextTextureRegions.length; i++) {
      rankTextTextureRegions[i] =
          BitmapTextureAtlasTextureRegionFactory.createFromAsset(mainTextureAtlas,
              AppContext.getGameActivityInstace(), "rank_text_level_" + i + ".png");
    }

    // ---- Build texture
    try {
      // Packs all regions with one pixel of spacing and padding; a build failure is only logged
      // and loading continues.
      mainTextureAtlas.build(new BlackPawnTextureAtlasBuilder<>(1, 1, 1));
      mainTextureAtlas.load();
    } catch (ITextureAtlasBuilder.TextureAtlasBuilderException e) {
      JTLog.e(TAG, "Fatal error : " + e.getLocalizedMessage());
    }

    // ---- Create sprite
    winBoard =
        new Sprite((800.0f - boardTextureRegion.getWidth()) / 2.0f,
            (480.0f - boardTextureRegion.getHeight()) / 2.0f,
            boardTextureRegion, engine.getVertexBufferObjectManager());
    this.winBoard.setVisible(false);
    this.attachChild(winBoard);

    // Uses the same board texture and position as the win board; only its children differ.
    loseBoard =
        new Sprite((800.0f - boardTextureRegion.getWidth()) / 2.0f,
            (480.0f - boardTextureRegion.getHeight()) / 2.0f,
            boardTextureRegion, engine.getVertexBufferObjectManager());
    this.loseBoard.setVisible(false);
    this.attachChild(loseBoard);

    // Positions of the children below are relative to their parent board, not to the screen.
    rankTextBoard =
        new Sprite(0 + 161f, 0 + 143.0f, rankTextBoardTextureRegion,
            engine.getVertexBufferObjectManager());
    this.winBoard.attachChild(rankTextBoard);

    rankIconBoard =
        new Sprite(0 + 220.0f, 0 + 140.0f, rankIconBoardTextureRegion,
            engine.getVertexBufferObjectManager());
    this.winBoard.attachChild(rankIconBoard);

    Sprite loseText = new Sprite(0 + 106.0f, 0 + 58.0f, gameOverTextureRegion, engine.getVertexBufferObjectManager());
    this.loseBoard.attachChild(loseText);

    Sprite winText = new Sprite(0 + 67.0f, 0 + 38.0f, gameWinTextureRegion, engine.getVertexBufferObjectManager());
    this.winBoard.attachChild(winText);

    Sprite currentExpTitle =
        new Sprite(0 + 45.0f, 0 + 104.0f, currentExpTitleTextureRegion, engine
            .getVertexBufferObjectManager());
    this.winBoard.attachChild(currentExpTitle);

    Sprite currentRankTitle =
        new Sprite(0 + 45.0f, 0 + 145.0f, currentRankTitleTextureRegion, engine
            .getVertexBufferObjectManager());
    this.winBoard.attachChild(currentRankTitle);

    Sprite rankUpNeedTitle =
        new Sprite(0 + 45.0f, 0 + 187.0f, rankUpNeedExpTextureRegion, engine
            .getVertexBufferObjectManager());
    this.winBoard.attachChild(rankUpNeedTitle);

    expNumberSprites = new ArrayList<Sprite>();
    for (int i = 0; i < 10; i++) {
      // deepCopy gives each pooled sprite its own region object instead of sharing the digit
      // region.
      Sprite s =
          new Sprite(0.0f, 0.0f, expNumberTextureRegions[i].deepCopy(), engine
              .getVertexBufferObjectManager());
      expNumberSprites.add(s);
    }

    rankUpNeedExpNumberSprites = new ArrayList<Sprite>();
    for (int i = 0; i < 10; i++) {
      Sprite s =
          new Sprite(0.0f, 0.0f, expNumberTextureRegions[i].deepCopy(), engine
              .getVertexBufferObjectManager());
      rankUpNeedExpNumberSprites.add(s);
    }

    // ---- Button initialization

    buttonNextCombat =
        new ButtonSprite(0 + 91.0f, 0 + 244.0f, buttonTextureRegion, buttonPressedTextureRegion,
            engine.getVertexBufferObjectManager(), new ButtonSprite.OnClickListener() {

              @Override
              public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX,
                  float pTouchAreaLocalY) {
                AppContext.getGameActivityInstace().gameScene.proceedNextStage();
              }
            });

    buttonRestart =
        new ButtonSprite(0 + 91.0f, 0 + 284.0f, buttonTextureRegion, buttonPressedTextureRegion,
            engine.getVertexBufferObjectManager(), new ButtonSprite.OnClickListener() {

              @Override
              public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX,
                  float pTouchAreaLocalY) {
                AppContext.getGameActivityInstace().changeToGameScene();
              }
            });

    // Shares its position with buttonRestart; the two live on different boards and only one is
    // visible at a time.
    buttonUpgradeTechTree =
        new ButtonSprite(0 + 91.0f, 0 + 284.0f, buttonTextureRegion, buttonPressedTextureRegion,
            engine.getVertexBufferObjectManager(), new ButtonSprite.OnClickListener() {

              @Override
              public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX,
                  float pTouchAreaLocalY) {
                AppContext.getGameActivityInstace().changeToTechTreeImmediately();
              }
            });

    buttonGotoCombatSelection =
        new ButtonSprite(0 + 91.0f, 0 + 324.0f, buttonTextureRegion, buttonPressedTextureRegion,
            engine.getVertexBufferObjectManager(), new ButtonSprite.OnClickListener() {

              @Override
              public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX,
                  float pTouchAreaLocalY) {
                AppContext.getGameActivityInstace().changeToCombatSelectionImmediately();
              }
            });

    // Sits on the lose board and leads to the tech tree, the same as buttonUpgradeTechTree on the
    // win board.
    buttonEnforce =
        new ButtonSprite(0 + 81.0f, 0 + 234.0f, enforceTextureRegion, enforcePressTextureRegion,
            engine.getVertexBufferObjectManager(), new ButtonSprite.OnClickListener() {

              @Override
              public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX,
                  float pTouchAreaLocalY) {
                AppContext.getGameActivityInstace().changeToTechTreeImmediately();
              }
            });

    // All five buttons are registered on the scene at once, whichever board they end up on.
    this.registerTouchArea(buttonNextCombat);
    this.registerTouchArea(buttonRestart);
    this.registerTouchArea(buttonGotoCombatSelection);
    this.registerTouchArea(buttonUpgradeTechTree);
    this.registerTouchArea(buttonEnforce);

    // A touch stays bound to the button it went down on, so move and up events reach that button
    // even when the finger leaves it.
    this.setTouchAreaBindingOnActionDownEnabled(true);

    // Each label sits 35 by 7 pixels inside its button; buttonEnforce gets no label.
    Text text1 =
        new Text(0 + 35, 0 + 7, buttonTextFont, "继续游戏", engine.getVertexBufferObjectManager());

    Text text2 =
        new Text(0 + 35, 0 + 7, buttonTextFont, "重新开始", engine.getVertexBufferObjectManager());

    Text text3 =
        new Text(0 + 35, 0 + 7, buttonTextFont, "升级科技", engine.getVertexBufferObjectManager());

    Text text5 =
        new Text(0 + 35, 0 + 7, buttonTextFont, "选择战役", engine.getVertexBufferObjectManager());

    buttonNextCombat.attachChild(text1);
    buttonRestart.attachChild(text2);
    buttonUpgradeTechTree.attachChild(text3);
    buttonGotoCombatSelection.attachChild(text5);

    // No background is drawn, so the scene beneath stays visible around the board.
    this.setBackgroundEnabled(false);
  }

  private boolean isShowing = false;

  public void onShow() {
    // Marks the scene as showing until onDestroy resets the flag.
    isShowing = true;
  }

  public void onResume() {

  }

  public void onPause() {

  }

  public void onKeyBack() {

  }

  public boolean isShowing() {
    return isShowing;
  }

  public void adjustPositionByCamera(Camera camera) {
    // Adds the camera's minimum corner to the centred offset so the boards stay centred on the
    // visible area after the camera has scrolled.
    winBoard.setX((800.0f - boardTextureRegion.getWidth()) / 2.0f
        + camera.getXMin());
    winBoard.setY((480.0f - boardTextureRegion.getHeight()) / 2.0f
        + camera.getYMin());

    loseBoard.setX((800.0f - boardTextureRegion.getWidth()) / 2.0f
        + camera.getXMin());
    loseBoard.setY((480.0f - boardTextureRegion.getHeight()) / 2.0f
        + camera.getYMin());
  }

  public void commitGameScore(int hpLost, int moneyLeft) {
    // Total honor is the honor committed from hpLost and moneyLeft plus what the mission data says
    // this stage gained.
    int honor =
        HonorMgr.instance().commitCurrentStageEarnedHonors(hpLost, moneyLeft)
            + AppContext.getGameActivityInstace().gameScene.getMissionData()
                .getCurrentStageGainedHonor();

    // Starts the rolling display on a background thread and returns at once.
    numberRoll(honor, 99999);

    HonorMgr.instance().getCurrentRank();
    // Experience still needed for the next rank, drawn without animation at x 298, y 189 on the
    // win board.
    int expNeed = HonorMgr.instance().getEXPToNextRank();
    Tool.drawNumberAnchorRT(engine, winBoard, rankUpNeedExpNumberSprites, 0 + 298.0f, 0 + 189.0f,
        0 - 5.0f, expNumberTextureRegions, expNeed, 99999);

    // Queued after the numbers so the rank icons are rebuilt on the update thread.
    rankUpgradeAnimation();
  }

  /**
   * Rebuilds the rank title and icon on the update thread; on a rank change the new icon slides in
   * while the old one slides out.
   */
  private void rankUpgradeAnimation() {
    engine.runOnUpdateThread(new Runnable() {

      @Override
      public void run() {
        // The previous icon and text are detached and disposed so repeated calls do not stack
        // sprites on the boards.
        if (rankIcon != null) {
          rankIcon.detachSelf();
          rankIcon.dispose();
        }
        if (rankText != null) {
          rankText.detachSelf();
          rankText.dispose();
        }

        int currentRank = HonorMgr.instance().getCurrentRank();

        // GameScene.preRank holds the rank before this stage; a difference from the current rank
        // selects the animated path.
        if (GameScene.preRank != currentRank) {
          rankText =
              new Sprite(0 + 6.0f, 0 + 6.0f, rankTextTextureRegions[currentRank], engine
                  .getVertexBufferObjectManager());
          rankTextBoard.attachChild(rankText);

          // The old icon starts at x 0 on the icon board.
          preRankIcon =
              new Sprite(0.0f, 0.0f, rankTextureRegions[GameScene.preRank], engine
                  .getVertexBufferObjectManager());
          rankIconBoard.attachChild(preRankIcon);

          // The new icon starts one icon width plus 20 to the right, so a 60 pixel wide icon
          // starts at x 80, and is fully transparent.
          rankIcon =
              new Sprite(0 + 0.0f + rankTextureRegions[currentRank].getWidth() + 20.0f, 0 + 0.0f,
                  rankTextureRegions[currentRank], engine.getVertexBufferObjectManager());
          rankIconBoard.attachChild(rankIcon);
          rankIcon.setAlpha(0.0f);

          // Fades the old icon from opaque to transparent over half a second.
          AlphaModifier changeWeakAlphaModifier = new AlphaModifier(0.5f, 1.0f, 0.0f);
          changeWeakAlphaModifier.setAutoUnregisterWhenFinished(true);

          // Fades the new icon in over 0.7 seconds, a little longer than the fade-out.
          AlphaModifier changeStrongAlphaModifier = new AlphaModifier(0.7f, 0.0f, 1.0f);
          changeStrongAlphaModifier.setAutoUnregisterWhenFinished(true);

          // Moves the new icon from its start x to 0 over one second, slowing toward the end; y
          // stays unchanged.
          MoveModifier mmIn =
              new MoveModifier(1f, rankIcon.getX(), 0, rankIcon.getY(), rankIcon.getY(),
                  EaseQuartOut.getInstance());
          mmIn.setAutoUnregisterWhenFinished(true);

          // Moves the old icon left by its own width over one second, so a 60 pixel icon ends at x
          // -60.
          MoveByModifier mbmOut = new MoveByModifier(1f, -preRankIcon.getWidth(), 0);
          mbmOut.setAutoUnregisterWhenFinished(true);

          MoveByModifier mbmIn = new MoveByModifier(1f, -rankIcon.getWidth(), 0);
          mbmIn.setAutoUnregisterWhenFinished(true);

          // Fade and slide run together on each icon; the old icon's fade finishes before its
          // slide.
          rankIcon.registerEntityModifier(new ParallelEntityModifier(changeStrongAlphaModifier,
              mmIn));
          preRankIcon.registerEntityModifier(new ParallelEntityModifier(changeWeakAlphaModifier,
              mbmOut));
        } else {
          // Unchanged rank: title and icon are placed directly with no animation.
          rankText =
              new Sprite(0 + 6.0f, 0 + 6.0f, rankTextTextureRegions[currentRank], engine
                  .getVertexBufferObjectManager());
          rankTextBoard.attachChild(rankText);

          rankIcon =
              new Sprite(0.0f, 0.0f, rankTextureRegions[currentRank], engine
                  .getVertexBufferObjectManager());
          rankIconBoard.attachChild(rankIcon);
        }

      }
    });

  }

  /**
   * Animates number by settling its digits from least to most significant, then draws the exact
   * value; restrict is passed through to Tool.drawNumberAnchorRT.
   */
  private void numberRoll(final int number, final int restrict) {

    new Thread(new Runnable() {

      @Override
      public void run() {
        int loop = 0;
        // Counts decimal digits: 345 goes 345, 34, 3, giving 3; any value below 10, including 0,
        // gives 1.
        int digitNumber = 1;
        int numberBackup = number;
        while (numberBackup >= 10) {
          numberBackup /= 10;
          digitNumber++;
        }
        int currentHoldNumber = 0;
        for (int i = 0; i < digitNumber; i++) {
          // Keeps the lower digits already settled: for 345, i = 1 keeps 345 % 10 = 5 and i = 2
          // keeps 345 % 100 = 45.
          currentHoldNumber = number % (int) Math.pow(10, i);
          // Twenty frames of 20 ms per digit, about 400 ms each, so 345 rolls for about 1.2
          // seconds.
          while (loop < 20) {
            loop++;
            Random rand = new Random();
            // Random digit from 1 to 9 shown in position i; for 345 at i = 1 a draw of 7 displays
            // 75.
            int digitnumber = rand.nextInt(9) + 1;
            Tool.drawNumberAnchorRT(engine, winBoard, expNumberSprites, 0 + 298.0f, 0 + 106.0f,
                0 - 5.0f, expNumberTextureRegions,
                currentHoldNumber + digitnumber * ((int) Math.pow(10, i)), restrict);
            try {
              Thread.sleep(20);
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
          }
          // Reset so the next digit position also gets its full 20 frames.
          loop = 0;
        }

        // Final frame shows the exact number, replacing the last random digit.
        Tool.drawNumberAnchorRT(engine, winBoard, expNumberSprites, 0 + 298.0f, 0 + 106.0f,
            0 - 5.0f, expNumberTextureRegions, number, restrict);
      }
    }).start();

  }

  /**
   * Shows the win board and moves its three buttons onto it, then fades the whole scene in.
   */
  private void proceedWin() {
    winBoard.setVisible(true);
    loseBoard.setVisible(false);

    // An entity can have only one parent, so each button is detached first;
    // buttonGotoCombatSelection may still sit on the lose board from an earlier loss.
    buttonNextCombat.detachSelf();
    buttonUpgradeTechTree.detachSelf();
    buttonGotoCombatSelection.detachSelf();

    winBoard.attachChild(buttonNextCombat);
    winBoard.attachChild(buttonUpgradeTechTree);
    winBoard.attachChild(buttonGotoCombatSelection);

    // Scene alpha goes from 0 to 1 over half a second; back clears this modifier if it is still
    // running.
    this.setAlpha(0.0f);
    AlphaModifier am = new AlphaModifier(0.5f, 0.0f, 1.0f);
    am.setAutoUnregisterWhenFinished(true);
    this.registerEntityModifier(am);
  }

  public void back() {
    // Clearing modifiers after the base back stops a fade that is still running.
    super.back();
    this.clearEntityModifiers();
  }

  /**
   * Shows the lose board and moves its three buttons onto it, with no fade-in.
   */
  private void proceedLose() {
    loseBoard.setVisible(true);
    winBoard.setVisible(false);

    // Detached first for the same reason as in proceedWin; the combat-selection button is shared
    // by both boards.
    buttonEnforce.detachSelf();
    buttonRestart.detachSelf();
    buttonGotoCombatSelection.detachSelf();

    loseBoard.attachChild(buttonEnforce);
    loseBoard.attachChild(buttonRestart);
    loseBoard.attachChild(buttonGotoCombatSelection);
  }

  /**
   * Must run after onLoadResource, since it touches the buttons and boards created there.
   */
  public void setWinOrLose(boolean isWin) {
    this.isWin = isWin;
    // All five buttons stay registered, so the board not shown hides its own buttons.
    buttonNextCombat.setVisible(isWin);
    buttonUpgradeTechTree.setVisible(isWin);
    buttonEnforce.setVisible(!isWin);
    buttonRestart.setVisible(!isWin);
    // The boards are switched after the button visibility so each board appears with its own
    // buttons.
    if (isWin == true) {
      proceedWin();
    } else {
      proceedLose();
    }
  }

}
