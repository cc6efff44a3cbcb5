/*
 * Drives options, help and the pause menu's two panels in one boot, with tests in name order so
 * the sound setting carries from one to the next. menuItem steps UP from item 0 to an entry and
 * waits for its state. waitPanel polls the pause screen's private menuState and panelHidden. The
 * tests turn sound on and off, page through help, check that a tap or the back key applies
 * nothing, and finally enter a race to reach the pause menu.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Options and help from the menu and in the pause menu (one boot; each test starts at the menu). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OptionsHelpTest {
    @BeforeClass
    public static void boot() throws Exception {
        GameDriver.bootToMenu();
    }

    /** From the menu (its selection starts at item 0), `ups` presses of UP and FIRE. */
    private static void menuItem(int ups, int state) throws Exception {
        // UP wraps from item 0 (to 10), so 4 ups reach item 7 (options, state 8) and 3 ups reach
        // item 8 (help, state 9), as in MainMenuTest's map.
        GameDriver.waitState(6);
        for (int i = 0; i < ups; i++) GameDriver.press(GameDriver.UP);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(state);
    }

    @Test
    public void a_optionsTurnTheSoundOnAndOffAgain() throws Exception {
        // bootToMenu answered the sound question with sound off.
        assertFalse(MainCanvas.audioEnabled);
        menuItem(4, 8);
        // UP then FIRE in options turns sound on, and the menu tune must then start playing.
        GameDriver.press(GameDriver.UP);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(6);
        assertTrue(MainCanvas.audioEnabled && MainCanvas.soundPlayer.enabled);
        GameDriver.waitFor("the menu tune", () -> MainCanvas.soundPlayer.isPlaying(), 10000);

        menuItem(4, 8);
        // DOWN with LEFT_SOFT turns it off again, and the tune must stop.
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.LEFT_SOFT);
        GameDriver.waitState(6);
        assertFalse(MainCanvas.audioEnabled || MainCanvas.soundPlayer.enabled);
        assertFalse(MainCanvas.soundPlayer.isPlaying());
    }

    @Test
    public void b_helpIsPagedAndLeft() throws Exception {
        menuItem(3, 9);
        Object help = GameDriver.get(MainCanvas.class, "helpScene", null);
        // UP on page 0 stays at 0, and four DOWNs stop at page 3, so paging does not wrap either
        // way.
        GameDriver.press(GameDriver.UP);
        assertEquals(0, GameDriver.get(InfoScreen.class, "page", help));
        for (int i = 0; i < 4; i++) GameDriver.press(GameDriver.DOWN);
        assertEquals(3, GameDriver.get(InfoScreen.class, "page", help));
        GameDriver.press(GameDriver.UP);
        assertEquals(2, GameDriver.get(InfoScreen.class, "page", help));
        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.waitState(6);
    }

    @Test
    public void c_aTapOrTheBackKeyAppliesNothing() throws Exception {
        menuItem(4, 8);
        Object options = GameDriver.get(MainCanvas.class, "optionScene", null);
        // The tap leaves the selection at 0, and the back key leaves sound off, so neither applies
        // a choice.
        GameDriver.tap(120, 150);
        assertEquals(0, GameDriver.get(ListScreen.class, "selection", options));
        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.waitState(6);
        assertFalse(MainCanvas.audioEnabled || MainCanvas.soundPlayer.enabled);
    }

    private static void waitPanel(final Object pause, final int menuState) throws Exception {
        // Ready only when the pause screen shows the wanted panel and that panel is not hidden.
        GameDriver.waitFor("pause panel " + menuState, () -> (Integer) GameDriver.get(PauseMenuScreen.class, "menuState", pause) == menuState
                && !(Boolean) GameDriver.get(PauseMenuScreen.class, "panelHidden", pause), 30000);
    }

    /** Needs the real race: the pause menu opens only once Audio.ready is set after the countdown. */
    @Test
    public void d_bothPanelsInThePauseMenuReturnToItsList() throws Exception {
        GameDriver.waitState(6);
        // DOWN and FIRE from item 0 start a quick race on item 1.
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        RaceTest.go();
        GameDriver.press(GameDriver.LEFT_SOFT);
        Object pause = GameDriver.get(MainCanvas.class, "pauseScene", null);
        waitPanel(pause, 0);
        // Two DOWNs and FIRE open panel 4, where UP and FIRE turn sound on (off since a_ and c_)
        // and go back to the list.
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        waitPanel(pause, 4);
        GameDriver.press(GameDriver.UP);
        GameDriver.press(GameDriver.FIRE);
        waitPanel(pause, 0);
        assertTrue(MainCanvas.audioEnabled && MainCanvas.soundPlayer.enabled);

        // Four more DOWNs and FIRE open panel 5, whose help screen DOWN moves to page 1.
        // RIGHT_SOFT then returns to the list, with the race still paused.
        for (int i = 0; i < 4; i++) GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        waitPanel(pause, 5);
        GameDriver.press(GameDriver.DOWN);
        assertEquals(1, GameDriver.get(InfoScreen.class, "page", GameDriver.get(PauseMenuScreen.class, "helpScreen", pause)));
        GameDriver.press(GameDriver.RIGHT_SOFT);
        waitPanel(pause, 0);
        assertTrue(Audio.paused);
    }
}
