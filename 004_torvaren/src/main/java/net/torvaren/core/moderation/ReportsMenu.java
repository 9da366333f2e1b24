/*
 * The staff's reports menu; plain until the reports job gives it its pages.
 */
package net.torvaren.core.moderation;

import com.google.inject.Singleton;

import org.bukkit.entity.Player;

@Singleton
public final class ReportsMenu {

  public void open(Player staff, ReportsView view) {
  }
}
