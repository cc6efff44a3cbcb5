/*
 * Draws a two-choice confirmation dialog over a dimmed background and carries out the chosen
 * answer. The constructor loads arrow and soft key sprites through ResourceLoader with this screen
 * as the image source, and iconPath maps each model file to its image file. It also prebuilds the
 * two soft key button images. Each paint draws the screen, runs any pending answer and then reads
 * keys, so a key press takes effect on the following paint. A confirm or back press only starts a
 * soft key animation, and its action runs once that animation reaches its last frame, after which
 * done is set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ConfirmScreen implements Screen
{
    private AnimSprite leftArrow;
    private AnimSprite rightArrow;
    private AnimSprite leftSoftKey;
    private AnimSprite rightSoftKey;
    private Image background;
    private Image alphaBlock;
    private Image okButton;
    private Image backButton;
    private int selection;
    /**
     * Top-left x and y of the two answer labels; the row index equals the selection value.
     */
    private int[][] buttonPositions;
    public boolean done;
    /**
     * Only 1 or 2 are usable, because paint indexes dialogTexts with dialogType - 1.
     */
    private int dialogType;
    private GameState saveData;
    private boolean confirmPressed;
    private boolean backPressed;
    /**
     * Counts paints from 0 to 29 to time the blinking of the highlight lines.
     */
    private int animTick;
    private static String dialogTexts[] = {
            "\u786E\u5B9A\u8981\u9000\u51FA\u6E38\u620F\u4E48\uFF1F", 
            "\u60A8\u8981\u91CD\u65B0\u5F00\u59CB\u6E38\u620F\u4E48\uFF1F\u90A3\u6837\u7684\u8BDD\u4F1A\u5BFC\u81F4\u5DF2\u5F00\u542F\u7684\u5173\u5361\uFF0C\u91D1\u94B1\uFF0C\u8363\u8A89\u70B9\u6570\uFF0C\u5DF2\u89E3\u9501\u7684\u8F66\u8F86\u4E0E\u8FBE\u6210\u7684\u6210\u5C31\u90FD\u5168\u90E8\u91CD\u7F6E\u3002\u786E\u5B9A\u4E48\uFF1F"
    };

    public ConfirmScreen(int dialogType, GameState state)
    {
        buttonPositions = (new int[][] {
            new int[] {
                112, 182
            }, new int[] {
                112, 211
            }
        });
        saveData = state;
        this.dialogType = dialogType;
        
        DrawUtil.scrollOffset = 0;
        Model2 model = ResourceLoader.loadModel("/arrow_left.anu", true, this);
        leftArrow = new AnimSprite(model, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2);
        leftArrow.setAction(0);
        leftArrow.loopCount = 0;
        model = ResourceLoader.loadModel("/arrow_right.anu", true, this);
        rightArrow = new AnimSprite(model, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2);
        rightArrow.setAction(0);
        rightArrow.loopCount = 0;
        alphaBlock = AssetStore.loadImage("alpha_block");
        background = AssetStore.loadImage("ui_screenbg");
        Image softkeyBg = AssetStore.loadImage("softkeybg");
        okButton = Image.createImage(83, 16);
        Graphics g = okButton.getGraphics();
        // Anchor 40 (BOTTOM|RIGHT) at the image's width and height lines the background's right
        // edge up with the button's right edge.
        g.drawImage(softkeyBg, okButton.getWidth(), okButton.getHeight(), 40);
        // The label is inset 20 px from the left edge of the button.
        MainCanvas.fontResource.drawText(g, "\u786E\u5B9A", 20, 2, okButton.getWidth() - 20, okButton.getHeight() - 2, false, 0xffffff);
        backButton = Image.createImage(83, 16);
        g = backButton.getGraphics();
        // Transform 2 mirrors the shared background so the back button faces the other way, drawn
        // from the top-left (anchor 20).
        g.drawRegion(softkeyBg, 0, 0, softkeyBg.getWidth(), softkeyBg.getHeight(), 2, 0, 0, 20);
        // The x value right-aligns the label 20 px from the right edge: button width minus 20
        // minus the text width.
        MainCanvas.fontResource.drawText(g, "\u8FD4\u56DE", (backButton.getWidth() - 20) - BitmapFont.stringWidth("\u8FD4\u56DE"), 2, 40, backButton.getHeight() - 2, false, 0xffffff);
        model = ResourceLoader.loadModel("/UI_LeftSoft.anu", true, this);
        leftSoftKey = new AnimSprite(model, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2);
        leftSoftKey.setAction(0);
        leftSoftKey.loopCount = -1;
        model = ResourceLoader.loadModel("/UI_RightSoft.anu", true, this);
        rightSoftKey = new AnimSprite(model, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2);
        rightSoftKey.setAction(0);
        rightSoftKey.loopCount = -1;
        // On 360-wide screens both labels move 60 px right and 200 px down, for example 112,182
        // becomes 172,382.
        if(MainCanvas.screenWidth == 360)
            buttonPositions = (new int[][] {
                new int[] {
                    172, 382
                }, new int[] {
                    172, 411
                }
            });
    }

    /**
     * keys is a bit mask of pressed keys that is only examined at the end, by handleKeys. Drawing
     * order matters: background, tiled alpha overlay, then soft keys, text, arrows, labels and
     * highlight lines on top.
     */
    public final void paint(Graphics g, int keys)
    {
        g.drawImage(background, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2, 3);
        DrawUtil.fillTiled(g, 0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight, alphaBlock);
        // Anchor 36 (BOTTOM|LEFT) and 40 (BOTTOM|RIGHT) pin the two buttons to the lower corners,
        // one pixel above the bottom edge.
        g.drawImage(okButton, 0, MainCanvas.screenHeight - 1, 36);
        g.drawImage(backButton, MainCanvas.screenWidth, MainCanvas.screenHeight - 1, 40);
        leftSoftKey.draw(g, 8, MainCanvas.screenHeight - 9);
        rightSoftKey.draw(g, MainCanvas.screenWidth - 8, MainCanvas.screenHeight - 9);
        if(confirmPressed)
        {
            // act once the soft key animation has reached its last frame
            if(leftSoftKey.frame >= leftSoftKey.frameCount - 1)
            {
                // Any selection, including the default branch, ends with done set to true below.
                switch(selection)
                {
                default:
                    break;

                case 0:
                    // Selection 0 ("no") returns to the state stored in menuReturnState.
                    MainCanvas.nextState = MainCanvas.menuReturnState;
                    break;

                case 1:
                    switch(dialogType)
                    {
                    case 1:
                        // Quitting saves the event flags and achievement points to the record
                        // store before exiting.
                        AssetStore.put("ff7_data", 7, GameState.eventFlags);
                        AssetStore.store("ff7_data", 13, saveData.achievementPoints);
                        GameCore.exitGame();
                        break;

                    // Restores every progress field to its starting values and then saves them.
                    case 2:
                        saveData.carsUnlocked = (new byte[] {
                            0, 1, -1, -1, -1, -1, -1, -1, 2
                        });
                        saveData.rewardCars = (new byte[] {
                            2, 3, 4, -1, 5, 6, 7, -1
                        });
                        saveData.trackUnlocked = (new byte[] {
                            1, 0, 0, 0, 0, 0, 0, 0, 1, 0, 
                            0, 0, 0, 0
                        });
                        saveData.recordFlags = (new byte[] {
                            0, 0, 0, 0, 0, 0, 0, 0
                        });
                        saveData.recordTimes = (new int[] {
                            180000, 180000, 180000, 180000, 180000, 180000, 180000, 180000
                        });
                        
                        // carUnlocks and eventFlags are static, so the new zeroed tables (8 by 21
                        // and 19 entries) replace them for every GameState user.
                        GameState.carUnlocks = null;
                        GameState.carUnlocks = new byte[8][21];
                        saveData.trophies = null;
                        saveData.trophies = new byte[6][2];
                        saveData.gold = 0;
                        saveData.openingSeen = 0;
                        GameState.eventFlags = new byte[19];
                        saveData.storyTrack = 0;
                        saveData.medals = 0;
                        saveData.achievementPoints = 0;
                        saveData.raceCount = 0;
                        
                        // A nonzero first count is kept and the rest cleared; otherwise all four
                        // smsSent counts are recreated as zero.
                        if(saveData.smsSent[0] != 0)
                        {
                            for(int i = 1; i < saveData.smsSent.length; i++)
                                saveData.smsSent[i] = 0;

                        } else
                        {
                            saveData.smsSent = null;
                            saveData.smsSent = new int[4];
                        }
                        // The next state after a reset depends on which state opened the dialog.
                        if(MainCanvas.menuReturnState == 8)
                            MainCanvas.nextState = 6;
                        else
                            MainCanvas.nextState = 12;
                        
                        // save runs after every field has been reset, so the stored record holds
                        // only the starting values.
                        saveData.save();
                        break;
                    }
                    break;
                }
                done = true;
            }
            // The frame check comes before update, so the action runs on the paint after the
            // animation has reached its last frame.
            leftSoftKey.update();
        }
        if(backPressed)
        {
            // Going back always selects state 6, whatever the dialog type or selection.
            if(rightSoftKey.frame >= rightSoftKey.frameCount - 1)
            {
                MainCanvas.nextState = 6;
                done = true;
            }
            rightSoftKey.update();
        }
        g.setColor(0xffffff);
        int textX = 0;
        int textY = 20;
        if(MainCanvas.screenWidth == 360)
            textY = 50;
        textX = MainCanvas.screenWidth - 20;
        // The long type 2 text is wrapped from x 10 inside screen width minus 20. The one-line
        // type 1 text is centred at y 40 with anchor 17 (TOP|HCENTER).
        if(dialogType == 2)
            DrawUtil.drawWrappedText(g, 10, textY, textX, 80, dialogTexts[dialogType - 1], 20);
        else
        {
            textX = MainCanvas.screenWidth / 2;
            g.drawString(dialogTexts[dialogType - 1], textX, 40, 17);
        }
        // The arrow y for each selection sits 7 px below its label, for example 182 gives 189 and
        // 382 gives 389.
        int hlPositions[] = {
            189, 218
        };
        if(MainCanvas.screenWidth == 360)
            hlPositions = (new int[] {
                389, 418
            });
        textX = MainCanvas.screenWidth - 15;
        leftArrow.draw(g, 15, hlPositions[selection]);
        rightArrow.draw(g, textX, hlPositions[selection]);
        leftArrow.update();
        rightArrow.update();
        MainCanvas.fontResource.drawText(g, "\u5426", buttonPositions[0][0], buttonPositions[0][1], 30, 20, true, 0xffffff, 20);
        MainCanvas.fontResource.drawText(g, "\u662F", buttonPositions[1][0], buttonPositions[1][1], 30, 20, true, 0xffffff, 20);
        // y is the top of the selected label. The offsets -6, -4, 18 and 20 draw two line pairs
        // that frame the 20 px label: the outer lines in colA and the inner ones in colB.
        int y = buttonPositions[selection][1];
        Graphics g_ = g;
        ConfirmScreen sc = this;
        int yOffsets[] = {
            -6, -4, 18, 20
        };
        int colA = 295676;
        int colB = 5041916;
        // swap the highlight colours during the second half of the blink cycle
        if(sc.animTick >= 15 && sc.animTick < 30)
        {
            int tmp = colA;
            colA = colB;
            colB = tmp;
        }
        for (int k = 0; k < 4; k++) {
	    if(k == 0 || k == 3)
		g_.setColor(colA);
	    else
		g_.setColor(colB);
	    g_.drawLine(0, y + yOffsets[k], MainCanvas.screenWidth, y + yOffsets[k]);
	}
	
        sc.animTick++;
        // Resets the counter so it stays within 0 to 29.
        if(animTick == 30)
            animTick = 0;
        handleKeys(keys);
    }

    /**
     * Each key group is matched by masking: any bit of 0x410000 confirms and any bit of 0xa00000
     * goes back. With only two choices, both the 0x1000 and 0x2000 bits simply switch the
     * selection between 0 and 1.
     */
    private void handleKeys(int keys)
    {
        // Once an answer is given, keys are ignored until its soft key animation has ended.
        if(confirmPressed || backPressed)
            return;
        if((keys & 0x410000) != 0)
        {
            GameCore.playClickSound();
            confirmPressed = true;
        }
        if((keys & 0x1000) != 0)
        {
            selection = selection != 0 ? 0 : 1;
            GameCore.playClickSound();
        }
        if((keys & 0x2000) != 0)
        {
            selection = selection != 0 ? 0 : 1;
            GameCore.playClickSound();
        }
        if((keys & 0xa00000) != 0)
        {
            GameCore.playClickSound();
            backPressed = true;
        }
    }

    /**
     * A y more than 20 px below the first label's top is passed on as key bit 0x2000 (8192), and
     * anything else as 0x1000 (4096). handleKeys treats both bits as the same selection toggle.
     */
    public final void handlePointer(int y)
    {
        if(y > buttonPositions[0][1] + 20)
            handleKeys(8192);
        else
            handleKeys(4096);
    }

    /**
     * Any file name other than the four listed gives null, which is passed on to ResourceLoader as
     * it is.
     */
    private static String iconPath(String filename)
    {
        String s = null;
        if(filename.equals("/arrow_left.anu") || filename.equals("/arrow_right.anu"))
            s = "/arrow.png";
        else
        if(filename.equals("/UI_RightSoft.anu") || filename.equals("/UI_LeftSoft.anu"))
            s = "/UI_Module.png";
        return s;
    }

    /**
     * The image file depends only on the model file name; imageIndex and flags are ignored.
     */
    public final Image[] loadImages(String filename, int imageIndex, int flags)
    {
        String path = iconPath(filename);
        return ResourceLoader.loadImages(path);
    }

   /**
    * Loads only the x, y, w, h region of the mapped image file; flags is ignored.
    */
   public final Image[]  loadImages(String path, int imageIndex, int x, int y, int w, int h, int flags) { 
	path = iconPath(path);
	return ResourceLoader.loadImageRegion(path, x, y, w, h);
    }
}
