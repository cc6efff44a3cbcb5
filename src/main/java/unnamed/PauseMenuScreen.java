/*
 * Draws an in-game pause overlay: a panel that slides in from the right screen edge over a tiled
 * backdrop, with six menu rows and two animated soft-key captions along the bottom. paint runs
 * once per frame and drives everything: it advances a slide counter, handles the key bitmask for
 * the current menuState, and when a soft-key animation finishes it hides the panel so the counter
 * slides it out and then runs the chosen action. Actions set exitRequested, switch MainCanvas to
 * another state, or call clearPanel and then setState to rebuild the panel as an options list,
 * help text or a yes/no confirmation. handlePointer only moves the selection, using the same row
 * geometry that paint draws.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PauseMenuScreen implements Screen {

   /**
    * buildPanel or setState rebuilds this for each state, and clearPanel sets it to null; paint
    * draws it with its top-left corner at panelPos.
    */
   private Image panelImage;//偏移后生成的面板图片
   private AnimSprite arrowLeft;
   private AnimSprite arrowRight;
   /**
    * Current top-left of the panel: index 0 is the x that paint moves each frame, index 1 the
    * fixed y. On a 240-wide screen the panel rows start at 60 + 60 = 120, so the highlight rows in
    * paint begin at 119.
    */
   private int[] panelPos = new int[]{240, 60};
   /**
    * Not an x,y pair: index 0 is the hidden x at the right screen edge and index 1 is the x where
    * the panel rests. With 240 the panel is 156 wide, so 84 + 156 = 240 puts it flush right; with
    * 360 it is 60 + 300.
    */
   private int[] panelPosOpen = new int[]{240, 84};
   /**
    * Pixels moved per frame. paint flips its sign at each end of the slide, so it is negative
    * while sliding in and positive while sliding out.
    */
   private int slideStep;
   /**
    * Slide counter: 1 to slideFrames - 1 moves the panel out, slideFrames parks it off-screen and
    * runs the pending action, slideFrames + 1 to 2 * slideFrames - 1 moves it in, and 2 *
    * slideFrames places it and resets the counter to 0. It only advances while panelHidden is
    * true.
    */
   private int slideFrame;
   private int slideFrames;
   /**
    * True from the end of a soft-key animation until the slide-in finishes; while it is set, the
    * selected row, arrows and soft-key captions are not drawn.
    */
   private boolean panelHidden;
   private Image backgroundImage;
   /**
    * Which panel is shown: 0 main menu, 4 options list, 5 help, 8 confirmation. setState(3) hands
    * off to MainCanvas instead of building a panel.
    */
   private int menuState;
   /**
    * Row index within the current panel. setState resets it to 0, so the confirmation opens on the
    * "否" row.
    */
   private int selectedIndex;
   private Image okButtonImage;
   private Image backButtonImage;
   /**
    * Set when this screen is done, either to resume play or after handing off to another
    * MainCanvas state.
    */
   public boolean exitRequested;
   /**
    * False only for the first parked frame, because the counter starts at slideFrames. Without it
    * the very first paint would run the row-0 action and resume the game at once.
    */
   private boolean actionReady;
   /**
    * Which confirmed action state 8 carries out: 0 for the restart row, 1 for the main-menu row,
    * -1 until one of them is chosen with the left soft key.
    */
   private int pendingAction;
   /**
    * True when the left soft key started the slide-out and false for the right one, so the parked
    * frame knows whether to open the chosen sub-panel or back out.
    */
   private boolean actionPending;
   private AnimSprite leftSoftKey;
   private AnimSprite rightSoftKey;
   /**
    * Set by a soft-key press and cleared when that key's animation reaches its last frame; while
    * either is set, paint ignores keys.
    */
   private boolean leftSoftActive;
   private boolean rightSoftActive;
   private ListScreen optionsScreen;
   private InfoScreen helpScreen;
   private static String[] menuItems = new String[]{"返回游戏", "重新比赛", "游戏选项", "游戏商店", "帮助信息", "回主菜单"};
   /**
    * Element 0 is a heading; the selectable answers are elements 1 and 2, so paint indexes the
    * highlighted text with selectedIndex + 1.
    */
   private static String[] confirmItems = new String[]{"是否确定", "否", "是"};

   public PauseMenuScreen() {
      // The counter starts at the parked value, so the first paint places the panel at the hidden
      // x and the following frames slide it in.
      this.slideFrame = 4;
      this.slideFrames = 4;
      this.pendingAction = -1;
      this.panelHidden = true;
      // On a 360-wide screen both the hidden and resting x change, and the slide step below is
      // derived from them.
      if(MainCanvas.screenWidth == 360) {
         this.panelPos = new int[]{360, 60};
         this.panelPosOpen = new int[]{360, 60};
      }

      // With a width of 240 this gives (240 - 84) / 4 = 39 px per frame. With 360 it gives (360 -
      // 60) / 4 = 75, from the open x that buildPanel sets.
      this.slideStep = (this.panelPosOpen[0] - this.panelPosOpen[1])
              / this.slideFrames;
      // Builds the two soft-key caption images and loads the animations that play when a soft key
      // is pressed.
      if(this.okButtonImage == null) {
         this.backgroundImage = AssetStore.loadImage("alpha_block");
         Image softkeyBg = AssetStore.loadImage("softkeybg");
         //左下 确定按钮
         this.okButtonImage = Image.createImage(83, 16);
         Graphics okGraphics = this.okButtonImage.getGraphics();
         // Anchor 40 is BOTTOM | RIGHT, so the background is aligned to the caption image's
         // bottom-right corner.
         okGraphics.drawImage(softkeyBg, this.okButtonImage.getWidth(), this.okButtonImage.getHeight(), 40);

         MainCanvas.fontResource.drawText(okGraphics, "确定", 20, 2, this.okButtonImage.getWidth() - 20, this.okButtonImage.getHeight() - 2, false, 16777215);
         //右下 返回按钮
         this.backButtonImage = Image.createImage(83, 16);
         Graphics backGraphics = this.backButtonImage.getGraphics();
         // Transform 2 is Sprite.TRANS_MIRROR, so the back caption uses the same background
         // flipped horizontally, anchored at its top-left.
         backGraphics.drawRegion(softkeyBg, 0, 0, softkeyBg.getWidth(), softkeyBg.getHeight(), 2, 0, 0, 20);
         //靠右
         int text_fh_west = this.backButtonImage.getWidth() - 20 - BitmapFont.stringWidth("返回");

         // The text starts its own width plus 20 px from the right edge, so it ends 20 px in from
         // the right, mirroring the 20 px left inset of the OK caption.
         MainCanvas.fontResource.drawText(backGraphics, "返回", text_fh_west, 2, 40, this.backButtonImage.getHeight() - 2, false, 16777215);
         //软键动画
         Model2 left_anu = ResourceLoader.loadModel("/UI_LeftSoft.anu", true, this);
         // The screen itself is passed when loading each model; its loadImages overloads resolve
         // the .anu path to an image sheet through resourcePath.
         this.leftSoftKey = new AnimSprite(left_anu, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2);
         this.leftSoftKey.setAction(0);
         this.leftSoftKey.loopCount = -1;
         Model2 right_anu = ResourceLoader.loadModel("/UI_RightSoft.anu", true, this);
         this.rightSoftKey = new AnimSprite(right_anu, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2);
         this.rightSoftKey.setAction(0);
         this.rightSoftKey.loopCount = -1;
      }

      // Must run after the size-dependent positions above, because on a 360-wide screen it
      // overwrites panelPos and the panel y becomes 80.
      this.buildPanel();
   }

   /**
    * Called once per frame with a bitmask of pressed keys. Order matters: the slide step runs
    * first so the panel is drawn at its new x, the state's drawing and key handling come next,
    * then the soft keys, and the counter is advanced last.
    */
   public final void paint(Graphics graphics, int keys) {
      //窗口底色
      DrawUtil.fillTiled(graphics, 0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight, this.backgroundImage);

      //移动栏
      if(this.slideFrame > 0 && this.slideFrame < this.slideFrames) {
         // Slide-out: with 240 and step 39, x goes from 84 to 123, 162 and 201 at counter values 1
         // to 3, and the parked frame then puts it at 240.
         this.panelPos[0] += this.slideStep;
      } else if(this.slideFrame == this.slideFrames) {
         // Parked frame: the step turns negative for the slide-in, and the x is set exactly to the
         // hidden edge instead of being stepped there.
         this.slideStep = -this.slideStep;
         this.panelPos[0] = this.panelPosOpen[0];
         // The action depends on the state and row that were current when the soft key was
         // pressed.
         if(this.actionReady) {
            switch(this.menuState) {
            case 0:
               switch(this.selectedIndex) {
               case 0:
                  // Row 0 resumes the game whichever soft key was used.
                  Audio.setPaused(false);
                  MainCanvas.needsRefresh = true;
                  MainCanvas.fontResource.reset();
                  this.exitRequested = true;
                  break;
               case 1:
               case 5:
                  // Restart and return-to-menu both go through the yes/no panel when chosen with
                  // the left soft key; the right soft key resumes instead.
                  if(this.actionPending) {
                     MainCanvas.fontResource.reset();
                     // clearPanel must run before setState, because it switches on the state being
                     // left.
                     this.clearPanel();
                     this.setState(8);
                  } else {
                     Audio.setPaused(false);
                     MainCanvas.needsRefresh = true;
                     MainCanvas.fontResource.reset();
                     this.exitRequested = true;
                  }
                  break;
               case 2:
                  if(this.actionPending) {
                     MainCanvas.fontResource.reset();
                     this.clearPanel();
                     this.setState(4);
                  } else {
                     Audio.setPaused(false);
                     MainCanvas.needsRefresh = true;
                     MainCanvas.fontResource.reset();
                     this.exitRequested = true;
                  }
                  break;
               case 3:
                  if(this.actionPending) {
                     MainCanvas.fontResource.reset();
                     this.clearPanel();
                     // State 3 builds no panel; setState hands the shop off to MainCanvas and ends
                     // this screen.
                     this.setState(3);
                  } else {
                     Audio.setPaused(false);
                     MainCanvas.needsRefresh = true;
                     MainCanvas.fontResource.reset();
                     this.exitRequested = true;
                  }
                  break;
               case 4:
                  if(this.actionPending) {
                     MainCanvas.fontResource.reset();
                     this.clearPanel();
                     this.setState(5);
                  } else {
                     Audio.setPaused(false);
                     MainCanvas.needsRefresh = true;
                     MainCanvas.fontResource.reset();
                     this.exitRequested = true;
                  }
               }
               break;
            case 4:
               // Leaving options or help always rebuilds the main menu, with row 0 selected.
               this.clearPanel();
               this.setState(0);
               break;
            case 5:
               this.clearPanel();
               this.setState(0);
               break;
            case 8:
               // Row 1 is "是". Only a left-soft press on it carries out the stored action; any
               // other outcome returns to the main menu.
               if(this.selectedIndex == 1 && this.actionPending) {
                  if(this.pendingAction == 0) {
                     // Both paths save through soundPlayer and release the game before setting
                     // exitRequested; the restart also zeroes transitionProgress, while the menu
                     // path switches MainCanvas to state 6.
                     MainCanvas.soundPlayer.save();
                     MainCanvas.transitionProgress = 0;
                     MainCanvas.releaseGame();
                     this.exitRequested = true;
                  } else if(this.pendingAction == 1) {
                     MainCanvas.soundPlayer.save();
                     MainCanvas.releaseGame();
                     MainCanvas.changeState((byte) 6);
                     this.exitRequested = true;
                  }
               } else {
                  this.clearPanel();
                  this.setState(0);
               }

               MainCanvas.fontResource.reset();
            }
         }

         // From here on every parked frame runs an action.
         this.actionReady = true;
      } else if(this.slideFrame > this.slideFrames && this.slideFrame < 2 * this.slideFrames) {
         this.panelPos[0] += this.slideStep;
      } else if(this.slideFrame == 2 * this.slideFrames) {
         // End of the slide-in: the step turns positive again for the next slide-out, the panel
         // snaps to its resting x and the counter stays at 0 until panelHidden is set. With 240
         // the x goes 240, 201, 162, 123 and then 84 here.
         this.slideStep = -this.slideStep;
         this.panelPos[0] = this.panelPosOpen[1];
         this.panelHidden = false;
         this.slideFrame = 0;
      }

      // From a soft key until the slide-out has run its action, keys are ignored.
      if(this.leftSoftActive || this.rightSoftActive || this.panelHidden && this.slideFrame < this.slideFrames) {
         // Because the mask is zeroed before the switch, the options and help children below also
         // get no keys during this time.
         keys = 0;
      }

      switch(this.menuState) {
      case 0:
         //移动栏  如果到达位置
         graphics.drawImage(this.panelImage, this.panelPos[0], this.panelPos[1], 20);
         if(!this.panelHidden) {
            //line y
            int[] lineY = new int[]{119, 144, 169, 194, 219, 244, 269};
            //arrow x
            int[] id8 = new int[]{121, 201};
            if(MainCanvas.screenWidth == 360) {
               lineY = new int[]{139, 164, 189, 214, 239, 264, 289};
               id8 = new int[]{168, 248};
            }

            // The selected row is drawn again over the panel, centered at screenWidth - panelWidth
            // / 2, which is the panel's middle once it rests flush right: 240 - 156 / 2 = 162 = 84
            // + 78. Each y is one less than the panel y plus buildPanel's row y.
            MainCanvas.fontResource.drawText(graphics, menuItems[this.selectedIndex],
                    MainCanvas.screenWidth - this.panelImage.getWidth() / 2, lineY[this.selectedIndex],
                    BitmapFont.stringWidth(menuItems[this.selectedIndex]), 20,
                    true, 16777215, 17);
            // Arrows sit 8 px below the row's text y, at fixed x on either side of the center.
            int[] arrowY = new int[]{127, 152, 177, 202, 227, 252, 277};
            int leftX = id8[0];
            int rightX = id8[1];
            if(MainCanvas.screenWidth == 360) {
               arrowY = new int[]{147, 172, 197, 222, 247, 272, 297};
            }

            this.arrowLeft.draw(graphics, leftX, arrowY[this.selectedIndex]);
            this.arrowRight.draw(graphics, rightX, arrowY[this.selectedIndex]);
            this.arrowLeft.update();
            this.arrowRight.update();
         }

         // The 0x1000 bit steps back, wrapping from row 0 to the last row; the 0x2000 bit below
         // steps forward and wraps to 0.
         if((keys & 0x1000) != 0) {
            GameCore.playClickSound();
            --this.selectedIndex;
            MainCanvas.fontResource.reset();
            if(this.selectedIndex < 0) {
               this.selectedIndex = menuItems.length - 1;
            }
         }

         if((keys & 0x2000) != 0) {
            GameCore.playClickSound();
            ++this.selectedIndex;
            MainCanvas.fontResource.reset();
            if(this.selectedIndex > menuItems.length - 1) {
               this.selectedIndex = 0;
            }
         }

         // Left soft key: marks the press and records which confirmed action rows 1 and 5 lead to.
         // For other rows pendingAction keeps its old value, which state 8 never reaches.
         if((keys & 0x410000) != 0) {
            GameCore.playClickSound();
            this.leftSoftActive = true;
            this.actionPending = true;
            switch(this.selectedIndex) {
            case 1:
               this.pendingAction = 0;
               break;
            case 5:
               this.pendingAction = 1;
            }
         }

         // Right soft key: in state 0 the slide-out always ends by resuming the game.
         if((keys & 0xa00000) != 0) {
            GameCore.playClickSound();
            this.rightSoftActive = true;
            this.actionPending = false;
         }
         break;
      case 1:
      case 2:
      case 3:
      case 6:
      case 7:
      default:
         break;
      case 4:
         // Options and help draw the same panel frame and let the child screen draw its content
         // and read keys once the panel rests.
         graphics.drawImage(this.panelImage, this.panelPos[0], this.panelPos[1], 20);
         if(!this.panelHidden) {
            this.optionsScreen.paint(graphics, keys);
         }
         break;
      case 5:
         graphics.drawImage(this.panelImage, this.panelPos[0], this.panelPos[1], 20);
         if(!this.panelHidden) {
            this.helpScreen.render(graphics, keys);
         }
         break;
      case 8:
         graphics.drawImage(this.panelImage, this.panelPos[0], this.panelPos[1], 20);
         if(!this.panelHidden) {
            int[] lineY = new int[]{154, 189};
            int[] arrowX = new int[]{121, 201};
            if(MainCanvas.screenWidth == 360) {
               lineY = new int[]{174, 209};
               arrowX = new int[]{168, 248};
            }

            // selectedIndex 0 highlights "否" and 1 highlights "是"; the y values sit one above the
            // rows setState(8) draws 35 px apart, offset by the panel y.
            MainCanvas.fontResource.drawText(graphics, confirmItems[this.selectedIndex + 1],
                    MainCanvas.screenWidth - this.panelImage.getWidth() / 2, lineY[this.selectedIndex],
                    BitmapFont.stringWidth(confirmItems[this.selectedIndex + 1]), 20,
                    true, 16777215, 17);
            int[] arrowY = new int[]{162, 198};
            int leftX = arrowX[0];
            int rightX = arrowX[1];
            if(MainCanvas.screenWidth == 360) {
               arrowY = new int[]{182, 218};
            }

            this.arrowLeft.draw(graphics, leftX, arrowY[this.selectedIndex]);
            this.arrowRight.draw(graphics, rightX, arrowY[this.selectedIndex]);
            this.arrowLeft.update();
            this.arrowRight.update();
         }

         // With only two answers, the selection wraps between 0 and 1.
         if((keys & 0x1000) != 0) {
            GameCore.playClickSound();
            --this.selectedIndex;
            MainCanvas.fontResource.reset();
            if(this.selectedIndex < 0) {
               this.selectedIndex = 1;
            }
         }

         if((keys & 0x2000) != 0) {
            GameCore.playClickSound();
            ++this.selectedIndex;
            MainCanvas.fontResource.reset();
            if(this.selectedIndex > 1) {
               this.selectedIndex = 0;
            }
         }

         if((keys & 0x410000) != 0) {
            GameCore.playClickSound();
            // Unlike state 0, the animation is restarted from action 0 before it plays.
            this.leftSoftKey.setAction(0);
            this.leftSoftActive = true;
            this.actionPending = true;
         }

         if((keys & 0xa00000) != 0) {
            GameCore.playClickSound();
            this.rightSoftKey.setAction(0);
            this.rightSoftActive = true;
            this.actionPending = false;
         }
      }

      // The soft-key captions and their animations appear only while the panel rests.
      if(!this.panelHidden) {
         //左右按钮
         graphics.drawImage(this.okButtonImage, 0, MainCanvas.screenHeight - 1, 36);
         graphics.drawImage(this.backButtonImage, MainCanvas.screenWidth, MainCanvas.screenHeight - 1, 40);
         this.leftSoftKey.draw(graphics, 8, MainCanvas.screenHeight - 9);
         this.rightSoftKey.draw(graphics, MainCanvas.screenWidth - 8, MainCanvas.screenHeight - 9);
         // Presses come from this screen or from the options or help child, so a soft key inside a
         // child also plays this screen's animation and hides the panel at its last frame. The
         // child's own flag is not cleared here; clearPanel drops the child when the slide-out
         // ends.
         if(this.leftSoftActive || this.helpScreen != null && this.helpScreen.leftSoftActive || this.optionsScreen != null && this.optionsScreen.leftSoftActive) {
            // The panel is hidden when the animation reaches its last frame, before update runs.
            if(this.leftSoftKey.frame >= this.leftSoftKey.frameCount - 1) {
               this.panelHidden = true;
               this.leftSoftActive = false;
               this.leftSoftKey.setAction(0);
            }

            this.leftSoftKey.update();
         }

         if(this.rightSoftActive || this.helpScreen != null && this.helpScreen.rightSoftActive || this.optionsScreen != null && this.optionsScreen.rightSoftActive) {
            if(this.rightSoftKey.frame >= this.rightSoftKey.frameCount - 1) {
               this.panelHidden = true;
               this.rightSoftActive = false;
               this.rightSoftKey.setAction(0);
            }

            this.rightSoftKey.update();
         }
      }

      // The counter moves only while hidden, so a resting panel keeps slideFrame at 0.
      if(this.panelHidden) {
         ++this.slideFrame;
      }

   }

   /**
    * A tap only selects a row and never runs an action; the soft keys still have to be used. Hit
    * boxes use paint's row y and arrow x with strict bounds: on a 240-wide screen a tap at (150,
    * 150) passes 121 < x < 201 and 144 < y < 164 and selects row 1.
    */
   public final void handlePointer(int x, int y) {
      int index;
      int[] rowY;
      int[] columnX;
      switch(this.menuState) {
      case 0:
         rowY = new int[]{119, 144, 169, 194, 219, 244, 269};
         columnX = new int[]{121, 201};
         if(MainCanvas.screenWidth == 360) {
            rowY = new int[]{139, 164, 189, 214, 239, 264, 289};
            columnX = new int[]{168, 248};
         }

         for(index = 0; index < menuItems.length; ++index) {
            if(x > columnX[0] && x < columnX[1] && y > rowY[index] && y < rowY[index] + 20) {
               this.selectedIndex = index;
               MainCanvas.fontResource.glyphCache.clear();
            }
         }
         break;
      case 1:
      case 2:
      case 3:
      case 6:
      case 7:
      default:
         break;
      case 4:
         // Taps in the options and help states go to the child screen.
         this.optionsScreen.handlePointer(x, y);
         break;
      case 5:
         this.helpScreen.handlePointer(x, y);
         break;
      case 8:
         rowY = new int[]{154, 189};
         columnX = new int[]{121, 201};
         if(MainCanvas.screenWidth == 360) {
            rowY = new int[]{174, 209};
            columnX = new int[]{168, 248};
         }

         // Only the two answers are hit-tested; the - 1 skips the heading.
         for(index = 0; index < confirmItems.length - 1; ++index) {
            if(x > columnX[0] && x < columnX[1] && y > rowY[index] && y < rowY[index] + 20) {
               this.selectedIndex = index;
               MainCanvas.fontResource.glyphCache.clear();
            }
         }
      }

   }

   /**
    * Drops the current state's panel image, child screen or arrows and clears the font's glyph
    * cache. It switches on menuState, so it must be called before setState changes that value.
    */
   private void clearPanel() {
      switch(this.menuState) {
      case 0:
         this.panelImage = null;
         MainCanvas.fontResource.glyphCache.clear();
         this.arrowRight = null;
         this.arrowLeft = null;
         break;
      case 1:
      case 2:
      case 3:
      case 6:
      case 7:
      default:
         break;
      case 4:
         this.panelImage = null;
         this.optionsScreen = null;
         MainCanvas.fontResource.glyphCache.clear();
         break;
      case 5:
         this.panelImage = null;
         MainCanvas.fontResource.glyphCache.clear();
         this.helpScreen = null;
         break;
      case 8:
         this.panelImage = null;
         MainCanvas.fontResource.glyphCache.clear();
         this.arrowRight = null;
         this.arrowLeft = null;
      }

   }

   /**
    * Renders the main menu into an off-screen image: the pause frame from UI_Pause.anu, the title
    * and all six rows. paint later draws the selected row and the arrows over it, and the arrow
    * sprites are replaced here.
    */
   private void buildPanel() {
      // 导入anu
      Model2 model2 = ResourceLoader
              .loadModel("/UI_Pause.anu", false, this);
      AnimSprite element = new AnimSprite(model2, MainCanvas.screenWidth / 2,
              MainCanvas.screenHeight / 2);
      element.setAction(0);
      element.loopCount = -1;
      // 建立空图
      int panelW = 156;
      int offsetX = 43;
      int offsetY = 52;
      if (MainCanvas.screenWidth == 360) {
         panelW = 300;
         offsetX = 30;
         offsetY = 212;
         // On a 360-wide screen the panel y becomes 80, so its rows start at 140, which matches
         // the 139-based rows in paint.
         this.panelPos = new int[]{360, 80};
         this.panelPosOpen = new int[]{360, 60};
      }
      // The panel is 218 px tall at either width; only its width changes.
      this.panelImage = Image.createImage(panelW, 218);
      Graphics graphics = this.panelImage.getGraphics();

      // 面板绘制位置
      element.posX = MainCanvas.screenWidth / 2 - offsetX;
      element.posY = MainCanvas.screenHeight / 2 - offsetY;
      // 向图中画入面板
      element.paint(graphics);

      // 画标题
      Image parentImg = AssetStore.loadImage("pause_title");
      int spriteW = parentImg.getWidth();
      int spriteH = parentImg.getHeight();
      // The main-menu title is the top-left quarter of pause_title; the options and help panels
      // take other regions of the same sheet.
      DrawUtil.drawClipped(graphics, this.panelImage.getWidth() / 2, 30, parentImg,
              0, 0, spriteW / 2, spriteH / 2, 3);

      int lineY = 60;
      for(int i = 0; i < menuItems.length; ++i) {
         // Row 3 gets a different color from the other rows.
         int color = 59135;
         if(i == 3) {
            color = 16711680;
         }

         MainCanvas.fontResource.drawText(graphics, menuItems[i],
                 this.panelImage.getWidth() / 2 - BitmapFont.stringWidth(menuItems[i]) / 2,
                 lineY, this.panelImage.getWidth(), 20, true, color);
         // Rows are 25 px apart, starting at y 60: 60, 85, and so on up to 185.
         lineY += 25;
      }
      // arrow
      Model2 arrowModel = ResourceLoader.loadModel("/arrow_left.anu", true, this);
      // Arrows are rebuilt here because clearPanel sets them to null when leaving state 0 or 8.
      this.arrowLeft = new AnimSprite(arrowModel, MainCanvas.screenWidth / 2,
              MainCanvas.screenHeight / 2);
      this.arrowLeft.setAction(0);
      this.arrowLeft.loopCount = 0;
      arrowModel = ResourceLoader.loadModel("/arrow_right.anu", true, this);
      this.arrowRight = new AnimSprite(arrowModel, MainCanvas.screenWidth / 2,
              MainCanvas.screenHeight / 2);
      this.arrowRight.setAction(0);
      this.arrowRight.loopCount = 0;

   }

   /**
    * Resets the selection to 0, records the state and builds what that state needs.
    */
   private void setState(int state) {
      this.selectedIndex = 0;
      this.menuState = state;
      switch (state) {
         case 0:
            this.buildPanel();
            break;
         case 6:
         case 7:
         default:
            break;
         case 3:
            // Shop: records the choice in MainCanvas.pauseChoice, switches MainCanvas to state 31
            // and ends this screen without building a panel.
            MainCanvas.pauseChoice = 1;
            MainCanvas.changeState((byte) 31);
            this.exitRequested = true;
            break;
         case 4: {
            Model2 model2 = ResourceLoader
                    .loadModel("/UI_Pause.anu", false, this);
            AnimSprite element = new AnimSprite(model2, MainCanvas.screenWidth / 2,
                    MainCanvas.screenHeight / 2);
            element.setAction(0);
            element.loopCount = -1;
            // 建立空图
            int panelW = 156;
            int varHalfW = 43;
            int varHalfH = 52;
            if (MainCanvas.screenWidth == 360) {
               panelW = 300;
               varHalfW = 30;
               varHalfH = 212;
               this.panelPos = new int[]{360, 80};
               this.panelPosOpen = new int[]{360, 60};
            }
            this.panelImage = Image.createImage(panelW, 218);
            Graphics graphics = this.panelImage.getGraphics();
            // 居
            element.posX = MainCanvas.screenWidth / 2 - varHalfW;
            element.posY = MainCanvas.screenHeight / 2 - varHalfH;
            // 向图中画入面板
            element.paint(graphics);

            // 画标题
            Image parentImg = AssetStore.loadImage("pause_title");
            int spriteW = parentImg.getWidth();
            int spriteH = parentImg.getHeight();
            // The options title is the bottom half of pause_title, across its full width.
            DrawUtil.drawClipped(graphics, this.panelImage.getWidth() / 2, 30, parentImg,
                    0, spriteH/2, spriteW, spriteH/2, 3);

            // The child list draws the options inside the panel; its soft-key flags drive this
            // screen's soft-key animation in paint.
            this.optionsScreen = new ListScreen(true);
            break;
         }
         case 5: {
            Model2 model2 = ResourceLoader.loadModel("/UI_Pause.anu", false, this);
            AnimSprite element = new AnimSprite(model2, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2);
            element.setAction(0);
            element.loopCount = -1;
            // 建立空图
            int panelW = 156;
            int varHalfW = 43;
            int varHalfH = 52;
            if (MainCanvas.screenWidth == 360) {
               panelW = 300;
               varHalfW = 30;
               varHalfH = 212;
               this.panelPos = new int[]{360, 80};
               this.panelPosOpen = new int[]{360, 60};
            }
            this.panelImage = Image.createImage(panelW, 218);
            Graphics graphics = this.panelImage.getGraphics();
            // 居
            element.posX = MainCanvas.screenWidth / 2 - varHalfW;
            element.posY = MainCanvas.screenHeight / 2 - varHalfH;
            // 向图中画入面板
            element.paint(graphics);

            // 画标题
            Image parentImg = AssetStore.loadImage("pause_title");
            int sw = parentImg.getWidth();
            int sh = parentImg.getHeight();
            // The help title is the top-right quarter of pause_title, drawn 15 px from the top
            // instead of 30.
            DrawUtil.drawClipped(graphics, this.panelImage.getWidth() / 2, 15, parentImg,
                    sw / 2, 0, sw / 2, sh / 2, 3);

            // The child draws the help text; its soft-key flags drive this screen's animation in
            // the same way as the options list.
            this.helpScreen = new InfoScreen(true);
            break;
         }
         case 8: {
            // 建立图
            Model2 model2 = ResourceLoader.loadModel("/UI_Pause.anu", false, this);
            AnimSprite element = new AnimSprite(model2, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2);
            element.setAction(0);
            element.loopCount = -1;
            int panelW = 156;
            int varHalfW = 43;
            int varHalfH = 52;
            if (MainCanvas.screenWidth == 360) {
               panelW = 300;
               varHalfW = 30;
               varHalfH = 212;
               this.panelPos = new int[]{360, 80};
               this.panelPosOpen = new int[]{360, 60};
            }
            this.panelImage = Image.createImage(panelW, 218);
            Graphics graphics = this.panelImage.getGraphics();
            // 居中

            element.posX = MainCanvas.screenWidth / 2 - varHalfW;
            element.posY = MainCanvas.screenHeight / 2 - varHalfH;
            // 向图中画入面板
            element.paint(graphics);

            // No title here: the heading and both answers are drawn 35 px apart at 60, 95 and 130,
            // and element 0 gets its own color.
            int lineY = 60;

            for(int i = 0; i < confirmItems.length; ++i) {
               int color = 59135;
               if(i == 0) {
                  color = 16755200;
               }

               MainCanvas.fontResource.drawText(graphics, confirmItems[i], this.panelImage.getWidth() / 2 - BitmapFont.stringWidth(confirmItems[i]) / 2, lineY, this.panelImage.getWidth(), 20, true, color);
               lineY += 35;
            }

            // Arrows are needed again because clearPanel removed them when the main menu was left.
            Model2 arrowModel = ResourceLoader.loadModel("/arrow_left.anu", true, this);
            this.arrowLeft = new AnimSprite(arrowModel, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2);
            this.arrowLeft.setAction(0);
            this.arrowLeft.loopCount = 0;
            arrowModel = ResourceLoader.loadModel("/arrow_right.anu", true, this);
            this.arrowRight = new AnimSprite(arrowModel, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2);
            this.arrowRight.setAction(0);
            this.arrowRight.loopCount = 0;
            break;
         }
      }

   }

   /**
    * Maps each .anu model path to the image sheet its frames come from: the pause frame to
    * UI_Title.png, both arrows to arrow.png and both soft keys to UI_Module.png. Any other path
    * gives null.
    */
   private static String resourcePath(String element) {
      String imagePath = null;
      if(element.equals("/UI_Pause.anu")) {
         imagePath = "/UI_Title.png";
      } else if(!element.equals("/arrow_left.anu") && !element.equals("/arrow_right.anu")) {
         if(element.equals("/UI_RightSoft.anu") || element.equals("/UI_LeftSoft.anu")) {
            imagePath = "/UI_Module.png";
         }
      } else {
         imagePath = "/arrow.png";
      }

      return imagePath;
   }

   /**
    * The index and flags are not used. The whole sheet is loaded.
    */
   public final Image[] loadImages(String path, int imageIndex, int flags) {
      // The model path is turned into an image path first, so the loader reads the sheet that
      // resourcePath maps it to.
      String imagePath = resourcePath(path);
      return ResourceLoader.loadImages(imagePath);
   }

   /**
    * The index and flags are not used. Only the region is passed on.
    */
   public final Image[] loadImages(String path, int index, int x, int y, int width, int height, int flags) {
      // Uses the same mapping; x, y, width and height select a region of that sheet.
      String imagePath = resourcePath(path);
      return ResourceLoader.loadImageRegion(imagePath, x, y, width, height);
   }
}
