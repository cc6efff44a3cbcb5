/*
 * Walks from the menu into the story map and checks its cities: how an open city and a locked one
 * are drawn, that a locked city only opens a popup, and that confirming an open one starts its
 * story at state 29. The other story tests share openMap and waitMap, and waitMap waits up to 20 s
 * for the map's controller to sit in state 1 and stop sliding.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StageSelectTest {
    /** From the menu, story mode's continue into stage select, once it has loaded. */
    static void openMap() throws Exception {
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(24);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(7);
        waitMap();
    }

    static void waitMap() throws Exception {
        GameDriver.waitFor("the map", () -> {
            Object map = GameDriver.get(MainCanvas.class, "stageSelect", null);
            return map != null && (Integer) GameDriver.get(SceneController.class, "state", map) == 1 && !(Boolean) GameDriver.get(SceneController.class, "sliding", map);
        }, 20000);
    }

    @Test
    public void aLockedCityShowsThePopupAndAnOpenOneStartsItsStory() throws Exception {
        GameDriver.bootToMenu();
        MainCanvas.saveData.openingSeen = 1;
        openMap();
        assertEquals(0, MainCanvas.saveData.storyTrack);
        // an open city is drawn with city.png (grey 0x969696), a locked one with city_locked.png
        SceneController map = (SceneController) GameDriver.get(MainCanvas.class, "stageSelect", null);
        // City 1 is opened only for this one render and closed again, so a single frame shows an
        // open city and a locked one side by side.
        MainCanvas.saveData.trackUnlocked[1] = 1;
        Image shot = Image.createImage(240, 320);
        GameDriver.onGameThread(() -> map.render(shot.getGraphics(), 0));
        MainCanvas.saveData.trackUnlocked[1] = 0;
        int[] city = new int[2];
        shot.getRGB(city, 0, 1, 205, 145, 1, 1); // city 1, open
        shot.getRGB(city, 1, 1, 184, 98, 1, 1); // city 2, locked
        // getRGB returns ARGB, so the alpha byte is masked off before the colours are compared.
        assertEquals(0x969696, city[0] & 0xFFFFFF);
        assertEquals(0x646464, city[1] & 0xFFFFFF);
        GameDriver.press(GameDriver.LEFT);
        waitMap();
        // From track 0, LEFT lands on track 2, which is locked.
        assertEquals(2, MainCanvas.saveData.storyTrack); // locked
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("the popup", () -> (Integer) GameDriver.get(SceneController.class, "state", map) == 3, 5000);
        // The second FIRE closes the popup, and the game stays on the map (state 7) without
        // starting anything.
        GameDriver.press(GameDriver.FIRE);
        assertEquals(7, GameDriver.state());
        GameDriver.press(GameDriver.RIGHT);
        waitMap();
        // Left while the confirm's soft key plays does not change the city confirmed
        GameDriver.pressDuringConfirm(GameDriver.FIRE, GameDriver.LEFT, map, "confirmPressed");
        GameDriver.waitState(29);
        // The city confirmed is track 0, and stageIndices[3] is set to 3.
        assertEquals(0, MainCanvas.saveData.raceTrack);
        assertEquals(3, MainCanvas.stageIndices[3]);
    }
}
