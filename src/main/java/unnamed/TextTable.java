/*
 * Holds two public static boolean switches and implements RandomHolder, which gives it the shared
 * random generator.
 */
package unnamed;

import java.util.Vector;

public final class TextTable implements RandomHolder {
   public static boolean invincibleEnabled;
   public static boolean infiniteAmmo;

   static {
      String[] names = new String[]{"玩家无敌:", "武器:", "子弹:", "显示序列:"};
      String[][] options = new String[][]{{"关", "开"}, {"维持原样", "全部获得", "清空"}, {"消耗", "不消耗"}, {"否", "是"}};
      int[] selections = new int[]{0, 0, 0, 0};
      new Vector();
   }
}
