package br.com.draderex.tpnchartboost;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

// The start: runs the main.lua named by -Dmain as the game, then a minute of what the main looper has posted.
// Not in the default test run; see README.md.
public class Launcher extends CoronaHarness {
	@Override
	protected void loaded() {
		try {
			lua.load(new String(Files.readAllBytes(Paths.get(System.getProperty("main"))), StandardCharsets.UTF_8), "=main.lua");
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
		lua.call(0, 0);
	}

	@Test
	public void start() {
		idle(60);
	}
}
