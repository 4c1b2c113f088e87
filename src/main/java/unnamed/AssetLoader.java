package unnamed;

import java.io.DataInputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Loads and holds the sprites by name and the item table (/items.txt) by id. A sprite comes from
 * a PNG file or from a pack: entries of a UTF name, a byte frame count (0: one whole image), an int
 * length and that many bytes of PNG.
 */
public final class AssetLoader {
    private static Hashtable sprites = new Hashtable();
    private static Item[] items;

    public static void load(String path, String name) {
        try {
            DataInputStream in = new DataInputStream(AssetLoader.class.getResourceAsStream(path));
            if (path.endsWith(".png")) {
                sprites.put(name, new Sprite(in, 0));
            } else {
                while (true) {
                    String entry = in.readUTF();
                    int frames = in.readByte();
                    int len = in.readInt();
                    if (entry.equals(name)) {
                        sprites.put(name, frames > 0 ? new Sprite(in, len, frames) : new Sprite(in, len));
                        break;
                    }
                    in.skipBytes(len);
                }
            }
            in.close();
        } catch (Exception e) {
            System.out.println("no sprite " + name + " in " + path);
        }
    }

    public static void unload(String name) {
        sprites.remove(name);
    }

    public static Sprite getSprite(String name) {
        return (Sprite) sprites.get(name);
    }

    /**
     * Each line of /items.txt: id type price icon name description amount,race,cost.
     */
    public static Item getItem(int id) {
        if (items == null) {
            String[] lines = readLines("/items.txt");
            items = new Item[256];
            for (int i = 0; i < lines.length; i++) {
                String[] f = split(lines[i], ' ');
                Item item = new Item(Integer.parseInt(f[0]), Byte.parseByte(f[1]), f[4], f[5], Short.parseShort(f[2]), shorts(f[3]), shorts(f[6]));
                items[item.id] = item;
            }
        }
        return items[id];
    }

    /**
     * Fills into with the owned items of the given types, each opening the submenu list.
     */
    public static void trimItems(short[] types, Vector into, int submenu) {
        into.removeAllElements();
        getItem(0); // reads the table if it is not read yet
        for (int i = 0; i < items.length; i++) {
            for (int t = 0; items[i] != null && items[i].count > 0 && t < types.length; t++) {
                if (items[i].type == types[t]) {
                    items[i].submenu = submenu;
                    into.addElement(items[i]);
                }
            }
        }
    }

    public static void collectSkills(short[] ids, Vector into, int submenu) {
        into.removeAllElements();
        for (int i = 0; i < ids.length; i++) {
            Item item = getItem(ids[i]);
            item.submenu = submenu;
            into.addElement(item);
        }
    }

    public static void changeStock(int id, int delta) {
        getItem(id).count += delta;
    }

    public static void clearAll() {
        sprites.clear();
        items = null;
    }

    /**
     * The non-empty lines of a UTF-8 text resource.
     */
    static String[] readLines(String path) {
        StringBuffer text = new StringBuffer();
        try {
            InputStreamReader in = new InputStreamReader(AssetLoader.class.getResourceAsStream(path), "UTF-8");
            for (int c = in.read(); c >= 0; c = in.read()) if (c != '\r') text.append((char) c);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String[] lines = split(text.toString(), '\n');
        Vector kept = new Vector();
        for (int i = 0; i < lines.length; i++) if (lines[i].length() > 0) kept.addElement(lines[i]);
        lines = new String[kept.size()];
        kept.copyInto(lines);
        return lines;
    }

    static String[] split(String text, char separator) {
        Vector parts = new Vector();
        int start = 0;
        for (int i = text.indexOf(separator); i >= 0; i = text.indexOf(separator, start)) {
            parts.addElement(text.substring(start, i));
            start = i + 1;
        }
        parts.addElement(text.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /**
     * Comma-separated numbers; "-" gives none.
     */
    static short[] shorts(String text) {
        if (text.equals("-")) return new short[0];
        String[] parts = split(text, ',');
        short[] values = new short[parts.length];
        for (int i = 0; i < parts.length; i++) values[i] = Short.parseShort(parts[i]);
        return values;
    }
}
