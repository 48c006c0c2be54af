package com.velvalia.junhun.view;
import android.graphics.Color;
import android.graphics.Typeface;
import com.velvalia.junhun.dialog.DialogMgr;
import com.velvalia.junhun.main.AppContext;
import com.velvalia.junhun.tool.CommonTimer;
import com.velvalia.junhun.tool.SuperWeaponPurchaseMgr;
import com.velvalia.junhun.tool.TextAnimation;
import com.velvalia.util.debug.JTLog;

import java.util.ArrayList;
import java.util.List;

import org.andengine.engine.Engine;
import org.andengine.engine.camera.Camera;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.detector.ScrollDetector;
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

public class MainMenuScene extends MyScene implements ScrollDetector.IScrollDetectorListener {
    private SuperWeaponSmallScene superWeaponSmallScene;
    private Text superWeaponTimer;
    private Camera camera;
    private MyHUD backgroundHUD;
    private Sprite lingquText;

    private boolean isNeedChangePresentState = false;
    private ButtonSprite presentButton;
    private BuildableBitmapTextureAtlas superWeaponTextureAtlas;
    private ButtonSprite presentIconButton;
    private TextureRegion superWeaponBoardTextureRegion;
    private TextureRegion presentAvailableTextureRegion;
    private TextureRegion presentUnavailableTextureRegion;
    private TextureRegion commonButtonBgNormalTextureRegion;
    private Font weaponFont;
    private Font presentFont;
    private Sprite superWeaponBoard;

    private TextureRegion commonButtonBgPressTextureRegion;
    private TextureRegion commonButtonBgDisableTextureRegion;

    /**
     * Builds the super weapon panel: the atlas, board, present controls, descriptions and
     * per-weapon count buttons. It is all attached to backgroundHUD and left hidden. camera and
     * backgroundHUD must already be set.
     */
    private void loadSuperWeaponSmallSceneRes(Engine engine) {
        // Covers the whole camera area.
        superWeaponSmallScene = new SuperWeaponSmallScene(0, 0, camera.getWidth(), camera.getHeight(), engine
                .getVertexBufferObjectManager());
        {
            superWeaponTextureAtlas = new BuildableBitmapTextureAtlas(engine.getTextureManager(), 750, 750,
                    TextureOptions.BILINEAR);
            BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("item/");
            commonButtonBgNormalTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
                    superWeaponTextureAtlas, AppContext.getGameActivityInstace(), "common_button_normal.png");
            commonButtonBgPressTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
                    superWeaponTextureAtlas, AppContext.getGameActivityInstace(), "common_button_press.png");
            commonButtonBgDisableTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
                    superWeaponTextureAtlas, AppContext.getGameActivityInstace(), "common_button_disable.png");

            BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("main_menu_pic/");
            superWeaponBoardTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(superWeaponTextureAtlas,
                    AppContext.getGameActivityInstace(), "super_weapon_board.png");

            TextureRegion buttonIncreaseTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
                    superWeaponTextureAtlas, AppContext.getGameActivityInstace(), "increase_button.png");

            TextureRegion buttonDecreaseTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
                    superWeaponTextureAtlas, AppContext.getGameActivityInstace(), "decrease_button.png");

            TextureRegion buttonIncreasePressTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
                    superWeaponTextureAtlas, AppContext.getGameActivityInstace(), "increase_button_press.png");

            TextureRegion buttonDecreasePressTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
                    superWeaponTextureAtlas, AppContext.getGameActivityInstace(), "decrease_button_press.png");

            BitmapTextureAtlasTextureRegionFactory.createFromAsset(superWeaponTextureAtlas,
                    AppContext.getGameActivityInstace(), "yijian_virtual_button.png");

            TextureRegion yijianTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
                    superWeaponTextureAtlas, AppContext.getGameActivityInstace(), "yijianzhifu.png");

            TextureRegion yijianPressTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
                    superWeaponTextureAtlas, AppContext.getGameActivityInstace(), "yijianzhifu_press.png");

            TextureRegion singlePurchaseButtonTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
                    superWeaponTextureAtlas, AppContext.getGameActivityInstace(), "take_present_button_disable.png");

            TextureRegion lingquTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
                    superWeaponTextureAtlas, AppContext.getGameActivityInstace(), "lingqu_text.png");

            presentAvailableTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
                    superWeaponTextureAtlas, AppContext.getGameActivityInstace(), "button_present_available.png");
            presentUnavailableTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
                    superWeaponTextureAtlas, AppContext.getGameActivityInstace(), "button_present_unavailable.png");
            try {
                // Build must run before load, because regions get their positions in the atlas
                // only during build. If the regions do not fit in 750x750 with the 1-pixel spacing
                // and padding, the exception is only logged and the method carries on.
                this.superWeaponTextureAtlas.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(1, 1, 1));
                this.superWeaponTextureAtlas.load();
            } catch (final ITextureAtlasBuilder.TextureAtlasBuilderException e) {
                JTLog.e("MainMenuScene", "Fatal error : " + e.getLocalizedMessage());
            }

            superWeaponBoard = new Sprite(35, 42, superWeaponBoardTextureRegion, engine.getVertexBufferObjectManager());
            superWeaponSmallScene.attachChild(superWeaponBoard);


            {
                presentButton = new ButtonSprite(381, 305, commonButtonBgNormalTextureRegion,
                        commonButtonBgPressTextureRegion, commonButtonBgDisableTextureRegion, engine
                        .getVertexBufferObjectManager());
                presentButton.setOnClickListener(new ButtonSprite.OnClickListener() {
                    public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                        // The timer is reset before the present state changes and the present is
                        // taken, in that order.
                        CommonTimer.instance().reset();
                        setPresentAvailable();
                        takeRandomPresent();
                    }
                });
                superWeaponBoard.attachChild(presentButton);
                // Attaching only draws the button. Registering makes this scene deliver touches to
                // it.
                registerTouchArea(presentButton);
            }
            {
                // Hidden at first. It shares presentButton with superWeaponTimer at almost the
                // same offset, (30,12) against (26,11).
                lingquText = new Sprite(30, 12, lingquTextureRegion, engine.getVertexBufferObjectManager());
                lingquText.setVisible(false);
                presentButton.attachChild(lingquText);
            }
            {
                // This one is not registered as a touch area, so it shows state but is never
                // clicked. Normal and pressed both use the available image, and only the disabled
                // state shows the unavailable one.
                presentIconButton = new ButtonSprite(405, 255, presentAvailableTextureRegion, presentAvailableTextureRegion,
                        presentUnavailableTextureRegion, engine.getVertexBufferObjectManager());
                superWeaponBoard.attachChild(presentIconButton);
            }
            {
                ButtonSprite yijianPurchase = new ButtonSprite(597, 301, yijianTextureRegion,
                        yijianPressTextureRegion, engine.getVertexBufferObjectManager());
                yijianPurchase.setOnClickListener(new ButtonSprite.OnClickListener() {
                    public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                        SuperWeaponPurchaseMgr.instance().startPurchasing(1);
                    }
                });
                superWeaponBoard.attachChild(yijianPurchase);
                registerTouchArea(yijianPurchase);
            }
            // Each font's texture must hold every distinct glyph drawn with it. The 256x128 atlas
            // at size 14 serves all five descriptions.
            weaponFont = FontFactory.create(engine.getFontManager(), engine.getTextureManager(), 256, 128,
                    TextureOptions.BILINEAR, Typeface.create(Typeface.DEFAULT, Typeface.NORMAL), 14, Color.WHITE);
            weaponFont.load();

            presentFont = FontFactory.create(engine.getFontManager(), engine.getTextureManager(), 128, 64,
                    TextureOptions.BILINEAR, Typeface.create(Typeface.DEFAULT, Typeface.NORMAL), 20, Color.WHITE);
            presentFont.load();
            {
                // The initial "00:00" also sets the text's character capacity to 5, so later timer
                // strings must stay within 5 characters.
                superWeaponTimer = new Text(26, 11, presentFont, "00:00", engine.getVertexBufferObjectManager());
                presentButton.attachChild(superWeaponTimer);
            }

            {
                numberListOfSuperWeapons = new ArrayList<List<Sprite>>();
                // One list per super weapon slot, with the same 0-4 indexing as the button arrays.
                for (int i = 0; i < 5; i++) {
                    numberListOfSuperWeapons.add(new ArrayList<Sprite>());
                }
            }
            {
                String str1 = "投掷燃烧弹，10秒内全部敌人受到每秒总血量10%的火焰伤害";
                boolean isImm = true;
                // The two text columns are at x 116 and 462, with rows 102 px apart starting at y
                // 62. All coordinates are relative to superWeaponBoard.
                new TextAnimation(engine, superWeaponBoard, 116, 62, weaponFont, 50, str1, 128, 0, 4, 85, 30, 1)
                        .show(isImm);

                String str2 = "投掷照明弹，进行照明和侦测全部隐形敌人，持续30秒";
                new TextAnimation(engine, superWeaponBoard, 116, 164, weaponFont, 50, str2, 128, 0, 4, 85, 30, 1)
                        .show(isImm);

                String str3 = "使全地图敌人自乱阵脚，指挥系统瘫痪20秒";
                new TextAnimation(engine, superWeaponBoard, 116, 266, weaponFont, 50, str3, 128, 0, 4, 85, 30, 1)
                        .show(isImm);

                String str4 = "呼叫航空大队，使全部敌人受到2000血的伤害";
                new TextAnimation(engine, superWeaponBoard, 462, 62, weaponFont, 50, str4, 128, 0, 4, 85, 30, 1)
                        .show(isImm);

                String str5 = "随机消灭1个敌人，精英单位受到当前生命值60%的伤害";
                new TextAnimation(engine, superWeaponBoard, 462, 164, weaponFont, 50, str5, 128, 0, 4, 85, 30, 1)
                        .show(isImm);
            }

            ButtonSprite[] increaseButtons = new ButtonSprite[5];
            ButtonSprite[] decreaseButtons = new ButtonSprite[5];

            for (int i = 0; i < increaseButtons.length; i++) {
                increaseButtons[i] = new ButtonSprite(0, 0, buttonIncreaseTextureRegion, buttonIncreasePressTextureRegion,
                        engine.getVertexBufferObjectManager());
                superWeaponBoard.attachChild(increaseButtons[i]);
                registerTouchArea(increaseButtons[i]);
            }

            for (int i = 0; i < decreaseButtons.length; i++) {
                decreaseButtons[i] = new ButtonSprite(0, 0, buttonDecreaseTextureRegion, buttonDecreasePressTextureRegion,
                        engine.getVertexBufferObjectManager());
                superWeaponBoard.attachChild(decreaseButtons[i]);
                registerTouchArea(decreaseButtons[i]);
            }

            {

                // The button index does not follow the reading order of the descriptions. Index 0
                // is left-top, 3 left-middle, 4 left-bottom, 1 right-top and 2 right-middle. INDEX
                // is what the purchase manager receives, so moving a pair changes which
                // description it sits beside. Each increase button is 70 px right of its decrease
                // button, and rows are 105 px apart.
                decreaseButtons[0].setX(256);
                decreaseButtons[0].setY(54);
                increaseButtons[0].setX(326);
                increaseButtons[0].setY(54);

                decreaseButtons[1].setX(601);
                decreaseButtons[1].setY(54);
                increaseButtons[1].setX(671);
                increaseButtons[1].setY(54);

                decreaseButtons[2].setX(601);
                decreaseButtons[2].setY(159);
                increaseButtons[2].setX(671);
                increaseButtons[2].setY(159);

                decreaseButtons[3].setX(256);
                decreaseButtons[3].setY(159);
                increaseButtons[3].setX(326);
                increaseButtons[3].setY(159);

                decreaseButtons[4].setX(256);
                decreaseButtons[4].setY(264);
                increaseButtons[4].setX(326);
                increaseButtons[4].setY(264);


                for (int i = 0; i < 5; i++) {
                    // A final copy of i for the anonymous listener, so each button keeps its own
                    // index instead of the loop variable.
                    final int INDEX = i;
                    increaseButtons[i].setOnClickListener(new ButtonSprite.OnClickListener() {
                        public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                            // A false return means the item was not added. The info dialog is then
                            // shown on the background HUD. The decrease call's result is not
                            // checked.
                            boolean isOk = SuperWeaponPurchaseMgr.instance().increasePurchaseItemCount(INDEX);
                            if (!isOk) {
                                DialogMgr.instance().showInfoDialog(backgroundHUD,
                                        "所选道具总金额已到上限");
                            }
                        }
                    });

                    decreaseButtons[i].setOnClickListener(new ButtonSprite.OnClickListener() {
                        public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                            SuperWeaponPurchaseMgr.instance().decreasePurchaseItemCount(INDEX);
                        }
                    });
                }
            }

            {
                ButtonSprite[] singlePurchaseButtons = new ButtonSprite[5];
                for (int i = 0; i < singlePurchaseButtons.length; i++) {
                    singlePurchaseButtons[i] = new ButtonSprite(0, 0, singlePurchaseButtonTextureRegion,
                            engine.getVertexBufferObjectManager());
                    singlePurchaseButtons[i].setAlwaysHasTouchArea(true);
                    singlePurchaseButtons[i].setVisible(false);
                    singlePurchaseButtons[i].setShow(true);
                    singlePurchaseButtons[i].setOnClickListener(new ButtonSprite.OnClickListener() {
                        public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                        }
                    });
                    // Each one sits just under its decrease button. For index 0 that is (256 - 4,
                    // 54 + 43) = (252, 97).
                    singlePurchaseButtons[i].setX(decreaseButtons[i].getX() - 4);
                    singlePurchaseButtons[i].setY(decreaseButtons[i].getY() + 43);
                    superWeaponBoard.attachChild(singlePurchaseButtons[i]);
                    registerTouchArea(singlePurchaseButtons[i]);
                }
            }

            // Called after the board and all its buttons are attached and positioned. It receives
            // the board and this scene.
            SuperWeaponPurchaseMgr.instance().onLoadResources(engine, superWeaponBoard, this);

            this.backgroundHUD.attachChild(superWeaponSmallScene);
            // Attached first, then all its children are hidden, so the panel starts out invisible.
            superWeaponSmallScene.hideAllChildren(superWeaponSmallScene);

            // Applied only here, once presentButton and presentIconButton exist, if the flag was
            // already set when loading ran.
            if (isNeedChangePresentState) {
                setPresentAvailable();
            }
        }

    }

    private List<List<Sprite>> numberListOfSuperWeapons;
}
