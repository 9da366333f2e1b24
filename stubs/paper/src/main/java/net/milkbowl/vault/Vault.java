// Stand-in for Vault's plug-in: there so getPlugin("Vault") finds it; economies go through the ServicesManager.
package net.milkbowl.vault;

import org.bukkit.plugin.java.JavaPlugin;

public final class Vault extends JavaPlugin {
}
