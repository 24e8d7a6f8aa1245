/*
 * Moves one projectile by a per-frame velocity, ends it after a fixed number of updates or once x
 * drops below -10, and draws a sprite region picked by bulletType. The images and the Game
 * reference are static and shared by every bullet, so loadImages must run before any bullet is
 * drawn. hitTarget and hitEnemy test overlap with a Bullet2 or an Enemy, and a hit clears active,
 * which stops drawing.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Bullet extends Sprite {

    public byte bulletType;
    public int direction; // 为 1 时正常绘制，否则翻转绘制
    public int velocityX; // 水平速度（像素/帧）
    public int velocityY;
    public int damage; // 命中后造成的伤害值
    // 子弹已存活帧数，达到 maxAge 后自动销毁
    private int age = 0;
    /**
     * A bullet is drawn on its first five updates. The sixth update raises age to 6 and ends it
     * before drawing, so at velocityX 8 it shows at points 8 to 40 px from its start.
     */
    private final int maxAge = 6;
    // 子弹精灵图
    public static Image bulletImage;
    // 匕首图
    private static Image knifeImage;
    // 静态引用游戏控制器
    private static Game game;

    public Bullet() {
        this.active = true;
    }

    /**
     * 静态资源加载
     * @param g 游戏控制器实例
     */
    public static void loadImages(Game g) {
        // Only the first Game passed is stored, but the switch below reads the stage of the Game
        // given to this call. Stage 1 loads the knife image if it is absent, and stages 2 to 4
        // release it.
        if (game == null)
            game = g;
        if (bulletImage == null)
            bulletImage = GraphicsUtil.loadImage("/images/bullet.png");

        // 根据武器等级决定是否加载匕首图
        switch (g.stage) {
            case 1:
                if (knifeImage == null)
                    knifeImage = GraphicsUtil.loadImage("/images/knife.png");
                break;
            case 2:
                knifeImage = null;
                break;
            case 3:
                knifeImage = null;
                break;
            case 4:
                knifeImage = null;
                break;
        }
    }

    /**
     * 绘制子弹精灵（从精灵图中裁切对应子弹类型的帧）
     * @param g 屏幕画笔
     */
    private final void drawBullet(Graphics g) {
        // Direction 1 draws the type's fixed source rectangle as is, and any other value mirrors
        // it. Type 5 never mirrors, and a type outside 1 to 5 draws nothing.
        switch (bulletType) {
            case 1: // 匕首
                if (direction == 1)
                    GraphicsUtil.drawRegion(g, knifeImage, this.x, y + 139, 0, 0, 23, 4);
                else
                    GraphicsUtil.drawRegionFlipped(g, knifeImage, this.x, y
                            + 139, 0, 0, 23, 4);
                break;
            case 2:
                if (direction == 1)
                    GraphicsUtil.drawRegion(g, bulletImage, this.x, y + 139,
                            21, 1, 11, 3);
                else
                    GraphicsUtil.drawRegionFlipped(g, bulletImage, this.x, y
                            + 139, 21, 1, 11, 3);
                break;
            case 3:
                if (direction == 1)
                    GraphicsUtil.drawRegion(g, bulletImage, this.x, y + 139,
                            0, 9, 13, 5);
                else
                    GraphicsUtil.drawRegionFlipped(g, bulletImage, this.x, y
                            + 139, 0, 9, 13, 5);
                break;
            case 4:
                if (direction == 1)
                    GraphicsUtil.drawRegion(g, bulletImage, this.x, y + 139,
                            29, 5, 18, 9);
                else
                    GraphicsUtil.drawRegionFlipped(g, bulletImage, this.x, y
                            + 139, 29, 5, 18, 9);
                break;
            case 5:
                GraphicsUtil.drawRegion(g, bulletImage, x, y + 139, 35,
                        1, 11, 3);
                break;
        }
    }

    /**
     * 子弹每帧主更新方法：移动 + 死亡检测 + 绘制
     * @param g 游戏画笔
     */
    public final void updateAndDraw(Graphics g) {
        // Movement happens before the age check, so a bullet still advances on the update that
        // ends it.
        x += velocityX;

        // 超出屏幕左侧边界（x < -10），销毁子弹
        if (x < -10) {
            this.active = false;

        }
        y += velocityY;
        // 存活帧数 +1，达到 maxAge 帧后销毁（限制子弹射程）
        age++;
        if (age >= maxAge) {
            this.active = false;
        }

        if (this.active) {
            drawBullet(g);
        }
    }

    /**
     * 与 Bullet2 对象的碰撞检测及伤害结算
     * @param player Bullet2 对象
     */
    public void hitTarget(Bullet2 player) {
        // 矩形碰撞检测：子弹宽度按 10 计算
        if (x < player.hitX + player.hitWidth && x + 10 > player.hitX && y + height > player.hitY - player.hitHeight
                && y < player.hitY) {
            // Bullet2 boxes extend upward from hitY. Any overlap consumes the bullet, even against
            // state 4, which takes no damage. A hit while invulnerableTime is above 0 also deals nothing.
            this.active = false;
            if (player.state == 4)
                return;
            // 冷却结束时才结算伤害，并重新开始冷却
            if (player.invulnerableTime <= 0) {
                player.invulnerableTime = 5;
                player.health -= damage;
            }
        }
    }

    /**
     * The Enemy box is 20 px wide from enemy.x and spans 30 px above enemy.y, and it is tested
     * with the bullet's y alone, not its height. Unlike hitTarget there is no invulnerability
     * window, so each overlapping call deals damage and sets state 4.
     */
    public void hitEnemy(Enemy enemy) {
        if (x + 10 > enemy.x && x < enemy.x + 20 && y > enemy.y - 30 && y < enemy.y) {
            enemy.health -= damage;
            enemy.state = 4;
            active = false;
        }
    }
}
