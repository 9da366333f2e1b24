// Vanish, staff mode, nicks and essentials on the stand-in server, driven through its console.
package net.torvaren.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.cacheddata.CachedDataManager;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Container;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.paper.StandInBlock;
import standin.paper.StandInServer;

class StaffToolsTest {
    @TempDir
    Path run;
    private StandInServer server;

    /**
     * Starts a plain server on first use, unless the test has already set one (as the LuckPerms
     * test does). Output from all lines is joined in order.
     */
    private List<String> run(String... lines) {
        if (server == null) {
            server = StandInServer.start(run);
        }
        return java.util.Arrays.stream(lines).flatMap(line -> server.run(line).stream()).toList();
    }

    private static void has(List<String> lines, String expected, boolean wanted) {
        // With wanted false, the check is that no line contains the text.
        assertTrue(lines.stream().anyMatch(line -> line.contains(expected)) == wanted, expected + " in " + lines);
    }

    private static Object skin(String name) {
        // Returns the profile properties, which hold the skin, so two players' skins can be
        // compared with equals.
        return Bukkit.getPlayerExact(name).getPlayerProfile().getProperties();
    }

    @AfterEach
    void stop() {
        // Every test starts a server, through run or directly, before this runs.
        server.stop();
    }

    @Test
    void vanishHidesFromPlayersWithoutSeePermissionAndLaterJoiners() {
        run("join Steve", "join Alex", "perm Alex torvaren.vanish.see", "op Mod", "join Mod");
        List<String> vanished = run("as Mod vanish", "wait 1");
        // Steve, lacking torvaren.vanish.see, gets Mod removed from his tab list. Alex, who holds
        // it, does not.
        has(vanished, "[Steve tab] -Mod", true);
        has(vanished, "[Alex tab] -Mod", false);
        // Vanishing also sends a "vanish" message on the torvaren:moderation channel through Mod's
        // connection.
        has(vanished, "[out torvaren:moderation via Mod] {\"type\":\"vanish\"", true);
        // A player joining later also never gets Mod in the tab list.
        has(run("join Later", "wait 1"), "[Later tab] Mod", false);
        has(run("as Steve list"), "Mod", false);
        has(run("interact Mod Steve", "wait 1"), "[Mod menu \"Steve\"]", true);
        // Having torvaren.vanish is not enough to vanish another player.
        has(run("perm Steve torvaren.vanish", "as Steve vanish Mod"), "[Steve] [TORVAREN] You do not have permission", true);
        has(run("as Mod vanish", "wait 1"), "[Later tab] Mod", true);
    }

    @Test
    void vanishedPlayersOpenContainersAndBreakBlocksSilently() {
        run("op Mod", "join Mod", "as Mod vanish");
        // The blocks are built directly, and the chest gets a diamond in slot 0.
        StandInBlock chest = new StandInBlock(Material.CHEST), stone = new StandInBlock(Material.STONE);
        ((Container) chest.getState()).getInventory().setItem(0, new ItemStack(Material.DIAMOND));
        Player mod = Bukkit.getPlayerExact("Mod");
        var open = new PlayerInteractEvent(mod, Action.RIGHT_CLICK_BLOCK, null, chest, BlockFace.UP);
        var dig = new BlockBreakEvent(stone, mod);
        // The events are fired inside a task on the server scheduler, and the following "wait 1"
        // lets that task run.
        Bukkit.getScheduler().runTask(Bukkit.getPluginManager().getPlugin("TorvarenCore"), () -> List.of(open, dig).forEach(Bukkit.getPluginManager()::callEvent));
        has(run("wait 1"), "[Mod menu \"Chest\"] 0: diamond", true);
        // Both events end up cancelled, yet the stone is gone and a menu showed the chest. So the
        // plugin does both actions itself instead of letting the normal ones happen.
        assertTrue(open.isCancelled() && dig.isCancelled() && stone.getType() == Material.AIR);
    }

    @Test
    void staffModeIsPutBackOnJoinWithANickEvenAfterAnUnnick() {
        run("op Mod", "join Mod");
        // The mod command turns staff mode on, and that includes a nick.
        has(run("as Mod mod"), "[Mod] [TORVAREN] You are nicked as", true);
        run("as Mod unnick", "quit Mod");
        // The unnick is not kept: rejoining in staff mode nicks Mod again.
        has(run("join Mod"), "[Mod] [TORVAREN] You are nicked as", true);
        has(run("as Mod staff"), "[Mod] [TORVAREN] Staff mode is off.", true);
    }

    @Test
    void nickIsCheckedShownToOthersAndRevealedOnlyWithPermission() throws Exception {
        Files.createDirectories(run.resolve("plugins/TorvarenCore"));
        // Only Alex is in the skin pool, so a nick takes Alex's skin.
        Files.writeString(run.resolve("plugins/TorvarenCore/nick.yml"), "skins:\n  pool: [Alex]\n");
        run("join Steve", "join Alex");
        has(run("as Steve nick x"), "x is not a valid Minecraft name.", true);
        has(run("as Steve nick TheAdmin"), "TheAdmin contains a blocked word.", true);
        // A name held by an online player is refused.
        has(run("as Steve nick Alex"), "Alex is taken.", true);
        List<String> nicked = run("as Steve nick Sneaky", "wait 20");
        has(nicked, "[Alex tab] Sneaky", true);
        has(nicked, "[Steve actionbar] You are nicked as Sneaky", true);
        has(run("chat Steve hi"), "[Alex] Sneaky: hi", true);
        assertEquals(skin("Alex"), skin("Steve"));
        // The borrowed skin is stored as a JSON document in the nick-skins collection of local
        // storage, under the pool name.
        assertTrue(Files.readString(run.resolve("plugins/TorvarenCore/data/documents/nick-skins/Alex.json")).contains("standin"));
        has(run("as Alex realname Sneaky"), "[Alex] [TORVAREN] You do not have permission", true);
        has(run("perm Alex torvaren.nick.realname", "as Alex realname Sneaky"), "Sneaky is Steve.", true);
        run("as Steve unnick");
        // Unnicking gives Steve a skin different from Alex's again.
        assertNotEquals(skin("Alex"), skin("Steve"));
    }

    @Test
    void nickDisguisesTheRankInLuckPermsButNotInTheOwnView() throws Exception {
        Files.createDirectories(run.resolve("plugins/LuckPerms"));
        Files.writeString(run.resolve("plugins/LuckPerms/luckperms.yml"), "groups:\n  default: {weight: 0, prefix: '&7Player '}\n"
                + "  admin: {weight: 9, prefix: '&cAdmin ', meta: {name-color: red}}\nusers:\n  Admin: [admin]\n");
        // Started here so LuckPerms is loaded; run then reuses this server.
        server = StandInServer.start(run, "LuckPerms");
        // In his own chat view, Admin keeps his real admin prefix in front of the nick.
        has(run("op Admin", "join Admin", "as Admin nick Zed", "chat Admin hi"), "[Admin] Admin  Zed: hi", true);
        CachedDataManager data = LuckPermsProvider.get().getUserManager().getUser(Bukkit.getPlayerExact("Admin").getUniqueId()).getCachedData();
        // While nicked, LuckPerms reports the default group's prefix and a gray name-color for
        // Admin.
        assertEquals(List.of("&7Player ", "gray"), List.of(data.getMetaData().getPrefix(), data.getMetaData().getMetaValue("name-color")));
        run("as Admin unnick");
        // The same cached data object shows the admin prefix again after the unnick.
        assertEquals("&cAdmin ", data.getMetaData().getPrefix());
    }

    @Test
    void essentialsCheckOthersAndInvseeIsViewOnlyWithoutModify() {
        // Steve may heal and make skulls, but only for himself.
        run("join Steve", "op Admin", "join Admin", "perm Steve torvaren.essentials.heal", "perm Steve torvaren.essentials.skull");
        has(run("as Admin heal Steve"), "[Admin] [TORVAREN] Healed Steve.", true);
        has(run("as Steve heal Admin"), "[Steve] [TORVAREN] You do not have permission", true);
        // The skull puts a player head in Steve's slot 0, and Admin loses invsee.modify.
        run("as Steve skull", "perm Admin torvaren.essentials.invsee.modify false");
        has(run("as Admin invsee Steve", "wait 1"), "[Admin menu \"Steve\"] 0: player_head", true);
        // A click on slot 0 produces no menu line, which the test takes as the view being
        // read-only.
        has(run("click Admin 0", "wait 1"), "[Admin menu", false);
    }
}
