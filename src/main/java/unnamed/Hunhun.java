package unnamed;

/**
 * A hunhun: a soldier that walks faster and strikes harder.
 */
public class Hunhun extends Soldier {
    public Hunhun() {
        speed = 2;
        power = 15;
    }
}
