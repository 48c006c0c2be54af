/*
 * Shows a full-screen weapon introduction menu: a board with five weapon icons, their label
 * sprites and an animated description for each, plus a close button that steps the menu switcher
 * back. The constructor attaches the menu to the parent scene. onLoadResources must run next: it
 * loads the font and the close-button atlas, borrows the board and icon regions from GameMenuAtlas
 * and GameMenuWeaponPurchase, builds the board and hides it. show and hide push visibility through
 * the whole child tree, and contains ignores touches while the menu is hidden. onDestroy releases
 * what this class loaded.
 */
package com.velvalia.junhun.view;

import android.graphics.Color;
import android.graphics.Typeface;

import com.velvalia.junhun.main.AppContext;
import com.velvalia.junhun.tool.GameMenuSwitcher;
import com.velvalia.junhun.tool.TextAnimation;
import com.velvalia.util.debug.JTLog;

import org.andengine.engine.Engine;
import org.andengine.engine.camera.Camera;
import org.andengine.entity.IEntity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.atlas.bitmap.BuildableBitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.buildable.builder.BlackPawnTextureAtlasBuilder;
import org.andengine.opengl.texture.atlas.buildable.builder.ITextureAtlasBuilder;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.util.debug.Debug;

public class GameMenuWeaponIntro extends MyGameMenu implements
        GameMenuCommonInterface {

    private Engine engine;
    private Camera camera;
    private Scene parent;

    private BuildableBitmapTextureAtlas gameMenuAtlas;
    private TextureRegion gameMenuBoardteTextureRegion,
            settingButtonVirtualCloseTextureRegion;

    private TextureRegion[] iconTextureRegions, iconTextTextureRegions;
    private Sprite[] weaponIcon;
    private Sprite[] weaponText;
    private Font descFont;
    private TextAnimation[] descAnimation;
    /**
     * Five descriptions, one per weapon slot, indexed the same way as weaponIcon in
     * createElementOnBoard, so the length must match the five-slot arrays.
     */
    private final String[] DESC_STRING = new String[] {
            "投掷燃烧弹，10秒内全部敌人受到每秒总血量10%的火焰伤害", "呼叫航空大队，使全部敌人受到2000血的伤害",
            "随机消灭1个敌人，精英单位受到当前生命值60%的伤害", "投掷照明弹，进行照明和侦测全部隐形敌人，持续30秒",
            "使全地图敌人自乱阵脚，指挥系统瘫痪20秒" };

    public GameMenuWeaponIntro(Engine engine, Camera camera,
                               Scene parent) {
        // The menu spans the whole camera, so once visible it covers the screen; it joins the
        // parent scene here, before any resources exist.
        super(0, 0, camera.getWidth(), camera.getHeight(), engine
                .getVertexBufferObjectManager());

        this.engine = engine;
        this.camera = camera;
        this.parent = parent;
        parent.attachChild(this);
        // Alpha 0 keeps the full-screen rectangle transparent; the setAllAlpha override skips
        // Rectangle instances, so the backdrop stays transparent even when alpha is applied to the
        // whole tree.
        this.setAlpha(0);
    }

    public void show() {
        // Needs onLoadResources to have run first, because super.show() dereferences mainBoard.
        super.show();
        this.setZIndex(10); // 强制修改index，放在最前面
        this.setVisible(true);
        setChildVisible(this, true);
    }

    public void hide() {
        super.hide();
        this.setVisible(false);
        setChildVisible(this, false);
    }

    public void setAllAlpha(IEntity pItem, float pAlpha) {
        // Rectangles, including this menu itself, keep their alpha, but their children are still
        // visited; setAllAlpha(this, 0.5f) leaves the backdrop at 0 and sets mainBoard and its
        // children to 0.5.
        boolean isSkip = pItem instanceof Rectangle;
        if (!isSkip)
            pItem.setAlpha(pAlpha);
        if (pItem.getChildCount() != 0)
            for (int i = 0; i < pItem.getChildCount(); i++)
                setAllAlpha(pItem.getChildByIndex(i), pAlpha);
    }

    /**
     * 递归设置可见性，常驻触摸区域的按钮只切换显示状态，自身保持不可见
     */
    private void setChildVisible(IEntity pItem, boolean pVisible) {
        pItem.setVisible(pVisible);
        // This must follow the setVisible above so that the forced false is not overwritten; the
        // button's children are still recursed with pVisible.
        if (pItem instanceof ButtonSprite
                && ((ButtonSprite) pItem).isAlwaysHasTouchArea()) {
            ((ButtonSprite) pItem).setShow(pVisible);
            ((ButtonSprite) pItem).setVisible(false);
        }
        if (pItem.getChildCount() != 0)
            for (int i = 0; i < pItem.getChildCount(); i++)
                setChildVisible(pItem.getChildByIndex(i), pVisible);
    }

    public void onDestroy() {
        try {
            // Regions borrowed from GameMenuAtlas and GameMenuWeaponPurchase are only dropped
            // here; only gameMenuAtlas, which this class built, is unloaded.
            gameMenuBoardteTextureRegion = null;
            settingButtonVirtualCloseTextureRegion = null;
            iconTextureRegions = null;
            iconTextTextureRegions = null;

            if (gameMenuAtlas != null) {
                gameMenuAtlas.clearTextureAtlasSources();
                gameMenuAtlas.unload();
                gameMenuAtlas = null;
            }

            // mainBoard is disposed without a null check; an exception at any step skips the
            // remaining releases and is only logged.
            mainBoard.dispose();
            mainBoard = null;
            if (descAnimation != null) {
                for (int i = 0; i < descAnimation.length; i++) {
                    descAnimation[i].hide();
                    descAnimation[i].release();
                }
                descAnimation = null;
            }
            if (descFont != null) {
                descFont.unload();
                descFont = null;
            }
        } catch (Exception e) {
            JTLog.e("GameMenuWeaponPurchase",
                    "Release error...");
        }
    }

    public void onLoadResources() {
        // A 16 px bold white font on its own 256x256 texture, shared by all five description
        // animations.
        descFont = FontFactory.create(engine.getFontManager(),
                engine.getTextureManager(), 256, 256, TextureOptions.BILINEAR,
                Typeface.create(Typeface.DEFAULT, Typeface.BOLD), 16, Color.WHITE);
        descFont.load();

        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("game/");
        // This 105x105 atlas holds only the close-button image; the board and weapon regions come
        // from static fields that are already built.
        gameMenuAtlas = new BuildableBitmapTextureAtlas(
                engine.getTextureManager(), 105, 105, TextureOptions.BILINEAR);
        gameMenuBoardteTextureRegion = GameMenuAtlas.gameMenuBoardteTextureRegion;
        settingButtonVirtualCloseTextureRegion = BitmapTextureAtlasTextureRegionFactory
                .createFromAsset(gameMenuAtlas,
                        AppContext.getGameActivityInstace(),
                        "game_menu_button_close.png");

        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("item/");
        iconTextureRegions = GameMenuWeaponPurchase.iconTextureRegions;
        iconTextTextureRegions = GameMenuWeaponPurchase.iconTextTextureRegions;

        try {
            // The BlackPawn builder is given 1 px atlas border spacing, source spacing and source
            // padding; a build failure is logged and loading carries on.
            gameMenuAtlas.build(new BlackPawnTextureAtlasBuilder<>(
                    1, 1, 1));
            gameMenuAtlas.load();
        } catch (ITextureAtlasBuilder.TextureAtlasBuilderException e) {
            Debug.e(e);
        }

        // Building the elements needs the regions and font above, and hide() then needs mainBoard,
        // so this call sits between them.
        createElementOnBoard();
        hide();
    }

    private void createElementOnBoard() {
        mainBoard = new Sprite(85, 85, gameMenuBoardteTextureRegion,
                this.getVertexBufferObjectManager());
        this.attachChild(mainBoard);

        // Five fixed slots, so iconTextureRegions and iconTextTextureRegions must hold at least
        // five entries.
        weaponIcon = new Sprite[5];
        weaponText = new Sprite[5];
        descAnimation = new TextAnimation[5];
        for (int i = 0; i < weaponIcon.length; i++) {
            weaponIcon[i] = new Sprite(0, 0, iconTextureRegions[i],
                    engine.getVertexBufferObjectManager());
            weaponText[i] = new Sprite(0, 0, iconTextTextureRegions[i],
                    engine.getVertexBufferObjectManager());

        }

        for (int i = 0; i < weaponIcon.length; i++) {
            // Slot 0 sits alone in the first row, then two slots per row: i=0 (13,29), i=1
            // (13,109), i=2 (236,109), i=3 (13,189), i=4 (236,189); each text sprite sits 79 px to
            // the right, e.g. x=92 in column 0.
            int horizontalIndex = (i == 2 || i == 4) ? 1 : 0;
            int verticalIndex = i == 0 ? 0 : (i == 1 || i == 2) ? 1 : 2;
            weaponIcon[i].setX(13 + horizontalIndex * 223);
            weaponIcon[i].setY(29 + verticalIndex * 80);
            weaponText[i].setX(weaponIcon[i].getX() + 79);
            weaponText[i].setY(weaponIcon[i].getY());

            // Each description animation is attached to mainBoard, starts at the text sprite's x
            // and 4 px below its top, and is shown right after creation.
            descAnimation[i] = new TextAnimation(engine, mainBoard,
                    weaponText[i].getX(), weaponText[i].getY() + 4, descFont,
                    46, DESC_STRING[i], 130, 0.0f, 1.f,
                    80, 30, 0);
            descAnimation[i].show(true);

            mainBoard.attachChild(weaponIcon[i]);
            mainBoard.attachChild(weaponText[i]);
        }

        // The close button sits on the board's top edge, 90 px in from its right side.
        ButtonSprite buttonResumeGame = new ButtonSprite(
                mainBoard.getWidth() - 90,
                0,
                settingButtonVirtualCloseTextureRegion,
                this.getVertexBufferObjectManager(),
                new ButtonSprite.OnClickListener() {
                    @Override
                    public void onClick(ButtonSprite pButtonSprite,
                                        float pTouchAreaLocalX, float pTouchAreaLocalY) {
                        proceedOnClickResumeGame();
                    }
                });
        // The touch area is registered on parent rather than on this menu, so the button stays a
        // registered area whether shown or hidden; setChildVisible drives its display through
        // setShow.
        buttonResumeGame.setAlwaysHasTouchArea(true);
        buttonResumeGame.setVisible(false);
        mainBoard.attachChild(buttonResumeGame);
        parent.registerTouchArea(buttonResumeGame);
        // The button is also passed to the game scene HUD's protectTouchArea.
        AppContext.getGameActivityInstace().gameScene.getHUD()
                .protectTouchArea(buttonResumeGame);

    }

    private void proceedOnClickResumeGame() {
        GameMenuSwitcher.instance().back();
    }

    /**
     * 不可见时不响应触摸
     */
    public boolean contains(float pX, float pY) {
        // Returning false lets touches over a hidden menu pass through; while the menu is visible,
        // onAreaTouched returns true and reports every touch in the full-screen area as handled.
        if (!this.isVisible())
            return false;
        else
            return super.contains(pX, pY);
    }

    public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
                                 final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
        return true;
    }

    private String intTo2BitsString(int src) {
        return (src < 10 ? "0" + src : "" + src);
    }

}
