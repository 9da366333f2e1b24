/*
 * Handles the admin root command: it picks a reply locale, checks the permission, then either
 * prints a snapshot of the running wiring or starts a storage migration. The info path reads the
 * injected plugin, config, facade and module state and renders each line through the locale
 * service. The migrate path checks that the sender is a console, parses and normalises both mode
 * names and rejects identical modes. It then hands the copy to the injected executor, which opens
 * both backends, runs the migration and reports counts or the failure back to the same sender.
 */
package net.torvaren.core.admin;

import static net.kyori.adventure.text.minimessage.tag.resolver.Placeholder.unparsed;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.logging.Level;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.torvaren.api.Torvaren;
import net.torvaren.api.locale.LocaleService;
import net.torvaren.core.ModuleState;
import net.torvaren.core.TorvarenCorePlugin;
import net.torvaren.shared.config.CoreConfig;
import net.torvaren.shared.config.CoreConfig.StorageMode;
import net.torvaren.shared.storage.ProfileStorage;
import net.torvaren.shared.storage.StorageMigration;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.RemoteConsoleCommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;

/**
 * {@code /torvaren} &mdash; a root snapshot of what the wiring resolved: the plugin version, server
 * id, storage mode, bus type, enabled systems, enabled and disabled modules and player counts.
 * {@code /torvaren migrate <from> <to>} copies stored data between storage backends.
 * Replies in the operator's locale (default for console).
 */
@Singleton
public final class TorvarenCommand implements TabExecutor {

    /** Permission node required for every sub-command. */
    public static final String PERMISSION = "torvaren.admin.info";

    private final TorvarenCorePlugin plugin;
    private final Torvaren torvaren;
    private final CoreConfig config;
    private final ModuleState modules;
    private final LocaleService locale;
    /**
     * Runs migrations, so the command handler returns before the copy finishes and later replies
     * come from the executor's thread.
     */
    private final ExecutorService executor;

    @Inject
    public TorvarenCommand(TorvarenCorePlugin plugin, Torvaren torvaren, CoreConfig config,
                            ModuleState modules, LocaleService locale, ExecutorService executor) {
        this.plugin = plugin;
        this.torvaren = torvaren;
        this.config = config;
        this.modules = modules;
        this.locale = locale;
        this.executor = executor;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The locale is resolved before the permission check so that even the denial is localised;
        // any non-player sender, console included, gets the configured default tag.
        Locale target = sender instanceof Player p
                ? p.locale() : Locale.forLanguageTag(config.defaultLocale());

        if (!sender.hasPermission(PERMISSION)) {
            sender.sendMessage(locale.render("general.no-permission", target));
            return true;
        }

        // Only exactly three arguments starting with migrate select the migration; everything else
        // falls through to info, including "info", a bare "migrate" and "migrate" with one mode.
        if (args.length == 3 && args[0].equalsIgnoreCase("migrate")) {
            migrate(sender, target, args[1], args[2]);
            return true;
        }

        info(sender, target);
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (!sender.hasPermission(PERMISSION)) return List.of();
        if (args.length == 1) {
            // The typed prefix is lower-cased with the root locale before matching, so "MIG" still
            // completes to migrate.
            return Stream.of("info", "migrate")
                    .filter(option -> option.startsWith(args[0].toLowerCase(Locale.ROOT))).toList();
        }
        // Reached for the second and third arguments after migrate; the last argument is
        // upper-cased and matched against enum names, so only canonical mode names are offered
        // even though migrate also accepts mariadb.
        if (args.length <= 3 && args[0].equalsIgnoreCase("migrate")) {
            return Stream.of(CoreConfig.StorageMode.values()).map(Enum::name)
                    .filter(option -> option.startsWith(args[args.length - 1].toUpperCase(Locale.ROOT)))
                    .toList();
        }
        return List.of();
    }

    private void info(CommandSender sender, Locale target) {
        // Values go in through unparsed placeholders, so version strings, server ids and reasons
        // appear literally and are never read as MiniMessage tags.
        sender.sendMessage(locale.render("admin.info-header", target,
                unparsed("version", plugin.getPluginMeta().getVersion()),
                unparsed("server", config.serverId())));
        sender.sendMessage(locale.render("admin.info-storage", target,
                unparsed("storage", config.storageMode().name()),
                unparsed("bus", torvaren.messageBus().getClass().getSimpleName())));
        sender.sendMessage(locale.render("admin.info-systems", target,
                unparsed("systems", String.join(", ",
                        torvaren.enabledSystems().stream().sorted().toList()))));
        sender.sendMessage(locale.render("admin.info-modules", target,
                unparsed("modules", String.join(", ", modules.enabledModules()))));
        // One extra line per disabled module, each carrying its recorded reason; nothing is sent
        // when no module is disabled.
        modules.disabledReasons().forEach((module, reason) ->
                sender.sendMessage(locale.render("admin.info-off", target,
                        unparsed("module", module), unparsed("reason", reason))));
        // Players counts only this server's online players, while servers counts every server the
        // facade's server registry knows.
        sender.sendMessage(locale.render("admin.info-players", target,
                unparsed("players", String.valueOf(plugin.getServer().getOnlinePlayers().size())),
                unparsed("servers", String.valueOf(torvaren.servers().servers().size()))));
    }

    /**
     * Copies every profile, balance and stored document from one backend to another. Console-only;
     * the copy runs on the executor, off the calling thread.
     */
    private void migrate(CommandSender sender, Locale target, String fromName, String toName) {
        // Players and any other non-console sender, such as a command block, are refused here even
        // if they hold the permission.
        if (!(sender instanceof ConsoleCommandSender) && !(sender instanceof RemoteConsoleCommandSender)) {
            sender.sendMessage(locale.render("admin.migrate-console", target));
            return;
        }
        StorageMode from;
        StorageMode to;
        try {
            // Names are normalised first, so "mariadb" parses as MYSQL; an unknown name makes
            // valueOf throw, and the usage reply lists every valid mode.
            from = StorageMode.valueOf(normalize(fromName));
            to = StorageMode.valueOf(normalize(toName));
        } catch (IllegalArgumentException e) {
            sender.sendMessage(locale.render("admin.migrate-usage", target,
                    unparsed("modes", Stream.of(StorageMode.values())
                            .map(Enum::name).collect(Collectors.joining(", ")))));
            return;
        }
        // Compared after normalisation, so "mysql" to "mariadb" is rejected here as the same
        // backend.
        if (from == to) {
            sender.sendMessage(locale.render("admin.migrate-same", target));
            return;
        }

        // Sent on the calling thread before the copy is queued, so the operator sees it even when
        // the executor is busy.
        sender.sendMessage(locale.render("admin.migrate-start", target,
                unparsed("from", from.name()), unparsed("to", to.name())));
        executor.execute(() -> {
            // Both backends share the plugin data folder and differ only in the storage mode
            // overridden on a config copy; try-with-resources closes them in reverse order,
            // destination first, on success or failure.
            try (ProfileStorage source = ProfileStorage.create(config.withStorageMode(from), plugin.getDataFolder().toPath());
                 ProfileStorage destination = ProfileStorage.create(config.withStorageMode(to), plugin.getDataFolder().toPath())) {
                StorageMigration.Result result = StorageMigration.run(source, destination);
                sender.sendMessage(locale.render("admin.migrate-done", target,
                        unparsed("profiles", String.valueOf(result.profiles())),
                        unparsed("balances", String.valueOf(result.balances())),
                        unparsed("documents", String.valueOf(result.documents())),
                        unparsed("to", to.name())));
            } catch (RuntimeException e) {
                // Only runtime exceptions are caught; the stack trace goes to the log, and the
                // sender gets the message text, or the word "null" when the exception has none.
                plugin.getLogger().log(Level.WARNING, "Storage migration failed", e);
                sender.sendMessage(locale.render("admin.migrate-failed", target,
                        unparsed("reason", String.valueOf(e.getMessage()))));
            }
        });
    }

    /** Accepts the friendly name operators expect (mariadb / mysql) for the flat MySQL mode. */
    private static String normalize(String mode) {
        // Root-locale casing keeps the result independent of the server's default locale; for
        // example "MySql" becomes "MYSQL" and "mariadb" becomes "MYSQL".
        String upper = mode.toUpperCase(Locale.ROOT);
        return upper.equals("MARIADB") ? "MYSQL" : upper;
    }
}
