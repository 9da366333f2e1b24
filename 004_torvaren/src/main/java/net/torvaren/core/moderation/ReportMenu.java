/*
 * The report menu the proxy asks for: one button per report reason; a click sends the report for
 * that reason to the proxy and closes the menu.
 */
package net.torvaren.core.moderation;

import static net.kyori.adventure.text.minimessage.tag.resolver.Placeholder.unparsed;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.torvaren.core.admin.Replies;
import net.torvaren.core.gui.MenuService;
import net.torvaren.core.gui.MenuStyle;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * A single shared instance: each call to open builds its own item map and click handler, which
 * hold that call's reporter, target and reasons, so menus opened for different players do not
 * share state.
 */
@Singleton
public final class ReportMenu {
  private final MenuService menus;
  private final MenuStyle style;
  private final ModerationChannel channel;
  private final Replies replies;

  public record Reason(String id, String name, String icon) {
  }

  @Inject
  public ReportMenu(MenuService menus, MenuStyle style, ModerationChannel channel, Replies replies) {
    this.menus = menus;
    this.style = style;
    this.channel = channel;
    this.replies = replies;
  }

  /**
   * Reason i goes into slot i, capped at 54 slots (six rows of nine). The row count rounds up, so
   * 10 reasons give (10 + 8) / 9 = 2 rows.
   */
  public void open(Player reporter, UUID target, String targetName, List<Reason> reasons) {
    Map<Integer, ItemStack> items = new HashMap<>();
    for (int slot = 0; slot < reasons.size() && slot < 54; slot++) {
      Reason reason = reasons.get(slot);
      items.put(slot, style.button(reason.icon(), reason.name(), List.of()));
    }
    menus.open(reporter, replies.render(reporter, "moderation.report-title", unparsed("player", targetName)),
        (Math.min(reasons.size(), 54) + 8) / 9, items, slot -> {
          // The inventory is closed before the report goes out. The clicked slot is then used
          // directly as the index into reasons to pick the id that is sent, and the reporter gets
          // the confirmation last.
          reporter.closeInventory();
          channel.sendReport(reporter, target, reasons.get(slot).id());
          replies.send(reporter, "moderation.report-sent", unparsed("player", targetName));
        });
  }
}
