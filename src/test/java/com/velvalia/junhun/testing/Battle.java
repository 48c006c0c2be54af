package com.velvalia.junhun.testing;

import com.velvalia.junhun.view.GameScene;

import java.util.function.BooleanSupplier;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.shape.RectangularShape;

/** Taps and waits of a player in a battle. */
public final class Battle {

	private Battle() {
	}

	/** A tap on the middle of a control on the HUD (side panel, menus, dialogs), which the camera does not move. */
	public static void tapOn(Game game, RectangularShape control) {
		float[] centre = control.convertLocalToSceneCoordinates(control.getWidth() / 2, control.getHeight() / 2);
		game.tap(centre[0], centre[1]);
	}

	/** A tap on the middle of an entity of the battle's scene, where the camera shows it. */
	public static void tapOnScene(Game game, RectangularShape shape) {
		Camera camera = Game.field(game.activity.gameScene, "camera");
		float[] centre = shape.convertLocalToSceneCoordinates(shape.getWidth() / 2, shape.getHeight() / 2);
		game.tap(centre[0] - camera.getXMin(), centre[1] - camera.getYMin());
	}

	/**
	 * Taps the speed button once: the battle runs at double speed. The side panel takes taps once
	 * the first wave is more than 2.5 s away.
	 */
	public static void doubleSpeed(Game game) {
		Game.runUntil("the side panel to take taps", 10, () -> (float) Game.field(game.activity.gameScene, "waittingTime") > 2.5f);
		game.tap(726, 289);
	}

	/**
	 * Runs the game at the pace of the real clock until the condition holds, for what the game's
	 * own threads time in real seconds (super weapons); fails after the given real seconds.
	 */
	public static void settleUntil(String what, double seconds, BooleanSupplier condition) {
		for (double t = 0; !condition.getAsBoolean(); t += 0.1) {
			if (t > seconds) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Game.settle(0.1);
		}
	}

	/** The base HP left. */
	public static int hp(GameScene battle) {
		return Game.field(battle, "m_nMyHP");
	}
}
