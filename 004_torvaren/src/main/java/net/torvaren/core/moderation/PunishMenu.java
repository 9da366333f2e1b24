/*
 * The punish menu the proxy asks for: the target's head with its lore in the top row and one button
 * per punishment template below; a click sends the punishment with that template and closes it.
 */
package net.torvaren.core.moderation;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.torvaren.core.gui.MenuService;
import net.torvaren.core.gui.MenuStyle;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

@Singleton
public final class PunishMenu {
  private static final int HEAD_SLOT = 4;
  private static final int FIRST_ENTRY = 9;
  private final MenuService menus;
  private final MenuStyle style;
  private final ModerationChannel channel;

  public record Entry(String id, String icon, String name, List<String> lore) {
  }

  @Inject
  public PunishMenu(MenuService menus, MenuStyle style, ModerationChannel channel) {
    this.menus = menus;
    this.style = style;
    this.channel = channel;
  }

  public void open(Player staff, UUID target, String title, String head, List<String> headLore,
      List<Entry> entries) {
    Map<Integer, ItemStack> items = new HashMap<>();
    items.put(HEAD_SLOT, style.button("PLAYER_HEAD", head, headLore));
    int count = Math.min(entries.size(), 54 - FIRST_ENTRY);
    for (int i = 0; i < count; i++) {
      Entry entry = entries.get(i);
      items.put(FIRST_ENTRY + i, style.button(entry.icon(), entry.name(), entry.lore()));
    }
    menus.open(staff, style.title(title), 1 + (count + 8) / 9, items, slot -> {
      if (slot >= FIRST_ENTRY && slot < FIRST_ENTRY + count) {
        staff.closeInventory();
        channel.sendPunish(staff, target, entries.get(slot - FIRST_ENTRY).id());
      }
    });
  }
}
