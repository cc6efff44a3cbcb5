/*
 * Shows a modal tip. The constructor renders a title sprite, a confirm label and one of eight tip
 * texts into a screen-wide offscreen image once. Each render call then tiles the alpha_block image
 * over the whole screen, draws that buffer centered, and sets finished when the 65536 or 8388608
 * key bit is set. Type 3 uses a different sprite model, a taller buffer, other positions and an
 * extra key_up image. A tap on the confirm area counts as the 65536 bit.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TipDialog implements Screen {
    private Image tipBuffer;
    private Image blockImage;        // alpha_block overlay image
    private int tipType;
    public boolean finished;
    /**
     * Indexed by tipType, so the valid types are 0 to 7.
     */
    private static String[] tipTexts;

    static {
        // 介绍文本
        tipTexts = new String[]{
                "这里可以用比赛中达成成就所获得的成就点数来解锁敌人，进行生死之战的巅峰对决！赌上极道车神的荣誉！",
                "这里可以用比赛中赢得的金钱对自己爱车的零件进行升级，升级后将有更优异的性能！每个零件都有三级哦！",
                "这里可以查询获得成就的方法及获得情况，达成成就后可以赢得相应的荣誉点数，来激活死亡竞技场的对手！",
                "#注意：矿洞模式下需要手动换挡！#当                                仪表盘          的指针变为#绿色#时，按#方向键上键  #进行手动换挡。另外，本关赛车的#方向控制#完全是#自动#的哦！",
                "请注意#界面下方#提示，快速按下#对应#的#数字键#才能顺利通过岔路，否则可是要#翻车#的哦！",
                "想在#死亡追逐赛#中#取胜#，唯一条件就是在#到达终点前#，把所有对手车#撞飞#！",
                "操作小提示：#左右键#可控制车辆#转向#，#确定键#可喷射#氮气加速#，全程#自动加速#。",
                "要想在#竞速赛#模式中#获胜#，你就必须超越所有对手，#第一名#到达终点！"
        };
    }

    public TipDialog(int type) {
        int titlePosY = 114;
        int titleImgHeight = 96;
        this.tipType = type;

        String AnuName = "UI_RefitTips.anu";
        Image anyImage = null;

        if (MainCanvas.screenWidth == 360) {
            titlePosY = 280;
            titleImgHeight = 80;
        }

        // Type 3 switches the model and buffer height and loads the key image that is drawn later.
        if (tipType == 3) {
            AnuName = "UI_GameTips.anu";
            anyImage = AssetStore.loadImage("key_up");
            titlePosY = 77;
            titleImgHeight = 174;

            if (MainCanvas.screenWidth == 360) {
                titlePosY = 242;
                titleImgHeight = 158;
            }
        }

        AnimSprite title = new AnimSprite(ResourceLoader.loadModel("/" + AnuName, true, this), MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2);
        title.setAction(0);
        // Set after setAction so the sprite holds frame 0 rather than advancing.
        title.loopCount = -1;

        // Everything must fit in this buffer, which is titleImgHeight tall: 96 rows on the
        // 240-wide layout, 174 for type 3.
        tipBuffer = Image.createImage(MainCanvas.screenWidth, titleImgHeight);

        Graphics graphics = tipBuffer.getGraphics();
        // draw the title into the offscreen buffer
        title.posX = MainCanvas.screenWidth / 2;
        // The sprite paints into the buffer, not the screen, so its y is measured from screen
        // centre minus titlePosY.
        title.posY = MainCanvas.screenHeight / 2 - titlePosY;

        title.paint(graphics);

        int confirmPosX = 190;
        int confirmPosY = 82;
        if (MainCanvas.screenWidth == 360) {
            confirmPosX = 310;
            confirmPosY = 65;
        }

        if (tipType == 3) {
            confirmPosY = 160;

            if (MainCanvas.screenWidth == 360) {
                confirmPosY = 142;
            }
        }

        MainCanvas.fontResource.drawText(graphics, "确定", confirmPosX, confirmPosY, 40, 14, false, 16777215);

        // Types 0 to 2 use plain wrapped text inset 10 pixels from each side; types 3 and up go
        // through TextRenderer, which renders with white and 16746496.
        if (tipType <= 2) {
            // this is the parameterized text
            MainCanvas.fontResource.drawText(graphics, tipTexts[tipType], 10, 5, MainCanvas.screenWidth - 20, titleImgHeight - 10, true, 16777215);
        } else {
            int height = 3;
            if (tipType == 3) {
                int keyPosX = 97;
                int keyPosY = 71;

                if (MainCanvas.screenWidth == 360) {
                    keyPosX = 169;
                    keyPosY = 56;
                }

                // draws key image
                graphics.drawImage(anyImage, keyPosX, keyPosY, 20);
                // Type 3 passes 6 as the last layout argument; other types pass 3.
                height = 6;
            }

            TextRenderer textRenderer = new TextRenderer(MainCanvas.fontResource);
            textRenderer.layout(tipTexts[tipType], 10, 15, MainCanvas.screenWidth - 20, height);

            textRenderer.render(graphics, 16777215, 16746496);
            // The text is never drawn again after going into the buffer, so the renderer is
            // released straight away.
            textRenderer.release();
        }

        blockImage = AssetStore.loadImage("alpha_block");
    }

    public final void render(Graphics g, int keyMask) {
        int drawPos = 130;
        if (MainCanvas.screenWidth == 360) {
            drawPos = 240;
        }
        // Tiling the overlay across the full screen covers whatever was drawn beneath, before the
        // buffer is drawn on top.
        DrawUtil.fillTiled(g, 0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight, this.blockImage);
        g.drawImage(tipBuffer, MainCanvas.screenWidth / 2, drawPos, 3);
        this.handleKeys(keyMask);
    }

    private void handleKeys(int keyMask) {
        if ((keyMask & 65536) != 0 || (keyMask & 8388608) != 0) {
            GameCore.playClickSound();
            finished = true;
        }
    }

    /**
     * The confirm area is the rightmost 85 pixels, 30 pixels tall starting at buttonPosY.
     */
    public final void onPointerPressed(int x, int y) {
        int buttonPosX = MainCanvas.screenWidth - 85;

        int buttonPosY = 158;
        if (MainCanvas.screenWidth == 360) {
            buttonPosY = 255;
        }

        if (x > buttonPosX && x < MainCanvas.screenWidth && y > buttonPosY && y < buttonPosY + 30) {
            this.handleKeys(65536);
        }
    }

    /**
     * Names carry a leading slash, matching the "/" + AnuName built in the constructor; index 0
     * and 1 select the two pngs, and anything else gives null.
     */
    private static String resolveImagePath(String name, int index) {
        String path = null;
        if (name.equals("/UI_RefitTips.anu") || name.equals("/UI_GameTips.anu")) {
            switch (index) {
                case 0:
                    path = "/UI_Module.png";
                    break;
                case 1:
                    path = "/UI_Title.png";
                    break;
            }
        }

        return path;
    }

    public final Image[] loadImages(String name, int imageIndex, int flags) {
        String path = resolveImagePath(name, imageIndex);
        return ResourceLoader.loadImages(path);
    }

    public final Image[] loadImages(String name, int imageIndex, int x, int y, int w, int h, int flags) {
        String path = resolveImagePath(name, imageIndex);
        return ResourceLoader.loadImageRegion(path, x, y, w, h);
    }
}
