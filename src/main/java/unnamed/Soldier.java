package unnamed;

/**
 * A soldier, and what the other enemies do too: it walks toward the hero on its floor and strikes
 * when close, lowering the hero's health. It acts on the states that GameScreen sets: 3 hit, 4
 * knocked down for actionTimer ticks (its animation held at frame actionFrame), 8 and 11 a dodge,
 * 9 held by the hero; weakened, it gets up stunned (6) and can be grabbed. At hp 0 it dies (state
 * 5, then dead) and drops a skill dot.
 */
public class Soldier {
    /**
     * The sprite animation of each state: 0 walk, 1 strike, 2 hit, 3 knocked down, 4 dying, 5
     * dodge; a stunned or held enemy is drawn by its effect sprite.
     */
    private static final int[] ANIMS = { 0, 1, 0, 2, 3, 4, 0, 0, 5, 0, 0, 5 };

    public int state;
    public int dead;
    public int hp;
    public int maxHp;
    public int shownHp;
    public int hpTimer;
    public int facing;
    public int worldX;
    public int worldY;
    public Sprite sprite;
    public Sprite effectSprite;
    public int effectFrame = -1;
    public boolean showIcon;
    public int actionTimer;
    public int actionFrame;
    public int chargeTime;
    public int hitFlash;
    /**
     * Pixels a step, the damage of a strike and the ticks between strikes.
     */
    int speed = 1;
    int power = 10;
    int pause = 30;
    private int animState = -1;

    public final void setScreenPos(int cameraX, int cameraY) {
        sprite.setX(worldX - cameraX);
        sprite.setY(worldY - cameraY);
        effectSprite.setX(sprite.getX());
        effectSprite.setY(sprite.getY());
    }

    public final void turnAround() {
        facing = facing == 2 ? 3 : 2;
    }

    public final void setAction(int anim) {
        sprite.setAnim(anim);
        sprite.setFrame(0);
        animState = state;
    }

    /**
     * The health bar drains from the hp before the blow (shownHp, unless it is still draining
     * an earlier one); the hit effect plays.
     */
    public final void takeDamage(int damage) {
        if(hpTimer == 0 || shownHp < hp) {
            shownHp = hp;
        }
        hp -= damage;
        showIcon = true;
        GameManager.instance.gameData.spriteActive = true;
        if(hp <= 0) {
            hp = 0;
            state = 5;
        }
    }

    public final void moveAi() {
        update(GameManager.instance.gameData.player.worldX);
    }

    /**
     * One tick, with the hero's camera x.
     */
    public final void update(int heroWorldX) {
        Hero hero = GameManager.instance.gameData.player;
        int dx = heroWorldX + hero.localX - worldX;
        boolean sameFloor = Math.abs(hero.worldY + hero.localY - worldY) < 32;
        if(state != animState) {
            setAction(ANIMS[state]);
        }
        effectFrame = -1;
        switch(state) {
        case 0:
            if((dx < 0 && facing == 3) || (dx > 0 && facing == 2)) {
                turnAround();
            }
            if(!sameFloor || Math.abs(dx) > 160) {
                break;
            }
            if(Math.abs(dx) < 30) {
                if(++actionTimer > pause) {
                    actionTimer = 0;
                    state = 1;
                }
                break;
            }
            int step = dx < 0 ? -speed : speed;
            GameScreen screen = GameManager.instance.gameScreen;
            if(screen.getTile(worldX + step, worldY) > 0 && screen.getTile(worldX + step, worldY - 24) != 1) {
                worldX += step;
            }
            sprite.update();
            break;
        case 1:
            sprite.update();
            if(sprite.getFrame() == sprite.getFrameCount() - 1) {
                if(sameFloor && Math.abs(dx) < 40 && hero.health > 0) {
                    hero.health = Math.max(0, hero.health - power);
                }
                state = 0;
            }
            break;
        case 3:
        case 8:
        case 11:
            if(state != 3) {
                worldX += dx < 0 ? speed : -speed;
            }
            sprite.update();
            if(sprite.getFrame() == sprite.getFrameCount() - 1) {
                recover();
            }
            break;
        case 4:
            if(sprite.getFrame() < actionFrame) {
                sprite.update();
            }
            if(--actionTimer <= 0) {
                recover();
            }
            break;
        case 5:
            sprite.update();
            if(sprite.getFrame() == sprite.getFrameCount() - 1) {
                die();
            }
            break;
        case 6:
            effectFrame = 0;
            if(--actionTimer <= 0) {
                state = 0;
            }
            break;
        case 9:
            // held: it struggles in the hero's hands until the charge is full, then it is thrown
            effectFrame = 1;
            effectSprite.setX(effectSprite.getX() + hitFlash++ % 2);
            if(++chargeTime >= 60) {
                chargeTime = 0;
                takeDamage(hero.heroDamage[16]);
                if(state != 5) {
                    state = 4;
                    actionTimer = 60;
                    actionFrame = 9;
                }
                hero.actionState = 8;
                hero.setAction(16);
            }
            break;
        }
    }

    /**
     * After a hit or a knock-down: stunned for 90 ticks once hp is down to a third, else walking.
     */
    private void recover() {
        actionTimer = 0;
        state = 0;
        if(hp * 3 <= maxHp) {
            state = 6;
            actionTimer = 90;
        }
    }

    private void die() {
        dead = 1;
        GameScreen2 gameData = GameManager.instance.gameData;
        gameData.spawnBall(0, worldX, worldY - 32, 0);
        gameData.animating = true;
        if(endsScene()) {
            gameData.sceneType++;
            gameData.mapIndex = 0;
            GameManager.instance.gameScreen.state = 11;
        }
    }

    /**
     * True for the enemy whose death starts the next scene.
     */
    boolean endsScene() {
        return false;
    }
}
