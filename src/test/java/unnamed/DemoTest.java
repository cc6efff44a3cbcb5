/*
 * Checks that a demo-mode property in a temporary JAD takes the game from the splash straight into
 * a race. It boots with that JAD, answers the sound question with the right soft key and confirms
 * with fire. It then expects phase 2 on track 0 with the first unlocked car, and drives past the
 * hint and any overlay until race time passes one second.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

public class DemoTest {
    @Test
    public void demoModeGoesFromTheSplashStraightIntoARace() throws Exception {
        File jad = File.createTempFile("demo", ".jad");
        jad.deleteOnExit();
        FileWriter out = new FileWriter(jad);
        // The JAD holds only this one property line, given to the emulator with --propertiesjad.
        out.write("UNITYDEMOMODE: Y\n");
        out.close();
        GameDriver.boot("--propertiesjad", jad.getPath());
        GameDriver.waitFor("the sound question", () -> {
            Object logo = GameDriver.get(MainCanvas.class, "loadingScreen", null);
            return logo != null && ((Integer) GameDriver.get(LogoScreen.class, "phase", logo)) == 2;
        }, 20000);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.waitState(5);
        GameDriver.press(GameDriver.FIRE);
        // transitionProgress reaches 300 at the hint after the loading bar, the same point
        // RaceTest.go waits for.
        GameDriver.waitFor("the hint", () -> MainCanvas.transitionProgress == 300, 40000);
        assertEquals(2, GameDriver.phase());
        assertEquals(0, MainCanvas.saveData.raceTrack);
        assertEquals(MainCanvas.saveData.carsUnlocked[0], MainCanvas.stageIndices[0]);
        // a tap on the hint goes on, as fire does
        GameDriver.tap(120, 160);
        GameDriver.waitFor("the race", () -> {
            // Overlays are closed with fire as they show, so the wait cannot stall on one.
            if (MainCanvas.game.overlay != null) {
                GameDriver.press(GameDriver.FIRE);
            }
            return Audio.raceTime > 1000;
        }, 30000);
        assertTrue(Audio.raceActive);
    }
}
