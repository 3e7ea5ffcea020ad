package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * The inventory screen: the hero's items with their counts. Choosing one uses it and returns to
 * the game.
 */
public final class Inventory extends List implements CommandListener {
    private Command back = new Command("Back", Command.BACK, 1);
    private Item[] items;

    public Inventory() {
        super("Items", List.IMPLICIT);
        addCommand(back);
        setCommandListener(this);
    }

    public final void open() {
        deleteAll();
        // Kept so a selected index maps to the item it was listed from.
        items = Game.hero.getItems();
        for (int i = 0; i < items.length; i++) {
            append(items[i].name + " ×" + items[i].count, null);
        }
        Game.display.setCurrent(this);
    }

    public final void close() {
        Game.display.setCurrent(Game.current());
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == List.SELECT_COMMAND && getSelectedIndex() > -1) {
            // World's tick, paint and key handlers lock the world, so using an item never lands in
            // the middle of a frame.
            synchronized (Game.current()) {
                use(items[getSelectedIndex()]);
            }
        }
        // Any command, Back included, returns to the game.
        close();
    }

    /**
     * Equipment and other types 1 to 10 are worn through useItem, and the stats are computed again;
     * the rest are spent through consumeItem.
     */
    public static void use(Item item) {
        // Both 1 and 10 count as worn.
        if (item.effectType >= 1 && item.effectType <= 10) {
            Game.hero.useItem(item.value, true);
            Game.hero.updateEquipment();
        } else {
            Game.hero.consumeItem(item.value);
        }
    }
}
