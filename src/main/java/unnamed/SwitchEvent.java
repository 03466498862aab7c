/*
 * Menu entry whose update sets Player2.silverUnlocked and saves through Player2.saveCoins; it
 * reads as selected once that flag is set.
 */
package unnamed;

public final class SwitchEvent extends MenuItem
{

    public final void onUpdate()
    {
        Player2.silverUnlocked = true;
        Player2.saveCoins();
    }

    public final boolean isSelected()
    {
        return Player2.silverUnlocked;
    }
}
