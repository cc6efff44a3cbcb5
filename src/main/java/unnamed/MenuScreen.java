/*
 * Draws and runs the main menu. The first render call only loads the sprites and strip images and
 * moves state to 1. Every later call draws the background, a column of five option rows that
 * slides in from the right, bouncing scroll arrows and the animated icon for the selected entry,
 * then passes the key mask to handleKeys. handleKeys moves selected around the itemCount entries
 * with wrap-around, and on confirm writes the next state and related settings into MainCanvas
 * statics and sets finished. Pointer presses are mapped to the same key bits, and both loadImages
 * methods resolve model names to png paths for ResourceLoader.
 */
package unnamed;

import com.qq.sms.QQSMS;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen implements Screen {
    public AnimSprite upArrow;
    public AnimSprite downArrow;
    private GameState saveData;
    public Image background;
    public Image optionBg;
    public int optionBgWidth;
    public Image optionNameImage;
    public Image optionNameUnchecked;
    public Image optionIconImage;
    public int optionNameWidth;
    public int optionNameFrameHeight;
    public int optionNameUncheckedWidth;
    public int optionNameUncheckedFrameHeight;
    public int optionIconFrameWidth;
    public int optionIconHeight;
    /**
     * Index of the highlighted entry, kept in 0..itemCount-1 by handleKeys; it also picks the
     * menuIcon action and the row taken from the option_name strip.
     */
    public int selected;
    /**
     * 0 when idle, 1 after an up step and 2 after a down step; render holds the matching arrow at
     * its shifted y and clears this once scrollStep reaches 2.
     */
    public int scrollDir;
    /**
     * Frames left in the slide-in; render decrements it once per call after loading, and the
     * arrows stay hidden until it reaches 0.
     */
    public int slideFrames = 4;
    /**
     * Replaced on load by the optionbg width divided by slideFrames, so each remaining frame
     * offsets the rows by a quarter of that width.
     */
    public int slideDistance = 30;
    /**
     * Number of menu entries; the option name strips are cut into this many rows and the icon
     * strip into this many columns.
     */
    public int itemCount = 11;
    public AnimSprite menuIcon;
    public boolean finished;
    private Random random = new Random();
    /**
     * 0 until assets are loaded, then 1.
     */
    public int state;
    public int scrollStep;

    public MenuScreen(GameState gameState) {
        this.saveData = gameState;
    }

    public final void render(Graphics g, int keyMask) {
        // The load pass draws a loading message and returns without drawing the menu, so the first
        // menu frame appears on the next call.
        if (this.state == 0) {
            g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
            g.setColor(0);
            g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
            g.setColor(16777215);
            g.drawString("装载中……", MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2 - 10, 17);
            this.upArrow = new AnimSprite(ResourceLoader.loadModel("/arrow_up.anu", true, this), MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2);
            this.upArrow.setAction(0);
            this.upArrow.loopCount = 0;
            this.downArrow = new AnimSprite(ResourceLoader.loadModel("/arrow_down.anu", true, this), MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2);
            this.downArrow.setAction(0);
            this.downArrow.loopCount = 0;
            this.menuIcon = new AnimSprite(ResourceLoader.loadModel("/mainmenuicon.anu", true, this), MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2);
            this.menuIcon.setAction(this.selected);
            this.menuIcon.loopCount = 0;
            this.background = AssetStore.loadImage("bg");

            this.optionBg = AssetStore.loadImage("optionbg");
            this.optionBgWidth = this.optionBg.getWidth();
            // Must follow the optionbg load; with slideFrames at 4, a 120-pixel background gives a
            // distance of 30.
            this.slideDistance = this.optionBg.getWidth() / this.slideFrames;

            this.optionNameImage = AssetStore.loadImage("option_name");
            this.optionNameUnchecked = AssetStore.loadImage("optionname_unchecked");
            this.optionNameWidth = this.optionNameImage.getWidth();
            // Frames are stacked vertically, so a strip 330 pixels tall gives 30-pixel rows for 11
            // items.
            this.optionNameFrameHeight = this.optionNameImage.getHeight() / this.itemCount;
            this.optionNameUncheckedWidth = this.optionNameUnchecked.getWidth();
            this.optionNameUncheckedFrameHeight = this.optionNameUnchecked.getHeight() / this.itemCount;
            this.optionIconImage = AssetStore.loadImage("optionicon_unchecked");
            this.optionIconFrameWidth = this.optionIconImage.getWidth() / this.itemCount;
            this.optionIconHeight = this.optionIconImage.getHeight();

            this.state = 1;
            return;
        }

        // Counting down before drawing means the first drawn frame already uses 3, not 4, as the
        // slide factor.
        if (slideFrames > 0) {
            this.slideFrames--;
        }

        g.drawImage(this.background, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2, 3);

        // Arrow x and two y values per arrow for the 240-wide layout; index 0 is the shifted
        // position shown after a key press and index 1 the resting one. The 360-wide layout
        // replaces all of them.
        int arrowPosX = 180;
        int[] arrowPosY1 = new int[]{20, 25};
        int[] arrowPosY2 = new int[]{218, 213};

        if (MainCanvas.screenWidth == 360) {
            arrowPosX = 300;
            arrowPosY1 = new int[]{150, 155};
            arrowPosY2 = new int[]{385, 380};
        }

        int arrowPosY3 = arrowPosY1[1];
        int arrowPosY4 = arrowPosY2[1];

        // The shifted y is used while scrollStep is below 2; at 2 the arrow returns to rest and
        // scrollDir resets, and the increment that follows leaves scrollStep at 1.
        if (this.scrollDir == 1) {
            arrowPosY3 = arrowPosY1[0];
            if (this.scrollStep >= 2) {
                arrowPosY3 = arrowPosY1[1];
                this.scrollDir = 0;
                this.scrollStep = 0;
            }
            this.scrollStep++;
        } else if (this.scrollDir == 2) {
            arrowPosY4 = arrowPosY2[0];
            if (this.scrollStep >= 2) {
                arrowPosY4 = arrowPosY2[1];
                this.scrollDir = 0;
                this.scrollStep = 0;
            }
            this.scrollStep++;
        }

        if (this.slideFrames == 0) {
            this.upArrow.draw(g, arrowPosX, arrowPosY3);
            this.downArrow.draw(g, arrowPosX, arrowPosY4);
        }

        this.upArrow.update();
        this.downArrow.update();

        // optionSpacingY is the row pitch and optionSpacingX is the y of the first row: 50 and 30
        // on the 240-wide layout, 180 and 40 on the 360-wide one.
        int optionSpacingY = 30;
        int optionSpacingX = 50;
        if (MainCanvas.screenWidth == 360) {
            optionSpacingY = 40;
            optionSpacingX = 180;
        }

        int slideX = 0;
        int optionName = -2;
        // The five rows show entries selected-2 to selected+2; the middle row (i == 2) gets only
        // its background here and is drawn highlighted after the loop.
        for (int i = 0; i < 5; ++i) {
            if (this.slideFrames > 0) {
                // All rows share one right-anchored x: with slideFrames 3 and slideDistance 30,
                // slideX is screenWidth + 90, moving left by 30 per frame until it equals
                // screenWidth.
                slideX = MainCanvas.screenWidth + this.slideDistance * this.slideFrames;
            } else {
                slideX = MainCanvas.screenWidth;
            }

            g.drawImage(this.optionBg, slideX, optionSpacingX, 24);

            // Adding itemCount before the modulo keeps negative offsets in range: selected 0 with
            // offset -2 gives (0 - 2 + 11) % 11 = 9.
            int item = (this.selected + optionName + this.itemCount) % this.itemCount;
            if (i != 2) {
                DrawUtil.drawClipped(g, slideX - 16, optionSpacingX + 2, this.optionNameUnchecked, 0, item * this.optionNameUncheckedFrameHeight, this.optionNameUncheckedWidth, this.optionNameUncheckedFrameHeight, 24);
                DrawUtil.drawClipped(g, slideX - this.optionBgWidth - 10, optionSpacingX + 1, this.optionIconImage, item * this.optionIconFrameWidth, 0, this.optionIconFrameWidth, this.optionIconHeight, 24);
            }

            ++optionName;
            optionSpacingX += optionSpacingY;
        }

        // After five rows the y counter is start + 5 * pitch, so subtracting three pitches gives
        // the middle row: 50 + 150 - 90 = 110 on the 240-wide layout, the same band
        // onPointerPressed treats as confirm.
        optionName = optionSpacingX - optionSpacingY * 3;
        DrawUtil.drawClipped(g, slideX - 4, optionName - 1, this.optionNameImage, 0, this.selected * this.optionNameFrameHeight, this.optionNameWidth, this.optionNameFrameHeight, 24);
        this.menuIcon.draw(g, slideX - this.optionBgWidth - 16, optionName + 11);
        this.menuIcon.update();
        this.handleKeys(keyMask);
    }

    /**
     * Bit 4096 steps selected down and bit 8192 steps it up, each with wrap-around; if both are
     * set in one mask, both steps apply. Bit 65536 confirms the current entry.
     */
    public void handleKeys(int keyMask) {
        int index;
        if ((keyMask & 4096) != 0) {
            GameCore.playClickSound();
            --this.selected;
            this.scrollDir = 1;
            if (this.selected < 0) {
                this.selected = this.itemCount - 1;
            }

            // Resetting loopCount after setAction restarts the icon animation for the new entry.
            this.menuIcon.setAction(this.selected);
            this.menuIcon.loopCount = 0;
        }

        if ((keyMask & 8192) != 0) {
            GameCore.playClickSound();
            ++this.selected;
            this.scrollDir = 2;
            if (this.selected > this.itemCount - 1) {
                this.selected = 0;
            }

            this.menuIcon.setAction(this.selected);
            this.menuIcon.loopCount = 0;
        }

        int tempArray[];
        if ((keyMask & 65536) != 0) {
            GameCore.playClickSound();
            switch (this.selected) {
                case 0:
                    if (this.saveData.openingSeen == 0) {
                        MainCanvas.nextState = 12;
                    } else {
                        MainCanvas.nextState = 24;
                    }

                    MainCanvas.stageKind = 0;
                    this.finished = true;
                    break;
                case 1:
                    // Until smsSent[0] reaches the first required count, cup 0 with its fixed AI
                    // cars is used; after that a random unlocked cup.
                    if (this.saveData.smsSent[0] != PurchaseScreen.requiredCounts[0]) {
                        this.saveData.raceTrack = 0;

                        for (index = 0; index < GameState.trackAiCarIds[0].length; ++index) {
                            MainCanvas.stageIndices[index + 1] = GameState.trackAiCarIds[0][index];
                        }

                        MainCanvas.stageIndices[0] = 0;
                    } else {
                        // pick a random entry among the flagged ones
                        tempArray = new int[1];

                        // tempArray starts as a single 0, so cup 0 is always a candidate and the
                        // modulo below never divides by zero; each later index below trackCount -
                        // defaultLimit is added when its trackUnlocked value is nonzero.
                        for (index = 1; index < this.saveData.trackCount - GameState.defaultLimit; ++index) {
                            if (this.saveData.trackUnlocked[index] != 0) {
                                tempArray = DrawUtil.appendInt(tempArray, index);
                            }
                        }

                        // Math.abs turns a negative remainder from nextInt into a valid index:
                        // with three candidates, a remainder of -2 picks index 2.
                        int cupPicked = tempArray[Math.abs(this.random.nextInt() % tempArray.length)];
                        this.saveData.raceTrack = cupPicked;

                        int i;
                        // The chosen cup's AI car ids fill stageIndices from slot 1 on, leaving
                        // slot 0 for the value picked below.
                        for (i = 0; i < GameState.trackAiCarIds[cupPicked].length; ++i) {
                            MainCanvas.stageIndices[i + 1] = GameState.trackAiCarIds[cupPicked][i];
                        }

                        tempArray = new int[1];

                        // Skips the first and last carsUnlocked entries; -1 marks an empty slot.
                        for (i = 1; i < this.saveData.carsUnlocked.length - 1; ++i) {
                            if (this.saveData.carsUnlocked[i] != -1) {
                                tempArray = DrawUtil.appendInt(tempArray, this.saveData.carsUnlocked[i]);
                            }
                        }

                        // As with the cup list, this list starts with a 0 entry, so 0 is among the
                        // values slot 0 can receive.
                        index = tempArray[Math.abs(this.random.nextInt() % tempArray.length)];
                        MainCanvas.stageIndices[0] = index;
                    }

                    MainCanvas.stageKind = 2;
                    MainCanvas.nextState = -1;
                    MainCanvas.saveData.quickRaceCount++;
                    {
                        // The incremented count is written to the ff7_data store with index 15
                        // before the menu closes.
                        AssetStore.store("ff7_data", 15, this.saveData.quickRaceCount);
                        this.finished = true;
                    }

                    break;
                case 2:
                    MainCanvas.nextState = 30;
                    MainCanvas.stageKind = 1;
                    this.finished = true;
                    break;
                case 3:
                    MainCanvas.nextState = 28;
                    this.finished = true;
                    break;
                case 4:
                    MainCanvas.nextState = 10;
                    this.finished = true;
                    break;
                case 5:
                    // This entry opens a URL taken from the sms object through platformRequest;
                    // any exception is dropped and finished stays false, so the menu keeps
                    // running.
                    QQSMS sms = new QQSMS(GameCore.midlet);
                    String data = sms.getGameCenterUrl();

                    try {
                        GameCore.midlet.platformRequest(data);
                    } catch (Exception ee) {
                        // ignored
                    }
                    break;
                case 6:
                    MainCanvas.pauseChoice = 0;
                    MainCanvas.nextState = 31;
                    this.finished = true;
                    break;
                case 7:
                    MainCanvas.nextState = 8;
                    this.finished = true;
                    break;
                case 8:
                    MainCanvas.nextState = 9;
                    this.finished = true;
                    break;
                case 9:
                    MainCanvas.nextState = 20;
                    this.finished = true;
                    break;
                case 10:
                    // The menu id and return state are set before switching to state 18.
                    MainCanvas.nextMenuId = 1;
                    MainCanvas.menuReturnState = 6;
                    MainCanvas.nextState = 18;
                    this.finished = true;
                    break;
            }

            // Runs after every confirm, including the entry that leaves the menu open.
            MainCanvas.soundPlayer.refresh();
        }
    }

    /**
     * Maps taps in the column right of screenWidth - optionBgWidth to key bits: above upZoneBottom
     * steps up, below downZoneTop steps down, and an 18-pixel band starting at confirmZoneTop (the
     * middle row) confirms. The zones are tested top first, and taps anywhere else are ignored.
     */
    public final void onPointerPressed(int x, int y) {
        int upZoneBottom = 50;
        int downZoneTop = 188;
        int confirmZoneTop = 110;

        if (MainCanvas.screenWidth == 360) {
            upZoneBottom = 180;
            downZoneTop = 358;
            confirmZoneTop = 260;
        }

        if (x > MainCanvas.screenWidth - this.optionBgWidth && x < MainCanvas.screenWidth && y > 0 && y < upZoneBottom) {
            this.handleKeys(4096);
        } else if (x > MainCanvas.screenWidth - this.optionBgWidth && x < MainCanvas.screenWidth && y > downZoneTop && y < MainCanvas.screenHeight) {
            this.handleKeys(8192);
        } else if (x > MainCanvas.screenWidth - this.optionBgWidth && x < MainCanvas.screenWidth && y > confirmZoneTop && y < confirmZoneTop + 18) {
            this.handleKeys(65536);
        }

    }

    /**
     * Both arrow models share one png; any other name yields null.
     */
    private static String resolveImagePath(String name) {
        String path = null;

        if (name.equals("/arrow_up.anu")|| name.equals("/arrow_down.anu")) {
            path = "/arrow_down.png";
        } else if (name.equals("/mainmenuicon.anu")) {
            path = "/option_icon.png";
        }

        return path;
    }

    /**
     * Both overloads resolve the model name to a png path; the second reads only the x, y, w, h
     * region of that image.
     */
    public final Image[] loadImages(String name, int imageIndex, int flags) {
        String path = resolveImagePath(name);
        return ResourceLoader.loadImages(path);
    }

    public final Image[] loadImages(String name, int imageIndex, int x, int y, int w, int h, int flags) {
        String path = resolveImagePath(name);
        return ResourceLoader.loadImageRegion(path, x, y, w, h);
    }
}
