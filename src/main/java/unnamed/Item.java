package unnamed;

/**
 * An item, piece of equipment, skill or menu entry. stats[0] is the amount an item heals, revives
 * with or deals, or the bonus a piece of equipment gives; stats[1] the race a piece is limited to
 * (0: any); stats[2] the magic a skill costs. count is how many the party owns and used how many
 * of them are equipped; submenu is the menu list that selecting the entry opens (-1: none).
 */
public final class Item {
    public int id;
    public byte type;
    public String name;
    public String description;
    public short price;
    public short[] icons;
    public short[] stats;
    public int count;
    public int used;
    public int submenu = -1;

    public Item(int id, byte type, String name, String description, short price, short[] icons, short[] stats) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.description = description;
        this.price = price;
        this.icons = icons;
        this.stats = stats;
    }
}
