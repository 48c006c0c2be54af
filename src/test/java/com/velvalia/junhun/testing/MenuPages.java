package com.velvalia.junhun.testing;

import com.velvalia.junhun.dialog.DialogMgr;

import org.andengine.entity.IEntity;
import org.andengine.entity.shape.RectangularShape;
import org.andengine.entity.text.Text;

/**
 * Main-menu pages (tech tree, super weapons, settings) and the game's info/confirm dialog, seen
 * and touched as a player does.
 */
public final class MenuPages {
	public static final float[] TECH_TREE = { 125, 431 };
	public static final float[] SUPER_WEAPONS = { 305, 431 };
	public static final float[] SETTINGS = { 496, 431 };

	private MenuPages() {
	}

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
		tapOn(game, Game.field(DialogMgr.instance(), "okButton"));
		Game.run(0.5);
	}

	/** Taps the centre of a shape on the screen. */
	public static void tapOn(Game game, RectangularShape shape) {
		float[] centre = shape.convertLocalToSceneCoordinates(shape.getWidth() / 2, shape.getHeight() / 2);
		game.tap(centre[0], centre[1]);
	}

	/** All the texts under an entity, joined in tree order. */
	public static String texts(IEntity entity) {
		StringBuilder out = new StringBuilder(entity instanceof Text ? ((Text) entity).getText() : "");
		for (int i = 0; i < entity.getChildCount(); i++) {
			out.append(texts(entity.getChildByIndex(i)));
		}
		return out.toString();
	}
}
