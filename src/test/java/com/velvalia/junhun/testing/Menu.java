package com.velvalia.junhun.testing;

import com.velvalia.junhun.dialog.DialogMgr;
import com.velvalia.junhun.tool.TextAnimation;

import org.andengine.entity.IEntity;
import org.andengine.entity.text.Text;

/**
 * Main-menu navigation shared by the menu tests, on top of {@link Game}: its pages (tech tree,
 * super weapons, settings) and the game's info/confirm dialog, seen and touched as a player does.
 */
public final class Menu {
	public static final float[] TECH_TREE = { 125, 431 };
	public static final float[] SUPER_WEAPONS = { 305, 431 };
	public static final float[] SETTINGS = { 496, 431 };

	/** Taps a bottom button of the main menu and waits for its page to come in. */
	public static void open(Game game, float[] button) {
		game.tap(button[0], button[1]);
		Game.run(2);
	}

	/** The text of the dialog on show, or null when none is. */
	public static String dialog() {
		if (!DialogMgr.instance().isShowing()) {
			return null;
		}
		return ((Text) Game.field(DialogMgr.instance(), "text")).getText().toString().replace("\n", "");
	}

	/** Taps the dialog's OK button. */
	public static void ok(Game game) {
		game.tapOn(Game.field(DialogMgr.instance(), "okButton"));
		Game.run(0.5);
	}

	/** All the texts under an entity, joined in tree order. */
	public static String texts(IEntity entity) {
		StringBuilder out = new StringBuilder(entity instanceof Text ? ((Text) entity).getText() : "");
		for (int i = 0; i < entity.getChildCount(); i++) {
			out.append(texts(entity.getChildByIndex(i)));
		}
		return out.toString();
	}

	private Menu() {
	}

	/** Runs the game until the main menu shows the page its field names and takes touches again. */
	public static void waitForPage(Game game, String page) {
		Game.runUntil("the page " + page, 30, () -> game.scene() == game.activity.mainMenuScene
				&& Game.field(game.activity.mainMenuScene, "currentSmallScene") == Game.field(game.activity.mainMenuScene, page)
				&& !(boolean) Game.field(game.activity.mainMenuScene, "touchLock"));
		Game.run(0.5);
	}

	/** The whole text of a text animation, as its letters hold it. */
	public static String text(TextAnimation animation) {
		StringBuilder text = new StringBuilder();
		for (Text letter : (Text[]) Game.field(animation, "textArray")) {
			text.append(letter.getText());
		}
		return text.toString();
	}

	/**
	 * Finishes the game and starts it again on the same install. The game kills its process when
	 * it is destroyed, so the next start finds its managers empty: here they are made anew.
	 */
	public static Game restart(Game game) {
		game.controller.pause().stop().destroy();
		Game.run(1);
		for (Class<?> type : new Class<?>[] { com.velvalia.junhun.model.stages.StageMgr.class,
				com.velvalia.junhun.model.techtree.TechTree.class, com.velvalia.junhun.tool.HonorMgr.class,
				com.velvalia.junhun.tool.SuperWeaponMgr.class, com.velvalia.junhun.model.SoundPlayingMgr.class,
				com.velvalia.junhun.tool.TeachModeMgr.class, com.velvalia.junhun.tool.StoryOfBattleFieldAndCombatMgr.class }) {
			try {
				java.lang.reflect.Constructor<?> constructor = type.getDeclaredConstructor();
				constructor.setAccessible(true);
				java.lang.reflect.Field instance = type.getDeclaredField("instance");
				instance.setAccessible(true);
				instance.set(null, constructor.newInstance());
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		}
		return Game.start();
	}
}
