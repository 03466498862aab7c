/*
 * Static graph of path nodes loaded from a resource, plus a two-arrow choice indicator drawn at
 * one node. load reads node positions and per-node index lists, which findNode, nodeAt, countOf
 * and cellAt look up with bounds checks. start places the arrows at the last entry of a node's
 * list and arms two option bytes. toggle swaps which arrow is selected, and take returns the
 * selected option once and disarms the indicator. Everything is static, so only one graph and one
 * indicator exist at a time.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class PathMap implements RandomHolder
{

    public PathMap()
    {
    }

    /**
     * The resource holds a short node count and two signed bytes per node giving grid cell x and
     * y. Then comes a short list count and, for each list, an unsigned byte length followed by
     * that many shorts. Cells are 24 pixels wide and nodes sit at the cell centre, so cell (2, 3)
     * becomes (60, 84).
     */
    public static void load(String dataPath)
    {
        InputStream inputStream = "".getClass().getResourceAsStream(dataPath);
        DataInputStream is = new DataInputStream(inputStream);

        try
        {
            short nodeCount = is.readShort();
            nodes = new Point[nodeCount];

            for (int i = 0; i < nodeCount; ++i)
            {
                byte cellX = is.readByte();
                byte cellY = is.readByte();
                nodes[i] = new Point(cellX * 24 + 12, cellY * 24 + 12);
            }

            neighbors = new short[is.readShort()][];
            int n, j;

            for (int i = 0; i < neighbors.length; ++i)
            {
                // The length byte is read as signed and corrected, so -1 means 255 entries.
                n = is.readByte();
                if (n < 0)
                {
                    n += 256;
                }
                neighbors[i] = new short[n];
                for (j = 0; j < n; ++j)
                {
                    neighbors[i][j] = is.readShort();
                }
            }

        }
        catch (Exception e)
        {

        }
        finally
        {
            try
            {
                is.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        // The arrow sheet and both animators are created on the first load only and are kept
        // across clear.
        if (arrowSheet == null)
        {
            arrowSheet = new Sprite("/a/arrow");
            arrowSpriteA = arrowSheet.createAnimator(0, true, 0);
            arrowSpriteB = arrowSheet.createAnimator(0, true, 0);
        }
    }

    /**
     * Nulls every entry before dropping the arrays, then hides the indicator; the arrow sprites
     * remain.
     */
    public static void clear()
    {
        if (nodes != null)
        {
            for (int i = 0; i < nodes.length; ++i)
            {
                nodes[i] = null;
            }

            nodes = null;
        }

        if (neighbors != null)
        {
            for (int i = 0; i < neighbors.length; ++i)
            {
                neighbors[i] = null;
            }

            neighbors = null;
        }

        active = false;
    }

    /**
     * Returns the node whose index is stored at the given slot of a node's list, or null when
     * either index is out of range.
     */
    public static Point findNode(int node, int slot)
    {
        short index = cellAt(node, slot);
        if (index == -1)
        {
            return null;
        } else
        {
            return nodes[index];
        }
    }

    /**
     * Uses the last entry of the node's list; an empty list yields index -1 and so null.
     */
    private static Point nodeAt(int node)
    {
        if (node < 0 || node >= neighbors.length)
        {
            return null;
        }

        short index = cellAt(node, countOf(node) - 1);
        if (index == -1)
        {
            return null;
        } else
        {
            return nodes[index];
        }
    }

    /**
     * This, cellAt and nodeAt need load to have run first, since their bounds checks read
     * neighbors.length.
     */
    public static int countOf(int node)
    {
        if (node < 0 || node >= neighbors.length)
        {
            return 0;
        } else
        {
            return neighbors[node].length;
        }
    }

    public static void draw(Graphics graphics)
    {
        if (active)
        {
            drawArrow(graphics);
        }
    }

    /**
     * The selected arrow is drawn last so it sits on top. In phase 0, arrow A has the +8 sequence
     * and B goes underneath; in phase 1 the order flips.
     */
    private static void drawArrow(Graphics graphics)
    {
        Point camera = StageManager.getCamera();

        if (phase == 0)
        {
            arrowSpriteB.draw(graphics, arrowX - camera.x, arrowY - camera.y);
        }

        arrowSpriteA.draw(graphics, arrowX - camera.x, arrowY - camera.y);

        if (phase == 1)
        {
            arrowSpriteB.draw(graphics, arrowX - camera.x, arrowY - camera.y);
        }
    }


    /**
     * The arrow for the current phase gets its base sequence plus 8, and phase 0 selects A. If the
     * node has no usable last entry, the arrows stay where they last were.
     */
    public static void start(int sequenceA, int sequenceB, int startNode, byte optionA, byte optionB)
    {
        baseA = sequenceA;
        baseB = sequenceB;
        phase = 0;

        arrowSpriteA.setSequence((phase == 0 ? 8 : 0) + baseA);
        arrowSpriteB.setSequence((phase == 1 ? 8 : 0) + baseB);

        Point point = nodeAt(startNode);
        if (point != null)
        {
            arrowX = point.x;
            arrowY = point.y;
        }

        active = true;
        data[0] = optionA;
        data[1] = optionB;
    }

    public static void toggle()
    {
        if (!active)
            return;

        // phase flips between 0 and 1.
        ++phase;
        phase %= 2;

        arrowSpriteA.setSequence((phase == 0 ? 8 : 0) + baseA);
        arrowSpriteB.setSequence((phase == 1 ? 8 : 0) + baseB);
    }

    /**
     * Returns optionA in phase 0 and optionB in phase 1, once per start, and -1 when inactive.
     */
    public static byte take()
    {
        if (active)
        {
            active = false;
            return data[phase];
        } else
        {
            return -1;
        }
    }

    /**
     * Returns -1 for a bad node or position so that callers test one sentinel.
     */
    private static short cellAt(int node, int index)
    {
        if (node < 0 || node >= neighbors.length)
        {
            return -1;
        }

        if (index < 0 || index >= neighbors[node].length)
        {
            return -1;
        } else
        {
            return neighbors[node][index];
        }
    }

    private static Sprite arrowSheet = null;
    private static Animator arrowSpriteA = null;
    private static Animator arrowSpriteB = null;
    private static int arrowX;
    private static int arrowY;
    private static int baseA;
    private static int baseB;
    private static int phase = 0;

    public static boolean active = false;
    public static Point[] nodes;
    public static short[][] neighbors;

    /**
     * Option bytes passed to start, indexed by phase.
     */
    private static byte[] data = new byte[2];
}
