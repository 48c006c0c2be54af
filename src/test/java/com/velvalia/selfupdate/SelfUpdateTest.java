package com.velvalia.selfupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.widget.TextView;

import com.alrilio.server.PublisherServer;
import com.velvalia.junhun.R;
import com.velvalia.junhun.testing.Game;
import com.velvalia.junhun.testing.Services;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SelfUpdateTest {

	@Test
	public void eachReturnToTheMainMenuChecksAndANewVersionIsDownloadedAndInstalled() throws Exception {
		PublisherServer server = Services.server();
		Game.saved().edit().putString("JunHun_Android_Data_TeachMode", "1111111110000000000000").commit();

		// First main menu, after the opening story: no new version, nothing shown.
		Game game = Game.start().toMainMenu();
		Game.runUntil("the update check", 20, () -> server.lastRequests.containsKey("/update"));
		Game.settle(1);
		assertNull(ShadowDialog.getLatestDialog());

		// Back to the main menu after the first battlefield's story: version 2.0 (code 2, above the game's 1) is offered.
		server.newVersionCode = 2;
		server.newVersion = "2.0";
		Game.runUntil("the combat map", 60, () -> {
			if (game.scene() == game.activity.mainMenuScene && Game.field(game.activity.mainMenuScene,
					"currentSmallScene") == Game.field(game.activity.mainMenuScene, "combatSmallScene")) {
				return true;
			}
			game.tap(400, 200);
			return false;
		});
		AlertDialog offer = offer();
		assertTrue(shadowOf(offer).getMessage().toString().contains("version 2.0"));

		// Accepting downloads the package with the progress dialog, then hands it to the installer.
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Game.run(0.1);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertNotNull(progress.findViewById(R.id.download_progress_bar));
		Game.runUntil("the installer", 10, () -> shadowOf(game.activity).peekNextStartedActivity() != null);
		Intent install = shadowOf(game.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals("JunHun_tmp_2.0.apk", apk.getName());
		// Downloaded into the game's own folder, where no other app can write it.
		assertEquals(game.activity.getFilesDir(), apk.getParentFile());
		assertEquals("PK stand-in package /updatesvc/download/JunHun_2.0.apk", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
		// A size of whole megabytes shows too.
		Handler progressHandler = Game.field(UpdateCheck.instance(game.activity), "prograssHandler");
		progressHandler.obtainMessage(Game.field(UpdateCheck.instance(game.activity), "DOWNLOAD_SET_MAX"), 1024 * 1024, 0).sendToTarget();
		Game.run(0.1);
		assertEquals("1.0M", ((TextView) progress.findViewById(R.id.progress_text)).getText().toString());

		// Back to the main menu from a battle: the version already downloaded installs at once.
		game.startStage(0, 1);
		game.pressBack();
		game.tap(541, 346);
		Game.runUntil("the main menu", 30, () -> game.scene() == game.activity.mainMenuScene);
		AlertDialog again = offer();
		again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Game.run(0.1);
		assertSame(again, ShadowDialog.getLatestDialog());
		assertEquals(install.getData(), shadowOf(game.activity).getNextStartedActivity().getData());
	}

	private static AlertDialog offer() {
		Dialog shown = ShadowDialog.getLatestDialog();
		Game.runUntil("the update offer", 20, () -> ShadowDialog.getLatestDialog() != shown && ShadowDialog.getLatestDialog().isShowing());
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}
}
