/*
 * Runs a four-option shop whose render call both draws the current state and handles that frame's
 * keys. It has two layouts. Mode 0 paints the shop layout sprite and both softkey labels into a
 * background image once, while any other mode builds two small softkey images and uses left and
 * right arrow sprites. State 0 is the option list, and states 1 to 4 are full-screen dialogs.
 * Confirm and back take effect only when their softkey animation reaches its last frame.
 * setState(2) applies a gold-for-points exchange and saves both values through AssetStore.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ShopScreen implements Screen {
    /**
     * State 0 is the list, 1 asks to confirm an exchange, 2 reports success, 3 reports too little
     * gold and 4 reports the car is already unlocked.
     */
    private int state;
    private int selectedIndex;
    /**
     * Number of rows in the list and in selectAt. It also divides the option strip images into
     * that many equal slices.
     */
    private int optionCount = 4;
    private Image bgImage;
    private Image optionImage;
    private Image dimOptionImage;
    private Image lockedImage;
    private Image pointsDigitsImage;
    private Image goldDigitsImage;
    private Image dollarImage;
    private AnimSprite leftSoftSprite;
    private AnimSprite rightSoftSprite;
    public boolean finished;
    /**
     * Set by a confirm key in state 0; only setState(0) clears it.
     */
    private boolean confirmPressed;
    /**
     * Set by a back key in state 0 and never cleared; it always ends with finished set.
     */
    private boolean backPressed;
    /**
     * 0 selects the layout with a background image; any other value selects the softkey-image
     * layout.
     */
    private int mode;
    private Image softkeyImage;
    private Image okSoftkeyImage;
    private AnimSprite arrowLeftSprite;
    private AnimSprite arrowRightSprite;
    private Image titleImage;
    /**
     * Indexed by selectedIndex in parallel with optionLabels; entry 1 is empty because option 1
     * shows lockedImage instead.
     */
    private static String[] descriptions = {"只需要2元就可以立刻拥有20000金钱，改造所用金钱不再是问题。", "", "如果荣誉值不足，每500金币可以兑换1点荣誉。", "如果荣誉值不足，可以直接用50000金币兑换100点荣誉。"};
    private static String[] optionLabels = {"兑换20000金钱", "开启天王警车", "换取1点成就值", "超值大礼包"};

    public ShopScreen(int mode) {
        // Each branch loads only the images its mode draws, so the other mode's fields stay null.
        this.mode = mode;
        if (this.mode == 0) {
            ShopScreen screen = this;
            Model2 shopModel = ResourceLoader.loadModel("/UI_Shop.anu", false, screen);
            Sprite layout;
            (layout = new AnimSprite(shopModel, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2)).setAction(0);
            layout.loopCount = -1;
            screen.bgImage = Image.createImage(MainCanvas.screenWidth, MainCanvas.screenHeight);
            Graphics g = screen.bgImage.getGraphics();
            layout.paint(g);
            int textY = 306;
            if (MainCanvas.screenWidth == 360) {
                textY = 626;
            }

            // The confirm label goes at the bottom left, and the back label below goes at (190,
            // 306), or (310, 626) on 360-pixel-wide screens.
            MainCanvas.fontResource.drawText(g, "确定", 26, textY, 40, 14, false, 16777215);
            int textX = 190;
            textY = 306;
            if (MainCanvas.screenWidth == 360) {
                textX = 310;
                textY = 626;
            }

            MainCanvas.fontResource.drawText(g, "返回", textX, textY, 40, 14, false, 16777215);
            Model2 leftModel = ResourceLoader.loadModel("/UI_LeftSoft.anu", true, screen);
            screen.leftSoftSprite = new AnimSprite(leftModel, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2);
            screen.leftSoftSprite.setAction(0);
            screen.leftSoftSprite.loopCount = -1;
            Model2 rightModel = ResourceLoader.loadModel("/UI_RightSoft.anu", true, screen);
            screen.rightSoftSprite = new AnimSprite(rightModel, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2);
            screen.rightSoftSprite.setAction(0);
            screen.rightSoftSprite.loopCount = -1;
            screen.optionImage = AssetStore.loadImage("shop_option");
            screen.dimOptionImage = AssetStore.loadImage("shop_option1");
            screen.lockedImage = AssetStore.loadImage("locked_sv6");
            screen.pointsDigitsImage = AssetStore.loadImage("gears_num");
            screen.goldDigitsImage = AssetStore.loadImage("speed_num");
            screen.dollarImage = AssetStore.loadImage("dollar_1");
        } else {
            ShopScreen screen = this;
            Model2 leftModel = ResourceLoader.loadModel("/UI_LeftSoft.anu", true, screen);
            screen.leftSoftSprite = new AnimSprite(leftModel, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2);
            screen.leftSoftSprite.setAction(0);
            screen.leftSoftSprite.loopCount = -1;
            Model2 rightModel = ResourceLoader.loadModel("/UI_RightSoft.anu", true, screen);
            screen.rightSoftSprite = new AnimSprite(rightModel, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2);
            screen.rightSoftSprite.setAction(0);
            screen.rightSoftSprite.loopCount = -1;
            Image softkeyBg = AssetStore.loadImage("softkeybg");
            screen.softkeyImage = Image.createImage(83, 16);
            Graphics g;
            // the back softkey uses the mirrored background
            (g = screen.softkeyImage.getGraphics()).drawRegion(softkeyBg, 0, 0, softkeyBg.getWidth(), softkeyBg.getHeight(), 2, 0, 0, 20);
            // The back label is drawn so that it ends 20 pixels before the image's right edge.
            MainCanvas.fontResource.drawText(g, "返回", screen.softkeyImage.getWidth() - 20 - BitmapFont.stringWidth("返回"), 2, 40, screen.softkeyImage.getHeight() - 2, false, 16777215);
            screen.okSoftkeyImage = Image.createImage(83, 16);
            (g = screen.okSoftkeyImage.getGraphics()).drawImage(softkeyBg, screen.okSoftkeyImage.getWidth(), screen.okSoftkeyImage.getHeight(), 40);
            MainCanvas.fontResource.drawText(g, "确定", 20, 2, 40, screen.okSoftkeyImage.getHeight() - 2, false, 16777215);
            screen.titleImage = AssetStore.loadImage("shop_title");
            screen.lockedImage = AssetStore.loadImage("locked_sv6");
            screen.pointsDigitsImage = AssetStore.loadImage("gears_num");
            screen.goldDigitsImage = AssetStore.loadImage("speed_num");
            screen.dollarImage = AssetStore.loadImage("dollar_1");
            Model2 arrowLeftModel = ResourceLoader.loadModel("/arrow_left.anu", true, screen);
            screen.arrowLeftSprite = new AnimSprite(arrowLeftModel, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2);
            screen.arrowLeftSprite.setAction(0);
            screen.arrowLeftSprite.loopCount = 0;
            Model2 arrowRightModel = ResourceLoader.loadModel("/arrow_right.anu", true, screen);
            screen.arrowRightSprite = new AnimSprite(arrowRightModel, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2);
            screen.arrowRightSprite.setAction(0);
            screen.arrowRightSprite.loopCount = 0;
        }
    }

    /**
     * First switch draws the current state and runs any pending softkey animations. The second
     * switch handles keys against this.state as it stands after drawing, so a state that changed
     * while drawing already gets this frame's keys.
     */
    public final void render(Graphics graphics, int keys) {
        int x;
        AnimSprite sprite;
        Graphics g;
        ShopScreen screen;
        switch(this.state) {
            case 0:
                g = graphics;
                screen = this;
                if (this.mode == 0) {
                    g.drawImage(screen.bgImage, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2, 3);
                } else {
                    x = 0;
                    g.drawImage(screen.titleImage, MainCanvas.screenWidth / 2, 20, 3);
                    // Anchors 36 and 40 are MIDP BOTTOM|LEFT and BOTTOM|RIGHT, so the two softkey
                    // images sit in the lower corners.
                    g.drawImage(screen.okSoftkeyImage, 0, MainCanvas.screenHeight - 1, 36);
                    g.drawImage(screen.softkeyImage, MainCanvas.screenWidth, MainCanvas.screenHeight - 1, 40);
                }

                screen.leftSoftSprite.draw(g, 8, MainCanvas.screenHeight - 9);
                screen.rightSoftSprite.draw(g, MainCanvas.screenWidth - 8, MainCanvas.screenHeight - 9);
                if (screen.confirmPressed) {
                    // the selected option is carried out once the softkey animation reaches its last frame
                    if ((sprite = screen.leftSoftSprite).frame >= screen.leftSoftSprite.frameCount - 1) {
                        // Options 0 and 1 leave the shop through purchaseItem and nextState 16,
                        // except that option 1 shows dialog 4 once smsSent[1] equals its required
                        // count. Options 2 and 3 open the confirm dialog only if the gold covers
                        // the price (500 or 50000); otherwise they open dialog 3.
                        switch(screen.selectedIndex) {
                            case 0:
                                MainCanvas.purchaseItem = 3;
                                MainCanvas.nextState = 16;
                                screen.finished = true;
                                break;
                            case 1:
                                if (MainCanvas.saveData.smsSent[1] != PurchaseScreen.requiredCounts[1]) {
                                    MainCanvas.purchaseItem = 1;
                                    MainCanvas.nextState = 16;
                                    screen.finished = true;
                                } else {
                                    screen.setState(4);
                                }
                                break;
                            case 2:
                                if (MainCanvas.saveData.gold >= 500) {
                                    screen.setState(1);
                                } else {
                                    screen.setState(3);
                                }
                                break;
                            case 3:
                                if (MainCanvas.saveData.gold >= 50000) {
                                    screen.setState(1);
                                } else {
                                    screen.setState(3);
                                }
                                break;
                            default:
                                break;
                        }
                    }

                    // The sprite keeps advancing even after the state changes, and confirmPressed
                    // stays set until the list is re-entered through setState(0).
                    sprite.update();
                }

                if (screen.backPressed) {
                    // Back waits for the right softkey animation to finish, then sets nextState to
                    // 6 in mode 0 or -1 otherwise.
                    if (screen.rightSoftSprite.frame < screen.rightSoftSprite.frameCount - 1) {
                        screen.rightSoftSprite.update();
                    } else {
                        if (screen.mode == 0) {
                            MainCanvas.nextState = 6;
                        } else {
                            MainCanvas.nextState = -1;
                        }

                        screen.finished = true;
                        screen.rightSoftSprite.update();
                    }
                }

                x = 98;
                int y = 58;
                int spacing = 32;
                // The list starts at (98, 58) with 32-pixel rows, or at (175, 118) with 40-pixel
                // rows on 360-pixel-wide screens. selectAt uses the same rows.
                if (MainCanvas.screenWidth == 360) {
                    x = 175;
                    y = 118;
                    spacing = 40;
                }

                if (screen.mode != 0) {
                    x = MainCanvas.screenWidth / 2;
                }

                int i;
                if (screen.mode == 0) {
                    for(i = 0; i < screen.optionCount; ++i) {
                        if (screen.selectedIndex == i) {
                            // Row i is slice i of the strip. For example, a 128-pixel-tall image
                            // gives 32-pixel slices, so row 2 is cut from y 64. The selected row
                            // comes from optionImage and is shifted 6 pixels left.
                            DrawUtil.drawClipped(g, x - 6, y, screen.optionImage, 0, screen.optionImage.getHeight() / screen.optionCount * i, screen.optionImage.getWidth(), screen.optionImage.getHeight() / screen.optionCount, 20);
                        } else {
                            DrawUtil.drawClipped(g, x, y, screen.dimOptionImage, 0, screen.dimOptionImage.getHeight() / screen.optionCount * i, screen.dimOptionImage.getWidth(), screen.dimOptionImage.getHeight() / screen.optionCount, 20);
                        }

                        y += spacing;
                    }
                } else {
                    // The arrows sit 80 pixels either side of the centre, 10 pixels below the top
                    // of the selected row.
                    screen.arrowLeftSprite.draw(g, x - 80, y + 10 + screen.selectedIndex * spacing);
                    screen.arrowRightSprite.draw(g, x + 80, y + 10 + screen.selectedIndex * spacing);
                    screen.arrowLeftSprite.update();
                    screen.arrowRightSprite.update();

                    for(i = 0; i < screen.optionCount; ++i) {
                        g.setColor(16777215);
                        g.drawString(optionLabels[i], x, y, 17);
                        y += spacing;
                    }
                }

                x = 8;
                y = 224;
                int boxHeight = 70;
                if (MainCanvas.screenWidth == 360) {
                    x = 25;
                    y = 394;
                    boxHeight = 200;
                }

                // Option 1 has no description text, so lockedImage is centred in the description
                // box instead.
                if (screen.selectedIndex != 1) {
                    g.setColor(16777215);
                    DrawUtil.drawWrappedText(g, x, y, MainCanvas.screenWidth - x * 2, boxHeight, descriptions[screen.selectedIndex], 20);
                } else {
                    y += boxHeight / 2;
                    g.drawImage(screen.lockedImage, MainCanvas.screenWidth / 2, y, 3);
                }

                x = 40;
                y = 195;
                if (MainCanvas.screenWidth == 360) {
                    x = 65;
                    y = 332;
                }

                if (screen.mode != 0) {
                    x = 80;
                    if (MainCanvas.screenWidth == 360) {
                        x = 105;
                    }

                    g.setColor(16777215);
                    g.drawString("成就值：", x - 70, y - 3, 20);
                }

                // Achievement points and gold are drawn from digit strip images. In the non-zero
                // mode the points move right to make room for a text caption.
                DrawUtil.drawNumber(g, screen.pointsDigitsImage, "" + MainCanvas.saveData.achievementPoints, x, y, 20, 11);
                x = 140;
                y = 193;
                if (MainCanvas.screenWidth == 360) {
                    x = 255;
                    y = 330;
                }

                g.drawImage(screen.dollarImage, x, y, 20);
                x = 155;
                y = 195;
                if (MainCanvas.screenWidth == 360) {
                    x = 270;
                    y = 332;
                }

                DrawUtil.drawNumber(g, screen.goldDigitsImage, "" + MainCanvas.saveData.gold, x, y, 20, 11);
                break;
            case 1:
                drawDialog(graphics, "确定兑换？", "是", "否");
                break;
            case 2:
                drawDialog(graphics, "兑换成功", "确定", "");
                break;
            case 3:
                drawDialog(graphics, "抱歉，您的金币不足", "确定", "");
                break;
            case 4:
                drawDialog(graphics, "赛车已激活，无需重复购买", "确定", "");
                break;
            default:
                break;
        }

        screen = this;
        switch(this.state) {
            case 0:
                // Once confirm or back is pressed, keys are ignored until its soft key animation
                // has ended.
                if (screen.confirmPressed || screen.backPressed) {
                    break;
                }
                if ((keys & 4096) != 0) {
                    GameCore.playClickSound();
                    // Moving past either end wraps around: from 0 this goes to optionCount - 1,
                    // and from the last row it goes to 0. Each move also resets the static
                    // DrawUtil.scrollOffset.
                    --screen.selectedIndex;
                    DrawUtil.scrollOffset = 0;
                    if (screen.selectedIndex < 0) {
                        screen.selectedIndex = screen.optionCount - 1;
                    }
                }

                if ((keys & 8192) != 0) {
                    GameCore.playClickSound();
                    ++screen.selectedIndex;
                    DrawUtil.scrollOffset = 0;
                    if (screen.selectedIndex > screen.optionCount - 1) {
                        screen.selectedIndex = 0;
                    }
                }

                // This mask includes the 8388608 bit that AboutScreen treats as exit. If it and
                // the confirm mask arrive in one frame, both flags are set.
                if ((keys & 10485760) != 0) {
                    GameCore.playClickSound();
                    screen.backPressed = true;
                }

                if ((keys & 4259840) != 0) {
                    GameCore.playClickSound();
                    screen.confirmPressed = true;
                }
                break;
            case 1:
                // Confirm applies the exchange through setState(2), and back returns to the list.
                // If both arrive in one frame, the exchange is applied and the list is shown at
                // once.
                if ((keys & 4259840) != 0) {
                    GameCore.playClickSound();
                    screen.setState(2);
                }

                if ((keys & 10485760) != 0) {
                    GameCore.playClickSound();
                    screen.setState(0);
                }
                break;
            case 2:
                if ((keys & 4259840) != 0) {
                    GameCore.playClickSound();
                    screen.setState(0);
                }
                break;
            case 3:
                if ((keys & 4259840) != 0) {
                    GameCore.playClickSound();
                    // Confirming the too-little-gold dialog returns to the list while smsSent[0]
                    // differs from its required count. Otherwise it leaves the shop the same way
                    // as option 0.
                    if (MainCanvas.saveData.smsSent[0] != PurchaseScreen.requiredCounts[0]) {
                        screen.setState(0);
                    } else {
                        MainCanvas.purchaseItem = 3;
                        MainCanvas.nextState = 16;
                        screen.finished = true;
                    }
                }
                break;
            case 4:
                if ((keys & 4259840) != 0) {
                    GameCore.playClickSound();
                    screen.setState(0);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Clears the whole screen to black with a full-screen clip. The message is centred just above
     * the middle, and the two labels sit in the bottom corners; an empty label draws nothing
     * visible.
     */
    private static void drawDialog(Graphics g, String message, String leftLabel, String rightLabel) {
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        g.setColor(16777215);
        g.drawString(message, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2 - 10, 17);
        g.drawString(leftLabel, 0, MainCanvas.screenHeight, 36);
        g.drawString(rightLabel, MainCanvas.screenWidth, MainCanvas.screenHeight, 40);
    }

    /**
     * Bounds are exclusive, so a tap exactly on a row border, or outside the list, leaves the
     * selection unchanged. This only sets selectedIndex and does not confirm.
     */
    public final void selectAt(int pointerY) {
        int top = 58;
        int rowHeight = 32;
        if (MainCanvas.screenWidth == 360) {
            top = 118;
            rowHeight = 40;
        }

        for(int i = 0; i < this.optionCount; ++i) {
            if (pointerY > top + i * rowHeight && pointerY < top + (i + 1) * rowHeight) {
                this.selectedIndex = i;
            }
        }

    }

    private void setState(int newState) {
        this.state = newState;
        // Gold is not checked again here; state 2 is only reached from dialog 1, which opens only
        // after the gold check in state 0.
        if (newState == 2) {
            // apply the confirmed exchange and store the new values
            if (this.selectedIndex == 2) {
                // For example, 1200 gold with option 2 leaves 700 gold and adds 1 point, while
                // option 3 costs 50000 for 100 points.
                MainCanvas.saveData.gold -= 500;
                ++MainCanvas.saveData.achievementPoints;
            } else if (this.selectedIndex == 3) {
                MainCanvas.saveData.gold -= 50000;
                MainCanvas.saveData.achievementPoints += 100;
            }

            // Both values are written to the "ff7_data" store after every entry to state 2, at
            // slots 8 and 13.
            AssetStore.store("ff7_data", 8, MainCanvas.saveData.gold);
            AssetStore.store("ff7_data", 13, MainCanvas.saveData.achievementPoints);
        } else if (newState == 0) {
            // Returning to the list clears the confirm flag, which re-enables key handling in
            // state 0.
            this.confirmPressed = false;
        }

    }

    /**
     * Returns null for any other path, or for a shop image index outside 0 to 3. Both softkey
     * animations share one image, and so do both arrow animations.
     */
    private static String imagePathFor(String animationPath, int imageIndex) {
        String imagePath = null;
        if (animationPath.equals("/UI_Shop.anu")) {
            switch(imageIndex) {
                case 0:
                    imagePath = "/UI_Title.png";
                    break;
                case 1:
                    imagePath = "/ui_screenbg.png";
                    break;
                case 2:
                    imagePath = "/UI_Module.png";
                    break;
                case 3:
                    imagePath = "/shop_decorate.png";
            }
        } else if (animationPath.equals("/UI_RightSoft.anu") || animationPath.equals("/UI_LeftSoft.anu")) {
            imagePath = "/UI_Module.png";
        } else if (animationPath.equals("/arrow_left.anu") || animationPath.equals("/arrow_right.anu")) {
            imagePath = "/arrow.png";
        }

        return imagePath;
    }

    /**
     * Both overloads ignore flags; this one loads the whole mapped image, and the other loads only
     * the given region of it.
     */
    public final Image[] loadImages(String animationPath, int imageIndex, int flags) {
        return ResourceLoader.loadImages(imagePathFor(animationPath, imageIndex));
    }

    public final Image[] loadImages(String animationPath, int imageIndex, int x, int y, int width, int height, int flags) {
        return ResourceLoader.loadImageRegion(imagePathFor(animationPath, imageIndex), x, y, width, height);
    }
}
