/*
 * Opens the help page from the main menu. It checks the page title, that the text contains the
 * installed package's version name, and that an upward drag scrolls the text up while the scroll
 * bar's marker moves down.
 */
package com.velvalia.junhun.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velvalia.junhun.testing.Game;
import com.velvalia.junhun.testing.Menu;
import com.velvalia.junhun.tool.TextAnimation;

import org.andengine.entity.IEntity;
import org.andengine.entity.text.Text;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpAndAboutTest {

	@Test
	public void helpButtonShowsTheHelpAndAboutTextWithTheVersionAndADragScrollsIt() throws Exception {
		Game game = Game.startPlayed().toMainMenu();
		MainMenuScene menu = game.activity.mainMenuScene;
		game.tap(678, 431);
		Menu.waitForPage(game, "helpAndAboutSmallScene");

		assertEquals("帮助关于", ((Text) Game.field(menu, "titleText")).getText().toString());
		TextAnimation text = Game.field(menu, "helpAndAboutAnimation");
		// The version name is read from the package manager, so the check follows the version the
		// build declares.
		String version = game.activity.getPackageManager().getPackageInfo(game.activity.getPackageName(), 0).versionName;
		// The trailing space stops a longer version that merely starts with this one from
		// matching.
		assertTrue(Menu.text(text).contains("版本号:" + version + " "));
		assertTrue(((Text[]) Game.field(text, "textArray"))[0].isVisible());

		// Drawing a finger upwards scrolls the text up and the bar down.
		IEntity bar = Game.field(Game.field(menu, "helpScrollingBar"), "progressBar");
		float textY = text.getY();
		float barY = bar.getY();
		game.drag(400, 350, 400, 150);
		assertTrue(text.getY() < textY);
		assertTrue(bar.getY() > barY);
	}
}
