package com.velvalia.junhun.testing;

import com.velvalia.junhun.view.GameScene;

import java.util.function.BooleanSupplier;

import org.andengine.engine.camera.Camera;

/** The battle screen as a player meets it: reaching a stage's first wave, its map cells, taps and waits. */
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
