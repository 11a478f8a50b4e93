package unnamed;

/**
 * The final boss, the boss of the last scene that is played (3): its death leads to the ending.
 */
public final class FinalBoss extends Boss {
    public FinalBoss() {
        speed = 2;
        power = 40;
    }

    boolean endsScene() {
        return GameManager.instance.gameData.sceneType == 3;
    }
}
