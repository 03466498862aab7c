/*
 * A menu item that sets Player2.goldUnlocked and saves the coin data; it reads as selected while
 * that flag is set.
 */
package unnamed;

public final class SetFlagAction extends MenuItem
{

    public final void onUpdate()
    {
        Player2.goldUnlocked = true;
        Player2.saveCoins();
    }

    public final boolean isSelected()
    {
        return Player2.goldUnlocked;
    }
}
