/*
 * Runs the whole game from one canvas. Each frame, paintFrame switches on phase: 0 starts a loader
 * thread, 1 draws the menu scene chosen by sceneState, and 2 runs the race through the stages of
 * transitionProgress. Menu scenes live in static fields. changeState creates or reuses the scene
 * for a state and sets phase to 1. When a scene sets its finished or exit flag, it is dropped and
 * control passes to nextState, or back to the race when nextState is -1. loadStage builds a race
 * from saveData and stageIndices, releaseGame tears it down, and changeState(13) saves the race
 * results. Pointer input becomes key codes or goes to the current scene, and hide and show
 * notifications pause the race and the sound.
 */
package unnamed;

import com.qq.sms.QQSMS;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * Most state is static, so changeState and the other static helpers can reach it without an
 * instance. The instance fields hold only the loader, splash timing, blink and touch-button data.
 */
public final class MainCanvas
  extends GameCore
  implements Screen
{
  public static int screenWidth;
  public static int screenHeight;
  /**
   * Set from trackModes for the current track in loadStage. A value of 0 with the keypad shown
   * makes pointer presses hit the on-screen number pad.
   */
  public static byte controlMode;
  /**
   * The state a finishing scene passes to changeState. A value of -1 means go back to the race
   * (phase 2) instead of another menu state.
   */
  public static byte nextState = -1;
  /**
   * The menu state set by the last changeState call. paintFrame and pointerPressed switch on it
   * while phase is 1.
   */
  private static byte sceneState;
  /**
   * 0 while loading, 1 for menu scenes, 2 for the race. changeState sets 1 for every state except
   * 17.
   */
  private static byte phase;
  private static int stateFrame;
  public static GameState saveData = null;
  public static Audio game = null;
  private static MenuData level = null;
  private static int centerY;
  private static int bottomMargin;
  private static int centerX;
  public static SoundPlayer soundPlayer;
  public static boolean needsRefresh = true;
  private LoadingIndicator loadingIndicator = null;
  public static BitmapFont fontResource;
  /**
   * Race sub-stage counter. From 0 to 100 it loads the stage in steps of 10, at 300 it shows the
   * hint screen, and from 400 up the race runs.
   */
  public static int transitionProgress = 0;
  private int blinkPeriod = 20;
  private static boolean demoMode = false;
  private static Scene progressView;
  public static int shakeX;
  public static int shakeY;
  public static boolean shaking = false;
  private long frameStartTime = 0L;
  private long frameEndTime = 0L;
  private boolean hidden = false;
  private static HintScreen titleScreen;
  /**
   * -1 while racing normally. 0 shows the pause menu, 1 lets only two key bits reach the game, and
   * 2 sends touches to the shop.
   */
  public static int subMode = -1;
  public static MusicPlayer musicPlayer;
  public static boolean audioEnabled = true;
  public static boolean resumeEnabled = true;
  public static boolean resumePending;
  public static int touchMargin = 19;
  private Thread loaderThread = null;
  private int blinkCounter = 0;
  /**
   * Car index for each racer. Entry 0 is the player's car and entries 1 onward are the rivals;
   * loadStage reads them to build car config paths.
   */
  public static int[] stageIndices = { -1, -1, -1, -1, -1 };
  private boolean locked = false;
  private static MenuScreen introScene;
  private static ModeMenuScreen achievementsScene;
  private static DialogScreen dialogScene;
  private static ListScreen optionScene;
  private static PurchaseScreen purchaseScene;
  /**
   * The item passed to a new PurchaseScreen when state 16 starts. The race's purchase check sets
   * it to 0.
   */
  public static int purchaseItem = -1;
  private static InfoScreen helpScene;
  public static boolean cleared = false;
  public static int scoreAccumulator = 0;
  /**
   * Per-bonus totals handed to the result screen. On a cleared, faster story race, changeState(13)
   * adds Audio.bonuses[4] into entry 4.
   */
  public static int[] bonusCounts = new int[5];
  public static GameState2 resultScene;
  public static int nextMenuId = -1;
  public static byte menuReturnState;
  private static ConfirmScreen confirmScene;
  private static AboutScreen infoScene;
  private static SaveScreen saveScene;
  private static int idleCount = 0;
  private static PauseMenuScreen pauseScene;
  private boolean firstFrame = true;
  private long startTime;
  private long pausedAt;
  private static LogoScreen loadingScreen = null;
  private Image splashImage;
  private int highlightColor = 16711680;
  private boolean blinkOn = true;
  private static SceneController stageSelect = null;
  private static ShopScreen shopScene = null;
  /**
   * Passed to ShopScreen at state 31. When the shop closes with nextState -1 and this is 1, the
   * race comes back in the pause menu.
   */
  public static int pauseChoice = -1;
  private static RaceResultScreen raceResult = null;
  private static CarTable garageScene;
  private static TextScreen textScene;
  private static CreditsScreen arenaScene;
  public static boolean optionFlag = false;
  private static EndingScreen endingScene;
  public static int selectedIndex = -1;
  public static int[] touchPoint = new int[2];
  private Font font;
  private int touchButtonWidth = 35;
  private int touchButtonHeight = 20;
  public static int stageKind = 0;
  
  /**
   * Reads the demo flag, fixes the screen size, and sets up the sound tables, the loading
   * indicator and the bitmap font. Saved data is loaded later, in initGame.
   */
  public MainCanvas(MIDlet app)
  {
    super(app);
    String str;
    // Demo mode turns on only when the app property equals exactly "Y". A missing property leaves
    // it off.
    if (((str = midlet.getAppProperty("UNITYDEMOMODE")) != null) && (str.equals("Y"))) {
      demoMode = true;
    }
    // The screen size is fixed at 240 by 320 here. initGame later derives centerX, centerY and
    // bottomMargin from it.
    screenWidth = 240;
    screenHeight = 320;
    phase = 0;
    this.font = Font.getFont(0, 1, 8);
    soundPlayer = new SoundPlayer();
    String[] soundFiles = AppStrings.soundFiles;
    String[] soundTypes = AppStrings.soundTypes;
    // The sound tables are installed only when both are present and of equal length. Otherwise
    // soundPlayer is not marked ready.
    if ((soundFiles != null) && (soundTypes != null) && (soundFiles.length == soundTypes.length))
    {
      // The string tables are copied into new arrays rather than shared, and the player array gets
      // one slot per sound file.
      soundPlayer.sourcePaths = new String[soundFiles.length];
      System.arraycopy(soundFiles, 0, soundPlayer.sourcePaths, 0, soundFiles.length);
      soundPlayer.mimeTypes = new String[soundTypes.length];
      System.arraycopy(soundTypes, 0, soundPlayer.mimeTypes, 0, soundTypes.length);
      soundPlayer.players = new Player[soundPlayer.sourcePaths.length];
      soundPlayer.ready = true;
    }
    // Phase 0 of paintFrame draws this indicator, so it must exist before the first frame.
    // initGame later sets it to null.
    if (this.loadingIndicator == null)
    {
      this.loadingIndicator = new LoadingIndicator("waiting");
      this.loadingIndicator.setState(0);
    }
    fontResource = new BitmapFont("/font.dat");
  }
  
  private static void drawTransition(Graphics g)
  {
    if (progressView == null) {
      progressView = new Scene();
    }
    progressView.draw(g, transitionProgress);
  }
  
  protected final void paintFrame(Graphics g)
  {
    // While shaking during the race, the frame is shifted by a random offset and not cleared. With
    // height 320, 320 >> 6 is 5, so FixedMath.random is given 4.
    if ((shaking) && (phase == 2))
    {
      shakeX = FixedMath.random((screenHeight >> 6) - 1);
      shakeY = FixedMath.random((screenHeight >> 6) - 1);
      g.translate(shakeX, shakeY);
    }
    else
    {
      // Every other frame starts from a full-screen black fill with the clip reset.
      g.setClip(0, 0, screenWidth, screenHeight);
      g.setColor(0);
      g.fillRect(0, 0, screenWidth, screenHeight);
    }
    switch (phase)
    {
    case 0: 
      // the first frame starts the loader; later frames show the waiting indicator
      if (this.loaderThread != null)
      {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        this.loadingIndicator.draw(g, screenWidth >> 1, screenHeight >> 1);
        return;
      }
      // The loader runs on its own thread so painting can go on. The thread reference also serves
      // as the flag that the loader has started.
      this.loaderThread = new Thread(new LoaderTask(this));
      this.loaderThread.start();
      return;
    case 1: 
      g.setFont(this.font);
      // Each case draws its scene with the current key bits. Once the scene reports done, the case
      // drops it and moves on, usually resetting the bitmap font first.
      switch (sceneState)
      {
      // The logo screen made by changeState(0) runs until done, then hands over to nextState.
      case 0: 
        loadingScreen.render(g, getKeyStates());
        if (loadingScreen.done)
        {
          fontResource.reset();
          loadingScreen = null;
          changeState(nextState);
        }
        break;
      case 5: 
        // Nothing is drawn while the canvas is hidden, so the splash timer check and the blink do
        // not advance.
        if (!this.hidden)
        {
          if (this.splashImage == null) {
            this.splashImage = AssetStore.loadImage("splash");
          }
          g.setColor(16777215);
          g.fillRect(0, 0, screenWidth, screenHeight);
          g.drawImage(this.splashImage, centerX, centerY, 3);
          // The timestamp of the first splash frame starts a 10-second timeout. resume shifts it
          // by the hidden time, so time off screen is not counted.
          if (this.firstFrame)
          {
            this.startTime = System.currentTimeMillis();
            this.firstFrame = false;
          }
          this.pausedAt = System.currentTimeMillis();
          // The splash ends after more than 10000 ms or when key bit 0x10000 is set. It resets
          // firstFrame and frees the image, so a later visit starts over.
          if ((this.pausedAt - this.startTime > 10000L) || ((getKeyStates() & 0x10000) != 0))
          {
            changeState((byte)6);
            this.firstFrame = true;
            this.splashImage = null;
            // In demo mode the player's car becomes the first unlocked car and the race loads at
            // once. This overrides the phase 1 just set by changeState(6).
            if (demoMode)
            {
              stageIndices[0] = saveData.carsUnlocked[0];
              phase = 2;
              needsRefresh = true;
              transitionProgress = 0;
            }
          }
          // With blinkPeriod 20 the prompt shows for frames 1 to 19, hides for 20 to 39 and shows
          // again from 40. The counter wraps to 0 after passing 10000.
          this.blinkCounter += 1;
          if (this.blinkCounter % this.blinkPeriod == 0) {
            this.blinkOn = (!this.blinkOn);
          }
          if (this.blinkCounter > 10000) {
            this.blinkCounter = 0;
          }
          if (this.blinkOn) {
            // The prompt is anchored bottomMargin above the lower edge. With height 320 and
            // bottomMargin 40, that is y 280.
            DrawUtil.drawOutlinedString(g, "请按确定键继续", screenWidth / 2, screenHeight - bottomMargin, 17, 0, 16777215);
          }
        }
        break;
      case 6: 
        Audio.raceActive = false;
        // needsRefresh makes sound 1 start once per entry to this menu. changeState(6) sets it
        // again, and so can resume.
        if (needsRefresh)
        {
          soundPlayer.playSound(1, true);
          needsRefresh = false;
        }
        introScene.render(g, getKeyStates());
        if (introScene.finished)
        {
          introScene = null;
          // nextState -1 starts the race from this menu with transitionProgress 0, so the next
          // frame calls loadStage.
          if (nextState == -1)
          {
            transitionProgress = 0;
            phase = 2;
          }
          else
          {
            changeState(nextState);
          }
        }
        break;
      case 7: 
        Audio.raceActive = false;
        stageSelect.render(g, getKeyStates());
        if (stageSelect.exitRequested)
        {
          fontResource.reset();
          stageSelect = null;
          if (nextState == -1)
          {
            phase = 2;
            needsRefresh = true;
            transitionProgress = 0;
          }
          else
          {
            changeState(nextState);
          }
        }
        break;
      case 8: 
        optionScene.paint(g, getKeyStates());
        if (optionScene.finished)
        {
          fontResource.reset();
          optionScene = null;
          changeState(nextState);
        }
        break;
      case 9: 
        helpScene.render(g, getKeyStates());
        if (helpScene.finished)
        {
          fontResource.reset();
          helpScene = null;
          changeState(nextState);
        }
        break;
      case 10: 
        achievementsScene.render(g, getKeyStates());
        if (achievementsScene.finished)
        {
          fontResource.reset();
          achievementsScene = null;
          if (nextState == -1)
          {
            phase = 2;
            needsRefresh = true;
            transitionProgress = 0;
          }
          else
          {
            changeState(nextState);
          }
        }
        break;
      case 12: 
        dialogScene.render(g, getKeyStates());
        if (dialogScene.finished)
        {
          // Finishing the dialog stores openingSeen = 1 in record 4 before going to stage select.
          saveData.openingSeen = 1;
          AssetStore.store("ff7_data", 4, saveData.openingSeen);
          dialogScene = null;
          changeState((byte)7);
        }
        break;
      case 13: 
        resultScene.render(g, getKeyStates());
        if (resultScene.finished)
        {
          fontResource.reset();
          // The result scene is kept when the next state is stage select (7), so the field stays
          // set after the screen closes. Every other target drops it.
          if (nextState != 7) {
            resultScene = null;
          }
          if (nextState == -1)
          {
            phase = 2;
            needsRefresh = true;
            transitionProgress = 0;
          }
          else
          {
            changeState(nextState);
          }
        }
        break;
      case 15: 
        if (raceResult != null) {
          raceResult.render(g, getKeyStates());
        }
        if (raceResult.finished)
        {
          fontResource.reset();
          raceResult = null;
          if (nextState == -1)
          {
            phase = 2;
            transitionProgress = 0;
          }
          else
          {
            changeState(nextState);
          }
        }
        break;
      case 16: 
        drawPurchase(g);
        break;
      case 17: 
        drawPauseMenu(g);
        break;
      case 18: 
        confirmScene.paint(g, getKeyStates());
        if (confirmScene.done)
        {
          fontResource.reset();
          confirmScene = null;
          changeState(nextState);
        }
        break;
      case 20: 
        drawInfo(g);
        break;
      case 24: 
        drawContinueMenu(g);
        break;
      case 26: 
        break;
      case 27: 
        drawEnding(g);
        break;
      case 28: 
        drawGarage(g);
        break;
      case 29: 
        drawTextScene(g);
        break;
      case 30: 
        drawArena(g);
        break;
      case 31: 
        // When the shop finishes with nextState -1, play goes back to the race. If pauseChoice is
        // 1, the pause menu is reopened first so the race resumes paused.
        shopScene.render(g, getKeyStates());
        if (shopScene.finished)
        {
          shopScene = null;
          if (nextState != -1)
          {
            changeState(nextState);
          }
          else
          {
            if (pauseChoice == 1)
            {
              subMode = 0;
              Audio.setPaused(true);
              pauseScene = new PauseMenuScreen();
            }
            phase = 2;
          }
        }
        break;
      default: 
        break;
      }
      return;
    case 2: 
      // Loading stage. Each frame draws the progress view, adds 10 and passes the new value to
      // game.load, so ten steps cover 10 to 100.
      if (transitionProgress <= 100)
      {
        // loadStage runs only on the 0 frame, before anything is drawn, and creates the game and
        // level that the load calls use.
        if (transitionProgress == 0) {
          loadStage();
        }
        drawTransition(g);
        this.frameStartTime = System.currentTimeMillis();
        transitionProgress += 10;
        game.load(level, transitionProgress);
        this.frameEndTime = System.currentTimeMillis();
        // Each load step is padded with sleep to at least 1000 ms, so loading takes roughly ten
        // seconds or more. An interrupted sleep is ignored.
        if (this.frameEndTime - this.frameStartTime < 1000L) {
          try
          {
            Thread.sleep(1000L - (this.frameEndTime - this.frameStartTime));
          }
          catch (Exception e) {}
        }
        // At 100 the counter jumps straight to 300. The hint screen is created on this frame if it
        // does not exist yet.
        if (transitionProgress == 100)
        {
          transitionProgress = 300;
          progressView = null;
          if (titleScreen == null)
          {
            titleScreen = new HintScreen();
            return;
          }
        }
      }
      else if (transitionProgress == 200)
      {
        drawTransition(g);
        if ((getKeyStates() & 0x10000) != 0)
        {
          clearKeys();
          transitionProgress = 300;
          return;
        }
      }
      else if (transitionProgress == 300)
      {
        // The hint screen waits for key bit 0x10000. Confirming stops the menu sound, drops the
        // screen and starts the race at 400.
        titleScreen.paint(g);
        if ((getKeyStates() & 0x10000) != 0)
        {
          clearKeys();
          soundPlayer.release();
          titleScreen = null;
          fontResource.reset();
          transitionProgress = 400;
          return;
        }
      }
      else if (transitionProgress >= 400)
      {
        // quitRequested ends the race here: progress goes back to 0, the game is released and the
        // keys are cleared.
        if (!game.quitRequested)
        {
          // While the first save slot differs from its required count, the value keeps rising past
          // 400 each frame. From 402 on, the stageKind rules may open the purchase screen (state
          // 16) with purchaseItem 0.
          if ((saveData.smsSent[0] != PurchaseScreen.requiredCounts[0]) && (++transitionProgress >= 402)) {
            switch (stageKind)
            {
            case 0: 
              if (saveData.storyTrack == 1)
              {
                purchaseItem = 0;
                changeState((byte)16);
              }
              break;
            case 1: 
              purchaseItem = 0;
              changeState((byte)16);
              break;
            case 2: 
              if (saveData.quickRaceCount >= 2)
              {
                purchaseItem = 0;
                changeState((byte)16);
              }
              break;
            default: 
              break;
            }
          }
          // Key bit 0x400000 opens the pause menu only when the race is unpaused, no sub-mode is
          // active, the controller is not locked, the keypad is hidden and the game is ready. With
          // the keypad shown, the key is swallowed instead.
          if (((getKeyStates() & 0x400000) != 0) && (!Audio.paused) && (subMode == -1))
          {
            if ((!game.controller.locked) && (!Audio.keypadShown) && (game.ready))
            {
              clearKeys();
              Audio.setPaused(true);
              subMode = 0;
              pauseScene = new PauseMenuScreen();
            }
            if (Audio.keypadShown) {
              clearKeys();
            }
          }
          // Key bit 0x800000 opens the shop (state 31) with pauseChoice 2, under the same
          // conditions.
          if (((getKeyStates() & 0x800000) != 0) && (!Audio.paused) && (subMode == -1) && 
            (!game.controller.locked) && 
            (!Audio.keypadShown) && 
            (game.ready))
          {
            pauseChoice = 2;
            changeState((byte)31);
            clearKeys();
          }
          // A pending resume is applied once per request, and only while resumeEnabled is set.
          if ((resumeEnabled) && (resumePending))
          {
            resumeAudio();
            resumePending = false;
          }
          // While paused the game still updates each frame. Under the pause menu it gets keys 0.
          // In sub-mode 1 it gets the key bits only when bit 0x10000 or 0x800000 is set. Any other
          // sub-mode hits the break and skips the update.
          if (Audio.paused)
          {
            if (subMode == 0)
            {
              game.update(g, 0);
              drawPauseMenu(g);
              return;
            }
            if (subMode == 1)
            {
              int keys = 0;
              if (((getKeyStates() & 0x10000) != 0) || ((getKeyStates() & 0x800000) != 0)) {
                keys = getKeyStates();
              }
              game.update(g, keys);
              return;
            }
            break;
          }
          // Normal racing passes the raw key bits to the game.
          game.update(g, getKeyStates());
          return;
        }
        transitionProgress = 0;
        releaseGame();
        clearKeys();
      }
      break;
    default: 
      break;
    }
  }
  
  public final void initGame()
  {
    midlet.getAppProperty("UNITYGAMECATALOGURL");
    // Saved progress is loaded first, because changeState and loadStage read saveData throughout.
    saveData = GameState.load();
    // With the fixed 240 by 320 screen, this gives centerY 160, bottomMargin 40 and centerX 120.
    centerY = screenHeight >> 1;
    bottomMargin = screenHeight >> 3;
    centerX = screenWidth >> 1;
    // Fee mode 0 from the SMS library replaces both purchase count tables. Any other mode keeps
    // the tables PurchaseScreen already holds.
    if (new QQSMS(midlet).getFeeMode() == 0)
    {
      PurchaseScreen.requiredCounts = new int[] { 2, 1, 1, 1 };
      PurchaseScreen.counts = new int[] { 2, 2, 2, 2 };
    }
    // State 0 creates the logo screen and sets phase 1, which ends the phase 0 loader display.
    changeState((byte)0);
    // Once phase is 1 the loader objects are no longer drawn, so both references are dropped here.
    this.loadingIndicator = null;
    this.loaderThread = null;
  }
  
  /**
   * Draws the purchase screen for state 16. When it finishes, it goes to nextState, or with -1
   * back to phase 2 with transitionProgress unchanged, so a race stopped by the purchase check
   * picks up where it was.
   */
  private void drawPurchase(Graphics g)
  {
    purchaseScene.render(g, getKeyStates());
    if (purchaseScene.finished)
    {
      purchaseScene = null;
      if (nextState != -1)
      {
        changeState(nextState);
        return;
      }
      phase = 2;
    }
  }
  
  /**
   * Draws the about screen: background, soft-key sprite, a clipped scrolling text list and two
   * arrow sprites. It then lets the screen handle keys and leaves for nextState once finished.
   */
  private void drawInfo(Graphics g)
  {
    AboutScreen about = infoScene;
    int keyStates = getKeyStates();
    g.setFont(about.font);
    g.drawImage(about.aboutImage, screenWidth / 2, screenHeight / 2, 3);
    about.rightSoftSprite.draw(g, screenWidth - 8, screenHeight - 9);
    // After exit is requested, the soft-key sprite plays to its last frame. Only then does
    // nextState become 6 and the screen get marked finished.
    if (about.exitRequested)
    {
      if (about.rightSoftSprite.frame >= about.rightSoftSprite.frameCount - 1)
      {
        nextState = 6;
        about.finished = true;
      }
      about.rightSoftSprite.update();
    }
    int textX = 5;
    // The 360-wide layout indents the text by 15 instead of 5.
    if (screenWidth == 360) {
      textX = 15;
    }
    g.setClip(textX, about.headerHeight, screenWidth - 2 * about.margin, about.viewHeight);
    for (int line = 0; line < about.lineCount; line++) {
      if (line * about.lineHeight + about.lineHeight >= about.scrollOffset)
      {
        if (line * about.lineHeight > about.viewHeight + about.scrollOffset) {
          break;
        }
        g.setColor(16777215);
        g.drawString(about.lines[line], textX, about.headerHeight + line * about.lineHeight - about.scrollOffset, 20);
      }
    }
    g.setClip(0, 0, screenWidth, screenHeight);
    int arrowX = screenWidth / 2;
    // Index 0 is the pressed position and index 1 the resting one. The down arrow uses other
    // values on the 360-wide layout.
    int[] upArrowY = { 40, 45 };
    int[] downArrowY = { 310, 305 };
    if (screenWidth == 360) {
      downArrowY = new int[] { 630, 625 };
    }
    int upY = upArrowY[1];
    int downY = downArrowY[1];
    // a pressed arrow stays moved for two frames
    if (about.pressedArrow == 1)
    {
      upY = upArrowY[0];
      if (about.pressTimer >= 2)
      {
        upY = upArrowY[1];
        about.pressedArrow = 0;
        about.pressTimer = 0;
      }
      about.pressTimer++;
    }
    else if (about.pressedArrow == 2)
    {
      downY = downArrowY[0];
      if (about.pressTimer >= 2)
      {
        downY = downArrowY[1];
        about.pressedArrow = 0;
        about.pressTimer = 0;
      }
      about.pressTimer++;
    }
    about.arrowUpSprite.draw(g, arrowX, upY);
    about.arrowDownSprite.draw(g, arrowX, downY);
    about.arrowUpSprite.update();
    about.arrowDownSprite.update();
    // Keys are handled after drawing, so what they change shows on the next frame.
    about.handleKey(keyStates);
    if (infoScene.finished)
    {
      // Here the glyph cache is cleared directly, while the pointer-driven exit calls
      // fontResource.reset().
      fontResource.glyphCache.clear();
      infoScene = null;
      changeState(nextState);
    }
  }
  
  /**
   * Draws the continue-or-restart menu for state 24 and acts on the chosen option.
   */
  private void drawContinueMenu(Graphics g)
  {
    SaveScreen save = saveScene;
    int keyStates = getKeyStates();
    g.drawImage(save.background, screenWidth / 2, screenHeight / 2, 3);
    DrawUtil.fillTiled(g, 0, 0, screenWidth, screenHeight, save.shade);
    g.drawImage(save.footerImage, 0, screenHeight - 1, 36);
    save.okButton.draw(g, 8, screenHeight - 9);
    // Once OK is pressed and its sprite reaches the last frame, selection 0 goes to stage select
    // (7). Selection 1 opens confirm menu 2 with state 24 as menuReturnState. Other selections
    // only finish the screen and keep nextState.
    if (save.okPressed)
    {
      if (save.okButton.frame >= save.okButton.frameCount - 1)
      {
        switch (save.selection)
        {
        case 0: 
          nextState = 7;
          break;
        case 1: 
          nextMenuId = 2;
          menuReturnState = 24;
          nextState = 18;
          break;
        default: 
          break;
        }
        save.finished = true;
      }
      save.okButton.update();
    }
    g.setColor(33016);
    // cursorY is indexed by selection, so the selection must be 0 or 1.
    int[] cursorY = { 189, 218 };
    int rightX = screenWidth - 15;
    if (screenWidth == 360) {
      cursorY = new int[] { 389, 418 };
    }
    save.leftCursor.draw(g, 15, cursorY[save.selection]);
    save.rightCursor.draw(g, rightX, cursorY[save.selection]);
    save.leftCursor.update();
    save.rightCursor.update();
    fontResource.drawText(g, "继续游戏", save.optionPositions[0][0], save.optionPositions[0][1], 60, 20, true, 16777215, 20);
    fontResource.drawText(g, "重新开始", save.optionPositions[1][0], save.optionPositions[1][1], 60, 20, true, 16777215, 20);
    int lineY = save.optionPositions[save.selection][1];
    int[] lineOffsets = { -6, -4, 18, 20 };
    int outerColor = 295676;
    int innerColor = 5041916;
    // the two colours swap every 15 frames
    if (((save.flashTimer < 0) || (save.flashTimer >= 15)) && (save.flashTimer >= 15) && (save.flashTimer < 30))
    {
      // The condition reduces to flashTimer from 15 to 29. With the reset at 30, frames 0 to 14
      // use the first colour order and frames 15 to 29 the swapped one.
      int swap = outerColor;
      outerColor = innerColor;
      innerColor = swap;
    }
    // Four lines frame the selected option: the outer pair at -6 and +20 from its y, the inner
    // pair at -4 and +18.
    for (int i = 0; i < 4; i++)
    {
      if ((i != 0) && (i != 3)) {
        g.setColor(innerColor);
      } else {
        g.setColor(outerColor);
      }
      g.drawLine(0, lineY + lineOffsets[i], screenWidth, lineY + lineOffsets[i]);
    }
    save.flashTimer++;
    if (save.flashTimer == 30) {
      save.flashTimer = 0;
    }
    save.handleKeys(keyStates);
    // finished is read after handleKeys, so a choice made by the OK sprite or by keys takes effect
    // in the same frame.
    if (saveScene.finished)
    {
      fontResource.glyphCache.clear();
      saveScene = null;
      if (nextState == -1)
      {
        phase = 2;
        needsRefresh = true;
        transitionProgress = 0;
        return;
      }
      changeState(nextState);
    }
  }
  
  /**
   * Paints the pause menu and stops any screen shake. When the menu asks to exit, the sub-mode
   * returns to -1 and an active overlay is marked finished with overlayState 0. Audio.paused is
   * not changed here.
   */
  private void drawPauseMenu(Graphics g)
  {
    shaking = false;
    pauseScene.paint(g, getKeyStates());
    if (pauseScene.exitRequested)
    {
      subMode = -1;
      fontResource.glyphCache.clear();
      pauseScene = null;
      if ((game != null) && (game.overlay != null))
      {
        game.overlay.finished = true;
        game.overlayState = 0;
      }
    }
  }
  
  /**
   * The garage's finish is read from the static CarTable.done, not from the scene object.
   */
  private void drawGarage(Graphics g)
  {
    garageScene.render(g, getKeyStates());
    if (CarTable.done)
    {
      fontResource.glyphCache.clear();
      garageScene = null;
      changeState(nextState);
    }
  }
  
  /**
   * Text scene for state 29. Unlike most scenes, it leaves the bitmap font as it is when it
   * closes.
   */
  private void drawTextScene(Graphics g)
  {
    textScene.render(g, getKeyStates());
    if (textScene.exitRequested)
    {
      textScene = null;
      changeState(nextState);
    }
  }
  
  /**
   * Arena scene for state 30. It clears the glyph cache before moving on to nextState.
   */
  private void drawArena(Graphics g)
  {
    arenaScene.render(g, getKeyStates());
    if (arenaScene.exitRequested)
    {
      fontResource.glyphCache.clear();
      arenaScene = null;
      changeState(nextState);
    }
  }
  
  /**
   * Ending scene for state 27. Like the text scene, it hands over to nextState without touching
   * the font.
   */
  private void drawEnding(Graphics g)
  {
    endingScene.render(g, getKeyStates());
    if (endingScene.exitRequested)
    {
      endingScene = null;
      changeState(nextState);
    }
  }
  
  /**
   * Switches to a menu state: it resets the frame counter and the keys and creates the scene for
   * the state. Scenes for 7, 8, 9, 10, 15, 20, 28, 29 and 30 are reused while still set, while 6,
   * 12, 16, 18, 24, 27 and 31 get a fresh one each time. Set purchaseItem, pauseChoice or
   * nextMenuId first, because the constructors for 16, 31 and 18 read them.
   */
  public static void changeState(byte state)
  {
    if (state == 0) {
      loadingScreen = new LogoScreen();
    }
    // State 17 leaves phase unchanged; every other state switches to menu drawing.
    if (state != 17) {
      phase = 1;
    }
    stateFrame = 0;
    sceneState = state;
    // Keys are cleared on every change, so the key that ended one scene does not act in the next.
    clearKeys();
    if (state == 6) {
      needsRefresh = true;
    } else if (state == 17) {
      soundPlayer.release();
    }
    // State 13 ends a race. The sound and the game are released first, then the results are saved
    // and the result scene is built.
    if (state == 13)
    {
      soundPlayer.release();
      releaseGame();
      if (stageKind == 0)
      {
        // The old record is kept for the result screen before it may be overwritten.
        int previousRecord = saveData.recordTimes[saveData.storyTrack];
        // A new record needs a cleared race and a time below the stored one. The bonus in
        // Audio.bonuses[4] is paid only in that case.
        if ((Audio.raceTime < saveData.recordTimes[saveData.storyTrack]) && (cleared))
        {
          saveData.recordTimes[saveData.storyTrack] = ((int)Audio.raceTime);
          AssetStore.put("ff7_data", 9, saveData.recordTimes);
          scoreAccumulator += Audio.bonuses[4];
          bonusCounts[4] += Audio.bonuses[4];
          saveData.gold += Audio.bonuses[4];
          // gold is capped at 999999.
          if (saveData.gold >= 999999) {
            saveData.gold = 999999;
          }
        }
        // Gold is written to record 8 whether or not it changed.
        AssetStore.store("ff7_data", 8, saveData.gold);
        byte rewardCar = -1;
        // the car won on this track joins the unlocked list; its last slot holds the count
        if ((cleared) && (saveData.rewardCars[saveData.storyTrack] != -1))
        {
          rewardCar = saveData.rewardCars[saveData.storyTrack];
          // Example: with carsUnlocked {3, 5, -1, -1, 2}, the count 2 puts the reward car at index
          // 2, and the count becomes 3.
          byte unlockedCount = saveData.carsUnlocked[(saveData.carsUnlocked.length - 1)];
          saveData.carsUnlocked[unlockedCount] = saveData.rewardCars[saveData.storyTrack];
          saveData.carsUnlocked[(saveData.carsUnlocked.length - 1)]++;
          // The track's reward is set to -1 so it is given only once, and both arrays are saved to
          // records 1 and 2.
          saveData.rewardCars[saveData.storyTrack] = -1;
          AssetStore.put("ff7_data", 1, saveData.carsUnlocked);
          AssetStore.put("ff7_data", 2, saveData.rewardCars);
        }
        resultScene = new GameState2(cleared, (int)Audio.raceTime, previousRecord, bonusCounts, scoreAccumulator, rewardCar, saveData);
      }
      else if ((stageKind == 1) || (stageKind == 2))
      {
        // Other race kinds use the shorter result constructor, with no times and no reward car.
        resultScene = new GameState2(cleared, bonusCounts, scoreAccumulator, saveData);
        AssetStore.store("ff7_data", 8, saveData.gold);
      }
    }
    if (state == 7)
    {
      if (stageSelect == null) {
        stageSelect = new SceneController(saveData);
      }
      // This maps progress to the cursor's start entry in stage select. For example, storyTrack 0
      // starts on entry 6 and 3 starts on entry 0. Values above 7 keep the previous selection.
      switch (saveData.storyTrack)
      {
      case 0: 
        stageSelect.selection = 6;
        break;
      case 1: 
        stageSelect.selection = 7;
        break;
      case 2: 
        stageSelect.selection = 5;
        break;
      case 3: 
        stageSelect.selection = 0;
        break;
      case 4: 
        stageSelect.selection = 1;
        break;
      case 5: 
        stageSelect.selection = 2;
        break;
      case 6: 
        stageSelect.selection = 3;
        break;
      case 7: 
        stageSelect.selection = 4;
        break;
      default: 
        break;
      }
    }
    if (state == 28)
    {
      if (garageScene == null) {
        garageScene = new CarTable(saveData);
      }
    }
    else if (state == 15)
    {
      if (raceResult == null) {
        raceResult = new RaceResultScreen(saveData, false);
      }
    }
    else if (state == 29)
    {
      if (textScene == null) {
        textScene = new TextScreen(saveData.storyTrack, saveData);
      }
    }
    else if (state == 30)
    {
      if (arenaScene == null) {
        arenaScene = new CreditsScreen(saveData);
      }
    }
    else if (state == 9)
    {
      if (helpScene == null) {
        helpScene = new InfoScreen(false);
      }
    }
    else if (state == 20)
    {
      if (infoScene == null) {
        infoScene = new AboutScreen();
      }
    }
    else if (state == 8)
    {
      if (optionScene == null) {
        optionScene = new ListScreen(false);
      }
    }
    else if (state == 10)
    {
      if (achievementsScene == null) {
        achievementsScene = new ModeMenuScreen(saveData);
      }
    }
    else if (state == 24)
    {
      saveScene = new SaveScreen();
    }
    else if (state == 18)
    {
      confirmScene = new ConfirmScreen(nextMenuId, saveData);
    }
    else if (state == 6)
    {
      introScene = new MenuScreen(saveData);
    }
    else if (state == 12)
    {
      dialogScene = new DialogScreen(saveData);
    }
    else if (state == 27)
    {
      endingScene = new EndingScreen();
    }
    else if (state == 16)
    {
      purchaseScene = new PurchaseScreen(purchaseItem);
    }
    else if (state == 31)
    {
      shopScene = new ShopScreen(pauseChoice);
    }
  }
  
  /**
   * Formats a time in milliseconds as minutes'seconds"hundredths; 0 shows the placeholder.
   * Example: 83450 gives 01'23"45, since 83450 / 1000 / 60 = 1, 83 % 60 = 23 and 8345 % 100 = 45.
   */
  public static String formatTime(int time)
  {
    if (time == 0) {
      return "--'--\"--";
    }
    return new StringBuffer().append(padTwoDigits(time / 1000 / 60)).append("'").append(padTwoDigits(time / 1000 % 60)).append("\"").append(padTwoDigits(time / 10 % 100)).toString();
  }
  
  /**
   * Pads to at least two digits after dropping the sign: 7 gives 07, -7 also gives 07, and 125
   * stays 125.
   */
  private static String padTwoDigits(int value)
  {
    if (value < 0) {
      value = -value;
    }
    if (value < 10) {
      return new StringBuffer().append("0").append(value).toString();
    }
    return new StringBuffer().append("").append(value).toString();
  }
  
  /**
   * Disposes the race and drops game and level, then requests garbage collection.
   * transitionProgress is reset to 0 even when no game exists.
   */
  public static void releaseGame()
  {
    if (game != null)
    {
      game.dispose();
      game = null;
      level = null;
      System.gc();
    }
    transitionProgress = 0;
  }
  
  /**
   * Builds the race for track saveData.raceTrack. dirs and skills use index 0 for the player and
   * 1..n for the n rivals. stageIndices must hold at least n + 1 entries.
   */
  private static void loadStage()
  {
    // Any previous race is released first, which also sets transitionProgress to 0.
    releaseGame();
    if (demoMode)
    {
      saveData.storyTrack = 0;
      // Demo races keep the player's car and use rivals 1 to 4.
      stageIndices = new int[] { stageIndices[0], 1, 2, 3, 4 };
    }
    // Both files are named after the track: /<trackName>.level and /<trackName>.cfg.
    byte[] levelData = AssetStore.readBytes(new StringBuffer().append("/").append(saveData.trackNames[saveData.raceTrack]).append(".level").toString());
    ConfigFile cfg = new ConfigFile(AssetStore.readBytes(new StringBuffer().append("/").append(saveData.trackNames[saveData.raceTrack]).append(".cfg").toString()));
    System.gc();
    String[] dirs = new String[saveData.trackAiCarNums[saveData.raceTrack] + 1];
    int[] skills = new int[saveData.trackAiCarNums[saveData.raceTrack] + 1];
    // trackAidis is multiplied by 1048576 (1 << 20) as a long.
    Audio.aiDistance = (saveData.trackAidis[saveData.raceTrack] * 1048576L);
    for (int i = 0; i < saveData.trackAiCarNums[saveData.raceTrack]; i++) {
      // Rival car index 10 maps to the fixed /c11.cfg. Every other index uses its name from
      // carNames.
      if (stageIndices[(i + 1)] == 10) {
        dirs[(i + 1)] = "/c11.cfg";
      } else {
        dirs[(i + 1)] = new StringBuffer().append("/").append(saveData.carNames[stageIndices[(i + 1)]]).append(".cfg").toString();
      }
    }
    // Default rival skills come from the track's quick-rally row, one per rival.
    for (int i = 0; i < saveData.trackAiCarNums[saveData.raceTrack]; i++) {
      skills[(i + 1)] = saveData.trackQuickRallySkills[saveData.raceTrack][i];
    }
    // on these tracks the first rival's skill follows the trophies won there
    switch (saveData.raceTrack)
    {
    // Track 8 gives skill 9 for one trophy and skill 10 for two or more.
    case 8: 
      // The trophy row is found by offsetting raceTrack by trackCount - defaultLimit. A trophy
      // value of 0 leaves the track's default skill.
      if (saveData.trophies[saveData.raceTrack - (saveData.trackCount - GameState.defaultLimit)][0] == 1) {
        skills[1] = 9;
      } else if (saveData.trophies[saveData.raceTrack - (saveData.trackCount - GameState.defaultLimit)][0] == 2) {
        skills[1] = 10;
      } else if (saveData.trophies[saveData.raceTrack - (saveData.trackCount - GameState.defaultLimit)][0] >= 3) {
        skills[1] = 10;
      }
      break;
    // Track 9 example: trophy 1 sets the first rival's skill to 3, trophy 2 to 5, and 3 or more to
    // 7.
    case 9: 
      if (saveData.trophies[saveData.raceTrack - (saveData.trackCount - GameState.defaultLimit)][0] == 1) {
        skills[1] = 3;
      } else if (saveData.trophies[saveData.raceTrack - (saveData.trackCount - GameState.defaultLimit)][0] == 2) {
        skills[1] = 5;
      } else if (saveData.trophies[saveData.raceTrack - (saveData.trackCount - GameState.defaultLimit)][0] >= 3) {
        skills[1] = 7;
      }
      break;
    case 10: 
      if (saveData.trophies[saveData.raceTrack - (saveData.trackCount - GameState.defaultLimit)][0] == 1) {
        skills[1] = 13;
      } else if (saveData.trophies[saveData.raceTrack - (saveData.trackCount - GameState.defaultLimit)][0] == 2) {
        skills[1] = 14;
      } else if (saveData.trophies[saveData.raceTrack - (saveData.trackCount - GameState.defaultLimit)][0] >= 3) {
        skills[1] = 15;
      }
      break;
    case 11: 
      if (saveData.trophies[saveData.raceTrack - (saveData.trackCount - GameState.defaultLimit)][0] == 1) {
        skills[1] = 7;
      } else if (saveData.trophies[saveData.raceTrack - (saveData.trackCount - GameState.defaultLimit)][0] == 2) {
        skills[1] = 8;
      } else if (saveData.trophies[saveData.raceTrack - (saveData.trackCount - GameState.defaultLimit)][0] >= 3) {
        skills[1] = 9;
      }
      break;
    case 12: 
      if (saveData.trophies[saveData.raceTrack - (saveData.trackCount - GameState.defaultLimit)][0] == 1) {
        skills[1] = 15;
      } else if (saveData.trophies[saveData.raceTrack - (saveData.trackCount - GameState.defaultLimit)][0] == 2) {
        skills[1] = 16;
      } else if (saveData.trophies[saveData.raceTrack - (saveData.trackCount - GameState.defaultLimit)][0] >= 3) {
        skills[1] = 18;
      }
      break;
    case 13: 
      if (saveData.trophies[saveData.raceTrack - (saveData.trackCount - GameState.defaultLimit)][0] == 1) {
        skills[1] = 17;
      } else if (saveData.trophies[saveData.raceTrack - (saveData.trackCount - GameState.defaultLimit)][0] == 2) {
        skills[1] = 18;
      } else if (saveData.trophies[saveData.raceTrack - (saveData.trackCount - GameState.defaultLimit)][0] >= 3) {
        skills[1] = 19;
      }
      break;
    default: 
      break;
    }
    // The track's mode becomes controlMode, which later decides how pointer presses are read.
    controlMode = (byte)saveData.trackModes[saveData.raceTrack];
    // laps first, then id, skill and a random value for each rival
    int[] raceParams = new int[2 + saveData.trackAiCarNums[saveData.raceTrack] * 3];
    // Example with 3 rivals: the array has 11 entries, and rival 2 uses indices 8, 9 and 10. Index
    // 1 is never set here and stays 0.
    raceParams[0] = saveData.trackCycleNums[saveData.raceTrack];
    for (int i = 0; i < saveData.trackAiCarNums[saveData.raceTrack]; i++)
    {
      raceParams[(2 + i * 3)] = (i + 1);
      raceParams[(2 + i * 3 + 1)] = skills[(i + 1)];
      raceParams[(2 + i * 3 + 2)] = FixedMath.random(5);
    }
    // With more than two rivals, one of them, picked by FixedMath.random(n - 1), gets one extra
    // skill point.
    if (saveData.trackAiCarNums[saveData.raceTrack] > 2) {
      raceParams[(2 + FixedMath.random(saveData.trackAiCarNums[saveData.raceTrack] - 1) * 3 + 1)] += 1;
    }
    // The player's car config goes in slot 0 of dirs.
    dirs[0] = new StringBuffer().append("/").append(saveData.carNames[stageIndices[0]]).append(".cfg").toString();
    level = new MenuData(levelData, cfg, dirs, raceParams);
    game = new Audio();
    // The track time is scaled by 1000, so 90 becomes 90000.
    Audio.timeLimit = (saveData.trackTimes[saveData.raceTrack] * 1000);
    // Music is chosen only when no player exists yet. Tracks 0, 7, 8 and 12 use mode 1, tracks 2,
    // 5 and 10 use mode 2, and other tracks get none. A player made for one track stays for later
    // tracks.
    if (musicPlayer == null)
    {
      int mode = 0;
      if ((saveData.raceTrack != 0) && (saveData.raceTrack != 7) && (saveData.raceTrack != 8) && (saveData.raceTrack != 12))
      {
        if ((saveData.raceTrack == 2) || (saveData.raceTrack == 5) || (saveData.raceTrack == 10)) {
          mode = 2;
        }
      }
      else
      {
        mode = 1;
      }
      if (mode != 0) {
        musicPlayer = new MusicPlayer(mode);
      }
    }
  }
  
  /**
   * The first hide records whether sound was playing, stops it and, during a running race, pauses
   * the race into the pause menu. The suspended flag stops this from repeating until resume.
   */
  public final void hideNotify()
  {
    super.hideNotify();
    if (!suspended)
    {
      super.wasPlaying = soundPlayer.isPlaying();
      soundPlayer.release();
      if ((phase == 2) && (transitionProgress >= 400))
      {
        clearKeys();
        Audio.setPaused(true);
        subMode = 0;
        pauseScene = new PauseMenuScreen();
      }
      suspended = true;
    }
    this.hidden = true;
  }
  
  public final void showNotify()
  {
    super.showNotify();
    resume();
  }
  
  /**
   * Clears the suspended flag. When back on the main menu (state 6) outside a race, it sets
   * needsRefresh so the menu sound restarts.
   */
  public final void resume()
  {
    debugLog = new StringBuffer().append(debugLog).append("resume").toString();
    super.resume();
    if (suspended)
    {
      if (((game == null) || (!Audio.paused)) && ((phase != 2) || (transitionProgress >= 400)) && (!Audio.raceActive) && (phase == 1) && (sceneState == 6))
      {
        needsRefresh = true;
        debugLog = new StringBuffer().append(debugLog).append("2-").toString();
      }
      suspended = false;
    }
    // During a running race, keys pressed while away are dropped.
    if ((phase == 2) && (transitionProgress >= 400)) {
      clearKeys();
    }
    this.hidden = false;
    // Shifts the splash start time by the time since the last splash frame, so the 10-second
    // splash timeout does not count time spent hidden.
    this.startTime += System.currentTimeMillis() - this.pausedAt;
  }
  
  protected final void pointerDragged(int x, int y)
  {
    super.pointerDragged(x, y);
  }
  
  /**
   * Turns touches into key presses. The bottom corners act as keys -21 and -22 in every phase; the
   * rest depends on phase, race sub-mode and menu state.
   */
  protected final void pointerPressed(int x, int y)
  {
    super.pointerPressed(x, y);
    // With touchButtonWidth 35 and touchButtonHeight 20 on a 320-high screen, the left box covers
    // x 1 to 34 and y 301 to 319.
    if ((x > 0) && (x < this.touchButtonWidth) && (y > screenHeight - this.touchButtonHeight) && (y < screenHeight))
    {
      keyPressed(-21);
      return;
    }
    if ((x > screenWidth - this.touchButtonWidth) && (x < screenWidth) && (y > screenHeight - this.touchButtonHeight) && (y < screenHeight))
    {
      keyPressed(-22);
      return;
    }
    // During the race, a touch on the hint screen (300) also sends -5.
    if (phase == 2)
    {
      if (transitionProgress == 300) {
        keyPressed(-5);
      }
      if (!Audio.paused)
      {
        if ((controlMode == 0) && (Audio.keypadShown))
        {
          // on-screen number pad: keys 1-9, then 0
          int[] keyX = { 50, 100, 150, 50, 100, 150, 50, 100, 150, 100 };
          int[] keyY = { 110, 110, 110, 160, 160, 160, 210, 210, 210, 260 };
          // The 360-wide layout moves the pad 50 to the right and 50 down.
          if (screenWidth == 360)
          {
            keyX = new int[] { 100, 150, 200, 100, 150, 200, 100, 150, 200, 150 };
            keyY = new int[] { 160, 160, 160, 210, 210, 210, 260, 260, 260, 310 };
          }
          // Each key is a 42 by 42 box from its corner. Codes 49 to 57 and 48 are the number key
          // codes for 1 to 9 and 0.
          if ((x > keyX[0]) && (x < keyX[0] + 42) && (y > keyY[0]) && (y < keyY[0] + 42))
          {
            keyPressed(49);
            return;
          }
          if ((x > keyX[1]) && (x < keyX[1] + 42) && (y > keyY[1]) && (y < keyY[1] + 42))
          {
            keyPressed(50);
            return;
          }
          if ((x > keyX[2]) && (x < keyX[2] + 42) && (y > keyY[2]) && (y < keyY[2] + 42))
          {
            keyPressed(51);
            return;
          }
          if ((x > keyX[3]) && (x < keyX[3] + 42) && (y > keyY[3]) && (y < keyY[3] + 42))
          {
            keyPressed(52);
            return;
          }
          if ((x > keyX[4]) && (x < keyX[4] + 42) && (y > keyY[4]) && (y < keyY[4] + 42))
          {
            keyPressed(53);
            return;
          }
          if ((x > keyX[5]) && (x < keyX[5] + 42) && (y > keyY[5]) && (y < keyY[5] + 42))
          {
            keyPressed(54);
            return;
          }
          if ((x > keyX[6]) && (x < keyX[6] + 42) && (y > keyY[6]) && (y < keyY[6] + 42))
          {
            keyPressed(55);
            return;
          }
          if ((x > keyX[7]) && (x < keyX[7] + 42) && (y > keyY[7]) && (y < keyY[7] + 42))
          {
            keyPressed(56);
            return;
          }
          if ((x > keyX[8]) && (x < keyX[8] + 42) && (y > keyY[8]) && (y < keyY[8] + 42))
          {
            keyPressed(57);
            return;
          }
          if ((x > keyX[9]) && (x < keyX[9] + 42) && (y > keyY[9]) && (y < keyY[9] + 42))
          {
            keyPressed(48);
            return;
          }
        }
        else
        {
          // Outside the keypad, the screen is split around centerX. The left side sends -3 and the
          // right side -4. The middle column sends -1 in its upper part and -2 in its bottom 80
          // pixels. With width 240, the middle column is x 81 to 159.
          if ((x > 0) && (x < centerX - 40) && (y > 0) && (y < screenHeight - touchMargin)) {
            keyPressed(-3);
          }
          if ((x > centerX + 40) && (x < screenWidth) && (y > 0) && (y < screenHeight - Audio.buttonHeight - touchMargin)) {
            keyPressed(-4);
          }
          if ((x > centerX - 40) && (x < centerX + 40) && (y > 0) && (y < screenHeight - 80)) {
            keyPressed(-1);
          }
          if ((x > centerX - 40) && (x < centerX + 40) && (y > screenHeight - 80) && (y < screenHeight - touchMargin)) {
            keyPressed(-2);
          }
          // A strip 17 high at the bottom, just right of the left corner button, sends 53.
          if ((x > this.touchButtonWidth) && (x < this.touchButtonWidth + Audio.buttonWidth) && (y > screenHeight - 17) && (y < screenHeight))
          {
            keyPressed(53);
            return;
          }
        }
      }
      else
      {
        if (subMode == 0)
        {
          pauseScene.handlePointer(x, y);
          return;
        }
        if (subMode == 1)
        {
          // In sub-mode 1, only a 30-high button at the right sends -5. Its y is 158, or 195 when
          // overlayState is 3, and 255 or 295 on the 360-wide layout.
          int buttonX = screenWidth - 85;
          int buttonY = 158;
          if (screenWidth == 360) {
            buttonY = 255;
          }
          if (game.overlayState == 3)
          {
            buttonY = 195;
            if (screenWidth == 360) {
              buttonY = 295;
            }
          }
          if ((x > buttonX) && (x < screenWidth) && (y > buttonY) && (y < buttonY + 30))
          {
            keyPressed(-5);
            return;
          }
        }
        else if (subMode == 2)
        {
          shopScene.selectAt(y);
          return;
        }
      }
    }
    else if (phase == 1)
    {
      // Menu touches go to the current scene, then much the same finish handling as in paintFrame
      // runs, so the change takes effect at once.
      switch (sceneState)
      {
      case 5: 
        // On the splash, any touch acts as key -5.
        keyPressed(-5);
        return;
      case 6: 
        introScene.onPointerPressed(x, y);
        if (introScene.finished)
        {
          fontResource.reset();
          introScene = null;
          // nextState -1 breaks out of the switch to the phase = 2 below it, with progress 0, so
          // the race loads.
          if (nextState == -1)
          {
            transitionProgress = 0;
            break;
          }
          changeState(nextState);
          return;
        }
        return;
      case 7: 
        stageSelect.onPointerPressed(x, y);
        if (stageSelect.exitRequested)
        {
          fontResource.reset();
          stageSelect = null;
          if (nextState == -1)
          {
            phase = 2;
            needsRefresh = true;
            transitionProgress = 0;
            return;
          }
          changeState(nextState);
          return;
        }
        return;
      case 8: 
        optionScene.handlePointer(x, y);
        if (optionScene.finished)
        {
          fontResource.reset();
          optionScene = null;
          changeState(nextState);
          return;
        }
        return;
      case 9: 
        helpScene.handlePointer(x, y);
        if (helpScene.finished)
        {
          fontResource.reset();
          helpScene = null;
          changeState(nextState);
          return;
        }
        return;
      case 10: 
        achievementsScene.onPointerPressed(x, y);
        if (achievementsScene.finished)
        {
          fontResource.reset();
          achievementsScene = null;
          if (nextState == -1)
          {
            phase = 2;
            needsRefresh = true;
            transitionProgress = 0;
            return;
          }
          changeState(nextState);
          return;
        }
        return;
      case 12: 
        // The dialog only gets confirm here; its finish is handled in paintFrame.
        dialogScene.confirm();
        return;
      case 13: 
        resultScene.confirm();
        if (resultScene.finished)
        {
          fontResource.reset();
          if (nextState != 7) {
            resultScene = null;
          }
          if (nextState == -1)
          {
            phase = 2;
            needsRefresh = true;
            transitionProgress = 0;
            return;
          }
          changeState(nextState);
          return;
        }
        return;
      case 15: 
        raceResult.onPointerPressed(x, y);
        if (raceResult.finished)
        {
          raceResult = null;
          if (nextState == -1)
          {
            phase = 2;
            transitionProgress = 0;
            return;
          }
          changeState(nextState);
          return;
        }
        return;
      case 16: 
        // The purchase screen gets no touch data here. Only a finish already set is handled, and
        // nextState -1 falls through to phase 2.
        if (purchaseScene.finished)
        {
          purchaseScene = null;
          if (nextState != -1)
          {
            changeState(nextState);
            return;
          }
          break;
        }
        return;
      case 18: 
        confirmScene.handlePointer(y);
        if (confirmScene.done)
        {
          fontResource.reset();
          confirmScene = null;
          changeState(nextState);
          return;
        }
        return;
      case 20: 
        infoScene.onPointerPressed(x, y);
        if (infoScene.finished)
        {
          fontResource.reset();
          infoScene = null;
          changeState(nextState);
          return;
        }
        return;
      case 24: 
        saveScene.selectAtY(y);
        if (saveScene.finished)
        {
          fontResource.reset();
          saveScene = null;
          if (nextState == -1)
          {
            phase = 2;
            needsRefresh = true;
            transitionProgress = 0;
            return;
          }
          changeState(nextState);
          return;
        }
        return;
      case 28: 
        garageScene.onPointerPressed(x, y);
        if (CarTable.done)
        {
          fontResource.reset();
          garageScene = null;
          changeState(nextState);
          return;
        }
        return;
      case 29: 
        textScene.handlePointer(y);
        if (textScene.exitRequested)
        {
          textScene = null;
          changeState(nextState);
          return;
        }
        return;
      case 30: 
        arenaScene.onPointerPressed(x, y);
        if (arenaScene.exitRequested)
        {
          fontResource.reset();
          arenaScene = null;
          changeState(nextState);
          return;
        }
        return;
      case 31: 
        shopScene.selectAt(y);
        if (shopScene.finished)
        {
          shopScene = null;
          if (nextState != -1)
          {
            changeState(nextState);
            return;
          }
          if (pauseChoice == 1)
          {
            subMode = 0;
            Audio.setPaused(true);
            pauseScene = new PauseMenuScreen();
          }
          phase = 2;
          return;
        }
        return;
      default: 
        return;
      }
      // Reached only from the two break cases: state 6 or 16 returning to the race.
      phase = 2;
    }
  }
  
  protected final void pointerReleased(int x, int y)
  {
    super.pointerReleased(x, y);
    // Releasing the pointer clears all key bits, so a touch acts as a key only while it is held.
    clearKeys();
  }
  
  /**
   * Only /logo.anu and /UI_Award.anu are mapped, to /logo.png and /UI_Title.png. Any other name
   * maps to null.
   */
  private static String mapResourceName(String name)
  {
    String path = null;
    if (name.equals("/logo.anu")) {
      path = "/logo.png";
    } else if (name.equals("/UI_Award.anu")) {
      path = "/UI_Title.png";
    }
    return path;
  }
  
  /**
   * Loads images for the mapped name; both int arguments are ignored.
   */
  public final Image[] loadImages(String name, int unused1, int unused2)
  {
    return ResourceLoader.loadImages(mapResourceName(name));
  }
  
  /**
   * Loads the left, top, width and height region of the mapped image; the first and last int
   * arguments are ignored.
   */
  public final Image[] loadImages(String name, int unused1, int left, int top, int width, int height, int unused2)
  {
    return ResourceLoader.loadImageRegion(mapResourceName(name), left, top, width, height);
  }
}
