/*
 * Drives the startup sequence frame by frame from render: a splash image on an orange background,
 * then the logo animation on white, then a sound on/off choice that sets done, schedules
 * MainCanvas.nextState 5 and initializes the shared sound player. phase and timer carry progress
 * between frames, and the key switch runs after drawing, so a phase change shows on the following
 * frame. The screen also acts as the image source handed to ResourceLoader.loadModel, mapping the
 * logo model name to its image file.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// LogoScreen —— 游戏启动时展示的 Logo 屏，依次显示开场 Logo、Logo 动画和声音选择界面
public final class LogoScreen implements Screen {
    private Font font = Font.getFont(0, 0, 8);  // 提示文字字体

    // 友情提示文本数组（多行提示）
    private static String[] promptLines = new String[]{"友情提示:", "为保证您获得最佳3D游", "戏体验,建议开始游戏", "前重新启动一次手机."};

    private int phase;       // 当前阶段：0 = 开场 Logo 与动画，1 = 提示屏，2 = 声音选择
    private int timer;       // 阶段内计时器
    private AnimSprite logoAnim;    // Logo 动画精灵
    private Image gameLogo;         // 游戏 Logo 图片
    private Image soundPrompt;      // 声音选择提示图片

    // 阶段完成标志
    public boolean done;

    private Image splashLogo;    // 开场 Logo 图片

    public LogoScreen() {
        // 加载开场 Logo、游戏图标和声音选择提示图片
        this.splashLogo = AssetStore.loadImage("qq_logo");
        this.gameLogo = AssetStore.loadImage("gamelogo");
        this.soundPrompt = AssetStore.loadImage("soundAsk");

        // 创建 Logo 动画精灵
        Model2 model = ResourceLoader.loadModel("/logo.anu", true, this);
        // The sprite is centered on the screen, and setAction(0) selects its first action before
        // loopCount is set.
        this.logoAnim = new AnimSprite(model, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2);
        this.logoAnim.setAction(0);
        Sprite sprite = this.logoAnim;
        // loopCount is set after setAction so that it applies to the action just selected.
        sprite.loopCount = 1;
    }

    public final void render(Graphics g, int keys) {
        // Vertical center for the game logo in phase 2: 85 by default and 250 on the
        // 360-pixel-wide layout.
        int animY = 85;
        if (MainCanvas.screenWidth == 360) {
            animY = 250;
        }

        g.setFont(this.font);
        switch(this.phase) {
            case 0:
                // 阶段 0：开场 Logo 与 Logo 动画
                ++this.timer;
                if (this.timer < 30) {
                    // 前 30 帧：在橙色背景上显示开场 Logo 图片
                    g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                    g.setColor(16748544);
                    g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                    // Anchor 3 is HCENTER|VCENTER, centering the image on the screen midpoint.
                    g.drawImage(this.splashLogo, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2, 3);
                } else {
                    // Logo 动画渲染
                    g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                    g.setColor(16777215);
                    g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                    this.logoAnim.paint(g);
                    // Advancing only every third frame plays the animation at a third of the
                    // render rate.
                    if (this.timer % 3 == 0) {
                        this.logoAnim.update();
                    }

                    AnimSprite anim = this.logoAnim;
                    // Finishes once the sprite reaches its last frame index; resetting the timer
                    // gives the next phase a fresh count.
                    if (anim.frame >= anim.frameCount - 1) {
                        // Logo 动画播放完毕，进入声音选择
                        this.phase = 2;
                        this.timer = 0;
                    }
                }
                break;
            case 1:
                // 阶段 1：友情提示屏
                g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                g.setColor(0);
                g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                g.setColor(16777215);
                int textY = 50;

                for(int line = 0; line < promptLines.length; ++line) {
                    g.drawString(promptLines[line], MainCanvas.screenWidth / 2, textY, 17);
                    textY += this.font.getHeight();
                }

                // Anchors 36 (BOTTOM|LEFT) and 40 (BOTTOM|RIGHT) pin the two labels to the bottom
                // corners.
                g.drawString("继续", 0, MainCanvas.screenHeight, 36);
                g.drawString("退出", MainCanvas.screenWidth, MainCanvas.screenHeight, 40);
                break;
            case 2:
                // 阶段 2：声音选择（是否开启游戏音乐）
                g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                g.setColor(0);
                g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                g.drawImage(this.gameLogo, MainCanvas.screenWidth / 2, animY, 3);
                // Moves below the logo by half its height past its center plus a 20-pixel gap,
                // where the hint text is top-anchored.
                animY += this.gameLogo.getHeight() / 2;
                animY += 20;
                g.setColor(16777215);
                g.drawString("关闭音乐可使游戏运行更顺畅", MainCanvas.screenWidth / 2, animY, 17);
                g.drawImage(this.soundPrompt, MainCanvas.screenWidth / 2, MainCanvas.screenHeight, 33);
        }

        // 处理按键
        switch(this.phase) {
            case 0:
                // Logo 阶段不处理按键
                break;
            case 1:
                if ((keys & 4194304) != 0) {
                    // 按下"继续" —— 进入声音选择
                    GameCore.clearKeys();
                    this.phase = 2;
                }

                if ((keys & 8388608) != 0) {
                    // 按下"退出" —— 退出游戏
                    GameCore.clearKeys();
                    GameCore.exitGame();
                }
                break;
            case 2:
                // Both choices call soundPlayer.init() and differ in audioEnabled; only the enable
                // path copies the saved volume into the player.
                if ((keys & 4194304) != 0) {
                    // 左软键：开启声音
                    GameCore.clearKeys();
                    this.done = true;
                    MainCanvas.nextState = 5;
                    MainCanvas.soundPlayer.init();
                    MainCanvas.audioEnabled = true;
                    MainCanvas.soundPlayer.enabled = MainCanvas.audioEnabled;
                    MainCanvas.soundPlayer.volume = MainCanvas.saveData.soundVolume;
                }

                if ((keys & 8388608) != 0) {
                    // 右软键：关闭声音
                    GameCore.clearKeys();
                    this.done = true;
                    MainCanvas.nextState = 5;
                    MainCanvas.soundPlayer.init();
                    MainCanvas.audioEnabled = false;
                    MainCanvas.soundPlayer.enabled = MainCanvas.audioEnabled;
                }
        }
    }

    /**
     * Returns the image path for the logo model and null for any other name; both loadImages
     * overloads pass that result to ResourceLoader unchanged.
     */
    private static String mapLogoPath(String name) {
        String path = null;
        if (name.equals("/logo.anu")) {
            path = "/logo_res.png";
        }
        return path;
    }

    /**
     * imageIndex and flags are not used; the whole image file for the mapped path is returned.
     */
    public final Image[] loadImages(String name, int imageIndex, int flags) {
        String path = mapLogoPath(name);
        return ResourceLoader.loadImages(path);
    }

    /**
     * Same name mapping, but returns only the x, y, width, height region of the file; index and
     * flags are not used.
     */
    public final Image[] loadImages(String name, int index, int x, int y, int width, int height, int flags) {
        String path = mapLogoPath(name);
        return ResourceLoader.loadImageRegion(path, x, y, width, height);
    }
}
