package unnamed;

import static org.junit.Assert.*;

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
        MainCanvas.saveData.credits = 1;
        openMap();
        assertEquals(0, MainCanvas.saveData.pointsTotal);
        GameDriver.press(GameDriver.LEFT);
        waitMap();
        assertEquals(2, MainCanvas.saveData.pointsTotal); // locked
        GameDriver.press(GameDriver.FIRE);
        Object map = GameDriver.get(MainCanvas.class, "stageSelect", null);
        GameDriver.waitFor("the popup", () -> (Integer) GameDriver.get(SceneController.class, "state", map) == 3, 5000);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(7, GameDriver.state());
        GameDriver.press(GameDriver.RIGHT);
        waitMap();
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(29);
        assertEquals(0, MainCanvas.saveData.cupCount);
        assertEquals(3, MainCanvas.stageIndices[3]);
    }
}
