/*
 * Drives the menus into the shop, buys a weapon with 2500 coins and confirms from the reloaded
 * save that coins and ownership changed, then tries a purchase it cannot afford and confirms that
 * nothing changed on the way out.
 */
package unnamed;

import org.junit.Test;

/* coin shop — a purchase with enough coins is paid, owned and saved; with too few, "余额不足" and nothing changes */
public class ShopTest {
    public static class Buy implements Runnable {
        public void run() {
            Phone.bootToMenu();
            Phone.tap(Phone.OK, 20);
            Phone.tap(Phone.DOWN);
            Phone.tap(Phone.DOWN);
            Phone.tap(Phone.OK);
            Phone.check(Phone.getInt(Phone.screen(), "currentState") == 27, "shop");
            // Set once the shop is open; the reload below must show 500, so the weapon bought
            // costs 2000.
            Player2.gameCoins = 2500;
            Phone.tap(Phone.FIRE);
            Phone.tap(Phone.FIRE);
            Phone.tap(Phone.OK);
            // Reloading from the save, rather than reading the fields as they stand, is what shows
            // the purchase was stored.
            Player2.loadCoins();
            Player2.loadWeapons();
            Phone.check(Player2.gameCoins == 500 && Player2.hasWeapon(2), "AMS bought and saved");
            Phone.tap(Phone.RIGHT);
            Phone.tap(Phone.FIRE);
            // canAfford is a static field of ShopMenu read by name, and it must be false for the
            // weapon to the right.
            Phone.check(!((Boolean) Phone.get(ShopMenu.class, "canAfford")).booleanValue(), "余额不足");
            Phone.tap(Phone.OK);
            Phone.tap(Phone.BACK);
            Phone.tap(Phone.BACK);
            Phone.check(Player2.gameCoins == 500 && !Player2.hasWeapon(5), "nothing bought");
            Phone.check(Phone.getInt(Phone.screen(), "currentState") == 9, "BACK: the play menu");
        }
    }

    @Test
    public void buysWithEnoughCoinsOnly() throws Exception {
        Host.run(Buy.class);
    }
}
