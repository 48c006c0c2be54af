/*
 * Starts stage 0 and taps through its story dialogs until the mission brief appears, recording
 * each distinct line shown. It then accepts the brief and waits for the first soldier. The battle
 * stays held while the dialogs and the brief are up, and the brief's accept button releases it.
 */
package com.velvalia.junhun.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velvalia.junhun.testing.Game;
import com.velvalia.junhun.tool.JunHunPeopleDialogMgr;
import com.velvalia.junhun.tool.PeopleDialog;

import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.Entity;
import org.andengine.entity.text.Text;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BattleStoryTest {

	@Test
	public void storyDialogsBeforeTheFirstWaveLeadThroughTheMissionBriefIntoTheBattle() {
		Game game = Game.startPlayed().toMainMenu().toCombatMap().startStage(0, 1);
		GameScene battle = game.activity.gameScene;
		JunHunPeopleDialogMgr dialogs = JunHunPeopleDialogMgr.instance();
		Game.runUntil("the first story dialog", 10, dialogs::isShowing);
		assertTrue(battle.isIgnoreUpdate());

		// Each tap finishes the dialog's line or goes on to the next speaker; the last one opens the brief.
		Entity brief = Game.field(battle, "gameMenuMissionBrief");
		List<String> lines = new ArrayList<>();
		Game.runUntil("the mission brief", 20, () -> {
			PeopleDialog dialog = Game.field(dialogs, "currentDialog");
			String line = shownText(dialog);
			// A line is recorded only while a dialog is up and only once, because the poll sees
			// the same text on several rounds.
			if (dialogs.isShowing() && !lines.contains(line)) {
				lines.add(line);
			}
			// Each round taps and then runs half a second, so the dialog can change before the
			// next poll.
			game.tap(300, 240);
			Game.run(0.5);
			return brief.isVisible();
		});
		// Three distinct lines were seen; the first and the last are checked only by their opening
		// text.
		assertEquals(3, lines.size());
		assertTrue(lines.get(0), lines.get(0).startsWith("盟军军官: 指挥官"));
		assertTrue(lines.get(2), lines.get(2).startsWith("参谋: "));
		assertFalse(dialogs.isShowing());
		assertTrue(battle.isIgnoreUpdate());
		// No soldier has entered before the brief is accepted.
		assertTrue(battle.getEnemies().isEmpty());

		// The brief lists the stage's three missions and is accepted with its button.
		assertEquals(3, ((List<?>) Game.field(brief, "drawingNodeList")).size());
		Entity accept = Game.field(brief, "missionTaken");
		assertTrue(accept.isVisible());
		game.tap(294, 384);
		Game.run(1);
		assertFalse(brief.isVisible());
		assertFalse(battle.isIgnoreUpdate());
		Game.runUntil("the first soldier", 10, () -> !battle.getEnemies().isEmpty());
		assertFalse(dialogs.isShowing());
		assertTrue(dialogs.isDialogShown("dialog_0_0_0"));
	}

	/** The characters of a story dialog's line that are on show. */
	private static String shownText(PeopleDialog dialog) {
		StringBuilder line = new StringBuilder();
		// Joins the per-character Text objects of the dialog's text into one string.
		for (Text c : (Text[]) Game.field(dialog.getText(), "textArray")) {
			line.append(c.getText());
		}
		return line.toString();
	}
}
