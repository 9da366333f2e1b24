/*
 * The staff's reports menu: a page of reports with arrows to the others; clicks go to the proxy.
 */
package net.torvaren.core.moderation;

import static net.kyori.adventure.text.minimessage.tag.resolver.Placeholder.unparsed;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.time.Instant;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.torvaren.core.admin.Replies;
import net.torvaren.core.gui.MenuService;
import net.torvaren.core.gui.MenuStyle;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

@Singleton
public final class ReportsMenu {
  /**
   * Slots 45 and 53 are the first and last slots of the sixth row of a 54-slot chest. Reports only
   * fill slots 0 to 44, so they never land on an arrow.
   */
  private static final int PREVIOUS = 45;
  private static final int NEXT = 53;
  private final MenuService menus;
  private final MenuStyle style;
  private final ModerationChannel channel;
  private final Replies replies;

  @Inject
  public ReportsMenu(MenuService menus, MenuStyle style, ModerationChannel channel, Replies replies) {
    this.menus = menus;
    this.style = style;
    this.channel = channel;
    this.replies = replies;
  }

  public void open(Player staff, ReportsView view) {
    Map<Integer, ItemStack> items = new HashMap<>();
    // At most 45 reports are drawn per page.
    int count = Math.min(view.reports().size(), PREVIOUS);
    for (int slot = 0; slot < count; slot++) {
      ReportsView.Report report = view.reports().get(slot);
      // The creation time is printed with Instant's ISO-8601 UTC form. A report sent without
      // created has 0 and shows 1970-01-01T00:00:00Z.
      items.put(slot, style.button("PAPER", "<white>" + report.reason(), List.of("<gray>" + report.reporter() + " → " + report.target(),
          "<gray>" + Instant.ofEpochMilli(report.created()), "<gray>" + report.state())));
    }
    // Page numbers start at 1. Each arrow appears only when there is a page on that side.
    if (view.page() > 1) items.put(PREVIOUS, style.button("ARROW", "<gray>«", List.of()));
    if (view.page() < view.pages()) items.put(NEXT, style.button("ARROW", "<gray>»", List.of()));
    // With more than one page the menu always has six rows, so row six can hold the arrows.
    // Otherwise the report count rounds up to rows, for example 10 reports give 2 rows. Each click
    // is sent back with the view's session as "previous", "next" or "report:<id>".
    menus.open(staff, replies.render(staff, "moderation.reports-title",
            unparsed("page", String.valueOf(view.page())), unparsed("pages", String.valueOf(view.pages()))),
        view.pages() > 1 ? 6 : (count + 8) / 9, items, slot -> channel.sendReportsClick(staff, view.session(),
            slot == PREVIOUS ? "previous" : slot == NEXT ? "next" : "report:" + view.reports().get(slot).id()));
  }
}
