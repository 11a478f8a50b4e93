package unnamed;

/**
 * A scene's boss: it strikes harder and more often, and its death starts the next scene in the
 * scenes before the last that is played (3).
 */
public class Boss extends Soldier {
    public Boss() {
        power = 30;
        pause = 20;
    }

    boolean endsScene() {
        return GameManager.instance.gameData.sceneType < 3;
    }
}
