package com.velvalia.junhun.testing;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.IEntity;
import org.andengine.entity.shape.RectangularShape;

/** The battle screen as a player meets it: reaching a stage's first wave, and where its map and controls show. */
public final class Battle {
	private Battle() {
	}

	/** From the start to the first wave of a stage on middle difficulty; a later stage is unlocked first. */
	public static Game start(int stage) {
		StringBuilder progress = new StringBuilder();
		for (int i = 0; i < 18; i++) {
			progress.append(i < stage ? '1' : i == stage ? '2' : '0');
		}
		Game.saved().edit().putString("JunHun_Android_Data_Stage", progress.toString()).commit();
		return Game.startPlayed().toMainMenu().toCombatMap().startStage(stage, 1).passBriefing();
	}

	public static Camera camera(Game game) {
		return Game.field(game.activity, "camera");
	}

	/** Taps the middle of a map cell (60 px cells) where it shows on the screen. */
	public static void tapCell(Game game, int col, int row) {
		Camera camera = camera(game);
		game.tap(col * 60 + 30 - camera.getXMin(), row * 60 + 30 - camera.getYMin());
	}

	/** A shape's rectangle on the screen: left, top, right, bottom. */
	public static float[] onScreen(Game game, RectangularShape shape) {
		float[] a = shape.convertLocalToSceneCoordinates(0, 0);
		float[] b = shape.convertLocalToSceneCoordinates(shape.getWidth(), shape.getHeight());
		IEntity root = shape;
		while (root.getParent() != null) {
			root = root.getParent();
		}
		float dx = 0, dy = 0;
		if (root == game.activity.gameScene) {
			dx = camera(game).getXMin();
			dy = camera(game).getYMin();
		}
		return new float[] { a[0] - dx, a[1] - dy, b[0] - dx, b[1] - dy };
	}

	/** Taps the middle of a shape on the screen. */
	public static void tapOn(Game game, RectangularShape shape) {
		float[] r = onScreen(game, shape);
		game.tap((r[0] + r[2]) / 2, (r[1] + r[3]) / 2);
	}
}
