package com.velvalia.animationdecoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velvalia.animationdecoder.version2.Animations;
import com.velvalia.animationdecoder.version2.CullableSprite;
import com.velvalia.junhun.testing.Game;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.RepeatingSpriteBackground;
import org.andengine.entity.text.Text;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnimationViewerTest {

	@Test
	public void touchesStepTheActionAndColourTheRectangleByTheBoxesItHits() {
		MainActivity viewer = (MainActivity) Game.launch("com.velvalia.animationdecoder.MainActivity").get();
		Game.settle(0.5);
		Scene scene = viewer.getEngine().getScene();
		Animations animation = Game.field(viewer, "animation");
		Rectangle rect = (Rectangle) scene.getChildByIndex(0);
		assertTrue(Game.field(scene, "mBackground") instanceof RepeatingSpriteBackground);
		assertTrue(((Text) scene.getChildByIndex(1)).getText().toString().startsWith("FPS: "));
		assertTrue(scene.getChildByIndex(2) instanceof CullableSprite); // the clip's first part

		// The clip stands at (150, 150): its body box spans x 130-170, y 90-150; in action 2 an
		// attack box spans x 170-210, y 105-135. The 50x50 rectangle follows the finger 130 left
		// and 100 up.
		tapAndCheck(viewer, animation, rect, 255, 195, 1, 1, 1, 0); // over the body: yellow
		tapAndCheck(viewer, animation, rect, 305, 195, 2, 1, 0, 0); // over the attack box only: red
		tapAndCheck(viewer, animation, rect, 700, 400, 3, 0, 0, 0); // over nothing: black
		tapAndCheck(viewer, animation, rect, 255, 195, 0, 1, 1, 0); // wraps to the first action
	}

	private static void tapAndCheck(MainActivity viewer, Animations animation, Rectangle rect, float x, float y,
			int action, float red, float green, float blue) {
		Game.tap(viewer, x, y);
		Game.settle(0.3);
		assertEquals(action, (int) Game.field(animation, "actionIndex"));
		assertEquals(x - 130, rect.getX(), 0.01);
		assertEquals(red, (float) Game.<Float>field(rect, "mRed"), 0.01);
		assertEquals(green, (float) Game.<Float>field(rect, "mGreen"), 0.01);
		assertEquals(blue, (float) Game.<Float>field(rect, "mBlue"), 0.01);
	}
}
