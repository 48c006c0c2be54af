package com.velvalia.junhun.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.velvalia.junhun.testing.Game;
import com.velvalia.junhun.testing.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BackAndExitTest {

	@Test
	public void backStepsToThePageBeforeThenAsksOnceToExitAndConfirmingFinishes() {
		Game game = Game.startPlayed().toMainMenu();

		// Back from a page, and the back arrow from the combat map, return to the battlefields.
		game.tap(678, 431);
		Menu.waitForPage(game, "helpAndAboutSmallScene");
		game.pressBack();
		Menu.waitForPage(game, "battleFieldSmallScene");
		game.tap(400, 200);
		Menu.waitForPage(game, "combatSmallScene");
		game.tap(61, 41);
		Menu.waitForPage(game, "battleFieldSmallScene");
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());

		// On the battlefields Back asks whether to exit, once however often it is pressed.
		game.pressBack();
		game.pressBack();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing());

		// Cancelling stays in the game; asked again, confirming finishes it.
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Game.run(0.5);
		assertFalse(exit.isShowing());
		assertFalse(game.activity.isFinishing());
		game.pressBack();
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		exit = (AlertDialog) ShadowDialog.getLatestDialog();
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Game.run(0.5);
		assertTrue(game.activity.isFinishing());
	}
}
