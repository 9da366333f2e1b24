/*
 * Turns placeholder keys into display strings using the Torvaren facade, an optional nick
 * service, an optional network player service and a function that flattens components to text. The
 * key is lower-cased first, and resolve checks the fixed keys before handing everything else to a
 * chain of prefix checks. resolveRelational adds a viewer, who decides whether real names, real
 * ranks and worlds are revealed. Name, locale and rank lookups fall back in order from the
 * player's online snapshot to the nick service, then to the cached profile. A missing nick or
 * player service produces defaults or null instead of an error.
 */
package net.torvaren.core.bridge;

import java.util.Locale;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.torvaren.api.Torvaren;
import net.torvaren.api.economy.Currency;
import net.torvaren.api.economy.EconomyService;
import net.torvaren.api.nick.NickService;
import net.torvaren.api.player.NetworkPlayer;
import net.torvaren.api.player.PlayerService;
import net.torvaren.api.player.RankDisplay;
import net.torvaren.api.profile.PlayerProfile;
import net.torvaren.api.server.NetworkServer;
import net.torvaren.api.server.ServerStatus;

/**
 * Resolves {@code %torvaren_*%} placeholder values from the Torvaren core runtime. Reads only;
 * resolving a token never mutates any state.
 *
 * <p>Flat tokens: {@code %torvaren_level%}, {@code _xp%}, {@code _xp_required%}, {@code _server%},
 * {@code _server_name%}, {@code _world%}, {@code _language%} (display name), {@code _locale%} (BCP-47 tag),
 * {@code _brand%}, {@code _nick%} (the name as others see it), {@code _realname%},
 * {@code _nicked%}, {@code _vanished%}, the primary-currency {@code _balance%} and the network
 * aggregates {@code _network_online%} / {@code _network_servers_online%}.
 *
 * <p>Currency-specific balances: {@code %torvaren_balance_<currencyId>%}.
 *
 * <p>Cross-server awareness (from the synced {@link ServerStatus} model): a server's online count
 * ({@code _server_online_<name>%}), max players ({@code _server_max_<name>%}), online flag
 * ({@code _server_status_<name>%}), state ({@code _server_state_<name>%} &mdash; {@code offline},
 * {@code full} or the lower-case state name), latency ({@code _server_ping_<name>%}), the number
 * of joinable servers in a group ({@code _group_joinable_<group>%}) and the combined online count of
 * a group ({@code _group_online_<group>%}).
 * A server without a known status yields {@code null}.
 *
 * <p>Rank and data tokens ({@code _rank_*}, {@code _realrank_*}, {@code _data_*}) need the network
 * player service; without it they yield {@code null}.
 */
public final class TorvarenPlaceholders {

    private static final String RANK_PREFIX = "rank_";
    /**
     * realrank_ does not begin with rank_, so the two prefix checks never shadow each other.
     */
    private static final String REAL_RANK_PREFIX = "realrank_";
    private static final String DATA_PREFIX = "data_";

    private final Torvaren torvaren;
    /**
     * May be null; every use checks it and falls back to an empty result.
     */
    private final NickService nicks;
    /**
     * May be null, as the two shorter constructors pass; rank, realrank and data tokens then
     * resolve to null.
     */
    private final PlayerService players;
    /**
     * Flattens rank prefix and suffix components; the shorter constructors use the plain-text
     * serializer, which drops all styling.
     */
    private final Function<Component, String> text;

    public TorvarenPlaceholders(Torvaren torvaren) {
        this(torvaren, null);
    }

    public TorvarenPlaceholders(Torvaren torvaren, NickService nicks) {
        this(torvaren, nicks, null, PlainTextComponentSerializer.plainText()::serialize);
    }

    public TorvarenPlaceholders(Torvaren torvaren, NickService nicks, PlayerService players,
                                 Function<Component, String> text) {
        this.torvaren = torvaren;
        this.nicks = nicks;
        this.players = players;
        this.text = text;
    }

    /**
     * Resolves a relational token for {@code target} as seen by {@code viewer}. Returns {@code null}
     * when the target is {@code null} or the token is unknown.
     */
    public String resolveRelational(UUID viewer, boolean viewerSeesRealNames,
                                    UUID target, String params) {
        if (target == null) return null;
        // Lower-cased once, so every case below, including server names and group names taken from
        // the key, is matched in lower case.
        String key = params.toLowerCase(Locale.ROOT);
        return switch (key) {
            case "nick" -> nickName(target);
            // Real names are shown to viewers allowed to see them and to a target looking at
            // itself; anyone else sees the nick.
            case "realname" -> (viewerSeesRealNames || target.equals(viewer))
                    ? realName(target) : nickName(target);
            default -> {
                // Without the player service every other relational key yields null, whether it is
                // known or not.
                if (players == null) yield null;
                // Looked up once and shared by the branches below; empty when the target is not
                // online according to the player service.
                Optional<NetworkPlayer> snapshot = players.online(target);
                if (key.startsWith(RANK_PREFIX)) {
                    // A revealed viewer gets the real rank and others the shown one; an offline
                    // target renders from RankDisplay.NONE, and a realrank_ key reaches no branch
                    // here and yields null.
                    boolean revealed = viewerSeesRealNames || target.equals(viewer);
                    yield rankPart(key.substring(RANK_PREFIX.length()), snapshot
                            .map(player -> revealed ? player.realRank() : player.rank())
                            .orElse(RankDisplay.NONE));
                }
                if (key.startsWith(DATA_PREFIX)) {
                    yield data(key.substring(DATA_PREFIX.length()), viewer, snapshot);
                }
                yield switch (key) {
                    // The world is shown only when the viewer may see the target; a hidden or
                    // offline target gives an empty string rather than null.
                    case "world" -> snapshot.filter(player -> players.canSee(viewer, player))
                            .map(NetworkPlayer::world).orElse("");
                    case "visible" -> String.valueOf(snapshot
                            .map(player -> players.canSee(viewer, player)).orElse(false));
                    default -> null;
                };
            }
        };
    }

    /**
     * Resolves a placeholder {@code params} for {@code player} (may be {@code null} for
     * player-less tokens). Returns {@code null} for an unknown token.
     */
    public String resolve(UUID player, String params) {
        String key = params.toLowerCase(Locale.ROOT);
        return switch (key) {
            // Level, xp and the xp still needed read "0" for a null player or one without a cached
            // profile.
            case "level" -> profile(player).map(p -> String.valueOf(p.getLevel())).orElse("0");
            case "xp" -> profile(player).map(p -> String.valueOf(p.getXp())).orElse("0");
            case "xp_required" -> profile(player).map(p -> String.valueOf(p.xpForNextLevel())).orElse("0");
            case "server" -> torvaren.serverId();
            // Falls back to the raw server id when the registry has no entry for this server.
            case "server_name" -> torvaren.servers().byName(torvaren.serverId())
                    .map(NetworkServer::displayName).orElse(torvaren.serverId());
            // A disabled economy yields no primary currency, and the null currency makes balance
            // return "0".
            case "balance" -> balance(player, primary().orElse(null));
            case "world" -> snapshot(player).map(NetworkPlayer::world).orElse("");
            case "locale" -> locale(player).map(Locale::toLanguageTag).orElse("");
            case "language" -> locale(player).map(TorvarenPlaceholders::languageName).orElse("");
            case "nick" -> nickName(player);
            case "realname" -> realName(player);
            // Reads "false" for a null player or when no nick service is set.
            case "nicked" -> String.valueOf(player != null && nicks != null && nicks.isNicked(player));
            case "brand" -> torvaren.branding().name();
            case "vanished" -> String.valueOf(snapshot(player)
                    .map(NetworkPlayer::vanished).orElse(false));
            // Only servers whose status is online are counted; statuses online with 10 and 5
            // players and one offline with 3 give "15" here and "2" for the servers-online token.
            case "network_online" -> String.valueOf(torvaren.serverStatus().statuses().stream()
                    .filter(ServerStatus::online)
                    .mapToInt(ServerStatus::players).sum());
            case "network_servers_online" -> String.valueOf(torvaren.serverStatus().statuses().stream()
                    .filter(ServerStatus::online).count());
            default -> resolvePrefixed(player, key);
        };
    }

    /**
     * Tokens selected by a dynamic prefix: {@code rank_*}, {@code realrank_*}, {@code data_*},
     * {@code balance_*}, {@code server_*}, {@code group_*}.
     */
    private String resolvePrefixed(UUID player, String key) {
        // Each branch needs its own prefix; with no player service the rank and data keys match
        // nothing further down and end as null.
        if (key.startsWith(RANK_PREFIX) && players != null) {
            return rankPart(key.substring(RANK_PREFIX.length()), snapshot(player)
                    .map(NetworkPlayer::rank).orElse(RankDisplay.NONE));
        }
        if (key.startsWith(REAL_RANK_PREFIX) && players != null) {
            return rankPart(key.substring(REAL_RANK_PREFIX.length()), snapshot(player)
                    .map(NetworkPlayer::realRank).orElse(RankDisplay.NONE));
        }
        if (key.startsWith(DATA_PREFIX) && players != null) {
            // No viewer is passed, so the attribute value is computed as if no one in particular
            // is looking.
            return data(key.substring(DATA_PREFIX.length()), null, snapshot(player));
        }
        if (key.startsWith("balance_")) {
            // An unknown currency id yields null; a known one goes through balance and may still
            // be "0".
            return economy().currency(key.substring("balance_".length()))
                    .map(currency -> balance(player, currency)).orElse(null);
        }
        if (key.startsWith("server_online_")) {
            return status(key.substring("server_online_".length()))
                    .map(s -> String.valueOf(s.players())).orElse(null);
        }
        if (key.startsWith("server_max_")) {
            return status(key.substring("server_max_".length()))
                    .map(s -> String.valueOf(s.maxPlayers())).orElse(null);
        }
        if (key.startsWith("server_status_")) {
            return status(key.substring("server_status_".length()))
                    .map(s -> s.online() ? "online" : "offline").orElse(null);
        }
        if (key.startsWith("server_state_")) {
            // A full server reports "full" only while its state is joinable; full in a
            // non-joinable state shows that state's lower-cased name, and a server that is not
            // online always shows offline.
            return status(key.substring("server_state_".length()))
                    .map(s -> !s.online() ? "offline"
                            : s.full() && s.state().joinable() ? "full"
                            : s.state().name().toLowerCase(Locale.ROOT))
                    .orElse(null);
        }
        if (key.startsWith("group_joinable_")) {
            String group = key.substring("group_joinable_".length());
            // Servers of the group without a known status are dropped before the count, so this
            // always yields a number, "0" for a group with no joinable servers.
            return String.valueOf(torvaren.servers().byGroup(group).stream()
                    .map(NetworkServer::name).map(this::status).flatMap(Optional::stream)
                    .filter(ServerStatus::joinable).count());
        }
        if (key.startsWith("server_ping_")) {
            return status(key.substring("server_ping_".length()))
                    .map(s -> String.valueOf(Math.max(0L, s.latencyMillis()))).orElse(null);
        }
        if (key.startsWith("group_online_")) {
            String group = key.substring("group_online_".length());
            // Sums players only over servers in the group whose status is online.
            return String.valueOf(torvaren.servers().byGroup(group).stream()
                    .map(NetworkServer::name).map(this::status).flatMap(Optional::stream)
                    .filter(ServerStatus::online).mapToInt(ServerStatus::players).sum());
        }
        return null;
    }

    private String rankPart(String part, RankDisplay rank) {
        // The part is what follows the prefix, e.g. rank_prefix selects the flattened prefix
        // component; color is empty for an unknown rank and null for an unrecognised part.
        return switch (part) {
            case "label" -> rank.label();
            case "prefix" -> text.apply(rank.prefix());
            case "suffix" -> text.apply(rank.suffix());
            case "weight" -> String.valueOf(rank.weight());
            case "color" -> rank.known() ? LegacyCodes.color(rank.nameColor()) : "";
            default -> null;
        };
    }

    private String data(String attributeName, UUID viewer, Optional<NetworkPlayer> target) {
        // Requires a non-null player service, which every caller checks; an undefined attribute
        // yields null, while a defined one with an offline target or no value gives an empty
        // string.
        if (players.attributes().get(attributeName).isEmpty()) return null;
        return target
                .flatMap(player -> players.attributes().value(attributeName, viewer, player))
                .orElse("");
    }

    private Optional<NetworkPlayer> snapshot(UUID player) {
        // Empty for a null id or a missing player service, which sends callers to their fallbacks.
        return player == null || players == null ? Optional.empty() : players.online(player);
    }

    private Optional<Locale> locale(UUID player) {
        if (player == null) return Optional.empty();
        // With a player service its locale always wins; otherwise the tag stored in the cached
        // profile is parsed, and no cached profile gives empty.
        if (players != null) return Optional.of(players.locale(player));
        return profile(player).map(PlayerProfile::getLocale).map(Locale::forLanguageTag);
    }

    /**
     * A locale's display name in its own language, capitalised ({@code de_DE} &rarr; {@code Deutsch},
     * {@code en_US} &rarr; {@code English}). Falls back to the BCP-47 tag when the runtime has no
     * name for the language.
     */
    static String languageName(Locale locale) {
        // The language is named in its own locale; the empty check also guarantees the substring
        // below has a first character to capitalise.
        String name = locale.getDisplayLanguage(locale);
        if (name.isEmpty()) return locale.toLanguageTag();
        return name.substring(0, 1).toUpperCase(locale) + name.substring(1);
    }

    private String nickName(UUID player) {
        if (player == null) return "";
        Optional<NetworkPlayer> here = snapshot(player);
        // An online player's shown name takes priority over whatever the nick service reports.
        if (here.isPresent()) return here.get().shownName();
        // Not online here: ask the nick service, else fall back to the real name.
        Optional<String> nick = nicks == null ? Optional.empty() : nicks.shownNick(player);
        // A player who is neither online nor nicked falls back to realName, which may itself be
        // empty.
        return nick.orElseGet(() -> realName(player));
    }

    private String realName(UUID player) {
        if (player == null) return "";
        Optional<NetworkPlayer> here = snapshot(player);
        if (here.isPresent()) return here.get().realName();
        Optional<String> real = nicks == null ? Optional.empty() : nicks.realName(player);
        // After the online snapshot, the nick service's record of the real name is tried, then the
        // cached profile's name, and finally an empty string.
        return real.or(() -> profile(player).map(PlayerProfile::getName)).orElse("");
    }

    private EconomyService economy() {
        return torvaren.economy();
    }

    private Optional<Currency> primary() {
        // The primary currency is offered only while the economy is enabled, so callers never see
        // a currency from a disabled economy.
        return economy().enabled() ? Optional.of(economy().primaryCurrency()) : Optional.empty();
    }

    private String balance(UUID player, Currency currency) {
        // Also "0" when the player is null or has no cached profile.
        if (currency == null || !economy().enabled()) return "0";
        return profile(player).map(p -> String.valueOf(p.balance(currency))).orElse("0");
    }

    private Optional<PlayerProfile> profile(UUID player) {
        // Only the cached profile is read here, so players without one get the callers' defaults.
        return player == null ? Optional.empty() : torvaren.profiles().getCached(player);
    }

    /** Synced status of the named server, empty when none is known. */
    private Optional<ServerStatus> status(String server) {
        // Receives the name as taken from the lower-cased key, so the lookup is made with the
        // lower-case form.
        return torvaren.serverStatus().status(server);
    }
}
