package com.cyridex.piramid;

import java.io.BufferedReader;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The game's start, not a test: Robolectric is the Android host that creates MainActivity; then the
 * actions of the file named by -Dactions are played, one a line, and the screen is printed after each.
 * Run it by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void play() throws Exception {
		GameHost host = new GameHost();
		host.start();
		System.out.println("== start\n" + host.screen());
		BufferedReader actions = Files.newBufferedReader(Paths.get(System.getProperty("actions")));
		for (String line = actions.readLine(); line != null; line = actions.readLine()) {
			String[] w = line.trim().split("\\s+");
			// An empty line splits to a single empty word and is skipped, like a # line.
			if (w[0].isEmpty() || w[0].startsWith("#"))
				continue;
			String note = "";
			switch (w[0]) {
			case "wait":
				host.waitSeconds(Float.parseFloat(w[1]));
				break;
			case "tap":
				host.tap(Float.parseFloat(w[1]), Float.parseFloat(w[2]));
				break;
			case "drag":
				host.drag(Float.parseFloat(w[1]), Float.parseFloat(w[2]), Float.parseFloat(w[3]), Float.parseFloat(w[4]));
				break;
			case "click":
				// The text is the rest of the line after "click", so it may hold spaces, as in
				// "level 3".
				if (!host.click(line.trim().substring(6).trim()))
					note = " (nothing shown to click)";
				break;
			case "restart":
				host.restart();
				break;
			default:
				note = " (unknown action)";
			}
			// The screen is printed after every action, with a note when a click found nothing or
			// the action is unknown.
			System.out.println("== " + line.trim() + note + "\n" + host.screen());
		}
		actions.close();
		host.stop();
	}
}
