package com.velvalia.junhun.view;

import static org.junit.Assert.assertEquals;

import com.velvalia.junhun.testing.Battle;
import com.velvalia.junhun.testing.Game;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.sprite.Sprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapScrollTest {

	@Test
	public void dragAndMiniMapTouchMoveTheViewAndTheMiniMapFrameFollows() {
		Game game = Battle.start(0);
		GameScene battle = game.activity.gameScene;
		Camera camera = Battle.camera(game);
		Sprite frame = Game.field(battle, "smallMapWindow");

		// A finger drawn 200 left and 150 up scrolls the map as far the other way.
		game.drag(400, 300, 200, 150);
		Game.runUntil("the view to scroll", 20, () -> camera.getXMin() >= 199 && camera.getYMin() >= 149);
		assertFrameOverView(game, frame, camera);

		// A touch on the middle of the 180x144 mini-map centres the view on the middle of the map.
		game.tap(606 + 90, 57 + 72);
		Game.runUntil("the view to centre", 20, () -> camera.getCenterX() == 600 && camera.getCenterY() == 480);
		assertFrameOverView(game, frame, camera);
	}

	/** The mini-map frame outlines the part of the map in view, at the mini-map's scale. */
	private static void assertFrameOverView(Game game, Sprite frame, Camera camera) {
		Game.run(0.1);
		float[] r = game.onScreen(frame);
		assertEquals(608 + camera.getXMin() * 0.15f, r[0], 2.5f);
		assertEquals(57 + camera.getYMin() * 0.15f, r[1], 2.5f);
		assertEquals(camera.getHeight() * 0.15f, r[3] - r[1], 0.5f);
	}
}
