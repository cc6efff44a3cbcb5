/*
 * Shows a hint screen. The constructor prebuilds a screen-wide, 80 px high image that holds a
 * title sprite and one tip, and paint centres that image on a black screen under a blinking
 * prompt. The tip is laid out with TextRenderer and drawn in two colours. titleImagePath supplies
 * the image file when the sprite model is loaded.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HintScreen implements Screen 
{
   private Image objectiveImage;
   private int tick;
   private BitmapFont font;
   private static String[] tips = {"比赛中获得的#金币#可以在#车库#中对赛车进行#升级#！", 
           "除了传统的#竞速模式#，还有惊险的#矿洞模式#和刺激的#死亡追逐模式#等待您的挑战。", 
           "死亡追逐模式要求在#有限时间#内，将所有对手全部#撞飞#！", 
           "在矿洞模式中，需要您手动完成加档，#按方向键上#，体验真实赛车的操作乐趣！", 
           "矿洞模式中出现#岔路口#时，要#快速#按下对应的按键，否则会#翻车#哦！", 
           "可以在#我的成就#中查看所有的成就，以及他们的获得方式。", 
           "关闭声音和天气特效能使游戏更加流畅。", 
           "如果您已完成#终极之旅#，何不尝试挑战一下#死亡竞技场#？", 
           "游戏中按#5键#可以喷发#液氮#。液氮喷发后会自己慢慢恢复。", 
           "液氮共分为#三级#，每一次喷发可令车子拥有#更爆裂#的速度！", 
           "在#矿洞模式#中，#不用#按方向键来控制方向。但是需要#手动换挡#。", 
           "当车辆之间#连续撞击#的时候，汽车玻璃会被#撞碎#哦！"};

   public HintScreen()
   {
      font = new BitmapFont("/objectivefont.dat");
      Model2 m = ResourceLoader.loadModel("/UI_Obj.anu", true, this);
      AnimSprite sprite = new AnimSprite(m, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2);
      sprite.setAction(0);
      sprite.loopCount = -1;
      // The sprite and the tip are drawn once into this image, so paint only has to blit it.
      objectiveImage = Image.createImage(MainCanvas.screenWidth, 80);
      Graphics gr = objectiveImage.getGraphics();
      sprite.posX = MainCanvas.screenWidth / 2;
      int objPos = 120;
      if(MainCanvas.screenWidth == 360)
         objPos = 280;
      // posY is set 120 px above the screen centre (280 px on 360-wide screens) so that the sprite
      // lands inside the 80 px image.
      sprite.posY = MainCanvas.screenHeight / 2 - objPos;
      sprite.paint(gr);
      TextRenderer textRenderer = new TextRenderer(font);
      // Always uses tips[8], laid out from x 10, y 20 across screen width minus 20.
      textRenderer.layout(tips[8], 10, 20, MainCanvas.screenWidth - 20, 3);
      textRenderer.render(gr, 0xffffff, 0xff8800);
      // The renderer is released once its output is in the image.
      textRenderer.release();
   }

   public final void paint(Graphics g)
   {
      // tick runs from 1 to 20. The prompt shows for ticks 1 to 10 and is hidden for 11 to 19, and
      // tick 20 resets to 0, so one blink cycle is 20 paints.
      tick++;
      g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
      g.setColor(0);
      g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
      int posY = 100;
      if(MainCanvas.screenWidth == 360)
         posY = 250;
      g.drawImage(objectiveImage, MainCanvas.screenWidth / 2, posY, 3);
      g.setColor(0xffffff);
      posY = 285;
      if(MainCanvas.screenWidth == 360)
         posY = 500;
      if(tick > 0 && tick <= 10)
         g.drawString("\u8bf7\u6309\u786E\u5B9A\u952E\u7EE7\u7EED", MainCanvas.screenWidth / 2, posY, 17);
      else
      if(tick >= 20)
         tick = 0;
   }

   /**
    * Only "/UI_Obj.anu" maps to an image file; every other name gives null.
    */
   private static String titleImagePath(String fileName) {
      String s = null;
      if(fileName.equals("/UI_Obj.anu"))  {
	  s = "/UI_Title.png";
      }
      return s;
   }

   /**
    * imageIndex and flags do not affect which file is loaded.
    */
   public final Image[] loadImages(String fileName, int imageIndex, int flags)  {
      return ResourceLoader.loadImages(titleImagePath(fileName));
   }

   public final Image[] loadImages(String fileName, int imageIndex, int x, int y, int w, int h, int flags)
   {
      return ResourceLoader.loadImageRegion(titleImagePath(fileName), x, y, w, h);
   }
}
