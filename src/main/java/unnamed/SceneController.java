/*
 * Runs a track-selection map screen. Each call to render either does one loading stage, draws the
 * map and reads keys, or draws the locked-track popup, depending on state. Changing the selection,
 * by key or by tap, sets sliding. drawScene then moves the two side panels out and back over 2 *
 * slideFrames frames, and loads the new track's image at the midpoint. Confirming a track or going
 * back plays a soft key animation to its last frame. It then sets exitRequested and
 * MainCanvas.nextState for the caller. The two loadImages methods map the .anu names this class
 * loads to PNG paths.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * state is 0 while loading, 1 on the map and 3 while the locked popup is shown. Only the render
 * call drives transitions between them.
 */
public final class SceneController implements Screen {
    /**
     * Index 0 is the full-screen background, 1 the left panel and 2 the right panel; panelPos,
     * panelSlideX and panelStep use the same indices.
     */
    private Image[] panelImages = new Image[3];
    private String[] panelAnuNames = new String[]{"UI_SceneBg.anu", "UI_SceneLeft.anu", "UI_SceneRight.anu"};
    /**
     * Per panel {x, y}. Row 0 is empty and is never read, because every loop over panels starts at
     * 1.
     */
    private int[][] panelPos = {new int[0], {-136, 180}, {240, 180}};
    /**
     * Per panel {off-screen x, resting x}. A slide moves each side panel from its resting x to its
     * off-screen x and back.
     */
    private int[][] panelSlideX = {{0, 0}, {-136, -6}, {240, 140}};
    /**
     * Per-frame x delta, (off-screen − resting) / slideFrames with Java truncation. For the left
     * panel at width 240: (−136 − (−6)) / 4 = −32. For the right panel: (240 − 140) / 4 = 25. Row
     * 0 gets 0.
     */
    private int[] panelStep = new int[3];
    /**
     * Counts frames of the current slide, from 0 up to 2 * slideFrames. It starts at slideFrames,
     * so the first slide after loading only runs its slide-in half, from off-screen to resting.
     */
    private int slideTick = 4;
    private int slideFrames = 4;
    /**
     * True while a slide runs. Confirm is refused, the track info is hidden and the focus sprite
     * is held at frame 0 until it clears.
     */
    private boolean sliding;
    // per track: guide line (x1, y1, x2, y2) and vertical line (x1, y1, x2, y2); [4] and [1] give the city position
    private int[][] rect = {{0, 93, 240, 93, 198, 39, 198, 166}, {0, 142, 240, 142, 202, 39, 202, 166},
            {0, 95, 240, 95, 181, 39, 181, 166}, {0, 83, 240, 83, 18, 39, 18, 166}, {0, 128, 240, 128, 30, 39, 30, 166},
            {0, 68, 240, 68, 68, 39, 68, 166}, {0, 93, 240, 93, 97, 39, 97, 166}, {0, 134, 240, 134, 102, 39, 102, 166}};
    private GameState gameState;
    private Image cityImage;
    private Image cityLockedImage;
    private AnimSprite focusSprite;
    /**
     * Holds the selected track's picture: track_icon<n> when the track is unlocked,
     * track_locked<n> otherwise.
     */
    private Image focusBorder;
    private Image lockImage;
    /**
     * Set at the slide midpoint so the clearing step at the end of drawScene keeps the image
     * loaded there during the slide-in half.
     */
    private boolean trackImageReady;
    private Image cityNameImage;
    private int cityNameWidth;
    private int cityNameHeight;
    private Image exclamationImage;
    /**
     * Used two ways: as the loading stage counter in state 0, stepping by 10, and as the blink
     * counter for exclamation marks in state 1.
     */
    private int tick;
    /**
     * A position in map order, not a track index; handleKeys and onPointerPressed turn it into
     * gameState.storyTrack.
     */
    public int selection;
    private Scene odScene;
    private int state;
    private Image lockedPopup;
    private Image alphaBlock;
    public boolean exitRequested;
    private AnimSprite leftSoftSprite;
    private AnimSprite rightSoftSprite;
    private boolean confirmPressed;
    private boolean backPressed;
    private Image mapBackground;
    private Image backSoftKey;
    private Image okSoftKey;
    private Image title;
    private int[][] panelLayout = null;
    /**
     * Three text lines per track index, drawn in this order as the info lines when the track is
     * unlocked.
     */
    private static String[][] trackInfo = {{"\u8ffd\u9010\u8d5b", "\u591c\u665a\uff0c\u9634\u8f6c\u4e2d\u96e8",
            "\u4e0d\u8981\u7559\u60c5\uff0c\u8ffd\u4e0a\u5bf9\u624b\u5e76\u4e14\u649e\u98de\u4ed6\u4eec\u5427"},
            {"\u77ff\u6d1e\u8d5b", "\u9ec4\u660f\uff0c\u591a\u4e91",
            "\u6839\u636e\u63d0\u793a\u8fc5\u901f\u53cd\u5e94\uff0c\u4f60\u624d\u80fd\u9003\u51fa\u751f\u5929"},
            {"\u7ade\u901f\u8d5b", "\u6e05\u6668\uff0c\u5927\u96ea",
            "\u8f70\u6b7b\u6cb9\u95e8\uff0c\u628a\u4f60\u7684\u5bf9\u624b\u7edf\u7edf\u7529\u6389"},
            {"\u77ff\u6d1e\u8d5b", "\u508d\u665a\uff0c\u9634",
            "\u770b\u51c6\u65f6\u673a\uff0c\u8de8\u8d8a\u969c\u788d\uff0c\u7a81\u7834\u901f\u5ea6\u6781\u9650"},
            {"\u8ffd\u9010\u8d5b", "\u767d\u5929\uff0c\u6674",
            "\u5168\u529b\u51b2\u523a\uff0c\u8ba9\u4ed6\u4eec\u77e5\u9053\u6211\u4eec\u7684\u5389\u5bb3"},
            {"\u7ade\u901f\u8d5b", "\u508d\u665a\uff0c\u66b4\u96ea",
            "\u70b8\u5f00\u51bb\u571f\uff0c\u5168\u529b\u51b2\u523a\u83b7\u5f97\u7b2c\u4e00"},
            {"\u77ff\u6d1e\u8d5b", "\u6668\u660f\uff0c\u6674",
            "\u5e03\u6ee1\u9677\u9631\u7684\u96a7\u9053\uff0c\u907f\u5f00\u707e\u96be\u624d\u80fd\u9003\u751f"},
            {"\u7ade\u901f\u8d5b", "\u6df1\u591c\uff0c\u6674",
            "\u552f\u6709\u6293\u4f4f\u4e00\u7ebf\u5e0c\u671b\u624d\u80fd\u51b2\u7834\u9b3c\u95e8\u5173"}};

    /**
     * Only the shared game state and the loading scene are set up here; every image and sprite is
     * created later by the loading stages in render.
     */
    public SceneController(GameState gameState) {
        this.gameState = gameState;
        this.odScene = new Scene();
    }

    /**
     * keys is a bit mask passed on to handleKeys; its bit meanings are described there.
     */
    public final void render(Graphics graphics, int keys) {
        switch (this.state) {
            case 0: {
                this.odScene.draw(graphics, this.tick);
                // resources are loaded one stage per ten ticks
                try {
                    // tick is 0 on the first call and grows by 10 per call, so each branch matches
                    // exactly one call. The first call, at tick 0, loads nothing, and ten calls
                    // reach 100.
                    if (this.tick > 0 && this.tick <= 10) {
                        if (MainCanvas.resultScene != null) {
                            MainCanvas.resultScene = null;
                        }
                    } else if (this.tick > 10 && this.tick <= 20) {
                        this.sliding = true;
                        // The layout must be fixed at this stage, because the panel stages at
                        // ticks 40 and 50 read its sizes and offsets.
                        this.panelLayout = new int[][]{{240, 320, 0, 0}, {136, 90, 49, 115}, {106, 90, 66, 116}};
                        this.mapBackground = AssetStore.loadImage("Map_Bg");
                        if (MainCanvas.screenWidth == 360) {
                            // For a 360-wide screen, every layout table is replaced before any
                            // later stage reads it.
                            this.panelLayout = new int[][]{{360, 640, 0, 0}, {181, 122, 90, 260}, {172, 122, 95, 259}};
                            this.panelPos = new int[][]{new int[0], {-176, 340}, {360, 340}};
                            this.panelSlideX = new int[][]{{0, 0}, {-176, -6}, {360, 200}};
                            this.rect = new int[][]{{0, 147, 360, 147, 296, 58, 296, 250},
                                    {0, 186, 360, 186, 300, 58, 300, 250}, {0, 146, 360, 146, 274, 58, 274, 250},
                                    {0, 112, 360, 112, 40, 58, 40, 250}, {0, 175, 360, 175, 55, 58, 55, 250},
                                    {0, 100, 360, 100, 137, 58, 137, 250}, {0, 136, 360, 136, 153, 58, 153, 250},
                                    {0, 195, 360, 195, 160, 58, 160, 250}};
                        }
                    } else if (this.tick > 20 && this.tick <= 30) {
                        this.panelImages[0] = AssetStore.loadImage("ui_screenbg");
                    } else if (this.tick > 30 && this.tick <= 40) {
                        // The "/" prefix yields names such as "/UI_SceneLeft.anu", which is the
                        // form loadImages matches.
                        Model2 rmsMidi = ResourceLoader.loadModel("/" + this.panelAnuNames[1], true, this);
                        AnimSprite leftPanel = new AnimSprite(rmsMidi, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2);
                        leftPanel.setAction(0);
                        leftPanel.loopCount = -1;
                        // The panel is prerendered once into an image sized by
                        // panelLayout[1][0..1]. The sprite is moved up and left by
                        // panelLayout[1][2..3] from screen centre, so the wanted part falls inside
                        // the image. At 240x320 it is painted at (120 − 49, 160 − 115) = (71, 45).
                        this.panelImages[1] = Image.createImage(this.panelLayout[1][0], this.panelLayout[1][1]);
                        Graphics panelGraphics = this.panelImages[1].getGraphics();
                        leftPanel.posX = MainCanvas.screenWidth / 2 - this.panelLayout[1][2];
                        leftPanel.posY = MainCanvas.screenHeight / 2 - this.panelLayout[1][3];
                        leftPanel.paint(panelGraphics);
                    } else if (this.tick > 40 && this.tick <= 50) {
                        Model2 rmsMidi = ResourceLoader.loadModel("/" + this.panelAnuNames[2], true, this);
                        AnimSprite rightPanel = new AnimSprite(rmsMidi, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2);
                        rightPanel.setAction(0);
                        rightPanel.loopCount = -1;
                        this.panelImages[2] = Image.createImage(this.panelLayout[2][0], this.panelLayout[2][1]);
                        Graphics panelGraphics = this.panelImages[2].getGraphics();
                        rightPanel.posX = MainCanvas.screenWidth / 2 - this.panelLayout[2][2];
                        rightPanel.posY = MainCanvas.screenHeight / 2 - this.panelLayout[2][3];
                        rightPanel.paint(panelGraphics);
                    } else if (this.tick > 50 && this.tick <= 60) {
                        Model2 rmsMidi = ResourceLoader.loadModel("/UI_LeftSoft.anu", true, this);
                        this.leftSoftSprite = new AnimSprite(rmsMidi, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2);
                        this.leftSoftSprite.setAction(0);
                        this.leftSoftSprite.loopCount = -1;
                        rmsMidi = ResourceLoader.loadModel("/UI_RightSoft.anu", true, this);
                        this.rightSoftSprite = new AnimSprite(rmsMidi, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2);
                        this.rightSoftSprite.setAction(0);
                        this.rightSoftSprite.loopCount = -1;
                    } else if (this.tick > 60 && this.tick <= 70) {
                        // The steps are computed here, after the stage at tick 20 may have
                        // replaced panelSlideX for the 360 layout. At width 360 the left step is
                        // (−176 + 6) / 4 = −42 and the right step is (360 − 200) / 4 = 40.
                        int index = 0;
                        while (index < this.panelStep.length) {
                            this.panelStep[index] = (this.panelSlideX[index][0] - this.panelSlideX[index][1]) / this.slideFrames;
                            ++index;
                        }
                        this.title = AssetStore.loadImage("scene_title");
                    } else if (this.tick > 70 && this.tick <= 80) {
                        this.cityImage = AssetStore.loadImage("city");
                        this.cityLockedImage = AssetStore.loadImage("city_locked");
                        Model2 rmsMidi = ResourceLoader.loadModel("/focus_city.anu", true, this);
                        this.focusSprite = new AnimSprite(rmsMidi, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2);
                        this.cityNameImage = AssetStore.loadImage("city_name");
                        this.cityNameWidth = this.cityNameImage.getWidth();
                        // The city name image is a vertical strip of 8 equal rows, one per track,
                        // and each row is selected by storyTrack.
                        this.cityNameHeight = this.cityNameImage.getHeight() / 8;
                        this.exclamationImage = AssetStore.loadImage("exclamation_mark");
                    } else if (this.tick > 80 && this.tick <= 90) {
                        Image softKeyBg = AssetStore.loadImage("softkeybg");
                        this.backSoftKey = Image.createImage(83, 16);
                        Graphics graphics2 = this.backSoftKey.getGraphics();
                        // Transform 2 mirrors the background horizontally, so the back key is the
                        // mirror image of the OK key drawn below.
                        graphics2.drawRegion(softKeyBg, 0, 0, softKeyBg.getWidth(), softKeyBg.getHeight(), 2, 0, 0, 20);
                        // The x offset subtracts the label width from 83 − 20, right-aligning the
                        // label 20 pixels in from the image's right edge.
                        MainCanvas.fontResource.drawText(graphics2, "\u8fd4\u56de", this.backSoftKey.getWidth() - 20 - BitmapFont.stringWidth("\u8fd4\u56de"), 2, 40, this.backSoftKey.getHeight() - 2, false, 0xFFFFFF);
                        this.okSoftKey = Image.createImage(83, 16);
                        graphics2 = this.okSoftKey.getGraphics();
                        // Anchor 40 (bottom-right) at the image's own width and height places the
                        // unmirrored background flush with the image.
                        graphics2.drawImage(softKeyBg, this.okSoftKey.getWidth(), this.okSoftKey.getHeight(), 40);
                        MainCanvas.fontResource.drawText(graphics2, "\u786e\u5b9a", 20, 2, 40, this.okSoftKey.getHeight() - 2, false, 0xFFFFFF);
                    }
                }
                catch (Exception ignored) {
                }
                this.tick += 10;
                // After ten calls tick reaches 100. The map state begins with tick reset to 0 for
                // the blink counter, and the loading scene is dropped.
                if (this.tick == 100) {
                    this.state = 1;
                    this.tick = 0;
                    this.odScene = null;
                    return;
                }
                break;
            }
            case 1: {
                this.drawScene(graphics);
                this.handleKeys(keys);
                return;
            }
            case 3: {
                // The popup is centred at this y; buildLockedPopup draws it as a full-width strip
                // 80 pixels high.
                int popupY = 130;
                if (MainCanvas.screenWidth == 360) {
                    popupY = 240;
                }
                this.drawScene(graphics);
                // alpha_block is tiled over the whole screen between the map and the popup, so the
                // map stays visible underneath.
                DrawUtil.fillTiled(graphics, 0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight, this.alphaBlock);
                // In state 3, keys only reach the popup's dismiss branch in handleKeys.
                graphics.drawImage(this.lockedPopup, MainCanvas.screenWidth / 2, popupY, 3);
                this.handleKeys(keys);
                break;
            }
            default:
                break;
        }
    }

    private void drawScene(Graphics g) {
        Graphics graphics = g;
        graphics.drawImage(this.panelImages[0], MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2, 3);
        graphics.drawImage(this.title, 65, 18, 3);
        // The y of 39 or 58 matches the top of the vertical guide lines in rect for each screen
        // size.
        graphics.drawImage(this.mapBackground, 0, MainCanvas.screenWidth == 360 ? 58 : 39, 20);
        graphics.drawImage(this.okSoftKey, 0, MainCanvas.screenHeight - 1, 36);
        graphics.drawImage(this.backSoftKey, MainCanvas.screenWidth, MainCanvas.screenHeight - 1, 40);
        this.leftSoftSprite.draw(graphics, 8, MainCanvas.screenHeight - 9);
        this.rightSoftSprite.draw(graphics, MainCanvas.screenWidth - 8, MainCanvas.screenHeight - 9);
        if (this.confirmPressed) {
            // The action waits until the left soft key animation reaches its last frame, so a
            // confirm always plays the full animation first.
            if (this.leftSoftSprite.frame >= this.leftSoftSprite.frameCount - 1) {
                // A nonzero trackUnlocked entry means the track is unlocked. A locked track opens the
                // popup instead of starting a race.
                if (this.gameState.trackUnlocked[this.gameState.storyTrack] != 0) {
                    this.exitRequested = true;
                    int index = 0;
                    // AI car ids for the track are copied into MainCanvas.stageIndices from index
                    // 1 upward, and index 0 is left unchanged. A track with three ids fills
                    // indices 1 to 3.
                    while (index < GameState.trackAiCarIds[this.gameState.storyTrack].length) {
                        MainCanvas.stageIndices[index + 1] = GameState.trackAiCarIds[this.gameState.storyTrack][index];
                        ++index;
                    }
                    this.gameState.raceTrack = this.gameState.storyTrack;
                    // A recordFlags entry of exactly 1 leads to next state 15; any other value
                    // leads to 29.
                    if (this.gameState.recordFlags[this.gameState.storyTrack] == 1) {
                        MainCanvas.nextState = 15;
                    } else {
                        MainCanvas.nextState = 29;
                    }
                } else {
                    // confirmPressed and the sprite action are reset here, because handleKeys
                    // ignores every map key while confirmPressed is set. Without this the map
                    // would stay unresponsive after the popup closes.
                    this.buildLockedPopup();
                    this.setState(3);
                    this.confirmPressed = false;
                    this.leftSoftSprite.setAction(0);
                }
            }
            this.leftSoftSprite.update();
        }
        if (this.backPressed) {
            // Once the right soft key animation ends, every later frame sets next state 6 and
            // exitRequested, since backPressed is not cleared here.
            if (this.rightSoftSprite.frame >= this.rightSoftSprite.frameCount - 1) {
                MainCanvas.nextState = 6;
                this.exitRequested = true;
            }
            this.rightSoftSprite.update();
        }
        // This is the slide-out half. After a selection change slideTick goes 0, 1, 2, 3, and the
        // left panel moves −6, −38, −70, −102 at width 240.
        if (this.slideTick > 0 && this.slideTick < this.slideFrames) {
            int i = 1;
            while (i < 3) {
                this.panelPos[i][0] = this.panelPos[i][0] + this.panelStep[i];
                ++i;
            }
        } else if (this.slideTick == this.slideFrames) {
            int i = 1;
            while (i < 3) {
                this.panelStep[i] = - this.panelStep[i];
                this.panelPos[i][0] = this.panelSlideX[i][0];
                ++i;
            }
            if (this.gameState.trackUnlocked[this.gameState.storyTrack] != 0) {
                this.focusBorder = loadTrackIcon(this.gameState.storyTrack);
                this.trackImageReady = true;
            } else {
                this.focusBorder = AssetStore.loadImage("track_locked" + this.gameState.storyTrack);
                this.lockImage = AssetStore.loadImage("lock");
                this.trackImageReady = true;
            }
        } else if (this.slideTick > this.slideFrames && this.slideTick < 2 * this.slideFrames) {
            int i = 1;
            while (i < 3) {
                this.panelPos[i][0] = this.panelPos[i][0] + this.panelStep[i];
                ++i;
            }
        } else if (this.slideTick == 2 * this.slideFrames) {
            int i = 1;
            while (i < 3) {
                this.panelStep[i] = - this.panelStep[i];
                this.panelPos[i][0] = this.panelSlideX[i][1];
                ++i;
            }
            this.sliding = false;
            this.slideTick = 0;
            this.trackImageReady = false;
        }
        // Only the side panels are drawn here; panel 0 is drawn first, as the background.
        int post = 1;
        while (post < 3) {
            graphics.drawImage(this.panelImages[post], this.panelPos[post][0], this.panelPos[post][1], 20);
            ++post;
        }
        // The focus image, lock overlay, info text, record time and city name appear only when no
        // slide is running.
        if (!this.sliding && this.focusBorder != null) {
            int imgWidth = 190;
            int imgHeight = 215;
            if (MainCanvas.screenWidth == 360) {
                imgWidth = 277;
                imgHeight = 373;
            }
            graphics.drawImage(this.focusBorder, imgWidth, imgHeight, 3);
            // lockImage stays null for an unlocked track, because the clearing step below removes
            // the previous one during slide-out.
            if (this.lockImage != null) {
                graphics.drawImage(this.lockImage, imgWidth, imgHeight, 3);
            }
            int[][] textRect = new int[][]{{15, 185}, {15, 205}, {15, 235}};
            if (MainCanvas.screenWidth == 360) {
                textRect = new int[][]{{25, 348}, {25, 382}, {25, 424}};
            }
            // The three info lines need trackUnlocked equal to exactly 1. The third line gets a wider
            // line spacing of 30.
            if (this.gameState.trackUnlocked[this.gameState.storyTrack] == 1) {
                int i = 0;
                while (i < 3) {
                    int interval = 20;
                    if (i == 2) {
                        interval = 30;
                    }
                    MainCanvas.fontResource.drawText(graphics, SceneController.trackInfo[this.gameState.storyTrack][i], textRect[i][0], textRect[i][1], 106, interval, true, 0xFFFFFF, 20);
                    ++i;
                }
            } else {
                // A track that is not unlocked gets one line, drawn at the middle text row.
                MainCanvas.fontResource.drawText(graphics, "\u5c1a\u672a\u89e3\u9501", textRect[1][0], textRect[1][1], 60, 20, true, 0xFFFFFF, 20);
            }
            int iconX = 150;
            int iconY = 235;
            if (MainCanvas.screenWidth == 360) {
                iconX = 240;
                iconY = 395;
            }
            MainCanvas.fontResource.drawText(graphics, "\u8d5b\u9053\u8bb0\u5f55", iconX, iconY, 60, 20, false, 0xFFBF40, 20);
            iconX = 150;
            iconY = 250;
            if (MainCanvas.screenWidth == 360) {
                iconX = 240;
                iconY = 410;
            }
            // A record of exactly 60000 * 3 (180000) is shown as the dash placeholder instead of a
            // formatted time.
            if (this.gameState.recordTimes[this.gameState.storyTrack] == 60000 * 3) {
                MainCanvas.fontResource.drawText(graphics, "--:--:--", iconX, iconY, 90, 20, false, 0xFFBF40, 20);
            } else {
                MainCanvas.fontResource.drawText(graphics, "" + this.formatTime(this.gameState.recordTimes[this.gameState.storyTrack]), iconX, iconY, 90, 20, false, 0xFFBF40, 20);
            }
            iconX = 5;
            iconY = 150;
            if (MainCanvas.screenWidth == 360) {
                iconX = 15;
                iconY = 230;
            }
            // The row for storyTrack is cut from the city name strip, with the row height computed
            // during loading.
            DrawUtil.drawClipped(graphics, iconX, iconY, this.cityNameImage, 0, this.cityNameHeight * this.gameState.storyTrack, this.cityNameWidth, this.cityNameHeight, 20);
        }
        // slideTick is counted after positions are applied, so each value runs exactly one frame
        // of movement.
        if (this.sliding) {
            ++this.slideTick;
            // This holds only in the slide-out half, before the midpoint sets trackImageReady. The
            // previous track's images are dropped here, so they cannot show with the new
            // selection.
            if (!this.trackImageReady) {
                this.focusBorder = null;
                this.lockImage = null;
                MainCanvas.fontResource.reset();
            }
        }
        graphics.setColor(0xAA00FF);
        // The two lines are a horizontal line at the selected city's y and a vertical line at its
        // x, crossing at the city.
        graphics.drawLine(this.rect[gameState.storyTrack][0], this.rect[gameState.storyTrack][1], this.rect[gameState.storyTrack][2], this.rect[gameState.storyTrack][3]);
        graphics.drawLine(this.rect[gameState.storyTrack][4], this.rect[gameState.storyTrack][5], this.rect[gameState.storyTrack][6], this.rect[gameState.storyTrack][7]);
        int post2 = 0;
        // The loop covers track indices 0 to trackCount − defaultLimit − 1 and draws each city in
        // its locked or unlocked form at that track's rect position.
        while (post2 < this.gameState.trackCount - GameState.defaultLimit) {
            if (this.gameState.trackUnlocked[post2] == 0) {
                graphics.drawImage(this.cityLockedImage, this.rect[post2][4], this.rect[post2][1], 3);
            } else {
                graphics.drawImage(this.cityImage, this.rect[post2][4], this.rect[post2][1], 3);
            }
            ++post2;
        }
        this.focusSprite.draw(graphics, this.rect[this.gameState.storyTrack][4], this.rect[this.gameState.storyTrack][1]);
        // During a slide the focus animation restarts at frame 0 every frame, so it only plays
        // once the panels have settled.
        if (this.sliding) {
            this.focusSprite.setAction(0);
            this.focusSprite.frame = 0;
        }
        this.focusSprite.update();
        // Mark positions per track index, for the 240 and 360 layouts.
        int[][] iArray = new int[][]{{213, 92}, {215, 141}, {168, 94}, {29, 82}, {43, 127}, {79, 65}, {108, 92}, {113, 133}};
        if (MainCanvas.screenWidth == 360) {
            iArray = new int[][]{{308, 143}, {313, 181}, {262, 142}, {56, 107}, {67, 171}, {149, 93}, {164, 131}, {172, 187}};
        }
        int frames = 0;
        int h = 0;
        int i = 0;
        // blink a mark over unlocked tracks without a record
        while (i < this.gameState.trackCount - GameState.defaultLimit) {
            if (this.gameState.recordFlags[i] == 0 && this.gameState.trackUnlocked[i] == 1) {
                // tick 1 to 5 shows frame 0 and tick 6 to 11 shows frame 1. Any other value wraps
                // tick back to 0. tick advances once per mark drawn, so with more marked tracks
                // the blink cycles faster.
                if (this.tick > 0 && this.tick <= 5) {
                    frames = 0;
                } else if (this.tick > 5 && this.tick <= 11) {
                    frames = 1;
                } else {
                    frames = 0;
                    this.tick = 0;
                }
                // The exclamation image holds two frames side by side. The source x is half the
                // width times frames, and the source y is always 0.
                DrawUtil.drawClipped(graphics, iArray[i][0], iArray[i][1], this.exclamationImage, this.exclamationImage.getWidth() / 2 * frames, h, this.exclamationImage.getWidth() / 2, this.exclamationImage.getHeight(), 3);
                ++this.tick;
            }
            ++i;
        }
    }

    /**
     * The popup is a full-width image 80 pixels high. Its sprite sits at screen centre minus an
     * offset, which at both sizes lands at y 40: 160 − 120 at height 320 and 320 − 280 at height
     * 640. The label is centred using BitmapFont.stringWidth.
     */
    private void buildLockedPopup() {
        Model2 rmsMidi = ResourceLoader.loadModel("/UI_Obj.anu", true, this);
        AnimSprite popupSprite = new AnimSprite(rmsMidi, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2);
        popupSprite.setAction(0);
        popupSprite.loopCount = -1;
        this.lockedPopup = Image.createImage(MainCanvas.screenWidth, 80);
        Graphics popupGraphics = this.lockedPopup.getGraphics();
        popupSprite.posX = MainCanvas.screenWidth / 2;
        int offsetY = 120;
        if (MainCanvas.screenWidth == 360) {
            offsetY = 280;
        }
        popupSprite.posY = MainCanvas.screenHeight / 2 - offsetY;
        popupSprite.paint(popupGraphics);
        MainCanvas.fontResource.drawText(popupGraphics, "\u672c\u5173\u5361\u5c1a\u672a\u89e3\u9501", MainCanvas.screenWidth / 2 - BitmapFont.stringWidth("\u672c\u5173\u5361\u5c1a\u672a\u89e3\u9501") / 2, 25, MainCanvas.screenWidth, 15, true, 0xFFFFFF);
        // alpha_block is reloaded for each popup, because dismissing the popup clears both images.
        this.alphaBlock = AssetStore.loadImage("alpha_block");
    }

    private void handleKeys(int keys) {
	    switch (this.state) {
	        case 1:
	        	// Once confirm or back is pressed, keys are ignored until its soft key animation
	        	// has ended.
	        	if (this.confirmPressed || this.backPressed) {
	        		break;
	        	}
	        	// Bits 0x4000 and 0x8000 step the selection backward and forward, wrapping between 0
	        	// and trackCount - defaultLimit - 1.
	        	if ((keys & 0x4000) != 0) {
                    GameCore.playClickSound();
                    // Resetting tick restarts the exclamation blink cycle after each selection
                    // change.
                    this.tick = 0;
                    // For example, with trackCount − defaultLimit equal to 8, stepping back from 0
                    // wraps to 7, which selects track 1.
                    if (this.selection <= 0) {
                        this.selection = this.gameState.trackCount - GameState.defaultLimit - 1;
                    } else {
                        --this.selection;
                    }
                    this.sliding = true;
                    // The selection is a position in map order, which differs from the track index.
                    // Pointers 0 to 7 map to tracks 3, 4, 5, 6, 7, 2, 0, 1. The same table appears
                    // in onPointerPressed and must stay identical in both.
                    switch (this.selection) {
                        case 0: {
                            this.gameState.storyTrack = 3;
                            break;
                        }
                        case 1: {
                            this.gameState.storyTrack = 4;
                            break;
                        }
                        case 2: {
                            this.gameState.storyTrack = 5;
                            break;
                        }
                        case 3: {
                            this.gameState.storyTrack = 6;
                            break;
                        }
                        case 4: {
                            this.gameState.storyTrack = 7;
                            break;
                        }
                        case 5: {
                            this.gameState.storyTrack = 2;
                            break;
                        }
                        case 6: {
                            this.gameState.storyTrack = 0;
                            break;
                        }
                        case 7: {
                            this.gameState.storyTrack = 1;
                        }
                    }
                }
                if ((keys & 0x8000) != 0) {
                    GameCore.playClickSound();
                    this.tick = 0;
                    // With 8 map positions, stepping forward from 7 wraps to 0, which selects
                    // track 3.
                    if (this.selection >= this.gameState.trackCount - GameState.defaultLimit - 1) {
                        this.selection = 0;
                    } else {
                        ++this.selection;
                    }
                    this.sliding = true;
                    switch (this.selection) {
                        case 0: {
                            this.gameState.storyTrack = 3;
                            break;
                        }
                        case 1: {
                            this.gameState.storyTrack = 4;
                            break;
                        }
                        case 2: {
                            this.gameState.storyTrack = 5;
                            break;
                        }
                        case 3: {
                            this.gameState.storyTrack = 6;
                            break;
                        }
                        case 4: {
                            this.gameState.storyTrack = 7;
                            break;
                        }
                        case 5: {
                            this.gameState.storyTrack = 2;
                            break;
                        }
                        case 6: {
                            this.gameState.storyTrack = 0;
                            break;
                        }
                        case 7: {
                            this.gameState.storyTrack = 1;
                        }
                    }
                }
	            // Confirm accepts either bit in 0x410000, but only when no slide is running, so a
	            // track cannot start before its info has loaded.
	            if ((keys & 0x410000) != 0) {
	            	if (!this.sliding) {
	            		GameCore.playClickSound();
	            		this.confirmPressed = true;
	            	}
	            }
	            // Back accepts either bit in 0xA00000 and is taken even during a slide. It returns
	            // at once; if both confirm and back arrive in one call, both flags are set.
	            if ((keys & 0xa00000) != 0) {
	            	GameCore.playClickSound();
	            	this.backPressed = true;
	            	return;
	            }
	            break;
	        case 3:
	            // Only bit 0x10000 closes the popup. It returns to the map and releases both popup
	            // images, which buildLockedPopup recreates next time.
	            if ((keys & 0x10000) != 0) {
	                GameCore.playClickSound();
	                this.setState(1);
	                this.alphaBlock = null;
	                this.lockedPopup = null;
	            }
	            break;
	        default:
	            break;
	    }
    }

    /**
     * A tap hits a city when it falls strictly within 6 pixels of its centre, an 11 by 11 box.
     * Each rect row is mapped back to its map-order selection, the inverse of the selection-to-track
     * table.
     */
    public final void onPointerPressed(int x, int y) {
        // For the first row at width 240, rect[0] gives x 198 and y 93, so a hit needs 192 < x <
        // 204 and 86 < y < 99.
        int hitMin = -6;
    	int hitMax = 6;
        if (this.state == 1) {
        	// Rows are tested in order 0 to 7, and the first hit wins if boxes overlap. Unlike key
        	// input, a tap sets sliding but does not reset the blink tick.
        	if (x > this.rect[0][4] + hitMin && x < this.rect[0][4] + hitMax && y > this.rect[0][1] + hitMin && y < this.rect[0][1] + hitMax) {
                this.selection = 6;
                this.sliding = true;
            } else if (x > this.rect[1][4] + hitMin && x < this.rect[1][4] + hitMax && y > this.rect[1][1] + hitMin && y < this.rect[1][1] + hitMax) {
                this.selection = 7;
                this.sliding = true;
            } else if (x > this.rect[2][4] + hitMin && x < this.rect[2][4] + hitMax && y > this.rect[2][1] + hitMin && y < this.rect[2][1] + hitMax) {
                this.selection = 5;
                this.sliding = true;
            } else if (x > this.rect[3][4] + hitMin && x < this.rect[3][4] + hitMax && y > this.rect[3][1] + hitMin && y < this.rect[3][1] + hitMax) {
                this.selection = 0;
                this.sliding = true;
            } else if (x > this.rect[4][4] + hitMin && x < this.rect[4][4] + hitMax && y > this.rect[4][1] + hitMin && y < this.rect[4][1] + hitMax) {
                this.selection = 1;
                this.sliding = true;
            } else if (x > this.rect[5][4] + hitMin && x < this.rect[5][4] + hitMax && y > this.rect[5][1] + hitMin && y < this.rect[5][1] + hitMax) {
                this.selection = 2;
                this.sliding = true;
            } else if (x > this.rect[6][4] + hitMin && x < this.rect[6][4] + hitMax && y > this.rect[6][1] + hitMin && y < this.rect[6][1] + hitMax) {
                this.selection = 3;
                this.sliding = true;
            } else if (x > this.rect[7][4] + hitMin && x < this.rect[7][4] + hitMax && y > this.rect[7][1] + hitMin && y < this.rect[7][1] + hitMax) {
                this.selection = 4;
                this.sliding = true;
            }
	        // This runs even when no city was hit, which reapplies the current selection's track.
	        switch (this.selection) {
	            case 0: {
	                this.gameState.storyTrack = 3;
	                break;
	            }
	            case 1: {
	                this.gameState.storyTrack = 4;
	                break;
	            }
	            case 2: {
	                this.gameState.storyTrack = 5;
	                break;
	            }
	            case 3: {
	                this.gameState.storyTrack = 6;
	                break;
	            }
	            case 4: {
	                this.gameState.storyTrack = 7;
	                break;
	            }
	            case 5: {
	                this.gameState.storyTrack = 2;
	                break;
	            }
	            case 6: {
	                this.gameState.storyTrack = 0;
	                break;
	            }
	            case 7: {
	                this.gameState.storyTrack = 1;
	            }
	        }
        }
        else if (this.state == 3) {
            // In the popup state any tap acts as pressing key bit 0x10000 (65536), which closes
            // the popup.
            this.handleKeys(65536);
        }
    }

    private void setState(int n) {
        this.state = n;
    }

    /**
     * Builds the asset name from the track index and loads it; track 3 gives "track_icon3".
     */
    private static Image loadTrackIcon(int n) {
        Image image = null;
        image = AssetStore.loadImage("track_icon" + n);
        return image;
    }

    /**
     * Returns "00:00:00" for zero or negative n. Otherwise fields are n / 60000, n / 1000 % 60 and
     * n / 10 % 100, each padded to two digits. For example, 83456 gives "01:23:45". Minutes at 100
     * or more take three digits.
     */
    private String formatTime(int n) {
        String delimiter = ":";
        
        StringBuffer buffer = new StringBuffer();
        if (n <= 0) {
            return "00:00:00";
        }
        String minutes = padTwoDigits(n / 1000 / 60);
        String seconds = padTwoDigits(n / 1000 % 60);
        String milliseconds = padTwoDigits(n / 10 % 100);
        buffer.append(minutes);
        buffer.append(delimiter);
        buffer.append(seconds);
        buffer.append(delimiter);
        buffer.append(milliseconds);
        return buffer.toString();
    }

    /**
     * A negative value is made positive before padding. Values under 10 get a leading zero, so 7
     * gives "07", while 123 stays "123".
     */
    private static String padTwoDigits(int n) {
        if (n < 0) {
            n = -n;
        }
        if (n < 10) {
            return new StringBuffer().append("0").append(n).toString();
        }
        return String.valueOf(n);
    }

    /**
     * For UI_SceneBg the index i picks among four PNG files, and for UI_SceneLeft among two; the
     * other names ignore i. A name or index not listed leaves the path null before the
     * ResourceLoader call.
     */
    public final Image[] loadImages(String name, int i, int i2) {
        String str2 = null;
        if (name.equals("/UI_SceneBg.anu")) {
        	switch (i) {
    	        case 0:
    	        	str2 = "/ui_screenbg.png";
    	        	break;
    	        	
    	        case 1:
    	        	str2 = "/Map_Bg.png";
    	        	break;
    	        	
    	        case 2:
    	        	str2 = "/UI_Module.png";
    	        	break;
    	        	
    	        case 3:
    	        	str2 = "/UI_Title.png";
    	        	break;
            }
        } else if (name.equals("/UI_SceneRight.anu")) {
            str2 = "/UI_Title.png";
    	} else if (name.equals("/UI_SceneLeft.anu")) {
    		switch (i) {
	    	    case 0:
	    	        str2 = "/UI_Module.png";
	    	        break;
	    	        
	    	    case 1:
	    	        str2 = "/UI_Title.png";
	    	        break;
	        }
    	} else if (name.equals("/focus_city.anu")) {
            str2 = "/focus_city.png";
        } else if (name.equals("/UI_Obj.anu")) {
        	str2 = "/UI_Title.png";
        } else if (name.equals("/UI_RightSoft.anu") || name.equals("/UI_LeftSoft.anu")) {
        	str2 = "/UI_Module.png";
        }
        return ResourceLoader.loadImages(str2);
    }

    /**
     * This uses the same file mapping as loadImages above, but loads only the region given by the next
     * four arguments.
     */
    public final Image[] loadImages(String name, int i, int i2, int i3, int i4, int i5, int i6) {
        // The mapping here must stay the same as in the three-argument loadImages, or the two
        // lookups would give different files for one name.
        String str = null;
        if (name.equals("/UI_SceneBg.anu")) {
        	switch (i) {
	            case 0:
                    str = "/ui_screenbg.png";
                    break;
                    
	            case 1:
                    str = "/Map_Bg.png";
                    break;
                    
	            case 2:
                    str = "/UI_Module.png";
                    break;
                    
	            case 3:
                    str = "/UI_Title.png";
                    break;
            }
        } else if (name.equals("/UI_SceneRight.anu")) {
            str = "/UI_Title.png";
        } else if (name.equals("/UI_SceneLeft.anu")) {
        	switch (i) {
                case 0:
                    str = "/UI_Module.png";
                    break;
                    
                case 1:
                	str = "/UI_Title.png";
                	break;
            }
        } else if (name.equals("/focus_city.anu")) {
            str = "/focus_city.png";
        } else if (name.equals("/UI_Obj.anu")) {
        	str = "/UI_Title.png";
    	} else if (name.equals("/UI_RightSoft.anu") || name.equals("/UI_LeftSoft.anu")) {
    		str = "/UI_Module.png";
    	}
        // i2 to i5 are passed through unchanged as the region arguments.
        return ResourceLoader.loadImageRegion(str, i2, i3, i4, i5);
    }

}
