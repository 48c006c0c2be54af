package com.velvalia.junhun.view;
import android.graphics.Typeface;
import com.velvalia.animationdecoder.version2.AnimationDecoder;
import com.velvalia.animationdecoder.version2.Animations;
import com.velvalia.animationdecoder.version2.ClipSprite;
import com.velvalia.junhun.main.AppContext;
import com.velvalia.junhun.model.stages.Stage;
import com.velvalia.junhun.model.stages.StageFlag;
import com.velvalia.junhun.model.stages.StageMgr;
import com.velvalia.junhun.tool.MissionMgr;
import com.velvalia.junhun.tool.TeachModeMgr;
import com.velvalia.util.debug.JTLog;
import java.util.List;

import org.andengine.engine.Engine;
import org.andengine.engine.camera.Camera;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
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

/**
 * This part of the main menu scene builds the combat map view: it loads the
 * combat textures and fonts, creates the stage flags with their animations and
 * mission markers, and wires up the difficulty buttons and start-game buttons.
 */
public class MainMenuScene extends MyScene implements ScrollDetector.IScrollDetectorListener {
    private Sprite combatAffricaMap;
    private TextureRegion combatAffricaMapTextureRegion;
    private ClipSprite[] combatAnimationFlag;
    private Font combatDescFont;
    private TextureRegion combatDiffEasyPressTextureRegion;
    private TextureRegion combatDiffEasySelectedTextureRegion;
    private TextureRegion combatDiffEasyTextureRegion;
    private TextureRegion combatDiffHardPressTextureRegion;
    private TextureRegion combatDiffHardSelectedTextureRegion;
    private TextureRegion combatDiffHardTextureRegion;
    private TextureRegion combatDiffMiddlePressTextureRegion;
    private TextureRegion combatDiffMiddleSelectedTextureRegion;
    private TextureRegion combatDiffMiddleTextureRegion;
    private Sprite combatEuropeMap;
    private TextureRegion combatEuropeMapTextureRegion;
    private StageFlag[] combatFlag;
    private TextureRegion combatFlagTextureRegion;
    private Sprite combatSelect;
    private TextureRegion combatSelectTextureRegion;
    private SmallScene combatSmallScene;
    private TextureRegion combatStartGameDiffEasyPressTextureRegion;
    private TextureRegion combatStartGameDiffEasyTextureRegion;
    private TextureRegion combatStartGameDiffHardPressTextureRegion;
    private TextureRegion combatStartGameDiffHardTextureRegion;
    private TextureRegion combatStartGameDiffMiddlePressTextureRegion;
    private TextureRegion combatStartGameDiffMiddleTextureRegion;
    private TextureRegion combatStartGameTextureRegion;
    private BuildableBitmapTextureAtlas combatTextureAtlas;
    private TiledSprite combatTiledTitle;
    private Font combatTitleFont;
    private TiledTextureRegion combatTitleTiledWord;
    private Sprite rightIntroBoard;
    private List<ClipSprite> effectList;
    private ButtonSprite buttonEasy;
    private ButtonSprite buttonMiddle;
    private ButtonSprite buttonHard;
    private ButtonSprite buttonStartGameEasy;
    private ButtonSprite buttonStartGameMiddle;
    private ButtonSprite buttonStartGameHard;
    private MyHUD backgroundHUD;
    private Camera camera;
    
    /**
     * Builds the combat map scene and attaches it to backgroundHUD hidden. camera,
     * rightIntroBoard, effectList, combatFlagTextureRegion and backgroundHUD are read but not
     * assigned here, so they must be set before the call.
     */
    private void loadCombatSmallSceneRes(Engine engine) {
        combatSmallScene = new SmallScene(0, 0, camera.getWidth(), camera.getHeight(), engine.getVertexBufferObjectManager());
        // Every region created below must fit together in this 1200x1172 atlas. Adding an image
        // may require a larger atlas.
        combatTextureAtlas = new BuildableBitmapTextureAtlas(engine.getTextureManager(), 1200, 1172, TextureOptions.BILINEAR);

        combatEuropeMapTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(combatTextureAtlas, AppContext.getGameActivityInstace(),
                "combat_europe_map.png");
        combatAffricaMapTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(combatTextureAtlas, AppContext.getGameActivityInstace(),
                "combat_affrica_map.png");
        combatSelectTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(combatTextureAtlas, AppContext.getGameActivityInstace(),
                "combat_select.png");
        combatStartGameTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(combatTextureAtlas, AppContext.getGameActivityInstace(),
                "start_game.png");

        combatDiffEasySelectedTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(combatTextureAtlas, AppContext.getGameActivityInstace(),
                "difficaulty_easy_selected.png");
        combatDiffEasyTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(combatTextureAtlas, AppContext.getGameActivityInstace(),
                "difficaulty_easy.png");
        combatDiffEasyPressTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(combatTextureAtlas, AppContext.getGameActivityInstace(),
                "difficaulty_easy_press.png");

        combatDiffMiddleSelectedTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(combatTextureAtlas, AppContext.getGameActivityInstace(),
                "difficaulty_middle_selected.png");
        combatDiffMiddleTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(combatTextureAtlas, AppContext.getGameActivityInstace(),
                "difficaulty_middle.png");
        combatDiffMiddlePressTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(combatTextureAtlas, AppContext.getGameActivityInstace(),
                "difficaulty_middle_press.png");

        combatDiffHardSelectedTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(combatTextureAtlas, AppContext.getGameActivityInstace(),
                "difficaulty_hard_selected.png");
        combatDiffHardTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(combatTextureAtlas, AppContext.getGameActivityInstace(),
                "difficaulty_hard.png");
        combatDiffHardPressTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(combatTextureAtlas, AppContext.getGameActivityInstace(),
                "difficaulty_hard_press.png");
        
        combatStartGameDiffEasyTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(combatTextureAtlas, AppContext.getGameActivityInstace(),
                "button_start_game_easy_select.png");
        combatStartGameDiffEasyPressTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(combatTextureAtlas, AppContext.getGameActivityInstace(),
                "button_start_game_easy_press.png");
        combatStartGameDiffMiddleTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(combatTextureAtlas, AppContext.getGameActivityInstace(),
                "button_start_game_middle_select.png");
        combatStartGameDiffMiddlePressTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(combatTextureAtlas, AppContext.getGameActivityInstace(),
                "button_start_game_middle_press.png");
        combatStartGameDiffHardTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(combatTextureAtlas, AppContext.getGameActivityInstace(),
                "button_start_game_hard_select.png");
        combatStartGameDiffHardPressTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(combatTextureAtlas, AppContext.getGameActivityInstace(),
                "button_start_game_hard_press.png");

        // The title strip has 1 column and 18 tiles. Each flag selects tile INDEX, so the stage
        // count must not exceed 18.
        combatTitleTiledWord = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(combatTextureAtlas, AppContext.getGameActivityInstace(),
                "combat_title_word.png", 1, 18);
        TextureRegion missionUnpassTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(combatTextureAtlas, AppContext.getGameActivityInstace(),
                "star_unpass_mission.png");
        TextureRegion missionDiffTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(combatTextureAtlas, AppContext.getGameActivityInstace(),
                "star_diff_mission.png");
        TextureRegion missionSideTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(combatTextureAtlas, AppContext.getGameActivityInstace(),
                "star_side_mission.png");
        TextureRegion missionMainTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(combatTextureAtlas, AppContext.getGameActivityInstace(),
                "star_main_mission.png");

        // The build has to follow every createFromAsset call on this atlas, because regions added
        // after the build are not packed.
        try {
            // The builder leaves one-pixel gaps around the packed images, which keeps bilinear
            // filtering from mixing in neighbouring images.
            combatTextureAtlas.build(new BlackPawnTextureAtlasBuilder<>(1, 1, 1));
            combatTextureAtlas.load();
        } catch (ITextureAtlasBuilder.TextureAtlasBuilderException e) {
            e.printStackTrace();
            JTLog.e("MainMenuScene", "Fatal error : " + e.getLocalizedMessage());
        }

        combatTitleFont = FontFactory.create(engine.getFontManager(), engine.getTextureManager(), 256, 256, TextureOptions.BILINEAR, Typeface.create(Typeface.DEFAULT, Typeface.NORMAL), 22, 0xFFDDD08A);
        combatTitleFont.load();

        combatDescFont = FontFactory.create(engine.getFontManager(), engine.getTextureManager(), 600, 512, TextureOptions.BILINEAR, Typeface.create(Typeface.DEFAULT, Typeface.NORMAL), 17, 0xFFDCD8BF);
        combatDescFont.load();

        // Both maps sit at (36, 43). The Africa map is attached second, so it draws over the
        // Europe map.
        combatEuropeMap = new Sprite(36, 43, combatEuropeMapTextureRegion, engine.getVertexBufferObjectManager());
        combatAffricaMap = new Sprite(36, 43, combatAffricaMapTextureRegion, engine.getVertexBufferObjectManager());
        combatSmallScene.attachChild(combatEuropeMap);
        combatSmallScene.attachChild(combatAffricaMap);
        // The board is attached after the maps so it draws above them.
        combatSmallScene.attachChild(rightIntroBoard);

        combatTiledTitle = new TiledSprite(0, 0, combatTitleTiledWord, engine.getVertexBufferObjectManager());
        combatTiledTitle.setPosition(40, 65);
        rightIntroBoard.attachChild(combatTiledTitle);

        combatSelect = new Sprite(0, 0, combatSelectTextureRegion, engine.getVertexBufferObjectManager());
        combatSmallScene.attachChild(combatSelect);
        
        // At this point textures, fonts and static sprites are done, which counts as 30% of
        // loading.
        AppContext.getGameActivityInstace().setLoadingPercent(0.3f);
        
        combatFlag = new StageFlag[StageMgr.instance().getStageCount()];
        combatAnimationFlag = new ClipSprite[StageMgr.instance().getStageCount()];
        for (int i = 0; i < combatFlag.length; i++) {
            
            // Flag creation moves the loading bar from 0.3 to 0.5. With 5 stages, i = 2 gives 0.3
            // + 0.2 * 2 / 4 = 0.4.
            AppContext.getGameActivityInstace().setLoadingPercent(0.3f + 0.2f * i / (float)(combatFlag.length - 1));
            
            Stage stage = StageMgr.instance().getStage(i);
            // The flag is offset by (22, 41) from the stage's map coordinates. Each flag gets its
            // own deep copy of the shared region.
            combatFlag[i] = new StageFlag(stage.getPosXInCombatMap() + 22, stage.getPosYInCombatMap() + 41, combatFlagTextureRegion.deepCopy(), engine.getVertexBufferObjectManager());
            combatFlag[i].setAlwaysHasTouchArea(true);
            // The flag starts hidden but is still registered as a touch area below.
            combatFlag[i].setVisible(false);
            combatFlag[i].setShow(true);
            combatFlag[i].setMissionSprite(i, engine, missionUnpassTextureRegion, missionUnpassTextureRegion, missionUnpassTextureRegion, missionDiffTextureRegion, missionSideTextureRegion, missionMainTextureRegion);
            Animations animations = AnimationDecoder.instance().getAnimations(getFlagAnimationName(i));
            // The animation is placed at the flag's x, shifted down by the flag's height from its
            // y.
            combatAnimationFlag[i] = new ClipSprite(
                combatFlag[i].getX(), combatFlag[i].getY() + combatFlag[i].getHeight(), 0, 0, animations, engine.getVertexBufferObjectManager());
            combatAnimationFlag[i].setCurrentAnimationFPS(10);
            // effectList must already be non-null here.
            effectList.add(combatAnimationFlag[i]);
            combatAnimationFlag[i].startAnimation();
            combatSmallScene.attachChild(combatAnimationFlag[i]);

            // A final copy of i is needed so the anonymous listener can capture the index.
            final int INDEX = i;
            
            // The z-index takes effect only after sortChildren at the end of the method, which
            // puts the flags above the maps and animations.
            combatFlag[i].setZIndex(10);
            combatFlag[i].bindStage(stage);
            // The listener reads the difficulty and start buttons, which are assigned only after
            // this loop. It relies on no click arriving before the method returns.
            combatFlag[i].setOnClickListener(new ButtonSprite.OnClickListener() {
                @Override
                public void onClick(ButtonSprite pButtonSprite, 
                                    float pTouchAreaLocalX, float pTouchAreaLocalY) {
                    // A stage in state 0 hides all start buttons and disables the difficulty
                    // buttons. Any other state re-enables all three difficulty buttons, which also
                    // lifts the teach-mode lock applied further down.
                    if (combatFlag[INDEX].getBindedStage().getState() == 0) {
                        buttonStartGameEasy.setVisible(false);
                        buttonStartGameMiddle.setVisible(false);
                        buttonStartGameHard.setVisible(false);
                        buttonEasy.setEnabled(false);
                        buttonMiddle.setEnabled(false);
                        buttonHard.setEnabled(false);
                    } else {
                        buttonEasy.setEnabled(true);
                        buttonMiddle.setEnabled(true);
                        buttonHard.setEnabled(true);
                    }
                    
                    // Clicking an already selected flag changes nothing more. Otherwise the title
                    // tile, the selection and AppContext.m_nCurrStage all take the flag's index.
                    if (!combatFlag[INDEX].isSelected()) {
                        combatTiledTitle.setCurrentTileIndex(INDEX);
                        combatSelection(INDEX);
                        AppContext.m_nCurrStage = INDEX;
                    }
                }
            });
            registerTouchArea(combatFlag[i]);
            combatSmallScene.attachChild(combatFlag[i]);
        }

        // The disabled state reuses the normal texture, so a disabled button looks the same as an
        // enabled one.
        buttonEasy = new ButtonSprite(6, 278, combatDiffEasyTextureRegion,
                combatDiffEasyPressTextureRegion, combatDiffEasyTextureRegion, engine.getVertexBufferObjectManager());
        buttonEasy.setOnClickListener(new ButtonSprite.OnClickListener() {
            @Override
            public void onClick(ButtonSprite pButtonSprite, 
                                float pTouchAreaLocalX, float pTouchAreaLocalY) {
                buttonStartGameEasy.setVisible(true);
                buttonStartGameMiddle.setVisible(false);
                buttonStartGameHard.setVisible(false);
            }
        });
        
        // All three start buttons share the position (6, 278), the same row as the difficulty
        // buttons. They are told apart only by visibility and by their contains overrides.
        buttonStartGameEasy = new ButtonSprite(6, 278, combatStartGameDiffEasyTextureRegion,
                combatStartGameDiffEasyPressTextureRegion, engine.getVertexBufferObjectManager()) {
            // Touch areas stay registered while hidden, so an invisible start button must refuse
            // every point. The y test is relative to the button's top inside the board; with a
            // height of 100 the upper band is the first 58.8 pixels (100/1.7). In that band only
            // the left third of the width accepts touches, so taps elsewhere in the band are not
            // taken by this button.
            public boolean contains(float pX, float pY)	{
                // In the upper part only the leftmost third is touchable
                if (!isVisible() || ((pY - getY() - rightIntroBoard.getY() < getHeight()/1.7f) && 
                                     (pX - getX() - rightIntroBoard.getX() > getWidth()/3))) {
                    return false;
                } 

                return super.contains(pX, pY);
            }
        };
        
        buttonStartGameEasy.setOnClickListener(new ButtonSprite.OnClickListener() {
            public void onClick(ButtonSprite pButtonSprite, 
                                float pTouchAreaLocalX, float pTouchAreaLocalY) {
                // Starting requires some flag to be selected. Without one, the click does nothing.
                boolean isSelected = false;
                 
                for (int i = 0; i < combatFlag.length; i++) {
                    if (combatFlag[i].isSelected()) {
                        isSelected = true;
                        break;
                    }
                }
                if (isSelected) {
                    // Only the easy start button on stage 0 triggers the one-time teach mode.
                    if (AppContext.m_nCurrStage == 0) {
                        TeachModeMgr.instance().setTeachModeTriggerOneTime();
                    }

                    // The difficulty code is 0 for easy, 1 for middle and 2 for hard. It must be
                    // set before gotoStage.
                    MissionMgr.instance().setDiff(0);
                    gotoStage();
                }
            }
        });
        buttonStartGameEasy.setVisible(false);

        buttonMiddle = new ButtonSprite(86, 278, combatDiffMiddleTextureRegion,
                combatDiffMiddlePressTextureRegion, combatDiffMiddleTextureRegion, engine.getVertexBufferObjectManager());
        buttonMiddle.setOnClickListener(new ButtonSprite.OnClickListener() {
            @Override
            public void onClick(ButtonSprite pButtonSprite, 
                                float pTouchAreaLocalX, float pTouchAreaLocalY) {
                buttonStartGameEasy.setVisible(false);
                buttonStartGameMiddle.setVisible(true);
                buttonStartGameHard.setVisible(false);
            }
        });

        buttonStartGameMiddle = new ButtonSprite(6, 278, combatStartGameDiffMiddleTextureRegion,
                combatStartGameDiffMiddlePressTextureRegion, engine.getVertexBufferObjectManager()) {
            // In the upper band this button refuses both the left third and the right third. With
            // a width of 240 it accepts only x offsets from 80 to 160.
            public boolean contains(float pX, float pY)	{
                // In the upper part only the middle third is touchable
                if (!isVisible() || ((pY - getY() - rightIntroBoard.getY() < getHeight()/1.7f) && 
                      ((pX - getX() - rightIntroBoard.getX() < getWidth()/3) 
                      || (pX - getX() - rightIntroBoard.getX() > getWidth() * 2/3)
                 ))) {
                    return false;
                } 

                return super.contains(pX, pY);
            }
        };

        buttonStartGameMiddle.setOnClickListener(new ButtonSprite.OnClickListener() {
            public void onClick(ButtonSprite pButtonSprite, 
                                float pTouchAreaLocalX, float pTouchAreaLocalY) {
                boolean isSelected = false;
                 
                for (int i = 0; i < combatFlag.length; i++) {
                    if (combatFlag[i].isSelected()) {
                        isSelected = true;
                        break;
                    }
                }
                if (isSelected) {
                    MissionMgr.instance().setDiff(1);
                    gotoStage();
                }
            }
        });
        
        buttonStartGameMiddle.setVisible(false);
        // Middle and hard stay disabled until teach-mode point 1 is reached, unless a flag click
        // re-enables them.
        if (!TeachModeMgr.instance().isPointReached(1)) {
            buttonMiddle.setEnabled(false);
        }

        buttonHard = new ButtonSprite(168, 278, combatDiffHardTextureRegion,
                combatDiffHardPressTextureRegion, combatDiffHardTextureRegion, engine.getVertexBufferObjectManager());
        buttonHard.setOnClickListener(new ButtonSprite.OnClickListener() {
            @Override
            public void onClick(ButtonSprite pButtonSprite, 
                                float pTouchAreaLocalX, float pTouchAreaLocalY) {
                buttonStartGameEasy.setVisible(false);
                buttonStartGameMiddle.setVisible(false);
                buttonStartGameHard.setVisible(true);
            }
        });

        buttonStartGameHard = new ButtonSprite(6, 278, combatStartGameDiffHardTextureRegion,
                combatStartGameDiffHardPressTextureRegion, engine.getVertexBufferObjectManager()) {
            // In the upper band this button accepts only offsets beyond two thirds of its width.
            // With a width of 240 that means offsets above 160.
            public boolean contains(float pX, float pY)	{
                // In the upper part only the rightmost third is touchable
                if (!isVisible() || ((pY - getY() - rightIntroBoard.getY() < getHeight()/1.7f) && 
                                     (pX - getX() - rightIntroBoard.getX() < getWidth() * 2/3))) {
                    return false;
                } 

                return super.contains(pX, pY);
            }
        };
        buttonStartGameHard.setOnClickListener(new ButtonSprite.OnClickListener() {
            public void onClick(ButtonSprite pButtonSprite, 
                                float pTouchAreaLocalX, float pTouchAreaLocalY) {
                boolean isSelected = false;
                 
                for (int i = 0; i < combatFlag.length; i++) {
                    if (combatFlag[i].isSelected()) {
                        isSelected = true;
                        break;
                    }
                }
                if (isSelected) {
                    MissionMgr.instance().setDiff(2);
                    gotoStage();
                }
            }
        });
        
        buttonStartGameHard.setVisible(false);
        if (!TeachModeMgr.instance().isPointReached(1)) {
            buttonHard.setEnabled(false);
        }

        // This final state overrides the earlier hiding: easy's start button is shown first.
        buttonStartGameEasy.setVisible(true);
        buttonStartGameMiddle.setVisible(false);
        buttonStartGameHard.setVisible(false);

        // The difficulty buttons are attached before the start buttons, so the start buttons draw
        // on top of them.
        rightIntroBoard.attachChild(buttonEasy);
        rightIntroBoard.attachChild(buttonMiddle);
        rightIntroBoard.attachChild(buttonHard);
        registerTouchArea(buttonStartGameEasy);
        rightIntroBoard.attachChild(buttonStartGameEasy);
        registerTouchArea(buttonStartGameMiddle);
        rightIntroBoard.attachChild(buttonStartGameMiddle);
        registerTouchArea(buttonStartGameHard);
        rightIntroBoard.attachChild(buttonStartGameHard);

        registerTouchArea(buttonEasy);
        registerTouchArea(buttonMiddle);
        registerTouchArea(buttonHard);
        
        // Sorting by z-index is required for the flags' z-index of 10 to apply.
        combatSmallScene.sortChildren();
        
        backgroundHUD.attachChild(combatSmallScene);
        // The whole combat scene is attached but hidden. Nothing here shows it.
        combatSmallScene.hideAllChildren(combatSmallScene);
    }

}
