/*
 * A menu item bound to one weapon. Activating it unlocks that weapon and saves the weapon and coin
 * data. It reads as selected once the weapon is owned.
 */
package unnamed;

public final class ChoiceItem extends MenuItem
{
    private final byte weapon;

    public ChoiceItem(byte weapon)
    {
        this.weapon = weapon;
    }

    public final void onUpdate()
    {
        Player2.forceUnlock(weapon);
        Player2.saveWeapons();
        Player2.saveCoins();
    }

    public final boolean isSelected()
    {
        return Player2.hasWeapon(weapon);
    }
}
