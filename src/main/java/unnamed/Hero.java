package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The hero. GameScreen moves it one pixel at a time by moveX and moveY: its feet stand at the
 * screen position (localX, localY) over the camera (worldX, worldY), and it reads the tiles at
 * the feet into the tile fields. airborne is set while the hero is in the air. actionState: 0
 * rising in a jump, 1 falling, 2 walking, 5 standing, 8 punching, 13 fallen out of the map, 16
 * holding an enemy.
 */
public final class Hero {
    /**
     * The punches one after another, each opened by a hit of the one before; in rage the wide
     * ones.
     */
    private static final int[] COMBO = { 10, 30, 18, 28, 17, 27 };
    private static final int[] RAGE_COMBO = { 20, 21, 19, 22 };
    /**
     * Damage by animation index at the start.
     */
    private static final int[] DAMAGE = { 0, 0, 0, 120, 0, 0, 0, 0, 0, 0, 100, 0, 0, 0, 0, 0, 400, 240, 140, 240, 160, 180, 360, 0, 0, 0, 0, 300, 200, 0, 120 };

    public int localX;
    public int localY;
    public int jumpOffset;
    public int worldX;
    public int worldY;
    public int facing;
    public int animFrame;
    public int animTimer;
    public int attack;
    public int defense;
    public int speed;
    public int luck;
    public int magic;
    public int accuracy;
    /**
     * Percent chance of a critical hit.
     */
    public int chance;
    public int evasion;
    public int health;
    public int armor;
    /**
     * Health counts up to this by 5 a tick; -1 when there is nothing to heal.
     */
    public int healthTarget;
    public int shield;
    public int maxHealth;
    public int gold;
    public int kills;
    public int score;
    /**
     * The energy bar: full at staminaCap, when 0 releases rage; rage ends at 0 with maxStamina.
     */
    public int stamina;
    public int maxStamina;
    public int staminaCap;
    public int experience;
    public int[] skillLevels;
    public int[] skillProgress;
    public int[] heroDamage;
    /**
     * The experience each level of the three skills costs, and the damage that each level gives
     * to heroDamage[28], [17] and [27].
     */
    public int[][] skillCosts = { { 10, 20, 30, 40, 50 }, { 15, 30, 45, 60, 75 }, { 20, 40, 60, 80, 100 } };
    public int[][] skillEffects = { { 240, 280, 320, 360, 400 }, { 280, 320, 360, 400, 440 }, { 360, 420, 480, 540, 600 } };
    public int currentSkill;
    public Sprite sprite;
    public boolean airborne;
    public int actionState;
    public int jumpTimer;
    public int moveX;
    public int moveY;
    public int tileHere;
    public int tileAbove;
    public int tileUpLeft;
    public int tileUpRight;
    public int tileRight;
    public int tileLeft;
    public int tileFeet;
    public int tileHead;
    public boolean enraged;
    public boolean attackPressed;
    public boolean hitEnemy;
    public boolean isMoving;
    private int combo;
    private boolean comboNext;

    public Hero() {
        sprite = new Sprite("/spx/zhujue.sprite", "/spx/zhujue.png");
        reset();
    }

    /**
     * 4/6 and left/right walk, 2 and up jump, 5 and fire punch, 8 holds a stunned enemy, 0 releases
     * rage when the energy bar is full, 1000 ends a held action.
     */
    public final void handleKey(int key) {
        switch(key) {
        case -3:
        case Canvas.KEY_NUM4:
            walk(2);
            break;
        case -4:
        case Canvas.KEY_NUM6:
            walk(3);
            break;
        case -1:
        case Canvas.KEY_NUM2:
            if(actionState == 5 || actionState == 2) {
                actionState = 0;
                jumpTimer = 0;
                airborne = true;
                setAction(2);
            }
            break;
        case -5:
        case Canvas.KEY_NUM5:
            if(airborne) {
                setAction(3);
            } else if(actionState == 8) {
                comboNext = hitEnemy;
            } else if(actionState == 5 || actionState == 2) {
                moveX = 0;
                isMoving = false;
                actionState = 8;
                combo = 0;
                hitEnemy = false;
                setAction(enraged ? RAGE_COMBO[0] : COMBO[0]);
            }
            break;
        case Canvas.KEY_NUM8:
            attackPressed = true;
            break;
        case Canvas.KEY_NUM0:
            if(!enraged && stamina >= staminaCap) {
                enraged = true;
                GameManager.instance.gameData.rageMode = true;
            }
            break;
        case 1000:
            moveX = 0;
            isMoving = false;
            attackPressed = false;
            GameManager.instance.gameData.hitMarkerIndex = -1;
            if(actionState == 2 || actionState == 16) {
                actionState = 5;
                setAction(0);
            }
            break;
        }
    }

    private void walk(int direction) {
        if(actionState == 8 || actionState == 16 || actionState == 13) {
            return;
        }
        if(facing != direction) {
            turnAround();
        }
        moveX = direction == 2 ? -3 : 3;
        isMoving = true;
        if(actionState == 5) {
            actionState = 2;
            setAction(1);
        }
    }

    /**
     * Rising slows by one pixel a tick until the fall, which speeds up to 8; on the ground
     * nothing under the feet starts a fall.
     */
    public final void applyGravity() {
        if(actionState == 0) {
            moveY = jumpTimer++ - 9;
            if(moveY >= 0) {
                actionState = 1;
                moveY = 1;
            }
        } else if(actionState == 1) {
            airborne = true;
            if(moveY < 8) {
                moveY++;
            }
        } else if(actionState != 13) {
            moveY = 0;
            if(tileHere == 0) {
                actionState = 1;
                airborne = true;
                setAction(2);
            }
        }
    }

    /**
     * Health at 0 shows tip 1; a fall out of the map starts the wipe. A punch that hit opens the
     * next of the combo when 5 came again before its last frame.
     */
    public final void updateStatus() {
        GameScreen2 gameData = GameManager.instance.gameData;
        if(health <= 0 && !gameData.showTip) {
            health = 0;
            gameData.showTip = true;
            gameData.tipIndex = 1;
        }
        if(actionState == 13 && GameManager.instance.gameScreen != null) {
            GameManager.instance.gameScreen.transitioning = true;
        }
        boolean last = sprite.getFrame() == sprite.getFrameCount() - 1;
        if(actionState == 8 && last) {
            int[] punches = enraged ? RAGE_COMBO : COMBO;
            if(comboNext && combo < punches.length - 1) {
                combo++;
                setAction(punches[combo]);
            } else {
                actionState = 5;
                setAction(0);
            }
            comboNext = false;
            hitEnemy = false;
        } else if(actionState == 5 && sprite.getAnim() == 7 && last) {
            setAction(moveX != 0 ? 1 : 0);
            actionState = moveX != 0 ? 2 : 5;
        } else if(actionState == 16 && sprite.getAnim() != 29) {
            setAction(29);
        }
    }

    public final void setAction(int anim) {
        sprite.setAnim(anim);
        sprite.setFrame(0);
    }

    public final void turnAround() {
        facing = facing == 2 ? 3 : 2;
    }

    /**
     * 0 for a plain punch, 1 for a combo's knock-down blow, 2 for the throw and the rage finisher.
     */
    public final int attackLevel() {
        switch(sprite.getAnim()) {
        case 27:
        case 19:
            return 1;
        case 16:
        case 22:
            return 2;
        }
        return 0;
    }

    public final void draw(Graphics g) {
        sprite.draw(g);
    }

    /**
     * Before a map loads: no motion and no held action; the hero drops onto the floor it is put
     * on.
     */
    public final void clear() {
        moveX = 0;
        moveY = 0;
        jumpTimer = 0;
        isMoving = false;
        attackPressed = false;
        hitEnemy = false;
        actionState = 1;
        airborne = true;
        setAction(0);
    }

    public final void reset() {
        localX = 64;
        localY = 64;
        jumpOffset = 0;
        worldX = 0;
        worldY = 0;
        facing = 3;
        chance = 10;
        maxHealth = 1000;
        health = maxHealth;
        healthTarget = -1;
        staminaCap = 128;
        maxStamina = 0;
        stamina = maxStamina;
        experience = 0;
        enraged = false;
        skillLevels = new int[3];
        skillProgress = new int[3];
        heroDamage = new int[DAMAGE.length];
        System.arraycopy(DAMAGE, 0, heroDamage, 0, DAMAGE.length);
        currentSkill = 0;
        clear();
    }
}
